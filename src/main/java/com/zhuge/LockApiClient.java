/*
 * Turns lock API calls into DoorLockApi2 requests and reports each outcome through a
 * LockApiExecuteCallBack. Every method wraps the caller's callback in an HttpCallback adapter. On
 * success the adapter passes on the server's errorCode, message and data, so a nonzero errorCode
 * can still arrive through onSuccess. Errors reported through onError pass their code and message
 * with null data. All methods but fetchRawResult add the app id from SdkManager's register bean.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.http.api.bean.DynamicPasswordBean;
import link.here.btprotocol.http.api.bean.ProtocolNotifyResultBean;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

public class LockApiClient {

    public static LockApiClient instance;

    /**
     * Lazily creates the shared instance, checking once without the lock and again inside it, so
     * callers only contend for the lock while the instance is still null.
     */
    public static LockApiClient getInstance(){
        if (instance ==null){
            synchronized (LockApiClient.class){
                if (instance==null){
                    instance = new LockApiClient();
                }
            }
        }
        return instance;
    }
    public void fetchBtInstructKey(String huid, String instructionNum, String pid, String lockMac, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        HttpCallback httpCallback = new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> s) {
                callback.result(s.getErrorCode(),s.getMessage(),s.getData());
            }
            @Override
            public void onError(int code, String msg) {
                callback.result(code,msg,null);
            }
        };
        // DoorLockApi2 receives the instruction number first, ahead of huid, unlike this method's
        // own parameter order.
        DoorLockApi2.requestBluetoothInstruction(instructionNum, huid, pid, SdkManager.getInstance().getRegisterBean().getAppId(), lockMac, httpCallback);
    }

    public void fetchDynamicPassword(String huid, String pid, String startTime, String endTime,String type, String loopStrategy, String loopEndPoint, String remark, LockApiExecuteCallBack<DynamicPasswordBean> callback) {
        HttpCallback httpCallback = new HttpCallback<HttpApiResult<DynamicPasswordBean>>() {
            @Override
            public void onSuccess(HttpApiResult<DynamicPasswordBean> s) {
                callback.result(s.getErrorCode(),s.getMessage(),s.getData());
            }
            @Override
            public void onError(int code, String msg) {
                callback.result(code,msg,null);
            }
        };

        // The app id goes second, between huid and pid, in the order
        // DoorLockApi2.getDynamicPassword takes its arguments here.
        DoorLockApi2.getDynamicPassword(huid, SdkManager.getInstance().getRegisterBean().getAppId(), pid, startTime,endTime,type,loopStrategy,loopEndPoint, remark,httpCallback);
    }


    /**
     * On success this always reports code 0 and an empty message, with the raw body as data. The
     * format is sent through DoorLockApi2.getNtpTime.
     */
    public void fetchRawResult(String format, LockApiExecuteCallBack<String> callback) {
        HttpCallback httpCallback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                callback.result(0,"",s);
            }

            @Override
            public void onError(int code, String msg) {
                callback.result(code,msg,null);
            }
        };
        DoorLockApi2.getNtpTime(format,httpCallback);
    }

    /**
     * The callback is a raw type, so the ProtocolNotifyResultBean data reaches it unchecked.
     */
    public void notifyProtocol(String huid, String pid, String lockMac, String instructionNum, String seqNum, String respData, LockApiExecuteCallBack callback){

        HttpCallback httpCallback = new HttpCallback<HttpApiResult<ProtocolNotifyResultBean>>() {
            @Override
            public void onSuccess(HttpApiResult<ProtocolNotifyResultBean> s) {
                callback.result(s.getErrorCode(),s.getMessage(),s.getData());
            }
            @Override
            public void onError(int code, String msg) {
                callback.result(code,msg,null);
            }
        };

        DoorLockApi2.sendBluetoothInstructionResponse(
                instructionNum,
                huid,
                pid,
                SdkManager.getInstance().getRegisterBean().getAppId(),
                lockMac,
                seqNum,
                respData,
                httpCallback);
    }

}
