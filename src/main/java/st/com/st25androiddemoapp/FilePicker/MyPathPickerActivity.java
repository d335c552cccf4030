/*
 * Lets the user choose a folder in a PathAllFragment and type an output file name. Both are then
 * handed to the callback kept in PickerManager while a loading dialog shows. The name field is
 * prefilled from the manager's OutFileName when that is not empty. The screen and its name field
 * are held in static fields so SetFileName can change the name from outside.
 */
package st.com.st25androiddemoapp.FilePicker;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import st.com.st25androiddemoapp.FilePicker.Loading.MyLoading;
import st.com.st25androiddemoapp.FilePicker.filepicker.PickerManager;
import st.com.st25androiddemoapp.R;

public class MyPathPickerActivity extends AppCompatActivity {
    private ImageView Back;
    private TextView Confirm;
    private static EditText FileName;

    PathAllFragment mPathAllFragment;

    private String Path = "";
    private String Name = "";
    private static MyPathPickerActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_path_picker);
        initView();
        initFragment();
        Instance = this;
    }

    private void initView() {
        Confirm = findViewById(R.id.tv_Confirm);
        FileName =  findViewById(R.id.ExeclName);
        // An empty OutFileName leaves the layout's own text in place.
        if(!(PickerManager.getInstance().OutFileName).equals(""))
            FileName.setText(PickerManager.getInstance().OutFileName);
        Back = findViewById(R.id.PickerPathBack);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Path is whatever folder the fragment currently holds. Only an empty name stops
                // the export, and the dialog is shown before the callback runs.
                Path = mPathAllFragment.getmPath();
                Name = FileName.getText().toString();
                if(Name.equals("")){
                    return;
                }
                MyLoading myLoading = new MyLoading("导出文件中...");
                myLoading.show(getSupportFragmentManager() , "WriteLoading");
                //返回给上一层
                PickerManager.getInstance().execlReadCallBack.onSelectPath(Path , Name);
            }
        });
    }

    private void initFragment() {
        FragmentTransaction mCurTransaction = getSupportFragmentManager().beginTransaction();
        mPathAllFragment = new PathAllFragment(PickerManager.getInstance().FileFilter);
        mCurTransaction.add(R.id.FileView, mPathAllFragment);
        mCurTransaction.commit();
    }

    /** The closed screen and its views are not kept. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check matters when a newer screen has already replaced Instance: closing the older
        // screen must not clear the newer screen's field.
        if (Instance == this) {
            Instance = null;
            FileName = null;
        }
    }

    /**
     * Writes to the field found by the most recent onCreate, so it only works while this screen
     * is open.
     */
    public static void SetFileName(String fileName){
        FileName.setText(fileName);
    }

    /**
     * Same pattern as the file picker: returns the stored screen, or a constructor-made object
     * when none exists.
     */
    public static MyPathPickerActivity getInstance(){
        if(Instance == null){
            Instance = new MyPathPickerActivity();
        }
        return Instance;
    }



}
