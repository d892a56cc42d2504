/*
 * Lists houses for rent or for sale in one pull-to-refresh list. Tapping the title opens a dialog
 * that switches between the two modes. Each mode keeps its own accumulated list and page index,
 * and isHouseRentInfo decides which pair every method uses. Requests run on a worker thread
 * through WebServiceUtil and report back as messages to the handler. Code 105 carries the response
 * to parseHouseInfo and showHouseInfo, while codes 103 and 107 toast and call finishFailedRefresh.
 */
package com.mitevia.jzsq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.HouseAdapter;
import com.mitevia.jzsq.bean.HouseBean;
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

/**
 * 出售出租信息
 */
public class HouseRentAndSellActivity extends BaseActivity implements View.OnClickListener {

	private static final String tag = "MyVisitorPassActivity";

	private TextView tvTitle;
	private View laySelectCondition;
	private TextView tvCitySelect;
	private TextView tvPriceSelect;
	private TextView tvHouseTypeSelect;
	private PullToRefreshView pullToRefresh;
	private ListView lvHouse;
	private HouseAdapter houseAdapter;
	private ImageButton ibBack;

	/**
	 * Each list holds every page loaded so far for its mode. Both are kept while the other mode is
	 * shown, so switching back reuses the cached rows.
	 */
	private List<HouseBean> houseListRent = new ArrayList<HouseBean>();
	private List<HouseBean> houseListSell = new ArrayList<HouseBean>();

	/**
	 * Zero-based page numbers sent as pageIndex. A footer pull increments the index before its
	 * request, and a header pull resets it to 0.
	 */
	private int pageIndexRent = 0;
	private int pageIndexSell = 0;

	/**
	 * Marks a pull-down refresh in progress, so completion is reported to the header instead of
	 * the footer.
	 */
	private boolean isHeaderRefresh = false;

	private String nameSpace;
	private String methodName;

	private Handler handler;
	private CustomProgressDialog progressDialog;

