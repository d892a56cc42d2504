/*
 * Shows a user's fee-arrears records for a date range, one house at a time, by calling a SOAP web
 * service on background threads and updating the views through two handlers. setUpViewAndData
 * reads the dates from the launching intent, then getRooms requests the user's houses; getValue
 * checks the reply's IsSuccess flag and getInfo parses it into roomlist or arrelist. Filling the
 * room spinner attaches GetRoom, whose selection sets roomid and calls getData to request that
 * house's fee history. The parsed list is passed from handlers to MyHandler, which fills the
 * ListView and sizes it to its rows; tapping a row opens a detail screen with that record's
 * fields.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.Arrearage_History_Adapter;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 	欠费记录查询界面
 * */
public class Arrearage_History_Quiry extends BaseActivity {

    private ImageButton btnback;

    private ImageButton btnmenu;

    private TextView txtleft;

    /**
     * Holds the launching intent from findViews; ClickItem later retargets this same object, so
     * extras it arrived with, such as ymd and endymd, go along to the detail screen.
     */
    private Intent intent;

    private TextView txttitle;

    private CustomerSpinner roomsp;

    private ProgressBar progres;

    private LinearLayout layone;

    private ArrayAdapter<String> adapter;

    ListView mGridView;

    private ClientCodeView clientCodeView;

    Arrearage_History_Adapter adapters;

    private String nameSpace;

    private String methodName;

    private ArrearageBean arr;

    private List<ArrearageBean> arrelists;

    /**
     * Replaced on a worker thread by getInfo for each fee request, then read on the main thread by
     * the case-4 message and by ClickItem, whose row positions index into it.
     */
    private List<ArrearageBean> arrelist;

    private TextView txtsucmail;

    /**
     * Parsed house list; GetRoom looks houses up by spinner position, so its order must match the
     * names given to the spinner.
     */
    private List<RoomBean> roomlist;

    private ArrayList<String> listroom = null;

    private String room = null;

    /**
     * House id sent as HouseId; starts at "0", the same id MyHandler gives its single "全部房间" entry
     * when the house request fails.
     */
    private String roomid = "0";

    private CustomProgressDialog progressDialog;

    /**
     * Raw reply text of the last web service call, written by the worker thread in getValue.
     */
    private String valcity = null;

    private MyHandler handler;

    /**
     * ErrorMessage from the last reply, shown later by the error dialog (what 2) or the toast
     * (what 17); optString makes it empty rather than null when the key is absent.
     */
    private String result = null;

    /**
     * Start and end dates of the query, taken unchanged from the launching intent's "ymd" and
     * "endymd" extras and sent as StartDate and EndDate.
     */
    private String ymd = null;
    private String endymd = null;

    /**
     * Main-thread handler that worker threads signal by message code; it owns the progress dialog
     * and the room spinner updates.
     */
    private Handler handlers;

