/*
 * Shows fee items as rows with the item name, the house number and the balance prefixed by a
 * currency sign. getDelete removes an item by index from the same list the rows are drawn from.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.FeeBeforeItemBean;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收费项目列表适配器
 */
public class FeeBeforeListAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String tag = FeeBeforeListAdapter.class.getSimpleName();
	/**
	 * Replaced by the constructor argument, so the adapter shares the caller's list.
	 */
	private List<FeeBeforeItemBean> list = new ArrayList<FeeBeforeItemBean>();
	private Context context;

	public FeeBeforeListAdapter(Context context, List<FeeBeforeItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FeeBeforeItemBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An index outside 0..size-1 throws inside the try, and the exception is caught and ignored,
	 * leaving the list unchanged. No view notification happens here.
	 */
	public void getDelete(int pos) {
		try {
			list.remove(pos);// 删除
		} catch (Exception e) {
		}
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		// Each call inflates a new row instead of reusing the recycled view. This is why the
		// house-number text is always set freshly in one of the two branches.
		final FeeBeforeItemBean bean = list.get(arg0);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.jz_item_before_fee_list, null);
		TextView txtTollItemName = (TextView) view.findViewById(R.id.txt_TollItemName);
		TextView txtHouseNumber = (TextView) view.findViewById(R.id.txt_HouseNumber);
		TextView txtBalanceAmount = (TextView) view.findViewById(R.id.txt_BalanceAmount);

		txtTollItemName.setText(bean.getTollItemName() + "");
		// TextUtils.isEmpty is true for both null and "", so either case shows the 无房间
		// placeholder.
		if (!TextUtils.isEmpty(bean.getHouseNumber())) {
			txtHouseNumber.setText(bean.getHouseNumber() + "");
		} else {
			txtHouseNumber.setText("无房间");
		}
		txtBalanceAmount.setText("\u00A5" + bean.getBalanceAmount());

		return view;
	}
}
