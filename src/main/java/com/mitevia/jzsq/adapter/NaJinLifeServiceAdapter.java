/*
 * Fills a grid of service cells, each with a logo and a name from a NaJinEShopItem. convertView is
 * reused when given, but its child views are looked up again on each bind. The item's URL is
 * stored as the tag of the name view and the position as the tag of the row, for click handlers to
 * read. Each cell is forced to a square a quarter of DisplayUtil.DisplayWidth wide.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.NaJinEShopItem;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.ImageLoadUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class NaJinLifeServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<NaJinEShopItem> list;

	public NaJinLifeServiceAdapter(Context context, List<NaJinEShopItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NaJinEShopItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NaJinEShopItem info = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_najin_life_service, null);
		}
		ImageView itemimg = (ImageView) convertView.findViewById(R.id.itemimg);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		
		String logourl = info.getLogoUrl();
		ImageLoadUtils.loadImage(ImageLoadUtils.initImageLoad(mContext), logourl, itemimg);
		tvName.setText(info.getName());
		// This tag is replaced on every bind, so a recycled cell never keeps the previous item's
		// URL.
		tvName.setTag(info.getUrl());
		LinearLayout item = (LinearLayout) convertView.findViewById(R.id.ll_item);
		// For example, a DisplayWidth of 1080 gives 270 by 270 cells, four to a row of the screen
		// width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.DisplayWidth / 4, DisplayUtil.DisplayWidth / 4);
		item.setLayoutParams(layoutParams);
		
		// The row tag holds the position as an Integer, overwriting any earlier tag on a reused
		// view.
		convertView.setTag(position);
		
		return convertView;
	}

}
