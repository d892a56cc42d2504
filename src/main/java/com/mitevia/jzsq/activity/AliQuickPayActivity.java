/*
 * Runs one Alipay payment and reports how it ended. setUpViewAndData builds the order string and
 * starts aliPay, which calls the blocking PayTask.pay on a new thread. The result string comes
 * back to the main thread through handler, where the progress dialog is closed, the status is
 * mapped to a toast and broadcast, and the screen finishes.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.PayResult;
import com.mitevia.jzsq.bean.OrderBean;

/**
 * 支付宝快捷支付。
 * 订单来自 extra "payInfo"（服务端返回的订单串，原样交给支付宝）或 "order"（OrderBean，
 * 由 OrderSpec、Sign 拼成订单串）。支付结果以广播通知打开本界面的缴费界面：
 * 成功 "pay_success"，取消 "pay_cancel"，失败 "pay_fail"，然后关闭本界面。
 */
public class AliQuickPayActivity extends BaseActivity {
	/**
	 * The what of the result message; handler ignores any other value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		Intent intent = getIntent();
		String payInfo = intent.getStringExtra("payInfo");
		if (TextUtils.isEmpty(payInfo)) {
			OrderBean order = (OrderBean) intent.getSerializableExtra("order");
			// Gives orderSpec&sign="<sign>"&sign_type="RSA", with the quotes kept in the string.
			payInfo = order.getOrderSpec() + "&sign=" + "\"" + order.getSign() + "\""
					+ "&" + getSignType();
		}
		// Closed by handler once the pay call returns.
		startProgressDialog("正在启动支付宝...");
		aliPay(payInfo);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 */
	private void aliPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(AliQuickPayActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				// The raw result string, which PayResult splits into its status, memo and result
				// parts.
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				stopProgressDialog();
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AliQuickPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("pay_success"));
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// The final state comes later through the server's notification, so nothing
					// is broadcast here.
					Toast.makeText(AliQuickPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(AliQuickPayActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("pay_cancel"));
				} else {
					Toast.makeText(AliQuickPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("pay_fail"));
				}
				// Runs for every status, including 8000, so the screen closes even when the result
				// is still being confirmed.
				finish();
				break;
			default:
				break;
			}
		}
	};
}
