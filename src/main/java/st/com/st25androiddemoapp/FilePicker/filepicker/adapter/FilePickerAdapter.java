/*
 * Keeps its own copy of the rows passed to setItems and draws each one as a single-line text row.
 * Taps are passed on as positions to the listener, which is FileAllFragment in the shown code.
 * Shading is read from PickerManager's files list each time a row is drawn. Any change to that
 * list therefore shows only after notifyDataSetChanged.
 */
package st.com.st25androiddemoapp.FilePicker.filepicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import st.com.st25androiddemoapp.FilePicker.filepicker.PickerManager;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;

/**
 * Rows of a folder: ".." to go up (a null entity), then its folders (ending in "/") and files.
 * Chosen files are shaded.
 */
public class FilePickerAdapter extends BaseAdapter {
    private final Context context;
    private final List<FileEntity> items = new ArrayList<>();
    private OnFileItemClickListener listener;

    public FilePickerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnFileItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entities, so later changes to the caller's list do not alter the rows until
     * setItems is called again.
     */
    public void setItems(List<FileEntity> entities) {
        items.clear();
        items.addAll(entities);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        FileEntity entity = items.get(position);
        TextView text = (TextView) convertView;
        text.setText(entity == null ? ".." : entity.getFile().getName() + (entity.getFile().isDirectory() ? "/" : ""));
        // contains compares entities by path, so a row is shaded even when the list holds a
        // different entity object for the same file.
        text.setBackgroundColor(PickerManager.getInstance().files.contains(entity) ? Color.parseColor("#C8E6C9") : Color.TRANSPARENT);
        // A new listener is set on each bind, because convertView is reused for other positions.
        // Capturing position keeps a tap tied to the row being shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that happen before a listener is set are dropped.
                if (listener != null) {
                    listener.click(position);
                }
            }
        });
        return convertView;
    }
}
