/*
 * Runs a goods-release request form: the user enters unit name, building, contact name and phone,
 * a release time, an item list, an elevator toggle and optional photo attachments. On submit,
 * clickNull reads and checks the fields on the UI thread. clickSubmitApply then builds a JSON
 * request on a worker thread, and getValue sends it to the web service on a second thread. The
 * worker threads pass outcomes back as numeric codes to handler, which shows toasts or dialogs on
 * the UI thread. Fields such as dates, cname, result and message are written by one side and read
 * by the other.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;
import com.lanvezo.view.PolyAccessoriesView;
import com.lanvezo.view.SlipButton;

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

public class Goods_Release extends BaseActivity {
	
	
	private static final String tag = Goods_Release.class.getSimpleName();
	private String m;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour;
	private int mmintue;
	private List<RoomBean> roomlist;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> listroom;
	private TextView txttitle;

	private EditText contactphone, edtunitname,edtunitfloor,applycontent,contactname;
	/**
	 * result takes the service's ErrorMessage and message takes its Message; both are written on
	 * the worker thread before the matching code is posted, so handler reads them in cases 2, 12,
	 * 17 and 20.
	 */
	private String valcity = null, result = null, unitname = null,
			unitfloor = null, roomid = null,
			state = null,message=null;
	private String methodName,nameSpace;
	/**
	 * Holds today's date as year, month and day digits parsed to a number; see findViews for how
	 * the digits are built.
	 */
	private Double date = 0.0;
	private Handler handler;
	private ProgressBar progres;

	private Intent intent;
	private ImageButton btnback, btnlist;
	private CustomerSpinner roomsp;
	private TextView showDate;
	/**
	 * dates, content, cname and cphone are refreshed by clickNull just before submit and then read
	 * by the submit thread; cname and cphone start from the logged-in user's StaticBean values.
	 */
	private String dates = null, content = null, cname = null, cphone = null,checkbox=null;
	private boolean first = true;
	private SlipButton slipBtnElevator;

	/**
	 * SHOW_DATAPICK is the message code for dateandtimeHandler; DATE_DIALOG_ID is the id shared by
	 * showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	public static final String VERSION_2= Build.VERSION.RELEASE;
	private PolyAccessoriesView polyAccessoriesView;
	/**
	 * Starts empty and only grows, in onActivityResult; every entry is base64-encoded into
	 * PicFiles on submit.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private HouseCodeView houseCodeView;
	private ClientCodeView clientCodeView;
	private MyBroadCast MyBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		// On every release except "2.2", the main thread's StrictMode policy is relaxed to permit
		// all operations, including disk and network access.
		if (!VERSION_2.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.jz_goods_release);
		// findViews must run before setOwnerInfo, because it assigns contactname and contactphone,
		// which setOwnerInfo writes to.
		findViews();
		setOwnerInfo();
		// The receiver is registered for three actions, but MyBroadCast acts only on
		// get_owner_info_success; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finishchange");
		intentFilter.addAction("finishbind");
		intentFilter.addAction("get_owner_info_success");
		MyBroadCast = new MyBroadCast();
		registerReceiver(MyBroadCast, intentFilter);
		// Created with the no-argument constructor on the UI thread, so handleMessage runs there
		// even when codes are posted from the worker threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog("正在提交...");
					break;
				case 2:
					// Skips the dialog if the activity is already finishing, since a dialog cannot
					// attach to a window that is going away.
					if (!isFinishing()) {
						new AlertDialog.Builder(Goods_Release.this).setTitle(""+ result).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton)
									{
										
										stopProgressDialog();
										Intent intent=new Intent(Goods_Release.this,BindClientCode.class);
										intent.putExtra("param", 1);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										
									}
								}).setNegativeButton("取消",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).show();

					}
					break;
			// Posted by getValue when the web service returns null; it shows the client code view
			// again and hides the progress dialog.
			case 3:
				clientCodeView.setVisibility(View.VISIBLE);
				Toast.makeText(Goods_Release.this, "没有相关的信息！", 3000)
						.show();
				stopProgressDialog();

				break;
				case 4:
					Toast.makeText(Goods_Release.this,"相关信息没有填写完整！" ,3000)
							.show();
					break;
					case 5:
						Toast.makeText(Goods_Release.this, "预约时间不能小于当前时间！"  ,3000)
								.show();
						break;
				case 6:
					Toast.makeText(Goods_Release.this, "手机号码不正确！"  ,3000)
							.show();
					break;
					case 7:
						Toast.makeText(Goods_Release.this, "加时开始时间不能小于当前时间！"  ,3000)
								.show();
						break;
					case 8:
						Toast.makeText(Goods_Release.this, "加时结束时间不能小于等于加时开始时间！"  ,3000)
								.show();
						break;
					case 9:
						Toast.makeText(Goods_Release.this, "服务内容不够详细！"  ,3000)
								.show();
						break;
					case 10:
						String msg1 = "ok";
						Toast.makeText(Goods_Release.this, msg1, 3000).show();
						break;
				// Posted when the response JSON cannot be parsed in getValue, or when getResult
				// finds State not equal to "true".
				case 11:
					Toast.makeText(Goods_Release.this,"提交失败！" ,3000).show();
					stopProgressDialog();
					break;
				// Success path: shows the server's Message, then closes the form.
				case 12:
				Toast.makeText(Goods_Release.this,"" + message ,3000).show();
					stopProgressDialog();
					finish();
					break;
				// Posted when the outer IsSuccess flag is not "true"; shows the ErrorMessage
				// captured in result.
				case 17:
					Toast.makeText(Goods_Release.this, result + "", 3000).show();
					stopProgressDialog();
					break;
				// Replaces the room spinner's contents with a single placeholder entry and makes
				// the spinner non-clickable.
				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Goods_Release.this, result + "", 3000).show();
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);

						adapter = new ArrayAdapter<String>(
								Goods_Release.this,R.layout.myspinner,
								listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				}
			}
		};
	}

	/**
	 * Also called by MyBroadCast, so the contact fields refresh whenever the owner info broadcast
	 * arrives.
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
		clientCodeView
				.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
					@Override
					public void onClientCodeChanged(String clientCode) {
						// Each client code change asks houseCodeView to fetch its house list
						// again.
						houseCodeView.getHouseList();
					}

					@Override
					public void onClientCodeNotBind() {
						CommonUtils.showNotBindClientCodeDialog(Goods_Release.this);
					}
				});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView
				.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
					@Override
					public void onHouseListItemSelected(int position, HouseListBean.HouseBean houseBean) {
						// roomid stays null until a house is picked, and is sent as HouseId on
						// submit.
						roomid = houseBean.getId()+"";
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
		txttitle.setText("物品放行");
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(getApplicationContext(),
						Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// These values seed DatePickerDialog; mMonth is zero-based, so January is 0.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mhour = c.get(Calendar.HOUR);
		mmintue = c.get(Calendar.MINUTE);

		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);

		// Month is shifted to one-based and both month and day are zero-padded to two digits; for
		// example, mMonth 2 and mDay 7 append "03" then "07" after the year digits.
		date = Double.parseDouble(mYear + ""+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) :(mMonth + 1)) +""+ (mDay < 10 ? ("0" + mDay) : (mDay)));

		StaticBean.E = mYear + ""+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) :(mMonth + 1)) + ""+ (mDay < 10 ? ("0" + mDay) : (mDay));
		showDate = (TextView) findViewById(R.id.edtstarttime);
		showDate.setText(DateUtil.getCurrentFormatTime());
		edtunitname = (EditText) findViewById(R.id.edcontactunit);
		edtunitfloor = (EditText) findViewById(R.id.edtcontactfloor);
		contactname = (EditText) findViewById(R.id.edcontactname);
		slipBtnElevator = (SlipButton) findViewById(R.id.slipBtn);
		// Seeds cname and cphone from the user profile; the delayed task below writes them into
		// the fields.
		cname = StaticBean.USERNAME;
		cphone = StaticBean.USERPHONE;

		// After 2000 ms, the contact fields are overwritten with cname and cphone when those are
		// non-empty, replacing the values setOwnerInfo wrote earlier.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!cname.equals(""))
					contactname.setText("" + cname);
				contactphone = (EditText) findViewById(R.id.edtcontactphone);
				if (!cphone.equals(""))
					contactphone.setText("" + cphone);
			}
		}, 2000);

		// Binds the still-empty accessory list; onActivityResult rebinds after each added file.
		polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);
		try {
			polyAccessoriesView.bind(accessories);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void clickElevator(View v) {
		if (slipBtnElevator.isChecked()) {

			slipBtnElevator.setChecked(false);
		} else {

			slipBtnElevator.setChecked(true);
		}

	}

	/**
	 * Calls the web service on a new thread and maps the outcome to handler codes. A null reply
	 * posts 3, IsSuccess "true" hands off to getResult, any other flag posts 17, and a JSON error
	 * posts 11. Exceptions from the call itself are only printed and post no code.
	 */
	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String paramss, final int i) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, paramss);
					Log.e(tag, "valcity="
							+ valcity);
					if (valcity != null) {
						try {

							JSONObject jsonObject = new JSONObject(valcity);
							String state = jsonObject.optString("IsSuccess");
							// Stored before the flag check so that case 17 can display it.
							result = jsonObject.optString("ErrorMessage");
							if (state.equals("true")) {
								getResult(valcity);

							} else {
								handler.sendEmptyMessage(17);
							}

						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handler.sendEmptyMessage(11);
						}
					} else {
						handler.sendEmptyMessage(3);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Re-parses the same reply, reading top-level State and Message; "true" posts 12 and anything
	 * else posts 11. A parse error here is printed and posts nothing.
	 */
	public void getResult(String valuecity) {
		if (valuecity != null) {
			try {

				JSONObject jsonobject = new JSONObject(valuecity);
				state = jsonobject.optString("State");
				message=jsonobject.optString("Message");
				if (state.equals("true")) {
					handler.sendEmptyMessage(12);
				} else {
					handler.sendEmptyMessage(11);
				}

			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();

			}
		}

	}

	/**
	 * Shows a combined date and time picker. dt keeps the current pick as "yyyy-MM-dd" and
	 * "HH:mm", and content snapshots the present minute in the same format. Because both strings
	 * are zero-padded to a fixed width, string comparison orders them by time; for example, on the
	 * same day "09:30" sorts before "10:00".
	 */
	public void clickStartDatea(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.jz_date_time_picker_minute, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);

		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		//日期和时间初始值
		final String[] dt = new String[2];
		dt[0] = year + "-" + DateUtil.addZeroForSingleDigit(month + 1) + "-" + DateUtil.addZeroForSingleDigit(day);// 日期
		dt[1] = DateUtil.addZeroForSingleDigit(hour) + ":" + DateUtil.addZeroForSingleDigit(minute);// 时间
		final String content = dt[0] + " " + dt[1];
		//日期选择初始化
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
				String s = year+"-"+DateUtil.addZeroForSingleDigit(monthOfYear+1)+
						"-"+DateUtil.addZeroForSingleDigit(dayOfMonth);
				dt[0] = s;

			}
		});
		//时间选择初始化
		timePicker.setIs24HourView(true);
		// The picker is in 24-hour mode, so it is seeded with HOUR_OF_DAY rather than the 12-hour
		// value.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String s=DateUtil.addZeroForSingleDigit(hourOfDay)+":"+DateUtil.addZeroForSingleDigit(minute);
				dt[1] = s;
			}
		});
		new AlertDialog.Builder(this).setTitle("选择日期和时间").setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String dateTime = dt[0] + " " + dt[1];
						// A pick earlier than the snapshot is rejected with a toast and showDate
						// stays unchanged; a pick in the same minute compares equal and is
						// accepted.
						if (content.compareTo(dateTime) > 0) {
							ToastUtil.toastShort(Goods_Release.this,"放行时间不能比当前时间早");
							return;
						}
						showDate.setText(dateTime);
						// Clears any error marker left on the time field.
						showDate.setError(null);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Posts SHOW_DATAPICK so that dateandtimeHandler calls showDialog(DATE_DIALOG_ID);
	 * onCreateDialog builds the dialog once and onPrepareDialog runs before each display.
	 */
	public void clickunitnamea(View v) {

		Message m = new Message();
		m.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(m);

	}

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_DATAPICK) {
				showDialog(DATE_DIALOG_ID);
			}
		}
	};

	/**
	 * clickNull runs on the UI thread and fills the snapshot fields. Only if it returns true is
	 * code 0 posted and the request built on a worker thread, which then starts getValue's own
	 * thread. A ParseException from clickNull is printed and nothing is sent.
	 */
	public void clickSubmitApply(View v) {
		try {
			if (clickNull()) {
				handler.sendEmptyMessage(0);
				new Thread(new Runnable() {

					@Override
					public void run() {
						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";

						String userid = StaticBean.USERID;
						JSONArray picFiles = new JSONArray();
						// Each attachment's file is base64-encoded via CommonUtils.getBase64, in
						// the order the files were added.
						if (accessories !=null && accessories.size() > 0) {
							for (int i = 0; i < accessories.size(); i++) {
								picFiles.put(CommonUtils.getBase64(accessories.get(i).getFileUrl()));
							}
						}
						JSONObject jsonObject = new JSONObject();
						// The elevator toggle is turned into one of two text labels, which is
						// placed inside Description.
						if(slipBtnElevator.isChecked()){
							checkbox="需要电梯";
						}else{
							checkbox="不需要电梯";
						}
						try {
							jsonObject.put("PicFiles", picFiles);
							jsonObject.put("userid", userid);
							jsonObject.put("UserToken", StaticBean.UserToken);
							jsonObject.put("HouseId",roomid);
							// The service type name is the title text that findViews sets.
							jsonObject.put("ServiceTypeName",txttitle.getText().toString().trim());
							jsonObject.put("ContactName",cname);
							jsonObject.put("Phone",cphone);
							jsonObject.put("Appointment",dates);
							// StartTime and EndTime both carry StaticBean.DATES, while Appointment
							// carries the time picked on screen.
							jsonObject.put("StartTime",StaticBean.DATES);
							jsonObject.put("EndTime",StaticBean.DATES);
							// Unit name, building, elevator label and item list are joined as
							// labelled lines separated by newlines.
							jsonObject.put("Description","单位名称:"+unitname+"\n放行楼栋:"+unitfloor+"\n"+checkbox+"\n物品清单:"+content);
						}
						catch (JSONException e) {
							e.printStackTrace();
						}

						String param = jsonObject.toString();
						getValue(StaticBean.URL, nameSpace, methodName, param, 2);

					}
				}).start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads and trims all six inputs into fields. If any is empty, it posts 4 and returns false.
	 * Otherwise it checks the time first (code 5), then the phone (code 6), so only the first
	 * failing check is reported. Returns true only when both checks pass.
	 */
	public boolean clickNull() throws ParseException {
		dates=showDate.getText().toString().trim();
		unitname = edtunitname.getText().toString().trim();
		unitfloor = edtunitfloor.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content=applycontent.getText().toString().trim();
		if( dates.equals("") || unitname.equals("")|| unitfloor.equals("")|| cname.equals("") || cphone.equals("") || content.equals("")){
			handler.sendEmptyMessage(4);
			return false;
		}else{
			boolean isAvailable=true;
			CheckUtil check = new CheckUtil();
			if(CommonUtils.isBeforeCurrentTime(dates)){
				handler.sendEmptyMessage(5);
				isAvailable=false;
			}else if (!check.checkMobileNO(cphone)) {
				handler.sendEmptyMessage(6);
				isAvailable=false;
			}
			return isAvailable;
		}

	}

	/**
	 * Writes only the date part, zero-padded; for example, mMonth 0 and mDay 9 give "-01-09" after
	 * the year.
	 */
	private void updateDateDisplay() {
		showDate.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * Stores the chosen date in the fields so that onPrepareDialog reopens the dialog at that
	 * date.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID produces a dialog; any other id returns null.
		switch (id) {
		case DATE_DIALOG_ID:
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

	/**
	 * Does the same as the header list button, reusing the shared intent field.
	 */
	public void clickApply(View v) {

		intent.setClass(Goods_Release.this, Apply_Complaint.class);
		intent.putExtra("type", "服务申请单");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("get_owner_info_success".equals(intent.getAction())) {
				setOwnerInfo();
			}
		}
	}

	/**
	 * requestCode 1 resolves the returned URI into a temp file path, and requestCode 2 takes
	 * CommonUtils.theLarge. A file is added only if that path exists; its name is the text after
	 * the last slash, for example "/a/b/c.jpg" gives "c.jpg". Exceptions are swallowed without
	 * notice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		String fileUrl = "";
		if (requestCode == 1) {
			fileUrl = CommonUtils.getUploadTempFile(this,data.getData());
		} else if (requestCode == 2) {
			fileUrl = CommonUtils.theLarge;
		}

		try {
			if (!TextUtils.isEmpty(fileUrl)) {

				Log.i("path", fileUrl);
				File file = new File(fileUrl);

				if (file.exists()) {
					Accessory accessory = new Accessory();
					String fileName = fileUrl.substring(
							fileUrl.lastIndexOf("/") + 1, fileUrl.length());
					accessory.setFileUrl(fileUrl);
					accessory.setFileSize(file.length());
					accessory.setFileName(fileName);
					accessories.add(accessory);
				}
			}
			// The accessories view is rebound whenever the list is non-empty, so it shows every
			// file collected so far.
			if (accessories != null && accessories.size() > 0) {
				Log.i("size", String.valueOf(accessories.size()));
				polyAccessoriesView.bind(accessories);
			}
		} catch (Exception e) {
		}
	}
}
