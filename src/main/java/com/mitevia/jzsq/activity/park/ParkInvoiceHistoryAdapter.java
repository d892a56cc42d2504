/*
 * Renders each invoice record as a list row with title, amount, park, plate and date, and wires
 * the row's mail and view buttons back to ParkInvoiceHistoryActivity. Every button carries its row
 * position as a tag, and one shared listener reads that tag to call EmailItem or LookItem. The
 * list is the activity's own carList, so rows it appends show up after a notify.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mitevia.jzsq.bean.CarInvoiceBean;
import com.lanvezo.activity.R;

import java.util.List;

public class ParkInvoiceHistoryAdapter extends BaseAdapter {
	private static final String tag = ParkInvoiceHistoryAdapter.class.getSimpleName();
	private Context context;
	public List<CarInvoiceBean> carList;
	private EditClickListener editListener;
	/**
	 * Overwritten on every button click with the tag of the clicked button.
	 */
	public int position;  //当前点击的记录位置

	public ParkInvoiceHistoryAdapter(Context context, List<CarInvoiceBean> carList) {
		this.carList = carList;
		this.context = context;
		// A single listener instance serves both buttons in every row; the row is told apart by
		// the tag and the action by the view id.
		editListener = new EditClickListener();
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
		TextView tvTital;      //title
		TextView tvPayAmount;  //充值金额
		TextView tvParkingLot; //车场
		TextView tvCarNum;     //车牌号
		TextView tvCarDate;    //开票时间

		// A new row is inflated on every call and convertView is never reused, so the tags below
		// always match the current position.
		convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_park_fee_invoicehisitem, null);

		tvTital = (TextView) convertView.findViewById(R.id.tvTital);
		tvPayAmount = (TextView) convertView.findViewById(R.id.tvPayAmount);
		tvParkingLot = (TextView) convertView.findViewById(R.id.tvParkingLot);
		tvCarNum = (TextView) convertView.findViewById(R.id.tvCarNum);
		tvCarDate = (TextView) convertView.findViewById(R.id.tvCarDate);

		Button btn_MailItem = (Button) convertView.findViewById(R.id.laymail);	//邮件重发
		btn_MailItem.setOnClickListener(editListener);
		btn_MailItem.setTag(position);
		Button btn_LookItem = (Button) convertView.findViewById(R.id.laylook);  //PDF打开
		btn_LookItem.setOnClickListener(editListener);
		btn_LookItem.setTag(position);

		convertView.setTag(position);

		CarInvoiceBean carInfo = carList.get(position);
		tvTital.setText("" + carInfo.getTitle() );
		tvPayAmount.setText("" + carInfo.getPayAmount());
		tvParkingLot.setText("车场：" + carInfo.getCarParkingLot());
		tvCarNum.setText("车牌号：" + carInfo.getCarNum());
		tvCarDate.setText("开票时间：" + carInfo.getPayDate());
		return convertView;
	}
	/********************************* button 绑定事件 *****************************************/
	class EditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the position set in getView, and the cast requires the context to be a
			// ParkInvoiceHistoryActivity, otherwise a ClassCastException follows.
			position = (Integer) v.getTag();
			switch (v.getId()) {
				case R.id.laymail:  //邮件重发
					((ParkInvoiceHistoryActivity)context).EmailItem(position); //执行邮件重发
					break;
				case R.id.laylook:  //PDF打开
					((ParkInvoiceHistoryActivity)context).LookItem(position); //打开电子发票PDF
					break;
			}
		}
	}

}
