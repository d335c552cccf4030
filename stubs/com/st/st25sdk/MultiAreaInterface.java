/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

/**
 * A tag whose memory is cut into areas, each with its password and protection.
 */
public interface MultiAreaInterface {
    int getAreaPasswordLength(int area) throws STException;

    void setPasswordNumber(int area, int passwordNumber) throws STException;

    void setReadWriteProtection(int area, TagHelper.ReadWriteProtection protection) throws STException;
}
