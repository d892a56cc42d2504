/*
 * Lets a signed-in user set a login name and password, plus an optional phone number or email.
 * clickRegister reads and checks the fields on the UI thread. It reports each failure by posting a
 * message code to the handler built in setUpViewAndData, so that method must run before any click.
 * A valid form goes to submit, which posts the progress code, builds a JSON body with the stored
 * user id and token, and passes it to getValue on a background thread. getRegistr parses the web
 * service reply. Worker threads write the shared fields valcity, suc and values and only post
 * codes; the handler then shows toasts and, on success, returns to the main tab screen.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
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
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONObject;

/**
 * 完善账户信息
 */
public class ImproveAccount extends BaseActivity{
	/**
	 * Trimmed field text captured by clickRegister; submit later reads these values to build the
	 * request.
	 */
	private String txtnames,txtpwd,txtafpwd,txtphon,txtemail;
	private EditText edtnames,edtpwd,edtafpwd,edtmobile,edtmail;
	/**
	 * Written by worker threads: valcity holds the raw reply, suc the IsSuccess text and values
	 * the text that code 16 shows.
	 */
	private String valcity = null;
	String suc = null;
	String values = null;
	
	private CustomProgressDialog progressDialog;
	private ImageButton btnback;
	private Handler handler;
	private TextView txttitle;
	private String methodName;
	private String nameSpace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void setUpViewAndData() {
		// Unless StaticBean.VERSION_2 is exactly "2.2", the thread policy is relaxed to permit all
		// operations, so StrictMode does not flag disk or network work on this thread.
		if (!StaticBean.VERSION_2.equals("2.2")) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.improveaccount);
		findViews();
		
