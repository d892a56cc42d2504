/*
 * Tells whether an Activity can still take UI work, such as showing a dialog.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;

public class ActivityUtil {

	/** Activity 还在（不为空、没有在结束、没有被销毁）时才可以操作界面 */
	public static boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
