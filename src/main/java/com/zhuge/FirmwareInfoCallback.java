/*
 * Second step of the upgrade chain. It checks the firmware info returned by the server and, when
 * that info is usable, starts downloading the package, with FirmwareDownloadCallback handling the
 * result.
 */
package com.zhuge;

import android.text.TextUtils;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.api.bean.LockFirmwareBean;

/**
 * 固件升级详情回调
 */
public  class FirmwareInfoCallback implements LockApiExecuteCallBack {

    final LockDetailCallback detailCallback;

    FirmwareInfoCallback(LockDetailCallback lockDetailCallback){
        this.detailCallback = lockDetailCallback;

    }

    @Override
    public void result(int code, String message, Object obj) {
        // The cast happens before the code check, but the bean is only read on success.
        LockFirmwareBean firmwareBean = (LockFirmwareBean) obj;
        // Success is code 0; any other code is passed through unchanged as the final result.
        if (code != 0) {
            detailCallback.request.getResultCallback().result(code, message, null);
        } else {
            // Both the MD5 and the download address must be non-empty, otherwise the request ends
            // with -2001.
            if (TextUtils.isEmpty(firmwareBean.getMd5()) || TextUtils.isEmpty(firmwareBean.getSoftAddress())) {
                detailCallback.request.getResultCallback().result(-2001, "没有获取到固件包", null);
            } else {
                detailCallback.request.getProgressCallback().result(400, "正在下载固件", null);
                FirmwareDownloader.getInstance().downloadFirmware(firmwareBean.getSoftAddress(), new FirmwareDownloadCallback(this));
            }
        }
    }
}
