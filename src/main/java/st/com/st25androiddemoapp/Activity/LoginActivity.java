/*
 * Shows the sign-in screen. The name and password fields are filled from saved preferences, and
 * the xUtils library and a logcat helper are started. Pressing login copies the typed values into
 * the static Info fields and checks them against the account pairs in Manfacturer, which sets
 * Info.Permission. On a match the values are saved, MainActivity opens and this screen closes. A
 * text view also offers to share a log file through Util, and shows a tip when there is none.
 */
package st.com.st25androiddemoapp.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.xutils.x;

import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Configuration.Manfacturer;
import st.com.st25androiddemoapp.Enum.MyEnum;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.tools.Tips;
import st.com.st25androiddemoapp.tools.Util;
import st.com.st25androiddemoapp.tools.VersionUtil;

public class LoginActivity extends AppCompatActivity {

    private TextView Version;
    private EditText User_Name;
    private EditText User_Password;
    private TextView error_share;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initLogger();
    }

    private void initView(){
        User_Name = findViewById(R.id.User_Name);
        User_Password = findViewById(R.id.User_Password);
        //Version
        Version = findViewById(R.id.Version);
        //获取当前版本号
        String Show_Version = "V" + VersionUtil.getVersionName(this);
        // The text is the version name with a V in front, so a version name of 1.3.13 shows as
        // V1.3.13.
        Version.setText(Show_Version);
        //获取存储的账号
        User_Name.setText(GetName());
        User_Password.setText(GetPassword());
        //app文件分享
        error_share = findViewById(R.id.error_share);
        error_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util mUtil = new Util();
                // share_error_file returns false when it has nothing to share, and only then is
                // the tip shown.
                if(!mUtil.share_error_file(LoginActivity.this)){
                    Tips.ShowTips(LoginActivity.this, "没有可以获取的日志文件");
                }
            }
        });
    }

    /**
     * xUtils is started with debug off and the logcat helper is started on every branch. The
     * version checks only decide what is logged and, on Android 11 or newer without all-files
     * access, whether the settings page is opened first.
     */
    private void initLogger(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //android 10之后
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //android 11之后
                if (Environment.isExternalStorageManager()) {
                    LogcatHelper.printLog("MANAGE_EXTERNAL_STORAGE","Android VERSION  R OR ABOVE，HAVE MANAGE_EXTERNAL_STORAGE GRANTED!");
                    x.Ext.init(getApplication());
                    x.Ext.setDebug(false);
                    LogcatHelper.getInstance(this).start();
                    //有权限了
                } else {
                    Toast.makeText(this, "Android VERSION  R OR ABOVE，NO MANAGE_EXTERNAL_STORAGE GRANTED!", Toast.LENGTH_LONG).show();
                    LogcatHelper.printLog("MANAGE_EXTERNAL_STORAGE","Android VERSION  R OR ABOVE，NO MANAGE_EXTERNAL_STORAGE GRANTED!");
                    // The settings page for this package opens with request code 111. Setup then
                    // goes on at once in the lines below, without waiting for the user's choice.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivityForResult(intent, 111);
                    LogcatHelper.printLog("MANAGE_EXTERNAL_STORAGE","Android VERSION  R OR ABOVE，HAVE MANAGE_EXTERNAL_STORAGE GRANTED!");
                    x.Ext.init(getApplication());
                    x.Ext.setDebug(false);
                    LogcatHelper.getInstance(this).start();
                    //跳转到设置界面去设置
                }
            } else {
                //android 10 之后，但是是低于android 11
                LogcatHelper.printLog("MANAGE_EXTERNAL_STORAGE","Android VERSION  R OR ABOVE，HAVE MANAGE_EXTERNAL_STORAGE GRANTED!");
                x.Ext.init(getApplication());
                x.Ext.setDebug(false);
                LogcatHelper.getInstance(this).start();
            }
        } else {
            LogcatHelper.printLog("MANAGE_EXTERNAL_STORAGE","Android VERSION  R OR ABOVE，HAVE MANAGE_EXTERNAL_STORAGE GRANTED!");
            x.Ext.init(getApplication());
            x.Ext.setDebug(false);
            LogcatHelper.getInstance(this).start();
        }
    }

    //登入按键
    public void Login(View Button){
        // Order matters: Login_Check reads the Info fields that GetUserInfo fills. The values are
        // saved and MainActivity opened only on a match, so a failed check does nothing visible.
        GetUserInfo();
        if(Login_Check()){
            StorageUseInfo(Info.Login_Name,Info.Login_Password);
            StartActivity();
        }
    }

    private void GetUserInfo(){
        // The typed text goes into the shared static Info fields, which is where Login_Check reads
        // it.
        Info.Login_Name = User_Name.getText().toString();
        Info.Login_Password = User_Password.getText().toString();
    }

    //检查
    private boolean Login_Check(){
        // Both values are upper-cased before comparison, so the typed case does not matter as long
        // as the account constants are upper case. For example, a name typed in lower case becomes
        // upper case and can still equal an account name. The pairs are tried in order, and the
        // first match sets Info.Permission.
        String LocalName = Info.Login_Name.toUpperCase();
        String LocalPassword = Info.Login_Password.toUpperCase();

        if(LocalName.equals(Manfacturer.User_Account_Name) && LocalPassword.equals(Manfacturer.User_Account_Password)){
            Info.Permission = MyEnum.UserPermission.User;
            return true;
        }else if(LocalName.equals(Manfacturer.Admin_Account_Name) && LocalPassword.equals(Manfacturer.Admin_Account_Password)){
            Info.Permission = MyEnum.UserPermission.Admin;
            return true;
        }else if(LocalName.equals(Manfacturer.OPERATOR_Account_Name) && LocalPassword.equals(Manfacturer.OPERATOR_Account_Password)){
            Info.Permission = MyEnum.UserPermission.OPERATOR;
            return true;
        }else if(LocalName.equals(Manfacturer.GUEST_Account_Name) && LocalPassword.equals(Manfacturer.GUEST_Account_Password)) {
            Info.Permission = MyEnum.UserPermission.GUEST;
            return true;
        }else if(LocalName.equals(Manfacturer.INSTALLER_Account_Name) && LocalPassword.equals(Manfacturer.INSTALLER_Account_Password)) {
            Info.Permission = MyEnum.UserPermission.Installer;
            return true;
        }
        // No pair matched, so Info.Permission keeps its previous value and false stops the login.
        return false;
    }

    //跳转页面
    private void StartActivity(){
        Intent MainIntent = new Intent(this,MainActivity.class);
        startActivity(MainIntent);
        // Finishing removes the login screen from the back stack, so going back from MainActivity
        // does not return here.
        finish();
    }

    //存储信息
    private void StorageUseInfo(String Name,String Password){
        // This writes to the private preferences file named Info, the same one GetName and
        // GetPassword read.
        SharedPreferences sharedPreferences = getSharedPreferences("Info", Context.MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserName",Name);
        editor.putString("UserPassword",Password);
        // apply() saves in the background without blocking the UI thread.
        editor.apply();
    }

    //获取存储信息
    private String GetName(){
        SharedPreferences sharedPreferences = getSharedPreferences("Info", Context.MODE_PRIVATE);
        // An empty string is returned when no name has been saved yet.
        return sharedPreferences.getString("UserName","");
    }
    private String GetPassword(){
        SharedPreferences sharedPreferences = getSharedPreferences("Info", Context.MODE_PRIVATE);
        // An empty string is returned when no password has been saved yet.
        return sharedPreferences.getString("UserPassword","");
    }

}
