package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.Arr_pay_Quiry;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.AuthorManagerHistoryActivity;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.Complaint;
import com.mitevia.jzsq.activity.ConvenientPhoneActivity;
import com.mitevia.jzsq.activity.DeliverQueryActivity;
import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.PraiseActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.Revise_Pwd;
import com.mitevia.jzsq.activity.SatisfactionResearchActivityOne;
import com.mitevia.jzsq.activity.Set;
import com.mitevia.jzsq.activity.VisitorPassActivity;
import com.mitevia.jzsq.activity.VisitorPassHistoryActivity;
import com.mitevia.jzsq.activity.VisitorPassPolyActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.park.LockUnlockCarActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.MyCarManageActivity;
import com.mitevia.jzsq.activity.park.MyMonthCardActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireListActivity;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.common.FirstActivity;
import com.mitevia.jzsq.framework.common.FirstInActivity;
import com.mitevia.jzsq.framework.common.FourthActivity;
import com.mitevia.jzsq.framework.common.MineActivityCommon;
import com.mitevia.jzsq.framework.common.SecondActivity;
import com.mitevia.jzsq.framework.common.SplashActivity;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The common version, started by its splash: guide, tabs from the menu, menu codes, Mine page, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommonVersionTest.RebuildableTabHost.class)
public class CommonVersionTest {
    /**
     * The host's tab host under Robolectric keeps the tabs itself and lacks clearAllTabs, which the common
     * tabs call each time they build the bottom menu: here it empties the tabs as the platform's does.
     */
    @Implements(TabHost.class)
    public static class RebuildableTabHost extends ShadowTabHost {
        /**
         * The fields are reached by reflection on ShadowTabHost, so if either field is renamed
         * there, this throws a ReflectiveOperationException instead of emptying the tabs.
         */
        @Implementation
        protected void clearAllTabs() throws ReflectiveOperationException {
            Field specs = ShadowTabHost.class.getDeclaredField("tabSpecs");
            specs.setAccessible(true);
            ((List<?>) specs.get(this)).clear();
            Field current = ShadowTabHost.class.getDeclaredField("currentTab");
            current.setAccessible(true);
            // With the list emptied, -1 leaves no index pointing into it as the current tab.
            current.setInt(this, -1);
        }
    }

    /** The tags of the tab pages the tabs hold. */
    private static List<String> tabPages(TabMainActivity tabs) {
        // Shadow.extract returns the shadow Robolectric installed for this tab host, which is the
        // RebuildableTabHost configured on the class.
        ShadowTabHost host = Shadow.extract(tabs.getTabHost());
        List<String> pages = new ArrayList<>();
        // The tags are probed in slot order one to five, so the result is ordered by slot and not
        // by the order the tabs were added. For example, pages in slots 1, 2 and 5 give [TAB_ONE,
        // TAB_TWO, TAB_FIVE], which the tests compare as an ordered list.
        for (String tag : new String[] {TabMainActivity.TAB_ONE, TabMainActivity.TAB_TWO, TabMainActivity.TAB_THREE,
                TabMainActivity.TAB_FOUR, TabMainActivity.TAB_FIVE}) {
            if (host.getSpecByTag(tag) != null) {
                pages.add(tag);
            }
        }
        return pages;
    }

    private static BackendServer server;
    /**
     * The seeded commonMenu is kept as text, so tests may edit the live JsonObject freely and
     * seedMenuBack can parse a separate copy to put back.
     */
    private static String seedMenu;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
        // It is serialised right after start, before any test has edited the store.
        seedMenu = server.store.data.get("commonMenu").toString();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void freshStart() {
        // The splash marks the app started.
        AppStatusManager.getInstance().setAppStatus(2);
        // Statics the app keeps across its screens; a new start begins without them.
        StaticBean.menuList.clear();
        StaticBean.MyMenuCodes = "";
        StaticBean.AppTitle = null;
        StaticBean.CenterLocation = 6;
        // Every menu mode goes back to 1, so a test that changes one
        // (aMiddleButtonWithoutACodeDoesNothing sets menu3Mode to 0) leaves nothing behind.
        StaticBean.menu1Mode = StaticBean.menu2Mode = StaticBean.menu3Mode = StaticBean.menu4Mode = StaticBean.menu5Mode = 1;
        StaticBean.USERID = "";
        StaticBean.UserToken = "";
        StaticBean.LOGINBOO = false;
        StaticBean.IsCompanyMember = false;
        StaticBean.IsHaikangVisitor = false;
        StaticBean.bleInfoList.clear();
        // The service address is reset from the app's string resource, like the other statics,
        // before any screen or signIn uses it.
        StaticBean.URL = app().getString(R.string.URL);
    }

