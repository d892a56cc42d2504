/*
 * Gives access to the application context and its resources, and throttles repeated clicks with
 * one timestamp that all callers share.
 */
package com.mitevia.jzsq.util;

import android.content.Context;
import android.content.res.Resources;

import com.mitevia.jzsq.activity.PolyApplication;

public class UIUtils {
    private static volatile long lastClickTime;

    public static Context getContext() {
        return PolyApplication.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 防止连续多次点击
     *
     * @param ms 至少需要隔多少毫秒
     * @return 不满足间隔时返回true, 否则返回false
     */
    public synchronized static boolean isFastClick(int ms) {
        long time = System.currentTimeMillis();
        // Only an accepted click updates the stored time. With ms 500, clicks at 1000, 1300 and
        // 1600 return false, true, false, because 1600 is measured from 1000 and not from 1300.
        if (time - lastClickTime < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
