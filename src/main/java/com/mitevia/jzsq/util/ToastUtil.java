/*
 * Wraps Android Toast to show a message for a short or long time with the given context, or for a
 * short time in the middle of the screen.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * 默认吐丝的UI控制
	 */
	public static void toastShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}


	/**
	 * 居中吐丝
	 */
	public static void toastCenter(Context context, String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Zero x and y offsets place the toast exactly at the centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
