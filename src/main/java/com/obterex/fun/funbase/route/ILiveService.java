/*
 * Declares an ARouter provider contract for binding an open id, requesting an AMap location,
 * adding a lock fingerprint over a start and end time, and uploading files. Results return through
 * the zhuge callback types, whose Kotlin callbacks return Unit.
 */
package com.obterex.fun.funbase.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.amap.api.location.AMapLocation;
import com.zhuge.SingleResultCallback;
import com.zhuge.StatusResultCallback;

import java.util.ArrayList;

import kotlin.Unit;

public interface ILiveService extends IProvider {
    void bindOpenId(String openId);
    void locate(SingleResultCallback<? super AMapLocation, Unit> callback);
    void addFingerprint(String huid, String pid,String lockMac, String startTime, String endTime, StatusResultCallback<? super Integer, ? super String, ? super String, Unit> callback);
    void uploadFiles(ArrayList<String> filePaths, StatusResultCallback<? super Integer, ? super ArrayList<String>, ? super String, Unit> callback);
}
