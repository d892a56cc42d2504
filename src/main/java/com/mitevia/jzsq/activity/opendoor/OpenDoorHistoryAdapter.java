/*
 * Binds a list of OpenDoorBean records to list rows, showing each record's open time, open type
 * and communication type. getView inflates open_door_history_item only when it gets no row to
 * reuse. It caches the row's three TextViews in a ViewHolder stored as the row's tag, so reused
 * rows skip the lookups. The adapter reads the caller's list directly, so later changes to that
 * list are what getCount and getView see.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.OpenDoorBean;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class OpenDoorHistoryAdapter extends BaseAdapter {
	private List<OpenDoorBean> openDoorList;
	private Context context;
	/**
	 * Overwritten on every getView call; it only ever holds the holder of the row being bound
	 * right now.
	 */
	private ViewHolder viewHolder;
	
	public OpenDoorHistoryAdapter(Context context, List<OpenDoorBean> openDoorList){
		this.context = context;
		this.openDoorList = openDoorList;
	}

	@Override
	public int getCount() {
		return openDoorList.size();
	}

	@Override
	public Object getItem(int position) {
		return openDoorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// With a null parent the row root's layout parameters from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.open_door_history_item, null);
			viewHolder.tvVisitTime = (TextView) convertView.findViewById(R.id.tvVisitTime);
			viewHolder.tvOpenTy = (TextView) convertView.findViewById(R.id.tvOpenTy);
			viewHolder.tvComTy = (TextView) convertView.findViewById(R.id.tvComTy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		OpenDoorBean model = openDoorList.get(position);
		// The formatted date is cut to its first 16 characters; a shorter string makes substring
		// throw StringIndexOutOfBoundsException.
		viewHolder.tvVisitTime.setText(DateUtil.getCommonDate(model.getOpenDoorTime()).substring(0,16));
		
		// Types other than 1, 2 and 4 clear the label, so a recycled row does not keep the one from
		// its previous item.
		switch (model.getOpenDoorType()) {
		case 1:
			viewHolder.tvOpenTy.setText("一键开门");
			break;
		case 2:
			viewHolder.tvOpenTy.setText("二维码开门");
			break;
		case 4:
			viewHolder.tvOpenTy.setText("远程开门");
			break;
		default:
			viewHolder.tvOpenTy.setText("");
			break;
		}
		
		// Codes 1 and 3 produce the same label; codes outside 1 to 4 match no case and set no text
		// here.
		switch (model.getConnectType()) {
		case 1:
			viewHolder.tvComTy.setText("蓝牙通讯");
			break;
		case 2:
			viewHolder.tvComTy.setText("WiFi通讯");
			break;
		case 3:
			viewHolder.tvComTy.setText("蓝牙通讯");
			break;
		case 4:
			viewHolder.tvComTy.setText("远程开门");
			break;
		}
		 
		return convertView;
	}

	/**
	 * Holds a row's looked-up views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView tvVisitTime;
		TextView tvOpenTy;
		TextView tvComTy;
	}

}
