/*
 * Runs Robolectric tests that drive the app's standard tab screens against a local backend, which
 * is started once for the class and whose store the tests read and, in one test, change and then
 * restore. Most tests sign in through startSignedIn and then open tab screens with tab(). Other
 * tabs read the menus the home tab has saved through SharedUtil, so tests wait for the home tab's
 * data before opening them. Checks are made on adapter counts and row texts, on the intents the
 * app started (read through nextScreen), and on dialogs, toasts and store records. Backend.settle
 * runs after every test.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.lanvezo.view.CycleViewPager;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.lanvezo.view.PullToRefreshView;
import android.widget.ListView;
import java.lang.reflect.Field;
import com.mitevia.jzsq.activity.PolyApplication;
import com.mitevia.jzsq.bean.HomeBean;

import com.mitevia.jzsq.activity.opendoor.BluetoothLeService;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.activity.CommunityChangeActivity;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.activity.Head;
import com.mitevia.jzsq.activity.CommunityAcitivitySignUpActivity;
import com.mitevia.jzsq.activity.MyActivitySignupActivity;
import com.mitevia.jzsq.activity.PolyMoneyActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.util.SharedUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The standard tabs' own jobs (home, news, sign-up, community, service, mine), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, before the first test, so all tests see the same seeded store.
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once, after the last test.
        server.stop();
    }

    /** Starts the app from the launcher with a seed user's saved name and password; returns the main tabs. */
    static TabMainActivity startSignedIn(String name, String password) throws Exception {
        // The application context owns the shared preferences and the bind-service mapping set up
        // below.
        Context app = RuntimeEnvironment.getApplication();
        // The host binds the app's own Bluetooth service as the system would (the main tabs bind it).
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Maps the service's component name to the binder its onBind returns. A later bindService
        // for that component from the main tabs is then answered with this binder. onBind gets a
        // null intent here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        // A later start: the agreement was given before, so the application initialises as its onCreate does then.
        SharedUtil.setAgreementVersion(app, "1");
        // Called only after the agreement version is stored, matching the start-up order the
        // comment above describes.
        PolyApplication.init();
        // commit() writes synchronously. The saved name and password are therefore in place before
        // the launcher, started on the next line, reads this preference file.
        app.getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit().putBoolean("isrmb", true)
                .putString("name", name).putString("pass", password).putInt("logintype", 2).commit();
        // A one-element array lets the lambda below replace the current screen, because a local
        // captured by a lambda must be effectively final.
        Activity[] screen = {Host.launchLauncher()};
        // On each check, the next screen Host reports, if any, becomes the current one. This steps
        // through every screen the launcher opens in turn, until the main tabs come up.
        Backend.waitFor(() -> {
            Activity next = Host.next();
            // A null means nothing new has opened yet, so the previous screen is kept.
            if (next != null) {
                screen[0] = next;
            }
            return screen[0] instanceof TabMainActivity;
        });
        // The cast relies on the condition above having become true.
        return (TabMainActivity) screen[0];
    }

    /** Opens a tab's own screen with the intent the main tabs give it. */
    static <T extends Activity> T tab(TabMainActivity tabs, Class<T> type) {
        // type.cast throws ClassCastException if Host.launch yields an activity of another class.
        return type.cast(Host.launch(new Intent(tabs, type)));
    }

    /**
     * Advances the main looper's clock 30 times by 100 ms, 3 seconds of looper time in all. It
     * also sleeps 30 ms of real time each round, about 0.9 seconds in total.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives threads outside the main looper time to post their replies
            // before the next round.
            Thread.sleep(30);
        }
    }

    /**
     * Looks up a news record by its ContentID, which the store compares as a string, so news(303)
     * finds ContentID "303".
     */
    static JsonObject news(int id) {
        return server.store.find("news", "ContentID", String.valueOf(id));
    }

    /**
     * Returns 0 while a list has no adapter yet, so wait conditions can poll a screen before its
     * data arrives. The view under listId must be an AdapterView, or the cast fails.
     */
    static int count(Activity screen, int listId) {
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) screen.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @After
    public void repliesLand() throws InterruptedException {
        // Lets replies still in flight from this test land before the next test starts.
        Backend.settle();
    }

    @Test
    public void homeTabShowsTheCommunitysBannersNoticesAndGoodsAndABannerOpensItsNews() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // Both the notices list and the goods grid are filled by separate replies, so the test
        // waits for both.
        Backend.waitFor(() -> count(home, R.id.lvNews) > 0 && count(home, R.id.mGoodGridView) > 0);
        // Community 101's newest notice scrolls first, and its two goods show, not 102's.
        android.widget.ListView notices = home.findViewById(R.id.lvNews);
        // getView(0, null, ...) builds a fresh row from the adapter rather than reading an
        // on-screen child, which may not be laid out.
        assertTrue(Host.texts(notices.getAdapter().getView(0, null, notices)).contains("[ 温馨提示 ]  温馨提示第7期"));
        assertEquals(2, count(home, R.id.mGoodGridView));
        // The banner is a fragment found by id through the framework FragmentManager, not the
        // support one.
        CycleViewPager banner = (CycleViewPager) home.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The fragment's root view is taken to hold its ViewPager as the first child.
        ViewPager pager = (ViewPager) ((ViewGroup) banner.getView()).getChildAt(0);
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        // The hit count is read before the click, so the increment can be checked afterwards.
        int hits = news(303).get("HitCount").getAsInt();
        View shown = null;
        // Picks the child whose left edge equals the pager's scroll offset, which is the page in
        // view. If several match, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        shown.performClick();
        Activity[] detail = {null};
        // The assignment inside the condition keeps the screen that opened, for the checks below.
        Backend.waitFor(() -> (detail[0] = Host.next()) != null);
        assertTrue(detail[0] instanceof Home_Info_Show);
        HomeBean bean = (HomeBean) detail[0].getIntent().getSerializableExtra("HomeBean");
        assertEquals("社区获评文明小区", bean.getHtitle());
        // The bean carries the hit count as a string. For example, 5 before the click gives "6"
        // here, and the store holds 6 too.
        assertEquals(String.valueOf(hits + 1), bean.getHitCount());
        assertEquals(hits + 1, news(303).get("HitCount").getAsInt());
    }

    @Test
    public void aRecommendedProductWithoutAPriceIsListedWithTheOthers() throws Exception {
        // This product has no price property, unlike the seeded ones.
        JsonObject product = new JsonObject();
        product.addProperty("ProductID", 509);
        product.addProperty("CommunityID", 101);
        product.addProperty("Name", "上门维修");
        product.addProperty("PicUrl", "http://127.0.0.1:18080/files/pic/clean.png");
        // Added before sign-in, so the home tab's first request for recommended products already
        // includes it.
        server.store.list("recommendProducts").add(product);
        // The finally block removes the product even if the wait fails. Other tests on the shared
        // server expect community 101's two seeded goods.
        try {
            TabMainActivity tabs = startSignedIn("zhangwei", "123456");
            HomePageActivity home = tab(tabs, HomePageActivity.class);
            // Three goods: the two seeded for community 101 plus this one.
            Backend.waitFor(() -> count(home, R.id.mGoodGridView) == 3);
        } finally {
            server.store.list("recommendProducts").remove(product);
        }
    }

    @Test
    public void quickMenuTilesCarryTheirWords() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        Backend.waitFor(() -> count(home, R.id.mGridView) > 0);
        android.widget.GridView grid = home.findViewById(R.id.mGridView);
        // Each menu's tile is a plain colour with its word on it, not a blank square of one colour.
        View tile = grid.getAdapter().getView(0, null, grid);
        // The tile's ImageView is expected to hold a BitmapDrawable, so its pixels can be read.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) tile.findViewById(R.id.itemimg)).getDrawable()).getBitmap();
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Collects the distinct colours along the middle row of the bitmap. Text drawn on the tile
        // adds colours other than its background.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            colours.add(bitmap.getPixel(x, bitmap.getHeight() / 2));
        }
        assertTrue(colours.size() > 1);
    }

    @Test
    public void newsListIsPagedByCategoryAndOpensTheDetail() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // tvToNews on the home tab opens the news list screen.
        home.findViewById(R.id.tvToNews).performClick();
        Home news = (Home) Host.next();
        // The first page shows ten of the community's twelve items.
        Backend.waitFor(() -> count(news, R.id.zixun_listview) == 10);
        assertTrue(Host.texts(news.getWindow().getDecorView()).contains("社区资讯"));
        // Pulling up loads the next page: the last two of the community's twelve items.
        PullToRefreshView pull = news.findViewById(R.id.pulltoreferesh);
        // The footer listener is private, so it is read by reflection and called directly,
        // standing in for a pull-up drag that is not simulated.
        Field footer = PullToRefreshView.class.getDeclaredField("mOnFooterRefreshListener");
        footer.setAccessible(true);
        ((PullToRefreshView.OnFooterRefreshListener) footer.get(pull)).onFooterRefresh(pull);
        // Twelve, which is the first ten plus the two from the next page.
        Backend.waitFor(() -> count(news, R.id.zixun_listview) == 12);
        ListView list = news.findViewById(R.id.zixun_listview);
        // Position 11 is the last of the twelve rows, the item from the second page.
        shadowOf(list).performItemClick(11);
        Home_Info_Show detail = (Home_Info_Show) Host.next();
        Backend.waitFor(() -> Host.texts(detail.getWindow().getDecorView()).contains("停水通知"));

        // One category: the activities the quick menu opens.
        Home activities = (Home) Host.launch(new Intent(home, Home.class).putExtra("type", Home.SHEQU_HUODONG));
        // With the SHEQU_HUODONG type extra, the same Home screen lists only that category, which
        // has two items.
        Backend.waitFor(() -> count(activities, R.id.zixun_listview) == 2);
        assertTrue(Host.texts(activities.getWindow().getDecorView()).contains("社区活动"));
    }

    @Test
    public void callingThePropertyOfficeDialsTheCommunitysNumber() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // Waiting for the goods grid means the home tab has finished its first load before the
        // broadcast is sent.
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) > 0);
        // The main tabs' "call the property" button broadcasts this to the home tab.
        home.sendBroadcast(new Intent("hujiaowuye"));
        // A progress dialog shows while the number is fetched; then the phone dialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拔打物业电话: 0755-88880001"));
        // The phone dialog is the latest one shown, after the progress dialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_phone).performClick();
        // getNextStartedActivity removes the oldest recorded intent and returns it, so this is the
        // intent the phone button started.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-88880001", call.getData().toString());
    }

    /** Taps a grid tile as the user would: the grid's item listener with the tile the adapter made. */
    static void tapTile(android.widget.AdapterView<?> grid, int position) {
        // Builds the tile from the adapter, as a click on the grid would pass the row view.
        View tile = grid.getAdapter().getView(position, null, grid);
        // The position is passed as both the position and the row id.
        grid.getOnItemClickListener().onItemClick(grid, tile, position, position);
    }

    /** The class name of the next screen the app asked for (not launched). */
    static String nextScreen() {
        // Each call removes one recorded intent, so one call checks one click. Repeated calls
        // return the intents in the order they were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The greedy pattern removes everything up to the last dot. Both ".activity.Buy" and
        // "com.x.Buy" give "Buy", and no started intent gives null.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void quickMenuTilesCallTheOfficeAndOpenFleaMarketHousesParcelsAndQuestionnaires() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // Sixteen cells are fifteen menus padded to rows of four, so positions 0 to 14 hold menus.
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) > 0 && count(home, R.id.mGridView) == 16);
        android.widget.GridView tiles = home.findViewById(R.id.mGridView);
        // Codes 30, 31, 34 and 37 are the last four of 翠湖花园's fifteen.
        String[] screens = {"FleaMarketActivity", "HouseRentAndSellActivity1", "DeliverListActivity", "QuestionnaireListActivity"};
        for (int i = 0; i < screens.length; i++) {
            // Positions 11 to 14 are the last four menus. For example, i = 0 taps position 11,
            // which must start FleaMarketActivity.
            tapTile(tiles, 11 + i);
            assertEquals(screens[i], nextScreen());
        }
        // Code 22: the property office's number, then the call.
        tapTile(tiles, 10);
        // Position 10 first shows a progress dialog while the number is fetched, so the test waits
        // for the phone dialog's text.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拔打物业电话: 0755-88880001"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_phone).performClick();
        // The phone button starts a call intent whose data carries the fetched number.
        assertEquals("tel:0755-88880001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void mineTabRowsOpenParkFeeRecordsMyPostsMembersAndMallOrders() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // The mine tab reads the stored centre menu when it is created, so the test waits until
        // the home tab has stored it.
        Backend.waitFor(() -> SharedUtil.getSharedCenterMenu(home, null) != null);
        MineActivityStandard mine = tab(tabs, MineActivityStandard.class);
        // Codes 18, 32, 42 and 43 of 翠湖花园's centre menu.
        Object[][] rows = {{R.id.layPayParkFeeRecord, "ParkFeeRecordActivity"}, {R.id.layout7_ma, "MyPublishInfoActivity"},
                {R.id.layout3_Member, "MemberListActivity"}, {R.id.layout_GoodsOrder, "Buy"}};
        // Each row pairs a view id with the short class name its click must start.
        for (Object[] row : rows) {
            View view = mine.findViewById((Integer) row[0]);
            // Only rows named in the stored centre menu are shown, so visibility is checked before
            // the click.
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            assertEquals(row[1], nextScreen());
        }
    }

    @Test
    public void mineTabOpenedBeforeTheCommunitysMenusArriveShowsWithoutTheirRows() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        // The home tab has not stored the community's centre menu yet.
        assertEquals(null, SharedUtil.getSharedCenterMenu(tabs, null));
        MineActivityStandard mine = tab(tabs, MineActivityStandard.class);
        // Without a stored centre menu, the member row stays hidden and the screen still opens.
        assertEquals(View.GONE, mine.findViewById(R.id.layout3_Member).getVisibility());
    }

    @Test
    public void serviceTabShowsArrearsAndPrepaidBalanceAndItsTilesOpenTheirScreens() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // The home page has stored the community's menus (its quick menus show) that the service tab reads.
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) > 0 && count(home, R.id.mGridView) > 0);
        ServiceActivity service = tab(tabs, ServiceActivity.class);
        android.widget.GridView payment = service.findViewById(R.id.mGridViewPaymentService);
        // Houses 1001 and 1002 of the current client code: unpaid bills 395.40 + 240.00, prepaid left 180 + 240.
        Backend.waitFor(() -> Host.texts(payment.getAdapter().getView(0, null, payment)).contains("635.40"));
        // Two payment tiles: arrears first, then the prepaid balance.
        assertEquals(2, payment.getAdapter().getCount());
        assertTrue(Host.texts(payment.getAdapter().getView(0, null, payment)).contains("欠费"));
        // 420.00 is the prepaid balance left on the two houses, 180 + 240.
        assertTrue(Host.texts(payment.getAdapter().getView(1, null, payment)).contains("420.00"));
        assertTrue(Host.texts(payment.getAdapter().getView(1, null, payment)).contains("余额"));
        // Each getView call builds a new tile with its own click listener on tvGoPay, so clicking
        // a fresh tile shows what the real one does.
        payment.getAdapter().getView(0, null, payment).findViewById(R.id.tvGoPay).performClick();
        assertEquals("Arrearage_Quiry", nextScreen());
        payment.getAdapter().getView(1, null, payment).findViewById(R.id.tvGoPay).performClick();
        assertEquals("PrepayPropertyFeeActivity", nextScreen());
        // The arrears and prepay rows.
        service.findViewById(R.id.layJiaoFei).performClick();
        assertEquals("Arrearage_Quiry", nextScreen());
        service.findViewById(R.id.layYuJiaoFei).performClick();
        assertEquals("PrepayPropertyFeeActivity", nextScreen());
        // The property tiles (07 repair, 08 complaint, 09 praise, 10 phones) and the parking tiles (04, 05, 06).
        android.widget.GridView property = service.findViewById(R.id.mGridView);
        // The four property tiles are codes 07 to 10, in order.
        assertEquals(4, property.getAdapter().getCount());
        tapTile(property, 0);
        assertEquals("Repairs", nextScreen());
        // Position 3 is code 10, the phones tile.
        tapTile(property, 3);
        assertEquals("ConvenientPhoneActivity", nextScreen());
        android.widget.GridView park = service.findViewById(R.id.mGridViewParkService);
        // Positions 0 and 2 of the parking grid are codes 04 and 06.
        tapTile(park, 0);
        assertEquals("PayParkFeeActivity", nextScreen());
        tapTile(park, 2);
        assertEquals("LockUnlockCarActivity", nextScreen());
        // The community's shop in the life grid opens its page.
        android.widget.GridView life = service.findViewById(R.id.mGridView_Life);
        // The life grid is filled by a separate reply, so the test waits for its one shop.
        Backend.waitFor(() -> life.getAdapter() != null && life.getAdapter().getCount() == 1);
        assertTrue(Host.texts(life.getAdapter().getView(0, null, life)).contains("翠湖生鲜"));
        tapTile(life, 0);
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The shop opens as a web page: loadType picks that mode and UrlData carries community
        // 101's shop address.
        assertEquals("eshop_h5", shop.getStringExtra("loadType"));
        assertEquals("http://127.0.0.1:18080/eshop/101/home", shop.getStringExtra("UrlData"));
    }

    @Test
    public void theOldServiceTabSkipsMenuCodesItDoesNotKnowOpensArrearsAndLetsGoOfItsReceiver() throws Exception {
        // Signs in through Host without going through the main tabs, since this test builds the
        // older ServiceActivity directly.
        Host.signIn("zhangwei", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // The community's menus as the home page stores them, each with a code this tab does not know first.
        SharedUtil.setSharedPaymentMenu(app, "15,01,02");
        // Menus are comma-separated codes. 16 is not known to this tab, so of "16,04,05" only two
        // tiles remain.
        SharedUtil.setSharedParkServiceMenu(app, "16,04,05");
        // setup() takes the activity through create, start and resume, and its menus are read from
        // the strings stored above.
        ActivityController<com.mitevia.jzsq.activity.ServiceActivity> service =
                Robolectric.buildActivity(com.mitevia.jzsq.activity.ServiceActivity.class).setup();
        // Three codes minus the one it does not know gives two payment tiles.
        assertEquals(2, count(service.get(), R.id.mGridViewPaymentService));
        assertEquals(2, count(service.get(), R.id.mGridViewParkService));
        service.get().findViewById(R.id.layJiaoFei).performClick();
        assertEquals("Arrearage_Quiry", nextScreen());
        // Closed, it no longer listens for menu changes.
        service.pause().stop().destroy();
        // After destroy, no receiver for "service_type_changed" may remain registered for this
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(service.get(), "service_type_changed");
    }

    @Test
    public void aTabTheServicePageAndTheCommunityListLetGoOfTheirReceiversWhenClosed() throws Exception {
        Host.signIn("zhangwei", "123456");
        // Each screen is set up fully, so it registers its receiver before it is closed.
        ActivityController<?>[] screens = {
                Robolectric.buildActivity(com.mitevia.jzsq.framework.common.SecondActivity.class).setup(),
                Robolectric.buildActivity(ServiceActivity.class).setup(),
                Robolectric.buildActivity(CommunityChangeActivity.class).setup()};
        // actions[i] is the broadcast that screens[i] listens for, so the two arrays must stay in
        // the same order.
        String[] actions = {"finishbind", "service_type_changed", "request_community_info"};
        for (int i = 0; i < screens.length; i++) {
            // The full teardown runs before the check, since receivers are released as the screen
            // closes.
            screens[i].pause().stop().destroy();
            shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(
                    (Activity) screens[i].get(), actions[i]);
        }
    }

    @Test
    public void mineTabShowsTheUserWithPointsAndCouponsListsThePointsAndChangesTheAvatar() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // Waits for the goods and for the stored centre menu, which the mine tab needs when it is
        // created.
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) > 0
                && com.mitevia.jzsq.util.SharedUtil.getSharedCenterMenu(home, null) != null);
        MineActivityStandard mine = tab(tabs, MineActivityStandard.class);
        View page = mine.getWindow().getDecorView();
        // Name and community of the current client code; two unused coupons and 500 points (community 101 shows points).
        Backend.waitFor(() -> Host.texts(page).contains("积分 500") && Host.texts(page).contains("2")
                && Host.texts(page).contains("张伟") && Host.texts(page).contains("翠湖花园"));
        // The page-wide check for "2" above would match any text containing a 2. Reading tv_am
        // pins the count of two unused coupons.
        assertEquals("2", ((android.widget.TextView) mine.findViewById(R.id.tv_am)).getText().toString());

        // Points records, newest first.
        mine.findViewById(R.id.tv_GoldBi).performClick();
        PolyMoneyActivity points = (PolyMoneyActivity) Host.next();
        Backend.waitFor(() -> count(points, R.id.lvRealList) == 2);
        // The total of 500 fits the two records below: 500 left after +100 and -20.
        assertEquals("500", ((android.widget.TextView) points.findViewById(R.id.tvTotalIntegral)).getText().toString());
        ListView records = points.findViewById(R.id.lvRealList);
        // Row 0 is the newest record, the -20 deduction against a payment.
        assertTrue(Host.texts(records.getAdapter().getView(0, null, records)).contains("-20"));
        assertTrue(Host.texts(records.getAdapter().getView(0, null, records)).contains("缴费抵扣(缴费单:PAY-2404-0001)"));
        assertTrue(Host.texts(records.getAdapter().getView(1, null, records)).contains("+100"));

        // The avatar: pick a picture from the gallery -> uploaded -> the mine tab shows the new one.
        // (The standard package registers no listener on the avatar, only the NJ one does; its click handler is the same.)
        mine.onClick(mine.findViewById(R.id.iv1_am));
        // The intent that opened the avatar screen is kept so its result can be delivered back to
        // the mine tab later.
        Intent toHead = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Head head = (Head) Host.launch(toHead);
        head.findViewById(R.id.top_img_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickPhoto).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40 by 30 PNG is written to a temp file, so the picked URI points at a readable image.
        java.io.File picture = java.io.File.createTempFile("avatar", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's reply is delivered to Head's onActivityResult for the pick request.
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // Head finishes once the upload reply arrives.
        Backend.waitFor(head::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
        // User 1's stored avatar must now be a file URL with a numbered head picture.
        String stored = server.store.find("users", "UserId", "1").get("HeadPortrait").getAsString();
        assertTrue(stored.matches("http://127.0.0.1:18080/files/pic/head\\d+\\.png"));
        // Returning RESULT_OK to the mine tab makes it refresh the avatar, and
        // StaticBean.HeadPortrait then holds the stored URL.
        shadowOf(mine).receiveResult(toHead, Activity.RESULT_OK, null);
        Backend.waitFor(() -> stored.equals(StaticBean.HeadPortrait));
    }

    @Test
    public void anEmptyAvatarPictureIsRefused() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        // Head is opened directly with the current avatar URL as the HeadUrl extra.
        Head head = (Head) Host.launch(new Intent(tabs, Head.class).putExtra("HeadUrl", StaticBean.HeadPortrait));
        head.findViewById(R.id.top_img_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickPhoto).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A picture that cannot be read is sent empty; the stand-in refuses and the screen stays.
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///nonexistent/a.png")));
        // The server refuses the empty picture, and the refusal reaches the user as this toast.
        Backend.waitFor(() -> "请选择头像图片".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // On refusal the screen does not finish.
        assertTrue(!head.isFinishing());
    }

    @Test
    public void signingUpForAnActivityTakesPlacesAndListsItUnderMySignUps() throws Exception {
        // lina is a resident (company members may not sign up).
        TabMainActivity tabs = startSignedIn("lina", "654321");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) > 0);
        Home activities = (Home) Host.launch(new Intent(home, Home.class).putExtra("type", Home.SHEQU_HUODONG));
        Backend.waitFor(() -> count(activities, R.id.zixun_listview) == 2);
        // Position 1 is the second of the two activities.
        shadowOf((ListView) activities.findViewById(R.id.zixun_listview)).performItemClick(1);
        Home_Info_Show detail = (Home_Info_Show) Host.next();
        android.widget.TextView already = detail.findViewById(R.id.tvAlreadySignupNum);
        // No places are taken yet.
        Backend.waitFor(() -> "0人".equals(already.getText().toString()));
        assertEquals(10, Home_Info_Show.limitSignupNum);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.laySignUp).getVisibility());
        detail.findViewById(R.id.laySignUp).performClick();
        Intent toSignUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Places left are the limit of 10 minus the 0 taken.
        assertEquals(10, toSignUp.getIntExtra("remianSignupNum", -1));
        CommunityAcitivitySignUpActivity signUp = (CommunityAcitivitySignUpActivity) Host.launch(toSignUp);
        android.widget.EditText name = signUp.findViewById(R.id.etContactName);
        android.widget.EditText phone = signUp.findViewById(R.id.etContactPhone);
        android.widget.EditText persons = signUp.findViewById(R.id.etSignUpNum);
        // An empty name is refused by the app; more persons than places left too.
        waitForRoom(signUp);
        // After waitForRoom, every confirm below passes the room check and reaches the form
        // checks. An empty name fails first.
        name.setText("");
        phone.setText("13900000002");
        persons.setText("3");
        signUp.findViewById(R.id.layConfirm).performClick();
        assertEquals("联系人不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        name.setText("李娜");
        // 11 is above the 10 places left.
        persons.setText("11");
        signUp.findViewById(R.id.layConfirm).performClick();
        assertEquals("剩余可报名人数为10人", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 3 fits within the 10 places, so this confirm is sent.
        persons.setText("3");
        signUp.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(signUp::isFinishing);
        assertEquals("报名成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Passing the sign-up screen's own result to the detail screen updates its count to 3,
        // which is 0 + 3.
        shadowOf(detail).receiveResult(toSignUp, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertEquals("3人", already.getText().toString());
        // Seen again from the stand-in: 3 of 10 places taken, and signed up.
        Home_Info_Show again = (Home_Info_Show) Host.launch(detail.getIntent());
        // A second detail screen loads from the server again, so its count and state come from the
        // stored sign-up.
        Backend.waitFor(() -> "3人".equals(((android.widget.TextView) again.findViewById(R.id.tvAlreadySignupNum)).getText().toString()));
        assertEquals("已报名", ((android.widget.TextView) again.findViewById(R.id.tvIWillSignup)).getText().toString());

        // My sign-ups, from the mine tab.
        MineActivityStandard mine = tab(tabs, MineActivityStandard.class);
        // layout6_ma on the mine tab opens the user's sign-ups.
        mine.findViewById(R.id.layout6_ma).performClick();
        MyActivitySignupActivity mySignUps = (MyActivitySignupActivity) Host.next();
        Backend.waitFor(() -> count(mySignUps, R.id.lvVistorPassHistory) == 1);
        ListView list = mySignUps.findViewById(R.id.lvVistorPassHistory);
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("亲子植树活动"));
    }

    /** Waits until the sign-up screen has its room, which it needs to send a sign-up. */
    private static void waitForRoom(CommunityAcitivitySignUpActivity signUp) throws Exception {
        // roomId is private, so it is read by reflection. It stays null until the screen has
        // loaded the user's room.
        Field room = CommunityAcitivitySignUpActivity.class.getDeclaredField("roomId");
        room.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                return room.get(signUp) != null;
            } catch (IllegalAccessException e) {
                // The checked exception is wrapped because the lambda cannot throw it.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aHeadCountTooLargeForANumberIsRefusedWithoutACrash() throws Exception {
        startSignedIn("lina", "654321");
        // The sign-up screen is opened directly with a news id and ten places, skipping the detail
        // screen.
        CommunityAcitivitySignUpActivity signUp = (CommunityAcitivitySignUpActivity) Host.launch(new Intent(
                RuntimeEnvironment.getApplication(), CommunityAcitivitySignUpActivity.class)
                .putExtra("newsId", 1).putExtra("remianSignupNum", 10));
        waitForRoom(signUp);
        ((android.widget.EditText) signUp.findViewById(R.id.etContactName)).setText("李娜");
        ((android.widget.EditText) signUp.findViewById(R.id.etContactPhone)).setText("13900000002");
        ((android.widget.EditText) signUp.findViewById(R.id.etSignUpNum)).setText("30000000000");
        // 30000000000 is above Integer.MAX_VALUE (2147483647). The entry is refused with a format
        // message instead of a crash.
        signUp.findViewById(R.id.layConfirm).performClick();
        assertEquals("人数格式不正确", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlainNewsItemOffersNoSignUpAndSharingItIsRefusedWithoutWeChatOrQq() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        home.findViewById(R.id.tvToNews).performClick();
        Home news = (Home) Host.next();
        Backend.waitFor(() -> count(news, R.id.zixun_listview) == 10);
        // Position 9 is the last row of the first page, an item that is not an activity.
        shadowOf((ListView) news.findViewById(R.id.zixun_listview)).performItemClick(9);
        Home_Info_Show detail = (Home_Info_Show) Host.next();
        // Not an activity: its shown detail has no sign-up row.
        Backend.waitFor(() -> !((android.widget.TextView) detail.findViewById(R.id.homeinfotitle)).getText().toString().isEmpty());
        assertTrue(!Host.texts(detail.getWindow().getDecorView()).contains("我要报名"));
        // The user has allowed all-files access, which the share asks for first.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Gives the shadowed environment an external storage directory for the share.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // The app-ops check below matches this uid to the app's package name.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // Grants MANAGE_EXTERNAL_STORAGE to the app, so sharing gets past the storage check.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // Both share buttons are tried. The toast is reset each time, so a failure left from the
        // first button cannot satisfy the second wait.
        for (int button : new int[] {R.id.btn_mobilephone, R.id.btn_message}) {
            org.robolectric.shadows.ShadowToast.reset();
            detail.findViewById(R.id.top_img_menu).performClick();
            // The latest dialog is the share menu that top_img_menu has just opened.
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            Backend.waitFor(() -> "分享失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void switchingTheCommunityFromTheHomeTitleShowsTheOtherCommunitysDataAndMenus() throws Exception {
        TabMainActivity tabs = startSignedIn("zhangwei", "123456");
        HomePageActivity home = tab(tabs, HomePageActivity.class);
        // 翠湖花园's two goods and its fifteen quick menus (rows of four: sixteen cells).
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) == 2 && count(home, R.id.mGridView) == 16);
        // The title opens the community picker; it locates (no community near), then lists the cities.
        home.findViewById(R.id.tvTitle).performClick();
        Intent toChange = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        com.mitevia.jzsq.activity.CommunityChangeActivity change =
                (com.mitevia.jzsq.activity.CommunityChangeActivity) Host.launch(toChange);
        // The city list has one entry.
        Backend.waitFor(() -> count(change, R.id.lvVistorPassHistory) == 1);
        ListView list = change.findViewById(R.id.lvVistorPassHistory);
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("深圳"));
        shadowOf(list).performItemClick(0);
        // 取消 goes back to the cities with the search box shown again; the city is picked once more.
        change.findViewById(R.id.txt_cancle).performClick();
        // Cancel shows the search box again and returns to the single city.
        assertEquals(View.VISIBLE, change.findViewById(R.id.rl_search).getVisibility());
        assertEquals(1, count(change, R.id.lvVistorPassHistory));
        shadowOf(list).performItemClick(0);
        // The city's two communities, by pinyin: 翠湖花园 (C), 金桂苑 (J).
        assertEquals(2, count(change, R.id.lvVistorPassHistory));
        // Position 1 is the second community in pinyin order.
        assertTrue(Host.texts(list.getAdapter().getView(1, null, list)).contains("金桂苑"));
        shadowOf(list).performItemClick(1);
        // Choosing a community finishes the picker with RESULT_OK.
        Backend.waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The new default community, 102, is stored before the home tab is told.
        assertEquals(102, com.mitevia.jzsq.util.CommonUtils.getDefaultCommunityId(home));
        // Delivering the picker's result makes the home tab reload for the new community.
        shadowOf(home).receiveResult(toChange, Activity.RESULT_OK, null);
        // The home page now shows 金桂苑's one good and its four quick menus (banners and notices follow the client code's
        // community, as the home page asks for them).
        Backend.waitFor(() -> count(home, R.id.mGoodGridView) == 1 && count(home, R.id.mGridView) == 4);
        android.widget.GridView goods = home.findViewById(R.id.mGoodGridView);
        // The single good of community 102.
        assertTrue(Host.texts(goods.getAdapter().getView(0, null, goods)).contains("桶装水"));
    }
}
