/*
 * Stand-in for the WeChat open SDK's PayReq: the signed WeChat Pay order sent through IWXAPI.sendReq.
 * With no WeChat app here sendReq refuses it, so nothing is paid and no pay response comes back.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
