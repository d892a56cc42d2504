/*
 * Shows one arrears record's details from the launching intent's extras. setUpViewAndData lifts
 * StrictMode's thread limits on most releases, inflates the layout and looks up the text views.
 * getData then copies the extras into fields and posts what 2 to the handler. The handler writes
 * them into the views and turns the due date's millisecond value into a yyyy-MM-dd string.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.lanvezo.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 	欠费详情界面
 * */
public class Arrearage_Quiry_Info_Show extends BaseActivity {

    private String houseNumber = null;

    private String tollItem = null;

    private String shouldDate = null;

    private String calcDate = null;

    private String baseAmount = null;

    private String lateFee = null;

    private String amount = null;

    private String title = null;

    private ImageButton btnback;

    private ImageButton btnmenu;

    private TextView txtleft;

    private Intent intent;

    private TextView txttitle;

    private TextView txthouseNumber;

    private TextView txttollItem;

    private TextView txtshouldDate;

    private TextView txtcalcDate;

    private TextView txtbaseAmount;

    private TextView txtlateFee;

    private TextView txtamount;

    private Handler handler;

    private String billno;

    private TextView txtbillno;

    private CustomProgressDialog progressDialog;

    // 当前系统的版本号
    public static final String VERSION_2 = Build.VERSION.RELEASE;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    }

    @Override
    protected void setUpViewAndData() {
        // 系统版本不是2.2时放开StrictMode线程限制
        if (!VERSION_2.equals("2.2")) {
            // permitAll allows disk and network work on the main thread; the policy is skipped
            // only when the release string is exactly "2.2".
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        }
        setContentView(R.layout.arrearage_quiry_info_show);
        // 初始化
        findViews();

        // Created before getData so the what-2 message posted there has a handler; the message is
        // processed after the current main-thread work finishes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // 启动进度条
                case 1:
                    startProgressDialog("正在提交...");
                    break;
                case 2:
                    // Concatenating "" shows a missing extra as the text null.
                    txtbillno.setText(billno + "");
                    txthouseNumber.setText(houseNumber + "");
                    txttollItem.setText(tollItem + "");

                    // 时间格式转化
                    // Only "(millis+zone)" and "(millis)" are parsed; a negative zone offset or a
                    // "+" without "(" is not.
                    if (shouldDate.indexOf("(") > 0 && shouldDate.indexOf("-") < 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        // Example: "x(86400000+0800)" has "(" after position 0 and no "-", so the
                        // digits between "(" and "+" give 86400000 ms, one day after the epoch,
                        // shown as 1970-01-02 in a UTC time zone; the offset after "+" is not
                        // applied.
                        long dates = Long.parseLong(shouldDate.substring(
                                shouldDate.indexOf("(") + 1,
                                shouldDate.indexOf("+") > 0 ? shouldDate.indexOf("+")
                                        : shouldDate.indexOf(")")));
                        // The date is formatted in the device's default time zone, so the shown
                        // day can differ between devices for the same value.
                        Date d = new Date();
                        d.setTime(dates);
                        String strdate = sdf.format(d);
                        // When the date is not parsed, the date view keeps its layout text and
                        // the raw string is not shown.
                        txtshouldDate.setText(strdate + "");
                    }

                    txtcalcDate.setText(calcDate + "");
                    // Amounts are shown as received, with only a ￥ prefix and no number
                    // formatting.
                    txtbaseAmount.setText("￥" + baseAmount);
                    txtlateFee.setText("￥" + lateFee);
                    txtamount.setText("￥" + amount);
                    break;
                }
            }
        };

        getData();

    }

    /*
     * 初始化
     */
    public void findViews() {
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("欠费详情");
        txthouseNumber = (TextView) findViewById(R.id.txt_two_romm);
        txttollItem = (TextView) findViewById(R.id.txt_two_project);
        txtshouldDate = (TextView) findViewById(R.id.txt_two_ysdate);
        txtcalcDate = (TextView) findViewById(R.id.txt_two_jfdate);
        txtbaseAmount = (TextView) findViewById(R.id.txt_two_pmoney);
        txtlateFee = (TextView) findViewById(R.id.txt_two_zmoney);
        txtamount = (TextView) findViewById(R.id.txt_two_money);
        txtbillno = (TextView) findViewById(R.id.txt_two_billno);
    }

    /*
     * 获取数据
     */
    public void getData() {
        // Every value is read as a String extra; a key that is absent or holds another type leaves
        // its field null.
        intent = getIntent();

        houseNumber = intent.getStringExtra("houseNumber");
        tollItem = intent.getStringExtra("tollItem");
        shouldDate = intent.getStringExtra("shouldDate");
        calcDate = intent.getStringExtra("calcDate");
        baseAmount = intent.getStringExtra("baseAmount");
        lateFee = intent.getStringExtra("lateFee");
        amount = intent.getStringExtra("amount");
        billno = intent.getStringExtra("billno");

        if (intent != null) {
            handler.sendEmptyMessage(2);
        }

    }

    /*
     * 点返回
     */
    class ClickBack implements View.OnClickListener {
        public void onClick(View paramView) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // Dismisses any progress dialog still showing before the base class tears the activity
        // down.
        stopProgressDialog();
        super.onDestroy();
    }

}
