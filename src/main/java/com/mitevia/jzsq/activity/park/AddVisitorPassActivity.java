/*
 * Lets a resident register a visitor's car pass: a visit time chosen in a date-time dialog, a
 * typed parking lot, and a plate typed on a custom keyboard across eight text cells. Confirming
 * runs canSubmit, then submitInfo, which posts the values to the CreateVisitorPass web-service
 * method on a background thread. WebServiceUtil is given the Handler built in setUpViewAndData,
 * and that Handler hides the progress dialog and toasts the outcome. canSubmit must run before
 * submitInfo because it fills the carNum, visitTime and parkingLot fields that the request reads.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.VisitorPassHistoryActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.KeyboardUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVisitorPassActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = AddVisitorPassActivity.class.getSimpleName();
	private ImageButton ibBack, ibMenu;
	private TextView tvTitle;

	private EditText etVisitTime, etParkingLot;
	private View laySpecialCarNum, layConfirm;

	private String visitTime, parkingLot; // 到访时间、来访停车场

	/**
	 * Plate-entry cells shared with KeyboardUtil; the array exists from construction, but its
	 * elements are only assigned in initViewAndSetListener.
	 */
	private TextView[] mTextView = new TextView[8];
	private KeyboardUtil keyboardUtil;

	private String carNum;

	private String methodName;
	private String nameSpace;
	private Handler handler;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// setContentView must come first so findViewById works, and initViewAndSetListener must
		// fill mTextView before setOnTouchListener and the KeyboardUtil constructor read it.
		setContentView(R.layout.jz_add_visitor_pass);
		initViewAndSetListener();
		setOnTouchListener();
		keyboardUtil = new KeyboardUtil(this, mTextView);

		// Created in setUpViewAndData; every message first hides the progress dialog, and codes
		// other than 103, 105 and 107 do nothing else.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(AddVisitorPassActivity.this, "没有进行住户认证");
					break;
				case 105:
					// On 105 the server's response text is shown to the user as-is; it is not
					// parsed.
					String response = (String) msg.obj;
					ToastUtil.toastShort(AddVisitorPassActivity.this, response);
					break;
				case 107:
					// Concatenating with "" turns a null payload into the text "null" instead of
					// throwing.
					ToastUtil.toastShort(AddVisitorPassActivity.this, msg.obj + "");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Every listener returns false, leaving the touch unconsumed so the cell's own handling still
	 * runs after the keyboard is shown.
	 */
	private void setOnTouchListener() {
		mTextView[0].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

		mTextView[1].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

		mTextView[3].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

		mTextView[4].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

		mTextView[5].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

		mTextView[6].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

		mTextView[7].setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});

	}

	private void showMyKeyBoard() {
		// setUpViewAndData normally creates the helper already; this only rebuilds it if it is
		// missing.
		if (keyboardUtil == null) {
			keyboardUtil = new KeyboardUtil(AddVisitorPassActivity.this, mTextView);
		}
		keyboardUtil.showKeyboard();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText("新增访客通行");

		ibMenu = (ImageButton) findViewById(R.id.ibMenu);
		ibMenu.setImageResource(R.drawable.ic_work_list);
		ibMenu.setVisibility(View.VISIBLE);
		ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
		ibMenu.setOnClickListener(this);

		etVisitTime = (EditText) findViewById(R.id.etVisitTime);
		etParkingLot = (EditText) findViewById(R.id.etParkingLot);
		etVisitTime.setOnClickListener(this);

		laySpecialCarNum = findViewById(R.id.laySpecialCarNum);
		laySpecialCarNum.setOnClickListener(this);

		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);

		mTextView[0] = (TextView) findViewById(R.id.edittext1);
		mTextView[1] = (TextView) findViewById(R.id.edittext2);
		mTextView[2] = (TextView) findViewById(R.id.edittext3);
		mTextView[3] = (TextView) findViewById(R.id.edittext4);
		mTextView[4] = (TextView) findViewById(R.id.edittext5);
		mTextView[5] = (TextView) findViewById(R.id.edittext6);
		mTextView[6] = (TextView) findViewById(R.id.edittext7);
		mTextView[7] = (TextView) findViewById(R.id.edittext8);

		// Only the first plate cell is highlighted when the screen opens.
		mTextView[0].setBackgroundColor(getResources().getColor(R.color.polyblue));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibMenu:
			Intent listIntent = new Intent(AddVisitorPassActivity.this, VisitorPassHistoryActivity.class);
			startActivity(listIntent);
			break;
		case R.id.ibBack:
			CommonUtils.hideInputMethod(this);
			finish();
			break;
		case R.id.etVisitTime:
			// etVisitTime is passed to the CommonUtils dialog as the field the picked time belongs
			// to.
			CommonUtils.showPreDateTimeDialog(etVisitTime, this);
			break;
		case R.id.layConfirm:
			if (canSubmit())
				submitInfo();
			break;
		default:
			break;
		}
	}

	// 提交信息
	private void submitInfo() {
		// The network check comes before startProgressDialog, so a missing connection never leaves
		// a dialog open.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(AddVisitorPassActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();

		JSONObject params = new JSONObject();
		try {
			// USERID must be a numeric string; a NumberFormatException from parseInt is not a
			// JSONException, so the catch below does not handle it.
			params.put("UserId", Integer.parseInt(StaticBean.USERID));
			params.put("UserToken", StaticBean.UserToken);
			params.put("CarNo", carNum);
			params.put("VisitTime", visitTime);
			params.put("ParkingLot", parkingLot);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		// The request body is frozen into a final string so the worker thread can capture it.
		final String strEntity = params.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "CreateVisitorPass";

		// The call runs off the UI thread; the worker reads the nameSpace and methodName fields
		// and receives the Handler, and 201 is passed through unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();
	}

	/**
	 * Reads all three inputs into fields first, so submitInfo sends the values captured here;
	 * fields are checked in order parking lot, visit time, plate and only the first failure is
	 * shown.
	 */
	private boolean canSubmit() {
		visitTime = etVisitTime.getText().toString().trim();
		parkingLot = etParkingLot.getText().toString().trim();
		carNum = keyboardUtil.getInput(mTextView);

		// Checking stops at the first empty field, so only one toast appears even if several
		// inputs are missing.
		if (TextUtils.isEmpty(parkingLot)) {
			ToastUtil.toastShort(AddVisitorPassActivity.this, "来访停车场不能为空");
			return false;
		}

		if (TextUtils.isEmpty(visitTime)) {
			ToastUtil.toastShort(AddVisitorPassActivity.this, "到访时间不能为空");
			return false;
		}

		// The plate must be exactly 7 characters; a 6-character input such as a missing last digit
		// fails, and so does 8.
		if (TextUtils.isEmpty(carNum) || carNum.length() != 7) {
			ToastUtil.toastShort(getApplicationContext(), "车牌号格式不正确");
			return false;
		}

		return true;
	}

}
