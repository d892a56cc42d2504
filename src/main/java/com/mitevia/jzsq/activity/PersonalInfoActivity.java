/*
 * Shows the signed-in user's profile page: the name, the community, point and coupon counts, and
 * entries that open the history, publishing, billing, order and settings screens. setUpViewAndData
 * inflates the layout and registers two receivers, for "finishbind" and "finishchange", that both
 * re-request the user info. It then builds the shared handler, shows the values cached in
 * StaticBean, and starts the user-info and points requests on worker threads. Replies come back
 * through the handler: getData writes the user fields into StaticBean and sends message 0, which
 * redraws the name and community, and a 105 message's string is parsed into the point and coupon
 * counts. The handler is assigned before any request starts, because the worker threads post to
 * it.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to startActivityForResult in getPersonal and checked in onActivityResult, so only a
	 * RESULT_OK from that screen redraws the name.
	 */
	private static final int									RequestCode_Personnal_Info				= 10;
	private static final String									tag										= PersonalInfoActivity.class
			.getSimpleName();
	private TextView											tv_name, tv_community;
	/**
	 * Public and static, so every instance shares it and other classes can reach it. Each call to
	 * setUpViewAndData overwrites it with a handler bound to the newest instance, and the worker
	 * threads read it at the moment they post.
	 */
	public static Handler										handler;
	/**
	 * Shared by several click handlers; each click builds a fresh Intent into it before starting
	 * the next screen.
	 */
	private Intent												intent;
	private ImageButton											bt_back, bt_set;
	private MyBroadCast1										MyBroadCast1;
	private MyBroadCast2										MyBroadCast2;

	/**
	 * Set just before a request is started and read inside the worker thread's run.
	 */
	private String nameSpace, methodName;

	private View layMyVisitorPass, layMyActivitySignup,layMyPublish;
	private View layPaymentBill;
	private View layServiceBill;

	private View layPolyMoney,layGoodsOrder,layDiscount;
	private TextView tvPolyMoney,tvDiscount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// The layout must be set before initview, because findViewById searches it. initview must
		// run before setlistener, which attaches listeners to the views initview found.
		setContentView(R.layout.my);
		initview();
		// Both receivers call getuserinfo, so either broadcast makes the page fetch and redraw the
		// user fields. Both registrations are undone in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("finishbind");
		MyBroadCast1 = new MyBroadCast1();
		this.registerReceiver(MyBroadCast1, myIntentFilter);
		IntentFilter myIntentFilter2 = new IntentFilter();
		myIntentFilter2.addAction("finishchange");
		MyBroadCast2 = new MyBroadCast2();
		this.registerReceiver(MyBroadCast2, myIntentFilter2);
		setlistener();
		// The no-argument Handler binds to the looper of the thread running setUpViewAndData, so
		// handleMessage runs there and may update views posted from worker threads.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by getData after it has stored the new user fields in StaticBean.
				case 0:// 请求成功
					setUserInfo();
					break;
				case 2:
					finish();
					break;
				// The raw reply string is both shown as a toast and parsed.
				case 100://业主信息
					ToastUtil.toastShort(PersonalInfoActivity.this, (String) msg.obj);
					parseOwnerInfo((String) msg.obj);
					break;
				case 105://积分信息
					parsePolyMoneyInfo((String) msg.obj);
					break;
				case 107://提示
					ToastUtil.toastShort(PersonalInfoActivity.this, (String) msg.obj);
					break;
				}

			};
		};
		// Shows the cached StaticBean values at once, before the network reply replaces them.
		setUserInfo();
		getuserinfo();
		getPolyMoneyInfo();
		ApplicationManager.pushActivity(this);
	}

	/**
	 * 解析业主信息
	 * @param json
	 */
	private void parseOwnerInfo(String json) {
		try {
			// If the string is not a JSON object, the JSONException leaves StaticBean unchanged. A
			// missing PhoneNumber becomes "" through optString, and a missing IsCompanyMember
			// becomes false.
			JSONObject jsonObject = new JSONObject(json);
			StaticBean.PHONE = jsonObject.optString("PhoneNumber");
			StaticBean.IsCompanyMember =jsonObject.optBoolean("IsCompanyMember",false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析积分信息
	 * @param json
	 */
	private void parsePolyMoneyInfo(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optInt yields 0 for a missing or non-numeric key, so {"CustomerIntegral":12} shows
			// "12个" and "0张".
			int                 integral             = jsonObject.optInt("CustomerIntegral");
			int                 couponNum            = jsonObject.optInt("CouponCount");

			tvPolyMoney.setText(integral+"个");
			tvDiscount.setText(couponNum+"张");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取业主信息
	 */
	private void getOwnerInfo() {
		// With no network it shows a toast and returns without starting a thread.
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this,"没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetOwnerInfo";
		JSONObject object = new JSONObject();
		try {
			// If put fails, the request is still sent with whatever fields were added before the
			// failure.
			object.put("UserId", StaticBean.USERID);
			object.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = object.toString();
		Log.e(tag, "request="+methodName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param,201,handler);
			}
		}).start();
	}

	/**
	 * 获取聚米信息
	 */
	private void getPolyMoneyInfo() {
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this,"没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "CountInCenter";
		JSONObject object = new JSONObject();
		try {
			object.put("UserId", StaticBean.USERID);
			object.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = object.toString();
		Log.e(tag, "request="+methodName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param,202,handler);
			}
		}).start();
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so the nickname in USERNECHEN is shown
	 * whenever the full name is missing.
	 */
	private void setUserInfo(){
		if (TextUtils.isEmpty(StaticBean.USERNAME)) {
			tv_name.setText(StaticBean.USERNECHEN);
		} else {
			tv_name.setText(StaticBean.USERNAME);
		}
		tv_community.setText(StaticBean.TITLE);
	}
	private void initview() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.back_white);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);

		bt_set = (ImageButton) findViewById(R.id.bt_set);
		bt_set.setImageResource(R.drawable.ic_set);
		bt_set.setBackgroundResource(R.drawable.btn_back_bg);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_community = (TextView) findViewById(R.id.tv_community);
		
		layMyVisitorPass = findViewById(R.id.layMyVisitorPass);
		layMyActivitySignup = findViewById(R.id.layMyActivitySignup);
		layMyPublish = findViewById(R.id.layMyPublish);
		layPaymentBill = findViewById(R.id.layPaymentBill);
		layPolyMoney = findViewById(R.id.layPolyMoney);
		layGoodsOrder = findViewById(R.id.layGoodsOrder);
		layDiscount = findViewById(R.id.layDiscount);
		tvPolyMoney = (TextView) findViewById(R.id.tvPolyMoney);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		layServiceBill = findViewById(R.id.layServiceBill);
		// This is the only view routed to the activity's own onClick; every other entry gets an
		// anonymous listener in setlistener.
		layServiceBill.setOnClickListener(this);
	}

	private void setlistener() {
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(PersonalInfoActivity.this, SettingActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP: if SettingActivity is already in the task, the
				// activities above it are removed and that instance comes forward instead of a new
				// copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		layMyVisitorPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(PersonalInfoActivity.this, VisitorPassHistoryActivity.class);
				startActivity(intent);
			}
		});
		
		layMyActivitySignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(PersonalInfoActivity.this, MyActivitySignupActivity.class);
				startActivity(intent);
			}
		});

		layMyPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(PersonalInfoActivity.this, MyPublishInfoActivity.class);
				startActivity(intent);
			}
		});

		layPaymentBill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalInfoActivity.this, PaymentBillActivity.class));
			}
		});
		layPolyMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalInfoActivity.this,PolyMoneyActivity.class));
			}
		});
		layGoodsOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order and discount entries both open Buy and differ only in the "loadType"
				// extra.
				Intent intent2 = new Intent(PersonalInfoActivity.this,Buy.class);
				intent2.putExtra("loadType","goods_order");
				startActivity(intent2);
			}
		});
		layDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent3 = new Intent(PersonalInfoActivity.this,Buy.class);
				intent3.putExtra("loadType","discount");
				startActivity(intent3);
			}
		});
	}

	/**
	 * Public with a single View parameter, the form Android requires for click methods named in a
	 * layout's android:onClick attribute.
	 */
	public void ClientCode(View view) {
		intent = new Intent();
		intent.setClass(this, BindClientCode.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void getPersonal(View view) {
		intent = new Intent();
		intent.setClass(this, Personal2.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started for a result under request code 10; onActivityResult redraws the user fields
		// when it returns RESULT_OK.
		startActivityForResult(intent, RequestCode_Personnal_Info);
	}

	/**
	 * Unlike the other requests, this one does no network check and goes through getValue to
	 * StaticBean.URL rather than getServiceResponse.
	 */
	private void getuserinfo() {
		JSONObject object = new JSONObject();
		try {
			object.put("UserId", StaticBean.USERID);
			object.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = object.toString();
		getValue(StaticBean.URL, "http://tempuri.org/", "GetUserInfo", param);
	}

	/**
	 * Calls the service on a new thread. A null or empty reply is dropped. A reply whose IsSuccess
	 * reads "true" goes whole to getData; any other reply posts message 1 carrying the
	 * ErrorMessage text.
	 */
	public void getValue(final String url, final String namespace, final String methodName, final String param) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(url, namespace, methodName, param);
					Log.e(tag, "valcity=" + valcity);
					if (valcity == null || valcity.equals("")) {
					} else {
						try {
							JSONObject jsons = new JSONObject(valcity);
							String isSuccess = jsons.optString("IsSuccess");
							String error = jsons.optString("ErrorMessage");
							// optString turns a JSON boolean true into "true", so
							// {"IsSuccess":true} matches. The comparison is case-sensitive, so
							// "True" does not match.
							if (isSuccess.equals("true")) {
								getData(valcity);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = error;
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
	 * Runs on the worker thread. It only writes StaticBean and then sends message 0, leaving the
	 * view update to the handler's thread.
	 */
	public void getData(String valcity) {
		if (valcity != null) {
			try {
				JSONObject jsons = new JSONObject(valcity);
				StaticBean.USERNAME = jsons.optString("FullName");
				StaticBean.USERPHONE = jsons.optString("PhoneNumber");
				StaticBean.USERNECHEN = jsons.optString("UserName");
				StaticBean.TITLE = jsons.optString("CommunityName");
				StaticBean.IsCompanyMember = jsons.optBoolean("IsCompanyMember", false);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undoes the two registerReceiver calls made in setUpViewAndData.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast1);
		unregisterReceiver(MyBroadCast2);
		super.onDestroy();
	}

	/**
	 * Both receiver classes behave the same; they exist so each action has its own registration.
	 */
	private class MyBroadCast1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			getuserinfo();
		}
	}

	private class MyBroadCast2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			getuserinfo();
		}
	}

	@Override
	protected void onResume() {
		// Checked every time the page returns to the foreground. super.onResume still runs after
		// finish, which the platform requires.
		if(!CommonUtils.isLogin()){
			finish();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.layServiceBill://账单
				ToastUtil.toastShort(this,"正在建设中...");

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result code and the request code must match; the redraw reads from StaticBean.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==RequestCode_Personnal_Info){
				setUserInfo();
			}
		}
	}
}
