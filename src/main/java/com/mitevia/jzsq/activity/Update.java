/*
 * Checks a web service for a newer app version and shows the installed and remote status on an
 * update screen. setUpViewAndData relaxes StrictMode, fills the views and reads the installed
 * version name, then starts the check. The check runs on a worker thread that stores the reply in
 * shared fields and signals the UI thread through a Handler. The static getUpdateManager compares
 * the stored version strings and returns the download path.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONObject;

/**
 * 检查系统更新
 */
public class Update extends BaseActivity {

	/**
	 * Created on the UI thread in setUpViewAndData, so messages sent from the worker thread update
	 * views on the UI thread: what 1 shows a progress dialog, 2 marks success and 3 marks failure
	 * and toasts the error message.
	 */
	private Handler handler;

	private String nameSpace;
	private String methodName;
	private ImageButton btnback;
	private TextView txttitle;
	private TextView txtright;

	private TextView txtid;
	private TextView txtids;
	private Intent intent;
	
	public static final String VERSION_2 = Build.VERSION.RELEASE; 
	private String valcity = null;
	private String result = null;
	/**
	 * These three are static so getUpdateManager can read them without an instance; they keep the
	 * values from the most recent check and from findViews.
	 */
	private static String path;
	private static String localVersion;
	private static String remoteVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// On every release except "2.2", the thread policy is set to permit all operations,
		// network access included.
		if (!VERSION_2.equals("2.2")) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy); 
		}
		this.setContentView(R.layout.update);
		findViews();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 1:

					startProgressDialog("正在提交...");
					break;
				case 2:

					txtids.setText("1.2");

					break;
				case 3:
					txtids.setText("?");
					Toast.makeText(Update.this, ""+result, 3000).show();
					break;
				}
			}
		};
		// Runs after findViews and after the handler exists, so the worker thread always has a
		// handler and a txtids view to report to.
		getUpdate();
	}

	public void findViews() {

		intent = new Intent();
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());

		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("系统更新");
		txtid = (TextView) findViewById(R.id.txt_id);
		txtids = (TextView) findViewById(R.id.txt_ids);
		// getPackageManager可以获得packageInfo等包的信息
		PackageManager pm = getPackageManager();

		try {
			// 获取包的信息
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			txtid.setText(packageInfo.versionName);
			localVersion=packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Calls CheckNewVer at StaticBean.URL with an empty parameter string; the trailing argument is
	 * not used by getValue.
	 */
	public void getUpdate() {
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		System.out.println("-----------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, "", 1);

	}

	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String paramss, int i) {

		// Each exception is printed and dropped without sending a message, so a failed call or
		// unparsable reply leaves the screen unchanged.
		Thread wstd = new Thread(new Runnable() {
			@Override
			public void run() {
				{
					try {
						valcity = WebServiceUtil.CallWebService(urls,
								nameSpaces, methodNames, paramss);
						if (valcity != null) {
							
							try {

								JSONObject json = new JSONObject(valcity);
								String IsSuccess = json.optString("IsSuccess");
								result = json.optString("ErrorMessage");
								// Only the exact string "true" counts as success; any other value,
								// including a missing key, sends message 3 with ErrorMessage as
								// the toast text.
								if (IsSuccess.equals("true")) {
									remoteVersion = json.optString("Ver");
									path = json.optString("Path");
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(3);
								}

							} catch (Exception e) {
								System.out.println(e+"-e----------------------------");
								e.printStackTrace();

							}
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		});
		wstd.start();
	}

	
	/**
	 * Requires both localVersion and remoteVersion to be set. Dots are removed and the digits
	 * compared as integers: local "1.2" becomes 12, remote "1.3" becomes 13, so path is returned;
	 * equal or lower remote returns null.
	 */
	public static String getUpdateManager() {
		int localVersions = Integer.parseInt(localVersion.replace(".", "")) ;
		int remoteVersions = Integer.parseInt(remoteVersion.replace(".", "")) ;
		String address;
		if(remoteVersions>localVersions){
			address=path;
			
		}else
			return null;
		 return address;
		
	}

	public void getResult(final String info, final int i) {

		Thread changge3 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		});
		changge3.start();
	}

	@Override
	protected void onDestroy() {

		// Dismisses any progress dialog shown by message 1 before the superclass tears the
		// activity down.
		stopProgressDialog();
		super.onDestroy();
	}

	class ClickBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Update.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back-key press is consumed and does nothing, so the on-screen ClickBack button
		// is what finishes the activity; other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
