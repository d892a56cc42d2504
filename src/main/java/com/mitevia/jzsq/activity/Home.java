/*
 * Shows a paged list of news items for one category and marks the items the user has opened.
 * setUpViewAndData reads the "type" extra, binds views and then requests page 0. getDatas builds a
 * JSON request, getValue sends it on a worker thread, and getUrl parses the reply on another
 * thread into lists, ListTital and posted message codes. The handle Handler applies those codes on
 * the main thread, either replacing or appending listshows and refreshing the adapter. Pulling the
 * header reloads page 0 and pulling the footer asks for the next page. When CommonUtils.pageNameBl
 * matches and no type is given, a filter panel adds a time range, a category and a keyword to each
 * request.
 */
package com.mitevia.jzsq.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentOneAdapter;
import com.mitevia.jzsq.adapter.HomeAdapter;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.HouseRentBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClearEditText;
import com.lanvezo.view.NoScrollGridView;
import com.lanvezo.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and for every filter panel control, all
 * dispatched by view id in onClick.
 */
public class Home extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the server's ErrorMessage from the latest reply. It is written on the worker thread
     * before message 2 is posted, so the toast for that message reads the current text.
     */
    private String result = null;
    /**
     * Holds the raw reply string of the most recent web service call.
     */
    private String valcity = null;

    public static boolean up;

    private ListView mListview;
    private HomeAdapter adapter;
    private List<String> list;
    private List<String> urllist;
    /**
     * Holds the page just parsed by getUrl's worker thread and is replaced on each successful
     * reply; the Msg_Refresh_Page_Show branch copies it into listshows.
     */
    private List<HomeBean> lists;

    private ClearEditText clearEditText;
    private TextView MixTime, MaxTime;
    private CheckBox cboremacc;
    /**
     * The codes 20 and 21 sit beside the literal codes 0, 2, 3, 5, 6, 7 and 8 that handle also
     * switches on, so every code must stay distinct from the others.
     */
    private static final int Msg_No_More_Data = 20;

    private static final int Msg_Refresh_Page_Show = 21;


    private PullToRefreshView pullToRefreshView;

    private ImageButton btnback;
    /**
     * These values are compared with the "type" intent extra to choose the title, and type itself
     * is sent as typeName in each request.
     */
    public static final String SHEQU_ZIXUN = "sqzx";//社区资讯
    public static final String ZHENFU_SHIWU = "zfsw";//政府事务
    public static final String XINWEN_REDIAN = "xwrd";//新闻热点
    public static final String TONGZHI_GONGGAO = "tzgg";//通知公告
    public static final String ZAISHOU_LOUPAN = "sk_zslp";//在售楼盘
    public static final String SHEQU_HUODONG = "sqhd";//社区活动
    public static final String WENXIN_TISHI = "wxts";//温馨提示
    public static final String ZAISHOU_XIANGMU = "zsxm";//在售项目
    public static final String NaJin_SHEQU_HUODONG = "bl_sqhd";//园区活动

    /**
     * Zero-based page number sent as pageNumber. It is reset to 0 by a header pull, a search or a
     * filter change, raised by a footer pull, and lowered again when the device is offline.
     */
    private int page;
    private TextView txtname;
    private TextView txtright, txttop1;
    private EditText edtmail, edtpwd;
    private Intent intent;
    private HomeBean home;
    private String nameSpace, methodName;
    private Button bt_Ture;
    private String title;

    /**
     * Main-thread handler that the worker threads in getValue and getUrl post their result codes
     * to.
     */
    public Handler handle;
    /**
     * Receives only code 3, which getValue posts when a call or its parsing fails.
     */
    private MyHandler handler;
    private CustomProgressDialog progressDialog;

    private NotificationManager nm;
    private UpdateManager mUpdateManager;
    private static final String TAG = "Home";

    /**
     * Backing list of the adapter created by a page-0 load; ClickItem indexes into it by row
     * position.
     */
    private List<HomeBean> listshows = new ArrayList<HomeBean>();

    /**
     * Null when the extra is missing. Both findViews and getDatas treat null or empty as the
     * general feed that can show the filter panel.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // getIntents must run before findViews, because findViews uses type to choose the title
        // and to decide whether to bind the filter panel. handle must exist before getDatas,
        // because getValue's thread posts to it at once.
        setContentView(R.layout.home);
        getIntents();
        findViews();
        handler = new MyHandler();
        // Code 3 opens the progress dialog at the start of every request. Code 2 shows the
        // server's error message and closes the dialog. Codes 7 and 8 come from the
        // pull-to-refresh listeners.
        handle = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(Home.this, "账号和密码不能为空！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(Home.this, "" + result, Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                        break;
                    case 3:
                        startProgressDialog();
                        break;
                    case 5:
                        finish();
                        break;
                    case 6:
                        listshows.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        Toast.makeText(Home.this, "暂时没有数据", Toast.LENGTH_SHORT).show();
                        stopProgressDialog();
                        break;
                    case 7:
                        // A header pull always restarts at page 0, so the Msg_Refresh_Page_Show
                        // branch later replaces the list instead of appending to it.
                        page = 0;
                        getDatas();
                        break;
                    case 8:
                        // The page number is raised before the request is built. If getDatas finds
                        // no network it lowers the number again, so a footer pull from page 2 asks
                        // for page 3, and when offline page goes back to 2.
                        page = page + 1;
                        getDatas();
                        break;
                    case Msg_Refresh_Page_Show:
                        stopProgressDialog();
                        LogUtil.e("-----handleMessage-------Msg_Refresh_Page_Show----lists:  " + lists);
                        // Page 0 replaces the shown list and builds a new adapter. Later pages
                        // append to listshows and reuse the existing adapter, creating it if no
                        // first page has done so yet.
                        if (page == 0) {
                            listshows.clear();
                            refreshRead(lists);
                            listshows.addAll(lists);
                            adapter = new HomeAdapter(Home.this, listshows);
                            mListview.setAdapter(adapter);
                            pullToRefreshView.onHeaderRefreshComplete();
                        } else {
                            listshows.addAll(lists);
                            if (adapter == null) {
                                adapter = new HomeAdapter(Home.this, listshows);
                                mListview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            pullToRefreshView.onFooterRefreshComplete();
                        }
                        break;
                    case Msg_No_More_Data:
                        // Closes the footer spinner without touching listshows, so the rows
                        // already loaded stay on screen.
                        stopProgressDialog();
                        ToastUtil.toastShort(Home.this, "所有数据已加载完毕");
                        pullToRefreshView.onFooterRefreshComplete();
                        break;
                }
            }

            ;
        };
        // The first request uses page 0, the field's default value.
        getDatas();
        ApplicationManager.pushActivity(this);
    }

    @Override
    protected void onResume() {
        // Re-applies the read flags on return from the detail screen. ClickItem saves the ID
        // before it starts that screen, so the opened item shows as read here. refreshRead only
        // sets flags to true and never clears one.
        super.onResume();
        if (adapter != null) {
            refreshRead(adapter.getList());
            adapter.notifyDataSetChanged();
        }
    }

    private void getIntents() {
        type = getIntent().getStringExtra("type");
    }

    public void findViews() {
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltoreferesh);
        mListview = (ListView) findViewById(R.id.zixun_listview);

        mListview.setOnItemClickListener(new ClickItem());

        intent = new Intent();
        txtname = (TextView) findViewById(R.id.txtname);
        btnback = (ImageButton) findViewById(R.id.top_img_back);

        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        // With no type, the default title is used. The filter panel views are bound only when
        // pageNameBl matches the package string it is given; otherwise lyXuan and its siblings
        // stay null, and the back paths check lyXuan for null before using it.
        if (TextUtils.isEmpty(type)) {
            title = "社区资讯";
            if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
                title = "通知资讯";
                rl_NJ = (LinearLayout) findViewById(R.id.rl_NJ);
                rl_NJ.setVisibility(View.VISIBLE);
                lyXuan = (LinearLayout) findViewById(R.id.lyXuan);
                lyOwn = (LinearLayout) findViewById(R.id.lyOwn);
                tvTimeSelect = (TextView) findViewById(R.id.tvTimeSelect);
                tvTimeSelect.setOnClickListener(this);
                tvTitalSelect = (TextView) findViewById(R.id.tvTitalSelect);
                tvTitalSelect.setOnClickListener(this);

                tvDismiss = (TextView) findViewById(R.id.tvDismiss);
                tvDismiss.setOnClickListener(this);
                bt_Ture = (Button) findViewById(R.id.bt_Ture);
                bt_Ture.setOnClickListener(this);
                MixTime = (TextView) findViewById(R.id.tv_MixTime);
                MixTime.setOnClickListener(this);
                MaxTime = (TextView) findViewById(R.id.tv_MaxTime);
                MaxTime.setOnClickListener(this);
                gvOther = (NoScrollGridView) findViewById(R.id.gvOther);
                // ChonType records which tab opened the grid: 0 for time and 1 for category. A
                // time entry's id equals its index, so tapping "近一个月" at position 2 sets getTimePs
                // to 2, clears any custom dates and reloads page 0. A category entry's id is the
                // server ID, and "全部" uses 0.
                gvOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        goneview();
                        page = 0;
                        switch (ChonType) {
                            case 0:
                                if (position < 4) {
                                    MixTime.setText("");
                                    MaxTime.setText("");
                                }
                                getTimePs = ListTime.get(position).getId();
                                tvTimeSelect.setText(ListTime.get(position).getName());
                                tvTimeSelect.setTextColor(getResources().getColor(R.color.blue));
                                getDatas();
                                break;
                            case 1:
                                getTitalPs = ListTital.get(position).getId();
                                tvTitalSelect.setText(ListTital.get(position).getName());
                                tvTitalSelect.setTextColor(getResources().getColor(R.color.blue));
                                getDatas();
                                break;
                        }
                    }
                });
                // These four labels take the time ids 0 to 3 in this order. The custom range set
                // by bt_Ture uses 4, the next free id.
                TimeListSt.add("全部");
                TimeListSt.add("近一周");
                TimeListSt.add("近一个月");
                TimeListSt.add("近半年");
                clearEditText = (ClearEditText) findViewById(R.id.edt_search);
                // On the search action the keyboard is hidden, and non-empty text reloads page 0,
                // which getDatas sends as Key; empty text shakes the field instead. The listener
                // returns true for every action, so the editor's own handling never runs.
                clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//修改回车键功能
                            // 先隐藏键盘
                            if (getCurrentFocus() != null)
                                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(clearEditText.getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                            if (!TextUtils.isEmpty(v.getText())) {
                                page = 0;
                                getDatas();
                            } else {
                                clearEditText.setShakeAnimation();
                            }
                            return true;
                        }
                        return true;
                    }
                });
            }
        } else {
            // A type that matches none of the constants leaves title null. saveRead then stores
            // nothing, because title is the preferences key for read state.
            if (type.equals(ZHENFU_SHIWU))
                title = "政府事务";
            if (type.equals(XINWEN_REDIAN))
                title = "新闻热点";
            if (type.equals(TONGZHI_GONGGAO)) {
                title = "通知公告";
                if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
                    title = "资讯公告";
                }
            }
            if (type.equals(ZAISHOU_LOUPAN))
                title = "在售楼盘";
            if (type.equals(SHEQU_HUODONG))
                title = "社区活动";
            if (type.equals(WENXIN_TISHI))
                title = "温馨提示";
            if (type.equals(ZAISHOU_XIANGMU))
                title = "在售项目";
            if (type.equals(NaJin_SHEQU_HUODONG))
                title = "园区活动";
        }

        txtname.setText(title);
        txttop1 = (TextView) findViewById(R.id.top_1);
        btnback.setOnClickListener(this);

        try {
            // The package name is only written to the log; a lookup failure is printed and the
            // screen carries on.
            String packageName = getPackageManager().getPackageInfo(getPackageName(),  //传0代表获得基本的信息
                    0).packageName;
            Log.i("packagename", packageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 设置翻新监听
        pullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // A header pull goes through code 7 so that page is reset to 0 before
                        // loading; a footer pull posts code 8 to move to the next page.
                        handle.sendEmptyMessage(7);
                    }
                });
        // 设置加载更多监听
        pullToRefreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        handle.sendEmptyMessage(8);
                    }
                });

    }

    public void getDatas() {
        // Offline, both spinners are closed, because either pull may have started this call. page
        // is lowered once so the same page is asked for again on the next pull, but never below 0.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
            if (page > 0) {
                page--;
            }
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "GetNewsList";
        // For the general feed, the alternate method name is used when pageNameBl matches.
        if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
            if (TextUtils.isEmpty(type)) {
                methodName = "GetNewsListByNajin";
            }
        }
        int userId = 0;
        // userId stays 0 when StaticBean.USERID is empty.
        if (!TextUtils.isEmpty(StaticBean.USERID)) {
            userId = Integer.valueOf(StaticBean.USERID);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
            object.put("UserToken", StaticBean.UserToken);
            // org.json's put removes the key when the value is null, so a missing type leaves
            // typeName out of the request.
            object.put("typeName", type);
            object.put("pageNumber", page);
            object.put("communityID", CommonUtils.getClientCodeCommunityId(this));

            if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity")) {
                if (TextUtils.isEmpty(type)) {
                    if (TextUtils.isEmpty(type)) {
                        // The value 0 for CategoryID or TimeType is the "全部" entry. StartTime and
                        // EndTime are sent only when both dates are set, so a single date is never
                        // sent.
                        object.put("CategoryID", getTitalPs);
                        object.put("TimeType", getTimePs);
                        if (!TextUtils.isEmpty(clearEditText.getText().toString())) {
                            object.put("Key", clearEditText.getText().toString());
                        }
                        if (!TextUtils.isEmpty(MixTime.getText().toString()) && !TextUtils.isEmpty(MaxTime.getText().toString())) {
                            object.put("StartTime", MixTime.getText().toString());
                            object.put("EndTime", MaxTime.getText().toString());

                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String josnString = object.toString();
        // Code 2 makes getUrl parse the reply as a news page plus a category list.
        getValue(StaticBean.URL, nameSpace, methodName, josnString, 2);

    }

    private void getUrlData() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "GetNewsPics";
        String userId = "";
        userId = StaticBean.USERID;

        JSONObject object = new JSONObject();
        try {

            object.put("userid", userId);
            object.put("UserToken", StaticBean.UserToken);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        String josnString = object.toString();

        System.out.println(josnString + "-----------------------------");
        getValue(StaticBean.URL, nameSpace, methodName, josnString, 1);
    }

    /**
     * The service call runs off the main thread, and the handlers carry the outcome back.
     * IsSuccess is compared as the text "true", and optString yields an empty string when the key
     * is missing, so such a reply takes the message-2 path. A null reply or a parse error goes to
     * handler instead.
     */
    private void getValue(final String url, final String namespace, final String method, final String key, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handle.sendEmptyMessage(3);
                try {
                    valcity = WebServiceUtil.CallWebService(url, namespace, method, key);
                    if (valcity != null) {
                        try {
                            JSONObject object = new JSONObject(valcity);
                            String isSuccess = object.optString("IsSuccess");
                            result = object.optString("ErrorMessage");
                            if (isSuccess.equals("true")) {
                                getUrl(valcity, num);
                            } else {
                                handle.sendEmptyMessage(2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // That empty message carries no "list" in its data, so MyHandler shows
                            // the load-failure toast and closes the dialog and both spinners.
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();

    }

    /**
     * The reply is parsed on another worker thread, and the results reach the UI only through
     * handle. For code 2, the page's messages are posted before the category list is read, so a
     * reply without "CategoryList" still updates the list; getJSONArray then throws, and the
     * exception is printed.
     */
    public void getUrl(final String str, final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (num == 1) {
                    if (str != null) {
                        try {
                            JSONObject object = new JSONObject(str);
                            JSONArray array = object.getJSONArray("List");
                            list = new ArrayList<String>();
                            urllist = new ArrayList<String>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object2 = array.getJSONObject(i);
                                list.add(object2.optString("PicUrl"));
                                urllist.add(object2.optString("LinkUrl"));
                            }
                            if (list.size() > 0) {
                                handle.sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }else if (num == 2){
                    try {
                        // Whatever HomeUtils.getCity returns replaces lists before any message is
                        // posted, so the handler reads this reply's page.
                        lists = HomeUtils.getCity(str);
                        if (lists != null && lists.size() > 0) {
                            handle.sendEmptyMessage(Msg_Refresh_Page_Show);
                        } else {
                            // An empty result past the first page only means paging has ended and
                            // keeps what is shown. On page 0 it means the query matched nothing,
                            // so message 6 empties the shown list and refreshes the adapter.
                            if (page != 0) {
                                handle.sendEmptyMessage(Msg_No_More_Data);
                            } else {
                                // listshows is cleared and the adapter is notified on the main
                                // thread by message 6.
                                handle.sendEmptyMessage(6);
                            }
                        }
                        JSONObject object = new JSONObject(str);
                        JSONArray array = object.getJSONArray("CategoryList");
                        // The categories are rebuilt with a leading "全部" entry of id 0 only when
                        // the server sends at least one category; an empty array keeps the
                        // previous entries.
                        if (array.length() > 0) {
                            ListTital.clear();
                            HouseRentBean bl1 = new HouseRentBean();
                            bl1.setName("全部");
                            bl1.setId(0);
                            ListTital.add(bl1);
                            JSONObject object1 = null;
                            for (int i = 0; i < array.length(); i++) {
                                object1 = array.getJSONObject(i);
                                HouseRentBean bl = new HouseRentBean();
                                bl.setName(object1.optString("Name"));
                                bl.setId(object1.optInt("ID", 0));
                                ListTital.add(bl);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        }).start();


    }

    @Override
    protected void onDestroy() {
        // Drops the messages already queued on handle when the activity is destroyed.
        handle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // setCompoundDrawables uses each drawable's current bounds, so the bounds are set to the
        // intrinsic size first; back is the arrow for an open panel and front the one for a closed
        // panel.
        Drawable back = getResources().getDrawable(R.drawable.xiala2);
        Drawable front = getResources().getDrawable(R.drawable.xiala1);
        back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
        front.setBounds(0, 0, front.getMinimumWidth(), front.getMinimumHeight());
        switch (v.getId()) {
            case R.id.top_img_back:
                // With the panel open, the back button first closes the panel; a second press
                // finishes the screen.
                if (CommonUtils.pageNameBl(this, "com.lanvezo.NJactivity") && lyXuan != null && lyXuan.getVisibility() == View.VISIBLE) {
                    goneview();
                } else {
                    finish();
                }
                break;
            case R.id.tvTimeSelect:
                // The time grid is rebuilt from TimeListSt each time it opens, and the adapter is
                // given the current getTimePs. lyOwn is shown only for this tab and hidden for the
                // category tab.
                if (lyXuan.getVisibility() != View.VISIBLE) {
                    tvTimeSelect.setCompoundDrawables(null, null, back, null);
                    tvTimeSelect.setTextColor(getResources().getColor(R.color.blue));
                    lyXuan.setVisibility(View.VISIBLE);
                    lyOwn.setVisibility(View.VISIBLE);
                    ChonType = 0;
                    ListTime.clear();
                    HouseRentBean ld;
                    for (int i = 0; i < TimeListSt.size(); i++) {
                        ld = new HouseRentBean();
                        ld.setName(TimeListSt.get(i));
                        ld.setId(i);
                        ListTime.add(ld);
                    }
                    HouseRentOneAdapter hd = new HouseRentOneAdapter(this, ListTime, getTimePs);
                    gvOther.setAdapter(hd);
                    hd.notifyDataSetChanged();

                } else {
                    goneview();
                }
                break;
            case R.id.tvTitalSelect:
                if (lyXuan.getVisibility() != View.VISIBLE) {
                    // The category tab won't open until a reply has filled ListTital.
                    if (ListTital.size() == 0) {
                        Toast.makeText(this, "暂未获取到新闻主题", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tvTitalSelect.setCompoundDrawables(null, null, back, null);
                    tvTitalSelect.setTextColor(getResources().getColor(R.color.blue));
                    lyXuan.setVisibility(View.VISIBLE);
                    lyOwn.setVisibility(View.GONE);
                    ChonType = 1;
                    HouseRentOneAdapter hd = new HouseRentOneAdapter(this, ListTital, getTitalPs);
                    gvOther.setAdapter(hd);
                    hd.notifyDataSetChanged();

                } else {
                    goneview();
                }
                break;
            case R.id.bt_Ture:
                // Both dates must be filled in. getTimePs is set to 4, the id after the four
                // presets, and getDatas then sends StartTime and EndTime.
                if (TextUtils.isEmpty(MixTime.getText()) || TextUtils.isEmpty(MaxTime.getText())) {
                    Toast.makeText(this, "自定义开始日期和结束日期不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                goneview();
                getTimePs = 4;
                page = 0;
                tvTimeSelect.setText("自定义");
                tvTimeSelect.setTextColor(getResources().getColor(R.color.blue));
                getDatas();
                break;

            case R.id.tvDismiss:
                goneview();

                break;
            case R.id.tv_MaxTime:
                // The end date dialog gets the start date text, while the start date dialog gets
                // an empty string.
                CommonUtils.showIntervalDateTimeDialog(MaxTime, this, MixTime.getText().toString());
                break;

            case R.id.tv_MixTime:
                CommonUtils.showIntervalDateTimeDialog(MixTime, this, "");
                break;


        }
    }

    /**
     * getTimePs holds the time id from 0 to 4 and is sent as TimeType. getTitalPs holds the
     * selected category's server ID, with 0 for all, and is sent as CategoryID.
     */
    private int getTimePs = 0;
    private int getTitalPs = 0;
    //　需求查询选取项
    private LinearLayout lyXuan, lyOwn;
    private TextView tvTimeSelect, tvTitalSelect, tvDismiss;
    private NoScrollGridView gvOther;
    /**
     * Set to 0 or 1 by the tab that last opened the grid, and -1 before any tab has been opened.
     */
    private int ChonType = -1;
    List<String> TimeListSt = new ArrayList<String>();
    List<String> TitalListSt = new ArrayList<String>();
    private List<HouseRentBean> ListTime = new ArrayList<HouseRentBean>();
    /**
     * Rebuilt by getUrl on each successful list reply and shown as the category grid.
     */
    private List<HouseRentBean> ListTital = new ArrayList<HouseRentBean>();
    private LinearLayout rl_NJ;

    /**
     * Hides the panel and resets both tab arrows to the closed state. A tab turns grey only when
     * its value is 0 and its label doesn't contain "全部"; after "全部" is picked from the grid, its
     * label contains that text, so the tab stays blue.
     */
    private void goneview() {
        Drawable back = getResources().getDrawable(R.drawable.xiala2);
        Drawable front = getResources().getDrawable(R.drawable.xiala1);
        back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
        front.setBounds(0, 0, front.getMinimumWidth(), front.getMinimumHeight());
        lyXuan.setVisibility(View.GONE);
        lyOwn.setVisibility(View.GONE);
        if (getTimePs == 0 && !tvTimeSelect.getText().toString().contains("全部")) {
            tvTimeSelect.setTextColor(getResources().getColor(R.color.color666));
        } else {
            tvTimeSelect.setTextColor(getResources().getColor(R.color.blue));
        }
        tvTimeSelect.setCompoundDrawables(null, null, front, null);
        if (getTitalPs == 0 && !tvTitalSelect.getText().toString().contains("全部")) {
            tvTitalSelect.setTextColor(getResources().getColor(R.color.color666));
        } else {
            tvTitalSelect.setTextColor(getResources().getColor(R.color.blue));
        }
        tvTitalSelect.setCompoundDrawables(null, null, front, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回键先收起筛选面板
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // lyXuan is null when the panel was never bound, and then the back key simply
                    // finishes the screen.
                    if (lyXuan != null && lyXuan.getVisibility() == View.VISIBLE) {
                        goneview();
                    } else {
                        finish();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 刷新未读
    private void refreshRead(List<HomeBean> homeBeans) {
        if (homeBeans == null) {
            return;
        }

        // The stored string is read under the title key, so each list type has its own read
        // record.
        String spContent = SharedUtil.getSharedPreferences(this, title, "");

        for (int i = 0; i < homeBeans.size(); i++) {
            // Marks an item read when its ID appears as a whole entry in the stored string for
            // this title, matched between the "*" separators of the list built by saveRead.
            HomeBean homeBean = homeBeans.get(i);
            // For example, with the stored text "*12*40", the tested text is "*12*40*". An item
            // with ID 4 looks for "*4*" and isn't marked, while ID 40 finds "*40*" and is marked.
            if ((spContent + "*").contains("*" + homeBean.getContentID() + "*")) {
                homeBean.setRead(true);
            }
        }
    }

    // 保存已读
    private void saveRead(HomeBean homeBean) {

        if (TextUtils.isEmpty(title) || homeBean == null) {
            return;
        }
        String spContent = SharedUtil.getSharedPreferences(this, title, "");
        // Each open appends another "*" and ID, so "" becomes "*12" and then "*12*40". A repeated
        // open appends the same ID again, which the containment check in refreshRead still
        // matches.
        spContent += "*" + homeBean.getContentID();
        SharedUtil.saveSharedPreferences(this, title, spContent);
    }

    /**
     * Reads a serializable "list" from the message data. Every message sent to it here is empty,
     * and getData then returns an empty Bundle, so the failure toast branch runs and the spinners
     * and dialog close.
     */
    class MyHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = new Bundle();
            data = msg.getData();
            @SuppressWarnings("unchecked")
            List<HomeBean> list = (List<HomeBean>) data.getSerializable("list");
            if (list != null && list.size() > 0) {
                refreshRead(list);
                adapter = new HomeAdapter(Home.this, list);
                mListview.setAdapter(adapter);
            } else {
                Toast.makeText(Home.this, "加载失败！", Toast.LENGTH_SHORT).show();
            }
            stopProgressDialog();
            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();

        }

    }

    class ClickItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes listshows, the list shown after a page load. The item is recorded
            // as read before the detail screen starts, and the shared intent's "HomeBean" extra is
            // overwritten on each click.
            HomeBean homeBean = listshows.get(position);
            saveRead(homeBean);
            intent.setClass(Home.this, Home_Info_Show.class);
            intent.putExtra("HomeBean", homeBean);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
