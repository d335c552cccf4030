/*
 * Starts parsing a chosen file on a new thread, passing the path and callback to TxtFileParser.
 */
package st.com.st25androiddemoapp.FilePicker;

import st.com.st25androiddemoapp.FilePicker.CallBack.UpGradeCallBack;
import st.com.st25androiddemoapp.FilePicker.ParserThread.TxtFileParser;

public class FileParser {
    private String Path = "";
    private String FileFlag = "";
    private UpGradeCallBack callBack;
    public FileParser(String Path,String Flag,UpGradeCallBack upGradeCallBack){
        this.Path = Path;
        this.FileFlag = Flag;
        this.callBack = upGradeCallBack;
    }

    public void StartParser(){
        // Only the flag txt starts a parser, and the check is case-sensitive. Any other flag does
        // nothing.
        if(FileFlag.equals("txt")){
            new Thread(new TxtFileParser(Path,callBack)).start();
        }
    }


}
