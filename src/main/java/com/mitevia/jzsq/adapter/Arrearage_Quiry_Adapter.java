/*
 * Shows each ArrearageBean of an outstanding-charges query with its toll item, amount due,
 * calculation date and an optional late-fee line. Two constructor flags decide which amount is
 * shown: when late fees may be chosen and are excluded, the base amount replaces the full amount.
 * setIncludLateFee changes that choice, but the adapter does not refresh itself, so the caller
 * must call notifyDataSetChanged to rebuild the rows.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class Arrearage_Quiry_Adapter extends BaseAdapter {
	/**
	 * Takes effect only when CanChooseLateFee is true.
	 */
	private boolean IncludLateFee = true;
	private boolean CanChooseLateFee = false;//是否能选择是否显示、计算滞纳金
	private List<ArrearageBean> list=new ArrayList<>();
	private Context context;

	public Arrearage_Quiry_Adapter(Context context,List<ArrearageBean> list,boolean IncludLateFee,boolean CanChooseLateFee) {
		this.context=context;
		this.list=list;
		this.IncludLateFee = IncludLateFee;
		this.CanChooseLateFee = CanChooseLateFee;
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
	public void setIncludLateFee(boolean bl) {
		IncludLateFee = bl;
	}
	public void getDelete(HomeBean empBean) {
		list.remove(empBean);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrearageBean arrearageBean=list.get(position);
		convertView=LayoutInflater.from(context).inflate(R.layout.arrearage_item, null);
		TextView txt_name=(TextView)convertView.findViewById(R.id.txt_name);
		TextView txt_money_two=(TextView)convertView.findViewById(R.id.txt_money_two);
		TextView txt_money_three=(TextView)convertView.findViewById(R.id.txt_money_three);
		TextView txt_money_four=(TextView)convertView.findViewById(R.id.txt_money_four);
		TextView txt_time=(TextView)convertView.findViewById(R.id.txt_time);
		TextView textview=(TextView)convertView.findViewById(R.id.textview);
		
		txt_name.setText(arrearageBean.getTollItem()+"");
		// This layout's textview is always hidden by this adapter.
		textview.setVisibility(View.GONE);
		String Amount = arrearageBean.getAmount();
		// The late fee and reduced late fee must parse as numbers, since Double.parseDouble throws
		// on anything else. Example: late fee "5", amount "105" and base "100". If choosing is
		// allowed and the fee is excluded, the row shows "100" and hides the fee line. Otherwise
		// it shows "105" and "含违约金：5元".
		if(Double.parseDouble(arrearageBean.getLateFee())>0){
			txt_money_two.setText("含违约金："+arrearageBean.getLateFee()+"元");
			txt_money_two.setVisibility(View.VISIBLE);
			if(CanChooseLateFee && !IncludLateFee){
				Amount = arrearageBean.getBaseAmount();
				txt_money_two.setVisibility(View.GONE);
			}
		}
		// A zero late fee with a positive reduced fee shows the waived-fee line instead; a
		// negative late fee shows neither line.
		if(Double.parseDouble(arrearageBean.getLateFee()) == 0){
			if(Double.parseDouble(arrearageBean.getReduceLatefee()) > 0){
				txt_money_two.setText("违约金："+arrearageBean.getReduceLatefee()+"元(已减免)");
				txt_money_two.setVisibility(View.VISIBLE);
			}
		}
		
		String Amount1=Amount;
		String Amount2="";
		if(Amount.indexOf(".")>-1){
			Amount1=Amount.substring(0, Amount.indexOf("."));
			Amount2=Amount.substring(Amount.indexOf("."),Amount.length());
		}
		txt_money_three.setText(Amount);
		txt_time.setText(arrearageBean.getCalcDate());
		return convertView;
	}

}
