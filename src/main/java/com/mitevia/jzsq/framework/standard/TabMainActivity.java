/*
 * Hosts the app's main tab screen: it builds a TabHost whose four tabs each hold a child activity,
 * keeps a bottom bar of five radio buttons in step with the current tab, and sends taps to a tab,
 * a separate activity or the login dialog. A tab the user picked while logged out is remembered
 * and opened in onRestart once login succeeds. It also runs a door-opening flow: it picks a door
 * from StaticBean.bleInfoList, then calls a remote web service, connects over BLE through
 * OpenDoorBluetoothUtil2, or both. Results come back to Blehandler on the UI thread. Broadcasts,
 * permission callbacks and several package-name checks choose between app variants and start
 * permission requests.
 */
package com.mitevia.jzsq.framework.standard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.najin.NajinShequ;
import com.mitevia.jzsq.activity.najin.ServiceNaJinActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorBluetoothUtil2;
import com.mitevia.jzsq.activity.opendoor.OpenDoorCommon;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.adapter.BleSeleListviewAdapter;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.even.StartMainActivitySuccess;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.SelectDialog;
import com.lanvezo.view.YesNoDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Entry activity that owns the tab host, the bottom bar and the door-opening dialogs; most state
 * lives in StaticBean and SharedUtil, not in this instance.
 */
public class TabMainActivity extends TabActivity {

    /**
     * Bottom-bar buttons, in order from radio_button0 to radio_button4; no click listener is ever
     * set on three, so the turnTo methods only uncheck it.
     */
    private RadioButton one;
    private RadioButton two;
    private RadioButton three;
    private RadioButton four;
    private RadioButton five;

    /**
     * Shortcut menu area whose action depends on the tag that changeHomeAccessBackground sets on
     * it; the click listener reads that tag to pick the action.
     */
    private View layOneTouch;

    private static final String tag = TabMainActivity.class.getSimpleName();

    /**
     * Tab tags; each must match the tag given to newTabSpec in initViews, or setCurrentTabByTag
     * has no tab to select.
     */
    public static final String TAB_HOME = "HOME_PAGE";
    public static final String TAB_SERVICE = "SERVICE";
    public static final String TAB_COMMUNITY = "COMMUNITY";
    public static final String TAB_MY = "MY";
    public static final String TAB_JEEZ = "JEEZ";

    private MyReceiver mReceiver;
    /**
     * Public and static so other classes can switch tabs; it stays null until initViews runs, and
     * initViews does not run when onCreate takes the restart path.
     */
    public static TabHost mth;
    /**
     * Tab the user tried to open while logged out; turnToLogin sets it, and onRestart opens it and
     * then clears it.
     */
    private RadioButton selectedPage;
    /**
     * Shared holder for the last Intent built by the click handlers, the receiver and Blehandler;
     * each use assigns it fresh before startActivity.
     */
    private Intent intent = null;

