/*
 * Runs the app's launch screen and chooses between a first-run guide, an offline dialog and the
 * normal startup path. The normal path checks the app version, logs in with any stored
 * credentials, then opens the login screen, the main tabs or a page picked from StaticBean push or
 * ToApp state. setUpViewAndData builds one Handler whose integer codes do all navigation; network
 * callbacks and worker threads only post codes to it. Calls run in order: findViews, then a
 * delayed getUpdateInfo, then getUpdateManager on code 40, then performLogin or getLogin, ending
 * in code 4, 5, 2 or 3. Fields such as name, pwd, value and intent carry state between these
 * steps, and login results are written to static StaticBean fields for the rest of the app.
 */
package com.mitevia.jzsq.framework.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

import com.mitevia.jzsq.activity.Agreement;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Home_Info_Show1;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.Park;
import com.mitevia.jzsq.activity.PolyApplication;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.bean.IdNameBean;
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
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final String tag = SplashActivity.class.getSimpleName();
    /**
     * ver and ve are static, so they outlive this instance. ver holds the version the server
     * reports, and ve holds the installed versionName read in findViews. The version check routes
     * to code 40 only when both are non-empty.
     */
    private static String ver = null;
    private static String ve = null;
    private static String path = null;
    /**
     * Android release string, read once when the class loads; it is compared only with the literal
     * 2.2 to decide whether the thread policy is relaxed.
     */
    public static final String VERSION_2 = Build.VERSION.RELEASE;
    /**
     * Raw reply text of the blocking login call in getValue, handed to getRegistr.
     */
    private String values = null;
    private String suc = null;
    /**
     * Server ErrorMessage from a failed login; handler code 5 shows it as toast text, so it must
     * be assigned before 5 is posted.
     */
    private String value = null;
    /**
     * Raw reply and ErrorMessage of the threaded version check in getValueV.
     */
    private String valcity = null;
    private String result = null;
    private ImageView BeginAnimation;
    /**
     * One Intent shared by most handler cases and by getUpdateManager. It is created in findViews,
     * so any code that calls setClass on it must come after findViews has run. Click listeners
     * build a fresh Intent before they use it.
     */
    private Intent intent;
    private UpdateManager mUpdateManager;
    private int id = 0;
    /**
     * Saved account and password, loaded from the longinvalue preferences by getPWD and
     * getUpdateManager. They stay null until one of those reads them, and getPWD leaves earlier
     * values in place when isrmb is false.
     */
    String name = null;
    String pwd = null;
    public SharedPreferences pre;
    private SharedPreferences pref;
    private Boolean isFirstIn = false;
    /**
     * Stored login mode: 2 means account and password, 3 means a client code kept in customenum.
     * getLogin posts nothing for any other value.
     */
    private int logintype;
    private String customenum = null;
    // 调用的命名空间
    private String nameSpace;
    // 调用的方法名称
    private String methodName;
    /**
     * Switchboard for all navigation. Codes posted from worker threads and request callbacks are
     * handled on the thread that created it in setUpViewAndData.
     */
    private Handler handler;
    /**
     * Phone number from the Poly preferences. When it is non-empty, getUpdateManager skips the
     * remembered-password path, and performLogin sends a phone-based login type.
     */
    String SYLoginMobilePhone = "";
    private CustomProgressDialog progressDialog;
    /**
     * Installed package name, set in findViews; getUpdateInfo compares it to decide whether to add
     * the AppName field.
     */
    String PackageName = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The status is set before super.onCreate, so it is already in place for whatever the base
        // class does during creation.
        AppStatusManager.getInstance().setAppStatus(2);

        SharedUtil.setIsCommonVersion(this, false);

        super.onCreate(savedInstanceState);
        // 已被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Reached only on a normal launch. It replaces any earlier VM policy with one that has
            // no detections enabled.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    @Override
    protected void setUpViewAndData() {
        // Both endpoint strings come from resources and are stored in static StaticBean fields;
        // every request built later in this class reads StaticBean.URL.
        StaticBean.URL = getApplicationContext().getResources().getString(R.string.URL);
        StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.baseurl);
        SharedPreferences sharedPref = getSharedPreferences("Poly", MODE_PRIVATE);
        SYLoginMobilePhone = sharedPref.getString("SYLoginMobilePhone", "");
        // 全屏显示
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On every release except exactly 2.2, permitAll lifts the thread policy, so disk and
        // network work on the main thread is not flagged.
        if (!"2.2".equals(VERSION_2)) {
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
        }

        setContentView(R.layout.tween_standard);

        /**
         *  用于处理快捷访问菜单列表
         */
        AppController.initCommonMenuList(this);

        // The stored version is read with the installed version as its default, so on a fresh
        // install the two match and the first-run flag is left alone. Example: stored 1.0 and
        // installed 1.1 do not match, so isFirstIn is set to false and the guide branches below
        // are skipped. The new version is then stored.
        String currentVersion = CommonUtils.getCurrentVersion(this);
        String sharedCurrentVersion = SharedUtil.getSharedCurrentVersion(this, currentVersion);
        if (!sharedCurrentVersion.equals(currentVersion)) {
            SharedUtil.setSharedIsFirstIn(this, false);
        }
        SharedUtil.setSharedCurrentVersion(this, currentVersion);
        // The three first-run branches differ only in the default passed when the flag was never
        // stored. Under "com.mitevia.shangkun" an unset flag counts as a first run, while elsewhere
        // only an explicit true does.
        if (SharedUtil.getSharedIsFirstIn(this, false)
                && CommonUtils.pageNameBl(this, "com.mitevia.polypass")) {
            // Each branch clears the flag before leaving, so the guide appears once until the flag
            // is set again.
            SharedUtil.setSharedIsFirstIn(this, false);
            startActivity(new Intent(this, FirstInActivity.class));
            finish();
        } else if (SharedUtil.getSharedIsFirstIn(this, true) && CommonUtils.pageNameBl(this, "com.mitevia.shangkun")) {
            SharedUtil.setSharedIsFirstIn(this, false);
            startActivity(new Intent(this, FirstInActivity.class));
            finish();
        } else if (SharedUtil.getSharedIsFirstIn(this, false)) {
            SharedUtil.setSharedIsFirstIn(this, false);
            startActivity(new Intent(this, FirstInActivity.class));
            finish();
        } else {
            // Under "com.mitevia.polypass" the startup flow runs even when no connection is reported.
            // Every other package needs a connected network, or it gets the offline dialog.
            if ((CommonUtils.pageNameBl(this, "com.mitevia.polypass")
                    || isNetworkAvailable(this))) {

                // findViews has to run first, because it creates the shared intent and reads ve,
                // which getUpdateInfo sends as CurrVer.
                findViews();
                pre = getSharedPreferences("longinvalue", MODE_PRIVATE);
                // Built with the no-argument constructor, so the handler binds to the looper of
                // the current thread. Every case below therefore runs on that thread, even when a
                // worker thread posted the code.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Codes 0 and 1 both start the watch in code 7. getUpdateInfo and
                            // getUpdate post 1 before sending their request.
                            case 0:
                                handler.sendEmptyMessage(7);
                                break;
                            case 1:
                                handler.sendEmptyMessage(7);
                                break;
                            case 2:
                                // Code 2 opens the login screen without a message; it is used when
                                // no credentials are usable and when a threaded login or parse
                                // fails.
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SplashActivity.this.startActivity(intent);
                                finish();
                                break;
                            case 3:
                                // Code 3 is posted when a login request errors or returns no body.
                                // It shows a failure toast before opening the login screen.
                                Toast.makeText(SplashActivity.this, "登录失败", Toast.LENGTH_LONG)
                                        .show();
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SplashActivity.this.startActivity(intent);
                                finish();
                                break;
                            case 4:
                                // NUM becomes 1 here, so the delayed check started by code 7 no
                                // longer posts 6.
                                StaticBean.NUM = 1;
                                // A pending PushUrl takes priority over ToApp. Otherwise ToApp
                                // values wyf, tck and yj each pick a page, and anything else, null
                                // included, opens the main tabs.
                                if (!"".equals(StaticBean.PushUrl)) {
                                    intent.setClass(SplashActivity.this, Home_Info_Show1.class);
                                } else {
                                    if ("wyf".equals(StaticBean.ToApp)) {
                                        intent.setClass(SplashActivity.this, Arrearage_Quiry.class);
                                    } else if ("tck".equals(StaticBean.ToApp)) {
                                        intent.setClass(SplashActivity.this, Park.class);

                                    } else if ("yj".equals(StaticBean.ToApp)) {
                                        intent.setClass(SplashActivity.this,
                                                PrepayPropertyFeeActivity.class);
                                    } else {
                                        intent.setClass(SplashActivity.this, TabMainActivity.class);
                                    }
                                }
                                //是否开启了 视频对讲
                                if (CommonUtils.IsPowerOn(SplashActivity.this, "com.mitevia.jzsq.activity.VideoActivity")) {
                                    // When the check passes, this screen finishes without starting
                                    // the chosen target.
                                    finish();
                                    return;
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SplashActivity.this.startActivity(intent);
                                finish();
                                break;
                            case 5:
                                // Shows the server error stored in value, then opens the login
                                // screen.
                                Toast.makeText(SplashActivity.this, "" + value, Toast.LENGTH_LONG)
                                        .show();
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SplashActivity.this.startActivity(intent);
                                finish();
                                break;
                            case 6:
                                // Posted only by the code 7 timer; no action is taken.
                                break;
                            case 7:
                                // Checks once, 15 seconds later, and posts 6 only if NUM is still
                                // below 1, which means neither code 4 nor a successful login has
                                // set it.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (StaticBean.NUM < 1) {
                                            handler.sendEmptyMessage(6);
                                        }
                                    }
                                }, 15 * 1000);
                                break;
                            case 30:
                                // Code 30 shows a latest-version toast.
                                Toast.makeText(SplashActivity.this, "此版本为最新版本", Toast.LENGTH_LONG)
                                        .show();
                                onDestroy();
                                break;
                            case 40:
                                // Code 40 continues startup with the login decision in
                                // getUpdateManager.
                                getUpdateManager();
                                break;
                            case 50:
                                // Code 50 follows a successful version check that left ver or ve
                                // empty. It opens the main tabs directly and skips login and the
                                // agreement dialog.
                                if (CommonUtils.IsPowerOn(SplashActivity.this, "com.mitevia.jzsq.activity.VideoActivity")) {
                                    finish();
                                    return;
                                }
                                startActivity(new Intent(SplashActivity.this, TabMainActivity.class));
                                finish();
                                break;
                            case 100:
                                // Code 100 sets UPDATE to 1 and NUM to 100 before opening the
                                // login screen.
                                StaticBean.UPDATE = 1;
                                StaticBean.NUM = 100;
                                intent.setClass(SplashActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SplashActivity.this.startActivity(intent);
                                finish();
                                break;
                            case 107: {
                                // The dialog text comes from msg.obj, so this code relies on
                                // senders using obtainMessage with a non-null object, as both
                                // senders in this class do. The door button gets a label only when
                                // getPWD finds saved credentials and getBlLis returns true.
                                if (getPWD() && CommonUtils.getBlLis(getApplicationContext())) {
                                    CommonUtils.showConfirmInfoNoticeDialog(SplashActivity.this, msg.obj.toString(), "退出", "手机开门");
                                } else {
                                    CommonUtils.showConfirmInfoNoticeDialog(SplashActivity.this, msg.obj.toString(), "退出", "");
                                }
                                // tvCancel and tvConfirm are static CommonUtils fields read after
                                // showConfirmInfoNoticeDialog, so the listeners attach to the
                                // views that call just prepared.
                                CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SplashActivity.this.finish();
                                    }
                                });
                                CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        intent = new Intent();
                                        intent.setClass(SplashActivity.this, OpenDoorActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // The flag is set before OpenDoorActivity starts, so it is
                                        // already in place when that screen runs.
                                        StaticBean.NotNetLogin =true;
                                        SplashActivity.this.startActivity(intent);
                                        SplashActivity.this.finish();
                                    }
                                });
                            }
                            break;
                            case 108: {
                                // Code 108 comes from getValue on a socket timeout. It uses the
                                // same exit and door-opening buttons as 107, with a fixed timeout
                                // message.
                                if (getPWD() && CommonUtils.getBlLis(getApplicationContext())) {
                                    CommonUtils.showConfirmInfoNoticeDialog(SplashActivity.this, "网络连接超时，请稍后再试", "退出", "手机开门");
                                } else {
                                    CommonUtils.showConfirmInfoNoticeDialog(SplashActivity.this, "网络连接超时，请稍后再试", "退出", "");
                                }
                                CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SplashActivity.this.finish();
                                    }
                                });
                                CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        intent = new Intent();
                                        intent.setClass(SplashActivity.this, OpenDoorActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        StaticBean.NotNetLogin =true;
                                        SplashActivity.this.startActivity(intent);
                                        SplashActivity.this.finish();
                                    }
                                });
                            }
                            break;
                        }
                    }
                };

                // The version check starts after 1500 ms. All navigation depends on that check, so
                // nothing can leave this screen during the first 1.5 seconds of the fade-in.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getUpdateInfo();
                    }
                }, 1500);
            } else {
                //网络异常

                if (getPWD() && CommonUtils.getBlLis(getApplicationContext())) {
                    // Unlike 107 and 108, the cancel button here is labelled for logging in again
                    // and opens LoginActivity instead of finishing. getPWD also loads name and pwd
                    // as a side effect.
                    CommonUtils.showConfirmInfoNoticeDialog(this, "网络异常,请稍后再试", "重新登录", "手机开门");
                } else {
                    CommonUtils.showConfirmInfoNoticeDialog(this, "网络异常,请稍后再试", "重新登录", "");
                }
                CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent();
                        intent.setClass(SplashActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SplashActivity.this.startActivity(intent);
                        finish();
                    }
                });
                CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent();
                        intent.setClass(SplashActivity.this, OpenDoorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        StaticBean.NotNetLogin =true;
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Dispatches on the logintype loaded by getUpdateManager. Type 2 opens the login screen only
     * when name, password and phone are all empty; otherwise performLogin chooses the login mode
     * itself. Type 3 needs a non-empty customenum and uses the threaded getValue. Other values
     * post no message.
     */
    public void getLogin() {
        if (logintype == 2) {
            if (name.equals("") && pwd.equals("") && TextUtils.isEmpty(SYLoginMobilePhone)) {
                handler.sendEmptyMessage(2);
            } else {
                performLogin();
            }
        } else if (logintype == 3) {
            if (customenum.equals("")) {
                handler.sendEmptyMessage(2);
            } else {
                getValue();
            }
        }
    }

    /**
     * Builds the UserLogin JSON and sends it through RequestManager; the callback fills StaticBean
     * and posts 4, or posts 5 or 3. LoginType comes from stored data: a phone plus both WX ids
     * gives 4, a phone alone gives 1, and no phone gives 2 with an empty PhoneNumber.
     */
    private void performLogin() {
        nameSpace = "http://tempuri.org/";
        methodName = "UserLogin";
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(SYLoginMobilePhone)) {
                SharedPreferences sharedPref = getSharedPreferences("Poly", MODE_PRIVATE);
                String WXOpenId = sharedPref.getString("WXOpenId", "");
                String WXUnionID = sharedPref.getString("WXUnionID", "");
                if (!TextUtils.isEmpty(WXOpenId) && !TextUtils.isEmpty(WXUnionID)) {
                    jsonObject.put("LoginType", 4);
                    // The phone and WX ids pass through changeBase64 before sending, while
                    // UserName and Password are sent as stored.
                    jsonObject.put("OpenId", CommonUtils.changeBase64(WXOpenId));
                    jsonObject.put("UnionID", CommonUtils.changeBase64(WXUnionID));
                    jsonObject.put("AuthenCode", "");
                } else {
                    jsonObject.put("LoginType", 1);
                }
                jsonObject.put("PhoneNumber", CommonUtils.changeBase64(SYLoginMobilePhone));
            } else {
                jsonObject.put("LoginType", 2);
                jsonObject.put("PhoneNumber", "");
            }
            jsonObject.put("UserName", name);
            jsonObject.put("Password", pwd);
            String channelId = CommonUtils.getUMChannelId(getApplicationContext());
            jsonObject.put("UMRegistrationId", channelId);
            // DeviceType is always 3, and the registration id comes from getUMChannelId on each
            // call.
            jsonObject.put("DeviceType", 3);
            // AppName is added only when one of the two checked packages matches; other builds
            // send no AppName key.
            if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.TFactivity")) {
                jsonObject.put("AppName", "shenye");
            }
            if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.FXactivity")) {
                jsonObject.put("AppName", "fuxing");
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were put before it.
            e.printStackTrace();
        }

        Log.i("JeezApplication", "login_UMRegistrationId: " + StaticBean.UMChannelId);


        WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonObject.toString());
        webServiceRequest.setCallback(new WebServiceJsonCallback<LoginInfoBean>() {
            @Override
            public void onResponse(LoginInfoBean loginInfoBean) {
                String userId;
                // A successful reply copies session, profile and signaling fields into static
                // StaticBean fields, where other screens read them.
                if (loginInfoBean.isSuccess()) {
                    userId = loginInfoBean.getUserId();
                    StaticBean.USERID = userId;
                    StaticBean.UserToken = loginInfoBean.getUserToken();
                    StaticBean.LOGINBOO = true;
                    StaticBean.NUM = 10;
                    CountService.USERID = userId;
                    StaticBean.TITLE = loginInfoBean.getTitle();
                    StaticBean.NAME = loginInfoBean.getCustomerName();
                    StaticBean.PHONE = loginInfoBean.getPhoneNum();

                    // USERNECHEN takes the local name field rather than a value from the reply.
                    StaticBean.USERNECHEN = name;
                    StaticBean.HeadPortrait = loginInfoBean.getHeadPortrait();
                    StaticBean.ClientCode = loginInfoBean.getClientCode();
                    StaticBean.PEOPLE_TYPE = loginInfoBean.getPeopleType();
                    // Format is -b&- then PeopleType, a dash, PeopleID and a closing dash; for
                    // PeopleType 1 and PeopleID 25 this gives -b&-1-25-. The key is also saved
                    // through setBleEKeyString.
                    StaticBean.EKey = "-b&-" + loginInfoBean.getPeopleType() + "-" + loginInfoBean.getPeopleID() + "-";
                    CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);

                    StaticBean.SignalingServer = loginInfoBean.getSignalingServer();
                    StaticBean.SignalingIce = loginInfoBean.getSignalingIce();
                    StaticBean.SignalingUserName = loginInfoBean.getSignalingUserName();
                    StaticBean.SignalingPassword = loginInfoBean.getSignalingPassword();
                    StaticBean.IsCompanyMember = loginInfoBean.isIsCompanyMember();

                    // The stored user and default community are rewritten only when no user id is
                    // stored, a different user id comes back, or the default community id is 0. A
                    // returning user therefore keeps their stored default community.
                    if (TextUtils.isEmpty(CommonUtils.getUserId(SplashActivity.this))
                            || !CommonUtils.getUserId(SplashActivity.this).equals(userId)
                            || CommonUtils.getDefaultCommunityId(getApplicationContext()) == 0) {
                        CommonUtils.setUserId(SplashActivity.this, userId);
                        CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean(loginInfoBean.getCommunityID(), loginInfoBean.getTitle()));
                    }


                    // The ClientCode community id is written only when it differs from the reply's
                    // CommunityID.
                    if (loginInfoBean.getCommunityID()
                            != CommonUtils.getClientCodeCommunityId(getApplicationContext())) {
                        /**
                         * 这里比较重要，需要在这充值切换小区功能需要的ClientCode
                         */
                        CommonUtils.setClientCodeCommunityId(getApplicationContext(), loginInfoBean.getCommunityID());
                    }

                    // The stored property company id defaults to -1 when unset, so a first login
                    // with any other id stores it and sends the property_company_id_changed
                    // broadcast. Later logins broadcast only when the id changes.
                    if (loginInfoBean.getPropertyCompanyID()
                            != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), -1)) {

                        SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), loginInfoBean.getPropertyCompanyID());
                        sendBroadcast(new Intent("property_company_id_changed"));
                    }
                    CommonUtils.setUserDeviceInfo(getApplicationContext());
                    CommonUtils.getBluetoothAddress(getApplicationContext());
                    // Code 4 picks the destination page after login.
                    handler.sendEmptyMessage(4);
                } else {
                    // Message 5 shows the value field, so it is set first.
                    value = loginInfoBean.getErrorMessage();
                    handler.sendEmptyMessage(5);
                }

            }


            @Override
            public void onError(RequestException e) {
                // A transport failure posts 3, a failure toast followed by the login screen.
                handler.sendEmptyMessage(3);

            }


        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }


    /**
     * This runs the blocking CallWebService on its own thread. A socket timeout posts 108, a null
     * response posts 3, and any other exception posts 2, which opens the login screen.
     */
    public void getValue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    nameSpace = "http://tempuri.org/";
                    methodName = "UserLogin";

                    // Type 3 sends only the client code. Type 2 repeats the password request
                    // without the phone and WX variants that performLogin offers.
                    if (logintype == 3) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("LoginType", 3);
                        jsonObject.put("ClientCode", customenum);
                        String channelId = CommonUtils.getUMChannelId(
                                getApplicationContext());
                        jsonObject.put("UMRegistrationId", channelId);
                        jsonObject.put("DeviceType", 3);
                        Log.i("JeezApplication", "UMRegistrationId: " + StaticBean.UMChannelId);
                        String param = jsonObject.toString();
                        // A blocking call on this worker thread; a timeout thrown from here goes
                        // to the 108 catch below.
                        values = WebServiceUtil.CallWebService(StaticBean.URL,
                                nameSpace, methodName, param);
                        if (values != null) {
                            // getRegistr also runs on this worker thread, so its StaticBean writes
                            // and broadcast happen off the main thread. Only the handler codes
                            // reach the UI.
                            getRegistr(values);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else if (logintype == 2) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("LoginType", 2);
                        jsonObject.put("PhoneNumber", "");
                        jsonObject.put("UserName", name);
                        jsonObject.put("Password", pwd);
                        String channelId = CommonUtils.getUMChannelId(
                                getApplicationContext());
                        jsonObject.put("UMRegistrationId", channelId);
                        jsonObject.put("DeviceType", 3);
                        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.TFactivity")) {
                            jsonObject.put("AppName", "shenye");
                        }
                        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.FXactivity")) {
                            jsonObject.put("AppName", "fuxing");
                        }
                        Log.i("JeezApplication", "UMRegistrationId: " + StaticBean.UMChannelId);
                        String param = jsonObject.toString();
                        values = WebServiceUtil.CallWebService(StaticBean.URL,
                                nameSpace, methodName, param);
                        if (values != null) {
                            getRegistr(values);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }

                } catch (SocketTimeoutException e) {
                    handler.sendEmptyMessage(108);
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * This parses the raw JSON login reply the same way performLogin handles LoginInfoBean. Only
     * the literal "true" in IsSuccess counts as success. A parse error is printed and posts 2,
     * which opens the login screen.
     */
    public void getRegistr(String values) {

        if (values != null) {
            try {
                JSONObject js = new JSONObject(values);
                suc = js.optString("IsSuccess");
                value = js.optString("ErrorMessage");
                // optString returns an empty string for a missing key, so a reply without
                // IsSuccess counts as a failure. It posts 5 with value holding ErrorMessage or an
                // empty string.
                if (suc.equals("true")) {
                    StaticBean.USERID = js.optString("UserId");
                    // The raw text is searched, so the key appearing anywhere in the reply selects
                    // optString, which returns an empty string if the top level lacks it.
                    if (values.contains("UserToken")) {
                        StaticBean.UserToken = js.optString("UserToken");
                    } else {
                        StaticBean.UserToken = "";
                    }
                    StaticBean.LOGINBOO = true;
                    StaticBean.NUM = 10;
                    CountService.USERID = js.optString("UserId");
                    StaticBean.TITLE = js.optString("Title");
                    StaticBean.NAME = js.optString("CustomerName");
                    StaticBean.PHONE = js.optString("PhoneNum");
                    StaticBean.HeadPortrait = js.optString("HeadPortrait");
                    StaticBean.USERNECHEN = name;
                    StaticBean.ClientCode = js.optString("ClientCode");

                    StaticBean.PEOPLE_TYPE = js.optString("PeopleType");
                    StaticBean.EKey = "-b&-" + StaticBean.PEOPLE_TYPE + "-" + js.optString("PeopleID") + "-";
                    CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);

                    // optString never returns null, so appending an empty string leaves these
                    // values unchanged.
                    StaticBean.SignalingServer = js.optString("SignalingServer") + "";
                    StaticBean.SignalingIce = js.optString("SignalingIce") + "";
                    StaticBean.SignalingUserName = js.optString("SignalingUserName") + "";
                    StaticBean.SignalingPassword = js.optString("SignalingPassword") + "";
                    // A missing or non-boolean IsCompanyMember falls back to false.
                    StaticBean.IsCompanyMember = js.optBoolean("IsCompanyMember", false);

                    // Unlike performLogin, a success here always overwrites the default community
                    // id, with 0 when CommunityID is missing. The stored user id and the
                    // ClientCode community are left untouched.
                    CommonUtils.setDefaultCommunityId(SplashActivity.this, js.optInt("CommunityID"));

                    // Same rule as performLogin: store the property company id and broadcast only
                    // when it differs from the stored id, which defaults to -1.
                    if (js.optInt("PropertyCompanyID")
                            != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), -1)) {

                        SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), js.optInt("PropertyCompanyID"));
                        sendBroadcast(new Intent("property_company_id_changed"));
                    }
                    CommonUtils.setUserDeviceInfo(getApplicationContext());

                    CommonUtils.getBluetoothAddress(getApplicationContext());
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            } catch (Exception e) {
                // Any exception in parsing or storing is printed and sends the user to the login
                // screen with code 2.
                System.out.println(e + "-e----------------------------");
                e.printStackTrace();
                handler.sendEmptyMessage(2);
            }
        }

    }

    /**
     * 检查是否有新版本
     */
    public void getUpdate() {
        // Posts 1 to start the watch timer, then runs the same CheckNewVer request through the
        // threaded getValueV with num 1. Unlike getUpdateInfo, it sends no AppName.
        handler.sendEmptyMessage(1);
        nameSpace = "http://tempuri.org/";
        methodName = "CheckNewVer";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CurrVer", ve);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        System.out.println(param + "-----------------------------");
        getValueV(StaticBean.URL, nameSpace, methodName, param, 1);
    }

    /**
     * Runs the version check on a worker thread. With IsSuccess true and num at most 2, it stores
     * the upgrade fields and posts 40 when both version strings are non-empty, or 50 otherwise; a
     * larger num posts nothing. A failed reply or null body posts 40, a parse error is only
     * printed, and an exception from the call posts 107 with its text.
     */
    public void getValueV(final String urls, final String nameSpaces,
                          final String methodNames, final String params, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
                            methodNames, params);
                    if (valcity != null) {
                        Log.e("cyx", valcity);
                        try {
                            JSONObject js = new JSONObject(valcity);
                            String suc = js.optString("IsSuccess");
                            result = js.optString("ErrorMessage");
                            if (suc.equals("true")) {
                                if (num <= 2) {
                                    ver = js.optString("Ver");
                                    StaticBean.NeedUpgrade = js.optBoolean("NeedUpgrade");
                                    StaticBean.IsMandatory = js.optBoolean("IsMandatory");
                                    StaticBean.UPDATEURL = js.optString("Path");
                                    if (!ver.equals("") && !ve.equals("")) {
                                        handler.sendEmptyMessage(40);
                                    } else {
                                        handler.sendEmptyMessage(50);
                                    }
                                }
                            } else {
                                handler.sendEmptyMessage(40);
                            }

                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(40);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    handler.obtainMessage(107, "网络通信异常，请稍后再试").sendToTarget();
                }
            }

        }).start();
    }

    /**
     * The version check that setUpViewAndData starts. Both a failed reply and a success with both
     * versions present post 40 and so reach getUpdateManager. Only a success with an empty version
     * posts 50, and a transport error shows the 107 dialog. The upgrade flags are stored in
     * StaticBean but nothing in this class acts on them.
     */
    public void getUpdateInfo() {
        handler.sendEmptyMessage(1);
        nameSpace = "http://tempuri.org/";
        methodName = "CheckNewVer";
        JSONObject jsonObject = new JSONObject();
        try {
            // ve is the installed versionName that findViews read, so findViews must have run
            // before this request is built.
            jsonObject.put("CurrVer", ve);
            if (PackageName.equals("com.lanvezo.TFactivity")) {
                jsonObject.put("AppName", "shenye");
            }
            if (PackageName.equals("com.lanvezo.FXactivity")) {
                jsonObject.put("AppName", "fuxing");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();

        WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param);
        webServiceRequest.setCallback(new WebServiceJsonCallback<UpdateInfoBean>() {
            @Override
            public void onResponse(UpdateInfoBean updateInfoBean) {
                if (updateInfoBean.isSuccess()) {
                    ver = updateInfoBean.getVer();
                    StaticBean.NeedUpgrade = updateInfoBean.isNeedUpgrade();
                    StaticBean.IsMandatory = updateInfoBean.isIsMandatory();
                    StaticBean.UPDATEURL = updateInfoBean.getPath();

                    if (!ver.equals("") && !ve.equals("")) {
                        handler.sendEmptyMessage(40);
                    } else {
                        handler.sendEmptyMessage(50);
                    }
                } else {
                    handler.sendEmptyMessage(40);

                }

            }

            @Override
            public void onError(RequestException e) {
                handler.obtainMessage(107, "网络通信异常，请稍后再试").sendToTarget();
            }
        });
        RequestManager.getInstance().performRequest(webServiceRequest);
    }


    /**
     * Returns whether a usable saved account exists, and as a side effect fills name and pwd. They
     * are reloaded only when isrmb is true, so with isrmb false the result depends on values
     * already in the fields. Example: isrmb true with name a and an empty pass returns false.
     */
    public boolean getPWD() {
        pre = getSharedPreferences("longinvalue", MODE_PRIVATE);
        Boolean isrmb = pre.getBoolean("isrmb", false);
        if (isrmb) {
            name = pre.getString("name", null);
            pwd = pre.getString("pass", null);
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reached from code 40. A stored phone number takes precedence and logs in through
     * performLogin. Otherwise remembered credentials load name, pwd, logintype and customenum and
     * go through getLogin. With neither, the user continues as a guest.
     */
    public void getUpdateManager() {
        pre = getSharedPreferences("longinvalue", MODE_PRIVATE);
        if (!TextUtils.isEmpty(SYLoginMobilePhone)) {
            performLogin();
        } else if (pre.getBoolean("isrmb", false)) {


            name = pre.getString("name", null);
            pwd = pre.getString("pass", null);
            logintype = pre.getInt("logintype", 0);
            customenum = pre.getString("customenum", null);
            getLogin();
        } else {
            // Guest session: USERID is the string 0 and the token is empty.
            StaticBean.USERID = "0";
            StaticBean.UserToken = "";

            // Same destination rules as handler code 4: PushUrl first, then the ToApp codes, then
            // the main tabs.
            if (!"".equals(StaticBean.PushUrl)) {
                intent.setClass(SplashActivity.this, Home_Info_Show1.class);
            } else if ("wyf".equals(StaticBean.ToApp)) {
                intent.setClass(this, Arrearage_Quiry.class);
            } else if ("tck".equals(StaticBean.ToApp)) {
                this.intent.setClass(this, Park.class);
            } else if ("yj".equals(StaticBean.ToApp)) {
                this.intent.setClass(this,
                        PrepayPropertyFeeActivity.class);
            } else {
                intent.setClass(SplashActivity.this, TabMainActivity.class);
            }

            //是否开启了 视频对讲
            if (CommonUtils.IsPowerOn(SplashActivity.this, "com.mitevia.jzsq.activity.VideoActivity")) {
                finish();
                return;
            }
            // For the two checked packages, the agreement dialog appears while the stored
            // agreement version is 0, which is also the default when none is stored. Accepting
            // stores 1, so later launches skip it. Other packages start the chosen page at once.
            if ((CommonUtils.pageNameBl(this, "com.mitevia.polypass") || CommonUtils.pageNameBl(this, "com.lanvezo.activity")) && "0".equals(SharedUtil.getAgreementVersion(this, "0"))) {
                try {
                    CommonUtils.dismissInfoNoticeDialog();
                    CommonUtils.showYSXYDialog(this, getString(R.string.app_name));

                    // Each link opens Agreement with a Type extra, 1 here and 2 below, and leaves
                    // the dialog open.
                    CommonUtils.tvYHXY.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent1 = new Intent(SplashActivity.this, Agreement.class);
                            intent1.putExtra("Type", 1);
                            startActivity(intent1);
                        }
                    });

                    CommonUtils.tvYSZC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent1 = new Intent(SplashActivity.this, Agreement.class);
                            intent1.putExtra("Type", 2);
                            startActivity(intent1);
                        }
                    });

                    CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm only shows a toast until the checkbox is ticked. Once it is,
                            // PolyApplication.init runs and the agreement is recorded. The
                            // polypass build then goes to the first-run guide, and other builds
                            // open the destination chosen above.
                            if (CommonUtils.cb_DioNJ.isChecked()) {
                                PolyApplication.init();
                                SharedUtil.setAgreementVersion(SplashActivity.this, "1");
                                CommonUtils.dismissInfoNoticeDialog();
                                if (CommonUtils.pageNameBl(SplashActivity.this, "com.mitevia.polypass")) {
                                    SharedUtil.setSharedIsFirstIn(SplashActivity.this, false);
                                    startActivity(new Intent(SplashActivity.this, FirstInActivity.class));
                                    finish();
                                } else {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    SplashActivity.this.startActivity(intent);
                                    finish();
                                }
                            } else {
                                ToastUtil.toastShort(getApplicationContext(), "请阅读隐私政策并勾选已阅读");
                            }
                        }
                    });

                    CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining records nothing, so the dialog appears again on the next
                            // launch.
                            CommonUtils.dismissInfoNoticeDialog();
                                finish();
                        }
                    });
                } catch (Exception e) {
                    // An exception while building the dialog or attaching listeners is only
                    // printed.
                    e.printStackTrace();
                }
            } else {
                // Reached when the package does not need the dialog or the agreement was already
                // accepted.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Reads versionName into the static ve and the package name, creates the shared intent, and
     * starts the fade-in. If the package lookup fails, ve and PackageName keep their earlier
     * values: ve stays null on a first run and PackageName stays empty.
     */
    public void findViews() {
        /**
         *  获取当前应用程序的版本号
         */
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            ve = info.versionName;
            PackageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        intent = new Intent();
        BeginAnimation = (ImageView) findViewById(R.id.beginAnimation);
        Animation animation = AnimationUtils
                .loadAnimation(this, R.anim.fesein);
        BeginAnimation.startAnimation(animation);
        animation.setFillBefore(false);
        // Fill-after keeps the final frame of the fade once it ends.
        animation.setFillAfter(true);
    }

    /**
     * 检测当前网络是否可用
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When an animation ends, this listener always opens LoginActivity. The first time it also
     * writes isFirstIn false to the myActivityName preferences. That flag is separate from the
     * first-run flag that setUpViewAndData reads through SharedUtil.
     */
    class textAnmiListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            pref = getSharedPreferences("myActivityName", MODE_PRIVATE);
            isFirstIn = pref.getBoolean("isFirstIn", true);
            Intent intent = new Intent();
            if (isFirstIn) {
                intent.setClass(SplashActivity.this, LoginActivity.class);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFirstIn", false);
                editor.commit();
            } else {
                intent.setClass(SplashActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
