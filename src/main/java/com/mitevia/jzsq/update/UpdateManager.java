/*
 * Drives an app update from prompt to installer. checkUpdateInfo shows the notice dialog, and its
 * confirm button opens a progress dialog and starts downApkRunnable on a new thread. That thread
 * reports progress, completion or failure to mHandler on the main looper, which updates the
 * dialog, launches the installer or shows an error. The worker and the UI share interceptFlag for
 * cancelling and apkFile for the finished download.
 */
package com.mitevia.jzsq.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示有新版本，用户同意后在后台线程下载安装包（显示进度），下载完成后打开系统安装界面。
 * updateFlag 为 1 时强制更新（不能取消），为 11 时可选更新（可以“以后再说”或取消下载）。
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/** 强制更新 */
	public static final int FLAG_FORCED = 1;
	/** 非强制更新 */
	public static final int FLAG_OPTIONAL = 11;

	/**
	 * Message codes for mHandler; DOWN_UPDATE carries the percentage in arg1.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private final Context mContext;
	/** 安装包下载地址 */
	private final String apkUrl;
	private final int updateFlag;

	private ProgressDialog downloadDialog;
	private File apkFile;
	/** 用户取消下载 */
	private volatile boolean interceptFlag = false;

	/**
	 * Bound to the main looper so the worker thread can post results while every dialog and toast
	 * call runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				if (downloadDialog != null) {
					// Switches from the indeterminate bar shown at the start to the real
					// percentage; if the server sends no length, no progress message ever comes
					// and the bar stays indeterminate.
					downloadDialog.setIndeterminate(false);
					downloadDialog.setProgress(msg.arg1);
				}
				break;
			case DOWN_OVER:
				dismissDownloadDialog();
				installApk();
				break;
			case DOWN_ERROR:
				dismissDownloadDialog();
				Toast.makeText(mContext, "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
				// For an optional update the flow ends after the toast.
				if (isForced()) {
					// 强制更新：下载失败后重新提示，只能继续更新
					showNoticeDialog();
				}
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl, int updateFlag) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.updateFlag = updateFlag;
	}

	/** 弹出更新提示 */
	public void checkUpdateInfo() {
		showNoticeDialog();
	}

	private boolean isForced() {
		return updateFlag == FLAG_FORCED;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(isForced() ? "发现新版本，需要更新后才能继续使用" : "发现新版本，是否立即更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (!isForced()) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		// The forced notice cannot be closed by Back or by an outside tap, so updating is the only
		// way forward.
		builder.setCancelable(!isForced());
		builder.create().show();
	}

	private void showDownloadDialog() {
		// Reset on every attempt, so a cancel from an earlier download does not stop a retry at
		// once.
		interceptFlag = false;
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setIndeterminate(true);
		// Not cancelable even for optional updates: the Cancel button is the only exit, because it
		// also sets interceptFlag for the worker.
		downloadDialog.setCancelable(false);
		if (!isForced()) {
			downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					interceptFlag = true;
					dialog.dismiss();
				}
			});
		}
		downloadDialog.show();
		// The network and file work run off the main thread, and their results come back only
		// through mHandler.
		new Thread(downApkRunnable).start();
	}

	private void dismissDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		downloadDialog = null;
	}

	/** 下载安装包到 App 的外部文件目录（Download）下 */
	private final Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			File target = null;
			try {
				// getExternalFilesDir returns null when external storage is not available; that
				// case becomes an IOException and takes the DOWN_ERROR path.
				File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				if (dir == null) {
					throw new IOException("external files dir unavailable");
				}
				if (!dir.exists() && !dir.mkdirs()) {
					throw new IOException("cannot create " + dir);
				}
				// The name is fixed per package, so each download overwrites the previous file.
				target = new File(dir, mContext.getPackageName() + "_update.apk");

				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// getResponseCode sends the request; any final status other than 200 counts as a
				// failure.
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + apkUrl);
				}
				// -1 when the server sends no length; then the length > 0 test below skips all
				// progress reporting.
				long length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					long count = 0;
					int lastProgress = -1;
					int n;
					// interceptFlag is checked before each read, so a cancel stops the loop after
					// the read in progress, at most one 8192-byte buffer later.
					while (!interceptFlag && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Computed in long so that count * 100 cannot overflow on large files;
							// for example 3,000,000 of 12,000,000 bytes gives 300,000,000 /
							// 12,000,000 = 25.
							int progress = (int) (count * 100 / length);
							// Only a changed percentage is posted, so the main thread gets about
							// one message per percent instead of one per buffer.
							if (progress != lastProgress) {
								lastProgress = progress;
								mHandler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
							}
						}
					}
				} finally {
					// The finally closes the file and the stream even when a read or write throws,
					// before the cancel check or the catch runs.
					out.close();
					in.close();
				}
				// Reached when the loop ended because of a cancel; the partial file must not be
				// handed to the installer.
				if (interceptFlag) {
					// 用户取消了下载，删掉不完整的文件
					target.delete();
					return;
				}
				// Written here on the worker thread and read by installApk on the main thread once
				// DOWN_OVER is handled.
				apkFile = target;
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (IOException e) {
				Log.e(TAG, "download " + apkUrl + " failed", e);
				if (target != null) {
					target.delete();
				}
				// After a cancel the user has already closed the dialog, so no error toast or
				// retry prompt is shown.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/**
	 * 打开系统安装界面。PolyApplication 设置了空的 VmPolicy，所以这里可以直接用 file:// 的 Uri。
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type routes the intent to the system package installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the intent start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
