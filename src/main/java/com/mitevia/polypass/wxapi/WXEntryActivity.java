/*
 * Handles callbacks from the WeChat SDK, mainly WeChat login. onCreate passes the launching intent
 * to the SDK, which calls onReq or onResp on this activity. When an auth response succeeds, its
 * code is exchanged for an access token and openid through an OkHttp GET. That pair then fetches
 * the user profile, whose raw reply is stored in the "Poly" preferences under "responseInfo"
 * before an "exit_login" broadcast is sent. Both requests are asynchronous, so they finish on
 * OkHttp threads after the activity has already called finish().
 */
package com.mitevia.polypass.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lanvezo.activity.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口  
	private IWXAPI api;
	/**
	 * Tag used by the SDK log calls inside both HTTP callbacks.
	 */
	String TAG = "WXEntryActivity";

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  

        // 通过WXAPIFactory工厂，获取IWXAPI的实例  
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey), false);  

        // 处理微信传入的Intent  
        api.handleIntent(getIntent(), this);  
    }  

  
    @Override  
    public void onReq(BaseReq baseReq) {  
        switch (baseReq.getType()) {  
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:  
            goToShowMsg((ShowMessageFromWX.Req) baseReq);  
            break;  

        default:  
            break;  
        }  
        
        // Every request closes the activity, whether or not a case handled it.
        finish();  
    }  
  
    @Override  
    public void onResp(BaseResp baseResp) {
        Log.i("JeezApplication", "WXEntryActivity收到微信消息Type：" + baseResp.getType());
    	switch(baseResp.getType()){
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:  
			finish();
			break;
		case 19:
			finish();
			break;
		default:
			break;
    	}
        
		switch (baseResp.errCode) {  
        case BaseResp.ErrCode.ERR_AUTH_DENIED:  
            finish();  
            break;  
        case BaseResp.ErrCode.ERR_USER_CANCEL:  
            finish();  
            break;  
        case BaseResp.ErrCode.ERR_OK:
			// Only SendAuth responses carry a code. Other successful responses skip the token
			// exchange and fall through to the final finish().
			if (!(baseResp instanceof SendAuth.Resp)) break;
			String _code = ((SendAuth.Resp) baseResp).code;  
            Log.e("VVV","拉起授权页成功： _code=="+_code);
			// This only enqueues the token request, so the activity finishes immediately. The
			// callbacks still hold a reference to it when they run later.
			getAccessToken(_code);
			finish();
			break;
        }  
        
        finish();  
    }  
      
	/**
	 * Builds the OAuth token URL from the app id, the app secret and the auth code. The code is
	 * appended as given, without URL encoding.
	 */
	private void getAccessToken(String code){
		StringBuffer sb = new StringBuffer();
		sb.append("https://api.weixin.qq.com/sns/oauth2/access_token");
		// appid(微信appid)
		sb.append("?appid=");
		sb.append(getString(R.string.WXsheraAppKey));
		String secret = getString(R.string.WXsheraAppSECRET);
		sb.append("&secret=");
		sb.append(secret);
		sb.append("&code=");
		sb.append(code);
		sb.append("&grant_type=authorization_code");
		// 日志中隐藏 secret
		com.tencent.mm.opensdk.utils.Log.d("urlurl", sb.toString().replace("&secret=" + secret, "&secret=***"));

		// 創建OKHhttpClient
		OkHttpClient okHttpClient = new OkHttpClient();

		// 创建 Request
		final Request request = new Request.Builder().url(sb.toString()).get().build();

		// enqueue returns at once; the result arrives in one of the two callbacks below.
		Call call = okHttpClient.newCall(request);

		// 回调接口
		call.enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {

				com.tencent.mm.opensdk.utils.Log.d(TAG, "onFailure: Fail");

			}

			@Override
			public void onResponse(final Call call, final Response response) throws IOException {
				// The body can be read only once, so it is kept as a string for parsing.
				final String result = response.body().string();
				com.tencent.mm.opensdk.utils.Log.d(TAG, "onResponse: Success");
				String access_token = null;
				String openid = null;

				// getString throws if either key is missing, for example when the reply is an
				// error object. In that case the method returns and no user info is requested.
				try {
					JSONObject objectResult = new JSONObject(result);
					access_token = objectResult.getString("access_token");
					openid = objectResult.getString("openid");
					Log.e("VVV","onResponse:" + openid);
					com.tencent.mm.opensdk.utils.Log.d(TAG,"onResponse:" + openid);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				getUserInfo(access_token, openid);

			}
		});
    }
    
	private void getUserInfo(String access_token, String openid){
         
		// The token and openid are concatenated into the query without encoding.
		String url = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + access_token + "&openid=" + openid;

		OkHttpClient okHttpClient = new OkHttpClient();

		final Request request = new Request.Builder().url(url).get().build();

		Call call = okHttpClient.newCall(request);

		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				com.tencent.mm.opensdk.utils.Log.d(TAG, "onFailure: Fail(getUserInfo)");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.e("VVV", result);

				SharedPreferences sharedPreferences = WXEntryActivity.this
						.getSharedPreferences("Poly", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器

				// The reply is stored whatever it contains, including an error body.
				editor.putString("responseInfo",result);

				// commit writes synchronously, so the stored value is in place before the
				// broadcast below is sent.
				editor.commit();
				
				sendBroadcast(new Intent("exit_login"));
				finish();
			}
		});
	}

    /**
     * Messages from WeChat are not displayed; the activity just closes.
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {  

        finish();  
    }  
}
