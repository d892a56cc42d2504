/*
 * Lets the user apply for a property service: it loads the user's houses into a spinner, collects
 * contact name, phone, appointment time, service content and attached images, validates them, and
 * posts everything as JSON to a web service. Web calls run on worker threads, which report back
 * only by posting integer codes to the main-thread handler; that handler shows toasts, dialogs and
 * the progress dialog, and closes the screen on success. The request chain is getValue, then
 * getRoomArre, with num deciding whether the reply is a room list or a submit result. Worker
 * threads and the UI share the fields result, roomlist, roomid, state, message and the form
 * snapshots. A broadcast receiver refreshes owner info, or re-requests the client code and rooms.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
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

public class Fitment_Apply extends BaseActivity {
	/**
	 * Log tag used for the raw reply logged in getValue.
	 */
	private static final String tag = Fitment_Apply.class.getSimpleName();
	/**
	 * Platform release string, compared with the literal "2.2" before a thread policy is set.
	 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;
	private TextView txttitle,showDate;
	private ImageButton btnback,btnlist;

	/**
	 * Holds ErrorMessage from the most recent reply in getValue; handler cases 2, 17 and 20
	 * display it.
	 */
	private String result = null;
	private Intent intent;

	private EditText applycontent; // 活动内容
	/**
	 * roomid is set by GetRoom and sent as HouseId; state and message are filled by getResult, and
	 * message is shown on code 12.
	 */
	private String roomid = null, state = null, message = null;
	private ProgressBar progres;
	
	
	 // 日期
	private int date = 0;

	/**
	 * Snapshots of the form, written by clickNull on the main thread and read by the submit
	 * thread.
	 */
	private String dates = null;
	private String content = null;
	private EditText contactname;
	private EditText contactphone;
	private String cname = null;
	private String cphone = null;

	private ClientCodeView clientCodeView;
	private CustomerSpinner roomsp;
	/**
	 * Room names in the same order as roomlist, so a spinner position indexes straight into
	 * roomlist.
	 */
	private ArrayList<String> listroom;
	private List<RoomBean> roomlist;

	/**
	 * Main-thread dispatcher; every worker thread here reports through integer codes sent to it.
	 */
	private Handler handler;
	private ArrayAdapter<String> adapter;
	private MyBroadCast MyBroadCast;
	/**
	 * Images picked in onActivityResult; bound to polyAccessoriesView and base64-encoded in order
	 * at submit.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();

	private PolyAccessoriesView polyAccessoriesView;

	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	protected void setUpViewAndData() {
	    // Every release except exactly "2.2" gets a thread policy that permits all operations.
	    if(!VERSION_2.equals("2.2")){
	    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());   // 放开线程策略限制
	    }
		
		setContentView(R.layout.jz_fitment_apply);
		// findViews must run first because it assigns contactname and contactphone, which
		// setOwnerInfo writes to.
		findViews();
        setOwnerInfo();
		// get_owner_info_success only refreshes the contact fields; the other two actions
		// re-request the client code and rebuild the room list.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finishchange");
		intentFilter.addAction("finishbind");
		intentFilter.addAction("get_owner_info_success");
		MyBroadCast = new MyBroadCast();
		registerReceiver(MyBroadCast, intentFilter);

		// Codes: 0 opens the progress dialog, 1 fills rooms, 2 asks to rebind, 3, 11 and 17 report
		// failures, 12 reports success, 20 means no rooms, and 4 to 9 are validation toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
				    startProgressDialog("正在提交...");

					break;
				case 1:
					clientCodeView.setVisibility(View.VISIBLE);
					listroom = new ArrayList<String>();
					// Names are copied in roomlist order so index i in the spinner always matches
					// roomlist.get(i).
					for (int i = 0; i < roomlist.size(); i++) {
						listroom.add(roomlist.get(i).getRoomname());
					}
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(
								Fitment_Apply.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);

					}

					// Code 1 is sent only when roomlist is non-empty, so the selection listener
					// always has rooms to index.
					roomsp.setOnItemSelectedListener(new GetRoom());
					break;

				// Codes 4, 5, 6 and 9 come from clickNull and leave the form open for correction.
				case 6:
					Toast.makeText(Fitment_Apply.this,
							"手机号码不正确！", 3000).show();
					break;

				case 11:
					Toast.makeText(Fitment_Apply.this,
							"提交失败！", 3000).show();
					stopProgressDialog();
					break;
				// Sent by getResult when State is "true"; shows the server's Message, then closes
				// the screen.
				case 12:
					Toast.makeText(Fitment_Apply.this, "" + message, 3000)
							.show();
					stopProgressDialog();
					finish();
					break;

				// Sent when the web call returns null (for either request) or the parsed room list
				// is empty.
				case 3:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Fitment_Apply.this,
							"没有相关的信息！", 3000).show();
					stopProgressDialog();
					break;
				// Room lookup failed while IsRightUser was not "false": a single placeholder entry
				// is shown and the spinner made unclickable; no GetRoom listener is attached, so
				// this entry never sets roomid.
				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Fitment_Apply.this, "" + result, 3000)
							.show();
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(
								Fitment_Apply.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);

					break;
				case 17:
					Toast.makeText(Fitment_Apply.this, "" + result, 3000)
							.show();
					stopProgressDialog();
					break;

				// Sent when IsRightUser is "false". The dialog is skipped if the screen is already
				// finishing; confirm opens BindClientCode with param 1 and cancel closes this
				// screen.
				case 2:
					if (!(isFinishing())) {
						new AlertDialog.Builder(Fitment_Apply.this)
								.setTitle(
										"" + result)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											    stopProgressDialog();
												Intent intent = new Intent(
														Fitment_Apply.this,
														BindClientCode.class);
												intent.putExtra("param", 1);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);

											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).show();
					}

					break;

				case 7:
					Toast.makeText(Fitment_Apply.this,
							"加时开始时间不能小于当前时间！", 3000).show();
					break;
				case 8:
					Toast.makeText(Fitment_Apply.this,
							"加时结束时间不能小于等于加时开始时间！", 3000).show();
					break;
				case 9:
					Toast.makeText(Fitment_Apply.this,
							"服务内容不够详细！", 3000).show();
					break;
				case 4:
					Toast.makeText(Fitment_Apply.this,
							"相关信息没有填写完整！", 3000).show();
					break;
				case 5:
					Toast.makeText(Fitment_Apply.this,
							"预约时间不能小于当前时间！", 3000).show();
					break;

                case 10:
                    Toast.makeText(Fitment_Apply.this,
                            "ok", 3000).show();
                    break;
				}
			}

		};
		// Started only after handler exists, because the worker threads post to it.
		getDataRoom();
	}

	/**
	 * Fills the contact fields from StaticBean.NAME and PHONE; runs at setup and again on the
	 * get_owner_info_success broadcast.
	 */
	private void setOwnerInfo() {
		contactname.setText(StaticBean.NAME);
		contactphone.setText(StaticBean.PHONE);
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Calls GetUserClientCode with userid and UserToken on a new thread; on IsSuccess "true" it
	 * posts code 21 with ClientCodeToShow as the message object.
	 */
	private void getcurrentccode() {
		new Thread(new Runnable() {
			public void run() {

				try {
					String userId = StaticBean.USERID;
					JSONObject jso = new JSONObject();
	                try {
	                      jso.put("userid", userId);
	                      jso.put("UserToken", StaticBean.UserToken);
	                  } catch (JSONException e) {
	                      e.printStackTrace();
	                  }
					String ss = jso.toString();
					String str = WebServiceUtil.CallWebService(
							StaticBean.URL, "http://tempuri.org/",
							"GetUserClientCode", ss);

					Log.i("currentccode", str);
					if (str != null) {
						try {
							JSONObject json = new JSONObject(str);
							String state = json.optString("IsSuccess");
							json.optString("ErrorMessage");
							if (state.equals("true")) {
								String clientCodeToShow = json
										.optString("ClientCodeToShow");
								Message msgs = handler.obtainMessage();
								msgs.what = 21;
								msgs.obj = clientCodeToShow;
								handler.sendMessage(msgs);
							}
						} catch (Exception e) {
							System.out.println(e+"-e----------------------------");
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	public void findViews() {
		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);
		// One Intent instance is reused by both the list button and clickApply.
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back); // 返回按钮绑定
		btnback.setImageResource(R.drawable.d_topback); // 设置返回图标
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) findViewById(R.id.txtname); // 栏目名称
		txttitle.setText("装修申请"); // 设置栏目名称		
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list); // 设置申请记录图标
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);

		btnlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent.setClass(getApplicationContext(), Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Seeds mYear, mMonth and mDay with today so the date picker opens on the current date;
		// mMonth is zero-based like Calendar.MONTH.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		Date currentDate = new Date();
		c.setTime(currentDate);
		mYear = c.get(Calendar.YEAR); // 获取当前年份
		mMonth = c.get(Calendar.MONTH);// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// Builds an eight-digit yyyyMMdd number: the month gets +1 because it is zero-based, and
		// month and day are left-padded to two digits, so month index 2 with day 7 yields "03" and
		// "07".
		date = Integer.parseInt(mYear
				+ ""
				+ (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				+ ""
				+ (mDay < 10 ? "0" + mDay : mDay));
		// The same yyyyMMdd text is stored globally in StaticBean.E.
		StaticBean.E = mYear
				+ ""
				+ (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				+ ""
				+ (mDay < 10 ? "0" + mDay : mDay);
		// 当前时间显示
		showDate = (TextView) findViewById(R.id.edtstarttime);
		// This text is what clickNull later reads back as the appointment time.
		showDate.setText(DateUtil.getCurrentFormatTime());
		contactname = (EditText) findViewById(R.id.edcontactname);
		// Defaults come from USERNAME and USERPHONE, which are separate from the NAME and PHONE
		// used by setOwnerInfo.
		cname = StaticBean.USERNAME;
		cphone= StaticBean.USERPHONE;

		// After 2000 ms, non-empty USERNAME and USERPHONE values overwrite whatever setOwnerInfo
		// put in the fields.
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
		polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);

		// Binds the still-empty list so the attachment view starts empty; a failure is only
		// printed.
		try {
			polyAccessoriesView.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取业主房间信息
	 */
	public void getDataRoom() {
		getRooms();
	}

	private String nameSpace;
	private String methodName;
	private String valcity = null;

	/**
	 * Hides the spinner behind the progress bar until handler case 1 or 20 swaps them back.
	 */
	public void getRooms() {
		roomsp.setVisibility(View.GONE);
		progres.setVisibility(View.VISIBLE);
		// These shared fields are also overwritten by the submit thread; getValue receives them as
		// arguments, so each call uses the values current at call time.
		nameSpace = "http://tempuri.org/";
		methodName = "GetUserHouses";
		String userId = StaticBean.USERID;

		JSONObject jso = new JSONObject();
        try {
             jso.put("userid", userId);
             jso.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
		String ss = jso.toString();
		getValue(StaticBean.URL, nameSpace, methodName, ss, 1);

	}

	/**
	 * num picks how the reply is read: 1 is the room lookup, 2 is the submit; both run the web
	 * call off the main thread and keep the reply in a local variable of their own thread.
	 */
	public void getValue(final String url, final String nameSpace,
			final String methodName, final String param, final int num) {

		new Thread(new Runnable() {
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(url, nameSpace,
							methodName, param);
					Log.e(tag, "valcity="+valcity);
					// A null reply always posts code 3, even for a submit, which then stops the
					// progress dialog.
					if (valcity == null) {
						handler.sendEmptyMessage(3);
						return;
					}
					try {
						JSONObject json = new JSONObject(valcity);
						String state = json.optString("IsSuccess");
						// Stored before branching, so both the room and submit paths can display
						// it.
						result = json.optString("ErrorMessage");
						if (num == 1) {
							if (state.equals("true")) {
								getRoomArre(valcity, num);
							} else {
								String isRightUser = json
										.optString("IsRightUser");
								// Only the literal "false" triggers the rebind dialog; a missing
								// IsRightUser reads as "" and leads to code 20.
								if ("false".equals(isRightUser)) {
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(20);
								}
							}
						} else {
							// A submit reply passes on IsSuccess "true" or merely having a State
							// key, and getResult then judges State. For example, {"State":"false"}
							// reaches getResult and gives code 11, while {"IsSuccess":"false"}
							// with no State gives code 17.
							if (state.equals("true") || json.has("State")) {
								getRoomArre(valcity, num);
								
							}
							else {
								handler.sendEmptyMessage(17);
							}
							

						}

					} catch (Exception e) {
						System.out.println(e+"-e----------------------------");
						e.printStackTrace();
						// On a parse failure only a submit is reported (code 11); a room lookup
						// posts nothing, so its progress bar stays shown.
						if (num == 2) {
							handler.sendEmptyMessage(11);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Adds one more worker thread: room parsing for num 1, result evaluation for num 2.
	 */
	public void getRoomArre(final String valcity, final int num) {
		new Thread(new Runnable() {
			public void run() {
				switch (num) {
				case 1:
					try {
						roomlist = new ArrayList<RoomBean>();
						// SQTUtil.getRoom replaces the list; on a JSONException nothing is posted
						// to the handler.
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
				}
			}
		}).start();
	}

	/**
	 * optString returns "" for a missing State, so anything but "true" posts 11; a parse error
	 * posts nothing.
	 */
	public void getResult(String valcity) {
		if (valcity != null) {
			try {
				JSONObject json = new JSONObject(valcity);
				state = json.optString("State");
				message = json.optString("Message");

				if (state.equals("true")) {
					handler.sendEmptyMessage(12);
				} else {
					handler.sendEmptyMessage(11);
				}
			} catch (Exception e) {
				System.out.println(e+"-e----------------------------");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加时开始时间操作
	 */
	public void clickStartDatea(View v) {
		// CommonUtils writes the chosen date and time back into showDate, the field clickNull
		// reads.
		CommonUtils.showPreDateTimeDialog(showDate,  this);
	}

	/**
	 * 提交申请
	 */
	public void clickSubmitApply(View v) {

		try {
		    // Only a form that passes clickNull opens the progress dialog (code 0) and starts the
		    // request thread; a ParseException from validation is printed and nothing is sent.
		    if (clickNull()) {
		        handler.sendEmptyMessage(0);
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Runs off the main thread; the request then passes through getValue and
                        // getRoomArre threads before getResult.
                        nameSpace = "http://tempuri.org/";
                        methodName = "ApplyPropertyService";

                        String userId = StaticBean.USERID;

                        
                        // Each accessory's file is base64-encoded through CommonUtils.getBase64
                        // and sent as PicFiles in list order; with no attachments the array stays
                        // empty.
                        JSONArray base64Array = new JSONArray();
                         if (accessories != null&& accessories.size() > 0) {
                             for (int i = 0; i < accessories.size(); i++) {
                                 base64Array.put(CommonUtils.getBase64(accessories
                                         .get(i).getFileUrl()));
                             }
                        }


                        JSONObject jso = new JSONObject();
                        try {
                            jso.put("PicFiles",base64Array);
                            jso.put("userid", userId);
                            jso.put("UserToken",StaticBean.UserToken);
                            jso.put("HouseId", roomid);// 房间的id
                            // The service type is the title text set in findViews.
                            jso.put("ServiceTypeName", txttitle.getText().toString().trim());// 名称
                            jso.put("ContactName", cname);// 联系人姓名
                            jso.put("Phone", cphone);// 联系人电话
                            jso.put("Appointment", dates);// 预约时间
                            jso.put("ServiceContent", content);// 服务内容
                            // StartTime and EndTime both take StaticBean.DATES.
                            jso.put("StartTime",StaticBean.DATES);// 计划开始时间
                            jso.put("EndTime", StaticBean.DATES);// 计划结束时间
                            jso.put("Description", content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String param = jso.toString();
                        getValue(StaticBean.URL, nameSpace,
                                methodName, param, 2);
                    }
                }).start();
            }
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order: empty field (4), appointment before now (5), invalid mobile number (6),
	 * content length (9). The first failure posts its code and returns false. A ParseException
	 * from the time check propagates to clickSubmitApply.
	 */
	public boolean clickNull() throws ParseException {
		// These writes are the values the submit thread later puts into the request.
		dates = showDate.getText().toString().trim();

		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		if (dates.equals("") || cname.equals("") || cphone.equals("")
				|| content.equals("")) {
			handler.sendEmptyMessage(4);
			return false;
		} else {
		    CheckUtil checkUtil = new CheckUtil();
		    if (CommonUtils.isBeforeCurrentTime(dates)) {
                handler.sendEmptyMessage(5);
                return false;
            }
		    else {
		        if (checkUtil.checkMobileNO(cphone)) {
	                if(content.length() < 1){
	                    handler.sendEmptyMessage(9);
	                    return false;
	                }
		        }
		        else {
		            handler.sendEmptyMessage(6);
		            return false;
	            }
		    }
			return true;
		}

	}

	// 房间事件监听
	public class GetRoom implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Maps the spinner position to the matching RoomBean, because listroom was built in
			// roomlist order.
			roomid = roomlist.get(position).getRoomid();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		} // 没有被选中时

	}

	/**
	 * The back button only closes this screen.
	 */
	class ClickBack implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();

		}
	}



    /**
     * Date state for the picker; mMonth is zero-based, seeded in findViews and updated by
     * dateSetListener.
     */
    private int mYear,mMonth,mDay;
    /**
     * SHOW_DATAPICK messages open the date dialog through the Activity's managed-dialog mechanism.
     */
    Handler dateandtimeHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
            case SHOW_DATAPICK:
                showDialog(DATE_DIALOG_ID);
                break;
            }
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            /** 监听日历控件当日期改变时触发事件
             * 将用户选择的信息显示到TextView控件上 */
            mYear = year;
            // Stores the picked values so that onPrepareDialog reopens the picker on them.
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    /**
     * Writes yyyy-MM-dd with padding; for example monthOfYear 8 and day 5 produce "09" and "05".
     */
    private void updateDateDisplay(){
        showDate.setText(
                new StringBuilder()
                .append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0"+(mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0"+mDay : mDay));
    }
    
    /** 当调用Activity的showDialog函数时会触发该函数*/
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, seeded from the current fields; any other id
        // returns null.
        Dialog mdialog=null;
        switch (id) {
        case DATE_DIALOG_ID:
            mdialog=new DatePickerDialog(this, 
                    dateSetListener, 
                    mYear, mMonth, mDay);
            break;
        default:
            break;
        }
        return mdialog;
    }

    private static final int SHOW_DATAPICK = 0;

    /** 当Activity调用showDialog函数栏保存我个变量被调用 */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The Activity reuses a dialog after creating it, so the picker is reset to the stored
        // fields each time it is shown.
        switch (id) {
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }



	/**
	 * Opens the same application list as the title-bar list button, sharing its intent.
	 */
	public void clickApply(View view) {
		intent.setClass(this,Apply_Complaint.class ); 
		intent.putExtra("type", "服务申请单");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		startActivity(intent);
	}


	 /** 日期选择控件的使用*/
    private static final int DATE_DIALOG_ID = 1;
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in setUpViewAndData.
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 resolves the returned URI through CommonUtils.getUploadTempFile; request 2
		// takes the path from CommonUtils.theLarge; any other code leaves the path empty.
		if (resultCode != RESULT_OK) {
			return;
		}
		String imagePath = "";
		if (requestCode == 1) {
			imagePath = CommonUtils.getUploadTempFile(Fitment_Apply.this,
					data.getData());
		} else if (requestCode == 2) {
			imagePath = CommonUtils.theLarge;
		}
		try {
			if (!TextUtils.isEmpty(imagePath)) {
				Log.i("path", imagePath);
				File file = new File(imagePath);
				// Only paths that exist as files are added, and a repeated path is added again.
				if (file.exists()) {
					Accessory accessory = new Accessory();
					// Takes the text after the last "/", so "/x/y/p.jpg" gives "p.jpg"; without a
					// slash, lastIndexOf returns -1 and the whole path is used.
					String name = imagePath.substring(
							imagePath.lastIndexOf("/") + 1, imagePath.length());
					accessory.setFileUrl(imagePath);
					accessory.setFileSize(file.length());
					accessory.setFileName(name);
					accessories.add(accessory);
				}
			}
			// The full list is rebound each time, so the view shows all images picked so far.
			if (accessories != null && accessories.size() > 0) {
				Log.i("size", String.valueOf(accessories.size()));
				polyAccessoriesView.bind(accessories);
			}

		} catch (Exception e) {

		}
	}

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Owner-info broadcasts only refresh the contact fields; finishchange and finishbind
			// re-request the client code and the rooms.
			if ("get_owner_info_success".equals(intent.getAction())) {
				setOwnerInfo();
				return;
			}
			getcurrentccode();
			getDataRoom();

		}

	}
}
