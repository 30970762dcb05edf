/*
 * Ends the successful-parse path by merging the lock request's code with the SDK's reply. A lock
 * failure is reported first, labelled as a protocol platform error, then an SDK failure, labelled
 * as a business platform error; both carry null data. Only when both are 0 does the caller get 1
 * with the lock's data.
 */
package app.lock.bt.command;

import link.here.btprotocol.SdkExecuteCallBack;

public class BindSdkReplyCallback implements SdkExecuteCallBack {
    public final BindStepCallback stepCallback;
    public final int code;
    public final String message;
    public final Object data;


    public BindSdkReplyCallback(BindStepCallback stepCallback, int code, String message, Object data) {
        this.stepCallback = stepCallback;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public void result(int i, String result) {
        if (this.code != 0) {
            this.stepCallback.authCallback.callback.result(this.code, "协议平台错误：" + this.message, null);
        } else if (i != 0) {
            this.stepCallback.authCallback.callback.result(i, "业务平台错误：" + result, null);
        } else {
            this.stepCallback.authCallback.callback.result(1, "初始化成功！", this.data);
        }
    }
}
