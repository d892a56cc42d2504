/*
 * Shows a community service screen whose content comes from a web-service call. setUpViewAndData
 * sets the layout, hides the fixed sections in initView, registers a broadcast receiver and calls
 * initLiveService. That request returns JSON groups, which parseData turns into one titled grid
 * per group inside NajinView. Tapping a grid cell passes its item to ViewClickListener, which
 * picks a target screen by a substring of the item's name and sends logged-out users to
 * RegisterDialog. The two fee tiles follow the same login rule in onClick, and onKeyDown makes
 * back need a second press within two seconds before moving to the home screen.
 */
package com.mitevia.jzsq.activity.najin;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.Complaint;
import com.mitevia.jzsq.activity.ConvenientPhoneActivity;
import com.mitevia.jzsq.activity.PraiseActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.adapter.NaJinLifeServiceAdapter;
import com.mitevia.jzsq.adapter.ParkServiceAdapter;
import com.mitevia.jzsq.adapter.PaymentServiceAdapter;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.mitevia.jzsq.adapter.PolyServiceCarItemAdapter;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.NaJinEShopItem;
import com.mitevia.jzsq.bean.NaJinEShopItems;
import com.mitevia.jzsq.bean.NaJinEShopItemss;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNaJinActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = ServiceNaJinActivity.class.getSimpleName();
    /**
     * Created and registered in setUpViewAndData; onDestroy checks it for null before
     * unregistering.
     */
    private MyReceiver mReceiver;
    private MyGridView mGridViewPaymentService;
    private PolyServiceCarItemAdapter parkAdapter;
    private PaymentServiceAdapter paymentAdapter;
    private MyGridView mGridViewParkService;
    private ParkServiceAdapter polyAdapter;
    private ParkServiceAdapter doorAdapter;
    private PolyItemAdapter polyLifeAdapter;
    private MyGridView mGridView;
    private MyGridView mGridView_Life;
    private MyGridView mGridView_door;
    private TextView tvTitle;
    private View Topview;
    private View layTopMenu;
    private View layRemainMoney;
    private TextView tvRemainMoney;
    private View layArrearage;
    private TextView tvArrearageMoney;
    private View layJiaoFei;
    private View layYuJiaoFei;
    /**
     * Shared by ViewClickListener and onClick: each branch assigns it and startActivity reads it
     * right after, so its value only matters between those two steps.
     */
    private Intent intent;
    private View layPropertyService;
    private View layPaymentService;
    private View layParkService;
    private View layLifeService;
    private View tv_door;
    private LinearLayout NajinView;
    private List<IdNameBean> imgsShow = new ArrayList<IdNameBean>();//物业服务
    private List<Integer> imgsLifeShow = new ArrayList<Integer>();//生活服务
    private List<Integer> parkServiceList = new ArrayList<Integer>();//停车缴费服务
    private List<IdNameBean> doorList = new ArrayList<IdNameBean>();//门禁服务
    private List<PayBean> paymentServiceList = new ArrayList<PayBean>();//缴费服务
    private List<String> forbidUrls;
    /**
     * Groups from the last successful parse; each group's own list feeds the adapter of one grid
     * row.
     */
    private List<NaJinEShopItems> EShopList;

    private String nameSpace;
    private String methodName;
    private static final int Msg_Get_Service_Type_Success = 10;

    /**
     * Only what value 107 is handled: its obj, turned into text by string concatenation, is shown
     * as a short toast; every other code reaches the base handler unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 107:
                    // Concatenating with an empty string yields the text "null" when obj is null
                    // instead of throwing.
                    ToastUtil.toastShort(getApplicationContext(), msg.obj + "");
                    break;
                default:
                    break;
            }
            ;
            super.handleMessage(msg);
        }
    };
    private String valcity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; the layout, receiver and request work is done in setUpViewAndData.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.jz_activity_service);
        initView();

        // The receiver is registered for "service_type_changed" here and unregistered in
        // onDestroy. setUpViewAndData should run only once per instance, or the receiver is
        // registered twice.
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("service_type_changed");
        registerReceiver(mReceiver, filter);
        // Runs after initView so NajinView already exists when the response is parsed.
        initLiveService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // mReceiver is null when onCreate took the restart path, so it is only unregistered when
        // setUpViewAndData registered it.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initLiveService() {

        // With no network a toast is shown and no request is made, so no service rows are added.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CommunityId", CommonUtils.getClientCodeCommunityId(this));
            // FuncModuleId is sent as the fixed number 11; a JSONException here is only printed
            // and the request still goes out.
            jsonObject.put("FuncModuleId", 11);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Calls GetServiceTypesList at StaticBean.URL with the JSON text as its argument.
        WebServiceRequest queryRequest = new WebServiceRequest(StaticBean.URL,
                "http://tempuri.org/", "GetServiceTypesList",
                jsonObject.toString());
        queryRequest.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object object) {

                parseData(object.toString());
            }

            @Override
            public void onError(RequestException e) {
                ToastUtil.toastShort(ServiceNaJinActivity.this, "网络异常，请稍后再试");
            }
        });
        // Hands the request to the shared RequestManager instance; the result arrives later
        // through the callback above.
        RequestManager.getInstance().performRequest(queryRequest);
    }

    //解析数据
    private void parseData(String obj) {
        if (obj != null) {
            try {
                Gson gson = new Gson();
                Log.e("gpj", obj);
                // Gson maps the whole response to NaJinEShopItemss; any exception thrown while
                // parsing or building views is caught at the end and only printed, keeping
                // whatever rows were already added.
                NaJinEShopItemss result = gson.fromJson(obj, NaJinEShopItemss.class);
                // When the server reports failure its error message is toasted and nothing is
                // added.
                if (result.getSuccess()) {
                    EShopList = result.getList();
                    // NajinView is made visible only when at least one group arrives.
                    if (EShopList != null && EShopList.size() > 0) {
                        NajinView.setVisibility(View.VISIBLE);
                        // One row per group: three groups give three inflated item_najin_add_life
                        // views, each with its own title and grid, appended to NajinView in list
                        // order. Rows are appended rather than replaced, so each further call adds
                        // another full set.
                        for (int i = 0; i < EShopList.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.item_najin_add_life, null);
                            TextView itemName = (TextView) view.findViewById(R.id.itemName);
                            itemName.setText(EShopList.get(i).getName());
                            // Declared final so the anonymous listener below can reach this row's
                            // own grid.
                            final MyGridView mGridViewService = (MyGridView) view.findViewById(R.id.mGridViewService);
                            NaJinLifeServiceAdapter adapter = new NaJinLifeServiceAdapter(this, EShopList.get(i).getList());
                            mGridViewService.setAdapter(adapter);
                            mGridViewService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    NaJinEShopItem item = (NaJinEShopItem) mGridViewService.getAdapter().getItem(i);
                                    ViewClickListener(item);
                                }
                            });

                            NajinView.addView(view);
                        }

                    }
                } else {
                    ToastUtil.toastShort(this, result.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tests the name against eight keywords in a fixed order, and the first one contained wins.
     * For a matched keyword a logged-in user gets that screen and anyone else gets RegisterDialog.
     * A name matching no keyword opens Buy with no login check.
     */
    private void ViewClickListener(NaJinEShopItem item) {
        if (item.getName().contains("费用查询")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), Arrearage_Quiry.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("预缴物业费")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), PrepayPropertyFeeActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("缴停车费")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), PayParkFeeActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("月卡续费")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), MonthCardRechargeActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("物业报修")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), Repairs.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("投诉建议")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), Complaint.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("我要表扬")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), PraiseActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else if (item.getName().contains("便民电话")) {
            if (CommonUtils.isLogin()) {
                intent = new Intent(getApplicationContext(), ConvenientPhoneActivity.class);
                // Only this branch adds an extra, telling ConvenientPhoneActivity which entry
                // opened it.
                intent.putExtra("FormWhichAcivity", "ConvenientPhone");
            } else {
                intent = new Intent(getApplicationContext(), RegisterDialog.class);
            }

        } else {
            intent = new Intent(getApplicationContext(), Buy.class);
            // Buy receives the item's name under Tital and its URL under Url, with loadType left
            // empty.
            intent.putExtra("loadType", "");
            intent.putExtra("Tital", item.getName());
            intent.putExtra("Url", item.getUrl());
        }
        startActivity(intent);
    }

    private void initView() {

        Topview = findViewById(R.id.Topview);
        //获取当前控件的布局对象
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) Topview.getLayoutParams();
        // Topview is sized to the status bar height so the content below starts beneath it; the
        // cast requires Topview's parent to be a LinearLayout.
        param.height = BarUtils.getStatusBarHeight(this);//设置当前控件布局的高度
        Topview.setLayoutParams(param);//将设置好的布局参数应用到控件中
        layTopMenu = findViewById(R.id.layTopMenu);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        NajinView = (LinearLayout) findViewById(R.id.NajinView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("服务");
        layRemainMoney = findViewById(R.id.layRemainMoney);
        tvRemainMoney = (TextView) findViewById(R.id.tvRemainMoney);

        layArrearage = findViewById(R.id.layArrearage);
        tvArrearageMoney = (TextView) findViewById(R.id.tvArrearageMoney);

        layJiaoFei = findViewById(R.id.layJiaoFei);
        layJiaoFei.setOnClickListener(this);

        layYuJiaoFei = findViewById(R.id.layYuJiaoFei);
        layYuJiaoFei.setOnClickListener(this);
        layPaymentService = findViewById(R.id.layPaymentService);
        layParkService = findViewById(R.id.layParkService);
        layPropertyService = findViewById(R.id.layPropertyService);
        layLifeService = findViewById(R.id.layLifeService);
        tv_door = findViewById(R.id.tv_door);
        mGridViewPaymentService = (MyGridView) findViewById(R.id.mGridViewPaymentService);
        mGridViewParkService = (MyGridView) findViewById(R.id.mGridViewParkService);
        mGridView = (MyGridView) findViewById(R.id.mGridView);
        mGridView_Life = (MyGridView) findViewById(R.id.mGridView_Life);
        mGridView_door = (MyGridView) findViewById(R.id.mGridView_door);
        // All static sections are hidden, so on this screen only the server-driven rows in
        // NajinView and the two fee tiles are shown.
        layPropertyService.setVisibility(View.GONE);
        layLifeService.setVisibility(View.GONE);
        layParkService.setVisibility(View.GONE);
        tv_door.setVisibility(View.GONE);
        layPaymentService.setVisibility(View.GONE);
        mGridView_Life.setVisibility(View.GONE);

    }



    @Override
    public void onClick(View v) {
        // Only the two fee tiles register this listener in initView, so these are the only ids
        // handled.
        switch (v.getId()) {
            case R.id.layJiaoFei: {
                if (CommonUtils.isLogin()) {
                    intent = new Intent(getApplicationContext(), Arrearage_Quiry.class);
                } else {
                    intent = new Intent(getApplicationContext(), RegisterDialog.class);
                }
                startActivity(intent);
                break;
            }

            case R.id.layYuJiaoFei: {
                if (CommonUtils.isLogin()) {
                    intent = new Intent(getApplicationContext(), PrepayPropertyFeeActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), RegisterDialog.class);
                }
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    private long preTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            // Presses at 10,000 ms and 11,500 ms differ by 1,500, so the second one opens home;
            // presses at 10,000 and 12,500 differ by 2,500, so the hint shows again and preTime
            // moves forward.
            if (curTime - preTime > 2000) {
                ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
                preTime = curTime;
            } else {
                // Sends the user to the home screen with a HOME intent instead of finishing, so
                // this activity stays in its task.
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
