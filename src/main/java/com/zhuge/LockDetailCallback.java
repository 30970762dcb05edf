/*
 * First step of the upgrade chain. It checks the lock-detail reply and, if the lock can be
 * upgraded, asks the server for its firmware, handing on to FirmwareInfoCallback.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.core.utils.bean.LockDetailBean;

/**
 * 门锁详情回调
 */
public  class LockDetailCallback implements LockApiExecuteCallBack {

    final LockFirmwareUpgrader upgrader;
    final InstructRequest request;

    LockDetailCallback(LockFirmwareUpgrader upgrader, InstructRequest instructRequest){
        this.upgrader = upgrader;
        this.request = instructRequest;
    }

    @Override
    public void result(int code, String message, Object obj) {
        LockDetailBean lockDetailBean = (LockDetailBean) obj;
        // This step treats 1 as success, while the later server steps use 0. Any other code ends
        // the request unchanged.
        if (code != 1) {
            request.getResultCallback().result(code, message, null);
        } else {
            // Lock status 1 ends the request with code 5 and the not-bound message; any other
            // status continues.
            if (lockDetailBean.getLockStatus() == 1) {
                request.getResultCallback().result(5, "门锁未绑定", null);
            } else {
                request.getProgressCallback().result(400, "正在获取升级固件", null);
                LockApiManager.getInstance().fetchLockFirmware(request.getLockInfo().getPid(), new FirmwareInfoCallback(this));
            }
        }
    }
}
