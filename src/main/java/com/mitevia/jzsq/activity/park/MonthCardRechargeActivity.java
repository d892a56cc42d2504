/*
 * Lets the user renew a parking month card: it loads the user's default card, shows up to twelve
 * renewal options (month count and price) in a grid, and starts payment by the method PayUtil
 * reports. Each server call is built as a JSON string and run on a new Thread through
 * WebServiceUtil. The reply comes back as a Message to handler, or to mHandler for
 * getSupportPayWay, and its case parses the result and updates the views. feeList, carId and
 * carList are shared state: the parse methods fill feeList and carId, MonthListAdapter shows
 * feeList, and onClick reads the selected entry and carId to build the payment request. Payment
 * outcomes return through onActivityResult or a "pay_success" broadcast, and both can open
 * ParkFeeRecordActivity.
 */
package com.mitevia.jzsq.activity.park;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request method checks the network and shows the progress dialog before starting its thread.
 * Both handlers call stopProgressDialog before anything else, so any reply, even one whose code
 * matches no case, closes the dialog.
 */
public class MonthCardRechargeActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox YHKCheckBox, ZFBCheckBox;
    /**
     * Created in setUpViewAndData before getInfo runs. Every request thread except
     * getSupportPayWay's posts here, so it must exist before the first request starts.
     */
    private Handler handler;

    private ImageButton ibBack;
    private TextView tvCardNo, tvTitle, tvCarNum,tvEndDate;
    /**
     * Grid of renewal options, backed by monthListAdapter.
     */
    private GridView gvMonthCard;//月卡类型
    /**
     * Tapping it loads the user's card list so another card can be chosen.
     */
    private View layMonthCard;
    /**
     * Enabled once a card's fee options are parsed, and disabled again when a code 107 reply
     * clears the card.
     */
    private View layConfirm;
    private MonthListAdapter monthListAdapter;
    /**
     * Card id sent as CardID or cardid in every payment request. It is set from the default card
     * in parseInfo, or in getMonthCardFeeByCardId.
     */
    private int carId;


    /**
     * Each request method sets these just before it starts its worker thread, and that thread's
     * run reads them to pass to WebServiceUtil.
     */
    private String nameSpace, methodName;
    private static final String tag = MonthCardRechargeActivity.class
            .getSimpleName();
    /**
     * Cards from GetMyMonthCards, refilled by parseMonthCardListInfo and handed to the card choice
     * dialog.
     */
    private List<CarBean> carList = new ArrayList<>();
    /**
     * One map per renewal option, with display text under feeAmount (price plus 元) and feeMonth
     * (count plus 个月). monthListAdapter holds this same list object, and onClick strips the
     * suffixes off again to get the raw values.
     */
    private List<HashMap<String, String>> feeList = new ArrayList<HashMap<String, String>>();
    private PayUtil payUtil;
    /**
     * Message codes this class picks for its own requests: 10 for the card list, 0x14 for UnionPay
     * and 0x0b for Alipay quick pay. Each is passed to WebServiceUtil and matched in handler.
     */
    private final static int Msg_Get_Month_Card_List = 10;

    /**
     * Listens for the "pay_success" action while the activity exists.
     */
    private MyReceiver mReceiver;
    private final static int Msg_Go_To_Union_Pay = 0x14;
    /**
     * Payment method area. It is hidden when the card is cleared or the payment method reply is
     * empty.
     */
    private LinearLayout line_pay;
    private RelativeLayout zfb_pay, yhk_pay;
    private SimpleAdapter simAdapter;
    private CustomProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private static final int Msg_Ali_Quick_Pay = 0x0b;

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.jz_month_card_recharge);

        payUtil = new PayUtil(MonthCardRechargeActivity.this);
        initViewAndSetListener();
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("pay_success");
        // Pairs with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);
        handler = new Handler() {


            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Runs for every code, so each reply closes the progress dialog.
                stopProgressDialog();
                switch (msg.what) {
                    // Clears the shown card, empties the options and disables confirm. msg.obj is
                    // shown as a toast unless its text is empty or "null".
                    case 107:
                        tvCardNo.setText("");
                        tvCarNum.setText("");
                        feeList.clear();
                        showMonthCard();
                        layConfirm.setEnabled(false);
                        line_pay.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(msg.obj.toString())&&!"null".equals(msg.obj.toString())){
                            ToastUtil.toastShort(MonthCardRechargeActivity.this, "" + msg.obj);
                        }
                        break;

                    case 105:
                        parseInfo((String) msg.obj);
                        break;

                    case 100:
                        //月卡可续费月份及金额
                        parseMonthCardItemInfo(msg.obj.toString());
                        layConfirm.setEnabled(true);
                        showMonthCard();
                        break;

                    case Msg_Ali_Quick_Pay:
                        //支付宝支付
                        AliPayUtils.parseOrderInfo(MonthCardRechargeActivity.this, msg.obj.toString());
                        break;

                    case Msg_Go_To_Union_Pay:
                        parseUnionPayInfo(msg.obj.toString());
                        break;
                    case Msg_Get_Month_Card_List:
                        // The list is parsed before the size check, so the check sees the new
                        // cards. With cards, the choice dialog is given tvCardNo and tvCarNum;
                        // with none, the user is offered binding.
                        parseMonthCardListInfo(msg.obj.toString());
                        if (carList.size() > 0) {
                            CommonUtils.showDialogSingleChoiceListMonthCard(MonthCardRechargeActivity.this, carList, tvCardNo, tvCarNum);
                        } else {
                            //没有绑定任何月卡
                            showDialogNotBindMonthCard();
                        }

                        break;

                }
            }


        };
        // First request. Its reply fills the card, the fee options and carId.
        getInfo();

    }

    /**
     * Asks whether to bind a card, with "否" for the cancel label and "是" on confirm. The confirm
     * view is reached through the static CommonUtils.tvConfirm and set up only after
     * showInfoNoticeDialog, so that it acts on the dialog just opened.
     */
    private void showDialogNotBindMonthCard() {
        CommonUtils.showInfoNoticeDialog("否", MonthCardRechargeActivity.this, "当前没有绑定任何月卡，是否绑定？");

        CommonUtils.tvConfirm.setText("是");
        CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dismissInfoNoticeDialog();

                // The Intent is built from the application context, but startActivity is still
                // called on this activity.
                Intent intent = new Intent(getApplicationContext(), BindMonthCardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebinds feeList, which resets the selection to the first option and redraws the grid.
     */
    private void showMonthCard() {
        monthListAdapter.setData(feeList);
    }

    @Override
    protected void onRestart() {
        //返回该页面刷新数据
        if (CommonUtils.isBindSuccess) {
            CommonUtils.isBindSuccess = false;
            getInfo();
        }
        super.onStart();
    }

    /**
     * Builds feeList from a comma-separated price list, where index i gives i+1 months. For
     * example, "100,190,270" becomes 1个月/100元, 2个月/190元 and 3个月/270元. Only the first twelve prices
     * are kept.
     */
    private void parseMonthCardItemInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            feeList.clear();

            // validTo is shown as the end date. An empty or absent value hides that line instead.
            if (!TextUtils.isEmpty(json.optString("validTo"))) {
                tvEndDate.setText("到期日："+json.optString("validTo"));
                tvEndDate.setVisibility(View.VISIBLE);
            } else {
                tvEndDate.setVisibility(View.GONE);
            }

            String[] split = json.optString("MonthCardItems").split(",");
            for (int i1 = 0; i1 < split.length; i1++) {
                HashMap<String, String> map = new HashMap<String, String>();

                if (i1 < 12) {
                    map.put("feeAmount", split[i1] + "元");
                    map.put("feeMonth", (i1 + 1) + "个月");
                    feeList.add(map);
                }
            }

            json.optString("supportmethod");

            // Passes carId to payUtil.getParkAppPaymentItems. onClick later branches on
            // payUtil.getPayType.
            payUtil.getParkAppPaymentItems(carId, 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests fee options for a card chosen by id. Unlike the other request methods it is public.
     * carId is updated only after UserId, UserToken and CardID have all been put.
     */
    public void getMonthCardFeeByCardId(int cardId) {
        if (!CommonUtils.isNetworkAvailable(MonthCardRechargeActivity.this)) {
            ToastUtil.toastShort(MonthCardRechargeActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog();

        JSONObject params = new JSONObject();
        try {
            int userId = Integer.parseInt(StaticBean.USERID);
            params.put("UserId", userId);
            params.put("UserToken", StaticBean.UserToken);
            params.put("CardID", cardId);
            carId = cardId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strEntity = params.toString();

        nameSpace = "http://tempuri.org/";
        methodName = "GetMonthCardRechargeByCardID";

        // Runs the call off the main thread, since Android refuses network access there. The reply
        // reaches the activity only through handler, with 201 passed along as the code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace,
                        methodName, strEntity, 201, handler);
            }
        }).start();

    }

    /**
     * 获取当前用户的月卡列表
     */
    private void getMonthCardListInfo() {
        if (!CommonUtils.isNetworkAvailable(MonthCardRechargeActivity.this)) {
            ToastUtil.toastShort(MonthCardRechargeActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog();

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", Integer.parseInt(StaticBean.USERID));
            params.put("UserToken", StaticBean.UserToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String strEntity = params.toString();

        nameSpace = "http://tempuri.org/";
        methodName = "GetMyMonthCards";

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace,
                        methodName, strEntity, Msg_Get_Month_Card_List, handler);
            }
        }).start();


    }


    /**
     * Reads the default card reply. It sets carId, the end date, the card and car text and the fee
     * options, then enables confirm and passes carId to PayUtil.
     */
    private void parseInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            Log.e(tag,"monthcard="+json.optString("MonthCard"));
            // optString turns a JSON null MonthCard into the text "null", which routes to the bind
            // dialog. An absent key gives an empty string instead, so getJSONObject throws and
            // only the catch runs.
            if (!"null".equals(json.optString("MonthCard"))) {
                JSONObject jsonObject = json.getJSONObject("MonthCard");
                carId = jsonObject.optInt("id");
                if (!TextUtils.isEmpty(jsonObject.optString("validTo"))) {
                    tvEndDate.setText("到期日："+jsonObject.optString("validTo"));
                    tvEndDate.setVisibility(View.VISIBLE);
                } else {
                    tvEndDate.setVisibility(View.GONE);
                }
                tvCardNo.setText(jsonObject.optString("cardNo"));

                if (TextUtils.isEmpty(jsonObject.optString("carNo"))) {
                    tvCarNum.setText("");
                } else {
                    // For example, carNo "A123" with parkName "East" shows as "-A123(East)". An
                    // empty carNo clears the text instead.
                    tvCarNum.setText("-" + jsonObject.optString("carNo") + "(" + jsonObject.optString("parkName") + ")");
                }
                feeList.clear();
                // Same split and twelve-option limit as parseMonthCardItemInfo, but read from
                // items.
                String[] split = jsonObject.optString("items").split(",");
                for (int i = 0; i < split.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();

                    if (i < 12) {
                        map.put("feeAmount", split[i] + "元");
                        map.put("feeMonth", (i + 1) + "个月");
                        feeList.add(map);
                    }
                }
                showMonthCard();
                layConfirm.setEnabled(true);
                jsonObject.optString("supportmethod");
                payUtil.getParkAppPaymentItems(carId, 0);

            } else {
                //没有绑定任何月卡
                showDialogNotBindMonthCard();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a JSONException carList stays empty, so the handler offers binding as if no card were
     * bound.
     */
    private void parseMonthCardListInfo(String result) {
        carList.clear();
        try {
            List<CarBean> cars = SQTUtil.getMonthCardList(result);
            carList.addAll(cars);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's default card. It runs at setup and again on restart after a successful
     * bind.
     */
    private void getInfo() {
        if (!CommonUtils.isNetworkAvailable(MonthCardRechargeActivity.this)) {
            ToastUtil.toastShort(MonthCardRechargeActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog();
        JSONObject param = new JSONObject();
        try {
            // USERID is parsed to an int here, while getSupportPayWay and getFeeTypeList send it
            // as text.
            int userId = Integer.parseInt(StaticBean.USERID);
            param.put("UserId", userId);
            param.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String strEntity = param.toString();
        nameSpace = "http://tempuri.org/";
        methodName = "GetDefaultMonthCard";

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace,
                        methodName, strEntity, 202, handler);
            }
        }).start();

    }


    private void initViewAndSetListener() {

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("月卡续费");
        tvCardNo = (TextView) findViewById(R.id.tvCardNo);
        tvCarNum = (TextView) findViewById(R.id.tvCarNum);
        tvEndDate = (TextView) findViewById(R.id.txt_end);
        layMonthCard = findViewById(R.id.layMonthCard);
        layMonthCard.setOnClickListener(this);


        layConfirm = findViewById(R.id.layConfirm);
        layConfirm.setOnClickListener(this);
        gvMonthCard = (GridView) findViewById(R.id.mGridView);
        monthListAdapter = new MonthListAdapter();
        gvMonthCard.setAdapter(monthListAdapter);
        // A tap only moves the highlight. The fee is read from feeList when confirm is pressed.
        gvMonthCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                monthListAdapter.setSelectedPosition(i);
            }
        });


        line_pay = (LinearLayout) findViewById(R.id.line_pay);
        zfb_pay = (RelativeLayout) findViewById(R.id.zfb_pay);
        yhk_pay = (RelativeLayout) findViewById(R.id.yhk_pay);
        ZFBCheckBox = (CheckBox) findViewById(R.id.ZFBCheckBox);
        YHKCheckBox = (CheckBox) findViewById(R.id.YHKCheckBox);

    }

    /**
     * Sends GetTollItemList with houseId "0" through getValue. A non-null reply is only logged and
     * parsed inside that thread, and never posted to a handler.
     */
    public void getFeeTypeList() {
        nameSpace = "http://tempuri.org/";
        methodName = "GetTollItemList";
        String userId = StaticBean.USERID;

        JSONObject params = new JSONObject();
        try {
            params.put("userid", userId);
            params.put("UserToken", StaticBean.UserToken);
            params.put("houseId", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = params.toString();
        getValue(StaticBean.URL, nameSpace, methodName, str, 2);
    }


    /**
     * Calls the service directly on a new thread. A null result posts empty message 3, which
     * matches no case in handler, so its only effect is closing the progress dialog.
     */
    private void getValue(final String urls, final String nameSpaces,
                          final String methodNames, final String paramss, final int num) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = WebServiceUtil.CallWebService(urls,
                            nameSpaces, methodNames, paramss);
                    if (result != null) {
                        Log.e("tag", result);

                        try {
                            JSONObject json = new JSONObject(result);
                            json.optString("IsSuccess");
                            json.optString("ErrorMessage");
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


    /***
     * 获取 月卡支付方式
     */
    private void getSupportPayWay() {
        if (!CommonUtils.isNetworkAvailable(MonthCardRechargeActivity.this)) {
            ToastUtil.toastShort(MonthCardRechargeActivity.this, "没有连接网络");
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

        final String str = params.toString();
        Log.e(tag, "param=" + str);
        new Thread(new Runnable() {
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace,
                        methodName, str, 201, mHandler);
            }
        }).start();
    }

    /**
     * For a non-empty reply, the methods string goes to payUtil.updatePayWayUI. For an empty
     * reply, the payment area is hidden.
     */
    private void parseSupportPayWayInfo(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String methods = json.optString("methods");
                payUtil.updatePayWayUI(null, methods);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            line_pay.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the quick pay order with Total, CardID, and Months sent as text. The order info in
     * the reply goes to AliPayUtils under Msg_Ali_Quick_Pay.
     */
    private void aliQuickPay(final String fee, final String month) {
        if (!CommonUtils.isNetworkAvailable(MonthCardRechargeActivity.this)) {
            ToastUtil.toastShort(MonthCardRechargeActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog();
        nameSpace = "http://tempuri.org/";
        methodName = "MonthCradRechargeByAliQuickPay";

        JSONObject params = new JSONObject();
        try {
            params.put("AppId", getString(R.string.WXsheraAppKey));
            params.put("UserId", Integer.parseInt(StaticBean.USERID));
            params.put("UserToken", StaticBean.UserToken);
            params.put("parkpayment", 1);
            params.put("parkpaymenttype", 2);
            params.put("accountused", 0);
            params.put("online", true);
            params.put("PayMethod", 1);

            params.put("Total", Double.parseDouble(fee));
            params.put("HandlingCharge", 0d);
            params.put("CardID", carId);
            params.put("Months", month);
            params.put("AccountUsed", 0d);
            params.put("Subject", "月卡支付");
            params.put("Body", "您正在通过" + getString(com.umeng.umzid.R.string.app_name) + "续费月卡");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String str = params.toString();
        new Thread(new Runnable() {
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace,
                        methodName, str, Msg_Ali_Quick_Pay, handler);
            }
        }).start();
    }

    /**
     * Same fields as aliQuickPay, but with lowercase total and cardid, and with Months parsed to
     * an int. onClick uses it for pay types 4 and 5.
     */
    private JSONObject getParameterForWft(String fee, String month) {
        JSONObject params = new JSONObject();
        try {
            params.put("AppId", getString(R.string.WXsheraAppKey));
            params.put("UserId", Integer.parseInt(StaticBean.USERID));
            params.put("UserToken", StaticBean.UserToken);
            params.put("parkpayment", 1);
            params.put("parkpaymenttype", 2);
            params.put("accountused", 0);
            params.put("online", true);
            params.put("PayMethod", 1);

            params.put("total", Double.parseDouble(fee));
            params.put("HandlingCharge", 0d);
            params.put("cardid", carId);
            params.put("Months", Integer.parseInt(month));
            params.put("AccountUsed", 0d);
            params.put("Subject", "月卡支付");
            params.put("Body", "您正在通过" + getString(com.umeng.umzid.R.string.app_name) + "续费月卡");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }


    /**
     * 获取银联支付流水号
     */
    private void getUnionPay(final String fee, final String month) {
        if (!CommonUtils.isNetworkAvailable(MonthCardRechargeActivity.this)) {
            ToastUtil.toastShort(MonthCardRechargeActivity.this, "没有连接网络");
            return;
        }
        startProgressDialog();

        nameSpace = "http://tempuri.org/";
        methodName = "MonthCradRechargeByUnionPhonePay";

        JSONObject params = new JSONObject();
        try {
            params.put("UserId", Integer.parseInt(StaticBean.USERID));
            params.put("UserToken", StaticBean.UserToken);
            params.put("parkpayment", 1);
            params.put("parkpaymenttype", 2);
            params.put("total", Double.parseDouble(fee));
            params.put("accountused", 0);
            params.put("cardid", carId);
            params.put("Months", month);
            params.put("online", true);
            params.put("PayMethod", 1);
            params.put("HandlingCharge", 0d);
            params.put("AccountUsed", 0d);
            params.put("Subject", "月卡支付");
            params.put("Body", "您正在通过" + getString(com.umeng.umzid.R.string.app_name) + "续费月卡");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String str = params.toString();
        Log.e(tag, "param=" + str);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebServiceUtil.getServiceResponse(nameSpace,
                        methodName, str, Msg_Go_To_Union_Pay, handler);
            }
        }).start();


    }


    /**
     * A non-empty TN starts the UnionPay payment activity, and its outcome comes back in
     * onActivityResult under pay_result. An empty TN shows a failure toast instead.
     */
    private void parseUnionPayInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String tn = json.optString("TN");
            if (!TextUtils.isEmpty(tn)) {
                UPPayAssistEx.startPayByJAR(MonthCardRechargeActivity.this, PayActivity.class, null, null, tn, "00");
            } else {
                Toast.makeText(MonthCardRechargeActivity.this, "缴费失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibBack) {
            finish();
        } else if (id == R.id.layMonthCard) {
            getMonthCardListInfo();
        } else if (id == R.id.layConfirm) {//	选择月份及金额后点击进行下一步续费

            // The adapter selects 0 after each setData, so this returns only when feeList is empty
            // or an out-of-range index was set.
            int selectedPosition = monthListAdapter.getSelectedPosition();
            if (selectedPosition < 0 || selectedPosition >= feeList.size()) {
                return;
            }
            // For example, with options from "100,190,270" and the third one selected, fee is
            // "270" and month is "3".
            String fee = feeList.get(selectedPosition).get("feeAmount").replace("元", "");
            String month = feeList.get(selectedPosition).get("feeMonth").replace("个月", "");

            // Pay type 0 shows the fetch failure toast. 1 goes to submitInfo, 2 to getUnionPay and
            // 3 to aliQuickPay, while 4 and 5 pass getParameterForWft to two different PayUtil
            // methods. Any other value asks the user to pick a method.
            if (payUtil.getPayType() != 0) {
                if (payUtil.getPayType() == 5) {
                    payUtil.MonthCradRechargeByKFTWxAppPay(getParameterForWft(fee, month).toString());
                } else if (payUtil.getPayType() == 3) {
                    aliQuickPay(fee, month);
                } else if (payUtil.getPayType() == 1) {
                    submitInfo(fee, month);
                } else if (payUtil.getPayType() == 2) {
                    getUnionPay(fee, month);
                } else if (payUtil.getPayType() == 4) {
                    payUtil.MonthCradRechargeByWftWxAppPay(getParameterForWft(fee, month).toString());
                } else {
                    ToastUtil.toastShort(getApplicationContext(), "请选择支付方式！");
                }
            } else {
                ToastUtil.toastShort(getApplicationContext(), "支付方式获取失败！");
            }
        }
    }

    /**
     * Builds a relative pay page URL for AliPayUtils.aliWebPay. For example, fee "270", carId 12
     * and month "3" give
     * "/pay/pay.html?parkpayment=1&parkpaymenttype=2&total=270&accountused=0&cardid=12&Months=3&online=true&busiType=8".
     */
    private void submitInfo(String fee, String month) {


        String url = "/pay/pay.html" + "?parkpayment=1&parkpaymenttype=2&total=" +
                fee + "&accountused=0&cardid=" + carId + "&Months=" + month + "&online=true&busiType=8";
        AliPayUtils.aliWebPay(MonthCardRechargeActivity.this, handler, url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent with data is read as a payment result, whatever its requestCode or
        // resultCode.
        if (data == null) {
            return;
        }
        // 支付结果通知
        String msg = "";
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
        final String finalStr = str;
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a success result opens the fee record screen when the button is pressed.
                if (finalStr.equalsIgnoreCase("success")) {
                    startActivity(new Intent(MonthCardRechargeActivity.this, ParkFeeRecordActivity.class));
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Used only by getSupportPayWay. It closes the progress dialog, shows code 107 text as a
     * toast, and parses code 100 as payment methods.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            stopProgressDialog();
            switch (msg.what) {
                case 107:
                    ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                    break;

                case 100:
                    parseSupportPayWayInfo(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in setUpViewAndData. Without it, the receiver would outlive
        // the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    //购买成功广播接收器
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any pay_success broadcast received while the receiver is registered opens the fee
            // record screen. This path is separate from the dialog in onActivityResult.
            if ("pay_success".equals(intent.getAction())) {
                startActivity(new Intent(MonthCardRechargeActivity.this, ParkFeeRecordActivity.class));
            }
        }
    }


    /**
     * Keeps a reference to the list given in setData, which is the activity's feeList. The parse
     * methods therefore change its data directly, and the grid is redrawn only through setData or
     * setSelectedPosition.
     */
    private class MonthListAdapter extends BaseAdapter {

        private List<HashMap<String, String>> feeList;
        /**
         * Starts at 0 and returns to 0 on each setData, so the first option is selected by
         * default.
         */
        private int selectedPosition = 0;

        /**
         * Leaves feeList null until setData is called, and getCount reports 0 until then.
         */
        public MonthListAdapter(){}
        public MonthListAdapter(List<HashMap<String, String>> feeList) {
            selectedPosition = 0;
            this.feeList = feeList;
        }

        public void setData(List<HashMap<String, String>> feeList) {
            selectedPosition = 0;
            this.feeList = feeList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (feeList == null) {
                return 0;
            }
            return feeList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null instead of throwing for a null list or an out-of-range index.
            if (feeList == null || i < 0 || i >= feeList.size()) {
                return null;
            }
            return feeList.get(i);
        }


        /**
         * Does not check the range. onClick guards against an index outside feeList.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            this.notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Inflates only when no recycled view is given, and keeps the two TextViews in a
            // ViewHolder tag so that reused views skip findViewById.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.jz_item_month_card_recharge, null, false);
                viewHolder = new ViewHolder();
                viewHolder.tvMonth = (TextView) view.findViewById(R.id.tvMonthNum);
                viewHolder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Every cell gets its background set, so a recycled view never keeps the previous
            // cell's highlight.
            if (i == selectedPosition) {
                //选中
                view.setBackground(getResources().getDrawable(R.drawable.gouxuan_press));
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.gouxuan_default));
            }

            viewHolder.tvMonth.setText(feeList.get(i).get("feeMonth"));
            viewHolder.tvMoney.setText(feeList.get(i).get("feeAmount"));
            return view;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            TextView tvMonth, tvMoney;
        }
    }
}
