/*
 * Callback interface for tag operations: success with action, area and data, error codes, block
 * reads and writes, lock protection, area allocation ends, and message send and read.
 */
package st.com.st25androiddemoapp.Listener;

import com.st.st25sdk.TagHelper;

/*
*   设置读卡结果回调
**/
public interface TagResultCallback {

    void OnSuccess(int action, int area, int passwordNum, byte[] data);

    void OnError(int ResultCode);

    void OnRead(boolean result, int block_num, byte[] read_result);

    void OnWrite(boolean result, int block_num, byte[] write_result);

    void OnLock(TagHelper.ReadWriteProtection protection, int area, byte[] data);

    void OnAllocation(byte area1End, byte area2End, byte area3End);

    void OnMessageSend(boolean result);

    void OnMessageRead(boolean result, byte[] read_result);


}
