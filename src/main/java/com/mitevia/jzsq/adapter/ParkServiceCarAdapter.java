/*
 * Shows car-related parking services in a three-column grid of square cells, each an image
 * resource and a name from IdNameBean. getCount pads the count up to a multiple of three so the
 * last row is full. getView blanks the padding cells. The cell size comes from the width given to
 * the constructor, and the drawable id is kept as the view tag.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.IdNameBean;
import com.lanvezo.activity.R;

import java.util.List;

public class ParkServiceCarAdapter extends BaseAdapter {

	private Context mContext;
	private List<IdNameBean> nameList;
	private int width;

	public ParkServiceCarAdapter(int width, Context context, List<IdNameBean> nameList) {
		this.width = width;
		this.mContext = context;
		this.nameList = nameList;
	}

	@Override
	public int getCount() {
		if(nameList.size()%3 == 0){
			return nameList.size();
		}else{
			// c is the number of blank cells needed. For example, 7 items give c=3-1=2, so 9 cells
			// in all, while 6 items need none.
			int c = 3-nameList.size()%3;
			return nameList.size()+c;
		}
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.jz_item_park_car_service, null);
		}
		ImageView itemimg = (ImageView) convertView.findViewById(R.id.itemimg);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

		LinearLayout item = (LinearLayout) convertView.findViewById(R.id.layTingCheFei);
		
		// For example, a width of 1080 gives 360 by 360 cells, three to a row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 3, width / 3);
		
		item.setLayoutParams(layoutParams);
		
		// Blank padding cells are cleared, so a recycled view does not keep a previous item's
		// image, tag and text.
		if(position < nameList.size()){
			itemimg.setImageResource(nameList.get(position).getId());
			// The drawable id in the tag lets click handlers know which service was tapped. Blank
			// cells get null.
			convertView.setTag(nameList.get(position).getId());
			tvName.setText(nameList.get(position).getName());
		}else{
			itemimg.setImageDrawable(null);
			convertView.setTag(null);
			tvName.setText("");
		}				
		
		return convertView;
	}

}
