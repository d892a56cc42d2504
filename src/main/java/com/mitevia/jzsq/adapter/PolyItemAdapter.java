/*
 * Shows a four-column grid of image cells from a list of drawable resource ids. The count is
 * rounded up to a multiple of four so the last row is full, and the extra positions render as
 * blank cells. Each cell is a square a quarter of the given width on a side. A filled cell carries
 * its drawable id as the view tag.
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

public class PolyItemAdapter extends BaseAdapter {
	private int width;
	private Context mContext;
	private List<Integer> imgs;

	public PolyItemAdapter(int width, Context mContext, List<Integer> imgs) {
		this.width = width;
		this.mContext = mContext;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// For example, 6 images give 6 + (4 - 2) = 8 cells and 8 stay 8; getItem only works below
		// imgs.size().
		if (imgs.size() % 4 == 0) {
			return imgs.size();
		}
		return imgs.size() + (4 - imgs.size() % 4);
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
		// Both branches set the same width/4 square, e.g. 270 by 270 pixels for a width of 1080.
		if(mContext instanceof FirstActivity){
			rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 4,
					this.width / 4));

		}else{
			rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 4,this.width / 4));
		}

		// Padding positions lie past the list and are left blank; a recycled view has its old
		// image and tag cleared.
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
