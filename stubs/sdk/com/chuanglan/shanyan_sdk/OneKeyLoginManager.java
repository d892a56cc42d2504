/*
 * Stand-in for the Shanyan (chuanglan) one-key login SDK's OneKeyLoginManager. There is no SIM card
 * or carrier gateway here, so the device's number can never be fetched: getPhoneInfo and
 * openLoginAuth answer on the main thread with failure code 1023 and a message saying no SIM card
 * was found. The login page is never shown, so OneKeyLoginListener is never called and the user
 * stays not signed in. init succeeds (1022) when it is given an app id.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
	private static final String TAG = "OneKeyLoginManager";
	private static final int CODE_INIT_OK = 1022;
	private static final int CODE_INIT_FAILED = 1004;
	private static final int CODE_NO_NUMBER = 1023;
	private static final String MSG_NO_NUMBER = "获取本机号码失败：没有检测到SIM卡";

	private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

	private Context context;
	private String appId;
	private ShanYanUIConfig uiConfig;

	private OneKeyLoginManager() {
	}

	public static OneKeyLoginManager getInstance() {
		return INSTANCE;
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	public void init(Context context, String appId, final InitListener listener) {
		this.context = context.getApplicationContext();
		this.appId = appId;
		final boolean ok = !TextUtils.isEmpty(appId);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.getInitStatus(CODE_INIT_OK, "初始化成功");
				} else {
					listener.getInitStatus(CODE_INIT_FAILED, "初始化失败：appId为空");
				}
			}
		});
	}

	/** Pre-fetches the device's phone number from the carrier. */
	public void getPhoneInfo(final GetPhoneInfoListener listener) {
		Log.w(TAG, "getPhoneInfo (appId " + appId + "): " + MSG_NO_NUMBER);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.getPhoneInfoStatus(CODE_NO_NUMBER, MSG_NO_NUMBER);
			}
		});
	}

	public void setAuthThemeConfig(ShanYanUIConfig config) {
		this.uiConfig = config;
	}

	/**
	 * Opens the one-key login page styled by the theme config; openListener hears whether it opened,
	 * loginListener what the user did on it.
	 */
	public void openLoginAuth(boolean finishOnLogin, final OpenLoginAuthListener openListener,
			OneKeyLoginListener loginListener) {
		Log.w(TAG, "openLoginAuth " + uiConfig + " (context " + context + "): " + MSG_NO_NUMBER);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				openListener.getOpenLoginAuthStatus(CODE_NO_NUMBER, MSG_NO_NUMBER);
			}
		});
	}
}
