/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.STRegister;
import com.st.st25sdk.command.Iso15693CustomCommand;

/** LOCK_CFG (register 15). */
public class ST25DVRegisterLockCfg extends STRegister {

    private ST25DVRegisterLockCfg(Iso15693CustomCommand iso15693CustomCommand) {
        super(iso15693CustomCommand, 15);
    }

    public static ST25DVRegisterLockCfg newInstance(Iso15693CustomCommand iso15693CustomCommand) {
        return new ST25DVRegisterLockCfg(iso15693CustomCommand);
    }
}
