/*
 * Shows parking services in a two-column grid, each cell an image resource and a name from
 * IdNameBean. getCount pads the count up to an even number so the last row is filled. getView
 * clears those padding cells. Every cell is sized from the width passed to the constructor, and
 * the resource id is kept as the view tag.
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
import com.mitevia.jzsq.util.DisplayUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class ParkServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<IdNameBean> nameList;
	private int width;


	public ParkServiceAdapter(int width, Context context, List<IdNameBean> nameList) {
		this.width = width;
		this.mContext = context;
		this.nameList = nameList;
	}

	@Override
	public int getCount() {
		// For example, 5 items give 5+(2-1)=6 cells and 4 stay 4. An empty list gives 0.
		if(nameList.size()%2 == 0){
			return nameList.size();
		}else{
			return nameList.size()+(2-nameList.size()%2);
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
			convertView = View.inflate(mContext, R.layout.jz_item_park_service, null);
		}
		ImageView itemimg = (ImageView) convertView.findViewById(R.id.itemimg);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

		LinearLayout item = (LinearLayout) convertView.findViewById(R.id.layTingCheFei);
		// The cell is half the width across, and its height is a fifth of the width minus 5 scaled
		// by density. For example, width 1080 and density 3 give 540 by 201.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 2, width / 5 - (int)(5*DisplayUtil.DisplayDensity));
		item.setLayoutParams(layoutParams);

		// Padded cells past the list get no image, text or tag; a recycled view is cleared of
		// old content.
		if(position < nameList.size()){
			itemimg.setImageResource(nameList.get(position).getId());
			// The drawable id in the tag lets click handlers tell cells apart. Padding cells get a
			// null tag instead.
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
