/*
 * Stand-in for the NFC tag itself (a device): an in-memory ST25DV64K or ST25TV64K that answers the
 * requests of the SDK stand-in as the chip would, and whose memory and mailbox the host side (the
 * meter, or a test) can also use. Tests and tries put it into the field under a UID.
 */
package devices;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Type5TagDevice {

    public enum Model {
        ST25DV64K(0x26, true),
        ST25TV64K(0x48, false);

        final int icRef;
        final boolean hasMailbox;

        Model(int icRef, boolean hasMailbox) {
            this.icRef = icRef;
            this.hasMailbox = hasMailbox;
        }
    }

    /** What the host side hears of the RF side. */
    public interface HostListener {
        void onBlocksWritten(int firstBlock, int count);

        void onMessage(byte[] message);
    }

    public static final int BLOCKS = 2048, BLOCK_SIZE = 4;
    private static final int RF_MNGT = 3, EH_CTRL_DYN = 0x02, MB_CTRL_DYN = 0x0D;
    private static final int MB_EN = 0x01, HOST_PUT_MSG = 0x02, RF_PUT_MSG = 0x04;
    private static final byte ERROR_NOT_SUPPORTED = 0x01, ERROR_GENERIC = 0x0F, ERROR_OUT_OF_RANGE = 0x10,
            ERROR_PROTECTED = 0x15;
    private static final Map<String, Type5TagDevice> FIELD = new HashMap<>();

    private final Model model;
    private final byte[] uid;
    private final byte[] memory = new byte[BLOCKS * BLOCK_SIZE];
    private final byte[][] passwords = new byte[4][8];
    private final int[] registers = new int[16];
    private final int[] dynamicRegisters = new int[16];
    private byte[] mailbox = new byte[0];
    /** The password whose security session is open, or -1. */
    private int session = -1;
    private HostListener hostListener;

    public Type5TagDevice(Model model, byte[] uid) {
        this.model = model;
        this.uid = uid.clone();
        registers[5] = registers[7] = registers[9] = 0xFF;
    }

    private static String key(byte[] uid) {
        return Arrays.toString(uid);
    }

    /* the field */

    public static synchronized void putInField(Type5TagDevice device) {
        FIELD.put(key(device.uid), device);
    }

    /** Out of the field the tag loses power, and with it its security session. */
    public static synchronized void takeOutOfField(Type5TagDevice device) {
        FIELD.remove(key(device.uid));
        synchronized (device) {
            device.session = -1;
        }
    }

    public static synchronized Type5TagDevice inField(byte[] uid) {
        return FIELD.get(key(uid));
    }

    /* the RF side */

    private static byte[] ok(byte... data) {
        byte[] reply = new byte[data.length + 1];
        System.arraycopy(data, 0, reply, 1, data.length);
        return reply;
    }

    private static byte[] error(byte code) {
        return new byte[]{0x01, code};
    }

    private int areaOf(int block) {
        for (int area = 1; area <= 3; area++) {
            if (block <= 8 * registers[3 + 2 * area] + 7) {
                return area;
            }
        }
        return 4;
    }

    /**
     * Protection 0 opens all; 1 guards writes, 2 reads and writes; 3 guards reads and forbids writes.
     * The ST25DV64K's area 1 stays readable whatever its protection.
     */
    private boolean allowed(int block, boolean write) {
        int area = areaOf(block);
        if (!write && area == 1 && model == Model.ST25DV64K) {
            return true;
        }
        int security = registers[2 + 2 * area];
        int protection = security >> 2 & 0x03, password = security & 0x03;
        boolean open = password != 0 && session == password;
        if (write) {
            return protection == 0 || (protection != 3 && open);
        }
        return protection < 2 || open;
    }

    /** Answers one request, or returns null where the chip stays silent. */
    public synchronized byte[] transceive(byte[] request) {
        int at = 2;
        if ((request[0] & 0x20) != 0) {
            if (!Arrays.equals(Arrays.copyOfRange(request, 2, 10), uid)) {
                return null;
            }
            at = 10;
        }
        if ((registers[RF_MNGT] & 0x02) != 0) {
            return null;
        }
        if ((registers[RF_MNGT] & 0x01) != 0) {
            return error(ERROR_GENERIC);
        }
        byte[] p = Arrays.copyOfRange(request, at, request.length);
        switch (request[1] & 0xFF) {
            case 0x3B:
                // The reply holds only the IC reference, block count and block size, unlike the
                // chip's Extended Get System Info reply, which also carries info flags and the
                // UID.
                return ok((byte) model.icRef, (byte) BLOCKS, (byte) (BLOCKS >> 8), (byte) (BLOCK_SIZE - 1));
            case 0x30:
                return readBlocks((p[0] & 0xFF) | (p[1] & 0xFF) << 8, 1);
            case 0x33:
                return readBlocks((p[0] & 0xFF) | (p[1] & 0xFF) << 8, ((p[2] & 0xFF) | (p[3] & 0xFF) << 8) + 1);
            case 0x31:
                return writeBlock((p[0] & 0xFF) | (p[1] & 0xFF) << 8, Arrays.copyOfRange(p, 2, 2 + BLOCK_SIZE));
            case 0xA0:
                return ok((byte) registers[p[0] & 0x0F]);
            case 0xA1:
                if (session != 0) {
                    return error(ERROR_PROTECTED);
                }
                registers[p[0] & 0x0F] = p[1] & 0xFF;
                return ok();
            case 0xA9:
                // Answers success and changes nothing, while the ST25DV chip drives its GPO pin on
                // this command.
                return ok();
            case 0xAD:
                return ok((byte) dynamicRegisters[p[0] & 0x0F]);
            case 0xAE:
                return writeDynamic(p[0] & 0x0F, p[1] & 0xFF);
            case 0xB1:
                if (p[0] < 0 || p[0] > 3 || session != p[0]) {
                    return error(ERROR_PROTECTED);
                }
                passwords[p[0]] = Arrays.copyOfRange(p, 1, 9);
                return ok();
            case 0xB3:
                if (p[0] < 0 || p[0] > 3 || !Arrays.equals(passwords[p[0]], Arrays.copyOfRange(p, 1, 9))) {
                    session = -1;
                    return error(ERROR_PROTECTED);
                }
                session = p[0];
                return ok();
            case 0xAA:
            case 0xCA:
                return writeMessage(Arrays.copyOfRange(p, 1, (p[0] & 0xFF) + 2));
            case 0xAB:
            case 0xCB:
                if (!mailboxOn() || mailbox.length == 0) {
                    return error(ERROR_GENERIC);
                }
                return ok((byte) (mailbox.length - 1));
            case 0xAC:
            case 0xCC:
                return readMessage(p[0] & 0xFF, (p[1] & 0xFF) + 1);
            default:
                return error(ERROR_NOT_SUPPORTED);
        }
    }

    private byte[] readBlocks(int first, int count) {
        if (first + count > BLOCKS) {
            return error(ERROR_OUT_OF_RANGE);
        }
        for (int block = first; block < first + count; block++) {
            if (!allowed(block, false)) {
                return error(ERROR_PROTECTED);
            }
        }
        return ok(Arrays.copyOfRange(memory, first * BLOCK_SIZE, (first + count) * BLOCK_SIZE));
    }

    private byte[] writeBlock(int block, byte[] data) {
        if (block >= BLOCKS) {
            return error(ERROR_OUT_OF_RANGE);
        }
        if (!allowed(block, true)) {
            return error(ERROR_PROTECTED);
        }
        System.arraycopy(data, 0, memory, block * BLOCK_SIZE, BLOCK_SIZE);
        if (hostListener != null) {
            hostListener.onBlocksWritten(block, 1);
        }
        return ok();
    }

    private boolean mailboxOn() {
        return model.hasMailbox && (dynamicRegisters[MB_CTRL_DYN] & MB_EN) != 0;
    }

    private byte[] writeDynamic(int register, int value) {
        // Any dynamic register but MB_CTRL_Dyn is refused as not supported here; on the ST25DV
        // chip, RF can also write EH_CTRL_Dyn and RF_MNGT_Dyn.
        if (register != MB_CTRL_DYN || !model.hasMailbox) {
            return error(ERROR_NOT_SUPPORTED);
        }
        if ((value & MB_EN) == 0) {
            mailbox = new byte[0];
        }
        dynamicRegisters[MB_CTRL_DYN] = value & MB_EN;
        return ok();
    }

    private byte[] writeMessage(byte[] message) {
        if (!mailboxOn()) {
            return error(ERROR_NOT_SUPPORTED);
        }
        mailbox = message;
        dynamicRegisters[MB_CTRL_DYN] = MB_EN | RF_PUT_MSG;
        if (hostListener != null) {
            hostListener.onMessage(message.clone());
        }
        return ok();
    }

    private byte[] readMessage(int address, int length) {
        if (!mailboxOn() || address + length > mailbox.length) {
            return error(ERROR_GENERIC);
        }
        return ok(Arrays.copyOfRange(mailbox, address, address + length));
    }

    /* the host side */

    public synchronized void setHostListener(HostListener listener) {
        hostListener = listener;
    }

    /** The host switches the mailbox on, as the meter's firmware does when it starts. */
    public synchronized void hostEnableMailbox() {
        if (model.hasMailbox) {
            dynamicRegisters[MB_CTRL_DYN] |= MB_EN;
        }
    }

    /** The host side is powered: VCC_ON. */
    public synchronized void hostPowerOn() {
        dynamicRegisters[EH_CTRL_DYN] |= 0x08;
    }

    public synchronized byte[] hostRead(int firstBlock, int count) {
        return Arrays.copyOfRange(memory, firstBlock * BLOCK_SIZE, (firstBlock + count) * BLOCK_SIZE);
    }

    /** Writes from the host side, which the RF protections do not guard. */
    public synchronized void hostWrite(int firstBlock, byte[] data) {
        System.arraycopy(data, 0, memory, firstBlock * BLOCK_SIZE, data.length);
    }

    public synchronized void hostWriteMessage(byte[] message) {
        if (mailboxOn()) {
            mailbox = message.clone();
            dynamicRegisters[MB_CTRL_DYN] = MB_EN | HOST_PUT_MSG;
        }
    }

    public synchronized byte[] hostReadMessage() {
        return mailbox.clone();
    }

    /* what a test or try checks */

    public byte[] uid() {
        return uid.clone();
    }

    public synchronized byte[] password(int number) {
        return passwords[number].clone();
    }

    public synchronized int register(int address) {
        return registers[address];
    }
}
