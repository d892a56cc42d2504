/*
 * Shows one arrearage bill whose fields arrive as string extras on the launching intent.
 * setUpViewAndData builds the views and handler first, then getData copies the extras into fields
 * and posts message 2, whose handling writes them into the TextViews. A due date in the
 * "(millis+zone)" form is turned into local "yyyy-MM-dd HH:mm:ss" text; other forms are shown as
 * given.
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

public class Arrearage_History_Info_Show extends BaseActivity {
    
    private String billNo=null,houseNumber=null,tollItem=null,shouldDate=null,calcDate=null;
    private String baseAmount=null,lateFee=null,amount=null,HasPayAmount=null,PayState=null;
    private CustomProgressDialog progressDialog;
    private ImageButton btnback,btnmenu;
    private TextView txttitle,txtleft;
    private Handler handler;
    private Intent intent;
    /**
     * The platform release string, checked against "2.2" in setUpViewAndData.
     */
    public static final String VERSION_2 = Build.VERSION.RELEASE;
    private TextView txtBillNo,txtHouseNumber,txtTollItem,txtShouldDate,txtCalcDate,txtBaseAmount,
                                            txtLateFee,txtAmount,txtHasPayAmount,txtPayState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void setUpViewAndData() {
        // StrictMode does not exist on Android 2.2, so the thread policy, which lets this thread
        // do disk and network work, is set only on other releases.
        if (!VERSION_2.equals("2.2")) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        setContentView(R.layout.arrearage_history_info_show);
        findViews();
        // Message 1 opens a progress dialog and message 2 fills every field; other codes are
        // ignored.
        handler = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what) {
                case 1:
                    Arrearage_History_Info_Show.this.startProgressDialog("正在提交...");
                    break;
                case 2:
                    // Amounts get a "￥" prefix; a missing extra is shown as the text "null"
                    // because of the string concatenation.
                    txtHasPayAmount.setText("￥"+HasPayAmount);
                    txtPayState.setText(""+PayState);
                    txtBillNo.setText(""+billNo);
                    txtHouseNumber.setText(""+houseNumber);
                    txtTollItem.setText(""+tollItem);
                    // Dates of the form "(millis+zone)" are shown as formatted time
                    if(shouldDate.indexOf("(")>=0&&shouldDate.indexOf("+")>shouldDate.indexOf("(")){
                        // Only a "(" followed later by a "+" is parsed; other forms are shown
                        // as given.
                        long shouldDateMillis=Long.parseLong(shouldDate.substring(shouldDate.indexOf("(")+1, shouldDate.indexOf("+")));
                        System.out.println(shouldDateMillis+"-+-----------------+-+--+-++--+-++--++-+-+--+");
                        // The offset after "+" is dropped, so the millis are formatted in the
                        // device's default time zone.
                        Date dates =new Date();
                        dates.setTime(shouldDateMillis);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        txtShouldDate.setText(""+sdf.format(dates));
                    }else{
                        txtShouldDate.setText(""+shouldDate);
                    }
                    
                    txtCalcDate.setText(""+calcDate);
                    txtBaseAmount.setText("￥"+baseAmount);
                    txtLateFee.setText("￥"+lateFee);
                    txtAmount.setText("￥"+amount);
                    break;
                default:
                    break;
                }
            }
        };
        // getData must run after handler is created, because it posts message 2 to it.
        getData();
    }

    
    public void findViews(){
        btnback = (ImageButton)this.findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView)this.findViewById(R.id.txtname);
        txttitle.setText("欠费详情");
        txtBillNo=(TextView)findViewById(R.id.txt_three_01);
        txtHouseNumber=(TextView)findViewById(R.id.txt_three_02);
        txtTollItem=(TextView)findViewById(R.id.txt_three_03);
        txtShouldDate=(TextView)findViewById(R.id.txt_three_04);
        txtCalcDate=(TextView)findViewById(R.id.txt_three_05);
        txtBaseAmount=(TextView)findViewById(R.id.txt_three_06);
        txtLateFee=(TextView)findViewById(R.id.txt_three_07);
        txtAmount=(TextView)findViewById(R.id.txt_three_10);
        txtHasPayAmount=(TextView)findViewById(R.id.txt_three_11);
        txtPayState=(TextView)findViewById(R.id.txt_three_12);
        
        
    }
    
    /**
     * Copies the extras into fields; message 2 is handled after setUpViewAndData returns, when the
     * views already exist.
     */
    public void getData(){
        intent=this.getIntent();
        billNo=intent.getStringExtra("billNo");
        houseNumber=intent.getStringExtra("houseNumber");
        tollItem=intent.getStringExtra("tollItem");
        shouldDate=intent.getStringExtra("shouldDate");
        calcDate=intent.getStringExtra("calcDate");
        baseAmount=intent.getStringExtra("baseAmount");
        lateFee=intent.getStringExtra("lateFee");
        amount=intent.getStringExtra("amount");
        HasPayAmount=intent.getStringExtra("HasPayAmount");
        PayState=intent.getStringExtra("PayState");
        if(intent!=null){
            handler.sendEmptyMessage(2);
        }
    }
    
    
    
    
    class ClickBack implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            Arrearage_History_Info_Show.this.finish();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Closes any progress dialog opened by message 1 before the activity is torn down.
    	stopProgressDialog();
        super.onDestroy();
       
    }
    
}
