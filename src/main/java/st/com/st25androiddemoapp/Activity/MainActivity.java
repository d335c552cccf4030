/*
 * Runs the main screen: a tabbed ViewPager, labels for the tag name and UID, and a stream panel
 * that shows hex sent to or read from the tag. It also owns the NFC session with an ST25DV tag.
 * Foreground dispatch in onResume sends tag intents back to this activity, and TagDiscovery
 * reports the tag to onTagDiscoveryCompleted, which stores it and, half a second later through the
 * handler, presents a default password. Public tag methods store their arguments and the result
 * callback in shared fields, then start a myAsyncTask that reads those fields through the static
 * instance, calls the ST25DV SDK and reports to the callback. QR scanning and file picking pass
 * through permission checks before starting CaptureActivity or MyFilePickerActivity.
 */
package st.com.st25androiddemoapp.Activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.type5.STType5Tag;
import com.st.st25sdk.type5.st25dv.ST25DVTag;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import st.com.st25androiddemoapp.BuildConfig;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Enum.MyEnum;
import st.com.st25androiddemoapp.FilePicker.CallBack.ExeclReadCallBack;
import st.com.st25androiddemoapp.FilePicker.MyFilePickerActivity;
import st.com.st25androiddemoapp.FilePicker.filepicker.PickerManager;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;
import st.com.st25androiddemoapp.Listener.ScanCallback;
import st.com.st25androiddemoapp.Listener.SelectFileCallback;
import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.NFCManger.TagDiscovery;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.View.CommonAdapter;
import st.com.st25androiddemoapp.View.CommonUtils;
import st.com.st25androiddemoapp.View.DepthPageTransformer;
import st.com.st25androiddemoapp.View.TabPageIndicator;
import st.com.st25androiddemoapp.lib_zxing.activity.CaptureActivity;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.TypeConversion;
import st.com.st25androiddemoapp.tools.Util;

/**
 * Receives tag discovery results from TagDiscovery and permission results from EasyPermissions.
 * Every inner class reaches the request fields below through GetInstance, so they all act on
 * whatever activity onCreate last stored.
 */
