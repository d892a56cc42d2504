/*
 * Lists the user's bound client codes with masked names and phones, and lets each row show its
 * rooms, be unbound, or become the default code. Network calls run on new threads through
 * WebServiceUtil and report back by posting numbered messages to handler, which touches views on
 * the thread that built the adapter. Each ClientCodeBean holds its row's room state (show flag,
 * cached room list, error text), so getView can redraw it after notifyDataSetChanged. Unbinding
 * runs as a chain: the service call, then message 2, a reload or clear, a user-info refresh, then
 * message 4. The context must be a ClientCodeList, since several paths cast it.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.ClientCodeList;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.HandlerBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.ShowRoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.DashedLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientCodeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller and read by worker threads through list.get(posi) with a position
	 * taken at click time, so reordering it before a lookup returns would put the result on
	 * another bean.
	 */
	private List<ClientCodeBean> list;
	private ClickListenner clickListener;

	public ClientCodeAdapter(Context context, List<ClientCodeBean> list) {
		this.context = context;
		this.list = list;
		clickListener = new ClickListenner();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ClientCodeBean clientCodebean = list.get(position);
		final ViewHolder viewHolder = new ViewHolder();
		// A fresh row and a new holder are built on every call and convertView is not reused, so
		// every visual state below comes from the bean or from the layout's defaults.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.clientcodelistitem, null);
		viewHolder.tv_clientcode = (TextView) convertView
				.findViewById(R.id.tv_clientcode);
		viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.tv_mobile = (TextView) convertView
				.findViewById(R.id.tv_mobile);
		viewHolder.tv_idnum = (TextView) convertView
				.findViewById(R.id.tv_idnum);
		viewHolder.tv_disbind = (TextView) convertView
				.findViewById(R.id.tv_disbind);
		viewHolder.ll_room = (LinearLayout) convertView
				.findViewById(R.id.ll_room);
		viewHolder.progressbar = (ProgressBar) convertView
				.findViewById(R.id.pb_loading);

		viewHolder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
		viewHolder.tv_showroom = (TextView) convertView
				.findViewById(R.id.tv_showroom);

		viewHolder.dashedLine = (DashedLine) convertView
				.findViewById(R.id.dashedLine1);
		viewHolder.cbDefaultClientCode=(CheckBox)convertView
				.findViewById(R.id.cbDefaultClientCode);
		// The position tag lets the shared ClickListenner find which bean this checkbox belongs
		// to.
		viewHolder.cbDefaultClientCode.setTag(position);
		viewHolder.cbDefaultClientCode.setOnClickListener(clickListener);
		
		// An error text wins, then a null list means a lookup is running and shows the spinner,
		// otherwise the cached list is shown, or "无房间" if it is empty. With the flag off, the room
		// area keeps its layout default.
		if (clientCodebean.isIsShowRoomNum()) {
			viewHolder.ll_room.setVisibility(View.VISIBLE);
			viewHolder.dashedLine.setVisibility(View.VISIBLE);
			viewHolder.progressbar.setVisibility(View.GONE);
			viewHolder.tv_room.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(clientCodebean.getroomresult())) {
				viewHolder.tv_room.setText("获取房间失败:"
						+ clientCodebean.getroomresult());
			} else if (clientCodebean.getRoomlist() == null) {
				viewHolder.progressbar.setVisibility(View.VISIBLE);
				viewHolder.tv_room.setVisibility(View.GONE);
			} else {
				viewHolder.tv_room.setText("无房间");

				if (clientCodebean.getRoomlist() != null
						&& clientCodebean.getRoomlist().size() > 0) {
					// Rooms are joined one per line, with community, building and short house
					// number run together, e.g. "Park" + "B3" + "101" gives "ParkB3101". Case 0 of
					// handler calls notifyDataSetChanged, so on the next redraw this form replaces
					// the Number list that the handler wrote.
					String result = "";
					for (int i = 0; i < clientCodebean.getRoomlist().size(); i++) {
						ShowRoomBean showroomBean = clientCodebean
								.getRoomlist().get(i);
						if (i == 0) {
							result = result + showroomBean.getCommunityName()
									+ showroomBean.getBuildName()
									+ showroomBean.getSimpleHouseNumber();
						} else {
							result = result + "\n"
									+ showroomBean.getCommunityName()
									+ showroomBean.getBuildName()
									+ showroomBean.getSimpleHouseNumber();
						}
					}
					viewHolder.tv_room.setText(result);
				}
			}
		}

		viewHolder.tv_clientcode.setText(clientCodebean.getClientCode());

		if (TextUtils.isEmpty(clientCodebean.getName())) {
			viewHolder.tv_name.setText("");
		} else {
			// 获取名字长度
			int namelength = clientCodebean.getName().length();
			// The character at index length/2 becomes "*": "Alice" (5) keeps "Al", masks "i" and
			// keeps "ce", giving "Al*ce". A two-letter name "Li" gives "L*", and a single letter
			// gives "*".
			viewHolder.tv_name
					.setText(clientCodebean.getName().substring(0,
							namelength / 2)
							+ "*"
							+ clientCodebean.getName().substring(
									namelength / 2 + 1, namelength));
		}

		if (TextUtils.isEmpty(clientCodebean.getPhone())) {
			viewHolder.tv_mobile.setText("");
		} else {
			// Masking applies only when the whole field, commas included, is longer than 7
			// characters; shorter values are shown as given. Parts are split on ASCII or
			// full-width commas and rejoined with ASCII commas.
			if ((clientCodebean.getPhone()).length() > 7) {
				String[] mobiles = clientCodebean.getPhone()
						.split("[,，]");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mobiles.length; i++) {
					mobiles[i] = mobiles[i].trim();
					// Each part keeps its first 3 and last characters from index 7 on, with "****"
					// for indices 3 to 6: "13812345678" becomes "138****5678". A part shorter than
					// 7 characters after trimming is shown unmasked.
					if (mobiles[i].length() < 7) {
						sb.append(mobiles[i]);
					} else {
						sb.append(mobiles[i].substring(0, 3));
						sb.append("****");
						// A part of exactly 7 characters keeps only its first 3, e.g. "1234567"
						// becomes "123****".
						sb.append(mobiles[i].substring(7));
					}
					sb.append(",");
				}
				// Drops the comma added after the last part, e.g. "13812345678，13900001111"
				// becomes "138****5678,139****1111".
				viewHolder.tv_mobile.setText(sb.substring(0, sb.length() - 1)
						.trim());
			} else {
				viewHolder.tv_mobile.setText(clientCodebean.getPhone());
			}
		}

		viewHolder.tv_idnum.setText(clientCodebean.getCommunityName());

		viewHolder.tv_disbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The confirm listener is attached to the static CommonUtils.tvConfirm after
				// showDeleteCarDialog, so it binds to whatever view that call leaves there.
				// Unbinding starts only on confirm, after the dialog is dismissed.
				CommonUtils.showDeleteCarDialog(context, "您要取消绑定吗？");
				CommonUtils.tvConfirm
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonUtils.dismissInfoNoticeDialog();
								unbind(clientCodebean, list);
							}
						});
			}
		});

		viewHolder.tv_showroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes this row's own views and position, so the worker can update those views
				// and record the result on the matching bean.
				getrooms(viewHolder.ll_room, viewHolder.progressbar,
						viewHolder.tv_room, viewHolder.dashedLine,
						clientCodebean.getClientCode(), position);
			}
		});

		// setChecked does not fire an OnClickListener, so setting the state here starts no
		// default-code change.
		viewHolder.cbDefaultClientCode.setChecked(clientCodebean
				.isIsCurrent());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_clientcode, tv_name, tv_mobile, tv_idnum,
				tv_disbind, tv_room, tv_showroom;

		CheckBox cbDefaultClientCode;
		LinearLayout ll_room;
		DashedLine dashedLine;

		ProgressBar progressbar;
	}

	/**
	 * Codes are 0 for rooms loaded, 1 for a failed room lookup, 2 for unbind success, 3 for unbind
	 * failure and 4 for user info refreshed after an unbind. Built without a Looper argument, it
	 * runs on the thread that constructs the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					HandlerBean handlerBean = (HandlerBean) msg.obj;

					TextView tv_resultroom = handlerBean.getTv_room();
					ProgressBar progressBar = handlerBean.getProgressbar();

					List<ShowRoomBean> roomList = handlerBean.getList();

					// Here rooms are listed by Number, one per line, and an empty list shows
					// "无房间". The worker set the bean's roomlist before posting, so the
					// notifyDataSetChanged that follows redraws from that cached list.
					if (roomList != null && roomList.size() > 0) {
						progressBar.setVisibility(View.GONE);
						String showroom = "";
						for (int i = 0; i < roomList.size(); i++) {
							ShowRoomBean showroomBean = roomList.get(i);
							if (i == 0) {
								showroom = showroom + showroomBean.getNumber();
							} else {
								showroom = showroom + "\n"
										+ showroomBean.getNumber();
							}
						}
						tv_resultroom.setVisibility(View.VISIBLE);
						tv_resultroom.setText(showroom);
					} else {
						tv_resultroom.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						tv_resultroom.setText("无房间");
					}
					notifyDataSetChanged();
				}
				break;
			case 1:
				if (msg.obj != null) {
					HandlerBean handlerBean = (HandlerBean) msg.obj;

					TextView tv_resultroom = handlerBean.getTv_room();
					ProgressBar progressBar = handlerBean.getProgressbar();

					progressBar.setVisibility(View.GONE);
					tv_resultroom.setVisibility(View.VISIBLE);
					// Uses the same text as getView's error branch, which reads the roomresult
					// stored by sendRoomError, so a redraw shows the same message.
					tv_resultroom.setText("获取房间失败:" + handlerBean.getResult());
					notifyDataSetChanged();
				}
				break;

			case 2:
				context.sendBroadcast(new Intent("finishchange"));
				CommonUtils.getCommonMenu(context);// 获取最新菜单权限
				// The unbound code is still in the list at this point, so more than one entry
				// means at least one code remains and the activity reloads. Otherwise the list is
				// emptied, the current property company id is reset to 0, and the change is
				// broadcast.
				if (list.size() > 1) {
					((ClientCodeList) context).getData();
				} else {
					list.clear();
					notifyDataSetChanged();
					ToastUtil.toastShort(context, "已解除所有绑定的客户号");
					SharedUtil.setSharedCurrentPropertyCompanyId(context, 0);
					context.sendBroadcast(new Intent(
							"property_company_id_changed"));
				}
				CommonUtils.getBluetoothAddress(context);// 获取最新的蓝牙钥匙
				// The refresh posts message 4 only when GetOwnerInfo succeeds, so the success
				// toast and the "finishbind" broadcast depend on it.
				getUserInfo();
				break;

			case 3:
				Toast.makeText(context, "解除绑定失败", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(context, "解除绑定成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction("finishbind");
				context.sendBroadcast(intent);
				break;
			}
		}

	};

	// 解除绑定
	private void unbind(final ClientCodeBean clientCodeBean,
			final List<ClientCodeBean> list) {
		// Runs UnBindClientCode on a new thread. DeviceId and UMRegistrationId both carry the same
		// channel id, and DeviceType is fixed at 3.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String userId = StaticBean.USERID;
					JSONObject mJsonObject = new JSONObject();
					try {
						mJsonObject.put("UserId", userId);
						mJsonObject.put("UserToken", StaticBean.UserToken);
						mJsonObject
								.put("ClientCode", clientCodeBean.getClientCode());
						mJsonObject.put("DeviceId",
								CommonUtils.getJGChannelId(context));
						mJsonObject.put("UMRegistrationId",
								CommonUtils.getJGChannelId(context));
						mJsonObject.put("DeviceType", 3);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String jsonStr = mJsonObject.toString();
					String result = WebServiceUtil.CallWebService(
							StaticBean.URL, "http://tempuri.org/",
							"UnBindClientCode", jsonStr);
					// A null result or a parse error is reported with the failure toast.
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String issuccess = jsonObject.optString("IsSuccess");
							jsonObject.optString("ErrorMessage");
							// On success EKey is rebuilt as "-b&-" + PeopleType + "-" + PeopleID +
							// "-", e.g. type "1" and id "42" give "-b&-1-42-". It is saved before
							// the company and community values are stored.
							if (issuccess.equals("true")) {// 解除绑定成功
								StaticBean.EKey = "-b&-"
										+ jsonObject.optString("PeopleType")
										+ "-"
										+ jsonObject.optString("PeopleID") + "-";
								CommonUtils.setBleEKeyString(context,
										StaticBean.EKey);

								// optInt yields 0 for a missing PropertyCompanyID. The same
								// CommunityID and CommunityName fill both the default community
								// and the client-code community below, and all of it is stored
								// before the broadcast is sent.
								SharedUtil.setSharedCurrentPropertyCompanyId(
										context,
										jsonObject.optInt("PropertyCompanyID"));
								// 存储默认小区
								CommonUtils.setDefaultCommunityInfo(context,
										new IdNameBean(jsonObject
												.optInt("CommunityID"),
												jsonObject
														.optString("CommunityName")));
								// 存储客户号绑定的小区信息
								CommonUtils.setClientCodeCommunityInfo(
										context,
										new IdNameBean(jsonObject
												.optInt("CommunityID"),
												jsonObject
														.optString("CommunityName")));

								context.sendBroadcast(new Intent(
										"property_company_id_changed"));

								HandlerBean handlerBean = new HandlerBean();
								handlerBean.setClientCodeBean(clientCodeBean);
								handlerBean.setClientCodeBeans(list);

								// Posting through handler moves the list changes and view updates
								// onto the handler's thread instead of this worker.
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = handlerBean;
								handler.sendMessage(msg);

							} else {
								handler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Marks the bean as loading (flag on, empty error, null list) and shows the spinner before the
	 * call starts, so a redraw during the lookup keeps the loading state. The result is cached on
	 * the bean at posi and also sent to the passed views.
	 */
	private void getrooms(final LinearLayout ll_room,
			final ProgressBar progressBar, final TextView tv_resultroom,
			final DashedLine line, final String clientcode, final int posi) {
		list.get(posi).setIsShowRoomNum(true);
		list.get(posi).setroomresult("");
		list.get(posi).setRoomlist(null);
		ll_room.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tv_resultroom.setVisibility(View.GONE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String userId = StaticBean.USERID;
					JSONObject mJsonObject = new JSONObject();
					try {
						mJsonObject.put("UserId", userId);
						mJsonObject.put("UserToken", StaticBean.UserToken);
						mJsonObject.put("ClientCode", clientcode);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String jsonStr = mJsonObject.toString();
					String result = WebServiceUtil.CallWebService(
							StaticBean.URL, "http://tempuri.org/",
							"GetHousesByClientCode", jsonStr);
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String issuccess = jsonObject.optString("IsSuccess");
							String errormsg = jsonObject.optString("ErrorMessage");
							if (issuccess.equals("true")) {
								List<ShowRoomBean> roomlist = new ArrayList<ShowRoomBean>();
								ShowRoomBean showroomBean = null;
								// getJSONArray throws if "Houses" is missing; the catch then
								// reports the lookup as failed.
								JSONArray housesArray = jsonObject
										.getJSONArray("Houses");

								if (roomlist.size() > 0) {
									roomlist.clear();
								}

								// optString turns missing fields into empty strings. A non-object
								// entry makes optJSONObject return null, and the
								// NullPointerException that follows is caught and reported as
								// "数据异常".
								for (int i = 0; i < housesArray.length(); i++) {
									JSONObject houseObject = housesArray
											.optJSONObject(i);
									showroomBean = new ShowRoomBean();
									showroomBean.setID(houseObject
											.optString("ID"));
									showroomBean.setNumber(houseObject
											.optString("Number"));
									showroomBean
											.setSimpleHouseNumber(houseObject
													.optString("SimpleHouseNumber"));
									showroomBean.setBuildName(houseObject
											.optString("BuildName"));
									showroomBean.setCommunityName(houseObject
											.optString("CommunityName"));
									roomlist.add(showroomBean);
								}

								// Cached before posting, so the notifyDataSetChanged in case 0
								// redraws the room list and not the spinner.
								list.get(posi).setRoomlist(roomlist);// 设置房间列表

								HandlerBean handlerBean = new HandlerBean();
								handlerBean.setList(roomlist);
								handlerBean.setLl_room(ll_room);
								handlerBean.setTv_room(tv_resultroom);
								handlerBean.setProgressbar(progressBar);

								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = handlerBean;
								handler.sendMessage(msg);

							} else {
								// The error is cached on the bean too, so a redraw keeps showing
								// the failure; an empty one would read as still loading.
								sendRoomError(posi, tv_resultroom, progressBar,
										TextUtils.isEmpty(errormsg) ? "数据异常" : errormsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							sendRoomError(posi, tv_resultroom, progressBar, "数据异常");
						}
					} else {
						sendRoomError(posi, tv_resultroom, progressBar, "数据异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Called from worker threads. Only the bean write happens here; the views change when handler
	 * runs message 1.
	 */
	private void sendRoomError(int posi, TextView tv_resultroom,
			ProgressBar progressBar, String errormsg) {
		list.get(posi).setroomresult(errormsg);
		HandlerBean handlerBean = new HandlerBean();
		handlerBean.setTv_room(tv_resultroom);
		handlerBean.setProgressbar(progressBar);
		handlerBean.setResult(errormsg);
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = handlerBean;
		handler.sendMessage(msg);
	}

	 /**
	  * The click has already toggled the box. If it is now checked, the row becomes the default
	  * through ClientCodeList.setDefaultClientCode. Unchecking is refused with a toast and undone,
	  * so the default can only be replaced by choosing another row.
	  */
	 private class ClickListenner implements View.OnClickListener {
			@Override
			public void onClick(View item) {

				CheckBox checkBox = (CheckBox)item;

				if(checkBox.isChecked()){
					int pos=(Integer)checkBox.getTag();
					((ClientCodeList)context).setDefaultClientCode(pos,list.get(pos).getClientCode());
				}else{
					
					ToastUtil.toastShort(context, "请设置其它客户号为默认的客户号");
					checkBox.setChecked(true);
				}
			}
		}
	 
	 
		/**
		 * Reloads the owner profile into StaticBean after an unbind, with the request key spelled
		 * "userid". IsCompanyMember falls back to false. Only a successful reply posts message 4;
		 * a null, failed or unparsable reply is dropped silently.
		 */
		private void getUserInfo(){
			new Thread(new Runnable() {
		
				@Override
				public void run() {
					try {
						JSONObject mJsonObject = new JSONObject();
						String ACTION_NAME = "GetOwnerInfo";
						try {
							mJsonObject.put("userid", StaticBean.USERID);
							mJsonObject.put("UserToken", StaticBean.UserToken);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String jsonStr = mJsonObject.toString();
						String result = WebServiceUtil.CallWebService(
								StaticBean.URL, "http://tempuri.org/", ACTION_NAME,
								jsonStr);
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String issuccess = jsonObject.optString("IsSuccess");
								jsonObject.optString("ErrorMessage");
								if (issuccess.equals("true")){
									JSONObject myjs = new JSONObject(result);
									StaticBean.NAME = myjs.optString("FullName");
									StaticBean.PHONE = myjs.optString("PhoneNumber");
									StaticBean.TITLE = myjs.optString("CommunityName");
									StaticBean.IsCompanyMember = myjs.optBoolean("IsCompanyMember",
											false);

									handler.sendEmptyMessage(4);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
}
