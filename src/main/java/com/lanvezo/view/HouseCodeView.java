/*
 * Loads the user's houses from the GetUserHouses web method and shows their names in a
 * CustomerSpinner, reporting each selection with its HouseBean to a listener. Nothing loads on
 * construction: the host calls getHouseList, after setShowAllRoom and the listener setter if it
 * needs them. While the request runs, the progress bar replaces the spinner.
 */
package com.lanvezo.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.HouseListBean.HouseBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseCodeView extends LinearLayout {
	private CustomerSpinner spHouses;
	private TextView tvRoomCode;
	private RelativeLayout rlRoomCode;
	private ProgressBar pbLoading;
	private Dialog dialog;
	private CustomProgressDialog progressDialog;
	private OnHouseListItemSelectedListener onHouseListItemSelectedListener;
	private Context mContext;
	/**
	 * When true and more than one house comes back, an all-rooms entry is placed at position 0.
	 */
	private boolean showAllRoom = true;
	private String nameSpace = "http://tempuri.org/";
	private String methodName = "GetUserHouses";
	/**
	 * Replaced by the server's list on each successful load. It is public so hosts can read
	 * entries at the same positions the spinner uses.
	 */
	public List<HouseBean> houseList = new ArrayList<HouseBean>();

	public HouseCodeView(Context context) {
		this(context, null);
	}

	public HouseCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HouseCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	private void initView() {
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.housecode, this, true);
		tvRoomCode = (TextView) rootView.findViewById(R.id.tv_roomcode);
		// The room-code label stays hidden; only the spinner shows the chosen house.
		tvRoomCode.setVisibility(View.GONE);
		rlRoomCode = (RelativeLayout) rootView.findViewById(R.id.rl_roomcode);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		spHouses = (CustomerSpinner) rootView.findViewById(R.id.spinner_houses);
	}

	public void setShowAllRoom(boolean showAllRoom) {
		this.showAllRoom = showAllRoom;
	}

	public void getHouseList() {
		boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(mContext);
		// With no network only a toast is shown, and no request is sent.
		if (!isNetworkAvailable) {
			ToastUtil.toastShort(mContext, "没有连接网络");
		} else {
			pbLoading.setVisibility(View.VISIBLE);
			spHouses.setVisibility(View.GONE);
			JSONObject paramObj = new JSONObject();
			try {
				paramObj.put("userid", StaticBean.USERID);
				paramObj.put("UserToken", StaticBean.UserToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = paramObj.toString();
			WebServiceRequest mRequest = new WebServiceRequest(StaticBean.URL,
					nameSpace, methodName, param);
			mRequest.setCallback(new WebServiceJsonCallback<HouseListBean>() {

				@Override
				public HouseListBean onPreRequest() {
					return super.onPreRequest();
				}

				@Override
				public void onResponse(HouseListBean houseListBean) {
					// Only a success with at least one house fills the spinner and hides the
					// progress bar. Any other response leaves the view as it was set when the
					// request began.
					if (houseListBean.isSuccess()
							&& houseListBean.getHouses() != null
							&& houseListBean.getHouses().size() > 0) {
						houseList = houseListBean.getHouses();
						if (showAllRoom) {
							// With a single house no all-rooms entry is added. For example, 3
							// houses become 4 entries with 全部房间 first, while 1 house stays 1
							// entry.
							if (houseList.size() > 1) {
								houseList.add(0, new HouseBean(0, "全部房间"));
							}
						}
						// Names are copied in list order, so a spinner position indexes the same
						// entry in houseList.
						ArrayList<String> ssderoomlist = new ArrayList<String>();
						for (HouseBean houseBean : houseList) {
							ssderoomlist.add(houseBean.getName());
						}
						if (ssderoomlist.size() > 0) {
							ArrayAdapter<String> ssderadapter = new ArrayAdapter<String>(
									mContext, R.layout.myspinner, ssderoomlist);
							pbLoading.setVisibility(View.GONE);
							spHouses.setVisibility(View.VISIBLE);
							// setList gives CustomerSpinner the same strings as the adapter, which
							// its dialog needs for sizing and for the picked text.
							spHouses.setList(ssderoomlist);
							spHouses.setAdapter(ssderadapter);
							spHouses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// The bean is read back from the response's list by position.
									// If the entry is null or no listener is set, the selection is
									// not reported.
									HouseBean houseBean = houseListBean
											.getHouses().get(position);
									if (houseBean != null && onHouseListItemSelectedListener != null) {
										onHouseListItemSelectedListener
												.onHouseListItemSelected(position, houseBean);
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}

							});
						}
					}
				}

				@Override
				public void onError(RequestException reasons) {
					// On error the progress bar hides, but the spinner stays hidden as it was set
					// when the request began.
					pbLoading.setVisibility(View.GONE);
					ToastUtil.toastShort(mContext, "获取房间列表失败");
				}

			});
			RequestManager.getInstance().performRequest(mRequest);
		}
	}

	public interface OnHouseListItemSelectedListener {
		public void onHouseListItemSelected(int position, HouseBean houseBean);
	}

	public void setOnHouseListItemSelectedListener(
			OnHouseListItemSelectedListener onHouseListItemSelectedListener) {
		this.onHouseListItemSelectedListener = onHouseListItemSelectedListener;
	}
}
