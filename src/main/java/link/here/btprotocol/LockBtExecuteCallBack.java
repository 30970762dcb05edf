package link.here.btprotocol;

/**
 * Result of a step run for one lock: the lock's MAC, code and message.
 */
public interface LockBtExecuteCallBack {
    void result(String macAddress, int code, String message);
}
