/*
 * Shows the purchase-request screen. It inflates the shared sell-or-buy layout, sets the title and
 * wires the back button to close the activity. It also builds a Handler that turns result codes
 * into short toasts, and every message first dismisses the progress dialog so the sender need not
 * close it.
 */
package com.mitevia.jzsq.activity;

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
 * 发布求购信息
 */
public class PublishBuyInfoActivity extends BaseActivity implements View.OnClickListener{
    private static final String tag = "PublishBuyInfoActivity";
    private ImageButton ibBack;
    private TextView tvTitle;
    private CustomProgressDialog progressDialog;
    private Handler handler;
    private String methodName;
    private String nameSpace;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_publish_sell_or_buy_info);
        initViewAndSetListener();

        // Created after the views are bound; this no-argument Handler uses the looper of the
        // thread that runs this method, so handleMessage and its toasts run on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopProgressDialog();

                switch (msg.what) {
                // 错误信息
                case 105:
                    ToastUtil.toastShort(PublishBuyInfoActivity.this, (String) msg.obj);
                    break;
                    
                // 未进行住户认证
                case 103:
                    ToastUtil.toastShort(PublishBuyInfoActivity.this, "没有进行住户认证");
                    break;
                    
                // 错误信息
                case 107:
                    // Concatenation accepts any object in obj and turns null into the text "null",
                    // whereas the cast used for code 105 requires obj to be a String.
                    ToastUtil.toastShort(PublishBuyInfoActivity.this, "" + msg.obj);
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
        tvTitle.setText("求购信息");
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener, so any other id falls through and
        // does nothing.
        if (v.getId() == R.id.ibBack) {
            this.finish();
        }
    }
    
    
}
