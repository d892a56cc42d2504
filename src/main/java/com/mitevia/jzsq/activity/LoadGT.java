/*
 * Opens an online chat page in a WebView. setUpViewAndData binds the views and pull-to-refresh,
 * then filldata asks the GetOnlineChatUrl web service, through RequestManager, for the page
 * address, sending the stored user id and token. The callback either stores the returned URL and
 * posts code 1 so the handler loads it in getdata, or shows a toast and posts 2, which finishes
 * the activity. Inside the page every navigation is taken over: payment-scheme links go to an
 * external app, and other links reload in place with a Referer header. The back button and the
 * back key share one rule that steps back through page history or closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

/**
 * 在线沟通
 */
public class LoadGT extends BaseActivity implements View.OnClickListener {
	private static final String tag = LoadGT.class.getSimpleName();
	private CustomProgressDialog progressDialog;
	private PullToRefreshView pullToRefresh;
	private WebView WebView;
	private TextView txtname;
	private LinearLayout topmenu;
	private ImageButton btnback;
	public static int resultcode = 1;
	private String url;
	private String toapp;
	private String param,methodName,nameSpace;
	private String tital="管家沟通";
	private String message = "";

	private final int Msg_Pay_Success = 10;
	private final int Msg_Pay_Fail = 11;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.loadurl_info_show);
		getIntent();

		WebView = (WebView) findViewById(R.id.info1);
		WebView.setVisibility(View.VISIBLE);

		// Enables DOM storage so loaded pages can use the Web Storage APIs.
		WebView.getSettings().setDomStorageEnabled(true);

		txtname= (TextView) findViewById(R.id.txtname);
		topmenu = (LinearLayout) findViewById(R.id.topmenu);
		topmenu.setVisibility(View.VISIBLE);
		// 返回
		btnback = (ImageButton) findViewById(R.id.top_img_back);		
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		// Only pulling the header down is allowed. It reloads the current page and marks the
		// refresh finished at once, without waiting for the page to load.
		pullToRefresh.lockPullUpRefresh();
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
		txtname.setText(tital);
		// tital starts as the chat title and this class never reassigns it, so the check fails and
		// getURL runs.
		if(!tital.contains("管家沟通")){
			handler.sendEmptyMessage(1);
			//method: getdata
		}else{
			getURL();
		}
	}
	private void getURL() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetOnlineChatUrl";
		JSONObject json = new JSONObject();
		try {
			json.put("userid", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace,methodName,json.toString());
		request.setCallback(new WebServiceStringCallback(){
			@Override
			public void onResponse(Object response) {
				JSONObject js = null;
				try {
					// A reply that is not valid JSON shows the generic failure toast and posts 2,
					// which closes the screen.
					js = new JSONObject(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastShort(LoadGT.this, "请求服务失败，请稍后再试");
					handler.sendEmptyMessage(2);
					return;
				}
				// optString yields an empty string for a missing key, so a reply without IsSuccess
				// is treated as failure. An empty ErrorMessage is replaced by the generic failure
				// text.
				String isSuccess = js.optString("IsSuccess");
				String errorMessage = js.optString("ErrorMessage");
				if(isSuccess.equals("true")){	
					// url is assigned before code 1 is posted, so getdata reads the new address
					// when the handler runs it.
					url = js.optString("URL");
					handler.sendEmptyMessage(1);
				}else{
					if(TextUtils.isEmpty(errorMessage)){
						errorMessage = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(LoadGT.this, errorMessage);
					handler.sendEmptyMessage(2);
				}
				
			}
			@Override
			public void onError(RequestException exception) {
				ToastUtil.toastShort(LoadGT.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(2);
			}});
		RequestManager.getInstance().performRequest(request);
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on
	 * that thread's looper. Code 1 loads url, 2 finishes, and 3 opens url in an external viewer
	 * and then finishes.
	 */
	private Handler handler=new Handler(){
		
		

		@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					getdata();
					break;
				case 2:
					LoadGT.this.finish();
					break;
				case 3:
					try { 
					Intent wechatIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse(url));
					startActivity(wechatIntent);
					LoadGT.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				default:
					break;
				}
			}
		}; 
	/**
	 * 加载网页
	 */
	private void getdata(){
		WebView.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，能够执行Javascript脚本 
		WebView.getSettings().setSupportZoom(true);
		// 加载路径
		WebView.loadUrl(url);
		WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
				// 则返回true,不接管则返回false
				Log.e("url1111111",url);
				// Payment-scheme URLs are handed to whatever app handles ACTION_VIEW for them; if
				// none is installed, the exception is only printed and the page stays as it is.
				if (url.startsWith("weixin://wap/pay?")) {// 微信客户端 启动支付
					Intent wechatIntent = new Intent();
					wechatIntent.setAction(Intent.ACTION_VIEW);
					wechatIntent.setData(Uri.parse(url));
					try {
						startActivity(wechatIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Any other URL is loaded again by this WebView with an added Referer header,
					// so the header goes with every followed link.
					Map<String, String> map = new HashMap<String, String>();  
		            map.put("Referer", "http://www.vendor.example");  
		            view.loadUrl(url, map);  
				}
				// Returning true in every branch means the WebView never performs a navigation on
				// its own; each load goes through the code above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 应用程序看到页面的畅开始加载，就回调这个函数
				Log.e("url22222222222",url);
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 当页面加载完成的时候就会回调这个函数
				Log.e("url33333333333",url);
				stopProgressDialog();
				super.onPageFinished(view, url);
			}
		});
	}
	
	// 设置回退
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			// With history and a current URL not containing type=paysucc, the WebView steps back
			// one page; otherwise the screen closes. For example, on a page whose URL contains
			// type=paysucc, back closes the screen instead of returning to earlier pages.
			if(WebView!=null&&WebView.getUrl() != null){
				Log.i("burl", WebView.getUrl());
				String backURL = WebView.getUrl();	
				if (WebView.canGoBack()) {
					if(backURL.contains("type=paysucc")){
						LoadGT.this.finish();
					}else{
						WebView.goBack(); // goBack()表示返回WebView的上一页面
					}
				}else{
					LoadGT.this.finish();// 结束退出程序
				}
			}else{
				LoadGT.this.finish();// 结束退出程序
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back rule as onClick, applied to the hardware back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(WebView!=null&&WebView.getUrl() != null){
				Log.i("burl", WebView.getUrl());
				String backURL = WebView.getUrl();	
				if (WebView.canGoBack()) {
					if(backURL.contains("type=paysucc")){
						LoadGT.this.finish();
					}else{
						WebView.goBack(); // goBack()表示返回WebView的上一页面
					}
				}else{
					LoadGT.this.finish();// 结束退出程序
				}
			}else{
				LoadGT.this.finish();// 结束退出程序
			}
		}
		// Returns false for every key, including back, and does not call super.
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
