/*
 * Changes the password of the logged-in user, taking the old password, a new one and a
 * confirmation. clickRevisePwds checks the input, getRevisePwd builds a ModifyPassword request
 * with StaticBean.USERID and StaticBean.UserToken, and getValue sends it on a worker thread and
 * replies through handler codes. On success, param decides where the user goes: with param 1 the
 * screen sets StaticBean.CODECHANGE and closes, and with any other value it opens LoginActivity
 * with the activities above it cleared. The back key and the back button also set CODECHANGE when
 * param is 1.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Revise_Pwd extends BaseActivity {
    private EditText edtNewPwd;
    private EditText edtConfirmPwd;
    private EditText edtOldPwd;
    CheckUtil check;
    private String nameSpace;
    private String methodName;
    private ImageButton btnback;
    private TextView txtright;
    private TextView txttitle;
    private Handler handler;
    private String valcity = null;
    private String result = null;
    private int param;
    private Intent intent;
    public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // As on the other screens, every release except "2.2" gets a permit-all thread policy.
        if (!VERSION_2.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.revise_pwd);
        findViews();
        Intent info = getIntent();
        // param is read after findViews and defaults to 0. Only 1 selects the mode that returns to
        // the calling screen.
        param = info.getIntExtra("param", 0);
        // Codes 3, 4, 5 and 7 report validation failures. Codes 6, 8 and 9 report the server
        // outcome; the worker thread sends them, and they run on the UI thread.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        startProgressDialog("正在提交...");
                        break;
                    case 3:
                        Toast.makeText(Revise_Pwd.this, "您输入的密码长度不规范", 3000).show();
                        break;
                    case 4:
                        Toast.makeText(Revise_Pwd.this, "您输入的密码不规范", 3000).show();
                        break;
                    case 5:
                        Toast.makeText(Revise_Pwd.this, "两次密码不一致", 3000).show();
                        break;
                    case 6:
                        Toast.makeText(Revise_Pwd.this, "密码修改成功", 3000).show();
                        // With param 1, CODECHANGE is set before finish, so the calling screen can
                        // see that the password changed. Otherwise the intent built in findViews
                        // opens LoginActivity, so findViews must run before any code 6 arrives.
                        if (param == 1) {
                            Log.i("cyx", String.valueOf(param));
                            StaticBean.CODECHANGE = true;
                            finish();
                        } else {
                            intent.setClass(Revise_Pwd.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case 7:
                        Toast.makeText(Revise_Pwd.this, "请输入密码", 3000).show();
                        break;
                    case 8:
                        Toast.makeText(Revise_Pwd.this, result + "", 3000).show();
                        break;
                    case 9:
                        Toast.makeText(Revise_Pwd.this, "服务器异常，请稍后重试", 3000).show();
                        break;
                    default:
                        break;
                }
            }

            ;
        };
    }

    public void findViews() {
        // Code 6 uses this intent when param is not 1. Creating it here ties it to view setup.
        intent = new Intent();
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());

        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText(R.string.revisepwd);

        edtNewPwd = (EditText) findViewById(R.id.edt_revis_pwds);
        edtConfirmPwd = (EditText) findViewById(R.id.edt_revis_afpwdsa);
        edtOldPwd = (EditText) findViewById(R.id.edt_pwds);
        edtConfirmPwd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // An Enter key-down on the confirmation field submits the same way as the button.
                // Returning true consumes the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    clickRevisePwds(v);
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Setting CODECHANGE here matches ClickBack, so both ways of leaving with param 1 flag the
        // change.
        if(param == 1) {
            StaticBean.CODECHANGE = true;
        }
        finish();
        super.onBackPressed();
    }
    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(param == 1) {
                StaticBean.CODECHANGE = true;
            }
            Revise_Pwd.this.finish();
        }
    }

    public void clickRevisePwds(View v) {
        check = new CheckUtil();
        String newPwd = edtNewPwd.getText().toString().trim();
        String confirmPwd = edtConfirmPwd.getText().toString().trim();
        String oldPwd = edtOldPwd.getText().toString().trim();
        // The checks run in order: any empty field gives code 7, a new password outside 6–16
        // characters gives 3, a failed checkPWD gives 4, and a mismatched confirmation gives 5.
        // The sameness check runs last.
        if (!newPwd.equals("") && !confirmPwd.equals("") && !oldPwd.equals("")) {
            if (newPwd.length() > 5 && newPwd.length() < 17) {
                if (check.checkPWD(newPwd)) {
                    if (newPwd.equals(confirmPwd)) {
                        // For example, an old password "abc123" and a new password "abc123" stop
                        // here with a toast shown directly instead of through the handler, and no
                        // request is sent.
                        if (newPwd.equals(oldPwd)) {
                            Toast.makeText(Revise_Pwd.this, "新密码不能与原密码一样，请重新输入", 3000)
                                    .show();
                        } else {
                            getRevisePwd(oldPwd, newPwd);
                        }
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                } else {
                    handler.sendEmptyMessage(4);
                }
            } else {
                handler.sendEmptyMessage(3);
            }
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * The body carries userid, UserToken, OldPassword and NewPassword, so StaticBean must already
     * hold the logged-in user's id and token.
     */
    public void getRevisePwd(String olduserpass, String newuserpass) {
        nameSpace = "http://tempuri.org/";
        methodName = "ModifyPassword";
        String userid = StaticBean.USERID;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userid", userid);
            jsonObj.put("UserToken", StaticBean.UserToken);
            jsonObj.put("OldPassword", olduserpass);
            jsonObj.put("NewPassword", newuserpass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObj.toString() + "";
        System.out.println(methodName + "-----------------------------");
        getValue(StaticBean.URL, nameSpace, methodName, params, 1);
    }

    /**
     * The state argument is not read, and every success is code 6. A null reply is code 9, which
     * shows a server error message. Message 1 is never sent on
     * this path, so no progress dialog is shown.
     */
    public void getValue(final String url, final String nameSpace,
                         final String methodName, final String params, final int state) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(url, nameSpace,
                            methodName, params);
                    if (valcity != null) {
                        try {
                            JSONObject jsonMessage = new JSONObject(
                                    valcity + "");
                            String isSuccess = jsonMessage.optString("IsSuccess");
                            // result is written on this worker thread and read by the handler for
                            // code 8. An invalid JSON reply is logged and reported to the user
                            // as code 9.
                            result = jsonMessage.optString("ErrorMessage");
                            // Any IsSuccess other than the exact string "true", including a
                            // missing key that gives "", is treated as failure and sends code 8
                            // with the server's ErrorMessage.
                            if (isSuccess.equals("true")) {
                                handler.sendEmptyMessage(6);
                            } else {
                                handler.sendEmptyMessage(8);
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                            handler.sendEmptyMessage(9);
                        }
                    } else {
                        handler.sendEmptyMessage(9);
                    }
                } catch (Exception e) {
                    // If the call itself throws, the error is only logged. No handler code is
                    // sent, so the screen shows no toast.
                    e.printStackTrace();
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

    @Override
    protected void onDestroy() {
        // The dialog is stopped before super.onDestroy, the same as on the other screens, so no
        // dialog outlives the activity.
        stopProgressDialog();
        super.onDestroy();
    }
}
