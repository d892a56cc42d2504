/*
 * Form for adding or editing one company member: name, phone and an optional ID card number,
 * prefilled from the launching intent. A nonzero "ID" extra switches the title to edit mode and is
 * sent as MemberId. On confirm the fields are validated, then AddMember posts them as JSON to the
 * AddCompanyMember web method on a new thread. The handler shows the outcome and closes the screen
 * once the reply reports IsSuccess "true".
 */
package com.mitevia.jzsq.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或修改成员
 *
 */
public class MemberAddActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String tag = MemberAddActivity.class.getSimpleName();
	/**
	 * 返回按钮
	 */
	private ImageButton ibBack;
	
	private TextView tvTitle;
	
	private CustomProgressDialog progressDialog;

	private Handler handler;

	private String nameSpace;

	private String methodName;

	private Intent intent;
	
	private Button layConfirm;
	
	private EditText etName;
	
	/**
	 * 成员手机号码
	 */
	private EditText etPhone;
	
	/**
	 * 身份证
	 */
	private EditText etIdcard;
	
	private String NameStr="";
	
	private String PhoneStr="";
	
	private String IdcardStr="";
	
	private int ID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_memberadd);
		// The handler is built before any request starts and is handed to the web-service call.
		// Every message it receives first dismisses the progress dialog that AddMember opened.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				String returnMsg="";
				switch (msg.what) {
				case 103:
					ToastUtil.toastShort(MemberAddActivity.this, "没有进行住户认证");
					break;
				case 100:
					returnMsg=(String)msg.obj;
					try {
						JSONObject jsonObj=new JSONObject(returnMsg);
						// optString yields "" for a missing key, so equals cannot hit null. Any
						// value other than "true" leaves the form open without a toast.
						String isNull=jsonObj.optString("IsSuccess");
						if(isNull.equals("true")){
							ToastUtil.toastShort(MemberAddActivity.this, "提交成功");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 107:
					ToastUtil.toastShort(MemberAddActivity.this, "提交失败");
					break;
				default:
					break;
				}
			}
		};
		intent=new Intent();
		intent=getIntent();
		ID=intent.getIntExtra("ID", 0);
		// getStringExtra gives null when an extra is absent; TextUtils.isEmpty in
		// initViewAndSetListener treats that null as blank.
		NameStr=intent.getStringExtra("Name");
		PhoneStr=intent.getStringExtra("Phone");
		IdcardStr=intent.getStringExtra("PersonId");
		initViewAndSetListener();
	}
	
	/**
	 * 初始化控件，并为控件设置监听
	 */
	private void initViewAndSetListener() {
		// 返回按钮
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		etName=(EditText)findViewById(R.id.etName);
		etPhone=(EditText)findViewById(R.id.etPhone);
		etIdcard=(EditText)findViewById(R.id.etIdcard);
		layConfirm=(Button)findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		if(ID==0){
			tvTitle.setText("添加成员");
		}else{
			tvTitle.setText("修改成员");
		}
		if(!TextUtils.isEmpty(NameStr)){
			etName.setText(NameStr);
		}
		if(!TextUtils.isEmpty(PhoneStr)){
			etPhone.setText(PhoneStr);
		}
		if(!TextUtils.isEmpty(IdcardStr)){
			etIdcard.setText(IdcardStr);
		}
	}
	 /**
     * 验证手机号码
     */
    public static boolean isMobileNO(String mobiles){
    	if(TextUtils.isEmpty(mobiles))
    		return false;
    	// The whole string must be 11 digits starting with 1: "12345678901" passes, while the
    	// 10-digit "1234567890" fails.
    	return mobiles.matches("[1][0123456789]\\d{9}");
    }
    
    /**
     *   验证15位或18位身份证
     */
    public static boolean isIDCardNO(String identity){
    	if(TextUtils.isEmpty(identity))
    		return false;
    	// Accepts 15 digits, or 17 digits followed by a digit or an uppercase X; a lowercase x or
    	// a 16-digit value fails.
    	return identity.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layConfirm:
			NameStr=etName.getText().toString();
			PhoneStr=etPhone.getText().toString();
			IdcardStr=etIdcard.getText().toString();
			if(TextUtils.isEmpty(NameStr)){
				ToastUtil.toastShort(getApplicationContext(), "请输入成员姓名");
				return;
			}
			if(TextUtils.isEmpty(PhoneStr)){
				ToastUtil.toastShort(getApplicationContext(), "请输入成员手机号");
				return;
			}
			if(!isMobileNO(PhoneStr)){
				ToastUtil.toastShort(getApplicationContext(), "手机号格式不对");
				return;
			}
			// The ID card number is optional: only a non-empty value is checked against the
			// pattern.
			if(!TextUtils.isEmpty(IdcardStr)&&!isIDCardNO(IdcardStr)){
				ToastUtil.toastShort(getApplicationContext(), "身份证号格式不对");
				return;
			}
			AddMember();
			break;
		default:
			break;
		}

	}
	private void AddMember(){
		if (!CommonUtils.isNetworkAvailable(MemberAddActivity.this)) {
			ToastUtil.toastShort(MemberAddActivity.this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject json = new JSONObject();
		try {
			// USERID must hold a decimal integer; otherwise parseInt throws NumberFormatException,
			// which this JSONException catch does not cover.
			json.put("UserId",Integer.parseInt(StaticBean.USERID));
			json.put("UserToken",StaticBean.UserToken);
			json.put("MemberId",ID);
			json.put("Name",NameStr);
			json.put("Phone",PhoneStr);
			json.put("PersonID",IdcardStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = json.toString();

		nameSpace = "http://tempuri.org/";// 域名部分

		methodName = "AddCompanyMember";

		// The call runs on a separate thread because Android forbids network access on the main
		// thread. The runnable reads strEntity, nameSpace and methodName as set just above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity, 201, handler);
			}
		}).start();		
	}
}
