package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Service order rows, one line of text per order. ServerOrderActivity builds it with a context
 * only and hands it no orders, so its lists stay empty.
 */
public class ServerOrderAdapter extends BaseAdapter {
	private Context context;
	private List<String> orders = new ArrayList<String>();

	public ServerOrderAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public String getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(orders.get(position));
		return convertView;
	}
}
