/*
 * Sets up the Universal Image Loader singleton and packs it with display options into a two-item
 * array. loadImage unpacks that array by position, so initImageLoad must run first and its result
 * be passed in.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.widget.ImageView;

import com.lanvezo.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 用 Universal Image Loader 显示网络图片
 */
public class ImageLoadUtils {

	/**
	 * 初始化（未初始化时）ImageLoader，返回 {ImageLoader, DisplayImageOptions}，交给 loadImage 使用
	 */
	public static Object[] initImageLoad(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Only the first call in the process configures the singleton; later calls reuse that
		// configuration.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// Builds fresh options on each call, with the same placeholder shown while loading, for an
		// empty url and on failure, and with memory and disk caching on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jz_ic_default)
				.showImageForEmptyUri(R.drawable.jz_ic_default)
				.showImageOnFail(R.drawable.jz_ic_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		return new Object[] { imageLoader, options };
	}

	public static void loadImage(Object[] imageLoadObj, String url, ImageView imageView) {
		// Index 0 must hold the loader and index 1 the options, or these casts throw
		// ClassCastException.
		ImageLoader imageLoader = (ImageLoader) imageLoadObj[0];
		DisplayImageOptions options = (DisplayImageOptions) imageLoadObj[1];
		imageLoader.displayImage(url, imageView, options);
	}
}
