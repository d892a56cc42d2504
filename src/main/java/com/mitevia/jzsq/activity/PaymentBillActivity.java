/*
 * Lists the user's payment bills page by page from a web service and lets the user pay or cancel
 * the selected bill through the channel the server reports. Each request builds a JSON entity and
 * runs WebServiceUtil on a new thread. Its result comes back as a Message to handler or handler2,
 * whose what code picks the next step: parse bills, choose a pay way, or launch WeChat, Alipay,
 * UnionPay or a web page. Pay paths read the bill at payAdapter.position, so the adapter must
 * exist and its position must be set first. nameSpace and methodName are shared fields, written
 * just before each worker thread starts.
 */
package com.mitevia.jzsq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.paymentbill.Main_UnLockPopuWindow;
import com.mitevia.jzsq.adapter.PayBillAdapter;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	缴费订单界面
 */

public class PaymentBillActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Custom what codes for handler; they differ from the other values in its switch (1–6, 100,
	 * 105, 107, 111, 2222), so each maps to exactly one case.
	 */
	private static final int Msg_Get_Support_Pay_Way = 10;
	private static final int Msg_Go_To_Union_Pay = 11;
	/**
	 * Created in setUpViewAndData with the no-arg constructor, so it binds to the main thread's
	 * Looper and is null before that method runs; worker threads post results here and
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler;
	/**
	 * Written on the caller's thread right before a worker thread is started and read inside that
	 * thread's run; getguid writes them on its worker thread instead.
	 */
	private String methodName;
	private String nameSpace;
	private CustomProgressDialog progressDialog;
	private ImageButton ibBack;
	private TextView tvTitle;
	private PullToRefreshView pullToRefresh;
	
	private ListView lvPayBillInfo;
	/**
	 * Zero-based page sent as PageIndex. Page 0 replaces the list and any higher page appends to
	 * it. The footer pull increments it; header pull, onRestart and a 304 result reset it to 0; a
	 * fetch abandoned offline steps it back.
	 */
	private int pageIndex = 0;
	/**
	 * True only between a pull-down and its completion, so onHeaderRefreshComplete is called once,
	 * either in showPayBillInfo or in the offline branch of getSomePayBillInfo.
	 */
	private boolean isHeaderRefresh = false;
	/**
	 * The list handed to PayBillAdapter; it is cleared and refilled in place rather than replaced.
	 */
	private List<PayBean> payList = new ArrayList<PayBean>();
	private static final String tag = "PaymentBillActivity";
	/**
	 * Null until the first non-empty page arrives; its position field names the bill that the pay
	 * and cancel handlers act on.
	 */
	private PayBillAdapter payAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		// The WeChat API is created and registered with the app key before any path can send a
		// PayReq or mini-program request through wxApi.
		wxApi = WXAPIFactory.createWXAPI(this,getString(R.string.WXsheraAppKey));
		wxApi.registerApp(getString(R.string.WXsheraAppKey));
		initViewAndSetListener();
	    handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismisses the progress dialog before dispatching, so every result, including
				// error toasts, ends the loading indicator.
				stopProgressDialog();
				switch (msg.what) {
				// aliType 1 places a quick-pay order and 2 fetches a login credential for web pay;
				// any other value, such as the 3 set for BOCAliAppPay, does nothing here.
				case 1:
					// 支付宝：快捷版或手机网站版
					if (aliType == 1) {
						getAliQuidkPay(payList.get(payAdapter.position));
					} else if (aliType == 2) {
						getguid();
					}
					break;
				case 2:
					getWeiXinPay(payList.get(payAdapter.position),1);
					break;
				case 3:
					getUnionPay();
					break;
				case 4://中行支付宝
					getGHZHAliPay(payList.get(payAdapter.position));
					break;
				case 5:
					getWeiXinPay(payList.get(payAdapter.position),3);
					break;
				case 6:
					// 外币支付
					getAllinPay(payList.get(payAdapter.position));
					break;
				case Msg_Get_Support_Pay_Way:
					parseSupportPayWayInfo(msg.obj.toString());
					break;
				case Msg_Go_To_Union_Pay:
					parseUnionPayInfo(msg.obj.toString());
					break;
				case 100:
					ToastUtil.toastShort(PaymentBillActivity.this, "订单取消成功");
					// Drops the cancelled row at the adapter's position and redraws; this relies
					// on position still naming the row that was cancelled.
					payAdapter.payList.remove(payAdapter.position);
					payAdapter.notifyDataSetChanged();
					break;
				case 105:
					// One page of bills as a JSON string; parsePayBillInfo decides whether to
					// replace or append based on pageIndex.
					parsePayBillInfo((String)msg.obj);
					break;
				case 107:
					ToastUtil.toastShort(PaymentBillActivity.this, ""+msg.obj);
					break;
				case 111:
					// Order info returned for getAliQuidkPay, whose request uses what code 111
					// with this handler.
					AliPayUtils.parseOrderInfo(PaymentBillActivity.this,msg.obj.toString());
					break;
				case 2222://微信快付通
					getWeiXinPay(payList.get(payAdapter.position),2);
					break;
				}
			}
		};
		// Loads page 0 only after handler is assigned, because the request thread posts its result
		// to it.
		getSomePayBillInfo();
	}

	/**
	 * Field initializer, so it exists from construction on the main thread; it receives results
	 * from the WeChat, the GHZH Alipay and the foreign-currency requests.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
				case 105:
					parseOrderResult(msg.obj.toString());
					break;
				case 107:
					ToastUtil.toastShort(PaymentBillActivity.this, ""+msg.obj);
					break;
				case 112:
					// The GHZH Alipay token response is passed unchanged as the payInfo extra to
					// AliQuickPayActivity.
					Intent ZFBIntent = new Intent(getApplicationContext(),AliQuickPayActivity.class);
					ZFBIntent.putExtra("payInfo", msg.obj.toString());
					startActivity(ZFBIntent);
					break;
				case 113://中行微信
					GHZHWXPayInfo(msg.obj.toString());
					break;
				case 3001:
					parseWXPayInfo(msg.obj.toString());
					break;
				case 4001:
					// getAllinPay sends 4001 only after Status "0000". Here status and a non-empty
					// PayUrl are checked again before LoadUrl opens the cashier page. getString
					// throws on a missing key, and the catch below shows the same failure toast.
					LogUtil.e("------handleMessage---IConstant.RequestCode_AllinPay---msg.obj:  " + msg.obj);
					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						String status = jsonObj.getString("Status");//Status 状态码（0000表示成功）
						String url = jsonObj.getString("PayUrl");//收银台支付链接
						if (!TextUtils.isEmpty(status) && status.equals("0000") && !TextUtils.isEmpty(url)) {
							Intent intent=new Intent(PaymentBillActivity.this,LoadUrl.class);
							intent.putExtra("loadType", "");
							intent.putExtra("Tital", "外币支付");
							intent.putExtra("Url", url);
							startActivity(intent);
						} else {
							ToastUtil.toastShort(PaymentBillActivity.this, "调用第三方收款方式失败");
						}
					} catch (Exception e4001) {
						ToastUtil.toastShort(PaymentBillActivity.this, "调用第三方收款方式失败");
					}
					break;
			}
		}

	};
	/**
	 * CreditId from GetLoginCredit; getzfbValue puts it into the uid query parameter of the jump
	 * page.
	 */
	private String guid="";
	/**
	 * Requests GetLateFeePayment for the selected bill. IsUseIntegral is false only when the
	 * bean's UseIntegral is 0; any other value sends true.
	 */
	private void getUnionPay() {
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在支付...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetLateFeePayment";
		JSONObject jsObj = new JSONObject();
		try {
			// Put as the string "['0']" so the JSON serializer quotes it; the replaceAll step
			// below strips those quotes.
			jsObj.put("BillNos",  "['0']");
			jsObj.put("UserId", StaticBean.USERID);
			jsObj.put("UserToken", StaticBean.UserToken);
			jsObj.put("PaymentId", payAdapter.payList.get(payAdapter.position).getPaymentNo());
			if (payAdapter.payList.get(payAdapter.position).getUseIntegral() == 0) {
				jsObj.put("IsUseIntegral", false);
			}else {
				jsObj.put("IsUseIntegral", true);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String param = jsObj.toString();
		// BillNos 以数组形式提交，去掉字符串引号
		param = param.replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
		// Copied to a final local because the anonymous Runnable can only capture effectively
		// final values.
		final String strEntity = param;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Msg_Go_To_Union_Pay matches the handler case that passes the response to
				// parseUnionPayInfo.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, Msg_Go_To_Union_Pay, handler);
			}
		}).start();
		
	}

	/**
	 * Reads the TN field; optString yields "" when it is absent, and the TN is passed with the
	 * fixed mode string to UPPayAssistEx.startPayByJAR. Any exception is only printed.
	 */
	private void parseUnionPayInfo(String result){
		String tn = "";
		try{
			JSONObject jsonObj = new JSONObject(result);
			tn = jsonObj.optString("TN");
			Log.e("tn",tn);
			String mode = "00";
			UPPayAssistEx.startPayByJAR(PaymentBillActivity.this, PayActivity.class, null, null,tn , mode);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * "methods" is a comma-separated list. aliType is set by priority BOCAliAppPay, then
	 * AliQuickPay, then AliWapPay, and is left unchanged if none occurs. With several entries, a
	 * list of exactly AliQuickPay and AliWapPay, in either order, goes straight to quick pay; any
	 * other list opens the chooser popup. A single entry is matched by substring in the fixed
	 * order below, and an unrecognised name falls through to UnionPay.
	 */
	private void parseSupportPayWayInfo(String result){
		String aliwap="";
		if(!TextUtils.isEmpty(result)){
			try{
				JSONObject jsonObj = new JSONObject(result);
				aliwap = jsonObj.optString("methods");
				if (TextUtils.isEmpty(aliwap)) {
					ToastUtil.toastShort(PaymentBillActivity.this, "暂不支持在线缴费");
				} else {
					Log.i("paymentBillActivity","payWay = "+aliwap);
				if (aliwap.contains("BOCAliAppPay")) {
					aliType = 3;
				} else if (aliwap.contains("AliQuickPay")) {
					aliType = 1;
				} else if (aliwap.contains("AliWapPay")) {
					aliType = 2;
				}

					// Example: "AliQuickPay,AliWapPay" splits into 2 parts containing both names,
					// so quick pay starts directly; "AliQuickPay,BOCWxAppPay" also has 2 parts but
					// lacks AliWapPay, so the popup opens.
					if (aliwap.contains(",")) {
						//只有快捷版和网站版两种支付宝方式时直接走快捷支付，否则弹出选择
						if (aliwap.split(",").length == 2 &&
								aliwap.contains("AliQuickPay")
								&& aliwap.contains("AliWapPay")) {
							getAliQuidkPay(payList.get(payAdapter.position));
						} else {
							// The popup receives handler and the raw methods string; handler's
							// channel cases (1–6, 2222) are what a choice can dispatch to.
							new Main_UnLockPopuWindow(handler, PaymentBillActivity.this, (LinearLayout) findViewById(R.id.start_main_pop), aliwap);
						}
					} else {
						if (aliwap.contains("BOCAliAppPay")) {
							//中国银行支付宝
							getGHZHAliPay(payList.get(payAdapter.position));
						} else if (aliwap.contains("BOCWxAppPay")) {
							//中国银行微信
							getWeiXinPay(payList.get(payAdapter.position),3);
						} else if (aliwap.contains("KFTWxAppPay")) {
							// 微信快付通
							getWeiXinPay(payList.get(payAdapter.position),2);
						} else if (aliwap.contains("AliQuickPay")) {
							// 支付宝支付
							getAliQuidkPay(payList.get(payAdapter.position));
						} else if (aliwap.contains("AliWapPay")) {
							// 支付宝网页支付
							getguid();
						} else if (aliwap.contains("SwiftpassWxAppPay") || aliwap.contains("KFTWxMiniProgramPay")) {
							// 微信小程序支付
							getWeiXinPay(payList.get(payAdapter.position),1);
						} else if (aliwap.contains("AllinQuickPay")) {
							// 外币支付
							handler.sendEmptyMessage(6);
						} else {
							// 银联支付
							getUnionPay();
						}
					}
				}
			}catch(JSONException e){
				// Malformed JSON is only printed; no toast is shown and no pay path starts.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微信支付下单
	 * @param payBean
	 * @param wxPayType 1 威富通小程序，2 快付通，3 中行
	 */
	private void getWeiXinPay(PayBean payBean, int wxPayType) {
		// Builds one order entity for all WeChat channels. Subject and Body depend on PayType: 1
		// is property fee, 2 is prepayment, and any other value is treated as monthly-card
		// renewal. USERID must be numeric, since the NumberFormatException from parseInt is not
		// caught by the JSONException handler.
		LogUtil.e("------getWXPay----");
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsObj.put("UserToken", StaticBean.UserToken);
			jsObj.put("PayMethod", 1);
			jsObj.put("PaymentId", payBean.getPaymentNo());//物业缴费账单ID / 预缴费ID / 月卡续费账单ID
			jsObj.put("Type", payBean.getPayType());//缴费类型：0:月卡续费、1:物业缴费、2:预缴费
			if (payBean.getPayType() == 1) {
				jsObj.put("Subject", "物业缴费");
				jsObj.put("Body", "您正在通过"+getString(R.string.app_name)+"进行物业缴费");
			} else if (payBean.getPayType() == 2) {
				jsObj.put("Subject", "预缴物业费");
				jsObj.put("Body", "您正在通过"+getString(R.string.app_name)+"预缴物业费");
			}else {
				jsObj.put("Subject", "月卡支付");
				jsObj.put("Body", "您正在通过"+getString(R.string.app_name)+"续费月卡");
			}
			jsObj.put("AppId", getString(R.string.WXsheraAppKey));
			jsObj.put("AppEnv", "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// wxPayType picks the endpoint; a value other than 1, 2 or 3 builds the entity but sends
		// nothing.
		if (wxPayType == 1) {
			//威富通
			wftWXQuickPay(jsObj.toString());
		} else if (wxPayType == 2) {
			//快付通
			kftWXQuickPay(jsObj.toString());
		} else if (wxPayType == 3) {
			//中行微信
			GHZHWXQuickPay(jsObj.toString());
		}
	}

	/**
	 * 威富通 微信小程序支付
	 * @param param
	 */
	private void wftWXQuickPay(final String param) {
		// Requests GetKFTWxAppToken on a worker thread with handler2 as the target.
		startProgressDialog("请稍候...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetKFTWxAppToken";
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler2);
			}
		}).start();
	}
	/**
	 * 快付通
	 * @param param
	 */
	private void kftWXQuickPay(final String param) {
		// Requests GetKFTAliWapToken; its what code 3001 reaches parseWXPayInfo on handler2.
		startProgressDialog("请稍候...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetKFTAliWapToken";
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 3001, handler2);
			}
		}).start();
	}

	/**
	 * 中行微信支付------GetBOCWxAppToken
	 * @param param
	 */
	private void GHZHWXQuickPay(final String param) {
		// Requests GetBOCWxAppToken; what code 113 reaches GHZHWXPayInfo on handler2, which builds
		// the WeChat PayReq.
		startProgressDialog("请稍候...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetBOCWxAppToken";
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 113, handler2);
			}
		}).start();
	}
	/**
	 * Takes "url" only when IsSuccess is true and launches the mini program only for a non-empty
	 * url. It returns the url, or null on failure or parse error; the caller ignores the value.
	 */
	private String parseOrderResult(String result) {
		String str = null;
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			if (json.optBoolean("IsSuccess"))
				str = json.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(str)) {
			payWFT(str);
		}
		return str;
	}
	//威富通：拉起微信小程序
	private void payWFT(String s) {
		// The server-supplied url becomes the mini-program page path; the request is sent through
		// wxApi, registered in setUpViewAndData.
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
		req.path = s; // 拉起小程序页面的路径
		req.miniprogramType = 0; // 正式版
		wxApi.sendReq(req);

	}
	// 将返回的支付宝链接改为 alipayqr 协议后打开支付宝
	private void parseWXPayInfo(String result){
		try{
			JSONObject jsonObj = new JSONObject(result);
			try{
				String wxpackage = jsonObj.getString("url");
				if(wxpackage.contains("alipay://platformapi")){
					wxpackage = wxpackage.replace("alipay://platformapi","alipayqr://platformapi");
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(wxpackage));
					startActivity(intent);
				}else{
					ToastUtil.toastShort(this,"调用第三方收款方式失败");
				}
			}catch (Exception e){
				ToastUtil.toastShort(this,"未检测到支付宝客户端，请安装后重试。");
			}
		}catch (JSONException e){
			Log.e("PAY_GET", "异常：" + e.getMessage());
		}
	}

	/**
	 * Created and registered in setUpViewAndData; null before that.
	 */
	private IWXAPI wxApi;
	/**
	 *
	 * 中行微信支付
	 * @param result
	 */
	private void GHZHWXPayInfo(String result) {
		// A response without retcode is a prepay result whose seven fields are copied into a
		// PayReq ("package" maps to packageValue and "paySign" to sign). Any missing field throws,
		// is logged, and no request is sent. With retcode present, only retmsg is logged.
		try{
			JSONObject jsonObj = new JSONObject(result);
			if(!jsonObj.has("retcode")){
				PayReq req = new PayReq();
				req.appId			= jsonObj.getString("appId");
				req.partnerId		= jsonObj.getString("partnerId");
				req.prepayId		= jsonObj.getString("prepayId");
				req.nonceStr		= jsonObj.getString("nonceStr");
				req.timeStamp		= jsonObj.getString("timeStamp");
				req.packageValue	= jsonObj.getString("package");
				req.sign			= jsonObj.getString("paySign");
				wxApi.sendReq(req);

			}else{
				Log.d("PAY_GET", "返回错误"+jsonObj.getString("retmsg"));
			}
		}catch(JSONException e){
			Log.e("PAY_GET", "异常：" + e.getMessage());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the bills from the first page on return to this screen.
		pageIndex = 0;
		getSomePayBillInfo(); // 刷新
	}

	/**
	 * parseSupportPayWayInfo may also set 3; handler case 1 acts only on 1 and 2.
	 */
	private int aliType = 1; //支付宝支付标识  1 快捷版，2手机网站版
	/**
	 * 支付宝快捷支付下单
	 * @param payBean
	 */
	private void getAliQuidkPay(PayBean payBean) {
		// Unlike the UnionPay path, no progress dialog is started here. The order uses empty AppId
		// and AppEnv and returns through handler with what code 111 to AliPayUtils.parseOrderInfo.
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetFeePaymentByAliQuickPay";
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsObj.put("UserToken", StaticBean.UserToken);
			jsObj.put("PayMethod", 1);
			jsObj.put("PaymentId", payBean.getPaymentNo());//物业缴费账单ID / 预缴费ID / 月卡续费账单ID
			jsObj.put("Type", payBean.getPayType());//缴费类型：0:月卡续费、1:物业缴费、2:预缴费
			jsObj.put("Subject", "缴费订单");
			jsObj.put("Body", "您正在通过"+getString(R.string.app_name)+"支付缴费订单");
			jsObj.put("AppId", "");
			jsObj.put("AppEnv", "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		final String strEntity = jsObj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 111, handler);
			}
		}).start();
	}
	/**
	 * 中行支付宝生成签名
	 * @param payBean
	 */
	private void getGHZHAliPay(PayBean payBean) {
		// Requests GetBOCAliAppToken; what code 112 on handler2 opens AliQuickPayActivity with the
		// token as payInfo.
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetBOCAliAppToken";
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsObj.put("UserToken", StaticBean.UserToken);
			jsObj.put("PayMethod", 1);
			jsObj.put("PaymentId", payBean.getPaymentNo());//物业缴费账单ID / 预缴费ID / 月卡续费账单ID
			jsObj.put("Type", payBean.getPayType());//缴费类型：0:月卡续费、1:物业缴费、2:预缴费
			jsObj.put("Subject", "缴费订单");
			jsObj.put("Body", "您正在通过"+getString(R.string.app_name)+"支付缴费订单");
			jsObj.put("AppId", "");
			jsObj.put("AppEnv", "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		final String strEntity = jsObj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 112, handler2);
			}
		}).start();
	}

	/**
	 * 外币支付：请求服务器生成订单
	 * methodName = "GetAllinPayAPP";
	 */
	private String valcity = "";
	/**
	 * Calls CallWebService synchronously inside the worker thread, not getServiceResponse, so it
	 * can read Status before posting. "0000" posts the raw JSON as 4001. Another status posts the
	 * server's Message as 107. A null response or any exception posts 107 with the generic failure
	 * text. valcity is shared with getzfbValue.
	 */
	private void getAllinPay(PayBean payBean) {
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetAllinPayAPP";
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsObj.put("UserToken", StaticBean.UserToken);
			jsObj.put("PayMethod", 1);
			jsObj.put("PaymentId", payBean.getPaymentNo());//物业缴费账单ID / 预缴费ID / 月卡续费账单ID
			jsObj.put("Type", payBean.getPayType());//缴费类型：0:月卡续费、1:物业缴费、2:预缴费
			jsObj.put("Subject", "缴费订单");
			jsObj.put("Body", "您正在通过"+getString(R.string.app_name)+"支付缴费订单");
			jsObj.put("AppId", "");
			jsObj.put("AppEnv", "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		final String strEntity = jsObj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
							valcity = WebServiceUtil.CallWebService(
									StaticBean.URL,
									nameSpace,
									methodName,
									strEntity);
					if (valcity != null) { //------------检查服务器是否返回
						try {
							JSONObject jsonme = new JSONObject(valcity);
							String Status = jsonme.optString("Status");//Status 状态码（0000表示成功）
							// optString already returns "" for a missing key, so the concatenation
							// only guarantees a non-null string for the toast.
							String Message = jsonme.optString("Message") + "";//异常信息
							if (Status.equals("0000")) {
								handler2.obtainMessage(4001,valcity).sendToTarget();
							} else {
								//订单创建失败
								handler2.obtainMessage(107, Message).sendToTarget();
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
	 * 获取支持的支付方式
	 */
	public  void getSupportPayWay(){
		// Public, so code outside this class can start it. The result comes back with
		// Msg_Get_Support_Pay_Way and goes to parseSupportPayWayInfo, which picks and starts a pay
		// path.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在获取支付方式...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetPropertyAppPaymentItems";
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", StaticBean.USERID);
			jsObj.put("UserToken", StaticBean.UserToken);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		final String strEntity = jsObj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, Msg_Get_Support_Pay_Way, handler);
			}
		}).start();
	}
	
	/**
	 * Sends the bill id as PaymentId to CancelFeePayment, with what code 201 and handler as the
	 * target.
	 */
	public void cancelBillById(int billId){
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("取消订单中...");
		nameSpace = "http://tempuri.org/";
		methodName = "CancelFeePayment";
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsObj.put("UserToken", StaticBean.UserToken);
			jsObj.put("PaymentId", billId);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		final String strEntity = jsObj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();
	}
	
	/**
	 * A pull-down restarts from page 0 and flags the header, so the completion call goes to the
	 * header, not the footer.
	 */
	private PullToRefreshView.OnHeaderRefreshListener headerListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			pageIndex = 0;
			isHeaderRefresh = true;
			getSomePayBillInfo();
		}

	};


    /**
     * Example: page 0 with three beans clears the list, adds three, and binds a fresh adapter;
     * page 0 with none hides the list and toasts. A later page appends to the same list and
     * notifies the existing adapter, or toasts when empty; either way the footer is completed.
     */
    private void showPayBillInfo(List<PayBean> payBeans){
    	if(pageIndex == 0){
    		payList.clear();
    		if(payBeans == null || payBeans.size() == 0){
    			pullToRefresh.setVisibility(View.GONE);
    			ToastUtil.toastShort(this, "暂无缴费订单");
    		}else{
    			pullToRefresh.setVisibility(View.VISIBLE);
    			payList.addAll(payBeans);
    			payAdapter = new PayBillAdapter(this, payList);
    			lvPayBillInfo.setAdapter(payAdapter);
    		}
    		// Header completion sits only on the page-0 branch because a header refresh always
    		// resets pageIndex to 0 first.
    		if(isHeaderRefresh){
    			pullToRefresh.onHeaderRefreshComplete();
    			isHeaderRefresh = false;
    		}
    	}else{
    		if(payBeans == null || payBeans.size() == 0){
    			ToastUtil.toastShort(this, "所有数据已加载完毕");
    		}else{
    			payList.addAll(payBeans);
    			payAdapter.notifyDataSetChanged();
    		}
    		pullToRefresh.onFooterRefreshComplete();
    	}
    	
    }
    
    /**
     * A pull-up requests the next page; getSomePayBillInfo steps pageIndex back if it cannot send.
     */
    private PullToRefreshView.OnFooterRefreshListener footerListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			pageIndex++;
			getSomePayBillInfo();
		}
	};
    /**
     * On a JSONException the list, the adapter and the refresh indicators are left as they were.
     */
    private void parsePayBillInfo(String result){
		try {
			showPayBillInfo(SQTUtil.getPayBillList(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }
    /**
     * Offline, nothing is sent and the pending pull is finished. A header pull is completed and
     * unflagged. A footer pull is completed and pageIndex is stepped back, e.g. a pull-up that
     * moved 0 to 1 returns it to 0, so the same page is asked for next time.
     */
    private void getSomePayBillInfo(){
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			} else if (pageIndex > 0) {
				pageIndex--;
				pullToRefresh.onFooterRefreshComplete();
			}
			return;
		}
		startProgressDialog(null);
		nameSpace = "http://tempuri.org/";
		methodName = "GetFeePaymentList";
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsObj.put("UserToken", StaticBean.UserToken);
			// Current page number; the server returns that page of the user's bills.
			jsObj.put("PageIndex", pageIndex);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		final String strEntity = jsObj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
		}).start();
	}
	
	/**
	 * Must run after setContentView in setUpViewAndData, since every view here is looked up in
	 * that layout; it also wires both pull listeners.
	 */
	private void initViewAndSetListener(){
		ibBack = (ImageButton) findViewById(R.id.ibBack);
    	ibBack.setImageResource(R.drawable.d_topback);
    	ibBack.setVisibility(View.VISIBLE);
    	ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("缴费订单");
		lvPayBillInfo = (ListView) findViewById(R.id.lvRealList);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(headerListener);
		pullToRefresh.setOnFooterRefreshListener(footerListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		}
	}

	/**
	 * Keeps the index of the last dialog item clicked, starting at 0 until a click arrives.
	 */
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {

		private int which = 0;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}
