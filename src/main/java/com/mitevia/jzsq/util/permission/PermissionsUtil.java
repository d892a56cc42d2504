/*
 * Requests Android runtime permissions. If every permission is already held, the listener hears
 * permissionGranted at once, and a context that is not an Activity hears permissionDenied.
 * Otherwise a view-less RequestFragment is added to the Activity; it asks the system in onCreate,
 * reports the result to the listener, removes itself and may show a TipInfo dialog. The request
 * travels in plain fields set before the fragment is added, so a fragment the system recreates
 * finds them null and removes itself.
 */
package com.mitevia.jzsq.util.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mitevia.jzsq.util.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：已全部授权时直接回调 permissionGranted；否则通过一个不显示界面的 Fragment
 * 向系统申请，结果回调给 PermissionListener。被拒绝且 showTip 为 true 时弹出 TipInfo 的提示。
 */
public class PermissionsUtil {
	private static final String FRAGMENT_TAG = "PermissionsUtil.RequestFragment";
	private static final int REQUEST_CODE = 0x5A;

	/**
	 * 被拒绝时的提示文字
	 */
	public static class TipInfo {
		/** 被永久拒绝（不再询问）时的提示，引导用户去 设置-权限 中打开 */
		public String settingTip;
		/** 本次被拒绝时的提示 */
		public String deniedTip;

		public TipInfo(String settingTip, String deniedTip) {
			this.settingTip = settingTip;
			this.deniedTip = deniedTip;
		}
	}

	/** 是否已获得全部权限 */
	private static boolean hasPermission(Context context, String... permissions) {
		// Stops at the first permission not held; an empty array counts as all held.
		for (String permission : permissions) {
			if (!JeezPermission.checkPermission(context, permission)) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermission(Context context, PermissionListener listener, String[] permissions,
			boolean showTip, TipInfo tip) {
		if (hasPermission(context, permissions)) {
			listener.permissionGranted(permissions);
			return;
		}
		if (!(context instanceof Activity)) {
			// 只有 Activity 能向系统申请权限
			listener.permissionDenied(permissions);
			return;
		}
		Activity activity = (Activity) context;
		FragmentManager fm = activity.getFragmentManager();
		RequestFragment fragment = new RequestFragment();
		fragment.listener = listener;
		fragment.permissions = permissions;
		fragment.showTip = showTip;
		fragment.tip = tip;
		// commitAllowingStateLoss lets the fragment be added even after the Activity has saved its
		// state.
		fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	/**
	 * 不显示界面，只负责申请权限并接收结果，结束后把自己移除
	 */
	public static class RequestFragment extends Fragment {
		PermissionListener listener;
		String[] permissions;
		boolean showTip;
		TipInfo tip;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null) {
				// 被系统重建时没有请求信息，直接移除
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			// The answer comes back through onRequestPermissionsResult below, matched by this
			// request code.
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
			if (requestCode != REQUEST_CODE) {
				return;
			}
			final Activity activity = getActivity();
			List<String> denied = new ArrayList<String>();
			boolean neverAsk = false;
			for (int i = 0; i < perms.length; i++) {
				// A result array shorter than perms counts the missing entries as denied.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(perms[i]);
					// A denied permission that needs no rationale is treated as "don't ask again",
					// and that picks the settings dialog over the plain one.
					if (!shouldShowRequestPermissionRationale(perms[i])) {
						neverAsk = true;
					}
				}
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			// An empty perms array, which the system returns when the request is interrupted, is
			// reported as denied.
			if (perms.length > 0 && denied.isEmpty()) {
				listener.permissionGranted(permissions);
				return;
			}
			// The whole requested array is passed on denial, not only the permissions that were
			// refused.
			listener.permissionDenied(permissions);
			// The Activity was taken before the fragment removed itself, and the dialog is shown
			// only while that Activity is still alive.
			if (showTip && tip != null && activity != null && !activity.isFinishing()) {
				if (neverAsk) {
					new CommonDialog(activity, tip.settingTip, "取消", "设置") {
						@Override
						public void onBtnLeftClick() {
							dismiss();
						}

						@Override
						public void onBtnRightClick() {
							dismiss();
							JeezPermission.gotoSetting(activity);
						}
					}.show();
				} else {
					new CommonDialog(activity, tip.deniedTip, "取消", "确定") {
						@Override
						public void onBtnLeftClick() {
							dismiss();
						}

						@Override
						public void onBtnRightClick() {
							dismiss();
						}
					}.show();
				}
			}
		}
	}
}
