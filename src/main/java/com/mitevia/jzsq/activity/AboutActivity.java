/*
 * Shows the about screen: a back button, a title built from the app name, the installed version,
 * and two rows that each open SellingProjectActivity with a different loadType extra. findViews
 * wires the views and listeners, and setUpViewAndData calls it. The handler's only action is to
 * start the progress dialog, and onDestroy stops that dialog.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.lanvezo.activity.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	public static final String VERSION_2 = Build.VERSION.RELEASE;

	private ImageButton btnback;
	private TextView txttitle;

	private TextView tvVersion;

	private Handler handler;
	private CustomProgressDialog progressDialog;
	
	private View layResponsibleArticle;//责任说明
	private View layServiceProtocol;//服务协议

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	protected void setUpViewAndData() {
		// This is an exact string match, so only a release reported as exactly "2.2" skips the
		// policy. Every other release permits all operations on the main thread, so network or
		// disk work there raises no StrictMode penalty.
		if (!VERSION_2.equals("2.2")){
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.about);
		findViews();
		// Message 1 shows the progress dialog; every other what value is ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					startProgressDialog();
					break;
				default:
					break;
				}
			}
		};
	}

	public void findViews() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());

		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText(R.string.app_name);

		// Reads back the resolved app_name text, so the title becomes 关于 followed by the app name.
		String about = "关于" + txttitle.getText().toString();
		txttitle.setText(about);

		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// Shows the string from CommonUtils.getCurrentVersion after a "版本：V " prefix.
		tvVersion.setText("版本：V " + CommonUtils.getCurrentVersion(this));
		
		layResponsibleArticle = findViewById(R.id.layResponsibleArticle);
		layResponsibleArticle.setOnClickListener(this);
		
		layServiceProtocol = findViewById(R.id.layServiceProtocol);
		layServiceProtocol.setOnClickListener(this);
		
	}

	class ClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both rows open the same activity. Only the loadType value differs: responsible_artical
		// or service_protocol.
		switch (v.getId()) {
		case R.id.layResponsibleArticle://责任说明
			Intent intent1 = new Intent(AboutActivity.this, SellingProjectActivity.class);
			intent1.putExtra("loadType", "responsible_artical");
			startActivity(intent1);
			break;
		case R.id.layServiceProtocol://服务协议
			Intent intent2 = new Intent(AboutActivity.this, SellingProjectActivity.class);
			intent2.putExtra("loadType", "service_protocol");
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
