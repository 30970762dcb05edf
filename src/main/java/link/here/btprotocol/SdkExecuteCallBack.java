package link.here.btprotocol;

/**
 * Result of an SDK call without data: code and message.
 */
public interface SdkExecuteCallBack {
    void result(int code, String message);
}
