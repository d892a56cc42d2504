/*
 * Backs a list of house listings by inflating a fresh row on each getView call and filling it from
 * the HouseBean at that position. Rent and sale listings share the same views. A rent item shows
 * the monthly rent, the community and the rent way. A sale item shows the total price with the 万
 * unit, the area name and the community. The picture comes from the universal ImageLoader, or from
 * a default drawable when the URL is empty.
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

import com.mitevia.jzsq.bean.HouseBean;
import com.mitevia.jzsq.util.AsyncImageLoader;
import com.mitevia.jzsq.util.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.util.List;

public class HouseAdapter extends BaseAdapter{

	private Context context;
	private List<HouseBean> houseList;
	private AsyncImageLoader loader = new AsyncImageLoader();
	/**
	 * A single holder is created once in the constructor and refilled on every getView call, so
	 * its views always point at the row built most recently.
	 */
	private ViewHolder viewHolder;

	class ViewHolder{
		ImageView ivHousePic;
		TextView tvHouseType;
		TextView tvHouseArea;
		TextView tvRentPrice;
		TextView tvDanWei;
		TextView tvAreaName;
		TextView tvRentWay;
		TextView tvIsRecommend;
	}

	public HouseAdapter(Context context, List<HouseBean> houseList) {
		this.context = context;
		this.houseList = houseList;
		viewHolder=new ViewHolder();

	}

	@Override
	public int getCount() {
		// The caller's list is held by reference, so the count follows later changes the caller
		// makes to that same list.
		return houseList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is overwritten, so recycled rows are never reused and every view is looked
		// up again on each call.
		convertView = LayoutInflater.from(context).inflate(R.layout.jz_house_sell_item, null);
		viewHolder.ivHousePic = (ImageView) convertView.findViewById(R.id.ivHousePic);
		viewHolder.tvHouseType = (TextView) convertView.findViewById(R.id.tvHouseType);
		viewHolder.tvHouseArea = (TextView) convertView.findViewById(R.id.tvHouseArea);
		viewHolder.tvRentPrice = (TextView) convertView.findViewById(R.id.tvRentPrice);
		viewHolder.tvDanWei = (TextView) convertView.findViewById(R.id.tvDanWei);
		viewHolder.tvAreaName = (TextView) convertView.findViewById(R.id.tvAreaName);
		viewHolder.tvRentWay = (TextView) convertView.findViewById(R.id.tvRentWay);
		viewHolder.tvIsRecommend = (TextView) convertView.findViewById(R.id.tvIsRecommend);
		HouseBean house = houseList.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
        // jz_ic_default instead of calling the loader.
        if (TextUtils.isEmpty(house.getPictureUrl())){
            viewHolder.ivHousePic.setImageResource(R.drawable.jz_ic_default);
        }else{
            ImageLoader.getInstance().displayImage(house.getPictureUrl(), viewHolder.ivHousePic);
        }
		// Appends the room suffix to the raw value; for example, 3 becomes "3室".
		viewHolder.tvHouseType.setText(house.getHouseType() + "室");
		viewHolder.tvHouseArea.setText(house.getHouseArea() + "平米");
		// The flag picks which fields feed the shared views, so tvDanWei, tvAreaName and tvRentWay
		// carry different data for rent and sale items.
		if (house.isHouseRentInfo()){
			// Concatenating "" turns the price into text, so setText shows the number itself
			// rather than treating it as a resource id.
			viewHolder.tvRentPrice.setText(house.getRentPrice() + "");
			viewHolder.tvDanWei.setText("元/月");
			viewHolder.tvAreaName.setText(house.getCommunityName());
			viewHolder.tvRentWay.setText(house.getRentWay());
		}else{
			viewHolder.tvRentPrice.setText(house.getTotalPrice() + "");
			viewHolder.tvDanWei.setText("万");
			viewHolder.tvAreaName.setText(house.getAreaName());
			// For sale items, tvRentWay shows the community name, because a sale has no rent way.
			viewHolder.tvRentWay.setText(house.getCommunityName());
		}
		// The recommend badge is shown only for recommended houses, and never when
		// CommonUtils.pageNameBl matches "com.mitevia.polypass" for this context.
		if (house.isRecommend() && !CommonUtils.pageNameBl(context, "com.mitevia.polypass")){
			viewHolder.tvIsRecommend.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvIsRecommend.setVisibility(View.GONE);
		}
		return convertView;
	}


}