    @After
    public void seedMenuBack() throws InterruptedException {
        // Settling first keeps a reply that is still in flight from landing after the menu is
        // restored or while the next test's app starts; the boolean it returns is not checked.
        Backend.settle();
        // Adding under an existing key replaces that member of the JsonObject, so AppTitle and
        // CommonMenus revert together, whatever a test put into the live menu.
        server.store.data.add("commonMenu", JsonParser.parseString(seedMenu));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity nextScreen() throws InterruptedException {
        // The lambda can capture only effectively final locals, so a one-element array carries out
        // the screen that Host.next gave when the condition first held.
        final Activity[] next = new Activity[1];
        Backend.waitFor(() -> (next[0] = Host.next()) != null);
        return next[0];
    }

    /** The class of the next screen the app asked for (not launched), or null. */
    private static String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls give
        // successive starts. Null after a tap means that tap queued nothing.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void drainStarted() {
        // The loop has no body because each call in the condition pops one queued intent. The loop
        // ends once the queue is empty, so earlier starts cannot satisfy a later nextStarted
        // check.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static ImageView firstImage(View view) {
        // The search is depth-first, with children in index order, so it returns the first
        // ImageView in layout order. A null view, or a tree without one, gives null, which lets
        // waitFor keep retrying while the guide's page is not ready.
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The common splash by its intent, its guide page, and a tap on the guide's picture: the main tabs. */
    private static TabMainActivity startThroughTheGuide(String title) throws Exception {
        Host.launch(new Intent(app(), SplashActivity.class));
        // Launching the common splash on its own must record the common version in shared settings
        // before any further screen appears.
        assertTrue(SharedUtil.getIsCommonVersion(app(), false));
        Activity guide = nextScreen();
        assertTrue(guide instanceof FirstInActivity);
        // The menu arrives while the guide shows.
        Backend.waitFor(() -> title.equals(StaticBean.AppTitle));
        ImageView[] picture = new ImageView[1];
        // The guide's picture may appear only after the looper runs, so the lookup is retried
        // inside waitFor. The array hands the found view out of the lambda.
        Backend.waitFor(() -> (picture[0] = firstImage(guide.findViewById(R.id.page))) != null);
        picture[0].performClick();
        // The guide must finish on the tap; otherwise the next screen taken might not be the tabs,
        // and the cast below would fail.
        assertTrue(guide.isFinishing());
        return (TabMainActivity) nextScreen();
    }

    /**
     * Builds one CommonMenus entry. In the first test, slots with MenuMode 1 become tab pages, and
     * slots 3 and 4 with MenuMode 0 become buttons that carry their codes as tags.
     */
    private static JsonObject menuSlot(int type, int mode, String codes) {
        JsonObject slot = new JsonObject();
        slot.addProperty("MenuType", type);
        slot.addProperty("MenuMode", mode);
        slot.addProperty("MenuCodes", codes);
        return slot;
    }

    /** Signs in by the app's UserLogin call and keeps what LoginActivity keeps. */
    private static void signIn(String name, String password) throws Exception {
        // Calls the UserLogin operation synchronously on the test thread with LoginType 2. Gson
        // maps the JSON reply onto LoginInfoBean, and a failed call throws out of the test.
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "UserLogin",
                new JSONObject().put("LoginType", 2).put("UserName", name).put("Password", password).toString());
        LoginInfoBean login = new Gson().fromJson(reply, LoginInfoBean.class);
        StaticBean.USERID = login.getUserId();
        StaticBean.UserToken = login.getUserToken();
        StaticBean.LOGINBOO = true;
        StaticBean.TITLE = login.getTitle();
        StaticBean.NAME = login.getCustomerName();
        StaticBean.PHONE = login.getPhoneNum();
        StaticBean.USERNECHEN = name;
        StaticBean.ClientCode = login.getClientCode();
        StaticBean.PEOPLE_TYPE = login.getPeopleType();
        // EKey joins the people type and id between fixed separators; for example, type 1 and id 7
        // give "-b&-1-7-".
        StaticBean.EKey = "-b&-" + login.getPeopleType() + "-" + login.getPeopleID() + "-";
        StaticBean.IsCompanyMember = login.isIsCompanyMember();
        CommonUtils.setDefaultCommunityInfo(app(), new IdNameBean(login.getCommunityID(), login.getTitle()));
        // The common-version flag is set here as well, because this path skips the splash that
        // would otherwise set it.
        SharedUtil.setIsCommonVersion(app(), true);
    }

