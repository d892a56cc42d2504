/*
 * Binds EShopItem entries to grid cells of item_life_web, loading each logo from its address
 * through ImageLoadUtils and showing the shop name. Recycled cells are reused, but with no holder
 * their views are looked up again on every bind.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.bean.EShopItem;
import com.mitevia.jzsq.util.ImageLoadUtils;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * Grid adapter for the life-service shops: each cell shows the shop's logo and name.
 */
public class LifeServiceAdapter extends BaseAdapter {
	private Context mContext;
	private List<EShopItem> list;

	public LifeServiceAdapter(Context context, List<EShopItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EShopItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EShopItem item = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_life_web, null);
		}
		ImageView ivLogo = (ImageView) convertView.findViewById(R.id.itemimg);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		// Every bind, including one on a recycled cell, starts a new load for this position's
		// logo, with the loader taken from initImageLoad.
		ImageLoadUtils.loadImage(ImageLoadUtils.initImageLoad(mContext), item.getEShopLogo(), ivLogo);
		tvName.setText(item.getEShopName());
		return convertView;
	}
}
