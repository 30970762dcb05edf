/*
 * A lazily created singleton with no state of its own. Every method forwards to the LockApiClient
 * singleton and adds only a command code or a callback adapter.
 */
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
        // The class lock is taken only while instance is still null, and the check is repeated
        // inside so that two first callers do not both create one.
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
    public void fetchOpenKey(String huid, String pid, String lockMac, LockApiExecuteCallBack callBack) {
        // fetchBtInstructKey takes the command code second, between huid and pid, which differs
        // from this method's own parameter order.
        LockApiClient.getInstance().fetchBtInstructKey(huid, LockCommand.CMD_71.getCmd(), pid, lockMac, callBack);
    }

    public void fetchCloseKey(String huid, String pid, String lockMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(huid, LockCommand.CMD_72.getCmd(), pid, lockMac, callBack);
    }

    public void fetchTimePowerKey(String huid, String pid, String lockMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(huid, LockCommand.CMD_73.getCmd(), pid, lockMac, callBack);
    }

    public void fetchResetTimeKey(String huid, String pid, String lockMac, LockApiExecuteCallBack callBack) {
        LockApiClient.getInstance().fetchBtInstructKey(huid, LockCommand.CMD_74.getCmd(), pid, lockMac, callBack);
    }

    /**
     * Arguments are passed on in the same order. data must be a DynamicPasswordBean or null; any
     * other type throws ClassCastException inside result before callback runs.
     */
    public void createPassword(String huid, String pid, String startTime, String endTime, String type, String loopStrategy, String loopEndPoint, String remark, final LockApiExecuteCallBack<DynamicPasswordBean> callback) {
        // A raw callback receives the untyped data so it can be cast once and then handed to the
        // typed callback.
        LockApiClient.getInstance().fetchDynamicPassword(huid, pid, startTime, endTime, type, loopStrategy, loopEndPoint, remark, new LockApiExecuteCallBack() {
            @Override
            public void result(int code, String message, Object data) {
                handleResult(code, message, (DynamicPasswordBean) data);
            }

            // The caller's callback gets the code, message and bean unchanged.
            public void handleResult(int code, String msg, DynamicPasswordBean bean) {
                callback.result(code, msg, bean);
            }
        });
    }
}
