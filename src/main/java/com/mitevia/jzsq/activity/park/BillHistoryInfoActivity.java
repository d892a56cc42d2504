/*
 * Shows the detail of one past invoice and lets the user open its PDF. setUpViewAndData reads the
 * record ID from the launching intent and sends a JSON request with the user ID, token and that ID
 * to the web service on a background thread. The reply comes back through handler to parseInfo,
 * which fills the header fields and inflates one row per payment record. parseInfo also stores
 * TaxUrl in urlpath. When that URL is non-empty, tapping the PDF row runs loadPDF, which downloads
 * the file to external storage on another thread, opens it with a viewer intent and reports the
 * outcome through mhandler.
 */
package com.mitevia.jzsq.activity.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.BillHisInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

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

public class BillHistoryInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = BillHistoryInfoActivity.class
			.getSimpleName();

	private ImageButton ibBack;
	private TextView tvTitle;
	private Handler handler;
	/**
	 * Invoice record ID from the "ID" intent extra, default 0; sent as "Id" in the detail request.
	 */
	private int ID = 0;
	private CustomProgressDialog progressDialog;

	private TextView tvWtime, tvTaitou, tvJiner, tvSTime, tvTaxCode,
			tvInfoTital;
	private LinearLayout lyInvoiceHisInfo;
	private RelativeLayout lyLookPDF;

	private String nameSpace;
	private String methodName;
	/**
	 * Stays empty until parseInfo stores TaxUrl; the PDF row only gets a click listener once this
	 * is non-empty.
	 */
	private String urlpath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_billhistory_info);
		initViewAndSetListener();

		// Separate from the dialog that startProgressDialog/stopProgressDialog drive; showPDF
		// writes download progress into this one.
		dialog = new ProgressDialog(this);

		// Created on the main thread, so replies posted by the worker run on the UI thread; every
		// message first stops the dialog started by getInfo, then 105 hands the reply text in obj
		// to parseInfo and 107 toasts obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 105:
					String content = (String) msg.obj;
					parseInfo(content);
					break;
				case 103:// 没有进行住户认证
					ToastUtil.toastShort(BillHistoryInfoActivity.this,
							"没有进行住户认证");
					break;
				case 107:
					ToastUtil.toastShort(BillHistoryInfoActivity.this, msg.obj
							+ "");
					break;

				default:
					break;
				}
			}
		};
		// Must come after initViewAndSetListener, which reads ID, and after handler is assigned,
		// since the worker thread posts to it.
		getInfo();
	}

	private Handler mhandler;// 读取网络文件返回
	// 进度条
	private ProgressDialog dialog;

	/**
	 * Sets up a determinate horizontal bar starting at 0; the second setTitle/setMessage pair
	 * replaces the first.
	 */
	public void inidialog() {
		dialog.setTitle("正在联网下载数据...");
		dialog.setMessage("请稍后...");
		dialog.setProgressStyle((ProgressDialog.STYLE_HORIZONTAL));
		dialog.setTitle("提示");
		dialog.setMessage("正在下载数据，请稍等....");
		dialog.setProgress(0);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void loadPDF() {
		startProgressDialog();
		// Assigned before the thread starts so the thread never sees a null handler; what 0
		// cancels the download dialog and resets it to 0, what 1 toasts a load failure.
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
					ToastUtil.toastShort(BillHistoryInfoActivity.this, "文件加载失败！");
					break;
				default:
					break;
				}
			}
		};

		new loadDataThreah().start();

	}

	class loadDataThreah extends Thread {
		public void run() {
			// 下载并打开 PDF，完成后通过 handler 通知 UI
			try {
				showPDF(urlpath);
			} catch (Exception e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(1);
			}
			// Runs after the try/catch either way, so a failed download posts 1 and then 0.
			mhandler.sendEmptyMessage(0);
		}
	}

	public void showPDF(String urlpath) throws Exception {
		URL url = new URL(urlpath);
		// Fixed file name, so each download overwrites the previous PDF in the same folder.
		String path = createDir("电子发票.pdf");
		HttpURLConnection urlcon = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		int len = 0;
		byte[] buffer = new byte[8 * 1024];
		int count = 0;
		int length = 0;
		long startTime = System.currentTimeMillis();
		try {
			urlcon = (HttpURLConnection) url.openConnection();
			length = urlcon.getContentLength();
			bis = new BufferedInputStream(url.openStream());
			bos = new BufferedOutputStream(new FileOutputStream(path));
			while ((len = bis.read(buffer)) > -1) {
				bos.write(buffer, 0, len);
				count += len;
				// Percent of the Content-Length header, e.g. 4096 of 16384 bytes gives floor(25.0)
				// = 25.
				int progress = (int) Math
						.floor((((double) count / (double) length) * 100));
				if (dialog != null) {
					dialog.setProgress(progress);
				}
				long currentTime = System.currentTimeMillis();
				long totalTime = currentTime - startTime;
				// Bytes per elapsed millisecond; Math.max keeps the divisor at least 1 in the
				// first millisecond, e.g. 81920 bytes after 40 ms gives 2048.
				long avg_speed = count / Math.max(1, totalTime);
				System.out.println("Download: " + count
						+ " byte(s)    avg speed: " + avg_speed + "  (kb/s)");
			}
			// Flushed and closed before the viewer is launched so it reads the complete file; the
			// finally block's closeQuietly calls then act on already-closed streams.
			bos.flush();
			bos.close();

			startActivity(getPdfFileIntent(Uri.parse(path).toString()));
		} catch (IOException e) {
			e.printStackTrace();
			mhandler.sendEmptyMessage(1);
		} finally {
			CommonUtils.closeQuietly(bos);
			CommonUtils.closeQuietly(bis);
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
	}

	/**
	 * Builds the download folder under the external storage root, creating it and any missing
	 * parents, and returns the folder path plus "/" plus title; the file itself is not created
	 * here.
	 */
	private String createDir(String title) {
		String saveDir;
		saveDir = Environment.getExternalStorageDirectory().getPath()
				+ "/MyMobileDownlod";
		File sdSave = new File(saveDir);
		if (!sdSave.exists()) {
			sdSave.mkdirs();
		}
		return saveDir + "/" + title;
	}

	/**
	 * Try to open the PDF file with the PDF viewer 打开阅读器
	 */
	public Intent getPdfFileIntent(String pdffile) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// Needed because the viewer can be started from the download thread rather than from an
		// activity context on the UI thread.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(pdffile));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	/**
	 * With no network it only toasts and sends nothing; a JSONException while building the body is
	 * printed and the partly filled object is still sent.
	 */
	private void getInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("Id", ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String entity = jsonObject.toString();
		// Fields rather than locals because UploadCaptureInfoRunnable reads them on its thread;
		// they must be set before start().
		nameSpace = "http://tempuri.org/";
		methodName = "GetPropertyElectHistoryDetail";
		new Thread(new UploadCaptureInfoRunnable(entity)).start();
	}

	class UploadCaptureInfoRunnable implements Runnable {
		private String entity;

		public UploadCaptureInfoRunnable(String entity) {
			this.entity = entity;
		}

		public void run() {
			// Passes handler so the service reply lands in the switch above on the main thread.
			WebServiceUtil.getServiceResponse(nameSpace, methodName, entity,
					202, handler);
		}
	}

	/**
	 * Expects an object with a "List" array; each item becomes a bean and an inflated row appended
	 * to lyInvoiceHisInfo without clearing it. If "List" is missing, getJSONArray throws before
	 * any header field is set, and only the failure toast appears.
	 */
	private void parseInfo(String arg1) {
		List<BillHisInfoBean> data = new ArrayList<BillHisInfoBean>();
		BillHisInfoBean bean = null;
		try {
			JSONObject jsonObject = new JSONObject(arg1);
			JSONArray jsonArray = jsonObject.getJSONArray("List");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				bean = new BillHisInfoBean();
				// optDouble yields NaN when "amount" is absent, which then shows as "NaN元".
				bean.setPayAmount(jsonItem.optDouble("amount"));
				bean.setBillNo(jsonItem.optString("BillNo"));
				bean.setDate(jsonItem.optString("Date"));
				bean.setSettleType(jsonItem.optString("SettleType"));
				data.add(bean);
				View lyView = LayoutInflater.from(this).inflate(
						R.layout.jz_item_billhistoryinfo, null);
				((TextView) lyView.findViewById(R.id.tvBillNo)).setText(bean
						.getBillNo());
				((TextView) lyView.findViewById(R.id.tvAmount)).setText(bean
						.getPayAmount() + "元");
				((TextView) lyView.findViewById(R.id.tvDate)).setText(bean
						.getDate());
				((TextView) lyView.findViewById(R.id.tvPayType)).setText("缴费方式："
						+ bean.getSettleType());
				((TextView) lyView.findViewById(R.id.tvTaxNo))
						.setText("发票代码："
								+ jsonObject.optString("TaxNo"));
				((TextView) lyView.findViewById(R.id.tvtaxNum))
						.setText("发票号码："
								+ jsonObject.optString("TaxNumber"));
				lyInvoiceHisInfo.addView(lyView);
			}
			tvWtime.setText(jsonObject.optString("TaxDate"));
			tvTaitou.setText("" + jsonObject.optString("TaxName"));
			tvJiner.setText(jsonObject.optString("Amount") + "元");
			tvSTime.setText("开票时间："
					+ jsonObject.optString("TaxDate"));
			tvTaxCode.setText(jsonObject.optString("TaxCode"));

			// Counts parsed items, e.g. three entries in List give "共 3 条缴费记录".
			tvInfoTital.setText("共 " + data.size() + " 条缴费记录");

			// optString returns "" when TaxUrl is absent, which leaves the PDF row without a
			// listener.
			urlpath = jsonObject.optString("TaxUrl");
			if (!urlpath.equals("")) {
				lyLookPDF.setOnClickListener(this);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.toastShort(this, "数据解析失败");
		}
	}

	/**
	 * 初始化控件，添加事件
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("发票详情");

		tvWtime = (TextView) findViewById(R.id.tvWtime);
		tvTaitou = (TextView) findViewById(R.id.tvTaitou);
		tvJiner = (TextView) findViewById(R.id.tvJiner);
		tvSTime = (TextView) findViewById(R.id.tvSTime);
		tvTaxCode = (TextView) findViewById(R.id.tvTaxCode);
		tvInfoTital = (TextView) findViewById(R.id.tvInfoTital);
		lyInvoiceHisInfo = (LinearLayout) findViewById(R.id.lyInvoiceHisInfo);
		lyLookPDF = (RelativeLayout) findViewById(R.id.lyLookPDF);

		ID = getIntent().getIntExtra("ID", 0);
	}

	@Override
	public void onClick(View view) {
		// Only two IDs are handled; lyLookPDF reaches here only after parseInfo registered this
		// listener on it.
		switch (view.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.lyLookPDF:// 查看电子发票
			loadPDF();
			break;
		}
	}

}
