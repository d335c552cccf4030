/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 * Android's NfcV cannot reach a tag here, so the reader hands each request to the tag stand-in that
 * is in the field under the Android tag's UID.
 */
package com.st.st25sdk.android;

import android.nfc.Tag;

import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.STException;

import devices.Type5TagDevice;

public class AndroidReaderInterface implements RFReaderInterface {
    private final byte[] mId;

    private AndroidReaderInterface(byte[] id) {
        mId = id;
    }

    public static AndroidReaderInterface newInstance(Tag tag) {
        return new AndroidReaderInterface(tag.getId());
    }

    @Override
    public byte[] transceive(byte[] request) throws STException {
        Type5TagDevice device = Type5TagDevice.inField(mId);
        byte[] reply = device == null ? null : device.transceive(request);
        if (reply == null) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
        return reply;
    }
}
