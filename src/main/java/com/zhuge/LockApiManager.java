/*
 * Turns each door-lock operation into one asynchronous DoorLockApi request and relays the outcome
 * to a LockApiExecuteCallBack as code, message and data. Most calls add the appId from
 * SdkManager's config; a few take appId from the caller, and some send none. On success the
 * server's error code is forwarded as it is, except in six methods that report a server code of 0
 * as 1. On failure the HttpCallback's code and message are forwarded with null data. Binding runs
 * in two steps: bindUserSdk starts a HereLinkManager bind, and bindWithCallback, which
 * InstructCallback calls on code 1, runs registerUserBind on the manager it is given.
 */
package com.zhuge;

import java.util.List;
import java.util.Map;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.api.IndexStateEnum;
import link.here.btprotocol.http.HttpApiResult;
import link.here.btprotocol.http.api.bean.DoorLockKeysBean;
import link.here.btprotocol.http.api.bean.DoorlockRegisterBean;
import link.here.btprotocol.http.api.bean.DoorlockTimePowerBean;
import link.here.btprotocol.http.api.bean.DynamicPasswordBean;
import link.here.btprotocol.http.api.bean.LockFirmwareBean;
import link.here.btprotocol.http.api.bean.SdkRegisgerBean;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

/**
 * Keeps no per-request state: each method builds a new anonymous HttpCallback that holds the
 * caller's callback, so several requests can be in flight at once without sharing anything here.
 */
public class LockApiManager {

    /**
     * The shared instance, null until the first getInstance call; it is the only field.
     */
    public static LockApiManager instance;

