/*
 * Formats typed text as a time, HH:mm:ss. It uppercases the text, strips "-" and ":", and splits
 * the remaining characters into hour, minute and second pairs. It clamps these to 23, 59 and 59,
 * then puts colons back between pairs.
 */
package st.com.st25androiddemoapp.Listener;

import android.text.Editable;
import android.text.TextWatcher;

/*
 *      检验EditText输入量
 **/
public class EditTextListener implements TextWatcher {

    private boolean mWasEdited = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Skips the nested call caused by the replace at the end of this method.
        if (mWasEdited) {
            mWasEdited = false;
            return;
        }
        mWasEdited = true;
        String str = s.toString();
        str = str.toUpperCase();
        str = str.replace("-", "");
        str = str.replace(":", "");
        String mhour = "";
        String mmin = "";
        String msec = "";
        int len = str.length();
        if (len == 0) {
        } else if (len == 1 || len == 2) {
            mhour = str;
        } else if (len == 3 || len == 4) {
            mhour = str.substring(0, 2);
            mmin = str.substring(2);
        } else {
            mhour = str.substring(0, 2);
            mmin = str.substring(2, 4);
            // Seconds take everything past the fourth character; the loop below later cuts the
            // result to six characters.
            msec = str.substring(4);
        }

        if (!mhour.equals("")) {
            if (Integer.parseInt(mhour) > 23) {
                mhour = "23";
            }
        }
        if (!mmin.equals("")) {
            if (Integer.parseInt(mmin) > 59) {
                mmin = "59";
            }
        }
        if (!msec.equals("")) {
            if (Integer.parseInt(msec) > 59) {
                msec = "59";
            }
        }

        String mstr = mhour + mmin + msec;
        StringBuilder sb0 = new StringBuilder();
        // A colon follows each odd index unless that character is the last one or the sixth. For
        // example, "2599" becomes "23:59" and "12345" becomes "12:34:5".
        for (int i = 0; i < mstr.length() && i < 6; i++) {
            sb0.append(mstr.charAt(i));
            if (i % 2 != 0 && i != mstr.length() - 1 && i != 5) {
                sb0.append(":");
            }
        }
        s.replace(0, s.length(), sb0.toString());
    }

}
