/*
 * Lists prepayment history, one row per ArrearageBean, with item name, amount, house, pay date,
 * bill date, item type and settle type. The amount is split into integer and fractional parts for
 * two text views. The pay date is parsed from the epoch milliseconds that sit between '(' and '+'
 * in the date string. Rows reuse convertView, and every field is rewritten on each call.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.lanvezo.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预缴费用历史记录
 */
public class Prepay_History_Show_Adapter extends BaseAdapter {
	private Context context;
	private List<ArrearageBean> list = new ArrayList<ArrearageBean>();

	public Prepay_History_Show_Adapter(Context context, List<ArrearageBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 得到item的ID
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 从列表中移除指定项
	 */
	public void getDelete(HomeBean object) {
		// Removes the first element equal to object through List.remove(Object); the list only
		// redraws after notifyDataSetChanged.
		list.remove(object);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ArrearageBean arrearage1 = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.prepay_history_item, null);
		}
		TextView tv_itemname = (TextView) convertView.findViewById(R.id.tv_itemname);// 名字
		TextView txt_totalmoney = (TextView) convertView.findViewById(R.id.txt_totalmoney);// 总金额
		TextView txt_totalmoney1 = (TextView) convertView.findViewById(R.id.txt_totalmoney1);// 总金额1
		TextView tv_room = (TextView) convertView.findViewById(R.id.tv_room);// 房间
		TextView tv_paydate = (TextView) convertView.findViewById(R.id.tv_paydate);// 缴费日期
		TextView tv_billdate = (TextView) convertView.findViewById(R.id.tv_billdate);// 账单日期
		TextView tv_itemtype = (TextView) convertView.findViewById(R.id.tv_itemtype);// 费用类型
		TextView tv_settletype = (TextView) convertView.findViewById(R.id.tv_settletype);// 结算方式
		tv_itemname.setText(arrearage1.getTollItem());

		// The amount is split at the first dot, e.g. "12.50" gives "12" and ".50"; with no dot
		// the whole amount goes in the first part.
		String amount = arrearage1.getAmount();
		String moneyNeke = "";
		String moneyhou = "";
		//截取小数点
		if (amount.indexOf(".") > -1) {

			moneyNeke = amount.substring(0, amount.indexOf("."));
			moneyhou = amount.substring(amount.indexOf("."), amount.length());
		} else {
			moneyNeke = amount;
		}

		txt_totalmoney.setText(moneyNeke);//
		txt_totalmoney1.setText(moneyhou);//
		tv_room.setText(arrearage1.getHouse());

		String date = arrearage1.getDate();
		tv_paydate.setText("");
		//获得缴费时间
		if (date.indexOf("(") > 0 && date.indexOf("+") > date.indexOf("(")) {
			// Parsing runs only when '(' is past the first character and a '+' follows it. The
			// text between must be all digits, or Long.parseLong throws NumberFormatException; for
			// example, '(1234+' yields 1234 milliseconds after the epoch.
			String date2 = date.substring(date.indexOf("(") + 1, date.indexOf("+"));
			long s = Long.parseLong(date2);
			Date dat = new Date();
			dat.setTime(s);
			// The pattern keeps only year, month and day, formatted in the device's default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sd = sdf.format(dat);
			// The pay date is cleared first, so a date that does not match leaves it empty.
			tv_paydate.setText("" + sd);
		}


		// The bill date is shown as given, unlike the parsed pay date.
		tv_billdate.setText(arrearage1.getCalcDate());
		tv_itemtype.setText(arrearage1.getType());
		tv_settletype.setText(arrearage1.getSettleType());

		return convertView;
	}

}
