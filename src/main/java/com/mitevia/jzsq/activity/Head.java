/*
 * Shows the user's current head image and uploads a replacement. The image comes from the
 * "HeadUrl" extra and is loaded with Glide. A picked image returns through onActivityResult, which
 * Base64-encodes it into HeadStr and then calls getURL to send the SetHeadPortrait request. When
 * the reply reports success, the callback posts message 1 to the handler, which shows a toast,
 * sets RESULT_OK and closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Head extends BaseActivity implements View.OnClickListener{

	private static final String tag = Head.class.getSimpleName();
	private ImageButton btnback,top_img_menu;
	private ImageView iv_head;
	private TextView txtname;
	private String Headurl;
	private String nameSpace;
	private String methodName;
	/**
	 * Only message 1 is acted on. Message 2, sent on every failure path, has no branch, so after a
	 * failed upload the screen stays open and the user can pick again.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				ToastUtil.toastShort(Head.this, "修改成功");
				setResult(RESULT_OK);
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.head);
		iv_head=(ImageView) findViewById(R.id.iv_head);
		txtname=(TextView) findViewById(R.id.txtname);
		txtname.setText("头像");
		btnback=(ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		top_img_menu=(ImageButton) findViewById(R.id.top_img_menu);
		top_img_menu.setImageResource(R.drawable.ic_bianji_default);
		top_img_menu.setVisibility(View.VISIBLE);
		top_img_menu.setBackgroundResource(R.drawable.btn_back_bg);
		top_img_menu.setOnClickListener(this);
		filldata();
	}
	private void filldata() {
		Intent intent=getIntent();
		Headurl=intent.getStringExtra("HeadUrl");
		Glide.with(this).load(Headurl).into(iv_head);
	}
	/**
	 * Builds the request JSON from the stored user id, the token, HeadStr and a fixed "png"
	 * extension, then queues it through RequestManager. It reads HeadStr, so it must run only
	 * after onActivityResult has set that field.
	 */
	private void getURL() {
		nameSpace="http://tempuri.org/";
		methodName="SetHeadPortrait";

		JSONObject json=new JSONObject();
		try {
			json.put("UserId", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
			json.put("PicFile", HeadStr);
			json.put("Extention", "png");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request=new WebServiceRequest(StaticBean.URL, nameSpace, methodName, json.toString());
		request.setCallback(new WebServiceStringCallback() {
			
			@Override
			public void onResponse(Object response) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// unparsable response is treated as a failure
					jsonObject = new JSONObject();
				}
				// optString returns an empty string for a missing key. A reply without IsSuccess
				// therefore takes the failure branch, and one without ErrorMessage falls back to
				// the generic toast text.
				String isSuccess = jsonObject.optString("IsSuccess");
				String errorMessage = jsonObject.optString("ErrorMessage");
				if (isSuccess.equals("true")) {
					handler.sendEmptyMessage(1);
				} else {
					String msg = errorMessage;
					if (TextUtils.isEmpty(errorMessage)) {
						msg = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(Head.this, msg);
					handler.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(Head.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(2);
			}
		});
		RequestManager.getInstance().performRequest(request);
		
	}
	/**
	 * Written only in onActivityResult, right before getURL reads it.
	 */
	String HeadStr="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns here, so no upload request is sent.
		if (resultCode != RESULT_OK) {
			return;
		}

		String path;
		switch (requestCode) {
		case 1:
			path = CommonUtils.getUploadTempFile(this, data);
			break;
			
		case 2:
			path = CommonUtils.theLarge;
			break;
			
		default:
			path = "";
			break;
		}
		// The path depends on the request code. Code 1 takes it from the returned Intent, code 2
		// from the shared CommonUtils.theLarge field, and any other code passes an empty path to
		// the encoder.
		HeadStr=CommonUtils.getHeadBase64(path);
		getURL();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_img_menu:
			CommonUtils.showdialog(this, this);
			break;
		default:
			break;
		}
		
	}

}
