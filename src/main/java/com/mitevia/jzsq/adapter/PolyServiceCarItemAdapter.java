/*
 * Shows a three-column grid of image cells from drawable resource ids. The count is rounded up to
 * a multiple of three, and positions past the list are blank cells with no image or tag. Cells are
 * a third of the width wide and a quarter of it high. Unless the context is a FirstActivity, 10
 * scaled by DisplayUtil.DisplayDensity is taken off the height.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitevia.jzsq.framework.common.FirstActivity;
import com.mitevia.jzsq.util.DisplayUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class PolyServiceCarItemAdapter extends BaseAdapter {
	private int width;
	private Context mContext;
	private List<Integer> imgs;

	public PolyServiceCarItemAdapter(int width, Context mContext, List<Integer> imgs) {
		this.width = width;
		this.mContext = mContext;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// For example, 7 images give 7 + (3 - 1) = 9 cells and 9 stay 9; getItem only works below
		// imgs.size().
		if (imgs.size() % 3 == 0) {
			return imgs.size();
		}
		return imgs.size() + (3 - imgs.size() % 3);
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.polyitem, null);
		}

		ImageView itemimg = (ImageView) convertView.findViewById(R.id.itemimg);
		final RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);
		// With width 720 and DisplayDensity 2, a cell is 240 by 180 in a FirstActivity and 240 by
		// 180 - 20 = 160 elsewhere.
		if(mContext instanceof FirstActivity){
			rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 3,
					this.width / 4));
		}else{
			rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 3,
					this.width / 4 - (int) (10 * DisplayUtil.DisplayDensity)));

		}

		// Padding positions are left empty, with no image and no tag.
		if (position < imgs.size()) {
			itemimg.setImageResource(imgs.get(position));
			convertView.setTag(imgs.get(position));
		} else {
			itemimg.setImageDrawable(null);
			convertView.setTag(null);
		}
		return convertView;
	}
}
