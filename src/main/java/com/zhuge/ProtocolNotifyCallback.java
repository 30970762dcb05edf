/*
 * Handles the protocol reply to the upgrade instruction. On code 1 it starts the chunked transfer
 * using the listener's data; on any other code it reports that code to the listener's callback.
 */
package com.zhuge;

import link.here.btprotocol.LockApiExecuteCallBack;

public  class ProtocolNotifyCallback implements LockApiExecuteCallBack {

    final CommandExecuteListener commandListener;

    ProtocolNotifyCallback(CommandExecuteListener commandExecuteListener) {
        this.commandListener = commandExecuteListener;
    }

    @Override
    public void result(int code, String message, Object obj) {
        if (code != 1) {
            commandListener.callback.result(code, message);
        } else {
                // The callback is an SdkExecuteCallBack, so this picks the overload that calls
                // sendFirmwareChunks.
                LockFirmwareUpgrader.dispatchCommand(commandListener.upgrader, commandListener.manager, commandListener.data, commandListener.callback);
        }
    }

}
