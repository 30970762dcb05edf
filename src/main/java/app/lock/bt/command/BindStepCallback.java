package app.lock.bt.command;

import com.zhuge.TripleKeyBean;

import link.here.btprotocol.LockApiExecuteCallBack;

/**
 * After the token is sent, tells the SDK the outcome and passes along both keys from TripleKeyBean.
 */
public class BindStepCallback implements LockApiExecuteCallBack<Object> {
    public final AuthCallback authCallback;
    public final TripleKeyBean authInfo;


    public BindStepCallback(AuthCallback authCallback, TripleKeyBean authInfo) {
        this.authCallback = authCallback;
        this.authInfo = authInfo;
    }

    @Override
    public void result(int code, String str, Object data) {
        // Protocol code 0 becomes "1" and other codes pass through unchanged.
        int finalCode = (code == 0) ? 1 : code;
        LockCommandSender.dispatchSdkInstructionWithKeys(this.authCallback.sender, this.authCallback.userBtInstructKeyBean, finalCode + "", this.authInfo.getKeyA(), this.authInfo.getKeyB(), new BindSdkReplyCallback(this, code, str, data));
    }
}
