/*
 * Sets up a titled visitor-pass screen with a back button and a Handler that turns web-service
 * result codes into toasts. Every message first dismisses the progress dialog. Code 103 then
 * reports missing resident verification, 105 shows the reply text and 107 shows the error text.
 */
package com.mitevia.jzsq.activity.park;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.lanvezo.activity.R;

/**
 * 我的访客通行
 * 
 */
public class MyVisitorPassActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String tag = MyVisitorPassActivity.class
            .getSimpleName();
    private ImageButton ibBack;
    private TextView tvTitle;
    private String nameSpace;
    private String methodName;
    private CustomProgressDialog progressDialog;// 加载框
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_list_common_activity);

        initViewAndSetListener();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed before the switch, so the dialog closes for every code, including
                // unknown ones that fall through to default.
                stopProgressDialog();
                switch (msg.what) {
                case 103:// 没有进行住户认证
                    ToastUtil.toastShort(MyVisitorPassActivity.this, "没有进行住户认证");
                    break;
                case 105:
                    // The reply is cast to String, so a 105 message must carry a String, or null,
                    // in obj.
                    ToastUtil.toastShort(MyVisitorPassActivity.this,
                            (String) msg.obj);
                    break;
                case 107:// 报错
                    ToastUtil.toastShort(MyVisitorPassActivity.this,
                            msg.obj + "");
                    break;

                default:
                    break;
                }
            }
        };
    }

    /**
     * Must run after setContentView, because findViewById looks up views in that layout. The back
     * button is made visible and wired to onClick here.
     */
    private void initViewAndSetListener() {
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的访客通行");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Back closes the screen; clicks on any other view are ignored.
        case R.id.ibBack:
            this.finish();
            break;

        default:
            break;
        }
    }

}
