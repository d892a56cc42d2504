/*
 * Builds a service screen of tile grids for payment, parking and property services, with tiles
 * chosen from comma-separated code lists read through SharedUtil. onCreate finds the views,
 * registers a receiver and then builds the three menus; the receiver runs the same three builders
 * again when a "service_type_changed" broadcast arrives. On each resume a logged-in user's arrears
 * and prepaid balance are requested on a background thread, and the reply comes back through the
 * Handler, which writes the amounts into the payment tiles' beans and refreshes their adapter. A
 * tile click maps the tile's drawable id to a target screen, and the login-gated tiles send guests
 * to RegisterDialog instead.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.adapter.ParkServiceAdapter;
import com.mitevia.jzsq.adapter.PaymentServiceAdapter;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends Activity implements View.OnClickListener {

	private static final String tag = ServiceActivity.class.getSimpleName();

	/**
	 * Message what posted by getvalue once the service type ids are stored, or when the user is
	 * not recognised.
	 */
	private static final int Msg_Get_Service_Type_Success = 10;

	private TextView tvTitle, tvRemainMoney, tvArrearageMoney;
	private View layRemainMoney, layArrearage;
	private View layJiaoFei, layYuJiaoFei, layPaymentService, layParkService, layPropertyService;
	/**
	 * Reused for every navigation; each click overwrites it just before startActivity, so no
	 * earlier value is read again.
	 */
	private Intent intent;
	private MyGridView mGridViewPaymentService, mGridViewParkService, mGridView;

	/**
	 * Screen width in pixels, set in initView and passed to all three adapters, so initView must
	 * run before any menu builder.
	 */
	private int displayWidth;

	// 接口调用的参数和返回值
	private String nameSpace, methodName, valcity;

	private PaymentServiceAdapter paymentAdapter;
	private PolyItemAdapter polyAdapter;
	private ParkServiceAdapter parkAdapter;

	/**
	 * Backing lists for the property, parking and payment adapters; each builder clears its list
	 * and refills it, so a rebuild never keeps stale tiles.
	 */
	private List<Integer> imgsShow = new ArrayList<Integer>();
	private List<IdNameBean> parkServiceList = new ArrayList<IdNameBean>();
	private List<PayBean> paymentServiceList = new ArrayList<PayBean>();

	private MyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView has to come first, because the builders below use displayWidth and the grid
		// views it looks up.
		setContentView(R.layout.jz_activity_service);
		initView();
		mReceiver = new MyReceiver();
		// The receiver listens only for this action and rebuilds all three menus from the stored
		// code lists when it fires.
		IntentFilter filter = new IntentFilter("service_type_changed");
		registerReceiver(mReceiver, filter);
		// 初始化缴费服务菜单
		initPaymentService();
		// 初始化停车服务菜单
		initParkService();
		// 初始化物业报修服务菜单
		initPropertyService();
	}

	/**
	 * 初始化缴费服务菜单
	 */
	private void initPaymentService() {
		// Clearing first keeps a rebuild from the broadcast from adding the same tiles twice.
		paymentServiceList.clear();
		// PaymentNo=01(缴欠费)、02(预缴费)、03(缴费记录)
		String paymentService = SharedUtil.getSharedPaymentMenu(getApplicationContext(), null);
		if (!TextUtils.isEmpty(paymentService)) {
			// Each code becomes a tile in the order given, unknown codes are skipped and a
			// repeated code gives a repeated tile; for "01,03" the list holds payType 1 and
			// payType 3.
			String[] paymentServiceArr = paymentService.split(",");
			for (int i = 0; i < paymentServiceArr.length; i++) {
				PayBean pay = new PayBean();
				if ("01".equals(paymentServiceArr[i])) {
					// The drawable id stored here is what the click listener later matches on, and
					// payType is what setPaymentAmount matches on.
					pay.setPaymentNo(R.drawable.jz_qfjn_default);
					pay.setPayType(1);
					paymentServiceList.add(pay);
				} else if ("02".equals(paymentServiceArr[i])) {
					pay.setPaymentNo(R.drawable.jz_yj_default);
					pay.setPayType(2);
					paymentServiceList.add(pay);
				} else if ("03".equals(paymentServiceArr[i])) {
					pay.setPaymentNo(R.drawable.jz_qfjl_default);
					pay.setPayType(3);
					paymentServiceList.add(pay);
				}
			}
		}
		// With no known codes the whole payment section is hidden instead of showing an empty
		// grid.
		if (paymentServiceList.size() > 0) {
			paymentAdapter = new PaymentServiceAdapter(displayWidth, this, paymentServiceList);
			mGridViewPaymentService.setAdapter(paymentAdapter);
			layPaymentService.setVisibility(View.VISIBLE);
			mGridViewPaymentService.setVisibility(View.VISIBLE);
		} else {
			layPaymentService.setVisibility(View.GONE);
			mGridViewPaymentService.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化停车服务菜单
	 */
	private void initParkService() {
		parkServiceList.clear();
		String parkService = SharedUtil.getSharedParkServiceMenu(getApplicationContext(), null);
		if (!TextUtils.isEmpty(parkService)) {
			// The property grid is made visible here before its own builder runs;
			// initPropertyService then sets its final visibility from its own list.
			mGridView.setVisibility(View.VISIBLE);
			// Codes 04, 05 and 06 map to the pay-parking-fee, month-card-renewal and lock/unlock
			// tiles; for "06,04" the lock tile comes first.
			String[] parkServiceArr = parkService.split(",");
			for (int i = 0; i < parkServiceArr.length; i++) {
				IdNameBean name = new IdNameBean();
				if ("04".equals(parkServiceArr[i])) {
					name.setId(R.drawable.jz_jtcf_default);
					name.setName("缴停车费");
					parkServiceList.add(name);
				} else if ("05".equals(parkServiceArr[i])) {
					name.setId(R.drawable.jz_ykxf_default);
					name.setName("月卡续费");
					parkServiceList.add(name);
				} else if ("06".equals(parkServiceArr[i])) {
					name.setId(R.drawable.jz_sc_default);
					name.setName("锁车或解锁");
					parkServiceList.add(name);
				}
			}
		}
		if (parkServiceList.size() > 0) {
			parkAdapter = new ParkServiceAdapter(displayWidth, this, parkServiceList);
			mGridViewParkService.setAdapter(parkAdapter);
			layParkService.setVisibility(View.VISIBLE);
			mGridViewParkService.setVisibility(View.VISIBLE);
		} else {
			layParkService.setVisibility(View.GONE);
			mGridViewParkService.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the amounts are fetched again after returning from a payment
		// screen; for a guest both amount panels are hidden.
		if (CommonUtils.isLogin()) {
			getRemianMoneyAndArrearageInfo();
		} else {
			layRemainMoney.setVisibility(View.GONE);
			layArrearage.setVisibility(View.GONE);
		}
	}

	/**
	 * 解析预缴费余额和欠费金额信息
	 */
	private void parseRemainMoneyInfo(String obj) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(obj);
			// 欠费金额
			if (!TextUtils.isEmpty(jsonObj.optString("FeeAmount"))) {
				// optString is empty when the key is absent, so a missing field leaves the
				// matching tiles untouched; FeeAmount goes to payType 1 and PreBalance to payType
				// 2.
				setPaymentAmount(1, jsonObj.optDouble("FeeAmount"));
			}
			// 预缴费余额
			if (!TextUtils.isEmpty(jsonObj.optString("PreBalance"))) {
				setPaymentAmount(2, jsonObj.optDouble("PreBalance"));
			}
			// The adapter exists only if the payment menu had tiles, so with no payment menu the
			// amounts are parsed but nothing is redrawn.
			if (paymentAdapter != null) {
				paymentAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the amount and status 1 on every bean of the given type; if the menu has no tile of
	 * that type nothing changes.
	 */
	private void setPaymentAmount(int payType, double payAmount) {
		for (PayBean pay : paymentServiceList) {
			if (pay.getPayType() == payType) {
				pay.setPayAmount(payAmount);
				pay.setPayStatus(1);
			}
		}
	}

	/**
	 * 获取预缴费余额和欠费金额信息
	 */
	private void getRemianMoneyAndArrearageInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetPreBalanceAndFeeAmount";
			// Stays 0 when StaticBean.USERID is empty, so the request still goes out with UserId
			// 0; HouseId is always sent as 0.
			int userId = 0;
			JSONObject param = new JSONObject();
			try {
				if (!TextUtils.isEmpty(StaticBean.USERID)) {
					userId = Integer.parseInt(StaticBean.USERID);
				}
				param.put("UserId", userId);
				param.put("HouseId", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			// The runnable reads the nameSpace and methodName fields when it runs rather than
			// copying them, so it uses whatever those fields last held.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The reply is delivered through handler, which parses a message with what 105
					// as the balance reply.
					WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 105:
				parseRemainMoneyInfo(msg.obj.toString());
				break;
			case 107:
				// Shows the message object as text, for example the ErrorMessage or "网络通信错误"
				// string posted by getvalue.
				ToastUtil.toastShort(getApplicationContext(), "" + msg.obj);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 获取服务类型
	 */
	private void getServiceType() {
		// Hides the property section before the request; nothing in this method shows it again.
		layPropertyService.setVisibility(View.GONE);
		mGridView.setVisibility(View.GONE);
		try {
			JSONObject param = new JSONObject();
			param.put("UserId", StaticBean.USERID);
			final String se = param.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					nameSpace = "http://tempuri.org/";
					methodName = "GetServiceType";
					getvalue(StaticBean.URL, nameSpace, methodName, se, 1);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getvalue(String urls, String nameSpaces, String methodNames, String paramss, int num) {
		try {
			// Runs on the background thread started in getServiceType; the reply is a JSON object
			// whose fields are read with opt calls, so missing keys give defaults instead of
			// exceptions.
			valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
			if (valcity != null) {
				Log.e(tag, "param=" + paramss + "\nvalcity=" + valcity);
				JSONObject item = new JSONObject(valcity);
				String suc = item.optString("IsSuccess");
				boolean isSupportComplaints = item.optBoolean("IsSupportComplaints");
				// The shared list is emptied before the success check, so a failed reply leaves it
				// empty.
				StaticBean.serviceTypeList.clear();
				if (suc.equals("true")) {
					JSONArray jsonArray = item.getJSONArray("Items");
					// The complaints entry goes first as id 0; with support on and Items
					// [{Id:3},{Id:5}] the list becomes [0, 3, 5].
					if (isSupportComplaints) {
						// 如果支持投诉建议，则ID设置成0
						StaticBean.serviceTypeList.add(0);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.optJSONObject(i);
						StaticBean.serviceTypeList.add(jsonObj.optInt("Id"));
					}
					handler.obtainMessage(Msg_Get_Service_Type_Success).sendToTarget();
				} else {
					// An unrecognised user is still reported with the same message as success,
					// with an empty type list; only a recognised user gets the error text.
					boolean isExist = item.optBoolean("IsRightUser");
					if (!isExist) {
						handler.obtainMessage(Msg_Get_Service_Type_Success).sendToTarget();
					} else {
						handler.obtainMessage(107, item.optString("ErrorMessage")).sendToTarget();
					}
				}
			} else {
				handler.obtainMessage(107, "网络通信错误").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化物业报修服务菜单
	 */
	private void initPropertyService() {
		imgsShow.clear();
		// 物业报修（07)、投诉建议（08)、我要表扬（09）和便民电话（10）
		String propertyService = SharedUtil.getSharedPropertyServiceMenu(getApplicationContext(), null);
		if (!TextUtils.isEmpty(propertyService)) {
			// Codes are read in order and unknown ones skipped, so "10,07" puts the phone tile
			// before the repair tile.
			String[] propertyServiceArr = propertyService.split(",");
			for (int i = 0; i < propertyServiceArr.length; i++) {
				if ("07".equals(propertyServiceArr[i])) {
					imgsShow.add(R.drawable.jz_zxbx);
				} else if ("08".equals(propertyServiceArr[i])) {
					imgsShow.add(R.drawable.jz_tsjy);
				} else if ("09".equals(propertyServiceArr[i])) {
					imgsShow.add(R.drawable.jz_woyaobiaoyang);
				} else if ("10".equals(propertyServiceArr[i])) {
					imgsShow.add(R.drawable.jz_bmdh);
				}
			}
		}
		// As with the other menus, an empty list hides both the section header and the grid.
		if (imgsShow.size() > 0) {
			polyAdapter = new PolyItemAdapter(displayWidth, this, imgsShow);
			mGridView.setAdapter(polyAdapter);
			layPropertyService.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			layPropertyService.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}
	}

	private void initView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("服务");
		layRemainMoney = findViewById(R.id.layRemainMoney);
		tvRemainMoney = (TextView) findViewById(R.id.tvRemainMoney);
		layArrearage = findViewById(R.id.layArrearage);
		tvArrearageMoney = (TextView) findViewById(R.id.tvArrearageMoney);
		layJiaoFei = findViewById(R.id.layJiaoFei);
		layJiaoFei.setOnClickListener(this);
		layYuJiaoFei = findViewById(R.id.layYuJiaoFei);
		layYuJiaoFei.setOnClickListener(this);
		layPaymentService = findViewById(R.id.layPaymentService);
		layParkService = findViewById(R.id.layParkService);
		layPropertyService = findViewById(R.id.layPropertyService);
		mGridViewPaymentService = (MyGridView) findViewById(R.id.mGridViewPaymentService);
		mGridViewParkService = (MyGridView) findViewById(R.id.mGridViewParkService);
		mGridView = (MyGridView) findViewById(R.id.mGridView);
		mGridViewPaymentService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tile's tag is read as a drawable id and compared with the drawables chosen
				// in initPaymentService; a tile without a tag is ignored.
				Object obj = view.getTag();
				if (obj != null) {
					int imgId = Integer.valueOf(obj.toString());
					switch (imgId) {
					case R.drawable.jz_qfjn_default:
						// 跳转到欠费查询页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), Arrearage_Quiry.class);
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jz_yj_default:
						// 跳转到预缴费页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), PrepayPropertyFeeActivity.class);
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jz_qfjl_default:
						// 跳转到缴费记录页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), Arr_pay_Quiry.class);
							intent.putExtra("name", "物业缴费记录");
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;

					default:
						break;
					}
				}
			}
		});
		mGridViewParkService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Parking tiles open their screens without a login check, unlike the payment and
				// property tiles.
				Object obj = view.getTag();
				if (obj != null) {
					int imgId = Integer.valueOf(obj.toString());
					switch (imgId) {
					case R.drawable.jz_jtcf_default:
						// 跳转到缴停车费页面
						intent = new Intent(getApplicationContext(), PayParkFeeActivity.class);
						startActivity(intent);
						break;
					case R.drawable.jz_ykxf_default:
						// 跳转到月卡续费页面
						intent = new Intent(getApplicationContext(), MonthCardRechargeActivity.class);
						startActivity(intent);
						break;
					case R.drawable.jz_fktx_default:
						ToastUtil.toastShort(getApplicationContext(), "正在建设中...");
						break;
					case R.drawable.jz_sc_default:
						// 跳转到锁车或解锁页面
						intent = new Intent(getApplicationContext(), LockUnlockCarActivity.class);
						startActivity(intent);
						break;

					default:
						break;
					}
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				// Matched against the drawables chosen in initPropertyService; all four targets
				// are login-gated.
				Object obj = view.getTag();
				if (obj != null) {
					int imgId = Integer.valueOf(obj.toString());
					switch (imgId) {
					case R.drawable.jz_zxbx:
						// 跳转到物业报修页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), Repairs.class);
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jz_tsjy:
						// 跳转到投诉建议页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), Complaint.class);
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jz_woyaobiaoyang:
						// 跳转到表扬页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), PraiseActivity.class);
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jz_bmdh:
						// 跳转到便民电话页面
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), ConvenientPhoneActivity.class);
							// This extra tells the phone screen which entry opened it.
							intent.putExtra("FormWhichAcivity", "ConvenientPhone");
						} else {
							intent = new Intent(getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;

					default:
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// These two panels open the same screens as the first two payment tiles, with the same
		// login check.
		switch (v.getId()) {
		case R.id.layJiaoFei:
			if (CommonUtils.isLogin()) {
				intent = new Intent(getApplicationContext(), Arrearage_Quiry.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layYuJiaoFei:
			// 跳转到预缴费页面
			if (CommonUtils.isLogin()) {
				intent = new Intent(getApplicationContext(), PrepayPropertyFeeActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long preTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// 两次时间间隔2000毫秒 内按两次返回键退出程序
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A press more than 2000 ms after the last hint only shows the hint again; with
			// preTime 10000, a press at 11500 is 1500 ms later and exits, while one at 12500 shows
			// the hint.
			if ((System.currentTimeMillis() - preTime) > 2000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
			} else {
				// Before exiting, the shared StaticBean flags and title are reset, then
				// ApplicationManager.popAllActivity runs and this activity finishes.
				StaticBean.EXIT = true;
				StaticBean.LOGINBOO = false;
				StaticBean.LOGINUP = false;
				StaticBean.FINISH = false;
				StaticBean.ACTNUM = 0;
				StaticBean.TITLE = "";
				ApplicationManager.popAllActivity();
				finish();
			}
		} else {
			// Other keys get the default handling; back presses are consumed here by returning
			// true.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; onReceive runs on the main thread, so
	 * it can rebuild the adapters directly.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("service_type_changed".equals(intent.getAction())) {
				/** 更新缴费服务菜单 */
				initPaymentService();
				/** 更新停车服务菜单 */
				initParkService();
				/** 更新物业报修服务菜单 */
				initPropertyService();
			}
		}
	}
}
