/*
 * Worker task, built on LockCmdTask, that sends the upgrade instruction to a lock. On timeout it
 * reports failure and clears the lock from the command manager's task map.
 */
package com.zhuge;

import door.lock.ble.command.LockCmdTask;

import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

/**
 *  执行BLE的工作线程
 */
public class LockCommandTask extends LockCmdTask {

    final FirmwarePackageCallback packageCallback;
    final UserBtInstructKeyBean bean;

    public LockCommandTask(FirmwarePackageCallback packageCallback, String lockMac, String pid, short delaySec, UserBtInstructKeyBean bean) {
        super(lockMac, pid, delaySec);
        this.packageCallback = packageCallback;
        this.bean = bean;
    }

    /**
     * Static accessor so CommandResultCallback can reach the observer thread kept by the base
     * class.
     */
    public static Thread getObserverThread(LockCommandTask task) {
        return task.currObserverThread;
    }

    @Override
    public void doInBackground() {
        // The bean's MAC, PID and HUID are overwritten from the request before sending, so the
        // instruction always targets the request's lock.
        bean.setLockmac(packageCallback.downloadCallback.infoCallback.detailCallback.request.getLockInfo().getLockMac());
        bean.setPid(packageCallback.downloadCallback.infoCallback.detailCallback.request.getLockInfo().getPid());
        bean.setHuid(packageCallback.downloadCallback.infoCallback.detailCallback.request.getLockInfo().getHuid());
        // Results go to CommandResultCallback, which interrupts the observer thread on any
        // non-progress result.
        packageCallback.downloadCallback.infoCallback.detailCallback.upgrader.sendInstruction(bean, packageCallback.filePath, new CommandResultCallback(this));
    }

    @Override
    public void doTimeOut(int code, String message) {
        packageCallback.downloadCallback.infoCallback.detailCallback.request.getResultCallback().result(code, message, null);
        // 从任务表中移除该门锁
        LockCmdManager.getInstance().getTaskMap().remove(packageCallback.downloadCallback.infoCallback.detailCallback.request.getLockInfo().getLockMac());
        // Both worker threads are interrupted only after the result is reported and the task entry
        // removed.
        this.currCmdThread.interrupt();
        this.currObserverThread.interrupt();
    }
}
