/*
 * Shows a screen titled for visitor passes with a back button. It builds a handler that closes the
 * progress dialog and shows a toast for codes 107, 105 and 103. Nothing in this class starts a
 * request, so the handler acts only if other code sends it messages.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

public class MyVisitorPassActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = MyVisitorPassActivity.class
			.getSimpleName();

	private ImageButton ibBack;
	private TextView tvTitle;
	
	private CustomProgressDialog progressDialog;
	private String nameSpace, methodName;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// The shared list layout is reused, but only the title and back button are bound here.
		setContentView(R.layout.jz_list_common_activity);
		initViewAndSetListener();
		
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				
				switch (msg.what) {
				
				case 107:
					ToastUtil.toastShort(MyVisitorPassActivity.this, ""
							+ msg.obj);
					break;
				
				// msg.obj is cast to String and shown directly as the toast text.
				case 105:
					String result = (String) msg.obj;
					ToastUtil.toastShort(MyVisitorPassActivity.this, result);
					break;
					
				case 103:
					ToastUtil
					.toastShort(MyVisitorPassActivity.this, "没有绑定客户号");
					break;
				}
			}
		};
		
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的访客通行");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;

		}
	}
	
}
