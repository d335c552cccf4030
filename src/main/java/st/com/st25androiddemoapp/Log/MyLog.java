/*
 * Wraps android.util.Log so that every call is dropped when the static Debug flag is false. The
 * int, float and double overloads format the number into text first.
 */
package st.com.st25androiddemoapp.Log;

import android.util.Log;

public class MyLog {

    /**
     * Public and mutable; any code can switch all logging through this class on or off at once.
     */
    public static boolean Debug = true;

    public static void v(String TAG, String info) {
        if (Debug) {
            Log.v(TAG, info);
        }
    }

    public static void d(String TAG, String info) {
        if (Debug) {
            Log.d(TAG, info);
        }
    }

    public static void d(String TAG, int info) {
        if (Debug) {
            Log.d(TAG, String.format("%d", info));
        }
    }

    public static void d(String TAG, float info) {
        if (Debug) {
            // "%f" prints six decimals, so 1.5f is logged as "1.500000".
            Log.d(TAG, String.format("%f", info));
        }
    }

    public static void d(String TAG, double info) {
        if (Debug) {
            Log.d(TAG, String.format("%f", info));
        }
    }

    public static void i(String TAG, String info) {
        if (Debug) {
            Log.i(TAG, info);
        }
    }

    public static void w(String TAG, String info) {
        if (Debug) {
            Log.w(TAG, info);
        }
    }

    public static void w(String TAG, String info, Exception e) {
        if (Debug) {
            Log.w(TAG, info, e);
        }
    }

    public static void e(String TAG, String info) {
        if (Debug) {
            Log.e(TAG, info);
        }
    }

    public static void e(String TAG, String info,Exception e) {
        if (Debug) {
            Log.e(TAG, info,e);
        }
    }
}
