/*
 * Fills a two-column grid of payment service cells from PayBean entries, with the cell text chosen
 * by payType. Each bean's paymentNo is both the drawable resource shown in the cell and the tag on
 * its pay button. The count is padded to an even number so the last row is full, and cells past
 * the list are blanked. A shared click listener compares the pay button's tag with two drawable
 * ids. It starts the matching activity, or RegisterDialog when CommonUtils.isLogin() is false.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DisplayUtil;
import com.lanvezo.activity.R;

import java.util.List;

public class PaymentServiceAdapter extends BaseAdapter {
	/**
	 * Holds the last intent built by the click listener; every matching tap replaces it.
	 */
	Intent intent;
	/**
	 * Grid width in pixels; each cell is half of it wide and a fifth of it high, less 10 scaled by
	 * DisplayUtil.DisplayDensity.
	 */
	private int width;
	private Context mContext;
	private List<PayBean> payList;
	private EditBillClickListener editDealListener;
	public PaymentServiceAdapter(int width, Context mContext, List<PayBean> payList) {
		this.width = width;
		this.mContext = mContext;
		this.payList = payList;
		editDealListener = new EditBillClickListener();
	}

	@Override
	public int getCount() {
		// Rounds the count up to even: 5 beans give 5 + (2 - 1) = 6 cells, and 4 stay 4. getItem
		// only works below payList.size().
		if (payList.size() % 2 == 0) {
			return payList.size();
		}
		return payList.size() + (2 - payList.size() % 2);
	}

	@Override
	public Object getItem(int position) {
		return payList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.jz_item_payment_service, null);
		}

		ImageView itemimg = (ImageView) convertView.findViewById(R.id.itemimg);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		View layMoney = convertView.findViewById(R.id.layMoney);
		TextView tvMoneyType = (TextView) convertView.findViewById(R.id.tvMoneyType);
		TextView tvMoneyNum = (TextView) convertView.findViewById(R.id.tvMoneyNum);
		TextView tvMoneyUnit = (TextView) convertView.findViewById(R.id.tvMoneyUnit);
		TextView tvGoPay = (TextView) convertView.findViewById(R.id.tvGoPay);
		tvGoPay.setOnClickListener(editDealListener); //点击去缴费
		TextView tvGoJilu = (TextView) convertView.findViewById(R.id.tvGoJilu);//点击去交费记录
		final LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.layPaymentService);
		// Example: width 1080 and DisplayDensity 3 give a cell 540 wide and 216 - 30 = 186 high.
		rl.setLayoutParams(new LinearLayout.LayoutParams(this.width / 2,
				this.width / 5 - (int) (10 * DisplayUtil.DisplayDensity)));

		if (position < payList.size()) {
			final PayBean bean = payList.get(position);
			// paymentNo is used as a drawable resource id here and also set as the row view's tag.
			itemimg.setImageResource(bean.getPaymentNo());
			convertView.setTag(bean.getPaymentNo());
			if (bean.getPayType() == 1) { //1.欠费，2.预缴，3.缴费记录
				tvName.setText("费用查缴");
				tvMoneyType.setText("欠费");
				tvMoneyNum.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(bean.getPayAmount())));
				tvMoneyUnit.setText("元");
				tvGoPay.setVisibility(View.VISIBLE); //去缴费按钮显示
				tvGoPay.setTag(bean.getPaymentNo());
			} else if (bean.getPayType() == 2) {
				tvName.setText("预缴物业费");
				tvMoneyType.setText("余额");
				tvMoneyNum.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(bean.getPayAmount())));
				tvMoneyUnit.setText("元");
				tvGoPay.setVisibility(View.VISIBLE); //去缴费按钮显示
				tvGoPay.setTag(bean.getPaymentNo());
			} else if (bean.getPayType() == 3) {
				tvName.setText("物业缴费记录");
				tvMoneyType.setText("");
				tvMoneyNum.setText("");
				tvMoneyUnit.setText("");
				tvGoPay.setVisibility(View.GONE);
				// A null tag makes the click listener return at once, so this cell's hidden button
				// does nothing.
				tvGoPay.setTag(null);
			}
			// The money block shows only when payStatus is 1, whatever the payType.
			if (bean.getPayStatus() == 1) {
				layMoney.setVisibility(View.VISIBLE); //欠费金额显示
			} else {
				layMoney.setVisibility(View.GONE); //欠费金额隐藏
			}
		} else {
			// Padding cell: the image, tags, name, money block and button are all cleared, since a
			// recycled view may still hold a real bean's content.
			itemimg.setImageDrawable(null);
			convertView.setTag(null);
			tvName.setText("");
			layMoney.setVisibility(View.GONE);
			tvGoPay.setVisibility(View.GONE);
			tvGoPay.setTag(null);
		}
		return convertView;
	}

	class EditBillClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tvGoPay:
					Object paymentNo = v.getTag(); //缴费单号
					if (null == paymentNo) {
						return;
					}
					// The tag is parsed back to an int for comparison with the drawable ids; a
					// value matching neither starts nothing.
					int paymentNoStr = Integer.valueOf(paymentNo.toString());//字符串转换成int
					if (paymentNoStr == R.drawable.jz_qfjn_default) { // 欠费缴纳
						if (CommonUtils.isLogin()) { // 判断登录
							intent = new Intent(mContext, Arrearage_Quiry.class);
						} else {
							intent = new Intent(mContext, RegisterDialog.class);
						}
						mContext.startActivity(intent);
					} else if (paymentNoStr == R.drawable.jz_yj_default) { //预缴物业费
						if (CommonUtils.isLogin()) { // 判断登录
							intent = new Intent(mContext, PrepayPropertyFeeActivity.class);
						} else {
							intent = new Intent(mContext, RegisterDialog.class);
						}
						mContext.startActivity(intent);
					}

					break;
			}
		}
	}
}
