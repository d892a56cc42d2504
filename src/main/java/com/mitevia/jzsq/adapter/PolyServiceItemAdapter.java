/*
 * Shows a two-column grid of image cells from drawable resource ids. The count is rounded up to an
 * even number, and positions past the list become blank cells. Each cell is half the width wide
 * and a fifth of it high on either branch, and a filled cell is tagged with its drawable id.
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
import com.lanvezo.activity.R;

import java.util.List;

public class PolyServiceItemAdapter extends BaseAdapter {
	private int width;
	private Context mContext;
	private List<Integer> imgs;

	public PolyServiceItemAdapter(int width, Context mContext, List<Integer> imgs) {
		this.width = width;
		this.mContext = mContext;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// For example, 5 images give 5 + (2 - 1) = 6 cells; getItem only works below imgs.size().
		if (imgs.size() % 2 == 0) {
			return imgs.size();
		}
		return imgs.size() + (2 - imgs.size() % 2);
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
		if(mContext instanceof FirstActivity){
			// With a width of 1080, a cell is 540 by 216 pixels.
			rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 2,
					this.width / 5));
		}else{
			rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 2,
					this.width / 5));
		}

		// Positions past the list are padding cells and are left empty.
		if (position < imgs.size()) {
			itemimg.setImageResource(imgs.get(position));
			// The drawable id doubles as the row view's tag so it can be read back from the view;
			// padding cells get a null tag.
			convertView.setTag(imgs.get(position));
		} else {
			itemimg.setImageDrawable(null);
			convertView.setTag(null);
		}
		return convertView;
	}
}
