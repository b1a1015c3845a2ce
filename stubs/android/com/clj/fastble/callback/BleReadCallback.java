/* Stand-in for FastBle (not served here; the other end is a Bluetooth device). */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Told on the main thread what a BleManager.read got.
 */
public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
