/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk;

import com.st.st25sdk.command.Iso15693CustomCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * One configuration register of the tag, read through a cache; a write tells the listeners.
 */
public class STRegister {

    public interface RegisterListener {
        void registerChange() throws STException;
    }

    protected final Iso15693CustomCommand mIso15693CustomCommand;
    private final int mAddress;
    private int mValue = -1;
    private final List<RegisterListener> mListeners = new ArrayList<>();

    public STRegister(Iso15693CustomCommand iso15693CustomCommand, int address) {
        mIso15693CustomCommand = iso15693CustomCommand;
        mAddress = address;
    }

    public int getAddress() {
        return mAddress;
    }

    public void addRegisterListener(RegisterListener listener) {
        mListeners.add(listener);
    }

    public void invalidateCache() {
        mValue = -1;
    }

    public int getRegisterValue() throws STException {
        if (mValue < 0) {
            mValue = mIso15693CustomCommand.readConfig(mAddress);
        }
        return mValue;
    }

    public void setRegisterValue(int value) throws STException {
        mIso15693CustomCommand.writeConfig(mAddress, value);
        mValue = value & 0xFF;
        for (RegisterListener listener : mListeners) {
            listener.registerChange();
        }
    }

    /** Sets or clears the bits of mask. */
    protected void setBits(int mask, boolean set) throws STException {
        int value = getRegisterValue();
        setRegisterValue(set ? value | mask : value & ~mask);
    }
}
