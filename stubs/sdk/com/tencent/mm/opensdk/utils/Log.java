/*
 * Stand-in for the WeChat open SDK's utils.Log: the SDK's logger, writing to android.util.Log.
 */
package com.tencent.mm.opensdk.utils;

public class Log {
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
