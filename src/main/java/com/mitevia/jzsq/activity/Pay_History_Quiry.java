/*
 * Fills in the RecordListActivity hooks for paid bills. It calls GetPaymentHistory with a house id
 * and date range from the launching Intent, parses with SQTUtil.getPaymentHistory and shows the
 * result through Pay_History_Show_Adapter.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import com.mitevia.jzsq.adapter.Pay_History_Show_Adapter;
import com.mitevia.jzsq.bean.PayHistoryBean;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费历史记录：所选房间在 ymd 到 endymd（yyyy-MM-dd）之间已缴的账单，
 * 每笔缴费下列出所缴的各收费项目。
 */
public class Pay_History_Quiry extends RecordListActivity<PayHistoryBean> {
	@Override
	protected int layout() {
		return R.layout.activity_pay_history_quiry;
	}

	@Override
	protected String title() {
		return "缴费历史";
	}

	@Override
	protected String method() {
		return "GetPaymentHistory";
	}

	@Override
	protected void putParams(JSONObject json, Intent intent) throws JSONException {
		// No house chosen yet means all houses, the "0" that the arrearage history also uses.
		String roomid = intent.getStringExtra("roomid");
		json.put("HouseId", roomid == null ? "0" : roomid);
		// The dates go as they are. A missing extra is null, and JSONObject.put leaves that key
		// out.
		json.put("StartDate", intent.getStringExtra("ymd"));
		json.put("EndDate", intent.getStringExtra("endymd"));
	}

	@Override
	protected List<PayHistoryBean> parse(String response) throws Exception {
		return SQTUtil.getPaymentHistory(response);
	}

	@Override
	protected ListAdapter adapter(List<PayHistoryBean> list) {
		return new Pay_History_Show_Adapter(this, list);
	}
}
