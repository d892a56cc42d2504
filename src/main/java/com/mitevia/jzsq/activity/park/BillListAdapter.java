/*
 * Binds a list of BillBean records to rows of a bill-selection list. Each getView call inflates a
 * fresh row, fills in the bill's type label, number, amount, date and selected state, and tags the
 * row and its clickable areas with the row position. Taps on the selection strip or the row body
 * go through one shared EditClickListener back to BillListsActivity.CelectParkItem, which toggles
 * the bean and refreshes this adapter; the adapter never changes selection itself.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.BillBean;
import com.lanvezo.activity.R;

import java.util.List;

public class BillListAdapter extends BaseAdapter {

	private static final String tag = BillListAdapter.class.getSimpleName();
	/**
	 * Held by reference, so beans added or flagged by the activity show up after
	 * notifyDataSetChanged.
	 */
	public List<BillBean> billList;
	private Context context;
	private EditClickListener editListener;
	/**
	 * Last position read from a clicked view's tag; only EditClickListener writes it.
	 */
	public int position;

	public BillListAdapter(Context context, List<BillBean> billList) {
		this.billList = billList;
		this.context = context;
		// One listener instance serves every row; the position travels in each view's tag rather
		// than in the listener.
		editListener = new EditClickListener();
	}

	@Override
	public int getCount() {
		return this.billList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.billList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view1 = LayoutInflater.from(this.context).inflate(
				R.layout.jz_item_billlist, null);

		CheckBox cbSelect = (CheckBox) view1.findViewById(R.id.cbSelect);

		RelativeLayout ryBillItem = (RelativeLayout) view1
				.findViewById(R.id.ryBillItem);
		ryBillItem.setOnClickListener(this.editListener);
		ryBillItem.setTag(Integer.valueOf(position));

		LinearLayout lySelect = (LinearLayout) view1
				.findViewById(R.id.lySelect);
		lySelect.setTag(Integer.valueOf(position));
		lySelect.setOnClickListener(this.editListener);
		TextView tvBillAmount = (TextView) view1
				.findViewById(R.id.tvBillAmount);
		TextView tvBillNo = (TextView) view1.findViewById(R.id.tvBillNo);
		TextView tvBillType = (TextView) view1.findViewById(R.id.tvBillType);
		TextView tvBillDate = (TextView) view1.findViewById(R.id.tvBillDate);
		view1.setTag(Integer.valueOf(position));

		BillBean totalBillItem = this.billList.get(position);
		// Type codes 1 to 4 each map to a fixed label; any other code gets a blank label.
		switch (totalBillItem.getType()) {
		case 1: {
			tvBillType.setText("现金收款");
			break;
		}
		case 2: {
			tvBillType.setText("银行托收");
			break;
		}
		case 3: {
			tvBillType.setText("预收");
			break;
		}
		case 4: {
			tvBillType.setText("核销后预收");
			break;
		}
		default: {
			tvBillType.setText(" ");
		}
		}

		tvBillNo.setText(totalBillItem.getBillNo());
		// Concatenating with an empty string turns the double into text, so an amount of 12.5
		// shows as 12.5, not 12.50.
		tvBillAmount.setText(totalBillItem.getPayAmount() + "");
		tvBillDate.setText("日期：" + totalBillItem.getDate());

		cbSelect.setChecked(totalBillItem.isSelect());

		return view1;
	}

	/**
	 * Relies on every view it is attached to carrying an Integer tag, and its cast means the
	 * adapter must be built with a BillListsActivity as its context.
	 */
	class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.lySelect:
				((BillListsActivity) BillListAdapter.this.context)
						.CelectParkItem(position);
				break;
			case R.id.ryBillItem:
				((BillListsActivity) BillListAdapter.this.context)
						.CelectParkItem(position);
				break;
			}
		}
	}

	class ViewHolder {
		CheckBox cbSelect;
		TextView tvBillAmount;
		TextView tvBillDate;
		TextView tvBillNo;
		TextView tvBillType;
		LinearLayout lySelect;
	}

}
