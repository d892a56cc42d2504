/*
 * Lets the user type a plate number on a custom on-screen keyboard spread across eight text boxes,
 * then binds it to the account through the BindCar web method. KeyboardUtil handles input into the
 * boxes. Touching a box reopens the keyboard, and the confirm area reads the input back, checks
 * its length and posts the request on a worker thread. The handler on the main thread reacts to
 * the reply: a successful bind sets the shared CommonUtils.isBindSuccess flag and closes the
 * screen. onRestart also closes the screen if that flag is already set when the user returns to
 * it.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class BindCarNumActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = BindCarNumActivity.class.getSimpleName();
	private CustomProgressDialog progressDialog;
	private Handler handler;
	private String methodName;
	private String nameSpace;
	private String carNum;
	private ImageButton ibBack;
	private TextView tvTitle;
	private TextView tvSpecialCarNum;
	private View layConfirm;
	private Intent intent;

	private KeyboardUtil keyboardUtil;
	/**
	 * One box per character; KeyboardUtil writes into them, and the same array is passed to
	 * getInput on submit.
	 */
	private TextView[] mTextView = new TextView[8];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_bind_car_num);
		initViewAndSetListener();
		setOnTouchListener();

		// Closes the progress dialog for every message. Code 100 sets the shared success flag and
		// finishes the screen; 103 and 107 only show a toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(BindCarNumActivity.this, "没有进行住户认证");
					break;
				case 100:
					CommonUtils.isBindSuccess = true;
					ToastUtil.toastShort(BindCarNumActivity.this, "车牌绑定成功");
					finish();
					break;
				case 107:
					ToastUtil.toastShort(BindCarNumActivity.this, msg.obj + "");
					break;
				}
			}
		};

		// The keyboard is created and shown during setup, so keyboardUtil already exists by the
		// time onBackPressed or canSubmit uses it.
		showMyKeyBoard();
	}
	private void showMyKeyBoard() {
		// Created once and reused, so later touches only show the same keyboard again.
		if (keyboardUtil == null) {
			keyboardUtil = new KeyboardUtil(this, mTextView);
		}
		keyboardUtil.showKeyboard();
	}
	
	
	private void setOnTouchListener() {
		// Each listener returns false, so after the keyboard is shown the touch still reaches the
		// box's normal handling.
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
	
	private void initViewAndSetListener() {
		ibBack = (ImageButton) this.findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("车辆绑定");

		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);

		tvSpecialCarNum = (TextView) findViewById(R.id.tvSpecialCarNum);
		tvSpecialCarNum.setOnClickListener(this);
		
		
		// These lookups must run before setOnTouchListener, which uses the array entries;
		// setUpViewAndData keeps that order.
		mTextView[0] = (TextView) findViewById(R.id.edittext1);
		mTextView[1] = (TextView) findViewById(R.id.edittext2);
		mTextView[2] = (TextView) findViewById(R.id.edittext3);
		mTextView[3] = (TextView) findViewById(R.id.edittext4);
		mTextView[4] = (TextView) findViewById(R.id.edittext5);
		mTextView[5] = (TextView) findViewById(R.id.edittext6);
		mTextView[6] = (TextView) findViewById(R.id.edittext7);
		mTextView[7] = (TextView) findViewById(R.id.edittext8);
		//默认第一框显示高亮底色
		mTextView[0].setBackgroundColor(getResources()
				.getColor(R.color.polyblue));
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// If the shared flag is already true when this screen comes back to the foreground, the
		// screen closes itself.
		if (CommonUtils.isBindSuccess) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.tvSpecialCarNum:
			intent = new Intent(this,BindSpecialCarNumActivity.class);
			startActivity(intent);
			break;
		case R.id.layConfirm:
			if (canSubmit()) {
				submitInfo();
			}
			break;
		}
	}

	private boolean canSubmit() {
		carNum = keyboardUtil.getInput(mTextView);
		// Only a non-empty input of exactly seven characters passes; anything else shows a format
		// toast, and nothing is sent.
		if (!TextUtils.isEmpty(carNum)&&carNum.length()==7) {
			return true;
		} else {
			ToastUtil.toastShort(getApplicationContext(), "车牌号格式不正确");
			return false;
		}
	}

	/**
	 * 绑定车辆
	 */
	private void submitInfo() {
		if (!CommonUtils.isNetworkAvailable(BindCarNumActivity.this)) {
			ToastUtil.toastShort(BindCarNumActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		// The request body holds the numeric user id, the token and the plate stored by canSubmit,
		// so this runs only after canSubmit has returned true.
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", Integer.parseInt(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
			json.put("CarNo", carNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "BindCar";
		// The web call runs on a new thread and reports back only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 201, handler);
			}
		}).start();

	}
	
	 @Override
	    public void onBackPressed() {
	        // Back first closes the custom keyboard if it is open; only a second press leaves the
	        // screen.
	        if (keyboardUtil.isShow()) {
	            keyboardUtil.hideKeyboard();
	            return;
	        }
	        super.onBackPressed();
	    }
	 
}
