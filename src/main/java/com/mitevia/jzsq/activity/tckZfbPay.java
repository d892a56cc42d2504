package com.mitevia.jzsq.activity;

/**
 * 停车卡续费的网页支付（Park 打开）。
 * 与 ZfbPay 相同；Park 回到前台时（onRestart）会重新读取停车卡信息。
 */
public class tckZfbPay extends ZfbPay {

	@Override
	protected String getPageTitle() {
		return "停车卡续费";
	}
}
