/*
 * Sets up a plain history screen: the layout, a title from a string resource, a visible back
 * button that closes the activity, and the top_1 text view made visible.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.lanvezo.activity.R;

public class History extends  BaseActivity {
	
	private ImageButton btnback;
	private TextView txtname,txttop1;
	private Handler handler;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.history);
		findViews();
		// Both case 1 and the default branch are empty, so any message posted to this handler is
		// ignored.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					
					break;

				default:
					break;
				}
			}
		};
	}
	/**
	 * findViews is called from setUpViewAndData to set up the title and back button.
	 */
	public void findViews(){
		intent=new Intent();
		txtname=(TextView) findViewById(R.id.txtname);
		txttop1=(TextView) findViewById(R.id.top_1);
		btnback=(ImageButton) findViewById(R.id.top_img_back);
		// getView uses the fields assigned just above, so it has to run after these lookups.
		getView();
	}
	public void getView(){
		
		txtname.setText(R.string.history);
		
		btnback.setVisibility(View.VISIBLE);
		btnback.setImageResource(R.drawable.landingback_);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txttop1.setVisibility(View.VISIBLE);
		
	}
	
}
