/*
 * Ends the failed-parse path: whatever the SDK replies, the caller receives the parse failure's
 * code and message with the lock request's data.
 */
package app.lock.bt.command;

import link.here.btprotocol.SdkExecuteCallBack;

public class AuthSdkReplyCallback implements SdkExecuteCallBack {
    public final AuthStepCallback stepCallback;
    public final Object data;


    public AuthSdkReplyCallback(AuthStepCallback stepCallback, Object data) {
        this.stepCallback = stepCallback;
        this.data = data;
    }

    @Override
    public void result(int i, String str) {
        this.stepCallback.authCallback.callback.result(this.stepCallback.code, this.stepCallback.message, this.data);
    }
}
