/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class NFCTag {
    protected final byte[] mUid;
    protected String mName = "";
    /** The registers whose cached values this tag keeps. */
    protected final List<STRegister> mCache = new ArrayList<>();

    protected NFCTag(byte[] uid) {
        mUid = uid.clone();
    }

    public String getName() {
        return mName;
    }

    /** The UID as upper-case hex. */
    public String getUidString() throws STException {
        StringBuilder sb = new StringBuilder();
        for (byte b : mUid) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public abstract int getMemSizeInBytes() throws STException;
}
