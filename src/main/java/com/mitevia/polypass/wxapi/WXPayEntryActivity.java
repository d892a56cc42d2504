/*
 * Receives WeChat payment results and turns them into app-wide signals. Each intent, from onCreate
 * or onNewIntent, goes to a freshly created IWXAPI, which calls onResp. A pay response sends one
 * of the "pay_success", "pay_cancel" or "pay_fail" broadcasts, shows a toast, and finishes the
 * activity. Success also sets StaticBean.ParkPayIsOK.
 */
package com.mitevia.polypass.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.bean.StaticBean;
import com.lanvezo.activity.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private TextView tvMoney;
	private TextView tvOrderNo;
	private TextView tvOrderTime;
	private RelativeLayout mLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_results);
		WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey)).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see this delivery rather than the
		// first one.
		this.setIntent(intent);
		WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey)).handleIntent(intent, this);
	}

		/**
		 * Apart from message requests, which finish through goToShowMsg, requests leave the
		 * activity open.
		 */
		@Override
		public void onReq(BaseReq req) {
			switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				goToShowMsg((ShowMessageFromWX.Req) req);
				break;
			default:
				break;
			}
		}

		@Override
		public void onResp(BaseResp resp) {
			Log.i("JeezApplication", "WXPayEntryActivity收到微信消息Type：" + resp.getType());
			// Responses of any other type are only logged, and the activity stays open.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				// The values 0 and -2 match the SDK's ERR_OK and ERR_USER_CANCEL codes.
				if (resp.errCode == 0) {
					StaticBean.ParkPayIsOK = true;
					sendBroadcast(new Intent("pay_success"));
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();;
				} else if (resp.errCode == -2) {
					sendBroadcast(new Intent("pay_cancel"));
					Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
				} else {
					sendBroadcast(new Intent("pay_fail"));
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
					Log.e("gpj","支付失败"+resp.errStr);
				}
				finish();
			}
		}

		private void goToShowMsg(ShowMessageFromWX.Req showReq) {

			finish();
		}

}
