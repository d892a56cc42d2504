/*
 * Collects a mobile number, validates it and reports the outcome through toasts posted to a
 * Handler. clickRetriPwd picks a message code, and the handler created in setUpViewAndData turns
 * each code into a toast or a progress dialog. A valid number produces only the in-development
 * notice. The handler must exist before clickRetriPwd runs.
 */
package com.mitevia.jzsq.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CheckUtil;
import com.lanvezo.activity.R;

public class ServiceApply extends BaseActivity {
	public static final String VERSION_2 = Build.VERSION.RELEASE;
	private ImageButton btnback,btnmenu;
	private TextView txttitle,txtleft,txtsucmail;
	private EditText edtmail;
	private CheckUtil checkMail;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		// Lifts every StrictMode thread check, such as those on disk or network access from the
		// main thread, for any release string other than "2.2".
		if (!"2.2".equals(VERSION_2)) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.apply);
		findViews();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Codes: 1 opens the progress dialog, 3 means empty input, 4 a number rejected by
				// CheckUtil.checkMobileNO, and 5 an accepted number; other codes are ignored.
				switch (msg.what) {
				case 1:				//提交数据
					startProgressDialog("正在提交...");
					break;
				case 3:				//未输入手机号码
					// A Toast length constant is passed as the duration.
					Toast.makeText(ServiceApply.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					break;
				case 4:				//手机号码输入错误
					Toast.makeText(ServiceApply.this, "您输入的手机号码不正确", Toast.LENGTH_LONG).show();
					break;
				case 5:				//功能开发中
					Toast.makeText(ServiceApply.this, "此功能正在开发", Toast.LENGTH_LONG).show();
					break;
				}
			};
		};	
	}
	
	public void findViews() {
		btnback=(ImageButton)findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new ClickBack());
		
		txttitle=(TextView)findViewById(R.id.txtname);
		txttitle.setText(R.string.serve);
		txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
		edtmail = (EditText) findViewById(R.id.edtmail);
	}
	
	public void clickRetriPwd(View view) {
		checkMail = new CheckUtil();
		// Trimming makes whitespace-only input count as empty, so it yields code 3 rather than 4.
		String mail = edtmail.getText().toString().trim();
		if (!mail.equals("")) {
			if (checkMail.checkMobileNO(mail)) {
				handler.sendEmptyMessage(5);	//功能开发中
			} else {
				handler.sendEmptyMessage(4);	//手机号码输入错误
			}
		} else {
			handler.sendEmptyMessage(3);		//未输入手机号码
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes any dialog opened by code 1 so it does not outlive the activity.
		stopProgressDialog();
		super.onDestroy();
	}
	
	class ClickBack implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ServiceApply.this.finish();
		}
}
}
