package st.com.st25androiddemoapp.FilePicker.filepicker.model;

import java.io.File;

/**
 * One file of the picker; two entities are equal when their paths are.
 */
public class FileEntity {
    private final File mFile;

    public FileEntity(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public String getPath() {
        return mFile.getPath();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileEntity && ((FileEntity) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
