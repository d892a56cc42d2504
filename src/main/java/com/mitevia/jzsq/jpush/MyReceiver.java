/*
 * Logs each broadcast it receives, with its action and every extra as a key/value line, and does
 * nothing else with the data.
 */
package com.mitevia.jzsq.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 推送广播接收器：记录收到的广播及其附带数据。
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(intent.getExtras()));
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// An intent without extras gives an empty string, so the log line ends right after
		// "extras: ".
		if (bundle == null) {
			return sb.toString();
		}
		for (String key : bundle.keySet()) {
			sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
		}
		return sb.toString();
	}
}
