/*
 * Shows parking payment query details from ParkBean items, using the same row layout as the query
 * list. Each row shows the pay number, handling charge, pay total and process state as text. A
 * dashed divider is hidden under the last row only. getView inflates a new row on every call and
 * ignores convertView, so that hidden state never carries over to another position.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.ParkBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @explain 停车缴费查询
 * 
 */
public class Park_Quiry_Show_Adapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list, so changes made there show
	 * on the next refresh.
	 */
	private List<ParkBean> list = new ArrayList<ParkBean>();

	private Context context;

	public Park_Quiry_Show_Adapter(Context context, List<ParkBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	public void getDelete(HomeBean homeBean) {
		list.remove(homeBean);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParkBean homeBean = list.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.park_quiry_item, null);
		TextView item_car_Number = (TextView) view.findViewById(R.id.txt_name);
		TextView item_f_money = (TextView) view
				.findViewById(R.id.txt_money_one);
		TextView item_ctime = (TextView) view.findViewById(R.id.txt_money_two);
		TextView item_time = (TextView) view
				.findViewById(R.id.txt_money_three);
		// 虚线，最后一项隐藏
		LinearLayout layxu = (LinearLayout) view.findViewById(R.id.layxu);
		// Because no row view is ever reused, the other rows keep the divider visible with no need
		// to reset it.
		if (list.size() - 1 == position) {
			layxu.setVisibility(View.INVISIBLE);
		}
		// Appending to an empty string shows the pay number as text, including null, which appears
		// as "null".
		item_car_Number.setText("" + homeBean.getPayNumber());
		item_f_money.setText("" + homeBean.getHandlingCharge());
		item_ctime.setText("" + homeBean.getPayTotal());
		item_time.setText("" + homeBean.getProcessState());
		return view;
	}

}
