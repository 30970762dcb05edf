/*
 * Keeps a cache of lock tasks for bound locks and starts one worker thread per lock once that lock
 * is connected. syncLockTasks fetches the tasks. On a non-empty successful result it replaces the
 * cache and registers the status listener. Each CONNECT_CONNECTED event then calls
 * startConnectedTask for that device, which starts a LockTaskThread if the cache holds a task for
 * its MAC. The last MAC passed to syncLockTasks is kept in the static macAddress.
 */
package com.zhuge;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.core.EnumDeviceStatus;
import link.here.btprotocol.core.listener.OnRealTimeDeviceStatusListener;
import link.here.btprotocol.http.api.bean.LockTaskBean;
import link.here.btprotocol.utils.store.SDKDataUtilStore;

/**
 * 门锁任务同步管理器
 */
public class LockSyncManager {

    public static String macAddress;

    /**
     * 注册设备状态监听器
     */
    public static final OnRealTimeDeviceStatusListener deviceStatusListener = new OnRealTimeDeviceStatusListener() {
        @Override
        public void OnDeviceStatusChange(BluetoothDevice device, EnumDeviceStatus enumDeviceStatus) {
            if (enumDeviceStatus == EnumDeviceStatus.CONNECT_CONNECTED) {
                startConnectedTask(device.getAddress());
            }
        }
    };

    public static void registerDeviceStatusListener() {
        // One listener for all syncs; adding it again replays the current states.
        HereLinkManager.getInstance().getOnRealTimeDeviceStatusListeners().remove(deviceStatusListener);
        HereLinkManager.getInstance().addOnRealTimeDeviceStatusListener(deviceStatusListener);
    }

    /**
     * 初始化设备监听
     */
    public static void initDeviceListener() {
        registerDeviceStatusListener();
    }

    /**
     * 同步锁端待执行的任务
     * @param macAddress 锁设备MAC地址
     */
    public static void syncLockTasks(String macAddress) {
        LockSyncManager.macAddress = macAddress;
        List<StoredLockMac> macs = SDKDataUtilStore.getMacAddress();
        List<String> ownerMacs = new ArrayList<>();
        // Keeps the name, not the MAC, of each stored entry that has a non-empty MAC and that
        // isSdkBindLock reports as bound to the given lock; if there are none, nothing is fetched.
        for (StoredLockMac macData : macs) {
            if (!TextUtils.isEmpty(macData.getMac()) &&
                HereLinkManager.getInstance().isSdkBindLock(macAddress, macData.getMac())) {
                ownerMacs.add(macData.getName());
            }
        }
        if (ownerMacs.size() <= 0) return;

        LockTaskManager.getInstance().fetchLockTasks(macAddress, ownerMacs, new LockApiExecuteCallBack() {
            public void onTasksFetched(int code, String msg, List<LockTaskBean> lockTasks) {
                if (code == 0) {
                    if (lockTasks != null && lockTasks.size() > 0) {
                        // Clearing first makes the cache hold only this fetch's tasks; an empty or
                        // failed result leaves the old cache and listener as they were.
                        LockTaskCache.getInstance().getLockTasks().clear();
                        LockTaskCache.getInstance().getLockTasks().addAll(lockTasks);
                        initDeviceListener();
                    }
                }
            }

            @Override
            public void result(int code, String msg, Object data) {
                // A null data value passes through to onTasksFetched and is ignored there.
                List<LockTaskBean> lockTasks = (List<LockTaskBean>) data;
                onTasksFetched(code, msg, lockTasks);
            }
        });
    }

    /**
     * 启动已连接锁任务
     * @param macAddress 设备MAC
     */
    public static synchronized void startConnectedTask(String macAddress) {
        // Skips when a thread is already recorded for this MAC, or when the connect-manager map
        // has no entry or a non-connected one. Being synchronized keeps this check and the put
        // below together for concurrent callers.
        if (LockTaskCache.getInstance().runningThreads.containsKey(macAddress) ||
            !HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().containsKey(macAddress) ||
            HereLinkManager.getInstance().getBluetoothLeConnenctManagerMap().get(macAddress).getDeviceStatus() != 
                EnumDeviceStatus.CONNECT_CONNECTED) {
            return;
        }

        // At most one thread per MAC: the loop stops at the first matching task.
        for (int i = 0; i < LockTaskCache.getInstance().getLockTasks().size(); i++) {
            if (TextUtils.equals(LockTaskCache.getInstance().getLockTasks().get(i).getLockMac(), macAddress)) {
                LockTaskThread task = new LockTaskThread(macAddress);
                task.start();
                LockTaskCache.getInstance().runningThreads.put(macAddress, task);
                break;
            }
        }
    }
}
