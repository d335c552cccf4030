package st.com.st25androiddemoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Fragment.FactoryConfigurationFragment;
import st.com.st25androiddemoapp.tools.TypeConversion;

@RunWith(RobolectricTestRunner.class)
public class FactoryConfigurationPageTest {
    private final AppDriver driver = new AppDriver();

    /** The one-key runs are spread over a second; time passes in small steps as on a device. */
    private void oneKey(Page page, int button) {
        page.tap(button);
        for (int i = 0; i < 24; i++) {
            driver.idleFor(50);
        }
    }

    private int color(Page page, int id) {
        return ((EditText) page.view(id)).getCurrentTextColor();
    }

    private int background(Page page, int id) {
        return shadowOf(page.view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void oneKeyReadFillsEveryFieldAndMarksWhatChanged() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 50);
        tag.hostWrite(2, TypeConversion.hexString2Bytes("0000000087654321"));
        tag.hostWrite(4, TypeConversion.hexString2Bytes("2022121523595910"));
        tag.hostWrite(6, new byte[]{1, 2, 3, 4});
        tag.hostWrite(8, TypeConversion.hexString2Bytes("0123456789ABCDEF0123456789ABCDEF"));
        tag.hostWrite(16, new byte[]{(byte) 0xD0, 0x07, 12, 3});
        tag.hostWrite(19, new byte[]{1, 0, 1, 7});
        tag.hostWrite(20, TypeConversion.hexString2Bytes("20210102"));
        MainActivity main = driver.startMain("admin", "yqjz", tag);
        Page page = new Page(driver, main, FactoryConfigurationFragment.class);
        page.type(R.id.CutOffTime_Text_f, "1");

        oneKey(page, R.id.onekey_read);
        assertEquals(main.getString(R.string.Action_Info3), ShadowToast.getTextOfLatestToast());
        assertEquals("0000000087654321", page.text(R.id.MeterID_Text_f));
        assertEquals("2022", page.text(R.id.CurrentTime_Year_f));
        assertEquals("59", page.text(R.id.CurrentTime_Second_f));
        assertEquals(1, page.chosen(R.id.MeterStorageMode_f));
        assertEquals("4", page.text(R.id.SendPeriod_Text_f));
        assertEquals("0123456789ABCDEF0123456789ABCDEF", page.text(R.id.AESKey_Text_f));
        assertEquals("2.0", page.text(R.id.Pulse_Text_f));
        assertEquals("3", page.text(R.id.Pulse_Text_MONTH_f));
        assertEquals(1, page.chosen(R.id.MeterType_Text_f));
        assertEquals("20210102", page.text(R.id.ProductionTime_Year_f) + page.text(R.id.ProductionTime_Month_f)
                + page.text(R.id.ProductionTime_Day_f));
        assertEquals(Color.RED, color(page, R.id.MeterID_Text_f));
        assertEquals(R.mipmap.error_spinner, background(page, R.id.MeterStorageMode_f));
        assertEquals(R.mipmap.true_spinner, background(page, R.id.MeterType_Text_f));

        page.type(R.id.CutOffTime_Text_f, "5");
        oneKey(page, R.id.onekey_read);
        assertEquals(Color.BLACK, color(page, R.id.MeterID_Text_f));
        assertEquals(Color.RED, color(page, R.id.CutOffTime_Text_f));
    }

    @Test
    public void oneKeySetWritesEveryField() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 51);
        MainActivity main = driver.startMain("admin", "yqjz", tag);
        Page page = new Page(driver, main, FactoryConfigurationFragment.class);
        page.type(R.id.MeterID_Text_f, "1111222233334444").tick(R.id.User_SysTime_f, false)
                .type(R.id.CurrentTime_Year_f, "2025").type(R.id.CurrentTime_Month_f, "11").type(R.id.CurrentTime_Day_f, "30")
                .type(R.id.CurrentTime_Hour_f, "08").type(R.id.CurrentTime_Minute_f, "00").type(R.id.CurrentTime_Second_f, "30")
                .type(R.id.CutOffTime_Text_f, "9").type(R.id.Communication_Text_01_f, "8")
                .type(R.id.Communication_Text_02_f, "7").type(R.id.SendPeriod_Text_f, "6")
                .type(R.id.AESKey_Text_f, "FFEEDDCCBBAA99887766554433221100")
                .type(R.id.Pulse_Text_f, "0.25").type(R.id.Pulse_Text_Day_f, "28").type(R.id.Pulse_Text_MONTH_f, "2")
                .choose(R.id.MeterRunMode_Text_f, 1).tick(R.id.User_SysTime_f2, false)
                .type(R.id.ProductionTime_Year_f, "2020").type(R.id.ProductionTime_Month_f, "2")
                .type(R.id.ProductionTime_Day_f, "29");

        oneKey(page, R.id.onekey_set);
        assertEquals(main.getString(R.string.Action_Info4), ShadowToast.getTextOfLatestToast());
        assertEquals("1111222233334444", TypeConversion.bytes2HexString(tag.hostRead(2, 2)));
        assertEquals("20251130080030", TypeConversion.bytes2HexString(tag.hostRead(4, 2)).substring(0, 14));
        assertArrayEquals(new byte[]{9, 8, 7, 6}, tag.hostRead(6, 1));
        assertEquals("FFEEDDCCBBAA99887766554433221100", TypeConversion.bytes2HexString(tag.hostRead(8, 4)));
        assertArrayEquals(new byte[]{(byte) 0xFA, 0, 28, 2}, tag.hostRead(16, 1));
        assertArrayEquals(new byte[]{0, 1, 0, 7}, tag.hostRead(19, 1));
        assertEquals("20200229", TypeConversion.bytes2HexString(tag.hostRead(20, 1)));
    }

    @Test
    public void guestOneKeySetLeavesTheHiddenStepsOut() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 52);
        MainActivity main = driver.startMain("consumer", "000000", tag);
        Page page = new Page(driver, main, FactoryConfigurationFragment.class);
        page.type(R.id.MeterID_Text_f, "1111222233334444").type(R.id.CutOffTime_Text_f, "9")
                .type(R.id.Communication_Text_01_f, "8").type(R.id.Communication_Text_02_f, "7")
                .type(R.id.SendPeriod_Text_f, "6");

        oneKey(page, R.id.onekey_set);
        assertArrayEquals(new byte[8], tag.hostRead(2, 2));
        assertArrayEquals(new byte[8], tag.hostRead(4, 2));
        assertArrayEquals(new byte[4], tag.hostRead(6, 1));
        assertArrayEquals(new byte[]{0, 0, 0, 7}, tag.hostRead(19, 1));
    }

    @Test
    public void turningTheScreenDuringAOneKeyRunKeepsItsDialog() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 54);
        MainActivity main = driver.startMain("admin", "yqjz", tag);
        new Page(driver, main, FactoryConfigurationFragment.class).tap(R.id.onekey_read);
        MainActivity turned = driver.mainScreen.recreate().get();
        driver.idleFor(1100);
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("doingOneKeyRead");
        TextView text = dialog.requireDialog().findViewById(R.id.loading_text);
        assertEquals(main.getString(R.string.Action_Set_Info5), text.getText().toString());
    }

    @Test
    public void leavingDuringAOneKeyRunEndsItQuietly() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 53);
        MainActivity main = driver.startMain("admin", "yqjz", tag);
        new Page(driver, main, FactoryConfigurationFragment.class).tap(R.id.onekey_set);
        driver.mainScreen.pause().stop().destroy();
        driver.idleFor(1100);
        assertTrue(main.isDestroyed());
    }
}
