/*
 * Shows the signed-in user's parking fee payment records for one car park at a time, and opens
 * electronic invoicing for car parks that support it. It first requests the user's car park list;
 * parseParkInfo fills the spinner, and each selection resets paging and requests that park's
 * records. Every request runs WebServiceUtil on a new thread and passes the shared handler plus a
 * what code, so the main thread receives the results in handleMessage. Record pages are chained
 * through minId, and pull-to-refresh at the header restarts from zero while a footer pull
 * continues. The same carList backs the adapter, so it is cleared or appended in place and then
 * notified.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ParkFeeRecordAdapter;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: ParkFeeRecordActivity
 * @Description: 停车缴交记录页面（开具电子发票）
 */
public class ParkFeeRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = ParkFeeRecordActivity.class
			.getSimpleName();
	private CustomerSpinner projectsp; // 停车场信息列表
	private TextView Invoice;
	private ProgressBar parkProgress; // 加载数据进度条
	private ImageButton ibBack;
	private ListView lvParkRecord;
	private View layAddCar;
	private Button btAddMonthCard;
	private TextView tvTitle;
	private ImageView ivDeleteRecord;
	private ParkFeeRecordAdapter parkRecordAdapter;
	/**
	 * Backing list for parkRecordAdapter; the adapter is built over this same instance, so later
	 * pages are appended here and not passed in as a new list.
	 */
	private List<CarBean> carList = new ArrayList<CarBean>();
	/**
	 * Set before a fresh load so that parseInfo or the offline branch of getParkFeeInfo knows to
	 * end the header refresh animation rather than the footer one.
	 */
	private boolean isHeaderRefresh = false;
	private Handler handler;
	private PullToRefreshView pullToRefresh;
	/**
	 * Shared by every request method; each copies them into finals before starting its thread, so
	 * the worker keeps its own values even if another request overwrites these fields.
	 */
	private String methodName, nameSpace;
	/**
	 * Paging cursor sent as MinID: 0 asks for the first page, otherwise it holds the id of the
	 * last record received.
	 */
	private int minId = 0;
	private CustomProgressDialog progressDialog;
	// 停车场信息数据
	private List<RoomBean> parklist = new ArrayList<RoomBean>();
	/**
	 * Kept index-aligned with parklist, so a spinner position selects both the displayed name and
	 * the RoomBean behind it.
	 */
	private ArrayList<String> listName = new ArrayList<String>();
	private ArrayAdapter<String> projectAdapter;
	/**
	 * Empty until a car park is selected; the invoice button refuses to open while it is empty or
	 * "0".
	 */
	private String ParkID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// Views are bound and the handler is created before getParkInfo starts its thread, because
		// that thread posts its result to the handler field.
		setContentView(R.layout.jz_list_park_fee_record);

		// 绑定View
		initViewAndSetListener();

		// 初始化handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, including the car park list reply, which was started
				// without the dialog.
				stopProgressDialog();

				switch (msg.what) {

				case 105: // 服务器请求响应成功

					parseInfo((String) msg.obj); // 解析停车费用缴纳记录信息
					break;

				case 107: // 服务器请求响应失败
					ToastUtil.toastShort(ParkFeeRecordActivity.this, ""
							+ msg.obj);
					break;

				case 103: // 用户身份认证失败
					ToastUtil.toastShort(ParkFeeRecordActivity.this,
							"没有进行住户认证");
					break;

				// 获取停车场列表
				case 77:
					parseParkInfo((String) msg.obj);
					break;

				default:
					break;
				}

			}
		};

		getParkInfo(); // 获取停车场信息列表
	}

	// 获取停车场信息
	private void getParkInfo() {

		// Offline start leaves the progress bar and spinner in their layout state and never loads
		// the list.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		// The spinner stays hidden until parseParkInfo has names to show.
		parkProgress.setVisibility(View.VISIBLE);
		projectsp.setVisibility(View.GONE);

		JSONObject json = new JSONObject();
		try {
			json.put("UserId", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String strEntity = json.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetParksHadPayByCustomer";
		final String ns = nameSpace;
		final String mn = methodName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(ns, mn,
						strEntity, 77,
						handler);
			}
		}).start();
	}

	// 停车场信息解析
	private void parseParkInfo(String result) {
		// Both lists are cleared together so positions in parklist and listName stay matched.
		parklist.clear();
		listName.clear();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jarray = json.getJSONArray("ProParkList");

			for (int i = 0; i < jarray.length(); i++) {
				JSONObject infoobj = jarray.getJSONObject(i);
				RoomBean bean = new RoomBean();
				bean.setFeeid(infoobj.optString("ID"));
				bean.setFeename(infoobj.optString("Name"));
				bean.setIsOpen(infoobj.optBoolean("IsOpenElectInvoice"));
				parklist.add(bean);
				listName.add(infoobj.optString("Name"));
			}
			// With no car parks the spinner stays hidden and keeps any earlier adapter.
			if (listName.size() > 0) {
				projectsp.setList(listName);
				projectAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,
						listName);
				parkProgress.setVisibility(View.GONE);
				projectsp.setVisibility(View.VISIBLE);
				projectsp.setAdapter(projectAdapter);
			}

			// An empty car park list ends the progress bar here, because the branch above that
			// would hide it is skipped.
			if (parklist.size() == 0) {
				ToastUtil.toastShort(this, "没有缴费记录");
				parkProgress.setVisibility(View.GONE);
			}
			// The selection listener is attached only after a successful parse; a JSONException
			// leaves it unset.
			projectsp.setOnItemSelectedListener(new GetProjectType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 监听缴费项目类型
	class GetProjectType implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes parklist directly, which is valid only because listName and
			// parklist were filled in the same order.
			ParkID = parklist.get(position).getFeeid();
			if (parklist.get(position).isIsOpen()) {//如果可以开电子发票的停车场
				Invoice.setVisibility(View.VISIBLE);
			}else {
				Invoice.setVisibility(View.GONE);
			}
			// A new car park restarts paging: minId 0 makes parseInfo take the first-page branch,
			// and isHeaderRefresh makes it end the header refresh.
			minId = 0;
			isHeaderRefresh = true;
			carList.clear();
			layAddCar.setVisibility(View.GONE);
			if (parkRecordAdapter!=null) {
				parkRecordAdapter.notifyDataSetChanged();
			}
			getParkFeeInfo(); // 获取服务器停车费用缴交记录
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 解析停车费用缴纳记录信息
	private void parseInfo(String result) {
		// Parsed into a local list first, so a new page can be checked for emptiness before it is
		// merged into carList.
		List<CarBean> list = new ArrayList<CarBean>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jarray = json.getJSONArray("PaymentList");

			for (int i = 0; i < jarray.length(); i++) {
				JSONObject infoobj = jarray.getJSONObject(i);
				CarBean bean = new CarBean();
				bean.setCarId(infoobj.optInt("id"));
				bean.setPayType(infoobj.optInt("fromtype"));
				bean.setCardNo(infoobj.optString("cardno"));
				bean.setCarNum(infoobj.optString("carno"));
				bean.setPayAmount(infoobj.optDouble("amount"));
				bean.setCarInDate(infoobj.optString("intime"));
				bean.setCarOutDate(infoobj.optString("outtime"));
				bean.setCarParkingLot(infoobj.optString("parkname"));
				bean.setPayDate(infoobj.optString("paytime"));
				list.add(bean);
			}

		} catch (JSONException e) {
			// Rows parsed before the error stay in list, and the paging logic below still runs on
			// them.
			e.printStackTrace();
		}

		// minId 0 means the list is being loaded from scratch. Only this branch creates the
		// adapter, so the later branch relies on a non-empty first page having already set
		// parkRecordAdapter.
		if (minId == 0) {
			if (list.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				layAddCar.setVisibility(View.GONE);
				ToastUtil.toastShort(getApplicationContext(), "暂无停车缴费记录");
			} else {

				// minId becomes the id of the last record received and is sent as MinID on the
				// next request. The next page therefore starts after that id rather than at a page
				// number. For example, if the last row has id 5831, the following footer refresh
				// asks for MinID 5831.
				minId = list.get(list.size() - 1).getCarId();// 设置最后的值
				pullToRefresh.setVisibility(View.VISIBLE);
				layAddCar.setVisibility(View.VISIBLE);
				carList.addAll(list);
				parkRecordAdapter = new ParkFeeRecordAdapter(this, carList);
				lvParkRecord.setAdapter(parkRecordAdapter);

			}
			// Only the load that set the flag ends the header animation and clears it; a first
			// load that was not a header refresh leaves the header untouched.
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}

		} else {
			// Later pages keep the delete-all area visible whether or not the page is empty.
			layAddCar.setVisibility(View.VISIBLE);
			// An empty later page means the records are exhausted. minId stays at the last id,
			// so another footer pull repeats the same request.
			if (list.size() == 0) {
				ToastUtil.toastShort(this, "所有数据已加载完毕");
			} else {
				minId = list.get(list.size() - 1).getCarId();// 设置最后的值
				carList.addAll(list);
				parkRecordAdapter.notifyDataSetChanged();
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	// 删除单条停车费用缴纳记录信息
	public void deleteParkFeeRecord(int id) {

		// Removes a single record by its id and posts the reply to the handler with what 201.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("ID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String strEntity = json.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "DeletePaymentByID";
		final String ns = nameSpace;
		final String mn = methodName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The body carries only the record id, without the user id or token.
				WebServiceUtil.getServiceResponse(ns, mn,
						strEntity,
						201,
						handler);
			}
		}).start();
	}

	// 删除全部停车费用缴纳记录信息
	private void deleteAllParkFeeRecord() {

		// Sends only the user id and token, so the request covers all of the user's records, not
		// just the selected car park.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("UserId", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String strEntity = json.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "DeleteAllPaymentRecords";
		final String ns = nameSpace;
		final String mn = methodName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(ns, mn,
						strEntity,
						201,
						handler);
			}
		}).start();

	}

	// 获取服务器停车费用缴交记录
	private void getParkFeeInfo() {

		// Offline, the refresh animation is ended right away; the flag picks header or footer, the
		// same way parseInfo does.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			} else {
				pullToRefresh.onFooterRefreshComplete();
			}
			return;
		}

		startProgressDialog();

		JSONObject json = new JSONObject();
		try {
			// USERID is sent as a number here, while the other requests send it unchanged; it must
			// parse as an int, and only JSONException is caught around it.
			json.put("UserId", Integer.parseInt(StaticBean.USERID));
			json.put("UserToken", StaticBean.UserToken);
			json.put("ParkID", ParkID);
			// With minId 5831 from the previous page, the body asks the server for records after
			// id 5831.
			json.put("MinID", minId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String strEntity = json.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPaymentRecords";
		final String ns = nameSpace;
		final String mn = methodName;

		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(ns, mn,
						strEntity,
						202,
						handler);
			}
		}).start();
	}

	// 初始化View并设置监听
	private void initViewAndSetListener() {
		projectsp = (CustomerSpinner) findViewById(R.id.csProject);
		parkProgress = (ProgressBar) findViewById(R.id.pbProject);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		Invoice = (TextView) findViewById(R.id.tvFinish);
		Invoice.setText("开电子发票");
		Invoice.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("停车缴费记录");
		lvParkRecord = (ListView) findViewById(R.id.mListView);
		// The 15 dip gap between rows is converted to pixels for the current screen density.
		lvParkRecord.setDividerHeight(CommonUtils.dip2px(
				getApplicationContext(), 15.0F));
		layAddCar = findViewById(R.id.layAddCar);
		btAddMonthCard = (Button) findViewById(R.id.btAddMonthCard);
		btAddMonthCard.setOnClickListener(this);
		ivDeleteRecord = (ImageView) findViewById(R.id.ivAddMonthCard);
		ivDeleteRecord.setImageResource(R.drawable.ic_delele_record);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Header pull resets the cursor and empties the shown list at once, so old
						// rows disappear before the first page arrives.
						minId = 0;
						isHeaderRefresh = true;
						carList.clear();
						if (parkRecordAdapter != null) {
							parkRecordAdapter.notifyDataSetChanged();
						}
						getParkFeeInfo(); // 获取服务器停车费用缴交记录
					}
				});
		pullToRefresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A footer pull continues from the id stored in minId by the previous
						// page.
						getParkFeeInfo(); // 获取服务器停车费用缴交记录
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibBack: // 标题栏返回键
			finish();
			break;

		case R.id.btAddMonthCard: // 清空停车费用缴纳记录

			// The confirm button is reached through the static CommonUtils.tvConfirm, so its
			// listener must be set after showInfoNoticeDialog has shown the dialog.
			CommonUtils
					.showInfoNoticeDialog(this, "您确定要删除全部记录吗？");
			
			CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonUtils.dismissInfoNoticeDialog();
					// The list is cleared locally right after the delete request is sent, without
					// waiting for the server reply. A non-empty carList means a first page already
					// created parkRecordAdapter.
					if (carList.size() > 0) {
						deleteAllParkFeeRecord();
						carList.clear();
						parkRecordAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.toastShort(getApplicationContext(), "暂无您的停车缴费记录");
					}
				}
			});

			break;
		case R.id.tvFinish:
			// Invoicing needs a selected car park; the button is visible only for car parks whose
			// IsOpenElectInvoice flag was true.
			if (TextUtils.isEmpty(ParkID) || ParkID.equals("0")) {
				ToastUtil.toastShort(this, "获取停车场信息失败，暂不能开票");
			}else {
				//开电子发票
				Intent intent = new Intent(this, ParkInvoiceActivity.class);
				intent.putExtra("ParkID", ParkID);
				// The whole car park list is passed along with the selected id.
				intent.putExtra("parklist", (Serializable)parklist);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
