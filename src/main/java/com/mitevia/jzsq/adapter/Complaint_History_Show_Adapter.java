/*
 * Shows a complaint history with one inflated row per ComplaintBean: bill number, type, submit
 * date, description, a colour-coded state, result, and an attachment grid when attachments exist.
 * Rows in the "已完成" state get an evaluate button. EvaluateClickListener copies the evaluation
 * fields into a new bean and starts EvaluateServerActivity for a result through the hosting
 * Complaint_History_Show, which the context must be.
 */
package com.mitevia.jzsq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Complaint_History_Show;
import com.mitevia.jzsq.activity.EvaluateServerActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.ComplaintBean;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.AccessoriesView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Complaint_History_Show_Adapter extends BaseAdapter {

	private Context context;
	private List<ComplaintBean> list = new ArrayList<ComplaintBean>();
	/**
	 * Handed to each row's AccessoriesView through bindActivty.
	 */
	private Activity ACactivity;

	public Complaint_History_Show_Adapter(Activity acactivity, Context context,
			List<ComplaintBean> complaintlist) {
		this.context = context;
		this.ACactivity = acactivity;
		this.list = complaintlist;
		evaluateListener = new EvaluateClickListener();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Removes by equals from the shared list. As with any BaseAdapter, the row stays on screen
	 * until notifyDataSetChanged is called.
	 */
	public void getDelete(ComplaintBean complaintBean) {
		list.remove(complaintBean);
	}

	private EvaluateClickListener evaluateListener;
	/**
	 * Holds the row of the last evaluate click and stays -1 until one happens. The getView
	 * parameter of the same name shadows it.
	 */
	public int position = -1;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ComplaintBean complaintbean = list.get(position);

		convertView = LayoutInflater.from(context).inflate(
				R.layout.complaint_history_show_item, null);
		TextView tv_billno = (TextView) convertView
				.findViewById(R.id.tv_billno);
		TextView txtctype = (TextView) convertView.findViewById(R.id.txtctype);
		TextView txtcdate = (TextView) convertView.findViewById(R.id.txtcdate);
		TextView txtcinfo = (TextView) convertView.findViewById(R.id.txtcinfo);
		TextView txtcstate = (TextView) convertView
				.findViewById(R.id.txtcstate);
		TextView txtcresult = (TextView) convertView
				.findViewById(R.id.txtcresult);
		TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);
		AccessoriesView mGridView = (AccessoriesView) convertView
				.findViewById(R.id.accessories);
		mGridView.bindActivty(ACactivity);
		View layEvaluate=convertView.findViewById(R.id.layEvaluate);
		// The line and grid are shown only for a non-empty attachment list; otherwise they keep
		// the layout's visibility. Any exception from bind is swallowed, which leaves the grid
		// visible but unfilled.
		if (complaintbean.getAccessories() != null) {
			List<Accessory> accessories = complaintbean.getAccessories();
			if (accessories != null && accessories.size() > 0) {
				tv_line.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.VISIBLE);
				try {
					mGridView.bind(accessories);
				} catch (Exception e) {
				}
			}
		}

		tv_billno.setText(complaintbean.getBillNo());
		txtctype.setText(complaintbean.getComplaintType() + "");

		String submitDate = complaintbean.getSubmitDate().toString();
		// Handles dates like "/Date(1500000000000+0800)/": the millisecond count between "(" and
		// "+" is formatted locally. Only a "(" followed later by a "+" is parsed.
		if (submitDate.indexOf("(") > 0 && submitDate.indexOf("+") > submitDate.indexOf("(")) {

			String dd = submitDate.substring(submitDate.indexOf("(") + 1,
					submitDate.indexOf("+"));
			// The zone offset after "+" is ignored. A non-numeric run between the brackets makes
			// parseLong throw.
			long lcc = Long.parseLong(dd);
			System.out
					.println(lcc + "-+-----------------+-+--+-++--+-++--++-+-+--+");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date2 = new Date();
			date2.setTime(lcc);
			txtcdate.setText(formatter.format(date2) + "");
		} else {
			txtcdate.setText(submitDate);
		}

		txtcinfo.setText(complaintbean.getDescription() + "");
		
		// The colour depends on the exact state text: "等待受理" or "未提交" is blue, "处理中" is orange,
		// and anything else is color78.
		if (complaintbean.getState().toString().equals("等待受理")||complaintbean.getState().toString().equals("未提交")){
			txtcstate.setTextColor(context.getResources().getColor(R.color.polyblue));
		}else if (complaintbean.getState().toString().equals("处理中")){
			txtcstate.setTextColor(context.getResources().getColor(R.color.polyorange));
		}else{
			txtcstate.setTextColor(context.getResources().getColor(R.color.color78));
		}

		txtcstate.setText(complaintbean.getState() + "");
		txtcresult.setText(complaintbean.getResult() + "");
		
		// Only completed complaints show the evaluate area, and the button's position tag tells
		// the shared listener which bean to use. The label becomes "查看评价" once EvaluateTime
		// formats to a non-empty date; otherwise the layout's label stays.
		if ("已完成".equals(complaintbean.getState())){
			
			Button btnWaitEvaluate=(Button)convertView.findViewById(R.id.btnWaitEvaluate);
			btnWaitEvaluate.setTag(position);
			btnWaitEvaluate.setOnClickListener(evaluateListener);
			
			layEvaluate.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(DateUtil.getCommonDate(complaintbean.getEvaluateTime()))){//已完成评价
				btnWaitEvaluate.setText("查看评价");
			}
		}else{
			layEvaluate.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	class EvaluateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent it=new Intent(context, EvaluateServerActivity.class);
			
			ComplaintBean bean;
			position = (Integer) view.getTag();
			bean = list.get(position);
			
			// Only the three ratings, the evaluation text and the bill number are copied into a
			// fresh bean for the extra. The button's current label goes along as evaluate_option,
			// and request code 305 identifies this request when the result returns to
			// Complaint_History_Show.
			ComplaintBean complaint=new ComplaintBean();
			complaint.setServiceAttitude(bean.getServiceAttitude());
			complaint.setServiceEfficient(bean.getServiceEfficient());
			complaint.setServiceQuality(bean.getServiceQuality());
			complaint.setEvaluateContent(bean.getEvaluateContent());
			complaint.setBillNo(bean.getBillNo());
			
			it.putExtra("EvaluateBean", complaint);
			it.putExtra("evaluate_option", ((Button) view).getText().toString());
			
			it.putExtra("EvaluateType", 401);
			
			((Complaint_History_Show) context).startActivityForResult(it,305);
		}
	}
}
