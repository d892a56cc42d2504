/*
 * Lets a user replace the phone number bound to the account in two web-service steps: request an
 * SMS code for a new number, then submit that number with the code. Both requests run on
 * short-lived background threads and are given one Handler. That Handler also drives the 60-second
 * resend countdown and a 10-second fallback that re-enables the send button if the countdown never
 * starts. The mobile field starts as the number passed in the intent, is overwritten by what the
 * user types, and is returned to the caller as the "mobile" extra on success.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RebindMobileNumberActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = RebindMobileNumberActivity.class.getSimpleName();
    private ImageButton ibBack;
    private TextView tvTitle;
    private TextView tvAlreadyBindMobile;
    private EditText etMobile;
    private EditText etVerifyCode;
    private TextView tvSendVerifyCode;
    private View layConfirm;
    private CustomProgressDialog progressDialog;
    private Handler handler;
    private String methodName;
    private String nameSpace;
    private String mobile;
    /**
     * Self-posted message: one countdown tick per second.
     */
    private static final int Msg_Send_Verify_Code = 90;
    /**
     * Seconds left before another code may be requested; reset to 60 when the countdown reaches
     * zero.
     */
    private int VerifyCodeWaitTime = 60;
    /**
     * Fallback message that re-enables the send button 10 seconds after a request if the countdown
     * never started.
     */
    private static final int Msg_CLICK_SEND = 91;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks and the fallback so none of them touches the views after
        // the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    
    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_activity_bind_mobile_number);
        // Read before initViewAndSetListener, which shows this number in the already-bound label.
        mobile = getIntent().getStringExtra("mobile");
        initViewAndSetListener();

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, including each countdown tick, so any progress dialog is
                // dismissed whatever the code.
                stopProgressDialog();

                switch (msg.what) {
                case Msg_Send_Verify_Code:
                    // Example: starting at 60, the first tick shows "59秒". After 60 ticks the
                    // value reaches 0, and the label, colour and clickability are restored and the
                    // value is reset to 60 for the next request.
                    VerifyCodeWaitTime--;
                    tvSendVerifyCode.setClickable(false);
                    tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));
                    if (VerifyCodeWaitTime <= 0) {
                        VerifyCodeWaitTime = 60;
                        tvSendVerifyCode.setText("获取验证码");
                        tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorange));
                        tvSendVerifyCode.setClickable(true);
                    } else {
                        tvSendVerifyCode.setText(VerifyCodeWaitTime + "秒");
                        // Each tick schedules the next, so the chain ends only at zero or when
                        // onDestroy clears the queue.
                        handler.sendEmptyMessageDelayed(Msg_Send_Verify_Code, 1000L);
                    }
                    break;

                case Msg_CLICK_SEND:
                    tvSendVerifyCode.setClickable(true);
                    break;
                // 绑定成功
                case 100:
                    
                    Toast.makeText(RebindMobileNumberActivity.this, "成功绑定新手机号", 2000).show();
                    Intent intent = new Intent();
                    // Returns the number that was just submitted so the caller can show it as the
                    // new bound number.
                    intent.putExtra("mobile", mobile);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                // 开始验证码倒计时
                case 105:
                    tvSendVerifyCode.setClickable(false);
                    tvSendVerifyCode.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));
                    // Cancels the 10-second fallback so the button stays disabled for the whole
                    // countdown.
                    handler.removeMessages(Msg_CLICK_SEND);
                    handler.sendEmptyMessageDelayed(Msg_Send_Verify_Code, 1000L);
                    break;
                    
                // 错误信息
                case 107:
                    ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                    break;
                default:
                    break;
                }
            }
        };
    }

    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("更换绑定手机号");
        tvAlreadyBindMobile = (TextView) findViewById(R.id.tvAlreadyBindMobile);
        tvAlreadyBindMobile.setText("您已绑定的手机号：" + mobile);
        etMobile = (EditText) findViewById(R.id.edtmobile);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        tvSendVerifyCode = (TextView) findViewById(R.id.tvSendVerifyCode);
        tvSendVerifyCode.setOnClickListener(this);
        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        LogUtil.e("------onClick--------v:  " + v);
        switch (v.getId()) {
        case R.id.ibBack:
            this.finish();
            break;
        case R.id.layConfirm:
            // Refreshed from the input on both buttons because canSubmit, submitInfo and
            // sendVerifyCode read this field, not the EditText.
            mobile = etMobile.getText().toString().trim();
            if (canSubmit()) {
                submitInfo();
            }

            break;
        case R.id.tvSendVerifyCode:

            mobile = etMobile.getText().toString().trim();
            if (!CheckUtil.isMobileNum(mobile)) {
                ToastUtil.toastShort(getApplicationContext(),"手机号码格式不正确");
                return;
            }
            sendVerifyCode();

            break;
        }
    }
    
    private void submitInfo() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this,"没有连接网络");
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "ReBindPhoneNum";
        
        JSONObject jsonYqyzm = new JSONObject();
        try {
            // USERID is held as a string but sent to the service as an integer.
            jsonYqyzm.put("UserId", Integer.parseInt(StaticBean.USERID));
            jsonYqyzm.put("UserToken", StaticBean.UserToken);
            jsonYqyzm.put("PhoneNumber", mobile);
            jsonYqyzm.put("VerifyCode", etVerifyCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        final String strEntity = jsonYqyzm.toString();
        // Copied into a final local for the Runnable; nameSpace is read from the field only when
        // the thread runs.
        final String method = methodName;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread with request code 201 and passes the activity handler,
                // so replies can reach the switch in handleMessage.
                WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, 201, handler);
            }
        });
        thread.start();
    }
    
    /** 检查是否输入有效的数据 */
    private boolean canSubmit() {
        String verifyCode = etVerifyCode.getText().toString();
        if (!CheckUtil.isMobileNum(mobile)) {
            ToastUtil.toastShort(getApplicationContext(),"手机号码格式不正确");
            return false;
        }
        // The code must be exactly 6 characters. For example, "12345" or "1234567" is rejected
        // with a toast and no request is sent.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length() != 6) {
            ToastUtil.toastShort(getApplicationContext(),"验证码格式不正确");
            return false;
        }
        
        return true;
    }

    private void sendVerifyCode() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this,"没有连接网络");
            return;
        }
        // The clickable flag doubles as an in-flight guard: a tap while a request or countdown is
        // pending returns here without sending.
        if(tvSendVerifyCode.isClickable()) {
            tvSendVerifyCode.setClickable(false);
            // If nothing starts the countdown within 10 seconds, Msg_CLICK_SEND makes the button
            // tappable again.
            handler.sendEmptyMessageDelayed(Msg_CLICK_SEND, 10000L);
        }else {
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "SendReBindPhoneVerCode";
        
        JSONObject json = new JSONObject();
        try {
            // Only the phone number goes into this request; no user id or token is sent for this
            // step.
            json.put("PhoneNumber", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        final String strEntity = json.toString();
        final String method = methodName;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as submitInfo, but with request code 202, so replies to the two
                // requests can be told apart.
                WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, 202, handler);
            }
        });
        thread.start();
    }
}