    /**
     * WeChat SDK handle, created and registered in setUpViewAndData; WXMiniPro needs it to be
     * non-null.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set, so this runs before
        // setUpViewAndData calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An app status of -1 sends the user back through SplashActivity; the UI, the receiver and
        // the Bluetooth helper are then never set up, which is why onDestroy checks mReceiver for
        // null.
        switch (AppStatusManager.getInstance().getAppStatus()) {
            case -1:
                restartApp();
                break;
            default:
                setUpViewAndData();
                break;
        }
    }

    /**
     * Request codes matched in onRequestPermissionsResult; the camera request in MyReceiver uses
     * the literal 202 instead, which has no case there.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION_CODE = 200;
    private static final int REQUEST_ACCESS_READ_WRITE_EXTERNAL_STORAGE_CODE = 201;

    private void setUpViewAndData() {
        setContentView(R.layout.jz_activity_tabhost_standard);
        CommonUtils.initSystemBarTM(this);

        // Hands the Bluetooth helper this activity, the root tab view and Blehandler so that it
        // can post results back; onResume repeats this because onPause unregisters it.
        OpenDoorBluetoothUtil2.getIntance().init(this, findViewById(R.id.lymaintabhost), Blehandler);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Saves the screen size and density in static DisplayUtil fields so that other screens can
        // read them without their own DisplayMetrics.
        DisplayUtil.DisplayWidth = dm.widthPixels;
        DisplayUtil.DisplayHeight = dm.heightPixels;
        DisplayUtil.DisplayDensity = dm.density;
        // initViews must run first, because changeHomeAccessBackground writes to layOneTouch,
        // which initViews looks up.
        initViews();
        changeHomeAccessBackground();

        ApplicationManager.pushActivity(this);

        // One receiver handles tab switches, logout, shortcut refresh and permission prompts sent
        // as broadcasts from other screens; onDestroy unregisters it.
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("service_type_changed");
        intentFilter.addAction("tab_zhoubian");
        intentFilter.addAction("tab_wode");
        intentFilter.addAction("exit_login");
        intentFilter.addAction("ACCESS_LOCATION");
        intentFilter.addAction("ACCESS_CAMERA");
        intentFilter.addAction("ACCESS_EXTERNAL_STORAGE");

        registerReceiver(mReceiver, intentFilter);

        // Posts StartMainActivitySuccess on EventBus once the receiver is registered, so any
        // subscriber waiting for the main screen can go on.
        onCreateSuccess();
        //检查是否为海康访客
        if (CommonUtils.pageNameBl(TabMainActivity.this, "com.mitevia.polypass")) {
            // Runs on a background thread and only sets StaticBean.IsHaikangVisitor; nothing here
            // waits for it.
            CheckHaikangVisitor();

        }


        // The same string resource serves both as the app id for creating the API and as the id
        // for registering it with WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey), true);
        wxApi.registerApp(getString(R.string.WXsheraAppKey));


        // Storage permission is asked for only when neither package check passes; the location
        // request follows in onRequestPermissionsResult once this request is answered, so the two
        // dialogs never overlap.
        try {
            //动态请求权限
            if (!CommonUtils.pageNameBl(TabMainActivity.this, "com.lanvezo.activity") && !CommonUtils.pageNameBl(TabMainActivity.this, "com.mitevia.polypass")) {
                //申请读写SD卡
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TabMainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ACCESS_READ_WRITE_EXTERNAL_STORAGE_CODE);
                // A second check catches the case where read was granted but write was not; each
                // check asks for both permissions as a pair.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TabMainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ACCESS_READ_WRITE_EXTERNAL_STORAGE_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Chains the permission requests: when the storage request returns, location is asked for
     * next, and PERMISSION_GRANTED is broadcast if read storage was granted; the location result
     * itself (code 200) is ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION_CODE:
                break;

            case REQUEST_ACCESS_READ_WRITE_EXTERNAL_STORAGE_CODE:
                if (!CommonUtils.pageNameBl(TabMainActivity.this, "com.lanvezo.activity") && !CommonUtils.pageNameBl(TabMainActivity.this, "com.mitevia.polypass")) {

                    //申请搜索蓝牙位置权限
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(TabMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION_CODE);
                    // Fine and coarse location are asked for as a pair under code 200, whose case
                    // in this switch does nothing, so the chain ends there.
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(TabMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_FINE_LOCATION_CODE);

                    // Checks the live permission state instead of grantResults, so the broadcast
                    // also goes out when read access was granted earlier by another route.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        sendBroadcast(new Intent("PERMISSION_GRANTED"));
                    }
                }
                break;
        }
    }

    /**
     * Opens SplashActivity and finishes this one, so that a fresh start rebuilds the app state.
     */
    protected void restartApp() {
        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The default is 0, so an intent without key_home_action never restarts; only the value 1
        // does.
        int action = intent.getIntExtra("key_home_action", 0);
        if (action == 1) {

            restartApp();
        }
    }

    /**
     * Runs when the user comes back from another activity such as RegisterDialog: it may show the
     * bind prompt first, then switches to home if still logged out (except in the
     * com.lanvezo.NJactivity variant), or opens the tab that the login was for.
     */
    @Override
    protected void onRestart() {
        super.onRestart();


        showBindClientCode();
        if (!CommonUtils.isLogin()) {
            if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity"))
                return;
            turnToTabHome();
        } else {
            if (selectedPage != null) {
                turnToSelectedPage();
                selectedPage = null;
            }
        }
    }

