/*
 * Lets the user pick a start and end month, checks the range, and opens a history list for it. The
 * title comes from the "type" extra when present, and the title decides which list activity is
 * launched. Both month fields share one date picker dialog, and num records which field the next
 * chosen date goes to. getClickNull validates the fields and, on failure, posts a code to handler,
 * which shows the matching toast. On success it fills ymd and endymd for the launch.
 */
package com.mitevia.jzsq.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class Apply_Complaint extends BaseActivity implements View.OnClickListener{

	/**
	 * Registered in setUpViewAndData and unregistered in onDestroy, so the two calls must stay
	 * paired.
	 */
	private MyReceiver mReceiver = new MyReceiver();

	private Handler handler;
	private String titles = "服务申请单";
	private String type;
	 
	private ImageButton btnback;

	private TextView txtleft;

	private TextView txttitle;
	private TextView txtsucmail;
	private ImageButton btnmenu;
	private Intent intent;
	
	/**
	 * Target of the shared picker: 1 means the start field, any other value (2 is used) means the
	 * end field.
	 */
	private int num = 0;
	private TextView showDate = null;
	private TextView showEndDate = null;
	private Dialog mdialog;
	private int mYear;
	private int mMonth;
	private int mDay;

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private Calendar calendar = null;
	/**
	 * Query bounds as yyyy-MM-dd, set only when getClickNull passes and then sent as extras.
	 */
	private String ymd = null;
	private String endymd = null;
	private String dymd = null;
	private ClientCodeView clientCodeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.apply_complaint);

		findViews();
		IntentFilter filter = new IntentFilter("receiver_not_bind_client_code");
		filter.addAction("service_type_changed");
		registerReceiver(mReceiver, filter);
		// Created with no looper argument, so it delivers on the thread running setUpViewAndData;
		// getClickNull posts codes 1, 2, 3 and 5 to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(Apply_Complaint.this, "请选择起止日期", 1).show();
					break;
				case 2:
					Toast.makeText(Apply_Complaint.this, "起始日期不能大于当前日期",
							1).show();
					break;
				case 3:
					Toast.makeText(Apply_Complaint.this, "起止日期不能大于12个月",
							1).show();
					break;
				case 4:
					Toast.makeText(Apply_Complaint.this, "截止日期不能大于当前时间",
							1).show();
					break;
				case 5:
					Toast.makeText(Apply_Complaint.this, "截止日期不能小于起始日期",
							1).show();
					break;

				default:
					break;
				}
			}

		};

	}

	public void findViews() {

		intent = getIntent();
		// A non-empty type extra replaces the default title and is kept in type, which is
		// forwarded when the complaint list is opened.
		if (!TextUtils.isEmpty(intent.getStringExtra("type"))) {
			titles = intent.getStringExtra("type");
			type = titles;
		}
		// 顶部标题栏对象
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack()); // 返回事件

		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("" + titles);

		Calendar c = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		c.setTime(date); // 设置当前日期
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH); // 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取日

		// Calendar months are zero-based, so 1 is added before padding: for mMonth 2 and day 7 the
		// parts are 03 and 07. E (yyyyMMdd for today) becomes the comparison value c in
		// getClickNull.
		StaticBean.DDATE = mYear + "-" + (((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1));
		StaticBean.E = mYear +""+ (((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)) + ""
				+ ((mDay < 10) ? ("0" + mDay) : (mDay));


		dymd = mYear + "-" + ((((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "-") + (((mDay < 10) ? ("0" + mDay) : (mDay)));

		showDate = (TextView) findViewById(R.id.edtstarttimeac);
		showDate.setOnClickListener(this);
		
		// Without the +1 this shows the previous month by its one-based number, e.g. mMonth 4
		// shows 04. In January mMonth is 0, which is swapped for 1, so the field shows month 01 of
		// the current year instead of 00.
		showDate.setText("" + mYear + "-" + ((mMonth < 10) ? ("0" + (mMonth == 0 ? 1 : mMonth))  : (mMonth)) + "");

		showEndDate = (TextView) findViewById(R.id.edtendtimeac);
		showEndDate.setOnClickListener(this);
		
		showEndDate
				.setText("" + mYear + "-" + ((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "");
		
		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			
			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Apply_Complaint.this);
			}
			
			@Override
			public void onClientCodeChanged(String clientCode) {
				
				
			}
		});
	}
	
	/**
	 * showDialog calls onCreateDialog the first time, so mdialog is already set when it is
	 * searched below.
	 */
	private void showStartTimeDialog(){
		num = 1;
		showDialog(SHOW_DATAPICK);
		
		int SDKVersion = getSDKVersionNumber();
		System.out.println("SDKVersion = " + SDKVersion);
		DatePicker datePicker = findDatePicker((ViewGroup) mdialog.getWindow().getDecorView());
		if (datePicker != null) {
			try {
				// The picker's inner layout differs by level: below 11 the spinners are its first
				// child, above 14 one level deeper, and 11 to 14 are left alone. Any cast or index
				// failure while hiding the third child is only printed.
				if (SDKVersion < 11) {
					ViewGroup mSpinners = (ViewGroup) datePicker.getChildAt(0);
					mSpinners.getChildAt(2).setVisibility(View.GONE);
				} else if (SDKVersion > 14) { //Android sdk 4.0 之后
					ViewGroup parentView = (ViewGroup)datePicker.getChildAt(0);
					ViewGroup mSpinners = (ViewGroup)parentView.getChildAt(0);
					mSpinners.getChildAt(2).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	public void clickStartDate(View v){
		showStartTimeDialog();
	}
	
	private void showEndTimeDialog(){
		num = 2;
		showDialog(SHOW_DATAPICK);
		
		int SDKVersion = getSDKVersionNumber();
		System.out.println("SDKVersion = " + SDKVersion);
		DatePicker datePicker = findDatePicker((ViewGroup) mdialog.getWindow().getDecorView());
		if (datePicker != null) {
			try {
				if (SDKVersion < 11) {
					ViewGroup mSpinners = (ViewGroup) datePicker.getChildAt(0);
					mSpinners.getChildAt(2).setVisibility(View.GONE);
				} else if (SDKVersion > 14) { //Android sdk 4.0 之后
					ViewGroup parentView = (ViewGroup)datePicker.getChildAt(0);
					ViewGroup mSpinners = (ViewGroup)parentView.getChildAt(0);
					mSpinners.getChildAt(2).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void clickEndDate(View v){
		showEndTimeDialog();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity caches the dialog per id, so this runs once and one listener serves both
		// fields. It reads num when a date is set, which is why each show method sets num before
		// showDialog.
		mdialog = null;
		switch (id) {
		case SHOW_DATAPICK:
			calendar = Calendar.getInstance();
			mdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
						// 设置一旦用户选择好了日期后立即要做的事情
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Only year and month are kept, as yyyy-MM, the format getClickNull
							// parses; monthOfYear 0 becomes 01.
							if (num == 1) {
								showDate.setText("" + year + "-"
										+ (((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "");
							} else {
								showEndDate.setText("" + year + "-"
										+ (((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "");
							}

						}

					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), // 传入的月份要比实际少1
							calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return mdialog;
	}

	/**
	 * Depth-first search in child order; returns the first DatePicker found, or null when none
	 * exists or group is null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null) 
                    	return result;
                }
            }
        }
        return null;
    }
	
	/**
	 * Build.VERSION.SDK is a string; text that is not a number yields 0, which takes the below-11
	 * branch.
	 */
	public static int getSDKVersionNumber() {   
       int sdkVersion;   
       try {   
    	  sdkVersion = Integer.valueOf(Build.VERSION.SDK);   
       } catch (NumberFormatException e) {   
           sdkVersion = 0;   
       }     
       return sdkVersion;   
    }

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	// 查询事件
	public void clickOnlineQuerya(View v) {
		// The intent from getIntent is reused, so setClass keeps its existing extras alongside the
		// new ones.
		if (!titles.equals("")) {
			if (titles.equals("服务申请单")) {
				if (getClickNull()) {
					intent.setClass(Apply_Complaint.this,
							Apply_History_Show.class);
					intent.putExtra("ymd", ymd);
					intent.putExtra("endymd", endymd);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else {
				if (getClickNull()) {
					intent.setClass(Apply_Complaint.this,
							Complaint_History_Show.class);
					intent.putExtra("ymd", ymd);
					intent.putExtra("endymd", endymd);
					intent.putExtra("type", type);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * True only when both fields are set and three checks pass in order; each failure posts one
	 * toast code and leaves ymd and endymd unchanged.
	 */
	public boolean getClickNull() {
		boolean totals = false;

		String sd = showDate.getText().toString().trim();
		String ed = showEndDate.getText().toString().trim();
		if (sd.equals("") || ed.equals("")) {
			handler.sendEmptyMessage(1);
		} else {
			// Fixed-width yyyyMMdd integers compare in calendar order: the start uses day 01, the
			// end uses the day DateUtil.getDate gives for its month.
			int a = Integer.parseInt(sd.replaceAll("-","") + "01");
			int b = Integer.parseInt(ed.replaceAll("-","") + DateUtil.getDate(ed));
			int c = Integer.parseInt(StaticBean.E);
			String z = StaticBean.E.substring(4, 6);
			// Joda reads the yyyy-MM start as the first of that month.
			DateTime dt1 = new DateTime(sd);
			DateTime dt2 = new DateTime(ed + "-" + DateUtil.getDate(ed));
			Days betweendays = Days.daysBetween(dt1, dt2);
			// On day 01 of the current month a equals c, so a start in the current month is
			// rejected; on any later day it passes.
			if (a >= c) {
				handler.sendEmptyMessage(2);
			} else {
				// An end on or before the start's first day gives code 5; a span over 365 days
				// gives code 3.
				if (b <= a) {
					handler.sendEmptyMessage(5);
				} else if (betweendays.getDays() > 365) {
					handler.sendEmptyMessage(3);
				} else {
					ymd = showDate.getText() + "-01";
					endymd = showEndDate.getText() + "-" + DateUtil.getDate(ed);
					totals = true;
				}
			}
		}

		return totals;
	}
	
	// 返回事件
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Apply_Complaint.this.finish();
		}

	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("receiver_not_bind_client_code".equals(intent.getAction())){
				CommonUtils.showNotBindClientCodeDialog(Apply_Complaint.this);
			}
			else if("service_type_changed".equals(intent.getAction())){
				
			}
		}
		
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edtstarttimeac:
			showStartTimeDialog();
			break;
		case R.id.edtendtimeac:
			showEndTimeDialog();
			break;
		}
	}
}
