/*
 * Describes one tag type by reusing an ST25DV-style base class with a smaller register set. The
 * constructor calls the base first, then fills a private address-keyed register map with RF
 * management, area end, area security and lock registers, and then builds the area list. Each area
 * end register gets a listener that rebuilds the area list when that register changes. Mailbox,
 * GPO, Vcc and fast mailbox operations all throw NOT_SUPPORTED. Passwords are reported as 64 bits,
 * and the tag can be killed by writing the RF management register.
 */
package com.st.st25sdk.type5.st25dv;

import com.st.st25sdk.MultiAreaInterface;
import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.RegisterInterface;
import com.st.st25sdk.STException;
import com.st.st25sdk.STRegister;
import com.st.st25sdk.command.Iso15693CustomCommand;
import com.st.st25sdk.type5.STType5PasswordInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ST25TV64K tag descriptor class.
 *
 */
public class ST25TV64KTag extends ST25DVTag implements STType5PasswordInterface, MultiAreaInterface, RegisterInterface {

    /**
     * Keyed by register address. A TreeMap is used so that iteration runs in ascending address
     * order, which fixes the order of mCache, of getRegisterList and of the refresh loop.
     */
    private TreeMap<Integer,STRegister> mST25TV64KRegisterMap;
    /**
     * Password ids run from 0 to 3. isPasswordNumberValid uses the first and last of these
     * constants as its bounds, so adding an id means updating that check.
     */
    public static final int ST25TV64K_CONFIGURATION_PASSWORD_ID = 0;
    public static final int ST25TV64K_PASSWORD_1 = 1;
    public static final int ST25TV64K_PASSWORD_2 = 2;
    public static final int ST25TV64K_PASSWORD_3 = 3;

    public ST25TV64KTag(RFReaderInterface rfReaderInterface, byte[] uid) throws STException {
        super(rfReaderInterface, uid, false);

        //init registers map
        mName = "ST25TV64K";
        // Must be created before initTVStaticRegisters, which puts every register into this map;
        // otherwise the constructor fails with a NullPointerException.
        mST25TV64KRegisterMap = new TreeMap<>();
        initTVStaticRegisters(mIso15693CustomCommand);
        // Runs only after the area end registers are assigned. It is the same call the end
        // register listeners repeat later.
        initAreaList();
    }

