/*
 * Binds a 12-character client code entered on this screen, then reloads the owner's profile and
 * closes. A button tap starts bindClientCode, and getValue calls the BindClientCode web method on
 * a worker thread. On success getValue stores the community fields and a key string, then posts
 * message 1. The handler broadcasts the change, saves the community and starts getUserInfo, whose
 * success posts message 3 to broadcast "finishbind" and finish. Worker threads and the handler
 * share the community fields and the error text in values, and every failure is shown through
 * message 2.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定客户号
 */
public class BindCustomerNumActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Tag for the raw service response logged in getValue.
	 */
	private static final String tag = BindCustomerNumActivity.class.getSimpleName();
	private ImageButton back;
	private TextView tv;
	private Button bindbtn;
	private EditText etnum;
	private CustomProgressDialog progressDialog = null;
	private String code;
	private String nameSpace;
	/**
	 * Error text written by worker threads just before they post message 2, then shown by the
	 * handler's toast.
	 */
	private String values;
	private String clientcode;
	/**
	 * This field, communityId and communityName are filled by the bind worker thread before it
	 * posts message 1, and are read by handler case 1.
	 */
	private int propertyCompanyId;
	private int communityId;
	private String communityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setUpViewAndData() {
		// The layout must be set before initView, because findViewById only finds views once the
		// content view exists.
		setContentView(R.layout.activity_bindcustomernum);

		initView();
		initData();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.top_img_back);
		tv = (TextView) findViewById(R.id.txtname);
		bindbtn = (Button) findViewById(R.id.btn_bindnum_ab);
		etnum = (EditText) findViewById(R.id.phone_number);
	}

	private void initData() {
		// Namespace passed to getValue for the web service call.
		nameSpace = "http://tempuri.org/";

		back.setImageResource(R.drawable.d_topback);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.btn_back_bg);
		back.setOnClickListener(this);
		tv.setText("住户认证");
		// The title switches to the enterprise-administrator wording only when pageNameBl reports
		// a match for "com.lanvezo.NJactivity".
		Boolean b = CommonUtils.pageNameBl(BindCustomerNumActivity.this, "com.lanvezo.NJactivity");//判断哪个页面

		if (b == true) {
			tv.setText("园区企业管理员认证");
		}
		bindbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_img_back:
				finish();
				break;
			case R.id.btn_bindnum_ab: //绑定客户号
				// ccode and clientcode hold the same trimmed text.
				String ccode = etnum.getText().toString().trim();
				clientcode = etnum.getText().toString().trim();
				// The input must be exactly 12 characters after trimming. For example, "
				// 123456789012 " passes, while an 11-character code only shows the format toast
				// and sends nothing.
				if (!TextUtils.isEmpty(ccode) && ccode.length() == 12) { //客户号信息完整
					//显示正在提交的加载框
					startProgressDialog("正在提交...");
					//绑定客户号
					bindClientCode(ccode);
				} else {
					Toast.makeText(BindCustomerNumActivity.this, "请输入正确的客户号格式", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * 绑定客户号
	 *
	 * @param ccode 客户号
	 */
	private void bindClientCode(String ccode) {
		final String Code = ccode;
		// 获取参数
		JSONObject jsonObj = new JSONObject();//定义json对象
		try {
			// Integer.valueOf throws NumberFormatException for a non-numeric USERID. That is
			// caught below, so no request is sent.
			jsonObj.put("UserId", Integer.valueOf(StaticBean.USERID));//（字符串）用户编号
			jsonObj.put("UserToken", StaticBean.UserToken);//(字符串）用户Token
			jsonObj.put("Code", Code);//字符串）业主用户兑换码
			final String methodName = "BindClientCode";
			final String requestJson = jsonObj.toString();
			// Type 3 selects the branch in getValue that reads the community fields and the key.
			getValue(StaticBean.URL, nameSpace, methodName, requestJson, 3);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 提交信息
	 *
	 * @param RequestArgs 参数
	 * @param methodName  方法名
	 * @param type        判断查询哪个接口的标志
	 */
	public void getValue(final String url, final String nameSpace, final String methodName, final String RequestArgs, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The web service is called on a background thread; a null response or an
					// exception posts message 2 with a fixed error text.
					String valcity = WebServiceUtil.CallWebService(url, nameSpace, methodName, RequestArgs);

					if (valcity != null) {

						Log.e(tag, "valcity=" + valcity);
						JSONObject jsonObj = new JSONObject(valcity);

						// optString returns "" for a missing key, so a response without IsSuccess
						// falls to the failure branch.
						String isSuccess = jsonObj.optString("IsSuccess");//（bool）是否成功
						values = jsonObj.optString("ErrorMessage");//（字符串）失败时为错误信息

						if (isSuccess.equals("true")) {
							if (type == 3) {
								// optInt yields 0 when the key is missing or not numeric.
								propertyCompanyId = jsonObj.optInt("PropertyCompanyID");
								communityId = jsonObj.optInt("CommunityID");
								communityName = jsonObj.optString("CommunityName");
								// 缓存临时钥匙并添加分隔符
								StaticBean.EKey="-b&-" + jsonObj.optString("PeopleType") + "-" + jsonObj.optString("PeopleID") + "-";
								CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
								// Only the field writes happen on this thread; the follow-up steps
								// run on the main thread through handler case 1.
								handler.sendEmptyMessage(1);
							}

						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						values = "网络通信异常";
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					values = "网络通信异常";
					handler.sendEmptyMessage(2);
				}

			}
		}).start();

	}

	/**
	 * Created when the activity is constructed on the main thread, so all message handling below
	 * runs there. Message 1 means the bind succeeded, 2 means a failure with text in values, and 3
	 * means the profile loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					//选中该小区
					Intent intent2 = new Intent("property_company_id_changed");
					BindCustomerNumActivity.this.sendBroadcast(intent2);
					//设置当前选中的物管id
					SharedUtil.setSharedCurrentPropertyCompanyId(BindCustomerNumActivity.this.getApplicationContext(), propertyCompanyId);
					//设置缓存的小区
					CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean(communityId, communityName));
					//设置客户号的小区
					CommonUtils.setClientCodeCommunityInfo(getApplicationContext(), new IdNameBean(communityId, communityName));
					//获取所有小区蓝牙mac地址
					CommonUtils.getBluetoothAddress(getApplicationContext());
					//获取用户信息
					getUserInfo();
					//增加用户设备信息
					CommonUtils.setUserDeviceInfo(getApplicationContext());
					break;
				case 2: //认证失败
					Toast.makeText(BindCustomerNumActivity.this, "" + values, Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case 3: //已经认证成功
					stopProgressDialog();
					Toast.makeText(BindCustomerNumActivity.this, "您已成功进行住户认证", Toast.LENGTH_SHORT).show();
					// Global flags set for other screens once both requests have succeeded.
					StaticBean.Change = true;
					StaticBean.BindCcode = true;
					//刷新我的页面
					Intent intent = new Intent();
					intent.setAction("finishbind");
					// This broadcast goes out before finish, so listeners refresh while this
					// screen closes.
					BindCustomerNumActivity.this.sendBroadcast(intent);
					//增加用户设备信息
					CommonUtils.setUserDeviceInfo(getApplicationContext());
					//展示初始化属性
					CommonUtils.getCommonMenu(BindCustomerNumActivity.this);
					finish();
					break;
			}
		}
	};

	/**
	 * Loads the owner's name, phone, user name, community and company flag into StaticBean, then
	 * posts message 3. A failed response, no response or any exception posts message 2.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userId = StaticBean.USERID;
					JSONObject jsonObj = new JSONObject();
					try {
						// This request sends the id as a string under "userid", while the bind
						// request sends it as an integer under "UserId".
						jsonObj.put("userid", userId);
						jsonObj.put("UserToken", StaticBean.UserToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String requestJson = jsonObj.toString();
					System.out.println("GetOwnerInfo------------------------------");
					final String methodNameValue = "GetOwnerInfo";
					// This local values shadows the field, so error text has to be written through
					// BindCustomerNumActivity.this.values for the handler to see it.
					String values = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", methodNameValue, requestJson);
					Log.i("cyx", "" + values);
					if (values != null) {
						try {
							JSONObject jsonobject;
							jsonobject = new JSONObject(values);

							String isSuccess = jsonobject.optString("IsSuccess");
							String ErrorMessage = jsonobject.optString("ErrorMessage");
							if (isSuccess.equals("true")) {
								JSONObject jsonobject1 = new JSONObject(values);
								StaticBean.NAME = jsonobject1.optString("FullName");
								StaticBean.PHONE = jsonobject1.optString("PhoneNumber");
								StaticBean.PHONE = jsonobject1.optString("PhoneNumber");
								StaticBean.USERNAME = jsonobject1.optString("UserName");
								StaticBean.TITLE = jsonobject1.optString("CommunityName");
								StaticBean.IsCompanyMember = jsonobject1.optBoolean("IsCompanyMember", false);
								handler.sendEmptyMessage(3);
							} else {
								BindCustomerNumActivity.this.values = ErrorMessage;
								handler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
							BindCustomerNumActivity.this.values = "网络通信异常";
							handler.sendEmptyMessage(2);
						}
					} else {
						BindCustomerNumActivity.this.values = "网络通信异常";
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					BindCustomerNumActivity.this.values = "网络通信异常";
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

}
