/* Stand-in for FastBle (not served here; the other end is a Bluetooth device). */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every device accepts a connection, keeps the bytes written to each service and characteristic,
 * and answers a read with the bytes last written there (empty if none). Callbacks are posted to the
 * main thread. Writes are not split into packets: one write is one packet. Tests read what a device
 * was sent through getWrittenValue.
 */
public class BleManager {

    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The connect callback of each connected device, by MAC address. */
    private final Map<String, BleGattCallback> connected = new HashMap<>();
    /** What each device holds, by MAC address, service and characteristic. */
    private final Map<String, byte[]> values = new HashMap<>();
    private BluetoothAdapter bluetoothAdapter;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        bluetoothAdapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
                synchronized (BleManager.this) {
                    connected.put(bleDevice.getMac(), callback);
                }
                callback.onConnectSuccess(bleDevice, null, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
                      boolean split, final BleWriteCallback callback) {
        final byte[] written = data.clone();
        final boolean isConnected;
        synchronized (this) {
            isConnected = connected.containsKey(bleDevice.getMac());
            if (isConnected) {
                values.put(key(bleDevice.getMac(), uuidService, uuidWrite), written);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    callback.onWriteSuccess(1, 1, written.clone());
                } else {
                    callback.onWriteFailure(new BleException("This device not connect!"));
                }
            }
        });
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        final boolean isConnected;
        byte[] value;
        synchronized (this) {
            isConnected = connected.containsKey(bleDevice.getMac());
            value = values.get(key(bleDevice.getMac(), uuidService, uuidRead));
        }
        final byte[] read = value == null ? new byte[0] : value.clone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    callback.onReadSuccess(read);
                } else {
                    callback.onReadFailure(new BleException("This device not connect!"));
                }
            }
        });
    }

    /** Ends the connection; its connect callback hears onDisConnected as an active disconnect. */
    public void disconnect(final BleDevice bleDevice) {
        final BleGattCallback callback;
        synchronized (this) {
            callback = connected.remove(bleDevice.getMac());
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisConnected(true, bleDevice, null, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    }

    /** For tests: the bytes last written to a device's characteristic, or null if none were. */
    public synchronized byte[] getWrittenValue(String mac, String service, String characteristic) {
        byte[] value = values.get(key(mac, service, characteristic));
        return value == null ? null : value.clone();
    }

    private static String key(String mac, String service, String characteristic) {
        return (mac + "/" + service + "/" + characteristic).toUpperCase(Locale.ROOT);
    }
}
