/*
 * Shows one folder as a list of rows and handles taps on them. onCreateView picks the start folder
 * and calls load, which rebuilds the rows for mPath. click either moves mPath and calls load
 * again, or toggles the tapped file in PickerManager's shared files list. The adapter reads that
 * list when it draws, to shade the chosen rows. The folders-only flag affects only which rows load
 * keeps.
 */
package st.com.st25androiddemoapp.FilePicker.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import st.com.st25androiddemoapp.FilePicker.filepicker.adapter.FilePickerAdapter;
import st.com.st25androiddemoapp.FilePicker.filepicker.adapter.OnFileItemClickListener;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;

/**
 * Lists a folder: the default path, or the external storage root when there is none. A folder
 * opens, ".." goes up, and a file toggles in PickerManager's files.
 */
public class FileAllFragment extends Fragment implements OnFileItemClickListener {
    private final String[] mFilter;
    private final boolean mFoldersOnly;
    private File mPath;
    private FilePickerAdapter mAdapter;

    /** For the framework, which recreates the list with PickerManager's filter. */
    public FileAllFragment() {
        this(PickerManager.getInstance().FileFilter);
    }

    public FileAllFragment(String[] filter) {
        this(filter, false);
    }

    /**
     * Used by the folder picker: with foldersOnly true, load drops file rows, but the filter still
     * decides what listFiles returns.
     */
    protected FileAllFragment(String[] filter, boolean foldersOnly) {
        mFilter = filter;
        mFoldersOnly = foldersOnly;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String start = PickerManager.getInstance().GetDefaultPath();
        // Falls back to the external storage root when the default path is null, empty or not an
        // existing folder, for example when it names a plain file.
        mPath = start == null || start.equals("") || !new File(start).isDirectory()
                ? Environment.getExternalStorageDirectory() : new File(start);
        ListView list = new ListView(getContext());
        mAdapter = new FilePickerAdapter(getContext());
        mAdapter.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        load();
        return list;
    }

    /** The folder shown. */
    public String getmPath() {
        return mPath.getPath();
    }

    private void load() {
        List<FileEntity> items = new ArrayList<>();
        // A null entry is the ".." row, always at position 0. It is added only when mPath has a
        // parent, so the filesystem root has no row to go up.
        if (mPath.getParentFile() != null) {
            items.add(null);
        }
        // listFiles returns null when mPath cannot be listed; the rows are then only "..", if any.
        File[] files = mPath.listFiles(new FileSelectFilter(mFilter));
        if (files != null) {
            // Folders come before files, and each group is in case-insensitive name order. For
            // example "zip/" comes before "A.txt", and "a.csv" comes before "B.csv".
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() || !mFoldersOnly) {
                    items.add(new FileEntity(file));
                }
            }
        }
        mAdapter.setItems(items);
    }

    @Override
    public void click(int position) {
        FileEntity entity = mAdapter.getItem(position);
        if (entity == null) {
            // getParentFile is not null here, because the ".." row exists only when mPath has a
            // parent.
            mPath = mPath.getParentFile();
            load();
        } else if (entity.getFile().isDirectory()) {
            mPath = entity.getFile();
            load();
        } else {
            ArrayList<FileEntity> files = PickerManager.getInstance().files;
            // remove matches by path through FileEntity.equals, so a new entity for an already
            // chosen file removes it; otherwise the file is added. Repainting then updates the
            // shading.
            if (!files.remove(entity)) {
                files.add(entity);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
