/*
 * Signs a user in by account and password, client number, SMS code, WeChat authorization or the
 * one-key carrier login SDK, then fills the global session in StaticBean and opens the main tab
 * screen. Button handlers, SDK callbacks and worker threads report back by posting integer codes
 * to the static handler, which shows toasts and progress dialogs, saves remember-me data to the
 * "longinvalue" preferences and navigates. Two login routes exist side by side: performLogin sends
 * an asynchronous request through RequestManager and reads a LoginInfoBean, while getValue calls
 * the web service synchronously on its own thread and getRegistr parses the raw JSON. A broadcast
 * receiver picks up a stored WeChat response and looks up a bound phone number before logging in.
 */
package com.mitevia.jzsq.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.framework.common.SplashActivity;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private String updateMsg = "有最新版本";

    private UpdateManager mUpdateManager;
    private CustomProgressDialog progressDialog;
    /**
     * Holds the raw response text of the synchronous login call made in getValue; it is written on
     * that worker thread and passed straight to getRegistr.
     */
    private String values = null;
    private String valcity = null;
    private String result = null;

    private Intent intent;

    private ImageButton btnback;//返回键

    private CheckBox cboremacc;// 是否保存账号密码

    private EditText edtmail, edtpwd;//邮箱
    private TextView txtname, txttop1;

    private RelativeLayout widget32;//背景图

    /**
     * suc receives the IsSuccess text parsed in getRegistr, and value holds the server's
     * ErrorMessage, which handler case 5 shows as a toast; performLogin also writes value before
     * posting 5.
     */
    String suc = null;
    String value = null;
    /**
     * Created with new and never started as a screen; in this class only its pre field is used, as
     * the holder of the "longinvalue" SharedPreferences with the remembered credentials and the
     * last login type.
     */
    SplashActivity tw = new SplashActivity();
    private EditText edtmobile;// 手机号
    /**
     * Phone number trimmed and checked with CheckUtil.isMobileNum when the send-code button is
     * tapped; HPlogin later logs in with this stored value, not with whatever the field holds at
     * that moment.
     */
    private String txtmobile;
    private EditText etVerifyCode;// 验证码
    private TextView tvSendVerifyCode;// 发送验证码
    private Button button3;//验证码登录
    private LinearLayout ll_ph;
    /**
     * Seconds left before another code may be requested; each handler message 90 lowers it by one,
     * and it returns to 60 when it reaches zero or when SetPh_GONE closes the phone panel.
     */
    private int VerifyCodeWaitTime = 60;//验证码等待时间
    /**
     * Becomes true only in SYlogin, when the user opens the one-key page by tapping; while it is
     * false, backing out of an automatically opened page (code 1011) closes this whole screen.
     */
    private boolean Hand_SY = false;

    private LinearLayout ly_SY;
    private LinearLayout ll_SY;
    private LinearLayout ll_WX;
    private IWXAPI api;
    /**
     * Filled by MyBroadCast from the stored WeChat response and cleared to null at the start of
     * WXlogin and SYlogin; they reach performLogin through HPlogin and GetPhoneByOpenIdAndUnionId.
     */
    String openid = null;
    String unionid = null;
    private LinearLayout ly_NJYS;

    /**
     * The SMS code typed by the user, set in HPlogin and cleared in SetPh_GONE; performLogin reads
     * this field rather than a parameter, and only a non-empty value together with both WeChat ids
     * selects LoginType 4.
     */
    String verifyCode = "";


    /**
     * Request code 0, passed by startRunnable; onRequestPermissionsResult matches it and then
     * prefetches the phone number whatever the grant results are.
     */
    private int MY_READ_PHONE_STATE = 0;
    private Timer timer = new Timer();

    /**
     * Plays the enter animation, then checks the storage permissions inside a try so an exception
     * from the check is only printed. For two specific package builds it also tries to prefetch
     * the phone number for one-key login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //渐变
        overridePendingTransition(R.anim.activty_in, R.anim.activty_silent);

        try {
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CommonUtils.pageNameBl(this, "com.lanvezo.activity") ||
                CommonUtils.pageNameBl(this, "com.mitevia.polypass")) {
            requestPermission(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Never asks the user for anything: it only checks whether the permission is already granted
     * and, if so, has the one-key SDK prefetch the phone number, whose status is merely logged.
     */
    private void requestPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    Log.e("VVV", "预取号： code==" + code + "   result==" + result);
                }
            });
        }
    }

    /**
     * Shows a non-cancelable explanation dialog whose confirm button requests the one given
     * permission with code MY_READ_PHONE_STATE, so the answer lands in the phone-prefetch branch
     * of onRequestPermissionsResult.
     */
    private void startRunnable(String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("将会有一些权限需要被授予");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permission}, MY_READ_PHONE_STATE);
            }
        });
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        builder.show();
    }


    /**
     * Static and public, so worker threads, SDK callbacks and other classes can post to it;
     * setUpViewAndData replaces it with a new instance each time it runs. Its messages run on the
     * thread that created it, so every UI change from background work goes through these integer
     * codes.
     */
    public static Handler handler;
    public static int login = 0; //登陆标志
    /**
     * When 0, setUpViewAndData runs the automatic sign-in block; any other value skips it and
     * leaves the form for manual entry.
     */
    public static int logins = 0;//是否自动登录标志

    /**
     * Builds the screen in a fixed order: findViews binds the views first, because getView, the
     * handler cases and the preference checks all touch them. Then it queries the allowed login
     * types for three builds, registers the receiver, creates the handler, optionally signs in
     * automatically and finally prefills the form.
     */
    @Override
    protected void setUpViewAndData() {
        // Unless VERSION_2 is exactly "2.2", all StrictMode thread checks are turned off for this
        // thread, so blocking disk or network work on it is not flagged.
        if (!StaticBean.VERSION_2.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.login);
        findViews();
        // Mode 0 is MODE_PRIVATE; the same file is reopened in case 100 and again before the
        // prefill step.
        tw.pre = getSharedPreferences("longinvalue", 0);

        getView();

        //是否允许闪验登录 是否允许微信登录
        if (CommonUtils.pageNameBl(this, "com.lanvezo.activity") ||
                CommonUtils.pageNameBl(this, "com.mitevia.polypass") ||
                CommonUtils.pageNameBl(this, "com.lanvezo.JGactivity")) {
            GetMobilePhoneConfigure();
        }
        // Four actions are subscribed, but onReceive acts only on "exit_login"; onDestroy removes
        // the receiver and checks for null in case setup never reached this point.
        mReceiver = new MyBroadCast();
        IntentFilter intentFilter = new IntentFilter("finishbind");
        intentFilter.addAction("exit_login");
        intentFilter.addAction("ACCESS_LOCATION");
        intentFilter.addAction("ACCESS_CAMERA");
        registerReceiver(mReceiver, intentFilter);

        // Caller-supplied mode read by handler case 4 when StaticBean.FINISH is set: no branch
        // then opens the main screen, 1 marks StaticBean.BUYLOGIN, 2 finishes at once, 3 sets
        // StaticBean.WhatCode, and in every case the screen finishes afterwards.
        param = this.getIntent().getIntExtra("param", 0);
        handler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Code 0: the account or password field was empty on the account-login path.
                    case 0:
                        Toast.makeText(LoginActivity.this, "账号、密码不能为空！", Toast.LENGTH_LONG).show();
                        break;
                    // Code 1 shows the default progress dialog; code 2 does nothing and is posted
                    // as a completion signal after each synchronous login call and on request
                    // errors.
                    case 1:
                        startProgressDialog();
                        break;
                    case 2:
                        break;
                    case 3:
                        startProgressDialog("正在登录...");
                        break;
                    // Code 4: login succeeded and the StaticBean session is already filled.
                    // IsNewCustomer is the text form of a boolean, so only the exact text "true"
                    // offers the account-completion dialog; either of its buttons then leaves this
                    // screen, one for ImproveAccount and one for the main screen.
                    case 4:
                        if (IsNewCustomer.equals("true")) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                            alertDialog.setTitle("登录成功，建议完善登陆账号，下次用账号也可登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlgInterface, int i) {
                                    stopProgressDialog();
                                    Intent thei = new Intent(LoginActivity.this, ImproveAccount.class);
                                    thei.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(thei);
                                    finish();

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlgInterface, int i) {
                                    StaticBean.MSG = "ok";
                                    go2MainActivity();
                                    finish();
                                }
                            }).show();
                        } else {
                            // When StaticBean.FINISH is set the flag is consumed and param decides
                            // the side effect in place of opening the main screen; otherwise the
                            // main screen opens with MSG set to "ok".
                            if (StaticBean.FINISH) {
                                StaticBean.FINISH = false;
                                if (param == 1) {
                                    Log.i("cyx", String.valueOf(param));
                                    StaticBean.BUYLOGIN = true;
                                } else if (param == 2) {
                                    finish();
                                } else if (param == 3) {
                                    StaticBean.WhatCode = true;
                                }
                            } else {
                                StaticBean.MSG = "ok";
                                go2MainActivity();
                            }
                            // Both broadcasts go out on every success that is not a new customer;
                            // this screen's own receiver is registered for "finishbind" but takes
                            // no action on it.
                            sendBroadcast(new Intent("finishbind"));
                            sendBroadcast(new Intent("login_success"));
                            finish();
                        }
                        break;
                    // Code 5 shows value, the ErrorMessage saved before posting; the empty-string
                    // prefix turns a null value into the text "null" rather than throwing.
                    case 5:
                        stopProgressDialog();
                        Toast.makeText(LoginActivity.this, "" + value, Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        startProgressDialog("正在登录...");
                        break;
                    // Code 7 saves remember-me data by logintype: 2 stores name and password and
                    // clears the client number, 3 stores the client number with spaces removed and
                    // clears name and password. Any other value, such as 0 after a phone or WeChat
                    // login, writes nothing.
                    case 7://记住密码
                        if (logintype == 2) {
                            tw.pre.edit().putBoolean("isrmb", true).putString("name", edtmail.getText().toString()).putString("pass", edtpwd.getText().toString()).putString("customenum", null).putInt("logintype", logintype).commit();
                        } else if (logintype == 3) {
                            tw.pre.edit().putBoolean("isrmb", true).putString("customenum", et_customnum.getText().toString().replace(" ", "")).putString("name", null).putString("pass", null).putInt("logintype", logintype).commit();
                        }
                        break;
                    // Code 8 marks nothing as remembered but still keeps the typed name, so only
                    // the password is dropped.
                    case 8://取消记住密码
                        tw.pre.edit().putBoolean("isrmb", false).putString("name", edtmail.getText().toString()).putString("pass", null).commit();
                        break;
                    case 9:
                        Toast.makeText(LoginActivity.this, "客户号不能为空", Toast.LENGTH_LONG).show();
                        break;
                    // Code 90 is one countdown tick that reposts itself every 1000 ms. From 60 the
                    // first tick shows "59秒"; when the value reaches 0 it resets to 60 and the
                    // send button becomes clickable again, which ends the chain.
                    case 90:
                        VerifyCodeWaitTime = VerifyCodeWaitTime - 1;
                        tvSendVerifyCode.setClickable(false);
                        tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));
                        if (VerifyCodeWaitTime <= 0) {
                            VerifyCodeWaitTime = 60;
                            tvSendVerifyCode.setText("获取验证码");
                            tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorange));
                            tvSendVerifyCode.setClickable(true);
                        } else {
                            tvSendVerifyCode.setText(VerifyCodeWaitTime + "秒");
                            handler.sendEmptyMessageDelayed(90, 1000);
                        }
                        break;
                    // Code 99 hides the ve_zhe overlay and the progress dialog; error paths post
                    // it before or instead of a toast.
                    case 99://取消等待框
                        ve_zhe.setVisibility(View.GONE);
                        stopProgressDialog();
                        break;
                    // Code 100 repeats the automatic sign-in: with remembered credentials it fills
                    // the form and calls getValue, otherwise it enters as a guest with USERID "0"
                    // and an empty token and closes this screen.
                    case 100://登录
                        tw.pre = getSharedPreferences("longinvalue",
                                Context.MODE_PRIVATE);
                        System.out.println(tw.pre);
                        if (tw.pre.getBoolean("isrmb", false)) { //已记住密码
                            // The progress dialog is requested as message 1 from a short-lived
                            // thread, so it is queued on the handler rather than shown inline.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(1);
                                }
                            }).start();
                            edtmail.setText(tw.pre.getString("name", null));
                            edtpwd.setText(tw.pre.getString("pass", null));
                            cboremacc.setChecked(true);
                            getValue();
                        } else { //没有记住密码
                            StaticBean.USERID = "0";
                            StaticBean.UserToken = "";
                            go2MainActivity();
                            finish();
                        }
                        break;
                    // Code 105 readies the code-entry step: login enabled, send locked, focus on
                    // the code field. Pending 90 messages are removed first so only one countdown
                    // chain runs; two chains would take two seconds off per second.
                    case 105:
                        button3.setClickable(true);
                        tvSendVerifyCode.setClickable(false);
                        etVerifyCode.requestFocus();
                        tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));
                        handler.removeMessages(90);
                        handler.sendEmptyMessageDelayed(90, 1000);
                        break;
                    // Code 107 shows message.obj as a short toast; getValue posts it with a fixed
                    // network-error text.
                    case 107:
                        ToastUtil.toastShort(getApplicationContext(), message.obj.toString());
                        break;
                    case 111:
                        finish();
                        break;
                    // Code 112: the client number, with spaces removed, is not exactly 12
                    // characters long.
                    case 112:
                        //客户号长度不为12
                        stopProgressDialog();
                        Toast.makeText(LoginActivity.this, "您输入的客户号长度不规范", Toast.LENGTH_LONG).show();
                        break;
                    // Code 113 only broadcasts "login_not_bind_client_code"; the session stays
                    // logged in and the success flow goes on.
                    case 113:
                        Intent intent_clientcode = new Intent();
                        intent_clientcode.setAction("login_not_bind_client_code");
                        sendBroadcast(intent_clientcode);
                        break;
                }
            }
        };

        //是否自动登陆(用标志位控制)
        if (logins == 0) {
            System.out.println(tw.pre);
            if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
                CommonUtils.showNotConnectNetworkDialog(LoginActivity.this);
                return;
            } else if (tw.pre.getBoolean("isrmb", false)) {
                //判断是否有sharpreferences保存的用户信息，如果有则直接登录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }).start();
                // The new Handler posts to the current thread after 1000 ms; by then message 1 has
                // been queued to show the progress dialog.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        edtmail.setText(tw.pre.getString("name", null));
                        edtpwd.setText(tw.pre.getString("pass", null));
                        cboremacc.setChecked(true);
                        getValue();
                    }
                }, 1000);
            } else {
                StaticBean.USERID = "0";
                StaticBean.UserToken = "";
                go2MainActivity();
                finish();
            }
        }

        // Reopened so the prefill below reads the same file that the handler cases write.
        tw.pre = getSharedPreferences("longinvalue", 0);
        intent = getIntent();

        // Extras "name" and "pwd" take priority and fill the account fields. Otherwise remembered
        // data fills the fields and checks the box; if nothing is remembered, the last login type
        // picks the panel, the stored values are restored, and the type is reset.
        if (intent != null) {
            if (intent.getStringExtra("name") != null) {
                //注册
                edtmail.setText(intent.getStringExtra("name"));
                edtpwd.setText(intent.getStringExtra("pwd"));
            } else if (tw.pre != null) {
                if (tw.pre.getBoolean("isrmb", false)) {
                    edtmail.setText(tw.pre.getString("name", null));
                    edtpwd.setText(tw.pre.getString("pass", null));
                    cboremacc.setChecked(true);
                } else {
                    if (tw.pre.getInt("logintype", 0) == 2) {
                        one.setVisibility(View.VISIBLE);
                        rl_cn.setVisibility(View.GONE);
                        txt_change.setText("客户号登录");

                    } else if (tw.pre.getInt("logintype", 0) == 3) {
                        rl_cn.setVisibility(View.VISIBLE);
                        one.setVisibility(View.GONE);
                        txt_change.setText("账号登录");
                    } else {
                        one.setVisibility(View.VISIBLE);
                        rl_cn.setVisibility(View.GONE);
                        txt_change.setText("客户号登录");
                    }

                    edtmail.setText(tw.pre.getString("name", null));
                    edtpwd.setText(tw.pre.getString("pass", null));
                    et_customnum.setText(tw.pre.getString("customenum", null));
                    //重置登录类型
                    tw.pre.edit().putBoolean("isrmb", false).putInt("logintype", 0).commit();
                    cboremacc.setChecked(true);

                }
            }

        }

    }

    /**
     * 进入主界面
     */
    private void go2MainActivity() {
        // Picks the common or standard TabMainActivity from SharedUtil's version flag, which
        // defaults to true for common. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
        // instance in the task; this method never finishes the login screen, so each caller does
        // that itself.
        Intent intent = new Intent();
        if (SharedUtil.getIsCommonVersion(this, true)) {
            intent.setClass(this, TabMainActivity.class);
        } else {
            intent.setClass(this, com.mitevia.jzsq.framework.standard.TabMainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private TextView tv_APPname;
    private TextView tv_NJuserYS, tv_NJYS;
    private CheckBox cb_NJ;

    /**
     * Binds every view and listener that the rest of the class uses, so it has to run before
     * getView, the handler and the prefill. It also registers the WeChat API object with the app
     * key from resources, which WXlogin later uses.
     */
    public void findViews() {

        api = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey),
                false);
        api.registerApp(getString(R.string.WXsheraAppKey));

        findViewById(R.id.mTitleDivide).setVisibility(View.GONE);

        intent = new Intent();
        cboremacc = (CheckBox) findViewById(R.id.cbo_rem_pwd);
        edtmail = (EditText) findViewById(R.id.edtmail);
        edtpwd = (EditText) findViewById(R.id.edtpwd);
        // Enter on the password field starts clickLogin; returning true on ACTION_DOWN consumes
        // the key so its default handling does not run.
        edtpwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    clickLogin(v);
                    return true;
                }
                return false;
            }
        });

        ve_zhe = (ImageView) findViewById(R.id.ve_zhe);

        tv_YS = (TextView) findViewById(R.id.tv_YS);
        // The privacy link is shown for one package build only; its click opens Agreement without
        // a Type extra.
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.GHactivity")) {
            tv_YS.setVisibility(View.VISIBLE);
        }

        tv_YS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                startActivity(intent);
            }
        });
        txtname = (TextView) findViewById(R.id.txtname);
        txttop1 = (TextView) findViewById(R.id.top_1);


        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.back_black);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setVisibility(View.VISIBLE);
        // Behaves like the hardware back key in onKeyDown: it first closes the phone-binding panel
        // if it is shown, otherwise it leaves the screen.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideInputMethod(LoginActivity.this);
                if (ll_ph.getVisibility() == View.VISIBLE) {
                    SetPh_GONE();
                } else
                    finish();

            }
        });


        widget32 = (RelativeLayout) findViewById(R.id.widget32);
        widget32.setBackgroundResource(R.drawable.bgselector3);
        // Remember-me starts checked, so a successful login saves data through message 7 unless
        // the user unchecks it.
        cboremacc.setChecked(true);

        //闪验登录
        edtmobile = (EditText) findViewById(R.id.edtmobile);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        tvSendVerifyCode = (TextView) findViewById(R.id.tvSendVerifyCode);
        tvSendVerifyCode.setText("发送验证码");
        button3 = (Button) findViewById(R.id.button3);
        // Trims and validates the phone number before sending; an invalid number only shows a
        // toast and no request is made.
        tvSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtmobile = edtmobile.getText().toString().trim();
                if (!CheckUtil.isMobileNum(txtmobile)) {
                    ToastUtil.toastShort(getApplicationContext(), "手机号码格式不正确");
                    return;
                }
                sendYanZhengMa();
            }
        });
        ly_SY = (LinearLayout) findViewById(R.id.ly_SY);
        ll_SY = (LinearLayout) findViewById(R.id.ll_SY);
        ll_WX = (LinearLayout) findViewById(R.id.ll_WX);
        ll_ph = (LinearLayout) findViewById(R.id.ll_ph);
        rl_pw = (RelativeLayout) findViewById(R.id.rl_pw);
        rl_cn = (RelativeLayout) findViewById(R.id.rl_cn);
        et_customnum = (EditText) findViewById(R.id.et_customnum);
        txt_change = (TextView) findViewById(R.id.txt_change);
        one = (RelativeLayout) findViewById(R.id.one);
        ly_NJYS = (LinearLayout) findViewById(R.id.ly_NJYS);
        tv_APPname = (TextView) findViewById(R.id.tv_APPname);
        tv_APPname.setText(getString(com.umeng.umzid.R.string.app_name));
        tv_NJuserYS = (TextView) findViewById(R.id.tv_NJuserYS);
        tv_NJuserYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_NJYS = (TextView) findViewById(R.id.tv_NJYS);
        tv_NJYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        cb_NJ = (CheckBox) findViewById(R.id.cb_NJ);
        // The agreement box starts unchecked; clickLogin and WXlogin refuse to go on until it is
        // ticked whenever the YSurl string resource is non-empty.
        cb_NJ.setChecked(false);

        tv_NJuserYS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                // Agreement receives Type 1 from this link and Type 2 from the other one.
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });

        tv_NJYS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                intent.putExtra("Type", 2);
                startActivity(intent);
            }
        });
        // The agreement row is shown for any of six package builds; for the rest it keeps its
        // layout visibility.
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
            ly_NJYS.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.LMactivity")) {
            ly_NJYS.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.FXactivity")) {
            ly_NJYS.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YueHuaactivity")) {
            ly_NJYS.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity")) {
            ly_NJYS.setVisibility(View.VISIBLE);
        }
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")) {
            ly_NJYS.setVisibility(View.VISIBLE);
        }

        //客户号格式
        et_customnum.addTextChangedListener(new TextWatcher() {

            // Formats the client number into groups of four with spaces. Each change copies the
            // new text into buffer; afterTextChanged strips all spaces and reinserts one at
            // positions 4, 9, 14 and 19, so "123456789012" becomes "1234 5678 9012". isChanged
            // marks a pending reformat and keeps the setText inside afterTextChanged from
            // formatting again.
            int beforeTextLength = 0;
            int onTextLength = 0;
            private char[] tempChar;
            boolean isChanged = false;

            int location = 0;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            // Skips formatting when the length is unchanged, the text is three characters or
            // shorter, or a reformat is under way. The last case is the nested call caused by
            // setText below: it clears isChanged and returns, so the nested afterTextChanged does
            // nothing.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            // Records the old length, empties buffer for the incoming text and counts the spaces
            // present before the edit; that count is later compared with the inserted spaces to
            // move the cursor.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }

            // Rebuilds the grouped text and places the cursor. Typing "5" after "1234" gives
            // buffer "12345"; a space goes in at index 4, so konggeNumberC is 1 against
            // konggeNumberB 0, and the cursor moves from 5 to 6, the end of "1234 5".
            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = et_customnum.getSelectionEnd();
                    int index = 0;
                    // Removes every space; index advances only when nothing was removed, because a
                    // deletion shifts the next character into the same index.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Each insert lengthens the text, so the next space slot is five places
                        // on; 4, 9, 14 and 19 are where spaces fall between groups of four.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            tempChar = new char[1];
                            buffer.getChars(index, index + 1, tempChar, 0);
                            char space = tempChar[0];
                            if (space != ' ') {
                                buffer.insert(index, ' ');
                                konggeNumberC++;
                            }
                        }
                        index++;
                    }

                    // Only a net gain of spaces moves the cursor; when spaces were lost, for
                    // example after a deletion, the cursor keeps its position apart from the clamp
                    // below.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps the cursor into the new text so setSelection never gets an index
                    // outside it.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    et_customnum.setText(str);
                    Editable etable = et_customnum.getText();
                    Selection.setSelection(etable, location);
                    // The outer call clears the flag last; the nested call from setText already
                    // cleared it, so the next user edit is handled normally.
                    isChanged = false;
                }
            }
        });
    }

    private EditText et_customnum;
    private ImageView ve_zhe;
    private TextView txt_change;
    private RelativeLayout one, rl_pw, rl_cn;
    private int param;
    private String params;
    private MyBroadCast mReceiver;

    /**
     * Handles "exit_login" by reading the WeChat response stored under responseInfo in the "Poly"
     * preferences; an empty value means nothing to do. The parsed openid and unionid are copied to
     * WXOpenId and WXUnionID, responseInfo is blanked so the same response is not handled twice,
     * the code-login button is disabled, and the bound-phone lookup starts. If parsing fails, the
     * ids keep their previous values and the lookup still runs.
     */
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("exit_login".equals(intent.getAction())) {
                    String response = getSharedPreferences("Poly", 0).getString("responseInfo", "");
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            openid = jsonObject.getString("openid");
                            unionid = jsonObject.getString("unionid");

                            SharedPreferences.Editor editor = getSharedPreferences("Poly", MODE_PRIVATE).edit();
                            editor.putString("WXUnionID", unionid);
                            editor.putString("WXOpenId", openid);
                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor editor = getSharedPreferences("Poly", MODE_PRIVATE).edit();
                        editor.putString("responseInfo", "");
                        editor.commit();

                        button3.setClickable(false);
                        GetPhoneByOpenIdAndUnionId();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the client-number panel when the stored login type is 3 and the account panel for any
     * other value, with txt_change naming the other mode. The logo follows the same
     * common/standard flag as go2MainActivity.
     */
    public void getView() {

        if (tw.pre.getInt("logintype", 0) == 2) {
            one.setVisibility(View.VISIBLE);
            rl_cn.setVisibility(View.GONE);
            txt_change.setText("客户号登录");

        } else if (tw.pre.getInt("logintype", 0) == 3) {
            rl_cn.setVisibility(View.VISIBLE);
            one.setVisibility(View.GONE);
            txt_change.setText("账号登录");
        } else {
            one.setVisibility(View.VISIBLE);
            rl_cn.setVisibility(View.GONE);
            txt_change.setText("客户号登录");
        }

        imageView = (ImageView) findViewById(R.id.imageview);
        if (SharedUtil.getIsCommonVersion(this, true)) {
            imageView.setImageResource(R.drawable.polylogo);
        } else {
            imageView.setImageResource(R.drawable.polylogo_standard);
        }
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Text form of the server's new-customer flag; performLogin and getRegistr set it, and handler
     * case 4 compares it with "true".
     */
    private String IsNewCustomer;
    private boolean first = false;

    /**
     * Timer task whose only effect is setting first back to false.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            first = false;
        }
    }

    /**
     * Shared by every request builder and overwritten each time; getValue writes them from its
     * worker thread. sendYanZhengMa copies methodName into a final local before starting its
     * thread, so a later builder cannot change the method it calls, and every assignment gives
     * nameSpace the same value.
     */
    private String nameSpace;
    private String methodName;
    private TextView tv_YS;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {


        return super.onCreateDialog(id, args);

    }

    /**
     * 忘记密码按钮点击
     *
     * @param v
     */
    public void clickForgetpwd(View v) {
        // Reuses the intent field instead of a new Intent, so each tap overwrites its target class
        // and flags.
        intent.setClass(this, Retrieve_Pwd.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 记住账号checkbox点击
     *
     * @param v
     */
    public void clickRemAcc(View v) {

        // Flips the remember-me box; its state is read after a successful login to choose between
        // messages 7 and 8.
        if (cboremacc.isChecked()) {
            cboremacc.setChecked(false);
        } else {
            cboremacc.setChecked(true);
        }

    }

    /**
     * Swaps the account panel and the client-number panel, with txt_change naming the mode the
     * next tap switches to. clickLogin and getValue pick the login type from rl_cn's visibility,
     * so this toggle alone selects the path.
     */
    public void clickChange(View v) {
        if (rl_cn.getVisibility() == View.VISIBLE) {
            one.setVisibility(View.VISIBLE);
            rl_cn.setVisibility(View.GONE);
            txt_change.setText("客户号登录");
        } else {
            rl_cn.setVisibility(View.VISIBLE);
            one.setVisibility(View.GONE);
            txt_change.setText("账号登录");
        }
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    public boolean isNetworkAvailable(Activity activity) {
        // Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
        // a null or empty list gives false.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {

                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测网络是否可用
     *
     * @param activity
     * @return
     */
    public boolean checkhttp(Activity activity) {

        // Gives the same answer as isNetworkAvailable; clickLogin uses it, while sendYanZhengMa
        // and the automatic sign-in use CommonUtils.isNetworkAvailable.
        if (isNetworkAvailable(activity) == false) {
            return false;
        }

        return true;

    }

    /**
     * 发送验证码
     */
    private void sendYanZhengMa() {
        // Sends txtmobile, already validated by the button listener, as the PhoneNumber field. The
        // web-service call runs on a new thread and is given the handler and the code 202; without
        // network only a toast is shown.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "SendSmsPhoneVerCode";
        JSONObject json = new JSONObject();
        String strEntity = null;
        try {
            json.put("PhoneNumber", txtmobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        strEntity = json.toString();
        final String finalStrEntity = strEntity;
        final String method = methodName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, method, finalStrEntity, 202, handler);
            }
        }).start();
    }

    /**
     * Closes the phone-binding panel, restores the countdown value and the send button's text,
     * colour and clickability, and clears both fields and verifyCode. Removing pending 90 messages
     * stops a running countdown from changing the hidden button.
     */
    private void SetPh_GONE() {

        ll_ph.setVisibility(View.GONE);
        VerifyCodeWaitTime = 60;
        tvSendVerifyCode.setText("获取验证码");
        tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorange));
        tvSendVerifyCode.setClickable(true);
        edtmobile.setText("");
        etVerifyCode.setText("");
        verifyCode = "";

        handler.removeMessages(90);
    }

    //通过open id,unionid得到手机号码
    private void GetPhoneByOpenIdAndUnionId() {
        // Asks the server for a phone number bound to the WeChat ids, each passed through
        // CommonUtils.changeBase64. Success with a non-empty Code logs in directly with that
        // number; a false result, a parse error or a request error shows the phone panel instead
        // so the user can verify by SMS.
        nameSpace = "http://tempuri.org/";
        methodName = "GetPhoneByOpenIdAndUnionId";
        JSONObject jo = new JSONObject();
        try {
            jo.put("OpenId", CommonUtils.changeBase64(openid));
            jo.put("UnionID", CommonUtils.changeBase64(unionid));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jo.toString());
        webServiceRequest.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    boolean success = jsonObject.optBoolean("Success");
                    String code = jsonObject.optString("Code");
                    if (success && !TextUtils.isEmpty(code)) {
                        //有关联手机号码,直接登录
                        performLogin("", "", code, unionid, openid);
                    } else {
                        ll_ph.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ll_ph.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RequestException requestException) {
                ll_ph.setVisibility(View.VISIBLE);
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }


    //微信登录
    public void WXlogin(View v) {
        // Requires the agreement box when the YSurl resource is set, clears the account fields and
        // the previous WeChat ids, and stops with a toast if the WeChat app is missing. It only
        // sends the authorization request and does not wait for an answer; MyBroadCast is where a
        // stored response becomes ids.
        if (!TextUtils.isEmpty(getString(R.string.YSurl))) {
            if (cb_NJ.isChecked() == false) {
                Toast.makeText(this, "请阅读并同意相关协议", Toast.LENGTH_LONG).show();
                return;
            }
        }
        edtmail.setText("");
        edtpwd.setText("");
        openid = null;
        unionid = null;
        boolean isPaySupported = api.isWXAppInstalled();
        if (!isPaySupported) {
            Toast.makeText(this, "你的设备没有安装微信，请先下载微信", Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    //获取验证码登录
    public void HPlogin(View v) {
        // Logs in with the number from the last send-code tap and a code of exactly six
        // characters; "12345" is rejected with a toast. If WeChat ids are still held from the
        // lookup path, performLogin sends LoginType 4 to bind them, otherwise LoginType 1.
        edtmail.setText("");
        edtpwd.setText("");
        verifyCode = etVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            ToastUtil.toastShort(getApplicationContext(), "验证码格式不正确");
            return;
        }

        performLogin("", "", txtmobile, openid, unionid);
    }

    //一键登录
    public void SYlogin(View v) {
        // Forgets any WeChat identity in memory and in the "Poly" preferences, so the following
        // phone login cannot become a LoginType 4 binding, then marks the page as user-opened and
        // opens it.
        edtmail.setText("");
        edtpwd.setText("");
        openid = null;
        unionid = null;
        SharedPreferences.Editor editor = getSharedPreferences("Poly", MODE_PRIVATE).edit();
        editor.putString("WXUnionID", "");
        editor.putString("WXOpenId", "");
        editor.commit();

        Hand_SY = true;
        GetSYLogin();
    }

    /**
     * Applies the dialog theme and opens the one-key authorization page. The first listener
     * reports whether the page opened and hides the overlay and progress dialog whatever the
     * outcome. The second reports the user's action: 1011 back, 1000 a token that
     * GetMobilePhoneApi exchanges for a phone number, and anything else a failure toast.
     */
    private void GetSYLogin() {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(Utils.getDialogUiConfig(LoginActivity.this.getApplicationContext()));
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                if (1000 == code) {
                    // A pending 99 would hide the overlay; it is dropped once the page is up.
                    handler.removeMessages(99);//拉起一键登录页面，取消弹出框
                    Log.e("VVV", "拉起授权页成功： _code==" + code + "   _result==" + result);
                } else {
                    // Matches the SDK's Chinese result text: messages about no data network,
                    // mobile data switched off or failing to select a data channel get a
                    // mobile-network hint; other failures get a SIM hint unless the text is about
                    // phone prefetch.
                    if (result.contains("无数据网络") || result.contains("移动网络未开启") || result.contains("选择流量通道失败")) {
                        Log.e("VVV", "请检查是否已打开移动网络： _code==" + code + "   _result==" + result);
                        ToastUtil.toastShort(LoginActivity.this, "无法一键登录，请检查是否开启移动网络");
                    } else {
                        Log.e("VVV", "拉起授权页失败： _code==" + code + "   _result==" + result);
                        if (!result.contains("预取号")) {
                            ToastUtil.toastShort(LoginActivity.this, "没有检测到SIM卡或获取本机号码失败");
                        }
                    }
                }

                ve_zhe.setVisibility(View.GONE);
                stopProgressDialog();
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {

                /**
                 * code=1011 //一键登录页面，用户点击返回
                 * code=1000 //获取token成功，其他失败原因都在result中体现
                 * **/

                if (1011 == code) {
                    //一键登录返回点击事件
                    Log.e("VVV", "用户点击授权页返回： _code==" + code + "   _result==" + result);
                    // Backing out of a page that opened automatically closes the login screen too;
                    // after a tap on the one-key button the screen stays.
                    if (!Hand_SY) {
                        finish();
                    }

                    ve_zhe.setVisibility(View.GONE);
                    stopProgressDialog();
                } else if (1000 == code) {
                    Log.e("VVV", "用户点击登录获取token成功： _code==" + code);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String token = jsonObject.optString("token");

                        // The overlay stays up while the token is exchanged; GetMobilePhoneApi and
                        // performLogin hide it through message 99 on failure.
                        ve_zhe.setVisibility(View.VISIBLE);
                        GetMobilePhoneApi(token);
                    } catch (Exception e) {
                        ve_zhe.setVisibility(View.GONE);
                        stopProgressDialog();
                        e.printStackTrace();
                    }
                } else {
                    Log.e("VVV", "用户点击登录获取token失败： _code==" + code + "   _result==" + result);
                    ToastUtil.toastShort(LoginActivity.this, "获取授权信息失败");
                    ve_zhe.setVisibility(View.GONE);
                    stopProgressDialog();
                }
            }
        });

    }

    //是否允许闪验登录 是否允许微信登录   GetLoginTypeConfigure
    private void GetMobilePhoneConfigure() {
        // Sends an empty JSON body to learn which login types the server allows. With
        // FlashTestSuccess, and for two package builds only, the one-key row appears and the page
        // opens automatically unless the launch intent carried both name and pwd; a name with an
        // empty pwd still opens it. WeChatSuccess reveals the WeChat row, and ly_SY is shown for
        // any parsed response.
        nameSpace = "http://tempuri.org/";
        methodName = "GetLoginTypeConfigure";

        JSONObject jo = new JSONObject();

        String jsonBody = null;
        jsonBody = jo.toString();
        final WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonBody);
        webServiceRequest.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object obj) {
                try {

                    JSONObject jsonObject = new JSONObject(obj.toString());
                    boolean FlashTestSuccess = jsonObject.optBoolean("FlashTestSuccess");
                    boolean WeChatSuccess = jsonObject.optBoolean("WeChatSuccess");

                    if (FlashTestSuccess) {
                        if (CommonUtils.pageNameBl(LoginActivity.this, "com.lanvezo.activity") ||
                                CommonUtils.pageNameBl(LoginActivity.this, "com.mitevia.polypass")) {
                            ll_SY.setVisibility(View.VISIBLE);
                            //一键登录
                            if (TextUtils.isEmpty(getIntent().getStringExtra("name"))
                                    || TextUtils.isEmpty(getIntent().getStringExtra("pwd"))) {
                                GetSYLogin();
                            }
                        }
                    } else {
                        ve_zhe.setVisibility(View.GONE);
                        stopProgressDialog();
                    }
                    //微信登录
                    if (WeChatSuccess) {
                        ll_WX.setVisibility(View.VISIBLE);
                    }

                    ly_SY.setVisibility(View.VISIBLE);

                } catch (JSONException e) {

                    e.printStackTrace();
                    ve_zhe.setVisibility(View.GONE);
                    stopProgressDialog();
                }
            }

            @Override
            public void onError(RequestException requestException) {
                ve_zhe.setVisibility(View.GONE);
                stopProgressDialog();
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }

    /**
     * Turns the one-key token into a phone number; an empty token just closes the progress dialog.
     * The body carries Token and TerminalType 1, and Success counts when its text is "true" or
     * "issuccess"; the returned Code is then logged in as phoneCode with empty WeChat ids. Other
     * answers and request errors post 99 with a toast, while a parse error posts 99 silently.
     */
    private void GetMobilePhoneApi(String token) {
        nameSpace = "http://tempuri.org/";
        methodName = "GetMobilePhoneApi";

        if (TextUtils.isEmpty(token)) {
            stopProgressDialog();
            return;
        }
        startProgressDialog("正在登录...");

        JSONObject jo = new JSONObject();
        try {
            jo.put("Token", token);
            jo.put("TerminalType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonBody = null;
        jsonBody = jo.toString();
        final WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonBody);
        webServiceRequest.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object obj) {
                try {
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    String Success = jsonObject.optString("Success");
                    String errorMessage = jsonObject.optString("ErrorMessage");

                    if (Success.equals("true") || Success.equals("issuccess")) {


                        String Code = jsonObject.optString("Code");

                        performLogin("", "", Code, "", "");

                    } else {
                        stopProgressDialog();
                        handler.sendEmptyMessage(99);
                        ToastUtil.toastShort(LoginActivity.this, errorMessage);
                    }
                } catch (JSONException e) {
                    stopProgressDialog();
                    handler.sendEmptyMessage(99);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(RequestException requestException) {
                stopProgressDialog();
                handler.sendEmptyMessage(99);
                ToastUtil.toastShort(LoginActivity.this, "请求服务失败，请稍后再试");
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);


    }

    /**
     * Code MY_READ_PHONE_STATE prefetches the phone number without looking at grantResults. Code
     * 201 asks for fine and coarse location with code 200 when either is missing, and broadcasts
     * "PERMISSION_GRANTED" when external-storage read is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_READ_PHONE_STATE) {
            OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    Log.e("VVV", "预取号： code==" + code + "   result==" + result);
                }
            });
        } else if (requestCode == 201){
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //这是自建的一个广播用来监听授权成功后的动作
                sendBroadcast(new Intent("PERMISSION_GRANTED"));
            }
        }

    }

    /**
     * 点击登录
     *
     * @param v
     */
    @SuppressLint("InflateParams")
    public void clickLogin(View v) {
        // Checks the agreement gate, then treats the exact account name "jzkf" as a request to
        // choose server addresses instead of logging in. Otherwise, with a network, the visible
        // panel decides: client number through getValue, or account and password through
        // performLogin.
        if (!TextUtils.isEmpty(getString(R.string.YSurl))) {
            if (cb_NJ.isChecked() == false) {
                Toast.makeText(this, "请阅读并同意相关协议", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (edtmail.getText().toString().trim().equals("jzkf")) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_url_chooser, null);
            dialog.setView(dialog_view, 0, 0, 0, 0);
            dialog.show();
            // The dialog takes five sixths of the screen width; on a 1080-pixel display that is
            // 1080 − 180 = 900.
            int dialogWidth = getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = dialogWidth - dialogWidth / 6;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            RadioGroup rdg = (RadioGroup) dialog_view.findViewById(R.id.rdg_wrapper);

            final EditText edtCustomService = (EditText) dialog_view.findViewById(R.id.edt_custom_service);
            final EditText edtCustomShop = (EditText) dialog_view.findViewById(R.id.edt_custom_shop);

            Button btnCancel = (Button) dialog_view.findViewById(R.id.btn_cancel);
            Button btnEnter = (Button) dialog_view.findViewById(R.id.btn_enter);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Two filled custom fields override the radio buttons and set StaticBean.URL
                    // and baseurl1 directly; otherwise the checked button picks a resource pair,
                    // and with none checked both addresses stay as they were.
                    if (!TextUtils.isEmpty(edtCustomService.getText()) && !TextUtils.isEmpty(edtCustomShop.getText())) {
                        StaticBean.URL = edtCustomService.getText().toString();
                        StaticBean.baseurl1 = edtCustomShop.getText().toString();
                    } else {
                        if (rdg.getCheckedRadioButtonId() != -1) {
                            switch (rdg.getCheckedRadioButtonId()) {
                                case R.id.rdb_normal:
                                    StaticBean.URL = getApplicationContext().getResources().getString(R.string.URL);
                                    StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.baseurl);

                                    break;
                                case R.id.rdb_dev:
                                    StaticBean.URL = getApplicationContext().getResources().getString(R.string.DEV_URL);
                                    StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.dev_baseurl);

                                    break;
                                case R.id.rdb_test:
                                    StaticBean.URL = getApplicationContext().getResources().getString(R.string.TEST_URL);
                                    StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.test_baseurl);
                                    break;
                                case R.id.rdb_upgrade:
                                    StaticBean.URL = getApplicationContext().getResources().getString(R.string.TEST_UPGRADE_URL);
                                    StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.test_upgrade_baseurl);
                                    break;


                                default:
                                    StaticBean.URL = getApplicationContext().getResources().getString(R.string.URL);
                                    StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.baseurl);

                                    break;

                            }
                        }
                    }
                }
            });
        } else if (checkhttp(this) == true) {
            AppController.initCommonMenuList(getApplicationContext());
            String mail = edtmail.getText().toString().trim();
            String pwd = edtpwd.getText().toString().trim();

            // Removes the formatter's spaces, so "1234 5678 9012" becomes the 12-character
            // "123456789012" that passes the length check, while "1234 5678" gives 8 characters
            // and posts 112.
            String customnum = et_customnum.getText().toString().replace(" ", "");

            if (rl_cn.getVisibility() == View.VISIBLE) {
                // logintype records the path for handler case 7: 3 for client number, 2 for
                // account and password; getValue sets it the same way.
                logintype = 3;
                //客户号登录
                if (customnum.equals("")) {
                    handler.sendEmptyMessage(9);
                } else if (customnum.length() == 12) {
                    Log.i("cyx", "客户号登录接口将被调用");
                    handler.sendEmptyMessage(3);
                    getValue();
                } else {
                    handler.sendEmptyMessage(112);
                }
            } else {
                logintype = 2;
                if (mail.equals("") || pwd.equals("")) {
                    handler.sendEmptyMessage(0);
                } else {
                    Log.i("cyx", "账号登录接口将被调用");
                    performLogin(mail, pwd, "", "", "");
                }
            }


        } else {

            CommonUtils.showNotConnectNetworkDialog(this);
        }
    }


    //登录处理
    private int logintype;

    /**
     * Builds the UserLogin body and sends it through RequestManager. A non-empty phoneCode means a
     * phone login: with openId, unionId and verifyCode all present LoginType 4 binds the WeChat
     * ids, otherwise LoginType 1; both send the code and the number through changeBase64. An empty
     * phoneCode gives LoginType 2, so performLogin("user", "pw", "", "", "") sends UserName and
     * Password with an empty PhoneNumber. A JSON error hides the overlay and returns without a
     * request.
     */
    private void performLogin(String UserName, String Password, String phoneCode, String openId, String unionId) {
        nameSpace = "http://tempuri.org/";
        methodName = "UserLogin";

        JSONObject jo = new JSONObject();

        try {
            if (!TextUtils.isEmpty(phoneCode)) {
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(verifyCode)) {
                    jo.put("LoginType", 4);
                    jo.put("OpenId", CommonUtils.changeBase64(openId));
                    jo.put("UnionID", CommonUtils.changeBase64(unionId));
                    jo.put("AuthenCode", verifyCode);
                } else {
                    jo.put("LoginType", 1);
                    jo.put("AuthenCode", verifyCode);
                }
                jo.put("PhoneNumber", CommonUtils.changeBase64(phoneCode));
            } else {
                //手机账号登录
                jo.put("LoginType", 2);
                jo.put("PhoneNumber", "");
            }
            jo.put("Password", Password);
            jo.put("UserName", UserName);
            jo.put("UMRegistrationId", CommonUtils.getUMChannelId(getApplicationContext()));
            jo.put("DeviceType", 3);
            // Two package builds add an AppName to the body; getValue adds the same for
            // client-number logins.
            if (CommonUtils.pageNameBl(this, "com.lanvezo.TFactivity")) {
                jo.put("AppName", "shenye");
            }
            if (CommonUtils.pageNameBl(this, "com.lanvezo.FXactivity")) {
                jo.put("AppName", "fuxing");
            }
        } catch (JSONException e) {
            ve_zhe.setVisibility(View.GONE);
            stopProgressDialog();
            e.printStackTrace();
            return;
        }
        startProgressDialog("正在登录...");
        WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jo.toString());
        webServiceRequest.setCallback(new WebServiceJsonCallback<LoginInfoBean>() {
            @Override
            public void onResponse(LoginInfoBean logininfobean) {

                // A rejected login hides the overlay, saves the server text into value and shows
                // it through message 5.
                if (!logininfobean.isSuccess()) { //Success 为false
                    handler.sendEmptyMessage(99);
                    //登录失败
                    value = logininfobean.getErrorMessage();
                    handler.sendEmptyMessage(5);
                    return;
                }

                // From here the session is global: StaticBean, CountService and several stored
                // preferences are filled from the bean.
                CommonUtils.setSYMobilePhone(getApplicationContext(), phoneCode);
                StaticBean.USERID = logininfobean.getUserId();
                StaticBean.UserToken = logininfobean.getUserToken();
                StaticBean.PEOPLE_TYPE = logininfobean.getPeopleType();
                StaticBean.LOGINBOO = true;
                if (StaticBean.LOGINUP) {
                    StaticBean.RETURNS = true;
                    StaticBean.UP = true;
                }
                StaticBean.NAMEMOB = true;
                CountService.USERID = logininfobean.getUserId();
                StaticBean.TITLE = logininfobean.getTitle();
                StaticBean.HeadPortrait = logininfobean.getHeadPortrait();
                StaticBean.NAME = logininfobean.getCustomerName();
                StaticBean.PHONE = logininfobean.getPhoneNum();
                StaticBean.ClientCode = logininfobean.getClientCode();
                // The key string joins people type and id between fixed markers, so a type "2" and
                // id "15" give "-b&-2-15-"; it is also stored through setBleEKeyString.
                StaticBean.EKey = "-b&-" + logininfobean.getPeopleType() + "-" + logininfobean.getPeopleID() + "-";
                CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
                StaticBean.SignalingServer = logininfobean.getSignalingServer();
                StaticBean.SignalingIce = logininfobean.getSignalingIce();
                StaticBean.SignalingUserName = logininfobean.getSignalingUserName();
                StaticBean.SignalingPassword = logininfobean.getSignalingPassword();
                StaticBean.IsCompanyMember = logininfobean.isIsCompanyMember();

                if (!TextUtils.isEmpty(phoneCode)) {
                    StaticBean.USERPHONE = phoneCode;
                }
                //标示该账户是否第一次登录
                IsNewCustomer = String.valueOf(logininfobean.isIsNewCustomer());

                //保存物业公司ID
                if (logininfobean.getPropertyCompanyID() != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), -1)) {
                    SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), logininfobean.getPropertyCompanyID());
                    sendBroadcast(new Intent("property_company_id_changed"));
                }

                //保存默认社区
                if (TextUtils.isEmpty(CommonUtils.getUserId(getApplicationContext())) || !CommonUtils.getUserId(getApplicationContext()).equals(logininfobean.getUserId()) ||
                        CommonUtils.getDefaultCommunityId(getApplicationContext()) == 0) {
                    CommonUtils.setUserId(getApplicationContext(), logininfobean.getUserId());
                    CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean(logininfobean.getCommunityID(), logininfobean.getTitle()));
                }

                //保存ClientCodeCommunityId
                if (logininfobean.getCommunityID() != CommonUtils.getClientCodeCommunityId(getApplicationContext())) {
                    CommonUtils.setClientCodeCommunityId(getApplicationContext(), logininfobean.getCommunityID());
                }
                // Message 113 is posted on one build when the account has no customer record, and
                // otherwise for any real user (id neither empty nor "0") whose ClientCode is
                // empty.
                if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YanMeiactivity") && !logininfobean.isHasCustomerTemp()) {
                    handler.sendEmptyMessage(113);
                } else if (!StaticBean.USERID.equals("") && !StaticBean.USERID.equals("0")) {
                    if ("".equals(StaticBean.ClientCode)) {
                        //未绑卡
                        handler.sendEmptyMessage(113);
                    }
                }

                SharedUtil.setCheckYSValue(getApplicationContext(), true);

                //记住当前登录成功的用户名
                StaticBean.USERNECHEN = edtmail.getText().toString();

                //提交用户信息
                CommonUtils.setUserDeviceInfo(getApplicationContext());

                CommonUtils.getBluetoothAddress(getApplicationContext());

                // Message 4 is queued before the remember-me message, and the handler runs them in
                // that order on its thread.
                handler.sendEmptyMessage(4);

                //登录成功后保存用户信息----------------------------------------
                if (cboremacc.isChecked()) {
                    // The box chooses between saving credentials (7) and dropping the password
                    // (8).
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onError(RequestException error) {
                // A failed request hides the overlay and posts the no-op 2; no text is shown to
                // the user.
                handler.sendEmptyMessage(99);
                handler.sendEmptyMessage(2);
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }

    /**
     * 获取登录信息,判断用户名和密码的正确性
     */
    public void getValue() {
        // Runs the synchronous login on a new thread and reads the form fields from it. The
        // visible panel picks LoginType 3 with the space-free client number and no password, or
        // LoginType 2 with name and password; the raw answer goes to getRegistr, then message 2
        // follows. Any exception, including a network failure, posts 99 and a network-error toast
        // through 107.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    nameSpace = "http://tempuri.org/";
                    methodName = "UserLogin";
                    String strEntity = null;
                    if (rl_cn.getVisibility() == View.VISIBLE) {
                        Log.i("cyx", "登录接口被调用");
                        logintype = 3;
                        String clientCode = et_customnum.getText().toString().replace(" ", "");
                        Log.i("customnum", clientCode);
                        JSONObject json = new JSONObject();
                        json.put("LoginType", 3);
                        json.put("ClientCode", clientCode);
                        json.put("UMRegistrationId", CommonUtils.getUMChannelId(getApplicationContext()));
                        json.put("DeviceType", 3);
                        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.TFactivity")) {
                            json.put("AppName", "shenye");
                        }
                        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.FXactivity")) {
                            json.put("AppName", "fuxing");
                        }
                        strEntity = json.toString();
                        System.out.println(strEntity);
                        values = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, strEntity);
                        if (values != null) {
                            getRegistr(values);
                        }
                        handler.sendEmptyMessage(2);

                    } else {
                        logintype = 2;
                        String name = edtmail.getText().toString().trim();
                        String pwd = edtpwd.getText().toString().trim();
                        JSONObject json = new JSONObject();
                        json.put("LoginType", 2);
                        json.put("PhoneNumber", "");

                        json.put("UserName", name);
                        json.put("Password", pwd);
                        json.put("UMRegistrationId", CommonUtils.getUMChannelId(getApplicationContext()));
                        json.put("DeviceType", 3);
                        strEntity = json.toString();
                        values = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, strEntity);
                        if (values != null) {
                            getRegistr(values);
                        }
                        handler.sendEmptyMessage(2);

                    }
                } catch (Exception e) {
                    e.printStackTrace();//打印异常信息
                    handler.sendEmptyMessage(99);
                    handler.obtainMessage(107, "网络通信异常").sendToTarget();
                }
            }
        }).start();

    }

    /**
     * 解析用户名和密码的正确性的值
     *
     * @param values
     */
    public void getRegistr(String values) {
        // Parses the raw login answer on the calling worker thread and repeats performLogin's
        // success handling through StaticBean fields and handler messages. IsSuccess must be the
        // text "true"; anything else posts 5 with ErrorMessage. Parse errors are only printed.
        if (values != null) {
            try {
                JSONObject jb;
                jb = new JSONObject(values);

                suc = jb.optString("IsSuccess");
                value = jb.optString("ErrorMessage");

                if (suc.equals("true")) {

                    StaticBean.USERID = (jb.optString("UserId"));
                    // The token is read only when the raw text contains "UserToken"; otherwise it
                    // is set to "" rather than left over from an earlier session.
                    if (values.contains("UserToken")) {
                        StaticBean.UserToken = (jb.optString("UserToken"));
                    } else {
                        StaticBean.UserToken = "";
                    }
                    StaticBean.LOGINBOO = true;

                    if (StaticBean.LOGINUP == true) {
                        StaticBean.RETURNS = true;
                        StaticBean.UP = true;
                    }
                    StaticBean.NAMEMOB = true;

                    CountService.USERID = jb.optString("UserId") + "";
                    StaticBean.TITLE = jb.optString("Title") + "";
                    StaticBean.NAME = jb.optString("CustomerName") + "";
                    StaticBean.PHONE = jb.optString("PhoneNum") + "";

                    StaticBean.HeadPortrait = jb.optString("HeadPortrait");
                    StaticBean.ClientCode = jb.optString("ClientCode") + "";
                    StaticBean.PEOPLE_TYPE = jb.optString("PeopleType");
                    StaticBean.EKey = "-b&-" + StaticBean.PEOPLE_TYPE + "-" + jb.optString("PeopleID") + "-";

                    CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);

                    StaticBean.SignalingServer = jb.optString("SignalingServer") + "";
                    StaticBean.SignalingIce = jb.optString("SignalingIce") + "";
                    StaticBean.SignalingUserName = jb.optString("SignalingUserName") + "";
                    StaticBean.SignalingPassword = jb.optString("SignalingPassword") + "";
                    StaticBean.IsCompanyMember = jb.optBoolean("IsCompanyMember", false);
                    //标示该账户是否第一次登录
                    IsNewCustomer = jb.optString("IsNewCustomer") + "";
                    //保存物业公司ID
                    if (jb.optInt("PropertyCompanyID") != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), -1)) {
                        SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), jb.optInt("PropertyCompanyID"));
                        sendBroadcast(new Intent("property_company_id_changed"));
                    }


                    // The default true for IsHasCustomerTemp means a missing field never triggers
                    // message 113 on that build.
                    if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YanMeiactivity") && !jb.optBoolean("IsHasCustomerTemp", true)) {
                        handler.sendEmptyMessage(113);
                    } else if (!StaticBean.USERID.equals("") && !StaticBean.USERID.equals("0")) {
                        if ("".equals(StaticBean.ClientCode)) {
                            //未绑卡
                            handler.sendEmptyMessage(113);
                        }
                    }
                    StaticBean.USERNECHEN = edtmail.getText().toString();
                    //提交用户信息
                    CommonUtils.setUserDeviceInfo(getApplicationContext());

                    CommonUtils.getBluetoothAddress(getApplicationContext());

                    // Same order as performLogin: navigation message 4 first, then 7 or 8 for
                    // remember-me.
                    handler.sendEmptyMessage(4);

                    //登录成功后保存用户信息----------------------------------------
                    if (cboremacc.isChecked()) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(8);
                    }


                } else {
                    handler.sendEmptyMessage(5);

                }
            } catch (Exception e) {
                e.printStackTrace();//打印异常信息
            }
        }
    }

    /**
     * 注册账户按钮点击事件，跳到注册Activity
     *
     * @param v
     */
    public void clickRegister(View v) {
        // Like clickForgetpwd, reuses the intent field and overwrites its class and flags.
        intent.setClass(this, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 当前Activity销毁时候关闭对话框
     */
    @Override
    protected void onDestroy() {
        // Closes the progress dialog so it does not outlive the window, and unregisters the
        // receiver registered in setUpViewAndData.
        stopProgressDialog();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();

    }

    /**
     * The exit animation is set after super.finish, pairing with the enter animation chosen in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        //设置动画的播放
        overridePendingTransition(R.anim.activty_silent, R.anim.activty_out);

    }

    /**
     * 监听返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes the phone-binding panel, otherwise it finishes the screen; either way
        // the key is consumed, so the base class never handles a back press.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            CommonUtils.hideInputMethod(this);
            if (ll_ph.getVisibility() == View.VISIBLE) {
                SetPh_GONE();
                return true;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ImageView
     */
    private ImageView imageView;
    /**
     * 0x5A equals 90, the value the handler's countdown case handles.
     */
    private final static int Msg_Send_Verify_Code = 0X0005A;
}
