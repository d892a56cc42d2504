/*
 * Runs a screen for requesting a water sign: it loads the user's houses into a room spinner and
 * collects company names in Chinese and English, contact name and phone, the requirements text and
 * attached images, then submits them as an ApplyPropertyService web call. Every web call runs on a
 * new thread and reports back by sending integer codes to handler, whose handleMessage updates the
 * views. getValue serves both the room load (num 1) and the submission (num 2). The num value
 * routes the parsed reply through getRoomArre, either into roomlist or into getResult. A receiver
 * is registered during setup and unregistered in onDestroy; on the owner-info broadcast it refills
 * the contact fields.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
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
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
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

public class Tablet_Make extends BaseActivity {

	/**
	 * Request id passed to showDialog and matched in onCreateDialog and onPrepareDialog to build
	 * or refresh the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * The only message code dateandtimeHandler acts on; it opens the date dialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	private MyBroadCast MyBroadCast;
	private String valcity = null;
	/**
	 * Both fields are reassigned just before each web call, by getRooms and by the submit thread,
	 * so they only hold meaning right before the getValue call that reads them.
	 */
	private String nameSpace;
	private String methodName;
	private ImageButton btnback;
	private ImageButton btnlist;
	private TextView txttitle;
	private CustomerSpinner roomsp;
	private Intent intent;
	private Handler handler;
	private EditText contactname;// 联系人姓名
	private EditText contactphone;// 联系人电话
	private EditText applycontent;// 申请事由
	/**
	 * result holds the last ErrorMessage, written on a worker thread before the code is sent and
	 * read by handler cases 2, 17 and 20; roomid is set by either the spinner or the house code
	 * view, whichever fires last.
	 */
	private String result = null, company_c = null, company_e = null,
			roomid = null, state = null, message = null;
	/**
	 * Today's date as a yyyyMMdd integer, built in findViews.
	 */
	private int date = 0;
	/**
	 * cname and cphone are first seeded from StaticBean, then overwritten by clickNull with the
	 * edited text before submission.
	 */
	private String dates = null, content = null, cname = null, cphone = null;

	/**
	 * Filled on a worker thread in getRoomArre and read on the main thread; its indexes line up
	 * with listroom and the spinner positions used by GetRoom.
	 */
	private List<RoomBean> roomlist;// 房间列表
	private ProgressBar progres;// 进度条
	private ArrayList<String> listroom;

	private int mYear;
	private int mMonth;
	private int mDay;

	private ArrayAdapter<String> adapter;
	private static final String tag = Tablet_Make.class.getSimpleName();// 标记日志

	public static final String VERSION_2 = Build.VERSION.RELEASE;

	private EditText edtcompany_c;// 公司名称(中)
	private EditText edtcompany_e;// 公司名称(英)
	private TextView showDate;
	private ClientCodeView clientCodeView;
	private HouseCodeView houseCodeView;

	private PolyAccessoriesView polyAccessoriesView;
	/**
	 * Images picked in onActivityResult; each file is base64-encoded into PicFiles when the
	 * request is submitted.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();

	private boolean first = true;

	/**
	 * Copies the picked date into mYear, mMonth and mDay, then rewrites showDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Opening the date dialog goes through this handler's message queue rather than a direct call.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// Relaxes the thread policy so that disk or network work on this thread is not flagged.
		// The release string "2.2" is skipped because StrictMode does not exist on that platform
		// level.
		if (!VERSION_2.equals("2.2")) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().build());
		}
		// findViews must run before setOwnerInfo, since it assigns contactname and contactphone.
		setContentView(R.layout.jz_water_tablet_make);
		findViews();
		setOwnerInfo();
		// All three actions reach MyBroadCast, but only get_owner_info_success triggers any work.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishchange");
		filter.addAction("finishbind");
		// 获取业主信息成功后广播
		filter.addAction("get_owner_info_success");
		MyBroadCast = new MyBroadCast();
		Tablet_Make.this.registerReceiver(MyBroadCast, filter);
		// 定义处理消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by clickSubmitApply after validation passes, before the submit thread
				// starts.
				case 0:
					startProgressDialog("正在提交...");
					break;
				// Builds the display names in roomlist order. The spinner is only filled when
				// names exist, but the selection listener is attached either way.
				case 1:// 获取房号成功
					clientCodeView.setVisibility(View.VISIBLE);
					listroom = new ArrayList<String>();
					for (int i = 0; i < roomlist.size(); i++)
						listroom.add(roomlist.get(i).getRoomname());
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Tablet_Make.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setOnItemSelectedListener(new GetRoom());
					break;

				// Sent when the room call fails and the reply's IsRightUser is "false". OK opens
				// BindClientCode with param 1; cancel closes this screen.
				case 2:// 结果
					// Skips the dialog once the activity is finishing, since its window may
					// already be gone.
					if (isFinishing()) {
						return;
					}
					new AlertDialog.Builder(Tablet_Make.this)
							.setTitle(result + "")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											stopProgressDialog();
											Intent showdata = new Intent(
													Tablet_Make.this,
													BindClientCode.class);
											showdata.putExtra("param", 1);
											showdata.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(showdata);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Tablet_Make.this.finish();
										}
									}).show();
					break;
				// Sent for a null web reply, for either num, or for an empty parsed room list. It
				// also stops any submit progress dialog.
				case 3:// 请求失败或没有数据
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Tablet_Make.this, "没有相关的信息！", 3000).show();
					stopProgressDialog();
					break;
				case 4:
					Toast.makeText(Tablet_Make.this, "相关信息没有填写完整！", 3000)
							.show();
					break;
				case 5:
					Toast.makeText(Tablet_Make.this, "预约时间不能小于当前时间！", 3000)
							.show();
					break;
				case 6:
					Toast.makeText(Tablet_Make.this, "手机号码不正确！", 3000).show();
					break;
				case 7:
					Toast.makeText(Tablet_Make.this, "加时开始时间不能小于当前时间！", 3000)
							.show();
					break;
				case 8:
					Toast.makeText(Tablet_Make.this, "加时结束时间不能小于等于加时开始时间！",
							3000).show();
					break;
				case 9:
					Toast.makeText(Tablet_Make.this, "制作要求不够详细！", 3000).show();
					break;
				case 10:
					Toast.makeText(Tablet_Make.this, "ok", 3000).show();
					break;
				// Submission reply whose State is not "true".
				case 11:
					Toast.makeText(Tablet_Make.this, "提交失败！", 3000).show();
					stopProgressDialog();
					break;
				// Submission succeeded: shows the server's Message and closes the screen.
				case 12:
					Toast.makeText(Tablet_Make.this, message + "", 3000).show();
					stopProgressDialog();
					Tablet_Make.this.finish();
					break;
				// The room call failed for a valid user. The spinner gets a single placeholder
				// entry and is made unclickable, so no room is chosen from it.
				case 20:// 获取房间出现提示
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Tablet_Make.this, result + "", 3000).show();
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Tablet_Make.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				// Sent by getcurrentccode with the code in msg.obj; nothing is done with it here.
				case 21:
					break;
				// A num 2 call whose IsSuccess was not "true"; shows its ErrorMessage.
				case 17:
					Toast.makeText(Tablet_Make.this, result + "", 3000).show();
					stopProgressDialog();
					break;
				default:
					break;
				}
			}
		};
		// Started only after handler is assigned, because the worker thread posts its result to
		// it.
		getDataRoom();
	}

	/**
	 * 更新数据
	 */
	private void setOwnerInfo() {
		// Uses the owner data in StaticBean; runs at setup and again on each owner-info broadcast.
		contactname.setText(StaticBean.NAME);
		contactphone.setText(StaticBean.PHONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Asks GetUserClientCode for the user's client code on a new thread. Only an IsSuccess of
	 * "true" sends code 21, with ClientCodeToShow as the payload; other replies and errors send
	 * nothing.
	 */
	private void getcurrentccode() {
		Thread th = new Thread(new Runnable() {
			public void run() {
				try {
					String userid = StaticBean.USERID;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userid", userid);
						jsonObject.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					String params = jsonObject.toString();
					String JSON_name = "GetUserClientCode";
					String urlPath = StaticBean.URL;
					String data = WebServiceUtil.CallWebService(urlPath,
							"http://tempuri.org/", JSON_name, params);
					Log.i("currentccode", data);
					if (data != null) {
						try {
							JSONObject valuejsonArr = new JSONObject(data);
							String IsSuccess = valuejsonArr.optString("IsSuccess");
							valuejsonArr.optString("ErrorMessage");
							if (IsSuccess.equals("true")) {
								String ClientCodeToShow = valuejsonArr.optString("ClientCodeToShow");
								Message msgMessage = handler.obtainMessage();
								msgMessage.what = 21;
								msgMessage.obj = ClientCodeToShow;
								handler.sendMessage(msgMessage);
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}

	public void findViews() {
		clientCodeView = (ClientCodeView) this.findViewById(R.id.changecode);

		clientCodeView
				.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
					@Override
					public void onClientCodeChanged(String clientCode) {
						initDataInView();
					}

					@Override
					public void onClientCodeNotBind() {
					}
				});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView
				.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {

					@Override
					public void onHouseListItemSelected(int clientCodeId,
																			HouseListBean.HouseBean houseBean) {
						// Overrides any spinner choice with the selected house's id, kept as a
						// string.
						roomid = houseBean.getId() + "";
					}
				});

		roomsp = (CustomerSpinner) this.findViewById(R.id.rspinner);
		progres = (ProgressBar) this.findViewById(R.id.rspinners);
		intent = new Intent();

		// 标题栏
		btnback = (ImageButton) this.findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		txttitle = (TextView) this.findViewById(R.id.txtname);
		txttitle.setText("水牌制作");
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);// 工作列表
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		// Opens the service request list, reusing the shared intent field.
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

		// Seeds the date picker with today's date in the China locale; Calendar months are
		// zero-based.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);

		// Pads to two digits: mMonth 0 gives "01", and mDay 15 stays "15". The year then gives an
		// eight-digit string.
		String month = (mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1)
				+ "";
		String day = mDay < 10 ? "0" + mDay : mDay + "";
		String date = mYear + "" + month + "" + day;
		this.date = Integer.parseInt(date.toString());
		// The same yyyyMMdd string is published through StaticBean.E.
		StaticBean.E = mYear + "" + month + "" + day;
		showDate = (TextView) this.findViewById(R.id.edtstarttime);
		showDate.setText(DateUtil.getCurrentFormatTime());

		edtcompany_c = (EditText) findViewById(R.id.edcontactcompany_c);
		edtcompany_e = (EditText) findViewById(R.id.edtcontactcompany_e);
		contactname = (EditText) findViewById(R.id.edcontactname);
		cname = StaticBean.USERNAME;
		cphone = StaticBean.USERPHONE;

		// After two seconds, the user name and phone from StaticBean replace the owner values set
		// by setOwnerInfo, unless they are empty strings.
		final Handler toast = new Handler();
		toast.postDelayed(new Runnable() {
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
		// Binds the still-empty list so the view shows no attachments; any failure is only
		// printed.
		try {
			polyAccessoriesView.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the client code changes, reloading the houses for the new code.
	 */
	private void initDataInView() {
		houseCodeView.getHouseList();
	}

	/**
	 * 获取基础数据
	 */
	public void getDataRoom() {
		// 获取房号
		getRooms();
	}

	/**
	 * 获取房号
	 */
	public void getRooms() {
		// 显示进度
		this.roomsp.setVisibility(View.GONE);
		// The progress bar stands in for the spinner until code 1 or 20 swaps them back.
		this.progres.setVisibility(View.VISIBLE);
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
		String params = jsonObject.toString();
		getValue(StaticBean.URL, nameSpace, methodName, params, 1);
	}

	/**
	 * Makes the SOAP call on a new thread and sorts the reply by num. For num 1, an IsSuccess of
	 * "true" parses rooms; otherwise IsRightUser "false" sends 2, and anything else, including a
	 * missing key (optString gives ""), sends 20. For num 2, success goes to getResult through
	 * getRoomArre; failure sends 17.
	 */
	public void getValue(final String urls, final String nameSpaces,
						 final String methodNames, final String paramss, final int num) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, paramss);
					Log.e(tag, "valcity=" + valcity);
					// A null reply sends 3 for both kinds of call.
					if (valcity == null) {
						handler.sendEmptyMessage(3);
					} else {
						try {
							JSONObject valuejsonArr1 = new JSONObject(valcity);
							String IsSuccess = valuejsonArr1
									.optString("IsSuccess");
							// Stored before any code is sent, so the handler cases that show
							// result see this reply's message.
							result = valuejsonArr1.optString("ErrorMessage");
							if (num == 1) {
								if (IsSuccess.equals("true")) {
									getRoomArre(valcity, num);
								} else {
									String IsRightUser = valuejsonArr1
											.optString("IsRightUser");
									if ("false".equals(IsRightUser)) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(20);
									}
								}
							} else {
								if (IsSuccess.equals("true")) {
									getRoomArre(valcity, num);
								} else {
									handler.sendEmptyMessage(17);
								}
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
	}

	/**
	 * 获取房号、类型、状态
	 * 
	 * @param json
	 */
	public void getRoomArre(final String json, final int num) {
		// Runs the parsing on yet another thread. num 1 builds roomlist and sends 1, or 3 if the
		// list is empty; num 2 reads the submission result.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				switch (num) {
				case 1:
					try {
						roomlist = new ArrayList<RoomBean>();
						roomlist = SQTUtil.getRoom(json);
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
					getResult(json);
					break;

				default:
					break;
				}
			}
		});
		th.start();
	}

	/**
	 * An answer whose State is "true" sends 12, and any other State sends 11; a null json sends
	 * nothing.
	 */
	public void getResult(String json) {
		if (json != null) {
			try {
				JSONObject valuejsonArr = new JSONObject(json);
				state = valuejsonArr.optString("State");
				message = valuejsonArr.optString("Message");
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
		// The CommonUtils dialog writes the picked date and time straight into showDate.
		CommonUtils.showPreDateTimeDialog(showDate, this);
	}

	public void clickcompany_ca(View v) {

		// Posts SHOW_DATAPICK so the date dialog opens through dateandtimeHandler.
		Message m = new Message();
		m.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(m);

	}

	public void clickSubmitApply(View v) {
		try {
			// clickNull both validates and copies the field values into the shared fields the
			// thread reads below.
			if (clickNull()) {
				handler.sendEmptyMessage(0);
				Thread th = new Thread(new Runnable() {
					public void run() {

						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";
						String userid = StaticBean.USERID;
						JSONArray jsonlist = new JSONArray();
						// Each attachment's file path is base64-encoded through CommonUtils, in
						// list order.
						if (accessories != null && accessories.size() > 0) {
							for (int i = 0; i < accessories.size(); i++) {
								jsonlist.put(CommonUtils
										.getBase64(accessories.get(i)
												.getFileUrl()));
							}
						}
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("PicFiles", jsonlist);
							jsonObject.put("userid", userid);
							jsonObject.put("UserToken", StaticBean.UserToken);
							jsonObject.put("HouseId", roomid);
							jsonObject.put("ServiceTypeName", txttitle.getText()
									.toString().trim());
							jsonObject.put("ContactName", cname);
							jsonObject.put("Phone", cphone);
							// Appointment is the time of submission; StartTime and EndTime both
							// take StaticBean.DATES.
							jsonObject.put("Appointment", DateUtil.getCurrentFormatTime());
							jsonObject.put("StartTime", StaticBean.DATES);
							jsonObject.put("EndTime", StaticBean.DATES);
							// Puts both company names and the requirements text into one
							// description, with a label on each line.
							jsonObject.put("Description", "公司名称(中):"
									+ company_c + "\n公司名称(英):" + company_e
									+ "\n制作要求:" + content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String params = jsonObject.toString();
						// num 2 routes the reply to getResult, which sends 12 or 11.
						getValue(StaticBean.URL, nameSpace, methodName, params,
								2);
					}
				});
				th.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in order: any empty field sends 4, an invalid phone number sends 6, and empty
	 * content sends 9. Each failure returns false; true only when all pass.
	 */
	public boolean clickNull() throws ParseException {
		boolean bl = true;
		company_c = edtcompany_c.getText().toString().trim();
		company_e = edtcompany_e.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();
		if (company_c.equals("") || company_e.equals("") || cname.equals("")
				|| cphone.equals("") 
				|| content.equals("")) {
			handler.sendEmptyMessage(4);
			return false;
		}
		CheckUtil check = new CheckUtil();
		boolean bl_pone = check.checkMobileNO(cphone);
		if (!bl_pone) {
			handler.sendEmptyMessage(6);
			return false;
		}
		if (content.length() < 1) {
			handler.sendEmptyMessage(9);
			return false;
		}
		return bl;
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Example: mMonth 2 and mDay 5 are shown as "-03-05" after the year.
		showDate.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear).append("-")
				.append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append(mDay < 10 ? "0" + mDay : mDay));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; other ids return null.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses the dialog it built earlier, so the current date fields are pushed
		// into it each time it opens.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The back button only closes this screen.
			Tablet_Make.this.finish();
		}
	}

	public void clickApply(View v) {
		// Opens the same service request list as the title bar button.
		intent.setClass(Tablet_Make.this, Apply_Complaint.class);
		intent.putExtra("type", "服务申请单");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public class GetRoom implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
								   long id) {
			// The position is valid because listroom was built from roomlist in the same order.
			roomid = roomlist.get(position).getRoomid();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in setUpViewAndData.
		Tablet_Make.this.unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// finishchange and finishbind are received but cause no work.
			if ("get_owner_info_success".equals(intent.getAction())) {
				setOwnerInfo();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is a gallery pick, resolved from data's Uri; 2 is a camera shot whose
		// path CommonUtils.theLarge holds.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = "";
		// 1: 本地图片, 2: 拍照
		if (requestCode == 1) {
			path = CommonUtils.getUploadTempFile(this, data.getData());
		} else if (requestCode == 2) {
			path = CommonUtils.theLarge;
		}
		try {
			if (!TextUtils.isEmpty(path)) {
				Log.i("path", path);
				File file = new File(path);
				// Only existing files are attached. The name is the text after the last slash, so
				// "/x/y/p.jpg" becomes "p.jpg".
				if (file.exists()) {
					Accessory accessory = new Accessory();
					String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
					accessory.setFileUrl(path);
					accessory.setFileSize(file.length());
					accessory.setFileName(fileName);
					accessories.add(accessory);
				}
			}
			// Rebinds the whole list so the view shows the new attachment; any exception here is
			// dropped silently.
			if (accessories != null && accessories.size() > 0) {
				Log.i("size", String.valueOf(accessories.size()));
				polyAccessoriesView.bind(accessories);
			}
		} catch (Exception e) {
		}
	}
}
