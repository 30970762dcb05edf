/*
 * Reports every bind outcome to the owner's original callback first. Only on code 1 does it then
 * sync lock tasks for the owner's lock MAC.
 */
package link.here.btprotocol;

import com.zhuge.LockSyncManager;

public class BindResultCallback implements LockBtExecuteCallBack {
   public final BindAfterRegisterCallback owner;

    public BindResultCallback( BindAfterRegisterCallback sdkExecuteCallBack){
        this.owner = sdkExecuteCallBack;
    }

    @Override
    public void result(String macAddress, int code, String message) {
        owner.back.result(code, message);
        if (code == 1) {
            LockSyncManager.syncLockTasks(owner.lockMac);
        }
    }
}
