/*
 * Stand-in for the Umeng push SDK's UmengNotifyClickActivity, the base of the activity a tapped
 * vendor-channel notification opens. When its Intent carries the message JSON in the extra "body",
 * onCreate passes the Intent to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengNotifyClickActivity extends Activity {
	private static final String TAG = "UmengNotifyClick";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("body")) {
			onMessage(intent);
		}
	}

	/** Receives the tapped notification's Intent; subclasses read the message from "body". */
	public void onMessage(Intent intent) {
		Log.i(TAG, "notification clicked: " + intent.getStringExtra("body"));
	}
}
