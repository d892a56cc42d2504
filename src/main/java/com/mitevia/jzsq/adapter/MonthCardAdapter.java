/*
 * Lists parking month cards, showing each card's number, its car number with the park name, and
 * its expiry. One shared click listener handles the delete text on every row. The row's position
 * travels in the view tag and is stored in the public position field. When the dialog's confirm is
 * tapped, the adapter asks MyMonthCardActivity to delete the card by car id, removes it from the
 * list and refreshes. The context must therefore be a MyMonthCardActivity, or the cast in the
 * confirm handler throws.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class MonthCardAdapter extends BaseAdapter {
	private Context context;
	private List<CarBean> carList;
	/**
	 * A single listener instance is shared by every row; it tells rows apart only through the tag
	 * on the clicked view.
	 */
	private EditCarClickListener editCarListener;
	/**
	 * Written by each delete click and read later by the confirm handler, so it holds the last row
	 * whose delete was tapped.
	 */
	public int position;
	private ViewHolder holder;
	
	public MonthCardAdapter(Context context, List<CarBean> carList) {
		this.context = context;
		this.carList = carList;
		editCarListener = new EditCarClickListener();
	}
	
	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarBean carItem = carList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_month_card, null);	
			holder.tvCarNum = (TextView) convertView.findViewById(R.id.tvCarNum);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			holder.tvCardName = (TextView) convertView.findViewById(R.id.tvCardName);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCardName.setText(carItem.getCardNo());
		// An empty car number clears the text. Otherwise the text has the form "-" + car number +
		// "(" + park name + ")".
		if (TextUtils.isEmpty(carItem.getCarNum())){
			holder.tvCarNum.setText("");
		}else {
			holder.tvCarNum.setText("-" + carItem.getCarNum() + "(" + carItem.getParkName() + ")");
		}
		// If the formatted end time is empty, the "no expiry" text is shown. Otherwise only its
		// first 10 characters are kept, so a non-empty formatted value shorter than 10 characters
		// makes substring throw.
		if (TextUtils.isEmpty(DateUtil.getCommonDate(carItem.getCarEndTime()))){
			holder.tvEndTime.setText("暂无有效期");
		}else {
			holder.tvEndTime.setText("有效期至" + DateUtil.getCommonDate(carItem.getCarEndTime()).substring(0, 10));
		}
		// The tag is set on every bind because a recycled row may now stand for a different
		// position.
		holder.tvDelete.setTag(position);
		holder.tvDelete.setOnClickListener(editCarListener);
		return convertView;
	}

	private class EditCarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds an Integer boxed from the int position, so this unboxing cast matches
			// what getView stored.
			position = (Integer) v.getTag();
			switch (v.getId()) {
				case R.id.tvDelete:
					CommonUtils.showDeleteCarDialog(context, "您确定要删除此月卡吗？");
					// setOnClickListener replaces any earlier listener on the static
					// CommonUtils.tvConfirm view, so only the latest delete click's action runs on
					// confirm.
					CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtils.dismissInfoNoticeDialog();
							((MyMonthCardActivity)context).deleteMonthCard(carList.get(position).getCarId());
							// The car id is read before the removal. Removing first would shift
							// the list, so get(position) would return a different card or throw at
							// the end of the list.
							carList.remove(position);
							notifyDataSetChanged();
						}
					});
					break;
			}

		}
	}	 
	
	static class ViewHolder{
		private TextView tvCarNum;
		private TextView tvDelete;
		private TextView tvCardName;
		private TextView tvEndTime;
	}
}
