/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

import java.util.Arrays;

public class STException extends Exception {

    public enum STExceptionCode {
        BAD_PARAMETER,
        CMD_FAILED,
        NOT_SUPPORTED,
        TAG_NOT_IN_THE_FIELD
    }

    private final STExceptionCode mError;

    public STException(STExceptionCode error) {
        this(error, null);
    }

    /** data, the tag's reply that caused the error, joins the message. */
    public STException(STExceptionCode error, byte[] data) {
        super(data == null ? error.name() : error.name() + " " + Arrays.toString(data));
        mError = error;
    }

    public STExceptionCode getError() {
        return mError;
    }
}
