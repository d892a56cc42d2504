/*
 * Registers a new account by phone number, verification code and password, then hands off to the
 * login screen. Input checks run on the main thread, while web-service calls run on worker threads
 * that report back by posting numbered messages to one Handler, which shows toasts, the progress
 * dialog, the code-resend countdown and the selection dialog. getValue routes each reply by its
 * num argument: 3 goes to the client-code binding parser and anything else to the registration
 * parser. When registration returns more than one client code, the user picks one to bind before
 * login; otherwise login opens at once.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ListviewAdapter;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.SelectDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Log tag for this class; only the send-code path uses it, and getValue logs under a fixed
     * "register" tag instead.
     */
    private static final String tag = RegisterActivity.class.getSimpleName();
    private EditText edtmobile, edtpwd, edtafpwd, etVerifyCode;// 手机号、密码、确认密码、验证码
    /**
     * Trimmed copies of the inputs, refreshed by the send-code click and by clickRegister, and
     * read by submitRegister on the next step.
     */
    private String txtpwd, txtmobile, txtafpwd;
    private ImageButton btnback;
    private TextView tvSendVerifyCode, txttitle;
    /**
     * Shared by every request method and reassigned by each, so sendYanZhengMa copies methodName
     * into a final local before its thread runs.
     */
    private String methodName, nameSpace;
    /**
     * Last raw reply from getValue, written on a worker thread before it is parsed.
     */
    private String valcity = null;
    private RelativeLayout ly_RegName;
    private LinearLayout ly_NJYS;
    private TextView tv_APPname, tv_NJuserYS, tv_NJYS, tv_NJhint, tv_agreement;//注册下面的内容显示
    private CheckBox cb_NJ;
    private LinearLayout ly_agreement;// 协议

    private CustomProgressDialog progressDialog;
    /**
     * Filled only when registration returns several client codes, and then sent by bindClientCode.
     */
    private int userId;
    private ArrayList<String> NameList;// 小区名称列表
    private ArrayList<String> clientCodeList;// 注册成功后需要绑定的clientCode
    /**
     * Shown as the rows of the selection dialog; it is built in the same loop and order as
     * clientCodeList, so a row position indexes both lists alike.
     */
    private ArrayList<String> NameclientCodeList;//包含名称和商户号的list
    /**
     * Kept as a field so the dialog's own listeners can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Registration reply fields written on a worker thread; values is shown later by message 16 on
     * the main thread.
     */
    String suc = null;
    String values = null;

    /**
     * Receives every numbered message this screen posts from its worker threads.
     */
    private Handler handler;

    private static final int Msg_Send_Verify_Code = 90;
    private static final int Msg_Show_Select_ClientCode_Dialog = 101;
    /**
     * Seconds left before another code can be requested; each tick lowers it by one, and it is
     * reset to 60 at zero.
     */
    private int VerifyCodeWaitTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // Outside version "2.2" the thread policy permits everything, including network access on
        // the main thread.
        if (!StaticBean.VERSION_2.equals("2.2")) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        }
        setContentView(R.layout.jz_activity_register);
        findViews();
        // A Handler built without a Looper binds to the looper of the creating thread, so worker
        // threads can post here and have the UI work run on that thread.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Codes 7 to 14 and 20 only show fixed toasts; nothing in this class sends
                    // them.
                    case 7:
                        Toast.makeText(RegisterActivity.this, "您的资料还没填写完整", Toast.LENGTH_SHORT).show();
                        break;
                    case 8:
                        Toast.makeText(RegisterActivity.this, "您输入的用户名不规范", Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        Toast.makeText(RegisterActivity.this, "您输入的手机号码不正确", Toast.LENGTH_SHORT).show();
                        break;
                    case 10:
                        Toast.makeText(RegisterActivity.this, "您输入的邮箱不正确", Toast.LENGTH_SHORT).show();
                        break;
                    case 11:
                        Toast.makeText(RegisterActivity.this, "您输入的密码长度不规范", Toast.LENGTH_SHORT).show();
                        break;
                    case 12:
                        Toast.makeText(RegisterActivity.this, "您输入的密码不规范", Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(RegisterActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                        break;
                    case 14:
                        Toast.makeText(RegisterActivity.this, "您输入的客户号长度不是12位", Toast.LENGTH_SHORT).show();
                        break;
                    case 15:
                        startProgressDialog("正在提交...");
                        break;
                    // Shows the ErrorMessage text that getRegistr stored in values before sending
                    // 16.
                    case 16:
                        Toast.makeText(RegisterActivity.this, values + "",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 17:
                        Toast.makeText(RegisterActivity.this, "恭喜您，注册成功!",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Msg_Show_Select_ClientCode_Dialog:
                        showSelectDefaultClientCodeDialog();
                        break;
                    // Starts the countdown: pending ticks are removed first so two tick chains
                    // never run at once and halve the wait.
                    case 105:
                        tvSendVerifyCode.setClickable(false);
                        tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));//更改按钮颜色
                        handler.removeMessages(Msg_Send_Verify_Code);
                        handler.sendEmptyMessageDelayed(Msg_Send_Verify_Code, 1000);
                        break;
                    case 107:
                        // Shows whatever text the sender put in msg.obj, e.g. "网络通信错误" from
                        // getValue.
                        ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                        break;
                    // One tick per second: 60 becomes 59 and shows "59秒", and so on until the
                    // value reaches 0, when the button is re-enabled and the counter goes back to
                    // 60. About 60 seconds pass in all.
                    case Msg_Send_Verify_Code:
                        VerifyCodeWaitTime -= 1;
                        tvSendVerifyCode.setClickable(false);
                        tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));//更改按钮颜色
                        if (VerifyCodeWaitTime <= 0) {
                            VerifyCodeWaitTime = 60;
                            tvSendVerifyCode.setText("获取验证码");
                            tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorange));//更改按钮颜色
                            tvSendVerifyCode.setClickable(true);
                        } else {
                            tvSendVerifyCode.setText(VerifyCodeWaitTime + "秒");
                            handler.sendEmptyMessageDelayed(Msg_Send_Verify_Code, 1000);
                        }
                        break;
                    case 20:
                        Toast.makeText(RegisterActivity.this, "手机号和邮箱必填一项",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * 登录页面
     */
    private void turnToLogin() {
        // Sets a static flag on LoginActivity and passes the typed phone number and password as
        // extras. CLEAR_TOP plus finish() leaves login as the screen on top.
        Intent intent = new Intent();
        LoginActivity.login = 1;
        intent.setClass(RegisterActivity.this, LoginActivity.class);
        intent.putExtra("name", edtmobile.getText().toString());
        intent.putExtra("pwd", edtpwd.getText().toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void clickRegName(View view) {
        // Swaps this screen for the Register screen, closing this one.
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, Register.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 绑定clientcode
     *
     * @param clientCode
     */
    private void bindClientCode(String clientCode) {
        // userId and UserToken come from the registration reply and were stored by getRegistr; num
        // 3 sends the reply to parseBindClientCodeInfo.
        JSONObject object = new JSONObject();
        try {
            object.put("UserId", userId);
            object.put("Code", clientCode);
            object.put("UserToken", StaticBean.UserToken);
            String json = object.toString();
            getValue(StaticBean.URL, nameSpace, "BindClientCode", json, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择新的小区
     */
    private void showSelectDefaultClientCodeDialog() {

        // Lets the user pick which returned client code to bind; it is shown only from message
        // 101, after getRegistr fills the three lists.
        View view = LayoutInflater.from(this).inflate(R.layout.formcustomspinner, null);
        ListView popLis = (ListView) view.findViewById(R.id.formcustomspinner_list);
        view.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
        TextView tv_bind = (TextView) view.findViewById(R.id.tv_bind);
        tv_bind.setVisibility(View.GONE);
        TextView label = (TextView) view.findViewById(R.id.label);
        label.setText("住户认证");
        // 关闭
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        // Cancelling skips binding and goes straight to login.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                turnToLogin();
            }
        });


        ListviewAdapter mListViewAdapter = new ListviewAdapter(RegisterActivity.this,
                NameclientCodeList, NameList);
        popLis.setAdapter(mListViewAdapter);

        // Height is 50dp per row plus 101dp of fixed chrome, e.g. 3 entries give 3*50+101 = 251dp,
        // or 753px at density 3.
        int dialog_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ((NameclientCodeList.size() * 50) + 101), getResources().getDisplayMetrics());

        dialog = new SelectDialog(RegisterActivity.this);
        //改设置宽、高
        int dialog_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, getResources().getDisplayMetrics());
        int def_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                100, getResources().getDisplayMetrics());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_w = dm.widthPixels;
        int screen_h = dm.heightPixels;

        // Width is screen width less 20dp, e.g. 1080px - 60px = 1020px at density 3.
        dialog_w = screen_w - dialog_w;
        // 按屏幕高度限制对话框的最大高度
        int max_h;
        // screen_h is in pixels: under 450px the cap is the screen less 100dp, over 640px it is
        // two thirds of the screen (1920px gives 1280), otherwise it is 400dp.
        if (screen_h < 450) {
            max_h = screen_h - def_h;
        } else if (screen_h > 640) {
            max_h = screen_h * 2 / 3;
        } else {
            max_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    400, getResources().getDisplayMetrics());
        }
        // Long lists are clamped to the cap, and the ListView inside then scrolls.
        if (dialog_h >= max_h) {
            dialog_h = max_h;
        }


        LinearLayout.LayoutParams height = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, dialog_h);

        // The dialog is shown before its content view is added and its window sized.
        dialog.show();
        dialog.addContentView(view, height);


        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dialog_w;
        lp.height = dialog_h;
        dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);


        // Back cannot dismiss it, so the user leaves only by picking a row or by cancel.
        dialog.setCancelable(false);

        popLis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match clientCodeList because both lists were filled in one loop. The
                // dialog is dismissed but the field is not cleared here.
                String clientCode = clientCodeList.get(position);
                startProgressDialog("正在提交...");
                if (dialog != null) {
                    dialog.dismiss();
                }
                bindClientCode(clientCode);
            }
        });
    }


    // 1初始化页面
    public void findViews() {
        // The register-by-name entry is shown only when CommonUtils.pageNameBl matches the given
        // activity name.
        ly_RegName = (RelativeLayout) findViewById(R.id.ly_RegName);
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.JGactivity"))
            ly_RegName.setVisibility(View.VISIBLE);
        ly_agreement = (LinearLayout) findViewById(R.id.ly_agreement);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(RegisterActivity.this, Agreement.class);
                RegisterActivity.this.startActivity(intent1);
            }
        });


        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        tvSendVerifyCode = (TextView) findViewById(R.id.tvSendVerifyCode);
        tvSendVerifyCode.setText("发送验证码");
        // cb_NJ and edtmobile are assigned further down in this method; the listener reads them
        // only when clicked, after they are set.
        tvSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtmobile = edtmobile.getText().toString().trim();
                if (!CheckUtil.isMobileNum(txtmobile)) {
                    ToastUtil.toastShort(getApplicationContext(), "手机号码格式不正确");
                    return;
                }

                // The consent checkbox is required only when the YSurl string resource is
                // non-empty.
                if (!TextUtils.isEmpty(getString(R.string.YSurl)) && !cb_NJ.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请阅读并同意相关协议", Toast.LENGTH_LONG).show();
                    return;
                }

                sendYanZhengMa();
            }
        });

        edtpwd = (EditText) findViewById(R.id.edtpwd);
        edtafpwd = (EditText) findViewById(R.id.edtafpwd);
        edtmobile = (EditText) findViewById(R.id.edtmobile);
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText(R.string.register);

        ly_NJYS = (LinearLayout) findViewById(R.id.ly_NJYS);
        tv_APPname = (TextView) findViewById(R.id.tv_APPname);
        // The app name comes from a string resource in another package's R class.
        tv_APPname.setText(getString(com.umeng.umzid.R.string.app_name));
        tv_NJuserYS = (TextView) findViewById(R.id.tv_NJuserYS);
        tv_NJuserYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_NJYS = (TextView) findViewById(R.id.tv_NJYS);
        tv_NJYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Both policy links open Agreement, telling the documents apart by the "Type" extra (1 or
        // 2).
        tv_NJuserYS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });
        tv_NJYS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                intent.putExtra("Type", 2);
                startActivity(intent);
            }
        });
        tv_NJhint = (TextView) findViewById(R.id.tv_NJhint);
        // The policy row and hint appear only when YSurl is set, the same condition the consent
        // checks use.
        if (!TextUtils.isEmpty(getString(R.string.YSurl))) {
            ly_NJYS.setVisibility(View.VISIBLE);
            tv_NJhint.setVisibility(View.VISIBLE);
        }
        cb_NJ = (CheckBox) findViewById(R.id.cb_NJ);

        // The remote agreement configuration is fetched only when CommonUtils.pageNameBl matches
        // the given activity name.
        if (CommonUtils.pageNameBl(this, "com.lanvezo.GHactivity"))
            getURL();

    }

    // 返回按钮
    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }

    }


    /**
     * Asks the service for explanation configuration of type 1; the agreement row becomes visible
     * only if the reply has Success "true" and a non-empty Item.Content.
     */
    private void getURL() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetExplainConfigure";
        JSONObject object = new JSONObject();
        try {
            object.put("UserId", StaticBean.USERID);
            object.put("UserToken", StaticBean.UserToken);
            object.put("Type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, object.toString());
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // A missing Item yields an empty string, which makes this constructor throw;
                    // the catch then leaves the row hidden.
                    JSONObject item = new JSONObject(object.optString("Item"));
                    String Success = object.optString("Success");
                    object.optString("ErrorMessage");
                    if (Success.equals("true")) {
                        if (!TextUtils.isEmpty(item.optString("Content")))
                            ly_agreement.setVisibility(View.VISIBLE);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(RequestException e) {

            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * 发送验证码
     */
    private void sendYanZhengMa() {
        // Stops early when CommonUtils.isNetworkAvailable reports no network, before any request
        // is built.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        nameSpace = "http://tempuri.org/";
        methodName = "SendPhoneVerCode";
        JSONObject object = new JSONObject();
        try {
            object.put("PhoneNumber", txtmobile);//手机号码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // param and method are captured as finals, while nameSpace is read as a field when the
        // thread runs.
        final String param = object.toString();
        final String method = methodName;
        Log.e(tag, "param=" + param);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread and hands the handler to WebServiceUtil with code 202
                // so the reply can be posted back.
                WebServiceUtil.getServiceResponse(nameSpace, method, param, 202, handler);
            }
        }).start();
    }

    /**
     * 提交
     *
     * @param view
     */
    public void clickRegister(View view) {

        // Checks run in this order and stop at the first failure, each with its own toast:
        // consent, phone format, a code of exactly 6 characters, both passwords 6 to 16 characters
        // after trimming, then equality. For example "abc12" fails the length check before
        // equality is tested.
        if (!TextUtils.isEmpty(getString(R.string.YSurl)) && !cb_NJ.isChecked()) {
            Toast.makeText(getApplicationContext(), "请阅读并同意相关协议", Toast.LENGTH_LONG).show();
            return;
        }

        txtmobile = edtmobile.getText().toString().trim();
        txtpwd = edtpwd.getText().toString().trim();
        txtafpwd = edtafpwd.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();
        if (!CheckUtil.isMobileNum(txtmobile)) {
            ToastUtil.toastShort(getApplicationContext(), "手机号码格式不正确");
            return;
        }
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            ToastUtil.toastShort(getApplicationContext(), "验证码格式不正确");
            return;
        }
        if (txtpwd.length() < 6 || txtpwd.length() > 16
                || txtafpwd.length() < 6 || txtafpwd.length() > 16) {
            ToastUtil.toastShort(getApplicationContext(), "密码或确认密码格式不正确（6到16位）");
            return;
        }
        if (!txtafpwd.equals(txtpwd)) {
            ToastUtil.toastShort(getApplicationContext(), "两次输入的密码不相同");
            return;
        }

        submitRegister();
    }


    /**
     * 提交注册信息
     */
    private void submitRegister() {
        // Posts 15 so the "正在提交..." dialog opens on the main thread; getRegistr closes it later.
        handler.sendEmptyMessage(15);
        JSONObject object = new JSONObject();
        try {
            object.put("PhoneNumber", txtmobile);//手机号码
            object.put("VerifyCode", etVerifyCode.getText().toString().trim());
            object.put("Password", txtpwd);//密码
            // Push-service registration ids from CommonUtils go with the account, and DeviceType
            // is fixed at 3.
            object.put("RegistrationId", CommonUtils.getJGChannelId(getApplicationContext()));//	极光通知ID
            object.put("UMRegistrationId", CommonUtils.getUMChannelId(getApplicationContext()));//	友盟通知ID
            object.put("DeviceType", 3);//固定：3
            final String jsonString = object.toString();
            // This thread only sets the shared names and calls getValue, which starts a second
            // thread for the actual call. num 4 routes the reply to getRegistr.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    nameSpace = "http://tempuri.org/";
                    methodName = "RegisterByPhoneNumWithoutName";
                    getValue(StaticBean.URL, nameSpace, methodName, jsonString, 4);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes a blocking web-service call on a new thread and stores the reply in valcity. num 3
     * means a client-code bind; any other value means registration.
     */
    public void getValue(final String urls, final String nameSpaces, final String methodNames,
                         final String params, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, params);
                    Log.e("register", String.valueOf(valcity));
                    // A null reply is treated as a network failure and reported through message
                    // 107 as a toast; the "正在提交..." dialog from message 15 is closed as well.
                    if (valcity != null) {
                        if (num == 3)
                            parseBindClientCodeInfo(valcity);
                        else
                            getRegistr(valcity);
                    } else {
                        handler.obtainMessage(107, "网络通信错误").sendToTarget();
                        getRegistr(null);
                    }
                } catch (Exception e) {
                    // Exceptions from the call or the parsers are printed only, and no message is
                    // posted to the handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On IsSuccess the key becomes "-b&-" + PeopleType + "-" + PeopleID + "-", e.g. type 2 and ID
     * 15 give "-b&-2-15-". It is kept in StaticBean and saved through CommonUtils.
     */
    private void parseBindClientCodeInfo(String valcity) {
        try {
            JSONObject job = new JSONObject(valcity);
            boolean isSuccess = job.optBoolean("IsSuccess");
            if (isSuccess) {
                StaticBean.EKey = "-b&-" + job.optString("PeopleType") + "-" + job.optString("PeopleID") + "-";
                CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
                handler.obtainMessage(107, "客户号绑定成功").sendToTarget();
            } else {
                handler.obtainMessage(107, "客户号绑定失败").sendToTarget();
            }
            // Login opens whether binding succeeded or not. A JSON parse error skips this, and the
            // screen stays open.
            turnToLogin();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取注册返回信息
     *
     * @param valcity
     */
    protected void getRegistr(String valcity) {
        // A null reply skips parsing and only closes the progress dialog below.
        if (valcity != null) {
            try {
                JSONObject object = new JSONObject(valcity);
                suc = object.optString("IsSuccess");
                values = object.optString("ErrorMessage");
                // IsSuccess is compared as a string, so either a JSON boolean true or the text
                // "true" passes.
                if (suc.equals("true")) {    //提交信息成功
                    handler.sendEmptyMessage(17);
                    // getJSONArray throws when ClientCodes is missing; the catch then leaves the
                    // user on this screen after the success toast.
                    JSONArray clientArray = object.getJSONArray("ClientCodes");
                    // With more than one code the user must choose; userId and the token are kept
                    // for bindClientCode.
                    if (clientArray != null && clientArray.length() > 1) {
                        userId = object.optInt("UserId");
                        StaticBean.UserToken = object.optString("UserToken");
                        clientCodeList = new ArrayList<>();
                        NameclientCodeList = new ArrayList<>();
                        NameList = new ArrayList<>();

                        for (int i = 0; i < clientArray.length(); i++) {
                            JSONObject clientObj = clientArray.getJSONObject(i);
                            clientCodeList.add(clientObj.optString("ClientCode"));
                            NameclientCodeList.add(clientObj.optString("Name") + "（" + clientObj.optString("ClientCode") + "）");
                            NameList.add(clientObj.optString("CommunityName"));
                        }
                        handler.sendEmptyMessage(Msg_Show_Select_ClientCode_Dialog);
                    } else {
                        // 跳转到登录界面
                        turnToLogin();
                        // Reached with zero or one client code: login opens and the after-register
                        // flag is saved through SharedUtil.
                        SharedUtil.setAfterRegister(this, true);
                    }
                } else {
                    // A failed registration shows the server's ErrorMessage through message 16.
                    handler.sendEmptyMessage(16);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on success, failure and parse error alike, so the dialog started by message 15
        // is always closed once a reply was parsed, even while the selection dialog is still open.
        // This runs on the worker thread: the close is posted behind message 15 on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open, including the one started when a client code is
        // picked.
        stopProgressDialog();
        super.onDestroy();
    }
}