    /** The main tabs of a signed-in user, built from the stand-in's menu as after the splash. */
    private static TabMainActivity signedInTabs() throws Exception {
        // Starts the app's own menu request. Because freshStart emptied menuList, the wait ends
        // only once this test's menu has arrived, so the tabs are never built from an older list.
        AppController.initCommonMenuList(app());
        Backend.waitFor(() -> !StaticBean.menuList.isEmpty());
        return (TabMainActivity) Host.launch(new Intent(app(), TabMainActivity.class));
    }

    @Test
    public void splashGuideAndTabsFromTheServersMenu() throws Exception {
        // This is the live store object; the edits below reach the app's next menu request and are
        // undone by seedMenuBack.
        JsonObject menu = server.store.data.getAsJsonObject("commonMenu");
        menu.addProperty("AppTitle", "翠湖社区");
        JsonArray slots = new JsonArray();
        slots.add(menuSlot(1, 1, "1,2,9,10,14"));
        slots.add(menuSlot(2, 1, "6,7,13"));
        slots.add(menuSlot(3, 0, "42"));
        slots.add(menuSlot(4, 0, "16"));
        slots.add(menuSlot(5, 0, "43"));
        slots.add(menuSlot(6, 0, "26,41"));
        // There are six slots. The codes of the sixth end up in MyMenuCodes (asserted below) and
        // not in a tab.
        menu.add("CommonMenus", slots);

        // The guide waits until this title has arrived, so the menu is in place before the picture
        // is tapped and the tabs are built.
        TabMainActivity tabs = startThroughTheGuide("翠湖社区");
        // Tab pages: slots 1 and 2, and the Mine page in slot 5 (CenterLocation 5); slots 3 and 4 are buttons.
        assertEquals(Arrays.asList(TabMainActivity.TAB_ONE, TabMainActivity.TAB_TWO, TabMainActivity.TAB_FIVE), tabPages(tabs));
        // The codes of each tab page are stored in shared settings under the page's class name.
        assertEquals("1,2,9,10,14", SharedUtil.getTabMenuCode(app(), "FirstActivity", ""));
        assertEquals("6,7,13", SharedUtil.getTabMenuCode(app(), "SecondActivity", ""));
        assertEquals("43", SharedUtil.getTabMenuCode(app(), "MineActivityCommon", ""));
        // The middle button (radio_button2) holds slot 3's code and radio_button3 holds slot 4's,
        // each as its view tag.
        assertEquals("42", tabs.findViewById(R.id.radio_button2).getTag());
        assertEquals("16", tabs.findViewById(R.id.radio_button3).getTag());
        assertEquals("26,41", StaticBean.MyMenuCodes);

        // A guest's tap on a button that needs an account asks to sign in; news needs none.
        tabs.findViewById(R.id.radio_button3).performClick();
        // The sign-in dialog is only requested, not launched, so it is read from the
        // started-activity queue; the second tap is checked the same way.
        assertEquals(RegisterDialog.class.getName(), nextStarted());
        tabs.findViewById(R.id.radio_button2).performClick();
        assertEquals(RegisterDialog.class.getName(), nextStarted());
    }

