/*
 * Stand-in for the WeChat open SDK's WXAPIFactory. There is no WeChat app on this device, so the
 * IWXAPI it returns refuses every request the way the SDK does when WeChat is missing: sendReq
 * answers false and nothing is delivered back; isWXAppInstalled asks the package manager.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";
	/** Package name of the WeChat app. */
	private static final String WX_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext(), appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Nothing can take the request: WeChat is not on this device.
			Log.w(TAG, "sendReq type=" + req.getType() + " refused: no WeChat app here to take it (appId " + appId + ")");
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Only WeChat fills these intents; without it there is never a request or response in one.
			Log.w(TAG, "handleIntent: no WeChat message in " + intent);
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}
}
