package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.AliQuickPayActivity;
import com.mitevia.jzsq.activity.Arr_Prepay_Quiry;
import com.mitevia.jzsq.activity.Arr_pay_Quiry;
import com.mitevia.jzsq.activity.Arrearage;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Arrearage_Quiry_Show;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.Prepay_History_Quiry;
import com.mitevia.jzsq.activity.Prepay_Info_Quiry;
import com.mitevia.jzsq.activity.ZfbPay;
import com.mitevia.jzsq.bean.StaticBean;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens the first commit started but lacked (fee records, web and quick pay, parking, visitors, door
 * service), each opened from the screen that starts it, and each billing way run from its screen to the
 * app's own not-paid handling.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndBillingTest {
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
        Host.signIn("zhangwei", "123456");
    }

    @After
    public void unpaidAgain() throws InterruptedException {
        Backend.settle();
        // The billing stand-ins answer unpaid unless a test says otherwise.
        PayTask.resultStatusForTests = "6001";
        PayActivity.payResultForTests = "cancel";
        setPayMethods("UnionPhonePay,AliQuickPay,BOCWxAppPay");
    }

    private static void setPayMethods(String methods) {
        synchronized (server.store) {
            server.store.data.getAsJsonObject("feeRules").addProperty("PayMethods", methods);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The control that shows this word, as a user finds it. */
    private static View button(Activity screen, String word) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !word.equals(((TextView) v).getText().toString()));
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static ListView loadedList(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.lvHistory);
        Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return list;
    }

    private static JsonObject lastOrder() {
        synchronized (server.store) {
            int n = server.store.list("feeOrders").size();
            return server.store.list("feeOrders").get(n - 1).getAsJsonObject();
        }
    }

    private static int orders() {
        synchronized (server.store) {
            return server.store.list("feeOrders").size();
        }
    }

    /** The arrears screen with house 1栋101 picked and its pay ways shown. */
    private static Arrearage_Quiry openArrearsOfFirstHouse() throws Exception {
        Arrearage_Quiry screen = (Arrearage_Quiry) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), Arrearage_Quiry.class));
        ListView list = screen.findViewById(R.id.gridview);
        Backend.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && screen.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        Spinner houses = screen.findViewById(R.id.spinner_houses);
        houses.setSelection(1);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 3 + 1
                && text(screen, R.id.txt_totalmoney).equals("395.40")
                && screen.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        return screen;
    }

    // ---- Fee records ----

    @Test
    public void prepayRecordsAndPrepaidBalanceOpenAsThePrepayMenuOpensThem() throws Exception {
        // PrepayPropertyFeeActivity's menu opens these two with these intents (its own screen is the fee
        // area's: its layout does not hold the pay rows PayUtil looks up yet).
        Context app = RuntimeEnvironment.getApplication();
        Activity info = Host.launch(new Intent(app, Prepay_Info_Quiry.class));
        ListView balances = loadedList(info);
        // House 1001's 物业管理费: 540 prepaid less 360 used; house 1002's: 240.
        assertEquals(2, balances.getAdapter().getCount());
        String shown = String.join("|", Host.texts(balances));
        assertTrue(shown, shown.contains("180") && shown.contains("240") && shown.contains("物业管理费"));

        // "预缴记录" -> the record query -> the prepayments of December 2023 to January 2024, the start month
        // picked with its button.
        Arr_Prepay_Quiry query = (Arr_Prepay_Quiry) Host.launch(
                new Intent(app, Arr_Prepay_Quiry.class).putExtra("name", "预缴物业费记录"));
        Backend.waitFor(() -> true);
        button(query, "开始日期").performClick();
        DatePickerDialog month = (DatePickerDialog) ShadowDialog.getLatestDialog();
        month.updateDate(2023, 11, 1);
        month.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "2023-12".equals(text(query, R.id.edtstarttimei)));
        ((TextView) query.findViewById(R.id.edtendtimei)).setText("2024-01");
        button(query, "查询").performClick();
        Activity history = Host.next();
        assertTrue(history instanceof Prepay_History_Quiry);
        assertEquals(2, loadedList(history).getAdapter().getCount());

        // January alone: the one prepayment of house 1002.
        ((TextView) query.findViewById(R.id.edtstarttimei)).setText("2024-01");
        ((TextView) query.findViewById(R.id.edtendtimei)).setText("2024-02");
        button(query, "查询").performClick();
        Activity january = Host.next();
        ListView one = loadedList(january);
        assertEquals(1, one.getAdapter().getCount());
        String row = String.join("|", Host.texts(one.getAdapter().getView(0, null, one)));
        assertTrue(row, row.contains("2栋1202") && row.contains("预交1个月"));

        // On both record screens 缴费查询 opens the arrears screen.
        Activity paid = Host.launch(new Intent(app, Arr_pay_Quiry.class).putExtra("name", "物业缴费记录"));
        for (Activity records : new Activity[] {query, paid}) {
            button(records, "缴费查询").performClick();
            assertEquals(Arrearage_Quiry.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void prepayRecordOfAWholeAmountShowsTheAmount() throws Exception {
        // House 1002's January prepayment is 240.00, which the app keeps as "240".
        Context app = RuntimeEnvironment.getApplication();
        Arr_Prepay_Quiry query = (Arr_Prepay_Quiry) Host.launch(
                new Intent(app, Arr_Prepay_Quiry.class).putExtra("name", "预缴物业费记录"));
        Backend.waitFor(() -> true);
        ((TextView) query.findViewById(R.id.edtstarttimei)).setText("2024-01");
        ((TextView) query.findViewById(R.id.edtendtimei)).setText("2024-02");
        button(query, "查询").performClick();
        ListView one = loadedList(Host.next());
        assertEquals(1, one.getAdapter().getCount());
        List<String> row = Host.texts(one.getAdapter().getView(0, null, one));
        assertTrue(row.toString(), row.contains("240"));
    }

    @Test
    public void onlinePaymentsOpenFromTheArrearsRecordScreen() throws Exception {
        Arrearage_Quiry arrears = (Arrearage_Quiry) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), Arrearage_Quiry.class));
        Backend.waitFor(() -> true);
        arrears.clickArrearage(null);
        Arrearage records = (Arrearage) Host.next();
        assertNotNull(records);
        ((TextView) records.findViewById(R.id.edtstarttime)).setText("2023-12");
        ((TextView) records.findViewById(R.id.edtendtime)).setText("2024-01");
        records.clickOnlineQuerys(null);
        Activity shown = Host.next();
        assertTrue(shown instanceof Arrearage_Quiry_Show);
        ListView list = loadedList(shown);
        assertEquals(2, list.getAdapter().getCount());
        String texts = String.join("|", Host.texts(list));
        assertTrue(texts, texts.contains("UnionPhonePay") && texts.contains("AliQuickPay"));
    }

    // ---- Billing ways, run from the arrears screen ----

    /** Ticks nothing new: house 1栋101's bills as listed, the zfb row (Alipay quick pay) picked, pay pressed. */
    private static Activity payByAlipayQuickPay(Arrearage_Quiry screen) throws Exception {
        screen.findViewById(R.id.zfb_pay).performClick();
        int before = orders();
        screen.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> orders() == before + 1);
        Activity[] started = new Activity[1];
        Backend.waitFor(() -> (started[0] = Host.next()) != null);
        assertTrue(started[0] instanceof AliQuickPayActivity);
        return started[0];
    }

    @Test
    public void alipayQuickPayIsCancelledAndPayingTheOrderAgainOffersOnlyThePropertysWays() throws Exception {
        Arrearage_Quiry screen = openArrearsOfFirstHouse();
        Activity pay = payByAlipayQuickPay(screen);
        JsonObject order = lastOrder();
        assertEquals("AliQuickPay", order.get("PayMethod").getAsString());
        // The PayTask stand-in answers 6001 (cancelled): the quick-pay screen says so and closes.
        Backend.waitFor(pay::isFinishing);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        Backend.waitFor(() -> true);
        // No "pay_success" reached the arrears screen: it opens no bill list; the order and bills stay unpaid.
        assertNull(Host.next());
        assertEquals(0, lastOrder().get("State").getAsInt());
        synchronized (server.store) {
            assertTrue(!server.store.find("feeBills", "BillNo", "B1001-2403-11").get("Paid").getAsBoolean());
        }

        // 缴费订单 -> 去支付 on it: the popup shows the property's UnionPay, Alipay and WeChat, not Allinpay.
        PaymentBillActivity bills = (PaymentBillActivity) Host.launch(new Intent(screen, PaymentBillActivity.class));
        ListView list = bills.findViewById(R.id.lvRealList);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.layGoToPay).performClick();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        List<String> ways = Host.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(Arrays.asList("取消", "微信支付", "银联支付", "支付宝支付"), ways);
    }

    @Test
    public void wechatChosenInThePaymentOrdersPopupPaysByTheBankOfChinaWeChat() throws Exception {
        Arrearage_Quiry screen = openArrearsOfFirstHouse();
        Activity pay = payByAlipayQuickPay(screen);
        Backend.waitFor(pay::isFinishing);
        PaymentBillActivity bills = (PaymentBillActivity) Host.launch(new Intent(screen, PaymentBillActivity.class));
        ListView list = bills.findViewById(R.id.lvRealList);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.layGoToPay).performClick();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ShadowLog.clear();
        // The property pays WeChat through the Bank of China (BOCWxAppPay): its WeChat pay request, type 5.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wx_pay).performClick();
        Backend.waitFor(() -> ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(l -> l.msg.startsWith("sendReq type=5 ")));
    }

    @Test
    public void alipayQuickPaySetToPaidTakesTheAppsSuccessPath() throws Exception {
        // Code among the tests alone: the PayTask stand-in answers 9000 (paid) for this test.
        PayTask.resultStatusForTests = "9000";
        Arrearage_Quiry screen = openArrearsOfFirstHouse();
        Activity pay = payByAlipayQuickPay(screen);
        Backend.waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The "pay_success" broadcast reaches the arrears screen, which opens the payment bill list.
        Activity[] next = new Activity[1];
        Backend.waitFor(() -> (next[0] = Host.next()) != null);
        assertTrue(next[0] instanceof PaymentBillActivity);
    }

    @Test
    public void wechatPayRequestIsRefusedWithoutWeChatAndTheOrderStaysUnpaid() throws Exception {
        ShadowLog.clear();
        Arrearage_Quiry screen = openArrearsOfFirstHouse();
        screen.findViewById(R.id.wx_pay).performClick();
        int before = orders();
        screen.findViewById(R.id.bt_pay).performClick();
        Backend.waitFor(() -> orders() == before + 1);
        // The BOC WeChat token becomes a PayReq handed to IWXAPI.sendReq, which no WeChat app takes.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("WXAPIFactory").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq type=5 refused")));
        JsonObject order = lastOrder();
        assertEquals("BOCWxAppPay", order.get("PayMethod").getAsString());
        assertEquals(0, order.get("State").getAsInt());
        // Nothing answers, so no pay result screen opens and the arrears screen stays as it was.
        assertNull(Host.next());
        assertTrue(!screen.isFinishing());
        assertEquals("395.40", text(screen, R.id.txt_totalmoney));
    }

    @Test
    public void webPayPageHandsWeChatLinksToTheSystemAndReturnsPaidToTheArrearsScreen() throws Exception {
        setPayMethods("AliWapPay");
        Arrearage_Quiry screen = openArrearsOfFirstHouse();
        screen.findViewById(R.id.zfb_pay).performClick();
        screen.findViewById(R.id.bt_pay).performClick();
        // The login credit from the stand-in goes into the jump page's url; ZfbPay opens for result 304.
        IntentForResult[] started = new IntentForResult[1];
        Backend.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(304, started[0].requestCode);
        assertEquals(ZfbPay.class.getName(), started[0].intent.getComponent().getClassName());
        String url = started[0].intent.getStringExtra("url");
        assertTrue(url, url.contains("jump.html?uid=") && url.contains("returnurl=%2Fpay%2Fpay.html%3Fbillnos%3DB1001-2403-11"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ZfbPay page = (ZfbPay) Host.launch(started[0].intent);
        WebView web = page.findViewById(R.id.wvPay);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The page's WeChat link goes to the system (ACTION_VIEW), not into the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wxpay/bizpayurl?pr=abc"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://wxpay/bizpayurl?pr=abc", view.getDataString());
        // An ordinary page of the shop stays in the page.
        assertTrue(!client.shouldOverrideUrlLoading(web, "http://127.0.0.1/pay/pay.html"));
        assertTrue(!page.isFinishing());

        // The page says paid: RESULT_OK back to request 304, "pay_success" sent, the page closes.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/pay/result.html?type=paysucc"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).receiveResult(started[0].intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Activity[] next = new Activity[1];
        Backend.waitFor(() -> (next[0] = Host.next()) != null);
        assertTrue(next[0] instanceof PaymentBillActivity);
    }

    @Test
    public void webPayPageSaysSoWhenNoAppTakesTheWeChatLink() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ZfbPay page = (ZfbPay) Host.launch(new Intent(app, ZfbPay.class).putExtra("url", "http://127.0.0.1/jump.html?uid=x"));
        WebView web = page.findViewById(R.id.wvPay);
        // WeChat is not installed: nothing on the phone takes the link.
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wxpay/bizpayurl?pr=abc"));
        assertEquals("未安装对应的支付应用", ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }

    // ---- Parking and visitors (their data methods are the parking and visitor areas': only the screens) ----

    @Test
    public void scannerReadsAQrFromCameraPreviewFramesAndReturnsItToTheTemporaryCardScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity card = Host.launch(new Intent(app, com.mitevia.jzsq.activity.park.PayParkFeeByTemporaryCardActivity.class));
        card.findViewById(R.id.ivScan).performClick();
        IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(com.mitevia.jzsq.activity.park.CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity capture = Host.launch(started.intent);

        // The camera the scanner opened (Robolectric's camera shadow) and its preview size.
        java.lang.reflect.Field f = capture.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(capture);
        assertNotNull(camera);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // A blank frame decodes to nothing: the scanner keeps scanning.
        byte[] blank = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(blank, (byte) 200);
        shadowOf(camera).invokePreviewCallback(blank);
        assertTrue(!capture.isFinishing());

        // A frame holding a QR code of the card number (NV21: the luminance plane first).
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("TMP20240301", com.google.zxing.BarcodeFormat.QR_CODE, h * 3 / 4, h * 3 / 4);
        byte[] frame = blank.clone();
        int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * w + left + x] = qr.get(x, y) ? (byte) 10 : (byte) 240;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(0, shadowOf(capture).getResultCode());
        assertEquals("TMP20240301", shadowOf(capture).getResultIntent().getStringExtra("bar_code"));
        // Back on the card screen the code replaces the typed number.
        ShadowToast.reset();
        shadowOf(card).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("TMP20240301", text(card, R.id.etTempCardNum));
        // It is queried at once; the answer (the parking area's method) is let in before the test ends.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void visitorPassShowsItsDetailsAndAQrOfTheAccessCode() throws Exception {
        // The intent VisitorPassActivity builds from the submitted pass (its submit method is the visitors area's).
        com.mitevia.jzsq.bean.VisitorPassBean pass = new com.mitevia.jzsq.bean.VisitorPassBean();
        pass.setVisitorName("王芳");
        pass.setVisitorNum(2);
        pass.setVisitRoom("1栋101");
        pass.setVisitTime("2024-03-08 10:00");
        pass.setAccessCode("835214");
        Activity screen = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.mitevia.jzsq.activity.PassCodeActivity.class).putExtra("passInfo", pass));
        java.util.List<String> texts = Host.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("访客 : 王芳（2人）") && texts.contains("拜访房间 : 1栋101")
                && texts.contains("到访时间 : 2024-03-08 10:00") && texts.contains("通行码 : 835214"));
        // The QR image reads back as the access code.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) screen.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        String read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(source))).getText();
        assertEquals("835214", read);
    }

    @Test
    public void invoiceRemarkExplanationPopsUpFromTheRemarkScreenAndCloses() throws Exception {
        Activity remark = Host.launch(new Intent(RuntimeEnvironment.getApplication(),
                com.mitevia.jzsq.activity.park.ParkInvoiceRemarkActivity.class));
        remark.findViewById(R.id.tvExplain).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof com.mitevia.jzsq.activity.park.ParkInvoiceInfoRemarkPopu);
        assertTrue(popup.isShowing());
        String explained = ((TextView) popup.getContentView().findViewById(R.id.textVaul)).getText().toString();
        assertTrue(explained, explained.contains("纳税人识别号"));
        popup.getContentView().findViewById(R.id.imageView1).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void shopAndPrepayWebPayPagesAreDeclaredAndEachReportsPaidItsCallersWay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each page of the family is declared, so the system can start it.
        for (Class<?> page : new Class<?>[] {ZfbPay.class, com.mitevia.jzsq.activity.yjZfbPay.class,
                com.mitevia.jzsq.activity.buyZfbPay.class, com.mitevia.jzsq.activity.tckZfbPay.class}) {
            assertNotNull(page.getName(), app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, page), 0));
        }
        // The shop's page (Buy, GroupBuy, ClientCodeRepresent start it for result 4): paid -> RESULT_OK and
        // StaticBean.ZfbPay for the shop page to load the order's refresh url; no "pay_success" (Buy would
        // take that for a quick-pay success).
        StaticBean.ZfbPay = false;
        Activity shop = Host.launch(new Intent(app, com.mitevia.jzsq.activity.buyZfbPay.class).putExtra("url", "http://127.0.0.1/jump.html?uid=x"));
        assertEquals("订单支付", text(shop, R.id.txtname));
        WebView web = shop.findViewById(R.id.wvPay);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/pay/result.html?type=paysucc");
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertTrue(StaticBean.ZfbPay);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().noneMatch(i -> "pay_success".equals(i.getAction())));
        StaticBean.ZfbPay = false;
        // The prepay page: closed unpaid by its back button -> no result, nothing sent.
        Activity prepay = Host.launch(new Intent(app, com.mitevia.jzsq.activity.yjZfbPay.class).putExtra("url", "http://127.0.0.1/jump.html?uid=y"));
        assertEquals("预缴物业费", text(prepay, R.id.txtname));
        prepay.findViewById(R.id.top_img_back).performClick();
        assertTrue(prepay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prepay).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().noneMatch(i -> "pay_success".equals(i.getAction())));
    }
}
