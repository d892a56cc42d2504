/*
 * A LinearLayout holding a grid of attachment thumbnails that ends with a camera tile. bind drops
 * the camera marker entries it finds (file URL "拍照"), appends one fresh marker, and sets a new
 * adapter over that same list. The adapter shows a camera icon for the marker and a rounded
 * thumbnail for existing local files. Tapping the marker calls CommonUtils.showdialog, tapping a
 * file calls CommonUtils.openDownload, and a long press on a file asks before removing it from the
 * list.
 */
package com.lanvezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

import java.io.File;
import java.util.List;

public class PolyAccessoriesView extends LinearLayout {
	private Context mContext;
	private int width;
	private MyGridView mGridView;

	public PolyAccessoriesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels * 3 / 4;
		initView();

	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int length = dm.widthPixels;
		// 10 dp of spacing and a 60 dp tile size, converted to pixels for the current screen
		// density.
		int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources()
				.getDisplayMetrics());
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources()
				.getDisplayMetrics());
		mGridView = new MyGridView(mContext);
		// Columns = (screenWidth − 1.5·space) / (size + 1.5·space), truncated. At density 2.0,
		// space is 20 and size is 120; a 1080-pixel screen gives 1050 / 150 = 7 columns.
		int pos = (int) ((length - 1.5 * space) / (size + 1.5 * space));
		mGridView.setNumColumns(pos);
		mGridView.setVerticalSpacing(space);
		mGridView.setBackgroundColor(Color.WHITE);
		mGridView.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams mGridViewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(mGridViewLp);
		addView(mGridView);

	}

	/**
	 * The list is changed in place and then held by the adapter, so the caller's list and the grid
	 * share one backing list. Deletions made in the grid show up in it, and the caller must pass a
	 * list that can be changed.
	 */
	public void bind(List<Accessory> list) throws Exception {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFileUrl().equals("拍照")) {
					list.remove(i);
				}
			}
			// The marker is appended last, so the camera tile is the final grid cell.
			Accessory camera = new Accessory();
			camera.setFileUrl("拍照");
			list.add(camera);
			AccessoriesViewAdapter mAdapter = new AccessoriesViewAdapter(list);
			mGridView.setAdapter(mAdapter);
		} else {
			// An empty list ends up holding only the camera marker.
			Accessory camera = new Accessory();
			camera.setFileUrl("拍照");
			list.add(camera);
			AccessoriesViewAdapter mAdapter = new AccessoriesViewAdapter(list);
			mGridView.setAdapter(mAdapter);
		}

	}

	/*
	 * 附件Adapter
	 */
	private class AccessoriesViewAdapter extends BaseAdapter {
		private List<Accessory> mList;

		public AccessoriesViewAdapter(List<Accessory> list) {
			this.mList = list;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.polyaccessoriesview, null);
			}
			Accessory accessory = mList.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.itemimg);
			ImageView deleteimg = (ImageView) convertView.findViewById(R.id.itemdelete);
			// Final so that the click listeners created below can capture it.
			final String url = accessory.getFileUrl();
			if (!TextUtils.isEmpty(url)) {
				// Local paths that do not exist or fail to decode leave the view empty.
				if (url.equals("拍照")) {
					img.setImageResource(R.drawable.xiangji);
				} else {
					// Cleared first because a recycled convertView would otherwise keep the
					// previous item's image when the file is missing or fails to decode.
					img.setImageDrawable(null);
					File file = new File(url);
					if (file.exists()) {
						// 从压缩图片数据流获取Bitmap
						Bitmap bitmap = CommonUtils.getImageThumbnail(url, 60, 60);
						if (bitmap != null) {
							img.setVisibility(View.VISIBLE);
							img.setImageBitmap(CommonUtils.getRoundedCornerBitmap(bitmap, 5));
						}
					}

				}
			}
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (url.equals("拍照")) {
						CommonUtils.showdialog(mContext, (Activity) mContext);
					} else {
						String filekind;
						// Extension is taken from the first dot in the file name, so a dot in a
						// directory name does not count.
						int nameStart = url.lastIndexOf(File.separator) + 1;
						if (url.indexOf(".", nameStart) > -1) {
							filekind = url.substring(url.indexOf(".", nameStart), url.length());
						} else {
							filekind = ".jpg";
						}
						CommonUtils.openDownload(url, mContext, filekind);
					}
				}
			});

			// 长按事件
			if (!url.equals("拍照")) {
				// Long-press deletion is offered only for file entries, never for the camera tile.
				img.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showdialog(mList, position);
						return true;
					}
				});
			} else {
				// Cleared because a recycled view may still carry a file entry's long-press
				// listener.
				img.setOnLongClickListener(null);
			}
			convertView.setTag(accessory);
			return convertView;
		}

		/**
		 * The position was captured when the cell was last bound. notifyDataSetChanged rebinds the
		 * cells, so their captured positions follow the shortened list.
		 */
		private void showdialog(final List<Accessory> mList, final int position) {
			CommonUtils.showInfoNoticeDialog(mContext, "确定要删除这张照片吗？");
			// The listener goes on the static CommonUtils.tvConfirm after the dialog is shown, so
			// it relies on showInfoNoticeDialog having set that view.
			CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.dismissInfoNoticeDialog();
					mList.remove(position);
					notifyDataSetChanged();
				}

			});
		}

	}

}
