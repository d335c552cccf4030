package st.com.st25androiddemoapp.FilePicker.filepicker;

import java.util.ArrayList;

import st.com.st25androiddemoapp.FilePicker.CallBack.ExeclReadCallBack;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;

/**
 * What the pickers share: the chosen files, the file filter, the callback that takes the choice,
 * the output file name and the folder to open first.
 */
public class PickerManager {
    private static PickerManager Instance;

    public ArrayList<FileEntity> files = new ArrayList<>();
    public String[] FileFilter;
    public ExeclReadCallBack execlReadCallBack;
    public String OutFileName = "";
    private String DefaultPath = "";

    public static synchronized PickerManager getInstance() {
        if (Instance == null) {
            Instance = new PickerManager();
        }
        return Instance;
    }

    public void SetDefaultPath(String path) {
        DefaultPath = path;
    }

    public String GetDefaultPath() {
        return DefaultPath;
    }
}
