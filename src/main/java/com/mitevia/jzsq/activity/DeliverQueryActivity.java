/*
 * Shows a paged list of deliveries fetched from the GetExpressList web service, with pull-down to
 * reload and pull-up to load the next page. getSomeDeliverInfo sends UserId, UserToken and
 * pageIndex from a worker thread, and the reply comes back through the handler built in
 * setUpViewAndData. parseDeliverInfo appends each page to the shared deliverList, and
 * endRefreshOnFailure undoes the page step when a request fails. pageIndex and isHeaderRefresh are
 * changed by the refresh listeners and read when the reply arrives, so they must describe the
 * request in flight.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.DeliverQueryAdapter;
import com.mitevia.jzsq.bean.DeliverBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 快递活动类
 */
public class DeliverQueryActivity extends BaseActivity implements View.OnClickListener {
	private static final String		 tag =  DeliverQueryActivity.class.getSimpleName();
	
	private ImageButton				ibBack;
	private TextView				tvTitle;
	
	private PullToRefreshView		pullToRefresh;
	private View 					view_line;
	private ListView				lvDeliverQuery;
	private ImageView				ivNoData;
	
	/**
	 * Holds every page loaded so far; the adapter shows this same list, and a header refresh
	 * clears it before reloading page 0.
	 */
	private List<DeliverBean> 		deliverList			= new ArrayList<DeliverBean>();
	private DeliverQueryAdapter		deliverQueryAdapter;

	private Handler					handler;
	/**
	 * Zero-based page number sent with each request; a pull-up raises it before the fetch, and a
	 * failure lowers it again.
	 */
	private int						pageIndex 			= 0;

	private String					nameSpace;
	private String					methodName;
	/**
	 * True only while a pull-down reload is pending, so the reply knows to close the header
	 * spinner.
	 */
	private boolean					isHeaderRefresh 	= false;
	private CustomProgressDialog 	progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void setUpViewAndData() {
		setContentView(com.lanvezo.activity.R.layout.jz_pull_to_refresh_list_activity);
		
		initViewAndSetListener();

		// Created on the main thread; the worker thread posts the web service result here, and the
		// progress dialog is closed for every message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(DeliverQueryActivity.this, "没有进行住户认证");
					break;
				case 105:
					parseDeliverInfo((String) msg.obj);
					break;
				case 107:
					ToastUtil.toastShort(DeliverQueryActivity.this, msg.obj + "");
					endRefreshOnFailure();
					break;
				default:
					break;
				}
			}

		};

		// Runs after the handler exists, because the worker thread passes the handler on to
		// deliver its result.
		getSomeDeliverInfo();

	}

	/**
	 * 解析快递消息
	 * @param jsonStr
	 */
	private void parseDeliverInfo(String jsonStr) {
		
		List<DeliverBean> deliverTempList = null;
		try {
			// A JSON error leaves the list null, which is then handled the same as an empty page.
			deliverTempList = SQTUtil.getDeliverList(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Page 0 either shows the no-data image in place of the list, or binds a new adapter to
		// the freshly filled list.
		if (pageIndex == 0){
			if(deliverTempList == null || deliverTempList.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				view_line.setVisibility(View.GONE);
				ivNoData.setImageResource(com.lanvezo.activity.R.drawable.jz_no_deliver);
			}else{
				deliverList.addAll(deliverTempList);
				deliverQueryAdapter = new DeliverQueryAdapter(this, deliverList);
				lvDeliverQuery.setAdapter(deliverQueryAdapter);
				
			}
			if (isHeaderRefresh){
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
				}
		}else{
			// For later pages, an empty reply means no more data; the footer spinner is closed
			// either way.
			if(deliverTempList == null || deliverTempList.size() == 0) {
				ToastUtil.toastShort(DeliverQueryActivity.this, "所有数据已加载完毕");
			}else{
			deliverList.addAll(deliverTempList);
			// Reuses the adapter made for page 0, since later pages only append to the same list.
			deliverQueryAdapter.notifyDataSetChanged();
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}
	
	/**
	 * For a failed pull-up, pageIndex is stepped back so the next pull-up asks for the same page
	 * again; for example, if page 2 fails it goes back to 1, and the next pull-up requests 2. A
	 * failed first load (page 0, no header refresh) changes nothing.
	 */
	private void endRefreshOnFailure() {
		if (isHeaderRefresh) {
			pullToRefresh.onHeaderRefreshComplete();
			isHeaderRefresh = false;
		} else if (pageIndex > 0) {
			pageIndex--;
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(com.lanvezo.activity.R.id.ibBack);
		ibBack.setImageResource(com.lanvezo.activity.R.drawable.d_topback);
	    ibBack.setVisibility(View.VISIBLE);
	    ibBack.setBackgroundResource(com.lanvezo.activity.R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(com.lanvezo.activity.R.id.tvTitle);
		tvTitle.setText("快递查询");
		
	    pullToRefresh = (PullToRefreshView) findViewById(com.lanvezo.activity.R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The page is reset and the list cleared before fetching, so page 0 rebuilds the
				// list from empty.
				pageIndex = 0;
				isHeaderRefresh = true;
				deliverList.clear();
				getSomeDeliverInfo();
				}
		});
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Raised before the request so the new page number goes into the JSON body.
				pageIndex++;
				getSomeDeliverInfo();
				}
		});
			lvDeliverQuery = (ListView) findViewById(com.lanvezo.activity.R.id.lvRealList);
		ivNoData = (ImageView) findViewById(com.lanvezo.activity.R.id.ivNoData);
		view_line = findViewById(com.lanvezo.activity.R.id.view_line);
	}

	/**
	 * 获取快递消息
	 */
	private void getSomeDeliverInfo() {
		// With no network, no dialog is started and any pending refresh spinner is closed.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			// Closes any refresh spinner and undoes the page step, as if the request had failed.
			endRefreshOnFailure();
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetExpressList";

		// JSON errors are only printed; the body is sent with whatever fields were put.
		final JSONObject jObj = new JSONObject();
		try {
			jObj.put("UserId", StaticBean.USERID);
			jObj.put("UserToken", StaticBean.UserToken);
			jObj.put("pageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final String strEntity = jObj.toString();
		
		// The network call runs off the main thread; its result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,strEntity, 202	, handler);
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.lanvezo.activity.R.id.ibBack:
			finish();
			break;
		default:
			break;
		}

	}
}
