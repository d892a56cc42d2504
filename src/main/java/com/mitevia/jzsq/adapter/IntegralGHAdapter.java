/*
 * Binds IntegralBean records to the same row layout that IntegralAdapter uses, but with simpler
 * rules. smallType alone decides the sign and colour of the amount, and the amount text comes from
 * getIntegralNo. The bill type is shown as is, and the creation time is shown without any date
 * formatting. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.IntegralBean;
import com.lanvezo.activity.R;

import java.util.List;

public class IntegralGHAdapter extends BaseAdapter {
	
	public List<IntegralBean> integralList;	
	public int position;
	private Context context;
	private static final String tag = "IntegralGHAdapter";
	private ViewHolder viewHolder;
	
	class ViewHolder{
		TextView tvBillTypeNo;
		TextView tvCreateTime;
		TextView tvIntegralChange;
	}
	
	public IntegralGHAdapter(Context context, List<IntegralBean> integralList) {
		this.integralList = integralList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return integralList.size();
	}

	@Override
	public Object getItem(int position) {
		return integralList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and tags a row only when convertView is null; otherwise it reuses the holder
		// from the tag. All three text views are reset below.
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jz_poly_money_item, null);
			viewHolder.tvBillTypeNo = (TextView) convertView.findViewById(R.id.tvBillTypeNo);
			viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
			viewHolder.tvIntegralChange = (TextView) convertView.findViewById(R.id.tvIntegralChange);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IntegralBean integralItem = integralList.get(position);
		// Only smallType 1 is treated as a gain. For example, integralNo "20" shows "+20" in
		// polyblue, while any other type shows "-20" in color666.
		if (integralItem.getSmallType() == 1){
			viewHolder.tvIntegralChange.setText("+" + integralItem.getIntegralNo());
			viewHolder.tvIntegralChange.setTextColor(context.getResources().getColor(R.color.polyblue));
		}else {
			viewHolder.tvIntegralChange.setText("-" + integralItem.getIntegralNo());
			viewHolder.tvIntegralChange.setTextColor(context.getResources().getColor(R.color.color666));
		}
		// When the bill type is empty, tvBillTypeNo is cleared, so a recycled row does not keep the
		// previous row's label.
		if (!TextUtils.isEmpty(integralItem.getBillType())) {
			viewHolder.tvBillTypeNo.setText(integralItem.getBillType());
		} else {
			viewHolder.tvBillTypeNo.setText("");
		}
		// The raw createTime string is shown unchanged, unlike IntegralAdapter, which passes it
		// through DateUtil.getCommonDate.
		viewHolder.tvCreateTime.setText(integralItem.getCreateTime());
		return convertView;
	}

	

}
