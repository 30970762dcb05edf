package com.zhuge;

import link.here.btprotocol.SdkExecuteCallBack;

/**
 * BLE指令执行回调
 */
public  class CommandResultCallback implements SdkExecuteCallBack {

    final LockCommandTask s;

    CommandResultCallback(LockCommandTask lockCommandTask) {
        this.s = lockCommandTask;
    }

    @Override
    public void result(int code, String message) {
        s.setCurrThreadTimes(System.currentTimeMillis());
        if (code == 400) {
            s.packageCallback.downloadCallback.infoCallback.detailCallback.request.getProgressCallback().result(code, message, null);
        } else {
            LockCommandTask.getObserverThread(s).interrupt();
            s.packageCallback.downloadCallback.infoCallback.detailCallback.request.getResultCallback().result(code, message, null);
        }
    }
}
