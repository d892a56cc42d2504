/*
 * Static helpers for push setup and the one-click login screen. They read an application meta-data
 * value through the package manager, check a bind flag kept in the default SharedPreferences, and
 * build a ShanYanUIConfig dialog sized from the screen width. They share no state, and each works
 * only from the Context passed in.
 */
package com.mitevia.jzsq.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.lanvezo.activity.R;

public class Utils {

	/**
	 * 读取 AndroidManifest.xml 中 application 下的 meta-data（如百度推送的 api_key），没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(metaKey);
				// String.valueOf also turns non-string meta-data, such as an integer value, into
				// text. A key that is absent gives null rather than the text "null".
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 推送是否已绑定：绑定成功后保存在默认 SharedPreferences 的 bind_flag 为 "ok"
	 */
	public static boolean hasBind(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "" never equals "ok", so a device with no saved flag reads as unbound. Case
		// is ignored, so "OK" also counts.
		return "ok".equalsIgnoreCase(sp.getString("bind_flag", ""));
	}

	/**
	 * 一键登录授权页的样式：居中弹窗（宽为屏幕的 85%），App 的 logo、名称和隐私政策
	 */
	public static ShanYanUIConfig getDialogUiConfig(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Converts the width from pixels to dp, for example 1080 px at density 3.0 gives 360 dp.
		int screenWidthDp = (int) (dm.widthPixels / dm.density);
		// Integer arithmetic: 360 dp gives a width of 306, and the next line gives a height of 306
		// * 5 / 4 = 382.
		int dialogWidth = screenWidthDp * 85 / 100;
		int dialogHeight = dialogWidth * 5 / 4;
		return new ShanYanUIConfig.Builder()
				.setDialogTheme(true, dialogWidth, dialogHeight, 0, 0, false)
				.setLogoImgPath(context.getResources().getDrawable(R.drawable.polylogo))
				.setNavText(context.getString(R.string.app_name))
				.setLogBtnText("本机号码一键登录")
				.setAppPrivacyOne("隐私政策", context.getString(R.string.YSurl))
				.build();
	}
}
