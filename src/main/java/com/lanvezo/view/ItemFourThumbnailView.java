/*
 * A LinearLayout that shows up to four thumbnails from a list of ADInfo entries. The list arrives
 * either directly through setAdList, or through setPictureId, which calls CommonUtils.getUrlData
 * with the handler. Message 105 on that handler carries a string that SQTUtil.getAdUrlList turns
 * into the list, and showThumbnail then fills the slots. Once adList holds entries, later
 * setPictureId calls redraw from it without requesting again. The handler's other messages only
 * show toasts or set a static flag on MyPublishInfoActivity.
 */
package com.lanvezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.util.AsyncImageLoader;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.util.List;

public class ItemFourThumbnailView extends LinearLayout {

	private Context mContext;

	private ImageView ivThumbnailOne;
	private ImageView ivThumbnailTwo;
	private ImageView ivThumbnailThree;
	private ImageView ivThumbnailFour;
	
	/**
	 * Stays -1 until setPictureId records an id; parsePicUrlInfo passes it to
	 * SQTUtil.getAdUrlList.
	 */
	private int accessoryId = -1;

	private AsyncImageLoader loader = new AsyncImageLoader();

	/**
	 * Public, and it decides setPictureId's path: a non-empty list here means no request is made.
	 */
	public List<ADInfo> adList;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so
	 * handleMessage updates the views on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 105:
				parsePicUrlInfo((String) msg.obj);
				break;
			case 100:
				// Code 100 sets MyPublishInfoActivity.isEditDeal to true before showing the
				// deletion-success toast; codes 107 and 103 only show toasts.
				MyPublishInfoActivity.isEditDeal = true;
				ToastUtil.toastShort(mContext, "图片删除成功");
				break;
			case 107:
				ToastUtil.toastShort(mContext, msg.obj + "");
				break;
			case 103:
				ToastUtil.toastShort(mContext, "没有进行住户认证");
				break;
			}
		}

	};

	/**
	 * The context must be an Activity, because the next line casts it to one.
	 */
	public ItemFourThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		initView();
	}

	private void parsePicUrlInfo(String picUrlInfo) {
		adList = SQTUtil.getAdUrlList(picUrlInfo, accessoryId);

		// A null or empty parse result leaves the current thumbnails as they were.
		if (!CommonUtils.isEmpty(adList)) {
			showThumbnail();
		}
	}

	private void showThumbnail() {
		// Slots two to four are hidden first, so a shorter list after a longer one leaves no stale
		// images. Slot one is never hidden.
		ivThumbnailTwo.setVisibility(View.GONE);
		ivThumbnailThree.setVisibility(View.GONE);
		ivThumbnailFour.setVisibility(View.GONE);
		if (adList.size() == 1) {
			ivThumbnailOne.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(0).getUrl(), ivThumbnailOne);
		} else if (adList.size() == 2) {
			ivThumbnailOne.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(0).getUrl(), ivThumbnailOne);

			ivThumbnailTwo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(1).getUrl(), ivThumbnailTwo);
		} else if (adList.size() == 3) {
			ivThumbnailOne.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(0).getUrl(), ivThumbnailOne);

			ivThumbnailTwo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(1).getUrl(), ivThumbnailTwo);

			ivThumbnailThree.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(2).getUrl(), ivThumbnailThree);

		} else {
			// Any size of four or more lands here. With six entries, for example, indices 0 to 3
			// are shown and 4 and 5 are ignored.
			ivThumbnailOne.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(0).getUrl(), ivThumbnailOne);

			ivThumbnailTwo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(1).getUrl(), ivThumbnailTwo);

			ivThumbnailThree.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(2).getUrl(), ivThumbnailThree);
			
			ivThumbnailFour.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(adList.get(3).getUrl(), ivThumbnailFour);
		}

	}

	public void setPictureId(final int accessoryId, final int width) {
		// The width is converted with CommonUtils.dip2px before the request. accessoryId is stored
		// for parsePicUrlInfo to use when message 105 arrives.
		if (CommonUtils.isEmpty(adList)) {
			int mImageWidth = CommonUtils.dip2px(mContext, width);
			CommonUtils.getUrlData(accessoryId, mImageWidth, handler);
			this.accessoryId = accessoryId;
		} else {
			showThumbnail();
		}
	}
	
	public void setAdList(List<ADInfo> adList) {
		// A null or empty list is ignored, so the previous list and thumbnails stay.
		if(CommonUtils.isEmpty(adList)) {
			return ;
		}
		this.adList = adList;
		showThumbnail();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// The inflated layout is added as a single child, so the four image views sit inside it
		// rather than directly in this layout.
		View view = LayoutInflater.from(mContext).inflate(R.layout.jz_item_four_thumbnail_view, null);
		ivThumbnailOne = (ImageView) view.findViewById(R.id.ivThumbnailOne);
		ivThumbnailTwo = (ImageView) view.findViewById(R.id.ivThumbnailTwo);
		ivThumbnailThree = (ImageView) view.findViewById(R.id.ivThumbnailThree);
		ivThumbnailFour = (ImageView) view.findViewById(R.id.ivThumbnailFour);
		addView(view);
	}
	
}
