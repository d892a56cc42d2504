/*
 * Shows a full-screen popup of payment methods and tells the parent screen, through its Handler,
 * which one was tapped. The payway string decides which rows are made visible, by substring match,
 * and for the first row it also decides which message code is sent. Tapping a row ticks only that
 * row's checkbox, sends a code to the parent handler, and starts a 500 ms TimeCount that closes
 * the popup. The popup shows itself from the constructor, so creating it is enough to display it.
 */
package com.mitevia.jzsq.activity.paymentbill;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvezo.activity.R;

/**
 * 选择支付方式的弹窗
 *
 */
public class Main_UnLockPopuWindow extends PopupWindow implements View.OnClickListener {
    private View view, parentview;
    private TimeCount time;
    private RelativeLayout zfb_pay, wx_pay, yhk_pay, Allin_pay;
    private CheckBox ZFBCheckBox, WXCheckBox, YHKCheckBox, AllinCheckBox;
    private TextView quxiao;
    private Handler parenthandler;
    private Context mContext;
    private String PayWay;
    /**
     * Set by initView: 2 when payway contains KFTWxAppPay, otherwise 1. It only changes the code
     * sent from the zfb_pay row.
     */
    private int wxPayType = 1; //微信支付方式（2 表示 KFTWxAppPay）

    public Main_UnLockPopuWindow(Handler handler, Context context, LinearLayout parent, String payway) {
        super();
        this.mContext = context;
        this.parentview = parent;
        this.parenthandler = handler;
        PayWay = payway;


        // The fade animation starts on the content view before it is attached to the popup.
        view = View.inflate(mContext, R.layout.unlock_popwindow, null);
        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins);
        view.startAnimation(a);
        this.setWidth(RadioGroup.LayoutParams.FILL_PARENT);
        this.setHeight(RadioGroup.LayoutParams.FILL_PARENT);

        // A background drawable is set together with outside-touchable, which PopupWindow uses to
        // close on a tap outside.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // The popup is shown before initView runs, so the row visibility set there applies to a
        // window that is already visible; update() follows.
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);

        initView();
        update();

    }

    private void initView() {
        ZFBCheckBox = (CheckBox) view.findViewById(R.id.ZFBCheckBox);
        WXCheckBox = (CheckBox) view.findViewById(R.id.WXCheckBox);
        YHKCheckBox = (CheckBox) view.findViewById(R.id.YHKCheckBox);
        AllinCheckBox = (CheckBox) view.findViewById(R.id.AllinCheckBox);

        zfb_pay = (RelativeLayout) view.findViewById(R.id.zfb_pay);
        zfb_pay.setOnClickListener(this);
        wx_pay = (RelativeLayout) view.findViewById(R.id.wx_pay);
        wx_pay.setOnClickListener(this);
        yhk_pay = (RelativeLayout) view.findViewById(R.id.yhk_pay);
        yhk_pay.setOnClickListener(this);
        Allin_pay = (RelativeLayout) view.findViewById(R.id.Allin_pay);
        Allin_pay.setOnClickListener(this);
        quxiao = (TextView) view.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(this);
        ZFBCheckBox.setChecked(false);
        WXCheckBox.setChecked(false);
        YHKCheckBox.setChecked(false);

        // 500 ms total with a 500 ms interval: onFinish fires once after half a second and onTick
        // does nothing.
        time = new TimeCount(500, 500);
        // Rows are only switched on here, never hidden, so the layout's own defaults decide what
        // unmatched rows look like.
        if (PayWay.contains("AliQuickPay") || PayWay.contains("AliWapPay") || PayWay.contains("BOCAliAppPay")) {
            zfb_pay.setVisibility(View.VISIBLE);
        }
        if (PayWay.contains("UnionPhonePay")) {
            yhk_pay.setVisibility(View.VISIBLE);
        }
        if (PayWay.contains("SwiftpassWxAppPay") || PayWay.contains("KFTWxMiniProgramPay") || PayWay.contains("BOCWxAppPay")) {
            wx_pay.setVisibility(View.VISIBLE);
            wxPayType = 1;
        }
        //微信支付方式（2 表示 KFTWxAppPay）
        if(PayWay.contains("KFTWxAppPay")){
            zfb_pay.setVisibility(View.VISIBLE);
            wxPayType = 2;
        }
        if (PayWay.contains("AllinQuickPay")) {
            Allin_pay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quxiao:
                this.dismiss();
                break;
            case R.id.zfb_pay:
                ZFBCheckBox.setChecked(true);
                WXCheckBox.setChecked(false);
                YHKCheckBox.setChecked(false);
                AllinCheckBox.setChecked(false);
                time.start();
                // BOCAliAppPay takes priority over wxPayType, so a payway holding both
                // BOCAliAppPay and KFTWxAppPay sends 4, not 2222.
                if (PayWay.contains("BOCAliAppPay")) {
                    parenthandler.sendEmptyMessage(4);
                } else {
                    if(wxPayType == 2)
                        parenthandler.sendEmptyMessage(2222);
                    else
                        parenthandler.sendEmptyMessage(1);
                }
                break;
            case R.id.wx_pay:
                YHKCheckBox.setChecked(false);
                WXCheckBox.setChecked(true);
                ZFBCheckBox.setChecked(false);
                AllinCheckBox.setChecked(false);
                time.start();
                // BOCWxAppPay sends 5; every other WeChat variant shown on this row sends 2.
                if (PayWay.contains("BOCWxAppPay")) {
                    parenthandler.sendEmptyMessage(5);
                } else {
                    parenthandler.sendEmptyMessage(2);
                }
                break;
            case R.id.yhk_pay:
                YHKCheckBox.setChecked(true);
                WXCheckBox.setChecked(false);
                ZFBCheckBox.setChecked(false);
                AllinCheckBox.setChecked(false);
                // Here the message is sent before the timer starts, the reverse of the first two
                // rows; both still happen before the popup closes.
                parenthandler.sendEmptyMessage(3);
                time.start();
                break;
            case R.id.Allin_pay:
                YHKCheckBox.setChecked(false);
                WXCheckBox.setChecked(false);
                ZFBCheckBox.setChecked(false);
                AllinCheckBox.setChecked(true);
                parenthandler.sendEmptyMessage(6);
                time.start();
                break;
        }
    }

    /**
     * Short delay so the ticked checkbox is visible before the popup closes by itself.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval); // 参数依次为总时长,每隔多少时间执行   一次
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // Closes the popup 500 ms after the last start() call.
            Main_UnLockPopuWindow.this.dismiss();
            time.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
