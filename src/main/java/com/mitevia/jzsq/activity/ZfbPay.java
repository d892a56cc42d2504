/*
 * Hosts a payment web page and detects completion from its URLs. The WebView client hands
 * wallet-app schemes to external apps. It checks each URL for the success marker in two places,
 * the link-override callback and the page-finished callback. The first match runs paySuccess,
 * which the isPaid flag limits to one run; it calls the overridable onPaid hook and then closes
 * the screen. Subclasses change only getPageTitle and onPaid. Back presses step through the web
 * history before closing.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

/**
 * 网页支付（物业缴费）。
 * 打开 extra "url" 给出的支付页（商城的 jump.html，登录后跳到 /pay/pay.html），
 * weixin:// 和 alipay 的链接交给系统打开对应的应用。
 * 页面跳到支付成功页（地址带 type=paysucc）时视为已支付：提示成功、回传 RESULT_OK
 * （缴费界面以请求码 304 打开本界面）、发 "pay_success" 广播并关闭。
 * yjZfbPay、buyZfbPay、tckZfbPay 沿用本界面，只换标题和支付成功后的通知方式。
 */
public class ZfbPay extends BaseActivity implements View.OnClickListener {
	private static final String tag = "ZfbPay";
	/** 商城支付成功页地址中的标记 */
	private static final String PAY_SUCCESS_MARK = "type=paysucc";
	private ImageButton btnback;
	private TextView txttitle;
	private WebView webView;
	private boolean isPaid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_zfb_pay);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText(getPageTitle());

		webView = (WebView) findViewById(R.id.wvPay);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new PayWebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * @return 标题栏文字
	 */
	protected String getPageTitle() {
		return "物业缴费";
	}

	/**
	 * 支付成功后通知打开本界面的界面：以 304 打开的缴费界面收到 RESULT_OK 后刷新，
	 * 注册了 "pay_success" 的缴费界面打开缴费记录。
	 */
	protected void onPaid() {
		// A subclass that overrides onPaid replaces both the result and the broadcast. buyZfbPay,
		// for example, sends no broadcast.
		setResult(RESULT_OK);
		sendBroadcast(new Intent("pay_success"));
	}

	/**
	 * Runs once, from whichever of the link check or the page-finished check sees the success
	 * page first.
	 */
	private void paySuccess() {
		if (isPaid) {
			return;
		}
		isPaid = true;
		ToastUtil.toastShort(getApplicationContext(), "支付成功");
		onPaid();
		finish();
	}

	private class PayWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(tag, "url=" + url);
			// 微信、支付宝的链接交给外部应用处理
			if (url.startsWith("weixin://") || url.startsWith("alipays://")
					|| url.startsWith("alipay://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(tag, "no app for url=" + url, e);
					ToastUtil.toastShort(getApplicationContext(), "未安装对应的支付应用");
				}
				// True is returned even when no app handles the link, so the page stays where it
				// was.
				return true;
			}
			// The check uses contains rather than equals, so ".../pay.html?type=paysucc&id=7"
			// matches.
			if (url.contains(PAY_SUCCESS_MARK)) {
				paySuccess();
				// Returning true stops the success page from loading, since the screen is closing
				// anyway.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start shows the progress dialog and onPageFinished hides it. onDestroy
			// hides it again in case the screen closes mid-load.
			startProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stopProgressDialog();
			// A server-side redirect to the success page reaches only this callback.
			if (url != null && url.contains(PAY_SUCCESS_MARK)) {
				paySuccess();
			}
			super.onPageFinished(view, url);
		}
	}

	/**
	 * 网页能后退时后退，否则关闭（未支付，结果为 RESULT_CANCELED）
	 */
	private void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// The back key is consumed here so it never reaches the default handling, which would
			// close the screen and skip the web history.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
}
