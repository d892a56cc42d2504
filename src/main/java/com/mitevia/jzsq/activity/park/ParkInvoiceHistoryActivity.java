/*
 * Shows a paged list of the user's electronic parking invoices for one park, and lets each row
 * resend its invoice by email or download and open its PDF. setUpViewAndData builds the views,
 * creates the main-thread handler and asks for page 0. getInfo and EmailItem post JSON requests on
 * background threads, and the replies come back through that handler, where parseInfo appends each
 * page into carList, which the adapter reads. Pulling down resets pageIndex and clears the list;
 * pulling up increments it. LookItem stores the row's link in urlpath before loadPDF starts the
 * download thread that reads it.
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
import com.mitevia.jzsq.bean.CarInvoiceBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkInvoiceHistoryActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = ParkInvoiceHistoryActivity.class.getSimpleName();
	private ImageButton ibBack;
	private TextView Invoice;
	private TextView tvTitle;
	private ListView lvParkRecord;
	private PullToRefreshView pullToRefresh;
	private CustomProgressDialog progressDialog;
	/**
	 * Holds every record loaded so far across pages, and is the same list object the adapter
	 * displays, so row positions from the list or its buttons index straight into it.
	 */
	private List<CarInvoiceBean> carList = new ArrayList<CarInvoiceBean>();
	private ParkInvoiceHistoryAdapter ParkInvoiceHisAdapter;
	private Handler handler;
	private Handler mhandler;
	private String nameSpace;
	private String methodName;
	/**
	 * True only while a pull-down refresh is in flight, so that the header spinner is closed
	 * exactly once, either in parseInfo or on the offline path of getInfo.
	 */
	private boolean isHeaderRefresh = false;
	/**
	 * Zero-based page sent as PageIndex; 0 means a fresh list, any higher value means append.
	 */
	private int pageIndex = 0;
	private String ParkID = "";
	/**
	 * Its progress is set from the download loop and reset to 0 when mhandler receives message 0.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_park_invoice_his);
		initViewAndSetListener();
	    dialog = new ProgressDialog(this);
		// Runs on the main thread and receives the web-service results posted by the background
		// threads, closing the spinner first whatever the outcome; code 105 carries the JSON text
		// of a page.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 100:  //邮件发送成功
					ToastUtil.toastShort(ParkInvoiceHistoryActivity.this, "邮件发送成功");
					break;
				case 105:
					parseInfo((String) msg.obj);
					break;
				case 107:
					ToastUtil.toastShort(ParkInvoiceHistoryActivity.this, ""+ msg.obj);
					break;
				case 103:
					ToastUtil.toastShort(ParkInvoiceHistoryActivity.this,"没有进行住户认证");
					break;
				}
			}
		};
		
		getInfo();
	}

	/**
	 * 处理数据
	 * 
	 * @param jsonData
	 */
	private void parseInfo(String jsonData) {
		// A missing State throws, because it is read with getInt rather than optInt; the loop then
		// stops and only the records parsed before it are shown.
		List<CarInvoiceBean> recordList = new ArrayList<CarInvoiceBean>();
		JSONObject jsonObj;
		JSONArray jsonArray;
		try {
			jsonObj = new JSONObject(jsonData);
			jsonArray = jsonObj.getJSONArray("ElectList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				CarInvoiceBean invoiceInfo = new CarInvoiceBean();
				invoiceInfo.setCarId(obj.optInt("ID"));
				invoiceInfo.setPayAmount(obj.optDouble("Amount"));
				invoiceInfo.setPayDate(obj.optString("CreateTime"));
				invoiceInfo.setContent(obj.optString("Content"));
				invoiceInfo.setState(obj.getInt("State"));
				invoiceInfo.setCarParkingLot(obj.optString("ProParkName"));
				invoiceInfo.setErrorMessage(obj.optString("ErrorMessage"));
				invoiceInfo.setTitle(obj.optString("Title"));
				invoiceInfo.setLink(obj.optString("Link"));
				invoiceInfo.setPayType(obj.optInt("fromtype"));
				invoiceInfo.setCardNo(obj.optString("cardno"));
                invoiceInfo.setCarNum(obj.optString("CarNo"));
                invoiceInfo.setCarInDate(obj.optString("intime"));
                invoiceInfo.setCarOutDate(obj.optString("outtime"));
				
				recordList.add(invoiceInfo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Page 0 builds a new adapter over carList, while later pages reuse the existing one and
		// only notify it, so the adapter must already exist before any page above 0 arrives.
		if (pageIndex == 0) {
			if (recordList.size() == 0) {
				// An empty first page hides the whole pull-to-refresh view, so no further pull
				// gestures are possible on this screen.
				pullToRefresh.setVisibility(View.GONE);
				ToastUtil.toastShort(getApplicationContext(), "暂无开票历史记录");
			} else {
				carList.addAll(recordList);
				ParkInvoiceHisAdapter = new ParkInvoiceHistoryAdapter(ParkInvoiceHistoryActivity.this, carList);
				lvParkRecord.setAdapter(ParkInvoiceHisAdapter);
			}
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			if (recordList.size() == 0) {
				ToastUtil.toastShort(ParkInvoiceHistoryActivity.this, "所有数据已加载完毕");
			} else {
				carList.addAll(recordList);
				// Works because the adapter holds this same carList, so the appended records are
				// already visible to it.
				ParkInvoiceHisAdapter.notifyDataSetChanged();
			}
			pullToRefresh.onFooterRefreshComplete();
		}
	}

	/**
	 * 获取数据
	 */
	private void getInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			// Offline handling undoes what the triggering gesture did: a header pull just closes
			// its spinner, while a footer pull takes pageIndex back, for example from 2 to 1, so
			// the next pull asks for page 2 again.
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			} else if (pageIndex > 0) {
				pageIndex--;
				pullToRefresh.onFooterRefreshComplete();
			}
			return;
		}
		startProgressDialog();
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
			obj.put("ParkID", ParkID);
			obj.put("PageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body and method are copied into final locals so the thread sends the values of this
		// call, even though EmailItem reassigns the same nameSpace and methodName fields.
		final String strEntity = obj.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetElectroniceRecords";
		final String ns = nameSpace;
		final String mn = methodName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(ns, mn, strEntity, 202, handler);
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void initViewAndSetListener() {
		LogUtil.e("------initViewAndSetListener------");
        // A null ParkID is stored as is, and put leaves the ParkID key out of the request in that
        // case.
        ParkID = this.getIntent().getStringExtra("ParkID");  //ID

		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
	
		Invoice = (TextView) findViewById(R.id.tvFinish);
		Invoice.setText("开票详情");
		Invoice.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("开票历史");

		lvParkRecord = (ListView) findViewById(R.id.mListView);
		lvParkRecord.setDividerHeight(CommonUtils.dip2px(getApplicationContext(), 15));
		lvParkRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ParkInvoiceHistoryActivity.this, ParkInvoiceHisInfoActivity.class);
				// The detail screen receives the record's ID and park name; the title-bar button
				// below opens the same screen with no extras.
				intent.putExtra("ID", carList.get(position).getCarId());
				intent.putExtra("ParkingLot", carList.get(position).getCarParkingLot());   //停车场名称
				startActivity(intent);
			}
		});

		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The list is cleared before the request, so the rows vanish until the reply for
				// page 0 rebuilds the adapter.
				pageIndex = 0;
				isHeaderRefresh = true;
				carList.clear();
				getInfo();
			}
		});
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageIndex += 1;
				getInfo();
			}
		});
	}
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;
			case R.id.tvFinish:  //开票详情
				startActivity(new Intent(this, ParkInvoiceHisInfoActivity.class));
				break;
		}
	}

	/**
	 * Called by the adapter's mail button with the row position; it asks the service to resend
	 * that record's email, and the result returns through the shared handler.
	 */
	public void EmailItem(int position){

		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", Integer.parseInt(StaticBean.USERID));
			obj.put("UserToken", StaticBean.UserToken);
			obj.put("RecordId", carList.get(position).getCarId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = obj.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "ReSendEmailForElectroniceRecord";
		final String ns = nameSpace;
		final String mn = methodName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(ns, mn, strEntity, 201, handler);
			}
		}).start();

	}

	public void LookItem(int position){
		// urlpath must be set before loadPDF, because the download thread reads this field rather
		// than taking an argument.
		urlpath = carList.get(position).getLink();
		loadPDF();
	}

	private String urlpath = "";
	public void loadPDF(){
		startProgressDialog();
		// A new handler is created on each call, on the main thread, so the download thread can
		// report back: 0 resets the progress dialog and 1 shows the failure toast.
		mhandler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what){
					case 0:
                        if (dialog != null){
                            dialog.cancel();
                            dialog.setProgress(0);
                        }
						break;
					case 1:
						ToastUtil.toastShort(ParkInvoiceHistoryActivity.this, "文件加载失败！");
						break;
				}
			}
		};

		new loadDataThreah().start();
	}

	/**
	 * 获得文件
	 * @param urlString
	 * @throws Exception
	 */
	public void showPDF(String urlString) throws Exception {
		// Runs on the download thread: it streams the link to a fixed file under external storage,
		// updates the progress as bytes arrive, then launches a PDF viewer on the saved file.
		URL url = new URL(urlString);
		String pathname = createDir("电子发票.pdf");

		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpUrl = null;
		int size = 0;
		double lenghtOfFile = 0;
		byte[] buf = new byte[8192];
		long startTime = System.currentTimeMillis();
		int total = 0;
		try {
			httpUrl = (HttpURLConnection)url.openConnection();
			lenghtOfFile = httpUrl.getContentLength();
			bis = new BufferedInputStream(url.openStream());
			bos = new BufferedOutputStream(new FileOutputStream(pathname));
			while ((size = bis.read(buf)) > -1) {
				bos.write(buf, 0, size);
				total += size;
				double dprogress = total;

				// Percentage of the length the server declared: for example 4096 of 8192 bytes
				// gives floor(0.5 × 100) = 50.
				int progress = (int) Math.floor(dprogress/lenghtOfFile*100);
				if(dialog != null)
					dialog.setProgress(progress);
				// 耗时不足1毫秒时按1毫秒计算，避免除零
				long avgSpeed = total
						/ Math.max(1, System.currentTimeMillis() - startTime);

				// Bytes per millisecond roughly equals kilobytes per second: 8192 bytes after 4 ms
				// prints 2048.
				System.out.println("Download: " + total + " byte(s)" + "    "
						+ "avg speed: " + avgSpeed + "  (kb/s)");
			}
			bos.flush();
			bos.close();
			// Uri.parse(...).toString() yields the same plain path, which getPdfFileIntent turns
			// into a file URI.
			Intent i = getPdfFileIntent(Uri.parse(pathname).toString());
			startActivity(i);
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures are reported here and not rethrown, so the outer thread's catch only
			// sees errors such as a malformed URL.
			mhandler.sendEmptyMessage(1);
		} finally {
			CommonUtils.closeQuietly(bos);
			CommonUtils.closeQuietly(bis);
			if (httpUrl != null) {
				httpUrl.disconnect();
			}
		}
	}
	/**
	 * 创建文件路径
	 * @return
	 */
	private String createDir(String pathname) {
		// The file name is fixed by the caller, so each download overwrites the previous invoice
		// PDF in this folder.
		String dirname=Environment.getExternalStorageDirectory().getPath()+"/MyMobileDownlod";
		File files = new File(dirname);
		// 目录不存在时创建
		if (!files.exists()) {
			files.mkdirs();
		}
		dirname+="/"+pathname;
		return dirname;
	}

	class loadDataThreah extends Thread{
		@Override
		public void run() {
			try {
				// Message 0 is sent after this call whether it succeeded or not, so the dialog is
				// always reset.
				showPDF(urlpath);
			} catch (Exception e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(1);
			}
			mhandler.sendEmptyMessage(0);
		}
	}

	public Intent getPdfFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI and the PDF MIME type let any installed app that can view PDFs handle the
		// intent; the new-task flag lets it start from the download thread's call.
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

}
