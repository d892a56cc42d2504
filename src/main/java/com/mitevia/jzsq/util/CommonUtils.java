package com.mitevia.jzsq.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadGT;
import com.mitevia.jzsq.activity.ShowDetailPictureActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.park.BindMonthCardActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeByCarNumActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeByTemporaryCardActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.adapter.SingleChoiceListAdapter;
import com.mitevia.jzsq.adapter.SingleChoiceMonthCardListAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.AppConfigBean;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.BottomMenuBean;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: login and network state, the stored session and
 * community, menus and permissions, door keys, the shared notice dialogs, pictures and files, and
 * small view helpers. Stored values go into SharedUtil's "JZSQ" file, live values into StaticBean.
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";
	private static final String NAME_SPACE = "http://tempuri.org/";

	// keys in SharedUtil's preferences file
	private static final String KEY_USER_ID = "UserId";
	private static final String KEY_DEFAULT_COMMUNITY_ID = "DefaultCommunityId";
	private static final String KEY_DEFAULT_COMMUNITY_NAME = "DefaultCommunityName";
	private static final String KEY_CLIENT_CODE_COMMUNITY_ID = "ClientCodeCommunityId";
	private static final String KEY_CLIENT_CODE_COMMUNITY_NAME = "ClientCodeCommunityName";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_BLE_EKEY = "BleEKey";
	private static final String KEY_BLE_MAC_NAME = "BleMACNA";
	private static final String KEY_BLE_INFO_LIST = "BleInfoList";
	private static final String KEY_LAST_DOOR_NAME = "LastDoorName";

	/**
	 * The phone number of the one-key login lives in the "Poly" file, where the splash screens
	 * read it back for the automatic login and the logout screens clear it.
	 */
	private static final String POLY_PREFERENCES = "Poly";
	private static final String KEY_SY_MOBILE_PHONE = "SYLoginMobilePhone";

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * Folder for pictures and files the app writes (shares, downloads, upload copies, camera
	 * shots). The settings screens clear the cache by deleting it.
	 */
	public static String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JZSQ/";
	/**
	 * Path of the last camera shot started by showdialog; screens read it for request code 2.
	 */
	public static String theLarge = "";
	/**
	 * Raised by the bind screens after a car or a card is bound; the park screens reload on it.
	 */
	public static boolean isBindSuccess = false;

	/**
	 * The shared notice dialog and its views. Each show* call builds a new one, so callers set
	 * their listeners on these fields right after the call.
	 */
	public static AlertDialog InfoNoticeDialog;
	public static TextView tvConfirm;
	public static TextView tvCancel;
	public static TextView tvYHXY;
	public static TextView tvYSZC;
	public static CheckBox cb_DioNJ;

	/*-------------------------------- 登录、网络状态 --------------------------------*/

	/**
	 * Logged in means a user id and the login flag, the same test the screens make by hand.
	 */
	public static boolean isLogin() {
		return !TextUtils.isEmpty(StaticBean.USERID) && StaticBean.LOGINBOO;
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether this build is the app variant with the given package name.
	 */
	public static boolean pageNameBl(Context context, String packageName) {
		return packageName.equals(context.getPackageName());
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 当前版本号 (versionName), "" when the package cannot be read.
	 */
	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The id of the last user who logged in on this phone; the login screens compare it with the
	 * new user to decide whether the default community is kept.
	 */
	public static String getUserId(Context context) {
		return SharedUtil.getSharedPreferences(context, KEY_USER_ID, "");
	}

	public static void setUserId(Context context, String userId) {
		SharedUtil.saveSharedPreferences(context, KEY_USER_ID, userId);
	}

	/**
	 * Push registration ids, kept in StaticBean where the push services put them.
	 */
	public static String getUMChannelId(Context context) {
		return StaticBean.UMChannelId;
	}

	public static String getJGChannelId(Context context) {
		return StaticBean.ChannelId;
	}

	/**
	 * Base64 of the UTF-8 text, on one line; the login sends phone numbers and WeChat ids so.
	 */
	public static String changeBase64(String str) {
		if (str == null) {
			return "";
		}
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Guards against double taps: false while less than StaticBean.MixonClickPreTime ms have
	 * passed since the last accepted tap.
	 */
	public static boolean onClickPre() {
		long now = System.currentTimeMillis();
		if (now - StaticBean.onClickPreTime < StaticBean.MixonClickPreTime) {
			return false;
		}
		StaticBean.onClickPreTime = now;
		return true;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Whether a service of this app with the given class name (simple or full) is running.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			String className = info.service.getClassName();
			if (className.equals(serviceName) || className.endsWith("." + serviceName)) {
				return true;
			}
		}
		return false;
	}

	/*-------------------------------- 会话、小区 --------------------------------*/

	/**
	 * The community the app shows (title, news, shop); never null, id 0 and name "" when none.
	 */
	public static IdNameBean getDefaultCommunity(Context context) {
		return new IdNameBean(getDefaultCommunityId(context),
				SharedUtil.getSharedPreferences(context, KEY_DEFAULT_COMMUNITY_NAME, ""));
	}

	public static int getDefaultCommunityId(Context context) {
		return readInt(context, KEY_DEFAULT_COMMUNITY_ID);
	}

	public static void setDefaultCommunityId(Context context, int communityId) {
		SharedUtil.saveSharedPreferences(context, KEY_DEFAULT_COMMUNITY_ID, String.valueOf(communityId));
	}

	/**
	 * An empty IdNameBean clears the default community (logout).
	 */
	public static void setDefaultCommunityInfo(Context context, IdNameBean community) {
		setDefaultCommunityId(context, community.getId());
		SharedUtil.saveSharedPreferences(context, KEY_DEFAULT_COMMUNITY_NAME,
				community.getName() == null ? "" : community.getName());
	}

	/**
	 * The community of the bound client code, which the fee and service requests use.
	 */
	public static IdNameBean getClientCodeCommunityInfo(Context context) {
		return new IdNameBean(getClientCodeCommunityId(context),
				SharedUtil.getSharedPreferences(context, KEY_CLIENT_CODE_COMMUNITY_NAME, ""));
	}

	public static int getClientCodeCommunityId(Context context) {
		return readInt(context, KEY_CLIENT_CODE_COMMUNITY_ID);
	}

	public static void setClientCodeCommunityId(Context context, int communityId) {
		SharedUtil.saveSharedPreferences(context, KEY_CLIENT_CODE_COMMUNITY_ID, String.valueOf(communityId));
	}

	public static void setClientCodeCommunityInfo(Context context, IdNameBean community) {
		setClientCodeCommunityId(context, community.getId());
		SharedUtil.saveSharedPreferences(context, KEY_CLIENT_CODE_COMMUNITY_NAME,
				community.getName() == null ? "" : community.getName());
	}

	private static int readInt(Context context, String key) {
		String value = SharedUtil.getSharedPreferences(context, key, "");
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Refreshes StaticBean.ClientCode from the server (GetUserClientCode), e.g. after a bind.
	 */
	public static void getClientCode(Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("userid", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, NAME_SPACE, "GetUserClientCode", json.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				try {
					JSONObject object = new JSONObject(String.valueOf(result));
					if ("true".equals(object.optString("IsSuccess"))) {
						StaticBean.ClientCode = object.optString("ClientCode");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Keeps the phone number of a one-key login for the next automatic login.
	 */
	public static void setSYMobilePhone(Context context, String phone) {
		context.getSharedPreferences(POLY_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_SY_MOBILE_PHONE, phone).apply();
	}

	/**
	 * 提交用户设备信息: registers this phone's push ids for the logged-in user, so calls and
	 * notices reach it (SetUserDeviceInfo).
	 */
	public static void setUserDeviceInfo(Context context) {
		sendDeviceInfo(context, "SetUserDeviceInfo");
	}

	/**
	 * 登出时清除绑定的设备信息: the server stops pushing to this phone (CleanUserDeviceInfo).
	 */
	public static void cleanDeviceInfoWhenLogOff(Context context) {
		sendDeviceInfo(context, "CleanUserDeviceInfo");
	}

	private static void sendDeviceInfo(Context context, final String methodName) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
			json.put("DeviceIds", getUMChannelId(context));
			json.put("DeviceIdsIOS", getJGChannelId(context));
			json.put("DeviceType", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, NAME_SPACE, methodName, json.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				Log.i(TAG, methodName + ": " + result);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * The last position found by the location service, kept as text for the shop links.
	 */
	public static void setlongitudeANDlatitude(Context context, String longitude, String latitude) {
		SharedUtil.saveSharedPreferences(context, KEY_LONGITUDE, longitude);
		SharedUtil.saveSharedPreferences(context, KEY_LATITUDE, latitude);
	}

	public static String getlatitude(Context context) {
		return SharedUtil.getSharedPreferences(context, KEY_LATITUDE, "");
	}

	public static String getlongitude(Context context) {
		return SharedUtil.getSharedPreferences(context, KEY_LONGITUDE, "");
	}

	/*-------------------------------- 菜单、权限 --------------------------------*/

	public interface OnMenuLoadCompletedListener {
		void onMenuLoadCompleted();
	}

	public interface OnCheckPermissionListener {
		void onPermissionAccess();

		void onPermissionDeny();
	}

	/**
	 * Reloads the common menus (GetCommonMenu) of the default community into StaticBean, as
	 * AppController.initCommonMenuList does.
	 */
	public static void getCommonMenu(Context context) {
		getCommonMenu(context, null);
	}

	/**
	 * As getCommonMenu(Context), then tells the listener once the answer (or the error) is in.
	 * When the server gives none, the common version falls back to the built-in default menus
	 * (R.string.default_menu) like AppController.
	 */
	public static void getCommonMenu(final Context context, final OnMenuLoadCompletedListener listener) {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(StaticBean.USERID))
				json.put("userid", StaticBean.USERID);
			else
				json.put("userid", 0);
			json.put("UserToken", StaticBean.UserToken);
			json.put("CommunityID", getDefaultCommunity(context).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, NAME_SPACE, "GetCommonMenu", json.toString());
		request.setCallback(new WebServiceJsonCallback<AppConfigBean>() {
			@Override
			public void onResponse(AppConfigBean bean) {
				if (bean.isSuccess()) {
					applyMenuConfig(bean);
				} else {
					applyDefaultMenuConfig(context);
				}
				if (listener != null) {
					listener.onMenuLoadCompleted();
				}
			}

			@Override
			public void onError(RequestException error) {
				Log.e(TAG, "GetCommonMenu: " + error.getMessage());
				applyDefaultMenuConfig(context);
				if (listener != null) {
					listener.onMenuLoadCompleted();
				}
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private static void applyDefaultMenuConfig(Context context) {
		if (!SharedUtil.getIsCommonVersion(context, true)) {
			return;
		}
		String config = context.getResources().getString(R.string.default_menu);
		if (TextUtils.isEmpty(config)) {
			return;
		}
		AppConfigBean bean = new Gson().fromJson(config, AppConfigBean.class);
		if (bean != null) {
			applyMenuConfig(bean);
		}
	}

	/** The tab animation, layout, connection mode, title and bottom menus of the community. */
	private static void applyMenuConfig(AppConfigBean bean) {
		StaticBean.SwitchMode = bean.getSwitchMode();
		StaticBean.CenterLocation = bean.getCenterLocation();
		StaticBean.ConnectMode = bean.getConnectMode();
		StaticBean.SearchTag = bean.getSearchTag();
		StaticBean.AppTitle = bean.getAppTitle();
		StaticBean.IsShowCommunityName = bean.getIsShowCommunityName();
		List<BottomMenuBean> menuList = bean.getCommonMenus();
		// an empty list keeps the menus already held
		if (menuList != null && menuList.size() > 0) {
			StaticBean.menuList.clear();
			StaticBean.menuList.addAll(menuList);
		}
	}

	/**
	 * Whether the current client code may use a function. The common version checks commonCode
	 * against the loaded common menus; the standard version asks GetFunctionConfigs for the
	 * community's menus (saving them as SQTUtil does) and checks standardCode in them, falling back
	 * to the saved menus when the server cannot be reached.
	 */
	public static void checkMenuPermission(final Context context, String commonCode, final String standardCode,
			final OnCheckPermissionListener listener) {
		if (SharedUtil.getIsCommonVersion(context, true)) {
			notifyPermission(listener, hasCommonMenuCode(commonCode));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(StaticBean.USERID))
				json.put("userid", StaticBean.USERID);
			else
				json.put("userid", 0);
			json.put("UserToken", StaticBean.UserToken);
			json.put("CommunityID", getDefaultCommunityId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, NAME_SPACE, "GetFunctionConfigs", json.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				String str = String.valueOf(result);
				try {
					JSONObject object = new JSONObject(str);
					if (!"true".equals(object.optString("IsSuccess"))) {
						notifyPermission(listener, false);
						return;
					}
				} catch (JSONException e) {
					notifyPermission(listener, hasStandardMenuCode(context, standardCode));
					return;
				}
				SQTUtil.parseServiceTypeInfo(context, str);
				notifyPermission(listener, hasStandardMenuCode(context, standardCode));
			}

			@Override
			public void onError(RequestException error) {
				Log.e(TAG, "GetFunctionConfigs: " + error.getMessage());
				notifyPermission(listener, hasStandardMenuCode(context, standardCode));
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private static void notifyPermission(OnCheckPermissionListener listener, boolean access) {
		if (access) {
			listener.onPermissionAccess();
		} else {
			listener.onPermissionDeny();
		}
	}

	private static boolean hasCommonMenuCode(String code) {
		for (BottomMenuBean menu : StaticBean.menuList) {
			if (containsCode(menu.getMenuCodes(), code)) {
				return true;
			}
		}
		return containsCode(StaticBean.MyMenuCodes, code);
	}

	private static boolean hasStandardMenuCode(Context context, String code) {
		String[] menus = {
				SharedUtil.getSharedQuickMenu(context, ""),
				SharedUtil.getDoorMenu(context, ""),
				SharedUtil.getSharedPaymentMenu(context, ""),
				SharedUtil.getSharedPropertyServiceMenu(context, ""),
				SharedUtil.getSharedParkServiceMenu(context, ""),
				SharedUtil.getSharedCenterMenu(context, ""),
				SharedUtil.getSharedOneTouchMenu(context, "")};
		for (String menu : menus) {
			if (containsCode(menu, code)) {
				return true;
			}
		}
		return false;
	}

	/** codes is a comma separated list such as "01,02,07". */
	private static boolean containsCode(String codes, String code) {
		if (TextUtils.isEmpty(codes) || TextUtils.isEmpty(code)) {
			return false;
		}
		for (String item : codes.split(",")) {
			if (code.equals(item.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the screen a tapped push message points to (StaticBean.Pushbean, set by the push
	 * click activity), once, when the main tabs come to the front.
	 */
	public static void PushToFunction(Activity activity) {
		JPushBean pushBean = StaticBean.Pushbean;
		if (pushBean == null || TextUtils.isEmpty(pushBean.getMType())) {
			return;
		}
		StaticBean.Pushbean = new JPushBean();
		Class<?> target = null;
		if ("1".equals(pushBean.getMType())) {
			StaticBean.HomePushbeanList.add(pushBean);
			target = Home_Info_Show.class;
		} else if ("2".equals(pushBean.getMType())) {
			StaticBean.QuestionPushbeanList.add(pushBean);
			target = QuestionnaireActivityFromPush.class;
		} else if ("3".equals(pushBean.getMType())) {
			target = DeliverListActivity.class;
		} else if ("4".equals(pushBean.getMType())) {
			target = LoadGT.class;
		} else if ("5".equals(pushBean.getMType())) {
			target = Apply_Complaint.class;
		}
		if (target != null) {
			activity.startActivity(new Intent(activity, target));
		}
	}

	/*-------------------------------- 门禁钥匙 --------------------------------*/

	/**
	 * The Bluetooth e-key "-b&-<PeopleType>-<PeopleID>-", kept for opening doors offline.
	 */
	public static String getBleEKeyString(Context context) {
		return SharedUtil.getSharedPreferences(context, KEY_BLE_EKEY, "");
	}

	public static void setBleEKeyString(Context context, String eKey) {
		SharedUtil.saveSharedPreferences(context, KEY_BLE_EKEY, eKey);
	}

	/**
	 * Stores the door-name to MAC table (JSON object text); "" forgets all MACs (logout).
	 */
	public static void setBleMACNAString(Context context, String macByName) {
		SharedUtil.saveSharedPreferences(context, KEY_BLE_MAC_NAME, macByName);
	}

	/**
	 * The MAC last used for the door with this Bluetooth name, "" when none is known.
	 */
	public static String getMacByName(Context context, String bleName) {
		if (TextUtils.isEmpty(bleName)) {
			return "";
		}
		return readMacByName(context).optString(bleName, "");
	}

	private static JSONObject readMacByName(Context context) {
		String stored = SharedUtil.getSharedPreferences(context, KEY_BLE_MAC_NAME, "");
		if (!TextUtils.isEmpty(stored)) {
			try {
				return new JSONObject(stored);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	/**
	 * Called when a door is being opened over Bluetooth: remembers the door's MAC under its
	 * Bluetooth name, so the next open can connect without scanning.
	 */
	public static void OpenDoorNumberAdd(Context context, BleInfoBean bleInfo) {
		String mac = bleInfo.getBluetoothMac();
		if (TextUtils.isEmpty(bleInfo.getBleName()) || TextUtils.isEmpty(mac)) {
			return;
		}
		JSONObject macByName = readMacByName(context);
		try {
			macByName.put(bleInfo.getBleName(), mac);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		setBleMACNAString(context, macByName.toString());
	}

	/**
	 * The door number of the last door opened; the door lists put it first.
	 */
	public static String getLastDoorNameString(Context context) {
		return SharedUtil.getSharedPreferences(context, KEY_LAST_DOOR_NAME, "");
	}

	public static void setLastDoorNameString(Context context, String doorNumber) {
		SharedUtil.saveSharedPreferences(context, KEY_LAST_DOOR_NAME, doorNumber);
	}

	/**
	 * 获取最新的蓝牙钥匙: asks the server for the Bluetooth doors of the current client code
	 * (GetBluetoothAddress) and keeps them in StaticBean.bleInfoList and on disk for offline use.
	 * Returns the list stored so far (JSON array text) while the new one loads.
	 */
	public static String getBluetoothAddress(final Context context) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserId", StaticBean.USERID);
			json.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, NAME_SPACE, "GetBluetoothAddress", json.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				try {
					JSONObject object = new JSONObject(String.valueOf(result));
					if (!"true".equals(object.optString("IsSuccess"))) {
						return;
					}
					JSONArray items = object.optJSONArray("Items");
					if (items == null) {
						items = new JSONArray();
					}
					SharedUtil.saveSharedPreferences(context, KEY_BLE_INFO_LIST, items.toString());
					StaticBean.DoorMacInfoList = items;
					List<BleInfoBean> list = parseBleInfoList(items.toString());
					StaticBean.bleInfoList.clear();
					StaticBean.bleInfoList.addAll(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		RequestManager.getInstance().performRequest(request);
		return SharedUtil.getSharedPreferences(context, KEY_BLE_INFO_LIST, "");
	}

	/**
	 * Loads the stored Bluetooth doors into StaticBean.bleInfoList; true when there is at least
	 * one, so the door can be opened without a network login.
	 */
	public static boolean getBlLis(Context context) {
		List<BleInfoBean> list = parseBleInfoList(SharedUtil.getSharedPreferences(context, KEY_BLE_INFO_LIST, ""));
		if (list.isEmpty()) {
			return false;
		}
		StaticBean.bleInfoList.clear();
		StaticBean.bleInfoList.addAll(list);
		return true;
	}

	private static List<BleInfoBean> parseBleInfoList(String str) {
		List<BleInfoBean> list = new ArrayList<BleInfoBean>();
		if (TextUtils.isEmpty(str)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				BleInfoBean bean = new BleInfoBean();
				bean.setBleName(item.optString("BleName"));
				bean.setDoorNumber(item.optString("DoorNumber"));
				bean.setMacAddress(item.optString("MacAddress"));
				bean.setBluetoothMac(item.optString("BluetoothMac"));
				bean.setDoorType(item.optInt("DoorType"));
				bean.setDoorModel(item.optInt("DoorModel"));
				bean.setCanOpenDoor(item.optBoolean("CanOpenDoor"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Whether an activity with this class name is running in one of the app's tasks (the video
	 * intercom keeps the splash from opening the main screen over it).
	 */
	@SuppressWarnings("deprecation")
	public static boolean IsPowerOn(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
					|| (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
				return true;
			}
		}
		return false;
	}

	/*-------------------------------- 对话框 --------------------------------*/

	/**
	 * Builds and shows the shared notice dialog. A button whose text is empty is hidden; both
	 * buttons close the dialog until a caller sets its own listener on tvConfirm / tvCancel.
	 */
	private static void showNoticeDialog(Context context, String message, String cancelText, String confirmText,
			boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.jz_cu_dialog_notice, null);
		((TextView) view.findViewById(R.id.tvMessage)).setText(message);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		setButton(tvCancel, cancelText);
		setButton(tvConfirm, confirmText);
		InfoNoticeDialog = new AlertDialog.Builder(context).setView(view).create();
		InfoNoticeDialog.setCancelable(cancelable);
		showDialog(context, InfoNoticeDialog);
	}

	private static void setButton(TextView button, String text) {
		button.setText(text);
		button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
			}
		});
	}

	/** A dialog over a closing activity would leak its window, so it is not shown then. */
	private static void showDialog(Context context, AlertDialog dialog) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	public static void showInfoNoticeDialog(Context context, String message) {
		showNoticeDialog(context, message, "取消", "确定", true);
	}

	public static void showInfoNoticeDialog(Context context, String message, String confirmText) {
		showNoticeDialog(context, message, "取消", confirmText, true);
	}

	public static void showInfoNoticeDialog(String cancelText, Context context, String message) {
		showNoticeDialog(context, message, cancelText, "确定", true);
	}

	public static void dismissInfoNoticeDialog() {
		if (InfoNoticeDialog != null && InfoNoticeDialog.isShowing()) {
			InfoNoticeDialog.dismiss();
		}
	}

	/**
	 * A notice with only the confirm button.
	 */
	public static void showConfirmInfoNoticeDialog(Context context, String message) {
		showNoticeDialog(context, message, "", "确定", true);
	}

	/**
	 * A notice the user has to answer; an empty text hides that button.
	 */
	public static void showConfirmInfoNoticeDialog(Context context, String message, String cancelText,
			String confirmText) {
		showNoticeDialog(context, message, cancelText, confirmText, false);
	}

	/**
	 * A notice whose confirm button runs the listener and closes it; the cancel button only when
	 * needCancel.
	 */
	public static void showConfirmInfoNoticeDialog(Context context, String message, boolean needCancel,
			final BaseActivity.OnDialogButtonClickListener clickListener) {
		showNoticeDialog(context, message, needCancel ? "取消" : "", "确定", true);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onConfirm();
				}
				dismissInfoNoticeDialog();
			}
		});
	}

	/**
	 * 未绑定客户号: offers the resident verification screen.
	 */
	public static void showNotBindClientCodeDialog(final Context context) {
		showNoticeDialog(context, "您还没有绑定客户号，是否现在去绑定？", "取消", "去绑定", true);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
				Intent intent = new Intent(context, BindClientCode.class);
				intent.putExtra("param", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 网络不可用: offers the system network settings.
	 */
	public static void showNotConnectNetworkDialog(final Context context) {
		showNoticeDialog(context, "当前网络不可用，请检查网络设置", "取消", "设置", true);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A message the user can only acknowledge (no door right, function not ready...).
	 */
	public static void showNotOpenDoorDialog(Context context, String message) {
		showNoticeDialog(context, message, "", "确定", true);
	}

	/**
	 * A delete / unbind question; the caller sets the confirm action on tvConfirm.
	 */
	public static void showDeleteCarDialog(Context context, String message) {
		showNoticeDialog(context, message, "取消", "确定", true);
	}

	/**
	 * 用户协议和隐私政策: the callers open the two texts from tvYHXY / tvYSZC and accept on tvConfirm
	 * only while cb_DioNJ is ticked.
	 */
	public static void showYSXYDialog(Context context, String appName) {
		View view = LayoutInflater.from(context).inflate(R.layout.jz_cu_dialog_ysxy, null);
		((TextView) view.findViewById(R.id.tvYSXYTitle)).setText("用户协议和隐私政策");
		((TextView) view.findViewById(R.id.tvMessage)).setText("感谢您使用" + appName
				+ "！我们依据相关法律法规制定了《用户协议》和《隐私政策》，请您在使用前仔细阅读并充分理解，"
				+ "勾选并点击“同意”即表示您已阅读并同意上述协议。");
		tvYHXY = (TextView) view.findViewById(R.id.tvYHXY);
		tvYHXY.setText("《用户协议》");
		tvYSZC = (TextView) view.findViewById(R.id.tvYSZC);
		tvYSZC.setText("《隐私政策》");
		cb_DioNJ = (CheckBox) view.findViewById(R.id.cbDioNJ);
		cb_DioNJ.setText("我已阅读并同意《用户协议》和《隐私政策》");
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		setButton(tvCancel, "不同意");
		setButton(tvConfirm, "同意");
		InfoNoticeDialog = new AlertDialog.Builder(context).setView(view).create();
		InfoNoticeDialog.setCancelable(false);
		showDialog(context, InfoNoticeDialog);
	}

	/**
	 * Picture source: the camera writes into theLarge and answers request code 2, the gallery
	 * answers request code 1 with the picked Uri.
	 */
	public static void showdialog(Context context, Activity activity) {
		showPhotoDialog(context, activity, 2, 1);
	}

	/**
	 * As showdialog(Context, Activity) with one request code for both sources (the web page file
	 * chooser of Buy): theLarge is "" after a gallery pick, so the screen can tell the two apart.
	 */
	public static void showdialog(Context context, Activity activity, int requestCode) {
		showPhotoDialog(context, activity, requestCode, requestCode);
	}

	private static void showPhotoDialog(Context context, final Activity activity, final int cameraCode,
			final int galleryCode) {
		View view = LayoutInflater.from(context).inflate(R.layout.jz_cu_dialog_photo, null);
		TextView tvTakePhoto = (TextView) view.findViewById(R.id.tvTakePhoto);
		TextView tvPickPhoto = (TextView) view.findViewById(R.id.tvPickPhoto);
		TextView tvClose = (TextView) view.findViewById(R.id.tvCancel);
		tvTakePhoto.setText("拍照");
		tvPickPhoto.setText("从相册选择");
		tvClose.setText("取消");
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		tvTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg");
				theLarge = file.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startForResult(activity, intent, cameraCode);
			}
		});
		tvPickPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				theLarge = "";
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startForResult(activity, intent, galleryCode);
			}
		});
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		showDialog(context, dialog);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
		}
	}

	private static void startForResult(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toastShort(activity, "没有可用的应用");
		}
	}

	/**
	 * The "+" menu of the flea market: publish a sell or a buy notice.
	 */
	public static void showPublishInfoDialog(final Activity activity, View anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.jz_cu_popup_publish, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		TextView tvSell = (TextView) view.findViewById(R.id.tvPublishSell);
		TextView tvBuy = (TextView) view.findViewById(R.id.tvPublishBuy);
		tvSell.setText("发布出售");
		tvBuy.setText("发布求购");
		tvSell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				startPublishInfo(activity, "出售信息");
			}
		});
		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				startPublishInfo(activity, "求购信息");
			}
		});
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Opens the publish screen under a title of "出售信息" or "求购信息". It is named by class
	 * name, which keeps this class free of the screen's own dependencies (its picture cropper).
	 */
	private static void startPublishInfo(Activity activity, String title) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.mitevia.jzsq.activity.PublishSellOrBuyInfoActivity");
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	/**
	 * A bottom list of phone numbers; a tap opens the dialer with it.
	 */
	public static void showListDialogBottom(final Activity activity, final String[] phones) {
		final AlertDialog[] holder = new AlertDialog[1];
		holder[0] = showListDialog(activity, "请选择要拨打的号码",
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, phones),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						holder[0].dismiss();
						turnToDialPhone(activity, phones[position].trim());
					}
				});
		Window window = holder[0].getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
		}
	}

	/**
	 * Builds and shows a dialog holding one list; the click listener is expected to dismiss it.
	 */
	private static AlertDialog showListDialog(Context context, String title, ListAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.jz_cu_dialog_list, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvListTitle);
		tvTitle.setText(title);
		tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		ListView listView = (ListView) view.findViewById(R.id.lvList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		TextView tvClose = (TextView) view.findViewById(R.id.tvCancel);
		tvClose.setText("取消");
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		showDialog(context, dialog);
		return dialog;
	}

	/** The screens' lists stay null until their data has loaded: then the picker is empty. */
	private static ArrayList<String> names(List<IdNameBean> list) {
		ArrayList<String> names = new ArrayList<String>();
		if (list == null) {
			return names;
		}
		for (IdNameBean bean : list) {
			names.add(bean.getName());
		}
		return names;
	}

	/**
	 * Picks one entry: its name goes into textView and its id into the view's tag.
	 */
	public static void showListSingleChoiceDialog(Activity activity, final List<IdNameBean> list, final TextView textView) {
		final AlertDialog[] holder = new AlertDialog[1];
		holder[0] = showListDialog(activity, "",
				new SingleChoiceListAdapter(activity, names(list), textView.getText().toString()),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						holder[0].dismiss();
						IdNameBean bean = list.get(position);
						textView.setText(bean.getName());
						textView.setTag(Integer.valueOf(bean.getId()));
					}
				});
	}

	/**
	 * Picks one of the user's cars: the plate goes into textView and its lock state (dependId)
	 * into the view's tag, then the screen loads the fee of the car or switches the lock panel.
	 */
	public static void showDialogSingleChoiceListCarNum(final Activity activity, final List<IdNameBean> list,
			final TextView textView) {
		final AlertDialog[] holder = new AlertDialog[1];
		holder[0] = showListDialog(activity, "请选择车牌号",
				new SingleChoiceListAdapter(activity, names(list), textView.getText().toString()),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						holder[0].dismiss();
						IdNameBean bean = list.get(position);
						textView.setText(bean.getName());
						textView.setTag(Integer.valueOf(bean.getDependId()));
						if (activity instanceof PayParkFeeByCarNumActivity) {
							((PayParkFeeByCarNumActivity) activity).getParkFeeByCarNum(bean.getName());
						} else if (activity instanceof LockUnlockCarActivity) {
							((LockUnlockCarActivity) activity).switchToLockOrUnlock();
						}
					}
				});
	}

	/**
	 * Picks one of several cards found: the bind screen binds it, the temporary card screen goes
	 * on to its fee.
	 */
	public static void showDialogSingleChoiceListCardNum(final Activity activity, final List<CarBean> list) {
		final AlertDialog[] holder = new AlertDialog[1];
		holder[0] = showListDialog(activity, "请选择卡号",
				new SingleChoiceMonthCardListAdapter(activity, list, ""),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						holder[0].dismiss();
						if (activity instanceof BindMonthCardActivity) {
							((BindMonthCardActivity) activity).bindMonthCardByCardId(list.get(position).getCarId());
						} else if (activity instanceof PayParkFeeByTemporaryCardActivity) {
							((PayParkFeeByTemporaryCardActivity) activity).getParkFeeByCardNum(position);
						}
					}
				});
	}

	/**
	 * Picks one of the user's month cards: the card number and "-plate(park)" go into the two
	 * views, then the screen loads the card's fee.
	 */
	public static void showDialogSingleChoiceListMonthCard(final Activity activity, final List<CarBean> list,
			final TextView tvCardNo, final TextView tvCarNum) {
		final AlertDialog[] holder = new AlertDialog[1];
		holder[0] = showListDialog(activity, "请选择月卡",
				new SingleChoiceMonthCardListAdapter(activity, list, tvCardNo.getText().toString()),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						holder[0].dismiss();
						CarBean car = list.get(position);
						tvCardNo.setText(car.getCardNo());
						if (TextUtils.isEmpty(car.getCarNum())) {
							tvCarNum.setText("");
						} else {
							tvCarNum.setText("-" + car.getCarNum() + "(" + car.getParkName() + ")");
						}
						if (activity instanceof MonthCardRechargeActivity) {
							((MonthCardRechargeActivity) activity).getMonthCardFeeByCardId(car.getCarId());
						}
					}
				});
	}

	/**
	 * A date, written as yyyy-MM-dd.
	 */
	public static void showDateTimeDialog(TextView textView, Activity activity) {
		showPicker(activity, textView, "请选择日期", false, null);
	}

	/**
	 * An appointment time, written as yyyy-MM-dd HH:mm.
	 */
	public static void showPreDateTimeDialog(TextView textView, Activity activity) {
		showPicker(activity, textView, "请选择预约时间", true, null);
	}

	/**
	 * One end of a date range, written as yyyy-MM-dd; a non-empty startDate (yyyy-MM-dd) is the
	 * earliest day offered.
	 */
	public static void showIntervalDateTimeDialog(TextView textView, Activity activity, String startDate) {
		showPicker(activity, textView, "请选择日期", false, startDate);
	}

	/**
	 * A borrow or return time under the given title, written as yyyy-MM-dd HH:mm.
	 */
	public static void showBorrowOrReturnDateTimeDialog(Activity activity, TextView textView, String title) {
		showPicker(activity, textView, title, true, null);
	}

	@SuppressWarnings("deprecation")
	private static void showPicker(Activity activity, final TextView textView, String title, final boolean withTime,
			String minDate) {
		View view = LayoutInflater.from(activity).inflate(R.layout.jz_cu_dialog_date_time, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dpDate);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.tpTime);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);

		// start from the value shown, or now
		Calendar calendar = Calendar.getInstance();
		String current = textView.getText().toString().trim();
		if (!TextUtils.isEmpty(current)) {
			try {
				Date date = new SimpleDateFormat(current.length() > DATE_FORMAT.length() ? DATE_TIME_FORMAT : DATE_FORMAT,
						Locale.CHINA).parse(current);
				calendar.setTime(date);
			} catch (ParseException e) {
				// not a date yet: keep now
			}
		}
		if (!TextUtils.isEmpty(minDate)) {
			try {
				long min = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(minDate).getTime();
				datePicker.setMinDate(min);
				if (calendar.getTimeInMillis() < min) {
					calendar.setTimeInMillis(min);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						textView.setText(new SimpleDateFormat(withTime ? DATE_TIME_FORMAT : DATE_FORMAT, Locale.CHINA)
								.format(chosen.getTime()));
					}
				}).setNegativeButton("取消", null).create();
		showDialog(activity, dialog);
	}

	/*-------------------------------- 图片、文件 --------------------------------*/

	/**
	 * Sets up Universal Image Loader once for the app (memory and disk cache).
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Cached display options with corners rounded by cornerRadiusPixels (0: square).
	 */
	public static DisplayImageOptions getImageOptionRound(int cornerRadiusPixels) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.build();
	}

	/**
	 * A width x height QR code of the text, black on white; null for an empty text.
	 */
	public static Bitmap createImage(Context context, String text, int width, int height) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** PNG bytes of the bitmap (share thumbnails). */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Writes the bitmap as savePath + fileName (JPEG) and tells the media scanner about it.
	 */
	public static boolean saveBitmapFile(Context context, Bitmap bitmap, String fileName) throws IOException {
		boolean saved = saveBitmap2File(bitmap, fileName);
		if (saved) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(savePath + fileName))));
		}
		return saved;
	}

	/**
	 * Writes the bitmap as savePath + fileName (JPEG); false when it could not be encoded.
	 */
	public static boolean saveBitmap2File(Bitmap bitmap, String fileName) throws IOException {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return saved;
		} finally {
			out.close();
		}
	}

	/**
	 * Copies a picked file (gallery or file manager result) into a temporary file under savePath
	 * and returns its path, "" when it cannot be read.
	 */
	public static String getUploadTempFile(Activity activity, Intent data) {
		if (data == null) {
			return "";
		}
		return getUploadTempFile(activity, data.getData());
	}

	public static String getUploadTempFile(Activity activity, Uri uri) {
		if (uri == null) {
			return "";
		}
		ContentResolver resolver = activity.getContentResolver();
		String extension = null;
		String type = resolver.getType(uri);
		if (type != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		}
		if (TextUtils.isEmpty(extension) && uri.getLastPathSegment() != null) {
			extension = getFileFormat(uri.getLastPathSegment());
		}
		if (TextUtils.isEmpty(extension)) {
			extension = "jpg";
		}
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "upload_" + System.currentTimeMillis() + "." + extension);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return "";
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file path of a file:// Uri, null for any other kind.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The file path the media store holds for a content Uri, "" when it has none.
	 */
	@SuppressWarnings("deprecation")
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				return path == null ? "" : path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * The extension of the file name without the dot ("jpg"), "" when it has none.
	 */
	public static String getFileFormat(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot < fileName.lastIndexOf('/') || dot == fileName.length() - 1) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	/**
	 * Base64 (one line) of the file's bytes, "" when the file does not exist.
	 */
	public static String getBase64(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return "";
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Base64 of a head portrait: the picture scaled down to at most 400 pixels a side and saved as
	 * JPEG; "" when it cannot be read.
	 */
	public static String getHeadBase64(String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
			return "";
		}
		Bitmap bitmap = decodeSampled(filePath, 400, 400);
		if (bitmap == null) {
			return "";
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > 400) {
			float scale = 400f / max;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Decodes the file at about the given size (power-of-two sampling). */
	private static Bitmap decodeSampled(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0 && width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The local file name for a picture address: the last path part without the query
	 * ("http://h/a/b_s.jpg?x=1" gives "b_s.jpg").
	 */
	public static String formatImageName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFileOrDirectory(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileOrDirectory(child);
				}
			}
		}
		file.delete();
	}

	/** The picture at a local path, null when there is none. */
	public static Bitmap getBitmapFromSdcard(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * A width x height thumbnail of the picture at path, null when it cannot be decoded.
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** A copy of the bitmap with its corners rounded by roundPx pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Loads the picture addresses of an accessory (GetPictureUrlListByID), sized to targetSize
	 * pixels; the handler gets 105 with the answer, or 103 / 107 as WebServiceUtil reports them.
	 */
	public static void getUrlData(final int accessoryId, final int targetSize, final Handler handler) {
		final JSONObject json = new JSONObject();
		try {
			json.put("ID", accessoryId);
			json.put("targetSize", targetSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(NAME_SPACE, "GetPictureUrlListByID", json.toString(), 202, handler);
			}
		}).start();
	}

	/**
	 * Loads the full-screen-size addresses of the accessory's pictures; the screen's handler
	 * shows them (105) through turnToShowPictureActivity at the picture tapped.
	 */
	public static void showOriginalPicture(Activity activity, List<ADInfo> adList, int accessoryId, int clickPos,
			Handler handler) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		getUrlData(accessoryId, Math.max(metrics.widthPixels, metrics.heightPixels), handler);
	}

	/** Opens the picture viewer on the list at position clickPos. */
	public static void turnToShowPictureActivity(Activity activity, List<ADInfo> adList, int clickPos) {
		Intent intent = new Intent(activity, ShowDetailPictureActivity.class);
		intent.putExtra("adList", adList == null ? new ArrayList<ADInfo>() : new ArrayList<ADInfo>(adList));
		intent.putExtra("clickPos", clickPos);
		activity.startActivity(intent);
	}

	/**
	 * Saves an attachment sent as Base64 as savePath + fileName + "." + fileType and opens it.
	 */
	public static void donwLoadByBase64(String base64Data, String fileName, String fileType, Context context)
			throws IOException {
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName + "." + fileType);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(Base64.decode(base64Data, Base64.DEFAULT));
		} finally {
			out.close();
		}
		openDownload(file.getAbsolutePath(), context, "." + fileType);
	}

	/**
	 * Opens an address or a local file with an app for its type (extension such as ".pdf").
	 */
	public static void openDownload(String path, Context context, String extension) {
		Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
		openWithViewer(context, uri, getMimeType(extension));
	}

	/** Opens a local picture in the system viewer. */
	public static void openPicture(Context context, String path) {
		openWithViewer(context, Uri.fromFile(new File(path)), "image/*");
	}

	private static String getMimeType(String extension) {
		String ext = extension == null ? "" : extension.trim().toLowerCase(Locale.ENGLISH);
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}

	private static void openWithViewer(Context context, Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toastShort(context, "没有可以打开此文件的应用");
		}
	}

	/*-------------------------------- 界面 --------------------------------*/

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Status bar in the app's theme colour.
	 */
	public static void initSystemBar(Activity activity) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(activity.getResources().getColor(R.color.app_theme_color));
	}

	/**
	 * Translucent status bar tinted in the app's theme colour by SystemBarTintManager.
	 */
	public static void initSystemBarTM(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.app_theme_color);
	}

	/**
	 * Dark (true) or light status bar text; Android 6.0 and later.
	 */
	public static void setStatusTextColor(boolean dark, Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}

	/**
	 * Makes a list inside a scroll view as tall as all its rows.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels,
				View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * Makes a grid inside a scroll view as tall as all its rows (the tallest cell of each row).
	 */
	public static void setGridViewHeightBasedOnChildren(Context context, GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		if (columns <= 0) {
			columns = 1;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels / columns,
				View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int rows = (count + columns - 1) / columns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(widthSpec, heightSpec);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 0)
				+ gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/**
	 * An amount with exactly two decimals, rounded half up: 12.5 gives "12.50".
	 */
	public static String getRemainTwoDecimal(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * An amount with at most two decimals and no trailing zeros: 5.00 gives "5", 5.50 gives "5.5".
	 */
	public static String getDifferentShowForDecimal(double value) {
		BigDecimal amount = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		if (amount.scale() < 0) {
			amount = amount.setScale(0);
		}
		return amount.toPlainString();
	}

	/*
	 * 汉字拼音首字母: GB2312 orders its first-level characters (zones 16 to 55) by pinyin, so the
	 * zone-position code of a character tells its initial. Each entry is the first code of the
	 * letter below it; there are no words starting with I, U or V.
	 */
	private static final int[] PINYIN_FIRST_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final char[] PINYIN_LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	/**
	 * The pinyin initial (upper case) of a common Chinese character; any other character
	 * (letters, digits, rarer characters) is returned as it is.
	 */
	public static String getChinesePinYin(char c) {
		String str = String.valueOf(c);
		if (c < 0x80) {
			return str;
		}
		byte[] bytes;
		try {
			bytes = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
		if (bytes.length != 2) {
			return str;
		}
		int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		for (int i = 0; i < PINYIN_LETTERS.length; i++) {
			if (code >= PINYIN_FIRST_CODES[i] && code < PINYIN_FIRST_CODES[i + 1]) {
				return String.valueOf(PINYIN_LETTERS[i]);
			}
		}
		return str;
	}

	/**
	 * Whether a "yyyy-MM-dd HH:mm" time lies before the current minute (the current minute itself
	 * still counts as not past).
	 */
	public static boolean isBeforeCurrentTime(String time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA);
		Date now = format.parse(format.format(new Date()));
		return format.parse(time).before(now);
	}

	/** Calls the number straight away. */
	public static void turnToCallPhone(Context context, String phone) {
		startPhone(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	/** Opens the dialer with the number filled in. */
	public static void turnToDialPhone(Context context, String phone) {
		startPhone(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	private static void startPhone(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toastShort(context, "无法拨打电话");
		}
	}
}
