package com.mitevia.jzsq.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果。PayTask.pay 返回形如
 * resultStatus={9000};memo={...};result={...} 的字符串，这里取出状态码和结果。
 * resultStatus 为 "9000" 表示支付成功，"8000" 待确认，"6001" 用户取消，其他为失败。
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Items are split only at a ';' that starts the next key={, so a ';' inside a value
		// (the result text often holds several &-joined fields) stays in that value.
		String[] items = rawResult.split(";(?=\\w+=\\{)");
		for (String item : items) {
			int start = item.indexOf("={");
			if (start < 0) {
				continue;
			}
			String key = item.substring(0, start).trim();
			int end = item.lastIndexOf("}");
			String value = end > start + 1 ? item.substring(start + 2, end) : "";
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	/**
	 * @return 支付结果状态码
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return 支付宝返回的订单结果及签名
	 */
	public String getResult() {
		return result;
	}
}
