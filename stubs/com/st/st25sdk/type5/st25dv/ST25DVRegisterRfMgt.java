/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.STException;
import com.st.st25sdk.STRegister;
import com.st.st25sdk.command.Iso15693CustomCommand;

/** RF_MNGT (register 3): RF_DISABLE is bit 0, RF_SLEEP bit 1. */
public class ST25DVRegisterRfMgt extends STRegister {

    public enum ST25DVRegisterRFMngtControl {
        RF_DISABLE(0x01),
        RF_SLEEP(0x02);

        final int mask;

        ST25DVRegisterRFMngtControl(int mask) {
            this.mask = mask;
        }
    }

    private ST25DVRegisterRfMgt(Iso15693CustomCommand iso15693CustomCommand) {
        super(iso15693CustomCommand, 3);
    }

    public static ST25DVRegisterRfMgt newInstance(Iso15693CustomCommand iso15693CustomCommand) {
        return new ST25DVRegisterRfMgt(iso15693CustomCommand);
    }

    public void setRFMngt(ST25DVRegisterRFMngtControl control, boolean value) throws STException {
        setBits(control.mask, value);
    }
}
