/*
 * Shows estate entries in a grid by building a list, sending it through a Handler message, and
 * binding it to the grid in the handler's callback. setUpViewAndData inflates the layout and finds
 * the views. It then puts MyHandler in the shared handler field and calls getData. Only after that
 * does it replace the field with a handler that opens the progress dialog on message code 1.
 * getData fills five beans with empty project and money text, so the grid shows five blank cells.
 */
package com.mitevia.jzsq.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.Estate_Quiry_Show_Adapter;
import com.mitevia.jzsq.bean.EstateBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.lanvezo.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示所有的房产信息
 *
 */
public class Estate_Quiry_Show extends BaseActivity {

    private GridView estates;
    private Estate_Quiry_Show_Adapter adapter;
    private CustomProgressDialog progressDialog;
    private ImageButton btnback;
    private ImageButton btnmenu;
    private Handler handler;
    private TextView txtleft;
    private TextView txttitle;
    private TextView txtsucmail;
    private EstateBean estate;
    /**
     * getData appends to this field and nothing here clears it, so every call adds five more
     * beans.
     */
    private List<EstateBean> listesta = new ArrayList<EstateBean>();
    public MyHandler handlers;
    /**
     * Holds the OS release string, which is compared exactly with "2.2" below.
     */
    public static final String VERSION_2 = Build.VERSION.RELEASE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setUpViewAndData() {
        // StrictMode was added after Android 2.2, so the call is skipped on that release;
        // permitAll lets disk or network work run on the main thread.
        if (!VERSION_2.equals("2.2")) {
         	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.estate_quiry_show);
        findViews();
        // Order matters: sendMessage binds a message to the Handler it is called on, so MyHandler
        // must be in the field when getData runs; the reassignment below does not redirect that
        // message.
        handler = new MyHandler();// 房产列表数据处理
        //继续查找数据
        getData();
        // This replacement reacts only to code 1; getData's message keeps the default code 0 and
        // has already gone to MyHandler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                startProgressDialog();
                }
            }

        };
    }

    /**
     * 实例化组件信息
     */
    public void findViews() {
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        /**
         * 返回键之后跳转(第一栏的Back Key)
         *
         */
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText(R.string.serve);
        txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);
       estates=(GridView)findViewById(R.id.estate);

    }

    /**
     * 返回键
     *
     */
    class ClickBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
    public void getData() {

        // Five beans with empty project and money strings become placeholder cells in the grid.
        for(int i=0;i<5;i++) {
            estate = new EstateBean();
            estate.setYproject("");
            estate.setYmoney("");
            listesta.add(estate);
        }

                if (listesta.size() > 0) {
                    Message msg2 = new Message();
                    Bundle b = new Bundle();
                    // The list travels in the bundle as a Serializable; the cast works because the
                    // field is an ArrayList.
                    b.putSerializable("list", (Serializable) listesta);
                    msg2.setData(b);
                    handler.sendMessage(msg2);
                } else {

                    Toast.makeText(Estate_Quiry_Show.this, "没有相关的咨询信息！", 3000).show();
                    stopProgressDialog();


                }


    }
    @Override
    protected void onDestroy() {
        // Dismissing the dialog before destruction keeps a visible dialog from outliving the
        // activity's window.
        stopProgressDialog();
        super.onDestroy();
    }


    /**
     * Receives the list posted by getData, binds it to the grid through Estate_Quiry_Show_Adapter,
     * and then stops the progress dialog.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = new Bundle();
            data = msg.getData();

            // 获得所有信息，存放到List中，传递给adapter适配器
            List<EstateBean> list = (List<EstateBean>) msg.getData().getSerializable("list");


            // Each message builds a new adapter, so the latest list replaces the grid contents;
            // stopProgressDialog then closes any dialog that the code-1 handler opened.
            adapter = new Estate_Quiry_Show_Adapter(Estate_Quiry_Show.this, list);
            estates.setAdapter(adapter);
            stopProgressDialog();
        }

    }

}
