/*
 * Fills in the RecordListActivity hooks for this list. It calls GetOnlinePaymentHistory with the
 * date range from the launching Intent, parses the reply with SQTUtil.getComplaint and shows it
 * through Arrearage_Quiry_Show_Adapter.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import com.mitevia.jzsq.adapter.Arrearage_Quiry_Show_Adapter;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线缴费记录：ymd 到 endymd（yyyy-MM-dd）之间在线缴纳的物业费，
 * 每条显示缴费金额、手续费、实付金额和支付方式。
 */
public class Arrearage_Quiry_Show extends RecordListActivity<ArrearageBean> {
	@Override
	protected int layout() {
		return R.layout.activity_arrearage_quiry_show;
	}

	@Override
	protected String title() {
		return "在线缴费记录";
	}

	@Override
	protected String method() {
		return "GetOnlinePaymentHistory";
	}

	@Override
	protected void putParams(JSONObject json, Intent intent) throws JSONException {
		// The extras are sent as they are. A missing extra is null, and JSONObject.put drops the
		// key instead of sending it.
		json.put("StartDate", intent.getStringExtra("ymd"));
		json.put("EndDate", intent.getStringExtra("endymd"));
	}

	@Override
	protected List<ArrearageBean> parse(String response) throws Exception {
		return SQTUtil.getComplaint(response);
	}

	@Override
	protected ListAdapter adapter(List<ArrearageBean> list) {
		return new Arrearage_Quiry_Show_Adapter(this, list);
	}
}
