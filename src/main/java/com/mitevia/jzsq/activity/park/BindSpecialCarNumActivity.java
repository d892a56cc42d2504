/*
 * Binds a special plate number, typed as free text, to the user's account. Confirm checks that the
 * field is not blank, then submitInfo sends a BindCar request on a worker thread. handler shows
 * the outcome, and on success it sets CommonUtils.isBindSuccess and closes the screen.
 */
package com.mitevia.jzsq.activity.park;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindSpecialCarNumActivity extends BaseActivity implements View.OnClickListener{
	private static final String tag = BindSpecialCarNumActivity.class.getSimpleName();

	private View layConfirm;
	private EditText etCarNum;

	private String nameSpace;// 命名空间
	private String methodName;// 方法名
	private Handler handler;

	private CustomProgressDialog progressDialog;
	private ImageButton ibBack;
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_bind_special_car_num);
		initViewAndSetListener();
		// Dismisses the progress dialog before the switch, so every reply closes it, including
		// codes that are not listed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 107:
					// msg.obj + "" shows the text "null" when the object is null.
					ToastUtil.toastShort(BindSpecialCarNumActivity.this, msg.obj + "");
					break;

				case 103:
					ToastUtil.toastShort(BindSpecialCarNumActivity.this, "没有进行住户认证");
					break;
				case 100:
					CommonUtils.isBindSuccess = true;
					ToastUtil.toastShort(BindSpecialCarNumActivity.this, "车牌绑定成功");
					finish();
					break;
				}
			}
		};
	}
	
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("特殊车牌绑定");
		
		etCarNum = (EditText) findViewById(R.id.etCarNum);
		
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
	}
	
	/**
	 * Only blankness is checked. The text is trimmed first, so a field holding only spaces fails.
	 */
	private boolean canSubmit(){
		if (TextUtils.isEmpty(etCarNum.getText().toString().trim())) {
			ToastUtil.toastShort(getApplicationContext(), "车牌号不能为空");
			return false;
		} else {
			return true;
		}
	}
	
	private void submitInfo(){
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在提交...");
		JSONObject js = new JSONObject();
		try {
			js.put("UserId", Integer.parseInt(StaticBean.USERID));
			js.put("UserToken", StaticBean.UserToken);
			// The field is trimmed again here, so the plate that is sent matches what canSubmit
			// checked.
			js.put("CarNo", etCarNum.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = js.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "BindCar";
		// The worker thread reads nameSpace, methodName and handler from fields, and the reply is
		// posted back to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layConfirm:
			if(canSubmit()){
				submitInfo();
			}
			break;
		}
	}
}
