/*
 * Builds the home tab screen shared by the app's tab activities. It has a title bar showing the
 * community name, a banner carousel, a grid of service icons and, in some packages, a grid of
 * e-shop entries. setUpViewAndData inflates the layout, binds the views, runs the subclass's
 * initData and registers a broadcast receiver; onStart refreshes the title, profile button and
 * icon grid each time the screen is shown. Banner data flows getUrlData → getValue on a worker
 * thread → handler → parseUrl → setCycleImage. A banner tap either opens a link or goes
 * getNewsInfoById → handler → parseHomeInfo, which reads the adNewsId stored by the tap. Grid taps
 * are routed by drawable id through onImageViewClick, which opens the registration screen for most
 * entries when the user is not logged in.
 */
package com.mitevia.jzsq.framework.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.Buy;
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
import com.mitevia.jzsq.activity.SatisfactionResearchActivityOne;
import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.YJClientCodeList;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.adapter.LifewebAdapter;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.EShopItem;
import com.mitevia.jzsq.bean.EShopItems;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.InformUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.ImageViewFactory;
import com.lanvezo.view.MyGridView;
import com.lanvezo.view.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getActivityName, which picks the stored menu-code string, and initData, which
 * runs once after the views are bound.
 */
public abstract class BaseTabActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message code that getValue posts for a successful banner request; handleMessage answers it
	 * by parsing the body and rebuilding the carousel.
	 */
	protected static final int Msg_Get_Picture_Url_Success=10;
	private static final int DataType_Phone=11;//获取物业电话返回；
	/**
	 * Message code passed to WebServiceUtil for the news-detail request; handleMessage routes it
	 * to parseHomeInfo.
	 */
	private static final int Msg_Get_Ad_Link_Content=13;//获取广告链接内容
	/**
	 * Drawable ids of menu entries blocked for company-member accounts; onImageViewClick compares
	 * the tapped id with each entry and stops with a toast on a match.
	 */
	private static int[] MemberCant = new int[]{R.drawable.feiyongchajiao,R.drawable.yujiaowuyefei,R.drawable.jiaotingchefei,R.drawable.yuekaxufei,R.drawable.zaixianbaoxiu,R.drawable.tousu,R.drawable.biaoyang,R.drawable.shangcheng};
	protected InformUtil informUtil ;
	private int width;
	private RelativeLayout rl_title;
    private CycleViewPager cycleViewPager;
    /**
     * Drawable ids shown in the service grid, in the order of the menu codes; getImageViewList
     * clears and refills it on every menu refresh.
     */
    public List<Integer> imgsShow=new ArrayList<Integer>();
	private PolyItemAdapter polyAdapter;
	private MyGridView mGridView;//服务菜单
	private MyGridView mWebGridView;//电商服务菜单
	private TextView tvCommunityChange;
	
	/**
	 * Image views given to the carousel; setCycleImage clears and rebuilds them from adInfos.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Banner entries parsed from the picture-URL response; clicks on the carousel pass these
     * entries back to mAdCycleViewListener.
     */
    private List<ADInfo> adInfos = new ArrayList<ADInfo>();
    private View layTopMenu;
	
	private CustomProgressDialog progressDialog;
	private String propertyPhone;
	
	private ImageButton bt_selfinfo;
	
	/**
	 * Set from the e-shop response and forwarded to Buy each time an e-shop entry is opened.
	 */
	private List<String> forbidUrls;//禁止使用的电商URL列表
	
	/**
	 * Data behind mWebGridView; item clicks index it by grid position, so it must match the
	 * adapter that parseData installs.
	 */
	private List<EShopItem> EShopList;//电商服务数据
	
	/**
	 * Shared by onClick and onImageViewClick; each branch overwrites it before starting the
	 * activity.
	 */
	private Intent intent;
	private String MenuCodes = "";

	@Override
	protected void setUpViewAndData() {
		isKeyBack = true;
		setContentView(R.layout.jz_activity_homepage);
		initView();
		initData();
		initBroadcastReceiver();
		
		// An instanceof check, so subclasses of FirstActivity also run the version check, unlike
		// the exact simple-name checks in onStart and getImageViewList.
		if(this instanceof FirstActivity) {
			hasNewVersion();
		}
	}
	
	
	/**刷新菜单*/
	private void refreshMenu() {
		// Menu codes are stored per screen name, so each tab subclass keeps its own list. When
		// nothing is stored, the grid keeps its previous adapter and visibility.
		String tabMenuCode = SharedUtil.getTabMenuCode(this, getActivityName(), "");
		if (!TextUtils.isEmpty(tabMenuCode)) {
			getImageViewList(tabMenuCode);
			// Codes that map to no icon, such as "19,25", leave imgsShow empty and hide the grid,
			// unless the FirstActivity customisation in getImageViewList has added an entry.
			if (imgsShow.size() > 0) {
				// A new adapter is built on every refresh and sized from the stored display width.
				polyAdapter = new PolyItemAdapter(DisplayUtil.DisplayWidth, this, imgsShow);
				mGridView.setAdapter(polyAdapter);
				mGridView.setVisibility(View.VISIBLE);
			}  else {
				mGridView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		// Pushes the top menu down by the status-bar height so it sits below the status bar; the
		// cast requires the parent of layTopMenu to be a LinearLayout.
		layTopMenu = findViewById(R.id.layTopMenu);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layTopMenu.getLayoutParams();
		params.setMargins(0, BarUtils.getStatusBarHeight(this), 0, 0);
		layTopMenu.setLayoutParams(params);
		rl_title=(RelativeLayout)findViewById(R.id.rl_title);
		rl_title.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
		
		tvCommunityChange = (TextView) findViewById(R.id.tvTitle);
		tvCommunityChange.setVisibility(View.VISIBLE);
		tvCommunityChange.setOnClickListener(this);
		// setCompoundDrawables uses each drawable's existing bounds, so the bounds are set to the
		// intrinsic minimum size first. This puts a location icon left of the title and a
		// drop-down arrow to its right.
		Drawable drawable = getResources().getDrawable(R.drawable.top_location);
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		Drawable drawableable = getResources().getDrawable(R.drawable.jz_xiala_home_page_selector);
		drawableable.setBounds(0,0,drawableable.getMinimumWidth(),drawableable.getMinimumHeight());
		tvCommunityChange.setCompoundDrawables(drawable, null, drawableable, null);

		bt_selfinfo=(ImageButton)findViewById(R.id.top_img_menu);
		// The profile button is only visible when setTitleStyle shows it; selfInfoBtnClick comes
		// from BaseActivity.
		bt_selfinfo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selfInfoBtnClick(BaseTabActivity.this);
			}
		});

		// The carousel is a fragment declared in the layout; setCycleImage later sets its height
		// and data.
		cycleViewPager = (CycleViewPager)getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

		mGridView=(MyGridView)findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The cell tag is parsed as an int drawable id and passed to onImageViewClick;
				// cells without a tag do nothing.
				Object imgId=view.getTag();
				if(imgId!=null){
					int imgIdInt=Integer.valueOf(imgId.toString());
					//点击的是另迁他处菜单
					onImageViewClick(BaseTabActivity.this, imgIdInt);
				}
			}
		});

		mWebGridView=(MyGridView)findViewById(R.id.mWebGridView);
		mWebGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The grid position is used directly as an index into EShopList.
				EShopItem item = EShopList.get(position);
				String WebTitle = item.getEShopName();
				String url = item.getEShopHomeUrl();
				int IsAllowOtherPay=item.getIsAllowOtherPay();
				// Only a non-empty home URL opens Buy in "eshop_h5" mode, along with the shop
				// name, the other-pay flag and the forbidden URL list; otherwise a toast is shown.
				if (!TextUtils.isEmpty(url)) {
					Intent it = new Intent(BaseTabActivity.this,Buy.class);
					it.putExtra("loadType", "eshop_h5");
					it.putExtra("UrlData", url);
					it.putExtra("ShopName", WebTitle);
					it.putExtra("IsAllowOtherPay",IsAllowOtherPay);
					// The cast makes the list go through the Serializable extra overload.
					it.putExtra("ForbidUrls", (ArrayList<String>)forbidUrls);
					startActivity(it);
				}else{
					ToastUtil.toastShort(BaseTabActivity.this,"网址有误");
				}
			}
		});

	}
	
	/**
	 * 获取电商首页URL
	 */
	private void initLiveService(){
		// Without a network connection this only shows a toast and leaves the e-shop grid as it
		// was.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			// The community id comes from the bound client code. A JSONException here is only
			// printed, and the request is still sent with whatever fields were set.
			obj.put("CommunityId", CommonUtils.getClientCodeCommunityId(this));
			obj.put("FuncModuleId", 11);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request=new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "GetEShopHomeUrl",obj.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object o) {
				parseData(o.toString());
			}
			@Override
			public void onError(RequestException e) {
				// A failed request hides the e-shop grid and shows a toast.
				mWebGridView.setVisibility(View.GONE);
				ToastUtil.toastShort(BaseTabActivity.this,"网络异常，请稍后再试");	
			}});
		RequestManager.getInstance().performRequest(request);
	
	}
	
	/**
	 * 解析电商首页信息
	 * @param obj
	 */
	private void parseData(String obj) {
		// Gson maps the body onto EShopItems. The grid is shown only for a successful response
		// with at least one item, and hidden for other valid responses. Malformed JSON is caught
		// and printed, which leaves the grid unchanged.
		if(obj != null){
			try {
				Gson gson = new Gson();
				Log.e("gpj", obj);
				EShopItems template = gson.fromJson(obj, EShopItems.class);
				if (template.getSuccess()) {
					// EShopList and forbidUrls are replaced even when the list is empty or null,
					// so later clicks read the new values.
					EShopList=template.getList();
					forbidUrls=template.getForbidUrls();
					if(EShopList != null && EShopList.size()>0){
						LifewebAdapter webAdapter = new LifewebAdapter(DisplayUtil.DisplayWidth, this, EShopList);
						mWebGridView.setAdapter(webAdapter);
						mWebGridView.setVisibility(View.VISIBLE);
					}else{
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
	
	@Override
	protected void onStart() {
		// The title, profile button and menu are refreshed every time the screen becomes visible,
		// so changes made on other screens appear on return.
		setTitleStyle();
		refreshTitle();
		refreshMenu();
		//请求电商服务
		if(getClass().getSimpleName().equals("SecondActivity")) {
			if (CommonUtils.pageNameBl(this, "com.lanvezo.ZYactivity")||CommonUtils.pageNameBl(this,"com.lanvezo.GHactivity")) {
				initLiveService();
			}
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When informUtil has been assigned, it is asked for data with argument 10 on every
		// resume.
		if(informUtil != null) {
			informUtil.getDatas(10);
		}
	}

	/**显示或隐藏设置按钮*/
	protected void setTitleStyle() {
		// The profile button appears only when CenterLocation equals 6; any other value hides it.
		if (StaticBean.CenterLocation == 6 ) {
			bt_selfinfo.setVisibility(View.VISIBLE);
			bt_selfinfo.setImageResource(R.drawable.ic_mine);
			bt_selfinfo.setBackgroundResource(R.drawable.btn_back_bg);
		}else{
			bt_selfinfo.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载标题
	**/
	private void refreshTitle() {
		//社区是否显示
		if (StaticBean.IsShowCommunityName == 0 && !TextUtils.isEmpty(StaticBean.AppTitle)) {
			tvCommunityChange.setText(StaticBean.AppTitle);
		} else {
			//默认社区名称
			IdNameBean bean = CommonUtils.getDefaultCommunity(this);
			if (bean != null && !bean.getName().equals("")) {
				tvCommunityChange.setText(bean.getName());
			} else if (!TextUtils.isEmpty(StaticBean.TITLE)) {
				tvCommunityChange.setText(StaticBean.TITLE);
			} else {
				if (SharedUtil.getIsCommonVersion(this, true)) {
					tvCommunityChange.setText(com.umeng.umzid.R.string.app_name);
				} else {
					tvCommunityChange.setText(R.string.app_name_standard);
				}
			}
				
		}
	}

	@Override
	protected void onDestroy() {
		// mReceiver is null when onCreate took the restart path, so it is only unregistered when
		// setUpViewAndData registered it.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Both recognised values reset backToWhichPage to empty; any other value is kept.
		if ("home_page".equals(backToWhichPage)) {
			backToWhichPage = "";
		} else if ("shopping".equals(backToWhichPage)) {
			backToWhichPage = "";
		}

	}
	@Override
	public void onClick(View v) {
		// Only the marquee view and the title are handled; other ids fall through.
		switch (v.getId()) {
			case R.id.mMarqueView:
				intent = new Intent(getApplicationContext(), Home.class);
				startActivity(intent);
				break;
			case R.id.tvTitle://切换社区
				// Users who are not logged in get RegisterDialog. SwitchMode 0 clears
				// communityInfo and opens community selection; any other mode opens the
				// client-code list with request code 1.
				if (CommonUtils.isLogin()){
					if(StaticBean.SwitchMode == 0)
					{
						communityInfo = null;
						turnToSelectCommunity();
					}
					else
					{
						startActivityForResult(new Intent(BaseTabActivity.this, YJClientCodeList.class),1);
					}

				}else{
					startActivity(new Intent(getApplicationContext(), RegisterDialog.class));
				}

				break;
			
		}
	}
	/**
	 * 注册广播接收器
	 */
	protected void initBroadcastReceiver() {
		// The receiver is registered on the activity and unregistered in onDestroy. Of the ten
		// actions, only tabCode_change causes any work in MyBroadCast.
		mReceiver = new MyBroadCast();
		IntentFilter intentFilter = new IntentFilter("finishbind");
		intentFilter.addAction("finishchange");
		intentFilter.addAction("change_default_community");
		intentFilter.addAction("exit_login");
		intentFilter.addAction("property_company_id_changed");//物业公司变化
		intentFilter.addAction("login_success");
		intentFilter.addAction("service_type_changed");
		intentFilter.addAction("hujiaowuye");
		intentFilter.addAction("receiver_not_bind_client_code");//未绑定收发器
		intentFilter.addAction("tabCode_change");//菜单类型变化
		registerReceiver(mReceiver, intentFilter);

	}
	private MyBroadCast mReceiver;

	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finishbind".equals(intent.getAction())) {
			} else if ("finishchange".equals(intent.getAction())) {
			} else if ("change_default_community".equals(intent.getAction())) {
			//默认社区变化

			} else if ("property_company_id_changed".equals(intent.getAction())) {
			//物业公司ID变化

			} else if ("login_success".equals(intent.getAction())) {
				//登录成功
				
			} else if ("service_type_changed".equals(intent.getAction())) {
				//当前社区服务方式变化
				
			} else if ("hujiaowuye".equals(intent.getAction())) {
			}
			//菜单类型变化
			else if ("tabCode_change".equals(intent.getAction())) {
				// A menu-type change refreshes the title, the icon grid and the profile button in
				// the same way onStart does.
				refreshTitle();
				refreshMenu();
				setTitleStyle();
			}
		}
	}



	/**
	 * 解析获取切换的图片的URL数据;
	 * @param msg
	 */
	protected void parseUrl(String msg) {
		// Expects an object with a "List" array whose items carry PicUrl, LinkContentID and
		// LinkUrl; optString turns missing keys into "". adInfos is cleared only after the array
		// is read, so a body without "List" keeps the previous banners. A bad item stops the loop
		// and keeps only the entries before it.
		if (msg != null) {
			try {
				JSONObject outerObj = new JSONObject(msg);
				JSONArray arr = outerObj.getJSONArray("List");
				adInfos.clear();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					ADInfo info = new ADInfo();
					info.setUrl(obj.optString("PicUrl"));
					info.setContent(obj.optString("LinkContentID"));
					info.setLinkUrl(obj.optString("LinkUrl"));
					adInfos.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 设置图片到图片解码显示的控件
	 * @param cycleViewPager
	 */
	protected void setCycleImage(CycleViewPager cycleViewPager) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// The carousel height is set to 16:9 of the screen width using integer math; for example,
		// 1080 px wide gives 1080*9/16 = 607 px.
		cycleViewPager.getView().getLayoutParams().height = width*9/16;
		views.clear();
		// With n > 1 ads, views gets n + 2 images: the last ad, every ad in order, then the first
		// ad. For example, ads a, b, c give views c, a, b, c, a, while adInfos stays a, b, c.
		if(adInfos.size()>1) {
			views.add(ImageViewFactory.getImageView(this, adInfos
				.get(adInfos.size() - 1).getUrl()));
		
			for (int i = 0; i < adInfos.size(); i++) {
				views.add(ImageViewFactory.getImageView(this, adInfos.get(i)
					.getUrl()));
			}
		
			views.add(ImageViewFactory.getImageView(this, adInfos.get(0).getUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		}else if(adInfos.size()==1) {
			views.add(ImageViewFactory.getImageView(this, adInfos.get(0).getUrl()));
			cycleViewPager.setCycle(false);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		}else {
			// With no ads, a placeholder image with a null URL is added, plus an empty ADInfo, so
			// both lists hold one entry.
			views.add(ImageViewFactory.getImageView(this, null));
			cycleViewPager.setCycle(false);
			adInfos.add(new ADInfo());
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		}
		// Checked after the empty-case placeholder has been added, so wheel mode is on only when
		// there are at least two real ads.
		if(adInfos.size() > 1) {
			cycleViewPager.setWheel(true);
		}else {
			cycleViewPager.setWheel(false);
		}
		
		cycleViewPager.setTime(2000);
	}
	
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// adNewsId is stored before branching because parseHomeInfo reads it when the news
			// response arrives. Content "0" means a plain link: an http(s) LinkUrl opens in
			// LoadUrl, and otherwise a toast is shown unless the app is the NJ package. Any other
			// content is sent to getNewsInfoById as a news id.
			adNewsId = info.getContent();
			if("0".equals(info.getContent())) {
				if(!TextUtils.isEmpty(info.getLinkUrl())&&info.getLinkUrl().startsWith("http")) {
					Intent intent = new Intent(getApplicationContext(), LoadUrl.class);
					intent.putExtra("loadType", "");
					intent.putExtra("Tital", "详情");
					intent.putExtra("Url", info.getLinkUrl());
					startActivity(intent);
				}else {
					if(!CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity"))
						ToastUtil.toastShort(getApplicationContext(), "抱歉，没有广告链接");
				}
			}else {
				getNewsInfoById(info.getContent());
			}
		}
	};
	
	private String adNewsId;
	
	/**
	 * 
	 * function 用于从webservice获取图片的URL
	 * @param activity 
	 *             告诉WebService的上下文，方便检测网络连接和显示获取数据失败信息
	 * @param type
	 *             用于区分是哪个类型的图片
	 */
	protected void getUrlData(Activity activity, int type) {
		// USERID is parsed to an int and defaults to 0 when empty. num 1 in getValue makes a
		// successful reply arrive as Msg_Get_Picture_Url_Success; type selects which picture set
		// is returned.
		int userid =0;
		if(!TextUtils.isEmpty(StaticBean.USERID))
			userid=  Integer.valueOf(StaticBean.USERID);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userid);
			obj.put("UserToken",StaticBean.UserToken);
			obj.put("communityID",CommonUtils.getDefaultCommunityId(activity));
			obj.put("TypeID", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		getValue(StaticBean.URL, "http://tempuri.org/", "GetNewsPicsByTypeID", data, 1, handler);
	}
	
	protected void onImageViewClick(Activity activity, int id) {
		// Checks run in order: the company-member block list, then the YanMei-package verification
		// gate, and then the dispatch switch.
		if(StaticBean.IsCompanyMember) {
			for(int i=0; i<MemberCant.length; i++) {
				if(MemberCant[i]==id) {
					ToastUtil.toastShort(activity, "本账号不能使用该功能");
					return;
				}
			}
		}
		// The gate covers only the ids listed below. Statuses 1, 3 and 5 show a dialog and return;
		// any other non-zero status falls through to normal dispatch.
		if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YanMeiactivity")&&StaticBean.CustomerTempInfoStatus!=0) {
			if(id == R.drawable.zaixianbaoxiu || id ==R.drawable.tousu
				|| id == R.drawable.feiyongchajiao || id == R.drawable.yujiaowuyefei
				|| id == R.drawable.jiaotingchefei || id == R.drawable.yuekaxufei
				|| id == R.drawable.suoche || id == R.drawable.shouquanguanli
				|| id == R.drawable.bianmindianhua || id == R.drawable.fangketongxing 
				|| id == R.drawable.manyidudiaocha || id == R.drawable.tiaozaoshichang
				|| id == R.drawable.guanjiagoutong || id == R.drawable.jiaofeidingdan
				|| id == R.drawable.fuwudingdan || id == R.drawable.wodeyueka
				|| id == R.drawable.wodecheliang || id == R.drawable.biaoyang) {
				
				final YesNoDialog warnDialog = new YesNoDialog(this);
				// This third dialog button always leads to client-code binding, clearing
				// activities above it in the task.
				warnDialog.setOnSecenBtnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						warnDialog.dismiss();
						Intent intent2 = new Intent();
						intent2.setClass(getApplicationContext(), BindClientCode.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
					}
				});
				warnDialog.setOnYesBtnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						warnDialog.dismiss();
						Intent intent2 = new Intent();
						// Status 1 sends the yes button to an info-completion page in LoadUrl;
						// statuses 3 and 5 send it to client-code binding.
						if(StaticBean.CustomerTempInfoStatus == 1) {
							intent2.setClass(getApplicationContext(), LoadUrl.class);
							intent2.putExtra("loadType", "");
							intent2.putExtra("Tital", "完善信息");
							intent2.putExtra("Url", "jump_81.html?uid=");
						} else {
							intent2.setClass(getApplicationContext(), BindClientCode.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						startActivity(intent2);
					}
				});
				warnDialog.setOnNoBtnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						warnDialog.dismiss();
					}
				});
				
				if(StaticBean.CustomerTempInfoStatus == 1) {
					warnDialog.setInfo("请先完善信息", "");
					warnDialog.setBtnLabel("去完善", "取消");
					warnDialog.setSecenRes("去认证");
					warnDialog.show();
					return;
				} else if(StaticBean.CustomerTempInfoStatus == 3) {
					warnDialog.setInfo("信息审核中，审核通过后可使用该功能，请耐心等待", "");
					warnDialog.setBtnLabel("去认证", "取消");
					warnDialog.show();
					return;
				} else if(StaticBean.CustomerTempInfoStatus == 5) {
					warnDialog.setInfo("请在个人中心-住户认证进行认证后使用该功能", "");
					warnDialog.setBtnLabel("去认证", "取消");
					warnDialog.show();
					return;
				} 
			}
		}
		//点击的是另迁他处菜单
		switch (id) {
			//在线报修
			case R.drawable.zaixianbaoxiu:
				if(CommonUtils.isLogin()){
					intent = new Intent(getApplicationContext(),Repairs.class);
				}else{
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);

				break;
			
			//收费查交
			case R.drawable.feiyongchajiao:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), Arrearage_Quiry.class);
				}else{
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
			
			//缴停车费
			case R.drawable.jiaotingchefei:
				if(CommonUtils.isLogin()){
					intent = new Intent(getApplicationContext(), PayParkFeeActivity.class);
				}else{
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//预缴物业费	
			case R.drawable.yujiaowuyefei:
				if(CommonUtils.isLogin()){
				intent = new Intent(getApplicationContext(), PrepayPropertyFeeActivity.class);
				}else{
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);

				break;
			
			//月卡续费
			case R.drawable.yuekaxufei:
				if (CommonUtils.isLogin()) {
				intent = new Intent(getApplicationContext(), MonthCardRechargeActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//社区活动
			case R.drawable.shequhuodong:
				// The Home screen is shared by several content entries; the "type" extra selects
				// the category.
				intent = new Intent(getApplicationContext(), Home.class).putExtra("type", "sqhd");
				startActivity(intent);
				break;
			
			//商城
			case R.drawable.shangcheng:
				intent = new Intent(getApplicationContext(), Buy.class);//商城
				intent.putExtra("loadType", "goods_category");
				startActivity(intent);

				break;
				
			//新闻热点
			case R.drawable.xinwenredian:
				intent = new Intent(getApplicationContext(), Home.class).putExtra("type", "xwrd");
				startActivity(intent);
				break;

			//通知公告
			case R.drawable.tongzhigonggao:
				intent = new Intent(getApplicationContext(), Home.class).putExtra("type", "tzgg");
				startActivity(intent);
				break;

			//投诉
			case R.drawable.tousu:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), Complaint.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;

			//锁车
			case R.drawable.suoche:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), LockUnlockCarActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//社区店铺电商
			case R.drawable.zhoubianshangjia:
				intent = new Intent(getApplicationContext(), Buy.class);// 周边商家
				intent.putExtra("loadType", "around_seller");
				startActivity(intent);
				break;
				
			//便民电话
			case R.drawable.bianmindianhua:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), ConvenientPhoneActivity.class);
					intent.putExtra("FormWhichAcivity", "ConvenientPhone");
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
			
			//快递查询
			case R.drawable.kuaidichaxun:
				intent = new Intent(getApplicationContext(), DeliverListActivity.class);
				startActivity(intent);
				break;
			
			case R.drawable.kuaidichaxun1:
				intent = new Intent(getApplicationContext(), DeliverListActivity.class);
				startActivity(intent);
				break;
				
			//周边
			case R.drawable.zhoubian:
				intent = new Intent(getApplicationContext(), HouseRentAndSellActivity1.class);
				startActivity(intent);
				break;
			
			//房屋租售	
			case R.drawable.fangwuzushou:
				intent = new Intent(getApplicationContext(), HouseRentAndSellActivity1.class);
				startActivity(intent);
				break;
			
			//跳蚤市场
			case R.drawable.tiaozaoshichang: 
				// ACTNUM and RETURNS are reset before the login check, so they are reset even when
				// the user is sent to registration.
				StaticBean.ACTNUM = 0;
				StaticBean.RETURNS = false;
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), FleaMarketActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//物业紧急电话
			case R.drawable.wuyedianhua:
				if (CommonUtils.isLogin()) {
					// Sends the hujiaowuye broadcast instead of starting a screen; this class's
					// own receiver matches that action but does nothing with it.
					sendBroadcast(new Intent("hujiaowuye"));
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
					startActivity(intent);
				}
				break;
				
			//管家沟通
			case R.drawable.guanjiagoutong:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), LoadUrl.class);
					intent.putExtra("Tital", "管家沟通");
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//缴费订单
			case R.drawable.jiaofeidingdan:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), PaymentBillActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//服务订单
			case R.drawable.fuwudingdan:
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), Apply_Complaint.class);
					intent.putExtra("type", "服务申请单");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
			
			//我
			case R.drawable.wode:
				// The "wode" entry sends the tab_wode broadcast rather than starting an activity.
				intent = new Intent("tab_wode");
				sendBroadcast(intent);
				break;
				
			//温馨提示
			case R.drawable.wenxintishi:
				intent = new Intent(getApplicationContext(), Home.class).putExtra("type", "wxts");
				startActivity(intent);
				break;
				
			//养老服务
			case R.drawable.yanglaofuwu: 
				// Only shows a dialog; no screen is opened.
				CommonUtils.showNotOpenDoorDialog(this, "功能开发中，敬请期待!");
				break;
				
			//政府事务
			case R.drawable.zhenfushiwu:
				intent = new Intent(getApplicationContext(), Home.class).putExtra("type", "zfsw");
				startActivity(intent);
				break;
			
			//门禁授权管理
			case R.drawable.shouquanguanli:
				if(CommonUtils.isLogin()){
					// IsHaikangVisitor chooses between the combined visitor-pass screen and
					// access-authorisation management.
					if(StaticBean.IsHaikangVisitor) {
						intent = new Intent(getApplicationContext(), VisitorPassPolyActivity.class);
					} else {
						intent = new Intent(getApplicationContext(), AuthorManagerActivity.class);
					}
				}else{
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
			//开门
			case R.drawable.kaimen:
				// The network is checked before login, so with no connection nothing opens, not
				// even registration.
				if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
					ToastUtil.toastShort(getApplicationContext(), "没有连接网络");
					return;
				}
				if(CommonUtils.isLogin()){
					intent = new Intent(getApplicationContext(), OpenDoorActivity.class);
				}else{
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
			break;
				
			case R.drawable.wodeyueka:
			if(CommonUtils.isLogin()){
				intent = new Intent(getApplicationContext(), MyMonthCardActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
				
			case R.drawable.wodecheliang:
			if(CommonUtils.isLogin()){
				intent = new Intent(getApplicationContext(), MyCarManageActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
				
			//满意度调查
			case R.drawable.manyidudiaocha: 
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), SatisfactionResearchActivityOne.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//表扬
			case R.drawable.biaoyang: 
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), PraiseActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			//访客通行
			case R.drawable.fangketongxing: 
				if (CommonUtils.isLogin()) {
					intent = new Intent(getApplicationContext(), VisitorPassActivity.class);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
				
			// Fixed LoadUrl pages with their own titles, opened without a login check.
			case R.drawable.goudianyingpiao:
				intent = new Intent(getApplicationContext(), LoadUrl.class);
				intent.putExtra("Tital", "购电影票");
				intent.putExtra("Url", "http://www.partner-shop.example:8082?id=3");
				startActivity(intent);
				break;
				
			case R.drawable.huafeichongzhi:
				intent = new Intent(getApplicationContext(), LoadUrl.class);
				intent.putExtra("Tital", "话费充值");
				intent.putExtra("Url", "http://www.partner-shop.example:8082/?id=2");
				startActivity(intent);
				break;
				
			default:
				break;
		}
	}

	/**
	 * 获取图片详情的URL
	 * 
	 * @param obj
	 */
	private void getNewsInfoById(String obj) 
	{
		// The progress dialog started here is dismissed in handleMessage, which stops it for every
		// message the handler receives.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在努力加载...");
		JSONObject jso = new JSONObject();
		try
		{
			// UserId is parsed from USERID and defaults to 0 when empty; the news id is sent as
			// the string taken from the banner.
			jso.put("UserId",!TextUtils.isEmpty(StaticBean.USERID)? Integer.parseInt(StaticBean.USERID):0);
			jso.put("UserToken", StaticBean.UserToken);
			jso.put("NewsId", obj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		final String strEntity = jso.toString();
		// The web-service call blocks, so it runs on a new thread and delivers its result to
		// handler with code Msg_Get_Ad_Link_Content.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetNewsInfo", strEntity, Msg_Get_Ad_Link_Content, handler);
			}
		}).start();
		
	}
	
	private void parseHomeInfo(String msg) 
	{
		// Builds a HomeBean from the detail response and the adNewsId saved by the banner click,
		// then opens Home_Info_Show. A JSON error or a non-numeric adNewsId is caught and printed,
		// and no screen opens.
		if(!TextUtils.isEmpty(msg))
		{
			JSONObject outerObj;
			try
			{
				outerObj = new JSONObject(msg);

				HomeBean homeBean=new HomeBean();
				homeBean.setContentID(Integer.parseInt(adNewsId));
				homeBean.setHtitle(outerObj.optString("Title"));
				homeBean.setHinfo(outerObj.optString("Content"));
				homeBean.setHdate(outerObj.optString("Date"));

				homeBean.sethIsActivity(outerObj.optBoolean("IsActivity"));
				homeBean.sethSignupStartTime(outerObj.optString("ActivityBeginTime"));
				homeBean.sethSignupEndTime(outerObj.optString("ActivityEndTime"));
				homeBean.sethCategoryName(outerObj.optString("CategoryName"));
				Intent intent = new Intent(getApplicationContext(), Home_Info_Show.class);
				intent.putExtra("HomeBean", homeBean);
				// Clears activities above an existing Home_Info_Show in the task before showing
				// the new detail.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Created during construction without a Looper argument, so it runs on the activity's main
	 * thread and lets worker-thread results update views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			//获取图片地址数据成功
				case Msg_Get_Picture_Url_Success:
				
					parseUrl((String) msg.obj);
					setCycleImage(cycleViewPager);
					break;
				case Msg_Get_Ad_Link_Content:
					parseHomeInfo(msg.obj.toString());
					break;
				// Code 107 is the failure message posted by getValue; its text is shown as a
				// toast.
				case 107:
					ToastUtil.toastShort(BaseTabActivity.this, msg.obj+"");
					break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 
	 * @param urls
	 *            个url地址
	 * @param nameSpaces
	 *            WebService的命名空间
	 * @param methodNames
	 *            WebService的方法名
	 * @param paramss
	 *            WebService的参数
	 * @param num
	 *        	当前url处于序列中的哪一个
	 * @param handler
	 */
	private void getValue(final String urls, final String nameSpaces,
                          final String methodNames, final String paramss, final int num,
                          final Handler handler) {
	
		// The web-service call runs on a new thread. A reply counts as success only when the
		// "IsSuccess" string equals "true", and only num 1 posts a message. A false reply posts
		// 107; a null or empty body or any exception posts nothing.
		new Thread(new Runnable() {
			public void run() {
				try {
					String msg = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames,
							paramss);

					if (msg != null && !msg.equals("")) {
						try {
							JSONObject JObject = new JSONObject(msg);
							String IsSuccess = JObject.optString("IsSuccess");
							String errMsg = JObject.optString("ErrorMessage");
							if (IsSuccess.equals("true")) {
								switch (num) {
					
								case 1:
									handler.obtainMessage(Msg_Get_Picture_Url_Success, msg).sendToTarget();
									break;

								default:
									break;
								}
							} else {
								handler.obtainMessage(107, "获取信息失败").sendToTarget();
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
	
	
	
	private final int Msg_Get_Phone=102;

	/**
	 * 根据逗号分隔的菜单编号生成菜单图标列表
	 */
	protected void getImageViewList(String ids) {
		// Codes map one by one to icons in their given order, and duplicates add the icon twice;
		// for example, "1,9,9" gives feiyongchajiao, zaixianbaoxiu, zaixianbaoxiu. Codes 19 and 25
		// and any unlisted code add nothing. Codes are not trimmed, so " 9" matches nothing.
		imgsShow.clear();
		if(!TextUtils.isEmpty(ids)){
			String[] idStrs=ids.split(",");
			for(int i=0;i<idStrs.length;i++){
				String idStr=idStrs[i];
				if("1".equals(idStr)){
					imgsShow.add(R.drawable.feiyongchajiao);
				}else if("2".equals(idStr)){
					imgsShow.add(R.drawable.yujiaowuyefei);
				}else if("3".equals(idStr)){
					imgsShow.add(R.drawable.jiaotingchefei);
				}else if("4".equals(idStr)){
					imgsShow.add(R.drawable.yuekaxufei);
				}else if("5".equals(idStr)){
					imgsShow.add(R.drawable.suoche);
				}else if("6".equals(idStr)){
					imgsShow.add(R.drawable.kaimen);
				}else if("7".equals(idStr)){
					imgsShow.add(R.drawable.shouquanguanli);
				}else if("9".equals(idStr)){
					imgsShow.add(R.drawable.zaixianbaoxiu);
				}else if("10".equals(idStr)){
					imgsShow.add(R.drawable.tousu);
				}else if("11".equals(idStr)){
					imgsShow.add(R.drawable.biaoyang);
				}else if("12".equals(idStr)){
					imgsShow.add(R.drawable.bianmindianhua);
				}else if("13".equals(idStr)){
					imgsShow.add(R.drawable.fangketongxing);
				}else if("14".equals(idStr)){
					imgsShow.add(R.drawable.manyidudiaocha);
				}else if("15".equals(idStr)){
					imgsShow.add(R.drawable.kuaidichaxun);
				}else if("16".equals(idStr)){
					imgsShow.add(R.drawable.tiaozaoshichang);
				}else if("18".equals(idStr)){
					imgsShow.add(R.drawable.fangwuzushou);
				}else if("19".equals(idStr)){

				}else if("20".equals(idStr)){
					imgsShow.add(R.drawable.xinwenredian);
				}else if("21".equals(idStr)){
					imgsShow.add(R.drawable.tongzhigonggao);
				}else if("22".equals(idStr)){
					imgsShow.add(R.drawable.shequhuodong);
				}else if("23".equals(idStr)){
					imgsShow.add(R.drawable.wenxintishi);
				}else if("24".equals(idStr)){
					imgsShow.add(R.drawable.shangcheng);
				}else if("25".equals(idStr)){

				}else if("26".equals(idStr)){
					imgsShow.add(R.drawable.zhenfushiwu);
				}else if("27".equals(idStr)){
					imgsShow.add(R.drawable.guanjiagoutong);
				}else if("28".equals(idStr)){
					imgsShow.add(R.drawable.jiaofeidingdan);
				}else if("30".equals(idStr)){
					imgsShow.add(R.drawable.fuwudingdan);
				}else if("34".equals(idStr)){
					imgsShow.add(R.drawable.wodeyueka);
				}else if("35".equals(idStr)){
					imgsShow.add(R.drawable.wodecheliang);
				}else if("42".equals(idStr)){
					imgsShow.add(R.drawable.wuyedianhua);
				}else if("43".equals(idStr)){
					imgsShow.add(R.drawable.wode);
				} 

			}
		} 
		//以下属于定制版
		if(getClass().getSimpleName().equals("FirstActivity")) {
			if(CommonUtils.pageNameBl(this,"com.lanvezo.XFHactivity")) {
				imgsShow.add(R.drawable.yanglaofuwu);
			} else if(CommonUtils.pageNameBl(this, "com.lanvezo.ZYactivity")) {
				
			}
		}
	}

	//子类传入的Activity的名字，用于从不同的SharedUtil中获取不同的TabMenuCodes
	protected abstract String getActivityName();
	
	/**
	 * Called once from setUpViewAndData after initView and before the receiver is registered.
	 */
	protected abstract void initData();


	
}
