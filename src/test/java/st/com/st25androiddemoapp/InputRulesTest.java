/*
 * Exercises, under Robolectric, the watchers that clamp typed numbers and dates, the hex-to-number
 * helpers of two fragments, and the history list adapter. Two helpers attach a watcher to a fresh
 * EditText and read back what it left after setText, so each assertion pairs typed input with the
 * corrected text. The only shared state one test touches is the default Locale, which it swaps and
 * restores.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Adapter.HistoryAdapter;
import st.com.st25androiddemoapp.Fragment.PasswordFragment;
import st.com.st25androiddemoapp.Fragment.RapidConfigFragment;
import st.com.st25androiddemoapp.Listener.EditDateListener;
import st.com.st25androiddemoapp.Listener.EditTextMax;
import st.com.st25androiddemoapp.MessageBean.FlowRecord;

/** The input listeners, the pages' text conversions and the history list. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    /**
     * Builds an EditText on the application context with the watcher already registered, so every
     * later setText passes through it.
     */
    private static EditText field(TextWatcher watcher) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(watcher);
        return field;
    }

    /**
     * Reading the text right after setText shows the watcher's correction, because TextWatcher
     * callbacks run inside setText.
     */
    private static String typed(EditText field, String text) {
        field.setText(text);
        return field.getText().toString();
    }

    @Test
    public void editTextMaxClampsToItsBounds() {
        // its tips show on the main screen
        Robolectric.buildActivity(MainActivity.class).setup();
        // A single bound of 59: input above it becomes 59, input at or below it stays.
        EditText max = field(new EditTextMax(59));
        assertEquals("59", typed(max, "75"));
        assertEquals("42", typed(max, "42"));
        // Clearing the field checks that empty text is accepted and that clamping still works
        // afterwards.
        typed(max, "");
        assertEquals("59", typed(max, "75"));
        // Eleven digits exceed the int range of 2147483647; the expected result is the text left
        // as typed plus the Action_Info2 tip, not a clamp.
        assertEquals("12345678901", typed(max, "12345678901"));
        assertEquals(max.getContext().getString(R.string.Action_Info2), ShadowToast.getTextOfLatestToast());
        // After that case the watcher still clamps, here 60 down to 59.
        assertEquals("59", typed(max, "60"));

        // Two bounds: 3 rises to 5 and 12 falls to 10.
        EditText range = field(new EditTextMax(5, 10));
        assertEquals("5", typed(range, "3"));
        assertEquals("10", typed(range, "12"));

        // Decimal form: an over-bound 9 is rewritten as 5.000, with three decimals, while 1.25
        // within range is kept as typed.
        EditText decimal = field(new EditTextMax(5, true, 1000));
        assertEquals("5.000", typed(decimal, "9"));
        assertEquals("1.25", typed(decimal, "1.25"));
        // Germany's default decimal separator is a comma, so this proves the rewritten text still
        // uses a dot; finally restores the Locale for later tests in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("5.000", typed(decimal, "9"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void editDateListenerKeepsDatesValid() {
        // Month field bounded at 12: 00 becomes 1, matching the last argument, and 13 becomes 12.
        EditText month = field(new EditDateListener(12, "1"));
        assertEquals("1", typed(month, "00"));
        assertEquals("12", typed(month, "13"));

        EditText year = new EditText(RuntimeEnvironment.getApplication());
        EditText dayMonth = new EditText(RuntimeEnvironment.getApplication());
        // Day field bounded at 31 that also reads the year and month fields: 35 gives 31, month 4
        // gives 30, month 2 gives 28 with an empty year, 29 in 2024, 28 in 1900 (a century not
        // divisible by 400) and 29 in 2000.
        EditText day = field(new EditDateListener(31, true, year, dayMonth, "1"));
        assertEquals("31", typed(day, "35"));
        // Year and month fields carry no watcher, so the day limit is only checked again when the
        // day text changes.
        dayMonth.setText("4");
        assertEquals("30", typed(day, "31"));
        dayMonth.setText("2");
        assertEquals("28", typed(day, "30"));
        year.setText("2024");
        assertEquals("29", typed(day, "30"));
        year.setText("1900");
        assertEquals("28", typed(day, "29"));
        year.setText("2000");
        assertEquals("29", typed(day, "29"));
    }

    @Test
    public void pagesConvertHexTextToBytesAndPasswords() {
        PasswordFragment password = new PasswordFragment();
        RapidConfigFragment rapid = new RapidConfigFragment();
        // Both fragments face the same cases: empty text gives 0, 1FF gives 255, which is 0x1FF
        // cut to its low byte, and lower-case a reads as hex 10.
        for (int i = 0; i < 2; i++) {
            assertEquals(0, i == 0 ? password.TextToInt("") : rapid.TextToInt(""));
            assertEquals(255, i == 0 ? password.TextToInt("1FF") : rapid.TextToInt("1FF"));
            assertEquals(10, i == 0 ? password.TextToInt("a") : rapid.TextToInt("a"));
        }
        int[] expected = {0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        // Fourteen hex digits give seven bytes after a leading 0, and sixteen digits fill all
        // eight.
        assertArrayEquals(expected, password.GetPassword("11223344556677"));
        assertArrayEquals(expected, rapid.GetPassword("0011223344556677"));
        // A single digit is right-aligned: it lands in the last of the eight ints and the seven
        // before it are 0.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 1}, rapid.GetPassword("1"));
    }

    @Test
    public void historyAdapterReplacesAndSkipsRepeats() {
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication());
        FlowRecord first = new FlowRecord();
        first.Time = "1";
        first.Flow = 300;
        adapter.add(first);
        // Adding the same record a second time leaves one row.
        adapter.add(first);
        assertEquals(1, adapter.getCount());

        FlowRecord second = new FlowRecord();
        second.Time = "2";
        second.Flow = 70000;
        // addAll replaces the rows instead of appending, so the count stays 1 and row 0 shows the
        // second record.
        adapter.addAll(java.util.Arrays.asList(second));
        assertEquals(1, adapter.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter build a fresh row against the given parent.
        android.view.View row = adapter.getView(0, null, parent);
        assertEquals("2", ((TextView) row.findViewById(R.id.Record_Time)).getText().toString());
        // The flow 70000, above 65535, is shown in full.
        assertEquals("70000", ((TextView) row.findViewById(R.id.Record_Flow)).getText().toString());
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }
}
