/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

import java.util.List;

public interface RegisterInterface {
    List<STRegister> getRegisterList();

    List<STRegister> getDynamicRegisterList();

    void refreshRegistersStatus() throws STException;

    void refreshDynamicRegistersStatus() throws STException;

    STRegister getRegister(int registerAddress);

    STRegister getDynamicRegister(int registerAddress);
}
