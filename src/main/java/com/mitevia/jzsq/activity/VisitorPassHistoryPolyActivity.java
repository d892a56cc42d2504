/*
 * Shows the user's visitor invitation records as a paged, pull-to-refresh list. Each reply's Items
 * array is parsed inline into AuthorManagerBean objects. setUpViewAndData installs a Handler and
 * requests page 0. getSomeVisitorPassHistory sends the user id, token and pageIndex as JSON on a
 * worker thread via getValue, whose result code decides in handleMessage between merging the page
 * and rolling back refresh state. pageIndex and isHeaderRefresh are set by the pull listeners and
 * read when the reply arrives. Tapping a row opens VisitorPassQRPolyActivity with that record's
 * community, QR code, password and times as string extras.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.AuthorManagerHistoryAdapter;
import com.mitevia.jzsq.bean.AuthorManagerBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorPassHistoryPolyActivity extends BaseActivity implements View.OnClickListener  {
	private static final String tag = "AuthorManagerHistoryActivity";
	private Handler handler;
	private CustomProgressDialog progressDialog;
	private View view_line;//menu条
	private String valcity;
	private AuthorManagerBean visitorPass;
	private ListView listview;
	private AuthorManagerHistoryAdapter adapter;
	/**
	 * This list backs the adapter and is indexed by position on item clicks. It is cleared on
	 * header refresh and grows by one page per successful load.
	 */
	private List<AuthorManagerBean> authorManagerList = new ArrayList<AuthorManagerBean>();
	/**
	 * Zero-based page number sent with each request. A footer pull raises it first, and a failed
	 * request lowers it again in stopRefreshOnFailure.
	 */
	private int pageIndex = 0;
	private PullToRefreshView pullToRefresh;
	private ImageView ivNoData;
	private ImageButton ibBack;
	private TextView tvTitle;
	/**
	 * Set only by the header listener and cleared once that reload ends, so the reply handling
	 * knows to finish the header animation rather than the footer one.
	 */
	private boolean isHeaderRefresh = false;
	private String methodName;
	private String nameSpace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_authormanager_history);
		initViewAndSetListener();
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This closes the progress dialog on every result code, including failures.
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(VisitorPassHistoryPolyActivity.this, "没有进行住户认证");
					break;
				case 105:

					parseVisitorPassInfo((String) msg.obj);
					break;
				case 107:
					ToastUtil.toastShort(VisitorPassHistoryPolyActivity.this, ""+msg.obj);
					stopRefreshOnFailure();
					break;
				case 108:
					stopRefreshOnFailure();
					break;
				default:
					break;
				}
				
			}
			
		};
		// The initial request runs with pageIndex 0 and no header refresh in progress.
		getSomeVisitorPassHistory();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("访客邀请记录");
		
		listview = (ListView) findViewById(R.id.lvRealList);
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		view_line = findViewById(R.id.view_line);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VisitorPassHistoryPolyActivity.this, VisitorPassQRPolyActivity.class);
				// Position indexes authorManagerList, which is the list the adapter shows, so the
				// extras come from the tapped row.
				intent.putExtra("AreaName", authorManagerList.get(position).getCommunityName().toString());
				intent.putExtra("passInfo", authorManagerList.get(position).getQRCode().toString());
				intent.putExtra("password", authorManagerList.get(position).getVisitPwd().toString());
				intent.putExtra("time", authorManagerList.get(position).getVisitTime().toString());
				intent.putExtra("ValidTime", authorManagerList.get(position).getValidTime().toString());
				startActivity(intent);
			}
		});
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					public void onHeaderRefresh(PullToRefreshView view) {

						// The reload starts from page 0 and empties the list first, so the page-0
						// branch rebuilds the adapter over fresh data.
						pageIndex = 0;
						isHeaderRefresh = true;
						authorManagerList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						getSomeVisitorPassHistory();
					}
				});
		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					public void onFooterRefresh(PullToRefreshView view) {
						// pageIndex is raised before the request, so it names the page being asked
						// for.
						pageIndex++;
						getSomeVisitorPassHistory();
					}
				});
		
	}
	/**
	 * Turns a successful reply into beans and merges them by page. Page 0 either builds the
	 * adapter or shows the no-data image, and later pages append or toast that everything is
	 * loaded.
	 */
	private void parseVisitorPassInfo(String json) {
		// The list starts empty rather than null, so a null reply or a parse error falls through
		// as an empty page.
		List<AuthorManagerBean> uthorManagerListTemp = new ArrayList<AuthorManagerBean>();
		if (json != null){
			try {
				JSONObject jsonObject = new JSONObject(json);

				JSONArray array = jsonObject.getJSONArray("Items");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					AuthorManagerBean message = new AuthorManagerBean();
					// optInt and optString fall back to 0 and "" for missing keys, so an
					// incomplete item still yields a bean.
					message.setID(object.optInt("ID"));
					message.setVisitTime(object.optString("VisitTime"));
					message.setValidTime(object.optString("ValidTime"));
					message.setOwnerName(object.optString("OwnerName"));
					message.setHouseName(object.optString("HouseName"));
					message.setVisitName(object.optString("VisitName"));
					message.setVisitPhone(object.optString("VisitPhone"));
					message.setVisitPersonID(object.optString("VisitPersonID"));
					message.setCommunityName(object.optString("CommunityName"));
					message.setVisitPwd(object.optString("VisitPwd"));
					message.setVisitReason(object.optString("VisitReason"));
					message.setQRCode(object.optString("QRCode"));

					uthorManagerListTemp.add(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(tag, "visitorPassList="+authorManagerList.toString());
		if (pageIndex == 0) {
			if (uthorManagerListTemp.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				// On an empty first page, the divider is hidden along with the list, and only the
				// no-data image remains.
				view_line.setVisibility(View.GONE);
				ivNoData.setImageResource(R.drawable.jz_no_visitor_pass);
				
			} else {
				authorManagerList.addAll(uthorManagerListTemp);
				adapter = new AuthorManagerHistoryAdapter(this, authorManagerList);
				listview.setAdapter(adapter);
			}
			if(isHeaderRefresh){
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			// Footer loads create the adapter if page 0 did not.
			if (uthorManagerListTemp.size() == 0) {
				// pageIndex keeps its raised value here. After an empty page 3, the next footer
				// pull requests page 4.
				ToastUtil.toastShort(this, "所有数据已加载完毕");
			} else {
				authorManagerList.addAll(uthorManagerListTemp);
				if (adapter == null) {
					adapter = new AuthorManagerHistoryAdapter(this, authorManagerList);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			// The footer animation is ended whether or not the page had rows.
			pullToRefresh.onFooterRefreshComplete();
		}
	}
	/**
	 * Example: a footer pull moved pageIndex from 0 to 1, and a failure sets it back to 0. A
	 * header reload needs no rollback because it always restarts at page 0.
	 */
	private void stopRefreshOnFailure() {
		if (isHeaderRefresh) {
			pullToRefresh.onHeaderRefreshComplete();
			isHeaderRefresh = false;
		} else if (pageIndex > 0) {
			pageIndex--;
			pullToRefresh.onFooterRefreshComplete();
		}
	}
	
	private void getSomeVisitorPassHistory() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			// A request skipped for lack of network is treated as failed, so a footer pull's
			// increment is undone.
			stopRefreshOnFailure();
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetVisitorAuthorizeListHaikang";
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("UserId", StaticBean.USERID);
			paramsObj.put("UserToken", StaticBean.UserToken);
			paramsObj.put("pageIndex", pageIndex);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String determineKey = paramsObj.toString();
		System.out.println(determineKey + "-----------------------------");
		// The worker thread started here reports back only through handler. The dialog opened
		// above stays up until a message arrives.
		getValue(StaticBean.URL, nameSpace, methodName, determineKey);
	}


	private void getValue(final String url,final String nameSpace,final String methodName,final String param) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs on a worker thread. When the reply is null or not JSON, 108 is
					// posted, which closes the dialog and any refresh animation.
					valcity = WebServiceUtil.CallWebService(url,nameSpace,methodName,param);
					Log.e(tag, "valcity="+valcity);
					if (valcity != null) {
						try {
							JSONObject jsonObject = new JSONObject(valcity);
							String IsSuccess = jsonObject.optString("IsSuccess");
							String ErrorMessage = jsonObject.optString("ErrorMessage");
							String total = jsonObject.optString("Total");
							Log.e(tag, "Total="+total);
							// Only the exact string "true" counts as success. A missing IsSuccess
							// reads as "" and is reported through 107.
							if (IsSuccess.equals("true")) {
								handler.obtainMessage(105, valcity).sendToTarget();
							} else{
								handler.obtainMessage(107, ErrorMessage).sendToTarget();
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(108);
						}
					} else {
						handler.sendEmptyMessage(108);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(108);
				}
			}
		}).start();
	}
	


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
		}
	}

}
