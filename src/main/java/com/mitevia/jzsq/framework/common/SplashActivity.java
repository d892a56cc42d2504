/*
 * Runs the launch screen. It records the installed app version, then chooses between a first-run
 * screen, an offline dialog and a version check, and finally restores a saved login and routes to
 * the next activity. Control passes through one Handler built in setUpViewAndData: the version
 * check (getUpdateInfo, or getUpdate with getValueV) posts 40 or 50, and 40 leads to
 * getUpdateManager. That method logs in through performLogin or getValue/getRegistr, or enters as
 * a guest, and login results come back as messages 2 to 5. Results are kept in static StaticBean
 * fields and shared preferences. findViews must run before the handler is used, because it creates
 * the shared intent and reads the version into ve.
 */
package com.mitevia.jzsq.framework.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.Home_Info_Show1;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.Park;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.UpdateInfoBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity {

    private static final String tag = SplashActivity.class.getSimpleName();
    private ImageView BeginAnimation;
    /**
     * Scratch state shared by the worker threads, the request callbacks and the handler: values
     * and valcity hold raw web-service replies, and suc and result hold the IsSuccess and
     * ErrorMessage of a reply. value holds the ErrorMessage that message 5 shows, and nameSpace
     * and methodName are overwritten before each call.
     */
    private String values = null, suc = null, value = null, methodName, nameSpace, valcity = null, result = null;
    /**
     * Static, so they outlive this activity instance: ve is the installed versionName set in
     * findViews and sent as CurrVer, and ver is the version string returned by the check.
     */
    private static String ver = null, ve = null, path = null;
    /**
     * Created once in findViews and reused by most handler branches and by getUpdateManager, which
     * only change its target class and flags; the open-door listeners replace it with a new
     * Intent.
     */
    private Intent intent;
    private Handler handler;
    /**
     * logintype is read from the saved preferences: 2 takes the name/pwd branch of getLogin, 3
     * takes the client-code branch, and any other value makes getLogin do nothing.
     */
    private int id = 0, logintype;
    /**
     * Remembered credentials, filled by getPWD or getUpdateManager only when the isrmb preference
     * is true; otherwise they keep their earlier values, which are null at start.
     */
    String name = null, pwd = null;
    private Boolean isFirstIn = false;
    private String customenum = null;
    private UpdateManager mUpdateManager;
    private CustomProgressDialog progressDialog;
    public SharedPreferences pre;
    /**
     * Android release string of the device, compared with "2.2" before the thread policy is
     * relaxed.
     */
    public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;
    private SharedPreferences pref;
    /**
     * Saved login phone number from the Poly preferences; when it is non-empty, getUpdateManager
     * logs in with performLogin directly and getLogin does not send the user to the login screen.
     */
    String SYLoginMobilePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(2);
        // 打开通用版
        SharedUtil.setIsCommonVersion(this, true);
        super.onCreate(savedInstanceState);
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this new splash instance
        // finishes and returns immediately, skipping the StrictMode setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // An empty builder yields a VmPolicy with no checks or penalties, and it replaces whatever
        // VM policy was set before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }

    /**
     * Picks one of three startup paths: first run, online with a delayed version check, or an
     * offline dialog.
     */
    @Override
    protected void setUpViewAndData() {
        // The service endpoint and base URL come from string resources and are stored in static
        // StaticBean fields before any request is built.
        StaticBean.URL = getApplicationContext().getResources().getString(
                R.string.URL);
        StaticBean.baseurl1 = getApplicationContext().getResources().getString(
                R.string.baseurl);

        SharedPreferences preferences = getSharedPreferences("Poly", 0);
        SYLoginMobilePhone = preferences.getString("SYLoginMobilePhone", ""); // 登录手机号
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 支持全屏
        // permitAll lifts StrictMode thread checks such as network access on the main thread; it
        // is skipped only when the release string is exactly "2.2".
        if (!"2.2".equals(VERSION_2)) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        }
        setContentView(R.layout.tween_common);
        // 初始化公共菜单缓存
        AppController.initCommonMenuList(getApplicationContext());
        // Example: stored version "1.0" and running version "1.1" differ, so the first-in flag is
        // set to true; the stored version is then overwritten, so the next launch of "1.1" does
        // not set the flag again.
        String currentVersion = CommonUtils.getCurrentVersion(this);// 获取正在运行的
        String sharedCurrentVersion = SharedUtil.getSharedCurrentVersion(this,
                currentVersion);
        // 判断是否根据版本，显示第一次启动页面
        if (!sharedCurrentVersion.equals(currentVersion)) {
            SharedUtil.setSharedIsFirstIn(SplashActivity.this, true);
        }
        SharedUtil.setSharedCurrentVersion(this, currentVersion);
        // 是否首次启动
        if (SharedUtil.getSharedIsFirstIn(this, true)) {
            // On first run the flag is cleared only when pageNameBl returns false for the given
            // package name. Either way FirstInActivity opens and this screen finishes, so no
            // version check or login happens on this launch.
            if (!CommonUtils.pageNameBl(getApplicationContext(),
                    "com.lanvezo.GHactivity")) {
                SharedUtil.setSharedIsFirstIn(this, false);
            }
            startActivity(new Intent(SplashActivity.this,
                    FirstInActivity.class));
            finish();
        } else {
            // With at least one connected network, the views, the handler and the delayed version
            // check are set up; otherwise only the offline dialog is shown.
            if (isNetworkAvailable(this) == true) {

                // Must run before the handler is created and used, since the handler's branches
                // reuse the intent built here.
                findViews();
                pre = getSharedPreferences("longinvalue",
                        Context.MODE_PRIVATE);

                // Central state machine for the launch flow. It is created on the main thread, so
                // messages posted by worker threads and request callbacks make their navigation
                // and dialog calls there.
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // 0 and 1 both lead to 7. getUpdate and getUpdateInfo send 1 before
                            // their request, so each version check starts the 15-second timer.
                            case 0:
                                handler.sendEmptyMessage(7);
                                break;

                            case 1:
                                handler.sendEmptyMessage(7);
                                break;

                            // 2 is sent when no usable saved login exists or a login reply could
                            // not be handled; it opens LoginActivity and clears the activities
                            // above it.
                            case 2:
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;

                            // 3 is sent on a request error or a null reply; it shows the
                            // login-failed toast and then opens the login screen.
                            case 3:
                                Toast.makeText(SplashActivity.this, "登录失败",
                                        Toast.LENGTH_LONG).show();
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;

                            // 登录成功
                            case 4:

                                // Sets NUM to 1, so the 15-second check in case 7 sees NUM of 1 or
                                // more and posts nothing; a successful login has already set NUM
                                // to 10 before sending 4.
                                StaticBean.NUM = 1;
                                // Destination priority: a non-empty PushUrl wins, then the ToApp
                                // code picks one of four screens, and anything else goes to
                                // TabMainActivity. Example: PushUrl "" and ToApp "tck" opens Park.
                                if (!"".equals(StaticBean.PushUrl)) {
                                    intent.setClass(SplashActivity.this,
                                            Home_Info_Show1.class);
                                } else if ("wyf".equals(StaticBean.ToApp)) {
                                    intent.setClass(SplashActivity.this,
                                            Arrearage_Quiry.class);
                                } else if ("tck".equals(StaticBean.ToApp)) {
                                    intent.setClass(SplashActivity.this,
                                            Park.class);
                                } else if ("yj".equals(StaticBean.ToApp)) {
                                    intent.setClass(SplashActivity.this,
                                            PrepayPropertyFeeActivity.class);
                                } else if ("kdcx".equals(StaticBean.ToApp)) {
                                    intent.setClass(SplashActivity.this,
                                            DeliverListActivity.class);
                                } else {
                                    intent.setClass(SplashActivity.this,
                                            TabMainActivity.class);
                                }

                                // If IsPowerOn reports the named video activity, this screen only
                                // finishes and starts nothing else.
                                if (CommonUtils.IsPowerOn(SplashActivity.this,
                                        "com.mitevia.jzsq.activity.VideoActivity")) {
                                    finish();
                                } else {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                                break;

                            // 5 is sent when the server rejects the login; the toast shows value,
                            // the ErrorMessage text stored by the login code.
                            case 5:
                                Toast.makeText(SplashActivity.this, "" + value,
                                        Toast.LENGTH_LONG).show();

                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;

                            // 7 schedules a check after 15000 ms. If no login result has raised
                            // NUM to 1 or more by then, message 6 is posted, and this switch
                            // handles 6 in its default branch.
                            case 7:
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (StaticBean.NUM < 1) {
                                            handler.sendEmptyMessage(6);
                                        }
                                    }
                                }, 15000); // 设置定时器，时间到后广告页面进入登录页面
                                break;
                            // 30 shows a toast saying the version is current, then calls
                            // onDestroy, whose override here only delegates to the base class.
                            case 30:
                                Toast.makeText(SplashActivity.this, "此版本为最新版本",
                                        Toast.LENGTH_LONG).show();
                                onDestroy();
                                break;
                            // 40 means the version check has finished or failed softly, so the
                            // flow continues to the login step.
                            case 40:
                                getUpdateManager();
                                break;
                            // 50 is sent when the server or installed version string is empty; it
                            // goes straight to TabMainActivity without any login, unless the video
                            // activity check holds.
                            case 50:
                                if (CommonUtils.IsPowerOn(SplashActivity.this,
                                        "com.mitevia.jzsq.activity.VideoActivity")) {
                                    finish();
                                } else {
                                    startActivity(new Intent(
                                            SplashActivity.this,
                                            TabMainActivity.class));
                                    finish();
                                }
                                break;
                            // Sets UPDATE to 1 and NUM to 100, which also keeps the case 7 timer
                            // from posting, and then opens the login screen.
                            case 100:
                                StaticBean.UPDATE = 1;
                                StaticBean.NUM = 100;
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;
                            // 107 is a communication failure, and msg.obj carries the text to
                            // show. The open-door button label is passed only when saved
                            // credentials exist and getBlLis returns true; otherwise an empty
                            // label is passed.
                            case 107:// 网络通信异常
                                if (getPWD()
                                        && CommonUtils
                                        .getBlLis(getApplicationContext())) {
                                    CommonUtils.showConfirmInfoNoticeDialog(
                                            SplashActivity.this,
                                            msg.obj.toString(), "退出", "手机开门");
                                } else {
                                    CommonUtils.showConfirmInfoNoticeDialog(
                                            SplashActivity.this,
                                            msg.obj.toString(), "退出", "");
                                }
                                // The listeners are attached to CommonUtils.tvCancel and tvConfirm
                                // right after the dialog call, so they bind to whatever views
                                // those static fields hold at that moment.
                                CommonUtils.tvCancel
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                CommonUtils.tvConfirm
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A fresh intent is built here, and
                                                // StaticBean.NotNetLogin is raised before
                                                // OpenDoorActivity starts.
                                                intent = new Intent();
                                                intent.setClass(
                                                        SplashActivity.this,
                                                        OpenDoorActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                StaticBean.NotNetLogin = true;
                                                startActivity(intent);
                                                finish();

                                            }
                                        });
                                break;
                            // 108 is a socket timeout from getValue; it shows the same dialog as
                            // 107 with a fixed timeout message.
                            case 108:// 网络连接超时
                                if (getPWD()
                                        && CommonUtils
                                        .getBlLis(getApplicationContext())) {
                                    CommonUtils.showConfirmInfoNoticeDialog(
                                            SplashActivity.this, "网络连接超时，请稍后再试",
                                            "退出", "手机开门");

                                } else {
                                    CommonUtils.showConfirmInfoNoticeDialog(
                                            SplashActivity.this, "网络连接超时，请稍后再试",
                                            "退出", "");

                                }

                                CommonUtils.tvCancel
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                CommonUtils.tvConfirm
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                intent = new Intent();
                                                intent.setClass(
                                                        SplashActivity.this,
                                                        OpenDoorActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                StaticBean.NotNetLogin = true;
                                                startActivity(intent);
                                                finish();

                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                };
                // The version check starts 1500 ms after setup, through a separate Handler on the
                // same thread, by which time the message handler above has been assigned.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        getUpdateInfo();
                    }
                }, 1500);

            } else {

                // Offline path: the cancel button opens the login screen and the confirm button
                // opens the door screen with NotNetLogin set. getPWD also loads remembered
                // credentials into name and pwd as a side effect.
                if (getPWD()
                        && CommonUtils.getBlLis(getApplicationContext())) {
                    CommonUtils.showConfirmInfoNoticeDialog(
                            SplashActivity.this, "网络异常,请稍后再试", "重新登录",
                            "手机开门");
                } else {
                    CommonUtils.showConfirmInfoNoticeDialog(
                            SplashActivity.this, "网络异常,请稍后再试", "重新登录",
                            "");
                }
                CommonUtils.tvCancel
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent = new Intent();
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                CommonUtils.tvConfirm
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent = new Intent();
                                intent.setClass(SplashActivity.this,
                                        OpenDoorActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                StaticBean.NotNetLogin = true;
                                startActivity(intent);
                                finish();

                            }
                        });
            }

        }
    }

    // 获取登录信息，判断使用什么方法进行登录

    public void getLogin() {
        // Relies on name, pwd, customenum and logintype loaded by getUpdateManager. Example:
        // logintype 2 with name and pwd both "" and no saved phone sends 2 (login screen), while
        // any non-empty one of them calls performLogin.
        if (logintype == 2) {
            if (name.equals("") && pwd.equals("")
                    && TextUtils.isEmpty(SYLoginMobilePhone)) {
                handler.sendEmptyMessage(2);
            } else {
                performLogin();
            }
        } else if (logintype == 3) {
            // Type 3 logs in by client code through the thread-based getValue rather than through
            // the RequestManager path.
            if (customenum.equals("")) {
                handler.sendEmptyMessage(2);
            } else {
                getValue();
            }
        }
    }

    /**
     * Builds the UserLogin JSON and sends it asynchronously through RequestManager. The callback
     * maps success to message 4, a rejected login to 5 and a transport error to 3.
     */
    private void performLogin() {
        nameSpace = "http://tempuri.org/";
        methodName = "UserLogin";
        JSONObject params = new JSONObject();
        try {
            // LoginType is chosen from saved data: a phone with both WX ids gives 4, a phone alone
            // gives 1, and no phone gives 2 with an empty PhoneNumber. Example: phone set,
            // WXOpenId set and WXUnionID "" gives 1.
            if (!TextUtils.isEmpty(SYLoginMobilePhone)) {
                SharedPreferences preferences = getSharedPreferences("Poly", 0);
                String WXOpenId = preferences.getString("WXOpenId", ""); // OpenId
                String WXUnionID = preferences.getString("WXUnionID", ""); // UnionID
                if (TextUtils.isEmpty(WXOpenId) || TextUtils.isEmpty(WXUnionID)) {
                    params.put("LoginType", 1);
                } else {
                    params.put("LoginType", 4);
                    // The WX ids and the phone number go through CommonUtils.changeBase64 before
                    // sending, while UserName and Password are sent as stored.
                    params.put("OpenId", CommonUtils.changeBase64(WXOpenId)); // OpenId
                    params.put("UnionID", CommonUtils.changeBase64(WXUnionID)); // UnionID
                    params.put("AuthenCode", "");
                }
                params.put("PhoneNumber",
                        CommonUtils.changeBase64(SYLoginMobilePhone)); // 登录手机号
            } else {
                params.put("LoginType", 2);
                params.put("PhoneNumber", "");
            }
            // UserName, Password, UMRegistrationId and DeviceType 3 are added for every login
            // type; name and pwd may be null when no credentials were remembered.
            params.put("UserName", name);
            params.put("Password", pwd);
            params.put("UMRegistrationId",
                    CommonUtils.getUMChannelId(getApplicationContext()));
            params.put("DeviceType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceRequest webServiceRequest = new WebServiceRequest(
                StaticBean.URL, nameSpace, methodName, params.toString());
        webServiceRequest
                .setCallback(new WebServiceJsonCallback<LoginInfoBean>() {
                    @Override
                    public void onResponse(LoginInfoBean loginInfoBean) {
                        // On success the user's id, token, title, name, phone, client code,
                        // signaling settings and company flag are stored in static StaticBean
                        // fields, and NUM is set to 10.
                        if (loginInfoBean.isSuccess()) {
                            StaticBean.USERID = loginInfoBean.getUserId();
                            StaticBean.UserToken = loginInfoBean.getUserToken();
                            StaticBean.LOGINBOO = true;
                            StaticBean.NUM = 10;
                            CountService.USERID = loginInfoBean.getUserId();
                            StaticBean.TITLE = loginInfoBean.getTitle();
                            StaticBean.NAME = loginInfoBean.getCustomerName();
                            StaticBean.PHONE = loginInfoBean.getPhoneNum();
                            StaticBean.USERNECHEN = name;
                            StaticBean.ClientCode = loginInfoBean
                                    .getClientCode();
                            StaticBean.PEOPLE_TYPE = loginInfoBean
                                    .getPeopleType();
                            // EKey joins a fixed prefix with PeopleType and PeopleID using dashes,
                            // and it is also saved through setBleEKeyString. Example: PeopleType
                            // "1" and PeopleID "25" give "-b&-1-25-".
                            StaticBean.EKey = "-b&-"
                                    + loginInfoBean.getPeopleType() + "-"
                                    + loginInfoBean.getPeopleID() + "-";
                            CommonUtils
                                    .setBleEKeyString(getApplicationContext(), StaticBean.EKey);
                            // 视频信令协议
                            StaticBean.SignalingServer = loginInfoBean
                                    .getSignalingServer();
                            StaticBean.SignalingIce = loginInfoBean
                                    .getSignalingIce();
                            StaticBean.SignalingUserName = loginInfoBean
                                    .getSignalingUserName();
                            StaticBean.SignalingPassword = loginInfoBean
                                    .getSignalingPassword();
                            StaticBean.IsCompanyMember = loginInfoBean
                                    .isIsCompanyMember();
                            CommonUtils.setDefaultCommunityId(
                                    SplashActivity.this, loginInfoBean.getCommunityID());
                            // 登录物业公司与之前不一致时，保存并发送广播
                            if (loginInfoBean.getPropertyCompanyID() != SharedUtil
                                    .getSharedCurrentPropertyCompanyId(
                                            getApplicationContext(), -1)) {
                                // The property company id is compared with the stored value, which
                                // is read with default -1. A different id is saved and announced
                                // with the property_company_id_changed broadcast; an equal id
                                // sends nothing.
                                SharedUtil
                                        .setSharedCurrentPropertyCompanyId(
                                                getApplicationContext(),
                                                loginInfoBean.getPropertyCompanyID());
                                sendBroadcast(new Intent(
                                        "property_company_id_changed"));
                            }
                            // Also syncs the client-code community id, a step the getRegistr path
                            // does not take.
                            if (loginInfoBean.getCommunityID() != CommonUtils
                                    .getClientCodeCommunityId(getApplicationContext())) {

                                CommonUtils.setClientCodeCommunityId(
                                        getApplicationContext(),
                                        loginInfoBean.getCommunityID());
                            }
                            // 上传信息
                            CommonUtils.setUserDeviceInfo(getApplicationContext());
                            CommonUtils.getBluetoothAddress(getApplicationContext());
                            // Message 4 is sent after all state is stored, so the routing in case
                            // 4 runs with the new user already in place.
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(5);
                            value = loginInfoBean.getErrorMessage();
                        }
                    }

                    @Override
                    public void onError(RequestException error) {
                        // Any request failure leads to the login-failed toast and the login screen
                        // through message 3.
                        handler.sendEmptyMessage(3);

                    }
                });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }

    /**
     * Runs a synchronous login on a new thread for logintype 3 (ClientCode) or 2 (username and
     * password) and passes the raw reply to getRegistr. The shared fields nameSpace, methodName
     * and values are written from this background thread.
     */
    public void getValue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    nameSpace = "http://tempuri.org/";
                    methodName = "UserLogin";
                    if (logintype == 3) {
                        JSONObject json = new JSONObject();
                        json.put("LoginType", 3);
                        json.put("ClientCode", customenum);
                        json.put("UMRegistrationId",
                                CommonUtils.getUMChannelId(getApplicationContext()));
                        json.put("DeviceType", 3);
                        String param = json.toString();
                        values = WebServiceUtil.CallWebService(StaticBean.URL,
                                nameSpace, methodName, param);
                        // A null reply sends 3; otherwise the reply is parsed on this same worker
                        // thread.
                        if (values != null) {
                            getRegistr(values);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (logintype == 2) {

                        // Builds the same LoginType 2 fields as performLogin's no-phone case, with
                        // no WX fields.
                        JSONObject json = new JSONObject();
                        json.put("LoginType", 2);
                        json.put("PhoneNumber", "");
                        json.put("UserName", name);
                        json.put("Password", pwd);
                        json.put("UMRegistrationId",
                                CommonUtils.getUMChannelId(getApplicationContext()));
                        json.put("DeviceType", 3);
                        String param = json.toString();

                        values = WebServiceUtil.CallWebService(StaticBean.URL,
                                nameSpace, methodName, param);
                        if (values != null) {
                            getRegistr(values);
                        } else {
                            handler.sendEmptyMessage(3);
                        }

                    }
                } catch (SocketTimeoutException e) {
                    // A SocketTimeoutException sends 108 for the timeout dialog; any other
                    // exception, including JSON errors, sends 2.
                    handler.sendEmptyMessage(108);
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    // 解析登录返回的json串，保存用户信息
    public void getRegistr(String va) {
        // Parses the raw UserLogin reply, which counts as success only when IsSuccess reads as the
        // string "true". optString gives "" and optInt gives 0 for missing keys, so absent fields
        // become empty strings or zero rather than errors.
        JSONObject jobs;
        if (va != null) {
            try {
                jobs = new JSONObject(va);
                suc = jobs.optString("IsSuccess");
                value = jobs.optString("ErrorMessage");
                if (suc.equals("true")) {
                    StaticBean.USERID = jobs.optString("UserId");

                    // The token is checked against the raw text: if the reply never mentions
                    // UserToken, the static token is reset to empty instead of keeping an old
                    // value.
                    if (va.contains("UserToken")) {
                        StaticBean.UserToken = jobs.optString("UserToken");
                    } else {
                        StaticBean.UserToken = "";
                    }
                    StaticBean.LOGINBOO = true;
                    StaticBean.NUM = 10;
                    CountService.USERID = jobs.optString("UserId");

                    StaticBean.TITLE = jobs.optString("Title");
                    StaticBean.NAME = jobs.optString("CustomerName");
                    StaticBean.PHONE = jobs.optString("PhoneNum");
                    StaticBean.USERNECHEN = name;
                    StaticBean.ClientCode = jobs.optString("ClientCode");
                    StaticBean.PEOPLE_TYPE = jobs.optString("PeopleType");
                    // Uses the same EKey layout as performLogin, built from PeopleType and
                    // PeopleID.
                    StaticBean.EKey = "-b&-"+StaticBean.PEOPLE_TYPE+"-"+jobs.optString("PeopleID")+"-";
                    CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
                    StaticBean.SignalingServer = ""
                            + jobs.optString("SignalingServer");
                    StaticBean.SignalingIce = "" + jobs.optString("SignalingIce");
                    StaticBean.SignalingUserName = ""
                            + jobs.optString("SignalingUserName");
                    StaticBean.SignalingPassword = ""
                            + jobs.optString("SignalingPassword");
                    // IsCompanyMember defaults to false when it is absent.
                    StaticBean.IsCompanyMember = jobs.optBoolean(
                            "IsCompanyMember", false);
                    CommonUtils.setDefaultCommunityId(SplashActivity.this,
                            jobs.optInt("CommunityID"));
                    // 登录物业公司与之前不一致时，保存并发送广播
                    if (jobs.optInt("PropertyCompanyID") != SharedUtil
                            .getSharedCurrentPropertyCompanyId(
                                    getApplicationContext(), -1)) {
                        SharedUtil.setSharedCurrentPropertyCompanyId(
                                getApplicationContext(),
                                jobs.optInt("PropertyCompanyID"));
                        sendBroadcast(new Intent(
                                "property_company_id_changed"));
                    }
                    // Device info upload and the Bluetooth address step run before message 4, in
                    // the same order as performLogin.
                    CommonUtils.setUserDeviceInfo(getApplicationContext());
                    CommonUtils.getBluetoothAddress(getApplicationContext());
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            } catch (Exception e) {
                System.out.println(e + "-e----------------------------");
                e.printStackTrace();
                // Any parse or storage exception sends 2, which opens the login screen without a
                // toast.
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Thread-based version check: message 1 starts the 15-second timer, then CheckNewVer is called
     * with the installed version ve through getValueV with num 1.
     */
    public void getUpdate() {
        handler.sendEmptyMessage(1);
        nameSpace = "http://tempuri.org/";
        methodName = "CheckNewVer";
        JSONObject json = new JSONObject();
        try {
            json.put("CurrVer", ve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = json.toString();
        System.out.println(param + "-----------------------------");
        getValueV(StaticBean.URL, nameSpace, methodName, param, 1);
    }

    // 获取版本检查结果，保存升级信息后继续登录流程
    public void getValueV(final String url, final String name,
                          final String method, final String json, final int num) {
        // Runs the call on a new thread and reports back only through handler messages. Success
        // with num up to 2 stores the update fields and sends 50 or 40; a failed flag, bad JSON or
        // a null reply sends 40; an exception from the call sends 107 with its text. A true flag
        // with num above 2 sends nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(url, name, method,
                            json);
                    if (valcity != null) {
                        Log.e("cyx", valcity);
                        try {
                            JSONObject jobs;
                            jobs = new JSONObject(valcity);
                            String flag = jobs.optString("IsSuccess");
                            result = jobs.optString("ErrorMessage");
                            if (flag.equals("true")) {
                                // num is the caller's tag, and getUpdate passes 1, so this branch
                                // runs for it.
                                if (num <= 2) {
                                    ver = jobs.optString("Ver");
                                    StaticBean.NeedUpgrade = jobs
                                            .optBoolean("NeedUpgrade");
                                    StaticBean.IsMandatory = jobs
                                            .optBoolean("IsMandatory");
                                    StaticBean.UPDATEURL = jobs.optString("Path");
                                    // Example: server Ver "2.0" and ve "1.5" are both non-empty,
                                    // so 40 is sent and login continues; an empty Ver sends 50 and
                                    // skips login.
                                    if (ver.equals("") || ve.equals("")) {
                                        handler.sendEmptyMessage(50);
                                    } else {
                                        handler.sendEmptyMessage(40);
                                    }
                                }
                            } else {
                                handler.sendEmptyMessage(40);
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                            handler.sendEmptyMessage(40);
                        }
                    } else {
                        handler.sendEmptyMessage(40);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(107, "网络通信异常，请稍后再试")
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Sends the same CheckNewVer request as getUpdate, but through RequestManager with an
     * UpdateInfoBean callback; this is the path started 1500 ms after setup.
     */
    public void getUpdateInfo() {
        handler.sendEmptyMessage(1);
        nameSpace = "http://tempuri.org/";
        methodName = "CheckNewVer";
        JSONObject json = new JSONObject();
        try {
            json.put("CurrVer", ve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = json.toString();
        WebServiceRequest webServiceRequest = new WebServiceRequest(
                StaticBean.URL, nameSpace, methodName, param);
        webServiceRequest
                .setCallback(new WebServiceJsonCallback<UpdateInfoBean>() {
                    @Override
                    public void onResponse(UpdateInfoBean updateInfoBean) {
                        // A server-side failure still continues with 40, so a failed check does
                        // not block login; only a transport error stops at the 107 dialog.
                        if (updateInfoBean.isSuccess()) {
                            ver = updateInfoBean.getVer();
                            StaticBean.NeedUpgrade = updateInfoBean
                                    .isNeedUpgrade();
                            StaticBean.IsMandatory = updateInfoBean
                                    .isIsMandatory();
                            StaticBean.UPDATEURL = updateInfoBean.getPath();
                            if (ver.equals("") || ve.equals("")) {
                                handler.sendEmptyMessage(50);
                            } else {
                                handler.sendEmptyMessage(40);
                            }
                        } else {
                            handler.sendEmptyMessage(40);
                        }
                    }

                    @Override
                    public void onError(RequestException error) {
                        handler.obtainMessage(107, "网络通信异常，请稍后再试")
                                .sendToTarget();
                    }
                });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }

    // 读取记住的用户名和密码，判断是否都不为空
    public boolean getPWD() {
        // Returns true only when name and pwd are both non-empty after the read. When isrmb is
        // false they are not touched, so values from an earlier read still count. Example: isrmb
        // true, name "a" and pass missing gives false.
        pre = getSharedPreferences("longinvalue",
                Context.MODE_PRIVATE);
        boolean bRemember = pre.getBoolean("isrmb", false);
        if (bRemember) {
            // 取出保存的uid和pwd
            name = pre.getString("name", null);
            pwd = pre.getString("pass", null);
        }
        boolean blflag = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd);

        return blflag;
    }

    /**
     * Continues the launch after the version check: a saved phone number logs in directly,
     * remembered credentials go through getLogin, and otherwise the user enters as a guest.
     */
    public void getUpdateManager() {
        pre = getSharedPreferences("longinvalue",Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(SYLoginMobilePhone)) {
            performLogin();
            return;
        }
        boolean bRemember = pre.getBoolean("isrmb", false);
        if (bRemember == true) {
            name = pre.getString("name", null);
            pwd = pre.getString("pass", null);
            // logintype defaults to 0 when it is not stored, and getLogin then takes neither
            // branch.
            logintype = pre.getInt("logintype", 0);
            customenum = pre.getString("customenum", null);
            getLogin();
        } else {
            // Guest entry uses USERID "0" and an empty token. Routing matches case 4 except that
            // there is no kdcx branch and NUM is left unchanged.
            StaticBean.USERID = "0";
            StaticBean.UserToken = "";

            if (!"".equals(StaticBean.PushUrl)) {
                intent.setClass(SplashActivity.this,
                        Home_Info_Show1.class);
            } else if ("wyf".equals(StaticBean.ToApp)) {
                intent.setClass(SplashActivity.this,
                        Arrearage_Quiry.class);
            } else if ("tck".equals(StaticBean.ToApp)) {
                intent.setClass(SplashActivity.this, Park.class);
            } else if ("yj".equals(StaticBean.ToApp)) {
                intent.setClass(SplashActivity.this,
                        PrepayPropertyFeeActivity.class);
            } else {
                intent.setClass(SplashActivity.this, TabMainActivity.class);
            }
            if (CommonUtils.IsPowerOn(SplashActivity.this, // 是否在门禁
                    "com.mitevia.jzsq.activity.VideoActivity")) {
                finish();
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 初始化组件
     */
    public void findViews() {
        // 获取程序版本
        PackageManager manager = this.getPackageManager();
        // Reads the installed versionName into static ve; if the package lookup fails, ve keeps
        // its previous value, which is null on first use.
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            ve = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // The intent created here is the one reused by the handler and by getUpdateManager.
        intent = new Intent();// 初始化Intent

        BeginAnimation = (ImageView) findViewById(R.id.beginAnimation);

        // Starts the fade-in from R.anim.fesein on the splash image; the fill flags are set on the
        // same Animation object after it starts, and fill-after keeps the final frame shown.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fesein);// 获取透明度变化渐变动画
        BeginAnimation.startAnimation(animation);// 开始播放动画
        animation.setFillBefore(false);
        animation.setFillAfter(true);

    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
     * for a null manager or a null array. Example: Wi-Fi disconnected and mobile connected gives
     * true.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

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

    // 创建动画监听监听器
    class textAnmiListener implements Animation.AnimationListener {

        /**
         * On animation end, reads isFirstIn from the myActivityName preferences (true when absent)
         * and commits false on first use. Both branches open LoginActivity, so the flag only
         * records that this point was reached once.
         */
        @Override
        public void onAnimationEnd(Animation animation) {// 在动画结束的时候
            pref = getSharedPreferences("myActivityName",
                    MODE_PRIVATE);
            // 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
            isFirstIn = pref.getBoolean("isFirstIn", true);
            Intent intent = new Intent();
            if (isFirstIn) {
                intent.setClass(SplashActivity.this, LoginActivity.class);
                SharedPreferences.Editor editor = pref.edit();
                // 存入数据
                editor.putBoolean("isFirstIn", false);
                // 提交修改
                editor.commit();

            } else {
                intent.setClass(SplashActivity.this, LoginActivity.class);
            }
            startActivity(intent);// 跳转到相应的界面
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();// 结束当前类

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Only delegates to the base class; case 30 of the handler calls it directly.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
