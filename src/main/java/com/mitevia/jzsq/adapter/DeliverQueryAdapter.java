/*
 * Binds a list of DeliverBean records to list rows, reusing each row's text views through a
 * ViewHolder kept as the row's tag. Each row shows whether the item has been collected, with its
 * own text colour and the sign time when signed, plus the number, type, receiver and address.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.DeliverBean;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class DeliverQueryAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Holds the holder of the row bound most recently. getView reassigns it on every call, so it
	 * only means something within that call.
	 */
	private ViewHolder viewHolder;

	/**
	 * Keeps the caller's own list object, so getCount and getView see any later changes the caller
	 * makes to that list.
	 */
	private List<DeliverBean> deliverList;

	public DeliverQueryAdapter(Context context, List<DeliverBean> deliverList) {
		this.context = context;
		this.deliverList = deliverList;
	}

	@Override
	public int getCount() {
		return deliverList.size();
	}

	@Override
	public Object getItem(int position) {
		return deliverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// A null convertView means there is no row to recycle. A new row is inflated, its six text
		// views are looked up once, and the holder is stored as the tag. Otherwise the holder is
		// taken back from the recycled row's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.jz_deliver_query_item, null);
			viewHolder.tvDeliverState = (TextView) view.findViewById(R.id.tvDeliverState);
			viewHolder.tvDeliverType = (TextView) view.findViewById(R.id.tvDeliverType);
			viewHolder.tvDeliverNo = (TextView) view.findViewById(R.id.tvDeliverNo);
			viewHolder.tvDeliverDescribe = (TextView) view.findViewById(R.id.tvDeliverDescribe);
			viewHolder.tvDeliverReceiver = (TextView) view.findViewById(R.id.tvDeliverReceiver);
			viewHolder.tvDeliverAddress = (TextView) view.findViewById(R.id.tvDeliverAddress);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		DeliverBean tmpBean = deliverList.get(position);
		// Both branches set the state text, the state colour and the time text. A recycled row
		// therefore never keeps values from the item it showed before.
		if (tmpBean.isSigned()) {
			viewHolder.tvDeliverState.setText("已收取");
			viewHolder.tvDeliverState.setTextColor(context.getResources().getColor(R.color.login_txt_color));
			// tvDeliverType carries the sign time formatted by DateUtil.getCommonDate.
			// tvDeliverDescribe is the field that shows the delivery type.
			viewHolder.tvDeliverType.setText(DateUtil.getCommonDate(tmpBean.getSignTime()));
		} else {
			viewHolder.tvDeliverState.setText("未收取");
			viewHolder.tvDeliverState.setTextColor(context.getResources().getColor(R.color.polyblue));
			viewHolder.tvDeliverType.setText("");
		}
		viewHolder.tvDeliverNo.setText(tmpBean.getDeliverNo());
		viewHolder.tvDeliverDescribe.setText(tmpBean.getDeliverType());
		viewHolder.tvDeliverReceiver.setText(tmpBean.getDeliverReceiver());
		viewHolder.tvDeliverAddress.setText(tmpBean.getDeliverAddress());
		return view;
	}

	/**
	 * Static, so it holds no reference to the adapter. Its views are found once at inflate time
	 * and reused for as long as the row is recycled.
	 */
	static class ViewHolder {
		TextView tvDeliverState;// 快递状态
		TextView tvDeliverType;// 收取时间
		TextView tvDeliverNo;// 快递编号
		TextView tvDeliverDescribe;// 快递类型
		TextView tvDeliverReceiver;// 快递接收人
		TextView tvDeliverAddress;// 快递地址
	}
}
