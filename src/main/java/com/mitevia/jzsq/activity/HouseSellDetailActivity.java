/*
 * Shows the details of one listing for sale, fetched from the web service and then decorated with
 * a picture carousel. setUpViewAndData reads the house ID, creates the main-thread Handler and
 * starts the detail request on a background thread. A 105 reply is parsed into houseInfo, the
 * screen is filled, and getUrlData requests the picture URLs. Those URLs come back through the
 * same Handler, are turned into ADInfo entries by SQTUtil.getAdUrlList, and are shown by
 * setCycleImage. Only this Handler ever touches the views; the worker threads only post messages
 * to it.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.HouseBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.ImageViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseSellDetailActivity extends BaseActivity implements View.OnClickListener{

	private static final String tag = HouseSellDetailActivity.class.getSimpleName();
	/**
	 * Read from the "houseId" intent extra, with -1 when it is absent, and sent as the request's
	 * "ID".
	 */
	private int houseId;
	private CustomProgressDialog progressDialog;
	private String methodName;
	private String nameSpace;
	private HouseBean houseInfo;
	private Handler handler;
	/**
	 * The what-code for a successful picture-list reply, kept apart from the 103, 105 and 107
	 * codes.
	 */
	private final int Msg_Get_Picture_Url_Success = 1;

	private TextView tvTitle,tvTotalPrice,tvHouseUnitPrice,tvHouseType,tvHouseArea,tvHouseFloor,tvHouseDecoration,
	tvHouseDirection,tvHouseYear,tvCommunityName,tvAddress,tvHouseDescribe;
	private WebView wvHouseEquipment;
	private View layCallPhone,layFragmentPic;
	private ImageButton ibBack;
	
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Not initialised here; each picture reply replaces it with the list SQTUtil.getAdUrlList
	 * builds.
	 */
	private List<ADInfo> adInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_house_sell_detail);
		houseId = getIntent().getIntExtra("houseId", -1);
		initViewAndSetListener();	
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismisses the progress dialog for every message, picture replies included.
				stopProgressDialog();
				switch (msg.what) {
				case 105:						
					parseHouseSellInfo((String)msg.obj);
					break;

				case 103:
					ToastUtil.toastShort(HouseSellDetailActivity.this, "没有进行住户认证");
					break;
				case 107:
					ToastUtil.toastShort(HouseSellDetailActivity.this, "" + msg.obj);
					break;
				case Msg_Get_Picture_Url_Success:
					// houseInfo is set at this point, because the picture request is started only
					// after a successful parse in parseHouseSellInfo.
					adInfos = SQTUtil.getAdUrlList((String) msg.obj, houseInfo.getPictureId());
					setCycleImage();
					break;
				}
			}
			
		};
		// Must come after the Handler assignment above, because the request thread posts its
		// result to that field.
		getHouseSellDetailInfo();
	}
		
		/**
		 * More than one image gives n+2 pager views with the last image copied to the front and
		 * the first to the back. For example, A, B gives B, A, B, A. Looping and auto-scroll are
		 * enabled only in that case. One image gives a single non-looping view, and an empty list
		 * hides the picture area.
		 */
		private void setCycleImage(){
			cycleViewPager = (CycleViewPager)
					getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
			//隐藏图片
					if (CommonUtils.isEmpty(adInfos)) {
				layFragmentPic.setVisibility(View.GONE);
			}else {
				if (adInfos.size() > 1) { // 多张图片
					views.add(ImageViewFactory.getFitCenterImageView(this, adInfos.get(adInfos.size() - 1).getUrl()));
					for (int i = 0; i < adInfos.size(); i++) {
						views.add(ImageViewFactory.getFitCenterImageView(this, adInfos.get(i).getUrl()));
					}
					views.add(ImageViewFactory.getFitCenterImageView(this, adInfos.get(0).getUrl()));
					// 设置循环，在调用setData方法前调用
					cycleViewPager.setCycle(true);

					cycleViewPager.setData(views, adInfos,
							mAdCycleViewListener);

			} else if (adInfos.size() == 1) { // 一张图片
				views.add(ImageViewFactory.getFitCenterImageView(this, adInfos.get(0).getUrl()));
				cycleViewPager.setCycle(false);
				
				cycleViewPager.setData(views, adInfos,
						mAdCycleViewListener);
			}
			if (adInfos.size() > 1) {

				cycleViewPager.setWheel(true);
			} else {

				cycleViewPager.setWheel(false);
			}
			
			// Centring the indicator is reached only when the image list is non-empty.
			cycleViewPager.setIndicatorCenter();
			
		}
			
	}
	
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View view) {
		}
	};
	
	private void parseHouseSellInfo(String result){
		try {
			// On a parse failure houseInfo may stay null and the screen is then left unfilled.
			houseInfo = SQTUtil.getHouseRnetDetail(result, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (houseInfo == null) {
			return;
		}
		// Empty-string concatenation converts the total price to text.
		tvTotalPrice.setText(""+houseInfo.getTotalPrice());
		// The unit-price view is filled from getRentPrice() plus a per-square-metre suffix.
		tvHouseUnitPrice.setText(""+houseInfo.getRentPrice()+"元/平方");
		tvHouseType.setText(houseInfo.getHouseType()+"室");
		tvHouseArea.setText(houseInfo.getHouseArea()+"平米");
		tvHouseFloor.setText(houseInfo.getHouseFloor());
		tvHouseDecoration.setText(houseInfo.getHouseDecoration());
		tvHouseDirection.setText(houseInfo.getHouseDirection());
		
		
		tvHouseYear.setText(houseInfo.getHouseYear());
		tvCommunityName.setText(houseInfo.getCommunityName());
		tvAddress.setText(houseInfo.getHouseAddr());

		//设置webView		
			WebSettings setting = wvHouseEquipment.getSettings(); 
			setting.setLoadWithOverviewMode(false);
			setting.setBlockNetworkImage(false);
			setting.setSupportZoom(false);
			setting.setBuiltInZoomControls(false);
			wvHouseEquipment.getSettings().setBuiltInZoomControls(false);
			wvHouseEquipment.loadDataWithBaseURL(null,houseInfo.getHouseDescribe(), "text/html", "utf-8", null);
			wvHouseEquipment.getSettings().setJavaScriptEnabled(false);
			wvHouseEquipment.setClickable(false);
		// The picture request starts only after the record has been parsed, since it sends
		// houseInfo's picture ID.
		getUrlData();
	}
	
	/**
	 * Reads houseInfo.getPictureId(), so it must run only after houseInfo has been set.
	 */
	private void getUrlData() {				
		nameSpace = "http://tempuri.org/";
		methodName = "GetPictureUrlListByID";
		JSONObject param = new JSONObject();
		try {
			param.put("ID", houseInfo.getPictureId());
			// The requested image size is 150dp converted to pixels for the current screen.
			param.put("targetSize", CommonUtils.dip2px(this, 150));
			Log.e(tag, "param=" + param);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str = param.toString();
		getValue(StaticBean.URL, nameSpace, methodName, str);	
	}
	
	/**
	 * Calls the service on a new thread. An empty or null reply posts nothing, a reply whose
	 * IsSuccess is not "true" posts 107 with its ErrorMessage, and exceptions are only logged.
	 */
	private void getValue(final String url, final String nameSpace, final String method, final String param) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String valCity = WebServiceUtil.CallWebService(url, nameSpace, method, param);
					Log.e(tag, "valcity=" + valCity);
					if (valCity == null || valCity.equals("")) {
						return;
					} else {					
						JSONObject object = new JSONObject(valCity);
						String IsSuccess = object.optString("IsSuccess");
						String ErrorMessage = object.optString("ErrorMessage");
						// optString turns a boolean true into "true", so both forms of the flag
						// pass this check.
						if ("true".equals(IsSuccess)) {
							handler.obtainMessage(Msg_Get_Picture_Url_Success, valCity).sendToTarget();				
						}else{
							handler.obtainMessage(107, ErrorMessage).sendToTarget();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void getHouseSellDetailInfo(){
		// Without a network only a toast appears, and the progress dialog is never started.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetSellHouseByID";
		JSONObject jo = new JSONObject();
		try {
			jo.put("ID",houseId );
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String str = jo.toString();
		System.out.println(str + "-----------------------------");
		new Thread(new Runnable() {
			public void run() {
				// The result is posted to the Handler given here and processed in handleMessage.
				WebServiceUtil.getServiceResponse(nameSpace, methodName, str,
						202, handler);
			}
		}).start();
	}
	
	private void initViewAndSetListener(){
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("房源详情");
		
		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvHouseUnitPrice = (TextView) findViewById(R.id.tvHouseUnitPrice);
		tvHouseType= (TextView) findViewById(R.id.tvHouseType);
		tvHouseArea= (TextView) findViewById(R.id.tvHouseArea);
		tvHouseFloor= (TextView) findViewById(R.id.tvHouseFloor);
		tvHouseDecoration= (TextView) findViewById(R.id.tvHouseDecoration);
		tvHouseDirection= (TextView) findViewById(R.id.tvHouseDirection);
		tvHouseYear= (TextView) findViewById(R.id.tvHouseYear);
		tvCommunityName= (TextView) findViewById(R.id.tvCommunityName);
		tvAddress= (TextView) findViewById(R.id.tvAddress);
		tvHouseDescribe= (TextView) findViewById(R.id.tvHouseDescribe);
		wvHouseEquipment = (WebView) findViewById(R.id.wvHouseEquipment);
		
		layCallPhone = findViewById(R.id.layCallPhone);
		layCallPhone.setOnClickListener(this);
		layFragmentPic = findViewById(R.id.layFragmentPic);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layCallPhone:
			// Unlike the rental screen, a tap before the record has loaded does nothing and shows
			// no toast.
			if (houseInfo == null) {
				break;
			}
			if (TextUtils.isEmpty(houseInfo.getPhoneNumber())) {
				ToastUtil.toastShort(this, "没有提供电话号码");
			}else {
				// A value like "111,222" is split on commas into two choices in a bottom list
				// dialog; a single number opens the dialer directly.
				if (houseInfo.getPhoneNumber().contains(",")) {
					CommonUtils.showListDialogBottom(this, houseInfo.getPhoneNumber().split(","));
				}else {
					CommonUtils.turnToDialPhone(this, houseInfo.getPhoneNumber());
				}
			}
			break;
		case R.id.ibBack:
			finish();
			break;
		default:
			break;
		}
	}

}
