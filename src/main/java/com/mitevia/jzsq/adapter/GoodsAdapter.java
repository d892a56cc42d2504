/*
 * Builds goods rows in two modes, chosen by whether the context is a FleaMarketActivity. In that
 * mode a row shows the browse count and a buy-or-sell icon. In any other context a row gets edit,
 * finish and cancel controls, plus an icon picked from deal status, check status and category. A
 * row's edit, finish and cancel buttons share one EditDealClickListener built for that row's
 * index. Finish and cancel ask for confirmation in a dialog, then hand the goods id and an action
 * code to the context cast to MyPublishInfoActivity. Edit opens PublishSellOrBuyInfoActivity with
 * the goods bean and the row's thumbnail list.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PublishSellOrBuyInfoActivity;
import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ItemFourThumbnailView;

import java.io.Serializable;
import java.util.List;

public class GoodsAdapter extends BaseAdapter
{
	private static final String tag = "GoodsAdapter";
	public List<GoodsBean> goodsList;
	private Context context;
	/**
	 * A single holder created in the constructor and shared by every row. Each getView points its
	 * fields at the newly inflated row's views.
	 */
	private ViewHolder viewHolder;
	private EditDealClickListener editDealListener;
	/**
	 * Set to the clicked row's index by EditDealClickListener.onClick just before it acts.
	 */
	public int position;
	
	/**
	 * Action codes that the finish and cancel confirmations pass to
	 * MyPublishInfoActivity.submitEditDeal.
	 */
	public final int Edit_Deal_Cancel = 1;
	public final int Edit_Deal_Finish = 2;
	
	public GoodsAdapter(Context context, List<GoodsBean> goodsList) {
		this.goodsList = goodsList;
		this.context = context;
		viewHolder = new ViewHolder();
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {


	    LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call, so every visibility set below starts from the
		// layout's own state.
		View v = inflater.inflate(R.layout.jz_goods_item, null);
		viewHolder.tvGoodsTitle = (TextView) v.findViewById(R.id.tvGoodsTitle);
		viewHolder.tvPriceNewLevel = (TextView) v.findViewById(R.id.tvPriceNewLevel);
		viewHolder.tvDecimalPart = (TextView) v.findViewById(R.id.tvDecimalPart);
		viewHolder.tvPublishTime = (TextView) v.findViewById(R.id.tvPublishTime);
		viewHolder.ivInfoCategory = (ImageView) v.findViewById(R.id.ivInfoCategory);
		viewHolder.severalThumbnail = (ItemFourThumbnailView) v.findViewById(R.id.severalThumbnailView);
		
		if (context instanceof FleaMarketActivity)
		{
			// In flea-market mode only the browse-count view is looked up; the edit bar and its
			// buttons are not touched.
			viewHolder.tvBrowsePerson = (TextView) v.findViewById(R.id.tvBrowsePerson);;
		} 
		else
		{
			// A new listener per row captures this row's position, so a later click acts on the
			// item the row was built for.
			editDealListener = new EditDealClickListener(position);
			// 我的发布详情
			viewHolder.layBrowsePerson = v.findViewById(R.id.layBrowserPerson);
			viewHolder.layEditDeal = v.findViewById(R.id.layEditDeal);
			viewHolder.layEditDeal.setVisibility(View.VISIBLE);
			
			viewHolder.tvFinishDeal = (TextView) v.findViewById(R.id.tvFinishDeal);
			viewHolder.tvFinishDeal.setOnClickListener(editDealListener);
			viewHolder.tvCancelDeal = (TextView) v.findViewById(R.id.tvCancelDeal);
			viewHolder.tvCancelDeal.setOnClickListener(editDealListener);
			viewHolder.tvEditDeal = (TextView) v.findViewById(R.id.tvEditDeal);
			viewHolder.tvEditDeal.setOnClickListener(editDealListener);
		}
		
		GoodsBean bean = goodsList.get(position);
		// Thumbnails show only when the accessory id is positive. A zero or negative id hides the
		// thumbnail view and takes up no space.
		if(bean.getAccessoryId()>0)
		{
			viewHolder.severalThumbnail.setVisibility(View.VISIBLE);
			viewHolder.severalThumbnail.setPictureId(bean.getAccessoryId(), 60);
		}
		else
		{
			viewHolder.severalThumbnail.setVisibility(View.GONE);
		}
		viewHolder.tvGoodsTitle.setText(bean.getGoodsTitle());
		String priceStr = CommonUtils.getRemainTwoDecimal(bean.getPrice());
		viewHolder.tvPriceNewLevel.setText(bean.getNewLevel()+" / "+priceStr);
		
		// 发布日期
		DateUtil.getCurrentFormatTime();
		DateUtil.getYesterdayCommonDate();
		String publishTime = DateUtil.getCommonDate(bean.getPublishTime());
		// Keeps the first 16 characters, so a value shaped like yyyy-MM-dd HH:mm:ss becomes
		// yyyy-MM-dd HH:mm. A string shorter than 16 characters throws
		// StringIndexOutOfBoundsException.
		viewHolder.tvPublishTime.setText(publishTime.substring(0,16));
		
		if (context instanceof FleaMarketActivity)
		{
			viewHolder.tvBrowsePerson.setText(bean.getBrowserPerson() + "人");
			// 设置商品图标
			if ("求购".equals(bean.getInfoCategory()))
			{
				viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_qiugou);
			} 
			else if ("出售".equals(bean.getInfoCategory()))
			{
				viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_chushou);
			}
		} 
		else
		{
			// Icon precedence runs in this order: deal status 1 or 2 first, then check status 0 or
			// 2, then the category text. If none of these match, the image from the layout stays.
			viewHolder.layBrowsePerson.setVisibility(View.GONE);
			// 设置商品图标
			if (1 == bean.getDealStatus()) 
			{
				viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_wancheng);
			} 
			else if (2 == bean.getDealStatus()) 
			{
				viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_quxiao);
			} 
			else 
			{
				if(bean.getCheckStatus() == 0)
				{
					viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_shenhe);
				}
				else if(2 == bean.getCheckStatus())
				{
					viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_butongguo);
				}
				else if ("求购".equals(bean.getInfoCategory())) 
				{
					viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_qiugou);
				} 
				else if ("出售".equals(bean.getInfoCategory())) 
				{
					viewHolder.ivInfoCategory.setImageResource(R.drawable.jz_chushou);
				}
			}
			// Deal status 1 or 2 hides the whole edit bar. Otherwise, check status 2 leaves only
			// edit, check status 0 leaves edit and cancel, and any other check status shows all
			// three buttons.
			if (1 == bean.getDealStatus() || 2 == bean.getDealStatus())
			{
				viewHolder.layEditDeal.setVisibility(View.GONE);
			} 
			else
			{
				if(2 == bean.getCheckStatus())
				{
					viewHolder.tvFinishDeal.setVisibility(View.GONE);
					viewHolder.tvCancelDeal.setVisibility(View.GONE);
				}
				else if(bean.getCheckStatus() == 0)
				{
					viewHolder.tvFinishDeal.setVisibility(View.GONE);
					viewHolder.tvCancelDeal.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.tvFinishDeal.setVisibility(View.VISIBLE);
					viewHolder.tvCancelDeal.setVisibility(View.VISIBLE);
				}
			}
		}
		return v;
	}

	class ViewHolder {
		TextView tvGoodsTitle;						// 商品名称
		TextView tvPriceNewLevel;					// 新旧程度和价格
		TextView tvDecimalPart;						// 价格小数部分
		TextView tvPublishTime;						// 发布时间
		TextView tvBrowsePerson;					// 浏览人数
		ImageView ivInfoCategory;					// 商品种类（出售还是求购）
		ItemFourThumbnailView severalThumbnail;		// 缩略图控件

		View layEditDeal;
		TextView tvEditDeal;
		TextView tvFinishDeal;
		TextView tvCancelDeal;
		View layBrowsePerson;
	}
	
	/**
	 * Holds the row index it was built for. Each click first copies that index into the adapter's
	 * position field, then branches on the id of the clicked view.
	 */
	class EditDealClickListener implements android.view.View.OnClickListener
	{
		private int pos;
		
		public EditDealClickListener(int pos)
		{
			this.pos = pos;
		}
		
		@Override
		public void onClick(View arg0)
		{
			position = pos;
			switch (arg0.getId()) {
				// The row is reached by climbing four parents from the edit button, so this
				// depends on how deeply the button is nested in the row layout. The thumbnail
				// view's adList is sent alongside the goods bean.
				case R.id.tvEditDeal:
					//get ItemViewGroup
					ViewGroup itemView = (ViewGroup) arg0.getParent().getParent().getParent().getParent();
					//get thumbnail
					ItemFourThumbnailView serThumbnail = (ItemFourThumbnailView) itemView.findViewById(R.id.severalThumbnailView);
					
					Intent intent = new Intent(context, PublishSellOrBuyInfoActivity.class);
					intent.putExtra("goods", goodsList.get(pos));
					intent.putExtra("accessoryList", (Serializable)serThumbnail.adList);
					context.startActivity(intent);
					break;
				case R.id.tvFinishDeal:
					CommonUtils.showInfoNoticeDialog(context, "您确定要完成交易吗？");
					// The confirm button is reached through the static CommonUtils.tvConfirm after
					// the dialog is shown. Confirming dismisses the dialog, and the context must
					// be a MyPublishInfoActivity for the cast to succeed.
					CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							CommonUtils.dismissInfoNoticeDialog();
							((MyPublishInfoActivity)context).submitEditDeal(goodsList.get(pos).getGoodsId(), Edit_Deal_Finish);
						}
					});
					break;
				case R.id.tvCancelDeal:
					CommonUtils.showInfoNoticeDialog(context, "您确定要取消交易吗？");
					// Same flow as finish, but it sends Edit_Deal_Cancel for the goods at the
					// captured index.
					CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) {
							CommonUtils.dismissInfoNoticeDialog();
							((MyPublishInfoActivity)context).submitEditDeal(goodsList.get(pos).getGoodsId(), Edit_Deal_Cancel);
						}
					});
					break;
				default:
					break;
			}
		}
	}
}
