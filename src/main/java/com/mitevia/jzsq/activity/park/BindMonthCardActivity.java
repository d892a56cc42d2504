/*
 * Lets the user bind a monthly parking card by searching with a standard plate, a special plate or
 * a card number, then binding the matching card. Confirm runs canSubmit to read and check the
 * input for the current mode, then submitInfo sends a GetAllMonthCard request on a worker thread.
 * Replies come back through handler, whose 105 case parses the card list into carList. A single
 * match is bound at once through bindMonthCardByCardId, and several open a choice dialog. The two
 * radio buttons and the special-plate toggle are shared state that decide which input is read and
 * which bindType is sent.
 */
package com.mitevia.jzsq.activity.park;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.KeyboardUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMonthCardActivity extends BaseActivity implements View.OnClickListener {
	private final static String tag = BindMonthCardActivity.class.getSimpleName();

	private RadioButton rbCarNum, rbMonthCardNo;
	private EditText etMonthCardNo;
	private TextView tvSpecialCarNum;
	private View layCarNum, layConfirm;

	private String nameSpace;// 命名空间
	private String methodName;// 方法名
	private Handler handler;

	private CustomProgressDialog progressDialog;

	/**
	 * The eight plate boxes. They are filled in initViewAndSetListener and handed to KeyboardUtil,
	 * which reads the plate back from them.
	 */
	private TextView[] mTextView = new TextView[8];
	private KeyboardUtil keyboardUtil;

	/**
	 * Sent as Num in the search. Holds a plate or a card number, depending on the mode when
	 * canSubmit last succeeded.
	 */
	private String carNum;
	/**
	 * 1 searches by plate (standard or special) and 2 by card number. canSubmit sets it, and the
	 * 105 case reads it to pick the not-found message.
	 */
	private int bindType;
	private List<CarBean> carList = new ArrayList<CarBean>();
	/**
	 * Set by parseInfo when a reply cannot be parsed.
	 */
	private boolean parseError;
	private ImageButton ibBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// initViewAndSetListener must run first. setOnTouchListener and showMyKeyBoard use
		// mTextView, and showMyKeyBoard creates keyboardUtil, which onClick and canSubmit call
		// without a null check.
		setContentView(R.layout.jz_bind_month_card);
		initViewAndSetListener();
		setOnTouchListener();
		showMyKeyBoard();
		// Bound to the looper of the thread running setUpViewAndData. Worker threads post replies
		// here, so the dialog, toasts and finish run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 107:
					stopProgressDialog();
					// msg.obj + "" turns a null object into the text "null" instead of throwing.
					ToastUtil.toastShort(BindMonthCardActivity.this, msg.obj + "");
					break;

				case 103:
					stopProgressDialog();
					ToastUtil.toastShort(BindMonthCardActivity.this, "没有进行住户认证");
					break;
				case 100:
					stopProgressDialog();
					// Static flag on CommonUtils, set before finish so it outlives this activity.
					CommonUtils.isBindSuccess = true;
					ToastUtil.toastShort(BindMonthCardActivity.this, "月卡绑定成功");
					finish();
					break;

				// With one match, the dialog stays up through the bind call, and case 100 or 107
				// closes it. With several matches or none, it is stopped here before the list or
				// the message is shown.
				case 105:
					// a single match is bound directly, several let the user choose
					parseInfo((String) msg.obj);
					if (carList.size() == 1) {
						bindMonthCardByCardId(carList.get(0).getCarId());
					} else {
						stopProgressDialog();
						if (carList.size() > 1) {
							CommonUtils.showDialogSingleChoiceListCardNum(BindMonthCardActivity.this, carList);
						} else {
							// An unparsable reply also leaves carList cleared, so parseError
							// tells it apart from a search with no match.
							if (parseError) {
								ToastUtil.toastShort(getApplicationContext(), "数据解析失败");
							} else if (bindType == 1) {
								ToastUtil.toastShort(getApplicationContext(), "未查到此车牌信息");
							} else if (bindType == 2) {
								ToastUtil.toastShort(getApplicationContext(), "未查到此卡信息");
							}
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Binds one card by its id. The 105 case calls it when exactly one card matches. Like
	 * submitInfo, it checks the network, shows the dialog and sends the request off the main
	 * thread, and the reply returns through handler.
	 */
	public void bindMonthCardByCardId(int cardId) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject js = new JSONObject();
		try {
			// StaticBean.USERID must hold a decimal integer. Otherwise parseInt throws
			// NumberFormatException, which this catch does not cover.
			js.put("UserId", Integer.parseInt(StaticBean.USERID));
			js.put("UserToken", StaticBean.UserToken);
			js.put("CardID", cardId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = js.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "BindMonthCardByCardID";
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();
	}

	/**
	 * Rebuilds carList from a reply. The list and the flag are reset first, so an earlier search
	 * never carries into this one. addAll only runs once the parse returns, so a JSONException
	 * leaves the list empty and parseError true.
	 */
	private void parseInfo(String data) {
		carList.clear();
		parseError = false;
		try {
			carList.addAll(SQTUtil.getMonthCardListByCarNumOrCardNo(data));
		} catch (JSONException e) {
			e.printStackTrace();
			parseError = true;
		}
	}

	/**
	 * Each listener reopens the custom keyboard on touch and returns false, so the touch still
	 * reaches the box's own handling.
	 */
	private void setOnTouchListener() {
		mTextView[0].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
		mTextView[1].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
		mTextView[3].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
		mTextView[4].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
		mTextView[5].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
		mTextView[6].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
		mTextView[7].setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMyKeyBoard();
				return false;
			}
		});
	}

	/**
	 * Creates KeyboardUtil on the first call, bound to the eight boxes, and reuses it after that.
	 */
	private void showMyKeyBoard() {
		if (keyboardUtil == null) {
			keyboardUtil = new KeyboardUtil(this, mTextView);
		}
		keyboardUtil.showKeyboard();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("绑定月卡");

		rbCarNum = (RadioButton) findViewById(R.id.rbCarNum);
		rbCarNum.setOnClickListener(this);
		rbCarNum.setChecked(true);
		rbMonthCardNo = (RadioButton) findViewById(R.id.rbMonthCardNo);
		rbMonthCardNo.setOnClickListener(this);
		layCarNum = findViewById(R.id.layCarNum);
		etMonthCardNo = (EditText) findViewById(R.id.etMonthCardNo);
		tvSpecialCarNum = (TextView) findViewById(R.id.tvSpecialCarNum);
		tvSpecialCarNum.setOnClickListener(this);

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
		// The first box starts highlighted.
		mTextView[0].setBackgroundColor(getResources().getColor(R.color.polyblue));
	}

	/**
	 * Reads the input for the current mode into carNum and sets bindType. If the input is
	 * unusable, it shows a toast and returns false. The final branch is special-plate mode:
	 * onClick unchecks both radio buttons there, and the free-text field holds a plate.
	 */
	private boolean canSubmit() {
		if (rbCarNum.isChecked()) {
			carNum = keyboardUtil.getInput(mTextView);
			// A standard plate must be exactly 7 characters. A 6-character entry from the boxes is
			// rejected and a 7-character one passes.
			if (TextUtils.isEmpty(carNum) || carNum.length() != 7) {
				ToastUtil.toastShort(getApplicationContext(), "车牌号格式不正确");
				return false;
			} else {
				bindType = 1;
				return true;
			}
		} else if (rbMonthCardNo.isChecked()) {
			carNum = etMonthCardNo.getText().toString().trim();
			if (TextUtils.isEmpty(carNum)) {
				ToastUtil.toastShort(getApplicationContext(), "月卡卡号不能为空");
				return false;
			} else {
				bindType = 2;
				return true;
			}
		} else {
			carNum = etMonthCardNo.getText().toString().trim();
			if (TextUtils.isEmpty(carNum)) {
				ToastUtil.toastShort(getApplicationContext(), "车牌号不能为空");
				return false;
			} else {
				bindType = 1;
				return true;
			}
		}
	}

	/**
	 * Sends the search for carNum and bindType. canSubmit must succeed first, because both fields
	 * come from it.
	 */
	private void submitInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject js = new JSONObject();
		try {
			js.put("UserId", Integer.parseInt(StaticBean.USERID));
			js.put("UserToken", StaticBean.UserToken);
			js.put("Num", carNum);
			js.put("BindType", bindType);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		final String strEntity = js.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetAllMonthCard";
		// The network call runs off the main thread, and its reply is posted to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.rbCarNum:
			rbCarNum.setChecked(true);
			rbMonthCardNo.setChecked(false);
			CommonUtils.hideInputMethod(this);
			layCarNum.setVisibility(View.VISIBLE);
			etMonthCardNo.setVisibility(View.GONE);
			keyboardUtil.showKeyboard();
			break;
		case R.id.rbMonthCardNo:
			rbMonthCardNo.setChecked(true);
			rbCarNum.setChecked(false);
			etMonthCardNo.setHint("请输入您的月卡卡号");
			etMonthCardNo.setVisibility(View.VISIBLE);
			layCarNum.setVisibility(View.GONE);
			keyboardUtil.hideKeyboard();
			break;
		case R.id.tvSpecialCarNum:
			// The toggle is keyed on the label text. The label names the mode that a click
			// switches to, so the first branch enters special-plate mode and the second returns to
			// standard plates.
			if (tvSpecialCarNum.getText().equals("特殊车牌号")) {
				tvSpecialCarNum.setText("标准车牌号");
				rbCarNum.setChecked(false);
				rbMonthCardNo.setChecked(false);
				etMonthCardNo.setVisibility(View.VISIBLE);
				etMonthCardNo.setHint("请输入特殊车牌号");
				layCarNum.setVisibility(View.GONE);
				keyboardUtil.hideKeyboard();
			} else {
				tvSpecialCarNum.setText("特殊车牌号");
				rbCarNum.setChecked(true);
				rbMonthCardNo.setChecked(false);
				CommonUtils.hideInputMethod(this);
				layCarNum.setVisibility(View.VISIBLE);
				etMonthCardNo.setVisibility(View.GONE);
				keyboardUtil.showKeyboard();
			}
			break;
		// Submits only after canSubmit has filled carNum and bindType.
		case R.id.layConfirm:
			if (canSubmit()) {
				submitInfo();
			}
			break;
		default:
			break;
		}
	}

}
