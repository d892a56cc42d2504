/*
 * Hosts the app's main screen: a TabHost whose five bottom radio buttons are built from
 * StaticBean.menuList, each either a real tab showing an activity or a button that launches a page
 * by menu code, with login checks before pages that need it. It also registers a broadcast
 * receiver that rebuilds the menu, switches tabs or fetches data when other screens send the
 * listed actions, and drives door opening by server call, by Bluetooth, or both, depending on each
 * door's model. Replies from worker threads and the Bluetooth helper come back through Blehandler
 * on the main thread. Much of the state lives in StaticBean statics, so the current tab, menu
 * modes and door list are shared with other screens.
 */
package com.mitevia.jzsq.framework.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.opendoor.BluetoothLeService;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorBluetoothUtil2;
import com.mitevia.jzsq.activity.opendoor.OpenDoorCommon;
import com.mitevia.jzsq.adapter.BleSeleListviewAdapter;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.BottomMenuBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.even.StartMainActivitySuccess;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DialogUtil;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.SelectDialog;
import com.lanvezo.view.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMainActivity extends TabActivity {
	/**
	 * Used both as the tab tag and as the indicator label in setTabContent, and stored in
	 * StaticBean.checkedMenu so onRestart can restore the selected tab.
	 */
	public final static String TAB_ONE = "TAB_ONE";
	public final static String TAB_TWO = "TAB_TWO";
	public final static String TAB_THREE = "TAB_THREE";
	public final static String TAB_FOUR = "TAB_FOUR";
	public final static String TAB_FIVE = "TAB_FIVE";

	private static final String TAG = TabMainActivity.class.getSimpleName();
	private final static String Tag_JiaoTingCheFei = "jtcf";
	private final static String Tag_KaiMen = "km";
	private final static String Tag_HuJiaoWuYe = "hjwy";

	// 五个单选框
	private RadioButton one;
	private RadioButton two;
	private RadioButton three;
	private RadioButton four;
	private RadioButton five;

	private Intent intent = null;
	/**
	 * Static so other classes can reach the tab host; it is assigned in initViews and rebuilt by
	 * initBottomMenu each time the menu changes.
	 */
	public static TabHost mth;
	private MyReceiver mReceiver;

	private String tag = "OpenDoor";

	/**
	 * Set by turnToLogin: true only when the login screen was opened from the fourth button, false
	 * for any other button.
	 */
	public static boolean isAroundSelected = false;// 是否点击了周边
	static BluetoothLeService mBluetoothLeService;
	private View layOneTouch;

	private List<Bluetoothdevice> deviceList = new ArrayList<Bluetoothdevice>();
	/**
	 * Door names for the picker in showBleList; after filling, it holds the last-opened doors
	 * first, followed by the entries from listBleName0.
	 */
	private ArrayList<String> listBleName = new ArrayList<String>();
	private ArrayList<String> listBleName0 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When AppStatusManager reports -1, the screen is not built at all and the app goes back
		// to SplashActivity, so the views, receiver and menu are only set up in the normal path.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int appStatus = AppStatusManager.getInstance().getAppStatus();
		if (appStatus == -1) {
			restartApp();
		} else {
			setUpViewAndData();
		}
	}

	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_tabhost_common);
		CommonUtils.initSystemBar(this);
		CommonUtils.setStatusTextColor(true, this);
		ApplicationManager.pushActivity(this); // 保存activity
		// Gives the Bluetooth helper this activity, the root layout and Blehandler; onResume
		// repeats this and onPause unregisters it, so the helper is only attached while the screen
		// is in front.
		OpenDoorBluetoothUtil2.getIntance().init(this,
				findViewById(R.id.lymaintabhost), Blehandler);
		// 获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size and density are copied into DisplayUtil statics for other screens to use.
		DisplayUtil.DisplayWidth = dm.widthPixels;
		DisplayUtil.DisplayHeight = dm.heightPixels;
		DisplayUtil.DisplayDensity = dm.density;
		// initViews must run before the receiver is registered, because several broadcast actions
		// call switchTabByTag or initBottomMenu, which use the radio buttons and mth.
		initViews();
		// 全局注册服务类型改变事件
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("service_type_changed");
		filter.addAction("tab_zhoubian");
		filter.addAction("tab_wode");
		filter.addAction("login_not_bind_client_code");
		filter.addAction("change_default_community");
		filter.addAction("finishchange");
		filter.addAction("hujiaowuye");
		filter.addAction("login_success");
		filter.addAction("exit_login");
		filter.addAction("ACCESS_LOCATION");
		filter.addAction("get_CustomerTempInfo");
		// Registered here and unregistered in onDestroy; when onCreate took the restart path this
		// never runs, which is why onDestroy checks mReceiver for null.
		registerReceiver(mReceiver, filter);
		onCreateSuccess();
		// The temporary-customer check runs only for this package name and only when a user id is
		// already known.
		if(CommonUtils.pageNameBl(this, "com.lanvezo.YanMeiactivity")){
			if(!TextUtils.isEmpty(StaticBean.USERID)){
				GetCustomerTempInfo();//检查是否有临时用户信息可以完善
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 201 only goes on to ask for location when the package is not one of the two
		// named here or the stored agreement version is not "0".
		if(requestCode == 201) {
			if ((CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity")
					|| CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass"))
					&& "0".equals(SharedUtil.getAgreementVersion(getApplicationContext(), "0"))) {
				return ;
			}
			// Either location permission missing triggers a request for both under code 200, which
			// this method does not handle further.
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
			}
		}
	}

	protected void restartApp(){
		Intent intent = new Intent(TabMainActivity.this, SplashActivity.class);
		// finish() removes this tab screen so going back from the splash screen does not return to
		// a half-built main screen.
		startActivity(intent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Another screen can bring this activity back with key_home_action set to 1 to restart the
		// app from the splash screen; any other value, or no extra, is ignored.
		int backToHomeAction = intent.getIntExtra("key_home_action", 0);
		if (backToHomeAction == 1){//重新启动app
			restartApp();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the Bluetooth enable prompt started by openDoor; on acceptance the
		// door screen opens, on refusal a toast explains why opening by Bluetooth is not possible.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtil.toastShort(TabMainActivity.this,"您拒绝打开蓝牙,无法通过蓝牙开门");
			}
			if (resultCode == Activity.RESULT_OK) {
				intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-selects the tab stored in StaticBean.checkedMenu, because button-mode clicks uncheck
		// their radio button and leave no button checked while another page is in front.
		switchTabByTag(StaticBean.checkedMenu);
	}

	@Override
	protected void onResume() {
		OpenDoorBluetoothUtil2.getIntance().init(this,
				findViewById(R.id.lymaintabhost), Blehandler);
		CommonUtils.PushToFunction(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		OpenDoorBluetoothUtil2.getIntance().unRegister();
		super.onPause();
	}

	private void initViews() {
		// Buttons must be found before initBottomMenu, which sets their tags and icons.
		one = (RadioButton) findViewById(R.id.radio_button0);
		two = (RadioButton) findViewById(R.id.radio_button1);
		three = (RadioButton) findViewById(R.id.radio_button2);
		four = (RadioButton) findViewById(R.id.radio_button3);
		five = (RadioButton) findViewById(R.id.radio_button4);

		layOneTouch =  findViewById(R.id.ll_menu1);//新开门需要用的布局

		mth = this.getTabHost();
		// Rebuilds the tabs from StaticBean.menuList and sets StaticBean.menu1Mode to menu5Mode,
		// which the click handlers below read on every click.
		initBottomMenu();

		// 默认为首页
		mth.setCurrentTabByTag(TAB_ONE);
		one.setChecked(true);
		StaticBean.checkedMenu = TAB_ONE;

		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 1 means the button is a real tab and simply switches to it; in mode 0 the
				// view's tag holds a menu code set by initBottomMenu and the button opens a page
				// instead.
				if (StaticBean.menu1Mode == 1) {
					switchTabByTag(TAB_ONE);
				} else {
					String menu = (String) v.getTag();
					boolean login = CommonUtils.isLogin();
					if (login) {// 已经登录
						// The radio button is unchecked before navigating so no button stays
						// checked for a page that is not a tab.
						one.setChecked(false);
						AppController.turn2AppointPageByTag(menu,
								TabMainActivity.this);
					} else {
						// 没登录，判断是否不需要登录
						one.setChecked(false);
						// Without a login, only the menu codes listed in isnoNeedLogin may open;
						// anything else goes to the login screen.
						boolean noNeedLogin = isnoNeedLogin(menu);
						if (noNeedLogin) {// 不需要登录
							AppController.turn2AppointPageByTag(menu,
									TabMainActivity.this);
						} else {
							turnToLogin(one);
						}
					}
				}
			}
		});
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StaticBean.menu2Mode == 1) {
					switchTabByTag(TAB_TWO);
				} else {
					String menu = (String) v.getTag();
					boolean login = CommonUtils.isLogin();
					if (login) {// 已经登录
						AppController.turn2AppointPageByTag(menu, TabMainActivity.this);
						two.setChecked(false);
					} else {
						two.setChecked(false);
						boolean noNeedLogin = isnoNeedLogin(menu);
						if (noNeedLogin) { // 不需要登录
							AppController.turn2AppointPageByTag(menu,TabMainActivity.this);
						} else {
							turnToLogin(two);
						}
					}
				}
			}
		});
		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In mode 0 the third button's tag and behavior come from
				// AppController.setBottomButtonJumpStraight rather than from a plain setTag.
				if (StaticBean.menu3Mode == 1) {
					switchTabByTag(TAB_THREE);
				} else {
					String menu = (String) v.getTag();
					boolean login = CommonUtils.isLogin(); // 判断是否有登陆过
					if (login) {// 已经登录
						three.setChecked(false);
						if (menu == null) { // 中间按钮没有菜单编码
							return;
						}
						// Menu code "8" opens the door screen directly, but only after two checks:
						// an empty StaticBean.bleInfoList gives a no-permission toast, and
						// StaticBean.EKey equal to the fixed string compared here gives a
						// missing-key toast.
						if (menu.equals("8")) { // 开门
							if (StaticBean.bleInfoList.size() == 0) {
								ToastUtil.toastShort(TabMainActivity.this, "您没有开门权限，如有疑问请联系管理处");
							} else {
								if (StaticBean.EKey.equals("-b&-0-0-")) {
									ToastUtil.toastShort(TabMainActivity.this, "缺少开门关键数据，请尝试重新登录/切换客户号获取");
								} else {
									intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
									startActivity(intent);
								}
							}

						} else {
							AppController.turn2AppointPageByTag(menu, TabMainActivity.this);
						}
					} else {
						three.setChecked(false);
						boolean noNeedLogin = isnoNeedLogin(menu);
						if(noNeedLogin){
							// 不需要登录
							AppController.turn2AppointPageByTag(menu, TabMainActivity.this);
						}else{
							if((menu!= null )&&( !menu.equals(""))){
								turnToLogin(three);
							}
						}
					}
				}
			}
		});
		four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StaticBean.menu4Mode == 1) {
					// The fourth button follows the same pattern; turnToLogin also marks
					// isAroundSelected when called with this button.
					switchTabByTag(TAB_FOUR);
				} else {
					String menu = (String) v.getTag();
					boolean login = CommonUtils.isLogin();
					if (login) {
						AppController.turn2AppointPageByTag(menu, TabMainActivity.this);
						four.setChecked(false);
					} else {
						four.setChecked(false);
						boolean noNeedLogin = isnoNeedLogin(menu);
						if (noNeedLogin) {// 不需要登录
							AppController.turn2AppointPageByTag(menu, TabMainActivity.this);
						} else {
							turnToLogin(four);
						}
					}
				}
			}
		});
		five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule for the fifth button; when the personal center sits in slot five,
				// initBottomMenu has already turned this button into a real tab, so mode 1 may not
				// apply even though its tag is set.
				if (StaticBean.menu5Mode == 1) {
					switchTabByTag(TAB_FIVE);
				} else {
					String menu = (String) v.getTag();
					boolean login = CommonUtils.isLogin();
					if (login) {// 已经登录
						AppController.turn2AppointPageByTag(menu, TabMainActivity.this);
						five.setChecked(false);
					} else {
						five.setChecked(false);
						boolean noNeedLogin = isnoNeedLogin(menu);
						if (noNeedLogin) { // 不需要登录
							AppController.turn2AppointPageByTag(menu,
									TabMainActivity.this);
						} else {
							turnToLogin(five);
						}
					}

				}
			}
		});
	}
	public void initBottomMenu() {
		// All tabs are cleared first, so calling this again after a community change replaces the
		// tabs instead of adding duplicates.
		mth.clearAllTabs();
		for (int i = 0; i < StaticBean.menuList.size(); i++) {
			BottomMenuBean menu = StaticBean.menuList.get(i);
			// menuType picks the slot (1 to 5, or 6 for the personal menu codes) and menuMode
			// picks the behavior: 1 adds a tab with its activity, 0 leaves a button whose tag
			// stores the menu codes.
			int menuType = menu.getMenuType();
			int menuMode = menu.getMenuMode();
			String menuCodes = menu.getMenuCodes();
			switch (menuType) {
				case 1:
					if (menuMode == 1) {
						setTabContent(TAB_ONE, FirstActivity.class, menuCodes);
						StaticBean.menu1Mode = 1;
					} else if (menuMode == 0) {
						StaticBean.menu1Mode = 0;
						one.setTag(menuCodes);
					}
					//设置图标
					one.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu1),null,null);
					break;
				case 2:
					if (menuMode == 1) {
						setTabContent(TAB_TWO, SecondActivity.class, menuCodes);
						StaticBean.menu2Mode = 1;
					} else if (menuMode == 0) {
						StaticBean.menu2Mode = 0;
						two.setTag(menuCodes);
					}
					//设置图标
					two.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu2),null,null);
					break;
				case 3:
					if (menuMode == 1) {
						//如果是跳转整个界面的按钮，一直放在中间
						three.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,null,getResources().getDrawable(R.drawable.menu3));
						setTabContent(TAB_THREE, ThirdActivity.class, menuCodes);
						StaticBean.menu3Mode = 1;
					} else if (menuMode == 0){
						StaticBean.menu3Mode = 0;
						AppController.setBottomButtonJumpStraight(this, three, menuCodes);
					}
					break;
				case 4:
					if (menuMode == 1) {
						StaticBean.menu4Mode = 1;
						setTabContent(TAB_FOUR, FourthActivity.class, menuCodes);
					} else if (menuMode == 0) {
						StaticBean.menu4Mode = 0;
						four.setTag(menuCodes);
					}
					four.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu4),null,null);
					break;
				case 5:
					if (menuMode == 1) {
						StaticBean.menu5Mode = 1;
						setTabContent(TAB_FIVE, FifthActivity.class, menuCodes);
					} else if (menuMode == 0) {
						StaticBean.menu5Mode = 0;
						five.setTag(menuCodes);
						//个人中心在第五个位置时，使用个人中心页面
						if (StaticBean.CenterLocation == 5) {
							String menuCode="43";
							five.setTag(menuCode);
							setTabContent(TAB_FIVE, MineActivityCommon.class,menuCode);
						}
					}
					five.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu5),null,null);
					break;
				case 6:
					// Type 6 adds no button; in mode 0 its codes are only kept in
					// StaticBean.MyMenuCodes.
					if (menuMode == 0) {
						StaticBean.MyMenuCodes = menuCodes;
					}
					break;
				default:
					break;
			}
		}
	}
	public void GetCustomerTempInfo() {
		//获取临时个人信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 传入WebService的参数
					JSONObject object = new JSONObject();
					try {
						object.put("UserId", StaticBean.USERID);
						object.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String json = object.toString();
					String result = WebServiceUtil
							.CallWebService(StaticBean.URL,
									"http://tempuri.org/", "GetCustomerTempInfo",
									json);
					// Looper.prepare gives this worker thread a message queue before resolveResult
					// runs, and Looper.loop then keeps the thread processing messages.
					Looper.prepare();
					resolveResult(result);
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Reads IsSuccess, CustomerTempInfoStatus and IsHasCustomerTemp from the reply; when
	 * IsHasCustomerTemp is false, the prompt to complete the user's details is shown.
	 */
	public void resolveResult(String result) {
		JSONObject object;
		try {
			object = new JSONObject(result);
			boolean issuccess = object.optBoolean("IsSuccess");
			// The status is reset to 0 first, and the catch resets it again, so any parse failure
			// leaves CustomerTempInfoStatus at 0 instead of an older value.
			StaticBean.CustomerTempInfoStatus =0 ;
			StaticBean.CustomerTempInfoStatus = object.getInt("CustomerTempInfoStatus");
			// getBoolean throws if the key is missing, which falls into the catch and skips the
			// dialog.
			boolean IsHasCustomerTemp = object.getBoolean("IsHasCustomerTemp");
			if (!IsHasCustomerTemp) {
				showCustomerTemp();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			StaticBean.CustomerTempInfoStatus =0 ;
		}
	}
	/**
	 * Returns true only for an exact match with one of the listed codes: "21" gives true, "8"
	 * gives false, and null gives false because equals(null) never matches.
	 */
	public boolean isnoNeedLogin(String menu) {
		// 检查菜单是否可以调转到页面，如拨打电话
		boolean returnVal = false;
		// 不需要登录的菜单
		String[] menuValues = {"20","21","22","23","26" };
		for (int i = 0; i < menuValues.length; i++) {
			if (menuValues[i].equals(menu)) {
				returnVal = true;
				break;
			}
		}
		return returnVal;
	}

	private void setTabContent(String tab, Class<?> cls, String menuCodes) {
		// The tab tag is also used as the indicator text.
		TabHost.TabSpec tabSpec = mth.newTabSpec(tab).setIndicator(tab);
		if (tabSpec != null) {
			Intent intent = new Intent(this, cls);
			String className = cls.getSimpleName(); //提供类名
			// Stores the menu codes under the activity's simple class name, for example
			// "FirstActivity", before the tab is added.
			SharedUtil.setTabMenuCode(TabMainActivity.this, className, menuCodes); //把类名与菜单编码进行存储
			tabSpec.setContent(intent);
			mth.addTab(tabSpec);
		}
	}

	private void turnToLogin(RadioButton login) {
		// Unchecks the clicked button so the current tab's button is not left wrongly selected
		// while the login screen is open.
		login.setChecked(false);
		if(login == four){
			TabMainActivity.isAroundSelected = true;
		}else{
			TabMainActivity.isAroundSelected = false;
		}
		Intent loginIntent = new Intent(this,  RegisterDialog.class);
		startActivity(loginIntent);
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// service_type_changed and ACCESS_LOCATION are received but trigger nothing.
			if ("service_type_changed".equals(intent.getAction())) {
			} else if ("tab_zhoubian".equals(intent.getAction())) {
				// 已登录则切换到周边，否则跳转登录页面
				if (CommonUtils.isLogin()) {
					// The "around" tab opens only for a logged-in user; otherwise login is opened
					// through the fourth button, which also sets isAroundSelected.
					switchTabByTag(TAB_FOUR);
				} else {
					turnToLogin(four);
				}

			} else if ("tab_wode".equals(intent.getAction())) {
				// 已登录则切换到我的，否则跳转登录页面
				if (CommonUtils.isLogin()) {
					switchTabByTag(TAB_FIVE);
				} else {
					turnToLogin(five);
				}
			} else if ("login_not_bind_client_code"
					.equals(intent.getAction())) {
				//此应用不需要绑定客户号
				if(!CommonUtils.pageNameBl(TabMainActivity.this.getApplicationContext(), "com.lanvezo.YanMeiactivity")){
					// Skipped for the package name checked above; otherwise the bind prompt
					// appears only when a user id exists and is not "0".
					if (!StaticBean.USERID.equals("")&&!StaticBean.USERID.equals("0")) {//登录未绑定前提
						//未绑定客户号
						CommonUtils.showNotBindClientCodeDialog(TabMainActivity.this);
					}
				}

			} else if ("change_default_community"
					.equals(intent.getAction())) {
				// Both change_default_community and finishchange rebuild the bottom menu, then
				// broadcast tabCode_change so the tab pages can reload their menu codes.
				initBottomMenu();
				sendBroadcast(new Intent("tabCode_change"));
			} else if("finishchange".equals(intent.getAction())){
				initBottomMenu();
				sendBroadcast(new Intent("tabCode_change"));
			} else if ("login_success".equals(intent.getAction())) {
				// After a login, the common menu is fetched through CommonUtils with this activity
				// as the context.
				CommonUtils.getCommonMenu(TabMainActivity.this);

			}else if("hujiaowuye".equals(intent.getAction())){
				getPhoneInfo();
			}else if("ACCESS_LOCATION".equals(intent.getAction())){

			}else if("get_CustomerTempInfo".equals(intent.getAction())){
				GetCustomerTempInfo();
			}
		}
	}

	/**
	 * Unchecks all five buttons, then checks the one matching the tag; an unknown tag leaves all
	 * of them unchecked but is still passed to the TabHost and saved as checkedMenu.
	 */
	private void switchTabByTag(String tag) {
		one.setChecked(false);
		two.setChecked(false);
		three.setChecked(false);
		four.setChecked(false);
		five.setChecked(false);

		switch (tag) {
			case TAB_ONE:
				this.one.setChecked(true);
				break;
			case TAB_TWO:
				this.two.setChecked(true);
				break;
			case TAB_THREE:
				this.three.setChecked(true);
				break;
			case TAB_FOUR:
				this.four.setChecked(true);
				break;
			case TAB_FIVE:
				this.five.setChecked(true);
				break;
		}
		mth.setCurrentTabByTag(tag);
		// Saving the tag lets onRestart bring back the same tab.
		StaticBean.checkedMenu = tag;
	}

	public void showCustomerTemp(){
		  final YesNoDialog warnDialog = new YesNoDialog(this);
		  warnDialog.setInfo("请先完善信息", "");
		  warnDialog.setBtnLabel("去完善", "取消");
		  warnDialog.setSecenRes("去认证");
		  // The second button opens client-code binding; FLAG_ACTIVITY_CLEAR_TOP closes activities
		  // above an existing instance of that screen.
		  warnDialog.setOnSecenBtnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  warnDialog.dismiss();
				  Intent intent = new Intent();
				  intent.setClass(TabMainActivity.this,BindClientCode.class);
				  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				  startActivity(intent);
			  }
		  });
		  // The yes button opens the details page in LoadUrl with an empty load type and the
		  // relative page path given here.
		  warnDialog.setOnYesBtnClickListener(new View.OnClickListener() {

			  public void onClick(View view) {
				  warnDialog.dismiss();
				  Intent intent = new Intent();
				  intent.setClass(TabMainActivity.this,LoadUrl.class);
				  intent.putExtra("loadType", "");
				  intent.putExtra("Tital", "完善信息");
				  intent.putExtra("Url", "jump_81.html?uid=");
				  startActivity(intent);

			  }
		  });
		  warnDialog.setOnNoBtnClickListener(new View.OnClickListener() {

			  public void onClick(View view) {
				  warnDialog.dismiss();
			  }
		  });
		  warnDialog.show();
	  }
	/**
	 * 呼叫物业
	 */
	protected void getPhoneInfo() {
		// Without a network the call is skipped with a toast, so the progress dialog is never
		// opened.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(TabMainActivity.this, "没有连接网络");
			return;
		}
		DialogUtil.getInstance(TabMainActivity.this).startProgressDialog(
				"正在获取物业电话...");

		// 传入WebService的参数
		JSONObject object = new JSONObject();

		// The user id is sent as a number: an empty USERID gives 0, otherwise it is parsed with
		// Integer.valueOf.
		int claintid = 0;
		if (!TextUtils.isEmpty(StaticBean.USERID)) {
			claintid = Integer.valueOf(StaticBean.USERID);
		}
		try {
			object.put("UserId", claintid);
			object.put("UserToken", StaticBean.UserToken);
			object.put("CommunityID", CommonUtils.getDefaultCommunityId(TabMainActivity.this));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String json = object.toString();
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
				"http://tempuri.org/", "GetPhoneByUserID", json);
		// The progress dialog is stopped in both onResponse and onError, so it closes whatever the
		// outcome.
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				DialogUtil.getInstance(TabMainActivity.this)
						.stopProgressDialog();
				try {
					JSONObject object = new JSONObject(result.toString());
					// IsSuccess is compared as the string "true"; a false or missing flag does
					// nothing and shows no message.
					if (object.optString("IsSuccess").equals("true")) {
						// 物业电话的数据
						String phoneNumber = "";
						phoneNumber = object.optString("PhoneNum");
						// An empty phone number gives a toast instead of the dialog.
						if (!TextUtils.isEmpty(phoneNumber)) {
							showPhoneSelectDialog(phoneNumber);
						} else {
							ToastUtil.toastShort(getApplicationContext(),
									"暂无物业电话");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(RequestException e) {
				DialogUtil.getInstance(TabMainActivity.this)
						.stopProgressDialog();
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	public void showPhoneSelectDialog(final String propertyPhone) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.jz_dialog_property_mobile, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);// 设置窗口弹出动画
		// 设置窗口的大小和位置
		WindowManager.LayoutParams wl = window.getAttributes();
		// 位置
		wl.x = 0;
		// Setting y to the full display height places the dialog at the bottom of the screen, and
		// the width is the full screen width.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 宽度
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 高度
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 点击外边可取消
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btnMobilephone = (Button) view.findViewById(R.id.btn_mobilephone);
		IdNameBean dCommunity = CommonUtils.getDefaultCommunity(this);
		// The title uses the default community's name when it has one, else StaticBean.TITLE; if
		// both are empty the button keeps its layout text.
		if (dCommunity != null&& !dCommunity.getName().equals("")) {
			btnMobilephone.setText(dCommunity.getName()+ "物业在您身边");
		} else {
			if(!TextUtils.isEmpty(StaticBean.TITLE)){
				btnMobilephone.setText(StaticBean.TITLE + "物业在您身边");
			}
		}
		// This button only shows text and cannot be clicked.
		btnMobilephone.setClickable(false);
		btnMobilephone.setTextColor(getResources().getColor(R.color.color666));
		btnMobilephone.setVisibility(View.VISIBLE);
		btnMobilephone.setTextSize(15);

		TextView tvMobileWay = (TextView) view.findViewById(androidx.media.R.id.text2);
		tvMobileWay.setVisibility(View.VISIBLE);

		Button btnPhone = (Button) view.findViewById(R.id.btn_phone);
		btnPhone.setVisibility(View.VISIBLE);
		btnPhone.setText("拔打物业电话: " + propertyPhone);

		TextView tvPhoneWay = (TextView) view.findViewById(R.id.text1);
		tvPhoneWay.setVisibility(View.VISIBLE);

		Button btnMessage = (Button) view.findViewById(R.id.btn_message);
		btnMessage.setText("拔打物业电话: " + propertyPhone);
		// The message button is hidden, so only the call button and cancel are usable.
		btnMessage.setVisibility(View.GONE);

		TextView btnCancle = (TextView) view.findViewById(R.id.btn_cancel);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the call button hands the number to CommonUtils.turnToCallPhone and then
				// closes the dialog.
				CommonUtils.turnToCallPhone(TabMainActivity.this,
						propertyPhone);
				dialog.dismiss();
			}
		});

		btnMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// mReceiver is null when onCreate took the restart path, and unregistering a receiver that
		// was never registered would throw.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 功能: 发送主页面创建成功事件
	 */
	public void onCreateSuccess() {
		// Posted once the main screen is set up so EventBus subscribers know it started.
		EventBus.getDefault().post(new StartMainActivitySuccess());
	}

	// 没有开门权限
	public void CantopenDoorNoMac() {
		CommonUtils.showNotOpenDoorDialog(TabMainActivity.this,
				"您没有开门权限，如有疑问请联系管理处");
	}

	public void CantopenDoorNoKey() {
		CommonUtils.showNotOpenDoorDialog(TabMainActivity.this,
				"缺少开门关键数据，请尝试重新登录/切换客户号获取");
	}

	public void openDoor() {
		// A missing adapter or a switched-off one both go to the system enable prompt with request
		// code 1; onActivityResult then opens the door screen if the user agrees.
		BluetoothManager systemService = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (systemService.getAdapter() == null // 没有蓝牙
				|| !systemService.getAdapter().isEnabled()) {// 没有打开
			Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enabler, 1);
		} else {
			// Exactly one door is opened directly; any other count, including zero, goes to the
			// picker in showBleList.
			if (StaticBean.bleInfoList.size() == 1) {
				BleInfoBean bleInfoBean = StaticBean.bleInfoList.get(0);
				OpenDoorCommon.doorModel = bleInfoBean.getDoorModel();
				// 7、9 只走服务器开门；11 同时走服务器开门和蓝牙开门
				if (OpenDoorCommon.doorModel == 7||OpenDoorCommon.doorModel == 9) {
					getRomoteOpenDoor(bleInfoBean.getDoorNumber(), OpenDoorCommon.doorModel);
					return;
				}else if(OpenDoorCommon.doorModel == 11){
					getRomoteOpenDoor(bleInfoBean.getDoorNumber(), OpenDoorCommon.doorModel);
				}
				// Connection order: the stored MAC first, then a MAC looked up by the Bluetooth
				// name, and if neither exists the bean is stored in StaticBean.bleInfo and the
				// helper's openDoor is called.
				if(!TextUtils.isEmpty(bleInfoBean.getBluetoothMac())){
					OpenDoorBluetoothUtil2.getIntance().connectBle(bleInfoBean.getBluetoothMac(),bleInfoBean.getDoorNumber());
					CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
				}else if(!TextUtils.isEmpty(CommonUtils.getMacByName(getApplicationContext(), bleInfoBean.getBleName()))){
					//根据名称获取蓝牙Mac地址,转换成Mac地址去连接蓝牙
					OpenDoorBluetoothUtil2.getIntance().connectBle(CommonUtils.getMacByName(getApplicationContext(), bleInfoBean.getBleName()),bleInfoBean.getDoorNumber());
					CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
				}else{
					StaticBean.bleInfo = bleInfoBean;
					// 没有MAC地址
					OpenDoorBluetoothUtil2.getIntance().openDoor();
				}
			} else {//多个蓝牙
				showBleList();
			}
		}

	}

	private AlertDialog dialog = null;

	/**
	 * Created on the main thread with the default constructor, so messages from the Bluetooth
	 * helper and from getRomoteOpenDoor's thread are handled on the main thread.
	 */
	private Handler Blehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
				// Message 0 connects only when StaticBean.bleInfo's MAC contains a colon and is 17
				// characters long, the length of a form like "AA:BB:CC:DD:EE:FF".
				case 0:
					if (StaticBean.bleInfo.getBluetoothMac().contains(":")&&StaticBean.bleInfo.getBluetoothMac().length() == 17) {
						CommonUtils.OpenDoorNumberAdd(getApplicationContext(), StaticBean.bleInfo);
						try {
							OpenDoorBluetoothUtil2.getIntance().connectBle(StaticBean.bleInfo.getBluetoothMac(), StaticBean.bleInfo.getDoorNumber());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
					startActivity(intent);
					break;
				// Messages 7 and 8 come from getRomoteOpenDoor: 7 shows a success toast, and 8
				// shows the server's ErrorMessage carried in msg.obj.
				case 7://调用开门成功
					ToastUtil.toastCenter(getApplicationContext(), "开门成功");
					break;
				case 8:
					Toast.makeText(getApplicationContext(),msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};

	private void showBleList() {
		listBleName.clear();
		listBleName0.clear();
		// Splits the doors into those whose door number equals the last opened door and the rest;
		// for doors A, B, C with B last opened, the list becomes B, A, C.
		for (int i = 0; i < StaticBean.bleInfoList.size(); i++) {
			if(CommonUtils.getLastDoorNameString(getApplicationContext()).equals(StaticBean.bleInfoList.get(i).getDoorNumber())){
				listBleName.add(StaticBean.bleInfoList.get(i).getBleName());
			}else{
				listBleName0.add(StaticBean.bleInfoList.get(i).getBleName());
			}
		}
		listBleName.addAll(listBleName0);
		View customView = LayoutInflater.from(this).inflate(
				R.layout.formcustomspinner, null);
		ListView listView = (ListView) customView
				.findViewById(R.id.formcustomspinner_list);
		((LinearLayout) customView.findViewById(R.id.ll_bottom))
				.setVisibility(View.VISIBLE);
		((TextView) customView.findViewById(R.id.tv_bind))
				.setVisibility(View.GONE);
		((TextView) customView.findViewById(R.id.tv_cancle))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The field is cleared after dismiss so later checks see that no picker is
						// open.
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}

					}
				});
		BleSeleListviewAdapter madapter = new BleSeleListviewAdapter(TabMainActivity.this,listBleName,"");
		listView.setAdapter(madapter);

		// 每项高度是50 底部高度是101
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				101 + 50 * listBleName.size(), this
						.getResources().getDisplayMetrics());
		dialog = new SelectDialog(this);
		int padingWith = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources()
						.getDisplayMetrics());
		int padingHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources()
						.getDisplayMetrics());
		// 获取屏幕宽、高用
		DisplayMetrics dm2 = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm2);
		int width2 = dm2.widthPixels;// 屏幕宽（像素，如：480px）
		int height2 = dm2.heightPixels;// 屏幕高（像素，如：800p);
		// The dialog width is the screen width minus 40 dp, so 1080 px at density 2 gives 1000 px.
		width2 = width2 - padingWith;
		// Height limit from the screen height in pixels: under 450 subtract 100 dp, over 640 use
		// two thirds (1920 gives 1280), otherwise use 400 dp.
		if (height2 < 450) {
			height2 = height2 - padingHeight;
		} else if (height2 > 640) {
			height2 = height2 * 2 / 3;
		}
		else  {
			height2 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 400, this.getResources()
							.getDisplayMetrics());
		}
		// The list height is capped at that limit, so long door lists scroll inside the dialog
		// instead of growing past the screen.
		if (height >= height2) {
			height = height2;
		}
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		// The content view is added after show(), and the size is then written into the window's
		// attributes.
		dialog.show();
		dialog.addContentView(customView, parms);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = width2;
		attributes.height = height;
		window.setGravity(Gravity.CENTER); // 显示在中间
		dialog.setCanceledOnTouchOutside(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Finds the door by its Bluetooth name, taking the first match; if no name
				// matches, the new empty BleInfoBean is used.
				BleInfoBean bleInfobean = new BleInfoBean();
				for (BleInfoBean bleInfo : StaticBean.bleInfoList) {
					if (listBleName.get(position).equals(bleInfo.getBleName())) {
						bleInfobean = bleInfo;
						break;
					}
				}
				OpenDoorCommon.doorModel = bleInfobean.getDoorModel();
				// Same model rules as in openDoor: 7 and 9 use the server only and close the
				// picker, 11 uses the server and then Bluetooth.
				if (OpenDoorCommon.doorModel == 7||OpenDoorCommon.doorModel == 9) {
					getRomoteOpenDoor(bleInfobean.getDoorNumber(), OpenDoorCommon.doorModel);
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}else if( OpenDoorCommon.doorModel == 11) {
					getRomoteOpenDoor(bleInfobean.getDoorNumber(), OpenDoorCommon.doorModel);
				}
				if (!TextUtils.isEmpty(bleInfobean.getBluetoothMac())) {
					try {
						OpenDoorBluetoothUtil2.getIntance().connectBle(bleInfobean.getBluetoothMac(), bleInfobean.getDoorNumber());
						CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bleInfobean);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 用这个来记录最后一次开门的门号
				} else if (!TextUtils.isEmpty(CommonUtils.getMacByName(getApplicationContext(), bleInfobean.getBleName()))) {
					OpenDoorBluetoothUtil2.getIntance().connectBle(CommonUtils.getMacByName(getApplicationContext(), bleInfobean.getBleName()), bleInfobean.getDoorNumber());
					CommonUtils.OpenDoorNumberAdd(getApplicationContext(), bleInfobean);
					// 用这个来记录最后一次开门的门号
				} else {
					StaticBean.bleInfo = bleInfobean;
					// 没有MAC地址
					OpenDoorBluetoothUtil2.getIntance().openDoor();
				}
				// The picker is closed after every path that reaches this point, including a
				// failed connect that was caught above.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	//服务器开门
	private void getRomoteOpenDoor(final String doorNumber,final int doorModel){
		new Thread() {
			@Override
			public void run() {
				try {
					// 传入WebService的参数
					JSONObject object = new JSONObject();
					object.put("UserId", StaticBean.USERID);
					object.put("UserToken",StaticBean.UserToken);
					object.put("DoorNumber",doorNumber);
					// The door model is sent as MchID.
					object.put("MchID",doorModel);
					String json = object.toString();
					String result = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "RomoteOpenDoor", json);
					try {
						//string转JSON对象
						JSONObject object2 = new JSONObject(result);
						// optBoolean gives false for a missing flag, which leads to
						// getString("ErrorMessage"); if that key is also missing the exception is
						// caught and 8 is sent with a general failure text.
						boolean isSuccess = object2.optBoolean("IsSuccess");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = 7;
							Blehandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 8;
							msg.obj = object2.getString("ErrorMessage");
							Blehandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Blehandler.sendMessage(Blehandler.obtainMessage(8, "开门失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Blehandler.sendMessage(Blehandler.obtainMessage(8, "开门失败"));
				}
			}
		}.start();
	}


}
