/*
 * Home tab screen that requests URL data for type 420 on setup and again on each resume, sets up
 * an InformUtil helper and starts locating when no default community name is stored. On builds
 * with one of five package names it also sends the stored agreement version to a web-service
 * method. When the reply holds a different version, or nothing has ever been accepted and the call
 * or parse fails, it shows the shared consent dialog from CommonUtils. Confirming with the
 * checkbox ticked records that version so the dialog is not offered again for it. Cancelling
 * closes this activity.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mitevia.jzsq.activity.Agreement;
import com.mitevia.jzsq.activity.PolyApplication;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.InformUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.umeng.umzid.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab activity; for five package names it also checks the stored agreement version against
 * the server and shows the agreement dialog when they differ.
 */
public class FirstActivity extends BaseTabActivity {

	/**
	 * Type id passed to getUrlData from both initData and onResume, so the same data type is
	 * fetched every time the screen returns to the foreground.
	 */
	private int typeId = 420;

	/**
	 * Set only inside GetExplainConfigure, just before the request is built, so both are null
	 * until the agreement check has run.
	 */
	private String nameSpace;
	private String methodName;

	@Override
	protected String getActivityName() {

		return FirstActivity.class.getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The agreement check runs only when the package name matches one of these five; other
		// builds never show the dialog from here.
		if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.LMactivity") || CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.GHactivity") || CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.YueHuaactivity")
				|| CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.activity") || CommonUtils.pageNameBl(getApplicationContext(), "com.mitevia.polypass")) {
			GetExplainConfigure();
		}
	}

	@Override
	protected void initData() {
		getUrlData(this, typeId);
		informUtil = new InformUtil(this, 1);
		informUtil.init_View();
		// Locating starts only when the default community has an empty or null name, so an already
		// chosen community is kept.
		if (TextUtils.isEmpty(CommonUtils.getDefaultCommunity(this).getName())) {
			startToLocate(false);
		}
	}

	/**
	 * 获取条款版本号
	 */
	private void GetExplainConfigure() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetExplainConfigure";
		JSONObject params = new JSONObject();
		try {
			// The stored agreement version is sent with "0" as the default, which is the value
			// meaning no agreement has been accepted yet.
			params.put("Version", SharedUtil.getAgreementVersion(FirstActivity.this,"0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, params.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					String Version = jsonObject.optString("Version");
					// The dialog appears only for a non-empty server version that differs from the
					// stored one, e.g. stored "1.0" and server "1.1" offers "1.1", while equal or
					// blank versions show nothing.
					if (!TextUtils.isEmpty(Version) && !Version.equals(SharedUtil.getAgreementVersion(FirstActivity.this,"0"))) {
						ShowAgreement(Version);
					}
				} catch (JSONException e) {
					// An unparsable reply falls back to offering version "1.0", but only when
					// nothing was ever accepted, so a user who already agreed is not asked again.
					if (SharedUtil.getAgreementVersion(FirstActivity.this,"0").equals("0")) {
						ShowAgreement("1.0");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onError(RequestException exception) {
				// A failed request uses the same fallback as a bad reply: version "1.0" is offered
				// only if the stored version is still "0".
				if (SharedUtil.getAgreementVersion(FirstActivity.this,"0").equals("0")) {
					ShowAgreement("1.0");
				}
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * 显示条款弹出框
	 */
	private void ShowAgreement(String Version) {
		try {
			// Any open notice dialog is closed before showing this one; the dialog's views are
			// read from static CommonUtils fields, so listeners can only be attached after
			// showYSXYDialog has run.
			CommonUtils.dismissInfoNoticeDialog();
			CommonUtils.showYSXYDialog(FirstActivity.this, getString(R.string.app_name));
			// Both links open Agreement and differ only in the Type extra, 1 here and 2 for the
			// next link.
			CommonUtils.tvYHXY.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FirstActivity.this,Agreement.class);
					intent.putExtra("Type",1);
					startActivity(intent);
				}
			});
			CommonUtils.tvYSZC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FirstActivity.this,Agreement.class);
					intent.putExtra("Type",2);
					startActivity(intent);
				}
			});
			CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The version is saved, the app initialised and the first-run flag cleared only
					// while the checkbox is ticked; without it only a toast appears and the dialog
					// stays open.
					if (CommonUtils.cb_DioNJ.isChecked()) {
						PolyApplication.init();
						SharedUtil.setAgreementVersion(FirstActivity.this, Version);
						SharedUtil.setSharedIsFirstIn(FirstActivity.this, false);
						CommonUtils.dismissInfoNoticeDialog();
					} else {
						ToastUtil.toastShort(getApplicationContext(), "请阅读隐私政策并勾选已阅读");
					}
				}
			});
			// Cancel closes the dialog and finishes this activity, so declining leaves the home
			// screen without saving any version.
			CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.dismissInfoNoticeDialog();
					finish();
				}
			});
			CommonUtils.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.dismissInfoNoticeDialog();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Data is requested again before the base class resume logic runs.
		getUrlData(this, typeId);
		super.onResume();
	}

}
