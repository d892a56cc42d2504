/*
 * Binds the progress steps to list rows as a timeline. Each row shows the step title, "处理人: "
 * followed by the handler name, and the deal time. The first row gets the dian_1 dot and blue
 * text, and the other rows get dian_2 with the layout's default colours.
 */
package com.mitevia.jzsq.activity.applyhistoryinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class Apply_History_Info_Adapter extends BaseAdapter {

	private List<ApplyInfoBean> list = new ArrayList<ApplyInfoBean>();
	private Context context;
	private String State = "", BillNo = "";

	public Apply_History_Info_Adapter(Context context, List<ApplyInfoBean> list,
			String state, String billNo) {
		this.context = context;
		// The list is stored by reference and must be non-null, since getCount and getView read it
		// directly.
		this.list = list;
		this.State = state;
		this.BillNo = billNo;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//从列表中删除指定的进度记录
	public void getDelete(ApplyInfoBean map) {
		// ApplyInfoBean does not override equals, so this removes that same instance if it is in
		// the list.
		list.remove(map);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ApplyInfoBean map = list.get(position); 
		// A new row is inflated on every call instead of reusing convertView, so rows after the
		// first never carry over the blue colours set for position 0.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.apply_history_info_item, null);

		ImageView iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
		TextView txttime = (TextView) convertView.findViewById(R.id.txtfroom);
		TextView tv_person = (TextView) convertView.findViewById(R.id.tv_person);
		TextView txtdynamic = (TextView) convertView.findViewById(R.id.txtfuproject);
		TextView txtdate = (TextView) convertView.findViewById(R.id.txtfudate);

		if (position == 0) {
			iv_dot.setImageResource(R.drawable.dian_1);
			txttime.setTextColor(context.getResources().getColor(R.color.polyblue));
			tv_person.setTextColor(context.getResources().getColor(R.color.polyblue));
			txtdynamic.setTextColor(context.getResources().getColor(R.color.polyblue));
			txtdate.setTextColor(context.getResources().getColor(R.color.polyblue));
		}else {
			iv_dot.setImageResource(R.drawable.dian_2);
		}

		txttime.setText(map.getTitle());
		txtdynamic.setText("处理人: "+ map.getName());
		txtdate.setText(map.getDealTime());

		return convertView;
	}

}
