/*
 * Hosts the app's main tab screen, where four tab activities sit behind a row of radio buttons
 * that act as the tab bar. onCreate copies display metrics into DisplayUtil, builds the tabs, sets
 * the one-touch entry's look and registers a receiver for three broadcast actions that switch tabs
 * or refresh that entry. Tabs other than home need login: otherwise the tapped button is kept in
 * selectedPage and a login dialog opens, and onRestart then opens that page if login succeeded or
 * goes home if not.
 */
package com.mitevia.jzsq.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

public class TabMainActivity extends TabActivity {
	private static final String tag = TabMainActivity.class.getSimpleName();
	/**
	 * Static, so it holds the tab host of the most recently created instance; assigned in
	 * initViews.
	 */
	public static TabHost mth;
	public final static String TAB_HOME="HOME_PAGE";
	public final static String TAB_SERVICE= "SERVICE";
	public final static String TAB_COMMUNITY= "COMMUNITY";
	public final static String TAB_MY= "MY";
	public static final String TAB_JEEZ = "JEEZ";
	/**
	 * Written only by turnToLogin: true when the page waiting on login is button four, false for
	 * two or five.
	 */
	public static boolean isAroundSelected=false;
	private RadioButton one,two,four,five,three;
	private View layOneTouch;
	/**
	 * These tags are stored on layOneTouch by changeHomeAccessBackground and matched in its click
	 * listener.
	 */
	private final static String Tag_JiaoTingCheFei="jtcf";
	private final static String Tag_KaiMen="km";
	private final static String Tag_HuJiaoWuYe="hjwy";
	private Intent intent =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jz_activity_tabhost);
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		// Written before initViews builds any tab.
		DisplayUtil.DisplayWidth = dm.widthPixels;   
		DisplayUtil.DisplayHeight = dm.heightPixels;
		DisplayUtil.DisplayDensity = dm.density;
		initViews();
		// Must follow initViews, because it writes to layOneTouch, which is still null before
		// that.
		changeHomeAccessBackground();
		// 注册接收广播
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("service_type_changed");
		filter.addAction("tab_zhoubian");
		filter.addAction("tab_wode");
		registerReceiver(mReceiver, filter);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Whenever the activity returns without a login, the screen is forced back to home.
		if(!CommonUtils.isLogin())
			turnToTabHome();
		else{
			// selectedPage is cleared after use so a later restart does not jump to the same page
			// again.
			if(selectedPage!=null){
				turnToSelectedPage();
				selectedPage=null;
			}
		}
	}
	private RadioButton selectedPage;
	private void turnToSelectedPage() {
		// selectedPage is only ever two, four or five (set by turnToLogin); any other value leaves
		// the tab unchanged.
		if(selectedPage==two)
			turnToTabService();
		else if(selectedPage==four)
			turnToTabSurrounding();
		else if(selectedPage==five)
			turnToTabMy();
	}
	private void initViews() {
		one=(RadioButton) findViewById(R.id.radio_button0);
		one.setChecked(true);
		two=(RadioButton) findViewById(R.id.radio_button1);
		three=(RadioButton) findViewById(R.id.radio_button2);
		layOneTouch=findViewById(R.id.ll_menu1);
		four=(RadioButton) findViewById(R.id.radio_button3);
		five=(RadioButton) findViewById(R.id.radio_button4);
		mth = this.getTabHost();
		TabHost.TabSpec ts1= mth.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
		ts1.setContent(new Intent(this, HomePageActivity.class));
		mth.addTab(ts1);
		TabHost.TabSpec ts2= mth.newTabSpec(TAB_SERVICE).setIndicator(TAB_SERVICE);
		ts2.setContent(new Intent(this, ServiceActivity.class));
		mth.addTab(ts2);
		TabHost.TabSpec ts4= mth.newTabSpec(TAB_COMMUNITY).setIndicator(TAB_COMMUNITY);
		ts4.setContent(new Intent(this, PoiSearchActivity.class));
		mth.addTab(ts4);
		TabHost.TabSpec ts5= mth.newTabSpec(TAB_MY).setIndicator(TAB_MY);
		ts5.setContent(new Intent(this, MineActivity.class));
		mth.addTab(ts5);
		// 先切换到周边页一次，再显示首页
		mth.setCurrentTabByTag(TAB_COMMUNITY);
		mth.setCurrentTabByTag(TAB_HOME);
		one.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				turnToTabHome();
			}
		});
		two.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CommonUtils.isLogin()){
					turnToTabService();
				}else{
					turnToLogin(two);
				}
			}
		});
		layOneTouch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is always set, because onCreate calls changeHomeAccessBackground; an
				// empty tag matches no branch, so the click does nothing.
				String clickTag=v.getTag().toString();
				if(Tag_JiaoTingCheFei.equals(clickTag)){
					if(CommonUtils.isLogin()){
						intent =new Intent(getApplicationContext(),PayParkFeeActivity.class);
					}else{
						// Unlike turnToLogin, this leaves selectedPage unset, so onRestart does
						// not open the parking page after login.
						intent =new Intent(getApplicationContext(),RegisterDialog.class);
					}
					startActivity(intent);
				}else if(Tag_KaiMen.equals(clickTag)){
					ToastUtil.toastShort(getApplicationContext(), "正在建设中...");
				}else if(Tag_HuJiaoWuYe.equals(clickTag)){
					sendBroadcast(new Intent("hujiaowuye"));
				}
			}
		});
		four.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CommonUtils.isLogin()){
					turnToTabSurrounding();
				}else{
					turnToLogin(four);
				}
			}
		});
		five.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CommonUtils.isLogin()){
					turnToTabMy();
				}else{
					turnToLogin(five);
				}
			}
		});
	}
	private void turnToLogin(RadioButton selected) {
		// Clicking a RadioButton checks it, so it is unchecked here to keep the current tab as the
		// only checked one.
		selected.setChecked(false);
		selectedPage=selected;
		if(selected==four)
			isAroundSelected=true;
		else
			isAroundSelected=false;
		Intent intent=new Intent(this,RegisterDialog.class);
		startActivity(intent);
	}
	private void turnToTabHome() {
		// Each turnTo method sets all five buttons, so exactly one ends up checked.
		one.setChecked(true);
		two.setChecked(false);
		three.setChecked(false);
		four.setChecked(false);
		five.setChecked(false);
		mth.setCurrentTabByTag(TAB_HOME);
	}
	private void turnToTabMy() {
		one.setChecked(false);
		two.setChecked(false);
		three.setChecked(false);
		four.setChecked(false);
		five.setChecked(true);
		mth.setCurrentTabByTag(TAB_MY);
	}
	private void turnToTabService() {
		one.setChecked(false);
		two.setChecked(true);
		three.setChecked(false);
		four.setChecked(false);
		five.setChecked(false);
		mth.setCurrentTabByTag(TAB_SERVICE);
	}
	private void turnToTabSurrounding() {
		one.setChecked(false);
		two.setChecked(false);
		three.setChecked(false);
		four.setChecked(true);
		five.setChecked(false);
		mth.setCurrentTabByTag(TAB_COMMUNITY);
	}
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Tab requests arriving by broadcast get the same login check as a button tap.
			if("service_type_changed".equals(intent.getAction())){
				changeHomeAccessBackground();
			}else if("tab_zhoubian".equals(intent.getAction())){
				if(CommonUtils.isLogin()){
					turnToTabSurrounding();
				}else{
					turnToLogin(four);
				}
			}else if("tab_wode".equals(intent.getAction())){
				if(CommonUtils.isLogin()){
					turnToTabMy();
				}else{
					turnToLogin(five);
				}
			}
		}
	}

	// 接收自定义广播
	private MyReceiver mReceiver;
	/**
	 * 更改主页功能入口图标
	 */
	private void changeHomeAccessBackground() {
		// The stored menu string defaults to "", and then no code matches, so the plain menu3
		// background is shown with an empty tag. Checks run in order and use substring matching:
		// "204" contains both "20" and "04", so the first check wins and the tag is
		// Tag_JiaoTingCheFei.
		if(SharedUtil.getSharedOneTouchMenu(getApplicationContext(),
				"").contains("04")){//交停车费
			layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_jiaotingchefei));
			layOneTouch.setTag(Tag_JiaoTingCheFei);
		}else if(SharedUtil.getSharedOneTouchMenu(getApplicationContext(),
				"").contains("20")){//开门
			layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_kaimen));
			layOneTouch.setTag(Tag_KaiMen);
		}else if(SharedUtil.getSharedOneTouchMenu(getApplicationContext(),
				"").contains("22")){//呼叫物业
			layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_hujiaowuye));
			layOneTouch.setTag(Tag_HuJiaoWuYe);
		}else{
			layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu3));
			layOneTouch.setTag("");
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
