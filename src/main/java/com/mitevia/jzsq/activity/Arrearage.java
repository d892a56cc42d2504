/*
 * Lets the user pick a start and end month for the online payment history and, once the range
 * passes the checks in getClickNull, opens Arrearage_Quiry_Show with the range as first-day and
 * end-day strings. findViews reads today's date once and keeps it both in fields and in
 * StaticBean, and getClickNull compares the picked months against it. Both date fields share one
 * DatePickerDialog: clickStartDate or clickEndDate sets num, and the dialog's listener reads num
 * to choose which TextView gets the "yyyy-MM" text. Validation failures and server errors are
 * posted as message codes to handler, which shows the toasts on the thread that created it.
 */
package com.mitevia.jzsq.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;

public class Arrearage extends BaseActivity{
	private ImageButton btnback,btnmenu;
	private ClientCodeView clientCodeView;
	private TextView txttitle,txtleft,txtsucmail;
	/**
	 * Replaced by getRoomArre on a worker thread, so reads from other threads may see the old or
	 * the new lists.
	 */
	private List<ArrearageBean> complist,complists;
	private Handler handler;
	private Intent intent;
	private CustomProgressDialog progressDialog;
	/**
	 * 1 while the start month is being picked and 2 for the end month; read only when a date is
	 * set, not when the dialog opens.
	 */
	private int num=0;
	private TextView showDate=null,showEndDate=null;
	private int mYear;
	private int mMonth;
	private int mDay;
	private final static int SHOW_DATAPICK = 0;
	private final static int  DATE_DIALOG_ID = 1;
	/**
	 * ymd and endymd are written only by getClickNull just before it returns true; dymd is today
	 * as "yyyy-MM-dd".
	 */
	private String ymd=null,endymd=null,dymd=null;
	private Dialog mdialog;
	private String valcity=null;
	private String nameSpace,methodName;
	/**
	 * Written on a getValue worker thread and read by message 5 on the handler's thread.
	 */
	private String result=null;
	private Calendar calendar=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.arrearage);
		findViews();
		// Codes 1, 2, 3, 6 and 7 come from getClickNull and 5 from getValue; every code except 0
		// also closes the progress dialog.
		handler = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what) {
                    case 0:
                        startProgressDialog();
                        break;
                    case 1:
                        Toast.makeText(Arrearage.this,"请选择起止时间",3000).show();
                        Arrearage.this.stopProgressDialog();
                        break;
                    case 2:
                        Toast.makeText(Arrearage.this,"起始时间不能大于或等于当前日期",3000).show();
                        Arrearage.this.stopProgressDialog();
                        break;
                    case 3:
                        Toast.makeText(Arrearage.this,"起止时间不能大于12个月",3000).show();
                        Arrearage.this.stopProgressDialog();
                        break;
                    case 5:
                        Toast.makeText(Arrearage.this,""+result,3000).show();
                        Arrearage.this.stopProgressDialog();
                        break;
                    case 6:
                        Toast.makeText(Arrearage.this,"截止日期不能大于当前时间",3000).show();
                        Arrearage.this.stopProgressDialog();
                        break;
                    case 7:
                        Toast.makeText(Arrearage.this,"截止日期不能小于起始日期",3000).show();
                        Arrearage.this.stopProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        };
		
	}

	
	public void findViews(){
		intent = new Intent();
		btnback = (ImageButton)this.findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView)this.findViewById(R.id.txtname);
        txttitle.setText("在线缴费历史");
        final Calendar c = Calendar.getInstance(Locale.CHINA);  
        c.setTime(new Date());
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, hence the +1 and zero padding: index 8 gives "09" and index
        // 11 gives "12". StaticBean.E holds only digits so getClickNull can parse it as an int.
        StaticBean.DDATE=mYear + "-" + (mMonth+1<10?"0"+(mMonth+1):mMonth+1);
        StaticBean.E=mYear + "" + (mMonth+1<10?"0"+(mMonth+1):mMonth+1)+""+(mDay<10?"0"+(mDay):mDay);
        dymd=mYear + "-" + (mMonth+1<10?"0"+(mMonth+1):mMonth+1)+ "-" + (mDay<10?"0"+(mDay):mDay);
        
        // Start defaults to the previous month (January stays on January)
        showDate = (TextView) this.findViewById(R.id.edtstarttime); 
        // mMonth is 0-based, so printing it unchanged gives the previous month as a 1-based
        // number: index 10 gives "10", index 9 gives "09", and index 0 is forced to "01".
        showDate.setText(mYear + "-" + (mMonth<10?"0"+(mMonth==0?1:mMonth):mMonth) + "");
        showEndDate = (TextView) this.findViewById(R.id.edtendtime); 
        showEndDate.setText(mYear + "-" + (mMonth+1<10?"0"+(mMonth+1):mMonth+1) + "");
        clientCodeView = (ClientCodeView)this.findViewById(R.id.changecode);
        clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			
			@Override
			public void onClientCodeChanged(String houseNo) {
				
			}

			@Override
			public void onClientCodeNotBind() {
		     
			}         
        });
        
	}
	
	
	 /**
	  * Only type and the valcity field affect the result; on IsSuccess "true" the work continues
	  * in getRoomArre on another thread, otherwise message 5 shows ErrorMessage.
	  */
	 public void getValue(final String Start_Time,final String End_Time,final String zq,final String code,final int type){
	            new Thread(new Runnable() {
	                public void run() {
	                    try {
	                        // A null or malformed valcity throws here before result is updated, so
	                        // message 5 then shows whatever result held before.
	                        JSONObject reply=new JSONObject(valcity);
	                        String isSuccess=reply.optString("IsSuccess");
	                        result=reply.optString("ErrorMessage");
	                        if(isSuccess.equals("true")){
	                            getRoomArre(valcity,type);
	                        }else{
					            handler.sendEmptyMessage(5);
					        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                        handler.sendEmptyMessage(5);
	                    }
	                    
	                }
	            }).start();
	    }
	
	/**
	 * Only type 2 does any work; other types start a thread that returns at once.
	 */
	public void getRoomArre(final String valcity,final int type){
	        new Thread(new Runnable() {
                public void run() {
                    if(type==2){
                        // The lists are replaced before fetching, so if getArrearageInfo throws
                        // both stay empty, and if only getArrearageInfos throws complists stays
                        // empty.
                        complist = new ArrayList<ArrearageBean>();
                        complists = new ArrayList<ArrearageBean>();
                        try {
                            complist = SQTUtil.getArrearageInfo(valcity);
                            complists = SQTUtil.getArrearageInfos(valcity);
                            complist.size();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                                
                    }
                }
            }).start();
	}
	
	
	
	public void clickStartDate(View v)
    {
         // num must be set before the dialog can report a date, because the shared listener routes
         // by num.
         num=1;
         // Activity.showDialog calls onCreateDialog only the first time for an id and reuses that
         // dialog later, so mdialog still points to it on later clicks.
         this.showDialog(SHOW_DATAPICK);
                  
        int SDKVersion = getSDKVersionNumber();
        System.out.println("SDKVersion = " + SDKVersion);

       // Relies on mdialog having been set by onCreateDialog for SHOW_DATAPICK.
       DatePicker dialog_DatePicker = findDatePicker((ViewGroup) mdialog.getWindow().getDecorView());

        // Hide the day column so only year and month can be picked
        if (dialog_DatePicker != null) {
             try {
                  // The day spinner sits at a different depth depending on the platform layout;
                  // for levels 11 to 14 nothing is hidden, and a level of 0 from a failed parse
                  // takes the first branch.
                  if (SDKVersion < 11) {
                     ((ViewGroup) dialog_DatePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                  } else if (SDKVersion > 14) { 
                     ((ViewGroup) ((ViewGroup) dialog_DatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                  } 
             } catch (Exception ex) {
                   // If the layout differs from what the casts expect, the exception is caught
                   // here and the day column stays visible.
                   ex.printStackTrace();
             }
         }  
    }
	
	/**
	 * Same as clickStartDate, but num 2 sends the picked month to the end field.
	 */
	public void clickEndDate(View v)
    {
         num=2;
         this.showDialog(SHOW_DATAPICK);
                  
        int SDKVersion = getSDKVersionNumber();
        System.out.println("SDKVersion = " + SDKVersion);

       DatePicker dialog_DatePicker = findDatePicker((ViewGroup) mdialog.getWindow().getDecorView());

        // Hide the day column so only year and month can be picked
        if (dialog_DatePicker != null) {
             try {
                  if (SDKVersion < 11) {
                     ((ViewGroup) dialog_DatePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                  } else if (SDKVersion > 14) {
                     ((ViewGroup) ((ViewGroup) dialog_DatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(
                            View.GONE);
                  } 
             } catch (Exception ex) {
                   ex.printStackTrace();
             }
         }  
    }

    
    /**
     * Returns null for any id other than SHOW_DATAPICK; the dialog opens on today's date.
     */
    protected Dialog onCreateDialog(int id) {
        
          mdialog = null; 
          switch(id)
          {
          case SHOW_DATAPICK:
              calendar = Calendar.getInstance();
              mdialog = new DatePickerDialog(                 
              this,
              new DatePickerDialog.OnDateSetListener(){
                public void onDateSet(DatePicker datePicker, int year,
                    int monthOfYear, int dayOfMonth) {
                    // The day is dropped, leaving a "yyyy-MM" text that getClickNull later expands
                    // to a full date.
                    if(num==1){
                         showDate.setText(year + "-" + (monthOfYear+1<10?"0"+(monthOfYear+1):monthOfYear+1));
                    }else{
                         showEndDate.setText(year + "-" + (monthOfYear+1<10?"0"+(monthOfYear+1):monthOfYear+1));
                    }
                   }  
                 }, 
                 calendar.get(Calendar.YEAR),
                 calendar.get(Calendar.MONTH), 
                 calendar.get(Calendar.DAY_OF_MONTH) 
                 ); 
           }
           return mdialog;     
      }
    
    
    /**
     * Depth-first search over the view tree; returns the first DatePicker found, or null when
     * group is null or holds none.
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
 
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
             // Build.VERSION.SDK is the API level as a string; a value that is not a number yields
             // 0.
             sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
             sdkVersion = 0;
        }
        return sdkVersion;
    }
    
    public void clickQuery(View v){
         return;
    }
    
	
	
	
	
	class ClickBack implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			Arrearage.this.finish();
		}
	}
	
	
	/**
	 * Opens the result screen only when getClickNull accepts the range and has set ymd and endymd.
	 */
	public void clickOnlineQuerys(View v){
        if(getClickNull()){
            intent.setClass(this, Arrearage_Quiry_Show.class);
            intent.putExtra("type", "online");
            intent.putExtra("ymd",ymd);
            intent.putExtra("endymd",endymd);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

	
	   @Override
       protected void onDestroy() {
           super.onDestroy();
          
       }
	   
	   /**
	    * Returns true and sets ymd and endymd when the range is valid; otherwise posts one message
	    * code and returns false. Dates become yyyyMMdd ints so they compare as numbers.
	    */
	   public boolean getClickNull() {
	       String strTime=showDate.getText().toString().trim();
           String strEndTime=showEndDate.getText().toString().trim();
           if("".equals(strTime)||"".equals(strEndTime)){
                handler.sendEmptyMessage(1);
                return false;
           }else{
               // The start month becomes its first day, so text "YYYY-MM" turns into the int
               // YYYYMM01.
               int fzm=Integer.parseInt(strTime.replaceAll("-", "")+"01");
               int fzm2=Integer.parseInt(strEndTime.replaceAll("-", "")+DateUtil.getDate(strEndTime));
               int dqt=Integer.parseInt(StaticBean.E);
               String Emon=StaticBean.E.substring(4,6);
               DateTime dataTime1 = new DateTime(strTime);
               DateTime dataTime2 = new DateTime(strEndTime+"-"+DateUtil.getDate(strEndTime));
               // Joda parses "yyyy-MM" as the first day of that month, so this counts days from
               // the start month's first day to the end date.
               Days day = Days.daysBetween(dataTime1, dataTime2);
               // Checks run in order: start on or after today, end not after start, span over 365
               // days; the first failure decides the message.
               if(fzm>=dqt){
                   handler.sendEmptyMessage(2);
                   return false;
               }else if(fzm2<=fzm){
                   handler.sendEmptyMessage(7);
                   return false;
               }else if((day.getDays())>365){
                   handler.sendEmptyMessage(3);
                   return false;
               }else{
                   // An end date past today is accepted when the end month is the current month,
                   // and endymd is then cut back to today: on day 15 of that month fzm2 exceeds
                   // dqt but the month's 01 does not.
                   if(fzm2>dqt){
                       if(Integer.parseInt(strEndTime.replaceAll("-", "")+"01")>dqt){
                           handler.sendEmptyMessage(6);
                           return false;
                       }
                       ymd=showDate.getText()+"-01";
                       endymd=dymd;
                       return true;
                   }else{
                       ymd=showDate.getText()+"-01";
                       endymd=showEndDate.getText()+"-"+DateUtil.getDate(strEndTime);
                       return true;
                   }
               }
           }
       }
	   
}
