package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.lanvezo.view.SlipButton;
import com.mitevia.jzsq.activity.FleaMarketActivity;
import com.mitevia.jzsq.activity.GoodsDetailActivity;
import com.mitevia.jzsq.activity.HouseRentDetailActivity;
import com.mitevia.jzsq.activity.HouseSellDetailActivity;
import com.mitevia.jzsq.activity.houserentandsell.HouseRentAndSellActivity1;
import com.mitevia.jzsq.activity.GoodsSearchActivity;
import com.mitevia.jzsq.activity.MyPublishInfoActivity;
import com.mitevia.jzsq.activity.PublishSellOrBuyInfoActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Issue 16: the neighbourhood - flea market, houses to rent or sell, questionnaires, survey, variant screens. */
@RunWith(RobolectricTestRunner.class)
public class NeighbourTest {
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

    /** Signs in zhangwei by the app's UserLogin call and keeps what LoginActivity keeps. */
    @Before
    public void signIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A later start: the agreement was given before, so the application initialises (image loader...).
        SharedUtil.setAgreementVersion(ctx, "1");
        com.mitevia.jzsq.activity.PolyApplication.init();
        StaticBean.URL = ctx.getString(R.string.URL);
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, NS, "UserLogin",
                new JSONObject().put("LoginType", 2).put("UserName", "zhangwei").put("Password", "123456").toString());
        LoginInfoBean login = new Gson().fromJson(reply, LoginInfoBean.class);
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
        AppStatusManager.getInstance().setAppStatus(2);
    }

    private static <T extends Activity> T open(Class<T> type) {
        return type.cast(Host.launch(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    private static int count(Activity screen, int listId) {
        android.widget.Adapter adapter = ((AdapterView<?>) screen.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The titles of a goods list's rows, in order. */
    private static List<String> titles(Activity screen) {
        ListView list = screen.findViewById(R.id.lvRealList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.tvGoodsTitle)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.lvRealList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvGoodsTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void click(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static JsonObject post(String title) {
        synchronized (server.store) {
            for (JsonElement e : server.store.list("fleaMarkets")) {
                if (e.getAsJsonObject().get("Title").getAsString().equals(title)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Picks an entry of the app's single-choice list dialog by its name. */
    private static void choose(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.lvList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + name);
    }

    @Test
    public void fleaMarketListsApprovedOpenPostsSearchesByCategoryAndOpensAPost() throws Exception {
        FleaMarketActivity market = open(FleaMarketActivity.class);
        Backend.waitFor(() -> count(market, R.id.lvRealList) > 0);
        // Community 101's approved open posts, newest first (not 505 under review, not 504 of 102).
        assertEquals(List.of("蓝牙耳机", "二手笔记本电脑", "九成新冰箱"), titles(market));

        // Search: the category grid from the server, 家用电器 in this community only.
        market.findViewById(R.id.ibSearch).performClick();
        IntentForResult asked = shadowOf(market).getNextStartedActivityForResult();
        GoodsSearchActivity search = (GoodsSearchActivity) Host.launch(asked.intent);
        GridView grid = search.findViewById(R.id.gridView);
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("家用电器", grid.getAdapter().getItem(0));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        search.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(search::isFinishing);
        shadowOf(market).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(List.of("九成新冰箱"), titles(market));

        // All communities: 金桂苑's fan too.
        GoodsSearchActivity again = (GoodsSearchActivity) Host.launch(asked.intent);
        GridView grid2 = again.findViewById(R.id.gridView);
        Backend.waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 4);
        grid2.performItemClick(grid2.getAdapter().getView(0, null, grid2), 0, 0);
        ((SlipButton) again.findViewById(R.id.slipBtn)).setChecked(false);
        again.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(again::isFinishing);
        shadowOf(market).receiveResult(asked.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(List.of("电风扇", "九成新冰箱"), titles(market));

        // Open the fridge: its detail, one more visitor.
        int visitors = post("九成新冰箱").get("Visitors").getAsInt();
        click(market, R.id.lvRealList, titles(market).indexOf("九成新冰箱"));
        GoodsDetailActivity detail = (GoodsDetailActivity) Host.next();
        Backend.waitFor(() -> text(detail, R.id.tvGoodsTitle).equals("九成新冰箱"));
        assertEquals("300.00元", text(detail, R.id.tvPrice));
        assertEquals("家用电器", text(detail, R.id.tvCategory));
        assertEquals("九成新", text(detail, R.id.tvNewLevel));
        assertEquals("李娜", text(detail, R.id.tvPublisherName));
        assertEquals("13800000002", text(detail, R.id.tvPhoneNum));
        assertEquals("翠湖花园", text(detail, R.id.tvCommunityName));
        assertEquals((visitors + 1) + "人", text(detail, R.id.tvBrowsePerson));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.severalThumbnailView).getVisibility());
    }

    @Test
    public void publishASellPostWithAPhotoAndItIsListedUnderReview() throws Exception {
        FleaMarketActivity market = open(FleaMarketActivity.class);
        Backend.waitFor(() -> count(market, R.id.lvRealList) > 0);
        market.findViewById(R.id.ibMenu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvPublishSell).performClick();
        PublishSellOrBuyInfoActivity publish = (PublishSellOrBuyInfoActivity) Host.next();
        assertEquals("出售信息", text(publish, R.id.tvTitle));
        // The signed-in user's community and contact are filled in.
        assertEquals("翠湖花园", text(publish, R.id.tvCommunity));
        assertEquals("张伟", text(publish, R.id.etLinkName));
        Backend.waitFor(() -> {
            publish.findViewById(R.id.tvCategory).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && ((ListView) d.findViewById(R.id.lvList)).getAdapter().getCount() == 4;
        });
        choose("家具");
        publish.findViewById(R.id.tvNewLevel).performClick();
        choose("八成新");

        // The phone's storage is mounted (the screen checks before reading a photo).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A photo: the add tile -> 拍照 -> the camera writes the file the app named.
        GridView photos = (GridView) ((ViewGroup) publish.findViewById(R.id.severalThumbnailView)).getChildAt(0);
        photos.performItemClick(null, 0, 0);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        source.findViewById(R.id.tvTakePhoto).performClick();
        IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(CommonUtils.theLarge);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, publish.accessoryList.size());

        // No title: the app's message, nothing sent.
        ((EditText) publish.findViewById(R.id.etGoodsDescribe)).setText("实木餐桌，可伸缩");
        ((EditText) publish.findViewById(R.id.etPrice)).setText("260");
        publish.findViewById(R.id.layConfirm).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.etGoodsTitle)).setText("实木餐桌");
        publish.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(publish::isFinishing);
        assertEquals("出售信息提交成功，信息审核中", ShadowToast.getTextOfLatestToast());
        JsonObject created = post("实木餐桌");
        assertEquals(3, created.get("CategoryID").getAsInt());
        assertEquals(0, created.get("Checked").getAsInt());
        assertEquals(101, created.get("CommunityID").getAsInt());
        int accessory = created.get("PictureID").getAsInt();
        assertTrue(accessory > 0);
        assertNotNull(server.store.find("pictures", "AccessoryID", String.valueOf(accessory)));

        // Under review it is in my posts (cancel only), not yet on the market.
        MyPublishInfoActivity mine = open(MyPublishInfoActivity.class);
        Backend.waitFor(() -> count(mine, R.id.lvRealList) > 0);
        View row = row(mine, "实木餐桌");
        assertEquals(View.GONE, row.findViewById(R.id.tvFinishDeal).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvCancelDeal).getVisibility());
        FleaMarketActivity again = open(FleaMarketActivity.class);
        Backend.waitFor(() -> count(again, R.id.lvRealList) > 0);
        assertFalse(titles(again).contains("实木餐桌"));
    }

    @Test
    public void myPostsEditFinishAndCancel() throws Exception {
        MyPublishInfoActivity mine = open(MyPublishInfoActivity.class);
        Backend.waitFor(() -> count(mine, R.id.lvRealList) > 0);
        assertTrue(titles(mine).containsAll(List.of("旧沙发", "求购书桌")));
        assertFalse(titles(mine).contains("九成新冰箱"));

        // Edit the sofa's price: it is updated and goes back to review.
        row(mine, "旧沙发").findViewById(R.id.tvEditDeal).performClick();
        PublishSellOrBuyInfoActivity edit = (PublishSellOrBuyInfoActivity) Host.next();
        assertEquals("出售信息", text(edit, R.id.tvTitle));
        assertEquals("150.00", text(edit, R.id.etPrice));
        Backend.waitFor(() -> edit.findViewById(R.id.tvCategory).getTag() != null);
        ((EditText) edit.findViewById(R.id.etPrice)).setText("120");
        edit.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(edit::isFinishing);
        assertEquals("出售信息更新成功，信息审核中", ShadowToast.getTextOfLatestToast());
        assertEquals(120.0, post("旧沙发").get("Price").getAsDouble(), 0.001);
        assertEquals(0, post("旧沙发").get("Checked").getAsInt());

        // Cancel the wanted desk.
        row(mine, "求购书桌").findViewById(R.id.tvCancelDeal).performClick();
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> "取消交易成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, post("求购书桌").get("Status").getAsInt());

        // Once approved again, the sofa's deal is finished.
        synchronized (server.store) {
            post("旧沙发").addProperty("Checked", 1);
        }
        MyPublishInfoActivity reopened = open(MyPublishInfoActivity.class);
        Backend.waitFor(() -> count(reopened, R.id.lvRealList) > 0);
        assertEquals(View.GONE, row(reopened, "求购书桌").findViewById(R.id.layEditDeal).getVisibility());
        row(reopened, "旧沙发").findViewById(R.id.tvFinishDeal).performClick();
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(() -> "交易完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, post("旧沙发").get("Status").getAsInt());
        // A closed deal cannot be closed again: the server's message.
        reopened.submitEditDeal(post("旧沙发").get("ID").getAsInt(), 1);
        Backend.waitFor(() -> "交易已结束".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static List<Integer> houseIds(Activity screen) {
        ListView list = screen.findViewById(R.id.lvRealList);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((com.mitevia.jzsq.bean.HouseBean) list.getAdapter().getItem(i)).getHouseId());
        }
        return ids;
    }

    /** Opens a filter panel by its header and picks the grid option at position; waits for the list. */
    private static void filter(HouseRentAndSellActivity1 screen, int header, int position, List<Integer> expected)
            throws Exception {
        screen.findViewById(header).performClick();
        GridView options = screen.findViewById(R.id.gvOther);
        options.performItemClick(null, position, position);
        Backend.waitFor(() -> houseIds(screen).equals(expected));
    }

    @Test
    public void housesToRentAndSellAreFilteredByPriceRoomsAndAreaAndOpenWithPictures() throws Exception {
        HouseRentAndSellActivity1 houses = open(HouseRentAndSellActivity1.class);
        Backend.waitFor(() -> houseIds(houses).size() == 5);
        assertEquals("房屋出租", text(houses, R.id.tvTitle));
        // 2000-5000元: 701 (2500) and 703 (4200); then 3居: 703 only; 全部 rooms again, area 50-70㎡: 701.
        filter(houses, R.id.tvPriceSelect, 4, List.of(703, 701));
        filter(houses, R.id.tvHouseTypeSelect, 3, List.of(703));
        filter(houses, R.id.tvHouseTypeSelect, 0, List.of(703, 701));
        // "全部" ticks only itself in the option grid.
        houses.findViewById(R.id.tvHouseTypeSelect).performClick();
        GridView options = houses.findViewById(R.id.gvOther);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View cell = options.getAdapter().getView(i, null, options);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.message_item_iv).getVisibility());
        }
        houses.findViewById(R.id.tvDismiss).performClick();
        filter(houses, R.id.tvAreaSelect, 2, List.of(701));
        // 5居以上 with every price: the six-room duplex.
        filter(houses, R.id.tvPriceSelect, 0, List.of(701));
        filter(houses, R.id.tvAreaSelect, 0, List.of(705, 704, 703, 702, 701));
        filter(houses, R.id.tvHouseTypeSelect, 6, List.of(705));

        // The rent detail of 701 with its three pictures.
        filter(houses, R.id.tvHouseTypeSelect, 2, List.of(701));
        click(houses, R.id.lvRealList, 0);
        HouseRentDetailActivity rent = (HouseRentDetailActivity) Host.next();
        Backend.waitFor(() -> text(rent, R.id.tvRentPrice).equals("2500"));
        assertEquals("(押一付三)", text(rent, R.id.tvDepositType));
        assertEquals("2室", text(rent, R.id.tvHouseType));
        assertEquals("68平米", text(rent, R.id.tvHouseArea));
        assertEquals("精装修", text(rent, R.id.tvHouseDecoration));
        java.lang.reflect.Field pictures = HouseRentDetailActivity.class.getDeclaredField("adInfos");
        pictures.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                return ((List<?>) pictures.get(rent)).size() == 3;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // Sell: switch by the title, 200-500万元 gives 801 (320万); its detail and picture.
        houses.findViewById(R.id.tvTitle).performClick();
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tvHouseSell).performClick();
        Backend.waitFor(() -> houseIds(houses).equals(List.of(803, 802, 801)));
        assertEquals("房屋出售", text(houses, R.id.tvTitle));
        filter(houses, R.id.tvPriceSelect, 4, List.of(801));
        click(houses, R.id.lvRealList, 0);
        HouseSellDetailActivity sell = (HouseSellDetailActivity) Host.next();
        Backend.waitFor(() -> text(sell, R.id.tvHouseArea).equals("89平米"));
        assertTrue(Host.texts(sell.getWindow().getDecorView()).contains("320"));
        java.lang.reflect.Field sellPictures = HouseSellDetailActivity.class.getDeclaredField("adInfos");
        sellPictures.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                List<?> list = (List<?>) sellPictures.get(sell);
                return list != null && list.size() == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
