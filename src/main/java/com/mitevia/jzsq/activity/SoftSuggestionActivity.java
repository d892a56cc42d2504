/*
 * Collects one feedback category, free text and an optional email, checks them, and sends them as
 * a single JSON string to a web service on a background thread. The six category views behave like
 * a radio group through their selected state, and getSuggestionType turns that state into a code
 * from 1 to 6, or -1 when none is chosen. canSubmitSuggestion stores the trimmed content in a
 * field that submitSuggestion reads afterwards, so it must run first. The worker thread posts an
 * outcome code to the Handler built in setUpViewAndData, which closes the progress dialog on the
 * main thread and then shows a toast or closes the screen.
 */
package com.mitevia.jzsq.activity;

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
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件意见
 */
public class SoftSuggestionActivity extends BaseActivity implements android.view.View.OnClickListener{

    /** 提交成功 */
    private static final int Submit_Success = 100;
    /** 提交失败 */
    private static final int Submit_Fail = 101;
    /** 服务器没有响应 */
    private static final int Server_Not_Response = 102;

    /**
     * Tag for the reply and error lines that the worker thread in getValue writes to the log.
     */
    String TAG = "SoftSuggestionActivity";

    private ImageButton ibBack;
    private TextView tvTitle,tvAlwaysBlankScreen,tvSmoothless,tvEasyUseless,tvQuickExit,tvDesignNotBeautiful,tvSystemCrash;
    private EditText etSuggestionContent,etEmailAdd;
    private Button btnConfirm;
    private CustomProgressDialog progressDialog;

    /**
     * Built in setUpViewAndData; the thread started by getValue posts every outcome here, so it
     * must exist before any submit.
     */
    private Handler handler;

