/*
 * Stand-in for the WeChat open SDK's BaseReq: a request the app hands to IWXAPI.sendReq, or one
 * WeChat delivers through IWXAPI.handleIntent.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	/** Caller-chosen id that WeChat echoes back in the matching response. */
	public String transaction;

	/** One of the ConstantsAPI.COMMAND_* values. */
	public abstract int getType();
}
