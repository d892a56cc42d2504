/*
 * Robolectric tests that drive the account screens through their real views against a test backend
 * started once for the class. They cover password, client-code, SMS, one-key and WeChat sign-in,
 * registration, password reset and change, profile edits, phone rebinding, log out, account
 * closing, settings, sharing, feedback and notices. Each test starts signed out through
 * StaticBean's static fields, types into fields and clicks buttons found by their text, then waits
 * with Backend.waitFor for the toast, screen or record that the app's asynchronous calls produce.
 * Tests read server.store directly to get sent codes, seed users and check saved data.
 */
package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.AccountMethods;
import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lanvezo.activity.R;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.AboutActivity;
import com.mitevia.jzsq.activity.Agreement;
import com.mitevia.jzsq.activity.ImproveAccount;
import com.mitevia.jzsq.activity.LoadGT;
import com.mitevia.jzsq.activity.LoadUrl;
import com.mitevia.jzsq.activity.LogOut;
import com.mitevia.jzsq.activity.SellingProjectActivity;
import com.mitevia.jzsq.activity.ServiceInfo;
import com.mitevia.jzsq.activity.SettingActivity;
import com.mitevia.jzsq.activity.SoftSuggestionActivity;
import com.mitevia.jzsq.service.CountService;
import com.lanvezo.view.SlipButton;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.RebindMobileNumberActivity;
import com.mitevia.jzsq.activity.RegisterActivity;
import com.mitevia.jzsq.activity.Register;
import com.mitevia.jzsq.activity.Retrieve_Pwd;
import com.mitevia.jzsq.activity.Revise_Pwd;
import com.mitevia.jzsq.activity.Set;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import org.json.JSONObject;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.lanvezo.view.SelectDialog;

