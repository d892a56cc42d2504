package com.lanvezo.apptest;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import backend.Store;

/**
 * Test support: a door device on Robolectric's Bluetooth shadows. It takes GATT connections at its address,
 * offers a write and a notify characteristic, receives what the app writes and answers in the door protocol:
 * models 1/2 take the electronic key text ("-b&-type-id-") and answer "6" (opened) or "4" (key not
 * authorised); model 4 takes frames (01, command, 0xFF - command, records type/length/value, XOR of the data)
 * and answers a frame with a result record (type 09; bit 1 set = not opened). A frame whose XOR does not
 * match is not opened.
 */
public final class DoorDevice {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final String mac;
    final int model;
    /** The keys (models 1/2) the door was given for the people of its client codes. */
    final Set<String> keys = new HashSet<>();
    /** What the door opened for: the key, or "frame" for a model-4 open. */
    public final List<String> opened = new ArrayList<>();
    /** Every model-4 record the door took from a frame, as "type:valueHex". */
    public final List<String> records = new ArrayList<>();
    /** The door's answers, as text (models 1/2) or hex (model 4). */
    public final List<String> answers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean pending;

    private DoorDevice(JsonObject door, Store store) {
        mac = door.get("BluetoothMac").getAsString();
        model = door.get("DoorModel").getAsInt();
        for (JsonElement c : door.getAsJsonArray("ClientCodes")) {
            JsonObject code = store.find("clientCodes", "ClientCode", c.getAsString());
            keys.add("-b&-" + code.get("PeopleType").getAsString() + "-" + code.get("PeopleID").getAsString() + "-");
        }
    }

    /** Puts the seed door in range: connections to its Bluetooth address reach this device. */
    public static DoorDevice install(JsonObject door, Store store) {
        DoorDevice device = new DoorDevice(door, store);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice(device.mac);
        shadowOf(remote).setName(door.get("BleName").getAsString());
        shadowOf(remote).setGattConnectionInterceptor(device::connected);
        return device;
    }

    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        BluetoothGattCallback app = shadow.getGattCallback();
        // The link: the app's callbacks, with what the app writes passing through the door first.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                receive(gatt, notify, app, shadow.getLatestWrittenBytes());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // The door accepts the connection a moment later, as a device does.
        main.post(() -> shadow.notifyConnection(mac));
    }

    private void receive(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattCallback app, byte[] packet) {
        received.write(packet, 0, packet.length);
        if (pending) {
            return;
        }
        pending = true;
        // The packets of one command come back to back; the door acts when they stop.
        main.post(() -> {
            pending = false;
            byte[] data = received.toByteArray();
            received.reset();
            byte[] answer = model == 4 || model == 11 ? frame(data) : key(new String(data, StandardCharsets.UTF_8));
            if (answer != null && shadowOf(gatt).isConnected()) {
                notify.setValue(answer);
                app.onCharacteristicChanged(gatt, notify, answer);
            }
        });
    }

    private byte[] key(String text) {
        if (!text.matches("-b&-\\d+-\\d+-")) {
            answers.add("5");
            return "5".getBytes(StandardCharsets.UTF_8);
        }
        String answer = keys.contains(text) ? "6" : "4";
        if ("6".equals(answer)) {
            opened.add(text);
        }
        answers.add(answer);
        return answer.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] frame(byte[] data) {
        int n = data.length;
        if (n < 5 || (data[0] & 0xff) != 1 || ((data[1] & 0xff) + (data[2] & 0xff)) != 0xff) {
            return null;
        }
        int xor = 0;
        for (int i = 3; i < n - 1; i++) {
            xor ^= data[i] & 0xff;
        }
        boolean open = false;
        boolean intact = xor == (data[n - 1] & 0xff);
        for (int i = 3; intact && i + 1 < n - 1; ) {
            int type = data[i] & 0xff;
            int len = data[i + 1] & 0xff;
            if (i + 2 + len > n - 1) {
                intact = false;
                break;
            }
            StringBuilder value = new StringBuilder();
            for (int j = i + 2; j < i + 2 + len; j++) {
                value.append(String.format("%02x", data[j] & 0xff));
            }
            records.add(Integer.toHexString(type) + ":" + value);
            open |= type == 0x02;
            i += 2 + len;
        }
        int result = intact && open ? 0x00 : 0x02;
        if (result == 0) {
            opened.add("frame");
        }
        int command = data[1] & 0xff;
        byte[] answer = {1, (byte) command, (byte) (0xff - command), 0x09, 0x01, (byte) result, 0};
        answer[6] = (byte) (0x09 ^ 0x01 ^ result);
        StringBuilder hex = new StringBuilder();
        for (byte b : answer) {
            hex.append(String.format("%02x", b & 0xff));
        }
        answers.add(hex.toString());
        return answer;
    }
}
