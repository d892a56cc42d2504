/*
 * Shows parking payment query results from ParkBean items, one freshly inflated row per call with
 * convertView ignored. Each row fills four text views with the amount, the handling charge, the
 * pay total and the process state. Each value is appended to an empty string, so numbers and nulls
 * are shown as text and not taken as resource ids. The list passed to the constructor replaces the
 * empty list set at the field, and callers read rows through getItem by position.
 */
package com.mitevia.jzsq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
@SuppressLint("InflateParams")
public class Park_Quiry_Adapter extends BaseAdapter {
	/**
	 * The constructor overwrites this empty list, so the adapter works on the caller's own list.
	 */
	private List<ParkBean> list = new ArrayList<ParkBean>();

	private Context context;

	public Park_Quiry_Adapter(Context context,List<ParkBean> list) {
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
	
	public void getDelete(HomeBean homeBean){
		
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
		// The first text view shows the amount, unlike the show variant, which puts the pay number
		// there.
		item_car_Number.setText(""+homeBean.getAmount());
		item_f_money.setText(""+homeBean.getHandlingCharge());
		item_ctime.setText(""+homeBean.getPayTotal());
		item_time.setText(""+homeBean.getProcessState());
		return view;
	}

}
