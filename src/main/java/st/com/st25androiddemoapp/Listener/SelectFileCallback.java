/*
 * Callback that receives a path and a file name as strings.
 */
package st.com.st25androiddemoapp.Listener;

public interface SelectFileCallback {
    void onResult(String path, String filename);
}
