/*
 * Collects a visitor authorization (visitor name, phone, ID number, visit date and a chosen house)
 * and submits it to the "VisitorAuthorize" web service. A button click runs a permission check.
 * Only its success callback calls canSubmit and then submitAuthor: canSubmit copies the form into
 * fields and validates them, and submitAuthor builds the JSON from those fields on a background
 * thread. The handler receives results on the main thread, and resolveResult turns a successful
 * reply into a launch of the QR screen. roomId and roomName are shared state, written by the
 * house-selection callback or the room spinner and read at submission.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private CustomProgressDialog progressDialog;

	private ImageButton btnback, btnlist;
	private TextView txttitle;
	private EditText edtauthername, edtautherphone, edtautherid, etVisitTime;
	private Button btn;
	private ClientCodeView clientCodeView;
	/**
	 * Filled by canSubmit and read by submitAuthor, so canSubmit must run first for a request to
	 * carry the current form values.
	 */
	private String name, time, clientid, phone, id, roomId;

	private CustomerSpinner customSpinRoom;
	/** 房间列表*/
	private List<RoomBean> roomList;
	/** 房间名字列表*/
	private ArrayList<String> roomNameList;
	private ArrayAdapter<String> arrAdapter;
	private ProgressBar pbRoom;
	private HouseCodeView houseCodeView;
	private String roomName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_authormanager);
		initView();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-queries the current client code each time the activity comes back after being
		// stopped, for instance when the history screen opened from the menu button is closed.
		clientCodeView.getCurrentClientCode();
	}

	private void initView() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);

		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("访客邀请");

		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(this);

		edtauthername = (EditText) findViewById(R.id.edtauthername);
		edtautherphone = (EditText) findViewById(R.id.edtautherphone);
		edtautherid = (EditText) findViewById(R.id.edtautherid);
		btn = (Button) findViewById(R.id.btn_authermanager);
		btn.setOnClickListener(this);

		pbRoom = (ProgressBar) findViewById(R.id.pbRoom);

		customSpinRoom = (CustomerSpinner) findViewById(R.id.csRoom);
		customSpinRoom.setOnItemSelectedListener(new RoomItemSelectedListener());
		

		etVisitTime = (EditText) findViewById(R.id.etVisitTime);
		etVisitTime.setOnClickListener(this);

		clientCodeView = (ClientCodeView) findViewById(R.id.changeCodeView);
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {

			@Override
			public void onClientCodeChanged(String clientCode) {
				// A changed client code reloads the house list, so the house choice and roomId
				// follow the new code.
				houseCodeView.getHouseList();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(AuthorManagerActivity.this);
			}
		});
		
		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setShowAllRoom(false);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {

			@Override
			public void onHouseListItemSelected(int position, HouseListBean.HouseBean houseBean) {
				// Appending "" turns the numeric id into a string; once any house is selected
				// roomId is non-empty and passes the first check in canSubmit.
				roomId = houseBean.getId() + "";
				roomName = houseBean.getName();
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			CommonUtils.hideInputMethod(AuthorManagerActivity.this);
			finish();
			break;
		case R.id.top_img_menu:
			startActivity(new Intent(AuthorManagerActivity.this,
					AuthorManagerHistoryActivity.class));
			break;

		case R.id.btn_authermanager:
			if(!CommonUtils.onClickPre()){
				return;
			}
			// Validation and submission happen only inside onPermissionAccess; a denied check
			// shows a toast built from the screen title and sends nothing.
			CommonUtils.checkMenuPermission(this, "7", "28", new CommonUtils.OnCheckPermissionListener(){

				@Override
				public void onPermissionAccess() {
					if (canSubmit()) {
						submitAuthor();
					}
				}

				@Override
				public void onPermissionDeny() {
					ToastUtil.toastLong(AuthorManagerActivity.this.getApplicationContext(), "抱歉，当前客户号没有"+ txttitle.getText().toString() +"功能");
				}
				
			});
			break;

		case R.id.etVisitTime:
			showDateTimeDialog(etVisitTime, AuthorManagerActivity.this);
			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in a fixed order (room, time, name, then phone/ID), and only the first failure is
	 * toasted. Phone and ID number are alternatives: an empty phone with a non-empty ID number
	 * passes.
	 */
	private boolean canSubmit() {
		name = edtauthername.getText().toString().trim();
		time = etVisitTime.getText().toString().trim();
		// All spaces are stripped from the client id, not just the ends as with trim.
		clientid = clientCodeView.getClientId().replaceAll(" ", "");
		phone = edtautherphone.getText().toString().trim();
		id = edtautherid.getText().toString().trim();

		if (TextUtils.isEmpty(roomId)) {
			ToastUtil.toastShort(this, "房间不能为空");
			return false;
		}
		if (TextUtils.isEmpty(time)) {
			ToastUtil.toastShort(this, "到访时间不能为空");
			return false;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.toastShort(this, "被授权人姓名不能为空");
			return false;
		}
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(id)) {
			ToastUtil.toastShort(this, "被授权人手机号和身份证不能全为空");
			return false;
		}

		return true;
	}

	private void submitAuthor() {
		// When offline, only a toast is shown; no progress dialog starts and no request is built.
		if (!CommonUtils.isNetworkAvailable(AuthorManagerActivity.this)) {
			ToastUtil.toastShort(AuthorManagerActivity.this, "没有连接网络");
		} else {
			startProgressDialog("正在提交...");

			JSONObject jsonObject = new JSONObject();
			try {
				// A non-numeric USERID makes parseInt throw NumberFormatException, which the outer
				// catch prints, and no request thread is started.
				jsonObject.put("UserId",
						Integer.parseInt(StaticBean.USERID));
				jsonObject.put("UserToken", StaticBean.UserToken);
				jsonObject.put("ClientCode", clientid);
				jsonObject.put("vName", name);
				jsonObject.put("vTime", time);
				jsonObject.put("vPhone", phone);
				jsonObject.put("vPersonID", id);
				
				jsonObject.put("HouseId", roomId);
				jsonObject.put("HouseName", roomName);

				final String requestBody = jsonObject.toString();

				(new Thread() {
					public void run() {
						try {
							WebServiceUtil.getServiceResponse(
									"http://tempuri.org/",
									"VisitorAuthorize",
									requestBody,
									201, handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows msg.obj as a plain toast; resolveResult also reposts server error text here.
			case 1:
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 100:
				// The success toast is shown by resolveResult only when IsSuccess is true.
				stopProgressDialog();
				resolveResult((String) msg.obj);
				break;
			case 105:
				parseRoomList((String) msg.obj);
				// The spinner is filled only for a non-empty name list; otherwise it is left as it
				// was and pbRoom stays visible.
				if (roomNameList != null && roomNameList.size() > 0) {
					// 将房号数组传递过去
					customSpinRoom.setList(roomNameList);

					arrAdapter = new ArrayAdapter<String>(
							AuthorManagerActivity.this,
							R.layout.jz_dialog_list_item_text_align_left,
							roomNameList);
					customSpinRoom.setVisibility(View.VISIBLE);
					customSpinRoom.setAdapter(arrAdapter);

					clientCodeView.isRoomChangeSuccess = true;
					pbRoom.setVisibility(View.GONE);
				}
				break;
			case 103:
				CommonUtils.showNotBindClientCodeDialog(AuthorManagerActivity.this);
				break;
			// Shows the message text and closes the progress dialog started by submitAuthor.
			case 107:
				ToastUtil.toastShort(AuthorManagerActivity.this, "" + msg.obj);
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取授权信息
	 * @param jsonStr
	 */
	private void resolveResult(String jsonStr) {

		JSONObject jbo = null;
		try {
			jbo = new JSONObject(jsonStr);
			// optBoolean yields false for a missing IsSuccess, so such a reply takes the error
			// branch.
			if (jbo.optBoolean("IsSuccess")) {
				// Results of these getString calls are discarded, but each still throws
				// JSONException for a missing key. Any absent field therefore aborts before the QR
				// screen opens.
				jbo.getString("OwnerName");
				String vTime = jbo.getString("VisitTime");
				jbo.getString("VisitName");
				jbo.getString("VisitReason");
				jbo.getString("VisitPhone");
				jbo.getString("VisitPersonID");
				jbo.getString("HouseName");
				String CommunityName = jbo.getString("CommunityName");
				String Password = jbo.getString("VisitPwd");
				String QRCode = jbo.getString("QRCode");
				
				Intent intent = new Intent(this, AuthorManagerQRActivity.class);
				// 将授权信息传递过去
				intent.putExtra("AreaName", CommunityName);
				intent.putExtra("passInfo", QRCode);
				intent.putExtra("password", Password);
				intent.putExtra("time", vTime);
				ToastUtil.toastShort(AuthorManagerActivity.this, "提交成功");
				startActivity(intent);
				// Finishing removes the form from the back stack, so Back from the QR screen does
				// not return to it.
				finish();

			} else {
				// The error text is reposted as what=1 so it shows as a plain toast. The progress
				// dialog was already stopped when the reply arrived as what=100.
				Message msg = new Message();
				msg.what = 1;
				// A missing ErrorMessage throws here and is only printed, so no toast appears.
				msg.obj = jbo.getString("ErrorMessage");
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过客户号获取所有房间
	 */
	private void getAllRooms() {
		houseCodeView.getHouseList();
	}
	/**
	 * 获取房间信息
	 */
	private void parseRoomList(String jsonStr){
		try {
			// roomNameList is built in roomList order, so a spinner position can index roomList
			// directly in RoomItemSelectedListener.
			List<RoomBean> lists = SQTUtil.getRoomList(jsonStr);
			roomList = lists;
			if (roomList != null && roomList.size()>0) {
				roomNameList = new ArrayList<String>();
				for (int i = 0; i < roomList.size(); i++) {
					roomNameList.add(roomList.get(i).getRoomname());
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 房间选中事件监听器
	 */
	private class RoomItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View view, int pos,
				long id) {
			// pos is used as an index into roomList, which relies on the adapter holding
			// roomNameList in the same order.
			roomId = roomList.get(pos).getRoomid();
			roomName = roomList.get(pos).getRoomname();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}

	/**
	 * 分钟类型的时间选择框
	 * @param editText
	 * @param cxt
	 * @return
	 */
	protected AlertDialog showDateTimeDialog(final EditText editText, final Context cxt) {
		// container
		final 	View view = getLayoutInflater().inflate(R.layout.jz_date_time_picker_minute, null);
		//date picker
		DatePicker datePicker = (DatePicker)view.findViewById(R.id.datepicker);
		//time picker
		TimePicker timePicker = (TimePicker)view.findViewById(R.id.timepicker);
		//only date picker
		timePicker.setVisibility(View.GONE);
		//show the date
		TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		// The time picker is hidden above, so only the date part of dateTime ever reaches the
		// EditText; hour and minute are tracked but never written out.
		TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
		
		// get the date value
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		
		// DatePicker months are zero-based, hence month+1; index 0 holds the date string and index
		// 1 the time string. An array is used so the anonymous listeners can update the values
		// through a final reference.
		final String[] dateTime = new String[]{
				year+"-"+DateUtil.addZeroForSingleDigit(month+1)+"-"+DateUtil.addZeroForSingleDigit(day),
				DateUtil.addZeroForSingleDigit(hour)+":"+DateUtil.addZeroForSingleDigit(minute),
		};
		
		// Today's date is captured before any picker change, because the listener below overwrites
		// dateTime[0] as the user scrolls.
		final String currentTime = dateTime[0];
		
		
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String date = year+"-"+DateUtil.addZeroForSingleDigit(monthOfYear+1)+"-"+DateUtil.addZeroForSingleDigit(dayOfMonth);
				dateTime[0] = date;
			}
		});
		
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String time = DateUtil.addZeroForSingleDigit(hourOfDay)+":"+DateUtil.addZeroForSingleDigit(minute);
				dateTime[1] = time;
			}
		});
		
		return new AlertDialog.Builder(cxt)
				.setTitle("选择日期")
				.setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String date = dateTime[0];
						// The comparison is on strings, so it follows the calendar only while both
						// use the same fixed-width year-month-day layout. A day before today
						// compares greater from currentTime's side and is rejected. Today itself
						// compares equal and is accepted.
						if(currentTime.compareTo(date)>0){
							// The dialog still closes on the positive button; the field keeps its
							// previous value.
							ToastUtil.toastShort(cxt, "到访日期不能比当前日期早");
						}else{
							editText.setText(date);
							// Clears any error marker on the field once a valid date is set.
							editText.setError(null);
						}
						
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

}
