/*
 * Shows meter parameters read from a tag and writes edited ones back, passing every request
 * through MainActivity. onClick checks the inputs for the pressed button and fills a UserPara,
 * which encodes them to an int array. It then picks a tag address and sends a single-block or
 * multi-block read or write. Tag results come back through tagResultCallback, which posts them to
 * TipsHandle on the main looper. There they show a tip and, for reads, HandResult decodes the
 * bytes into the matching fields. MeterID_Set_flag is shared between a click and the later write
 * completion so a written meter ID can be auto-incremented.
 */
package st.com.st25androiddemoapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import org.apache.commons.lang3.StringUtils;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Enum.MyEnum;
import st.com.st25androiddemoapp.Listener.EditDateListener;
import st.com.st25androiddemoapp.Listener.EditTextMax;
import st.com.st25androiddemoapp.Listener.ScanCallback;
import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.MessageBean.UserPara;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.View.TestArrayAdapter;
import st.com.st25androiddemoapp.tools.GetTime;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.TypeConversion;
import st.com.st25androiddemoapp.tools.Util;

/**
 * One button pair per parameter group, and each group maps to a fixed tag address that is used in
 * both onClick and HandResult.
 */
public class CurrentDataFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ImageView MeterID_Scan;
    private EditText MeterID_Text,P_Flow_Text,R_Flow_Text,Version_Text,CutOffTime_Text,Communication_Text_01,Communication_Text_02,SendPeriod_Text,
                    CurrentTime_Year,CurrentTime_Month,CurrentTime_Day,CurrentTime_Hour,CurrentTime_Minute,CurrentTime_Second;
    private Spinner WirelessOperatingMode,MeterStorageMode;
    private CheckBox User_SysTime, MeterID_AutoIncrement;
    /**
     * Cleared at the start of every click and set only when a meter ID write is sent.
     * AutoIncrementMeterID reads it on write completion, so any other click before that completion
     * stops the increment.
     */
    private boolean MeterID_Set_flag = false;
    public CurrentDataFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments bundle, so onCreate can read them back after the
     * fragment is recreated.
     */
    public static CurrentDataFragment newInstance(String param1, String param2) {
        CurrentDataFragment fragment = new CurrentDataFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_current_data, container, false);
        initView(view);
        // Must run after initView, because it hides MeterID_AutoIncrement through the field that
        // initView assigns.
        JudeUserPermission(view);
        return view;
    }

    private void initView(View view) {
        MeterID_Text = view.findViewById(R.id.MeterID_Text);
        view.findViewById(R.id.MeterID_Set).setOnClickListener(this);
        view.findViewById(R.id.MeterID_Read).setOnClickListener(this);
        MeterID_Scan = view.findViewById(R.id.MeterID_Scan);
        // The scan is started through the activity, and its result arrives later in scanCallback,
        // which fills MeterID_Text.
        MeterID_Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.GetInstance().StartScan(scanCallback);
            }
        });

        P_Flow_Text = view.findViewById(R.id.P_Flow_Text);
        // A phone keypad still allows characters such as '+' or '*', so parseInt in onClick can
        // throw; the catch there turns that into a tip.
        P_Flow_Text.setInputType(InputType.TYPE_CLASS_PHONE);
        view.findViewById(R.id.P_Flow_Text_Set).setOnClickListener(this);
        view.findViewById(R.id.P_Flow_Text_Read).setOnClickListener(this);

        R_Flow_Text = view.findViewById(R.id.R_Flow_Text);
        R_Flow_Text.setInputType(InputType.TYPE_CLASS_PHONE);
        view.findViewById(R.id.R_Flow_Text_Set).setOnClickListener(this);
        view.findViewById(R.id.R_Flow_Text_Read).setOnClickListener(this);

        Version_Text = view.findViewById(R.id.Version_Text);
        view.findViewById(R.id.Version_Text_Read).setOnClickListener(this);

        CutOffTime_Text = view.findViewById(R.id.CutOffTime_Text);
        Communication_Text_01 = view.findViewById(R.id.Communication_Text_01);
        Communication_Text_02 = view.findViewById(R.id.Communication_Text_02);
        SendPeriod_Text = view.findViewById(R.id.SendPeriod_Text);
        CutOffTime_Text.setInputType(InputType.TYPE_CLASS_PHONE);
        Communication_Text_01.setInputType(InputType.TYPE_CLASS_PHONE);
        Communication_Text_02.setInputType(InputType.TYPE_CLASS_PHONE);
        SendPeriod_Text.setInputType(InputType.TYPE_CLASS_PHONE);
        view.findViewById(R.id.Para2_Set).setOnClickListener(this);
        view.findViewById(R.id.Para2_Read).setOnClickListener(this);

        CurrentTime_Second = view.findViewById(R.id.CurrentTime_Second);
        CurrentTime_Minute = view.findViewById(R.id.CurrentTime_Minute);
        CurrentTime_Hour = view.findViewById(R.id.CurrentTime_Hour);
        CurrentTime_Day = view.findViewById(R.id.CurrentTime_Day);
        CurrentTime_Month = view.findViewById(R.id.CurrentTime_Month);
        CurrentTime_Year = view.findViewById(R.id.CurrentTime_Year);
        MeterID_AutoIncrement = view.findViewById(R.id.MeterID_AutoIncrement);
        // The listeners get upper bounds of 9999, 12, 31, 23, 59 and 59. The day listener also
        // receives the year and month fields.
        CurrentTime_Year.addTextChangedListener(new EditTextMax(9999));
        CurrentTime_Month.addTextChangedListener(new EditDateListener(12,"1"));
        CurrentTime_Day.addTextChangedListener(new EditDateListener(31,true,CurrentTime_Year,CurrentTime_Month,"1"));
        CurrentTime_Hour.addTextChangedListener(new EditTextMax(23));
        CurrentTime_Minute.addTextChangedListener(new EditTextMax(59));
        CurrentTime_Second.addTextChangedListener(new EditTextMax(59));

        User_SysTime = view.findViewById(R.id.User_SysTime);

        view.findViewById(R.id.Para1_Set).setOnClickListener(this);
        view.findViewById(R.id.Para1_Read).setOnClickListener(this);

        // Only checking the box refills the time fields from the phone clock; unchecking leaves
        // whatever they hold.
        User_SysTime.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    initTime();
                }
            }
        });

        WirelessOperatingMode = view.findViewById(R.id.WirelessOperatingMode);
        MeterStorageMode = view.findViewById(R.id.MeterStorageMode);

        // The selected item id of each spinner is cast to int and sent as the mode value in Para1,
        // and a read sets the selection from the decoded value.
        WirelessOperatingMode.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(),
                getResources().getStringArray(R.array.WirelessOperatingMode)));
        MeterStorageMode.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(),
                getResources().getStringArray(R.array.MeterStorageMode)));

        // Fills the time fields once when the view is built, so Para1_Set has values even before
        // the user edits them.
        initTime();
    }

    /**
     * GUEST loses every Set button and the auto-increment box, which leaves it read-only.
     * Installer loses the meter ID and flow Set buttons, and its storage-mode spinner is disabled.
     * Para1 and Para2 stay writable for Installer.
     */
    private void JudeUserPermission(View view){
        if(Info.Permission == MyEnum.UserPermission.GUEST){
            view.findViewById(R.id.MeterID_Set).setVisibility(View.GONE);
            view.findViewById(R.id.P_Flow_Text_Set).setVisibility(View.GONE);
            view.findViewById(R.id.R_Flow_Text_Set).setVisibility(View.GONE);
            view.findViewById(R.id.Para2_Set).setVisibility(View.GONE);
            view.findViewById(R.id.Para1_Set).setVisibility(View.GONE);
            MeterID_AutoIncrement.setVisibility(View.GONE);
        }
        if(Info.Permission == MyEnum.UserPermission.Installer){
            view.findViewById(R.id.P_Flow_Text_Set).setVisibility(View.GONE);
            view.findViewById(R.id.R_Flow_Text_Set).setVisibility(View.GONE);
            view.findViewById(R.id.MeterID_Set).setVisibility(View.GONE);
            view.findViewById(R.id.MeterStorageMode).setEnabled(false);
        }

    }

    @Override
    public void onClick(View view) {
        // Defaults of address 0, null data and a read are only kept for buttons the switch does
        // not match, and those still reach the single-block send at the end.
        int Address = 0;
        int[] data = null;
        boolean flag = false;
        MeterID_Set_flag = false;
        UserPara userPara = new UserPara();
        try {
            switch (view.getId()) {
                // The meter ID has to be non-empty and pass StringUtils.isNumeric, which rejects
                // signs and decimal points. "12345" is accepted, while "-5" and "12a" show a tip
                // and send nothing.
                case R.id.MeterID_Set:
                    if(MeterID_Text.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else{
                        userPara.MeterID = MeterID_Text.getText().toString();
                        if(!StringUtils.isNumeric(userPara.MeterID)){
                            Tips.ShowTips(MainActivity.GetInstance(),
                                            Tips.ShowString(MainActivity.GetInstance(),R.string.Current_Info15));
                            return;
                        }
                        MyLog.d("测试",userPara.MeterID);
                        // GetMeterID is the UserPara encoder for the ID string, and address 2 is
                        // read back by the case 2 branch of HandResult.
                        data = userPara.GetMeterID();
                        Address = 2;
                        flag = true;
                        MeterID_Set_flag = true;
                    }
                    // meter ID goes through the multi-block command
                    SendCmd(flag,Address,data,1);
                    return;
                // A read ignores data, so the null value passed here is never used. Num 1 is the
                // count handed to MultiReadByAddress.
                case R.id.MeterID_Read:
                    Address = 2;
                    flag = false;
                    MeterID_Set_flag = false;
                    SendCmd(flag,Address,data,1);
                    return;
                // parseInt accepts only values within the int range. "99999999999" throws, and the
                // outer catch shows a tip without sending.
                case R.id.P_Flow_Text_Set:
                    if(P_Flow_Text.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else {
                        userPara.P_Flow = Integer.parseInt(P_Flow_Text.getText().toString());
                        data = userPara.GetP_Flow();
                        Address = 0;
                        flag = true;
                    }
                    // break, not return: flow and version commands use the single-block SendCmd
                    // after the switch.
                    break;
                case R.id.P_Flow_Text_Read:
                    Address = 0;
                    flag = false;
                    break;
                case R.id.R_Flow_Text_Set:
                    if(R_Flow_Text.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else {
                        userPara.R_Flow = Integer.parseInt(R_Flow_Text.getText().toString());
                        data = userPara.GetR_Flow();
                        Address = 1;
                        flag = true;
                    }
                    break;
                case R.id.R_Flow_Text_Read:
                    Address = 1;
                    flag = false;
                    break;
                // The version has no Set button, so address 7 is only ever read.
                case R.id.Version_Text_Read:
                    Address = 7;
                    flag = false;
                    break;
                // All four fields must be filled, and the first empty one, checked in order, shows
                // a tip and stops the send.
                case R.id.Para2_Set:
                    if(CutOffTime_Text.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else if(Communication_Text_01.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else if(Communication_Text_02.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else if(SendPeriod_Text.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else{
                        userPara.CutOffTime = Integer.parseInt(CutOffTime_Text.getText().toString());
                        userPara.CommunicationPeriod_01 = Integer.parseInt(Communication_Text_01.getText().toString());
                        userPara.CommunicationPeriod_02 = Integer.parseInt(Communication_Text_02.getText().toString());
                        userPara.SendPeriod = Integer.parseInt(SendPeriod_Text.getText().toString());
                        data = userPara.GetPara2();
                        Address = 6;
                        flag = true;
                    }
                    break;
                case R.id.Para2_Read:
                    Address = 6;
                    flag = false;
                    break;
                case R.id.Para1_Set:
                    // The Installer spinner is disabled, so its selection is forced to 0 before
                    // being read into the packet. Installers therefore always write storage mode
                    // 0.
                    if(Info.Permission == MyEnum.UserPermission.Installer) MeterStorageMode.setSelection(0);
                    if(CurrentTime_Year.getText().toString().equals("")||CurrentTime_Month.getText().toString().equals("")||
                       CurrentTime_Day.getText().toString().equals("")||CurrentTime_Hour.getText().toString().equals("")||
                       CurrentTime_Minute.getText().toString().equals("")||CurrentTime_Second.getText().toString().equals("")){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info1));
                        return;
                    }else{
                        // Builds Time from the fields in year, month, day, hour, minute, second
                        // order, with RepairPara given width 4 for the year and 2 for the rest.
                        // HandResult later splits a read Time at character offsets 0, 4, 6, 8, 10
                        // and 12.
                        userPara.Time =  Util.RepairPara(CurrentTime_Year.getText().toString(),4)
                                        +Util.RepairPara(CurrentTime_Month.getText().toString(),2)
                                        +Util.RepairPara(CurrentTime_Day.getText().toString(),2)
                                        +Util.RepairPara(CurrentTime_Hour.getText().toString(),2)
                                        +Util.RepairPara(CurrentTime_Minute.getText().toString(),2)
                                        +Util.RepairPara(CurrentTime_Second.getText().toString(),2);
                        if(User_SysTime.isChecked()){
                            // The phone clock replaces the typed values. initTime reads the date
                            // with separators at positions 4 and 7 and the time at 2 and 5. If
                            // those are '-' and ':', stripping them leaves the same 14-character
                            // layout.
                            userPara.Time = GetTime.GetData()+GetTime.GetNowTime();
                            userPara.Time = userPara.Time.replace(":","").replace("-","");
                            // Refreshes the fields so they show roughly the clock value that is
                            // being sent.
                            initTime();
                        }
                        userPara.MeterStorageMode = (int)MeterStorageMode.getSelectedItemId();
                        userPara.WirelessOperatingMode = (int)WirelessOperatingMode.getSelectedItemId();
                        data = userPara.GetPara1();
                        Address = 4;
                        flag = true;
                    }
                    // Para1 goes through the multi-block write, like the meter ID.
                    SendCmd(flag,Address,data,1);
                    return;
                case R.id.Para1_Read:
                    Address = 4;
                    flag = false;
                    SendCmd(flag,Address,data,1);
                    return;
            }
            // Only the flow, version and Para2 buttons reach this point, so they use single-block
            // access.
            SendCmd(flag,Address, data);
        }catch (Exception e){
            e.printStackTrace();
            Tips.ShowTips(MainActivity.GetInstance(),
                          Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info2));
        }
    }

    /**
     * A null scan result leaves the current meter ID text unchanged.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void OnResult(String res) {
            if(res != null){
                MeterID_Text.setText(res);
            }
        }
    };

    /**
     * flag chooses write or read, and data is only used for a write.
     */
    private void SendCmd(boolean flag,int Address, int[] data) {
        if(flag){
            MainActivity.GetInstance().WriteByAddress(Address,data,tagResultCallback);
        }else{
            MainActivity.GetInstance().ReadByAddress(Address,tagResultCallback);
        }

    }

    /**
     * Num is passed only to the multi-block read. Every call in this fragment passes 1.
     */
    private void SendCmd(boolean flag,int Address, int[] data,int Num) {
        if(flag){
            MainActivity.GetInstance().MultiWriteByAddress(Address,data,tagResultCallback);
        }else{
            MainActivity.GetInstance().MultiReadByAddress(Address,Num,tagResultCallback);
        }

    }

    /**
     * The fixed substring offsets require the date string to have at least 10 characters and the
     * time string at least 8. Shorter strings throw StringIndexOutOfBoundsException.
     */
    private void initTime(){
        String data = GetTime.GetData();
        String time = GetTime.GetNowTime();
        CurrentTime_Year.setText(data.substring(0,4));
        CurrentTime_Month.setText(data.substring(5,7));
        CurrentTime_Day.setText(data.substring(8,10));
        CurrentTime_Hour.setText(time.substring(0,2));
        CurrentTime_Minute.setText(time.substring(3,5));
        CurrentTime_Second.setText(time.substring(6,8));
    }

    /**
     * Each result is turned into a Message for TipsHandle. For reads and writes, what holds 0 or
     * 1, arg1 holds the address and obj holds the bytes. OnError posts its code as what, and the
     * handler gives tips only for codes 2, 3 and 4.
     */
    TagResultCallback tagResultCallback = new TagResultCallback() {
        @Override
        public void OnRead(boolean flag, int Address, byte[] data) {
            TipsHandle.obtainMessage(0,Address,0,data).sendToTarget();
        }

        @Override
        public void OnWrite(boolean flag, int Address, byte[] data) {
            TipsHandle.obtainMessage(1,Address,0,data).sendToTarget();
        }

        @Override
        public void OnError(int code) {
            TipsHandle.obtainMessage(code).sendToTarget();
        }

        // This fragment only uses read, write and error results, so the other callbacks do
        // nothing.
        @Override
        public void OnSuccess(int Action, int Area, int PasswordNum, byte[] data) {

        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection readWriteProtection, int Area, byte[] data) {

        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {

        }

        @Override
        public void OnMessageSend(boolean flag) {

        }

        @Override
        public void OnMessageRead(boolean flag, byte[] data) {

        }
    };

    /**
     * Built on the main looper, so tips and EditText updates run on the UI thread whatever thread
     * the callback used.
     */
    Handler TipsHandle = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            byte[] ResData = null;
            int Addr = 0;
            switch (msg.what){
                case 0: // read finished
                    ResData = (byte[]) msg.obj;
                    Addr = msg.arg1;
                    MyLog.d("读取数据",TypeConversion.bytes2HexString(ResData));
                    Tips.ShowTips(MainActivity.GetInstance(),
                                  Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info3));
                    // Decoding runs after the success tip, so a decode failure shows a second tip
                    // from HandResult's catch.
                    HandResult(Addr,ResData);
                    break;
                case 1: // write finished
                    ResData = (byte[]) msg.obj;
                    Addr = msg.arg1;
                    MyLog.d("写入数据",TypeConversion.bytes2HexString(ResData));
                    // Runs on every write completion but only acts when the finished write was a
                    // meter ID write with the box checked.
                    AutoIncrementMeterID();
                    Tips.ShowTips(MainActivity.GetInstance(),
                                  Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info4));
                    break;
                case 2:
                    Tips.ShowTips(MainActivity.GetInstance(),
                                Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info5));
                    break;
                case 3:
                    Tips.ShowTips(MainActivity.GetInstance(),
                            Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info6));
                    break;
                case 4:
                    // Error 4 shows one of two tips, chosen by the global Info.CheckPassword
                    // value.
                    if(!Info.CheckPassword){
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info7));
                    }else {
                        Tips.ShowTips(MainActivity.GetInstance(),
                                      Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    }
                    break;
            }

            // Returning false lets Handler.handleMessage also run, which for a plain Handler does
            // nothing.
            return false;
        }
    });

    /**
     * Converts the bytes with TypeConversion.BytesToInts(data, 1) and decodes them by the address
     * that was read. Addresses 0, 1, 2, 4, 6 and 7 match the ones onClick sends, and any other
     * address changes nothing.
     */
    private void HandResult(int Address, byte[] data) {
        int[] Int_Data = TypeConversion.BytesToInts(data,1);
        UserPara userPara = new UserPara();
        try{
            switch (Address){
                case 1:
                    userPara.SetR_Flow(Int_Data);
                    R_Flow_Text.setText(String.valueOf(userPara.R_Flow));
                break;
                case 0:
                    userPara.SetP_Flow(Int_Data);
                    P_Flow_Text.setText(String.valueOf(userPara.P_Flow));
                break;
                case 7:
                    userPara.SetVersion(Int_Data);
                    Version_Text.setText(userPara.Version);
                break;
                case 4:
                    userPara.SetPara1(Int_Data);
                    // Unchecking keeps a later Para1_Set from replacing the values just read with
                    // the phone clock. Unchecking does not call initTime, so the fields stay as
                    // filled below.
                    User_SysTime.setChecked(false);
                    // SetPara1 must leave Time at least 14 characters long. A shorter value throws
                    // here and leads to the decode-failure tip, and fields set before the throw
                    // keep their new text.
                    CurrentTime_Year.setText(userPara.Time.substring(0,4));
                    CurrentTime_Month.setText(userPara.Time.substring(4,6));
                    CurrentTime_Day.setText(userPara.Time.substring(6,8));
                    CurrentTime_Hour.setText(userPara.Time.substring(8,10));
                    CurrentTime_Minute.setText(userPara.Time.substring(10,12));
                    CurrentTime_Second.setText(userPara.Time.substring(12,14));
                    // The decoded mode indexes are used directly as spinner positions.
                    MeterStorageMode.setSelection(userPara.MeterStorageMode);
                    WirelessOperatingMode.setSelection(userPara.WirelessOperatingMode);
                break;
                case 6:
                    userPara.SetPara2(Int_Data);
                    CutOffTime_Text.setText(String.valueOf(userPara.CutOffTime));
                    Communication_Text_01.setText(String.valueOf(userPara.CommunicationPeriod_01));
                    Communication_Text_02.setText(String.valueOf(userPara.CommunicationPeriod_02));
                    SendPeriod_Text.setText(String.valueOf(userPara.SendPeriod));
                break;
                case 2:
                    userPara.SetMeterID(Int_Data);
                    MeterID_Text.setText(userPara.MeterID);
                break;
            }
        }catch (Exception e){
            e.printStackTrace();
            Tips.ShowTips(MainActivity.GetInstance(),
                          Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info9));
        }
    }
    /**
     * Adds one to the meter ID for the next tag, for example "1005" becomes "1006". Leading zeros
     * are lost, so "00123" becomes "124". IDs beyond the int range pass isNumeric but make
     * parseInt throw, and the text is then left unchanged.
     */
    private void AutoIncrementMeterID(){
        if(MeterID_Set_flag){
            if(MeterID_AutoIncrement.isChecked()){
                String s = MeterID_Text.getText().toString();
                try{
                    Integer inter = Integer.parseInt(s,10);
                    inter++;
                    MeterID_Text.setText(String.valueOf(inter));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