	/**
	 * Chooses the list, the page index, the web method and the detail activity used by every
	 * branch below.
	 */
	private boolean isHouseRentInfo = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setUpViewAndData() {
		setContentView(R.layout.jz_pull_to_refresh_list_activity);

		initViewAndSetListener();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is stopped for every message, including codes the switch does not
				// handle.
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(HouseRentAndSellActivity.this, "没有进行住户认证");
					finishFailedRefresh();
					break;
				case 105:
					parseHouseInfo((String) msg.obj);
					break;
				case 107:
					ToastUtil.toastShort(HouseRentAndSellActivity.this, "" + msg.obj);
					finishFailedRefresh();
					break;
				}
			}
		};

		getHouseRentInfo();
	}

	private void parseHouseInfo(String response) {
		List<HouseBean> list = null;
		try {
			// If parsing throws, list stays null and is still passed to showHouseInfo.
			list = SQTUtil.getHouseList(response, isHouseRentInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showHouseInfo(list);
	}

	/**
	 * Ends a failed refresh. For a header pull it only completes the header. For a footer pull it
	 * undoes that pull's increment so the page can be requested again: a failed request for rent
	 * page 2 sets pageIndexRent back to 1, and the next pull asks for 2 again. A failed first load
	 * at page 0 without a header pull reaches neither branch.
	 */
	private void finishFailedRefresh() {
		if (isHeaderRefresh) {
			pullToRefresh.onHeaderRefreshComplete();
			isHeaderRefresh = false;
		} else if (isHouseRentInfo ? pageIndexRent > 0 : pageIndexSell > 0) {
			if (isHouseRentInfo) {
				pageIndexRent--;
			} else {
				pageIndexSell--;
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	private void showHouseInfo(List<HouseBean> list) {
		if (isHouseRentInfo) {
			// Page 0 means a first load or a header refresh, which cleared the list just before,
			// so a new adapter is built over the whole list. Later pages append rows and notify
			// the existing adapter.
			if (pageIndexRent == 0) {
				if (CommonUtils.isEmpty(list)) {
					ToastUtil.toastShort(this, "暂无房屋出租信息");
				} else {
					houseListRent.addAll(list);
				}

				houseAdapter = new HouseAdapter(this, houseListRent);
				lvHouse.setAdapter(houseAdapter);
				if (isHeaderRefresh) {
					pullToRefresh.onHeaderRefreshComplete();
					isHeaderRefresh = false;
				}
			} else {
				// An empty later page only shows the end-of-data toast, and the footer is still
				// completed.
				if (CommonUtils.isEmpty(list)) {
					ToastUtil.toastShort(this, "所有数据已加载完毕");
				} else {
					houseListRent.addAll(list);
					houseAdapter.notifyDataSetChanged();
				}
				pullToRefresh.onFooterRefreshComplete();
			}
		} else {
			if (pageIndexSell == 0) {
				if (CommonUtils.isEmpty(list)) {
					ToastUtil.toastShort(this, "暂无房屋出售信息");
				} else {
					houseListSell.addAll(list);
				}

				houseAdapter = new HouseAdapter(this, houseListSell);
				lvHouse.setAdapter(houseAdapter);
				if (isHeaderRefresh) {
					pullToRefresh.onHeaderRefreshComplete();
					isHeaderRefresh = false;
				}
			} else {
				if (CommonUtils.isEmpty(list)) {
					ToastUtil.toastShort(this, "所有数据已加载完毕");
				} else {
					houseListSell.addAll(list);
					houseAdapter.notifyDataSetChanged();
				}
				pullToRefresh.onFooterRefreshComplete();
			}
		}
	}

	private void getHouseRentInfo() {
		// Without a network connection no request is made, and finishFailedRefresh rolls back any
		// footer increment.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			finishFailedRefresh();
			return;
		}
		startProgressDialog();
		// The worker thread reads these fields. They are assigned before start(), and the rent and
		// sale requests share them.
		nameSpace = "http://tempuri.org/";
		methodName = "GetRentalHouseList";
		JSONObject json = new JSONObject();
		try {
			json.put("pageIndex", pageIndexRent);
			json.put("commID", CommonUtils.getDefaultCommunity(this).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();
		Log.e(tag, "param=" + strEntity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
		}).start();
	}

	private void getHouseSellInfo() {
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetSellHouseList";
		JSONObject json = new JSONObject();
		try {
			json.put("pageIndex", pageIndexSell);
			json.put("commID", CommonUtils.getDefaultCommunity(this).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();
		System.out.println(strEntity + "-----------------------------");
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
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("房屋出租");
		Drawable drawable = getResources().getDrawable(R.drawable.jz_jiantou_xia_bai_selector);
		// setCompoundDrawables uses the drawable's bounds as they stand, so they must be set first
		// or the arrow would be drawn with no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvTitle.setCompoundDrawables(null, null, drawable, null);
		tvTitle.setCompoundDrawablePadding(16);
		tvTitle.setOnClickListener(this);

		// onClick has no case for these three views, so tapping them does nothing in this class.
		tvCitySelect = (TextView) findViewById(R.id.tvCitySelect);
		tvCitySelect.setOnClickListener(this);
		tvCitySelect.setVisibility(View.VISIBLE);
		tvPriceSelect = (TextView) findViewById(R.id.tvPriceSelect);
		tvPriceSelect.setOnClickListener(this);
		tvPriceSelect.setVisibility(View.VISIBLE);
		tvHouseTypeSelect = (TextView) findViewById(R.id.tvHouseTypeSelect);
		tvHouseTypeSelect.setOnClickListener(this);
		tvHouseTypeSelect.setVisibility(View.VISIBLE);

		lvHouse = (ListView) findViewById(R.id.lvRealList);
		lvHouse.setDividerHeight(CommonUtils.dip2px(this, 1));
		lvHouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = null;
				// The position indexes into the current mode's list, which is the same list the
				// adapter is showing.
				if (isHouseRentInfo) {
					intent = new Intent(HouseRentAndSellActivity.this, HouseRentDetailActivity.class);
					intent.putExtra("houseId", houseListRent.get(position).getHouseId());
				} else {
					intent = new Intent(HouseRentAndSellActivity.this, HouseSellDetailActivity.class);
					intent.putExtra("houseId", houseListSell.get(position).getHouseId());
				}
				startActivity(intent);
			}
		});

		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Clearing the list and resetting the page to 0 sends the reply through
				// showHouseInfo's page-0 branch, which rebuilds the adapter.
				if (isHouseRentInfo) {
					pageIndexRent = 0;
					isHeaderRefresh = true;
					houseListRent.clear();
					getHouseRentInfo();
				} else {
					pageIndexSell = 0;
					isHeaderRefresh = true;
					houseListSell.clear();
					getHouseSellInfo();
				}
			}
		});

		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The increment comes before the request so that it asks for the next page. The
				// failure paths in finishFailedRefresh undo it.
				if (isHouseRentInfo) {
					pageIndexRent++;
					getHouseRentInfo();
				} else {
					pageIndexSell++;
					getHouseSellInfo();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.tvTitle:
			showHouseRentOrSellDialog();
			break;
		}
	}

	private void showHouseRentOrSellDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.jz_dialog_house_rent_or_sell, null);
		TextView tvHouseRent = (TextView) view.findViewById(R.id.tvHouseRent);
		TextView tvHouseSell = (TextView) view.findViewById(R.id.tvHouseSell);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		tvHouseRent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title text decides whether the mode actually changes. Choosing the mode
				// already shown only dismisses the dialog.
				if (!"房屋出租".equals(tvTitle.getText().toString().trim())) {
					isHouseRentInfo = true;
					tvTitle.setText("房屋出租");
					// An empty list triggers a fetch using that mode's current page index.
					// Otherwise the cached rows are shown with a new adapter.
					if (CommonUtils.isEmpty(houseListRent)) {
						getHouseRentInfo();
					} else {
						houseAdapter = new HouseAdapter(HouseRentAndSellActivity.this, houseListRent);
						lvHouse.setAdapter(houseAdapter);
					}
				}
				dialog.dismiss();
			}
		});

		tvHouseSell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!"房屋出售".equals(tvTitle.getText().toString().trim())) {
					tvTitle.setText("房屋出售");
					isHouseRentInfo = false;
					if (CommonUtils.isEmpty(houseListSell)) {
						getHouseSellInfo();
					} else {
						houseAdapter = new HouseAdapter(HouseRentAndSellActivity.this, houseListSell);
						lvHouse.setAdapter(houseAdapter);
					}
				}
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is anchored to the top of the window and shifted 35dp down.
		lp.x = 0;
		lp.y = CommonUtils.dip2px(this, 35);
		window.setAttributes(lp);

		dialog.show();
	}
}
