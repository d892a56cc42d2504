/*
 * Shows a web page whose address comes from the "url" intent extra, in a WebView with JavaScript
 * and zoom enabled. setUpViewAndData binds the views, wires the back button to finish, then loads
 * the page. The WebViewClient opens the progress dialog when a page starts and closes it when the
 * page finishes, and onDestroy closes it again in case the activity ends mid-load.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.lanvezo.activity.R;

/**
 * 资讯详情
 */
public class Information extends BaseActivity {
	/** 保存系统版本信息 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;
	private ImageButton btnback;
	private TextView txtleft;
	private WebView webview;
	private Intent intent;
	private CustomProgressDialog progressDialog;
	private String url;
	private TextView txttitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	@Override
	protected void setUpViewAndData() {
		// VERSION_2 is the device's Android release string, so on every release except 2.2 the
		// thread policy is relaxed to permit all operations.
		if (!Information.VERSION_2.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} 
		setContentView(R.layout.information);
		findviews();
		setlistener();
		intent = getIntent();
		// getStringExtra returns null when the caller sets no "url" extra.
		url=intent.getStringExtra("url");
		load();		
	}
	/**
	 * 加载
	 */
	private void load() {
		webview.getSettings().setJavaScriptEnabled(true);
		//设置WebView允许缩放
		webview.getSettings().setSupportZoom(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Called for each page the WebView begins to load, including links followed inside
				// it, because this client does not override URL loading.
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Close the progress dialog once the page has finished loading.
				stopProgressDialog();
				super.onPageFinished(view, url);
			}
		});
		
	}
	/**
	 * 按钮点击监听
	 */
	private void setlistener() {
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * 绑定控件
	 */
	private void findviews() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("资讯详情");
		webview = (WebView) findViewById(R.id.information);
	}
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
}
