/*
 * Turns the public fields into int arrays of whole tag blocks of four bytes each, and back. A
 * block group has a Get that builds a new array and a Set that reads from index 0 of the array it
 * is given, so callers pass data that starts at that block. The helpers putNumber and number
 * handle little-endian numbers; putHex and hex handle digit and key strings through
 * TypeConversion. Version has only a setter and the upgrade blocks only a getter. Pulse day and
 * month are read by their own setters from the same block as Pulse.
 */
package st.com.st25androiddemoapp.MessageBean;

import java.util.Arrays;

import st.com.st25androiddemoapp.tools.TypeConversion;
import st.com.st25androiddemoapp.tools.Util;

/**
 * The meter parameters kept in the tag's user memory. Each GetX returns the bytes (0..255) of the
 * whole blocks to write; each SetX decodes a read reply whose status byte is already dropped.
 * Numbers are little-endian, digit strings and dates packed BCD.
 */
public class UserPara {
    /** Blocks 0 and 1. */
    public int P_Flow, R_Flow;
    /** Blocks 2-3: 16 digits. */
    public String MeterID = "";
    /** Blocks 4-5: yyyyMMddHHmmss and the two modes. */
    public String Time = "";
    /**
     * Both modes share byte 7 of block 5, the storage mode in the high nibble. Only values 0 to 15
     * survive the round trip.
     */
    public int MeterStorageMode, WirelessOperatingMode;
    /** Block 6. */
    public int CutOffTime, CommunicationPeriod_01, CommunicationPeriod_02, SendPeriod;
    /** Block 7, read only. */
    public String Version = "";
    /** Blocks 8-11: 32 hex characters. */
    public String AESKey = "";
    /** Blocks 12 to 15. */
    public int LowFlowContinueTime, LowFlowAlarm, HighFlowContinueTime, HighFlowAlarm,
            ReverseFlowContinueTime, ReverseFlowAlarm, AlarmVolt, CutOffLength;
    /** Block 16. */
    public float Pulse, PulseDay, PulseMonth;
    /** Blocks 17 and 18. */
    public int P_Flow_Backup, R_Flow_Backup;
    /** Block 19. */
    public int MeterAES_Enable, MeterRunningMode, LongOrShortMessage, MeterType;
    /** Block 20: yyyyMMdd. */
    public String ProductionTime = "";
    /** Blocks 21-22: the upgrade flag. */
    public int Flag, TotalPackAge, PackLen, Check;
    /** Block 32: 8 hex characters. */
    public String PasswordFlag = "";

