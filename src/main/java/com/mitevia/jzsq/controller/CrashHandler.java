/*
 * Installs itself as the default uncaught-exception handler, logs a report with the app version,
 * device, thread name and stack trace, and then passes the exception on to the handler that was
 * installed before. init must run before this has any effect, and it must set mContext, because
 * collectCrashInfo reads the package through it.
 */
package com.mitevia.jzsq.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把崩溃信息（版本、机型、堆栈）写进日志，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 记下原来的默认处理器，并把自己设为默认处理器 */
	public void init(Context context) {
		mContext = context;
		// Captured before the replacement so uncaughtException can chain to it and the exception
		// still reaches the earlier handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, collectCrashInfo(thread, ex));
		// Null when no handler was set before init; then the report is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String collectCrashInfo(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("versionName=unknown\n");
		}
		sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", android ").append(Build.VERSION.RELEASE).append('\n');
		sb.append("thread=").append(thread.getName()).append('\n');
		// printStackTrace writes the full trace, causes included, into the StringWriter, so it
		// lands in the same log entry as the header lines.
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		sb.append(writer);
		return sb.toString();
	}
}
