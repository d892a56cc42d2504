/*
 * Lets the user view and change the bound client code, grouping the typed characters in fours with
 * spaces. On setup, getcurrentccode fetches the current code into StaticBean.ClientCode in the
 * background. clickSubmit strips the spaces, requires 12 characters and skips the call if the code
 * is unchanged; otherwise it calls getValue, which calls BindClientCode on a worker thread.
 * Results come back as handler message codes, with error text passed through the values field. The
 * "param" extra set to 1 marks entry in the middle of another flow: exiting then sets
 * StaticBean.BindCcode, and a successful bind also broadcasts "finishbind" and closes the screen.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCode extends BaseActivity {
    private TextView textview1, textview2, textview3, textview4;
    private EditText edtccode;
    private ImageButton btnback;
    private CustomProgressDialog progressDialog = null;
    private RelativeLayout rl_title;
    private LinearLayout ll_ccode;
    private TextView txttitle;
    /**
     * Error text set by getValue before it posts message 16. The handler shows it in a toast.
     */
    private String values;
    /**
     * Assigned in setUpViewAndData after findview. clickSubmit and getValue post to it, so neither
     * works before setup has run.
     */
    private Handler handler;
    //查看已有客户号
    private TextView tv_show;
    //显示"我的客户号"
    private TextView tv_ccode;

    private String methodName, nameSpace, clientcode;
    /**
     * Taken from the "param" intent extra, defaulting to 0 when the extra is absent. Only the
     * value 1 changes behaviour.
     */
    private int param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // Unless VERSION_2 is "2.2", StrictMode is set to permitAll, so disk or network work on
        // the main thread is not flagged.
        if (!StaticBean.VERSION_2.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy); // 使用上面的策略
        }

        setContentView(R.layout.clientcode);

        Intent getint = getIntent();
        param = getint.getIntExtra("param", 0);
        Log.i("param", String.valueOf(param));

        findview();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Codes 1–6 drive UI feedback before or while a request runs; 16 and 17 report the
                // bind result from getValue.
                switch (msg.what) {
                    case 1: //客户号长度不规范
                        Toast.makeText(ClientCode.this, "您输入的客户号长度不规范", 2000).show();
                        break;

                    case 2: //正在提交...
                        startProgressDialog("正在提交...");
                        break;
                    case 3: //客户号没有修改
                        Toast.makeText(ClientCode.this, "客户号没修改", 2000).show();
                        break;
                    case 4: //恢复客户号
                        edtccode.setText(clientcode);
                        stopProgressDialog();
                        break;
                    case 5: //正在加载...
                        startProgressDialog("正在加载...");
                        break;
                    case 6: //取消加载
                        stopProgressDialog();
                        break;
                    case 16: //绑定失败
                        stopProgressDialog();
                        Toast.makeText(ClientCode.this, "" + values, 3000).show();
                        break;
                    case 17: //绑定成功
                        //参数为1时，将中途进入客户号绑定的标记变为true
                        if (param == 1) {
                            StaticBean.Change = true;
                            Log.i("cyx", String.valueOf(param));
                            StaticBean.BindCcode = true;
                            StaticBean.ClientCode = edtccode.getText().toString().replace(" ", "");
                            Intent intent = new Intent();
                            intent.setAction("finishbind");
                            ClientCode.this.sendBroadcast(intent);
                            finish();
                        }
                        // The code is stored without spaces so clickSubmit's comparison with the
                        // next typed code matches the form it strips to.
                        StaticBean.ClientCode = edtccode.getText().toString().replace(" ", "");
                        Toast.makeText(ClientCode.this, "绑定成功", 2000).show();
                        stopProgressDialog();
                        break;
                }
            }
        };
        //获取保存的客户号
        getcurrentccode();
    }

    /**
     * Fetches the user's currently bound code through GetUserClientCode and stores it in
     * StaticBean.ClientCode. No handler message is posted, and every failure is only logged, so
     * StaticBean.ClientCode keeps its previous value.
     */
    private void getcurrentccode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = StaticBean.USERID;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("userid", userId);
                        jsonObj.put("UserToken", StaticBean.UserToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String requestJson = jsonObj.toString();
                    System.out.println("GetUserClientCode------------------------------");
                    final String methodNameValue = "GetUserClientCode";
                    String currentccode = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", methodNameValue, requestJson);
                    Log.i("currentccode", currentccode);
                    if (currentccode != null) {
                        try {
                            JSONObject jsonobject;
                            jsonobject = new JSONObject(currentccode);
                            String isSuccess = jsonobject.optString("IsSuccess");
                            String ErrorMessage = jsonobject.optString("ErrorMessage");

                            // As in the other requests, only the exact string "true" counts as
                            // success.
                            if (isSuccess.equals("true")) {
                                JSONObject jsonobject1 = new JSONObject(currentccode);
                                StaticBean.ClientCode = jsonobject1.optString("ClientCode");

                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void findview() {
        //初始化头布局
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setBackgroundColor(getResources().getColor(R.color.yjorange));

        // 客户号输入框
        edtccode = (EditText) findViewById(R.id.edtccode);

        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        //头布局文字描述
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("住户认证");

        tv_ccode = (TextView) findViewById(R.id.tv_ccode);
        //获取验证方法
        textview1 = (TextView) findViewById(R.id.textview1);
        textview2 = (TextView) findViewById(R.id.textview2);
        textview3 = (TextView) findViewById(R.id.textview3);
        textview4 = (TextView) findViewById(R.id.textview4);
        ll_ccode = (LinearLayout) findViewById(R.id.ll_ccode);
        //查看已有客户号
        tv_show = (TextView) findViewById(R.id.tv_show);


        // Opens the list of codes the user already has.
        tv_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientCode.this, ClientCodeList.class);
                startActivity(intent);
            }
        });

        // The input container stays hidden until this label is tapped. The tap hides the label and
        // shows the container.
        tv_ccode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //显示客户号输入框
                tv_ccode.setVisibility(View.GONE);
                ll_ccode.setVisibility(View.VISIBLE);
            }
        });

        //查看获取客户号的方式
        //1:户口本  2：入住通知书（入住表）3：联系管家 4：账单
        textview1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientCode.this, ClientCodeRepresent.class);
                String allUrl = StaticBean.baseurl1 + "center/guide.html";
                intent.putExtra("url", allUrl);
                intent.putExtra("needlogin", true);
                startActivity(intent);
            }
        });

        textview2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientCode.this, ClientCodeRepresent.class);
                String allUrl = StaticBean.baseurl1 + "center/guide.html";
                intent.putExtra("url", allUrl);
                intent.putExtra("needlogin", true);
                startActivity(intent);
            }
        });

        textview3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientCode.this, ClientCodeRepresent.class);
                String allUrl = StaticBean.baseurl1 + "center/commtel.html";
                intent.putExtra("url", allUrl);
                intent.putExtra("needlogin", true);
                startActivity(intent);
            }
        });

        textview4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientCode.this, ClientCodeRepresent.class);
                String allUrl = StaticBean.baseurl1 + "center/bindaccount.html";
                intent.putExtra("url", allUrl);
                intent.putExtra("needlogin", true);
                startActivity(intent);
            }
        });


        // 输入时每4位插入一个空格
        edtccode.addTextChangedListener(new TextWatcher() {
            // These fields persist across callbacks. beforeTextLength and konggeNumberB are
            // captured before each edit, buffer holds the new text, and isChanged marks an edit
            // that still needs reformatting.
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                onTextLength = s.length();
                buffer.append(s.toString());
                // Reformatting is skipped when the length did not change or the text is at most 3
                // characters, since no space is needed yet. A pending isChanged is also cleared
                // here, which stops the watcher's own setText from reformatting again.
                if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Records the old length and counts its spaces, so afterTextChanged can tell how
                // many spaces the reformat added before the cursor.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = edtccode.getSelectionEnd();
                    int index = 0;
                    // Removes every space, so the grouping is rebuilt from the raw characters each
                    // time.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // The positions include spaces already inserted, so spacing every fifth
                        // slot keeps groups of four. For example, "123456789012" becomes "1234
                        // 5678 9012". With only 14 characters the loop never reaches 14, so a 13th
                        // character is needed for a third space.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // The cursor moves forward only when spaces were added. For example, typing a
                    // fifth character into "1234" gives B=0 and C=1, so the cursor goes from 5 to
                    // 6, past the new space.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // The cursor is clamped to the new text length, since the reformatted text can
                    // be shorter than the old selection end.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText fires the watcher again while isChanged is still true. The nested
                    // onTextChanged clears the flag and returns, so the nested afterTextChanged
                    // does nothing.
                    edtccode.setText(str);
                    Editable etable = edtccode.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }

            }
        });

    }

    /**
     * Back through the title button and through the system back key both set BindCcode when param
     * is 1 before closing.
     */
    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (param == 1) {
                StaticBean.BindCcode = true;
            }

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (param == 1) {
            StaticBean.BindCcode = true;
        }

        finish();
        super.onBackPressed();
    }

    /**
     * Strips spaces before checking the length, so "1234 5678 9012" counts as 12 characters. A
     * code equal to the stored StaticBean.ClientCode posts message 3 without calling the service.
     */
    public void clickSubmit(View v) {
        String ccode = edtccode.getText().toString().replace(" ", "");
        if (ccode.length() == 12) {
            Log.i("ccode", StaticBean.ClientCode);
            Log.i("edtcode", StaticBean.ClientCode);

            if (ccode.equals(StaticBean.ClientCode)) {
                handler.sendEmptyMessage(3);
            } else {
                // Message 2 opens the progress dialog, which message 16 or 17 later closes.
                handler.sendEmptyMessage(2);
                //绑定客户号
                JSONObject jsonObj = new JSONObject();

                try {
                    // Unlike the bind request in BindCustomerNumActivity, UserId is sent here as a
                    // string.
                    jsonObj.put("UserId", StaticBean.USERID);
                    jsonObj.put("UserToken", StaticBean.UserToken);
                    jsonObj.put("Code", ccode);
                    final String requestJson = jsonObj.toString();
                    System.out.println("BindClientCode--------------------------------");

                    // This thread only sets the nameSpace and methodName fields and calls
                    // getValue, which starts its own worker for the network call.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            nameSpace = "http://tempuri.org/";
                            methodName = "BindClientCode";
                            getValue(StaticBean.URL, nameSpace, methodName, requestJson);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            handler.sendEmptyMessage(1);
        }


    }

    /**
     * Makes one call to the web method. Success stores the key string and posts 17. An
     * unsuccessful response posts 16 with the server's ErrorMessage, and no response or any
     * exception posts 16 with a fixed text.
     */
    public void getValue(final String url, final String nameSpace, final String methodName, final String RequestArgs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String valcity = WebServiceUtil.CallWebService(url, nameSpace, methodName, RequestArgs);

                    // A null response posts message 16, which closes the dialog opened by message 2.
                    if (valcity != null) {

                        JSONObject jsonObj = new JSONObject(valcity);
                        String isSuccess = jsonObj.optString("IsSuccess");
                        values = jsonObj.optString("ErrorMessage");
                        if (isSuccess.equals("true")) {
                            // Same key format as the bind in BindCustomerNumActivity, persisted
                            // through setBleEKeyString before the success message.
                            StaticBean.EKey = "-b&-" + jsonObj.optString("PeopleType") + "-" + jsonObj.optString("PeopleID") + "-";
                            CommonUtils.setBleEKeyString(getApplicationContext(), StaticBean.EKey);
                            handler.sendEmptyMessage(17);
                        } else {
                            handler.sendEmptyMessage(16);
                        }
                    } else {
                        values = "绑定失败";
                        handler.sendEmptyMessage(16);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    values = "绑定失败";
                    handler.sendEmptyMessage(16);
                }

            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        // The progress dialog is stopped before the base teardown.
        stopProgressDialog();
        super.onDestroy();
    }
}
