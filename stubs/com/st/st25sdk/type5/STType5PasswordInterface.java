/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5;

import com.st.st25sdk.STException;

public interface STType5PasswordInterface {
    void presentPassword(int passwordNumber, byte[] password) throws STException;

    void writePassword(int passwordNumber, byte[] password) throws STException;

    /** In bits. */
    int getPasswordLength(int passwordNumber) throws STException;
}
