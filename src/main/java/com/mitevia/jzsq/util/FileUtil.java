/*
 * Checks whether external storage is mounted, and renders a view into a new bitmap.
 */
package com.mitevia.jzsq.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

public class FileUtil {

	/** 存储卡是否可用 */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 把 view 当前的样子画成一张位图（用于截图分享） */
	public static Bitmap getViewBitmap(View view) {
		// A view not yet laid out reports width 0, and createBitmap then throws
		// IllegalArgumentException. ARGB_8888 costs 4 bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
