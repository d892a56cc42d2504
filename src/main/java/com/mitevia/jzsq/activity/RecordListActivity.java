/*
 * Each subclass supplies only its hooks: layout, title, method, putParams, parse and adapter.
 * setUpViewAndData builds the screen and calls getData, which posts the request from a background
 * thread. handler receives the outcome on the main thread, and showRecords fills or hides the
 * list.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录列表页的共同部分：带返回键和标题的页面，向服务器查询一个方法，把回复中的记录列在 lvHistory 中，
 * 没有记录时显示 tvNoData。各记录页给出布局、标题、方法名、额外参数和解析回复的方式。
 */
public abstract class RecordListActivity<T> extends BaseActivity implements View.OnClickListener {
	private ListView lvHistory;
	private TextView tvNoData;

	/**
	 * The layout must contain top_img_back, txtname, lvHistory and tvNoData, because every one of
	 * them is looked up without a null check.
	 */
	protected abstract int layout();

	protected abstract String title();

	protected abstract String method();

	/** 在用户 id 和令牌之外要发送的参数（来自启动本页的 Intent）。 */
	protected void putParams(JSONObject json, Intent intent) throws JSONException {
	}

	/**
	 * Any exception thrown here is caught and shown as an empty list.
	 */
	protected abstract List<T> parse(String response) throws Exception;

	protected abstract ListAdapter adapter(List<T> list);

	@Override
	protected void setUpViewAndData() {
		// Must run before any findViewById call below.
		setContentView(layout());
		ImageButton btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		((TextView) findViewById(R.id.txtname)).setText(title());
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		getData();
	}

	private void getData() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			// With no network, no request is made, and the list and no-data views stay as the
			// layout defines them.
			return;
		}
		startProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			// Runs after userid and UserToken are set, so a subclass key of the same name replaces
			// them.
			putParams(jsonObject, getIntent());
		} catch (JSONException e) {
			// On a JSON error, the request still goes out with whatever keys were already added.
			e.printStackTrace();
		}
		// The parameters and method name are read here on the main thread, so the worker thread
		// never calls the subclass hooks.
		final String param = jsonObject.toString();
		final String methodName = method();
		new Thread(new Runnable() {
			public void run() {
				// The reply arrives as a message to handler; the codes it uses are listed on
				// handler.
				WebServiceUtil.getServiceResponse("http://tempuri.org/", methodName, param, 202, handler);
			}
		}).start();
	}

	/**
	 * 105 carries the reply, 107 the error text and 103 a user the server does not accept.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every message, including codes that have no case below.
			stopProgressDialog();
			switch (msg.what) {
			case 103:
				ToastUtil.toastShort(RecordListActivity.this, "没有进行住户认证");
				break;
			case 105:
				showRecords((String) msg.obj);
				break;
			case 107:
				ToastUtil.toastShort(RecordListActivity.this, msg.obj + "");
				break;
			default:
				break;
			}
		}
	};

	private void showRecords(String response) {
		List<T> list = null;
		try {
			list = parse(response);
		} catch (Exception e) {
			// A malformed reply or a non-numeric amount shows as no records.
			e.printStackTrace();
		}
		// A null list, from a parse error, and an empty list both show tvNoData.
		if (list != null && list.size() > 0) {
			lvHistory.setAdapter(adapter(list));
			lvHistory.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			lvHistory.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_img_back) {
			finish();
		}
	}
}
