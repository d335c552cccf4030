package st.com.st25androiddemoapp.FilePicker;

import st.com.st25androiddemoapp.FilePicker.filepicker.FileAllFragment;
import st.com.st25androiddemoapp.FilePicker.filepicker.PickerManager;

/**
 * The folder picker: the same list as FileAllFragment, folders alone.
 */
public class PathAllFragment extends FileAllFragment {

    /** For the framework, which recreates the list with PickerManager's filter. */
    public PathAllFragment() {
        this(PickerManager.getInstance().FileFilter);
    }

    public PathAllFragment(String[] filter) {
        super(filter, true);
    }
}
