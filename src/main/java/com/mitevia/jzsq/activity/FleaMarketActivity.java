/*
 * Shows a paged, pull-to-refresh list of flea-market goods that it fetches from a web service.
 * getSomePublishInfo builds a JSON request from the current page, filter and user fields, then
 * runs the call on a worker thread. The reply returns through the activity's Handler, where
 * parseGoodsInfo and showGoodsInfo either replace the list (page 0) or append to it. pageIndex and
 * isHeaderRefresh are shared by the refresh listeners, the handler and cancelRefresh, so they must
 * stay in step with whichever refresh animation is pending. A search screen started for result can
 * supply a ready response string and filters that later requests reuse.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class FleaMarketActivity extends BaseActivity implements View.OnClickListener {	
	private static final String tag = "FleaMarketActivity";
	/**
	 * Set by a pull-down refresh and cleared once its animation is closed, so cancelRefresh and
	 * showGoodsInfo know whether to end the header or the footer animation.
	 */
	private boolean isHeaderRefresh = false;
	
	private String nameSpace;
	private String methodName;
	private Handler handler;
	
	private CustomProgressDialog progressDialog;
	
	private ImageButton ibBack;
	private ImageButton ibPublish;
	private ImageButton ibSearch;
	private TextView tvTitle;
	private View layTitle;
	private View view_line;
	
	private ImageView ivNoData;
	private ListView lvGoodsInfo;
	private PullToRefreshView pullToRefresh;
	
	private GoodsAdapter goodsAdapter;
	
	private String searchResult; //搜索结果
	
	/**
	 * Zero-based page sent as PageIndex; at zero the shown list is replaced, and any higher value
	 * appends to it.
	 */
	private int pageIndex = 0;
	private boolean isCurrentCommunity; //默认为当前社区，true:当前社区；false:所有社区
	private int selectedCategoryId; // 分类ID，默认为-1
	
	private List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		initViewAndSetListener();
		// Created before the first request because the worker thread in getSomePublishInfo posts
		// its reply here; a Handler built without a Looper argument runs handleMessage on the
		// thread that created it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is closed for every message, before the branch on its code.
				stopProgressDialog();
				switch (msg.what) {
				case 105:	
					// Here obj is the raw response string, and it goes through the same parsing as
					// a returned search result.
					parseGoodsInfo((String)msg.obj);
					break;
				
				case 107:
					ToastUtil.toastShort(FleaMarketActivity.this, ""+msg.obj);
					// Besides the toast, the pending refresh animation is closed and a failed
					// footer page is given back.
					cancelRefresh();
					break;

				case 103:
					ToastUtil.toastShort(FleaMarketActivity.this, "没有进行住户认证");
					break;
				}
			}
		};
		
		getSomePublishInfo();	
	}
	
	/**
	 * On a parse error the refresh is cancelled instead of shown, so a footer request whose reply
	 * cannot be parsed rolls pageIndex back by one.
	 */
	private void parseGoodsInfo(String str) {
		try {
			List<GoodsBean> moreGoodsList = SQTUtil.getGoodsList(str);
			showGoodsInfo(moreGoodsList);
		} catch (JSONException e) {
			e.printStackTrace();
			cancelRefresh();
		}
	}

	/**
	 * Ends whichever refresh is pending. A flagged header refresh is simply completed. Otherwise,
	 * when pageIndex is above zero, it is lowered and the footer is completed, so a failed request
	 * for page 3 leaves pageIndex at 2 and the next pull-up asks for page 3 again. At page 0 with
	 * no header flag nothing changes.
	 */
	private void cancelRefresh() {
		if (isHeaderRefresh) {
			pullToRefresh.onHeaderRefreshComplete();
			isHeaderRefresh = false;
		} else if (pageIndex > 0) {
			pageIndex--;
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	private void showGoodsInfo(List<GoodsBean> moreGoodsList) {
		// Page 0 rebuilds the screen: old rows are cleared and a new adapter is set. When nothing
		// came back, the no-data image takes the place of the list.
		if (0 == pageIndex ) {
			goodsList.clear();
			if (moreGoodsList == null || moreGoodsList.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				view_line.setVisibility(View.GONE);
				ivNoData.setVisibility(View.VISIBLE);
				ivNoData.setImageResource(R.drawable.jz_no_flea_market_info);
			} else {
				pullToRefresh.setVisibility(View.VISIBLE);
				ivNoData.setVisibility(View.GONE);
				goodsList.addAll(moreGoodsList);

				// 创建适配器
				goodsAdapter = new GoodsAdapter(this, goodsList);
				lvGoodsInfo.setAdapter(goodsAdapter);
			}
			
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
			
		} else {
			// Later pages append to the same list object the adapter holds, so
			// notifyDataSetChanged is enough; an empty page only shows a toast.
			if (moreGoodsList != null && moreGoodsList.size() != 0) {
				goodsList.addAll(moreGoodsList);
				goodsAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.toastShort(FleaMarketActivity.this, "所有数据已加载完毕");
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Returns early without a network, so neither the dialog nor a request starts and a pending
	 * pull-to-refresh animation is closed.
	 */
	private void getSomePublishInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(FleaMarketActivity.this, "没有连接网络");
			cancelRefresh();
			return;
		}	
		
		startProgressDialog();
		
		// These fields are set before the thread starts, and the Runnable reads them when it runs.
		nameSpace = "http://tempuri.org/";
    	methodName = "GetFleaMarketList";
		
		JSONObject jsonObject = new JSONObject();	
		try {
			jsonObject.put("UserId", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("PageIndex", pageIndex);
			// Search filters are sent only after a search has returned a non-empty searchResult;
			// otherwise the current community and category 0 are requested.
			if (!TextUtils.isEmpty(searchResult)) {
				jsonObject.put("IsCurrent", isCurrentCommunity);
				jsonObject.put("CategoryID", selectedCategoryId);
			} else {
				jsonObject.put("IsCurrent", true);
				jsonObject.put("CategoryID", 0);
			}
			jsonObject.put("MarketType", 0);
			jsonObject.put("communityID", CommonUtils.getDefaultCommunity(this).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String strEntity = jsonObject.toString();

		// The web call runs off the UI thread and its reply arrives through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
		}).start();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		ibPublish = (ImageButton)findViewById(R.id.ibMenu);
		ibPublish.setVisibility(View.VISIBLE);
		ibPublish.setImageResource(R.drawable.jz_tianjia_selector);
		ibPublish.setBackgroundResource(R.drawable.btn_back_bg);
		ibPublish.setOnClickListener(this);
		
		ibSearch = (ImageButton)findViewById(R.id.ibSearch);
		ibSearch.setVisibility(View.VISIBLE);
		ibSearch.setImageResource(R.drawable.jz_sousuo_selector);
		ibSearch.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("跳蚤市场");
		
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		view_line = findViewById(R.id.view_line);
		
		layTitle = findViewById(R.id.layTitle);
		lvGoodsInfo = (ListView) findViewById(R.id.lvRealList);//列表
		lvGoodsInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				ItemFourThumbnailView itemFourThumbnailView = (ItemFourThumbnailView) view.findViewById(R.id.severalThumbnailView);
				Intent intent = new Intent(FleaMarketActivity.this, GoodsDetailActivity.class);
				// position indexes goodsList directly, and the image list already held by the
				// row's thumbnail view is passed with the id for GoodsDetailActivity to read.
				intent.putExtra("goodsId", goodsList.get(position).getGoodsId());
				intent.putExtra("adList", (Serializable) itemFourThumbnailView.adList);
				startActivity(intent);
			}
		});
		
		pullToRefresh = (PullToRefreshView)findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to page 0 makes showGoodsInfo replace the list rather than append to
				// it.
				pageIndex = 0;
				isHeaderRefresh = true;
				getSomePublishInfo();
			}
		});
		
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The index advances before the request and is rolled back on failure but not on
				// an empty page.
				pageIndex++;
				getSomePublishInfo();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibBack://返回
			finish();
			break;
		case R.id.ibMenu://加号
			CommonUtils.showPublishInfoDialog(this, ibPublish);
			break;
		case R.id.ibSearch://搜索
			Intent intent = new Intent(FleaMarketActivity.this, GoodsSearchActivity.class);
			// Request code 302 is matched in onActivityResult to pick up the search outcome.
			startActivityForResult(intent, 302);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 302 && resultCode == RESULT_OK) {
			// The search screen returns a response string, which is parsed in place of a server
			// reply; pageIndex 0 makes it replace the list. The stored filters are then sent by
			// later footer requests, and missing extras default to the current community and
			// category -1.
			pageIndex = 0;
			isCurrentCommunity = data.getBooleanExtra("isCurrentCommunity", true);
			selectedCategoryId = data.getIntExtra("selectedCategoryId", -1);
			searchResult =  data.getStringExtra("searchResult");
			
			parseGoodsInfo(searchResult);
		}
	}
}
