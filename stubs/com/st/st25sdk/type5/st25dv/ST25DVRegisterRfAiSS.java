/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.STRegister;
import com.st.st25sdk.command.Iso15693CustomCommand;

/**
 * RFAiSS (registers 4, 6, 8, 10): the area's password number in bits 0-1 and its protection in
 * bits 2-3.
 */
public class ST25DVRegisterRfAiSS extends STRegister {

    private ST25DVRegisterRfAiSS(Iso15693CustomCommand iso15693CustomCommand, int area) {
        super(iso15693CustomCommand, 2 + 2 * area);
    }

    public static ST25DVRegisterRfAiSS newInstance(Iso15693CustomCommand iso15693CustomCommand, int area) {
        return new ST25DVRegisterRfAiSS(iso15693CustomCommand, area);
    }
}
