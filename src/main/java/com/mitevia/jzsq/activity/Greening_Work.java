/*
 * Lets a user file a cleaning and greening service request. It loads the user's houses, collects
 * contact details, an appointment time, a description and attached files, and posts them as JSON
 * to the ApplyPropertyService web method. Network calls run on worker threads: getValue calls the
 * service, and getRoomArre and getResult read the replies. Each outcome is sent as an integer code
 * to the handler built in setUpViewAndData, which shows toasts, dialogs and the room spinner on
 * the main thread. That handler and the views must exist before any request starts. Fields such as
 * result, message, cname and cphone are shared between the UI and those threads.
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
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.SQTUtil;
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

public class Greening_Work extends BaseActivity {
	private CustomerSpinner roomsp;
	private ArrayAdapter<String> adapter;
	private ProgressBar progres;
	private EditText contactname;
	private EditText contactphone;
	private EditText applycontent;
	private PolyAccessoriesView polyAccessoriesView;
	private Handler handler;
    private ClientCodeView clientCodeView;
    private HouseCodeView  houseCodeView;
	private boolean first;
	private String nameSpace;
	private String methodName;
	private ImageButton btnback;
	private ImageButton btnlist;
	private TextView txttitle;
	private String valcity = null;
	/**
	 * ErrorMessage text of the latest parsed reply, shown by handler messages 2, 17 and 20.
	 */
	private String result = null;
	private List<RoomBean> roomlist;
	private ArrayList<String> listroom;
	/**
	 * Id of the house picked in the house code view, sent as HouseId; stays null until a house is
	 * selected.
	 */
	private String roomid = null;
	private String state = null;
	/**
	 * Set by getResult from a submit reply; message is the toast text for handler message 12.
	 */
	private String message = null;
	/**
	 * Today as a yyyyMMdd integer, set in findViews.
	 */
	private int date = 0;
	private TextView showDate;
	/**
	 * dates, content, cname and cphone are copied from the form by clickNull right before a submit
	 * and read by the submit thread; cname and cphone are first seeded from StaticBean in
	 * findViews.
	 */
	private String dates = null;
	private String content = null;
	private String cname = null;
	private String cphone = null ;

	private CustomProgressDialog progressDialog;
	private Intent intent;

	private MyBroadCast MyBroadCast;
	/**
	 * Attachments added in onActivityResult; this same list instance is bound to
	 * polyAccessoriesView and base64-encoded on submit.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();

	/**
	 * SHOW_DATAPICK is a message code for dateandtimeHandler; DATE_DIALOG_ID is the managed dialog
	 * id handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * Year, zero-based month and day that back the date picker and updateDateDisplay.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private static final String tag = Greening_Work.class.getSimpleName();

	/**
	 * Android release string, compared against "2.2" before StrictMode is touched.
	 */
	public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		// StrictMode does not exist on Android 2.2, so the check keeps the call off that release;
		// elsewhere permitAll lifts every thread policy check, including network on the main
		// thread.
		if (!VERSION_2.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.jz_clean_green);
		findViews();
		setOwnerInfo();
		// Three actions are registered, but MyBroadCast reacts only to get_owner_info_success; the
		// receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishchange");
		filter.addAction("finishbind");
		filter.addAction("get_owner_info_success");
		MyBroadCast = new MyBroadCast();
		registerReceiver(MyBroadCast, filter);
		// Maps outcome codes to UI work on the main thread. Codes 4 to 9 come from clickNull, 0
		// starts the submit progress dialog, 11, 12 and 17 end a submit, 2 and 20 report room list
		// failures, and 3 covers a null reply or an empty room list. Code 1, rooms found, takes no
		// action here.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog("正在提交...");
					break;
				case 1:
					break;
				case 2:
					// The isFinishing guard keeps a dialog from being shown on an activity that is
					// already closing; the title is the server's ErrorMessage.
					if (!isFinishing()) {
						new AlertDialog.Builder(Greening_Work.this).setTitle(result + "")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										stopProgressDialog();
										// Opens the client code binding screen with param 1;
										// onRestart re-reads the client code when this activity
										// returns to the front.
										Intent intent = new Intent(Greening_Work.this, BindClientCode.class);
										intent.putExtra("param", 1);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
					}
					break;
				case 3:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Greening_Work.this, "没有相关的信息！", Toast.LENGTH_LONG).show();
					stopProgressDialog();
					break;
				case 4:
					Toast.makeText(Greening_Work.this, "相关信息没有填写完整！", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(Greening_Work.this, "预约时间不能小于当前时间！", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(Greening_Work.this, "手机号码不正确！", Toast.LENGTH_LONG).show();
					break;
				case 7:
					Toast.makeText(Greening_Work.this, "加时开始时间不能小于当前时间！", Toast.LENGTH_LONG).show();
					break;
				case 8:
					Toast.makeText(Greening_Work.this, "加时结束时间不能小于等于加时开始时间！", Toast.LENGTH_LONG).show();
					break;
				case 9:
					Toast.makeText(Greening_Work.this, "服务内容不够详细！", Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(Greening_Work.this, "ok", Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(Greening_Work.this, "提交失败！", Toast.LENGTH_LONG).show();
					stopProgressDialog();
					break;
				case 12:
					// The toast shows the server's Message text, and the activity closes after a
					// successful submit.
					Toast.makeText(Greening_Work.this, message + "", Toast.LENGTH_LONG).show();
					stopProgressDialog();
					finish();
					break;
				case 17:
					Toast.makeText(Greening_Work.this, result + "", Toast.LENGTH_LONG).show();
					stopProgressDialog();
					break;
				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Greening_Work.this, result + "", Toast.LENGTH_LONG).show();
					// Replaces the spinner contents with a single placeholder entry and disables
					// it, so no room can be chosen from it.
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Greening_Work.this, R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				default:
					break;
				}
			}
		};

		getDataRoom();
	}

	private void setOwnerInfo()
	{
		// Fills the contact fields from StaticBean; runs at setup and again when the owner info
		// broadcast arrives, so the views must already be found.
		contactname.setText(StaticBean.NAME);
		contactphone.setText(StaticBean.PHONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		clientCodeView.getCurrentClientCode();
	}

	public void findViews() {
		
		clientCodeView = (ClientCodeView)findViewById(R.id.changecode);
		// A client code change reloads the house list; an unbound code shows the bind prompt.
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			@Override
			public void onClientCodeChanged(String code) {
				houseCodeView.getHouseList();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Greening_Work.this);
			}
		});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
			@Override
			public void onHouseListItemSelected(int position, HouseListBean.HouseBean house) {
				// Selecting a house sets roomid, which a submit sends as HouseId.
				roomid = house.getId() + "";                   //房间id
			}
		});
		
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setVisibility(View.VISIBLE);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("清洁绿化");

		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(getApplicationContext(), Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		/**
		 * 预约时间
		 */
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH);// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// Zero-pads month and day: Calendar months are zero-based, so index 2 becomes "03" and day
		// 7 becomes "07", and the concatenation gives a yyyyMMdd string.
		String mon = "" + (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + "";
		String day = mDay < 10 ? "0" + mDay : mDay + "";
		date = Integer.parseInt(mYear + "" + mon + "" + day + "");
		String mona = "" + (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + "";
		String daya = mDay < 10 ? "0" + mDay : mDay + "";
		// StaticBean.E receives the same yyyyMMdd text.
		StaticBean.E = mYear + "" + mona + "" + daya;
		showDate = (TextView) findViewById(R.id.edtstarttime);
		// The appointment field starts at the current time; clickNull reads it back as the
		// appointment.
		showDate.setText(DateUtil.getCurrentFormatTime());

		contactname = (EditText) findViewById(R.id.edcontactname);
		// cname and cphone come from USERNAME and USERPHONE here, not from the NAME and PHONE used
		// by setOwnerInfo.
		cname = StaticBean.USERNAME;
		cphone = StaticBean.USERPHONE;
		// This handler only delays the runnable below.
		Handler delayHandler = new Handler() ;
		// After 2000 ms the contact fields are overwritten with these values when they are
		// non-empty, replacing what setOwnerInfo wrote; cname and cphone must be non-null then
		// because equals is called on them.
		delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!cname.equals("")) {
					contactname.setText(cname + "");
				}
				contactphone = (EditText) findViewById(R.id.edtcontactphone);
				if (!cphone.equals("")) {
					contactphone.setText(cphone + "");
				}
			}
		},2000) ;

		polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);

		try {
			// Binds the still-empty accessories list; onActivityResult rebinds the same list after
			// adding files.
			polyAccessoriesView.bind(accessories);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void getDataRoom() {
		getRooms();
	}

	public void getRooms() {
		// The spinner is hidden behind a progress bar while the list loads.
		roomsp.setVisibility(View.GONE);
		progres.setVisibility(View.VISIBLE);
		nameSpace = "http://tempuri.org/";
		methodName = "GetUserHouses";
		String userid = StaticBean.USERID;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jsonObject.toString();
		System.out.println(param + "-----------------------------");
		// num 1 marks this as the room list request inside getValue.
		getValue(StaticBean.URL, nameSpace, methodName, param, 1);
	}

	/**
	 * Runs the call on a new thread and routes by num: 1 is the room list, 2 a submit. A null
	 * reply sends 3. When IsSuccess is "true" the reply goes to getRoomArre; otherwise a room list
	 * failure sends 2 when IsRightUser is "false" and 20 in every other case, while a submit
	 * failure sends 17. A reply that fails to parse sends 11; an exception from the call itself is
	 * only printed.
	 */
	public void getValue(final String URL, final String nameSpace, final String methodName, final String param,
			final int num) {
		new Thread(new Runnable() {

			public void run() {
				try {
					// result is a field written from this worker thread and read on the handler's
					// thread. The reply is kept local to this thread, so a room list reload cannot
					// replace a submit's reply.
					String valcity = WebServiceUtil.CallWebService(URL, nameSpace, methodName, param);
					Log.e(tag, "param=" + param + "\nvalcity=" + valcity);
					if (valcity == null) {
						handler.sendEmptyMessage(3);
					} else {
						try {
							JSONObject obj = new JSONObject(valcity);
							String issuccess = obj.optString("IsSuccess");
							// result is updated on every parsed reply, success or not.
							result = obj.optString("ErrorMessage");
							if (num == 1) {
								if (issuccess.equals("true")) {
									getRoomArre(valcity, num);
								} else {
									if ("false".equals(obj.optString("IsRightUser"))) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(20);
									}
								}
							} else {
								if (issuccess.equals("true")) {
									getRoomArre(valcity, num);
								} else {
									handler.sendEmptyMessage(17);
								}
							}

						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							handler.sendEmptyMessage(11);
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Handles a successful reply on yet another thread. For num 1 a non-empty room list sends 1
	 * and an empty one sends 3, while a JSONException sends nothing; for num 2 the reply goes to
	 * getResult.
	 */
	public void getRoomArre(final String valcity, final int num) {
		new Thread(new Runnable() {
			public void run() {
				switch (num) {
				case 1:
					try {
						roomlist = new ArrayList<RoomBean>();
						roomlist = SQTUtil.getRoom(valcity);
						if (roomlist.size() > 0) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 2:
					getResult(valcity);
					break;
				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * A State of "true" sends 12; anything else, including a missing key for which optString
	 * returns an empty string, sends 11. A parse error is only printed and sends no message.
	 */
	public void getResult(String valcity) {
		if (valcity != null) {
			try {
				JSONObject object = new JSONObject(valcity);
				state = object.optString("State");
				message = object.optString("Message");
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

	public void clickStartDatea(View v) {
		CommonUtils.showPreDateTimeDialog(showDate, this);
	}

	/**
	 * clickNull runs on the main thread and copies the form into the fields the submit thread then
	 * reads, so it must come first; a ParseException from its time check is only printed.
	 */
	public void clickSubmitApply(View v) {
		try {
			if (clickNull()) {
				handler.sendEmptyMessage(0);
				new Thread(new Runnable() {
					public void run() {
						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";
						String userid = StaticBean.USERID;
						// Each attachment is read from its file path and added to PicFiles as a
						// base64 string; with no attachments an empty array is sent.
						JSONArray jaPic = new JSONArray();
						if (accessories != null && accessories.size() > 0) {
							for (int i = 0; i < accessories.size(); i++) {
								String photo = accessories.get(i).getFileUrl();
								String s = CommonUtils.getBase64(photo);
								jaPic.put(s);
							}
						}
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("PicFiles", jaPic);
							jsonObject.put("userid", userid);
							jsonObject.put("UserToken", StaticBean.UserToken);
							jsonObject.put("HouseId", roomid);
							// ServiceTypeName is the screen title text set in findViews.
							jsonObject.put("ServiceTypeName", txttitle.getText().toString().trim());
							jsonObject.put("ContactName", cname);
							jsonObject.put("Phone", cphone);
							jsonObject.put("Appointment", dates);
							jsonObject.put("ServiceContent", content);
							// StartTime and EndTime both carry StaticBean.DATES, and
							// ServiceContent and Description both carry content.
							jsonObject.put("StartTime", StaticBean.DATES);
							jsonObject.put("EndTime", StaticBean.DATES);
							jsonObject.put("Description", content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String param = jsonObject.toString();
						System.out.println(param + "-----------------------------");
						// getValue starts another thread; num 2 routes its reply to getResult.
						getValue(StaticBean.URL, nameSpace, methodName, param, 2);
					}
				}).start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order: any empty field sends 4, an appointment before now sends 5, and a phone
	 * number rejected by CheckUtil sends 6. Each failure returns false; true lets the submit go
	 * ahead.
	 */
	public boolean clickNull() throws ParseException {

		dates = showDate.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		if (!dates.equals("") && !cname.equals("") && !cphone.equals("") && !content.equals("")) {
			CheckUtil cu = new CheckUtil();

			if (CommonUtils.isBeforeCurrentTime(dates)) {
				handler.sendEmptyMessage(5);
				return false;
			}

			if (cu.checkMobileNO(cphone) == true) {

				if (content.length() < 1) {
					handler.sendEmptyMessage(9);
					return false;
				}

			} else {
				handler.sendEmptyMessage(6);
				return false;
			}

		} else {
			handler.sendEmptyMessage(4);
			return false;
		}
		return true;
	}

	/*
	 * Function : Set the date to textView Input : null Output: null
	 */
	private void updateDateDisplay() {
		// Writes yyyy-MM-dd with month mMonth + 1 and day zero-padded, so index 2 and day 7 end in
		// "-03-07".
		showDate.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/*
	 * Function : Listener of the date picker dialog Input : null Output: null
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the pick so that onPrepareDialog reopens the picker on it.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// The managed dialog is created once and cached, starting from mYear, mMonth and mDay.
			return new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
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
	 * Posting SHOW_DATAPICK opens the date picker through the managed dialog.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};

	class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	}
	/**
	 * Opens the application list screen, as the top menu button does, reusing the shared intent.
	 */
	public void clickApply(View v){
		intent.setClass(Greening_Work.this, Apply_Complaint.class);
		intent.putExtra("type", "服务申请单");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
    protected void onDestroy() {
        // Pairs with registerReceiver in setUpViewAndData.
        unregisterReceiver(MyBroadCast);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 turns the returned content URI into a temp upload file path, 2 takes the
        // path held in CommonUtils.theLarge, and any other code adds nothing.
        if (resultCode == RESULT_OK) {
            String path = null;
            if (requestCode == 1) {
                path = CommonUtils.getUploadTempFile(this, data.getData());
            } else if (requestCode == 2) {
                path = CommonUtils.theLarge;
            } else {
                path = "";
            }

            try {
                // Only files that exist are added; the name is the text after the last slash, so
                // "/a/b/p.jpg" gives "p.jpg".
                if (!TextUtils.isEmpty(path)) {
                	Log.i("path", path);
                    File file = new File(path);
                    if (file.exists()) {
                        Accessory accessory = new Accessory();
                        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        accessory.setFileUrl(path);
                        accessory.setFileSize(file.length());
                        accessory.setFileName(fileName);
                        accessories.add(accessory);
                    }
                }

                // Rebinds the same list so the view shows the new attachment; any exception in
                // this block is swallowed.
                if (accessories != null && accessories.size() > 0) {
                	Log.i("size", String.valueOf(accessories.size()));
                    polyAccessoriesView.bind(accessories);
                }
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Only get_owner_info_success is handled, refreshing the contact fields; finishchange and
	 * finishbind arrive here but cause no action.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("get_owner_info_success".equals(intent.getAction())) {
				setOwnerInfo();
			}
		}
	}
}
