/* Stand-in for FastBle (not served here; the other end is a Bluetooth device). */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Told on the main thread how a BleManager.write went; justWrite is the packet written, current of
 * total.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
