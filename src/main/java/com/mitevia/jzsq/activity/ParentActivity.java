/*
 * A base Activity that handles the menu and back keys itself. The menu key toggles a popup at the
 * bottom of the screen. The back key closes that popup if it is open and otherwise finishes the
 * activity. Any click inside the popup dismisses it and finishes as well. onCreate removes the
 * title bar.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.lanvezo.activity.R;

/**
 * 供其他Activity继承，处理菜单键和返回键
 * 
 */
public class ParentActivity extends Activity {
	private View layout;
	private PopupWindow menuWindow;
	private LayoutInflater inflater;
	/**
	 * Tracks whether the popup is showing, so the next menu or back press knows to dismiss it.
	 */
	private boolean menu_display = false;

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every view id falls to default, so any click dismisses the popup and then finishes
			// the activity.
			switch (v.getId()) {

			default:
				break;
			}
			menuWindow.dismiss();
			menu_display = false;
			finish();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!menu_display) {
				// 获取LayoutInflater实例
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 创建弹出菜单窗口
				menuWindow = new PopupWindow(layout,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// 在屏幕底部居中显示
				menuWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Taken from isShowing rather than set to true, so a failed show leaves the flag
				// false.
				menu_display = menuWindow.isShowing();
			} else {
				// 如果窗口存在,则销毁
				menuWindow.dismiss();
				menu_display = false;
			}

			// Returning false leaves the key event unconsumed, so default handling still follows.
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu_display) {
				menuWindow.dismiss();
				menu_display = false;
			} else {
				finish();
			}
		}
		// False for every key, including back after this method has already dismissed or finished.
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so subclasses have to call
		// setContentView after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}
}
