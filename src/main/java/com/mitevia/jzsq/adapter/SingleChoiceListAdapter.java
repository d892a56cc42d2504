/*
 * Shows a list of strings with a check box and marks the entry equal to the name passed to the
 * constructor. getView inflates a new row on every call and ignores convertView, so the divider
 * and selection state always start from the layout defaults. getItem returns the position, not the
 * string.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvezo.activity.R;

import java.util.ArrayList;

public class SingleChoiceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	/**
	 * This is overwritten on each getView call, so it only refers to the last row built.
	 */
	private ViewHolder viewHolder = null;
	private String selectedName;

	//构造函数的初始化
	public SingleChoiceListAdapter(Context context, ArrayList<String> list, String selectedName) {
		super();
		this.context = context;
		this.list = list;
		this.selectedName = selectedName;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.jz_item_single_choice_car_num, null);
		viewHolder.textView = (TextView) view.findViewById(R.id.itemText);
		viewHolder.tv_line = (TextView) view.findViewById(R.id.tv_line);
		viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		view.setTag(viewHolder);
		viewHolder.textView.setText(list.get(position));
		//设置最后一行的线隐藏
		if (position == list.size() -1) {
			viewHolder.tv_line.setVisibility(View.GONE);
		} 
		//判断和刷新数据,这里有两个参数啊position是我新赋值的外一个是我从上一面穿过来的值
		if ((!TextUtils.isEmpty(selectedName)) && selectedName.equals(list.get(position))) {//包含空指针异常
			 viewHolder.mCheckBox.setSelected(true);
		}else {
			 viewHolder.mCheckBox.setSelected(false);
		}
		return view;
	}

	static class ViewHolder {
		private TextView textView;
		private TextView tv_line;
		private CheckBox mCheckBox;
	}
}
