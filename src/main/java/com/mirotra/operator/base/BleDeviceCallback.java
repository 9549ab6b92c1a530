/*
 * Callback held by the connection service and set through MiroTraManager.setBleDeviceCallback.
 */
package com.mirotra.operator.base;

import android.bluetooth.BluetoothGatt;

public interface BleDeviceCallback {
    public void bleDataCallback(BluetoothGatt gatt, byte[] result, int status);
}
