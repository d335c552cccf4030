/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.command;

import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.STException;

import java.io.ByteArrayOutputStream;

/**
 * Builds the ISO 15693 requests (standard and the ST custom ones) and checks the replies. A
 * request is the flags, the command code, the UID when addressed, then the parameters; a reply
 * starts with its status byte, 0x00 when it succeeded.
 */
public class Iso15693CustomCommand {
    public static final byte ADDRESSED_HIGH_DATA_RATE = 0x22;

    public static final byte EXT_READ_SINGLE_BLOCK = 0x30;
    public static final byte EXT_WRITE_SINGLE_BLOCK = 0x31;
    public static final byte EXT_READ_MULTIPLE_BLOCK = 0x33;
    public static final byte EXT_GET_SYSTEM_INFO = 0x3B;
    public static final byte READ_CONFIG = (byte) 0xA0;
    public static final byte WRITE_CONFIG = (byte) 0xA1;
    public static final byte MANAGE_GPO = (byte) 0xA9;
    public static final byte WRITE_MSG = (byte) 0xAA;
    public static final byte READ_MSG_LENGTH = (byte) 0xAB;
    public static final byte READ_MSG = (byte) 0xAC;
    public static final byte READ_DYN_CONFIG = (byte) 0xAD;
    public static final byte WRITE_DYN_CONFIG = (byte) 0xAE;
    public static final byte WRITE_PASSWORD = (byte) 0xB1;
    public static final byte PRESENT_PASSWORD = (byte) 0xB3;
    public static final byte FAST_WRITE_MSG = (byte) 0xCA;
    public static final byte FAST_READ_MSG_LENGTH = (byte) 0xCB;
    public static final byte FAST_READ_MSG = (byte) 0xCC;

    private final RFReaderInterface mReader;
    private final byte[] mUid;
    private final byte mFlag = ADDRESSED_HIGH_DATA_RATE;

    public Iso15693CustomCommand(RFReaderInterface reader, byte[] uid) {
        mReader = reader;
        mUid = uid.clone();
    }

    public byte getFlag() {
        return mFlag;
    }

    /**
     * Builds flags, command, UID (when addressed) and parameters with no IC manufacturer code
     * byte, which ISO 15693 puts after the command code of every custom command (0xA0 and up);
     * Type5TagDevice reads the parameters right after the UID, matching this shorter frame.
     */
    private byte[] send(byte flags, byte command, byte[] uid, byte... parameters) throws STException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(flags);
        request.write(command);
        if ((flags & 0x20) != 0) {
            request.write(uid, 0, uid.length);
        }
        request.write(parameters, 0, parameters.length);
        byte[] reply = mReader.transceive(request.toByteArray());
        if (reply.length == 0 || reply[0] != 0) {
            throw new STException(STException.STExceptionCode.CMD_FAILED, reply);
        }
        return reply;
    }

    private byte[] send(byte command, byte... parameters) throws STException {
        return send(mFlag, command, mUid, parameters);
    }

    private static byte[] join(byte[] head, byte[] tail) {
        byte[] out = new byte[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    /** Reply: status, IC reference, number of blocks (2 bytes, low first), block size minus one. */
    public byte[] getSystemInfo() throws STException {
        // The reply layout is this stub's own: the Extended Get System Info of ISO 15693 takes an
        // info-request parameter, which is not sent here, and its reply carries info flags and the
        // UID ahead of the memory size and IC reference.
        return send(EXT_GET_SYSTEM_INFO);
    }

    public byte[] extendedReadSingleBlock(int address) throws STException {
        return send(EXT_READ_SINGLE_BLOCK, (byte) address, (byte) (address >> 8));
    }

    public byte extendedWriteSingleBlock(int address, byte[] data) throws STException {
        return send(EXT_WRITE_SINGLE_BLOCK, join(new byte[]{(byte) address, (byte) (address >> 8)}, data))[0];
    }

    /** Reads nbBlocks + 1 blocks from address on. */
    public byte[] extendedReadMultipleBlock(int address, int nbBlocks) throws STException {
        return send(EXT_READ_MULTIPLE_BLOCK, (byte) address, (byte) (address >> 8), (byte) nbBlocks, (byte) (nbBlocks >> 8));
    }

    public int readConfig(int register) throws STException {
        return send(READ_CONFIG, (byte) register)[1] & 0xFF;
    }

    public void writeConfig(int register, int value) throws STException {
        send(WRITE_CONFIG, (byte) register, (byte) value);
    }

    public int readDynConfig(int register) throws STException {
        return send(READ_DYN_CONFIG, (byte) register)[1] & 0xFF;
    }

    public void writeDynConfig(int register, int value) throws STException {
        send(WRITE_DYN_CONFIG, (byte) register, (byte) value);
    }

    public byte manageGpo(byte value) throws STException {
        return send(MANAGE_GPO, value)[0];
    }

    public byte presentPwd(int passwordNumber, byte[] password) throws STException {
        return send(PRESENT_PASSWORD, join(new byte[]{(byte) passwordNumber}, password))[0];
    }

    public byte writePwd(int passwordNumber, byte[] password) throws STException {
        return send(WRITE_PASSWORD, join(new byte[]{(byte) passwordNumber}, password))[0];
    }

    /** length is the message length minus one. */
    public byte writeMsg(byte length, byte[] data, byte flags, byte[] uid) throws STException {
        return send(flags, WRITE_MSG, uid, join(new byte[]{length}, data))[0];
    }

    /** Reads length + 1 bytes of the message from address on. */
    public byte[] readMsg(byte address, byte length, byte flags, byte[] uid) throws STException {
        return send(flags, READ_MSG, uid, address, length);
    }

    /** Reply: status, then the message length minus one. */
    public byte[] readMsgLength() throws STException {
        return send(READ_MSG_LENGTH);
    }

    public byte fastWriteMsg(byte length, byte[] data, byte flags, byte[] uid) throws STException {
        return send(flags, FAST_WRITE_MSG, uid, join(new byte[]{length}, data))[0];
    }

    public byte[] fastReadMsg(byte address, byte length, byte flags, byte[] uid) throws STException {
        return send(flags, FAST_READ_MSG, uid, address, length);
    }

    public byte[] fastReadMsgLength() throws STException {
        return send(FAST_READ_MSG_LENGTH);
    }
}
