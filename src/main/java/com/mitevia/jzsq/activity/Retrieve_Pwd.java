/*
 * Resets a forgotten password in two server calls. First, the user enters a phone number (edt1)
 * and taps btnyzm; sendPsdVerCode sends SendPsdVerCode, and a success (code 6) starts a 60-second
 * countdown on that button. Then clickRetriPwd checks the phone, the verification code (edt2), the
 * new password (edt3) and its confirmation (edt4), and sends CheckAndModifyPsd. Both calls run on
 * worker threads through getValue, which reports back with handler codes. The fields valcity,
 * result and i are shared between those threads and the UI thread.
 */
package com.mitevia.jzsq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Retrieve_Pwd extends BaseActivity {

    private EditText edt1;
    private EditText edt2;
    private EditText edt3;
    private EditText edt4;

    private ImageButton btnback;
    private ImageButton btnmenu;
    private TextView txtleft;
    private TextView txttitle;
    private TextView txtsucmail;
    private String nameSpace;
    private String methodName;
    private CheckUtil checkMail;
    private TextView tv_NJhint;
    private Handler handler;
    private Button btnyzm;
    /**
     * i holds the countdown seconds. The countdown thread decrements it, the handler reads it for
     * labels, and code 10 resets it to 60.
     */
    private int i = 60;
    private String valcity = null;
    /**
     * result holds either the server's ErrorMessage or a local failure text. The worker thread
     * sets it before sending code 8, which toasts it.
     */
    private String result = null;
    public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // The thread policy is relaxed to permit-all on every release except "2.2", the same as on
        // the other screens.
        if (!VERSION_2.equals("2.2")) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.retrieve_pwd1);
        findViews();
        // Validation, worker results and the countdown all reach the views only through these
        // codes. The handler is bound to the thread that creates it here.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        startProgressDialog("正在提交...");
                        break;
                    case 2:
                        // Code 2 writes the remaining seconds, for example "59秒". The label then
                        // no longer equals "获取验证码", so a tap on the button falls to code 9.
                        btnyzm.setText(i + "秒");
                        break;
                    case 3:
                        Toast.makeText(Retrieve_Pwd.this, "资料不完整", 3000).show();
                        // Code 3 re-enables the button, so a null reply to a code request still
                        // allows a retry. clickRetriPwd also sends code 3 when a field is empty.
                        btnyzm.setEnabled(true);
                        break;
                    case 4:
                        Toast.makeText(
                                Retrieve_Pwd.this,
                                "您输入的手机号码不正确", 3000)
                                .show();
                        break;
                    case 5:
                        Toast.makeText(Retrieve_Pwd.this, "密码重置成功！", 3000)
                                .show();
                        // The progress dialog is stopped before finish().
                        stopProgressDialog();
                        Retrieve_Pwd.this.finish();
                        break;
                    case 6:
                        // On a successful code request, the label becomes "60秒" and the button is
                        // enabled again. Because the label is no longer the idle text, taps only
                        // show the wait toast until code 10.
                        btnyzm.setText(i + "秒");
                        btnyzm.setEnabled(true);
                        getShowTime();
                        break;
                    case 7:
                        Toast.makeText(Retrieve_Pwd.this, "请输入密码", 3000).show();
                        break;
                    case 8:
                        Toast.makeText(Retrieve_Pwd.this, result + "", 3000)
                                .show();
                        // On a server error, this also dismisses the progress dialog, but the
                        // screen stays open.
                        stopProgressDialog();
                        btnyzm.setEnabled(true);
                        break;
                    case 9:
                        // Code 9 reports the current countdown, for example "42秒后再重试" when i is
                        // 42.
                        Toast.makeText(Retrieve_Pwd.this, i + "秒后再重试", 3000)
                                .show();
                        break;
                    case 10:
                        // Code 10 restores the colour, the idle label and i = 60. The label match
                        // in the click listener then lets a new request go through.
                        btnyzm.setBackgroundColor(getResources().getColor(R.color.polyorange));
                        btnyzm.setText("获取验证码");
                        i = 60;
                        break;
                    case 11:
                        Toast.makeText(Retrieve_Pwd.this, "您输入的密码长度不规范", 2000).show();
                        break;
                    case 12:
                        Toast.makeText(Retrieve_Pwd.this, "您输入的密码不规范", 2000).show();
                        break;
                    case 13:
                        Toast.makeText(Retrieve_Pwd.this, "两次密码不一致", 2000).show();
                        break;
                    case 14:
                        Toast.makeText(Retrieve_Pwd.this, "请输入手机号码", 2000).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void findViews() {
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());

        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText(R.string.retrieve_pwd);

        edt1 = (EditText) findViewById(R.id.edt1);
        edt2 = (EditText) findViewById(R.id.edt2);
        edt3 = (EditText) findViewById(R.id.edt3);
        edt4 = (EditText) findViewById(R.id.edt4);
        btnyzm = (Button) findViewById(R.id.btnyzm);
        btnyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label serves as its state: only the exact idle text "获取验证码" starts
                // a request, and any countdown label sends code 9.
                if (btnyzm.getText().equals("获取验证码")) {
                    // 隐藏键盘
                    ((InputMethodManager) Retrieve_Pwd.this.getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(Retrieve_Pwd.this.edt1.getWindowToken(), 0);
                    checkMail = new CheckUtil();
                    String mails = edt1.getText().toString().trim();
                    // An empty phone number gives code 14, and a number rejected by isMobileNum
                    // gives code 4. Only a number that passes both checks disables the button and
                    // sends the request.
                    if (!mails.equals("")) {
                        if(checkMail.isMobileNum(mails)){
                            btnyzm.setBackgroundColor(getResources().getColor(R.color.polyorangeselect));
                            // The button colour changes before the request goes out. The countdown
                            // does not start until code 6 arrives, so the button stays disabled
                            // in this gap.
                            btnyzm.setEnabled(false);
                            sendPsdVerCode(edt1.getText().toString().trim());
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        handler.sendEmptyMessage(14);
                    }
                } else {
                    handler.sendEmptyMessage(9);
                }
            }
        });

        edt4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // An Enter key-down on the confirmation field submits the same way as the submit
                // button. Returning true consumes the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    clickRetriPwd(v);
                    return true;
                }
                return false;
            }
        });
        txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
        tv_NJhint = (TextView) findViewById(R.id.tv_NJhint);
        // The hint view appears only when CommonUtils.pageNameBl returns true for that name;
        // otherwise it keeps its layout visibility.
        if (CommonUtils.pageNameBl(getApplicationContext(), "com.lanvezo.NJactivity")) {
            tv_NJhint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each pass posts code 2, sleeps one second and then decrements i. Starting at 60, the labels
     * go "60秒" down to "1秒"; i then reaches 0, the loop exits and code 10 is posted. An
     * interrupted sleep skips that decrement, so the pass repeats with the same i.
     */
    public void getShowTime() {
        new Thread() {
            public void run() {
                while (i > 0) {
                    handler.sendEmptyMessage(2);
                    try {
                        Thread.sleep(1000);
                        i--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(10);
            }

            ;
        }.start();
    }

    public void clickRetriPwd(View v) {
        checkMail = new CheckUtil();
        String mails = edt1.getText().toString().trim();
        String yzm = edt2.getText().toString().trim();
        String pwd = edt3.getText().toString().trim();
        String pwds = edt4.getText().toString().trim();
        // The checks run in order: any empty field gives code 3, a bad phone number gives 4, a
        // length outside 6–16 gives 11, a failed checkName gives 12, and a mismatched confirmation
        // gives 13. Only input that passes all of them reaches the server.
        if (!mails.equals("") && !yzm.equals("") && !pwd.equals("") && !pwds.equals("")) {
            // 隐藏键盘
            ((InputMethodManager) Retrieve_Pwd.this.getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(Retrieve_Pwd.this.edt1.getWindowToken(), 0);
            if (checkMail.checkMobileNO(mails)) {
                // Both bounds are exclusive, so a 6-character password passes while 5 or 17
                // characters give code 11.
                if (pwd.length() > 5 && pwd.length() < 17) {
                    if (checkMail.checkName(pwd)) {
                        if (pwds.equals(pwd)) {
                            // The progress dialog opens before the request. Codes 5 and 8 close
                            // it, or onDestroy does.
                            handler.sendEmptyMessage(1);
                            nameSpace = "http://tempuri.org/";
                            methodName = "CheckAndModifyPsd";
                            String userid = StaticBean.USERID;
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("PhoneNumber", mails);
                                jsonObj.put("VerCode", yzm);
                                jsonObj.put("Password", pwd);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String params = jsonObj.toString() + "";
                            System.out
                                    .println(methodName + "-----------------------------");
                            // num 2 selects the reset branch in getValue, so a success here sends
                            // code 5 and closes the screen.
                            getValue(StaticBean.URL, nameSpace, methodName, params, 2);
                        } else {
                            handler.sendEmptyMessage(13);
                        }
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }
            } else {
                handler.sendEmptyMessage(4);
            }
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Builds a JSON body holding only PhoneNumber and sends it with num 1. On success getValue
     * sends code 6, which starts the countdown.
     */
    public void sendPsdVerCode(String mails){
        nameSpace = "http://tempuri.org/";
        methodName = "SendPsdVerCode";
        String userid = StaticBean.USERID;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("PhoneNumber", mails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString() + "";
        System.out.println(params + "-----------------------------");
        getValue(StaticBean.URL, nameSpace, methodName, params, 1);
    }

    // num 1: verification code request, num > 1: password reset
    public void getValue(final String url, final String nameSpace,
                         final String methodName, final String params, final int num) {
        // The web service call runs on a new thread. The outcome travels only through result and a
        // handler code, never through the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(url, nameSpace,
                            methodName, params);
                    // A null reply is reported as code 3 ("资料不完整"). A reply that is not valid JSON
                    // is logged and reported as code 8.
                    if (valcity != null) {
                        try {
                            JSONObject jsonMessage = new JSONObject(
                                    valcity + "");
                            // optString returns "" for a missing key. A reply without IsSuccess
                            // therefore counts as a failure (code 8), and a missing ErrorMessage
                            // makes the toast empty.
                            String isSuccess = jsonMessage.optString("IsSuccess");
                            result = jsonMessage.optString("ErrorMessage");
                            // Both branches share the failure code 8 and differ only in their
                            // success code: 5 closes the screen after a reset, and 6 starts the
                            // countdown after a code request.
                            if (num > 1) {
                                if (isSuccess.equals("true")) {
                                    handler.sendEmptyMessage(5);
                                } else {
                                    handler.sendEmptyMessage(8);
                                }
                            } else {
                                if (isSuccess.equals("true")) {
                                    handler.sendEmptyMessage(6);
                                } else {
                                    handler.sendEmptyMessage(8);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                            result = "服务器返回数据异常";
                            handler.sendEmptyMessage(8);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure of the call itself is shown as "网络连接失败" through the same code 8
                    // path, which also closes the dialog and re-enables the button.
                    result = "网络连接失败";
                    handler.sendEmptyMessage(8);
                }
            }
        }).start();
    }

    public void getResult(final String userid, final int num) {
        new Thread(new Runnable() {

            @Override
            public void run() {
            }

        }).start();
    }

    public void clickYzm(View v) {
    }

    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishing here leads to onDestroy, which closes any open progress dialog.
            Retrieve_Pwd.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is stopped before super.onDestroy so a dialog opened by code 1 does not
        // outlive the activity.
        stopProgressDialog();
        super.onDestroy();
    }
}
