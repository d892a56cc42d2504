/*
 * Lets the signed-in user request a verification code for a phone number, submit it, and bind one
 * of the client codes the web service returns for that number. Each service call runs on its own
 * thread and reports back through the one Handler built in setUpViewAndData, whose numbered
 * messages drive the screen: 19 and 18 run the resend countdown, 20 opens the picker, 21 saves the
 * chosen company and community and fetches the owner profile, and 22 broadcasts success and closes
 * the activity. The picker only appears after clickSubmit, which sets the nameSpace field that
 * bindClientCode later reads. Results move between threads through StaticBean fields and activity
 * fields that worker threads write and the handler reads.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ListviewAdapter;
import com.mitevia.jzsq.bean.ClientCodeAllBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares OnItemClickListener, but taps in the client-code picker reach the anonymous listener
 * that showDialog sets last, not this activity's empty onItemClick.
 */
public class BindClientCode extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = BindClientCode.class.getSimpleName();
	/**
	 * RadioButton used as the request-code button; its checked state and background color mark a
	 * running countdown, and it is made unclickable until the countdown ends.
	 */
	private RadioButton send_yanz_ma;
	private EditText yanzhengma;
	private EditText phoneNumber;
	private String methodName;
	private String phone;
	private TextView history, txttitle;
	private ImageButton btnback, btnlist;
	private Handler handler;
	private String nameSpace;
	private CustomProgressDialog progressDialog;
	private Timer timer;
	/**
	 * Seconds shown on the button; chageButtonState decrements it once per tick and restores it to
	 * 60 when the countdown ends.
	 */
	private int countSecond = 60;
	/**
	 * Last ErrorMessage from getValue, or a fixed network error text; a worker thread writes it
	 * and message 16 reads it.
	 */
	private String values;
	/**
	 * Entries parsed from the latest ClientCodes reply; strs and Namestrs are built from it in the
	 * same order, so a picker row index is also an index into this list.
	 */
	private List<ClientCodeAllBean> lists;
	private AlertDialog dialog;
	private ArrayList<String> strs;
	private ArrayList<String> Namestrs;
	private String clientcode;
	/**
	 * Intent extra "param", 0 when absent; only the value 1 makes back navigation and message 17
	 * set StaticBean.BindCcode.
	 */
	private int param;
	/**
	 * Company and community of the entry being bound, set either by the single-entry path or by a
	 * picker tap, and saved by message 21.
	 */
	private int propertyCompanyId;
	private int communityId;
	private String communityName;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.bind_phone_number);
		param = this.getIntent().getIntExtra("param", 0);
		Log.e(TAG, "param=" + String.valueOf(param));
		Log.e(TAG, "clientCode" + StaticBean.ClientCode);
		strs = new ArrayList<>();
		Namestrs = new ArrayList<>();
		findview();

		// Handler bound to the thread that creates it; every UI change requested from the worker
		// threads goes through these message codes.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(BindClientCode.this, "您输入的客户号长度不规范", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					startProgressDialog("正在提交...");
					break;
				case 3:
					Toast.makeText(BindClientCode.this, "客户号没修改", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					stopProgressDialog();
					break;
				case 5:
					startProgressDialog("正在加载...");
					break;
				case 6:
					stopProgressDialog();
					break;
				// Failure path of getValue: shows values and closes any progress dialog, including
				// one opened by message 2.
				case 16:
					Toast.makeText(BindClientCode.this, values + "", Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				// Does anything only when the screen was opened with param 1: sets the StaticBean
				// flags, broadcasts "finishbind", pushes device info and finishes.
				case 17:
					if (param == 1) {
						StaticBean.Change = true;
						Log.i("cyx", String.valueOf(param));
						StaticBean.BindCcode = true;
						Intent intent = new Intent();
						intent.setAction("finishbind");
						sendBroadcast(intent);
						CommonUtils.setUserDeviceInfo(getApplicationContext());
						finish();
					}
					break;
				case 18:
					chageButtonState();
					break;
				case 19:
					sendOnScend();
					break;
				// Sent by parserClientCode when the reply has any count of entries other than one;
				// strs is already filled before the dialog reads it.
				case 20:
					for (int i = 0; i < strs.size(); i++) {
						System.out.println("str=" + strs.get(i));
					}
					// 选择客户号列表
					showDialog();
					break;
				// Runs after a successful bind, from either path. It stores the company id and
				// uses the same community as both default and client-code community, announces the
				// company change, then starts getUserInfo, whose message 22 finishes the activity.
				case 21:
					SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), propertyCompanyId);
					CommonUtils.setDefaultCommunityInfo(getApplicationContext(),
							new IdNameBean(communityId, communityName));
					CommonUtils.setClientCodeCommunityInfo(getApplicationContext(),
							new IdNameBean(communityId, communityName));
					sendBroadcast(new Intent("property_company_id_changed"));
					getUserInfo();
					CommonUtils.setUserDeviceInfo(getApplicationContext());
					break;
				// Closes the dialog opened by a picker tap, marks the binding as changed, sends
				// both success broadcasts, refreshes device info and menus, then leaves the
				// screen.
				case 22:
					stopProgressDialog();
					Toast.makeText(BindClientCode.this, "您已成功进行住户认证", Toast.LENGTH_SHORT).show();
					StaticBean.Change = true;
					StaticBean.BindCcode = true;
					sendBroadcast(new Intent("get_owner_info_success"));
					sendBroadcast(new Intent("finishbind"));
					CommonUtils.setUserDeviceInfo(getApplicationContext());
					CommonUtils.getCommonMenu(BindClientCode.this);
					finish();
					break;
				default:
					break;
				}
			}

		};
		// Fetched in the background without a progress dialog or a result message; only
		// StaticBean.ClientCode changes, and only on success.
		getCurrentCode();
	}

	private void setPhoneInfo() {
		phoneNumber.setText(StaticBean.USERPHONE);
	}

	/**
	 * Background fetch of the owner profile. StaticBean fields are set and 22 is posted only when
	 * IsSuccess is "true". Any other reply, a null result or an exception closes the progress
	 * dialog.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String userid = StaticBean.USERID;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userid", userid);
						jsonObject.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String json = jsonObject.toString();
					String result = WebServiceUtil.CallWebService(StaticBean.URL,
							"http://tempuri.org/", "GetOwnerInfo",
							json);
					if (result != null) {
						try {
							JSONObject jsonobject = new JSONObject(result);
							String isSuccess = jsonobject.optString("IsSuccess");
							String errorMessage = jsonobject.optString("ErrorMessage");
							if (isSuccess.equals("true")) {
								jsonObject = new JSONObject(result);
								StaticBean.NAME = jsonObject.optString("FullName");
								StaticBean.PHONE = jsonObject.optString("PhoneNumber");
								StaticBean.TITLE = jsonObject.optString("CommunityName");
								StaticBean.IsCompanyMember = jsonObject.optBoolean("IsCompanyMember", false);
								handler.sendEmptyMessage(22);
								// Returning here skips message 6 below, so 22 and 6 are never both
								// sent for one call.
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(6);
			}
		}).start();
	}

	/**
	 * Called once a second by message 18; the first tick shows 60 at once. With countSecond at 1
	 * the label shows 1, the counter drops to 0, and the reset branch replaces that label in the
	 * same call, so the visible count runs 60 down to 2 before the button reads the request text
	 * again.
	 */
	private void chageButtonState() {
		String remainTime = String.format(getString(R.string.remail_time), countSecond);
		send_yanz_ma.setText(remainTime);
		countSecond--;
		send_yanz_ma.setFocusable(true);
		// Cancelling the timer here stops further 18 messages, so the reset runs once per
		// countdown.
		if (countSecond < 1) {
			timer.cancel();
			send_yanz_ma.setChecked(false);
			send_yanz_ma.setBackgroundColor(this.getResources().getColor(R.color.polyorange));
			send_yanz_ma.setClickable(true);
			countSecond = 60;
			send_yanz_ma.setText("获取验证码");
		}
	}

	private void getCurrentCode() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userid = StaticBean.USERID;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userid", userid);
						jsonObject.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String json = jsonObject.toString();
					String result = WebServiceUtil.CallWebService(StaticBean.URL,
							"http://tempuri.org/", "GetUserClientCode", json);
					if (result != null) {
						try {
							JSONObject jsonobject = new JSONObject(result);
							String isSuccess = jsonobject.optString("IsSuccess");
							String errorMessage = jsonobject.optString("ErrorMessage");
							// A failed or unreadable reply leaves the previous
							// StaticBean.ClientCode in place.
							if (isSuccess.equals("true")) {
								StaticBean.ClientCode = jsonobject.optString("ClientCode");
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

	private void findview() {
		yanzhengma = (EditText) findViewById(R.id.yanzhengma);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		history = (TextView) findViewById(R.id.history);
		send_yanz_ma = (RadioButton) findViewById(R.id.send_yanz_ma);
		send_yanz_ma.setOnClickListener(this);

		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);

		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("住户认证");
		// Another title is used when CommonUtils.pageNameBl matches the given name; otherwise the
		// default title set just above stays.
		if (CommonUtils.pageNameBl(BindClientCode.this, "com.lanvezo.NJactivity")) {
			txttitle.setText("园区企业管理员认证");
		}
		history.setOnClickListener(this);
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		// Opens ClientCodeList directly; this screen stays open underneath.
		btnlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindClientCode.this, ClientCodeList.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the top back button in onClick: flag only for param 1, then hide the keyboard
		// and finish.
		if (param == 1) {
			StaticBean.BindCcode = true;
		}
		CommonUtils.hideInputMethod(this);
		finish();
		super.onBackPressed();
	}

	// 绑定客户号
	public void clickSubmit(View view) {

		phone = phoneNumber.getText().toString().trim();
		String yanzma = yanzhengma.getText().toString().trim();
		// Only the code is checked for emptiness here; the phone number is sent as typed, without
		// the CheckUtil test that the request button uses.
		if (TextUtils.isEmpty(yanzma)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			// Opens the progress dialog before the request; getValue closes it with message 4 on
			// success or message 16 on failure.
			handler.sendEmptyMessage(2);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserId", Integer.valueOf(StaticBean.USERID).intValue());
				jsonObject.put("UserToken", StaticBean.UserToken);
				jsonObject.put("VerCode", yanzma);
				jsonObject.put("PhoneNumber", phone);
				String json = jsonObject.toString();
				nameSpace = "http://tempuri.org/";
				// Setting nameSpace here is what bindClientCode relies on, since it passes the
				// field rather than a literal.
				methodName = "CheckAndGetClientCodeListV2";
				getValue(StaticBean.URL, nameSpace, methodName, json, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reached only after onClick has accepted the phone number; a successful reply triggers
	 * message 19 and the countdown.
	 */
	private void sendYanzMa() {
		nameSpace = "http://tempuri.org/";
		methodName = "SendKHHVerCodeV2";
		try {
			JSONObject json = new JSONObject();
			phone = phoneNumber.getText().toString().trim();
			json.put("PhoneNumber", phone);
			json.put("UserID", Integer.valueOf(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
			String jsonstr = json.toString();
			getValue(StaticBean.URL, nameSpace, methodName, jsonstr, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one web service call on a new thread. opreate picks the success branch: 1 means the
	 * code was sent, 2 means the code list arrived, 3 means the binding is done. values holds
	 * the latest ErrorMessage, which message 16 shows on failure; a null result or an exception
	 * sets a fixed error text there instead.
	 */
	public void getValue(final String ulr, final String nameSpace, final String methodName, final String json,
			final int opreate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = WebServiceUtil.CallWebService(ulr, nameSpace, methodName, json);
					if (result != null) {
						JSONObject jsonobject = new JSONObject(result);
						String isSuccess = jsonobject.optString("IsSuccess");
						// Written before the success check, so values always reflects the latest
						// reply, even when IsSuccess is "true".
						values = jsonobject.optString("ErrorMessage");
						if (isSuccess.equals("true")) {
							if (opreate == 1) {
								handler.sendEmptyMessage(19);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(BindClientCode.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
									}
								});
							} else if (opreate == 2) {
								// Message 4 is sent before parsing, so the progress dialog closes
								// even if parserClientCode throws; the catch below then shows the
								// fixed error text through message 16.
								handler.sendEmptyMessage(4);
								// 接口返回的客户号列表
								parserClientCode(jsonobject);
							} else if (opreate == 3) {
								// Builds the key from PeopleType and PeopleID in the bind reply;
								// for PeopleType "1" and PeopleID "25" it is "-b&-1-25-".
								StaticBean.EKey = "-b&-" + jsonobject.optString("PeopleType") + "-"
										+ jsonobject.optString("PeopleID") + "-";
								CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
								showBindSuc(code);
							}
						} else {
							handler.sendEmptyMessage(16);
						}
					} else {
						values = "网络通信异常";
						handler.sendEmptyMessage(16);
					}

				} catch (Exception e) {
					e.printStackTrace();
					values = "网络通信异常";
					handler.sendEmptyMessage(16);
				}

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further 18 messages from reaching a handler whose views
		// belong to a destroyed activity.
		if (timer != null) {
			timer.cancel();
		}
		stopProgressDialog();
		super.onDestroy();
	}

	// 每秒刷新一次验证码按钮的倒计时
	private void sendOnScend() {
		// Cancelling any earlier timer keeps a repeated success from running two countdowns that
		// would each decrement countSecond.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// Delay 0 and period 1000 ms: the first 18 message is sent at once, then one per second
		// until chageButtonState cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(18);
			}
		}, 0, 1000);
		send_yanz_ma.setClickable(false);
		send_yanz_ma.setChecked(true);
		send_yanz_ma.setBackgroundColor(this.getResources().getColor(R.color.polyorangeselect));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.top_img_back:
			if (param == 1) {
				StaticBean.BindCcode = true;
			}
			CommonUtils.hideInputMethod(this);
			finish();
			break;
		case R.id.history:
			intent = new Intent(BindClientCode.this, BindCustomerNumActivity.class);
			// CLEAR_TOP removes activities above an existing BindCustomerNumActivity in the task
			// instead of stacking a new one on them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.send_yanz_ma:
			// 重新获取验证码
			send_yanz_ma.setChecked(false);
			send_yanz_ma.setBackgroundColor(this.getResources().getColor(R.color.polyorange));
			phone = phoneNumber.getText().toString().trim();
			boolean mobileNum = CheckUtil.isMobileNum(phone);
			if (!mobileNum) {
				ToastUtil.toastShort(getApplicationContext(), "手机号码格式不正确");
			} else {
				sendYanzMa();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds lists from ClientCodes. getJSONArray throws when the key is missing and never returns
	 * null. The exception is caught in getValue, which shows its fixed error text. With exactly
	 * one entry it is used directly, skipping the BindClientCode call. Zero entries fall into the
	 * list branch and show an empty dialog.
	 */
	private void parserClientCode(JSONObject jobj) throws JSONException {
		lists = new ArrayList<ClientCodeAllBean>();
		JSONArray jsonArray = jobj.getJSONArray("ClientCodes");
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			jobj = jsonArray.optJSONObject(i);
			ClientCodeAllBean bean = new ClientCodeAllBean();
			bean.setClientCode(jobj.optString("ClientCode"));
			bean.setClientCodeToShow(jobj.optString("ClientCodeToShow"));
			bean.setClientCodeWithCommunity(jobj.optString("ClientCodeWithCommunity"));
			bean.setIDNumber(jobj.optString("IDNumber"));
			bean.setName(jobj.optString("Name"));
			bean.setCustomerFamilyId(jobj.optInt("CustomerFamilyId"));
			bean.setPropertyCompanyId(jobj.optInt("PropertyCompanyID"));
			bean.setCommunityName(jobj.optString("CommunityName"));
			bean.setCommunityId(jobj.optInt("CommunityID"));
			bean.setEKey(jobj.optString("EKey"));
			bean.setPeopleType(jobj.optString("PeopleType"));
			bean.setPeopleID(jobj.optString("PeopleID"));
			lists.add(bean);
		}
		// Exactly one entry binds without showing a picker; the values stored here are the ones
		// message 21 later saves.
		if (lists.size() == 1) {
			String clientCode = lists.get(0).getClientCode();
			propertyCompanyId = lists.get(0).getPropertyCompanyId();
			communityId = lists.get(0).getCommunityId();
			communityName = lists.get(0).getCommunityName();
			// Same key format as the bind reply in getValue, here taken from the single entry's
			// PeopleType and PeopleID.
			StaticBean.EKey = "-b&-" + lists.get(0).getPeopleType() + "-" + lists.get(0).getPeopleID() + "-";
			CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
			showBindSuc(clientCode);

		} else {
			// Clearing first keeps rows from an earlier submit out of the picker, so strs stays
			// index-aligned with the new lists.
			strs.clear();
			Namestrs.clear();
			for (ClientCodeAllBean bean : lists) {
				// 括号使用全角字符
				strs.add(bean.getName() + "（" + bean.getClientCode() + "）");
				Namestrs.add(bean.getCommunityName());
			}
			// 选择客户号列表
			handler.sendEmptyMessage(20);

		}
	}

	/*
	 * 显示多个客户号的列表
	 */
	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.formcustomspinner, null);
		ListView list = (ListView) layout.findViewById(R.id.formcustomspinner_list);
		LinearLayout lLBottom = (LinearLayout) layout.findViewById(R.id.ll_bottom);
		lLBottom.setVisibility(View.VISIBLE);
		TextView tvBind = (TextView) layout.findViewById(R.id.tv_bind);
		tvBind.setVisibility(View.GONE);
		TextView tvCancle = (TextView) layout.findViewById(R.id.tv_cancle);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		ListviewAdapter adapter = new ListviewAdapter(this, strs, Namestrs);
		list.setAdapter(adapter);
		// Replaced by the listener set near the end of this method; a ListView holds one
		// item-click listener, so taps reach that one.
		list.setOnItemClickListener(this);
		// Heights are in dp. Each row takes 50 and 101 is added for the rest of the layout; three
		// entries need 3 × 50 + 101 = 251 dp, converted to pixels for the current density.
		float itemHeight = 50;
		float spaceHeight = 100 + 1;
		float dialogHight = 400;
		// 列表所需高度（像素）
		int listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				itemHeight * strs.size() + spaceHeight, getResources().getDisplayMetrics());
		// dialog的宽度与高度
		int dialogWidth;
		int dilogHeight;
		// dialog左右与顶底边距
		int dialogPadding = 20;
		int dialogVerticalPadding = 100;
		int dialogPaddingPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogPadding,
				getResources().getDisplayMetrics());
		int dialogVerticalPaddingPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dialogVerticalPadding, getResources().getDisplayMetrics());

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;

		// The 20 dp margin is subtracted once from the full screen width, not once per side.
		dialogWidth = screenWidth - dialogPaddingPX;

		// The thresholds compare raw pixels. A 1920-pixel-high screen takes two thirds, 1280 px.
		// Screens between 450 and 640 pixels use a fixed 400 dp, and those below 450 subtract 100
		// dp.
		if (screenHeight < 450) {
			dilogHeight = screenHeight - dialogVerticalPaddingPX;
		} else if (screenHeight > 640) {
			dilogHeight = screenHeight * 2 / 3;
		} else {
			dilogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogHight,
					getResources().getDisplayMetrics());
		}
		// A short list shrinks the dialog to its own height. The 251 dp from the three-entry
		// example is 753 px at density 3, so it replaces 1280.
		if (listHeight < dilogHeight) {
			dilogHeight = listHeight;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				dilogHeight);

		// The dialog is shown before addContentView; the same params height is used for the
		// content and assigned to the window attributes below.
		dialog = new SelectDialog(this);
		dialog.show();
		dialog.addContentView(layout, params);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = dialogWidth;
		lp.height = dilogHeight;
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes lists directly, which holds because strs was built from lists
				// in order.
				String clientCode = lists.get(position).getClientCode();
				clientcode = lists.get(position).getClientCodeToShow();
				// This dialog stays open through the bind call and is closed by message 22 or
				// message 16.
				startProgressDialog("正在提交...");
				propertyCompanyId = lists.get(position).getPropertyCompanyId();
				communityId = lists.get(position).getCommunityId();
				communityName = lists.get(position).getCommunityName();
				bindClientCode(clientCode, lists.get(position).getCustomerFamilyId());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	// 绑定客户号方法
	private void bindClientCode(String clientCode, int customerFamilyId) {
		// Sends the picked entry's raw ClientCode and CustomerFamilyId; a success reply goes to
		// branch 3 of getValue, which sets the key and continues through showBindSuc.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.valueOf(StaticBean.USERID));
			jsonObject.put("Code", clientCode);
			jsonObject.put("CustomerFamilyId", customerFamilyId);
			jsonObject.put("UserToken", StaticBean.UserToken);
			String json = jsonObject.toString();
			// nameSpace is the field set by clickSubmit or sendYanzMa, so this call depends on one
			// of them having run first.
			getValue(StaticBean.URL, nameSpace, "BindClientCode", json, 3);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty; picker taps are handled by the listener that showDialog sets.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	// 绑定客户号成功提示
	private void showBindSuc(String clientCode) {
		// The client code argument is not used; the company and community fields set by the caller
		// carry the result into message 21.
		handler.sendEmptyMessage(21);
	}
}
