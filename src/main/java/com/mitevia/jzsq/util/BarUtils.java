/*
 * Reads the platform's status_bar_height dimension by name and returns 0 when that resource is not
 * found.
 */
package com.mitevia.jzsq.util;

import android.content.Context;

/**
 * 状态栏工具
 */
public class BarUtils {

	/** 状态栏高度（像素），用来给沉浸式标题栏留出位置 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
