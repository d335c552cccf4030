/*
 * Callback with one method that receives a single String.
 */
package st.com.st25androiddemoapp.Listener;

public interface ScanCallback {
    void OnResult(String ret) ;
}
