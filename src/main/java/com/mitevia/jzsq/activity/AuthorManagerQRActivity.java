/*
 * Shows one visitor invitation as a QR code with its door password and visit date, and shares a
 * screenshot of it to WeChat or QQ. The four intent extras come from AuthorManagerHistoryActivity,
 * and setUpViewAndData creates the QQ and WeChat API objects before initView and initData fill the
 * screen. A share tap renders layQRCodeBackground into QRCode_Share.jpg under
 * CommonUtils.savePath, and wechatShare or share2QQ then reads that file back. QQ results come
 * back through onActivityResult, which forwards them to qqShareListener.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonDialog;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.FileUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

public class AuthorManagerQRActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnback;
    private TextView txttitle;
    private TextView tvAreaName;
    private TextView tvPassCode;
    private ImageView ivQRCode; //用于显示电子二维码
    private LinearLayout layQRCodeBackground;//用于截屏

    private TextView tvVisitHint,tvTime,tvWebChatShare,tvQQShare;//访客提示批注 ，截屏后友情提示语设置
    private IWXAPI wxApi;
    /**
     * Full text from the "passInfo" extra; the screen normally encodes only the part starting at
     * "QRCode=", while the WeChat screenshot briefly encodes the whole text.
     */
    String strQR = "";
    Tencent mTencent;

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_authormanagerqr);

        // Both app ids come from string resources, and WeChat registration uses the same id that
        // created wxApi.
        mTencent = Tencent.createInstance(getString(R.string.QQsheraAppKey), getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey));
        wxApi.registerApp(getString(R.string.WXsheraAppKey));

        initView();
        initData();
        changeWindowBrightness();
    }


    /**
     * 微信分享
     */

    private void wechatShare(int flag,String imgUrl) {

        // The saved screenshot is decoded and sent as the full image, along with a 48x64 thumbnail
        // scaled from it; the current time in milliseconds tags the request.
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap  bitmap = BitmapFactory.decodeFile(CommonUtils.savePath+imgUrl);
        WXImageObject imgObj = new WXImageObject(bitmap);
        msg.mediaObject = imgObj;
        Bitmap b = Bitmap.createScaledBitmap(bitmap, 48, 64, true);
        bitmap.recycle();
        msg.thumbData = CommonUtils.Bitmap2Bytes(b);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of 0 sends to a chat session and any other value to the timeline; onClick only
        // passes 0.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Receives QQ share outcomes once onActivityResult forwards them, and reports each outcome
     * with a toast.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            LogUtil.e("-----分享取消------");
            ToastUtil.toastShort(AuthorManagerQRActivity.this,"分享取消");
        }

        @Override
        public void onComplete(Object response) {
            LogUtil.e("-----分享成功------");
            ToastUtil.toastShort(AuthorManagerQRActivity.this,"分享成功");
        }

        @Override
        public void onError(UiError e) {
            LogUtil.e("-----没安装QQ或分享失败------");
            ToastUtil.toastShort(AuthorManagerQRActivity.this,"没安装QQ或分享失败");

        }
    };

    /**
     * QQ分享
     *
     */
    private void share2QQ(String filename) {
        // The file must already exist, because the QQ branch of onClick writes it just before
        // calling this method; it is shared by local path as an image-type share.
        final Bundle params = new Bundle();
        String imgUrl =  CommonUtils.savePath +filename;
        System.out.println("imgUrl" + "=" + imgUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,imgUrl);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        mTencent.shareToQQ(AuthorManagerQRActivity.this, params, qqShareListener);

    }

    private void initView() {
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(this);
        txttitle = (TextView)findViewById(R.id.txtname);
        txttitle.setText("访客邀请");

        tvAreaName = (TextView) findViewById(R.id.tvAreaName);
        tvAreaName.setVisibility(View.GONE);
        tvPassCode = (TextView) findViewById(R.id.tvPassCode);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        tvVisitHint=(TextView) findViewById(R.id.tvVisitHint);
        tvTime=(TextView)findViewById(R.id.tvVisitTime);
        layQRCodeBackground=(LinearLayout)findViewById(R.id.layQRCodeBackground);

        tvWebChatShare=(TextView) findViewById(R.id.tvWebChatShare);
        tvWebChatShare.setOnClickListener(this);
        tvQQShare=(TextView) findViewById(R.id.tvQQShare);
        tvQQShare.setOnClickListener(this);

    }

    private void initData() {

        String areaName = getIntent().getStringExtra("AreaName");
        strQR = getIntent().getStringExtra("passInfo");
        String passCode = getIntent().getStringExtra("password");
        String strTime = getIntent().getStringExtra("time");

        // A null or empty password hides the password line.
        if(!TextUtils.isEmpty(passCode)){
            String strPasswordDesc = "开门密码 : " + passCode ;
            tvPassCode.setText(strPasswordDesc);
        }else{
            tvPassCode.setVisibility(View.GONE);
        }

        // Only the text from "QRCode=" onward is encoded, so "abc?QRCode=XYZ" becomes
        // "QRCode=XYZ", at 250 by 250.
        ivQRCode.setImageBitmap(CommonUtils.createImage(AuthorManagerQRActivity.this,
                strQR.substring(strQR.indexOf("QRCode="),strQR.length()), 250, 250));
        // Only the first ten characters of the formatted date are shown.
        tvTime.setText("到访时间 : "+ DateUtil.getCommonDate(strTime).substring(0,10)+"（仅当天有效）"); ;
        // initView hides the area name, so it appears only when the extra is non-empty.
        if(!TextUtils.isEmpty(areaName)){
            tvAreaName.setVisibility(View.VISIBLE);
            tvAreaName.setText(areaName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_img_back: // 返回
                this.finish();
                break;
            case R.id.tvWebChatShare: //微信
            {

                // When CommonUtils.pageNameBl returns true for this package name, WeChat sharing
                // is refused with a toast.
                if (CommonUtils.pageNameBl(this, "com.lanvezo.ZYactivity")) {
                    ToastUtil.toastShort(this, "暂不支持微信分享");
                } else {
                    /**截屏微信*/
                    tvVisitHint.setText("进入园区时，请长按二维码使用微信小程序开门");
                    // The hint and the full-text QR code are set before the capture so that the
                    // screenshot contains them; they are restored after the share attempt.
                    ivQRCode.setImageBitmap(CommonUtils.createImage(AuthorManagerQRActivity.this, strQR, 250, 250));
                    try {
                        // On Android 11 and higher, without all-files access, a dialog offers the
                        // settings screen, and the screen is restored before returning without
                        // saving; granting the permission does not retry the share.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (!Environment.isExternalStorageManager()) {
                                // 对于 Android 11 及更高版本，使用 MANAGE_ALL_FILES_ACCESS_PERMISSION 权限
                                new CommonDialog(AuthorManagerQRActivity.this, "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {
                                    @Override
                                    public void onBtnRightClick() {
                                        this.dismiss();
                                        Intent intent1 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                        startActivity(intent1);
                                    }

                                    @Override
                                    public void onBtnLeftClick() {
                                        this.dismiss();
                                    }
                                }.show();
                                tvVisitHint.setText("进入园区时，请输入密码开门或将二维码对准门禁机扫码开门");
                                ivQRCode.setImageBitmap(CommonUtils.createImage(AuthorManagerQRActivity.this,
                                        strQR.substring(strQR.indexOf("QRCode="),strQR.length()), 250, 250));
                                return;
                            }
                        }

                        // The whole QR layout is rendered to a bitmap and saved under the fixed
                        // name, which overwrites the previous share image.
                        boolean success = CommonUtils.saveBitmap2File(
                                FileUtil.getViewBitmap(layQRCodeBackground),
                                "QRCode_Share.jpg");
                        if (success) {
                            if (wxApi.isWXAppInstalled()) {
                                wechatShare(0, "QRCode_Share.jpg");

                            } else {
                                ToastUtil.toastShort(this, "没有安装微信");
                            }
                        } else {
                            ToastUtil.toastShort(this, "获取屏幕截图失败");
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        ToastUtil.toastShort(this, "获取屏幕截图失败");
                    }

                    // This restore runs after success, a failed save or an IOException; the early
                    // return above does its own restore.
                    tvVisitHint.setText("进入园区时，请输入密码开门或将二维码对准门禁机扫码开门");
                    ivQRCode.setImageBitmap(CommonUtils.createImage(AuthorManagerQRActivity.this,
                            strQR.substring(strQR.indexOf("QRCode="),strQR.length()), 250, 250));
                }
            }
            break;
            case R.id.tvQQShare://QQ
            {
                try {
                    // Unlike WeChat, the QQ branch leaves the hint and the QR code as they are, so
                    // the screenshot matches the visible screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            // 对于 Android 11 及更高版本，使用 MANAGE_ALL_FILES_ACCESS_PERMISSION 权限
                            new CommonDialog(AuthorManagerQRActivity.this, "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {
                                @Override
                                public void onBtnRightClick() {
                                    this.dismiss();
                                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    startActivity(intent1);
                                }

                                @Override
                                public void onBtnLeftClick() {
                                    this.dismiss();
                                }
                            }.show();
                            return;
                        }
                    }

                    // The save goes through saveBitmapFile with the activity, a different helper
                    // from the WeChat branch, under the same file name.
                    boolean success = CommonUtils.saveBitmapFile(AuthorManagerQRActivity.this,
                            FileUtil.getViewBitmap(layQRCodeBackground),
                            "QRCode_Share.jpg");
                    if (success) {
                        share2QQ("QRCode_Share.jpg");
                    } else {
                        ToastUtil.toastShort(this, "获取屏幕截图失败");
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                    ToastUtil.toastShort(this, "获取屏幕截图失败");
                }
            }
            break;
            default:
                break;
        }
    }

    //QQ
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, qqShareListener would receive no share result.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }
}
