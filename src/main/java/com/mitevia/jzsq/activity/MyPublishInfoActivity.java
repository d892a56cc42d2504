/*
 * Lists the goods the current user has published, page by page, with pull-down refresh and pull-up
 * loading. getMyPublishInfo posts user id, token and pageIndex on a worker thread, and handler
 * code 105 hands the reply to showGoodsInfo. On page 0 it replaces goodsList, and on later pages
 * it appends. isHeaderRefresh and isFooterRefresh record which gesture is pending so the right
 * indicator closes on success or failure. A failed footer load also steps pageIndex back.
 * submitEditDeal cancels or finishes one deal, and code 100 then updates that row. The static
 * isEditDeal flag triggers a reload from page 0 on the next onResume.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.GoodsAdapter;
import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ItemFourThumbnailView;
import com.lanvezo.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = MyPublishInfoActivity.class
			.getSimpleName();
	private ImageButton ibBack;
	private TextView tvTitle;
	public ListView lvGoodsInfo;
	private PullToRefreshView pullToRefresh;
	private ImageView ivNoData;

	private GoodsAdapter goodsAdapter;
	private CustomProgressDialog progressDialog;
	private String nameSpace, methodName;
	private Handler handler;
	/**
	 * Zero-based page number: 0 is the first page, and each pull-up increments it before the
	 * request.
	 */
	private int pageIndex = 0;
	private boolean isHeaderRefresh = false;
	private boolean isFooterRefresh = false;

	private List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
	/**
	 * Static, so it is shared by every instance of this screen; when it is true at onResume it is
	 * cleared and a full reload runs.
	 */
	public static boolean isEditDeal = false;;
	/**
	 * Holds the TYPE of the last submitEditDeal (-1 before any) so the code-100 reply knows which
	 * status to apply.
	 */
	private int optionWay = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		initViewAndSetListener();

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every reply, success or error, closes the progress dialog first.
				stopProgressDialog();

				switch (msg.what) {

				case 107:
					// On error, open refresh indicators are closed and a pending footer page
					// increment is undone.
					closeRefreshOnFailure();
					ToastUtil.toastShort(MyPublishInfoActivity.this, ""
							+ msg.obj);
					break;

				case 103:
					ToastUtil
							.toastShort(MyPublishInfoActivity.this, "没有进行住户认证");
					break;

				case 100:
					// 操作方式：1 取消交易，2 完成交易
					int postion = optionWay;
					// The row comes from the adapter's position field. Cancelling (1) sets its
					// dealStatus to 2, and finishing (2) sets it to 1. Any other optionWay changes
					// nothing but still dismisses the dialog.
					if (postion == 1) {
						goodsList.get(goodsAdapter.position).setDealStatus(2);
						goodsAdapter.notifyDataSetChanged();
						ToastUtil.toastShort(MyPublishInfoActivity.this, "取消交易成功");
					} else if (postion == 2) {
						goodsList.get(goodsAdapter.position).setDealStatus(1);
						goodsAdapter.notifyDataSetChanged();
						ToastUtil.toastShort(MyPublishInfoActivity.this, "交易完成");
					}
					break;

				case 105:
					String goodsString = (String) msg.obj;
					parseGoodsInfo(goodsString);
					break;

				}
			}
		};

		getMyPublishInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isEditDeal) {
			// Clearing the flag before refreshing means one reload per time the flag is set.
			isEditDeal = false;
			refreshPublishInfo();
		}
	}

	private void refreshPublishInfo() {
		// Marks a header refresh so showGoodsInfo closes that indicator, and empties the list at
		// once so old rows disappear before the first page arrives.
		pageIndex = 0;
		isHeaderRefresh = true;
		goodsList.clear();
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
		getMyPublishInfo();
	}

	/**
	 * 提交对商品的编辑操作
	 * 
	 * @param goodsID
	 *            操作商品的ID
	 * @param TYPE
	 *            操作方式：1 取消交易，2 完成交易
	 */
	public void submitEditDeal(final int goodsID, final int TYPE) {
		if (!CommonUtils.isNetworkAvailable(MyPublishInfoActivity.this)) {
			ToastUtil.toastShort(MyPublishInfoActivity.this, "没有连接网络");
			return;
		}

		// Recorded before the request so the code-100 reply can tell cancel from finish.
		optionWay = TYPE;
		startProgressDialog();
		nameSpace = "http://tempuri.org/";

		if (TYPE == 1) {
			methodName = "DeleteFleaMarket";
		} else if (TYPE == 2) {
			methodName = "FinishFleaMarket";
		}

		JSONObject object = new JSONObject();
		try {
			object.put("ID", goodsID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = object.toString();
		Log.e(tag, "param=" + strEntity);
		// Copied into finals so the worker sends this call's values even if getMyPublishInfo
		// overwrites the shared fields before run executes.
		final String editNameSpace = nameSpace;
		final String editMethodName = methodName;

		new Thread(new Runnable() {
			@Override
			public void run() {

				WebServiceUtil.getServiceResponse(editNameSpace, editMethodName,
						strEntity, 201, handler);

			}
		}).start();
	}

	private void parseGoodsInfo(String string) {
		List<GoodsBean> tempList = null;
		try {
			// showGoodsInfo runs only when parsing succeeds; a JSONException is printed and
			// nothing on screen changes.
			tempList = SQTUtil.getGoodsList(string);
			showGoodsInfo(tempList);
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	private void showGoodsInfo(List<GoodsBean> temp) {
		// For example, a first load of 10 items gives 10 rows and a new adapter. A pull-up for
		// page 1 with 10 more gives 20 rows via notifyDataSetChanged. An empty later page only
		// shows the all-loaded toast, and pageIndex is not rolled back.
		if (pageIndex == 0) {
			goodsList.clear();
			if (temp == null || temp.size() == 0) {
				// An empty first page hides the whole pull-to-refresh view, leaving only the
				// no-data image.
				pullToRefresh.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				ivNoData.setImageResource(R.drawable.jz_no_publish_info);
			} else {
				goodsList.addAll(temp);
				goodsAdapter = new GoodsAdapter(this, goodsList);
				lvGoodsInfo.setAdapter(goodsAdapter);
			}
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			if (temp != null && temp.size() != 0) {
				goodsList.addAll(temp);
				goodsAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.toastShort(MyPublishInfoActivity.this, "所有数据已加载完毕");
			}
			pullToRefresh.onFooterRefreshComplete();
			isFooterRefresh = false;
		}
	}

	private void closeRefreshOnFailure() {
		if (isHeaderRefresh) {
			pullToRefresh.onHeaderRefreshComplete();
			isHeaderRefresh = false;
		}
		if (isFooterRefresh) {
			// Undoes the footer listener's increment so the next pull-up asks for the same page
			// again; for example, a failed page 2 sets pageIndex back to 1, and the next pull-up
			// requests 2 again.
			pageIndex--;
			pullToRefresh.onFooterRefreshComplete();
			isFooterRefresh = false;
		}
	}

	private void getMyPublishInfo() {
		if (!CommonUtils.isNetworkAvailable(MyPublishInfoActivity.this)) {
			ToastUtil.toastShort(MyPublishInfoActivity.this, "没有连接网络");
			// Without a network, any pending refresh is closed here, since no handler message will
			// arrive to do it.
			closeRefreshOnFailure();
			return;
		}

		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetFleaMarketListByUserId";

		JSONObject object = new JSONObject();
		try {

			object.put("UserId", StaticBean.USERID);
			object.put("UserToken", StaticBean.UserToken);
			// The current pageIndex is sent, so callers must set it before calling.
			object.put("PageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = object.toString();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The service name is passed as literals equal to the fields just set; 202 and the
				// handler go to WebServiceUtil unchanged.
				WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetFleaMarketListByUserId",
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
		tvTitle.setText("我的发布");

		ivNoData = (ImageView) findViewById(R.id.ivNoData);

		lvGoodsInfo = (ListView) findViewById(R.id.lvRealList);

		lvGoodsInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The thumbnails come from the tapped row's own view, and their adList is
						// forwarded as a Serializable extra.
						ItemFourThumbnailView ifv = (ItemFourThumbnailView) view
								.findViewById(R.id.severalThumbnailView);

						Intent intent = new Intent(
								MyPublishInfoActivity.this,
								GoodsDetailActivity.class);
						// position indexes goodsList, the same list the adapter was built from.
						intent.putExtra("goodsId", goodsList.get(position)
								.getGoodsId());
						intent.putExtra("adList", (Serializable) ifv.adList);
						startActivity(intent);
					}
				});

		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);

		// 设置下拉刷新监听器
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// 下拉刷新要刷新全新的数据
						refreshPublishInfo();
					}
				});

		// 设置上拉加载监听器
		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The flag and increment are set before the fetch so closeRefreshOnFailure
						// can roll them back if the request cannot complete.
						isFooterRefresh = true;
						pageIndex++;
						getMyPublishInfo();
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
