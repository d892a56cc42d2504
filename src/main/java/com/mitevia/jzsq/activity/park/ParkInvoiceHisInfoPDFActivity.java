/*
 * Downloads a fixed PDF address as soon as the screen is set up and hands the saved file to an
 * external PDF viewer. setUpViewAndData relaxes the thread policy, binds the views and calls
 * loadPDF, which shows a horizontal progress dialog, creates handler and starts a worker thread.
 * The worker runs showPDF, which streams the file to external storage while updating the dialog,
 * then on success launches the viewer and finishes this activity. In every case the thread then
 * sends message 0, so handler dismisses the dialog.
 */
package com.mitevia.jzsq.activity.park;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.lanvezo.activity.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** 使用远程服务显示 PDF 文档 */
public class ParkInvoiceHisInfoPDFActivity extends BaseActivity implements View.OnClickListener {

	/** 底部返回按钮 */
	private ImageButton btnback;
	private CustomProgressDialog progressDialog;

	/** 标题名称 */
	private TextView txttitle;

	/** 下载进度条 */
	private ProgressDialog dialog;
	
	private Handler handler;
	
	/**
	 * Download source. It is fixed here and not taken from the launching Intent.
	 */
	private String urlpath = "http://files.example/colligate/file/00100000224821.pdf";///PDF 地址

	/** android 版本 */
	public static final String VERSION_2 = Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// On any release string other than "2.2", the thread policy is replaced with one that
		// permits every operation, including network and disk access, on the current thread.
		if(!VERSION_2.equals("2.2")){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		    StrictMode.setThreadPolicy(policy); 
		}
		// Created before loadPDF, which configures and shows it.
		dialog = new ProgressDialog(this);
		setContentView(R.layout.addpdf);
		findViews();
		loadPDF();
	}

	/**
	 * *加载PDF
	 */
	public void loadPDF() {
        dialog.setTitle("正在联网下载数据...");
        dialog.setMessage("请稍后...");
        //设置进度条风格，风格为水平进度条
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("提示");
        dialog.setMessage("正在下载数据，请稍等....");
        dialog.setProgress(0);
        //设置进度条是否为不明确
        dialog.setIndeterminate(false);
        //设置ProgressDialog 是否可以按退回按键取消
        dialog.setCancelable(true);
        // 让ProgressDialog显示
        dialog.show();
        
        // Cancels and resets the dialog on any message. The worker only ever sends 0.
        handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		dialog.cancel();
        		dialog.setProgress(0);
        	};
		};
		
        new loadDataThreah().start();
		
	}
	
	class loadDataThreah extends Thread{
		@Override
		public void run() {
			 try {
				 showPDF(urlpath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether showPDF returned or threw, so the dialog is closed after every
				// attempt.
				handler.sendEmptyMessage(0);
		};
	}

	/**
	 * *查找控件
	 */
	public void findViews() {

		/** 返回按钮 */
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());

		/** 标题名称 */
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("电子发票");
	}

	/**
	 * *显示 PDF
	 * @throws Exception
	 */
	public void showPDF(String url2) throws Exception {
		URL url = new URL(url2);
		String fileName = createDir("电子发票.pdf");

		int readedBytes = 0;
		int count = 0;
		byte buf[] = new byte[8192];
		long timeStart = System.currentTimeMillis();
		HttpURLConnection huc = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			huc = (HttpURLConnection) url.openConnection();
			int length = huc.getContentLength();
			bis = new BufferedInputStream(url.openStream());
			bos = new BufferedOutputStream(new FileOutputStream(fileName));
			while ((readedBytes = bis.read(buf)) > -1) {
				bos.write(buf, 0, readedBytes);
				count += readedBytes;
                // Percentage received. For example, 16384 of 65536 bytes sets the bar to 25.
                double v = count/(double)length*100;
                dialog.setProgress((int)(Math.floor(v)));
				long speed = count / (System.currentTimeMillis() - timeStart);
				System.out.println("Download: " + count + " byte(s)    avg speed: " + speed + "  (kb/s)");
			}
			bos.flush();
			bos.close();
			Intent intent = getPdfFileIntent(Uri.parse(fileName).toString());
			startActivity(intent);
			// Closes this screen once the viewer has been launched.
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(bos);
			CommonUtils.closeQuietly(bis);
			if (huc != null) {
				huc.disconnect();
			}
		}
	}

	/** create a directory under the sdcard,then create the PDF file ,返回 PDF 的 文件 路径 */
	private String createDir(String name) {
		// 获取 sdcard 目录 的 路径
		String path = Environment.getExternalStorageDirectory().getPath();
		// 绑定 上 自己 的 文件 夹
		String dir = path + "/MyMobileDownlod";
		File pdfFile = new File(dir);
		if (!pdfFile.exists()) {
			pdfFile.mkdirs();
		}
		// The fixed name means each run overwrites the previous download.
		return dir + "/" + name;
	}

	/** 获取 PDF 文件 的Intent */
	public Intent getPdfFileIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(url));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/** 返回按钮的 点击事件 */
	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes the screen whether or not the download thread has finished.
			ParkInvoiceHisInfoPDFActivity.this.finish();
		}

	}
}
