package app.lock.bt.command;

import link.here.btprotocol.SdkExecuteCallBack;

/**
 * The SDK reply is ignored. The stored parse code and message are reported together with the
 * protocol step's data.
 */
public class AuthSdkReplyCallback implements SdkExecuteCallBack {
    public final AuthStepCallback stepCallback;
    public final Object data;


    public AuthSdkReplyCallback(AuthStepCallback authStepCallback, Object obj) {
        this.stepCallback = authStepCallback;
        this.data = obj;
    }

    @Override
    public void result(int i, String str) {
        AuthStepCallback step = this.stepCallback;
        step.authCallback.callback.result(step.code, step.message, this.data);
    }
}
