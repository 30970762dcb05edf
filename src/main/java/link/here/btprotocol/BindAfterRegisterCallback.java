/*
 * Passes any authorization code other than 1 straight to the caller's callback. On code 1 it
 * starts a bind for lockMac, and BindResultCallback reports that bind's outcome.
 */
package link.here.btprotocol;

import com.zhuge.DoorLockManager;

public class BindAfterRegisterCallback implements SdkExecuteCallBack{

   public final SdkExecuteCallBack back;

   public final String lockMac;

    public BindAfterRegisterCallback(HereLinkManager hereLinkManager, SdkExecuteCallBack sdkExecuteCallBack, String macAddress){
        this.back = sdkExecuteCallBack;
        this.lockMac = macAddress;
    }

    @Override
    public void result(
            int code, String message) {
        if (code != 1) {
            back.result(code, message);
        } else {
            DoorLockManager.getInstance().bindLock(lockMac, new BindResultCallback(this));
        }
    }
}
