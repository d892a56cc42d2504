/*
 * Settings screen that shows the app version, a switch that starts or stops CountService, links to
 * the agreements, sharing, cache cleaning and logout, and runs a version check against the server.
 * setUpViewAndData builds the views through findViews, getView and setlistener, then creates the
 * handler that background results and dialog confirmations post to by message number. getUpdate
 * sends its request through getValue on a worker thread, which stores the reply in fields and in
 * static StaticBean flags and then posts 4, 5 or 9. Message 4 goes to getUpdateManager, which
 * posts 1 to open UpdateManager or 3 to report that no newer version exists. Login-gated entries
 * share one Intent field; when the user is logged out they record an action number in
 * StaticBean.ACTNUM, which onResume later replays.
 */
package com.mitevia.jzsq.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.HomeUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.SlipButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private List<HomeBean> listshow;
    private TextView tv_msg, txtname;
    private TextView txttop1;
    private SharedPreferences pref;
    /**
     * isFirstIn is read from preferences "one" with default false and isFirstIns from "two" with
     * default true; together they choose the switch's start state in findViews.
     */
    private Boolean isFirstIn = false;
    private Boolean isFirstIns = false;
    private ImageButton btnback;
    private TextView tvVersion;
    private View ly_about;
    private SlipButton slipswitch_MSL;
    private View layShare;
    private View layCleanCache;
    private View laySoftSuggestion;
    private LinearLayout ly_YS;
    private View layLogOut;
    /**
     * One Intent is reused by every navigation method, and each call only changes its target
     * class, so flags set earlier, such as FLAG_ACTIVITY_CLEAR_TOP during logout, stay on it.
     */
    private Intent intent = new Intent();
    private String nameSpace;
    /**
     * enddate, valcity and result are written by the worker thread in getValue, not on the main
     * thread.
     */
    private String enddate = "";
    private String endtime = "";
    private String methodName;
    private String valcity = null;
    private String result = null;
    private SharedPreferences sharedPref;
    private static int notifyCounter = 0; // 标识 用于获得notificationManage.notify()的第一个参数
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置格式
    /**
     * latestVersion, currentVersionName and path are static, so every instance of this screen
     * shares them and they keep the values from the last check.
     */
    private static String latestVersion = null;
    private static String currentVersionName = null;
    private static String path = null;
    public static final String VERSION_2 = Build.VERSION.RELEASE;
    /**
     * Value 10 is kept apart from the other message numbers the handler switches on.
     */
    private static final int Msg_Clean_Cache = 10;

    private UpdateManager mUpdateManager;
    private Handler handler;
    public SharedPreferences pre;
    private TextView tv_userYS;
    private TextView tv_YS;
    private TextView tv_signNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // Relaxes the thread policy so disk and network work on the main thread raise no
        // StrictMode penalty; this is skipped only when the release string is exactly "2.2".
        if (!VERSION_2.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // findViews must run before getView and setlistener, because both use views it looks up
        // (txtname, btnback, laySoftSuggestion); calling either of them first would throw
        // NullPointerException.
        setContentView(R.layout.set);
        findViews();
        getView();
        setlistener();
        sharedPref = getSharedPreferences("longinvalue", MODE_PRIVATE);
        // The no-argument Handler constructor binds the handler to the looper of the thread
        // running setUpViewAndData, so messages posted from getValue's worker thread show their
        // toasts and dialogs there. It is assigned after the click listeners are set, and those
        // listeners only reach it when clicked.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 comes from getUpdate; 3, 4, 5 and 9 come from the version check; 8
                // from msgData; 2 from the logout dialog; 1 from getUpdateManager; and
                // Msg_Clean_Cache from the cache dialog. Any other number, such as 7, 80 or 90
                // posted by getValue and msgData, reaches default and does nothing.
                switch (msg.what) {
                    case 0:
                        startProgressDialog();
                        break;
                    case 1:
                        // UpdateManager receives mode 1 when the server marked the upgrade
                        // mandatory and 11 otherwise, together with the download path that
                        // getValue stored.
                        if (StaticBean.NeedUpgrade) {
                            if (StaticBean.IsMandatory) {
                                mUpdateManager = new UpdateManager(SettingActivity.this, path, 1);
                                mUpdateManager.checkUpdateInfo();
                            } else {
                                mUpdateManager = new UpdateManager(SettingActivity.this, path, 11);
                                mUpdateManager.checkUpdateInfo();
                            }
                        }
                        break;
                    case 2:
                        //退出登录，清除相关持久化数据
                        CommonUtils.cleanDeviceInfoWhenLogOff(getApplicationContext());
                        StaticBean.USERID = "0";
                        StaticBean.UserToken = "";
                        StaticBean.LOGINBOO = false;
                        SharedUtil.setSharedCurrentPropertyCompanyId(SettingActivity.this.getApplicationContext(), 0);
                        CommonUtils.setDefaultCommunityInfo(SettingActivity.this.getApplicationContext(), new IdNameBean());
                        CommonUtils.setClientCodeCommunityInfo(SettingActivity.this.getApplicationContext(), new IdNameBean());
                        CommonUtils.setBleMACNAString(SettingActivity.this, "");
                        // The "exit_login" broadcast lets any receiver registered for that action
                        // react to the logout.
                        SettingActivity.this.sendBroadcast(new Intent("exit_login"));
                        final SharedPreferences wx = getSharedPreferences("Poly", MODE_PRIVATE);
                        final SharedPreferences.Editor editor3 = wx.edit();
                        editor3.putString("SYLoginMobilePhone", "");
                        editor3.putString("WXUnionID","");
                        editor3.putString("WXOpenId","");
                        editor3.commit();
                        LoginActivity.login = 1;
                        LoginActivity.logins++;
                        intent.setClass(SettingActivity.this, TabMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sharedPref.edit().putBoolean("isrmb", false)
                                .putString("pass", null)
                                .putString("customenum", null).commit();//APP退出时，不保存CustomENum
                        // CookieSyncManager.createInstance is called before CookieManager is used,
                        // which older platforms require; all WebView cookies are then removed so
                        // no web session outlives the logout.
                        CookieSyncManager.createInstance(SettingActivity.this.getApplicationContext());
                        CookieManager.getInstance().removeAllCookie();
                        finish();
                        break;
                    case 3:
                        Toast.makeText(SettingActivity.this, "此版本为最新版本", Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                        break;
                    case 4:
                        getUpdateManager();
                        stopProgressDialog();
                        break;
                    case 5:
                        Toast.makeText(SettingActivity.this, "检测出错！", Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                        break;
                    case 8:
                        Toast.makeText(SettingActivity.this, "检测出错！", Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                        break;
                    case 9:
                        Toast.makeText(SettingActivity.this, "检测出错！", Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                        break;
                    case Msg_Clean_Cache:
                        // Success is judged only by whether the directory at CommonUtils.savePath
                        // still exists after deleteFileOrDirectory has run.
                        if (new File(CommonUtils.savePath).exists()) {
                            ToastUtil.toastShort(SettingActivity.this, "清理缓存失败");
                        } else {
                            ToastUtil.toastShort(SettingActivity.this, "清理缓存成功");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Relies on btnback and laySoftSuggestion having been found by findViews first.
     */
    private void setlistener() {
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        laySoftSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SoftSuggestionActivity.class));
            }
        });
    }

    String PackageName = "";

    /**
     * Besides looking up views, reads the package's versionName into the static currentVersionName
     * that getUpdate sends, and PackageName, which decides the AppName field. On
     * NameNotFoundException both keep their earlier values: "" for PackageName, and null for
     * currentVersionName on a first run.
     */
    public void findViews() {
        //获取versionName
        PackageManager Manager = this.getPackageManager();
        try {
            //获取packageinfo
            PackageInfo packageInfo = Manager.getPackageInfo(getPackageName(), 0);
            //获取版本号
            currentVersionName = packageInfo.versionName;
            PackageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        intent = new Intent();
        txtname = (TextView) findViewById(R.id.txtname);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The label shows the version from CommonUtils.getCurrentVersion, while the server check
        // sends currentVersionName from PackageInfo.
        tvVersion.setText("V" + CommonUtils.getCurrentVersion(this));
        ly_about = findViewById(R.id.ly_about);
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")) {

        }
        layLogOut = findViewById(R.id.layLogOut);
        layLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用新版退出登录界面
                startActivity(new Intent(SettingActivity.this, LogOut.class));
            }
        });
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setVisibility(View.VISIBLE);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        slipswitch_MSL = (SlipButton) findViewById(R.id.main_myslipswitch);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        layLogOut = findViewById(R.id.layLogOut); // 退出登录
        layLogOut.setVisibility(View.VISIBLE);
        // Setting the listener again replaces the one attached above; both open LogOut.
        layLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,
                        LogOut.class));
            }
        });
        laySoftSuggestion = findViewById(R.id.laySoftSuggestion);
        laySoftSuggestion.setVisibility(View.GONE);
        pref = getSharedPreferences("one", MODE_PRIVATE);
        pre = getSharedPreferences("two", MODE_PRIVATE);
        // Start state with nothing stored: isFirstIn is false and isFirstIns is true, so the
        // switch starts on and CountService is started. If "isFirstIn" was stored as true, the
        // switch starts off and the flag is rewritten as false, so the next visit takes the
        // isFirstIns branch instead.
        isFirstIn = pref.getBoolean("isFirstIn", false);
        isFirstIns = pre.getBoolean("isFirstIns", true);
        if (isFirstIn){
            slipswitch_MSL.setChecked(false);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
        else{
            if(isFirstIns){
                slipswitch_MSL.setChecked(true);
                SharedPreferences.Editor editor = pre.edit();
                // Writing true here stores the default explicitly, so later reads no longer depend
                // on the default value.
                editor.putBoolean("isFirstIns", true);
                editor.commit();
                startService(new Intent(SettingActivity.this,CountService.class));
            }else{
                slipswitch_MSL.setChecked(false);
            }
        }
        // Each toggle stores the new state under "isFirstIns" in "two", so the next findViews
        // shows the same state. Turning the switch off also cancels notifications before stopping
        // CountService.
        slipswitch_MSL.SetOnChangedListener("", new SlipButton.OnChangedListener() {
            //判断switch按钮打开了还是关闭了
            @Override
            public void OnChanged(String strName, boolean CheckState) {
                if (CheckState) {
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putBoolean("isFirstIns", true);
                    editor.commit();
                    Intent countService = new Intent(SettingActivity.this,
                            CountService.class);
                    startService(countService);
                } else {
                    SharedPreferences.Editor editor = pre.edit();
                    editor.putBoolean("isFirstIns", false);
                    editor.commit();
                    Intent countService = new Intent(SettingActivity.this,
                            CountService.class);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    System.out.println(notifyCounter + "-------------------------");
                    // cancelAll removes every notification this app has posted, not only those
                    // from CountService.
                    notificationManager.cancelAll();// 取消所有的通知
                    stopService(countService);
                }
            }
        });

        layShare = findViewById(R.id.layShare); // 我的分享
        PackageName.equals("com.lanvezo.activity");
        layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,
                        ShareActivity.class));
            }
        });
        layCleanCache = findViewById(R.id.layCleanCache);
        layCleanCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes the cache directory on the main thread and then posts
                // Msg_Clean_Cache, so the result toast is shown by the handler.
                CommonUtils.showInfoNoticeDialog(SettingActivity.this, "您确定要清理缓存吗？");
                CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.dismissInfoNoticeDialog();
                        CommonUtils.deleteFileOrDirectory(new File(CommonUtils.savePath));
                        handler.sendEmptyMessage(Msg_Clean_Cache);
                    }
                });

            }
        });
        getView();
        ly_YS = (LinearLayout) findViewById(R.id.ly_NJYS);//项目协议布局
        tv_userYS = (TextView) findViewById(R.id.tv_NJuserYS);//用户注册协议按钮
        tv_userYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//用户注册协议按钮下划线

        tv_signNum = (TextView) findViewById(R.id.tv_signNum);//公安备案号

        tv_YS = (TextView) findViewById(R.id.tv_NJYS);//用户协议按钮
        tv_YS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//用户协议按钮下划线

        tv_userYS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户注册协议
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                intent.putExtra("Type", 1);
                startActivity(intent);
            }
        });
        tv_YS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议
                Intent intent = new Intent(getApplicationContext(), Agreement.class);
                intent.putExtra("Type", 2);
                startActivity(intent);
            }
        });
        // The agreement row is shown for every package. The record-number row is shown only for
        // the two named packages, and only the second sets its text here; the first keeps the text
        // from the layout.
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity")) {

            ly_YS.setVisibility(View.VISIBLE);
            tv_signNum.setVisibility(View.VISIBLE);
        } else if (CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")) {
            ly_YS.setVisibility(View.VISIBLE);
            tv_signNum.setVisibility(View.VISIBLE);
            tv_signNum.setText("备案号：沪ICP备09097591号-2A");
        } else {
            ly_YS.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires listshow to hold at least five entries (indices 0 to 4): fewer throws
     * IndexOutOfBoundsException, and a null listshow throws NullPointerException. Each
     * notification is posted under id notifyCounter, so a later call replaces the notifications
     * with ids 0 to 4.
     */
    private void notityMe() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.logos);
        notificationBuilder.setContentTitle("通知订阅");
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        notifyCounter = 0;
        while (notifyCounter < 5) {
            Intent intent = new Intent();
            intent.setClass(SettingActivity.this, Home_Info_Show.class);
            intent.putExtra("title", listshow.get(notifyCounter).getHtitle());
            intent.putExtra("date", listshow.get(notifyCounter).getHdate());
            intent.putExtra("img", listshow.get(notifyCounter).getHimg());
            intent.putExtra("info", listshow.get(notifyCounter).getHinfo());
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
            notificationManager.notify(notifyCounter, notification);
            notifyCounter++;// 发送消息后计数加一
        }
    }

    public void getView() {
        txtname.setText(R.string.set);
    }

    @Override
    protected void onResume() {
        // When RETURNS is true, the stored ACTNUM resumes the action picked while logged out: 1
        // opens Personal2, 2 Revise_Pwd and 3 BindClientCode if the user is now logged in,
        // otherwise RegisterDialog opens again. Both flags are reset before startActivity, so the
        // redirect fires once; any other ACTNUM leaves RETURNS set.
        if (StaticBean.RETURNS) {
            switch (StaticBean.ACTNUM) {
                case 1:
                    if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
                        intent.setClass(SettingActivity.this,
                                Personal2.class);
                    } else {
                        intent.setClass(SettingActivity.this,
                                RegisterDialog.class);
                    }
                    StaticBean.RETURNS = false;
                    StaticBean.ACTNUM = 0;
                    startActivity(intent);
                    break;
                case 2:
                    if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
                        intent.setClass(SettingActivity.this,
                                Revise_Pwd.class);
                    } else {
                        intent.setClass(SettingActivity.this,
                                RegisterDialog.class);
                    }
                    StaticBean.RETURNS = false;
                    StaticBean.ACTNUM = 0;
                    startActivity(intent);
                    break;
                case 3:
                    if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
                        intent.setClass(SettingActivity.this,
                                BindClientCode.class);
                    } else {
                        intent.setClass(SettingActivity.this,
                                RegisterDialog.class);
                    }
                    StaticBean.RETURNS = false;
                    StaticBean.ACTNUM = 0;
                    startActivity(intent);
                    break;
            }
        }
        super.onResume();
    }

    public void ClientCode(View v) { // 点击 绑定客户编码/选择默认小区
        // Logged in means a non-empty USERID and LOGINBOO true. Logout sets USERID to "0", which
        // is not empty, so the LOGINBOO check is what decides after a logout.
        if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
            intent.setClass(SettingActivity.this,
                    BindClientCode.class);
        } else {
            StaticBean.ACTNUM = 3;
            intent.setClass(SettingActivity.this,
                    RegisterDialog.class);
        }
        startActivity(intent);
    }

    public void getPersonal(View v) {
        if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {//先登录了
            intent.setClass(SettingActivity.this, Personal2.class);
        } else {//没登录先登录
            StaticBean.ACTNUM = 1;
            intent.setClass(SettingActivity.this, RegisterDialog.class);
        }
        startActivity(intent);
    }

    public void clickExit(View view) {
        // The confirm button posts message 2 instead of logging out directly, so the cleanup and
        // finish run in the handler's logout case.
        CommonUtils.showInfoNoticeDialog(this, "您确定要退出登录吗？");
        CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dismissInfoNoticeDialog();
                handler.sendEmptyMessage(2);
            }
        });
    }

    public void clickMsg(View view) {
    }

    public void clickUpdate(View view) {
        getUpdate();

    }

    public void clickRevisePwd(View view) {
        if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
            intent.setClass(SettingActivity.this, Revise_Pwd.class);
        } else {
            StaticBean.ACTNUM = 2;
            intent.setClass(SettingActivity.this, RegisterDialog.class);
        }
        startActivity(intent);
    }

    public void clickAbout(View view) {
        intent.setClass(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a version check. Message 0 shows the progress dialog first; every result path of the
     * background call ends in message 4, 5 or 9, and those cases call stopProgressDialog(), which is
     * what stops that dialog again.
     */
    public void getUpdate() {
        handler.sendEmptyMessage(0);
        nameSpace = "http://tempuri.org/";
        methodName = "CheckNewVer";
        // Example: with currentVersionName "3.1" and a package matching neither name, the body is
        // {"CurrVer":"3.1"}; AppName is added only for the two named packages. A null
        // currentVersionName leaves CurrVer out, because JSONObject.put removes the key when the
        // value is null.
        JSONObject ja = new JSONObject();
        try {
            ja.put("CurrVer", currentVersionName);
            if (PackageName.equals("com.lanvezo.TFactivity")) {
                ja.put("AppName", "shenye");
            }
            if (PackageName.equals("com.lanvezo.FXactivity")) {
                ja.put("AppName", "fuxing");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String paramss = ja.toString();
        // num 1 selects the version-check branch in getValue.
        getValue(StaticBean.URL, nameSpace, methodName, paramss, 1);
    }

    /**
     * Builds the news request from the user id, the token and the current time formatted with the
     * shared "yyyy-MM-dd HH:mm:ss" pattern, and passes num 3 so getValue takes its news branch,
     * which covers any num above 2.
     */
    private void getNewsAnnList() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetNewsAnnList";
        String deviceIds = StaticBean.USERID;
        JSONObject ja = new JSONObject();
        try {
            ja.put("userid", deviceIds);
            ja.put("UserToken", StaticBean.UserToken);
            ja.put("LastNewsTime", "" + format.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramss = ja.toString();
        System.out.println(paramss + "-------------------------------");
        getValue(StaticBean.URL, nameSpace, methodName, paramss, 3);
    }


    /**
     * Runs the web service call on a new thread and stores the reply in valcity and the error text
     * in result. num 1 parses the version fields, and any num above 2 parses news through msgData.
     * An exception from the call itself posts 9; one from parsing posts 5.
     */
    public void getValue(final String urls, final String nameSpaces, final String methodNames, final String paramss, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls,
                            nameSpaces, methodNames, paramss);
                    // A null reply and an IsSuccess other than "true" both post message 5, so the
                    // user sees the error toast in either case.
                    if (valcity != null) {
                        try {

                            JSONObject ja = new JSONObject(valcity);
                            String resultss = ja.optString("IsSuccess");
                            result = ja.optString("ErrorMessage");
                            if (resultss.equals("true")) {
                                // For news, a non-empty LastNewsTime posts 90, then 80 is posted
                                // in every case before msgData posts 7 or 8.
                                if (num > 2) {
                                    JSONObject ja2 = new JSONObject(valcity);
                                    enddate = ja2.optString("LastNewsTime");
                                    if (!enddate.equals("")) {
                                        handler.sendEmptyMessage(90);
                                    }
                                    handler.sendEmptyMessage(80);
                                    msgData(valcity);
                                } else if (num == 1) {
                                    // optString and optBoolean return "" and false for missing
                                    // keys, so a reply without Ver posts 5, and one without
                                    // NeedUpgrade is treated as needing no upgrade. A null
                                    // currentVersionName throws at the equals call, and the inner
                                    // catch posts 5.
                                    latestVersion = ja.optString("Ver");

                                    StaticBean.NeedUpgrade = ja
                                            .optBoolean("NeedUpgrade");
                                    StaticBean.IsMandatory = ja
                                            .optBoolean("IsMandatory");
                                    // path is set before message 4 is posted, and optString
                                    // returns "" rather than null for a missing key, so
                                    // getUpdateManager always reads a non-null value.
                                    path = ja.optString("Path");
                                    if (latestVersion.equals("")
                                            || currentVersionName.equals("")) {
                                        handler.sendEmptyMessage(5);
                                    } else {
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            } else {
                                handler.sendEmptyMessage(5);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(5);
                        }
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(9);
                }
            }
        }).start();

    }


    /**
     * Replaces listshow on every call. If getCity throws JSONException, listshow stays the new
     * empty list and no message is posted.
     */
    public void msgData(final String result) {
        listshow = new ArrayList<HomeBean>(); // 每次刷新都要重新new List集合对象
        try {
            listshow = HomeUtil.getCity(result); // 重新获取的list集
            if (listshow.size() > 0) {
                handler.sendEmptyMessage(7);
            } else {
                handler.sendEmptyMessage(8);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes: an upgrade is needed and a path exists, which posts 1; an upgrade is needed
     * but the path is empty, which posts nothing; no upgrade is needed, which posts 3. Case 4
     * closes the progress dialog right after this call.
     */
    public void getUpdateManager() {
        if (StaticBean.NeedUpgrade) {
            if (!path.equals("")) {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * This also stops any progress dialog left open by the version check. The handler cases call
     * stopProgressDialog() directly for that reason.
     */
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }
}
