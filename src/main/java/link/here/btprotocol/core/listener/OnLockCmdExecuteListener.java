package link.here.btprotocol.core.listener;

/**
 * Receives the one reply (or failure) of a frame written to a lock.
 */
public interface OnLockCmdExecuteListener<T> {
    void result(T result);
}
