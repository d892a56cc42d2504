package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.FeeBeforeListAdapter;
import com.mitevia.jzsq.bean.FeeBeforeItemBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预缴明细：当前客户号下各收费项目（按房间）的预缴余额。
 */
public class Prepay_Info_Quiry extends BaseActivity implements View.OnClickListener {
	private ImageButton btnback;
	private TextView txttitle;
	private ListView lvHistory;
	private TextView tvNoData;
	private FeeBeforeListAdapter adapter;
	private String nameSpace;
	private String methodName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_prepay_info_quiry);
		findViews();
		getData();
	}

	private void findViews() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("预缴明细");
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
	}

	/**
	 * 查询预缴余额
	 */
	private void getData() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPrePaymentInfo";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = jsonObject.toString();
		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler);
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
			stopProgressDialog();
			switch (msg.what) {
			case 103:
				ToastUtil.toastShort(Prepay_Info_Quiry.this, "没有进行住户认证");
				break;
			case 105:
				showHistory((String) msg.obj);
				break;
			case 107:
				ToastUtil.toastShort(Prepay_Info_Quiry.this, msg.obj + "");
				break;
			default:
				break;
			}
		}
	};

	private void showHistory(String response) {
		List<FeeBeforeItemBean> list = null;
		try {
			list = SQTUtil.getPaymentInfo(response);
		} catch (Exception e) {
			// A malformed reply or a non-numeric amount shows as no records.
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			adapter = new FeeBeforeListAdapter(this, list);
			lvHistory.setAdapter(adapter);
			lvHistory.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
		} else {
			lvHistory.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
