/*
 * Lets an Android screen offer several online payment channels, start the matching server request
 * and hand the result to a WeChat, Alipay or web payment page. The constructor registers the
 * WeChat API and binds the pay row's views. The server's "methods" string then drives
 * updatePayWayUI, which shows the supported options and picks a default PayType. Clicks on the
 * options change PayType the same way. Each request method shows a progress dialog, sets nameSpace
 * and methodName, and runs the web-service call on a new thread. Results come back as messages to
 * handler2, whose code ("what") picks the follow-up: refresh options, WeChat pay, mini-program
 * launch, Alipay URL or web page.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

	/**
	 * Shared by every request method: set on the calling thread and read later by the worker
	 * thread, so they must still hold this call's values when that thread runs.
	 */
	private String methodName, nameSpace;
	private Activity activity;
	private CustomProgressDialog progressDialog;
	private IWXAPI wxApi;
	/**
	 * Holds one of the PAY_* codes, or 0 when no channel is usable; set by option clicks and by
	 * updatePayWayUI, read through getPayType.
	 */
	private int PayType = 0;
	/** 支付宝支付渠道. **/
	private int aliType = ZFB_PAY_WAP;
	/**
	 * Used as one single-choice group: every selection path checks one box and clears the other
	 * three.
	 */
	private CheckBox ZFBCheckBox, WXCheckBox, YHKCheckBox, AllinCheckBox;
	/**
	 * line_pay is the whole payment row; the other four are the clickable option rows whose ids
	 * the click listener switches on.
	 */
	private View zfb_pay, wx_pay, yhk_pay, Allin_pay, line_pay;
	private TextView tv_hint;
	/** 微信支付渠道. **/
	private int wxType = WFT_WX_PAY;

	/** 是否调用支付. **/
	private boolean isPay = false;

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean pay) {
		this.isPay = pay;
	}

	/**
	 * The activity is kept per instance; the layout must contain all the pay views and
	 * checkboxes looked up in initView,
	 * because initListener calls setOnClickListener on them without null checks.
	 */
	public PayUtil(Activity activity) {
		this.activity = activity;
		wxApi = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.WXsheraAppKey), true);
		wxApi.registerApp(activity.getString(R.string.WXsheraAppKey));
		// 绑定控件
		initView(activity);
		// 绑定监听
		initListener();
	}

	/**
	 * The casts assume each id is a CheckBox or TextView in the layout. tv_hint is the only view
	 * the rest of the class null-checks, so it is the only one the layout may leave out.
	 */
	private void initView(Activity activity) {
		line_pay = activity.findViewById(R.id.line_pay);
		zfb_pay = activity.findViewById(R.id.zfb_pay);
		wx_pay = activity.findViewById(R.id.wx_pay);
		yhk_pay = activity.findViewById(R.id.yhk_pay);
		Allin_pay = activity.findViewById(R.id.Allin_pay);

		ZFBCheckBox = (CheckBox) activity.findViewById(R.id.ZFBCheckBox);
		WXCheckBox = (CheckBox) activity.findViewById(R.id.WXCheckBox);
		YHKCheckBox = (CheckBox) activity.findViewById(R.id.YHKCheckBox);
		AllinCheckBox = (CheckBox) activity.findViewById(R.id.AllinCheckBox);
		tv_hint = (TextView) activity.findViewById(R.id.tv_hint);

	}

	/**
	 * onClickListenerImpl is an instance field initializer, so it is already set before the
	 * constructor body calls this, even though it is declared further down.
	 */
	private void initListener() {
		zfb_pay.setOnClickListener(onClickListenerImpl);
		wx_pay.setOnClickListener(onClickListenerImpl);
		yhk_pay.setOnClickListener(onClickListenerImpl);
		Allin_pay.setOnClickListener(onClickListenerImpl);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case selects its own box and clears the others, then maps the current channel
			// to a PayType; e.g. with aliType == ZFB_PAY_KJ, tapping zfb_pay sets PayType to
			// PAY_ZFB_KJ (3).
			switch (v.getId()) {
			case R.id.zfb_pay:
				ZFBCheckBox.setChecked(true);
				WXCheckBox.setChecked(false);
				YHKCheckBox.setChecked(false);
				AllinCheckBox.setChecked(false);
				// If aliType holds none of the three channel codes, PayType keeps its previous
				// value.
				if (getAliType() == ZFB_PAY_WAP) {
					setPayType(PAY_ZFB_WAP);
				} else if (getAliType() == ZFB_PAY_KJ) {
					setPayType(PAY_ZFB_KJ);
				} else if (getAliType() == ZFB_PAY_GHZH) {
					setPayType(PAY_GHZH_ZFB);
				}

				break;
			case R.id.wx_pay:
				ZFBCheckBox.setChecked(false);
				WXCheckBox.setChecked(true);
				YHKCheckBox.setChecked(false);
				AllinCheckBox.setChecked(false);
				// Uses the wxType field directly, which updatePayWayUI sets from the server's
				// method list.
				if (wxType == WFT_WX_PAY) {
					setPayType(PAY_WFT_WX);
				} else if (wxType == KFT_WX_PAY) {
					setPayType(PAY_KFT_WX);
				} else if (wxType == GHZH_WX_PAY) {
					setPayType(PAY_GHZH_WX);
				}
				break;
			case R.id.yhk_pay:
				ZFBCheckBox.setChecked(false);
				WXCheckBox.setChecked(false);
				YHKCheckBox.setChecked(true);
				AllinCheckBox.setChecked(false);
				setPayType(PAY_YHK);
				break;
			case R.id.Allin_pay:
				ZFBCheckBox.setChecked(false);
				WXCheckBox.setChecked(false);
				YHKCheckBox.setChecked(false);
				AllinCheckBox.setChecked(true);
				setPayType(PAY_Allin);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Values stored in PayType. 0 is not among them and means no usable channel.
	 */
	public static final int PAY_ZFB_WAP = 1;
	public static final int PAY_YHK = 2;
	public static final int PAY_ZFB_KJ = 3;
	public static final int PAY_WFT_WX = 4;
	public static final int PAY_KFT_WX = 5;
	public static final int PAY_GHZH_WX = 6;
	public static final int PAY_GHZH_ZFB = 7;
	public static final int PAY_Allin = 8;

	/**
	 * Channel codes for wxType and aliType. The two sets reuse the same numbers (WFT_WX_PAY and
	 * ZFB_PAY_WAP are both 1), so compare each field only with its own set.
	 */
	public static final int WFT_WX_PAY = 1;
	public static final int KFT_WX_PAY = 2;
	public static final int GHZH_WX_PAY = 3;
	public static final int ZFB_PAY_WAP = 1;
	public static final int ZFB_PAY_GHZH = 2;
	public static final int ZFB_PAY_KJ = 3;

	/**
	 * 解析返回的支付方式
	 * 
	 * @param obj
	 * @param hint
	 */
	public void parseSupportPayWayInfo(String obj, String hint) {
		LogUtil.e("-----parseSupportPayWayInfo------obj:  " + obj);
		// Empty input hides the pay row. Unparsable JSON is only logged and leaves the UI as it
		// was.
		if (!TextUtils.isEmpty(obj)) {
			try {
				JSONObject o = new JSONObject(obj);
				// optString gives "" when the key is missing, which sends updatePayWayUI into its
				// no-methods branch.
				String methods = o.optString("methods");

				updatePayWayUI(hint, methods);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			line_pay.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新支付方式UI
	 * 
	 * @param hint
	 * @param methods
	 */
	public void updatePayWayUI(String hint, String methods) {
		Log.e("PayUtil", methods);
		// No methods at all: show the caller's hint (may be null, as handler2 passes), hide the
		// row and toast that online payment is unsupported.
		if (TextUtils.isEmpty(methods)) {
			if (tv_hint != null) {
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(hint);

			}
			line_pay.setVisibility(View.GONE);
			ToastUtil.toastShort(activity, "暂不支持在线缴费");
		} else {
			// Every option and box is reset first, so options from an earlier response do not
			// linger.
			zfb_pay.setVisibility(View.GONE);
			wx_pay.setVisibility(View.GONE);
			yhk_pay.setVisibility(View.GONE);
			Allin_pay.setVisibility(View.GONE);
			line_pay.setVisibility(View.GONE);
			ZFBCheckBox.setChecked(false);
			WXCheckBox.setChecked(false);
			YHKCheckBox.setChecked(false);
			AllinCheckBox.setChecked(false);
			if (tv_hint != null) {
				tv_hint.setVisibility(View.GONE);
			}
			// t counts every payment channel found in methods; if it stays 0 the hint is shown
			// again and the pay row is hidden, e.g. methods "Cash" hides all four options
			// and line_pay.
			int t = 0;
			// 支付宝支付
			if (methods.contains("BOCAliAppPay")) {
				aliType = ZFB_PAY_GHZH;
				setPayType(PAY_GHZH_ZFB);
				t++;
				zfb_pay.setVisibility(View.VISIBLE);
			} else if (methods.contains("AliQuickPay")) {
				aliType = ZFB_PAY_KJ;
				setPayType(PAY_ZFB_KJ);
				t++;
				zfb_pay.setVisibility(View.VISIBLE);
			} else if (methods.contains("AliWapPay")) {
				aliType = ZFB_PAY_WAP;
				setPayType(PAY_ZFB_WAP);
				t++;
				zfb_pay.setVisibility(View.VISIBLE);
			}

			// 微信支付
			if (methods.contains("SwiftpassWxAppPay")) {
				wxType = WFT_WX_PAY;
				setPayType(PAY_WFT_WX);
				t++;
				wx_pay.setVisibility(View.VISIBLE);
			}
			// This branch sets PayType but leaves wxType unchanged.
			if (methods.contains("KFTWxAppPay")) {
				setPayType(PAY_KFT_WX);
				t++;
				zfb_pay.setVisibility(View.VISIBLE);
			}
			/* 微信小程序支付 */
			if (methods.contains("KFTWxMiniProgramPay")) {
				wxType = WFT_WX_PAY;
				setPayType(PAY_WFT_WX);
				t++;
				wx_pay.setVisibility(View.VISIBLE);
			}
			if (methods.contains("BOCWxAppPay")) {
				wxType = GHZH_WX_PAY;
				setPayType(PAY_GHZH_WX);
				t++;
				wx_pay.setVisibility(View.VISIBLE);
			}
			// 支持银联刷卡
			if (methods.contains("UnionPhonePay")) {
				t++;
				setPayType(PAY_YHK);
				yhk_pay.setVisibility(View.VISIBLE);
			}
			// 支持通联支付
			if (methods.contains("AllinQuickPay")) {
				t++;
				setPayType(PAY_Allin);
				Allin_pay.setVisibility(View.VISIBLE);
			}
			// The row is shown here and hidden again below when t is still 0.
			line_pay.setVisibility(View.VISIBLE);
			// Every box was cleared above and nothing in between checks one, so in this method the
			// default-selection branch below is the one that sets the final PayType.
			if (ZFBCheckBox.isChecked()) {
				if (aliType == ZFB_PAY_GHZH) {
					setPayType(PAY_GHZH_ZFB);
				} else if (aliType == ZFB_PAY_KJ) {
					setPayType(PAY_ZFB_KJ);
				} else if (aliType == ZFB_PAY_WAP) {
					setPayType(PAY_ZFB_WAP);
				}
			} else if (WXCheckBox.isChecked()) {
				if (wxType == GHZH_WX_PAY) {
					setPayType(PAY_GHZH_WX);
				} else if (wxType == WFT_WX_PAY) {
					setPayType(PAY_WFT_WX);
				} else if (wxType == KFT_WX_PAY) {
					setPayType(PAY_KFT_WX);
				}
			} else if (YHKCheckBox.isChecked()) {
				setPayType(PAY_YHK);
			} else if (AllinCheckBox.isChecked()) {
				setPayType(PAY_Allin);
			}

			else {
				/* 未选中任何方式时，按顺序默认选中第一个可用的支付方式 */

				if (methods.contains("BOCAliAppPay")) {
					// First match in this chain wins: BOCAliAppPay, BOCWxAppPay, KFTWxAppPay,
					// AliQuickPay, AliWapPay, the two Swiftpass/mini-program names, UnionPhonePay,
					// AllinQuickPay.
					setPayType(PAY_GHZH_ZFB);
					ZFBCheckBox.setChecked(true);
				} else if (methods.contains("BOCWxAppPay")) {
					setPayType(PAY_GHZH_WX);
					WXCheckBox.setChecked(true);
				}
				else if (methods.contains("KFTWxAppPay")) {
					setPayType(PAY_KFT_WX);
					ZFBCheckBox.setChecked(true);
				} else if (methods.contains("AliQuickPay")) {
					aliType = ZFB_PAY_KJ;
					setPayType(PAY_ZFB_KJ);
					ZFBCheckBox.setChecked(true);
				} else if (methods.contains("AliWapPay")) {
					aliType = ZFB_PAY_WAP;
					setPayType(PAY_ZFB_WAP);
					ZFBCheckBox.setChecked(true);
				} else if (methods.contains("SwiftpassWxAppPay") || methods.contains("KFTWxMiniProgramPay")) {
					setPayType(PAY_WFT_WX);
					WXCheckBox.setChecked(true);
				} else if (methods.contains("UnionPhonePay")) {

					// Reached only when no Alipay or WeChat name matched; e.g.
					// "UnionPhonePay,AllinQuickPay" gives PAY_YHK (2) with the bank-card box
					// checked.
					setPayType(PAY_YHK);
					YHKCheckBox.setChecked(true);

				} else if (methods.contains("AllinQuickPay")) {

					setPayType(PAY_Allin);
					AllinCheckBox.setChecked(true);
				}
			}
			if (t == 0) {
				LogUtil.e("------其他支付类型2");
				line_pay.setVisibility(View.GONE);
				// Resets PayType so a caller reading getPayType sees 0 instead of a code for a
				// hidden option.
				setPayType(0);
				if (tv_hint != null) {
					tv_hint.setVisibility(View.VISIBLE);
					tv_hint.setText(hint);
				}
			}
		}
	}

	public int getPayType() {
		return PayType;
	}

	public void setPayType(int payType) {
		PayType = payType;
	}

	public int getAliType() {
		return aliType;
	}

	public void setAliType(int aliType) {
		this.aliType = aliType;
	}

	/**
	 * Request methods share one pattern: return at once if the activity is gone, toast and stop if
	 * there is no network, otherwise show the dialog and start a thread. The thread passes param,
	 * the method name and a result code to WebServiceUtil together with handler2.
	 */
	public void GetPrePaymentByWftWxAppPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		// The dialog is shown before the thread starts; handler2 dismisses it on the first message
		// of any code.
		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPrePaymentByKFTWxAppPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Result code 202 is handed to WebServiceUtil together with handler2.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler2);
			}
		}).start();
	}

	/**
	 * Unlike most request methods, this calls the service directly and sorts the reply itself
	 * before posting to handler2.
	 */
	public void GetPrePaymentByAllinPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetAllinPrePaymentByAPP";
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The reply is stored in the shared valcity field, not in a local.
					valcity = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, param);
					if (valcity != null) {
						try {
							JSONObject object = new JSONObject(valcity);

							String Status = object.optString("Status");
							String Message2 = "" + object.optString("Message");
							// Status "0000" posts the whole reply with code 4001; any other status
							// posts the server's Message with code 107, e.g.
							// {"Status":"1","Message":"x"} posts 107 with "x".
							if (Status.equals("0000")) {
								handler2.obtainMessage(4001, valcity).sendToTarget();
							} else {
								handler2.obtainMessage(107, Message2).sendToTarget();
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							handler2.obtainMessage(107, "请求失败").sendToTarget();
							e.printStackTrace();
						}
					} else {
						handler2.obtainMessage(107, "请求失败").sendToTarget();
					}
				} catch (Exception e) {
					Log.e("PayUtil", "出现异常：" + e.toString());
					handler2.obtainMessage(107, "请求失败").sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void GetPrePaymentByGHZHWxAppPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPrePaymentByBOCWxAppPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 113 makes handler2 parse the reply as WeChat PayReq fields.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 113,
						handler2);
			}
		}).start();
	}

	/**
	 * 开封通支付宝手机网站支付
	 * 
	 * @param param
	 */

	public void GetPrePaymentByKFTAliWapPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPrePaymentByKFTAliWapPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 3001 makes handler2 read a "url" and open it in the Alipay app.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 3001, handler2);
			}
		}).start();
	}

	/** 月卡充值 */
	public void MonthCradRechargeByWftWxAppPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "MonthCradRechargeByKFTWxAppPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same 202 result code as the other WeChat-named request methods.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler2);
			}
		}).start();
	}

	/**
	 * 月卡充值
	 * 
	 * @param param
	 */

	public void MonthCradRechargeByKFTWxAppPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "MonthCradRechargeByKFAliWapPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Despite the method name, the service called and the 3001 code follow the Alipay
				// path in handler2.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 3001,
						handler2);
			}
		}).start();
	}

	public void PayParkFeeByWftWxAppPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "PayParkFeeByKFTWxAppPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same 202 result code as GetPrePaymentByWftWxAppPay.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler2);
			}
		}).start();
	}

	public void PayParkFeeByKFTWxAppPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "PayParkFeeByKFTAliWapPay";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Result goes through the 3001 Alipay-URL path in handler2.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 3001,
						handler2);
			}
		}).start();
	}

	/**
	 * Fetches the payment options for parking; the reply comes back as code 99, which refreshes
	 * the pay row with a null hint.
	 */
	public void getParkAppPaymentItems(int MCardID, int CurInID) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetParkAppPaymentItems";
		JSONObject obj = new JSONObject();
		try {
			// StaticBean.USERID must parse as an int. Otherwise parseInt throws
			// NumberFormatException, which the JSONException catch does not handle, after the
			// dialog is already showing.
			obj.put("UserId", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
			obj.put("MCardID", MCardID);
			obj.put("CurInID", CurInID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// strEntity, the plain JSON text, is what the worker thread sends.
		final String strEntity = obj.toString();
		String paramentity = obj.toString();
		paramentity = paramentity.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 99, handler2);
			}
		}).start();
	}

	/**
	 * 开封通支付宝wap支付
	 * 
	 * @param param
	 */
	public void kftWXQuickPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetKFTAliWapToken";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Routed to the 3001 Alipay-URL handling despite the method's WeChat-style name.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 3001, handler2);
			}
		}).start();
	}

	/**
	 * 通联支付
	 * 
	 * @param param
	 */
	public void AllinQuiryPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetAllinPayAPP";
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Same request-and-classify steps as GetPrePaymentByAllinPay, so success again
					// ends in code 4001 and a web page.
					valcity = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, param);
					if (valcity != null) {
						try {
							JSONObject object = new JSONObject(valcity);

							String Status = object.optString("Status");
							String Message2 = "" + object.optString("Message");
							if (Status.equals("0000")) {
								handler2.obtainMessage(4001, valcity).sendToTarget();
							} else {
								handler2.obtainMessage(107, Message2).sendToTarget();
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							handler2.obtainMessage(107, "请求失败").sendToTarget();
							e.printStackTrace();
						}
					} else {
						handler2.obtainMessage(107, "请求失败").sendToTarget();
					}
				} catch (Exception e) {
					Log.e("PayUtil", "出现异常：" + e.toString());
					handler2.obtainMessage(107, "请求失败").sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 开封通微信支付
	 * 
	 * @param param
	 */
	public void wftWXQuickPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetKFTWxAppToken";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses result code 202, like the other WeChat-named token requests.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler2);
			}
		}).start();
	}

	/**
	 * 中行微信支付
	 * 
	 * @param param
	 */
	public void GHZHWXQuickPay(final String param) {
		if (!ActivityUtil.isActivityAlive(activity)) {
			return;
		}
		if (!CommonUtils.isNetworkAvailable(activity)) {
			ToastUtil.toastShort(activity, "没有连接网络");
			return;
		}

		startProgressDialogs();
		nameSpace = "http://tempuri.org/";
		methodName = "GetBOCWxAppToken";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 113 leads to parseWXPayInfo and a direct WeChat PayReq.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 113,
						handler2);
			}
		}).start();
	}

	/**
	 * Written by worker threads in the Allinpay request methods.
	 */
	private String valcity = null;

	/**
	 * 拉起微信小程序支付
	 * 
	 * @param url
	 */
	private void payWFT(String url) {
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINIPROGRAM_ID"; // 小程序原始id

		req.path = url; // 小程序页面路径
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;

		wxApi.sendReq(req);
	}

	/**
	 * 解析返回的支付信息。
	 * 
	 * @param obj
	 */
	public String parseOrderResult(String obj) {
		String msg = null;
		try {
			JSONObject jobj = new JSONObject(obj);
			boolean result = jobj.optBoolean("IsSuccess");
			if (result) {
				msg = jobj.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(msg)) {
			payWFT(msg);
		}

		return msg;
	}

	/**
	 * One dialog is reused while it exists. The alive check runs only when a new one must be made,
	 * so a dead activity with no dialog just returns without showing anything.
	 */
	private void startProgressDialogs() {
		if (progressDialog == null) {
			if (!ActivityUtil.isActivityAlive(activity)) {
				return;
			}
			progressDialog = new CustomProgressDialog(activity);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	/**
	 * Clearing the reference makes the next startProgressDialogs build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built this PayUtil; worker threads reach it through
	 * obtainMessage(...).sendToTarget().
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so every result code, including ones with no case, dismisses
			// the dialog.
			stopProgressDialog();
			switch (msg.what) {
			/** 停车缴费支持的支付方式. */
			case 99:
				LogUtil.e("------handleMessage---IConstant.Msg_Post---msg.obj:  " + msg.obj);
				try {
					// A reply without "methods" gives "", which leads updatePayWayUI to hide the
					// pay row.
					String methods = new JSONObject(msg.obj.toString()).optString("methods");
					updatePayWayUI(null, methods);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			/** WX 微信支付. **/
			case 113:
				parseWXPayInfo(msg.obj.toString());
				break;
			case 105:
				LogUtil.e("------handleMessage---Msg_Request_Info_Success---msg.obj:  " + msg.obj);
				parseOrderResult(msg.obj.toString());
				break;
			case 107:
				LogUtil.e("------handleMessage---Msg_Server_Error---msg.obj:  " + msg.obj);
				// Shows the server message. When it contains the success text, the hosting screen
				// refreshes through ReShow; the screen is picked by its toString, which by default
				// starts with its class name.
				ToastUtil.toastShort(activity, msg.obj + "");
				if (msg.obj.toString().contains("支付成功")) {
					if (activity.toString().contains("PrepayPropertyFeeActivity")) {
						((PrepayPropertyFeeActivity) activity).ReShow();
					} else if (activity.toString().contains("Arrearage_Quiry")) {
						((Arrearage_Quiry) activity).ReShow();
					}
				}
				break;
			/** 开封通支付 */
			case 3001:
				LogUtil.e("------handleMessage---IConstant.RequestCode_KFTPay---msg.obj:  " + msg.obj);
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String url = obj.getString("url");
					// Only Alipay platform URLs are opened, rewritten to the alipayqr scheme; any
					// other URL gets the failure toast. A missing "url" key or no app to open the
					// intent lands in the catch and its install-Alipay toast.
					if (url.contains("alipay://platformapi")) {

						// 以下代码为拉起支付宝二维码
						url = url.replace("alipay://platformapi", "alipayqr://platformapi");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						intent.setData(uri);
						activity.startActivity(intent);
					} else {

						ToastUtil.toastShort(activity, "调用第三方收款方式失败");

					}
				} catch (Exception e) {
					ToastUtil.toastShort(activity, "未检测到支付宝客户端，请安装后重试。");
				}
				break;
			case 4001:
				LogUtil.e("------handleMessage---IConstant.RequestCode_AllinPay---msg.obj:  " + msg.obj);
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String Status = obj.getString("Status");
					String PayUrl = obj.getString("PayUrl");
					// Opens the LoadUrl screen with PayUrl only when Status is "0000" and PayUrl
					// is non-empty; a missing key throws and gives the same failure toast.
					if (!TextUtils.isEmpty(Status) && Status.equals("0000") && !TextUtils.isEmpty(PayUrl)) {
						Intent intent = new Intent(activity, LoadUrl.class);
						intent.putExtra("loadType", "");
						intent.putExtra("Tital", "外币支付");
						intent.putExtra("Url", PayUrl);
						activity.startActivity(intent);
					} else {
						ToastUtil.toastShort(activity, "调用第三方收款方式失败");
					}
				} catch (Exception e) {
					ToastUtil.toastShort(activity, "调用第三方收款方式失败");
				}
				break;
			}
		}
	};

	/**
	 * 解析调取支付的支付明细参数信息。
	 * 
	 * @param obj
	 */
	private void parseWXPayInfo(String obj) {
		try {
			// A reply with "retcode" is logged as an error. Otherwise all seven fields must be
			// present, or getString throws, the exception is logged and no PayReq is sent.
			JSONObject json = new JSONObject(obj);
			if (!json.has("retcode")) {
				PayReq req = new PayReq();
				req.appId = json.getString("appId");
				req.partnerId = json.getString("partnerId");
				req.prepayId = json.getString("prepayId");
				req.nonceStr = json.getString("nonceStr");
				req.timeStamp = json.getString("timeStamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("paySign");
				wxApi.sendReq(req);
			} else {
				Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
			}
		} catch (JSONException e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
		}
	}

}
