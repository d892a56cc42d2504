/*
 * Lists parking payment records from CarBean and picks labels by pay type. Type 1 shows a parking
 * fee with lot, optional plate and entry and exit times. Type 2 shows a monthly card renewal with
 * card number, plate and payment date. Any other type leaves those fields as the layout has them.
 * A delete tap opens a confirm dialog through CommonUtils. Confirming asks the hosting
 * ParkFeeRecordActivity to delete by car id, then drops the row locally and refreshes, so the
 * context must be that activity.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class ParkFeeRecordAdapter extends BaseAdapter{
	
	private static final String tag = ParkFeeRecordAdapter.class
			.getSimpleName();

	private Context context;
	
	/**
	 * The list is public and shared with the listener, which removes entries from it directly.
	 */
	public List<CarBean> carList;
	
	/**
	 * This holds the row of the last tapped delete or refund view. It is written by the listener
	 * and read later by the confirm handler.
	 */
	public int position;
	
	/**
	 * One listener serves every row and button, and it tells rows apart by their view tags.
	 */
	private EditClickListener editListener;
	
	public ParkFeeRecordAdapter(Context context,List<CarBean> carList) {	
		this.carList = carList;
		this.context = context;
		editListener = new EditClickListener();
	}
	
	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int index) {
		return carList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.jz_item_park_fee_record, null);
		LinearLayout layCarNum = (LinearLayout)convertView.findViewById(R.id.lyCarNum);
		TextView tvCarNum = (TextView)convertView.findViewById(R.id.tvCarNum);
		TextView tvFeeType = (TextView)convertView.findViewById(R.id.tvFeeType);
		TextView tvFeeNum = (TextView)convertView.findViewById(R.id.tvFeeNum);
		TextView tvParkingLot = (TextView)convertView.findViewById(R.id.tvParkingLot);
		TextView tvCarInDate = (TextView)convertView.findViewById(R.id.tvCarInDate);
		TextView tvCarOutDate = (TextView)convertView.findViewById(R.id.tvCarOutDate);
		
		View layDelete = convertView.findViewById(R.id.layDelete);
		View layApplyRefund = convertView.findViewById(R.id.layApplyRefund);
		
		layDelete.setOnClickListener(editListener);
		
		layApplyRefund.setOnClickListener(editListener);
		
		// The position tags let the shared listener find which record was tapped.
		layDelete.setTag(pos);
		layApplyRefund.setTag(pos);
		
		CarBean carBean = carList.get(pos);
		if(carBean.getPayType() == 1){
			tvFeeType.setText("缴停车费");
			tvParkingLot.setText(carBean.getCarParkingLot());
			
			// The plate row is shown only for a non-empty plate. Otherwise it keeps the layout's
			// own visibility, since every row is freshly inflated.
			if(!TextUtils.isEmpty(carBean.getCarNum())){
				layCarNum.setVisibility(View.VISIBLE);
				tvCarNum.setText("车牌号: "+carBean.getCarNum());
			}
			tvCarInDate.setText("进场时间: "+carBean.getCarInDate());
			tvCarOutDate.setText("出场时间: "+carBean.getCarOutDate());
		}else if(carBean.getPayType() == 2){
			
			tvFeeType.setText("月卡续费");
			tvParkingLot.setText("月卡卡号: "+carBean.getCardNo());
			tvCarInDate.setText("车牌号: "+carBean.getCarNum());
			tvCarOutDate.setText("缴费时间: "+carBean.getPayDate());
		}
		
		// The amount is appended to an empty string so it is set as text, not read as a resource
		// id.
		tvFeeNum.setText(carBean.getPayAmount()+"");
		
		convertView.setTag(pos);
		
		return convertView;
	}

	class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The Integer tag set in getView is read here. Only layDelete has an action, and other
			// ids fall through to default.
			position = ((Integer) v.getTag());
			switch (v.getId()) {
			case R.id.layDelete:// 删除
				
				CommonUtils.showInfoNoticeDialog(context, "您确定要删除记录吗？");
				
				// The shared confirm button gets a new listener on each tap, so only the latest
				// tapped row is acted on.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						((ParkFeeRecordActivity)context).deleteParkFeeRecord(carList.get(position).getCarId());
						
						// The removal must follow the activity call, which reads
						// carList.get(position). Removing first would shift the rows and send the
						// next record's id.
						carList.remove(position);
						notifyDataSetChanged();
					}
				});
				
				break;
			default:
				break;
			}
		}

	}
}
