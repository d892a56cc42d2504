/*
 * Shows a notice page in a WebView. A progress dialog opens first; a worker thread waits half a
 * second and then posts message 1, and the handler calls getdata to configure the WebView and load
 * StaticBean.PushUrl. The back button, the system back key and any link containing "backHome" all
 * go through go2MainActivity. That method picks one of two tab activities from a stored
 * preference.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.lanvezo.activity.R;

public class Home_Info_Show1 extends BaseActivity{
	
	private WebView infoWebView;
	private ImageButton btnback;
	private TextView txttitle;
	/**
	 * The handler is created during construction on the main thread, so getdata, which touches the
	 * WebView, runs on the UI thread even though the message comes from a worker thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				getdata();
			}
		}
	};
	private String url;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.home_info_show1);
		findview();
		filldata();
	}
	private void filldata() {

		startProgressDialog();
		// The half-second wait runs off the UI thread, so the screen and the progress dialog stay
		// responsive while the page load is delayed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(1);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	private void findview() {
		btnback=(ImageButton)findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go2MainActivity();
			}
		});

		txttitle=(TextView) findViewById(R.id.txtname);
		txttitle.setText("公告详情");
		infoWebView = (WebView) findViewById(R.id.info);
	}
	private void getdata() {
		
		infoWebView.getSettings().setJavaScriptEnabled(true);
		infoWebView.getSettings().setSupportZoom(true);
		infoWebView.loadUrl(StaticBean.PushUrl);
		infoWebView.setWebViewClient(new WebViewClient() {
			// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Returning true means the WebView does not handle the URL itself. "backHome"
				// links leave for the main tabs, and every other link is loaded into this same
				// view.
				if (url.contains("backHome")) {
					go2MainActivity();
				}else{
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				stopProgressDialog();
				super.onPageFinished(view, url);

			}

		});
	}
	private void go2MainActivity() {
		Intent intent = new Intent();
		// When the preference has never been set, the default of true selects the common
		// TabMainActivity. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
		// instance of the target.
		boolean isCommonVersion = SharedUtil.getIsCommonVersion(Home_Info_Show1.this, true);
		if (isCommonVersion) {
			intent.setClass(Home_Info_Show1.this, TabMainActivity.class);
		} else {
			intent.setClass(Home_Info_Show1.this, com.mitevia.jzsq.framework.standard.TabMainActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		go2MainActivity();
		// The main tabs are started first, and the super call then finishes this activity.
		super.onBackPressed();
	}
}
