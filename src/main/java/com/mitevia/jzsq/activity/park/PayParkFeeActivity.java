/*
 * Entry screen for paying parking fees with two choices. One leads to payment by car number and
 * the other to payment by temporary card, each on its own screen. Back closes this screen, while
 * the other two stay on top of it in the stack.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.lanvezo.activity.R;

public class PayParkFeeActivity extends BaseActivity implements View.OnClickListener{

    private static final String tag = PayParkFeeActivity.class.getSimpleName();
    private ImageButton ibBack;
    private View layCarNum, layTemporaryCard;
    private TextView tvTitle;
	/**
	 * Reused by both click branches; it holds only the last Intent that was started.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_pay_park_fee);
		initViewAndSetListener();		
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);	
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("缴停车费");
		layCarNum = findViewById(R.id.layCarNum);
		layCarNum.setOnClickListener(this);
		layTemporaryCard = findViewById(R.id.layTemporaryCard);
		layTemporaryCard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layCarNum:
			// The application context is used only to name the target class; each choice stays on
			// the stack above this screen.
			intent = new Intent(getApplication(), PayParkFeeByCarNumActivity.class);
			startActivity(intent);
			break;
		case R.id.layTemporaryCard:
			intent = new Intent(getApplication(), PayParkFeeByTemporaryCardActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
