/*
 * Reads the first file of a picked list into one string on a background thread. StartUpLoadFile
 * starts the thread. The thread posts message 4 after reading or 5 on an error, each carrying the
 * file name, and the Handler turns these into true or false for UpGradeCallBack.OnFileRead. The
 * text is kept in fileContent.
 */
package st.com.st25androiddemoapp.FilePicker;

import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import st.com.st25androiddemoapp.FilePicker.CallBack.UpGradeCallBack;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;
import st.com.st25androiddemoapp.tools.TypeConversion;

public class ReadFile {
    private ArrayList<FileEntity> FileList;
    private HashMap<String, Integer> ListMode;
    private UpGradeCallBack upGradeCallBack;
    private String fileContent = "";

    public ReadFile(UpGradeCallBack upGradeCallBack, ArrayList<FileEntity> file) {
        this.upGradeCallBack = upGradeCallBack;
        this.FileList = file;
    }

    public void StartUpLoadFile() {
        FileReadThread fileReadThread = new FileReadThread();
        fileReadThread.start();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs ReadFile, so ReadFile
     * must be built on a thread with a Looper, such as the main thread, for the callback to run
     * there.
     */
    private Handler ExeclReadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                //读档OK
                case 4:
                    upGradeCallBack.OnFileRead(true);
                    break;
                //读文件出错
                case 5:
                    upGradeCallBack.OnFileRead(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public class FileReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            InputStream mInputStream;
            StringBuilder builder = new StringBuilder();
            byte[] ByteRead = new byte[4096];

            try {
                // Only FileList.get(0) is read, so the list needs at least one entry. Each read
                // fills a fresh 4096-byte buffer, which is converted and appended.
                mInputStream = new FileInputStream(FileList.get(0).getPath());
                while (mInputStream.read(ByteRead) != -1) {
                    builder.append(TypeConversion.bytes2String(ByteRead));
                    ByteRead = new byte[4096];
                }

                fileContent = builder.toString();
                //关闭文件流
                mInputStream.close();

            } catch (FileNotFoundException e) {
                // The file name goes into the message, but the Handler only looks at what.
                ExeclReadHandler.obtainMessage(5, FileList.get(0).getFile().getName()).sendToTarget();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                ExeclReadHandler.obtainMessage(5, FileList.get(0).getFile().getName()).sendToTarget();
                return;
            }
            //读档成功
            ExeclReadHandler.obtainMessage(4, FileList.get(0).getFile().getName()).sendToTarget();
        }
    }

}
