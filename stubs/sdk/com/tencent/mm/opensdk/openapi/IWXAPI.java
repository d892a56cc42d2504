/*
 * Stand-in for the WeChat open SDK's IWXAPI, the app's channel to the WeChat app. Obtained from
 * WXAPIFactory.createWXAPI.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Registers the app id with WeChat; true when accepted. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; false when it could not be delivered. */
	boolean sendReq(BaseReq req);

	/** Reads a request or response WeChat put in the intent and passes it to the handler; false if there was none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();
}
