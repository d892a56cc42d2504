/*
 * A community screen that shows a cycling ad banner and two short news lists, one for the "tzgg"
 * type and one for "bl_sqhd". setUpViewAndData builds the views and starts three background
 * web-service requests: ad pictures with TypeID 400, and one news list per type. Each worker
 * thread posts its result to the main-thread handler, which parses it and fills the banner or a
 * list. Tapping an ad either opens its link in LoadUrl or fetches the linked article and opens it
 * in Home_Info_Show. A registered receiver reloads the banner on some login and community
 * broadcasts.
 */
package com.mitevia.jzsq.activity.najin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ScrollNewsAdapter;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CannotScrollListView;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.ImageViewFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//社区
public class NajinShequ extends BaseActivity {
	private static final String tag = NajinShequ.class.getSimpleName();
	/**
	 * Sent as TypeID in the picture request; getValue posts a successful reply only when its num
	 * equals 400, so this value and that check must change together.
	 */
	private final int Ad_Pic_Type_Top = 400;
	
	private final int Msg_Get_Picture_Url_Success = 10;
	private final int Msg_Get_Ad_Link_Content = 13;
	
	/**
	 * Parsed banner entries, kept in the same order as the pages passed to the pager; also handed
	 * to the pager with the click listener.
	 */
	private List<ADInfo> adInfos = new ArrayList<ADInfo>();
	private CycleViewPager cycleViewPager;
	/**
	 * Image pages for the pager, rebuilt from adInfos on each banner load.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Banner height at a 16:9 ratio of the width held in DisplayUtil.DisplayWidth when the
	 * activity is constructed; for a width of 1080 this is 9720 / 16 = 607 after integer division.
	 */
	private int imageheight = DisplayUtil.DisplayWidth * 9 / 16;

	
	private TextView txtname;
	private View Topview;
	private LinearLayout lyNews_GG;
	private LinearLayout lyNews_HD;
	private TextView tvToNews_GG;
	private TextView tvToNews_HD;
	private CannotScrollListView lvNews_GG;
	private CannotScrollListView lvNews_HD;
	
