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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.BindCustomerNumActivity;
import com.mitevia.jzsq.activity.ClientCode;
import com.mitevia.jzsq.activity.ClientCodeList;
import com.mitevia.jzsq.activity.YJClientCodeList;
import com.mitevia.jzsq.activity.PassCodeActivity;
import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassHistoryActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: visitor passes, visitor authorisations, client codes and company members, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
    private static final String NS = "http://tempuri.org/";
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
        // The property company switches on visitor pass (27) and visitor authorisation (28) for 翠湖花园.
        synchronized (server.store) {
            JsonObject menus = server.store.find("communities", "ID", "101").getAsJsonObject("FunctionMenus");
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
            server.store.find("users", "UserId", "1").addProperty("CurrentClientCode", "100100000001");
        }
        signIn("zhangwei", "123456");
    }

    static void signIn(String name, String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StaticBean.URL = ctx.getString(R.string.URL);
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "UserLogin",
                new JSONObject().put("LoginType", 2).put("UserName", name).put("Password", password).toString());
        LoginInfoBean login = new Gson().fromJson(reply, LoginInfoBean.class);
        // What LoginActivity keeps after a sign-in.
        StaticBean.USERID = login.getUserId();
        StaticBean.UserToken = login.getUserToken();
        StaticBean.PEOPLE_TYPE = login.getPeopleType();
        StaticBean.LOGINBOO = true;
        StaticBean.TITLE = login.getTitle();
        StaticBean.NAME = login.getCustomerName();
        StaticBean.PHONE = login.getPhoneNum();
        StaticBean.ClientCode = login.getClientCode();
        CommonUtils.setUserId(ctx, login.getUserId());
        CommonUtils.setDefaultCommunityInfo(ctx, new IdNameBean(login.getCommunityID(), login.getTitle()));
        CommonUtils.setClientCodeCommunityId(ctx, login.getCommunityID());
        SharedUtil.setIsCommonVersion(ctx, false);
        // What the splash sets once the app has started.
        AppStatusManager.getInstance().setAppStatus(2);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(Activity screen, int listId) {
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) screen.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void visitorPassShowsItsCodeAndQrAndTheHistoryReopensIt() throws Exception {
        // The home page's 访客通行 item.
        VisitorPassActivity screen = (VisitorPassActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), VisitorPassActivity.class));
        Backend.waitFor(() -> count(screen, R.id.spinner_houses) == 2);
        ((EditText) screen.findViewById(R.id.etVisitorNum)).setText("2");
        ((EditText) screen.findViewById(R.id.etVisitTime)).setText("2030-05-01 10:00");
        // No visitor name: the app's message, nothing sent.
        screen.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "访客姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.next());
        assertEquals(0, server.store.list("visitBills").size());

        ((EditText) screen.findViewById(R.id.etVisitorName)).setText("刘洋");
        screen.findViewById(R.id.layConfirm).performClick();
        Activity[] pass = {null};
        Backend.waitFor(() -> (pass[0] = Host.next()) != null);
        assertTrue(pass[0] instanceof PassCodeActivity);
        JsonObject bill = server.store.list("visitBills").get(0).getAsJsonObject();
        String code = bill.get("AccessCode").getAsString();
        assertEquals("1栋101", bill.get("HouseName").getAsString());
        assertEquals("访客 : 刘洋（2人）", text(pass[0], R.id.tvVisitorName));
        assertEquals("拜访房间 : 1栋101", text(pass[0], R.id.tvVisitRoom));
        assertEquals("到访时间 : 2030-05-01 10:00", text(pass[0], R.id.tvVisitTime));
        assertEquals("通行码 : " + code, text(pass[0], R.id.tvPassCode));
        assertNotNull(((ImageView) pass[0].findViewById(R.id.ivQRCode)).getDrawable());

        // The history (the pass screen's list button) shows it and reopens its pass.
        VisitorPassHistoryActivity history = (VisitorPassHistoryActivity) Host.launch(
                new Intent(RuntimeEnvironment.getApplication(), VisitorPassHistoryActivity.class));
        Backend.waitFor(() -> count(history, R.id.lvRealList) == 1);
        ListView list = history.findViewById(R.id.lvRealList);
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).toString().contains("刘洋"));
        list.performItemClick(null, 0, 0);
        Activity again = Host.next();
        assertTrue(again instanceof PassCodeActivity);
        assertEquals("通行码 : " + code, text(again, R.id.tvPassCode));
    }

    private static boolean bound(String userId, String clientCode) {
        synchronized (server.store) {
            return server.store.find("users", "UserId", userId).get("ClientCodes").toString().contains("\"" + clientCode + "\"");
        }
    }

    private static String current(String userId) {
        synchronized (server.store) {
            return server.store.find("users", "UserId", userId).get("CurrentClientCode").getAsString();
        }
    }

    private static void toast(String text) throws InterruptedException {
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
        String sms = AccountMethods.lastCode(server.store, "13800000001");
        ((EditText) screen.findViewById(R.id.yanzhengma)).setText("1234567");
        screen.clickSubmit(null);
        toast("验证码错误");

        ((EditText) screen.findViewById(R.id.yanzhengma)).setText(sms);
        screen.clickSubmit(null);
        // Three client codes are registered with the phone: the list to pick from.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.formcustomspinner_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(2).toString().contains("100200000004"));
        list.performItemClick(null, 2, 2);
        toast("您已成功进行住户认证");
        assertTrue(screen.isFinishing());
        assertTrue(bound("1", "100200000004"));
        assertEquals("100200000004", current("1"));
        assertEquals("-b&-2-5004-", StaticBean.EKey);
        assertEquals("-b&-2-5004-", CommonUtils.getBleEKeyString(ctx));
    }

    @Test
    public void bindByTypingTheCodeAndByCustomerNumber() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Typed on the client code screen, shown in groups of four.
        ClientCode typing = (ClientCode) Host.launch(new Intent(ctx, ClientCode.class));
        EditText edit = typing.findViewById(R.id.edtccode);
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
        BindCustomerNumActivity number = (BindCustomerNumActivity) Host.next();
        EditText code = number.findViewById(R.id.phone_number);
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

    private static int row(ListView list, String clientCode) {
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
        int bound = boundCount("1");
        Backend.waitFor(() -> count(codes, R.id.complaint) == bound);
        ListView list = codes.findViewById(R.id.complaint);
        // 金桂苑's code becomes the default: the community follows.
        View row = list.getAdapter().getView(row(list, "100200000002"), null, list);
        row.findViewById(R.id.cbDefaultClientCode).performClick();
        toast("成功设置为默认的客户号");
        assertEquals("100200000002", current("1"));
        assertEquals(102, CommonUtils.getClientCodeCommunityId(ctx));
        assertEquals("100200000002", StaticBean.ClientCode);

        // The home page's title: switch back to 翠湖花园's code.
        YJClientCodeList switcher = (YJClientCodeList) Host.launch(new Intent(ctx, YJClientCodeList.class));
        Backend.waitFor(() -> count(switcher, R.id.listview) == bound);
        ListView choices = switcher.findViewById(R.id.listview);
        choices.performItemClick(null, row(choices, "100100000001"), 0);
        Backend.waitFor(switcher::isFinishing);
        assertEquals("100100000001", current("1"));
        assertEquals("翠湖花园", shadowOf(switcher).getResultIntent().getStringExtra("community"));
        assertEquals("翠湖花园", StaticBean.TITLE);
        assertEquals(101, CommonUtils.getClientCodeCommunityId(ctx));

        // Unbind 金桂苑's code after confirming: the list reloads without it.
        View other = list.getAdapter().getView(row(list, "100200000002"), null, list);
        other.findViewById(R.id.tv_disbind).performClick();
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> !bound("1", "100200000002") && count(codes, R.id.complaint) == bound - 1);
        assertEquals("100100000001", current("1"));
        // Restore for the other tests.
        synchronized (server.store) {
            server.store.find("users", "UserId", "1").getAsJsonArray("ClientCodes").add("100200000002");
        }
    }
}
