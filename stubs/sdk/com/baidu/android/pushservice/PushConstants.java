/*
 * Stand-in for the Baidu push SDK's PushConstants: the login type PushManager.startWork takes.
 */
package com.baidu.android.pushservice;

public class PushConstants {
	/** Sign in to the push service with the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;

	private PushConstants() {
	}
}
