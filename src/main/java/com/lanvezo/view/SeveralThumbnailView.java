/*
 * Shows a grid of picture thumbnails and loads, displays and deletes them. The grid comes from a
 * caller-supplied list (setAdList, bindAccessory) or from setPictureId, which requests URL data
 * and parses it when the handler gets message 105. The host activity decides the behaviour: the
 * publish screen gets tap and long-press handlers and fitted columns, the goods detail screen gets
 * tap only, and any other host gets four columns and no handlers. adList is shared by the adapter
 * and both listeners, so removals must keep it aligned with the host's list.
 */
package com.lanvezo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.mitevia.jzsq.activity.GoodsDetailActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PublishSellOrBuyInfoActivity;
import com.mitevia.jzsq.adapter.ThumbnailAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SeveralThumbnailView extends LinearLayout {
	/**
	 * Backs the adapter, and the listeners index it by grid position; entries whose URL is "拍照"
	 * are placeholders, not pictures.
	 */
	public List<ADInfo> adList;
	private GridView mGridView;
	private ThumbnailAdapter thumbnailAdapter;
	private Context mContext;
	private int  width;
	/**
	 * Set to the tapped index just before the host's showPictureDetail is called.
	 */
	public int  clickPos;
	/**
	 * Stays -1 until setPictureId requests data; parsePicUrlInfo passes it along with the
	 * response.
	 */
	private int accessoryId=-1;
	/**
	 * Created on the constructing thread's looper, so the result messages run there and can touch
	 * the grid and show toasts.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 105:// picture url data loaded
				String urlRes=(String) msg.obj;
				parsePicUrlInfo(urlRes);
				break;
			case 100:// picture deleted
				MyPublishInfoActivity.isEditDeal=true;
				ToastUtil.toastShort(mContext, "图片删除成功");
				break;
			case 107:// picture deletion failed
				ToastUtil.toastShort(mContext, ""+msg.obj);
				break;
				
			case 103:// resident not verified
				ToastUtil.toastShort(mContext, "没有进行住户认证");
				break;
			}
		}
	};
	
	/**
	 * The context must be an Activity, because both this constructor and initView cast it to read
	 * the screen metrics.
	 */
	public SeveralThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width=dm.widthPixels*3/4;
		initView();
	}

	/**
	 * An empty parse result leaves the current adapter in place.
	 */
	private void parsePicUrlInfo(String urlRes){
		adList=SQTUtil.getAdUrlList(urlRes, accessoryId);
			if (!CommonUtils.isEmpty(adList)) {
			thumbnailAdapter=new ThumbnailAdapter(mContext, adList);
			mGridView.setAdapter(thumbnailAdapter);
		}
	}
	
	/**
	 * Only fetches when no list is held yet; otherwise it rebuilds the adapter from the existing
	 * list. The height is converted from dp to px before the request.
	 */
	public void setPictureId(int pictureId,int imgHeight){
		if (CommonUtils.isEmpty(adList)) {
			int imgHeight1=CommonUtils.dip2px(mContext, imgHeight);
			CommonUtils.getUrlData(pictureId, imgHeight1, handler);
			accessoryId=pictureId;
		}else {
			thumbnailAdapter=new ThumbnailAdapter(mContext, adList);
			mGridView.setAdapter(thumbnailAdapter);
		}
	}
	
	/**
	 * An empty list is ignored, so an earlier non-empty list keeps showing.
	 */
	public void setAdList(List<ADInfo> adList){
		if (!CommonUtils.isEmpty(adList)) {
			this.adList=adList;
			thumbnailAdapter=new ThumbnailAdapter(mContext, this.adList);
			mGridView.setAdapter(thumbnailAdapter);
		}
	}
	
	/**
	 * A non-empty list is copied, so later removals do not touch the caller's list; an empty list
	 * gets one "拍照" placeholder appended.
	 */
	public void bindAccessory(List<ADInfo> accessoryList) throws Exception {
		List<ADInfo> adlist = new ArrayList<ADInfo>();
		if (!CommonUtils.isEmpty(accessoryList)) {
			adlist.addAll(accessoryList);// 防止修改原数据
			accessoryList=adlist;
		}else {
			ADInfo adInfo=new ADInfo();
			adInfo.setUrl("拍照");
			accessoryList.add(adInfo);
		}
		setAdList(accessoryList);
	}
	
	private void initView() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay()
		.getMetrics(metrics);
		int w=metrics.widthPixels;
		int itemPadding= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
		int itemWidth=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
		// Estimates how many 60dp items fit within 10dp side padding. Example at density 3 on a
		// 1080px screen: padding 30, item 180, (1080-60)/(180+45)=4.53, truncated to 4 columns.
		double columnWidth=((w-2*itemPadding)/(itemWidth+1.5*itemPadding));
		mGridView = new MyGridView(mContext);
		if (mContext instanceof PublishSellOrBuyInfoActivity) {
			mGridView.setNumColumns((int)columnWidth);
			// Splits the leftover width evenly between columns. Continuing the example,
			// (1080-720-60)/3 = 100px spacing.
			int h=(w-itemWidth*(int)columnWidth-2*itemPadding)/((int)columnWidth-1);
			mGridView.setHorizontalSpacing(h);
		}else {
			mGridView.setNumColumns(4);
			int h=(w-itemWidth*4-2*itemPadding)/(4-1);
			mGridView.setHorizontalSpacing(h);
		}
		
		mGridView.setVerticalSpacing(itemPadding);
		mGridView.setBackgroundColor(Color.WHITE);
		mGridView.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(params);
		// Only the publish screen may delete pictures, so only it gets the long-press handler.
		if (mContext instanceof PublishSellOrBuyInfoActivity) {
			setItemClick();
			 setItemLongClick();
		}else if (mContext instanceof GoodsDetailActivity) {
			setItemClick();
		}
		addView(mGridView);

	}
	private void setItemClick(){
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("拍照".equals(adList.get(position).getUrl())) {
					// This size includes the placeholder entry.
					if (adList.size()>5) {
						ToastUtil.toastShort(mContext, "照片不能超过5张");
					}else {
						CommonUtils.showdialog(mContext, (Activity) mContext);
					}
					
				}else {
				clickPos=position;
				if (mContext instanceof GoodsDetailActivity) {
					((GoodsDetailActivity)mContext).showPictureDetail();
				}else {
					((PublishSellOrBuyInfoActivity)mContext).showPictureDetail();
				}
				}
			}
		});
	}
	
	private void setItemLongClick(){
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
 			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Long-pressing the placeholder shows no dialog, but the press is still consumed.
				if (!"拍照".equals(adList.get(position).getUrl())) {
					
				new AlertDialog.Builder(mContext)
				.setTitle("您确定要删除这张照片吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A picture id other than -1 is deleted through the host activity,
								// which reports back on the handler. Otherwise the success message
								// is sent straight away.
								if (adList.get(position).getPictureId()!=-1) {
									((PublishSellOrBuyInfoActivity)mContext).deletePictureById(position, handler);
								}else {
									handler.sendEmptyMessage(100);
								}
								// Removes the same index from the adapter's list and from the
								// activity's accessoryList, so the two stay index-aligned.
								adList.remove(position);
								thumbnailAdapter.notifyDataSetChanged();
								((PublishSellOrBuyInfoActivity)mContext).accessoryList.remove(position);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
				}
				// Returning true consumes the long press, so no tap event follows it.
				return true;
			}
		});
	}
}
