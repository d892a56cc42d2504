/*
 * Backs a settings screen: it opens other screens from row clicks, turns a counting service on or
 * off with a slide switch, empties a cache directory, logs the user out and checks the server for
 * a newer app version. Anything that touches the UI goes through one Handler whose integer codes
 * are posted by click listeners and by the worker thread in getValue. A version check runs 0
 * (progress shown), then getValue posts 4, 5 or 9, and 4 runs getUpdateManager, which posts 1 or
 * 3. Login state and upgrade flags live in shared StaticBean fields and static fields here, and
 * the one intent field is retargeted before each startActivity.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.HomeUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.SlipButton;
import com.lanvezo.view.SlipButton.OnChangedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Set extends BaseActivity {
	
	private TextView tv_msg;
	private ImageButton btnback;
	private TextView txtname;
	private TextView tvVersion;// 版本
	private UpdateManager mUpdateManager;
	/**
	 * Static and shared by every instance; getNewsAnnList uses it to stamp LastNewsTime with the
	 * current time.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Written on the worker thread from the reply's LastNewsTime; a non-empty value makes getValue
	 * post message 90.
	 */
	private String enddate = "";
	private String endtime = "";
	private List<HomeBean> listshow;
	/**
	 * Only printed when the switch is turned off; the loop in notityMe declares its own local i.
	 */
	private static int i = 0;
	/**
	 * Read from prefs "two", defaulting to true, so the switch starts on until the user turns it
	 * off.
	 */
	private Boolean isFirstIns = false;
	private SharedPreferences pref;
	public SharedPreferences pre;
	private SlipButton slipswitch_MSL;

	private SharedPreferences sharedPref;
	/**
	 * Read from prefs "one", defaulting to false; findViews writes it back only as false.
	 */
	private Boolean isFirstIn = false;
	private TextView txttop1;
	private String nameSpace;
	private String methodName;
	/**
	 * Raw reply of the last web-service call, written by the worker thread before it is parsed.
	 */
	private String valcity = null;
	private Intent intent;
	private String result = null;
	/**
	 * Kept apart from codes 0 to 9 so the cache-clean result cannot be mistaken for a
	 * version-check message.
	 */
	private final static int Msg_Clean_Cache = 10;

	private View layLogOut;
	private View layCleanCache;
	private View laySoftSuggestion;

	private Handler handler;
	private LinearLayout ly_NJYS;
	private TextView tv_NJuserYS,tv_NJYS;
 
	//头部版本
	private static String ver = null;
	/**
	 * Installed versionName, filled by findViews and sent as CurrVer; being static, it outlives
	 * this activity.
	 */
	private static String ve = null;
	/**
	 * Download path from the server reply, read by handler case 1 when it builds the
	 * UpdateManager.
	 */
	private static String path = null;
	public static final String VERSION_2 = Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		
		// Relaxes StrictMode so disk or network work on the main thread is not flagged; skipped
		// only when the release string is exactly "2.2".
		if (!VERSION_2.equals("2.2")) {
			// 2.2版本防止闪退
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
		}
		
		
		// The layout must be inflated first, because findViews and getView look up views in it.
		setContentView(R.layout.set);
		findViews();

		getView();
		
		setlistener();
		
		// Must be set before handler case 2 runs, since logout clears the remembered password in
		// it.
		sharedPref = getSharedPreferences("longinvalue", 0);

		// Created with no Looper argument, so it runs on the looper of the thread calling this
		// method; posts from the worker thread in getValue are handled there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						startProgressDialog();
						break;
					case 1:
						// Only reached from getUpdateManager; mode 1 is used when the server marks
						// the upgrade mandatory, 11 otherwise.
						if (StaticBean.NeedUpgrade) {
							if (StaticBean.IsMandatory) {
								// 有更新 强制更新
								mUpdateManager = new UpdateManager(Set.this, path, 1); // 强制更新
								mUpdateManager.checkUpdateInfo();
							} else {
								//有更新 非强制更新
								mUpdateManager = new UpdateManager(Set.this, path, 11);// 不强制更新
								mUpdateManager.checkUpdateInfo();

							}
						}
						break;
					case 2:
						// Logout resets the shared login state: USERID becomes "0" and LOGINBOO
						// false, so the login checks elsewhere fail even though USERID is not
						// empty.
						CommonUtils.cleanDeviceInfoWhenLogOff(Set.this);//登出输入密码的时候清除已经绑定的设备信息
						StaticBean.USERID = "0";
						StaticBean.UserToken = "";
						StaticBean.LOGINBOO = false;
						CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean());
						CommonUtils.setClientCodeCommunityInfo(getApplicationContext(), new IdNameBean());
						CommonUtils.getCommonMenu(Set.this);
						CommonUtils.setBleMACNAString(Set.this, "");
						
						sendBroadcast(new Intent("change_ad_picture"));
						
						sendBroadcast(new Intent("exit_login"));
						
						// Blanks the stored phone and account IDs in prefs "Poly" so they are not
						// offered on the next login.
						final SharedPreferences preferences1=getSharedPreferences("Poly", 0);//清除本地保存的登录用户信息
						SharedPreferences.Editor edit=preferences1.edit();
						edit.putString("SYLoginMobilePhone", "");
						edit.putString("WXUnionID", "");
						edit.putString("WXOpenId", "");
						
						edit.commit();
						LoginActivity.login = 1;
						LoginActivity.logins++;
						intent.setClass(Set.this, LoginActivity.class);
						// If LoginActivity is already in the task, the activities above it are
						// finished instead of stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Putting null for a string key removes it, so "pass" and "customenum" are
						// erased rather than set to empty.
						sharedPref.edit().putBoolean("isrmb", false).putString("pass", null).putString("customenum", null).commit();

						//退出登录清除WebView的Cookie
						CookieSyncManager.createInstance(getApplicationContext());
						// createInstance is called first because older platform releases need it
						// before the cookie manager is used.
						CookieManager.getInstance().removeAllCookie();
						
						startActivity(intent);
						finish();
						break;
					case 3: // 提示已是最新版本
						Toast.makeText(Set.this, "此版本为最新版本", Toast.LENGTH_SHORT).show();
						// These cases only stop the progress dialog;
						// the activity itself stays open.
						stopProgressDialog();
						break;
					case 4:
						// Posted only when both the server version and the local version are
						// non-empty.
						getUpdateManager();
						stopProgressDialog();
						break;
					case 5:
						Toast.makeText(Set.this, "检测出错！", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
						break;
					// Posted by msgData when the parsed news list is empty.
					case 8:
						Toast.makeText(Set.this, "检测出错！", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
						break;
					// Posted when the web-service call itself throws, for example when there is no
					// connection.
					case 9:
						Toast.makeText(Set.this, "检测出错！", Toast.LENGTH_SHORT).show();
						stopProgressDialog();
						break;
					case Msg_Clean_Cache:
						// Success is judged by whether the cache directory is gone after deletion;
						// if it still exists, the failure toast is shown.
						String savePath = CommonUtils.savePath;
						File file = new File(savePath);
						if (file.exists()) {
							ToastUtil.toastShort(Set.this, "清理缓存失败");
						}else {
							ToastUtil.toastShort(Set.this, "清理缓存成功");
						}
						break;
				}
			}
		};
	}
	
	private void setlistener() {
		btnback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		laySoftSuggestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Set.this, SoftSuggestionActivity.class);
				startActivity(intent);
			}
		});
	}

	public void findViews() {
		// If the package lookup fails, ve keeps its old value, null on the first run; a null ve
		// later throws inside getValue's parse block and ends as message 5.
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			ve = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// One shared Intent; every navigation method resets its target class before startActivity.
		intent = new Intent();
		txtname = (TextView) findViewById(R.id.txtname);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// The label uses CommonUtils.getCurrentVersion, not the ve read above.
		tvVersion.setText("V" + CommonUtils.getCurrentVersion(this));
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setVisibility(View.VISIBLE);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		slipswitch_MSL = (SlipButton) findViewById(R.id.main_myslipswitch);//通知打开or关闭
		
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		
		laySoftSuggestion = findViewById(R.id.laySoftSuggestion);
		pref = getSharedPreferences("one", 0);
		pre = getSharedPreferences("two", 0);
		isFirstIn = pref.getBoolean("isFirstIn", false);
		isFirstIns = pre.getBoolean("isFirstIns", true);

		// Trace: isFirstIn true shows off and writes it back as false, so the next run falls to
		// isFirstIns; with the default true the switch shows on and CountService is started;
		// otherwise it shows off.
		if (isFirstIn) {
			slipswitch_MSL.setChecked(false);

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();
		} else if (isFirstIns) {
			slipswitch_MSL.setChecked(true);
			SharedPreferences.Editor editor3 = pre.edit();
			editor3.putBoolean("isFirstIns", true);
			editor3.commit();
			Intent msgIntent = new Intent(Set.this, CountService.class);
			startService(msgIntent);

		} else {
			slipswitch_MSL.setChecked(false);
		}
		// Each toggle is saved in prefs "two" so the next visit restores it; turning it off also
		// cancels all of this app's notifications and stops CountService.
		slipswitch_MSL.SetOnChangedListener("", new OnChangedListener() {

			@Override
			public void OnChanged(String strName, boolean checkState) {

				if (checkState) {
					SharedPreferences.Editor editor3 = pre.edit();
					editor3.putBoolean("isFirstIns", true);
					editor3.commit();
					Intent msgIntent = new Intent(Set.this, CountService.class);
					startService(msgIntent);
				} else {
					SharedPreferences.Editor editor3 = pre.edit();
					editor3.putBoolean("isFirstIns", false);
					editor3.commit();
					Intent msgIntent = new Intent(Set.this, CountService.class);
					NotificationManager n = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					System.out.println(i + "-------------------------");
					n.cancelAll();
					stopService(msgIntent);
				}
			}
		});
		
		layLogOut = findViewById(R.id.layLogOut);
		layLogOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Set.this, LogOut.class);
				startActivity(intent);
			}
		});
		
		layCleanCache = findViewById(R.id.layCleanCache);
		layCleanCache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.showInfoNoticeDialog(Set.this, "您确定要清理缓存吗？");
				// tvConfirm belongs to the dialog just shown, so its listener can only be attached
				// after showInfoNoticeDialog.
				CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						File file = new File(CommonUtils.savePath);
						// Deletion runs on this thread before message 10 is posted, so the check
						// in the handler sees the result.
						CommonUtils.deleteFileOrDirectory(file);
						handler.sendEmptyMessage(Msg_Clean_Cache);
					}
				});
				
			}
		});
		
		getView();

		ly_NJYS = (LinearLayout)findViewById(R.id.ly_NJYS);
		tv_NJuserYS = (TextView)findViewById(R.id.tv_NJuserYS);
		// setFlags replaces all paint flags with underline only; it does not add to them.
		tv_NJuserYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_NJYS = (TextView)findViewById(R.id.tv_NJYS);
		tv_NJYS.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		tv_NJuserYS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent userintent = new Intent(getApplicationContext(), Agreement.class);
				// Type 1 opens the user agreement page and Type 2 the privacy page in the same
				// Agreement screen.
				userintent.putExtra("Type", 1);
				startActivity(userintent);
			}
		});
		tv_NJYS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent yinsiintent = new Intent(getApplicationContext(), Agreement.class);
				yinsiintent.putExtra("Type", 2);
				startActivity(yinsiintent);
			}
		});
		
		// The agreement row is made visible only when pageNameBl is true for either name;
		// otherwise it keeps the visibility set in the layout.
		if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.LMactivity") || CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YueHuaactivity")){//指定包名的应用才显示协议入口
			ly_NJYS.setVisibility(View.VISIBLE);
		}
		
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void notityMe() {
		// 创建通知管理者
		NotificationManager systemService1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 用于创建通知
		Notification.Builder builder = new Notification.Builder(this);
		// 设定builder的一系列属性
		builder.setSmallIcon(R.drawable.logos);// logo
		builder.setContentTitle("通知订阅");// 内容标题
		builder.setWhen(System.currentTimeMillis());// 发送时间
		builder.setDefaults(Notification.DEFAULT_ALL);// 提示提醒方式 铃声和震动
		// 设置点击通知栏之后，通知栏可以自动删去
		builder.setAutoCancel(true);

		Notification notification = builder.build();// 将builder这一些属性让notification执行
		// 状态栏显示效果
		for (int i = 0; i < listshow.size(); i++) {
			Intent intent = new Intent();
			intent.setClass(this, ServiceInfo.class);
			intent.putExtra("i", i);
			intent.putExtra("title", listshow.get(i).getHtitle());
			intent.putExtra("date", listshow.get(i).getHdate());
			intent.putExtra("img", listshow.get(i).getHimg());
			intent.putExtra("info", listshow.get(i).getHinfo());
			PendingIntent pi = PendingIntent.getActivity(this, i, intent, i);
			builder.setContentIntent(pi);
			systemService1.notify(i, notification);// 发送通知
		}

	}

	public void getView() {
		txtname.setText(R.string.set);
	}

	/**
	 * After a login detour, RETURNS plus ACTNUM (1, 2 or 3, set by getPersonal, clickRevisePwd or
	 * ClientCode) reopens the page the user asked for; both flags are reset first so it happens
	 * once. Other ACTNUM values leave RETURNS set.
	 */
	protected void onResume() {
		if (StaticBean.RETURNS) {// 判断是否连续返回
			switch (StaticBean.ACTNUM) {
				case 1:// 个人信息
					if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO)// 判断是否已经登录
						intent.setClass(this, Personal2.class);
					else
						intent.setClass(this, RegisterDialog.class);
					StaticBean.RETURNS = false;
					StaticBean.ACTNUM = 0;
					startActivity(intent);
					break;
				case 2:// 修改密码
					if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO)// 判断是否已经登录
						intent.setClass(this, Revise_Pwd.class);
					else
						intent.setClass(this, RegisterDialog.class);
					StaticBean.RETURNS = false;
					StaticBean.ACTNUM = 0;
					startActivity(intent);
					break;
				case 3:// 客户编码
					if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO)// 判断是否已经登录
						intent.setClass(this, BindClientCode.class);
					else
						intent.setClass(this, RegisterDialog.class);
					StaticBean.RETURNS = false;
					StaticBean.ACTNUM = 0;
					startActivity(intent);
					break;

			}
		}
		super.onResume();
	}

	/**
	 * Takes a View so it can act as a click handler; when logged out, it stores ACTNUM 3 so
	 * onResume can resume the target after login.
	 */
	public void ClientCode(View v) {
		if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO)// 判断是否已经登录
			intent.setClass(this, BindClientCode.class);
		else {
			StaticBean.ACTNUM = 3;// 客户编码标识
			intent.setClass(this, RegisterDialog.class);
		}
		startActivity(intent);
	}

	public void getPersonal(View v) {
		if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO)// 判断是否已经登录
			intent.setClass(this, Personal2.class);
		else {
			StaticBean.ACTNUM = 1;// 个人信息标识
			intent.setClass(this, RegisterDialog.class);
		}
		startActivity(intent);
	}

	/**
	 * The handler does the logout through message 2 after the dialog closes.
	 */
	public void clickExit(View v) {
		CommonUtils.showInfoNoticeDialog(this, "您确定要退出登录吗？");
		CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.dismissInfoNoticeDialog();
				handler.sendEmptyMessage(2);
			}
		});
	}

	public void clickUpdate(View v) {
		getUpdate();
	}

	public void clickRevisePwd(View v) {
		if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO)// 判断是否已经登录
			intent.setClass(this, Revise_Pwd.class);
		else {
			StaticBean.ACTNUM = 2;// 修改密码标识
			intent.setClass(this, RegisterDialog.class);
		}
		startActivity(intent);
	}

	public void clickAbout(View v) {//关于设置页面
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}
	
	public void clickMsg(View v) {//消息推送设置页面弃用

	}

	/**
	 * Message 0 shows the progress dialog before the worker thread starts; messages 3, 4, 5 or 9
	 * close it.
	 */
	public void getUpdate() {
		handler.sendEmptyMessage(0);
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CurrVer", ve);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String methodParameters = jsonObject.toString();
		getValue(StaticBean.URL, nameSpace, methodName, methodParameters, 1);
	}

	/**
	 * Passes num 3, which takes getValue's num > 2 news branch.
	 */
	public void getNewsAnnList() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsAnnList";
		String userid = StaticBean.USERID;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("LastNewsTime", format.format(new Date()) + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String methodParameters = jsonObject.toString();
		getValue(StaticBean.URL, nameSpace, methodName, methodParameters, 3);
	}

	/**
	 * Runs the web-service call on a new thread and reports back only through handler messages;
	 * num 1 is the version check, any num above 2 is the news list. A null reply, IsSuccess
	 * other than "true" or an unreadable reply posts 5, and a failed call posts 9, so the progress
	 * dialog from message 0 is closed in those cases.
	 */
	public void getValue(final String urls, final String nameSpaces, final String methodNames, final String paramss, final int num) {
		new Thread(new Runnable() {
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
					if (valcity != null) {
						try {
							JSONObject obj = new JSONObject(valcity);
							String isSuccess = obj.optString("IsSuccess");
							result = obj.optString("ErrorMessage");
							if (isSuccess.equals("true")) {
								// The news branch posts 90 only for a non-empty LastNewsTime,
								// always posts 80, then parses the list on this worker thread.
								if (num > 2) {
									JSONObject obj2 = new JSONObject(valcity);
									enddate = obj2.optString("LastNewsTime");
									if (!enddate.equals(""))
										handler.sendEmptyMessage(90);
									handler.sendEmptyMessage(80);
									msgData(valcity);
								} else if (num == 1) {
									// The statics are filled before message 4 is posted, because
									// getUpdateManager reads NeedUpgrade and path on the handler
									// thread.
									ver = obj.optString("Ver");
									// 是否需要升级
									StaticBean.NeedUpgrade = obj.optBoolean("NeedUpgrade");
									// 是否强制升级
									StaticBean.IsMandatory = obj.optBoolean("IsMandatory");
									// 下载地址
									path = obj.optString("Path");
									if (ver.equals("") || ve.equals(""))
										handler.sendEmptyMessage(5);
									else
										handler.sendEmptyMessage(4);
								}
							} else {
								handler.sendEmptyMessage(5);
							}
						} catch (Exception excep) {
							System.out.println(excep + "-e----------------------------");
							excep.printStackTrace();// 未知异常
							handler.sendEmptyMessage(5);
						}
					} else
						handler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();// 异常，连不上网
					handler.sendEmptyMessage(9);
				}
			}
		}).start();
	}

	/**
	 * If parsing throws JSONException, listshow stays the empty list created above and neither 7
	 * nor 8 is posted.
	 */
	public void msgData(final String valcity) {
		listshow = new ArrayList<HomeBean>();

		try {
			listshow = HomeUtil.getCity(valcity);
			if (listshow.size() > 0)
				handler.sendEmptyMessage(7);
			else
				handler.sendEmptyMessage(8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: NeedUpgrade true with path non-empty posts 1 (UpdateManager); with an empty path
	 * nothing is posted; NeedUpgrade false posts 3, the up-to-date toast.
	 */
	public void getUpdateManager() {
		if (StaticBean.NeedUpgrade) {
			if (!path.equals(""))
				handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Closes the progress dialog in case a check is still running when the activity goes away.
	 */
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
}
