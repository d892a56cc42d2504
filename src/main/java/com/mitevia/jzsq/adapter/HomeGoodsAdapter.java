/*
 * Shows GoodsBean items as rows with a square image, a title, a price and a struck-through
 * original price. The image size is derived from the width given to the constructor, and images
 * are loaded through an object prepared once by ImageLoadUtils.initImageLoad. Each getView
 * inflates a fresh row.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.util.AsyncImageLoader;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.ImageLoadUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodsAdapter extends BaseAdapter {

	private static final String tag = "HomeAdapter";

	private List<GoodsBean> list = new ArrayList<GoodsBean>();
	private Context context;
	private AsyncImageLoader loader = new AsyncImageLoader();
	/**
	 * The given width minus 30 times DisplayUtil.DisplayDensity. For example, 1080 at a density of
	 * 3.0 gives 1080 - 90 = 990.
	 */
	private int width;
	/**
	 * Prepared once from the context and handed to ImageLoadUtils.loadImage for every row.
	 */
	private Object[] imageLoadObj;
	
	public HomeGoodsAdapter(int width, Context context, List<GoodsBean> list) {
		this.context = context;
		this.width =width-(int)(30*DisplayUtil.DisplayDensity);
		this.list = list;
		imageLoadObj=ImageLoadUtils.initImageLoad(context);
	}

	public List<GoodsBean> getList() {
		return list;
	}

	/**
	 * Swaps the list reference. Later getCount and getView calls read the new list.
	 */
	public void setList(List<GoodsBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GoodsBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void delete(GoodsBean bean) {
		list.remove(bean);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		final GoodsBean bean = list.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.item_homegood, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_goodTital = (TextView) v.findViewById(R.id.iv_goodTital);
		viewHolder.iv_goodPrice = (TextView) v.findViewById(R.id.iv_goodPrice);
		viewHolder.iv_goodOriPrice = (TextView) v.findViewById(R.id.iv_goodOriPrice);
		viewHolder.iv_good = (ImageView) v.findViewById(R.id.iv_good);
		v.setTag(viewHolder);
		
		// The image side is a third of the adjusted width, using integer division. 990 gives 330
		// px, and 1000 gives 333, with the remainder dropped.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((width / 3), (width / 3));
		viewHolder.iv_good.setLayoutParams(lp);
	
		// The image source passed to loadImage is the bean's getDescribe value.
		ImageLoadUtils.loadImage(imageLoadObj, bean.getDescribe(), viewHolder.iv_good);
		viewHolder.iv_goodTital.setText(bean.getGoodsTitle());
		viewHolder.iv_goodPrice.setText("¥ " + SQTUtil.getMoney(Double.valueOf(bean.getPrice())));
		viewHolder.iv_goodOriPrice.setText("¥ " + SQTUtil.getMoney(Double.valueOf(bean.getOriPrice())));
		// setFlags replaces all of the paint's flags with the strike-through flag alone. It acts
		// on this row's own view, so no other row is affected.
		viewHolder.iv_goodOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		return v;
	}

	class ViewHolder {
		ImageView iv_good;
		TextView iv_goodTital;
		TextView iv_goodPrice;
		TextView iv_goodOriPrice;

	}

}
