/*
 * Password and memory-area screen that sends check-password, change-password, area-password, lock
 * and partition commands to the tag through MainActivity. onClick reads the text boxes and
 * spinners, turns hex text into ints with GetPassword or TextToInt, and hands the values to one of
 * three SendCmd overloads. Each command passes tagResultCallback, whose callbacks recode the
 * outcome as a Message code. The codes go to TipsHandle on the main looper, which shows a toast
 * and also writes the text into PasswordTips. Because the handler uses PasswordTips and
 * getResources(), replies must arrive after onCreateView while the fragment is attached.
 */
package st.com.st25androiddemoapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.View.TestArrayAdapter;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.TypeConversion;
import st.com.st25androiddemoapp.tools.Util;

/**
 * 应用界面：密码管理界面
 * 主要功能：执行每个水表协议的相关指令，对校验密码、修改密码等等功能的测试
 */

public class PasswordFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * View references filled in initView and read on each click, so onClick only works after
     * onCreateView has run.
     */
    private EditText CheckPassword_Text;
    private Spinner CheckPassword_Spinner;

    private EditText WritePassword_Text;
    private Spinner WritePassword_Spinner;

    private Spinner SetPassword_Area;
    private Spinner SetPassword_Password;

    private EditText Area1_Text;
    private EditText Area2_Text;
    private EditText Area3_Text;
    private Button Area_Button;

    private TextView PasswordTips;

    private Spinner LockArea_Area;
    private Spinner LockArea_Model;
    private EditText LockArea_Password;
    public PasswordFragment() {
        // Required empty public constructor
    }

    public static PasswordFragment newInstance(String param1, String param2) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        CheckPassword_Spinner = view.findViewById(R.id.CheckPassword_Spinner);
        WritePassword_Spinner = view.findViewById(R.id.WritePassword_Spinner);
        SetPassword_Area = view.findViewById(R.id.SetPassword_Area);
        SetPassword_Password = view.findViewById(R.id.SetPassword_Password);
        CheckPassword_Text = view.findViewById(R.id.CheckPassword_Text);
        WritePassword_Text = view.findViewById(R.id.WritePassword_Text);
        Area1_Text = view.findViewById(R.id.Area1_Text);
        Area2_Text = view.findViewById(R.id.Area2_Text);
        Area3_Text = view.findViewById(R.id.Area3_Text);
        PasswordTips = view.findViewById(R.id.PasswordTips);
        LockArea_Area = view.findViewById(R.id.LockArea_Area);
        LockArea_Model = view.findViewById(R.id.LockArea_Model);
        LockArea_Password = view.findViewById(R.id.LockArea_Password);
        view.findViewById(R.id.CheckPassword_Button).setOnClickListener(this);
        view.findViewById(R.id.WritePassword_Button).setOnClickListener(this);
        view.findViewById(R.id.SetPassword_Button).setOnClickListener(this);
        view.findViewById(R.id.LockArea_Button).setOnClickListener(this);
        view.findViewById(R.id.Area_Button).setOnClickListener(this);

        // The area and lock-model spinners use the selected item id as a number in onClick, so the
        // order of the AreaNum and LockModel arrays decides what is sent.
        LockArea_Area.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.AreaNum)));
        LockArea_Model.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.LockModel)));
        CheckPassword_Spinner.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(),getResources().getStringArray(R.array.PasswordNum_Sim),15.0F));
        WritePassword_Spinner.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(),getResources().getStringArray(R.array.PasswordNum_Sim),15.0F));
        SetPassword_Area.setAdapter( new TestArrayAdapter(MainActivity.GetInstance(),getResources().getStringArray(R.array.AreaNum)));
        SetPassword_Password.setAdapter( new TestArrayAdapter(MainActivity.GetInstance(),getResources().getStringArray(R.array.PasswordNum)));

    }

    @Override
    public void onClick(View v)
    {
        // 根据对应的点击事件执行相应的操作
        try
        {
            // Every branch runs inside the try, so bad hex text in any box ends in the
            // Action_Info2 tip and no command is sent.
            switch(v.getId())
            {
                // The three hex boxes become ints clamped to 0..255 by TextToInt and go to the
                // three-int SendCmd overload.
                case R.id.Area_Button:
                    // 对标签内存进行分区，分为三个区，他们起始的地址都由num1、num2、num3的范围确定
                    SendCmd(TextToInt(Area1_Text.getText().toString()),TextToInt(Area2_Text.getText().toString()),TextToInt(Area3_Text.getText().toString()));
                    break;
                case R.id.CheckPassword_Button:
                    // Action 0 checks a password; the area argument is 0 because the check branch
                    // of SendCmd never passes it on.
                    SendCmd(0,0,(int)CheckPassword_Spinner.getSelectedItemId(),GetPassword(CheckPassword_Text.getText().toString()));
                    break;
                case R.id.WritePassword_Button:
                    SendCmd(1,0,(int)WritePassword_Spinner.getSelectedItemId(),GetPassword(WritePassword_Text.getText().toString()));
                    break;
                case R.id.SetPassword_Button:
                    // Action 2 sends the selected area id plus one together with a password
                    // number, and needs no password bytes, hence null.
                    SendCmd(2,(int)SetPassword_Area.getSelectedItemId() + 1,(int)SetPassword_Password.getSelectedItemId(),null);
                    break;
                case R.id.LockArea_Button:
                    // With null as the third argument only the int[] overload fits, since null
                    // cannot be an int, so this call reaches the lock version of SendCmd.
                    SendCmd((int)LockArea_Model.getSelectedItemId(),(int)LockArea_Area.getSelectedItemId() + 1,null);
                    break;
            }
        }catch (Exception e){e.printStackTrace();
            // Catches, among others, the NumberFormatException that Integer.parseInt throws for
            // text that is not hex.
            Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info2));
        }
    }

    // 根据动作发送校验密码、修改密码或设置分区密码的指令
    private void SendCmd(int Action,int AreaNum,int PasswordNumber,int[] PassWord)
    {
        // 根据输入变量来确定发送的指令
        switch(Action)
        {
            // Action 0 checks, 1 changes the password, 2 sets an area's password; any other value
            // sends nothing and no reply comes back.
            case 0:
                MainActivity.GetInstance().CheckPassword(PasswordNumber,PassWord,tagResultCallback);
                break;
            case 1:
                MainActivity.GetInstance().WritePassword(PasswordNumber,PassWord,tagResultCallback);
                break;
            case 2:
                MainActivity.GetInstance().SetAreaAndPassword(AreaNum,PasswordNumber,tagResultCallback);
                break;
        }
    }

    private void SendCmd(int num1,int num2,int num3)
    {
        // The three boundaries are forced to be non-decreasing: num1 <= num2 <= num3. For example,
        // inputs 10, 5, 3 become 10, 10, 10.
        if(num2 < num1)num2 = num1;
        if(num3 < num2)num3 = num2;
        // The clamped values are written back as two-digit uppercase hex, e.g. 10 shows as "0A",
        // so the boxes show what was sent.
        Area1_Text.setText(String.format("%02X",num1));
        Area2_Text.setText(String.format("%02X",num2));
        Area3_Text.setText(String.format("%02X",num3));
        MainActivity.GetInstance().AllocationArea(num1,num2,num3,tagResultCallback);
    }

    private void SendCmd(int Action,int AreaNum,int[] PassWord)
    {
        TagHelper.ReadWriteProtection ReadWriteProtection;
        switch(Action)
        {
            // default sits before case 0, so any model id outside 0..5 falls through to
            // READABLE_AND_WRITABLE.
            default:
            case 0:
                ReadWriteProtection =TagHelper.ReadWriteProtection.READABLE_AND_WRITABLE;
                break;
            case 1:
                ReadWriteProtection=TagHelper.ReadWriteProtection.READABLE_AND_WRITE_PROTECTED_BY_PWD;
                break;
            case 2:
                ReadWriteProtection = TagHelper.ReadWriteProtection.READ_AND_WRITE_PROTECTED_BY_PWD;
                break;
            case 3:
                ReadWriteProtection = TagHelper.ReadWriteProtection.READ_PROTECTED_BY_PWD_AND_WRITE_IMPOSSIBLE;
                break;
            case 4:
                ReadWriteProtection = TagHelper.ReadWriteProtection.READABLE_AND_WRITE_IMPOSSIBLE;
                break;
            case 5:
                ReadWriteProtection = TagHelper.ReadWriteProtection.WRITEABLE_AND_READ_PROTECTED_BY_PWD;
                break;
        }
        // No password bytes are given for the lock; the result returns through OnLock.
        MainActivity.GetInstance().LockArea(AreaNum,ReadWriteProtection,null,tagResultCallback);
    }

    // 跟标签通讯指令的结果会在这个回调函数里，这里一般是由于安卓设备不能直接对UI操作文件的文本框之类的控件
    // 所以需要借助其他方法来发送或者接受Message来实现相关的效果
    // 在这个类中我们可以知道，发送0表示校验密码，发送1表示修改密码，发送2表示报错  发送3表示没有执行校验密码操作，发送4表示校验密码失败，
    // 发送5表示设置分区密码，发送6表示锁定分区，发送7表示分区完成
    TagResultCallback tagResultCallback = new TagResultCallback() {
        @Override
        public void OnRead(boolean Result,int Address, byte[] data) {

        }

        @Override
        public void OnWrite(boolean Result,int Address, byte[] data) {

        }

        @Override
        public void OnError(int Code) {
            // As in the reply codes listed above, 2, 3 and 4 are passed as msg.what as they are.
            TipsHandle.obtainMessage(Code).sendToTarget();
        }

        @Override
        public void OnSuccess(int Action, int Area,int PasswordNum, byte[] Data) {
            // Action codes 0 and 1 keep their numbers, but 2 is sent as 5 because codes 2 to 4 are
            // already used for errors; any other Action shows nothing.
            switch(Action)
            {
                case 0:
                    TipsHandle.obtainMessage(0,PasswordNum,0,Data).sendToTarget();
                    break;
                case 1:
                    TipsHandle.obtainMessage(1,PasswordNum,0,Data).sendToTarget();
                    break;
                case 2:
                    // arg1 holds the password number and arg2 the area, the order the
                    // Password_Info15 string is filled in.
                    TipsHandle.obtainMessage(5,PasswordNum,Area,Data).sendToTarget();
                    break;
            }
        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection ReadWritePro, int Area, byte[] Data) {
            switch (ReadWritePro)
            {
                case READABLE_AND_WRITABLE:
                    // arg1 carries the protection index, matching the cases in the lock SendCmd,
                    // and arg2 the area. The handler only shows arg2.
                    TipsHandle.obtainMessage(6,0,Area,null).sendToTarget();
                    break;
                case READABLE_AND_WRITE_PROTECTED_BY_PWD:
                    TipsHandle.obtainMessage(6,1,Area,null).sendToTarget();
                    break;
                case READ_AND_WRITE_PROTECTED_BY_PWD:
                    TipsHandle.obtainMessage(6,2,Area,null).sendToTarget();
                    break;
                case READ_PROTECTED_BY_PWD_AND_WRITE_IMPOSSIBLE:
                    TipsHandle.obtainMessage(6,3,Area,null).sendToTarget();
                    break;
                case READABLE_AND_WRITE_IMPOSSIBLE:
                    TipsHandle.obtainMessage(6,4,Area,null).sendToTarget();
                    break;
                case WRITEABLE_AND_READ_PROTECTED_BY_PWD:
                    TipsHandle.obtainMessage(6,5,Area,null).sendToTarget();
                    break;
            }

        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {
            // arg1 and arg2 carry the first two area ends and obj the third as a boxed Integer;
            // the handler shows only a fixed text.
            TipsHandle.obtainMessage(7,TypeConversion.byteToInt(End1),TypeConversion.byteToInt(End2),TypeConversion.byteToInt(End3)).sendToTarget();
        }

        @Override
        public void OnMessageSend(boolean Result) {

        }

        @Override
        public void OnMessageRead(boolean Result, byte[] data) {

        }
    };

    // Handler.Callback接口定义了由 Handler 使用的回调接口。Handler 有这个接口可以“拦截”事件（消息）派送，
    // 而不需要实现一个自己的 Handler 子类
    // 这个类的使用需要参考一下其他网上对 Handler Looper MainLooper的详细介绍
    // 这里解释一下TipsHandle.obtainMessage
    // 这个方法从全局的消息池中返回一个新的Message实例。在许多情况下它能避免分配新的对象
    // 第一个参数 消息要携带的信息：如  0 是校验密码，1是修改密码   2是错误  3是没有校验密码 4是密码出错  第二个参数 使用Message的arg1字段，它可以携带少量的信息
    // 第三个参数 使用Message的arg2字段，第四个参数 Message的obj字段要发送给接收者的任意对象
    // sendToTarget() 发送一个消息。消息将被放置在消息队列的最后。当它到达队列的头部后，它将被传递到目标的Handler的handleMessage(message)方法，
    // 其中message参数就是目标消息。
    // 例如：我们在后台子线程中要更新UI，可以通过Handler(主线程)发送消息到主线程，然后子线程只需要调用Message的sendToTarget()方法，
    // 就可以将消息发送到主线程的消息队列中去，从而引发Handler(主线程)的handleMessage(message)的回调。
    Handler TipsHandle=new Handler(Looper.getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Each case shows the same text as a toast and in PasswordTips, except the error cases
            // 2, 3 and 4, where PasswordTips always gets Action_Info8.
            switch(msg.what)
            {
                case 0:
                    // msg.arg1 is the password number, set from PasswordNum in OnSuccess, and is
                    // put into the Password_Info13 text.
                    Tips.ShowTips(MainActivity.GetInstance(),getResources().getString(R.string.Password_Info13,msg.arg1));
                    PasswordTips.setText(getResources().getString(R.string.Password_Info13,msg.arg1));
                    break;
                case 1:
                    Tips.ShowTips(MainActivity.GetInstance(),getResources().getString(R.string.Password_Info14,msg.arg1));
                    PasswordTips.setText(getResources().getString(R.string.Password_Info14,msg.arg1));
                    break;
                case 2:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info5));
                    PasswordTips.setText(Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    break;
                case 3:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info6));
                    PasswordTips.setText(Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    break;
                case 4:
                    // Info.CheckPassword chooses the toast text for a failed password; the
                    // PasswordTips line below is the same either way.
                    if(!Info.CheckPassword)
                    {
                        Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info7));
                    }else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    }
                    PasswordTips.setText(Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    break;
                case 5:
                    Tips.ShowTips(MainActivity.GetInstance(), getResources().getString(R.string.Password_Info15,msg.arg1,msg.arg2));
                    PasswordTips.setText(getResources().getString(R.string.Password_Info15,msg.arg1,msg.arg2));
                    break;
                case 6:
                    // Only arg2, the area, is shown; the protection index in arg1 is not used
                    // here.
                    Tips.ShowTips(MainActivity.GetInstance(), getResources().getString(R.string.Password_Info16,msg.arg2));
                    PasswordTips.setText(getResources().getString(R.string.Password_Info16,msg.arg2));
                    break;
                case 7:
                    Tips.ShowTips(MainActivity.GetInstance(), getResources().getString(R.string.Password_Info17));
                    PasswordTips.setText(getResources().getString(R.string.Password_Info17));
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    public int[] GetPassword(String PassWord)
    {
        // After Util.RepairPara with length 16, the string is read as eight two-character hex
        // pairs: "0011223344556677" gives {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77}.
        PassWord = Util.RepairPara(PassWord,16);
        int[] PWD= new int[8];
        for(int i = 0; i < 8; i++)
        {
            // Integer.parseInt with radix 16 throws on non-hex characters; the exception goes up
            // to onClick's catch.
            PWD[i] = Integer.parseInt(PassWord.substring(2*i,2*(i+1)),16);
        }
        return PWD;
    }

    // 将文本框内输入的十六进制数字转换为整数，并限制在0~255范围内
    public int TextToInt(String Text)
    {
        // An empty box counts as 0 instead of making parseInt throw.
        if(Text.equals(""))Text = "0";
        int Value = Integer.parseInt(Text,16);
        // "1FF" parses to 511 and becomes 255, and a negative entry such as "-5" becomes 0.
        if(Value > 255)Value = 255;
        if(Value < 0)Value = 0;
        return Value;
    }
}
