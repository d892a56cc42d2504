package com.mitevia.jzsq.activity;

import android.util.Log;

import com.mitevia.jzsq.alipay.PayResult;

/**
 * 停车卡续费支付宝快捷支付的返回结果（Park 的 mHandler 收到 PayTask.pay 的返回串后创建）。
 * 返回串的格式与 PayResult 相同：resultStatus={...};memo={...};result={...}。
 */
public class Result {
	private static final String TAG = "cyx";
	private final String resultStatus;
	private final String result;

	public Result(String rawResult) {
		PayResult payResult = new PayResult(rawResult);
		resultStatus = payResult.getResultStatus();
		result = payResult.getResult();
		// Park only creates this object; the parsed answer goes to the log under the same tag
		// Park uses for the raw string.
		Log.i(TAG, "resultStatus = " + resultStatus + ", result = " + result);
	}
}
