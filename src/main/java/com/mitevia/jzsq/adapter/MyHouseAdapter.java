/*
 * Binds house rows to a list view, each showing a house name, a listen-state checkbox and an
 * image. Tapping the image sends message 33 with the row position to the caller's handler. Tapping
 * the checkbox starts setDoorListenStatus on a new thread. That method flips the bean's flag first
 * and posts a SetDoorUserDevice web-service request. On a failed reply or an error, it restores
 * the flag and reports back through messages 99 and 98. The handler is the only way results reach
 * the UI, and the adapter never calls notifyDataSetChanged itself.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.bean.DoorListenItemBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHouseAdapter extends BaseAdapter implements View.OnClickListener {
	private List<DoorListenItemBean> list ;

	private Context context;
	
	private Handler mhanlder;
	
	/**
	 * When false, every checkbox is hidden whatever its door number. The three-argument
	 * constructor leaves it true.
	 */
	private boolean Showlis=true;

	public MyHouseAdapter(List<DoorListenItemBean> list, Context context,Handler mhanlder) {
		this.list = list;
		this.context = context;
		this.mhanlder = mhanlder;
	}
	
	public MyHouseAdapter(List<DoorListenItemBean> list, Context context,Handler mhanlder,boolean Showlis) {
		this.list = list;
		this.context = context;
		this.mhanlder = mhanlder;
		this.Showlis=Showlis;
	}
	
	public List<DoorListenItemBean> getList() {
		return list;
	}

	public void setList(List<DoorListenItemBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_myhouse, null);
			holder.iv_item_myhouse = (ImageView) convertView.findViewById(R.id.iv_item_myhouse);
			holder.tvMyHouse = (TextView) convertView
					.findViewById(R.id.tv_myhouse);
			holder.cbListenStatus = (CheckBox) convertView.findViewById(R.id.cb_item_myhouse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DoorListenItemBean item = list.get(position);

		holder.tvMyHouse.setText(item.getHouseName());//设置名字
		holder.cbListenStatus.setChecked(item.getIsListen());
		// The position tag is how the shared onClick finds the row. It is reset on every bind
		// because a recycled checkbox still carries the tag of the row it showed before.
		holder.cbListenStatus.setTag(position);
		holder.cbListenStatus.setOnClickListener(this);
		// Door numbers containing any of these substrings get no checkbox. Other rows are set
		// back to VISIBLE, so a recycled row that was hidden is shown again for later items.
		if (item.getDoorNumber().contains("jz") || item.getDoorNumber().contains("jeez") || item.getDoorNumber().contains("JZZH")) {
			holder.cbListenStatus.setVisibility(View.INVISIBLE);
		} else {
			holder.cbListenStatus.setVisibility(View.VISIBLE);
		}		
		
		// This runs after the door-number check, so a false value overrides the VISIBLE set just
		// above.
		if(!Showlis){
			holder.cbListenStatus.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is attached on each bind so the captured final position is the current
		// row's, not that of the row the recycled view first held.
		holder.iv_item_myhouse.setOnClickListener(new View.OnClickListener() {

			        @Override
					public void onClick(View v) {
			        	
			        	mhanlder.obtainMessage(33, position).sendToTarget();
						
					}
				});
		
		return convertView;

	}

	static class ViewHolder {
		public CheckBox cbListenStatus;
		public TextView tvMyHouse;
		public ImageView iv_item_myhouse;
	}

	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;
		// The Integer tag set in getView is unboxed here. This listener is registered only on row
		// checkboxes, so the cast to CheckBox holds.
		int position = (Integer) cb.getTag();
		setDoorListenStatus(position, cb);
	}

	// 设置开门列表选中状态
	private void setDoorListenStatus(final int position, final CheckBox cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DoorListenItemBean item = (DoorListenItemBean) getItem(position);
					// 设置请求数据 模拟设置表象
					boolean isListent = !item.getIsListen();
					item.setIsListen(isListent);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("UserId", StaticBean.USERID);
					jsonObject.put("UserToken",	StaticBean.UserToken);
					jsonObject.put("BuildId", item.getBuildId());
					jsonObject.put("IsBuild", item.getIsBuilding());
					jsonObject.put("DoorNumber", item.getDoorNumber());
					jsonObject.put("DeviceIds",	CommonUtils.getUMChannelId(context));
					jsonObject.put("DeviceIdsIOS",	CommonUtils.getJGChannelId(context));
					jsonObject.put("DeviceType", 3);
					jsonObject.put("IsListen", isListent);
					String info = jsonObject.toString();
					try {
						// This blocking call is the reason the whole method runs on a worker
						// thread instead of the UI thread.
						String value = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "SetDoorUserDevice", info);
						LogUtil.e("--------setDoorListenStatus---------value；  "+ value);
						JSONObject json = new JSONObject(value);
						// optBoolean gives false when IsSuccess is absent, so a reply without that
						// key is handled as a failure.
						boolean isSuccess = json.optBoolean("IsSuccess");
						String errorMessage = json.optString("ErrorMessage");
						// On failure the item is set back to its old value, then 99 sends the
						// list and 98 the error text to the handler.
						if (!isSuccess) {
							// 请求失败时恢复原选中状态
							item.setIsListen(!isListent);
							list.set(position, item);
							mhanlder.obtainMessage(99, list)
									.sendToTarget();
							mhanlder.obtainMessage(98,errorMessage).sendToTarget();							
						}
					} catch (Exception e) {
						e.printStackTrace();
						item.setIsListen(!isListent);
						mhanlder.obtainMessage(99, list).sendToTarget();
						mhanlder.obtainMessage(98, "请求服务失败，请稍后再试").sendToTarget();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
