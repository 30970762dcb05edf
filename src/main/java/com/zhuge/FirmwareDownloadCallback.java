/*
 * Third step of the upgrade chain. After the firmware download, it either fails the request or
 * asks the server to upgrade the lock, passing the downloaded file path on to
 * FirmwarePackageCallback.
 */
package com.zhuge;

/**
 * 下载固件回调
 */
public  class FirmwareDownloadCallback extends ApiErrorCallback {

    final FirmwareInfoCallback infoCallback;

    FirmwareDownloadCallback(FirmwareInfoCallback firmwareInfoCallback) {
        this.infoCallback = firmwareInfoCallback;
    }

    @Override
    public void onResult(int code, String message, String filePath) {
        // Success here is code 0, unlike the lock-detail step, which expects 1. Any other code
        // ends the request with that code.
        if (code != 0) {
            infoCallback.detailCallback.request.getResultCallback().result(code, message, null);
        } else {
            infoCallback.detailCallback.request.getProgressCallback().result(400, "正在请求升级", null);
            LockApiManager.getInstance().upgradeDoorLock(infoCallback.detailCallback.request.getLockInfo().getHuid(), infoCallback.detailCallback.request.getLockInfo().getPid(), infoCallback.detailCallback.request.getLockInfo().getLockMac(), new FirmwarePackageCallback(this, filePath));
        }
    }
}
