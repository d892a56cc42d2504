/*
 * Screen that lets the user pick a start month and an end month, checks the range, then opens a
 * prepayment history screen or an arrears history screen with day-level bounds. The "name" extra,
 * which also becomes the title, decides which of the two screens opens. Picking a client code
 * reloads the house list and asks a web service whether electronic invoicing is open. The reply
 * arrives on the UI handler as message 998, and only then can the invoice button appear. Date
 * validation posts numeric codes to the same handler, which turns them into toasts. The two date
 * text views are shared state: the picker writes into whichever one num selects, and getClickNull
 * reads them back.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.park.BillListsActivity;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

public class Arr_Prepay_Quiry extends BaseActivity implements View.OnClickListener{
	private TextView txtleft, txttitle,txtsucmail,Invoice;
	private ImageButton btnback,btnmenu;
	private CustomerSpinner roomsp;
	/**
	 * Chooses which date view the picker writes into: 1 for the start view, and 2 (in fact
	 * anything but 1) for the end view. It is set just before the dialog is shown.
	 */
	private int num = 0;
	private ArrayAdapter<String> adapter;
	private List<ArrearageBean> complist;
	private List<ArrearageBean> complists;
	/**
	 * Id of the house chosen in the house code view. It stays null until a selection arrives and
	 * is passed on only to the prepayment history screen.
	 */
	private String roomid = null;
	private List<RoomBean> roomlist;
	private Intent intent;
	private String valcity = null;
	private Handler handler;
	private String result = null;
	private String handlingCharge= null;
	private TextView showDate = null;// 起始时间按钮 
	private TextView showEndDate = null;// 截止时间按钮
	/**
	 * First day of the chosen start month as yyyy-MM-dd, filled in by getClickNull.
	 */
	private String ymd = null;
	/**
	 * Query end day, filled in by getClickNull: either the end month with DateUtil's day, or today
	 * when that would run past today.
	 */
	private String endymd = null;
	/**
	 * Today as yyyy-MM-dd, built once in findViews.
	 */
	private String dymd = null;
	private String titles = null;
	private ArrayList<String> listroom;
	/**
	 * Dialog id that both date click handlers pass to showDialog; onCreateDialog builds the picker
	 * only for this id.
	 */
	private static final int SHOW_DATAPICK = 0;  
	private static final int DATE_DIALOG_ID = 1;
	private Calendar calendar = null; 
	/**
	 * Dialog built by onCreateDialog, kept so the click handlers can search its window for the
	 * DatePicker right after showDialog.
	 */
	private Dialog mdialog ;
	private boolean first = true;
	private int mYear;
	private int mMonth;
	private int mDay;
	private MyBroadCast MyBroadCast;
	private ProgressBar progres ;// 进度条
	private ClientCodeView clientCodeView;
	private HouseCodeView houseCodeView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.arr_prepay_quiry);
        findViews();
        
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finishchange");
        intentFilter.addAction("service_type_changed");
        MyBroadCast = new MyBroadCast();
        registerReceiver(MyBroadCast, intentFilter);
        
        // Runs on the main thread, so the web service thread and the validation code post their
        // results here instead of touching views directly.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 998://是否可以开电子发票
                        String result = (String) msg.obj;
                        try {
                            JSONObject obj = new JSONObject(result);
                            // The button was hidden before the request, so it becomes visible only
                            // when both flags are true; a failed or unparsable reply leaves it
                            // hidden.
                            if (obj.optBoolean("IsSuccess"))
                                if (obj.optBoolean("IsOpen"))
                                    Invoice.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Toast.makeText(Arr_Prepay_Quiry.this, "请选择起止时间", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(Arr_Prepay_Quiry.this, "起始时间不能大于或等于当前日期", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(Arr_Prepay_Quiry.this, "起止时间不能大于12个月", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(Arr_Prepay_Quiry.this, "截止日期不能大于当前时间", Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        Toast.makeText(Arr_Prepay_Quiry.this, "截止日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                        break;
                    case 17:
                        Toast.makeText(Arr_Prepay_Quiry.this, "" + Arr_Prepay_Quiry.this.result, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the client code each time the screen comes back from the stopped state.
		clientCodeView.getCurrentClientCode();
	}

    public void findViews() {
        roomsp = (CustomerSpinner) findViewById(R.id.spinneri);// 选择房间
        progres = (ProgressBar) findViewById(R.id.spinneris);
        intent = this.getIntent();
        titles = intent.getStringExtra("name");
        btnback = (ImageButton) this.findViewById(R.id.ibBack);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) this.findViewById(R.id.tvTitle);
        txttitle.setText(titles);
        Invoice = (TextView) this.findViewById(R.id.tvFinish);
        Invoice.setText("开电子发票");
        Invoice.setOnClickListener(this);
        // Today's date, split into year, zero-based month and day, seeds the shared date strings
        // and both date views.
        Calendar mCalendar = Calendar.getInstance(Locale.CHINA);// 获取系统日期
        mCalendar.setTime(new Date());
        mYear = mCalendar.get(Calendar.YEAR);// 获取年份
        mMonth = mCalendar.get(Calendar.MONTH);// 获取月份
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取日
        // DDATE is yyyy-MM and E is yyyyMMdd. getClickNull parses E as an integer, which orders
        // correctly only because every part is zero-padded.
        StaticBean.DDATE = mYear + "-"+ ((mMonth+1)<10?"0"+(mMonth+1):(mMonth+1));
        StaticBean.E = mYear + "" + ((mMonth+1)<10?"0"+(mMonth+1):(mMonth+1))+ "" + (mDay<10?"0"+mDay:mDay);
        dymd = mYear + "-"+ ((mMonth+1)<10?"0"+(mMonth+1):(mMonth+1)) + "-" + (mDay<10?"0"+mDay:mDay);
        // The start view prints the zero-based month as is, so it shows the previous month's
        // number within the current year. When Calendar.MONTH is 2 (March) it shows year-02. In
        // January (0) it shows year-01, the same as the end view, and the year is never stepped
        // back.
        showDate = (TextView) this.findViewById(R.id.edtstarttimei);
        // 根据系统时间生成 年-月
        showDate.setText(mYear + "-" + (mMonth<10?(mMonth==0?"0"+1:"0"+mMonth):mMonth)  + ""
        );
        showEndDate = (TextView) this.findViewById(R.id.edtendtimei);
        // The end view shows the current month, one-based and zero-padded.
        showEndDate.setText(mYear + "-"+ ((mMonth+1)<10?"0"+(mMonth+1):(mMonth+1)) + ""); 
        
        clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
        // A new client code reloads the houses and repeats the invoice check, since both depend on
        // the account.
        clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
            @Override
            public void onClientCodeChanged(String text) {
                houseCodeView.getHouseList();
                getIfOpenElectInvoice();
            }

            @Override
            public void onClientCodeNotBind() {
                CommonUtils.showNotBindClientCodeDialog(Arr_Prepay_Quiry.this);
            }
        });
        houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
        houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
            @Override
            public void onHouseListItemSelected(int index, HouseListBean.HouseBean item) {
                // Stored as a string so it can go into the intent extra.
                roomid = item.getId() + "";
            }
        });
    }

    private void getIfOpenElectInvoice() {
        // Hidden first, so a result for a previous client code never stays visible while the new
        // answer is pending or when the request cannot be sent.
        Invoice.setVisibility(View.GONE);
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // USERID is stored as text but sent as a number.
            json.put("UserId", Integer.parseInt(StaticBean.USERID));
            json.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String con = json.toString();
        nameSpace = "http://tempuri.org/";
        methodName = "CheckIsOpenElectInvoice";
        // The call blocks on the network, so it runs off the main thread; the reply comes back
        // through handler with what 998.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, con, 998, handler);
            }
        }).start();
    }

    private String nameSpace;
    private String methodName;
    
    public void clickStartDate(View v) {
		// Makes the start view the target before the dialog appears.
		num = 1;
    	showDialog(0);
    	int sdkVersion = getSDKVersionNumber();  
    	System.out.println("SDKVersion = "+sdkVersion);  
    	  
    	// After the dialog is shown, the picker in its window is found and its third child, at a
    	// depth that depends on the version, is hidden. Only year and month are used. SDK levels
    	// 11 through 14 are left unchanged, and any layout mismatch is caught and printed.
    	DatePicker dateView = findDatePicker((ViewGroup) mdialog.getWindow()  
    	                .getDecorView());  
    	if (dateView != null) {  
    	    try {  
    	        //不同的API中具体的实现不同  
    	        if (sdkVersion < 11) {  
    	            ViewGroup dateGroup = (ViewGroup) dateView.getChildAt(0);  
    	            View rowGroup = dateGroup.getChildAt(2);  
    	            rowGroup.setVisibility(View.GONE);  
    	        } else if(sdkVersion>14){  
    	        ViewGroup pickerParent = (ViewGroup) dateView.getChildAt(0);  
    	        ViewGroup children = (ViewGroup) pickerParent.getChildAt(0);  
    	        View pickerpanel = children.getChildAt(2);  
    	        pickerpanel.setVisibility(View.GONE);  
    	        }  
    	    } catch (Exception e) {  
    	        e.printStackTrace();  
    	    }  
    	} 
	}
    
    public void clickEndDate(View v) {
    	// Same steps as clickStartDate, but num 2 sends the picked value to the end view.
    	num = 2;
    	showDialog(0);
    	int sdkVersion = getSDKVersionNumber();  
    	System.out.println("SDKVersion = "+sdkVersion);  
    	  
    	DatePicker dateView = findDatePicker((ViewGroup) mdialog.getWindow()  
    	                .getDecorView());  
    	if (dateView != null) {  
    		try {  
    			//不同的API中具体的实现不同  
    			if (sdkVersion < 11) {  
    				ViewGroup dateGroup = (ViewGroup) dateView.getChildAt(0);  
    				View rowGroup = dateGroup.getChildAt(2);  
    				rowGroup.setVisibility(View.GONE);  
    			} else if(sdkVersion>14){  
    				ViewGroup pickerParent = (ViewGroup) dateView.getChildAt(0);  
    				ViewGroup children = (ViewGroup) pickerParent.getChildAt(0);  
    				View pickerpanel = children.getChildAt(2);  
    				pickerpanel.setVisibility(View.GONE);  
    			}  
    		} catch (Exception e) {  
    			e.printStackTrace();  
    		}  
    	} 
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// The picker opens on today's date and throws away the picked day. onDateSet formats year
		// and one-based month as yyyy-MM, so month 8 (September) becomes year-09. showDialog
		// caches the dialog per id, so this runs once, and the same listener, reading num when a
		// date is picked, serves both buttons. Any other id returns null.
		Dialog dialog = null;
		mdialog = null;
		switch (id) {
 
		case SHOW_DATAPICK:
                calendar = Calendar.getInstance();    
	            dialog = new DatePickerDialog(Arr_Prepay_Quiry.this,
	                                        new DatePickerDialog.OnDateSetListener() {  
	                public void onDateSet(DatePicker dp, int year,   
	                        int month, int dayOfMonth) {  
	                		if(num == 1){
	                			showDate.setText(year + "-" + ((month+1)<10?"0"+(month+1):(month+1) + "")); 
	                		}else{
	                			showEndDate.setText(year + "-" + ((month+1)<10?"0"+(month+1):(month+1) + ""));
	                		}
	                }  
	            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));  	 
			mdialog = dialog;
			break;
		}
		return mdialog; 
	}
    
    /**
     * Depth-first search of the view tree that returns the first DatePicker found, or null for a
     * null group or when none exists.
     */
    private DatePicker findDatePicker(ViewGroup group) {
	    if (group != null) {
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {
	            View child = group.getChildAt(i);
	            if (child instanceof DatePicker) {
	                return (DatePicker) child;
	            } else if (child instanceof ViewGroup) {
	                DatePicker result = findDatePicker((ViewGroup) child);
	                if (result != null){ 
	                    return result;
	                }
	            }
	        }
	    }
	    return null;
	}
    
    public static int getSDKVersionNumber() {  
        int sdkVersion = 0;  
        try {  
            // Build.VERSION.SDK is a string; a value that is not a number gives 0, which the date
            // handlers treat as a version below 11.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);  
        } catch (NumberFormatException e) {  
            return 0;  
        }  
        return sdkVersion;  
    } 
   
    public void clickQuery(View v) {
    	// Reuses the launching intent, so its extras, including name, travel along with the new
    	// type extra.
    	intent.setClass(this, Arrearage_Quiry.class);
    	intent.putExtra("type", "query");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(intent);
	}
    
    public void clickOnlineQuerya(View v) {
    	// The title chooses the target: the prepayment-record title goes to the prepayment history
    	// with the room id, and any other non-empty title goes to the arrears history without it.
    	if(!titles.equals("")){
    		if(titles.equals("预缴物业费记录")){
    			// getClickNull must run first because it fills ymd and endymd; if it fails,
    			// nothing starts and a toast explains why.
    			if(getClickNull()){
    				intent.setClass(Arr_Prepay_Quiry.this, Prepay_History_Quiry.class);
    				intent.putExtra("ymd", ymd);
    				intent.putExtra("endymd", endymd);
    				intent.putExtra("roomid", roomid);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    				startActivity(intent);
    			}
    		}else{
    			if(getClickNull()){
    				intent.setClass(Arr_Prepay_Quiry.this, Arrearage_History_Quiry.class);
    				intent.putExtra("ymd", ymd);
    				intent.putExtra("endymd", endymd);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    				startActivity(intent);
    			}
    		}
    	}
	}
    
    /**
     * Checks the two month strings and, on success, stores the query bounds. The dates become
     * yyyyMMdd integers: a is the first of the start month, b is the end month with DateUtil's
     * day, and c is today.
     */
    public boolean getClickNull(){
    	String startdate = showDate.getText().toString().trim();
    	String enddate = showEndDate.getText().toString().trim();
    	
    	if(startdate.equals("") || enddate.equals("")){
    		handler.sendEmptyMessage(1);
    		return false;
    	}else{
    		
    		int a = Integer.parseInt(startdate.replaceAll("-", "") + "01");
    		int b = Integer.parseInt(enddate.replaceAll("-", "") + DateUtil.getDate(enddate));
    		
    		int c = Integer.parseInt(StaticBean.E);
    		StaticBean.E.substring(4, 6);
    		
    		// Joda reads the yyyy-MM start as the first day of that month; the span from there to
    		// the end day must not exceed 365 days.
    		DateTime s = new DateTime(startdate);
    		DateTime e = new DateTime(enddate + "-" + DateUtil.getDate(enddate));
    		Days days = Days.daysBetween(s, e);
    		
    		// Checks run in this order and stop at the first failure: start on or after today (2),
    		// end not after start (7), span too long (3), end month starting after today (6).
    		if(a >= c){
    			handler.sendEmptyMessage(2);
    			return false;
    		}
    		else if(b <= a){
    			handler.sendEmptyMessage(7);
    			return false;
    		} 
    		else if(days.getDays() > 365){
    			handler.sendEmptyMessage(3);
    			return false;
    		}else if(b > c){
    			if(Integer.parseInt(enddate.replaceAll("-", "") + "01") > c){
    				handler.sendEmptyMessage(6);
    				return false;
    			}
    			ymd = showDate.getText() + "-01";
        		endymd = dymd;
    		}else{
    			ymd = showDate.getText() + "-01";
        		endymd = showEndDate.getText() + "-" + DateUtil.getDate(enddate);
    		}
    		return true;
    	}
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in setUpViewAndData.
        unregisterReceiver(MyBroadCast);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The invoice button opens the bill list; it is visible only after the service has
            // reported invoicing open.
            case R.id.tvFinish:
                Intent invoiceIntent = new Intent(this, BillListsActivity.class);
                startActivity(invoiceIntent);
                break;
        }
    }
    
    /**
     * 自定义广播接收器
     */
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions arrive here, but neither changes anything on this screen.
            if ("service_type_changed".equals(intent.getAction())) {
            }
        }
    }

    class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back just closes this screen.
			Arr_Prepay_Quiry.this.finish();
		}
	}

}
