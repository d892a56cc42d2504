/*
 * Starts the push service with the manifest's api_key metadata value, but only when Utils.hasBind
 * reports that no binding exists yet.
 */
package com.mitevia.jzsq.activity;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

//开启百度推送服务
public class StartBaiduPushService {
	public static void start(Context cxt) {
		Log.e("StartBaiduPushService", "start");
		if (!Utils.hasBind(cxt)) {
			PushManager.startWork(cxt,0,
					Utils.getMetaValue(cxt, "api_key"));
			Log.e("StartBaiduPushService", Utils.getMetaValue(cxt, "api_key"));
		}

	}
}
