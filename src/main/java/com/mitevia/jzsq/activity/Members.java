/*
 * Shows the member club screen. One GetMemberClub request, sent with UserId and UserToken when the
 * views are set up, fills the grade, experience, upgrade-state and subject text views and loads
 * HTML content into a WebView. The Grades array is copied into two parallel lists, which filldata
 * turns into rows in ly_dengji. Failures show a toast; the handler messages posted afterwards
 * change nothing.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Members extends BaseActivity implements View.OnClickListener {
	private static final String tag = Members.class.getSimpleName();
	private ImageButton btnback;
	private TextView txtname;
	private String nameSpace;
	private String methodName;
	private LinearLayout ly_dengji;
	private TextView tv_HuiYuanDengji, tv_HuiYuanZhi, tv_HuiYuanShenji,tv_ConfigureSubject;
	private WebView WebView;
	/**
	 * Parallel to jinyanLis: entry i of each list comes from element i of Grades.
	 */
	List<String> DenjiLis = new ArrayList<String>();
	List<String> jinyanLis = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.members);
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setText("会员俱乐部");
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		ly_dengji = (LinearLayout) findViewById(R.id.ly_dengji);
		tv_HuiYuanDengji = (TextView) findViewById(R.id.tv_HuiYuanDengji);
		tv_HuiYuanZhi = (TextView) findViewById(R.id.tv_HuiYuanZhi);
		tv_HuiYuanShenji = (TextView) findViewById(R.id.tv_HuiYuanShenji);
		tv_ConfigureSubject = (TextView) findViewById(R.id.tv_ConfigureSubject);
		// DOM storage and JavaScript are enabled before getURL, so the HTML loaded from the reply
		// can use them.
		WebView =  findViewById(R.id.ContentInfo);
		// 打开本地缓存提供JS调用,至关重要
		WebView.getSettings().setDomStorageEnabled(true);
		WebView.getSettings().setJavaScriptEnabled(true);
		WebView.getSettings().setSupportZoom(true);
		getURL();
	}

	/**
	 * Inflates one members_item per grade with wrap-content width and weight 1, so the spare width
	 * of ly_dengji is split evenly among the rows.
	 */
	private void filldata() {
		for (int i = 0; i < DenjiLis.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.members_item, null);
			((TextView) view.findViewById(R.id.tv_jinyanzhi)).setText(jinyanLis.get(i) + "");
			((TextView) view.findViewById(R.id.tv_dengji2)).setText(DenjiLis.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			view.setLayoutParams(params);
			ly_dengji.addView(view);
		}
	}

	/**
	 * Unlike the calls in LogOut, this one reads success from the Success key, and the Item value
	 * is itself a JSON string that is parsed a second time.
	 */
	private void getURL() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetMemberClub";
		JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("UserId", StaticBean.USERID);
			jsonob.put("UserToken", StaticBean.UserToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, jsonob.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object arg0) {
				JSONObject jsonobject = null;
				JSONObject Item = null;
				try {
					jsonobject = new JSONObject(arg0.toString());
					// A missing or non-JSON Item leaves Item null, which sends the reply to the
					// failure branch even when Success is "true".
					Item = new JSONObject(jsonobject.optString("Item"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When the reply cannot be parsed, these guards make Success "", so the check
				// below fails as well.
				String Success = jsonobject == null ? "" : jsonobject.optString("Success");
				String err = jsonobject == null ? "" : jsonobject.optString("ErrorMessage");
				if (Item != null && Success.equals("true")) {
					tv_HuiYuanDengji.setText(Item.optString("GradeName"));
					tv_HuiYuanZhi.setText("经验值：" + Item.optString("CurrentIntegral"));
					tv_HuiYuanShenji.setText(Item.optString("UpgradeState") + "");
					tv_ConfigureSubject.setText(Item.optString("ConfigureSubject"));
					WebView.loadDataWithBaseURL(null,Item.optString("ConfigureContent"), "text/html", "utf-8", null);
					JSONArray resultsArray;
					try {
						// getJSONArray throws if Grades is missing, and then filldata is skipped;
						// if a later element fails, the lists keep the entries read before it.
						resultsArray = Item.getJSONArray("Grades");
						for (int i = 0; i < resultsArray.length(); i++) {
							JSONObject object;
							object = resultsArray.getJSONObject(i);
							DenjiLis.add(object.optString("GradeName"));
							jinyanLis.add(object.optString("Value"));
						}
						filldata();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Messages 1 and 2 reach a handler whose cases are empty, so they have no
					// effect on the screen.
					handler.sendEmptyMessage(1);
				} else {
					String text;
					if (TextUtils.isEmpty(err)) {
						text = "请求服务失败，请稍后再试";
					} else {
						text = err;
					}
					ToastUtil.toastShort(Members.this, text);
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(Members.this, "请求服务失败，请稍后再试");
				handler.sendEmptyMessage(2);
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				break;
			case 2:

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Request code 1 passes the returned data to CommonUtils.getUploadTempFile; request code 2
		// reads CommonUtils.theLarge into a local variable.
		if (requestCode == 0x000001) {
			CommonUtils.getUploadTempFile(Members.this, data);
		} else if (requestCode == 0x000002) {
			String thumbData = CommonUtils.theLarge;
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_img_menu:
			// Passes this activity twice to CommonUtils.showdialog when the top menu button is
			// clicked.
			CommonUtils.showdialog(Members.this, Members.this);
			break;
		}
	}
}
