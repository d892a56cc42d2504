/*
 * Loads one flea-market item by id from a web service and fills the detail views, plus a thumbnail
 * strip when the item has pictures. One Handler receives every reply, and RequestInfoType records
 * which request is outstanding: the detail request goes to parseGoodsDetailInfo, and a picture
 * request started by showPictureDetail goes to parsePicUrlInfo. The image list first comes from
 * the list screen's intent and is later replaced by the parsed picture URLs. The picture paths
 * rely on goods and severalThumbnailView, which are set only after a detail with pictures has been
 * shown.
 */
package com.mitevia.jzsq.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.SeveralThumbnailView;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final int Msg_Picture_Download_Success = 1;
	private static final String tag = "GoodsDetailActivity";
	
	private CustomProgressDialog progressDialog;

	private Handler handler;
	private String nameSpace;
	private String methodName;
	
	private ImageButton ibBack;//返回
	private TextView tvTitle;
	
	private TextView tvPublisherName; //发布者姓名
	private TextView tvPublishTime; //发布时间
	private TextView tvCommunityName; //所属社区
	private TextView tvBrowsePerson; //阅览数
	
	private TextView tvGoodsTitle; //所发商品标题
	private TextView tvDescribe; //所发商品描述
	private TextView tvPrice; //商品价格
	private TextView tvNewLevel; //新旧程度
	private TextView tvCategory; //分类
	private TextView tvPhoneNum; //联系方式
	
	private SeveralThumbnailView severalThumbnailView;
	private List<ADInfo> adList;
	private GoodsBean goods;
	
	/**
	 * Path handed to openPicture when the download-success message arrives.
	 */
	String filePath = CommonUtils.savePath;
	/**
	 * Both replies arrive under the same message code, so the handler routes them by this value;
	 * it must be set before each request starts.
	 */
	private int RequestInfoType;
	private int RequestInfoType_GoodsDetail = 1;
	private int RequestInfoType_UrlData = 2;
	private String originalPicUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_goods_detail_activity);
		initViewAndSetListener();
		// A missing id arrives as -1 and is still sent to the server.
		int goodsId = getIntent().getIntExtra("goodsId", -1);
		// Image list built by the list row; it is put into the thumbnail view once the detail
		// shows that the goods have pictures.
		adList = (List<ADInfo>) getIntent().getSerializableExtra("adList");
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is closed for every message, before the branch on its code.
				stopProgressDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				case 105:
					if (RequestInfoType == RequestInfoType_GoodsDetail) {
						parseGoodsDetailInfo((String)msg.obj);
					} else if (RequestInfoType == RequestInfoType_UrlData) {
						parsePicUrlInfo((String)msg.obj);
					}
					break;
				
				case 107:
					ToastUtil.toastShort(GoodsDetailActivity.this,""+msg.obj);
					break;
					
				case Msg_Picture_Download_Success:
					CommonUtils.openPicture(GoodsDetailActivity.this, filePath);
					break;
				}
			}
		};
		
		getGoodsDetailInfo(goodsId);		
	}
	
	private void parsePicUrlInfo(String str) {
		// Needs goods and severalThumbnailView already set by a detail with accessoryId above
		// zero. The parsed list replaces adList, and the picture screen opens at the tapped
		// thumbnail's position.
		adList = SQTUtil.getAdUrlList(str, goods.getAccessoryId());
		CommonUtils.turnToShowPictureActivity(GoodsDetailActivity.this, adList, severalThumbnailView.clickPos);
	}

	private void showPicture() {
		// The thumbnail view is left unfilled when CommonUtils.isEmpty reports adList as empty.
		if (!CommonUtils.isEmpty(adList)) {
			severalThumbnailView.setAdList(adList);
		}
	}

	/**
	 * If parsing throws, the method returns without updating the views.
	 */
	private void parseGoodsDetailInfo(String str) {
		try {
			goods = SQTUtil.getGoodsDetail(str);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		tvPublisherName.setText(goods.getLinkMan());
		String currentFormatTime = DateUtil.getCurrentFormatTime();
		String yesterDay = DateUtil.getYesterdayCommonDate();
		String publishTime = DateUtil.getCommonDate(goods.getPublishTime());
		// The first ten characters of each formatted date are compared as the day. A same-day post
		// shows only characters 11 to 15, one from yesterday gets a prefix before them, and
		// anything older shows the first 16 characters. publishTime must therefore be at least 16
		// characters long.
		if (currentFormatTime.substring(0, 10).equals(publishTime.substring(0, 10))) {
			tvPublishTime.setText(publishTime.substring(11, 16));
		} else if (yesterDay.substring(0, 10).equals(publishTime.substring(0, 10))) {
			tvPublishTime.setText("昨天 " + publishTime.substring(11, 16));
		} else {
			tvPublishTime.setText(publishTime.substring(0, 16));
		}
		tvCommunityName.setText(goods.getCommunityName());
		tvBrowsePerson.setText(goods.getBrowserPerson() + "人");
		tvGoodsTitle.setText(goods.getGoodsTitle());
		tvDescribe.setText(goods.getDescribe());
		// The price is parsed to a double, kept to two decimals and suffixed with the currency
		// character.
		tvPrice.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(goods.getPrice())) + "元");
		tvNewLevel.setText(goods.getNewLevel());
		tvCategory.setText(goods.getGoodsCategory());
		tvPhoneNum.setText(goods.getLinkPhone());
		
		// The thumbnail view is looked up only here, so it stays null for goods without pictures,
		// and the picture methods must not run for them.
		if (goods.getAccessoryId() > 0) { //有图片
			severalThumbnailView = (SeveralThumbnailView) findViewById(R.id.severalThumbnailView);
			severalThumbnailView.setVisibility(View.VISIBLE);
			severalThumbnailView.setPadding(0, CommonUtils.dip2px(GoodsDetailActivity.this, 15), 0, 0);
			showPicture();
		} 
		stopProgressDialog();
	}

	private void getGoodsDetailInfo(int goodsId) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(GoodsDetailActivity.this,"没有连接网络");
			return;
		}
		
		// Set before the request so that the reply is routed to parseGoodsDetailInfo.
		RequestInfoType = RequestInfoType_GoodsDetail;
		
		startProgressDialog(null);
		
		nameSpace = "http://tempuri.org/";
    	methodName = "GetFleaMarketByID";
		
		JSONObject jsonObject = new JSONObject();		
		try {
			jsonObject.put("ID", goodsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String strEntity = jsonObject.toString();
		Log.e(tag, "param=" + strEntity);

		// The web call runs off the UI thread and its reply arrives through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 202, handler);
			}
		}).start();
	}
	
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("二手详情");
		
		tvPublisherName = (TextView) findViewById(R.id.tvPublisherName);
		tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
		tvCommunityName = (TextView) findViewById(R.id.tvCommunityName);
		tvBrowsePerson = (TextView) findViewById(R.id.tvBrowsePerson);
		
		tvGoodsTitle = (TextView) findViewById(R.id.tvGoodsTitle);
		tvDescribe = (TextView) findViewById(R.id.tvDescribe);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvNewLevel = (TextView) findViewById(R.id.tvNewLevel);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibBack://返回
			finish();
			break;
		}
	}
	
	/**
	 * Switches routing so that a reply delivered to handler is parsed as picture URLs. Like
	 * parsePicUrlInfo, it needs goods and severalThumbnailView from a detail with pictures.
	 */
	public void showPictureDetail() {
		RequestInfoType = RequestInfoType_UrlData;
		CommonUtils.showOriginalPicture(this, adList, goods.getAccessoryId(), severalThumbnailView.clickPos, handler);
	}

	private void downloadFile(final int accessoryId, final String imageUrl) {
		startProgressDialog("正在下载...");
		if (imageUrl.contains("_")) {
			originalPicUrl = imageUrl.replace(imageUrl.substring(imageUrl.lastIndexOf("_"), imageUrl.lastIndexOf(".")), "");
		} else {
			originalPicUrl = imageUrl;
		}
		Log.e(tag, "originalPicUrl=" + originalPicUrl);

		// 开启一个新线程下载原图
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(originalPicUrl);
					Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
					if (bitmap != null) {
						String fileName = imageUrl;
						fileName = CommonUtils.formatImageName(fileName);
						CommonUtils.saveBitmap2File(bitmap, fileName);
						handler.obtainMessage(Msg_Picture_Download_Success).sendToTarget();							
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}).start();
	}
}
