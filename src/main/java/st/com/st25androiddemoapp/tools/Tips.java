package st.com.st25androiddemoapp.tools;

import android.content.Context;
import android.widget.Toast;

public class Tips {

    public static void ShowTips(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Toasts have two lengths: up to 2 s is the short one. */
    public static void ShowTips(Context context, String text, int milliseconds) {
        Toast.makeText(context, text, milliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static String ShowString(Context context, int id) {
        return context.getString(id);
    }
}
