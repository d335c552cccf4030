/*
 * Serializable marker interface that declares no methods of its own.
 */
package st.com.st25androiddemoapp.FilePicker.CallBack;

import java.io.Serializable;

public interface SCCFileReadCallBack extends Serializable {
}
