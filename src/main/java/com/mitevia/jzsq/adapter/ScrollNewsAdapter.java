/*
 * Feeds a home-screen marquee of news items that appears to scroll without end. Whenever the list
 * is not empty the adapter reports Integer.MAX_VALUE rows, and every position is mapped back onto
 * the list by modulo. Rows are reused through a ViewHolder kept in the view tag. When
 * CommonUtils.pageNameBl matches the given name, an alternate layout is used that adds a thumbnail
 * and a full timestamp. Dates are read from strings that carry a millisecond value between "(" and
 * "+".
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页公司新闻或公告的滚动适配器
 */
public class ScrollNewsAdapter extends BaseAdapter {
	private static final String tag = ScrollNewsAdapter.class.getSimpleName();

	private Context context;
	private List<HomeBean> list = new ArrayList<HomeBean>();
	private DisplayImageOptions imageOption;
	
	//初始化
	public ScrollNewsAdapter(Context context, List<HomeBean> list) {
		this.context = context;
		this.list = list;
		imageOption = CommonUtils.getImageOptionRound(0);
	}

	@Override
	public int getCount() {
		// With 3 items, row 7 shows item 7 % 3 = 1. An empty list reports 0 rows, so the list
		// never asks for a position to be mapped by modulo zero.
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public HomeBean getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position % list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		HomeBean bean = list.get(position % list.size());
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			//根据不同的公司，可以设置不同的风格
			if(CommonUtils.pageNameBl(context, "com.lanvezo.NJactivity")) {
				//每个版本用不同的布局文件
				convertView = inflater.inflate(R.layout.jz_najin_marque_view, null);
			}else {
				convertView = inflater.inflate(R.layout.jz_marque_view, null);
			}
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tvMessageTitle);
			holder.details = (TextView) convertView.findViewById(R.id.tvMessageDescribe);
			if(CommonUtils.pageNameBl(context, "com.lanvezo.NJactivity")) {
				// Only the alternate layout has this image view, and it is used only under the
				// same check further down.
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_zixun_tongzhi_img);
			}
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvTime1 = (TextView) convertView.findViewById(R.id.tvTime1);
			holder.tvTime2 = (TextView) convertView.findViewById(R.id.tvTime2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText("[ "+bean.gethCategoryName()+" ]  "+bean.getHtitle());
		String date = bean.getHdate();
		// The text must have "(" after its first character, followed later by "+". For text shaped
		// like prefix(N+offset), N is read as milliseconds since the epoch.
		if(date.indexOf("(")>0 && date.indexOf("+")>date.indexOf("(")) {
			long dd = Long.parseLong(date.substring(date.indexOf("(")+1,date.indexOf("+")));
			Date d = new Date();
			d.setTime(dd);
			// tvTime1 gets the day of the month and tvTime2 the year and month, both in the
			// device's default time zone. The alternate layout then overwrites tvTime2 with the
			// full date and the minute.
			SimpleDateFormat sdfFirst = new SimpleDateFormat("dd");
			SimpleDateFormat sdfSecond = new SimpleDateFormat("yyyy-MM");
			holder.tvTime1.setText(sdfFirst.format(d) + "");
			holder.tvTime2.setText(sdfSecond.format(d) + "");
			if(CommonUtils.pageNameBl(context, "com.lanvezo.NJactivity")) {
				SimpleDateFormat sdfSecond1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				holder.tvTime2.setText(sdfSecond1.format(d) + "");
			}
		} else {
			// Text that does not match is shown raw, and tvTime1 is cleared so a recycled row does
			// not keep an old day.
			holder.tvTime1.setText("");
			holder.tvTime2.setText(date);
		}
		if(CommonUtils.pageNameBl(context, "com.lanvezo.NJactivity")) {
			String smallImg = bean.getHimg();
			if(!TextUtils.isEmpty(smallImg)) {
				ImageLoader.getInstance().displayImage(smallImg, holder.imageView, imageOption);
			}else {
				// An empty image address shows the default drawable, which also replaces any image
				// left over in a recycled row.
				holder.imageView.setImageResource(R.drawable.ic_moren);
			}
		}
		
		// A null brief becomes an empty string, so the fallback shows for null or empty.
		String briefbontent = bean.getBriefbontent() == null ? "" : "" + bean.getBriefbontent();
		if(TextUtils.isEmpty(briefbontent)) {
			holder.details.setText("暂无简介");
		}else {
			holder.details.setText("" + briefbontent);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView title;
		TextView details;
		TextView time;
		TextView tvTime1;
		TextView tvTime2;
		ImageView imageView;
	}
}
