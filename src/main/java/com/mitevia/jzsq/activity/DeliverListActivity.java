/*
 * Shows the user's express delivery records page by page, with pull-to-refresh. pageIndex is the
 * page sent in each GetExpressRecord request: a header pull resets it to 0 and clears deliverList,
 * while a footer pull advances it by one. Replies come back to handler, where code 105 hands the
 * response to parseDeliverInfo and code 107 ends both refresh states and steps pageIndex back.
 * Page 0 creates the adapter over deliverList, and later pages append to the same list and notify
 * that adapter, so a later page relies on page 0 having created it.
 */
package com.mitevia.jzsq.activity;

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
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverListActivity extends BaseActivity implements
		View.OnClickListener {
	
	private static final String tag = "DeliverQueryActivity";
	private ImageButton ibBack;
	private TextView tvTitle;
	private ListView lvDeliverQuery;
	private DeliverQueryAdapter deliverQueryAdapter;
	private PullToRefreshView pullToRefresh;
	private ImageView ivNoData;
	private View view_line;
	private List<DeliverBean> deliverList = new ArrayList<DeliverBean>();
	private String methodName;
	private String nameSpace;
	private Handler handler;
	private CustomProgressDialog progressDialog;
	private int pageIndex = 0;
	private boolean isHeaderRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		//设定布局文件
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		// StaticBean.ToApp is cleared to an empty string whenever this screen is set up.
		StaticBean.ToApp = "";
		// 获取界面view             
		initViewAndSetListener();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(DeliverListActivity.this, "没有进行住户认证");
					break;
				case 105:
					parseDeliverInfo((String) msg.obj);
					break;
				case 107:
					pullToRefresh.onHeaderRefreshComplete();
					pullToRefresh.onFooterRefreshComplete();
					// This undoes the advance made by the footer pull. For example, a failed load
					// of page 3 leaves pageIndex at 2, so the next pull asks for page 3 again.
					if (pageIndex > 0) {
						pageIndex--;
					}
					ToastUtil.toastShort(DeliverListActivity.this, msg.obj + "");
					break;
				}
			}
		};

		getSomeDeliverInfo();
	}

	private void parseDeliverInfo(String response) {
		//解析获得对应的有用的数据
		List<DeliverBean> list = null;
		try {
			list = SQTUtil.getDeliverList(response);
		} catch (JSONException e) {  
			e.printStackTrace();
		}
		// Page 0 covers both the first load and every header refresh, whose listener has already
		// cleared deliverList.
		if (pageIndex == 0) {
			if (list != null && list.size() != 0) {
				deliverList.addAll(list);
				//设定listview格式		
				deliverQueryAdapter = new DeliverQueryAdapter(
						DeliverListActivity.this, deliverList);
				lvDeliverQuery.setAdapter(deliverQueryAdapter);
			} else {
				// An empty first page hides the list and shows the no-data image instead; a parse
				// failure also leaves list null and ends up here.
				pullToRefresh.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				view_line.setVisibility(View.GONE);
				ivNoData.setImageResource(R.drawable.jz_no_deliver);
				
			}
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			if (list != null && list.size() != 0) {
				deliverList.addAll(list);
				// This relies on the adapter created when page 0 loaded.
				deliverQueryAdapter.notifyDataSetChanged();
			} else {
				// An empty later page is not rolled back, so pageIndex stays one past the last
				// page with data and the next footer pull asks for the page after it.
				ToastUtil.toastShort(DeliverListActivity.this, "所有数据已加载完毕");
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("快递查询");

		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				pageIndex = 0;
				isHeaderRefresh = true;
				deliverList.clear();
				getSomeDeliverInfo();
			}
		});

		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView view) {
				// The index is advanced before the request is sent and is rolled back if that
				// request fails.
				pageIndex++;
				getSomeDeliverInfo();
			}
		});
		lvDeliverQuery = (ListView) findViewById(R.id.lvRealList);
		
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		view_line = findViewById(R.id.view_line);
	}

	private void getSomeDeliverInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			// The request and dialog are skipped, so the same rollback as code 107 is done here to
			// keep pageIndex and the refresh views in step.
			if (pageIndex > 0) {
				pageIndex--;
				pullToRefresh.onFooterRefreshComplete();
			} else if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetExpressRecord";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			// pageIndex is sent as a JSON number, starting from 0 for the first page.
			jsonObject.put("pageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String entity = jsonObject.toString();
		System.out.println(entity + "-----------------------------");

		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, entity,
						202, handler);
			}
		}).start();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		}

	}

}
