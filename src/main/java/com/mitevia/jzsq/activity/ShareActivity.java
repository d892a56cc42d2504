/*
 * Shows a screen with two buttons that share a bundled QR-code image to WeChat or QQ. Setup
 * creates the QQ instance and the WeChat API and registers the app. A click then checks storage
 * access and writes the drawable to a JPEG under CommonUtils.savePath. It then hands that file
 * name to wechatShare or share2QQ. QQ reports its result through onActivityResult, which forwards
 * it to qqShareListener so the user sees a toast.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonDialog;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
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
 * 分享界面
 * 
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 标题显示
	 */
	private TextView txttitle;
	private ImageButton btnback;
	
	/**
	 * WeChat API handle, created and registered in setUpViewAndData before any click can use it.
	 */
	private IWXAPI wxApi;
	
	/**
	 * QQ SDK instance; share2QQ and the result forwarding in onActivityResult both need it to have
	 * been created first.
	 */
	Tencent mTencent;
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_share);
		mTencent = Tencent.createInstance(getString(R.string.QQsheraAppKey), getApplicationContext());
		wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey));
		wxApi.registerApp(getString(R.string.WXsheraAppKey));// 将该app注册到微信
		
		initView();
	}
	
   /**
    * 微信分享	
    * @param flag
    * @param imgName
    */
	private void wechatShare(int flag, String imgName) {
		// Reads the image back from CommonUtils.savePath plus imgName, so the caller must have
		// written that file first; flag 0 sends to a single chat and any other value posts to the
		// timeline.
		WXMediaMessage msg = new WXMediaMessage();
		Bitmap bmp = BitmapFactory.decodeFile(CommonUtils.savePath +imgName);
		msg.mediaObject = new WXImageObject(bmp);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 180, true);
		// The full bitmap is recycled only after both the image object and the 180 by 180
		// thumbnail have been built from it.
		bmp.recycle();
		msg.thumbData = CommonUtils.Bitmap2Bytes(thumbBmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as this request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * qq分享用
	 * @param imgName
	 */
	private void share2QQ(String imgName){
		Bundle bundle = new Bundle();
		// The QQ bundle carries the local file path rather than bitmap data, so the file must
		// still exist when QQ reads it.
		String imgUrl = CommonUtils.savePath + imgName;
		System.out.println("imgUrl=" +imgUrl);
        bundle.putString("imageLocalUrl", imgUrl);
        bundle.putInt("req_type", 5);
        // The outcome comes back later through onActivityResult, which passes it to
        // qqShareListener.
        mTencent.shareToQQ(this, bundle, qqShareListener);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("分享极致社区");
		tvWebChatShare = (TextView) findViewById(R.id.tvWebChatShare);
		tvWebChatShare.setOnClickListener(this);
		tvQQShare = (TextView) findViewById(R.id.tvQQShare);
		tvQQShare.setOnClickListener(this);
	}

	// qq分享
	IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        	ToastUtil.toastShort(ShareActivity.this, "分享取消");
        }
        @Override
        public void onComplete(Object response) {
        	ToastUtil.toastShort(ShareActivity.this, "分享成功");
        }
        @Override
        public void onError(UiError e) {
        	ToastUtil.toastShort(ShareActivity.this, "没安装QQ或分享失败");
        }
	};

	private TextView tvWebChatShare;

	private TextView tvQQShare;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;

		case R.id.tvWebChatShare:
			try {
				// On API 30 and above without all-files access, no share runs; a dialog instead
				// offers to open the system settings page for that permission, and the user must
				// tap the button again afterwards.
				if (Build.VERSION.SDK_INT >=30 && !Environment.isExternalStorageManager()) {
                    CommonDialog alertDialog = new CommonDialog(ShareActivity.this, "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {
                        @Override
                        public void onBtnRightClick() {
                            dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            ShareActivity.this.startActivity(intent);
                        }
                        @Override
                        public void onBtnLeftClick() {
                            dismiss();
                        }
                    };
                    alertDialog.show();
                } else {
					// The QR-code drawable is written to Down_QRCode_Share.jpg before sharing; a
					// false result and an IOException both end in the same failure toast.
					if (CommonUtils.saveBitmap2File(
							BitmapFactory.decodeResource(getResources(),R.drawable.down_code),
							"Down_QRCode_Share.jpg")) {
						// WeChat installation is checked only after the file has been written.
						if(wxApi.isWXAppInstalled()){
							wechatShare(0, "Down_QRCode_Share.jpg");
						}else{
							ToastUtil.toastShort(this, "没有安装微信");
						}
					} else {
						ToastUtil.toastShort(this, "获取二维码失败");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.toastShort(this, "获取二维码失败");
			}
			break;

		case R.id.tvQQShare:
			try {
				if (Build.VERSION.SDK_INT >=30 && !Environment.isExternalStorageManager()) {
					CommonDialog alertDialog = new CommonDialog(ShareActivity.this, "请允许" + getResources().getString(com.umeng.umzid.R.string.app_name) + "所有文件访问权限，并勾选，否则该功能将无法正常使用", "取消", "设置") {
						@Override
						public void onBtnRightClick() {
							dismiss();
							Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
							ShareActivity.this.startActivity(intent);
						}
						@Override
						public void onBtnLeftClick() {
							dismiss();
						}
					};
					alertDialog.show();
				} else {
					// This branch saves through saveBitmapFile with the activity as context, not
					// saveBitmap2File as the WeChat branch does, and has no installed-app check
					// before sharing.
					if (CommonUtils.saveBitmapFile(this,
							BitmapFactory.decodeResource(getResources(),R.drawable.down_code),
							"Down_QRCode_Share.jpg")) {
						share2QQ("Down_QRCode_Share.jpg");
					} else {
						ToastUtil.toastShort(this, "获取二维码失败");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.toastShort(this, "获取二维码失败");
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the returned result to the QQ SDK so that it can call qqShareListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}
}
