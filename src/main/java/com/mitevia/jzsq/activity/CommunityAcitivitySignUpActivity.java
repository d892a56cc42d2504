/*
 * Sign-up form for a community activity. It takes the contact details from StaticBean, a house
 * from HouseCodeView (refreshed whenever ClientCodeView changes), and a head count checked against
 * the places left. On confirm, canSubmit validates the fields; submitUserSignupInfo then builds
 * the JSON request, and getValue calls the web service on a worker thread. The outcome comes back
 * to the handler: 100 finishes with the count as the result, 103 shows the not-bound dialog, and
 * 107 shows a message. A broadcast receiver, registered in setUpViewAndData and removed in
 * onDestroy, fills in the contact fields again when owner info arrives.
 */
package com.mitevia.jzsq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：活动报名页面
 */
public class CommunityAcitivitySignUpActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int Update_Room_Info = 1;
	private ImageButton ibBack;
	private TextView tvTitle;
	private EditText etContactName, etContactPhone, etSignupNum;
	private View layConfirm;
	private static final String tag = CommunityAcitivitySignUpActivity.class
			.getSimpleName();
	/**
	 * Activity id from the "newsId" extra, -1 if it is missing; sent as NewsId.
	 */
	private int newsId;
	private Handler handler;
	private String valcity;
	private String methodName;
	private String nameSpace;

	private MyBroadCastReceiver mReceiver;

	private CustomerSpinner csRoom;
	private ArrayAdapter<String> arrAdapter;
	/**
	 * Held as a string because TextUtils.isEmpty in canSubmit uses empty to mean no house chosen.
	 * It is always set from a numeric id, so the parseInt on submit succeeds.
	 */
	private String roomId;
	private List<RoomBean> roomList;
	private ProgressBar pbRoom;
	private boolean isFirst = true;
	private ArrayList<String> roomNameList;
	/**
	 * Places still open, from the "remianSignupNum" extra, -1 if it is missing; only checked when
	 * Home_Info_Show.limitSignupNum is not 0.
	 */
	private int remianSignupNum;
	private ClientCodeView clientCodeView;
	private HouseCodeView houseCodeView;
	private String clientCodeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_community_acitivity_signup_activity);
		newsId = getIntent().getIntExtra("newsId", -1);
		remianSignupNum = getIntent().getIntExtra("remianSignupNum", -1);
		initViewAndSetListener();
		setOwnerInfo();
		mReceiver = new MyBroadCastReceiver();
		// Listens for three actions, but onReceive acts only on get_owner_info_success.
		IntentFilter mFilter = new IntentFilter("get_owner_info_success");
		mFilter.addAction("finishchange");
		mFilter.addAction("finishbind");
		registerReceiver(mReceiver, mFilter);
		// Every message closes the submit dialog first, so each outcome path clears it.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 100:
					ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
							"报名成功");
					// Passes the entered count back to the caller as "signupNum" under RESULT_OK.
					setResult(RESULT_OK, new Intent().putExtra("signupNum",
							etSignupNum.getText().toString().trim()));
					finish();
					break;
				case 103:
					CommonUtils
							.showNotBindClientCodeDialog(CommunityAcitivitySignUpActivity.this);
					break;
				case 107:
					ToastUtil.toastShort(CommunityAcitivitySignUpActivity.this,
							msg.obj + "");
					break;
				}
			}
		};
	}

	/**
	 * 初始化view并且设置监听器
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("活动报名");

		clientCodeView = (ClientCodeView) findViewById(R.id.changeCodeView);
		clientCodeView
				.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {

					@Override
					public void onClientCodeChanged(String clientCodeId) {
						// A new client code brings a new house list; the house chosen before is
						// kept in roomId until another house is picked.
						houseCodeView.getHouseList();
					}

					@Override
					public void onClientCodeNotBind() {
						CommonUtils
								.showNotBindClientCodeDialog(CommunityAcitivitySignUpActivity.this);
					}
				});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView
				.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {

					@Override
					public void onHouseListItemSelected(int position,
							HouseListBean.HouseBean houseBean) {
						roomId = houseBean.getId() + "";
					}
				});

		pbRoom = (ProgressBar) findViewById(R.id.pbRoom);
		csRoom = (CustomerSpinner) findViewById(R.id.csRoom);
		etContactName = (EditText) findViewById(R.id.etContactName);
		etContactPhone = (EditText) findViewById(R.id.etContactPhone);
		etSignupNum = (EditText) findViewById(R.id.etSignUpNum);
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the current client code on return to this screen, which through the listener
		// above also reloads the houses.
		clientCodeView.getCurrentClientCode();
	}

	/**
	 * 提交用户的报名信息
	 */
	private void submitUserSignupInfo() {
		// With no network, it shows a toast and returns before the dialog opens, so no dialog is
		// left open.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在提交...");
		JSONObject object = new JSONObject();
		try {
			object.put("UserId", Integer.parseInt(StaticBean.USERID));
			object.put("UserToken", StaticBean.UserToken);
			object.put("NewsId", newsId);
			Log.e(tag, "roomId-----" + roomId);
			// HouseId and PersonCount are parsed again here; canSubmit must run first to make sure
			// both are non-empty numbers.
			object.put("HouseId", Integer.parseInt(roomId));
			object.put("LinkName", etContactName.getText().toString().trim());
			object.put("LinkPhone", etContactPhone.getText().toString().trim());
			object.put("PersonCount",
					Integer.parseInt(etSignupNum.getText().toString().trim()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = object.toString();
		Log.e(tag, "newsId=" + newsId + ",houseId=" + roomId);
		nameSpace = "http://tempuri.org/";
		methodName = "SubmitActivityRegiter";
		getValue(StaticBean.URL, nameSpace, methodName, param, 201);
	}

	private void getValue(final String url, final String nameSpace,
			final String methodName, final String param, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(url, nameSpace,
							methodName, param);
					Log.e(tag, "valcity=" + valcity);
					if (valcity != null) {
						try {
							JSONObject jsonObject = new JSONObject(valcity);
							String isSuccess = jsonObject.optString("IsSuccess");
							String errorMessage = jsonObject
									.optString("ErrorMessage");
							// Only request code 201 is handled; a success reply posts 100. On
							// failure, IsRightUser "false" posts 103 (account not bound); any
							// other failure posts 107 with the server's ErrorMessage.
							if (num == 201) {
								if (isSuccess.equals("true")) {
									handler.sendEmptyMessage(100);// 成功
								} else {
									if ("false".equals(jsonObject.optString("IsRightUser"))) {
										handler.sendEmptyMessage(103);
									} else {
										handler.obtainMessage(107, errorMessage)
												.sendToTarget();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A response that will not parse, a null response or a failed call all
							// end as 107 with a fixed "submit failed" text.
							handler.obtainMessage(107, "提交失败").sendToTarget();
						}
					} else {
						handler.obtainMessage(107, "提交失败").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(107, "提交失败").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 判断是否符合提交信息的条件
	 * 
	 * @return
	 */
	private boolean canSubmit() {
		// The checks run in this order, and the first one that fails shows its toast: house,
		// contact name, phone, count present, count numeric, count at least 1, then count within
		// the limit.
		if (TextUtils.isEmpty(roomId)) {
			ToastUtil.toastShort(this, "房间不能为空");
			return false;
		}
		if (TextUtils.isEmpty(etContactName.getText().toString().trim())) {
			ToastUtil.toastShort(this, "联系人不能为空");
			return false;
		}
		if (TextUtils.isEmpty(etContactPhone.getText().toString().trim())) {
			ToastUtil.toastShort(this, "联系电话不能为空");
			return false;
		}
		if (TextUtils.isEmpty(etSignupNum.getText().toString().trim())) {
			ToastUtil.toastShort(this, "人数不能为空");
			return false;
		}
		int signupNum;
		try {
			signupNum = Integer.parseInt(etSignupNum.getText().toString().trim());
		} catch (NumberFormatException e) {
			ToastUtil.toastShort(this, "人数格式不正确");
			return false;
		}
		if (signupNum < 1) {
			ToastUtil.toastShort(this, "人数不能小于1");
			return false;
		}

		// 有人数限制时，报名人数不能超过剩余可报名人数
		if (Home_Info_Show.limitSignupNum != 0
				&& Integer.parseInt(etSignupNum.getText().toString().trim()) > remianSignupNum) {
			ToastUtil.toastShort(this, "剩余可报名人数为" + remianSignupNum + "人");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layConfirm:
			clientCodeId = clientCodeView.getClientId();
			if (canSubmit()) {
				submitUserSignupInfo();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取业主信息之后进行赋值
	 */
	private void setOwnerInfo() {
		// Copies PHONE and NAME from StaticBean into the fields; it runs at setup and again
		// whenever the owner-info broadcast arrives, replacing anything already typed.
		Log.e(tag, "contactName=" + StaticBean.NAME + ",contactPhone="
				+ StaticBean.PHONE);
		etContactPhone.setText(StaticBean.PHONE);// 联系电话
		etContactName.setText(StaticBean.NAME);// 联系人
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in setUpViewAndData.
		unregisterReceiver(mReceiver);
	}

	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("get_owner_info_success".equals(action)) {
				setOwnerInfo();
			}
		}
	}
}
