/*
 * Shows the user's current client code as a tappable label and lets the user switch to another
 * code through web-service calls. Building the view starts at once a request for the bound code,
 * plus an owner-info request when StaticBean.NAME is empty. A tap fetches the code list into a
 * SelectDialog, and picking an item sends the switch request. On success the label, flags and
 * StaticBean fields are updated, owner info is fetched again, broadcasts go out and the listener
 * is told. Every request sends the user id and token held in StaticBean.
 */
package com.lanvezo.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.BoundClientCodeBean;
import com.mitevia.jzsq.bean.ClientCodeBean;
import com.mitevia.jzsq.bean.ClientCodeListBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.OwnerInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCodeView extends LinearLayout {
	private final String tag = ClientCodeView.class.getSimpleName();
	private TextView tv_ccode;
	private RelativeLayout rl_ccode;
	private ProgressBar progressBar;
	private ClientCodeBean clientCodeBean;
	private String community;
	private SelectDialog dialog;
	private CustomProgressDialog progressDialog;
	private OnClientCodeChangedListener onClientCodeChangedListener;
	private Context mContext;
	public boolean isRoomChangeSuccess = false;
	/**
	 * Label text of the form name（community）. changeClientCode shows the value built when the item
	 * was picked, so that value must exist before the switch request returns.
	 */
	private String NameAndCommunityName = "";
	/**
	 * Flags of the current code. getCurrentClientCode refreshes them, and a successful switch
	 * copies them from the pending pair below.
	 */
	public boolean IsShowServiceType = false;
	public boolean CanChooseLateFee = false;
	/**
	 * Hold the picked item's flags while the switch request is in flight.
	 */
	private boolean pendingIsShowServiceType = false;
	private boolean pendingCanChooseLateFee = false;

	// 切换房间监听
	public interface OnClientCodeChangedListener {
		/**
		 * 切换房间
		 * 
		 * @param clientCode 切换后的房间编码
		 */
		public void onClientCodeChanged(String clientCode);

		/**
		 * 没有房间可切
		 */
		public void onClientCodeNotBind();
	}

	public ClientCodeView(Context context) {
		this(context, null);
	}

	public ClientCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initview(attrs);
	}

	/**
	 * The layout is attached to this view and the current code is requested right away, so the
	 * view loads itself as soon as it is built. Owner info is fetched here only when no name is
	 * cached in StaticBean.
	 */
	private void initview(AttributeSet attrs) {
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.changeclientcode, this, true);
		tv_ccode = (TextView) rootView.findViewById(R.id.tv_ccode);

		rl_ccode = (RelativeLayout) rootView.findViewById(R.id.rl_ccode);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		getCurrentClientCode();
		if (TextUtils.isEmpty(StaticBean.NAME))
			getOwnerInfo();
		rl_ccode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getClientCodeList();
			}
		});
	}

	/**
	 * 获取当前绑定的房间号
	 */
	public void getCurrentClientCode() {
		// With no network only a toast is shown: the spinner and label keep their state and no
		// request is sent.
		boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(mContext);
		if (!isNetworkAvailable) {
			ToastUtil.toastShort(mContext, "没有连接网络");
		} else {
			// The spinner replaces the label until a successful response or a request error hides it.
			progressBar.setVisibility(View.VISIBLE);
			tv_ccode.setVisibility(View.GONE);
			JSONObject paramObj = new JSONObject();
			// A JSONException is only printed, and the request still goes out with whatever fields
			// were put.
			try {
				paramObj.put("userid", StaticBean.USERID);
				paramObj.put("UserToken", StaticBean.UserToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = paramObj.toString();
			WebServiceRequest mWebServiceRequest = new WebServiceRequest(
					StaticBean.URL, "http://tempuri.org/",
					"GetUserClientCode", param);
			mWebServiceRequest
					.setCallback(new WebServiceJsonCallback<ClientCodeBean>() {

						@Override
						public void onResponse(ClientCodeBean response) {
							if (response.isSuccess()) {
								String ClientCodeToShow = response
										.getClientCodeToShow();
								// The flags are stored before the empty-code check, so they update
								// even when no code is bound.
								IsShowServiceType = response
										.isIsShowServiceType();
								CanChooseLateFee = response.isCanChooseLateFee();
								progressBar.setVisibility(View.GONE);
								// An empty display code means no room is bound: the listener's
								// onClientCodeNotBind runs and the label stays hidden.
								if (TextUtils.isEmpty(ClientCodeToShow)) {
									if (onClientCodeChangedListener != null)
										onClientCodeChangedListener
												.onClientCodeNotBind();
								} else {
									// A name that is empty or is the literal text "null" is
									// dropped. For example, name "N" and community "C" give
									// "N（C）", and a missing name gives "（C）".
									if (!TextUtils.isEmpty(response.getName())
											&& !response.getName().equals(
													"null")) {
										NameAndCommunityName = response
												.getName()
												+ "（"
												+ response.getCommunityName()
												+ "）";
									} else {
										NameAndCommunityName = "（"
												+ response.getCommunityName()
												+ "）";
									}
									setClientId(ClientCodeToShow,
											NameAndCommunityName);
									if (onClientCodeChangedListener != null)
										onClientCodeChangedListener
												.onClientCodeChanged(ClientCodeToShow);
									// Tells other components by broadcast that the current code
									// has been loaded. This happens after the label and listener
									// are updated.
									mContext.sendBroadcast(new Intent(
											"getmo_client_code"));
								}

							}
						}

						@Override
						public void onError(RequestException error) {
							// On a request error the label comes back with whatever text and tag
							// it held before.
							progressBar.setVisibility(View.GONE);
							tv_ccode.setVisibility(View.VISIBLE);
						}

					});
			RequestManager.getInstance().performRequest(mWebServiceRequest);
		}
	}

	/**
	 * 获取客户号列表
	 */
	private void getClientCodeList() {
		boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(mContext);
		if (!isNetworkAvailable) {
			ToastUtil.toastShort(mContext, "没有连接网络");
		} else {
			// Each tap starts a new list request, and both callbacks close the progress dialog.
			startProgressDialog("正在获取客户号列表...");
			JSONObject paramObj = new JSONObject();
			try {
				paramObj.put("userid", StaticBean.USERID);
				paramObj.put("UserToken", StaticBean.UserToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = paramObj.toString();
			WebServiceRequest mWebServiceRequest = new WebServiceRequest(
					StaticBean.URL, "http://tempuri.org/",
					"GetUserClientCodeList", param);
			mWebServiceRequest
					.setCallback(new WebServiceJsonCallback<ClientCodeListBean>() {

						@Override
						public void onResponse(
								ClientCodeListBean listBean) {
							if (listBean.isSuccess()) {
								List<ClientCodeBean> list = listBean
										.getClientCodes();
								// With a failed response or an empty list no dialog is built, and
								// the tap only shows the progress dialog until the response
								// arrives.
								if (list != null && list.size() > 0) {
									// Kept in a field because changeClientCode dismisses it before
									// sending the switch request.
									dialog = new SelectDialog(mContext, list);
									dialog.setOnListItemClickListener(new SelectDialog.OnListItemClickListener() {

										@Override
										public void onListItemClick(int position,
												ClientCodeBean bean) {
											String str = bean
													.getClientCodeWithCommunity();
											// Drops the first clientCode.length()+3 characters and
											// the last character of the combined label. For
											// example, a 4-character code and a 10-character label
											// give substring(7, 9), which is two characters. The
											// label must be at least code length + 4 long, or
											// substring throws.
											community = str.substring(bean
													.getClientCode().length() + 3, str
													.length() -1);
											// Built by the same rule as in getCurrentClientCode,
											// but from the picked item, so the label matches the
											// code being switched to.
											NameAndCommunityName = (TextUtils.isEmpty(bean.getName())
													|| bean.getName().equals("null") ? "" : bean
													.getName())
													+ "（"
													+ bean.getCommunityName()
													+ "）";
											// The flags below are applied only when the switch
											// succeeds. A failed switch leaves the old values
											// in place.
											pendingIsShowServiceType = bean
													.isIsShowServiceType();
											pendingCanChooseLateFee=bean.isCanChooseLateFee();
											changeClientCode(bean.getClientCode());
										}
									});
								}
							}
							// Runs for both success and failure responses, so the progress dialog
							// closes whatever the server answered.
							stopProgressDialog();

						}

						@Override
						public void onError(RequestException error) {
							stopProgressDialog();
						}
					});
			RequestManager.getInstance().performRequest(mWebServiceRequest);
		}
	}

	/**
	 * The message is set only when a new dialog is made. Because stopProgressDialog nulls the
	 * field, a start after a stop uses its own message, while a second start during a showing
	 * dialog keeps the first text.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(mContext);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * Nulling the field lets the next start build a new dialog. A second call without a start in
	 * between does nothing.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * List adapter that shows each ClientCodeBean's code-with-community text as one row.
	 */
	public class ClientCodeAdapter extends BaseAdapter {
		private Context context;
		private List<ClientCodeBean> list;

		public ClientCodeAdapter(Context context, List<ClientCodeBean> list) {
			this.context = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new dialogitem row and sets its text from the bean at that
			// position.
			ClientCodeBean bean = list.get(position);
			ViewHolder holder;
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialogitem, null);
			holder.tv_clientcode = ((TextView) convertView
					.findViewById(R.id.itemText));
			holder.tv_clientcode.setText(bean.getClientCodeWithCommunity());
			return convertView;
		}

		private class ViewHolder {
			TextView tv_clientcode;
		}

	}

	/**
	 * Precondition: the dialog field was set by getClientCodeList, because it is dismissed first.
	 * Unlike the other requests, the id key here is "UserId".
	 */
	private void changeClientCode(String clientCode) {
		dialog.dismiss();
		startProgressDialog("正在切换...");
		String userId = StaticBean.USERID;
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("UserId", userId);
			paramObj.put("UserToken", StaticBean.UserToken);
			paramObj.put("ClientCode", clientCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = paramObj.toString();
		WebServiceRequest mWebServiceRequest = new WebServiceRequest(
				StaticBean.URL, "http://tempuri.org/",
				"SetDefaultClientCodeV2", param);
		mWebServiceRequest
				.setCallback(new WebServiceJsonCallback<BoundClientCodeBean>() {

					@Override
					public void onResponse(BoundClientCodeBean bean) {
						// On failure, the progress dialog is closed and no state changes.
						if (!bean.isSuccess()) {
							stopProgressDialog();
							ToastUtil.toastShort(mContext, "切换失败");
						}
						if (bean.isSuccess()) {
							// On success, device, service-type and community info are stored
							// first, then the label and flags, then StaticBean.ClientCode. As a
							// result, StaticBean already holds the new code when the listener
							// runs.
							CommonUtils.getBluetoothAddress(mContext);
							SQTUtil.parseServiceTypeInfo(mContext, bean);
							CommonUtils.setClientCodeCommunityInfo(mContext,
									new IdNameBean(bean.getCommunityID(), bean
											.getCommunityName()));
							String ClientCodeToShow = bean
									.getClientCodeToShow();
							// Uses the label built when the item was picked. The response's own
							// name and community are not read for the label.
							setClientId(ClientCodeToShow, NameAndCommunityName);
							IsShowServiceType = pendingIsShowServiceType;
							CanChooseLateFee = pendingCanChooseLateFee;
							StaticBean.ClientCode = ClientCodeToShow;
							// Refreshes StaticBean's name, phone, title and company flag after
							// every successful switch.
							getOwnerInfo();
							progressBar.setVisibility(View.GONE);
							isRoomChangeSuccess = false;
							// The broadcast goes out before the listener call and before the
							// device-info update.
							mContext.sendBroadcast(new Intent("finishchange"));
							if (onClientCodeChangedListener != null)
								onClientCodeChangedListener
										.onClientCodeChanged(ClientCodeToShow);
							CommonUtils.setUserDeviceInfo(mContext);
							// The progress dialog closes before the menu request starts. That
							// request's completion callback does nothing.
							stopProgressDialog();
							CommonUtils.getCommonMenu(mContext,
									new CommonUtils.OnMenuLoadCompletedListener() {

										@Override
										public void onMenuLoadCompleted() {

										}
									});

						}
					}

					@Override
					public void onError(RequestException error) {
						// A request error only closes the dialog and shows a toast; no field or
						// StaticBean value changes.
						stopProgressDialog();
						ToastUtil.toastShort(mContext, "切换失败");
					}
				});
		RequestManager.getInstance().performRequest(mWebServiceRequest);
	}

	/**
	 * 获取业主信息
	 */
	private void getOwnerInfo() {

		// No network check is made here. A request error is ignored, so StaticBean keeps its old
		// owner fields.
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("userid", StaticBean.USERID);
			paramObj.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = paramObj.toString();
		WebServiceRequest mWebServiceRequest = new WebServiceRequest(
				StaticBean.URL, "http://tempuri.org/", "GetOwnerInfo", param);
		mWebServiceRequest
				.setCallback(new WebServiceJsonCallback<OwnerInfoBean>() {

					@Override
					public void onResponse(OwnerInfoBean response) {
						// Only a success response writes the owner fields to StaticBean and
						// broadcasts get_owner_info_success. A failure response changes nothing.
						if (response.isSuccess()) {
							StaticBean.NAME = response.getFullName();
							StaticBean.PHONE = response.getPhoneNumber();
							StaticBean.TITLE = response.getCommunityName();
							StaticBean.IsCompanyMember = response
									.isIsCompanyMember();
							Intent intent = new Intent();
							intent.setAction("get_owner_info_success");
							mContext.sendBroadcast(intent);
						}
					}

					@Override
					public void onError(RequestException error) {
						
					}

				});
		RequestManager.getInstance().performRequest(mWebServiceRequest);
	}

	public void setOnClientCodeChangedListener(
			OnClientCodeChangedListener onClientCodeChangedListener) {
		this.onClientCodeChangedListener = onClientCodeChangedListener;
	}

	public boolean getIsShowServiceType() {
		return IsShowServiceType;
	}

	public boolean getCanChooseLateFee(){
		return CanChooseLateFee;
	}
	/**
	 * 获取当前房间编码
	 */
	public String getClientId() {
		// The code is stored in the label's tag, which only setClientId sets. Before any set, or
		// with an empty tag, this returns null; otherwise it returns the tag's trimmed text.
		if (tv_ccode != null && tv_ccode.getTag() != null
				&& !TextUtils.isEmpty(tv_ccode.getTag().toString())) {
			return tv_ccode.getTag().toString().trim();
		}
		return null;
	}

	/**
	 * 设置房间编码
	 * 
	 * @param clientId 房间编码
	 * @param NameAndCommunityName 显示的名称和小区名
	 */
	public void setClientId(String clientId, String NameAndCommunityName) {
		// An empty label text skips the whole update, so the tag, and with it getClientId, keeps
		// the previous code.
		if (!TextUtils.isEmpty(NameAndCommunityName) && tv_ccode != null) {
			tv_ccode.setVisibility(View.VISIBLE);
			tv_ccode.setText(NameAndCommunityName);
			tv_ccode.setTag(clientId);
		}
	}

}
