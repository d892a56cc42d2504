/*
 * Reads and writes app settings in one private SharedPreferences file named "JZSQ". Each method
 * opens the file through getSharedPre and uses one fixed key, so a getter and a setter work
 * together only by sharing that key. Most setters use apply, which updates memory at once and
 * writes to disk in the background; setDoorMenu uses commit instead. The generic methods accept
 * any key in the same file.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedUtil {

	private static final String KEY_ACTIVITY = "KEY_ACTIVITY";
	private static final String KEY_INFORM = "KEY_INFORM";

	/**
	 * All keys share this one file, so two values stored under the same name overwrite each other
	 * whatever their type.
	 */
	private static final String sharedPreName = "JZSQ";
	/**
	 * 版本
	 * */
	private static final String sharedIsCommonVersion = "isCommonVersion";
	private static final String sharedIsFirstIn = "isFirstIn";
	private static final String sharedCurrentVersion = "currentVersion";
	private static final String afterRegister = "AfterRegister";
	/**
	 * 物业ID
	 * */
	private static final String sharedCurrentPropertyCompanyId = "currentPropertyCompanyId";

	/**
	 * 菜单
	 * */
	private static final String sharedQuickMenu = "quickMenu";
	private static final String doorMenu = "doorMenu";
	private static final String sharedPaymentMenu = "paymentMenu";
	private static final String sharedPropertyServiceMenu = "propertyServiceMenu";
	private static final String sharedParkService = "parkServiceMenu";
	private static final String sharedCenterMenu = "centerMenu";
	private static final String sharedCenterMenuFirstDisplay = "centerMenuFirstDisplay";
	private static final String sharedOneTouchMenu = "oneTouchMenu";
	
	// wifi设备ip地址
	private static final String sharedWifiIp = "WifiIp";

	/**
	 * MODE_PRIVATE limits the file to this app, and Android returns the same cached instance for
	 * the same name, so repeated calls are cheap.
	 */
	private static SharedPreferences getSharedPre(Context context) {
		return context.getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
	}

	// 保存对象
	public static void saveSharedPreferences(Context context, String key, String value) {
		// Any key can be passed here, including one used by a named setter below such as
		// "quickMenu", so this method can replace that value.
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(key, value).apply();
	}

	// 获取对象
	public static String getSharedPreferences(Context context, String key, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		// If the key holds a value that is not a string, such as the boolean stored by
		// setSharedIsFirstIn, SharedPreferences throws ClassCastException.
		return sp.getString(key, defValue);
	}

	// 缓存自定义菜单
	public static String getTabMenuCode(Context context, String key, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(key, defValue);
	}

	public static void setTabMenuCode(Context context, String key, String values) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(key, values).apply();
	}

	// 获取公共版本使用
	public static boolean getIsCommonVersion(Context context, boolean defValue) {
		SharedPreferences sp = getSharedPre(context);
		// Returns defValue until setIsCommonVersion has stored a value.
		return sp.getBoolean(sharedIsCommonVersion, defValue);
	}

	public static void setIsCommonVersion(Context context, boolean isCommonVersion) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putBoolean(sharedIsCommonVersion, isCommonVersion).apply();
	}

	// 第一次进入
	public static boolean getSharedIsFirstIn(Context context, boolean defValue) {
		SharedPreferences sp = getSharedPre(context);
		// Read as a boolean, so a string stored under "isFirstIn" through the generic setter would
		// make this call throw ClassCastException.
		return sp.getBoolean(sharedIsFirstIn, defValue);
	}

	public static void setSharedIsFirstIn(Context context, boolean isFirstIn) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putBoolean(sharedIsFirstIn, isFirstIn).apply();
	}

	/**
	 * 当前版本
	 */
	public static String getSharedCurrentVersion(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		// The version is kept exactly as given; no parsing or comparison happens here.
		return sp.getString(sharedCurrentVersion, defValue);
	}

	public static void setSharedCurrentVersion(Context context, String currentVersion) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedCurrentVersion, currentVersion).apply();
	}

	/**
	 * 协议版本，为空时返回 "0"
	 * 
	 */
	public static String getAgreementVersion(Context context, String defValue) {
		String value = null;
		SharedPreferences sp = getSharedPre(context);
		value = sp.getString("AgreementVersion", defValue);
		// A missing key with a null or empty defValue, and a stored empty string, all come back as
		// "0", so this method never returns null or empty.
		if (TextUtils.isEmpty(value)) {
			value = "0";
		}
		return value;
	}

	public static void setAgreementVersion(Context context, String version) {
		SharedPreferences sp = getSharedPre(context);
		// Uses the literal key "AgreementVersion", which must be spelled the same as in
		// getAgreementVersion.
		sp.edit().putString("AgreementVersion", version).apply();
	}

	public static int getSharedCurrentPropertyCompanyId(Context context, int defValue) {
		SharedPreferences sp = getSharedPre(context);
		// Stored with putInt, so reading this key as a string through the generic getter would
		// throw ClassCastException.
		return sp.getInt(sharedCurrentPropertyCompanyId, defValue);
	}

	/**
	 * CheckBox是否选中
	 * 
	 */
	public static boolean getCheckYSValue(Context context, boolean defValue) {
		SharedPreferences sp = getSharedPre(context);
		// The literal key "CheckYS" is shared with setCheckYSValue and must stay spelled the same
		// in both.
		return sp.getBoolean("CheckYS", defValue);
	}

	/**
	 * The boolean stored under "CheckYS" is the checkbox state.
	 */
	public static void setCheckYSValue(Context context, boolean checked) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putBoolean("CheckYS", checked).apply();
	}

	public static void setSharedCurrentPropertyCompanyId(Context context, int propertyCompanyId) {
		SharedPreferences sp = getSharedPre(context);
		// Pairs with getSharedCurrentPropertyCompanyId through the same key constant.
		sp.edit().putInt(sharedCurrentPropertyCompanyId, propertyCompanyId).apply();
	}

	/**
	 * 从注册页面进行登陆，登陆成功之后回到登陆页面，因为登陆页面逻辑是根据是否有默认物业来判断是进入验证页面还是申请页面
	 * 所以注册的时候设置一个标记，在登陆成功之后进入物业选择界面
	 * 
	 */
	public static boolean getAfterRegister(Context context, boolean defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getBoolean(afterRegister, defValue);
	}

	/**
	 * Stores the flag under the afterRegister key; until this runs, getAfterRegister returns its
	 * defValue.
	 */
	public static void setAfterRegister(Context context, boolean afterRegister1) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putBoolean(afterRegister, afterRegister1).apply();
	}

	public static String getSharedQuickMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedQuickMenu, defValue);
	}

	// 菜单缓存
	public static void setSharedQuickMenu(Context context, String quickMenus) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedQuickMenu, quickMenus).apply();
	}

	public static String getDoorMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(doorMenu, defValue);
	}

	// 门禁菜单缓存
	public static void setDoorMenu(Context context, String doorMenus) {
		SharedPreferences sp = getSharedPre(context);
		// commit writes synchronously on the calling thread and returns a success flag, which this
		// method does not pass on.
		sp.edit().putString(doorMenu, doorMenus).commit();
	}

	public static String getSharedPaymentMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedPaymentMenu, defValue);
	}

	public static void setSharedPaymentMenu(Context context, String PaymentMenu) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedPaymentMenu, PaymentMenu).apply();
	}

	public static String getSharedPropertyServiceMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedPropertyServiceMenu, defValue);
	}

	public static void setSharedPropertyServiceMenu(Context context, String propertyServiceMenu) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedPropertyServiceMenu, propertyServiceMenu).apply();
	}

	public static String getSharedParkServiceMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedParkService, defValue);
	}

	public static void setSharedParkServiceMenu(Context context, String parkService) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedParkService, parkService).apply();
	}

	public static String getSharedCenterMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedCenterMenu, defValue);
	}

	public static void setSharedCenterMenu(Context context, String centerMenu) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedCenterMenu, centerMenu).apply();
	}
	
	public static String getSharedRecordUrls(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		// The literal key "RecordUrls" is shared by this getter and its setter.
		return sp.getString("RecordUrls", defValue);
	}

	public static void setSharedRecordUrls(Context context, String recordUrls) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString("RecordUrls", recordUrls).apply();
	}

	public static String getSharedCenterMenuFirstDisplay(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		// Stored as a string under its own key, separate from the centerMenu value.
		return sp.getString(sharedCenterMenuFirstDisplay, defValue);
	}

	public static void setSharedCenterMenuFirstDisplay(Context context, String CenterMenuFirstDisplay) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedCenterMenuFirstDisplay, CenterMenuFirstDisplay).apply();
	}
	
	public static String getSharedOneTouchMenu(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedOneTouchMenu, defValue);
	}

	public static void setSharedOneTouchMenu(Context context, String oneTouchMenu) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedOneTouchMenu, oneTouchMenu).apply();
	}
	
	private static final String sharedServiceType = "serviceType";
	/**
	 * This key constant is declared next to its methods, but the value still lives in the same
	 * "JZSQ" file as every other setting.
	 */
	public static String getSharedServiceType(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedServiceType, defValue);
	}

	public static void setSharedServiceType(Context context, String serviceType) {
		SharedPreferences sp = getSharedPre(context);
		sp.edit().putString(sharedServiceType, serviceType).apply();
	}
	
	// wifi设备ip地址
	public static void setSharedIP(Context context, String ip) {
		SharedPreferences sp = getSharedPre(context);
		// SocketManager reads this address on every send; because apply updates memory at once,
		// the next send already uses a new value.
		sp.edit().putString(sharedWifiIp, ip).apply();
	}

	public static String getSharedIP(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		// Returns defValue until setSharedIP has run.
		return sp.getString(sharedWifiIp, defValue);
	}
	
	// 搜索标签
	private static final String sharedSearchTag = "searchTag";
	public static void setSharedSearchTag(Context context, String tag) {
		SharedPreferences sp = getSharedPre(context);
		// Replaces the whole stored string; nothing is appended.
		sp.edit().putString(sharedSearchTag, tag).apply();
	}

	public static String getSharedSearchTag(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedSearchTag, defValue);
	}
	
	// 搜索历史
	private static final String sharedSearchHistory = "searchHistory";
	public static void setSharedSearchHistory(Context context, String value) {
		SharedPreferences sp = getSharedPre(context);
		// Each call overwrites the previous history string instead of adding to it.
		sp.edit().putString(sharedSearchHistory, value).apply();
	}

	public static String getSharedSearchHistory(Context context, String defValue) {
		SharedPreferences sp = getSharedPre(context);
		return sp.getString(sharedSearchHistory, defValue);
	}
}
