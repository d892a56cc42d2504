/*
 * Shows the signed-in user's profile, fetched from a web service, and sends edits back to it.
 * setUpViewAndData binds the views and calls getService, whose worker thread hands a JSON request
 * to getValue. A successful reply of type 0 is parsed by getData, and a successful reply of type 1
 * marks a completed save. Worker threads store the reply and profile values in fields and post a
 * message number, and the Handler applies them on the UI thread, opening and closing the progress
 * dialog. When CommonUtils.pageNameBl is true for the NJactivity string, other service methods and
 * the nickname, sex and age fields are used throughout.
 */
package com.mitevia.jzsq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONObject;

public class Personal2 extends BaseActivity {
	/**
	 * edtmobile is a TextView, not an EditText. The number is changed only through
	 * RebindMobileNumberActivity, and its reply is written back in onActivityResult.
	 */
	private TextView edtmobile,tv_GradeName;
	private TextView txttitle, tv_edit, tv_cancel;
	/**
	 * tv_NIname and tv_Age, like rbt_Nan and rbt_Nv, are looked up only in the NJactivity variant
	 * and stay null otherwise, so every use must sit behind the same pageNameBl check.
	 */
	private EditText tv_names 
	,tv_NIname,tv_Age;
	private ImageButton btnback;
	private LinearLayout ly_NJinfo,ly_GradeName,ly_CuNum,ly_Addre;
	private RadioButton rbt_Nan,rbt_Nv;
	/**
	 * Written by the worker threads before each call. getValue receives them as arguments, so a
	 * later write does not change a call already started.
	 */
	private String nameSpace;
	private String methodName;
	/**
	 * Raw reply of the last call, written by the worker thread and shown by message 3.
	 */
	private String valcity = null;
	/**
	 * Error text shown by message 4: either the server's ErrorMessage or a fixed network error
	 * text when the call fails.
	 */
	private String result = null;
	private String suc = null;
	private String values = null;
	private String emobile = null;
	private String email = null;
	/**
	 * mobile and realname hold the values last loaded by getData, and getSave compares the form
	 * against them to spot an unchanged profile.
	 */
	private String mobile;
	private String mail;
	private String membernum, NickName = "", Age = "", Sex = "",
			realname = null,CustomerNumber="";
	private static final String tag = "Personal2";
	/**
	 * Read from the "param" extra, defaulting to 0. A value of 1 makes a successful save set
	 * StaticBean.SELFCHANGE.
	 */
	private int param;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * initviews must run before anything touches the views. The grade, address and customer-number
	 * rows are shown only when the GHactivity check passes and the caller passed a non-empty
	 * GradeName.
	 */
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.personal2);
		initviews();
		Intent it=getIntent();
		param=it.getIntExtra("param", 0);
		if (CommonUtils.pageNameBl(Personal2.this,
				"com.lanvezo.GHactivity")){
			if (!TextUtils.isEmpty(it.getStringExtra("GradeName"))) {
				tv_GradeName.setText(it.getStringExtra("GradeName"));
				ly_GradeName.setVisibility(View.VISIBLE);
				ly_Addre.setVisibility(View.VISIBLE);
				ly_CuNum.setVisibility(View.VISIBLE);
			}
		}
		// Loading starts only after the views exist, because message 2 writes the reply into them.
		getService();
	}

	private void initviews() {
		ly_GradeName=(LinearLayout) findViewById(R.id.ly_GradeName);
		ly_CuNum=(LinearLayout) findViewById(R.id.ly_CuNum);
		ly_CuNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(CustomerNumber)) {
					Intent it=new Intent(Personal2.this, CustomerScan.class);
					it.putExtra("CustomerNumber", CustomerNumber);
					startActivity(it);
				}
			}
		});
		ly_Addre=(LinearLayout) findViewById(R.id.ly_Addre);
		ly_Addre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toadd=new Intent(Personal2.this,Buy.class);
				toadd.putExtra("loadType", "goods_address");
				startActivity(toadd);
			}
		});
		tv_GradeName=(TextView) findViewById(R.id.tv_GradeName);
		tv_GradeName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(Personal2.this, Members.class);
				startActivity(it);
			}
		});
		tv_names = (EditText) findViewById(R.id.tv_names);
		if(CommonUtils.pageNameBl(getApplicationContext(),
				"com.lanvezo.NJactivity")){
			ly_NJinfo=(LinearLayout) findViewById(R.id.ly_NJinfo);
			ly_NJinfo.setVisibility(View.VISIBLE);
			tv_NIname=(EditText) findViewById(R.id.tv_NIname);
			rbt_Nan=(RadioButton) findViewById(R.id.rbt_Nan);
			rbt_Nv=(RadioButton) findViewById(R.id.rbt_Nv);
			tv_Age=(EditText) findViewById(R.id.tv_Age);
		}
		edtmobile = (TextView) findViewById(R.id.edtmobile);
		edtmobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(Personal2.this,RebindMobileNumberActivity.class);
				it.putExtra("mobile", edtmobile.getText().toString());
				// Request code 306 matches the case handled in onActivityResult.
				startActivityForResult(it, 306);
			}
		});

		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setVisibility(View.VISIBLE);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("个人资料");
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getSave();
			}
		});
	}

	/**
	 * Checks the form in this order: network, then a non-empty phone (message 11), then unchanged
	 * data (message 12), then the phone format. For example, outside the NJactivity variant,
	 * leaving the loaded phone and name as they are only shows the "not changed" toast, and
	 * nothing is sent. In the NJactivity variant the unchanged check never matches, so the form is
	 * always sent once the phone passes.
	 */
	private void getSave() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		/** 关闭软键盘 **/
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
				&& getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		emobile = edtmobile.getText().toString().trim();
		if (emobile.equals("")) {
			handler.sendEmptyMessage(11);
			return;
		} else if (emobile.equals(mobile)
				&& tv_names.getText().toString().trim().equals(realname)
				&& !CommonUtils.pageNameBl(getApplicationContext(),
						"com.lanvezo.NJactivity")) {
			handler.sendEmptyMessage(12);
			return;
		} else if (!TextUtils.isEmpty(emobile) && !CheckUtil.isMobileNum(emobile)) {
			ToastUtil.toastShort(this,"手机格式不正确");
			return;
		} else {
			submit();
			return;
		}
	}

	private void submit() {
		// Message 9 opens the "submitting" dialog. Message 10 closes it on success, and message 4
		// closes it on failure.
		handler.sendEmptyMessage(9);
		String userInfo = StaticBean.USERID;
		JSONObject arg = new JSONObject();

		try {
			arg.put("UserId", userInfo);
			arg.put("UserToken", StaticBean.UserToken);
			// A blank name is left out of the request, and StaticBean.USERNECHEN keeps its old
			// value. The global is updated only after the server confirms the change, in case 10.
			if (!TextUtils.isEmpty(tv_names.getText().toString().trim())) {
				arg.put("UserName", tv_names.getText().toString().trim());
			}
			arg.put("PhoneNumber", emobile);
			arg.put("Email", email);
			if(CommonUtils.pageNameBl(getApplicationContext(),
					"com.lanvezo.NJactivity")){
				arg.put("NickName", tv_NIname.getText().toString().trim());
				// Sex is sent as 1 or 2, the same codes getData reads back. If neither button is
				// checked, the key is left out.
				if(rbt_Nan.isChecked()){
					arg.put("Sex", 1);
				}else if (rbt_Nv.isChecked()) {
					arg.put("Sex", 2);
				}
				arg.put("Age", tv_Age.getText().toString().trim());
			}
			// The request string is built on the calling thread, so the worker only receives the
			// finished text.
			final String jsonParam = arg.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					nameSpace = "http://tempuri.org/";
					methodName = "ModifyUserInfo";
					if(CommonUtils.pageNameBl(getApplicationContext(),
							"com.lanvezo.NJactivity")){
						methodName = "SetCustomerInfo";
					}
					// Type 1 makes getValue treat success as a completed save (message 10) and
					// skip profile parsing.
					getValue(StaticBean.URL, nameSpace, methodName, jsonParam, 1);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getService() {
		try {
			// Message 1 opens the loading dialog. Message 2 closes it once the profile is shown,
			// and message 4 closes it on failure.
			handler.sendEmptyMessage(1);
			JSONObject object = new JSONObject();
			object.put("UserId", StaticBean.USERID);
			object.put("UserToken", StaticBean.UserToken);
			final String jsonParam = object.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					nameSpace = "http://tempuri.org/";
					methodName = "GetUserInfo";
					if(CommonUtils.pageNameBl(getApplicationContext(),
							"com.lanvezo.NJactivity")){
						methodName = "GetCustomerInfo";
					}
					// getValue starts its own thread, so this worker only picks the method name
					// and hands off.
					getValue(StaticBean.URL, nameSpace, methodName, jsonParam, 0);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the call on a new worker thread and routes by the reply's IsSuccess value. "true" with
	 * type 0 passes the raw reply to getData, and "true" with type 1 posts message 10. Anything
	 * else posts message 4, with ErrorMessage left in result.
	 */
	public void getValue(final String url, final String nameSpace,
			final String methodName, final String obj, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					valcity = WebServiceUtil.CallWebService(url, nameSpace,
							methodName, obj);
					// Log.i throws on a null message, so a null reply lands in the catch below,
					// which sends message 4 to show an error and close any dialog opened by
					// message 1 or 9.
					Log.i("personal", valcity);
					// An empty or "null" reply shows an error through message 4, which also closes
					// the progress dialog.
					if (valcity.equals("null") || valcity.equals("")) {
						result = "网络异常，请稍后重试";
						handler.sendEmptyMessage(4);
						return;
					} else {
						JSONObject jsob = new JSONObject(valcity);
						// This local suc shadows the field, which only getData sets.
						String suc = jsob.optString("IsSuccess");
						result = jsob.optString("ErrorMessage");
						if ("true".equals(suc)) {
							if (type == 0) {
								getData(valcity);
							} else if (type == 1) {
								handler.sendEmptyMessage(10);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = "网络异常，请稍后重试";
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Parses the profile on the worker thread and only stores the values in fields, because views
	 * may only be touched by message 2 on the UI thread. optString returns an empty string for a
	 * missing key, so an absent Sex selects no radio button.
	 */
	public void getData(String result) {
		if (result != null) {
			try {
				JSONObject jsob = new JSONObject(result);
				suc = jsob.optString("IsSuccess");
				values = jsob.optString("ErrorMessage");
				Log.e(tag, "valcity=" + result);
				// 如果isSuccess=true
				if ("true".equals(suc)) {
					mobile = jsob.optString("PhoneNumber");
					mail = jsob.optString("Email");
					membernum = jsob.optString("LoginId");
					realname = jsob.optString("UserName");
					
					if(CommonUtils.pageNameBl(getApplicationContext(),
							"com.lanvezo.NJactivity")){
						NickName = jsob.optString("NickName");
						Age=jsob.optString("Age");
						Sex=jsob.optString("Sex");
					}
					CustomerNumber=jsob.optString("CustomerNumber");
					// Stored as a global and defaults to false when the key is missing.
					StaticBean.IsCompanyMember=jsob.optBoolean("IsCompanyMember",false);
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				System.out.println(e + "-e----------------------------");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built with the looper of the thread that creates the activity, which is the main thread, so
	 * each case may change views. Workers post only message numbers and leave the data in fields.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startProgressDialog();
				break;
			case 2:
				tv_names.setText(realname);
				edtmobile.setText(mobile);
				// Once the server holds a real name, the name box stops taking input and the save
				// action is hidden. The NJactivity branch shows the save action again, so
				// nickname, sex and age can still be saved.
				if (!TextUtils.isEmpty(realname)) {
					tv_names.setKeyListener(null);
				}
				if (!TextUtils.isEmpty(realname)) {
					tv_edit.setVisibility(View.GONE);
				}
				if(CommonUtils.pageNameBl(getApplicationContext(),
						"com.lanvezo.NJactivity")){
					tv_NIname.setText(NickName);
					// "1" checks rbt_Nan and "2" checks rbt_Nv, the same codes submit sends.
					if(Sex.equals("1")){
						rbt_Nan.setChecked(true);
					}else if (Sex.equals("2")) {
						rbt_Nv.setChecked(true);
					}
					
					tv_Age.setText(Age);
					tv_edit.setVisibility(View.VISIBLE);
				}
				// Only the progress dialog is closed; the activity stays open for editing.
				stopProgressDialog();
				break;
			case 3:
				// Shows the raw reply when getData finds IsSuccess is not "true".
				Toast.makeText(Personal2.this, "" + valcity, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(Personal2.this, "" + result, Toast.LENGTH_SHORT)
						.show();
				stopProgressDialog();
				break;
			case 5:
				Toast.makeText(Personal2.this, "邮箱地址未修改",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(Personal2.this, "手机号码未修改",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(Personal2.this, "您输入的手机号码格式不正确",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(Personal2.this, "您输入的邮箱地址格式不正确",
						Toast.LENGTH_SHORT).show();
				break;
			case 9:
				startProgressDialog("正在提交...");
				break;
			case 10:
				// Flags in StaticBean record the change for other code. The name is copied only
				// when it is non-blank, which matches what submit sent.
				StaticBean.UP = true;
				StaticBean.PERSONALE = true;
				if (!TextUtils.isEmpty(tv_names.getText().toString().trim())) {
					StaticBean.USERNECHEN = tv_names.getText().toString().trim();
				}
				if(param==1){
					Log.i("cyx", String.valueOf(param));
					StaticBean.SELFCHANGE=true;
				}
				Toast.makeText(Personal2.this, "修改成功！", Toast.LENGTH_SHORT)
						.show();
				stopProgressDialog();
				
				// RESULT_OK is returned to the caller before the activity closes.
				setResult(RESULT_OK);
				finish();
				break;
			case 11:
				Toast.makeText(Personal2.this, "请填写手机号", Toast.LENGTH_SHORT)
						.show();
				break;
			case 12:
				Toast.makeText(Personal2.this, "资料未修改", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Closes a dialog opened by message 1 or 9 if the activity is destroyed while a request is
		// still running.
		stopProgressDialog();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 306 with returned data updates the number. getSave then compares it with
		// the loaded mobile, so a new number counts as a change.
		if (resultCode==RESULT_OK&&data!=null) {
			switch (requestCode) {
			case 306:
				String mobile=data.getStringExtra("mobile");
				edtmobile.setText(mobile);
				break;
			default:
				break;
			}
		}
	}

}
