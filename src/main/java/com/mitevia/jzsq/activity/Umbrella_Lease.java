/*
 * Runs the umbrella rental request screen: the user fills in contact, unit name, quantity, borrow
 * and return times and optional attachments, then submits them to a SOAP web service.
 * clickSubmitApply first runs clickNull on the UI thread, which validates the form and copies its
 * values into fields. A worker thread then builds a JSON body and calls getValue, which starts
 * another thread for the service call and passes a successful reply on to getResult. Worker
 * threads report back only through integer codes sent to the main-thread handler, which shows
 * toasts and dialogs. The result, message and form fields are written on worker threads and read
 * by that handler.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;
import com.lanvezo.view.PolyAccessoriesView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Umbrella_Lease extends BaseActivity {

	private static final String tag = Umbrella_Lease.class.getSimpleName();
	public static final String VERSION_2 = Build.VERSION.RELEASE;
	private String methodName; // 访问的方法名
	private String nameSpace; // 名称空间
	/**
	 * Raw service reply and its ErrorMessage text; getValue's worker thread writes these before it
	 * posts a message code, and the handler reads result when it shows that code.
	 */
	private String valcity = null;
	private String result = null;
	private ImageButton btnback, btnlist;
	private Handler handler;
	private CustomerSpinner roomsp;
	private ProgressBar progres;
	private ArrayAdapter<String> adapter;
	private HouseCodeView houseCodeView;
	private ClientCodeView clientCodeView;
	private List<RoomBean> roomlist;
	private ArrayList<String> listroom;
	private TextView txttitle;
	private Intent intent;
	private boolean first;
	/**
	 * Set once in findViews from the creation-time clock and never refreshed, so clickNull checks
	 * the borrow time against when the screen opened, not when Submit is pressed.
	 */
	private long datetime;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour, mmintue;
	private PolyAccessoriesView polyAccessoriesView;
	private EditText contactname, contactphone, applycontent, untilname,
			untilcount;
	private TextView showDate, addstartdate, addenddate;
	/**
	 * Snapshot of the form taken by clickNull; the submit thread builds its JSON from these
	 * fields, not from the views.
	 */
	private String startdate = null;
	private String enddate = null;
	private String roomid = null;
	private String state = null;
	private String message = null;
	private String content = null;
	private String cname = null;
	private String cphone = null;
	private String uname = null;
	private String count = null;
	/**
	 * DATE_DIALOG_ID keys the managed dialog in onCreateDialog and onPrepareDialog, and
	 * SHOW_DATAPICK is the message code that dateandtimeHandler turns into showDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	// 广播接受者
	private MyBroadCast MyBroadCast;
	/**
	 * 附件列表
	 */
	private List<Accessory> accessories = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		/**判断大于2.2的版本才运行**/
		if(!VERSION_2.equals("2.2")){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The layout must be set before findViews looks up views, and setOwnerInfo needs the
		// contactname and contactphone fields that findViews assigns.
		setContentView(R.layout.jz_umbrella_rent_borrow);
		findViews();
		setOwnerInfo();
		//动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finishchange");
		intentFilter.addAction("finishbind");
		intentFilter.addAction("get_owner_info_success");
		MyBroadCast = new MyBroadCast();
		// This receiver is unregistered in onDestroy; both calls must stay paired, or Android
		// reports a leaked receiver.
		registerReceiver(MyBroadCast, intentFilter);

		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so worker threads can send codes that end in UI work: 0 starts the progress
		// dialog, 3/11/17 report failures, 12 reports success and closes the screen, and 4 to 9
		// are validation toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog("正在提交...");
					break;
				case 2:
					if(!isFinishing()){
						// Skipping the dialog while the activity is finishing prevents showing a
						// window whose activity is going away. Confirm opens BindClientCode with
						// param 1, and cancel closes this screen.
						new AlertDialog.Builder(Umbrella_Lease.this)
								.setTitle(result + "")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												stopProgressDialog();
												Intent nintent = new Intent(Umbrella_Lease.this, BindClientCode.class);
												nintent.putExtra("param", 1);
												nintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(nintent);
											}

										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												Umbrella_Lease.this.finish();
											}

										}).show();
					}
					break;

				case 4:
					Toast.makeText(Umbrella_Lease.this, "相关信息没有填写完整！", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(Umbrella_Lease.this, "预约时间不能小于当前时间！", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(Umbrella_Lease.this, "手机号码不正确！", Toast.LENGTH_LONG).show();
					break;
				case 7:
					Toast.makeText(Umbrella_Lease.this, "租借日期不能小于当前日期！", Toast.LENGTH_LONG).show();
					break;
				case 8:
					Toast.makeText(Umbrella_Lease.this, "归还日期不能小于等于租借日期！", Toast.LENGTH_LONG).show();
					break;
				case 9:
					Toast.makeText(Umbrella_Lease.this, "服务内容不够详细！", Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(Umbrella_Lease.this, "ok", Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(Umbrella_Lease.this, "提交失败！", Toast.LENGTH_LONG).show();
					stopProgressDialog();
					break;
				case 12:
					// message is the "Message" field that getResult stored just before sending
					// code 12.
					Toast.makeText(Umbrella_Lease.this, message + "",
							Toast.LENGTH_LONG).show();
					stopProgressDialog();
					finish();
					break;
				case 17:
					// result holds the service's ErrorMessage, which getValue stores when
					// IsSuccess is not "true".
					Toast.makeText(Umbrella_Lease.this, result + "",
							Toast.LENGTH_LONG).show();
					stopProgressDialog();
					break;
				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Umbrella_Lease.this, result + "",Toast.LENGTH_LONG).show();
					// Fills the room spinner with a single placeholder entry and then makes it
					// unclickable, so no real room can be picked from it.
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Umbrella_Lease.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				case 3:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Umbrella_Lease.this, "没有相关的信息！", Toast.LENGTH_LONG).show();
					stopProgressDialog();

					break;
				}
			}

		};
	}

	/**
	 * Copies the owner name and phone from StaticBean into the contact fields; it runs at setup
	 * and again when the get_owner_info_success broadcast arrives.
	 */
	private void setOwnerInfo() {
		contactname.setText(StaticBean.NAME);
		contactphone.setText(StaticBean.PHONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	public void findViews() {
		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		// A changed client code reloads the house list. An unbound code shows the bind prompt
		// dialog instead.
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			@Override
			public void onClientCodeChanged(String s) {
				houseCodeView.getHouseList();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Umbrella_Lease.this);
			}
		});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
			@Override
			public void onHouseListItemSelected(int index, HouseListBean.HouseBean houseBean) {
				// roomid stays null until a house is selected and is sent as HouseId, so a submit
				// made before any selection sends HouseId as null.
				roomid = "" + houseBean.getId();
			}
		});
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("雨伞租借");
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reuses the shared intent field that clickApply also fills, so both open
				// Apply_Complaint with the same extras and flags.
				intent.setClass(Umbrella_Lease.this.getApplicationContext(),
						Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		/** 获得系统当前的年月日 **/
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// This is the 24-hour clock field, ranging 0 to 23.
		mhour = c.get(Calendar.HOUR_OF_DAY);
		mmintue = c.get(Calendar.MINUTE);
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// This packs the current time into a 12-digit yyyyMMddhhmm number, zero-padded so it sorts
		// like the date, for example 2024, 4, 1, 9, 5 gives 202405010905. Calendar.HOUR_OF_DAY is
		// the 24-hour field, so the value is taken as it stands and clickNull compares against it.
		datetime = Long
				.parseLong((mYear + "" + ((mMonth + 1) < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1)) + ""
						+ (mDay < 10 ? "0" + mDay : mDay) + ""
						+ (mhour < 10 ? "0" + mhour : mhour) + ""
						+ (mmintue < 10 ? "0" + mmintue : mmintue)).toString());
		// Stores today as an eight-digit yyyyMMdd string in shared static state, e.g. year 2024,
		// month index 4, day 1 gives "20240501".
		StaticBean.E = (mYear + "" + (((mMonth + 1) < 10) ? ("0" + (mMonth + 1))
				: (mMonth + 1)) + "" + (mDay < 10 ? "0" + mDay : mDay));
		addstartdate = (TextView) findViewById(R.id.edtaddtime);
		// The borrow time starts at the current time, while the return time starts empty, so
		// clickNull rejects the form until a return time is chosen.
		addstartdate.setText(DateUtil.getCurrentFormatTime());
		addenddate = (TextView) findViewById(R.id.edtaddendtime);
		contactname = (EditText) findViewById(R.id.edcontactname);
		cname = StaticBean.USERNAME;
		cphone = StaticBean.USERPHONE;
		untilname = (EditText) findViewById(R.id.edcontactunitsname);
		untilcount = (EditText) findViewById(R.id.edtcontactcount);

		// 延迟填入联系人姓名和电话
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!cname.equals("")) {
					contactname.setText("" + cname);
				}
				contactphone = (EditText) findViewById(R.id.edtcontactphone);
				if (!cphone.equals("")) {
					contactphone.setText("" + cphone);
				}
			}

		}, 2000);
		// 获得附件布局
		polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);
		try {
			// Binds the still-empty list here; onActivityResult rebinds after each attachment is
			// added.
			polyAccessoriesView.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*---------------------------提交存入数据获得请求返回的json字符串------------------------------------------------------------*/
	/**
	 * 访问webservice-----------------wsdlurl名称空间
	 * 
	 * @param url
	 *            wsdl的url
	 * @param namespace
	 *            方法空间
	 * @param methodName
	 *            方法名
	 * @param param
	 *            方法参数
	 */
	public void getValue(final String url, final String namespace,
			final String methodName, final String param, final int flag) {
		// The service call runs off the main thread, and every outcome returns through handler
		// codes, not direct UI calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(url, namespace,
							methodName, param);
					Log.e(tag, "valcity=" + valcity);
					// A null reply from the service shows message 3. A JSON or parse failure
					// shows message 11, which also closes the progress dialog.
					if (valcity != null) {
						JSONObject json;
						try {
							json = new JSONObject(valcity);
							String Issuccess = json.optString("IsSuccess");
							result = json.optString("ErrorMessage");
							// Only the exact string "true" counts as success; a missing IsSuccess
							// gives "" from optString and leads to code 17.
							if (Issuccess.equals("true")) {
								// getResult runs on this same worker thread and sends its own code
								// 12 or 11.
								getResult(valcity);
							} else
								handler.sendEmptyMessage(17);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(11);
						}
					} else
						handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
				}
			}
		}).start();
	}

	/**
	 * 解析请求返回的json字符串
	 * 
	 * @param valcity
	 *            json字符传
	 */
	public void getResult(String valcity) {
		/** 解析提交返回的结果 **/
		if (valcity != null) {
			try {
				JSONObject json = new JSONObject(valcity);
				// A second success flag inside the reply: State "true" sends 12, and any other
				// value, including a missing one, sends 11.
				state = json.optString("State");
				message = json.optString("Message");
				if (state.equals("true")) {
					handler.sendEmptyMessage(12);
				} else
					handler.sendEmptyMessage(11);
			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();
			}
		}
	}

	/*--------------------------------------监听事件--------------------------------------------------------------------*/
	public void clickStartDatea(View view) {
		CommonUtils.showPreDateTimeDialog(showDate, this);
	}

	/**
	 * 借出日期
	 * @param view
	 */
	public void clickAddStartDate(View view) {
		CommonUtils.showBorrowOrReturnDateTimeDialog(this, addstartdate, "借出时间");
	}

	/**
	 * 归还日期
	 * @param view
	 */
	public void clickAddEndDate(View view) {
		CommonUtils.showBorrowOrReturnDateTimeDialog(this, addenddate, "归还时间");
	}

	/** 提交申请 **/
	public void clickSubmitApply(View view) {
		try {
			if (clickNull()) {
				// Code 0 is sent before the worker starts so the progress dialog is showing before
				// the request goes out.
				handler.sendEmptyMessage(0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";
						String userid = StaticBean.USERID;
						JSONArray jsArray = new JSONArray();
						// Each attachment's file path is Base64-encoded in list order, so PicFiles
						// keeps the order in which files were picked.
						if(accessories != null && accessories.size() > 0){
							for (int i = 0; i < accessories.size(); i++){
								jsArray.put(CommonUtils.getBase64(accessories.get(i).getFileUrl()));
							}
						}
						JSONObject js = new JSONObject();
						// An empty "other requirements" field is sent as "无" rather than blank.
						if(content.equals("")){
							content = "无";
						}
						try {
							js.put("PicFiles", jsArray);
							js.put("userid", userid);
							js.put("UserToken", StaticBean.UserToken);
							js.put("HouseId", roomid);
							js.put("ServiceTypeName", txttitle.getText().toString().trim());
							js.put("ContactName", cname);
							js.put("Phone",cphone);
							// Appointment comes from StaticBean.DATES, which this screen never
							// sets.
							js.put("Appointment",StaticBean.DATES);
							js.put("StartTime",startdate);
							js.put("EndTime",enddate);
							// Unit name, quantity and extra requirements are packed into one
							// newline-separated Description string, not sent as separate fields.
							js.put("Description","单位名称:" + uname + "\n借租数量:" + count +
									"\n其它要求:" + content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String data = js.toString();
						// getValue starts yet another thread, so this worker ends right after
						// handing off; the flag argument 2 has no effect in getValue.
						getValue(StaticBean.URL, nameSpace, methodName, data, 2);
					}
				}).start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断输入框不能为空
	 * 
	 * @return
	 * @throws ParseException
	 */
	public boolean clickNull() throws ParseException {
		// Reads every form field into the snapshot fields before validation, so the submit thread
		// sees the values that were checked.
		startdate = addstartdate.getText().toString().trim();
		enddate = addenddate.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		uname = untilname.getText().toString().trim();
		count = untilcount.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure: missing field (4), invalid
		// phone (6), borrow before now (7), then return not after borrow (8). Only a form that
		// passes all four returns true.
		if (startdate.equals("") || enddate.equals("") || cname.equals("")
				|| cphone.equals("") || uname.equals("") || count.equals("")) {
			handler.sendEmptyMessage(4);
		} else if (!new CheckUtil().checkMobileNO(cphone)) {
			handler.sendEmptyMessage(6);
		} else {
			System.out.println(datetime + "当年时分");
			// Both sides are digit strings read as numbers. For example, a borrow time of
			// "2024-05-01 09:05" becomes 202405010905, and a return time equal to it fails the <=
			// test with code 8.
			if (getDate(startdate) < datetime) {
				handler.sendEmptyMessage(7);
			} else if (getDate(enddate) <= getDate(startdate)) {
				handler.sendEmptyMessage(8);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去除日期中格式符号，转换为long类型
	 * 
	 * @param date
	 * @return
	 */
	public Long getDate(String date) {
		// Strips hyphens, colons, ASCII spaces and full-width spaces, then parses what is left as
		// a long; any other character makes Long.parseLong throw NumberFormatException.
		date = date.replaceAll("-", "");
		date = date.replaceAll(":", "");
		date = date.replaceAll(" ", "");
		date = date.replaceAll("　", "");
		return Long.parseLong(date);
	}

	/*------------------------------------活动生命周期---------------------------------------------------*/

	/**
	 * 更新界面的文本框显示时间
	 */
	private void updateDateDisplay() {
		// Writes yyyy-MM-dd with zero padding; mMonth is zero-based, so year 2024, mMonth 4, mDay
		// 1 shows "2024-05-01".
		showDate.setText(new StringBuilder().append(mYear).append("-").append(
				(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append(
				"-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * 对话框日期选择器设置
	 * */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
			// unchanged and updateDateDisplay adds one.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * 选择时间弹出对话框
	 * */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Android builds the managed dialog only once per id; later showings reuse this
			// instance.
			return new DatePickerDialog(this, dateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	public void clickApply(View view) {
		// Shares the intent field with the list button, so extras from either path stay on the
		// same Intent object.
		intent.setClass(this, Apply_Complaint.class);
		intent.putExtra("type", "服务申请单");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/*----------------------------------保留---------------------------------------*/
	/**
	 * 顶部标题返回键
	 * 
	 * @ClassName: ClickBack
	 * 
	 */
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Umbrella_Lease.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		// 销毁广播
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}

	/**
	 * 广播接收
	 * 
	 * @ClassName: MyBroadCast
	 * 
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Of the three actions registered in setUpViewAndData, only get_owner_info_success
			// does anything; the others are received and ignored.
			if ("get_owner_info_success".equals(intent.getAction())) {
				setOwnerInfo();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return early, leaving the attachment list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = "";
		if (1 == requestCode) {
			// Request code 1 carries a content URI, which CommonUtils converts into a temporary
			// file path.
			Uri uri = data.getData();
			//附件类型
			path = CommonUtils.getUploadTempFile(this, uri);
		}else if(2 == requestCode){
			// Request code 2 carries no data and instead reads the path that CommonUtils.theLarge
			// holds.
			path = CommonUtils.theLarge;
		}
		try {
			if(!TextUtils.isEmpty(path)){
				Log.i("path",path);
				File file = new File(path);
				// A file is added only if it exists on disk, so a stale or empty path adds no
				// entry.
				if(file != null && file.exists()){
					Accessory accessory = new Accessory();
					// The display name is the text after the last slash, e.g. "/sdcard/a/b.jpg"
					// gives "b.jpg".
					String name = path.substring(path.lastIndexOf("/") + 1,
							path.length());
					accessory.setFileUrl(path);
					accessory.setFileSize(file.length());
					accessory.setFileName(name);
					accessories.add(accessory);
				}
			}
			// Rebinding the whole list shows the new attachment alongside earlier ones.
			if(accessories != null && accessories.size() > 0){
				Log.i("size", String.valueOf(accessories.size()));
				polyAccessoriesView.bind(accessories);
			}
		}catch (Exception e){
		}
	}
}
