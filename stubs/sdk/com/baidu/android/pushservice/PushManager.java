/*
 * Stand-in for the Baidu push SDK's PushManager. There is no Baidu push service here: startWork
 * records the API key it was started with and logs that no bind takes place, so no bind result or
 * message is ever broadcast to the app.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";
	private static String apiKey;

	private PushManager() {
	}

	/** Starts push work for the app, signing in with loginValue as loginType says. */
	public static void startWork(Context context, int loginType, String loginValue) {
		apiKey = loginValue;
		Log.w(TAG, context.getPackageName() + " startWork type=" + loginType + " key=" + apiKey
				+ ": no Baidu push service here, not bound");
	}
}
