package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.PayResult;
import com.mitevia.jzsq.bean.OrderBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.SystemBarTintManager;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that wraps the shop WebView, its header buttons and the payment and share hooks.
 * BaseActivity is expected to call setUpViewAndData during creation, and every other method works
 * on the views that call sets up.
 */
public class Buy extends BaseActivity implements OnClickListener {
	private static final String tag = "Buy";
	public WebView buyinfo;// 商城网页
	/**
	 * Callback for the single-URI file chooser path, filled by the openFileChooser overloads and
	 * answered in the pre-Lollipop branch of onActivityResult. It is static so it can be cleared
	 * from outside an instance.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	/**
	 * Callback for onShowFileChooser. It is answered on Lollipop and later when the
	 * REQUEST_SELECT_FILE result arrives, or with null by CancelCallback.
	 */
	public static ValueCallback<Uri[]> uploadMessage;
	/**
	 * Request code passed to CommonUtils.showdialog, so the picked file returns to
	 * onActivityResult under this value.
	 */
	public static final int REQUEST_SELECT_FILE = 100;
	/**
	 * Request code of the ACTION_GET_CONTENT image picker used by the legacy chooser overloads.
	 */
	private final static int FILECHOOSER_RESULTCODE = 2;
	private static final int RQF_PAY = 1;
	private MyBroadcastReceiver mReceiver;
	/**
	 * Decides which page is built in setUrlInfo, loadPageContent and findViews. It is read from
	 * the intent, and onClick and onActivityResult can change it before calling getdata again.
	 */
	private String loadType = "";
	private TextView txtname;

	/**
	 * Title and relative page path; both are read from the intent only for the NJactivity package
	 * and stay empty otherwise.
	 */
	private String Tital = "";
	private String Url = "";

	// 设置属性，用于记录购买者的信息
	private String nameSpace;
	private String methodName;
	private String billno;
	private String valcity = null;
	private String result = null;
	private String userid;
	/**
	 * Value sent to pages as "uid" or "token". It holds the CreditId from GetLoginCredit or the
	 * logintoken from GetLoginToken.
	 */
	private String guid;
	/**
	 * Page to return to after login. It is cut out of the "[...]" part of a LoginNow link, or
	 * taken from the ProUrl extra for goods_pro.
	 */
	private String reuturnurl;
	/**
	 * Page loaded once when the StaticBean.ZfbPay flag is consumed after the buyZfbPay screen.
	 */
	private String refreshurl;
	private String paymethod;
	/**
	 * Return paths captured from setprofile, setpassword and BindClientCode links. Each is used
	 * when the matching StaticBean flag is consumed in loadPageContent.
	 */
	private String selfurl;
	private String codeurl;
	private String ccodeurl; 
	/**
	 * Set by the page through SetBackUrl. It is cleared on every intercepted navigation and after
	 * each use in backToConfirmPage, so a value lives for one back press.
	 */
	public String backUrl;
	private String TN;

	// Header头部控制控件
	private View layTopMenu;
	private ImageButton ibBack;
	private ImageButton ibBackToOrder;
	private ImageButton ibShare;
	private ImageButton ibCategory;
	private ImageButton ibHomePage;
	private PullToRefreshView pullToRefresh;

	public TextView tvTitle;
	/* 购物车按钮 */
	private ImageButton ib_shopping_cart;
	/* 微信分享 */
	private IWXAPI wxApi;
	public String ShareMessageUrl = "";
	public String ShareMessageTital = "";
	public String ShareMessageContent = "";
	public String ShareMessageImg = "";
	public String ShareMessageFriendTital = "";
	/**
	 * True while a pull-to-refresh reload is in flight, so reLoadWebViewPage knows to close the
	 * refresh header.
	 */
	private boolean isReload = false;
	/**
	 * Set for three host packages. It switches Weex shop URLs to "#/home" and type=1, in place of
	 * "#/wxhome" and type=0.
	 */
	private boolean isGHShop = false;

	/* 是否停止加载进度条 */
	private boolean isStopLoadingDialog = false;
	/**
	 * Set after the Alipay app is launched from kftAliWapPay. The next onResume then loads
	 * PaySuccessUrl once and clears the flag.
	 */
	private boolean isALiWApPay = false;
	/**
	 * Allows the automatic step back from the Weex "/selectCommunity" page only once per activity
	 * instance, because nothing sets it back to true.
	 */
	private boolean isNewBack = true;
	private CustomProgressDialog progressDialog;
	public View view_line;

	/**
	 * What codes for the local Handler. 18 means go back one page and 19 means reload; both are
	 * sent as plain numbers.
	 */
	private static final int Msg_Stop_Loading_Dialog = 10;
	private static final int SDK_PAY_FLAG = 11;

	private String UrlData = "";
	
	private String currentLoadURL;
	
	/**
	 * Value 0 turns on the forbidUrls check in onPageStarted for eshop_h5 pages; any other value
	 * skips it.
	 */
	private int IsAllowOtherPay;
	private List<String> forbidUrls;
	
	String UrlAdSt1 = "";
	String UrlAdSt2 = "";

	/**
	 * Merchant id and return URL kept across the login screen, so onActivityResult can finish a
	 * pending ticket request once login succeeds.
	 */
	String mchID = null;
	String reurl = null;

