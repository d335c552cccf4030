package com.st.st25sdk.type5.st25dv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.st.st25sdk.RFReaderInterface;
import com.st.st25sdk.STException;
import com.st.st25sdk.STRegister;
import com.st.st25sdk.command.FastTransferModeCommand;
import com.st.st25sdk.command.Iso15693CustomCommand;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.Type5TagDevice;

/** The mailbox rules of FastTransferModeCommand and ST25TV64KTag's password and area numbers. */
public class SdkRulesTest {
    private static final byte[] UID = {(byte) 0xE0, 2, 0, 0, 0, 0, 0, 9};

    private interface Call {
        void run() throws STException;
    }

    private static void refused(STException.STExceptionCode code, Call call) {
        try {
            call.run();
            fail("accepted");
        } catch (STException e) {
            assertEquals(code, e.getError());
        }
    }

    private static RFReaderInterface reader(Type5TagDevice device) {
        return request -> {
            byte[] reply = device.transceive(request);
            if (reply == null) {
                throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
            }
            return reply;
        };
    }

    private static FastTransferModeCommand mailbox(Type5TagDevice device) {
        device.hostEnableMailbox();
        return new FastTransferModeCommand(new Iso15693CustomCommand(reader(device), UID), UID, 256);
    }

    @Test
    public void mailboxLengthsAndAddresses() throws STException {
        Type5TagDevice device = new Type5TagDevice(Type5TagDevice.Model.ST25DV64K, UID);
        FastTransferModeCommand mailbox = mailbox(device);
        byte[] message = new byte[256];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) i;
        }
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.writeMailboxMessage(0, message));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.writeMailboxMessage(257, new byte[257]));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.writeMailboxMessage(10, new byte[9]));

        mailbox.writeMailboxMessage(3, message);
        assertArrayEquals(new byte[]{0, 1, 2}, device.hostReadMessage());
        mailbox.writeMailboxMessage(message);
        assertEquals(256, mailbox.readMailboxMessageLength());
        assertEquals(256, mailbox.fastReadMailboxMessageLength());

        assertArrayEquals(new byte[]{5}, mailbox.readMailboxMessage(5, 1));
        assertArrayEquals(new byte[]{0, 7, 8, 9}, mailbox.fastReadMailboxMessage(7, 3));
        assertEquals(257, mailbox.readMailboxMessage(0, 256).length);
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.readMailboxMessage(0, 1));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.readMailboxMessage(255, 1));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.readMailboxMessage(0, 257));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> mailbox.fastReadMailboxMessage(0, 256));
    }

    @Test
    public void tv64kPasswordsAreasAndRegisters() throws STException {
        Type5TagDevice device = new Type5TagDevice(Type5TagDevice.Model.ST25TV64K, UID);
        ST25TV64KTag tag = new ST25TV64KTag(reader(device), UID);
        assertEquals("ST25TV64K", tag.getName());
        for (int number = 0; number <= 3; number++) {
            assertEquals(64, tag.getPasswordLength(number));
            assertEquals(64, tag.getAreaPasswordLength(number + 1));
        }
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> tag.getPasswordLength(4));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> tag.getPasswordLength(-1));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> tag.getAreaPasswordLength(0));
        refused(STException.STExceptionCode.BAD_PARAMETER, () -> tag.getAreaPasswordLength(5));
        refused(STException.STExceptionCode.NOT_SUPPORTED, () -> tag.readMailboxMessageLength());
        refused(STException.STExceptionCode.NOT_SUPPORTED, () -> tag.isMailboxEnabled(true));
        refused(STException.STExceptionCode.NOT_SUPPORTED, tag::refreshDynamicRegistersStatus);

        List<Integer> addresses = new ArrayList<>();
        for (STRegister register : tag.getRegisterList()) {
            addresses.add(register.getAddress());
        }
        assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 15), addresses);
        assertNull(tag.getRegister(11));
        assertNull(tag.getDynamicRegister(5));

        assertEquals(Arrays.asList(2047), tag.mAreaList);
        tag.presentPassword(0, new byte[8]);
        tag.getRegister(5).setRegisterValue(0x10);
        assertEquals(Arrays.asList(135, 2047), tag.mAreaList);
        tag.setAreaEndValues((byte) 0x10, (byte) 0x20, (byte) 0x30);
        assertEquals(Arrays.asList(135, 263, 391, 2047), tag.mAreaList);
        tag.killTag(ST25TV64KTag.KillMode.KILL_MUTE);
        refused(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD, () -> tag.readSingleBlock(0));
    }
}
