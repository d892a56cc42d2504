/*
 * Shows a prompt screen with a confirm button and a cancel button. When it is started with the int
 * extra "param" set to 1, it shows the passed "text" extra, and confirm just closes the screen.
 * With any other param, confirm sets the shared login flags on LoginActivity and StaticBean, then
 * brings up LoginActivity with the activities above it cleared. setUpViewAndData sets the layout,
 * binds the views and creates a handler whose code 1 opens the progress dialog.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.lanvezo.activity.R;

public class RegisterDialog extends BaseActivity {
    private TextView text;
    private TextView txtsucmail;
    private Button button, button1;
    private ImageButton btnback;
    private ImageButton btnmenu;
    private TextView txtleft;
    private TextView txtid;
    private TextView txttitle;
    private Intent intent;
    private Handler handler;
    private int param;
    private CheckUtil checkMail;
    private EditText edtmail;
    private CustomProgressDialog progressDialog;
    public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // Every release string except "2.2" gets a permit-all thread policy, which lifts
        // StrictMode checks such as network or disk access on the UI thread.
        if (!VERSION_2.equals("2.2")) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.registerdialog1);
        findViews();
        // The handler is created on the thread that runs setUpViewAndData, so code 1 calls the
        // inherited startProgressDialog on that thread.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        startProgressDialog();
                        break;
                }
            }

            ;
        };
    }

    public void findViews() {
        intent = new Intent();
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("温馨提示");
        text = (TextView) findViewById(R.id.text);
        button = (Button) findViewById(R.id.button);
        button1 = (Button) findViewById(R.id.button1);
        Intent info = getIntent();
        // A missing "param" extra gives 0, so only an explicit 1 replaces the layout's text and
        // relabels the button as "确定".
        if (info != null) {
            param = info.getIntExtra("param", 0);
            String texts = info.getStringExtra("text");
            if (param == 1) {
                text.setText(texts);
                button.setText("确定");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the dialog before super.onDestroy keeps a dialog opened by code 1 from
        // outliving the activity's window.
        stopProgressDialog();
        super.onDestroy();
    }

    public void clickLogin(View v) {
        // The pressed background is set before either branch, so it changes whichever mode the
        // screen is in.
        button.setBackgroundResource(R.drawable.bgselector1);
        if (param == 1) {
            finish();
        } else {
            // These are static flags shared with LoginActivity and StaticBean. They are set before
            // the start, so LoginActivity sees them when it comes to the front.
            LoginActivity.login = 1;
            LoginActivity.logins++;
            StaticBean.LOGINUP = true;
            StaticBean.FINISH = true;
            intent.setClass(this, LoginActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, every
            // activity above it is closed instead of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
    public void clickNo(View v) {
        // Cancel only closes this screen and leaves every login flag unchanged.
        button1.setBackgroundResource(R.drawable.bgselector1);
        finish();
    }
}
