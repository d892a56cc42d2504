/*
 * Builds a personal-centre screen. Its rows are shown or hidden from a menu-code string, its
 * header switches between logged-in and logged-out views, and each click opens another screen or a
 * register dialog. setUpViewAndData binds the views in initView, then attaches listeners and
 * starts a GetUserInfo call in initDate. onStart applies the menu codes and then the GH layout,
 * and onResume refreshes the header and requests coupon and points counts. Two background threads
 * call the web service directly and hand results to the main-thread handler, while the GH profile
 * request goes through RequestManager; login and profile values are shared through StaticBean
 * fields.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.mitevia.jzsq.activity.Members;
import com.mitevia.jzsq.activity.MyActivitySignupActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.PolyMoneyActivity;
import com.mitevia.jzsq.activity.PolyMoneyGHActivity;
import com.mitevia.jzsq.activity.RegisterActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.Set;
import com.mitevia.jzsq.activity.VisitorPassHistoryActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.member.MemberListActivity;
import com.mitevia.jzsq.activity.park.BillHistoryActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireListActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MineActivityCommon extends BaseActivity implements View.OnClickListener {
	private TextView tv,tvDiscount,numCoupon;
	private ImageButton btnback;
	private TextView tvlogin, tvregisit, tvusername, tvuserphone;

	/**
	 * Written only by getGHPersonInfo just before it builds its request; getuserinfo and
	 * getCountInCenter pass their namespace and method name straight to getValue and getValue1
	 * instead.
	 */
	private String nameSpace, methodName;
	private RelativeLayout ly_AuthorMana,layout_dcwj;
	private RelativeLayout visitorlayout, exerciselayout, couponlayout, personallayout, secondlayout,
			setuplayout, paymentlayout,bindlayout,moneylayout;
	private LinearLayout layout_jifen,layout_jifenShop,  layGoodsOrder;
	private RelativeLayout servicelayout,  layBill,
			layDiscount,layout3_Member,layout_tsjysqd;
	private View view,layPayParkFeeRecord,layMyCarManage,layMyMonthCard,layPayFeeRecord;
	/**
	 * One Intent field is rebuilt by every click branch, so it only ever holds the target of the
	 * most recent click.
	 */
	private Intent intent;
	/**
	 * Both request codes are matched in onActivityResult to pick which part of the screen to
	 * refresh when the started screen returns RESULT_OK.
	 */
	private static final int RequestCode_Personnal_Info=10;//跳转到个人信息请求码
	private static final int RequestCode_Head_Info=11;//跳转到个人头像设置界面请求码
	private View layTopMenu;
	/**
	 * One divider per menu group; initCenterMenu hides a divider when none of the codes in its
	 * group are present.
	 */
	private View layDivideOne,layDivideTwo,layDivideThree,layDivideFour,layDivideFive;

	private ImageView iv1_am1;
	private RelativeLayout rl_info;
	private RelativeLayout rl_infoGH;
	private TextView tvusername1, tvuserphone1;
	private TextView tv_huiyuan;
	private TextView tv_jinyanzhi;
	private TextView tv_jifenGH;
	private LinearLayout ly_jifen;

	private TextView tvlogin1, tvregisit1;
	private RelativeLayout ly_WSXX;
	private LinearLayout ly_GhNOLogin;//未登录状态
	private LinearLayout ly_GhLogin;//登陆状态
	private LinearLayout ly_GHbigIm;
	
	/**
	 * Filled only when a GH profile request succeeds and keep these defaults until then. GradeName
	 * is passed to Personal2, HeadPortrait decides whether the avatar click opens anything, and
	 * NowSurplus is passed to PolyMoneyGHActivity.
	 */
	private String Username = "";
	private String PhoneNumber = "";
	private String GradeName = "";
	private String HeadPortrait = "";
	private int CurrentIntegral = 0;
	private int NowSurplus = 0;
	
	/**
	 * Attached to the back button only when StaticBean.CenterLocation is 6; it closes this screen.
	 */
	class ClickBack implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}

	/**
	 * Created on the thread that builds the activity, so messages posted from the worker threads
	 * in getValue and getValue1 are handled there and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// Sent by getData after it has stored the user fields in StaticBean, so the header
				// is redrawn from the fresh values.
				case 0:  //用户信息
					changeLoginState(StaticBean.LOGINBOO);
					break;
				case 2:
					// The array comes from getValue1: index 0 is the coupon count and index 1 the
					// customer points. For example, {3, 150} puts 3 into the coupon label and 150
					// into the points label through the string resources.
					int[] data = (int[]) msg.obj;
					tvDiscount.setText(getString(R.string.you_hui_quan, data[0] + ""));
					numCoupon.setText(getString(R.string.ji_fen, data[1] + ""));
					break;
			}
		}
	};
	/**
	 * Adds nothing to the superclass; the layout and data are set up in setUpViewAndData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_mine_common);
		// The value 6 splits two modes: with 6, initView shows a back button that finishes the
		// screen; with any other value the button is hidden and isKeyBack is set instead.
		if(StaticBean.CenterLocation!=6){

			isKeyBack = true;
		}
		// initView must run first, because initDate sets text and listeners on fields that are
		// only assigned there and would be null otherwise.
		initView();
		initDate();
	}
	/**
	 * 获取个人信息内容
	 */
	private void getGHPersonInfo() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetCustomerInfoPC";
		// Sends the stored user id and token. This service uses the key "userid", while
		// GetUserInfo and CountInCenter use "UserId".
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", StaticBean.USERID);
			jsonObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest webServiceRequest = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonObject.toString());
		webServiceRequest.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				JSONObject object = null;
				try {
					// A response that is not valid JSON shows the generic failure toast and leaves
					// every profile field unchanged.
					object = new JSONObject(response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastShort(MineActivityCommon.this,"请求服务失败，请稍后再试");
					return;
				}
				// This service flags success with "Success", whereas the services read in getValue
				// and getValue1 use "IsSuccess"; a missing key gives an empty string, which counts
				// as failure.
				String success = object.optString("Success");
				String errorMsg = object.optString("ErrorMessage");
				if (success.equals("true")) {
					try {
						// "Item" is read as a string and parsed again. If it is absent, optString
						// gives an empty string, the parse throws, and the catch leaves the labels
						// and fields as they were.
						JSONObject infoObj = new JSONObject(object.optString("Item"));
						Username = infoObj.optString("Username");
						PhoneNumber = infoObj.optString("PhoneNumber");
						GradeName = infoObj.optString("GradeName");
						HeadPortrait = infoObj.optString("HeadPortrait");
						// Both counters fall back to 0 when the key is missing or not numeric, so
						// the labels then read "经验值0" and "积分：0".
						NowSurplus = infoObj.optInt("NowSurplus", 0);
						CurrentIntegral = infoObj.optInt("CurrentIntegral", 0);
						// The name and grade get a trailing " >", so the GradeName "Gold" would
						// show as "Gold >".
						tvusername1.setText(Username + " >");
						tvuserphone1.setText(PhoneNumber);
						tv_huiyuan.setText(GradeName + " >");
						tv_jinyanzhi.setText("经验值" + CurrentIntegral);
						tv_jifenGH.setText("积分：" + NowSurplus);
						// Loads the avatar from the HeadPortrait URL into the round image view.
						// The same value is what the avatar click later checks before opening
						// Head.
						ImageLoader.getInstance().displayImage(HeadPortrait, iv1_am1, CommonUtils.getImageOptionRound(0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty server message is replaced by the generic failure text, so the
					// toast always has something to show.
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(MineActivityCommon.this,errorMsg);
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onError(RequestException e) {
				ToastUtil.toastShort(MineActivityCommon.this,"请求服务失败，请稍后再试");
				handler.sendEmptyMessage(3);
			}
		});
		// Hands the request to RequestManager, which reports the outcome through the callback
		// above.
		RequestManager.getInstance().performRequest(webServiceRequest);
	}
	/**
	 * GH版本界面切换
	 * **/
	private void ChangeGHinit() {
		// All changes below apply only when CommonUtils.pageNameBl returns true for this name.
		// They run after initCenterMenu in onStart, so hiding personallayout and couponlayout here
		// overrides whatever the menu codes chose for them.
		if (CommonUtils.pageNameBl(MineActivityCommon.this,"com.lanvezo.GHactivity")) {
			personallayout.setVisibility(View.GONE);
			couponlayout.setVisibility(View.GONE);
			rl_info.setVisibility(View.GONE);
			rl_infoGH.setVisibility(View.VISIBLE);
			// When logged in, every call issues a fresh GetCustomerInfoPC request. This happens
			// from onStart, from changeLoginState and after the avatar screen returns.
			if(CommonUtils.isLogin()){
				getGHPersonInfo();
				ly_GhNOLogin.setVisibility(View.GONE);
				ly_GhLogin.setVisibility(View.VISIBLE);
				ly_GHbigIm.setVisibility(View.VISIBLE);
				ly_jifen.setVisibility(View.VISIBLE);
			}else{
				// Resets the avatar to the default drawable, so a picture loaded while logged in
				// does not stay after logout.
				iv1_am1.setImageResource(R.drawable.personal);
				ly_GhNOLogin.setVisibility(View.VISIBLE);
				ly_GhLogin.setVisibility(View.GONE);
				ly_GHbigIm.setVisibility(View.GONE);
				ly_jifen.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The order matters: the menu codes set row visibility first, and ChangeGHinit then hides
		// rows for the GH layout. Swapping the two calls would let the menu codes show those rows
		// again.
		initCenterMenu();
		ChangeGHinit();
	}

	/**
	 * 初始化个人中心编号：
	 */
 	private void initCenterMenu() {
		// Each test is a plain substring search on the whole string with no separators, so a code
		// such as "26" is also found inside any longer number that contains those digits. The
		// string must not be null, or the first contains call throws.
		String menuCodes = StaticBean.MyMenuCodes;

		// Each menu code controls exactly one row: it is shown when the code appears and hidden
		// otherwise. The codes 26, 27, 46 and 42 form the first group.
		if (menuCodes.contains("26")) {
			personallayout.setVisibility(View.VISIBLE);
		} else {
			personallayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("27")) {
			bindlayout.setVisibility(View.VISIBLE);
		} else {
			bindlayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("46")) {
			ly_WSXX.setVisibility(View.VISIBLE);
		} else {
			ly_WSXX.setVisibility(View.GONE);
		}
		if (menuCodes.contains("42")) {
			layout3_Member.setVisibility(View.VISIBLE);
		} else {
			layout3_Member.setVisibility(View.GONE);
		}
		//    第2组（28，29，30，43）
		if (menuCodes.contains("28")) {
			paymentlayout.setVisibility(View.VISIBLE);
		} else {
			paymentlayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("29")) {
			layPayFeeRecord.setVisibility(View.VISIBLE);
		} else {
			layPayFeeRecord.setVisibility(View.GONE);
		}
		if (menuCodes.contains("30")) {
			servicelayout.setVisibility(View.VISIBLE);
		} else {
			servicelayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("43")) {
			layout_tsjysqd.setVisibility(View.VISIBLE);
		} else {
			layout_tsjysqd.setVisibility(View.GONE);
		}
		//    第3组（31，32，33）
		if (menuCodes.contains("31")) {
			layGoodsOrder.setVisibility(View.VISIBLE);
		} else {
			layGoodsOrder.setVisibility(View.GONE);
		}
		if (menuCodes.contains("32")) {
			couponlayout.setVisibility(View.VISIBLE);
		} else {
			couponlayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("33")) {
			layDiscount.setVisibility(View.VISIBLE);
		} else {
			layDiscount.setVisibility(View.GONE);
		}
		//    第4组（34，35，36）
		if (menuCodes.contains("34")) {
			layMyMonthCard.setVisibility(View.VISIBLE);
		} else {
			layMyMonthCard.setVisibility(View.GONE);
		}
		if (menuCodes.contains("35")) {
			layMyCarManage.setVisibility(View.VISIBLE);
		} else {
			layMyCarManage.setVisibility(View.GONE);
		}
		if (menuCodes.contains("36")) {
			layPayParkFeeRecord.setVisibility(View.VISIBLE);
		} else {
			layPayParkFeeRecord.setVisibility(View.GONE);
		}
		//    第5组（37，38，39，40，41）
		if (menuCodes.contains("37")) {
			secondlayout.setVisibility(View.VISIBLE);
		} else {
			secondlayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("38")) {
			exerciselayout.setVisibility(View.VISIBLE);
		} else {
			exerciselayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("39")) {
			visitorlayout.setVisibility(View.VISIBLE);
		} else {
			visitorlayout.setVisibility(View.GONE);
		}
		if (menuCodes.contains("40")) {
			ly_AuthorMana.setVisibility(View.VISIBLE);
		} else {
			ly_AuthorMana.setVisibility(View.GONE);
		}
		if (menuCodes.contains("41")) {
			setuplayout.setVisibility(View.VISIBLE);
		} else {
			setuplayout.setVisibility(View.GONE);
		}
		// Code 44 shows the questionnaire row, but it is not among the codes tested for divider
		// five. The questionnaire row on its own therefore leaves that divider hidden.
		if (menuCodes.contains("44")) {
			layout_dcwj.setVisibility(View.VISIBLE);
		} else {
			layout_dcwj.setVisibility(View.GONE);
		}
		// Each divider is hidden only when every code of its group is absent. With "28" alone, for
		// example, layDivideTwo is shown and layDivideOne, Three, Four and Five are hidden.
		if (!menuCodes.contains("26") && !menuCodes.contains("27") && !menuCodes.contains("46")
				&& !menuCodes.contains("42")) {
			layDivideOne.setVisibility(View.GONE);
		} else {
			layDivideOne.setVisibility(View.VISIBLE);
		}
		if (!menuCodes.contains("28") && !menuCodes.contains("29") && !menuCodes.contains("30")
				&& !menuCodes.contains("43")) {
			layDivideTwo.setVisibility(View.GONE);
		} else {
			layDivideTwo.setVisibility(View.VISIBLE);
		}
		if (!menuCodes.contains("31") && !menuCodes.contains("32") && !menuCodes.contains("33")) {
			layDivideThree.setVisibility(View.GONE);
		} else {
			layDivideThree.setVisibility(View.VISIBLE);
		}
		if (!menuCodes.contains("34") && !menuCodes.contains("35") && !menuCodes.contains("36")) {
			layDivideFour.setVisibility(View.GONE);
		} else {
			layDivideFour.setVisibility(View.VISIBLE);
		}
		if (!menuCodes.contains("37") && !menuCodes.contains("38") && !menuCodes.contains("39")
				&& !menuCodes.contains("40") && !menuCodes.contains("41")) {
			layDivideFive.setVisibility(View.GONE);
		} else {
			layDivideFive.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Most branches follow one rule: a logged-in user goes to the target screen and anyone
		// else gets RegisterDialog. Branches that also test IsCompanyMember reach that test only
		// when the user is not logged in; they then show a toast and return without starting
		// anything.
		switch (v.getId()) {
			// The classic personal row and the GH logged-in header share this branch. GradeName is
			// whatever the last GH profile response set, or empty if none arrived.
			case R.id.layout2_ma://个人信息
			case R.id.ly_GhLogin:
				if (CommonUtils.isLogin()) {
					intent = new Intent();
					intent.setClass(MineActivityCommon.this, Personal2.class);
					intent.putExtra("GradeName",GradeName);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Started for a result so that a RESULT_OK return redraws the header through
					// changeLoginState.
					startActivityForResult(intent, RequestCode_Personnal_Info);
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
					startActivity(intent);
				}
				break;

			case R.id.layout3_ma://绑定客户代码
				if (CommonUtils.isLogin()) {
					intent = new Intent();
					intent.setClass(MineActivityCommon.this, BindClientCode.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				startActivity(intent);
				break;

			case R.id.layout4_ma://优惠券
			case R.id.tv_GoldBi:
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,PolyMoneyActivity.class);
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;

			// The company-member branch returns early, so the startActivity below runs only when
			// an intent was actually built.
			case R.id.layout5_ma://通行证历史
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,VisitorPassHistoryActivity.class);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;

			case R.id.layout6_ma://我的活动
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,MyActivitySignupActivity.class);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;

			case R.id.layout7_ma://我的发布
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,MyPublishInfoActivity.class);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout8_ma://设置
				if(CommonUtils.isLogin()){
					intent=new Intent(MineActivityCommon.this,Set.class);
				}else{
					intent=new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout9_ma://物业服务
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,PaymentBillActivity.class);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout10_ma://广场币
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,PolyMoneyActivity.class);
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.tv_login_am://登录
			case R.id.tv_login_am1:
				intent = new Intent();
				// These static flags on LoginActivity and StaticBean are set before the login
				// screen starts, so it can read them when it opens.
				LoginActivity.login = 1;
				LoginActivity.logins++;
				StaticBean.LOGINUP = true;
				StaticBean.FINISH = true;
				intent.setClass(MineActivityCommon.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.tv_regisit_am://注册
			case R.id.tv_regisit_am1:
				intent = new Intent(MineActivityCommon.this, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.layBill://账单
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this, BillHistoryActivity.class);
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout3_Member://会员与单位
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this,MemberListActivity.class);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			// The service-request row and the complaint row below both open Apply_Complaint; only
			// the "type" extra tells them apart.
			case R.id.layout_ma://服务请求单
				if (CommonUtils.isLogin()) {
					intent=new Intent();
					intent.setClass(MineActivityCommon.this,Apply_Complaint.class);
					intent.putExtra("type","服务申请单");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_tsjysqd://投诉建议申请单
				if (CommonUtils.isLogin()) {
					intent=new Intent();
					intent.setClass(MineActivityCommon.this,Apply_Complaint.class);
					intent.putExtra("type","投诉/建议历史查询");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_dcwj://问卷调查
				if (CommonUtils.isLogin()) {
					intent=new Intent();
					intent.setClass(MineActivityCommon.this,QuestionnaireListActivity.class);
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_jifen://积分兑换
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this, PolyMoneyGHActivity.class);
					// The balance is sent as a string, so a NowSurplus of 120 arrives as "120",
					// and 0 if no GH profile has loaded.
					intent.putExtra("NowSurplus", "" + NowSurplus);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layout_jifenShop://积分商城
				// The points shop, goods orders and discounts all open Buy; the "loadType" extra
				// picks what it shows.
				if (CommonUtils.isLogin()) {
					intent=new Intent(MineActivityCommon.this,Buy.class);
					intent.putExtra("loadType","goods_jifen");
				}else{
					intent=new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layGoodsOrder://商品订单
				if (CommonUtils.isLogin()) {
					intent=new Intent(MineActivityCommon.this,Buy.class);
					intent.putExtra("loadType","goods_order");
				}else{
					intent=new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layDiscount://我的优惠
				if (CommonUtils.isLogin()) {
					intent=new Intent(MineActivityCommon.this,Buy.class);
					intent.putExtra("loadType","discount");
				}else {
					intent=new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layPayFeeRecord: // 我的缴费
				if (CommonUtils.isLogin()) {
					intent=new Intent(getApplicationContext(), Arr_pay_Quiry.class);
					intent.putExtra("name","物业缴费记录");
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				}else{
					intent=new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layMyMonthCard://包月

				if (CommonUtils.isLogin()) {
					intent=new Intent(MineActivityCommon.this,MyMonthCardActivity.class);
				}else{
					intent=new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layMyCarManage://车辆管理
				if (CommonUtils.isLogin()) {
					intent=new Intent(MineActivityCommon.this,MyCarManageActivity.class);
				}else{
					intent=new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.layPayParkFeeRecord: // 停车缴费记录
				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this, ParkFeeRecordActivity.class);
				} else{
					intent=new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;

			case R.id.ly_AuthorMana://授权管理
				if (CommonUtils.isLogin()) {
					intent=new Intent(getApplicationContext(),AuthorManagerHistoryActivity.class);
				} else if (StaticBean.IsCompanyMember) {//商铺员工身份
					ToastUtil.toastShort(getApplicationContext(),"您不能使用该功能，如有疑问请联系管理员");
					return;
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.ly_WSXX://完善信息
				if (CommonUtils.isLogin()) {
					intent=new Intent(getApplicationContext(),LoadUrl.class);
					intent.putExtra("loadType","");
					intent.putExtra("Tital","完善信息");
					// Passes a relative page path whose uid parameter is left empty here; LoadUrl
					// receives it as given, with the title "完善信息".
					intent.putExtra("Url","jump_81.html?uid=");
				} else {
					intent = new Intent(getApplicationContext(),RegisterDialog.class);
				}
				startActivity(intent);
				break;
			case R.id.iv1_am1://头像

				if (CommonUtils.isLogin()) {
					intent = new Intent(MineActivityCommon.this, Head.class);
					intent.putExtra("HeadUrl",HeadPortrait);
				}else{
					intent=new Intent(getApplicationContext(),
							RegisterDialog.class);
				}
				// The start depends on HeadPortrait, not on login. A logged-out user whose
				// HeadPortrait is still empty gets the link-error toast instead of RegisterDialog,
				// and a non-empty value starts whichever intent was chosen above.
				if (!TextUtils.isEmpty(HeadPortrait)) {
					startActivityForResult(intent, RequestCode_Head_Info);
				} else {
					ToastUtil.toastShort(getApplicationContext(),"头像连接异常");
				}
				break;
			case R.id.ly_jifen://积分
				if (CommonUtils.isLogin()) {
					intent = new Intent();
					intent.setClass(MineActivityCommon.this, Members.class);
					startActivity(intent);
				} else {
					intent = new Intent(getApplicationContext(), RegisterDialog.class);
					startActivity(intent);
				}
				break;
			default:
				break;

		}

	}

	private void initView() {

		// Looks up every view and attaches click listeners to part of them; initDate attaches the
		// rest. A row missing from activity_mine_common would leave its field null and fail on the
		// first call made on it.
		rl_infoGH=(RelativeLayout) findViewById(R.id.rl_infoGH);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		ly_GhNOLogin=(LinearLayout) findViewById(R.id.ly_GhNOLogin);
		ly_GhLogin=(LinearLayout) findViewById(R.id.ly_GhLogin);
		ly_GhLogin.setOnClickListener(this);
		ly_GHbigIm=(LinearLayout) findViewById(R.id.ly_GHbigIm);
		ly_jifen=(LinearLayout) findViewById(R.id.ly_jifen);
		ly_jifen.setOnClickListener(this);
		layTopMenu=findViewById(R.id.layTopMenu);
        // With menu mode 0, the top menu is pushed down by the status bar height so it sits below
        // the status bar instead of under it.
        if(StaticBean.menu5Mode==0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layTopMenu.getLayoutParams();
			lp.setMargins(0, BarUtils.getStatusBarHeight(this), 0, 0);
			layTopMenu.setLayoutParams(lp);
        }
        layGoodsOrder=(LinearLayout) findViewById(R.id.layGoodsOrder);
        layGoodsOrder.setOnClickListener(this);
		layDiscount=(RelativeLayout) findViewById(R.id.layDiscount);
		layDiscount.setOnClickListener(this);

		ly_AuthorMana=(RelativeLayout) findViewById(R.id.ly_AuthorMana);
		ly_AuthorMana.setOnClickListener(this);

		servicelayout = (RelativeLayout) findViewById(R.id.layout_ma);
		layout_tsjysqd=(RelativeLayout) findViewById(R.id.layout_tsjysqd);
		layout_dcwj=(RelativeLayout) findViewById(R.id.layout_dcwj);
		layout_jifen=(LinearLayout) findViewById(R.id.layout_jifen);
		layout_jifenShop=(LinearLayout) findViewById(R.id.layout_jifenShop);
		personallayout = (RelativeLayout) findViewById(R.id.layout2_ma);
        layout3_Member=(RelativeLayout) findViewById(R.id.layout3_Member);
		bindlayout = (RelativeLayout) findViewById(R.id.layout3_ma);
		ly_WSXX = (RelativeLayout) findViewById(R.id.ly_WSXX);
		couponlayout = (RelativeLayout) findViewById(R.id.layout4_ma);
		visitorlayout = (RelativeLayout) findViewById(R.id.layout5_ma);
		exerciselayout = (RelativeLayout) findViewById(R.id.layout6_ma);
		secondlayout = (RelativeLayout) findViewById(R.id.layout7_ma);
		setuplayout = (RelativeLayout) findViewById(R.id.layout8_ma);
		paymentlayout = (RelativeLayout) findViewById(R.id.layout9_ma);
		layBill = (RelativeLayout) findViewById(R.id.layBill);
		moneylayout = (RelativeLayout) findViewById(R.id.layout10_ma);
		tv = (TextView) findViewById(R.id.txtname);
		iv1_am1 = (ImageView) findViewById(R.id.iv1_am1);
		iv1_am1.setOnClickListener(this);

		tvusername1 = (TextView) findViewById(R.id.tv_username_am1);
		tvuserphone1 = (TextView) findViewById(R.id.tv_userphone_am1);
		tv_huiyuan = (TextView) findViewById(R.id.tv_huiyuan);
		tv_jinyanzhi = (TextView) findViewById(R.id.tv_jinyanzhi);
		tvlogin1 = (TextView) findViewById(R.id.tv_login_am1);
		tvlogin1.setOnClickListener(this);
		tvregisit1 = (TextView) findViewById(R.id.tv_regisit_am1);
		tvregisit1.setOnClickListener(this);
		tv_jifenGH = (TextView) findViewById(R.id.tv_jifenGH);

		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		tvlogin = (TextView) findViewById(R.id.tv_login_am);
		tvregisit = (TextView) findViewById(R.id.tv_regisit_am);
		tvusername = (TextView) findViewById(R.id.tv_username_am);
		tvuserphone = (TextView) findViewById(R.id.tv_userphone_am);
		numCoupon = (TextView) findViewById(R.id.tv_am);
		view = findViewById(R.id.view_am);
		layPayParkFeeRecord=findViewById(R.id.layPayParkFeeRecord);
		layPayParkFeeRecord.setOnClickListener(this);
		layMyMonthCard=findViewById(R.id.layMyMonthCard);
		layMyMonthCard.setOnClickListener(this);
		layMyCarManage=findViewById(R.id.layMyCarManage);
		layMyCarManage.setOnClickListener(this);
		layPayFeeRecord=findViewById(R.id.layPayFeeRecord);
		layPayFeeRecord.setOnClickListener(this);
		layDivideOne=findViewById(R.id.layDivideOne);
		layDivideTwo=findViewById(R.id.layDivideTwo);
		layDivideThree=findViewById(R.id.layDivideThree);
		layDivideFour=findViewById(R.id.layDivideFour);
		layDivideFive=findViewById(R.id.layDivideFive);
		btnback=(ImageButton) findViewById(R.id.top_img_back);
		// Only CenterLocation 6 gets a visible back button wired to ClickBack; every other value
		// hides it.
		if(StaticBean.CenterLocation==6) {

			btnback.setImageResource(R.drawable.d_topback);
			btnback.setVisibility(View.VISIBLE);
			btnback.setBackgroundResource(R.drawable.btn_back_bg);
			btnback.setOnClickListener(new ClickBack());
		}else {
			btnback.setVisibility(View.GONE);
		}
	}
	private void initDate() {
		// Shows zero coupons and zero points until the CountInCenter response replaces them
		// through handler message 2.
		tvDiscount.setText(getString(R.string.you_hui_quan,"0"));
		numCoupon.setText(getString(R.string.ji_fen, "0"));

		tv.setText("个人中心");
		servicelayout.setOnClickListener(this);
		layout_tsjysqd.setOnClickListener(this);
		layout_dcwj.setOnClickListener(this);
		layout_jifen.setOnClickListener(this);
		layout_jifenShop.setOnClickListener(this);
		personallayout.setOnClickListener(this);
		layout3_Member.setOnClickListener(this);
		bindlayout.setOnClickListener(this);
		couponlayout.setOnClickListener(this);
		visitorlayout.setOnClickListener(this);
		exerciselayout.setOnClickListener(this);
		secondlayout.setOnClickListener(this);
		setuplayout.setOnClickListener(this);
		paymentlayout.setOnClickListener(this);
		layBill.setOnClickListener(this);
		moneylayout.setOnClickListener(this);

		tvlogin.setOnClickListener(this);
		tvregisit.setOnClickListener(this);

		ly_WSXX.setOnClickListener(this);
		
		// Starts the GetUserInfo request once per screen setup; onResume calls getCountInCenter
		// each time, but not this.
		getuserinfo();
	}
	private void getuserinfo() {
		// Sends the stored user id and token. Unlike getCountInCenter, this path does not check
		// for a network first; a failed call only prints a stack trace on the worker thread.
		JSONObject j=new JSONObject();
		try {
			j.put("UserId", StaticBean.USERID);
			j.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String realParams=j.toString();
		getValue(StaticBean.URL,"http://tempuri.org/", "GetUserInfo", realParams);
	}
	public void getValue(final String urls, final String nameSpaces,final String methodNames, final String paramss) {
		// The call blocks, so it runs on its own thread; this method returns at once and the
		// result reaches the screen only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String string = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
					// A null or empty response is dropped without any message, so the header keeps
					// its previous values.
					if (string != null && !string.equals("")) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(string);
							String IsSuccess = jsonObject.optString("IsSuccess");
							String ErrorMessage = jsonObject.optString("ErrorMessage");
							// On success the raw string is parsed again in getData. On failure,
							// message 1 carries the server's ErrorMessage to the handler.
							if (IsSuccess.equals("true")) {
								getData(string);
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

	public void getData(String json) {
		if (json != null) {
			try {
				// Runs on the worker thread and writes shared StaticBean fields before asking the
				// main thread to redraw. An unparseable string is caught here and nothing is sent.
				JSONObject jsonobj = new JSONObject(json);
				/**
				 * 请求成功
				 * 把解析到的全局变量存储到Staticbean
				 */
				StaticBean.USERNAME = jsonobj.optString("FullName");
					StaticBean.USERPHONE = jsonobj.optString("PhoneNumber");
				StaticBean.USERNECHEN = jsonobj.optString("UserName");
				StaticBean.TITLE = jsonobj.optString("CommunityName");

				// Defaults to false when the key is absent. onClick reads this flag to block
				// several screens for logged-out company members.
				StaticBean.IsCompanyMember=jsonobj.optBoolean("IsCompanyMember",false);

				// The redraw uses StaticBean.LOGINBOO, which this method does not change; it only
				// refreshes the name and community fields shown.
				handler.sendEmptyMessage(0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 登录刷新、个人信息数据请求
		changeLoginState(StaticBean.LOGINBOO);
			// Refreshes the coupon and points counts on every resume, so they update after
			// returning from other screens.
			getCountInCenter();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断数据的正确性
		if (resultCode == RESULT_OK) {
			switch (requestCode)
			{
				case RequestCode_Personnal_Info:
					changeLoginState(StaticBean.LOGINBOO);
					break;
				case RequestCode_Head_Info:
					// Re-runs the GH setup, which fetches the profile again and reloads the avatar
					// after the head screen returns.
					ChangeGHinit();
					break;
			}
		}

	}

	//登陆状态改变，有关界面的设置
	private void changeLoginState(boolean IsLogin) {
		// Runs the GH setup first, so every header refresh also refreshes the GH block and, when
		// logged in, requests the GH profile again.
		ChangeGHinit();
		if (IsLogin) {
			view.setVisibility(View.GONE);
			tvlogin.setVisibility(View.GONE);
			tvregisit.setVisibility(View.GONE);
			tvusername.setVisibility(View.VISIBLE);
			tvuserphone.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(StaticBean.USERPHONE)) {
				// The name line shows the first three characters and everything from index 7 on,
				// with four asterisks in between. For an 11-digit number such as 13812345678 this
				// gives 138****5678, so the four masked characters replace indices 3 to 6. One
				// shorter than 7 characters is shown unmasked.
				tvusername.setText(StaticBean.USERPHONE.length() < 7 ? StaticBean.USERPHONE
						: StaticBean.USERPHONE.substring(0, 3) + "****" + StaticBean.USERPHONE.substring(7));
			} else {
				// With no phone number, the full name is used, and the nickname only when the full
				// name is empty too.
				if (TextUtils.isEmpty(StaticBean.USERNAME)) {
					tvusername.setText(StaticBean.USERNECHEN);
				} else {
					tvusername.setText(StaticBean.USERNAME);
				}
			}
			// The second header line shows the community name from StaticBean.TITLE, not the
			// phone, and is cleared when that name is empty.
			if (!TextUtils.isEmpty(StaticBean.TITLE)) {
				tvuserphone.setText(StaticBean.TITLE);
			} else {
				tvuserphone.setText("");
			}
		} else {

			// The logged-out view shows the login and register links and hides both user lines;
			// their old text stays in place but is not visible.
			view.setVisibility(View.VISIBLE);
			tvlogin.setVisibility(View.VISIBLE);
			tvregisit.setVisibility(View.VISIBLE);
			tvusername.setVisibility(View.GONE);
			tvuserphone.setVisibility(View.GONE);
		}
	}

	private void getCountInCenter() {

		// With no network, only a toast is shown and the counts keep their current values, which
		// are zeros on a fresh screen.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(MineActivityCommon.this, "没有连接网络");
			return;
		}
		JSONObject j = new JSONObject();
		try {
			j.put("UserId", StaticBean.USERID);
			j.put("UserToken", StaticBean.UserToken);

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String realParams = j.toString();
		// The parameters match getuserinfo; only the method name differs, and the result is read
		// by getValue1.
		getValue1(StaticBean.URL, "http://tempuri.org/", "CountInCenter", realParams);
	}

	public void getValue1(final String urls, final String nameSpaces,
						 final String methodNames, final String paramss) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String string = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
					if (string != null && !string.equals("")) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(string);
							String IsSuccess = jsonObject.optString("IsSuccess");
							String ErrorMessage = jsonObject.optString("ErrorMessage");
							// Only a success response reaches the handler. Failures, empty
							// responses and parse errors are dropped, so the labels keep their
							// earlier numbers.
							if (IsSuccess.equals("true")) {
								Message msg = new Message();
								int[] data = new int[2];
								// optInt gives 0 for a missing or non-numeric key. A response
								// without "CouponCount" therefore still updates the labels,
								// showing zero coupons.
								data[0] = jsonObject.optInt("CouponCount");
								data[1] = jsonObject.optInt("CustomerIntegral");
								msg.what = 2;
								msg.obj = data;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
