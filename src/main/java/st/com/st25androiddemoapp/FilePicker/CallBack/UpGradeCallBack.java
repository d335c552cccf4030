/*
 * Receives parsed image chunks, total byte length and CRC, plus a file-read success flag.
 */
package st.com.st25androiddemoapp.FilePicker.CallBack;

import java.util.ArrayList;

public interface UpGradeCallBack {
    void OnRead(boolean state, ArrayList<byte[]> bytes, int length, int crc);
    void OnFileRead(boolean success);
}
