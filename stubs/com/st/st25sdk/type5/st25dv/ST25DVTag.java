/*
 * Stand-in for the ST25 SDK (com.st.st25sdk), which no registry serves: only what this app calls.
 */
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.FastTransferModeInterface;
import com.st.st25sdk.MultiAreaInterface;
import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.RegisterInterface;
import com.st.st25sdk.STException;
import com.st.st25sdk.STRegister;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.command.FastTransferModeCommand;
import com.st.st25sdk.type5.STType5PasswordInterface;
import com.st.st25sdk.type5.STType5Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ST25DV64K: user memory in up to four areas, passwords 0 (configuration) to 3, and a 256-byte
 * mailbox shared with the host, reached through a FastTransferModeCommand.
 */
public class ST25DVTag extends STType5Tag implements FastTransferModeInterface, STType5PasswordInterface,
        MultiAreaInterface, RegisterInterface {

    public enum GpoCommand {
        SET(0x00),
        RESET(0x01),
        PULSE(0x80);

        final int value;

        GpoCommand(int value) {
            this.value = value;
        }
    }

    public static final int MAILBOX_SIZE = 256;
    /** Dynamic registers: EH_CTRL_Dyn (VCC_ON is bit 3) and MB_CTRL_Dyn. */
    private static final int EH_CTRL_DYN = 0x02, MB_CTRL_DYN = 0x0D;
    private static final int MB_EN = 0x01, HOST_PUT_MSG = 0x02, RF_PUT_MSG = 0x04, HOST_MISS_MSG = 0x10,
            RF_MISS_MSG = 0x20;

    protected final FastTransferModeCommand mFastTransferModeCommand;
    protected ST25DVRegisterRfMgt mRegisterRfMgt;
    protected ST25DVRegisterEndAi mRegisterEndArea1, mRegisterEndArea2, mRegisterEndArea3;
    protected ST25DVRegisterRfAiSS mRegisterRFA1SS, mRegisterRFA2SS, mRegisterRFA3SS, mRegisterRFA4SS;
    protected ST25DVRegisterLockCfg mRegisterLockCfg;
    /** The last block of each area, area 1 first. */
    protected List<Integer> mAreaList = new ArrayList<>();
    private int mMailboxStatus = -1;

    public ST25DVTag(RFReaderInterface readerInterface, byte[] uid) throws STException {
        this(readerInterface, uid, true);
    }

    /** With initRegisters false a subclass builds the registers and the area list itself. */
    protected ST25DVTag(RFReaderInterface readerInterface, byte[] uid, boolean initRegisters) throws STException {
        super(readerInterface, uid);
        mName = "ST25DV64K";
        mFastTransferModeCommand = new FastTransferModeCommand(mIso15693CustomCommand, uid, MAILBOX_SIZE);
        if (initRegisters) {
            mRegisterRfMgt = ST25DVRegisterRfMgt.newInstance(mIso15693CustomCommand);
            mRegisterEndArea1 = ST25DVRegisterEndAi.newInstance(mIso15693CustomCommand, 1);
            mRegisterEndArea2 = ST25DVRegisterEndAi.newInstance(mIso15693CustomCommand, 2);
            mRegisterEndArea3 = ST25DVRegisterEndAi.newInstance(mIso15693CustomCommand, 3);
            mRegisterRFA1SS = ST25DVRegisterRfAiSS.newInstance(mIso15693CustomCommand, 1);
            mRegisterRFA2SS = ST25DVRegisterRfAiSS.newInstance(mIso15693CustomCommand, 2);
            mRegisterRFA3SS = ST25DVRegisterRfAiSS.newInstance(mIso15693CustomCommand, 3);
            mRegisterRFA4SS = ST25DVRegisterRfAiSS.newInstance(mIso15693CustomCommand, 4);
            mRegisterLockCfg = ST25DVRegisterLockCfg.newInstance(mIso15693CustomCommand);
            mCache.addAll(getRegisterList());
            initAreaList();
        }
    }

    /** Rebuilds the area list from the end-of-area registers; an empty area is not counted. */
    protected void initAreaList() throws STException {
        int lastBlock = getMemSizeInBytes() / BLOCK_SIZE - 1;
        List<Integer> areas = new ArrayList<>();
        for (STRegister end : Arrays.asList(mRegisterEndArea1, mRegisterEndArea2, mRegisterEndArea3)) {
            int last = Math.min(8 * end.getRegisterValue() + 7, lastBlock);
            if (areas.isEmpty() || last > areas.get(areas.size() - 1)) {
                areas.add(last);
            }
        }
        if (lastBlock > areas.get(areas.size() - 1)) {
            areas.add(lastBlock);
        }
        mAreaList = areas;
    }

    private ST25DVRegisterRfAiSS areaSecurity(int area) throws STException {
        switch (area) {
            case 1:
                return mRegisterRFA1SS;
            case 2:
                return mRegisterRFA2SS;
            case 3:
                return mRegisterRFA3SS;
            case 4:
                return mRegisterRFA4SS;
            default:
                throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }
    }

    /* passwords and areas */

    @Override
    public void presentPassword(int passwordNumber, byte[] password) throws STException {
        mIso15693CustomCommand.presentPwd(passwordNumber, password);
    }

    @Override
    public void writePassword(int passwordNumber, byte[] password) throws STException {
        mIso15693CustomCommand.writePwd(passwordNumber, password);
    }

    @Override
    public int getPasswordLength(int passwordNumber) throws STException {
        if (passwordNumber < 0 || passwordNumber > 3) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }
        return 64;
    }

    @Override
    public int getAreaPasswordLength(int area) throws STException {
        if (area < 1 || area > mAreaList.size()) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }
        return 64;
    }

    /** Password number 0 leaves the area without a password. */
    @Override
    public void setPasswordNumber(int area, int passwordNumber) throws STException {
        if (passwordNumber < 0 || passwordNumber > 3) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }
        ST25DVRegisterRfAiSS register = areaSecurity(area);
        register.setRegisterValue((register.getRegisterValue() & ~0x03) | passwordNumber);
    }

    /** The ST25DV codes four protections in two bits; the other two are refused. */
    @Override
    public void setReadWriteProtection(int area, TagHelper.ReadWriteProtection protection) throws STException {
        int code;
        switch (protection) {
            case READABLE_AND_WRITABLE:
                code = 0;
                break;
            case READABLE_AND_WRITE_PROTECTED_BY_PWD:
                code = 1;
                break;
            case READ_AND_WRITE_PROTECTED_BY_PWD:
                code = 2;
                break;
            case READ_PROTECTED_BY_PWD_AND_WRITE_IMPOSSIBLE:
                code = 3;
                break;
            default:
                throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }
        ST25DVRegisterRfAiSS register = areaSecurity(area);
        register.setRegisterValue((register.getRegisterValue() & ~0x0C) | code << 2);
    }

    /** Area i ends at block 8 x end + 7; equal ends leave the later areas empty. */
    public void setAreaEndValues(byte area1End, byte area2End, byte area3End) throws STException {
        mRegisterEndArea1.setRegisterValue(area1End & 0xFF);
        mRegisterEndArea2.setRegisterValue(area2End & 0xFF);
        mRegisterEndArea3.setRegisterValue(area3End & 0xFF);
        initAreaList();
    }

    /* registers */

    @Override
    public List<STRegister> getRegisterList() {
        return new ArrayList<>(Arrays.asList(mRegisterRfMgt, mRegisterRFA1SS, mRegisterEndArea1, mRegisterRFA2SS,
                mRegisterEndArea2, mRegisterRFA3SS, mRegisterEndArea3, mRegisterRFA4SS, mRegisterLockCfg));
    }

    @Override
    public List<STRegister> getDynamicRegisterList() {
        // Always an empty list in this stub, while the SDK's ST25DVTag lists its dynamic
        // registers, among them MB_CTRL_Dyn.
        return new ArrayList<>();
    }

    @Override
    public void refreshRegistersStatus() throws STException {
        for (STRegister register : getRegisterList()) {
            register.invalidateCache();
            register.getRegisterValue();
        }
    }

    @Override
    public void refreshDynamicRegistersStatus() throws STException {
        // Only the cached MB_CTRL_Dyn value is reread here; no other dynamic register is kept.
        refreshMailboxStatus();
    }

    @Override
    public STRegister getRegister(int registerAddress) {
        for (STRegister register : getRegisterList()) {
            if (register.getAddress() == registerAddress) {
                return register;
            }
        }
        return null;
    }

    @Override
    public STRegister getDynamicRegister(int registerAddress) {
        // Always null in this stub, for any address, where the SDK's ST25DVTag returns its dynamic
        // register objects.
        return null;
    }

    /* energy harvesting and GPO */

    public boolean isVccOn() throws STException {
        return (mIso15693CustomCommand.readDynConfig(EH_CTRL_DYN) & 0x08) != 0;
    }

    public byte manageGpoCommand(GpoCommand cmd, byte flag) throws STException {
        // The flag argument is ignored in this stub: the request always goes out with the
        // addressed high-data-rate flag of Iso15693CustomCommand, while the SDK sends the given
        // flag.
        return mIso15693CustomCommand.manageGpo((byte) cmd.value);
    }

    /* mailbox */

    public void refreshMailboxStatus() throws STException {
        refreshMailboxStatus(false);
    }

    public void refreshMailboxStatus(boolean useFastCommand) throws STException {
        // useFastCommand is ignored in this stub, here and in every mailbox bit getter below: the
        // status always comes from the standard Read Dynamic Configuration, where the SDK uses the
        // fast variant when asked.
        mMailboxStatus = mIso15693CustomCommand.readDynConfig(MB_CTRL_DYN);
    }

    private boolean mailboxBit(int bit, boolean refresh) throws STException {
        if (refresh || mMailboxStatus < 0) {
            refreshMailboxStatus();
        }
        return (mMailboxStatus & bit) != 0;
    }

    public void enableMailbox() throws STException {
        mIso15693CustomCommand.writeDynConfig(MB_CTRL_DYN, MB_EN);
        mMailboxStatus = -1;
    }

    public void disableMailbox() throws STException {
        mIso15693CustomCommand.writeDynConfig(MB_CTRL_DYN, 0);
        mMailboxStatus = -1;
    }

    /** Disabling and enabling again empties the mailbox. */
    public void resetMailbox() throws STException {
        disableMailbox();
        enableMailbox();
    }

    public boolean isMailboxEnabled(boolean refresh) throws STException {
        return isMailboxEnabled(refresh, false);
    }

    public boolean isMailboxEnabled(boolean refresh, boolean useFastCommand) throws STException {
        return mailboxBit(MB_EN, refresh);
    }

    public boolean hasHostPutMsg(boolean refresh) throws STException {
        return hasHostPutMsg(refresh, false);
    }

    public boolean hasHostPutMsg(boolean refresh, boolean useFastCommand) throws STException {
        return mailboxBit(HOST_PUT_MSG, refresh);
    }

    public boolean hasRFPutMsg(boolean refresh) throws STException {
        return hasRFPutMsg(refresh, false);
    }

    public boolean hasRFPutMsg(boolean refresh, boolean useFastCommand) throws STException {
        return mailboxBit(RF_PUT_MSG, refresh);
    }

    public boolean hasHostMissMsg(boolean refresh) throws STException {
        return hasHostMissMsg(refresh, false);
    }

    public boolean hasHostMissMsg(boolean refresh, boolean useFastCommand) throws STException {
        return mailboxBit(HOST_MISS_MSG, refresh);
    }

    public boolean hasRFMissMsg(boolean refresh) throws STException {
        return hasRFMissMsg(refresh, false);
    }

    public boolean hasRFMissMsg(boolean refresh, boolean useFastCommand) throws STException {
        return mailboxBit(RF_MISS_MSG, refresh);
    }

    @Override
    public byte writeMailboxMessage(byte[] data) throws STException {
        return mFastTransferModeCommand.writeMailboxMessage(data);
    }

    @Override
    public byte writeMailboxMessage(int length, byte[] data) throws STException {
        return mFastTransferModeCommand.writeMailboxMessage(length, data);
    }

    @Override
    public byte writeMailboxMessage(int length, byte[] data, byte flags) throws STException {
        return mFastTransferModeCommand.writeMailboxMessage(length, data, flags);
    }

    @Override
    public byte[] readMailboxMessage(int startAddress, int nbByte) throws STException {
        return mFastTransferModeCommand.readMailboxMessage(startAddress, nbByte);
    }

    @Override
    public byte[] readMailboxMessage(int startAddress, int nbByte, byte flags) throws STException {
        return mFastTransferModeCommand.readMailboxMessage(startAddress, nbByte, flags);
    }

    @Override
    public int readMailboxMessageLength() throws STException {
        return mFastTransferModeCommand.readMailboxMessageLength();
    }

    @Override
    public byte fastWriteMailboxMessage(byte[] data) throws STException {
        return mFastTransferModeCommand.fastWriteMailboxMessage(data);
    }

    @Override
    public byte fastWriteMailboxMessage(int length, byte[] data) throws STException {
        return mFastTransferModeCommand.fastWriteMailboxMessage(length, data);
    }

    @Override
    public byte fastWriteMailboxMessage(int length, byte[] data, byte flags) throws STException {
        return mFastTransferModeCommand.fastWriteMailboxMessage(length, data, flags);
    }

    @Override
    public byte[] fastReadMailboxMessage(int startAddress, int nbByte) throws STException {
        return mFastTransferModeCommand.fastReadMailboxMessage(startAddress, nbByte);
    }

    @Override
    public byte[] fastReadMailboxMessage(int startAddress, int nbByte, byte flags) throws STException {
        return mFastTransferModeCommand.fastReadMailboxMessage(startAddress, nbByte, flags);
    }

    @Override
    public int fastReadMailboxMessageLength() throws STException {
        return mFastTransferModeCommand.fastReadMailboxMessageLength();
    }
}
