/*
 * Draws each payment record in the activity's carList as a row whose text depends on the record's
 * pay type, with a checkbox showing its tick state. Taps on the row areas go to a single shared
 * EditClickListener. It reads the row index from the view tag and calls
 * ParkInvoiceActivity.CelectParkItem, so the Context must be that activity.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.CarInvoiceBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class ParkInvoiceAdapter extends BaseAdapter{
	
	private final static String tag = ParkInvoiceAdapter.class.getSimpleName();

	private Context context;
	public List<CarInvoiceBean> carList;

	/**
	 * Index of the last tapped row, set by EditClickListener and read later by the delete-confirm
	 * callback.
	 */
	public int position;
	private EditClickListener editListener;
	
	public ParkInvoiceAdapter(Context context,List<CarInvoiceBean> carList) {
		this.carList = carList;
		this.context = context;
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
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout's defaults, including the hidden car-number row.
		View view = LayoutInflater.from(context).inflate(R.layout.jz_item_park_fee_invoiceitem, null);

		CheckBox cbDefaultClientCode = (CheckBox) view.findViewById(R.id.cbDefaultClientCode);
		RelativeLayout ryDefaultClientCode = (RelativeLayout) view.findViewById(R.id.ryDefaultClientCode);
		ryDefaultClientCode.setOnClickListener(editListener);
		// The tag holds the row index that EditClickListener casts back to Integer.
		ryDefaultClientCode.setTag(position);
		LinearLayout lyDefaultClientCode = (LinearLayout) view.findViewById(R.id.lyDefaultClientCode);
		lyDefaultClientCode.setOnClickListener(editListener);
		lyDefaultClientCode.setTag(position);
		LinearLayout lyCarNum = (LinearLayout) view.findViewById(R.id.lyCarNum);//车牌号布局
		
		TextView tvCarNum = (TextView) view.findViewById(R.id.tvCarNum);//车牌号
		TextView tvFeeType = (TextView) view.findViewById(R.id.tvFeeType);//缴费类别
		TextView tvFeeNum = (TextView) view.findViewById(R.id.tvFeeNum);//缴费金额
		TextView tvParkingLot = (TextView) view.findViewById(R.id.tvParkingLot);//停车场
		TextView tvCarInDate = (TextView) view.findViewById(R.id.tvCarInDate);//进场时间
		TextView tvCarOutDate = (TextView) view.findViewById(R.id.tvCarOutDate);//出场时间
		
		view.setTag(position);
		
		CarInvoiceBean CarInvoice = carList.get(position);
		
		// Only pay types 1 and 2 fill the text fields; any other type shows just the amount and
		// the checkbox over the layout defaults.
		if(CarInvoice.getPayType() == 1){//停车费缴纳
        	tvFeeType.setText("缴停车费");
        	tvParkingLot.setText(CarInvoice.getCarParkingLot());
        	// The car-number row is shown only for type 1 records that have a non-empty number.
        	if (!TextUtils.isEmpty(CarInvoice.getCarNum())) {
        		//是否显示车牌号布局
        		lyCarNum.setVisibility(View.VISIBLE);
        		tvCarNum.setText("车牌号: " + CarInvoice.getCarNum());
			}
        	tvCarInDate.setText("进场时间: " + CarInvoice.getCarInDate());
        	tvCarOutDate.setText("出场时间: " + CarInvoice.getCarOutDate());
        }else if(CarInvoice.getPayType() == 2){//月卡续费
        	tvFeeType.setText("月卡续费");
        	tvParkingLot.setText("月卡卡号: " + CarInvoice.getCardNo());
        	tvCarInDate.setText("车牌号: " + CarInvoice.getCarNum());
        	tvCarOutDate.setText("缴费时间: " + CarInvoice.getPayDate());
        }
		tvFeeNum.setText(""+CarInvoice.getPayAmount());
		// The checkbox only mirrors the bean's tick; the activity's CelectParkItem changes the
		// tick and calls notifyDataSetChanged.
		cbDefaultClientCode.setChecked(CarInvoice.isCelect());
		
		return view;
	}
	

	class ViewHolder {
		CheckBox cbDefaultClientCode;
		LinearLayout lyDefaultClientCode;
		TextView tvFeeType;
		TextView tvFeeNum;
		TextView tvParkingLot;
		TextView tvCarInDate;
		TextView tvCarOutDate;
	}

	class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.layDelete:
				//删除
				CommonUtils.showInfoNoticeDialog(context, "您确定要删除记录吗？");
				// The remove runs only once the shared confirm button is pressed, and it uses the
				// position stored at tap time.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						((ParkInvoiceActivity) context).CelectParkItem(carList.get(position).getCarId());
						carList.remove(position);
						// 刷新
						notifyDataSetChanged();
					}
				});
				break;
			// Both click areas toggle the same row through the activity, which also updates the
			// total.
			case R.id.lyDefaultClientCode:
				((ParkInvoiceActivity) context).CelectParkItem(position);
				break;
			case R.id.ryDefaultClientCode:
				((ParkInvoiceActivity) context).CelectParkItem(position);
				break;
			}
		}
	}
}
