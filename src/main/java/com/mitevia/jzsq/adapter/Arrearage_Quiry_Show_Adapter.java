/*
 * Shows each ArrearageBean of a payment record in the arrearage_item layout, putting base total,
 * handling charges, pay total and pay method into its text views. Each row is inflated anew, and
 * null fields show as "null" through concatenation with "".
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

public class Arrearage_Quiry_Show_Adapter extends BaseAdapter {

	private List<ArrearageBean> list=new ArrayList<>();
	private Context context;

	public Arrearage_Quiry_Show_Adapter(Context context,List<ArrearageBean> list) {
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
	 * Removes by equality from the caller's list and leaves notifyDataSetChanged to the caller.
	 */
	public void getDelete(HomeBean empBean) {
		list.remove(empBean);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrearageBean arrearageBean=list.get(position);
		convertView=LayoutInflater.from(context).inflate(R.layout.arrearage_item, null);
		TextView txt_name=(TextView)convertView.findViewById(R.id.txt_name);
		TextView txt_money_one=(TextView)convertView.findViewById(R.id.txt_money_one);
		TextView txt_money_two=(TextView)convertView.findViewById(R.id.txt_money_two);
		TextView txt_money_three=(TextView)convertView.findViewById(R.id.txt_money_three);
		LinearLayout layxu=(LinearLayout)convertView.findViewById(R.id.layxu);

		// Only the last row hides layxu; INVISIBLE keeps the space the view takes.
		if(list.size()-1==position){
			layxu.setVisibility(View.INVISIBLE);
		}
		
		// The base total goes into the view named txt_name, because this adapter fills the same
		// layout as Arrearage_Quiry_Adapter with different fields.
		txt_name.setText(arrearageBean.getBaseTotal()+"");
		txt_money_one.setText(arrearageBean.getHandlingCharges()+"");
		
		txt_money_two.setText(arrearageBean.getPayTotal()+"");
		txt_money_three.setText(arrearageBean.getPayMethod()+"");
		return convertView;
	}

}
