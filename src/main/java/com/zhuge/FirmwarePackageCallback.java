/*
 * Fourth step of the upgrade chain. It receives the upgrade instruction bean from the server and
 * hands it, with the downloaded file path, to a LockCommandTask that talks to the lock over BLE.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

/**
 * 下载升级固件回调
 */
public  class FirmwarePackageCallback implements LockApiExecuteCallBack {

    final FirmwareDownloadCallback downloadCallback;
    final String filePath;

    FirmwarePackageCallback(FirmwareDownloadCallback firmwareDownloadCallback, String filePath){
        this.downloadCallback = firmwareDownloadCallback;
        this.filePath = filePath;
    }

    @Override
    public void result(int code, String message, Object obj) {
        // The bean is cast up front but only used on success, which is code 0.
        final UserBtInstructKeyBean bean = (UserBtInstructKeyBean) obj;
        if (code != 0) {
            downloadCallback.infoCallback.detailCallback.request.getResultCallback().result(code, message, null);
        } else {
            // The task targets the request's lock MAC and PID, with 25 as the delay argument. The
            // file path reaches doInBackground through this callback.
            LockCommandTask lockCmdTask = new LockCommandTask(this, downloadCallback.infoCallback.detailCallback.request.getLockInfo().getLockMac(), downloadCallback.infoCallback.detailCallback.request.getLockInfo().getPid(), (short) 25, bean);
            lockCmdTask.execLockCmdTask();
        }
    }
}
