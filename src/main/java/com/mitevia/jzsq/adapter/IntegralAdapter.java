/*
 * Binds points-history records (IntegralBean) to rows, reusing recycled rows through a ViewHolder
 * kept in each view's tag. Each row's label joins an action word chosen by smallType with a gain
 * or deduction word chosen by bigType. The bill type and number are appended only when both exist.
 * The signed amount is coloured blue for gains and orange for deductions. The creation time is
 * formatted by DateUtil.getCommonDate.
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
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {
	
	public List<IntegralBean> integralList;	
	public int position;
	private Context context;
	private static final String tag = "IntegralAdapter";
	/**
	 * Holds the holder of the row being bound; it is reassigned on every getView call.
	 */
	private ViewHolder viewHolder;
	
	class ViewHolder{
		TextView tvBillTypeNo;
		TextView tvCreateTime;
		TextView tvIntegralChange;
	}
	
	public IntegralAdapter(Context context, List<IntegralBean> integralList) {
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
		// A new row is inflated and tagged only when there is nothing to recycle. Every text view
		// is set again below, so a recycled row never keeps the previous item's values.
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
		StringBuilder builder = new StringBuilder();
		// smallType 1 to 4 map to login, register, payment and prepayment. Any other value,
		// including 0, falls through to shopping.
		if (integralItem.getSmallType() == 1){
			builder.append("登录");
		}else if (integralItem.getSmallType() == 2){
			builder.append("注册");
		}else if (integralItem.getSmallType() == 3){
			builder.append("缴费");
		}else if (integralItem.getSmallType() == 4){
			builder.append("预缴");
		}else {
			builder.append("购物");
		}
		// Only bigType 1 counts as a gain. For example, smallType 1 with bigType 1 and a count of
		// 5 gives the label "登录送积分" and the amount "+5" in polyblue. Any other bigType gives "抵扣"
		// and "-5" in polyorange.
		if (integralItem.getBigType() == 1){
			builder.append("送积分");
			viewHolder.tvIntegralChange.setText("+" + integralItem.getIntegralCount());
			viewHolder.tvIntegralChange.setTextColor(context.getResources().getColor(R.color.polyblue));
		}else {
			builder.append("抵扣");
			viewHolder.tvIntegralChange.setText("-" + integralItem.getIntegralCount());
			viewHolder.tvIntegralChange.setTextColor(context.getResources().getColor(R.color.polyorange));
		}
		// Both parts must be non-empty. For example, billType "A" with integralNo "9" turns the
		// label into "登录送积分(A:9)"; if either part is missing, only the bare label is shown.
		if (!TextUtils.isEmpty(integralItem.getBillType())
				&& !TextUtils.isEmpty(integralItem.getIntegralNo())) {
			viewHolder.tvBillTypeNo.setText(builder + "(" + integralItem.getBillType() + ":" + integralItem.getIntegralNo() + ")");
		} else {
			// A StringBuilder is a CharSequence, so it can be passed to setText directly.
			viewHolder.tvBillTypeNo.setText(builder);
		}
		viewHolder.tvCreateTime.setText(DateUtil.getCommonDate(integralItem.getCreateTime()));
		return convertView;
	}

}
