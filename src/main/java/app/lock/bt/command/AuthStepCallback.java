/*
 * Runs after the lock request on the failed-parse path and reports its code to the SDK with empty
 * keys. Unlike the other steps the code is sent unchanged, so a lock reply of 0 goes out as "0".
 */
package app.lock.bt.command;

import link.here.btprotocol.LockApiExecuteCallBack;

public class AuthStepCallback implements LockApiExecuteCallBack<Object> {
    public final AuthCallback authCallback;
    public final int code;
    public final String message;


    public AuthStepCallback(AuthCallback authCallback, int code, String message) {
        this.authCallback = authCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void result(int code, String str, Object data) {
        LockCommandSender.dispatchSdkInstructionWithKeys(this.authCallback.sender, this.authCallback.userBtInstructKeyBean, code + "", "", "", new AuthSdkReplyCallback(this, data));
    }
}
