/*
 * Shows HomeBean news items as rows with a title (prefixed by a category when there is one), a
 * short date, a summary and an image. Each getView inflates a new row and fills it from the bean
 * at that position. The image comes from Universal Image Loader using one rounded display option,
 * with a built-in drawable used when there is no URL.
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
import com.mitevia.jzsq.util.AsyncImageLoader;
import com.mitevia.jzsq.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private static final String tag = "HomeAdapter";

	private List<HomeBean> list = new ArrayList<HomeBean>();;
	private Context context;
	private DisplayImageOptions imageOption;
	private AsyncImageLoader loader = new AsyncImageLoader();

	public HomeAdapter(Context context, List<HomeBean> list) {
		this.context = context;
		this.list = list;
		// Built once and reused for every image load in getView.
		imageOption = CommonUtils.getImageOptionRound(0);
	}

	public List<HomeBean> getList() {
		return list;
	}

	/**
	 * Swaps the list reference. getCount and getView read the new list from their next call on.
	 */
	public void setList(List<HomeBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void delete(HomeBean bean) {
		list.remove(bean);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		final HomeBean bean = list.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.item_zixun_tongzhigonggao, null);
		// A new holder for each new row. It is kept as the tag even though the row is never
		// recycled.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) v.findViewById(R.id.item_zixun_tongzhi_title);
		viewHolder.details = (TextView) v.findViewById(R.id.item_zixun_tongzhi_detail);
		viewHolder.time = (TextView) v.findViewById(R.id.item_zixun_tongzhi_time);
		viewHolder.imageView = (ImageView) v.findViewById(R.id.item_zixun_tongzhi_img);
		viewHolder.tv_line = (TextView) v.findViewById(R.id.tv_line);
		v.setTag(viewHolder);

		// The last row hides its divider line. The fresh inflate for every other row brings back
		// the layout's own visibility.
		if (position == list.size() - 1) {
			viewHolder.tv_line.setVisibility(View.GONE);
		}
		// With category "News" and title "Open day" the title reads "[ News ]  Open day", with two
		// spaces after the bracket.
		if (!TextUtils.isEmpty(bean.gethCategoryName())) {
			viewHolder.title.setText("[ " + bean.gethCategoryName() + " ]  " + bean.getHtitle());
		} else {
			viewHolder.title.setText(bean.getHtitle());
		}
		// A null date throws at indexOf. The '(' must also not be the first character, so
		// "(123+0800)" fails the check and is shown raw.
		String time = bean.getHdate();
		// A date like "/Date(1600000000000+0800)/" is cut between "(" and "+" to milliseconds and
		// shown as "MM-dd"; any other string is shown as given.
		if (time.indexOf("(") > 0 && time.indexOf("+") > time.indexOf("(")) {
			// 从 "(毫秒数+时区)" 格式中取出毫秒数
			long a = Long.parseLong(time.substring(time.indexOf("(") + 1, time.indexOf("+")));
			// Only the millisecond part is used, and SimpleDateFormat applies the device's default
			// time zone, so the offset after '+' has no effect. Non-digits between '(' and '+'
			// make parseLong throw NumberFormatException.
			Date date = new Date();
			date.setTime(a);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			time = dateFormat.format(date);
			viewHolder.time.setText(time + "");
		} else {
			viewHolder.time.setText(time);
		}
		// A null summary becomes an empty string, so the empty check shows the placeholder.
		String detail = bean.getBriefbontent() == null ? "" : bean.getBriefbontent() + "";
		if (TextUtils.isEmpty(detail)) {
			viewHolder.details.setText("暂无简介");
		} else {
			viewHolder.details.setText(detail);
		}
		// An empty or null URL shows the ic_moren drawable. Any other value is passed to the
		// ImageLoader singleton with the shared option.
		String url = bean.getHimg();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, viewHolder.imageView, imageOption);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.ic_moren);
		}

		return v;
	}

	class ViewHolder {
		TextView title;
		TextView details;
		TextView time;
		ImageView imageView;
		TextView tv_line;
	}

}
