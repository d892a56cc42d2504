/*
 * setUpViewAndData sets the layout, binds the views in initView, fills them from the pass in
 * initData, then raises the window brightness. initData needs the views that initView binds, so
 * that order must be kept.
 */
package com.mitevia.jzsq.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.VisitorPassBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

/**
 * 访客通行证：显示 extra "passInfo"（VisitorPassBean）中的访客、拜访房间、到访时间、
 * 通行码及通行码的二维码。
 */
public class PassCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnback;
	private TextView txttitle;
	private TextView tvVisitorName;
	private TextView tvVisitRoom;
	private TextView tvVisitTime;
	private TextView tvPassCode;
	private ImageView ivQRCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_pass_code);
		initView();
		initData();
		// 调亮屏幕，便于门岗扫描二维码
		changeWindowBrightness();
	}

	private void initView() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("访客通行证");

		tvVisitorName = (TextView) findViewById(R.id.tvVisitorName);
		tvVisitRoom = (TextView) findViewById(R.id.tvVisitRoom);
		tvVisitTime = (TextView) findViewById(R.id.tvVisitTime);
		tvPassCode = (TextView) findViewById(R.id.tvPassCode);
		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
	}

	private void initData() {
		// The extra is required; without it the getters below are called on null.
		VisitorPassBean passInfo = (VisitorPassBean) getIntent().getSerializableExtra("passInfo");
		// Shown as "访客 : name（n人）", with the visitor count in full-width brackets.
		tvVisitorName.setText("访客 : " + passInfo.getVisitorName() + "（" + passInfo.getVisitorNum() + "人）");
		tvVisitRoom.setText("拜访房间 : " + passInfo.getVisitRoom());
		tvVisitTime.setText("到访时间 : " + passInfo.getVisitTime());
		tvPassCode.setText("通行码 : " + passInfo.getAccessCode());
		// The QR holds the access code itself, drawn at the 250x250 size the pass screens use.
		Bitmap bitmap = CommonUtils.createImage(this, passInfo.getAccessCode(), 250, 250);
		ivQRCode.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view this activity listens to.
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
