/*
 * Drives the app's door-opening screens end to end under Robolectric, against an in-process
 * backend whose JSON store the tests both seed and inspect. One backend serves the whole class.
 * Before each test the phone is set up: Bluetooth on, location permissions granted, media
 * playable. After each test, pending replies are allowed to land. Most tests reach the door page
 * through a signed-in tab screen, tap a door tile or a menu item, and then poll with
 * Backend.waitFor until a toast, a view or a store record shows the outcome. Shared helpers look
 * up door and open records, pick out started screens and decode the QR code shown on screen.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.bean.DoorListenItemBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.TabMainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Door opening - the doors page, Bluetooth and remote opening, history, QR code, face, scan to open. */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {
    /**
     * Shared by every test in the class; the offline test replaces it with a new instance after
     * restarting, so helpers read the field on each call.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class, so records written by one test stay in the store for the tests
        // after it.
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void phone() {
        Context app = RuntimeEnvironment.getApplication();
        // The phone: Bluetooth on, location granted, the open sound playable.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // Granted on the application shadow, so permission checks made through the app context
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        // Every data source reports a 1000 ms duration with no preparation delay, so the open
        // sound can play without a real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A static flag survives between tests in the same JVM, so it is cleared to stop a value
        // set by an earlier test from carrying over.
        StaticBean.isBloothSeviceRegistered = false;
    }

    static JsonObject door(String number) {
        // Matches on the DoorNumber field.
        return server.store.find("doors", "DoorNumber", number);
    }

    /**
     * Returns a fresh list on each call, so a waitFor lambda sees records added since the last
     * poll; the list is empty when nothing matches.
     */
    static List<JsonObject> opens(String userId, String doorNumber) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.store.list("doorOpens")) {
            JsonObject r = e.getAsJsonObject();
            // A record that lacks UserId or DoorNumber makes get return null, and the getAsString
            // call then throws.
            if (r.get("UserId").getAsString().equals(userId) && r.get("DoorNumber").getAsString().equals(doorNumber)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Signed in from the launcher; the door page opened as the main tabs' door button does once the doors are loaded. */
    static OpenDoorActivity doorPage() throws Exception {
        TabMainActivity tabs = HomeTest.startSignedIn("zhangwei", "123456");
        // The tabs fill this static list once the doors have loaded; the door page is only opened
        // after that.
        Backend.waitFor(() -> !StaticBean.bleInfoList.isEmpty());
        // The tabs go to the background as the door page comes up (their Bluetooth helper lets go of the service).
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, tabs, "performPause");
        OpenDoorActivity page = (OpenDoorActivity) Host.launch(new Intent(tabs, OpenDoorActivity.class));
        // The system's task list: the door page is in front (the Bluetooth helper checks it).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(page, OpenDoorActivity.class);
        // The task list is set after launch because the ComponentName needs the page instance.
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Waits until the grid has at least one tile.
        Backend.waitFor(() -> doorCount(page) > 0);
        return page;
    }

    static int doorCount(OpenDoorActivity page) {
        GridView grid = page.findViewById(R.id.gridview_QR);
        // A null adapter counts as zero, so polling can begin before the page has set one.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** Launches the screen of this type the app started, passing over others it started on the way; null while none. */
    static android.app.Activity started(Class<?> type) {
        // Drains the application's queue of started intents one at a time. Intents that do not
        // match are consumed and lost to later calls. Returns null when the queue is empty, which
        // lets waitFor keep polling.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without an explicit component are skipped.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return Host.launch(i);
            }
        }
        return null;
    }

    /** Taps the door's picture on the page. */
    static void tap(OpenDoorActivity page, String doorNumber) {
        GridView grid = page.findViewById(R.id.gridview_QR);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((DoorListenItemBean) grid.getAdapter().getItem(i)).getDoorNumber().equals(doorNumber)) {
                // Builds a row through the adapter with no recycled view, so the click reaches
                // whatever listener getView attaches to the picture.
                View row = grid.getAdapter().getView(i, null, grid);
                row.findViewById(R.id.iv_item_myhouse).performClick();
                return;
            }
        }
        throw new AssertionError("door not shown: " + doorNumber);
    }

    @After
    public void repliesLand() throws InterruptedException {
        // Waits for replies still in flight, so they land before the next test starts.
        Backend.settle();
    }

    @Test
    public void aModelOneDoorOpensWithTheUsersKeyAndAnotherDoorRefusesIt() throws Exception {
        // Only doors with an installed device answer Bluetooth commands; this test installs two.
        DoorDevice gate = DoorDevice.install(door("JZ1010001"), server.store);
        DoorDevice block = DoorDevice.install(door("JZ1010002"), server.store);
        OpenDoorActivity page = doorPage();
        // The community's doors, not the other community's.
        GridView grid = page.findViewById(R.id.gridview_QR);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Gathers the texts of every tile.
            names.addAll(Host.texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("翠湖花园东门", "2栋单元门", "1栋单元门", "地库人脸门")));
        // Exactly four tiles, which means no door outside these four is listed.
        assertEquals(4, doorCount(page));

        tap(page, "JZ1010001");
        Backend.waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("-b&-1-5001-"), gate.opened);
        Backend.waitFor(() -> opens("1", "JZ1010001").size() == 1);
        // ConnectType is 1 for this open, against 3 for the model-four door and 4 for the
        // server-side open below.
        assertEquals(1, opens("1", "JZ1010001").get(0).get("ConnectType").getAsInt());

        // The block door's device does not know this key: "4", the app's no-rights message, and no record.
        tap(page, "JZ1010002");
        Backend.waitFor(() -> "门禁机未授权".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("4"), block.answers);
        // A refused key leaves the device's opened list empty.
        assertTrue(block.opened.isEmpty());
        assertTrue(opens("1", "JZ1010002").isEmpty());
    }

    @Test
    public void withoutTheServerTheDoorPageListsTheStoredDoorsAndOpensOne() throws Exception {
        DoorDevice gate = DoorDevice.install(door("JZ1010001"), server.store);
        TabMainActivity tabs = HomeTest.startSignedIn("zhangwei", "123456");
        Backend.waitFor(() -> !StaticBean.bleInfoList.isEmpty());
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, tabs, "performPause");
        // The server is out of reach when the door page asks for the doors.
        server.stop();
        try {
            OpenDoorActivity page = (OpenDoorActivity) Host.launch(new Intent(tabs, OpenDoorActivity.class));
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(page, OpenDoorActivity.class);
            shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            Backend.waitFor(() -> doorCount(page) > 0);
            tap(page, "JZ1010001");
            Backend.waitFor(() -> !gate.opened.isEmpty());
            assertEquals(Collections.singletonList("-b&-1-5001-"), gate.opened);
        } finally {
            // Restarted in finally and reassigned, so later tests and stopBackend use a running
            // server even when an assertion above fails.
            server = Backend.start();
        }
    }
    @Test
    public void aModelFourDoorTakesTheAuthPoolFramesAndTheAuthIsConfirmed() throws Exception {
        // The model-four door gets its key from the door record's AuthPool.
        DoorDevice block = DoorDevice.install(door("JZ1010004"), server.store);
        OpenDoorActivity page = doorPage();
        tap(page, "JZ1010004");
        Backend.waitFor(() -> "开门成功".equals(ShadowToast.getTextOfLatestToast()));
        // One frame, XOR intact: the pool's fixed password (type 3), the open command, the clock.
        assertEquals(Collections.singletonList("frame"), block.opened);
        assertTrue(block.records.contains("3:135790"));
        assertTrue(block.records.contains("2:02"));
        // The last record is the one with type 1.
        assertTrue(block.records.get(block.records.size() - 1).startsWith("1:"));
        // The first pool entry; the next wait reads its Confirmed flag.
        JsonObject auth = door("JZ1010004").getAsJsonArray("AuthPool").get(0).getAsJsonObject();
        // has is checked first, because get on a missing field returns null and getAsBoolean would
        // then throw.
        Backend.waitFor(() -> auth.has("Confirmed") && auth.get("Confirmed").getAsBoolean());
        Backend.waitFor(() -> opens("1", "JZ1010004").size() == 1);
        assertEquals(3, opens("1", "JZ1010004").get(0).get("ConnectType").getAsInt());
    }

    @Test
    public void aModelSevenDoorOpensThroughTheServer() throws Exception {
        // No device is installed, so the open can only go through the server.
        OpenDoorActivity page = doorPage();
        tap(page, "JZ1010007");
        // Waits for the field to exist before reading it, because getAsInt on a missing field
        // would throw.
        Backend.waitFor(() -> door("JZ1010007").has("RemoteOpens"));
        assertEquals(1, door("JZ1010007").get("RemoteOpens").getAsInt());
        assertEquals(4, opens("1", "JZ1010007").get(0).get("ConnectType").getAsInt());
    }

    @Test
    public void theOpenHistoryListsTheUsersOpensTwentyAPage() throws Exception {
        // Opens recorded before (as the door helpers upload them): 23 of this user's, one of another user's.
        int before = 0;
        for (JsonElement e : server.store.list("doorOpens")) {
            // Counts this user's opens left by earlier tests, so the expected total holds whatever
            // ran before.
            before += e.getAsJsonObject().get("UserId").getAsString().equals("1") ? 1 : 0;
        }
        int total = before + 23;
        // Twenty-three records with Ids 900001 to 900023, one per day, so each later one is newer.
        for (int i = 1; i <= 23; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", 900000 + i);
            r.addProperty("UserId", "1");
            r.addProperty("DoorNumber", "JZ1010001");
            r.addProperty("OpenDoorTime", String.format("2024-05-%02d 08:00:00", i));
            r.addProperty("OpenDoorType", 1);
            r.addProperty("ConnectType", 1);
            server.store.list("doorOpens").add(r);
        }
        // A record for user 2 on the same door, which must not appear in user 1's history.
        JsonObject other = new JsonObject();
        other.addProperty("Id", 900100);
        other.addProperty("UserId", "2");
        other.addProperty("DoorNumber", "JZ1010001");
        other.addProperty("OpenDoorTime", "2024-06-01 08:00:00");
        other.addProperty("OpenDoorType", 1);
        other.addProperty("ConnectType", 1);
        server.store.list("doorOpens").add(other);
        OpenDoorActivity page = doorPage();
        page.findViewById(R.id.top_img_menu).performClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_mobilephone).performClick();
        android.app.Activity history = Host.next();
        assertTrue(history instanceof com.mitevia.jzsq.activity.opendoor.OpenDoorHistoryActivity);
        android.widget.ListView list = history.findViewById(R.id.lvRealList);
        // The first page holds 20 rows, out of at least 23.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Newest first.
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).toString().contains("2024-05-23"));
        com.lanvezo.view.PullToRefreshView pull = history.findViewById(R.id.pullToRefresh);
        java.lang.reflect.Field footer = com.lanvezo.view.PullToRefreshView.class.getDeclaredField("mOnFooterRefreshListener");
        footer.setAccessible(true);
        ((com.lanvezo.view.PullToRefreshView.OnFooterRefreshListener) footer.get(pull)).onFooterRefresh(pull);
        // The second page adds up to 20 more. With no earlier opens, total is 23, so 23 rows; 40
        // is the cap for two pages.
        Backend.waitFor(() -> list.getAdapter().getCount() == Math.min(total, 40));
        // Row 22 is the 23rd newest.
        assertTrue(Host.texts(list.getAdapter().getView(22, null, list)).toString().contains("2024-05-01"));
    }
    @Test
    public void theCallSwitchOfADoorIsSavedAndShownAgain() throws Exception {
        OpenDoorActivity page = doorPage();
        GridView grid = page.findViewById(R.id.gridview_QR);
        View row = grid.getAdapter().getView(0, null, grid);
        // The call switch on the first tile starts unchecked.
        android.widget.CheckBox call = row.findViewById(R.id.cb_item_myhouse);
        assertTrue(!call.isChecked());
        call.performClick();
        String number = ((DoorListenItemBean) grid.getAdapter().getItem(0)).getDoorNumber();
        // Ticking it saves a doorListen record for that door on the server.
        Backend.waitFor(() -> server.store.find("doorListen", "DoorNumber", number) != null);
        // Back on the page later: it asks the server again.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, page, "performPause");
        // A new page instance, so the checkbox state must come back from the server rather than
        // from the old view.
        OpenDoorActivity again = (OpenDoorActivity) Host.launch(new Intent(page, OpenDoorActivity.class));
        Backend.waitFor(() -> doorCount(again) > 0);
        GridView shown = again.findViewById(R.id.gridview_QR);
        assertTrue(((android.widget.CheckBox) shown.getAdapter().getView(0, null, shown).findViewById(R.id.cb_item_myhouse)).isChecked());
    }

    @Test
    public void scanningADoorsCodeFromTheHomeTabOpensItAndShowsTheResult() throws Exception {
        TabMainActivity tabs = HomeTest.startSignedIn("zhangwei", "123456");
        com.mitevia.jzsq.framework.standard.HomePageActivity home = HomeTest.tab(tabs, com.mitevia.jzsq.framework.standard.HomePageActivity.class);
        home.findViewById(R.id.top_img_menu).performClick();
        Intent scan = null;
        // Drains every intent started for a result and keeps the CaptureActivity one; if there is
        // none, scan stays null and the next line fails the test.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().endsWith(".CaptureActivity")) {
                scan = started.intent;
            }
        }
        assertEquals(com.mitevia.jzsq.activity.park.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner returns the code the door shows.
        shadowOf(home).receiveResult(scan, 0, new Intent().putExtra("bar_code",
                "ScanSelOpenDoor&DoorNumber=JZ1010001&IPAddr=192.168.10.21&Port=8090&CodeTime=20240501080000"));
        // A one-element array, so the lambda can store the screen it finds.
        android.app.Activity[] result = {null};
        Backend.waitFor(() -> (result[0] = started(com.mitevia.jzsq.activity.ScanCodeResultActivity.class)) != null);
        assertTrue(Host.texts(result[0].getWindow().getDecorView()).contains("开门成功"));
        // The scan counted one open at the server for this door.
        assertEquals(1, door("JZ1010001").get("ScanOpens").getAsInt());

        // A code naming another device is refused with the server's reason.
        shadowOf(home).receiveResult(scan, 0, new Intent().putExtra("bar_code",
                "ScanSelOpenDoor&DoorNumber=JZ1010001&IPAddr=192.168.10.99&Port=8090&CodeTime=20240501080000"));
        // This code differs from the first only in its IP address.
        Backend.waitFor(() -> (result[0] = started(com.mitevia.jzsq.activity.ScanCodeResultActivity.class)) != null);
        assertTrue(Host.texts(result[0].getWindow().getDecorView()).contains("失败原因：二维码无效"));
    }

    /** The door page's bottom menu item with this id, tapped. */
    static void menu(OpenDoorActivity page, int item) {
        page.findViewById(R.id.top_img_menu).performClick();
        // Taps the item in the most recent dialog, which is the menu just opened.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** The text of the QR code the page shows, read back from its picture. */
    static String shownCode(android.widget.ImageView view) throws Exception {
        // Needs a BitmapDrawable; any other drawable makes the cast throw.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pixels are copied out as ARGB ints, which is the input RGBLuminanceSource takes.
        com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells the reader the image holds only the code. Decoding throws when no
        // code is found.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(source)),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void theDoorQrCodeIsTheUsersLatestAndIsRenewedEveryTenSeconds() throws Exception {
        OpenDoorActivity page = doorPage();
        menu(page, R.id.btn_phone);
        // The menu item starts the QR screen; started launches it from the queued intents.
        android.app.Activity qr = started(com.mitevia.jzsq.activity.opendoor.QRCode.class);
        assertTrue(Host.texts(qr.getWindow().getDecorView()).contains("开门二维码"));
        android.widget.ImageView image = qr.findViewById(R.id.iv_QRCode);
        Backend.waitFor(() -> image.getDrawable() != null);
        // The store keeps the user's latest code; the image must show exactly that text.
        String first = server.store.find("doorQRCodes", "UserId", "1").get("QRCode").getAsString();
        assertEquals(first, shownCode(image));
        assertTrue(first.startsWith("JZQR-100100000001-"));
        // Ten seconds on the page: a new code, kept at the stand-in, shown in place of the old one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        Backend.waitFor(() -> !first.equals(server.store.find("doorQRCodes", "UserId", "1").get("QRCode").getAsString()));
        String renewed = server.store.find("doorQRCodes", "UserId", "1").get("QRCode").getAsString();
        // Keeps polling until the image shows the renewed code.
        Backend.waitFor(() -> {
            try {
                return renewed.equals(shownCode(image));
            } catch (Exception e) {
                // A decode failure, for instance while the picture is being replaced, counts as
                // not yet shown.
                return false;
            }
        });
    }

    /** A small PNG picture's bytes. */
    static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF0000);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** On the face page: choose from the album, the album returns this file. */
    static void pick(android.app.Activity face, String name, byte[] bytes) throws Exception {
        face.findViewById(R.id.tv_edit).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvPickPhoto).performClick();
        // Assumes the album pick is the next screen started for a result.
        Intent album = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The file goes in a fresh temp directory, so its name never clashes with an earlier pick.
        java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("album").toFile(), name);
        java.nio.file.Files.write(file.toPath(), bytes);
        android.net.Uri uri = android.net.Uri.fromFile(file);
        // The URI arrives as the album's RESULT_OK result.
        shadowOf(face).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aFacePickedFromTheAlbumIsRegisteredAndShownWhenThePageOpensAgain() throws Exception {
        OpenDoorActivity page = doorPage();
        menu(page, R.id.btn_face);
        android.app.Activity face = started(com.mitevia.jzsq.activity.opendoor.DoorFace.class);
        // The page reports that no face is registered yet.
        Backend.waitFor(() -> "您还未注册人脸".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing picked yet: the app asks for a picture.
        face.findViewById(R.id.layConfirm).performClick();
        assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
        // A file that is no picture is refused by the server.
        pick(face, "note.png", "not a picture".getBytes("UTF-8"));
        face.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "人脸图片无效".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the page stays open for another pick.
        assertTrue(!face.isFinishing());

        byte[] photo = png();
        pick(face, "face.png", photo);
        face.findViewById(R.id.layConfirm).performClick();
        Backend.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()) && face.isFinishing());
        // The server stores the picture's bytes Base64-encoded.
        assertEquals(java.util.Base64.getEncoder().encodeToString(photo),
                server.store.find("doorFaces", "UserId", "1").get("Face").getAsString());

        // Back on the face page: the registered picture is shown.
        menu(page, R.id.btn_face);
        android.app.Activity again = started(com.mitevia.jzsq.activity.opendoor.DoorFace.class);
        android.widget.ImageView head = again.findViewById(R.id.iv_head);
        // Waits until the stored picture has been loaded as a bitmap.
        Backend.waitFor(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
    }
}
