/*
 * Exercises the password, history and rapid-configuration pages against an ST25DV64K
 * Type5TagDevice. Each test checks both the text the page shows and what the tag holds afterwards.
 * Each test logs in, places a tag with a distinct serial in the field and opens a fragment through
 * Page. tag.hostWrite prepares data that the page then reads, while tag.register, tag.password and
 * tag.hostRead inspect what the app wrote. The password test must run its steps in the order
 * shown, because later checks depend on the passwords and locks set by earlier ones.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Fragment.CurrentDataFragment;
import st.com.st25androiddemoapp.Fragment.HistoryFragment;
import st.com.st25androiddemoapp.Fragment.PasswordFragment;
import st.com.st25androiddemoapp.Fragment.RapidConfigFragment;
import st.com.st25androiddemoapp.MessageBean.FlowRecord;

@RunWith(RobolectricTestRunner.class)
public class PasswordHistoryRapidPageTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void passwordPageChangesTheTag() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 40);
        MainActivity main = driver.startMain("operator", "fxlt", tag);
        Page page = new Page(driver, main, PasswordFragment.class);

        // On a new tag, presenting password 0 as the text "0" succeeds, and the page reports it
        // with Password_Info13.
        page.choose(R.id.CheckPassword_Spinner, 0).type(R.id.CheckPassword_Text, "0").tap(R.id.CheckPassword_Button);
        assertEquals(main.getString(R.string.Password_Info13, 0), page.text(R.id.PasswordTips));

        // The area ends are typed as 10, 8 and 30. The second reads back as 10, so an end below
        // the first is raised to it. Registers 7 and 9 hold 0x10 and 0x30: the typed digits are
        // stored as hex digits.
        page.type(R.id.Area1_Text, "10").type(R.id.Area2_Text, "8").type(R.id.Area3_Text, "30").tap(R.id.Area_Button);
        assertEquals(main.getString(R.string.Password_Info17), page.text(R.id.PasswordTips));
        assertEquals("10", page.text(R.id.Area2_Text));
        assertEquals(0x10, tag.register(7));
        assertEquals(0x30, tag.register(9));

        // Spinner positions 1 and 1 are reported by Password_Info15 as 1 and 2. After lock mode 2,
        // register 6 holds 2 << 2 | 1, that is 9.
        page.choose(R.id.SetPassword_Area, 1).choose(R.id.SetPassword_Password, 1).tap(R.id.SetPassword_Button);
        assertEquals(main.getString(R.string.Password_Info15, 1, 2), page.text(R.id.PasswordTips));
        page.choose(R.id.LockArea_Area, 1).choose(R.id.LockArea_Model, 2).tap(R.id.LockArea_Button);
        assertEquals(main.getString(R.string.Password_Info16, 2), page.text(R.id.PasswordTips));
        assertEquals(2 << 2 | 1, tag.register(6));
        // Repeating the password and lock for area 0 gives register 4 the same value, 9.
        page.choose(R.id.SetPassword_Area, 0).tap(R.id.SetPassword_Button);
        page.choose(R.id.LockArea_Area, 0).tap(R.id.LockArea_Button);
        assertEquals(2 << 2 | 1, tag.register(4));
        // After the locks, the 8 bytes the host writes at address 2 can still be read from the
        // current-data page, as the 16-digit meter ID 0000000012345678.
        tag.hostWrite(2, new byte[]{0, 0, 0, 0, 0x12, 0x34, 0x56, 0x78});
        Page currentData = new Page(driver, main, CurrentDataFragment.class).tap(R.id.MeterID_Read);
        assertEquals("0000000012345678", currentData.text(R.id.MeterID_Text));

        // Writing password 0 as 16 hex digits stores exactly those 8 bytes on the tag.
        page.choose(R.id.WritePassword_Spinner, 0).type(R.id.WritePassword_Text, "1122334455667788").tap(R.id.WritePassword_Button);
        assertEquals(main.getString(R.string.Password_Info14, 0), page.text(R.id.PasswordTips));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88}, tag.password(0));

        // Presenting the old password "0" now fails, and the Action_Info8 text appears both in the
        // tips line and as a toast.
        page.type(R.id.CheckPassword_Text, "0").tap(R.id.CheckPassword_Button);
        assertEquals(main.getString(R.string.Action_Info8), page.text(R.id.PasswordTips));
        assertEquals(main.getString(R.string.Action_Info8), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds 60 bytes holding 15 little-endian 32-bit flow values: first, first + 70000, and so
     * on. The values pass 16 bits, so all four bytes matter; for example, first = 5 gives record
     * 14 = 980005 = 0x000EF425, stored as 25 F4 0E 00.
     */
    private static byte[] records(int first) {
        byte[] data = new byte[60];
        for (int i = 0; i < 15; i++) {
            int flow = first + i * 70000;
            for (int b = 0; b < 4; b++) {
                data[i * 4 + b] = (byte) (flow >> (8 * b));
            }
        }
        return data;
    }

    @Test
    public void historyListsTheFifteenRecords() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 41);
        MainActivity main = driver.startMain("consumer", "000000", tag);
        Page page = new Page(driver, main, HistoryFragment.class);
        ListView list = (ListView) page.view(R.id.History_ListView);

        // The records go to host address 33. QueryHistory lists all 15 of them, and the last shows
        // Time "15" and its full 32-bit flow.
        tag.hostWrite(33, records(5));
        page.tap(R.id.QueryHistory);
        assertEquals(15, list.getAdapter().getCount());
        FlowRecord last = (FlowRecord) list.getAdapter().getItem(14);
        assertEquals("15", last.Time);
        assertEquals(5 + 14 * 70000, last.Flow);

        // A second query replaces the list rather than appending to it: there are still 15
        // entries, and the first now has flow 1000.
        tag.hostWrite(33, records(1000));
        page.tap(R.id.QueryHistory);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals(1000, ((FlowRecord) list.getAdapter().getItem(0)).Flow);
    }

    /** Fills the rapid configuration page of a new tag with the alarm voltage given and runs it. */
    private Page rapid(Type5TagDevice tag, String alarmVoltage) {
        MainActivity main = driver.startMain("operator", "fxlt", tag);
        return new Page(driver, main, RapidConfigFragment.class)
                .type(R.id.Step1_Text, "A5A5A5A5").type(R.id.Step2_Text1, "10").type(R.id.Step2_Text2, "20")
                .type(R.id.Step2_Text3, "30").type(R.id.Step3_Text, "1111111111111111")
                .type(R.id.Step4_Text, "2222222222222222").type(R.id.Step11_Text, "A5A5A5A5")
                .type(R.id.Step12_Text, alarmVoltage).tap(R.id.Config_Button);
    }

    @Test
    public void rapidConfigurationRunsOnceOnANewTag() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 42);
        // On a new tag every step passes: the tips line shows Rapid_Info31 and step 12 shows
        // Rapid_Info16.
        Page page = rapid(tag, "3300");
        Context main = page.view(R.id.ConfigTips).getContext();

        assertEquals(main.getString(R.string.Rapid_Info31), page.text(R.id.ConfigTips));
        assertEquals(main.getString(R.string.Rapid_Info16), page.text(R.id.Step12_Status));
        // Steps 3 and 4 store their hex text as passwords 0 and 1. Registers 5 and 9 get the first
        // and third step-2 values, 10 and 30, as 0x10 and 0x30.
        assertArrayEquals(new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, tag.password(0));
        assertArrayEquals(new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22, 0x22}, tag.password(1));
        assertEquals(0x10, tag.register(5));
        assertEquals(0x30, tag.register(9));
        // Registers 4 and 6 end up as 1 << 2 | 1 = 5 and 2 << 2 | 1 = 9.
        assertEquals(1 << 2 | 1, tag.register(4));
        assertEquals(2 << 2 | 1, tag.register(6));
        // Step 11's hex text lands at host address 32. The alarm voltage 3300 = 0x0CE4 lands at
        // address 15 little-endian, as E4 0C 00 00.
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0xA5, (byte) 0xA5, (byte) 0xA5}, tag.hostRead(32, 1));
        assertArrayEquals(new byte[]{(byte) 0xE4, 0x0C, 0, 0}, tag.hostRead(15, 1));

        // A second run on the same tag stops at step 1: the tips line shows Rapid_Info18, step 1
        // shows Rapid_Info17, and step 2's status stays empty.
        page.tap(R.id.Config_Button);
        assertEquals(main.getString(R.string.Rapid_Info18), page.text(R.id.ConfigTips));
        assertEquals(main.getString(R.string.Rapid_Info17), page.text(R.id.Step1_Status));
        assertEquals("", page.text(R.id.Step2_Status));
    }

    @Test
    public void emptyAlarmVoltageFailsTheLastStep() {
        // An empty alarm voltage lets step 11 succeed but fails step 12, and the summary shows
        // Rapid_Info32.
        Page page = rapid(AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 43), "");
        Context main = page.view(R.id.ConfigTips).getContext();
        assertEquals(main.getString(R.string.Rapid_Info32), page.text(R.id.ConfigTips));
        assertEquals(main.getString(R.string.Rapid_Info17), page.text(R.id.Step12_Status));
        assertEquals(main.getString(R.string.Rapid_Info16), page.text(R.id.Step11_Status));
    }
}
