/*
 * Lists the parking payments for one car park that can still be invoiced, lets the user tick
 * records, and passes the chosen ids and a rounded total to the invoice-info screen. The park list
 * and starting ParkID come from the launching Intent. The spinner, the header pull and onResume
 * each reset the paging state (minId, carList, TotalPayAmount) and call getInfo, which sends the
 * request on a worker thread. The handler hands the response string to parseInfo, which either
 * replaces or extends carList. ParkInvoiceAdapter draws carList and calls CelectParkItem on taps,
 * which toggles a record and recomputes the total.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.CarInvoiceBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.PullToRefreshView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkInvoiceActivity extends BaseActivity implements View.OnClickListener {

	private final static String tag = ParkInvoiceActivity.class.getSimpleName();

	private ImageButton ibBack;

	private TextView Invoice;
	private TextView tvTitle, tv_invoicemoney;

	private Button bt_goinvoice;
	
	private ListView lvParkRecord;
	private PullToRefreshView pullToRefresh;
	private ArrayAdapter<String> projectAdapter;
	
	/**
	 * Sum of payAmount over the ticked records. It is recomputed from scratch in CelectParkItem
	 * and set back to 0.0 wherever carList is cleared.
	 */
	private Double TotalPayAmount = 0.0;
	private View layAddCar;//内容布局

	/**
	 * The adapter is built over this same list object, so clearing or appending here changes the
	 * rows once notifyDataSetChanged runs.
	 */
	private List<CarInvoiceBean> carList = new ArrayList<CarInvoiceBean>();
	private List<String> CarIDList = new ArrayList<String>();

	/**
	 * Set by the header pull and by a spinner change so that completion code ends the header
	 * indicator instead of the footer one; cleared again once the header is finished.
	 */
	private boolean isHeaderRefresh = false;// 是否刷新

	private CustomProgressDialog progressDialog;
	private String nameSpace;
	private String methodName;
	private Handler handler;
	/**
	 * The id of the last record loaded, sent as MinID. Zero means a first load, and parseInfo
	 * treats zero as "replace the list" rather than "append".
	 */
	private int minId = 0;//消费id
	private String ParkID = ""; // 停车场id
	private ParkInvoiceAdapter InvoiceAdapter;
	private CustomerSpinner projectsp;

	private List<RoomBean> parklist = new ArrayList<RoomBean>();

	private  ArrayList<String> listName = new ArrayList<String>();
	/**
	 * Index into parklist of the current car park. It stays -1 until a feeid matches ParkID or the
	 * user picks an entry, and onResume only loads data when it is set.
	 */
	private int ItemSelected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_park_invoice);
		initViewAndSetListener();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message first closes the progress dialog opened in getInfo, whatever its
				// outcome.
				stopProgressDialog();
				switch (msg.what) {
				case 103:
					refreshComplete();
					ToastUtil.toastShort(ParkInvoiceActivity.this, "没有进行住户认证");
					break;
				// The response text arrives in msg.obj; parseInfo finishes the refresh indicators
				// itself, so refreshComplete is not called here.
				case 105:
					String result = (String) msg.obj;
					parseInfo(result);
					break;
				case 107:
					refreshComplete();
					ToastUtil.toastShort(ParkInvoiceActivity.this,
							"" + msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Builds one bean per element of "PaymentList". A JSONException is only printed, so the
	 * records parsed before it (possibly none) still go through the branches below.
	 */
	private void parseInfo(String result) {
		List<CarInvoiceBean> carInvoice = new ArrayList<CarInvoiceBean>();
		try {
			JSONObject jso = new JSONObject(result);
			JSONArray array = jso.getJSONArray("PaymentList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject data = array.getJSONObject(i);
				CarInvoiceBean carInvoice1 = new CarInvoiceBean();
				carInvoice1.setCarId(data.optInt("id"));
				carInvoice1.setPayAmount(data.optDouble("amount"));
				carInvoice1.setPayType(data.optInt("fromtype"));
				carInvoice1.setPayDate(data.optString("paytime"));
				carInvoice1.setCarNum(data.optString("carno"));
				carInvoice1.setCardNo(data.optString("cardno"));
				carInvoice1.setCarParkingLot(data.optString("parkname"));
				carInvoice1.setCarInDate(data.optString("intime"));
				carInvoice1.setCarOutDate(data.optString("outtime"));
				carInvoice1.setIsOut(data.optBoolean("IsOut"));
				carInvoice1.setIsVisit(data.optBoolean("IsVisit"));
				carInvoice.add(carInvoice1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 首次加载
		if(minId == 0){
			if (carInvoice.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				ToastUtil.toastShort(getApplicationContext(),
						"暂无可开发票记录");
			}else{
				// The last record's id becomes the next MinID. For example, records with ids 58,
				// 57 and 50 leave minId at 50 for the next footer load.
				minId = carInvoice.get(carInvoice.size() - 1).getCarId();
				pullToRefresh.setVisibility(View.VISIBLE);
				layAddCar.setVisibility(View.VISIBLE);//显示内容布局
				// 添加至list集合
				carList.addAll(carInvoice);
				// 创建适配器
				InvoiceAdapter = new ParkInvoiceAdapter(ParkInvoiceActivity.this, carList);
				// 添加适配器
				lvParkRecord.setAdapter(InvoiceAdapter);
			}
			// 刷新完成
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		}else{//滑动加载的方式加载数据
			layAddCar.setVisibility(View.VISIBLE);//显示内容布局
			// 没有数据
			if (carInvoice.size() == 0) {
				ToastUtil.toastShort(ParkInvoiceActivity.this, "所有数据已加载完毕");
			}else{
				minId = carInvoice.get(carInvoice.size() - 1).getCarId();
				// 添加至list集合
				carList.addAll(carInvoice);
				// 刷新
				InvoiceAdapter.notifyDataSetChanged();
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		// Each time the screen returns to the foreground, the list, the ticks and the total start
		// over and the first page is requested again.
		minId = 0;
		carList.clear();
		if (InvoiceAdapter != null) {
			InvoiceAdapter.notifyDataSetChanged();
		}
		TotalPayAmount = 0.0;
		tv_invoicemoney.setText(TotalPayAmount.toString());
		// The projectsp null check covers a call that runs before the views are set up.
		// ItemSelected must be a valid index into parklist here.
		if (projectsp != null && ItemSelected != -1) {
			boolean opendoor = parklist.get(ItemSelected).isIsOpen();
			if (opendoor) {
				getInfo();
			} else {
				CommonUtils.showNotOpenDoorDialog(ParkInvoiceActivity.this,
						"该车场暂不能开电子发票");
			}
		}
		super.onResume();
	}
	/**
	 * 根据车场id查询车场交费以及月卡续卡信息
	 */
	private void getInfo() {
		// When offline, the active refresh indicator is closed and no request is sent.
		if (!CommonUtils.isNetworkAvailable(ParkInvoiceActivity.this)) {
			ToastUtil.toastShort(ParkInvoiceActivity.this, "没有连接网络");
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			} else {
				pullToRefresh.onFooterRefreshComplete();
			}
			return;
		}
		startProgressDialog();
		JSONObject jso = new JSONObject();
		try {
			// StaticBean.USERID must hold a numeric string; parseInt throws NumberFormatException
			// otherwise, and the catch below only handles JSONException.
			jso.put("UserId", Integer.parseInt(StaticBean.USERID));
			jso.put("UserToken", StaticBean.UserToken);
			jso.put("ParkID", ParkID);
			// minId decides the page: zero asks for the first page, and otherwise it carries the
			// last id already shown.
			jso.put("MinID", minId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is captured in a final local for the worker thread, while nameSpace and
		// methodName are fields that the thread reads when it runs.
		final String strEntity = jso.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetParkPaymentRecordsToElect";
		// The call blocks, so it runs off the UI thread, and its outcome comes back as a message
		// to handler.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 202, handler);
			}
		});
		t.start();
	}

	/**
	 * Ends whichever indicator started the load: the header if isHeaderRefresh is set, otherwise
	 * the footer.
	 */
	private void refreshComplete() {
		if (isHeaderRefresh) {
			pullToRefresh.onHeaderRefreshComplete();
			isHeaderRefresh = false;
		} else {
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	private void initViewAndSetListener() {
		projectsp = (CustomerSpinner) findViewById(R.id.csProject);
		// ParkID and parklist come from the Intent; ParkID must be non-null for the feeid
		// comparison below.
		ParkID = getIntent().getStringExtra("ParkID");
		parklist = (List<RoomBean>) getIntent().getSerializableExtra("parklist");
		LogUtil.e("------initViewAndSetListener------");
		
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		Invoice = (TextView) findViewById(R.id.tvFinish);
		Invoice.setText("开票历史");
		Invoice.setVisibility(View.VISIBLE);
		Invoice.setOnClickListener(this);
		bt_goinvoice = (Button) findViewById(R.id.bt_goinvoice);
		bt_goinvoice.setOnClickListener(this);
		//开发票合计
		tv_invoicemoney = (TextView) findViewById(R.id.tv_invoicemoney);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("申请电子发票");
		lvParkRecord = (ListView) findViewById(R.id.mListView);
		lvParkRecord.setDividerHeight(CommonUtils.dip2px(getApplicationContext(), 15));
		layAddCar = findViewById(R.id.layAddCar);
		layAddCar.setOnClickListener(this);

		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		// 刷新
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull restarts paging at zero and clears the ticks and total before
				// loading the first page.
				minId = 0;
				isHeaderRefresh = true;
				carList.clear();
				if (InvoiceAdapter != null) {
					InvoiceAdapter.notifyDataSetChanged();
				}
				TotalPayAmount = 0.0;
				tv_invoicemoney.setText(TotalPayAmount.toString());
				getInfo();
			}
		});
		// 加载
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				getInfo();
			}
		});

		// Spinner entry i is built from parklist entry i, and GetProjectType relies on that to map
		// a position back to a feeid.
		listName.clear();
		if (parklist != null && parklist.size() > 0) {
			
			for (int i = 0; i < parklist.size(); i++) {
				String fname = parklist.get(i).getFeename();
				listName.add(fname);
			}
			if (listName.size() > 0) {
				projectsp.setList(listName);
				projectAdapter = new ArrayAdapter<String>(this,
						R.layout.myspinner, listName);
				projectsp.setVisibility(View.VISIBLE);
				projectsp.setAdapter(projectAdapter);
				for (int i = 0; i < parklist.size(); i++) {
					String feeid = parklist.get(i).getFeeid();
					// Preselects the park whose feeid equals ParkID; if none matches, ItemSelected
					// stays -1.
					if (ParkID.equals(feeid)) {
						projectsp.setSelection(i, true);
						ItemSelected = i;
						break;
					}
				}
			}
			projectsp.setOnItemSelectedListener(new GetProjectType());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.tvFinish:
			// 进入开票历史界面
			Intent ParkInvoiceHistoryIntent = new Intent(ParkInvoiceActivity.this,
					ParkInvoiceHistoryActivity.class);
			ParkInvoiceHistoryIntent.putExtra("ParkID", ParkID);
			startActivity(ParkInvoiceHistoryIntent);
			break;
		case R.id.bt_goinvoice:
			// A zero total means nothing is ticked, or the ticked amounts add up to zero.
			if(TotalPayAmount == 0){
				ToastUtil.toastShort(ParkInvoiceActivity.this, "请选择开发票的内容");
			}else{
				// CarIDList is rebuilt from the currently ticked records each time, so earlier
				// clicks leave no stale ids.
				CarIDList.clear();
				for (int i = 0; i < carList.size(); i++) {
					if (carList.get(i).isCelect()) {
						CarIDList.add(String.valueOf(carList.get(i).getCarId()));
					}
				}
				// Rounds half-up to two places. For example, ticks of 12.5 and 3.125 give 15.625,
				// which is sent as "15.63".
				BigDecimal b = new BigDecimal(TotalPayAmount).setScale(2,BigDecimal.ROUND_HALF_UP);
				
				// 进入开票信息填写界面
				Intent intent_ParkInvoice = new Intent(ParkInvoiceActivity.this,
						ParkInvoiceInfoActivity.class);
				intent_ParkInvoice.putStringArrayListExtra("CarIDList",
						(ArrayList<String>) CarIDList);
				intent_ParkInvoice.putExtra("ParkID", ParkID);
				intent_ParkInvoice.putExtra("TotalPayAmount", b.toString());
				startActivity(intent_ParkInvoice);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * position is an index into carList. The total is summed again over every ticked record
	 * instead of being adjusted, so ticking 10.0 and 5.5 shows 15.50. InvoiceAdapter must already
	 * exist.
	 */
	public void CelectParkItem(int position){
		if (carList.get(position).isCelect()) {
			carList.get(position).setCelect(false);
		} else {
			carList.get(position).setCelect(true);
		}
		TotalPayAmount = 0.0;
		for (int i = 0; i < carList.size(); i++) {
			if (carList.get(i).isCelect()) {
				TotalPayAmount += carList.get(i).getPayAmount();
			}
		}
		BigDecimal b = new BigDecimal(TotalPayAmount).setScale(2,BigDecimal.ROUND_HALF_UP);
		tv_invoicemoney.setText(b.toString());
		InvoiceAdapter.notifyDataSetChanged();
	}
	/**
	 * 项目选择监听事件
	 */
	class GetProjectType implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a park records its index and feeid, then clears the list, paging and total.
			// isHeaderRefresh is set so the load ends the header indicator.
			ItemSelected = position;
			ParkID = parklist.get(position).getFeeid();
			minId = 0;
			isHeaderRefresh = true;
			carList.clear();
			if (InvoiceAdapter != null) {
				InvoiceAdapter.notifyDataSetChanged();
			}
			minId = 0;
			TotalPayAmount = 0.0;
			tv_invoicemoney.setText(TotalPayAmount.toString());
			boolean opendoor = parklist.get(position).isIsOpen();

			// The park's isIsOpen flag decides whether records are loaded or a notice dialog is
			// shown instead.
			if (opendoor) {
				getInfo();
			} else {
				CommonUtils.showNotOpenDoorDialog(ParkInvoiceActivity.this,
						"该车场暂不能开电子发票");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
