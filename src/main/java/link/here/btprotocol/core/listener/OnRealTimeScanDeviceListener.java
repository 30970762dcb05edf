package link.here.btprotocol.core.listener;

import android.bluetooth.le.ScanResult;

/**
 * Receives each lock found by the scan.
 */
public interface OnRealTimeScanDeviceListener {
    void scanDevices(ScanResult scanResult);
}
