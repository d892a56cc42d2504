/*
 * Lets the user lock or unlock one of their bound cars after confirming with an SMS code. On setup
 * it fetches the bound cars and phone number on a new thread, and every reply comes back as a
 * Message to one Handler. That handler fills nameList, picks the car and mode when the caller gave
 * neither, and runs a 60-second resend countdown. lockOrUnlock is the shared mode (0 lock, 1
 * unlock, -1 not yet known): changeTitle shows it and submitInfo sends it as Type. The static
 * CommonUtils.isBindSuccess flag makes the screen reload when the user comes back after binding a
 * car.
 */
package com.mitevia.jzsq.activity.park;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.RebindMobileNumberActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁车页面
 */
public class LockUnlockCarActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Passed to WebServiceUtil with the bound-car request, and matched by the first case of the
	 * handler.
	 */
	private static final int Msg_Get_Bind_Cars = 10;
	/**
	 * What value of the countdown tick that the handler posts to itself; it is posted again every
	 * 1000 ms while VerifyCodeWaitTime is above zero.
	 */
	private static final int Msg_Send_Verify_Code = 90;
	private static final String tag = LockUnlockCarActivity.class
			.getSimpleName();

	private CustomProgressDialog progressDialog;

	private TextView tvTitle;
	private TextView tvAlreadyBindMobile;
	private TextView tvRebindMobile;
	private EditText etVerifyCode;
	private TextView tvSendVerifyCode;
	private Button btnConfirm;
	private View layLockCar;
	private TextView tvCarNum;
	private ImageButton ibBack;

	private TextView tvTip;

	private Handler handler;
	private String nameSpace;
	private String methodName;
	/**
	 * Seconds left before a new code can be requested; each tick subtracts one, and at 0 it is set
	 * back to 60 for the next run.
	 */
	private int VerifyCodeWaitTime = 60;
	private Intent intent;

	/**
	 * Bound cars from the last GetBindCarInfo reply; getDependId is 1 for a locked car and 0 for
	 * an unlocked one, which is also the mode to apply next.
	 */
	private List<IdNameBean> nameList = new ArrayList<IdNameBean>();
	private String carNum;
	/**
	 * Number the code is sent to: PhoneNum from the reply, or the number returned by the rebind
	 * screen; it is null until one of these arrives.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_lock_unlock_car);
		// Both extras are optional: a missing carNum stays null, and a missing lockOrUnlock gives
		// -1, which lets the first bound car decide later.
		carNum = getIntent().getStringExtra("carNum");
		lockOrUnlock = getIntent().getIntExtra("lockOrUnlock", -1);
		LogUtil.e("----onCreate------carNum:  " + carNum);
		LogUtil.e("----onCreate------lockOrUnlock:  " + lockOrUnlock);
		initViewAndSetListener();
		// Created before getInfo so the background thread has a handler to post to; every message,
		// countdown ticks included, first stops the progress dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				// 绑定车辆列表
				case Msg_Get_Bind_Cars:
					parseInfo(msg.obj.toString());
					LogUtil.e("----handleMessage------nameList:  "
							+ nameList);
					if (nameList.size() > 0) {
						// The first car is chosen only when the caller passed neither a car nor a
						// mode; e.g. a first car with IsLock true has dependId 1, so the mode
						// becomes 1 and the screen switches to unlock.
						if (lockOrUnlock == -1 && TextUtils.isEmpty(carNum)) {
							tvCarNum.setText(nameList.get(0).getName());
							lockOrUnlock = nameList.get(0).getDependId();
						}
						changeTitle();
					} else {
						showDialogNotBindCar();
					}
					break;
				// 验证码倒计时
				case Msg_Send_Verify_Code:
					VerifyCodeWaitTime--;
					// Kept unclickable on every tick so another code cannot be requested
					// mid-countdown; e.g. from 60 the first tick shows 59秒 and the sixtieth resets
					// to 获取验证码.
					tvSendVerifyCode.setClickable(false);
					tvSendVerifyCode
							.setBackgroundColor(getResources().getColor(
									R.color.polyorangeselect));
					if (VerifyCodeWaitTime <= 0) {
						VerifyCodeWaitTime = 60;
						tvSendVerifyCode.setText("获取验证码");
						tvSendVerifyCode.setBackgroundColor(getResources()
								.getColor(R.color.polyorange));
						tvSendVerifyCode.setClickable(true);
					} else {
						tvSendVerifyCode.setText(VerifyCodeWaitTime + "秒");
						handler.sendEmptyMessageDelayed(Msg_Send_Verify_Code,
								1000);
					}
					break;
				// 发送验证码返回
				case 105:
					tvSendVerifyCode.setClickable(false);
					tvSendVerifyCode
							.setBackgroundColor(getResources().getColor(
									R.color.polyorangeselect));
					// Removing pending ticks before posting a new one keeps a single countdown
					// chain; with two chains the wait would drop by two each second.
					handler.removeMessages(Msg_Send_Verify_Code);
					handler.sendEmptyMessageDelayed(Msg_Send_Verify_Code, 1000);
					break;
				case 107:
					ToastUtil.toastShort(getApplicationContext(),
							msg.obj.toString());
					break;
				case 100:
					// The toast text follows the submitted mode; -1 gets no toast, but the screen
					// still returns RESULT_OK and closes.
					if (lockOrUnlock == 0) {// 锁车
						ToastUtil.toastShort(getApplicationContext(), "锁车成功");
					} else if (lockOrUnlock == 1) {// 解锁
						ToastUtil.toastShort(getApplicationContext(), "解锁车辆成功");
					}
					setResult(Activity.RESULT_OK);
					finish();
				default:
					break;
				}
			}
		};
		getInfo();
	}

	/**
	 * Takes the mode from an Integer tag on tvCarNum; a null tag leaves the mode as it is, and a
	 * tag of another type makes the cast throw ClassCastException.
	 */
	public void switchToLockOrUnlock() {
		Object object = tvCarNum.getTag();
		if (object != null) {
			lockOrUnlock = (Integer) object;
			changeTitle();
		}
	}

	@Override
	protected void onRestart() {
		// The flag is static and is also read by MyCarManageActivity; it is cleared before
		// reloading, so after one bind only the first of these screens to restart reloads.
		if (CommonUtils.isBindSuccess) {
			CommonUtils.isBindSuccess = false;
			getInfo();
		}
		super.onRestart();
	}

	private void parseInfo(String jsonString) {
		try {
			// Malformed JSON or a missing BindCars array throws before nameList.clear(), so the
			// previous list stays; a failure inside the loop keeps only the cars read so far.
			JSONObject object = new JSONObject(jsonString);
			// optString gives an empty string when PhoneNum is absent, and that value is later
			// sent with the code request.
			mobile = object.optString("PhoneNum");
			tvAlreadyBindMobile.setText("验证码将发送到手机：" + mobile);
			JSONArray jsonArray = object.getJSONArray("BindCars");
			nameList.clear();
			// 是否锁车(0:否，1:是)
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject subObject = jsonArray.getJSONObject(i);
				IdNameBean nameBean = new IdNameBean();
				nameBean.setId(subObject.optInt("CarId"));
				nameBean.setName(subObject.optString("CarNum"));
				// A missing IsLock reads as false, which maps to dependId 0 (the next action is
				// lock).
				boolean isLock = subObject.optBoolean("IsLock");
				if (isLock) {
					nameBean.setDependId(1);
				} else {
					nameBean.setDependId(0);
				}
				nameList.add(nameBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the form appears whatever the reply held.
		layLockCar.setVisibility(View.VISIBLE);
	}

	private void getInfo() {
		// Without a network it only shows a toast and returns, before any progress dialog is
		// opened.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog(null);
		JSONObject jsonObject = new JSONObject();
		try {
			// StaticBean.USERID must be decimal digits, since Integer.parseInt throws
			// NumberFormatException, which this catch does not handle.
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetBindCarInfo";
		// The thread reads nameSpace and methodName from the fields when it runs, not when it is
		// created.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, Msg_Get_Bind_Cars, handler);
			}
		}).start();
	}

	// 记录当前模式，锁车还是解锁，-1表示初始化状态
	private int lockOrUnlock = -1;

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvAlreadyBindMobile = (TextView) findViewById(R.id.tvAlreadyBindMobile);
		tvRebindMobile = (TextView) findViewById(R.id.tvRebindMobile);
		tvRebindMobile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRebindMobile.getPaint().setAntiAlias(true);
		tvRebindMobile.setOnClickListener(this);
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		tvSendVerifyCode = (TextView) findViewById(R.id.tvSendVerifyCode);
		tvSendVerifyCode.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.layConfirm);
		btnConfirm.setOnClickListener(this);
		layLockCar = findViewById(R.id.layLockCar);

		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvCarNum.setText(carNum);
		tvCarNum.setOnClickListener(this);

		tvTip = (TextView) findViewById(R.id.tvTip);
		// Runs with the mode from the intent, so the title is set before the reply; -1 shows the
		// lock texts until the list loads.
		changeTitle();
	}

	private void changeTitle() {
		// Only 1 selects unlock; 0 and -1 both fall through to the lock texts, and both branches
		// use the same button background.
		if (lockOrUnlock == 1) {// 解锁
			tvTitle.setText("解锁");
			btnConfirm.setText("解锁");
			tvTip.setText("解锁车辆后，您的车辆可从停车场放行");
			btnConfirm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_polylogin));
		} else {// 锁车
			tvTitle.setText("锁车");
			btnConfirm.setText("锁车");
			tvTip.setText("锁车后，停车场将会禁止您的车辆放行，请在我的车辆中解锁");
			btnConfirm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_polylogin));
		}

	}

	/**
	 * 弹出提示未绑定车牌的对话框
	 */
	private void showDialogNotBindCar() {
		CommonUtils.showInfoNoticeDialog("否", this, "当前没有绑定任何车辆，是否绑定？");
		// The shared dialog's confirm button gets new text and a new listener after the dialog is
		// shown; when the user returns from BindCarNumActivity, onRestart reloads if
		// CommonUtils.isBindSuccess was set.
		CommonUtils.tvConfirm.setText("是");
		CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.dismissInfoNoticeDialog();
				Intent intent = new Intent(getApplicationContext(),
						BindCarNumActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCarNum:
			// With cars loaded, the choice dialog is handed tvCarNum to update; with none, the
			// bind prompt is shown instead.
			if (nameList.size() > 0) {
				CommonUtils.showDialogSingleChoiceListCarNum(
						LockUnlockCarActivity.this, nameList, tvCarNum);
			} else {
				showDialogNotBindCar();
			}
			break;
		case R.id.ibBack:
			CommonUtils.hideInputMethod(this);
			finish();
			break;
		case R.id.layConfirm:
			if (canSubmit()) {
				CommonUtils.hideInputMethod(this);
				submitInfo();
			}
			break;
		case R.id.tvRebindMobile:
			intent = new Intent(this, RebindMobileNumberActivity.class);
			intent.putExtra("mobile", mobile);
			// Request code 306 is matched in onActivityResult to take in the new number.
			startActivityForResult(intent, 306);
			break;
		case R.id.tvSendVerifyCode:
			sendVerifyCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交解锁/锁车数据
	 */
	private void submitInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在提交数据...");
		nameSpace = "http://tempuri.org/";
		methodName = "LockCar";
		// Copied into a final local so a later request that rewrites the shared methodName field
		// before this thread runs cannot change the method it calls; nameSpace is still read from
		// the field, but every request sets it to the same value.
		final String lockMethod = methodName;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			// CarNo is the car number text shown on screen, not the CarId from nameList; Type is
			// the current mode, so for a locked car (mode 1) the request is an unlock.
			jsonObject.put("CarNo", tvCarNum.getText().toString());
			jsonObject.put("PhoneNum", mobile);
			// The code is trimmed here, while canSubmit checks the untrimmed length; e.g. 12345
			// followed by a space passes the check and is sent as 12345.
			jsonObject.put("Code", etVerifyCode.getText().toString().trim());
			jsonObject.put("Type", lockOrUnlock);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, lockMethod,
						strEntity, 201, handler);
			}
		}).start();
	}

	private boolean canSubmit() {
		String verifyCode = etVerifyCode.getText().toString();
		// Exactly six characters are required; e.g. 123456 passes, and 12345 fails with a toast
		// and nothing is sent.
		if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
			ToastUtil.toastShort(getApplicationContext(), "验证码格式不正确");
			return false;
		}
		return true;
	}

	/**
	 * 获取手机验证码
	 */
	private void sendVerifyCode() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		// The countdown is not started here; only the handler's 105 case starts it.
		nameSpace = "http://tempuri.org/";
		methodName = "SendLockCarVerCode";
		final String verCodeMethod = methodName;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("PhoneNumber", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, verCodeMethod,
						strEntity, 202, handler);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result that carries data updates the number; request 306 comes from the
		// rebind link.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 306:
				mobile = data.getStringExtra("mobile");
				tvAlreadyBindMobile.setText("验证码将发送到手机：" + mobile);
				break;
			default:
				break;
			}
		}
	}

}
