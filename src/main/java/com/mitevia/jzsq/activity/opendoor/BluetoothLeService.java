/*
 * Bound BLE service that drives one GATT connection to a door device and reports progress as
 * broadcasts. connect opens the link, and once connected the callback starts service discovery. It
 * then picks a write characteristic and a notify characteristic and switches notifications on.
 * Readiness is announced after that descriptor write, or straight away when there is nothing to
 * switch on. WriteValue splits a command into packets queued in mPackets, and writeNextPacket and
 * onCharacteristicWrite send them one write at a time, with mWriting marking a write in flight
 * under the queue's lock. Notifications come back as data broadcasts, and close, which also runs
 * on unbind, drops the queue and releases the GATT.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 门禁蓝牙（BLE）连接服务，由 OpenDoorBluetoothUtil / OpenDoorBluetoothUtil2 绑定使用。
 * 连接门禁设备后发现服务，找到可写特征（发指令）和通知特征（收回复），
 * 并以广播通知连接、断开、服务就绪、收到数据以及 133 连接错误。
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Receivers must register for these exact action strings. The extra key is used the same way.
	 */
	private final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/** 连接服务时常见的 GATT 错误，调用方收到后重连 */
	private final static String ACTION_GATT_ERROR_133 = "133";
	/**
	 * A status code compared in the connection and discovery callbacks.
	 */
	private final static int GATT_ERROR_133 = 133;
	/** WriteValue(String) 每包字节数（BLE 默认 MTU 23 可承载 20 字节） */
	private final static int DEFAULT_PACKET_SIZE = 20;

	/** 标准的 Generic Access / Generic Attribute 服务，不是门禁的数据通道 */
	private final static UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	private final static UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
	/** Client Characteristic Configuration，写入后开启通知 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	/** Packets still to be written; GATT allows one write in flight, so each waits for the last. */
	private final LinkedList<byte[]> mPackets = new LinkedList<byte[]>();
	/**
	 * True from the moment a packet is handed to the stack until onCharacteristicWrite arrives. It
	 * is read and written only under mPackets' lock.
	 */
	private boolean mWriting = false;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing on unbind means no GATT connection outlives the last bound client.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * 初始化蓝牙适配器
	 *
	 * @return 本机蓝牙适配器，不支持蓝牙时为 null
	 */
	public BluetoothAdapter initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return null;
			}
		}
		// The adapter is fetched again on every call and is null on hardware without Bluetooth.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		return mBluetoothAdapter;
	}

	/**
	 * 连接指定地址的门禁设备，结果以广播通知
	 *
	 * @return 是否已发起连接
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		final BluetoothDevice device;
		try {
			// getRemoteDevice rejects a malformed address, which must be upper-case and
			// colon-separated like "00:11:22:AA:BB:CC". That case returns false.
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Invalid address " + address);
			return false;
		}
		// autoConnect false: connect now, and report failure instead of waiting for the device.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection to " + address);
		// True only means the attempt started. The result arrives later through the broadcasts.
		return mBluetoothGatt != null;
	}

	/**
	 * 断开当前连接（断开结果以广播通知）
	 */
	public void disconnect() {
		if (mBluetoothGatt == null) {
			return;
		}
		// The GATT object is kept, so the disconnect is still reported. close is what releases it.
		mBluetoothGatt.disconnect();
	}

	/**
	 * 断开并释放当前连接
	 */
	public void close() {
		synchronized (mPackets) {
			// The queue is cleared first, so a late onCharacteristicWrite finds nothing left to
			// send.
			mPackets.clear();
			mWriting = false;
		}
		mWriteCharacteristic = null;
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * 发送字符串指令（如电子钥匙）
	 */
	public void WriteValue(String value) {
		// getBytes uses the platform default charset. A 45-byte command becomes 3 packets.
		WriteValue(value.getBytes(), DEFAULT_PACKET_SIZE);
	}

	/**
	 * 按 packetSize 分包，逐包写入门禁设备
	 */
	public void WriteValue(byte[] value, int packetSize) {
		synchronized (mPackets) {
			// Example with packetSize 20 and 45 bytes: the slices are [0,20), [20,40) and [40,45).
			// packetSize must be positive, because 0 would never advance start. An empty value
			// queues nothing.
			for (int start = 0; start < value.length; start += packetSize) {
				mPackets.add(Arrays.copyOfRange(value, start, Math.min(value.length, start + packetSize)));
			}
		}
		// If a write is already in flight, the new packets wait in the queue and this call returns
		// at once.
		writeNextPacket();
	}

	/**
	 * Writes the head of the queue unless a write is in flight; onCharacteristicWrite calls this
	 * again for the rest.
	 */
	private void writeNextPacket() {
		byte[] packet;
		synchronized (mPackets) {
			if (mWriting || mPackets.isEmpty()) {
				return;
			}
			// Writing before the services are set up discards the whole queue rather than keeping
			// it.
			if (mBluetoothGatt == null || mWriteCharacteristic == null) {
				Log.w(TAG, "No writable characteristic, data dropped.");
				mPackets.clear();
				return;
			}
			// The lock covers only the queue and the flag. The GATT calls below run outside it.
			packet = mPackets.removeFirst();
			mWriting = true;
		}
		mWriteCharacteristic.setValue(packet);
		// A write that fails to start produces no callback. So the flag is reset here, and the
		// rest of the command is dropped rather than sent with a gap.
		if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
			Log.w(TAG, "writeCharacteristic failed");
			synchronized (mPackets) {
				mWriting = false;
				mPackets.clear();
			}
		}
	}

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastData(final byte[] data) {
		final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	/**
	 * 在发现的服务中找写特征和通知特征：跳过标准服务，取第一个可写的和第一个可通知的特征。
	 * 开启通知需要写描述符，写完（onDescriptorWrite）才通知服务就绪。
	 *
	 * @return 是否发起了开启通知的描述符写入
	 */
	private boolean setUpCharacteristics(BluetoothGatt gatt) {
		BluetoothGattCharacteristic notifyCharacteristic = null;
		// Reset so that a rediscovery never keeps a characteristic from an earlier connection.
		mWriteCharacteristic = null;
		for (BluetoothGattService service : gatt.getServices()) {
			if (GENERIC_ACCESS.equals(service.getUuid()) || GENERIC_ATTRIBUTE.equals(service.getUuid())) {
				continue;
			}
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				int properties = characteristic.getProperties();
				// The first match in service order wins, and one characteristic can serve as both
				// the writer and the notifier.
				if (mWriteCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					mWriteCharacteristic = characteristic;
				}
				if (notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					notifyCharacteristic = characteristic;
				}
			}
		}
		// Returning false here makes onServicesDiscovered announce readiness at once.
		if (notifyCharacteristic == null) {
			return false;
		}
		// This only makes the local stack deliver notifications. The device also needs the
		// descriptor write below.
		gatt.setCharacteristicNotification(notifyCharacteristic, true);
		BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null) {
			return false;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(descriptor);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
			// 133 is checked before newState, so such an event is never also reported as connected
			// or disconnected, and discovery is not started.
			if (status == GATT_ERROR_133) {
				// The callers reconnect on 133 and must not take it as an ordinary disconnect.
				broadcastUpdate(ACTION_GATT_ERROR_133);
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// The result of discovery arrives in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == GATT_ERROR_133) {
				broadcastUpdate(ACTION_GATT_ERROR_133);
				return;
			}
			// Other failed statuses are only logged, so no readiness broadcast follows.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				return;
			}
			// When the descriptor write has started, readiness waits for onDescriptorWrite
			// instead.
			if (!setUpCharacteristics(gatt)) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Ready once the notification switch is written, whether or not the device accepted
			// it: commands can still be sent.
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (mPackets) {
				// The flag is cleared before the next packet is sent. A failed write drops the
				// remaining packets of the command.
				mWriting = false;
				if (status != BluetoothGatt.GATT_SUCCESS) {
					Log.w(TAG, "onCharacteristicWrite status=" + status);
					mPackets.clear();
				}
			}
			writeNextPacket();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Called on devices before Android 13.
			broadcastData(characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			// Android 13 and later pass the value here; the base method would forward to the
			// two-argument one, whose characteristic value is no longer updated.
			broadcastData(value);
		}
	};
}
