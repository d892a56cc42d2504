/*
 * Image-load callback that puts a loaded drawable into its ImageView and leaves the current image
 * in place when the drawable is null.
 */
package com.mitevia.jzsq.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CallbackImpl implements AsyncImageLoader.ImageCallback {
		private ImageView imageView;
		private String Url;
		
		public CallbackImpl(ImageView imageView,String url) {
			this.imageView = imageView;
			this.Url = url;
		}
		
		public CallbackImpl(ImageView Img_comm) {
			this.imageView = Img_comm;
		}

		@Override
		public void ImageLoaded(Drawable imageDrawable) {
			if(imageDrawable!=null){
				imageView.setImageDrawable(imageDrawable);
			}
		}
		
	}