    /**
     * Initialisation of the registers map
     * @param iso15693CustomCommand custom commands set used to communicate with tag
     */
    private void initTVStaticRegisters(Iso15693CustomCommand iso15693CustomCommand)
    {
        // These assignments overwrite register fields declared in the base class, so inherited
        // code that uses these fields sees the instances created here.
        mRegisterRfMgt = ST25DVRegisterRfMgt.newInstance(iso15693CustomCommand);

        mRegisterEndArea1 = ST25DVRegisterEndAi.newInstance(iso15693CustomCommand, 1);
        // When area 1's end register changes, its cached value is dropped before the area list is
        // rebuilt, so that a read during the rebuild does not return the old end value.
        mRegisterEndArea1.addRegisterListener(new STRegister.RegisterListener() {
            @Override
            public void registerChange() throws STException {
                mRegisterEndArea1.invalidateCache();
                initAreaList();
            }
        });

        // Same pattern for area 2: invalidate first, then rebuild the area list.
        mRegisterEndArea2 = ST25DVRegisterEndAi.newInstance(iso15693CustomCommand, 2);
        mRegisterEndArea2.addRegisterListener(new STRegister.RegisterListener() {
            @Override
            public void registerChange() throws STException {
                mRegisterEndArea2.invalidateCache();
                initAreaList();
            }
        });

        // Same pattern for area 3. Only three end registers exist here, against four area security
        // registers, so area 4 has no end register.
        mRegisterEndArea3 = ST25DVRegisterEndAi.newInstance(iso15693CustomCommand, 3);
        mRegisterEndArea3.addRegisterListener(new STRegister.RegisterListener() {
            @Override
            public void registerChange() throws STException {
                mRegisterEndArea3.invalidateCache();
                initAreaList();
            }
        });

        // One security status register for each of areas 1 to 4. They are not given listeners, so
        // changing them does not rebuild the area list.
        mRegisterRFA1SS = ST25DVRegisterRfAiSS.newInstance(iso15693CustomCommand, 1);
        mRegisterRFA2SS = ST25DVRegisterRfAiSS.newInstance(iso15693CustomCommand, 2);
        mRegisterRFA3SS = ST25DVRegisterRfAiSS.newInstance(iso15693CustomCommand, 3);
        mRegisterRFA4SS = ST25DVRegisterRfAiSS.newInstance(iso15693CustomCommand, 4);

        mRegisterLockCfg = ST25DVRegisterLockCfg.newInstance(iso15693CustomCommand);

        // The keys are the addresses getRegister looks up. Addresses 0 to 2 and 11 to 14 are never
        // inserted, so lookups for them return null.
        mST25TV64KRegisterMap.put(3, mRegisterRfMgt); // RF_MNGT
        mST25TV64KRegisterMap.put(4, mRegisterRFA1SS); // RF_A1SS
        mST25TV64KRegisterMap.put(5, mRegisterEndArea1); // Area 1 End
        mST25TV64KRegisterMap.put(6, mRegisterRFA2SS); // RF_A2SS
        mST25TV64KRegisterMap.put(7, mRegisterEndArea2); // Area 2 End
        mST25TV64KRegisterMap.put(8, mRegisterRFA3SS); // RF_A3SS
        mST25TV64KRegisterMap.put(9, mRegisterEndArea3); // Area 3 End
        mST25TV64KRegisterMap.put(10, mRegisterRFA4SS); // RF_A4SS
        mST25TV64KRegisterMap.put(15, mRegisterLockCfg); // LK_Cfg

        // Copies the registers into mCache in ascending address order: 3, 4, 5, 6, 7, 8, 9, 10,
        // 15.
        for(Map.Entry<Integer,STRegister> entry : mST25TV64KRegisterMap.entrySet()){
            mCache.add(entry.getValue());
        }
    }

    /**
     * Check if password number is valid
     * @param passwordNumber password number
     * @return True if PwdID is in valid range
     */
    private boolean isPasswordNumberValid(int passwordNumber){
        // Inclusive range 0..3. For example, 0 and 3 pass, while -1 and 4 fail.
        return ((passwordNumber >= ST25TV64K_CONFIGURATION_PASSWORD_ID) &&
                (passwordNumber <= ST25TV64K_PASSWORD_3));
    }

    /**
     * Return the password length based on passwordNumber
     * @param passwordNumber Password number (0..3)
     * @return password length
     */
    @Override
    public int getPasswordLength(int passwordNumber) throws STException {
        // For example, getPasswordLength(2) returns 64 and getPasswordLength(4) throws
        // BAD_PARAMETER. The length is the same for every valid id.
        if (!isPasswordNumberValid(passwordNumber))
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);

