package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.Prepay_History_Show_Adapter;
import com.mitevia.jzsq.bean.ArrearageBean;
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
 * 预缴物业费记录：所选房间在 ymd 到 endymd（yyyy-MM-dd）之间的预缴费用，
 * 每条显示收费项目、金额、房间、缴费日期、账单日期、费用类型和结算方式。
 */
public class Prepay_History_Quiry extends BaseActivity implements View.OnClickListener {
	private ImageButton btnback;
	private TextView txttitle;
	private ListView lvHistory;
	private TextView tvNoData;
	private Prepay_History_Show_Adapter adapter;
	private String nameSpace;
	private String methodName;
	private String ymd;
	private String endymd;
	private String roomid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_prepay_history_quiry);
		findViews();
		Intent intent = getIntent();
		ymd = intent.getStringExtra("ymd");
		endymd = intent.getStringExtra("endymd");
		roomid = intent.getStringExtra("roomid");
		getData();
	}

	private void findViews() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("预缴物业费记录");
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
	}

	/**
	 * 查询预缴记录
	 */
	private void getData() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPrePaymentHistory";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			// No house chosen yet means all houses, the "0" that the arrearage history also uses.
			jsonObject.put("HouseId", roomid == null ? "0" : roomid);
			jsonObject.put("StartDate", ymd);
			jsonObject.put("EndDate", endymd);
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
				ToastUtil.toastShort(Prepay_History_Quiry.this, "没有进行住户认证");
				break;
			case 105:
				showHistory((String) msg.obj);
				break;
			case 107:
				ToastUtil.toastShort(Prepay_History_Quiry.this, msg.obj + "");
				break;
			default:
				break;
			}
		}
	};

	private void showHistory(String response) {
		List<ArrearageBean> list = null;
		try {
			list = SQTUtil.getPreHistory(response);
		} catch (Exception e) {
			// A malformed reply or a non-numeric amount shows as no records.
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			adapter = new Prepay_History_Show_Adapter(this, list);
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
