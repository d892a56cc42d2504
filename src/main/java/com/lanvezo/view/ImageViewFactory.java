/*
 * Inflates banner ImageViews from one shared layout. Each view gets either a bundled drawable when
 * no URL is given, or an image loaded asynchronously through Universal Image Loader. Both methods
 * call ImageLoader.getInstance(), so the loader must be initialised before either is used.
 */
package com.lanvezo.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.SharedUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

public class ImageViewFactory {

	public static ImageView getImageView(final Context context, String url) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		ImageView imageView = (ImageView) mInflater.inflate(R.layout.jz_view_banner, null);
		if (TextUtils.isEmpty(url)) {
			// With no URL, the fallback picture depends on the common-version flag read through
			// SharedUtil, with true passed as the default.
			if(SharedUtil.getIsCommonVersion(context, true)){
				imageView.setBackgroundResource(R.drawable.banner5);
			}else{
				imageView.setBackgroundResource(R.drawable.banner1_standard);
			}
		} else {
			// Only BaseActivity contexts get a stub placeholder plus memory and disk caching; any
			// other context uses the loader's default display options.
			if(context instanceof BaseActivity){
				
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.banner1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
				ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);
			}else{
				
				ImageLoader.getInstance().displayImage(url, imageView);
			}
		}

		return imageView;
	}
	
	public static ImageView getFitCenterImageView(final Context context, String url) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		ImageView imageView = (ImageView) mInflater.inflate(R.layout.jz_view_banner, null);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Unlike getImageView, the fallback here is always the same drawable, whatever the version
		// flag says.
		if (TextUtils.isEmpty(url)) {
			imageView.setBackgroundResource(R.drawable.banner1);
		} else {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
		
		return imageView;
	}
}