/** Account and settings: sign in, passwords, profile, settings and log out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by every test; its store holds the users, client codes, codes sent and other records
     * the tests seed and check.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, so records one test adds or changes stay in place for
        // the tests after it.
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void signedOut() {
        // The splash screen marks the app started.
        AppStatusManager.getInstance().setAppStatus(2);
        // Points the app at the URL from its resources again, since the client-code test aims it
        // at a closed port for a while.
        StaticBean.URL = RuntimeEnvironment.getApplication().getString(R.string.URL);
        // A user id of "0" and an empty token are the signed-out state that the assertions compare
        // against.
        StaticBean.USERID = "0";
        StaticBean.UserToken = "";
        // Cleared here, so only openLogin sets it.
        StaticBean.FINISH = false;
    }

    /** Opens the login screen as the Mine page's login button does. */
    private static Activity openLogin() throws Exception {
        // logins is incremented here, while the tests that expect an automatic sign-in at launch
        // set it to 0 instead.
        LoginActivity.login = 1;
        LoginActivity.logins++;
        StaticBean.LOGINUP = true;
        StaticBean.FINISH = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity login = Host.launch(intent);
        // The sign-in options arrive first; the one-key stand-in then answers that no SIM signs in.
        Backend.waitFor(() -> "没有检测到SIM卡或获取本机号码失败".equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) login.findViewById(R.id.cb_NJ)).setChecked(true);
        return login;
    }

    /**
     * Clicks the first Button whose text matches exactly; when none matches, the test fails with
     * the text it looked for.
     */
    private static void click(Activity screen, String text) {
        // getTouchables lists only visible, clickable views, so a hidden button with the same text
        // is passed over.
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Polls until the latest toast has exactly this text. An earlier toast with the same text
     * still matches, which is why the one-key test resets toasts before it waits for the SIM
     * message again.
     */
    private static void waitToast(String text) throws InterruptedException {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app asks to start the given screen, and returns its intent. */
    private static Intent waitStarted(Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out.
        Intent[] found = new Intent[1];
        Backend.waitFor(() -> {
            Intent i;
            // Drains the queue of started activities, so intents for other screens started before
            // the wanted one are used up and a later wait will not see them.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Fills in the account and password and presses the login button without waiting; each caller
     * waits for the outcome it expects.
     */
    private static Activity passwordLogin(String name, String password) throws Exception {
        Activity login = openLogin();
        type(login, R.id.edtmail, name);
        type(login, R.id.edtpwd, password);
        click(login, "登录");
        return login;
    }

    @After
    public void repliesLand() throws InterruptedException {
        Backend.settle();
    }

    /**
     * With the password remembered by default, a password login sets the user's id, name and
     * client code, and the next launch of the login screen signs in by itself and opens the main
     * tabs.
     */
    @Test
    public void passwordLoginSignsInAndTheSavedPasswordSignsInAtTheNextStart() throws Exception {
        Activity login = passwordLogin("zhangwei", "123456");
        Backend.waitFor(login::isFinishing);
        assertEquals("1", StaticBean.USERID);
        assertEquals("张伟", StaticBean.NAME);
        assertEquals("100100000001", StaticBean.ClientCode);

        // The next start: the login screen signs in with the remembered password and opens the main tabs.
        StaticBean.USERID = "0";
        StaticBean.FINISH = false;
        LoginActivity.logins = 0;
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The imported TabMainActivity is the framework.common one; the other tests name the
        // framework.standard one in full.
        waitStarted(TabMainActivity.class);
        assertEquals("1", StaticBean.USERID);
    }

    /**
     * Unticking remember-password leaves isrmb false and no password saved. Once destroyed, the
     * login screen no longer has a receiver registered for "exit_login".
     */
    @Test
    public void aLoginNotRememberedKeepsNoPasswordAndTheClosedScreenHearsNoMore() throws Exception {
        Activity login = openLogin();
        // A single click unticks the box, which shows that remember-password starts on.
        login.findViewById(R.id.cbo_rem_pwd).performClick();
        type(login, R.id.edtmail, "zhangwei");
        type(login, R.id.edtpwd, "123456");
        click(login, "登录");
        Backend.waitFor(login::isFinishing);
        assertEquals("1", StaticBean.USERID);
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("longinvalue", 0);
        assertFalse(saved.getBoolean("isrmb", true));
        assertNull(saved.getString("pass", null));

        Host.destroy(login);
        shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(login, "exit_login");
    }

    /**
     * A wrong password keeps the login screen open and the user signed out, showing the server's
     * message. An empty password gets the app's own prompt.
     */
    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheAppsPrompt() throws Exception {
        Activity login = passwordLogin("zhangwei", "wrong");
        waitToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("0", StaticBean.USERID);

        type(login, R.id.edtpwd, "");
        click(login, "登录");
        waitToast("账号、密码不能为空！");
    }

    /**
     * Client-code sign-in: a code of the wrong length and an unknown code are refused, a
     * connection failure is reported and its dialog is closed, and 100100000003 signs in as user
     * 2. The main tabs then load the menus and community of that code.
     */
    @Test
    public void clientCodeLoginSignsInAsThatCodesUserWhoseHomeAndMineShowItsCommunity() throws Exception {
        SharedUtil.setIsCommonVersion(RuntimeEnvironment.getApplication(), false);
        Activity login = openLogin();
        click(login, "切换登录方式");
        assertEquals("账号登录", ((TextView) login.findViewById(R.id.txt_change)).getText().toString());
        // A four-digit code fails the length check, and a twelve-digit code that no user has gets
        // the not-found message.
        type(login, R.id.et_customnum, "1001");
        click(login, "登录");
        waitToast("您输入的客户号长度不规范");
        type(login, R.id.et_customnum, "999900000000");
        click(login, "登录");
        waitToast("客户号不存在");
        // With no server to answer, the wait ends and the failure is said.
        StaticBean.URL = "http://127.0.0.1:1/";
        click(login, "登录");
        waitToast("网络通信异常");
        // Whatever dialog the call showed last is closed again once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The real URL is restored before the successful attempt; @Before would restore it only
        // for the next test.
        StaticBean.URL = RuntimeEnvironment.getApplication().getString(R.string.URL);
        type(login, R.id.et_customnum, "100100000003");
        click(login, "登录");
        Backend.waitFor(login::isFinishing);
        assertEquals("2", StaticBean.USERID);
        assertEquals("李娜", StaticBean.NAME);
        // Back on the tabs, no community is stored: the home tab's menus come for the client code's, which 我的 shows.
        com.mitevia.jzsq.framework.standard.TabMainActivity tabs = (com.mitevia.jzsq.framework.standard.TabMainActivity)
                Host.launch(new Intent(RuntimeEnvironment.getApplication(), com.mitevia.jzsq.framework.standard.TabMainActivity.class));
        Activity home = HomeTest.tab(tabs, HomePageActivity.class);
        // Polled until both are set, since the home tab fills them in after its calls return.
        Backend.waitFor(() -> CommonUtils.getDefaultCommunityId(home) == 101 && SharedUtil.getSharedCenterMenu(home, null) != null);
        Activity mine = HomeTest.tab(tabs, MineActivityStandard.class);
        Backend.waitFor(() -> Host.texts(mine.getWindow().getDecorView()).contains("翠湖花园"));
    }

    /**
     * SMS login: a wrong code is refused, and the code sent to the phone signs in and cannot be
     * used again. The next start from the launcher signs in with the saved phone.
     */
    @Test
    public void smsCodeLoginSignsInWithTheSentCodeOnlyAndTheNextStartWithThePhone() throws Exception {
        Activity login = openLogin();
        type(login, R.id.edtmobile, "13800000001");
        login.findViewById(R.id.tvSendVerifyCode).performClick();
        // The code is read straight from the backend store instead of from an SMS.
        Backend.waitFor(() -> AccountMethods.lastCode(server.store, "13800000001") != null);
        String code = AccountMethods.lastCode(server.store, "13800000001");
        TextView send = login.findViewById(R.id.tvSendVerifyCode);
        // A label ending in "秒" shows that the send button's countdown has started.
        Backend.waitFor(() -> send.getText().toString().endsWith("秒"));

        // Picks a six-digit code certain to differ from the real one: 000000, or 111111 when
        // 000000 is the real code.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(login, R.id.etVerifyCode, wrong);
        click(login, "验证码登录");
        waitToast("验证码错误");
        assertEquals("0", StaticBean.USERID);

        type(login, R.id.etVerifyCode, code);
        click(login, "验证码登录");
        Backend.waitFor(login::isFinishing);
        assertEquals("1", StaticBean.USERID);
        // A code is used once.
        assertNull(AccountMethods.lastCode(server.store, "13800000001"));

        // The next start from the launcher signs in with the saved phone.
        StaticBean.USERID = "0";
        SharedUtil.setAgreementVersion(RuntimeEnvironment.getApplication(), "1");
        Host.launchLauncher();
        waitStarted(com.mitevia.jzsq.framework.standard.TabMainActivity.class);
        assertEquals("1", StaticBean.USERID);
    }

    /**
     * With no SIM and no WeChat installed, the one-key and WeChat buttons only show their toasts,
     * and neither signs in.
     */
    @Test
    public void oneKeyAndWeChatLoginLeaveTheUserOnTheLoginScreen() throws Exception {
        Activity login = openLogin();
        // openLogin already waited for the same SIM toast, so it is cleared and the wait below
        // must see a fresh one.
        ShadowToast.reset();
        click(login, "一键登录");
        waitToast("没有检测到SIM卡或获取本机号码失败");
        click(login, "微信登录");
        waitToast("你的设备没有安装微信，请先下载微信");
        assertFalse(login.isFinishing());
        assertEquals("0", StaticBean.USERID);
    }

    /** Signs in by the app's own UserLogin call and sets the state the login screen sets. */
    private static void signIn(String name, String password) throws Exception {
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "UserLogin",
                new JSONObject().put("LoginType", 2).put("UserName", name).put("Password", password).toString());
        JSONObject jb = new JSONObject(reply);
        // The raw reply serves as the assertion message, so a refused sign-in shows the server's
        // answer.
        assertEquals(reply, "true", jb.getString("IsSuccess"));
        StaticBean.USERID = jb.getString("UserId");
        StaticBean.UserToken = jb.getString("UserToken");
        StaticBean.LOGINBOO = true;
        StaticBean.NAME = jb.getString("CustomerName");
        StaticBean.PHONE = jb.getString("PhoneNum");
        StaticBean.ClientCode = jb.getString("ClientCode");
        // CountService keeps its own copy of the user id, which the notice test relies on.
        CountService.USERID = StaticBean.USERID;
        // The Mine tab reads the phone from GetUserInfo.
        StaticBean.USERPHONE = StaticBean.PHONE;
    }

    /**
     * Returns only ErrorMessage: "" means the password was accepted, and otherwise it is the
     * server's reason, such as "用户名或密码错误".
     */
    private static String loginReply(String name, String password) throws Exception {
        return new JSONObject(WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "UserLogin",
                new JSONObject().put("LoginType", 2).put("UserName", name).put("Password", password).toString()))
                .getString("ErrorMessage");
    }

    /**
     * A forgotten password is reset with the code sent to the phone, after the mismatch and
     * wrong-code checks, and then changed in the settings with the old password. The server
     * accepts only the latest password each time.
     */
    @Test
    public void forgottenPasswordIsResetWithTheCodeAndChangedWithTheOldOne() throws Exception {
        Activity login = openLogin();
        click(login, "忘记密码");
        Activity retrieve = Host.next();
        assertEquals(Retrieve_Pwd.class, retrieve.getClass());
        type(retrieve, R.id.edt1, "13900000002");
        retrieve.findViewById(R.id.btnyzm).performClick();
        Backend.waitFor(() -> AccountMethods.lastCode(server.store, "13900000002") != null);
        String code = AccountMethods.lastCode(server.store, "13900000002");
        type(retrieve, R.id.edt2, code.equals("000000") ? "111111" : "000000");
        type(retrieve, R.id.edt3, "lina2024");
        type(retrieve, R.id.edt4, "lina2025");
        click(retrieve, "确定");
        // The checks run in order: mismatched passwords are reported first, and the wrong code is
        // reported only once both passwords match.
        waitToast("两次密码不一致");
        type(retrieve, R.id.edt4, "lina2024");
        click(retrieve, "确定");
        waitToast("验证码错误");
        type(retrieve, R.id.edt2, code);
        click(retrieve, "确定");
        waitToast("密码重置成功！");
        assertTrue(retrieve.isFinishing());
        assertEquals("用户名或密码错误", loginReply("lina", "654321"));

        // Change it from the settings: a wrong old password is refused, the right one changes it.
        signIn("lina", "lina2024");
        Activity revise = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Revise_Pwd.class));
        type(revise, R.id.edt_pwds, "wrong1");
        type(revise, R.id.edt_revis_pwds, "newpass1");
        type(revise, R.id.edt_revis_afpwdsa, "newpass1");
        click(revise, "确定");
        waitToast("原密码错误");
        type(revise, R.id.edt_pwds, "lina2024");
        click(revise, "确定");
        waitToast("密码修改成功");
        // A successful change sends the user back to the login screen.
        waitStarted(LoginActivity.class);
        assertEquals("用户名或密码错误", loginReply("lina", "lina2024"));
        // An empty ErrorMessage means the new password signs in.
        assertEquals("", loginReply("lina", "newpass1"));
    }

    /**
     * The profile shows user 1's name and phone, and a phone number rebound with its code is saved
     * and shown again.
     */
    @Test
    public void profileShowsTheUserAndTheReboundPhoneIsSaved() throws Exception {
        try {
            // Runs inside try, so user 1's phone is put back even when an assertion fails.
            profile();
        } finally {
            // Other tests sign in with zhangwei's phone.
            server.store.find("users", "UserId", "1").addProperty("PhoneNum", "13800000001");
        }
    }

    private void profile() throws Exception {
        signIn("zhangwei", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Personal2.class);
        intent.putExtra("GradeName", "");
        Activity profile = Host.launch(intent);
        TextView phone = profile.findViewById(R.id.edtmobile);
        // The phone appears once the profile's user-info call returns.
        Backend.waitFor(() -> "13800000001".equals(phone.getText().toString()));
        assertEquals("张伟", ((TextView) profile.findViewById(R.id.tv_names)).getText().toString());

        // A new phone number is bound with the code sent to it.
        phone.performClick();
        Activity rebind = Host.next();
        assertEquals(RebindMobileNumberActivity.class, rebind.getClass());
        type(rebind, R.id.edtmobile, "13700000009");
        rebind.findViewById(R.id.tvSendVerifyCode).performClick();
        Backend.waitFor(() -> AccountMethods.lastCode(server.store, "13700000009") != null);
        type(rebind, R.id.etVerifyCode, AccountMethods.lastCode(server.store, "13700000009"));
        rebind.findViewById(R.id.layConfirm).performClick();
        waitToast("成功绑定新手机号");
        assertTrue(rebind.isFinishing());
        // Robolectric does not deliver the result on its own, so the rebind screen's result intent
        // is passed to the profile by hand.
        Intent result = shadowOf(rebind).getResultIntent();
        shadowOf(profile).receiveResult(rebind.getIntent(), Activity.RESULT_OK, result);
        assertEquals("13700000009", phone.getText().toString());

        // Shown again from the stand-in.
        Activity again = Host.launch(intent);
        TextView shown = again.findViewById(R.id.edtmobile);
        Backend.waitFor(() -> "13700000009".equals(shown.getText().toString()));
    }

    /**
     * A user seeded with no name can type one into the profile and save it. Saving without a
     * change is refused. Afterwards the name is read-only and the save button is gone.
     */
    @Test
    public void aUserWithoutANameSetsItInTheProfileAndSeesItAgain() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", "61");
        user.addProperty("UserName", "sunqi");
        user.addProperty("Password", "sq1234");
        user.addProperty("PhoneNum", "13500000061");
        user.addProperty("CustomerName", "");
        user.addProperty("Email", "sunqi@example.com");
        user.addProperty("HeadPortrait", "");
        user.addProperty("IsCompanyMember", false);
        user.add("ClientCodes", new com.google.gson.JsonArray());
        // Added straight to the backend's users list, with an empty CustomerName and no client
        // codes.
        server.store.list("users").add(user);
        signIn("sunqi", "sq1234");
        // signIn does not set these two fields, so they are cleared to match a user with no name.
        StaticBean.USERNAME = "";
        StaticBean.USERNECHEN = "";

        // The personal page's 个人资料 button opens the profile.
        Activity mine = Host.launch(new Intent(RuntimeEnvironment.getApplication(), com.mitevia.jzsq.activity.PersonalInfoActivity.class));
        click(mine, "个人资料");
        Activity profile = Host.next();
        assertEquals(Personal2.class, profile.getClass());
        TextView phone = profile.findViewById(R.id.edtmobile);
        Backend.waitFor(() -> "13500000061".equals(phone.getText().toString()));
        EditText name = profile.findViewById(R.id.tv_names);
        assertEquals("", name.getText().toString());
        // An editable name field and a visible save button mark a user whose name is not yet set.
        assertNotNull(name.getKeyListener());
        View save = profile.findViewById(R.id.tv_edit);
        assertEquals(View.VISIBLE, save.getVisibility());

        // Nothing changed: the app says so and sends nothing.
        save.performClick();
        waitToast("资料未修改");
        name.setText("孙七");
        save.performClick();
        waitToast("修改成功！");
        assertTrue(profile.isFinishing());
        // The backend record is the same JsonObject added above, so the saved change can be
        // checked on it directly.
        assertEquals("孙七", user.get("CustomerName").getAsString());
        assertEquals("13500000061", user.get("PhoneNum").getAsString());
        // The profile has no e-mail field: the saved address stays.
        assertEquals("sunqi@example.com", user.get("Email").getAsString());
        // The profile's result is handed back to the personal page by hand, and that page then
        // shows the new name.
        shadowOf(mine).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals("孙七", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());

        // Shown again from the stand-in; a name once set is read-only and the save button is gone.
        Activity again = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Personal2.class));
        EditText shown = again.findViewById(R.id.tv_names);
        Backend.waitFor(() -> "孙七".equals(shown.getText().toString()));
        // A null KeyListener means the field no longer accepts typed input.
        assertNull(shown.getKeyListener());
        assertEquals(View.GONE, again.findViewById(R.id.tv_edit).getVisibility());
    }

    /**
     * Logging out from the settings clears the remembered flag and the saved password and returns
     * to the login screen. The next start then opens the main tabs as a guest.
     */
    @Test
    public void logOutForgetsTheSavedPasswordAndTheNextStartIsAsGuest() throws Exception {
        Activity login = passwordLogin("zhangwei", "123456");
        Backend.waitFor(login::isFinishing);
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("longinvalue", 0);
        assertTrue(saved.getBoolean("isrmb", false));

        Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Set.class));
        click(settings, "退出登录");
        // The static CommonUtils.tvConfirm is clicked to confirm the log-out prompt.
        CommonUtils.tvConfirm.performClick();
        waitStarted(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(saved.getBoolean("isrmb", false));
        assertNull(saved.getString("pass", null));

        // The next start does not sign in: the app opens its main tabs as a guest.
        LoginActivity.logins = 0;
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        waitStarted(TabMainActivity.class);
        assertEquals("0", StaticBean.USERID);
        assertEquals("", StaticBean.UserToken);
    }

    /**
     * Logging out from the settings opened on the Mine tab leaves a guest. A guest's tap on that
     * tab asks to sign in, and a fresh start from the launcher stays signed out.
     */
    @Test
    public void logOutFromTheMineTabsSettingsLeavesAGuestAndTheNextStartOne() throws Exception {
        com.mitevia.jzsq.framework.standard.TabMainActivity tabs = HomeTest.startSignedIn("zhangwei", "123456");
        Activity home = HomeTest.tab(tabs, HomePageActivity.class);
        Backend.waitFor(() -> SharedUtil.getSharedCenterMenu(home, null) != null);
        // The top_img_back view on the Mine tab opens SettingActivity; its intent is caught below
        // and launched by hand.
        HomeTest.tab(tabs, MineActivityStandard.class).findViewById(R.id.top_img_back).performClick();
        Activity settings = Host.launch(waitStarted(SettingActivity.class));
        click(settings, "退出登录");
        CommonUtils.tvConfirm.performClick();
        Backend.waitFor(settings::isFinishing);
        // 我的 asks to sign in; a new start stays a guest.
        tabs.findViewById(R.id.radio_button4).performClick();
        // As a guest, the tab starts RegisterDialog instead of showing the page.
        waitStarted(RegisterDialog.class);
        Host.launchLauncher();
        waitStarted(com.mitevia.jzsq.framework.standard.TabMainActivity.class);
        assertFalse(CommonUtils.isLogin());
    }

    /** Registers a phone from the login screen's 注册 button with the code sent to it; returns the screen. */
    private static Activity register(String phone, String password) throws Exception {
        Activity login = openLogin();
        click(login, "注册");
        Activity register = Host.next();
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.edtmobile, phone);
        ((CheckBox) register.findViewById(R.id.cb_NJ)).setChecked(true);
        register.findViewById(R.id.tvSendVerifyCode).performClick();
        Backend.waitFor(() -> AccountMethods.lastCode(server.store, phone) != null);
        type(register, R.id.etVerifyCode, AccountMethods.lastCode(server.store, phone));
        type(register, R.id.edtpwd, password);
        type(register, R.id.edtafpwd, password);
        // Returns straight after pressing the button; callers wait for the toast, dialog or next
        // screen they expect.
        click(register, "注册");
        return register;
    }

    /** The login screen the registration opens, filled with the new account: its 登录 signs in. */
    private static void signInAfterRegistering(String phone) throws Exception {
        // The registration starts the login screen with the new phone in its "name" extra.
        Intent intent = waitStarted(LoginActivity.class);
        assertEquals(phone, intent.getStringExtra("name"));
        Activity login = Host.launch(intent);
        // Waits for ll_SY to show before ticking cb_NJ and pressing the login button.
        Backend.waitFor(() -> login.findViewById(R.id.ll_SY).getVisibility() == View.VISIBLE);
        ((CheckBox) login.findViewById(R.id.cb_NJ)).setChecked(true);
        click(login, "登录");
        Backend.waitFor(login::isFinishing);
    }

    /**
     * A phone registered with its code signs in afterwards, with that phone's single client code
     * and name.
     */
    @Test
    public void registeringAPhoneWithTheCodeSignsInWithItsClientCode() throws Exception {
        Activity register = register("13700000003", "wangfang1");
        waitToast("恭喜您，注册成功!");
        Backend.waitFor(register::isFinishing);
        signInAfterRegistering("13700000003");
        assertEquals("13700000003", StaticBean.PHONE);
        // The property's one client code of this phone is bound at once.
        assertEquals("100100000005", StaticBean.ClientCode);
        assertEquals("王芳", StaticBean.NAME);
    }

    /**
     * An already registered phone is refused at the send-code step. For a new phone, mismatched
     * passwords are reported before a wrong code, and no user is created.
     */
    @Test
    public void aRegisteredPhoneOrAWrongCodeIsRefused() throws Exception {
        Activity login = openLogin();
        click(login, "注册");
        Activity register = Host.next();
        ((CheckBox) register.findViewById(R.id.cb_NJ)).setChecked(true);
        type(register, R.id.edtmobile, "13800000001");
        register.findViewById(R.id.tvSendVerifyCode).performClick();
        waitToast("该手机号已注册");

        type(register, R.id.edtmobile, "13600000001");
        register.findViewById(R.id.tvSendVerifyCode).performClick();
        Backend.waitFor(() -> AccountMethods.lastCode(server.store, "13600000001") != null);
        String code = AccountMethods.lastCode(server.store, "13600000001");
        type(register, R.id.etVerifyCode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.edtpwd, "secret1");
        type(register, R.id.edtafpwd, "secret2");
        click(register, "注册");
        waitToast("两次输入的密码不相同");
        type(register, R.id.edtafpwd, "secret1");
        click(register, "注册");
        waitToast("验证码错误");
        assertFalse(register.isFinishing());
        // No user record was created for the new phone.
        assertNull(server.store.find("users", "PhoneNum", "13600000001"));
    }

    /**
     * A phone with two client codes gets a picker after registering. Choosing the second binds
     * that code, which the next sign-in uses along with its community's title.
     */
    @Test
    public void aPhoneWithSeveralClientCodesPicksOneAndIsBoundToIt() throws Exception {
        // The property holds two client codes of this phone in two communities.
        for (String[] c : new String[][] {{"100100000008", "101", "1001", "5008"}, {"100200000009", "102", "2001", "5009"}}) {
            JsonObject code = new JsonObject();
            code.addProperty("ClientCode", c[0]);
            code.addProperty("Name", "赵强");
            code.addProperty("Phone", "13600000008");
            code.addProperty("IDNumber", "440301198808084567");
            code.addProperty("CommunityID", Integer.parseInt(c[1]));
            com.google.gson.JsonArray houses = new com.google.gson.JsonArray();
            houses.add(Integer.parseInt(c[2]));
            code.add("Houses", houses);
            code.addProperty("PeopleType", "1");
            code.addProperty("PeopleID", c[3]);
            server.store.list("propertyClientCodes").add(code);
        }
        register("13600000008", "zhaoqiang");
        // With two codes on the phone, the app opens a SelectDialog to choose one.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog);
        android.app.Dialog pick = ShadowDialog.getLatestDialog();
        ListView list = pick.findViewById(R.id.formcustomspinner_list);
        assertEquals(2, list.getAdapter().getCount());
        // Items read as the name with the code in full-width parentheses; item 1 is the second
        // seeded code, in community 102.
        assertEquals("赵强（100200000009）", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        waitToast("客户号绑定成功");
        signInAfterRegistering("13600000008");
        assertEquals("100200000009", StaticBean.ClientCode);
        // TITLE holds the community name of the chosen code.
        assertEquals("金桂苑", StaticBean.TITLE);
    }

    /**
     * The older register form loads its city, area and community lists and registers with the
     * first of each. The stored user then carries their ids.
     */
    @Test
    public void theRegisterFormLoadsItsPlacesAndRegistersWithThePickedCommunity() throws Exception {
        Activity register = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Register.class));
        android.widget.Spinner cities = register.findViewById(R.id.spinnercity);
        android.widget.Spinner areas = register.findViewById(R.id.spinnerarea);
        android.widget.Spinner communities = register.findViewById(R.id.spinnercommunity);
        // Waits for the community adapter before reading the first item of all three spinners.
        Backend.waitFor(() -> communities.getAdapter() != null);
        assertEquals("深圳", cities.getAdapter().getItem(0));
        assertEquals("福田区", areas.getAdapter().getItem(0));
        assertEquals("翠湖花园", communities.getAdapter().getItem(0));
        type(register, R.id.edtnames, "liming");
        type(register, R.id.edtname, "李明");
        type(register, R.id.edtmobile, "13600000009");
        type(register, R.id.edtpwd, "abc123");
        type(register, R.id.edtafpwd, "abc123");
        // Pressing Enter on the confirm-password field submits the form; no button is clicked.
        register.findViewById(R.id.edtafpwd).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        waitToast("恭喜您，注册成功");
        JsonObject user = server.store.find("users", "UserName", "liming");
        // The first city, area and community in the spinners are stored as ids 1, 11 and 101.
        assertEquals("1", user.get("CityId").getAsString());
        assertEquals("11", user.get("AreaId").getAsString());
        assertEquals("101", user.get("CommunityId").getAsString());
    }

    /**
     * The settings switch stops and starts CountService. The service's first poll keeps the
     * server's time, a notice published after it arrives as one notification, and opening that
     * notification shows the notice and clears it.
     */
    @Test
    public void theNoticeSwitchRunsTheServiceWhoseNewNoticesOpenTheirPage() throws Exception {
        signIn("zhangwei", "123456");
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity settings = Host.launch(new Intent(app, SettingActivity.class));
        // Opening the settings screen starts CountService for the signed-in user.
        assertEquals(CountService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SlipButton notices = settings.findViewById(R.id.main_myslipswitch);
        assertTrue(notices.isChecked());
        // Switching off stops the service and stores isFirstIns false in "two"; switching on again
        // starts it.
        notices.performClick();
        assertEquals(CountService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("two", 0).getBoolean("isFirstIns", true));
        notices.performClick();
        assertEquals(CountService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service's poll (every five minutes): the first asks from now on and keeps the server's time.
        org.robolectric.android.controller.ServiceController<CountService> service = Robolectric.buildService(CountService.class).create();
        SharedPreferences last = app.getSharedPreferences("enddate", 0);
        service.get().getMsg();
        // isrmb in "enddate" becomes true once the first poll has stored the server's time.
        Backend.waitFor(() -> last.getBoolean("isrmb", false));
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // The property publishes a notice; the next poll brings it as a notification.
        JsonObject notice = new JsonObject();
        notice.addProperty("ContentID", 399);
        notice.addProperty("CommunityID", 101);
        notice.addProperty("TypeName", "tzgg");
        notice.addProperty("CategoryName", "通知公告");
        notice.addProperty("Title", "消防演练通知");
        notice.addProperty("Content", "<p>本周六上午小区消防演练。</p>");
        notice.addProperty("BriefContent", "本周六上午小区消防演练。");
        // Dated one second from now in the /Date(ms+0800)/ form, so it is newer than the time the
        // first poll kept.
        notice.addProperty("Date", "/Date(" + (System.currentTimeMillis() + 1000) + "+0800)/");
        notice.addProperty("PicUrl", "");
        notice.addProperty("HitCount", 0);
        notice.addProperty("IsActivity", false);
        notice.addProperty("ActivityBeginTime", "");
        notice.addProperty("ActivityEndTime", "");
        server.store.list("news").add(notice);
        service.get().getMsg();
        Backend.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        // Asked again, nothing is new.
        service.get().getMsg();
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent holds the intent that opens ServiceInfo for this
        // notice.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ServiceInfo.class.getName(), open.getComponent().getClassName());
        Activity page = Host.launch(open);
        TextView title = page.findViewById(R.id.homeinfotitle);
        Backend.waitFor(() -> "消防演练通知".equals(title.getText().toString()));
        // Opening the notice page clears its notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        service.destroy();
    }

    /**
     * The settings clean the picture cache, report whether a newer version exists, open About and
     * its service protocol page, and open the two agreements by type.
     */
    @Test
    public void settingsCleanTheCacheCheckForUpdatesAndOpenAboutAndAgreements() throws Exception {
        signIn("zhangwei", "123456");
        Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // A file is written under savePath so that cleaning has something to remove.
        java.io.File cache = new java.io.File(CommonUtils.savePath);
        cache.mkdirs();
        java.nio.file.Files.write(new java.io.File(cache, "pic.jpg").toPath(), new byte[] {1, 2, 3});
        settings.findViewById(R.id.layCleanCache).performClick();
        CommonUtils.tvConfirm.performClick();
        waitToast("清理缓存成功");
        // Cleaning removes the directory itself, not only the files in it.
        assertFalse(cache.exists());

        // The same version as the stand-in's: nothing to update; a newer one there: the prompt.
        click(settings, "检查更新");
        waitToast("此版本为最新版本");
        JsonObject version = server.store.data.getAsJsonObject("version");
        // A higher Ver than the app's triggers the update prompt; the finally block puts back 1.0
        // for the tests that follow.
        version.addProperty("Ver", "1.1");
        try {
            click(settings, "检查更新");
            Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("发现新版本，是否立即更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            version.addProperty("Ver", "1.0");
        }

        click(settings, "关于我们");
        Activity about = Host.next();
        assertEquals(AboutActivity.class, about.getClass());
        about.findViewById(R.id.layServiceProtocol).performClick();
        Activity protocol = Host.next();
        assertEquals(SellingProjectActivity.class, protocol.getClass());
        // The protocol page loads ServiceProtocol.html under the baseurl resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.baseurl) + "ServiceProtocol.html",
                shadowOf((android.webkit.WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());

        settings.findViewById(R.id.tv_NJuserYS).performClick();
        Intent agreement = waitStarted(Agreement.class);
        // tv_NJuserYS opens Agreement with Type 1, and tv_NJYS opens it with Type 2.
        assertEquals(1, agreement.getIntExtra("Type", 0));
        settings.findViewById(R.id.tv_NJYS).performClick();
        assertEquals(2, waitStarted(Agreement.class).getIntExtra("Type", 0));
    }

    /**
     * Sharing from the settings reaches the share screen, where WeChat and QQ sharing are each
     * refused with a toast because neither app is installed.
     */
    @Test
    public void sharingTheAppIsRefusedAsNeitherWeChatNorQqIsInstalled() throws Exception {
        signIn("zhangwei", "123456");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The user has granted all-files access, which the screen asks for before writing the picture.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE);
        // Grants the all-files access through AppOps for the app's own uid and package.
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        Activity settings = Host.launch(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.layShare).performClick();
        Activity share = Host.next();
        share.findViewById(R.id.tvWebChatShare).performClick();
        waitToast("没有安装微信");
        share.findViewById(R.id.tvQQShare).performClick();
        waitToast("没安装QQ或分享失败");
    }

    /**
     * Feedback needs a type and a well-formed e-mail address. A valid entry is stored on the
     * backend with its type and the signed-in user's id.
     */
    @Test
    public void feedbackIsCheckedAndSent() throws Exception {
        signIn("zhangwei", "123456");
        Activity common = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Set.class));
        common.findViewById(R.id.laySoftSuggestion).performClick();
        Activity feedback = Host.next();
        assertEquals(SoftSuggestionActivity.class, feedback.getClass());
        click(feedback, "提交");
        // Nothing is chosen yet, so the first check to fail is the feedback type.
        waitToast("意见类型不能为空");
        feedback.findViewById(R.id.tvSmoothLess).performClick();
        type(feedback, R.id.etSuggestionContent, "缴费页面打开有点慢");
        type(feedback, R.id.etEmailAdd, "zhangwei@");
        click(feedback, "提交");
        // "zhangwei@" has no domain, so the e-mail format check fails.
        waitToast("邮箱格式不正确");
        type(feedback, R.id.etEmailAdd, "zhangwei@example.com");
        click(feedback, "提交");
        waitToast("意见提交成功");
        assertTrue(feedback.isFinishing());
        JsonObject sent = server.store.find("opinions", "Content", "缴费页面打开有点慢");
        // Tapping tvSmoothLess stores the feedback type as 2.
        assertEquals(2, sent.get("Type").getAsInt());
        assertEquals("1", sent.get("UserId").getAsString());

    }

    /** Confirms closing the account on the LogOut screen; returns the code the SMS brings once its dialog shows. */
    private static String askCode(Activity close) throws InterruptedException {
        click(close, "注销帐号");
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        // Waits until a new dialog, a LogOutDialog, has replaced the confirmation.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof com.lanvezo.view.LogOutDialog);
        // The code sent to USERPHONE, which signIn set to the user's phone.
        return AccountMethods.lastCode(server.store, StaticBean.USERPHONE);
    }

    /**
     * Closing a seeded account requires ticking the notes and entering the SMS code. A wrong code
     * leaves the account working, and the right one signs the user out and makes the server refuse
     * that account from then on.
     */
    @Test
    public void aClosedAccountCannotSignInAgain() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", "60");
        user.addProperty("UserName", "zhaoliu");
        user.addProperty("Password", "zl1234");
        user.addProperty("PhoneNum", "13500000006");
        user.addProperty("CustomerName", "赵六");
        user.addProperty("Email", "");
        user.addProperty("HeadPortrait", "");
        user.addProperty("IsCompanyMember", false);
        user.add("ClientCodes", new com.google.gson.JsonArray());
        server.store.list("users").add(user);
        signIn("zhaoliu", "zl1234");

        Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        settings.findViewById(R.id.layLogOut).performClick();
        Activity close = Host.next();
        assertEquals(LogOut.class, close.getClass());
        android.webkit.WebView notes = close.findViewById(R.id.info);
        // The closing notes are loaded into the WebView as HTML data with a base URL.
        Backend.waitFor(() -> shadowOf(notes).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("帐号注销须知"));
        click(close, "注销帐号");
        // With cb_TS unticked, the close button only asks the user to read and tick the notes.
        waitToast("请查看帐号注销须知并勾选底部按钮");
        ((CheckBox) close.findViewById(R.id.cb_TS)).setChecked(true);
        String code = askCode(close);
        android.app.Dialog enter = ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        enter.findViewById(R.id.btn_dialog_ok).performClick();
        waitToast("验证码错误");
        assertFalse(close.isFinishing());
        // After the wrong code the account still works: its password signs in.
        assertEquals("", loginReply("zhaoliu", "zl1234"));

        // A new code, the right one this time.
        code = askCode(close);
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_code)).setText(code);
        again.findViewById(R.id.btn_dialog_ok).performClick();
        waitToast("注销成功");
        assertTrue(close.isFinishing());
        assertEquals("0", StaticBean.USERID);
        assertFalse(CommonUtils.isLogin());
        // From now on the server refuses the closed account by name.
        assertEquals("该账号已注销", loginReply("zhaoliu", "zl1234"));
    }

    /**
     * A phone registered with no client code is offered to complete the account at login. A taken
     * user name is refused there, and the new name, password and e-mail are saved.
     */
    @Test
    public void aNewCustomerCompletesTheAccountAndSignsInWithTheNewName() throws Exception {
        // Registered by phone with no client code: the login proposes completing the account.
        register("13500000007", "first123");
        Intent intent = waitStarted(LoginActivity.class);
        Activity login = Host.launch(intent);
        Backend.waitFor(() -> login.findViewById(R.id.ll_SY).getVisibility() == View.VISIBLE);
        ((CheckBox) login.findViewById(R.id.cb_NJ)).setChecked(true);
        click(login, "登录");
        // The offer appears as an AlertDialog, and its positive button starts ImproveAccount.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity improve = Host.launch(waitStarted(ImproveAccount.class));
        assertEquals(ImproveAccount.class, improve.getClass());
        type(improve, R.id.edtnames, "zhangwei");
        type(improve, R.id.edtpwd, "second123");
        type(improve, R.id.edtafpwd, "second123");
        type(improve, R.id.edtmail, "new@example.com");
        click(improve, "提交");
        // The user name zhangwei already exists on the backend.
        waitToast("该用户名已存在");
        type(improve, R.id.edtnames, "wangwu");
        click(improve, "提交");
        waitToast("恭喜您，完善账号信息成功");
        assertTrue(improve.isFinishing());
        assertEquals("", loginReply("wangwu", "second123"));
        // The e-mail entered on the completion screen is saved on the new user.
        assertEquals("new@example.com", server.store.find("users", "UserName", "wangwu").get("Email").getAsString());
    }

    /**
     * The web pages build their addresses from server data: the profile page adds a login ticket
     * after the user id, and the chat page carries the user id and community.
     */
    @Test
    public void webPagesGetTheLoginTicketAndTheChatAddressFromTheServer() throws Exception {
        signIn("zhangwei", "123456");
        // Set from resources because LoadUrl builds its address from it and signIn leaves it
        // unset.
        StaticBean.baseurl1 = RuntimeEnvironment.getApplication().getString(R.string.baseurl);
        // As the Mine page's 完善信息 row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadUrl.class);
        intent.putExtra("loadType", "");
        intent.putExtra("Tital", "完善信息");
        intent.putExtra("Url", "jump_81.html?uid=");
        Activity page = Host.launch(intent);
        android.webkit.WebView web = page.findViewById(R.id.info1);
        Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address gets uid= followed by user id 1, a dash and the server's numeric ticket.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/jump_81\\.html\\?uid=1-\\d+"));

        Activity chat = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadGT.class));
        android.webkit.WebView chatWeb = chat.findViewById(R.id.info1);
        Backend.waitFor(() -> shadowOf(chatWeb).getLastLoadedUrl() != null);
        // The chat address carries user 1 and community 101.
        assertEquals("http://127.0.0.1:18080/chat.html?UserId=1&CommunityID=101", shadowOf(chatWeb).getLastLoadedUrl());
    }
}
