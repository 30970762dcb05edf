/*
 * Receives the result of each BLE firmware step for a LockCommandTask and routes it to the
 * original request's progress callback or its final result callback.
 */
package com.zhuge;

import link.here.btprotocol.SdkExecuteCallBack;

/**
 * BLE指令执行回调
 */
public  class CommandResultCallback implements SdkExecuteCallBack {

    final LockCommandTask task;

    CommandResultCallback(LockCommandTask lockCommandTask) {
        this.task = lockCommandTask;
    }

    @Override
    public void result(int code, String message) {
        // Stamped on every result, progress or final, before branching.
        task.setCurrThreadTimes(System.currentTimeMillis());
        // 400 is the progress code throughout this flow. Any other code is final, so the observer
        // thread is interrupted before the result is delivered.
        if (code == 400) {
            task.packageCallback.downloadCallback.infoCallback.detailCallback.request.getProgressCallback().result(code, message, null);
        } else {
            LockCommandTask.getObserverThread(task).interrupt();
            task.packageCallback.downloadCallback.infoCallback.detailCallback.request.getResultCallback().result(code, message, null);
        }
    }
}
