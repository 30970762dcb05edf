/*
 * Runs one lock command over Bluetooth under a watchdog. execLockCmdTask registers the lock with
 * the connection manager if it is absent and stops any earlier pair of threads. It then resets the
 * start time and starts two threads: an observer that polls once a second, and a command thread
 * that registers scan and status listeners. When the status listener sees this lock reach
 * CONNECT_CONNECTED, it calls doInBackground. If the observer's time limits pass first, doTimeOut
 * is called instead.
 */
package door.lock.ble.command;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.api.HereLinkAPI;
import link.here.btprotocol.core.EnumDeviceStatus;
import link.here.btprotocol.core.listener.OnRealTimeDeviceStatusListener;
import link.here.btprotocol.core.listener.OnRealTimeScanDeviceListener;

public abstract class LockCmdTask {

    public static final String tag = "LockCmdTaskUtils";

    public String lockMac;

    public String pid;

    /**
     * These hold the threads from the most recent execLockCmdTask call. A new call interrupts both
     * before replacing them.
     */
    public Thread currCmdThread;

    public Thread currObserverThread;

    /**
     * Start time in milliseconds, from which the observer measures elapsed seconds. It is reset on
     * every execLockCmdTask call.
     */
    public long currThreadTimes = 0;

    /**
     * Seconds allowed to reach a connected state. It is static and shared by all tasks, while
     * btCmdTimeOut is per task and is added on top once connected.
     */
    public static short btConnectTimeOut = 15;

    public short btCmdTimeOut = 20;


    /**
     * Constructor
     */
    public LockCmdTask(String lockMac, String pid, short btCmdTimeOut) {
        this.lockMac = lockMac;
        this.pid = pid;
        this.btCmdTimeOut = btCmdTimeOut;
    }



    /**
     * Called from the device status listener once this lock reports CONNECT_CONNECTED, on whatever
     * thread delivers that callback.
     */
    public abstract void doInBackground();

    /**
     * Called from the observer thread with the e_1001 or e_1002 code and message. The observer
     * stops right after calling it.
     */
    public abstract void doTimeOut(int code, String errMess);

    /**
     * execute lock cmd task
     */
    public void execLockCmdTask() {

        if (!HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().containsKey(lockMac)) {
            HereLinkAPI.addConnectDevices(lockMac, pid);
        }
        if (currCmdThread != null) {
            currCmdThread.interrupt();
        }
        if (currObserverThread != null) {
            currObserverThread.interrupt();
        }

        setCurrThreadTimes(System.currentTimeMillis());

        currObserverThread = new Thread() {
            @Override
            public void run() {

                try {
                    while (true) {
                        long currTimes = System.currentTimeMillis();
                        // Elapsed time is truncated to whole seconds. With btConnectTimeOut 15 and
                        // btCmdTimeOut 20, a lock that never connects times out with e_1001 once
                        // 15 seconds pass. A connected lock times out with e_1002 once 35 seconds
                        // pass, counted from the start rather than from the moment it connected.
                        long waitSeconds = (currTimes - currThreadTimes) / 1000;
                        System.out.println("等待：" + waitSeconds + "s");

                        // Interrupting this thread during the sleep throws InterruptedException,
                        // which the catch below turns into a log line that ends the loop. A newer
                        // execLockCmdTask call stops the old observer this way.
                        Thread.sleep(1000);

                        if (HereLinkManager.getInstance().bluetoothLeConnenctManagerMap.containsKey(lockMac)
                                &&HereLinkManager.getInstance().bluetoothLeConnenctManagerMap.get(lockMac).getDeviceStatus() == EnumDeviceStatus.CONNECT_CONNECTED
                        ) {


                            // 如果是已经连接上了
                            // 判断指令超时
                            if (HereLinkManager.getInstance().bluetoothLeConnenctManagerMap.get(lockMac).
                                    getDeviceStatus() == EnumDeviceStatus.CONNECT_CONNECTED && (btConnectTimeOut + btCmdTimeOut <= waitSeconds)) {
                                doTimeOut(BleErrorMessages.BleErrorCode.e_1002.getCode(), BleErrorMessages.BleErrorCode.e_1002.getMessage());
                                return;
                            }

                        } else {
                            if (
                                    btConnectTimeOut <= waitSeconds) {

                                doTimeOut(BleErrorMessages.BleErrorCode.e_1001.getCode(), BleErrorMessages.BleErrorCode.e_1001.getMessage());

                                return;
                            }
                        }

                    }

                } catch (Exception e) {
                    Log.d(tag, "The CurrObserverThread is kill");
                }


            }
        };



        currCmdThread = new Thread() {

            // The listener removes itself before calling doInBackground, so a later reconnect of
            // the same lock does not trigger it again.
            public OnRealTimeDeviceStatusListener deviceStatusListener = new OnRealTimeDeviceStatusListener() {
                @Override
                public void OnDeviceStatusChange(BluetoothDevice bluetoothDevice, EnumDeviceStatus status) {
                    //如果跟当前的蓝牙相关
                    if (TextUtils.equals(bluetoothDevice.getAddress(), lockMac)) {
                        if (status == EnumDeviceStatus.CONNECT_CONNECTED) {
                            HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().remove(this);
                            doInBackground();
                        }
                    }
                }
            };

            public OnRealTimeScanDeviceListener scanListener = new OnRealTimeScanDeviceListener() {
                @Override
                public void scanDevices(ScanResult scanResult) {
                    // Stops scanning and unregisters itself only when the scanned device is this
                    // lock. Connecting is left to the status listener.
                    if (TextUtils.equals(scanResult.getDevice().getAddress(), lockMac)) {
                        HereLinkManager.getInstance().stopScan();
                        HereLinkManager.getInstance().getonRealTimeScanDeviceListeners().remove(this);
                    }
                }
            };

            // Overridden so that interrupting a stale command thread also unregisters both
            // listeners. Without this, an old task could still call doInBackground on a later
            // connect.
            @Override
            public void interrupt() {
                HereLinkManager.getInstance().getonRealTimeScanDeviceListeners().remove(scanListener);
                HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().remove(deviceStatusListener);
                super.interrupt();

            }

            @Override
            public void run() {
                try {
                    // The scan listener is added only if the lock has no connection manager entry
                    // at this point. run ends right after registering, and the listeners do the
                    // rest of the work.
                    if (!HereLinkManager.getInstance().bluetoothLeConnenctManagerMap.containsKey(lockMac)) {
                        HereLinkManager.getInstance().addOnRealTimeScanDeviceListener(scanListener);
                    }
                    HereLinkManager.getInstance().addOnRealTimeDeviceStatusListener(deviceStatusListener);
                } catch (Exception e) {
                    Log.d(tag, "The CurrCmdThread is kill");
                }
            }

        };
        currObserverThread.start();
        currCmdThread.start();

    }

    public long getCurrThreadTimes() {
        return currThreadTimes;
    }

    public void setCurrThreadTimes(long currThreadTimes) {
        this.currThreadTimes = currThreadTimes;
    }
}
