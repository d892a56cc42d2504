/*
 * Reports whether runtime permissions are missing. It checks against the application context, so
 * an instance holds no reference to the activity that created it.
 */
package com.mitevia.jzsq.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class JeezPermissionChecker {
    /**
     * 上下文
     */
    private final Context mContext;

    public JeezPermissionChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 检测是否有权限
     *
     * @return true : 需要申请权限
     * false : 不需要申请权限
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first missing permission and returns true. An empty argument list returns
        // false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否有权限
     *
     * @return 是否缺少该权限
     */
    public boolean lacksPermission(String permission) {
        // Only PERMISSION_DENIED counts as lacking the permission.
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
