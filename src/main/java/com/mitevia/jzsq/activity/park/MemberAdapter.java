/*
 * Binds a list of members to rows of jz_item_member, reusing row views through a ViewHolder kept
 * in each view's tag. One click listener from the caller serves both the row body and the delete
 * area, which it can tell apart by view id, and it reads the member's position from the clicked
 * view's tag. The adapter keeps the caller's list by reference, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.Member;
import com.lanvezo.activity.R;

import java.util.List;

/**
 * Company member rows: name, phone and id number, with a delete button. Taps on the row body
 * (edit) and on delete go to the given listener, with the row position as the views' tag.
 */
public class MemberAdapter extends BaseAdapter {
	private Context mContext;
	private List<Member> list;
	private View.OnClickListener clickListener;

	/**
	 * list must not be null: getCount and getView read it without a check.
	 */
	public MemberAdapter(Context context, List<Member> list, View.OnClickListener clickListener) {
		this.mContext = context;
		this.list = list;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Member getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its views once; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jz_item_member, null);
			holder = new ViewHolder();
			holder.lyMemberItem = convertView.findViewById(R.id.lyMemberItem);
			holder.layRemove = convertView.findViewById(R.id.layRemove);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvPersonId = (TextView) convertView.findViewById(R.id.tvPersonId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Member member = list.get(position);
		holder.tvName.setText(member.getName());
		holder.tvPhone.setText(member.getPhone());
		holder.tvPersonId.setText(member.getPersonId());
		// 位置放在tag里，点击监听据此找到成员
		holder.lyMemberItem.setTag(position);
		// Tags and listeners are set on every bind because a recycled row may have shown another
		// position.
		holder.layRemove.setTag(position);
		holder.lyMemberItem.setOnClickListener(clickListener);
		holder.layRemove.setOnClickListener(clickListener);
		return convertView;
	}

	private static class ViewHolder {
		View lyMemberItem;
		View layRemove;
		TextView tvName;
		TextView tvPhone;
		TextView tvPersonId;
	}
}
