/*
 * Presents the service application screen: a room spinner filled from the user's houses, a
 * start-date field with a date picker, and a button that moves on to Apply_Complaint. Rooms come
 * from StaticBean.listroom when that list is non-empty. Otherwise they come from a GetUserHouses
 * web call made on a background thread, whose reply is parsed on a second thread. The worker
 * threads store results in fields and post numbered messages to handler, which makes every view
 * change on the main thread. Date taps go through dateandtimeHandler to showDialog, so the picker
 * is built once and reset each time it opens.
 */
package com.mitevia.jzsq.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.ApplyBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.CustomerSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务申请，跳转到服务申请单
 */
public class Apply extends BaseActivity {

    private ImageButton btnback, btnmenu;
    private TextView txttitle;
    private Intent intent;
    private TextView txtname, txtphone, txtsucmail;
    private CustomerSpinner roomsp;
    private ArrayAdapter<String> adapter;
    private ProgressBar progres;

    private String nameSpace;// 定义为空时为命名空间赋值
    private String methodName;// 定义为空时为请求的方法赋值
    private Handler handler;
    private CustomProgressDialog progressDialog;
    public static final String VERSION_2 = Build.VERSION.RELEASE;
    /**
     * Written on a worker thread in getValue. result is later shown on the main thread by handler
     * message 2.
     */
    private String valcity = null;
    private String result = null;

