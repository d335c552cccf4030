/*
 * Runs a fixed sequence of tag-setup commands from one button press. Each step sends one command
 * through MainActivity, and the next step is sent only after the tag's callback reports success.
 * The callback object turns every result into a Message for TipsHandle on the main looper. The
 * handler then either calls NextConfig, which marks the finished step and sends the next one, or
 * calls SetStatus with false, which marks the current step failed and ends the run. ConfigStep is
 * the cursor shared by sender and handler, so each result is credited to its value when the
 * message is handled. Step inputs come from the on-screen fields: partition ends, two passwords,
 * two lock modes, a flag string and an alarm voltage.
 */
package st.com.st25androiddemoapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Enum.MyEnum;
import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.MessageBean.UserPara;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.View.TestArrayAdapter;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.TypeConversion;
import st.com.st25androiddemoapp.tools.Util;

public class RapidConfigFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Inputs per on-screen step. Step2 has three fields for the three partition end values,
     * Step3_Text and Step4_Text hold the two passwords as hex, Step11_Text holds the flag string
     * and Step12_Text holds the alarm voltage in decimal.
     */
    private EditText Step1_Text, Step2_Text1, Step2_Text2, Step2_Text3, Step3_Text, Step4_Text, Step5_Text, Step6_Text, Step11_Text, Step12_Text;
    /**
     * Step9_Text and Step10_Text choose the lock mode of areas 1 and 2; their selected item id is
     * the index that the lock SendCmd overload maps to a protection mode.
     */
    private Spinner Step7_Text, Step8_Text, Step9_Text, Step10_Text;
    /**
     * Status rows do not line up one-to-one with ConfigStep: SetStatus maps steps 1 to 14 onto
     * these rows, so steps 2 and 3 both report on Step2_Status.
     */
    private TextView Step1_Status, Step2_Status, Step3_Status, Step4_Status, Step5_Status, Step6_Status, Step7_Status, Step8_Status, Step9_Status, Step10_Status, Step11_Status, Step12_Status, ConfigTips;

    /**
     * Carries values between steps. The step 1 read fills PasswordFlag, step 13 overwrites it from
     * Step11_Text, step 14 sets AlarmVolt, and UserPara encodes them into the int arrays written
     * to the tag.
     */
    UserPara userPara = new UserPara();
    /**
     * Step whose command is awaiting its callback. It is 0 until the button is pressed, 1 to 14
     * while the sequence runs, and 15 once step 14 has succeeded, where NextConfig sends nothing
     * more.
     */
    private int ConfigStep =0;

    /**
     * Values go into the arguments bundle rather than fields, so the framework can hand them back
     * when it recreates the fragment; onCreate reads them out again.
     */
    public static RapidConfigFragment newInstance(String param1, String param2) {
        RapidConfigFragment fragment = new RapidConfigFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, so both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(st.com.st25androiddemoapp.R.layout.fragment_rapid_config, container, false);
        // initView must run before any tag callback can be handled, because the handler and
        // SetStatus use the view fields it assigns.
        initView(view);
        initEvents(view);
        return view;
    }

    /********************************************
     * 功能： 标签操作结果回调
     ********************************************/
    TagResultCallback tagResultCallback = new TagResultCallback() {
        // Each tag result is forwarded to TipsHandle as a Message whose what code names the
        // result: 0 read, 1 write, the raw error code, 5 to 7 password actions, 8 lock and 9
        // allocation. The two message methods do nothing in this sequence.
        @Override
        public void OnMessageSend(boolean Result) {

        }

        @Override
        public void OnMessageRead(boolean Result, byte[] ResData) {

        }

        @Override
        public void OnRead(boolean Result, int Address, byte[] ResData) {
            // arg1 carries the address and obj the bytes read; only step 1 reads, so the handler
            // treats what 0 as the flag read.
            TipsHandle.obtainMessage(0, Address, 0, ResData).sendToTarget();
        }

        @Override
        public void OnWrite(boolean Result, int Address, byte[] ResData) {
            // Writes are sent only at steps 13 and 14; the handler ignores the payload and
            // advances.
            TipsHandle.obtainMessage(1, Address, 0, ResData).sendToTarget();
        }

        @Override
        public void OnError(int Code) {
            // The error code itself becomes what; for codes 2, 3 and 4 the handler shows a tip and
            // fails the current step.
            TipsHandle.obtainMessage(Code).sendToTarget();
        }

        @Override
        public void OnSuccess(int Action, int Area, int PasswordNumber, byte[] ResData) {
            // Action uses the same 0 check, 1 write, 2 assign numbering as the four-argument
            // SendCmd, shifted to what 5, 6 and 7. Any other action posts nothing, so the sequence
            // stays on its step.
            switch (Action) {
                case 0: //核对密码
                    TipsHandle.obtainMessage(5, PasswordNumber, 0, ResData).sendToTarget();
                    break;
                case 1: //写入密码
                    TipsHandle.obtainMessage(6, PasswordNumber, 0, ResData).sendToTarget();
                    break;
                case 2: //分配密码
                    TipsHandle.obtainMessage(7, PasswordNumber, Area, ResData).sendToTarget();
                    break;
            }
        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection ReadWritePro, int Area, byte[] ResData) {
            // The reported mode goes into arg1 as a code from 0 to 5, in the same order as the
            // lock SendCmd overload, and Area goes into arg2; the handler reads only what 8 and
            // advances.
            switch (ReadWritePro) {
                case READABLE_AND_WRITABLE:
                    TipsHandle.obtainMessage(8, 0, Area, null).sendToTarget();
                    break;
                case READABLE_AND_WRITE_PROTECTED_BY_PWD:
                    TipsHandle.obtainMessage(8, 1, Area, null).sendToTarget();
                    break;
                case READ_AND_WRITE_PROTECTED_BY_PWD:
                    TipsHandle.obtainMessage(8, 2, Area, null).sendToTarget();
                    break;
                case READ_PROTECTED_BY_PWD_AND_WRITE_IMPOSSIBLE:
                    TipsHandle.obtainMessage(8, 3, Area, null).sendToTarget();
                    break;
                case READABLE_AND_WRITE_IMPOSSIBLE:
                    TipsHandle.obtainMessage(8, 4, Area, null).sendToTarget();
                    break;
                case WRITEABLE_AND_READ_PROTECTED_BY_PWD:
                    TipsHandle.obtainMessage(8, 5, Area, null).sendToTarget();
                    break;
            }
        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {
            // The three partition ends travel as ints in arg1, arg2 and obj; the handler uses only
            // what 9 to advance.
            TipsHandle.obtainMessage(9, TypeConversion.byteToInt(End1), TypeConversion.byteToInt(End2), TypeConversion.byteToInt(End3)).sendToTarget();
        }
    };

    /**
     * 功能： 消息处理
     */
    Handler TipsHandle = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // The Handler is bound to the main looper, so this method and the view updates in
        // SetStatus and NextConfig run on the UI thread whichever thread the tag callback fires
        // on.
        @Override
        public boolean handleMessage(Message msg) {
            // Each success case calls NextConfig with ConfigStep. Each failure case calls
            // SetStatus(ConfigStep, false) and sends nothing, so a failure ends the run until the
            // button is pressed again.
            switch (msg.what) {
                case 0:
                    byte[] ResData = (byte[]) msg.obj;
                    int Address = msg.arg1;
                    MyLog.d("读取数据", TypeConversion.bytes2HexString(ResData));
                    // The read bytes are converted to ints so UserPara can rebuild PasswordFlag
                    // from them for the comparison below.
                    int[] Int_Data = TypeConversion.BytesToInts(ResData, 1);
                    userPara.SetPasswordFlag(Int_Data);
                    MyLog.d("配置", "获取密码配置标识");
                    // A flag equal to the Step1 text stops the run here with step 1 marked failed;
                    // any other value lets step 2 start.
                    if (userPara.PasswordFlag.equals(Step1_Text.getText().toString())) {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info8));
                        SetStatus(ConfigStep, false);
                        MyLog.d("配置", "密码配置标识已设置");
                    } else {
                        NextConfig(ConfigStep);
                        MyLog.d("配置", "密码配置标识未设置");
                    }
                    break;
                case 1:
                    byte[] ResData1 = (byte[]) msg.obj;
                    int Address1 = msg.arg1;
                    MyLog.d("写入数据", TypeConversion.bytes2HexString(ResData1));
                    MyLog.d("配置", "写入密码配置标识成功");
                    // After step 14's write this call marks the last row done and moves ConfigStep
                    // to 15, which sends no command.
                    NextConfig(ConfigStep);
                    break;
                // Codes 2 to 4 reach the handler only through OnError; each shows its own tip and
                // fails whichever step is current.
                case 2:
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info5));
                    SetStatus(ConfigStep, false);
                    break;
                case 3:
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info6));
                    SetStatus(ConfigStep, false);
                    break;
                case 4:
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info8));
                    SetStatus(ConfigStep, false);
                    break;
                case 5:
                    MyLog.d("配置", "核对密码成功");
                    NextConfig(ConfigStep);
                    break;
                case 6:
                    MyLog.d("配置", "写入密码成功");
                    NextConfig(ConfigStep);
                    break;
                case 7:
                    MyLog.d("配置", "分配密码成功");
                    NextConfig(ConfigStep);
                    break;
                case 8:
                    MyLog.d("配置", "配置分区成功");
                    NextConfig(ConfigStep);
                    break;
                case 9:
                    MyLog.d("配置", "划分区域成功");
                    NextConfig(ConfigStep);
                    break;
            }
            // Returning false lets Handler.handleMessage run after this callback; the base
            // Handler's version does nothing.
            return false;
        }
    });

    private void initView(View view) {
        Step1_Text = view.findViewById(R.id.Step1_Text);
        Step2_Text1 = view.findViewById(R.id.Step2_Text1);
        Step2_Text2 = view.findViewById(R.id.Step2_Text2);
        Step2_Text3 = view.findViewById(R.id.Step2_Text3);
        Step3_Text = view.findViewById(R.id.Step3_Text);
        Step4_Text = view.findViewById(R.id.Step4_Text);
        Step5_Text = view.findViewById(R.id.Step5_Text);
        Step6_Text = view.findViewById(R.id.Step6_Text);
        Step11_Text = view.findViewById(R.id.Step11_Text);
        Step12_Text = view.findViewById(R.id.Step12_Text);
        // Operators see the two password fields masked; every other permission sees them as plain
        // text.
        if (Info.Permission == MyEnum.UserPermission.OPERATOR) {
            Step3_Text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Step4_Text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            Step3_Text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Step4_Text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        Step7_Text = view.findViewById(R.id.Step7_Text);
        Step7_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.AllowSetPassword)));
        Step8_Text = view.findViewById(R.id.Step8_Text);
        Step8_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.AllowSetPassword)));
        Step9_Text = view.findViewById(R.id.Step9_Text);
        Step9_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.LockModel)));
        // Default lock modes: area 1 starts at item 1 and area 2 at item 2 of the LockModel array.
        Step9_Text.setSelection(1);
        Step10_Text = view.findViewById(R.id.Step10_Text);
        Step10_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.LockModel)));
        Step10_Text.setSelection(2);

        Step1_Status = view.findViewById(R.id.Step1_Status);
        Step2_Status = view.findViewById(R.id.Step2_Status);
        Step3_Status = view.findViewById(R.id.Step3_Status);
        Step4_Status = view.findViewById(R.id.Step4_Status);
        Step5_Status = view.findViewById(R.id.Step5_Status);
        Step6_Status = view.findViewById(R.id.Step6_Status);
        Step7_Status = view.findViewById(R.id.Step7_Status);
        Step8_Status = view.findViewById(R.id.Step8_Status);
        Step9_Status = view.findViewById(R.id.Step9_Status);
        Step10_Status = view.findViewById(R.id.Step10_Status);
        Step11_Status = view.findViewById(R.id.Step11_Status);
        Step12_Status = view.findViewById(R.id.Step12_Status);
        ConfigTips = view.findViewById(R.id.ConfigTips);
    }

    private void initEvents(View view) {
        // This button is the only place a run starts, and each press restarts from step 1.
        view.findViewById(R.id.Config_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartRapidConfig();
            }
        });
    }

    /**
     * Clears the twelve row labels but not ConfigTips, which StartRapidConfig clears itself.
     */
    private void ClearAllStatus() {
        Step1_Status.setText("");
        Step2_Status.setText("");
        Step3_Status.setText("");
        Step4_Status.setText("");
        Step5_Status.setText("");
        Step6_Status.setText("");
        Step7_Status.setText("");
        Step8_Status.setText("");
        Step9_Status.setText("");
        Step10_Status.setText("");
        Step11_Status.setText("");
        Step12_Status.setText("");
    }

    /************************************************
     * 功能： 设置相对应的状态
     * 参数： position ： 要设置的条目
     * isSuccess : 是否设置成功
     ************************************************/
    private void SetStatus(int position, boolean isSuccess) {
        MyLog.d("配置", "状态更新:" + position);
        // Steps that share a row with the step after them (2, 5, 7 and 12) write to it only on
        // failure, so the row shows success only when its last step completes. For example, step 5
        // failing marks Step4 failed, while step 6 succeeding marks it done. Every failure also
        // puts a step-specific message in ConfigTips.
        switch (position) {
            case 1:
                if (isSuccess) {
                    Step1_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info18));
                    Step1_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 2:
                if (!isSuccess) {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info19));
                    Step2_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 3:
                if (isSuccess) {
                    Step2_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info20));
                    Step2_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 4:
                if (isSuccess) {
                    Step3_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info21));
                    Step3_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 5:
                if (!isSuccess) {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info22));
                    Step4_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 6:
                if (isSuccess) {
                    Step4_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info23));
                    Step4_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 7:
                if (!isSuccess) {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info24));
                    Step7_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 8:
                if (isSuccess) {
                    Step7_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info25));
                    Step7_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 9:
                if (isSuccess) {
                    Step8_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info26));
                    Step8_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 10:
                if (isSuccess) {
                    Step9_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info27));
                    Step9_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 11:
                if (isSuccess) {
                    Step10_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info28));
                    Step10_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 12:
                if (!isSuccess) {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info29));
                    Step11_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 13:
                if (isSuccess) {
                    Step11_Status.setText(getResources().getString(R.string.Rapid_Info16));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info30));
                    Step11_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 14:
                if (isSuccess) {
                    // Success of step 14 ends the run, and the row, ConfigTips and Tips.ShowTips
                    // all report completion.
                    Step12_Status.setText(getResources().getString(R.string.Rapid_Info16));
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info31));
                    Tips.ShowTips(MainActivity.GetInstance(), getResources().getString(R.string.Rapid_Info31));
                } else {
                    ConfigTips.setText(getResources().getString(R.string.Rapid_Info32));
                    Step12_Status.setText(getResources().getString(R.string.Rapid_Info17));
                }
                break;
            case 15:
                Tips.ShowTips(MainActivity.GetInstance(), getResources().getString(R.string.Rapid_Info31));
                ConfigTips.setText(getResources().getString(R.string.Rapid_Info31));
                break;
        }
    }

    /************************************************
     * 功能： 开始下一步配置
     * 参数： LastStep : 已完成的步骤
     ************************************************/
    private void NextConfig(int LastStep) {
        // The finished step must be marked before ConfigStep moves on. After the next line
        // ConfigStep names the step being sent, and any failure report goes to that step's row.
        SetStatus(LastStep, true);
        // Example: when the password 1 write at step 4 succeeds, the handler calls NextConfig(4).
        // Row Step3 is marked done, ConfigStep becomes 5, and password number 1 is checked with
        // GetPassword("0").
        ConfigStep = LastStep + 1;
        MyLog.d("配置", "当前步骤:" + ConfigStep);
        // Text that does not parse fails the step, as a tag error does.
        try {
            switch (ConfigStep) {
                case 1:
                    //判断密码是否已设置
                    SendCmd(false, 32, null);   //读取密码标识
                    break;
                case 2:
                    //校验密码
                    SendCmd(0, 0, 0, GetPassword("0"));
                    break;
                case 3:
                    //划分区域
                    SendCmd(TextToInt(Step2_Text1.getText().toString()), TextToInt(Step2_Text2.getText().toString()), TextToInt(Step2_Text3.getText().toString()));
                    break;
                case 4:
                    //写入密码1
                    SendCmd(1, 0, 0, GetPassword(Step3_Text.getText().toString()));
                    break;
                case 5:
                    //校验密码2
                    SendCmd(0, 0, 1, GetPassword("0"));
                    break;
                case 6:
                    //写入密码2
                    SendCmd(1, 0, 1, GetPassword(Step4_Text.getText().toString()));
                    break;
                case 7:
                    //核对密码1
                    SendCmd(0, 0, 0, GetPassword(Step3_Text.getText().toString()));
                    break;
                case 8:
                    //密码2分配给分区1
                    SendCmd(2, 1, 1, null);
                    break;
                case 9:
                    //密码2分配给分区2
                    SendCmd(2, 2, 1, null);
                    break;
                case 10:
                    //配置分区1 保护方式
                    SendCmd((int) Step9_Text.getSelectedItemId(), 1, null);
                    break;
                case 11:
                    //配置分区2 保护方式
                    SendCmd((int) Step10_Text.getSelectedItemId(), 2, null);
                    break;
                case 12:
                    //核对密码2
                    SendCmd(0, 0, 1, GetPassword(Step4_Text.getText().toString()));
                    break;
                case 13:
                    //配置密码标识
                    userPara.PasswordFlag = Step11_Text.getText().toString();
                    SendCmd(true, 32, userPara.GetPasswordFlag());
                    break;
                case 14:
                    //配置报警电压
                    userPara.AlarmVolt = Integer.parseInt(Step12_Text.getText().toString());
                    userPara.CutOffLength = 0;
                    SendCmd(true, 15, userPara.GetVoltageAndBalance());
                    break;
            }
        } catch (NumberFormatException e) {
            SetStatus(ConfigStep, false);
        }
    }

    /********************************************
     * 功能： 开始快速配置
     ********************************************/
    private void StartRapidConfig() {
        // Clears the rows first so that results from an earlier run do not remain on screen.
        ClearAllStatus();
        ConfigStep = 1;
        ConfigTips.setText("");
        // Step 1 is sent directly rather than through NextConfig, so no row is marked and
        // ConfigStep is set to 1 instead of being incremented.
        SendCmd(false, 32, null);   //读取密码标识
        MyLog.d("配置", "开始配置");
        MyLog.d("配置", "当前步骤:" + ConfigStep);
    }

    /************************************************
     * 作用： 发送读写指令
     * 参数： IsWrite: 是否为写
     * Address :模块地址
     * data ： 写入数据
     ************************************************/
    private void SendCmd(boolean IsWrite, int Address, int[] data) {
        // Address picks the tag region: 32 for the flag in steps 1 and 13, and 15 for the voltage
        // in step 14. Results come back through tagResultCallback as what 0 for a read or 1 for a
        // write.
        if (IsWrite) {
            MainActivity.GetInstance().WriteByAddress(Address, data, tagResultCallback);
        } else {
            MainActivity.GetInstance().ReadByAddress(Address, tagResultCallback);
        }
    }

    /************************************************
     * 作用： 发送校验、修改、分配密码指令
     * 参数： Action: 执行动作
     * PswisLegalHandle : 密码所在区域
     * PasswordNumber : 密码编号
     * data : 密码
     ***********************************************/
    private void SendCmd(int Action, int PswisLegalHandle, int PasswordNumber, int[] data) {
        // Action numbers match OnSuccess, which maps 0, 1 and 2 back to what 5, 6 and 7.
        // PswisLegalHandle is used only by action 2, which ignores data; any other action sends
        // nothing, so the run waits.
        switch (Action) {
            case 0: //核对密码
                MainActivity.GetInstance().CheckPassword(PasswordNumber, data, tagResultCallback);
                break;
            case 1: //写入密码
                MainActivity.GetInstance().WritePassword(PasswordNumber, data, tagResultCallback);
                break;
            case 2: //分配密码
                MainActivity.GetInstance().SetAreaAndPassword(PswisLegalHandle, PasswordNumber, tagResultCallback);
                break;
        }
    }

    /***********************************************
     * 作用：分配区域权限
     * 参数：Area1 -- Area3 : 结束区域
     **********************************************/
    private void SendCmd(int Area1, int Area2, int Area3) {
        // Clamps the ends so they are non-decreasing before sending; for example, inputs 10, 08,
        // 20 in hex become 16, 16, 32. Each value is already between 0 and 255 from TextToInt.
        if (Area2 < Area1) {
            Area2 = Area1;
        }
        if (Area3 < Area2) {
            Area3 = Area2;
        }
        MainActivity.GetInstance().AllocationArea(Area1, Area2, Area3, tagResultCallback);
    }

    /************************************************
     * 作用： 配置扇区保护方式
     * 参数： LockModel : 模式
     * LengthAndAreaOption : 扇区
     * passwordNumber ： 未使用
     ***********************************************/
    private void SendCmd(int LockModel, int LengthAndAreaOption, int[] passwordNumber) {
        TagHelper.ReadWriteProtection readWriteProtection;
        // Index order matches the 0 to 5 codes that OnLock posts; any other index falls back to
        // readable and writable.
        switch (LockModel) {
            case 0: //读写开放
                readWriteProtection = TagHelper.ReadWriteProtection.READABLE_AND_WRITABLE;
                break;
            case 1: //读开放，写锁定需要密码
                readWriteProtection = TagHelper.ReadWriteProtection.READABLE_AND_WRITE_PROTECTED_BY_PWD;
                break;
            case 2: //读以及写锁定需要密码
                readWriteProtection = TagHelper.ReadWriteProtection.READ_AND_WRITE_PROTECTED_BY_PWD;
                break;
            case 3: ///读锁定需要密码,写不可更改
                readWriteProtection = TagHelper.ReadWriteProtection.READ_PROTECTED_BY_PWD_AND_WRITE_IMPOSSIBLE;
                break;
            case 4: //读开放写不可更改
                readWriteProtection = TagHelper.ReadWriteProtection.READABLE_AND_WRITE_IMPOSSIBLE;
                break;
            case 5: //写开放，读锁定需要密码
                readWriteProtection = TagHelper.ReadWriteProtection.WRITEABLE_AND_READ_PROTECTED_BY_PWD;
                break;
            default:
                readWriteProtection = TagHelper.ReadWriteProtection.READABLE_AND_WRITABLE;
                break;
        }
        MainActivity.GetInstance().LockArea(LengthAndAreaOption, readWriteProtection, null, tagResultCallback);
    }

    /************************************************
     * 功能： 将字符串转化成数组
     * 参数： password : 字符串
     ************************************************/
    public int[] GetPassword(String password) {
        // RepairPara is asked for 8 * 2 characters, two hex digits per password byte; the
        // substring loop below needs at least 16 characters.
        String FactPassword = Util.RepairPara(password, 8 * 2);
        int[] Password = new int[8];
        for (int i = 0; i < Password.length; i++) {
            String sub = FactPassword.substring(i * 2, (i + 1) * 2);
            // For example, "A1B2C3D4E5F60718" gives 161, 178, 195, 212, 229, 246, 7, 24. A non-hex
            // pair throws NumberFormatException, which NextConfig catches.
            Password[i] = Integer.parseInt(sub, 16);
        }
        return Password;
    }

    /************************************************
     * 功能： 获取文本框数据并转化成Int数据
     ************************************************/
    public int TextToInt(String Text) {
        // An empty field counts as 0.
        if (Text.equals("")) {
            Text = "0";
        }
        // The text is parsed as hex and then clamped to one byte: "1F" gives 31, "1FF" gives 511
        // then 255, and "-5" gives -5 then 0. Non-hex text throws and fails the step in
        // NextConfig.
        int value = Integer.parseInt(Text, 16);
        if (value > 255) {
            value = 255;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }
}
