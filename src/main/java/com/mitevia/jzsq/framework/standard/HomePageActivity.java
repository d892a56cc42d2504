/*
 * Drives the home screen: a top ad carousel, a middle ad carousel, a ticker of notices, a
 * quick-access icon grid, a recommended goods grid and a web shop grid. setUpViewAndData binds the
 * views, registers a broadcast receiver and starts the first requests. Most requests run on worker
 * threads that call WebServiceUtil and return results through the single handler, whose message id
 * picks the parser and view update on the main thread; a few use RequestManager callbacks instead.
 * Parsers fill fields such as newsList, adInfos, GoodsList and propertyPhone, which click
 * listeners read later, so views must be bound before any reply arrives.
 */
package com.mitevia.jzsq.framework.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Agreement;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.CommunityChangeActivity;
import com.mitevia.jzsq.activity.Complaint;
import com.mitevia.jzsq.activity.ConvenientPhoneActivity;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.PraiseActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.ScanCodeResultActivity;
import com.mitevia.jzsq.activity.SellingProjectActivity;
import com.mitevia.jzsq.activity.VideoActivity;
import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.park.CaptureActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireListActivity;
import com.mitevia.jzsq.adapter.HomeGoodsAdapter;
import com.mitevia.jzsq.adapter.LifewebAdapter;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.mitevia.jzsq.adapter.ScrollNewsAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.EShopItem;
import com.mitevia.jzsq.bean.EShopItems;
import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.TimeUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.bean.BaseBean;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.CannotScrollListView;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.ImageViewFactory;
import com.lanvezo.view.MarqueeView;
import com.lanvezo.view.MyGridView;
import com.lanvezo.view.ViewPagerScrollView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener, ViewPagerScrollView.ScrollViewListener {

	private static final String tag = HomePageActivity.class.getSimpleName();

	// 头部标题按钮
	private TextView tvCommunityChange,tvToGoods;
	// 扫描,拨号
	private ImageButton btnScan, ibBoHao;
	/**
	 * Delay in milliseconds between two steps of the notice ticker; each handled
	 * Msg_Scroll_News_To_Next schedules the next one this far ahead.
	 */
	private final static int ScrollTime = 5000;// ms

	// 首页图片
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Parsed top-carousel entries, one per item in the server's List; when it is empty,
	 * setCycleImage adds a single blank ADInfo so the pager still has a page, and the next
	 * parseUrl clears that blank entry again.
	 */
	private List<ADInfo> adInfos = new ArrayList<ADInfo>();
	/**
	 * Looked up again from the fragment manager on every setCycleImage call rather than held from
	 * initView.
	 */
	private CycleViewPager cycleViewPager;

	/**
	 * Container for the notice ticker; the Msg_Get_Notice case hides it when the notice list is
	 * empty.
	 */
	private LinearLayout lyNews;
	private TextView tvNews,tvToNews,tvNJName;
	private MarqueeView mMarqueView;
	/**
	 * Shared Intent reused by many click handlers; each handler assigns it just before
	 * startActivity, so its contents only matter within one click.
	 */
	private Intent intent;
	// 物业信息
	private CannotScrollListView lvNews;

	/**
	 * Request types passed to invokeWebService and back into parseInfo. They are a separate space
	 * from the handler's message ids, so DataType_Notice sharing the value 10 with
	 * Msg_Get_Picture_Url_Success does not clash.
	 */
	private static final int DataType_Notice = 10;
	private static final int DataType_Phone = 11;
	/**
	 * Handler message ids sent from worker threads; handleMessage switches on them, so every id
	 * must stay distinct from the others, including the literal 105, 107 and 1010 cases.
	 */
	private static final int Msg_Get_Service_Info = 12;
	private static final int Msg_Get_Ad_Link_Content = 13;
	/**
	 * Self-rescheduling ticker message; it is the one message for which handleMessage leaves the
	 * progress dialog alone.
	 */
	private static final int Msg_Scroll_News_To_Next = 14;
	private static final int Msg_Get_Goods = 15;

	/**
	 * Notices replaced on a worker thread in parseInfo and read on the main thread by the
	 * Msg_Get_Notice case and by the list click listener, which maps a position back into it with
	 * a modulo.
	 */
	private List<HomeBean> newsList;

	// 广告位
	private CycleViewPager middleCycleViewPager;
	/**
	 * Same roles as views and adInfos, for the middle carousel.
	 */
	private List<ImageView> middleViews = new ArrayList<ImageView>();
	private List<ADInfo> middleAdInfos = new ArrayList<ADInfo>();


	/**
	 * Rebuilt each time initQuickAccess finds at least one icon to show.
	 */
	private PolyItemAdapter polyAdapter;


	// 消息Id
	private final int Msg_Get_Picture_Url_Success = 10;
	private final int Msg_Middle_Ad_Picture_Url_Success = 100;
	private final int Msg_Get_Notice = 101;
	private final int Msg_Get_Phone = 102;
	private CustomProgressDialog progressDialog;
	/**
	 * Namespace and method of the last request built. Several request builders overwrite them, so
	 * each reads them only on the main thread and hands copies or literals to its worker.
	 */
	private String nameSpace;
	private String methodName;
	/**
	 * Raw JSON of the last located community, saved by parseCommunityListInfo and handed to
	 * CommunityChangeActivity; null until a location reply has been parsed.
	 */
	private String communityInfo;
	/**
	 * Property phone from the last GetPhoneByUserID reply; written on a worker thread before
	 * Msg_Get_Phone is sent, then read by the phone dialog.
	 */
	private String propertyPhone;

	/**
	 * Drawable ids of the quick-access icons in display order; the grid click listener switches on
	 * these same ids taken from a cell's tag.
	 */
	private List<Integer> imgsShow = new ArrayList<Integer>();

	/**
	 * Sent as TypeID for the top ads; getValue forwards a successful reply to the handler only for
	 * this type.
	 */
	private final int Ad_Pic_Type_Top = 400;

	private MyGridView mGridView;
	private MyGridView mGoodGridView;
	private LinearLayout lyGoods;
	private List<GoodsBean> GoodsList = new ArrayList<GoodsBean>();
	/**
	 * Height of one notice row, 60 dp converted to pixels with the screen density.
	 */
	float OneNewH=DisplayUtil.DisplayDensity*60f;
	private View Topview,layTopMenu,rl_title;
	ViewPagerScrollView scrollview;
	/**
	 * Row the ticker scrolls to next; reset to 0 whenever a new notice list arrives and increased
	 * by one each step.
	 */
	private int index = 0;

	/**
	 * Wrapper around the middle carousel, hidden when there are no middle ads.
	 */
	private View layFragmentPicMiddle;

	/**
	 * Static so other classes can set it; turnToSelectCommunity passes it as the locType extra.
	 */
	public static int locType;

	/**
	 * Top carousel height for a 16:9 picture at full screen width, e.g. 1080 px wide gives 1080 *
	 * 9 / 16 = 607 px after integer division. Computed once when the activity object is created.
	 */
	int imageheight=(DisplayUtil.DisplayWidth) * 9 / 16;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the page in a fixed order: views first, since setlistener and every handler case use
	 * fields bound by initView; then the first top-ad request, the receiver, the WX API and the
	 * remaining requests. An exception anywhere in that block skips what follows it inside the
	 * try, but the location, pending-video and agreement steps below still run.
	 */
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_homepage_standard);
		try {
			initView();
			// The reply reaches setCycleImage through the handler's Msg_Get_Picture_Url_Success
			// case.
			getUrlData(Ad_Pic_Type_Top);
			mReceiver = new MyBroadCast();
			// Community and login actions reload content, service_type_changed rebuilds quick
			// access, hujiaowuye starts the property call and PERMISSION_GRANTED reloads goods;
			// MyBroadCast holds the mapping.
			IntentFilter mFilter = new IntentFilter("finishbind");
			mFilter.addAction("finishchange");
			mFilter.addAction("change_default_community");
			mFilter.addAction("exit_login");
			mFilter.addAction("property_company_id_changed");
			mFilter.addAction("login_success");
			mFilter.addAction("service_type_changed");
			mFilter.addAction("hujiaowuye");
			mFilter.addAction("PERMISSION_GRANTED");

			this.registerReceiver(mReceiver, mFilter);

			setlistener();

			// The WX API must be registered before ToWXMini runs from an ad or grid click; the app
			// key comes from a string resource.
			wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey), true);
			wxApi.registerApp(getString(R.string.WXsheraAppKey));

			hasNewVersion();
			getGoods();
			getFunctionConfigs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Location starts when no default community name is stored or StaticBean.IsWeex is set;
		// the boolean passed depends only on which package name pageNameBl matches.
		if (TextUtils.isEmpty(CommonUtils.getDefaultCommunity(this).getName()) || StaticBean.IsWeex) {
			if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
				startToLocate(true);
			}else {
				startToLocate(false);
			}
		}
		
		// Handles a pending video call push once: CSPush is cleared at once so a later set-up does
		// not repeat it.
		if (StaticBean.CSPush) {
			StaticBean.CSPush = false;
			// VideoisBack starts true and becomes false only when the push time is recent, which
			// is the condition for opening the call screen below.
			StaticBean.VideoisBack=true;
			if (!TextUtils.isEmpty(StaticBean.VideoPushTime)) {
				// Example: if getBetweenTimeSS returns 45 for the push time and now, 45 < 60 and
				// the call screen may open; a result of 75 leaves VideoisBack true and nothing
				// opens.
				int TimeDifference = TimeUtils.getBetweenTimeSS(StaticBean.VideoPushTime,TimeUtils.getTimeNow());
				if (TimeDifference < 60) {
					StaticBean.VideoisBack = false;
				}
			}

			// Door id, description and the three signaling values must all be non-empty; if any
			// one is missing the call is dropped without a message.
			if (!StaticBean.VideoisBack && !StaticBean.VideodoorId.equals("")&& !StaticBean.Videodescription.equals("")
					&& !TextUtils.isEmpty(StaticBean.SignalingIce)&& !TextUtils.isEmpty(StaticBean.SignalingUserName)
					&& !TextUtils.isEmpty(StaticBean.SignalingPassword)) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(HomePageActivity.this, VideoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("destId", StaticBean.VideodoorId);
				intent.putExtra("isback", StaticBean.VideoisBack);
				intent.putExtra("description", StaticBean.Videodescription);
				// isJustAudio is true exactly when a signaling server is set; the 1010 handler
				// case applies the same rule.
				if (!TextUtils.isEmpty(StaticBean.SignalingServer)) {
					intent.putExtra("isJustAudio", true);
				} else {
					intent.putExtra("isJustAudio", false);
				}
				startActivity(intent);
			}
		}
		// For the listed package names the server is asked for the current agreement version, and
		// ShowAgreement runs when it differs from the stored one.
		if (CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.FXactivity")|| CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.activity")
				|| CommonUtils.pageNameBl(HomePageActivity.this, "com.mitevia.polypass")
				|| CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity")
				|| CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.LMactivity")) {
			if("0".equals(SharedUtil.getAgreementVersion(HomePageActivity.this, "0"))){
				GetExplainConfigure();
			}else{
				GetExplainConfigure();
			}
		}
	}

	@Override
	protected void onResume() {
		// Reloads the notice list on every resume, so coming back from another screen refreshes
		// the ticker; the reply then restarts it from the top.
		getDatas(DataType_Notice);
		super.onResume();
	}

	/**
	 * Restarts the ticker from the first row. Removing pending ticker messages first keeps a
	 * single scroll loop alive; without it each new notice reply would add another loop and the
	 * list would step faster.
	 */
	private void startNewsScrollTask() {
		index = 0;
		lvNews.setSelection(0);
		handler.removeMessages(Msg_Scroll_News_To_Next);
		handler.sendEmptyMessage(Msg_Scroll_News_To_Next);
	}

	/**
	 * 解析首页信息
	 * 
	 * @param jsonData
	 */
	private void parseHomeInfo(String jsonData) {
		// Builds a HomeBean from a GetNewsInfo reply and opens the detail screen; missing keys
		// become empty strings or false through optString and optBoolean. An empty reply, bad JSON
		// or a non-numeric id opens nothing.
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				HomeBean homeBean = new HomeBean();
				// adNewsId is the content id of the ad clicked last, set in onImageClick. A
				// non-numeric id throws NumberFormatException, which has its own catch below.
				homeBean.setContentID(Integer.parseInt(adNewsId));
				homeBean.setHtitle(jsonObject.optString("Title"));
				homeBean.setHinfo(jsonObject.optString("Content"));
				homeBean.setHdate(jsonObject.optString("Date"));
				homeBean.setHitCount(jsonObject.optString("HitCount"));
				homeBean.setBriefbontent(jsonObject.optString("BriefContent"));
				homeBean.setHimg(jsonObject.optString("PicUrl"));
				homeBean.sethIsActivity(jsonObject.optBoolean("IsActivity"));
				homeBean.sethSignupStartTime(jsonObject.optString("ActivityBeginTime"));
				homeBean.sethSignupEndTime(jsonObject.optString("ActivityEndTime"));
				homeBean.sethCategoryName(jsonObject.optString("CategoryName"));
				Intent intent = new Intent(HomePageActivity.this.getApplicationContext(), Home_Info_Show.class);
				intent.putExtra("HomeBean", homeBean);
				// If a Home_Info_Show is already in the task, it and every activity above it are
				// cleared before the new one starts, so detail screens do not pile up.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private String adNewsId;

	/**
	 * 获取资讯详情
	 */
	private void getNewsInfoById(String newsId) {
		// Fetches one news item for an ad click. With no network it only shows a toast; otherwise
		// the progress dialog stays up until the handler, on any non-ticker message such as
		// Msg_Get_Ad_Link_Content, closes it.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在努力加载...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsInfo";

		JSONObject jsonObject = new JSONObject();
		try {
			// An empty user id is sent as 0; otherwise USERID must parse as an integer.
			jsonObject.put("UserId", TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.parseInt(StaticBean.USERID));
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("NewsId", newsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker passes its own values, not the nameSpace and methodName fields that
				// other requests also write.
				WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetNewsInfo", strEntity, Msg_Get_Ad_Link_Content, handler);
			}
		}).start();
	}
	
	/**
	 * Requests recommended products for the default community; the reply lands in the
	 * Msg_Get_Goods case. Called at start-up and again on the bind, change, exit_login and
	 * PERMISSION_GRANTED broadcasts.
	 */
	private void getGoods() {
		try {
			final JSONObject jsonObject = new JSONObject();
			
			// userid is sent as the stored string when present and as the number 0 when absent, so
			// its JSON type differs between the two cases.
			if (!TextUtils.isEmpty(StaticBean.USERID)) {
				jsonObject.put("userid", StaticBean.USERID);
			} else {
				jsonObject.put("userid", 0);
			}
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("CommunityID", CommonUtils.getDefaultCommunityId(this));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker passes its own values and leaves the shared fields alone.
					WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetIndexRecommendProductList", jsonObject.toString(), Msg_Get_Goods, handler);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the function configuration for the default community; the Msg_Get_Service_Info case
	 * passes the reply to SQTUtil.parseServiceTypeInfo. Called at start-up and on
	 * change_default_community, exit_login, property_company_id_changed and login_success.
	 */
	private void getFunctionConfigs() {
		try {
			final JSONObject jsonObject = new JSONObject();
			
			if (!TextUtils.isEmpty(StaticBean.USERID)) {
				jsonObject.put("userid", StaticBean.USERID);
			} else {
				jsonObject.put("userid", 0);
			}
			jsonObject.put("UserToken", StaticBean.UserToken);
			IdNameBean idName = CommonUtils.getDefaultCommunity(this);
			int communityId = idName.getId();
			String communityName = idName.getName();
			jsonObject.put("CommunityID", CommonUtils.getDefaultCommunityId(this));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetFunctionConfigs", jsonObject.toString(), Msg_Get_Service_Info, handler);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshTitle();
	}

	/**
	 * Title priority: the stored default community's name, then StaticBean.TITLE, then the
	 * app_name_standard string. It runs on every onStart, so a community picked on another screen
	 * shows when the user comes back.
	 */
	private void refreshTitle() {
		IdNameBean defaultCommunity = CommonUtils.getDefaultCommunity(this);
		if (defaultCommunity != null && !defaultCommunity.getName().equals("")) {
			tvCommunityChange.setText(defaultCommunity.getName());
		} else if (!TextUtils.isEmpty(StaticBean.TITLE)) {
			tvCommunityChange.setText(StaticBean.TITLE);
		} else {
			tvCommunityChange.setText(R.string.app_name_standard);
		}
	}

	/**
	 * Rebuilds the quick-access icons from the comma-separated code list stored by SharedUtil.
	 * Each known two-digit code adds one drawable id; unknown codes, 23, 35 and, outside one
	 * package, 39 and 40 add nothing. Example: "20,23,04" gives [kaimen, jiaotingchefei].
	 */
	private void initQuickAccess() {
		try {
			// Cleared first so repeated service_type_changed broadcasts do not append duplicate
			// icons.
			imgsShow.clear();
			// A null or empty stored config leaves the list empty, which hides the grid below.
			String config = SharedUtil.getSharedQuickMenu(this.getApplicationContext(), null);
			if(!TextUtils.isEmpty(config)) {
				String configArrays[] = config.split(",");
				int seqIndex;
				for(int i=0; i<configArrays.length; i++) {
					// At the start of step i the list holds at most i items, since each step adds
					// one at most, so seqIndex always equals the list size and every icon is
					// appended in config order.
					if(i >= imgsShow.size()) 
						seqIndex = imgsShow.size();
					else 
						seqIndex = i;
					if("20".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.kaimen);
					} else if ("04".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.jiaotingchefei);
					} else if ("01".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.feiyongchajiao);
					} else if ("02".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.yujiaowuyefei);
					} else if ("07".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.zaixianbaoxiu);
					} else if ("08".equals(configArrays[i])) {// 投诉建议
						imgsShow.add(seqIndex, R.drawable.tousu);
					} else if ("21".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.shequzixun);
					} else if ("10".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.bianmindianhua);
					} else if ("05".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.yuekaxufei);
					} else if ("06".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.suoche);
					} else if ("16".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.wodeyueka);
					} else if("17".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.wodecheliang);
					} else if ("09".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.biaoyang);
					} else if ("22".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.wuyedianhua);
					} else if ("23".equals(configArrays[i])) {
						// 不显示
					} else if ("24".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.wode);
					} else if ("15".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.jiaofeidingdan);
					} else if ("14".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.fuwudingdan);
					} else if("27".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.fangketongxing);
					} else if ("28".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.shouquanguanli);
					} else if("30".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.tiaozaoshichang);
					} else if("31".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.fangwuzushou);
					} else if("33".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.zaishouloupan);
					}

					else if("34".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.kuaidichaxun);
					} else if("35".equals(configArrays[i])) {
						// 预留
					} else if("36".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.zaishouxiangmu);
					} else if("37".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.wenjuandiaocha);
					} else if("38".equals(configArrays[i])) {
						imgsShow.add(seqIndex, R.drawable.guanjiagoutong);
					} else if("39".equals(configArrays[i])) {
						// 推荐赚佣
						if (CommonUtils.pageNameBl(HomePageActivity.this, "com.mitevia.polypass")) {
							imgsShow.add(seqIndex, R.drawable.tuijianzhuangyong);
						}
					} else if("40".equals(configArrays[i])) {
						// 云之叶
						if (CommonUtils.pageNameBl(HomePageActivity.this, "com.mitevia.polypass")) {
							imgsShow.add(seqIndex, R.drawable.yunzhiye);
						}
					}
				}
			} 
			
			// With no icons the grid is hidden; with at least one, a new PolyItemAdapter sized to
			// the screen width replaces the old one.
			if (imgsShow.size() > 0) {
				polyAdapter = new PolyItemAdapter(DisplayUtil.DisplayWidth, HomePageActivity.this, imgsShow);
				mGridView.setAdapter(polyAdapter);
				mGridView.setVisibility(View.VISIBLE);
			} else {
				mGridView.setVisibility(View.GONE);
			}
			int h = DisplayUtil.DisplayHeight;
			int statusB = DisplayUtil.getStatusBarHeight(this);
			int p = DisplayUtil.DisplayWidth * 9 / 16;
			float tagh = DisplayUtil.DisplayDensity;
			if (imgsShow.size() > 4) {
				p += DisplayUtil.DisplayWidth * 2 / 4;
			} else {
				p += DisplayUtil.DisplayWidth / 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the property-phone lookup with a progress dialog, then hands the request to
	 * invokeWebService. Success flows parseInfo, Msg_Get_Phone, showPhoneSelectDialog; a failure
	 * for DataType_Phone goes to postPhoneFailure, which closes the dialog and shows a toast.
	 */
	private void getPhoneInfo(int type) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在获取物业电话...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetPhoneByUserID";

		// Integer.valueOf needs a numeric USERID; an empty one is sent as 0.
		int userId = TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.valueOf(StaticBean.USERID);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", userId);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("CommunityID", CommonUtils.getDefaultCommunityId(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jsonObject.toString();

		invokeWebService(StaticBean.URL, nameSpace, methodName, param, type);
	}

	/**
	 * 获取公告列表
	 */
	private void getDatas(int type) {
		// Requests the notice list for the client-code community. It runs on every onResume and on
		// several broadcasts; with no network it only shows a toast, so the ticker keeps what it
		// showed before.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsList";
		// One package name uses a different web method with the same request body.
		if (CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity"))
		{
			methodName = "GetNewsListByNajin";
		}
		int userId = TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.valueOf(StaticBean.USERID);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", userId);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("typeName", 0);
			jsonObject.put("pageNumber", 0);
			jsonObject.put("communityID", CommonUtils.getClientCodeCommunityInfo(this).getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jsonObject.toString();
		LogUtil.e("-----getDatas-----method=" + methodName);
		invokeWebService(StaticBean.URL, nameSpace, methodName, param, type);
	}

	/**
	 * Runs one web service call on a new thread. All arguments are final copies, so later writes
	 * to the nameSpace and methodName fields cannot change a request already started. A successful
	 * reply is parsed by parseInfo on this worker thread, which then messages the handler.
	 */
	private void invokeWebService(final String url, final String nameSpace, final String methodName, final String param,
			final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response;
				try {
					// CallWebService returns the raw reply string synchronously, which is why it
					// runs off the main thread.
					response = WebServiceUtil.CallWebService(url, nameSpace, methodName, param);
					if (response != null) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a string value of exactly "true" in IsSuccess counts as
							// success. Any other response is reported to the user for the phone
							// request; for other requests it is dropped silently.
							boolean isResultSuccess = jsonObject.optString("IsSuccess").equals("true");
							if (isResultSuccess) {
								parseInfo(response, type);
							} else {
								postPhoneFailure(type);
							}
						} catch (Exception e) {
							e.printStackTrace();
							postPhoneFailure(type);
						}
					} else {
						postPhoneFailure(type);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					postPhoneFailure(type);
				}

			}
		}).start();
	}

	/**
	 * Failure path for invokeWebService. Only the phone request opens a progress dialog, so only
	 * it needs one closed here; the work is posted to the handler because the caller is a worker
	 * thread and toasts and dialogs belong on the main thread.
	 */
	private void postPhoneFailure(int type) {
		if (type == DataType_Phone) {
			handler.post(new Runnable() {
				public void run() {
					stopProgressDialog();
					ToastUtil.toastShort(getApplicationContext(), "获取物业电话失败");
				}
			});
		}
	}
	private List<EShopItem> EShopList;
	private List<String> forbidUrls;
	/**
	 * Created with the default constructor while the activity is built on the main thread, so it
	 * is bound to the main looper and every handleMessage call runs there; worker threads reach
	 * the UI only by sending it messages or posting runnables.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message except the ticker, which repeats every few seconds, dismisses the
			// progress dialog first.
			if (msg.what != Msg_Scroll_News_To_Next) {
				stopProgressDialog();
			}
			switch (msg.what) {
			// Top ads: parseUrl refills adInfos, then setCycleImage rebuilds the carousel from it.
			case Msg_Get_Picture_Url_Success:
				parseUrl((String) msg.obj);
				setCycleImage();
				break;
			case Msg_Get_Service_Info:
				SQTUtil.parseServiceTypeInfo(getApplicationContext(), msg.obj.toString());
				break;
			case Msg_Get_Ad_Link_Content:
				parseHomeInfo(msg.obj.toString());
				break;
			case Msg_Get_Notice:
				// A new adapter is built for each notice reply, and startNewsScrollTask resets the
				// ticker to the first row.
				ScrollNewsAdapter scrollNewsAdapter = new ScrollNewsAdapter(HomePageActivity.this, newsList);
				lvNews.setAdapter(scrollNewsAdapter);
				startNewsScrollTask();
				
				
				// Row height in dp is 60, or 80 for one package. The list shows up to three rows,
				// each counted as h plus 1, minus 1 overall. Example: h = 60 with two notices
				// gives 60 * 2 + 2 - 1 = 121 dp; five notices are capped at 60 * 3 + 3 - 1 = 182
				// dp.
				int h=60;
				if(CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity")) {
					h=80;
				}
				lyNews.setVisibility(View.VISIBLE);
				if (newsList != null && newsList.size() > 0) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lvNews.getLayoutParams();
					if (newsList.size() == 1) {
						layoutParams.height = CommonUtils.dip2px(HomePageActivity.this, (h * 1 + 1) - 1);
					} else if (newsList.size() == 2) {
						layoutParams.height = CommonUtils.dip2px(HomePageActivity.this, (h * 2 + 2) - 1);
					} else {
						layoutParams.height = CommonUtils.dip2px(HomePageActivity.this, (h * 3 + 3) - 1);
					}
					lvNews.setLayoutParams(layoutParams);
					index = 0;
				} else {
					lyNews.setVisibility(View.GONE);
					// OneNewH times 0 gives a zero height, collapsing the list while its container
					// is hidden.
					lvNews.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) OneNewH* 0));
				}
				break;
				
				case Msg_Scroll_News_To_Next:
					// Scrolls so row index sits at the top over 500 ms, then schedules the next
					// step ScrollTime later; index only grows here until a new notice list resets
					// it.
					lvNews.smoothScrollToPositionFromTop(index, 0, 500);
					index++;
					handler.sendEmptyMessageDelayed(Msg_Scroll_News_To_Next, ScrollTime);
					break;
			case Msg_Get_Phone:
				// propertyPhone is empty when the reply had no PhoneNum, since optString returns
				// an empty string for a missing key.
				if (!TextUtils.isEmpty(propertyPhone)) {
					showPhoneSelectDialog(HomePageActivity.this);
				} else {
					ToastUtil.toastShort(getApplicationContext(), "暂无物业电话");
				}
				break;
			case Msg_Middle_Ad_Picture_Url_Success:
				parseMiddleAdPicInfo((String) msg.obj);
				setMiddleCycleImage();
				break;
				
			case Msg_Get_Goods:
				// The goods reply carries a List array. GoodsList is cleared only after List is
				// found, so a reply without it keeps the previous goods and the visibility check
				// below uses those.
				if (!TextUtils.isEmpty(msg.obj.toString())) {
					try {
						String jsonData = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(jsonData);
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						if(GoodsList !=null )
							GoodsList.clear();
						else 
							GoodsList = new ArrayList<GoodsBean>();
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject serviceTypeJsonObject = jsonArray.getJSONObject(i);
							GoodsBean goodsBean = new GoodsBean();
							// optInt gives 0 when ProductID is missing; the goods click listener
							// treats 0 as an item without details.
							goodsBean.setGoodsId(serviceTypeJsonObject.optInt( "ProductID"));
							// Prices are parsed from strings. If the field is missing, optString
							// gives "", Double.valueOf throws NumberFormatException, and the
							// price is left unset.
							try {
								goodsBean.setPrice(Double.valueOf(serviceTypeJsonObject.optString( "NowPrice")));
								goodsBean.setOriPrice(Double.valueOf(serviceTypeJsonObject.optString( "OldPrice")));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							goodsBean.setGoodsTitle(serviceTypeJsonObject.optString( "Name"));
							// PicUrl is kept through setDescribe and ProUrl through
							// setInfoCategory; readers must use the matching getters.
							goodsBean.setDescribe(serviceTypeJsonObject.optString( "PicUrl"));
							goodsBean.setInfoCategory(serviceTypeJsonObject.optString( "ProUrl"));
							GoodsList.add(goodsBean);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			    // Goods show only when at least one item exists and the app is not the one package
			    // that hides them; otherwise both the grid and its header container are hidden.
			    if(GoodsList.size() > 0&& !CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity")) {
			    	HomeGoodsAdapter adapter = new HomeGoodsAdapter(DisplayUtil.DisplayWidth, HomePageActivity.this, GoodsList);
			    	mGoodGridView.setAdapter(adapter);
			    	mGoodGridView.setVisibility(View.VISIBLE);
			    	lyGoods.setVisibility(View.VISIBLE);
			    }
			    else 
			    {
			    	mGoodGridView.setVisibility(View.GONE);
			    	lyGoods.setVisibility(View.GONE);
				}
				break;
			// Located community JSON. When the home page owns location results it parses them
			// here; otherwise it relays the JSON to other receivers in a request_community_info
			// broadcast.
			case 105:
				// 定位到的小区信息
				if (isLocationInfoUseInMainActivity) {
					parseCommunityListInfo("" + msg.obj);
				} else {
					Intent communityIntent = new Intent("request_community_info");
					communityIntent.putExtra("communityInfo", "" + msg.obj);
					sendBroadcast(communityIntent);
				}
				break;
			// Shared failure message: getValue and getScanResult send it too, each with its own
			// text for the toast.
			case 107:
				ToastUtil.toastShort(HomePageActivity.this, "" + msg.obj);
				if (!isLocationInfoUseInMainActivity) {
					sendBroadcast(new Intent("request_community_info_failed"));
				}
				break;
			// Opens the video call screen with the pending push data from StaticBean, using the
			// same extras as the start-up path.
			case 1010: {
				Intent videoIntent = new Intent(HomePageActivity.this, VideoActivity.class);
				videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				videoIntent.putExtra("destId", StaticBean.VideodoorId);
				videoIntent.putExtra("isback", StaticBean.VideoisBack);
				videoIntent.putExtra("description", StaticBean.Videodescription);
				if (!TextUtils.isEmpty(StaticBean.SignalingServer)) {
					videoIntent.putExtra("isJustAudio", true);
				} else {
					videoIntent.putExtra("isJustAudio", false);
				}
				startActivity(videoIntent);
				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Shared click listener for both carousels. The WX mini program branch wins when the ad is
	 * marked as an app link and has a path; a content of "0" means no news item, so an http link
	 * opens in LoadUrl, and without one a toast appears except in one package; any other content
	 * is fetched as a news id.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Saved before branching so parseHomeInfo can attach it to the detail reply when it
			// arrives.
			adNewsId = info.getContent();
			if (info.isWxAppLink() && !TextUtils.isEmpty(info.getLinkUrl())) {
				ToWXMini(info.getLinkUrl(), info.getAPPID());
			} else if ("0".equals(info.getContent())) {
				if (!TextUtils.isEmpty(info.getLinkUrl()) && info.getLinkUrl().startsWith("http")) {
					Intent intent = new Intent(getApplicationContext(), LoadUrl.class);
					intent.putExtra("Tital", "详情");
					intent.putExtra("Url", info.getLinkUrl());
					startActivity(intent);
				} else if (!CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
					ToastUtil.toastShort(getApplicationContext(), "抱歉，没有广告链接");
				}
			} else {
				getNewsInfoById(info.getContent());
			}
		}
	};

	private UpdateManager mUpdateManager;

	/**
	 * 解析列表信息
	 * 
	 * @param jsonData
	 * @param type
	 */
	private void parseInfo(String jsonData, int type) {
		// Runs on the worker thread that made the request. It only stores parsed data into fields
		// and then messages the handler, so views are touched on the main thread; a JSONException
		// drops the reply.
		switch (type) {
		case DataType_Notice:
			try {
				// newsList is replaced before the message is sent, so the handler reads the new
				// list.
				newsList = HomeUtils.getCity(jsonData);
				handler.sendEmptyMessage(Msg_Get_Notice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DataType_Phone:
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				propertyPhone = jsonObject.optString("PhoneNum");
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
	 * Same List shape as parseUrl, but only picture, content and link are kept and each content
	 * gets its position appended. middleAdInfos is cleared only after List is found, so a reply
	 * without it keeps the previous entries.
	 */
	private void parseMiddleAdPicInfo(String jsonData) {
		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				middleAdInfos.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject adJsonObject = jsonArray.getJSONObject(i);
					ADInfo adInfo = new ADInfo();
					adInfo.setUrl(adJsonObject.optString("PicUrl"));
					adInfo.setContent(adJsonObject.optString("Content") + "图片-->" + i);
					adInfo.setLinkUrl(adJsonObject.optString("LinkUrl"));
					middleAdInfos.add(adInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Marks location results as owned by the home page, so the 105 case parses them here instead
	 * of rebroadcasting them.
	 */
	protected void startToLocate() {
		isLocationInfoUseInMainActivity=true;
	}

	/**
	 * Public and static so other screens can take over location results; when false, the 105 case
	 * rebroadcasts the JSON and the 107 case adds a failure broadcast.
	 */
	public static boolean isLocationInfoUseInMainActivity=true;

	/**
	 * Stores the located community id in StaticBean and the raw JSON in communityInfo for the
	 * picker. With a name it offers the switch through showLocationCommunityDialog; without one it
	 * shows the shared notice dialog, unless that is already showing, whose confirm button opens
	 * the community picker. Missing keys give id 0 and an empty name.
	 */
	private void parseCommunityListInfo(String jsonData) {
		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				IdNameBean community = new IdNameBean();
				community.setId((jsonObject.optInt("LocationCommunityID")));
				community.setName(jsonObject.optString("LocationCommunityName"));
				StaticBean.LocationCommunityID = jsonObject.optInt("LocationCommunityID");
				communityInfo = jsonData;
				if (isLocationInfoUseInMainActivity) {
					if (!TextUtils.isEmpty(community.getName())) {
						showLocationCommunityDialog(this, community);
					} else {
						if (!CommonUtils.InfoNoticeDialog.isShowing()) { // 不显示
							CommonUtils.showInfoNoticeDialog(HomePageActivity.this, "快速定位小区失败，您可前往手动选择当前小区", "前往");
							CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									turnToSelectCommunity();
									CommonUtils.dismissInfoNoticeDialog();
								}
							});
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public so other screens can set it; onRestart clears it when it holds either known value and
	 * leaves any other value alone.
	 */
	public static String backToWhichPage = "";
	public final static String Back_HomePage = "home_page";
	public final static String Back_Shopping = "shopping";

	@Override
	protected void onRestart() {
		super.onRestart();
		if (Back_HomePage.equals(backToWhichPage)) {
			backToWhichPage = "";
		} else if (Back_Shopping.equals(backToWhichPage)) {
			backToWhichPage = "";
		}
		// On restart, one package also reloads its web shop grid.
		if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
					initLiveService();
		}
	}

	/**
	 * Asks the server for the current agreement version, sending the stored one. A non-empty reply
	 * version that differs from the stored value opens ShowAgreement; errors are ignored, so
	 * nothing is shown until the check runs again.
	 */
	private void GetExplainConfigure() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetExplainConfigure";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Version", SharedUtil.getAgreementVersion(HomePageActivity.this, "0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonObject.toString());

		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object jsonObject) {
				String data = jsonObject.toString();
				try {
					JSONObject json = new JSONObject(data);
					
					String Version = json.optString("Version");
					if(!TextUtils.isEmpty(Version)) {
						if (!Version.equals(SharedUtil.getAgreementVersion(HomePageActivity.this, "0"))) {
							ShowAgreement(Version);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(RequestException e) {
			}
		});
		RequestManager.getInstance().performRequest(request);
	}


	/**
	 * Shows the shared privacy dialog from CommonUtils and wires its static views: the two links
	 * open Agreement with Type 1 or 2, confirm stores the version only when the checkbox is
	 * ticked, and cancel closes the dialog and finishes the page. Storing the version is what
	 * keeps the dialog away, since GetExplainConfigure then finds the versions equal.
	 */
	private void ShowAgreement(final String Version) {
		try {
			CommonUtils.dismissInfoNoticeDialog();
			CommonUtils.showYSXYDialog(HomePageActivity.this, getString(R.string.app_name));
			CommonUtils.tvYHXY.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					Intent intent = new Intent(HomePageActivity.this, Agreement.class);
					intent.putExtra("Type", 1);
					startActivity(intent);
				}
			});
			CommonUtils.tvYSZC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view){
					Intent intent = new Intent(HomePageActivity.this, Agreement.class);
					intent.putExtra("Type", 2);
					startActivity(intent);
				}
			});
			
			CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without the tick the dialog stays open with only a toast, and the version is
					// not stored.
					if(CommonUtils.cb_DioNJ.isChecked()) {
						SharedUtil.setAgreementVersion(HomePageActivity.this, Version);
						CommonUtils.dismissInfoNoticeDialog();
					}else{
						ToastUtil.toastShort(HomePageActivity.this.getApplicationContext(), "请阅读隐私政策并勾选已阅读");
					}
				}
			});
			CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.dismissInfoNoticeDialog();
					if (CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.FXactivity")
							|| CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.activity")
							|| CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity")
							|| CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.LMactivity")) {
						sendBroadcast(new Intent("ACCESS_EXTERNAL_STORAGE"));
					}
				}
			});
			CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.dismissInfoNoticeDialog();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the web shop entries for the client-code community through RequestManager, whose
	 * callbacks parse the reply with parseData or, on error, hide the grid and show a toast.
	 * Called from onRestart for one package.
	 */
	private void initLiveService()
	{
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CommunityId", CommonUtils.getClientCodeCommunityId(this));
			jsonObject.put("FuncModuleId", 11);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "GetEShopHomeUrl", jsonObject.toString());
		
		request.setCallback(new WebServiceStringCallback()
		{
			@Override
			public void onResponse(Object jsonObject)
			{
				parseData(jsonObject.toString());
			}

			@Override
			public void onError(RequestException exception)
			{
				mWebGridView.setVisibility(View.GONE);
				ToastUtil.toastShort(getApplicationContext(), "网络异常，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Maps the reply onto EShopItems with Gson. On success it keeps the list and the forbidden URL
	 * list and shows the grid when the list has entries; a reply without success hides it. Parse
	 * errors are caught and leave the grid as it was.
	 */
	private void parseData(String jsonData)
	{
		if(jsonData != null)
		{
			try {
				Gson gson = new Gson();
				EShopItems items ;
				Log.e("gpj", jsonData);
				items = gson.fromJson(jsonData, EShopItems.class);
				if(items.getSuccess())
				{
					EShopList = items.getList();
					forbidUrls = items.getForbidUrls();
					
					if(EShopList != null && EShopList.size()>0) {
						LifewebAdapter adapter = new LifewebAdapter(DisplayUtil.DisplayWidth, HomePageActivity.this, EShopList);
						mWebGridView.setAdapter(adapter);
						mWebGridView.setVisibility(View.VISIBLE);
					} else {
						mWebGridView.setVisibility(View.GONE);
					}
				} else {
					mWebGridView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private MyGridView mWebGridView;
	/**
	 * Rebuilds the middle carousel at a 16:3 ratio, e.g. 1080 px wide gives 1080 * 3 / 16 = 202
	 * px. Views are arranged as in setCycleImage, with a copy of the last ad in front and of the
	 * first ad at the end.
	 */
	private void setMiddleCycleImage() {
		middleCycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content_middle);
		View m = middleCycleViewPager.getView();
		int itemWidth = DisplayUtil.DisplayWidth;
		m.getLayoutParams().height = itemWidth * 3 / 16;
		
		middleViews.clear();
		if (middleAdInfos.size() > 1) {
			layFragmentPicMiddle.setVisibility(View.VISIBLE);
			middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos.get(middleAdInfos.size() - 1).getUrl()));
			for (int i = 0; i < middleAdInfos.size(); i++) {
				middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos.get(i).getUrl()));
			}
			middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos.get(0).getUrl()));
			middleCycleViewPager.setCycle(true);
			middleCycleViewPager.setData(middleViews, middleAdInfos, mAdCycleViewListener);
		} else if (middleAdInfos.size() == 1) {
			layFragmentPicMiddle.setVisibility(View.VISIBLE);
			middleViews.add(ImageViewFactory.getImageView(this, middleAdInfos.get(0).getUrl()));
			middleCycleViewPager.setCycle(false);
			middleCycleViewPager.setData(middleViews, middleAdInfos, mAdCycleViewListener);
		} else {
			// With no ads a blank view and an empty ADInfo keep the pager non-empty while its
			// wrapper stays hidden.
			layFragmentPicMiddle.setVisibility(View.GONE);
			middleViews.add(ImageViewFactory.getImageView(this, null));
			middleCycleViewPager.setCycle(false);
			middleAdInfos.add(new ADInfo());
			middleCycleViewPager.setData(middleViews, middleAdInfos, mAdCycleViewListener);
		}

		if (middleAdInfos.size() > 1) {
			middleCycleViewPager.setWheel(true);
		} else {
			middleCycleViewPager.setWheel(false);
		}
		middleCycleViewPager.setTime(2000);
	}
	/**
	 * Rebuilds the top carousel from adInfos. With several ads, views gets a copy of the last ad
	 * in front and of the first at the end, e.g. ads [A, B, C] give views [C, A, B, C, A], the
	 * layout handed to setCycle(true) for wrap-around paging. One ad gives a single still page;
	 * none gives a blank page backed by a new empty ADInfo.
	 */
	private void setCycleImage() {
	
			cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
			View m = cycleViewPager.getView();
			m.getLayoutParams().height = imageheight;

			this.views.clear();
			if (adInfos.size() > 1) {
				views.add(ImageViewFactory.getImageView(this, adInfos.get(adInfos.size() - 1).getUrl()));
				for (int i = 0; i < adInfos.size(); i++) {
					views.add(ImageViewFactory.getImageView(this, adInfos.get(i).getUrl()));
				}
				views.add(ImageViewFactory.getImageView(this, adInfos.get(0).getUrl()));
				cycleViewPager.setCycle(true);
				cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
			} else if (adInfos.size() == 1) {
				views.add(ImageViewFactory.getImageView(this, adInfos.get(0).getUrl()));
				cycleViewPager.setCycle(false);
				cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
			} else {
				views.add(ImageViewFactory.getImageView(this, null));
				cycleViewPager.setCycle(false);
				adInfos.add(new ADInfo());
				cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
			}

			// Auto-advance is turned on only with two or more entries; setTime(2000) is applied
			// either way.
			if (adInfos.size() > 1) {
				cycleViewPager.setWheel(true);
			} else {
				cycleViewPager.setWheel(false);
			}

			cycleViewPager.setTime(2000);
	}

	/**
	 * Launches a released WX mini program page through wxApi, which setUpViewAndData must already
	 * have registered. An empty AppId falls back to the fixed default id.
	 */
	private void ToWXMini(String Path, String AppId) {
		String WxAppId = "gh_xxxxxxxxxxxx";
		if(!TextUtils.isEmpty(AppId)) {
			WxAppId = AppId;
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = WxAppId; // 填小程序原始id
		req.path = Path;// 拉起小程序页面的可带参路径，不填默认拉起小程序首页
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;// 正式版
		wxApi.sendReq(req);
	}
	
	/**
	 * Parses the top ad reply. Each List item yields an ADInfo with picture, LinkContentID as
	 * content, link, APPID defaulting to empty and IsWxAppLink defaulting to false. adInfos is
	 * cleared only after List is found, so a reply without it keeps the old ads.
	 */
	protected void parseUrl(String jsonData) {
		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				adInfos.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject adJsonObject = jsonArray.getJSONObject(i);
					ADInfo adInfo = new ADInfo();
					adInfo.setUrl(adJsonObject.optString("PicUrl"));
					adInfo.setContent(adJsonObject.optString("LinkContentID"));
					adInfo.setLinkUrl(adJsonObject.optString("LinkUrl"));
					adInfo.setAPPID(adJsonObject.optString("APPID", ""));
					adInfo.setWxAppLink(adJsonObject.optBoolean("IsWxAppLink", false));
					adInfos.add(adInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the dial button found by initView, so it must run after initView.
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
	 * One package asks for the property phone directly; the others require login and otherwise
	 * open the registration dialog.
	 */
	private void callPropertyPhoneNum() {
		if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity"))
		{
			getPhoneInfo(DataType_Phone);
			return;
		}
		if (CommonUtils.isLogin()) {
			getPhoneInfo(DataType_Phone);
		} else {
			intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
			startActivity(intent);
		}
	}

	/**
	 * Binds every view and click listener. Topview is sized to the status bar height and the top
	 * menu gets a top margin of the same amount, so the menu sits below the status bar.
	 */
	private void initView() {
		scrollview=(ViewPagerScrollView)findViewById(R.id.scrollview);
		scrollview.setScrollViewListener(this);
		
		Topview = findViewById(R.id.Topview);
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) Topview.getLayoutParams();
		para.height = BarUtils.getStatusBarHeight(this);
		Topview.setLayoutParams(para);
		
		layTopMenu = findViewById(R.id.layTopMenu);
		rl_title = findViewById(R.id.rl_title);
		rl_title.setBackgroundResource(R.color.app_theme_color);
		Topview.setBackgroundResource(R.color.app_theme_color);
		int statusH = BarUtils.getStatusBarHeight(this);
		RelativeLayout.LayoutParams menuPara = (RelativeLayout.LayoutParams) layTopMenu.getLayoutParams();
		menuPara.setMargins(0, statusH, 0, 0);
		layTopMenu.setLayoutParams(menuPara);

		lvNews = (CannotScrollListView) findViewById(R.id.lvNews);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
				// Positions are wrapped with a modulo, e.g. position 7 with 3 notices opens item 7
				// % 3 = 1, so any position the list reports maps back into newsList.
				arg = position % newsList.size();
				intent = new Intent(HomePageActivity.this, Home_Info_Show.class);
				intent.putExtra("HomeBean", (Serializable)newsList.get((int) arg));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		layFragmentPicMiddle = findViewById(R.id.layFragmentPicMiddle);

		lyGoods = (LinearLayout) findViewById(R.id.lyGoods);

		lyNews = (LinearLayout) findViewById(R.id.lyNews);
		lyNews.setVisibility(View.VISIBLE);
		tvToGoods = (TextView)findViewById(R.id.tvToGoods);
		tvToGoods.setOnClickListener(this);
		
		tvToNews = (TextView)findViewById(R.id.tvToNews);
		tvToNews.setOnClickListener(this);
		tvNews = (TextView) findViewById(R.id.tvNews);

		// 标题控制
		tvCommunityChange = (TextView) findViewById(R.id.tvTitle);
		// One package uses a different title view; whichever is chosen becomes tvCommunityChange
		// and gets the location and drop-down icons.
		if(CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity"))
		{
			tvCommunityChange = (TextView) findViewById(R.id.tvNJTitle);
		}
		tvCommunityChange.setVisibility(View.VISIBLE);
		tvCommunityChange.setOnClickListener(this);
		Drawable drawable= getResources().getDrawable(R.drawable.top_location);
		// setCompoundDrawables draws only drawables with bounds, so each gets its own minimum size
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		Drawable dropDownImg = getResources().getDrawable(R.drawable.jz_xiala_home_page_selector);
		dropDownImg.setBounds(0, 0, dropDownImg.getMinimumWidth(), dropDownImg.getMinimumHeight());
		tvCommunityChange.setCompoundDrawables(drawable, null, dropDownImg, null);
		
		if(CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity"))
		{
			tvNews.setText("通知资讯");
			tvNJName = (TextView) findViewById(R.id.tvNjName);
			tvNJName.setVisibility(View.VISIBLE);
			Drawable NJdrawable= getResources().getDrawable(R.drawable.polylogo_standard);
			NJdrawable.setBounds(0, 0, NJdrawable.getMinimumWidth(), NJdrawable.getMinimumHeight());
			tvNJName.setCompoundDrawables(null, null, NJdrawable, null);
		}
		// The scan button is set up only for two package names; for the others btnScan stays null.
		if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity")
				|| CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")) {
			btnScan = (ImageButton) findViewById(R.id.top_img_menu);
			btnScan.setVisibility(View.VISIBLE);
			btnScan.setImageResource(R.drawable.ic_saomiao_default);
			btnScan.setBackgroundResource(R.drawable.btn_back_bg);
			btnScan.setOnClickListener(this);
		}

		ibBoHao = (ImageButton) findViewById(R.id.top_img_back);
		// Hidden here; the property call is also reachable from the wuyedianhua grid icon and the
		// hujiaowuye broadcast.
		ibBoHao.setVisibility(View.GONE);
		ibBoHao.setImageResource(R.drawable.jz_bohao_homepage_selector);
		
		mGoodGridView = (MyGridView)findViewById(R.id.mGoodGridView);
		mGoodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A goods id of 0 marks an item without details; the goods parser gives 0 when
				// ProductID is missing.
				if(GoodsList.get(position).getGoodsId() != 0) {
					intent = new Intent(HomePageActivity.this.getApplicationContext(), Buy.class);
					intent.putExtra("loadType","goods_pro");
					HomePageActivity.this.getString(R.string.baseurl);
					int goodsId = GoodsList.get(position).getGoodsId();
					intent.putExtra("ProductID",GoodsList.get(position).getGoodsId());
					startActivity(intent);
				} else {
					Toast.makeText(HomePageActivity.this.getApplicationContext(), "本商品暂无详情", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mWebGridView = (MyGridView)findViewById(R.id.mWebGridView);
		mWebGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int position, long arg) 
			{
				// Entries whose URL contains one of the app-scheme markers open native screens,
				// gated by login; the checks run in order, so the first marker found wins. Any
				// other non-empty URL opens in Buy with the entry's name as title.
				EShopItem eshopItem = EShopList.get(position);
				String itemName = eshopItem.getEShopName();
				String itemWebUrl = eshopItem.getEShopHomeUrl();
				eshopItem.getIsAllowOtherPay();
				if(!TextUtils.isEmpty(itemWebUrl)) {
					if(itemWebUrl.contains("jeezcn://wybx")) {// 物业报修
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Repairs.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
					} else if(itemWebUrl.contains("jeezcn://qfjl")) {// 欠费记录
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Arrearage_Quiry.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
					} else if(itemWebUrl.contains("jeezcn://yjwyf")) {// 预缴物业费
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), PrepayPropertyFeeActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
					} else if(itemWebUrl.contains("jeezcn://jtcf")) {// 交停车费
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), PayParkFeeActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
					} else if(itemWebUrl.contains("jeezcn://ykxf")) {// 月卡续费
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), MonthCardRechargeActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
					} else {
						Intent intent = new Intent(HomePageActivity.this.getApplicationContext(), Buy.class);
						intent.putExtra("loadType", "");
						intent.putExtra("Tital", itemName);
						intent.putExtra("Url", itemWebUrl);
						startActivity(intent);
					}
				} else {
					ToastUtil.toastShort(getApplicationContext(), "网址有误");
				}
			}
		});
		mGridView = (MyGridView) findViewById(R.id.mGridView);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell's tag holds the drawable id of its icon, the same ids initQuickAccess
				// put into imgsShow; the switch maps that id to a screen, and most entries open
				// RegisterDialog instead when not logged in.
				Object imageId = view.getTag();
				if (imageId != null) {
					switch (Integer.valueOf(imageId.toString())) {
					case R.drawable.bianmindianhua:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), ConvenientPhoneActivity.class);
							intent.putExtra("FormWhichAcivity", "ConvenientPhone");// 标识是从哪一个界面跳过去的
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.kaimen:// 开门(同行)
						// Door opening is the one entry that checks the network first; without it
						// the click ends with a toast.
						if (!CommonUtils.isNetworkAvailable(HomePageActivity.this.getApplicationContext())) {
							ToastUtil.toastShort(HomePageActivity.this.getApplicationContext(), "没有连接网络");
							return;
						}

						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), OpenDoorActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.yujiaowuyefei:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), PrepayPropertyFeeActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.suoche:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), LockUnlockCarActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jiaotingchefei:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), PayParkFeeActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.yuekaxufei:
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), MonthCardRechargeActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.feiyongchajiao:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Arrearage_Quiry.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.zaixianbaoxiu:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Repairs.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.tousu:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Complaint.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.shequzixun:
						intent = new Intent(HomePageActivity.this.getApplicationContext(), Home.class);
						startActivity(intent);
						break;
					case R.drawable.biaoyang:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), PraiseActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.wuyedianhua:
						callPropertyPhoneNum();
						break;
					case R.drawable.zhoubian:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), MyCarManageActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.wodeyueka:
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), MyMonthCardActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.wodecheliang:
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), MyCarManageActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.jiaofeidingdan:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), PaymentBillActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.fuwudingdan:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Apply_Complaint.class);
							intent.putExtra("type", "服务申请单");// 参数，类型提交
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.fangketongxing:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), VisitorPassActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.shouquanguanli:
						if (CommonUtils.isLogin()) {
							if(StaticBean.IsHaikangVisitor) {
								intent = new Intent(HomePageActivity.this.getApplicationContext(), VisitorPassPolyActivity.class);
							} else {
								intent = new Intent(HomePageActivity.this.getApplicationContext(), AuthorManagerActivity.class);
							}
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.tiaozaoshichang:// 跳蚤市场
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), FleaMarketActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.fangwuzushou:// 房屋租售
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), HouseRentAndSellActivity1.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.zaishouloupan:// 在售楼盘
						intent = new Intent(HomePageActivity.this.getApplicationContext(), Home.class);
						intent.putExtra("type", "sk_zslp");
						startActivity(intent);
						break;
					case R.drawable.kuaidichaxun:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), DeliverListActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.zaishouxiangmu:
						intent = new Intent(HomePageActivity.this.getApplicationContext(), SellingProjectActivity.class);
						startActivity(intent);
						break;
					case R.drawable.wenjuandiaocha:
						if (CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), QuestionnaireListActivity.class);
						} else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.wode:// 我的
						// Switches tabs by broadcast rather than starting an activity.
						sendBroadcast(new Intent("tab_wode"));
						break;
					case R.drawable.zhoubianshangjia: // 跳转周边商家
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), Buy.class);
							intent.putExtra("loadType", "around_seller");
						}
						else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
				 		startActivity(intent);
				 		break;
					case R.drawable.guanjiagoutong:// 管家沟通
						if(CommonUtils.isLogin()) {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), LoadUrl.class);
							intent.putExtra("Tital", "管家沟通");
						}else {
							intent = new Intent(HomePageActivity.this.getApplicationContext(), RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.tuijianzhuangyong:
						// Both mini program entries pass an empty AppId, so ToWXMini uses its
						// default id.
						ToWXMini("packageE/nationalMarketing/index", "");
						break;
					case R.drawable.yunzhiye:// 云之叶
						ToWXMini("pages/houseList/index", "");
						break;
					default:
						break;
					}
				}
			}
		});

		mMarqueView = (MarqueeView) findViewById(R.id.mMarqueView);
		mMarqueView.setOnClickListener(this);
	}

	/**
	 * Builds the ad request for the given TypeID and the client-code community. Called with
	 * Ad_Pic_Type_Top at start-up, on several broadcasts and when a located community is accepted.
	 */
	private void getUrlData(int type) {
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsPicsByTypeID";

		int userId = TextUtils.isEmpty(StaticBean.USERID) ? 0 : Integer.valueOf(StaticBean.USERID);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userId);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("communityID", CommonUtils.getClientCodeCommunityId(this));
			jsonObject.put("TypeID", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jsonObject.toString();
		getValue(StaticBean.URL, nameSpace, methodName, param, type);
	}

	/**
	 * Runs the ad request on a new thread. A null or empty reply, or IsSuccess other than "true",
	 * sends 107 with an ad failure text; a good reply is forwarded only for the top type.
	 * optString turns a JSON boolean true into "true", so both forms count; exceptions are only
	 * logged.
	 */
	public void getValue(final String url, final String namespace, final String methodName, final String param, final int type) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					response = WebServiceUtil.CallWebService(url, namespace, methodName, param);
					if (null == response || response.equals("")) {
						handler.obtainMessage(107, "获取广告失败").sendToTarget();
					} else {
						try {
							String str = response;
							JSONObject jsonObject = new JSONObject(str);
							String isSuccess = jsonObject.optString("IsSuccess");
							String txt = jsonObject.optString("ErrorMessage");
							if (isSuccess.equals("true")) {
								if (type == Ad_Pic_Type_Top) {
									handler.obtainMessage(Msg_Get_Picture_Url_Success, response).sendToTarget();
								}
							} else {
								handler.obtainMessage(107, "获取广告失败").sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		}).start();

	}

	private MyBroadCast mReceiver;

	/**
	 * Unregisters the receiver from setUpViewAndData and stops the ticker, which would otherwise
	 * keep rescheduling itself on the handler after the page is gone.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		handler.removeMessages(Msg_Scroll_News_To_Next);
		super.onDestroy();
	}

	/**
	 * Routes clicks for views that use this activity as listener: the news link and marquee open
	 * the news list, the title opens the community picker after login, the scan button opens the
	 * scanner for a result, and the goods link opens the shop home.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvToNews:
		case R.id.mMarqueView:
			intent = new Intent(HomePageActivity.this.getApplicationContext(), Home.class);
			startActivity(intent);
			break;
		case R.id.tvTitle:
		case R.id.tvNJTitle:
			if(CommonUtils.isLogin()) {
				turnToSelectCommunity();
			}else {
				intent = new Intent(HomePageActivity.this, RegisterDialog.class);
				startActivity(intent);
			}
			break;
		case R.id.top_img_menu:
			if(CommonUtils.isLogin()) {
				intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}else {
				startActivity(new Intent(this, RegisterDialog.class));
			}
			break;
		case R.id.tvToGoods:
			intent = new Intent(getApplicationContext(), Buy.class);
			intent.putExtra("loadType","home_index");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换小区
	 */
	@Override
	public void turnToSelectCommunity() {
		// Opens the community picker with the last located JSON, null before any location reply,
		// and the static locType, expecting a result under RequestCode_Change_Community.
		Intent intent = new Intent(this, CommunityChangeActivity.class);
		intent.putExtra("communityInfo", communityInfo);
		intent.putExtra("locType", locType);
		startActivityForResult(intent, RequestCode_Change_Community);
	}

	public static final int RequestCode_Change_Community = 10;
	private final int REQUEST_CODE = 291;

	/**
	 * Results are handled only when logged in. requestCode 1 carries a chosen community name as
	 * the new title. Scanner results under REQUEST_CODE with resultCode 0 and a bar_code extra go
	 * to door opening when the code contains ScanSelOpenDoor, to the Scan service for one package,
	 * or otherwise to a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CommonUtils.isLogin()) {
			if (requestCode == 1) {
				if (resultCode == 1) {
					StaticBean.TITLE = data.getStringExtra("community");
					tvCommunityChange.setText(StaticBean.TITLE);
				}
			} else if (requestCode == REQUEST_CODE) {
				// 扫描二维码/条码回传
				if ((resultCode == 0) && (data != null)) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String result = bundle.getString("bar_code");
						if (result.contains("ScanSelOpenDoor")){
							getOpenDoorResult(result);
						} else if(CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")) {
							getScanResult(result);
						} else {
							ToastUtil.toastShort(this, "暂不支持此类型二维码");
						}
					}
				}
			}
		}
	}
	

	/**
	 * Reads door parameters from a scanned code split on &. Each piece is tested in order for
	 * DoorNumber, IPAddr, Port and CodeTime and keeps the text after its first =. Example:
	 * "ScanSelOpenDoor&DoorNumber=3&Port=80&CodeTime=9&IPAddr=x" yields 3, x, 80 and 9, and the
	 * marker piece matches no key. All four must be non-empty, or only a toast appears.
	 */
	private void getOpenDoorResult(String result) {
		String[] array = result.split("&");
		String doorNumber = "", ipAddr = "", port = "", codeTime ="";
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				String tempStr = array[i];
				if (tempStr.contains("DoorNumber")) {
					doorNumber = tempStr.substring((tempStr.indexOf("=") + 1));
				} else if (tempStr.contains("IPAddr")) {
					ipAddr = tempStr.substring((tempStr.indexOf("=") + 1));
				} else if (tempStr.contains("Port")) {
					port = tempStr.substring((tempStr.indexOf("=") + 1));
				} else if (tempStr.contains("CodeTime")) {
					codeTime = tempStr.substring((tempStr.indexOf("=") + 1));
				}
			}
		}
		if (TextUtils.isEmpty(doorNumber) || TextUtils.isEmpty(ipAddr)||TextUtils.isEmpty(port)||TextUtils.isEmpty(codeTime)) {
			ToastUtil.toastShort(this, "参数错误");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "ScanOpenDoor";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("UserID", StaticBean.USERID);
				jsonObject.put("UserToken", StaticBean.UserToken);
				jsonObject.put("PeopleType", StaticBean.PEOPLE_TYPE);
				jsonObject.put("DoorNumber", doorNumber);
				jsonObject.put("IPAddress", ipAddr);
				jsonObject.put("Port", port);
				jsonObject.put("CodeTime", codeTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonObject.toString());
			// The result screen gets code 1 on success and 0 otherwise; a server error message is
			// added only when non-empty, and a transport error sends 0 with no message.
			request.setCallback(new WebServiceJsonCallback<BaseBean>() {
				@Override
				public void onResponse(BaseBean response) {
					Intent intent = new Intent(HomePageActivity.this, ScanCodeResultActivity.class);
					if (response.isSuccess()) {
						intent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 1);
					} else {
						intent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 0);
						if (!TextUtils.isEmpty(response.getErrorMessage())) {
							intent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_MSG, response.getErrorMessage());
						}
					}
					startActivity(intent);
				}

				@Override
				public void onError(RequestException error) {
					Intent intent = new Intent(HomePageActivity.this, ScanCodeResultActivity.class);
					intent.putExtra(ScanCodeResultActivity.INTENT_KEY_RESULT_CODE, 0);
					startActivity(intent);
				}
			});
			RequestManager.getInstance().performRequest(request);
		}
	}

	/**
	 * Sends the scanned code to the Scan service on a worker thread. A successful reply with
	 * CodeType 1 opens the arrears screen, and other successful types do nothing; failures post
	 * 107 with the server text or a generic one. optBoolean also accepts the string "true".
	 */
	private void getScanResult(final String result) {
		nameSpace = "http://tempuri.org/";
		methodName = "Scan";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("Code", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String param = jsonObject.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "Scan", param);
					if (response == null) {
						handler.obtainMessage(107, "请求失败").sendToTarget();
					} else {
						try {
							JSONObject json = new JSONObject(response);
							boolean isSuccess = json.optBoolean("IsSuccess", false);
							String txt = "" + json.optString("ErrorMessage");
							int CodeType = json.optInt("CodeType",0);
							if (isSuccess) {
								if(CodeType == 1) {
									Intent intent = new Intent(HomePageActivity.this, Arrearage_Quiry.class);
									startActivity(intent);
								}
							} else {
								handler.obtainMessage(107, txt).sendToTarget();
							}
						} catch (Exception e) {
							System.out.println(e + "-e----------------------------");
							handler.obtainMessage(107, "请求失败").sendToTarget();
							e.printStackTrace();
						}
					}
				} catch (Exception e1) {
					Log.e("PayUtil", "出现异常：" + e1.toString());
					e1.printStackTrace();
				}
			}
		}).start();
	}

	private long preTime = 0l;

	/**
	 * Back needs two presses within 2000 ms. Example: a press at time T shows the toast and stores
	 * T; a second press at T + 1500 opens the launcher home screen, while one at T + 2500 only
	 * shows the toast again. preTime starts at 0, so the first press always shows the toast, and
	 * the activity keeps running either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - preTime) > 2 * 1000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提供定位时,展示小区dialog
	 * 
	 * @param context
	 * @param community
	 */
	@Override
	public void showLocationCommunityDialog(final Context context, final IdNameBean community) {
		// Offers a located community. The layout's cancel view is relabelled as switch and its
		// confirm view as reselect, so tvCancel applies the community: it saves it as default,
		// reloads the top ads, updates the title and closes the dialog only after the common menu
		// finishes loading. Reselect casts context to HomePageActivity, so callers must pass this
		// activity.
		String summary = "为您定位到小区：" + community.getName() + "，\n是否切换到该小区？";
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_info_notice, null);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
		tvMessage.setText(summary);
		final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		final TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
		tvCancel.setText("切换");
		tvConfirm.setText("重新选择");
		final AlertDialog infoNoticeDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		infoNoticeDialog.show();
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					CommonUtils.setDefaultCommunityInfo(context, community);
					getUrlData(Ad_Pic_Type_Top);
					tvCommunityChange.setText(community.getName());
					CommonUtils.getCommonMenu(HomePageActivity.this, new CommonUtils.OnMenuLoadCompletedListener() {
						@Override
						public void onMenuLoadCompleted() {
							infoNoticeDialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((HomePageActivity) context).turnToSelectCommunity();
				infoNoticeDialog.dismiss();
			}
		});
	}

	/**
	 * 物业电话选择框
	 */
	public void showPhoneSelectDialog(Activity context) {
		// Bottom sheet for calling the property phone. The header shows the default community
		// name, else StaticBean.TITLE; the call button dials propertyPhone through CommonUtils,
		// and one package uses a different label for it.
		View view = LayoutInflater.from(context).inflate(R.layout.jz_dialog_property_mobile, null);
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the display height pushes the window to the bottom edge of the
		// screen.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btnMobilePhone = (Button) view.findViewById(R.id.btn_mobilephone);
		
		IdNameBean defaultCommunity = CommonUtils.getDefaultCommunity(this);
		if (defaultCommunity != null && !defaultCommunity.getName().equals("")) {
			btnMobilePhone.setText(defaultCommunity.getName() + "物业在您身边");
		} else if (!TextUtils.isEmpty(StaticBean.TITLE)) {
			btnMobilePhone.setText(StaticBean.TITLE + "物业在您身边");
		} 

		
		btnMobilePhone.setClickable(false);
		
		btnMobilePhone.setTextColor(context.getResources().getColor(R.color.color666));
		btnMobilePhone.setVisibility(View.VISIBLE);
		btnMobilePhone.setTextSize(15);
		((TextView) view.findViewById(androidx.media.R.id.text2)).setVisibility(View.VISIBLE);
		final Button btnPhone = (Button) view.findViewById(R.id.btn_phone);
		btnPhone.setVisibility(View.VISIBLE);
		btnPhone.setText("拔打物业电话: " + propertyPhone);
		if(CommonUtils.pageNameBl(HomePageActivity.this, "com.lanvezo.NJactivity"))
		{
			btnPhone.setText("拔打招商电话: " + propertyPhone);
		}
		((TextView) view.findViewById(R.id.text1)).setVisibility(View.VISIBLE);
		Button btnMessage = (Button) view.findViewById(R.id.btn_message);
		btnMessage.setText("拔打物业电话: " + propertyPhone);
		btnMessage.setVisibility(View.GONE);
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.turnToCallPhone(HomePageActivity.this, propertyPhone);
				dialog.dismiss();
			}
		});

		btnMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Handles the actions registered in setUpViewAndData. finishbind and finishchange reload ads,
	 * notices and goods; change_default_community and exit_login also reload the function config;
	 * login and company changes reload only the config. Exceptions from any reload are caught so
	 * one bad request does not break the receiver.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("finishbind".equals(intent.getAction()) || "finishchange".equals(intent.getAction())) {
					getUrlData(Ad_Pic_Type_Top);
					getDatas(DataType_Notice);
					getGoods();
				} else if ("change_default_community".equals(intent.getAction())) {
					getUrlData(Ad_Pic_Type_Top);
					getDatas(DataType_Notice);
					getGoods();
					getFunctionConfigs();
				} else if ("exit_login".equals(intent.getAction())) {
					getUrlData(Ad_Pic_Type_Top);
					getDatas(DataType_Notice);
					getGoods();
					getFunctionConfigs();
				} else if ("property_company_id_changed".equals(intent.getAction())) {
					getFunctionConfigs();
				} else if ("login_success".equals(intent.getAction())) {
					getFunctionConfigs();
				} else if ("service_type_changed".equals(intent.getAction())) {
					initQuickAccess();
				} else if ("hujiaowuye".equals(intent.getAction())) {
					callPropertyPhoneNum();
				} else if ("PERMISSION_GRANTED".equals(intent.getAction())) {
				    getGoods();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created and registered in setUpViewAndData; ToWXMini sends its requests through it.
	 */
	private IWXAPI wxApi;

	@Override
	public void onScrollChanged(ViewPagerScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (y > 0) {
			int alpha = 0 ;
			if (y > 0) {
				alpha = 0;
			}
		}
	}

}
