package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.PayResult;
import com.mitevia.jzsq.bean.OrderBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuy extends BaseActivity implements View.OnClickListener {

    private static final String tag = "GroupBuy";

    /**
     * nameSpace and methodName are overwritten by each request method just before its web-service
     * call. aliQuickPay's worker thread reads them when it runs, not when it is created.
     */
    private String nameSpace, methodName, userid, guid;
    /**
     * Raw response text from the most recent getValue call; a null value means the service
     * returned nothing.
     */
    private String valcity = null;
    private PullToRefreshView pullToRefresh;
    public WebView buyinfo;
    private String billno, paymethod;
    private String result = null, reuturnurl, codeurl, selfurl,ccodeurl,refreshurl;

    /**
     * Last URL handed to either WebViewClient's shouldOverrideUrlLoading.
     */
    private String currentLoadURL;
    /**
     * Set by the page through jzAndroid.SetBackUrl. It is cleared on every intercepted navigation
     * and after every back press, so a page must set it again after each navigation.
     */
    public String backUrl;

    /**
     * True only while a pull-to-refresh reload is in flight; reLoadWebViewPage clears it once the
     * page finishes.
     */
    private boolean isReload = false;
    /**
     * True from onPageFinished until the next onPageStarted; the delayed stop message only closes
     * the dialog while it is still true.
     */
    private boolean isStopLoadingDialog = false;

    private ImageButton ibBack;
    private ImageButton ibCategory,ibHomePage;
    private ImageButton ibBackToOrder;
    public TextView tvTitle;
    /**
     * One of goods_order, goods_category, discount, around_seller, responsible_artical or
     * service_protocol picks the title, buttons and start page. Any other value, including null,
     * gives no title and no page from setUrlInfo.
     */
    private String loadType;
    private TextView txtname;
    private CustomProgressDialog progressDialog;
    /**
     * Built by handler message 105 and read by aliPay.
     */
    private OrderBean order;
    private String TN;
    /**
     * These three URLs are filled only by a PayOrderWithAliQuickPay link in getloginwap's client,
     * and handler loads one of them once the SDK result arrives.
     */
    private String PaySuccessUrl;
    private String PayFailUrl;
    private String PayCancelUrl;
    private static final int RQF_PAY = 1;
    /**
     * Message code posted 100 ms after each page finishes to close the loading dialog.
     */
    private static final int Msg_Stop_Loading_Dialog = 10;
    /**
     * Message code that carries the raw PayTask.pay result string back to the handler's thread.
     */
    private static final int SDK_PAY_FLAG = 11;

    /**
     * Registered in setUpViewAndData and unregistered in onDestroy.
     */
    private MyBroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {

        setContentView(R.layout.activity_group_buy);
        loadType = getIntent().getStringExtra("loadType");// 含义：用来区分不同的界面，如商品订单、优惠券、网上商城、周边商家等；
        // findViews reads loadType to choose the title and visible buttons, so loadType must be
        // set first.
        findViews();
        // Pages see this object as window.jzAndroid. It is added before getdata starts the first
        // load, because an interface added later only shows up on the next page loaded.
        buyinfo.addJavascriptInterface(new JZJavaScriptInterface(), "jzAndroid");

        mReceiver = new MyBroadcastReceiver();
        // Registered before the first load so a "request_community_info" broadcast sent during
        // startup already reaches this screen.
        registerReceiver(mReceiver, new IntentFilter("request_community_info"));
        getdata();
    }

    // 支付宝支付界面开始
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressWarnings({ "deprecation", "rawtypes" })
        public void handleMessage(Message msg) {
            // The handler is created during activity construction, so it runs on the main looper.
            // Worker threads and the JavaScript bridge post here so that Toasts and WebView calls
            // happen on that thread.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // 支付宝支付
                    PayResult payResult = new PayResult((String) msg.obj);

                    // PayResult parses the raw string returned by PayTask.pay; only the status
                    // code decides which page is loaded next.
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the page supplied as SuccessUrl is loaded. The 8000 pending
                        // case below only shows a Toast and leaves the current page in place.
                        Toast.makeText(GroupBuy.this, "支付成功", Toast.LENGTH_SHORT).show();
                        buyinfo.loadUrl(PaySuccessUrl);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(GroupBuy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            Toast.makeText(GroupBuy.this, "支付取消", Toast.LENGTH_SHORT).show();
                            buyinfo.loadUrl(PayCancelUrl);
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(GroupBuy.this, "支付失败", Toast.LENGTH_SHORT).show();
                            buyinfo.loadUrl(PayFailUrl);
                        }
                    }
                    break;

                case 1:
                    // 标题暂不显示
                    String title = msg.obj.toString();
                    break;
                // Fetches the credit id again, which on success reloads the logged-in page through
                // getloginwap.
                case 2:
                    getguid();
                    break;
                case 3:
                    Toast.makeText(GroupBuy.this, "没有相关的信息！", Toast.LENGTH_SHORT).show();
                    break;
                // Loads the public page for the current loadType and installs the anonymous
                // WebViewClient.
                case 4:
                    load();
                    break;
                // getValue stores the service's ErrorMessage in result just before sending this
                // message.
                case 5:
                    Toast.makeText(GroupBuy.this, "" + result, Toast.LENGTH_SHORT).show();
                    break;
                // onDestroy stops the dialog and unregisters the receiver; control then falls into
                // the stop-dialog case below.
                case 6:
                    GroupBuy.this.onDestroy();
                    // 继续执行关闭加载框的处理
                case Msg_Stop_Loading_Dialog:
                    Log.e(tag, "isStopLoadingDialog=" + isStopLoadingDialog);
                    if (isStopLoadingDialog) {
                        stopProgressDialog();
                    }
                    break;
                // msg.obj must be JSON text with SignType, Sign and OrderSpec. The signed
                // OrderSpec goes straight to aliPay, which appends the fixed RSA sign type from
                // getSignType. Malformed text is only logged, and no payment starts.
                case 105:
                    try {
                        JSONObject jsn = new JSONObject(msg.obj.toString());
                        order = new OrderBean();
                        order.setSignType(jsn.optString("SignType"));
                        order.setSign(jsn.optString("Sign"));
                        order.setOrderSpec(jsn.optString("OrderSpec"));
                        aliPay();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
                case 107:

                    // msg.obj is shown as a short Toast.
                    ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     * 
     */
    private void aliPay() {
        // With OrderSpec partner="P"&out_trade_no="N" and Sign abc, payInfo becomes
        // partner="P"&out_trade_no="N"&sign="abc"&sign_type="RSA".
        String payInfo = order.getOrderSpec() + "&sign=\"" + order.getSign() + "\"&" + getSignType();
        Log.e("GroupBuy", "payInfo=" + payInfo);
        // PayTask.pay does not return until the Alipay flow ends, so it runs on a new thread. Its
        // result string is posted to handler as SDK_PAY_FLAG, where the UI is updated.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(GroupBuy.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    private String getSignType() {
        // Returns the fixed sign_type pair, already quoted, ready to append to an Alipay order
        // string.
        return "sign_type=\"RSA\"";
    }

    public void backToConfirmPage() {
        if (TextUtils.isEmpty(backUrl)) {
            pressBackButton();
        } else {
            if (backUrl.startsWith("http")) {
                buyinfo.loadUrl(backUrl);
            } else if ("jeezcn://index".equals(backUrl)) {
                turnToMainPage("home_page");
            } else if ("jeezcn://shopping".equals(backUrl)) {
                turnToMainPage("shopping");
            } else if ("jeezcn://center".equals(backUrl)) {
                turnToPersonalCenter();
            }
        }
        // Clearing means the next back press falls back to WebView history unless the page sets a
        // new backUrl.
        backUrl = "";
    }

    public void turnToPersonalCenter() {
        // Closes the screen; leaving it returns to whatever activity is underneath.
        this.finish();
    }

    /**
     * 设置Url信息
     */
    private void setUrlInfo() {
        // Public pages loaded without a credit id. The ccid query value comes from
        // CommonUtils.getDefaultCommunityId.
        if ("goods_order".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/center/orders.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
        } else if ("goods_category".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/category/-1.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
            Log.e("Url", StaticBean.baseurl1 + "/category/-1.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
            Log.e("Url", "");
        } else if ("discount".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/center/coupons.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
        } else if ("around_seller".equals(loadType)) {
            // The merchant list uses the id of the default community object in the path rather
            // than a ccid query value.
            buyinfo.loadUrl(StaticBean.baseurl1 + "/union/list_" + CommonUtils.getDefaultCommunity(this).getId() + ".html");
        } else if ("responsible_artical".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/Disclaimer.html");
        } else if ("service_protocol".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/ServiceProtocol.html");
        }
    }

    /**
     * 选择小区
     */
    private void chooseCommunity(String url) {
        if ("jeezcn://choosecommunity".equals(url)) // 选择当前小区
        {
        }
    }

    /**
     * Anonymous path: it loads the public page for loadType and installs a client whose only
     * native action is the login link. The logged-in path, getloginwap, replaces this client with
     * its own.
     */
    protected void load() {
        buyinfo.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
        buyinfo.getSettings().setSupportZoom(true);
        setUrlInfo();

        buyinfo.setWebChromeClient(new WebChromeClient());
        buyinfo.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                chooseCommunity(url);

                currentLoadURL = url;
                // A new navigation drops any backUrl the previous page had set.
                backUrl = "";

                if (url.startsWith("jeezcn://")) {
                    if (url.contains("LoginNow")) {
                        if (url.lastIndexOf("[") > -1) {
                            reuturnurl = url.substring(url.lastIndexOf("[") + 1, url.length() - 1);
                            Log.i("returnurl", reuturnurl);
                        }

                        // Not logged in: this opens LoginActivity with request code 1 and sets the
                        // global FINISH and LOGINUP flags. This class's onActivityResult only acts
                        // on request code 10.
                        if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
                            LoginActivity.logins = LoginActivity.logins + 1;
                            StaticBean.FINISH = true;
                            StaticBean.LOGINUP = true;
                            Intent login = new Intent(GroupBuy.this, LoginActivity.class);
                            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            login.putExtra("param", 1);
                            GroupBuy.this.startActivityForResult(login, 1);
                        } else {
                            // Already logged in: this fetches the credit id, which switches to
                            // getloginwap and then to the stored reuturnurl.
                            userid = StaticBean.USERID;
                            Log.i("userid", userid);
                            getguid();
                        }
                    } else if (url.contains("payorder")) {
                        // Only logged here; payment links are handled in getloginwap's client,
                        // which matches "PayOrder" with that capitalisation.
                        Log.i("purl", url);
                    }
                } else {
                    // Other URLs are loaded in this same WebView; returning true stops the
                    // WebView's own navigation, so this loadUrl is the only load.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isStopLoadingDialog = false;
                // Each page start reopens the loading dialog and cancels any pending close by
                // resetting the flag.
                startProgressDialog("正在加载...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isStopLoadingDialog = true; // 标识正在整个页面已经显示结束
                // The close is delayed 100 ms and checked against the flag, so a redirect that
                // starts the next page at once keeps the dialog open.
                handler.sendMessageDelayed(handler.obtainMessage(Msg_Stop_Loading_Dialog), 100);
                reLoadWebViewPage(); // 判断是否需要刷新页面
                Log.e(tag, "backUrl=" + backUrl);
                Log.e(url, "url=" + url);
                super.onPageFinished(view, url);
            }
        });
    }

    private void reLoadWebViewPage() {
        // Completes the pull-to-refresh header only for loads started by onHeaderRefresh, not for
        // ordinary navigations.
        if (isReload) {
            isReload = false;
            pullToRefresh.onHeaderRefreshComplete();
        }
    }

    /**
     * js调用java
     * 
     */
    public class JZJavaScriptInterface {
        @JavascriptInterface
        public void SetTitle(String content) {
            handler.obtainMessage(1, content).sendToTarget();
        }

        @JavascriptInterface
        public void SetBackUrl(String bkUrl) {
            // Read later by backToConfirmPage when the user presses back.
            backUrl = bkUrl;

        }
    }

    /**
     * 获取guid
     */
    public void getguid() {
        // Asks the GetLoginCredit service for a credit id for the current userid and token. userid
        // must already hold the numeric StaticBean.USERID, as set in getdata or the LoginNow
        // branch.
        nameSpace = "http://tempuri.org/";
        methodName = "GetLoginCredit";// 获取guid
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("userid", Integer.valueOf(userid)); // 登录
            jsob.put("UserToken", StaticBean.UserToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("userid", userid);
        String strentity = jsob.toString();
        // Type 1 makes getValue store CreditId in guid and continue to getloginwap. The
        // web-service call runs on the calling thread, and its return value is used directly.
        getValue(StaticBean.URL, nameSpace, methodName, strentity, 1);
    }

    /**
     * Calls the service and branches on type. Type 1 handles the credit id, type 2 the TN number,
     * and type 3 the Alipay order fields. A false IsSuccess shows ErrorMessage through message 5,
     * and a null response shows message 3. Parse and call exceptions are only logged.
     */
    public void getValue(String WebService_URL, String nameSpace, String methodName, String strentity, int type) {
        try {
            valcity = WebServiceUtil.CallWebService(WebService_URL, nameSpace, methodName, strentity);
            if (valcity != null) {

                Log.i("cyx", valcity);
                try {
                    JSONObject jb_ = new JSONObject(valcity);
                    // IsSuccess is compared as text; optString turns a JSON boolean true into
                    // "true", so both the boolean and the string form count as success.
                    boolean isstatus = jb_.optString("IsSuccess").equals("true");
                    if (isstatus) {
                        if (type == 1) {
                            guid = jb_.optString("CreditId");
                            Log.i("guid", guid);
                            // optString returns an empty string, not null, for a missing key, so
                            // getloginwap runs even when CreditId is absent, with guid empty.
                            if (guid != null) {
                                getloginwap();
                            }
                        } else if (type == 2) { // 获取TN号
                            TN = jb_.optString("TN");
                            // Calls onDestroy directly, which stops the dialog and unregisters the
                            // receiver while the activity stays open.
                            GroupBuy.this.onDestroy();
                        } else if (type == 3) { // 支付宝官方号报文
                            // The fields are passed in order to getNewOrderInfo, which quotes each
                            // one into an Alipay order string.
                            String sign = jb_.optString("Sign");
                            String Partner = jb_.optString("Partner");
                            String PaymentNumber = jb_.optString("PaymentNumber");
                            String Subject = jb_.optString("Subject");
                            String Body = jb_.optString("Body");
                            double PayTotal = jb_.optDouble("PayTotal");
                            String NotifyUrl = jb_.optString("NotifyUrl");
                            String NewService = jb_.optString("Service");
                            String CharSet = jb_.optString("CharSet");
                            String PaymentType = jb_.optString("PaymentType");
                            String Sellerid = jb_.optString("SellerId");
                            getNewOrderInfo(Partner, PaymentNumber, Subject, Body, PayTotal, NotifyUrl, NewService, CharSet, PaymentType, Sellerid);
                            sign = URLEncoder.encode(sign);

                            String info = getSignType();

                        }

                    } else {
                        // result is set before the message is sent, so the handler's Toast shows
                        // this text.
                        result = jb_.optString("ErrorMessage");
                        handler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null response shows the "no information" Toast through message 3.
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create the order info. 创建订单信息
     * 
     */
    private String getNewOrderInfo(String partner, String PaymentNumber, String Subject, String Body, Double PayTotal, String NotifyUrl, String NewService, String CharSet,
            String PaymentType, String Sellerid) {
        // Builds key="value" pairs joined by &, for example
        // partner="P"&out_trade_no="N"&subject="S"&body="B"&total_fee="12.5"&... and ending in
        // &it_b_pay="1m". Values are inserted as given, so a double quote inside one would end its
        // value early.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(partner);
        // 商户网站唯一订单号
        sb.append("\"&out_trade_no=\"");
        sb.append(PaymentNumber);
        // 商品名称
        sb.append("\"&subject=\"");
        sb.append(Subject);
        // 商品详情
        sb.append("\"&body=\"");
        sb.append(Body);
        // 商品金额
        sb.append("\"&total_fee=\"");
        // A Double is appended through its toString, so 12.5 gives "12.5" and 10 gives "10.0".
        sb.append(PayTotal);
        // 服务器异步通知页面路径
        sb.append("\"&notify_url=\"");
        // URLEncoder turns ':' and '/' in the notify URL into %3A and %2F, so the URL sits inside
        // the quoted value as one token.
        sb.append(URLEncoder.encode(NotifyUrl));
        // 接口名称， 固定值
        sb.append("\"&service=\"");
        sb.append("mobile.securitypay.pay");
        // 参数编码
        sb.append("\"&_input_charset=\"");
        sb.append(CharSet);

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        sb.append("\"&return_url=\"");
        sb.append(URLEncoder.encode("http://m.alipay.com"));

        // 支付类型
        sb.append("\"&payment_type=\"");
        sb.append(PaymentType);
        // 卖家的支付宝账号
        sb.append("\"&seller_id=\"");
        sb.append(Sellerid);
        // 设置未付款交易的超时时间
        sb.append("\"&it_b_pay=\"1m");
        sb.append("\"");
        return new String(sb);
    }

    /**
     * 根据登录后的guid加载页面
     */
    private void loadPageContent() {
        // Logged-in pages go through Jump.html with guid as uid and the target path as returnurl.
        // loadType is checked first, then the global StaticBean flags, then the stored reuturnurl.
        if ("goods_order".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/center/orders.html?ccid="
                    + CommonUtils.getDefaultCommunityId(this));
        } else if ("goods_category".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/category/-1.html?ccid="
                    + CommonUtils.getDefaultCommunityId(this));
        } else if ("discount".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/center/coupons.html?ccid="
                    + CommonUtils.getDefaultCommunityId(this));
        } else if ("around_seller".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/union/list_"
                    + CommonUtils.getDefaultCommunity(this).getId() + ".html");
        } else if ("responsible_artical".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/Disclaimer.html");
        } else if ("service_protocol".equals(loadType)) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "/ServiceProtocol.html");
        } else if (StaticBean.BUYLOGIN) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + reuturnurl);
            StaticBean.BUYLOGIN = false;
        } else if (StaticBean.SELFCHANGE) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + selfurl);
            StaticBean.SELFCHANGE = false;
        } else if (StaticBean.CODECHANGE) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + codeurl);
            StaticBean.CODECHANGE = false;
        } else if (StaticBean.ZfbPay) {
            // After the separate buyZfbPay screen, the page given as RefreshUrl in its PayOrder
            // link is loaded directly, without Jump.html.
            buyinfo.loadUrl(refreshurl);
            StaticBean.ZfbPay = false;
        } else if (StaticBean.BindCcode) {
            Log.i("burl", StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + ccodeurl);
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + ccodeurl);
            StaticBean.BindCcode = false;
        } else if (StaticBean.Classify) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "category/-1.html");
            StaticBean.Classify = false;
        } else if (StaticBean.Cart) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "cart.html");
            StaticBean.Cart = false;
        } else if (StaticBean.SelfCenter) {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/center/index.html");
            StaticBean.SelfCenter = false;
        } else if (reuturnurl != null) {
            // reuturnurl is not cleared, so every later call with no flag set returns to the same
            // path.
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + reuturnurl);
        } else {
            buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/");
        }
    }

    /**
     * 登录后加载页面
     */
    protected void getloginwap() {
        // Logged-in path: it loads the page chosen by loadPageContent and installs a client that
        // also handles payment, profile, password and client-code links.
        buyinfo.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
        buyinfo.getSettings().setSupportZoom(true);
        loadPageContent();

        buyinfo.setWebChromeClient(new WebChromeClient());
        buyinfo.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                chooseCommunity(url);

                currentLoadURL = url;
                backUrl = "";

                if (url.startsWith("jeezcn://")) {
                    if (url.contains("LoginNow")) {
                        if (url.lastIndexOf("[") > -1) {
                            // Same extraction as in load: the text after the last '[' minus the
                            // final character. Here it is only stored, because the user is already
                            // logged in.
                            reuturnurl = url.substring(url.lastIndexOf("[") + 1, url.length() - 1);
                            Log.i("returnurl", reuturnurl);
                        }
                    } else if (url.contains("PayOrder")) {
                        try {
                            String decodedUrl = URLDecoder.decode(url, "utf-8");
                            String content = decodedUrl.substring(9, decodedUrl.length());
                            Log.i("curl", content);
                            try {
                                JSONObject jsn = new JSONObject(content);
                                String name = jsn.optString("Name");
                                Log.e(tag, "name=" + name);
                                // The arguments object sits under the key Arguements, spelled this
                                // way in the payload.
                                JSONObject arguments = jsn.optJSONObject("Arguements");
                                // Quick pay stays in this activity: the order is read into a bean,
                                // and the three result pages are stored for handler's SDK_PAY_FLAG
                                // case.
                                if ("PayOrderWithAliQuickPay".equals(name)) { // 支付宝快捷支付
                                    OrderBean bean = new OrderBean();
                                    bean.setPaymentNo(arguments.optString("Orders"));
                                    bean.setPayTotal(arguments.optDouble("Total"));
                                    bean.setSubject(arguments.optString("Subject"));
                                    PaySuccessUrl = arguments.optString("SuccessUrl");
                                    PayFailUrl = arguments.optString("FailUrl");
                                    PayCancelUrl = arguments.optString("CancelUrl");
                                    aliQuickPay(bean);
                                } else {
                                    // Any other payment name opens buyZfbPay with the page's Url
                                    // under request code 4, and RefreshUrl is kept for
                                    // loadPageContent's ZfbPay case.
                                    String payUrl = arguments.optString("Url");
                                    Log.e(tag, "url1=" + payUrl);
                                    refreshurl = arguments.optString("RefreshUrl");
                                    Log.e(tag, "refreshurl=" + refreshurl);
                                    Intent zfbpay = new Intent(GroupBuy.this, buyZfbPay.class);
                                    zfbpay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    zfbpay.putExtra("url", payUrl);
                                    GroupBuy.this.startActivityForResult(zfbpay, 4);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("setprofile")) { // 修改个人资料
                        Log.i("cyx", url);
                        String[] parts = url.split("\\[");
                        selfurl = parts[1].substring(0, parts[1].length() - 1);
                        Intent profile = new Intent(GroupBuy.this, Personal2.class);
                        profile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        profile.putExtra("param", 1);
                        GroupBuy.this.startActivityForResult(profile, 2);
                    } else if (url.contains("setpassword")) { // 修改密码
                        String[] parts = url.split("\\[");
                        // Same bracket extraction; the path is kept for the CODECHANGE case of
                        // loadPageContent.
                        codeurl = parts[1].substring(0, parts[1].length() - 1);
                        Intent password = new Intent(GroupBuy.this, Revise_Pwd.class);
                        password.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        password.putExtra("param", 1);
                        GroupBuy.this.startActivityForResult(password, 3);
                    } else if (!url.contains("backHome") && url.contains("BindClientCode")) { // 绑定客户编码
                        try {
                            String decodedUrl = URLDecoder.decode(url, "utf-8");
                            String content = decodedUrl.substring(9, decodedUrl.length());
                            Log.i("curl", content);
                            try {
                                JSONObject jsn = new JSONObject(content);
                                Log.i("name", jsn.optString("Name"));
                                JSONObject arguments = jsn.optJSONObject("Arguements");
                                // Arguements.Url is kept for the BindCcode case of
                                // loadPageContent; BindClientCode opens under request code 5.
                                ccodeurl = arguments.optString("Url");
                                Log.i("rereshurl", ccodeurl);
                                Intent bind = new Intent(GroupBuy.this, BindClientCode.class);
                                bind.putExtra("param", 1);
                                bind.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                GroupBuy.this.startActivityForResult(bind, 5);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isStopLoadingDialog = false;
                startProgressDialog("正在加载...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isStopLoadingDialog = true; // 标识正在整个页面已经显示结束
                handler.sendMessageDelayed(handler.obtainMessage(Msg_Stop_Loading_Dialog), 100);
                reLoadWebViewPage(); // 判断是否需要刷新页面
                Log.e(tag, "backUrl=" + backUrl);
                Log.e(url, "url=" + url);
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * 通过支付宝快捷支付获取订单支付信息
     */
    private void aliQuickPay(OrderBean bean) {
        // Asks the GetOrderPaymentByAliQuickPay service for a signed Alipay order for the bean's
        // orders and total. Without a network it only shows a Toast.
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        nameSpace = "http://tempuri.org/";
        methodName = "GetOrderPaymentByAliQuickPay";
        JSONObject jsob = new JSONObject();
        try {
            // USERID must be numeric text; parseInt is applied directly to the global value.
            jsob.put("UserId", Integer.parseInt(StaticBean.USERID)); // 登录用户id
            jsob.put("UserToken", StaticBean.UserToken);
            jsob.put("PayMethod", 1); // 支付方式
            jsob.put("Total", bean.getPayTotal()); // 总费用
            jsob.put("Orders", bean.getPaymentNo()); // 支付的订单号
            jsob.put("Subject", bean.getSubject()); // 支付宝交易主题
            // The body text names this app by its launcher label from the package manager.
            jsob.put("Body", "您正在通过" + getApplicationInfo().loadLabel(getPackageManager()) + "支付订单");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String strentity = jsob.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on a new thread and passes 202 and the handler to
                // WebServiceUtil, which decides which message codes come back. The handler's 105
                // case is the one that turns a signed order into an aliPay call.
                WebServiceUtil.getServiceResponse(nameSpace, methodName, strentity, 202, handler);
            }
        }).start();
    }

    /**
     * Same service as aliQuickPay, but it runs synchronously through getValue with type 3, with
     * zero totals and the given phone number as Body.
     */
    protected void getalipay(String orderid, String paymethods, String tel, String name) {
        nameSpace = "http://tempuri.org/";
        methodName = "GetOrderPaymentByAliQuickPay";// 获取官方支付宝号支付
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("UserId", Integer.valueOf(userid)); // 登录用户id
            jsob.put("UserToken", StaticBean.UserToken);
            jsob.put("PayMethod", Integer.valueOf(paymethods)); // 支付方式
            jsob.put("Total", 0.0); // 总费用
            jsob.put("HandlingCharge", 0.0); // 手续费
            jsob.put("Orders", orderid); // 支付的订单号
            jsob.put("Subject", name); // 支付宝交易主题
            jsob.put("Body", tel);
            jsob.put("AppId", "");
            jsob.put("AppEnv", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strentity = jsob.toString();
        getValue(StaticBean.URL, nameSpace, methodName, strentity, 3);
    }

    /**
     * 获取TN号
     */
    protected void getTN() {
        // Requests a TN number for billno with GetOrderPayment; getValue's type 2 stores it in TN.
        nameSpace = "http://tempuri.org/";
        methodName = "GetOrderPayment";// 获取TN号
        handler.sendEmptyMessage(1);
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("Orders", billno); // 订单号
            jsob.put("PayMethod", Integer.valueOf(paymethod)); // 支付方式
            jsob.put("UserId", Integer.valueOf(userid)); // 登录用户id
            jsob.put("UserToken", StaticBean.UserToken);
            jsob.put("Total", 0.0); // 总费用
            jsob.put("HandlingCharge", 0.0); // 手续费
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strentity = jsob.toString();
        getValue(StaticBean.URL, nameSpace, methodName, strentity, 2);
    }

    private void findViews() {
        pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
        // Only the pull-down header refresh is enabled. It sets isReload and reloads the current
        // page, and onPageFinished then completes the header through reLoadWebViewPage.
        pullToRefresh.lockPullUpRefresh();
        pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                isReload = true;
                buyinfo.reload();
            }
        });
        buyinfo = (WebView) findViewById(R.id.buyinfo);
        WebSettings webSetting = buyinfo.getSettings();
        webSetting.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lays pages out at their declared width and zooms them
        // to fit the screen.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        buyinfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持Js

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setImageResource(R.drawable.d_topback);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
        ibBack.setOnClickListener(this);

        // The layout's ibMenu and ibSearch buttons are reused as the category and home-page
        // buttons; they stay hidden unless loadType is goods_category.
        ibCategory = (ImageButton) findViewById(R.id.ibMenu);
        ibHomePage = (ImageButton) findViewById(R.id.ibSearch);

        ibCategory.setImageResource(R.drawable.jz_category_select_selector);

        ibCategory.setOnClickListener(this);


        ibHomePage.setImageResource(R.drawable.jz_homepage_selector);
        ibHomePage.setOnClickListener(this);

        ibBackToOrder = (ImageButton) findViewById(R.id.ibBackToOrder);
        ibBackToOrder.setImageResource(R.drawable.jz_homepage_selector);

        ibBackToOrder.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // Title and extra buttons depend on loadType; goods_order shows ibBackToOrder, and
        // goods_category shows the category and home buttons.
        if ("goods_order".equals(loadType)) {
            tvTitle.setText("商品订单");
            ibBackToOrder.setVisibility(View.VISIBLE);
        } else if ("goods_category".equals(loadType)) {
            tvTitle.setText("网上商城");
            ibCategory.setVisibility(View.VISIBLE);
            ibHomePage.setVisibility(View.VISIBLE);
        } else if ("discount".equals(loadType)) {
            tvTitle.setText("优惠券");
        } else if ("around_seller".equals(loadType)) {
            tvTitle.setText("周边商家");
        } else if ("responsible_artical".equals(loadType)) {
            tvTitle.setText("负责条款");
        } else if ("service_protocol".equals(loadType)) {
            tvTitle.setText("服务协议");
        }
    }

    /**
     * Entry point for each load, also used after a category click and after choosing a community.
     * With no network it only shows a Toast; otherwise it takes the anonymous or logged-in path.
     */
    public void getdata() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
            return;
        }
        // Treated as logged out when USERID is empty or the LOGINBOO flag is false.
        if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
            load();
        } else {
            userid = StaticBean.USERID;
            Log.i("userid", userid);
            getguid();
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog and unregisters the broadcast receiver registered in
        // setUpViewAndData.
        stopProgressDialog();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rules as the title-bar button, including any
        // backUrl set by the page.
        backToConfirmPage();
    }

    public void pressBackButton() {
        // Steps back in WebView history while there is any; otherwise it closes the screen.
        if (buyinfo.canGoBack()) {
            buyinfo.goBack();
        } else {
            finish();
        }
    }

    /**
     * 首页跳转到指定View
     * 
     * @param backToWhichPage
     */
    public void turnToMainPage(String backToWhichPage) {
        // The target tab is handed over through the static BaseActivity.backToWhichPage field
        // before this screen closes.
        BaseActivity.backToWhichPage = backToWhichPage;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack: // 页面返回
                backToConfirmPage();
                break;
            case R.id.ibMenu: // menu
                // Switches to the online-shop category page and reloads through getdata, which
                // keeps the logged-in or anonymous path.
                loadType = "goods_category";
                getdata();
                break;
            case R.id.ibSearch: // 搜索
                // ibSearch shows the home-page icon set in findViews and leaves for the main
                // screen's shopping page.
                turnToMainPage("shopping");
                break;
            case R.id.ibBackToOrder:// 返回到订单
                this.finish();
                break;
        }

    }

    private class RunnableStopLoadingDialog implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with the cancel button hidden, so confirming is the
     * only way out. Confirm opens community selection with the broadcast's community info.
     */
    private void showInfoNoticeDialog(Context context, String message, final String communityInfo) {
        View diaLogView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_info_notice, null);
        TextView tvMessage = (TextView) diaLogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        TextView tvCancel = (TextView) diaLogView.findViewById(R.id.tvCancel);
        tvCancel.setVisibility(View.GONE);
        TextView tvConfirm = (TextView) diaLogView.findViewById(R.id.tvConfirm);
        final AlertDialog infoNoticeDialog = new AlertDialog.Builder(context).setView(diaLogView).create();
        infoNoticeDialog.setCancelable(false);
        infoNoticeDialog.show();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToSelectCommunity(communityInfo);
                infoNoticeDialog.dismiss();
            }
        });
    }

    /**
     * 弹出选择小区的页面
     * 
     * @param communityInfo
     */
    private void turnToSelectCommunity(String communityInfo) {
        // Request code 10 is the only result onActivityResult acts on.
        Intent intent = new Intent(GroupBuy.this, CommunityChangeActivity.class);
        intent.putExtra("communityInfo", communityInfo);
        GroupBuy.this.startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After choosing a community, RESULT_OK switches to the merchant list and reloads; any
        // other result closes this screen.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                loadType = "around_seller";
                getdata();
            } else {
                finish();
            }
        }
    }

    /**
     * 广播接收
     *
     *
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "request_community_info" action is handled; it shows the dialog asking the
            // user to pick a default community.
            if ("request_community_info".equals(intent.getAction())) {
                String communityInfo = intent.getStringExtra("communityInfo");
                showInfoNoticeDialog(context, "您当前未选择默认小区，前往选择", communityInfo);
            }
        }
    };
}
