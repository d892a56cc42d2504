/*
 * Tints the status bar by adding a plain view to the top of the window's DecorView, sized to the
 * status bar height, so its background becomes the bar's color. It starts hidden and shows only
 * after setStatusBarTintEnabled(true).
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 给透明状态栏着色：在窗口的 DecorView 顶部放一个状态栏高度的 View，用它的背景作状态栏颜色
 */
public class SystemBarTintManager {
	private final View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, BarUtils.getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		mStatusBarTintView.setVisibility(View.GONE);
		// Added as the DecorView's last child, so it draws above the window's existing content at
		// the top edge.
		decorView.addView(mStatusBarTintView);
	}

	/** 是否显示状态栏着色 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/** 状态栏颜色（颜色或图片资源） */
	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}
}
