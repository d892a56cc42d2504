/*
 * Fetches a pass code for the current user and draws it as a QR image. setUpViewAndData binds the
 * views and starts a worker thread that posts the user id and token to the CreateQRCode service.
 * The same thread parses the reply in getRegistr and posts either message 2 with the code or
 * message 1 with error text. The handler, created with the activity, then draws a 250 by 250
 * bitmap or shows a toast.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONObject;

/**
 * 我的钥匙，显示二维码
 * 
 */
public class MyKeyActivity extends BaseActivity implements View.OnClickListener {
	private TextView txttitle;
	private TextView tvPassWord;
	private ImageView ivPassWordQR;
	private ListView listview;
	private ImageButton btnback;

	/**
	 * Built as a field initializer, so it is bound to the looper of the thread that constructs the
	 * activity; the worker thread talks to the UI only through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), (String) msg.obj, 0)
						.show();

				break;

			case 2:
				String passCode = (String) msg.obj;
				ivPassWordQR.setImageBitmap(CommonUtils.createImage(
						getApplicationContext(), passCode, 250, 250));
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_mykey);
		initView();
		initData();
		changeWindowBrightness();// 调节屏幕亮度

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		tvPassWord = (TextView) findViewById(R.id.tvPassCode);
		ivPassWordQR = (ImageView) findViewById(R.id.ivQRCode);
		listview = (ListView) findViewById(R.id.listview_QR);

		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("我的钥匙");
	}

	private void initData() {
		getValue();
	}

	private void getValue() {
		// CallWebService is synchronous, so it must run here off the UI thread.
		new Thread() {
			public void run() {
				try {

					JSONObject object = new JSONObject();
					object.put("UserId", StaticBean.USERID);
					object.put("UserToken", StaticBean.UserToken);

					String strEntity = object.toString();
					String jsonstr = null;

					jsonstr = WebServiceUtil.CallWebService(StaticBean.URL,
							"http://tempuri.org/", "CreateQRCode", strEntity);

					// A null or empty reply becomes message 1 with a fixed text instead of
					// reaching the parser.
					if (!TextUtils.isEmpty(jsonstr)) {
						getRegistr(jsonstr);

					} else {
						Message msg11 = new Message();
						msg11.what = 1;
						msg11.obj = "返回结果为空";
						handler.sendMessage(msg11);
					}

				} catch (Exception e) {
					// Any failure, network or JSON, is only printed; no message is sent, so the
					// screen stays without a code.
					e.printStackTrace();
				}
			};
		}.start();
	}

	// 解析二维码接口的返回结果
	private void getRegistr(String pass) {
		try {
			JSONObject regist = new JSONObject(pass);
			// optBoolean returns false when IsSuccess is missing or not a boolean, so a malformed
			// reply takes the error branch.
			boolean states = regist.optBoolean("IsSuccess");

			if (states) {
				String txtPassCode = regist.optString("QRCode");
				Message msg1 = new Message();
				msg1.what = 2;
				msg1.obj = txtPassCode;
				handler.sendMessage(msg1);

			} else {
				// getString throws when ErrorMessage is absent; that exception is caught below and
				// only printed, so no toast appears.
				String errorMessage = regist.getString("ErrorMessage");
				Message msg4 = new Message();
				msg4.what = 1;
				msg4.obj = errorMessage;
				handler.sendMessage(msg4);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}

}
