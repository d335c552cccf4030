/*
 * Runs a program upgrade over a tag through MainActivity's write, message-send and message-read
 * calls, and shows its progress. Picking a file passes its path to FileParser, whose callback
 * stores the package count and checksum and builds the MessageProtocol that packs outgoing
 * messages and decodes replies. Start either writes the upgrade parameters to the tag and waits
 * for that write to succeed, or, with the boot box checked, goes straight to polling. Replies read
 * back are decoded by HandleResult, which moves the process state on and then sends the next
 * package or ends the upgrade. The tag callbacks that act post to TipsHandle, so view updates and
 * the state changes they trigger run on the main looper.
 */
package st.com.st25androiddemoapp.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import java.util.ArrayList;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Activity.MyApp;
import st.com.st25androiddemoapp.FilePicker.CallBack.UpGradeCallBack;
import st.com.st25androiddemoapp.FilePicker.FileParser;
import st.com.st25androiddemoapp.FilePicker.MyFilePickerActivity;
import st.com.st25androiddemoapp.FilePicker.UpgradeProcess;
import st.com.st25androiddemoapp.Listener.SelectFileCallback;
import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.MessageBean.BoardDecodeResult;
import st.com.st25androiddemoapp.MessageBean.MessageProtocol;
import st.com.st25androiddemoapp.MessageBean.UserPara;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.Timer.Notify;
import st.com.st25androiddemoapp.tools.GetTime;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.TypeConversion;

/**
 * @Description: 程序更新页面fragment
 */

