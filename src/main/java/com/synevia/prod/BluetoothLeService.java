package com.synevia.prod;

/**
 * Type of SparaPeriodicWorker's Bluetooth service field.
 */
public class BluetoothLeService {
}