	/**
	 * Query fragment "lat=..&lon=..", built once from CommonUtils and appended to Weex shop URLs.
	 */
	private String LonAlat = "";
	/**
	 * Redirect targets for the current payment. Every payment path sets them before paying, and
	 * the Handler, onResume and the broadcast receiver read them afterwards.
	 */
	private String PaySuccessUrl;// 交易成功时跳转的地址
	private String PayFailUrl;// 交易失败时跳转的地址
	private String PayCancelUrl;// 交易取消时跳转的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the intent, sets up sharing SDKs and views, registers the JS bridge and receiver, then
	 * starts loading through getdata.
	 */
	@Override
	protected void setUpViewAndData() {
		this.setContentView(R.layout.buy);

		// One WeChat API instance, registered with the app key, serves both sharing and the mini
		// program launch in payWFT.
		wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey)); // 初始化
		wxApi.registerApp(getString(R.string.WXsheraAppKey));
		mTencent = Tencent.createInstance(getString(R.string.QQsheraAppKey),
				getApplicationContext());

		loadType = getIntent().getStringExtra("loadType");

		// pageNameBl is checked against the host package name. Only these packages switch to the
		// GH shop URLs.
		if (CommonUtils.pageNameBl(this, "com.lanvezo.GHactivity")
				|| CommonUtils.pageNameBl(this, "com.lanvezo.AJactivity")
				|| CommonUtils.pageNameBl(this, "com.lanvezo.YanMeiactivity")) {
			isGHShop = true;
		}

		if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
			Tital = getIntent().getStringExtra("Tital");
			Url = getIntent().getStringExtra("Url");
		}

		if ("ad_group_shop".equals(loadType)) {
			this.UrlData = getIntent().getStringExtra("UrlData");
			String[] adData = UrlData.substring(UrlData.lastIndexOf("jeezcn://tg") + 12,UrlData.length()).split("/");
			if (adData.length >= 2) {
				UrlAdSt1 = adData[0];
				UrlAdSt2 = adData[1];
			}
		} else if ("eshop_h5".equals(loadType)) {
			this.h5Url = getIntent().getStringExtra("UrlData");
			this.eShopName = getIntent().getStringExtra("ShopName");
			this.IsAllowOtherPay = getIntent().getIntExtra("IsAllowOtherPay", 0);
			// Cast of the serialized extra; it may be null, and onPageStarted checks for that.
			this.forbidUrls = (List<String>) getIntent().getSerializableExtra("ForbidUrls");
		}

		LonAlat = "lat="
				+ CommonUtils.getlatitude(getApplicationContext())
				+ "&lon="
				+ CommonUtils.getlongitude(getApplicationContext());

		// findViews assigns buyinfo and the header views, so it must run before setTopViewBg and
		// addJavascriptInterface.
		findViews();
		if ("home_index".equals(loadType)) {
			setTopViewBg(true);
		} else {
			setTopViewBg(false);
		}
		// Pages reach JZJavaScriptInterface as window.jzAndroid. The interface must be registered
		// before the first loadUrl so the first page already sees it.
		buyinfo.addJavascriptInterface(new JZJavaScriptInterface(), "jzAndroid");

		// One receiver handles all four actions. onDestroy unregisters it, which ends the payment
		// redirects it performs.
		mReceiver = new MyBroadcastReceiver();
		registerReceiver(mReceiver, new IntentFilter("request_community_info"));
		registerReceiver(mReceiver, new IntentFilter("pay_success"));
		registerReceiver(mReceiver, new IntentFilter("pay_cancel"));
		registerReceiver(mReceiver, new IntentFilter("pay_fail"));

		getdata();
	}

	@Override
	protected void onResume() {
		// 如果支付宝wap支付则执行下面的成功跳转
		if (isALiWApPay && buyinfo != null && PaySuccessUrl != null) {
			buyinfo.loadUrl(PaySuccessUrl);
			isALiWApPay = false;
		}
		super.onResume();
	}

	/**
	 * Builds the fragment sign_type="RSA" with literal quotes, in the quoted key="value" form that
	 * aliPay joins into the pay string.
	 */
	private String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" + "\"";
		return getSignType;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void aliPay(OrderBean order) {
		// Joins the server's order spec with the quoted sign and sign type. For example, spec S
		// and sign G give S&sign="G"&sign_type="RSA".
		final String payInfo = order.getOrderSpec() + "&sign=" + "\"" + order.getSign() + "\""
				+ "&" + getSignType();

		// PayTask.pay blocks while the Alipay UI runs, so it runs on its own thread. The raw
		// result string goes back to the main-thread Handler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(Buy.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Back handling shared by the header back button and the system back key. The Weex route rules
	 * run first, then the page-supplied backUrl, and without either the WebView's own history is
	 * used.
	 */
	public void backToConfirmPage() {
		if (StaticBean.IsWeex) {
			// Without a current URL there is nothing to step back through, so the screen closes.
			if (buyinfo.getUrl() == null) {
				finish();
				return;
			}
			// Checked before the broad "orders" test below. An integral order page therefore
			// returns to the integral home and does not close the screen.
			if (buyinfo.getUrl().contains("/integralOrders")) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "#/integralhome?token="
						+ guid + "&type=1&userid=" + StaticBean.USERID);
				return;
			} else if (buyinfo.getUrl().contains("/integralhome")
					|| buyinfo.getUrl().contains("orders")
					|| buyinfo.getUrl().contains("/wxhome")
					|| buyinfo.getUrl().contains("/home")
					|| buyinfo.getUrl().contains("cart")
					|| buyinfo.getUrl().contains("/category")) {
				turnToMainPage("home_page");
				return;
			}
		}
		// No backUrl from the page means normal history navigation, or closing when there is no
		// history.
		if (TextUtils.isEmpty(backUrl)) {
			pressBackButton();
		} else {
			if (backUrl.startsWith("http")) {
				buyinfo.loadUrl(backUrl);
				if (backUrl.contains("index.html")) {
					setTopViewBg(true);
				} else {
					setTopViewBg(false);
				}
			}else{
				// Non-http back URLs act as commands: index and shopping close to the matching
				// main tab, and center closes the screen.
				if("jeezcn://index".equals(backUrl)){
					turnToMainPage("home_page");
				}else if("jeezcn://shopping".equals(backUrl)){
					turnToMainPage("shopping");
				}else if("jeezcn://center".equals(backUrl)){
					turnToPersonalCenter();
				}
				if (backUrl.contains("index.html")) {
					setTopViewBg(true);
				} else {
					setTopViewBg(false);
				}
			}
		}
		// Cleared so a back URL set by the page applies to one back press only.
		backUrl = "";
	}
	
	/**
	 * Closes the screen; the caller's screen is shown again.
	 */
	public void turnToPersonalCenter(){
		finish();
	}

	private String eShopName = "";
	private String h5Url = "";
	
	/**
	 * URL choice for logged-out users, used by load(). It mirrors loadPageContent but sends no uid
	 * or token. For the NJactivity package, LocationCommunityID is added with "&" when the path
	 * already has a query and "?" otherwise: "a.html?x=1" becomes
	 * "a.html?x=1&LocationCommunityID=5".
	 */
	private  void setUrlInfo(){
		if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
			if ("eshop_h5".equals(loadType)) {
				if (h5Url.contains("?")) {
					buyinfo.loadUrl(h5Url + "&LocationCommunityID="
							+ StaticBean.LocationCommunityID);
				} else {
					buyinfo.loadUrl(h5Url + "?LocationCommunityID="
							+ StaticBean.LocationCommunityID);
				}
			}else{
				if (Url.contains("?")) {
					buyinfo.loadUrl(StaticBean.baseurl1 + Url
							+ "&LocationCommunityID="
							+ StaticBean.LocationCommunityID);
				} else {
					buyinfo.loadUrl(StaticBean.baseurl1 + Url
							+ "?LocationCommunityID="
							+ StaticBean.LocationCommunityID);
				}
			}
		}else{
			if("eshop_h5".equals(loadType)){
				buyinfo.loadUrl(h5Url);
			}else if ("goods_order".equals(loadType)) {
				if(StaticBean.IsWeex){
					if(isGHShop){
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/orders?" + LonAlat
								+ "&type=1");
					}else{
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/orders?" + LonAlat
								+ "&type=0");
					}
				}else{
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "/center/orders.html?ccid="
							+ CommonUtils.getDefaultCommunityId(Buy.this));
				}
			} else if ("goods_address".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid="
						+ guid
						+ "&returnurl=/oc_ad_IsCenter.html?IsCenter=True&ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this));
			} else if ("goods_jifen".equals(loadType)) {
				if(StaticBean.IsWeex){
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "#/integralhome?token=" + guid);
				}else{
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "Jump.html?uid=" + guid
							+ "&returnurl=/intergate.html&ccid="
							+ CommonUtils.getDefaultCommunityId(Buy.this));
				}
			} else if ("group_shop".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid="
						+ guid
						+ "&returnurl=/tg.html?ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this));
			} else if ("ad_group_shop".equals(loadType)) {
				// The return path holds "?" and "&", so it is URL-encoded to stay one parameter of
				// Jump.html. For example, "/p/123.html?gr=45&fromtg=1" travels encoded. The
				// one-argument encode uses the platform default charset.
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid=" + guid
						+ "&ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this)
						+ "&returnurl="
						+ URLEncoder.encode("/p/" + UrlAdSt1 + ".html"
								+ "?gr=" + UrlAdSt2 + "&fromtg=1"));
			} else if ("goods_category".equals(loadType)) {
				if(StaticBean.IsWeex){
					if(isGHShop){
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/home?" + LonAlat + "&type=1");
					}else{
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/wxhome?" + LonAlat + "&type=0");
					}
					// 延时刷新页面
					handler.sendEmptyMessageDelayed(19, 100);
				}else{
					buyinfo.loadUrl(StaticBean.baseurl1 + "/index.html?ccid="
							+ CommonUtils.getDefaultCommunityId(Buy.this));
				}
			} else if ("home_index".equals(loadType)) {
				if(StaticBean.IsWeex){
					if(isGHShop){
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/home?" + LonAlat + "&type=1");
					}else{
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/wxhome?" + LonAlat + "&type=0");
					}
					handler.sendEmptyMessageDelayed(19, 100);
				}else{
					buyinfo.loadUrl(StaticBean.baseurl1 + "/index.html?ccid="
							+ CommonUtils.getDefaultCommunityId(Buy.this));
				}
			} else if ("discount".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "/center/coupons.html?ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this));
			} else if ("around_seller".equals(loadType)) {
				// Seller pages sit beside the "mall/" path, so that segment is removed from the
				// base URL when present.
				if (StaticBean.baseurl1.contains("mall/")) {
					buyinfo.loadUrl(StaticBean.baseurl1.replace("mall/", "")
							+ "/union/list_"
							+ CommonUtils.getDefaultCommunity(Buy.this)
									.getId() + ".html");
				} else {
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "/union/list_"
							+ CommonUtils.getDefaultCommunity(Buy.this)
									.getId() + ".html");
				}
			} else if ("responsible_artical".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1+"/Disclaimer.html");
			} else if ("service_protocol".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1+"/ServiceProtocol.html");
			} else if ("goods_pro".equals(loadType)) {
				if(StaticBean.IsWeex){
					buyinfo.loadUrl(StaticBean.baseurl1 + "#/productDetails?id="
							+ getIntent().getIntExtra("ProductID", 0) + "&" + LonAlat + "&type=0");
					// The ProductID extra defaults to 0 when absent.
					buyinfo.loadUrl(StaticBean.baseurl1 + "#/productDetails?id="
							+ getIntent().getIntExtra("ProductID", 0) + "&" + LonAlat + "&type=0");
				}else
				buyinfo.loadUrl(getIntent().getStringExtra("ProUrl"));
			}
		}
	}
	
	
	String logintoken = "";
	// 未登录时加载页面
	protected void load() {
		buyinfo.getSettings().setJavaScriptEnabled(true);
		buyinfo.getSettings().setSupportZoom(true);

		setUrlInfo();

		// Each openFileChooser overload keeps its callback in mUploadMessage and opens an image
		// picker under FILECHOOSER_RESULTCODE. onShowFileChooser uses uploadMessage and
		// REQUEST_SELECT_FILE; both are answered in onActivityResult.
		buyinfo.setWebChromeClient(new WebChromeClient() {
			
			 
			protected void openFileChooser(ValueCallback uploadMsg,
                    String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i,"File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			@Override 
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
			{
				// Callback used to handle the result of a File Chooser
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;

				fileChooserParams.createIntent();

				try
				{
					// Picking happens through the app dialog, which starts its own activity for
					// REQUEST_SELECT_FILE. Returning true tells the WebView the callback will be
					// answered later.
					CommonUtils.showdialog(Buy.this,Buy.this,REQUEST_SELECT_FILE);

				}
				catch (ActivityNotFoundException e)
				{
					// Cancel file upload, since chooser has thrown an exception
					uploadMessage = null;

					Toast.makeText(getBaseContext(), "Cannot Open File Chooser",
							Toast.LENGTH_LONG).show();

					return false;
				}

				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		});

		buyinfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links without a scheme separator go back to the WebView to load normally.
				if (!url.contains("://")) {
					return false;
				}
				
				chooseCommunity(url);

				// The link is recorded and any pending backUrl is dropped, because the page that
				// set backUrl is being left.
				currentLoadURL = url;
				backUrl = "";
				Log.i("purl_trace", url);
				if (url.startsWith("jeezcn://")) {
					if (url.contains("LoginNow")
							|| url.contains("loginnow")) {
						if (url.lastIndexOf("[") > -1) {
							reuturnurl = url.substring(url.lastIndexOf("[")+1,url.length()-1);
						}
						// Login counts only with a non-empty USERID and LOGINBOO set. Otherwise
						// the login screen opens, and request code 1 resumes the flow in
						// onActivityResult.
						if (StaticBean.USERID.equals("")|| !StaticBean.LOGINBOO) {
							toLogin();
						} else {
							userid = StaticBean.USERID;
							getLoginCredit();
						}
					} else if (url.contains("ReqireTicket")) {

						if (url.contains("MchID=") && url.contains("Reurl=")) {
							String urlstr = url.substring(url.indexOf("?") + 1, url.length());
							String[] strarray = urlstr.split("&");
							if (urlstr != null && strarray.length > 0) {	
								mchID = strarray[0].replace("MchID=", "");
								reurl = strarray[1].replace("Reurl=", "");
								try {
									reurl = URLDecoder.decode(reurl,  "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

						if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
							toLogin();
						} else {
							userid = StaticBean.USERID;
							// Once logged in, the ticket goes straight back to the merchant URL
							// through getLoginCredit.
							getLoginCredit(mchID, reurl);
						}

					} else if(url.contains("ReqestPay")){
						if (url.contains("MchID=") && url.contains("Reurl=")) {
							String urlstr = url.substring(url.indexOf("?") + 1, url.length());
							String[] strarray = urlstr.split("&");
							if (urlstr != null && strarray.length > 0) {	
								mchID = strarray[0].replace("MchID=", "");
								reurl = strarray[1].replace("Reurl=", "");
								try {
									reurl = URLDecoder.decode(reurl,  "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

						if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
							toLogin();
						} else {
							userid = StaticBean.USERID;
							getLoginCredit(mchID, reurl);
						}	
					} else if (url.contains("payorder")) {
					} else if (url.contains("backHome")) {
					}
				} else {
					// Other schemed links are loaded again in this WebView.
					view.loadUrl(url);
				}
				// Every link that reaches this point counts as handled, so the WebView itself
				// never follows it; any load happens through the explicit loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// For the NJactivity package the share button stays hidden until the new page
				// calls ShareMessage.
				if(CommonUtils.pageNameBl(Buy.this, "com.lanvezo.NJactivity")){
					ibShare.setVisibility(View.GONE);
				}
				isStopLoadingDialog = false;
				startProgressDialog("正在加载...");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// isStopLoadingDialog is still true here only when no onPageStarted ran since the
				// last finish, as with an in-page route change. Reaching "/selectCommunity" that
				// way on Weex sends one delayed go-back.
				if (url.contains("/selectCommunity")&&isStopLoadingDialog && StaticBean.IsWeex && isNewBack) {
					// 延时返回上一页
					handler.sendEmptyMessageDelayed(18, 100);
					isNewBack = false;
				}
				isStopLoadingDialog = true;
				// The dialog closes 100 ms later, and only if no new page has started by then.
				handler.sendMessageDelayed(handler.obtainMessage(Msg_Stop_Loading_Dialog), 100);
				reLoadWebViewPage();
				Log.e(tag,"backUrl="+backUrl);
				Log.e(url,"url="+url);
				// A URL containing "index.html" gets the shop-colored header; any other URL gets
				// the theme header.
				if(url.contains("index.html")){
					setTopViewBg(true);
				}else{
					setTopViewBg(false);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	// 跳转到登录页面
	private void toLogin() {
		// Sets the global login flags the login screen reads and opens it under request code 1,
		// whose result is handled in onActivityResult.
		LoginActivity.logins++;
		StaticBean.FINISH = true;
		StaticBean.LOGINUP = true;
		Intent intent = new Intent(Buy.this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("param", 1);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Ends the refresh header only for loads started by pull-to-refresh, then clears the flag.
	 */
	private void reLoadWebViewPage() {
		if (isReload) {
			isReload = false;
			pullToRefresh.onHeaderRefreshComplete();
		}
	}

	/**
	 * 获取验证码CreditId
	 */
	private void getLoginCredit(final String mchId, final String reuturnUrl) {
		// Asks the web service for a login value. On Weex, except for around_seller and eshop_h5,
		// it calls GetLoginToken and reads item.logintoken; otherwise it calls GetLoginCredit and
		// reads CreditId. With mchId set it sends the ticket back to the merchant URL; without it,
		// it stores the value in guid and loads logged-in pages.
		nameSpace = "http://tempuri.org/";
		methodName = "GetLoginCredit";
		if (StaticBean.IsWeex && !"around_seller".equals(loadType)
				&& !"eshop_h5".equals(loadType)) {
			methodName = "GetLoginToken";
		}

		JSONObject params = new JSONObject();
		try {
			// MchID is sent only for merchant ticket requests; a plain login sends only the user
			// fields.
			if (!TextUtils.isEmpty(mchId)) {
				params.put("MchID", mchId);
			}
			// USERID is sent as an integer, so it must hold a decimal number here.
			params.put("Userid", Integer.valueOf(StaticBean.USERID));
			params.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,nameSpace, methodName, params.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				JSONObject json = null;
				try {
					// A reply that is not JSON shows the generic failure toast and stops the flow.
					json = new JSONObject(response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
					return;
				}

				if (StaticBean.IsWeex && !"around_seller".equals(loadType)
						&& !"eshop_h5".equals(loadType)) {
					try {
						// The Weex token reply has a lowercase "success" field that must be the
						// string "true"; any other reply ends silently.
						if (!json.optString("success").equals("true")) {
							return;
						}
						JSONObject jsonLogin = new JSONObject(
								json.optString("item"));
						logintoken = jsonLogin
								.optString("logintoken");
						// The token is kept in logintoken for later pay redirects and in guid for
						// page URLs.
						guid = logintoken;
						if (guid != null) {
							getloginwap();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}

				String isSuccess = json.optString("IsSuccess");
				String ticket = json.optString("CreditId");
				String ErrorMessage = json.optString("ErrorMessage");

				if (isSuccess.equals("true")) {
					// A plain login (no mchId), or a reply without a ticket, loads the logged-in
					// pages with the credit id.
					if (mchId == null || TextUtils.isEmpty(ticket)) {
						guid = ticket;
						if (guid != null) {
							getloginwap();
						}
					} else {
						if (reuturnUrl.contains("?")) {
							buyinfo.loadUrl(reuturnUrl + "&MchID=" + mchId
									+ "&Ticket=" + ticket + "&Success=0");
						} else {
							buyinfo.loadUrl(reuturnUrl + "?MchID=" + mchId
									+ "&Ticket=" + ticket + "&Success=0");
						}
					} 

                } else {
					
					// On failure with a ticket, the merchant gets Success=1 plus the server's
					// ErrorMessage as Msg. Without a ticket the return URL is loaded unchanged.
					if (mchId != null && !TextUtils.isEmpty(ticket)){
						if(reuturnUrl.contains("?")){
							buyinfo.loadUrl(reuturnUrl + "&MchID=" + mchId
									+ "&Ticket=" + ticket + "&Success=1&Msg="
									+ ErrorMessage);
						}else{
							buyinfo.loadUrl(reuturnUrl + "?MchID=" + mchId
									+ "&Ticket=" + ticket + "&Success=1&Msg="
									+ ErrorMessage);
						}
					}
					else{
						buyinfo.loadUrl(reuturnUrl);
					}
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}

		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Plain login form with no merchant id or return URL, so the success path always goes to
	 * getloginwap.
	 */
	private void getLoginCredit() {
		getLoginCredit(null, null);
	}

	/**
	 * 获取支付宝订单要的tokenID
	 * 
	 * @param strPayToken
	 */
	private void getTokenId(String strPayToken) {
		// Sends a PayToken to EShopPay. On success it stores the three pay redirect URLs that the
		// payment broadcasts later load; on failure it shows the server message or the generic
		// one.
		nameSpace = "http://tempuri.org/";
		methodName = "EShopPay";

		JSONObject params = new JSONObject();
		try {
			// All fields are skipped for an empty token, and "{}" is sent.
			if (!TextUtils.isEmpty(strPayToken)) {
				params.put("PayToken", strPayToken);
				params.put("userid", StaticBean.USERID);
				params.put("UserToken", StaticBean.UserToken);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				nameSpace, methodName, params.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
					return;
				}
				
				String isSuccess = json.optString("IsSuccess");
				String ErrorMessage = json.optString("ErrorMessage");
				if (isSuccess.equals("true")) {
					String tokenid = json.optString("TokenID");
					PaySuccessUrl= json.optString("SuccessUrl");
					PayFailUrl = json.optString("FailedUrl");
					PayCancelUrl = json.optString("CancelUrl");
				} else {
					if (TextUtils.isEmpty(ErrorMessage)) {
						ErrorMessage = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(Buy.this, ErrorMessage);
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * 加载页面网址
	 */
	private void loadPageContent() {
		// Logged-in URL choice, used by getloginwap. Pages go through
		// "Jump.html?uid=guid&returnurl=..." or, for NJactivity, "app/home/jump". Weex routes add
		// token, type and userid directly.
		if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
			if ("eshop_h5".equals(loadType)) {
				if (h5Url.contains("?")) {
					buyinfo.loadUrl(h5Url + "&LocationCommunityID="
							+ StaticBean.LocationCommunityID);
				} else {
					buyinfo.loadUrl(h5Url + "?LocationCommunityID="
							+ StaticBean.LocationCommunityID);
				}
			}else {
				// A captured login return path wins over the intent Url. The returnurl is not
				// encoded, so the added LocationCommunityID uses "?" or "&" based on that path.
				// For example, "/p/1.html" gives "...&returnurl=/p/1.html?LocationCommunityID=5".
				if (!TextUtils.isEmpty(reuturnurl)) {
					if (reuturnurl.contains("?")) {
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "app/home/jump?uid=" + guid
								+ "&returnurl=" + reuturnurl
								+ "&LocationCommunityID="
								+ StaticBean.LocationCommunityID);
					} else {
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "app/home/jump?uid=" + guid
								+ "&returnurl=" + reuturnurl
								+ "?LocationCommunityID="
								+ StaticBean.LocationCommunityID);
					}
				} else {
					if (Url.contains("?")) {
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "app/home/jump?uid=" + guid
								+ "&returnurl=" + Url
								+ "&LocationCommunityID="
								+ StaticBean.LocationCommunityID);
					} else {
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "app/home/jump?uid=" + guid
								+ "&returnurl=" + Url
								+ "?LocationCommunityID="
								+ StaticBean.LocationCommunityID);
					}
				}
			}
		} else {//app其他地址的加载
			if("eshop_h5".equals(loadType)){
				buyinfo.loadUrl(h5Url);
			}else if ("goods_order".equals(loadType)) {
				if (StaticBean.IsWeex) {
					if(isGHShop){
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/orders?" + LonAlat + "&token="
								+ guid + "&type=1"
								+ "&userid=" + StaticBean.USERID);
					}else{
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "#/orders?" + LonAlat + "&token="
								+ guid + "&type=0"
								+ "&userid=" + StaticBean.USERID);
					}
				} else {
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "Jump.html?uid=" + guid
							+ "&returnurl=/center/orders.html?ccid="
							+ CommonUtils.getDefaultCommunityId(Buy.this));
				}
			} else if ("goods_address".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid="
						+ guid
						+ "&returnurl=/oc_ad_IsCenter.html?IsCenter=True&ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this));
			} else if ("goods_jifen".equals(loadType)) {
				if (StaticBean.IsWeex) {
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "#/integralhome?token=" + guid
							+ "&type=1"
							+ "&userid=" + StaticBean.USERID);
				} else {
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "Jump.html?uid=" + guid
							+ "&returnurl=/intergate.html&ccid="
							+ CommonUtils.getDefaultCommunityId(Buy.this));
				}
			} else if ("goods_pro".equals(loadType)) {

				if (StaticBean.IsWeex) {
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "#/productDetails?id=" + getIntent().getIntExtra("ProductID", 0) + "&"+LonAlat+"&token="+guid + "&type=0"
							+ "&userid=" + StaticBean.USERID);
				}else{
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "Jump.html?uid=" + guid
							+ "&returnurl=" + reuturnurl);
				}
				// BUYLOGIN marks a return from login. It is used up here, with a delayed reload on
				// Weex.
				if(StaticBean.BUYLOGIN){
					if (StaticBean.IsWeex) {
						handler.sendEmptyMessageDelayed(19, 100);
					}
					StaticBean.BUYLOGIN = false;
				}
			} else if ("group_shop".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid="
						+ guid
						+ "&returnurl=/tg.html?ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this));
			} else if ("ad_group_shop".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid=" + guid
						+ "&ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this)
						+ "&returnurl="
						+ URLEncoder.encode("/p/" + UrlAdSt1 + ".html"
								+ "?gr=" + UrlAdSt2 + "&fromtg=1"));
			} else if ("goods_category".equals(loadType)) {
				// 登录后开启webview
				if (StaticBean.BUYLOGIN) {
					if(StaticBean.IsWeex){
						if(reuturnurl.contains("?")){
							if(isGHShop){
								buyinfo.loadUrl(StaticBean.baseurl1 + reuturnurl + "&token="
										+ guid + "&type=1"
										+ "&userid=" + StaticBean.USERID);
							}else{
								buyinfo.loadUrl(StaticBean.baseurl1 + reuturnurl + "&token="
										+ guid + "&type=0"
										+ "&userid=" + StaticBean.USERID);
							}
						}else{
							if(isGHShop){
								buyinfo.loadUrl(StaticBean.baseurl1 + reuturnurl + "?token="
										+ guid + "&type=1"
										+ "&userid=" + StaticBean.USERID);
							}else{
								buyinfo.loadUrl(StaticBean.baseurl1 + reuturnurl + "?token="
										+ guid + "&type=0"
										+ "&userid=" + StaticBean.USERID);
							}
						}
					}else{
						buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
								+ guid + "&returnurl=" + reuturnurl);
					}
					StaticBean.BUYLOGIN = false;
				} else {
					if (StaticBean.IsWeex) {
						if(isGHShop){
							buyinfo.loadUrl(StaticBean.baseurl1
									+ "#/home?" + LonAlat + "&token="
									+ guid + "&type=1"
									+ "&userid=" + StaticBean.USERID);
						}else{
							buyinfo.loadUrl(StaticBean.baseurl1
									+ "#/wxhome?" + LonAlat + "&token="
									+ guid + "&type=0"
									+ "&userid=" + StaticBean.USERID);
						}
					} else {
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "Jump.html?uid="
								+ guid
								+ "&returnurl=/index.html?ccid="
								+ CommonUtils.getDefaultCommunityId(Buy.this));
					}
				}

			} else if ("home_index".equals(loadType)) {
				if (StaticBean.BUYLOGIN) {
					if(StaticBean.IsWeex){
						if(reuturnurl.contains("?")){
							buyinfo.loadUrl(StaticBean.baseurl1 + reuturnurl + "&token="
									+ guid + "&userid=" + StaticBean.USERID);
						}else{
							buyinfo.loadUrl(StaticBean.baseurl1 + reuturnurl + "?token="
									+ guid + "&userid=" + StaticBean.USERID);
						}
					}else{
						buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
								+ guid + "&returnurl=" + reuturnurl);
					}
					StaticBean.BUYLOGIN = false;
				} else {
					if (StaticBean.IsWeex) {
						if(isGHShop){
							buyinfo.loadUrl(StaticBean.baseurl1
									+ "#/home?" + LonAlat + "&token="
									+ guid + "&type=1"
									+ "&userid=" + StaticBean.USERID);
						}else{
							buyinfo.loadUrl(StaticBean.baseurl1
									+ "#/wxhome?" + LonAlat + "&token="
									+ guid + "&type=0"
									+ "&userid=" + StaticBean.USERID);
						}
					} else {
						buyinfo.loadUrl(StaticBean.baseurl1
								+ "Jump.html?uid="
								+ guid
								+ "&returnurl=/index.html?ccid="
								+ CommonUtils.getDefaultCommunityId(Buy.this));
					}
				}
			} else if ("discount".equals(loadType)) {
				buyinfo.loadUrl(StaticBean.baseurl1
						+ "Jump.html?uid="
						+ guid
						+ "&returnurl=/center/coupons.html?ccid="
						+ CommonUtils.getDefaultCommunityId(Buy.this));
			} else if ("around_seller".equals(loadType)) {
				if (StaticBean.baseurl1.contains("mall/")) {
					buyinfo.loadUrl(StaticBean.baseurl1.replace("mall/", "")
							+ "Jump.html?uid=" + guid
							+ "&returnurl=/union/list_"
							+ CommonUtils.getDefaultCommunity(this)
									.getId() + ".html");
				} else {
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "Jump.html?uid=" + guid
							+ "&returnurl=/union/list_"
							+ CommonUtils.getDefaultCommunity(this)
									.getId() + ".html");
				}
			} else if ("responsible_artical".equals(loadType)){
				buyinfo.loadUrl(StaticBean.baseurl1+"/Disclaimer.html");
			} else if ("service_protocol".equals(loadType)){
				buyinfo.loadUrl(StaticBean.baseurl1+"/ServiceProtocol.html");
			}
			else {
				// StaticBean flags are tested in a fixed order: BUYLOGIN, SELFCHANGE, CODECHANGE,
				// ZfbPay, BindCcode, Classify, Cart, SelfCenter. Only the first set flag is used
				// and reset; later ones stay set for the next call. Next comes a saved reuturnurl,
				// and the shop root "/" is the last fallback.
				boolean loadWeb = false;
				if (StaticBean.BUYLOGIN) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
							+ guid + "&returnurl=" + reuturnurl);
					StaticBean.BUYLOGIN = false;
				} else if (StaticBean.SELFCHANGE) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
							+ guid + "&returnurl=" + selfurl);
					StaticBean.SELFCHANGE = false;
				} else if (StaticBean.CODECHANGE) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
							+ guid + "&returnurl=" + codeurl);
					StaticBean.CODECHANGE = false;
				} else if (StaticBean.ZfbPay) {
					loadWeb = true;
					// Loaded directly, not through Jump.html, because refreshurl is a full address
					// from the pay arguments.
					buyinfo.loadUrl(refreshurl);
					StaticBean.ZfbPay = false;
				}else if (StaticBean.BindCcode){
					loadWeb = true;
					Log.i("burl",StaticBean.baseurl1 + "Jump.html?uid="+ guid + "&returnurl="+ccodeurl);
					buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="+ guid + "&returnurl=" + ccodeurl);
					StaticBean.BindCcode = false;
				} 
				else if (StaticBean.Classify) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1 + "category/-1.html");
					StaticBean.Classify = false;
				}
				 else if (StaticBean.Cart) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "cart.html");
					StaticBean.Cart = false;
				} else if (StaticBean.SelfCenter) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1
							+ "Jump.html?uid="
							+ guid
							+ "&returnurl=/center/index.html");
					StaticBean.SelfCenter = false;
				} else if (reuturnurl != null) {
					loadWeb = true;
					buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
							+ guid + "&returnurl=" + reuturnurl);
				}

				if (!loadWeb) {
					buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid="
							+ guid + "&returnurl=/");
				}
			}
		}
	}

	// 已登录时加载页面
	protected void getloginwap() {
		// Logged-in setup: loads the page from loadPageContent and replaces the clients installed
		// by load() with ones that run payments, profile edits and ticket requests.
		buyinfo.getSettings().setJavaScriptEnabled(true);
		buyinfo.getSettings().setSupportZoom(true);
		loadPageContent();

		buyinfo.setWebChromeClient(new WebChromeClient() {

			protected void openFileChooser(ValueCallback uploadMsg,
                    String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i,"File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
			{
				// Callback used to handle the result of a File Chooser
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;

				fileChooserParams.createIntent();

				try
				{
					CommonUtils.showdialog(Buy.this,Buy.this,REQUEST_SELECT_FILE);

				}
				catch (ActivityNotFoundException e)
				{
					// Cancel file upload, since chooser has thrown an exception
					uploadMessage = null;

					Toast.makeText(getBaseContext(), "Cannot Open File Chooser",
							Toast.LENGTH_LONG).show();

					return false;
				}

				return true;
			}


			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		});

		buyinfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links have no "://" but must still be caught, so they are excluded from the
				// pass-through check.
				if (!url.contains("://") && !url.startsWith("tel:")) {
					return false;
				}
				
				if(url.startsWith("tel:")){
					// Phone links go to the system dialer, and the WebView does not load them.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
					startActivity(intent);
					return true;
				}
				
				chooseCommunity(url);
				
				currentLoadURL = url;
				backUrl = "";
				if (url.startsWith("jeezcn://")) {
					if (url.contains("LoginNow")
							|| url.contains("loginnow")) {
						if (url.lastIndexOf("[") > -1) {
							reuturnurl = url.substring(url.lastIndexOf("[")+1,url.length()-1);
						}
					} else if (url.contains("ReqireTicket")) {

						// Locals are used here because the user is logged in and no login round
						// trip needs the values kept in fields.
						String mchId = null;
						String returnUrl = null;

						if (url.contains("MchID=") && url.contains("Reurl=")) {
							String urlstr = url.substring(url.indexOf("?") + 1, url.length());
							String[] strarray = urlstr.split("&");
							if (urlstr != null && strarray.length > 0) {	
								mchId = strarray[0].replace("MchID=", "");
								returnUrl = strarray[1].replace("Reurl=", "");
								try {
									returnUrl = URLDecoder.decode(returnUrl,  "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

						// Without a valid login the ticket link is ignored.
						if (!StaticBean.USERID.equals("")&& StaticBean.LOGINBOO) {
							getLoginCredit(mchId, returnUrl);
						}
					} else if(url.contains("RequestPay")){
						String token = null;
						if (url.contains("PayToken")) {
							String strToken = url.substring(url.indexOf("?") + 1, url.length());
							token = strToken.substring(strToken.indexOf("=") + 1);
						}
						if (!StaticBean.USERID.equals("")&& StaticBean.LOGINBOO) {
							getTokenId(token);
						}
					}else if(url.contains("SiteRentPayWithKFTAppPay")){
						try {
							String strurl = URLDecoder.decode(url, "utf-8");
							String dataurl = strurl.substring("jeezcn://".length(), strurl.length());
							
							JSONObject json = new JSONObject(dataurl);
							String name = json.optString("Name");
							JSONObject arguements = json.optJSONObject("Arguements");
							if ("SiteRentPayWithKFTAppPay".equals(name)) {
								OrderBean order = new OrderBean();
								order.setPaymentId(arguements.optString("PaymentID"));
								order.setPaymentNo(arguements.optString("Orders"));
								order.setPayTotal(arguements.optDouble("Total"));
								order.setSubject(arguements.optString("Subject"));

								PaySuccessUrl = arguements.optString("SuccessUrl");
								PayFailUrl = arguements.optString("FailUrl");
								PayCancelUrl = arguements.optString("CancelUrl");
								
								int payMethod = 36;
								try {
									// optInt gives 0 for a missing PayMethod, so only an explicit
									// 37 takes the WeChat path, with payMethod 1 picking the
									// site-rent service methods.
									payMethod = arguements.optInt("PayMethod");
								} catch (Exception e) {
								}
								if(payMethod==37){
									KFTWXQuickPay(order,1);
								}else{
									kftAliWapPay(order,1);
								}
							}
						} catch (Exception e) {
						}
					} else if (url.contains("PayOrder")) {
						// "Name" inside the decoded JSON picks the pay channel: KFT Ali wap,
						// Alipay SDK or WFT WeChat, with any other name opening buyZfbPay. Each
						// channel stores the three redirect URLs first.
						try {
							String strurl = URLDecoder.decode(url, "utf-8");
							String dataurl = strurl.substring("jeezcn://".length(), strurl.length());
							
							JSONObject json = new JSONObject(dataurl);
							String name = json.optString("Name");
							JSONObject arguements = json.optJSONObject("Arguements");
							if ("PayOrderWithKFTWxAppPay".equals(name)) {
								OrderBean order = new OrderBean();
								order.setPaymentId(arguements.optString("PaymentID"));
								order.setPaymentNo(arguements.optString("Orders"));
								order.setPayTotal(arguements.optDouble("Total"));
								order.setSubject(arguements.optString("Subject"));

								PaySuccessUrl = arguements.optString("SuccessUrl");
								// Weex order pages need login data, so the success URL gets the
								// stored logintoken, the shop type and userid added.
								if (StaticBean.IsWeex && (arguements.optString("SuccessUrl")).contains("orders")) {
									if(isGHShop){
										PaySuccessUrl = arguements.optString("SuccessUrl") + "?token=" +logintoken+"&type=1&userid=" + StaticBean.USERID;
									}else{
										PaySuccessUrl = arguements.optString("SuccessUrl") + "?token=" +logintoken+"&type=0&userid=" + StaticBean.USERID;
									}
								}
								PayFailUrl = arguements.optString("FailUrl");
								PayCancelUrl = arguements.optString("CancelUrl");
								
								kftAliWapPay(order,0);
							} else if ("PayOrderWithAliQuickPay".equals(name)) {
								OrderBean order = new OrderBean();
								order.setPaymentNo(arguements.optString("Orders"));
								order.setPayTotal(arguements.optDouble("Total"));
								order.setSubject(arguements.optString("Subject"));
								
								PaySuccessUrl = arguements.optString("SuccessUrl");
								PayFailUrl = arguements.optString("FailUrl");
								PayCancelUrl = arguements.optString("CancelUrl");
								
								aliQuickPay(order);
							} else if ("PayOrderWithWftWxAppPay".equals(name)) {
								OrderBean order = new OrderBean();
								order.setPaymentId(arguements.optString("PaymentID"));
								order.setPaymentNo(arguements.optString("Orders"));
								order.setPayTotal(arguements.optDouble("Total"));
								order.setSubject(arguements.optString("Subject"));
								
								PaySuccessUrl = arguements.optString("SuccessUrl");
								PayFailUrl = arguements.optString("FailUrl");
								PayCancelUrl = arguements.optString("CancelUrl");
								
								KFTWXQuickPay(order,0);
							} 
							
							else {
								// Any other pay name opens the buyZfbPay screen with the given Url
								// under request code 4, and onActivityResult closes this screen
								// when it returns.
								String strpayurl = arguements.optString("Url");

								refreshurl = arguements.optString("RefreshUrl");
								Intent intent = new Intent(Buy.this, buyZfbPay.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("url", strpayurl);
								startActivityForResult(intent, 4);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else if (url.contains("setprofile")) {
						String[] URL = url.split("\\[");
						selfurl = URL[1].substring(0, URL[1].length() - 1);
						Intent intent = new Intent(Buy.this,Personal2.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("param", 1);
						startActivityForResult(intent,2);
					}   else if (url.contains("setpassword")) {
						String[] URL = url.split("\\[");
						// Same "[...]" parsing; the password screen opens under request code 3.
						codeurl = URL[1].substring(0,URL[1].length() - 1);
						Intent intent = new Intent(Buy.this,Revise_Pwd.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("param", 1);
						startActivityForResult(intent, 3);
					} else if (url.contains("backHome")) {
					}else if(url.contains("BindClientCode")){
						try {
							String strurl = URLDecoder.decode(url, "utf-8");
							String dataurl = strurl.substring("jeezcn://".length(), strurl.length());
							
							JSONObject json = new JSONObject(dataurl);
							String name = json.optString("Name");
							JSONObject arguements = json.optJSONObject("Arguements");
							// Only the Url argument is kept; BindClientCode opens under request
							// code 5.
							ccodeurl = arguements.optString("Url");
							
							Intent intent = new Intent(Buy.this, BindClientCode.class);  
							intent.putExtra("param", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 5);
						} catch (Exception e) {                                   	
							e.printStackTrace();
						}						
					}
				} else if(url.startsWith("http:")||url.startsWith("https:")){
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(CommonUtils.pageNameBl(Buy.this, "com.lanvezo.NJactivity")){
					ibShare.setVisibility(View.GONE);
				}
				isStopLoadingDialog = false;
				startProgressDialog("正在加载...");
				// For eshop_h5 shops that disallow other payments, a load whose URL contains any
				// forbidden fragment is stopped with a toast. Checking stops at the first match.
				if("eshop_h5".equals(loadType)){
					if(IsAllowOtherPay==0){
						if(forbidUrls!=null && forbidUrls.size()>0){
							for(String forbidUrl:forbidUrls){
								if(url.contains(forbidUrl)){
									ToastUtil.toastShort(Buy.this, "暂不支持该支付方式，敬请期待");
									view.stopLoading();
									break;
								}
							}
						}
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isStopLoadingDialog = true;
				handler.sendMessageDelayed(handler.obtainMessage(Msg_Stop_Loading_Dialog), 100);
				reLoadWebViewPage();
				// On goods_category the theme header stays even on index.html pages.
				if(url.contains("index.html") && !"goods_category".equals(loadType)){
					setTopViewBg(true);
				}else{
					setTopViewBg(false);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Gets a signed order from GetOrderPaymentByAliQuickPay and passes the SignType, Sign and
	 * OrderSpec to aliPay. The result returns through the Handler as SDK_PAY_FLAG.
	 */
	private void aliQuickPay(OrderBean order) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		nameSpace = "http://tempuri.org/";
		methodName = "GetOrderPaymentByAliQuickPay";

		JSONObject params = new JSONObject();
		try {
			params.put("UserId", Integer.parseInt(StaticBean.USERID));
			params.put("UserToken", StaticBean.UserToken);
			params.put("PayMethod", 1);
			params.put("Total", order.getPayTotal());
			params.put("Orders", order.getPaymentNo());
			params.put("Subject", order.getSubject());
			// The app name in the pay description depends on the common-version setting, which
			// defaults to true.
			params.put("Body", "您正在通过"
					+ (SharedUtil.getIsCommonVersion(this, true)?getResources().getString(R.string.app_name):getResources().getString(R.string.app_name_standard))
					+ "支付订单");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = params.toString();
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,nameSpace, methodName, params.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject json = new JSONObject(response.toString());

					String isSuccess = json.optString("IsSuccess");
					String errorMessage = json.optString("ErrorMessage");

					if (isSuccess.equals("true")) {
						OrderBean order = new OrderBean();

						order.setSignType(json.optString("SignType"));
						order.setSign(json.optString("Sign"));
						order.setOrderSpec(json.optString("OrderSpec"));
						aliPay(order);
					} else {
						ToastUtil.toastShort(getApplicationContext(), errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(getApplicationContext(), e.toString());
			}

		});
		RequestManager.getInstance().performRequest(request);
	}
	
	/**
	 * Asks the server for a WeChat mini program pay path and opens it with payWFT. payMethod 1
	 * picks SiteRentByKFTWxAppPay; any other value picks OrderPaymentByWftWxAppPay.
	 */
	private void KFTWXQuickPay(OrderBean order, final int payMethod) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		nameSpace = "http://tempuri.org/";
		methodName = "OrderPaymentByWftWxAppPay";
		if(payMethod==1){
			methodName = "SiteRentByKFTWxAppPay";
		}

		JSONObject params = new JSONObject();
		try {
			params.put("AppId", getString(R.string.WXsheraAppKey));
			params.put("UserId", Integer.parseInt(StaticBean.USERID));
			params.put("UserToken", StaticBean.UserToken);
			params.put("PaymentID", order.getPaymentId());
			params.put("Subject", order.getSubject());
			params.put("Body", "您正在通过"
					+ (SharedUtil.getIsCommonVersion(this, true)?getResources().getString(R.string.app_name):getResources().getString(R.string.app_name_standard))
					+ "支付订单");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,nameSpace, methodName, params.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
					return;
				}
				String isSuccess = json.optString("IsSuccess");
				String errorMessage = json.optString("ErrorMessage");

				if (isSuccess.equals("true")) {
					// The "url" field is used as the mini program page path, not as a web address.
					String paypath = json.optString("url");
					payWFT(paypath);
				} else {
					if (TextUtils.isEmpty(errorMessage)) {
						errorMessage = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(Buy.this, errorMessage);
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Launches a WeChat mini program at the given path through the shared wxApi. Redirects after
	 * payment come from the pay_* broadcasts.
	 */
	private void payWFT(String url){
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
		req.path = url; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
		req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
		wxApi.sendReq(req);
	}

	/**
	 * Asks the server for an Alipay link and opens the Alipay app. payMethod 1 picks
	 * SiteRentByKFTAliWapPay; any other value picks OrderPaymentByKFTAliWapPay.
	 */
	private void kftAliWapPay(OrderBean order, final int payMethod) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		nameSpace = "http://tempuri.org/";
		methodName = "OrderPaymentByKFTAliWapPay";
		if(payMethod==1){
			methodName = "SiteRentByKFTAliWapPay";
		}

		JSONObject params = new JSONObject();
		try {
			params.put("AppId", getString(R.string.WXsheraAppKey));
			params.put("UserId", Integer.parseInt(StaticBean.USERID));
			params.put("UserToken", StaticBean.UserToken);
			params.put("PaymentID", order.getPaymentId());
			params.put("Subject", order.getSubject());
			params.put("Body", "您正在通过"
					+ (SharedUtil.getIsCommonVersion(this, true)?getResources().getString(R.string.app_name):getResources().getString(R.string.app_name_standard))
					+ "支付订单");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,nameSpace, methodName, params.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject json = new JSONObject(response.toString());
					String paypath = json.optString("url");
					if(paypath.contains("alipay://platformapi")){
						paypath = paypath.replace("alipay://platformapi", "alipayqr://platformapi");
						Intent alipayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paypath));
						startActivity(alipayIntent); 
						isALiWApPay = true;
					} else {
						ToastUtil.toastShort(Buy.this, "调用第三方收款方式失败");
					}
				}  catch(Exception e) {
					// startActivity throws when no app handles the link. That case, and a reply
					// that is not JSON, both end here with the install prompt.
					ToastUtil.toastShort(Buy.this, "未检测到支付宝客户端，请安装后重试。");
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private void findViews() {
		// Pull-to-refresh sets isReload before reloading, so onPageFinished can close the refresh
		// header through reLoadWebViewPage.
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.lockPullUpRefresh();
		pullToRefresh.lockPullDownRefresh();
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				isReload = true;
				buyinfo.reload();
			}
		});
		
		// NJactivity and Weex use a separate WebView from the layout, made visible here; the rest
		// use the default one.
		if(CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity") || StaticBean.IsWeex){
			buyinfo = (WebView) findViewById(R.id.buyinfo_NJ);
			buyinfo.setVisibility(View.VISIBLE);
		}else{
			buyinfo = (WebView) findViewById(R.id.buyinfo);
		}
		
		WebSettings webSettings = buyinfo.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		buyinfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.supportMultipleWindows();
		webSettings.setAllowContentAccess(true);
		webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setLoadsImagesAutomatically(true);

		layTopMenu = findViewById(R.id.layTopMenu);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		//新增购物车按钮
		ib_shopping_cart = (ImageButton) findViewById(R.id.ib_shopping_cart);
		
		ibCategory = (ImageButton) findViewById(R.id.ibMenu);
		ibHomePage = (ImageButton) findViewById(R.id.ibSearch);
		ibShare = (ImageButton) findViewById(R.id.ibShare);	
		if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
			ibShare.setImageResource(R.drawable.ic_share);
			ibShare.setBackgroundResource(R.drawable.btn_back_bg);
			ibShare.setOnClickListener(this);
		}
		ibCategory.setImageResource(R.drawable.ic_work_list);
		ibCategory.setBackgroundResource(R.drawable.btn_back_bg);
		ibCategory.setOnClickListener(this);
		
		ibHomePage.setImageResource(R.drawable.jz_homepage_selector);
		ibHomePage.setOnClickListener(this);
		//新增购物车按钮
		ib_shopping_cart.setImageResource(R.drawable.jz_shopping_cart);
		ib_shopping_cart.setOnClickListener(this);
		ibBackToOrder = (ImageButton) findViewById(R.id.ibBackToOrder);
		ibBackToOrder.setImageResource(R.drawable.jz_homepage_selector);
		ibBackToOrder.setOnClickListener(this);
		view_line = findViewById(R.id.view_line);
		view_line.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// Header title and button visibility depend on loadType, and a non-empty Tital from the
		// intent replaces any title set here.
		if ("eshop_h5".equals(loadType)) {
			tvTitle.setText(eShopName);
			ibHomePage.setVisibility(View.VISIBLE);
		} else if ("goods_order".equals(loadType)) {
			tvTitle.setText("商品订单");
			ibBackToOrder.setVisibility(View.VISIBLE);
		} else if ("goods_address".equals(loadType)) {
			tvTitle.setText("收货地址");
			ibBackToOrder.setVisibility(View.VISIBLE);
		} else if ("goods_jifen".equals(loadType)) {
			tvTitle.setText("积分商城");
			ibBackToOrder.setVisibility(View.VISIBLE);
		} else if ("goods_category".equals(loadType)) {
			tvTitle.setText(R.string.BuyTital);
			ibCategory.setVisibility(View.GONE);
			ibHomePage.setVisibility(View.VISIBLE);
		} else if ("home_index".equals(loadType)) {
			setTopViewBg(true);
			if(CommonUtils.pageNameBl(this, "com.mitevia.polypass")){
				tvTitle.setText("特供");
			}
		} else if ("discount".equals(loadType)) {
			tvTitle.setText("优惠券");
		} else if ("around_seller".equals(loadType)) {
			tvTitle.setText("周边商家");
		} else if ("responsible_artical".equals(loadType)) {
			tvTitle.setText("负责条款");
		} else if ("service_protocol".equals(loadType)) {
			tvTitle.setText("服务协议");
		} else if ("group_shop".equals(loadType)) {
			tvTitle.setText("团购");
			ibHomePage.setVisibility(View.VISIBLE);
		} else if ("ad_group_shop".equals(loadType)) {
			tvTitle.setText("团购");
			ibHomePage.setVisibility(View.VISIBLE);
		}
		else if ("goods_pro".equals(loadType)) {
			tvTitle.setText("商品详情");
			ibCategory.setVisibility(View.GONE);
			ibHomePage.setVisibility(View.VISIBLE);
			// The product URL also serves as the return path that loadPageContent sends through
			// Jump.html.
			reuturnurl=getIntent().getStringExtra("ProUrl");
		} 

		if(!TextUtils.isEmpty(Tital)){
			tvTitle.setText(Tital);
		}
	}

	/**
	 * 清除所有Cookie
	 * 
	 * @param cxt
	 */
	private void removeCookie(Context cxt) {
		CookieSyncManager.createInstance(cxt);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Paints the status bar and header. isTop shows the shop-colored style with cart button, "团购"
	 * title and white back icon, but not for eshop_h5 or NJactivity; otherwise the theme style is
	 * used. The package-specific rules after the branch take priority over it.
	 */
	private void setTopViewBg(boolean isTop) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(this, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		if(isTop && !"eshop_h5".equals(loadType) && !CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")){
			tintManager.setStatusBarTintResource(R.color.shop_bg);
			layTopMenu.setBackgroundResource(R.color.shop_bg);
			ibCategory.setVisibility(View.GONE);
			ibHomePage.setVisibility(View.GONE);
			//设置购物车可见
			ib_shopping_cart.setVisibility(View.VISIBLE);
			tvTitle.setText("团购");
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			ibBack.setImageResource(R.drawable.d_topback_white);
		}else{
			tintManager.setStatusBarTintResource(R.color.app_theme_color);
			layTopMenu.setBackgroundResource(R.color.app_theme_color);
			//隐藏购物车按钮
			ib_shopping_cart.setVisibility(View.GONE);
			ibBack.setImageResource(R.drawable.d_topback);
			tvTitle.setTextColor(getResources().getColor(R.color.titletext_color));
			// Which header buttons show in the theme style depends on loadType; types not listed
			// hide both.
			if("group_shop".equals(loadType) || "goods_category".equals(loadType)){
				ibHomePage.setVisibility(View.VISIBLE);
			}
			else if ("ad_group_shop".equals(loadType)) {
				ibHomePage.setVisibility(View.VISIBLE);
			}
			else if ("goods_pro".equals(loadType)) {
				ibCategory.setVisibility(View.GONE);
				ibHomePage.setVisibility(View.VISIBLE);
			}
			else if ("home_index".equals(loadType)) {
				ibHomePage.setVisibility(View.VISIBLE);
			}
			else if ("eshop_h5".equals(loadType)) {
				ibCategory.setVisibility(View.GONE);
				ibHomePage.setVisibility(View.VISIBLE);
			}
			else {
				ibCategory.setVisibility(View.GONE);
				ibHomePage.setVisibility(View.GONE);
			}
		}
		
		// The polypass host always shows its own title on home_index, even after the shop style
		// set "团购".
		if("home_index".equals(loadType) && CommonUtils.pageNameBl(this, "com.mitevia.polypass")){
			tvTitle.setText("特供");
		}
		if(CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")){
			ibCategory.setVisibility(View.GONE);
			ibHomePage.setVisibility(View.VISIBLE);
		}
		//android6.0以上
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Completely transparent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Light status bar (dark text)
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		CommonUtils.setStatusTextColor(true, this);
	}
	

	/**
	 * Turns the translucent-status bit on with OR, or off with AND-NOT, leaving the other window
	 * flags unchanged.
	 */
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Starting point for loading pages; with no network it only shows a toast. A logged-in
	 * eshop_h5 goes straight to getloginwap without fetching a token, other logged-in types fetch
	 * one first, and logged-out users get load().
	 */
	public void getdata() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		// 判断是否登录
		if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
			userid = StaticBean.USERID;
			if ("eshop_h5".equals(loadType)) {
				getloginwap();
			} else {
				// 用户登录返回
				getLoginCredit();	
			}
		} else {
			// 未登录 点击跳转
			load();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver and WebView are released before the superclass teardown. buyinfo is set to
		// null so later checks such as the one in onResume skip it.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (buyinfo != null) {			
			buyinfo.clearHistory();  
		    buyinfo.removeAllViews();  
		    buyinfo.destroy();  
			buyinfo=null;
		}
		super.onDestroy();
	}

	/**
	 * Goes back one history entry, or closes the screen when there is none. For NJactivity, if the
	 * URL read right after goBack equals the one before it, a second goBack is issued.
	 */
	public void pressBackButton() {
		if (this.buyinfo.canGoBack()) {
			String currentUrl = buyinfo.getUrl().toString();
			this.buyinfo.goBack();
			if (CommonUtils.pageNameBl(Buy.this, "com.lanvezo.NJactivity")
					&& buyinfo.getUrl().toString().equals(currentUrl)) {
				buyinfo.goBack();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// ibMenu switches to the category page and reloads through getdata. ibSearch closes to the
		// shopping tab, and the cart button loads the cart page in place.
		switch (v.getId()) {
		case R.id.ibBack:
			backToConfirmPage();
			break;
		case R.id.ibBackToOrder:
			finish();
			break;
		case R.id.ibMenu:
			loadType = "goods_category";
			getdata();
			break;
		case R.id.ibSearch:
			turnToMainPage("shopping");
			break;
		case R.id.ibShare:
			showFXDialog();
			break;
		case R.id.ib_shopping_cart:
			buyinfo.loadUrl(StaticBean.baseurl1 + "/Cart.html?BuyType=1&fromhome=1");
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		backToConfirmPage();
	}
	
	/**
	 * Stores the target tab in the static BaseActivity.backToWhichPage for the screen underneath,
	 * hides the keyboard, then closes.
	 */
	public void turnToMainPage(String backToWhichPage) {
		BaseActivity.backToWhichPage = backToWhichPage;
		CommonUtils.hideInputMethod(this);
		finish();
	}

	/**
	 * Runs on the main thread. It gets work from the JS bridge thread, the Alipay worker and
	 * delayed UI steps, so WebView and view calls happen there.
	 */
	public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case Msg_Stop_Loading_Dialog:
				if (isStopLoadingDialog) {
					stopProgressDialog();
				}
				break;
			// 2 fetches login credit again and 4 reloads the logged-out pages.
			case 2:
				getLoginCredit();
				break;
			case 1:
				// Title sent by the page through SetTitle; an empty title leaves the current one.
				String titleText = msg.obj.toString();
				if (!TextUtils.isEmpty(titleText)) {
					tvTitle.setText(titleText);
				}
				break;
			case 3:
				Toast.makeText(Buy.this, "没有相关的信息！", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(Buy.this, "" + result, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				load();
				break;
			case 6:
				Buy.this.onDestroy();
				if (isStopLoadingDialog) {
					stopProgressDialog();
				}
				break;
			case 18:
				if (buyinfo.canGoBack()) {
					buyinfo.goBack();//返回上个页面
				}
				break;
			case 19:
				buyinfo.reload();//刷新网页
				break;
			// Status "9000" loads the success page and "6001" loads the cancel page. "8000" only
			// shows a pending toast and does not redirect, and every other status loads the fail
			// page.
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(Buy.this, "支付成功", Toast.LENGTH_SHORT).show();
					buyinfo.loadUrl(PaySuccessUrl);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(Buy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(Buy.this, "支付取消", Toast.LENGTH_SHORT).show();
					buyinfo.loadUrl(PayCancelUrl);
				} else {
					Toast.makeText(Buy.this, "支付失败", Toast.LENGTH_SHORT).show();
					buyinfo.loadUrl(PayFailUrl);
				}
				break;
			}
		}
	};

	// 分享弹出框
		private void showFXDialog() {
			LayoutInflater inflater = LayoutInflater.from(this);
			View phoneDrawer =  inflater.inflate(R.layout.photo_choose_dialog, null);
			final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			dialog.setContentView(phoneDrawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			Window windy = dialog.getWindow();
			windy.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wlp = windy.getAttributes();
			wlp.x = 0;
			// y is set to the display height so the dialog sits at the bottom of the screen.
			wlp.y = windy.getWindowManager().getDefaultDisplay().getHeight();
			wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.onWindowAttributesChanged(wlp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
			Button btn_mobilephone = (Button) phoneDrawer.findViewById(R.id.btn_mobilephone);
			btn_mobilephone.setText("微信好友分享");
			btn_mobilephone.setVisibility(View.VISIBLE);
			Button btn_phone = (Button) phoneDrawer.findViewById(R.id.btn_phone);
			btn_phone.setText("微信朋友圈分享");
			btn_phone.setVisibility(View.VISIBLE);
			TextView text1 = (TextView) phoneDrawer.findViewById(R.id.text1);
			text1.setVisibility(View.VISIBLE);
			
			Button btn_message = (Button) phoneDrawer.findViewById(R.id.btn_message);
			btn_message.setText("QQ好友分享");
			btn_message.setVisibility(View.VISIBLE);
			
			Button btn_cancel = (Button) phoneDrawer.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			btn_mobilephone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						wechatShare(0);
					}catch(Exception e){
						ToastUtil.toastShort(Buy.this, "分享失败");
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			
			btn_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						wechatShare(1);
					}catch(Exception e){
						ToastUtil.toastShort(Buy.this, "分享失败");
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			
			btn_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						share2QQ();
					}catch(Exception e){
						ToastUtil.toastShort(Buy.this, "分享失败");
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
		}
		
		//微信分享
		private void wechatShare(final int flag){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = ShareMessageUrl;
			final WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = ShareMessageTital;
			msg.description = ShareMessageContent;
			if(flag == 1){
				msg.title = ShareMessageFriendTital;
			}
			
			// 图片要联网加载，主线程上不能联网，所以加载和发送放在子线程里
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						if(!TextUtils.isEmpty(ShareMessageImg)){
							Bitmap bmp = getBitmap(ShareMessageImg);
							// The image is fetched synchronously and scaled to a 200x200 thumbnail
							// before it is attached.
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
							msg.setThumbImage(thumbBmp);
							thumbBmp.recycle();
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Current time in milliseconds gives each request its own transaction id.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
						wxApi.sendReq(req);
					}catch(Exception e){
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.toastShort(Buy.this, "分享失败");
							}
						});
					}
				}
			}).start();
		}

		Tencent mTencent;
		/**
		 * Shares the same page data to QQ. The image URL is added only when present, and the
		 * results go to qqShareListener.
		 */
		private void share2QQ() {
			mTencent = Tencent.createInstance(getString(R.string.QQsheraAppKey), getApplicationContext());

			//分享到qq
			Bundle bundle = new Bundle();
			//这条分享消息被好友点击后的跳转URL。
			bundle.putString("targetUrl", ShareMessageUrl);
			//分享的标题。
			bundle.putString("title", ShareMessageTital);
			//分享的摘要
			bundle.putString("summary", ShareMessageContent);
			//分享的图片URL
			if(!TextUtils.isEmpty(ShareMessageImg)){
				bundle.putString("imageUrl", ShareMessageImg);
			}
			mTencent.shareToQQ(this, bundle, qqShareListener);
		}

	/**
	 * Loads an image synchronously through the shared ImageLoader with memory and disk caching, so
	 * it must not run on the main thread; wechatShare calls it from a worker thread.
	 */
	public static Bitmap getBitmap(String content) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		return ImageLoader.getInstance().loadImageSync(content, options);
	}


	/**
	 * Handles the four actions registered in setUpViewAndData. The pay actions load the redirect
	 * URL stored by the last payment, and request_community_info asks the user to pick a
	 * community.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("request_community_info".equals(intent.getAction())) {
				String communityInfo = intent.getStringExtra("communityInfo");
				showInfoNoticeDialog(context, "您当前未选择默认小区，前往选择", communityInfo);
			}else if("pay_success".equals(intent.getAction())){
				buyinfo.loadUrl(PaySuccessUrl);
			}else if("pay_cancel".equals(intent.getAction())){
				buyinfo.loadUrl(PayCancelUrl);
			}else if("pay_fail".equals(intent.getAction())){
				buyinfo.loadUrl(PayFailUrl);
			}
		}
	}

	private class RunnableStopLoadingDialog implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * Answers the pending onShowFileChooser callback with null and clears it; it does nothing when
	 * nothing is pending.
	 */
	public static void CancelCallback() {
		if (uploadMessage == null) return;

		uploadMessage.onReceiveValue(null);
		uploadMessage = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The QQ SDK result is forwarded first so share callbacks reach qqShareListener.
		super.onActivityResult(requestCode, resultCode, intent);
		Tencent.onActivityResultData(requestCode, resultCode, intent, qqShareListener);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null)
					return;
				// A path in CommonUtils.theLarge is returned as the single selected file.
				// Otherwise the standard parser reads the result intent, which gives null on
				// cancel.
				if (!TextUtils.isEmpty(CommonUtils.theLarge)) {
					Uri uri = Uri.fromFile(new File(CommonUtils.theLarge));
					uploadMessage.onReceiveValue(new Uri[]{uri});
				} else {
					uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				}
				uploadMessage = null;
			}
		}
		else
		{
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage) return;
				// A cancelled pick or missing data returns null, which releases the page's waiting
				// callback.
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				Toast.makeText(getBaseContext(), "Failed to Upload Image",Toast.LENGTH_LONG).show();
			}
		}

		switch (requestCode) {
		case 1:// 登录
			// Login return: a pending merchant ticket goes through getLoginCredit; otherwise the
			// view steps back and reloads through getdata. If still logged out, the current URL is
			// loaded again after stepping back.
			if ("home_index".equals(loadType) || "goods_category".equals(loadType) || "goods_pro".equals(loadType) || "group_shop".equals(loadType) || "ad_group_shop".equals(loadType) || "eshop_h5".equals(loadType) || CommonUtils.pageNameBl(Buy.this, "com.lanvezo.NJactivity")) {
				// 判断是否登录
				if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
					if (!TextUtils.isEmpty(mchID) && !TextUtils.isEmpty(reurl)) {
						getLoginCredit(mchID, reurl);
					}else{
						buyinfo.goBack();
						getdata();
					}
				} else {
					String loadurl = buyinfo.getUrl();
					buyinfo.goBack();
					buyinfo.loadUrl(loadurl);
				}
			}
			break;
		case 4:// 支付宝返回
			finish();
			break;
		// Community picker result: on success the around_seller page loads; a cancel closes the
		// screen.
		case 10:
			if(resultCode == RESULT_OK){
				loadType = "around_seller";
				getdata();
			}else{
				finish();
			}
			break;
		}
	}

	/**
	 * 选择小区
	 */
	private void chooseCommunity(String url) {
		if("jeezcn://choosecommunity".equals(url)){
			
		}
	}
	
	/**
	 * Opens community selection under request code 10; its result is handled in onActivityResult.
	 */
	private void turnToSelectCommunity(String communityInfo) {
		Intent it = new Intent(Buy.this, CommunityChangeActivity.class);
		it.putExtra("communityInfo", communityInfo);
		startActivityForResult(it, 10);
	}
	
	//供网页调用的接口
	public class JZJavaScriptInterface {  

        @JavascriptInterface  
        public void SetTitle(String title) { 
			// Posts Handler message 1 so the title is set on the main thread.
			handler.obtainMessage(1,title).sendToTarget();
        } 
        
        @JavascriptInterface  
        public void ShareMessage(String url,String tital,String content,String img,String friendTital) { 
			// Stores the share data that the share dialog later reads. For NJactivity the share
			// button becomes visible only after a page calls this.
			ShareMessageUrl = url;
			ShareMessageTital = tital;
			ShareMessageContent = content;
			ShareMessageImg = img;
			ShareMessageFriendTital = friendTital;
			if (CommonUtils.pageNameBl(Buy.this, "com.lanvezo.NJactivity")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ibShare.setVisibility(View.VISIBLE);
					}
				});
			}
        }
        
        @JavascriptInterface  
        public void SetBackUrl(String url) {
			// around_seller pages cannot override back navigation, so their value is dropped.
			backUrl = url;
			if("around_seller".equals(loadType)){
				backUrl = "";
			}
        }
    }
	
	//提示未选择默认小区的对话框
	private void showInfoNoticeDialog(final Context context, final String message,
			final String communityInfo) {
		final TextView tvCancel;
		final TextView tvConfirm;
		final TextView tvMessage;
		final AlertDialog infoNoticeDialog;

		View rootView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_info_notice, null);
		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		tvCancel = (TextView) rootView.findViewById(R.id.tvCancel);
		tvCancel.setVisibility(View.GONE);
		tvConfirm = (TextView) rootView.findViewById(R.id.tvConfirm);

		infoNoticeDialog = new AlertDialog.Builder(context).setView(rootView)
				.create();
		infoNoticeDialog.setCancelable(false);
		infoNoticeDialog.show();
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSelectCommunity(communityInfo);
				infoNoticeDialog.dismiss();
			}
		});
	}

	/**
	 * 类描述：腾讯 自定义监听器实现IUiListener
	 * 重写其方法。
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			LogUtil.e("-----分享取消------");
		}

		@Override
		public void onComplete(Object response) {
			LogUtil.e("-----分享成功------");
		}

		@Override
		public void onError(UiError e) {
			LogUtil.e("-----没安装QQ或分享失败------");
		}
	};

}