    /**
     * Byte i gets bits 8i to 8i+7, and higher bits are dropped. For example, 0x1234 in 2 bytes
     * gives d[at]=0x34 and d[at+1]=0x12.
     */
    private static void putNumber(int[] d, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            d[at + i] = (value >> (8 * i)) & 0xFF;
        }
    }

    /**
     * Reads from the last byte down, so the first byte ends up least significant: {0x34, 0x12}
     * gives 4660. With 4 bytes and a last byte of 0x80 or more, the int comes out negative. Bytes
     * must be 0 to 255, or the OR mixes bits.
     */
    private static int number(int[] d, int at, int bytes) {
        int value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | d[at + i];
        }
        return value;
    }

    /** Pairs of hex digits of text (digits are their own BCD) into d from at on. */
    private static void putHex(int[] d, int at, String text, int bytes) {
        // text needs at least 2*bytes characters, or substring throws; any characters past that
        // are ignored.
        System.arraycopy(TypeConversion.GetInString2int(text.substring(0, 2 * bytes)), 0, d, at, bytes);
    }

    /**
     * The result has 2*bytes characters, two for each byte from at onward.
     */
    private static String hex(int[] d, int at, int bytes) {
        return TypeConversion.bytes2HexString(TypeConversion.IntsToBytes(Arrays.copyOfRange(d, at, at + bytes)));
    }

    /**
     * One byte per value, in argument order. The values are not masked, so anything outside 0 to
     * 255 goes out unchanged.
     */
    private static int[] fourNumbers(int a, int b, int c, int e) {
        return new int[]{a, b, c, e};
    }

    /**
     * Two 16-bit little-endian values: (300, 5) gives {0x2C, 0x01, 0x05, 0x00}.
     */
    private static int[] twoShorts(int a, int b) {
        int[] d = new int[4];
        putNumber(d, 0, a, 2);
        putNumber(d, 2, b, 2);
        return d;
    }

    private static int[] oneInt(int value) {
        int[] d = new int[4];
        putNumber(d, 0, value, 4);
        return d;
    }

    public int[] GetP_Flow() {
        return oneInt(P_Flow);
    }

    public void SetP_Flow(int[] d) {
        P_Flow = number(d, 0, 4);
    }

    public int[] GetR_Flow() {
        return oneInt(R_Flow);
    }

    public void SetR_Flow(int[] d) {
        R_Flow = number(d, 0, 4);
    }

    public int[] GetMeterID() {
        int[] d = new int[8];
        putHex(d, 0, Util.RepairPara(MeterID, 16), 8);
        return d;
    }

    public void SetMeterID(int[] d) {
        MeterID = hex(d, 0, 8);
    }

    public int[] GetPara1() {
        int[] d = new int[8];
        // Time is not passed through RepairPara, so it needs at least 14 characters or substring
        // throws.
        putHex(d, 0, Time, 7);
        // For example, storage mode 2 and wireless mode 3 give 0x23.
        d[7] = ((MeterStorageMode & 0x0F) << 4) | (WirelessOperatingMode & 0x0F);
        return d;
    }

    public void SetPara1(int[] d) {
        Time = hex(d, 0, 7);
        // The shift alone is enough, because read bytes are 0 to 255.
        MeterStorageMode = d[7] >> 4;
        WirelessOperatingMode = d[7] & 0x0F;
    }

    public int[] GetPara2() {
        return fourNumbers(CutOffTime, CommunicationPeriod_01, CommunicationPeriod_02, SendPeriod);
    }

    public void SetPara2(int[] d) {
        CutOffTime = d[0];
        CommunicationPeriod_01 = d[1];
        CommunicationPeriod_02 = d[2];
        SendPeriod = d[3];
    }

    public void SetVersion(int[] d) {
        // Each byte becomes two decimal digits: {1, 2, 10, 0} gives "01021000". A byte above 99
        // gives three digits, which makes the string longer.
        Version = String.format("%02d%02d%02d%02d", d[0], d[1], d[2], d[3]);
    }

    public int[] GetAESKey() {
        int[] d = new int[16];
        putHex(d, 0, Util.RepairPara(AESKey, 32), 16);
        return d;
    }

    public void SetAESKey(int[] d) {
        AESKey = hex(d, 0, 16);
    }

    public int[] GetLowFlow() {
        return twoShorts(LowFlowContinueTime, LowFlowAlarm);
    }

    public void SetLowFlow(int[] d) {
        LowFlowContinueTime = number(d, 0, 2);
        LowFlowAlarm = number(d, 2, 2);
    }

    public int[] GetHighFlow() {
        return twoShorts(HighFlowContinueTime, HighFlowAlarm);
    }

    public void SetHighFlow(int[] d) {
        HighFlowContinueTime = number(d, 0, 2);
        HighFlowAlarm = number(d, 2, 2);
    }

    public int[] GetReverseFlow() {
        return twoShorts(ReverseFlowContinueTime, ReverseFlowAlarm);
    }

    public void SetReverseFlow(int[] d) {
        ReverseFlowContinueTime = number(d, 0, 2);
        ReverseFlowAlarm = number(d, 2, 2);
    }

    public int[] GetVoltageAndBalance() {
        return twoShorts(AlarmVolt, CutOffLength);
    }

    public void SetVoltageAndBalance(int[] d) {
        AlarmVolt = number(d, 0, 2);
        CutOffLength = number(d, 2, 2);
    }

    /** The pulse goes out times 1000, rounded, in 2 bytes; then day and month. */
    public int[] GetPulse() {
        int[] d = new int[4];
        // Pulse 0.25 goes out as 250 = {0xFA, 0x00}. A value of 65.536 or more wraps, because
        // putNumber keeps only 2 bytes.
        putNumber(d, 0, Math.round(Pulse * 1000), 2);
        // The casts drop any fraction of the day and month.
        d[2] = (int) PulseDay;
        d[3] = (int) PulseMonth;
        return d;
    }

    public void SetPulse(int[] d) {
        // Reads only bytes 0 and 1; SetPulseDay and SetPulseMonth must be called on the same array
        // for the rest.
        Pulse = number(d, 0, 2) / 1000f;
    }

    public void SetPulseDay(int[] d) {
        PulseDay = d[2];
    }

    public void SetPulseMonth(int[] d) {
        PulseMonth = d[3];
    }

    public int[] GetP_Flow_Backup() {
        return oneInt(P_Flow_Backup);
    }

    public void SetP_Flow_Backup(int[] d) {
        P_Flow_Backup = number(d, 0, 4);
    }

    public int[] GetR_Flow_Backup() {
        return oneInt(R_Flow_Backup);
    }

    public void SetR_Flow_Backup(int[] d) {
        R_Flow_Backup = number(d, 0, 4);
    }

    public int[] GetPara4() {
        return fourNumbers(MeterAES_Enable, MeterRunningMode, LongOrShortMessage, MeterType);
    }

    public void SetPara4(int[] d) {
        MeterAES_Enable = d[0];
        MeterRunningMode = d[1];
        LongOrShortMessage = d[2];
        MeterType = d[3];
    }

    public int[] GetPara5() {
        int[] d = new int[4];
        // ProductionTime needs at least 8 characters, or substring throws.
        putHex(d, 0, ProductionTime, 4);
        return d;
    }

    public void SetPara5(int[] d) {
        ProductionTime = hex(d, 0, 4);
    }

    public int[] GetPasswordFlag() {
        int[] d = new int[4];
        putHex(d, 0, Util.RepairPara(PasswordFlag, 8), 4);
        return d;
    }

    public void SetPasswordFlag(int[] d) {
        PasswordFlag = hex(d, 0, 4);
    }

    /** Flag, package count, package length and check, then a zero byte: two blocks. */
    public int[] GetUpgrade() {
        // Byte 7 stays 0 from array initialisation. Flag is not masked, so it must fit in one
        // byte.
        int[] d = new int[8];
        d[0] = Flag;
        putNumber(d, 1, TotalPackAge, 2);
        putNumber(d, 3, PackLen, 2);
        putNumber(d, 5, Check, 2);
        return d;
    }
}
