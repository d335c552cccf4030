package st.com.st25androiddemoapp.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetTime {

    /** Today as yyyy-MM-dd. */
    public static String GetData() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Now as HH:mm:ss. */
    public static String GetNowTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }
}
