/*
 * Shows a paged list of points records fetched from a web service and filtered by one of three
 * transaction types chosen from tabs. getSomeIntegralInfo builds the request parameters from the
 * shared fields Type and pageIndex and sends the call on a background thread. The handler built in
 * setUpViewAndData is passed to WebServiceUtil and handles codes 103, 105 and 107. Code 105 goes
 * to parseIntegralInfo, which turns the reply into beans for showPayBillInfo to display. Callers
 * must set pageIndex, and isHeaderRefresh for a pull-down, before calling getSomeIntegralInfo,
 * because the display and offline paths read both fields to decide between replacing or appending
 * rows and which refresh indicator to complete.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.IntegralGHAdapter;
import com.mitevia.jzsq.bean.IntegralBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolyMoneyGHActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = "PolyMoneyActivity";

	private ListView lvIntegralInfo;
	private ImageButton ibBack;
	private TextView tvTitle,tvTotalIntegral;
	private CustomProgressDialog progressDialog;
	private Handler handler;
	private String nameSpace;
	private String methodName;
	/**
	 * Zero-based page sent as PageIndex: tab changes, header pulls and the first load use 0, and
	 * each footer pull adds 1.
	 */
	private int pageIndex = 0;
	private PullToRefreshView pullToRefresh;
	/**
	 * True only between a header pull and its completion, which happens in showPayBillInfo or in
	 * the offline branch of getSomeIntegralInfo.
	 */
	private boolean isHeaderRefresh = false;
	/**
	 * The one list that backs the adapter; page 0 clears and refills it, and later pages append to
	 * it, so the adapter sees changes through notifyDataSetChanged.
	 */
	private List<IntegralBean> integralList = new ArrayList<IntegralBean>();
	private IntegralGHAdapter integralAdapter;
	private TextView tvTypeIntegral,tvTypeAll,tvTypeIn,tvTypeOut,tvNowTime;
	private int Type = 0;//0：全部，1：收入，2：支出
	private int totalIntegral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_poly_money_gh);
		initViewAndSetListener();

		// Created with the no-argument constructor on the main thread, so handleMessage runs on
		// the UI thread even though the request is sent from a worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message code, including unknown ones, so the dialog opened in
				// getSomeIntegralInfo is closed whatever the outcome.
				stopProgressDialog();
				
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(PolyMoneyGHActivity.this, "没有进行住户认证");
					break;
					
				case 105:
					parseIntegralInfo((String) msg.obj);
					break;

				case 107:
					ToastUtil.toastShort(PolyMoneyGHActivity.this,
							msg.obj + "");
					break;

				default:
					break;
				}

			}
		};
		
		// The first load uses the initial values: pageIndex 0 and Type 0.
		getSomeIntegralInfo();
	}

	/**
	 * A null result yields an empty list, which page 0 shows as the "no points" toast; a
	 * JSONException, for example a missing "Items" array, is only printed and showPayBillInfo is
	 * not called.
	 */
	private void parseIntegralInfo(String result) {
		try {
			List<IntegralBean> list = new ArrayList<IntegralBean>();
			if (result != null) {
				JSONObject responseJson = new JSONObject(result);
				totalIntegral = responseJson.optInt("Total");
				JSONArray payBillArray = responseJson.getJSONArray("Items");
				for (int i = 0; i < payBillArray.length(); i++) {
					JSONObject integralJson = payBillArray.getJSONObject(i);
					
					IntegralBean integral = new IntegralBean();
					// optInt returns 0 for a missing or non-numeric count, so such a record shows
					// "0"; a count of 15 becomes "15".
					integral.setIntegralNo(integralJson.optInt("TransactionCount")+"");
					integral.setBillType(integralJson.optString("OperationTypeName"));
					integral.setSmallType(integralJson.optInt("TransactionType"));
					integral.setCreateTime(integralJson.optString("TransactionTimeToString"));

					list.add(integral);
				}
			}
			
			showPayBillInfo(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showPayBillInfo(List<IntegralBean> list) {
		// Page 0 replaces everything: after the clear, an empty reply only notifies any existing
		// adapter so the old rows disappear, while a non-empty reply gets a fresh adapter over the
		// same list.
		if (pageIndex == 0) {
			integralList.clear();
			if (list == null || list.size() == 0) {
				if (integralAdapter != null) {
					integralAdapter.notifyDataSetChanged();
				}
				ToastUtil.toastShort(this, "暂无积分");
			} else {
				integralList.addAll(list);
				integralAdapter = new IntegralGHAdapter(this,
						integralList);
				lvIntegralInfo.setAdapter(integralAdapter);
			}

			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			// Later pages append; an empty page only shows the "all loaded" toast and leaves
			// pageIndex at its advanced value.
			if (list == null || list.size() == 0) {
				ToastUtil.toastShort(this, "所有数据已加载完毕");
			} else {
				integralList.addAll(list);
				// A footer pull made while page 0 was empty has no adapter yet, so one is created here.
				if (integralAdapter == null) {
					integralAdapter = new IntegralGHAdapter(this,
							integralList);
					lvIntegralInfo.setAdapter(integralAdapter);
				} else {
					integralAdapter.notifyDataSetChanged();
				}
			}

			// The footer indicator is completed for both an empty and a non-empty later page.
			pullToRefresh.onFooterRefreshComplete();
		}

	}

	/**
	 * 获取积分明细
	 */
	private void getSomeIntegralInfo() {
		// When offline the method returns before any request is sent. A pending header or footer
		// refresh is completed here, and a footer pull's pageIndex step is undone.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			} else if (pageIndex > 0) {
				pageIndex--;
				pullToRefresh.onFooterRefreshComplete();
			}
			return;
		}
		// The dialog is shown only after the network check passes, so the offline path never
		// leaves it open.
		startProgressDialog(null);
		nameSpace = "http://tempuri.org/";
		methodName = "GetMemberIntegralRecordList";
		JSONObject jsonParam = new JSONObject();
		try {
			// A USERID that is not a number makes parseInt throw NumberFormatException, which this
			// JSONException catch does not handle; with the income tab on the third page the
			// request carries TransactionType 1 and PageIndex 2.
			jsonParam.put("MemberID",
					Integer.parseInt(StaticBean.USERID));
			jsonParam.put("TransactionType", Type);
			jsonParam.put("PageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonParam.toString();
		Log.e(tag, "param=" + strEntity);
		
		// The call runs off the UI thread; the worker reads the nameSpace and methodName fields
		// assigned just above.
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
		tvTitle.setText("积分明细");
		tvTotalIntegral = (TextView) findViewById(R.id.tvTotalIntegral);
		tvTypeIntegral = (TextView) findViewById(R.id.tvTypeIntegral);
		tvTypeAll = (TextView) findViewById(R.id.tvTypeAll);
		tvTypeAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already active does nothing; a change resets pageIndex
				// to 0 and reloads without setting isHeaderRefresh, so no header indicator is
				// completed.
				if(Type != 0){
					Type = 0;
					tvTypeIntegral.setText("全部明细");
					//重新加载数据
					pageIndex = 0;
					getSomeIntegralInfo();
					//改变颜色
					tvTypeAll.setTextColor(getResources().getColor(R.color.polyblue));
					tvTypeIn.setTextColor(getResources().getColor(R.color.jz_gray_phone_name));
					tvTypeOut.setTextColor(getResources().getColor(R.color.jz_gray_phone_name));
				}
			}
		});
		
		tvTypeIn = (TextView) findViewById(R.id.tvTypeIn);
		tvTypeIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Type != 1){
					Type = 1;
					tvTypeIntegral.setText("收入明细");
					//重新加载数据
					pageIndex = 0;
					getSomeIntegralInfo();
					//改变颜色
					tvTypeIn.setTextColor(getResources().getColor(R.color.polyblue));
					tvTypeAll.setTextColor(getResources().getColor(R.color.jz_gray_phone_name));
					tvTypeOut.setTextColor(getResources().getColor(R.color.jz_gray_phone_name));
				}
			}
		});
		
		tvTypeOut = (TextView) findViewById(R.id.tvTypeOut);
		tvTypeOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Type != 2){
					Type = 2;
					tvTypeIntegral.setText("支出明细");
					//重新加载数据
					pageIndex = 0;
					getSomeIntegralInfo();
					//改变颜色
					tvTypeOut.setTextColor(getResources().getColor(R.color.polyblue));
					tvTypeIn.setTextColor(getResources().getColor(R.color.jz_gray_phone_name));
					tvTypeAll.setTextColor(getResources().getColor(R.color.jz_gray_phone_name));
				}
			}
		});
		
		tvNowTime = (TextView) findViewById(R.id.tvNowTime);
		
		lvIntegralInfo = (ListView) findViewById(R.id.lvRealList);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						pageIndex = 0;
						isHeaderRefresh = true;
						getSomeIntegralInfo();
					}
				});

		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The index moves forward before the request is sent and is moved back
						// only when there is no network, not if the page comes back empty.
						pageIndex++;
						getSomeIntegralInfo();
					}
				});
		
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, which is why m + 1 is used when building the date part.
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DATE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		String[] timeArray = new String[] {
				y + "-" + DateUtil.addZeroForSingleDigit(m + 1) 
				+ "-" + DateUtil.addZeroForSingleDigit(d),
				DateUtil.addZeroForSingleDigit(h)
				+ ":" + DateUtil.addZeroForSingleDigit(min) + ":"
				+ DateUtil.addZeroForSingleDigit(s) };
		String nowTime = timeArray[0] + " " + timeArray[1];
		tvNowTime.setText("截止时间："+nowTime);
		
		
		// The total comes from the "NowSurplus" intent extra; when the extra is absent, null + ""
		// makes the text "null".
		tvTotalIntegral.setText(getIntent().getStringExtra("NowSurplus")+"");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			this.finish();
			break;
		default:
			break;
		}
	}

}
