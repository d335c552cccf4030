/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.STException;
import com.st.st25sdk.command.Iso15693CustomCommand;

/**
 * An ST tag of NFC type 5 (ISO 15693) with 4-byte blocks. Reads return the reply with its status
 * byte first.
 */
public class STType5Tag extends NFCTag {
    protected static final int BLOCK_SIZE = 4;
    protected final Iso15693CustomCommand mIso15693CustomCommand;

    public STType5Tag(RFReaderInterface readerInterface, byte[] uid) {
        super(uid);
        mIso15693CustomCommand = new Iso15693CustomCommand(readerInterface, uid);
    }

    @Override
    public int getMemSizeInBytes() throws STException {
        byte[] info = mIso15693CustomCommand.getSystemInfo();
        return ((info[2] & 0xFF) | (info[3] & 0xFF) << 8) * ((info[4] & 0xFF) + 1);
    }

    public byte[] readSingleBlock(int blockAddress) throws STException {
        return mIso15693CustomCommand.extendedReadSingleBlock(blockAddress);
    }

    public void writeSingleBlock(int blockAddress, byte[] data) throws STException {
        mIso15693CustomCommand.extendedWriteSingleBlock(blockAddress, data);
    }

    /** Reads nbBlocks + 1 blocks, as the tag's command counts them. */
    public byte[] readMultipleBlock(int blockAddress, int nbBlocks) throws STException {
        return mIso15693CustomCommand.extendedReadMultipleBlock(blockAddress, nbBlocks);
    }

    /** Writes data block by block from blockAddress on; a last part block is padded with zeros. */
    public void writeBlocks(int blockAddress, byte[] data) throws STException {
        for (int i = 0; i < data.length; i += BLOCK_SIZE) {
            byte[] block = new byte[BLOCK_SIZE];
            System.arraycopy(data, i, block, 0, Math.min(BLOCK_SIZE, data.length - i));
            writeSingleBlock(blockAddress + i / BLOCK_SIZE, block);
        }
    }
}
