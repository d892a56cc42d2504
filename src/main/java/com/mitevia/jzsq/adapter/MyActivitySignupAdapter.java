/*
 * Lists activities the user has signed up for, inflating a new row and holder on every getView
 * call. The signup end time is cut out of a string as the digits between "(" and "+", then
 * compared with the current time minus one day. That comparison sets the state label, and the
 * label then decides the remaining-time text and its colour. The title, sign-up count and brief
 * come straight from the HomeBean, with placeholders for an empty brief or image. The picture is
 * requested through AsyncImageLoader, and a drawable returned at once is set right away.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.util.AsyncImageLoader;
import com.mitevia.jzsq.util.CallbackImpl;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyActivitySignupAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * This empty list is replaced by the constructor's argument, which is held by reference.
	 */
	private List<HomeBean> homeList = new ArrayList<HomeBean>();
	private AsyncImageLoader loader = new AsyncImageLoader();
	private DisplayImageOptions imageOption;
	private ViewHolder viewHolder;
	
	static class ViewHolder{
		ImageView ivActivityPic;
		TextView tvActivityTitle;
		TextView tvActivityBriefContent;
		TextView tvActivityState;
		TextView tvRemainTime;
		TextView tvSignupNum;
	}
	
	public MyActivitySignupAdapter(Context context, List<HomeBean> homeList) {
		this.context = context;
		this.homeList = homeList;
		imageOption = CommonUtils.getImageOptionRound(CommonUtils.dip2px(context, 22.5f));
	}

	@Override
	public int getCount() {
		return homeList.size();
	}

	@Override
	public HomeBean getItem(int position) {
		return homeList.get(position);
	}
	
	/**
	 * Removes the first element equal to the given bean (List.remove(Object)). It does not call
	 * notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void getDelete(HomeBean mHomeBean){
		homeList.remove(mHomeBean);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeBean homeItem = homeList.get(position);
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.jz_already_signup_activity_item, null);
		viewHolder.ivActivityPic = (ImageView) convertView.findViewById(R.id.ivActivityPic);
		viewHolder.tvActivityTitle = (TextView) convertView.findViewById(R.id.tvActivityTitle);
		viewHolder.tvActivityBriefContent = (TextView) convertView.findViewById(R.id.tvActivityBriefContent);
		viewHolder.tvActivityState = (TextView) convertView.findViewById(R.id.tvActivityState);
		viewHolder.tvRemainTime = (TextView) convertView.findViewById(R.id.tvRemainTime);
		viewHolder.tvSignupNum = (TextView) convertView.findViewById(R.id.tvSignupNum);
		convertView.setTag(viewHolder);
		viewHolder.tvActivityTitle.setText(homeItem.getHtitle());
		String mTime = homeItem.gethSignupEndTime();
		// Takes the text between the first "(" and the first "+". For example, "x(1000+0800)"
		// yields "1000", which is then parsed as milliseconds. Both characters must be present,
		// with "(" first, and the part between them must parse as a long; otherwise substring or
		// parseLong throws.
		String mSignupEndTime = mTime.substring(mTime.indexOf("(") + 1, mTime.indexOf("+"));
		Calendar calendar = Calendar.getInstance(); 
		// Shifting "now" back one day means an activity whose end passed 12 hours ago still
		// compares as later than the threshold and shows as in progress.
		calendar.add(Calendar.DATE, -1); 
		long mCurrentTime = calendar.getTimeInMillis();
		// The <= means an end time exactly equal to the threshold already counts as ended.
		if (Long.parseLong(mSignupEndTime) <= mCurrentTime){
			viewHolder.tvActivityState.setText("已结束");
			viewHolder.tvActivityState.setTextColor(context.getResources().getColor(R.color.color78));
		}else {
			viewHolder.tvActivityState.setText("进行中");
			viewHolder.tvActivityState.setTextColor(context.getResources().getColor(R.color.polyblue));
		}
		// Reads back the label just set, so the "ended" state maps to "已到期" in grey and every
		// other state shows the time left in blue.
		if ("已结束".equals(viewHolder.tvActivityState.getText().toString().trim())){
			viewHolder.tvRemainTime.setText("已到期");
			viewHolder.tvRemainTime.setTextColor(context.getResources().getColor(R.color.color78));
		}else {
			// The full raw end-time string, not the extracted number, is passed to
			// DateUtil.getRemainTime.
			viewHolder.tvRemainTime.setText(DateUtil.getRemainTime(null, mTime));
			viewHolder.tvRemainTime.setTextColor(context.getResources().getColor(R.color.polyblue));
		}
		viewHolder.tvSignupNum.setText(homeItem.gethSignupPersonNum() + "人");
		if (TextUtils.isEmpty(homeItem.getBriefbontent())){
			viewHolder.tvActivityBriefContent.setText("暂无简介");
		}else {
			viewHolder.tvActivityBriefContent.setText(homeItem.getBriefbontent());
		}
		if (TextUtils.isEmpty(homeItem.getHimg())) {
			viewHolder.ivActivityPic.setImageResource(R.drawable.ic_huodong);
		} else {
			// Only a non-null drawable returned right away is set here. Otherwise nothing is set
			// in this call; the CallbackImpl built from the view and the URL goes with the
			// request.
			CallbackImpl callback = new CallbackImpl(viewHolder.ivActivityPic,
					homeItem.getHimg());
			Drawable cacheImage = loader.loadDrawable(
					homeItem.getHimg(), viewHolder.ivActivityPic, callback);
			if (cacheImage != null) {
				viewHolder.ivActivityPic.setImageDrawable(cacheImage);
			}
		}
		return convertView;
	}

}
