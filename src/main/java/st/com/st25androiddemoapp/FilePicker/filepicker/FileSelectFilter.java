/*
 * A file filter that accepts every directory, and any file whose name ends with a listed type in
 * all-lowercase or all-uppercase form; a mixed-case ending such as .Txt against txt fails. A null
 * or empty type list accepts all files.
 */
package st.com.st25androiddemoapp.FilePicker.filepicker;

import java.io.File;
import java.io.FileFilter;

public class FileSelectFilter implements FileFilter {
    private String[] mTypes = null;

    public FileSelectFilter(String[] typesList) {
        mTypes = typesList;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        } else {
            if (mTypes != null && mTypes.length > 0) {
                for (int i = 0; i < mTypes.length; i++) {
                    if (file.getName().endsWith(mTypes[i].toLowerCase()) || file.getName().endsWith(mTypes[i].toUpperCase())) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }

        }
    }

}
