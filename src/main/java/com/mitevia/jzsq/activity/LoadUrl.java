/*
 * Shows a web page in an activity, choosing the address and the WebView from the "Tital" and "Url"
 * intent extras. setUpViewAndData binds the views and calls filldata. filldata either loads the
 * given address directly or first asks a web service for it. The service callbacks set the shared
 * url field and post message 1 to the handler, so getdata runs only once url is final. Back-button
 * and back-key handling walk the page history, and for a "外币支付" title they treat "resultCode=0000"
 * in the current address as payment success.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadUrl extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String tag = LoadUrl.class.getSimpleName();
	public static int resultcode = 1;
	private TextView txtname;
	private WebView WebView;
	private String url, tital;
	private ImageButton btnback, top_img_menu;
	private String methodName;
	private String param;
	private String nameSpace;
	private String message = "";
	private String toapp;
	private LinearLayout topmenu;
	CustomProgressDialog progressDialog;
	private PullToRefreshView pullToRefresh;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private final int Msg_Pay_Success = 10;
	private final int Msg_Pay_Fail = 11;

	@Override
	protected void setUpViewAndData() {
		// Both the "Tital" extra and the layout's views must exist before any later step, because
		// contains is called on the extra without a null check.
		setContentView(R.layout.loadurl_info_show);
		Intent intent = this.getIntent();
		// A title containing either substring uses the info1 view and makes it visible. Only an
		// exact "完善信息" title triggers the login-credit fetch in filldata.
		if (intent.getStringExtra("Tital").contains("管家沟通")
				|| intent.getStringExtra("Tital").contains("完善信息")) {
			WebView = (WebView) findViewById(R.id.info1);
			WebView.setVisibility(View.VISIBLE);
		} else {
			WebView = (WebView) findViewById(R.id.info);
		}
		WebView.getSettings().setDomStorageEnabled(true);// 启用DomStorage
		txtname = (TextView) findViewById(R.id.txtname);
		topmenu = (LinearLayout) findViewById(R.id.topmenu);
		topmenu.setVisibility(View.VISIBLE);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.lockPullUpRefresh();// 不显示上拉刷新
		// Pull-down reloads the current page and ends the refresh at once, without waiting for the
		// page to finish.
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				WebView.reload();
				pullToRefresh.onHeaderRefreshComplete();
			}
		});
		filldata();
	}

	private void filldata() {
		Intent intent = this.getIntent();
		tital = intent.getStringExtra("Tital");
		url = intent.getStringExtra("Url");
		txtname.setText(tital);
		tital.contains("外币支付");
		// Titles containing "管家沟通" take their address from the service. An exact "完善信息" title
		// builds it from the intent's partial url plus a credit id. Every other title loads the
		// intent's url as given.
		if (tital.contains("管家沟通")) {
			getURL();
		} else if (tital.equals("完善信息")) {
			// 获取登录信息
			getLoginUid();
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 获取URL地址
	 */
	private void getURL() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetOnlineChatUrl";
		JSONObject json = new JSONObject();
		try {
			// If put throws, the request is still sent with whatever fields were added before the
			// failure.
			json.put("userid", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest webrequest = new WebServiceRequest(StaticBean.URL,
				nameSpace, methodName, json.toString());
		webrequest.setCallback(new WebServiceStringCallback() {

			@Override
			public void onResponse(Object result) {
				JSONObject init = null;
				try {
					init = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastShort(LoadUrl.this, "请求服务失败，请稍后再试");
					handler.sendEmptyMessage(2);
					return;
				}
				// IsSuccess is compared as the string "true". A missing field becomes an empty
				// string, so it counts as failure.
				String sucess = init.optString("IsSuccess");
				String errmsg = init.optString("ErrorMessage");
				String msg;
				if (sucess.equals("true")) {
					url = init.optString("URL");
					handler.sendEmptyMessage(1);
				} else {
					// The server's ErrorMessage is shown when present, otherwise a generic
					// message. Message 2 then closes the activity.
					if (TextUtils.isEmpty(errmsg)) {
						msg = "请求服务失败，请稍后再试";
					} else {
						msg = errmsg;
					}
					ToastUtil.toastShort(LoadUrl.this, msg);
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(LoadUrl.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(2);
			}
		});
		RequestManager.getInstance().performRequest(webrequest);
	}

	/**
	 * 获取登录资料
	 */
	private void getLoginUid() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetLoginCredit";
		JSONObject json = new JSONObject();
		try {
			// USERID must parse as an integer here; this service gets a numeric Userid, while
			// GetOnlineChatUrl gets the raw value.
			json.put("Userid", Integer.valueOf(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest webrequest = new WebServiceRequest(StaticBean.URL,
				nameSpace, methodName, json.toString());
		webrequest.setCallback(new WebServiceStringCallback() {

			@Override
			public void onResponse(Object result) {
				JSONObject init = null;
				try {
					init = new JSONObject(result.toString());
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastShort(getApplicationContext(), "请求服务失败，请稍后再试");
					return;
				}
				String sucess = init.optString("IsSuccess");
				String guidstr = init.optString("CreditId");
				String errmsg = init.optString("ErrorMessage");
				// Unlike getURL, a failure here only shows a toast and leaves the activity open
				// with nothing loaded.
				if (sucess.equals("true")) {
					guid = guidstr;
					// 添加登录信息
					if (StaticBean.baseurl1.contains("mall/")) {
						url = StaticBean.baseurl1.replace("mall/", "") + url
								+ guid;
					} else {
						url = StaticBean.baseurl1 + url + guid;
					}
					if (guid != null) {
						handler.sendEmptyMessage(1);
					}
				} else {
					guid = "";
					ToastUtil.toastShort(getApplicationContext(), "获取登录信息失败");
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(getApplicationContext(), "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(webrequest);
	}

	/**
	 * 加载网页信息
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void getdata() {
		WebView.getSettings().setJavaScriptEnabled(true);
		WebView.getSettings().setSupportZoom(true);
		WebView.setHorizontalScrollBarEnabled(false);
		WebView.setVerticalScrollBarEnabled(false);
		// Mixed content is blocked, and the overview and wide-viewport options are set, only from
		// LOLLIPOP on. Older versions keep the WebView defaults for these settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			WebView.getSettings().setLoadWithOverviewMode(true);
			WebView.getSettings().setBlockNetworkImage(false);
			WebView.getSettings().setUseWideViewPort(true);
		}
		WebView.loadUrl(url);
		WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url1111111", url);
				// 如果链接以weixin://wap/pay?开头，交给外部应用处理
				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					if (tital.contains("外币支付")) {
						IsToAllin = true;
						// Referer 取页面初始地址的协议和主机部分
						int index1 = LoadUrl.this.url.indexOf("/");
						int index2 = LoadUrl.this.url.indexOf("/", index1 + 1);
						int index3 = LoadUrl.this.url.indexOf("/", index2 + 1);
						extraHeaders.put("Referer", LoadUrl.this.url.substring(0, index3));
					} else {
						extraHeaders.put("Referer", "http://www.merchant.example");
					}
					view.loadUrl(url, extraHeaders);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("url22222222222", url);
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("url33333333333", url);
				stopProgressDialog();
				super.onPageFinished(view, url);
			}

			/**
			 * SSL 错误处理
			 */
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.e("url4444444444", " SslError=" + error);
				// The page is not loaded when its certificate has an error. This handler parameter
				// shadows the activity's message handler.
				handler.cancel();
			}
		});
	}

	public void finish(View view) {
		finish();
	}

	/**
	 * Created without a Looper, so it runs its messages on the thread that built the activity.
	 * Callbacks from RequestManager reach the UI through the messages below.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				getdata();
				break;
			case 2:
				finish();
				break;
			// Opens the current url in an external viewer and closes this activity. If starting
			// the viewer fails, the error is only logged and the activity stays open.
			case 3:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// Broadcasts "pay_success" so receivers can react, then shows a toast and closes.
			case 4:
				sendBroadcast(new Intent("pay_success"));
				ToastUtil.toastShort(getApplicationContext(), "支付成功");
				finish();
				break;
			default:
				break;
			}
		}
	};
	String guid = "";
	/**
	 * Holds the address at which goBack was last called. If back is pressed again while the view
	 * still shows that address, the history step had no effect and the activity closes instead.
	 */
	String burl = "";

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Same navigation rules as onKeyDown. The extra return on a success URL stops the history
		// walk after message 4 is posted.
		case R.id.top_img_back:
			if (WebView != null && WebView.getUrl() != null) {
				Log.i("burl", WebView.getUrl());
				if (tital.contains("外币支付")) {
					// 返回的url 中 带上 resultCode=0000 就成功
					if (WebView.getUrl().contains("resultCode=0000")) {
						handler.sendEmptyMessage(4);
						return;
					} else {
						finish();
					}
				}
				// A URL containing "type=paysucc" ends the activity rather than going back, which
				// keeps the user from returning into a finished payment flow.
				if (WebView.canGoBack()) {
					if (WebView.getUrl().contains("type=paysucc")) {
						finish();
					} else {
						if (WebView.getUrl().equals(burl)) {
							finish();
						} else {
							burl = WebView.getUrl();
							WebView.goBack();
						}

					}
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		// The menu button does not walk the history. It reports success when the current address
		// has resultCode=0000 and otherwise just closes.
		case R.id.top_img_menu:
			if (WebView.getUrl().contains("resultCode=0000")) {
				handler.sendEmptyMessage(4);
			} else {
				finish();
			}

			break;

		default:
			break;
		}

	}

	private boolean IsToAllin = false;

	/**
	 * 监听返回键 如果为支付成功 发送支付成功广播
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (WebView != null && WebView.getUrl() != null) {
				Log.i("burl", WebView.getUrl());
				if (tital.contains("外币支付")) {
					// 返回的url 中 带上 resultCode=0000 就成功
					if (WebView.getUrl().contains("resultCode=0000")) {
						handler.sendEmptyMessage(4);
					} else {
						finish();
					}
				}
				if (WebView.canGoBack()) {
					if (WebView.getUrl().contains("type=paysucc")) {
						finish();
					} else {
						if (WebView.getUrl().equals(burl)) {
							finish();
						} else {
							burl = WebView.getUrl();
							WebView.goBack();
						}

					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For the profile title, a "get_CustomerTempInfo" broadcast is sent on destruction so
		// other screens can reload customer data.
		if (tital.equals("完善信息")) {
			sendBroadcast(new Intent("get_CustomerTempInfo"));
		}

	}
}
