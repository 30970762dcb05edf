package link.here.btprotocol;

/**
 * Result of an SDK call that carries data: code, message and the data (null on failure).
 */
public interface LockApiExecuteCallBack<T> {
    void result(int code, String message, T data);
}
