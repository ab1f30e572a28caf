package com.zk.android.constant;

/**
 * Error of the ZK device SDK: carries the SDK's error code, or a message.
 */
public class SdkException extends Exception {
    private final int errorCode;

    public SdkException(int errorCode) {
        super("SDK error " + errorCode);
        this.errorCode = errorCode;
    }

    public SdkException(String message) {
        super(message);
        this.errorCode = 0;
    }

    public int errorCode() {
        return errorCode;
    }
}
