/*
 * Keeps one process-wide holder of the device's default Bluetooth adapter and asks the user to
 * switch Bluetooth on.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

/**
 * 此类是蓝牙管理类
 *
 */
public class BlueManager {
	private Context context;
	private static String tag = BlueManager.class.getSimpleName();
	private BluetoothAdapter bluetoothAdapter;
	private static BlueManager instance = null;
	
	/**
	 * Creates the shared instance lazily; the context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static BlueManager getInstance(Context context) {
		if (instance == null) {
			instance = new BlueManager(context);
		}
		return instance;
	}
	
	public BlueManager(Context context) {
		this.context = context;
		// getDefaultAdapter returns null on a device without Bluetooth.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
		
	public BluetoothAdapter getBluetoothAdapter(){
		if (bluetoothAdapter != null) {
			return bluetoothAdapter;
		} else {
			return null;
		}
	}
		
	public boolean isOpen() {
		return bluetoothAdapter.isEnabled();
	}
	
	public void openBlue(Activity active) {
		
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// Request code 1 identifies this request in the activity's onActivityResult.
		active.startActivityForResult(enableBtIntent, 1);
	}
}
