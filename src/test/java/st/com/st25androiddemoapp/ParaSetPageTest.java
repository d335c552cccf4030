/*
 * Drives the parameter-settings page under Robolectric through AppDriver and Page. Each test logs
 * in with a name and password, places an ST25DV64K Type5TagDevice with its own serial in the
 * field, and opens ParaSetFragment. The main test writes each row with its Set button, types other
 * text over it, and checks that the row's Read button brings back the written values. The other
 * two tests check that a month of 13 is refused with a toast, and that different logins hide or
 * show different rows.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Fragment.ParaSetFragment;

@RunWith(RobolectricTestRunner.class)
public class ParaSetPageTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so no driver is shared between
     * tests.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Each test passes a different serial (30 to 34), so every test gets a tag of its own.
     */
    private Page open(String name, String password, int serial) {
        MainActivity main = driver.startMain(name, password, AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, serial));
        return new Page(driver, main, ParaSetFragment.class);
    }

    /** Types the values, sets them, types others over them, reads them back. */
    private void roundTrip(Page page, int set, int read, int[] fields, String[] values) {
        for (int i = 0; i < fields.length; i++) {
            page.type(fields[i], values[i]);
        }
        page.tap(set);
        // Typing "9" over every field before Read proves that Read really replaced the text.
        // Without it, the assertion would pass even if Read did nothing.
        for (int field : fields) {
            page.type(field, "9");
        }
        page.tap(read);
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], page.text(fields[i]));
        }
    }

    @Test
    public void valuesAreWrittenAndReadBackEqual() {
        Page page = open("operator", "fxlt", 30);
        // One Set tap on the pulse row writes three fields together: a decimal value, a day and a
        // month.
        roundTrip(page, R.id.Pulse_Set, R.id.Pulse_Read, new int[]{R.id.Pulse_Text, R.id.Pulse_Text_Day, R.id.Pulse_Text_MONTH},
                new String[]{"1.5", "15", "6"});
        roundTrip(page, R.id.P_Flow_Backup_Set, R.id.P_Flow_Backup_Read, new int[]{R.id.P_Flow_Backup_Text}, new String[]{"100000"});
        roundTrip(page, R.id.R_Flow_Backup_Set, R.id.R_Flow_Backup_Read, new int[]{R.id.R_Flow_Backup_Text}, new String[]{"200000"});
        // The password-flag and AES-key rows take hex text, and the assertions expect exactly the
        // typed upper-case text back.
        roundTrip(page, R.id.PasswordFlag_Set, R.id.PasswordFlag_Read, new int[]{R.id.PasswordFlag_Text}, new String[]{"A1B2C3D4"});
        roundTrip(page, R.id.LowFlow_Set, R.id.LowFlow_Read, new int[]{R.id.LowFlowTime_Text, R.id.LowFlowAlarm_Text},
                new String[]{"10", "20"});
        roundTrip(page, R.id.HighFlow_Set, R.id.HighFlow_Read, new int[]{R.id.HighFlowTime_Text, R.id.HighFlowAlarm_Text},
                new String[]{"300", "4000"});
        roundTrip(page, R.id.ReverseFlow_Set, R.id.ReverseFlow_Read, new int[]{R.id.ReverseFlowTime_Text, R.id.ReverseFlowAlarm_Text},
                new String[]{"50", "60"});
        roundTrip(page, R.id.VoltageAndBalance_Set, R.id.VoltageAndBalance_Read,
                new int[]{R.id.LowVoltageAlarm_Text, R.id.BalanceDataLength_Text}, new String[]{"3600", "7"});
        roundTrip(page, R.id.AESKey_Set, R.id.AESKey_Read, new int[]{R.id.AESKey_Text},
                new String[]{"00112233445566778899AABBCCDDEEFF"});

        // The User_SysTime box is cleared before the production-date row is set, and the round
        // trip then expects the typed year, month and day back.
        page.tick(R.id.User_SysTime, false);
        roundTrip(page, R.id.Para5_Set, R.id.Para5_Read,
                new int[]{R.id.ProductionTime_Year, R.id.ProductionTime_Month, R.id.ProductionTime_Day},
                new String[]{"2023", "07", "09"});
        // A single-digit month and day come back zero-padded: typing 3 and 5 reads back as 03 and
        // 05.
        page.type(R.id.ProductionTime_Month, "3").type(R.id.ProductionTime_Day, "5").tap(R.id.Para5_Set).tap(R.id.Para5_Read);
        assertEquals("03", page.text(R.id.ProductionTime_Month));
        assertEquals("05", page.text(R.id.ProductionTime_Day));

        // The meter-options row uses spinners. One set of positions is set, the opposite positions
        // are chosen, and Read must restore the first set (1, 1, 1, 0).
        page.choose(R.id.MeterAESEnable_Text, 1).choose(R.id.MeterRunMode_Text, 1)
                .choose(R.id.MeterLongOrShortMessage_Text, 1).choose(R.id.MeterType_Text, 0).tap(R.id.Para4_Set)
                .choose(R.id.MeterAESEnable_Text, 0).choose(R.id.MeterRunMode_Text, 0)
                .choose(R.id.MeterLongOrShortMessage_Text, 0).choose(R.id.MeterType_Text, 1).tap(R.id.Para4_Read);
        assertEquals(1, page.chosen(R.id.MeterAESEnable_Text));
        assertEquals(1, page.chosen(R.id.MeterRunMode_Text));
        assertEquals(1, page.chosen(R.id.MeterLongOrShortMessage_Text));
        assertEquals(0, page.chosen(R.id.MeterType_Text));
    }

    @Test
    public void pulseMonthThirteenIsRefused() {
        Page page = open("operator", "fxlt", 31);
        // A month of 13 makes Set refuse the row. The refusal shows only as the latest toast, with
        // the Action_Info2 text.
        page.type(R.id.Pulse_Text, "1").type(R.id.Pulse_Text_Day, "1").type(R.id.Pulse_Text_MONTH, "13").tap(R.id.Pulse_Set);
        assertEquals(page.view(R.id.Pulse_Text).getContext().getString(R.string.Action_Info2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsAreHiddenByRole() {
        // Three logins see different rows. The first loses the password-flag and P-flow backup
        // rows but keeps Pulse Set. The second loses the AES-key row and LowFlow Set but keeps
        // LowFlow Read. The third loses the production-date Set but keeps LowFlow Set.
        Page user = open("manufacturer", "wasser", 32);
        assertEquals(View.GONE, user.visibility(R.id.PasswordFlag_Set_Windows));
        assertEquals(View.GONE, user.visibility(R.id.P_Flow_Backup_Windows));
        assertEquals(View.VISIBLE, user.visibility(R.id.Pulse_Set));

        Page guest = open("consumer", "000000", 33);
        assertEquals(View.GONE, guest.visibility(R.id.AESKey_set_view));
        assertEquals(View.GONE, guest.visibility(R.id.LowFlow_Set));
        assertEquals(View.VISIBLE, guest.visibility(R.id.LowFlow_Read));

        Page installer = open("installer", "electr", 34);
        assertEquals(View.GONE, installer.visibility(R.id.Para5_Set));
        assertEquals(View.VISIBLE, installer.visibility(R.id.LowFlow_Set));
    }
}
