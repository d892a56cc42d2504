/*
 * Drives account closure through three web-service calls that are chained by one Handler. getURL
 * fetches the closure notice HTML for the WebView, GetCode asks the server to text a verification
 * code, and CloseAccount submits the code the user types. Each callback posts a what-code (0
 * failure, 1 notice ready, 2 code sent, 3 closed), so the follow-up UI work runs in handleMessage,
 * which hides the progress dialog before anything else. After a successful closure, the session
 * statics, stored preferences and cookies are cleared, and the user is sent to a login or main
 * screen.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.LogOutDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOut extends BaseActivity implements View.OnClickListener {
	private static final String tag = LogOut.class.getSimpleName();
	/**
	 * Title shown in the top bar by setUpViewAndData.
	 */
	private String tital = "帐号注销";
	private TextView txtname;
	private ImageButton btnback;
	private LinearLayout topmenu;
	/**
	 * This field has the same name as its type, so WebView in the method bodies means this
	 * instance; getdata configures it and loads WebContent into it.
	 */
	private android.webkit.WebView WebView;
	private SharedPreferences sharedPref;
	/**
	 * nameSpace and methodName are overwritten by each request method just before it builds its
	 * WebServiceRequest, so they only hold the values of the last call made.
	 */
	private String nameSpace;
	private String methodName;
	/**
	 * HTML notice text from the GetCloseAccountContent reply; it is written in the callback and
	 * read by getdata after message 1.
	 */
	private String WebContent;
	private CheckBox cb_TS;
	private Button btn_cancel, btn_out;
	/**
	 * Reused by handler case 3 to start the next screen after closure.
	 */
	private Intent intent = new Intent();
	public static int resultcode = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setUpViewAndData() {
		setContentView(R.layout.logout);
		// Preference file whose isrmb, pass and customenum entries are reset when the account is
		// closed.
		sharedPref = getSharedPreferences("longinvalue", Activity.MODE_PRIVATE);
		getIntent();
		WebView = (WebView) findViewById(R.id.info);
		WebView.setVisibility(View.VISIBLE);
		// 打开本地缓存提供JS调用,至关重要
		WebView.getSettings().setDomStorageEnabled(true);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText(tital);
		topmenu = (LinearLayout) findViewById(R.id.topmenu);
		topmenu.setVisibility(View.VISIBLE);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		cb_TS = (CheckBox) findViewById(R.id.cb_TS);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_out = (Button) findViewById(R.id.btn_out);
		btn_out.setOnClickListener(this);
		// Starts the notice download as soon as the views are wired; the progress dialog it opens
		// is closed by the handler, whatever the outcome.
		getURL();
	}

	/**
	 * Sends UserId to GetCloseAccountContent. A successful reply stores Content and posts 1;
	 * otherwise a toast shows the server's ErrorMessage, or a generic text if that is empty, and
	 * posts 0.
	 */
	private void getURL() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetCloseAccountContent";
		startProgressDialog();
		JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("UserId", StaticBean.USERID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonob.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object arg0) {
				JSONObject jsonobject = new JSONObject();
				// If the reply is not valid JSON, the empty object stays in place, IsSuccess reads
				// as "", and the failure branch with the generic message runs.
				try {
					jsonobject = new JSONObject(arg0.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String Success = jsonobject.optString("IsSuccess");
				String err = jsonobject.optString("ErrorMessage");
				// Only the exact string "true" counts as success; a missing key gives "" and falls
				// to the else branch.
				if (Success.equals("true")) {
					WebContent = jsonobject.optString("Content");
					handler.sendEmptyMessage(1);
				} else {
					String text;
					if (TextUtils.isEmpty(err)) {
						text = "请求服务失败，请稍后再试";
					} else {
						text = err;
					}
					ToastUtil.toastShort(LogOut.this, text);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(LogOut.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(0);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Asks for an SMS code to StaticBean.USERPHONE with the same reply handling as getURL; success
	 * posts 2, which opens the code-entry dialog.
	 */
	private void GetCode() {
		nameSpace = "http://tempuri.org/";
		methodName = "SendCloseAccountVerCode";
		startProgressDialog();
		JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("UserId", StaticBean.USERID);
			jsonob.put("PhoneNumber", StaticBean.USERPHONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonob.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object arg0) {
				JSONObject jsonobject = new JSONObject();
				try {
					jsonobject = new JSONObject(arg0.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String Success = jsonobject.optString("IsSuccess");
				String err = jsonobject.optString("ErrorMessage");
				if (Success.equals("true")) {
					handler.sendEmptyMessage(2);
				} else {
					String text;
					if (TextUtils.isEmpty(err)) {
						text = "请求服务失败，请稍后再试";
					} else {
						text = err;
					}
					ToastUtil.toastShort(LogOut.this, text);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(LogOut.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(0);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Submits the code typed in the code dialog; success posts 3, which performs the local
	 * sign-out and leaves this screen.
	 */
	private void CloseAccount(String ver) {
		nameSpace = "http://tempuri.org/";
		methodName = "CloseAccount";
		startProgressDialog();
		JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("UserId", StaticBean.USERID);
			jsonob.put("VerCode", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonob.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object arg0) {
				JSONObject jsonobject = new JSONObject();
				try {
					jsonobject = new JSONObject(arg0.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String Success = jsonobject.optString("IsSuccess");
				String err = jsonobject.optString("ErrorMessage");
				if (Success.equals("true")) {
					handler.sendEmptyMessage(3);
				} else {
					String text;
					if (TextUtils.isEmpty(err)) {
						text = "请求服务失败，请稍后再试";
					} else {
						text = err;
					}
					ToastUtil.toastShort(LogOut.this, text);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(LogOut.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(0);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Every UI change after a request happens here. Each message first hides the progress dialog,
	 * and message 0 has no case, so for a failure that is all it does.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case 1:
				getdata();
				break;
			case 2:
				// The phone string may hold several numbers separated by an ASCII or full-width
				// comma. Each one is masked after its first three digits, e.g. "13812345678"
				// becomes "138****5678"; one shorter than 7 characters is shown unmasked.
				String maskPhone = "";
				// If the whole phone string has 7 characters or fewer, maskPhone stays empty and
				// the message names no number. A single number of exactly 7 characters keeps its
				// first three and ends in the stars, e.g. "1234567" gives "123****".
				if (StaticBean.USERPHONE.length() > 7) {
					String[] phoneNumbers = StaticBean.USERPHONE.split("[,，]");
					StringBuilder stringBuilder = new StringBuilder();
					for (int i = 0; i < phoneNumbers.length; i++) {
						phoneNumbers[i] = phoneNumbers[i].trim();
						if (phoneNumbers[i].length() < 7) {
							stringBuilder.append(phoneNumbers[i]).append(",");
							continue;
						}
						stringBuilder.append(phoneNumbers[i], 0, 3).append("****")
								.append(phoneNumbers[i].substring(7)).append(",");
					}
					// Drops the comma appended after the last number, e.g.
					// "13812345678,13998765432" builds "138****5678,139****5432," and ends as
					// "138****5678,139****5432".
					maskPhone = stringBuilder.substring(0, stringBuilder.length() - 1).trim();
				}
				String message = "一条包含验证码的短信已发送至" + maskPhone + "，输入验证码以继续";
				LogOutDialog dialog = new LogOutDialog(LogOut.this, "验证码", message, "取消", "确定") {
					@Override
					public void onBtnRightClick() {
						dismiss();
					}

					@Override
					public void onBtnRightClickSt(String strings) {
						// The entered code string goes straight to CloseAccount, which starts its
						// request before this dialog is dismissed.
						CloseAccount(strings);
						dismiss();
					}

					@Override
					public void onBtnLeftClick() {
						dismiss();
					}
				};
				dialog.setCodeVi(true);
				dialog.setCanceledOnTouchOutside(false);
				// Neither an outside touch nor Back closes the dialog, so it ends only through its
				// buttons.
				dialog.setCancelable(false);
				dialog.show();
				break;
			case 3:
				ToastUtil.toastShort(LogOut.this, "注销成功");
				// The in-memory session is cleared next: the user id becomes "0", the token empty
				// and LOGINBOO false.
				CommonUtils.cleanDeviceInfoWhenLogOff(getApplicationContext());
				StaticBean.USERID = "0";
				StaticBean.UserToken = "";
				StaticBean.LOGINBOO = false;
				// The branches differ in their reset and destination. The common-version branch
				// reloads the menu, broadcasts change_ad_picture and opens LoginActivity; the
				// other sets the property company id to 0 and opens TabMainActivity. Both clear
				// the Poly and longinvalue preferences and all cookies.
				if(SharedUtil.getIsCommonVersion(getApplicationContext(), true)){
					CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean());
                    CommonUtils.setClientCodeCommunityInfo(getApplicationContext(), new IdNameBean());
					CommonUtils.getCommonMenu(getApplicationContext());
					CommonUtils.setBleMACNAString(getApplicationContext(), "");
					sendBroadcast(new Intent("change_ad_picture"));
					sendBroadcast(new Intent("exit_login"));
					SharedPreferences share =LogOut. this.getSharedPreferences("Poly", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putString("SYLoginMobilePhone", "");
					editor.putString("WXUnionID", "");
					editor.putString("WXOpenId", "");
					editor.commit();
					LoginActivity.login = 1;
					LoginActivity.logins++;
					intent.setClass(getApplicationContext(), LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance of the target in the
					// task, closing activities above it, instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sharedPref.edit().putBoolean("isrmb", false).putString("pass", null).putString("customenum", null)
					.commit();
					// The CookieSyncManager instance is created before CookieManager clears the
					// cookies.
					CookieSyncManager.createInstance(getApplicationContext());
					CookieManager.getInstance().removeAllCookie();
					startActivity(intent);
				}else{
					SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), 0);
					CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean());
                    CommonUtils.setClientCodeCommunityInfo(getApplicationContext(), new IdNameBean());
					CommonUtils.setBleMACNAString(LogOut.this, "");
					sendBroadcast(new Intent("exit_login"));
					SharedPreferences share =LogOut. this.getSharedPreferences("Poly", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putString("SYLoginMobilePhone", "");
					editor.putString("WXUnionID", "");
					editor.putString("WXOpenId", "");
					editor.commit();
					LoginActivity.login = 1;
					LoginActivity.logins++;
					intent.setClass(LogOut.this, TabMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					sharedPref.edit().putBoolean("isrmb", false).putString("pass", null).putString("customenum", null)
					.commit();
					CookieSyncManager.createInstance(getApplicationContext());
					CookieManager.getInstance().removeAllCookie();
					startActivity(intent);
				}
				// Closes this screen in both branches once the next one has been started.
				finish();
				break;
			}
		}
	};

	/**
	 * Applies single-column, non-zooming display settings and loads WebContent as HTML with no
	 * base URL.
	 */
	private void getdata() {
		WebSettings settings = WebView.getSettings();
		settings.setLoadWithOverviewMode(false);
		settings.setBlockNetworkImage(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setUseWideViewPort(true);
		WebView.getSettings().setBuiltInZoomControls(false);
		WebView.loadDataWithBaseURL(null, WebContent, "text/html", "utf-8", null);
		WebView.getSettings().setJavaScriptEnabled(true);
		WebView.setClickable(false);
		WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("url1111111", url);
				// Returning true stops any link tapped in the notice from loading, so the WebView
				// stays on the notice.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e("url22222222222", url);
				// The progress dialog covers the page load and is hidden again in onPageFinished.
				startProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e("url33333333333", url);
				stopProgressDialog();
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_out:
			// Closure cannot start until the notice checkbox is ticked; otherwise a toast asks the
			// user to read the notice and tick it.
			if (!cb_TS.isChecked()) {
				ToastUtil.toastShort(this, "请查看帐号注销须知并勾选底部按钮");
				return;
			}
			LogOutDialog dialog = new LogOutDialog(LogOut.this, "提示", "您确定要注销帐号吗？", "取消", "确定") {
				@Override
				public void onBtnRightClick() {
					// Confirming starts only the code request; the code-entry dialog appears only
					// once the server reports that the code was sent.
					GetCode();
					dismiss();
				}

				@Override
				public void onBtnRightClickSt(String strings) {
					dismiss();
				}

				@Override
				public void onBtnLeftClick() {
					dismiss();
				}
			};
			// Like the code dialog, this one can be closed only through its buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
