/*
 * Shows one of four web pages in a WebView, chosen from the intent extras "loadType" and
 * "detailURL", and sets the title to match. setUpViewAndData reads the extras, looks up the views,
 * then configures the WebView and loads the page. Links stay inside the WebView, except tel:
 * links, which go to the system. A progress dialog covers each page load from start to finish.
 * Both the title-bar button and the back key step through WebView history before leaving.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.lanvezo.activity.R;

/**
 * 在售项目 | 百度地图 | 服务协议 | 免责声明
 */
public class SellingProjectActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton ibBack;
	private TextView tvTitle;
	private WebView webView;
	/**
	 * Only "responsible_artical" and "service_protocol" are matched; any other value, including
	 * null, falls through to the detailURL check.
	 */
	private String loadType;	// 区分界面标记
	private String loadURL; //详情URL
	private static final String tag="MyVisitorPassActivity";
	//在售项目页面链接
	private static final String sellingProjectURL="http://mp.sales-portal.example/2016/h5/weixinguanwang/index.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_webview_page);
		// Both extras are read before loadCorrespondingPage, which picks the page from them;
		// either may be null.
		loadType=getIntent().getStringExtra("loadType");
		loadURL=getIntent().getStringExtra("detailURL");
		// Must run before loadCorrespondingPage because it assigns webView and tvTitle, which that
		// method uses.
		initViewAndSetListener();
		loadCorrespondingPage();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void loadCorrespondingPage() {
		// 加载网页是支持JavaScript需要设置
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			// Returns true in both branches, so the WebView never navigates on its own. tel: links
			// go to the system via ACTION_VIEW, and every other URL is loaded into this same view,
			// which adds to the history used by the back handling below.
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				if (url.startsWith("tel:"))
				{
					//让系统去拨电话
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
					return true;
				}
				view.loadUrl(url);
			  	return true;
		   	}
			// Closes the progress dialog that onPageStarted opened for the same load.
			public void onPageFinished(WebView view, String url) {
				SellingProjectActivity.this.stopProgressDialog();
				super.onPageFinished(view, url);
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				SellingProjectActivity.this.startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}
		});
		// 对应的加载对应的页面
		//免责声明
		if ("responsible_artical".equals(loadType)) {
			tvTitle.setText("免责声明");
			webView.loadUrl(getString(R.string.baseurl) + "Disclaimer.html");
			Log.e(tag, "loadUrl="+StaticBean.baseurl1+"Disclaimer.html");
		} else if ("service_protocol".equals(loadType)) {	//服务协议
			tvTitle.setText("服务协议");
			webView.loadUrl(getString(R.string.baseurl) + "ServiceProtocol.html");
			Log.e(tag, "loadUrl="+StaticBean.baseurl1+"ServiceProtocol.html");
		}else if(loadURL != null){//传入的详情链接
			tvTitle.setText("百度地图");
			webView.loadUrl(loadURL);
		} else {
			tvTitle.setText("在售项目");
			webView.loadUrl(sellingProjectURL);
			Log.e(tag, "loadUrl="+sellingProjectURL);
		}
	}
	
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * Steps back through WebView history when there is any; otherwise super.onBackPressed()
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibBack) {
			pressBackButton();
		}
	}
	
	//点击后退键需要做的方法
	private void pressBackButton() {
		// Unlike onBackPressed, the title-bar button ends the screen with finish() once history is
		// exhausted.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
