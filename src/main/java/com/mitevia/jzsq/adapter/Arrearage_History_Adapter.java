/*
 * Shows each ArrearageBean of a payment history as a freshly inflated row with its toll item,
 * amount and payment state. Values are concatenated with "", so a null field shows as "null".
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class Arrearage_History_Adapter extends BaseAdapter {

	private List<ArrearageBean> list=new ArrayList<>();
	private Context context;

	public Arrearage_History_Adapter(Context context,List<ArrearageBean> list) {
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	/**
	 * Removes by equality from the caller's list without refreshing; notifyDataSetChanged is left
	 * to the caller.
	 */
	public void getDelete(HomeBean empBean) {
		list.remove(empBean);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrearageBean arrearageBean=list.get(position);
		convertView=LayoutInflater.from(context).inflate(R.layout.arrearage_history_item, null);
		TextView txt_name=(TextView)convertView.findViewById(R.id.txt_name);
		TextView txt_money_two=(TextView)convertView.findViewById(R.id.txt_money_two);
		TextView txt_money_three=(TextView)convertView.findViewById(R.id.txt_money_three);
		LinearLayout layxu=(LinearLayout)convertView.findViewById(R.id.layxu);
		
		// Only the last row hides layxu, and INVISIBLE keeps its space; every row is inflated
		// anew, so earlier rows keep it visible.
		if(list.size()-1==position){
			layxu.setVisibility(View.INVISIBLE);
		}
		
		txt_name.setText(arrearageBean.getTollItem()+"");
		txt_money_two.setText(arrearageBean.getAmount()+"");
		txt_money_three.setText(arrearageBean.getPayState()+"");
		return convertView;
	}

}
