/*
 * Shows one news item's detail screen: title, date, optional read count and an HTML body in a
 * WebView, plus an optional event signup block and a share sheet for WeChat and QQ. The item comes
 * either as a serialized HomeBean in the intent or, when absent, is fetched by the id of the last
 * entry in StaticBean.HomePushbeanList and then parsed by parseHomeInfo. All view updates go
 * through one Handler. Worker threads post results to it by message code, and getData posts 1 and
 * then, 50 ms later, 2 to show a progress dialog and fill the views. Signup count requests run in
 * getValue on a background thread and also set the static limitSignupNum that message 105 and
 * IWillSignup compare against.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonDialog;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页资讯详情页面
 */
public class Home_Info_Show extends BaseActivity implements OnClickListener{

    private static final String tag = Home_Info_Show.class.getSimpleName();
    /**
     * Message code handed to WebServiceUtil with the GetNewsInfo request; the handler's matching
     * case passes the response string to parseHomeInfo.
     */
    private static final int Msg_Get_Ad_Link_Content = 13;
    private TextView txtleft;
    private TextView txttitle = null;
    private TextView txtname;
    private TextView txtdate;
    private WebView txtinfo;
    private HomeBean homeInfo;
    private ImageView homeimg;
    private LinearLayout layimg;
    /**
     * Set only on the push path, from the last push entry; parseHomeInfo parses it into the
     * content id, and message 2 requests the signup count only when it is non-empty and not "0".
     */
    private String adNewsId;
    private CustomProgressDialog progressDialog;
    private ImageButton btnback;
    private Handler handler;

    /**
     * Static, so it is shared by every instance; each signup-count response overwrites it with
     * LimitNumber, and 0 is treated as no limit by message 105 and IWillSignup.
     */
    public static int limitSignupNum;
    /**
     * Starts from the server count in message 105 and grows by the number the signup screen
     * returns in onActivityResult.
     */
    private int signupPersonNum;
    private View laySignUp;
    private TextView tvSignupRemainTime;
    private TextView tv_YDNum;
    private TextView tvAlreadySignupNum;
    private TextView tvIWillSignup;

