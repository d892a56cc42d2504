/*
 * Shows a list of strings as list view rows, greying out each entry whose flag in a parallel
 * Boolean list is false. Each constructor takes the strings plus either the flag list, nothing
 * more, or a selected name. getView builds a fresh row on every call and never reuses convertView.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvezo.activity.R;

import java.util.ArrayList;

public class BleSeleListviewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	private ViewHolder viewHolder = null;
	private String selectedName;
	private ArrayList<Boolean> Canlist;

	public BleSeleListviewAdapter(Context context, ArrayList<String> list, ArrayList<Boolean> Canlist) {
		this.context = context;
		this.list = list;
		this.Canlist = Canlist;
	}

	public BleSeleListviewAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	public BleSeleListviewAdapter(Context context, ArrayList<String> list, String selectedName) {
		this.context = context;
		this.list = list;
		this.selectedName = selectedName;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return this.list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so settings such as a hidden divider never carry
		// over to another position.
		viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.bleitem, null);
		viewHolder.textView = (TextView) view.findViewById(R.id.itemText);
		viewHolder.NameText = (TextView) view.findViewById(R.id.NameText);
		viewHolder.tv_line = (TextView) view.findViewById(R.id.tv_line);
		viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		view.setTag(viewHolder);
		viewHolder.textView.setText(list.get(position));
		// When the adapter was built without the flag list, Canlist is null; the exception is
		// caught and printed, and the text keeps the layout's color. A flag list shorter than the
		// strings ends the same way at the missing positions.
		try {
			if (!Canlist.get(position)) {
				viewHolder.textView.setTextColor(Color.parseColor("#999999"));
			} else {
				viewHolder.textView.setTextColor(Color.parseColor("#333333"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The divider is hidden on the last row only.
		if (position == list.size() - 1) {
			viewHolder.tv_line.setVisibility(View.GONE);
		}
		// The checkbox is marked selected when its row text equals selectedName, then hidden on
		// the line below in every case.
		if (!TextUtils.isEmpty(selectedName) && selectedName.equals(list.get(position))) {
			viewHolder.mCheckBox.setSelected(true);
		} else {
			viewHolder.mCheckBox.setSelected(false);
		}
		viewHolder.mCheckBox.setVisibility(View.GONE);
		return view;

	}

	static class ViewHolder {
		private TextView textView, NameText, tv_line;
		private CheckBox mCheckBox;
	}
}
