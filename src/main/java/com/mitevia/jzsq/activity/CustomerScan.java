/*
 * Shows an image built from the member number passed in the CustomerNumber extra, with a back
 * button that closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.lanvezo.activity.R;

public class CustomerScan extends BaseActivity {

	private static final String tag = CustomerScan.class.getSimpleName();
	private TextView txtname;
	private ImageButton btnback;
	private ImageView ivQRCode;
	private String CustomerNumber;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setUpViewAndData() {
		setContentView(R.layout.customerscan);
		
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("会员二维码");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
		
		CustomerNumber = getIntent().getStringExtra("CustomerNumber");
		
		// The bitmap is produced by CommonUtils.createImage at 300 by 300 from the extra's value.
		ivQRCode.setImageBitmap(CommonUtils.createImage(this, CustomerNumber, 300, 300));
	}
	
	protected void onResume() {
		// Window brightness is changed on every resume, before super.onResume, not only on first
		// display.
		changeWindowBrightness();
		super.onResume();
	}

}
