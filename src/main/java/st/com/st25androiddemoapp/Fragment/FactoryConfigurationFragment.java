/*
 * Builds a configuration page that reads and writes parameter groups held at fixed tag addresses
 * (2, 4, 6, 8, 16, 19 and 20) through MainActivity. Each Set button checks its fields, packs them
 * into an int array with UserPara and sends a single- or multi-block write, and each Read button
 * sends the matching read. Results come back through tagResultCallback, which posts them to
 * TipsHandle on the main looper. Read data is decoded by HandResult into the widgets, and changed
 * values are marked red (text) or with an error background (spinners). The two one-key buttons
 * click the seven Read or Set buttons in turn on a 100 ms timer and report at 1000 ms from the
 * static issuccess flag, which every failure path clears.
 */
package st.com.st25androiddemoapp.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import org.apache.commons.lang3.StringUtils;

import st.com.st25androiddemoapp.Activity.LogcatHelper;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Enum.MyEnum;
import st.com.st25androiddemoapp.FilePicker.Loading.MyLoading;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link FactoryConfigurationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FactoryConfigurationFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two strings in the argument bundle and onCreate
     * reads them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so it is shared by every instance of this page. Empty or invalid fields, any
     * exception in onClick or HandResult, and error codes 2 to 4 all set it to false. Only the
     * closing step of a one-key run reads it and sets it back to true, so a failure from a single
     * button click stays recorded until the next one-key run ends.
     */
    static boolean issuccess = true;

    private String mParam1;
    private String mParam2;

    /**
     * Holds the ID as decimal digits. Set rejects anything else, and the ID is filled from a read
     * of address 2, from a scan result, or by AutoIncrementMeterID after a write.
     */
    private EditText MeterID_Text;

    private ImageView MeterID_Scan;
    private EditText AESKey_Text_f;


    /**
     * Set for address 4 joins these six parts into one time string of 4+2+2+2+2+2 characters, and
     * HandResult cuts a read value at offsets 4, 6, 8, 10 and 12.
     */
    private EditText CurrentTime_Second;
    private EditText CurrentTime_Minute;
    private EditText CurrentTime_Hour;
    private EditText CurrentTime_Day;
    private EditText CurrentTime_Month;
    private EditText CurrentTime_Year;
    private Spinner WirelessOperatingMode;
    private Spinner MeterStorageMode;
    private EditText R_Flow_Text;
    private EditText CutOffTime_Text;
    private EditText Communication_Text_01;
    private EditText Communication_Text_02;
    private EditText SendPeriod_Text;

    private EditText Version_Text;

    private EditText Pulse_Text_f;
    private EditText Pulse_Text_MONTH;
    private EditText Pulse_Text_Day;


    /**
     * When checked, Set for address 4 takes the device clock rather than the six fields. A read of
     * address 4 unchecks it, so the fields then show the tag's values.
     */
    private CheckBox User_SysTime;
    private CheckBox MeterID_AutoIncrement;

    private Spinner MeterLongOrShortMessage_Text_f;
    private Spinner MeterType_Text_f;
    private Spinner MeterRunMode_Text_f;
    private Spinner MeterAESEnable_Text_f;
    private EditText ProductionTime_Year_f;
    private EditText ProductionTime_Month_f;
    private EditText ProductionTime_Day_f;
    /**
     * Does the same as User_SysTime, but for the production date sent to address 20. HandResult
     * does not uncheck this box after a read.
     */
    private CheckBox User_SysTime_f2;
    /**
     * Every click resets this to false before its switch runs, and only a Meter ID Set that
     * reaches the send turns it on. AutoIncrementMeterID therefore acts only if no other button
     * was clicked between the Meter ID write and its callback.
     */
    private boolean MeterID_Set_flag = false;


    /**
     * The root view is kept so that the delayed one-key runnables can find the buttons and enable
     * or disable them later.
     */
    View view;
    /**
     * Static count of one-key runs. It is only logged, both when a run starts and in every setText
     * and setSelection, so log lines can be grouped by run.
     */
    static int cmdCnt=0;


    /**
     * Android recreates fragments through a public no-argument constructor, so arguments must go
     * through newInstance rather than constructor parameters.
     */
    public FactoryConfigurationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FactoryConfigurationFragment.
     */
    public static FactoryConfigurationFragment newInstance(String param1, String param2) {
        FactoryConfigurationFragment fragment = new FactoryConfigurationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_factory_configuration, container, false);
        // initView must run first, because JudeUserPermission uses MeterID_AutoIncrement, which
        // only initView assigns.
        initView(view);
        JudeUserPermission(view);
        return view;
    }


    /**
     * Looks up every widget, routes each Set, Read and one-key button to this fragment's onClick,
     * adds range listeners to the number fields and fills the spinners. It ends by filling both
     * date groups from the device clock.
     */
    private void initView(View view) {
        MeterID_Text = view.findViewById(R.id.MeterID_Text_f);
        view.findViewById(R.id.MeterID_Set_f).setOnClickListener(this);
        view.findViewById(R.id.MeterID_Read_f).setOnClickListener(this);
        MeterID_Scan = view.findViewById(R.id.MeterID_Scan_f);
        // The scan icon starts a scan in MainActivity, and scanCallback copies any non-null result
        // into the Meter ID field.
        MeterID_Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.GetInstance().StartScan(scanCallback);
            }
        });

        CutOffTime_Text = view.findViewById(R.id.CutOffTime_Text_f);
        Communication_Text_01 = view.findViewById(R.id.Communication_Text_01_f);
        Communication_Text_02 = view.findViewById(R.id.Communication_Text_02_f);
        SendPeriod_Text = view.findViewById(R.id.SendPeriod_Text_f);
        // These four fields are parsed with Integer.parseInt on Set, so text that is not an
        // integer throws, and the catch in onClick clears issuccess before anything is sent.
        CutOffTime_Text.setInputType(InputType.TYPE_CLASS_PHONE);
        Communication_Text_01.setInputType(InputType.TYPE_CLASS_PHONE);
        Communication_Text_02.setInputType(InputType.TYPE_CLASS_PHONE);
        SendPeriod_Text.setInputType(InputType.TYPE_CLASS_PHONE);
        view.findViewById(R.id.Para2_Set_f).setOnClickListener(this);
        view.findViewById(R.id.Para2_Read_f).setOnClickListener(this);

        CurrentTime_Second = view.findViewById(R.id.CurrentTime_Second_f);
        CurrentTime_Minute = view.findViewById(R.id.CurrentTime_Minute_f);
        CurrentTime_Hour = view.findViewById(R.id.CurrentTime_Hour_f);
        CurrentTime_Day = view.findViewById(R.id.CurrentTime_Day_f);
        CurrentTime_Month = view.findViewById(R.id.CurrentTime_Month_f);
        CurrentTime_Year = view.findViewById(R.id.CurrentTime_Year_f);
        MeterID_AutoIncrement = view.findViewById(R.id.MeterID_AutoIncrement_f);
        CurrentTime_Year.addTextChangedListener(new EditTextMax(9999));
        CurrentTime_Month.addTextChangedListener(new EditDateListener(12, "1"));
        // The day listener is also given the year and month fields of the same group.
        CurrentTime_Day.addTextChangedListener(new EditDateListener(31, true, CurrentTime_Year, CurrentTime_Month, "1"));
        CurrentTime_Hour.addTextChangedListener(new EditTextMax(23));
        CurrentTime_Minute.addTextChangedListener(new EditTextMax(59));
        CurrentTime_Second.addTextChangedListener(new EditTextMax(59));
        User_SysTime = view.findViewById(R.id.User_SysTime_f);

        view.findViewById(R.id.Para1_Set_f).setOnClickListener(this);
        view.findViewById(R.id.Para1_Read_f).setOnClickListener(this);
        // Only checking the box refills the fields from the clock. Unchecking leaves whatever they
        // hold.
        User_SysTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    initTime(true);
                }

            }
        });
        WirelessOperatingMode = view.findViewById(R.id.WirelessOperatingMode_f);
        MeterStorageMode = view.findViewById(R.id.MeterStorageMode_f);
        // The code uses the selected item id as a position. Set sends getSelectedItemId, and
        // setSelection compares it with the position it then selects.
        WirelessOperatingMode.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.WirelessOperatingMode)));
        MeterStorageMode.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.MeterStorageMode)));

        AESKey_Text_f = view.findViewById(R.id.AESKey_Text_f);
        view.findViewById(R.id.AESKey_Set_f).setOnClickListener(this);
        view.findViewById(R.id.AESKey_Read_f).setOnClickListener(this);


        Pulse_Text_f = view.findViewById(R.id.Pulse_Text_f);
        Pulse_Text_f.addTextChangedListener(new EditTextMax(5, true, 1000));
        Pulse_Text_f.setInputType(InputType.TYPE_CLASS_PHONE);
        Pulse_Text_MONTH = view.findViewById(R.id.Pulse_Text_MONTH_f);
        Pulse_Text_MONTH.addTextChangedListener(new EditTextMax(12, true, 1));
        Pulse_Text_MONTH.setInputType(InputType.TYPE_CLASS_PHONE);
        Pulse_Text_Day = view.findViewById(R.id.Pulse_Text_Day_f);
        Pulse_Text_Day.addTextChangedListener(new EditTextMax(31, true, 1));
        Pulse_Text_Day.setInputType(InputType.TYPE_CLASS_PHONE);


        view.findViewById(R.id.Pulse_Set_f).setOnClickListener(this);
        view.findViewById(R.id.Pulse_Read_f).setOnClickListener(this);


        MeterLongOrShortMessage_Text_f = view.findViewById(R.id.MeterLongOrShortMessage_Text_f);
        MeterLongOrShortMessage_Text_f.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.LongOrShortMeaasge)));

        MeterType_Text_f = view.findViewById(R.id.MeterType_Text_f);
        MeterType_Text_f.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.MeterType)));
        // Position 1 is the default. Set for address 19 adds 6, so this default sends 7.
        MeterType_Text_f.setSelection(1);//选中默认选项

        MeterRunMode_Text_f = view.findViewById(R.id.MeterRunMode_Text_f);
        MeterRunMode_Text_f.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.MeterRunMode)));

        MeterAESEnable_Text_f = view.findViewById(R.id.MeterAESEnable_Text_f);
        MeterAESEnable_Text_f.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.AES_Enable)));

        view.findViewById(R.id.Para4_Set_f).setOnClickListener(this);
        view.findViewById(R.id.Para4_Read_f).setOnClickListener(this);

        User_SysTime_f2 = view.findViewById(R.id.User_SysTime_f2);
        User_SysTime_f2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    initTime(false);
                }
            }
        });



        ProductionTime_Year_f = view.findViewById(R.id.ProductionTime_Year_f);
        ProductionTime_Year_f.addTextChangedListener(new EditDateListener(9999, "1"));

        ProductionTime_Month_f = view.findViewById(R.id.ProductionTime_Month_f);
        ProductionTime_Month_f.addTextChangedListener(new EditDateListener(12, "1"));

        ProductionTime_Day_f = view.findViewById(R.id.ProductionTime_Day_f);
        ProductionTime_Day_f.addTextChangedListener(new EditDateListener(31, true, ProductionTime_Year_f, ProductionTime_Month_f, "1"));

        ProductionTime_Year_f.setInputType(InputType.TYPE_CLASS_PHONE);
        ProductionTime_Month_f.setInputType(InputType.TYPE_CLASS_PHONE);
        ProductionTime_Day_f.setInputType(InputType.TYPE_CLASS_PHONE);


        view.findViewById(R.id.Para5_Set_f).setOnClickListener(this);
        view.findViewById(R.id.Para5_Read_f).setOnClickListener(this);

        view.findViewById(R.id.onekey_read).setOnClickListener(this);
        view.findViewById(R.id.onekey_set).setOnClickListener(this);


        // Both groups start with the current clock values, so Set can be used without typing.
        // Because the fields start empty, setText colors them red here.
        initTime(true);
        initTime(false);
    }

    /**
     * The guest role hides three Set buttons and the auto-increment box. The visibility check at
     * the top of onClick makes those buttons skip during a one-key set too, while the AES key,
     * pulse, address 19 and address 20 Set buttons stay active.
     */
    private void JudeUserPermission(View view) {
        if (Info.Permission == MyEnum.UserPermission.GUEST) {
            view.findViewById(R.id.MeterID_Set_f).setVisibility(View.GONE);
            view.findViewById(R.id.Para2_Set_f).setVisibility(View.GONE);
            view.findViewById(R.id.Para1_Set_f).setVisibility(View.GONE);
            MeterID_AutoIncrement.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A button hidden for this role does nothing, also when a one-key run clicks it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // These defaults mean a single-block read of address 0 with no data. Each case overwrites
        // the values it needs.
        int Address = 0;
        int[] data = null;
        boolean flag = false;

        // Cleared on every click, so only the Meter ID Set case below can leave it on.
        MeterID_Set_flag = false;
        int num = 0;
        // Each click works on a fresh UserPara. Nothing packed or decoded is kept between clicks.
        UserPara userPara = new UserPara();
        try {
            switch (v.getId()) {
                case R.id.MeterID_Set_f:
                    // An empty field fails silently. No tip is shown, and only the closing message
                    // of a one-key run reports the cleared flag.
                    if (MeterID_Text.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    } else {
                        userPara.MeterID = MeterID_Text.getText().toString();
                        // StringUtils.isNumeric accepts only Unicode digits, so a sign, space or
                        // decimal point rejects the ID before it is packed.
                        if (!StringUtils.isNumeric(userPara.MeterID)) {
                            issuccess = false;
                            return;
                        }
                        MyLog.d("测试", userPara.MeterID);
                        data = userPara.GetMeterID();
                    }
                    // The ID goes out as a multi-block write at address 2. num only matters for
                    // the read, where it is passed as the count.
                    Address = 2;
                    flag = true;
                    num = 1;
                    MeterID_Set_flag = true;
                    break;
                case R.id.MeterID_Read_f:
                    Address = 2;
                    flag = false;
                    num = 1;
                    MeterID_Set_flag = false;
                    break;
                case R.id.Para2_Set_f:
                    // All four fields must be filled. The check returns at the first empty one.
                    if (CutOffTime_Text.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (Communication_Text_01.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (Communication_Text_02.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (SendPeriod_Text.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }

                    // A value that does not fit an int, or that is not an integer, throws here.
                    // The outer catch then clears issuccess and nothing is sent.
                    userPara.CutOffTime = Integer.parseInt(CutOffTime_Text.getText().toString());
                    userPara.CommunicationPeriod_01 = Integer.parseInt(Communication_Text_01.getText().toString());
                    userPara.CommunicationPeriod_02 = Integer.parseInt(Communication_Text_02.getText().toString());
                    userPara.SendPeriod = Integer.parseInt(SendPeriod_Text.getText().toString());
                    data = userPara.GetPara2();
                    Address = 6;
                    flag = true;
                    // single-block write
                    SendCmd(flag, Address, data);
                    return;
                // Unlike most groups, address 6 is read with the single-block call, and data is
                // still null here.
                case R.id.Para2_Read_f:
                    Address = 6;
                    flag = false;
                    // single-block read
                    SendCmd(flag, Address, data);
                    return;
                case R.id.AESKey_Set_f:
                    // Only emptiness is checked here. Any further format rule is up to
                    // UserPara.GetAESKey, and an exception from it lands in the outer catch.
                    if (AESKey_Text_f.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    } else {
                        userPara.AESKey = AESKey_Text_f.getText().toString();
                        data = userPara.GetAESKey();
                    }
                    Address = 8;
                    flag = true;
                    break;
                case R.id.AESKey_Read_f:
                    Address = 8;
                    flag = false;
                    // The AES key read is the only multi-block read with a count other than 0 or
                    // 1.
                    num = 3;
                    break;

                case R.id.Para1_Set_f:
                    // Each of the six time fields must be filled, or the click fails silently.
                    if (CurrentTime_Year.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (CurrentTime_Month.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (CurrentTime_Day.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (CurrentTime_Hour.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (CurrentTime_Minute.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (CurrentTime_Second.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    } else {
                        userPara.Time = Util.RepairPara(CurrentTime_Year.getText().toString(), 4)
                                + Util.RepairPara(CurrentTime_Month.getText().toString(), 2)
                                + Util.RepairPara(CurrentTime_Day.getText().toString(), 2)
                                + Util.RepairPara(CurrentTime_Hour.getText().toString(), 2)
                                + Util.RepairPara(CurrentTime_Minute.getText().toString(), 2)
                                + Util.RepairPara(CurrentTime_Second.getText().toString(), 2);

                        // The clock overrides the typed values. initTime reads the date at 0-4,
                        // 5-7 and 8-10 and the time at 0-2, 3-5 and 6-8, skipping one character
                        // between parts, so removing ':' and '-' joins the digits in the same
                        // order the typed fields use. The fields are then refreshed to show what
                        // was sent.
                        if (User_SysTime.isChecked()) {
                            userPara.Time = GetTime.GetData() + GetTime.GetNowTime();
                            userPara.Time = userPara.Time.replace(":", "").replace("-", "");
                            initTime(true);
                        }
                        // The two spinner positions travel in the same packed block as the time,
                        // so all three values are written together.
                        userPara.MeterStorageMode = (int) MeterStorageMode.getSelectedItemId();
                        userPara.WirelessOperatingMode = (int) WirelessOperatingMode.getSelectedItemId();


                        data = userPara.GetPara1();
                        Address = 4;
                        flag = true;
                        num = 1;
                        break;
                    }
                case R.id.Para1_Read_f:
                    Address = 4;
                    flag = false;
                    num = 1;
                    break;

                case R.id.Para5_Set_f:
                    if (ProductionTime_Year_f.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (ProductionTime_Month_f.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (ProductionTime_Day_f.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    } else {
                        // The parts are padded to 4, 2 and 2 characters, as HandResult splits the
                        // value it reads back.
                        userPara.ProductionTime = Util.RepairPara(ProductionTime_Year_f.getText().toString(), 4) + Util.RepairPara(ProductionTime_Month_f.getText().toString(), 2) + Util.RepairPara(ProductionTime_Day_f.getText().toString(), 2);
                        // The clock replaces only the date here. The production date has no time
                        // part.
                        if (User_SysTime_f2.isChecked()) {
                            userPara.ProductionTime = GetTime.GetData();
                            userPara.ProductionTime = userPara.ProductionTime.replace(":", "").replace("-", "");
                            initTime(false);
                        }
                        data = userPara.GetPara5();
                        // The production date is a multi-block write at address 20 with num 0. num
                        // is ignored for writes.
                        Address = 20;
                        flag = true;
                        num = 0;
                        break;
                    }
                case R.id.Para5_Read_f:
                    Address = 20;
                    flag = false;
                    num = 0;
                    break;
                case R.id.Pulse_Set_f:
                    // Pulse, day and month must all be filled before the numeric checks run.
                    if (Pulse_Text_f.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (Pulse_Text_Day.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    if (Pulse_Text_MONTH.getText().toString().equals("")) {
                        issuccess = false;
                        return;
                    }
                    // A month or day of 0, or text that is not an integer, shows a tip, clears
                    // issuccess and stops.
                    try {
                        if (Integer.valueOf(Pulse_Text_MONTH.getText().toString()) == 0) {
                            issuccess = false;
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        }
                        if (Integer.valueOf(Pulse_Text_Day.getText().toString()) == 0) {
                            issuccess = false;
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        }
                    } catch (Exception e) {
                        // If showing the tip throws as well, the flag is still cleared and the
                        // method returns without sending.
                        try {
                            issuccess = false;
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            issuccess = false;
                        }
                        return;
                    }
                    // The month must be exactly one of "1" to "12" or "01" to "09". For example,
                    // "010" passes the zero check above because it parses as 10, but it fails here
                    // and the click returns silently.
                    if (!("1".equals(Pulse_Text_MONTH.getText().toString()) || "2".equals(Pulse_Text_MONTH.getText().toString())
                            || "3".equals(Pulse_Text_MONTH.getText().toString()) || "4".equals(Pulse_Text_MONTH.getText().toString())
                            || "5".equals(Pulse_Text_MONTH.getText().toString()) || "6".equals(Pulse_Text_MONTH.getText().toString())
                            || "7".equals(Pulse_Text_MONTH.getText().toString()) || "8".equals(Pulse_Text_MONTH.getText().toString())
                            || "9".equals(Pulse_Text_MONTH.getText().toString()) || "10".equals(Pulse_Text_MONTH.getText().toString())
                            || "11".equals(Pulse_Text_MONTH.getText().toString()) || "12".equals(Pulse_Text_MONTH.getText().toString())

                            || "01".equals(Pulse_Text_MONTH.getText().toString()) || "02".equals(Pulse_Text_MONTH.getText().toString())
                            || "03".equals(Pulse_Text_MONTH.getText().toString()) || "04".equals(Pulse_Text_MONTH.getText().toString())
                            || "05".equals(Pulse_Text_MONTH.getText().toString()) || "06".equals(Pulse_Text_MONTH.getText().toString())
                            || "07".equals(Pulse_Text_MONTH.getText().toString()) || "08".equals(Pulse_Text_MONTH.getText().toString())
                            || "09".equals(Pulse_Text_MONTH.getText().toString())
                    )) {
                        issuccess = false;
                        return;
                    }

                    // The day follows the same rule: "1" to "31", with "01" to "09" as two-digit
                    // forms. Any other text, such as "32" or "001", fails without a tip.
                    switch (Pulse_Text_Day.getText().toString()) {
                        case "1":
                        case "2":
                        case "3":
                        case "4":
                        case "5":
                        case "6":
                        case "7":
                        case "8":
                        case "9":
                        case "01":
                        case "02":
                        case "03":
                        case "04":
                        case "05":
                        case "06":
                        case "07":
                        case "08":
                        case "09":
                        case "10":
                        case "11":
                        case "12":
                        case "13":
                        case "14":
                        case "15":
                        case "16":
                        case "17":
                        case "18":
                        case "19":
                        case "20":
                        case "21":
                        case "22":
                        case "23":
                        case "24":
                        case "25":
                        case "26":
                        case "27":
                        case "28":
                        case "29":
                        case "30":
                        case "31":
                            // The pulse value is parsed as a float, so a decimal entry is allowed,
                            // while text that is not a number throws into the outer catch. Day and
                            // month are stored as floats too, although the whitelists allow only
                            // whole numbers.
                            userPara.Pulse = Float.parseFloat(Pulse_Text_f.getText().toString());
                            userPara.PulseDay = Float.parseFloat(Pulse_Text_Day.getText().toString());
                            userPara.PulseMonth = Float.parseFloat(Pulse_Text_MONTH.getText().toString());

                            data = userPara.GetPulse();
                            Address = 16;
                            flag = true;
                            num = 0;
                            break;
                        default:
                            issuccess = false;
                            return;
                    }
                    // Leaves the outer switch so the packed pulse data goes out through the
                    // multi-block send at address 16.
                    break;
                case R.id.Pulse_Read_f:
                    Address = 16;
                    flag = false;
                    num = 0;
                    break;
                case R.id.Para4_Set_f:

                    // This group has no field checks. All four values come straight from the
                    // spinner selections.
                    userPara.MeterAES_Enable = (int) MeterAESEnable_Text_f.getSelectedItemId();
                    userPara.MeterRunningMode = (int) MeterRunMode_Text_f.getSelectedItemId();
                    userPara.LongOrShortMessage = (int) MeterLongOrShortMessage_Text_f.getSelectedItemId();
                    // The type code is the position plus 6. Position 0 sends 6 and position 1
                    // sends 7, and HandResult subtracts 6 again.
                    userPara.MeterType = (int) MeterType_Text_f.getSelectedItemId() + 6;
                    data = userPara.GetPara4();

                    Address = 19;
                    flag = true;
                    num = 0;
                    break;
                case R.id.Para4_Read_f:
                    Address = 19;
                    flag = false;
                    num = 0;
                    break;


                // Shows a loading dialog and disables both one-key buttons until the summary step.
                // It then clicks the Meter ID read at once and posts the other six reads at 100 ms
                // steps, so each goes through onClick with its own visibility check and its own
                // callback.
                case R.id.onekey_read:

                    final MyLoading myLoading = new MyLoading(getString(R.string.Action_Set_Info5));
                    myLoading.show(getFragmentManager(), "doingOneKeyRead");

                    view.findViewById(R.id.onekey_read).setEnabled(false);
                    view.findViewById(R.id.onekey_set).setEnabled(false);

                    // performClick runs onClick for that button, which also resets
                    // MeterID_Set_flag and may clear issuccess.
                    view.findViewById(R.id.MeterID_Read_f).performClick();

                    // new Handler() binds to the looper of the calling thread, which is the main
                    // thread for a button click, so every step runs on the UI thread in order of
                    // its delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para1_Read_f).performClick();
                        }
                    }, 100);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para2_Read_f).performClick();
                        }
                    }, 200);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.AESKey_Read_f).performClick();
                        }
                    }, 300);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Pulse_Read_f).performClick();
                        }
                    }, 400);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para4_Read_f).performClick();
                        }
                    }, 500);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para5_Read_f).performClick();
                        }
                    }, 600);


                    // This last step re-enables both one-key buttons, shows the combined result
                    // and sets the shared issuccess back to true for the next run. The dialog and
                    // the keyboard are left alone once the page has left its activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.onekey_read).setEnabled(true);
                            view.findViewById(R.id.onekey_set).setEnabled(true);
                            if (issuccess) {
                                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info3));
                            } else {
                                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info8));
                            }
                            issuccess = true;
                            if (getActivity() != null) {
                                myLoading.dismiss();
                                InputMethodManager imm =
                                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                                        0);
                            }
                        }
                    }, 1000);
                    // The counter goes up as soon as the steps are scheduled, so log lines from
                    // the reads that follow carry this run's number.
                    cmdCnt++;
                    LogcatHelper.printLog("onekeyRead","cmdCnt="+cmdCnt);
                    return ;

                // Runs the same sequence as the one-key read, but with the Set buttons. For a
                // guest, the Meter ID, address 4 and address 6 steps are hidden and do nothing.
                case R.id.onekey_set:

                    final MyLoading myLoading2 = new MyLoading(getString(R.string.Action_Set_Info6));
                    myLoading2.show(getFragmentManager(), "doingOneKeySet");

                    view.findViewById(R.id.onekey_set).setEnabled(false);
                    view.findViewById(R.id.onekey_read).setEnabled(false);

                    // The Meter ID goes first. Its write callback can increment the ID only if it
                    // arrives before the Para1 Set click at 100 ms resets MeterID_Set_flag.
                    view.findViewById(R.id.MeterID_Set_f).performClick();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para1_Set_f).performClick();
                        }
                    }, 100);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para2_Set_f).performClick();
                        }
                    }, 200);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.AESKey_Set_f).performClick();
                        }
                    }, 300);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Pulse_Set_f).performClick();
                        }
                    }, 400);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para4_Set_f).performClick();
                        }
                    }, 500);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.Para5_Set_f).performClick();
                        }
                    }, 600);

                    // The summary runs at 1000 ms. A failure that arrives after it has reset
                    // issuccess counts toward the next run instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.onekey_read).setEnabled(true);
                            view.findViewById(R.id.onekey_set).setEnabled(true);

                            if (issuccess) {
                                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info4));
                            } else {
                                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info8));
                            }
                            issuccess = true;
                            if (getActivity() != null) {
                                myLoading2.dismiss();
                                InputMethodManager imm2 =
                                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm2.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                                        0);
                            }
                        }
                    }, 1000);
                    cmdCnt ++;
                    LogcatHelper.printLog("onekeySet","cmdCnt="+cmdCnt);
                   return ;

                // Every button wired in initView has its own case. This branch would send a
                // single-block read of address 0 with the defaults above.
                default:
                    SendCmd(flag, Address, data);
                    return;
            }
            // Each case that ends with break sends through the multi-block path. Para2 and the
            // default use the single-block one.
            SendCmd(flag, Address, data, num);
        } catch (Exception e) {
            e.printStackTrace();
            issuccess = false;
        }
    }


    /**
     * Single-block form. flag chooses write or read, data is ignored for reads, and both report to
     * tagResultCallback.
     */
    private void SendCmd(boolean flag, int Address, int[] data) {
        if (flag) {
            MainActivity.GetInstance().WriteByAddress(Address, data, tagResultCallback);
        } else {
            MainActivity.GetInstance().ReadByAddress(Address, tagResultCallback);
        }
    }

    /**
     * Multi-block form. For writes the block span comes from data, and num is only passed on for
     * reads.
     */
    private void SendCmd(boolean flag, int Address, int[] data, int num) {
        if (flag) {
            MainActivity.GetInstance().MultiWriteByAddress(Address, data, tagResultCallback);
        } else {
            MainActivity.GetInstance().MultiReadByAddress(Address, num, tagResultCallback);
        }
    }


    /**
     * true fills the six current-time fields, and false fills the three production-date fields.
     * Values go through setText, so a field turns red only if the clock value differs from what it
     * held, such as a minute that has just rolled over.
     */
    private void initTime(boolean b) {
        String data = GetTime.GetData();
        String time = GetTime.GetNowTime();

        if (b) {
            setText(CurrentTime_Year, data.substring(0, 4));
            setText(CurrentTime_Month, data.substring(5, 7));
            setText(CurrentTime_Day, data.substring(8, 10));
            setText(CurrentTime_Hour, time.substring(0, 2));
            setText(CurrentTime_Minute, time.substring(3, 5));
            setText(CurrentTime_Second, time.substring(6, 8));
        } else {
            setText(ProductionTime_Year_f, data.substring(0, 4));
            setText(ProductionTime_Month_f, data.substring(5, 7));
            setText(ProductionTime_Day_f, data.substring(8, 10));
        }
    }


    /**
     * Forwards read and write results as messages 0 and 1, with the address in arg1 and the bytes
     * in obj. Posting through TipsHandle keeps the widget updates on the main looper whichever
     * thread calls back. The other callbacks are not used by this page.
     */
    TagResultCallback tagResultCallback = new TagResultCallback() {
        @Override
        public void OnRead(boolean flag, int Address, byte[] data) {
            TipsHandle.obtainMessage(0, Address, 0, data).sendToTarget();
        }

        @Override
        public void OnWrite(boolean flag, int Address, byte[] data) {
            TipsHandle.obtainMessage(1, Address, 0, data).sendToTarget();
        }

        @Override
        public void OnMessageRead(boolean flag, byte[] data) {

        }

        @Override
        public void OnMessageSend(boolean flag) {

        }

        @Override
        public void OnError(int code) {
            // The error code becomes the message's what, so it shares the switch with the read (0)
            // and write (1) results. Codes 2, 3 and 4 clear issuccess, and other values match no
            // case.
            TipsHandle.obtainMessage(code).sendToTarget();
        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {

        }

        @Override
        public void OnSuccess(int Action, int Area, int PasswordNum, byte[] data) {

        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection readWriteProtection, int Area, byte[] data) {

        }
    };

    /**
     * Bound to the main looper, so HandResult and the widget changes run on the UI thread even
     * when built off it. Returning false lets the Handler's own handleMessage run after this
     * callback.
     */
    Handler TipsHandle = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            byte[] ResData;
            int Addr;
            switch (msg.what) {
                case 0://读取
                    ResData = (byte[]) msg.obj;
                    Addr = msg.arg1;
                    // address 8 holds the AES key, which is kept out of the log
                    MyLog.d("读取数据", Addr == 8 ? "***" : TypeConversion.bytes2HexString(ResData));
                    // Only reads update the widgets. Each address is decoded in HandResult.
                    HandResult(Addr, ResData);
                    break;
                case 1://写入
                    ResData = (byte[]) msg.obj;
                    Addr = msg.arg1;
                    MyLog.d("写入数据", Addr == 8 ? "***" : TypeConversion.bytes2HexString(ResData));
                    // A successful write changes no field except, possibly, the Meter ID through
                    // auto-increment.
                    AutoIncrementMeterID();
                    break;
                // Error codes 2, 3 and 4 do nothing but mark the current or next one-key run as
                // failed.
                case 2:
                    issuccess = false;
                    break;
                case 3:
                    issuccess = false;
                    break;
                case 4:
                    issuccess = false;
                    break;
            }
            return false;
        }
    });

    /**
     * Turns the read bytes into ints with TypeConversion.BytesToInts, lets the UserPara setter for
     * that address decode them, and writes the results into the widgets through setText and
     * setSelection, which mark changed values. Addresses with no case are ignored, and any
     * exception, such as a decoded string that is too short, clears issuccess.
     */
    private void HandResult(int Address, byte[] data) {
        UserPara userPara = new UserPara();
        int[] Int_Data = TypeConversion.BytesToInts(data, 1);
        try {
            switch (Address) {
                case 0:
                    // Address 0 is decoded, but nothing on this page shows it.
                    userPara.SetP_Flow(Int_Data);
                    break;
                case 1:
                    userPara.SetR_Flow(Int_Data);
                    setText(R_Flow_Text, String.valueOf(userPara.R_Flow));
                    break;
                case 2:
                    userPara.SetMeterID(Int_Data);
                    setText(MeterID_Text, userPara.MeterID);
                    break;
                case 4:
                    userPara.SetPara1(Int_Data);
                    // Unchecking the box does not refill the fields, because its listener acts
                    // only on a checked state, so the tag's values shown next stay put.
                    User_SysTime.setChecked(false);
                    // The decoded time must have at least 14 characters. A shorter one throws in
                    // substring and ends in the catch below.
                    setText(CurrentTime_Year, userPara.Time.substring(0, 4));
                    setText(CurrentTime_Month, userPara.Time.substring(4, 6));
                    setText(CurrentTime_Day, userPara.Time.substring(6, 8));
                    setText(CurrentTime_Hour, userPara.Time.substring(8, 10));
                    setText(CurrentTime_Minute, userPara.Time.substring(10, 12));
                    setText(CurrentTime_Second, userPara.Time.substring(12, 14));
                    setSelection(MeterStorageMode, userPara.MeterStorageMode);
                    setSelection(WirelessOperatingMode, userPara.WirelessOperatingMode);
                    break;
                case 6:
                    userPara.SetPara2(Int_Data);
                    setText(CutOffTime_Text, String.valueOf(userPara.CutOffTime));
                    setText(Communication_Text_01, String.valueOf(userPara.CommunicationPeriod_01));
                    setText(Communication_Text_02, String.valueOf(userPara.CommunicationPeriod_02));
                    setText(SendPeriod_Text, String.valueOf(userPara.SendPeriod));
                    break;
                case 7:
                    userPara.SetVersion(Int_Data);
                    setText(Version_Text, userPara.Version);
                    break;
                case 8:
                    userPara.SetAESKey(Int_Data);
                    setText(AESKey_Text_f, userPara.AESKey);
                    break;
                case 16:
                    // All three values are decoded from the same ints. The pulse is shown as a
                    // float string, so 1000 appears as "1000.0", which differs from a typed "1000"
                    // and is marked red. Day and month are cast to int first.
                    userPara.SetPulse(Int_Data);
                    setText(Pulse_Text_f, String.valueOf(userPara.Pulse));
                    userPara.SetPulseDay(Int_Data);
                    setText(Pulse_Text_Day, String.valueOf((int) userPara.PulseDay));
                    userPara.SetPulseMonth(Int_Data);
                    setText(Pulse_Text_MONTH, String.valueOf((int) userPara.PulseMonth));
                    break;
                case 19:
                    userPara.SetPara4(Int_Data);

                    setSelection(MeterLongOrShortMessage_Text_f, userPara.LongOrShortMessage);
                    // Subtracting 6 reverses the offset added on Set, so a tag value of 7 selects
                    // position 1.
                    setSelection(MeterType_Text_f, userPara.MeterType - 6);
                    setSelection(MeterRunMode_Text_f, userPara.MeterRunningMode);
                    setSelection(MeterAESEnable_Text_f, userPara.MeterAES_Enable);
                    break;
                case 20:
                    userPara.SetPara5(Int_Data);
                    // The production date needs at least 8 characters: year, month and day at
                    // offsets 0, 4 and 6.
                    setText(ProductionTime_Year_f, userPara.ProductionTime.substring(0, 4));
                    setText(ProductionTime_Month_f, userPara.ProductionTime.substring(4, 6));
                    setText(ProductionTime_Day_f, userPara.ProductionTime.substring(6, 8));
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            issuccess = false;
        }
    }

    /**
     * Fills the Meter ID field with a scan result. A null result leaves the field unchanged.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void OnResult(String res) {
            if (res != null) {
                setText(MeterID_Text, res);
            }
        }
    };


    /**
     * Only after a Meter ID write, with the box checked, it adds 1 to the decimal ID in the field.
     * For example, "1005" becomes "1006", and "00123" becomes "124" because parsing drops the
     * leading zeros. Text that Integer.parseInt cannot read, such as an ID longer than an int
     * allows, leaves the field unchanged.
     */
    private void AutoIncrementMeterID() {
        if (MeterID_Set_flag) {
            if (MeterID_AutoIncrement.isChecked()) {
                String number = MeterID_Text.getText().toString();
                int inter;
                try {
                    inter = Integer.parseInt(number, 10);
                    inter += 1;
                    setText(MeterID_Text, String.valueOf(inter));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks a field red when the new text differs from its current text and black when it matches,
     * then sets the text. The color stays until the next call, even if the user edits the field.
     */
    private void setText(EditText v, String newText) {
        String oldText = v.getText().toString();
        if (!oldText.equals(newText)) {
            v.setTextColor(Color.parseColor("#FF0000"));
        }else{
            v.setTextColor(Color.parseColor("#000000"));
        }
        v.setText(newText);
        LogcatHelper.printLog("setTextColor","cmdCnt="+cmdCnt);
        // the AES key is not written to the log
        boolean hidden = v == AESKey_Text_f;
        LogcatHelper.printLog("setTextColor","oldText:"+(hidden ? "***" : oldText)+";;;;;;;newText:"+(hidden ? "***" : newText));

    }

    /**
     * Compares the current selection id with the new position before selecting it. A mismatch gets
     * the error background and a match gets the normal one, so a spinner shows whether a read
     * changed it.
     */
    private void setSelection(Spinner v, int newInt) {
        int oldInt = Integer.parseInt(""+v.getSelectedItemId());
        if (oldInt!=newInt){
            v.setBackgroundResource(R.mipmap.error_spinner);
        }else{
            v.setBackgroundResource(R.mipmap.true_spinner);
        }
        v.setSelection(newInt);
        LogcatHelper.printLog("setIntColor","cmdCnt="+cmdCnt);
        LogcatHelper.printLog("setIntColor","oldInt:"+oldInt+";;;;;;;newInt:"+newInt);

    }

}
