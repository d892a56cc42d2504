/*
 * Robolectric tests that drive the app's push handling and its door intercom call against a
 * backend started once for the whole class. Each test signs in through the app's UserLogin web
 * call. It then hands MyUmPushService a JSON body of title, text and extra, as the push SDK would.
 * Depending on the extra, it checks either the posted notification and the screen its tap starts,
 * or the VideoActivity the service opens for a door call. Login and signalling data pass between
 * the tests and the app through static StaticBean fields, so appRunning resets app status, URL and
 * the activity stack before every test. Intercom tests start their own SignalingServer and
 * DoorStation and close them in finally blocks.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import backend.DoorStation;
import backend.SignalingServer;

import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.Apply_Complaint;
import com.mitevia.jzsq.activity.DeliverListActivity;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.LoadGT;
import com.mitevia.jzsq.activity.VideoActivity;
import com.mitevia.jzsq.activity.questionnaire.QuestionnaireActivityFromPush;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.SplashActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.jpush.MipushTestActivity;
import com.mitevia.jzsq.jpush.MyUmPushService;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;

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
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Push messages (the app's push service, its notifications and their taps, the vendor click
 * activity) and the door intercom call (VideoActivity with the door-station and signalling stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndIntercomTest {
    /**
     * Shared by every test in the class: set in startBackend and stopped in stopBackend.
     */
    private static BackendServer server;
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void appRunning() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow of the notification service lets tests count and read the posted
        // notifications.
        notifications = shadowOf(manager);
        // The app runs: its standard splash set these.
        AppStatusManager.getInstance().setAppStatus(2);
        SharedUtil.setIsCommonVersion(app, false);
        // signIn and the app's web calls use StaticBean.URL, so it is read from the app's
        // resources before each test.
        StaticBean.URL = app.getString(R.string.URL);
        // Empties the app's activity stack left by an earlier test. The door-call tests depend on
        // whether mainTabsOpen put the tabs back, and doorCallWhileTheMainTabsAreClosed expects
        // the stack to be empty.
        ApplicationManager.popAllActivity();
    }

    /** Signs in by the app's UserLogin call and keeps what LoginActivity keeps of the reply. */
    private static void signIn(String name, String password) throws Exception {
        // Uses LoginType 2, the same login type the vendor-click test saves in the preferences.
        JSONObject reply = new JSONObject(WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "UserLogin",
                new JSONObject().put("LoginType", 2).put("UserName", name).put("Password", password).toString()));
        // Stops the test here if the login is refused, before any reply field is read.
        assertTrue(reply.getBoolean("IsSuccess"));
        StaticBean.USERID = reply.getString("UserId");
        StaticBean.UserToken = reply.getString("UserToken");
        StaticBean.LOGINBOO = true;
        StaticBean.ClientCode = reply.getString("ClientCode");
        // These signalling values come from the login reply. A door-call push carries its own
        // signalling account in its extra.
        StaticBean.SignalingServer = reply.getString("SignalingServer");
        StaticBean.SignalingIce = reply.getString("SignalingIce");
        StaticBean.SignalingUserName = reply.getString("SignalingUserName");
        StaticBean.SignalingPassword = reply.getString("SignalingPassword");
    }

    /** The push host delivers a message {title, text, extra} to the app's push service, as the SDK does. */
    private void deliver(String title, String text, JSONObject extra) throws Exception {
        String body = new JSONObject().put("title", title).put("text", text).put("extra", extra).toString();
        // The service is created, then onStartCommand runs once with flags 0 and start id 1 on an
        // intent whose "body" extra holds the message.
        Robolectric.buildService(MyUmPushService.class, new Intent(app, MyUmPushService.class).putExtra("body", body))
                .create().startCommand(0, 1);
    }

    /** Delivers a news push, waits for its notification and taps it; returns the screen the tap opened. */
    private Activity tapNotificationOf(String title, JSONObject extra) throws Exception {
        // Clears earlier notifications so that a size of exactly 1 can only mean this push's
        // notification.
        manager.cancelAll();
        deliver(title, "点击查看", extra);
        Backend.waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击查看", notification.extras.getString(Notification.EXTRA_TEXT));
        // Drains the started-activity queue, so the start that follows the tap is the tap's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Starts of the screens opened before.
        }
        // Fires the notification's PendingIntent, as a user tap would.
        notification.contentIntent.send();
        return Host.next();
    }

    /**
     * Reads a private field by reflection. getDeclaredField only finds fields declared on the
     * runtime class itself, not on its superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @After
    public void repliesLand() throws InterruptedException {
        Backend.settle();
    }

    @Test
    public void newsPushNotificationOpensTheScreenOfItsType() throws Exception {
        signIn("zhangwei", "123456");
        // MType selects the screen. Here type 1 opens Home_Info_Show and passes MValue on as the
        // string adNewsId "7".
        Activity news = tapNotificationOf("小区停水通知", new JSONObject().put("MType", "1").put("MValue", "7"));
        assertTrue(news instanceof Home_Info_Show);
        assertEquals("7", field(news, "adNewsId"));
        assertTrue(StaticBean.HomePushbeanList.isEmpty());

        Activity questionnaire = tapNotificationOf("满意度问卷", new JSONObject().put("MType", "2").put("MValue", "3"));
        assertTrue(questionnaire instanceof QuestionnaireActivityFromPush);
        // Field.get boxes an int field, so the boxed field value must equal 3 for the assertion to
        // pass.
        assertEquals(3, field(questionnaire, "QnaireID"));

        // Types 3, 4 and 5 carry an empty MValue and are checked only by the class of the screen
        // they open.
        assertTrue(tapNotificationOf("您有新快递", new JSONObject().put("MType", "3").put("MValue", "")) instanceof DeliverListActivity);
        assertTrue(tapNotificationOf("管家回复", new JSONObject().put("MType", "4").put("MValue", "")) instanceof LoadGT);
        assertTrue(tapNotificationOf("投诉已处理", new JSONObject().put("MType", "5").put("MValue", "")) instanceof Apply_Complaint);
    }

    @Test
    public void pushOfNoKnownTypeOpensTheMainTabs() throws Exception {
        manager.cancelAll();
        // An extra with no MType makes the tap fall back to the main tabs.
        deliver("物业公告", "欢迎使用", new JSONObject());
        Backend.waitFor(() -> notifications.size() == 1);
        notifications.getAllNotifications().get(0).contentIntent.send();
        // Only the intent is read here. The screen is not launched, so only its target class is
        // checked.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The extra of a door station's call push, as the platform sends it with the user's signalling account. */
    private static JSONObject doorCall(String doorId, String description, String password) throws Exception {
        // The password is a parameter so that a test can send one the signalling server does not
        // accept. isback is the string "False", and the ICE server is a local STUN address.
        return new JSONObject().put("doorId", doorId).put("description", description).put("isback", "False")
                .put("SignalingServer", SignalingServer.URL).put("SignalingIce", "stun:127.0.0.1:3478")
                .put("SignalingUserName", "zhangwei").put("SignalingPassword", password);
    }

    /** Waits until the app asks to start target (other starts are passed over) and launches it. */
    private Activity awaitStarted(Class<? extends Activity> target) throws Exception {
        return Host.launch(awaitStart(target));
    }

    private Intent awaitStart(Class<? extends Activity> target) throws Exception {
        // A one-element array acts as a holder the lambda can write to, because a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        Backend.waitFor(() -> {
            Intent started;
            // Each poll drains every queued start and drops the ones for other classes, so starts
            // passed over here cannot be read afterwards.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && target.getName().equals(started.getComponent().getClassName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The signed-in main tabs stand in the app's activity stack (the push service asks for them before it opens
     * a call). Only the instance: the tab screen itself is the start's (StartTest).
     */
    private static Activity mainTabsOpen() {
        // get() without create(): the activity is only constructed, and none of its lifecycle
        // methods run.
        Activity tabs = Robolectric.buildActivity(TabMainActivity.class).get();
        ApplicationManager.pushActivity(tabs);
        return tabs;
    }

    private static String state(Activity call) {
        return ((TextView) call.findViewById(R.id.tvVideoState)).getText().toString();
    }

    @Test
    public void doorCallIsAnsweredThroughTheSignallingAndHungUpOnBothSides() throws Exception {
        signIn("zhangwei", "123456");
        // The account's password must match the SignalingPassword in the push extra for the app's
        // login to the signalling server to succeed.
        SignalingServer signaling = new SignalingServer().addAccount("zhangwei", "door-pass").start();
        DoorStation door = null;
        try {
            mainTabsOpen();
            // The door calls while the app is not on the signalling server: its invitation is lost, and the
            // platform pushes the call.
            door = DoorStation.call("door-1", "zhangwei");
            // The push carries the door id, its description and the signalling account that
            // VideoActivity uses to reach the door.
            deliver("门口机来电", "1栋1单元门口机呼叫您", doorCall("door-1", "1栋1单元门口机", "door-pass"));
            Activity call = awaitStarted(VideoActivity.class);
            assertEquals("1栋1单元门口机", ((TextView) call.findViewById(R.id.tvVideoDescription)).getText().toString());
            assertTrue(call.getIntent().getBooleanExtra("isJustAudio", false));
            // The call screen counts as ready only when the user is online on the signalling
            // server and the screen shows the ringing state.
            Backend.waitFor(() -> signaling.isOnline("zhangwei") && "门口机来电".equals(state(call)));

            call.findViewById(R.id.btnVideoAnswer).performClick();
            // An effectively final copy of door, since door itself is reassigned and so cannot be
            // captured by the lambdas below.
            DoorStation d = door;
            Backend.waitFor(() -> d.chatStarted && "通话中".equals(state(call))
                    && call.findViewById(R.id.layRemoteVideo).getVisibility() == View.VISIBLE);
            assertTrue(door.invited);
            // isJustAudio: the app publishes no camera stream to the door.
            assertNull(door.remoteStream);
            boolean fromApp = false, fromDoor = false;
            // Relayed messages start with "sender -> receiver". Both directions must appear to
            // show that the answer went through the signalling server.
            for (String message : signaling.relayed()) {
                fromApp |= message.startsWith("zhangwei -> door-1");
                fromDoor |= message.startsWith("door-1 -> zhangwei");
            }
            assertTrue(fromApp && fromDoor);

            call.findViewById(R.id.btnVideoHangUp).performClick();
            // Hanging up in the app must end the chat at the door, close it from the door's side
            // and take the user offline.
            Backend.waitFor(() -> d.chatStopped && d.closedByPeer && !signaling.isOnline("zhangwei"));
            assertTrue(call.isFinishing());
            assertEquals("通话结束", state(call));
        } finally {
            if (door != null) {
                door.close();
            }
            signaling.stop();
        }
    }

    private boolean lockScreenOn() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Reads the keyguard's enabled state through the shadow of a freshly made lock.
        return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void doorHangingUpEndsTheCallOnTheScreen() throws Exception {
        signIn("zhangwei", "123456");
        SignalingServer signaling = new SignalingServer().addAccount("zhangwei", "door-pass").start();
        DoorStation door = null;
        try {
            mainTabsOpen();
            door = DoorStation.call("door-2", "zhangwei");
            deliver("门口机来电", "2栋门口机呼叫您", doorCall("door-2", "2栋门口机", "door-pass"));
            Activity call = awaitStarted(VideoActivity.class);
            Backend.waitFor(() -> "门口机来电".equals(state(call)));
            call.findViewById(R.id.btnVideoAnswer).performClick();
            DoorStation d = door;
            Backend.waitFor(() -> d.chatStarted && "通话中".equals(state(call)));

            // The call lifted the lock screen; it stands again once the call screen is gone.
            assertFalse(lockScreenOn());
            // Here the door ends the call, and the app has to react on its own screen.
            door.hangUp();
            Backend.waitFor(call::isFinishing);
            assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
            assertEquals("通话结束", state(call));
            // The app leaves the signalling server after the call screen finishes.
            Backend.waitFor(() -> !signaling.isOnline("zhangwei"));
            // The lock-screen check below runs only once the call screen is destroyed.
            Host.destroy(call);
            assertTrue(lockScreenOn());
        } finally {
            if (door != null) {
                door.close();
            }
            signaling.stop();
        }
    }

    @Test
    public void callWithAWrongSignallingPasswordIsRefused() throws Exception {
        signIn("zhangwei", "123456");
        SignalingServer signaling = new SignalingServer().addAccount("zhangwei", "door-pass").start();
        try {
            mainTabsOpen();
            // "stale-pass" differs from the account's "door-pass", so the signalling login fails
            // and the screen closes with a toast.
            deliver("门口机来电", "1栋门口机呼叫您", doorCall("door-1", "1栋门口机", "stale-pass"));
            Activity call = awaitStarted(VideoActivity.class);
            Backend.waitFor(call::isFinishing);
            assertEquals("连接对讲服务器失败", ShadowToast.getTextOfLatestToast());
            // After a refused login the user must not stay online on the signalling server.
            assertFalse(signaling.isOnline("zhangwei"));
        } finally {
            signaling.stop();
        }
    }

    @Test
    public void doorCallWhileTheMainTabsAreClosedStartsTheAppInstead() throws Exception {
        signIn("zhangwei", "123456");
        // mainTabsOpen is not called and the stack is empty, so the service starts SplashActivity
        // instead of a call screen.
        deliver("门口机来电", "1栋门口机呼叫您", doorCall("door-1", "1栋门口机", "door-pass"));
        Intent splash = awaitStart(SplashActivity.class);
        assertNotNull(splash);
        // Only the splash starts, with no call screen after it.
        assertNull(shadowOf(app).getNextStartedActivity());
        // No door data: only a notification.
        manager.cancelAll();
        // Empty SignalingUserName and SignalingPassword mean no call can be set up from this push.
        deliver("门口机来电", "无信令账号", new JSONObject().put("doorId", "door-1").put("SignalingUserName", "")
                .put("SignalingPassword", ""));
        Backend.waitFor(() -> notifications.size() == 1);
    }

    @Test
    public void vendorClickOpensTheSplashThenTheScreenThePushNames() throws Exception {
        // Signed in before: the saved name and password and the accepted agreement.
        app.getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit().putBoolean("isrmb", true)
                .putString("name", "zhangwei").putString("pass", "123456").putInt("logintype", 2).commit();
        // The agreement counts as accepted, so the splash can go straight on to the saved login.
        SharedUtil.setAgreementVersion(app, "1");
        // An empty USERID makes the later value "1" come from the login the splash performs, not
        // from an earlier test.
        StaticBean.USERID = "";
        String body = new JSONObject().put("title", "您有新快递").put("text", "快递已到驿站")
                .put("extra", new JSONObject().put("MType", "3").put("MValue", "")).toString();
        // MipushTestActivity reads the same body format as the push service, stores it in
        // StaticBean.Pushbean and finishes itself.
        Activity click = Host.launch(new Intent(app, MipushTestActivity.class).putExtra("body", body));
        assertTrue(click.isFinishing());
        assertEquals("3", StaticBean.Pushbean.getMType());

        awaitStarted(SplashActivity.class);
        // The splash goes on to the main tabs; their start intent is kept so the tabs can be built
        // from it.
        Intent tabsIntent = awaitStart(TabMainActivity.class);
        assertEquals("1", StaticBean.USERID);
        // The main tabs come to the front and open the screen the push names.
        Activity tabs = Robolectric.buildActivity(TabMainActivity.class, tabsIntent).get();
        // Opens the screen that StaticBean.Pushbean names, with MType 3 leading to
        // DeliverListActivity.
        CommonUtils.PushToFunction(tabs);
        assertTrue(awaitStarted(DeliverListActivity.class) instanceof DeliverListActivity);
        // Once the push has been handled, its MType is cleared to null, so it does not open that
        // screen a second time.
        assertEquals(null, StaticBean.Pushbean.getMType());
    }
}
