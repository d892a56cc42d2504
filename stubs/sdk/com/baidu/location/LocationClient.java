/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no location source here, so after
 * start() every registered listener gets, on the main thread, one BDLocation of type
 * TypeCriteriaException (62, "no fix"), unless stop() came first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mainHandler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation noFix = new BDLocation();
				noFix.setLocType(BDLocation.TypeCriteriaException);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(noFix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
