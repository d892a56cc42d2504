/*
 * Loads images by URL. A shared soft-reference cache answers repeat requests at once; otherwise a
 * pool of three threads downloads the image, and a main-thread Handler passes it to the callback.
 * The cache and the pool are static, so all loader instances share them, and every access to the
 * cache map is synchronized on the map.
 */
package com.mitevia.jzsq.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片，已加载过的图片以软引用缓存
 */
public class AsyncImageLoader {
	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * At most three downloads run at once, and further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void ImageLoaded(Drawable imageDrawable);
	}

	/**
	 * 缓存中有图片时直接返回；否则返回 null，并在后台下载，下载完成后在主线程回调 callback
	 * （下载失败时回调 null）。
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null) {
				Drawable drawable = ref.get();
				if (drawable != null) {
					return drawable;
				}
				// The garbage collector has reclaimed this drawable, so the empty reference is
				// removed before the download starts again.
				imageCache.remove(imageUrl);
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download is not cached, so the next request for the same URL tries
				// again.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.ImageLoaded(drawable);
						}
					}
				});
			}
		});
		// Two requests for the same URL made before the first download finishes each start their
		// own download.
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
