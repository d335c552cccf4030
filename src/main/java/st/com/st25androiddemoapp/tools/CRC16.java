package st.com.st25androiddemoapp.tools;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, start 0xFFFF) over bytes, chars or ints, each taken
 * as one byte.
 */
public class CRC16 {

    private static int update(int crc, int value) {
        crc ^= value & 0xFF;
        for (int i = 0; i < 8; i++) {
            crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    public static int getCRC(byte[] data) {
        return getCRC(data, data.length);
    }

    public static int getCRC(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc = update(crc, data[i]);
        }
        return crc;
    }

    public static int getCRC(char[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc = update(crc, data[i]);
        }
        return crc;
    }

    public static int getCRC(int[] data) {
        int crc = 0xFFFF;
        for (int value : data) {
            crc = update(crc, value);
        }
        return crc;
    }
}