	private int index_GG=0;
	private int index_HD=0;
	private static final int ScrollTime=5000;
	private final int Msg_Scroll_NewsGG_To_Next=21;
	private final int Msg_Scroll_NewsHD_To_Next=22;
	private List<HomeBean> newsList_GG = new ArrayList<HomeBean>();
	private List<HomeBean> newsList_HD = new ArrayList<HomeBean>();
	/**
	 * Request selectors for getDatas and invokeWebService; they choose the typeName sent and which
	 * list and message the reply goes to.
	 */
	private static final  int DataType_GG=10;
	private static final  int DataType_HD=11;
	private final int Msg_Get_Notice_GG = 101;
	private final int Msg_Get_Notice_HD = 102;
	private View layTopMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_najinshequ);
		initView();
		// The three requests run on separate threads, so their replies can reach the handler in
		// any order; each has its own case.
		getUrlData(this.Ad_Pic_Type_Top);
		getDatas(DataType_GG);
		getDatas(DataType_HD);
		
		// The receiver is registered for eight actions, but onReceive acts on only four of them.
		mReceiver = new MyBroadCast();
		IntentFilter myIntentFilter = new IntentFilter("finishbind"); // 绑定成功
		myIntentFilter.addAction("finishchange");// 业主信息修改成功
		myIntentFilter.addAction("change_default_community");// 更换社区成功
		myIntentFilter.addAction("exit_login");// 退出登录成功
		myIntentFilter.addAction("property_company_id_changed");// 物业公司id改变
		myIntentFilter.addAction("login_success");// 登录成功广播
		myIntentFilter.addAction("service_type_changed");// 服务的类型切换
		myIntentFilter.addAction("hujiaowuye");
		registerReceiver(mReceiver, myIntentFilter);// 注册广播
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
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
	
	private void initView() {
		// The status-bar spacer is sized to the real status bar height so the content below starts
		// under it.
		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)findViewById(R.id.Topview).getLayoutParams();
		Topview=findViewById(R.id.Topview);
		layoutParams.height= BarUtils.getStatusBarHeight(this);
		Topview.setLayoutParams(layoutParams);

		layTopMenu=findViewById(R.id.layTopMenu);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lyNews_GG=(LinearLayout)findViewById(R.id.lyNews_GG);
		lyNews_HD=(LinearLayout)findViewById(R.id.lyNews_HD);
		tvToNews_GG=(TextView)findViewById(R.id.tvToNews_GG);
		tvToNews_HD=(TextView)findViewById(R.id.tvToNews_HD);
		// Both "more" links open Home with the same type codes that getDatas sends as typeName.
		tvToNews_GG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Home.class);
				i.putExtra("type", "tzgg");
				startActivity(i);
			}
		});		
		tvToNews_HD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Home.class);
				i.putExtra("type", "bl_sqhd");
				startActivity(i);
			}
		});	

		txtname=(TextView)this.findViewById(R.id.tvTitle);
		txtname.setText("招商");
		
		lvNews_GG=(CannotScrollListView)findViewById(R.id.lvNews_GG);
		lvNews_GG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i=new Intent(NajinShequ.this, Home_Info_Show.class);
				// The modulo keeps the index inside the list if the row position is at or above
				// the list size; for example, position 5 with 3 items reads item 2.
				i.putExtra("HomeBean",  (Serializable)newsList_GG.get(position%newsList_GG.size()));
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		lvNews_HD=(CannotScrollListView)findViewById(R.id.lvNews_HD);
		lvNews_HD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i=new Intent(NajinShequ.this, Home_Info_Show.class);
				i.putExtra("HomeBean",  (Serializable)newsList_HD.get(position%newsList_HD.size()));
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);				
			}
		});

	}	

	/**
	 * Handler() binds to the looper of the thread that constructs the activity, so handleMessage
	 * runs there even when worker threads post the messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, the article's or its failure (107, 103), closes the loading dialog an ad
			// tap opened.
			stopProgressDialog();
			switch (msg.what) {
			case Msg_Get_Ad_Link_Content:
				parseHomeInfo(msg.obj.toString());
				break;
			// msg.obj is the full JSON reply string; parseUrl must fill adInfos before
			// setCycleImage builds the pages from it.
			case Msg_Get_Picture_Url_Success:
				parseUrl((String) msg.obj);
				setCycleImage();
				break;
			case Msg_Get_Notice_GG:
				// The worker thread assigns newsList_GG before it sends this message, so the
				// adapter sees the new list.
				ScrollNewsAdapter adapter= new ScrollNewsAdapter(NajinShequ.this,newsList_GG);
				lvNews_GG.setAdapter(adapter);
				
				startNewsGGScrollTask();
				lyNews_GG.setVisibility(View.VISIBLE);
				// Each row is given 80dp, so three notices make the list 240dp tall; with no items
				// the section is hidden and the list set to zero height.
				if(newsList_GG!=null&&newsList_GG.size()>0){	
					LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)lvNews_GG.getLayoutParams();
					layoutParams.height=CommonUtils.dip2px(NajinShequ.this, 80*newsList_GG.size());
					lvNews_GG.setLayoutParams(layoutParams);
				}else{
					lyNews_GG.setVisibility(View.GONE);
					lvNews_GG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				}
				break;
			case Msg_Get_Notice_HD:
				ScrollNewsAdapter adapter1= new ScrollNewsAdapter(NajinShequ.this,newsList_HD);
				lvNews_HD.setAdapter(adapter1);
				
				startNewsHDScrollTask();
				lyNews_HD.setVisibility(View.VISIBLE);
				if(newsList_HD!=null&&newsList_HD.size()>0){				
					LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)lvNews_HD.getLayoutParams();
					layoutParams.height=CommonUtils.dip2px(NajinShequ.this, 80*newsList_HD.size());
					lvNews_HD.setLayoutParams(layoutParams);
				}else{
					lyNews_HD.setVisibility(View.GONE);
					lvNews_HD.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Resets the position to the first row each time a new list is bound.
	 */
	private void startNewsGGScrollTask() {
		index_GG = 0;
		lvNews_GG.setSelection(index_GG);
	
	}
	private void startNewsHDScrollTask() {
		index_HD = 0;
		lvNews_HD.setSelection(index_HD);

	}

	/**
	 * Shared by the request builders; each builder sets both fields before it sends its request.
	 */
	private String nameSpace;
	private String methodName;

	private void getUrlData(int type) {
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsPicsByTypeID";
		// An empty USERID is sent as 0.
		int userid = 0;
		if (!TextUtils.isEmpty(StaticBean.USERID)) {
			userid = Integer.valueOf(StaticBean.USERID);
		}
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("userid", userid);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("communityID",CommonUtils.getClientCodeCommunityId(this));
			jsonObject.put("TypeID", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String weatherParam = jsonObject.toString();
		getValue(StaticBean.URL, nameSpace, methodName, weatherParam,
				type);
	}

	/**
	 * A null or empty reply, or IsSuccess other than "true", posts 107 with a failure text, and
	 * the handler has no case for 107. A reply that fails to parse posts nothing at all.
	 */
	public void getValue(final String urls, final String nameSpaces,
						 final String methodNames, final String paramss, final int num) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String object = WebServiceUtil.CallWebService(urls,
							nameSpaces, methodNames, paramss);
					if (object==null||object.equals("")) {
						handler.obtainMessage(107, "获取广告失败").sendToTarget();
						return;
					}
					try {

						JSONObject jsonObject = new JSONObject(object);
						String IsSuccess = jsonObject.optString("IsSuccess");
						String errorstr = jsonObject
								.optString("ErrorMessage");
						boolean isorno = false;
						if (IsSuccess.equals("true"))
							isorno = true;
						if (isorno) {
							// For a num other than 400, a successful reply posts no message.
							if (num == 400) {
								handler.obtainMessage(
										Msg_Get_Picture_Url_Success, object)
										.sendToTarget();
							}
						} else {
							handler.obtainMessage(107, "获取广告失败")
									.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * Maps each element of the "List" array to an ADInfo: PicUrl becomes the url, LinkContentID
	 * the content and LinkUrl the link. optString gives "" for a missing key.
	 */
	protected void parseUrl(String result) {
		if (result != null) {
			try {

				JSONObject jsonObject = new JSONObject(result);

				JSONArray jsonArray = jsonObject.getJSONArray("List");
				// The clear comes after getJSONArray, so a reply without "List" leaves the
				// previous entries in place.
				adInfos.clear();
				ADInfo info1 = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					info1 = new ADInfo();
					info1.setUrl(jsonObject1.optString("PicUrl"));
					info1.setContent(jsonObject1.optString("LinkContentID"));
					info1.setLinkUrl(jsonObject1.optString("LinkUrl"));
					adInfos.add(info1);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	// 设置循环图片
	private void setCycleImage() {
		// The pager is a fragment in the layout and is looked up again on every banner load.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);

		cycleViewPager.getView().getLayoutParams().height = imageheight;

		views.clear();
		// With more than one ad, the pages are padded with a copy of the last ad at the front and
		// of the first ad at the end. Ads A, B, C become pages C, A, B, C, A, five pages for three
		// entries.
		if (this.adInfos.size() > 1) {
			views.add(ImageViewFactory.getImageView(this,
					this.adInfos.get(this.adInfos.size() - 1).getUrl()));

			for (int i = 0; i < this.adInfos.size(); i++) {
				views.add(ImageViewFactory.getImageView(this,
						this.adInfos.get(i).getUrl()));
			}
			views.add(ImageViewFactory.getImageView(this, this.adInfos.get(0)
					.getUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		} else if (this.adInfos.size() == 1) {
			views.add(ImageViewFactory.getImageView(this, this.adInfos.get(0)
					.getUrl()));
			cycleViewPager.setCycle(false);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		} else {
			views.add(ImageViewFactory.getImageView(this, null));
			cycleViewPager.setCycle(false);
			// With no ads, one placeholder page is shown and an empty ADInfo is added, so adInfos
			// and views each hold one entry.
			adInfos.add(new ADInfo());
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		}
		// The size check runs after the placeholder may have been added; an empty reply still
		// counts as one entry here.
		if (this.adInfos.size() > 1) {
			cycleViewPager.setWheel(true);
		} else {
			cycleViewPager.setWheel(false);
		}
		cycleViewPager.setTime(2000);

	}

	private String adNewsId;
	/*
	 * 广告事件设置 URL 广告 新闻 活动
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// The content is stored before any request, because parseHomeInfo later reads it as
			// the article id.
			adNewsId = info.getContent();
			// A LinkContentID of "0" means the ad has no article and only its LinkUrl is used. A
			// link that begins with "https" also passes the "http" prefix check.
			if ("0".equals(info.getContent())) {
				// url 可能为空可能为连接
				if (TextUtils.isEmpty(info.getLinkUrl())
						|| !(info.getLinkUrl().startsWith("http"))) {
					// The "no link" toast is suppressed when CommonUtils.pageNameBl matches
					// "com.lanvezo.NJactivity".
					if (!CommonUtils.pageNameBl(getApplicationContext(),
							"com.lanvezo.NJactivity")) {
						ToastUtil.toastShort(getApplicationContext(),
								"抱歉，没有广告链接");
					}
				} else {
					Intent i = new Intent(getApplicationContext(),
							LoadUrl.class);
					i.putExtra("loadType", "");
					i.putExtra("Tital", "详情");
					i.putExtra("Url", info.getLinkUrl());
					startActivity(i);
				}
			} else {
				// Any other content value is treated as an article id and fetched.
				getNewsInfoById(info.getContent());
			}
		}
	};

	// 查看文章详情
	private void getNewsInfoById(final String newid) {
		// With no network, the method returns before opening the loading dialog, so no dialog
		// waits for a reply.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog("正在努力加载...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsInfo";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("UserId",
							!TextUtils.isEmpty(StaticBean.USERID) ? Integer
									.parseInt(StaticBean.USERID) : 0);
			jsonObject.put("UserToken", StaticBean.UserToken);
			jsonObject.put("NewsId", newid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = jsonObject.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The handler and code 13 are passed on, so the reply reaches the handler's
				// Msg_Get_Ad_Link_Content case, which then calls parseHomeInfo.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, param,
						Msg_Get_Ad_Link_Content, handler);
			}
		}).start();
	}

	// 将文章信息保存到HomeBean对象中，跳转到详情页面显示
	private void parseHomeInfo(String result) {
		// An empty reply opens nothing; the handler has already closed the loading dialog.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				HomeBean bean = new HomeBean();
				// adNewsId is the LinkContentID of the last clicked ad, set before the request
				// starts; a non-numeric id throws NumberFormatException, which has its own catch.
				bean.setContentID(Integer.parseInt(adNewsId));
				bean.setHtitle(jsonObject.optString("Title"));
				bean.setHinfo(jsonObject.optString("Content"));
				bean.setHdate(jsonObject.optString("Date"));
				bean.sethIsActivity(jsonObject.optBoolean("IsActivity"));
				bean.sethSignupStartTime(jsonObject.optString("ActivityBeginTime"));
				bean.sethSignupEndTime(jsonObject.optString("ActivityEndTime"));
				bean.sethCategoryName(jsonObject.optString("CategoryName"));
				Intent i = new Intent(getApplicationContext(),
						Home_Info_Show.class);
				// The bean is built from the reply's title, content, date and activity fields,
				// with adNewsId as its content id, and then shown by the detail screen.
				i.putExtra("HomeBean", bean);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		}
	}

	
	/**
	 * With no network, a toast is shown and that section is never filled; its layout stays as
	 * defined in XML.
	 */
	private void getDatas(int DataType) {
	
		if (!CommonUtils.isNetworkAvailable(NajinShequ.this)) {
			ToastUtil.toastShort(NajinShequ.this, "没有连接网络");
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsList";

		int userId = 0;
		if (!TextUtils.isEmpty(StaticBean.USERID)) {
			userId = Integer.valueOf(StaticBean.USERID);
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", userId);
			jsonObject.put("UserToken", StaticBean.UserToken);
			// Any DataType other than DataType_GG requests "bl_sqhd".
			if(DataType==DataType_GG)
				jsonObject.put("typeName", "tzgg");
			else
				jsonObject.put("typeName", "bl_sqhd");
			jsonObject.put("pageNumber", 0);
			// pageNumber 0 asks for the first page only; the community id comes from the stored
			// client community info.
			jsonObject.put("communityID",CommonUtils.getClientCodeCommunityInfo(NajinShequ.this).getId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String param = jsonObject.toString();
		LogUtil.e("-----getDatas-----"+"param="+param );
		
		
		invokeWebService(  StaticBean.URL, nameSpace, methodName,   param, DataType);
	}
	/**
	 * Only a non-null reply whose IsSuccess is "true" updates a list and posts its message. Any
	 * other outcome posts nothing, so the previous list and layout stay.
	 */
	private void invokeWebService(final String url, final String nameSpace,
								  final String methodName, final String param, final int DataType) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String object = WebServiceUtil.CallWebService(url,
							nameSpace, methodName,  param);
					if (object != null) {
						try {
							JSONObject jsonObject = new JSONObject(object);
							String IsSuccess = jsonObject.optString("IsSuccess");
							// HomeUtils.getCity parses the whole reply into the list for the
							// requested type, replacing the list object rather than changing it.
							if (IsSuccess.equals("true")) {
								if (DataType == DataType_GG) {
									newsList_GG = HomeUtils.getCity(object);
									handler.sendEmptyMessage(Msg_Get_Notice_GG);
								} else if (DataType == DataType_HD) {
									newsList_HD = HomeUtils.getCity(object);
									handler.sendEmptyMessage(Msg_Get_Notice_HD);
								}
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

	
	private MyBroadCast mReceiver;

	/**
	 * Broadcasts registered with registerReceiver without a handler are delivered on the main
	 * thread, so getUrlData is called there.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Bind, owner-info change, community change and logout each reload only the ad
				// banner; the news lists are not requested again. The other four registered
				// actions are ignored.
				if ("finishbind".equals(intent.getAction())
						|| "finishchange".equals(intent.getAction())) {// 绑定成功
					getUrlData(Ad_Pic_Type_Top);
				} else if ("change_default_community".equals(intent.getAction())) {// 更换社区成功
					getUrlData(Ad_Pic_Type_Top);
				} else if ("exit_login".equals(intent.getAction())) {// 退出登录成功
					getUrlData(Ad_Pic_Type_Top);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

		
}