public class ProgramUploadFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /*组件*/
    private EditText Pro_period,Pro_timeout;
    private EditText Pro_file,Pro_version;
    private ImageView Pro_file_select,Pro_version_tips;
    private Button Pro_start,Pro_end;
    private TextView Pro_process_text;
    private ProgressBar Pro_process_show;
    /**
     * Pro_tips shows the whole running log kept in ShowString, while Pro_read_tips shows only the
     * latest poll status and is overwritten on each call to SetShowTips with IsInsert false.
     */
    private TextView Pro_tips,Pro_read_tips;
    private CheckBox Pro_boot;
    private ScrollView UpGrade_Scrollview;
    private TextView TimeText;
    /*变量*/
    private int TotalPackAge =0,TotalCrc=0;                         //包个数和校验值
    /**
     * Replaced each time a file is parsed, and given a placeholder in initView, so it is not null
     * once the view exists. Start does nothing until protocol.Check() passes.
     */
    private MessageProtocol protocol;
    /**
     * DelayNum counts poll ticks since the last decoded reply. It is reset to 0 by READ_RESULT,
     * HandleResult, the start and stop paths, and OnMessageRead when a new reply arrives.
     */
    private int  index = 0,DelayNum=0;                              //数据包序号和延时计数
    /**
     * The error cases in TipsHandle and Error_Process only reset the upgrade while this is
     * SetUpgradeData. In any other state they leave it unchanged.
     */
    private UpgradeProcess process;                                 //升级流程
    /**
     * While true, each CycyleTask run posts TO_ASK_RESULT. It is cleared on stop, on errors during
     * the parameter write, and when a decoded reply is being handled.
     */
    private boolean NeedReadFlag = false;                            //循环读标志
    /*内容*/
    private String  MessageSendStr = "",
            ShowString="",
            ReadString="";
    /**
     * Both values are in milliseconds and are overwritten on Start from the input fields.
     * read_max_num is read_timeout / read_period, so the defaults give 100000 / 500 = 200.
     */
    private int  read_period = 500,                           //间隔读
            read_timeout = 100000,                     //超时时间
            read_max_num = 200;                        //最大次数
    /**
     * Created in initView with the no-argument Handler constructor, so it is bound to the looper
     * of the thread running onCreateView.
     */
    private Handler CycyleHandler;
    /**
     * Set when polling starts and each time a package is sent. The 0x16 success branch acts only
     * while it is true and then clears it, so a repeated success report does not send a second
     * 0x16 command.
     */
    private boolean StartFlag = false;
    /**
     * Id of the current timer subscription. Every place that stores a new id unsubscribes the old
     * one first, so the fragment keeps only one id at a time.
     */
    private int NotifyID = 0 ;
    /*文件内容回调*/
    private SelectFileCallback selectFileCallback = new SelectFileCallback() {
        @Override
        public void onResult(String Name,String Path) {
            MyLog.d("文件名",Name);
            Pro_file.setText(Name);
            MyLog.d("文件路径",Path);
            // Stores the folder the file came from by removing "/" plus the name from the path.
            // For example, "/sdcard/fw/app.txt" with name "app.txt" becomes "/sdcard/fw".
            StorageUseInfo(Path.replace("/"+Name,""));
            // Parsing runs with the "txt" type. Its result arrives in upGradeCallBack.OnRead,
            // which builds the protocol used by Start.
            FileParser fileParser =new FileParser(Path,"txt",upGradeCallBack);
            fileParser.StartParser();
        }
    };
    /*文件解析回调*/
    private UpGradeCallBack upGradeCallBack =new UpGradeCallBack() {
        @Override
        public void OnRead(boolean ReadState, ArrayList<byte[]> data,int TotalLen, int Crc) {
            // On success, the package count and checksum are kept for Write_Upload_Flag and the
            // progress display.
            if (ReadState){
                MyLog.d("解析","解析成功");
                MyLog.d("数据包数",data.size());
                MyLog.d("数据校验",Crc);
                TotalPackAge = data.size();
                TotalCrc =Crc ;
                protocol =new MessageProtocol(data,128,TotalLen);
            }else{
                // A failed parse still replaces the protocol, with a total length of 0.
                // TotalPackAge and TotalCrc keep the values of the last good file.
                protocol = new MessageProtocol(data,128,0);
            }
            // The picker activity is closed through its static instance whether or not parsing
            // succeeded.
            MyFilePickerActivity.getInstance().finish();
        }

        @Override
        public void OnFileRead(boolean ReadState) {

        }
    };

    /**回调方法*/
    TagResultCallback tagResultCallback = new TagResultCallback() {
        @Override
        public void OnWrite(boolean Result, int Address, byte[] StateData) {
            // All tag results are forwarded to TipsHandle, so views are updated on the main looper
            // whatever thread the callback runs on. A failed write is handled as a tag failure.
            TipsHandle.obtainMessage(Result ? TO_WRITE : TO_NO_POWER,Address,0,StateData).sendToTarget();
        }

        @Override
        public void OnRead(boolean Result, int Address, byte[] StateData) {
            // The handler only logs TO_READ. Message data comes back through OnMessageRead
            // instead.
            TipsHandle.obtainMessage(TO_READ,Address,0,StateData).sendToTarget();
        }

        @Override
        public void OnSuccess(int Action, int Area, int PasswordNum, byte[] Data) {

        }

        @Override
        public void OnError(int ErrorFlag) {
            // The error flag is used directly as the message code. 2, 3 and 4 select the timeout,
            // no-answer and no-power cases, and DeviceReply passes 4.
            TipsHandle.obtainMessage(ErrorFlag).sendToTarget();
        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection readWriteProtection, int Area, byte[] StateData) {

        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {

        }

        @Override
        public void OnMessageSend(boolean Result) {

        }

        @Override
        public void OnMessageRead(boolean Result, byte[] Message) {
            if (Result){
                // Drops the first two hex characters, which is the first byte. For example, bytes
                // 01 AB CD give "01ABCD" and then "ABCD".
                String Back = TypeConversion.bytes2HexString(Message).substring(2);
                // A read that returns exactly the string last sent by SendCmd is ignored. Only a
                // different reply restarts the tick count, turns polling back on and is decoded on
                // the main looper.
                if (!MessageSendStr.equals(Back)){
                    DelayNum = 0 ;
                    NeedReadFlag = true;
                    TipsHandle.obtainMessage(READ_RESULT,Back).sendToTarget();
                }
            }
        }
    };
    /**
     * error counts the simulated failures DeviceReply reports before it answers, and HandleResult
     * resets it. errornum is the limit for most simulated states and is set to 0 by every message
     * send.
     */
    int error = 0,errornum=5;

    /**常/变量*/
    /*具体操作*/
    private final static int READ_RESULT =7,
            TO_READ = 0,
            TO_WRITE = TO_READ+1,
            TO_TIME_OUT=TO_READ+2,
            TO_NO_ANSWER=TO_READ+3,
            TO_NO_POWER=TO_READ+4,
            TO_ASK_RESULT=TO_READ+5,
            TO_START_UPLOAD =TO_READ+6,
            TO_SIMULATE_RESULT = 8,
            TO_DELAY = 9;

    /**
     * Bound to the main looper so that callbacks from tag operations can update views safely.
     * Message codes are the constants above plus the literal 10 used for the poll limit.
     */
    Handler TipsHandle = new Handler(Looper.getMainLooper(),new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                /*结果回调*/
                case TO_WRITE:
                    MyLog.d("写入数据","成功");
                    SetShowTips(true,getString(R.string.proup_Info30));
                    // Only a write made during the parameter step moves the state to ACK. A write
                    // in any other state just logs and shows the tip.
                    if (process == UpgradeProcess.SetUpgradeData){
                        process = UpgradeProcess.SetUpgradeData_ACK;
                    }
                    // One second later Start_Upload_Process runs. It proceeds only in the ACK
                    // state or when the boot box is checked.
                    TipsHandle.sendEmptyMessageDelayed(TO_START_UPLOAD,1000);
                    break;
                case TO_READ:
                    MyLog.d("读取数据","成功");
                    break;
                case TO_TIME_OUT:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info5));
                    // A failure ends the upgrade only during the parameter write. In later states
                    // it just shows a toast and polling continues.
                    if (process == UpgradeProcess.SetUpgradeData){
                        SetShowTips(true,getString(R.string.proup_Info31));
                        Error_Process();
                    }
                    break;
                case TO_NO_ANSWER:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info6));
                    if (process == UpgradeProcess.SetUpgradeData){
                        SetShowTips(true,getString(R.string.proup_Info31));
                        Error_Process();
                    }
                    break;
                case TO_NO_POWER:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    if (process == UpgradeProcess.SetUpgradeData){
                        SetShowTips(true,getString(R.string.proup_Info31));
                        Error_Process();
                    }
                    break;
                case TO_ASK_RESULT:
                    DelayNum++;
                    // Times out when the elapsed ticks reach read_timeout. With 500 ms and 100000
                    // ms this happens on the 200th tick, after which the state returns to
                    // SetUpgradeData and polling stops.
                    if (DelayNum*read_period>=read_timeout){
                        NeedReadFlag =false;
                        SetShowTips(true,getString(R.string.proup_Info32));
                        NeedReadFlag =false;
                        DelayNum=0;
                        process = UpgradeProcess.SetUpgradeData;
                        SetShowTips(true,getString(R.string.proup_Info33));
                        SetShowTips(false,getString(R.string.proup_Info34));
                    }else {
                        // The first tick shows one waiting tip, and later ticks show the retry
                        // count DelayNum-1. For example, the third tick shows 2.
                        if (DelayNum>1){
                            SetShowTips(false,getString(R.string.proup_Info35,DelayNum-1));
                        }else {
                            SetShowTips(false,getString(R.string.proup_Info36));
                        }
                        MainActivity.GetInstance().MessageRead(tagResultCallback);
                    }
                    break;
                case TO_START_UPLOAD:
                    Start_Upload_Process();
                    break;
                /*模拟设备上报升级结果*/
                case TO_SIMULATE_RESULT:
                    // Builds a device-side 0x18 report for the current index and decodes it.
                    // HandleResult then acts as if the device had answered.
                    String DeviceRes = protocol.DevicePackage(0x18,0,index);
                    HandleResult(protocol.Decode(DeviceRes));
                    break;
                case TO_DELAY:
                    // Same polling step as TO_ASK_RESULT but without the timeout check. TO_DELAY
                    // is the code handed to each Notify registration.
                    DelayNum++;
                    if (DelayNum>1){
                        SetShowTips(false,getString(R.string.proup_Info35,DelayNum-1));
                    }else {
                        SetShowTips(false,getString(R.string.proup_Info36));
                    }
                    MainActivity.GetInstance().MessageRead(tagResultCallback);
                    break;
                case READ_RESULT:
                    String Back = (String) msg.obj;
                    HandleResult(protocol.Decode(Back));
                    // Reset after HandleResult as well, so the next tick starts counting from 1.
                    DelayNum=0;
                    break;
                // Code 10 is the other value handed to each Notify. It ends polling the same way
                // as the TO_ASK_RESULT timeout, and also drops the timer subscription.
                case 10:
                    NeedReadFlag =false;
                    SetShowTips(true,getString(R.string.proup_Info32));
                    NeedReadFlag =false;
                    DelayNum=0;
                    process = UpgradeProcess.SetUpgradeData;
                    SetShowTips(true,getString(R.string.proup_Info33));
                    SetShowTips(false,getString(R.string.proup_Info34));
                    MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
                    break;
                default:break;
            }
            // Returning false lets the Handler's own handleMessage run too. For a plain Handler
            // like this one, that method does nothing.
            return false;
        }
    });
