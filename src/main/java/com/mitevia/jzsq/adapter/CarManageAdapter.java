/*
 * Lists a user's cars, each row with a delete button and a lock/unlock button, and handles their
 * clicks for the hosting MyCarManageActivity. getView stores the row index in each button's tag
 * and gives both buttons one shared EditCarClickListener. A click copies that index into the
 * public position field. Delete asks for confirmation, then has the activity delete the car by id
 * and drops it from the list; lock opens LockUnlockCarActivity for a result. The context must be a
 * MyCarManageActivity, because the listener casts it.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class CarManageAdapter extends BaseAdapter {

	private Context context;
	private List<CarBean> carList;
	private ViewHolder holder;
	private EditCarClickListener editCarListener;
	/**
	 * Row index of the last clicked button; written in onClick and read again when a delete is
	 * confirmed.
	 */
	public int position;

	public CarManageAdapter(Context context, List<CarBean> carList) {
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

		CarBean carBean = carList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_car_manage, null);
			holder.tvCarNum = (TextView) convertView.findViewById(R.id.tvCarNum);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			holder.tvLockCar = (TextView) convertView.findViewById(R.id.tvLockCar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvCarNum.setText(carBean.getCarNum());
		// A locked car shows the unlock label on one background; an unlocked car shows the lock
		// label on the other.
		if (carBean.isCarLocked()) {
			holder.tvLockCar.setText("解锁");
			holder.tvLockCar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_login_bg));
		} else {
			holder.tvLockCar.setText("锁车");
			holder.tvLockCar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_polylogin));
		}
		// The tags are rewritten on every bind, so a recycled row's buttons always point at the
		// row it now shows.
		holder.tvDelete.setTag(position);
		holder.tvDelete.setOnClickListener(editCarListener);
		holder.tvLockCar.setTag(position);
		holder.tvLockCar.setOnClickListener(editCarListener);
		return convertView;
	}

	private class EditCarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.tvDelete:
				CommonUtils.showDeleteCarDialog(context, "您确定要删除此车辆吗？");
				// The confirm handler reads the position field when confirm is tapped, not when
				// the dialog opens, so it acts on whichever row was clicked last.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The car id is read before the entry is removed, since remove(position)
						// shifts the next car into that index. notifyDataSetChanged then redraws
						// the rows with fresh tags.
						CommonUtils.dismissInfoNoticeDialog();
						((MyCarManageActivity) context).deleteCar(carList.get(position).getCarId());
						carList.remove(position);
						notifyDataSetChanged();
					}
				});
				break;
			case R.id.tvLockCar:
				// LockUnlockCarActivity receives the plate number, plus lockOrUnlock set to 1 for
				// a car that is now locked and 0 for one that is unlocked. Its result returns to
				// the activity under request code 307.
				Intent intent = new Intent(context, LockUnlockCarActivity.class);
				intent.putExtra("carNum", carList.get(position).getCarNum());
				// 0解锁 1锁车
				intent.putExtra("lockOrUnlock", carList.get(position).isCarLocked() ? 1 : 0);
				((MyCarManageActivity) context).startActivityForResult(intent, 307);
				break;
			}
		}
	}

	static class ViewHolder {
		private TextView tvLockCar;// 锁车/解锁
		private TextView tvDelete;// 删除车辆
		private TextView tvCarNum;// 车牌号
	}
}
