/*
 * Lists the user's door-opening records page by page. A background thread calls the
 * GetOpenDoorRecordsList web service with the current MaxId cursor and hands the raw reply to the
 * main thread through handler. parseOpenDoorRecords then appends each page to opendoorList and
 * decides whether pull-up paging stays enabled. Pull-down clears everything and starts again from
 * the first page.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.OpenDoorBean;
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

public class OpenDoorHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = OpenDoorHistoryActivity.class
			.getSimpleName();;

	private ImageButton ibBack;
	private TextView tvTitle;

	private ListView lvOpenDoorHistory;
	private PullToRefreshView pullToRefresh;
	private ImageView ivNoData;

	private List<OpenDoorBean> opendoorList = new ArrayList<OpenDoorBean>();
	private OpenDoorHistoryAdapter OpenDoorAdapter;

	private CustomProgressDialog progressDialog;

	private String methodName;
	private String nameSpace;
	private String valcity;
	/**
	 * Acts as the paging cursor. A value of 0 requests the first page; after each reply it holds
	 * the server's MaxId, which the next request sends.
	 */
	private int MaxId = 0;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_opendoorhis);
		initViewAndSetListener();
		// Message 105 carries the raw reply to parse, 107 the server's error text, and 103 a fixed
		// notice. Every message first stops the progress dialog.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 107:
					pullToRefresh.onHeaderRefreshComplete();
					pullToRefresh.onFooterRefreshComplete();
					ToastUtil.toastShort(OpenDoorHistoryActivity.this, ""
							+ msg.obj);
					break;
				case 103:// 没经过审批
					ToastUtil.toastShort(OpenDoorHistoryActivity.this,
							"没有进行住户认证");
					break;
				case 105:
					parseOpenDoorRecords((String) msg.obj);
					break;

				default:
					break;
				}
			}
		};
		getSomeOpenDoorHistory();
	}

	
	/**
	 * Keeps the last parsed page so the footer listener can judge whether more pages may exist.
	 */
	List<OpenDoorBean> list = null;

	/**
	 * 解析开门记录
	 */
	private void parseOpenDoorRecords(String str) {
		try {
			list = SQTUtil.getOpenDoorHistoryList(str);
			Log.e(tag, "visitorPassList=" + opendoorList.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			pullToRefresh.onHeaderRefreshComplete();
			pullToRefresh.onFooterRefreshComplete();
			ToastUtil.toastShort(OpenDoorHistoryActivity.this, "获取数据失败");
			return;
		}
		if (list != null && list.size() != 0) {
			pullToRefresh.onFooterRefreshComplete();
			pullToRefresh.onHeaderRefreshComplete();
			// A page of fewer than 20 rows, or a MaxId of 0, is treated as the last page and locks
			// pull-up. For example, 20 rows with MaxId 57 keep pull-up on and the next request
			// sends 57, while 12 rows lock it.
			if (MaxId == 0 || list.size() < 20) {
				pullToRefresh.onHeaderRefreshComplete();
				pullToRefresh.lockPullUpRefresh();
			}
			opendoorList.addAll(list);
			// The adapter is created on the first non-empty page and wraps opendoorList itself, so
			// later pages only need notifyDataSetChanged.
			if (OpenDoorAdapter == null) {
				OpenDoorAdapter = new OpenDoorHistoryAdapter(
						OpenDoorHistoryActivity.this, opendoorList);
				lvOpenDoorHistory.setAdapter(OpenDoorAdapter);
			} else {
				OpenDoorAdapter.notifyDataSetChanged();
			}
		} else {
			// A null or empty page ends paging and tells the user everything has loaded.
			pullToRefresh.onHeaderRefreshComplete();
			pullToRefresh.lockPullUpRefresh();
			ToastUtil.toastShort(OpenDoorHistoryActivity.this, "所有数据已加载完毕");
		}
	}

	/**
	 * 获取开门记录
	 */
	private void getSomeOpenDoorHistory() {
		// Without a network no request is made and no progress dialog is shown.
		if (!CommonUtils.isNetworkAvailable(OpenDoorHistoryActivity.this)) {
			ToastUtil.toastShort(OpenDoorHistoryActivity.this, "没有连接网络");
			pullToRefresh.onHeaderRefreshComplete();
			pullToRefresh.onFooterRefreshComplete();
		} else {
			startProgressDialog();
			nameSpace = "http://tempuri.org/";
			methodName = "GetOpenDoorRecordsList";
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("UserId", StaticBean.USERID);
				jobj.put("UserToken", StaticBean.UserToken);
				jobj.put("MaxId", MaxId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String xyString = jobj.toString();
			getValue(StaticBean.URL, nameSpace, methodName, xyString);
		}
	}

	private void getValue(final String url, final String nameSpace,
			final String methodName, final String xyString) {
		// WebServiceUtil.CallWebService runs on a new thread, and results return to the main
		// thread through handler. MaxId is taken from the reply even when IsSuccess is not "true".
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(url, nameSpace,
							methodName, xyString);
					Log.e(tag, "valcity=" + valcity);
					// A null reply or an exception is logged and reported to handler as an
					// error.
					if (valcity != null) {
						try {
							JSONObject json = new JSONObject(valcity);
							String flag = json.optString("IsSuccess");
							String errorString = json.optString("ErrorMessage");
							String total = json.optString("Total");
							MaxId = json.optInt("MaxId");
							Log.e(tag, "Total=" + total);
							if (flag.equals("true")) {
								handler.obtainMessage(105,
										valcity).sendToTarget();
							} else {
								handler.obtainMessage(107,
										errorString).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.obtainMessage(107, "获取数据失败").sendToTarget();
						}
					} else {
						handler.obtainMessage(107, "获取数据失败").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(107, "获取数据失败").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 初始化view和设置监听
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("开门记录");
		lvOpenDoorHistory = (ListView) findViewById(R.id.lvRealList);
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Clearing the list and resetting MaxId to 0 makes the request fetch the
						// first page again.
						opendoorList.clear();
						if (OpenDoorAdapter != null) {
							OpenDoorAdapter.notifyDataSetChanged();
						}
						MaxId = 0;
						getSomeOpenDoorHistory();
					}
				});
		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Another page is requested only when the previous reply gave a non-zero
						// MaxId and a full page of 20; otherwise the footer spinner is just
						// closed.
						if (MaxId != 0 && list != null && list.size() >= 20) {
							getSomeOpenDoorHistory();
						} else {
							pullToRefresh.onFooterRefreshComplete();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ibBack:
			finish();
			break;

		}
	}
}
