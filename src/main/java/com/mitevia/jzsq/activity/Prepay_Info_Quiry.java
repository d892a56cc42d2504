/*
 * Fills in the RecordListActivity hooks for prepaid balances. It sends only the user id and token
 * to GetPrePaymentInfo and shows the items that SQTUtil.getPaymentInfo parses.
 */
package com.mitevia.jzsq.activity;

import android.widget.ListAdapter;

import com.mitevia.jzsq.adapter.FeeBeforeListAdapter;
import com.mitevia.jzsq.bean.FeeBeforeItemBean;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * 预缴明细：当前客户号下各收费项目（按房间）的预缴余额。
 */
public class Prepay_Info_Quiry extends RecordListActivity<FeeBeforeItemBean> {
	@Override
	protected int layout() {
		return R.layout.activity_prepay_info_quiry;
	}

	@Override
	protected String title() {
		return "预缴明细";
	}

	@Override
	protected String method() {
		return "GetPrePaymentInfo";
	}

	@Override
	protected List<FeeBeforeItemBean> parse(String response) throws Exception {
		return SQTUtil.getPaymentInfo(response);
	}

	@Override
	protected ListAdapter adapter(List<FeeBeforeItemBean> list) {
		return new FeeBeforeListAdapter(this, list);
	}
}
