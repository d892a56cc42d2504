package com.mitevia.jzsq.activity;

import com.mitevia.jzsq.bean.StaticBean;

/**
 * 商城订单的网页支付（Buy、GroupBuy、ClientCodeRepresent 以请求码 4 打开）。
 * 支付成功后置 StaticBean.ZfbPay，商城页面重新加载时据此打开订单的 RefreshUrl；
 * 不发 "pay_success" 广播（Buy 收到该广播会去加载快捷支付的成功地址）。
 */
public class buyZfbPay extends ZfbPay {

	@Override
	protected String getPageTitle() {
		return "订单支付";
	}

	@Override
	protected void onPaid() {
		StaticBean.ZfbPay = true;
		// No data is returned: ClientCodeRepresent reloads the shop page only when data is null.
		setResult(RESULT_OK);
	}
}
