/*
 * Binds each BillBean in the activity's list to a history row showing date, title, amount, fee
 * type and payment method. The adapter keeps the list it was given, so rows the activity adds
 * followed by notifyDataSetChanged appear without rebuilding it. One EditClickListener serves
 * every row's view button: each button carries its row position in its tag, and a click calls
 * LookItem on the context. The context must therefore be a BillHistoryActivity.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mitevia.jzsq.bean.BillBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.util.List;

public class BillHistoryAdapter extends BaseAdapter {
	private static final String tag = BillHistoryAdapter.class.getSimpleName();
	/**
	 * Refers to the activity's billList rather than a separate copy, so both sides see the same
	 * rows.
	 */
	public List<BillBean> billList;
	private EditClickListener editListener;

	private Context context;
	/**
	 * Holds only the holder of the row most recently bound; it is meaningful only inside getView.
	 */
	private ViewHolder viewHolder;
	public int position;

	public BillHistoryAdapter(Context context, List<BillBean> billList) {
		this.billList = billList;
		this.context = context;
		editListener = new EditClickListener();
	}

	@Override
	public int getCount() {
		return billList.size();
	}

	@Override
	public Object getItem(int position) {
		return billList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jz_billhistory_item, null);

			viewHolder.tvBillDate = (TextView) convertView.findViewById(R.id.tvBillDate);
			viewHolder.tvBillName = (TextView) convertView.findViewById(R.id.tvBillName);
			viewHolder.tvBillAmount = (TextView) convertView.findViewById(R.id.tvBillAmount);
			viewHolder.tvBillNo = (TextView) convertView.findViewById(R.id.tvBillNo);
			viewHolder.tvBillNum = (TextView) convertView.findViewById(R.id.tvBillNum);
			viewHolder.laylook = (Button) convertView.findViewById(R.id.laylook);
			viewHolder.laylook.setOnClickListener(editListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// recycled rows must point at the current position
		viewHolder.laylook.setTag(Integer.valueOf(position));

		BillBean bill = billList.get(position);

		viewHolder.tvBillDate.setText("开票日期："+bill.getDate());
		viewHolder.tvBillName.setText("发票抬头："+bill.getTaxName());
		try {
			// Amounts that parse as doubles go through getRemainTwoDecimal; a non-numeric or null
			// amount makes Double.valueOf throw, and the raw text is shown instead.
			viewHolder.tvBillAmount.setText("" + CommonUtils.getRemainTwoDecimal(Double.valueOf(bill.getBillAmount())));
		} catch (Exception e) {
			viewHolder.tvBillAmount.setText("" + bill.getBillAmount());
		}

		viewHolder.tvBillNo.setText("缴费类型："+bill.getFeeType());
		viewHolder.tvBillNum.setText("缴费方式："+bill.getSetType());
		return convertView;
	}

	class ViewHolder {
		TextView tvBillDate, tvBillName, tvBillAmount, tvBillNo, tvBillNum;
		Button laylook;
	}

	class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the position stored on the button in getView and keeps it in the public
			// position field.
			position = (Integer) v.getTag();
			switch (v.getId()) {

			case R.id.laylook:
				((BillHistoryActivity) context).LookItem(position);

				break;

			default:
				break;
			}

		}
	}

}
