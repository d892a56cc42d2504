/*
 * Stand-in for the UnionPay SDK's UPPayAssistEx. startPayByJAR opens the given pay activity (here
 * the stand-in com.unionpay.uppay.PayActivity) for a result with request code 10; the answer comes
 * back to the caller's onActivityResult as the extra "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** Request code the pay activity is started with. */
	private static final int REQUEST_CODE_PAY = 10;

	private UPPayAssistEx() {
	}

	/**
	 * @param tn   the trade number from the merchant server
	 * @param mode "00" for the live environment, "01" for the test one
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivityClass);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
	}
}
