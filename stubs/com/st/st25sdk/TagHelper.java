/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

import com.st.st25sdk.command.Iso15693CustomCommand;

public class TagHelper {

    public enum ProductID {
        PRODUCT_ST_ST25DV64K_I,
        PRODUCT_ST_ST25TV64K,
        PRODUCT_UNKNOWN
    }

    public enum ReadWriteProtection {
        READABLE_AND_WRITABLE,
        READABLE_AND_WRITE_PROTECTED_BY_PWD,
        READ_AND_WRITE_PROTECTED_BY_PWD,
        READ_PROTECTED_BY_PWD_AND_WRITE_IMPOSSIBLE,
        READABLE_AND_WRITE_IMPOSSIBLE,
        WRITEABLE_AND_READ_PROTECTED_BY_PWD
    }

    /** IC references that the system information reports. */
    public static final int IC_REF_ST25DV64K = 0x26;
    public static final int IC_REF_ST25TV64K = 0x48;

    /** Asks the tag for its system information and names the product from its IC reference. */
    public static ProductID identifyTypeVProduct(RFReaderInterface reader, byte[] uid) throws STException {
        switch (new Iso15693CustomCommand(reader, uid).getSystemInfo()[1] & 0xFF) {
            case IC_REF_ST25DV64K:
                return ProductID.PRODUCT_ST_ST25DV64K_I;
            case IC_REF_ST25TV64K:
                return ProductID.PRODUCT_ST_ST25TV64K;
            default:
                return ProductID.PRODUCT_UNKNOWN;
        }
    }
}
