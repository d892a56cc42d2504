/*
 * Renders news rows from HomeBean items, each with a title (with an optional category prefix), a
 * date, a brief and an image. getView inflates a fresh row on every call and ignores convertView,
 * so per-row changes such as the hidden divider never carry over to other rows. Images load
 * through Universal Image Loader using options from CommonUtils, with a local drawable when there
 * is no URL. delete removes by equals, and the caller must notify the list view afterwards.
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

public class NJHomeAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced by the constructor argument.
	 */
	private List<HomeBean> list = new ArrayList<HomeBean>();

	private Context context;

	private AsyncImageLoader loader = new AsyncImageLoader();

	private DisplayImageOptions imageOption;

	public NJHomeAdapter(Context context, List<HomeBean> list) {
		super();
		this.context = context;
		this.list = list;

		imageOption = CommonUtils.getImageOptionRound(0);
	}

	public List<HomeBean> getList() {
		return list;
	}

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

	public void delete(HomeBean homeBean) {
		list.remove(homeBean);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HomeBean item = list.get(position);

		View view = LayoutInflater.from(context).inflate(
				R.layout.item_zixun_tongzhigonggao, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view
				.findViewById(R.id.item_zixun_tongzhi_title);
		holder.details = (TextView) view
				.findViewById(R.id.item_zixun_tongzhi_detail);
		holder.time = (TextView) view
				.findViewById(R.id.item_zixun_tongzhi_time);
		holder.imageView = (ImageView) view
				.findViewById(R.id.item_zixun_tongzhi_img);

		holder.tv_line = (TextView) view.findViewById(R.id.tv_line);

		view.setTag(holder);

		// 如果为最后一个
		if (position == list.size() - 1) {
			holder.tv_line.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(item.gethCategoryName())) {

			// For example, category "公告" and title "停水" give "[ 公告 ]  停水".
			holder.title.setText("[ " + item.gethCategoryName() + " ]  "
					+ item.getHtitle());

		} else {
			holder.title.setText(item.getHtitle());
		}

		String date = item.getHdate();

		// Handles dates like "(1234567890000+0800)": the digits between "(" and "+" are epoch
		// milliseconds, shown as MM-dd. Only a "(" followed later by a "+" is parsed.
		if (date.indexOf("(") > 0 && date.indexOf("+") > date.indexOf("(")) {

			String time = date.substring(date.indexOf("(") + 1,
					date.indexOf("+"));

			// A "(" at index 0 is not parsed, since the check needs an index above 0.
			// Long.parseLong throws NumberFormatException if the segment holds anything but
			// digits. For example, "Date(86400000+0800)" yields 86400000.
			long longtime = Long.parseLong(time);

			Date mDate = new Date();

			mDate.setTime(longtime);

			// A new formatter is built on each call. It uses the device's default locale and time
			// zone, so the same instant can show a different day on different devices.
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");

			 date = formatter.format(mDate);

			holder.time.setText("" + date);
		} else {
			holder.time.setText(date);
		}

		// A null brief is mapped to an empty string, so the empty check also catches it.
		String brief = item.getBriefbontent() == null ? "" : "" + item.getBriefbontent();

		if (TextUtils.isEmpty(brief)) {
			holder.details.setText("暂无简介");
		} else {
			holder.details.setText(brief);
		}

		String img = item.getHimg();

		// A null or empty URL falls back to the ic_moren drawable.
		if (!TextUtils.isEmpty(img)) {
			ImageLoader.getInstance().displayImage(img, holder.imageView,
					imageOption);
		} else {
			holder.imageView.setImageResource(R.drawable.ic_moren);
		}

		return view;
	}

	class ViewHolder {

		TextView title;

		TextView time;

		TextView details;

		ImageView imageView;

		TextView tv_line;
	}

}
