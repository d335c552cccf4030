/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

/**
 * The reader that carries a request frame to the tag and brings back its reply.
 */
public interface RFReaderInterface {

    /** Throws TAG_NOT_IN_THE_FIELD when the tag does not answer. */
    byte[] transceive(byte[] request) throws STException;
}
