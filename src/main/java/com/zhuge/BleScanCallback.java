/*
 * Filters BLE scan results down to lock advertisements and records each one in HereLinkManager's
 * scan map. Each lock is handed to the subclass through onLockFound. When auto-connect is on, it
 * also starts a connection to locks the user owns. Results with no advertised name, or without
 * "HL" in it, are dropped before anything is recorded.
 */
package com.zhuge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

import app.lock.bt.command.BleConnectManager;
import link.here.btprotocol.HereLinkManager;

public abstract class BleScanCallback extends ScanCallback {

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        String mac = device.getAddress();

        String deviceName = result.getScanRecord().getDeviceName();
        // 扫描不到名字的不要
        if (deviceName == null) {
            return;
        }
        // 名字中不含HL的不是锁
        if (!deviceName.contains("HL") && !deviceName.contains("*HL")) {
            return;
        }
        // Stores the result for a new MAC, or replaces it when the same MAC now advertises a
        // different name; otherwise the stored result is kept.
        if (!HereLinkManager.getInstance().getScanLockMacMaps().containsKey(mac)
                || !HereLinkManager.getInstance().getScanLockMacMaps().get(mac).getScanRecord().getDeviceName()
                .equals(deviceName)) {
            HereLinkManager.getInstance().getScanLockMacMaps().put(mac, result);
        }

        Log.d("LeScanCallback", "扫描" + deviceName + "==" + mac);

        onLockFound(result);

        //自动链接
        if(HereLinkManager.getInstance().isAutoConncet()){
            if(HereLinkManager.getInstance().getUserLockMac().contains(mac)){
                //连接
                if(HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().containsKey(mac)){
                    return;
                }else{
                    // The MAC leaves the pending list before connecting, and scanning stops once
                    // no owned lock is left to find.
                    HereLinkManager.getInstance().getUserLockMac().remove(mac);
                    if(HereLinkManager.getInstance().getUserLockMac().size()<=0){
                        HereLinkManager.getInstance().stopScan();
                    }
                    BleConnectManager manager = new BleConnectManager();
                    manager.connect(result.getDevice());
                    HereLinkManager.getInstance().putBluetoothLeConnenctManager(device.getAddress(),  manager);
                }
            }else{
                return;
            }
        }
    }



    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // 扫描出错
        Log.d("LeScanCallback", "扫描失败错误码：" + errorCode);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != defaultAdapter) {
            // Recovery after a scan failure is a full adapter power cycle: disable, then enable.
            defaultAdapter.disable();
            defaultAdapter.enable();
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    public abstract void onLockFound(ScanResult result);
}
