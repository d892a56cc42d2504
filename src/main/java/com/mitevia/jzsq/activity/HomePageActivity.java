/*
 * Runs the home screen of a community app: a top and a middle ad carousel, an auto-scrolling news
 * list, a grid of quick-access shortcuts and a property-phone dialog. Each load builds a JSON
 * parameter string on the main thread and calls a web service on a new thread. The reply comes
 * back through the one handler, which first dismisses any progress dialog and then updates the
 * views. Location fixes from the location listener also pass through that handler, which either
 * asks the server for nearby communities or forwards the reply as a broadcast. A receiver
 * registered in onCreate reloads ads, news or shortcuts when login or community state changes.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.mitevia.jzsq.adapter.ScrollNewsAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CannotScrollListView;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.CycleViewPager.ImageCycleViewListener;
import com.lanvezo.view.ImageViewFactory;
import com.lanvezo.view.MarqueeView;
import com.lanvezo.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner class bound to the main looper, so it holds this activity; the
 * scroll messages it reposts are removed in onDestroy.
 */
@SuppressLint("HandlerLeak")
public class HomePageActivity extends Activity implements OnClickListener {

	/**
	 * Log tag used by every Log.e call in this class.
	 */
	private static final String tag = HomePageActivity.class.getSimpleName();
	/** 定位结果类型 */
	public static int locType;
	/** 小区切换 */
	public static final int RequestCode_Change_Community = 10;

	/** 返回至首页 */
	public static final String Back_HomePage = "home_page";
	/** 返回至商城界面 */
	public static final String Back_Shopping = "shopping";
	/** 从哪个界面返回 */
	public static String backToWhichPage = "";
	/**
	 * Shared by every navigation path; each click overwrites it just before startActivity.
	 */
	private Intent intent;
	/** 中间的广告轮播图 */
	private CycleViewPager middleCycleViewPager;
	/** 获取新闻信息的标识 */
	private static final int DataType_Notice = 10;
	/** 获取物业电话 */
	private static final int DataType_Phone = 11;

	/**
	 * Container of the middle carousel; setMiddleCycleImage hides it when the middle ad list is
	 * empty.
	 */
	private View layFragmentPicMiddle;
	/**
	 * Public and static: initView assigns it, and onStart, onActivityResult and the location
	 * dialog all rewrite its text.
	 */
	public static TextView tvCommunityChange;
	private ImageButton ibBoHao;
	/**
	 * Set by MyLocationListener (0.0 on the three error types it checks) and sent as lgn/lat by
	 * getLocationCommunityInfo.
	 */
	private double longitude;
	private double latitude;

	/**
	 * Several request builders write nameSpace and methodName just before invoking, so their
	 * values always belong to the most recent request that was built.
	 */
	private String nameSpace;
	private String methodName;

	/**
	 * Written on a worker thread in parseInfo and read on the main thread only after the
	 * Msg_Get_Phone message arrives, so the queued message orders the write before the read.
	 */
	private String propertyPhone;

	/**
	 * Replaced on a worker thread by parseInfo. The adapter gets it only in the Msg_Get_Notice
	 * branch, and the item click handler reads it with a modulo on its size.
	 */
	private List<HomeBean> newsList;

	/**
	 * The handler's message codes must stay distinct from one another because they are case labels
	 * in one switch; this value equal to DataType_Notice is harmless because dataType values and
	 * message codes are never mixed.
	 */
	private final int Msg_Get_Picture_Url_Success = 10;
	/** 中间的广告图 */
	private final int Msg_Middle_Ad_Picture_Url_Success = 100;
	private final int Msg_Get_Notice = 101;
	private final int Msg_Get_Phone = 102;
	private final int Msg_Location_Finish = 11;
	/**
	 * Passed as the reply code to WebServiceUtil.getServiceResponse for the function-config
	 * request.
	 */
	private static final int Msg_Get_Service_Info = 12;
	/**
	 * Reply code for the ad-link news detail request made in getNewsInfoById.
	 */
	private static final int Msg_Get_Ad_Link_Content = 13;
	/** 顶部广告图类型 */
	private final int Ad_Pic_Type_Top = 400;
	/** 顶部广告轮播图的容器 */
	private CycleViewPager cycleViewPager;
	/** 顶部轮播广告图 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/** 顶部轮播图list */
	private List<ADInfo> adInfos = new ArrayList<ADInfo>();

	/** 中间轮播广告图 */
	private List<ImageView> middleViews = new ArrayList<ImageView>();
	/** 中间轮播图list */
	private List<ADInfo> middleAdInfos = new ArrayList<ADInfo>();

	/** 快速通道 */
	private List<Integer> imgsShow = new ArrayList<Integer>();

