/*
 * Robolectric tests that drive the parking screens against an in-process server started once for
 * the whole class, checking both what each screen shows and what lands in the server's store. Each
 * test signs in, opens a screen through Host or an ActivityController, and then polls with
 * Backend.waitFor, because replies come back asynchronously. Results of started screens are handed
 * back by hand with receiveResult, since these tests launch the started screens themselves. The
 * store is shared by every test and always read under its own lock. Tests that bind, delete, lock
 * or invoice put the touched records back before they end.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.AccountMethods;
import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.Park;
import com.mitevia.jzsq.activity.Park_History_Quiry;
import com.mitevia.jzsq.activity.tckZfbPay;
import com.mitevia.jzsq.activity.park.AddVisitorPassActivity;
import com.mitevia.jzsq.activity.park.BindCarNumActivity;
import com.mitevia.jzsq.activity.park.BindMonthCardActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.activity.park.ParkInvoiceActivity;
import com.mitevia.jzsq.activity.park.ParkInvoiceHisInfoActivity;
import com.mitevia.jzsq.activity.park.ParkInvoiceHistoryActivity;
import com.mitevia.jzsq.activity.park.ParkInvoiceInfoActivity;
import com.mitevia.jzsq.activity.park.ParkInvoiceRemarkActivity;
import com.mitevia.jzsq.activity.park.BindSpecialCarNumActivity;
import com.mitevia.jzsq.activity.park.CaptureActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeByCarNumActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeByTemporaryCardActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Parking: cars, lock, fees, month cards, payment records and parking invoices, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParkTest {
    /**
     * SOAP namespace passed to the direct web-service call in the renewal test, which makes an
     * order without going through any screen.
     */
    private static final String NS = "http://tempuri.org/";
    /**
     * One server for the whole class, so every change a test makes to its store is seen by later
     * tests unless that test reverts it.
     */
    private static BackendServer server;

    /**
     * Runs once before any test; the store's starting records (one bound car, one month card,
     * three payments in the first park and so on) are what the counts asserted below assume.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    /**
     * Stops the shared server after the last test of the class.
     */
    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * Runs before each test because CommonUtils.isBindSuccess and PayActivity.payResultForTests
     * are static and outlive a test; one test sets the pay result to "success", and this resets it
     * to "cancel" for the next. The user signed in here is UserId "1" in the store, which the
     * ownership checks below compare against.
     */
    @Before
    public void signIn() throws Exception {
        Host.signIn("zhangwei", "123456");
        CommonUtils.isBindSuccess = false;
        PayActivity.payResultForTests = "cancel";
    }

    /**
     * Explicit intent for a screen class, built on the Robolectric application context.
     */
    private static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Current text of a TextView on a screen; a ClassCastException here means the id is not a
     * TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no car has that plate, which is what the wait after deleting a car relies
     * on.
     */
    private static JsonObject car(String carNum) {
        synchronized (server.store) {
            return server.store.find("parkCars", "CarNum", carNum);
        }
    }

    /**
     * Size of a named store list, read under the store lock like every other store access in this
     * class.
     */
    private static int count(String list) {
        synchronized (server.store) {
            return server.store.list(list).size();
        }
    }

    /** Types on the plate keyboard as a user taps its keys: each character is a key of the keyboard shown. */
    private static void typePlate(Activity screen, String plate) {
        // The assertion fails when the keyboard is hidden, for example after the last plate box
        // has been filled.
        KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The listener getter is protected in KeyboardView, so it is called by reflection; keys
        // then go through the app's own listener just as a tap would.
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (char c : plate.toCharArray()) {
            Keyboard.Key pressed = null;
            // The keyboard is scanned afresh for each character, because the app swaps the
            // province keyboard for the letter and digit keyboard once the first box is filled.
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                // Matches on the key's first code with no break, so when two keys share a code the
                // last one wins.
                if (key.codes[0] == c) {
                    pressed = key;
                }
            }
            // A character missing from the keyboard currently shown fails here; a province
            // character cannot be typed after the switch.
            assertNotNull("no key " + c + " on the keyboard shown", pressed);
            listener.onKey(pressed.codes[0], pressed.codes);
        }
    }

    /**
     * setup() runs create, start and resume; the car list arrives from the server, so the method
     * returns only once an adapter has been set.
     */
    private static ActivityController<MyCarManageActivity> openMyCars() throws Exception {
        ActivityController<MyCarManageActivity> controller = Robolectric.buildActivity(MyCarManageActivity.class,
                intent(MyCarManageActivity.class)).setup();
        ListView list = controller.get().findViewById(R.id.mListView);
        Backend.waitFor(() -> list.getAdapter() != null);
        return controller;
    }

    /**
     * Builds a row view afresh from the adapter rather than reading the ListView's children, which
     * Robolectric may never lay out.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Calls Backend.settle after every test, so a reply still in flight from one test does not
     * reach the screens or the toasts of the next.
     */
    @After
    public void repliesLand() throws InterruptedException {
        Backend.settle();
    }

    @Test
    public void bindCarByPlateKeyboardSpecialPlateDeleteAndDuplicateRefused() throws Exception {
        // The store starts with exactly one car bound to this user.
        ActivityController<MyCarManageActivity> controller = openMyCars();
        MyCarManageActivity cars = controller.get();
        ListView list = cars.findViewById(R.id.mListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("京A12345", rowText(list, 0, R.id.tvCarNum));

        // 新增车辆 → the plate keyboard: province first, then letters and digits.
        cars.findViewById(R.id.btAddMonthCard).performClick();
        // Host.next returns the screen the click started; the car list is then paused and stopped
        // as it would be when covered.
        BindCarNumActivity bind = (BindCarNumActivity) Host.next();
        // Stopping the list screen here is what makes the later restart run its fetch again.
        controller.pause().stop();
        // Typed in two calls only to show the order; a single call works the same way, since the
        // keyboard is looked up again for each character.
        typePlate(bind, "苏E");
        typePlate(bind, "6X7Y8");
        // The keyboard hides once the last box is filled.
        assertEquals(View.GONE, bind.findViewById(R.id.keyboard_view).getVisibility());
        // layConfirm sends the plate; the screen finishes only after the server replies that the
        // bind succeeded.
        bind.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(bind::isFinishing);
        assertEquals("车牌绑定成功", ShadowToast.getTextOfLatestToast());
        // The new car belongs to UserId "1", the user signed in before each test.
        assertEquals("1", car("苏E6X7Y8").get("UserId").getAsString());
        // Back on my cars: the list is fetched again.
        controller.restart().start().resume();
        // Polls because the restart sends a new request; the new car is appended as the second
        // row.
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("苏E6X7Y8", rowText(list, 1, R.id.tvCarNum));

        // A plate already bound (here by another user) is refused with the server's message.
        cars.findViewById(R.id.btAddMonthCard).performClick();
        BindCarNumActivity again = (BindCarNumActivity) Host.next();
        // Seven characters fill every box, so the keyboard hides and the server's refusal is what
        // comes back.
        typePlate(again, "沪B55555");
        again.findViewById(R.id.layConfirm).performClick();
        // The toast text is the server's message; the screen stays open so the user can correct
        // the plate.
        Backend.waitFor(() -> "该车辆已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // Too short a plate: the app's own prompt, nothing sent.
        typePlateDelete(again);
        again.findViewById(R.id.layConfirm).performClick();
        assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());

        // A special plate in free text.
        again.findViewById(R.id.tvSpecialCarNum).performClick();
        BindSpecialCarNumActivity special = (BindSpecialCarNumActivity) Host.next();
        // An empty special plate is refused locally, before any request.
        special.findViewById(R.id.layConfirm).performClick();
        assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) special.findViewById(R.id.etCarNum)).setText("WJ01234");
        special.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(special::isFinishing);
        assertNotNull(car("WJ01234"));
        // The full stop-and-restart cycle, because the special-plate screen covered the list while
        // it was open.
        controller.pause().stop().restart().start().resume();
        Backend.waitFor(() -> list.getAdapter().getCount() == 3);

        // Delete the first car after confirming.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tvDelete).performClick();
        // CommonUtils.tvConfirm is the confirm button of the app's shared confirm dialog, kept in
        // a static field, so it refers to the dialog opened most recently.
        CommonUtils.tvConfirm.performClick();
        // Polls the store, not the screen, because deletion is confirmed by the server.
        Backend.waitFor(() -> car("京A12345") == null);
        assertEquals(2, list.getAdapter().getCount());
        // Put it back for the other tests.
        synchronized (server.store) {
            server.store.find("parkCars", "CarNum", "苏E6X7Y8").addProperty("CarNum", "京A12345");
            server.store.list("parkCars").remove(server.store.find("parkCars", "CarNum", "WJ01234"));
        }
    }

    /** Deletes the last typed characters on the keyboard (-3), leaving a plate too short to send. */
    private static void typePlateDelete(Activity screen) {
        // The keyboard hid once the plate boxes were full, so it is made visible again before keys
        // are sent.
        KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
        keyboard.setVisibility(View.VISIBLE);
        // Key code -3 is the keyboard's delete key, and each press clears one box from the end.
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        listener.onKey(-3, new int[] {-3});
        listener.onKey(-3, new int[] {-3});
        // With a seven-character plate, boxes 8 and 7 are the ones cleared.
        assertEquals("", text(screen, R.id.edittext8));
        assertEquals("", text(screen, R.id.edittext7));
    }

    /**
     * Opens the lock screen from the first car row; the bound mobile number appears only when the
     * screen's own request has been answered, so the wait covers that round trip.
     */
    private static LockUnlockCarActivity openLock(ListView list) throws Exception {
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tvLockCar).performClick();
        LockUnlockCarActivity lock = (LockUnlockCarActivity) Host.next();
        Backend.waitFor(() -> text(lock, R.id.tvAlreadyBindMobile).endsWith("13800000001"));
        return lock;
    }

    /**
     * Requests a code, reads the code the server stored for the bound mobile, and types either it
     * or a different six-digit value.
     */
    private static void sendCodeAndConfirm(LockUnlockCarActivity lock, boolean rightCode) throws Exception {
        lock.findViewById(R.id.tvSendVerifyCode).performClick();
        Backend.waitFor(() -> AccountMethods.lastCode(server.store, "13800000001") != null);
        String code = AccountMethods.lastCode(server.store, "13800000001");
        // Adding one modulo a million keeps six digits and always differs from the real code:
        // "123456" becomes "123457" and "999999" becomes "000000".
        String typed = rightCode ? code : String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        ((EditText) lock.findViewById(R.id.etVerifyCode)).setText(typed);
        lock.findViewById(R.id.layConfirm).performClick();
    }

    @Test
    public void aVisitorPassSendsItsVisitTimeAndParkingLotWithThePlate() throws Exception {
        // Host.launch starts the visitor-pass screen directly, not from a list.
        AddVisitorPassActivity add = (AddVisitorPassActivity) Host.launch(intent(AddVisitorPassActivity.class));
        ((EditText) add.findViewById(R.id.etVisitTime)).setText("2024-05-01 10:00");
        ((EditText) add.findViewById(R.id.etParkingLot)).setText("地下停车场");
        // A bare ACTION_DOWN on the first plate box is what brings up the plate keyboard;
        // typePlate asserts that the keyboard is visible.
        add.findViewById(R.id.edittext1).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        typePlate(add, "苏E6X7Y8");
        add.findViewById(R.id.layConfirm).performClick();
        // The pass list is empty at the start, so exactly one entry means this confirm sent it.
        Backend.waitFor(() -> count("visitorPasses") == 1);
        synchronized (server.store) {
            JsonObject pass = server.store.list("visitorPasses").get(0).getAsJsonObject();
            assertEquals("苏E6X7Y8", pass.get("CarNo").getAsString());
            assertEquals("2024-05-01 10:00", pass.get("VisitTime").getAsString());
            assertEquals("地下停车场", pass.get("ParkingLot").getAsString());
        }
    }

    @Test
    public void lockAndUnlockWithTheSmsCodeWrongCodeRefused() throws Exception {
        MyCarManageActivity cars = openMyCars().get();
        ListView list = cars.findViewById(R.id.mListView);
        // The row label shows that the car starts unlocked.
        assertEquals("锁车", rowText(list, 0, R.id.tvLockCar));

        // The lock screen's title follows the car's current state, so the same screen serves both
        // lock and unlock.
        LockUnlockCarActivity lock = openLock(list);
        assertEquals("锁车", text(lock, R.id.tvTitle));
        assertEquals("京A12345", text(lock, R.id.tvCarNum));
        // A wrong code is refused and the car stays unlocked.
        sendCodeAndConfirm(lock, false);
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(car("京A12345").get("IsLock").getAsBoolean());
        // The right code locks it.
        ((EditText) lock.findViewById(R.id.etVerifyCode)).setText(AccountMethods.lastCode(server.store, "13800000001"));
        lock.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(lock::isFinishing);
        assertEquals("锁车成功", ShadowToast.getTextOfLatestToast());
        assertTrue(car("京A12345").get("IsLock").getAsBoolean());
        // The list reloads on the result and offers to unlock.
        IntentForResult started = shadowOf(cars).getNextStartedActivityForResult();
        shadowOf(cars).receiveResult(started.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        // The row label switches once the reloaded list shows the car as locked.
        Backend.waitFor(() -> "解锁".equals(rowText(list, 0, R.id.tvLockCar)));

        // Opening the same row again now yields the unlock screen.
        LockUnlockCarActivity unlock = openLock(list);
        assertEquals("解锁", text(unlock, R.id.tvTitle));
        sendCodeAndConfirm(unlock, true);
        Backend.waitFor(unlock::isFinishing);
        assertEquals("解锁车辆成功", ShadowToast.getTextOfLatestToast());
        assertFalse(car("京A12345").get("IsLock").getAsBoolean());
    }

    /** Pays the shown fee with UnionPay: an order is made, the stand-in answers cancel and the app says so. */
    private static void payWithUnionPayCancelled(PayParkFeeByCarNumActivity pay) throws Exception {
        // The payment choices appear only after the fee has arrived, so this waits for them before
        // picking bank card (yhk_pay).
        Backend.waitFor(() -> pay.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.yhk_pay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.zfb_pay).getVisibility());
        pay.findViewById(R.id.yhk_pay).performClick();
        // Order count taken before the confirm; the new order is appended, so it sits at this
        // index afterwards.
        int before = count("parkOrders");
        // Forget the screens started before this one.
        while (shadowOf(pay).getNextStartedActivityForResult() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        pay.findViewById(R.id.layConfirm).performClick();
        // The pay screen is started only after the server has created the order and returned its
        // number.
        Backend.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        assertEquals(before + 1, count("parkOrders"));
        IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pops the application's record of the same start, keeping the two queues in step for
        // later Host.next calls.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With payResultForTests left at "cancel" by the @Before method, the launched pay screen
        // sets a cancelled result.
        Activity union = Host.launch(started.intent);
        shadowOf(pay).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        // The fee screen answers the cancelled result with an alert dialog, not a toast.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("用户取消支付", shadowOf(dialog).getMessage().toString());
        synchronized (server.store) {
            // The order made by this payment stays unpaid after the cancel.
            JsonElement last = server.store.list("parkOrders").get(before);
            assertFalse(last.getAsJsonObject().get("Paid").getAsBoolean());
        }
    }

    @Test
    public void payParkFeeByCarNumberFeeFromEntryTimeEndsUnpaid() throws Exception {
        // Starts at the fee menu and picks payment by plate.
        PayParkFeeActivity start = (PayParkFeeActivity) Host.launch(intent(PayParkFeeActivity.class));
        start.findViewById(R.id.layCarNum).performClick();
        PayParkFeeByCarNumActivity pay = (PayParkFeeByCarNumActivity) Host.next();
        // The last car of mine in a park: in 150 minutes ago at 5.00 an hour → 3 hours = 15.
        Backend.waitFor(() -> "15".equals(text(pay, R.id.tvParkFee)));
        assertEquals("京A12345", text(pay, R.id.tvCarNum));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layParkFee).getVisibility());
        payWithUnionPayCancelled(pay);
        synchronized (server.store) {
            // Reads the newest order, the one payWithUnionPayCancelled created.
            JsonObject order = server.store.list("parkOrders").get(server.store.list("parkOrders").size() - 1).getAsJsonObject();
            assertEquals(15.0, order.get("Amount").getAsDouble(), 0.001);
            // The order carries the entry record's id from the store.
            assertEquals("701", order.get("CurInID").getAsString());
        }
    }

    @Test
    public void unionPaySuccessReturningToTheCarNumberScreenSaysPaid() throws Exception {
        // Makes the pay screen launched below return success; the @Before method resets it for the
        // next test.
        PayActivity.payResultForTests = "success";
        ActivityController<PayParkFeeByCarNumActivity> controller = Robolectric.buildActivity(PayParkFeeByCarNumActivity.class,
                intent(PayParkFeeByCarNumActivity.class)).setup();
        PayParkFeeByCarNumActivity pay = controller.get();
        // Waits for both the fee and the payment choices, because confirm needs both.
        Backend.waitFor(() -> "15".equals(text(pay, R.id.tvParkFee))
                && pay.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.yhk_pay).performClick();
        pay.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        Activity union = Host.launch(started.intent);
        // Back from the UnionPay screen: the screen starts again (and asks for the fee anew) before the result arrives.
        controller.pause().stop().restart().start();
        shadowOf(pay).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        controller.resume();
        // The success dialog is raised by the result handler, which ran before resume.
        assertEquals("支付成功", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // The fee asked for anew on the restart arrives before the next test.
        Backend.waitFor(() -> "15".equals(text(pay, R.id.tvParkFee)));
    }

    @Test
    public void payByTemporaryCardTypedScannedOrUnknown() throws Exception {
        // An unknown card: the server's message, the user stays.
        PayParkFeeByTemporaryCardActivity card = (PayParkFeeByTemporaryCardActivity) Host.launch(intent(PayParkFeeByTemporaryCardActivity.class));
        // An empty card number is refused locally.
        card.findViewById(R.id.layConfirm).performClick();
        assertEquals("请输入临时卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.etTempCardNum)).setText("T0000");
        card.findViewById(R.id.layConfirm).performClick();
        // The unknown card is refused by the server, and the screen stays.
        Backend.waitFor(() -> "未查到此卡信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());

        // Scan the card's QR code: the camera's preview frames carry it.
        Application app = RuntimeEnvironment.getApplication();
        // Granted so that the scan screen can open the camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        card.findViewById(R.id.ivScan).performClick();
        IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Keeps the application queue in step, as payWithUnionPayCancelled does.
        shadowOf(app).getNextStartedActivity();
        CaptureActivity capture = (CaptureActivity) Host.launch(started.intent);
        // The preview size sets the frame size: an NV21 frame needs width times height luma bytes
        // plus half as many chroma bytes.
        Camera.Size size = ReflectionHelpers.<Camera>getField(capture, "camera").getParameters().getPreviewSize();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A frame without a code first: nothing read yet.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame("T20240001", size.width, size.height));
        // Decoding finishes the scan screen with the text as its result.
        assertTrue(capture.isFinishing());
        // Handing the scan result back fills the card number and starts the lookup with no confirm
        // click.
        shadowOf(card).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("T20240001", text(card, R.id.etTempCardNum));
        // One car on that card: on to its fee (50 minutes → one hour = 5).
        Backend.waitFor(card::isFinishing);
        PayParkFeeByCarNumActivity pay = (PayParkFeeByCarNumActivity) Host.next();
        // The fee screen's title shows that it was reached through a temporary card.
        assertEquals("我用临时卡", text(pay, R.id.tvTitle));
        Backend.waitFor(() -> "5".equals(text(pay, R.id.tvParkFee)));
        payWithUnionPayCancelled(pay);
    }

    /**
     * Card owner's UserId; an unbound card has an empty string, which the unbind check relies on.
     */
    private static String cardOwner(String cardNo) {
        synchronized (server.store) {
            return server.store.find("monthCards", "CardNo", cardNo).get("UserId").getAsString();
        }
    }

    @Test
    public void monthCardsBindByPlateOrCardNumberListAndDelete() throws Exception {
        // setup() loads this user's cards; the store starts with one card.
        ActivityController<MyMonthCardActivity> controller = Robolectric.buildActivity(MyMonthCardActivity.class,
                intent(MyMonthCardActivity.class)).setup();
        MyMonthCardActivity cards = controller.get();
        ListView list = cards.findViewById(R.id.mListView);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("M1001", rowText(list, 0, R.id.tvCardName));
        // The car column joins the plate and the park name into one line.
        assertEquals("-京A12345(翠湖花园停车场)", rowText(list, 0, R.id.tvCarNum));
        assertEquals("有效期至2024-12-31", rowText(list, 0, R.id.tvEndTime));

        // By plate, on the plate keyboard.
        cards.findViewById(R.id.btAddMonthCard).performClick();
        BindMonthCardActivity bind = (BindMonthCardActivity) Host.next();
        // Stopping the list here is what makes the later restart fetch it again.
        controller.pause().stop();
        // Binding by plate finds the card issued to that plate, here M1002.
        typePlate(bind, "京B67890");
        bind.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(bind::isFinishing);
        assertEquals("月卡绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", cardOwner("M1002"));

        // By card number; a card already mine is refused.
        BindMonthCardActivity byCard = (BindMonthCardActivity) Host.launch(intent(BindMonthCardActivity.class));
        // Switches to entering a card number, which shows the number box.
        byCard.findViewById(R.id.rbMonthCardNo).performClick();
        byCard.findViewById(R.id.layConfirm).performClick();
        // Checks run in order: empty number locally, then already bound, unknown card and success
        // from the server.
        assertEquals("月卡卡号不能为空", ShadowToast.getTextOfLatestToast());
        EditText number = byCard.findViewById(R.id.etMonthCardNo);
        number.setText("M1001");
        byCard.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "该月卡已绑定".equals(ShadowToast.getTextOfLatestToast()));
        number.setText("M9999");
        byCard.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "未查到此卡信息".equals(ShadowToast.getTextOfLatestToast()));
        number.setText("M2001");
        byCard.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(byCard::isFinishing);
        assertEquals("1", cardOwner("M2001"));

        // Back on my month cards: three, the last in the other park; delete it.
        controller.restart().start().resume();
        Backend.waitFor(() -> list.getAdapter().getCount() == 3);
        // The third card belongs to the second park, as the row's park name shows.
        assertEquals("-粤C88888(金桂苑停车场)", rowText(list, 2, R.id.tvCarNum));
        list.getAdapter().getView(2, null, list).findViewById(R.id.tvDelete).performClick();
        CommonUtils.tvConfirm.performClick();
        // Unbinding clears the card's UserId to an empty string and does not remove the card.
        Backend.waitFor(() -> cardOwner("M2001").isEmpty());
        assertEquals(2, list.getAdapter().getCount());
        synchronized (server.store) {
            // M2001 was already unbound by the delete; M1002 is returned to unowned here for later
            // tests.
            server.store.find("monthCards", "CardNo", "M1002").addProperty("UserId", "");
        }
    }

    @Test
    public void monthCardSearchWithNoMatchLeavesNoProgressDialog() throws Exception {
        // The same unknown-card path as above, checked on its own for the progress dialog.
        BindMonthCardActivity byCard = (BindMonthCardActivity) Host.launch(intent(BindMonthCardActivity.class));
        byCard.findViewById(R.id.rbMonthCardNo).performClick();
        ((EditText) byCard.findViewById(R.id.etMonthCardNo)).setText("M9999");
        byCard.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "未查到此卡信息".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the progress dialog shown while the request ran, and it must be
        // dismissed on the no-match reply as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void monthCardRechargeConfirmWithoutACardDoesNotCrash() throws Exception {
        // Signs in a second user who holds no month card.
        Host.signIn("lina", "654321");
        MonthCardRechargeActivity recharge = (MonthCardRechargeActivity) Host.launch(intent(MonthCardRechargeActivity.class));
        // lina holds no month card: the app offers to bind one and lists no months.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前没有绑定任何月卡，是否绑定？"));
        assertEquals(0, ((GridView) recharge.findViewById(R.id.mGridView)).getAdapter().getCount());
        // Confirming with no card and no month selected leaves the screen open.
        recharge.findViewById(R.id.layConfirm).performClick();
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void monthCardRechargeMonthsAndAmountEndsUnpaid() throws Exception {
        MonthCardRechargeActivity recharge = (MonthCardRechargeActivity) Host.launch(intent(MonthCardRechargeActivity.class));
        GridView months = recharge.findViewById(R.id.mGridView);
        // Waits for the twelve month options and the payment choices, both loaded from the server.
        Backend.waitFor(() -> months.getAdapter().getCount() == 12
                && recharge.findViewById(R.id.line_pay).getVisibility() == View.VISIBLE);
        assertEquals("M1001", text(recharge, R.id.tvCardNo));
        assertEquals("到期日：2024-12-31", text(recharge, R.id.txt_end));
        // Position 2 is the three-month option; the label is checked on a freshly built item view.
        View three = months.getAdapter().getView(2, null, months);
        assertEquals("3个月", ((TextView) three.findViewById(R.id.tvMonthNum)).getText().toString());
        // performItemClick fires the grid's item listener with position 2 and id 2, selecting
        // three months.
        months.performItemClick(three, 2, 2);

        recharge.findViewById(R.id.yhk_pay).performClick();
        int before = count("parkOrders");
        recharge.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(recharge).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity union = Host.launch(started.intent);
        shadowOf(recharge).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        // This screen words its cancel message differently from the fee screens.
        assertEquals("用户取消了支付", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        synchronized (server.store) {
            assertEquals(before + 1, server.store.list("parkOrders").size());
            JsonObject order = server.store.list("parkOrders").get(before).getAsJsonObject();
            // Three months at 200 a month, the first park's monthly price, gives 600.
            assertEquals(600.0, order.get("Amount").getAsDouble(), 0.001);
            assertEquals(3, order.get("Months").getAsInt());
            assertFalse(order.get("Paid").getAsBoolean());
        }
    }

    /**
     * A deleted payment stays in the store, flagged with a Deleted property.
     */
    private static boolean deleted(String id) {
        synchronized (server.store) {
            return server.store.find("parkPayments", "ID", id).has("Deleted");
        }
    }

    @Test
    public void paymentRecordsByParkDeleteOneAndAll() throws Exception {
        // The record screen loads the parks list and then the first park's records.
        ParkFeeRecordActivity records = (ParkFeeRecordActivity) Host.launch(intent(ParkFeeRecordActivity.class));
        Spinner parks = records.findViewById(R.id.csProject);
        ListView list = records.findViewById(R.id.mListView);
        Backend.waitFor(() -> parks.getAdapter() != null && list.getAdapter() != null);
        // The parks where I paid; the first one's records, newest first; it issues e-invoices.
        assertEquals(2, parks.getAdapter().getCount());
        assertEquals("翠湖花园停车场", parks.getAdapter().getItem(0));
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: the rows run 903, 902, 901, so row 1 is payment 902.
        assertEquals(903, ((com.mitevia.jzsq.bean.CarBean) list.getAdapter().getItem(0)).getCarId());
        // tvFinish, the invoice entry, is shown because the first park issues e-invoices.
        assertEquals(View.VISIBLE, records.findViewById(R.id.tvFinish).getVisibility());
        // Delete one record.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layDelete).performClick();
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> deleted("902"));
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(deleted("901"));

        // Delete all: every record of mine goes, another user's stays.
        records.findViewById(R.id.btAddMonthCard).performClick();
        CommonUtils.tvConfirm.performClick();
        // Delete-all covers this user's records in every park, so 904 goes too.
        Backend.waitFor(() -> deleted("901") && deleted("903") && deleted("904"));
        assertEquals(0, list.getAdapter().getCount());
        // Payment 905 belongs to another user and is untouched.
        assertFalse(deleted("905"));
        // Clears every Deleted flag so that later tests see all records again.
        synchronized (server.store) {
            for (JsonElement pay : server.store.list("parkPayments")) {
                pay.getAsJsonObject().remove("Deleted");
            }
        }
    }

    @Test
    public void paymentRecordsOfAParkShowAfterAParkWithoutRecords() throws Exception {
        ParkFeeRecordActivity records = (ParkFeeRecordActivity) Host.launch(intent(ParkFeeRecordActivity.class));
        Spinner parks = records.findViewById(R.id.csProject);
        ListView list = records.findViewById(R.id.mListView);
        Backend.waitFor(() -> parks.getAdapter() != null && list.getAdapter() != null);
        // The finally block clears the Deleted flags even when an assertion fails, because later
        // tests count these records.
        try {
            // All my records deleted: the second park has none.
            records.findViewById(R.id.btAddMonthCard).performClick();
            CommonUtils.tvConfirm.performClick();
            Backend.waitFor(() -> deleted("901") && deleted("904"));
            // Two arguments: Robolectric's one-argument form also calls the listener itself, so each park
            // would be asked for twice.
            parks.setSelection(1, false);
            // A park with no records gives a toast instead of a list.
            Backend.waitFor(() -> "暂无停车缴费记录".equals(ShadowToast.getTextOfLatestToast()));
            // New payments in the first park: choosing it shows them.
            synchronized (server.store) {
                for (JsonElement pay : server.store.list("parkPayments")) {
                    pay.getAsJsonObject().remove("Deleted");
                }
            }
            parks.setSelection(0, false);
            Backend.waitFor(() -> list.getAdapter().getCount() == 3);
            // The pull-to-refresh list, hidden for the empty park, is shown again once records
            // arrive.
            assertEquals(View.VISIBLE, records.findViewById(R.id.pullToRefresh).getVisibility());
        } finally {
            synchronized (server.store) {
                for (JsonElement pay : server.store.list("parkPayments")) {
                    pay.getAsJsonObject().remove("Deleted");
                }
            }
        }
    }

    /** Taps a row of the invoiceable records to tick or untick it. */
    private static void tick(ListView list, int position) {
        // The row layout toggles the tick on each click, so two clicks on the same row leave it
        // unticked.
        list.getAdapter().getView(position, null, list).findViewById(R.id.lyDefaultClientCode).performClick();
    }

    @Test
    public void parkingInvoicePickRecordsRequestHistoryDetailAndPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ParkFeeRecordActivity records = (ParkFeeRecordActivity) Host.launch(intent(ParkFeeRecordActivity.class));
        Backend.waitFor(() -> ((Spinner) records.findViewById(R.id.csProject)).getAdapter() != null);
        // Clears the started-activity queue so that Host.next returns the invoice screen opened by
        // tvFinish.
        shadowOf(app).clearNextStartedActivities();
        records.findViewById(R.id.tvFinish).performClick();
        ParkInvoiceActivity pick = (ParkInvoiceActivity) Host.next();
        ListView list = pick.findViewById(R.id.mListView);
        Backend.waitFor(() -> list.getAdapter() != null);
        // The park's records not yet invoiced, oldest first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("12.0", rowText(list, 0, R.id.tvFeeNum));
        assertEquals("月卡续费", rowText(list, 2, R.id.tvFeeType));
        pick.findViewById(R.id.bt_goinvoice).performClick();
        // No row ticked, so the app refuses before opening the invoice form.
        assertEquals("请选择开发票的内容", ShadowToast.getTextOfLatestToast());
        // Rows 0 and 1 stay ticked and row 2 is ticked and then unticked, so the total is row 0's
        // 12.0 plus row 1's 20.0, shown with two decimals as 32.00.
        tick(list, 0);
        tick(list, 1);
        tick(list, 2);
        tick(list, 2);
        assertEquals("32.00", text(pick, R.id.tv_invoicemoney));
        pick.findViewById(R.id.bt_goinvoice).performClick();
        ParkInvoiceInfoActivity info = (ParkInvoiceInfoActivity) Host.next();
        // The form's amount comes from the picking screen.
        assertEquals("32.00", text(info, R.id.etJinEr));

        // The app's own checks, in order; nothing is sent.
        info.findViewById(R.id.layConfirm).performClick();
        assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.etTaiTou)).setText("翠湖科技有限公司");
        ((EditText) info.findViewById(R.id.etEmail)).setText("zhangwei@");
        info.findViewById(R.id.layConfirm).performClick();
        assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.etEmail)).setText("zhangwei@example.com");
        info.findViewById(R.id.layConfirm).performClick();
        assertEquals("请填写纳税人识别号", ShadowToast.getTextOfLatestToast());

        // The optional extras on their own screen, with its explanation.
        info.findViewById(R.id.tvRemark).performClick();
        IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // Keeps the application queue in step so that the next Host.next sees the history screen.
        shadowOf(app).getNextStartedActivity();
        ParkInvoiceRemarkActivity remark = (ParkInvoiceRemarkActivity) Host.launch(started.intent);
        remark.findViewById(R.id.tvExplain).performClick();
        // The explanation is shown in a popup window; its second text view is the one that
        // mentions the taxpayer number.
        assertTrue(Host.texts(shadowOf(app).getLatestPopupWindow().getContentView()).get(1).contains("纳税人识别号"));
        ((EditText) remark.findViewById(R.id.etRemark)).setText("四月停车费");
        ((EditText) remark.findViewById(R.id.etAddre)).setText("翠湖路1号");
        remark.findViewById(R.id.layConfirm).performClick();
        assertTrue(remark.isFinishing());
        shadowOf(info).receiveResult(started.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        // The form counts the extras that were filled in, two here.
        assertEquals("已填写2项内容", text(info, R.id.tvRemark));

        ((EditText) info.findViewById(R.id.etSBH)).setText("91110000123456789X");
        info.findViewById(R.id.layConfirm).performClick();
        // The form finishes once the server accepts the invoice request.
        Backend.waitFor(info::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        String invoiceId;
        synchronized (server.store) {
            JsonObject invoice = server.store.list("parkInvoices").get(0).getAsJsonObject();
            invoiceId = invoice.get("ID").getAsString();
            assertEquals(32.0, invoice.get("Amount").getAsDouble(), 0.001);
            assertEquals("四月停车费", invoice.get("Remarks").getAsString());
            assertEquals("翠湖路1号", invoice.get("DZ").getAsString());
            assertEquals("91110000123456789X", invoice.get("NSRSBH").getAsString());
            // Payment 901 was ticked and is now invoiced; 903, the unticked renewal, is not.
            assertTrue(server.store.find("parkPayments", "ID", "901").get("Invoiced").getAsBoolean());
            assertFalse(server.store.find("parkPayments", "ID", "903").get("Invoiced").getAsBoolean());
        }

        // The history: the invoice; its mail sent again.
        ParkInvoiceHistoryActivity history = (ParkInvoiceHistoryActivity) Host.next();
        ListView invoices = history.findViewById(R.id.mListView);
        Backend.waitFor(() -> invoices.getAdapter() != null);
        assertEquals(1, invoices.getAdapter().getCount());
        assertEquals("翠湖科技有限公司", rowText(invoices, 0, R.id.tvTital));
        assertEquals("车场：翠湖花园停车场", rowText(invoices, 0, R.id.tvParkingLot));
        // The mail icon on the row asks the server to send the invoice e-mail again.
        invoices.getAdapter().getView(0, null, invoices).findViewById(R.id.laymail).performClick();
        Backend.waitFor(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // Its detail: the two payments, the state, and the PDF opened in a viewer.
        invoices.performItemClick(invoices.getAdapter().getView(0, null, invoices), 0, 0);
        ParkInvoiceHisInfoActivity detail = (ParkInvoiceHisInfoActivity) Host.next();
        Backend.waitFor(() -> "电子发票已开具".equals(text(detail, R.id.tvStatus)));
        // The detail counts one invoice and the two payments it covers.
        assertEquals("1 张发票  2  条消费记录", text(detail, R.id.tvInfoTital));
        assertEquals("电子邮箱：zhangwei@example.com", text(detail, R.id.tvEmail));
        assertEquals("32.0元", text(detail, R.id.tvJiner));
        assertEquals("翠湖花园停车场", text(detail, R.id.tvParkName));
        // One child view for each covered payment.
        assertEquals(2, ((android.widget.LinearLayout) detail.findViewById(R.id.lyInvoiceHisInfo)).getChildCount());
        detail.findViewById(R.id.lyLookPDF).performClick();
        // The PDF viewer is started only after the file has been fetched and saved.
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer intent points at a local file, which is read back to check its contents.
        byte[] pdf = java.nio.file.Files.readAllBytes(new java.io.File(viewer.getData().getPath()).toPath());
        String body = new String(pdf, java.nio.charset.StandardCharsets.US_ASCII);
        // A PDF starts with its version header and ends with the end-of-file marker.
        assertTrue(body.startsWith("%PDF-1.4") && body.trim().endsWith("%%EOF"));
        assertTrue(body.contains("E-invoice " + invoiceId + "  amount 32.00"));

        // Invoiced records are no longer offered; a park that issues no e-invoices says so.
        ParkInvoiceActivity again = (ParkInvoiceActivity) Host.launch(pick.getIntent());
        ListView left = again.findViewById(R.id.mListView);
        Backend.waitFor(() -> left.getAdapter() != null);
        // Only the unticked record, 903, is left to invoice.
        assertEquals(1, left.getAdapter().getCount());
        Spinner parks = again.findViewById(R.id.csProject);
        // The second park issues no e-invoices, so selecting it raises a dialog, read from its
        // views.
        parks.setSelection(1);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该车场暂不能开电子发票"));
        // Removes the invoice and resets Invoiced on every payment so that later runs see the
        // starting state.
        synchronized (server.store) {
            server.store.list("parkInvoices").remove(0);
            for (JsonElement pay : server.store.list("parkPayments")) {
                pay.getAsJsonObject().addProperty("Invoiced", false);
            }
        }
    }

    /** The view of a screen that shows the text (a button the layout names its onClick for). */
    private static View withText(View view, String text) {
        // Depth-first, in child order: the first TextView whose text matches wins, and null is
        // returned when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void parkingCardRenewalAddsHandlingChargeOpensWebPayAndListsHistory() throws Exception {
        // Several texts below come from the app's resources, read through the application.
        Application app = RuntimeEnvironment.getApplication();
        // What LoginActivity keeps as the shop's base address.
        StaticBean.baseurl1 = app.getString(R.string.baseurl);
        // Park as the splash opens it for a "tck" link: my parking cards, then the months on offer.
        Park park = (Park) Host.launch(intent(Park.class));
        Spinner cards = park.findViewById(R.id.spinnerpark);
        Spinner months = park.findViewById(R.id.spinnerdate);
        // Waits for the months and for the fee block, which appears once the first option has been
        // priced.
        Backend.waitFor(() -> months.getAdapter() != null && park.findViewById(R.id.laytwosss).getVisibility() == View.VISIBLE);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("M1001", cards.getAdapter().getItem(0));
        // The server's month options for the first park's card.
        assertEquals(4, months.getAdapter().getCount());
        assertEquals("1个月(费用200元)", months.getAdapter().getItem(0));
        // The fee and the bank's charge are added, not joined.
        assertEquals("￥200", text(park, R.id.txt_money));
        assertEquals("￥1.20", text(park, R.id.txt_money1));
        assertEquals("￥201.20", text(park, R.id.txt_money3));
        // Position 1 is the three-month option, as the month=3 in the pay URL confirms.
        months.setSelection(1);
        Backend.waitFor(() -> "￥603.60".equals(text(park, R.id.txt_money3)));

        // Pay: the web pay page with the login credit and the renewal's total.
        shadowOf(app).clearNextStartedActivities();
        // The pay button is found by its text, because its handler is named in the layout and it
        // has no id used here.
        withText(park.getWindow().getDecorView(), "缴费").performClick();
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        tckZfbPay pay = (tckZfbPay) Host.next();
        assertEquals("停车卡续费", text(pay, R.id.txtname));
        String url = shadowOf((android.webkit.WebView) pay.findViewById(R.id.wvPay)).getLastLoadedUrl();
        // The web view loads a jump page on the shop's base address carrying the user id.
        assertTrue(url, url.startsWith(StaticBean.baseurl1 + "jump.html?uid="));
        // The jump page's target, URL-encoded inside, carries the total, card, months and bank
        // charge computed above.
        assertTrue(url, java.net.URLDecoder.decode(url, "UTF-8")
                .endsWith("/pay/pay.html?total=603.60&card=M1001&feetype=2&month=3&handling=3.60&IsOnlinePay=false&online=true&prepay=true&fromApp=tck"));

        // The renewal orders of my cards, as the online records list them.
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "MonthCradRechargeByUnionPhonePay",
                new JSONObject().put("UserId", 1).put("UserToken", StaticBean.UserToken).put("CardID", 801)
                        .put("Months", 2).put("Total", 400).toString());
        String number = new JSONObject(reply).getString("TN");
        // Counts this user's renewal orders (those carrying a CardID) so that the online history
        // can be checked against the store.
        int orders = 0;
        synchronized (server.store) {
            for (JsonElement order : server.store.list("parkOrders")) {
                orders += order.getAsJsonObject().has("CardID") && "1".equals(order.getAsJsonObject().get("UserId").getAsString()) ? 1 : 0;
            }
        }
        withText(park.getWindow().getDecorView(), "在线缴费记录").performClick();
        Park_History_Quiry history = (Park_History_Quiry) Host.next();
        // The history screen is told to list online payments.
        assertEquals("online", history.getIntent().getStringExtra("type"));
        ListView list = history.findViewById(R.id.lvHistory);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals(orders, list.getAdapter().getCount());
        int last = orders - 1;
        // The newest order is the last row: the one just made, for 400, not yet processed.
        assertEquals(number, rowText(list, last, R.id.txt_name));
        assertEquals("400", rowText(list, last, R.id.txt_money_two));
        assertEquals("未处理", rowText(list, last, R.id.txt_money_three));
    }

    @Test
    public void parkingCardRenewalWithAMonthOptionNotOfferedChargesTheShownOption() throws Exception {
        // Park 2 sends its one-month item with a charge the app does not list; lina holds its card M2001.
        synchronized (server.store) {
            // Gives M2001, the second park's card, to the second user for this test only.
            server.store.find("monthCards", "CardNo", "M2001").addProperty("UserId", "2");
        }
        try {
            Host.signIn("lina", "654321");
            Park park = (Park) Host.launch(intent(Park.class));
            Spinner months = park.findViewById(R.id.spinnerdate);
            Backend.waitFor(() -> months.getAdapter() != null && park.findViewById(R.id.laytwosss).getVisibility() == View.VISIBLE);
            // The first option shown is the three-month one at 450, not the park's one-month item.
            assertEquals("3个月(费用450元)", months.getAdapter().getItem(0));
            // The fee shown is the price of the option shown, not of an option the list leaves
            // out.
            assertEquals("￥450", text(park, R.id.txt_money));
        } finally {
            synchronized (server.store) {
                server.store.find("monthCards", "CardNo", "M2001").addProperty("UserId", "");
            }
        }
    }

    /** A camera preview frame (NV21) whose luminance shows the text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code fills three quarters of the shorter side and is centered; for a 640 by 480
        // preview, side is 360, left is 140 and top is 60.
        int side = Math.min(width, height) * 3 / 4;
        // ZXing renders a side-by-side module matrix, quiet zone included.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 layout: width times height luma bytes, then interleaved chroma at half resolution
        // in each direction, half as many bytes again; 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 0x80 is neutral chroma, so the chroma plane, which the loop never writes, carries no
        // color.
        java.util.Arrays.fill(frame, (byte) 0x80);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A pixel is dark only inside the square and where the matrix module is set;
                // everything else is light background.
                boolean dark = x >= left && y >= top && x < left + side && y < top + side && matrix.get(x - left, y - top);
                // 16 and 235 are black and white in video-range luma, which is all the decoder
                // reads.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
