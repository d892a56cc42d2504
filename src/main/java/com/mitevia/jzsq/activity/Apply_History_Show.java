/*
 * Loads the user's service request records for the range in the ymd and endymd extras and lists
 * them. getData builds a JSON request, getValue calls the web service on a worker thread, and
 * getCompHistory parses a successful reply on a further thread. The workers store results in
 * complist and result and post codes to handlers; code 1 forwards the list in a bundle to
 * MyHandler, which builds the adapter. The progress dialog opens on code 0 and closes on codes 1,
 * 2 and 3.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.Apply_History_Show_Adapter;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Apply_History_Show extends BaseActivity {

	public static final String VERSION_2 = Build.VERSION.RELEASE;
	public MyHandler handler;
	private CustomProgressDialog progressDialog;
	private Handler handlers;
	private ListView complaint;
	
	private Apply_History_Show_Adapter adaptera;
	private List<ApplyBean> complist;
	private ApplyBean comp;
 
	private ImageButton btnback;

	private TextView txtleft;

	private TextView txttitle;
	private TextView txtsucmail;
	private ImageButton btnmenu;
	private Intent intent;
	private String valcity = null;
	private String result = null;

	private String nameSpace; // 设置WebService的命名空间
	private String methodName; // 提供WebService服务的方法名
 
	private String ymd = null;
	private String endymd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// 放开线程策略，允许在主线程中访问网络和磁盘
		if (!VERSION_2.equals("2.2")) {
			// Relaxed on every release except the exact string "2.2".
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.complaint_history_show);
		findViews();
		// Both handlers get no looper argument, so they deliver on the thread running
		// setUpViewAndData. handler must be assigned before getData, because code 1 forwards to
		// it.
		handlers = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog();
					break;
				case 1:
					Message msg_list = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) complist);
					msg_list.setData(bundle);
					// 发送消息到handler
					handler.sendMessage(msg_list);
					break;
				case 2:
					// result holds the reply's ErrorMessage, stored by getValue before code 2 is
					// posted.
					Toast.makeText(Apply_History_Show.this, ""+result, 1).show();
					stopProgressDialog();
					break;
				case 3:
					Toast.makeText(Apply_History_Show.this, "没有相关的咨询信息！", 1).show();
					stopProgressDialog();
					break;
				default:
					break;
				}
			}
		};
		handler = new MyHandler();
		getData();
	}

	/**
	 * 初始化控件
	 */
	public void findViews() {
		intent = getIntent();
		ymd = intent.getStringExtra("ymd");
		endymd = intent.getStringExtra("endymd");
		// 顶部标题栏对象
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack()); // 返回事件

		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("服务申请单");
		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);

		complaint = (ListView) findViewById(R.id.complaint);

	}

	public void getData() {
		new Thread(new Runnable() { // 创建一个新的线程
			public void run() {
				// Code 0 is posted from a separate thread, so this method goes on to build the
				// request without waiting for the dialog.
				handlers.sendEmptyMessage(0);
			}
		}).start();
		nameSpace = "http://tempuri.org/"; // 设置WebService的命名空间
		methodName = "GetRequestServiceList"; // 提供WebService服务的方法名
		String userid = StaticBean.USERID;
		JSONObject json = new JSONObject();
		try {
			// User id and token come from StaticBean; the bounds are the yyyy-MM-dd strings from
			// the launching screen. JSONObject.put drops a key whose value is null.
			json.put("userid", userid);
			json.put("UserToken", StaticBean.UserToken);
			json.put("StartDate", ymd);
			json.put("EndDate", endymd);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = json.toString();
		getValue(StaticBean.URL, nameSpace, methodName, param);
	}

	/**
	 * WebService的调用函数
	 * 
	 * @param urls
	 * @param nameSpaces
	 * @param methodNames
	 * @param paramss
	 */
	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String paramss) {
		new Thread(new Runnable() {
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
					// A null response goes to message 3, the "no records" toast. A false IsSuccess
					// goes to message 2, which shows ErrorMessage. A parse failure also goes to
					// message 3.
					if (valcity != null) {

						Log.e("valcity", "valcity=" + valcity);

						try {
							JSONObject jsito = new JSONObject(valcity);
							// optString gives an empty string for a missing key, so a reply
							// without IsSuccess counts as a failure; only the exact text true goes
							// on.
							String succ = jsito.optString("IsSuccess");
							result = jsito.optString("ErrorMessage");
							if (succ.equals("true")) {
								getCompHistory(valcity);
							} else {
								handlers.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							System.out.println(e
									+ "-e----------------------------");
							e.printStackTrace();
							handlers.sendEmptyMessage(3);
						}
					} else {
						handlers.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void getCompHistory(final String jsons) {
		new Thread(new Runnable() {
			public void run() {
				try {
					complist = new ArrayList<ApplyBean>();
					complist = SQTUtil.getRequestServiceList(jsons);
					// An empty parsed list is reported the same as no records, code 3.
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

	@Override
	protected void onDestroy() {
		// Closes the progress dialog so it is not left showing when the screen goes.
		stopProgressDialog();
		super.onDestroy();
	}


	// 返回事件
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Apply_History_Show.this.finish();
		}

	}

	/**
	 * Runs on the handlers' thread and sets a new adapter for each list it receives.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bu = new Bundle();
			bu = msg.getData();
			@SuppressWarnings("unchecked")
			List<ApplyBean> lis = (List<ApplyBean>) bu.getSerializable("list");
			adaptera = new Apply_History_Show_Adapter(Apply_History_Show.this,
					Apply_History_Show.this, lis);
			complaint.setAdapter(adaptera);
			// The progress dialog is closed once the adapter is set.
			stopProgressDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the list when an activity started with request code 303 returns RESULT_OK.
		if(resultCode == RESULT_OK && requestCode == 303){
			getData();
		}
	}
}
