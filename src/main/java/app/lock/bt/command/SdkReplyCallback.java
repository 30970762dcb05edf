/*
 * Ends handleStatusResult's plain path and ignores the SDK's own reply. The message is always the
 * error text chosen there; the code is the payload type when that is 2, otherwise the mapped lock
 * code, so a lock reply of 0 reaches the caller as 1.
 */
package app.lock.bt.command;

import link.here.btprotocol.SdkExecuteCallBack;

public class SdkReplyCallback implements SdkExecuteCallBack {
    public final InstructCallback instructCallback;
    public final Object data;
    public final int code;


    public SdkReplyCallback(InstructCallback instructCallback, Object data, int code) {
        this.instructCallback = instructCallback;
        this.data = data;
        this.code = code;
    }

    @Override
    public void result(int i, String result) {
        if (this.instructCallback.type == 2) {
            this.instructCallback.callback.result(this.instructCallback.type, this.instructCallback.finalError, this.data);
        } else {
            this.instructCallback.callback.result(this.code, this.instructCallback.finalError, this.data);
        }
    }
}