    /**
     * Only two, four and five can be pending; four leads to turnToTabSurrounding, which starts an
     * activity instead of changing the tab.
     */
    private void turnToSelectedPage() {

        if (selectedPage == two) {
            turnToTabService();
        } else if (selectedPage == four) {
            turnToTabSurrounding();
        } else if (selectedPage == five) {
            turnToTabMy();
        }
    }

    /**
     * Shows the prompt once after registration when no client code is set; the flag is cleared
     * before the dialog is shown, so cancelling does not bring it back on the next restart.
     */
    private void showBindClientCode() {
        boolean isAfterRegister = SharedUtil.getAfterRegister(this, false);
        if (isAfterRegister && TextUtils.isEmpty(StaticBean.ClientCode)) {
            SharedUtil.setAfterRegister(TabMainActivity.this, false);

            final YesNoDialog warnDialog = new YesNoDialog(TabMainActivity.this);
            warnDialog.setInfo(R.string.tips_bind_account, 0);
            warnDialog.setBtnLabel(R.string.bind_new_account, R.string.cancel);
            warnDialog.setOnYesBtnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    warnDialog.dismiss();
                    Intent intent;
                    // Logged-in users go to BindClientCode; everyone else goes to RegisterDialog
                    // first.
                    if (CommonUtils.isLogin()) {
                        intent = new Intent();
                        intent.setClass(TabMainActivity.this, BindClientCode.class);
                    } else {
                        intent = new Intent(getApplicationContext(), RegisterDialog.class);
                    }
                    startActivity(intent);
                }
            });
            warnDialog.setOnNoBtnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    warnDialog.dismiss();
                }
            });
            warnDialog.show();
        }
    }

    /**
     * Looks up the bar buttons, builds the four tabs with variant-dependent content, and wires
     * each button to a tab, an activity or the login flow.
     */
    private void initViews() {

        one = (RadioButton) findViewById(R.id.radio_button0);
        // Marks the home button checked to match the home tab selected at the end of this method.
        one.setChecked(true);
        two = (RadioButton) findViewById(R.id.radio_button1);
        three = (RadioButton) findViewById(R.id.radio_button2);
        layOneTouch = findViewById(R.id.ll_menu1);
        four = (RadioButton) findViewById(R.id.radio_button3);
        five = (RadioButton) findViewById(R.id.radio_button4);

        mth = getTabHost();
        // 首页
        TabHost.TabSpec spec = mth.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
        spec.setContent(new Intent(this, HomePageActivity.class));
        mth.addTab(spec);

        // 我的服务
        spec = mth.newTabSpec(TAB_SERVICE).setIndicator(TAB_SERVICE);
        // In the com.lanvezo.NJactivity variant the service and community tabs hold NajinShequ and
        // ServiceNaJinActivity instead of ServiceActivity and PayParkFeeActivity.
        if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
            spec.setContent(new Intent(this, NajinShequ.class));
        } else {
            spec.setContent(new Intent(this, ServiceActivity.class));
        }
        mth.addTab(spec);

        // 社区
        spec = mth.newTabSpec(TAB_COMMUNITY).setIndicator(TAB_COMMUNITY);
        if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
            spec.setContent(new Intent(this, ServiceNaJinActivity.class));
        } else {
            spec.setContent(new Intent(this, PayParkFeeActivity.class));
        }
        mth.addTab(spec);

        // 我
        spec = mth.newTabSpec(TAB_MY).setIndicator(TAB_MY);
        spec.setContent(new Intent(this, MineActivityStandard.class));
        mth.addTab(spec);

        // Selecting the community tab first makes TabHost start that tab's activity now; selecting
        // home again leaves home on screen.
        mth.setCurrentTabByTag(TAB_COMMUNITY);
        mth.setCurrentTabByTag(TAB_HOME);

        one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToTabHome();

            }
        });

        // In the com.lanvezo.NJactivity variant this button opens a web page through Buy and unchecks
        // itself, so the bar still shows the current tab; otherwise it opens the service tab or
        // asks for login.
        two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是纳金项目，先跳转web商户
                if (CommonUtils.pageNameBl(TabMainActivity.this, "com.lanvezo.NJactivity")) {
                    intent = new Intent(getApplicationContext(), Buy.class);
                    intent.putExtra("loadType", "");
                    intent.putExtra("Tital", "在线招商");
                    intent.putExtra("Url", "app/Business/Index");
                    startActivity(intent);
                    two.setChecked(false);
                } else {
                    if (CommonUtils.isLogin()) {
                        turnToTabService();
                    } else {
                        turnToLogin(two);
                    }
                }
            }
        });


        layOneTouch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls toString on the tag, so this relies on changeHomeAccessBackground having
                // already set it; it always sets a tag, at least an empty one, which matches no
                // branch below.
                String tag = v.getTag().toString();
                // The com.lanvezo.NJactivity variant always broadcasts hujiaowuye whatever the tag
                // says; other variants need login before any tag is handled.
                if (CommonUtils.pageNameBl(TabMainActivity.this, "com.lanvezo.NJactivity")) {
                    sendBroadcast(new Intent("hujiaowuye"));
                    return;
                } else {
                    if (!CommonUtils.isLogin()) {
                        intent = new Intent(getApplicationContext(), RegisterDialog.class);
                        startActivity(intent);
                        return;
                    }
                }

                if (Tag_JiaoTingCheFei.equals(tag)) {

                    if (CommonUtils.isLogin()) {
                        intent = new Intent(getApplicationContext(), PayParkFeeActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), RegisterDialog.class);
                    }
                    startActivity(intent);

                } else if (Tag_KaiMen.equals(tag)) {

                    // Refuses to start when no door is available or when EKey equals the fixed
                    // value it is compared with, and shows a toast in either case.
                    if (StaticBean.bleInfoList.size() == 0) {
                        ToastUtil.toastShort(TabMainActivity.this, "您没有开门权限，如有疑问请联系管理处");
                        return;
                    }
                    if (StaticBean.EKey.equals("-b&-0-0-")) {
                        ToastUtil.toastShort(TabMainActivity.this, "缺少开门关键数据，请尝试重新登录/切换客户号获取");
                        return;
                    }
                    // StaticBean.OneDoorOpen is set before OpenDoorActivity starts, presumably so
                    // that screen can tell it was started from this shortcut.
                    StaticBean.OneDoorOpen = true;
                    intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
                    startActivity(intent);

                } else if (Tag_HuJiaoWuYe.equals(tag)) {

                    sendBroadcast(new Intent("hujiaowuye"));

                }
            }
        });

        // Three variants: com.lanvezo.NJactivity switches to the community tab, com.mitevia.polypass
        // launches a WeChat mini program and keeps the button unchecked, and all others run
        // turnToTabSurrounding.
        four.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonUtils.pageNameBl(TabMainActivity.this, "com.lanvezo.NJactivity")) {
                    turnToTabNajinShequ();

                } else if (CommonUtils.pageNameBl(TabMainActivity.this, "com.mitevia.polypass")) {
                    four.setChecked(false);
                    WXMiniPro();
                } else {
                    turnToTabSurrounding();
                }
            }
        });

        // The profile tab needs login; otherwise the tap is remembered and replayed in onRestart.
        five.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isLogin()) {
                    turnToTabMy();
                } else {
                    turnToLogin(five);
                }
            }
        });

    }

    /**
     * Unchecks the tapped button so the bar does not show a tab that was never opened, and
     * remembers it for onRestart.
     */
    private void turnToLogin(RadioButton nextTab) {
        nextTab.setChecked(false);
        selectedPage = nextTab;
        startActivity(new Intent(this, RegisterDialog.class));
    }

    /**
     * Each turnTo method checks exactly one button and selects the matching tab, so the bar and
     * the TabHost stay in step.
     */
    private void turnToTabHome() {
        one.setChecked(true);
        two.setChecked(false);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(false);
        mth.setCurrentTabByTag(TAB_HOME);
    }

    private void turnToTabMy() {
        one.setChecked(false);
        two.setChecked(false);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(true);
        mth.setCurrentTabByTag(TAB_MY);
    }

    private void turnToTabService() {
        one.setChecked(false);
        two.setChecked(true);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(false);
        mth.setCurrentTabByTag(TAB_SERVICE);
    }

    /**
     * The com.lanvezo.NJactivity variant of the fourth button; it shows TAB_COMMUNITY, which holds
     * ServiceNaJinActivity in that variant.
     */
    private void turnToTabNajinShequ() {
        one.setChecked(false);
        two.setChecked(false);
        three.setChecked(false);
        four.setChecked(true);
        five.setChecked(false);
        mth.setCurrentTabByTag(TAB_COMMUNITY);
    }

    /**
     * Never changes the tab: it always unchecks four and starts Arrearage_Quiry or RegisterDialog
     * (com.lanvezo.activity) or Buy with loadType home_index (all other packages).
     */
    private void turnToTabSurrounding() {
        if (CommonUtils.pageNameBl(this, "com.lanvezo.activity")) {
            four.setChecked(false);
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), Arrearage_Quiry.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }
            startActivity(intent);
            return;
        }

        four.setChecked(false);
        intent = new Intent(getApplicationContext(), Buy.class);
        intent.putExtra("loadType", "home_index");
        startActivity(intent);

    }

    //小程序接口调用
    private void WXMiniPro() {
        // Builds a request for the release build of a mini program and sends it through wxApi,
        // which must already be set up.
        WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
        miniProgramReq.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(miniProgramReq);
    }

    /**
     * Tag values that changeHomeAccessBackground sets on layOneTouch and that its click listener
     * compares against.
     */
    private static final String Tag_KaiMen = "km";
    private static final String Tag_JiaoTingCheFei = "jtcf";
    private static final String Tag_HuJiaoWuYe = "hjwy";

    /**
     * Picks the shortcut's image and tag from the saved menu string; the first match wins in the
     * order "04", "20", "22", so a stored "20,22" gives the KaiMen tag. The com.lanvezo.NJactivity
     * variant always resets to the default menu3 image with an empty tag.
     */
    private void changeHomeAccessBackground() {
        if (SharedUtil.getSharedOneTouchMenu(getApplicationContext(), "").contains("04")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_jiaotingchefei));
            layOneTouch.setTag(Tag_JiaoTingCheFei);

        } else if (SharedUtil.getSharedOneTouchMenu(getApplicationContext(), "").contains("20")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_kaimen));
            layOneTouch.setTag(Tag_KaiMen);

        } else if (SharedUtil.getSharedOneTouchMenu(getApplicationContext(), "").contains("22")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_hujiaowuye));
            layOneTouch.setTag(Tag_HuJiaoWuYe);

        } else {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu3));
            layOneTouch.setTag("");
        }
        if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu3));
            layOneTouch.setTag("");
        }
    }


    /**
     * Binds the Bluetooth helper again on every resume, to pair with the unRegister call in
     * onPause.
     */
    @Override
    protected void onResume() {
        OpenDoorBluetoothUtil2.getIntance().init(this, findViewById(R.id.lymaintabhost), Blehandler);
        getIntent();
        CommonUtils.PushToFunction(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        OpenDoorBluetoothUtil2.getIntance().unRegister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mReceiver is null when onCreate took the restart path, so it is only unregistered when
        // it was registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so it can change radio buttons and tabs directly.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("service_type_changed".equals(intent.getAction())) {

                changeHomeAccessBackground();

            } else if ("tab_zhoubian".equals(intent.getAction())) {

                // Same login gate as the bar buttons: a logged-out user is sent to login, and the
                // fourth button is remembered for onRestart.
                if (CommonUtils.isLogin()) {
                    turnToTabSurrounding();
                } else {
                    turnToLogin(four);
                }
            } else if ("tab_wode".equals(intent.getAction())) {

                if (CommonUtils.isLogin()) {
                    turnToTabMy();
                } else {
                    turnToLogin(five);
                }
            } else if ("exit_login".equals(intent.getAction())) {

                // On logout the view returns to home, so no tab that needs login stays on screen.
                turnToTabHome();
            } else if ("ACCESS_LOCATION".equals(intent.getAction())) {
                ActivityCompat.requestPermissions(TabMainActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_ACCESS_FINE_LOCATION_CODE);
            } else if ("ACCESS_CAMERA".equals(intent.getAction())) {
                // Requests the camera with code 202, which onRequestPermissionsResult does not
                // handle, so only the system dialog follows.
                ActivityCompat.requestPermissions(TabMainActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        202);
            } else if ("ACCESS_EXTERNAL_STORAGE".equals(intent.getAction())) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TabMainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ACCESS_READ_WRITE_EXTERNAL_STORAGE_CODE);
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(TabMainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ACCESS_READ_WRITE_EXTERNAL_STORAGE_CODE);
            }
        }
    }

    /**
     * The BLE selection dialog that is showing; the cancel button sets it back to null, and item
     * clicks only dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the enable-Bluetooth prompt from openDoor; a resultCode of 0 is
        // Activity.RESULT_CANCELED and -1 is Activity.RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == 0) {
                    ToastUtil.toastShort(TabMainActivity.this, "您拒绝打开蓝牙,无法通过蓝牙开门");
                }
                if (resultCode == -1) {
                    // Once Bluetooth is on, the flow goes to OpenDoorActivity instead of retrying
                    // openDoor here.
                    StaticBean.OneDoorOpen = true;
                    intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
                    startActivity(intent);
                }

                break;
            default:

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*******************************************************************************************************/
    /************************************************蓝牙开门**********************************************************/
    /*************************************************************************************************/
    private List<Bluetoothdevice> deviceList = new ArrayList<>();//蓝牙设备列表

    /**
     * Door names in the order shown in the selection list; the item click maps a position back to
     * a door through this list, so both must use the same order. listBleName0 is scratch space for
     * the rest.
     */
    private ArrayList<String> listBleName = new ArrayList<>();
    private ArrayList<String> listBleName0 = new ArrayList<>();


    /**
     * Any EventBus subscriber to StartMainActivitySuccess is told that the main screen has
     * finished its setup.
     */
    public void onCreateSuccess() {
        EventBus.getDefault().post(new StartMainActivitySuccess());
    }

    public void CantopenDoorNoMac() {
        CommonUtils.showNotOpenDoorDialog(TabMainActivity.this, "您没有开门权限，如有疑问请联系管理处");
    }

    public void CantopenDoorNoKey() {
        CommonUtils.showNotOpenDoorDialog(TabMainActivity.this, "缺少开门关键数据，请尝试重新登录/切换客户号获取");
    }


    /**
     * With Bluetooth on, a single door is opened directly and several doors bring up a picker;
     * with it off, the enable prompt starts, and the result comes back to onActivityResult as code
     * 1. An empty list also reaches showBleList and shows an empty picker.
     */
    public void openDoor() {
        //判断蓝牙是否打开

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled()) {
            if (StaticBean.bleInfoList.size() == 1) {
                //直接打开该门
                BleInfoBean bleInfo = StaticBean.bleInfoList.get(0);
                OpenDoorCommon.doorModel = bleInfo.getDoorModel();
                // Door models 7 and 9 only go through the remote service and stop there; model 11
                // calls the remote service and then also goes on to the BLE connection below.
                if (OpenDoorCommon.doorModel == 7 || OpenDoorCommon.doorModel == 9) {
                    getRomoteOpenDoor(bleInfo.getDoorNumber(), OpenDoorCommon.doorModel);
                    return;
                } else if (OpenDoorCommon.doorModel == 11) {

                    getRomoteOpenDoor(bleInfo.getDoorNumber(), OpenDoorCommon.doorModel);
                }

                // A stored MAC is used first, then one looked up by BLE name; with neither, the
                // door is put in StaticBean.bleInfo and the helper's openDoor is called, and
                // Blehandler case 0 later reads that field.
                if (!TextUtils.isEmpty(bleInfo.getBluetoothMac())) {
                    //直接MAC开门
                    OpenDoorBluetoothUtil2.getIntance().connectBle(bleInfo.getBluetoothMac(), bleInfo.getDoorNumber());
                    CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bleInfo);

                } else {
                    //无MAC,先获取MAC
                    if (!TextUtils.isEmpty(CommonUtils.getMacByName(TabMainActivity.this, bleInfo.getBleName()))) {
                        OpenDoorBluetoothUtil2.getIntance().connectBle(CommonUtils.getMacByName(TabMainActivity.this, bleInfo.getBleName()), bleInfo.getDoorNumber());
                        CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bleInfo);

                    } else {
                        StaticBean.bleInfo = bleInfo;
                        OpenDoorBluetoothUtil2.getIntance().openDoor();
                    }
                }
            } else {
                //弹出列表
                showBleList();
            }

        } else {
            //弹出对话框 "请开启蓝牙来打开蓝牙门"

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Starts the system enable-Bluetooth prompt for result code 1.
            startActivityForResult(enableBtIntent, 1);

        }
    }

    /**
     * Puts the doors whose number matches the last door used first, then all others, each group in
     * list order; for doors A(3), B(5), C(3) and last door "5" the list is B, A, C.
     */
    private void showBleList() {
        listBleName0.clear();
        listBleName.clear();
        for (int i = 0; i < StaticBean.bleInfoList.size(); i++) {
            if (CommonUtils.getLastDoorNameString(getApplicationContext()).equals(StaticBean.bleInfoList.get(i).getDoorNumber())) {
                listBleName.add(StaticBean.bleInfoList.get(i).getBleName());
            } else {
                listBleName0.add(StaticBean.bleInfoList.get(i).getBleName());
            }
        }

        listBleName.addAll(listBleName0);

        View view = LayoutInflater.from(this).inflate(R.layout.formcustomspinner, null);
        final ListView listView = (ListView) view.findViewById(R.id.formcustomspinner_list);
        LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.VISIBLE);
        TextView tv_bind = (TextView) view.findViewById(R.id.tv_bind);
        tv_bind.setVisibility(View.GONE);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        BleSeleListviewAdapter adapter = new BleSeleListviewAdapter(this, listBleName, "");
        listView.setAdapter(adapter);
        // The dialog height allows 50dp per row plus 101dp for the bottom bar and padding; for
        // example 3 doors give 251dp, turned into pixels.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 * (listBleName.size()) + 101, this.getResources().getDisplayMetrics());
        //创建对话框
        dialog = new SelectDialog(this);

        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
        int ph = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics());

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeidht = dm.heightPixels;
        int windowWidth = screenWidth - w;
        int windowHeight;
        // The cap is chosen from the screen height in pixels: under 450 it is the height minus
        // 100dp, over 640 it is two thirds of the height (1920 gives 1280), otherwise a fixed
        // 400dp.
        if (screenHeidht < 450) {
            windowHeight = screenHeidht - ph;
        } else if (screenHeidht > 640) {
            windowHeight = screenHeidht * 2 / 3;
        } else {
            windowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, this.getResources().getDisplayMetrics());
        }
        // The list height is capped at windowHeight, so long lists scroll inside the dialog.
        if (height >= windowHeight) {
            height = windowHeight;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, height);

        //显示对话框
        dialog.show();
        dialog.addContentView(view, lp);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = windowWidth;
        layoutParams.height = height;
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Maps the clicked name back to its door, and the first entry with that name wins,
                // so doors that share a name all open the first one; with no match, a new empty
                // BleInfoBean is used.
                BleInfoBean bleInfo = new BleInfoBean();
                for (BleInfoBean oBleInfo : StaticBean.bleInfoList) {
                    if (listBleName.get(position).equals(oBleInfo.getBleName())) {
                        bleInfo = oBleInfo;
                        break;
                    }
                }

                OpenDoorCommon.doorModel = bleInfo.getDoorModel();
                // Same door-model rules as in openDoor: 7 and 9 use only the remote call and close
                // the dialog, while 11 uses the remote call and then BLE.
                if (OpenDoorCommon.doorModel == 7 || OpenDoorCommon.doorModel == 9) {
                    getRomoteOpenDoor(bleInfo.getDoorNumber(), OpenDoorCommon.doorModel);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                } else if (OpenDoorCommon.doorModel == 11) {

                    getRomoteOpenDoor(bleInfo.getDoorNumber(), OpenDoorCommon.doorModel);
                }

                if (!TextUtils.isEmpty(bleInfo.getBluetoothMac())) {
                    //直接MAC开门
                    try {
                        OpenDoorBluetoothUtil2.getIntance().connectBle(bleInfo.getBluetoothMac(), bleInfo.getDoorNumber());
                        CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bleInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    //无MAC,先获取MAC
                    if (!TextUtils.isEmpty(CommonUtils.getMacByName(TabMainActivity.this, bleInfo.getBleName()))) {
                        OpenDoorBluetoothUtil2.getIntance().connectBle(CommonUtils.getMacByName(TabMainActivity.this, bleInfo.getBleName()), bleInfo.getDoorNumber());
                        CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bleInfo);

                    } else {
                        StaticBean.bleInfo = bleInfo;
                        OpenDoorBluetoothUtil2.getIntance().openDoor();
                    }
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
    }

    /**
     * Created on the main thread, so the worker threads and the Bluetooth helper can post results
     * here for toasts and navigation. what 0 means connect to StaticBean.bleInfo, 1 opens
     * OpenDoorActivity, 7 shows success and 8 shows the error text in obj.
     */
    private Handler Blehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch (msg.what) {
                case 0:
                    // Connects only when the MAC has the 17-character colon format, for example
                    // "AA:BB:CC:DD:EE:FF"; otherwise the message is dropped without a toast.
                    if (StaticBean.bleInfo.getBluetoothMac().contains(":") && StaticBean.bleInfo.getBluetoothMac().length() == 17) {
                        CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
                        try {
                            OpenDoorBluetoothUtil2.getIntance().connectBle(StaticBean.bleInfo.getBluetoothMac(), StaticBean.bleInfo.getDoorNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    break;
                case 1:
                    intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
                    startActivity(intent);
                    break;
                case 7:
                    ToastUtil.toastCenter(getApplicationContext(), "开门成功");
                    break;
                case 8:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on a new thread because the web service call blocks. It sends the user id, token, door
     * number and door model as a JSON string under RomoteOpenDoor, then posts 7 on IsSuccess, or 8
     * with ErrorMessage otherwise.
     */
    private void getRomoteOpenDoor(final String doorNumber, final int doorModel) {

        new Thread() {
            public void run() {

                try {
                    JSONObject  params2=new JSONObject();
                    params2.put("UserId", StaticBean.USERID);
                    params2.put("UserToken", StaticBean.UserToken);
                    params2.put("DoorNumber", doorNumber);
                    params2.put("MchID", doorModel);
                    String params = params2.toString();

                    String m = "RomoteOpenDoor";
                    String s = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", m, params);
                    //解析得到返回结果
                    JSONObject json = null;
                    try {
                        // A reply that fails to parse, or one without ErrorMessage, is printed
                        // and posts 8 with a general failure text.
                        json = new JSONObject(s);
                        boolean isSuccess = json.optBoolean("IsSuccess");
                        if (isSuccess) {
                            Message msg = new Message();
                            msg.what = 7;
                            Blehandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 8;
                            msg.obj = json.getString("ErrorMessage");
                            Blehandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Blehandler.sendMessage(Blehandler.obtainMessage(8, "开门失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Blehandler.sendMessage(Blehandler.obtainMessage(8, "开门失败"));
                }
            }
        }.start();

    }

    /**
     * Asks the server on a background thread whether the user is a Haikang visitor and saves the
     * answer in StaticBean.IsHaikangVisitor.
     */
    private void CheckHaikangVisitor() {
        new Thread() {
            public void run() {

                try {
                    JSONObject params2=new JSONObject();
                    params2.put("UserId", StaticBean.USERID);
                    params2.put("UserToken", StaticBean.UserToken);
                    String params = params2.toString();

                    String m = "CheckHaikangVisitor";
                    String s = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", m, params);
                    //解析得到返回结果
                    JSONObject json = null;
                    try {
                        // The reply is parsed only when it contains the IsHaikangVisitor key;
                        // otherwise the static flag keeps its old value, and a null reply throws
                        // inside the try and is only printed.
                        if (s.contains("IsHaikangVisitor")) {
                            json = new JSONObject(s);
                            boolean IsHaikangVisitor = json.optBoolean("IsHaikangVisitor", false);
                            if (IsHaikangVisitor) {
                                StaticBean.IsHaikangVisitor = true;
                            } else {
                                StaticBean.IsHaikangVisitor = false;
                            }

                            boolean isSuccess = json.optBoolean("IsSuccess");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }


}
