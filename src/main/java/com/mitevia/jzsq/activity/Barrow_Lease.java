/*
 * Runs a screen for applying to borrow a cart. It loads the user's rooms from a web service,
 * collects lend and return times, contact details, unit name, quantity and attached pictures,
 * checks them, and posts them as one JSON request. Network calls run on worker threads, which
 * store replies in shared fields such as roomlist, result and message and then post numbered
 * messages to handler; the handler updates the views on the main thread. setUpViewAndData must run
 * findViews before it creates handler and before it loads the rooms. The receiver it registers is
 * released in onDestroy.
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
import android.text.TextUtils;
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
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.PolyAccessoriesView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推车租借
 */
public class Barrow_Lease extends BaseActivity {
    private ClientCodeView clientCodeView;
    private CustomerSpinner roomsp; //房间列表
    private ProgressBar progres;//刷新状态
    private Intent intent;
    private TextView txttitle; //标题
    private ArrayAdapter<String> adapter;
    private TextView showDate;//时间
    private TextView addstartdate; //借出时间
    private TextView addenddate;//归还时间
    private EditText contactname;//联系人
    private EditText contactphone;//联系电话
    private EditText applycontent;//申请内容
    private int mYear; //年
    private int mMonth;//月
    private int mDay; //日
    private int mhour; //时
    private int mmintue;//分
    private String nameSpace;
    private String methodName;
    /**
     * The moment captured once in findViews, as a yyyyMMddHHmm number. clickNull rejects a lend
     * time earlier than this, and the value is not refreshed while the screen stays open.
     */
    private long datetime; //时间
    private boolean first;
    private Handler handler;
    private ArrayList<String> listroom;
    /**
     * Rooms parsed from the last successful room reply. Spinner positions index into this list, so
     * listroom must be built in the same order.
     */
    private List<RoomBean> roomlist;
    private ImageButton btnback;
    private ImageButton btnlist;//申请记录
    private String valcity = null;
    /**
     * ErrorMessage of the latest web service reply. The worker thread in getValue writes it, and
     * handler cases 2, 17 and 20 show it.
     */
    private String result = null;
    private static final String tag = Barrow_Lease.class.getSimpleName();
    private String startdate = null;
    private String enddate = null;
    /**
     * The room picked in the spinner, sent as HouseId. It stays null until GetRoom sees a
     * selection.
     */
    private String roomid = null;
    private CustomProgressDialog progressDialog;
    /**
     * State and Message of the submit reply are set in getResult. State chooses between case 12
     * and case 11, and case 12 shows message.
     */
    private String state = null;
    private String message = null;
    private String content = null;
    private String cname = null;
    private String cphone = null;
    private String uname = null;
    private String count = null;
    private EditText untilname;//租借单位名称
    private EditText untilcount;//租借数量