public class MainActivity extends AppCompatActivity implements TagDiscovery.onTagDiscoveryCompletedListener, EasyPermissions.PermissionCallbacks {
    /**
     * Receives the outcome of the current tag request. Each public tag method replaces it, so only
     * the most recent caller hears back.
     */
    private TagResultCallback tagResultCallback;
    /**
     * Set by StartScan and used when a scan result arrives in onActivityResult.
     */
    private ScanCallback scanCallback;
    /**
     * Set by SelectFile and used by execlReadCallBack.onFileSelect, which reports the chosen file.
     */
    private SelectFileCallback selectFileCallback;
    /**
     * Request parameters read by myAsyncTask when it runs, not when it is queued. A second call
     * made before the task runs changes the values the first task uses.
     */
    private int TagAddress = 0,PasswordNum = 0,AreaNum = 0,TagAddress_Num = 0;
    /**
     * Area end values narrowed to byte by AllocationArea. Only the low 8 bits survive the cast:
     * 300 becomes 44, and 200 becomes -56 as a signed byte.
     */
    private byte  Area1End = 0,Area2End = 0,Area3End = 0;
    /**
     * Stays null until the first successful discovery and is replaced on every later one. While it
     * is null, instanceof fails in doInBackground, so requests end in OnError(2).
     */
    private NFCTag mNfcTag;
    private NfcAdapter mNfcAdapter;
    /**
     * Payload for writes, password operations and mailbox sends. MessageSend stores the caller's
     * array reference itself rather than a copy.
     */
    private byte[] WriteData;
    private ImageView StreamLine ;
    private LinearLayout StreamLinear ;
    private EditText StreamCode ;
    private TextView TagName,TagUID;
    /**
     * Protection level stored by LockArea and read by the LockArea branch of myAsyncTask.
     */
    private TagHelper.ReadWriteProtection protection;
    //获取实例
    public static MainActivity GetInstance() {
        // onCreate overwrites Instance with the activity the framework created, so once onCreate
        // has run this returns the running screen.
        if (Instance == null) {
            Instance = new MainActivity();
        }
        return Instance;
    }
    /**
     * Request codes let onPermissionsGranted, onPermissionsDenied and onActivityResult tell the
     * camera flow from the file flow. REQUEST_CODE marks the scanner result.
     */
    public static final int REQUEST_CAMERA_PERM = 101;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_CODE = 111;
    public static final int REQUEST_IMAGE = 112;
    private static MainActivity Instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Instance must be set before initView and initFragment run, because initViewPager passes
        // GetInstance() as the Context for the dp and sp conversions.
        Instance = this;
        initView();
        initFragment();
        // Returns null on devices without NFC, and onResume checks for that case.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    private void initView() {
        StreamCode = findViewById(R.id.StreamCode);
        TagName = findViewById(R.id.TagName);
        TagUID = findViewById(R.id.TagUID);
        StreamLinear = findViewById(R.id.StreamLinear);
        StreamLine = findViewById(R.id.StreamLine);
        // User, GUEST and Installer roles never see the stream panel. Any other role keeps the
        // visibility set in the layout.
        if(Info.Permission == MyEnum.UserPermission.User||Info.Permission == MyEnum.UserPermission.GUEST||Info.Permission == MyEnum.UserPermission.Installer){
            StreamLinear.setVisibility(View.GONE);
            StreamLine.setVisibility(View.GONE);
        }
    }

    private void initFragment() {
        initViewPager();
    }

    private void initViewPager() {

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        TabPageIndicator indicator = findViewById(R.id.Main_Title);
        ViewPager viewPager = findViewById(R.id.mainView);

        // The ViewPager uses support-library fragments, so the adapter is built from the support
        // FragmentManager.
        CommonAdapter adapter = new CommonAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(adapter);
        // Keeps pages up to six positions away attached, so switching tabs does not recreate their
        // fragments.
        viewPager.setOffscreenPageLimit(6);

         viewPager.setPageTransformer(true, new DepthPageTransformer());
        indicator.setViewPager(viewPager);
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_NOWEIGHT_NOEXPAND_SAME);

        indicator.setDividerColor(Color.parseColor("#00bbcf"));
        // Converts 10 dp into pixels for the current screen density.
        indicator.setDividerPadding(CommonUtils.dip2px(GetInstance(), 10));
        indicator.setIndicatorColor(Color.parseColor("#43A44b"));
        indicator.setTextColorSelected(Color.parseColor("#43A44b"));
        indicator.setTextColor(Color.parseColor("#797979"));

        // The indicator takes its text size in pixels, so 16 sp is converted using the device's
        // scale.
        indicator.setTextSize(CommonUtils.sp2px(GetInstance(), 16));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0 to 4 apply the same role rule as initView, and page 5 always hides the
                // stream panel. Any other index leaves visibility unchanged.
                switch (i){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Unlike initView, this also restores the panel for other roles, since an
                        // earlier visit to page 5 may have hidden it.
                        if(Info.Permission == MyEnum.UserPermission.User||Info.Permission == MyEnum.UserPermission.GUEST||Info.Permission == MyEnum.UserPermission.Installer){
                            StreamLinear.setVisibility(View.GONE);
                            StreamLine.setVisibility(View.GONE);
                        }else {
                            StreamLinear.setVisibility(View.VISIBLE);
                            StreamLine.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 5:
                            StreamLinear.setVisibility(View.GONE);
                            StreamLine.setVisibility(View.GONE);
                        break;
                }

            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }





    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch may only be active while the activity is in the foreground. This
        // call pairs with enableForegroundDispatch in onResume.
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No NFC hardware: a dialog explains this. In release builds the OK button closes the
        // activity; debug builds stay open so the UI can still be used.
        if (mNfcAdapter == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle(Tips.ShowString(GetInstance(),R.string.Main_Info5));
            // set dialog message
            alertDialogBuilder
                    .setMessage(Tips.ShowString(GetInstance(),R.string.Main_Info3))
                    .setCancelable(true)
                    .setPositiveButton(Tips.ShowString(GetInstance(),R.string.Main_Info4), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (!BuildConfig.DEBUG) {
                                finish();
                            }
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog =  alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } else {
            // The PendingIntent targets this same class with FLAG_ACTIVITY_SINGLE_TOP. A tag
            // tapped while the app is in front therefore reaches onNewIntent instead of starting a
            // new activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Null filters and tech lists make every discovered tag dispatch to this activity,
            // whatever its technology.
            IntentFilter[] nfcFilters = null;
            String[][] nfcTechLists = null;
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, nfcFilters, nfcTechLists);
        }

        /* If the app is started by an intent when an NFC tag is placed close to the phone
            we need to process it */
        Intent intent = getIntent();
        // getIntent returns the intent stored by onNewIntent, so a tag tapped while the app is
        // open is handled here as well as a tag that launched the app.
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
                    || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)
                    || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                Tag androidTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                if (androidTag != null) {
                    // Discovery runs asynchronously and reports back through
                    // onTagDiscoveryCompleted.
                    new TagDiscovery(this).execute(androidTag);
                }
                // Handled once: returning from the scanner, the picker or the settings does not
                // discover the same tag again.
                intent.setAction(null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, the onResume that follows would still read the old intent and miss
        // the new tag.
        setIntent(intent);
    }


    @Override
    public void onTagDiscoveryCompleted(NFCTag nfcTag, TagHelper.ProductID productID, STException exception) {
        // Any STException during discovery shows an error tip. mNfcTag keeps its previous value.
        if (exception != null) {
            // Tag discovery failed
            Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info6));
            return;
        }

        if (nfcTag != null) {
            // mNfcTag is stored before the name and UID are read, so it holds the new tag even if
            // getName or getUidString then throws.
            mNfcTag = nfcTag;
            try {
                String name = nfcTag.getName();
                TagName.setText(name);
                MyLog.d("name", name);

                String uidString = nfcTag.getUidString();
                TagUID.setText(uidString);
                MyLog.d("uidString", uidString);
                MyLog.d("memSizeInBytes", String.valueOf(nfcTag.getMemSizeInBytes()));
                // Message 4 runs AutoCheckPassword 500 ms later on the UI thread. It only runs
                // when the name and UID reads did not throw.
                handler.sendEmptyMessageDelayed(4,500);
            } catch (STException e) {
                e.printStackTrace();
                Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info7));
            }
        } else {
            Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info8));
        }
    }




    //读取
    public void ReadByAddress(int Address,TagResultCallback tagResult){
        // Stores the block address and callback, then starts a READ_BLOCK task. The data arrives
        // through tagResultCallback.OnRead.
        tagResultCallback = tagResult;
        TagAddress = Address;
        MyLog.d("读取测试","地址:" + Address);
        new myAsyncTask().execute(Action.READ_BLOCK);
    }
    //多block读取
    public void MultiReadByAddress(int Address,int Num,TagResultCallback tagResult){
        // Num is passed unchanged as the second argument of readMultipleBlock, starting at
        // Address.
        tagResultCallback = tagResult;
        TagAddress = Address;
        TagAddress_Num = Num;
        MyLog.d("多次读取测试","地址:" + Address + " 次数:" + Num);
        new myAsyncTask().execute(Action.Multi_READ_BLOCK);
    }
    //写入
    public void WriteByAddress(int Address,int[] data,TagResultCallback tagResult){
        tagResultCallback = tagResult;
        TagAddress = Address;
        // The int array is converted to bytes before the write. The stream panel shows this hex
        // before the task starts, so it appears even when the write then fails.
        WriteData = TypeConversion.IntsToBytes(data);
        MyLog.d("写入测试","地址:" + Address + "数据:" + TypeConversion.bytes2HexString(WriteData));
        StreamCode.setText(Tips.ShowString(GetInstance(),R.string.Main_Info9) + TypeConversion.bytes2HexString(WriteData));
        new myAsyncTask().execute(Action.WRITE_BLOCK);

    }
    //多block写入
    public void MultiWriteByAddress(int Address,int[] data,TagResultCallback tagResult){
        tagResultCallback = tagResult;
        TagAddress = Address;
        // The whole converted array goes to writeBlocks starting at Address.
        WriteData = TypeConversion.IntsToBytes(data);
        MyLog.d("写入测试","地址:" + Address + "数据:" + TypeConversion.bytes2HexString(WriteData));
        StreamCode.setText(Tips.ShowString(GetInstance(),R.string.Main_Info9) + TypeConversion.bytes2HexString(WriteData));
        new myAsyncTask().execute(Action.Multi_WRITE_BLOCK);
    }
    /*
     *
     *
     * 安全方面
     *
     *
     * **/
    //写入密码
    public void  WritePassword(int PasswordNumber,int[] data,TagResultCallback tagResult){
        tagResultCallback = tagResult;
        // PasswordNum selects which tag password the payload is written to. Success is reported as
        // OnSuccess with action code 1.
        PasswordNum = PasswordNumber;
        WriteData = TypeConversion.IntsToBytes(data);
        StreamCode.setText(Tips.ShowString(GetInstance(),R.string.Main_Info9) + TypeConversion.bytes2HexString(WriteData));
        new myAsyncTask().execute(Action.WRITE_PASSWORD);
    }
    //设置密码与区域对应关系
    public void SetAreaAndPassword(int Area,int PasswordNumber , TagResultCallback tagResult){
        // Maps an area to a password number on the tag. Success is reported as OnSuccess with
        // action code 2 and a null key.
        tagResultCallback = tagResult;
        PasswordNum = PasswordNumber;
        AreaNum = Area;
        new myAsyncTask().execute(Action.SetAreaPassword);
    }
    //校验密码
    public void CheckPassword(int PasswordNumber,int[] data , TagResultCallback tagResult){
        // Presents a password to the tag. Success is reported as OnSuccess with action code 0,
        // which AutoCheckPassword relies on.
        tagResultCallback = tagResult;
        PasswordNum = PasswordNumber;
        WriteData = TypeConversion.IntsToBytes(data);
        StreamCode.setText(Tips.ShowString(GetInstance(),R.string.Main_Info9) + TypeConversion.bytes2HexString(WriteData));
        new myAsyncTask().execute(Action.RF_PASS);
    }
    //上锁
    public void LockArea(int Area , TagHelper.ReadWriteProtection Protection , int[] data , TagResultCallback tagResult){
        // Only Area and Protection reach the tag. The outcome arrives through OnLock.
        tagResultCallback = tagResult;
        AreaNum = Area;
        protection = Protection;
        new myAsyncTask().execute(Action.LockArea);
    }
    //分区
    public void AllocationArea(int Area1,int Area2,int Area3,TagResultCallback tagResult){
        tagResultCallback = tagResult;
        // Each end value is cast to byte here and sent to setAreaEndValues in the same order.
        // OnAllocation echoes the same three bytes back.
        Area1End = (byte) Area1;
        Area2End = (byte) Area2;
        Area3End = (byte) Area3;
        new myAsyncTask().execute(Action.Allocation);
    }
    //发送
    public void MessageSend(byte[] data,TagResultCallback tagResult){
        tagResultCallback = tagResult;
        // The message length sent to the tag is WriteData.length.
        WriteData = data;
        new myAsyncTask().execute(Action.MessageSend);
    }
    //读取
    public void MessageRead(TagResultCallback tagResult){
        // Reads the mailbox length first, then the message. OnMessageRead only fires for lengths 1
        // to 49.
        tagResultCallback = tagResult;
        new myAsyncTask().execute(Action.MessageRead);
    }
    //开启
    public void MessageEnable(TagResultCallback tagResult){
        // Enables the mailbox. The result is only logged and no callback method is called.
        tagResultCallback = tagResult;
        new myAsyncTask().execute(Action.MessageEnable);
    }
    //查询
    public void MessageStatus(TagResultCallback tagResult){
        // Reads mailbox status. The result is only logged.
        tagResultCallback = tagResult;
        new myAsyncTask().execute(Action.QueryMessageStatus);
    }
    //更新
    public void MessageRefresh(TagResultCallback tagResult){
        // Resets the mailbox. The result is only logged.
        tagResultCallback = tagResult;
        new myAsyncTask().execute(Action.RefreshMessage);
    }







    /**
     * Runs one Action on the tag per instance. doInBackground runs on a worker thread and calls
     * tagResultCallback from there, so callback implementations must post UI work to the main
     * thread, as AutoTagResultCallback does through the handler. onPostExecute runs on the UI
     * thread and only updates the stream panel.
     */
    private class myAsyncTask extends AsyncTask<Action, Void, ActionStatus> {
        /**
         * Kept so onPostExecute knows which action produced the result.
         */
        Action mAction;
        /**
         * Holds the bytes from the latest read, for the stream panel.
         */
        byte[] mData;
        @Override
        protected ActionStatus doInBackground(Action... param) {
            // Only the four block read and write branches set ACTION_SUCCESSFUL. The other
            // branches report only through their callback, and onPostExecute has nothing to do for
            // them.
            ActionStatus result = ActionStatus.ACTION_FAILED;

            mAction = param[0];
            try {
                // instanceof is false both for a null tag and for any tag type other than
                // ST25DVTag, and both cases go to the not-supported branch.
                if (mNfcTag instanceof ST25DVTag) {
                    STType5Tag stType5Tag = (STType5Tag) mNfcTag;
                    ST25DVTag st25DVTag = (ST25DVTag) stType5Tag;

                    switch (mAction) {
                        case READ_BLOCK:
                            // The callback is invoked before result is set. If it throws an
                            // STException, the task reports OnError as well.
                            mData = st25DVTag.readSingleBlock(MainActivity.GetInstance().TagAddress);
                            MyLog.d("单次读取测试", TypeConversion.bytes2HexString(mData));
                            MainActivity.GetInstance().tagResultCallback.OnRead(true,MainActivity.GetInstance().TagAddress,mData);
                            result = ActionStatus.ACTION_SUCCESSFUL;
                            break;

                        case WRITE_BLOCK:
                            st25DVTag.writeSingleBlock(MainActivity.GetInstance().TagAddress, MainActivity.GetInstance().WriteData);
                            result = ActionStatus.ACTION_SUCCESSFUL;
                            MainActivity.GetInstance().tagResultCallback.OnWrite(true,MainActivity.GetInstance().TagAddress,MainActivity.GetInstance().WriteData);
                            break;
                        case Multi_READ_BLOCK:
                            // TagAddress_Num is read from this task's enclosing activity, not
                            // through GetInstance like the other fields.
                            mData = st25DVTag.readMultipleBlock(MainActivity.GetInstance().TagAddress,TagAddress_Num);
                            MyLog.d("多次读取测试", TagAddress_Num + "次读取:" + TypeConversion.bytes2HexString(mData));
                            MainActivity.GetInstance().tagResultCallback.OnRead(true,MainActivity.GetInstance().TagAddress,mData);
                            result = ActionStatus.ACTION_SUCCESSFUL;
                            break;
                        case Multi_WRITE_BLOCK:
                            st25DVTag.writeBlocks(MainActivity.GetInstance().TagAddress, MainActivity.GetInstance().WriteData);
                            MyLog.d("测试","多次写入");
                            result = ActionStatus.ACTION_SUCCESSFUL;
                            MainActivity.GetInstance().tagResultCallback.OnWrite(true,MainActivity.GetInstance().TagAddress,MainActivity.GetInstance().WriteData);
                            break;
                            //安全部分
                        case WRITE_PASSWORD:
                            // If writePassword throws, the callback is skipped and the catch block
                            // reports OnError instead.
                            st25DVTag.writePassword(MainActivity.GetInstance().PasswordNum, MainActivity.GetInstance().WriteData);
                            MainActivity.GetInstance().tagResultCallback.OnSuccess(1,0,MainActivity.GetInstance().PasswordNum,MainActivity.GetInstance().WriteData);
                            break;
                        case SetAreaPassword:
                            st25DVTag.setPasswordNumber( MainActivity.GetInstance().AreaNum, MainActivity.GetInstance().PasswordNum);
                            MainActivity.GetInstance().tagResultCallback.OnSuccess(2,MainActivity.GetInstance().AreaNum,MainActivity.GetInstance().PasswordNum,null);
                            break;
                        case RF_PASS:
                            st25DVTag.presentPassword(MainActivity.GetInstance().PasswordNum,MainActivity.GetInstance().WriteData );
                            MainActivity.GetInstance().tagResultCallback.OnSuccess(0,0,MainActivity.GetInstance().PasswordNum,MainActivity.GetInstance().WriteData);
                            break;
                        case LockArea:
                            st25DVTag.setReadWriteProtection( MainActivity.GetInstance().AreaNum, MainActivity.GetInstance().protection);
                            MainActivity.GetInstance().tagResultCallback.OnLock(MainActivity.GetInstance().protection,MainActivity.GetInstance().AreaNum,null);
                            break;
                        case Allocation:
                            // The tag receives the three byte values exactly as narrowed in
                            // AllocationArea.
                            st25DVTag.setAreaEndValues(MainActivity.GetInstance().Area1End ,MainActivity.GetInstance().Area2End, MainActivity.GetInstance().Area3End);
                            MainActivity.GetInstance().tagResultCallback.OnAllocation(MainActivity.GetInstance().Area1End ,MainActivity.GetInstance().Area2End, MainActivity.GetInstance().Area3End);
                            break;
                            //信箱
                        case MessageSend:
                            // Length and payload come from the same WriteData array.
                            st25DVTag.writeMailboxMessage(MainActivity.GetInstance().WriteData.length, MainActivity.GetInstance().WriteData);
                            MainActivity.GetInstance().tagResultCallback.OnMessageSend(true);
                            break;
                        case MessageRead:
                            int len = st25DVTag.readMailboxMessageLength();
                            MyLog.d("数据长度",len);
                            // Lengths of 0, or 50 and above, skip the read entirely. The caller
                            // gets no callback in that case.
                            if(len>0&&len<50){
                                // Reads len bytes starting at offset 0 of the mailbox.
                                mData = st25DVTag.readMailboxMessage(0,len);
                                MainActivity.GetInstance().tagResultCallback.OnMessageRead(true,mData);
                            }
                            break;
                        case MessageEnable:
                            st25DVTag.enableMailbox();
                            MyLog.d("开启信箱","正常");
                            break;
                        case QueryMessageStatus:
                            // The boolean argument is passed to the SDK as false. The outcome is
                            // only logged.
                            if(st25DVTag.isMailboxEnabled(false)){
                                MyLog.d("查询状态","正常");
                            }else {
                                MyLog.d("查询状态","异常");
                            }
                            break;
                        case RefreshMessage:
                            st25DVTag.resetMailbox();
                            MyLog.d("更新状态","正常");
                            break;
                    }

                } else {					//	NOT supported
                    result = ActionStatus.TAG_NOT_SUPPORTED;
                    MainActivity.GetInstance().tagResultCallback.OnError(2);
                }

            } catch (STException e) {
                // Error codes sent to OnError: 2 means the tag is not an ST25DVTag, 3 means the
                // tag left the field, 4 means any other STException. Only STException is caught
                // here.
                switch (e.getError()) {
                    case TAG_NOT_IN_THE_FIELD:
                        result = ActionStatus.TAG_NOT_IN_THE_FIELD;
                        MainActivity.GetInstance().tagResultCallback.OnError(3);

                        break;
                    default:
                        e.printStackTrace();
                        result = ActionStatus.ACTION_FAILED;
                        MainActivity.GetInstance().tagResultCallback.OnError(4);
                        break;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ActionStatus result) {
            // Runs on the UI thread after doInBackground returns. Only a successful single-block
            // or multi-block read changes the view.
            switch (result) {
                case ACTION_SUCCESSFUL:
                    switch (mAction){
                        case READ_BLOCK:
                        case Multi_READ_BLOCK:
                            // The first two characters of the hex string are dropped before it is
                            // shown in the stream panel.
                            StreamCode.setText(Tips.ShowString(GetInstance(),R.string.Main_Info10) + TypeConversion.bytes2HexString(mData).substring(2));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each constant selects one branch of the switch in doInBackground. The public method that
     * starts the task fills the fields that branch reads.
     */
    private enum Action{
        READ_BLOCK,			// read the single block
        WRITE_BLOCK,
        Multi_READ_BLOCK,
        Multi_WRITE_BLOCK,
        WRITE_PASSWORD,
        RF_PASS,
        LockArea,
        SetAreaPassword,
        Allocation,
        MessageSend,
        MessageRead,
        MessageEnable,
        QueryMessageStatus,
        RefreshMessage
    }

    /**
     * Result of a task, passed from doInBackground to onPostExecute.
     */
    enum ActionStatus {
        ACTION_SUCCESSFUL,
        ACTION_FAILED,
        TAG_NOT_IN_THE_FIELD,
        TAG_NOT_SUPPORTED
    }



    /**
     * Formats bytes as lowercase hex pairs separated by spaces and returns "" for null. A negative
     * byte gets 256 added: -1 becomes 255, which is "ff". Values up to 0x0F get a leading zero, so
     * 10 becomes "0a". Others print as is, so 0x3C becomes "3c".
     */
    public static String convertHexByteArrayToString(byte[] byteArrayToConvert) {
        if (byteArrayToConvert == null) {
            return "";
        }
        StringBuilder bld = new StringBuilder();
        for (byte aByte : byteArrayToConvert) {
            if(aByte<0){
                bld.append(Integer.toString(aByte + 256, 16) + " ");
            }
            else  if (aByte <= 0x0F){
                bld.append("0" + Integer.toString(aByte, 16) + " ");
            }
            else bld.append(Integer.toString(aByte, 16) + " ");
        }
        // Removes the space added after the last byte.
        bld.deleteCharAt(bld.length() - 1);
        return bld.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner result is handled here. The file picker reports through
        // execlReadCallBack instead.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // result_type 1 carries the decoded text in result_string. Type 2 shows a failure
                // tip. Any other type is ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    MyLog.d("二维码结果",result);
                    ShowScan_ID(result);

                } else if (bundle.getInt("result_type") == 2) {

                    Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info11));
                }
            }
        }
    }

    /**
     * 申请权限回调，在申请权限时的其他逻辑写在EasyPermission.PermissionCallbacks）
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // calls and runs any @AfterPermissionGranted method for the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 把申请权限的回调交由EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 当权限被成功申请的时候执行回调
     *
     * @param requestCode 权限请求的识别码
     * @param perms       申请成功的权限
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Calling the task again after a grant lets its hasPermissions check pass, so it now opens
        // the scanner or the picker.
        switch (requestCode) {
            case REQUEST_CAMERA_PERM:
                cameraTask();
                break;
            case REQUEST_READ_EXTERNAL_STORAGE:
                QuestFilePermission();
                break;
        }
    }

    /**
     * 当权限申请失败的时候执行的回调
     *
     * @param requestCode 权限请求的识别码
     * @param perms       申请失败的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 判断是否勾选禁止后不再询问
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Only a permanent denial shows the settings dialog. An ordinary denial does nothing,
            // and the user can try again later.
            switch (requestCode) {
                case REQUEST_CAMERA_PERM:
                    new AppSettingsDialog.Builder(this).setRationale(Tips.ShowString(GetInstance(),R.string.Main_Info12))
                            .setTitle(Tips.ShowString(GetInstance(),R.string.Main_Info13))
                            .setPositiveButton(Tips.ShowString(GetInstance(),R.string.Main_Info14))
                            .setNegativeButton(Tips.ShowString(GetInstance(),R.string.Main_Info15))
                            .setRequestCode(REQUEST_CAMERA_PERM)
                            .build()
                            .show();
                    break;
                case REQUEST_READ_EXTERNAL_STORAGE:
                    new AppSettingsDialog.Builder(this).setRationale(Tips.ShowString(GetInstance(),R.string.Main_Info12))
                            .setTitle(Tips.ShowString(GetInstance(),R.string.Main_Info13))
                            .setPositiveButton(Tips.ShowString(GetInstance(),R.string.Main_Info14))
                            .setNegativeButton(Tips.ShowString(GetInstance(),R.string.Main_Info15))
                            .setRequestCode(REQUEST_READ_EXTERNAL_STORAGE)
                            .build()
                            .show();
                    break;
            }
        }
    }



    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void cameraTask() {
        // With the camera permission, the scanner opens and its result comes back to
        // onActivityResult under REQUEST_CODE. Without it, the permission request reports back to
        // onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(getApplication(), CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);

        } else {
            EasyPermissions.requestPermissions(this,  Tips.ShowString(GetInstance(),R.string.Main_Info16),
                    REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    public void QuestFilePermission() {
        // Used before Android R. PickerManager is a shared singleton that the picker activity
        // reads, so the filter, callback and start folder are set before the activity starts.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Only files ending in .txt are listed.
            PickerManager.getInstance().FileFilter =  new String[]{".txt"};
            PickerManager.getInstance().execlReadCallBack = execlReadCallBack;
            PickerManager.getInstance().SetDefaultPath(GetPath());
            Intent intent = new Intent(getApplication(), MyFilePickerActivity.class);
            startActivityForResult(intent, REQUEST_READ_EXTERNAL_STORAGE);

        } else {
            EasyPermissions.requestPermissions(this, Tips.ShowString(GetInstance(),R.string.Main_Info16),
                    REQUEST_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    //获取路径
    private String  GetPath(){
        // Reads the saved start folder from the "PATH" preferences and returns "" when none has
        // been saved.
        SharedPreferences sp = GetInstance().getSharedPreferences("PATH", MODE_PRIVATE);
        String path = sp.getString("PATH", "");
        return path;

    }

    /**
     * Handed to PickerManager before the picker starts. Only onFileSelect has any effect.
     */
    ExeclReadCallBack execlReadCallBack = new ExeclReadCallBack() {
        @Override
        public void onStartRead(String name) {

        }

        @Override
        public void onFileSelect( ArrayList<FileEntity> list) {
           // Only the first selected file's name and path are passed to the callback stored by
           // SelectFile.
           selectFileCallback.onResult(list.get(0).getFile().getName(),list.get(0).getFile().getPath());
        }

        @Override
        public void onSelectPath(String path, String name) {

        }

        @Override
        public void onWriteResult(boolean success) {

        }
    };



    //返回扫描结果
    private void ShowScan_ID(String res){
        // With no callback registered by StartScan, the scan result is dropped.
        if(scanCallback != null){
            scanCallback.OnResult(res);
        }

    }
    //开始扫描
    public void StartScan(ScanCallback callback){
        // The callback is stored before cameraTask runs, so it is in place whether the scanner
        // opens now or after a permission grant.
        this.scanCallback = callback;
        cameraTask();
    }

    //选择文件
    public void SelectFile(SelectFileCallback callback){
        this.selectFileCallback  = callback;
        // From Android R on, file access uses MANAGE_EXTERNAL_STORAGE through XXPermissions.
        // Earlier versions request READ_EXTERNAL_STORAGE through EasyPermissions.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            requestPermission();
        }else {
            QuestFilePermission();
        }


    }

    //授权
    public void requestPermission() {
        XXPermissions.with(this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted. The picker
                        // setup then matches QuestFilePermission.
                        if (all) {
                            PickerManager.getInstance().FileFilter =  new String[]{".txt"};
                            PickerManager.getInstance().execlReadCallBack = execlReadCallBack;
                            PickerManager.getInstance().SetDefaultPath(GetPath());
                            Intent intent = new Intent(getApplication(), MyFilePickerActivity.class);
                            startActivityForResult(intent, REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never marks a permanent denial, so the only route left is the app's
                        // permission settings page.
                        if (never) {
                            MyLog.d("测试", "被永久拒绝授权，请手动授予存储权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        } else {
                            MyLog.d("测试", "获取存储权限失败");
                        }
                    }
                });
    }


    


    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * 0 and 1 show the tips for password success and failure, 2 shows a one-second tip, and 4 runs
     * the automatic password check.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info17));
                    break;
                case 1:
                    Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info18));
                    break;
                case 2:
                    Tips.ShowTips(GetInstance(),Tips.ShowString(GetInstance(),R.string.Main_Info19),1000);
                    break;
                // Case 4 runs on into default, which only breaks.
                case 4:
                AutoCheckPassword();
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run too; that method does nothing here.
            return false;
        }
    });

    /**
     * Users other than Admin present password number 1 as eight zero bytes. Admin skips this and
     * only gets message 2. Info.CheckPassword is cleared here before the task starts and becomes
     * true only in AutoTagResultCallback.OnSuccess, so a true value means this presentation
     * succeeded.
     */
    private void AutoCheckPassword(){
        Info.CheckPassword=false;
        if(Info.Permission != MyEnum.UserPermission.Admin){
            CheckPassword(1,GetPassword("00000000"),AutoTagResultCallback);
        }else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Takes the value returned by Util.RepairPara for 16 characters and parses it as eight
     * two-character hex pairs. For example, "0011223344556677" gives {0, 17, 34, 51, 68, 85, 102,
     * 119}. A non-hex pair throws NumberFormatException from parseInt.
     */
    public int[] GetPassword(String password){
        int[] data = new int[8];
        password = Util.RepairPara(password,16);
        for(int i = 0; i<8 ; i++){
            data[i] = Integer.parseInt(password.substring(i*2,(i+1)*2),16);
        }
        return data;
    }




    /**
     * Used only by AutoCheckPassword. Its methods run on the task's worker thread, so they only
     * post handler messages and set a flag; they never touch views.
     */
    TagResultCallback AutoTagResultCallback = new TagResultCallback() {
        @Override
        public void OnRead(boolean status, int Address, byte[] Read) {

        }

        @Override
        public void OnWrite(boolean status, int Address, byte[] Data) {

        }

        @Override
        public void OnError(int code) {
            // Any failure code, whether 2, 3 or 4, produces the same failure tip.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void OnSuccess(int action, int Area, int PasswordNum, byte[] key) {
            handler.sendEmptyMessage(0);
            // Info.CheckPassword becomes true only here, after presentPassword returned without an
            // exception.
            Info.CheckPassword=true;
        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection protection, int Area, byte[] data) {

        }

        @Override
        public void OnAllocation(byte Area1End, byte Area2End, byte Area3End) {

        }

        @Override
        public void OnMessageSend(boolean status) {

        }

        @Override
        public void OnMessageRead(boolean status, byte[] data) {

        }
    };



}
