/*
 * Lists month cards. Each row shows the card number and, when present, the plate number with the
 * park name, and the card whose number equals selectedName gets the mark. Rows are reused through
 * a ViewHolder kept in the view tag, so every field and the divider are set on each call to clear
 * values left in a recycled row. getItem returns the position, not the card.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitevia.jzsq.bean.CarBean;
import com.lanvezo.activity.R;

import java.util.List;

public class SingleChoiceMonthCardListAdapter extends BaseAdapter {
	private Context context;
	private List<CarBean> list;
	private ViewHolder viewHolder = null;
	private String selectedName;

	public SingleChoiceMonthCardListAdapter(Context context, List<CarBean> list, String selectedName) {
		super();
		this.context = context;
		this.list = list;
		this.selectedName = selectedName;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when no recycled view is offered. A list with no cards
		// reports zero rows, so this method is not called for it.
		if (convertView == null && list.size() != 0) {//第一次为null，第二次不为null
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_single_choice_car_num, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.itemText);
			viewHolder.tvCarNum = (TextView) convertView.findViewById(R.id.tvCarNum);
			viewHolder.tvCarNum.setVisibility(View.VISIBLE);
			viewHolder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CarBean car = list.get(position);
		viewHolder.textView.setText(car.getCardNo());//月卡号
		if(TextUtils.isEmpty(car.getCarNum())) {
			viewHolder.tvCarNum.setText("");
		}else {
			// A plate "X" at park "Y" is shown as "-X(Y)". An empty plate clears the text so a
			// recycled row shows nothing stale.
			viewHolder.tvCarNum.setText("-"+car.getCarNum() + "(" + car.getParkName() + ")");//车牌号
		}
		// The divider is set in both branches because a recycled row may have been the last row
		// before.
		if (position == list.size() -1) {
			viewHolder.tv_line.setVisibility(View.GONE);
		} else {
			viewHolder.tv_line.setVisibility(View.VISIBLE);
		}
		//判断和刷新数据,这里有两个参数啊position是我新赋值的外一个是我从上一面穿过来的值
		if ((!TextUtils.isEmpty(selectedName)) && selectedName.equals(car.getCardNo())) {//包含空指针异常 0 和 ""
			 viewHolder.mCheckBox.setSelected(true);
		}else {
			 viewHolder.mCheckBox.setSelected(false);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView textView;
		private TextView tvCarNum;
		private TextView tv_line;
		private CheckBox mCheckBox;
	}
}
