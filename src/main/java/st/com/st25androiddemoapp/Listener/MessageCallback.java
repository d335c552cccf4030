/*
 * Callback with a boolean send result and a read result carrying bytes.
 */
package st.com.st25androiddemoapp.Listener;

public interface MessageCallback {
    void OnSendResult(boolean ret);
    void OnReadResult(boolean result ,byte[] result_value);
}
