/*
 * Lists the user's cars and lets them open the add-car screen. setUpViewAndData builds the views
 * and the Handler, then getInfo sends GetMyCarList on a new thread. The handler's 105 case parses
 * msg.obj into carList through parseInfo and rebuilds the list adapter, while 103 and 107 only
 * show toasts. deleteCar sends DeleteBindCar for one car id through the same handler. The list
 * reloads on restart when the shared CommonUtils.isBindSuccess flag is set, or on a RESULT_OK for
 * request 307.
 */
package com.mitevia.jzsq.activity.park;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.CarManageAdapter;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车辆
 */
public class MyCarManageActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = MyCarManageActivity.class
			.getSimpleName();
	private ImageButton ibBack;
	private TextView tvTitle;

	private View layAddCar;
	private Button btAddMonthCard;
	private Intent intent;

	private Handler handler;
	private ListView lvCar;
	private List<CarBean> carList = new ArrayList<CarBean>();
	/**
	 * Set by parseInfo when the reply could not be parsed, so a failed load can be told apart from
	 * having no cars.
	 */
	private boolean parseFailed;
	private CarManageAdapter carManageAdapter;
	private String nameSpace;
	private String methodName;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_car_manage);
		initViewAndSetListener();
		// Every message stops the progress dialog first, whatever its what value.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(MyCarManageActivity.this, "没有进行住户认证");
					break;
				case 105:
					parseInfo((String) msg.obj);
					// With an empty list, the adapter is removed so rows from an earlier load
					// do not stay visible.
					if (carList.size() > 0) {
						carManageAdapter = new CarManageAdapter(
								MyCarManageActivity.this, carList);
						lvCar.setAdapter(carManageAdapter);
					} else {
						lvCar.setAdapter(null);
						// E.g. a JSONException in parseInfo leaves carList empty with parseFailed
						// true, so 获取车辆信息失败 is shown, while a valid reply with no cars shows
						// 您还没有绑定车辆.
						ToastUtil.toastShort(getApplicationContext(),
								parseFailed ? "获取车辆信息失败" : "您还没有绑定车辆");
					}
					break;
				case 107:
					ToastUtil.toastShort(MyCarManageActivity.this, msg.obj + "");
					break;
				default:
					break;
				}
			}
		};
		getInfo();
	}

	/**
	 * Public and not called within this class; it sends the id as CarID under code 201, and
	 * nothing here reloads carList afterwards.
	 */
	public void deleteCar(int carId) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CarID", carId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "DeleteBindCar";
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 201, handler);
			}
		}).start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The static flag is also read by LockUnlockCarActivity; it is cleared before reloading,
		// so one bind causes one reload across these screens.
		if (CommonUtils.isBindSuccess) {
			CommonUtils.isBindSuccess = false;
			getInfo();
		}
	}

	private void parseInfo(String jsonString) {
		// Clearing first and resetting parseFailed makes each reply replace the old list;
		// getCarList throws before addAll runs, so a failed parse leaves carList empty.
		carList.clear();
		parseFailed = false;
		try {
			carList.addAll(SQTUtil.getCarList(jsonString));
		} catch (JSONException e) {
			parseFailed = true;
			e.printStackTrace();
		}
	}

	private void getInfo() {
		// Without a network it only shows a toast, so the list keeps whatever it showed before.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetMyCarList";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// methodName is read from the field when the thread runs, and deleteCar writes the
				// same field.
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 202, handler);
			}
		}).start();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的车辆");

		btAddMonthCard = (Button) findViewById(R.id.btAddMonthCard);
		// Opened with startActivity rather than for a result, so a new binding reaches this screen
		// through onRestart and isBindSuccess, not onActivityResult.
		btAddMonthCard.setText("新增车辆");
		btAddMonthCard.setOnClickListener(this);

		layAddCar = findViewById(R.id.layAddCar);
		layAddCar.setOnClickListener(this);

		lvCar = (ListView) findViewById(R.id.mListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.btAddMonthCard:
			intent = new Intent(this, BindCarNumActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 307 reloads the list; other request codes are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 307:
				getInfo();
				break;
			default:
				break;
			}
		}
	}
}
