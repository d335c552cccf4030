/*
 * Text watcher that clamps a numeric field to the range 1..max. Empty text is left alone, zero is
 * replaced by the fallback text, and a value over max is replaced by max. In day mode, max is
 * recomputed from the current year and month fields through GetMaxDay before each check. The
 * mWasEdited flag absorbs the nested call that the final replace triggers.
 */
package st.com.st25androiddemoapp.Listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/*
 *      检验EditText输入量
 **/
public class EditDateListener implements TextWatcher {

    private boolean mWasEdited = false;
    private int max = 0;
    private boolean isDay = false;//是否是天的检测
    private String fallback = "01";
    /**
     * Set only by the day-mode constructor; read only when isDay is true.
     */
    private EditText year, month;
    private DayChangListener dayChangListener;


    public EditDateListener(int max, String fallback) {
        this.max = max;
        this.fallback = fallback;
    }

    public EditDateListener(int max, boolean isDay, EditText year, EditText month, String fallback) {
        this.isDay = isDay;
        this.max = max;
        this.fallback = fallback;
        this.year = year;
        this.month = month;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The replace at the end calls afterTextChanged again; this flag makes that nested call
        // return without reprocessing.
        if (mWasEdited) {
            mWasEdited = false;
            return;
        }
        mWasEdited = true;

        if (s.toString()
                .equals("")) {
            mWasEdited = false;
            return;
        }

        String num = s.toString();
        // For example "00" becomes the fallback, "01" by default.
        if (Integer.parseInt(num, 10) == 0) {
            num = fallback;
        }

        if (isDay)
            max = GetMaxDay(year.getText()
                    .toString(), month.getText()
                    .toString());

        int value = Integer.parseInt(num, 10);
        if (value > max) {
            // For example, with max 12, typing "15" leaves "12".
            num = String.valueOf(max);
        }
        s.replace(0, s.length(), num);
    }

    private int GetMaxDay(String year, String month) {

        int max = 0;
        // With no month chosen, the largest length of any month is used.
        if (month.equals("")) {
            return 31;
        }
        int n1 = Integer.parseInt(month, 10);
        switch (n1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                max = 31;
                break;
            case 2:
                // With no year chosen, February is assumed not to be a leap month.
                if (year.equals("")) {
                    return 28;
                }
                int n2 = Integer.parseInt(year, 10);
                // Century years are leap only when divisible by 400; other years are leap when
                // divisible by 4.
                if (n2 % 100 == 0) {
                    if (n2 % 400 == 0) {
                        max = 29;
                    } else
                        max = 28;
                } else {
                    if (n2 % 4 == 0 && n2 % 100 != 0) {
                        max = 29;
                    } else
                        max = 28;
                }

                break;
            case 4:
            case 6:
            case 9:
            case 11:
                max = 30;
                break;
            // A month outside 1..12 leaves max at 0, so any positive day is replaced by "0".
            default:
                break;
        }

        return max;
    }

}
