/*
 * Stand-in for the UnionPay SDK's payment screen com.unionpay.uppay.PayActivity. There is no
 * UnionPay here: it finishes at once and returns the extra "pay_result" = "cancel", which the
 * callers' onActivityResult already handles as "the user cancelled".
 *
 * payResultForTests is for tests only: a test may set it ("success" or "fail") to have the screen
 * answer that instead; the app never touches it.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
	private static final String TAG = "PayActivity";
	/** Value returned in "pay_result": "success", "fail" or "cancel". For tests only. */
	public static volatile String payResultForTests = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = payResultForTests;
		Log.i(TAG, "tn " + getIntent().getStringExtra("tn") + " mode " + getIntent().getStringExtra("mode")
				+ " -> " + result);
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
