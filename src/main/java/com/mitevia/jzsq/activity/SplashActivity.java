/*
 * Runs the launch screen. It decides whether to show the first-run introduction, checks
 * connectivity, asks a web service for the current app version, then either logs in with
 * remembered credentials or routes straight to a target screen. Web calls run on plain background
 * threads and report back only through the Handler built in onCreate, whose message codes drive
 * every navigation decision. For that reason onCreate must build the handler and findViews must
 * create the shared intent before getUpdate fires 500 ms later. Results land in static StaticBean
 * fields that later screens read, and StaticBean.NUM also decides whether a 15-second watchdog
 * sends the user to LoginActivity.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private final static String tag = SplashActivity.class.getSimpleName();

	/**
	 * ver holds the server's "Ver" reply and ve the installed versionName read in findViews and
	 * sent as CurrVer; both are static, so they outlive this instance.
	 */
	private static String ver = null;
	private static String ve = null;
	private static String path = null;

	/**
	 * Android release string, compared as an exact string in onCreate.
	 */
	public static final String VERSION = Build.VERSION.RELEASE;
	private ImageView BeginAnimation;
	/**
	 * Shared navigation intent, created in findViews or in the offline branch; handler cases 2, 4,
	 * 5 and 100 and getUpdateManager only call setClass on it, so it must exist before any of them
	 * run.
	 */
	private Intent intent;
	private UpdateManager mUpdateManager;
	private CustomProgressDialog progressDialog;

	private String values = null;
	private String suc = null;
	private String value = null;
	private String methodName;
	private String nameSpace;
	private String valcity = null;
	/**
	 * 2 means username/password login and 3 means client-code login, as built in getValue(); any
	 * other value sends no login request.
	 */
	private int logintype;
	private String result = null;
	private int id = 0;
	private SharedPreferences pref;
	String name = null;
	String pwd = null;
	private Boolean isFirstIn = false;
	/**
	 * The "longinvalue" preferences hold the remembered login under the keys isrmb, name, pass,
	 * logintype and customenum.
	 */
	public SharedPreferences pre;
	private String customenum = null;

	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there even when background
	 * threads send to it; it stays null on the first-run and offline paths.
	 */
	private Handler handler;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// StrictMode is absent on Android 2.2 (API 8); only the exact string "2.2" skips this, and
		// every other release gets all main-thread checks lifted.
		if (!VERSION.equals("2.2")) {
			ThreadPolicy tp = new ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(tp);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tween);

		String appVersion = CommonUtils.getCurrentVersion(this);
		Log.e(tag, "appVersion="+ appVersion
				+",saveVersion="+SharedUtil.getSharedCurrentVersion(SplashActivity.this, appVersion));
		// The saved version defaults to the current one, so a fresh install compares equal and
		// relies on the first-in default of true; an upgrade such as saved "1.0" against "1.1"
		// forces the introduction again.
		if(!SharedUtil.getSharedCurrentVersion(SplashActivity.this, appVersion)
				.equals(appVersion)){
			SharedUtil.setSharedIsFirstIn(this, true);
		}
		SharedUtil.setSharedCurrentVersion(this, appVersion);
		// The flag is cleared before leaving, so the introduction shows once per installed
		// version.
		if(SharedUtil.getSharedIsFirstIn(this, true)){
			SharedUtil.setSharedIsFirstIn(this, false);
			Intent intent = new Intent(SplashActivity.this, FirstInActivity.class);
			startActivity(intent);
			finish();
		}else{
			if (checkhttp(SplashActivity.this)) {
				findViews();
				pre = getSharedPreferences("longinvalue",
						Context.MODE_PRIVATE);
				// Codes 0 and 1 arm the watchdog through 7; 30 and 40 continue to the login
				// decision; 4 and 50 enter the app; 2, 5 and 100 open the login page; 3, 107 and
				// 108 only give feedback and leave the splash open.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {

						switch (msg.what) {
						case 0:
							handler.sendEmptyMessage(7);
							break;
						case 1:
							handler.sendEmptyMessage(7);
							break;
						case 2:
							// Common fallback destination for empty credentials, parse errors and
							// the watchdog.
							intent.setClass(SplashActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							SplashActivity.this.finish();
							break;
						case 3:
							Toast.makeText(SplashActivity.this, "登录失败", 3000)
									.show();
							break;
						case 30:
							getUpdateManager();
							break;
						case 4:
							// Setting NUM to 1 makes the watchdog's NUM < 1 test fail; a non-empty
							// PushUrl wins over the ToApp codes, and TabMainActivity is the
							// default.
							StaticBean.NUM = 1;
							if (!"".equals(StaticBean.PushUrl)) {
								intent.setClass(SplashActivity.this,
										Home_Info_Show1.class);
							} else {
								if ("wyf".equals(StaticBean.ToApp)) {
									intent.setClass(SplashActivity.this,
											Arrearage_Quiry.class);
								} else if ("tck".equals(StaticBean.ToApp)) {
									intent.setClass(SplashActivity.this,
											Park.class);
								} else if ("yj".equals(StaticBean.ToApp)) {
									intent.setClass(SplashActivity.this,
											PrepayPropertyFeeActivity.class);
								} else {
									intent.setClass(SplashActivity.this,
											TabMainActivity.class);
								}
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SplashActivity.this.startActivity(intent);
							SplashActivity.this.finish();
							break;
						// 30 and 40 both continue into getUpdateManager, while 50 opens
						// TabMainActivity without trying the remembered login.
						case 40:
							getUpdateManager();
							break;
						case 50:
							startActivity(new Intent(SplashActivity.this,
									TabMainActivity.class));
							SplashActivity.this.finish();
							break;
						// value holds the server's ErrorMessage, stored by getRegistr just before
						// it sent 5.
						case 5:
							Toast.makeText(SplashActivity.this,
									"" + SplashActivity.this.value, 3000)
									.show();
							intent.setClass(SplashActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SplashActivity.this.startActivity(intent);
							SplashActivity.this.finish();
							break;
						case 100:
							// Raising NUM to 100 puts it above the watchdog threshold before the
							// login page opens.
							StaticBean.UPDATE = 1;
							StaticBean.NUM = 100;
							intent.setClass(SplashActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SplashActivity.this.startActivity(intent);
							SplashActivity.this.finish();
							break;
						case 107:
							// msg.obj carries the text from getValue's outer catch; the confirm
							// button only closes the dialog, so the splash stays until the
							// watchdog fires.
							CommonUtils.showConfirmInfoNoticeDialog(SplashActivity.this, msg.obj.toString());
							CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommonUtils.dismissInfoNoticeDialog();
								}
							});
							break;

						case 108:
							CommonUtils.showConfirmInfoNoticeDialog(SplashActivity.this, "网络连接超时，请稍后再试");
							CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommonUtils.dismissInfoNoticeDialog();
								}
							});
							break;
						case 6:
							// 启动超时：仍停在启动页时转到登录页
							if (!SplashActivity.this.isFinishing()) {
								handler.sendEmptyMessage(2);
							}
							break;
						case 7:
							// Watchdog: 15000 ms after getUpdate sends 1, if no login success has
							// raised NUM to 1 or more, it sends 6, then 2, which opens
							// LoginActivity.
							new Handler().postDelayed(new Runnable() {

								public void run() {
									if (StaticBean.NUM < 1) {
										handler.sendEmptyMessage(6);
									}
								}
							}, 15000);
							break;
						}
					};
				};
				// getUpdate runs on the main thread; it only sends message 1 and builds the
				// request, and the network call itself moves to a background thread.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						getUpdate();
					}
				}, 500);

			} else {
				// findViews does not run on this path, so the intent is created here.
				intent = new Intent();
				intent.setClass(SplashActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * Called from getUpdateManager with remembered values; type 2 skips the request only when both
	 * name and pwd are empty, so one filled field still attempts login, and other types leave the
	 * watchdog to reach the login page after 15 s.
	 */
	public void getLogin() {
		if (logintype == 2) {
			if (name.equals("") && pwd.equals("")) {
				handler.sendEmptyMessage(2);
			} else {
				getValue();
			}
		} else if (logintype == 3) {
			if (customenum.equals("")) {
				handler.sendEmptyMessage(2);
			} else {
				getValue();
			}
		}
	}

	public void getUpdate() {// 获取版本信息

		// Sending 1 arms the watchdog before the version request starts.
		handler.sendEmptyMessage(1);
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		JSONObject param = new JSONObject();
		// 1 passes the num <= 2 test in getValue, so the version fields are read from the reply.
		int t = 1;
		try {
			param.put("CurrVer", ve);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String se = param.toString();
		System.out.println(se + "-----------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, se, t);
	}

	public void getUpdateManager() {// 按保存的登录信息自动登录，否则直接进入对应页面
		// When isrmb is true, the stored login is loaded and tried; otherwise the user enters as
		// guest with USERID "0" and the same routing as case 4.
		pre = getSharedPreferences("longinvalue",
				Context.MODE_PRIVATE);
		System.out.println(pre);
		if (pre.getBoolean("isrmb", false) == true) {
			name = pre.getString("name", null);
			pwd = pre.getString("pass", null);
			logintype = pre.getInt("logintype", 0);
			customenum = pre.getString("customenum", null);
			getLogin();
		} else {
			StaticBean.USERID = "0";
			if (!"".equals(StaticBean.PushUrl)) {
				intent.setClass(SplashActivity.this, Home_Info_Show1.class);
			} else {
				if ("wyf".equals(StaticBean.ToApp)) {
					intent.setClass(SplashActivity.this, Arrearage_Quiry.class);
				} else if ("tck".equals(StaticBean.ToApp)) {
					intent.setClass(SplashActivity.this, Park.class);
				} else if ("yj".equals(StaticBean.ToApp)) {
					intent.setClass(SplashActivity.this,
							PrepayPropertyFeeActivity.class);
				} else {
					intent.setClass(SplashActivity.this, TabMainActivity.class);
				}
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/** 发送网络数据 **/
	public void getValue(final String urls, final String nameSpaces,
						 final String methodNames, final String paramss, final int num) {
		// Every outcome goes back as a handler message: a success reply with non-empty Ver and ve
		// sends 40, a success with either empty sends 50, IsSuccess other than "true" or a null
		// reply sends 30, unparsable JSON sends 40, and an exception from the call sends 107 with
		// text.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, paramss);
					if (valcity != null) {
						Log.e("cyx",valcity);
						try {
							JSONObject item = new JSONObject(valcity);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");
							// optString gives "" for a missing IsSuccess, so such a reply counts
							// as a failure and goes to 30.
							if (suc.equals("true")) {
								if (num <= 2) {
									ver = item.optString("Ver");
									StaticBean.NeedUpgrade = item
											.optBoolean("NeedUpgrade");
									StaticBean.IsMandatory = item
											.optBoolean("IsMandatory");
									StaticBean.UPDATEURL = item
											.optString("Path");
									// For example, Ver "2.0" with ve "1.9" sends 40, going on to
									// the login decision, while an empty Ver sends 50 and skips
									// it; the upgrade flags are only stored in StaticBean, not
									// compared here.
									if (!ver.equals("") && !ve.equals("")) {
										handler.sendEmptyMessage(40);
									} else {
										handler.sendEmptyMessage(50);
									}
								}
							} else {
								handler.sendEmptyMessage(30);
							}

						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							e.printStackTrace();
							handler.sendEmptyMessage(40);
						}
					} else {
						handler.sendEmptyMessage(30);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(107,"网络通信异常，请稍后再试").sendToTarget();
				}

			}
		}).start();
	}

	/** 发送网络数据 **/
	public void getValue() {
		// Type 3 sends LoginType and ClientCode, and type 2 sends LoginType, an empty PhoneNumber,
		// UserName and Password. A null reply sends 3, which only shows a toast, a socket timeout
		// sends 108, and any other exception sends 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					SplashActivity.this.nameSpace = "http://tempuri.org/";
					SplashActivity.this.methodName = "UserLogin";
					if (SplashActivity.this.logintype == 3) {
						JSONObject param = new JSONObject();
						param.put("LoginType", 3);
						param.put("ClientCode", customenum);
						String se = param.toString();

						SplashActivity.this.values = WebServiceUtil
								.CallWebService(StaticBean.URL,
										SplashActivity.this.nameSpace,
										SplashActivity.this.methodName, se);
						if (SplashActivity.this.values != null) {
							getRegistr(SplashActivity.this.values);
						} else {
							handler.sendEmptyMessage(3);
						}

					} else if (SplashActivity.this.logintype == 2) {
						JSONObject param = new JSONObject();
						param.put("LoginType", 2);
						param.put("PhoneNumber", "");
						param.put("UserName", name);
						param.put("Password", pwd);
						String se = param.toString();

						SplashActivity.this.values = WebServiceUtil
								.CallWebService(StaticBean.URL,
										SplashActivity.this.nameSpace,
										SplashActivity.this.methodName, se);

						if (SplashActivity.this.values != null) {
							getRegistr(SplashActivity.this.values);
						} else {
							handler.sendEmptyMessage(3);
						}
					}

				} catch (SocketTimeoutException e) {
					handler.sendEmptyMessage(108);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Runs on getValue's background thread and touches only statics, preferences, a broadcast and
	 * handler messages; success sends 4, a reply other than "true" sends 5, and a parse error
	 * sends 2.
	 */
	public void getRegistr(String str) {

		if (str != null) {
			Log.e("login",str);
				try {
					JSONObject item = new JSONObject(str);
					suc = item.optString("IsSuccess");
					value = item.optString("ErrorMessage");
					if (suc.equals("true")) {
						StaticBean.USERID = item.optString("UserId");
						StaticBean.LOGINBOO = true;
						// 10 is above the watchdog threshold, so a later timeout no longer
						// redirects.
						StaticBean.NUM = 10;
						CountService.USERID = item.optString("UserId");
						StaticBean.TITLE = item.optString("Title");
						StaticBean.NAME = item.optString("CustomerName");
						StaticBean.PHONE = item.optString("PhoneNum");
						StaticBean.USERNECHEN = name;
						StaticBean.ClientCode = item.optString("ClientCode");
						StaticBean.EKey = item.optString("Ekey");
						// The saved company id defaults to -1, so with nothing stored a reply id
						// of 12 is saved and the broadcast is sent.
						if (item.optInt("PropertyCompanyID") != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), -1)) {
							SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), item.optInt("PropertyCompanyID"));
							//如果缓存公司Id与当前的公司Id有所改变，发送广播通知界面做改变
							sendBroadcast(new Intent("property_company_id_changed"));
						}
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					System.out.println(e + "-e----------------------------");
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

		}

	}

	public void findViews() {
		// ve keeps its previous value if the package lookup fails.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			ve = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This intent is the one the handler and getUpdateManager later reuse.
		intent = new Intent();
		BeginAnimation = (ImageView) findViewById(R.id.beginAnimation);
		Animation animationCenter = AnimationUtils.loadAnimation(
				SplashActivity.this, R.anim.fesein);
		BeginAnimation.startAnimation(animationCenter);
		animationCenter.setFillBefore(false);
		// Fill-after keeps the image at the animation's final frame once the fade ends.
		animationCenter.setFillAfter(true);

		// Push registration uses the "api_key" meta-data value of this app.
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(SplashActivity.this, "api_key"));
	}

	/**
	 * On animation end, reads isFirstIn from the "myActivityName" preferences and clears it the
	 * first time; both branches open LoginActivity.
	 */
	class textAnmiListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			pref = getSharedPreferences("myActivityName", 0);
			isFirstIn = pref.getBoolean("isFirstIn", true);

			Intent intent = new Intent();
			if (isFirstIn) {

				intent.setClass(SplashActivity.this, LoginActivity.class);

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("isFirstIn", false);
				editor.commit();

			} else {

				intent.setClass(SplashActivity.this, LoginActivity.class);
			}
			startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SplashActivity.this.finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing connectivity service or a
	 * null info array gives false.
	 */
	public boolean isNetworkAvailable(Activity mActivity) {
		Context context = mActivity.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * checkhttp returns exactly what isNetworkAvailable returns for the same activity.
	 */
	public boolean checkhttp(Activity activity) {
		if (!isNetworkAvailable(activity)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
