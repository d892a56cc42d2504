/*
 * Keeps a static stack of pushed activities so that they can all be finished together;
 * haveActivity also drops finished or destroyed entries while it searches.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 保存打开的 Activity，退出登录时一次关闭
 */
public class ApplicationManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();

	/** 保存 activity */
	public static void pushActivity(Activity activity) {
		// The contains check skips duplicates, so an activity pushed twice is held once and
		// finished once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 关闭所有保存的 activity 并清空 */
	public static void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities that are already finishing are only popped, not finished again.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 是否有类名（简单类名）为 name 且还未结束的 activity；已结束的顺便移除 */
	public static boolean haveActivity(String name) {
		boolean found = false;
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Removal goes through the iterator because removing from the stack directly during
			// the loop would throw ConcurrentModificationException.
			if (activity.isFinishing() || activity.isDestroyed()) {
				it.remove();
			} else if (activity.getClass().getSimpleName().equals(name)) {
				found = true;
			}
		}
		return found;
	}
}
