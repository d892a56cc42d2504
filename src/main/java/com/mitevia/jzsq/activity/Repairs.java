/*
 * Screen for filing a repair request: it loads the owner's contact details and a service hint,
 * lets the user pick a house, an optional service category, an appointment time and file
 * attachments, then checks the form and posts it to a web service method. Each network call runs
 * on a plain background thread and reports back through one main-thread Handler keyed by integer
 * message codes, which updates views and shows toasts. A broadcast receiver registered in
 * setUpViewAndData and removed in onDestroy reacts to client-code events by refreshing the
 * service-category list and the hint. Submission runs clickSubmitApply, a permission check,
 * doSubmit, clickNull validation, then a worker thread that builds the JSON payload and passes it
 * to getValue, whose reply getResult turns into a success or failure message.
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
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.AccessoriesView;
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

/**
 * 在线报修
 */
public class Repairs extends BaseActivity {

	private static final int SHOW_DATAPICK = 0;
	private static final String tag = "Repairs";
	/**
	 * The platform release string, read once when the class loads; setUpViewAndData compares it
	 * with "2.2" to decide whether to relax StrictMode.
	 */
	public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;

	/**
	 * fwLy wraps the service-category row; Ly_edtstarttime wraps the appointment-time row, whose
	 * visibility message 18 sets from StaticBean.IsShowInpDate.
	 */
	private LinearLayout fwLy, Ly_edtstarttime;
	private ProgressBar fwProject;
	private ProgressBar progres;
	private CustomerSpinner roomsp, fwSpinner;
	private List<RoomBean> roomlist;
	private List<ApplyBean> applylist;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour;
	private int mmintue;
	private String m;
	private String mm;
	private long datetime;
	private TextView showDate, txttitle;
	private TextView txtname, txtphone, txtsucmail;
	private HouseCodeView houseCodeView;
	private ClientCodeView clientCodeView;
	private EditText contactname, contactphone, applycontent;
	private String cname, cphone, content;
	private ImageButton bt_photo, btnback, btnlist, btnmenu;
	private ArrayList<String> listroom;
	private ArrayAdapter<String> adapter, FWadapter;
	private String valcity = null;
	/**
	 * result holds the ErrorMessage of the last getValue reply and is what message 17 displays;
	 * methodName and nameSpace are shared by getTiShi and doSubmit and are read by their threads
	 * when those threads run.
	 */
	private String result = null, methodName, nameSpace;
	private double addtime = 0;
	/**
	 * Set only by the house list selection callback and sent as HouseId; it stays null until a
	 * house is selected.
	 */
	private String roomid = null;
	/**
	 * Filled by getResult from the submission reply; message is the text that case 12 shows before
	 * closing the screen.
	 */
	private String state = null, message = null;
	private int date = 0;
	/**
	 * dates holds the trimmed appointment text read in clickNull. fwid is the ID of the chosen
	 * service category and starts as "0". doSubmit parses it as an int, so it must stay numeric.
	 */
	private String dates = null, fwid = "0";
	
	
	/**
	 * Parallel lists rebuilt together by message 22: index i of listStrfw is the spinner label for
	 * fwlist.get(i), which is how GetFW maps a spinner position back to an ID.
	 */
	private ArrayList<String> listStrfw = new ArrayList<String>();
	private List<RoomBean> fwlist = new ArrayList<RoomBean>();
	private Handler handler;
	private Intent intent;
	private MyBroadCast MyBroadCast;
	private boolean first = true;
	private TextView tvTiShi;
	private PolyAccessoriesView polyAccessoriesView;
	private AccessoriesView accessoriesView;
	/**
	 * Attachments chosen through onActivityResult. The same list is bound to polyAccessoriesView
	 * and Base64-encoded by doSubmit, so additions here show up in both.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated. The session globals are
		// restored from the keys written in onSaveInstanceState, and the user is marked as logged
		// in again.
		if (savedInstanceState != null) {
			StaticBean.USERID = savedInstanceState.getString("userid");
			StaticBean.PHONE = savedInstanceState.getString("phone");
			StaticBean.NAME = savedInstanceState.getString("name");
			StaticBean.LOGINBOO = true;
			// The key is found by searching the bundle's string form. When it is absent, the token
			// becomes an empty string, not null, so later JSON payloads still carry a UserToken
			// entry.
			if (savedInstanceState.toString().contains("UserToken")) {
				StaticBean.UserToken = savedInstanceState.getString("UserToken");
			} else {
				StaticBean.UserToken = "";
			}
		}
	}

	@Override
	protected void setUpViewAndData() {
		// Permits every StrictMode check, main-thread network access included, on every release
		// except one reporting exactly "2.2".
		if (!VERSION_2.equals("2.2")) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().build());
		}
		setContentView(R.layout.repairs);
		findViews();
		getOwnerInfo();
		// Client-code, binding and owner-info events reach MyBroadCast through these actions. The
		// receiver must be unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("getmo_client_code");
		filter.addAction("finishchange");
		filter.addAction("finishbind");
		filter.addAction("get_owner_info_success");
		filter.addAction("service_type_changed");
		MyBroadCast = new MyBroadCast();
		registerReceiver(MyBroadCast, filter);
		// Built here on the main thread. Every worker thread in this class posts integer codes to
		// it, so view updates and toasts happen on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog("正在提交...");
					break;
				// Sent by getValue when the web service returns null. It shows the client-code
				// view and dismisses the progress dialog started by code 0.
				case 3:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Repairs.this, "没有相关的信息", Toast.LENGTH_LONG)
							.show();
					stopProgressDialog();
					break;
				case 4:
					Toast.makeText(Repairs.this, "相关信息没有填写完整",
							Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(Repairs.this, "预约时间不能小于当前时间",
							Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(Repairs.this, "联系电话格式不正确",
							Toast.LENGTH_LONG).show();
					break;
				case 7:
					Toast.makeText(Repairs.this, "加时开始时间不能小于当前时间",
							Toast.LENGTH_LONG).show();
					break;
				case 8:
					Toast.makeText(Repairs.this, "加时结束时间不能小于等于加时开始时间",
							Toast.LENGTH_LONG).show();
					break;
				case 9:
					Toast.makeText(Repairs.this, "服务内容不够详细",
							Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(Repairs.this, "ok", Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(Repairs.this, "提交失败", Toast.LENGTH_LONG)
							.show();
					stopProgressDialog();
					break;
				// Submission succeeded per getResult: the server's Message is shown, the progress
				// dialog is closed and the screen finishes.
				case 12:
					Toast.makeText(Repairs.this, "" + message, Toast.LENGTH_LONG)
							.show();
					stopProgressDialog();
					finish();
					break;
				// The web service reported IsSuccess other than "true"; its ErrorMessage, stored
				// in result by getValue, is shown.
				case 17:
					Toast.makeText(Repairs.this, "" + result, Toast.LENGTH_LONG)
							.show();
					stopProgressDialog();
					break;
				// Posted by getOwnerInfo after it updates StaticBean.IsShowInpDate; hides or shows
				// the appointment row to match.
				case 18:
					if (!StaticBean.IsShowInpDate) {
						Ly_edtstarttime.setVisibility(View.GONE);
					} else {
						Ly_edtstarttime.setVisibility(View.VISIBLE);
					}
					break;
				// Replaces the room choices with a single placeholder entry, so the size check
				// below always passes, and makes the room spinner unclickable.
				case 20:
					clientCodeView.setVisibility(View.VISIBLE);
					Toast.makeText(Repairs.this, "" + result, Toast.LENGTH_LONG)
							.show();
					listroom = new ArrayList<String>();
					listroom.add("没有房间");
					if (listroom.size() > 0) {
						roomsp.setList(listroom);
						adapter = new ArrayAdapter<String>(Repairs.this,
								R.layout.myspinner, listroom);
						progres.setVisibility(View.GONE);
						roomsp.setVisibility(View.VISIBLE);
						roomsp.setAdapter(adapter);
					}
					roomsp.setClickable(false);
					break;
				// msg.obj is the raw GetServiceLargeType reply from getFuWuList. Its "list" array
				// becomes the category spinner, and each item supplies an ID and a Name.
				case 22:
					if (msg.obj != null) {
						try {
							String returnVal = msg.obj.toString();
							JSONObject maindata = new JSONObject(returnVal);
							JSONArray list = maindata.getJSONArray("list");
							// Both lists are cleared before refilling so a repeated fetch does not
							// append duplicate categories and the two lists stay index-aligned.
							if (listStrfw.size() > 0) {
								listStrfw.clear();
							}
							if (fwlist.size() > 0) {
								fwlist.clear();
							}
							RoomBean fwtemp = new RoomBean();
							for (int i = 0; i < list.length(); i++) {
								JSONObject list1 = list.getJSONObject(i);
								fwtemp = new RoomBean();
								fwtemp.setRoomid(list1.optString("ID"));
								fwtemp.setRoomname(list1.optString("Name"));
								fwlist.add(fwtemp);
								listStrfw.add(list1.optString("Name"));
							}
							if (listStrfw.size() > 0) {
								fwSpinner.setList(listStrfw);
								FWadapter = new ArrayAdapter<String>(Repairs.this, R.layout.myspinner,
										listStrfw);
								fwLy.setVisibility(View.VISIBLE);
								fwProject.setVisibility(View.GONE);
								fwSpinner.setVisibility(View.VISIBLE);
								fwSpinner.setAdapter(FWadapter);
								fwSpinner.setOnItemSelectedListener(new GetFW());
							} else {
								fwProject.setVisibility(View.GONE);
								fwSpinner.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							fwid = "0";
							handler.sendEmptyMessage(23);
						}
					}
					break;
				case 23:
					fwLy.setVisibility(View.GONE);
					fwProject.setVisibility(View.GONE);
					fwSpinner.setVisibility(View.VISIBLE);
					break;
				// Expects a JSON reply carrying a "Hint" field. An empty hint hides the tip view,
				// and a parse error leaves the view as it is.
				case 100:
					try {
						String returnVal = msg.obj.toString();
						JSONObject obj = new JSONObject(returnVal);
						String hint = obj.optString("Hint");
						if (!TextUtils.isEmpty(hint)) {
							String tishi = "温馨提示：";
							String text = tishi + hint;
							SpannableString builder = new SpannableString(text);
							int s = getResources().getColor(R.color.polyblue);
							ForegroundColorSpan blueSpan = new ForegroundColorSpan(s);
							int t = getResources().getColor(R.color.color78);
							ForegroundColorSpan graySpanan= new ForegroundColorSpan(t);
							// The five-character prefix is blue and the hint gray: for a hint of
							// "abc" the text is eight characters long, blue covers 0 to 5 and gray
							// covers 5 to 8.
							int start = 0;
							builder.setSpan(blueSpan, start, tishi.length(), 
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
							builder.setSpan(graySpanan, start + tishi.length(), text.length(), 
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tvTiShi.setLineSpacing(0, 1.2f);
							tvTiShi.setText(builder, TextView.BufferType.SPANNABLE);
							tvTiShi.setVisibility(View.VISIBLE);
						} else {
							tvTiShi.setVisibility(View.GONE);
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// Shows msg.obj as a short toast and hides the tip view.
				case 107:
					ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
					tvTiShi.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};

		// Both calls come after the handler exists, since their replies are delivered through it.
		clientCodeView.getCurrentClientCode();
		getTiShi();
	}

	/**
	 * Calls GetOwnerInfo on a worker thread to learn whether the appointment field applies, then
	 * posts 18. A null reply or a parse error posts nothing.
	 */
	private void getOwnerInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userid = StaticBean.USERID;
					String methodName = "GetOwnerInfo";
					String nameSpaces = "http://tempuri.org/";
					JSONObject obj = new JSONObject();
					try {
						obj.put("userid", userid);
						obj.put("UserToken",StaticBean.UserToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String params = obj.toString();
					String valcity = WebServiceUtil.CallWebService(StaticBean.URL, nameSpaces, methodName, params);
					if (valcity != null) {
						try {
							JSONObject jsonobject = new JSONObject(valcity);
							String state = jsonobject.optString("IsSuccess");
							String result = jsonobject.optString("ErrorMessage");
							// Only a successful reply changes the flag; a missing IsShowInpDate
							// key is treated as true.
							if (state.equals("true")) {
								JSONObject json = new JSONObject(valcity);
								StaticBean.IsShowInpDate = json.optBoolean("IsShowInpDate",true);
								if (!valcity.contains("IsShowInpDate")) {
									StaticBean.IsShowInpDate = true;
								}
							} 
							// Posted whenever the reply parses, even on failure, so the row
							// follows whatever value the flag already held.
							handler.sendEmptyMessage(18);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// UserToken is saved here, so onCreate's restore can bring the token back.
		outState.putString("userid", StaticBean.USERID);
		outState.putString("UserToken", StaticBean.UserToken);
		outState.putString("phone", StaticBean.PHONE);
		outState.putString("name", StaticBean.NAME);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Binds views and wires listeners. It also computes today's date values and schedules the
	 * contact fields to be filled from the stored owner details.
	 */
	public void findViews() {
		fwLy = (LinearLayout) findViewById(R.id.fwLy);
		Ly_edtstarttime=(LinearLayout) findViewById(R.id.Ly_edtstarttime);
		Ly_edtstarttime.setVisibility(View.VISIBLE);
		fwProject = (ProgressBar) findViewById(R.id.fwProject);
		fwSpinner = (CustomerSpinner) findViewById(R.id.fwSpinner);
		clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
		// A new client code invalidates the owner settings and the house list, so both are fetched
		// again.
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			@Override
			public void onClientCodeChanged(String clientCode) {
				getOwnerInfo();
				houseCodeView.getHouseList();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(Repairs.this);
			}
		});
		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setShowAllRoom(false);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
			@Override
			public void onHouseListItemSelected(int position,HouseListBean.HouseBean houseBean) {
				// The house ID is kept as a string and sent as HouseId on submit.
				roomid = houseBean.getId() + "";
			}
		});
		accessoriesView = (AccessoriesView) findViewById(R.id.accessories);
		accessoriesView.bindActivty(Repairs.this);
		roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
		progres = (ProgressBar) findViewById(R.id.rspinners);
		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		tvTiShi = (TextView) findViewById(R.id.tvTiShi);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("在线报修");
		// The title text is also sent as ServiceTypeName and used in the permission-denied toast,
		// so changing it changes the request.
		if (CommonUtils.pageNameBl(getApplicationContext(),"com.lanvezo.YanMeiactivity")) {
			txttitle.setText("报事报修");
		}
		txtname = (TextView) findViewById(R.id.txtaname);
		txtphone = (TextView) findViewById(R.id.txtaphone);
		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		Calendar cal = Calendar.getInstance(Locale.CHINA); // 获取当前时间
		cal.setTime(new Date());
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.HOUR is the 12-hour field (0 to 11), so afternoon hours are stored as their
		// morning equivalents.
		mhour = cal.get(Calendar.HOUR);
		mmintue = cal.get(Calendar.MINUTE);

		contactname = (EditText) findViewById(R.id.edcontactname);
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		applycontent = (EditText) findViewById(R.id.servicecontent);
		// yyyyMMdd as an int: month index 8 and day 5 give the suffix "0905", because the month is
		// shifted by one and both parts are zero-padded.
		date = Integer.parseInt((mYear + "")
				+ (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1) + "")
				+ (mDay < 10 ? "0" + mDay : mDay));
		// Rounds the current minute down to a half hour: 29 gives "00" and 30 gives "30".
		if (mmintue < 30) {
			mm = "00";
		} else {
			mm = "30";
		}

