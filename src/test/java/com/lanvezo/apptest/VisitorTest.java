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

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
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
}
