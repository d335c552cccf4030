/*
 * Stand-in for the water meter behind the tag (a device): its firmware upgrade through the tag's
 * mailbox. It reads the upgrade flag (blocks 21-22), asks for the packages one by one, checks each
 * package's CRC, and reports the download status and the upgrade result, building its replies with
 * the app's MessageProtocol.DevicePackage.
 */
package devices;

import java.util.Arrays;

import st.com.st25androiddemoapp.MessageBean.MessageProtocol;
import st.com.st25androiddemoapp.tools.CRC16;
import st.com.st25androiddemoapp.tools.TypeConversion;

public class WaterMeter implements Type5TagDevice.HostListener {
    public static final int FLAG_BLOCK = 21, UPGRADE_FLAG = 0xAA;
    private static final int REQUEST = 0x15, DOWNLOAD_STATUS = 0x16, UPGRADE_RESULT = 0x18;

    private final Type5TagDevice tag;
    private final MessageProtocol protocol = new MessageProtocol(null, 0, 0);
    private int totalPackages, packageLength, check;
    private byte[] image = new byte[0];

    /** The meter starts: powers the tag's host side and switches its mailbox on. */
    public WaterMeter(Type5TagDevice tag) {
        this.tag = tag;
        tag.setHostListener(this);
        tag.hostPowerOn();
        tag.hostEnableMailbox();
    }

    /** Boot mode: asks for package 0 at once, with the flag's count and check as they stand. */
    public void enterBootMode() {
        startDownload();
    }

    public synchronized byte[] image() {
        return image.clone();
    }

    private static int shortAt(byte[] d, int at) {
        return (d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8;
    }

    private synchronized void startDownload() {
        byte[] flag = tag.hostRead(FLAG_BLOCK, 2);
        totalPackages = shortAt(flag, 1);
        packageLength = shortAt(flag, 3);
        check = shortAt(flag, 5);
        image = new byte[totalPackages * packageLength];
        reply(REQUEST, 0, 0);
    }

    /** 0 when the image's CRC matches the flag's check, 2 otherwise. */
    private int imageStatus() {
        return CRC16.getCRC(image) == check ? 0 : 2;
    }

    private void reply(int type, int code, int serial) {
        tag.hostWriteMessage(TypeConversion.hexString2Bytes(protocol.DevicePackage(type, code, serial)));
    }

    /** The flag counts once its second block is written. */
    @Override
    public void onBlocksWritten(int firstBlock, int count) {
        if (firstBlock <= FLAG_BLOCK + 1 && firstBlock + count > FLAG_BLOCK + 1
                && (tag.hostRead(FLAG_BLOCK, 1)[0] & 0xFF) == UPGRADE_FLAG) {
            startDownload();
        }
    }

    /**
     * A package frame: header FB FB 01, type, frame CRC (2), length (2), code, serial (2), data
     * length plus 2 (2), data, data CRC (2, high byte first).
     */
    @Override
    public synchronized void onMessage(byte[] m) {
        if (m.length < 9 || (m[0] & 0xFF) != 0xFB || (m[1] & 0xFF) != 0xFB) {
            return;
        }
        if ((m[3] & 0xFF) == DOWNLOAD_STATUS) {
            reply(UPGRADE_RESULT, imageStatus(), 0);
            return;
        }
        if ((m[3] & 0xFF) != REQUEST || m.length < 13) {
            return;
        }
        int serial = (m[9] & 0xFF) << 8 | (m[10] & 0xFF);
        int dataLength = ((m[11] & 0xFF) << 8 | (m[12] & 0xFF)) - 2;
        byte[] data = Arrays.copyOfRange(m, 13, 13 + dataLength);
        int crc = (m[13 + dataLength] & 0xFF) << 8 | (m[14 + dataLength] & 0xFF);
        if (CRC16.getCRC(data) != crc || serial >= totalPackages) {
            reply(REQUEST, 0, serial);
            return;
        }
        System.arraycopy(data, 0, image, serial * packageLength, Math.min(data.length, packageLength));
        if (serial + 1 < totalPackages) {
            reply(REQUEST, 0, serial + 1);
        } else {
            reply(DOWNLOAD_STATUS, imageStatus(), 0);
        }
    }
}
