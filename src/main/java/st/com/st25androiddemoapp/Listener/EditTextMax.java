package st.com.st25androiddemoapp.Listener;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Log.MyLog;
import st.com.st25androiddemoapp.R;
import st.com.st25androiddemoapp.tools.Tips;

/*
*       设置EditText最大数限值
**/
public class EditTextMax  implements TextWatcher {

    /**
     * True while the listener's own replace is pending; the nested call that replace makes clears
     * it and returns at once.
     */
    private boolean mWasEdited = false;
    private float min = 0, max = 0;
    private boolean isMin = false, isMax = false, isFloat = false;
    private int amp = 0 ;

    public EditTextMax(int max) {
        this.max = max;
        isMax = true;
    }

    /**
     * Both bounds apply; the min check runs first, and its result is then checked against max.
     */
    public EditTextMax(int min, int max) {
        this.max = max;
        this.min = min;
        isMax = true;
        isMin = true;
    }


    /**
     * 只有小数的限制
     */
    public EditTextMax(int max, boolean isFloat, int amp) {
        this.isFloat = isFloat;
        this.max = max;
        isMax = true;
        this.amp = amp ;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        MyLog.d("测试", s.toString());

        if (!isFloat) {
            // Toggle guard: the replace at the end re-enters, and that nested call returns at
            // once.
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
            try {
                if (isMin) {
                    float val = Integer.parseInt(num, 10);
                    if (val < min) {
                        // keep integer text so the following parse does not fail
                        num = String.valueOf((int) min);
                    }
                }
                if (isMax) {
                    float val = Integer.parseInt(num, 10);
                    if (val > max) {
                        num = String.valueOf((int) max);
                    }
                }
            } catch (NumberFormatException e) {
                // Text that is not an int, such as ten or more digits, stays as it is, with a tip.
                mWasEdited = false;
                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
                return;
            }
            s.replace(0, s.length(), num);
        } else {

            try {
                // The replace below re-enters, and that nested call returns at once.
                if (mWasEdited) {
                    mWasEdited = false ;
                    return ;
                }

                if (s.toString()
                        .equals("")) {
                    return;
                }

                String num = s.toString();
                if (isMax) {
                    if (Float.parseFloat(num) > max) {
                        // Over-limit values are written with three decimals and a decimal point,
                        // e.g. max 5 gives "5.000", whatever the device's locale.
                        num = String.format(Locale.ROOT, "%.3f", max);
                    }
                }
                mWasEdited = true;
                s.replace(0, s.length(), num);
            } catch (Exception e) {
                Tips.ShowTips(MainActivity.GetInstance(), Tips.ShowString(MainActivity.GetInstance(), R.string.Action_Info2));
            }
        }

    }




}