    private String title = null;
    private String info = null;
    private String img = null;
    private String date = null;
    /**
     * Platform release string; setUpViewAndData relaxes StrictMode unless it is exactly "2.2".
     */
    public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;
    private int i = 0;
    /**
     * Text zoom levels as percentages, e.g. LARGER is 150; FONT_SIZES holds the middle three of
     * the five levels.
     */
    public enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);
        int value;
        private TextSize(int value) {
            this.value = value;
        };
    }
    public static final TextSize[] FONT_SIZES = {TextSize.SMALLER, TextSize.NORMAL, TextSize.LARGER};
    private Intent intent;
    private TextView titleName;
    private ImageButton btnmenu;
    private IWXAPI wxApi;
    Tencent mTencent;
    /**
     * Set when a tap on the signup block sends a user who is not logged in to RegisterDialog, so
     * onResume refreshes the signup count once after a successful login.
     */
    private boolean isLoginReturn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // permitAll stops StrictMode from flagging disk or network work on the main thread for the
        // rest of this thread.
        if(!VERSION_2.equals("2.2")){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.home_info_show);
        // Null when the screen is opened from a push; the else branch below then fetches the item
        // by id.
        homeInfo = (HomeBean) getIntent().getSerializableExtra("HomeBean");
        findViews();
        // Created before any request starts, because every worker thread and getData post to this
        // handler.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Case 1 opens the progress dialog; case 2 closes it once the item has been
                    // rendered.
                    case 1:
                        startProgressDialog();
                        break;

                    case 2:
                        if (homeInfo != null) {
                            txtname.setText(homeInfo.getHtitle());
                            // The read count is shown only when it is non-empty, not "0" and
                            // CommonUtils.pageNameBl returns true for the quoted package name.
                            if (!TextUtils.isEmpty(homeInfo.getHitCount())
                                    &&!homeInfo.getHitCount().equals("0")
                                    && CommonUtils.pageNameBl(Home_Info_Show.this, "com.lanvezo.NJactivity")) {
                                tv_YDNum.setVisibility(View.VISIBLE);
                                tv_YDNum.setText("阅读量:"+homeInfo.getHitCount());
                            }

                            info = homeInfo.getHinfo();
                            // A non-empty body is wrapped in head tags with a UTF-8 charset and a
                            // device-width viewport so that it fits the screen; an empty body
                            // leaves the WebView as it is.
                            if (!"".equals(info)) {
                                info = "<head>\n"
                                        + "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n"
                                        + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,maximum-scale=2.0,minimum-scale=1.0,user-scalable=no\" />\n"
                                        + "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />\n"
                                        + "    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" />\n"
                                        + "    <meta name=\"format-detection\" content=\"telephone=no\" />\n"
                                        + "<head>\n" + "<body>"
                                        + info + "</body>";

                                // These settings replace the ones made in findViews: zoom and
                                // overview mode are turned off, and the text reflows into a single
                                // column.
                                WebSettings webSettings = txtinfo.getSettings();
                                // 设置在 WebView 内部是否采用概述模式加载页面
                                webSettings.setLoadWithOverviewMode(false);
                                // 设置 WebView 是否阻止网络图像数据
                                webSettings.setBlockNetworkImage(false);
                                webSettings.setSupportZoom(false);
                                webSettings.setBuiltInZoomControls(false);

                                // 单列排版
                                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                webSettings.setUseWideViewPort(true);

                                txtinfo.getSettings().setBuiltInZoomControls(false);
                                // Loaded as an inline UTF-8 HTML string with no base URL rather
                                // than fetched from the server.
                                txtinfo.loadDataWithBaseURL(null,info, "text/html",
                                        "utf-8", null);

                                txtinfo.getSettings().setJavaScriptEnabled(true);
                                txtinfo.setClickable(false);
                            }

                            // Activity items get the remaining-time label, which starts its own
                            // minute refresh loop, and the signup block; the date is left-aligned
                            // so both fit.
                            if (homeInfo.ishIsActivity()) {
                                txtdate.setGravity(Gravity.LEFT);
                                tvSignupRemainTime.setVisibility(View.VISIBLE);
                                refreshSignupRemainTime();

                                laySignUp.setVisibility(View.VISIBLE);

                                // adNewsId is set only on the push path, so this requests the
                                // count for fetched items; intent items already requested it in
                                // setUpViewAndData.
                                if (!TextUtils.isEmpty(adNewsId) && !adNewsId.equals("0")) {
                                    getSignupPersonNum();
                                }
                            }
                            // Picks DateUtil.getCommonDate or DateUtil.getDDDate for the date,
                            // depending on the same pageNameBl check.
                            if (!CommonUtils.pageNameBl(Home_Info_Show.this, "com.lanvezo.NJactivity")) {
                                txtdate.setText(DateUtil.getCommonDate(homeInfo.getHdate()));
                            } else {
                                txtdate.setText(DateUtil.getDDDate(homeInfo.getHdate()));
                            }
                            // Closes both the dialog from case 1 and the one opened by
                            // getNewsInfoById.
                            stopProgressDialog();
                        }
                        break;
                    // Minute tick scheduled by refreshSignupRemainTime; it reschedules itself
                    // while signup is running.
                    case 102:
                        refreshSignupRemainTime();
                        break;

                    case Msg_Get_Ad_Link_Content:
                        parseHomeInfo(msg.obj.toString());
                        break;

                    case 103:
                        ToastUtil.toastShort(Home_Info_Show.this, "没有进行住户认证");
                        break;

                    case 105:
                        // The payload is "Count,State" built in getValue. For example, "12,1"
                        // shows 12人 and 已报名. "12,0" with a limit of 12 shows 人数已满, and with no
                        // limit the label is left unchanged.
                        String person = (String) msg.obj;
                        signupPersonNum = Integer.parseInt(person.split(",")[0]);

                        tvAlreadySignupNum.setText(signupPersonNum + "人");
                        if ("1".equals(person.split(",")[1])) {
                            tvIWillSignup.setText("已报名");
                        } else {
                            if (limitSignupNum != 0 && signupPersonNum == limitSignupNum) {
                                tvIWillSignup.setText("人数已满");
                            }
                        }
                        break;

                    // Shows the server's ErrorMessage and closes any open progress dialog.
                    case 107:
                        ToastUtil.toastShort(Home_Info_Show.this, msg.obj+"");
                        stopProgressDialog();
                        break;

                    default:
                        break;
                }
            }
        };
        if (homeInfo != null) {
            // Entries from the signup list do not carry the activity flag, so it is forced on
            // here; the signup count is then requested below.
            if (getIntent().getBooleanExtra("isFromMySignupActivity", false)) {
                /*已报名的列表进入时，由于HomeBean的homeInfo属性没有相应赋值，因而点开的时候homeInfo的IsActivity属性默认是false*/
                homeInfo.sethIsActivity(true);
            }

            if (homeInfo.ishIsActivity()) {
                getSignupPersonNum();
            }
            // The hit counter is called only under the pageNameBl check and only for a non-zero
            // content id.
            if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")&&homeInfo.getContentID()!=0){
                OnReHitCount();
            }
        } else {
            // Uses the last push entry: its id is read and requested, then the entry is removed,
            // so a later open takes the previous entry.
            if(StaticBean.HomePushbeanList.size()>0) {
                adNewsId = StaticBean.HomePushbeanList.get(StaticBean.HomePushbeanList.size() - 1).getMValue();
                getNewsInfoById(adNewsId);

                try {
                    StaticBean.HomePushbeanList.remove(StaticBean.HomePushbeanList.size() - 1);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }else{
                // With neither an intent item nor a pending push, there is nothing to show, so the
                // screen closes.
                ToastUtil.toastShort(Home_Info_Show.this, "获取资讯内容失败");
                finish();
            }
        }

        ApplicationManager.pushActivity(this);
    }

    /**
     * Fills the label from DateUtil.getRemainTime for the signup window. While the text starts
     * with 剩余, message 102 repeats this every 60 s; any other text, such as not started or ended,
     * ends the loop. onDestroy removes any pending 102.
     */
    private void refreshSignupRemainTime() {
        tvSignupRemainTime.setText(DateUtil.getRemainTime(homeInfo.gethSignupStartTime(), homeInfo.gethSignupEndTime()));
        if (tvSignupRemainTime.getText().toString().trim().startsWith("剩余")) {
            handler.sendEmptyMessageDelayed(102, 60*1000);
        }
    }

    @Override
    protected void onResume() {
        // Re-renders on every resume. While a pushed item is still loading, homeInfo is null, so
        // case 2 skips and the dialog stays open until parseHomeInfo calls getData again.
        getData();
        // The flag is cleared first, so a login return refreshes the count only once.
        if (isLoginReturn && CommonUtils.isLogin()) {
            isLoginReturn = false;

            getSignupPersonNum();
        }
        super.onResume();
    }

    public void findViews() {
        titleName = (TextView) findViewById(R.id.txtname);
        titleName.setText("资讯详情");
        txtname = (TextView) findViewById(R.id.homeinfotitle);
        // Bold is faked through the paint rather than set with a typeface.
        TextPaint tp = txtname.getPaint();
        tp.setFakeBoldText(true);
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        // Zoom is enabled here, but case 2 disables it whenever a body is loaded; a color of 0
        // makes the background transparent.
        txtinfo = (WebView) findViewById(R.id.homeinfo);
        WebSettings webSettings = txtinfo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        webSettings.setUseWideViewPort(true);
        txtinfo.setBackgroundColor(0);
        txtinfo.getSettings().setLoadWithOverviewMode(true);
        txtinfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        homeimg = (ImageView) findViewById(R.id.homeinfoimg);
        txtdate = (TextView) findViewById(R.id.homeinfodate);

        laySignUp = findViewById(R.id.laySignUp);
        laySignUp.setOnClickListener(this);
        tvSignupRemainTime = (TextView) findViewById(R.id.tvSignupRemainTime);
        tv_YDNum = (TextView) findViewById(R.id.tv_YDNum);
        tvAlreadySignupNum = (TextView) findViewById(R.id.tvAlreadySignupNum);
        tvIWillSignup = (TextView) findViewById(R.id.tvIWillSignup);

        btnmenu = (ImageButton) findViewById(R.id.top_img_menu);
        // Both branches set the share icon and open showFXDialog. The button is shown here only
        // when the item came with the intent; for fetched items, parseHomeInfo shows it under the
        // pageNameBl check.
        if (CommonUtils.pageNameBl(Home_Info_Show.this, "com.lanvezo.NJactivity")){
            btnmenu.setImageResource(R.drawable.ic_share);
            btnmenu.setBackgroundResource(R.drawable.btn_back_bg);
            if(homeInfo!=null) {
                btnmenu.setVisibility(View.VISIBLE);
            }
            btnmenu.setOnClickListener(new OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               showFXDialog();
                                           }
                                       }
            );

        }else {
            btnmenu.setImageResource(R.drawable.ic_share);
            btnmenu.setBackgroundResource(R.drawable.btn_back_bg);
            if (homeInfo != null) {
                btnmenu.setVisibility(View.VISIBLE);
            }
            btnmenu.setOnClickListener(new OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               showFXDialog();
                                           }
                                       }
            );
        }

    }

    /**
     * Builds a bottom sheet from photo_choose_dialog and relabels three of its buttons as WeChat
     * friend, WeChat moments and QQ friend; the cancel button only closes it.
     */
    private void showFXDialog() {
        View outerView = LayoutInflater.from(Home_Info_Show.this).inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(Home_Info_Show.this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(outerView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        // Setting y to the display height places the window at the bottom edge, and its width
        // spans the screen.
        int height = window.getWindowManager().getDefaultDisplay().getHeight();
        lp.y = height;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        dialog.show();
        //微信好友
        Button btnTakePhoto = (Button) outerView.findViewById(R.id.btn_mobilephone);
        btnTakePhoto.setText("微信好友分享");
        btnTakePhoto.setVisibility(View.VISIBLE);
        //微信朋友圈
        Button btnNativePhoto = (Button) outerView.findViewById(R.id.btn_phone);
        btnNativePhoto.setText("微信朋友圈分享");
        btnNativePhoto.setVisibility(View.VISIBLE);
        TextView textv = (TextView) outerView.findViewById(R.id.text1);
        textv.setVisibility(View.VISIBLE);
        //QQ好友
        Button btnSaveLocal = (Button) outerView.findViewById(R.id.btn_message);
        btnSaveLocal.setText("QQ好友分享");
        btnSaveLocal.setVisibility(View.VISIBLE);

        Button btnDismiss = (Button) outerView.findViewById(R.id.btn_cancel);// 关闭Dialog
        btnDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Flag 0 sends to a WeChat chat. Any exception shows 分享失败, and the sheet closes either
        // way.
        btnTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    wechatShare(0);
                }catch (Exception e){
                    ToastUtil.toastShort(Home_Info_Show.this,"分享失败");
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        btnNativePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On Android 11 and later without all-files access, this prompts the user and
                    // returns before dismiss, so the share sheet stays open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //适配android 11
                        if (!Environment.isExternalStorageManager()) {

                            new CommonDialog(Home_Info_Show.this,
                                    "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用",
                                    "取消", "设置") {
                                public void onBtnRightClick() {
                                    dismiss();
                                    /*申请所有文件管理权限*/
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    Home_Info_Show.this.startActivity(intent);
                                }

                                public void onBtnLeftClick() {
                                    dismiss();
                                }
                            }.show();
                            return;
                        }
                    }
                    // Flag 1 sends to the WeChat moments timeline.
                    wechatShare(1);
                }catch (Exception e){
                    ToastUtil.toastShort(Home_Info_Show.this,"分享失败");
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        btnSaveLocal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //适配android 11
                        if (!Environment.isExternalStorageManager()) {

                            new CommonDialog(Home_Info_Show.this,
                                    "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用",
                                    "取消", "设置") {
                                public void onBtnRightClick() {
                                    dismiss();
                                    /*申请所有文件管理权限*/
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    Home_Info_Show.this.startActivity(intent);
                                }

                                public void onBtnLeftClick() {
                                    dismiss();
                                }
                            }.show();
                            return;
                        }
                    }
                    // The QQ share runs after the same all-files access check.
                    share2QQ();
                }catch (Exception e){
                    ToastUtil.toastShort(Home_Info_Show.this,"分享失败");
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * Repeats the all-files access check because the WeChat friend button calls this without
     * checking first.
     */
    private void wechatShare(final int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //适配android 11
            if (!Environment.isExternalStorageManager()) {

                new CommonDialog(Home_Info_Show.this,
                        "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用",
                        "取消", "设置") {
                    public void onBtnRightClick() {
                        dismiss();
                        /*申请所有文件管理权限*/
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        Home_Info_Show.this.startActivity(intent);
                    }

                    public void onBtnLeftClick() {
                        dismiss();
                    }
                }.show();
                return;
            }
        }
        // The API object is created and registered with the app key from resources on every share.
        wxApi = WXAPIFactory.createWXAPI(Home_Info_Show.this, getString(R.string.WXsheraAppKey));
        wxApi.registerApp(getString(R.string.WXsheraAppKey));
        WXWebpageObject webpageObject = new WXWebpageObject();
        // Every "mall/" in the base URL is removed when the URL ends with it. For example,
        // ".../api/mall/" becomes ".../api/", giving ".../api/News/detail-42.html" for id 42, or
        // lowercase "news" under the pageNameBl check.
        String baseUrl = StaticBean.baseurl1;
        if (StaticBean.baseurl1.endsWith("mall/")) {
            baseUrl =  StaticBean.baseurl1.replace("mall/", "");
        }
        String finalUrl = baseUrl + "News/detail" + "-" + homeInfo.getContentID() + ".html";
        if(CommonUtils.pageNameBl(Home_Info_Show.this, "com.lanvezo.NJactivity")){
            finalUrl = baseUrl + "news/detail" + "-" + homeInfo.getContentID() + ".html";
        }
        webpageObject.webpageUrl = finalUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = homeInfo.getHtitle();
        msg.description = homeInfo.getBriefbontent();
        // The cover needs the network, which the main thread may not use, so the rest of the share
        // runs on a worker thread; a failure there is shown as 分享失败 on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false when an exception is thrown or sendReq refuses, and either case
                // shows the failure toast on the UI thread.
                boolean sent = false;
                try {
                    if (!TextUtils.isEmpty(homeInfo.getHimg())) {
                        // The cover is loaded through getBitmap, scaled to 200x200 and recycled
                        // right after being set on the message; with no image URL, the share goes
                        // without a thumbnail.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(getBitmap(homeInfo.getHimg()), 200, 200, true);
                        msg.setThumbImage(thumbBmp);
                        thumbBmp.recycle();
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds tags this request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    // WeChat refuses the request when it is not installed.
                    sent = wxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!sent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toastShort(Home_Info_Show.this, "分享失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the same detail URL as wechatShare and hands the title, summary and image URL to the
     * QQ SDK. The outcome reaches qqShareListener through the call in onActivityResult.
     */
    private void share2QQ() {
        mTencent = Tencent.createInstance(getString(R.string.QQsheraAppKey), this.getApplicationContext());
        Bundle params = new Bundle();
        String baseUrl = StaticBean.baseurl1;
        if (StaticBean.baseurl1.endsWith("mall/")) {
            baseUrl =  StaticBean.baseurl1.replace("mall/", "");
        }
        String finalUrl = baseUrl + "News/detail" + "-" + homeInfo.getContentID() + ".html";
        if(CommonUtils.pageNameBl(Home_Info_Show.this, "com.lanvezo.NJactivity")){
            finalUrl = baseUrl + "news/detail" + "-" + homeInfo.getContentID() + ".html";
        }
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, finalUrl);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, homeInfo.getHtitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, homeInfo.getBriefbontent());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, homeInfo.getHimg());
        mTencent.shareToQQ(this, params, qqShareListener);
    }

    /**
     * Downloads each image synchronously from its URL and returns null on any failure; the bounds
     * use the image's own size.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            try {
                drawable = Drawable.createFromStream(new URL(source).openStream(), "");
            } catch (Exception e) {
                return null;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 1, drawable.getIntrinsicHeight() * 1);
            return drawable;
        }
    };

    /**
     * Cancel and success are only logged; an error also shows 分享失败.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtil.e("-----分享取消------");
        }
        @Override
        public void onComplete(Object response) {
            LogUtil.e("-----分享成功------");
        }
        @Override
        public void onError(UiError e) {
            LogUtil.e("-----没安装QQ或分享失败------");
            ToastUtil.toastShort(Home_Info_Show.this, "分享失败");
        }
    };

    /**
     * 从服务器获取图片
     */
    public static Bitmap getBitmap(String url) {
        // loadImageSync blocks until the image is downloaded or read from the memory or disk
        // cache, so callers must be off the main thread, as wechatShare's worker is.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 当此图片下载过一次后，是否应该保存在内存中
                .cacheOnDisc(true) // 当此图片下载过一次后，是否应该保存在硬盘中
                .build();
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url,options);
        return bitmap;
    }

    /**
     * Without a network, this returns before opening the dialog. UserId is 0 when no user id is
     * stored, and the response is expected back as message 13.
     */
    private void getNewsInfoById(final String adNewsId) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(Home_Info_Show.this, "没有连接网络");
            return;
        }
        startProgressDialog("正在努力加载...");
        JSONObject json = new JSONObject();
        try {
            json.put("UserId", !TextUtils.isEmpty(StaticBean.USERID) ? Integer.parseInt(StaticBean.USERID) : 0);
            json.put("UserToken", StaticBean.UserToken);
            json.put("NewsId", adNewsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = json.toString();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse("http://tempuri.org/",  "GetNewsInfo",strEntity, Msg_Get_Ad_Link_Content, handler);
            }
        });
        thread.start();

    }

    /**
     * Builds a fresh HomeBean from the response, using adNewsId as the content id. optString gives
     * "" for missing fields, and a missing IsActivity reads as false. getData then renders it; an
     * empty result does nothing.
     */
    private void parseHomeInfo(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                homeInfo = new HomeBean();
                homeInfo.setContentID(Integer.parseInt(adNewsId));
                homeInfo.setHtitle(obj.optString("Title"));
                homeInfo.setHinfo(obj.optString("Content"));
                homeInfo.setHdate(obj.optString("Date"));
                homeInfo.setHitCount(obj.optString("HitCount"));
                homeInfo.setHimg(obj.optString("PicUrl"));
                homeInfo.setBriefbontent(obj.optString("BriefContent"));

                homeInfo.sethIsActivity(obj.optBoolean("IsActivity"));/*是否有报名功能*/
                homeInfo.sethSignupStartTime(obj.optString("ActivityBeginTime"));
                homeInfo.sethSignupEndTime(obj.optString("ActivityEndTime"));

                homeInfo.sethCategoryName(obj.optString("CategoryName"));
                if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
                    btnmenu.setVisibility(View.VISIBLE);
                }
                getData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The 50 ms gap lets message 1 show the progress dialog before message 2 renders. The extra
     * Handler is created on the main thread, which is the thread that calls getData from onResume
     * and parseHomeInfo.
     */
    public void getData() {
        handler.sendEmptyMessage(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 50L);
    }

    
    /**
     * Reports a view of this item to AddHitCountByCmsContent; result code 0 falls into the
     * handler's default case, so the response is ignored.
     */
    public void OnReHitCount() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id", homeInfo.getContentID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = json.toString();
        final String arrayInfo = json.toString().replaceAll("\"\\[", "\\[").replaceAll("\\]\"","\\]");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse("http://tempuri.org/",  "AddHitCountByCmsContent",strEntity, 0, handler);
            }
        });
        thread.start();

    }

    @Override
    protected void onDestroy() {
        // Cancels the pending minute tick so message 102 does not fire after the screen is
        // destroyed.
        stopProgressDialog();
        if (handler != null) {
            handler.removeMessages(102);
        }
        super.onDestroy();
    }

    /**
     * Checks run in order: not started, ended, already signed up, full (limit non-zero and count
     * at or above it), company member. Only then does the signup screen open, with the remaining
     * places passed along, e.g. limit 20 and count 15 gives 5.
     */
    private void IWillSignup() {
        String remainingText = tvSignupRemainTime.getText().toString().trim();
        if ("报名还未开始".equals(remainingText)) {
            ToastUtil.toastShort(Home_Info_Show.this, "报名还未开始");
        } else if ("报名已结束".equals(remainingText)) {
            ToastUtil.toastShort(Home_Info_Show.this, "报名已结束");
        } else if ("已报名".equals(tvIWillSignup.getText().toString().trim())) {
            ToastUtil.toastShort(this, "您已报名");
        } else {
            if (limitSignupNum != 0 && limitSignupNum <= signupPersonNum) {
                ToastUtil.toastShort(Home_Info_Show.this, "报名人数已满");
            } else {
                if (StaticBean.IsCompanyMember) {
                    ToastUtil.toastShort(Home_Info_Show.this, "您不能使用该功能，如有疑问请联系管理员");
                } else {
                    Intent intent = new Intent(Home_Info_Show.this, CommunityAcitivitySignUpActivity.class);
                    intent.putExtra("newsId", homeInfo.getContentID());
                    intent.putExtra("remianSignupNum", limitSignupNum - signupPersonNum);
                    // Request code 301 is matched in onActivityResult.
                    startActivityForResult(intent, 301);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The network is checked first; a user who is not logged in is sent to RegisterDialog
            // instead of signing up.
            case R.id.laySignUp:
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ToastUtil.toastShort(Home_Info_Show.this, "没有连接网络");
                    return;
                }
                if (CommonUtils.isLogin()) {
                    IWillSignup();
                } else {
                    Intent intent = new Intent(this, RegisterDialog.class);
                    StaticBean.ACTNUM = 0;
                    StaticBean.RETURNS = false;
                    startActivity(intent);

                    isLoginReturn = true;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, not only 301, is also passed to the QQ SDK so that qqShareListener receives
        // share outcomes.
        super.onActivityResult(requestCode, resultCode, data);
        // For example, a count of 12 and a returned signupNum of "2" show 14人 and set the label to
        // 已报名.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            String signupNum = data.getStringExtra("signupNum");
            if (!TextUtils.isEmpty(signupNum)) {
                signupPersonNum += Integer.parseInt(signupNum);
                tvAlreadySignupNum.setText(signupPersonNum + "人");
                tvIWillSignup.setText("已报名");
            }
        }
        /* 注意：必须添加以下代码 QQ分享返回结果 */
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    /**
     * Sends the stored user id when logged in, otherwise 0, together with the content id; request
     * type 202 routes the reply to message 105, 103 or 107.
     */
    private void getSignupPersonNum() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(Home_Info_Show.this, "没有连接网络");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            if (CommonUtils.isLogin()) {
                json.put("UserId", Integer.parseInt(StaticBean.USERID));
            } else {
                json.put("UserId", 0);
            }
            json.put("UserToken", StaticBean.UserToken);
            json.put("NewsId", homeInfo.getContentID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = json.toString();
        getValue(StaticBean.URL, "http://tempuri.org/", "GetActivityRegiterCount", param, 202);
    }

    /**
     * Calls the web service synchronously on a new thread and parses IsSuccess, ErrorMessage and
     * LimitNumber. A null result or a parse failure posts nothing.
     */
    private void getValue(final String url, final String nameSpace, final String methodName, final String param, final int requestType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resultStr = WebServiceUtil.CallWebService(url, nameSpace, methodName, param);
                    if (resultStr != null) {
                        try {
                            JSONObject obj = new JSONObject(resultStr);
                            String isSuccess = obj.optString("IsSuccess");
                            String erroeMessage = obj.optString("ErrorMessage");

                            // Set on the worker thread before message 105 is posted, so case 105
                            // compares against this response's limit; optInt gives 0 when the
                            // field is absent.
                            limitSignupNum = obj.optInt("LimitNumber");
                            /**========== 根据不同的请求类型处理不同的响应数据 ==========*/
                            if (requestType == 202) {
                                if (isSuccess.equals("true")) {
                                    handler.obtainMessage(105, obj.optString("Count") + "," + obj.optString("State")).sendToTarget();
                                } else {
                                    if ("false".equals(obj.optString("IsRightUser"))) {
                                        handler.sendEmptyMessage(103);
                                    } else {
                                        handler.obtainMessage(107, erroeMessage).sendToTarget();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The back button only finishes the screen.
     */
    class ClickBack implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

}
