/*
 * Builds the personal-center screen. When setUpViewAndData runs, it binds the views, attaches
 * click listeners and lets a stored menu string decide which rows, divider lines and up to three
 * large icons are visible. Each onResume starts two background web service calls, GetUserInfo and
 * CountInCenter, and their results reach the main thread through the handler to fill in the header
 * name, community line, portrait, coupon count and points. Most clicks first check
 * CommonUtils.isLogin, then open either their target screen or RegisterDialog. A
 * service_type_changed broadcast reruns initCenterMenu; the receiver registered during setup is
 * unregistered in onDestroy.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.Arr_pay_Quiry;
import com.mitevia.jzsq.activity.AuthorManagerHistoryActivity;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.Head;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.MyActivitySignupActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.PolyMoneyActivity;
import com.mitevia.jzsq.activity.RegisterActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.SettingActivity;
import com.mitevia.jzsq.activity.VisitorPassHistoryActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.member.MemberListActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.bean.RecordUrl;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 * 
 */
public class MineActivityStandard extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult tells them apart: 10 comes
     * back from Personal2 and redraws the header, 11 comes back from the portrait tap and reloads
     * only the portrait through Changeinit.
     */
    private static final int RequestCode_Personnal_Info = 10;
    private static final int RequestCode_Head_Info = 11;
	/**
	 * Menu code string from SharedUtil, set by initCenterMenu and also read by the handler and
	 * changeLoginState. changeLoginState calls contains on it with no null check, so
	 * initCenterMenu must have run first; setUpViewAndData guarantees that by calling it before
	 * the first onResume.
	 */
	String centerMenu;
	/**
	 * Comma-separated codes for the large icon strip, also read from SharedUtil. Unlike centerMenu
	 * it may stay null, so every use goes through TextUtils.isEmpty first.
	 */
	String centerBigMenu;
	/**
	 * Several row fields are bound to ids whose names differ from the field names (for example
	 * servicelayout is R.id.layout_ma). onClick switches on those ids, so match a field to its
	 * case through initView.
	 */
	private RelativeLayout servicelayout;//"物业服务";
	private RelativeLayout layout_GoodsOrder;//"商品订单";
	private RelativeLayout shoppinglayout;
	private RelativeLayout personallayout;//"个人信息";
	private RelativeLayout bindlayout;//绑定客户号
	private RelativeLayout ly_WSXX;//完善信息
	private RelativeLayout layout3_Member;//"企业成员";
	private RelativeLayout couponlayout;//"我的积分";
	private RelativeLayout visitorlayout;//"访客通行历史";
	private RelativeLayout exerciselayout;//"我的活动报名";
	private RelativeLayout secondlayout;//"我的发布信息";
	private RelativeLayout setuplayout;//"设置";
	private RelativeLayout paymentlayout;
	private RelativeLayout laytssqd;//"投诉申请单";
	private RelativeLayout moneylayout;
	
	//publicSpaceYuYue
	private RelativeLayout layout5_HC;
	/**
	 * Titles of the two booking rows. initCenterMenu sets them, and onClick reuses the text as the
	 * title passed to Buy.
	 */
	private TextView layout5_HC_TV;
	private RelativeLayout layout5_YY;
	private TextView layout5_YY_TV;
	
	/**
	 * tv_zhrz only gets its text changed in initView. tv_NJRenZhen is made visible or hidden only
	 * inside the package-name checks, and it follows the login state there.
	 */
	private TextView tv_zhrz,tv_NJRenZhen;
	
	private ImageButton top_img_back;
	private ImageButton top_img_menu;
	
	/**
	 * Container and slots for the large icons. view_big2 and view_big3 are the separators shown
	 * together with the second and third icon.
	 */
	private LinearLayout layout_bigIv;
	private ImageView iv_big1,iv_big2,iv_big3;
	private View view_big2,view_big3;
	
	private TextView tvlogin;
	private TextView tvregisit;
	private TextView tvusername;
	private TextView tvuserphone;
	private TextView numCoupon;
	private TextView tv_GoldBi;
	/**
	 * Block shown with the login and register links while logged out and hidden after login, as
	 * changeLoginState does.
	 */
	private View view;
	private View layout_door;
	private View layPayParkFeeRecord;
	private View layMyMonthCard;
	private View layMyCarManage;
	private View layPayFeeRecord;
	private TextView tv;
	/**
	 * Shared by every click branch. Each branch reassigns it before calling startActivity, so no
	 * branch relies on a value left over from an earlier click.
	 */
	private Intent intent;
	private ImageView iv1_am;
	/**
	 * Set only inside Changeinit, right before the GetCustomerInfoPC request is built.
	 */
	private String methodName;
	private String nameSpace;
	private View topline;
	private View Topview;
	private View rl_am;
	private View layTopMenu;
	private View layDivideOne;
	private View layDivideTwo;
	private View layDivideThree;
	private View layDivideFour;
	
	
	/**
	 * Created and registered in setUpViewAndData after initView, because onReceive calls
	 * initCenterMenu, which needs the bound views.
	 */
	private MyReceiver mReceiver;
	
	/**
	 * Runs on the main thread and receives the results from the background web service threads.
	 * Case 0 refreshes the header after the user info loads. Case 2 carries an int array of
	 * {coupon count, integral}: the coupon field shows item[0], the points field item[1]. Message what=1,
	 * sent on GetUserInfo failure, has no case and is ignored.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    changeLoginState(StaticBean.LOGINBOO);
                    break;
                case 2:
                    int[] item = (int[]) msg.obj;
                    numCoupon.setText("" + item[0]);
                    tv_GoldBi.setText(getString(R.string.ji_fen, "" + item[1]));
                    //只有在积分菜单权限存在的情况下才显示，不存在的情况下不显示
                    if(!TextUtils.isEmpty(centerMenu) && centerMenu.contains("25") ){
                        tv_GoldBi.setVisibility(View.VISIBLE);
                    }else if(!TextUtils.isEmpty(centerBigMenu) && centerBigMenu.contains("25")){
                        tv_GoldBi.setVisibility(View.VISIBLE);
                    }
                    
                    // This check comes after the menu-code checks, so under this package name the
                    // points field ends up hidden even when code 25 is present.
                    if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")){//园区企业版隐藏积分
                    	tv_GoldBi.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
	
    /**
     * Drawable ids of the large icons, in the order their codes appear in centerBigMenu. It is
     * cleared and refilled on each non-empty pass of initCenterMenu, and only the first three
     * entries are shown.
     */
    private List<Integer> BigimgsShow = new ArrayList<Integer>();
    /**
     * Booking-record entries parsed from the JSON stored by SharedUtil. They supply the URLs
     * tagged on the two booking rows and the URL extras for the two booking icons.
     */
    private List<RecordUrl> RecordUrls=new ArrayList<RecordUrl>();
	
	/**
	 * Does nothing beyond the base class. The screen is built in setUpViewAndData.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
	
	@Override
	protected void setUpViewAndData() {
		// setContentView must come first, because initView looks up views by id. initDate then
		// attaches listeners to the fields initView filled, and initCenterMenu runs last because
		// it changes the visibility of those same views.
		setContentView(R.layout.activity_mine);
		initView();
		initDate();
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("service_type_changed");
		registerReceiver(mReceiver, filter);
		initCenterMenu();
	}
	
	/**
	 * Shows or hides each row of the page from the stored menu string. Every check is a substring
	 * test with String.contains, not a match on a whole code, so "101" also counts as containing
	 * "10" and "01", and "1025" would count as containing "25". A null return from SharedUtil
	 * for centerMenu is treated as an empty menu.
	 */
	private void initCenterMenu(){
	    centerMenu = SharedUtil.getSharedCenterMenu(getApplicationContext(),null);
	    if(centerMenu == null) centerMenu = "";
	    centerBigMenu = SharedUtil.getSharedCenterMenuFirstDisplay(getApplicationContext(),null);
	    
	    // Booking records and the portrait tap are handled only when CommonUtils.pageNameBl
	    // matches this package name. With the stored value [{"Code":"101","Url":"u","Name":"n"}]
	    // the loop adds one RecordUrl with code 101 and url u. Keys that are missing become empty
	    // strings through optString.
	    if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")){	
		    try{
		    	// Cleared first so that a rerun from the broadcast does not add the same entries
		    	// twice. If parsing fails partway through, the entries read before the error stay
		    	// in the list and the exception is only printed.
		    	RecordUrls.clear();
		    	if(!TextUtils.isEmpty( SharedUtil.getSharedRecordUrls(getApplicationContext(),null)) )
		    	{
			    	JSONArray jsonarray = new JSONArray(SharedUtil.getSharedRecordUrls(getApplicationContext(),null));
					RecordUrl bean1 = null;
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobj = jsonarray.getJSONObject(i);
						bean1=new RecordUrl();
						bean1.setCode(jsonobj.optString("Code"));
						bean1.setUrl(jsonobj.optString("Url"));
						bean1.setName(jsonobj.optString("Name"));
						RecordUrls.add(bean1);
					}
		    	}
			}catch(Exception e){
				e.printStackTrace();
			}
		    try{
    	    	// Any exception from the image loader falls back to the default drawable, so the
    	    	// header never keeps a half-set image.
    	    	if(!TextUtils.isEmpty(StaticBean.HeadPortrait)){
    				ImageLoader.getInstance().displayImage(StaticBean.HeadPortrait,iv1_am,CommonUtils.getImageOptionRound(0));
    	    		}else{
    	    			iv1_am.setImageResource(R.drawable.personal);
    	    		}
        		}catch(Exception e){
        			iv1_am.setImageResource(R.drawable.personal);
        			e.printStackTrace();
        		}
		    iv1_am.setOnClickListener(this);
	    }
	    
	    // The right-hand button gets the edit icon and opens Personal2 through onClick, and the
	    // left-hand one gets the settings icon and opens SettingActivity. Setting this as the
	    // listener again just replaces the listener initView set.
	    top_img_menu.setImageResource(R.drawable.top_edti);
	    top_img_menu.setVisibility(View.VISIBLE);
	    top_img_menu.setBackgroundResource(R.drawable.btn_back_bg);
	    top_img_menu.setOnClickListener(this);
	    
	    top_img_back.setImageResource(R.drawable.top_set);
	    top_img_back.setVisibility(View.VISIBLE);
	    // getLayoutParams is typed as ViewGroup.LayoutParams, so this constructor copies only
	    // width and height into the new params. The margins 10 and 5 are raw pixels, because
	    // setMargins takes pixels.
	    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(top_img_back.getLayoutParams());
        params.setMargins(10, 5, 0, 0);
        top_img_back.setLayoutParams(params);
	    top_img_back.setBackgroundResource(R.drawable.btn_back_bg);
	    top_img_back.setOnClickListener(this);
	    
	    
	    //根据查询的结果确定页面需要初始化的内容，并根据点击事件查询对应的内容。
	    if(centerMenu.contains("11")){
	        personallayout.setVisibility(View.GONE);
	    }else{
	        personallayout.setVisibility(View.GONE);
	    }
	    // Each row follows its own code. With centerMenu "12,13", for example, bindlayout and
	    // exerciselayout are shown and the other rows checked this way are hidden.
	    if(centerMenu.contains("12")){
	        bindlayout.setVisibility(View.VISIBLE);
        }else{
            bindlayout.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("46")){
	    	ly_WSXX.setVisibility(View.VISIBLE);
        }else{
        	ly_WSXX.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("42")){
	    	layout3_Member.setVisibility(View.VISIBLE);
        }else{
        	layout3_Member.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("13")){
            exerciselayout.setVisibility(View.VISIBLE);
        }else{
            exerciselayout.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("26")){
	        visitorlayout.setVisibility(View.VISIBLE);
        }else{
            visitorlayout.setVisibility(View.GONE);
        }
	    // The two booking rows are touched only under this package name and only when RecordUrls
	    // has entries. Otherwise they keep whatever visibility the layout or an earlier call gave
	    // them.
	    if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")){
	    	if(RecordUrls!=null && RecordUrls.size()!=0){
	    		layout5_HC.setVisibility(View.GONE);
	    		layout5_YY.setVisibility(View.GONE);
	    		// The row title set here is later read by onClick as the Tital extra for Buy.
	    		if(centerMenu.contains("101")){  layout5_HC.setVisibility(View.VISIBLE); 	layout5_HC_TV.setText("会场预约记录");	}
	    		if(centerMenu.contains("102")){	  layout5_YY.setVisibility(View.VISIBLE);     layout5_YY_TV.setText("招商预约记录");	}
	    		// The URL for each booking row is stored as the row's tag and read back with
	    		// toString() in onClick. A row shown by code 101 or 102 whose URL is missing from
	    		// RecordUrls has a null tag, and clicking it does nothing.
	    		for (int i = 0 ; i< RecordUrls.size() ; i++)
	    		{
	    			if(RecordUrls.get(i).getCode().contains("101")) layout5_HC.setTag(RecordUrls.get(i).getUrl());
	    			else if(RecordUrls.get(i).getCode().contains("102")) layout5_YY.setTag(RecordUrls.get(i).getUrl());
	    		}
	    	}
	    }
	    if(centerMenu.contains("32")){
	        secondlayout.setVisibility(View.VISIBLE);
        }else{
            secondlayout.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("14")){
	        servicelayout.setVisibility(View.VISIBLE);
        }else{
            servicelayout.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("43")){
	        layout_GoodsOrder.setVisibility(View.VISIBLE);
        }else{
            layout_GoodsOrder.setVisibility(View.GONE);
        }
	    // This row is only ever hidden here. If a later broadcast brings a menu containing 25, it
	    // is not shown again.
	    if(!centerMenu.contains("25")){
	        couponlayout.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("15")){
	        paymentlayout.setVisibility(View.VISIBLE);
        }else{
            paymentlayout.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("45")){
	        laytssqd.setVisibility(View.VISIBLE);
        }else{
            laytssqd.setVisibility(View.GONE);
        }
	    
	    if(centerMenu.contains("03")){
	        layPayFeeRecord.setVisibility(View.VISIBLE);
        }else{
            layPayFeeRecord.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("16")){
	        layMyMonthCard.setVisibility(View.VISIBLE);
        }else{
            layMyMonthCard.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("17")){
	        layMyCarManage.setVisibility(View.VISIBLE);
        }else{
            layMyCarManage.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("18")){
	        layPayParkFeeRecord.setVisibility(View.VISIBLE);
        }else{
        	layPayParkFeeRecord.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("29")){
	        layout_door.setVisibility(View.VISIBLE);
        }else{
            layout_door.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("19")){
	        setuplayout.setVisibility(View.GONE);
        }else{
            setuplayout.setVisibility(View.GONE);
        }
	    //分隔线显示与否
	    if(centerMenu.contains("11") || centerMenu.contains("12") || centerMenu.contains("13") || centerMenu.contains("42") || centerMenu.contains("26") ){
	        layDivideOne.setVisibility(View.VISIBLE);
        }else{
            layDivideOne.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("14") || centerMenu.contains("15") || centerMenu.contains("03")
	    		|| centerMenu.contains("25")  || centerMenu.contains("43")  || centerMenu.contains("45")){
	        layDivideTwo.setVisibility(View.VISIBLE);
        }else{
            layDivideTwo.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("16") || centerMenu.contains("17") || centerMenu.contains("18")){
	        layDivideThree.setVisibility(View.VISIBLE);
        }else{
            layDivideThree.setVisibility(View.GONE);
        }
	    if(centerMenu.contains("19") || centerMenu.contains("29")){
	        layDivideFour.setVisibility(View.VISIBLE);
        }else{
            layDivideFour.setVisibility(View.GONE);
        }
	    
	    
	    //大图标按钮
	    if(TextUtils.isEmpty(centerBigMenu) ){
	    	layout_bigIv.setVisibility(View.GONE);
	    }else{
	    	// Spaces are removed before the split, so "43, 12" becomes ["43","12"] and yields
	    	// cube_spdd and then cube_bdkhh. In each entry the first code that matches in the
	    	// chain wins, so "1012" maps to cube_bdkhh because "12" is tested before "101". An
	    	// entry that matches no code adds nothing.
	    	List<String> BigimgsCenter = Arrays.asList(centerBigMenu.replace(" ", "").split(","));
	    	
	    	if(BigimgsCenter.size()>0){
	    		BigimgsShow.clear();
	    		for (int i = 0 ; i< BigimgsCenter.size() ;i++)
	    		{
	    			// Adding at index size() appends, which keeps the icons in the order of
	    			// centerBigMenu.
	    			if(BigimgsCenter.get(i).contains("12"))  	 			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_bdkhh);
	    			else if(BigimgsCenter.get(i).contains("42"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_qycy);
	    			else if(BigimgsCenter.get(i).contains("46"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_wsxx);
	    			else if(BigimgsCenter.get(i).contains("13"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_wdhdbm);
	    			else if(BigimgsCenter.get(i).contains("26"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_fktx);
	    			else if(BigimgsCenter.get(i).contains("14"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_fwsqd);
	    			else if(BigimgsCenter.get(i).contains("43"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_spdd);
	    			else if(BigimgsCenter.get(i).contains("15"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_jfdd);
	    			else if(BigimgsCenter.get(i).contains("03"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_wyjfjl);
	    			else if(BigimgsCenter.get(i).contains("16"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_wdyk);
	    			else if(BigimgsCenter.get(i).contains("17"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_wdcl);
	    			else if(BigimgsCenter.get(i).contains("18"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_tcjfjl);
	    			else if(BigimgsCenter.get(i).contains("29"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_fkyq);
	    			else if(BigimgsCenter.get(i).contains("45"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_tssqd);
	    			else if(BigimgsCenter.get(i).contains("101")) 			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_hcyyjl);
	    			else if(BigimgsCenter.get(i).contains("102"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_zsyyjl);
	    			else if(BigimgsCenter.get(i).contains("46"))  			BigimgsShow.add(BigimgsShow.size() , R.drawable.cube_zsyyjl);
	    		}
	    	}
	    	
	    	// All three slots are reset to hidden with tag 0 before the count decides what to
	    	// show. A click on a slot still tagged 0 reaches startActivityByIm(0), which matches
	    	// no drawable case and opens nothing.
	    	layout_bigIv.setVisibility(View.GONE);
	    	iv_big1.setImageResource(R.drawable.btn_back_bg);
	    	iv_big1.setTag(0);
	    	iv_big1.setVisibility(View.GONE);
	    	
	    	iv_big2.setImageResource(R.drawable.btn_back_bg);
	    	iv_big2.setTag(0);
	    	iv_big2.setVisibility(View.GONE);
	    	view_big2.setVisibility(View.GONE);
	    	
	    	iv_big3.setImageResource(R.drawable.btn_back_bg);
	    	iv_big3.setTag(0);
	    	iv_big3.setVisibility(View.GONE);
	    	view_big3.setVisibility(View.GONE);
	    	
	    	  // The count chooses how many slots to fill. With two ids, icons 1 and 2 and
	    	  // separator view_big2 become visible and slot 3 stays hidden. With five ids, only
	    	  // the first three are shown.
	    	  if(BigimgsShow.size() == 1){
    			  layout_bigIv.setVisibility(View.VISIBLE);
    			  iv_big1.setImageResource( BigimgsShow.get(0) );
    			  // The tag stores the drawable id as an Integer. onClick turns it back with
    			  // Integer.valueOf(tag.toString()), and startActivityByIm switches on that id to
    			  // pick the screen.
    			  iv_big1.setTag( BigimgsShow.get(0) );
    			  iv_big1.setVisibility(View.VISIBLE);
    	    }else if(BigimgsShow.size() == 2){
    	    	  layout_bigIv.setVisibility(View.VISIBLE);
    	    	  iv_big1.setImageResource( BigimgsShow.get(0) );
    	    	  iv_big1.setTag( BigimgsShow.get(0) );
    			  iv_big1.setVisibility(View.VISIBLE);
    	    	  iv_big2.setImageResource( BigimgsShow.get(1) );
    	    	  iv_big2.setTag( BigimgsShow.get(1) );
    	    	  iv_big2.setVisibility(View.VISIBLE);
    	    	  view_big2.setVisibility(View.VISIBLE);
    	    	  
    	    }else if(BigimgsShow.size() >= 3){
    	    	  layout_bigIv.setVisibility(View.VISIBLE);
    	    	  iv_big1.setImageResource( BigimgsShow.get(0) );
    	    	  iv_big1.setTag( BigimgsShow.get(0) );
    	    	  iv_big1.setVisibility(View.VISIBLE);
    	    	  iv_big2.setImageResource( BigimgsShow.get(1) );
    	    	  iv_big2.setTag( BigimgsShow.get(1) );
    	    	  iv_big2.setVisibility(View.VISIBLE);
    	    	  view_big2.setVisibility(View.VISIBLE);
    	    	  iv_big3.setImageResource( BigimgsShow.get(2) );
    	    	  iv_big3.setTag( BigimgsShow.get(2) );
    	    	  iv_big3.setVisibility(View.VISIBLE);
    	    	  view_big3.setVisibility(View.VISIBLE);
    	    }
	    }
	    
	    // Runs after every menu check, so under this package name the points field is always
	    // hidden at the end of this method, and the certification link follows
	    // StaticBean.LOGINBOO.
	    if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")){//园区企业版隐藏积分
	    	if(StaticBean.LOGINBOO)
	    		tv_NJRenZhen.setVisibility(View.VISIBLE);
	    	else
	    		tv_NJRenZhen.setVisibility(View.GONE);
	    	tv_GoldBi.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Maps a large-icon drawable id to the screen opened by the matching list row. Each case opens
	 * RegisterDialog instead when CommonUtils.isLogin is false, and an id with no case opens
	 * nothing.
	 */
	private void startActivityByIm(int id){
		switch(id){
    	case R.drawable.cube_bdkhh:
    		if(CommonUtils.isLogin()){
    			intent = new Intent();
  			   	intent.setClass(MineActivityStandard.this, BindClientCode.class);
  				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		}else{
    			intent=new Intent(getApplicationContext(),RegisterDialog.class);
    		}
  			startActivity(intent);
    		break;
    		
    	case R.drawable.cube_qycy:
    		if(CommonUtils.isLogin()){
    			intent = new  Intent(MineActivityStandard.this,MemberListActivity.class);
    		}else{
    			intent=new Intent(getApplicationContext(),
    					RegisterDialog.class);
    		}
    		startActivity(intent);
    		break;
    	
    	case R.drawable.cube_wsxx:
				if(CommonUtils.isLogin()){
					intent = new Intent(getApplicationContext(), LoadUrl.class);
					intent.putExtra("loadType", "");
					intent.putExtra("Tital", "完善信息");
					// A relative address with an empty uid value. LoadUrl receives it exactly as
					// written here, the same as the ly_WSXX row in onClick.
					intent.putExtra("Url", "jump_81.html?uid=");
				}else{
					intent=new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
        		break;
        	case R.drawable.cube_wdhdbm:
        		if(CommonUtils.isLogin()){
        			intent = new  Intent(MineActivityStandard.this,MyActivitySignupActivity.class);
        		}else{
        			intent=new Intent( getApplicationContext(),RegisterDialog.class);
        		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_fktx:
        		if(CommonUtils.isLogin()){
	    			intent = new Intent(MineActivityStandard.this, VisitorPassHistoryActivity.class);
	    		}else{
	    			intent=new Intent( getApplicationContext(),RegisterDialog.class);
	    		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_fwsqd:
	  				if(CommonUtils.isLogin()){
	  					intent = new Intent();
	  		  			intent.setClass(MineActivityStandard.this, Apply_Complaint.class);
	  					intent.putExtra("type", "服务申请单");
	  					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  				}else{
	  					intent=new Intent(getApplicationContext(),RegisterDialog.class);
	  				}
        			startActivity(intent);
        		break;
        	case R.drawable.cube_spdd:
        		if(CommonUtils.isLogin()){
        			intent = new  Intent(MineActivityStandard.this,Buy.class);
	  				intent.putExtra("loadType", "goods_order");
        		}else{
	    			intent=new Intent( getApplicationContext(),RegisterDialog.class);
	    		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_jfdd:
        		if(CommonUtils.isLogin()){
        			intent = new  Intent(MineActivityStandard.this,PaymentBillActivity.class);
        		}else{
	    			intent=new Intent( getApplicationContext(),RegisterDialog.class);
	    		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_wyjfjl:
        		if(CommonUtils.isLogin()){
        			intent=new Intent(getApplicationContext(), Arr_pay_Quiry.class);
             		intent.putExtra("name","物业缴费记录");
        		}else{
        			intent=new Intent(getApplicationContext(), RegisterDialog.class);
        		}
        		 startActivity(intent);
        		 break;
        	case R.drawable.cube_wdyk:
        		if(CommonUtils.isLogin()){
        			intent = new Intent(MineActivityStandard.this,MyMonthCardActivity.class);
        		}else{
        			intent=new Intent(getApplicationContext(), RegisterDialog.class);
        		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_wdcl:
        		if(CommonUtils.isLogin()){
        			 intent = new Intent(MineActivityStandard.this,MyCarManageActivity.class);
        		}else{
        			intent = new Intent(getApplicationContext(), RegisterDialog.class);
        		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_tcjfjl:
        		if(CommonUtils.isLogin()){
        			intent = new Intent(MineActivityStandard.this,ParkFeeRecordActivity.class);
        		}else{
        			intent =new Intent(getApplicationContext(), RegisterDialog.class);
        		}
    			startActivity(intent);
        		break;
        	case R.drawable.cube_fkyq:
        		if(CommonUtils.isLogin()){
        			intent = new Intent(MineActivityStandard.this, AuthorManagerHistoryActivity.class);
        		}else{
        			intent =new Intent(getApplicationContext(), RegisterDialog.class);
        		}
        		startActivity(intent);
        		break;
        	case R.drawable.cube_tssqd:
        		if(CommonUtils.isLogin()){
        			intent = new  Intent(MineActivityStandard.this,Apply_Complaint.class);
        			intent.putExtra("type", "投诉/建议历史查询");
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		}else{
        			intent=new Intent( getApplicationContext(),RegisterDialog.class);
        		}
				startActivity(intent);
        		break;
        		
        	case R.drawable.cube_hcyyjl:
        		if(CommonUtils.isLogin()){
        			intent = new Intent(getApplicationContext(), Buy.class);
        			intent.putExtra("loadType", "");
        			intent.putExtra("Tital","会场预约记录");
        			// Every entry whose code contains 101 writes the Url extra, and putExtra
        			// overwrites, so the last match wins. With no match the intent carries no Url
        			// extra.
        			for (int i = 0 ; i< RecordUrls.size() ;i++)
            		{
            			if(RecordUrls.get(i).getCode().contains("101"))
            				intent.putExtra("Url",RecordUrls.get(i).getUrl());
            		}
        		}else{
        			intent=new Intent( getApplicationContext(),RegisterDialog.class);
        		}	
        		startActivity(intent);
        		break;
        	case R.drawable.cube_zsyyjl:
        		if(CommonUtils.isLogin()){
        			intent = new Intent(getApplicationContext(), Buy.class);
        			intent.putExtra("loadType", "");
        			intent.putExtra("Tital","招商预约记录");
        			// Same lookup as above for code 102. When several entries match, the last one
        			// wins.
        			for (int i = 0 ; i< RecordUrls.size() ;i++)
            		{
            			if(RecordUrls.get(i).getCode().contains("102"))
            				intent.putExtra("Url",RecordUrls.get(i).getUrl());
            		}
        		}else{
        			intent=new Intent( getApplicationContext(),RegisterDialog.class);
        		}	
        		startActivity(intent);
        		break;
    	}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.tv_NJRenZhen:
        	if(CommonUtils.isLogin()){
			    intent = new Intent(getApplicationContext(), Buy.class);
			    intent.putExtra("loadType", "");
			    intent.putExtra("Tital","园区企业用户认证");
			    // The certification address is built by appending StaticBean.USERID as the id
			    // query value.
			    intent.putExtra("Url","app/Account/RegisterCertification?id="+StaticBean.USERID);
		    }else{
		      intent=new Intent(getApplicationContext(),RegisterDialog.class);
		    }
	        startActivity(intent);
	      break;
	    case R.id.tv_GoldBi:
	      if(CommonUtils.isLogin()){
	    	intent = new Intent(this,PolyMoneyActivity.class);
			startActivity(intent);
        }else{
					intent=new Intent(getApplicationContext(),RegisterDialog.class);
					startActivity(intent);
				}
				break;
	    case R.id.layout5_HC:
	    	if(CommonUtils.isLogin()){
	    		// The null-tag check applies only when logged in. A logged-out user tapping the
	    		// row still gets RegisterDialog.
	    		if(this.layout5_HC.getTag()==null) break;
			    intent = new Intent(getApplicationContext(), Buy.class);
			    intent.putExtra("loadType", "");
			    intent.putExtra("Tital",this.layout5_HC_TV.getText());
				intent.putExtra("Url",this.layout5_HC.getTag().toString());
		    }else{
		      intent=new Intent(getApplicationContext(),RegisterDialog.class);
		    }
	        startActivity(intent);
	    	break;
	    case R.id.layout5_YY:
	    	if(CommonUtils.isLogin()){
	    		if(this.layout5_YY.getTag()==null) break;
			    intent = new Intent(getApplicationContext(), Buy.class);
			    intent.putExtra("loadType", "");
			    intent.putExtra("Tital",this.layout5_YY_TV.getText());
				intent.putExtra("Url",this.layout5_YY.getTag().toString());
		    }else{
		      intent=new Intent(getApplicationContext(),RegisterDialog.class);
		    }
	        startActivity(intent);
	    	break;
	    // The three large-icon slots share this branch. Their tags, set by initCenterMenu, decide
	    // the destination.
	    case R.id.iv_big1:
	    case R.id.iv_big2:
	    case R.id.iv_big3:
	    	Object tag = v.getTag();
	    	if(tag!=null)
	    		startActivityByIm(Integer.valueOf(tag.toString()));
	    	break;
		case R.id.layPayParkFeeRecord:
			if(CommonUtils.isLogin()){
				intent = new Intent(this, ParkFeeRecordActivity.class);
			}else{
				intent=new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layMyMonthCard:
			if(CommonUtils.isLogin()){
				intent = new Intent(this,MyMonthCardActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layMyCarManage:
			if(CommonUtils.isLogin()){
				intent = new Intent(this,MyCarManageActivity.class);
			}else{
				intent =new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layPayFeeRecord:
			if(CommonUtils.isLogin()){
				intent=new Intent(getApplicationContext(),Arr_pay_Quiry.class);
				intent.putExtra("name","物业缴费记录");	
			}else{
				intent=new Intent(getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
		// The settings icon in the top bar and the settings row lead to the same place.
		case R.id.top_img_back:
		case R.id.layout8_ma:
			if( CommonUtils.isLogin()){
				intent = new Intent(this, SettingActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		// Opened for a result. RESULT_OK with RequestCode_Personnal_Info makes onActivityResult
		// redraw the header from StaticBean.
		case R.id.top_img_menu:
		case R.id.layout2_ma:
			if(CommonUtils.isLogin()){
		        intent = new Intent();
				intent.setClass(MineActivityStandard.this, Personal2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent,RequestCode_Personnal_Info);

			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
				
				startActivity(intent);
				
			}
		    break;
		case R.id.layout_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent();
	  			intent.setClass(MineActivityStandard.this, Apply_Complaint.class);
				intent.putExtra("type", "服务申请单");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent=new Intent(getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.laytssqd:
			if( CommonUtils.isLogin() ){
				intent = new Intent(getApplicationContext(), Apply_Complaint.class);
    			intent.putExtra("type", "投诉/建议历史查询");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent=new Intent(getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
			
		case R.id.layout_GoodsOrder:
			if(CommonUtils.isLogin()){
				intent = new Intent(MineActivityStandard.this,Buy.class);
				intent.putExtra("loadType", "goods_order");
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
				
			break;
		case R.id.layout1_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent(this,Buy.class);
				intent.putExtra("loadType", "goods_order");
			}else{
				intent = new Intent( getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			
			break;
		case R.id.layout3_Member:
			if(CommonUtils.isLogin()){
    			intent = new  Intent(this,MemberListActivity.class);
    		}else{
    			intent=new Intent( getApplicationContext(),RegisterDialog.class);
    		}
    		startActivity(intent);
			break;
		case R.id.layout3_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent();
	  			intent.setClass(MineActivityStandard.this, BindClientCode.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.ly_WSXX:
			if(CommonUtils.isLogin()){
				intent = new Intent(getApplicationContext(), LoadUrl.class);
				intent.putExtra("loadType", "");
				intent.putExtra("Tital", "完善信息");
				intent.putExtra("Url", "jump_81.html?uid=");
			}else{
				intent=new Intent(getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout4_ma:
			if(CommonUtils.isLogin()){
					intent = new Intent(this,PolyMoneyActivity.class);
			}else{
					intent=new Intent(getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
		    break;
		case R.id.layout5_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent(this, VisitorPassHistoryActivity.class);
			}else{
				intent=new Intent( getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout6_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent(MineActivityStandard.this,MyActivitySignupActivity.class);
			}else{
				intent=new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout7_ma:
			if( CommonUtils.isLogin()){
				intent = new Intent(this, MyPublishInfoActivity.class);
			}else{
				intent=new Intent( getApplicationContext(),RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout9_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent(this, PaymentBillActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout10_ma:
			if(CommonUtils.isLogin()){
				intent = new Intent(this, PolyMoneyActivity.class);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		case R.id.layout_door:
			if(CommonUtils.isLogin()){
				intent = new Intent(this, AuthorManagerHistoryActivity.class);
			}else{
				intent =new Intent(getApplicationContext(), RegisterDialog.class);
			}
			startActivity(intent);
			break;
		// The intent is started only when StaticBean.HeadPortrait is non-empty; otherwise a toast
		// appears, even for a logged-out user. Logged out, RegisterDialog is started for result
		// with RequestCode_Head_Info, so RESULT_OK from it also triggers Changeinit.
		case R.id.iv1_am:
			if(CommonUtils.isLogin()){
				intent = new Intent(this,Head.class);
				intent.putExtra("HeadUrl", StaticBean.HeadPortrait);
			}else{
				intent = new Intent(getApplicationContext(), RegisterDialog.class);
			}
			if(!TextUtils.isEmpty(StaticBean.HeadPortrait)){
				startActivityForResult(intent, RequestCode_Head_Info);
			}else{
				ToastUtil.toastShort(getApplicationContext(), "头像连接异常");
			}
			break;
		case R.id.tv_login_am:
			intent=new Intent();
			// Static flags on LoginActivity and StaticBean are set before LoginActivity starts.
			// logins grows by one on each tap.
			LoginActivity.login = 1;
			LoginActivity.logins++;
			StaticBean.LOGINUP=true;
			StaticBean.FINISH=true;
			intent.setClass(MineActivityStandard.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.tv_regisit_am:
			intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds every view field and applies colors. Topview's height is set to the status bar height
	 * from BarUtils, and the cast assumes Topview sits in a LinearLayout, otherwise a
	 * ClassCastException is thrown.
	 */
	private void initView() {
		Topview = findViewById(R.id.Topview);
		LinearLayout.LayoutParams TvLp = (LinearLayout.LayoutParams) Topview.getLayoutParams();
		TvLp.height = BarUtils.getStatusBarHeight(this);
		Topview.setLayoutParams(TvLp);
		Topview.setBackgroundResource(R.color.orange);
		
		topline = findViewById(R.id.topline);
		topline.setVisibility(View.GONE);
		rl_am = findViewById(R.id.rl_am);
		layTopMenu =findViewById(R.id.layTopMenu);
		layTopMenu.setBackgroundResource(R.color.orange);
		
		// Under this package name the three top areas use polyblue instead of orange.
		if(CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")){
			Topview.setBackgroundResource(R.color.polyblue);
			rl_am.setBackgroundResource(R.color.polyblue);
			layTopMenu.setBackgroundResource(R.color.polyblue);
		}
		
		iv1_am = (ImageView) findViewById(R.id.iv1_am);
		top_img_menu = (ImageButton) findViewById(R.id.top_img_menu);
		top_img_menu.setOnClickListener(this);
		top_img_back = (ImageButton) findViewById(R.id.top_img_back);
		top_img_back.setOnClickListener(this);
		
		layout_bigIv = (LinearLayout) findViewById(R.id.layout_bigIv);
		iv_big1 = (ImageView) findViewById(R.id.iv_big1);
		iv_big1.setOnClickListener(this);
		iv_big2 = (ImageView) findViewById(R.id.iv_big2);
		iv_big2.setOnClickListener(this);
		iv_big3 = (ImageView) findViewById(R.id.iv_big3);
		iv_big3.setOnClickListener(this);
		view_big2 = findViewById(R.id.view_big2);
		view_big3 = findViewById(R.id.view_big3);
		tv_GoldBi = (TextView) findViewById(R.id.tv_GoldBi);
		tv_GoldBi.setOnClickListener(this);
		tv_NJRenZhen = (TextView) findViewById(R.id.tv_NJRenZhen);
		tv_NJRenZhen.setOnClickListener(this);
		
		// The field-to-id pairs here are the ones onClick relies on. For example, personallayout
		// is R.id.layout2_ma and couponlayout is R.id.layout4_ma.
		servicelayout = (RelativeLayout) findViewById(R.id.layout_ma);
		layout_GoodsOrder = (RelativeLayout) findViewById(R.id.layout_GoodsOrder);//商品订单
		shoppinglayout = (RelativeLayout) findViewById(R.id.layout1_ma);
		personallayout = (RelativeLayout) findViewById(R.id.layout2_ma);
		bindlayout = (RelativeLayout) findViewById(R.id.layout3_ma);
		
		ly_WSXX = (RelativeLayout) findViewById(R.id.ly_WSXX);
		layout3_Member = (RelativeLayout) findViewById(R.id.layout3_Member);
		couponlayout = (RelativeLayout) findViewById(R.id.layout4_ma);
		visitorlayout = (RelativeLayout) findViewById(R.id.layout5_ma);
		
		layout5_HC = (RelativeLayout) findViewById(R.id.layout5_HC);
		layout5_YY = (RelativeLayout) findViewById(R.id.layout5_YY);
		layout5_HC.setOnClickListener(this);
		layout5_YY.setOnClickListener(this);
		
		exerciselayout = (RelativeLayout) findViewById(R.id.layout6_ma);
		secondlayout = (RelativeLayout) findViewById(R.id.layout7_ma);
		setuplayout = (RelativeLayout) findViewById(R.id.layout8_ma);
		paymentlayout = (RelativeLayout) findViewById(R.id.layout9_ma);
		moneylayout = (RelativeLayout) findViewById(R.id.layout10_ma);
		laytssqd = (RelativeLayout) findViewById(R.id.laytssqd);
		
		tv = (TextView) findViewById(R.id.txtname);
		tv_zhrz = (TextView) findViewById(R.id.tv_zhrz);
		if(CommonUtils.pageNameBl(MineActivityStandard.this, "com.lanvezo.NJactivity")){
			tv_zhrz.setText("园区企业管理员认证");
		}
		
		layout5_HC_TV = (TextView) findViewById(R.id.layout5_HC_TV);
		layout5_YY_TV = (TextView) findViewById(R.id.layout5_YY_TV);
		
		tvlogin = (TextView) findViewById(R.id.tv_login_am);
		tvregisit = (TextView) findViewById(R.id.tv_regisit_am);
		tvusername = (TextView) findViewById(R.id.tv_username_am);
		tvuserphone = (TextView) findViewById(R.id.tv_userphone_am);
		numCoupon = (TextView) findViewById(R.id.tv_am);
		view = findViewById(R.id.view_am);
		
		layout_door = findViewById(R.id.layout_door);
		
		layPayParkFeeRecord = findViewById(R.id.layPayParkFeeRecord);
		layPayParkFeeRecord.setOnClickListener(this);
		layMyMonthCard = findViewById(R.id.layMyMonthCard);
		layMyMonthCard.setOnClickListener(this);
		layMyCarManage = findViewById(R.id.layMyCarManage);
		layMyCarManage.setOnClickListener(this);
		layPayFeeRecord = findViewById(R.id.layPayFeeRecord);
		layPayFeeRecord.setOnClickListener(this);
		
		layDivideOne = findViewById(R.id.layDivideOne);
		layDivideTwo = findViewById(R.id.layDivideTwo);
		layDivideThree = findViewById(R.id.layDivideThree);
		layDivideFour = findViewById(R.id.layDivideFour);
		
		// The points field is hidden and the certification link shown here. initCenterMenu and
		// changeLoginState later adjust the link by login state.
		if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")){//园区企业版隐藏积分
	    	tv_GoldBi.setVisibility(View.GONE);
	    	tv_NJRenZhen.setVisibility(View.VISIBLE);
	    	tv_NJRenZhen.setText("园区企业用户认证");
	    }
	}

	/**
	 * Attaches the remaining row listeners and clears the txtname text. The points label starts at
	 * 0 until a CountInCenter reply reaches handler case 2.
	 */
	private void initDate() {
		tv.setText("");
		servicelayout.setOnClickListener(this);
		layout_GoodsOrder.setOnClickListener(this);
		shoppinglayout.setOnClickListener(this);
		personallayout.setOnClickListener(this);
		bindlayout.setOnClickListener(this);
		
		ly_WSXX.setOnClickListener(this);
		layout3_Member.setOnClickListener(this);
		couponlayout.setOnClickListener(this);
		visitorlayout.setOnClickListener(this);
		exerciselayout.setOnClickListener(this);
		secondlayout.setOnClickListener(this);
		setuplayout.setOnClickListener(this);
		paymentlayout.setOnClickListener(this);
		laytssqd.setOnClickListener(this);
		moneylayout.setOnClickListener(this);
		tvlogin.setOnClickListener(this);
		tvregisit.setOnClickListener(this);
		
		layout_door.setOnClickListener(this);
		tv_GoldBi.setText(getString(R.string.ji_fen, "0")); 
	}

	/**
	 * Sends {"UserId":...,"UserToken":...} from StaticBean to GetUserInfo. It is called on every
	 * onResume, so the header is refreshed each time the screen comes back.
	 */
	private void getuserinfo() {
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("UserId", StaticBean.USERID);
			jsonobject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        String args = jsonobject.toString();
		getValue(StaticBean.URL, "http://tempuri.org/", "GetUserInfo", args);

	}
	
	/**
	 * 在子线程中调用WebService，成功后解析用户信息
	 */
	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String paramss) {
		// Starts a new thread for each call, because the web service call blocks. An empty or null
		// reply, or any exception, is only printed, and the header keeps its previous values.
		new Thread(new Runnable() {
			String reslut = null;
			@Override
			public void run() {
				try {
					reslut = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, paramss);
					if (reslut != null && !reslut.equals("")) {
						try {
							JSONObject jx = new JSONObject(reslut);
							String IsSuccess = jx.optString("IsSuccess");
							String ErrorMessage = jx.optString("ErrorMessage");
							// optString turns a JSON boolean true into "true", so
							// {"IsSuccess":true} and {"IsSuccess":"true"} both pass this check.
							if (IsSuccess.equals("true")) {
								// Runs on the worker thread. getData only writes StaticBean fields
								// and posts a message, so the views themselves are changed on the
								// main thread.
								getData(reslut);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = ErrorMessage;
								handler.sendMessage(msg);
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

	/**
	 * 解析数据
	 * 
	 * @param json
	 */
	public void getData(String json) {
		// Copies the profile fields into StaticBean. A missing key becomes an empty string through
		// optString. HeadPortrait is replaced only when non-empty, so an earlier portrait URL
		// survives a reply without one.
		if (json != null) {
			try {
				JSONObject jx = new JSONObject(json);
					StaticBean.USERNAME  = jx.optString("FullName");
					StaticBean.USERPHONE = jx.optString("PhoneNumber");
					StaticBean.USERNECHEN = jx.optString("UserName");
					StaticBean.TITLE = jx.optString("CommunityName");
			    	
			    	if(!TextUtils.isEmpty(jx.optString("HeadPortrait"))){
		    			StaticBean.HeadPortrait=jx.optString("HeadPortrait");
		    		}
				// Posted after all the static fields are written, so changeLoginState in the
				// handler reads the new values.
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		getuserinfo();
		getCountInCenter();
	}
	
	/**
	 * Reloads only the portrait after the head screen returns OK. The callback expects paramObject
	 * to parse as JSON; if it does not, the reply is ignored.
	 */
	private void Changeinit() {
		// This request uses the key "userid" and reads "Success" from the reply, unlike
		// GetUserInfo, which sends "UserId" and checks "IsSuccess".
		nameSpace = "http://tempuri.org/";
		methodName = "GetCustomerInfoPC";
		JSONObject j = new JSONObject();
		try {
			j.put("userid", StaticBean.USERID);
			j.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        WebServiceRequest request=new WebServiceRequest(StaticBean.URL, nameSpace,methodName,j.toString());
        request.setCallback(new WebServiceStringCallback() {
			
        	@Override
        	public void onResponse(Object paramObject) {
				JSONObject jsonObject = null;
				try {
					jsonObject=new JSONObject(paramObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				String Success = jsonObject.optString("Success");
				String ErrorMessage = jsonObject.optString("ErrorMessage");
				if (Success.equals("true")) {
					
					try {
						// Item is read as a string and parsed again. A nested object works because
						// optString returns its JSON text. A missing Item gives an empty string,
						// the parse throws, and the portrait is left unchanged.
						JSONObject jsob = new JSONObject(jsonObject.optString("Item"));
						StaticBean.HeadPortrait=jsob.optString("HeadPortrait");
						try{
		        	    	if(!TextUtils.isEmpty(StaticBean.HeadPortrait)){
		        	    		ImageLoader.getInstance().displayImage(StaticBean.HeadPortrait,iv1_am,CommonUtils.getImageOptionRound(0));
		        	    	}else{
		        	    		iv1_am.setImageResource(R.drawable.personal);
		        	    	}
		        		}catch(Exception e){
		        			iv1_am.setImageResource(R.drawable.personal);
		        			e.printStackTrace();
		        		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(!TextUtils.isEmpty(ErrorMessage)){
			    		
			    	}
				}
			}
			
			@Override
			public void onError(RequestException requestException) {
				if(!TextUtils.isEmpty(requestException.toString())){
		    	}
			}
        });
        	RequestManager.getInstance().performRequest(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are acted on. Cancelled screens leave the header as it is.
		if(resultCode == RESULT_OK){
			if(requestCode == RequestCode_Personnal_Info){
				changeLoginState(StaticBean.LOGINBOO);
			}else if(requestCode == RequestCode_Head_Info){
				Changeinit();
			}
		}
	}

	/**
	 * Switches the header between logged-in and logged-out layouts, using values in StaticBean
	 * filled by getData. Called from handler case 0 and from onActivityResult.
	 */
	private void changeLoginState(boolean isLogin) {
	    if(isLogin){
			view.setVisibility(View.GONE);
			tvlogin.setVisibility(View.GONE);
			tvregisit.setVisibility(View.GONE);
			tvusername.setVisibility(View.VISIBLE);
			tvuserphone.setVisibility(View.VISIBLE);
			if(centerMenu.contains("25")){tv_GoldBi.setVisibility(View.VISIBLE);}
			// Name fallback order is USERNECHEN, then USERNAME, then USERPHONE. With an empty
			// UserName and FullName "A", the header shows "A".
			if(!TextUtils.isEmpty(StaticBean.USERNECHEN)){
				tvusername.setText(StaticBean.USERNECHEN);
			}else{
				if(!TextUtils.isEmpty(StaticBean.USERNAME)){
					tvusername.setText(StaticBean.USERNAME);
				}else{
					if(!TextUtils.isEmpty(StaticBean.USERPHONE)){
						tvusername.setText(StaticBean.USERPHONE);
					}else{
						tvusername.setText(StaticBean.USERPHONE );
					}
				}
			}
			
			// The second header line shows the community name from StaticBean.TITLE, not the phone
			// number, and is blank when that is empty.
			if(!TextUtils.isEmpty(StaticBean.TITLE)){
				tvuserphone.setText(StaticBean.TITLE);
			}else{
				tvuserphone.setText("");
			}
			
			
			try{
	    	    	if(!TextUtils.isEmpty(StaticBean.HeadPortrait)){
	    	    		ImageLoader.getInstance().displayImage(StaticBean.HeadPortrait,iv1_am,CommonUtils.getImageOptionRound(0));
	    	    	}else{
	    	    		iv1_am.setImageResource(R.drawable.personal);
	    	    	}
	    		}catch(Exception e){
	    			iv1_am.setImageResource(R.drawable.personal);
	    			e.printStackTrace();
	    		}
		}else{
			view.setVisibility(View.VISIBLE);
			tvlogin.setVisibility(View.VISIBLE);
			tvregisit.setVisibility(View.VISIBLE);
			tvusername.setVisibility(View.GONE);
			tvuserphone.setVisibility(View.GONE);
			tv_GoldBi.setVisibility(View.GONE);
		}
		
		// Runs last, so under this package name the points field is hidden even after the code 25
		// check above showed it.
		if(CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")){//园区企业版隐藏积分
	    	if(isLogin)
	    		tv_NJRenZhen.setVisibility(View.VISIBLE);
	    	else
	    		tv_NJRenZhen.setVisibility(View.GONE);
	    	tv_GoldBi.setVisibility(View.GONE);
	    }
	}
	
	//首页 我的中间栏赋值
	private void getCountInCenter() {
        // With no network only a toast is shown, and the coupon and points fields keep their last
        // values. getuserinfo has no such check.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        } else {
            JSONObject jsonobject13 = new JSONObject();
            try {
                jsonobject13.put("UserId", StaticBean.USERID);
                jsonobject13.put("UserToken", StaticBean.UserToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String args13 = jsonobject13.toString();
            getValue1(StaticBean.URL, "http://tempuri.org/", "CountInCenter", args13);
        }
    }
    
    /**
     * 在子线程中调用WebService，成功后发送优惠券数量和积分
     */
    public void getValue1(final String urls, final String nameSpaces,
            final String methodNames, final String paramss) {
        // Same threading as getValue. A successful reply such as
        // {"IsSuccess":"true","CouponCount":3,"CustomerIntegral":120} becomes the array {3,120}
        // for handler case 2; optInt gives 0 for a missing count. A failed reply sends nothing.
        new Thread(new Runnable() {
            String reslut = null;

            @Override
            public void run() {
                try {
                    reslut = WebServiceUtil.CallWebService(urls, nameSpaces,
                            methodNames, paramss);
                    if (reslut != null && !reslut.equals("")) {
                        try {
                            JSONObject jx = new JSONObject(reslut);
                            String IsSuccess = jx.optString("IsSuccess");
                            jx.optString("ErrorMessage");
                            if (IsSuccess.equals("true")) {
                                Message msg = new Message();
                                int[] item = {jx.optInt("CouponCount"), jx.optInt("CustomerIntegral")};
                                msg.what=2;
                                msg.obj = item ;
                                handler.sendMessage(msg);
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
	
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long preTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Double-press check: a press at 10000 ms shows the hint and stores 10000, and a press
			// at 11500 ms is within 2000 ms, so it sends the home intent. Returning true consumes
			// the key, so this activity is not finished by back.
			if (System.currentTimeMillis() - preTime > 2000) {
				ToastUtil.toastShort(getApplicationContext(),"再点一次退出");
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

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in setUpViewAndData.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread. initCenterMenu rereads
	 * both menu strings from SharedUtil and reapplies all visibility.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();            
            if ("service_type_changed".equals(action) ) { 
                initCenterMenu();
            }
		}
	}
}
