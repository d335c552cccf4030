/*
 * Shows a parameter screen for values kept on an NFC tag and turns each Set or Read button into
 * one tag write or read at a fixed address. onClick checks and parses the fields for the pressed
 * button. It fills a fresh UserPara, packs it into an int array and passes flag, address, data and
 * count to SendCmd, which calls MainActivity's MultiWriteByAddress or MultiReadByAddress. Results
 * come back through tagResultCallback and are posted to TipsHandle on the main looper. There, read
 * data goes to HandResult, which unpacks it with the matching UserPara setter and refills the same
 * widgets. Widgets are hidden by Info.Permission after the view is built.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Enum.MyEnum;
import st.com.st25androiddemoapp.Listener.DayChangListener;
import st.com.st25androiddemoapp.Listener.EditDateListener;
import st.com.st25androiddemoapp.Listener.EditTextMax;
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
 * 用户参数设置
 *
 */
public class ParaSetFragment extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys that newInstance writes its two strings under and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * When checked, the production date fields follow the current date, both on toggle and when
     * Para5_Set is pressed.
     */
    private  CheckBox User_SysTime;

    //第一行
    private EditText AESKey_Text;

    //第二行
    private EditText Pulse_Text;    /** 脉冲基数*/
    private EditText Pulse_Text_Day; /** 脉冲基数*/
    private EditText Pulse_Text_MONTH; /** 脉冲基数*/

    //第三行
    private EditText P_Flow_Backup_Text;

    //第四行
    private EditText R_Flow_Backup_Text;

    //第五行
    private EditText PasswordFlag_Text; /** 密码标志*/

    //第六行
    private EditText LowFlowTime_Text;    /** 低流量持续时间*/
    private EditText LowFlowAlarm_Text;    /** 低流量限值*/

    //第七行
    private EditText HighFlowTime_Text;    /** 高流量持续时间*/
    private EditText HighFlowAlarm_Text;    /** 高流量限值*/

    //第八行
    private EditText ReverseFlowTime_Text;    /** 反向流量持续时间*/
    private EditText ReverseFlowAlarm_Text;    /** 反向流量限值*/

    //第九行
    private EditText VoltLimit_Text;    /** 电压限值*/
    private EditText CutOffTimeLength_Text;    /** 透支长度*/

    //第十行
    private EditText ProductionTime_Day;    /** 生产时间*/
    private EditText ProductionTime_Year;    /** 生产时间*/
    private EditText ProductionTime_Month;    /** 生产时间*/
    private Spinner MeterRunMode_Text;    /** 运行模式*/
    private Spinner MeterAESEnable_Text;    /** AES使能*/
    private Spinner MeterLongOrShortMessage_Text;    /** 长短报文*/
    private Spinner MeterType_Text;    /** 表类型*/


    /**
     * Containers of the password-flag row; they are looked up only when JudeUserPermission hides
     * them for the User, GUEST and Installer roles.
     */
    private LinearLayout PasswordFlag_Text_Windows;
    private LinearLayout PasswordFlag_Set_Windows;

    public ParaSetFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ParaSetFragment.
     */
    public static ParaSetFragment newInstance(String param1, String param2) {
        // The strings travel in the arguments Bundle rather than constructor parameters, so they
        // are still present when the system recreates the fragment with the empty constructor.
        ParaSetFragment fragment = new ParaSetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, so both
        // strings then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * initView must run before JudeUserPermission, because the permission pass calls setVisibility
     * on PasswordFlag_Text, which only initView assigns; reversing them would throw a
     * NullPointerException for the restricted roles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_para_set, container, false);

        /*******初始化********/
        initView(view);

        /*******权限控制********/
        JudeUserPermission(view);

        return view;
    }




    /**
     * 初始化界面
     * @param view
     */
    private void initView(View view) {
            //加密口令控制
            if (Info.Permission == MyEnum.UserPermission.GUEST)
            {
                // Guests get no AES key row at all: the input, the set view and the title are
                // removed from layout with GONE rather than just made invisible.
                view.findViewById(R.id.AESKey_intput_view).setVisibility(View.GONE);
                view.findViewById(R.id.AESKey_set_view).setVisibility(View.GONE);
                view.findViewById(R.id.AESKey_title_view).setVisibility(View.GONE);
            }

            //第一行
            AESKey_Text = view.findViewById(R.id.AESKey_Text);//加密口令
            // Every Set and Read button on the screen routes to this fragment's onClick, which
            // tells them apart by view id.
            view.findViewById(R.id.AESKey_Set).setOnClickListener(this);
            view.findViewById(R.id.AESKey_Read).setOnClickListener(this);

            //第二行
            Pulse_Text = view.findViewById(R.id.Pulse_Text);
            // The pulse field gets an EditTextMax watcher built with 5, true and 1000; the month
            // and day fields below get 12 and 31 with 1, the same upper bounds that onClick checks
            // again before writing.
            Pulse_Text.addTextChangedListener(new EditTextMax(5, true, 1000));
            // TYPE_CLASS_PHONE brings up a numeric-style keyboard, but it still allows symbols,
            // which is why onClick parses inside a try block.
            Pulse_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            Pulse_Text_MONTH = view.findViewById(R.id.Pulse_Text_MONTH);
            Pulse_Text_MONTH.addTextChangedListener(new EditTextMax(12, true, 1));
            Pulse_Text_Day = view.findViewById(R.id.Pulse_Text_Day);
            Pulse_Text_Day.addTextChangedListener(new EditTextMax(31, true, 1));
            view.findViewById(R.id.Pulse_Set).setOnClickListener(this);
            view.findViewById(R.id.Pulse_Read).setOnClickListener(this);

            //第三行
            P_Flow_Backup_Text = view.findViewById(R.id.P_Flow_Backup_Text);
            P_Flow_Backup_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            view.findViewById(R.id.P_Flow_Backup_Set).setOnClickListener(this);
            view.findViewById(R.id.P_Flow_Backup_Read).setOnClickListener(this);

            //第四行
            R_Flow_Backup_Text = view.findViewById(R.id.R_Flow_Backup_Text);
            R_Flow_Backup_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            view.findViewById(R.id.R_Flow_Backup_Set).setOnClickListener(this);
            view.findViewById(R.id.R_Flow_Backup_Read).setOnClickListener(this);

            //第五行
            PasswordFlag_Text = view.findViewById(R.id.PasswordFlag_Text);//密码标志
            view.findViewById(R.id.PasswordFlag_Set).setOnClickListener(this);
            view.findViewById(R.id.PasswordFlag_Read).setOnClickListener(this);

            //第六行
            LowFlowTime_Text = view.findViewById(R.id.LowFlowTime_Text);
            LowFlowAlarm_Text = view.findViewById(R.id.LowFlowAlarm_Text);
            LowFlowTime_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            LowFlowAlarm_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            view.findViewById(R.id.LowFlow_Set).setOnClickListener(this);
            view.findViewById(R.id.LowFlow_Read).setOnClickListener(this);

            //第七行
            HighFlowTime_Text = view.findViewById(R.id.HighFlowTime_Text);
            HighFlowAlarm_Text = view.findViewById(R.id.HighFlowAlarm_Text);
            HighFlowTime_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            HighFlowAlarm_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            view.findViewById(R.id.HighFlow_Set).setOnClickListener(this);
            view.findViewById(R.id.HighFlow_Read).setOnClickListener(this);

            //第八行
            ReverseFlowTime_Text = view.findViewById(R.id.ReverseFlowTime_Text);
            ReverseFlowAlarm_Text = view.findViewById(R.id.ReverseFlowAlarm_Text);
            ReverseFlowTime_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            ReverseFlowAlarm_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            view.findViewById(R.id.ReverseFlow_Set).setOnClickListener(this);
            view.findViewById(R.id.ReverseFlow_Read).setOnClickListener(this);

            //第九行
            VoltLimit_Text = view.findViewById(R.id.LowVoltageAlarm_Text);
            CutOffTimeLength_Text = view.findViewById(R.id.BalanceDataLength_Text);
            VoltLimit_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            CutOffTimeLength_Text.setInputType(InputType.TYPE_CLASS_PHONE);
            view.findViewById(R.id.VoltageAndBalance_Set).setOnClickListener(this);
            view.findViewById(R.id.VoltageAndBalance_Read).setOnClickListener(this);

            //第十行
            ProductionTime_Year = view.findViewById(R.id.ProductionTime_Year);
            // Year, month and day each get an EditDateListener with 9999, 12 and 31 as bounds and
            // "1" as the last argument.
            ProductionTime_Year.addTextChangedListener(new EditDateListener(9999, "1"));
            ProductionTime_Month = view.findViewById(R.id.ProductionTime_Month);
            ProductionTime_Month.addTextChangedListener(new EditDateListener(12, "1"));
            ProductionTime_Day = view.findViewById(R.id.ProductionTime_Day);
            // The day listener also receives the year and month fields.
            ProductionTime_Day.addTextChangedListener(new EditDateListener(31, true, ProductionTime_Year, ProductionTime_Month, "1"));
            MeterRunMode_Text = view.findViewById(R.id.MeterRunMode_Text);
            MeterAESEnable_Text = view.findViewById(R.id.MeterAESEnable_Text);
            MeterLongOrShortMessage_Text = view.findViewById(R.id.MeterLongOrShortMessage_Text);
            MeterType_Text = view.findViewById(R.id.MeterType_Text);

            ProductionTime_Year.setInputType(InputType.TYPE_CLASS_PHONE);
            ProductionTime_Month.setInputType(InputType.TYPE_CLASS_PHONE);
            ProductionTime_Day.setInputType(InputType.TYPE_CLASS_PHONE);
            User_SysTime = view.findViewById(R.id.User_SysTime);
            // Only the checked transition refills the date; unchecking leaves whatever the fields
            // hold at that moment.
            User_SysTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        initTime();
                    }
                }
            });
            // Fills the date fields once at startup. It has to come after the three ProductionTime
            // fields are assigned above, since initTime writes into them.
            initTime();

            // Para4 covers the four spinners below, and Para5 covers the production date.
            view.findViewById(R.id.Para4_Set).setOnClickListener(this);
            view.findViewById(R.id.Para4_Read).setOnClickListener(this);
            view.findViewById(R.id.Para5_Set).setOnClickListener(this);
            view.findViewById(R.id.Para5_Read).setOnClickListener(this);


            //初始化参数下拉框
            MeterRunMode_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.MeterRunMode)));
            // All four spinners use MainActivity.GetInstance() as their context and string arrays
            // from resources, so item ids equal positions, which onClick writes and HandResult
            // restores.
            MeterAESEnable_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.AES_Enable)));
            MeterLongOrShortMessage_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.LongOrShortMeaasge)));
            MeterType_Text.setAdapter(new TestArrayAdapter(MainActivity.GetInstance(), getResources().getStringArray(R.array.MeterType)));
            // Defaults the meter type to position 1, which Para4_Set sends as 1 + 6 = 7.
            MeterType_Text.setSelection(1);
    }

    /**
     * 判断用户权限
     * @param view
     */
    private void JudeUserPermission(View view) {
        // Any role outside User, GUEST and Installer skips the whole block and sees every row and
        // button.
        if(Info.Permission == MyEnum.UserPermission.User || Info.Permission == MyEnum.UserPermission.GUEST || Info.Permission == MyEnum.UserPermission.Installer)
        {
            PasswordFlag_Text_Windows = view.findViewById(R.id.PasswordFlag_Text_Windows);
            PasswordFlag_Set_Windows = view.findViewById(R.id.PasswordFlag_Set_Windows);
            PasswordFlag_Text_Windows.setVisibility(View.GONE);
            PasswordFlag_Set_Windows.setVisibility(View.GONE );
            PasswordFlag_Text.setVisibility(View.GONE);
            // For these three roles the positive and reverse flow backup rows disappear along with
            // the password flag row.
            view.findViewById(R.id.P_Flow_Backup_Text_Windows).setVisibility(View.GONE);
            view.findViewById(R.id.P_Flow_Backup_Windows).setVisibility(View.GONE);
            view.findViewById(R.id.R_Flow_Backup_Text_Windows).setVisibility(View.GONE);
            view.findViewById(R.id.R_Flow_Backup_Windows).setVisibility(View.GONE);

            // Installer and GUEST also lose the pulse and production date Set buttons, so those
            // values can only be read.
            if(Info.Permission == MyEnum.UserPermission.GUEST ||Info.Permission == MyEnum.UserPermission.Installer)
            {
                view.findViewById(R.id.Pulse_Set).setVisibility(View.GONE );
                view.findViewById(R.id.Para5_Set).setVisibility(View.GONE);

                // GUEST additionally loses every remaining Set button listed here, which leaves
                // this role with Read buttons only.
                if(Info.Permission == MyEnum.UserPermission.GUEST)
                {
                    view.findViewById(R.id.Pulse_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.P_Flow_Backup_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.R_Flow_Backup_Set).setVisibility(View.GONE);

                    view.findViewById(R.id.PasswordFlag_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.LowFlow_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.HighFlow_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.ReverseFlow_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.VoltageAndBalance_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.Para4_Set).setVisibility(View.GONE);
                    view.findViewById(R.id.Para5_Set).setVisibility(View.GONE);
                }

            }

        }
    }


        /**
         * 初始化生产日期显示
         */
        private void initTime(){
            // GetData's string is cut at fixed positions: four characters of year at 0-4, month at
            // 5-7 and day at 8-10, so the string must have one-character separators at indexes 4
            // and 7. A shorter string throws StringIndexOutOfBoundsException.
            String data = GetTime.GetData();

            // Each field's EditDateListener sees these setText calls as ordinary text changes.
            ProductionTime_Year.setText(data.substring(0, 4));
            ProductionTime_Month.setText(data.substring(5, 7));
            ProductionTime_Day.setText(data.substring(8, 10));

        }

    /** 日期更改监听 */
    private DayChangListener dayChangListener = new DayChangListener() {
        // The callback body is empty, so a day change causes no action in this fragment.
        @Override
        public void OnDayChang() {
        }
    };




    /**
     * Every view registered in initView has its own case. Each Set case validates its fields, sets
     * flag true and builds data. Each Read case sets flag false and a count. All cases then fall
     * through to a single SendCmd call.
     */
    @Override
    public void onClick(View v) {
        // Defaults mean a read of address 0 with count 0 if no case changes them.
        int Address = 0 ;
        int[] data = null;
        int num = 0;
        boolean flag = false;

        // A new UserPara per click means only the fields of the pressed group are filled before
        // its Get method packs them.
        UserPara mUserPara = new UserPara();

        // Any parse failure in a Set case, such as text the phone keyboard allowed or a number out
        // of int range, ends in the outer catch. It shows Action_Info2, and no command is sent.
        try {
            switch (v.getId()) {

                case R.id.Pulse_Set:
                    /********************判断脉冲设置范围**********************/
                    if(!Pulse_Text.getText().toString().equals("") && !Pulse_Text_Day.getText().toString().equals("") && !Pulse_Text_MONTH.getText().toString().equals("")) {
                        // A month that is not an integer throws NumberFormatException, and zero,
                        // including "00", is refused. Both cases show Action_Info2 and return
                        // before anything is sent.
                        try {
                            if (Integer.valueOf(Pulse_Text_MONTH.getText().toString()) == 0) {
                                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                                return;
                            }
                        } catch (Exception e1) {
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        }
                        // The same zero and non-integer test applies to the day field.
                        try {
                            if (Integer.valueOf(Pulse_Text_Day.getText().toString()) == 0) {
                                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                                return;
                            }
                        } catch (Exception e1) {
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        }
                        // The month must be spelled exactly as 1-12, or 01-09 with a leading zero.
                        // Text like "010" or " 5" parses fine but fails this list.
                        if (!Pulse_Text_MONTH.getText().toString().equals("1") &&

                                !Pulse_Text_MONTH.getText().toString().equals("2") &&

                                !Pulse_Text_MONTH.getText().toString().equals("3") &&

                                !Pulse_Text_MONTH.getText().toString().equals("4") &&

                                !Pulse_Text_MONTH.getText().toString().equals("5") &&

                                !Pulse_Text_MONTH.getText().toString().equals("6") &&

                                !Pulse_Text_MONTH.getText().toString().equals("7") &&

                                !Pulse_Text_MONTH.getText().toString().equals("8") &&

                                !Pulse_Text_MONTH.getText().toString().equals("9") &&

                                !Pulse_Text_MONTH.getText().toString().equals("10") &&

                                !Pulse_Text_MONTH.getText().toString().equals("11") &&

                                !Pulse_Text_MONTH.getText().toString().equals("12") &&

                                !Pulse_Text_MONTH.getText().toString().equals("01") &&

                                !Pulse_Text_MONTH.getText().toString().equals("02") &&

                                !Pulse_Text_MONTH.getText().toString().equals("03") &&

                                !Pulse_Text_MONTH.getText().toString().equals("04") &&

                                !Pulse_Text_MONTH.getText().toString().equals("05") &&

                                !Pulse_Text_MONTH.getText().toString().equals("06") &&

                                !Pulse_Text_MONTH.getText().toString().equals("07") &&

                                !Pulse_Text_MONTH.getText().toString().equals("08") &&

                                !Pulse_Text_MONTH.getText().toString().equals("09")) {
                            // Action_Info2 is the range error, while Action_Info1 is used for
                            // empty fields.
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        }

                        /*******************判断日上限***************************/
                        try {
                            // Each listed spelling just breaks out; the accepted day texts are
                            // 1-31, plus 01-09. The check does not look at the month value.
                            switch (Pulse_Text_Day.getText().toString()) {
                                case "01":
                                    break;
                                case "02":
                                    break;
                                case "03":
                                    break;
                                case "04":
                                    break;
                                case "05":
                                    break;
                                case "06":
                                    break;
                                case "07":
                                    break;
                                case "08":
                                    break;
                                case "09":
                                    break;
                                case "1":
                                    break;
                                case "2":
                                    break;
                                case "3":
                                    break;
                                case "4":
                                    break;
                                case "5":
                                    break;
                                case "6":
                                    break;
                                case "7":
                                    break;
                                case "8":
                                    break;
                                case "9":
                                    break;
                                case "10":
                                    break;
                                case "11":
                                    break;
                                case "12":
                                    break;
                                case "13":
                                    break;
                                case "14":
                                    break;
                                case "15":
                                    break;
                                case "16":
                                    break;
                                case "17":
                                    break;
                                case "18":
                                    break;
                                case "19":
                                    break;
                                case "20":
                                    break;
                                case "21":
                                    break;
                                case "22":
                                    break;
                                case "23":
                                    break;
                                case "24":
                                    break;
                                case "25":
                                    break;
                                case "26":
                                    break;
                                case "27":
                                    break;
                                case "28":
                                    break;
                                case "29":
                                    break;
                                case "30":
                                    break;
                                case "31":
                                    break;
                                // Anything else, such as "32" or "001", shows the range tip and
                                // stops the click.
                                default:
                                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                                    return;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                            return;
                        }
                        /*******************判断日上限***************************/

                        flag = true;
                        // Pulse values are written at address 16, which is also where Pulse_Read
                        // reads and where HandResult's case 16 decodes.
                        Address = 16;
                        // The pulse is parsed as a float, so "1000" becomes 1000.0f. Day and month
                        // also go through parseFloat even though they were checked as whole
                        // numbers.
                        mUserPara.Pulse = Float.parseFloat( Pulse_Text.getText().toString());
                        mUserPara.PulseDay = Float.parseFloat( Pulse_Text_Day.getText().toString());
                        mUserPara.PulseMonth = Float.parseFloat( Pulse_Text_MONTH.getText().toString());
                        // GetPulse packs all three values into one int array for the single write.
                        data = mUserPara.GetPulse();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                // Each Read case uses the same address as its Set case, so HandResult can pick the
                // decoder from the address alone.
                case R.id.Pulse_Read:
                    flag = false;
                    Address = 16;
                    data = null;
                    num = 0;
                    break;

                // The backup values are parsed in base 10, so "0012" becomes 12, and a value
                // outside int range throws into the outer catch.
                case R.id.P_Flow_Backup_Set:
                    if(!P_Flow_Backup_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 17;
                        // The parse result is stored in the P_Flow_Backup field, which
                        // GetP_Flow_Backup then reads.
                        mUserPara.P_Flow_Backup = Integer.parseInt(P_Flow_Backup_Text.getText().toString(), 10);
                        data = mUserPara.GetP_Flow_Backup();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.P_Flow_Backup_Read:
                    flag = false;
                    Address = 17;
                    data = null;
                    num = 0;
                    break;

                case R.id.R_Flow_Backup_Set:
                    if(!R_Flow_Backup_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 18;
                        mUserPara.R_Flow_Backup = Integer.parseInt(R_Flow_Backup_Text.getText().toString(), 10);
                        data = mUserPara.GetR_Flow_Backup();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.R_Flow_Backup_Read:
                    flag = false;
                    Address = 18;
                    data = null;
                    num =  0;
                    break;

                // Both the duration and the limit must be non-empty; one empty field blocks the
                // whole pair with Action_Info1.
                case R.id.LowFlow_Set:
                    if(!LowFlowTime_Text.getText().toString().equals("") && !LowFlowAlarm_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 12;
                        // For example, "30" and "5" give LowFlowContinueTime 30 and LowFlowAlarm
                        // 5. GetLowFlow packs them, and SendCmd then calls MultiWriteByAddress(12,
                        // data, tagResultCallback).
                        mUserPara.LowFlowContinueTime = Integer.parseInt(LowFlowTime_Text.getText().toString());
                        mUserPara.LowFlowAlarm = Integer.parseInt(LowFlowAlarm_Text.getText().toString());
                        data = mUserPara.GetLowFlow();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.LowFlow_Read:
                    flag = false;
                    Address = 12;
                    data = null;
                    num = 0;
                    break;

                case R.id.HighFlow_Set:
                    if(!HighFlowTime_Text.getText().toString().equals("") && !HighFlowAlarm_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 13;
                        mUserPara.HighFlowContinueTime = Integer.parseInt(HighFlowTime_Text.getText().toString());
                        mUserPara.HighFlowAlarm = Integer.parseInt(HighFlowAlarm_Text.getText().toString());
                        data = mUserPara.GetHighFlow();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.HighFlow_Read:
                    flag = false;
                    Address = 13;
                    data = null;
                    num = 0;
                    break;

                case R.id.ReverseFlow_Set:
                    if(!ReverseFlowTime_Text.getText().toString().equals("") && !ReverseFlowAlarm_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 14;
                        mUserPara.ReverseFlowContinueTime = Integer.parseInt(ReverseFlowTime_Text.getText().toString());
                        mUserPara.ReverseFlowAlarm = Integer.parseInt(ReverseFlowAlarm_Text.getText().toString());
                        data = mUserPara.GetReverseFlow();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.ReverseFlow_Read:
                    flag = false;
                    Address = 14;
                    data = null;
                    num = 0;
                    break;

                // The voltage limit and cut-off length share address 15 and are always written
                // together.
                case R.id.VoltageAndBalance_Set:
                    if(!VoltLimit_Text.getText().toString().equals("") && !CutOffTimeLength_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 15;
                        mUserPara.AlarmVolt = Integer.parseInt(VoltLimit_Text.getText().toString());
                        mUserPara.CutOffLength = Integer.parseInt(CutOffTimeLength_Text.getText().toString());
                        data = mUserPara.GetVoltageAndBalance();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.VoltageAndBalance_Read:
                    flag = false;
                    Address = 15;
                    data = null;
                    num = 0;
                    break;

                // Para4 has no empty check because spinners always have a selection once their
                // adapters are set.
                case R.id.Para4_Set:
                    flag = true;
                    Address = 19;
                    mUserPara.MeterAES_Enable = (int) MeterAESEnable_Text.getSelectedItemId();
                    mUserPara.MeterRunningMode = (int)MeterRunMode_Text.getSelectedItemId();
                    mUserPara.LongOrShortMessage = (int) MeterLongOrShortMessage_Text.getSelectedItemId();
                    // The meter type is sent as spinner position plus 6. HandResult subtracts 6 on
                    // read, so position 1 goes out as 7 and comes back as position 1.
                    mUserPara.MeterType = (int) MeterType_Text.getSelectedItemId() + 6;

                    data = mUserPara.GetPara4();
                    break;

                case R.id.Para4_Read:
                    flag = false;
                    Address = 19;
                    data = null;
                    num = 0;
                    break;


                // The production date needs all three fields filled even when User_SysTime will
                // replace them.
                case R.id.Para5_Set:
                    if(!ProductionTime_Year.getText().toString().equals("") && !ProductionTime_Month.getText().toString().equals("") && !ProductionTime_Day.getText().toString().equals("")) {
                        flag = true;
                        Address = 20;
                        // The production time is the three fields padded to four, two and two
                        // digits, as HandResult reads it back at fixed offsets 0-4, 4-6 and 6-8.
                        mUserPara.ProductionTime = Util.RepairPara(ProductionTime_Year.getText().toString(), 4) + Util.RepairPara(ProductionTime_Month.getText().toString(), 2) + Util.RepairPara(ProductionTime_Day.getText().toString(), 2);

                        //点击设置后自动同步系统时间：
                        if (User_SysTime.isChecked()) {
                            // With the checkbox on, the typed date is discarded and replaced by
                            // GetData's string with every '-' and ':' removed.
                            mUserPara.ProductionTime = GetTime.GetData();
                            mUserPara.ProductionTime = mUserPara.ProductionTime.replace(":", "").replace("-", "");
                            initTime();
                        }

                        // GetPara5 packs ProductionTime as it stands after the optional override.
                        data = mUserPara.GetPara5();

                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.Para5_Read:
                    flag = false;
                    Address = 20;
                    data = null;
                    num = 0;
                    break;

                // The AES key text is stored as a string on UserPara, and GetAESKey turns it into
                // the int array for address 8.
                case R.id.AESKey_Set:
                    if(!AESKey_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 8;
                        mUserPara.AESKey = AESKey_Text.getText().toString();
                        data = mUserPara.GetAESKey();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                // This is the only read that passes a count other than 0; it asks for 3.
                case R.id.AESKey_Read:
                    flag = false;
                    Address = 8;
                    data = null;
                    // The count is passed unchanged to MultiReadByAddress.
                    num = 3;
                    break;

                // The password flag lives at address 32, apart from the 12-20 range used by the
                // other groups.
                case R.id.PasswordFlag_Set:
                    if(!PasswordFlag_Text.getText().toString().equals("")) {
                        flag = true;
                        Address = 32;
                        mUserPara.PasswordFlag = PasswordFlag_Text.getText().toString();
                        data = mUserPara.GetPasswordFlag();
                    }
                    else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info1));
                        return;
                    }
                    break;

                case R.id.PasswordFlag_Read:
                    flag = false;
                    Address = 32;
                    data = null;
                    num = 0;
                    break;

                default:
                    break;
            }

            // SendCmd is reached only when no case returned early, so validation failures never
            // touch the tag.
            SendCmd(flag, Address, data, num);
        }catch(Exception e)
        {
            // The stack trace is printed and the user sees the same range tip as for a rejected
            // value.
            e.printStackTrace();
            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
        }
    }

    /**
     * Sends one tag operation through MainActivity. flag true writes data at Address and ignores
     * num. flag false reads num at Address and ignores data. Both report back through
     * tagResultCallback.
     */
    private void SendCmd(boolean flag,int Address , int[] data ,int num)
    {
        if(flag == true)//写入操作
        {
            // Results arrive later through OnWrite or OnError, not as a return value.
            MainActivity.GetInstance().MultiWriteByAddress(Address, data, tagResultCallback);
        }
        else//读取操作
        {
            // The read data reaches the UI only through OnRead, then TipsHandle, then HandResult.
            MainActivity.GetInstance().MultiReadByAddress(Address,num,tagResultCallback);
        }
    }



    /**
     * NFC 操作回调监听
     */
    TagResultCallback tagResultCallback = new TagResultCallback() {
        // Only OnRead, OnWrite and OnError forward anything; the other callbacks have empty bodies
        // and produce no tip or UI change.
        @Override
        public void OnMessageSend(boolean flag) {
        }

        @Override
        public void OnMessageRead(boolean flag, byte[] data) {
        }

        // TipsHandle is read here at call time, so it does not matter that its field is declared
        // after this one; both field initializers have run by the time any callback fires.
        @Override
        public void OnRead(boolean flag, int Address, byte[] data){
            // what 0 marks a read. arg1 carries the address and obj carries the raw bytes, so the
            // main thread can decode them.
            TipsHandle.obtainMessage(0, Address, 0, data).sendToTarget();
        }

        @Override
        public void OnWrite(boolean flag, int Address,byte[] data) {
            // what 1 marks a completed write. The address and bytes ride along only for logging.
            TipsHandle.obtainMessage(1, Address, 0,data).sendToTarget();
        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection readWriteProtection, int Area,byte[] data) {
        }

        // The error code itself becomes the message's what value, so TipsHandle's cases 2, 3 and 4
        // are the error codes it reacts to.
        @Override
        public void OnError(int code) {

            TipsHandle.obtainMessage(code).sendToTarget();
        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {
        }

        @Override
        public void OnSuccess(int Action, int Area, int PasswordNum,final byte[] data)
        {

        }
    };

    /**
     * 提示消息处理
     */
    Handler TipsHandle = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        // Bound to the main looper, so tips and setText calls from NFC callbacks run on the UI
        // thread. Each case returns false, so the Handler's own handleMessage still runs after
        // this callback.
        @Override
        public boolean handleMessage(Message msg) {
            // ResData is assigned once in each case that uses it, which satisfies the final rule
            // because the cases exit separately.
            final byte[] ResData ;
            int Addr =  msg.arg1;

            switch (msg.what) {
                // A read shows the success tip first and then decodes the bytes into the widgets.
                case 0:
                    ResData = (byte[])msg.obj;
                    Addr =  msg.arg1;
                    MyLog.d("读取数据",TypeConversion.bytes2HexString(ResData));
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info3));

                    // The address from arg1 selects the decoder, so the same address must be used
                    // for read and decode.
                    HandResult(Addr, ResData);
                    return false;
                // A write only logs and shows Action_Info4; the widgets keep what the user typed.
                case 1:
                    ResData = (byte[])msg.obj;
                    Addr =  msg.arg1;
                    MyLog.d("写入数据",TypeConversion.bytes2HexString(ResData));
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info4));
                    return false;
                // Codes 2 and 3 map directly to the fixed tips Action_Info5 and Action_Info6.
                case 2:
                    //NFC卡异常
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info5));
                    return false;
                case 3:
                    //NFC卡异常
                    Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info6));
                    return false;
                // Code 4 picks its tip from the global Info.CheckPassword: Action_Info7 when it is
                // false, otherwise Action_Info8.
                case 4:
                    //NFC卡异常
                    if(Info.CheckPassword == false)
                    {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info7));
                    }
                    else {
                        Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info8));
                    }
                    return false;

            }

            // Any other error code shows nothing.
            return false;
        }
    });


    /**
     * 读写操作结果 2个字节保存
     *
     * @param Addr
     */
    private void HandResult(int Addr, byte[] data) {
        //这地方第一个字节应该是无用的，因此加1
        int[] Int_Data = TypeConversion.BytesToInts(data,1);

        // A fresh UserPara is filled only by the setter that matches the address, and its fields
        // are copied into the widgets.
        UserPara mUserPara = new UserPara();

        MyLog.d("测试", Addr);

        try {
            // Addresses with no case, such as 0, decode nothing and change no widget.
            switch (Addr) {
                case 32:
                    mUserPara.SetPasswordFlag(Int_Data);
                    PasswordFlag_Text.setText(mUserPara.PasswordFlag);
                    break;


                case 12:
                    mUserPara.SetLowFlow(Int_Data);
                    LowFlowTime_Text.setText(String.valueOf(mUserPara.LowFlowContinueTime));
                    LowFlowAlarm_Text.setText(String.valueOf(mUserPara.LowFlowAlarm));
                    break;

                case 13:
                    mUserPara.SetHighFlow(Int_Data);
                    HighFlowTime_Text.setText(String.valueOf(mUserPara.HighFlowContinueTime));
                    HighFlowAlarm_Text.setText(String.valueOf(mUserPara.HighFlowAlarm));
                    break;

                case 14:
                    mUserPara.SetReverseFlow(Int_Data);
                    ReverseFlowTime_Text.setText(String.valueOf(mUserPara.ReverseFlowContinueTime));
                    ReverseFlowAlarm_Text.setText(String.valueOf(mUserPara.ReverseFlowAlarm));
                    break;

                case 15:
                    mUserPara.SetVoltageAndBalance(Int_Data);
                    VoltLimit_Text.setText(String.valueOf(mUserPara.AlarmVolt));
                    CutOffTimeLength_Text.setText(String.valueOf(mUserPara.CutOffLength));
                    break;

                case 17:
                    mUserPara.SetP_Flow_Backup(Int_Data);
                    P_Flow_Backup_Text.setText(String.valueOf(mUserPara.P_Flow_Backup));
                    break;

                case 18:
                    mUserPara.SetR_Flow_Backup(Int_Data);
                    R_Flow_Backup_Text.setText(String.valueOf(mUserPara.R_Flow_Backup));
                    break;

                // All three pulse setters read the same int array, so GetPulse on write and these
                // setters on read must agree on where each value sits.
                case 16:
                    mUserPara.SetPulse(Int_Data);
                    // The pulse is shown as a float string, so a stored 1000 appears as "1000.0".
                    // Day and month are cast to int first and appear as whole numbers.
                    Pulse_Text.setText(String.valueOf(mUserPara.Pulse));

                    mUserPara.SetPulseDay(Int_Data);
                    Pulse_Text_Day.setText(String.valueOf((int) mUserPara.PulseDay));

                    mUserPara.SetPulseMonth(Int_Data);
                    Pulse_Text_MONTH.setText(String.valueOf((int) mUserPara.PulseMonth));
                    break;

                // Spinner positions come straight from the decoded values, so a value outside an
                // adapter's range would throw from setSelection into the catch below.
                case 19:
                    mUserPara.SetPara4(Int_Data);

                    MeterLongOrShortMessage_Text.setSelection(mUserPara.LongOrShortMessage);
                    // This reverses the +6 applied in Para4_Set: a stored 7 selects position 1.
                    MeterType_Text.setSelection(mUserPara.MeterType-6);
                    MeterRunMode_Text.setSelection(mUserPara.MeterRunningMode);
                    MeterAESEnable_Text.setSelection(mUserPara.MeterAES_Enable);

                    break;

                // ProductionTime is split at 0-4, 4-6 and 6-8, which is the same layout Para5_Set
                // builds. A string shorter than eight characters throws and ends in the catch.
                case 20:
                    mUserPara.SetPara5(Int_Data);
                    ProductionTime_Year.setText(mUserPara.ProductionTime.substring(0, 4));
                    ProductionTime_Month.setText(mUserPara.ProductionTime.substring(4, 6));
                    ProductionTime_Day.setText(mUserPara.ProductionTime.substring(6,8));
                    break;

                // The decoded AES key string is put back into the key field as is.
                case 8:
                    mUserPara.SetAESKey(Int_Data);
                    AESKey_Text.setText(mUserPara.AESKey);
                    break;
            }
        }catch (Exception e)
        {
            // Any decode or widget failure shows Action_Info9, which is separate from the
            // Action_Info2 used for input errors in onClick.
            e.printStackTrace();
            Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info9));
        }
    }
    
}
