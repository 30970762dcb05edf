package com.zhuge;

import app.lock.bt.command.LockCommand;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.api.bean.DynamicPasswordBean;

/**
 * Process-wide facade that forwards lock requests to LockApiClient.
 */
public class LockProtocolManager {
    public static LockProtocolManager instance;

    public static LockProtocolManager getInstance() {
        if (instance == null) {
            synchronized (LockProtocolManager.class) {
                if (instance == null) {
                    instance = new LockProtocolManager();
                }
            }
        }

        return instance;
    }

    /**
     * fetchOpenKey, fetchCloseKey, fetchTimePowerKey and fetchResetTimeKey differ only in which
     * LockCommand code they pass to fetchBtInstructKey. The result arrives through callBack.
     */
    public void fetchOpenKey(String houseKeyId, String lockMac, String clientMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(houseKeyId, LockCommand.CMD_71.getCmd(), lockMac, clientMac, callBack);
    }

    public void fetchCloseKey(String houseKeyId, String lockMac, String clientMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(houseKeyId, LockCommand.CMD_72.getCmd(), lockMac, clientMac, callBack);
    }

    public void fetchTimePowerKey(String houseKeyId, String lockMac, String clientMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(houseKeyId, LockCommand.CMD_73.getCmd(), lockMac, clientMac, callBack);
    }

    public void fetchResetTimeKey(String houseKeyId, String lockMac, String clientMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(houseKeyId, LockCommand.CMD_74.getCmd(), lockMac, clientMac, callBack);
    }

    /**
     * Arguments are passed on in the same order. data must be a DynamicPasswordBean or null; any
     * other type throws ClassCastException inside result before callback runs.
     */
    public void createPassword(String houseKeyId, String roomSetId, String validPeriodStart, String validPeriodEnd, String startTimefor24time, String endTimefor24time, String serviceType, String serviceStatus, final LockApiExecuteCallBack<DynamicPasswordBean> callback) {
        LockApiClient.getInstance().fetchDynamicPassword(houseKeyId, roomSetId, validPeriodStart, validPeriodEnd, startTimefor24time, endTimefor24time, serviceType, serviceStatus, new LockApiExecuteCallBack() {
            @Override
            public void result(int code, String message, Object data) {
                handleResult(code, message, (DynamicPasswordBean) data);
            }

            public void handleResult(int code, String msg, DynamicPasswordBean bean) {
                callback.result(code, msg, bean);
            }
        });
    }
}
