/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

public class Helper {

    public static int convertByteToUnsignedInt(byte b) {
        return b & 0xFF;
    }
}
