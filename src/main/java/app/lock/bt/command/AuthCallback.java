/*
 * Continues handleStatusResult's key path once a triple key packet is parsed: it sends a lock
 * request without saving, then hands over to BindStepCallback on success or AuthStepCallback on
 * failure, and each of these reports to the SDK and finally to the caller's callback.
 */
package app.lock.bt.command;

import com.zhuge.TripleKeyBean;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

public class AuthCallback implements LockApiExecuteCallBack<TripleKeyBean> {
    public final LockCommandSender sender;
    public final UserBtInstructKeyBean userBtInstructKeyBean;
    public final LockApiExecuteCallBack callback;

    public AuthCallback(LockCommandSender sender, UserBtInstructKeyBean userBtInstructKeyBean, LockApiExecuteCallBack lockApiExecuteCallBack) {
        this.sender = sender;
        this.userBtInstructKeyBean = userBtInstructKeyBean;
        this.callback = lockApiExecuteCallBack;
    }

    @Override
    public void result(int code, String str, TripleKeyBean authInfo) {
        // Any code but 1 means parsing failed; an empty payload is still sent, and the parse code
        // and message are kept for the final report.
        if (code != 1) {
            LockCommandSender.dispatchLockInstruction(this.sender, this.userBtInstructKeyBean, "", false, new AuthStepCallback(this, code, str));
        } else {
            LockCommandSender.dispatchLockInstruction(this.sender, this.userBtInstructKeyBean, authInfo.getCipherData(), false, new BindStepCallback(this, authInfo));
        }
    }
}
