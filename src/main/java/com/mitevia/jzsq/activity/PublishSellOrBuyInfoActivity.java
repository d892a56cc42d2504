/*
 * Runs the form for publishing or editing a sale or wanted listing and sends it to a SOAP-style
 * web service on background threads. setUpViewAndData treats a "goods" intent extra as an edit,
 * otherwise as a new listing, then builds the views, fills the contact fields, registers a
 * broadcast receiver and requests the category list. Worker threads pass their replies to the
 * shared handler, which switches on codes 100, 107 and 105 on the main thread; for 105, the field
 * RequestInfo decides which parser reads the reply. Picked images go into accessoryList just
 * before a placeholder entry that stays last.
 */
package com.mitevia.jzsq.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ADInfo;
import com.mitevia.jzsq.bean.GoodsBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.FileUtil;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.SeveralThumbnailView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布信息
 */
public class PublishSellOrBuyInfoActivity extends BaseActivity implements View.OnClickListener{
	private static final String tag = "PublishSellInfoActivity";
	private ClientCodeView changeCodeView;
	private ImageButton ibBack;
	private TextView tvTitle,tvCommunity,tvNewLevel,tvCategory;
	/**
	 * When filled through this class, the last entry is the "拍照" placeholder for the add-picture
	 * button. Entries with pictureId -1 are local files picked on the device, and only those are
	 * uploaded.
	 */
	public  List<ADInfo> accessoryList = new ArrayList<ADInfo>();
	private SeveralThumbnailView severalThumbnailView;
	private EditText etGoodsTitle,etGoodsDescribe,etPrice,etLinkName,etLinkPhone;
	private String title,methodName,nameSpace;
	private GoodsBean goods;
	private View layAccessory,layConfirm;
	private CustomProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Only newLevelList is created here; categoryList stays null until parseCategoryInfo assigns
	 * the service reply.
	 */
	private List<IdNameBean> categoryList,newLevelList = new ArrayList<IdNameBean>();
	private MyBroadCastReceiver mReceiver;
	/**
	 * PublishInfo picks insert or update at submit time; RequestInfo tells the shared result code
	 * 105 in the handler which reply it is parsing, so it must be set before each reply is handled.
	 */
	private int PublishInfo,RequestInfo;
	/**
	 * Values for the PublishInfo and RequestInfo fields above.
	 */
	private final int 
	PublishInfo_Insert = 1,
	PublishInfo_Update = 2,
	RequestInfo_Category = 1,
	RequestInfo_ImgUrl = 2; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() { 
		// Order matters here. PublishInfo is chosen from the goods extra, and the title fallback
		// reads goods, so a missing title extra needs a goods extra. The title must be set before
		// initViewAndSetListener, because that method picks the picture layout by title.
		setContentView(R.layout.jz_publish_sell_or_buy_info);
		title = getIntent().getStringExtra("title");
		goods = (GoodsBean) getIntent().getSerializableExtra("goods");
		if(goods != null){
			PublishInfo = PublishInfo_Update;
		}else{
			PublishInfo = PublishInfo_Insert;
		}
		if(TextUtils.isEmpty(title)){
			title = goods.getInfoCategory()+"信息";
		}
		initViewAndSetListener();
		List<ADInfo> list = (List<ADInfo>) getIntent().getSerializableExtra("accessoryList");
		LogUtil.e("-----onCreate-----list:  "+list);
		// The placeholder is appended only when a non-empty list was passed in.
		if(!CommonUtils.isEmpty(list)){
			accessoryList.clear();
			accessoryList.addAll(list);
			ADInfo ad = new ADInfo();
			ad.setUrl("拍照");//此数据添加在数据末尾处 是为了显示添加图片按钮
			accessoryList.add(ad);
			bindAccessories(accessoryList);
		}
		// Fills contact name and phone from the logged-in user. For an edit, setPublishInfo runs
		// later and overwrites them with the listing's own values.
		setCommunityInfo();
		mReceiver = new MyBroadCastReceiver(); 
		IntentFilter filter = new IntentFilter("get_owner_info_success");
		filter.addAction("finishbind");
		filter.addAction("receiver_not_bind_client_code");
		registerReceiver(mReceiver, filter); 

		// Every message first closes the progress dialog, whatever its code. The handler must
		// exist before setPublishInfo and getAllGoodsCategory run, since requests post their
		// replies to it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case 100:
					if(PublishInfo == PublishInfo_Update){
						ToastUtil.toastLong(PublishSellOrBuyInfoActivity.this, title+"更新成功，信息审核中");
					}else{
						ToastUtil.toastLong(PublishSellOrBuyInfoActivity.this, title+"提交成功，信息审核中");
					}
					// Only an edit sets the static flag on MyPublishInfoActivity.
					if(goods != null){
						MyPublishInfoActivity.isEditDeal = true;
					}
					finish();
					break;
				case 107:
					ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, ""+msg.obj);
					break;
				case 105:
					// Code 105 carries both category and image-URL replies, so RequestInfo must
					// name the request in flight.
					if(RequestInfo == RequestInfo_Category){
						parseCategoryInfo((String)msg.obj);
					}else if(RequestInfo == RequestInfo_ImgUrl){
						parsePicUrlInfo((String)msg.obj);
					}
					break;
				default:
					break;
				}
			}
		};
		if(goods != null){
			setPublishInfo();
		}
		getAllGoodsCategory();
	}
	
	/**
	 * 显示图片的详情界面
	 */
	public void showPictureDetail() {
		// A new listing shows the local list directly. For an edit, the wrapper handler switches
		// RequestInfo to image-URL mode just while it forwards the reply, so case 105 calls
		// parsePicUrlInfo. It then restores the old value so a pending category reply is still
		// parsed correctly.
		if(goods == null){
			CommonUtils.turnToShowPictureActivity(PublishSellOrBuyInfoActivity.this, accessoryList,severalThumbnailView.clickPos);
		}else{//图片点击之后,再访问URL
			CommonUtils.showOriginalPicture(PublishSellOrBuyInfoActivity.this, accessoryList,goods.getAccessoryId(),severalThumbnailView.clickPos, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					int requestInfo = RequestInfo;
					RequestInfo = RequestInfo_ImgUrl;
					handler.handleMessage(msg);
					RequestInfo = requestInfo;
				}
			});
		}
	}
	
	private void parsePicUrlInfo(String str){
		// Replaces entries in order from index 0. For example, three returned URLs against three
		// pictures plus the placeholder overwrite indices 0 to 2 and keep the placeholder. The
		// returned list must not be longer than accessoryList.
		List<ADInfo> list = SQTUtil.getAdUrlList(str,goods.getAccessoryId());
		if(!CommonUtils.isEmpty(list)){
			for(int i = 0,len = list.size(); i < len; i++){
				accessoryList.set(i, list.get(i));
			}
			CommonUtils.turnToShowPictureActivity(PublishSellOrBuyInfoActivity.this, accessoryList,severalThumbnailView.clickPos);
		}
	}
	
	/**
	 * 根据图片ID, 删除指定图片
	 * @param position
	 * @param hand
	 */
	public void deletePictureById(int position,final Handler hand){
		// Sends both IDs of the entry at position. The reply goes to the caller's handler hand
		// with code 201, not to this activity's handler.
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		for(ADInfo info : accessoryList){
			Log.e(tag, "PictureId="+info.getPictureId()+",AccessoryId="+info.getAccessoryId());
		}
		nameSpace = "http://tempuri.org/";
		methodName="DeletePicture";
		JSONObject param = new JSONObject();
		try {
			param.put("PictureID", accessoryList.get(position).getPictureId());
			param.put("PicAccessoryID", accessoryList.get(position).getAccessoryId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = param.toString();
		Log.e(tag, "param="+strEntity);
		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, hand);
			}
		}).start();
	}

	private void setPublishInfo(){
		// For an edit, copies the listing into the form. The price is parsed and shown with two
		// decimals, and only the first phone number is kept.
		LogUtil.e("---setPublishInfo----------goods:  "+goods); 
		etGoodsTitle.setText(goods.getGoodsTitle());
		etGoodsDescribe.setText(goods.getDescribe());
		tvCategory.setText(goods.getGoodsCategory()); 
		etPrice.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(goods.getPrice())));
		tvNewLevel.setText(goods.getNewLevel());
		etLinkName.setText(goods.getLinkMan());
		etLinkPhone.setText(getPhone(goods.getLinkPhone()));
	}
	private String getPhone(String str){
		// Keeps the text before the first comma, so "A,B" becomes "A". Null or empty input is
		// returned unchanged.
		if(TextUtils.isEmpty(str)){
			return str;
		}
		if(str.contains(",")){
			str = str.substring(0, str.indexOf(","));
		}
		return str;
	}
	/**
	 * 解析商品分类信息
	 */
	private void parseCategoryInfo(String str){
		try {
			// If parsing throws, the previous categoryList stays in place.
			categoryList = SQTUtil.getIdNameList(str);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// Matching is needed only when the field already holds a name, as after setPublishInfo.
		// The matched numeric id is stored as the view's tag, which submit sends as CategoryID; an
		// unmatched name leaves the tag unset.
		if(TextUtils.isEmpty(tvCategory.getText().toString().trim()))return; 
		if(CommonUtils.isEmpty(categoryList)){
			ToastUtil.toastShort(this, "没有分类信息");
			tvCategory.setText("");
		}else{
			for(int i = 0; i < categoryList.size(); i++){
				if(categoryList.get(i).getName().equals(tvCategory.getText().toString().trim())){
					tvCategory.setTag(Integer.valueOf(categoryList.get(i).getId()));
					break;
				} 
			}
		} 
	}
	/**
	 * 取得所有商品分类
	 */
	private void getAllGoodsCategory(){
		if(!CommonUtils.isNetworkAvailable(this)){
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		// Set before the request starts so the 105 reply is parsed as categories.
		RequestInfo = RequestInfo_Category;
		startProgressDialog("数据加载中...");
		nameSpace = "http://tempuri.org/";
		methodName="GetFleaMarketCategoryList";
		JSONObject param = new JSONObject();
		try { 
			param.put("UserId", StaticBean.USERID);
			param.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = param.toString();
		new Thread(new Runnable() {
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
		tvTitle.setText(title);
		
		changeCodeView = (ClientCodeView) findViewById(R.id.changeCodeView);
		tvCommunity = (TextView) findViewById(R.id.tvCommunity);
		// Only the sale title shows the thumbnail strip. Otherwise severalThumbnailView stays null
		// and calls to bindAccessories throw inside its catch.
		if("出售信息".equals(title)){//当发布物品时用
			severalThumbnailView = (SeveralThumbnailView) findViewById(R.id.severalThumbnailView);
			bindAccessories(accessoryList);
		} else{
			layAccessory = findViewById(R.id.layAccessory);
			layAccessory.setVisibility(View.GONE);
		}
		etGoodsTitle = (EditText) findViewById(R.id.etGoodsTitle);
		etGoodsDescribe = (EditText) findViewById(R.id.etGoodsDescribe);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvCategory.setOnClickListener(this);
		etPrice = (EditText) findViewById(R.id.etPrice);
		tvNewLevel = (TextView) findViewById(R.id.tvNewLevel);
		initNewLevelData();
		tvNewLevel.setOnClickListener(this);
		etLinkName = (EditText) findViewById(R.id.etLinkName);
		etLinkPhone = (EditText) findViewById(R.id.etLinkPhone);
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
	}
	/**
	 * Ten fineness levels, from new down to 10 percent, with names only; the ids are never set.
	 */
	private void initNewLevelData(){
		IdNameBean bean = new IdNameBean();
		bean.setName("全新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("九成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("八成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("七成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("六成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("五成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("四成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("三成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("两成新");
		newLevelList.add(bean);
		bean = new IdNameBean();
		bean.setName("一成新");
		newLevelList.add(bean);
	}

	/**
	 * 绑定图片
	 * @param list
	 */
	private void bindAccessories(List<ADInfo> list){
		// Any exception from binding, including a null view, is caught and printed so setup goes
		// on.
		try {
			severalThumbnailView.bindAccessory(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			CommonUtils.hideInputMethod(this);
			finish();
			break;
		case R.id.layConfirm:
			// Validation runs on the main thread before the worker thread reads the views.
			if(canSubmit()){
				submitPublishInfo();
			}break;
		case R.id.tvCategory:
			// The chosen category is read back at submit from tvCategory's text and tag.
			CommonUtils.showListSingleChoiceDialog(PublishSellOrBuyInfoActivity.this, categoryList, tvCategory);
			break;
		case R.id.tvNewLevel:
			CommonUtils.showListSingleChoiceDialog(PublishSellOrBuyInfoActivity.this, newLevelList, tvNewLevel);
			break;
		default:
			break;
		}
	}
	/**
	 * 提交发布信息
	 */
	private void submitPublishInfo(){
		// The JSON is built on the worker thread from the current view contents; the reply comes
		// to the shared handler with code 201.
		if(!CommonUtils.isNetworkAvailable(PublishSellOrBuyInfoActivity.this)){
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject param = new JSONObject();
				try {
					if(PublishInfo == PublishInfo_Update){
						param.put("ID", goods.getGoodsId());
					}
					// An empty USERID is sent as -1.
					param.put("UserId", !TextUtils.isEmpty(StaticBean.USERID)?Integer.parseInt(StaticBean.USERID):-1);
					param.put("UserToken", StaticBean.UserToken);
					if("出售信息".equals(title)){//为出售信息时
						JSONArray PicFiles = new JSONArray();
						if(!CommonUtils.isEmpty(accessoryList)){
							// The loop stops before the last element, which skips the placeholder.
							// Only local pictures (id -1) are encoded as Base64. For example,
							// [server picture id 5, local picture, placeholder] gives one PicFiles
							// entry. An http URL is mapped to its file under CommonUtils.savePath.
							for(int i = 0; i < accessoryList.size()-1; i++){
								if(accessoryList.get(i).getPictureId()==-1){//-1表示自己从手机添加的图片
									JSONObject jsonPic = new JSONObject();
									String fileSrc = accessoryList.get(i).getUrl();
									if(fileSrc.startsWith("http")){
										fileSrc=CommonUtils.savePath+CommonUtils.formatImageName(fileSrc);
									}
									jsonPic.put("PictureData", CommonUtils.getBase64(fileSrc));
									jsonPic.put("PictureType", accessoryList.get(i).getType());
									PicFiles.put(jsonPic);
								}
							}
						}
						param.put("PicFiles", PicFiles);
						// MarketType is 1 for the sale title and 2 for any other title.
						param.put("MarketType", 1);
					}else{
						param.put("MarketType", 2);
					}
					// canSubmit has already checked that this parses as a number of zero or more.
					param.put("Price", Double.parseDouble(etPrice.getText().toString().trim()));
					param.put("CommunityID", 0);
					param.put("Title", etGoodsTitle.getText().toString().trim());
					param.put("Description", etGoodsDescribe.getText().toString().trim());
					param.put("Fineness", tvNewLevel.getText().toString().trim());
					param.put("CategoryID", tvCategory.getTag());
					param.put("LinkMan", etLinkName.getText().toString().trim());
					param.put("PhoneNum", etLinkPhone.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String strEntity = param.toString();
				nameSpace = "http://tempuri.org/";
				// An edit calls ModifyFleaMarket with the listing ID added; a new listing calls
				// CreateFleaMarket.
				if(PublishInfo == PublishInfo_Update){
					methodName="ModifyFleaMarket";
				}else{
					methodName="CreateFleaMarket";
				}
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();
	}
	
	/**
	 * 检查是否可以提交发布信息
	 * @return
	 */
	private boolean canSubmit(){
		// Checks run in form order, and the first failure shows its toast and stops the rest. The
		// category check does not trim whitespace.
		if(TextUtils.isEmpty(etGoodsTitle.getText().toString().trim())){
			ToastUtil.toastShort(this, "标题不能为空");
			return false;
		}
		if(TextUtils.isEmpty(etGoodsDescribe.getText().toString().trim())){
			ToastUtil.toastShort(this, "物品描述不能为空");
			return false;
		}
		if(TextUtils.isEmpty(tvCategory.getText().toString())){
			ToastUtil.toastShort(this, "分类不能为空");
			return false;
		}
		if(TextUtils.isEmpty(etPrice.getText().toString().trim())){ 
			ToastUtil.toastShort(this, "物品价格不能为空");
			return false;
		}
		// A non-numeric price is refused with a toast; zero is allowed, only negatives are
		// refused.
		double price;
		try {
			price = Double.parseDouble(etPrice.getText().toString().trim());
		} catch (NumberFormatException e) {
			ToastUtil.toastShort(this, "物品价格格式不正确");
			return false;
		}
		if(price < 0){
			ToastUtil.toastShort(this, "价格不能小于0");
			return false;
		}
		if(TextUtils.isEmpty(tvNewLevel.getText().toString().trim())){
			ToastUtil.toastShort(this, "成色不能为空");
			return false;
		}
		if(TextUtils.isEmpty(etLinkName.getText().toString().trim())){
			ToastUtil.toastShort(this, "联系人姓名不能为空");
			return false;
		}
		if(TextUtils.isEmpty(etLinkPhone.getText().toString().trim())){
			ToastUtil.toastShort(this, "联系电话不能为空");
			return false;
		}else{
			// The phone is accepted if CheckUtil sees it as either a mobile or a landline number.
			if (CheckUtil.isMobileNum(etLinkPhone.getText().toString().trim()) || CheckUtil.isPhoneNum(etLinkPhone.getText().toString().trim())) { 
			} else {
				ToastUtil.toastShort(this, "联系电话格式不正确");
				return false;
			} 
		}
		return true;
	}
	
	/**
	 * 广播接收者
	 */
	class MyBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the community and contact fields when owner info arrives, and shows the
			// bind dialog when the client code is not bound.
			if("get_owner_info_success".equals(intent.getAction())){
				setCommunityInfo();
			}else if("receiver_not_bind_client_code".equals(intent.getAction())){
				CommonUtils.showNotBindClientCodeDialog(PublishSellOrBuyInfoActivity.this);
			}
		}
	}
	
	private void setCommunityInfo(){
		LogUtil.e("---setCommunityInfo----------StaticBean.TITLE:  "+StaticBean.TITLE);
		LogUtil.e("---setCommunityInfo----------StaticBean.NAME:  "+StaticBean.NAME);
		LogUtil.e("---setCommunityInfo----------StaticBean.PHONE:  "+StaticBean.PHONE);
		// Overwrites any contact values already typed with the logged-in user's stored name and
		// phone.
		tvCommunity.setText(StaticBean.TITLE);
		etLinkName.setText(StaticBean.NAME);
		etLinkPhone.setText(getPhone(StaticBean.PHONE));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in setUpViewAndData.
		unregisterReceiver(mReceiver);
	}
	 
	/**
	 * 获取图片的请求码
	 */
	private static final int REQCODE_CAMERA = 1;
	/**
	 * Request codes matched in onActivityResult; REQCODE_CUT comes back from crop.
	 */
	private static final int REQCODE_GALLERY = 2;    
	private static final int REQCODE_CUT = 3;
	public static final String PHOTO_FILE_NAME = "temp_photo.png";
	
	/** 路径 */
	private String path;
	/**
	 * 获取照片成功之后 的回复数据
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// Cancelled or failed results are ignored. Each case sets path, and showBitmap then adds
		// that file to the list.
		if (resCode != RESULT_OK) return;
		switch (reqCode) {
		case REQCODE_GALLERY:
			if (!FileUtil.isSDCardAvailable()) {
				Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
				return;
			}
			// A gallery result reads its file path from CommonUtils.theLarge rather than from the
			// intent.
			path = CommonUtils.theLarge;
			break;
		case REQCODE_CAMERA:
			if (data != null) {
				Uri imageUri = data.getData();
				LogUtil.e("  用户头像URI:"+imageUri);
				// Resolves the returned URI through the MediaStore DATA column. If the query gives
				// no cursor, the URI is read as a file URI instead.
				Cursor cursor = getContentResolver().query(imageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null); 
				if (cursor != null) { 
					if (cursor.moveToFirst()) {
						path =cursor.getString(0);
					}
					cursor.close(); 
				}else{ 
					File file = new File(URI.create(imageUri.toString()));  
					path = file.getPath();
				}
			}
			break;
		case REQCODE_CUT:
			try {
				// The crop screen returns a path relative to external storage in its "result"
				// extra.
				path = Environment.getExternalStorageDirectory() + data.getStringExtra("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		showBitmap(path);
	}
	private void showBitmap(String path){
		try {
			// A path is added only if the file exists. It is inserted at size-1, just before the
			// placeholder, so the list must already hold that last entry. The type is the text
			// after the last dot, e.g. "/x/a.png" gives "png", and pictureId -1 marks the file for
			// upload.
			if(!TextUtils.isEmpty(path)){
				LogUtil.e("pathBitmap==="+path);

				if(new File(path).exists()){
					ADInfo ad = new ADInfo();
					String name = path.substring(path.lastIndexOf("/")+1, path.length());
					ad.setUrl(path);
					ad.setType(path.substring(path.lastIndexOf(".")+1, path.length()));
					ad.setPictureId(-1);
					accessoryList.add(accessoryList.size()-1, ad);

				}

			}
			// Rebinds even when nothing was added.
			severalThumbnailView.bindAccessory(accessoryList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void crop(String fromFile) {
		// Opens the crop screen on fromFile; its result arrives as REQCODE_CUT.
		Intent intent = new Intent(PublishSellOrBuyInfoActivity.this, ImageCropActivity.class);
		intent.putExtra("path", fromFile);
		startActivityForResult(intent, REQCODE_CUT);
	} 
	private String getUploadTempFile(Uri uri) {
		// Tries the non-standard URI form first, then falls back to the media resolver. The text
		// "jpg" is appended only when getFileFormat finds no format.
		String path = CommonUtils.getAbsolutePathFromNoStandardUri(uri);
		if(CommonUtils.isEmpty(path)){
			path = CommonUtils.getAbsoluteImagePath(this, uri);
		}
		String end = CommonUtils.getFileFormat(path);
		String tempFilePath = path;
		return tempFilePath+(CommonUtils.isEmpty(end) ? "jpg" : "");
	}

	public Uri  geturi(android.content.Intent intent) {     
		Uri uri = intent.getData();   
		String type = intent.getType();   
		// Only file-scheme image URIs are converted; the intent's data and type must not be null.
		// Other URIs are returned unchanged.
		if (uri.getScheme().equals("file") && (type.contains("image/"))) {   
			String path = uri.getEncodedPath();   
			if (path != null) { 
				path = Uri.decode(path);   
				ContentResolver cr = this.getContentResolver();   
				StringBuffer buff = new StringBuffer();               
				buff.append("(") 
				.append(MediaStore.Images.ImageColumns.DATA)
				.append("=")   
				.append("?")              
				.append(")");    
				// Looks up the MediaStore row whose DATA equals the decoded path. If several rows
				// match, the last _ID read wins.
				Cursor cur = cr.query(  
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
						new String[] { MediaStore.Images.ImageColumns._ID },               
						buff.toString(), new String[] { path }, null);               
				int index = 0;               
				if (cur != null) {
					for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {   
						index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);                   
						index = cur.getInt(index);               
					}
					cur.close();
				}
				if (index == 0) {   
					// do nothing          
				} else {   
					Uri uri_temp = Uri
							.parse("content://media/external/images/media/" + index); 
					if (uri_temp != null) {   
						uri = uri_temp;               
					}          
				}          
			}       
		}    
		return uri;
	} 
}
