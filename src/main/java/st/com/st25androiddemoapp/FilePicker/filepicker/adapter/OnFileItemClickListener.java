/*
 * Listener told the position of a clicked file item.
 */
package st.com.st25androiddemoapp.FilePicker.filepicker.adapter;

public interface OnFileItemClickListener {
    void click(int position);
}
