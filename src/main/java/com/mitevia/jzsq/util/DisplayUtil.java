/*
 * Holds screen size in public static fields that callers set. It also reads the status bar height
 * from system resources and the full display height from the window manager.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸：TabMainActivity 启动时把宽、高和密度写入这些静态字段，其它界面直接读取
 */
public class DisplayUtil {
	/**
	 * These stay 0 until some caller assigns them, because nothing in this class fills them.
	 */
	public static int DisplayWidth;
	public static int DisplayHeight;
	public static float DisplayDensity;

	/** 状态栏高度（像素），取系统 dimen status_bar_height，取不到时为 0 */
	public static int getStatusBarHeight(Context context) {
		// getIdentifier returns 0 when the platform defines no such dimen, and the check below
		// then yields 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/** 屏幕的实际高度（像素），包括状态栏和导航栏 */
	public static int getDisplayRawHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics does not subtract the system bars, unlike getMetrics.
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm.heightPixels;
	}
}
