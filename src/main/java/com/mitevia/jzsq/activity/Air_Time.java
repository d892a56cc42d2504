/*
 * Runs a form for requesting extra air-conditioning time: it loads the user's rooms from a web
 * service and lets the user pick a room, a start and end time, contact details, a description and
 * image attachments. It then validates the form and submits everything as one JSON request.
 * Network calls run on plain threads and reach the UI only through integer-coded messages to
 * handler, which shows toasts, dialogs and the room spinner. Fields such as roomlist, roomid,
 * message and the form values copied by clickNull carry state between those threads. A broadcast
 * receiver refreshes the contact fields or reloads the room list when other screens signal a
 * change.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.Accessory;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CheckUtil;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.PolyAccessoriesView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调加时
 */
public class Air_Time extends BaseActivity {

    /**
     * Log tag used by getValue and getBetweenTime.
     */
    private static final String tag = Air_Time.class.getSimpleName();
    // 选择房间
    private CustomerSpinner roomsp;
    // 选择房间框显示和加载框显示切换
    private ProgressBar progres;
    // 在填写信息前先选择房间，修改房间
    private ClientCodeView clientCodeView;
    /**
     * nameSpace and methodName hold the service namespace and operation that getRooms sets before
     * calling getValue.
     */
    private String methodName;
    private String result;
    /**
     * Written by getResult on a worker thread from the response's Message value, then shown by
     * handler case 12.
     */
    private String message;
    // 房间ID
    private String roomid;
    private String nameSpace;
    private String valcity = null;

    /**
     * clickNull copies the trimmed form values into these four fields, and the submit thread reads
     * enddate and content from here.
     */
    private String startdate = null;
    private String enddate = null;
    private String state = null;
    private String content = null;
    private Handler handler;

    // 链接 点击服务申请单开
    private TextView txttitle;
    private ImageButton btnback, btnlist;

    private TextView showDate, txttime, tvAddMinutes;

    // 空调加时----开始时间
    private TextView addstartdate;
    // 空调加时----结束时间
    private TextView addenddate;

    private static final int DATE_DIALOG_ID = 1;

    /**
     * mYear, mMonth (zero-based, as Calendar returns it), mDay, mhour and mmintue hold the moment
     * findViews ran. datetime packs them into one yyyyMMddHHmm number, which clickNull compares
     * against the chosen start time.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    //判断当前时间和提交时间
    private long datetime;
    private int mhour, mmintue;

    private boolean first = true;
    //选择时间的点击
    private static final int SHOW_DATAPICK = 0;


    //联系人姓名
    private EditText contactname;
    //联系人电话
    private EditText contactphone;
    private String cname = null;
    private String cphone = null;
    /**
     * One Intent shared by the list button and clickApply; each use sets its class, extra and
     * flags again before starting.
     */
    private Intent intent;
    //服务申请内容申请
    private EditText applycontent;

    /**
     * listroom is built from roomlist in the same order, so a spinner position is also an index
     * into roomlist.
     */
    private List<RoomBean> roomlist;
    private ArrayList<String> listroom;
    private ArrayAdapter<String> adapter;
    /**
     * Platform release string, read once when the class loads; setUpViewAndData uses it to decide
     * whether to set the thread policy.
     */
    public static final String VERSION_2 = Build.VERSION.RELEASE;
    //进度条
    private CustomProgressDialog progressDialog;
    //多个附件显示

    private PolyAccessoriesView polyAccessoriesView;

