/*
 * Callback contract for file work: reports a write result, a read start, a chosen file name and
 * path, and selected files.
 */
package st.com.st25androiddemoapp.FilePicker.CallBack;

import java.io.Serializable;
import java.util.ArrayList;

import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;

public interface ExeclReadCallBack extends Serializable {
    void onWriteResult(boolean result);
    void onStartRead(String path);
    void onSelectPath(String fileName, String path);
    void onFileSelect(ArrayList<FileEntity> selectFiles);

}
