/* Stand-in for FastBle (not served here; the other end is a Bluetooth device). */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A remote device, known by its MAC address.
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }
}
