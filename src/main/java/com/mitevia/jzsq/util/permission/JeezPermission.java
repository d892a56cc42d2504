/*
 * Central helper for Android runtime permissions. It defines request codes and permission groups,
 * asks only for the permissions still missing on API 23 and above, checks single permissions and
 * opens this app's system settings page. It also shows a two-button dialog whose retry button asks
 * again for the shared currentRequestPermission and currentRequestCode. All state is static, so
 * every caller shares the current request, phone number, message, finish flag and callback.
 */
package com.mitevia.jzsq.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mitevia.jzsq.util.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class JeezPermission {
    public static final int MAIN_REQUEST_CODE = 10001;

    /**
     * The codes are consecutive offsets from MAIN_REQUEST_CODE, so each group's result can be told
     * apart in onRequestPermissionsResult.
     */
    public static final int CAMERA_REQUEST_CODE = MAIN_REQUEST_CODE + 1;//打开摄像头 10002

    public static final int LOCATION_REQUEST_CODE = MAIN_REQUEST_CODE + 2;//定位权限 10003

    public static final int CALL_PHONE_REQUEST_CODE = MAIN_REQUEST_CODE + 3;//电话权限 10004

    public static final int RECORD_AUDIO_REQUEST_CODE = MAIN_REQUEST_CODE + 4;//语音权限 10005

    public static final int STORAGE_REQUEST_CODE = MAIN_REQUEST_CODE + 5;//读写权限 10006

    public static final int SCAN_REQUEST_CODE = MAIN_REQUEST_CODE + 6;//扫描权限 10007

    public static final int PUNCH_REQUEST_CODE = MAIN_REQUEST_CODE + 7;// 10008

    /**
     * This group is the default value of currentRequestPermission.
     */
    public static String[] mainPermission = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };

    public static String[] callPhonePermissions = new String[]{
            Manifest.permission.CALL_PHONE
    };

    public static String[] recordAudioPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static String[] temp = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    //记录返回是否有权限的回调
    private static OnRequestCallBack onRequestCallBack;

    //当前请求权限的集合
    public static String[] currentRequestPermission = mainPermission;
    //当前请求权限的请求码
    public static int currentRequestCode = MAIN_REQUEST_CODE;

    //打电话需要一个电话号码
    private static String phoneNumber;

    private static String msg = "选择文件需要存储卡权限, 请授权";
    private static boolean isFinish = false;


    /**
     * 请求一些普通的权限
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        // Only permissions not yet granted are collected. If none are missing, no request is made,
        // so the system sends no result for this request code. The context must be an Activity
        // because of the cast. Below API 23 the method does nothing.
        List<String> requestPermissions = new ArrayList<>();
        //拒绝过或者暂时未处理
        if (Build.VERSION.SDK_INT >= 23) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(permissions[i]);
                }
            }
            if (requestPermissions.size() > 0) {
                ActivityCompat.requestPermissions((Activity) context, requestPermissions.toArray(new String[]{}), requestCode);
            }
        }
    }

    /**
     * 请求打电话的权限
     */
    public static void requestCallPhonePermissions(Context context, String permission, int requestCode, String phoneNumber) {
        //拒绝过或者暂时未处理
        if (Build.VERSION.SDK_INT >= 23) {
            // The number is stored on API 23 and above, even when the permission is already
            // granted. Below API 23 nothing is stored.
            int permission_call_phone = ContextCompat.checkSelfPermission(context, permission);
            if (permission_call_phone != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
            }
            JeezPermission.phoneNumber = phoneNumber;
        }
    }

    /**
     * 检测权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Below API 23, and whenever granted, this returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission_call_phone = ContextCompat.checkSelfPermission(context, permission);
            // Any result other than PERMISSION_GRANTED is treated as not granted.
            if (permission_call_phone == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * 打开手机设置
     */
    public static void gotoSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name points the settings screen at this
        // app's details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 警告弹窗的类型
     */
    public enum Type {
        /**
         * ENSURE gives Cancel and re-authorise buttons, SETTING gives Cancel and Settings, and
         * SETTING_AND_ENSURE puts Settings on the left and Confirm on the right.
         */
        ENSURE, SETTING, SETTING_AND_ENSURE
    }

    /**
     * 显示警告弹框
     *
     * @param type     弹出框的逻辑操作(去设置, 重新授权, 或者带上左边的)
     */
    public static void showTipsDialog(final Activity activity, final Type type, String tips) {
        // Passes true for isFinish, so the left button also finishes the activity.
        showTipsDialog(activity, type, tips, true);
    }

    /**
     * 显示警告弹框
     *
     * @param type     弹出框的逻辑操作(去设置, 重新授权, 或者带上左边的)
     * @param isFinish 左边的操作是否需要退出当前页面
     */
    public static void showTipsDialog(final Activity activity, final Type type, String tips, final boolean isFinish) {
        // The defaults match SETTING. The final else is reached only for a null type, which keeps
        // Cancel on the left and shows Confirm on the right.
        String rightBtnStr = "设置";
        String leftBtnStr = "取消";
        if (type == Type.SETTING) {
            rightBtnStr = "设置";
            leftBtnStr = "取消";
        } else if (type == Type.ENSURE) {
            leftBtnStr = "取消";
            rightBtnStr = "重新授权";
        } else if (type == Type.SETTING_AND_ENSURE) {
            leftBtnStr = "设置";
            rightBtnStr = "确定";
        } else {
            rightBtnStr = "确定";
        }
        // An anonymous CommonDialog subclass supplies the button actions. Each handler dismisses
        // the dialog before doing anything else.
        new CommonDialog(activity, tips, leftBtnStr, rightBtnStr) {

            @Override
            public void onBtnLeftClick() {
                dismiss();
                // With SETTING_AND_ENSURE and isFinish both true, the activity is finished and the
                // settings page is still opened from it.
                if (isFinish) activity.finish();
                if (type == Type.SETTING_AND_ENSURE) gotoSetting(activity);
            }

            @Override
            public void onBtnRightClick() {
                dismiss();
                // The retry uses the shared current permissions and request code, not the ones
                // that led to the dialog, so callers must set those fields first. With
                // SETTING_AND_ENSURE the right button only closes the dialog.
                if (type == Type.ENSURE) requestPermissions(activity, currentRequestPermission, currentRequestCode);
                if (type == Type.SETTING) gotoSetting(activity);
            }
        }.show();
    }

    /**
     * 自定义一个权限不够弹窗的提示信息和是否向下执行
     */
    public static void setMessage(String msg, boolean finish) {
        // Both values are static and stay in force for later calls until they are set again.
        JeezPermission.msg = msg;
        isFinish = finish;
    }

    /**
     * 权限请求成功之后的回调
     */
    public static void setOnRequestCallBack(OnRequestCallBack callBack) {
        // Only one callback is kept, and each call replaces the previous one.
        onRequestCallBack = callBack;
    }

    public interface OnRequestCallBack {
        void isGranted(boolean isGranted);
    }
}
