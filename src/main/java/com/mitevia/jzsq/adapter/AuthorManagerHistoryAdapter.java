/*
 * Binds a list of AuthorManagerBean visitor records to list view rows, one row per entry. getView
 * reuses a recycled row through the ViewHolder kept in its tag. It then fills in the name, phone,
 * house, reason, the first ten characters of the formatted visit time and a masked ID number. The
 * adapter keeps the caller's list, so changes to that list show after the list view redraws.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.AuthorManagerBean;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class AuthorManagerHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<AuthorManagerBean> visitorPassList;
	/**
	 * Holder for the row bound in the latest getView call; each row keeps its own holder in its
	 * view tag.
	 */
	private ViewHolder viewHolder;

	public AuthorManagerHistoryAdapter(Context context, List<AuthorManagerBean> visitorPassList) {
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
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag, which avoids calling findViewById again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_authormanageradapter, null);
			viewHolder.tvVisitorName = (TextView) convertView.findViewById(R.id.tvVisitorName);
			viewHolder.tvVisitTime = (TextView) convertView.findViewById(R.id.tvVisitTime);
			viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			viewHolder.tvVisitRoom = (TextView) convertView.findViewById(R.id.tvHouseName);
			viewHolder.tvID = (TextView) convertView.findViewById(R.id.tvID);
			viewHolder.tvReason = (TextView) convertView.findViewById(R.id.tvReason);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AuthorManagerBean authorManagerBean = visitorPassList.get(position);
		viewHolder.tvVisitorName.setText(authorManagerBean.getVisitName());
		// Only the first ten characters of the formatted date are shown, so the formatted string
		// must be at least ten long or substring throws.
		viewHolder.tvVisitTime.setText(DateUtil.getCommonDate(authorManagerBean.getVisitTime()).substring(0, 10));
		viewHolder.tvVisitRoom.setText(authorManagerBean.getHouseName());
		viewHolder.tvPhone.setText(authorManagerBean.getVisitPhone());
		// IDs of 15 or more characters are masked: an 18-character ID keeps its first 3 and last 4
		// characters with 11 asterisks between them, giving 18 characters. A 15-character ID also
		// comes out 18 long. Shorter or empty IDs are shown unchanged.
		if (!TextUtils.isEmpty(authorManagerBean.getVisitPersonID()) && authorManagerBean.getVisitPersonID().length() >= 15) {
			viewHolder.tvID.setText(authorManagerBean.getVisitPersonID().substring(0, 3) + "***********"
					+ authorManagerBean.getVisitPersonID().substring(authorManagerBean.getVisitPersonID().length() - 4,
							authorManagerBean.getVisitPersonID().length()));
		} else {
			viewHolder.tvID.setText(authorManagerBean.getVisitPersonID());
		}
		viewHolder.tvReason.setText(authorManagerBean.getVisitReason());
		return convertView;
	}

	static class ViewHolder {
		TextView tvVisitorName;// 来访人姓名
		TextView tvPhone;// 来访人电话
		TextView tvID;// 身份证号
		TextView tvVisitRoom;// 拜访户号
		TextView tvVisitTime;// 拜访时间
		TextView tvReason;// 拜访理由
	}
}
