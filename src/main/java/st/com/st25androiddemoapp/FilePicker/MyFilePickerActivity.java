/*
 * Shows a file-browsing fragment and hands the picked files to the callback kept in the
 * PickerManager singleton. On create, the manager's shared files list is cleared and a
 * FileAllFragment using the manager's filter is added. Confirm reads that same list from the
 * manager and passes it to execlReadCallBack.onFileSelect while a loading dialog shows. Back just
 * closes the screen.
 */
package st.com.st25androiddemoapp.FilePicker;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import st.com.st25androiddemoapp.FilePicker.CallBack.ExeclReadCallBack;
import st.com.st25androiddemoapp.FilePicker.Loading.MyLoading;
import st.com.st25androiddemoapp.FilePicker.filepicker.FileAllFragment;
import st.com.st25androiddemoapp.FilePicker.filepicker.PickerManager;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;
import st.com.st25androiddemoapp.R;

public class MyFilePickerActivity extends AppCompatActivity {
    private ImageView Back;
    private TextView Title;
    private TextView Confirm;

    /**
     * Set at the end of onCreate to the screen just created, and handed out by getInstance.
     */
    private static MyFilePickerActivity Instance = null;
    ArrayList<FileEntity> list;
    ExeclReadCallBack execlReadCallBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file_picker);
        initView();
        initFragment();
        Instance = this;
    }

    private void initView() {
        Confirm = findViewById(R.id.tv_Confirm);
        Title = findViewById(R.id.FilePickerTitle);
        Back = findViewById(R.id.PickerFileBack);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty selection makes the button do nothing. Otherwise the callback
                // gets the manager's files and a loading dialog is shown, which this class does
                // not dismiss.
                list = PickerManager.getInstance().files;
                //返回空表
                if(list == null){
                    return;
                }else if(list.size() == 0){
                    return;
                }else{
                    PickerManager.getInstance().execlReadCallBack.onFileSelect(PickerManager.getInstance().files);
                    MyLoading mLoading = new MyLoading(getString(R.string.file_info4));
                    mLoading.show(getSupportFragmentManager(),"ExeclRead");
                }
            }
        });
    }

    private void initFragment() {
        // Clearing first drops any selection left in the singleton from an earlier visit, before
        // the new fragment lists files.
        PickerManager.getInstance().files.clear();
        FragmentTransaction mCurTransaction = getSupportFragmentManager().beginTransaction();
        FileAllFragment mFileAllFragment = new FileAllFragment(PickerManager.getInstance().FileFilter);
        mCurTransaction.add(R.id.FileView, mFileAllFragment);
        mCurTransaction.commit();
    }

    /**
     * Returns the stored screen. When none exists yet, it returns a new object made with the
     * constructor rather than a screen started by the system.
     */
    public static MyFilePickerActivity getInstance(){
        if(Instance == null){
            Instance = new MyFilePickerActivity();
        }
        return Instance;
    }

}
