/*
 * Shows service orders in two tabs, recent month and all, each backed by a ListView, and both
 * lists share one ServerOrderAdapter. setUpViewAndData sets the layout, then initView looks up the
 * views and inflates the two tab indicators. initData then wires the tabs, the highlight logic and
 * the adapter. initView must run first, since initData uses every view it assigns.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.ServerOrderAdapter;
import com.lanvezo.activity.R;

public class ServerOrderActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private LayoutInflater inflater;
	private View recentview,allview;
	private TextView recenttv,alltv;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ListView lv_recent,lv_all;
	private ServerOrderAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_serverorder);
		initView();
		initData();
	}
	
	private void initView() {
		tabHost=(TabHost) findViewById(R.id.tabhost_as);
		inflater=getLayoutInflater();
		// Each tab gets its own inflated indicator, because one View can have only one parent and
		// cannot serve both tabs.
		recentview=inflater.inflate(R.layout.tab_serverorder, null);
		recenttv=(TextView) recentview.findViewById(R.id.tv_ts);
		iv_back=(ImageView) findViewById(R.id.btn_back_as);
		allview=inflater.inflate(R.layout.tab_serverorder, null);
		alltv=(TextView) allview.findViewById(R.id.tv_ts);
		lv_recent=(ListView) findViewById(R.id.lv_recent);
		lv_all=(ListView) findViewById(R.id.lv_all);
	}
	
	private void initData() {
		iv_back.setOnClickListener(this);
		recenttv.setText("近一个月的订单");
		alltv.setText("全部订单");
		
		// setup() is required before addTab when the TabHost comes from the layout rather than
		// from a TabActivity.
		tabHost.setup();
		this.tabWidget=tabHost.getTabWidget();
		tabHost.addTab(tabHost.newTabSpec("one").setIndicator(recentview).setContent(R.id.recent_order_layout) );
		tabHost.addTab(tabHost.newTabSpec("two").setIndicator(allview).setContent(R.id.all_order_layout) );
		tabHost.setCurrentTab(0);
		// Called once here so the initial tab 0 is highlighted before any tab change fires the
		// listener.
		updateTab(tabHost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				tabHost.setCurrentTabByTag(tabId);
				updateTab(tabHost);
			}
		});
		
		// The same adapter instance backs both lists, so both show the same rows and a change to
		// its data appears in both tabs.
		adapter=new ServerOrderAdapter(this);
		lv_recent.setAdapter(adapter);
		lv_all.setAdapter(adapter);
	}
	
	/**
	 * Walks every tab indicator. The current one gets a polyblue background with white text, and
	 * every other one a white background with gray text. Each indicator must hold a TextView with
	 * id tv_ts, as tab_serverorder does, or the text lookup returns null.
	 */
	private void updateTab(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View views=tabHost.getTabWidget().getChildAt(i);
			TextView text=(TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tv_ts);
			if (tabHost.getCurrentTab()==i) {
				views.setBackgroundColor(getResources().getColor(R.color.polyblue));
				text.setTextColor(this.getResources().getColor(R.color.white));
			}else {
				views.setBackgroundColor(getResources().getColor(R.color.white));
				text.setTextColor(this.getResources().getColor(R.color.jz_gray_light_33));
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_as:
			this.finish();
			break;
		}
	}
}
