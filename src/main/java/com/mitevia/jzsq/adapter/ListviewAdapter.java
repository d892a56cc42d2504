/*
 * Binds a list of strings to bleitem rows, with the constructor choosing one optional extra: a
 * second line from nameList at the same index, or a tick on the row whose text equals
 * selectedName. A divider line shows under every row but the last. A ViewHolder in the tag saves
 * lookups on recycled rows, and each bind sets the visibility of every optional view, so a reused
 * row shows nothing left over from its earlier position.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvezo.activity.R;

import java.util.ArrayList;

/**
 * Rows for the pick-one dialogs. Either each text comes with a second line (the community name
 * of a client code), or one text is the current choice and its row is ticked.
 */
public class ListviewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> list;
	/** 每项的小区名称，可为空 */
	private ArrayList<String> nameList;
	/** 当前选中的文字，可为空 */
	private String selectedName;

	/**
	 * selectedName stays null here, so no row shows a tick.
	 */
	public ListviewAdapter(Context context, ArrayList<String> list, ArrayList<String> nameList) {
		this.context = context;
		this.list = list;
		this.nameList = nameList;
	}

	/**
	 * nameList stays null here, so the second line stays hidden.
	 */
	public ListviewAdapter(Context context, ArrayList<String> list, String selectedName) {
		this.context = context;
		this.list = list;
		this.selectedName = selectedName;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bleitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.itemText);
			holder.nameText = (TextView) convertView.findViewById(R.id.NameText);
			holder.tvLine = (TextView) convertView.findViewById(R.id.tv_line);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The tick only shows the choice; taps go to the list row
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		// A nameList shorter than list hides the second line on the extra rows: 3 texts with 2
		// names show names on rows 0 and 1 only.
		if (nameList != null && position < nameList.size()) {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(nameList.get(position));
		} else {
			holder.nameText.setVisibility(View.GONE);
		}
		if (selectedName != null) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The match is by text, so duplicate texts equal to selectedName are all ticked.
			holder.checkBox.setChecked(selectedName.equals(list.get(position)));
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// 最后一项不显示分割线
		holder.tvLine.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		TextView textView;
		TextView nameText;
		TextView tvLine;
		CheckBox checkBox;
	}
}
