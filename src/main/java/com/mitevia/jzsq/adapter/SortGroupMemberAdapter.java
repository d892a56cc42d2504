/*
 * Binds ClientCodeBean entries to jz_item_sort_group_member rows showing name and phone, with a
 * letter header on the first row of each run of equal letters, found by comparing each row with
 * the one before it. A ViewHolder kept in the tag saves lookups on recycled rows.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ClientCodeBean;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * Phone book rows: name and phone number, grouped by the first letter of the name's pinyin. The
 * first row of a group shows its letter; rows without a letter show none.
 */
public class SortGroupMemberAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClientCodeBean> list;

	/**
	 * list must not be null; it is kept by reference and should already be ordered by letter.
	 */
	public SortGroupMemberAdapter(Context context, List<ClientCodeBean> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClientCodeBean getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jz_item_sort_group_member, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClientCodeBean bean = list.get(position);
		String letter = bean.getSortLetters();
		// 分组的第一项显示字母：与上一项字母不同即为新分组
		String previous = position > 0 ? list.get(position - 1).getSortLetters() : null;
		// Empty or null letters never get a header. With letters "", A, A, B, headers show on rows
		// 1 and 3: row 1 starts a group because A differs from the empty letter before it.
		if (!TextUtils.isEmpty(letter) && (position == 0 || !letter.equals(previous))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(letter);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(bean.getName());
		holder.tvPhone.setText(bean.getPhone());
		return convertView;
	}

	private static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		TextView tvPhone;
	}
}