		// Same pattern extended with the padded hour and minute to yyyyMMddhhmm. It needs a long
		// because twelve digits overflow an int.
		datetime = Long.parseLong((mYear + "")
				+ (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1) + "")
				+ (mDay < 10 ? "0" + mDay : mDay)
				+ (mhour < 10 ? "0" + mhour : mhour)
				+ (mmintue < 10 ? "0" + mmintue : mmintue));

		// Today's yyyyMMdd as a string, stored in a global for other code to read.
		StaticBean.E = (mYear + "") + (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1) + "")
				+ (mDay < 10 ? "0" + mDay : mDay);
		showDate = (TextView) findViewById(R.id.edtstarttime);

		contactname = (EditText) findViewById(R.id.edcontactname);
		// Must run after contactname and the other fields above are bound, because its delayed
		// runnable writes into them.
		setownerInfo();
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		// Opens the application list screen. The intent field is reused, so the extra and flags
		// are reset on each click.
		btnlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent.setClass(Repairs.this, Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		bt_photo = (ImageButton) findViewById(R.id.bt_photo);
		bt_photo.setImageResource(R.drawable.photo);
		// The photo button is wired to the picker dialog but stays hidden.
		bt_photo.setVisibility(View.GONE);
		bt_photo.setBackgroundResource(R.drawable.btn_back_bg);
		bt_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtils.showdialog(Repairs.this,Repairs.this);
			}
		});
		
		polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);
		try {
			polyAccessoriesView.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the global name and phone into cname and cphone now, then writes them into the fields
	 * 200 ms later on the calling thread's looper. Values changed during that delay are not picked
	 * up.
	 */
	private void setownerInfo() {
		contactphone = (EditText) findViewById(R.id.edtcontactphone);
		cname = StaticBean.NAME;
		cphone = StaticBean.PHONE;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contactname.setText(cname);
				contactphone.setText(cphone);
			}
		}, 200);
	}

	// 键盘隐藏
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard when some view has focus.
		if (Repairs.this.getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(Repairs.this.getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	// 获取选择的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 takes the path from the returned data and 2 takes CommonUtils.theLarge.
		// Any other code leaves the path empty, so nothing is added.
		if (resultCode == RESULT_OK) {
			String path = "";
			if (requestCode == 1) {
				path = CommonUtils.getUploadTempFile(Repairs.this, data);
			} else if (requestCode == 2) {
				path = CommonUtils.theLarge;
			}
			try {
				if (!TextUtils.isEmpty(path)) {
					Log.i("path", path);
					File file = new File(path);
					if (file.exists()) {
						Accessory accessory = new Accessory();
						// The file name is the text after the last slash: "/a/b/c.jpg" gives
						// "c.jpg". Only files that exist on disk become attachments.
						String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
						accessory.setFileUrl(path);
						accessory.setFileSize(file.length());
						accessory.setFileName(filename);
						accessories.add(accessory);
					}
				}
				// The view is rebound with the whole list each time, so it shows earlier picks
				// too. Exceptions here are swallowed silently.
				if (accessories != null && accessories.size() > 0) {
					Log.i("size", String.valueOf(accessories.size()));
					polyAccessoriesView.bind(accessories);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks GetServiceHint for the current user's hint, passing 201 and the handler to
	 * WebServiceUtil, which delivers the reply through the handler.
	 */
	public void getTiShi() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetServiceHint";
		JSONObject obj = new JSONObject();
		try {
			// UserID is sent as a number, so StaticBean.USERID must parse as an int; otherwise
			// parseInt throws, and that is not a JSONException.
			obj.put("UserID", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = obj.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 201, handler);
			}
		}).start();
	}

	/**
	 * Calls the named web method on a worker thread and routes the reply: IsSuccess "true" goes to
	 * getResult, anything else posts 17, and a null reply posts 3. The last argument is not read.
	 */
	public void getValue(final String urls, final String namespace,
			final String methodname, final String params, final int i) {

		new Thread(new Runnable() {
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(urls, namespace,
							methodname, params);
					Log.e(tag, "valcity=" + valcity);
					if (valcity != null) {
						try {
							JSONObject jsonobject = new JSONObject(valcity);
							String state = jsonobject.optString("IsSuccess");
							result = jsonobject.optString("ErrorMessage");
							if (state.equals("true")) {
								getResult(valcity);
							} else {
								handler.sendEmptyMessage(17);
							}
						} catch (Exception e) {
							System.out.println(e
									+ "-e----------------------------");
							e.printStackTrace();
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

	// 结果解析
	public void getResult(String valcity) {

		// Reads State and Message from a reply that already passed the IsSuccess check. State
		// "true" posts 12 (show the message and finish); any other value posts 11.
		if (valcity != null) {
			try {
				JSONObject jsonobject = new JSONObject(valcity);
				state = jsonobject.optString("State");
				message = jsonobject.optString("Message");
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

	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Opens the date-time picker from CommonUtils, which writes the choice into showDate, the
	 * field clickNull reads as the appointment.
	 */
	public void clickStartDatea(View view) {
		CommonUtils.showPreDateTimeDialog(showDate, Repairs.this);
	}

	/**
	 * 
	 * 方法功能描述：提交申请
	 * 
	 */
	public void clickSubmitApply(View view) {
		// CommonUtils.onClickPre decides whether this click proceeds; when it returns false the
		// submit is dropped.
		if (!CommonUtils.onClickPre())
			return;
		// Submission only happens after the permission check grants access. A denial names the
		// current screen title in the toast.
		CommonUtils.checkMenuPermission(this, "9", "07", new CommonUtils.OnCheckPermissionListener() {
			@Override
			public void onPermissionAccess() {
				doSubmit();
			}

			@Override
			public void onPermissionDeny() {
				ToastUtil.toastLong(getApplicationContext(), "抱歉，当前客户号没有" + txttitle.getText().toString() + "功能");
			}
		});
	}

	/**
	 * Validation runs first on the UI thread because it reads the EditTexts. Only after it passes
	 * are the progress dialog (code 0) and the upload thread started.
	 */
	private void doSubmit() {
		try {
			if (clickNull()) {
				handler.sendEmptyMessage(0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						nameSpace = "http://tempuri.org/";
						methodName = "ApplyPropertyService";
						String userid = StaticBean.USERID;
						JSONArray imageList = new JSONArray();
						// Every attachment path is turned into a Base64 string, in list order,
						// inside this background thread.
						if (accessories != null && accessories.size() > 0) {
							for (int i = 0; i < accessories.size(); i++) {
								imageList.put(CommonUtils.getBase64(accessories.get(i).getFileUrl()));
							}
						}
						JSONObject obj = new JSONObject();
						try {
							obj.put("userid", userid);
							obj.put("UserToken", StaticBean.UserToken);
							obj.put("HouseId", roomid);
							obj.put("ServiceTypeName", txttitle.getText().toString().trim());
							obj.put("ContactName", cname);
							obj.put("Phone", cphone);
							// The appointment is sent only when the server asked for it through
							// IsShowInpDate.
							if (StaticBean.IsShowInpDate)obj.put("Appointment", dates);
							obj.put("ServiceContent", content);
							// Start and end time both take the same global value.
							obj.put("StartTime", StaticBean.DATES);
							obj.put("EndTime", StaticBean.DATES);
							obj.put("Description", content);
							obj.put("PicFiles", imageList);
							// The category ID is included only when the client code shows service
							// types, and it is parsed from fwid, so fwid must hold digits.
							if (clientCodeView.getIsShowServiceType()) {
								obj.put("SerViceLargeType", Integer.parseInt(fwid));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String params = obj.toString();
						Log.e(tag, "param=" + params);
						// getValue starts yet another thread for the actual call, so this thread
						// only prepares the payload.
						getValue(StaticBean.URL, nameSpace, methodName, params,2);
					}
				}).start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the form into the cname, cphone, content and dates fields that doSubmit later sends.
	 * It stops at the first failing rule and returns true only when all rules pass.
	 */
	public boolean clickNull() throws ParseException {
		dates = showDate.getText().toString().trim();
		cname = contactname.getText().toString().trim();
		cphone = contactphone.getText().toString().trim();
		content = applycontent.getText().toString().trim();

		// The appointment is required only while IsShowInpDate is true; this case toasts directly
		// instead of going through the handler.
		if (StaticBean.IsShowInpDate) {
			if (dates.equals("")) {
				Toast.makeText(Repairs.this, "请选择您要预约的时间", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		// Name, phone and content are checked after trimming, so input made only of spaces counts
		// as empty and posts 4.
		if (cname.equals("") || cphone.equals("") || content.equals("")) {
			handler.sendEmptyMessage(4);
			return false;
		}
		CheckUtil check = new CheckUtil();
		/**
		 * 联系电话不足11位
		 */
		if (cphone.length() < 11) {
			// Only the length is tested: a 10-character entry posts 6, while any entry of 11 or
			// more characters passes, whatever its characters.
			handler.sendEmptyMessage(6);
			return false;
		}
		if (content.length() < 1) {
			handler.sendEmptyMessage(9);
			return false;
		}
		return true;
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Formats the stored fields as yyyy-MM-dd: month index 0 and day 7 show as "-01-07".
		showDate.setText(new StringBuilder()
		// Month is 0 based so add 1

				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * 日期选择控件的事件监听
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date in the shared fields and refreshes the text. monthOfYear is
		// 0-based, like Calendar.MONTH.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Dialog ID for the date picker built in onCreateDialog and refreshed in onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * Builds the date picker from the current fields. Any other ID gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	/**
	 * Resyncs the reused picker with the fields each time it is shown, because the dialog is
	 * created only once per ID.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Hides the soft keyboard before closing the screen.
	 */
	class ClickBack implements View.OnClickListener {
		public void onClick(View v) {
			if (Repairs.this.getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(Repairs.this.getCurrentFocus()
								.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
		}
	}

	/**
	 * Maps the selected spinner position to the category ID stored at the same index of fwlist.
	 */
	public class GetFW implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			fwid = fwlist.get(position).getRoomid();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Shows the category row with a spinner in loading state, then fetches GetServiceLargeType in
	 * the background. A successful reply is passed as raw text to message 22, a failed one posts
	 * 23, and no network only shows a toast.
	 */
	private void getFuWuList() {
		fwLy.setVisibility(View.VISIBLE);
		fwProject.setVisibility(View.VISIBLE);
		fwSpinner.setVisibility(View.GONE);
		if (!CommonUtils.isNetworkAvailable(Repairs.this)) {
			ToastUtil.toastShort(Repairs.this, "没有连接网络");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String userid = StaticBean.USERID;
						String methodName = "GetServiceLargeType";
						String nameSpaces = "http://tempuri.org/";
						JSONObject obj = new JSONObject();

						try {
							obj.put("userid", userid);
							obj.put("UserToken", StaticBean.UserToken);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String params = obj.toString();
						String valcity = WebServiceUtil.CallWebService(
								StaticBean.URL, nameSpaces, methodName, params);
						LogUtil.e("-------getcurrentccode-----------valcity="
								+ valcity);
						if (valcity != null) {
							try {
								JSONObject jsonobject = new JSONObject(valcity);
								String state = jsonobject.optString("IsSuccess");
								String result = jsonobject.optString("ErrorMessage");
								if (state.equals("true")) {
									Message msg = handler.obtainMessage();
									msg.what = 22;
									msg.obj = valcity;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(23);
								}
							} catch (Exception e) {
								System.out.println(e
										+ "-e----------------------------");
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Same navigation as the list button: opens the application list with the same type extra and
	 * CLEAR_TOP.
	 */
	public void clickApply(View v) {
		intent.setClass(Repairs.this, Apply_Complaint.class);
		intent.putExtra("type", "服务申请单");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Balances the registerReceiver call in setUpViewAndData.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread. Owner-info success refills the contact fields, and
	 * service_type_changed is ignored. Client-code events rebuild or hide the category row, and
	 * finishchange and any other action refresh the hint.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("get_owner_info_success".equals(intent.getAction())) {
				setownerInfo();
			} else if ("service_type_changed".equals(intent.getAction())) {
			} else if ("getmo_client_code".equals(intent.getAction())) {
				// On getmo_client_code the list is fetched only when the row is not already
				// visible, so repeated broadcasts do not refetch it; finishchange below always
				// refetches.
				if (clientCodeView.getIsShowServiceType()) {
					if (!fwLy.isShown())
						getFuWuList();
				} else {
					fwLy.setVisibility(View.GONE);
				}
			} else if ("finishchange".equals(intent.getAction())) {
				if (clientCodeView.getIsShowServiceType()) {
					getFuWuList();
				} else {
					fwLy.setVisibility(View.GONE);
				}
				getTiShi();
			} else{
				getTiShi();
			}
		}
	}
}
