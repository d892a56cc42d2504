/*
 * Stand-in for the Umeng push SDK's UmengMessageService, the base of the app's own push service.
 * This is the host side of message delivery: start the service with an Intent whose extra "body"
 * holds the message JSON, and onMessage(this, intent) runs on the service's worker thread; the
 * service stops itself once no started message is left.
 */
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {
	private HandlerThread worker;
	private Handler workerHandler;

	/** Called on a worker thread with the Intent that carries the message JSON in "body". */
	public abstract void onMessage(Context context, Intent intent);

	@Override
	public void onCreate() {
		super.onCreate();
		worker = new HandlerThread("UmengMessageService");
		worker.start();
		workerHandler = new Handler(worker.getLooper());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (intent != null) {
					onMessage(UmengMessageService.this, intent);
				}
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		worker.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
