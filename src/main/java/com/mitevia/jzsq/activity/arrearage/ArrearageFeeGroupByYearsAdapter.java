/*
 * Displays arrearage entries as date header rows (item type 1) and fee rows, using the same
 * layouts and late-fee display rules as ArrearageFeeAdapter. Unlike that adapter, it never hides a
 * fee row's checkbox. Selection is kept by position in the public boolArray, which is all set true
 * at construction, and getView copies it into each row.
 */
package com.mitevia.jzsq.activity.arrearage;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按年份分组的缴费记录适配器
 * 
 */
public class ArrearageFeeGroupByYearsAdapter extends BaseAdapter {


	private Context context;
	private static final String tag = ArrearageFeeGroupByYearsAdapter.class.getSimpleName();
	//是否包含违约金
	private boolean IncludLateFee = true;
	//是否能选择违约金
	private boolean CanChooseLateFee = false;

	private List<ArrearageBean> list = new ArrayList<ArrearageBean>();

	/**
	 * This is public, so code outside the adapter can read or change the selection. initData fills
	 * it once, in the constructor.
	 */
	public SparseBooleanArray boolArray = new SparseBooleanArray();

	public ArrearageFeeGroupByYearsAdapter(Context context, List<ArrearageBean> list, boolean IncludLateFee, boolean CanChooseLateFee) {
		this.context = context;
		this.list = list;
		this.IncludLateFee = IncludLateFee;
		this.CanChooseLateFee = CanChooseLateFee;
		initData();
	}

	private void initData() {
		// Every position from 0 to size-1 starts checked.
		for (int i = 0; i < list.size(); i++) {
			boolArray.put(i, true);
		}
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public ArrearageBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * This affects only rows drawn after the call, because nothing here triggers a redraw.
	 */
	public void setIncludLateFee(boolean includLateFee) {
		IncludLateFee = includLateFee;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void getDelete( HomeBean bean) {
		list.remove(bean);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ArrearageBean bean = list.get(position);
		if (bean.getItemType() == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.jz_item_arrearage_fee_type_date, null);
			View layMarginTop = view.findViewById(R.id.layMarginTop);
			TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
			tvDate.setText(bean.getShouldDate());
			CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mCheckBox);
			// Only the header at position 0 hides its top spacer.
			if (position == 0) {
				layMarginTop.setVisibility(View.GONE);
			}
			mCheckBox.setChecked(boolArray.get(position));
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.jz_item_arrearage_fee, null);
			TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
			TextView txt_money_three = (TextView) view.findViewById(R.id.txt_money_three);
			TextView txt_money_four = (TextView) view.findViewById(R.id.txt_money_four);
			TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
			TextView textview = (TextView) view.findViewById(R.id.textview);
			CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mCheckBox);


			// There is no month-pay check here, so the checkbox stays visible on every fee row.
			txt_name.setText("" + bean.getTollItem());
			txt_money_three.setText(bean.getAmount());
			// Example: with a late fee of "2.5", CanChooseLateFee true and IncludLateFee false,
			// the row shows getBaseAmount and hides the fee line. Otherwise it shows getAmount
			// plus "含违约金：2.5元". A non-numeric late fee makes parseDouble throw.
			if (Double.parseDouble(bean.getLateFee()) > 0d) {
				txt_money_four.setText("含违约金：" + bean.getLateFee() + "元");
				txt_money_four.setVisibility(View.VISIBLE);

				if (CanChooseLateFee && !IncludLateFee) {
					txt_money_three.setText(bean.getBaseAmount());
					txt_money_four.setVisibility(View.GONE);
				}
			}

			// Only a zero late fee with a positive waived amount shows the "(已减免)" line.
			if (Double.parseDouble(bean.getLateFee()) == 0d && Double.parseDouble(bean.getReduceLatefee())>0d) {
				txt_money_four.setText("违约金：" + bean.getReduceLatefee() + "元" + "(已减免)");
				txt_money_four.setVisibility(View.VISIBLE);
			}
			txt_time.setText(bean.getCalcDate());
			mCheckBox.setChecked(boolArray.get(position));
		}
		return view;

	}

}
