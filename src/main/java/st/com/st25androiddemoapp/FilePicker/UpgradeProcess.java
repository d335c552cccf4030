/*
 * Lists the stages of an upgrade exchange, from TASK_NULL through to UpGrade_Success.
 */
package st.com.st25androiddemoapp.FilePicker;

public enum UpgradeProcess {
    TASK_NULL,
    SetUpgradeData,
    SetUpgradeData_ACK,
    WaitDeviceQuest,
    SendPackAge,
    WaitUploadStatus,
    SetStartUpgrade,
    WaitUploadResult,
    UpGrade_Success,
}
