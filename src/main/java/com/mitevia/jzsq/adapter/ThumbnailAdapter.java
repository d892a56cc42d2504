/*
 * Supplies thumbnail cells for a list of image entries, inflating a new cell for each position.
 * For two activity types the constructor keeps at most the first four entries, and the adapter
 * reports that not all items are enabled. In other contexts the given list is used as it is. The
 * address string chooses the source: empty text shows a default image, the literal "拍照" a camera
 * icon, an http prefix loads through ImageLoader, and anything else is treated as a local file
 * path, decoded to a 60 by 60 thumbnail with rounded corners.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.util.AsyncImageLoader;
import com.mitevia.jzsq.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {
	private Context context;
	private List<ADInfo> adList = new ArrayList<ADInfo>();
	private AsyncImageLoader loader = new AsyncImageLoader();
	private int getViewCalledCount = 0;
	
	public ThumbnailAdapter(Context context, List<ADInfo> list) {
		this.context = context;
		if ((context instanceof MyPublishInfoActivity) || (context instanceof FleaMarketActivity)) {
			// these screens show at most four thumbnails
			if (list.size() > 4) {
				for (int i = 0; i < 4; i++) {
					adList.add(list.get(i));
				}
			} else {
				adList = list;
			}
		} else {
			adList = list;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// For the two screens that limit thumbnails, the adapter reports that not all items are
		// enabled.
		if ((context instanceof FleaMarketActivity) || (context instanceof MyPublishInfoActivity)) {
			return false;
		}
		return super.areAllItemsEnabled();
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public Object getItem(int position) {
		return adList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.jz_pic_thumbnail, null);
		ADInfo info = adList.get(position);
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivThumbnail);
		String strU = info.getUrl();
		if (TextUtils.isEmpty(strU)) {
			ivImage.setImageResource(R.drawable.ic_moren);
		} else {
			if (strU.equals("拍照")) {
				ivImage.setImageResource(R.drawable.xiangji);
			} else {
				if (strU.startsWith("http")) {
					ImageLoader.getInstance().displayImage(strU, ivImage);
				} else {
					// A missing file or an image that cannot be decoded leaves the view with the
					// layout's default image.
					if (new File(strU).exists()) {
						Bitmap bitmap = CommonUtils.getImageThumbnail(strU, 60, 60);
						if (bitmap != null) {
							Bitmap rounpicBitmap = CommonUtils.getRoundedCornerBitmap(bitmap, 5.0f);
							ivImage.setImageBitmap(rounpicBitmap);
						}
					}
				}
			}
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
