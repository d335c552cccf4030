package st.com.st25androiddemoapp.FilePicker;

import st.com.st25androiddemoapp.FilePicker.filepicker.FileAllFragment;

/**
 * The folder picker: the same list as FileAllFragment, folders alone.
 */
public class PathAllFragment extends FileAllFragment {

    public PathAllFragment(String[] filter) {
        super(filter, true);
    }
}
