package com.lanvezo.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import backend.BackendServer;

import com.lanvezo.activity.R;
import com.lanvezo.view.PullToRefreshView;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.util.CommonUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screens from the start fit a phone of 360 by 740 dp: the walk goes from the launcher by touches at the
 * controls' places, and each screen it reaches shows every control it uses with a size and on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = ScreenFitTest.EmptyViewAnimator.class)
public class ScreenFitTest {
    /**
     * Robolectric's ViewAnimator divides by the child count when it flips; the platform's shows nothing on an
     * empty one, as the home page's notice ticker is until notices arrive.
     */
    @Implements(ViewAnimator.class)
    public static class EmptyViewAnimator extends ShadowViewAnimator {
        @RealObject
        private ViewAnimator animator;

        @Implementation
        @Override
        protected void showNext() {
            if (animator.getChildCount() > 0) {
                super.showNext();
            }
        }
    }

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void theScreensFromTheStartFitThePhoneAndTakeTouches() throws Exception {
        Host.launchLauncher();
        Backend.waitFor(() -> CommonUtils.InfoNoticeDialog != null && CommonUtils.InfoNoticeDialog.isShowing());
        assertFits("consent", CommonUtils.InfoNoticeDialog.getWindow().getDecorView());
        touch(CommonUtils.cb_DioNJ);
        assertTrue(CommonUtils.cb_DioNJ.isChecked());
        touch(CommonUtils.tvConfirm);
        Activity tabs = next(TabMainActivity.class);
        // The system's task list, which the door helper reads: the tabs are in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = tabs.getComponentName();
        shadowOf((ActivityManager) tabs.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Signed out, the Mine tab asks to sign in first.
        touch(tabs.findViewById(R.id.radio_button4));
        touch(next(RegisterDialog.class).findViewById(R.id.button));
        Activity login = next(LoginActivity.class);
        Backend.waitFor(() -> ((View) login.findViewById(R.id.cb_NJ)).isEnabled());
        ((EditText) login.findViewById(R.id.edtmail)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.edtpwd)).setText("123456");
        touch(login.findViewById(R.id.cb_NJ));
        assertTrue(((CheckBox) login.findViewById(R.id.cb_NJ)).isChecked());
        touch(button(login, "登录"));
        Backend.waitFor(login::isFinishing);

        touch(tabs.findViewById(R.id.radio_button0));
        assertEquals(TabMainActivity.TAB_HOME, TabMainActivity.mth.getCurrentTabTag());
        Activity home = tab(HomePageActivity.class);
        touch(home.findViewById(R.id.tvToNews));
        next(Home.class);
        touch(tabs.findViewById(R.id.radio_button4));
        assertEquals(TabMainActivity.TAB_MY, TabMainActivity.mth.getCurrentTabTag());
        tab(MineActivityStandard.class);
        touch(tabs.findViewById(R.id.radio_button1));
        assertEquals(TabMainActivity.TAB_SERVICE, TabMainActivity.mth.getCurrentTabTag());
        tab(ServiceActivity.class);
        touch(tabs.findViewById(R.id.radio_button3));
        next(Arrearage_Quiry.class);
    }

    /** Lets the host launch the screen the app asked for, and checks that it fits. */
    private static Activity next(Class<? extends Activity> screen) throws InterruptedException {
        Activity[] next = new Activity[1];
        Backend.waitFor(() -> (next[0] = Host.next()) != null);
        assertEquals(screen, next[0].getClass());
        return fits(next[0]);
    }

    /** Opens a tab's page with the intent the tab host gives it (Robolectric runs no embedded activities). */
    private static Activity tab(Class<? extends Activity> page) throws InterruptedException {
        return fits(Host.launch(new Intent(RuntimeEnvironment.getApplication(), page)));
    }

    private static Activity fits(Activity screen) throws InterruptedException {
        // the first replies fill the screen
        Backend.waitFor(() -> true);
        assertFits(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        return screen;
    }

    private static View button(Activity screen, String text) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Each control the screen shows has a size and lies on the screen, or in a view that scrolls it there. */
    private static void assertFits(String screen, View root) {
        List<String> faults = new ArrayList<>();
        collectFaults(root, Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels, faults);
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    private static void collectFaults(View view, int width, int height, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view instanceof TextView
                ? ((TextView) view).getText().length() > 0 || view instanceof EditText || view.isClickable()
                : view instanceof ImageView ? ((ImageView) view).getDrawable() != null
                : view.isClickable() && !(view instanceof ViewGroup);
        if (control) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId())
                    : view instanceof TextView ? ((TextView) view).getText().toString() : view.toString();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!scrolls(view) && (at[0] < 0 || at[1] < 0
                    || at[0] + view.getWidth() > width || at[1] + view.getHeight() > height)) {
                faults.add(name + " is off the screen");
            }
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFaults(group.getChildAt(i), width, height, faults);
            }
        }
    }

    private static boolean scrolls(View view) {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            // a pull-to-refresh view brings its header and footer onto the screen when pulled
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView
                    || p instanceof PullToRefreshView || p.getClass().getName().endsWith("ViewPager")) {
                return true;
            }
        }
        return false;
    }

    /** A finger's tap at the middle of the view, dispatched to its window as the screen would. */
    private static void touch(View view) throws InterruptedException {
        // a finger first scrolls the view onto the screen
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Backend.waitFor(() -> true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        Backend.waitFor(() -> true);
    }
}
