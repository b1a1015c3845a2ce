/* Stand-in for FastBle (not served here; the other end is a Bluetooth device). */
package com.clj.fastble.exception;

/**
 * Why a connection, write or read failed.
 */
public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException{description='" + description + "'}";
    }
}