    /**
     * Attachments picked in onActivityResult; the submit thread sends each one's file as Base64.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();

    /**
     * Registered in setUpViewAndData and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private MyBroadCast MyBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // permitAll stops StrictMode from flagging disk or network work on the UI thread, on every
        // release except the one reported as "2.2".
        if (!VERSION_2.equals("2.2")) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        }
        setContentView(R.layout.jz_air_conditioning_add_time);

        // findViews must run before setOwnerInfo, because setOwnerInfo writes into contactname and
        // contactphone, which findViews assigns.
        findViews();

        // 绑定业主信息
        setOwnerInfo();

        // "get_owner_info_success" refreshes the contact fields; the other two actions reload the
        // client code and the room list.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finishchange");
        filter.addAction("finishbind");
        filter.addAction("get_owner_info_success");
        MyBroadCast = new MyBroadCast();
        registerReceiver(MyBroadCast, filter);

        // The handler must exist before getDataRoom and before any broadcast arrives, since both
        // start worker threads that post to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by clickSubmitApply once validation passes; the dialog stays up until
                    // case 11, 12 or 17 closes it.
                    case 0:
                        startProgressDialog("正在提交...");
                        break;
                    // Case 1 comes from getRoomArre when the parsed list is not empty. It swaps
                    // the progress bar for the spinner and attaches GetRoom so that a selection
                    // sets roomid.
                    case 1:
                        clientCodeView.setVisibility(View.VISIBLE);
                        listroom = new ArrayList<String>();
                        for (int i = 0; i < roomlist.size(); i++) {
                            listroom.add(roomlist.get(i).getRoomname());
                        }
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Air_Time.this,
                                    R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        break;
                    case 2:
                        // The dialog is not shown while the activity is finishing, because
                        // building a dialog on a closing window would fail.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(Air_Time.this)
                                    .setTitle(msg.obj + "")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    stopProgressDialog();
                                                    // OK opens BindClientCode with param 1 and
                                                    // CLEAR_TOP; Cancel closes this screen.
                                                    Intent intent = new Intent(Air_Time.this, BindClientCode.class);
                                                    intent.putExtra("param", 1);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                        }
                        break;
                    // Codes 4 to 9 come from clickNull's checks, in the order it makes them. The
                    // literal 1 passed to makeText is Toast.LENGTH_LONG.
                    case 4:
                        Toast.makeText(Air_Time.this, "相关信息没有填写完整！", 1).show();
                        break;
                    case 5:
                        Toast.makeText(Air_Time.this, "预约时间不能小于当前时间！",
                                1).show();
                        break;
                    case 6:
                        Toast.makeText(Air_Time.this, "手机号码不正确！",
                                1).show();
                        break;
                    case 7:
                        Toast.makeText(Air_Time.this, "加时开始时间不能小于当前时间！", 1)
                                .show();
                        break;
                    case 8:
                        Toast.makeText(Air_Time.this, "加时结束时间不能小于等于加时开始时间！", 1)
                                .show();
                        break;

                    case 9:
                        Toast.makeText(Air_Time.this, "服务内容不够详细！", 1)
                                .show();
                        break;

                    case 10:
                        Toast.makeText(Air_Time.this, "ok",
                                1).show();
                        break;

                    // Code 11 comes from a failed service call during submit or from a State other
                    // than "true" in getResult.
                    case 11: {
                        Toast.makeText(Air_Time.this, "提交失败！",
                                1).show();
                        stopProgressDialog();
                    }
                    break;

                    // Code 12 means the submit succeeded; the toast shows the server's Message and
                    // the screen closes.
                    case 12: {
                        Toast.makeText(Air_Time.this, message + "", 1)
                                .show();
                        stopProgressDialog();
                        finish();
                    }
                    break;


                    // Code 3 is sent when the room call throws, returns null or yields an empty
                    // list.
                    case 3: {
                        clientCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Air_Time.this, "没有相关的信息！", 1).show();
                        stopProgressDialog();
                    }
                    break;
                    // Code 17 is sent when a submit response has IsSuccess other than "true";
                    // msg.obj carries its ErrorMessage.
                    case 17: {
                        Toast.makeText(Air_Time.this, msg.obj + "", 1).show();
                        stopProgressDialog();
                    }
                    break;
                    // Code 20 reports a failed room load for an authorised user. The spinner gets
                    // one placeholder entry and is made unclickable, so no roomid is chosen here.
                    case 20: {
                        clientCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Air_Time.this, msg.obj + "", 1).show();
                        listroom = new ArrayList<String>();
                        listroom.add("没有房间");
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Air_Time.this,
                                    R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        roomsp.setClickable(false);
                    }
                    default:
                        break;
                }
            }
        };
        // Starts the room load last, once the views and the handler are both ready.
        getDataRoom();
    }


    /**
     * Fills the contact fields from the values held in StaticBean. The receiver calls it again
     * after "get_owner_info_success".
     */
    private void setOwnerInfo() {
        contactname.setText(StaticBean.NAME);
        contactphone.setText(StaticBean.PHONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 界面初始化
    public void findViews() {
        clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
        roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
        progres = (ProgressBar) findViewById(R.id.rspinners);
        // The shared intent is created here, so findViews must run before either the list button
        // or clickApply can fire.
        intent = new Intent();
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        // 链接 点击服务申请单开
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("空调加时");
        btnlist = (ImageButton) findViewById(R.id.top_img_menu);
        btnlist.setImageResource(R.drawable.ic_work_list);
        btnlist.setVisibility(View.VISIBLE);
        btnlist.setBackgroundResource(R.drawable.btn_back_bg);
        btnlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getApplicationContext(), Apply_Complaint.class);
                intent.putExtra("type", "服务申请单");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // 获取系统时间
        Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
        myCalendar.setTime(new Date());
        mYear = myCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so every string built from mMonth below adds 1 and pads
        // it to two digits.
        mMonth = myCalendar.get(Calendar.MONTH);
        mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
        mhour = myCalendar.get(Calendar.HOUR_OF_DAY);
        mmintue = myCalendar.get(Calendar.MINUTE);

        contactname = (EditText) findViewById(R.id.edcontactname);
        contactphone = (EditText) findViewById(R.id.edtcontactphone);
        applycontent = (EditText) findViewById(R.id.servicecontent);

        // 判断当前时间
        datetime = Long.parseLong(mYear + ""
                + (((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1))
                + "" + ((mDay < 10) ? ("0" + mDay) : mDay)
                + ((mhour < 10) ? ("0" + mhour) : mhour)
                + ((mmintue < 10) ? ("0" + mmintue) : mmintue));

        // Stores today's date as an eight-digit yyyyMMdd string in the shared StaticBean.
        StaticBean.E = mYear
                + ""
                + (((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1))
                + "" + ((mDay < 10) ? ("0" + mDay) : mDay);

        // 加时时间
        txttime = (TextView) findViewById(R.id.txt_addtime);
        // 空调加时----开始时间
        addstartdate = (TextView) findViewById(R.id.edtaddtime);
        //空调加时----结束时间
        addenddate = (TextView) findViewById(R.id.edtaddendtime);

        // On each change, if the end time is also filled, getBetweenTime returns "hours,minutes"
        // and the two parts go to txttime and tvAddMinutes. tvAddMinutes is only assigned at the
        // end of findViews, so these watchers must not fire before then.
        addstartdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(addenddate.getText().toString())) {
                    String between[] = getBetweenTime(addstartdate.getText().toString(), addenddate.getText().toString()).split(",");
                    txttime.setText(between[0]);
                    tvAddMinutes.setText(between[1]);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirror of the start watcher: recomputes the duration when the end time changes and the
        // start is already filled.
        addenddate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(addstartdate.getText().toString())) {
                    String between[] = getBetweenTime(addstartdate.getText().toString(), addenddate.getText().toString()).split(",");
                    txttime.setText(between[0]);
                    tvAddMinutes.setText(between[1]);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 联系人
        contactname = (EditText) findViewById(R.id.edcontactname);
        // Binds the still-empty attachment list so the view starts out empty; onActivityResult
        // binds it again as files are added.
        polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);
        try {
            polyAccessoriesView.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvAddMinutes = (TextView) findViewById(R.id.tvAddMinutes);
    }

    //选择房间
    public void getDataRoom() {
        getRooms();
    }

    //获取用户的房间列表
    public void getRooms() {
        // Shows the progress bar in place of the spinner until handler case 1 or 20 restores it.
        roomsp.setVisibility(View.GONE);
        progres.setVisibility(View.VISIBLE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserHouses";

        String userId = StaticBean.USERID;
        JSONObject object = new JSONObject();
        try {
            object.put("userid", userId);
            object.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body carries the user id and token as a JSON string.
        String param = object.toString(); // 参数
        System.out.println(param + "-----------------------------");

        // num 1 makes getValue treat the reply as a room list.
        getValue(StaticBean.URL, nameSpace, methodName, param, 1);

    }

    // 获取ser中的值
    public void getValue(final String url, final String nameSpace,
                         final String methodName, final String param, final int num) {

        // Runs the web call off the UI thread. Its results are kept in locals and go back to the
        // UI only through handler messages. num selects the path: 1 for the
        // room list, 2 for the submit result.
        final Thread thread = new Thread(new Runnable(){
            // The local valcity shadows the field, so the reply never reaches the field valcity.
            public void run() {
                JSONObject object;
                String isSuccess;
                String valcity;
                try {
                    valcity = WebServiceUtil.CallWebService(url, nameSpace,
                            methodName, param);
                    Log.e(tag, "param=" + param + "\n" + "valcity=" + valcity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A thrown call posts 3 for a room load and 11 for a submit.
                    handler.sendEmptyMessage(num == 1 ? 3 : 11);
                    return;
                }

                if (valcity == null) {
                    // A null reply posts 3 whichever path num selects.
                    handler.sendEmptyMessage(3);
                    return;
                }
                try {
                    object = new JSONObject(valcity);

                    // optString returns an empty string for a missing key, so a reply without
                    // IsSuccess goes to the failure branch.
                    isSuccess = object.optString("IsSuccess");
                    final String result = object.optString("ErrorMessage");

                    if (num == 1) {

                        if (isSuccess.equals("true")) {

                            getRoomArre(valcity, num);

                        } else {
                            // An explicit IsRightUser of "false" leads to the rebind dialog (code
                            // 2); any other failure leads to code 20. ErrorMessage is passed as
                            // msg.obj in both cases.
                            if ("false".equals(object.optString("IsRightUser"))) {
                                // 授权失败
                                handler.obtainMessage(2, result).sendToTarget();
                            } else {
                                handler.obtainMessage(20, result).sendToTarget();
                            }
                        }
                    } else {

                        if (isSuccess.equals("true")) {

                            // Success of a submit is checked once more in getResult, against the
                            // reply's State value.
                            getRoomArre(valcity, num);

                        } else {
                            // 服务申请提交失败
                            handler.obtainMessage(17, result).sendToTarget();
                        }
                    }

                } catch (Exception e) {

                    // A reply that is not valid JSON is only logged; no handler message is sent.
                    System.out.println(e + "-e----------------------------");
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // 处理物业信息
    public void getRoomArre(final String json, final int num) {
        // Hands the parsing to yet another thread; every result reaches the UI through handler.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                switch (num) {
                    case 1:
                        try {
                            roomlist = new ArrayList<RoomBean>();
                            // SQTUtil.getRoom replaces the list made on the line above. A
                            // non-empty result posts 1, an empty one posts 3, and a JSONException
                            // is only logged.
                            roomlist = SQTUtil.getRoom(json);
                            if (roomlist.size()>0){
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        getResult(json);
                        break;
                }
            }
        });
        thread.start();
    }

    // 处理提交的结果
    public void getResult(String json) {
        // Reads State and Message from the submit reply. Message is stored in the field first so
        // that case 12 can show it, and only State equal to "true" counts as success.
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                state = object.optString("State");
                message = object.optString("Message");
                if (state.equals("true")) {
                    handler.sendEmptyMessage(12);
                } else {
                    handler.sendEmptyMessage(11);
                }
            } catch (Exception e) {
                System.out.println(e + "-e----------------------------");
                e.printStackTrace();
            }
        }
    }

    /**
     * The shared date-time dialog writes its choice into addstartdate, which then fires the
     * duration watcher.
     */
    public void clickAddStartDate(View v) {
        CommonUtils.showBorrowOrReturnDateTimeDialog(this, addstartdate, "加时开始时间");

    }

    public void clickAddEndDate(View v) {
        CommonUtils.showBorrowOrReturnDateTimeDialog(this, addenddate, "加时结束时间");
    }

    /**
     * Validates on the UI thread, then builds and sends the request on a worker thread. The
     * network reply arrives later through getValue with num 2.
     */
    public void clickSubmitApply(View v) {
        try {
            if (clickNull()) {
                handler.sendEmptyMessage(0);

                final Thread thread = new Thread(new Runnable() {
                    public void run() {
                        String nameSpace = "http://tempuri.org/";
                        String methodName = "ApplyPropertyService";

                        String userId = StaticBean.USERID;

                        JSONArray jsonArray = new JSONArray();
                        // Each attachment path is encoded to Base64 by CommonUtils and added to a
                        // JSON array, which is empty when nothing was attached.
                        if (accessories != null && accessories.size() > 0) {
                            for (int i = 0; i < accessories.size(); i++) {
                                jsonArray.put(CommonUtils.getBase64(accessories.get(i).getFileUrl()));
                            }
                        }

                        JSONObject object = new JSONObject();
                        try {
                            object.put("PicFiles", jsonArray);
                            object.put("userid", userId);
                            object.put("UserToken", StaticBean.UserToken);
                            // roomid is whatever GetRoom last stored from the spinner selection.
                            object.put("HouseId", roomid);
                            object.put("ServiceTypeName", txttitle.getText()
                                    .toString().trim());
                            object.put("ContactName", cname);
                            object.put("Phone", cphone);
                            object.put("Appointment", "1900-1-1 00:00:00");
                            // Appends the computed duration to the description. For example,
                            // content "abc" with txttime "1" and tvAddMinutes "30" gives
                            // "abc空调加时：合计1小时30分钟".
                            object.put("ServiceContent", content + "空调加时：合计" + txttime.getText().toString() + "小时" + tvAddMinutes.getText().toString() + "分钟");
                            // StartTime is read again from the view, while EndTime uses the
                            // enddate that clickNull copied.
                            object.put("StartTime", addstartdate.getText().toString().trim());
                            object.put("EndTime", enddate);
                            object.put("Description", content);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String param = object.toString();
                        System.out.println(param
                                + "-----------------------------");

                        // num 2 routes the reply to getResult.
                        getValue(StaticBean.URL, nameSpace, methodName, param,
                                2);
                    }
                });
                thread.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and posts one error code at the first failed check. Otherwise it returns true
     * with the form values copied into the fields the submit thread reads.
     */
    public boolean clickNull() throws ParseException {

        startdate = addstartdate.getText().toString().trim();
        enddate = addenddate.getText().toString().trim();

        cname = contactname.getText().toString().trim();
        cphone = contactphone.getText().toString().trim();
        content = applycontent.getText().toString().trim();
        // Any empty field posts code 4 before the other checks run.
        if (startdate.equals("") || enddate.equals("") || cname.equals("") || cphone.equals("") || content.equals("")) {
            handler.sendEmptyMessage(4);
            return false;
        } else {
            if (!new CheckUtil().checkMobileNO(cphone)) {
                handler.sendEmptyMessage(6);
                return false;
            }
            System.out.println(datetime + "当年时分");
            // getDate turns the start text into a yyyyMMddHHmm-shaped number, so it compares
            // directly with datetime; a start earlier than the screen's opening minute posts 7.
            if (getDate(startdate) < datetime) {
                handler.sendEmptyMessage(7);
                return false;
            }
            // An end equal to or before the start posts 8.
            if (getDate(enddate) <= getDate(startdate)) {
                handler.sendEmptyMessage(8);
                return false;
            }
            if (content.length() < 1) {

                handler.sendEmptyMessage(9);
                return false;
            }
        }
        return true;
    }

    /**
     * 日期去掉特殊字符
     */

    public Long getDate(String date) {
        // Strips '-', ':', ordinary spaces and full-width spaces. "yyyy-MM-dd HH:mm" text becomes
        // a 12-digit yyyyMMddHHmm string, and any other character left behind makes Long.parseLong
        // throw NumberFormatException.
        date = date.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "")
                .replaceAll("　", "");
        return Long.parseLong(date);

    }

    /**
     * 计算两个时间相差的小时数和分钟数，以逗号连接
     *
     * @param beginTime 开始时间
     * @param endTime   结束时间
     */
    private String getBetweenTime(String beginTime, String endTime) {
        long diff;
        // Both times must match "yyyy-MM-dd HH:mm". If either fails to parse, diff becomes 0 and
        // the result is "0,0".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            //parse:将字符串按照指定格式转换
            Date startDate = format.parse(beginTime);
            Date endDate = format.parse(endTime);
            diff = endDate.getTime() - startDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            diff = 0;
        }
        // Example: a diff of 5,400,000 ms gives 1 hour and a remainder of 1,800,000 ms, which is
        // 30 minutes, so the result is "1,30". Java division truncates toward zero, so a negative
        // diff gives negative parts, such as "-1,-30".
        long hours = diff / (1000 * 60 * 60);
        long minutes = diff % (1000 * 60 * 60) / (1000 * 60);
        Log.e(tag, "hour=" + hours + ",minutes=" + minutes);
        return hours + "," + minutes;
    }


    /**
     * 更新显示当前的日期
     */
    private void updateDateDisplay() {
        showDate.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
                .append(mDay < 10 ? "0" + mDay : mDay));
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    // 收到显示日期选择的消息时弹出日期对话框
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_DATAPICK) {
                showDialog(DATE_DIALOG_ID);
            }
        }
    };

    /**
     * Builds the picker for DATE_DIALOG_ID from the stored year, month and day; any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, dateSetListener, mYear,
                        mMonth, mDay);
        }
        return null;
    }

    /**
     * Managed dialogs are created once and then reused, so the date is reset on every showing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * The back button simply closes the screen.
     */
    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    // 获取选择框的房间子项值
    public class GetRoom implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Uses the spinner position as an index into roomlist, relying on listroom having been
            // built in the same order.
            roomid = roomlist.get(position).getRoomid();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Same navigation as the list button in findViews: opens Apply_Complaint with type "服务申请单" and
     * CLEAR_TOP.
     */
    public void clickApply(View v) {
        intent.setClass(Air_Time.this, Apply_Complaint.class);
        intent.putExtra("type", "服务申请单");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in setUpViewAndData.
        unregisterReceiver(MyBroadCast);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK)
            return;

        String result = "";
        // Request 1 resolves a picked content URI to a temporary file path; request 2 takes the
        // path CommonUtils holds in theLarge. Any other code leaves the path empty.
        if (requestCode == 1) {
            result = CommonUtils.getUploadTempFile(this, data.getData());
        } else if (requestCode == 2) {
            result = CommonUtils.theLarge;
        }
        try {
            if (!TextUtils.isEmpty(result)) {
                Log.i("path", result);
                File file = new File(result);
                // Only a file that exists is added, with its size and the name after the last '/'.
                if (file.exists()) {
                    Accessory accessory = new Accessory();
                    String fileName = result.substring(result.lastIndexOf("/") + 1, result.length());
                    accessory.setFileUrl(result);
                    accessory.setFileSize(file.length());
                    accessory.setFileName(fileName);
                    // 添加选择图片
                    accessories.add(accessory);
                }
            }
            // Rebinds the whole list so the view shows every attachment so far; exceptions in this
            // block are swallowed.
            if (accessories != null && accessories.size() > 0) {
                Log.i("size", String.valueOf(accessories.size()));
                polyAccessoriesView.bind(accessories);
            }
        } catch (Exception e) {
        }
    }

    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other registered actions ("finishchange", "finishbind") refresh the client code view
            // and reload the rooms.
            if ("get_owner_info_success".equals(intent.getAction())) {
                setOwnerInfo();
            } else {
                clientCodeView.getCurrentClientCode();
                getDataRoom();
            }
        }

    }
}
