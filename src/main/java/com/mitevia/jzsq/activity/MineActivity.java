/*
 * Drives the personal-center screen. It wires the menu rows to one click handler, shows or hides
 * rows from a saved menu string, and switches the header between logged-in and logged-out views.
 * Two background threads call the web service, one for the profile and one for counters. Both pass
 * results back through the main-thread handler, with code 0 after profile fields land in
 * StaticBean and code 2 carrying the counters. A service_type_changed broadcast re-runs the menu
 * filter. A second Back press within two seconds clears the shared login flags and closes every
 * tracked activity.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends Activity implements View.OnClickListener {

	private String methodName, nameSpace;

	private RelativeLayout servicelayout;
	private RelativeLayout shoppinglayout;
	private RelativeLayout personallayout;
	private RelativeLayout bindlayout;
	private RelativeLayout couponlayout;
	private RelativeLayout visitorlayout;
	private RelativeLayout exerciselayout;
	private RelativeLayout secondlayout;
	private RelativeLayout setuplayout;
	private RelativeLayout paymentlayout;
	private RelativeLayout moneylayout;

	private TextView tv, tvlogin, tvregisit, tvusername, tvuserphone, numIntegral;
	private View view;
	// 个人信息资料设置返回码
	private static final int RequestCode_Personnal_Info = 10;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it only receives
	 * broadcasts while this activity exists.
	 */
	private MyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine);
		// initView has to run first, because initDate and initCenterMenu both use the views it
		// looks up.
		initView();
		initDate();

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter(
				"service_type_changed");
		registerReceiver(mReceiver, filter);

		// Runs after initView, so every row and divider field it toggles is already assigned.
		initCenterMenu();
	}

	/**
	 * 个人中心可设置的菜单的显示与隐藏
	 */
	private void initCenterMenu() {
		// Each row below is visible only when its code appears anywhere in this string, checked
		// with contains. The order of codes in the string makes no difference.
		String centerMenu = SharedUtil
				.getSharedCenterMenu(getApplicationContext(), "");

		if (centerMenu.contains("11")) {
			personallayout.setVisibility(View.VISIBLE);
		} else {
			personallayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("12")) {
			bindlayout.setVisibility(View.VISIBLE);
		} else {
			bindlayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("13")) {
			exerciselayout.setVisibility(View.VISIBLE);
		} else {
			exerciselayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("26")) {
			visitorlayout.setVisibility(View.VISIBLE);
		} else {
			visitorlayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("14")) {
			servicelayout.setVisibility(View.VISIBLE);
		} else {
			servicelayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("25")) {
			couponlayout.setVisibility(View.VISIBLE);
		} else {
			couponlayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("15")) {
			paymentlayout.setVisibility(View.VISIBLE);
		} else {
			paymentlayout.setVisibility(View.GONE);
		}

		if (centerMenu.contains("03")) {
			layPayFeeRecord.setVisibility(View.VISIBLE);
		} else {
			layPayFeeRecord.setVisibility(View.GONE);
		}

		if (centerMenu.contains("16")) {
			layMyMonthCard.setVisibility(View.VISIBLE);
		} else {
			layMyMonthCard.setVisibility(View.GONE);
		}

		if (centerMenu.contains("17")) {
			layMyCarManage.setVisibility(View.VISIBLE);
		} else {
			layMyCarManage.setVisibility(View.GONE);
		}

		if (centerMenu.contains("18")) {
			layPayParkFeeRecord.setVisibility(View.VISIBLE);
		} else {
			layPayParkFeeRecord.setVisibility(View.GONE);
		}

		if (centerMenu.contains("19")) {
			setuplayout.setVisibility(View.VISIBLE);
		} else {
			setuplayout.setVisibility(View.GONE);
		}

		// Each divider follows a group of rows and shows when at least one code of its group is
		// present. For example, a string holding only 12 shows layDivideOne and hides the other
		// three dividers.
		if (centerMenu.contains("11") || centerMenu.contains("12")
				|| centerMenu.contains("13") || centerMenu.contains("26")) {
			layDivideOne.setVisibility(View.VISIBLE);
		} else {
			layDivideOne.setVisibility(View.GONE);
		}

		if (centerMenu.contains("14") || centerMenu.contains("15")
				|| centerMenu.contains("03") || centerMenu.contains("25")) {
			layDivideTwo.setVisibility(View.VISIBLE);
		} else {
			layDivideTwo.setVisibility(View.GONE);
		}

		if (centerMenu.contains("16")
				|| centerMenu.contains("17")
				|| centerMenu.contains("18")) {
			layDivideThree.setVisibility(View.VISIBLE);
		} else {
			layDivideThree.setVisibility(View.GONE);
		}

		if (centerMenu.contains("19")) {
			layDivideFour.setVisibility(View.VISIBLE);
		} else {
			layDivideFour.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Most rows first check CommonUtils.isLogin() and open RegisterDialog instead when it is
		// false. Login, register, layMyMonthCard, layMyCarManage and layPayParkFeeRecord open
		// without that check.
		switch (v.getId()) {
		case R.id.tv_login_am:
			intent = new Intent();
			// These static flags are written before startActivity, so they already hold their new
			// values when LoginActivity is created. CLEAR_TOP closes any activities above an
			// existing LoginActivity in the task.
			LoginActivity.login = 1;
			LoginActivity.logins++;
			StaticBean.LOGINUP = true;
			StaticBean.FINISH = true;
			intent.setClass(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.tv_regisit_am:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.layout1_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, Buy.class);
				intent.putExtra("loadType", "goods_order");
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout2_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent();
				intent.setClass(this, Personal2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Started for a result, so onActivityResult can redraw the header once Personal2
				// returns RESULT_OK with this request code.
				startActivityForResult(intent, RequestCode_Personnal_Info);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
				startActivity(intent);
			}
			break;
		case R.id.layout3_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent();
				intent.setClass(this, BindClientCode.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout6_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, MyActivitySignupActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout5_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, VisitorPassHistoryActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent();
				intent.setClass(this, Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout4_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, PolyMoneyActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout9_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, PaymentBillActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layPayFeeRecord:
			if (CommonUtils.isLogin()) {
				intent = new Intent(getApplicationContext(), Arr_pay_Quiry.class);
				intent.putExtra("name", "物业缴费记录");
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout7_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, MyPublishInfoActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout10_ma:
			if (CommonUtils.isLogin()) {
				// Opens the same screen as the layout4_ma row.
				intent = new Intent(this, PolyMoneyActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layMyMonthCard:
			// No login check here; the screen opens whatever the login state.
			intent = new Intent(this, MyMonthCardActivity.class);
			startActivity(intent);
			break;
		case R.id.layMyCarManage:
			intent = new Intent(this, MyCarManageActivity.class);
			startActivity(intent);
			break;
		case R.id.layPayParkFeeRecord:
			intent = new Intent(this, ParkFeeRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.layout8_ma:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, SettingActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		}
	}

	private View layPayParkFeeRecord;
	private View layMyMonthCard;

	private void initView() {
		servicelayout = (RelativeLayout) findViewById(R.id.layout_ma);
		shoppinglayout = (RelativeLayout) findViewById(R.id.layout1_ma);
		personallayout = (RelativeLayout) findViewById(R.id.layout2_ma);
		bindlayout = (RelativeLayout) findViewById(R.id.layout3_ma);
		couponlayout = (RelativeLayout) findViewById(R.id.layout4_ma);
		visitorlayout = (RelativeLayout) findViewById(R.id.layout5_ma);
		exerciselayout = (RelativeLayout) findViewById(R.id.layout6_ma);
		secondlayout = (RelativeLayout) findViewById(R.id.layout7_ma);
		setuplayout = (RelativeLayout) findViewById(R.id.layout8_ma);
		paymentlayout = (RelativeLayout) findViewById(R.id.layout9_ma);
		moneylayout = (RelativeLayout) findViewById(R.id.layout10_ma);
		tv = (TextView) findViewById(R.id.txtname);
		tvlogin = (TextView) findViewById(R.id.tv_login_am);
		tvregisit = (TextView) findViewById(R.id.tv_regisit_am);
		tvusername = (TextView) findViewById(R.id.tv_username_am);
		tvuserphone = (TextView) findViewById(R.id.tv_userphone_am);
		numIntegral = (TextView) findViewById(R.id.tv_am);
		// This view is shown only in the logged-out state, alongside the login and register links.
		view = findViewById(R.id.view_am);

		// The parking and fee-record rows get their listeners here; the other rows get theirs in
		// initDate.
		layPayParkFeeRecord = findViewById(R.id.layPayParkFeeRecord);
		layPayParkFeeRecord.setOnClickListener(this);
		layMyMonthCard = findViewById(R.id.layMyMonthCard);
		layMyMonthCard.setOnClickListener(this);
		layMyCarManage = findViewById(R.id.layMyCarManage);
		layMyCarManage.setOnClickListener(this);
		layPayFeeRecord = findViewById(R.id.layPayFeeRecord);
		layPayFeeRecord.setOnClickListener(this);

		layDivideOne = findViewById(R.id.layDivideOne);
		layDivideTwo = findViewById(R.id.layDivideTwo);
		layDivideThree = findViewById(R.id.layDivideThree);
		layDivideFour = findViewById(R.id.layDivideFour);
	}

	private void initDate() {
		tv.setText("个人中心");

		servicelayout.setOnClickListener(this);
		shoppinglayout.setOnClickListener(this);
		personallayout.setOnClickListener(this);
		bindlayout.setOnClickListener(this);
		couponlayout.setOnClickListener(this);
		visitorlayout.setOnClickListener(this);
		exerciselayout.setOnClickListener(this);
		secondlayout.setOnClickListener(this);
		setuplayout.setOnClickListener(this);
		paymentlayout.setOnClickListener(this);
		moneylayout.setOnClickListener(this);
		tvlogin.setOnClickListener(this);
		tvregisit.setOnClickListener(this);
		// Fires the profile request once per creation, without the network check that
		// getCountInCenter makes.
		getuserinfo();
	}

	private void getuserinfo() {
		String se = "";
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetUserInfo";
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", StaticBean.USERID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request body is a JSON object with the single key UserId, sent as its string form.
		se = param.toString();
		getValue(StaticBean.URL, nameSpace, methodName, se);
	}

	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String paramss) {
		// The web-service call runs on a new thread, since Android refuses network access on the
		// main thread. Results reach the views only through handler.
		new Thread(new Runnable() {
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(urls,
							nameSpaces, methodNames, paramss);
					// A null or empty reply is dropped without any message. Otherwise IsSuccess
					// must be exactly the string true, and a missing key reads as empty through
					// optString.
					if (valcity != null && !valcity.equals("")) {
						try {
							JSONObject item = new JSONObject(valcity);
							String suc = item.optString("IsSuccess");
							String result = item.optString("ErrorMessage");
							if (suc.equals("true")) {
								getData(valcity);
							} else {
								// A failure posts what=1 with the ErrorMessage text. handleMessage
								// receives it but shows nothing.
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Called on the worker thread. It fills the four StaticBean fields first and then posts code
	 * 0, so changeLoginState reads the new values on the main thread. Malformed JSON is caught and
	 * printed, and in that case no message is sent.
	 */
	public void getData(String str) {
		if (str != null) {
			try {
				JSONObject item = new JSONObject(str);
				StaticBean.USERNAME = item.optString("FullName");
				StaticBean.USERPHONE = item.optString("PhoneNumber");
				StaticBean.USERNECHEN = item.optString("UserName");
				StaticBean.TITLE = item.optString("CommunityName");
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built at field initialisation on the UI thread, so the no-argument Handler is bound to the
	 * main looper. Every view update from the worker threads goes through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				changeLoginState(StaticBean.LOGINBOO);
				break;
			case 1:
				break;
			case 2:
				// A two-element array built in getValue1, with CouponCount at index 0.
				int[] data = (int[]) msg.obj;
				// Index 1 is CustomerIntegral, not CouponCount.
				numIntegral.setText(data[1] + "");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, for example after login, so the header and counters
		// reflect the latest StaticBean state.
		changeLoginState(StaticBean.LOGINBOO);
		getCountInCenter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; only RESULT_OK with the profile request code
		// redraws the header.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequestCode_Personnal_Info:
				changeLoginState(StaticBean.LOGINBOO);
				break;

			default:
				break;
			}
		}
	}

	private View layDivideOne;

	private View layDivideTwo;

	private View layDivideThree;

	private View layDivideFour;

	private View layMyCarManage;

	private View layPayFeeRecord;

	/**
	 * 根据登录状态改变相应的控件状态
	 * 
	 * @param isLogin
	 */
	private void changeLoginState(boolean isLogin) {
		// The header name is picked by priority: phone, then full name, then user name. With phone
		// and full name both empty, USERNECHEN is shown.
		if (isLogin) {
			view.setVisibility(View.GONE);
			tvlogin.setVisibility(View.GONE);
			tvregisit.setVisibility(View.GONE);
			tvusername.setVisibility(View.VISIBLE);
			tvuserphone.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(StaticBean.USERPHONE)) {
				tvusername.setText(StaticBean.USERPHONE);
			} else {
				if (TextUtils.isEmpty(StaticBean.USERNAME)) {
					tvusername.setText(StaticBean.USERNECHEN);
				} else {
					tvusername.setText(StaticBean.USERNAME);
				}
			}
			if (!TextUtils.isEmpty(StaticBean.TITLE)) {// 如果选择了小区则显示，没有选择则不显示
				tvuserphone.setText(StaticBean.TITLE);
			} else {
				tvuserphone.setText("");
			}
		} else {
			view.setVisibility(View.VISIBLE);
			tvlogin.setVisibility(View.VISIBLE);
			tvregisit.setVisibility(View.VISIBLE);
			tvusername.setVisibility(View.GONE);
			tvuserphone.setVisibility(View.GONE);
		}
	}

	private void getCountInCenter() {
		// Offline, a toast is shown and no thread is started, so the counter text keeps its
		// previous value.
		if (!CommonUtils.isNetworkAvailable(MineActivity.this)) {
			ToastUtil.toastShort(MineActivity.this, "没有连接网络");
			return;
		}
		String se = "";
		String nameSpace = "http://tempuri.org/";
		String methodName = "CountInCenter";
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", StaticBean.USERID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		se = param.toString();

		getValue1(StaticBean.URL, nameSpace, methodName, se);
	}

	public void getValue1(final String urls, final String nameSpaces,
			final String methodNames, final String paramss) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(urls,
							nameSpaces, methodNames, paramss);
					// When IsSuccess is not true, nothing is posted and the counter text stays as
					// it was.
					if (valcity != null && !valcity.equals("")) {
						try {
							JSONObject item = new JSONObject(valcity);
							String suc = item.optString("IsSuccess");
							String result = item.optString("ErrorMessage");
							if (suc.equals("true")) {
								Message msg = new Message();
								// optInt turns a missing counter into 0. The handler reads by
								// index, so this order must match its use.
								int[] data = new int[] { item
										.optInt("CouponCount"),
										item.optInt("CustomerIntegral") };
								msg.what = 2;
								msg.obj = data;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private long preTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Presses more than 2000 ms apart only show the toast and restart the window. A press
			// at t then another at t+1500 exits, while a second press at t+2500 just toasts again.
			if (System.currentTimeMillis() - preTime > 2000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
				return handled;
			} else {
				// Shared session flags are reset before the activities close, so a later launch
				// starts logged out with no community title.
				StaticBean.EXIT = true;
				StaticBean.LOGINBOO = false;
				StaticBean.LOGINUP = false;
				StaticBean.FINISH = false;
				StaticBean.ACTNUM = 0;
				StaticBean.TITLE = "";
				// Closes the activities held by ApplicationManager, then this one.
				ApplicationManager.popAllActivity();
				this.finish();
				return handled;
			}

		} else {
			// Every other key, and Back events that are not ACTION_DOWN, keep the default
			// behaviour.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration made in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits delivery to this action; the check keeps any other action
			// from reaching initCenterMenu.
			if ("service_type_changed".equals(intent
					.getAction())) {
				initCenterMenu();
			}
		}

	}

}
