/*
 * Shows the detail of one submitted application and the list of its processing steps.
 * setUpViewAndData reads the current application from StaticBean.applyBean, fills the detail views
 * from it in getApplyHistoryView, then calls getListData. getListData builds a request for the
 * bill's progress from the GetProcessInfo web service, and getValue and getCompHistory run the
 * call and parse the reply on background threads. Those threads report back only through message
 * codes sent to the handlers field, and share the reply text, error text and parsed list through
 * fields. The list finally reaches MyHandler, which binds it to the list view and closes the
 * progress dialog.
 */
package com.mitevia.jzsq.activity.applyhistoryinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.AccessoriesView;
import com.lanvezo.view.MyListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//申报进度详情
public class Apply_History_Info extends BaseActivity{
	private ImageButton btnback, btnmenu;
	private TextView txtleft, txttitle;
	private TextView txtsucmail;
	private MyListView infolist;
	/**
	 * valcity holds the raw web service reply and result holds its ErrorMessage; both are written
	 * on worker threads, and result is read on the main thread when code 2 arrives.
	 */
	private String valcity = null,  result = null;
	/**
	 * Receives the parsed list from code 1 of handlers; it is created before getListData, so it
	 * exists before any worker thread can post code 1.
	 */
	public MyHandler handler;
	private Handler handlers;
	private Intent intent;
	/**
	 * Set by getCompHistory on a worker thread before it posts code 1, and read only by case 1 of
	 * handlers.
	 */
	private List<ApplyInfoBean> complist;
	private Apply_History_Info_Adapter adaptera;
	private CustomProgressDialog progressDialog;
	/**
	 * Copied from StaticBean.applyBean in setUpViewAndData; BillId goes into the request, while
	 * State and BillNo are handed to the list adapter.
	 */
	private int BillId = 0;//申请Id
	private String  State = "", BillNo = "";
	private String nameSpace, methodName;
	private static final String tag = "Apply_History_Info";
	public static final String VERSION_2 = Build.VERSION.RELEASE;
	private RelativeLayout layEvaluate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On every release string other than "2.2", the thread policy is relaxed to permit all
		// operations.
		if(!VERSION_2.equals("2.2")){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.permitAll().build()); 
		}
	}
	
	@Override
	protected void setUpViewAndData() {
		
		setContentView(R.layout.complaint_history_info);
		
		getIntent().getExtras();
		
		// StaticBean.applyBean must be set before this screen opens, because the next lines and
		// getApplyHistoryView dereference it without a null check.
		applyBean = StaticBean.applyBean;
		BillId = applyBean.getBillId();
		State = applyBean.getState();
		BillNo = applyBean.getBillno();
		
		// findViews runs after applyBean is assigned because it fills the detail views from it.
		findViews();

		// Message codes: 0 shows the progress dialog, 1 passes complist to MyHandler, 2 shows the
		// server's ErrorMessage, 3 reports that there is no progress data. Cases 2 and 3 both
		// close the progress dialog through stopProgressDialog().
		handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog();
					break;
				case 1:

					// complist is put into a Bundle as a Serializable under "list", the key
					// MyHandler reads. The dialog stays open until MyHandler has set the adapter.
					Message complainthandler = new Message();
					Bundle data = new Bundle();
					data.putSerializable("list", (Serializable) complist);
					complainthandler.setData(data);
					handler.sendMessage(complainthandler);
					break;
				case 2:
					Toast.makeText(Apply_History_Info.this, "" + result, Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case 3:
					Toast.makeText(Apply_History_Info.this, "暂无相关的进度信息", Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				default:
					break;
				}
			}
		};

		// Both handlers exist before getListData starts the worker threads that post to them.
		handler = new MyHandler();
		getListData();//获取数据列表
	}

	public void findViews() {
		
		intent = this.getIntent();
		
		layEvaluate = (RelativeLayout) findViewById(R.id.layEvaluate);
		layEvaluate.setVisibility(View.GONE);

		// 头部样式
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("处理进度查询");// 头名称

		getApplyHistoryView();

		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		infolist = (MyListView) findViewById(R.id.infolist);
	}

	/**
	 * 	填充申请的详细数据
	 */
	private void getApplyHistoryView() {
		View apply_history = findViewById(R.id.apply_history);
		apply_history.setVisibility(View.VISIBLE);
		TextView tv_billno = (TextView) findViewById(R.id.tv_billno);
		
		TextView txtfroom = (TextView) findViewById(R.id.txtfroom);
		TextView txtfuproject = (TextView) findViewById(R.id.txtfuproject);
		TextView txtfudate = (TextView) findViewById(R.id.txtfudate);
		TextView txtfuinfo = (TextView) findViewById(R.id.txtfuinfo);
		TextView txtfustate = (TextView) findViewById(R.id.txtfustate);
		
		LinearLayout ll_servicedate=(LinearLayout) findViewById(R.id.ll_servicedate);//上门时间段布局 
		LinearLayout Ly_PreparerDate=(LinearLayout) findViewById(R.id.Ly_PreparerDate);
		TextView txtPreparerDate=(TextView) findViewById(R.id.txtPreparerDate);//报修时间				
		
		LinearLayout ly_WorkAmount=(LinearLayout) findViewById(R.id.ly_WorkAmount);//人工费布局 
		TextView txtWorkAmount=(TextView) findViewById(R.id.txtWorkAmount); //人工费	
		
		LinearLayout  ly_MaterialAmount=(LinearLayout) findViewById(R.id.ly_MaterialAmount);//材料费布局 
		TextView txtMaterialAmount=(TextView) findViewById(R.id.txtMaterialAmount); //材料费 
		
		TextView txtsdate = (TextView) findViewById(R.id.txtsdate);
		TextView txtedate = (TextView) findViewById(R.id.txtedate);
		TextView txtqkinfo = (TextView) findViewById(R.id.txtqkinfo);
		TextView txtjeinfo = (TextView) apply_history.findViewById(R.id.txtjeinfo);
		
		TextView tv_line =(TextView) findViewById(R.id.tv_line);
		AccessoriesView av_accessories=(AccessoriesView) findViewById(R.id.accessories);
		av_accessories.bindActivty(this);
		
		View layServicePerson=findViewById(R.id.layServicePerson);
		TextView tvServiceName=(TextView) findViewById(R.id.tvServiceName);
		
		View layServicePhone=findViewById(R.id.layServicePhone);
		TextView tvServicePhone=(TextView) findViewById(R.id.tvServicePhone);
		
		// The reporting-time row is always shown, whatever the value.
		txtPreparerDate.setText(applyBean.getPreparerDate());
		Ly_PreparerDate.setVisibility(View.VISIBLE);
		
		// Work and material fees are shown only for non-empty text that does not contain "null".
		// Otherwise their rows keep the layout's own visibility.
		if(!TextUtils.isEmpty(applyBean.getWorkAmount())&&!applyBean.getWorkAmount().contains("null")){
			ly_WorkAmount.setVisibility(View.VISIBLE);
			txtWorkAmount.setText(applyBean.getWorkAmount());
		}
		
		if(!TextUtils.isEmpty(applyBean.getMaterialAmount())&&!applyBean.getMaterialAmount().contains("null")){
			ly_MaterialAmount.setVisibility(View.VISIBLE);
			txtMaterialAmount.setText(applyBean.getMaterialAmount());
		}

		// The service person and phone rows appear only when the value is non-empty.
		if (!TextUtils.isEmpty(applyBean.getServicePerson())) {
			layServicePerson.setVisibility(View.VISIBLE);
			tvServiceName.setText(applyBean.getServicePerson());
		}
		
		if (!TextUtils.isEmpty(applyBean.getServicePhone())) {
			layServicePhone.setVisibility(View.VISIBLE);
			tvServicePhone.setText(applyBean.getServicePhone());
		}
		
		// The accessory view and its divider are shown only for a non-empty list; an exception
		// thrown by bind is caught and ignored.
		if(applyBean.getAccessories()!=null){
			List<Accessory> accessories = applyBean.getAccessories();
			if(accessories!=null&&accessories.size()>0){
				tv_line.setVisibility(View.VISIBLE);
				av_accessories.setVisibility(View.VISIBLE);
				try {
					av_accessories.bind(accessories);
				} catch (Exception e) {}
			}
		}
		
		tv_billno.setText(applyBean.getBillno());
		
		txtfroom.setText(applyBean.getHouseNumber());
		txtfuproject.setText(applyBean.getTypeName()); 

		String subtime = applyBean.getAppointment();// 上报时间
		String servicedate = applyBean.getStartWorkTime();// 服务日期
		String serviceedate = applyBean.getEndWorkTime();
		
		// Treats the value as a JSON date such as "/Date(1400000000000+0800)/" and takes the
		// milliseconds between "(" and "+" (1400000000000 here), or between "(" and ")" when there
		// is no "+". Values without these markers, or with a negative zone offset, are shown as
		// they are.
		if(subtime.indexOf("(")>0&&subtime.indexOf("-")<0&&(subtime.indexOf("+")>0||subtime.indexOf(")")>0)){
			int end = subtime.indexOf("+")>0?subtime.indexOf("+"):subtime.indexOf(")");
			long londate=Long.parseLong(subtime.substring(subtime.indexOf("(") + 1, end));
			Date date = new Date();
			date.setTime(londate);
			// The milliseconds are formatted in the device's default time zone; an offset such as
			// "+0800" is not applied.
			txtfudate.setText("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)); 
		}else{
			txtfudate.setText(subtime);
		}
		
		// An empty total shows "0"; otherwise the total is shown as it comes.
		if(TextUtils.isEmpty(applyBean.getTotalAmount())){
			txtjeinfo.setText("0");
		}else{
			txtjeinfo.setText(""+applyBean.getTotalAmount());
		}
		
		
		// Concatenating with "" turns a null message or description into the text "null" instead
		// of throwing.
		txtqkinfo.setText(""+applyBean.getResultMsg());
		txtfuinfo.setText("" + applyBean.getDescription()); 
		// For the state colour, a state containing 待处理 or 未提交 gives polyblue, exactly 处理中 gives
		// polyorange, and anything else gives color78.
		if (applyBean.getState().toString().contains("待处理")
				||applyBean.getState().toString().contains("未提交")) {
			txtfustate.setTextColor(getResources().getColor(R.color.polyblue));
		} else if (applyBean.getState().toString().equals("处理中")) {
			txtfustate.setTextColor(getResources().getColor(R.color.polyorange));
		}else{
			txtfustate.setTextColor(getResources().getColor(R.color.color78));
		}
		txtfustate.setText("" + applyBean.getState());

		// 上门服务的起止日期
		String currentTime = DateUtil.getCommonDate(servicedate);
		String currentTime2 = DateUtil.getCommonDate(serviceedate);
		// The visit-period row appears only when both dates convert to non-empty text, shown as
		// "start 至 end".
		if (!TextUtils.isEmpty(currentTime) && !TextUtils.isEmpty(currentTime2)) {
			ll_servicedate.setVisibility(View.VISIBLE);
			txtsdate.setText(currentTime + " 至 " + currentTime2);
		}

	}
	
	private ApplyBean applyBean;

	/*
	 * 获取数据列表的方法
	 */
	public void getListData() {
		/* 开启一个子线程 */
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posting code 0 makes handlers show the progress dialog on the main thread; this
				// thread does nothing else.
				handlers.sendEmptyMessage(0);
			}

		}).start();

		nameSpace = "http://tempuri.org/";
		methodName = "GetProcessInfo";
		String UserId = StaticBean.USERID;

		// The request body holds UserId, UserToken, BillId and Type 1, serialized into one JSON
		// string that is passed as the single parameter.
		JSONObject object = new JSONObject();
		try {
			object.put("UserId", UserId);
			object.put("UserToken", StaticBean.UserToken);
			object.put("BillId", BillId);
			object.put("Type", 1);
		} catch (JSONException e) {
			// If a put fails, the trace is printed and the request still goes out with whichever
			// keys were already added.
			e.printStackTrace();
		}
		String param = object.toString();

		// Returns at once, because getValue does the network call on its own thread.
		getValue(StaticBean.URL, nameSpace, methodName, param);
	}

	/**
	 * Runs the web service call off the main thread. A null reply posts code 3. A reply whose
	 * IsSuccess is not "true" posts code 2. A JSON error prints a stack trace and posts code 3.
	 */
	public void getValue(final String url, final String nameSpace, final String methodName,
			final String param) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 从服务器获取进度数据
					valcity = WebServiceUtil.CallWebService(url, nameSpace, methodName, param);
					if (null != valcity) {
						Log.e(tag, "valcity=" + valcity);
						try {
							JSONObject j = new JSONObject(valcity);
							// 获得IsSuccess的值
							String IsSuccess = j.optString("IsSuccess");
							// result is stored before the success check so that code 2 can toast
							// it; optString gives an empty string when the key is missing.
							result = j.optString("ErrorMessage");

							// Only the exact string "true" counts as success, in which case
							// getCompHistory parses the same reply on a further thread.
							if (IsSuccess.equals("true")) {
								getCompHistory(valcity);
							} else {
								handlers.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							// A malformed body, or any other failure while reading the reply, ends
							// in code 3 and the "no progress" toast.
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handlers.sendEmptyMessage(3);
						}
					} else {
						handlers.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// Exceptions from CallWebService itself land here and are only printed; no
					// message code is posted.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Parses the reply on another thread. A non-empty list posts code 1 and an empty list posts
	 * code 3. A JSONException also posts code 3.
	 */
	public void getCompHistory(final String param) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					complist = new ArrayList<ApplyInfoBean>();
					// getApplyInfoList builds the step list from the whole reply text.
					complist = SQTUtil.getApplyInfoList(param);

					// For example, a reply with two steps gives size 2 and code 1, while zero
					// steps give code 3.
					if (complist.size() > 0) {
						handlers.sendEmptyMessage(1);
					} else {
						handlers.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handlers.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Closes the progress dialog when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	// 返回
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The back button finishes the activity.
			Apply_History_Info.this.finish();
		}
	}

	// MyHandler在更新UI
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data2 = new Bundle();
			data2 = msg.getData();
			// Each message builds a new adapter with the bill's State and BillNo, replaces the
			// previous one, and then closes the dialog opened by code 0.
			List<ApplyInfoBean> list = (List<ApplyInfoBean>) data2.getSerializable("list");

			adaptera = new Apply_History_Info_Adapter(Apply_History_Info.this, list, State, BillNo);
			infolist.setAdapter(adaptera);
			stopProgressDialog();
		}
	}

}
