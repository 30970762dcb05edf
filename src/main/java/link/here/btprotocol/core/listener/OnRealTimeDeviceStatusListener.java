package link.here.btprotocol.core.listener;

import android.bluetooth.BluetoothDevice;

import link.here.btprotocol.core.EnumDeviceStatus;

/**
 * Receives every connection status change of a lock.
 */
public interface OnRealTimeDeviceStatusListener {
    void OnDeviceStatusChange(BluetoothDevice device, EnumDeviceStatus status);
}
