/*
 * Runs after the lock request on handleStatusResult's plain path and reports to the SDK with empty
 * keys, mapping lock code 0 to 1, so 0 goes out as "1" while -5 stays "-5". SdkReplyCallback then
 * gets the mapped code and the lock data, and reads the type and error text set in
 * handleStatusResult.
 */
package app.lock.bt.command;

import link.here.btprotocol.LockApiExecuteCallBack;
import link.here.btprotocol.http.api.bean.UserBtInstructKeyBean;

public class InstructCallback implements LockApiExecuteCallBack<Object> {
    public final LockCommandSender sender;
    public final UserBtInstructKeyBean userBtInstructKeyBean;
    /**
     * Payload type of the server result, -1 when it had no data; 2 changes the code reported.
     */
    public final int type;
    public final LockApiExecuteCallBack callback;
    public final String finalError;


    public InstructCallback(LockCommandSender sender, UserBtInstructKeyBean userBtInstructKeyBean, int type, LockApiExecuteCallBack lockApiExecuteCallBack, String finalError) {
        this.sender = sender;
        this.userBtInstructKeyBean = userBtInstructKeyBean;
        this.type = type;
        this.callback = lockApiExecuteCallBack;
        this.finalError = finalError;
    }

    @Override
    public void result(int code, String str, Object data) {
        int finalCode = (code == 0) ? 1 : code;
        LockCommandSender.dispatchSdkInstructionWithKeys(this.sender, this.userBtInstructKeyBean, finalCode + "", "", "", new SdkReplyCallback(this, data, finalCode));
    }
}
