/*
 * Stand-in for the WeChat open SDK's BaseResp: the answer WeChat delivers through
 * IWXAPI.handleIntent to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
	/** Result codes carried in errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	/** One of the ConstantsAPI.COMMAND_* values. */
	public abstract int getType();
}
