/*
 * Shows the signed-in user's visitor pass history as a paged, pull-to-refresh list, starting with
 * page 0 when the screen is set up. getSomeVisitorPassHistory builds a JSON request from the user
 * id, token and pageIndex. getValue sends it on a worker thread and posts a result code to
 * handler, which runs parseVisitorPassInfo on success or stopRefreshOnFailure otherwise. The pull
 * listeners set pageIndex and isHeaderRefresh before each request, and the reply handling reads
 * both to know which page arrived and which animation to end. Tapping a row opens PassCodeActivity
 * with that row's bean.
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
import com.mitevia.jzsq.adapter.VisitorPassHistoryAdapter;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.VisitorPassBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客通行码历史记录界面
 */
public class VisitorPassHistoryActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "VisitorPassHistoryActivity";
	private Handler handler;
	private PullToRefreshView pullToRefresh;
	private ListView lvVisitorPassHistory;
	private ImageView ivNoData;
	private VisitorPassHistoryAdapter visitorPassAdapter;
	private ImageButton ibBack;
	private TextView tvTitle;
	private String valcity;
	/**
	 * The adapter is built over this same list, and the item-click handler indexes it by position,
	 * so rows and list must stay in step.
	 */
	private List<VisitorPassBean> visitorPassList = new ArrayList<VisitorPassBean>();
	/**
	 * Zero-based page to request next. A footer pull increments it before the request, and
	 * stopRefreshOnFailure decrements it if that request fails, so the same page is asked for
	 * again.
	 */
	private int pageIndex = 0;
	/**
	 * True only while a pull-down reload is in flight. It tells the reply handling to end the
	 * header animation instead of the footer one.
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
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		initViewAndSetListener();
		// A Handler made with no Looper argument binds to the creating thread's Looper, so
		// handleMessage runs on that thread and can touch views.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This runs for every message code, so the dialog opened before each request
				// closes whatever the outcome.
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(VisitorPassHistoryActivity.this, "没有进行住户认证");
					break;
				case 105:
					
					parseVisitorPassInfo((String) msg.obj);
					break;
				case 107:
					// msg.obj is the ErrorMessage text that getValue read from a reply whose
					// IsSuccess was not "true".
					ToastUtil.toastShort(VisitorPassHistoryActivity.this, ""+msg.obj);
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
		// The first load asks for page 0 with isHeaderRefresh false, so only the page-0 branch of
		// parseVisitorPassInfo applies.
		getSomeVisitorPassHistory();
	}
	/**
	 * Merges one page of results into the list. Page 0 builds a new adapter or shows the no-data
	 * image. Later pages append and call notifyDataSetChanged, creating the adapter first if
	 * page 0 did not.
	 */
	private void parseVisitorPassInfo(String json) {
		// This stays null if parsing throws, and null is then handled exactly like an empty page.
		List<VisitorPassBean> visitorPassListTemp = null;
			try {
				visitorPassListTemp = SQTUtil.getVisitorPassList(json);
				Log.e(tag, "visitorPassList="+visitorPassList.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (pageIndex == 0) {
			if (visitorPassListTemp != null && visitorPassListTemp.size() != 0) {
				visitorPassList.addAll(visitorPassListTemp);
				visitorPassAdapter = new VisitorPassHistoryAdapter(this, visitorPassList);
				lvVisitorPassHistory.setAdapter(visitorPassAdapter);
			}else{
				pullToRefresh.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				ivNoData.setImageResource(R.drawable.jz_no_visitor_pass);
			}
			if(isHeaderRefresh){
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			// pageIndex is not rolled back here. If page 2 comes back empty, the next footer pull
			// asks for page 3.
			if (visitorPassListTemp == null || visitorPassListTemp.size() == 0) {
				ToastUtil.toastShort(this, "所有数据已加载完毕");
			} else {
				visitorPassList.addAll(visitorPassListTemp);
				if (visitorPassAdapter == null) {
					visitorPassAdapter = new VisitorPassHistoryAdapter(this, visitorPassList);
					lvVisitorPassHistory.setAdapter(visitorPassAdapter);
				} else {
					visitorPassAdapter.notifyDataSetChanged();
				}
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}
	/**
	 * Ends whichever refresh is running after a failed or skipped request. Example: a footer pull
	 * from page 1 set pageIndex to 2, and a failure returns it to 1. On the first load (page 0, no
	 * header refresh), neither branch runs.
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
	/**
	 * No network shows a toast, stops any footer or header refresh animation and returns.
	 */
	private void getSomeVisitorPassHistory() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			// For a footer pull this also undoes its pageIndex increment.
			stopRefreshOnFailure();
			return;
		}
		// The dialog is closed in handleMessage once the worker thread posts its result.
		startProgressDialog();
		nameSpace = "http://tempuri.org/";  		
		methodName = "GetVisitBillList";
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.put("UserId", StaticBean.USERID);
			paramsObj.put("UserToken", StaticBean.UserToken);
			paramsObj.put("pageIndex", pageIndex);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole parameter object travels to the web service as one JSON string argument.
		String determineKey = paramsObj.toString();
		getValue(StaticBean.URL,nameSpace, methodName, determineKey);
		
	}
	
	
	/**
	 * Each call starts a new thread, and nothing cancels it. Every outcome reaches the UI only
	 * through a message to handler.
	 */
	private void getValue(final String url,final String nameSpace,final String methodName,final String param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on a worker thread and posts results through handler. A null reply
                    // or a JSON error sends 108, which closes the progress dialog.
                    valcity = WebServiceUtil.CallWebService(url,nameSpace,methodName,param);
                    Log.e(tag, "valcity="+valcity);
                    if (valcity != null) {
                       try {
                           JSONObject jsonObject = new JSONObject(valcity);
                           String IsSuccess = jsonObject.optString("IsSuccess");
                           String ErrorMessage = jsonObject.optString("ErrorMessage");
                           String total = jsonObject.optString("Total");
                           Log.e(tag, "Total="+total);
                        // optString gives "" for a missing key, so a reply without IsSuccess takes
                        // the 107 branch with an empty message.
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
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("访客通行历史记录");
		
		lvVisitorPassHistory = (ListView) findViewById(R.id.lvRealList);
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		lvVisitorPassHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VisitorPassHistoryActivity.this, PassCodeActivity.class);
				// The cast relies on VisitorPassBean being Serializable, and position indexes
				// visitorPassList directly.
				intent.putExtra("passInfo", (Serializable) visitorPassList.get(position));
				startActivity(intent);
			}
		});
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					public void onHeaderRefresh(PullToRefreshView view) {

						// The list is cleared and the adapter notified before the request, so old
						// rows vanish during the reload. pageIndex 0 sends the reply to the branch
						// that builds a fresh adapter.
						pageIndex = 0;
                        isHeaderRefresh = true;
						visitorPassList.clear();
						if (visitorPassAdapter != null) {
							visitorPassAdapter.notifyDataSetChanged();
						}
						getSomeVisitorPassHistory();
					}
				});
		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					public void onFooterRefresh(PullToRefreshView view) {
						// The increment happens before the request, so the request carries the new
						// page number.
						pageIndex++;
						getSomeVisitorPassHistory();
					}
				});
		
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
