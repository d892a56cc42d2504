/*
 * Shows the details of one rental listing, loaded in two chained web-service calls.
 * setUpViewAndData reads the house ID from the intent, builds a main-thread Handler and requests
 * the house record on a background thread. The Handler receives each result: a 105 message fills
 * the text views and WebView, then getUrlData asks for the listing's picture URLs. A
 * Msg_Get_Picture_Url_Success message turns those URLs into ADInfo entries and feeds them to the
 * CycleViewPager carousel. The Handler must exist before either request starts, and the picture
 * request waits until houseInfo has been parsed, because it needs the picture ID.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseRentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = "HouseRentDetailActivity";
	
	/**
	 * Taken from the "houseId" intent extra, or -1 when the extra is missing, and sent unchanged
	 * as the "ID" of the detail request.
	 */
	private int houseId;
	private CustomProgressDialog progressDialog;
	private String methodName;
	private String nameSpace;
	private HouseBean houseInfo;
	private Handler handler;
	/**
	 * The what-code getValue uses for a successful picture-list reply; it is distinct from the
	 * 103, 105 and 107 codes the Handler also handles.
	 */
	private final int Msg_Get_Picture_Url_Success = 1;

	private TextView tvTitle,tvRentPrice,tvDepositType,tvHouseType,tvRentWay,tvHouseArea,
	tvHouseFloor,tvHouseDecoration,tvHouseDirection;
	private WebView wvHouseEquipment;
	private View layCallPhone,layFragmentPic;
	private ImageButton ibBack;
	private ArrayAdapter<String> arrayAdapter;
	private GridView mGridView;
	
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Filled by parseUrl, one entry per element of the reply's "Items" array, and read by
	 * setCycleImage.
	 */
	private List<ADInfo> adInfos = new ArrayList<ADInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_house_rent_detail);
		initViewAndSetListener();	
		houseId = getIntent().getIntExtra("houseId", -1);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress dialog is dismissed on every message, including the later
				// picture-list replies.
				stopProgressDialog();
				switch (msg.what) {
				case 105:						
					parseHouseInfo((String)msg.obj);
					break;

				case 103:
					ToastUtil.toastShort(HouseRentDetailActivity.this, "没有进行住户认证");
					break;
				// A 107 message can come from the service helper or from getValue, which puts the
				// reply's ErrorMessage in msg.obj.
				case 107:

					ToastUtil.toastShort(HouseRentDetailActivity.this, "" + msg.obj);
					break;
				case Msg_Get_Picture_Url_Success:
					parseUrl((String) msg.obj);
					setCycleImage();
					break;
				}
			}
			
		};
		// Runs only after the Handler above is assigned, because the background thread posts its
		// reply to that field.
		getHouseRentDetailInfo();
	}
	
	/**
	 * With more than one image, the pager gets n+2 views: the last image, then all n in order,
	 * then the first image. For example, URLs A, B, C give the views C, A, B, C, A. Looping and
	 * auto-scroll are turned on only in this case. A single image gets one view and no looping,
	 * and an empty list hides the picture area.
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
		
		}
	}
	
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View view) {
		}
	};
	
	/**
	 * A null result is ignored. A missing "Items" array or a malformed element throws and is only
	 * logged, so any entries added before the failure stay in adInfos.
	 */
	private void parseUrl(String result) {
		if (result != null) {
			try {
				JSONObject jb_up = new JSONObject(result);
				JSONArray jsonArray = jb_up.getJSONArray("Items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jb = jsonArray.getJSONObject(i);
					ADInfo adInfo = new ADInfo();
					adInfo.setUrl(jb.optString("ImgUrl"));
					// The element index is appended to the content, so the first item's content
					// ends in "-->0".
					adInfo.setContent(jb.optString("Content") + "图片-->" + i);
					adInfos.add(adInfo);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Dereferences houseInfo, so it is called only from parseHouseInfo after the null check there.
	 */
	private void getUrlData() {				
		nameSpace = "http://tempuri.org/";
		methodName = "GetPictureUrlListByID";
		JSONObject param = new JSONObject();
		try {
			param.put("ID", houseInfo.getPictureId());
			// Asks the service for images sized to 150dp, converted to pixels for this device.
			param.put("targetSize", CommonUtils.dip2px(this, 150));
			Log.e(tag, "param=" + param);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str = param.toString();
		getValue(StaticBean.URL, nameSpace, methodName, str);	
	}
	
	/**
	 * Runs the SOAP call on its own thread and passes the result back through the Handler. A null
	 * or empty reply returns without posting anything, and any exception is only logged.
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
						// optString gives "true" both for a boolean true and for the string
						// "true", so either form counts as success.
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
	
	private void parseHouseInfo(String result){
		try {
			houseInfo = SQTUtil.getHouseRnetDetail(result, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If parsing threw, houseInfo may still be null here, so nothing is shown.
		if (houseInfo == null) {
			return;
		}
		// The empty-string concatenation turns the price value into text.
		tvRentPrice.setText(""+houseInfo.getRentPrice());
		// Deposit type and rent way are put in parentheses only when present; otherwise the view
		// is cleared.
		if (TextUtils.isEmpty(houseInfo.getDepositType())) {
			tvDepositType.setText("");
		}else {
			tvDepositType.setText("("+houseInfo.getDepositType()+")");
		}
		tvHouseType.setText(houseInfo.getHouseType()+"室");
		if (TextUtils.isEmpty(houseInfo.getRentWay())) {
			tvRentWay.setText("");
		}else {
			tvRentWay.setText("("+houseInfo.getRentWay()+")");
		}
		tvHouseArea.setText(houseInfo.getHouseArea()+"平米");
		tvHouseFloor.setText(houseInfo.getHouseFloor());
		tvHouseDecoration.setText(houseInfo.getHouseDecoration());
		tvHouseDirection.setText(houseInfo.getHouseDirection());			
		WebSettings setting = wvHouseEquipment.getSettings(); 
		setting.setLoadWithOverviewMode(false);
		setting.setBlockNetworkImage(false);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		wvHouseEquipment.getSettings().setBuiltInZoomControls(false);
		// The description is loaded as HTML with a null base URL, so the WebView renders the
		// markup text itself.
		wvHouseEquipment.loadDataWithBaseURL(null,houseInfo.getHouseDescribe(), "text/html", "utf-8", null);
		wvHouseEquipment.getSettings().setJavaScriptEnabled(false);
		wvHouseEquipment.setClickable(false);
		// The picture request is chained here because it needs the picture ID from the record just
		// parsed.
		getUrlData();
	}
	
	private void getHouseRentDetailInfo(){
		// With no network, only a toast is shown; no dialog is started and no request is made.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetRentalHouseByID";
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
				// The reply is delivered through the Handler passed here and handled in
				// handleMessage.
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
		
		
		tvRentPrice = (TextView) findViewById(R.id.tvRentPrice);
		tvDepositType = (TextView) findViewById(R.id.tvDepositType);
		tvHouseType= (TextView) findViewById(R.id.tvHouseType);
		tvRentWay= (TextView) findViewById(R.id.tvRentWay);
		tvHouseArea= (TextView) findViewById(R.id.tvHouseArea);
		tvHouseFloor= (TextView) findViewById(R.id.tvHouseFloor);
		tvHouseDecoration= (TextView) findViewById(R.id.tvHouseDecoration);
		tvHouseDirection= (TextView) findViewById(R.id.tvHouseDirection);
		wvHouseEquipment = (WebView) findViewById(R.id.wvHouseEquipment);
		
		layCallPhone = findViewById(R.id.layCallPhone);
		layCallPhone.setOnClickListener(this);
		layFragmentPic = findViewById(R.id.layFragmentPic);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layCallPhone:
			// A toast is shown both before the record has loaded and when no number was supplied.
			if (houseInfo == null || TextUtils.isEmpty(houseInfo.getPhoneNumber())) {
				ToastUtil.toastShort(this, "没有提供电话号码");
			}else {
				// A comma-separated value such as "111,222" is split into two entries and offered
				// in a bottom list dialog; a single number goes straight to the dialer.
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
