/*
 * Base class for the app's activities. On creation it hides the title bar, styles the system bar
 * for most subclasses, and then either relaunches the tab main screen or calls the subclass's
 * setUpViewAndData, depending on the app status. It also runs a location-to-community flow:
 * startToLocate resets the coordinates and posts a message to the private handler. The handler
 * calls getLocationCommunityInfo, whose web-service reply is either parsed here into a
 * switch-community dialog or broadcast as "request_community_info". Shared helpers cover a
 * per-activity progress dialog, a static progress dialog shared across activities, confirm
 * dialogs, update checks and a double-press back exit.
 */
package com.mitevia.jzsq.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.CommunityChangeActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.common.FifthActivity;
import com.mitevia.jzsq.framework.common.FirstActivity;
import com.mitevia.jzsq.framework.common.FirstInActivity;
import com.mitevia.jzsq.framework.common.FourthActivity;
import com.mitevia.jzsq.framework.common.MineActivityCommon;
import com.mitevia.jzsq.framework.common.SecondActivity;
import com.mitevia.jzsq.framework.common.SplashActivity;
import com.mitevia.jzsq.framework.common.ThirdActivity;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description activity基类。
 */
public abstract class BaseActivity extends Activity {
	private final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Not assigned in this class, so it stays 0 unless a subclass sets it; it is only read when
	 * passed as the "locType" extra in turnToSelectCommunity.
	 */
	protected int locType;
	private CustomProgressDialog progressDialog;
	private UpdateManager mUpdateManager;
	/**
	 * Chooses where a community reply goes. When true and StaticBean.SwitchMode is 0, the reply is
	 * parsed here and may show a dialog; otherwise it is broadcast.
	 */
	public boolean isLocationInfoUseInMainActivity = true; // 主页点击切换小区做特殊处理
	public String communityInfo;
	/**
	 * Static, so one dialog is shared by every activity. It keeps the Context it was first built
	 * with until stopBleProgressDialog clears it.
	 */
	public static CustomProgressDialog BleprogressDialog;
	/**
	 * Static, so its value is shared by all instances and survives switching between activities.
	 */
	protected static String backToWhichPage = "";
	protected final static String Back_HomePage = "home_page";
	protected final static String Back_Shopping = "shopping";
	/**
	 * Used by turnToSelectCommunity. onActivityResult here only forwards to super, so acting on
	 * the result is up to subclasses.
	 */
	protected static final int RequestCode_Change_Community = 10;
	/**
	 * initLocation resets both coordinates to 0.0, and the handler treats both being 0 as having
	 * no position.
	 */
	public double latitude = 0.0;
	public double longitude = 0.0;
	/**
	 * The value of the message posted by initLocation; the handler's other cases use the literal
	 * values 105 and 107.
	 */
	private final int Msg_Location_Finish = 11;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 200 comes back from a location permission request. If either fine or coarse
		// location is granted, locating starts in non-main-page mode, so the reply is broadcast. A
		// denial does nothing.
		switch (requestCode) {
			case 200:
				if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					startToLocate(false);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Every subclass outside this list gets initSystemBar and setStatusTextColor(true); the
		// listed screens keep the default bars.
		if (!(this instanceof HomePageActivity)
				&& !(this instanceof ServiceActivity)
				&& !(this instanceof MineActivityStandard)
				&& !(this instanceof SplashActivity)
				&& !(this instanceof com.mitevia.jzsq.framework.standard.SplashActivity)
				&& !(this instanceof FirstInActivity)
				&& !(this instanceof com.mitevia.jzsq.framework.standard.FirstInActivity)
				&& !(this instanceof FirstActivity)
				&& !(this instanceof SecondActivity)
				&& !(this instanceof ThirdActivity)
				&& !(this instanceof FourthActivity)
				&& !(this instanceof FifthActivity)
				&& !(this instanceof RegisterDialog)
				&& !(this instanceof Buy)) {
			CommonUtils.initSystemBar(this);
			CommonUtils.setStatusTextColor(true, this);
		}

		// A status other than -1 or 2 runs neither branch, so setUpViewAndData is skipped. On -1
		// the subclass setup is also skipped, and the app is relaunched instead.
		int appStatus = AppStatusManager.getInstance().getAppStatus();
		switch (appStatus) {
			case -1:
				/*这种情况一般是被系统回收内存被系统杀死了或者第一次打开APP，APP的所有内存数据和状态都需要重新加载*/
				restartApp();
				break;
			case 2:
				/*APP正常后台切前台处理逻辑*/
				setUpViewAndData();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The TabMainActivity variant is chosen by SharedUtil.getIsCommonVersion, which defaults to
	 * true. The current activity is not finished by this call.
	 */
	protected void restartApp() {
		Intent intent;
		if (SharedUtil.getIsCommonVersion(this, true)) {
			intent = new Intent(this, com.mitevia.jzsq.framework.common.TabMainActivity.class);
		} else {
			intent = new Intent(this, com.mitevia.jzsq.framework.standard.TabMainActivity.class);
		}
		intent.putExtra("key_home_action", 1);
		startActivity(intent);
	}

	/**
	 * No location provider is queried here. The coordinates are zeroed and the finish message is
	 * posted, so the handler takes the no-position branch unless something changes the coordinates
	 * before the message runs.
	 */
	protected void initLocation() {
		longitude = 0.0;
		latitude = 0.0;
		Message message = handler.obtainMessage(Msg_Location_Finish);
		handler.sendMessage(message);
	}

	/**
	 * Returns without locating when the package name matches any of the five listed names and the
	 * stored agreement version is still the default "0".
	 */
	protected void startToLocate(boolean locationInfoUseInMainActivity) {
		if ((CommonUtils.pageNameBl(this, "com.lanvezo.FXactivity") ||
				CommonUtils.pageNameBl(this, "com.lanvezo.activity") ||
				CommonUtils.pageNameBl(this, "com.mitevia.polypass") ||
				CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity") ||
				CommonUtils.pageNameBl(this, "com.lanvezo.LMactivity"))
				&& SharedUtil.getAgreementVersion(this, "0").equals("0"))
			return;
		initLocation();
		// Setting the mode after initLocation still works, because sendMessage only enqueues the
		// message; the handler runs it after this method returns.
		isLocationInfoUseInMainActivity = locationInfoUseInMainActivity;
	}

	/**
	 * A null input is ignored. JSON errors are caught and printed, leaving the static ID and
	 * communityInfo as they were.
	 */
	private void parseCommunityListInfo(String communityList) {
		if (communityList == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(communityList);
			IdNameBean community = new IdNameBean();
			community.setId(jsonObject.optInt("LocationCommunityID"));
			community.setName(jsonObject.optString("LocationCommunityName"));

			StaticBean.LocationCommunityID = jsonObject.optInt("LocationCommunityID");

			communityInfo = communityList;

			// Example: for {"LocationCommunityID":5,"LocationCommunityName":"A"}, the dialog
			// appears only if the stored default community id is 0; with default id 3 nothing is
			// shown. An empty name instead shows a notice that leads to manual selection.
			if (isLocationInfoUseInMainActivity) {
				if (!TextUtils.isEmpty(community.getName())) {
					if (CommonUtils.getDefaultCommunity(this).getId() == 0) {
						showLocationCommunityDialog(this, community);
					}
				} else {
					CommonUtils.showConfirmInfoNoticeDialog(this, "快速定位小区失败，您可前往手动选择当前小区", false,
							new OnDialogButtonClickListener() {
								@Override
								public void onConfirm() {
									turnToSelectCommunity();
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The layout's tvCancel is used as the "切换" (switch) button, and tvConfirm as "重新选择" (choose
	 * again).
	 */
	public void showLocationCommunityDialog(final Context context, final IdNameBean community) {
	    String title = "为您定位到小区：" + community.getName() + "，\n" + "是否切换到该小区？";
	    View view = LayoutInflater.from(context).inflate(
	            R.layout.jz_dialog_info_notice, null);
	    TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
	    tvMessage.setText(title);
	    TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
	    TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
	    tvCancel.setText("切换");
	    tvConfirm.setText("重新选择");

	    final AlertDialog infoNoticeDialog = new AlertDialog.Builder(context).setView(view)
	        .create();

	    infoNoticeDialog.show();

	    // Switching saves the community as the default, sets the title and reloads the common
	    // menu. The dialog is dismissed only when the menu load reports completion.
	    tvCancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            CommonUtils.setDefaultCommunityInfo(context, community);
				StaticBean.TITLE = community.getName();
				CommonUtils.getCommonMenu(BaseActivity.this, new CommonUtils.OnMenuLoadCompletedListener() {
					@Override
					public void onMenuLoadCompleted() {
						infoNoticeDialog.dismiss();
					}
				});
	        }
	    });

	    tvConfirm.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            turnToSelectCommunity();
	            infoNoticeDialog.dismiss();
	        }
	    });

	}

	// 修改窗口亮度
	public void changeWindowBrightness() {
		// Sets brightness to 0.85 on the 0 to 1 scale for this window only, not the system
		// setting.
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.screenBrightness = 0.85f;
		mWindow.setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 跳转到手动选择小区
	 */
	public void turnToSelectCommunity() {
		// communityInfo is the last parsed raw reply and is null if none has been parsed yet; the
		// result returns with request code 10.
		Intent intent = new Intent(this, CommunityChangeActivity.class);
		intent.putExtra("communityInfo", communityInfo);
		intent.putExtra("locType", locType);
		startActivityForResult(intent, RequestCode_Change_Community);
	}

	public void getLocationCommunityInfo() {
		// Without a network it shows a toast, closes the progress dialog and sends nothing.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			stopProgressDialog();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// UserId is 0 when USERID is empty; otherwise it is parsed as an integer.
			jsonObject.put("UserId", TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("lgn", longitude);
			jsonObject.put("lat", latitude);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A web-service call to GetCommunitiesByPosition, with the JSON object sent as a single
		// string argument.
		WebServiceRequest request = new WebServiceRequest(
				StaticBean.URL,
				"http://tempuri.org/",
				"GetCommunitiesByPosition", jsonObject.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object json) {
				// Both callbacks close the progress dialog first. The routing below matches
				// handler case 105.
				stopProgressDialog();
				if (isLocationInfoUseInMainActivity && StaticBean.SwitchMode == 0) {
					parseCommunityListInfo(json.toString());
				} else {
					Intent intent = new Intent("request_community_info");
					intent.putExtra("communityInfo", "" + json.toString());
					sendBroadcast(intent);
				}
			}

			@Override
			public void onError(RequestException e) {
				stopProgressDialog();
				ToastUtil.toastShort(BaseActivity.this, "网络异常，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Starts MineActivityCommon from the given activity, which need not be this one.
	 */
	protected void selfInfoBtnClick(Activity activity) {
		Intent intent = new Intent(activity, MineActivityCommon.class);
		activity.startActivity(intent);
	}

	/**
	 * 是否有新版本
	 */
	protected void hasNewVersion() {
		// Does nothing unless StaticBean.NeedUpgrade is set. IsMandatory only picks the mode value
		// handed to UpdateManager.
		if (StaticBean.NeedUpgrade) {
			if (StaticBean.IsMandatory) {
				mUpdateManager = new UpdateManager(this, StaticBean.UPDATEURL, 1);
				mUpdateManager.checkUpdateInfo();// 强制升级
			} else {
				mUpdateManager = new UpdateManager(this, StaticBean.UPDATEURL, 11);
				mUpdateManager.checkUpdateInfo();// 非强制升级
			}
		}
	}

	/**
	 * Called from onCreate only when the app status is 2.
	 */
	protected abstract void setUpViewAndData();

	/**
	 * Builds the shared dialog on the first call with the given context; later calls reuse it,
	 * even from another activity, until it is stopped. A null or empty msg shows "加载中...".
	 * Exceptions from show() are caught and printed.
	 */
	public static void startProgressBleDialog(Context context, String msg) {
		if (BleprogressDialog == null) {
			BleprogressDialog = new CustomProgressDialog(context);
		}
		if (BleprogressDialog != null) {
			if (TextUtils.isEmpty(msg)) {
				BleprogressDialog.setMessage("加载中...");
			} else {
				BleprogressDialog.setMessage(msg);
			}
			try {
				BleprogressDialog.setCanceledOnTouchOutside(false);
				BleprogressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing the field makes the next start build a new dialog with a fresh context.
	 */
	public static void stopBleProgressDialog() {
		if (BleprogressDialog != null) {
			BleprogressDialog.dismiss();
			BleprogressDialog = null;
		}
	}

	/**
	 * When the activity is finishing, the message is still set and the dialog kept, but it is not
	 * shown.
	 */
	public void startProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
		}
		if (progressDialog != null) {
			if (TextUtils.isEmpty(msg)) {
				progressDialog.setMessage("加载中...");
			} else {
				progressDialog.setMessage(msg);
			}
			if (!isFinishing()) {
				progressDialog.show();
			}
		}
	}

	public void startProgressDialog() {
		startProgressDialog("");
	}

	/**
	 * Once the field is null, further calls do nothing. onDestroy and the network callbacks may
	 * call this more than once.
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Nothing is shown when the activity is finishing. With needCancel false the cancel button is
	 * hidden, and with a null listener tapping confirm leaves the dialog open.
	 */
	public void showConfirmInfoNoticeDialog(String message, final boolean needCancel, final OnDialogButtonClickListener clickListener) {
		if (isFinishing()) {
			return;
		}

		View view = LayoutInflater.from(this).inflate(
				R.layout.jz_dialog_delete_car, null);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();

		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);

		TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!needCancel) {
			tvCancel.setVisibility(View.GONE);
		}

		TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onConfirm();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Receives the confirm tap from dialogs built by showConfirmInfoNoticeDialog and by
	 * CommonUtils.showConfirmInfoNoticeDialog.
	 */
	public interface OnDialogButtonClickListener {
		public void onConfirm();
	}

	/**
	 * When true, onKeyDown turns back presses into the double-press exit to the home screen.
	 */
	public boolean isKeyBack = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 107:
					stopProgressDialog();
					ToastUtil.toastShort(BaseActivity.this, msg.obj + "");
					break;
				case Msg_Location_Finish:
					// With no position, it checks the top activity of the top task. A null or
					// empty task list counts as TabMainActivity. Off that screen, with either of
					// the two package names and agreement "0", it returns without requesting;
					// exceptions fall through to the request.
					if (latitude == 0 && longitude == 0) {
						stopProgressDialog();
						try {
							boolean isTabMainActivity;
							ActivityManager am = (ActivityManager) BaseActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							if (runningTasks != null && runningTasks.size() != 0 && (!runningTasks.get(0).topActivity.getClassName().contains("TabMainActivity"))) {
								isTabMainActivity = false;
							} else {
								isTabMainActivity = true;
							}
							if (!isTabMainActivity &&
									(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity")
											|| CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass"))
									&& "0".equals(SharedUtil.getAgreementVersion(getApplicationContext(), "0")))
								return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Stores the coordinates as strings before the request is sent.
							CommonUtils.setlongitudeANDlatitude(BaseActivity.this, String.valueOf(longitude), String.valueOf(latitude));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached on every path except the early return above.
					getLocationCommunityInfo();
					break;
				// Same routing as the web-service onResponse; a null msg.obj becomes the text
				// "null".
				case 105:
					stopProgressDialog();
					if (isLocationInfoUseInMainActivity && StaticBean.SwitchMode == 0) {
						parseCommunityListInfo(msg.obj + "");
					} else {
						Intent intent = new Intent("request_community_info");
						intent.putExtra("communityInfo", "" + msg.obj);
						sendBroadcast(intent);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Example with isKeyBack true: a back press at 10000 ms is more than 2000 ms after preTime 0,
	 * so it toasts and sets preTime. A second press at 11500 (1500 ms later) opens the home
	 * screen. The activity is not finished, and the event is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isKeyBack) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			long timeInterval = System.currentTimeMillis() - preTime;
			if (timeInterval > 2000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
			} else {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 makes the first
	 * press always toast.
	 */
	private long preTime = 0;

	@Override
	protected void onDestroy() {
		// Closes only the per-activity dialog; the static shared dialog is left as it is.
		super.onDestroy();
		stopProgressDialog();
	}
}
