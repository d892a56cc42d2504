/*
 * Shows the community hub screen as a grid of nine image tiles, and starts a different screen for
 * each tile tapped. The layout and tile listeners are set up in setUpViewAndData; onClick then
 * picks the target activity from the tapped view's id. Several tiles check CommonUtils.isLogin()
 * first and send a logged-out user to RegisterDialog instead. The back key is handled here so that
 * a single press does not leave the screen.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

/**
 * 社区
 */
public class CommunityActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = CommunityActivity.class.getSimpleName();
	
	private TextView tvTitle;
	private ImageView ivZhongdiangong,ivFangketongxing,ivZhoubianshangjia,
	ivKuaidichaxun,ivTiaozaoshichang,ivFangwuzushou,ivTousujianyi,
	ivLianxiwomen,ivWoyaomai;
	/**
	 * Shared by every onClick case; each case assigns a fresh Intent before calling startActivity,
	 * so nothing from an earlier tap carries over.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_community);
		initView();
		
	}

	/**
	 * Has to run after setContentView, otherwise each findViewById returns null and the
	 * setOnClickListener calls would throw; every tile is routed to this activity's onClick.
	 */
	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("社区");
		
		ivZhongdiangong = (ImageView)findViewById(R.id.ivZhongDianGong);
		ivZhongdiangong.setOnClickListener(this);
		ivFangketongxing = (ImageView)findViewById(R.id.ivFangKeTongXing);
		ivFangketongxing.setOnClickListener(this);
		ivZhoubianshangjia = (ImageView)findViewById(R.id.ivZhouBianShangJia);
		ivZhoubianshangjia.setOnClickListener(this);
		ivKuaidichaxun =(ImageView)findViewById(R.id.ivKuaiDiChaXun);
		ivKuaidichaxun.setOnClickListener(this);
		ivTiaozaoshichang = (ImageView)findViewById(R.id.ivTiaoZaoShiChang);
		ivTiaozaoshichang.setOnClickListener(this);
		ivFangwuzushou = (ImageView)findViewById(R.id.ivFangWuZuShou);
		ivFangwuzushou.setOnClickListener(this);
		ivTousujianyi = (ImageView)findViewById(R.id.ivTouSuJianYi);
		ivTousujianyi.setOnClickListener(this);
		ivLianxiwomen = (ImageView)findViewById(R.id.ivLianXiWoMen);
		ivLianxiwomen.setOnClickListener(this);
		ivWoyaomai = (ImageView)findViewById(R.id.ivWoYaoMai);
		ivWoyaomai.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This tile has no target screen yet and only shows a short toast.
		case R.id.ivZhongDianGong:
			ToastUtil.toastShort(getApplicationContext(), "正在建设中...");
			break;
		case R.id.ivFangKeTongXing:
			// Login-gated pattern, repeated for several tiles: a logged-in user goes to the
			// feature screen, anyone else to RegisterDialog.
			if (CommonUtils.isLogin())
	        	intent = new Intent(getApplicationContext(), VisitorPassActivity.class);
	        else
	            intent = new Intent(getApplicationContext(), RegisterDialog.class);	       
	        startActivity(intent);
			break;
		case R.id.ivZhouBianShangJia:
			// Buy serves two tiles; the loadType extra ("around_seller" here, "goods_category" for
			// ivWoYaoMai) tells it which content to load.
			intent = new Intent(getApplicationContext(), Buy.class);
			intent.putExtra("loadType", "around_seller");
	        startActivity(intent);
			break;
		case R.id.ivKuaiDiChaXun:
			if (CommonUtils.isLogin())
	        	intent = new Intent(getApplicationContext(), DeliverQueryActivity.class);
	        else
	            intent = new Intent(getApplicationContext(), RegisterDialog.class);	       
	        startActivity(intent);
			break;
		case R.id.ivTiaoZaoShiChang:
			if (CommonUtils.isLogin())
	        	intent = new Intent(getApplicationContext(), FleaMarketActivity.class);
	        else
	            intent = new Intent(getApplicationContext(), RegisterDialog.class);	       
	        startActivity(intent);
			
			break;
		case R.id.ivFangWuZuShou:
			intent = new Intent(getApplicationContext(), HouseRentAndSellActivity.class);
			startActivity(intent);
			break;
		case R.id.ivTouSuJianYi:
			if (CommonUtils.isLogin())
	        	intent = new Intent(getApplicationContext(), Complaint.class);
	        else
	            intent = new Intent(getApplicationContext(), RegisterDialog.class);	       
	        startActivity(intent);
			break;
		case R.id.ivLianXiWoMen:			
			if (CommonUtils.isLogin()) {
				intent = new Intent(getApplicationContext(), ConvenientPhoneActivity.class);
				// Only the logged-in branch gets this extra; the RegisterDialog intent goes out
				// without it.
				intent.putExtra("FormWhichAcivity", "ConvenientPhone");
			}
	        else
	            intent = new Intent(getApplicationContext(), RegisterDialog.class);	       
	        startActivity(intent);
			break;
		case R.id.ivWoYaoMai:
			intent = new Intent(getApplicationContext(), Buy.class);
			intent.putExtra("loadType", "goods_category");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Time of the last back press that showed the toast; because it starts at 0, the first press
	 * always falls in the toast branch.
	 */
	private long preTime = 0;	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {		
			// Two presses within 2000 ms go to the home screen. Example: a press at t sets preTime
			// to t; a second press at t+1500 launches home; a press at t+2500 shows the toast
			// again and restarts the window.
			if (System.currentTimeMillis() - preTime > 2000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
			} else {
				// Brings up the launcher home screen rather than calling finish(), so this
				// activity stays in its task in the background.
				Intent intent = new Intent(Intent.ACTION_MAIN);				
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			// Returning true consumes both kinds of back press, so super never finishes the
			// activity; all other keys go to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
