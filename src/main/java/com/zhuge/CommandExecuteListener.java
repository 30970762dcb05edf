/*
 * Handles the lock's reply to a written BLE instruction by passing the reply payload, with the
 * bean, to LockCommandSender. It keeps the upgrader, callback, manager and data so
 * ProtocolNotifyCallback can start the firmware transfer afterwards.
 */
package com.zhuge;

import app.lock.bt.command.BleConnectManager;
import app.lock.bt.command.LockCommandSender;

import link.here.btprotocol.SdkExecuteCallBack;
import link.here.btprotocol.core.listener.OnLockCmdExecuteListener;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

public  class CommandExecuteListener implements OnLockCmdExecuteListener {

    final LockFirmwareUpgrader upgrader;
    final UserBtInstructKeyBean bean;
    final SdkExecuteCallBack callback;
    final BleConnectManager manager;
    final String data;

    public CommandExecuteListener(LockFirmwareUpgrader lockFirmwareUpgrader, UserBtInstructKeyBean bean, SdkExecuteCallBack sdkExecuteCallBack, BleConnectManager manager, String data) {
        this.upgrader = lockFirmwareUpgrader;
        this.bean = bean;
        this.callback = sdkExecuteCallBack;
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void result(Object obj) {
        // The listener contract delivers an Object; this cast expects an ApiResult of CmdPayload.
        ApiResult<CmdPayload> resultBtDataDTO = (ApiResult<CmdPayload>) obj;
        // A missing payload becomes an empty key rather than null.
        String key = resultBtDataDTO.getData() == null ? "" : resultBtDataDTO.getData().payload;
        LockCommandSender.getInstance().sendInstruction(bean, key, false, new ProtocolNotifyCallback(this));
    }

}
