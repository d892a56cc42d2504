/*
 * Lets the user pick a start month and an end month for the payment-history screen, then checks
 * the range. findViews fills both fields with default months and stores today's date in
 * StaticBean.DDATE, StaticBean.E and dymd. clickStartDate and clickEndDate set num and open one
 * shared DatePickerDialog, which writes a year-month into the field num selects. getClickNull
 * validates the two fields against today: on success it stores the range in ymd and endymd, and on
 * failure it posts a code from 1 to 5 to the handler, which shows the matching toast.
 */
package com.mitevia.jzsq.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CustomerSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class Estate_Quiry extends BaseActivity {
	private ImageButton btnback,btnmenu;
	private ArrayAdapter<String> adapter; 
	private	Intent intent;
	/**
	 * Empty, so findViews adds nothing to lists and the spinner never gets a list or an adapter.
	 */
	private String[] str = {};
	private ArrayList<String> lists;
	private TextView txtleft,txtsucmail,txttitle,showDate= null,showEndDate = null;
	private CustomerSpinner roomsp;
	/**
	 * Selects which field the picker writes: 1 for the start field, any other value for the end
	 * field.
	 */
	private int num = 0;
	/**
	 * Set in onCreateDialog and read by the click methods right after showDialog to find the
	 * picker inside it.
	 */
	private Dialog mdialog;
	/**
	 * Start of the validated range as yyyy-MM-dd, set only when getClickNull returns true.
	 */
	private String ymd = null;
	private String endymd = null;
	/**
	 * Today as yyyy-MM-dd; it becomes the end of the range when the end month is the current
	 * month.
	 */
	private String dymd = null;
	
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private Handler handler;
	private int mYear;
	private int mMonth;
	private int mDay;
	private Calendar calendar = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.estate_quiry);
		findViews();
		
		// Maps the validation codes from getClickNull to toasts: 1 means a field is empty, 2 a
		// start not before today, 3 a range over 365 days, 4 an end month after the current one,
		// and 5 an end not after the start.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						Toast.makeText(Estate_Quiry.this, "请选择起止时间", 3000).show();
						break;
					case 2:
						Toast.makeText(Estate_Quiry.this, "起始时间不能大于或等于当前日期", 3000).show();
						break;
					case 3:
						Toast.makeText(Estate_Quiry.this, "起止日期不能大于12个月", 3000).show();
						break;
					case 4:
						Toast.makeText(Estate_Quiry.this, "截止日期不能大于当前时间", 3000).show();
						break;
					case 5:
						Toast.makeText(Estate_Quiry.this, "截止日期不能小于起始日期", 3000).show();
						break;
				}
			}
		};
	}
	
	
	@SuppressWarnings("unchecked")
	public void findViews() {
		
		roomsp = (CustomerSpinner) findViewById(R.id.spinneres);
		lists = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			lists.add(str[i]);
		}
        
		if (lists.size() > 0) {
			roomsp.setList(lists);
			adapter = new ArrayAdapter<String>(this, R.layout.myspinner, lists);
			roomsp.setAdapter(adapter);
		}
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(com.lanvezo.activity.R.drawable.d_topback);
	    btnback.setVisibility(View.VISIBLE);
	    btnback.setBackgroundResource(com.lanvezo.activity.R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("缴费历史");
		
		
		// This local calendar hides the field of the same name, which is only set in
		// onCreateDialog.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);// 获得一个日历的实例
		calendar.setTime(new Date());// 设置日历时间
		mYear = calendar.get(Calendar.YEAR);// 获得年份
		mMonth = calendar.get(Calendar.MONTH);// 获得月份
		mDay = calendar.get(Calendar.DATE);// 获得日期
		//当前日期
		StaticBean.DDATE = mYear + "-" + ((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1));
		StaticBean.E = mYear + "" + ((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "" +
		((mDay < 10) ? ("0" + mDay) : mDay);
		dymd = mYear + "-" + ((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "-" +
		((mDay < 10) ? ("0" + mDay) : mDay);
		
		//上月日期
		showDate = (TextView) findViewById(R.id.edtstarttimees);
		// The start field defaults to last month with no +1 on the 0-based month, so March shows
		// "03"-1 as "02". In January it wraps to December of the previous year.
		showDate.setText((mMonth == 0 ? ((mYear - 1) + "-12") : (mYear + "-" + ((mMonth < 10) ? ("0" + mMonth) : mMonth))) + "");
		
		showEndDate = (TextView) findViewById(R.id.edtendtimei);
		// The end field defaults to the current month, with the 0-based month plus 1.
		showEndDate.setText(mYear + "-" + ((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "");
		
		
	}
	
	// 开始时间
	public void clickStartDate(View v) {
		// num is set before the dialog opens, so the listener writes the chosen date into the
		// start field.
		num = 1;
		// Activity.showDialog calls onCreateDialog only the first time for this id, so later opens
		// reuse the same dialog and its last date.
		showDialog(SHOW_DATAPICK);
		
		int SDKVersion = getSDKVersionNumber();   
        System.out.println("SDKVersion = " + SDKVersion); 
        
        // Searches the dialog's view tree, because the DatePicker is nested inside the dialog's
        // layout.
        DatePicker dp = findDatePicker((ViewGroup) mdialog.getWindow().getDecorView());   
        if (dp != null) {  
            try { 
        	// Hides the third child of the picker's inner layout, reached along a different path
        	// for SDK below 11 and above 14; for 11 to 14 nothing is hidden. An unexpected layout
        	// raises an exception that is caught and printed.
        	if(SDKVersion<11){
        	    ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE); 
            }else if(SDKVersion>14)
            {
                ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE); 
        	}
            } catch (Exception e) {   
                e.printStackTrace();
            }  
        }
	}

	// 结束时间
	public void clickEndDate(View v) {
		// Same steps as clickStartDate, but num 2 makes the listener write the end field.
		num = 2;
		showDialog(SHOW_DATAPICK);
		
		
    	int SDKVersion = getSDKVersionNumber();   
        System.out.println("SDKVersion = " + SDKVersion); 
        
        DatePicker dp = findDatePicker((ViewGroup) mdialog.getWindow().getDecorView());   
        if (dp != null) {  
            try { 
        	if(SDKVersion<11){
        	    ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE); 
            }else if(SDKVersion>14)
            {
                ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE); 
        	}
            } catch (Exception e) {   
                e.printStackTrace();
            }  
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog ret = null;
		mdialog = null;
		switch (id) {
		case SHOW_DATAPICK:

			// Fills the field calendar with the current time, so the picker first opens on today.
			calendar = Calendar.getInstance();
			mdialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker arg0, int year, int monthOfYear,
						int dayOfMonth) {
					if(num  == 1){
						// Only year and month are written, as yyyy-MM; the chosen day is dropped.
						showDate.setText(year + "-" + ((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "");
					}else{
						showEndDate.setText(year + "-" + ((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "");
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			ret = mdialog;
			break;
		}
		return ret;
	}
	 /**
	  * Depth-first search that returns the first DatePicker found, or null when the group is null
	  * or holds none.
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
	  
	    // 读取系统版本号（Build.VERSION.SDK），解析失败时返回 0
	    public static int getSDKVersionNumber() {   
	  
	        int sdkVersion;   
	        try { 
	            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);   
	        } catch (NumberFormatException e) {   
	            sdkVersion = 0; 
	        }  
	        return sdkVersion;   
	    }  

	/**
	 * Checks the fields in this order: both filled, start before today, end after start, range of
	 * at most 365 days, end not past today. The first failed check posts its code and returns
	 * false.
	 */
	public boolean getClickNull() {
		String ETstartDate = showDate.getText()
				.toString().trim();
		String ETendDate = showEndDate.getText()
				.toString().trim();
		
		if (!ETstartDate.equals("") && !ETendDate.equals("")) {

			// A start of yyyy-03 becomes the integer yyyy0301, so it compares numerically with
			// nowdate.
			int startdate = Integer.parseInt(ETstartDate
					.replaceAll("-", "")
					+ "01");
			
			// The day part of the end comes from DateUtil.getDate for the end month.
			int enddate = Integer.parseInt(ETendDate
					.replaceAll("-", "")
					+ DateUtil.getDate(ETendDate));
			
			int nowdate = Integer.parseInt(StaticBean.E);
			StaticBean.E.substring(4, 6);
			
			// Joda parses the yyyy-MM start as the first day of that month; the end gets its day
			// from DateUtil.getDate before parsing.
			DateTime dsd = new DateTime(ETstartDate);
			DateTime ded = new DateTime(ETendDate+"-"+DateUtil.getDate(ETendDate));
			Days  d = Days.daysBetween(dsd,ded); 

		     // Any start in the current month passes, because day 01 is at or before today; the
		     // check fails on day 01 itself.
		     if(startdate >= nowdate){
		    	 handler.sendEmptyMessage(2);
		    	 return false;
		     }else if(enddate <= startdate){
		    	 handler.sendEmptyMessage(5);
		    	 return false;
		     }else if(d.getDays()>365){
		    	 handler.sendEmptyMessage(3);
		    	 return false;
		     }else if(enddate > nowdate){
		    	 if(Integer.parseInt(ETendDate.replaceAll("-", "")
	                        + "01") > nowdate){
		    		 handler.sendEmptyMessage(4);
			    	 return false;
			     }
		    	 else
		    	 {
		    		 ymd = showDate.getText() + "-01";
	                 endymd = dymd;
		            return true; 
		    	 }
		     }
		     else{
		    	 // The range runs from day 01 of the start month to the day DateUtil.getDate gives
		    	 // for the end month.
		    	 ymd = showDate.getText() + "-01";
	             endymd = showEndDate.getText()
	                     + "-"
	                     + DateUtil.getDate(ETendDate);
		         return true; 
		     }
		} else {
			handler.sendEmptyMessage(1);
			return false;
		}
	}

	
	/**
	 * Closes the screen when the back button is pressed.
	 */
	class ClickBack implements View.OnClickListener {

		public void onClick(View v) {
			Estate_Quiry.this.finish();
		}
		
	}
	
}