    /**
     * Trimmed content saved by canSubmitSuggestion and read by submitSuggestion when it fills the
     * request.
     */
    private String suggestionContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_soft_suggestion);
        initViewAndSetListener();

        // A Handler made without a Looper argument uses the looper of the thread that creates it,
        // so results posted from the worker thread are handled on this screen's thread;
        // stopProgressDialog runs before the switch, so the dialog closes for every message code.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                stopProgressDialog();
                switch (msg.what) {
                    case Submit_Success:
                        Toast.makeText(SoftSuggestionActivity.this, "意见提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case Submit_Fail:
                        // msg.obj holds the server's ErrorMessage, which optString turns into an
                        // empty string when the field is missing; the "" + concatenation turns a
                        // null into the text "null" instead of throwing.
                        String ErrorMessage = (String) msg.obj;
                        Toast.makeText(SoftSuggestionActivity.this, ""+ErrorMessage, Toast.LENGTH_SHORT).show();
                        break;
                    case Server_Not_Response:
                        Toast.makeText(SoftSuggestionActivity.this, "服务器没有响应", Toast.LENGTH_SHORT).show();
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
        tvTitle.setText("软件意见");

        tvAlwaysBlankScreen = (TextView) findViewById(R.id.tvAlwaysBlankScreen);
        tvAlwaysBlankScreen.setOnClickListener(this);
        tvSmoothless = (TextView) findViewById(R.id.tvSmoothLess);
        tvSmoothless.setOnClickListener(this);
        tvEasyUseless = (TextView) findViewById(R.id.tvEasyUseless);
        tvEasyUseless.setOnClickListener(this);
        tvQuickExit = (TextView) findViewById(R.id.tvQuickExit);
        tvQuickExit.setOnClickListener(this);
        tvDesignNotBeautiful = (TextView) findViewById(R.id.tvDesignNotBeautiful);
        tvDesignNotBeautiful.setOnClickListener(this);
        tvSystemCrash = (TextView) findViewById(R.id.tvSystemCrash);
        tvSystemCrash.setOnClickListener(this);

        etSuggestionContent = (EditText) findViewById(R.id.etSuggestionContent);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        etEmailAdd = (EditText) findViewById(R.id.etEmailAdd);
    }

    /**
     * Checks run in a fixed order (category, then non-empty content, then email format only when
     * an email was typed); the first failure shows a toast and returns false, and a blank email
     * passes.
     */
    private boolean canSubmitSuggestion(){
        suggestionContent = etSuggestionContent.getText().toString().trim();
        String emailAdd = etEmailAdd.getText().toString().trim();
        if(getSuggestionType() == -1){
            Toast.makeText(SoftSuggestionActivity.this, "意见类型不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(suggestionContent)){
            Toast.makeText(SoftSuggestionActivity.this, "意见内容不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!TextUtils.isEmpty(emailAdd) && !CheckUtil.checkEmail(emailAdd)){
            ToastUtil.toastShort(SoftSuggestionActivity.this,"邮箱格式不正确" );
            return false;
        }
        return true;
    }

    /**
     * Returns the code of the first selected view in this order, for example 4 when only
     * tvQuickExit is selected; -1 means no choice, which canSubmitSuggestion rejects.
     */
    private int getSuggestionType(){
        if(tvAlwaysBlankScreen.isSelected()){
            return 1;
        }
        if(tvSmoothless.isSelected()){
            return 2;
        }
        if(tvEasyUseless.isSelected()){
            return 3;
        }
        if(tvQuickExit.isSelected()){
            return 4;
        }
        if(tvDesignNotBeautiful.isSelected()){
            return 5;
        }
        if(tvSystemCrash.isSelected()){
            return 6;
        }
        return -1;
    }


    /**
     * Nothing is built or sent unless validation passes; the dialog opened here is closed only by
     * the handler once the worker thread reports back.
     */
    private void submitSuggestion(){
        if(canSubmitSuggestion()){
            startProgressDialog("正在提交...");
            JSONObject job = new JSONObject();
            try {
                job.put("UserId", StaticBean.USERID);
                job.put("UserToken", StaticBean.UserToken);
                job.put("Type", getSuggestionType());
                job.put("Content", suggestionContent);
                // The email is read and trimmed again here rather than cached, so an empty string
                // is sent when the user left it blank.
                job.put("Email", etEmailAdd.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String msgBody = job.toString();
            // The whole JSON text goes to the SubmitOpinion method as one parameter string.
            getValue(StaticBean.URL,"http://tempuri.org/","SubmitOpinion",msgBody,2);
        }

    }

    /**
     * 请求webservice接口：意见提交
     */
    private void getValue(final String url, final String nameSpace, final String methodName, final String params,
                          final int signFlag) {
        // The web service call runs off the main thread; its results reach the UI only through
        // handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String valcity;
                try {
                    valcity = WebServiceUtil.CallWebService(url, nameSpace, methodName, params);
                    Log.e(TAG, "valcity=" + valcity);
                    // A null reply, a reply that fails JSON parsing and an exception from the call
                    // all become Server_Not_Response; only a parsed reply is split on IsSuccess.
                    if(null != valcity){
                        try {
                            JSONObject json = new JSONObject(valcity);
                            String IsSuccess = json.optString("IsSuccess");
                            String ErrorMessage = json.optString("ErrorMessage");
                            // optString gives "" for a missing key and "true" for a JSON boolean
                            // true, so only a literal true counts as success and a missing flag
                            // counts as failure.
                            if (IsSuccess.equals("true")) {
                                handler.sendEmptyMessage(Submit_Success);
                            } else {
                                handler.obtainMessage(Submit_Fail, ErrorMessage).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Server_Not_Response);
                        }
                    }else{
                        handler.sendEmptyMessage(Server_Not_Response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(Server_Not_Response);
                }
            }
        }).start();
    }

    /**
     * Acts as a radio group: all six are cleared and the tapped one is selected; tapping an
     * already selected view changes nothing, so a choice cannot be cleared by tapping it again.
     */
    private void singleChoiceSuggestion(View v){
        if(!v.isSelected()){
            tvAlwaysBlankScreen.setSelected(false);
            tvSmoothless.setSelected(false);
            tvEasyUseless.setSelected(false);
            tvQuickExit.setSelected(false);
            tvDesignNotBeautiful.setSelected(false);
            tvSystemCrash.setSelected(false);
            v.setSelected(true);
        }
    }



    @Override
    public void onClick(View v) {
        // Dispatches by view id; the six category ids share one branch that updates the selection.
        switch (v.getId()) {
            case R.id.btnConfirm:
                submitSuggestion();
                break;
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvAlwaysBlankScreen:
            case R.id.tvSmoothLess:
            case R.id.tvEasyUseless:
            case R.id.tvQuickExit:
            case R.id.tvDesignNotBeautiful:
            case R.id.tvSystemCrash:
                singleChoiceSuggestion(v);
                break;
            default:
                break;
        }
    }
}
