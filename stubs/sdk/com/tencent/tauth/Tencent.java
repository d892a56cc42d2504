/*
 * Stand-in for the QQ open SDK's Tencent entry point. There is no QQ app on this device, so
 * shareToQQ refuses at once: the listener's onError gets a UiError saying QQ is not installed, and
 * no share activity is started (so onActivityResultData never has a QQ result to deliver).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private static final String TAG = "Tencent";
	/** Error code reported when the QQ app is missing. */
	private static final int ERROR_QQ_NOT_INSTALLED = -6;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		Log.w(TAG, "shareToQQ refused, QQ is not installed (appId " + appId + "): " + params);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
			}
		});
	}

	/**
	 * Passes a QQ result from onActivityResult to the listener; true if it was one. shareToQQ never
	 * starts QQ here, so no result is ever QQ's.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
