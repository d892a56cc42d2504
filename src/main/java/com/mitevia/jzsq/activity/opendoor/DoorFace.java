/*
 * Lets the user view and replace the face image registered for door access. On setup it fetches
 * the stored face from the web service as Base64 and shows it. Picking a new image goes through
 * CommonUtils.showdialog, and the result arrives in onActivityResult. That method previews the
 * file and keeps its Base64 text in HeadStr. The confirm area uploads HeadStr through RegDoorFace,
 * and a success closes the screen with RESULT_OK. While HeadStr is non-empty, both the back button
 * and the back key ask before leaving.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.Base64;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorFace extends BaseActivity implements View.OnClickListener {

	private static final String tag = DoorFace.class.getSimpleName();

	private ImageButton btnback;
	private TextView txtname;
	private ImageView iv_head;
	private TextView RuFace;
	private View layConfirm;

	private String methodName;
	private String nameSpace;

	/**
	 * Every message first dismisses the progress dialog. Only what == 1, sent after a successful
	 * registration, also toasts, returns RESULT_OK and finishes. The value 2 used on failures
	 * therefore just ends the spinner and leaves the user on the page to retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			if (msg.what == 1) {
				ToastUtil.toastShort(DoorFace.this, "注册成功");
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
		setContentView(R.layout.doorface);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("人脸注册");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		RuFace = (TextView) findViewById(R.id.tv_edit);
		RuFace.setText("选择图片");
		RuFace.setVisibility(View.VISIBLE);
		RuFace.setOnClickListener(this);
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
		GetDoorFace();
	}

	private void GetDoorFace() {
		startProgressDialog();

		nameSpace = "http://tempuri.org/";
		methodName = "GetDoorFace";
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("UserId", StaticBean.USERID);
			jobj.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				nameSpace, methodName, jobj.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject json = new JSONObject(response.toString());
					String flag = json.optString("IsSuccess");
					String errorString = json.optString("ErrorMessage");
					// IsSuccess is compared as the string "true", so a missing field or any other
					// value takes the error branch. Face is Base64 image data decoded straight
					// into a Bitmap for iv_head.
					if (flag.equals("true")) {
						String faceBase64 = json.optString("Face");
						byte[] input = Base64.decode(faceBase64, 0);
						Bitmap bitmap = BitmapFactory.decodeByteArray(input, 0,
								input.length);
						iv_head.setImageBitmap(bitmap);
						stopProgressDialog();
					} else {
						// Falls back to a generic message when the server sends no ErrorMessage.
						if (TextUtils.isEmpty(errorString)) {
							errorString = "请求服务失败，请稍后再试";
						}
						ToastUtil.toastShort(DoorFace.this, errorString);
						stopProgressDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(DoorFace.this, "请求服务失败，请稍后再试");
				// Message 2 reaches the handler only to dismiss the progress dialog.
				handler.sendEmptyMessage(2);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private void RegDoorFace() {
		startProgressDialog("正在注册");

		nameSpace = "http://tempuri.org/";
		methodName = "RegDoorFace";
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("UserId", StaticBean.USERID);
			jobj.put("UserToken", StaticBean.UserToken);
			// HeadStr is the Base64 text built in onActivityResult, and onClick only calls this
			// method when it is non-empty. The extension is always sent as png, whatever type the
			// picked file has.
			jobj.put("Face", HeadStr);
			jobj.put("Extention", "png");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				nameSpace, methodName, jobj.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A reply that is not valid JSON leaves json null and is handled like a request
				// failure.
				if (json == null) {
					ToastUtil.toastShort(DoorFace.this, "请求服务失败，请稍后再试");
					handler.sendEmptyMessage(2);
					return;
				}
				String flag = json.optString("IsSuccess");
				String errorString = json.optString("ErrorMessage");
				if (flag.equals("true")) {
					handler.sendEmptyMessage(1);
				} else {
					if (TextUtils.isEmpty(errorString)) {
						errorString = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(DoorFace.this, errorString);
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(DoorFace.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(2);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Holds the Base64 of the last picked image; empty means nothing is waiting to upload. The
	 * confirm button and the exit prompt both key off this value. A failed upload does not clear
	 * it, so the prompt keeps appearing until a success finishes the activity.
	 */
	String HeadStr = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		String headPath = "";
		// Request code 1 reads the path from the returned intent, and code 2 takes it from
		// CommonUtils.theLarge. Any other code leaves headPath empty.
		if (requestCode == 1) {
			headPath = CommonUtils.getUploadTempFile(this, data);
		} else if (requestCode == 2) {
			headPath = CommonUtils.theLarge;
		}
		File f = new File(headPath);
		// The preview changes only when the file exists, but HeadStr is recomputed from headPath
		// either way.
		if (f.exists()) {
			iv_head.setImageBitmap(BitmapFactory.decodeFile(headPath));
		}

		HeadStr = CommonUtils.getBase64(headPath);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_img_back:
			if (!TextUtils.isEmpty(HeadStr)) {
				CommonUtils.showInfoNoticeDialog(DoorFace.this,"人脸数据未上传，是否退出？");
				// The dialog's confirm view is read from the static CommonUtils.tvConfirm, so the
				// listener is attached right after showInfoNoticeDialog. Confirming finishes
				// without uploading.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}else{
				finish();
			}
			break;
		case R.id.tv_edit:
			CommonUtils.showdialog(this, this);
			break;
		case R.id.layConfirm:
			if (!TextUtils.isEmpty(HeadStr)) {
				RegDoorFace();
			} else {
				ToastUtil.toastShort(DoorFace.this, "请重新选择图片");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button. Returning true consumes the key so the superclass never closes
		// the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!TextUtils.isEmpty(HeadStr)) {
				CommonUtils.showInfoNoticeDialog(DoorFace.this,"人脸数据未上传，是否退出？");
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
