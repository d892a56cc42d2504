/*
 * Shows a visitor pass and shares it as an image. initData reads the intent extras, renders the
 * "passInfo" text as a 250 by 250 QR bitmap, and shows the door password, area name and valid
 * time. The share buttons capture layQRCodeBackground as a bitmap and save it as QRCode_Share.jpg.
 * That file is then sent to WeChat as a chat-session image with a thumbnail, or to QQ as a local
 * image. On Android 11 and later, both share paths first require all-files access. QQ results
 * return through onActivityResult to qqShareListener.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonDialog;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.FileUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.util.permission.JeezPermission;
import com.mitevia.jzsq.util.permission.PermissionListener;
import com.mitevia.jzsq.util.permission.PermissionsUtil;
import com.lanvezo.activity.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

/**
 * 访客电子通行证
 */

public class VisitorPassQRPolyActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton btnback;
    private TextView txttitle;
    private TextView tvAreaName;
    private TextView tvPassCode;
    private ImageView ivQRCode;
    private TextView tvVisitHint;
    private TextView tvTime;
    private IWXAPI wxApi;
    private LinearLayout layQRCodeBackground;
    private TextView tvWebChatShare;
    private TextView tvQQShare;
    /**
     * Holds the "passInfo" extra once initData runs; shareQRCodeToWeChat regenerates the QR bitmap
     * from it, and until then it is the empty string.
     */
    String strQR = "";
    /**
     * Created in setUpViewAndData; share2QQ needs it, so no share can run before setup.
     */
    Tencent mTencent;

    @Override
    protected void setUpViewAndData() {
        // The layout must be set before initView, because initView looks up every view with
        // findViewById; initData in turn writes into those views.
        setContentView(R.layout.activity_passqrpoly);
        mTencent = Tencent.createInstance(this.getString(R.string.QQsheraAppKey),
                this.getApplicationContext());
        // The same app key string is used for both creation and registration, and registration
        // happens before any wechatShare call sends a request.
        wxApi = WXAPIFactory.createWXAPI(this, this.getString(R.string.WXsheraAppKey));
        wxApi.registerApp(this.getString(R.string.WXsheraAppKey));
        initView();
        initData();
        changeWindowBrightness();
    }

    /**
     * Loads the file saved under CommonUtils.savePath, wraps it as an image message and sends it;
     * flag 0 selects the chat-session scene and any other value the timeline.
     */
    private void wechatShare(int flag, String filename) {
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap bmp = BitmapFactory.decodeFile(CommonUtils.savePath + filename);
        WXImageObject imageObject = new WXImageObject(bmp);
        msg.mediaObject = imageObject;
        // The thumbnail is fixed at 48 by 64 pixels whatever the source size; the source bitmap is
        // recycled only after both the image object and the thumbnail are built from it.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 48, 64, true);
        bmp.recycle();
        msg.thumbData = CommonUtils.Bitmap2Bytes(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, identifies this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Hands QQ an absolute local path, built the same way as in wechatShare; the outcome arrives
     * at qqShareListener.
     */
    private void share2QQ(String filename) {
        Bundle bundle = new Bundle();
        String imageUrl = CommonUtils.savePath + filename;
        System.out.println("imgUrl=" + imageUrl);
        bundle.putString("imageLocalUrl", imageUrl);
        bundle.putInt("req_type", 5);
        mTencent.shareToQQ(VisitorPassQRPolyActivity.this, bundle,
                qqShareListener);
    }

    /**
     * Receives QQ share outcomes, both from shareToQQ and from onActivityResult; each callback
     * logs a line and shows a short toast.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtil.e("-----分享取消------");
            ToastUtil.toastShort(VisitorPassQRPolyActivity.this, "分享取消");
        }

        @Override
        public void onComplete(Object response) {
            LogUtil.e("-----分享成功------");
            ToastUtil.toastShort(VisitorPassQRPolyActivity.this, "分享成功");

        }

        @Override
        public void onError(UiError e) {
            LogUtil.e("-----没安装QQ或分享失败------");
            ToastUtil.toastShort(VisitorPassQRPolyActivity.this,
                    "没安装QQ或分享失败");
        }
    };

    private void initView() {

        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(this);
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("访客邀请");

        tvAreaName = (TextView) findViewById(R.id.tvAreaName);
        // Hidden by default; initData shows it again only when the "AreaName" extra is non-empty.
        tvAreaName.setVisibility(View.GONE);
        tvPassCode = (TextView) findViewById(R.id.tvPassCode);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        tvVisitHint = (TextView) findViewById(R.id.tvVisitHint);
        tvTime = (TextView) findViewById(R.id.tvVisitTime);
        layQRCodeBackground = (LinearLayout) findViewById(R.id.layQRCodeBackground);
        tvWebChatShare = (TextView) findViewById(R.id.tvWebChatShare);
        tvWebChatShare.setOnClickListener(this);
        tvQQShare = (TextView) findViewById(R.id.tvQQShare);
        tvQQShare.setOnClickListener(this);
    }

    /**
     * Fills the views from the five string extras; an empty or missing password hides its line
     * entirely, while the valid time is always written after its label.
     */
    private void initData() {
        String areaName = getIntent().getStringExtra("AreaName");
        strQR = getIntent().getStringExtra("passInfo");
        String password = getIntent().getStringExtra("password");
        String time = getIntent().getStringExtra("time");
        String validTime = getIntent().getStringExtra("ValidTime");

        if (!TextUtils.isEmpty(password)) {
            tvPassCode.setText("开门密码 : " + password);
        } else {
            tvPassCode.setVisibility(View.GONE);
        }

        // The QR image is generated at 250 by 250 from strQR; shareQRCodeToWeChat regenerates it
        // with the same size.
        Bitmap bitmap = CommonUtils.createImage(this, strQR, 250, 250);

        ivQRCode.setImageBitmap(bitmap);

        tvTime.setText("有效时间 : " + validTime);
        if (!TextUtils.isEmpty(areaName)) {
            tvAreaName.setVisibility(View.VISIBLE);
            tvAreaName.setText(areaName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_img_back:
                finish();
                break;
            case R.id.tvWebChatShare:
                // When this package check returns true, WeChat sharing stops at a toast, and
                // neither permissions nor files are touched.
                boolean pageNameBl = CommonUtils.pageNameBl(this, "com.lanvezo.ZYactivity");
                if (pageNameBl) {
                    ToastUtil.toastShort(this, "暂不支持微信分享");
                } else {
                    // On Android 11 and later, without all-files access, a dialog is shown whose
                    // right button opens the manage-all-files settings screen; the return leaves
                    // onClick without sharing, so the user must tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // SDK_INT是一个常量，表示系统当前版本号
                        if (!Environment.isExternalStorageManager()) { // 没有所有文件访问权限
                            new CommonDialog(VisitorPassQRPolyActivity.this, "请允许" + getResources().getString(R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {

                                @Override
                                public void onBtnRightClick() {
                                    dismiss();
                                    Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");//跳转管理文件列表
                                    startActivity(intent);
                                }

                                @Override
                                public void onBtnLeftClick() {
                                    dismiss();
                                }
                            }.show();
                            return;
                        }
                    }
                    // The first text is passed as the tip toward the settings page and the second
                    // as the denial notice; both go to requestPermission.
                    PermissionsUtil.TipInfo tipInfo1 = new PermissionsUtil.TipInfo("分享功能需要存储卡权限。" + "\n \n " + "请点击 \"设置\"-\"权限\"-打开所需权限。", "分享功能需要存储卡权限，没有授权将无法使用。");

                    // Below Android 11 the share runs only once storage permission is granted;
                    // from Android 11 on, all-files access was already checked above.
                    PermissionsUtil.requestPermission(VisitorPassQRPolyActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(String[] permissions) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                shareQRCodeToWeChat();
                            }
                        }

                        @Override
                        public void permissionDenied(String[] permissions) {

                        }
                    }, JeezPermission.storagePermissions, true, tipInfo1);
                    // On Android 11 and later, the share runs straight after the request call
                    // instead of inside permissionGranted, because all-files access was already
                    // confirmed above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        shareQRCodeToWeChat();
                    }
                }
                break;
            case R.id.tvQQShare:
                // The QQ path repeats the all-files check but makes no runtime storage request; it
                // saves through saveBitmapFile, which also takes the activity.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // SDK_INT是一个常量，表示系统当前版本号
                        if (!Environment.isExternalStorageManager()) { // 没有所有文件访问权限
                            new CommonDialog(VisitorPassQRPolyActivity.this, "请允许" + getResources().getString(R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {

                                @Override
                                public void onBtnRightClick() {
                                    dismiss();
                                    Intent intent = new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");//跳转管理文件列表
                                    startActivity(intent);
                                }

                                @Override
                                public void onBtnLeftClick() {
                                    dismiss();
                                }
                            }.show();
                            return;
                        }
                    }

                    // A false return and an IOException both end in the same screenshot-failure
                    // toast, and QQ is contacted only after a successful save.
                    if (CommonUtils.saveBitmapFile(VisitorPassQRPolyActivity.this, FileUtil.getViewBitmap(layQRCodeBackground), "QRCode_Share.jpg")) {
                        share2QQ("QRCode_Share.jpg");
                    } else {
                        ToastUtil.toastShort(this, "获取屏幕截图失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.toastShort(this, "获取屏幕截图失败");
                }
                break;
        }
    }

    /**
     * Sets a freshly generated QR bitmap before capturing the layout, so the saved image holds
     * that bitmap; the final call runs on every path, including failures.
     */
    private void shareQRCodeToWeChat() {
        ivQRCode.setImageBitmap(CommonUtils.createImage(this,
                strQR, 250, 250));
        try {
            if (CommonUtils.saveBitmap2File(FileUtil.getViewBitmap(layQRCodeBackground), "QRCode_Share.jpg")) {

                // The image file is written before this check, so it exists even when WeChat is
                // not installed.
                if (wxApi.isWXAppInstalled()) {
                    wechatShare(0, "QRCode_Share.jpg");
                } else {
                    ToastUtil.toastShort(this, "没有安装微信");
                }
            } else {
                ToastUtil.toastShort(this, "获取屏幕截图失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toastShort(this, "获取屏幕截图失败");
        }
        ivQRCode.setImageBitmap(CommonUtils.createImage(this,
                strQR, 250, 250));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Forwards the result to the Tencent SDK with qqShareListener, so that QQ share outcomes
        // reach the same callbacks; super is not called here.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                qqShareListener);
    }
}
