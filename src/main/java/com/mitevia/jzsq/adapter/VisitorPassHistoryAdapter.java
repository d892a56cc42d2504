/*
 * Binds visitor pass history records to list rows that are reused through a ViewHolder kept in the
 * view tag. Each row shows the visitor name, visit time, a 是 or 否 driving flag, room, head count
 * and reason. The contact name and phone are hidden when empty, and their visibility is set in
 * both branches so a recycled row does not keep an earlier state.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.VisitorPassBean;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class VisitorPassHistoryAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * This is reassigned on every getView call and only holds the row being bound.
	 */
	private ViewHolder viewHolder = null;
	private List<VisitorPassBean> visitorPassList;
	
	public VisitorPassHistoryAdapter(Context context, List<VisitorPassBean> visitorPassList) {
		this.context = context;
		this.visitorPassList = visitorPassList;
	}

	@Override
	public int getCount() {
		return visitorPassList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitorPassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jz_visistor_pass_history_item, null);
			viewHolder.tvVisitorName = (TextView) convertView.findViewById(R.id.tvVisitorName);
			viewHolder.tvVisitTime = (TextView) convertView.findViewById(R.id.tvVisitTime);
			viewHolder.tvIsDrive = (TextView) convertView.findViewById(R.id.tvIsDrive);
			viewHolder.tvVisitRoom = (TextView) convertView.findViewById(R.id.tvVisitRoom);
			viewHolder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
			viewHolder.tvContactPhone = (TextView) convertView.findViewById(R.id.tvContactPhone);
			viewHolder.tvVisitorNum = (TextView) convertView.findViewById(R.id.tvVisitorNum);
			viewHolder.tvVisitReason = (TextView) convertView.findViewById(R.id.tvVisitReason);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		VisitorPassBean visitor = visitorPassList.get(position);
		viewHolder.tvVisitorName.setText(visitor.getVisitorName());
		// Keeps the first 16 characters of the formatted date, so the formatted text needs at
		// least 16 characters or substring throws.
		String visitTime = DateUtil.getCommonDate(visitor.getVisitTime()).substring(0, 16);
		viewHolder.tvVisitTime.setText(visitTime);
		if (visitor.isDrive()) {
			viewHolder.tvIsDrive.setText("是");
		} else {
			viewHolder.tvIsDrive.setText("否");
		}
		viewHolder.tvVisitRoom.setText(visitor.getVisitRoom());
		
		//部分字段可能为空
		if (!TextUtils.isEmpty(visitor.getContactName())) {
			viewHolder.tvContactName.setVisibility(View.VISIBLE);
			viewHolder.tvContactName.setText(visitor.getContactName());
		} else {
			viewHolder.tvContactName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(visitor.getContactPhone())) {
			viewHolder.tvContactPhone.setVisibility(View.VISIBLE);
			viewHolder.tvContactPhone.setText(visitor.getContactPhone());
		} else {
			viewHolder.tvContactPhone.setVisibility(View.GONE);
		}
		// A count of 3 shows as "3 人". The %1$d format needs an integer value.
		viewHolder.tvVisitorNum.setText(String.format("%1$d 人", visitor.getVisitorNum()));
		viewHolder.tvVisitReason.setText(visitor.getVisitReason());
		
		return convertView;
	}

	static class ViewHolder {
		TextView tvVisitorName;
		TextView tvVisitTime;
		TextView tvIsDrive;
		TextView tvVisitRoom;
		TextView tvContactName;
		TextView tvContactPhone;
		TextView tvVisitorNum;
		TextView tvVisitReason;
	}
}
