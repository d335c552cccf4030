/*
 * Shows a tag's water-usage history in a list after a button press. Pressing the query button asks
 * MainActivity to read 14 blocks starting at address 0x21 and passes tagResultCallback, so the
 * reply arrives later and not as a return value. The callback forwards each reply as a Message to
 * TipsHandle on the main looper, where reads, writes and error codes become toast tips. A read
 * reply whose address is 0x21 then goes to HandResult, which decodes it into FlowRecord rows and
 * reloads historyAdapter. The adapter is created in initView, so replies are only shown after the
 * view has been built.
 */
package st.com.st25androiddemoapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.st.st25sdk.TagHelper;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Adapter.HistoryAdapter;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Listener.TagResultCallback;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.MessageBean.FlowRecord;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.TypeConversion;

/**
 * 应用界面：水表历史记录界面
 * 主要功能：执行每个水表协议的相关指令，读取用水历史数据
 */

public class HistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which stores the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private LinearLayout QueryHistory;
    private ListView History_ListView;
    private HistoryAdapter historyAdapter;

    /**
     * Factory that puts both strings in the arguments Bundle, so they are still there when the
     * system recreates the fragment and runs onCreate again.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor instead of
        // newInstance, so the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        History_ListView = view.findViewById(R.id.History_ListView);
        // One adapter per created view; HandResult clears and refills it on each reply, so the
        // ListView always shows the latest query only.
        historyAdapter = new HistoryAdapter(MainActivity.GetInstance());
        History_ListView.setAdapter(historyAdapter);
        view.findViewById(R.id.QueryHistory).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // 根据对应的点击事件执行相应的操作
        int Address = 0;
        int num = 0;
        // 读取历史用水量
        if (v.getId() == R.id.QueryHistory)
        {
            // 从地址0x21开始读取，数量为14
            Address = 33;
            // 33 is 0x21, the same address HandResult tests before filling the list, so changing
            // one means changing the other.
            num = 14;
        }
        SendCmd(false,Address,null,num);
    }

    /**
     * Forwards only the start address and block count to MainActivity; the data comes back through
     * tagResultCallback.OnRead and then TipsHandle.
     */
    private void SendCmd(boolean Multi,int ReadBlockAddress,int[] WritePara,int ReadBlockNumber)
    {
        // 向标签发送按地址连续读取的指令
        MainActivity.GetInstance().MultiReadByAddress(ReadBlockAddress,ReadBlockNumber,tagResultCallback);
    }

    // tagResultCallback中的OnRead回调函数会回到这里来，对应于Message.what== 0
    private void HandResult(int Address,byte[] data)
    {
        // 由于一个字节是8位对应的内容可能不止一个，现在将其每个字节都转化为整形数据，方便处理
        int[] Int_Data = TypeConversion.BytesToInts(data, 1);
        // Read replies for any other address are logged and tipped by the handler but leave the
        // list unchanged.
        if(Address == 0x21)
        {
            // Clearing first keeps a repeated query from appending a second set of rows.
            historyAdapter.clear();
            // 历史记录中有15条历史用水记录
            for(int i = 0; i < 15; i ++)
            {
                FlowRecord flowRecord = new FlowRecord();
                // The time column holds only the 1-based record position as text, "1" to "15".
                flowRecord.Time = String.valueOf(i+1);
                // Each record is four bytes in little-endian order: bytes 0x10, 0x27, 0x00, 0x00
                // give 16 + 39*256 = 10000.
                flowRecord.Flow = Int_Data[i * 4];
                flowRecord.Flow += Int_Data[i * 4 + 1] * 256;
                flowRecord.Flow += Int_Data[i * 4 + 2] * 256 * 256;
                flowRecord.Flow += Int_Data[i * 4 + 3] * 256 * 256 * 256;
                historyAdapter.add(flowRecord);
            }
        }
    }

    // 跟标签通讯指令的结果会在这个回调函数里，这里一般是由于安卓设备不能直接对UI操作文件的文本框之类的控件
    // 所以需要借助其他方法来发送或者接受Message来实现相关的效果
    // 在这个类中我们可以知道，发送0表示读取，发送1表示写入，发送2表示报错  发送3表示没有执行校验密码操作，发送4表示校验密码失败
    TagResultCallback tagResultCallback = new TagResultCallback() {
        @Override
        public void OnRead(boolean Result,int Address, byte[] data) {
            // The reply is posted to the main looper so HandResult can touch the adapter on the UI
            // thread; arg1 carries the address, obj the raw bytes.
            TipsHandle.obtainMessage(0,Address,0,data).sendToTarget();
        }

        @Override
        public void OnWrite(boolean Result,int Address, byte[] data) {
            TipsHandle.obtainMessage(1,Address,0,data).sendToTarget();
        }

        @Override
        public void OnError(int Code) {
            // The error code is used as msg.what as is, so codes 2, 3 and 4 pick the matching
            // handler cases and any other code shows nothing.
            TipsHandle.obtainMessage(Code).sendToTarget();
        }

        @Override
        public void OnSuccess(int Action, int Area,int PasswordNum, byte[] Data) {

        }

        @Override
        public void OnLock(TagHelper.ReadWriteProtection ReadWritePro, int Area, byte[] Data) {

        }

        @Override
        public void OnAllocation(byte End1, byte End2, byte End3) {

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
        // 第一个参数 消息要携带的信息：如  0 是读，1是写入   2是错误  3是没有校验密码 4是密码出错  第二个参数 使用Message的arg1字段，它可以携带少量的信息
        // 第三个参数 使用Message的arg2字段，第四个参数 Message的obj字段要发送给接收者的任意对象
    // sendToTarget() 发送一个消息。消息将被放置在消息队列的最后。当它到达队列的头部后，它将被传递到目标的Handler的handleMessage(message)方法，
    // 其中message参数就是目标消息。
    // 例如：我们在后台子线程中要更新UI，可以通过Handler(主线程)发送消息到主线程，然后子线程只需要调用Message的sendToTarget()方法，
    // 就可以将消息发送到主线程的消息队列中去，从而引发Handler(主线程)的handleMessage(message)的回调。
    Handler TipsHandle=new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            byte[] ResData;
            int Addr;
            switch(msg.what)
            {
                case 0:
                    ResData = (byte[]) msg.obj;
                    Addr=msg.arg1;
                    MyLog.d("读取数据", TypeConversion.bytes2HexString(ResData));
                    // The success tip is shown before the list is refilled.
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info3));
                    // 把数据处理到界面上
                    HandResult(Addr,ResData);
                    break;
                case 1:
                    ResData = (byte[]) msg.obj;
                    Addr=msg.arg1;
                    MyLog.d("写入数据",TypeConversion.bytes2HexString(ResData));
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info4));
                    break;
                case 2:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info5));
                    break;
                case 3:
                    Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info6));
                    break;
                case 4:
                    // Info.CheckPassword chooses which of two tips a failed-password code shows.
                    if(!Info.CheckPassword)
                    {
                        Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info7));
                    }else
                    {
                        Tips.ShowTips(MainActivity.GetInstance(),Tips.ShowString(MainActivity.GetInstance(),R.string.Action_Info8));
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });
}
