/*
 * Robolectric tests that drive the neighbourhood screens (flea market, houses to rent or sell,
 * questionnaires, the satisfaction survey and the two najin pages) against one local backend
 * started for the whole class. Before each test a user signs in through Host.signIn, which fills
 * StaticBean and the app's preferences. Each test opens screens through Host.launch or Host.next,
 * clicks views and then waits with Backend.waitFor, because replies arrive asynchronously. It then
 * checks both what the screen shows and what the server keeps in server.store, reading that store
 * under its own monitor. After each test Backend.settle lets late replies land before the next one
 * starts.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.lanvezo.view.SlipButton;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.Repairs;
import com.mitevia.jzsq.activity.SatisfactionResearchActivityOne;
import com.mitevia.jzsq.activity.SatisfactionResearchActivityTwo;
import com.mitevia.jzsq.activity.najin.NajinShequ;
import com.mitevia.jzsq.activity.najin.ServiceNaJinActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromList;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireListActivity;
import com.mitevia.jzsq.activity.questionnaire.bean.QuestionnaireBean;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.JPushBean;
import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.GoodsDetailActivity;
import com.mitevia.jzsq.activity.HouseRentDetailActivity;
import com.mitevia.jzsq.activity.HouseSellDetailActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.GoodsSearchActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PublishSellOrBuyInfoActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The neighbourhood - flea market, houses to rent or sell, questionnaires, survey, variant screens. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourTest {
    private static final String NS = "http://tempuri.org/";
    /**
     * Shared by every test in the class and never reset here, so store changes made by one test
     * are still there for the next; aTextAnswerOfOnlySpacesCountsAsUnanswered removes its own
     * addition for that reason.
     */
    private static BackendServer server;

    /**
     * Runs once before any test, so every test and helper can assume server is non-null.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after the last test; if startBackend threw, server is null and this throws as
        // well.
        server.stop();
    }

    /** Signs in zhangwei by the app's UserLogin call and keeps what LoginActivity keeps. */
    @Before
    public void signIn() throws Exception {
        // The application context is the one Host and the app both read, so the preferences
        // written here are what the screens see.
        Context ctx = RuntimeEnvironment.getApplication();
        // A later start: the agreement was given before, so the application initialises (image loader...).
        SharedUtil.setAgreementVersion(ctx, "1");
        // Must come after the agreement version is stored: the existing comment explains that init
        // only sets things up once the agreement counts as given.
        com.mitevia.jzsq.activity.PolyApplication.init();
        // Every test depends on this sign-in: the user id, community and contact it stores are
        // what the publish form, the lists and the answer records pick up.
        Host.signIn("zhangwei", "123456");
    }

    /**
     * Launches an explicit intent for the class through Host.launch, which also makes
     * BluetoothLeService bindable; the cast cannot fail because the intent names that class.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return type.cast(Host.launch(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    private static int count(Activity screen, int listId) {
        // Throws ClassCastException if the id is not an AdapterView, and NullPointerException if
        // the screen has no such view.
        android.widget.Adapter adapter = ((AdapterView<?>) screen.findViewById(listId)).getAdapter();
        // Returns 0 while no adapter is set, so waitFor(count > 0) can poll safely before the
        // first reply has built the list.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String text(Activity screen, int id) {
        // Works for EditText as well, since it extends TextView; a view that is not a TextView
        // throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The titles of a goods list's rows, in order. */
    private static List<String> titles(Activity screen) {
        // Every goods list on these screens uses the lvRealList id, so the helper serves both the
        // market and the user's own posts.
        ListView list = screen.findViewById(R.id.lvRealList);
        List<String> titles = new ArrayList<>();
        // The null check in the loop condition turns a list that has no adapter yet into an empty
        // result instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, so rows scrolled off
            // screen are read too and no layout pass is needed.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.tvGoodsTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Unlike titles, this requires an adapter and throws NullPointerException without one; callers
     * wait for rows first.
     */
    private static View row(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.lvRealList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The returned row is a freshly built view, not the one attached to the list, so
            // clicks on its children reach whatever listeners getView attached to it.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvGoodsTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        // Fails the test and names the title, rather than returning null and failing later with a
        // less clear error.
        throw new AssertionError("no row " + title);
    }

    private static void click(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Uses the position as the item id as well, and passes a freshly built row as the clicked
        // view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Returns the stored object itself, so a caller that changes it under the store's lock (as
     * myPostsEditFinishAndCancel does) changes the server's data.
     */
    private static JsonObject post(String title) {
        // The lock guards only the scan; reads made on the returned object afterwards happen
        // outside it.
        synchronized (server.store) {
            for (JsonElement e : server.store.list("fleaMarkets")) {
                if (e.getAsJsonObject().get("Title").getAsString().equals(title)) {
                    return e.getAsJsonObject();
                }
            }
        }
        // Null when no post has that title, so a later .get on the result throws
        // NullPointerException.
        return null;
    }

    /** Picks an entry of the app's single-choice list dialog by its name. */
    private static void choose(String name) {
        // Only the most recently shown AlertDialog is searched, so the choice dialog must be the
        // last one opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.lvList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches a name among all of the row's visible, non-empty texts, so a row showing
            // extra text still matches.
            if (Host.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                // No view is passed: the list's item-click listener gets null for the view and the
                // position as its id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when no row shows the name; the test fails here instead of continuing with
        // nothing picked.
        throw new AssertionError("no choice " + name);
    }

    @After
    public void repliesLand() throws InterruptedException {
        // Runs after every test, whether it passed or not, so replies still in flight don't land
        // in the next test's screens or toasts.
        Backend.settle();
    }

    @Test
    public void fleaMarketListsApprovedOpenPostsSearchesByCategoryAndOpensAPost() throws Exception {
        FleaMarketActivity market = open(FleaMarketActivity.class);
        // The list only fills after the server replies, so titles are read only once at least one
        // row exists.
        Backend.waitFor(() -> count(market, R.id.lvRealList) > 0);
        // Community 101's approved open posts, newest first (not 505 under review, not 504 of 102).
        assertEquals(List.of("蓝牙耳机", "二手笔记本电脑", "九成新冰箱"), titles(market));

        // Search: the category grid from the server, 家用电器 in this community only.
        market.findViewById(R.id.ibSearch).performClick();
        // The market starts the search for a result; Robolectric does not run that screen, so the
        // test launches the asked intent itself.
        IntentForResult asked = shadowOf(market).getNextStartedActivityForResult();
        GoodsSearchActivity search = (GoodsSearchActivity) Host.launch(asked.intent);
        GridView grid = search.findViewById(R.id.gridView);
        // Waits until the server's category list has filled the grid with its four entries before
        // reading or clicking it.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("家用电器", grid.getAdapter().getItem(0));
        // Clicks the first category (家用电器) with a freshly built cell as the clicked view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        search.findViewById(R.id.layConfirm).performClick();
        // The search screen finishes itself once its result is set, so its result code and intent
        // can be read only after this.
        Backend.waitFor(search::isFinishing);
        // Hands the search's result back to the market as the system would on return; with only
        // the one category picked, the list narrows to the fridge.
        shadowOf(market).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(List.of("九成新冰箱"), titles(market));

        // All communities: 金桂苑's fan too.
        GoodsSearchActivity again = (GoodsSearchActivity) Host.launch(asked.intent);
        GridView grid2 = again.findViewById(R.id.gridView);
        Backend.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 4);
        grid2.performItemClick(grid2.getAdapter().getView(0, null, grid2), 0, 0);
        ((SlipButton) again.findViewById(R.id.slipBtn)).setChecked(false);
        // With the slip button off, the search covers every community, so the result also brings
        // in the other community's fan.
        again.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(again::isFinishing);
        shadowOf(market).receiveResult(asked.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(List.of("电风扇", "九成新冰箱"), titles(market));

        // Open the fridge: its detail, one more visitor.
        int visitors = post("九成新冰箱").get("Visitors").getAsInt();
        // The row is found by its title rather than a fixed position, because the order depends on
        // what earlier steps filtered.
        click(market, R.id.lvRealList, titles(market).indexOf("九成新冰箱"));
        // Launches the detail screen that the row click asked for; this is null if the click
        // started nothing.
        GoodsDetailActivity detail = (GoodsDetailActivity) Host.next();
        // Waits on the title because the fields are filled from an asynchronous reply; the other
        // fields are read after it.
        Backend.waitFor(() -> text(detail, R.id.tvGoodsTitle).equals("九成新冰箱"));
        assertEquals("300.00元", text(detail, R.id.tvPrice));
        assertEquals("家用电器", text(detail, R.id.tvCategory));
        assertEquals("九成新", text(detail, R.id.tvNewLevel));
        assertEquals("李娜", text(detail, R.id.tvPublisherName));
        assertEquals("13800000002", text(detail, R.id.tvPhoneNum));
        assertEquals("翠湖花园", text(detail, R.id.tvCommunityName));
        // Opening the detail counts one visit, so a stored Visitors of 7 must show as "8人".
        assertEquals((visitors + 1) + "人", text(detail, R.id.tvBrowsePerson));
        // The thumbnail strip is visible, which shows the post's pictures were loaded.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.severalThumbnailView).getVisibility());
    }

    @Test
    public void publishASellPostWithAPhotoAndItIsListedUnderReview() throws Exception {
        FleaMarketActivity market = open(FleaMarketActivity.class);
        Backend.waitFor(() -> count(market, R.id.lvRealList) > 0);
        market.findViewById(R.id.ibMenu).performClick();
        // Opening the menu shows a popup window; the latest popup window is the one just shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvPublishSell).performClick();
        // Tapping the sell entry starts the publish screen, which Host.next launches.
        PublishSellOrBuyInfoActivity publish = (PublishSellOrBuyInfoActivity) Host.next();
        assertEquals("出售信息", text(publish, R.id.tvTitle));
        // The signed-in user's community and contact are filled in.
        assertEquals("翠湖花园", text(publish, R.id.tvCommunity));
        assertEquals("张伟", text(publish, R.id.etLinkName));
        // The category entries come from the server, so the click is repeated until the latest
        // dialog is showing with all four; each attempt opens a new dialog.
        Backend.waitFor(() -> {
            publish.findViewById(R.id.tvCategory).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && ((ListView) d.findViewById(R.id.lvList)).getAdapter().getCount() == 4;
        });
        // Picking 家具 here is what the stored post later records as CategoryID 3.
        choose("家具");
        publish.findViewById(R.id.tvNewLevel).performClick();
        choose("八成新");

        // The phone's storage is mounted (the screen checks before reading a photo).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A photo: the add tile -> 拍照 -> the camera writes the file the app named.
        GridView photos = (GridView) ((ViewGroup) publish.findViewById(R.id.severalThumbnailView)).getChildAt(0);
        // Position 0 of the thumbnail grid is the add tile, per the comment above; no view is
        // passed.
        photos.performItemClick(null, 0, 0);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        source.findViewById(R.id.tvTakePhoto).performClick();
        // The take-photo choice starts the camera for a result; the test checks its action rather
        // than launching anything.
        IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // CommonUtils.theLarge holds the file path the app chose for the photo, so a file written
        // there is the one it reads on return.
        File shot = new File(CommonUtils.theLarge);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 8 by 8 pixel image is enough for the app to decode and attach a picture.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with an empty intent: the app reads the picture from its own path, not from
        // the result's data.
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, publish.accessoryList.size());

        // No title: the app's message, nothing sent.
        ((EditText) publish.findViewById(R.id.etGoodsDescribe)).setText("实木餐桌，可伸缩");
        ((EditText) publish.findViewById(R.id.etPrice)).setText("260");
        publish.findViewById(R.id.layConfirm).performClick();
        // Validation happens on the click itself with no request, so the toast is checked at once,
        // without waiting.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.etGoodsTitle)).setText("实木餐桌");
        publish.findViewById(R.id.layConfirm).performClick();
        // The screen finishes only after the server accepts the post, so the toast and the store
        // are read after this.
        Backend.waitFor(publish::isFinishing);
        assertEquals("出售信息提交成功，信息审核中", ShadowToast.getTextOfLatestToast());
        JsonObject created = post("实木餐桌");
        // The category chosen from the dialog, the new post's review flag (0, under review) and
        // the signed-in user's community are all checked in the stored record.
        assertEquals(3, created.get("CategoryID").getAsInt());
        assertEquals(0, created.get("Checked").getAsInt());
        assertEquals(101, created.get("CommunityID").getAsInt());
        // The photo was uploaded as an attachment: the post points to it by a positive PictureID,
        // and a pictures record has that AccessoryID.
        int accessory = created.get("PictureID").getAsInt();
        assertTrue(accessory > 0);
        assertNotNull(server.store.find("pictures", "AccessoryID", String.valueOf(accessory)));

        // Under review it is in my posts (cancel only), not yet on the market.
        MyPublishInfoActivity mine = open(MyPublishInfoActivity.class);
        // The user's own posts include those still under review, so the new post appears here.
        Backend.waitFor(() -> count(mine, R.id.lvRealList) > 0);
        View row = row(mine, "实木餐桌");
        // A post under review can only be cancelled: the finish button is hidden and the cancel
        // button shown.
        assertEquals(View.GONE, row.findViewById(R.id.tvFinishDeal).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCancelDeal).getVisibility());
        FleaMarketActivity again = open(FleaMarketActivity.class);
        Backend.waitFor(() -> count(again, R.id.lvRealList) > 0);
        // The market lists only approved posts, so the new one is missing from a freshly opened
        // market.
        assertFalse(titles(again).contains("实木餐桌"));
    }

    @Test
    public void myPostsEditFinishAndCancel() throws Exception {
        MyPublishInfoActivity mine = open(MyPublishInfoActivity.class);
        Backend.waitFor(() -> count(mine, R.id.lvRealList) > 0);
        // The user's posts include both a sell post and a wanted post, and none of another user's,
        // such as the fridge.
        assertTrue(titles(mine).containsAll(List.of("旧沙发", "求购书桌")));
        assertFalse(titles(mine).contains("九成新冰箱"));

        // Edit the sofa's price: it is updated and goes back to review.
        row(mine, "旧沙发").findViewById(R.id.tvEditDeal).performClick();
        // The edit button reopens the publish screen with the post's data filled in.
        PublishSellOrBuyInfoActivity edit = (PublishSellOrBuyInfoActivity) Host.next();
        assertEquals("出售信息", text(edit, R.id.tvTitle));
        // The stored price is shown with two decimals, so 150 appears as "150.00".
        assertEquals("150.00", text(edit, R.id.etPrice));
        // The category is loaded from the server; confirming before its tag is set would send the
        // post without a category.
        Backend.waitFor(() -> edit.findViewById(R.id.tvCategory).getTag() != null);
        ((EditText) edit.findViewById(R.id.etPrice)).setText("120");
        edit.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(edit::isFinishing);
        assertEquals("出售信息更新成功，信息审核中", ShadowToast.getTextOfLatestToast());
        // Compared with a small tolerance because the price is stored as a double.
        assertEquals(120.0, post("旧沙发").get("Price").getAsDouble(), 0.001);
        // Any edit sets Checked back to 0, so an approved post returns to review.
        assertEquals(0, post("旧沙发").get("Checked").getAsInt());

        // Cancel the wanted desk.
        row(mine, "求购书桌").findViewById(R.id.tvCancelDeal).performClick();
        // The app keeps the confirm dialog's button in a static field; clicking it agrees to the
        // cancellation.
        CommonUtils.tvConfirm.performClick();
        // The expected text is on the left of equals, so the check stays false while no toast has
        // been shown yet.
        Backend.waitFor(() -> "取消交易成功".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled deal is stored with Status 2; a finished one, below, with Status 1.
        assertEquals(2, post("求购书桌").get("Status").getAsInt());

        // Once approved again, the sofa's deal is finished.
        synchronized (server.store) {
            post("旧沙发").addProperty("Checked", 1);
        }
        // A fresh screen is opened so its rows are built from the updated store, rather than from
        // the list loaded before the change.
        MyPublishInfoActivity reopened = open(MyPublishInfoActivity.class);
        Backend.waitFor(() -> count(reopened, R.id.lvRealList) > 0);
        // The cancelled post shows no edit row at all.
        assertEquals(View.GONE, row(reopened, "求购书桌").findViewById(R.id.layEditDeal).getVisibility());
        row(reopened, "旧沙发").findViewById(R.id.tvFinishDeal).performClick();
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> "交易完成".equals(ShadowToast.getTextOfLatestToast()));
        // Finishing the deal, confirmed through the same static dialog button, stores Status 1.
        assertEquals(1, post("旧沙发").get("Status").getAsInt());
        // A closed deal cannot be closed again: the server's message.
        reopened.submitEditDeal(post("旧沙发").get("ID").getAsInt(), 1);
        // Calling the submit method again for a closed deal makes the server answer with its
        // refusal, which the app shows as a toast.
        Backend.waitFor(() -> "交易已结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPriceThatIsNotANumberIsRefusedWithAMessage() throws Exception {
        // Launched straight with the title extra, so no server lists are loaded; the category is
        // set as plain text below instead.
        PublishSellOrBuyInfoActivity publish = (PublishSellOrBuyInfoActivity) Host.launch(new Intent(
                RuntimeEnvironment.getApplication(), PublishSellOrBuyInfoActivity.class).putExtra("title", "出售信息"));
        ((EditText) publish.findViewById(R.id.etGoodsTitle)).setText("实木餐桌");
        ((EditText) publish.findViewById(R.id.etGoodsDescribe)).setText("实木餐桌，可伸缩");
        ((TextView) publish.findViewById(R.id.tvCategory)).setText("家具");
        ((EditText) publish.findViewById(R.id.etPrice)).setText(".");
        publish.findViewById(R.id.layConfirm).performClick();
        // "." can't be read as a price, so the app stops on the click with its message and the
        // screen stays open.
        assertEquals("物品价格格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    private static List<Integer> houseIds(Activity screen) {
        ListView list = screen.findViewById(R.id.lvRealList);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each list item is a house bean; its id identifies the house in the expected lists,
            // in the order shown.
            ids.add(((com.mitevia.jzsq.bean.HouseBean) list.getAdapter().getItem(i)).getHouseId());
        }
        return ids;
    }

    /** Opens a filter panel by its header and picks the grid option at position; waits for the list. */
    private static void filter(HouseRentAndSellActivity1 screen, int header, int position, List<Integer> expected)
            throws Exception {
        // A choice can send its list request more than once: let late replies land before the next choice.
        long start = System.currentTimeMillis();
        // Uses waitFor as a one-second pause: the condition only turns true once a second has
        // passed, which gives earlier replies time to land.
        Backend.waitFor(() -> System.currentTimeMillis() - start > 1000);
        // The header opens its filter panel; all three panels share the gvOther option grid.
        screen.findViewById(header).performClick();
        GridView options = screen.findViewById(R.id.gvOther);
        // Picks the option by position only; 0 means every value (全部).
        options.performItemClick(null, position, position);
        // Waits until the list holds exactly the expected ids in order, so an earlier reply that
        // arrives late can't be taken for this one.
        Backend.waitFor(() -> houseIds(screen).equals(expected));
    }

    @Test
    public void housesToRentAndSellAreFilteredByPriceRoomsAndAreaAndOpenWithPictures() throws Exception {
        HouseRentAndSellActivity1 houses = open(HouseRentAndSellActivity1.class);
        // All five rentals are shown before any filter is applied.
        Backend.waitFor(() -> houseIds(houses).size() == 5);
        assertEquals("房屋出租", text(houses, R.id.tvTitle));
        // 2000-5000元: 701 (2500) and 703 (4200); then 3居: 703 only; 全部 rooms again, area 50-70㎡: 701.
        filter(houses, R.id.tvPriceSelect, 4, List.of(703, 701));
        // Option 3 of the room filter is three rooms; with the price filter still on, only 703 is
        // left.
        filter(houses, R.id.tvHouseTypeSelect, 3, List.of(703));
        // Option 0 clears the room filter, so the price filter alone gives 703 and 701 again.
        filter(houses, R.id.tvHouseTypeSelect, 0, List.of(703, 701));
        // "全部" ticks only itself in the option grid.
        houses.findViewById(R.id.tvHouseTypeSelect).performClick();
        GridView options = houses.findViewById(R.id.gvOther);
        // Only cell 0's tick image is visible: choosing 全部 clears every other option's tick.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View cell = options.getAdapter().getView(i, null, options);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.message_item_iv).getVisibility());
        }
        // Closes the open panel without picking anything, so the next filter call starts with no
        // panel showing.
        houses.findViewById(R.id.tvDismiss).performClick();
        // Area option 2 (50 to 70㎡), together with the price filter, keeps only 701.
        filter(houses, R.id.tvAreaSelect, 2, List.of(701));
        // 5居以上 with every price: the six-room duplex.
        filter(houses, R.id.tvPriceSelect, 0, List.of(701));
        // Price and area both set back to every value list all five houses, newest first.
        filter(houses, R.id.tvAreaSelect, 0, List.of(705, 704, 703, 702, 701));
        // Option 6 is the five-or-more-rooms choice; only 705, the six-room duplex, matches.
        filter(houses, R.id.tvHouseTypeSelect, 6, List.of(705));

        // The rent detail of 701 with its three pictures.
        filter(houses, R.id.tvHouseTypeSelect, 2, List.of(701));
        // Row 0 is 701, the only house left after the two-room filter.
        click(houses, R.id.lvRealList, 0);
        HouseRentDetailActivity rent = (HouseRentDetailActivity) Host.next();
        // The detail fills in from a reply, so the price is waited on before the other fields are
        // read.
        Backend.waitFor(() -> text(rent, R.id.tvRentPrice).equals("2500"));
        assertEquals("(押一付三)", text(rent, R.id.tvDepositType));
        assertEquals("2室", text(rent, R.id.tvHouseType));
        assertEquals("68平米", text(rent, R.id.tvHouseArea));
        assertEquals("精装修", text(rent, R.id.tvHouseDecoration));
        // The pictures are kept in a private field, so reflection is used to read it and count
        // them.
        java.lang.reflect.Field pictures = HouseRentDetailActivity.class.getDeclaredField("adInfos");
        pictures.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                // Waits until all three pictures of 701 have arrived; an access failure fails the
                // test at once.
                return ((List<?>) pictures.get(rent)).size() == 3;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // Sell: switch by the title, 200-500万元 gives 801 (320万); its detail and picture.
        houses.findViewById(R.id.tvTitle).performClick();
        // Tapping the title shows a plain Dialog rather than an AlertDialog, so ShadowDialog's
        // latest dialog is used.
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tvHouseSell).performClick();
        // Switching to sales reloads the list, with the three houses for sale, newest first.
        Backend.waitFor(() -> houseIds(houses).equals(List.of(803, 802, 801)));
        assertEquals("房屋出售", text(houses, R.id.tvTitle));
        // On the sale screen, price option 4 is the 200 to 500万元 band, which only 801 (320万) falls
        // into.
        filter(houses, R.id.tvPriceSelect, 4, List.of(801));
        click(houses, R.id.lvRealList, 0);
        HouseSellDetailActivity sell = (HouseSellDetailActivity) Host.next();
        Backend.waitFor(() -> text(sell, R.id.tvHouseArea).equals("89平米"));
        // The price is searched for among all of the window's visible texts rather than by a view
        // id.
        assertTrue(Host.texts(sell.getWindow().getDecorView()).contains("320"));
        java.lang.reflect.Field sellPictures = HouseSellDetailActivity.class.getDeclaredField("adInfos");
        sellPictures.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                List<?> list = (List<?>) sellPictures.get(sell);
                // The field stays null until the reply has come, so null counts as not ready
                // rather than as an error.
                return list != null && list.size() == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The city panel's items are HouseRentBean whatever level is shown, whether districts
            // or communities, so one helper reads both.
            names.add(((com.mitevia.jzsq.bean.HouseRentBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void aCommunityPickedAfterGoingBackToTheCitiesFiltersTheHouses() throws Exception {
        HouseRentAndSellActivity1 houses = open(HouseRentAndSellActivity1.class);
        Backend.waitFor(() -> houseIds(houses).size() == 5);
        // Opens the city panel; its right-hand list shows the districts first.
        houses.findViewById(R.id.tvCitySelect).performClick();
        ListView right = houses.findViewById(R.id.lvRight);
        Backend.waitFor(() -> names(right).equals(List.of("福田区", "南山区")));
        // Picking a district replaces the right-hand list with that district's communities.
        right.performItemClick(null, 0, 0);
        Backend.waitFor(() -> names(right).equals(List.of("翠湖花园", "香榭里")));
        // Back to the cities by the city label, then 南山区 and its community 金桂苑 (703, 705).
        houses.findViewById(R.id.tvCity).performClick();
        // The city label leads back to the districts, which is the path this test checks before
        // picking a community.
        Backend.waitFor(() -> names(right).equals(List.of("福田区", "南山区")));
        right.performItemClick(null, 1, 1);
        Backend.waitFor(() -> names(right).equals(List.of("金桂苑")));
        right.performItemClick(null, 0, 0);
        // Picking the second district's only community filters the houses to that community's two,
        // newest first.
        Backend.waitFor(() -> houseIds(houses).equals(List.of(705, 703)));
    }

    private static JsonObject questionnaireAnswer(int qnaireId) {
        synchronized (server.store) {
            for (JsonElement e : server.store.list("questionnaireAnswers")) {
                JsonObject a = e.getAsJsonObject();
                // The answer must match both the questionnaire id and the UserId string "1"; the
                // first such record is returned.
                if (a.get("QnaireID").getAsInt() == qnaireId && a.get("UserId").getAsString().equals("1")) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The row of the questionnaire list with that title. */
    private static int questionnaireRow(QuestionnaireListActivity list, String title) {
        ListView view = list.findViewById(R.id.lv_list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (((QuestionnaireBean) view.getAdapter().getItem(i)).getQnaireTitle().equals(title)) {
                return i;
            }
        }
        // -1 when no row has the title, which the test uses to check that a questionnaire is
        // absent.
        return -1;
    }

    @Test
    public void questionnaireFromTheListIsFilledSubmittedAndReopensReadOnly() throws Exception {
        QuestionnaireListActivity list = open(QuestionnaireListActivity.class);
        Backend.waitFor(() -> count(list, R.id.lv_list) > 0);
        // The community's questionnaires only (not 金桂苑's).
        assertEquals(2, count(list, R.id.lv_list));
        assertEquals(-1, questionnaireRow(list, "金桂苑停车管理问卷"));
        int row = questionnaireRow(list, "物业服务满意度问卷");
        ListView lv = list.findViewById(R.id.lv_list);
        // Rows are built fresh by getView, and txt_status shows whether the user has filled the
        // questionnaire in.
        assertEquals("未填写", text(lv.getAdapter().getView(row, null, lv), R.id.txt_status));

        // Opening the row launches the form, which then loads its questions from the server.
        click(list, R.id.lv_list, row);
        QuestionnaireActivityFromList form = (QuestionnaireActivityFromList) Host.next();
        LinearLayout questions = form.findViewById(R.id.question_wrapper);
        // The form adds one view per question once the reply has come, three here.
        Backend.waitFor(() -> questions.getChildCount() == 3);
        // The question number and its text are separate views, so "1" and the text are checked as
        // separate strings.
        assertTrue(Host.texts(questions).containsAll(List.of("1", "、您对小区的保洁服务是否满意？", "B、一般",
                "、（多选题）您希望小区增加哪些便民服务？", "、您对物业还有什么建议？")));
        // Nothing answered: the app's message, nothing sent.
        form.findViewById(R.id.btn_submit).performClick();
        // With nothing answered the app refuses on the click, without a request, so the toast is
        // checked at once.
        assertEquals("请填写问卷后再提交", ShadowToast.getTextOfLatestToast());

        ((RadioButton) questions.findViewById(312)).performClick();
        ((CheckBox) questions.findViewById(321)).performClick();
        ((CheckBox) questions.findViewById(323)).performClick();
        ((EditText) questions.getChildAt(2).findViewById(R.id.edt_answer)).setText("希望增加儿童游乐设施");
        // Option views carry the numeric ids found above; the submit sends the radio pick, the two
        // ticks and the text answer.
        form.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(form::isFinishing);
        assertEquals("问卷提交成功", ShadowToast.getTextOfLatestToast());
        // The form opened was questionnaire 3, so its stored answer record is looked up by that
        // id.
        JsonObject stored = questionnaireAnswer(3);
        // A multiple-choice answer joins the option ids with "|", so ticking 321 and 323 stores
        // "321|323"; a text question stores QuesAnswer instead of SelectedItemIDs.
        assertEquals("[{\"QuesID\":31,\"SelectedItemIDs\":\"312\"},{\"QuesID\":32,\"SelectedItemIDs\":\"321|323\"},"
                + "{\"QuesID\":33,\"QuesAnswer\":\"希望增加儿童游乐设施\"}]", stored.get("Answers").toString());

        // Back on the list it is filled in; it opens read-only with the answers.
        QuestionnaireListActivity again = open(QuestionnaireListActivity.class);
        // Waits until both rows are back before looking the row up, since the list fills
        // asynchronously.
        Backend.waitFor(() -> count(again, R.id.lv_list) == 2);
        int filled = questionnaireRow(again, "物业服务满意度问卷");
        ListView lv2 = again.findViewById(R.id.lv_list);
        View filledRow = lv2.getAdapter().getView(filled, null, lv2);
        assertEquals("已填写", text(filledRow, R.id.txt_status));
        // The row's time is the stored answer's CreatedTime, shown exactly as stored.
        assertEquals(stored.get("CreatedTime").getAsString(), text(filledRow, R.id.txt_time));
        click(again, R.id.lv_list, filled);
        QuestionnaireActivityFromList shown = (QuestionnaireActivityFromList) Host.next();
        LinearLayout answered = shown.findViewById(R.id.question_wrapper);
        Backend.waitFor(() -> answered.getChildCount() == 3);
        // Read-only mode hides the submit button and disables each answer view while keeping its
        // stored value.
        assertEquals(View.GONE, shown.findViewById(R.id.btn_submit).getVisibility());
        RadioButton chosen = answered.findViewById(312);
        assertTrue(chosen.isChecked());
        assertFalse(chosen.isEnabled());
        // Only the answered options are checked: 312 is, and its sibling 311 is not.
        assertFalse(((RadioButton) answered.findViewById(311)).isChecked());
        assertTrue(((CheckBox) answered.findViewById(321)).isChecked());
        assertFalse(((CheckBox) answered.findViewById(322)).isChecked());
        assertTrue(((CheckBox) answered.findViewById(323)).isChecked());
        EditText text = answered.getChildAt(2).findViewById(R.id.edt_answer);
        assertEquals("希望增加儿童游乐设施", text.getText().toString());
        // The text answer is restored but can't be edited.
        assertFalse(text.isEnabled());
    }

    @Test
    public void aTextAnswerOfOnlySpacesCountsAsUnanswered() throws Exception {
        // A questionnaire with only its text question (as 社区活动意向调查's second one).
        JsonObject q;
        synchronized (server.store) {
            // Copies questionnaire 4 under the store's lock, so the original stays unchanged while
            // the copy is edited.
            q = server.store.find("questionnaires", "QnaireID", "4").deepCopy();
            q.addProperty("QnaireID", 6);
            // Removing the first question leaves only the text question in the copy, stored under
            // the unused id 6.
            q.getAsJsonArray("TrdQuestions").remove(0);
            server.store.list("questionnaires").add(q);
        }
        // The finally block removes the copy even if an assertion fails, since the store is shared
        // with the class's other tests.
        try {
            QuestionnaireActivityFromList form = (QuestionnaireActivityFromList) Host.launch(
                    new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivityFromList.class).putExtra("QnaireID", 6));
            LinearLayout questions = form.findViewById(R.id.question_wrapper);
            // Only one question view appears, which shows the copy was loaded rather than
            // questionnaire 4.
            Backend.waitFor(() -> questions.getChildCount() == 1);
            ((EditText) questions.getChildAt(0).findViewById(R.id.edt_answer)).setText("   ");
            form.findViewById(R.id.btn_submit).performClick();
            // An answer of only spaces counts as none, so the app refuses on the click and the
            // form stays open.
            assertEquals("请填写问卷后再提交", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        } finally {
            synchronized (server.store) {
                server.store.list("questionnaires").remove(q);
            }
        }
    }

    /** Opens the questionnaire screen the way a tapped questionnaire push does. */
    private static QuestionnaireActivityFromPush pushed(String qnaireId) throws Exception {
        // The pushed questionnaire is queued in a static list with MType "2" and the id as MValue;
        // the launch intent carries no id, so the screen takes it from this list.
        StaticBean.QuestionPushbeanList.add(new Gson().fromJson(
                new JSONObject().put("MType", "2").put("MValue", qnaireId).toString(), JPushBean.class));
        Context app = RuntimeEnvironment.getApplication();
        // A restart-task intent names the screen, as a tapped notification that starts a fresh
        // task would.
        return (QuestionnaireActivityFromPush) Host.launch(
                Intent.makeRestartActivityTask(new ComponentName(app, QuestionnaireActivityFromPush.class)));
    }

    @Test
    public void pushedQuestionnaireShowsAndSubmitsOnce() throws Exception {
        QuestionnaireActivityFromPush push = pushed("4");
        LinearLayout questions = push.findViewById(R.id.question_wrapper);
        // Questionnaire 4 has two questions: a single choice and a text question.
        Backend.waitFor(() -> questions.getChildCount() == 2);
        assertEquals("问卷调查", text(push, R.id.txtname));
        assertTrue(Host.texts(questions).containsAll(List.of("、您愿意参加哪类社区活动？", "A、亲子活动", "、您方便参加活动的时间？")));
        ((RadioButton) questions.findViewById(412)).performClick();
        ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).setText("周末下午");
        push.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(push::isFinishing);
        assertEquals("问卷提交成功", ShadowToast.getTextOfLatestToast());
        // The answer record holds the radio pick and the text answer, in question order.
        assertEquals("[{\"QuesID\":41,\"SelectedItemIDs\":\"412\"},{\"QuesID\":42,\"QuesAnswer\":\"周末下午\"}]",
                questionnaireAnswer(4).get("Answers").toString());

        // The same questionnaire pushed again: the server refuses a second answer and the form stays.
        QuestionnaireActivityFromPush again = pushed("4");
        LinearLayout questions2 = again.findViewById(R.id.question_wrapper);
        // The same questionnaire is shown again; a different option is picked below so that a
        // second submit is sent.
        Backend.waitFor(() -> questions2.getChildCount() == 2);
        ((RadioButton) questions2.findViewById(411)).performClick();
        again.findViewById(R.id.btn_submit).performClick();
        // The server refuses a second answer; the message arrives asynchronously, so it is waited
        // for.
        Backend.waitFor(() -> "您已提交过该问卷".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open because the submit failed.
        assertFalse(again.isFinishing());
    }

    private static String text(View root, int id) {
        // An overload of text for a row or other view, used where there is no screen to search.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void satisfactionSurveyTakesOwnerDataAndBothSectionsOfAnswers() throws Exception {
        SatisfactionResearchActivityOne one = open(SatisfactionResearchActivityOne.class);
        // Owner data is filled from a reply, so the name field is waited on first.
        Backend.waitFor(() -> text(one, R.id.etName).equals("张伟"));
        assertEquals("满意度调查", text(one, R.id.tvTitle));
        // The owner's houses are joined with commas into one address line.
        assertEquals("翠湖花园1栋101,2栋1202", text(one, R.id.etAddress));
        ((EditText) one.findViewById(R.id.etAge)).setText("35");
        ((RadioButton) one.findViewById(R.id.rbFemale)).performClick();
        ((EditText) one.findViewById(R.id.etPosition)).setText("教师");
        one.findViewById(R.id.btNext).performClick();
        // The first page starts the second one for a result; the test launches it itself and later
        // returns its result by hand.
        IntentForResult asked = shadowOf(one).getNextStartedActivityForResult();
        SatisfactionResearchActivityTwo two = (SatisfactionResearchActivityTwo) Host.launch(asked.intent);
        ListView list = two.findViewById(R.id.friends_display);
        // Two section headers and four questions, then the submit footer.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // The list has a footer holding the submit button, so its adapter is the
        // HeaderViewListAdapter wrapper.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // Rows 0 and 4 are the section headers, rows 1 to 3 and 5 are the four questions, and row
        // 6 is the footer.
        assertEquals(List.of("物业服务"), Host.texts(rows.getView(0, null, list)));
        assertEquals(List.of("1. 小区保洁"), Host.texts(rows.getView(1, null, list)));
        assertEquals(List.of("意见与建议"), Host.texts(rows.getView(4, null, list)));
        assertTrue(Host.texts(rows.getView(5, null, list)).contains("4. 您对物业服务的其他意见"));

        ((RatingBar) rows.getView(1, null, list).findViewById(R.id.rbScore)).setRating(5);
        ((RatingBar) rows.getView(2, null, list).findViewById(R.id.rbScore)).setRating(4);
        // getView on a footer position gives back the footer view itself, so its button is the one
        // on screen.
        View submit = rows.getView(6, null, list).findViewById(R.id.btnSubmit);
        // The third service is not rated: the server's message, the survey stays open.
        submit.performClick();
        // The server, not the app, refuses the unrated third question, so its message is waited
        // for.
        Backend.waitFor(() -> "请为第3题打分".equals(ShadowToast.getTextOfLatestToast()));
        // The failed submit leaves the survey open.
        assertFalse(two.isFinishing());

        ((RatingBar) rows.getView(3, null, list).findViewById(R.id.rbScore)).setRating(3);
        ((EditText) rows.getView(5, null, list).findViewById(R.id.etAnswer)).setText("希望延长物业服务时间");
        submit.performClick();
        Backend.waitFor(two::isFinishing);
        assertEquals("问卷提交成功", ShadowToast.getTextOfLatestToast());
        // Delivering the second page's result makes the first page finish too.
        shadowOf(one).receiveResult(asked.intent, shadowOf(two).getResultCode(), shadowOf(two).getResultIntent());
        assertTrue(one.isFinishing());
        JsonObject answer;
        synchronized (server.store) {
            // Reads the first survey answer in the store under its lock; this assumes no earlier
            // test stored one.
            answer = server.store.list("surveyAnswers").get(0).getAsJsonObject();
        }
        assertEquals("张伟", answer.get("userName").getAsString());
        // Choosing female stores sex "2".
        assertEquals("2", answer.get("sex").getAsString());
        assertEquals("35", answer.get("age").getAsString());
        assertEquals("教师", answer.get("job").getAsString());
        // Each item keeps its score and text, and the text-only question keeps score 0.0 with the
        // text.
        assertEquals("[{\"ItemsId\":211,\"Score\":5.0,\"Text\":\"\"},{\"ItemsId\":212,\"Score\":4.0,\"Text\":\"\"},"
                + "{\"ItemsId\":213,\"Score\":3.0,\"Text\":\"\"},{\"ItemsId\":214,\"Score\":0.0,\"Text\":\"希望延长物业服务时间\"}]",
                answer.get("Items").toString());
    }

    @Test
    public void najinCommunityPageShowsBannerAndNotices() throws Exception {
        // Reading the banner, the notice list and the activity list needs the replies for all
        // three.
        NajinShequ shequ = open(NajinShequ.class);
        ListView notices = shequ.findViewById(R.id.lvNews_GG);
        ListView activities = shequ.findViewById(R.id.lvNews_HD);
        // The banner's ads are kept in a private field, read here by reflection through the field
        // helper.
        java.lang.reflect.Field banner = NajinShequ.class.getDeclaredField("adInfos");
        banner.setAccessible(true);
        Backend.waitFor(() -> notices.getAdapter() != null && activities.getAdapter() != null
                && ((List<?>) field(banner, shequ)).size() == 2);
        assertEquals("招商", text(shequ, R.id.tvTitle));
        // The community's banner pictures.
        assertEquals("http://127.0.0.1:18080/files/pic/banner1.png",
                ((com.mitevia.jzsq.bean.ADInfo) ((List<?>) field(banner, shequ)).get(0)).getUrl());
        // Its notices, newest first, scrolling round; no park activities: that section is hidden.
        assertEquals(View.VISIBLE, shequ.findViewById(R.id.lyNews_GG).getVisibility());
        // The notice adapter wraps around: with two notices, position 2 shows position 0's notice
        // again, so the list scrolls round.
        assertEquals("电梯年检通知", ((HomeBean) notices.getAdapter().getItem(0)).getHtitle());
        assertEquals("停水通知", ((HomeBean) notices.getAdapter().getItem(1)).getHtitle());
        assertEquals("电梯年检通知", ((HomeBean) notices.getAdapter().getItem(2)).getHtitle());
        // With no park activities the whole section is hidden.
        assertEquals(View.GONE, shequ.findViewById(R.id.lyNews_HD).getVisibility());
        // A notice opens its detail.
        notices.performItemClick(null, 1, 1);
        // The detail intent is only inspected, not launched.
        Intent detail = shadowOf(shequ).getNextStartedActivity();
        assertEquals(Home_Info_Show.class.getName(), detail.getComponent().getClassName());
        assertEquals("停水通知", ((HomeBean) detail.getSerializableExtra("HomeBean")).getHtitle());
        // The banner's article ad opens its news; the loading dialog closes when it has come.
        com.lanvezo.view.CycleViewPager cycle = (com.lanvezo.view.CycleViewPager) shequ.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        // The cycle fragment's first child is the pager holding the banner pages.
        ViewGroup pager = (ViewGroup) ((ViewGroup) cycle.getView()).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll position is the one on screen, so
            // only it is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        // One-element array so the lambda can store the intent it finds.
        Intent[] article = {null};
        // The article opens only after its news has loaded, so the next started activity is polled
        // for until it appears.
        Backend.waitFor(() -> (article[0] = shadowOf(shequ).getNextStartedActivity()) != null);
        assertEquals("社区获评文明小区", ((HomeBean) article[0].getSerializableExtra("HomeBean")).getHtitle());
        // The loading dialog is closed once the news has come.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void najinPagesLetGoOfTheirReceiversWhenClosed() {
        // Built straight with Robolectric rather than through Host, since neither page needs a
        // service bound here.
        ActivityController<NajinShequ> shequ = Robolectric.buildActivity(NajinShequ.class).setup();
        ActivityController<ServiceNaJinActivity> service = Robolectric.buildActivity(ServiceNaJinActivity.class).setup();
        // Runs the full pause, stop and destroy sequence, so the pages' own teardown runs before
        // the checks.
        shequ.pause().stop().destroy();
        service.pause().stop().destroy();
        // Neither destroyed page may leave a receiver registered for its action.
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(shequ.get(), "finishbind");
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(service.get(), "service_type_changed");
    }

    /**
     * Wraps the checked IllegalAccessException so the field can be read inside waitFor's lambda.
     */
    private static Object field(java.lang.reflect.Field f, Object owner) {
        try {
            return f.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void najinServicePageBuildsTheServiceGridsOfTheCommunity() throws Exception {
        ServiceNaJinActivity service = open(ServiceNaJinActivity.class);
        LinearLayout groups = service.findViewById(R.id.NajinView);
        // The server's groups are added as views once the reply comes; only the two shown in the
        // app appear.
        Backend.waitFor(() -> groups.getChildCount() == 2);
        assertEquals("服务", text(service, R.id.tvTitle));
        // The groups shown in the app (not the hidden 园区商城), in the server's order.
        assertEquals("物业服务", text(groups.getChildAt(0), R.id.itemName));
        assertEquals("生活服务", text(groups.getChildAt(1), R.id.itemName));
        GridView property = groups.getChildAt(0).findViewById(R.id.mGridViewService);
        // The property group has four entries, and entry 1's only text is its name.
        assertEquals(4, property.getAdapter().getCount());
        assertEquals(List.of("物业报修"), Host.texts(property.getAdapter().getView(1, null, property)));
        property.performItemClick(null, 1, 1);
        // A built-in service opens its own screen, which is only inspected here.
        assertEquals(Repairs.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        GridView life = groups.getChildAt(1).findViewById(R.id.mGridViewService);
        life.performItemClick(null, 0, 0);
        Intent web = shadowOf(service).getNextStartedActivity();
        // A web service opens Buy with its name and address as extras; note the extra key is
        // spelled "Tital".
        assertEquals(Buy.class.getName(), web.getComponent().getClassName());
        assertEquals("家政保洁", web.getStringExtra("Tital"));
        assertEquals("http://127.0.0.1:18080/eshop/clean.html", web.getStringExtra("Url"));
        // The arrears row's 欠费缴纳 opens the arrears query.
        service.findViewById(R.id.layJiaoFei).performClick();
        // The arrears row opens the arrears query screen.
        assertEquals(Arrearage_Quiry.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        // No community chosen: the server's message, no grids.
        CommonUtils.setClientCodeCommunityId(RuntimeEnvironment.getApplication(), 0);
        // With community id 0 the page gets the server's refusal instead of groups.
        ServiceNaJinActivity none = open(ServiceNaJinActivity.class);
        Backend.waitFor(() -> "请先选择社区".equals(ShadowToast.getTextOfLatestToast()));
        // No groups are built when the server refuses.
        assertEquals(0, ((LinearLayout) none.findViewById(R.id.NajinView)).getChildCount());
    }
}
