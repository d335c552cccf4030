package st.com.st25androiddemoapp.Listener;

import com.st.st25sdk.TagHelper;

/*
*   设置读卡结果回调
**/
public interface TagResultCallback {

    /**
     * Implementers must supply all eight methods, even those their operation never triggers.
     */
    void OnSuccess(int ResultCode, int secondId, int type, byte[] ret);

    void OnError(int ResultCode);

    void OnRead(boolean ResultCode, int block_num, byte[] read_result);

    void OnWrite(boolean ResultCode, int block_num, byte[] write_result);

    void OnLock(TagHelper.ReadWriteProtection ResultCode, int secondId, byte[] write_result);

    void OnAllocation(byte ResultCode, byte secondId, byte type);

    void OnMessageSend(boolean result);

    void OnMessageRead(boolean result, byte[] read_result);


}
