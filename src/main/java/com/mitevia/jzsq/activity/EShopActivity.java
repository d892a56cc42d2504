/*
 * Shows a web page in a WebView, taking the address and the title from the ShopUrl and ShopName
 * intent extras. Pull-down reloads the page, and pull-up is locked. The isReload flag links the
 * refresh listener to the WebViewClient: it is set when a reload starts and cleared when a page
 * finishes, which closes the header spinner. findViews must run before load, because load uses the
 * WebView it finds.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

public class EShopActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton 		ibBack;
	private ImageButton 		ibCategory;
	private ImageButton 		ibHomePage;
	public TextView 			tvTitle;
	public View 				view_line;
	private PullToRefreshView	pullToRefresh;
	/**
	 * Set by the pull-down listener and cleared in onPageFinished, so only page loads started by a
	 * pull-down close the header spinner.
	 */
	private boolean 			isReload 	= false;

	public  WebView 			wv_eshop;

	private String 				ShopUrl;
	private String 				ShopName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(com.lanvezo.activity.R.layout.activity_eshop);	
		
		Intent intent = getIntent();
		// Without extras both values stay null: no page loads, and the title is set to null.
		if(intent != null){
			ShopUrl = intent.getStringExtra("ShopUrl");
			ShopName = intent.getStringExtra("ShopName");
		}
		
		findViews();

		load();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void load() {
		// With no URL, neither client is set and the WebView stays blank.
		if(ShopUrl!=null)
		{
			//启用支持javascript
			wv_eshop.getSettings().setJavaScriptEnabled(true);
			wv_eshop.getSettings().setSupportZoom(true);   //设置可以支持缩放
			wv_eshop.loadUrl(ShopUrl);
			wv_eshop.setWebChromeClient(new WebChromeClient());
	
			wv_eshop.setWebViewClient(new WebViewClient(){
	
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon){
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					// Each finished page goes through reLoadWebViewPage, which does nothing unless
					// a pull-down started the load.
					reLoadWebViewPage();
					super.onPageFinished(view, url);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// http and https links are loaded in this same WebView; other schemes also
					// return true, so they are neither loaded here nor handed to the system.
					if(url.startsWith("http:") || url.startsWith("https:") ) {
						view.loadUrl(url);
						return true;
					}
	
					return true;
				}
	
	
			});
		}
	}
	
	/**
	 * Closes the header spinner once per pull-down and clears the flag, so later page loads leave
	 * the spinner alone.
	 */
	private void reLoadWebViewPage(){
		if(isReload){
			isReload = false;
			 pullToRefresh.onHeaderRefreshComplete();
		}
	}
	
	private void findViews() {
		pullToRefresh 	= (PullToRefreshView) findViewById(com.lanvezo.activity.R.id.pullToRefresh);
		// Only pull-down is active on this screen; there is no paging.
		pullToRefresh.lockPullUpRefresh();
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The flag is set before reload, so the next onPageFinished sees it.
				isReload = true;
				wv_eshop.reload();
			}
		});
		
		 wv_eshop 		= (WebView) findViewById(com.lanvezo.activity.R.id
						.wv_eshop);
		 
		 WebSettings webSettings = wv_eshop.getSettings();
		 	webSettings.setJavaScriptEnabled(true); 
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
				
				webSettings.setAppCacheEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.supportMultipleWindows();
				webSettings.setAllowContentAccess(true);
			
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				 webSettings.setUseWideViewPort(true);
				 webSettings.setLoadWithOverviewMode(true);
			webSettings.setSavePassword(false); 
			webSettings.setSaveFormData(true); 
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
			webSettings.setLoadsImagesAutomatically(true); 
			wv_eshop.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	
			// topTitle
		ibBack = (ImageButton) findViewById(com.lanvezo.activity.R.id.ibBack);
		ibBack.setImageResource(com.lanvezo.activity.R.drawable.d_topback);
	    ibBack.setVisibility(View.VISIBLE);
	    ibBack.setBackgroundResource(com.lanvezo.activity.R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		
		// The ibMenu and ibSearch buttons of the shared title bar are hidden here.
		ibCategory = (ImageButton) findViewById(com.lanvezo.activity.R.id.ibMenu);
		ibHomePage = (ImageButton) findViewById(com.lanvezo.activity.R.id.ibSearch);
		ibCategory.setVisibility(View.GONE);
		ibHomePage.setVisibility(View.GONE);
		
		view_line = findViewById(R.id.view_line);
		view_line.setVisibility(View.GONE);
		
		tvTitle = (TextView) findViewById(com.lanvezo.activity.R.id.tvTitle);
		tvTitle.setText(ShopName);
	}

	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroyed after the superclass call; the field is then nulled so the WebView is not used
		// again.
		wv_eshop.destroy();
		wv_eshop = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.lanvezo.activity.R.id.ibBack:
			finish();
			break;
		default:
			break;
		}

	}
}
