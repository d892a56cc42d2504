/*
 * Collects the resident's personal details as the first step of a two-screen satisfaction survey.
 * Setup wires the views and creates a Handler, then asks the web service for the owner's record on
 * a background thread. The reply returns through the Handler, which closes the progress dialog and
 * then either prefills name and address or shows a toast. Tapping next packs the form into a JSON
 * string and opens SatisfactionResearchActivityTwo for a result. A result code of 1 means the
 * answers were sent, so this screen closes too.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SatisfactionResearchActivityOne extends BaseActivity implements OnClickListener {
	private static final String tag="MyVisitorPassActivity";
	private EditText etName,etAddress,etAge,etPosition;
	private RadioButton rbMale,rbFemale;
	/**
	 * Created in setUpViewAndData before getOwnerInfo runs, because the request thread posts its
	 * reply to this field. It is built on the UI thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler;
	/**
	 * 服务空间
	 */
	private String nameSpace;
	/**
	 * 方法名
	 */
	private String methodName;
	private ImageButton ibBack;
	private TextView tvTitle;
	private Button btNext;
	private String name,address,position;
	private int age;
	private View layNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_satisfaction_research_one);
		
		initViewAndSetListener();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Runs for every message, listed code or not, so the dialog opened by getOwnerInfo
				// is closed once any reply arrives.
				stopProgressDialog();
				
				switch (msg.what) {
				case 105:
					//解析业主信息
					parseOwnerInfo((String) msg.obj);
					break;
				case 103:
					//未进行住户认证
					ToastUtil.toastShort(SatisfactionResearchActivityOne.this, "没有进行住户认证");
					break;
				case 107:
					ToastUtil.toastShort(SatisfactionResearchActivityOne.this, ""+msg.obj);
					break;
				}
			}
		};
		
		getOwnerInfo();
	}
	/**
	 * Sets the shared StaticBean.IsCompanyMember flag, which is false when the key is absent.
	 * Empty values leave their EditText as it was. A reply that is not valid JSON fails in the
	 * constructor, so neither the flag nor the form changes.
	 */
	private void parseOwnerInfo(String obj) {
		try {
			JSONObject jsonObject=new JSONObject(obj);
			StaticBean.IsCompanyMember=jsonObject.optBoolean("IsCompanyMember",false);
			if(!TextUtils.isEmpty(jsonObject.optString("FullName"))){
				etName.setText(jsonObject.optString("FullName"));
			}
			// The community name and address are joined with no separator, e.g. "A" and "12" give
			// "A12". Nothing is written when the community name is empty, and a missing Address
			// key adds nothing because optString yields "".
			if(!TextUtils.isEmpty(jsonObject.optString("CommunityName"))){
				etAddress.setText(jsonObject.optString("CommunityName")+jsonObject.optString("Address"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * With no network it only shows a toast and returns before the dialog starts, so nothing waits
	 * for a reply. The namespace and method name are stored in fields that the thread reads when
	 * it runs.
	 */
	private void getOwnerInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		startProgressDialog();
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("UserId", StaticBean.USERID);
			paramObject.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = paramObject.toString();
		nameSpace = "http://tempuri.org/";
		methodName = "GetOwnerInfo";

		new Thread(new Runnable() {
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, methodName,
						strEntity, 202, handler);
			}
		}).start();
	}
	/**
	 * 初始化视图,设置监听
	 */
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("满意度调查");
		
		btNext=(Button) findViewById(R.id.btNext);
		btNext.setOnClickListener(this);
		
		etName=(EditText) findViewById(R.id.etName);
		etAddress=(EditText) findViewById(R.id.etAddress);
		etAge=(EditText)findViewById(R.id.etAge);
		etPosition=(EditText) findViewById(R.id.etPosition);
		rbMale=(RadioButton) findViewById(R.id.rbMale);
		rbFemale=(RadioButton) findViewById(R.id.rbFemale);
		layNext=findViewById(R.id.layNext);
		layNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btNext:
				Intent intent=new Intent(getApplicationContext(),SatisfactionResearchActivityTwo.class);
				intent.putExtra("personalInfo", getPersonalInfo());
				startActivityForResult(intent, 0);
			break;
		case R.id.ibBack:
			CommonUtils.hideInputMethod(this);
			
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SatisfactionResearchActivityTwo sets result 1 only after the server accepts the answers.
		// Any other result, including a back press, leaves this form open.
		if(resultCode == 1){
			finish();
		}
	}
	/**
	 * Builds the JSON that SatisfactionResearchActivityTwo uses as the base of its submission
	 * body. Text values are trimmed. An empty age becomes the number 0; otherwise the trimmed text
	 * is stored as a string. Sex is 1 for male, 2 for female, and 1 when neither button is
	 * checked.
	 */
	private String getPersonalInfo(){
		JSONObject paramObject = null;
		try {
			paramObject = new JSONObject();
			paramObject.put("userName", etName.getText().toString().trim());
			paramObject.put("Address", etAddress.getText().toString().trim());
			if(TextUtils.isEmpty(etAge.getText().toString().trim())){
				paramObject.put("age", 0);
			}else{
				paramObject.put("age", etAge.getText().toString().trim());
			}
			paramObject.put("sex", rbMale.isChecked()?1:(rbFemale.isChecked()?2:1));
			paramObject.put("job", etPosition.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramObject.toString();
	}
	
	private boolean canSubmit(){
		name = etName.getText().toString().trim();
		address = etAddress.getText().toString().trim();
		position=etPosition.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			ToastUtil.toastShort(this, "姓名不能为空");
			return false;
		}
		if(TextUtils.isEmpty(address)){
			ToastUtil.toastShort(this, "住址不能为空");
			return false;
		}
		if(TextUtils.isEmpty(etAge.getText().toString().trim())){
			ToastUtil.toastShort(this, "年龄不能为空");
			return false;
		}
		age=Integer.parseInt(etAge.getText().toString().trim());
		if(age<1||age>150){
			ToastUtil.toastShort(this, "年龄范围为1~150岁");
			return false;
		}
		if (!(rbFemale.isChecked() | rbMale.isChecked())) {
			ToastUtil.toastShort(this, "请选择性别");
			return false;
		}
		if(TextUtils.isEmpty(position)){
			ToastUtil.toastShort(this, "职业不能为空");
			return false;
		}
		return true;
	}
}
