/*
 * Editing screen for the optional invoice fields: remark, taxpayer number, address, phone and bank
 * account. The invoice screen sends the current values as extras, they pre-fill the five inputs,
 * and confirm returns all five with result code 1 before finishing. Back finishes without a
 * result, so the caller receives null data and keeps its values.
 */
package com.mitevia.jzsq.activity.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.lanvezo.activity.R;

public class ParkInvoiceRemarkActivity extends BaseActivity implements View.OnClickListener{

    private static final String tag = ParkInvoiceRemarkActivity.class.getSimpleName();
    private ImageButton ibBack;
    private Button layConfirm;
    private EditText etRemark, etSBH, etAddre, etPhone, etBankZH;
    private TextView  tvTitle, tvExplain;
	private String Remark = "", SBH = "", Addre = "", Phone = "", BankZH = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_list_park_invoice_remark);
		initViewAndSetListener();		
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);	
		etRemark = (EditText) findViewById(R.id.etRemark);		
		etSBH = (EditText) findViewById(R.id.etSBH);		
		etAddre = (EditText) findViewById(R.id.etAddre);		
		etPhone = (EditText) findViewById(R.id.etPhone);		
		etBankZH = (EditText) findViewById(R.id.etBankZH);
		layConfirm = (Button) findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);		
		tvExplain = (TextView) findViewById(R.id.tvExplain);
		tvExplain.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("开发票");
		// The invoice screen always sends all five extras; a missing one would be null and leave
		// its input empty.
		Remark = getIntent().getStringExtra("Remark");
		SBH = getIntent().getStringExtra("SBH");
		Addre = getIntent().getStringExtra("Addre");
		Phone = getIntent().getStringExtra("Phone");
		BankZH = getIntent().getStringExtra("BankZH");
		etRemark.setText(Remark);
		etSBH.setText(SBH);
		etAddre.setText(Addre);
		etPhone.setText(Phone);
		etBankZH.setText(BankZH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layConfirm:
			Intent intent = new Intent();
			// The "" + prefix makes each extra a String even when the field is empty, so the
			// caller's equals("") checks see "" for blanks.
			intent.putExtra("Remark", ""+etRemark.getText().toString());
			intent.putExtra("SBH", ""+etSBH.getText().toString());
			intent.putExtra("Addre", ""+etAddre.getText().toString());
			intent.putExtra("Phone", ""+etPhone.getText().toString());
			intent.putExtra("BankZH", ""+etBankZH.getText().toString());
			// The caller ignores the result code and relies only on data being non-null.
			setResult(1, intent);
			finish();
			break;		
		case R.id.tvExplain:
        	// The popup is built with this screen and anchored to lyInvoiceInforemark.
        	new ParkInvoiceInfoRemarkPopu(this, (LinearLayout) findViewById(R.id.lyInvoiceInforemark));  
			break;
		default:
			break;
		}
	}
}