	/**
	 * Single dispatch point for worker-thread results, running on the main thread. Every branch
	 * assumes initView has already bound lvNews and mGridView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the periodic scroll ticks, so any open progress
			// dialog closes on the next message of any kind.
			stopProgressDialog();
			switch (msg.what) {
			case Msg_Get_Picture_Url_Success:
				// parseUrl must run first because setCycleImage builds its pages from the adInfos
				// list it refills.
				parseUrl((String) msg.obj);
				setCycleImage();
				break;
			case Msg_Get_Notice: {
				ScrollNewsAdapter newsAdapter = new ScrollNewsAdapter(HomePageActivity.this, newsList);
				lvNews.setAdapter(newsAdapter);
				// Restarts the scroll chain from the top each time a fresh news list is bound.
				startNewsScrollTask();
				break;
			}
			// Fires once per location fix. When locType is 62 and the home screen owns the result,
			// a notice dialog is shown; otherwise the nearby-community request is sent.
			case Msg_Location_Finish:
				/** 定位失败,未开启定位 */
				if (locType == 62 && isLocationInfoUseInMainActivity) {
					CommonUtils
							.showConfirmInfoNoticeDialog(
									HomePageActivity.this,
									"您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限");
					CommonUtils.tvConfirm
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommonUtils.dismissInfoNoticeDialog();
								}
							});
				} else {
					getLocationCommunityInfo();
				}
				break;
			case Msg_Get_Service_Info:
				SQTUtil.parseServiceTypeInfo(getApplicationContext(),
						msg.obj.toString());
				initQuickAccess();
				break;
			case Msg_Get_Phone:
				// An empty PhoneNum in a successful reply shows a toast instead of the dialog.
				if (!TextUtils.isEmpty(propertyPhone)) {
					showPhoneSelectDialog(HomePageActivity.this);
				} else {
					ToastUtil.toastShort(getApplicationContext(), "暂无物业电话");
				}
				break;
			case Msg_Get_Ad_Link_Content:
				parseHomeInfo(msg.obj.toString());
				break;
			// Self-rescheduling loop: each tick scrolls to index, increments it and posts the next
			// tick ScrollTime ms later. For example, ticks at 0, 5000 and 10000 ms scroll to
			// positions 0, 1 and 2. The loop runs until removeMessages cancels it.
			case Msg_Scroll_News_To_Next:
				lvNews.smoothScrollToPositionFromTop(index, 0, 500);
				index++;
				handler.sendEmptyMessageDelayed(Msg_Scroll_News_To_Next,
						ScrollTime);
				break;
			case Msg_Middle_Ad_Picture_Url_Success:
				parseMiddleAdPicInfo((String) msg.obj);
				setMiddleCycleImage();
				break;

			// When isLocationInfoUseInMainActivity is false, the reply is rebroadcast under
			// request_community_info as a string extra instead of being shown here.
			case 105:// 定位成功
				if (isLocationInfoUseInMainActivity) {
					parseCommunityListInfo(msg.obj + "");
				} else {
					Intent locationInfo = new Intent(
							"request_community_info");
					locationInfo.putExtra("communityInfo", msg.obj + "");
					sendBroadcast(locationInfo);
				}
				break;
			// The toast shows msg.obj; getValue sends this code with its ad-failure text. When
			// another screen owns the location flow, a failure broadcast is also sent.
			case 107: // 请求失败
				ToastUtil.toastShort(HomePageActivity.this, msg.obj + "");
				if (!isLocationInfoUseInMainActivity) {
					sendBroadcast(new Intent("request_community_info_failed"));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private CannotScrollListView lvNews;

	/**
	 * The order of steps matters: initView binds the views that the handler, setlistener and
	 * getServiceType use, so it must run before any request is started. The receiver is registered
	 * here and unregistered in onDestroy. The location client is created and given its listener
	 * but not started, since only startToLocate starts it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏titlebar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.jz_activity_homepage);
		initView();
		getUrlData(Ad_Pic_Type_Top);
		mReceiver = new MyBroadCast();
		IntentFilter filter = new IntentFilter("finishbind");
		filter.addAction("finishchange");
		filter.addAction("change_default_community");
		filter.addAction("exit_login");
		filter.addAction("property_company_id_changed");
		filter.addAction("login_success");
		filter.addAction("service_type_changed");
		filter.addAction("hujiaowuye");
		registerReceiver(mReceiver, filter);

		setlistener();

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		hasNewVersion();

		getDatas(DataType_Notice);
		getServiceType();
	}

	/**
	 * Next list position the scroll loop moves to; reset to 0 by startNewsScrollTask and never
	 * bounded by the news count.
	 */
	private int index = 0;
	/** 滚动时间间隔 */
	private static final int ScrollTime = 5000;
	/** 新闻滚动实现 */
	private static final int Msg_Scroll_News_To_Next = 14;

	/**
	 * 开启新闻滚动
	 */
	private void startNewsScrollTask() {
		// Removing any pending tick before posting a new one keeps a single scroll chain alive;
		// without it, each reload would add another chain and speed up scrolling.
		index = 0;
		handler.removeMessages(Msg_Scroll_News_To_Next);
		handler.sendEmptyMessage(Msg_Scroll_News_To_Next);
	}

	/**
	 * Builds a HomeBean from a GetNewsInfo reply and opens Home_Info_Show with it. An empty reply
	 * does nothing.
	 */
	private void parseHomeInfo(String obj) {
		if (!TextUtils.isEmpty(obj)) {
			try {
				JSONObject item = new JSONObject(obj);
				HomeBean homeInfo = new HomeBean();
				// adNewsId is the field set by the most recent ad click, not a value in this
				// reply. It must still hold a numeric string here, or parseInt throws
				// NumberFormatException. That exception is not a JSONException, so it has its own
				// catch below.
				homeInfo.setContentID(Integer.parseInt(adNewsId));
				homeInfo.setHtitle(item.optString("Title"));
				homeInfo.setHinfo(item.optString("Content"));
				homeInfo.setHdate(item.optString("Date"));
				homeInfo.sethIsActivity(item.optBoolean("IsActivity"));
				homeInfo.sethSignupStartTime(item
						.optString("ActivityBeginTime"));
				homeInfo.sethSignupEndTime(item.optString("ActivityEndTime"));
				homeInfo.sethCategoryName(item.optString("CategoryName"));
				/** 展示新闻详情 */
				Intent intent = new Intent(getApplicationContext(), Home_Info_Show.class);
				intent.putExtra("HomeBean", homeInfo);
				// CLEAR_TOP reuses an existing Home_Info_Show on the back stack instead of
				// stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches one news item for a clicked ad. The progress dialog started here closes when the
	 * handler receives the reply message.
	 */
	private void getNewsInfoById(final String newsId) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog("正在努力加载...");
			// nameSpace and methodName are shared fields that other requests also write. The
			// worker thread passes its own values instead of reading them.
			nameSpace = "http://tempuri.org/";
			methodName = "GetNewsInfo";

			JSONObject param = new JSONObject();
			// A blank USERID is sent as UserId 0.
			int userId = 0;
			try {
				if (!TextUtils.isEmpty(StaticBean.USERID)) {
					userId = Integer.parseInt(StaticBean.USERID);
				}
				param.put("UserId", userId);
				param.put("NewsId", newsId);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			final String strEntity = param.toString();
			Log.e(tag, "param=" + strEntity.toString());
			new Thread(new Runnable() {

				public void run() {
					
					WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetNewsInfo",
							strEntity, Msg_Get_Ad_Link_Content, handler);
					
				}
			}).start();
		}
	}

	/**
	 * The grid stays hidden until the config reply arrives and initQuickAccess decides whether to
	 * show it; the company id defaults to 0 when none is stored.
	 */
	private void getServiceType() {
		mGridView.setVisibility(View.GONE);
		try {
			JSONObject param = new JSONObject();
			param.put("PropertyCompanyID", SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), 0));
			final String se = param.toString();
			new Thread(new Runnable() {

				public void run() {
					// The call passes its own values and leaves the shared fields alone.
					WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetFunctionConfigs", se,
							Msg_Get_Service_Info, handler);

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every return to the screen, so the title always follows the current login state and
	 * StaticBean.TITLE.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (CommonUtils.isLogin() && !TextUtils.isEmpty(StaticBean.TITLE)) {
			tvCommunityChange.setText(StaticBean.TITLE);
		} else {
			tvCommunityChange.setText("极致社区");
		}
	}

	/** 快速通道适配器 */
	private PolyItemAdapter polyAdapter;

	/**
	 * Turns the stored comma-separated menu codes into drawable ids, in order. For example,
	 * "20,04,99" gives [kaimen, jiaotingchefei], and 99 is skipped. A null or empty string gives
	 * no items, which hides the grid. It then sizes the news list to the space that is left.
	 */
	private void initQuickAccess() {
		imgsShow.clear();
		String quickAccess = SharedUtil.getSharedQuickMenu(getApplicationContext(), null);
		if (!TextUtils.isEmpty(quickAccess)) {
			String[] quickAccessArr = quickAccess.split(",");
			for (int i = 0; i < quickAccessArr.length; i++) {
				if ("20".equals(quickAccessArr[i])) {
					// Each recognised code is appended at the end, so skipped codes leave no gap.
					imgsShow.add(R.drawable.kaimen);
				} else if ("04".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.jiaotingchefei);
				} else if ("01".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.feiyongchajiao);
				} else if ("02".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.yujiaowuyefei);
				} else if ("07".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.zaixianbaoxiu);
				} else if ("08".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.tousu);
				} else if ("21".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.shequzixun);
				} else if ("10".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.bianmindianhua);
				} else if ("05".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.yuekaxufei);
				} else if ("06".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.suoche);
				} else if ("16".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.wodeyueka);
				} else if ("17".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.wodecheliang);
				} else if ("09".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.biaoyang);
				} else if ("22".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.wuyedianhua);
				} else if ("23".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.zhoubian);
				} else if ("24".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.wode);
				} else if ("15".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.jiaofeidingdan);
				} else if ("14".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.fuwudingdan);
				} else if ("27".equals(quickAccessArr[i])) {
					imgsShow.add(R.drawable.fangketongxing);
				}
			}
		}
		// The item click handler reads each view's tag as one of these drawable ids, so any id
		// added here also needs a case there.
		if (imgsShow.size() > 0) {
			polyAdapter = new PolyItemAdapter(DisplayUtil.DisplayWidth, this,
					imgsShow);
			mGridView.setAdapter(polyAdapter);
			mGridView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setVisibility(View.GONE);
		}
		
		/** 设置主页面新闻信息显示区域高度 */
		float newsContentHeight = DisplayUtil.DisplayHeight - DisplayUtil.getStatusBarHeight(HomePageActivity.this)
				- DisplayUtil.DisplayWidth * 9 / 16 - 123 * DisplayUtil.DisplayDensity;
		// Worked example with width 720, height 1280, density 2 and a 50-pixel status bar: 1280 -
		// 50 - 405 - 246 = 579. With five items, 720*2/5 = 288 is subtracted, leaving 291. More
		// than four items is treated as two rows, each DisplayWidth/5 tall.
		if (imgsShow.size() > 4) {
			// 减去两排item的高度
			newsContentHeight -= DisplayUtil.DisplayWidth * 2 / 5;
		} else {
			// 减去一排item的高度
			newsContentHeight -= DisplayUtil.DisplayWidth / 5;
		}
		Log.e(tag, "newsContentHeight=" + newsContentHeight);
		/** 每页显示数量 */
		int newsSize = (int) ((newsContentHeight - 15 * DisplayUtil.DisplayDensity) / (75 * DisplayUtil.DisplayDensity + 1));
		// Rows that fit after a 15dp margin, at 75dp plus 1 pixel each. The example above gives
		// (291 - 30) / 151 = 1.
		Log.e(tag, "newsSize=" + newsSize);
		
		// Only the height is fixed here; the news list always fills the width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) newsContentHeight);
		lvNews.setLayoutParams(lp);
	}

	/**
	 * Asks for the property phone of the current user. Success reaches the handler as
	 * Msg_Get_Phone, and any failure goes through postPhoneFailure, which also closes the progress
	 * dialog opened here.
	 */
	private void getPhoneInfo(final int dataType) {
		if (!CommonUtils.isNetworkAvailable(this)) {
	  		ToastUtil.toastShort(this, "没有连接网络");
	  	} else {
	  		startProgressDialog("正在获取物业电话...");
	  		
	  		nameSpace = "http://tempuri.org/";
	  		methodName = "GetPhoneByUserID";
	  		int userid = 0;

	  		JSONObject param = new JSONObject();
	  		if (!TextUtils.isEmpty(StaticBean.USERID)) {
	  			userid = Integer.valueOf(StaticBean.USERID);
	  		}

	  		try {
	  			param.put("UserId", userid);
	  		} catch (JSONException e) {
	  			e.printStackTrace();
	  		}
	  		final String strEntity = param.toString();
	  		Log.e(tag, "param=" + strEntity.toString());
	  		invokeWebService(StaticBean.URL, nameSpace, methodName, strEntity, dataType);
	  	}
	}

	/**
	 * Requests page 0 of the news list for the default community. The reply is parsed in parseInfo
	 * and bound in the Msg_Get_Notice branch. No progress dialog is shown for this request.
	 */
	private void getDatas(final int dataType) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetNewsList";
			int userid = 0;
			if (!TextUtils.isEmpty(StaticBean.USERID)) {
				userid = Integer.valueOf(StaticBean.USERID);
			}
			JSONObject param = new JSONObject();
			try {
				param.put("UserID", userid);
				param.put("typeName", 0);
				param.put("pageNumber", 0);
				// Assumes getDefaultCommunity returns an object; its id decides which community's
				// news is fetched.
				param.put("communityID", CommonUtils.getDefaultCommunity(this).getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String se = param.toString();
			Log.e(tag, "param=" + se);

			invokeWebService(StaticBean.URL, nameSpace, methodName, se, dataType);
		}
	}

	/**
	 * Network call on a new thread. A reply is passed on to parseInfo only when IsSuccess is the
	 * string "true". A null reply, an unsuccessful reply or a parse error is reported to the user
	 * for the phone request; for other requests it ends the call without a message.
	 */
	private void invokeWebService(final String uRL, final String nameSpace, final String methodName, final String se, final int dataType) {
		// The worker gets its own copies of the request values as final parameters, so later
		// writes to the shared fields do not change a request already in flight.
		new Thread(new Runnable() {
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(uRL,
							nameSpace, methodName, se);
					if (valcity != null) {
						Log.e(tag, "valcity=" + valcity);
						try {
							JSONObject jsonObject = new JSONObject(valcity);
							String suc = jsonObject.optString("IsSuccess");
							// Only the exact string "true" counts as success; a missing IsSuccess
							// key gives an empty string from optString and takes the failure path.
							if (suc.equals("true")) {
									parseInfo(valcity, dataType);
							} else {
								postPhoneFailure(dataType);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							postPhoneFailure(dataType);
						}
					} else {
						postPhoneFailure(dataType);
					}
				} catch (Exception e) {
					e.printStackTrace();
					postPhoneFailure(dataType);
				}
			}
		}).start();
	}

	/**
	 * Only the phone request opens a progress dialog, so only it needs closing and a toast here;
	 * the Runnable is posted to the handler so both run on the main thread.
	 */
	private void postPhoneFailure(int dataType) {
		if (dataType == DataType_Phone) {
			handler.post(new Runnable() {
				public void run() {
					stopProgressDialog();
					ToastUtil.toastShort(getApplicationContext(), "获取物业电话失败");
				}
			});
		}
	}

	/**
	 * Runs on the worker thread. It writes the shared field first and then sends the message, so
	 * the handler sees the new value. A JSONException is only printed, and then no message is
	 * sent.
	 */
	private void parseInfo(String valcity, int dataType) {
		switch (dataType) {
		case DataType_Notice:
			try {
				// Only HomeUtils.getCity's declared JSONException is caught here; the notice
				// branch sends its message only after the list is assigned.
				newsList = HomeUtils.getCity(valcity);
				handler.sendEmptyMessage(Msg_Get_Notice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DataType_Phone:
			try {
				JSONObject jsob = new JSONObject(valcity);
				propertyPhone = jsob.optString("PhoneNum");
				handler.obtainMessage(Msg_Get_Phone).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Refills middleAdInfos from the List array. If the List key is missing, getJSONArray throws
	 * before clear, and the old entries stay. Each Content gets its index appended, so entry 2
	 * ends in "图片-->2".
	 */
	private void parseMiddleAdPicInfo(String obj) {
		if (obj != null) {
			try {
				JSONObject jsonObject = new JSONObject(obj);
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				middleAdInfos.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					ADInfo info = new ADInfo();
					info.setUrl(item.optString("PicUrl"));// 地址
					info.setContent(item.optString("Content") + "图片-->" + i);// 广告内容
					info.setLinkUrl(item.optString("LinkUrl"));// 链接内容
					middleAdInfos.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clicking the marquee opens the Home screen through onClick.
	 */
	@SuppressWarnings("deprecation")
	private MarqueeView mMarqueView;

	// 声明LocationClient类对象
	public static LocationClient mLocationClient = null;
	// 声明定位回调监听器
	public BDLocationListener myListener = new MyLocationListener();

	/** 是否使用首页的定位信息 */
	public static boolean isLocationInfoUseInMainActivity = true;

	/**
	 * Starts one location request and gives the result to this screen; MyLocationListener stops
	 * the client after the first callback.
	 */
	private void startToLocate() {
		mLocationClient.start();
		isLocationInfoUseInMainActivity = true;
	}

	private UpdateManager mUpdateManager;
	private MyGridView mGridView;

	/**
	 * Runs only when StaticBean.NeedUpgrade is set, passing mode 1 to UpdateManager when the
	 * upgrade is mandatory and 11 otherwise.
	 */
	private void hasNewVersion() {
		if (StaticBean.NeedUpgrade) {
			if (StaticBean.IsMandatory) {
				mUpdateManager = new UpdateManager(HomePageActivity.this, StaticBean.UPDATEURL, 1);
				mUpdateManager.checkUpdateInfo();
			} else {
				mUpdateManager = new UpdateManager(HomePageActivity.this, StaticBean.UPDATEURL, 11);
				mUpdateManager.checkUpdateInfo();
			}
		}
	}

	/**
	 * Lazily created by startProgressDialog and set back to null by stopProgressDialog, so each
	 * show after a dismiss builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * 解析获取到地址信息
	 * 
	 * @param str
	 */
	private void parseCommunityListInfo(String str) {
		// Keeps the raw reply in communityInfo so turnToSelectCommunity can pass it on. A
		// non-empty community name offers a switch; an empty name offers manual selection instead.
		// A JSON parse error shows no dialog at all.
		if (str != null) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				IdNameBean locationCommunity = new IdNameBean();
				locationCommunity.setId(jsonObject
						.optInt("LocationCommunityID"));
				locationCommunity.setName(jsonObject
						.optString("LocationCommunityName"));
				communityInfo = str;
				/** 只在主页面显示小区定位信息 */
				if (isLocationInfoUseInMainActivity) {
					if (!TextUtils.isEmpty(locationCommunity.getName())) {
						showLocationCommunityDialog(this, locationCommunity);
					} else {
						CommonUtils
								.showInfoNoticeDialog(
										this,
										"快速定位小区失败，您可前往手动选择当前小区",
										"前往");
						CommonUtils.tvConfirm
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										turnToSelectCommunity();
										CommonUtils.dismissInfoNoticeDialog();
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Raw JSON of the last nearby-community reply, forwarded to CommunityChangeActivity; it stays
	 * null until a reply has been parsed.
	 */
	private String communityInfo;

	/**
	 * Opens the community picker with request code RequestCode_Change_Community.
	 */
	private void turnToSelectCommunity() {
		Intent intent = new Intent(this, CommunityChangeActivity.class);
		intent.putExtra("communityInfo", communityInfo);
		startActivityForResult(intent, RequestCode_Change_Community);
	}

	/**
	 * Runs on the location SDK's thread, so the result is passed to the main thread as a message.
	 * Coordinates are zeroed for server, network and criteria errors; any other type is used as a
	 * real fix.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e(tag, "LocType=" + location.getLocType());
			locType = location.getLocType();
			// 查询失败
			if (location.getLocType() == BDLocation.TypeServerError) {
				longitude = 0.0;
				latitude = 0.0;
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				longitude = 0.0;
				latitude = 0.0;
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				longitude = 0.0;
				latitude = 0.0;
			} else {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
			handler.obtainMessage(Msg_Location_Finish).sendToTarget();
			// Stopping after the first callback makes each startToLocate yield exactly one
			// Msg_Location_Finish.
			mLocationClient.stop();
		}

	}

	/**
	 * Builds the middle carousel. For more than one ad it wraps the list with the last page in
	 * front and the first page at the end: [A,B,C] becomes five views [C,A,B,C,A]. A single ad
	 * gives one fixed page, and no ads hide the container.
	 */
	@SuppressLint("NewApi")
	private void setMiddleCycleImage() {
		middleCycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content_middle);
		// The middle banner is 3/16 of the screen width high; 720 pixels gives 135.
		middleCycleViewPager.getView().getLayoutParams().height = DisplayUtil.DisplayWidth * 3 / 16;
		middleViews.clear();
		if (middleAdInfos.size() > 1) {
			layFragmentPicMiddle.setVisibility(View.VISIBLE);
			middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos
					.get(middleAdInfos.size() - 1).getUrl()));
			for (int i = 0; i < middleAdInfos.size(); i++) {
				middleViews.add(ImageViewFactory.getImageView(this,
						middleAdInfos.get(i).getUrl()));
			}
			middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos
					.get(0).getUrl()));
			middleCycleViewPager.setCycle(true);
			middleCycleViewPager.setData(middleViews, middleAdInfos,
					mAdCycleViewListener);
		} else if (middleAdInfos.size() == 1) {
			layFragmentPicMiddle.setVisibility(View.VISIBLE);
			middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos
					.get(0).getUrl()));
			middleCycleViewPager.setCycle(false);
			middleCycleViewPager.setData(middleViews, middleAdInfos,
					mAdCycleViewListener);
		} else {
			layFragmentPicMiddle.setVisibility(View.GONE);
			// Adds a placeholder image and an empty ADInfo so the pager still has one page. That
			// leaves the info list at size 1, so wheeling turns off below.
			middleViews.add(ImageViewFactory.getImageView(this, null));
			middleCycleViewPager.setCycle(false);
			middleAdInfos.add(new ADInfo());
			middleCycleViewPager.setData(middleViews, middleAdInfos,
					mAdCycleViewListener);
		}
		// Auto-advance is on only when there is more than one real ad.
		if (middleAdInfos.size() > 1) {
			middleCycleViewPager.setWheel(true);
		} else {
			middleCycleViewPager.setWheel(false);
		}
		middleCycleViewPager.setTime(2000);
		middleCycleViewPager.setIndicatorCenter();
	}

	/**
	 * Same build as the middle carousel but 9/16 of the width high (720 gives 405), and it is
	 * never hidden; an empty list shows one placeholder page.
	 */
	@SuppressLint("NewApi")
	private void setCycleImage() {
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
				R.id.fragment_cycle_viewpager_content);
		cycleViewPager.getView().getLayoutParams().height = DisplayUtil.DisplayWidth * 9 / 16;
		views.clear();
		if (adInfos.size() > 1) {
			views.add(ImageViewFactory.getImageView(this, adInfos.get(
					adInfos.size() - 1).getUrl()));
			for (int i = 0; i < adInfos.size(); i++) {
				views.add(ImageViewFactory.getImageView(this, adInfos.get(i)
						.getUrl()));
			}
			views.add(ImageViewFactory.getImageView(this, adInfos.get(0)
					.getUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		} else if (adInfos.size() == 1) {
			views.add(ImageViewFactory.getImageView(this, adInfos.get(0)
					.getUrl()));
			cycleViewPager.setCycle(false);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		} else {
			views.add(ImageViewFactory.getImageView(this, null));
			cycleViewPager.setCycle(false);
			adInfos.add(new ADInfo());
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		}
		if (adInfos.size() > 1) {
			cycleViewPager.setWheel(true);
		} else {
			cycleViewPager.setWheel(false);
		}
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * Refills adInfos from the List array. Content holds LinkContentID, which the click listener
	 * later treats as a news id. A reply without List keeps the previous entries.
	 */
	private void parseUrl(String str) {
		if (str != null) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				adInfos.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					ADInfo info = new ADInfo();
					info.setUrl(item.optString("PicUrl"));// 地址
					info.setContent(item.optString("LinkContentID"));// 链接哪个广告内容
					info.setLinkUrl(item.optString("LinkUrl"));// 链接内容
					adInfos.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the top phone button; initView must have run first, since it assigns ibBoHao.
	 */
	private void setlistener() {
		ibBoHao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPropertyPhoneNum();
			}
		});
	}

	/**
	 * Logged-in users trigger the phone request; others are sent to RegisterDialog to log in.
	 */
	private void callPropertyPhoneNum() {
		if (CommonUtils.isLogin()) {
			getPhoneInfo(DataType_Phone);
		} else {
			intent = new Intent(getApplicationContext(), RegisterDialog.class);// 执行登陆
			startActivity(intent);
		}
	}

	/**
	 * Binds every view and click handler. It must run before the first request, because the
	 * handler and the quick-access code use these fields.
	 */
	private void initView() {
		lvNews = (CannotScrollListView) findViewById(R.id.lvNews);
		lvNews.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(HomePageActivity.this, Home_Info_Show.class);
				intent.putExtra("HomeBean",
						(Serializable) newsList.get(position % newsList.size()));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		/** 中间广告轮播图的容器 */
		layFragmentPicMiddle = findViewById(R.id.layFragmentPicMiddle);
		Log.e(tag,
				"displayRawHeight="
						+ DisplayUtil.getDisplayRawHeight(getApplicationContext()));
		Log.e(tag, "statusBarHeight=" + DisplayUtil.getStatusBarHeight(this));

		tvCommunityChange = (TextView) findViewById(R.id.tvTitle);
		tvCommunityChange.setVisibility(View.VISIBLE);
		tvCommunityChange.setOnClickListener(this);

		ibBoHao = (ImageButton) findViewById(R.id.top_img_back);
		// Hidden, yet setlistener still binds it; the phone dialog is also reachable from the grid
		// and the hujiaowuye broadcast.
		ibBoHao.setVisibility(View.GONE);
		ibBoHao.setImageResource(R.drawable.jz_bohao_homepage_selector);
		/** 快速通道 */
		mGridView = (MyGridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				// The tag is turned into an int through its string form, so it must hold a numeric
				// drawable id; items with no tag are ignored.
				Object obj = view.getTag();
				if (obj != null) {
					int imgId = Integer.valueOf(obj.toString());
					switch (imgId) {
					// Each logged-in-only shortcut opens RegisterDialog for guests; shequzixun,
					// wuyedianhua, zhoubian, wode and kaimen skip that check.
					case R.drawable.shequzixun:
						intent = new Intent(getApplicationContext(),Home.class);
						startActivity(intent);
						break;
					case R.drawable.wuyedianhua:
						callPropertyPhoneNum();
						break;
					case R.drawable.biaoyang:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),PraiseActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.bianmindianhua:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),ConvenientPhoneActivity.class);
							intent.putExtra("FormWhichAcivity","ConvenientPhone");
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jiaotingchefei:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),PayParkFeeActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.wodeyueka:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), MyMonthCardActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.feiyongchajiao:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),Arrearage_Quiry.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.yuekaxufei:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(), MonthCardRechargeActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.zaixianbaoxiu:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),Repairs.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.tousu:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),Complaint.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jiaofeidingdan:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),PaymentBillActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.fuwudingdan:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),Apply_Complaint.class);
							intent.putExtra("type", "服务申请单");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.wodecheliang:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),MyCarManageActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.fangketongxing:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),VisitorPassActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					// These two shortcuts only broadcast a tab-switch action; no screen is started
					// here.
					case R.drawable.zhoubian:
						sendBroadcast(new Intent("tab_zhoubian"));
						break;
					case R.drawable.wode:
						sendBroadcast(new Intent("tab_wode"));
						break;
					case R.drawable.yujiaowuyefei:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),PrepayPropertyFeeActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.suoche:
						if (CommonUtils.isLogin()) {
							intent = new Intent(getApplicationContext(),LockUnlockCarActivity.class);
						} else {
							intent = new Intent(getApplicationContext(),RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.kaimen:
						ToastUtil.toastShort(getApplicationContext(), "正在建设中...");
						break;
					default:
						break;
					}
				}
			}
		});

		// The marquee shares the activity's onClick with the title view.
		mMarqueView = (MarqueeView) findViewById(R.id.mMarqueView);
		mMarqueView.setOnClickListener(this);
	}

	/** 被点击广告所链接的新闻id */
	private String adNewsId;

	/**
	 * Shared by both carousels. It records the clicked ad's content as adNewsId before branching.
	 * A content of exactly "0" means the ad has no link; any other value is requested as a news
	 * id.
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			adNewsId = info.getContent();
			if ("0".equals(info.getContent())) {
				ToastUtil.toastShort(getApplicationContext(), "抱歉，没有广告链接");
			} else {
				getNewsInfoById(info.getContent());
			}
		}
	};

	/**
	 * Requests the ad pictures of one type for the default community. Unlike the other loaders it
	 * makes no network check and shows no progress dialog. typeID is passed to getValue as num,
	 * which decides whether a success is posted.
	 */
	private void getUrlData(int typeID) {
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsPicsByTypeID";
		int userid = 0;
		if (!TextUtils.isEmpty(StaticBean.USERID)) {
			userid = Integer.valueOf(StaticBean.USERID);
		}
		JSONObject param = new JSONObject();
		try {
			param.put("userid", userid);
			param.put("communityID", CommonUtils.getDefaultCommunity(this)
					.getId());
			param.put("TypeID", typeID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String se = param.toString();
		getValue(StaticBean.URL, nameSpace, methodName, se, typeID);
	}

	/**
	 * Maps each registered action to the reloads it needs: bind, change or default-community
	 * changes reload ads and news. Logout also reloads the service config, and login or company
	 * changes reload only the config. Service-type changes rebuild the grid from stored data, and
	 * hujiaowuye starts the phone flow.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finishbind".equals(intent.getAction())
					|| "finishchange".equals(intent.getAction())) {
				getUrlData(Ad_Pic_Type_Top);
				getDatas(DataType_Notice);
			} else if ("change_default_community".equals(intent
					.getAction())) {
				/** 在修改默认小区之后刷新主页面的广告信息与新闻信息 */
				getUrlData(Ad_Pic_Type_Top);
				getDatas(DataType_Notice);
			} else if ("exit_login".equals(intent.getAction())) {
				getUrlData(Ad_Pic_Type_Top);
				getDatas(DataType_Notice);
				getServiceType();
			} else if ("property_company_id_changed"
					.equals(intent.getAction())) {
				getServiceType();
			} else if ("login_success"
					.equals(intent.getAction())) {
				getServiceType();
			} else if ("service_type_changed".equals(intent.getAction())) {
				initQuickAccess();
			} else if("hujiaowuye".equals(intent.getAction())){
				callPropertyPhoneNum();
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MyBroadCast mReceiver;

	/**
	 * Stops the scroll chain so it does not keep reposting after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		handler.removeMessages(Msg_Scroll_News_To_Next);
		super.onDestroy();
	}

	/**
	 * Sends the last fix's coordinates, which may be 0.0/0.0 after an error type, with reply code
	 * 202.
	 */
	private void getLocationCommunityInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetCommunitiesByPosition";
			JSONObject param = new JSONObject();
			int userId = 0;
			try {
				if (!TextUtils.isEmpty(StaticBean.USERID)) {
					userId = Integer.parseInt(StaticBean.USERID);
				}
				param.put("UserId", userId);
				param.put("lgn", longitude);
				param.put("lat", latitude);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			final String strEntity = param.toString();
			Log.e(tag, "param=" + strEntity.toString());
			new Thread(new Runnable() {

				public void run() {

					WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetCommunitiesByPosition",
							strEntity, 202, handler);

				}
			}).start();
		}
	}

	/**
	 * Reuses a dialog that is already open and only changes its text; a null message falls back to
	 * the default loading text.
	 */
	private void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
		}
		if (message == null) {
			progressDialog.setMessage("数据加载中...");
		} else {
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * Safe to call when no dialog is open, which is what happens on most handler messages.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The title opens YJClientCodeList with request code 1, whose result is read in
	 * onActivityResult; guests are sent to log in instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitle:
			if (CommonUtils.isLogin()) {
				intent = new Intent(this, YJClientCodeList.class);
				startActivityForResult(intent, 1);
			} else {
				intent = new Intent(HomePageActivity.this, RegisterDialog.class);// 注册登录界面
				startActivity(intent);
			}
			break;
		case R.id.mMarqueView:
			intent = new Intent(getApplicationContext(), Home.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only for a logged-in user returning from request 1 with result code 1, and then takes
	 * the new title from the community extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (CommonUtils.isLogin()) {
			if (requestCode == 1 && resultCode == 1) {
				StaticBean.TITLE = data.getStringExtra("community");
				tvCommunityChange.setText(StaticBean.TITLE);
			}
		}

	}

	/**
	 * Clears backToWhichPage when it holds either known value; any other value is left as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (Back_HomePage.equals(backToWhichPage)) {
			backToWhichPage = "";
		} else if (Back_Shopping.equals(backToWhichPage)) {
			backToWhichPage = "";
		}
	}

	/**
	 * Posts Msg_Get_Picture_Url_Success only for num 400. For any other num a successful reply
	 * produces no message. A null or empty reply, or IsSuccess other than "true", posts code 107
	 * with an ad-failure text, and exceptions are only printed.
	 */
	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String paramss, final int num) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String valcity = WebServiceUtil.CallWebService(urls,
							nameSpaces, methodNames, paramss);
					if (valcity != null && !valcity.equals("")) {
						Log.e(tag, "valcity" + valcity);
						try {
							JSONObject jsonObject = new JSONObject(valcity);
							String suc = jsonObject.optString("IsSuccess");
							jsonObject.optString("ErrorMessage");
							if (suc.equals("true")) {
								if (num == 400) {
									handler.obtainMessage(
											Msg_Get_Picture_Url_Success, valcity)
											.sendToTarget();
								}
							} else {

								handler.obtainMessage(107, "获取广告失败")
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						handler.obtainMessage(107, "获取广告失败").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
	 * always prompts.
	 */
	private long preTime = 0;

	/**
	 * Double-back exit: a press more than 2000 ms after the last prompt shows the prompt again.
	 * For example, a prompt at 10000 ms followed by a press at 11500 ms (1500 ms apart) exits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - preTime) > 2000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
			} else {
				// Resets the shared static login and title state, then finishes every activity
				// tracked by ApplicationManager.
				StaticBean.EXIT = true;
				StaticBean.LOGINBOO = false;
				StaticBean.LOGINUP = false;
				StaticBean.FINISH = false;
				StaticBean.ACTNUM = 0;
				StaticBean.TITLE = "";
				ApplicationManager.popAllActivity();
				finish();
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Both the prompt and exit paths consume the back key, so the default handling never
		// finishes the activity on a first press.
		return true;
	}

	/**
	 * The context must be a HomePageActivity, because the second button casts it to call
	 * turnToSelectCommunity. The left button is relabelled to switch and the right one to choose
	 * again.
	 */
	private void showLocationCommunityDialog(final Context context,
			final IdNameBean community) {
		String locationMessage = "为您定位到小区：" + community.getName() + "，\n是否切换到该小区？";
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.jz_dialog_info_notice, null);
		TextView tvMessage = (TextView) dialogView
				.findViewById(R.id.tvMessage);
		tvMessage.setText(locationMessage);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		TextView tvConfirm = (TextView) dialogView
				.findViewById(R.id.tvConfirm);
		tvCancel.setText("切换");
		tvConfirm.setText("重新选择");
		final AlertDialog infoNoticeDialog = new AlertDialog.Builder(context)
				.setView(dialogView).create();
		infoNoticeDialog.show();
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching stores the new default community, reloads the top ads for it and shows
				// its name in the title.
				CommonUtils.setDefaultCommunityInfo(context, community);
				infoNoticeDialog.dismiss();
				getUrlData(Ad_Pic_Type_Top);
				tvCommunityChange.setText(community.getName());
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomePageActivity) context).turnToSelectCommunity();
				infoNoticeDialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds a bottom sheet. The y offset is the full display height, so it is pinned to the
	 * bottom at full width, and it closes when tapped outside. It shows a non-clickable header, a
	 * call button with propertyPhone and a cancel button.
	 */
	private void showPhoneSelectDialog(final Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.jz_dialog_property_mobile, null);
		final Dialog dialog = new Dialog(context,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		Button btn_mobilephone = (Button) view.findViewById(R.id.btn_mobilephone);
		btn_mobilephone.setText(StaticBean.TITLE + "物业在您身边");
		// The first button only serves as a grey caption, so it is made non-clickable.
		btn_mobilephone.setClickable(false);
		btn_mobilephone.setTextColor(context.getResources().getColor(R.color.jz_gray_phone_number));
		btn_mobilephone.setVisibility(View.VISIBLE);
		btn_mobilephone.setTextSize(14);
		
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		text2.setVisibility(View.VISIBLE);
		
		/**以下是按钮信息*/
		Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
		btn_phone.setVisibility(View.VISIBLE);
		btn_phone.setText("拔打物业电话: " + propertyPhone);
		
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setVisibility(View.VISIBLE);
		
		Button btn_message = (Button) view.findViewById(R.id.btn_message);
		btn_message.setText("拔打物业电话: " + propertyPhone);
		// The message button gets the same text but stays hidden; its listener only closes the
		// dialog.
		btn_message.setVisibility(View.GONE);

		/**取消按钮*/
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the call with the number fetched by the phone request, then closes the
				// sheet.
				CommonUtils.turnToCallPhone(context, propertyPhone);
				dialog.dismiss();
			}
		});
		btn_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
