/*
 * Fills in the RecordListActivity hooks for parking card top-ups. With no putParams override, it
 * sends only the user id and token to GetParkingCardsPayHistory.
 */
package com.mitevia.jzsq.activity;

import android.widget.ListAdapter;

import com.mitevia.jzsq.adapter.Park_Quiry_Show_Adapter;
import com.mitevia.jzsq.bean.ParkBean;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * 停车卡在线续费记录：每条显示缴费单号、手续费、实付金额和处理状态。
 */
public class Park_History_Quiry extends RecordListActivity<ParkBean> {
	@Override
	protected int layout() {
		return R.layout.activity_park_history_quiry;
	}

	@Override
	protected String title() {
		return "停车缴费记录";
	}

	@Override
	protected String method() {
		return "GetParkingCardsPayHistory";
	}

	@Override
	protected List<ParkBean> parse(String response) throws Exception {
		// The reply is parsed by SQTUtil.getParkingCardsPayHistory.
		return SQTUtil.getParkingCardsPayHistory(response);
	}

	@Override
	protected ListAdapter adapter(List<ParkBean> list) {
		return new Park_Quiry_Show_Adapter(this, list);
	}
}
