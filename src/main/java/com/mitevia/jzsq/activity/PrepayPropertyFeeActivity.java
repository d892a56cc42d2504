/*
 * Runs the screen where a resident prepays a property fee: choose a house and a fee item, pick how
 * many months to cover, get the amount due from a web service, then pay through the method that
 * PayUtil reports. A house picked in HouseCodeView sets roomid and starts getFeeTypeList, whose
 * worker thread parses the reply in getRoomArre and posts codes 22, 15 and 13 to handler on the
 * main thread. Those fill the month list, request the supported pay ways and fill the fee spinner.
 * Choosing a fee item or a month calls getFeeAmout, whose reply arrives as code 21 and fills the
 * amount field. The strings roomid, feeid and MonthNum hold the current choices, with "0" meaning
 * not chosen, and the confirm button checks them before payMoney picks a payment path.
 */
package com.mitevia.jzsq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.EstateBean;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.lanvezo.activity.R;
import com.lanvezo.view.ClientCodeView;
import com.lanvezo.view.CustomerSpinner;
import com.lanvezo.view.HouseCodeView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预缴物业费
 */
public class PrepayPropertyFeeActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ibBack;
    private ImageButton ibMenu;
    private TextView tvTitle;
    /**
     * roomsp lists houses (filled by handler code 11), projectsp lists fee items (code 13) and
     * csMouths lists month counts (fillMonthData or code 22).
     */
    private CustomerSpinner roomsp, projectsp, csMouths;
    private ProgressBar pbRoom, projectProgress;
    private LinearLayout line_pay, Ly_starttime;
    /**
     * Each adapter is rebuilt whenever its label list is refilled, rather than being notified of
     * the change.
     */
    private ArrayAdapter<String> adapter, projectAdapter, MonthAdapter;
    /**
     * Label lists kept in the same order as roomlist and feelist, so a spinner position also
     * indexes the matching bean list.
     */
    private ArrayList<String> listroom, listfee;
    private ArrayList<String> listMonth = new ArrayList<String>();// 月份
    private List<RoomBean> roomlist, feelist;
    private List<RoomBean> monthList = new ArrayList<RoomBean>();// 月份
    private EditText etMoneyNum, mRemark;
    private View layConfirm;
    private CheckBox cbUsePolyMoney;
    private TextView tvPolyMoneyNum, tvUsePolyMoneyPercent;
    private LinearLayout ly_UseJF;
    private ClientCodeView clientCodeView;
    private CheckBox ZFBCheckBox, YHKCheckBox;
    private RelativeLayout zfb_pay, yhk_pay;
    /**
     * Built in setUpViewAndData from the app key string resource; the same key is sent as AppId in
     * getParameter.
     */
    private IWXAPI api;
    /**
     * Holds the pay method: mHandler passes it the supported-pay-way reply, and payMoney reads
     * getPayType to choose a payment path.
     */
    private PayUtil payUtil;

    /**
     * Raw comma-separated month counts, written on the worker thread in getRoomArre before message
     * 22 is posted and read when handler processes that message.
     */
    String Months = "";//返回月份
    private TextView tvNotice, showDate;
    private HouseCodeView houseCodeView;
    private static final String tag = PrepayPropertyFeeActivity.class.getSimpleName();
    // 访问网络所需
    private String nameSpace;
    private String methodName;
    /**
     * Id of the chosen house as a string; "0" means none. getFeeAmout and getParameter pass it to
     * Integer.parseInt, so it must hold digits once set.
     */
    private String roomid = "0";
    /**
     * Id of the chosen fee item; "0" means none. onClick refuses to pay and GetMouths skips the
     * amount request while it is "0".
     */
    private String feeid = "0";
    /**
     * Chosen month count, starting at "1" to match the first default entry. Sent as Months in
     * getFeeAmout and as IntMonth when the start date is shown.
     */
    private String MonthNum = "1";
    /**
     * Credit id returned by GetLoginCredit in getzfbValue and placed in the uid parameter of the
     * Alipay jump URL.
     */
    private String guid;
    /**
     * Has the same value as handler case 10, which shows the not-bound dialog.
     */
    private static final int Msg_Go_To_UnionPay = 10;
    /**
     * What code getUnionPay hands to WebServiceUtil, so the reply reaches handler case 20.
     */
    private static final int Msg_Go_To_Union_Pay = 20;

    /**
     * Rebuilds the default month choices (1, 3, 6 and 12) used when the server sends no month
     * list. listMonth holds the labels shown in the spinner and monthList holds the month counts
     * in the same order, so index i of the spinner maps to monthList.get(i). Both lists must be
     * cleared and refilled together to keep that pairing.
     */
    private void fillMonthData() {
        listMonth.clear();
        listMonth.add("1个月");
        listMonth.add("3个月");
        listMonth.add("6个月");
        listMonth.add("12个月");

        monthList.clear();
        // RoomBean is reused for months: roomid carries the month count that GetMouths copies into
        // MonthNum, and roomname carries the label. MonthNum itself is left unchanged here until
        // the spinner reports a selection.
        RoomBean dd = new RoomBean();
        dd.setRoomid("1");
        dd.setRoomname("1个月");
        monthList.add(dd);

        RoomBean ss = new RoomBean();
        ss.setRoomid("3");
        ss.setRoomname("3个月");
        monthList.add(ss);

        RoomBean sf = new RoomBean();
        sf.setRoomid("6");
        sf.setRoomname("6个月");
        monthList.add(sf);

        RoomBean sd = new RoomBean();
        sd.setRoomid("12");
        sd.setRoomname("12个月");
        monthList.add(sd);
        // Always true here because four labels were just added, so the month spinner is refreshed
        // on every call.
        if (listMonth.size() > 0) {
            csMouths.setList(listMonth);
            MonthAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,
                    listMonth);
            csMouths.setAdapter(MonthAdapter);
        }
    }

    /**
     * Created during construction on the main thread, so worker threads post results here and all
     * view updates run on the UI thread. Every message, whatever its code, first stops the
     * progress dialog, so even codes with no case below still close it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            stopProgressDialog();
            switch (msg.what) {
                // Posted by getValue when the house-list call (num 1) returns IsRightUser "false".
                case 10:
                    CommonUtils.showNotBindClientCodeDialog(PrepayPropertyFeeActivity.this);
                    break;
                case 11:
                    // Labels are copied from roomlist in order so that GetRoom can map the
                    // selected position back to roomlist.
                    listroom = new ArrayList<String>();
                    for (int i = 0; i < roomlist.size(); i++) {
                        listroom.add(roomlist.get(i).getRoomname());
                    }
                    // With an empty list the spinner stays hidden and the progress bar keeps
                    // showing, but the listener is still attached below.
                    if (listroom.size() > 0) {
                        roomsp.setList(listroom);
                        adapter = new ArrayAdapter<String>(
                                PrepayPropertyFeeActivity.this,
                                R.layout.myspinner, listroom);
                        pbRoom.setVisibility(View.GONE);
                        roomsp.setVisibility(View.VISIBLE);
                        roomsp.setAdapter(adapter);
                    }
                    roomsp.setOnItemSelectedListener(new GetRoom());
                    break;
                case 12:
                    ToastUtil.toastShort(getApplicationContext(),
                            "没有找到相关信息！");
                    break;
                case 13:
                    // Labels from feelist in order, the pairing GetProjectType relies on when it
                    // reads feelist at the selected position.
                    listfee = new ArrayList<String>();
                    for (int i = 0; i < feelist.size(); i++) {
                        listfee.add(feelist.get(i).getFeename());
                    }
                    if (listfee.size() > 0) {
                        projectsp.setList(listfee);
                        projectAdapter = new ArrayAdapter<String>(
                                PrepayPropertyFeeActivity.this,
                                R.layout.myspinner, listfee);
                        projectProgress.setVisibility(View.GONE);
                        projectsp.setVisibility(View.VISIBLE);
                        projectsp.setAdapter(projectAdapter);
                    }
                    // The static EstateBean flags decide whether a notice with the reason is shown
                    // or, if paying is allowed, whether the start-date row appears.
                    if (!EstateBean.canpay) {
                        tvNotice.setVisibility(View.VISIBLE);
                        tvNotice.setText(EstateBean.reason);
                    } else {
                        tvNotice.setVisibility(View.GONE);
                        if (EstateBean.IsShowStartDate) {
                            Ly_starttime.setVisibility(View.VISIBLE);
                            // The start date defaults to today in year-MM-dd form. Calendar.MONTH
                            // counts from zero, so March gives 2, which becomes "03", and day 5 is
                            // padded to "05".
                            Calendar c = Calendar.getInstance(Locale.CHINA);

                            c.setTime(new Date());
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            showDate.setText(year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1))
                                    + "-" + (day < 10 ? "0" + day : day));
                        } else {
                            Ly_starttime.setVisibility(View.GONE);
                        }
                    }

                    projectsp
                            .setOnItemSelectedListener(new GetProjectType());
                    break;
                // Posted by getzfbValue when the credit request fails or its reply cannot be
                // parsed.
                case 14:
                    ToastUtil.toastShort(getApplicationContext(), "支付失败");
                    break;
                // Posted from getRoomArre after each successful fee-item reply, before code 13, so
                // the pay methods are refreshed every time a house's fee items load.
                case 15:
                    getSupportPayWay();
                    break;
                // The reply body carries the UnionPay transaction number.
                case Msg_Go_To_Union_Pay:
                    parseUnionPayInfo(msg.obj.toString());
                    break;
                // ShouldAmount comes from getValue1. Zero is shown as "0.00"; any other value uses
                // Double.toString, so 120.5 shows as "120.5".
                case 21:
                    if (ShouldAmount == 0) {
                        etMoneyNum.setText("0.00");
                    } else {
                        etMoneyNum.setText(ShouldAmount.toString());
                    }
                    // Setting the text above fires afterTextChanged, which may request the points
                    // preview; the cursor is then moved to the end so the user's typing is
                    // appended.
                    Editable etable3 = etMoneyNum.getText();
                    Selection.setSelection(etable3, etable3.length());
                    break;
                // Months holds a comma-separated list of month counts from the fee-list reply, for
                // example "1,6,12". These replace the defaults, and MonthNum is reset to the first
                // entry so it always matches spinner position 0. If Months is empty, the defaults
                // are used instead.
                case 22:
                    try {
                        if (!TextUtils.isEmpty(Months)) {
                            String[] s = Months.split(",");
                            monthList.clear();
                            listMonth.clear();
                            for (int i = 0; i < s.length; i++) {
                                RoomBean dd = new RoomBean();
                                dd.setRoomid(s[i]);
                                dd.setRoomname(s[i] + "个月");
                                monthList.add(dd);
                                listMonth.add(s[i] + "个月");
                            }
                            MonthNum = monthList.get(0).getRoomid();
                            if (listMonth.size() > 0) {
                                csMouths.setList(listMonth);
                                MonthAdapter = new ArrayAdapter<String>(PrepayPropertyFeeActivity.this, R.layout.myspinner, listMonth);
                                csMouths.setAdapter(MonthAdapter);
                            }

                        } else {
                            fillMonthData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Carries the server's ErrorMessage text or a fixed message from getRoomArre.
                case 107:
                    ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                    break;
                // The payment string is handed unchanged to AliQuickPayActivity in the "payInfo"
                // extra.
                case 112:
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, AliQuickPayActivity.class);
                    intent.putExtra("payInfo", msg.obj.toString());
                    startActivity(intent);
                    break;

                // The reply body is passed to AliPayUtils.parseOrderInfo, which starts the order
                // flow with this activity as context.
                case 105:
                    LogUtil.e("------handleMessage---Msg_Request_Info_Success---msg.obj:  " + msg.obj);
                    AliPayUtils.parseOrderInfo(PrepayPropertyFeeActivity.this, msg.obj.toString());

                    break;


            }
            super.handleMessage(msg);
        }

        ;
    };


    /**
     * Written on the getValue1 worker thread and read in handler case 21, which is posted only
     * after the assignment.
     */
    Double ShouldAmount = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout must be set before initViewAndSetListener looks up views, and payUtil must exist
     * before a pay-way reply can reach mHandler. The receiver registered here is released in
     * onDestroy.
     */
    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_activity_prepay_property_fee);
        payUtil = new PayUtil(this);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WXsheraAppKey));
        initViewAndSetListener();
        // Actions handled by MyBroadCastReceiver: pay_success opens the bill screen and
        // finishchange reloads houses.
        IntentFilter intent = new IntentFilter();
        intent.addAction("finishchange");
        intent.addAction("service_type_changed");
        intent.addAction("pay_success");
        intent.addAction("finishchange");
        mReceiver = new MyBroadCastReceiver();
        registerReceiver(mReceiver, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Clears the amount and remark, sets the months back to the first entry, puts both spinners
     * into their loading state, unticks the points box and asks clientCodeView for the current
     * client code.
     */
    public void ReShow() {
        clientCodeView.getCurrentClientCode();
        etMoneyNum.setText("");
        mRemark.setText("");
        csMouths.setSelection(0);
        pbRoom.setVisibility(View.VISIBLE);
        roomsp.setVisibility(View.GONE);
        projectProgress.setVisibility(View.VISIBLE);
        projectsp.setVisibility(View.GONE);
        cbUsePolyMoney.setChecked(false);
    }

    /**
     * Resets the form on every return to the screen, then reloads fee items for the house that is
     * still held in roomid. Clearing the amount fires the text watcher, which ignores empty text.
     */
    @Override
    protected void onResume() {
        LogUtil.e("-----onResume-----");
        etMoneyNum.setText("");
        mRemark.setText("");
        csMouths.setSelection(0);
        pbRoom.setVisibility(View.VISIBLE);
        roomsp.setVisibility(View.GONE);
        projectProgress.setVisibility(View.VISIBLE);
        projectsp.setVisibility(View.GONE);
        cbUsePolyMoney.setChecked(false);
        // A house chosen before the pause survives in roomid, so only its fee items are fetched
        // again; with no house chosen the fee spinner stays in its loading state.
        if (!TextUtils.isEmpty(roomid) && !roomid.equals("0")) {
            getFeeTypeList();// 取房间欠的费用项目
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Checks the client code again when the user comes back from another activity.
        clientCodeView.getCurrentClientCode();
        super.onRestart();
    }

    /**
     * Wires up all views and listeners. fillMonthData runs last because it needs csMouths.
     */
    private void initViewAndSetListener() {
        // 标题栏
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("预缴物业费");

        ibMenu = (ImageButton) findViewById(R.id.ibMenu);
        ibMenu.setImageResource(R.drawable.ic_add);
        ibMenu.setVisibility(View.VISIBLE);
        ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
        ibMenu.setOnClickListener(this);

        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);// 确定按钮

        roomsp = (CustomerSpinner) findViewById(R.id.csRoom);

        pbRoom = (ProgressBar) findViewById(R.id.pbRoom);

        projectsp = (CustomerSpinner) findViewById(R.id.csProject);

        projectProgress = (ProgressBar) findViewById(R.id.pbProject);

        etMoneyNum = (EditText) findViewById(R.id.etMoneyNum); // 交费金额
        // Only afterTextChanged does work; the other two callbacks just log.
        etMoneyNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                Log.e("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.e("输入结束执行该方法", "输入结束");
                // Empty text is ignored, and the points preview is requested only when
                // CommonUtils.pageNameBl returns true for the given name.
                if (!TextUtils.isEmpty(arg0.toString())) {
                    if (CommonUtils.pageNameBl(PrepayPropertyFeeActivity.this, "com.lanvezo.GHactivity"))
                        GetPrefeeIntegral(arg0.toString());
                }
            }
        });

        mRemark = (EditText) findViewById(R.id.mRemark); // 备注
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        showDate = (TextView) findViewById(R.id.starttime);

        line_pay = (LinearLayout) findViewById(R.id.line_pay);
        Ly_starttime = (LinearLayout) findViewById(R.id.Ly_starttime);

        zfb_pay = (RelativeLayout) findViewById(R.id.zfb_pay);
        yhk_pay = (RelativeLayout) findViewById(R.id.yhk_pay);
        ZFBCheckBox = (CheckBox) findViewById(R.id.ZFBCheckBox);
        YHKCheckBox = (CheckBox) findViewById(R.id.YHKCheckBox);

        ly_UseJF = (LinearLayout) findViewById(R.id.ly_UseJF);
        tvPolyMoneyNum = (TextView) findViewById(R.id.tvPolyMoneyNum);
        tvUsePolyMoneyPercent = (TextView) findViewById(R.id.tvUsePolyMoneyPercent);
        tvPolyMoneyNum.setText("");
        tvUsePolyMoneyPercent.setText("");
        cbUsePolyMoney = (CheckBox) findViewById(R.id.cbUsePolyMoney);
        // The click handler is empty; the checkbox state matters only when getParameter reads it
        // as IsUseIntegral.
        cbUsePolyMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        clientCodeView = (ClientCodeView) findViewById(R.id.changeCodeView);
        clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
            @Override
            public void onClientCodeChanged(String clientCode) {
                // A new client code makes the old house and fee ids invalid, so both go back to
                // "0" and confirm stays blocked until new picks arrive; months return to the
                // defaults and the house list reloads.
                roomid = "0";
                feeid = "0";
                projectProgress.setVisibility(View.VISIBLE);
                projectsp.setVisibility(View.GONE);
                fillMonthData();
                houseCodeView.getHouseList();
            }

            @Override
            public void onClientCodeNotBind() {
                CommonUtils.showNotBindClientCodeDialog(PrepayPropertyFeeActivity.this);
            }
        });

        houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
        houseCodeView.setShowAllRoom(false);
        houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
            @Override
            public void onHouseListItemSelected(int position, HouseListBean.HouseBean house) {
                // The house id becomes the string form of house.getId(), which getFeeTypeList
                // sends right away.
                roomid = "" + house.getId();
                getFeeTypeList();
            }
        });

        // The listener is attached before fillMonthData fills the spinner, so the first selection
        // sets MonthNum.
        csMouths = (CustomerSpinner) findViewById(R.id.csMouths);
        csMouths.setOnItemSelectedListener(new GetMouths());
        fillMonthData();
    }

    /**
     * Asks the server how many points can offset the typed amount, using RequestManager rather
     * than a raw thread. On success it fills both points labels and shows their row; on failure it
     * shows a toast and posts code 2.
     */
    private void GetPrefeeIntegral(String Amount) {
        nameSpace = "http://tempuri.org/";
        methodName = "GetPrefeeIntegral";
        String userId = StaticBean.USERID;
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", userId);
            params.put("UserToken", StaticBean.UserToken);
            // Amount is parsed from the text field. Text that is not a number ends the call
            // without sending a request.
            params.put("Amount", Double.parseDouble(Amount));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            return;
        }
        String param = params.toString();
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param);
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object obj) {
                try {
                    JSONObject obj0 = new JSONObject(obj.toString());
                    String isSuccess = obj0.optString("IsSuccess");
                    String errorMsg = obj0.optString("ErrorMessage");
                    if (isSuccess.equals("true")) {
                        // Example: UseIntegral 200 and ExchangeTotal 2.0 give "使用200积分抵扣￥2.0";
                        // %2$s prints the double through Double.toString.
                        String line1 = String.format("使用%1$d积分抵扣￥%2$s", obj0.optInt("UseIntegral"), obj0.optDouble("ExchangeTotal"));
                        tvPolyMoneyNum.setText(line1);
                        // IntegralLimit is a fraction that is scaled and truncated, so 0.155
                        // becomes 15. The percent sign is appended afterwards instead of being
                        // escaped in the pattern.
                        line1 = String.format("最多可抵扣缴费金额的%1$d", (int) (obj0.optDouble("IntegralLimit") * 100));
                        tvUsePolyMoneyPercent.setText(line1 + "%");
                        ly_UseJF.setVisibility(View.VISIBLE);
                    } else {
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "请求服务失败，请稍后再试";
                        }
                        ToastUtil.toastShort(PrepayPropertyFeeActivity.this, errorMsg);
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(RequestException error) {
                ToastUtil.toastShort(PrepayPropertyFeeActivity.this, "请求服务失败，请稍后再试");
                handler.sendEmptyMessage(2);
            }
        });
        RequestManager.getInstance().performRequest(request);
    }


    /**
     * The date picked in the dialog is written into showDate, which getParameter and the Alipay
     * URL send as StartDate.
     */
    public void clickStartDatea(View v) {
        CommonUtils.showDateTimeDialog(showDate, PrepayPropertyFeeActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibBack) {
            CommonUtils.hideInputMethod(this);
            finish();
        } else if (id == R.id.ibMenu) {
            SelectorT();

        } else if (id == R.id.layConfirm) {
            // Checks run in order: house, then fee item, then an amount that is non-empty and not
            // zero, each with its own toast.
            if (roomid.equals("0")) {
                ToastUtil.toastLong(getApplicationContext(), "请选择房间号");
            } else if (feeid.equals("0")) {
                ToastUtil.toastLong(getApplicationContext(), "请选择预缴项目");
            } else if (TextUtils.isEmpty(etMoneyNum.getText().toString())
                    || Double.parseDouble(etMoneyNum.getText().toString()) == 0) {
                ToastUtil.toastLong(getApplicationContext(), "请重新填写预缴金额");
            } else {
                // The pay flow starts only if the current client code passes the menu permission
                // check for codes "2" and "02".
                CommonUtils.checkMenuPermission(this, "2", "02", new CommonUtils.OnCheckPermissionListener() {
                    @Override
                    public void onPermissionAccess() {
                        payMoney();
                    }

                    @Override
                    public void onPermissionDeny() {
                        ToastUtil.toastLong(getApplicationContext(),
                                "抱歉，当前客户号没有" + tvTitle.getText().toString() + "功能");
                    }
                });
            }
        }
    }

    /**
     * Shows a bottom dialog with two extra buttons for the prepay record list and the prepay
     * detail screen.
     */
    private void SelectorT() {
        View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the dialog to the bottom edge, and the
        // full-parent width below makes it span the screen.
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // 预缴记录按钮
        Button btnMobilephone = (Button) view.findViewById(R.id.btn_mobilephone);
        btnMobilephone.setText("预缴记录");
        btnMobilephone.setVisibility(View.VISIBLE);
        Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
        btn_phone.setText("预缴明细");
        btn_phone.setVisibility(View.VISIBLE);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        text1.setVisibility(View.VISIBLE);
        // 取消按钮
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 打开预缴记录
        btnMobilephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent intent0 = new Intent(PrepayPropertyFeeActivity.this,
                            Arr_Prepay_Quiry.class);
                    intent0.putExtra("name", "预缴物业费记录");
                    // CLEAR_TOP brings back an existing record screen in the task rather than
                    // stacking a second one.
                    intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 打开预缴明细
        btn_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent intent0 = new Intent(getApplicationContext(),
                            Prepay_Info_Quiry.class);
                    startActivity(intent0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 获得缴费金额
     */
    public void getFeeAmout() {
        // Shows the progress dialog that handler closes when code 21 or 3 arrives. roomid and
        // feeid are parsed as ints, so both must already hold numeric ids.
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetPreShouldAmount";
        String userid = StaticBean.USERID;

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", userid);
            params.put("UserToken", StaticBean.UserToken);
            params.put("HouseId", Integer.parseInt(roomid));
            params.put("TollItemId", Integer.parseInt(feeid));
            params.put("Months", MonthNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = params.toString();

        // num 3 tells getValue1 to read ShouldAmount from the reply.
        getValue1(StaticBean.URL, nameSpace, methodName, param, 3);
    }

    private MyBroadCastReceiver mReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in setUpViewAndData.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 获取预缴项目列表
     */
    public void getFeeTypeList() {
        // The fee spinner is hidden until handler code 13 shows it again with the new items.
        projectProgress.setVisibility(View.VISIBLE);
        projectsp.setVisibility(View.GONE);
        nameSpace = "http://tempuri.org/";
        methodName = "GetTollItemList";
        String userid = StaticBean.USERID;

        JSONObject params = new JSONObject();
        try {
            params.put("userid", userid);
            params.put("UserToken", StaticBean.UserToken);
            // Unlike getFeeAmout, this call uses lowercase keys and sends the house id as a
            // string.
            params.put("houseId", roomid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = params.toString();
        // num 2 routes the reply through getRoomArre's fee-item branch.
        getValue(StaticBean.URL, nameSpace, methodName, param, 2);
    }

    /**
     * 获取房间号
     */
    private void getRoomList() {
        // Results come back through the house-list listener set in initViewAndSetListener, which
        // sets roomid and loads fee items.
        houseCodeView.getHouseList();
    }

    /**
     * Runs the SOAP call on a new thread. Only num 3 is handled: success stores ShouldAmount and
     * posts 21, while a failure, a null reply or a parse error posts 3, which still reaches
     * handleMessage and so closes the progress dialog.
     */
    private void getValue1(final String url, final String nameSpace,
                           final String methodName, final String param, final int num) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String valcity = WebServiceUtil.CallWebService(url,
                            nameSpace, methodName, param);
                    if (valcity != null) {
                        try {
                            JSONObject obj0 = new JSONObject(valcity);
                            String isSuccess = obj0.optString("IsSuccess");
                            String errorMsg = obj0.optString("ErrorMessage");
                            Log.e(tag, "valcity=" + valcity);
                            if (num == 3) {
                                if (isSuccess.equals("true")) {
                                    ShouldAmount = obj0.optDouble("ShouldAmount");
                                    handler.sendEmptyMessage(21);
                                } else {
                                    handler.sendEmptyMessage(3);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Runs the call on a new thread and passes successful replies to getRoomArre. For num 1 and 2
     * a failure with IsRightUser "false" shows the not-bound dialog only for num 1; other failures
     * post the ErrorMessage under code 107. Parse errors are only logged.
     */
    private void getValue(final String url, final String nameSpace,
                          final String methodName, final String param, final int num) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String valcity = WebServiceUtil.CallWebService(url,
                            nameSpace, methodName, param);
                    if (valcity != null) {
                        Log.e("tag", valcity);
                        try {
                            JSONObject obj0 = new JSONObject(valcity);
                            String isSuccess = obj0.optString("IsSuccess");
                            String errorMsg = obj0.optString("ErrorMessage");
                            if (num == 1 || num == 2) {
                                if (isSuccess.equals("true")) {
                                    getRoomArre(valcity, num);
                                } else {
                                    if ("false".equals(obj0.optString("IsRightUser"))) {
                                        if (num == 1) {
                                            handler.sendEmptyMessage(10);
                                        }
                                    } else {
                                        handler.obtainMessage(107, errorMsg).sendToTarget();
                                    }
                                }
                            } else {
                                if (isSuccess.equals("true")) {
                                    getRoomArre(valcity, num);
                                } else {
                                    handler.obtainMessage(107, errorMsg).sendToTarget();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Runs on getValue's worker thread. For num 2 it posts 22, then 15, then 13 or 107, and the
     * handler delivers them in that order, so the month list is set before the pay-way request and
     * the fee spinner.
     */
    private void getRoomArre(String valcity, int num) {
        switch (num) {
            case 1:
                try {
                    roomlist = SQTUtil.getRoomList(valcity);
                    if (roomlist.size() > 0) {
                        handler.sendEmptyMessage(11);
                    } else {
                        handler.sendEmptyMessage(12);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    // A plain substring test: a reply such as {"Months":"1,6,12",...} sets Months
                    // and posts 22, while a reply without the key leaves the month spinner as it
                    // was.
                    if (valcity.contains("Months")) {
                        JSONObject obj = new JSONObject(valcity);
                        Months = obj.getString("Months");
                        handler.sendEmptyMessage(22);
                    }
                    feelist = SQTUtil.getFeeList(valcity);
                    handler.sendEmptyMessage(15);
                    if (feelist.size() > 0) {
                        handler.sendEmptyMessage(13);
                    } else {
                        handler.obtainMessage(107, "未找到您的预缴项目，请联系管理处！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    private void getSupportPayWay() {
        // With no network it returns before showing the progress dialog, so no dialog is left
        // open.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetPropertyAppPaymentItems";
        JSONObject params = new JSONObject();
        try {
            params.put("UserId", StaticBean.USERID);
            params.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = params.toString();
        // methodName is copied into a final local for the Runnable; nameSpace is still read from
        // the field when the thread runs.
        final String method = methodName;
        LogUtil.e("-----getSupportPayWay-----");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, method, param, 201, mHandler);
            }
        }).start();
    }

    /**
     * Receives the pay-way reply: code 100 passes the body to payUtil.parseSupportPayWayInfo and
     * 107 shows the error text. Every message stops the progress dialog first.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            switch (msg.what) {
                case 100:
                    LogUtil.e("-----handleMessage-----Msg_Submit_Success=" + msg.obj.toString());
                    payUtil.parseSupportPayWayInfo(msg.obj.toString(), "");
                    break;

                case 107:
                    ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 缴费
     **/
    private void payMoney() {
        String feemoneywei = etMoneyNum.getText().toString().trim();

        // feelist is null until the first fee-item reply is parsed, so paying is refused before
        // any items are known.
        if (feelist == null || feelist.size() == 0) {
            ToastUtil.toastShort(getApplicationContext(), "未找到您的预缴项目，请联系管理处！");
        } else if ("".equals(feemoneywei)) {
            ToastUtil.toastShort(getApplicationContext(), "请输入预缴金额！");
        } else {
            // EstateBean.canpay gates every method; when it is false the stored reason is shown
            // instead.
            if (EstateBean.canpay) {
                // Dispatch on the pay type: 0 means online payment is not offered, 7 and 3 use
                // aliQuickPay with type 2 and 1, 1 goes through the credit URL flow, 2 uses
                // UnionPay, and 4, 5, 6 and 8 hand getParameter to the matching PayUtil call. Any
                // other value asks the user to choose a method.
                if (payUtil.getPayType() == 0) {
                    ToastUtil.toastShort(PrepayPropertyFeeActivity.this, "暂不支持在线缴费");
                } else if (payUtil.getPayType() == 7) {
                    aliQuickPay(2);
                } else if (payUtil.getPayType() == 6) {// 微信
                    payUtil.GetPrePaymentByGHZHWxAppPay(getParameter().toString());
                } else if (payUtil.getPayType() == 5) {
                    payUtil.GetPrePaymentByKFTAliWapPay(getParameter().toString());
                } else if (payUtil.getPayType() == 3) {
                    aliQuickPay(1);
                } else if (payUtil.getPayType() == 1) {// 支付宝
                    getzfbpay();
                } else if (payUtil.getPayType() == 2) {// 银联
                    getUnionPay();
                } else if (payUtil.getPayType() == 4) {// 微信
                    payUtil.GetPrePaymentByWftWxAppPay(getParameter().toString());
                } else if (payUtil.getPayType() == 8) {// 通联
                    payUtil.GetPrePaymentByAllinPay(getParameter().toString());
                } else {
                    ToastUtil.toastShort(this, "请选择支付方式！");
                }
            } else {
                ToastUtil.toastShort(getApplicationContext(), EstateBean.reason);
            }
        }
    }

    /**
     * 银联支付
     */
    private void getUnionPay() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetPrePayment";
        // The parameters are built here on the main thread, so the view values are read before the
        // worker thread starts.
        final String param = new String(getParameter().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace, methodName, param, Msg_Go_To_Union_Pay, handler);
            }
        }).start();
    }

    /**
     * Reads the transaction number from "TN" and starts the UnionPay control in production mode;
     * its result comes back through onActivityResult. An empty TN shows a failure toast.
     */
    private void parseUnionPayInfo(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String payinfo = obj.optString("TN");
            if (!TextUtils.isEmpty(payinfo)) {
                String serverMode = "00"; // 接入生产环境
                UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, payinfo, serverMode);
            } else {
                Toast.makeText(this, "缴费失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payment request shared by every pay type. USERID, roomid and feeid are parsed as
     * ints and the amount as a double, so each must be numeric. StartDate and IntMonth are added
     * only when the start-date row is in use.
     */
    private JSONObject getParameter() {
        JSONObject object = new JSONObject();
        try {
            object.put("AppId", getString(R.string.WXsheraAppKey));
            object.put("UserId", Integer.parseInt(StaticBean.USERID));
            object.put("UserToken", StaticBean.UserToken);
            object.put("HouseId", Integer.parseInt(roomid));
            object.put("PayMethod", 1);
            if (!mRemark.getText().equals("")) {
                object.put("Remark", mRemark.getText());
            }
            object.put("Total", Double.parseDouble(etMoneyNum.getText().toString()));
            object.put("TollItemId", Integer.parseInt(feeid));// 费用名称id
            object.put("HandlingCharge", 0.0);
            object.put("IsUseIntegral", cbUsePolyMoney.isChecked());
            object.put("Subject", "预缴物业费");
            if (EstateBean.IsShowStartDate) {
                object.put("StartDate", showDate.getText().toString());
                object.put("IntMonth", MonthNum);
            }
            // The Body text includes the app_name string resource.
            object.put("Body", "您正在通过" + getString(com.umeng.umzid.R.string.app_name) + "预缴物业费");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Type 2 calls GetPrePaymentByBOCAliAppPay and posts its reply to handler as 113; any other
     * type calls GetPrePaymentByAliQuickPay and posts it as 202.
     */
    private void aliQuickPay(int type) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "GetPrePaymentByAliQuickPay";
        if (type == 2) {
            methodName = "GetPrePaymentByBOCAliAppPay";
        }
        JSONObject params = getParameter();
        final String param = params.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type == 2) {
                    WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 113, handler);
                } else {
                    WebServiceUtil.getServiceResponse(nameSpace, methodName, param, 202, handler);
                }
            }
        }).start();
    }

    /**
     * 支付宝支付
     */

    private void getzfbpay() {
        getguid();
    }

    /**
     * 二、获取guid
     */
    protected void getguid() {
        startProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                nameSpace = "http://tempuri.org/";
                methodName = "GetLoginCredit";
                String userid = StaticBean.USERID;

                JSONObject params = new JSONObject();
                try {
                    params.put("userid", userid); // 访问webservice所需的参数
                    params.put("UserToken", StaticBean.UserToken); // 访问webservice所需的参数
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("userid", userid);
                String param = params.toString();
                getzfbValue(StaticBean.URL, nameSpace, methodName, param, 1);
            }
        }).start();
    }

    /**
     * 3、解析guid并获取支付宝链接
     *
     * @param url
     * @param nameSpace
     * @param methodName
     * @param param
     */
    public void getzfbValue(String url, String nameSpace, String methodName,
                            String param, final int num) {
        try {
            String valcity = WebServiceUtil.CallWebService(url, nameSpace,
                    methodName, param);
            if (valcity != null) {
                Log.i("cyx", valcity);
                try {
                    JSONObject obj0 = new JSONObject(valcity);
                    String iscity = obj0.optString("IsSuccess");
                    if (iscity.equals("true")) {
                        if (num == 1) {
                            guid = obj0.optString("CreditId");
                            if (guid == null) {
                                return;
                            }
                            String url1 = StaticBean.baseurl1 + "jump.html?uid=" + guid + "&returnurl=";
                            // One specific base URL is replaced by a fixed host, and any other
                            // base ending in mall/ loses that suffix, so .../mall/ becomes
                            // .../jump.html?uid=....
                            if (StaticBean.baseurl1.equals("http://wx.shop-portal.example/mall/")) {
                                url1 = "http://app.shop-portal.example" + "/jump.html?uid=" + guid + "&returnurl=";
                            } else if (StaticBean.baseurl1.endsWith("mall/")) {
                                url1 = StaticBean.baseurl1.replace("mall/", "") + "jump.html?uid=" + guid + "&returnurl=";
                            }
                            String url3 = "";
                            if (mRemark.getText().equals("")) {
                                // Example: roomid 12, total "100" and feeid 3 give
                                // /pay/pay.html?roomid=12&total=100&feetype=1&...&billnos=3&busiType=2.
                                url3 = "/pay/pay.html?roomid=" + roomid + "&total="
                                        + etMoneyNum.getText().toString().trim()
                                        + "&feetype=1&IsOnlinePay=false&online=true&prepay=true&fromApp=yj&billnos=" + feeid
                                        + "&busiType=2";
                            } else {
                                url3 = "/pay/pay.html?roomid=" + roomid + "&total="
                                        + etMoneyNum.getText().toString().trim()
                                        + "&Remark=" + URLEncoder.encode(mRemark.getText().toString())
                                        + "&feetype=1&IsOnlinePay=false&online=true&prepay=true&fromApp=yj&billnos=" + feeid
                                        + "&busiType=2";
                            }
                            // The date and month count are added before encoding, so they travel
                            // inside the returnurl value.
                            if (EstateBean.IsShowStartDate) {
                                url3 = url3 + "&StartDate=" + showDate.getText().toString() + "&IntMonth=" + MonthNum;
                            }

                            // Encoding turns the path's ? & = characters into %3F %26 %3D, so the
                            // whole path becomes a single returnurl parameter of the jump URL.
                            url3 = URLEncoder.encode(url3);
                            String url2 = url1 + url3;

                            // The activity is started from the worker thread that getguid created,
                            // using this activity as the context.
                            Intent intent = new Intent(this,
                                    yjZfbPay.class);
                            intent.putExtra("url", url2);
                            startActivity(intent);
                            handler.sendEmptyMessage(9);
                        }
                    } else {
                        handler.sendEmptyMessage(14);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(14);
                }

            } else {
                handler.sendEmptyMessage(14);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(14);
        }
    }

    /**
     * Handles the result of the UnionPay control started in parseUnionPayInfo. A result with no
     * data is ignored, and an unrecognised pay_result leaves the dialog message empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 步骤3：处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful payment opens the bill screen after the user taps OK.
                if (str.equalsIgnoreCase("success")) {
                    Intent intent = new Intent(PrepayPropertyFeeActivity.this, PaymentBillActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    class GetRoom implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // The position indexes roomlist, which matches listroom's order; each change of house
            // reloads that house's fee items.
            roomid = roomlist.get(arg2).getRoomid();
            getFeeTypeList(); // 取费用类型
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    ;

    class GetProjectType implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // Sets feeid from the same position in feelist, then fetches the amount only when a
            // house is chosen.
            feeid = feelist.get(arg2).getFeeid();
            if (!roomid.equals("0")) {
                getFeeAmout();
            }
            // A read-only fee item locks the amount field, so the server amount filled in by code
            // 21 is the one paid.
            if (feelist.get(arg2).isReadOnly()) {
                etMoneyNum.setEnabled(false);
            } else {
                etMoneyNum.setEnabled(true);
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Month spinner listener. The position indexes monthList, which is kept in the same order as
     * the spinner's labels. The amount is only requested once both room and fee item are chosen.
     */
    class GetMouths implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // Changing the month count changes the amount due, so a new amount is requested below.
            MonthNum = monthList.get(arg2).getRoomid();
            if (!roomid.equals("0") && !feeid.equals("0")) {
                getFeeAmout();
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    ;

    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // service_type_changed is received but triggers nothing; pay_success opens the bill
            // screen and finishchange reloads the house list.
            if ("service_type_changed".equals(intent.getAction())) {

            } else if ("pay_success".equals(intent.getAction())) {
                Intent intent1 = new Intent(PrepayPropertyFeeActivity.this, PaymentBillActivity.class);
                startActivity(intent1);
            } else if ("finishchange".equals(intent.getAction())) {
                getRoomList();
            }
        }
    }
}
