/*
 * Tests the firmware-upgrade pieces that need no tag: MessageProtocol's frame building and
 * decoding, TxtFileParser, and FileSelectFilter. Frames are built as hex strings, turned into
 * bytes with TypeConversion and checked field by field, with CRC16 recomputed over the same bytes.
 * The parser runs directly on small files in a temporary folder, and a callback keeps what it
 * reports.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import st.com.st25androiddemoapp.FilePicker.CallBack.UpGradeCallBack;
import st.com.st25androiddemoapp.FilePicker.ParserThread.TxtFileParser;
import st.com.st25androiddemoapp.FilePicker.filepicker.FileSelectFilter;
import st.com.st25androiddemoapp.MessageBean.BoardDecodeResult;
import st.com.st25androiddemoapp.MessageBean.MessageProtocol;
import st.com.st25androiddemoapp.tools.CRC16;
import st.com.st25androiddemoapp.tools.TypeConversion;

/** The upgrade protocol's frames, the TI-TXT parser and the file filter. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {
    /**
     * JUnit makes a fresh temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds count packages of size bytes each. Byte i of package p is (p * 31 + i) mod 256, so no
     * two packages are equal; for example, package 1 starts 31, 32.
     */
    private static ArrayList<byte[]> packages(int count, int size) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (int p = 0; p < count; p++) {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) (p * 31 + i);
            }
            list.add(data);
        }
        return list;
    }

    @Test
    public void packageFramesCarryTheirPartAndChecks() {
        // Two 128-byte packages; Package(0x15, 0, 1) builds a frame for package 1 that carries 72
        // data bytes.
        MessageProtocol protocol = new MessageProtocol(packages(2, 128), 128, 200);
        byte[] frame = TypeConversion.hexString2Bytes(protocol.Package(0x15, 0, 1));
        // Every frame built here starts FB FB 01, followed by the flag byte.
        assertEquals("FBFB0115", TypeConversion.bytes2HexString(frame).substring(0, 8));
        // The asserts trace this layout: 8 header bytes, 5 field bytes, 72 data bytes and a 2-byte
        // CRC, 87 in all. Byte 7 holds the 79 bytes after the header, byte 10 the package number,
        // and byte 12 the 74 bytes of data plus CRC.
        assertEquals(8 + 5 + 72 + 2, frame.length);
        assertEquals(5 + 72 + 2, frame[7] & 0xFF);
        assertEquals(1, frame[10]);
        assertEquals(72 + 2, frame[12]);
        byte[] data = java.util.Arrays.copyOfRange(frame, 13, 13 + 72);
        // The CRC of the data is stored big-endian in bytes 85 and 86.
        assertEquals(CRC16.getCRC(data), (frame[85] & 0xFF) << 8 | (frame[86] & 0xFF));
        // The frame CRC in bytes 4 and 5 covers the whole frame with those two bytes set to zero,
        // so the check zeroes them before recomputing.
        byte[] zeroed = frame.clone();
        zeroed[4] = 0;
        zeroed[5] = 0;
        assertEquals(CRC16.getCRC(zeroed), (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF));

        // With 0x81 as the second argument the frame holds only the 13 header and field bytes.
        // Flag 0x30 yields an empty string, and Check is false when there are no packages.
        assertEquals(8 + 5, TypeConversion.hexString2Bytes(protocol.Package(0x15, 0x81, 0)).length);
        assertEquals("", protocol.Package(0x30, 0, 0));
        assertFalse(new MessageProtocol(null, 128, 0).Check());
    }

    @Test
    public void decodeReadsMeterFramesAndRefusesBadOnes() {
        // Decode needs no packages. From DevicePackage frames, 258 comes back as the decimal text
        // "258" in Result_03, and status 2 comes back as "02" in Result_01.
        MessageProtocol protocol = new MessageProtocol(null, 0, 0);
        BoardDecodeResult request = protocol.Decode(protocol.DevicePackage(0x15, 0, 258));
        assertEquals("", request.ErrMsg);
        assertEquals(0x15, request.DataFlag);
        assertEquals("258", request.Result_03);
        BoardDecodeResult status = protocol.Decode(protocol.DevicePackage(0x16, 2, 0));
        assertEquals("02", status.Result_01);
        // Result_01 is data bytes 1 to 3 as two-digit decimals (1, 3, 13 give 010313). Result_03
        // is the last two bytes as hex (0x12, 0x34 give 1234).
        BoardDecodeResult version = protocol.Decode(protocol.OrganizeFrame(19, 8, new char[]{0, 1, 3, 13, 0xAB, 0xCD, 0x12, 0x34}));
        assertEquals("010313", version.Result_01);
        assertEquals("1234", version.Result_03);

        // Each corruption of one good frame gives its own error message: cutting it to 8 bytes
        // plus 01, altering the first header byte, altering the second, or cutting it to 6 bytes.
        // An altered second header byte also leaves DataFlag at 0.
        String good = protocol.DevicePackage(0x18, 0, 0);
        assertEquals("校验码出错", protocol.Decode(good.substring(0, 16) + "01").ErrMsg);
        assertEquals("帧头错误", protocol.Decode("FA" + good.substring(2)).ErrMsg);
        BoardDecodeResult secondByte = protocol.Decode("FBFA" + good.substring(4));
        assertEquals("帧头错误", secondByte.ErrMsg);
        assertEquals(0, secondByte.DataFlag);
        assertEquals("解析出错", protocol.Decode(good.substring(0, 12)).ErrMsg);
    }

    private File write(String text) throws IOException {
        File file = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    /**
     * Keeps the arguments of the parser's last OnRead call; OnFileRead is ignored.
     */
    private static class Result implements UpGradeCallBack {
        boolean ok;
        ArrayList<byte[]> packages;
        int length, crc;

        @Override
        public void OnRead(boolean state, ArrayList<byte[]> bytes, int length, int crc) {
            ok = state;
            packages = bytes;
            this.length = length;
            this.crc = crc;
        }

        @Override
        public void OnFileRead(boolean success) {
        }
    }

    private static Result parse(File file) {
        Result result = new Result();
        // Calling run directly parses on the test thread, so the result is complete when parse
        // returns.
        new TxtFileParser(file.getPath(), result).run();
        return result;
    }

    @Test
    public void txtParserFillsGapsAndPadsToWholePackages() throws IOException {
        // The sections start at 0x7000, 0x7008 and 0x10000. The 5 missing bytes after 01 02 03
        // become FF, CC follows BB directly, and the image is padded with FF to one whole 128-byte
        // package.
        Result result = parse(write("@7000\r\n01 02 03\r\n@7008\r\nAA BB\r\n@10000\r\nCC\r\nq\r\n"));
        assertTrue(result.ok);
        assertEquals(128, result.length);
        assertEquals(1, result.packages.size());
        byte[] image = result.packages.get(0);
        assertEquals("010203FFFFFFFFFFAABBCCFF", TypeConversion.bytes2HexString(image).substring(0, 24));
        // The reported CRC covers the whole padded package.
        assertEquals(CRC16.getCRC(image), result.crc);

        // Exactly 128 bytes at 0x7000 fill one package, so the byte at 0x7080 starts a second
        // package.
        Result exact = parse(write("@7000\r\n" + "00 ".repeat(127) + "00\r\n@7080\r\n11\r\nq\r\n"));
        assertEquals(2, exact.packages.size());
        assertEquals(0x11, exact.packages.get(1)[0]);

        // A file that does not exist reports failure with a length of 0.
        Result missing = parse(new File(temp.getRoot(), "none.txt"));
        assertFalse(missing.ok);
        assertEquals(0, missing.length);
    }

    @Test
    public void fileFilterLetsFoldersAndMatchingNamesThrough() throws IOException {
        // Folders pass whatever their name. A file passes only if its name ends with the suffix as
        // given or in all upper case, so c.Txt is refused, and a null suffix list accepts every
        // file.
        FileSelectFilter txt = new FileSelectFilter(new String[]{".txt"});
        assertTrue(txt.accept(temp.newFolder("dir.bin")));
        assertTrue(txt.accept(temp.newFile("a.txt")));
        assertTrue(txt.accept(temp.newFile("B.TXT")));
        assertFalse(txt.accept(temp.newFile("c.Txt")));
        assertFalse(txt.accept(temp.newFile("d.bin")));
        assertTrue(new FileSelectFilter(null).accept(temp.newFile("e.bin")));
    }
}
