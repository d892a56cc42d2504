/*
 * Binds EstateBean entries to rows that each show the bean's getYproject and getYmoney values.
 * getDelete removes an entry from the same list that getCount and getView read, so the next
 * refresh drops that row.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.EstateBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示物业账单条目（项目与金额）
 */
public class Estate_Quiry_Show_Adapter extends BaseAdapter {
	/**
	 * The empty list set here is replaced by the constructor argument. From then on the adapter
	 * works on the caller's list object.
	 */
	private List<EstateBean> list = new ArrayList<EstateBean>();
	private Context context;

	public Estate_Quiry_Show_Adapter(Context context,List<EstateBean> list) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the first element that the bean's equals matches, and does nothing if there is no
	 * match. It does not notify the view, so rows only change on the next refresh.
	 */
	public void getDelete(EstateBean mItments) {
		list.remove(mItments);// 删除
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		// A fresh row is inflated on every call and the recycled view is ignored. No text can
		// carry over from one item to another.
		final EstateBean bean = list.get(arg0);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.estate_quiry_show_item, null);
		TextView txtyProject = (TextView) view.findViewById(R.id.txtyproject);
		TextView txtyyMoney = (TextView) view.findViewById(R.id.txtymoney);
		// Concatenating with an empty string turns a null value into the text "null" instead of
		// throwing.
		txtyProject.setText(bean.getYproject()+"");
		txtyyMoney.setText(bean.getYmoney()+"");
 
		return view;

	}

}