        //All ST25TV64K have a 64 bits password
        return 64;
    }


    @Override
    public boolean isVccOn() throws STException {
        // Throws instead of returning false, so callers that treat this as a yes/no query must
        // catch STException.
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public void refreshMailboxStatus() throws STException {
        // This override and every mailbox, GPO and fast mailbox override below throw NOT_SUPPORTED
        // without calling the base class. None of them reads or writes the tag.
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public void refreshMailboxStatus(boolean useFastCommand) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public void enableMailbox() throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public void disableMailbox() throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public void resetMailbox() throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasHostPutMsg(boolean refresh) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasRFPutMsg(boolean refresh) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasHostMissMsg(boolean refresh) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasRFMissMsg(boolean refresh) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean isMailboxEnabled(boolean refresh, boolean useFastCommand) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasHostPutMsg(boolean refresh, boolean useFastCommand) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasRFPutMsg(boolean refresh, boolean useFastCommand) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasHostMissMsg(boolean refresh, boolean useFastCommand) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public boolean hasRFMissMsg(boolean refresh, boolean useFastCommand) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte manageGpoCommand(GpoCommand cmd, byte flag) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte writeMailboxMessage(byte[] buffer) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte writeMailboxMessage(int size, byte[] buffer) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte writeMailboxMessage(int size, byte[] buffer, byte flag) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte[] readMailboxMessage(int mbAddress, int size) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte[] readMailboxMessage(int mbAddress, int size, byte flag) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public int readMailboxMessageLength() throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte fastWriteMailboxMessage(byte[] buffer) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    /**
     * Return password length of the selected area (1..4)
     */
    @Override
    public int getAreaPasswordLength(int area) throws STException {
        // Areas are numbered 1..4, while password ids are 0..3. For example, area 0 throws
        // BAD_PARAMETER, whereas password id 0 is valid.
        if( (area <1) || (area >4))
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);

        //All ST25TV64K have a 64 bits password
        return 64;
    }

    @Override
    public byte fastWriteMailboxMessage(int size, byte[] buffer) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte fastWriteMailboxMessage(int size, byte[] buffer, byte flag) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte[] fastReadMailboxMessage(int mbAddress, int size) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public byte[] fastReadMailboxMessage(int mbAddress, int size, byte flag) throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public int fastReadMailboxMessageLength() throws STException {
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public List<STRegister> getRegisterList() {
        // Returns a new list in address order, so adding or removing items in it does not change
        // the register map.
        ArrayList<STRegister> registerArrayList = new ArrayList<>(mST25TV64KRegisterMap.values());
        return registerArrayList;
    }

    @Override
    public List<STRegister> getDynamicRegisterList() {
        //No dynamic register list for ST25TV64K tag
        return null;
    }

    @Override
    public void refreshRegistersStatus() throws STException {
        // Each register in address order has its cache invalidated and is then read once; the
        // value read is discarded. If one read throws, the loop stops, and the later registers
        // stay invalidated but unread.
        for(Map.Entry<Integer,STRegister> entry : mST25TV64KRegisterMap.entrySet()){
            entry.getValue().invalidateCache();
            entry.getValue().getRegisterValue();
        }
    }

    @Override
    public void refreshDynamicRegistersStatus() throws STException {
        // Unlike getDynamicRegisterList, which returns null, this throws NOT_SUPPORTED.
        throw new STException(STException.STExceptionCode.NOT_SUPPORTED);
    }

    @Override
    public STRegister getRegister(int registerAddress){
        // Returns null for any address not put into the map, for example 0 or 11.
        return mST25TV64KRegisterMap.get(registerAddress);
    }

    @Override
    public STRegister getDynamicRegister(int registerAddress) {
        // Always null, whatever the address.
        return null;
    }

    public enum KillMode {
        /**
         * Tag will send back an error code
         */
        KILL_ERROR,

        /**
         * Tag will be muted after this command
         */
        KILL_MUTE

    }
    /**
     * Kill tag such that:
     * - If error mode: Tag send back an error code
     * - If mute mode: Tag mute
     * @param mode kill mode
     * @throws STException Exception
     */
    public void killTag(KillMode mode)
            throws STException
    {
        // KILL_ERROR writes RF_DISABLE and KILL_MUTE writes RF_SLEEP into the RF management
        // register. A null mode makes the switch throw a NullPointerException before anything is
        // written.
        switch (mode)
        {
            case KILL_ERROR:
                mRegisterRfMgt.setRFMngt(ST25DVRegisterRfMgt.ST25DVRegisterRFMngtControl.RF_DISABLE, true);
                break;

            case KILL_MUTE:
                mRegisterRfMgt.setRFMngt(ST25DVRegisterRfMgt.ST25DVRegisterRFMngtControl.RF_SLEEP, true);
                break;
        }
    }
}
