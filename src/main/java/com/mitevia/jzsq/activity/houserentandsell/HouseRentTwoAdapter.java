/*
 * Supplies the rows of the second level of the linked selection list, one text row per
 * HouseRentBean name. The selected row, given by index in getposition, gets a white background and
 * every other row a fixed opaque color. refrehList and refrehPosition replace the data or the
 * selection and redraw.
 */
package com.mitevia.jzsq.activity.houserentandsell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HouseRentBean;
import com.lanvezo.activity.R;

import java.util.List;

/**
 *    联动  第二级的Adapter   
 */
public class HouseRentTwoAdapter extends BaseAdapter{
	
	private List<HouseRentBean> list;
	private int getposition;
	private LayoutInflater inflater;
	private Context mContext;

	public HouseRentTwoAdapter(Context mContext,List<HouseRentBean> list,int getposition){
		this.mContext=mContext;
		this.list=list;
		this.getposition=getposition;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is returned as the ID, so IDs are not tied to particular items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Blurb blurb=null;  
		HouseRentBean title=list.get(position);
		if (convertView == null) {
			blurb=new Blurb();
			convertView = inflater.inflate(R.layout.houserenttwo_item, null);
			blurb.name = (TextView) convertView.findViewById(R.id.message_item_textView01);
			convertView.setTag(blurb);
		}else {
			blurb = (Blurb) convertView.getTag();
		}
		blurb.name.setText(title.getName());
		// Both branches set the color because rows are recycled. An index at or past the list
		// size, for example after refrehList with a shorter list, highlights no row.
		if(getposition<list.size()&&position==getposition){
			blurb.name.setBackgroundColor(Color.WHITE);
		}else{
			blurb.name.setBackgroundColor(0xfff5f5f5);
		}
		return convertView;
	}
	public void refrehList(List<HouseRentBean> refreshlist){
		this.list=refreshlist;
		this.notifyDataSetChanged();
	}
	/**
	 * Only the index is kept; it is checked against whichever list is current when each row is
	 * drawn.
	 */
	public void refrehPosition(int position){
		this.getposition=position;
		this.notifyDataSetChanged();
	}
	class Blurb{
		TextView name;
	}

}
