/*
 * Handles a push notification opened through Umeng's notify-click activity. It parses the "body"
 * extra as JSON and maps its "extra" object into StaticBean static fields: the push bean, door
 * video call details, signalling server settings and a capture time. Other code reads these fields
 * after launch. It then starts one of two SplashActivity classes, chosen by a stored
 * common-version flag, and finishes.
 */
package com.mitevia.jzsq.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.SplashActivity;
import com.mitevia.jzsq.util.SharedUtil;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MipushTestActivity extends UmengNotifyClickActivity {
	private static String TAG = MipushTestActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);

		String msg = intent.getStringExtra("body");
		Log.i(TAG, msg);
		try {
			JSONObject o = new JSONObject(msg);
			Log.i("JeezApplication4", "deviceToken: 收到自定义消息推送4" + o.toString());
			// A missing "extra" key throws here and skips all parsing, but the splash screen is
			// still started after the catch.
			String extra = o.getString("extra");
			// Gson mapping is skipped for an empty or "{}" payload, so Pushbean keeps whatever
			// value it held before.
			if (!TextUtils.isEmpty(extra)&&!"{}".equals(extra)) {
				JPushBean bean = new Gson().fromJson(extra, JPushBean.class);
				if (bean != null) {
					StaticBean.Pushbean = bean;
				}
			}

			JSONObject obj = new JSONObject(extra);
			Log.i("JeezApplication5", "deviceToken: 收到自定义消息推送5" + obj);

			try {

				// Keys are read in order and the first missing one throws; VideoisBack, CSPush and
				// the video fields are set only when all seven keys before them are present.
				String description = obj.getString("description");// 描述
				String doorId = obj.getString("doorId");// 设备id
				String isback = obj.getString("isback");// 是否回拨
				// Every value except exactly "False" counts as a callback, e.g. "false" or "True"
				// both give true.
				boolean blisback = !isback.equals("False");
				String SignalingServer = obj.getString("SignalingServer");//CS
				String SignalingIce = obj.getString("SignalingIce");//CS
				String SignalingUserName = obj.getString("SignalingUserName");//CS
				String SignalingPassword = obj.getString("SignalingPassword");//CS
				StaticBean.VideoisBack = blisback;
				StaticBean.CSPush = true;
				// Empty values are skipped, so the previous static value is kept instead of being
				// cleared.
				if (!TextUtils.isEmpty(doorId)) {
					StaticBean.VideodoorId = doorId;
				}
				if (!TextUtils.isEmpty(description)) {
					StaticBean.Videodescription = description;
				}
				if (!TextUtils.isEmpty(SignalingServer)) {
					StaticBean.SignalingServer = SignalingServer;
				}
				if (!TextUtils.isEmpty(SignalingIce)) {
					StaticBean.SignalingIce = SignalingIce;
				}
				if (!TextUtils.isEmpty(SignalingUserName)) {
					StaticBean.SignalingUserName = SignalingUserName;
				}
				if (!TextUtils.isEmpty(SignalingPassword)) {
					StaticBean.SignalingPassword = SignalingPassword;
				}
				Log.e("doorId","doorId:"+doorId);
				//判断是否抓拍上传
				String VideoPushTime = obj.getString("VideoPushTime");
				if (!TextUtils.isEmpty(VideoPushTime)) {
					StaticBean.VideoPushTime = VideoPushTime;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent splashIntent;
		// Defaults to true when the flag was never stored, which selects the common
		// SplashActivity.
		if(SharedUtil.getIsCommonVersion(getApplicationContext(),true)){
			splashIntent =  new Intent(getApplicationContext(), SplashActivity.class);
		}else{
			splashIntent =  new Intent(getApplicationContext(), com.mitevia.jzsq.framework.standard.SplashActivity.class);
		}

		startActivity(splashIntent);
		// This activity only forwards to the splash screen, so it finishes right after starting
		// it.
		finish();
	}
}
