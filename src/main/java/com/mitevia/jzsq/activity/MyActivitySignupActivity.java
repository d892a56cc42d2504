/*
 * Shows the current user's activity signups as a list. setUpViewAndData binds the views, builds a
 * Handler and then starts a background request carrying the stored user id and token. Replies come
 * back as handler messages: codes 10, 103 and 107 only show a toast, while code 105 carries the
 * response text. That text is parsed into homeList, which either fills a new adapter or swaps the
 * list for a no-data image. Tapping a row opens Home_Info_Show with the matching HomeBean.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyActivitySignupAdapter;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivitySignupActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = MyActivitySignupActivity.class
			.getSimpleName();
			
	private ListView lvSignupActivity;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageView ivNoData;

	private MyActivitySignupAdapter signupActivityAdapter;
	private CustomProgressDialog progressDialog;
	private String nameSpace, methodName;
	private Handler handler;
	private List<HomeBean> homeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_common_activity);
		initViewAndSetListener();

		// The handler is assigned before getAllSignupActivities runs, because the worker thread
		// reads this field when it passes it on. Every message first closes the progress dialog,
		// whatever its code.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();

				switch (msg.what) {
				case 10:
					ToastUtil.toastShort(MyActivitySignupActivity.this, "收到10的消息");
					break;

				case 103:
					ToastUtil.toastShort(MyActivitySignupActivity.this, "没有进行住户认证");
					break;

				case 107:
					ToastUtil.toastShort(MyActivitySignupActivity.this, ""
							+ msg.obj);
					break;

				case 105:
					// msg.obj must be a String here; any other type would throw ClassCastException
					// on the UI thread.
					String activitySignupInfo = (String) msg.obj;
					parseActivitySignupInfo(activitySignupInfo);
					break;
				}
			}
		};
		getAllSignupActivities();
	}

	private void parseActivitySignupInfo(String activityInfo) {

		// If parsing throws, homeList keeps its earlier value (null on first load), and the empty
		// check below then shows the no-data image.
		try {
			homeList = SQTUtil.getHomeList(activityInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (homeList == null || homeList.size() == 0) {
			lvSignupActivity.setVisibility(View.GONE);
			ivNoData.setVisibility(View.VISIBLE);
			ivNoData.setImageResource(R.drawable.jz_no_activity_signup);

		} else {
			// A fresh adapter is built on every successful reply rather than updating an old one.
			signupActivityAdapter = new MyActivitySignupAdapter(this, homeList);
			lvSignupActivity.setAdapter(signupActivityAdapter);
		}

	}

	private void getAllSignupActivities() {
		// Without a network the method returns before opening the dialog, so no request is made
		// and no message reaches the handler.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		startProgressDialog();
		// These fields are written on the calling thread and read later inside the worker's run.
		nameSpace = "http://tempuri.org/";
		methodName = "GetActivityRegiters";

		JSONObject object = new JSONObject();
		try {

			object.put("UserId", StaticBean.USERID);
			object.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = object.toString();
		// The blocking web-service call runs off the UI thread; 202 and the handler are handed to
		// WebServiceUtil unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 202, handler);
			}
		}).start();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的活动报名");
		
		ivNoData = (ImageView) findViewById(R.id.ivNoData);

		// The shared list layout is reused, so the list keeps the id lvVistorPassHistory.
		lvSignupActivity = (ListView) findViewById(R.id.lvVistorPassHistory);

		lvSignupActivity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(
								MyActivitySignupActivity.this,
								Home_Info_Show.class);
						// position indexes homeList directly, so it relies on the adapter having
						// been built from this same list; the bean is passed as a Serializable
						// extra with the source flag set true.
						intent.putExtra("HomeBean", (Serializable) homeList
								.get(position));
						intent.putExtra("isFromMySignupActivity", true);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;

		}
	}
}
