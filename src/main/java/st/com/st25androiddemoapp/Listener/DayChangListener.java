/*
 * Callback interface with one method that takes no arguments.
 */
package st.com.st25androiddemoapp.Listener;

public interface DayChangListener {
    void OnDayChang();
}