    /**
     * @param deviceId 锁具ID
     * @param userId   用户ID
     * @param callback 执行结果回调，errCode：0：请求执行失败，1：请求执行成功
     */
    public void resetDoorLock(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // The appId is read from SdkManager's config on every call, not cached, and is placed
        // after userId; the other arguments keep the parameter order.
        DoorLockApi.resetDoorLock(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> doorlockInfoBeanHttpApiResult) {
                // The server code is forwarded unchanged, so a caller testing for 1 relies on the
                // server's own code here; fetchDoorlockTimePower, by contrast, reports a server 0
                // as 1.
                callback.result(doorlockInfoBeanHttpApiResult.getErrorCode(), doorlockInfoBeanHttpApiResult.getMessage(), doorlockInfoBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                // Reached when the request itself fails; data is null on this path, so callers
                // must check the code before reading data.
                callback.result(errCode, msg, null);
            }
        });
    }

    public static LockApiManager getInstance() {
        // The first, unlocked check skips the lock once the manager exists.
        if (instance == null) {
            synchronized (LockApiManager.class) {
                // Checked again under the class lock so two threads that both saw null create only
                // one manager.
                if (instance == null) {
                    instance = new LockApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 执行绑定中转接口
     *
     * @param deviceId    设备ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    绑定回调
     */
    public void bindUserSdk(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Does not call DoorLockApi itself: it starts HereLinkManager's userBindSdk for deviceId
        // and hands it a UserBindSdkCallback built from this manager, callback, userId and
        // openDoorKey. callback is reached only through that object, when the bind completes.
        HereLinkManager.getInstance().userBindSdk(deviceId, new UserBindSdkCallback(this, callback, deviceId, userId, openDoorKey));
    }

    /**
     * 供绑定回调在绑定成功后调用绑定中转接口
     */
    public static void bindWithCallback(LockApiManager manager, String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack callback) {
        // Static so a callback object that holds a manager reference can continue the bind; it
        // runs registerUserBind on that given manager, not on getInstance.
        manager.registerUserBind(deviceId, userId, openDoorKey, callback);
    }

    /**
     * 绑定中转接口
     *
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public final void registerUserBind(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // The second bind step, declared final so subclasses cannot replace it. It sends deviceId,
        // userId, the config appId and openDoorKey to bindUserDoorLock.
        DoorLockApi.bindUserDoorLock(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {

            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                // The server code, message and bean go to callback unchanged; InstructCallback
                // does not look at this result, it only starts the call.
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 注册SDK
     *
     * @param appId       应用程序Id
     * @param name        SDK的名字
     * @param desc        这个 SDK 提供了...功能
     * @param callbackUrl 数据传输的目的地址
     */
    public static void registerSdk(String appId, String name, String desc, String callbackUrl, String ownerKey, String signCert, String boxCert, String extraInfo, String extraData, LockApiExecuteCallBack<SdkRegisgerBean> callback) {
        // Static and reads no config: appId and all the other fields come from the caller and go
        // to registerApp in the same order as the parameters.
        DoorLockApi.registerApp(appId, name, desc, callbackUrl, ownerKey, signCert, boxCert, extraInfo, extraData, new HttpCallback<HttpApiResult<SdkRegisgerBean>>() {
            @Override
            public void onSuccess(HttpApiResult<SdkRegisgerBean> sdkRegisgerBeanHttpApiResult) {
                // The server code is passed on unchanged, with no mapping from 0 to 1.
                callback.result(sdkRegisgerBeanHttpApiResult.getErrorCode(), sdkRegisgerBeanHttpApiResult.getMessage(), sdkRegisgerBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 注册绑定，可以带索引
     *
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 执行锁具密钥
     * @param indexName   索引名，备注名
     * @param indexData   索引数值，例如指纹序号，卡随机串等
     * @param sceneMode   场景编号
     * @param params      备用参数，例如指纹等
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void bindIndex(String deviceId, String userId, String openDoorKey, String indexName, String indexData, String sceneMode, String isFreeze, String extraData, Map<String, String> params, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // The arguments go to bindIndex in parameter order, with the config appId inserted after
        // userId; params is handed on as the caller gave it.
        DoorLockApi.bindIndex(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, indexName, indexData, sceneMode, isFreeze, extraData, params, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 查询锁具当前时间和权限时间
     *
     * @param deviceId 锁具ID
     * @param callback 执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void fetchDoorlockTimePower(String deviceId, LockApiExecuteCallBack<DoorlockTimePowerBean> callback) {

        // getTimePower gets deviceId alone: no user, key or appId is sent.
        DoorLockApi.getTimePower(deviceId, new HttpCallback<HttpApiResult<DoorlockTimePowerBean>>() {
            @Override
            public void onSuccess(HttpApiResult<DoorlockTimePowerBean> doorlockTimePowerBeanHttpApiResult) {
                // A server code of 0 is reported as 1 and any other code is passed on: server 0
                // gives 1, server 1 also gives 1, and server 500 gives 500, so the caller sees the
                // same success code for 0 and 1.
                callback.result(doorlockTimePowerBeanHttpApiResult.getErrorCode() == 0 ? 1 : doorlockTimePowerBeanHttpApiResult.getErrorCode(), doorlockTimePowerBeanHttpApiResult.getMessage(), doorlockTimePowerBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                // Only the onSuccess path maps codes; an error code from here reaches callback as
                // it is, even if it is 0.
                callback.result(errCode, msg, null);
            }
        });

    }


    /**
     * 编辑索引，通过编辑索引的方式，改变锁具中的索引数据
     *
     * @param deviceId             锁具ID
     * @param userId               用户ID
     * @param openDoorKey          执行锁具密钥
     * @param indexType            索引类型
     * @param indexId              索引ID
     * @param indexName            备注名
     * @param indexPermissionLimit 索引权限时间
     * @param params               备用参数，例如指纹等
     * @param callback             执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void editIndex(String deviceId, String userId, String openDoorKey, String indexType, String indexId, String indexName, String indexPermissionLimit, Map<String, String> params, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // The order is deviceId, userId, config appId, openDoorKey, indexType, indexId, indexName,
        // indexPermissionLimit, params, which is the parameter order with appId after userId.
        DoorLockApi.editIndex(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, indexType, indexId, indexName, indexPermissionLimit, params, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });

    }

    /**
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 执行锁具密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void cleanCpuCard(String deviceId, String userId, String openDoorKey, String extraData, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // extraData goes after openDoorKey; all the arguments are Strings, so a change in order
        // would still compile.
        DoorLockApi.cleanCpuCard(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, extraData, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void setCpuCard(String deviceId, String userId, String openDoorKey, String seqNum, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // seqNum goes last, after openDoorKey and the config appId.
        DoorLockApi.setCpuCard(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, seqNum, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });

    }

    /**
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void closeDoorLock(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // Same request shape as openDoorLock: deviceId, userId, config appId, openDoorKey; only
        // the DoorLockApi method differs.
        DoorLockApi.closeDoorLock(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 根据指令下发情况，通知接口通知接口接口状态。
     *
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param instructKey BST指令摘要
     * @param result      执行结果，success，失败，fail
     * @param openDoorKey 执行锁具密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void notifyResult(String deviceId, String userId, String instructKey, String result, String openDoorKey, LockApiExecuteCallBack<Object> callback) {

        // The order here differs from this method's own: notifyResult receives deviceId,
        // instructKey, result and openDoorKey, then userId last, and no appId. Every argument is a
        // String, so swapping any two would still compile.
        DoorLockApi.notifyResult(deviceId, instructKey, result, openDoorKey, userId, new HttpCallback<HttpApiResult<Object>>() {
            @Override
            public void onSuccess(HttpApiResult<Object> objectHttpApiResult) {
                // The data type is Object, so callback gets whatever the server result holds,
                // unconverted.
                callback.result(objectHttpApiResult.getErrorCode(), objectHttpApiResult.getMessage(), objectHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 根据指令下发情况，通知接口接口状态（可以通知多组密钥）
     *
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void notifyResultWithKeys(String deviceId, String userId, String commandKey, String lockKey, String requestResult, String commandKey2, String lockKey2, LockApiExecuteCallBack<Object> callback) {

        // Mapping: deviceId, then commandKey and lockKey, then requestResult and userId, then the
        // second pair commandKey2 and lockKey2; no appId. All seven are Strings, so a reorder
        // compiles without warning.
        DoorLockApi.notifyResultWithKeys(deviceId, commandKey, lockKey, requestResult, userId, commandKey2, lockKey2, new HttpCallback<HttpApiResult<Object>>() {
            @Override
            public void onSuccess(HttpApiResult<Object> objectHttpApiResult) {
                callback.result(objectHttpApiResult.getErrorCode(), objectHttpApiResult.getMessage(), objectHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * @param deviceId  锁具ID
     * @param openDoorKey 执行锁具密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void registerDoorlock(String appId, String deviceId, String userId, String openDoorKey, String doorLockId, String doorLockName, String doorLockDesc, String doorLockKey, LockApiExecuteCallBack<DoorlockRegisterBean> callback) {

        // Uses the caller's appId rather than the config's and passes all eight Strings in
        // parameter order.
        DoorLockApi.registerDoorLock(appId, deviceId, userId, openDoorKey, doorLockId, doorLockName, doorLockDesc, doorLockKey, new HttpCallback<HttpApiResult<DoorlockRegisterBean>>() {
            @Override
            public void onSuccess(HttpApiResult<DoorlockRegisterBean> doorlockRegisterBeanHttpApiResult) {
                // Server code 0 becomes 1, as in fetchDoorlockTimePower; other codes pass through.
                callback.result(doorlockRegisterBeanHttpApiResult.getErrorCode() == 0 ? 1 : doorlockRegisterBeanHttpApiResult.getErrorCode(), doorlockRegisterBeanHttpApiResult.getMessage(), doorlockRegisterBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 移除门锁(禁用锁)
     *
     * @param deviceId  锁具ID
     * @param userId    用户ID
     * @param callback  执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void deleteDoorLock(String deviceId, String userId, LockApiExecuteCallBack<String> callback) {

        // Sends only deviceId and userId: no appId or key.
        DoorLockApi.deleteDoorLock(deviceId, userId, new HttpCallback<HttpApiResult<String>>() {
            @Override
            public void onSuccess(HttpApiResult<String> stringHttpApiResult) {
                // Server 0 is reported as 1; the data is a String.
                callback.result(stringHttpApiResult.getErrorCode() == 0 ? 1 : stringHttpApiResult.getErrorCode(), stringHttpApiResult.getMessage(), stringHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 通过UUID获取门锁信息
     *
     * @param deviceId    锁具ID
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void getDoorLockInfo(String deviceId, LockApiExecuteCallBack<DoorlockRegisterBean> callback) {

        // Looks up by deviceId alone; the result uses the same bean type as registerDoorlock.
        DoorLockApi.getDoorLockInfo(deviceId, new HttpCallback<HttpApiResult<DoorlockRegisterBean>>() {
            @Override
            public void onSuccess(HttpApiResult<DoorlockRegisterBean> doorlockRegisterBeanHttpApiResult) {
                // Server 0 becomes 1; other codes pass through unchanged.
                callback.result(doorlockRegisterBeanHttpApiResult.getErrorCode() == 0 ? 1 : doorlockRegisterBeanHttpApiResult.getErrorCode(), doorlockRegisterBeanHttpApiResult.getMessage(), doorlockRegisterBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 获取用户下所有锁列表
     *
     * @param callback  执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void fetchDoorlockList(String appId, List<String> keys, LockApiExecuteCallBack<List<DoorlockRegisterBean>> callback) {
        // Sends the caller's appId and the keys list to listDoorLocks as given; the list is not
        // copied or checked here.
        DoorLockApi.listDoorLocks(appId, keys, new HttpCallback<HttpApiResult<List<DoorlockRegisterBean>>>() {
            @Override
            public void onSuccess(HttpApiResult<List<DoorlockRegisterBean>> listHttpApiResult) {
                // Server 0 becomes 1. On the error path the list is null, not empty.
                callback.result(listHttpApiResult.getErrorCode() == 0 ? 1 : listHttpApiResult.getErrorCode(), listHttpApiResult.getMessage(), listHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }



    /**
     * 执行查询索引中密钥的中转接口
     *
     * @param deviceId   锁具ID
     * @param userId 用户ID
     * @param indexState 索引状态
     * @param callback  执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void fetchLockKeysByIndex(String appId, String deviceId, String userId, IndexStateEnum indexState, LockApiExecuteCallBack<List<DoorLockKeysBean>> callback) {

        // Sends the caller's appId, deviceId, userId and the IndexStateEnum value to listLockKeys.
        DoorLockApi.listLockKeys(appId, deviceId, userId, indexState, new HttpCallback<HttpApiResult<List<DoorLockKeysBean>>>() {
            @Override
            public void onSuccess(HttpApiResult<List<DoorLockKeysBean>> listHttpApiResult) {
                // Server 0 becomes 1; the list of DoorLockKeysBean is forwarded as the server
                // returns it.
                callback.result(listHttpApiResult.getErrorCode() == 0 ? 1 : listHttpApiResult.getErrorCode(), listHttpApiResult.getMessage(), listHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 执行用户解冻密钥指令的中转接口
     *
     * @param deviceId   锁具ID
     * @param userId      用户ID
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void unfreezeIndex(String deviceId, String userId, String openDoorKey, String keyType, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // keyType and indexId follow openDoorKey and the config appId; freezeIndex, unbindIndex
        // and editDynamicPasswordToCustom send the same six fields to their own DoorLockApi
        // methods.
        DoorLockApi.unfreezeIndex(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, keyType, indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                // The server code is not mapped here, unlike the list and info queries.
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 执行冻结索引中转接口
     *
     * @param deviceId   锁具ID
     * @param userId      用户ID
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void freezeIndex(String deviceId, String userId, String openDoorKey, String keyType, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {

        // Takes the same arguments as unfreezeIndex but sends freezeIndex. The server
        // code is passed through unchanged.
        DoorLockApi.freezeIndex(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, keyType, indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                // Error code and message go on as they are, with null data.
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * @param deviceId   锁具ID
     * @param userId     用户ID
     * @param callback   执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void upgradeDoorLock(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // The request sent is upgradeDoorLock for the lock openDoorKey.
        DoorLockApi.upgradeDoorLock(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                // The bean is forwarded as returned.
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 执行删除动态密码中转接口
     *
     * @param deviceId   锁具ID
     * @param userId     用户ID
     * @param callback   执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void deleteDynamicPassword(String deviceId, String userId, String openDoorKey, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // The request sent is deleteDynamicPassword for the lock openDoorKey; indexId is the
        // password to delete.
        DoorLockApi.deleteDynamicPassword(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                // The server code, message and bean are forwarded unchanged.
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 执行用户开门
     *
     * @param deviceId   锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void openDoorLock(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Sends deviceId, userId, config appId and openDoorKey; resetDoorLock, closeDoorLock,
        // resetTime, readNfcCard, initDoorLock and queryDoorLockFirmware send the same four
        // fields.
        DoorLockApi.openDoorLock(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                // The server code goes to callback unchanged.
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 执行锁固件更新中转接口
     *
     * @param deviceId 锁具ID
     * @param callback 执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void fetchLockFirmware(String deviceId, LockApiExecuteCallBack<LockFirmwareBean> callback) {
        // softCheck gets deviceId alone; unlike queryDoorLockFirmware it needs no user, key or
        // appId, and its data is a LockFirmwareBean.
        DoorLockApi.softCheck(deviceId, new HttpCallback<HttpApiResult<LockFirmwareBean>>() {
            @Override
            public void onSuccess(HttpApiResult<LockFirmwareBean> lockFirmwareBeanHttpApiResult) {
                // The server code is forwarded without the 0-to-1 mapping that getDoorLockInfo
                // applies.
                callback.result(lockFirmwareBeanHttpApiResult.getErrorCode(), lockFirmwareBeanHttpApiResult.getMessage(), lockFirmwareBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 将锁具某个动态密码恢复为循环密码
     *
     * @param deviceId      锁具ID
     * @param userId        用户ID
     * @param openDoorKey   开门密钥
     * @param indexId       索引ID
     * @param callback      执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void editDynamicPasswordToCustom(String deviceId, String userId, String openDoorKey, String keyType, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // keyType is sent between openDoorKey and indexId.
        DoorLockApi.editDynamicPasswordToCustom(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, keyType, indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void resetTime(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Same four-field request as openDoorLock, sent to resetTime.
        DoorLockApi.resetTime(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * @param callback 执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void queryTimePower(String deviceId, String userId, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // The fourth argument is indexId where most instruction calls send openDoorKey; no key is
        // sent. Unlike fetchDoorlockTimePower, this one sends user and appId, returns an
        // instruction bean and does not map codes.
        DoorLockApi.queryTimePower(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 查询锁具日志
     *
     * @param callback 执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void queryDoorLockLog(String deviceId, String userId, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Same fields as queryTimePower: deviceId, userId, config appId and indexId, with no key.
        DoorLockApi.queryDoorLockLog(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void createDynamicPassword(String deviceId, String userId, String openDoorKey, String hasLockStatus, String hasVibrate, String hasSound, String indexName, String extraData, LockApiExecuteCallBack<DynamicPasswordBean> callback) {
        // Sent to getDynamicPassword: after openDoorKey come hasLockStatus, hasVibrate and
        // hasSound as Strings, then indexName and extraData. The result is a DynamicPasswordBean,
        // not an instruction bean.
        DoorLockApi.getDynamicPassword(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, hasLockStatus, hasVibrate, hasSound, indexName, extraData, new HttpCallback<HttpApiResult<DynamicPasswordBean>>() {
            @Override
            public void onSuccess(HttpApiResult<DynamicPasswordBean> dynamicPasswordBeanHttpApiResult) {
                callback.result(dynamicPasswordBeanHttpApiResult.getErrorCode(), dynamicPasswordBeanHttpApiResult.getMessage(), dynamicPasswordBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 执行永久或者时效密钥的删除中转接口
     *
     * @param deviceId   锁具ID
     * @param userId      用户ID
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void unbindIndex(String deviceId, String userId, String openDoorKey, String keyType, String indexId, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Sends the same six fields as unfreezeIndex: deviceId, userId, config appId, openDoorKey,
        // keyType, indexId.
        DoorLockApi.unbindIndex(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, keyType, indexId, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }


    /**
     * 检查锁具CPU卡使用中转接口，获取锁具状态
     *
     * @param deviceId   锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void readNfcCard(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Same four-field request as openDoorLock, sent to readNfcCard.
        DoorLockApi.readNfcCard(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }

    /**
     * 获取用户指令密钥
     *
     * @param deviceId    锁具ID
     * @param userId      用户ID
     * @param openDoorKey 开门密钥
     * @param callback    执行结果回调，errCode:0:请求执行失败，1：请求执行成功
     */
    public void initDoorLock(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // The request sent is initDoorLock, using the config appId. The server code is
        // passed through unchanged.
        DoorLockApi.initDoorLock(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                // The bean from the server is forwarded without changes.
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }
    /**
     * 查询锁固件信息的中转接口
     */
    public void queryDoorLockFirmware(String deviceId, String userId, String openDoorKey, LockApiExecuteCallBack<UserBtInstructKeyBean> callback) {
        // Same four fields as openDoorLock, sent to queryDoorLockFirmware; compare
        // fetchLockFirmware, which sends only deviceId.
        DoorLockApi.queryDoorLockFirmware(deviceId, userId, SdkManager.getInstance().getConfig().getAppId(), openDoorKey, new HttpCallback<HttpApiResult<UserBtInstructKeyBean>>() {
            @Override
            public void onSuccess(HttpApiResult<UserBtInstructKeyBean> instructKeyBeanHttpApiResult) {
                callback.result(instructKeyBeanHttpApiResult.getErrorCode(), instructKeyBeanHttpApiResult.getMessage(), instructKeyBeanHttpApiResult.getData());
            }

            @Override
            public void onError(int errCode, String msg) {
                callback.result(errCode, msg, null);
            }
        });
    }
}
