/*
 * Single-method listener called with a position given as a long.
 */
package st.com.st25androiddemoapp.FilePicker.filepicker;

public interface OnUpdateDataListener {
    void update(long position);
}
