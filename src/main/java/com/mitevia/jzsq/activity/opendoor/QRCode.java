/*
 * Activity that shows a door-opening QR code fetched from a web service and fetches a new one
 * every ten seconds while in the foreground. onResume requests a code, raises window brightness
 * and starts TimeCountGetRQ. Each time that timer finishes it requests again and restarts itself,
 * until onPause cancels it. GetQRCode sends the user id and token as JSON to CreateQRCode and, on
 * success, draws the returned QRCode string as a 300×300 bitmap; failures show a toast.
 * setUpViewAndData sets the layout, title and back button.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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

public class QRCode extends BaseActivity implements View.OnClickListener {
	private static final String tag = QRCode.class.getSimpleName();

	private ImageButton btnback;
	private ImageView iv_QRCode;
	private TextView txtname;

	private String methodName;
	private String nameSpace;

	/**
	 * Replaced with a new timer on every onResume.
	 */
	private TimeCountGetRQ timeCountgetRQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The first request goes out at once, so a code appears without waiting for the first ten
		// seconds.
		GetQRCode();
		changeWindowBrightness();
		// Only onFinish does work; it runs 10000 ms after start.
		timeCountgetRQ = new TimeCountGetRQ(10000, 10000);
		timeCountgetRQ.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timeCountgetRQ != null) {
			timeCountgetRQ.cancel();
		}
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.qrcode);
		iv_QRCode = (ImageView) findViewById(R.id.iv_QRCode);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("开门二维码");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);

	}

	private void GetQRCode() {
		// The dialog is stopped in onResponse, or on error through a message to handler.
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "CreateQRCode";
		JSONObject propertyRequestInfo = new JSONObject();
		try {
			// The id and token are read from StaticBean each time a request is built.
			propertyRequestInfo.put("UserId", StaticBean.USERID);
			propertyRequestInfo.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				nameSpace, methodName, propertyRequestInfo.toString());
		request.setCallback(new WebServiceStringCallback() {

			@Override
			public void onResponse(Object response) {
				stopProgressDialog();
				try {
					JSONObject object = new JSONObject(response.toString());
					String success = object.optString("IsSuccess");
					String errmessage = object.optString("ErrorMessage");
					// IsSuccess is compared as the text "true"; optString gives "" when the key is
					// missing, so a missing flag counts as failure.
					if (success.equals("true")) {
						String iv = object.optString("QRCode");
						if (iv != null) {
							iv_QRCode.setImageBitmap(CommonUtils
									.createImage(getApplicationContext(), iv,
											300, 300));
						}
					} else {
						// An empty error message is replaced by the generic failure text.
						errmessage = TextUtils.isEmpty(errmessage) ? "请求服务失败，请稍后再试"
								: errmessage;
						ToastUtil.toastShort(com.mitevia.jzsq.activity.opendoor.QRCode.this,
								errmessage);
					}
				} catch (JSONException e) {
					// A response that is not valid JSON shows the generic failure toast.
					e.printStackTrace();
					ToastUtil.toastShort(com.mitevia.jzsq.activity.opendoor.QRCode.this, "请求服务失败，请稍后再试");
				}

			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(com.mitevia.jzsq.activity.opendoor.QRCode.this, "请求服务失败，请稍后再试");
				// The error path stops the progress dialog through the handler rather than
				// directly.
				handler.sendEmptyMessage(2);
			}
		});
		RequestManager.getInstance().performRequest(request);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message stops the progress dialog; no code gets any further handling.
			stopProgressDialog();
			switch (msg.what) {

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCountGetRQ extends CountDownTimer {
		public TimeCountGetRQ(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Every refresh shows the progress dialog again, and restarting the same timer makes
			// the refresh repeat every 10 s.
			GetQRCode();
			timeCountgetRQ.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}
	

}
