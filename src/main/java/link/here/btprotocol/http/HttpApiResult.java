package link.here.btprotocol.http;

/**
 * The lock platform's answer envelope: {errorCode, message, data}; errorCode 0 is success.
 */
public class HttpApiResult<T> {
    public int errorCode;
    public String message;
    public T data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