		// Message codes: 7 to 13 and 20 show validation toasts, 15 opens the progress dialog, 16
		// shows the server's ErrorMessage or a network error, and 17 is success. These numbers must match the
		// sendEmptyMessage calls in clickRegister and getRegistr.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 7:
					Toast.makeText(ImproveAccount.this, "您的资料还没填写完整", 2000).show();
					break;
				case 8:
					Toast.makeText(ImproveAccount.this, "您输入的用户名不规范", 2000).show();
					break;
				case 9:
					Toast.makeText(ImproveAccount.this, "您输入的手机号码不正确", 2000).show();
					break;
				case 10:
					Toast.makeText(ImproveAccount.this, "您输入的邮箱不正确", 2000).show();
					break;
				case 11:
					Toast.makeText(ImproveAccount.this, "您输入的密码长度不规范", 2000).show();
					break;
				case 12:
					Toast.makeText(ImproveAccount.this, "您输入的密码不规范", 2000).show();
					break;
				case 13:
					Toast.makeText(ImproveAccount.this, "两次密码不一致", 2000).show();
					break;
				case 15:
					startProgressDialog("正在提交...");
					break;
				case 16:
					// The progress dialog is closed before the server's error text is shown.
					stopProgressDialog();
					// values is always assigned before code 16 is posted, either to the
					// network-error text in getValue or to ErrorMessage in getRegistr, where
					// optString gives an empty string rather than null.
					Toast.makeText(ImproveAccount.this, ""+values, 3000).show();
					break;
				case 17:
					stopProgressDialog();
					Toast.makeText(ImproveAccount.this, "恭喜您，完善账号信息成功", 2000).show();
					go2MainActivity();
					finish();
					break;
				case 20:
					Toast.makeText(ImproveAccount.this, "手机号和邮箱必填一项", 2000).show();
					break;
				default:
					break;
				}
			}
		};
		
	}
	public void findViews() {
		edtnames = (EditText) findViewById(R.id.edtnames);
		edtpwd = (EditText) findViewById(R.id.edtpwd);
		edtafpwd = (EditText) findViewById(R.id.edtafpwd);
		edtmobile = (EditText) findViewById(R.id.edtmobile);
		edtmail = (EditText) findViewById(R.id.edtmail);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		 //设置返回按钮
		 btnback.setImageResource(R.drawable.d_topback);
		 btnback.setVisibility(View.VISIBLE);
		 btnback.setBackgroundResource(R.drawable.btn_back_bg);
		 btnback.setOnClickListener(new ClickBack());
		 txttitle = (TextView) findViewById(R.id.txtname);
		 txttitle.setText("完善账号信息");
		
	}
	
	class ClickBack implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			go2MainActivity();
			finish();
		}
		
	}
	/**
	 * If the flag read through SharedUtil is true, the common framework's TabMainActivity is
	 * started, otherwise the standard one. FLAG_ACTIVITY_CLEAR_TOP brings back an instance already
	 * in the task and closes the activities above it.
	 */
	private void go2MainActivity(){
		Intent _intent = new Intent();
		if(SharedUtil.getIsCommonVersion(this, true) ){
			_intent.setClass(this, TabMainActivity.class);
		}else{
			_intent.setClass(this, com.mitevia.jzsq.framework.standard.TabMainActivity.class);
		}
		_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(_intent);
	}
	
	//用返回键
	@Override
	public void onBackPressed() {
		go2MainActivity();
		finish();
		super.onBackPressed();
	}
	
	public void clickRegister(View v){
		txtnames = edtnames.getText().toString().trim();
		txtpwd = edtpwd.getText().toString().trim();
		txtafpwd = edtafpwd.getText().toString().trim();
		txtphon = edtmobile.getText().toString().trim();
		txtemail = edtmail.getText().toString().trim();
		
		// Fields are trimmed first, so whitespace-only input counts as empty; name and both
		// passwords are required, but phone and email are not.
		if (txtnames.equals("") || txtpwd.equals("") || txtafpwd.equals("")) {
			handler.sendEmptyMessage(7);
		} else {
			 CheckUtil c=new CheckUtil();
			if (c.checkName(txtnames)) {
		        // Accepts 6 to 16 characters. A 5-character password such as abc12 fails 5 > 5 and
		        // posts 11, while 16 characters pass 16 < 17.
		        if (txtpwd.length() > 5 && txtpwd.length() < 17) {
						if (c.checkName(txtpwd)) {
							if (txtafpwd.equals(txtpwd)) {
								// Taken when at least one contact field is empty; only a filled
								// field is validated.
								if (txtemail.equals("")
										|| txtphon.equals("")) {
									if (!txtemail.equals("")
											&& txtphon.equals("")) {
										if (CheckUtil.checkEmail(txtemail)) {
											submit();
										} else {
											handler.sendEmptyMessage(10);
										}
									} else if (!txtphon.equals("")
											&& txtemail.equals("")) {
										if (c.checkMobileNO(txtphon)) {
											submit();
										} else {
											handler.sendEmptyMessage(9);
										}
									} else if (txtemail.equals("")
											&& txtphon.equals("")) {
										submit();
									}
								} else {
									// Both contacts are filled and email is checked first, so when
									// both are invalid only code 10 is shown.
									if (CheckUtil.checkEmail(txtemail)) {
										if (c.checkMobileNO(txtphon)) {
											submit();
										} else {
											handler.sendEmptyMessage(9);
										}
									} else {
										handler.sendEmptyMessage(10);
									}
								}

							} else {
								handler.sendEmptyMessage(13);
							}
						} else {
							handler.sendEmptyMessage(12);
						}
				} else {
					handler.sendEmptyMessage(11);
				}
			} else {
				handler.sendEmptyMessage(8);
			}
		}
	}
	
	/**
	 * Posts 15 before building the request so the progress dialog opens before any network work
	 * starts. The request runs on a new thread that calls getValue, which starts one more thread
	 * for the actual call.
	 */
	private void submit() {
		
		handler.sendEmptyMessage(15);
		JSONObject obj = new JSONObject();
		try {
			obj.put("UserId", StaticBean.USERID);
			obj.put("UserToken", StaticBean.UserToken);
			obj.put("UserName", txtnames);
			obj.put("Password", txtpwd);
			obj.put("Phone", txtphon);
			obj.put("Email", txtemail);

			final String JsonParams = obj.toString();

			new Thread(new Runnable() {

				@Override
				public void run() {
					nameSpace = "http://tempuri.org/";
					methodName = "SetUserLoginInfo";
					ImproveAccount.this.getValue(StaticBean.URL, nameSpace, methodName, JsonParams, 4);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the web service call on its own worker thread and keeps the reply in valcity.
	 * getRegistr then runs on that same thread and only posts codes, so all UI work stays with the
	 * handler.
	 */
	public void getValue(final String urls,final String nameSpaces,final String methodNames,final String paramss,final int requestCode) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the call returns null or throws, message 16 is sent with a network error
					// text, which closes the progress dialog.
					valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
					if(valcity!=null){
						getRegistr(valcity);
					} else {
						values = "提交失败，请检查网络";
						handler.sendEmptyMessage(16);
					}
				} catch (Exception e) {
					e.printStackTrace();
					values = "提交失败，请检查网络";
					handler.sendEmptyMessage(16);
				}
			}
		});
		thread.start();
	}
	/**
	 * IsSuccess is compared as text. optString turns a JSON boolean true into "true" and a missing
	 * key into an empty string, which counts as failure and posts 16 with whatever ErrorMessage
	 * holds.
	 */
	protected void getRegistr(String json) {
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				suc = jsonObject.optString("IsSuccess");
				values = jsonObject.optString("ErrorMessage");
				if (suc.equals("true")) {
					
					handler.sendEmptyMessage(17);
				} else {
					handler.sendEmptyMessage(16);
				}
			} catch (Exception e) {
				System.out.println(e+"-e----------------------------");
				e.printStackTrace();
			}

		}
	}
	@Override
	protected void onDestroy() {
		// Dismisses a still-open progress dialog before the activity is torn down.
		stopProgressDialog();
		super.onDestroy();

	}
					
	
}
