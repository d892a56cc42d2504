/*
 * Binds IdNameBean entries to jz_item_sort_by_letter rows and shows a letter header on the first
 * row of each run of equal sort letters, found by comparing each row with the one before it. A
 * ViewHolder kept in the tag saves lookups on recycled rows.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.IdNameBean;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * Lists cities or communities sorted by the first letter of their pinyin. The first row of each
 * letter shows the letter above the name. The list must already be sorted by letter.
 */
public class SortByLetterAdapter extends BaseAdapter {
	private Context mContext;
	private List<IdNameBean> list;

	/**
	 * list must not be null; it is kept by reference, so its order is read at bind time.
	 */
	public SortByLetterAdapter(Context context, List<IdNameBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IdNameBean getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jz_item_sort_by_letter, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IdNameBean bean = list.get(position);
		String letter = bean.getSortLetter();
		// 每个字母的第一项显示字母分组：与上一项字母不同即为新分组
		if (position == 0 || !TextUtils.equals(letter, list.get(position - 1).getSortLetter())) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(letter);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(bean.getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}
}
