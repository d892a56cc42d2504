/*
 * Holds one process-wide status value behind a lazily created singleton; a fresh process starts at
 * STATUS_FORCE_KILLED and keeps it until a caller sets another value.
 */
package com.mitevia.jzsq.controller;

/**
 * 记录 App 的运行状态。进程被系统回收后重新创建时状态回到 STATUS_FORCE_KILLED(-1)，
 * 界面据此回到启动页重新加载；启动页把状态设为 STATUS_NORMAL(2)。
 */
public class AppStatusManager {
	/** 被系统回收或第一次打开，数据需要重新加载 */
	public static final int STATUS_FORCE_KILLED = -1;
	/** 正常运行 */
	public static final int STATUS_NORMAL = 2;

	private static AppStatusManager instance;

	private int appStatus = STATUS_FORCE_KILLED;

	private AppStatusManager() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized AppStatusManager getInstance() {
		if (instance == null) {
			instance = new AppStatusManager();
		}
		return instance;
	}

	public int getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}
}
