/*
 * Builds a services screen of tile grids for payment, parking, door access, property services and
 * shop entries. For the first four sections, the enabled tiles come from comma-separated code
 * strings read through SharedUtil. Each init method maps the codes it knows to drawable ids, skips
 * the rest, and hides its header and grid when nothing matches. onResume rebuilds every section;
 * for a logged-in user it also starts a background web-service call, and a main-thread Handler
 * writes the arrears and prepaid amounts from the reply into the payment beans, while the shop
 * grid is filled from a separate asynchronous request parsed with Gson. Tile clicks switch on the
 * drawable id held in each item view's tag to open the matching screen, and many entries send
 * users who are not logged in to RegisterDialog instead.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.Complaint;
import com.mitevia.jzsq.activity.ConvenientPhoneActivity;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.PraiseActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.SellingProjectActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireListActivity;
import com.mitevia.jzsq.adapter.LifeServiceAdapter;
import com.mitevia.jzsq.adapter.ParkServiceAdapter;
import com.mitevia.jzsq.adapter.PaymentServiceAdapter;
import com.mitevia.jzsq.adapter.PolyItemAdapter;
import com.mitevia.jzsq.adapter.PolyServiceCarItemAdapter;
import com.mitevia.jzsq.bean.EShopItem;
import com.mitevia.jzsq.bean.EShopItems;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.BarUtils;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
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

/**
 * The activity itself listens only to the two fee shortcut rows wired in initView; each grid gets
 * its own anonymous item listener.
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = ServiceActivity.class.getSimpleName();

    private static final int Msg_Get_Service_Type_Success = 10;

    private MyReceiver mReceiver;

    /**
     * mGridView shows the property-service tiles, mGridView_Life the shop entries and
     * mGridView_door the door tiles; each is filled by its own init method.
     */
    private MyGridView mGridView, mGridView_Life, mGridView_door;
    private MyGridView mGridViewParkService;
    private MyGridView mGridViewPaymentService;

    /**
     * polyAdapter, a ParkServiceAdapter, backs the property grid, while parkAdapter, a
     * PolyServiceCarItemAdapter, backs the parking grid; both are replaced with new instances on
     * every rebuild.
     */
    private ParkServiceAdapter polyAdapter;
    private PolyServiceCarItemAdapter parkAdapter;
    private PaymentServiceAdapter paymentAdapter;

    private PolyItemAdapter polyLifeAdapter;
    private ParkServiceAdapter doorAdapter;

    /**
     * Shared by every click handler; each handler assigns a new Intent before calling
     * startActivity, so extras from one tap never carry into the next.
     */
    private Intent intent;
    /**
     * imgsShow, parkServiceList, doorList and paymentServiceList are cleared at the start of their
     * init methods before refilling, so repeated onResume calls or broadcasts never stack
     * duplicate tiles.
     */
    private List<IdNameBean> imgsShow = new ArrayList<IdNameBean>();
    private List<Integer> imgsLifeShow = new ArrayList<Integer>();
    /**
     * Holds bare drawable ids rather than beans; the parking click handler switches on these same
     * ids, so the two places must stay in step.
     */
    private List<Integer> parkServiceList = new ArrayList<Integer>();
    private List<IdNameBean> doorList = new ArrayList<IdNameBean>();
    private List<PayBean> paymentServiceList = new ArrayList<PayBean>();

    private android.widget.TextView tvTitle;
    private View Topview;
    private View layRemainMoney;
    private TextView tvRemainMoney;
    private View layArrearage;
    private TextView tvArrearageMoney;
    private View layJiaoFei;
    private View layYuJiaoFei;

    private View layParkService;
    private View layPaymentService;
    private View layPropertyService;
    private View layLifeService;
    private View tv_door;

    /**
     * Screen width in pixels, read once in initView and handed to every grid adapter, so no init
     * method may run before initView.
     */
    private int displayWidth;

    private View layTopMenu;

    // 商城列表
    private List<EShopItem> EShopList;

    private String valcity;

    /**
     * Stored from each successful shop response and passed to Buy as an extra when a shop tile is
     * tapped.
     */
    private List<String> forbidUrls;

    /**
     * Written just before the worker thread starts and read inside it; they are always set to the
     * same constants, so a second call overwriting them does not change what an earlier thread
     * sends.
     */
    private String nameSpace;
    private String methodName;


    /**
     * Only delegates to the superclass; layout, views and the receiver are set up in
     * setUpViewAndData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // Must come before initView, because every findViewById there looks views up in this
        // layout.
        setContentView(R.layout.jz_activity_service);

        initView();

        mReceiver = new MyReceiver();
        // This filter is registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("service_type_changed");// 接收服务状态变化，动态刷新界面
        registerReceiver(mReceiver, intentFilter);
    }

    // 加载"缴费服务"
    private void initPaymentService() {
        this.paymentServiceList.clear();
        // A null or empty menu string skips parsing and leaves the list empty, so the section ends
        // up hidden below.
        String shareMenu = SharedUtil.getSharedPaymentMenu(
                getApplicationContext(), null);
        if (!TextUtils.isEmpty(shareMenu)) {
            // Codes become beans in input order: "02,01,99" gives [prepay bean of type 2, arrears
            // bean of type 1], and the unknown "99" adds nothing; a code listed twice gives two
            // tiles.
            String[] menuArray = shareMenu.split(",");
            for (int i = 0; i < menuArray.length; i++) {
                PayBean bean = new PayBean();
                if ("01".equals(menuArray[i])) {
                    bean.setPaymentNo(R.drawable.jz_qfjn_default);
                    // payType ties the bean to the reply fields in parseRemainMoneyInfo: type 1
                    // receives FeeAmount and type 2 receives PreBalance.
                    bean.setPayType(1);
                    this.paymentServiceList.add(paymentServiceList.size(), bean);
                } else if ("02".equals(menuArray[i])) {
                    bean.setPaymentNo(R.drawable.jz_yj_default);
                    bean.setPayType(2);
                    this.paymentServiceList.add(paymentServiceList.size(), bean);
                }

            }
        }
        // A new adapter is set on each rebuild; when no code matched, the header and the grid are
        // both hidden instead of showing an empty grid.
        if (this.paymentServiceList.size() > 0) {
            paymentAdapter = new PaymentServiceAdapter(this.displayWidth, this, this.paymentServiceList);
            mGridViewPaymentService.setAdapter(paymentAdapter);
            layPaymentService.setVisibility(View.VISIBLE);
            mGridViewPaymentService.setVisibility(View.VISIBLE);
        } else {
            layPaymentService.setVisibility(View.GONE);
            mGridViewPaymentService.setVisibility(View.GONE);
        }
    }

    // 加载"停车服务"
    private void initParkService() {
        this.parkServiceList.clear();
        String shareMenu = SharedUtil
                .getSharedParkServiceMenu(getApplicationContext(), null);
        if (!TextUtils.isEmpty(shareMenu)) {
            mGridView.setVisibility(View.VISIBLE);
            // Same code-to-tile mapping as the payment section, with codes 04, 05 and 06 here; for
            // example "06,04" gives [suoche, jiaotingchefei].
            String[] menuArray = shareMenu.split(",");
            for (int i = 0; i < menuArray.length; i++) {
                IdNameBean bean = new IdNameBean();
                if ("04".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_jtcf_default);
                    bean.setName("缴停车费");

                    // Only the drawable id goes into the list, and the parking click handler
                    // matches taps against jiaotingchefei, yuekaxufei and suoche, so these ids
                    // must equal its case labels.
                    parkServiceList.add(parkServiceList.size(),
                            R.drawable.jiaotingchefei);
                } else if ("05".equals(menuArray[i])) {
                    bean.setId(R.drawable.yuekaxufei);
                    bean.setName("月卡续费");
                    parkServiceList.add(parkServiceList.size(),
                            R.drawable.yuekaxufei);
                } else if ("06".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_sc_default);
                    bean.setName("锁车或解锁");
                    parkServiceList.add(parkServiceList.size(), R.drawable.suoche);
                }

            }
        }
        // An empty list hides the parking header and grid together, so the screen never shows a
        // titled but empty section.
        if (this.parkServiceList.size() > 0) {
            parkAdapter = new PolyServiceCarItemAdapter(this.displayWidth,
                    this, this.parkServiceList);
            mGridViewParkService.setAdapter(parkAdapter);
            layParkService.setVisibility(View.VISIBLE);
            mGridViewParkService.setVisibility(View.VISIBLE);
        } else {
            layParkService.setVisibility(View.GONE);
            mGridViewParkService.setVisibility(View.GONE);
        }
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

    protected void onResume() {
        super.onResume();
        // The balance request runs only for a logged-in user; otherwise both amount rows are
        // hidden and no request is made.
        if (CommonUtils.isLogin()) {
            getRemianMoneyAndArrearageInfo();
        } else {
            layRemainMoney.setVisibility(View.GONE);
            layArrearage.setVisibility(View.GONE);
        }

        // Every section is rebuilt on each resume, so menu changes saved while another screen was
        // on top show up on return. The payment list is rebuilt in the same main-thread pass that
        // started the balance request, so the reply, which the handler takes later on that thread,
        // lands in these fresh beans.
        initPaymentService();
        initParkService();
        initDoorService();
        initPropertyService();
        initLiveService();
    }

    private void parseRemainMoneyInfo(String result) {
        try {
            // optString returns an empty string for a missing key, so an absent FeeAmount or
            // PreBalance leaves its bean untouched instead of writing 0. For example,
            // {"FeeAmount":12.5} sets the type 1 bean to 12.5 with status 1 and leaves the type 2
            // bean as built.
            JSONObject data = new JSONObject(result);
            String str_FeeAmount = data.optString("FeeAmount");
            if (!TextUtils.isEmpty(str_FeeAmount)) {
                setPaymentAmount(1,
                        data.optDouble("FeeAmount"));
            }
            String str_Reamin = data.optString("PreBalance");
            if (!TextUtils.isEmpty(str_Reamin)) {
                setPaymentAmount(2,
                        data.optDouble("PreBalance"));
            }
            // paymentAdapter stays null until initPaymentService has matched at least one code,
            // and with no adapter there is nothing to refresh.
            if (paymentAdapter!=null) {
                paymentAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Updates every bean of the given type, so duplicate codes both receive the amount; when no
     * bean has that type the call changes nothing. Status 1 is set along with the amount.
     */
    private void setPaymentAmount(int type,double amount) {
        for (PayBean bean : this.paymentServiceList) {
            if (bean.getPayType()==type) {
                bean.setPayAmount(amount);
                bean.setPayStatus(1);
            }
        }
    }

    private void getRemianMoneyAndArrearageInfo() {
        // With no network a toast is shown and no request is made; the amount rows keep whatever
        // visibility they already had.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        // 开启子线程进行webService访问
        nameSpace = "http://tempuri.org/";
        methodName = "GetPreBalanceAndFeeAmount";
        JSONObject jo = new JSONObject();
        try {
            // An empty USERID sends 0; a non-empty one must parse as an int.
            int UserId = 0;
            if (!TextUtils.isEmpty(StaticBean.USERID)) {
                UserId = Integer.parseInt(StaticBean.USERID);
            }
            jo.put("UserId", UserId);
            jo.put("UserToken", StaticBean.UserToken);
            jo.put("HouseId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = jo.toString();
        // The call runs on a new thread so it stays off the main thread. Its result comes back
        // through handler, whose default constructor binds it to the main looper, so the bean and
        // adapter updates happen on the UI thread. Each resume starts another thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName,
                        strEntity, 202, handler);
            }
        });
        t.start();
    }

    /** get request data */
    private void initLiveService() {
        // This section needs the network on every resume; with no connection it returns before any
        // request and leaves the shop grid as it was.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("CommunityId", CommonUtils.getClientCodeCommunityId(this));
            jo.put("FuncModuleId", 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // RequestManager runs the request; the callback passes the response text to parseData or,
        // on error, hides the shop section and shows a toast.
        WebServiceRequest mRequest = new WebServiceRequest(StaticBean.URL,
                "http://tempuri.org/", "GetEShopHomeUrl", jo.toString());
        mRequest.setCallback(new WebServiceStringCallback() {

            @Override
            public void onResponse(Object statusCode) {
                parseData(statusCode.toString());
            }

            @Override
            public void onError(RequestException e) {
                layLifeService.setVisibility(View.GONE);
                mGridView_Life.setVisibility(View.GONE);
                ToastUtil.toastShort(ServiceActivity.this, "网络异常，请稍后再试");

            }
        });
        RequestManager.getInstance().performRequest(mRequest);
    }

    /** 解析商城列表 */
    private void parseData(String strResult) {
        // A null response changes nothing, so the section keeps its current state.
        if (strResult != null) {
            try {
                Gson gson = new Gson();
                Log.e("gpj", strResult);
                // Gson returns null for an empty body, and the NullPointerException from
                // bean.getSuccess(), like any JSON syntax error, is caught below and leaves the
                // section as it was.
                EShopItems bean = gson.fromJson(strResult, EShopItems.class);

                if (bean.getSuccess()) {
                    // EShopList is assigned only when one of two package-name checks passes. The
                    // same check guards every assignment, so when it fails the list stays null and
                    // the section is hidden.
                    if (CommonUtils.pageNameBl(this, "com.lanvezo.activity")
                            || CommonUtils
                            .pageNameBl(this, "com.mitevia.polypass")) {
                        EShopList = bean.getList();
                    }
                    // forbidUrls is taken from every successful reply, whatever the package check
                    // decides.
                    forbidUrls = bean.getForbidUrls();
                    if (EShopList != null && EShopList.size() > 0) {
                        LifeServiceAdapter adapter = new LifeServiceAdapter(
                                this, EShopList);
                        mGridView_Life.setAdapter(adapter);
                        layLifeService.setVisibility(View.VISIBLE);
                        mGridView_Life.setVisibility(View.VISIBLE);
                    } else {
                        layLifeService.setVisibility(View.GONE);
                        mGridView_Life.setVisibility(View.GONE);
                    }
                } else {
                    String error = bean.getErrorMessage();
                    // A reply whose success flag is false hides the whole shop section.
                    layLifeService.setVisibility(View.GONE);
                    mGridView_Life.setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void initPropertyService() {
        this.imgsShow.clear();
        String shareMenu = SharedUtil.getSharedPropertyServiceMenu(
                getApplicationContext(), null);
        if (!TextUtils.isEmpty(shareMenu)) {
            // Codes that belong to other sections, such as 04 or 20, add nothing here; "07,37"
            // gives [repair tile, questionnaire tile] in that order.
            String[] menuArray = shareMenu.split(",");
            for (int i = 0; i < menuArray.length; i++) {
                IdNameBean bean = new IdNameBean();
                if ("07".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_zxbx);
                    bean.setName("在线报修");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("08".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_tsjy);
                    bean.setName("投诉建议");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("09".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_woyaobiaoyang);
                    bean.setName("我要表扬");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("10".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_bmdh);
                    bean.setName("便民电话");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("30".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_tzsc);
                    bean.setName("跳蚤市场");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("31".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_fwzs);
                    bean.setName("房屋租售");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("33".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_zslp);
                    bean.setName("在售楼盘");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("34".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_kdcx);
                    bean.setName("快递查询");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("35".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_zbsj);
                    bean.setName("周边商家");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("36".equals(menuArray[i])) {
                    bean.setId(R.drawable.jz_zsxm);
                    bean.setName("在售项目");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("37".equals(menuArray[i])) {
                    bean.setId(R.drawable.service_wenjuan);
                    bean.setName("问卷调查");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                } else if ("38".equals(menuArray[i])) {
                    bean.setId(R.drawable.service_gjgt);
                    bean.setName("管家沟通");
                    this.imgsShow.add(this.imgsShow.size(), bean);
                }
            }
        }
        if (this.imgsShow.size() > 0) {
            // The property grid reuses ParkServiceAdapter with IdNameBean items, the same way the
            // door grid does.
            polyAdapter = new ParkServiceAdapter(this.displayWidth, this,
                    this.imgsShow);
            mGridView.setAdapter(polyAdapter);
            layPropertyService.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            layPropertyService.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
        }
    }

    private void initDoorService() {
        this.doorList.clear();
        String shrMenu = SharedUtil
                .getDoorMenu(getApplicationContext(), null);
        if (!TextUtils.isEmpty(shrMenu)) {
            // The grid is made visible before the codes are checked; the size test below hides it
            // again when neither 20 nor 28 was present.
            mGridView_door.setVisibility(View.VISIBLE);
            String[] menuArray = shrMenu.split(",");
            for (int i = 0; i < menuArray.length; i++) {
                IdNameBean bean = new IdNameBean();
                // "20" and "28" are the only door codes handled; the drawable ids stored here are
                // the case labels of the door click handler.
                if ("20".equals(menuArray[i])) {
                    bean.setId(R.drawable.yijiankaim);
                    bean.setName("手机开门");
                    doorList.add(doorList.size(), bean);
                } else if ("28".equals(menuArray[i])) {
                    bean.setId(R.drawable.fangkeshouq);
                    bean.setName("访客邀请");
                    doorList.add(doorList.size(), bean);
                }
            }
        }
        if (this.doorList.size() > 0) {
            doorAdapter = new ParkServiceAdapter(this.displayWidth, this,
                    this.doorList);
            mGridView_door.setAdapter(doorAdapter);
            tv_door.setVisibility(View.VISIBLE);
            mGridView_door.setVisibility(View.VISIBLE);
        } else {
            tv_door.setVisibility(View.GONE);
            mGridView_door.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // 状态栏的高度
        Topview = findViewById(R.id.Topview);
        // The cast requires Topview to sit in a LinearLayout, since getLayoutParams returns the
        // parent's params type; the spacer is sized to the status bar so the content starts below
        // it.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) Topview
                .getLayoutParams(); // 取控件当前的布局参数
        linearParams.height = BarUtils.getStatusBarHeight(this);// 控件的高设为状态栏高度
        Topview.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
        layTopMenu = findViewById(R.id.layTopMenu);
        // The width is read here, during setup; rotation or resizing after this point does not
        // update displayWidth.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        this.tvTitle = (android.widget.TextView) findViewById(R.id.tvTitle);
        this.tvTitle.setText("服务");
        this.layRemainMoney = findViewById(R.id.layRemainMoney);
        this.tvRemainMoney = (TextView) findViewById(R.id.tvRemainMoney);
        this.layArrearage = findViewById(R.id.layArrearage);
        this.tvArrearageMoney = (TextView) findViewById(R.id.tvArrearageMoney);
        this.layJiaoFei = findViewById(R.id.layJiaoFei);
        // Both fee rows are routed to this activity's onClick, which tells them apart by view id.
        this.layJiaoFei.setOnClickListener(this);
        this.layYuJiaoFei = findViewById(R.id.layYuJiaoFei);
        this.layYuJiaoFei.setOnClickListener(this);
        this.layParkService = findViewById(R.id.layParkService);
        this.layPaymentService = findViewById(R.id.layPaymentService);
        this.layPropertyService = findViewById(R.id.layPropertyService);
        this.layLifeService = findViewById(R.id.layLifeService);
        this.tv_door = findViewById(R.id.tv_door);

        this.mGridViewPaymentService = (MyGridView) findViewById(R.id.mGridViewPaymentService);
        this.mGridViewParkService = (MyGridView) findViewById(R.id.mGridViewParkService);
        mGridView = (MyGridView) findViewById(R.id.mGridView);
        mGridView_Life = (MyGridView) findViewById(R.id.mGridView_Life);
        mGridView_door = (MyGridView) findViewById(R.id.mGridView_door);

        mGridViewParkService
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int arg2, long arg3) {
                        // Taps are identified by the view tag, which must hold a drawable id as
                        // text; Integer.valueOf throws NumberFormatException on anything else, a
                        // null tag is ignored, and an id with no matching case does nothing.
                        Object obj = view.getTag();
                        if (obj != null) {
                            switch (Integer.valueOf(obj.toString())) {
                                case R.drawable.jz_fktx_default:
                                    ToastUtil.toastShort(getApplicationContext(),
                                            "正在建设中...");
                                    break;
                                case R.drawable.jiaotingchefei:

                                    // Protected tiles share one pattern: a logged-in user gets the
                                    // feature screen, anyone else gets RegisterDialog, and a
                                    // single startActivity follows either branch.
                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                PayParkFeeActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.suoche:
                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                LockUnlockCarActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.yuekaxufei:
                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                MonthCardRechargeActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                            }
                        }
                    }
                });

        mGridView_door
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int arg2, long arg3) {
                        Object obj = view.getTag();
                        if (obj != null) {
                            switch (Integer.valueOf(obj.toString())) {
                                case R.drawable.yijiankaim:
                                    // The door-opening tile checks the network before login;
                                    // offline it shows a toast and opens nothing.
                                    if (!CommonUtils
                                            .isNetworkAvailable(getApplicationContext())) {
                                        ToastUtil.toastShort(getApplicationContext(),
                                                "没有连接网络");
                                        return;
                                    }
                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                OpenDoorActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.fangkeshouq:

                                    if (CommonUtils.isLogin()) {
                                        // Logged-in users get one of two visitor screens, chosen
                                        // by the global StaticBean.IsHaikangVisitor flag.
                                        if (StaticBean.IsHaikangVisitor) {
                                            intent = new Intent(getApplicationContext(),
                                                    VisitorPassPolyActivity.class);
                                        } else {
                                            intent = new Intent(getApplicationContext(),
                                                    AuthorManagerActivity.class);
                                        }
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                            }
                        } else {
                            return;
                        }
                    }
                });
        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int arg2, long arg3) {
                        Object obj = view.getTag();
                        if (obj != null) {
                            switch (Integer.valueOf(obj.toString())) {
                                case R.drawable.jz_bmdh:
                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                ConvenientPhoneActivity.class);
                                        // The extra tells ConvenientPhoneActivity which entry
                                        // point opened it.
                                        intent.putExtra("FormWhichAcivity",
                                                "ConvenientPhone");
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_tzsc:

                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                FleaMarketActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_fwzs:

                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                HouseRentAndSellActivity1.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_zxbx:

                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                Repairs.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_tsjy:

                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                Complaint.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_woyaobiaoyang:

                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                PraiseActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_kdcx:

                                    if (CommonUtils.isLogin()) {
                                        intent = new Intent(getApplicationContext(),
                                                DeliverListActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(),
                                                RegisterDialog.class);
                                    }

                                    startActivity(intent);
                                    break;
                                // This tile and the ones after it open without any login check.
                                case R.drawable.jz_zbsj:
                                    intent = new Intent(getApplicationContext(),
                                            Buy.class);
                                    intent.putExtra("loadType", "around_seller");
                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_zslp:
                                    intent = new Intent(getApplicationContext(),
                                            Home.class);
                                    intent.putExtra("type", "sk_zslp");
                                    startActivity(intent);
                                    break;
                                case R.drawable.jz_zsxm:
                                    intent = new Intent(getApplicationContext(),
                                            SellingProjectActivity.class);
                                    startActivity(intent);
                                    break;
                                case R.drawable.service_wenjuan:
                                    intent = new Intent(getApplicationContext(),
                                            QuestionnaireListActivity.class);
                                    startActivity(intent);
                                    break;
                                case R.drawable.service_gjgt:
                                    intent = new Intent(getApplicationContext(),
                                            LoadUrl.class);
                                    intent.putExtra("Tital", "管家沟通");
                                    startActivity(intent);
                                    break;
                            }
                        } else {
                            return;
                        }
                    }
                });
        mGridView_Life
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view,
                                            int position, long arg3) {
                        // position indexes EShopList directly. This holds because
                        // LifeServiceAdapter is built from that same list in parseData, and the
                        // grid is only visible when the list is non-empty.
                        EShopItem item = EShopList.get(position);
                        String shopName = item.getEShopName();
                        String shopUrl = item.getEShopHomeUrl();
                        int IsAllowOtherPay = item.getIsAllowOtherPay();
                        // An empty home URL shows a toast instead of opening Buy.
                        if (!TextUtils.isEmpty(shopUrl)) {
                            Intent intent = new Intent(ServiceActivity.this, Buy.class);
                            intent.putExtra("loadType", "eshop_h5");
                            intent.putExtra("UrlData", shopUrl);
                            intent.putExtra("ShopName", shopName);
                            intent.putExtra("IsAllowOtherPay", IsAllowOtherPay);
                            // forbidUrls is cast to ArrayList so it can be put into the intent as
                            // an extra; if no reply has set it, the extra is null.
                            intent.putExtra("ForbidUrls", (ArrayList) forbidUrls);
                            startActivity(intent);
                        } else {
                            ToastUtil.toastShort(ServiceActivity.this, "网址有误");
                        }
                    }
                });
    }

    /**
     * Both rows open their fee screen for a logged-in user and RegisterDialog otherwise; any other
     * view id is ignored.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.layJiaoFei:

                if (CommonUtils.isLogin()) {
                    intent = new Intent(getApplicationContext(),
                            Arrearage_Quiry.class);
                } else {
                    intent = new Intent(getApplicationContext(),
                            RegisterDialog.class);
                }

                startActivity(intent);

                break;
            case R.id.layYuJiaoFei:
                if (CommonUtils.isLogin()) {
                    intent = new Intent(getApplicationContext(),
                            PrepayPropertyFeeActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(),
                            RegisterDialog.class);
                }

                startActivity(intent);

                break;
        }
    }

    private long preTime = 0;

    /**
     * Back needs two presses within 2000 ms. With the first press at t=10000 the toast shows and
     * preTime becomes 10000; a second press at 11500 (1500 ms later) opens the home screen, while
     * one at 12500 (2500 ms later) shows the toast again and resets preTime.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - preTime) > 2000) {
                ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
                preTime = System.currentTimeMillis();
            } else {
                // Sends the user to the home screen without calling finish, so this activity is
                // not destroyed here.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
            // Returning true consumes the back press, so the default handling that would finish
            // the activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created in a field initializer on the main thread, so messages from the worker thread are
     * handled there, where views and adapters may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg_camera) {
            switch (msg_camera.what) {
                case 105:
                    // 请求成功
                    parseRemainMoneyInfo(msg_camera.obj.toString());
                    break;
                case 107:
                    // 请求失败
                    ToastUtil.toastShort(getApplicationContext(), "" + msg_camera.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg_camera);
        }
    };

    // 接收服务类型变化广播，刷新服务菜单
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("service_type_changed".equals(intent.getAction())) {
                initPaymentService();
                initParkService();
                initPropertyService();
            }
        }
    }
}
