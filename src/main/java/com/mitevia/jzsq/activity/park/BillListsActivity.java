/*
 * Shows the bills that can still be invoiced, lets the user pick some or all of them, and hands
 * the picked set to BillInfoActivity. getInfo sends the user id, token and paging key MinID to the
 * GetPaymentRecordsToElect web method on a worker thread. The reply comes back through the Handler
 * on the main thread, where parseInfo builds BillBean objects, stores the tax details and fills or
 * extends the adapter. Row taps and select-all taps go through CelectParkItem, which recomputes
 * the selected total and the ID list from scratch. onResume and a header pull both reset this
 * state and reload.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.BillBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListsActivity extends BaseActivity implements View.OnClickListener {

	private static final String tag = BillListsActivity.class.getSimpleName();
	private CustomProgressDialog progressDialog;
	private Handler handler;
	private String methodName;
	private String nameSpace;
	private PullToRefreshView pullToRefresh;
	private Button bt_goinvoice;
	private TextView tvTitle;
	private ImageButton ibBack;
	private ListView mListView;

	private TextView tv_invoicemoney;
	private TextView Invoice;

	/**
	 * 开票需要信息
	 */
	private String IDList = "";
	/**
	 * TaxName, TaxCode and TaxType come from the latest non-empty list reply and are passed
	 * unchanged to BillInfoActivity.
	 */
	private String TaxName = "";
	private String TaxCode = "";
	private String TaxType = "";
	/**
	 * Raw sum of the selected bills' amounts; it is rounded to two places only for display and for
	 * the extra sent to BillInfoActivity.
	 */
	private Double TotalPayAmount = 0.0d;
	/**
	 * 账单列表适配器
	 */
	private BillListAdapter BillListAdapter;

	/**
	 * 账单列表
	 */
	private List<BillBean> billList = new ArrayList<BillBean>();
	private LinearLayout layAdd;
	/**
	 * Paging key sent with each request: 0 asks for the first page, after which it holds the ID of
	 * the first bill in the last page received. parseInfo also uses 0 to choose between building a
	 * new adapter and appending to the existing one.
	 */
	private int MinID = 0;

	/**
	 * Set by a header pull so that parseInfo ends the header animation once the reload arrives.
	 */
	private boolean isHeaderRefresh = false;
	private boolean isAllSelect = false;
	private CheckBox cbAllSelect;
	private LinearLayout lyAllSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_bill);
		initViewAndSetListener();
		// Runs on the main thread and closes the progress dialog for every message. Code 105
		// carries the JSON reply text for parseInfo, 103 shows a fixed toast, and 107 shows the
		// message object as text.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 105:
					parseInfo((String) msg.obj);
					break;
				case 103:
					ToastUtil.toastShort(BillListsActivity.this, "没有进行住户认证");
					break;
				case 107:
					ToastUtil.toastShort(BillListsActivity.this, msg.obj + "");
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		// Each resume resets the list, the paging key, the total and the select-all state, then
		// reloads, so coming back from BillInfoActivity starts with nothing selected.
		billList.clear();
		MinID = 0;
		TotalPayAmount = 0d;
		isAllSelect = false;
		cbAllSelect.setChecked(false);
		tv_invoicemoney.setText(CommonUtils.getRemainTwoDecimal(TotalPayAmount));

		getInfo();

		super.onResume();
	}

	/**
	 * 处理页面返回数据
	 * 
	 * @param resResult
	 */
	private void parseInfo(String resResult) {
		// Bills from this reply are collected apart from billList, so the page can be checked and
		// its first ID read before it is appended.
		List<BillBean> moreBillList = new ArrayList<BillBean>();

		try {
			JSONObject jsonObject1 = new JSONObject(resResult);

			// Both forms of an empty reply hide layAdd and return before the tax fields are read,
			// so the earlier TaxName, TaxCode and TaxType values are kept.
			if (jsonObject1.optString("List") == "null") {
				layAdd.setVisibility(View.GONE);
				ToastUtil.toastShort(getApplicationContext(), "暂无可开发票单据");
				return;
			}
			if (jsonObject1.getJSONArray("List").length() == 0) {
				layAdd.setVisibility(View.GONE);
				ToastUtil.toastShort(getApplicationContext(), "暂无可开发票单据");
				return;
			}

			this.TaxName = jsonObject1.optString("TaxName");
			this.TaxCode = jsonObject1.optString("TaxCode");
			this.TaxType = jsonObject1.optString("TaxType");

			JSONArray jsonArray1 = jsonObject1.getJSONArray("List");

			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jsonObject = jsonArray1.getJSONObject(i);
				BillBean totalBillItem = new BillBean();
				totalBillItem.setBillID(jsonObject.optInt("ID"));
				totalBillItem.setBillNo(jsonObject.optString("BillNo"));
				totalBillItem.setDate(jsonObject.optString("Date"));
				totalBillItem.setPayAmount(jsonObject.optDouble("Amount"));
				// Type is read with getInt, so a missing or non-numeric Type throws JSONException
				// and the whole page is dropped with only a stack trace. The other fields fall
				// back to opt defaults: 0, an empty string or NaN.
				totalBillItem.setType(jsonObject.getInt("Type"));

				moreBillList.add(totalBillItem);
			}

			layAdd.setVisibility(View.VISIBLE);
			// MinID 0 marks a first page, so a new adapter is built around billList; a later page
			// is appended and the existing adapter is notified instead.
			if (MinID == 0) {
				if (moreBillList.size() == 0) {
					pullToRefresh.setVisibility(View.GONE);
					ToastUtil.toastShort(getApplicationContext(), "暂无可开发票单据");
				} else {
					// The page's first bill becomes the next paging key, e.g. a page whose first
					// entry has ID 57 makes the next request send MinID 57.
					MinID = moreBillList.get(0).getBillID();
					billList.addAll(moreBillList);
					BillListAdapter = new BillListAdapter(this, billList);
					mListView.setAdapter(BillListAdapter);
				}

				if (isHeaderRefresh) {
					pullToRefresh.onHeaderRefreshComplete();
					isHeaderRefresh = false;
				}
			} else {
				if (moreBillList.size() == 0) {
					ToastUtil.toastShort(this, "所有数据已加载完毕");
				} else {
					MinID = moreBillList.get(0).getBillID();
					billList.addAll(moreBillList);
					BillListAdapter.notifyDataSetChanged();
				}
				pullToRefresh.onFooterRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 账单选择逻辑 position <0 全选，否则切换单个
	 */
	void CelectParkItem(int position) {
		// 初始化总金额和ID
		IDList = "";
		// The total and the ID list are rebuilt from every selected bean on each call, not
		// adjusted by the tapped row, so they always match the flags.
		TotalPayAmount = 0d;
		// A negative position means select-all, and every bean takes the current isAllSelect
		// value; any other position flips only that bean.
		if (position < 0) {
			for (int i = 0; i < billList.size(); i++) {
				billList.get(i).setSelect(isAllSelect);
			}
		} else {
			if (billList.get(position).isSelect()) {
				billList.get(position).setSelect(false);
			} else {
				billList.get(position).setSelect(true);
			}
		}

		for (int i = 0; i < billList.size(); i++) {
			if (billList.get(i).isSelect()) {
				TotalPayAmount += billList.get(i).getPayAmount();
				if (TextUtils.isEmpty(IDList)) {
					// Each selected bill becomes type|id, joined by commas, e.g. a type-1 bill
					// with ID 7 and a type-3 bill with ID 9 give 1|7,3|9.
					IDList = billList.get(i).getType() + "|"
							+ billList.get(i).getBillID();
				} else {
					IDList = IDList + "," + billList.get(i).getType() + "|"
							+ billList.get(i).getBillID();
				}
			}
		}

		// Half-up rounding to two places affects only the displayed text while TotalPayAmount
		// keeps the raw sum, e.g. 12.3 plus 4.567 shows as 16.87.
		BigDecimal bigDecimal = new BigDecimal(TotalPayAmount);
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		double wtBalance = Double.parseDouble(bigDecimal.toString());

		tv_invoicemoney.setText(CommonUtils.getRemainTwoDecimal(wtBalance));

		BillListAdapter.notifyDataSetChanged();

	}

	/**
	 * 获取账单列表
	 */
	private void getInfo() {
		if (!CommonUtils.isNetworkAvailable(BillListsActivity.this)) {
			ToastUtil.toastShort(BillListsActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", Integer.parseInt(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
			json.put("MinID", MinID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPaymentRecordsToElect";
		// The web call runs off the main thread; its result reaches the UI only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 202, handler);
			}
		}).start();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) this.findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		Invoice = (TextView) findViewById(R.id.tvFinish);
		Invoice.setText("开票历史");
		Invoice.setVisibility(View.VISIBLE);
		Invoice.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("开票");

		bt_goinvoice = (Button) findViewById(R.id.bt_goinvoice);
		bt_goinvoice.setOnClickListener(this);
		cbAllSelect = (CheckBox) findViewById(R.id.cbAllSelect);
		layAdd = (LinearLayout) findViewById(R.id.layAddCar);
		lyAllSelect = (LinearLayout) findViewById(R.id.ly_AllSelect);
		lyAllSelect.setOnClickListener(this);
		tv_invoicemoney = (TextView) findViewById(R.id.tv_invoicemoney);

		mListView = (ListView) findViewById(R.id.mListView);
		// The 15 dp gap between rows is converted to pixels for the current screen density.
		mListView.setDividerHeight(CommonUtils.dip2px(
				getApplicationContext(), 15));
		// Taps on a row outside the adapter's own click areas land here and toggle the same way.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CelectParkItem(position);
			}
		});

		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull clears the list, the selection and the total before
						// reloading the first page. The adapter is notified at once, so the
						// emptied list is drawn while the request runs.
						MinID = 0;
						isHeaderRefresh = true;
						isAllSelect = false;
						cbAllSelect.setChecked(isAllSelect);
						TotalPayAmount = 0d;
						tv_invoicemoney
								.setText(CommonUtils
										.getRemainTwoDecimal(TotalPayAmount));
						billList.clear();
						BillListAdapter.notifyDataSetChanged();
						getInfo();
					}
				});

		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A footer pull fetches nothing and only ends its animation.
						pullToRefresh.onFooterRefreshComplete();
					}
				});
		pullToRefresh.lockPullDownRefresh();
		pullToRefresh.lockPullUpRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvFinish:// 开票历史
			startActivity(new Intent(this, BillHistoryActivity.class));
			break;
		case R.id.ibBack:
			finish();
			break;
		case R.id.ly_AllSelect:
			// Flips the select-all flag and mirrors it on the check box. With an empty list only
			// the box changes, because CelectParkItem would have no beans to apply it to.
			if (isAllSelect) {
				isAllSelect = false;
			} else {
				isAllSelect = true;
			}
			cbAllSelect.setChecked(isAllSelect);
			if (billList != null && billList.size() != 0) {
				CelectParkItem(-1);
			}
			break;
		case R.id.bt_goinvoice:// 跳转到开票信息页
			// The total is exactly zero when nothing is selected or when the selected amounts add
			// up to zero; either way no invoice screen opens.
			if (TotalPayAmount == 0) {
				ToastUtil.toastShort(this, "请选择开发票的单据");
				return;
			}

			// The amount sent is the raw total rounded half-up to two places and passed as text,
			// e.g. 16.867 becomes 16.87.
			BigDecimal bigDecimal = new BigDecimal(TotalPayAmount);
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

			Intent intent = new Intent(this, BillInfoActivity.class);
			intent.putExtra("IDList", IDList);
			intent.putExtra("TotalPayAmount", bigDecimal.toString());
			intent.putExtra("TaxName", this.TaxName);
			intent.putExtra("TaxCode", this.TaxCode);
			intent.putExtra("TaxType", this.TaxType);
			this.startActivity(intent);
			break;
		}
	}

}
