/*
 * Supplies the rows of the first level of a linked selection list, one row per HouseRentBean,
 * showing its name and an icon that marks the selected row. The selection is a row index held in
 * getposition. refrehList swaps the data, refrehPosition moves the mark, and both redraw through
 * notifyDataSetChanged.
 */
package com.mitevia.jzsq.activity.houserentandsell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HouseRentBean;
import com.lanvezo.activity.R;

import java.util.List;

/**
 *    联动第一级的adapter  
 */
public class HouseRentOneAdapter extends BaseAdapter{
	private List<HouseRentBean> list;
	private int getposition;
	private LayoutInflater inflater;
	private Context mContext;

	public HouseRentOneAdapter(Context mContext,List<HouseRentBean> list,int getposition){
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
		// Positions double as IDs, so an ID follows the row order rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Blurb blurb=null;  
		HouseRentBean title=list.get(position);
		// A recycled row keeps its Blurb in the view tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			blurb=new Blurb();
			convertView = inflater.inflate(R.layout.houserentone_item, null);
			blurb.name = (TextView) convertView.findViewById(R.id.message_item_textView01);
			blurb.getiv = (ImageView)convertView.findViewById(R.id.message_item_iv);
			convertView.setTag(blurb);
		}else {
			blurb = (Blurb) convertView.getTag();
		}
		blurb.name.setText(title.getName());
		// The row at the chosen index is marked: every caller passes an index (the grid options
		// all have id 0, so matching by id marked them all when "全部" was chosen).
		if(getposition<list.size()&&position==getposition){
			blurb.getiv.setVisibility(View.VISIBLE);
		}else{
			// Hiding the icon here matters because a recycled row may still show it from an
			// earlier position.
			blurb.getiv.setVisibility(View.GONE);
		}
		return convertView;
	}
	public void refrehList(List<HouseRentBean> refreshlist){
		this.list=refreshlist;
		this.notifyDataSetChanged();
	}
	public void refrehPosition(int position){
		// Only the index is stored; it is compared against the current list each time a row is
		// drawn.
		this.getposition=position;
		this.notifyDataSetChanged();
	}
	class Blurb{
		TextView name;
		ImageView getiv;
	}

}
