/*
 * Drives the app from the manifest's launcher against one backend server for the whole class,
 * which is started before the first test and stopped after the last. Each test first sets what the
 * app reads on start (the agreement version and a saved login), then launches the launcher and
 * waits with nextScreen for the screen the app requests. It then checks static app state, toasts
 * and dialogs. After each test the @After step waits for pending replies and puts back the
 * server's version and the static upgrade flag, so a test that raises the version leaves no trace
 * in the next one.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import backend.BackendServer;

import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start from the manifest's launcher: consent, auto-login, version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void sameVersion() throws InterruptedException {
        // Lets replies still in flight arrive first, so none of them lands after the reset or
        // during the next test.
        Backend.settle();
        // 1.0 is the version under which sameVersionShowsNoPrompt expects no prompt;
        // newerVersionShowsTheUpdatePrompt changes it to 2.0.
        server.store.data.getAsJsonObject("version").addProperty("Ver", "1.0");
        // The app keeps the check's answer in a static field, which a new process would not have.
        StaticBean.NeedUpgrade = false;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void agreed() {
        // "1" is the value the consent dialog writes once it is accepted, as
        // firstStartAsksConsentThenOpensTheTabs checks, so launches after this call skip that
        // dialog.
        SharedUtil.setAgreementVersion(app(), "1");
    }

    private static void savedLogin(String name, String password) {
        // Writes the preferences the start sequence uses to sign in by itself: the remember flag,
        // the name, the password and login type 2. commit writes them synchronously, so they are
        // in place before the launcher starts.
        app().getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit()
                .putBoolean("isrmb", true).putString("name", name).putString("pass", password)
                .putInt("logintype", 2).commit();
    }

    /** Runs the app until it asks for another screen, and lets the host launch that one. */
    private static Activity nextScreen() throws InterruptedException {
        // The one-element array lets the lambda keep the activity it found, since a lambda cannot
        // assign a local variable.
        final Activity[] next = new Activity[1];
        Backend.waitFor(() -> (next[0] = Host.next()) != null);
        return next[0];
    }

    /** Opens a tab's page with the intent the tab host gives it (Robolectric runs no embedded activities). */
    private static Activity tab(Class<? extends Activity> page) {
        return Host.launch(new Intent(app(), page));
    }

    @Test
    public void firstStartAsksConsentThenOpensTheTabs() throws Exception {
        Activity splash = Host.launchLauncher();
        Backend.waitFor(() -> CommonUtils.InfoNoticeDialog != null && CommonUtils.InfoNoticeDialog.isShowing());
        // Confirming without ticking the box only shows a toast, and the agreement version read
        // with default "0" stays at that default.
        CommonUtils.tvConfirm.performClick();
        assertEquals("请阅读隐私政策并勾选已阅读", ShadowToast.getTextOfLatestToast());
        assertEquals("0", SharedUtil.getAgreementVersion(app(), "0"));

        CommonUtils.cb_DioNJ.setChecked(true);
        CommonUtils.tvConfirm.performClick();
        assertEquals("1", SharedUtil.getAgreementVersion(app(), "0"));
        // Once consent is given the splash finishes itself and the tab host is the next screen.
        // With no saved login the user id stays "0".
        assertTrue(splash.isFinishing());
        Activity tabs = nextScreen();
        assertTrue(tabs instanceof TabMainActivity);
        assertEquals("0", StaticBean.USERID);
        Activity home = tab(HomePageActivity.class);
        assertFalse(home.isFinishing());
    }

    @Test
    public void refusingConsentClosesTheApp() throws Exception {
        Activity splash = Host.launchLauncher();
        Backend.waitFor(() -> CommonUtils.InfoNoticeDialog != null && CommonUtils.InfoNoticeDialog.isShowing());
        CommonUtils.tvCancel.performClick();
        assertTrue(splash.isFinishing());
        // Refusing finishes the splash without asking for any other activity.
        assertNull(Host.next());
    }

    @Test
    public void savedPasswordSignsInWithoutTheLoginScreen() throws Exception {
        agreed();
        savedLogin("zhangwei", "123456");
        Host.launchLauncher();
        assertTrue(nextScreen() instanceof TabMainActivity);
        assertEquals("1", StaticBean.USERID);
        tab(HomePageActivity.class);
        // The home page stores the center menu in shared preferences once the server answers. The
        // Mine page is opened only after that and must then show the user's display name from the
        // backend.
        Backend.waitFor(() -> SharedUtil.getSharedCenterMenu(app(), null) != null);
        Activity mine = tab(MineActivityStandard.class);
        Backend.waitFor(() -> Host.texts(mine.getWindow().getDecorView()).contains("张伟"));
    }

    @Test
    public void wrongSavedPasswordOpensLogin() throws Exception {
        agreed();
        savedLogin("zhangwei", "wrong");
        Host.launchLauncher();
        Activity next = nextScreen();
        assertTrue(next instanceof LoginActivity);
        assertTrue(ShadowToast.showedToast("用户名或密码错误"));
    }

    @Test
    public void aSavedSignInTheServerFailsOnOpensLogin() throws Exception {
        agreed();
        savedLogin("lina", "654321");
        // The server fails on this user's record (HTTP 500): the request ends in an error.
        com.google.gson.JsonObject user = server.store.find("users", "UserName", "lina");
        // With CustomerName removed, the server fails on this record. The finally block puts the
        // field back, so the shared store stays whole for later tests even when an assertion
        // fails.
        com.google.gson.JsonElement name = user.remove("CustomerName");
        try {
            Host.launchLauncher();
            assertTrue(nextScreen() instanceof LoginActivity);
            assertTrue(ShadowToast.showedToast("登录失败"));
        } finally {
            user.add("CustomerName", name);
        }
    }

    @Test
    public void newerVersionShowsTheUpdatePrompt() throws Exception {
        agreed();
        server.store.data.getAsJsonObject("version").addProperty("Ver", "2.0");
        Host.launchLauncher();
        nextScreen();
        // NeedUpgrade is already set when the start sequence ends, but the prompt dialog only
        // appears after the home tab is opened.
        assertTrue(StaticBean.NeedUpgrade);
        tab(HomePageActivity.class);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionShowsNoPrompt() throws Exception {
        agreed();
        Host.launchLauncher();
        nextScreen();
        assertFalse(StaticBean.NeedUpgrade);
        tab(HomePageActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null latest dialog means none was ever created, and one that is not showing is an
        // earlier dialog; either case counts as no prompt.
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
