/*
 * Reads and writes a tag's mailbox through an Iso15693CustomCommand, checking lengths and
 * addresses against the mailbox size given at construction before any request goes out. Each
 * overload without flags passes the command object's current getFlag() value to the overload that
 * takes flags. Counts go on the wire as length minus one. Every request also carries the UID,
 * which is copied once in the constructor.
 */
package com.st.st25sdk.command;

import com.st.st25sdk.FastTransferModeInterface;
import com.st.st25sdk.Helper;
import com.st.st25sdk.STException;

import java.util.Arrays;

public class FastTransferModeCommand implements FastTransferModeInterface {

    /**
     * Upper bound for every check below: write lengths must be 1..mMailboxSize, and read start
     * addresses must be below mMailboxSize - 1.
     */
    protected final int mMailboxSize;
    protected final Iso15693CustomCommand mIso15693CustomCommand;
    protected final byte[] mUid;

    public FastTransferModeCommand(Iso15693CustomCommand iso15693CustomCommand, byte[] uid, int mailboxSize) {

        this.mIso15693CustomCommand = iso15693CustomCommand;
        // Copying the array means later changes to the caller's array cannot change which tag is
        // addressed; a null uid fails here with a NullPointerException.
        this.mUid = java.util.Arrays.copyOf(uid, uid.length);
        mMailboxSize = mailboxSize;
    }

    @Override
    public byte writeMailboxMessage(byte[] data) throws STException {
        if (data == null) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        return writeMailboxMessage(data.length, data);
    }

    @Override
    public byte writeMailboxMessage(int mb_msg_length, byte[] data) throws STException {
        return writeMailboxMessage(mb_msg_length, data,mIso15693CustomCommand.getFlag());
    }

    @Override
    public byte writeMailboxMessage(int mb_msg_length, byte[] data, byte flags) throws STException {
        // The message length must be at least 1, because it is sent as length minus one and 0
        // already stands for one byte.
        if (mb_msg_length < 1 || mb_msg_length > mMailboxSize) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        if (data == null || data.length < mb_msg_length) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        // For a 5-byte message the length byte sent is 4. Arrays.copyOf drops any bytes in data
        // beyond mb_msg_length, so a larger buffer can be passed.
        return mIso15693CustomCommand.writeMsg((byte) (mb_msg_length-1),
                Arrays.copyOf(data, mb_msg_length),
                (byte) flags,
                mUid);
    }


    @Override
    public byte[] readMailboxMessage(int startAddress, int nbByte) throws STException {
        return readMailboxMessage(startAddress,nbByte,mIso15693CustomCommand.getFlag());
    }

    @Override
    public byte[] readMailboxMessage(int startAddress, int nbByte, byte flags) throws STException {
        // For a mailbox size of 256, valid start addresses are 0 to 254.
        if (startAddress < 0 || startAddress >= (mMailboxSize - 1)) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        byte[] response = null;
        // An nbByte of 0 passes this check and reaches the general branch, where
        // computeMsgLengthParam sends 0.
        if (nbByte < 0 || nbByte > mMailboxSize) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        } else if (nbByte == 1) {
            // A single byte is read as two bytes starting one address earlier, so address 0 has no
            // earlier byte and is rejected.
            if (startAddress == 0) {
                throw new STException(STException.STExceptionCode.BAD_PARAMETER);
            }
            //read the byte at startAddress-1 and keep only the byte at startAddress
            byte[] data = mIso15693CustomCommand.readMsg((byte) (startAddress - 1),
                    (byte) 1,
                    flags,
                    mUid);

            // A length parameter of 1 asks for two bytes; index 2 of the response is kept as a new
            // one-byte array.
            response = Arrays.copyOfRange(data, 2, 3);
        } else {

            response = mIso15693CustomCommand.readMsg((byte) startAddress, computeMsgLengthParam(nbByte),
                    flags,
                    mUid);

        }
        return response;
    }

    @Override
    public int readMailboxMessageLength() throws STException {
        byte[] response = mIso15693CustomCommand.readMsgLength();
        if (response.length < 2) {
            throw new STException(STException.STExceptionCode.CMD_FAILED, response);
        }
        // The length byte is read as unsigned and is stored minus one, so 0x1F gives 32 and 0xFF
        // gives 256.
        return Helper.convertByteToUnsignedInt(response[1]) + 1;
    }


    @Override
    public byte fastWriteMailboxMessage(byte[] data) throws STException {
        if (data == null) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        return fastWriteMailboxMessage(data.length, data);
    }

    @Override
    public byte fastWriteMailboxMessage(int mb_msg_length, byte[] data) throws STException {
        return fastWriteMailboxMessage(mb_msg_length, data, mIso15693CustomCommand.getFlag());
    }

    @Override
    public byte fastWriteMailboxMessage(int mb_msg_length, byte[] data, byte flags) throws STException {
        // Uses the same length and data checks and the same trimming as writeMailboxMessage, then
        // calls fastWriteMsg instead of writeMsg.
        if (mb_msg_length < 1 || mb_msg_length > mMailboxSize) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        if (data == null || data.length < mb_msg_length) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        return mIso15693CustomCommand.fastWriteMsg((byte) (mb_msg_length-1),
                Arrays.copyOf(data, mb_msg_length),
                (byte) flags,
                mUid);
    }

    @Override
    public byte[] fastReadMailboxMessage(int startAddress, int nbByte) throws STException {
        return fastReadMailboxMessage(startAddress,nbByte,mIso15693CustomCommand.getFlag());
    }

    @Override
    public byte[] fastReadMailboxMessage(int startAddress, int nbByte, byte flags) throws STException {

        if (startAddress < 0 || startAddress >= (mMailboxSize - 1)) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }

        byte[] response = null;
        // Unlike readMailboxMessage, an nbByte equal to mMailboxSize is rejected here.
        if (nbByte < 0 || nbByte >= mMailboxSize) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        } else if (nbByte == 1) {
            if (startAddress == 0) {
                throw new STException(STException.STExceptionCode.BAD_PARAMETER);
            }
            //read the byte at startAddress-1 and keep only the byte at startAddress
            byte[] data = mIso15693CustomCommand.fastReadMsg((byte) (startAddress - 1),
                    (byte) 1,
                    flags,
                    mUid);

            response = Arrays.copyOfRange(data, 2, 3);
        } else {

            response = mIso15693CustomCommand.fastReadMsg((byte) startAddress,
                    computeMsgLengthParam(nbByte),
                    flags,
                    mUid);

        }
        return response;
    }

    @Override
    public int fastReadMailboxMessageLength() throws STException {
        byte[] response = mIso15693CustomCommand.fastReadMsgLength();
        if (response.length < 2) {
            throw new STException(STException.STExceptionCode.CMD_FAILED, response);
        }
        // Decodes the length the same way as readMailboxMessageLength, from the second byte of the
        // fastReadMsgLength response.
        return Helper.convertByteToUnsignedInt(response[1]) + 1;

    }


    /**
     * Turns a byte count into the wire length parameter: 10 becomes 9, and 256 becomes (byte) 255
     * = 0xFF. Counts of zero or less give 0.
     */
    private byte computeMsgLengthParam(int nbByte) {
        byte lengthParam = 0x00;
        if (nbByte > 0) {
            lengthParam = (byte) (nbByte - 1);
        }
        return lengthParam;
    }

}
