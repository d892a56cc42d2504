/*
 * Stand-in for the Alipay SDK's PayTask. There is no Alipay here, so pay() answers at once with the
 * result string of a payment the user cancelled:
 *   resultStatus={6001};memo={用户中途取消};result={}
 * which the callers' PayResult parsing already handles as "cancelled".
 *
 * resultStatusForTests is for tests only: a test may set it (e.g. to "9000") to have pay() answer
 * that status instead; the app never touches it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "PayTask";
	/** Status pay() answers with; "6001" = cancelled by the user. For tests only. */
	public static volatile String resultStatusForTests = "6001";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Runs the payment for orderInfo and returns the result string; called off the main thread. */
	public String pay(String orderInfo, boolean showPayLoading) {
		String status = resultStatusForTests;
		String memo;
		String result = "";
		if ("9000".equals(status)) {
			memo = "";
			result = orderInfo + "&success=\"true\"";
		} else if ("6001".equals(status)) {
			memo = "用户中途取消";
		} else {
			memo = "支付失败";
		}
		Log.i(TAG, activity.getClass().getSimpleName() + " pay -> resultStatus " + status);
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
