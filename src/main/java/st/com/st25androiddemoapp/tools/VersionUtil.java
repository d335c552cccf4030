package st.com.st25androiddemoapp.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /** The versionName of the installed package, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