    private TextView showDate = null;
    /**
     * SHOW_DATAPICK is a message code for dateandtimeHandler, while DATE_DIALOG_ID is the dialog
     * id passed to showDialog. The two number spaces are separate.
     */
    private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
    private int mYear;
    /**
     * Zero-based, as Calendar and DatePicker give it, so every display adds 1.
     */
    private int mMonth;
    private int mDay;
    private List<RoomBean> roomlist;
    private List<ApplyBean> applylist;
    private ArrayList<String> listroom;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    protected void setUpViewAndData() {
        // Any release other than exactly "2.2" permits all operations on the main thread.
        if (!VERSION_2.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.apply);
        findViews();
        // Message codes: 0 shows the progress dialog, 1 means rooms are ready, 2 is a server
        // refusal, 3 is no data or a parse failure, and 4 does nothing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        startProgressDialog();
                        break;
                    case 1:
                        // Rebuilt from roomlist each time. The adapter and visibility change only
                        // when at least one name exists; otherwise the progress bar keeps showing.
                        listroom = new ArrayList<String>();
                        for (int i = 0; i < roomlist.size(); i++) {
                            listroom.add(roomlist.get(i).getRoomname());
                        }
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Apply.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        break;
                    case 2:
                        // result holds the ErrorMessage parsed in getValue, so the toast shows the
                        // server's reason before the screen closes.
                        Toast.makeText(Apply.this, "" + result, 3000).show();
                        finish();
                        break;
                    case 3:
                        // There is no break here, so control falls into case 4, which does nothing
                        // more.
                        Toast.makeText(Apply.this, "没有相关的信息！", 3000).show();
                        finish();
                    case 4:
                        break;
                }
            }
        };
        // Called only after handler exists, because the cached path posts message 1 right away.
        getDataRoom();
    }

    public void findViews() {
        roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
        progres = (ProgressBar) findViewById(R.id.rspinners);

        // A single Intent, created here and reused by clickApply.
        intent = new Intent();
        btnback = (ImageButton) findViewById(R.id.top_img_back);

        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());

        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText(R.string.serve);

        txtname = (TextView) findViewById(R.id.txtaname);
        txtphone = (TextView) findViewById(R.id.txtaphone);
        txtsucmail = (TextView) findViewById(R.id.txt_retrieve_pwd);

        // Reads today's date once. StaticBean.E gets it as digits with month and day zero-padded:
        // month index 2 and day 7 become "03" and "07" after the four-digit year.
        final Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(new Date());
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        StaticBean.E = mYear + "" + ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + ""
                + (mDay < 10 ? "0" + mDay : mDay);
        showDate = (TextView) findViewById(R.id.edtstarttime);
        // At first only year and month are shown, as year-MM; updateDateDisplay adds the day after
        // a pick.
        showDate.setText(new StringBuilder().append(mYear).append("-")
                .append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append(""));
        showDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 0;
                // Posts what 0 (SHOW_DATAPICK), and dateandtimeHandler answers by calling
                // showDialog.
                dateandtimeHandler.sendMessage(msg);
            }
        });
    }

    public void getDataRoom() {
        // The cache is used only when it is non-null and non-empty; in every other case the rooms
        // are fetched.
        if (StaticBean.listroom != null) {
            if (StaticBean.listroom.size() > 0) {
                roomlist = new ArrayList<>();
                // roomlist now refers to the cached list object itself, not a copy, so changes
                // through either name are shared.
                roomlist = StaticBean.listroom;
                handler.sendEmptyMessage(1);
            } else {
                getRooms();
            }
        } else {
            getRooms();
        }
    }

    public void getRooms() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserHouses";
        String userid = StaticBean.USERID;
        JSONObject obj = new JSONObject();
        try {
            // Sends the user id and token. The num argument of 1 makes getRoomArre parse the reply
            // as rooms.
            obj.put("userid", userid);
            obj.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String arg = obj.toString();
        System.out.println(arg + "-----------------------------");
        getValue(StaticBean.URL, nameSpace, methodName, arg, 1);
    }

    /**
     * 连接网络获取服务对象
     */
    public void getValue(final String urls, final String nameSpaces, final String methodNames, final String paramss,
                         final int num) {
        // CallWebService blocks, so it runs on a new thread, and its results reach the views only
        // through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, paramss);
                    if (valcity != null) {
                        try {
                            JSONObject obj = new JSONObject(valcity);
                            String mcode = obj.optString("IsSuccess");
                            result = obj.optString("ErrorMessage");
                            // Success needs IsSuccess to be the string "true". Any other value,
                            // including a missing key, posts 2. A malformed reply throws and posts
                            // 3, and a null reply also posts 3.
                            if (mcode.equals("true")) {
                                getRoomArre(valcity, num);
                            } else {
                                handler.sendEmptyMessage(2);// 请求失败
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();// 取ErrorMessage异常
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    // An exception from the call itself is only printed. No message is posted, so
                    // the progress bar keeps showing.
                    e.printStackTrace();// 取数据异常
                }
            }
        }).start();
    }

    public void getRoomArre(final String str, final int num) {
        // Parsing runs on another thread. num 1 parses rooms and posts 1, or posts 3 when the list
        // is empty or the JSON fails. num 2 parses service requests and posts 4 only when at least
        // one exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (num) {
                    case 1:
                        try {
                            roomlist = new ArrayList<>();
                            roomlist = SQTUtil.getRoom(str);
                            if (roomlist.size() > 0) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                        break;
                    case 2:
                        applylist = new ArrayList<>();
                        try {
                            applylist = SQTUtil.getRequestServiceList(str);
                            if (applylist.size() > 0) {
                                handler.sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        }).start();
    }

    public void clickStartDatea(View view) {
        // Takes the same path as tapping showDate: SHOW_DATAPICK goes to dateandtimeHandler.
        Message msg = new Message();
        msg.what = SHOW_DATAPICK;
        dateandtimeHandler.sendMessage(msg);
    }

    private void updateDateDisplay() {
        // Formats year-MM-dd with zero padding; month index 0 and day 5 show as -01-05.
        showDate.setText(new StringBuilder().append(mYear).append("-").append


                (((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append

                ("-").append((mDay < 10) ? ("0" + mDay) : mDay));
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked values, so the next onPrepareDialog reopens the picker at them.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog builds a dialog only the first time for an id; other ids return null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Called on every showDialog, so the reused picker is reset to the stored date.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    Handler dateandtimeHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }
    };

    public void clickApply(View v) {
        intent.setClass(this, Apply_Complaint.class);
        intent.putExtra("type", "服务申请单");
        // If an Apply_Complaint is already in the task, it comes to the front and the activities
        // above it close. The type extra names the form to show.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    class ClickBack implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
    }

}
