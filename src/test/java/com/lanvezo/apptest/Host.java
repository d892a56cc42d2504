package com.lanvezo.apptest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.lanvezo.activity.R;

import com.mitevia.jzsq.activity.opendoor.BluetoothLeService;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part under Robolectric: it launches the activities the app starts, as the system would, and
 * reads what a screen shows.
 */
public final class Host {
    private Host() {
    }

    /** Launches the manifest's launcher activity. */
    public static Activity launchLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    public static Activity launch(Intent intent) {
        bindable(BluetoothLeService.class);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys a screen as the system does once it has finished. */
    public static void destroy(Activity activity) {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Lets the app bind its own service, as the system would: the host creates it and hands its binder over. */
    public static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, type);
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(intent));
    }

    /** Launches the next activity the app asked to start, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** The texts a window shows, in view order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Signs in by the app's UserLogin call and keeps what LoginActivity and the splash keep. */
    public static void signIn(String name, String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StaticBean.URL = ctx.getString(R.string.URL);
        String reply = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "UserLogin",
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
}
