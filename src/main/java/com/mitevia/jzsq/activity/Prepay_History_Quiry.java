/*
 * Fills in the RecordListActivity hooks for prepaid fees. It calls GetPrePaymentHistory with the
 * same HouseId and date parameters as the payment history, parses with SQTUtil.getPreHistory and
 * shows the result through Prepay_History_Show_Adapter.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import com.mitevia.jzsq.adapter.Prepay_History_Show_Adapter;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预缴物业费记录：所选房间在 ymd 到 endymd（yyyy-MM-dd）之间的预缴费用，
 * 每条显示收费项目、金额、房间、缴费日期、账单日期、费用类型和结算方式。
 */
public class Prepay_History_Quiry extends RecordListActivity<ArrearageBean> {
	@Override
	protected int layout() {
		return R.layout.activity_prepay_history_quiry;
	}

	@Override
	protected String title() {
		return "预缴物业费记录";
	}

	@Override
	protected String method() {
		return "GetPrePaymentHistory";
	}

	@Override
	protected void putParams(JSONObject json, Intent intent) throws JSONException {
		// No house chosen yet means all houses, the "0" that the arrearage history also uses.
		String roomid = intent.getStringExtra("roomid");
		json.put("HouseId", roomid == null ? "0" : roomid);
		// A missing extra is null, and JSONObject.put then leaves StartDate or EndDate out of the
		// request.
		json.put("StartDate", intent.getStringExtra("ymd"));
		json.put("EndDate", intent.getStringExtra("endymd"));
	}

	@Override
	protected List<ArrearageBean> parse(String response) throws Exception {
		return SQTUtil.getPreHistory(response);
	}

	@Override
	protected ListAdapter adapter(List<ArrearageBean> list) {
		return new Prepay_History_Show_Adapter(this, list);
	}
}