    LinearLayout lay;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    }

    @Override
    protected void setUpViewAndData() {
        // The layout must be set before findViews looks up its views, and findViews must run
        // before getDataRoom so the dates are read before any fee query.
        setContentView(R.layout.arrearage_history_quiry);
        // 初始化广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("finishchange");

        // 初始化
        findViews();
        // 查询房间
        getDataRoom();
        // 数据更新handler
        handlers = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes: 0 shows the progress dialog, 1 fills the room spinner, 2 shows the server
                // error and closes the screen, 17 toasts the server error, 3 reports no data, and
                // 4 passes the fee list on to MyHandler.
                switch (msg.what) {
                    // 启动进度条
                    case 0:
                        startProgressDialog();
                        break;
                    case 2:
                        // The dialog's button both dismisses the progress dialog and finishes the
                        // activity, so this error ends the screen once the user confirms.
                        new AlertDialog.Builder(Arrearage_History_Quiry.this)
                                .setTitle(result + "")
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                stopProgressDialog();
                                                finish();
                                            }
                                        }).show();

                        layone.setVisibility(View.GONE);
                        stopProgressDialog();
                        break;
                    case 17:
                        Toast.makeText(Arrearage_History_Quiry.this, result
                                + "", 3000).show();
                        stopProgressDialog();
                        break;
                    case 1:
                        // 取出room列表防止装入room的name
                        listroom = new ArrayList<String>();
                        // Names are copied in roomlist order so that spinner position i refers to
                        // roomlist.get(i) in GetRoom.
                        for (int i = 0; i < roomlist.size(); i++) {
                            listroom.add(roomlist.get(i).getRoomname());
                        }

                        // getInfo sends what 1 only after finding roomlist non-empty; the
                        // selection listener below is attached whether or not this check passes.
                        if (listroom.size() > 0) {
                            roomsp.setList(listroom);
                            adapter = new ArrayAdapter<String>(
                                    Arrearage_History_Quiry.this,
                                    R.layout.myspinner, listroom);
                            progres.setVisibility(View.GONE);
                            roomsp.setVisibility(View.VISIBLE);
                            // 将adapter 添加到spinner中
                            roomsp.setAdapter(adapter);
                        }
                        // 添加事件Spinner事件监听
                        roomsp.setOnItemSelectedListener(new GetRoom());
                        stopProgressDialog();
                        break;
                    case 3:
                        Toast.makeText(Arrearage_History_Quiry.this, "没有相关数据",
                                3000).show();
                        layone.setVisibility(View.GONE);
                        stopProgressDialog();
                        break;
                    case 4:
                        // The list travels in a Bundle so MyHandler receives it with the message
                        // instead of reading the shared field; the progress dialog is stopped here
                        // and again by MyHandler.
                        Message msgs = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) arrelist);
                        msgs.setData(bundle);
                        handler.sendMessage(msgs);
                        stopProgressDialog();
                        break;
                }
            }

        };
        // Created on the thread running setUpViewAndData, so MyHandler's view updates run on that
        // thread.
        handler = new MyHandler();
    }

    /**
     * Looks up the views, wires the back button and row clicks, and reads the query's date range
     * from the launching intent.
     */
    public void findViews() {
        roomsp = (CustomerSpinner) findViewById(R.id.spinnerhistory);
        progres = (ProgressBar) findViewById(R.id.spinnerhistorys);

        layone = (LinearLayout) findViewById(R.id.layone);

        intent = new Intent();
        intent = getIntent();
        ymd = intent.getStringExtra("ymd");
        endymd = intent.getStringExtra("endymd");
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txttitle = (TextView) findViewById(R.id.txtname);
        txttitle.setText("欠费记录查询");
        mGridView = (ListView) findViewById(R.id.gridview);

        // A transparent selector hides the press highlight, and a null divider removes the lines
        // between rows.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setDivider(null);
        mGridView.setOnItemClickListener(new ClickItem());

        clientCodeView = (ClientCodeView) findViewById(R.id.changecode);
    }

    /*
     * 获取房间
     */
    public void getDataRoom() {

        getRooms();

    }

    /*
     * 获得房间
     */
    public void getRooms() {
        // Builds the request for the user's houses from the static user id and token; the reply is
        // handled as request kind 1 by getValue and getInfo.
        nameSpace = "http://tempuri.org/";
        methodName = "GetUserHouses";
        String userid = StaticBean.USERID;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramss = jsonObject.toString();
        getValue(StaticBean.URL, nameSpace, methodName, paramss, 1);

    }

    /*
     * 获取webservice返回的值
     */
    public void getValue(final String urls, final String nameSpaces,
            final String methodNames, final String paramss, final int num) {

        // Runs the blocking web service call off the main thread; num selects the kind of request,
        // 1 for houses and 2 for fee history, and decides where failures are reported.
        new Thread(new Runnable() {
            public void run() {
                try {
                    valcity = WebServiceUtil.CallWebService(urls, nameSpaces,
                            methodNames, paramss);
                    // The reply is logged as text, so a null reply still reaches the "no data"
                    // branch.
                    Log.i("qfjl", valcity + "");
                    if (valcity != null) {
                        JSONObject jsonObject = new JSONObject(valcity);
                        // optString returns an empty string for a missing key, so only a literal
                        // "true" counts as success and an absent flag is treated as failure.
                        String iSSuccess = jsonObject.optString("IsSuccess");
                        result = jsonObject.optString("ErrorMessage");
                        if (num == 1) {
                            if (iSSuccess.equals("true")) {
                                getInfo(valcity, num);
                            } else {
                                // A failed house request goes to MyHandler rather than handlers;
                                // with no list in the message, MyHandler's what-2 branch fills the
                                // spinner with a single all-houses entry.
                                handler.sendEmptyMessage(2);

                            }
                        } else {
                            if (iSSuccess.equals("true")) {
                                getInfo(valcity, num);
                            } else {
                                // A failed fee request goes to handlers with what 17, which shows
                                // the server's message.
                                handlers.sendEmptyMessage(17);

                            }
                        }
                    } else {
                        handlers.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a reply that is not valid JSON, is reported as no
                    // data.
                    handlers.sendEmptyMessage(3);
                }
            }
        }).start();

    }

    /*
     * 取得集合
     */
    public void getInfo(final String str, final int num) {
        // Parsing runs on a further thread, so results reach the views only through handler
        // messages.
        new Thread(new Runnable() {
            public void run() {
                try {

                    switch (num) {
                    // 获取room
                    case 1:

                        roomlist = new ArrayList<RoomBean>();
                        // The value returned by SQTUtil replaces the list assigned just above; a
                        // null return throws on size() and is reported as no data.
                        roomlist = SQTUtil.getRoom(str);
                        if (roomlist.size() > 0) {
                            handlers.sendEmptyMessage(1);
                        } else {
                            handlers.sendEmptyMessage(3);
                        }

                        break;
                    case 2:
                        // 获取欠费信息
                        arrelist = new ArrayList<ArrearageBean>();
                        // As with roomlist, the parsed list replaces the empty one; a non-empty
                        // list is announced with what 4.
                        arrelist = SQTUtil.getHistory(str);
                        if (arrelist.size() > 0) {
                            handlers.sendEmptyMessage(4);
                        } else {
                            handlers.sendEmptyMessage(3);
                        }

                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handlers.sendEmptyMessage(3);
                }
            };
        }).start();

    }

    // listVIew自适应
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        // Each row is built and measured, and the heights are summed plus one divider per gap; for
        // example three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目

            // No recycled view is passed, so every row is inflated anew just for measuring;
            // measure(0, 0) gives both dimensions an unspecified limit so each row reports its own
            // size.
            View listItem = listAdapter.getView(i, null, listView);

            listItem.measure(0, 0); // 计算子项View 的宽高

            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // With n rows there are n - 1 gaps; an adapter with zero rows would yield minus one
        // divider height, and the only call here follows a check that the list is non-empty.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度

        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);

    }

    /*
     * 点返回
     */
    class ClickBack implements View.OnClickListener {
        public void onClick(View paramView) {
            finish();
        }
    }

    /*
     * 房间选择事件
     */
    class GetRoom implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // arg2 is the selected spinner position; it indexes roomlist, which holds either the
            // parsed houses or MyHandler's single all-houses entry.
            roomid = roomlist.get(arg2).getRoomid();
            getData();
        }

        @Override
        public void onNothingSelected(AdapterView<?> paramAdapterView) {
        }
    }

    /*
     * 查询欠费记录
     */
    public void getData() {

        // The progress message is sent from a new thread, but handlers delivers it on the main
        // thread, so the dialog appears while the request below starts.
        new Thread(new Runnable() {
            public void run() {

                handlers.sendEmptyMessage(0);
            }
        }).start();

        nameSpace = "http://tempuri.org/";
        methodName = "GetFeeHistory";
        String userid = StaticBean.USERID;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("UserToken", StaticBean.UserToken);
            // roomid is the selected house, or "0" for the all-houses entry.
            jsonObject.put("HouseId", roomid);
            jsonObject.put("StartDate", ymd);
            jsonObject.put("EndDate", endymd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramss = jsonObject.toString();
        // Kind 2 routes the reply to getInfo's fee-history branch and reports a failed reply with
        // the toast (what 17) rather than the closing dialog.
        getValue(StaticBean.URL, nameSpace, methodName, paramss, 2);
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = new Bundle();
            data = msg.getData();

            // The list is present only in messages forwarded by handlers' case 4; a failed house
            // request (what 2) carries no data and so reaches the else branch.
            List<ArrearageBean> list = (List<ArrearageBean>) msg.getData()
                    .getSerializable("list");
            if (list != null && list.size() > 0) {

                adapters = new Arrearage_History_Adapter(
                        Arrearage_History_Quiry.this, list);
                // A new adapter is built for each result, then the ListView is sized to all its
                // rows and the result block is shown.
                mGridView.setAdapter(adapters);

                // 设置listView的高度.--------------------
                setListViewHeightBasedOnChildren(mGridView);
                layone.setVisibility(View.VISIBLE);
            } else {
                // Only what 2, from a failed house request, builds the all-houses entry; any other
                // empty message reports no data.
                if (msg.what == 2) {
                    listroom = new ArrayList<String>();
                    listroom.add("全部房间");
                    if (listroom.size() > 0) {
                        roomsp.setList(listroom);
                        adapter = new ArrayAdapter<String>(
                                Arrearage_History_Quiry.this, R.layout.myspinner,
                                listroom);
                        progres.setVisibility(View.GONE);
                        roomsp.setVisibility(View.VISIBLE);
                        // 将adapter 添加到spinner中
                        roomsp.setAdapter(adapter);

                    }
                    // roomlist is rebuilt to match the spinner's single entry, so GetRoom's
                    // position 0 yields house id "0".
                    roomlist = new ArrayList<RoomBean>();
                    RoomBean roombean = new RoomBean();
                    roombean.setRoomid("0");
                    roombean.setRoomname("全部房间");
                    roomlist.add(roombean);
                    // 添加事件Spinner事件监听
                    roomsp.setOnItemSelectedListener(new GetRoom());
                } else {
                    Toast.makeText(Arrearage_History_Quiry.this, "没有相关数据",
                            3000).show();
                    layone.setVisibility(View.GONE);
                }
            }
            stopProgressDialog();
        }

    }

    /*
     * 列表项的点击事件
     */
    class ClickItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // arg2 indexes arrelist, the most recently parsed fee list, and each field of the
            // tapped record is copied into the extras.
            intent.setClass(Arrearage_History_Quiry.this,
                    Arrearage_History_Info_Show.class);
            intent.putExtra("billNo", arrelist.get(arg2).getBillNo());
            intent.putExtra("houseNumber", arrelist.get(arg2).getHouseNumber());
            intent.putExtra("tollItem", arrelist.get(arg2).getTollItem());
            intent.putExtra("shouldDate", arrelist.get(arg2).getShouldDate());
            intent.putExtra("calcDate", arrelist.get(arg2).getCalcDate());
            intent.putExtra("baseAmount", arrelist.get(arg2).getBaseAmount());
            intent.putExtra("lateFee", arrelist.get(arg2).getLateFee());
            intent.putExtra("amount", arrelist.get(arg2).getAmount());
            intent.putExtra("HasPayAmount", arrelist.get(arg2).getHasPayAmount());
            intent.putExtra("PayState", arrelist.get(arg2).getPayState());
            // With CLEAR_TOP, any activities above an existing instance of the target in the task
            // are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
