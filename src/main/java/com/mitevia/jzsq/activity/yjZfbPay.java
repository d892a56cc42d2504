package com.mitevia.jzsq.activity;

/**
 * 预缴物业费的网页支付（PrepayPropertyFeeActivity 打开）。
 * 与 ZfbPay 相同：支付成功后发 "pay_success" 广播，预缴界面收到后打开缴费记录。
 */
public class yjZfbPay extends ZfbPay {

	@Override
	protected String getPageTitle() {
		return "预缴物业费";
	}
}
