/*
 * Listener told the position of the item to delete.
 */
package st.com.st25androiddemoapp.FilePicker.filepicker.adapter;

public interface OnDeleteListener {
    void delete(int position);
}
