package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.AliQuickPayActivity;
import com.mitevia.jzsq.activity.Arr_pay_Quiry;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.Pay_History_Quiry;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.Prepay_Info_Quiry;
import com.mitevia.jzsq.activity.ZfbPay;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.park.BillHistoryActivity;
import com.mitevia.jzsq.activity.park.BillHistoryInfoActivity;
import com.mitevia.jzsq.activity.park.BillInfoActivity;
import com.mitevia.jzsq.activity.park.BillListsActivity;
import com.mitevia.jzsq.bean.ArrearageBean;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Property fees: arrears, prepay, payment orders and records, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {
    private static final String NS = "http://tempuri.org/";
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Host.signIn("zhangwei", "123456");
        PayActivity.payResultForTests = "cancel";
        StaticBean.baseurl1 = ctx.getString(R.string.baseurl);
        payWays(PAY_WAYS);
    }

    private static final String PAY_WAYS = "UnionPhonePay,AliQuickPay,BOCWxAppPay";

    /** The ways GetPropertyAppPaymentItems offers (the property's setting at the stand-in). */
    private static void payWays(String methods) {
        synchronized (server.store) {
            server.store.data.getAsJsonObject("feeRules").addProperty("PayMethods", methods);
        }
    }

    /** Taps pay and waits until the stand-in holds one more payment order. */
    private static void payAndWaitForOrder(Arrearage_Quiry screen) throws Exception {
        int before = orders();
        screen.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> orders() == before + 1);
    }

    /** Starts the Alipay screen the app asked for; the Alipay stand-in answers cancelled. */
    private static void alipayCancels() throws Exception {
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity alipay = Host.next();
        assertTrue(alipay instanceof AliQuickPayActivity);
        Backend.waitFor(alipay::isFinishing);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    private static boolean allUnpaid() {
        synchronized (server.store) {
            for (JsonElement bill : server.store.list("feeBills")) {
                String no = bill.getAsJsonObject().get("BillNo").getAsString();
                if (no.startsWith("B1001-") || no.startsWith("B1002-")) {
                    if (bill.getAsJsonObject().get("Paid").getAsBoolean()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private static Arrearage_Quiry openArrears() throws Exception {
        Arrearage_Quiry screen = (Arrearage_Quiry) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), Arrearage_Quiry.class));
        ListView list = screen.findViewById(R.id.gridview);
        Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && screen.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean unpaid(String billNo) {
        synchronized (server.store) {
            return !server.store.find("feeBills", "BillNo", billNo).get("Paid").getAsBoolean();
        }
    }

    private static int orders() {
        synchronized (server.store) {
            return server.store.list("feeOrders").size();
        }
    }

    @After
    public void repliesLand() throws InterruptedException {
        Backend.settle();
    }

    @Test
    public void arrearsListTickRecomputePayUnionPayStaysUnpaid() throws Exception {
        Arrearage_Quiry screen = openArrears();
        // 全部房间 first: the unpaid bills of both houses of the client code, by month (headers + rows + footer).
        ListView list = screen.findViewById(R.id.gridview);
        assertEquals(2 + 4 + 1, list.getAdapter().getCount());
        assertEquals("635.40", text(screen, R.id.txt_totalmoney));
        // A bill row shows its calculation date as a date a person reads.
        assertTrue(Host.texts(list.getAdapter().getView(1, null, list)).contains("2024-03-31"));
        // The first month header stands over March's bills, in the property's zone.
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("2024年03月"));
        // Pick house 1栋101: its three bills over two months.
        Spinner houses = screen.findViewById(R.id.spinner_houses);
        assertEquals("1栋101", houses.getAdapter().getItem(1));
        houses.setSelection(1);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 3 + 1
                && text(screen, R.id.txt_totalmoney).equals("395.40"));
        // The pay ways from GetPropertyAppPaymentItems.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yhk_pay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zfb_pay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wx_pay).getVisibility());

        // Untick April (header at 3): the total drops to March's bills.
        list.performItemClick(null, 3, 3);
        Backend.waitFor(() -> text(screen, R.id.txt_totalmoney).equals("215.40"));
        // Use points: the server recomputes the amount to pay (500 points = 5.00 yuan).
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.cbUsePolyMoney).performClick();
        Backend.waitFor(() -> text(screen, R.id.txt_totalmoney).equals("210.40"));

        // Pay with UnionPay: an order is made, the UnionPay stand-in answers cancel and the bills stay unpaid.
        screen.findViewById(R.id.yhk_pay).performClick();
        int before = orders();
        screen.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(before + 1, orders());
        // The order carries the amount after points.
        synchronized (server.store) {
            JsonArray all = server.store.list("feeOrders");
            assertEquals(210.4, all.get(all.size() - 1).getAsJsonObject().get("Amount").getAsDouble(), 0.001);
        }
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity pay = Host.launch(started.intent);
        assertTrue(pay.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("用户取消了支付", shadowOf(dialog).getMessage().toString());
        assertTrue(unpaid("B1001-2403-11"));
        assertTrue(unpaid("B1001-2404-11"));
    }

    @Test
    public void aHandlingChargeIsAddedToTheArrearsTotal() throws Exception {
        synchronized (server.store) {
            server.store.data.getAsJsonObject("feeRules").addProperty("HandlingCharge", 2);
        }
        try {
            Arrearage_Quiry screen = openArrears();
            // 635.40 of bills and late fees plus the 2.00 handling charge.
            assertEquals("637.40", text(screen, R.id.txt_totalmoney));
        } finally {
            synchronized (server.store) {
                server.store.data.getAsJsonObject("feeRules").remove("HandlingCharge");
            }
        }
    }

    @Test
    public void theArrearsListOpensOnAPhoneWithACommaDecimalSeparator() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Arrearage_Quiry screen = openArrears();
            assertEquals("635.40", text(screen, R.id.txt_totalmoney));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void anArrearsDetailWithADateWithoutZoneOpens() throws Exception {
        // A due date as the server writes it for UTC, with no "+zone".
        Activity detail = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.mitevia.jzsq.activity.Arrearage_Quiry_Info_Show.class).putExtra("shouldDate", "/Date(1709251200000)/"));
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1709251200000L));
        Backend.waitFor(() -> day.equals(text(detail, R.id.txt_two_ysdate)));
    }

    @Test
    public void noBillTickedIsRefusedAndAlipayAndWeChatEndUnpaid() throws Exception {
        Arrearage_Quiry screen = openArrears();
        ListView list = screen.findViewById(R.id.gridview);
        // Untick every month: nothing to pay, and paying is refused with the app's message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ArrearageBean && ((ArrearageBean) item).getItemType() == 1) {
                list.performItemClick(null, i, i);
            }
        }
        Backend.waitFor(() -> text(screen, R.id.txt_totalmoney).equals("0.00"));
        int before = orders();
        screen.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> "请选择缴费项目！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, orders());

        // Tick the first month again and pay with Alipay quick pay: an order, the Alipay stand-in cancels.
        list.performItemClick(null, 0, 0);
        Backend.waitFor(() -> !text(screen, R.id.txt_totalmoney).equals("0.00"));
        screen.findViewById(R.id.zfb_pay).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.ZFBCheckBox)).isChecked());
        payAndWaitForOrder(screen);
        alipayCancels();

        // WeChat pay (Bank of China): an order is made, WeChat is not here to take the request.
        screen.findViewById(R.id.wx_pay).performClick();
        payAndWaitForOrder(screen);
        Backend.waitFor(() -> true);
        assertNull(Host.next());
        assertTrue(allUnpaid());
    }

    @Test
    public void noKnownPayWayLeftHidesThePayRowAndPaysNothing() throws Exception {
        Arrearage_Quiry screen = openArrears();
        // The property now offers cash only; the other house's arrears ask for the pay ways again.
        payWays("Cash");
        ((Spinner) screen.findViewById(R.id.spinner_houses)).setSelection(2);
        Backend.waitFor(() -> screen.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.line_pay).getVisibility());
        int before = orders();
        screen.findViewById(R.id.bt_pay).performClick();
        // Once the permission check has answered, the screen says no pay way is chosen.
        Backend.waitFor(() -> "未选择支付方式！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, orders());
    }

    @Test
    public void otherPayWaysEndUnpaidThroughTheirStandIns() throws Exception {
        payWays("BOCAliAppPay,SwiftpassWxAppPay,AllinQuickPay");
        Arrearage_Quiry screen = openArrears();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Allin_pay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.yhk_pay).getVisibility());
        // Bank of China Alipay: the order goes to the Alipay screen, which the stand-in cancels.
        payAndWaitForOrder(screen);
        alipayCancels();
        // WeChat mini program pay: the order's page is handed to WeChat, which is not here.
        screen.findViewById(R.id.wx_pay).performClick();
        payAndWaitForOrder(screen);
        Backend.waitFor(() -> true);
        assertNull(Host.next());
        // Allinpay: its pay page opens in the app's web screen.
        screen.findViewById(R.id.Allin_pay).performClick();
        payAndWaitForOrder(screen);
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadUrl.class.getName(), page.getComponent().getClassName());
        String number;
        synchronized (server.store) {
            JsonArray all = server.store.list("feeOrders");
            number = all.get(all.size() - 1).getAsJsonObject().get("Number").getAsString();
        }
        assertTrue(page.getStringExtra("Url").endsWith("allinpay.html?no=" + number));
        // Its page: the payer cancels and it returns to the cancel address; back leaves unpaid.
        Activity allin = Host.launch(page);
        android.webkit.WebView allinView = allin.findViewById(R.id.info);
        Backend.waitFor(() -> shadowOf(allinView).getWebViewClient() != null);
        assertTrue(follow(allinView).contains("支付未完成"));
        allin.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(allin.isFinishing());
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(allUnpaid());

        // Alipay by scan code (KFT) and Alipay web pay.
        payWays("KFTWxAppPay,AliWapPay");
        Arrearage_Quiry other = openArrears();
        payAndWaitForOrder(other);
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scan.getAction());
        assertTrue(scan.getDataString().startsWith("alipayqr://platformapi/startapp"));
        // The web pay page gets the login credit and the ticked bills; the bills stay unpaid.
        while (shadowOf(other).getNextStartedActivityForResult() != null) {
            // the scan intent above, as the screen recorded it
        }
        other.findViewById(R.id.zfb_pay).performClick();
        other.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> shadowOf(other).peekNextStartedActivityForResult() != null);
        IntentForResult web = shadowOf(other).getNextStartedActivityForResult();
        assertEquals(ZfbPay.class.getName(), web.intent.getComponent().getClassName());
        String url = java.net.URLDecoder.decode(web.intent.getStringExtra("url"), "utf-8");
        assertTrue(url, url.startsWith(StaticBean.baseurl1 + "jump.html?uid=1-"));
        assertTrue(url, url.contains("/pay/pay.html?billnos=B1001-2403-11,"));
        // The page signs in, the payer cancels on the pay page; back leaves the screen unpaid.
        Activity zfb = Host.launch(web.intent);
        assertTrue(follow(zfb.findViewById(R.id.wvPay)).contains("支付未完成"));
        for (int i = 0; i < 5 && !zfb.isFinishing(); i++) {
            zfb.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zfb).getResultCode());
        assertTrue(allUnpaid());
    }

    /** The mall page of the address's #/ route, fetched as the mall page's script fetches it. */
    private static String mallPage(String url) throws Exception {
        String route = url.substring(url.indexOf("#/") + 2);
        return new String(new java.net.URL(StaticBean.baseurl1 + "mall/" + route).openStream().readAllBytes(), "utf-8");
    }

    /** Goes where the page's meta refresh leads, through the screen's WebViewClient, as the browser would; returns the last page. */
    private static String follow(android.webkit.WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        for (int i = 0; i < 5; i++) {
            String html = new String(new java.net.URL(url).openStream().readAllBytes(), "utf-8");
            java.util.regex.Matcher next = java.util.regex.Pattern.compile("url=([^\"]+)\"").matcher(html);
            if (!next.find()) {
                return html;
            }
            url = new java.net.URL(new java.net.URL(url), next.group(1)).toString();
            if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
                view.loadUrl(url);
            }
        }
        throw new AssertionError(url);
    }

    @Test
    public void prepayHouseItemMonthsAmountUnionPayStaysUnpaidAndBalances() throws Exception {
        PrepayPropertyFeeActivity screen = (PrepayPropertyFeeActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), PrepayPropertyFeeActivity.class));
        TextView amount = screen.findViewById(R.id.etMoneyNum);
        Spinner items = screen.findViewById(R.id.csProject);
        // The first house and its first fee item: one month of 物业管理费 is 180.
        Backend.waitFor(() -> items.getAdapter() != null && amount.getText().toString().equals("180.0")
                && screen.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        assertEquals("物业管理费", items.getAdapter().getItem(0));
        // Six months of 公摊水电费 (30 a month).
        items.setSelection(1, false);
        Backend.waitFor(() -> amount.getText().toString().equals("30.0"));
        Spinner months = screen.findViewById(R.id.csMouths);
        assertEquals("6个月", months.getAdapter().getItem(2));
        months.setSelection(2, false);
        Backend.waitFor(() -> amount.getText().toString().equals("180.0"));

        // Pay with UnionPay: a prepayment order for the item, cancelled by the UnionPay stand-in.
        screen.findViewById(R.id.yhk_pay).performClick();
        int before = orders();
        screen.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals(before + 1, orders());
        JsonObject order;
        synchronized (server.store) {
            JsonArray all = server.store.list("feeOrders");
            order = all.get(all.size() - 1).getAsJsonObject();
        }
        assertEquals(2, order.get("Type").getAsInt());
        assertEquals(12, order.get("TollItemId").getAsInt());
        assertEquals(180.0, order.get("Amount").getAsDouble(), 0.001);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Activity pay = Host.launch(started.intent);
        shadowOf(screen).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("用户取消了支付", shadowOf(dialog).getMessage().toString());
        synchronized (server.store) {
            assertEquals(0, order.get("State").getAsInt());
        }

        // No amount: refused with the app's message.
        amount.setText("");
        screen.findViewById(R.id.layConfirm).performClick();
        assertEquals("请重新填写预缴金额", ShadowToast.getTextOfLatestToast());

        // The menu's 预缴明细: the prepaid balance per house and item.
        screen.findViewById(R.id.ibMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_phone).performClick();
        Activity balances = Host.next();
        assertTrue(balances instanceof Prepay_Info_Quiry);
        ListView list = balances.findViewById(R.id.lvHistory);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> shown = Host.texts(list.getAdapter().getView(0, null, list));
        assertTrue(shown.toString(), shown.toString().contains("180"));
    }

    /** Makes an unpaid order for a bill by the UnionPay order call the arrears screen makes. */
    private static int orderFor(String houseId, String billNo) throws Exception {
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "GetLateFeePayment",
                "{\"UserId\":\"1\",\"UserToken\":\"" + StaticBean.UserToken + "\",\"PayMethod\":1,\"HouseId\":\""
                        + houseId + "\",\"BillNos\":['" + billNo + "'],\"IsIncludeLateFee\":true}");
        return new JSONObject(reply).getInt("PaymentId");
    }

    private static int state(int paymentId) {
        synchronized (server.store) {
            return server.store.find("feeOrders", "PaymentId", String.valueOf(paymentId)).get("State").getAsInt();
        }
    }

    @Test
    public void paymentOrdersListedCancelOneAndPayAnotherAgainStaysUnpaid() throws Exception {
        int first = orderFor("1002", "B1002-2404-21");
        int second = orderFor("1001", "B1001-2404-11");
        int listed = 0;
        synchronized (server.store) {
            for (JsonElement o : server.store.list("feeOrders")) {
                listed += o.getAsJsonObject().get("UserId").getAsString().equals("1") && o.getAsJsonObject().get("State").getAsInt() != 2 ? 1 : 0;
            }
        }
        final int count = Math.min(listed, 10);
        PaymentBillActivity screen = (PaymentBillActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), PaymentBillActivity.class));
        ListView list = screen.findViewById(R.id.lvRealList);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Newest first: the second order, unpaid.
        View row = list.getAdapter().getView(0, null, list);
        List<String> shown = Host.texts(row);
        assertTrue(shown.toString(), shown.contains("未付款"));
        synchronized (server.store) {
            assertTrue(shown.contains(server.store.find("feeOrders", "PaymentId", String.valueOf(second)).get("Number").getAsString()));
        }

        // Cancel it (confirmed): gone from the list, cancelled at the stand-in.
        row.findViewById(R.id.layCancelBill).performClick();
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals(2, state(second));

        // Pay the first one again by UnionPay: the stand-in cancels and the order stays unpaid.
        payWays("UnionPhonePay");
        View again = list.getAdapter().getView(0, null, list);
        again.findViewById(R.id.layGoToPay).performClick();
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity pay = Host.launch(started.intent);
        assertTrue(pay.isFinishing());
        assertEquals("cancel", shadowOf(pay).getResultIntent().getStringExtra("pay_result"));
        assertEquals(0, state(first));
    }

    @Test
    public void paymentOrdersShownAgainOnReturnListEachOrderOnce() throws Exception {
        for (int i = 0; i < 11; i++) {
            orderFor("1001", "B1001-2404-11");
        }
        ActivityController<PaymentBillActivity> controller = Robolectric.buildActivity(PaymentBillActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentBillActivity.class)).setup();
        ListView list = controller.get().findViewById(R.id.lvRealList);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Pulling up loads the next page.
        com.lanvezo.view.PullToRefreshView pull = controller.get().findViewById(R.id.pullToRefresh);
        java.lang.reflect.Field footer = com.lanvezo.view.PullToRefreshView.class.getDeclaredField("mOnFooterRefreshListener");
        footer.setAccessible(true);
        ((com.lanvezo.view.PullToRefreshView.OnFooterRefreshListener) footer.get(pull)).onFooterRefresh(pull);
        Backend.waitFor(() -> list.getAdapter().getCount() > 10);

        // Back on the screen (as after a pay screen), the orders are listed again from the first page, none twice.
        controller.pause().stop().restart().start().resume();
        Backend.waitFor(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void paidRecordsForADateRangeAndEndBeforeStartIsRefused() throws Exception {
        Arrearage_Quiry arrears = openArrears();
        arrears.findViewById(R.id.top_img_menu).performClick();
        Arr_pay_Quiry records = (Arr_pay_Quiry) Host.next();
        Spinner houses = records.findViewById(R.id.spinner_houses);
        Backend.waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 3);
        TextView start = records.findViewById(R.id.edtstarttimei);
        TextView end = records.findViewById(R.id.edtendtimei);
        start.setText("2024-02");
        end.setText("2024-01");
        records.clickOnlineQuerya(null);
        Backend.waitFor(() -> "截止日期不能小于起始日期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.next());

        // January to February, all houses: three payments.
        start.setText("2024-01");
        end.setText("2024-02");
        records.clickOnlineQuerya(null);
        Activity history = Host.next();
        assertTrue(history instanceof Pay_History_Quiry);
        ListView list = history.findViewById(R.id.lvHistory);
        Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        // February, house 1栋101 only: one payment.
        houses.setSelection(1);
        Backend.waitFor(() -> true);
        start.setText("2024-02");
        end.setText("2024-02");
        records.clickOnlineQuerya(null);
        Activity february = Host.next();
        // 2024 is a leap year: February runs to the 29th.
        assertEquals("2024-02-29", february.getIntent().getStringExtra("endymd"));
        ListView one = february.findViewById(R.id.lvHistory);
        Backend.waitFor(() -> one.getVisibility() == View.VISIBLE && one.getAdapter() != null);
        assertEquals(1, one.getAdapter().getCount());
    }
    @Test
    public void paidRecordWithoutPaidItemsIsListedWithItsTotal() throws Exception {
        // A payment the property recorded with no paid items (June 2023, house 1001).
        JsonObject bare = new JsonObject();
        bare.addProperty("JnlBillNo", "J20230610009");
        bare.addProperty("HouseId", 1001);
        bare.addProperty("PayDate", "2023-06-10");
        bare.add("PaidList", new JsonArray());
        synchronized (server.store) {
            server.store.list("feePaid").add(bare);
        }
        try {
            Arrearage_Quiry arrears = openArrears();
            arrears.findViewById(R.id.top_img_menu).performClick();
            Arr_pay_Quiry records = (Arr_pay_Quiry) Host.next();
            Spinner houses = records.findViewById(R.id.spinner_houses);
            Backend.waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 3);
            ((TextView) records.findViewById(R.id.edtstarttimei)).setText("2023-06");
            ((TextView) records.findViewById(R.id.edtendtimei)).setText("2023-06");
            records.clickOnlineQuerya(null);
            Activity history = Host.next();
            ListView list = history.findViewById(R.id.lvHistory);
            Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getCount());
            assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("0"));
        } finally {
            synchronized (server.store) {
                server.store.list("feePaid").remove(bare);
            }
        }
    }

    @Test
    public void propertyInvoiceListedRequestedThenInHistoryWithDetail() throws Exception {
        // The records screen offers 开电子发票 when the property has e-invoices open.
        Arrearage_Quiry arrears = openArrears();
        arrears.findViewById(R.id.top_img_menu).performClick();
        Arr_pay_Quiry records = (Arr_pay_Quiry) Host.next();
        View invoice = records.findViewById(R.id.tvFinish);
        Backend.waitFor(() -> invoice.getVisibility() == View.VISIBLE);
        invoice.performClick();
        BillListsActivity bills = (BillListsActivity) Host.next();
        ListView list = bills.findViewById(R.id.mListView);
        // The paid bills and prepayments of both houses: four bills and two prepayments.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        bills.findViewById(R.id.bt_goinvoice).performClick();
        assertEquals("请选择开发票的单据", ShadowToast.getTextOfLatestToast());
        // Tick the January bill of 物业管理费 (180) and the first prepayment (540).
        list.getAdapter().getView(0, null, list).findViewById(R.id.lySelect).performClick();
        List<String> prepay = Host.texts(list.getAdapter().getView(4, null, list));
        assertTrue(prepay.toString(), prepay.contains("预收") && prepay.contains("P1001-2312-11"));
        list.getAdapter().getView(4, null, list).findViewById(R.id.lySelect).performClick();
        assertEquals("720.00", text(bills, R.id.tv_invoicemoney));
        bills.findViewById(R.id.bt_goinvoice).performClick();
        BillInfoActivity form = (BillInfoActivity) Host.next();
        assertEquals("720.00", text(form, R.id.etJinEr));

        // A company title needs a tax code; a bad email and a bad code are refused.
        form.findViewById(R.id.rbQY).performClick();
        ((TextView) form.findViewById(R.id.etTaiTou)).setText("翠湖科技有限公司");
        ((TextView) form.findViewById(R.id.etEmail)).setText("zhangwei@mail");
        ((TextView) form.findViewById(R.id.etSBH)).setText("");
        form.findViewById(R.id.layConfirm).performClick();
        assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.etEmail)).setText("zhangwei@example.com");
        form.findViewById(R.id.layConfirm).performClick();
        assertEquals("请填写正确的纳税人识别号", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.etSBH)).setText("abc");
        form.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "请填写正确的纳税人识别号".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() >= 3);
        assertFalse(form.isFinishing());

        // A right code: invoiced, and the app goes to the invoice history.
        ((TextView) form.findViewById(R.id.etSBH)).setText("91440300MA5ABCDE1X");
        form.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "开票成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        BillHistoryActivity history = (BillHistoryActivity) Host.next();
        ListView invoices = history.findViewById(R.id.mListView);
        Backend.waitFor(() -> invoices.getAdapter() != null && invoices.getAdapter().getCount() >= 1);
        List<String> row = Host.texts(invoices.getAdapter().getView(0, null, invoices));
        assertTrue(row.toString(), row.contains("发票抬头：翠湖科技有限公司") && row.contains("720.00"));

        // Its detail: title, code, amount and the two records.
        invoices.performItemClick(null, 0, 0);
        BillHistoryInfoActivity detail = (BillHistoryInfoActivity) Host.next();
        Backend.waitFor(() -> text(detail, R.id.tvInfoTital).equals("共 2 条缴费记录"));
        assertEquals("翠湖科技有限公司", text(detail, R.id.tvTaitou));
        assertEquals("91440300MA5ABCDE1X", text(detail, R.id.tvTaxCode));
        assertEquals("720.0元", text(detail, R.id.tvJiner));
        List<String> lines = Host.texts(detail.findViewById(R.id.lyInvoiceHisInfo));
        assertTrue(lines.toString(), lines.contains("B1001-2401-11") && lines.contains("P1001-2312-11"));
        // Its PDF, opened in a viewer, as the parking invoice's.
        detail.findViewById(R.id.lyLookPDF).performClick();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String number = lines.stream().filter(l -> l.startsWith("发票号码：")).findFirst().get().substring(5);
        String pdf = new String(java.nio.file.Files.readAllBytes(new java.io.File(viewer.getData().getPath()).toPath()), "US-ASCII");
        assertTrue(pdf, "application/pdf".equals(viewer.getType()) && pdf.contains("No. " + number + "  amount 720.00"));

        // The invoiced records are no longer offered, and the title is remembered for the next one.
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "GetPaymentRecordsToElect",
                new JSONObject().put("UserId", 1).put("UserToken", StaticBean.UserToken).put("MinID", 0).toString());
        JSONObject left = new JSONObject(reply);
        assertEquals(4, left.getJSONArray("List").length());
        assertEquals("翠湖科技有限公司", left.getString("TaxName"));
        assertEquals("01", left.getString("TaxType"));
        // Asking again for an invoiced record is refused.
        reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "RequestPropertyElectronice",
                new JSONObject().put("UserId", 1).put("UserToken", StaticBean.UserToken).put("Ids", "1|1")
                        .put("TaxName", "张伟").put("TaxType", "03").put("Email", "zhangwei@example.com").put("TaxCode", "").toString());
        assertEquals("单据已开票：B1001-2401-11", new JSONObject(reply).getString("ErrorMessage"));
    }

    @Test
    public void propertyInvoiceListComingBackToItShowsTheFirstPageAgain() throws Exception {
        ActivityController<BillListsActivity> controller = Robolectric.buildActivity(BillListsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BillListsActivity.class)).setup();
        ListView list = controller.get().findViewById(R.id.mListView);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int shown = list.getAdapter().getCount();
        // Away to the invoice history and back: the list is fetched again from its first page.
        controller.pause().stop().restart().start().resume();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, list.getAdapter().getCount());
    }

    @Test
    public void mallFromTheHomeTabShowsTheGoodsAndAnOrderFromMineEndsUnpaid() throws Exception {
        // A later start: the application initialised as after the agreement (the home tab shows pictures).
        com.mitevia.jzsq.activity.PolyApplication.init();
        HomePageActivity home = (HomePageActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        home.findViewById(R.id.tvToGoods).performClick();
        Buy shop = (Buy) Host.next();
        android.webkit.WebView page = shop.buyinfo;
        // The shop page opens with the token the stand-in gave.
        Backend.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StaticBean.baseurl1 + "#/wxhome?") && url.matches(".*&token=1-\\d+&type=0&userid=1"));

        // The page shows the goods of the user's community.
        assertTrue(mallPage(url).contains("有机大米5kg"));
        // A phone number on the page opens the dialer.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0755-88880001"));
        assertEquals("tel:0755-88880001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // 我的 → 我的购物: the mall's orders; 去支付 on the unpaid one, the Alipay stand-in cancels.
        Activity mine = Host.launch(new Intent(RuntimeEnvironment.getApplication(), com.mitevia.jzsq.framework.standard.MineActivityStandard.class));
        mine.findViewById(R.id.layout_GoodsOrder).performClick();
        Buy orders = (Buy) Host.next();
        Backend.waitFor(() -> shadowOf(orders.buyinfo).getLastLoadedUrl() != null);
        String ordersUrl = shadowOf(orders.buyinfo).getLastLoadedUrl();
        java.util.regex.Matcher pay = java.util.regex.Pattern.compile("href=\"(jeezcn://[^\"]+)\">去支付").matcher(mallPage(ordersUrl));
        assertTrue(pay.find());
        int before = orders();
        shadowOf(orders.buyinfo).getWebViewClient().shouldOverrideUrlLoading(orders.buyinfo, pay.group(1));
        Backend.waitFor(() -> !ordersUrl.equals(shadowOf(orders.buyinfo).getLastLoadedUrl()));
        assertTrue(mallPage(shadowOf(orders.buyinfo).getLastLoadedUrl()).contains("M2001 有机大米5kg ￥59.0 待付款"));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            JsonArray all = server.store.list("feeOrders");
            JsonObject order = all.get(all.size() - 1).getAsJsonObject();
            assertEquals(before + 1, all.size());
            assertEquals("M2001", order.get("Orders").getAsString());
            assertEquals(0, order.get("State").getAsInt());
        }
    }

    @Test
    public void nearbyShopsWhoseLoginReplyIsNotJsonSayTheRequestFailed() throws Exception {
        // A server that answers every call with plain text where the JSON belongs.
        com.sun.net.httpserver.HttpServer busy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><GetLoginCreditResponse xmlns=\"http://tempuri.org/\"><GetLoginCreditResult>服务器维护中</GetLoginCreditResult>"
                    + "</GetLoginCreditResponse></soap:Body></soap:Envelope>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        try {
            StaticBean.URL = "http://127.0.0.1:" + busy.getAddress().getPort() + "/";
            // As the 周边商家 tile opens it (CommunityActivity).
            Buy shops = (Buy) Host.launch(new Intent(RuntimeEnvironment.getApplication(), Buy.class).putExtra("loadType", "around_seller"));
            Backend.waitFor(() -> "请求服务失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(shops.isFinishing());
        } finally {
            busy.stop(0);
        }
    }
}