/**
 * Runs the whole credential request on one worker thread, including the shared field writes and
 * the synchronous getzfbValue call; the key here is the lowercase "userid".
 */
public void getguid() {
	new Thread(new Runnable() {

		@Override
		public void run() {//GetLoginCredit

			nameSpace = "http://tempuri.org/";
			methodName = "GetLoginCredit";
			JSONObject jsObj = new JSONObject();
			try {
				jsObj.put("userid", Integer.valueOf(StaticBean.USERID));
				jsObj.put("UserToken", StaticBean.UserToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
Log.e("userid",StaticBean.USERID);
			final String strEntity = jsObj.toString();
			getzfbValue(StaticBean.URL, nameSpace, methodName,
					strEntity, 1);
		}

	}).start();
}

	//获取登录凭证后打开支付宝网页支付
	private void  getzfbValue(final String baseurl, final String namespace, final String method,
							  final String param, final int msgwhat) {
		// Acts only when msgwhat is 1 and IsSuccess reads "true" (optString renders a JSON boolean
		// as that text). A base ending in "mall/" has "mall/" removed, so x/mall/ gives
		// x/jump.html?uid=<guid>&returnurl=. One exact base value is instead mapped to a fixed
		// jump host. A null response posts 107 to handler.
		try {

			valcity = WebServiceUtil.CallWebService(baseurl,
					namespace, method, param);
			if (valcity != null) { //------------检查服务器是否返回
				try {
					JSONObject jsonme = new JSONObject(valcity);
					if(jsonme.optString("IsSuccess").equals("true") && msgwhat==1){
						guid=jsonme.optString("CreditId");
						if (guid != null) {
							String url=StaticBean.baseurl1+"jump.html?uid="+guid+"&returnurl=";
							if (StaticBean.baseurl1.equals("http://wx.shop.example/mall/")) {
								url = "http://app.shop.example/jump.html?uid="+guid+"&returnurl=";
							} else if(StaticBean.baseurl1.endsWith("mall/")){
								url = StaticBean.baseurl1.replace("mall/", "") + "jump.html?uid="+guid+"&returnurl=";
							}

							// The return path is URL-encoded as UTF-8 so its ?, & and = stay
							// inside the single returnurl parameter, e.g.
							// "/pay/pay.html?online=true" becomes
							// "%2Fpay%2Fpay.html%3Fonline%3Dtrue".
							url = url + URLEncoder.encode("/pay/pay.html?online="+true+"&paymentid="+payAdapter.payList.get(payAdapter.position).getPaymentNo()+""
									+"&paytype=1&busiType="+payAdapter.payList.get(payAdapter.position).getPayType() ,"utf-8");
							Intent intent = new Intent(
									PaymentBillActivity.this,
									ZfbPay.class);
							intent.putExtra("url",url);
							startActivityForResult(intent, 304);
						}
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				handler.obtainMessage(107, "服务器异常")
						.sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 304 is the request code used when starting ZfbPay; a successful return reloads the bill
		// list from page 0.
		if (resultCode == RESULT_OK && requestCode == 304) {
			pageIndex = 0;
			getSomePayBillInfo();
		}
	}
}
