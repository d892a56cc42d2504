/*
 * Shows the user's invoice history as a paged list. getInfo posts UserId, token and MinID to
 * GetPropertyElectHistory on a worker thread. The Handler sends success to parseInfo, which
 * appends the page and moves MinID to the last bill's ID, and sends errors to completeRefresh.
 * Pull-down resets MinID to 0 and clears the list; pull-up requests the page after the last loaded
 * ID. Tapping a row opens BillHistoryInfoActivity, while the adapter's view button calls LookItem,
 * which opens the bill's TaxUrl through a background thread that reports to mhandler.
 */
package com.mitevia.jzsq.activity.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillHistoryActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = BillHistoryActivity.class.getSimpleName();
	private ImageButton ibBack;
	private TextView tvTitle, Invoice;
	private ListView lvParkRecord;

	private BillHistoryAdapter BillHisAdapter;

	private String methodName;
	private String nameSpace;
	private Handler handler, mhandler;
	private CustomProgressDialog progressDialog;
	private PullToRefreshView pullToRefresh;

	private List<BillBean> billList = new ArrayList<BillBean>();

	private boolean isHeaderRefresh = false;
	/**
	 * 0 means no page is loaded yet; otherwise it holds the ID of the last bill received and is
	 * sent as MinId so the server returns the following page.
	 */
	private int MinID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_park_invoice_his);
		dialog = new ProgressDialog(this);
		initViewAndSetListener();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				// Errors still call completeRefresh so a pull-to-refresh spinner does not stay
				// spinning.
				case 103:
					ToastUtil.toastShort(BillHistoryActivity.this, "没有进行住户认证");
					completeRefresh();
					break;
				case 105:
					String response = (String) msg.obj;
					parseInfo(response);
					break;
				case 107:
					ToastUtil.toastShort(BillHistoryActivity.this, msg.obj + "");
					completeRefresh();
					break;
				default:
					break;
				}
			}
		};

		// The first load runs with MinID 0, so parseInfo takes its first-page branch.
		getInfo();

	}

	private void parseInfo(String response) {
		// Beans parsed before a JSONException stay in billList2; a response without a "List" array
		// throws at once and is treated as an empty page.
		List<BillBean> billList2 = new ArrayList<BillBean>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("List");
			for (int i = 0; i < array.length(); i++) {
				JSONObject mJSONObject = array.getJSONObject(i);
				BillBean billBean = new BillBean();

				billBean.setBillID(mJSONObject.optInt("ID"));
				billBean.setBillAmount(mJSONObject.optString("Amount"));
				billBean.setTaxName(mJSONObject.optString("TaxName"));
				billBean.setTaxCode(mJSONObject.optString("TaxCode"));
				billBean.setTaxNo(mJSONObject.optString("TaxNo"));
				billBean.setTaxNumber(mJSONObject.optString("TaxNumber"));
				billBean.setDate(mJSONObject.optString("TaxDate"));
				billBean.setBillPDF(mJSONObject.optString("TaxUrl"));

				billBean.setFeeType(mJSONObject.optString("Type"));
				billBean.setSetType(mJSONObject.optString("SetType"));

				billList2.add(billBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Example: a first page with IDs 50, 49 and 48 sets MinID to 48, and the next footer
		// request sends MinId 48. A new adapter is built over the same billList each time this
		// branch adds rows.
		if (MinID == 0) { // 头部刷新
			if (billList2.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				ToastUtil.toastShort(this.getApplicationContext(), "暂无开票历史记录");
			} else {
				MinID = billList2.get(billList2.size() - 1).getBillID();
				billList.addAll(billList2);
				BillHisAdapter = new BillHistoryAdapter(this, billList);
				lvParkRecord.setAdapter(BillHisAdapter);
			}
			// The header spinner is stopped only when a pull started this load, not after the
			// initial load from setUpViewAndData.
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else { // 尾部更新

			// An empty follow-up page means the end of the history has been reached; MinID is left
			// unchanged, so pulling again repeats the same request.
			if (billList2.size() == 0) {
				ToastUtil.toastShort(BillHistoryActivity.this, "所有数据已加载完毕");
			} else {
				MinID = billList2.get(billList2.size() - 1).getBillID();
				billList.addAll(billList2);
				// BillHisAdapter exists here because MinID becomes non-zero only in the first-page
				// branch, which creates it.
				BillHisAdapter.notifyDataSetChanged();
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Uses the same MinID split as parseInfo to decide which spinner to stop.
	 */
	private void completeRefresh() {
		if (MinID == 0) {
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	// 获取历史开票信息
	private void getInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(BillHistoryActivity.this, "没有连接网络");
			completeRefresh();
			return;
		}
		startProgressDialog();

		JSONObject params = new JSONObject();
		try {
			params.put("UserId", Integer.parseInt(StaticBean.USERID));
			params.put("UserToken", StaticBean.UserToken);
			params.put("MinId", MinID);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		final String strEntity = params.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPropertyElectHistory";

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread reads the nameSpace and methodName fields set just above, and
				// 202 is passed through unchanged.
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

		Invoice = (TextView) findViewById(R.id.tvFinish);
		Invoice.setText("开票详情");
		Invoice.setOnClickListener(this);

		tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText("开票历史");

		lvParkRecord = (ListView) findViewById(R.id.mListView);
		lvParkRecord.setDividerHeight(CommonUtils.dip2px(this.getApplicationContext(), 15.0F));

		lvParkRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BillHistoryActivity.this, BillHistoryInfoActivity.class);
				// position indexes billList, the same list the adapter displays, so the row and
				// the bill ID match.
				intent.putExtra("ID", billList.get(position).getBillID());
				startActivity(intent);
			}
		});

		// PullToRefreshView
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);

		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// MinID is reset and the list cleared before fetching so parseInfo treats the
				// result as a first page; the notify empties the visible rows at once.
				MinID = 0;
				isHeaderRefresh = true;
				billList.clear();
				if (BillHisAdapter != null)
					BillHisAdapter.notifyDataSetChanged();
				getInfo();
			}
		});

		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Reuses the current MinID, so the request continues after the last loaded bill.
				getInfo();// 获取数据
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.tvFinish:
			Intent intent = new Intent(BillHistoryActivity.this, ParkInvoiceHisInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the adapter's button; the URL is stored in a field because the loader thread
	 * reads it from there.
	 */
	public void LookItem(int position) {
		urlpath = billList.get(position).getBillPDF();
		loadPDF();
	}

	private ProgressDialog dialog;
	private String Url = "";
	private String urlpath = "";

	public void loadPDF() {
		startProgressDialog();
		// mhandler must be assigned before the thread starts, because the thread posts to it: 0
		// cancels and resets the ProgressDialog, 1 reports failure.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 0:
					if (dialog != null) {
						dialog.cancel();
						dialog.setProgress(0);
					}
					break;
				case 1:
					ToastUtil.toastShort(BillHistoryActivity.this, "文件加载失败！");
					break;
				default:
					break;
				}

			}
		};

		new loadDataThreah().start();
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW; any exception, for example when no app
	 * matches the URI, sends message 1 instead of 0.
	 */
	class loadDataThreah extends Thread {
		@Override
		public void run() {
			try {
				Uri uri = Uri.parse(urlpath);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(1);
				return;
			}
			mhandler.sendEmptyMessage(0);
		}
	}

	public void showPDF(String url) throws Exception {
		URL myURL = new URL(url);
		// Names the file with a second-resolution timestamp, so each download gets its own file
		// unless two start within the same second.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date());
		String pdfPath = createDir("bill" + time + ".pdf");
		byte[] bytes = new byte[8 * 1024];

		// begin loading the file.
		long start = System.currentTimeMillis();
		int sum = 0;
		double hadRead = 0.0;
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			conn = (HttpURLConnection) myURL.openConnection();
			// The content length is read as a double so the percentage below uses floating-point
			// division.
			hadRead = conn.getContentLength();
			bis = new BufferedInputStream(myURL.openStream());
			bos = new BufferedOutputStream(new FileOutputStream(pdfPath));
			int len = -1;
			while ((len = bis.read(bytes)) > -1) {
				bos.write(bytes, 0, len);
				sum += len;
				// Example: after 4096 of 16384 bytes, num is 25.0 and the dialog shows 25.
				double num = sum / hadRead * 100;
				int percent = (int) Math.floor(num);
				if (dialog != null)
					dialog.setProgress(percent);
				long elapsed = System.currentTimeMillis() - start;
				// sum / elapsed gives bytes per millisecond, roughly kilobytes per second; e.g.
				// 20480 bytes in 10 ms logs 2048.
				long speed = elapsed > 0 ? sum / elapsed : 0;
				System.out.println("Download: " + sum + " byte(s)    avg speed: " + speed + "  (kb/s)");
			}

			// The stream is flushed and closed before the viewer is launched, so the PDF is fully
			// written; closeQuietly in finally repeats the close.
			bos.flush();
			bos.close();
			Intent intent = getPdfFileIntent(Uri.parse(pdfPath).toString());
			startActivity(intent);
		} catch (IOException ex) {
			ex.printStackTrace();
			mhandler.sendEmptyMessage(1);
		} finally {
			CommonUtils.closeQuietly(bos);
			CommonUtils.closeQuietly(bis);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Creates the download directory if needed.
	 * 
	 * @param filename
	 *            the name of the file
	 * @return the full path of the file inside the download directory
	 */
	private String createDir(String filename) {
		String path = Environment.getExternalStorageDirectory().getPath() + "/MyMobileDownlod";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		String toUrl = path + "/" + filename;
		return toUrl;
	}

	/**
	 * filePath is the local pdf path
	 */
	public Intent getPdfFileIntent(String filePath) {
		// FLAG_ACTIVITY_NEW_TASK is added, and the application/pdf type limits matches to apps
		// that declare PDF support; fromFile turns the path into a file URI.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(filePath));

		intent.setDataAndType(uri, "application/pdf");

		return intent;
	}

}