    @Test
    public void withoutTheServerTheTabsComeFromTheDefaultMenu() throws Exception {
        server.stop();
        try {
            TabMainActivity tabs = startThroughTheGuide("智慧社区");
            // default_menu: slots 1, 2 and 4 are tab pages, 5 the Mine page, 3 the door button.
            assertEquals(Arrays.asList(TabMainActivity.TAB_ONE, TabMainActivity.TAB_TWO, TabMainActivity.TAB_FOUR,
                    TabMainActivity.TAB_FIVE), tabPages(tabs));
            assertEquals("1,2,9,10", SharedUtil.getTabMenuCode(app(), "FirstActivity", ""));
            assertEquals("16,18,20", SharedUtil.getTabMenuCode(app(), "FourthActivity", ""));
            assertEquals("6", tabs.findViewById(R.id.radio_button2).getTag());
        } finally {
            // Backend.start retries while the port is still held. seedMenu is then read again from
            // the new server's store, so seedMenuBack and later tests use the running server.
            server = Backend.start();
            seedMenu = server.store.data.get("commonMenu").toString();
        }
    }

    @Test
    public void aSavedSignInTheServerFailsOnOpensLogin() throws Exception {
        // A later start: the guide was seen for this version, and the name and password are saved.
        SharedUtil.setSharedIsFirstIn(app(), false);
        SharedUtil.setSharedCurrentVersion(app(), CommonUtils.getCurrentVersion(app()));
        // commit writes synchronously, so the splash reads the saved name, password and flag as
        // soon as it is launched.
        app().getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit().putBoolean("isrmb", true)
                .putString("name", "lina").putString("pass", "654321").putInt("logintype", 2).commit();
        // The server fails on this user's record (HTTP 500): the sign-in request ends in an error.
        JsonObject user = server.store.find("users", "UserName", "lina");
        // The removed element is kept so the finally block can put it back, because seedMenuBack
        // restores only commonMenu and the users list stays shared by the later tests.
        com.google.gson.JsonElement name = user.remove("CustomerName");
        try {
            Host.launch(new Intent(app(), SplashActivity.class));
            // nextScreen waits up to thirty seconds, so the failed sign-in must lead to
            // LoginActivity within that time.
            assertTrue(nextScreen() instanceof LoginActivity);
        } finally {
            user.add("CustomerName", name);
        }
    }

    @Test
    public void aMiddleButtonWithoutACodeDoesNothing() throws Exception {
        // A menu without slot 3 leaves the middle button without a code.
        JsonArray slots = new JsonArray();
        slots.add(menuSlot(1, 1, "1,2"));
        slots.add(menuSlot(5, 0, "43"));
        server.store.data.getAsJsonObject("commonMenu").add("CommonMenus", slots);
        // The middle slot was a button in an earlier menu.
        StaticBean.menu3Mode = 0;
        TabMainActivity tabs = signedInTabs();
        View middle = tabs.findViewById(R.id.radio_button2);
        // No slot 3 in the menu means the rebuilt middle button carries no code as its tag.
        assertNull(middle.getTag());
        drainStarted();
        // The guest tap comes first. If it had queued a screen such as the sign-in dialog,
        // nextStarted below would return it, so the single check covers both taps.
        middle.performClick();
        signIn("lina", "654321");
        middle.performClick();
        assertNull(nextStarted());
        assertFalse(tabs.isFinishing());
    }

    /** Slot 1 as a button with this code, rebuilt as the tabs do when the community changes. */
    private static View slotOneAs(TabMainActivity tabs, String code) throws InterruptedException {
        // This changes the first loaded menu entry in place, so menuList must already be filled
        // (signedInTabs runs first); an empty list throws IndexOutOfBoundsException.
        StaticBean.menuList.get(0).setMenuMode(0);
        StaticBean.menuList.get(0).setMenuCodes(code);
        // The "finishchange" broadcast makes the tabs rebuild their bar from menuList, as they do
        // after a community change.
        tabs.sendBroadcast(new Intent("finishchange"));
        View one = tabs.findViewById(R.id.radio_button0);
        // The broadcast is handled on the main looper, which waitFor steps. The wait checks the
        // view fetched before the rebuild, so the rebuild must reuse the same button and set its
        // new code as the tag.
        Backend.waitFor(() -> code.equals(one.getTag()));
        return one;
    }

