/*
 * Turns a hex text file into a padded upgrade image inside a Runnable. run reads the whole file
 * and strips spaces. It then replaces each '@' address record with enough FF bytes to reach that
 * address, counted from base 0x7000. Once no record is left it cuts the text at 'q' and removes
 * line breaks. It pads to a multiple of 128 bytes, splits the result into 128-byte chunks and
 * passes them with the byte length and CRC16 to the callback.
 */
package st.com.st25androiddemoapp.FilePicker.ParserThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import st.com.st25androiddemoapp.FilePicker.CallBack.UpGradeCallBack;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.tools.CRC16;
import st.com.st25androiddemoapp.tools.TypeConversion;

public class TxtFileParser implements Runnable {
    private String Path = "";
    private int crc = 0;
    private ArrayList<byte[]> list;
    private String string = "";
    private UpGradeCallBack callBack;

    public TxtFileParser(String path, UpGradeCallBack callBack) {
        this.Path = path;
        this.callBack = callBack;
    }


    @Override
    public void run() {
        byte[] ByteRead = new byte[4096];
        StringBuilder stringBuilder = new StringBuilder();
        int offset = 0x7000;
        try {
            InputStream mInputStream = new FileInputStream(Path);
            while (mInputStream.read(ByteRead) != -1) {
                stringBuilder.append(TypeConversion.bytes2String(ByteRead));
                // A fresh buffer each pass, so a short last read is not followed by bytes left
                // over from the previous chunk.
                ByteRead = new byte[4096];
            }
            this.string = stringBuilder.toString();
            mInputStream.close();
            this.string = this.string.replace(" ", "");
            while (true) {
                StringBuilder addFF = new StringBuilder();
                if (string.contains("@")) {//处理地址段标记，按地址补FF
                    String ADRS = string.substring(string.indexOf("@"), string.indexOf("@") + 9);
                    int[] indexArray = TypeConversion.getADRRIndex(ADRS, offset);
                    int diff = indexArray[1] - offset;
                    String replace = string.substring(string.indexOf("@"), string.indexOf("@") + indexArray[0]);
                    // Line breaks are still in the text at this point, so they are removed before
                    // the marker position is halved to count the data bytes ahead of it.
                    String compact = string.replace(" ", "").replace("\r\n", "");
                    int beginADRS = compact.indexOf("@") / 2;

                    // E.g. a record for 0x7010 gives diff 16; with 10 bytes already before it, 6
                    // FF pairs are inserted. A negative gap adds nothing.
                    if (diff != beginADRS) {
                        int difftwo = diff - beginADRS;
                        for (int i = 0; i < difftwo; i++) {
                            addFF.append("FF");
                        }
                    }
                    if (indexArray[1] == 0x10000) {
                        string = string.replace(replace, "");
                    } else {
                        string = string.replace(replace, addFF.toString());
                    }

                } else {
                    if (string.contains("q")) {
                        string = string.substring(0, string.indexOf("q"));//去除尾部q
                    }
                    string = string.replace(" ", "");
                    string = string.replace("\r", "");
                    string = string.replace("\n", "");
                    // Two hex characters per byte; e.g. 300 bytes leaves 44 over 128, so 84 FF
                    // pairs bring it to 384.
                    if (((string.length() / 2) % 128) != 0) {
                        int dif = 128 - ((string.length() / 2) % 128);
                        for (int i = 0; i < dif; i++) {
                            string = string + "FF";
                        }

                    }
                    MyLog.d("升级包长度", string.length());
                    list = TypeConversion.hexString2BytesList(string, 128);
                    crc = CRC16.getCRC(TypeConversion.hexString2Bytes(string));
                    callBack.OnRead(true, list, string.length() / 2, crc);
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable file or a malformed record: list may still be null here, and crc
            // keeps its initial 0.
            callBack.OnRead(false, list, 0, crc);
            e.printStackTrace();
        }
    }

}