/**
 * Reposts itself on CycyleHandler every read_period for as long as it stays queued. It posts
 * TO_ASK_RESULT only while NeedReadFlag is set.
 */
private Runnable CycyleTask = new Runnable() {
    @Override
    public void run() {
        if (NeedReadFlag){
            TipsHandle.obtainMessage(TO_ASK_RESULT).sendToTarget();
        }
        CycyleHandler.postDelayed(this,read_period);
    }
};
    public ProgramUploadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProgramUploadFragment.
     */
    public static ProgramUploadFragment newInstance(String param1, String param2) {
        ProgramUploadFragment fragment = new ProgramUploadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private String mParam1;
    private String mParam2;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_program_upload, container, false);
        // Views must be found before initEvents attaches listeners to them.
        initView(view);
        initEvents();
        return view;
    }

    private void initView(View view){
        Pro_period = view.findViewById(R.id.Pro_period);
        Pro_timeout = view.findViewById(R.id.Pro_timeout);
        Pro_file = view.findViewById(R.id.Pro_file);
        Pro_file_select = view.findViewById(R.id.Pro_file_select);
        Pro_start = view.findViewById(R.id.Pro_start);
        Pro_end = view.findViewById(R.id.Pro_end);
        Pro_process_text = view.findViewById(R.id.Pro_process_text);
        Pro_process_show = view.findViewById(R.id.Pro_process_show);
        Pro_tips = view.findViewById(R.id.Pro_tips);
        Pro_boot = view.findViewById(R.id.Pro_boot);
        TimeText = view.findViewById(R.id.TimeText);
        Pro_read_tips =view.findViewById(R.id.Pro_read_tips);
        // Placeholder built from no data. It keeps protocol non-null before a file is chosen, and
        // Start checks it with protocol.Check().
        protocol = new MessageProtocol(null,0,0);
        UpGrade_Scrollview = view.findViewById(R.id.UpGrade_Scrollview);
        /*内容变化后滚动到底部*/
        UpGrade_Scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting defers the scroll until the current layout finishes, so the new content
                // height is known.
                UpGrade_Scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        UpGrade_Scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        CycyleHandler = new Handler();
    }
    /** Leaving the page ends the polling and drops the messages still queued for it. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        End_Upload_Process();
        TipsHandle.removeCallbacksAndMessages(null);
    }

    /*显示提示信息*/
    private void SetShowTips( boolean IsInsert, String Content){
        String Tips ="";
        // Every line is prefixed with the current time in brackets.
        Tips +="["+ GetTime.GetNowTime()+"]:";
        // Insert mode appends a new line to the log text. Otherwise only the status line is
        // replaced, which suits the frequent poll ticks.
        if (IsInsert){
            Tips+=Content;
            ShowString+="\n";
            ShowString+=Tips;
            Pro_tips.setText(ShowString);
        }else{
            Pro_read_tips.setText(Tips+ Content);
        }
    }
    private void initEvents() {
        /*选择文件事件*/
        Pro_file_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen file is reported back through selectFileCallback.
                MainActivity.GetInstance().SelectFile(selectFileCallback);
            }
        });
        /*启动更新*/
        Pro_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protocol.Check()){
                    // Both fields are in units of 100 ms, so 5 gives 500 ms. Empty text or a
                    // period of 0 shows a tip and starts nothing.
                    try {
                        read_period = Integer.parseInt(Pro_period.getText().toString())*100;
                        read_timeout = Integer.parseInt(Pro_timeout.getText().toString())*100;
                        // With fields 5 and 1000, this gives 500 ms, 100000 ms and a maximum of
                        // 200 polls.
                        read_max_num = read_timeout/read_period;
                    } catch (NumberFormatException | ArithmeticException e) {
                        Tips.ShowTips(MainActivity.GetInstance(),getString(R.string.Action_Info2));
                        return;
                    }
                    TimeText.setText(getString(R.string.proup_Info38,read_period,read_timeout));
                    // The checked box skips the parameter write and starts polling at once.
                    // Otherwise the write's success, handled in TO_WRITE, triggers the start.
                    if (Pro_boot.isChecked()){
                        Start_Upload_Process();
                    }else{
                        process = UpgradeProcess.SetUpgradeData;
                        Write_Upload_Flag();
                    }
                }
            }
        });
        /*停止更新*/
        Pro_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                End_Upload_Process();
            }
        });
    }
    /*本地存储*/
    private void StorageUseInfo(String PATH){
        // The folder is kept in the private preferences file "PATH" under key "PATH". apply()
        // writes it asynchronously.
        SharedPreferences sharedPreferences  = MainActivity.GetInstance().getSharedPreferences("PATH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("PATH",PATH);
        editor.apply();
    }

    /****************************************升级流程开始******************************************/

    /*写入更新标志位*/
    private void Write_Upload_Flag(){
        UserPara userPara = new UserPara();
        // The parameters are the flag, the package count and checksum from the parsed file, and a
        // package length of 128, matching the size passed to MessageProtocol.
        userPara.Flag = 0xAA;
        userPara.TotalPackAge = TotalPackAge;
        userPara.PackLen = 128;
        userPara.Check = TotalCrc;
        int[] data =userPara.GetUpgrade();
        SetShowTips(true,getString(R.string.proup_Info9));
        // The int array and the 2 select the address-write overload of SendCmd, writing at 0x15.
        // The 2 is not used.
        SendCmd(0x15,data,2);
    }
    /*启动更新*/
    private void Start_Upload_Process(){
        // A queued TO_START_UPLOAD does nothing unless the parameter write was acknowledged or the
        // boot box is checked.
        if (process == UpgradeProcess.SetUpgradeData_ACK||Pro_boot.isChecked()){
            process = UpgradeProcess.WaitDeviceQuest;
            DelayNum=0;
            SetShowTips(true,getString(R.string.proup_Info37,TotalPackAge));
            NeedReadFlag=true;
            StartFlag =true;
            // Polling restarts from package 0, and the old timer subscription is replaced by one
            // using the current period and poll limit.
            index=0;
            MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
            NotifyID = MyApp.GetInstance().timerThread.RegisterNotify(new Notify(TipsHandle,read_period,TO_DELAY,10,read_max_num));
        }
    }
    /*停止更新*/
    private void End_Upload_Process(){
        // Stops polling and the timer but leaves the progress bar, log and index as they are.
        NeedReadFlag = false;
        DelayNum = 0;
        process = UpgradeProcess.TASK_NULL;
        MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
        MyLog.d("通知ID",NotifyID);
    }
    /*错误终止*/
    private void Error_Process(){
        // Only an error during the parameter step resets the state and polling. In other states
        // only the timer subscription is dropped.
        if (process == UpgradeProcess.SetUpgradeData){
            SetShowTips(true,getString(R.string.proup_Info10));
            NeedReadFlag = false;
            DelayNum = 0;
            process = UpgradeProcess.TASK_NULL;
        }
        MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
    }
    /****************************************升级流程终止*****************************************/
    /*步骤操和命令*/

    /**
     * 这两个发送命令
     * */
    private void SendCmd(int Address,int[] data,int reserved){
        // Writes the data at the address through MainActivity. Results come back to
        // tagResultCallback, and the reserved argument is ignored.
        MainActivity.GetInstance().MultiWriteByAddress(Address,data,tagResultCallback);
    }

    private void SendCmd(int Dataflag,int ParaFlag,int index){
        // An empty package from the protocol sends nothing. In that case polling and the timer are
        // not re-armed.
        String message = protocol.Package(Dataflag,ParaFlag,index);
        if (!message.equals("")){
            // Remembered so that OnMessageRead can ignore a read that returns this same message.
            MessageSendStr =message;
            MainActivity.GetInstance().MessageSend(TypeConversion.hexString2Bytes(message),tagResultCallback);
            NeedReadFlag = true;
            errornum=0;
            // Each send starts a new timer subscription with the current period and limit.
            MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
            NotifyID = MyApp.GetInstance().timerThread.RegisterNotify(new Notify(TipsHandle,read_period,TO_DELAY,10,read_max_num));
        }
    }
    private void HandleResult(BoardDecodeResult result)  {
        // A reply that fails to decode only shows a toast. State and timers are left unchanged.
        if (!result.ErrMsg.equals("")){
            Tips.ShowTips(MainActivity.GetInstance(),getString(R.string.Action_Info9));
        }else{
            DelayNum =0;
            error=0;
            // This local index shadows the field of the same name.
            int res,DataFlag = result.DataFlag,index;
            switch (DataFlag){
                /*收到数据包*/
                case 0x15:
                    process = UpgradeProcess.SendPackAge;
                    NeedReadFlag =false;
                    // The package number is parsed as decimal, while the status values in the
                    // other cases are parsed as hex.
                    index = Integer.parseInt(result.Result_03,10);
                    MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
                    SetShowTips(true,getString(R.string.proup_Info11,index));
                    // The float casts avoid integer division. For example, index 50 of 200
                    // packages gives 25.0%, and the bar receives 25.
                    float Process = ((float)index/(float)TotalPackAge)*100;
                    String ProcessShow = String.format("%.1f", Process);
                    Pro_process_text.setText(ProcessShow+"%");
                    Pro_process_show.setProgress((int) Process);
                    // Below the total, the requested package is sent. Otherwise the state moves to
                    // waiting for the download status under a new timer subscription.
                    if (index<TotalPackAge){
                        SetShowTips(true,getString(R.string.proup_Info12,index));
                        SendCmd(0x15,0,index);
                        StartFlag =true;
                    }else{
                        process = UpgradeProcess.WaitUploadStatus;
                        NotifyID = MyApp.GetInstance().timerThread.RegisterNotify(new Notify(TipsHandle,read_period,TO_DELAY,10,read_max_num));
                    }

                    break;
                    /*上报下载结果*/
                case 0x16:
                    NeedReadFlag =false;
                    SetShowTips(true,getString(R.string.proup_Info13));
                    // Status 0 means success. 2 to 5 each show their own tip before the upgrade
                    // stops, and any other value stops it without a tip.
                    res = Integer.parseInt(result.Result_01,16);
                    MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
                    switch (res){
                        case 0://下载成功
                            // StartFlag lets the 0x16 command go out once per upload, even if
                            // success is reported again.
                            if (StartFlag){
                                SetShowTips(true,getString(R.string.proup_Info14));
                                SendCmd(0x16,0,0);
                                process = UpgradeProcess.WaitUploadResult;
                                StartFlag = false;
                            }
                            break;
                        case 2:
                            SetShowTips(true,getString(R.string.proup_Info15));
                            Error_Process();
                            break;
                        case 3:
                            SetShowTips(true,getString(R.string.proup_Info16));
                            Error_Process();
                            break;
                        case 4:
                            SetShowTips(true,getString(R.string.proup_Info17));
                            Error_Process();
                            break;
                        case 5:
                            SetShowTips(true,getString(R.string.proup_Info18));
                            Error_Process();
                            break;
                        default:
                            Error_Process();
                            break;
                    }
                    break;
                    /*执行升级*/
                case 0x17:
                    // Status 0 keeps waiting for the final result and re-arms polling and the
                    // timer. 1, 2 and 127 show their own tips, and any other value just stops.
                    res = Integer.parseInt(result.Result_01,16);
                    MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
                    NeedReadFlag =false;
                    switch (res){
                        case 0:
                            process = UpgradeProcess.WaitUploadResult;
                            SetShowTips(true,getString(R.string.proup_Info19));
                            NeedReadFlag =true;
                            NotifyID = MyApp.GetInstance().timerThread.RegisterNotify(new Notify(TipsHandle,read_period,TO_DELAY,10,read_max_num));
                            break;
                        case 1:
                            SetShowTips(true,getString(R.string.proup_Info20));
                            Error_Process();
                            break;
                        case 2:
                            SetShowTips(true,getString(R.string.proup_Info21));
                            Error_Process();
                            break;
                        case 127:
                            SetShowTips(true,getString(R.string.proup_Info22));
                            Error_Process();
                            break;
                        default:
                            Error_Process();
                            break;
                    }
                    break;
                    /*反馈升级结果*/
                case 0x18:
                    NeedReadFlag =false;
                    res = Integer.parseInt(result.Result_01,16);
                    MyApp.GetInstance().timerThread.UnsubscribeNotify(NotifyID);
                    // Status 0 fills the progress bar to 100 and ends the upgrade normally. The
                    // listed failure codes show their own tips before Error_Process.
                    switch (res){
                        case 0:
                            process = UpgradeProcess.UpGrade_Success;
                            Pro_process_text.setText("100%"+"");
                            Pro_process_show.setProgress(100);
                            SetShowTips(true,getString(R.string.proup_Info23));
                            SetShowTips(true,getString(R.string.proup_Info24));
                            SetShowTips(false,getString(R.string.proup_Info25));
                            End_Upload_Process();
                            break;
                        case 1:
                            SetShowTips(true,getString(R.string.proup_Info26));
                            Error_Process();
                            break;
                        case 2:
                            SetShowTips(true,getString(R.string.proup_Info27));
                            Error_Process();
                            break;
                        case 6:
                            SetShowTips(true,getString(R.string.proup_Info28));
                            Error_Process();
                            break;
                        case 127:
                            SetShowTips(true,getString(R.string.proup_Info29));
                            Error_Process();
                            break;
                        default:
                            Error_Process();
                            break;
                    }
                    break;
                default:break;
            }
        }
    }
    /*模拟设备回复*/
    private void DeviceReply(){
        // Simulates the device locally by feeding callbacks and built device packages through the
        // same handlers, based on the current state. It calls itself again after moving the state
        // on.
        String DeviceRes ="";
        switch (process){
            case SetUpgradeData:
                tagResultCallback.OnWrite(true,0,null);
                break;
            case SetUpgradeData_ACK:
                MyLog.d("设备","模拟设置数据回复");
                process = UpgradeProcess.WaitDeviceQuest;
                index = 800;
                DeviceReply();
                break;
            case WaitDeviceQuest:
                // The first five calls in this state report error 4, which is handled as no power,
                // before any package request is simulated. HandleResult resets the count once a
                // request is decoded.
                if (error<5){
                    error++;
                    tagResultCallback.OnError(4);
                }else{
                    MyLog.d("设备","设备请求数据");
                    // Requests continue while index+1 is below the package count. After that, the
                    // simulation moves on to the download-status report.
                    if (index+1<TotalPackAge){
                        DeviceRes =protocol.DevicePackage(0x15,0,index);
                        index++;
                        HandleResult(protocol.Decode(DeviceRes));
                    }else{
                        process = UpgradeProcess.WaitUploadStatus;
                        DeviceReply();
                    }
                }
                break;
            case SendPackAge:
                if (error<errornum){
                    error++;
                }else{
                    MyLog.d("设备","设备请求数据");
                    if (index+1<TotalPackAge){
                        DeviceRes =protocol.DevicePackage(0x15,0,index);
                        index++;
                        HandleResult(protocol.Decode(DeviceRes));
                    }else{
                        process = UpgradeProcess.WaitUploadStatus;
                        DeviceReply();
                    }
                }
                break;
            case WaitUploadStatus:
                MyLog.d("设备","上报下载状态");
                if (error<errornum){
                    error++;
                    tagResultCallback.OnError(4);
                }else{
                    DeviceRes =protocol.DevicePackage(0x16,0,index);
                    HandleResult(protocol.Decode(DeviceRes));
                }
                break;
            case SetStartUpgrade:
                MyLog.d("设备","收到执行升级");
                if (error<errornum){
                    error++;
                    tagResultCallback.OnError(4);
                }else{
                    DeviceRes =protocol.DevicePackage(0x17,0,index);
                    HandleResult(protocol.Decode(DeviceRes));
                }
                break;
            case WaitUploadResult:
                MyLog.d("设备","上报升级结果");
                // This state reports 50 errors before simulating the final upgrade result.
                if (error<50){
                    error++;
                    tagResultCallback.OnError(4);
                }else{
                    DeviceRes =protocol.DevicePackage(0x18,0,index);
                    HandleResult(protocol.Decode(DeviceRes));
                }

                break;
            default:break;
        }
    }
}
