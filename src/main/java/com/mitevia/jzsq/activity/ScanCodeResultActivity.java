/*
 * Shows the outcome of a scan-to-open-door attempt, chosen by an int result code and an optional
 * message in the launching Intent. Code 0 shows the failure image and a reason; code 1 shows the
 * success image and hides the message.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.lanvezo.activity.R;

public class ScanCodeResultActivity extends BaseActivity implements OnClickListener{

	
    /**
     * Extra keys under which callers put the result code and the failure message.
     */
    public static String INTENT_KEY_RESULT_CODE="result_code";
    public static String INTENT_KEY_RESULT_MSG="result_msg";
	
	
	private TextView txtResult,txtMsg;
	private ImageView imgResult;
	private ImageButton btnback;
	private TextView txttitle;
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_scan_code_result);
		
		imgResult=(ImageView)findViewById(R.id.img_result);
		txtResult=(TextView)findViewById(R.id.txt_result);
		txtMsg=(TextView)findViewById(R.id.txt_msg);
		
		
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView)findViewById(R.id.txtname);
		txttitle.setText("扫码开门");
		
		
		Intent intent=this.getIntent();
		if(intent.getExtras()!=null)
		{
			
			// A missing code reads as -1, which matches neither branch, so the layout's default
			// content stays. The same holds when the Intent carries no extras.
			int code=intent.getIntExtra(INTENT_KEY_RESULT_CODE,-1);
			
			if(code==0)
			{
				
				imgResult.setImageDrawable(getDrawable(R.drawable.scan_code_fail));
				txtResult.setText("开门失败");
				
				// When the caller sends no message, a fixed hint to contact management is shown
				// instead.
				if(!TextUtils.isEmpty(intent.getStringExtra(INTENT_KEY_RESULT_MSG)))
				{
					txtMsg.setText("失败原因："+ intent.getStringExtra(INTENT_KEY_RESULT_MSG));
				}
				else
				{
					txtMsg.setText("网络或环境故障，请联系管理人员");
				}
				txtMsg.setVisibility(View.VISIBLE);
				
			}
			else if(code==1)
			{
				imgResult.setImageDrawable(getDrawable(R.drawable.scan_code_success));
				txtResult.setText("开门成功");
				txtMsg.setVisibility(View.GONE);
			}
			
		}
		
		
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		}
	}
}
