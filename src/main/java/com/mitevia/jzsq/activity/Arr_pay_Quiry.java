/*
 * Lets the user pick a start and end month, checks the range against today and opens a history
 * screen with the chosen dates and room. findViews wires the views and records today's date.
 * initView builds a handler that turns message codes into toasts, room spinner content or the
 * invoice-button state. Changing the client code reloads the house list and starts a background
 * web-service check whose reply, sent as code 998, can show the invoice button. The start and end
 * pickers share one dialog, and the num field decides which TextView onDateSet fills.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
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

public class Arr_pay_Quiry extends BaseActivity implements View.OnClickListener{
	//界面控件
	private CustomerSpinner roomsp;
	private ClientCodeView clientCodeView;
	private ProgressBar progres;
	//控件值
	private int num=0;
	private String roomid=null;
	private String valcity=null;
	private String result=null;
	private String handlingCharge=null;
	private TextView showDate = null;
	private TextView showEndDate = null;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Filled only by getClickNull when it passes, as "yyyy-MM-dd", and sent as an extra to the
	 * next screen.
	 */
	private String ymd=null;//开始时间
	private String endymd=null;//结束时间
	private String dymd=null;//当前时间
	private TextView txttitle;
	private TextView Invoice;//开电子发票
	private String titles=null;
	private TextView txtsucmail;
	private Intent intent;
	private ImageButton btnback;
	private TextView txtleft;
	private ImageButton btnmenu;
	
	private Calendar calendar = null;	
	private Dialog mdialog = null;
	
	private List<ArrearageBean> complist;
	private List<ArrearageBean> complists;
	
	private ArrayAdapter<String> adapter;
	private Handler handler;
	private ArrayList<String> listroom; //定义集合，存放房间名称

	private List<RoomBean> roomlist;
	private MyBroadCast MyBroadCast;
	private HouseCodeView houseCodeView;

	private String nameSpace;
	private String methodName;

	private boolean first = true;

	/**
	 * Today's year, zero-based month and day, captured in findViews and used to build every
	 * default date string.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@SuppressLint("HandlerLeak")
	@Override
	protected void setUpViewAndData() {
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initDataInView();
	}

	public void findViews(){
		roomsp=(CustomerSpinner) findViewById(R.id.spinneri);
		progres=(ProgressBar) findViewById(R.id.spinneris);
		intent=getIntent();
		titles=intent.getStringExtra("name");
		//标题栏控件
		btnback=(ImageButton) findViewById(R.id.ibBack);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		
		txttitle=(TextView) findViewById(R.id.tvTitle);
		txttitle.setText(titles);
		Invoice=(TextView)findViewById(R.id.tvFinish);
		Invoice.setText("开电子发票");
		Invoice.setOnClickListener(this);
		
		//初始化开始时间控件
		Calendar c=Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);
		//拼接时间输出格式
		StaticBean.DDATE=(mYear)+"-"+(mMonth+1<10?("0"+(mMonth+1)):mMonth+1);
		StaticBean.E=mYear+""+(mMonth+1<10?("0"+(mMonth+1)):mMonth+1)+""+(mDay<10?("0"+mDay):mDay);
		//获取当前时间值
		dymd=mYear+"-"+(mMonth+1<10?("0"+(mMonth+1)):mMonth+1)+"-"+(mDay<10?("0"+mDay):mDay);
		//初始化开始时间控件值
		showDate = (TextView)this.findViewById(R.id.edtstarttimei);
		showDate.setOnClickListener(this);
		// Defaults the start to the previous month, e.g. mMonth=2 (March) shows "2012-02"; in
		// January (mMonth=0) it shows the current year's "01" instead of going back a year.
		showDate.setText( mYear + "-" + (mMonth<10?("0"+ (mMonth==0?1:mMonth)):mMonth) + "");
		
		//初始化结束时间控件值
		showEndDate = (TextView)this.findViewById(R.id.edtendtimei);
		showEndDate.setOnClickListener(this);
		// Defaults the end to the current month, zero-padded like the start.
		showEndDate.setText( mYear + "-" + (mMonth+1<10?("0"+(mMonth+1)):mMonth+1) + "");

		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			@Override
			public void onClientCodeChanged(String clientCode) {
				// A new client code can change both the houses and the invoice eligibility, so
				// both are reloaded.
				houseCodeView.getHouseList();
				getIfOpenElectInvoice();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Arr_pay_Quiry.this);
			}
		});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
			@Override
			public void onHouseListItemSelected(int position, HouseListBean.HouseBean item) {
				// Keeps the selected house id as a string so it can be passed on as the "roomid"
				// extra.
				roomid = item.getId()+"";
			}
		});
	}

	private void initDataInView() {
		clientCodeView.getCurrentClientCode();
		houseCodeView.getHouseList();
	}

	/**
	 * 是否开电子发票
	 */
	private void getIfOpenElectInvoice() {
		// Hidden first so that only a successful, open reply (handler code 998) shows it again.
		Invoice.setVisibility(View.GONE);
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("UserId", Integer.parseInt(StaticBean.USERID));
			object.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = object.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "CheckIsOpenElectInvoice";
		// The web call runs off the UI thread and posts its reply to handler with what=998, so
		// handler must already exist; initView creates it right after findViews.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 998, handler);
			}
		}).start();
	}

	private void initView() {
		setContentView(R.layout.arr_pay_quiry);
		findViews();
		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishchange");
		filter.addAction("service_type_changed");
		MyBroadCast=new MyBroadCast();
		registerReceiver(MyBroadCast, filter);
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Codes 1, 2, 3, 6 and 7 come from getClickNull's checks, 4 and 20 fill the room
				// spinner, and 998 carries the invoice reply string.
				switch (msg.what) {
				case 1:
					Toast.makeText(Arr_pay_Quiry.this, "请选择起止时间",Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(Arr_pay_Quiry.this, "起始时间不能大于或等于当前日期",Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(Arr_pay_Quiry.this, "起止时间不能大于12个月",Toast.LENGTH_LONG).show();
					break;
				case 4:
					clientCodeView.setVisibility(View.VISIBLE);
					listroom=new ArrayList<String>();
					// Builds the spinner labels in the same order as roomlist, so a spinner
					// position also indexes roomlist in GetRoom.
					for (int i = 0; i < roomlist.size(); i++) {
					listroom.add(roomlist.get(i).getRoomname());
					}
					if (listroom.size() > 0) {//判断下拉框数据的尺寸
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Arr_pay_Quiry.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);// 给下拉框控件加载apter
					}
					roomsp.setOnItemSelectedListener(new GetRoom());
					break;
				case 5:
					CommonUtils.showNotBindClientCodeDialog(Arr_pay_Quiry.this);
					break;
				case 6:
					Toast.makeText(Arr_pay_Quiry.this, "截止日期不能大于当前时间",Toast.LENGTH_LONG).show();
					break;
                case 7:
                    Toast.makeText(Arr_pay_Quiry.this, "截止日期不能小于起始日期",Toast.LENGTH_LONG).show();
                    break;
				case 17:
					Toast.makeText(Arr_pay_Quiry.this, ""+result,Toast.LENGTH_LONG).show();
					break;
				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					listroom=new ArrayList<String>();
					// Shows a single "all rooms" entry backed by a RoomBean with id "0", keeping
					// listroom and roomlist the same length.
					listroom.add("全部房间");
					if (listroom.size() > 0) {//判断下拉框数据的尺寸
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Arr_pay_Quiry.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);// 给下拉框控件加载apter
					}
					roomlist=new ArrayList<RoomBean>();
					RoomBean roombean=new RoomBean();
					roombean.setRoomid("0");
					roomlist.add(roombean);
					roomsp.setOnItemSelectedListener(new GetRoom());
					break;
				case 998:
					String obj = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(obj);
						boolean isSuccess = jsonObject.optBoolean("IsSuccess");
						boolean isOpen = jsonObject.optBoolean("IsOpen");
						if (isSuccess && isOpen) {
							Invoice.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}	
		};
		
	}
	//监听房间数据
	class GetRoom implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Relies on roomlist having been set by handler case 4 or 20 with the same order as
			// the spinner labels.
			roomid = roomlist.get(position).getRoomid();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	private void showStartTimeDialog() {
		num=1;
			// showDialog builds the dialog through onCreateDialog, which stores it in mdialog; the
			// code below needs mdialog to be set.
			showDialog(SHOW_DATAPICK);
			int SDKVersion =getSDKVersionNumber();
			System.out.println("SDKVersion = " + SDKVersion);
			// The DatePicker is found by searching the dialog's window views.
			ViewGroup vg = (ViewGroup) mdialog.getWindow().getDecorView();
			DatePicker dp = findDatePicker(vg);
			if (dp != null) {
				try {
					// Hides the day column by fixed child indexes, which differ by SDK level;
					// levels 11 to 14 are left unchanged, and any layout mismatch is caught and
					// only logged.
					if (SDKVersion < 11) {
						// Android sdk 10及以下，隐藏日选择器
						((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
					} else if (SDKVersion > 14) {
						// Android sdk 15及以上，隐藏日选择器
						View childAt = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2);
						childAt.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	// 设置开始时间
	public void clickStartDate(View v) {
		showStartTimeDialog();
	}
	private void showEndTimeDialog() {
		// Same steps as the start picker, but num=2 routes the chosen month to showEndDate.
		num=2;
		showDialog(SHOW_DATAPICK);
		int SDKVersion =getSDKVersionNumber();
		System.out.println("SDKVersion = " + SDKVersion);
		ViewGroup vg = (ViewGroup) mdialog.getWindow().getDecorView();
		DatePicker dp = findDatePicker(vg);
		if (dp != null) {
			try {
				if (SDKVersion < 11) {
					// Android sdk 10及以下，隐藏日选择器
					((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				} else if (SDKVersion > 14) {
					// Android sdk 15及以上，隐藏日选择器
					View childAt = ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2);
					childAt.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 设置结束时间
	public void clickEndDate(View v) {
		showEndTimeDialog();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		mdialog = null;
		switch (id) {
		case SHOW_DATAPICK:
			// The picker opens on today's date, whichever field it is for.
			calendar = Calendar.getInstance();
			// 创建DatePickerDialog对象
			mdialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {// 更新EditText控件日期
							if(num==1){
								showDate.setText(year
										+ "-"
										+ (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1))
										: (monthOfYear + 1)));

							}else{
								showEndDate.setText(year
										+ "-"
										+ (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1))
										: (monthOfYear + 1)));
							}
						}
					}, calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar
					.get(Calendar.DAY_OF_MONTH)

			);
			break;
		}
		return mdialog;
	}	
	/**
	 * Depth-first search that returns the first DatePicker found in the view tree, or null when
	 * parent is null or none is found.
	 */
	private DatePicker findDatePicker(ViewGroup parent) {
		if (parent != null) {
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = parent.getChildAt(i);
				if (childAt instanceof DatePicker) {
					return (DatePicker) childAt;
				}
				if (childAt instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) childAt);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	/**
	 * 获取android系统SDK版本号
	 * 
	 * @return SDKVersion
	 */
	public static int getSDKVersionNumber() {
		int sdkVersion;
		try {
			// Parses the legacy SDK string; if it is not a number the result is 0, which the
			// pickers treat as below 11.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}
	
	// 缴费查询
	public void clickQuery(View v) {
		// Reuses the intent field, which is the launching intent with its extras unless the
		// invoice button has replaced it.
		intent.setClass(this, Arrearage_Quiry.class);
		intent.putExtra("type", "query");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}	
	//   点击事件
	public void clickOnlineQuerya(View v) {
		// The screen title chosen by the caller decides the target: both payment-history titles
		// open Pay_History_Quiry with a room id, and any other non-empty title opens
		// Arrearage_History_Quiry without one.
		if (titles.equals("")) {
		} else if (titles.equals("缴费历史")) {//缴费历史
			if(getClickNull()==true){					
				intent.setClass(this, Pay_History_Quiry.class);
				intent.putExtra("ymd", ymd);
				intent.putExtra("endymd", endymd);
				intent.putExtra("roomid", roomid);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				}
		} else if (titles.equals("物业缴费记录")) {//物业缴费记录
			if(getClickNull()==true){					
				intent.setClass(this, Pay_History_Quiry.class);
				intent.putExtra("ymd", ymd);
				intent.putExtra("endymd", endymd);
				intent.putExtra("roomid", roomid);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				}
		} else {
			if(getClickNull()==true){			
				intent.setClass(this, Arrearage_History_Quiry.class);
				intent.putExtra("ymd", ymd);
				intent.putExtra("endymd", endymd);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		
	}
	public boolean getClickNull(){
		boolean flag=false;
		String stime=showDate.getText().toString().trim();//开始时间
		String etime=showEndDate.getText().toString().trim();//结束时间
		if(!stime.equals("")&&!etime.equals("")){
			// Turns months into yyyyMMdd integers: the start is the 1st of its month, and the end
			// uses the day DateUtil.getDate returns for that month.
			int stiem=Integer.parseInt(stime.replaceAll("-", "")+"01");
			int etime1=Integer.parseInt(etime.replaceAll("-", "")+DateUtil.getDate(etime));
			int timess=Integer.parseInt(StaticBean.E);//当前系统时间
			//例如当前时间20120312
			String  ddate=String.valueOf(timess).substring(4, 6);
			// Joda reads "yyyy-MM" as the first day of that month, so the day span runs from the
			// start month's 1st to the end date.
			DateTime timeStart = new DateTime(stime);
			DateTime timeEnd = new DateTime(etime+"-"+DateUtil.getDate(etime));  
			Days dimesdate = Days.daysBetween(timeStart,timeEnd);					
			//开始时间不能大于或等于当前日期
			if(stiem>=timess){
				handler.sendEmptyMessage(2);
			}else if(etime1 <= stiem)
			{
                handler.sendEmptyMessage(7);
            }
			else if(dimesdate.getDays()>365){
				handler.sendEmptyMessage(3);
			}else if(etime1>timess){
                String end= etime.replaceAll("-", "")+"01";
                int ends = Integer.parseInt(end);
				if(ends > timess ) {
                    handler.sendEmptyMessage(6);
                }
                else {
                    flag = true;
                    ymd = showDate.getText() + "-01";
                    endymd = dymd;
                }
			}
			else{
				// A range fully in the past uses whole months, from the start month's 1st to the
				// end month's DateUtil.getDate day.
				ymd=showDate.getText()+"-01";
				endymd=showEndDate.getText()+"-"+DateUtil.getDate(etime);
				flag=true;
			}
		}else{
			// Either field being blank sends code 1, and flag stays false.
			handler.sendEmptyMessage(1);
		}
		return flag;	
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView.
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}
	// 接收广播
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both registered actions are received, but neither currently triggers any work.
			if("service_type_changed".equals(intent.getAction()))return;
		}					
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edtstarttimei:
			showStartTimeDialog();
			break;
		case R.id.edtendtimei:
			showEndTimeDialog();
			break;
		case R.id.tvFinish:
			// Replaces the intent field, so later query clicks build on this new intent instead of
			// the launching one.
			intent=new Intent(this,BillListsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	// 返回事件处理
   class ClickBack	implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {
			// Closes this screen and returns to the previous one.
			finish();
		}
		
	}
   
}
