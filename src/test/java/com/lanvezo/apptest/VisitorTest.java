/*
 * Drives visitor passes, visitor authorisations, binding and switching client codes, company
 * members and the member club against one backend server for the class, checking both the texts on
 * screen and the records in the server's store. The setup appends two menu ids to community 101's
 * quick menu. Before each test, user 1's current client code is put back and the user signs in
 * through Host. Screens are opened with Host.launch or reached through Host.next, and many steps
 * poll with Backend.waitFor until a reply has arrived. Reads and edits of the store are mostly
 * wrapped in synchronized(server.store), and tests that change shared records put them back,
 * because the other tests count those records.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Dialog;

import backend.AccountMethods;
import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.lanvezo.view.SelectDialog;
import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.AuthorManagerHistoryActivity;
import com.mitevia.jzsq.activity.AuthorManagerQRActivity;
import com.mitevia.jzsq.activity.CustomerScan;
import com.mitevia.jzsq.activity.Members;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.VisitorPassHistoryPolyActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.VisitorPassQRPolyActivity;
import com.mitevia.jzsq.activity.member.MemberAddActivity;
import com.mitevia.jzsq.activity.member.MemberListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;
import static org.junit.Assert.assertFalse;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.BindCustomerNumActivity;
import com.mitevia.jzsq.activity.ClientCode;
import com.mitevia.jzsq.activity.ClientCodeList;
import com.mitevia.jzsq.activity.YJClientCodeList;
import com.mitevia.jzsq.activity.PassCodeActivity;
import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassHistoryActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Visitor passes, visitor authorisations, client codes and company members, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
    /**
     * The namespace passed, together with the method name, to WebServiceUtil.CallWebService in
     * checkHaikangVisitor.
     */
    private static final String NS = "http://tempuri.org/";
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
        // The property company switches on visitor pass (27) and visitor authorisation (28) for 翠湖花园.
        synchronized (server.store) {
            JsonObject menus = server.store.find("communities", "ID", "101").getAsJsonObject("FunctionMenus");
            // The quick menu is a comma-separated string, so the two ids are appended after the
            // existing entries rather than replacing them.
            menus.addProperty("QuickMenu", menus.get("QuickMenu").getAsString() + ",27,28");
        }
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Each test starts with 翠湖花园's client code as zhangwei's current one.
        synchronized (server.store) {
            // Reset before Host.signIn so the sign-in starts from this code, since several tests
            // switch the user's current code in the shared store.
            server.store.find("users", "UserId", "1").addProperty("CurrentClientCode", "100100000001");
        }
        Host.signIn("zhangwei", "123456");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(Activity screen, int listId) {
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) screen.findViewById(listId)).getAdapter();
        // An AdapterView whose adapter is not yet set counts as 0, so waitFor conditions built on
        // count keep polling instead of throwing.
        return adapter == null ? 0 : adapter.getCount();
    }

    @After
    public void repliesLand() throws InterruptedException {
        Backend.settle();
    }

    @Test
    public void visitorPassShowsItsCodeAndQrAndTheHistoryReopensIt() throws Exception {
        // The home page's 访客通行 item.
        VisitorPassActivity screen = (VisitorPassActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), VisitorPassActivity.class));
        // The current code's two houses load from the server; waiting for both keeps the form from
        // being submitted before the spinner is filled.
        Backend.waitFor(() -> count(screen, R.id.spinner_houses) == 2);
        ((EditText) screen.findViewById(R.id.etVisitorNum)).setText("2");
        ((EditText) screen.findViewById(R.id.etVisitTime)).setText("2030-05-01 10:00");
        // No visitor name: the app's message, nothing sent.
        screen.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "访客姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.next());
        // The empty visitBills list shows that the app refused the form itself, before any
        // request. This only holds because aPassAfterSwitchingTheClientCodeIsForTheNewCode removes
        // the bill it creates.
        assertEquals(0, server.store.list("visitBills").size());

        ((EditText) screen.findViewById(R.id.etVisitorName)).setText("刘洋");
        screen.findViewById(R.id.layConfirm).performClick();
        Activity[] pass = {null};
        Backend.waitFor(() -> (pass[0] = Host.next()) != null);
        assertTrue(pass[0] instanceof PassCodeActivity);
        JsonObject bill = server.store.list("visitBills").get(0).getAsJsonObject();
        // The access code is generated on the server, so it is read back from the stored bill and
        // compared with the text on the pass screen.
        String code = bill.get("AccessCode").getAsString();
        assertEquals("1栋101", bill.get("HouseName").getAsString());
        assertEquals("访客 : 刘洋（2人）", text(pass[0], R.id.tvVisitorName));
        assertEquals("拜访房间 : 1栋101", text(pass[0], R.id.tvVisitRoom));
        assertEquals("到访时间 : 2030-05-01 10:00", text(pass[0], R.id.tvVisitTime));
        assertEquals("通行码 : " + code, text(pass[0], R.id.tvPassCode));
        // A non-null drawable only shows that a QR image was set; its content is not decoded here.
        assertNotNull(((ImageView) pass[0].findViewById(R.id.ivQRCode)).getDrawable());

        // The history (the pass screen's list button) shows it and reopens its pass.
        VisitorPassHistoryActivity history = (VisitorPassHistoryActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), VisitorPassHistoryActivity.class));
        Backend.waitFor(() -> count(history, R.id.lvRealList) == 1);
        ListView list = history.findViewById(R.id.lvRealList);
        // getView with a null convertView builds a fresh row, and Host.texts gathers every text in
        // it.
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).toString().contains("刘洋"));
        // performItemClick with a null view still calls the list's item click listener for
        // position 0.
        list.performItemClick(null, 0, 0);
        // The history opens the pass screen right away, so the requested activity is already there
        // without waiting.
        Activity again = Host.next();
        assertTrue(again instanceof PassCodeActivity);
        assertEquals("通行码 : " + code, text(again, R.id.tvPassCode));
    }

    @Test
    public void aPassAfterSwitchingTheClientCodeIsForTheNewCode() throws Exception {
        VisitorPassActivity screen = (VisitorPassActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), VisitorPassActivity.class));
        Backend.waitFor(() -> count(screen, R.id.spinner_houses) == 2);
        // Switch to zhangwei's seed code at 金桂苑 (100200000002, bound again if a test unbound it): its one
        // house A座303 loads.
        synchronized (server.store) {
            // Adding the code only when it is missing keeps the array from getting a duplicate
            // entry, which would change the row counts that other tests compare with boundCount.
            if (!bound("1", "100200000002")) {
                server.store.find("users", "UserId", "1").getAsJsonArray("ClientCodes").add("100200000002");
            }
        }
        screen.findViewById(R.id.rl_ccode).performClick();
        // Clicking the client-code row opens a SelectDialog once the list of codes has arrived;
        // the cast on the next line relies on it being the latest alert dialog.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SelectDialog);
        ListView codes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            // Rows are matched by prefix because a row's text begins with the code and may carry
            // more text after it.
            if (codes.getAdapter().getItem(i).toString().startsWith("100200000002")) {
                shadowOf(codes).performItemClick(i);
            }
        }
        // Both the server's current code and the spinner's single house have to change before the
        // form is filled, or the pass could be issued for the old code.
        Backend.waitFor(() -> "100200000002".equals(current("1")) && count(screen, R.id.spinner_houses) == 1);
        ((EditText) screen.findViewById(R.id.etVisitorNum)).setText("1");
        ((EditText) screen.findViewById(R.id.etVisitTime)).setText("2030-05-01 10:00");
        ((EditText) screen.findViewById(R.id.etVisitorName)).setText("刘洋");
        screen.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> Host.next() instanceof PassCodeActivity);
        JsonObject bill;
        synchronized (server.store) {
            com.google.gson.JsonArray bills = server.store.list("visitBills");
            // Taken out again: the other tests count the passes.
            bill = bills.remove(bills.size() - 1).getAsJsonObject();
        }
        assertEquals("A座303", bill.get("HouseName").getAsString());
        assertEquals("金桂苑", bill.get("CommunityName").getAsString());
    }

    private static boolean bound(String userId, String clientCode) {
        synchronized (server.store) {
            // Turns the ClientCodes array into JSON text and looks for the quoted code, so a code
            // only matches as a whole string element and not inside a longer code.
            return server.store.find("users", "UserId", userId).get("ClientCodes").toString().contains("\"" + clientCode + "\"");
        }
    }

    private static String current(String userId) {
        synchronized (server.store) {
            return server.store.find("users", "UserId", userId).get("CurrentClientCode").getAsString();
        }
    }

    private static void toast(String text) throws InterruptedException {
        // Polls until the latest toast has exactly this text. A toast with the same text left as
        // the latest by an earlier step satisfies it at once.
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindBySmsWrongCodeRefusedThenPickACodeAndTheDoorKeyIsStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The 去绑定 of the app's "not bound" notice.
        BindClientCode screen = (BindClientCode) Host.launch(new Intent(ctx, BindClientCode.class).putExtra("param", 1));
        ((EditText) screen.findViewById(R.id.phone_number)).setText("13800000001");
        screen.findViewById(R.id.send_yanz_ma).performClick();
        toast("验证码发送成功");
        // Reads the code the server recorded for this phone, so the right code can be typed after
        // a wrong one has been refused.
        String sms = AccountMethods.lastCode(server.store, "13800000001");
        ((EditText) screen.findViewById(R.id.yanzhengma)).setText("1234567");
        // The submit handler is called directly with a null view instead of through a click.
        screen.clickSubmit(null);
        toast("验证码错误");

        ((EditText) screen.findViewById(R.id.yanzhengma)).setText(sms);
        screen.clickSubmit(null);
        // Three client codes are registered with the phone: the list to pick from.
        // (The progress dialog shows first; wait for the picker itself.)
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.formcustomspinner_list);
        // The phone has three registered codes, so the picker has three rows; the third is the one
        // picked below.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(2).toString().contains("100200000004"));
        list.performItemClick(null, 2, 2);
        toast("您已成功进行住户认证");
        assertTrue(screen.isFinishing());
        assertTrue(bound("1", "100200000004"));
        assertEquals("100200000004", current("1"));
        // The door key the server sends for the picked code is kept both in the static EKey field
        // and in what CommonUtils.getBleEKeyString reads back.
        assertEquals("-b&-2-5004-", StaticBean.EKey);
        assertEquals("-b&-2-5004-", CommonUtils.getBleEKeyString(ctx));
    }

    @Test
    public void bindByTypingTheCodeAndByCustomerNumber() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Typed on the client code screen, shown in groups of four.
        ClientCode typing = (ClientCode) Host.launch(new Intent(ctx, ClientCode.class));
        EditText edit = typing.findViewById(R.id.edtccode);
        // Spaces are dropped before checking: "1001 0000" leaves 8 digits and is refused for its
        // length, "1001 0000 0009" has 12 digits but is not a registered code, and "1001 0000
        // 0005" binds and is stored as 100100000005.
        edit.setText("1001 0000");
        typing.clickSubmit(null);
        toast("您输入的客户号长度不规范");
        edit.setText("1001 0000 0009");
        typing.clickSubmit(null);
        toast("客户号不存在");
        edit.setText("1001 0000 0005");
        typing.clickSubmit(null);
        toast("绑定成功");
        assertTrue(bound("1", "100100000005"));

        // The 客户编号 link of the resident verification screen.
        BindClientCode sms = (BindClientCode) Host.launch(new Intent(ctx, BindClientCode.class));
        sms.findViewById(R.id.history).performClick();
        // The link starts BindCustomerNumActivity at once, so Host.next returns it without
        // waiting.
        BindCustomerNumActivity number = (BindCustomerNumActivity) Host.next();
        EditText code = number.findViewById(R.id.phone_number);
        // Eight digits fail the format check; 100100000001 is the code made current before each
        // test, so it is already bound; 100100000003 binds and becomes the current code.
        code.setText("10010000");
        number.findViewById(R.id.btn_bindnum_ab).performClick();
        toast("请输入正确的客户号格式");
        code.setText("100100000001");
        number.findViewById(R.id.btn_bindnum_ab).performClick();
        toast("该客户号已绑定");
        code.setText("100100000003");
        number.findViewById(R.id.btn_bindnum_ab).performClick();
        toast("您已成功进行住户认证");
        assertTrue(bound("1", "100100000003"));
        assertEquals("100100000003", current("1"));
        assertEquals("-b&-2-5003-", StaticBean.EKey);
    }

    @Test
    public void backingOutOfSignInOpenedByAClientCodeHelpPageLeavesThePageOpen() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Not signed in: the page's sign-in link opens the sign-in screen, and the user backs out of it.
        StaticBean.USERID = "";
        StaticBean.LOGINBOO = false;
        Activity page = Host.launch(new Intent(ctx, com.mitevia.jzsq.activity.ClientCodeRepresent.class)
                .putExtra("url", StaticBean.baseurl1 + "center/guide.html"));
        android.webkit.WebView web = page.findViewById(R.id.buyinfo);
        // Passing the custom-scheme url to the page's WebViewClient acts like a tap on the sign-in
        // link; true means the client handled it instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jeezcn://LoginNow"));
        Intent toSignIn = shadowOf(page).getNextStartedActivityForResult().intent;
        // The sign-in screen was started for a result, so RESULT_CANCELED with no data stands for
        // the user backing out, after which the page must still be open.
        shadowOf(page).receiveResult(toSignIn, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
    }

    private static int row(ListView list, String clientCode) {
        // Builds each row with getView and searches its texts, so rows are found by what they
        // show; if no row matches, the AssertionError names the missing value.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.texts(list.getAdapter().getView(i, null, list)).toString().contains(clientCode)) {
                return i;
            }
        }
        throw new AssertionError(clientCode + " not listed");
    }

    private static int boundCount(String userId) {
        synchronized (server.store) {
            return server.store.find("users", "UserId", userId).getAsJsonArray("ClientCodes").size();
        }
    }

    @Test
    public void boundCodesListSetDefaultUnbindAndSwitchFromTheHomeTitle() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The list button of the resident verification screen.
        ClientCodeList codes = (ClientCodeList) Host.launch(new Intent(ctx, ClientCodeList.class));
        // The expected row count is read from the store, because other tests bind more codes in
        // the same shared store.
        int bound = boundCount("1");
        Backend.waitFor(() -> count(codes, R.id.complaint) == bound);
        ListView list = codes.findViewById(R.id.complaint);
        // 金桂苑's code becomes the default: the community follows.
        View row = list.getAdapter().getView(row(list, "100200000002"), null, list);
        row.findViewById(R.id.cbDefaultClientCode).performClick();
        toast("成功设置为默认的客户号");
        assertEquals("100200000002", current("1"));
        // The stored community id follows the default code: 102 for 100200000002 here, and 101
        // again after switching back to 100100000001.
        assertEquals(102, CommonUtils.getClientCodeCommunityId(ctx));
        assertEquals("100200000002", StaticBean.ClientCode);

        // The home page's title: switch back to 翠湖花园's code.
        YJClientCodeList switcher = (YJClientCodeList) Host.launch(new Intent(ctx, YJClientCodeList.class));
        Backend.waitFor(() -> count(switcher, R.id.listview) == bound);
        ListView choices = switcher.findViewById(R.id.listview);
        choices.performItemClick(null, row(choices, "100100000001"), 0);
        // Choosing a code finishes the switcher with a result intent that carries the community
        // name, which also becomes the static title.
        Backend.waitFor(switcher::isFinishing);
        assertEquals("100100000001", current("1"));
        assertEquals("翠湖花园", shadowOf(switcher).getResultIntent().getStringExtra("community"));
        assertEquals("翠湖花园", StaticBean.TITLE);
        assertEquals(101, CommonUtils.getClientCodeCommunityId(ctx));

        // Unbind 金桂苑's code after confirming: the list reloads without it.
        View other = list.getAdapter().getView(row(list, "100200000002"), null, list);
        other.findViewById(R.id.tv_disbind).performClick();
        // tvConfirm is the static reference CommonUtils keeps to the confirmation dialog's button;
        // clicking it confirms the unbind.
        CommonUtils.tvConfirm.performClick();
        // Both the store and the reloaded list must lose the code, so the count must fall to one
        // less than the number of bound codes at the start.
        Backend.waitFor(() -> !bound("1", "100200000002") && count(codes, R.id.complaint) == bound - 1);
        assertEquals("100100000001", current("1"));
        // The owner details asked for after the unbind come back here, not in a later test.
        toast("解除绑定成功");
        // Restore for the other tests.
        synchronized (server.store) {
            // Re-added only once every check above has passed; if one fails first, the bound check
            // in aPassAfterSwitchingTheClientCodeIsForTheNewCode adds the code back.
            server.store.find("users", "UserId", "1").getAsJsonArray("ClientCodes").add("100200000002");
        }
    }

    @Test
    public void aBoundCodeWithAShortSecondPhoneIsListedWithItsPhonesMasked() throws Exception {
        JsonObject code = server.store.find("clientCodes", "ClientCode", "100200000002");
        String phone = code.get("Phone").getAsString();
        synchronized (server.store) {
            // The Phone field holds comma-separated numbers; here an eleven-digit number is
            // followed by a three-digit one.
            code.addProperty("Phone", "13800000001,110");
        }
        try {
            ClientCodeList codes = (ClientCodeList) Host.launch(new Intent(RuntimeEnvironment.getApplication(), ClientCodeList.class));
            int bound = boundCount("1");
            Backend.waitFor(() -> count(codes, R.id.complaint) == bound);
            ListView list = codes.findViewById(R.id.complaint);
            View row = list.getAdapter().getView(row(list, "100200000002"), null, list);
            // The eleven-digit number keeps its first three and last four digits with four stars
            // between them, while the three-digit number is shown unchanged.
            assertEquals("138****0001,110", ((TextView) row.findViewById(R.id.tv_mobile)).getText().toString());
        } finally {
            synchronized (server.store) {
                // The original phone is put back in finally, so the shared record is intact even
                // when the listing check fails.
                code.addProperty("Phone", phone);
            }
        }
    }

    /** What TabMainActivity does on start (in the builds that have Haikang visitors): asks CheckHaikangVisitor. */
    private static void checkHaikangVisitor() throws Exception {
        // Sends the signed-in user's id and token as one JSON string, the same way the app's own
        // call is described above.
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "CheckHaikangVisitor",
                new JSONObject().put("UserId", StaticBean.USERID).put("UserToken", StaticBean.UserToken).toString());
        // optBoolean gives false when the reply has no IsHaikangVisitor field.
        StaticBean.IsHaikangVisitor = new JSONObject(reply).optBoolean("IsHaikangVisitor", false);
    }

    /** The user has given the app all-files access (the share pages ask for it on Android 11+). */
    private static void grantAllFilesAccess() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The device has its shared storage (the check looks at its first external directory).
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // Sets the MANAGE_EXTERNAL_STORAGE app op to allowed for the app's own uid and package, so
        // checks through AppOpsManager find the access granted.
        shadowOf((android.app.AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, ctx.getApplicationInfo().uid, ctx.getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** The text a QR image on screen encodes. */
    private static String qr(Activity screen, int id) throws Exception {
        // Expects the ImageView's drawable to be a BitmapDrawable; any other drawable type fails
        // the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // With a stride of w, getPixels copies the whole bitmap row by row into the ARGB array
        // that RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The image holds the code alone: read it as a pure code, which no module pattern can mislead.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private static JsonObject lastAuthorization() {
        synchronized (server.store) {
            com.google.gson.JsonArray all = server.store.list("visitorAuthorizations");
            // The last element is the newest authorisation, the one the step before just created;
            // an empty array would throw.
            return all.get(all.size() - 1).getAsJsonObject();
        }
    }

    private static Activity next() throws InterruptedException {
        Activity[] next = {null};
        Backend.waitFor(() -> (next[0] = Host.next()) != null);
        return next[0];
    }

    @Test
    public void visitorAuthorisationGivesPasswordAndQrListedInHistoryAndSharingIsRefused() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // 翠湖花园 has no Haikang visitors: the home page's 授权管理 item opens AuthorManagerActivity.
        checkHaikangVisitor();
        assertFalse(StaticBean.IsHaikangVisitor);
        AuthorManagerActivity screen = (AuthorManagerActivity) Host.launch(new Intent(ctx, AuthorManagerActivity.class));
        Backend.waitFor(() -> count(screen, R.id.spinner_houses) == 2);
        ((EditText) screen.findViewById(R.id.etVisitTime)).setText("2030-05-01");
        ((EditText) screen.findViewById(R.id.edtauthername)).setText("陈静");
        // The count before submitting serves twice: it shows that the refused submit added
        // nothing, and it gives the history's expected size of before + 1.
        int before = server.store.list("visitorAuthorizations").size();
        screen.findViewById(R.id.btn_authermanager).performClick();
        // A name and a date are not enough: at least a phone number or an ID number is needed.
        toast("被授权人手机号和身份证不能全为空");
        assertEquals(before, server.store.list("visitorAuthorizations").size());

        ((EditText) screen.findViewById(R.id.edtautherphone)).setText("13500000009");
        // Setting the stored previous-click time to 0 keeps it from holding back this second tap,
        // which comes right after the first.
        StaticBean.onClickPreTime = 0;
        screen.findViewById(R.id.btn_authermanager).performClick();
        Activity page = next();
        assertTrue(page instanceof AuthorManagerQRActivity);
        JsonObject pass = lastAuthorization();
        assertEquals("陈静", pass.get("VisitName").getAsString());
        assertEquals("1栋101", pass.get("HouseName").getAsString());
        assertEquals("翠湖花园", text(page, R.id.tvAreaName));
        assertEquals("开门密码 : " + pass.get("VisitPwd").getAsString(), text(page, R.id.tvPassCode));
        assertEquals("到访时间 : 2030-05-01（仅当天有效）", text(page, R.id.tvVisitTime));
        // The gate reads the part from "QRCode=".
        String full = pass.get("QRCode").getAsString();
        // The image encodes only the stored QRCode from its "QRCode=" marker onward; the text
        // before the marker is not in the image.
        assertEquals(full.substring(full.indexOf("QRCode=")), qr(page, R.id.ivQRCode));

        // Sharing: no WeChat, no QQ on this device.
        grantAllFilesAccess();
        page.findViewById(R.id.tvWebChatShare).performClick();
        toast("没有安装微信");
        page.findViewById(R.id.tvQQShare).performClick();
        toast("没安装QQ或分享失败");

        // The list button: the history reopens the pass.
        AuthorManagerHistoryActivity history = (AuthorManagerHistoryActivity) Host.launch(
                new Intent(ctx, AuthorManagerHistoryActivity.class));
        Backend.waitFor(() -> count(history, R.id.lvRealList) == before + 1);
        ListView list = history.findViewById(R.id.lvRealList);
        // Only row 0 is checked for the name before the same row is clicked to reopen the pass.
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).toString().contains("陈静"));
        list.performItemClick(null, 0, 0);
        Activity again = Host.next();
        assertTrue(again instanceof AuthorManagerQRActivity);
        assertEquals("开门密码 : " + pass.get("VisitPwd").getAsString(), text(again, R.id.tvPassCode));
    }

    @Test
    public void haikangCommunityInvitesForATimeSpanAndHasItsOwnHistory() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // 金桂苑 (a Haikang community) is the current client code.
        synchronized (server.store) {
            // Making 100200000002 current and signing in again moves the app to that community
            // before checkHaikangVisitor asks the server.
            server.store.find("users", "UserId", "1").addProperty("CurrentClientCode", "100200000002");
        }
        Host.signIn("zhangwei", "123456");
        checkHaikangVisitor();
        assertTrue(StaticBean.IsHaikangVisitor);
        VisitorPassPolyActivity screen = (VisitorPassPolyActivity) Host.launch(new Intent(ctx, VisitorPassPolyActivity.class));
        Backend.waitFor(() -> count(screen, R.id.spinner_houses) == 1);
        ((EditText) screen.findViewById(R.id.etVisitorName)).setText("陈静");
        ((EditText) screen.findViewById(R.id.etContactPhone)).setText("13500000009");
        ((EditText) screen.findViewById(R.id.etStartTime)).setText("2030-05-01 09:00");
        ((EditText) screen.findViewById(R.id.etEndTime)).setText("2030-05-01 08:00");
        screen.findViewById(R.id.layConfirm).performClick();
        // An end time one hour before the start time is refused by the app before anything is
        // sent.
        toast("预计离开时间须晚于来访时间");

        ((EditText) screen.findViewById(R.id.etEndTime)).setText("2030-05-01 18:00");
        screen.findViewById(R.id.layConfirm).performClick();
        Activity page = next();
        assertTrue(page instanceof VisitorPassQRPolyActivity);
        JsonObject pass = lastAuthorization();
        assertEquals("A座303", pass.get("HouseName").getAsString());
        assertEquals("金桂苑", text(page, R.id.tvAreaName));
        assertEquals("开门密码 : " + pass.get("VisitPwd").getAsString(), text(page, R.id.tvPassCode));
        assertEquals("有效时间 : 2030-05-01 09:00 至 2030-05-01 18:00", text(page, R.id.tvVisitTime));
        // On this screen the whole stored QRCode is in the image, unlike AuthorManagerQRActivity,
        // which encodes only the part from "QRCode=".
        assertEquals(pass.get("QRCode").getAsString(), qr(page, R.id.ivQRCode));
        grantAllFilesAccess();
        page.findViewById(R.id.tvQQShare).performClick();
        toast("没安装QQ或分享失败");

        // Its history holds the Haikang invitations only.
        VisitorPassHistoryPolyActivity history = (VisitorPassHistoryPolyActivity) Host.launch(
                new Intent(ctx, VisitorPassHistoryPolyActivity.class));
        // Exactly one row: authorisations created through AuthorManagerActivity share the store's
        // visitorAuthorizations list but do not appear in this history.
        Backend.waitFor(() -> count(history, R.id.lvRealList) == 1);
        ListView list = history.findViewById(R.id.lvRealList);
        list.performItemClick(null, 0, 0);
        Activity again = Host.next();
        assertTrue(again instanceof VisitorPassQRPolyActivity);
        assertEquals("有效时间 : 2030-05-01 09:00 至 2030-05-01 18:00", text(again, R.id.tvVisitTime));
        // Reset only at the end, not in a finally, so the static flag stays set if a check above
        // fails.
        StaticBean.IsHaikangVisitor = false;
    }

    private static int members(String userId) {
        int n = 0;
        synchronized (server.store) {
            for (com.google.gson.JsonElement e : server.store.list("companyMembers")) {
                // Counts the companyMembers records whose UserId string equals the given id.
                n += e.getAsJsonObject().get("UserId").getAsString().equals(userId) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void companyMembersAddWithPhoneChecksAndDelete() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The Mine page's 企业成员 item.
        MemberListActivity screen = (MemberListActivity) Host.launch(new Intent(ctx, MemberListActivity.class));
        // The signed-in user starts with one member.
        Backend.waitFor(() -> count(screen, R.id.mListView) == 1);
        screen.findViewById(R.id.btAddMonthCard).performClick();
        MemberAddActivity add = (MemberAddActivity) Host.next();
        ((EditText) add.findViewById(R.id.etName)).setText("孙丽");
        EditText phone = add.findViewById(R.id.etPhone);
        EditText idCard = add.findViewById(R.id.etIdcard);
        // Seven digits fail the app's phone check, so no request is sent.
        phone.setText("1360000");
        add.findViewById(R.id.layConfirm).performClick();
        toast("手机号格式不对");
        // Eleven digits pass the app's check; the server knows no 12 prefix.
        phone.setText("12000000005");
        add.findViewById(R.id.layConfirm).performClick();
        toast("提交失败");
        // A refusal from the server keeps the form open with what was typed.
        assertFalse(add.isFinishing());
        phone.setText("13600000005");
        // An 18-character ID ending in a lowercase x fails the app's check, while the all-digit
        // one below passes.
        idCard.setText("44030119900101123x");
        add.findViewById(R.id.layConfirm).performClick();
        toast("身份证号格式不对");
        idCard.setText("440301199001011235");
        add.findViewById(R.id.layConfirm).performClick();
        toast("提交成功");
        assertTrue(add.isFinishing());
        // The new member belongs to the signed-in user: user 1 now has two members and user 2 has
        // none.
        assertEquals(2, members("1"));
        assertEquals(0, members("2"));

        // Back on the list (it reloads on resume): delete the new member after confirming.
        MemberListActivity again = (MemberListActivity) Host.launch(new Intent(ctx, MemberListActivity.class));
        Backend.waitFor(() -> count(again, R.id.mListView) == 2);
        ListView list = again.findViewById(R.id.mListView);
        list.getAdapter().getView(row(list, "孙丽"), null, list).findViewById(R.id.layRemove).performClick();
        CommonUtils.tvConfirm.performClick();
        toast("删除成功");
        Backend.waitFor(() -> members("1") == 1 && count(again, R.id.mListView) == 1);
    }

    @Test
    public void memberClubShowsTheGradeAndTheMemberQrCarriesTheCustomerNumber() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The personal page: its grade opens the club, its customer number the member QR.
        Personal2 personal = (Personal2) Host.launch(new Intent(ctx, Personal2.class));
        View number = personal.findViewById(R.id.ly_CuNum);
        Activity[] scan = {null};
        Backend.waitFor(() -> {
            // The click sits inside the polled condition, so it is repeated on every poll until it
            // leads to a new screen.
            number.performClick();
            return (scan[0] = Host.next()) != null;
        });
        assertTrue(scan[0] instanceof CustomerScan);
        // The member QR encodes the current client code, 100100000001.
        assertEquals("100100000001", qr(scan[0], R.id.ivQRCode));

        personal.findViewById(R.id.tv_GradeName).performClick();
        Members club = (Members) Host.next();
        // 500 points: past 银卡会员 (300), short of 金卡会员 (1000).
        Backend.waitFor(() -> "银卡会员".equals(text(club, R.id.tv_HuiYuanDengji)));
        assertEquals("经验值：500", text(club, R.id.tv_HuiYuanZhi));
        // 1000 for the next grade minus the 500 points held leaves 500 to go.
        assertEquals("再获得500经验值升级为金卡会员", text(club, R.id.tv_HuiYuanShenji));
        assertEquals(3, ((LinearLayout) club.findViewById(R.id.ly_dengji)).getChildCount());
    }
}
