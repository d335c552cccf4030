/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

public class STException extends Exception {

    public enum STExceptionCode {
        BAD_PARAMETER,
        CMD_FAILED,
        NOT_SUPPORTED,
        TAG_NOT_IN_THE_FIELD
    }

    private final STExceptionCode mError;
    private final byte[] mData;

    public STException(STExceptionCode error) {
        this(error, null);
    }

    public STException(STExceptionCode error, byte[] data) {
        super(error.name());
        mError = error;
        mData = data;
    }

    public STExceptionCode getError() {
        return mError;
    }

    /** The tag's reply that caused the error, if any. */
    public byte[] getData() {
        return mData;
    }
}