    @Test
    public void eachMenuCodeOpensItsScreen() throws Exception {
        signIn("lina", "654321");
        TabMainActivity tabs = signedInTabs();
        drainStarted();
        // Each pair is a menu code and the screen its button must start. Several news codes share
        // Home and are told apart by the "type" extra.
        Object[][] routes = {
                {"1", Arrearage_Quiry.class}, {"2", PrepayPropertyFeeActivity.class},
                {"3", PayParkFeeActivity.class}, {"4", MonthCardRechargeActivity.class},
                {"5", LockUnlockCarActivity.class}, {"7", AuthorManagerActivity.class},
                {"9", Repairs.class}, {"10", Complaint.class}, {"11", PraiseActivity.class},
                {"12", ConvenientPhoneActivity.class}, {"13", VisitorPassActivity.class},
                {"14", SatisfactionResearchActivityOne.class}, {"15", DeliverQueryActivity.class},
                {"16", FleaMarketActivity.class}, {"18", HouseRentAndSellActivity1.class},
                {"20", Home.class}, {"21", Home.class}, {"22", Home.class}, {"23", Home.class},
                {"26", Home.class}, {"24", Buy.class}, {"25", Buy.class},
                {"28", PaymentBillActivity.class}, {"30", Apply_Complaint.class},
                {"34", MyMonthCardActivity.class}, {"35", MyCarManageActivity.class},
        };
        // A flat list of code and expected "type" pairs, read two entries at a time; a code not in
        // this list has no extra checked.
        String[] newsTypes = {"20", "xwrd", "21", "tzgg", "22", "sqhd", "23", "wxts", "26", "zfsw"};
        for (Object[] route : routes) {
            String code = (String) route[0];
            slotOneAs(tabs, code).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The message carries the code, so a failure names the route that broke.
            assertEquals("code " + code, ((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            for (int i = 0; i < newsTypes.length; i += 2) {
                if (newsTypes[i].equals(code)) {
                    assertEquals(newsTypes[i + 1], started.getStringExtra("type"));
                }
            }
        }

        // Visitors of the other variant.
        StaticBean.IsHaikangVisitor = true;
        // With this flag set, code 7 starts the other visitor screen instead of
        // AuthorManagerActivity.
        slotOneAs(tabs, "7").performClick();
        assertEquals(VisitorPassPolyActivity.class.getName(), nextStarted());

        // The door: refused without doors, opened with one.
        slotOneAs(tabs, "6").performClick();
        // freshStart emptied bleInfoList, so the door code must refuse with a toast and start
        // nothing.
        assertEquals("您没有开门权限，如有疑问请联系管理处", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // One door with a number and a name is enough for code 6 to open the door screen.
        BleInfoBean door = new BleInfoBean();
        door.setDoorNumber("D1");
        door.setBleName("1栋大门");
        StaticBean.bleInfoList.add(door);
        slotOneAs(tabs, "6").performClick();
        assertEquals(OpenDoorActivity.class.getName(), nextStarted());

        // 42 calls the office: the community's phone.
        slotOneAs(tabs, "42").performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拔打物业电话: 0755-88880001"));
        ShadowDialog.getLatestDialog().dismiss();

        // 43 switches to the Mine tab.
        slotOneAs(tabs, "43").performClick();
        // Code 43 switches the tab in place instead of starting a screen, so the check is on the
        // current tab's tag.
        Backend.waitFor(() -> TabMainActivity.TAB_FIVE.equals(tabs.getTabHost().getCurrentTabTag()));
    }

    @Test
    public void companyMembersAndGuestsAreKeptFromSomeCodes() throws Exception {
        signIn("zhangwei", "123456");
        assertTrue(StaticBean.IsCompanyMember);
        TabMainActivity tabs = signedInTabs();
        drainStarted();
        slotOneAs(tabs, "9").performClick();
        assertEquals("您不能使用该功能，如有疑问请联系管理员", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        slotOneAs(tabs, "12").performClick();
        assertEquals(ConvenientPhoneActivity.class.getName(), nextStarted());

        // Signed out: notices open, the rest asks to sign in.
        StaticBean.LOGINBOO = false;
        // Once signed out, code 21 still opens Home, while code 12, which a member could open, now
        // asks for sign-in.
        slotOneAs(tabs, "21").performClick();
        assertEquals(Home.class.getName(), nextStarted());
        slotOneAs(tabs, "12").performClick();
        assertEquals(RegisterDialog.class.getName(), nextStarted());
    }

    @Test
    public void minePageShowsTheUserAndPointsAndItsRowsOpenTheirScreens() throws Exception {
        signIn("zhangwei", "123456");
        signedInTabs();
        // The Mine page is launched directly, reading the menu codes that signedInTabs loaded.
        Activity mine = Host.launch(new Intent(app(), MineActivityCommon.class));
        TextView name = mine.findViewById(R.id.tv_username_am);
        TextView community = mine.findViewById(R.id.tv_userphone_am);
        TextView points = mine.findViewById(R.id.tv_am);
        TextView coupons = mine.findViewById(R.id.tvDiscount);
        // Points, community and USERNAME are each filled in after the page starts, so all three
        // are waited on together before the other fields are read.
        Backend.waitFor(() -> "积分 500".equals(points.getText().toString())
                && "翠湖花园".equals(community.getText().toString()) && "张伟".equals(StaticBean.USERNAME));
        assertEquals("138****0001", name.getText().toString());
        assertEquals("优惠券 2", coupons.getText().toString());

        // Each pair is a row's view id and the screen a tap on it must start; two different rows
        // lead to Apply_Complaint.
        Object[][] rows = {
                {R.id.layout2_ma, Personal2.class}, {R.id.layout3_ma, BindClientCode.class},
                {R.id.layout9_ma, PaymentBillActivity.class}, {R.id.layPayFeeRecord, Arr_pay_Quiry.class},
                {R.id.layout_ma, Apply_Complaint.class}, {R.id.layout_tsjysqd, Apply_Complaint.class},
                {R.id.layMyMonthCard, MyMonthCardActivity.class}, {R.id.layMyCarManage, MyCarManageActivity.class},
                {R.id.layPayParkFeeRecord, ParkFeeRecordActivity.class},
                {R.id.layout5_ma, VisitorPassHistoryActivity.class},
                {R.id.ly_AuthorMana, AuthorManagerHistoryActivity.class},
                {R.id.layout_dcwj, QuestionnaireListActivity.class}, {R.id.layout8_ma, Set.class},
                {R.id.layout7_ma, MyPublishInfoActivity.class},
        };
        drainStarted();
        for (Object[] row : rows) {
            View view = mine.findViewById((Integer) row[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            assertEquals(((Class<?>) row[1]).getName(), nextStarted());
        }
        // Rows whose codes the menu lacks are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.layout3_Member).getVisibility());
        List<String> shown = Host.texts(mine.getWindow().getDecorView());
        // The texts come from the whole window, so a hidden row's title must be absent while the
        // shown rows' titles are present.
        assertTrue(shown.contains("个人信息") && shown.contains("设置") && shown.contains("我的发布") && !shown.contains("会员与单位"));
    }

    @Test
    public void servicePageTilesOpenTheSatisfactionSurveyAndCallTheOffice() throws Exception {
        signIn("lina", "654321");
        signedInTabs();
        // The service page is launched directly and builds its tiles from the menu loaded by
        // signedInTabs.
        Activity service = Host.launch(new Intent(app(), SecondActivity.class));
        GridView tiles = service.findViewById(R.id.mGridView);
        drainStarted();
        // Codes 14 and 42 follow 6, 7, 13 and 15.
        HomeTest.tapTile(tiles, 4);
        assertEquals(SatisfactionResearchActivityOne.class.getName(), nextStarted());
        HomeTest.tapTile(tiles, 5);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拔打物业电话: 0755-88880001"));
    }

    @Test
    public void aFreshInstallAsksConsentThenTheFleaMarketSearchAndTheHousesShowTheirRows() throws Exception {
        // This runs the full splash and guide, so the first-start state, including the consent
        // prompt, is still in place.
        startThroughTheGuide("智慧社区");
        // The tabs' first page asks for consent.
        Host.launch(new Intent(app(), FirstActivity.class));
        // The consent dialog and its views are statics of CommonUtils, so they can be reached from
        // the test once the dialog shows.
        Backend.waitFor(() -> CommonUtils.InfoNoticeDialog != null && CommonUtils.InfoNoticeDialog.isShowing());
        // The box must be checked before the confirm tap, which stores agreement version "1".
        CommonUtils.cb_DioNJ.setChecked(true);
        CommonUtils.tvConfirm.performClick();
        assertEquals("1", SharedUtil.getAgreementVersion(app(), "0"));
        signIn("zhangwei", "123456");
        // 社区: the flea market tile and a search there, then the houses tile.
        Activity community = Host.launch(new Intent(app(), FourthActivity.class));
        GridView tiles = community.findViewById(R.id.mGridView);
        drainStarted();
        HomeTest.tapTile(tiles, 0);
        Activity market = nextScreen();
        assertTrue(market instanceof FleaMarketActivity);
        market.findViewById(R.id.ibSearch).performClick();
        // The market starts its search for a result. The intent is taken from the market's shadow
        // and launched separately.
        Intent asked = shadowOf(market).getNextStartedActivityForResult().intent;
        Activity search = Host.launch(asked);
        GridView kinds = search.findViewById(R.id.gridView);
        Backend.waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 4);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        search.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(search::isFinishing);
        // The search was launched on its own, so its result code and intent are handed to the
        // market through its shadow to reach the market's result handling.
        shadowOf(market).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        ListView found = market.findViewById(R.id.lvRealList);
        assertEquals(1, found.getAdapter().getCount());
        // A row shows the post's pictures (the image loader must be set up).
        found.getAdapter().getView(0, null, found);
        // The market's own starts are drained, so nextScreen takes the houses screen from the next
        // tile.
        drainStarted();
        HomeTest.tapTile(tiles, 1);
        Activity houses = nextScreen();
        assertTrue(houses instanceof HouseRentAndSellActivity1);
        ListView list = houses.findViewById(R.id.lvRealList);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Building the first row runs the adapter's binding, which fails the test if it throws.
        list.getAdapter().getView(0, null, list);
    }

    @Test
    public void signedOutMinePageOffersLogin() throws Exception {
        // The Mine page picks its rows from MyMenuCodes, set here as the menu would leave it.
        StaticBean.MyMenuCodes = "26,41";
        Activity mine = Host.launch(new Intent(app(), MineActivityCommon.class));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_login_am).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_username_am).getVisibility());
        drainStarted();
        // As a guest, the settings row asks for sign-in instead of opening Set.
        mine.findViewById(R.id.layout8_ma).performClick();
        assertEquals(RegisterDialog.class.getName(), nextStarted());
        mine.findViewById(R.id.tv_login_am).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    private static void click(Activity screen, String text) {
        // getTouchables lists the window's touchable views. The first Button whose text matches
        // exactly is clicked, and if none matches, an AssertionError names the text.
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void settingsCheckTheVersionCleanTheCacheOpenThePasswordPageAndLogOut() throws Exception {
        signIn("zhangwei", "123456");
        // With only code 41 in MyMenuCodes, the settings row must still be shown for the tap
        // below.
        StaticBean.MyMenuCodes = "41";
        Activity mine = Host.launch(new Intent(app(), MineActivityCommon.class));
        drainStarted();
        mine.findViewById(R.id.layout8_ma).performClick();
        Activity settings = nextScreen();
        assertTrue(settings instanceof Set);

        server.store.data.getAsJsonObject("version").addProperty("Ver", "1.0");
        click(settings, "检查更新");
        Backend.waitFor(() -> "此版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.layCleanCache).performClick();
        // The clean-cache confirmation uses the shared confirm view held in CommonUtils.
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> "清理缓存成功".equals(ShadowToast.getTextOfLatestToast()));

        click(settings, "修改密码");
        assertEquals(Revise_Pwd.class.getName(), nextStarted());
        // Logged out, the user is a guest whom 我的 asks to sign in.
        click(settings, "退出登录");
        // Confirming the logout must finish the settings screen and ask for LoginActivity.
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(settings::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        mine.findViewById(R.id.layout8_ma).performClick();
        assertEquals(RegisterDialog.class.getName(), nextStarted());
        // Signed-out shop staff get the staff toast and no screen.
        mine.findViewById(R.id.layout7_ma).performClick();
        // The same staff toast as for company members appears, and the queue stays empty.
        assertEquals("您不能使用该功能，如有疑问请联系管理员", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
