/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.STRegister;
import com.st.st25sdk.command.Iso15693CustomCommand;

/** ENDAi (registers 5, 7, 9): area i ends at block 8 x value + 7. */
public class ST25DVRegisterEndAi extends STRegister {

    private ST25DVRegisterEndAi(Iso15693CustomCommand iso15693CustomCommand, int area) {
        super(iso15693CustomCommand, 3 + 2 * area);
    }

    public static ST25DVRegisterEndAi newInstance(Iso15693CustomCommand iso15693CustomCommand, int area) {
        return new ST25DVRegisterEndAi(iso15693CustomCommand, area);
    }
}