    private PolyAccessoriesView polyAccessoriesView; //附件
    /**
     * Attachments in the order onActivityResult added them. The same list object is bound to
     * polyAccessoriesView, and each entry is base64-encoded into PicFiles on submit.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>(); //附件

    /**
     * The what value that dateandtimeHandler answers by opening the date dialog. DATE_DIALOG_ID is
     * the id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int SHOW_DATAPICK = 0; //标志
    private static final int DATE_DIALOG_ID = 1;
    /**
     * The platform release string. It is used only to skip the StrictMode change when it equals
     * "2.2".
     */
    public static final String VERSION_2 = android.os.Build.VERSION.RELEASE;
    private MyBroadCast MyBroadCast;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void setUpViewAndData() {
        if (!VERSION_2.equals("2.2")) {
            // Sets a thread policy that permits every operation on the calling thread. The release
            // check above skips this only for the exact string "2.2".
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.jz_barrow_rent_borrow);
        findViews();
        // Runs after findViews, because it writes into contactname and contactphone, which
        // findViews looks up.
        setOwnerInfo();
        //接收业主信息修改广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finishchange");
        intentFilter.addAction("finishbind");
        intentFilter.addAction("get_owner_info_success");
        MyBroadCast = new MyBroadCast();
        // Stays registered until onDestroy unregisters it, so the two calls must stay paired.
        registerReceiver(MyBroadCast, intentFilter);
        // Created on the main thread, so handleMessage runs there and may touch views. Each what
        // value comes from a worker or from clickNull: 1, 3 and 20 finish a room load; 11, 12 and
        // 17 finish a submit; 2 asks the user to bind a residential area.
        handler = new Handler() {
            public void handleMessage(Message paramAnonymousMessage) {
                switch (paramAnonymousMessage.what) {
                    case 0:
                        startProgressDialog("正在提交...");
                        break;
                    case 1:
                        // Builds the names in roomlist order, so spinner position n names
                        // roomlist.get(n). For example, rooms A and B give listroom ["A","B"], and
                        // choosing position 1 sets roomid from B.
                        clientCodeView.setVisibility(View.VISIBLE);
                        listroom = new ArrayList<String>();
                        for (int i = 0; i < roomlist.size(); i++) {
                            listroom.add(roomlist.get(i).getRoomname());
                        }
                        // Swaps the progress bar for the spinner only when there is at least one
                        // name. The listener below is attached either way.
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Barrow_Lease.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        break;
                    case 3:
                        // Reached from a null reply or from an empty room list. It also closes any
                        // progress dialog that the submit flow opened.
                        clientCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Barrow_Lease.this, "没有相关的信息！", 3000).show();
                        stopProgressDialog();
                        break;
                    case 4:
                        // Cases 4, 6, 7 and 8 are posted by clickNull, in that check order. These
                        // toasts do not stop a progress dialog, because clickNull posts them
                        // before message 0 is sent.
                        Toast.makeText(Barrow_Lease.this, "相关信息没有填写完整！", 3000).show();
                        break;
                    case 5:
                        Toast.makeText(Barrow_Lease.this, "预约时间不能小于当前时间！", 3000).show();
                        break;
                    case 6:
                        Toast.makeText(Barrow_Lease.this, "手机号码不正确！", 3000).show();
                        break;
                    case 7:
                        Toast.makeText(Barrow_Lease.this, "租借时间不能小于当前时间！", 3000).show();
                        break;
                    case 8:
                        Toast.makeText(Barrow_Lease.this, "归还日期不能小于等于租借日期！", 3000).show();
                        break;
                    case 9:
                        Toast.makeText(Barrow_Lease.this, "服务内容不够详细！", 3000).show();
                        break;
                    case 10:
                        Toast.makeText(Barrow_Lease.this, "ok", 3000).show();
                        break;
                    case 11:
                        Toast.makeText(Barrow_Lease.this, "提交失败！", 3000).show();
                        stopProgressDialog();
                        break;
                    case 12:
                        // A successful submit shows the server's Message text and closes the
                        // screen.
                        Toast.makeText(Barrow_Lease.this, "" + message, 3000).show();
                        stopProgressDialog();
                        finish();
                        break;
                    case 17:
                        // A submit reply without success and without a State key shows its
                        // ErrorMessage and leaves the form open for another try.
                        Toast.makeText(Barrow_Lease.this, "" + result, 3000).show();
                        stopProgressDialog();
                        break;
                    // Posted when the room request fails and IsRightUser is "false". The dialog
                    // title is the server's ErrorMessage.
                    case 2:
                        stopProgressDialog();
                        // Showing a dialog on an activity that is already finishing can fail, so
                        // the dialog is skipped in that case.
                        if (!isFinishing()) {
                            // dialog参数设置
                            AlertDialog.Builder builder = new AlertDialog.Builder(Barrow_Lease.this);  //先得到构造器
                            builder.setTitle("" + result) //提示框标题
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {    //添加确定按钮
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {//确定按钮的响应事件
                                                    stopProgressDialog();
                                                    // 绑定小区
                                                    Intent intent = new Intent(Barrow_Lease.this, BindClientCode.class);
                                                    intent.putExtra("param", 1); //参数 绑定小区
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                        }
                        break;
                    case 20:
                        // A failed room load fills the spinner with one placeholder entry. GetRoom
                        // is not attached here, so roomid keeps whatever value it had before.
                        clientCodeView.setVisibility(View.VISIBLE);
                        Toast.makeText(Barrow_Lease.this, "" + result, 3000).show();
                        listroom = new ArrayList<String>();
                        listroom.add("没有房间");
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(Barrow_Lease.this, R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            roomsp.setAdapter(adapter);
                        }
                        // Makes the spinner unclickable so the placeholder cannot be chosen as a
                        // room.
                        roomsp.setClickable(false);
                        break;
                    default:
                        break;
                }
            }
        };
        getDataRoom();
    }

    private void setOwnerInfo() {
        // Copies the cached owner name and phone into the form. The owner-info broadcast runs this
        // again, and the delayed task in findViews may overwrite it later.
        contactname.setText(StaticBean.NAME);
        contactphone.setText(StaticBean.PHONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Looks up the views, wires the title-bar buttons, and captures the current time as datetime
     * and StaticBean.E. It also prefills the lend time and schedules the contact fields to be
     * filled later.
     */
    public void findViews() {
        clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
        roomsp = (CustomerSpinner) findViewById(R.id.rspinner);
        progres = (ProgressBar) findViewById(R.id.rspinners);
        // One Intent is kept in a field and reused by both the list button and clickApply. Each
        // use sets its class, extra and flags again before starting.
        intent = new Intent();
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new Barrow_Lease.ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("推车租借");
        btnlist = (ImageButton) findViewById(R.id.top_img_menu);
        btnlist.setImageResource(R.drawable.ic_work_list);
        btnlist.setVisibility(View.VISIBLE);
        btnlist.setBackgroundResource(R.drawable.btn_back_bg);
        btnlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getApplicationContext(), Apply_Complaint.class);
                intent.putExtra("type", "服务申请单");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Read once here; the year, month, day, hour and minute fields feed datetime and also seed
        // the date picker dialog.
        final Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(new Date());
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.HOUR_OF_DAY gives the 24-hour clock value, 0 to 23.
        mhour = c.get(Calendar.HOUR_OF_DAY);
        mmintue = c.get(Calendar.MINUTE);
        contactname = (EditText) findViewById(R.id.edcontactname);
        contactphone = (EditText) findViewById(R.id.edtcontactphone);
        applycontent = (EditText) findViewById(R.id.servicecontent);
        // Builds the current moment as a yyyyMMddHHmm style number. Month, day, hour and minute
        // are each zero-padded to two digits, so later comparisons with getDate values stay
        // aligned. For example, 5 Jan, 9:07 gives 202401050907. The hour comes from Calendar.HOUR_OF_DAY.
        datetime = Long.parseLong(mYear + ""
                + ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                + ""
                + (mDay < 10 ? "0" + mDay : mDay)
                + (mhour < 10 ? "0" + mhour : mhour)
                + (mmintue < 10 ? "0" + mmintue : mmintue));
        // Stores today's date as yyyyMMdd in shared static state, for example year, month 3 and
        // day 7 give the year followed by 0307.
        StaticBean.E = mYear + ""
                + ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                + ""
                + (mDay < 10 ? "0" + mDay : mDay);
        addstartdate = (TextView) findViewById(R.id.edtaddtime);
        // The lend time starts at the current formatted time, so clickNull's getDate must turn
        // that text into the same digit layout as datetime.
        addstartdate.setText(DateUtil.getCurrentFormatTime());
        addenddate = (TextView) findViewById(R.id.edtaddendtime);
        contactname = (EditText) findViewById(R.id.edcontactname);
        // The user's name and phone from StaticBean are kept here so the delayed task below can
        // apply them.
        cname = StaticBean.USERNAME;
        cphone = StaticBean.USERPHONE;
        untilname = (EditText) findViewById(R.id.edcontactunitsname);
        untilcount = (EditText) findViewById(R.id.edtcontactcount);
        // Two seconds after setup, on the main thread, writes cname and cphone into the contact
        // fields unless they are empty. This replaces what setOwnerInfo put there, so the last
        // writer wins.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!cname.equals("")) {
                    contactname.setText("" + cname);
                }
                contactphone = (EditText) findViewById(R.id.edtcontactphone);
                if (!cphone.equals("")) {
                    contactphone.setText("" + cphone);
                }
            }
        }, 2000);


        polyAccessoriesView = (PolyAccessoriesView) findViewById(R.id.polyaccessories);
        try {
            // Binds the list even while it is still empty, so onActivityResult only has to add
            // items and bind again.
            polyAccessoriesView.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Entry point for the room reload; the broadcast receiver calls it after a change or a bind.
     */
    public void getDataRoom() {
        getRooms(); //房间
    }

    public void getRooms() {
        // Hides the spinner behind the progress bar until handler case 1 or case 20 restores it.
        roomsp.setVisibility(View.GONE);
        progres.setVisibility(View.VISIBLE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserHouses";
        String userid = StaticBean.USERID; //登陆成功后获取
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userid);
            json.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = json.toString();
        System.out.println(param + "-----------------------------");
        // num 1 sends the reply down the room-list path in getValue and getRoomArre.
        getValue(StaticBean.URL, nameSpace, methodName, param, 1);

    }

    /**
     * Calls the web service on a new thread. The raw reply stays local to that thread, so a room
     * reload cannot replace a submit's reply; ErrorMessage goes to the field result, read later
     * by the handler. num chooses the flow: 1 is the room list and 2 is the submit reply. A null
     * reply posts message 3.
     */
    public void getValue(final String urls, final String nameSpaces, final String methodNames, final String paramss, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The namespace is passed through as the SOAP action argument of CallWebService.
                String soapAction = nameSpaces;
                try {
                    String valcity = WebServiceUtil.CallWebService(urls, soapAction,
                            methodNames, paramss);
                    Log.e(tag, "param=" + paramss + "\nvalcity=" + valcity); //log输出
                    if (valcity == null) {
                        handler.sendEmptyMessage(3);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(valcity);
                            // IsSuccess is compared as text, so a missing key gives "" and counts
                            // as a failure.
                            String s = jsonObject.optString("IsSuccess");
                            // Stored before branching, so every later failure message can show the
                            // server's reason.
                            result = jsonObject.optString("ErrorMessage");
                            if (num == 1) {
                                if (s.equals("true")) {
                                    getRoomArre(valcity, num);
                                } else {
                                    // Only an explicit "false" for IsRightUser leads to the bind
                                    // dialog. A missing key or any other value gives the no-room
                                    // placeholder.
                                    if ("false".equals(jsonObject.optString("IsRightUser"))) {
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(20);
                                    }
                                }
                            } else {
                                // A submit reply goes on to getResult if it either reports success
                                // or carries a State key; otherwise case 17 shows ErrorMessage.
                                if (s.equals("true") || jsonObject.has("State")) {
                                    getRoomArre(valcity, num);
                                } else {
                                    handler.sendEmptyMessage(17);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e + "-e----------------------------");
                            e.printStackTrace();
                            // A reply that is not valid JSON is treated as a failed room load for
                            // num 1, and as a failed submit otherwise.
                            handler.sendEmptyMessage(num == 1 ? 20 : 11);
                        }

                    }
                } catch (Exception ex) {
                    // An exception from the service call itself is only printed, and no message is
                    // posted to handler.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses a reply on one more worker thread. num 1 fills roomlist and posts 1, 3 or 20; num 2
     * goes to getResult, and any other value does nothing.
     */
    public void getRoomArre(final String response, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (num == 1) {
                    try {
                        roomlist = new ArrayList<RoomBean>();
                        // roomlist is replaced by the parsed list, so a reload never mixes its
                        // rooms with those of an earlier load.
                        roomlist = SQTUtil.getRoom(response);
                        if (roomlist.size() > 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(20);
                    }
                } else if (num == 2) {
                    getResult(response);
                }

            }
        }).start();
    }

    /**
     * Reads State and Message from the submit reply. State "true" posts 12 and closes the screen,
     * and any other value posts 11. A null reply or a parse error posts nothing.
     */
    public void getResult(String response) {
        if (response != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                state = jsonObject.optString("State");
                message = jsonObject.optString("Message");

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
     * Maps the selected position back to roomlist. This works because handler case 1 builds the
     * adapter from roomlist in the same order.
     */
    public class GetRoom implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            roomid = roomlist.get(position).getRoomid();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    public void clickStartDatea(View paramView) {
        // Each of the three date handlers passes its own TextView and title to the shared
        // date-time dialog in CommonUtils, which fills that view.
        CommonUtils.showBorrowOrReturnDateTimeDialog(this, showDate ,"预约时间");
    }

    public void clickAddStartDate(View paramView) {
        CommonUtils.showBorrowOrReturnDateTimeDialog(this, addstartdate ,"借出时间");
    }

    public void clickAddEndDate(View paramView) {
        CommonUtils.showBorrowOrReturnDateTimeDialog(this, addenddate ,"归还时间");
    }


    /**
     * Submits only after clickNull passes. clickNull also copies the form values into the fields
     * read below, so it must run first.
     */
    public void clickSubmitApply(View paramView) {
        try {
            if (clickNull()) {
                // Shows the progress dialog before the request thread starts. Cases 3, 11, 12 and
                // 17 close it again.
                handler.sendEmptyMessage(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        nameSpace = "http://tempuri.org/";
                        methodName = "ApplyPropertyService";
                        String userid = StaticBean.USERID; //登陆成功后获取
                        JSONArray jsonArray = new JSONArray();
                        String filebase64;
                        // Encodes each attachment from its stored path in list order; with no
                        // attachments PicFiles is sent as an empty array.
                        if(accessories != null && accessories.size() > 0){
                            for (int i = 0; i < accessories.size() ; i++){
                                filebase64 = CommonUtils.getBase64(accessories.get(i).getFileUrl()); //通过文件路径获取base64
                                 jsonArray.put(filebase64);
                            }
                        }
                        JSONObject json = new JSONObject();
                        // The free-text requirements are optional, so an empty value is sent as
                        // "无".
                        if (content.equals("")) {
                            content = "无";
                        }

                        try {
                            json.put("PicFiles",jsonArray);
                            json.put("userid", userid);
                            json.put("UserToken", StaticBean.UserToken);
                            json.put("HouseId", roomid);
                            // The service type name is the title text set in findViews, so
                            // changing the title changes what the server receives.
                            json.put("ServiceTypeName", txttitle.getText().toString().trim());
                            json.put("ContactName", cname);
                            json.put("Phone", cphone);
                            // The appointment date comes from shared static state, not from any
                            // field on this screen.
                            json.put("Appointment", StaticBean.DATES);                     //预约日期
                            json.put("StartTime", startdate);                         //借出时间
                            json.put("EndTime", enddate);                             //归还时间
                            // Unit name, quantity and extra requirements are packed into one
                            // Description string on three lines, because the request has no
                            // separate keys for them.
                            json.put("Description", "单位名称:" + uname + "\n借租数量:" + count + "\n其它要求:" + content);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String param = json.toString();

                        Log.e(tag, "param=" + param);
                        // Starts one more thread from this worker. num 2 routes the reply to
                        // getResult through getValue and getRoomArre.
                        getValue(StaticBean.URL, nameSpace, methodName, param, 2);
                    }
                }).start();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the form into fields and checks it in order: empty required fields post 4, a bad phone
     * posts 6, a lend time before datetime posts 7, and a return time not after the lend time
     * posts 8. Returns true only when every check passes.
     */
    public boolean clickNull() throws ParseException {
        startdate = addstartdate.getText().toString().trim(); //借出
        enddate = addenddate.getText().toString().trim(); //收回
        cname = contactname.getText().toString().trim();
        cphone = contactphone.getText().toString().trim(); //电话
        content = applycontent.getText().toString().trim(); //内容
        uname = untilname.getText().toString().trim(); //单位名称
        count = untilcount.getText().toString().trim();
        // The free-text requirements field is not part of this check; clickSubmitApply puts in a
        // default for it instead.
        if (startdate.equals("") || enddate.equals("") || cname.equals("") || cphone.equals("") || uname.equals("") || count.equals("")) {
            handler.sendEmptyMessage(4);
            return false;
        } else {
            if (new CheckUtil().checkMobileNO(cphone)) {
                System.out.println(datetime + "当年时分");
                // The lend time may equal the captured moment, but the return time must be
                // strictly later than the lend time.
                if (getDate(startdate) >= datetime) {
                    if (getDate(enddate) > getDate(startdate)) {
                        return true;
                    } else {
                        handler.sendEmptyMessage(8);
                        return false;
                    }

                } else {
                    handler.sendEmptyMessage(7);
                    return false;
                }

            } else {
                handler.sendEmptyMessage(6);
                return false;
            }
        }
    }

    /**
     * Strips dashes, colons, ASCII spaces and full-width spaces, then reads the remaining digits
     * as one number. For example, "10:30" gives 1030 and "11:05" gives 1105. Two strings in the
     * same layout therefore compare in time order.
     */
    public Long getDate(String s) {
        return Long.parseLong(s.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "").replaceAll("　", ""));
    }


    /**
     * Stores the picked date back into the year, month and day fields, which then seed the next
     * showing of the dialog, and writes it into showDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    /**
     * Opens the legacy managed date dialog when asked with SHOW_DATAPICK; other what values are
     * ignored.
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Writes yyyy-MM-dd. Month is stored zero-based, so mMonth 0 is shown as 01, and values below
     * 10 are padded, so day 7 is shown as 07.
     */
    private void updateDateDisplay() {
        showDate.setText(
                new StringBuilder().append(mYear).append("-")
                        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                        .append((mDay < 10) ? "0" + mDay : mDay));
    }

    /**
     * Builds the date picker only for DATE_DIALOG_ID, starting from the stored date; other ids
     * return null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        dateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * A managed dialog is created once and reused, so each showing resets it to the stored date
     * here.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * Back button in the title bar; it simply closes the screen.
     */
    class ClickBack implements View.OnClickListener {
        @Override
        public void onClick(View paramView) {
            finish();
        }
    }

    /**
     * Opens the same request list screen as the title-bar list button, with the same extra and
     * flags.
     */
    public void clickApply(View paramView) {
        intent.setClass(this, Apply_Complaint.class);
        intent.putExtra("type", "服务申请单");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in setUpViewAndData.
        unregisterReceiver(MyBroadCast);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        String path = "";
        // Request code 1 resolves the returned content Uri to a local path; code 2 uses the path
        // stored in CommonUtils.theLarge; other codes leave the path empty.
        if (requestCode == 1) {
            // 从图库中选择的图片
            path = CommonUtils.getUploadTempFile(this, data.getData());
        } else if (requestCode == 2) {
            path = CommonUtils.theLarge;
        }
        try {
            if (!TextUtils.isEmpty(path)) {
                //path是路径
                Log.i("path", path);
                File file = new File(path);
                // Only files that exist on disk are added, so an empty or stale path adds nothing.
                if (file.exists()) {
                    Accessory accessory = new Accessory();
                    // The file name is the text after the last slash, or the whole path if it has
                    // no slash.
                    String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                    accessory.setFileUrl(path);
                    accessory.setFileSize(file.length());
                    accessory.setFileName(filename);
                    accessories.add(accessory);
                }
            }
            // Rebinds the full list each time, so the view shows every attachment added so far.
            // Any exception here is swallowed.
            if (accessories != null && accessories.size() > 0) {
                Log.i("size", String.valueOf(accessories.size()));
                polyAccessoriesView.bind(accessories);
            }
        } catch (Exception e) {

        }
    }


    /**
     * The owner-info action only refills the contact fields; "finishchange" and "finishbind" fetch
     * the client code and reload the rooms.
     */
    private class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("get_owner_info_success".equals(intent.getAction())) {
                setOwnerInfo();
            } else {
                getcurrentccode();
                getDataRoom();
            }
        }
    }

    /**
     * Fetches the client code shown to the user on a worker thread. On IsSuccess "true" it posts a
     * message with what 21, carrying ClientCodeToShow as its obj.
     */
    private void getcurrentccode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String soapAction = "http://tempuri.org/";
                String methodName = "GetUserClientCode";
                try {
                    String userid = StaticBean.USERID; //登陆成功后获取
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userid", userid);
                        json.put("UserToken", StaticBean.UserToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String param = json.toString();
                    System.out.println(param + "------------------------------");
                    String valcity = WebServiceUtil.CallWebService(StaticBean.URL, soapAction,
                            methodName, param);
                    Log.i("currentccode", valcity);
                    if (valcity != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(valcity);
                            String s = jsonObject.optString("IsSuccess");
                            jsonObject.optString("ErrorMessage");
                            // Anything but "true" posts nothing, so a failed lookup leaves the
                            // screen unchanged.
                            if (s.equals("true")) {
                                String ClientCodeToShow = jsonObject.optString("ClientCodeToShow");
                                Message message1 = handler.obtainMessage();
                                message1.what = 21;
                                message1.obj = ClientCodeToShow;
                                handler.sendMessage(message1);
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

}
