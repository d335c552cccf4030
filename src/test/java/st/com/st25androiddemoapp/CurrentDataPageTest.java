package st.com.st25androiddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Fragment.CurrentDataFragment;
import st.com.st25androiddemoapp.tools.GetTime;
import st.com.st25androiddemoapp.tools.TypeConversion;

@RunWith(RobolectricTestRunner.class)
public class CurrentDataPageTest {
    private final AppDriver driver = new AppDriver();

    private Page open(String name, String password, Type5TagDevice tag) {
        MainActivity main = driver.startMain(name, password, tag);
        return new Page(driver, main, CurrentDataFragment.class);
    }

    @Test
    public void valuesAreWrittenAndReadBackEqual() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 20);
        Page page = open("manufacturer", "wasser", tag);

        page.type(R.id.MeterID_Text, "0000000012345678").tick(R.id.MeterID_AutoIncrement, true).tap(R.id.MeterID_Set);
        assertEquals("12345679", page.text(R.id.MeterID_Text));
        page.tap(R.id.MeterID_Read);
        assertEquals("0000000012345678", page.text(R.id.MeterID_Text));

        page.type(R.id.P_Flow_Text, "123456").tap(R.id.P_Flow_Text_Set).type(R.id.P_Flow_Text, "").tap(R.id.P_Flow_Text_Read);
        assertEquals("123456", page.text(R.id.P_Flow_Text));
        page.type(R.id.R_Flow_Text, "654321").tap(R.id.R_Flow_Text_Set).type(R.id.R_Flow_Text, "").tap(R.id.R_Flow_Text_Read);
        assertEquals("654321", page.text(R.id.R_Flow_Text));

        page.type(R.id.CutOffTime_Text, "10").type(R.id.Communication_Text_01, "20")
                .type(R.id.Communication_Text_02, "30").type(R.id.SendPeriod_Text, "40").tap(R.id.Para2_Set)
                .type(R.id.CutOffTime_Text, "1").type(R.id.SendPeriod_Text, "1").tap(R.id.Para2_Read);
        assertEquals("10", page.text(R.id.CutOffTime_Text));
        assertEquals("30", page.text(R.id.Communication_Text_02));
        assertEquals("40", page.text(R.id.SendPeriod_Text));

        page.tick(R.id.User_SysTime, false).type(R.id.CurrentTime_Year, "2024").type(R.id.CurrentTime_Month, "03")
                .type(R.id.CurrentTime_Day, "05").type(R.id.CurrentTime_Hour, "09").type(R.id.CurrentTime_Minute, "07")
                .type(R.id.CurrentTime_Second, "01").choose(R.id.MeterStorageMode, 1).choose(R.id.WirelessOperatingMode, 2)
                .tap(R.id.Para1_Set)
                .type(R.id.CurrentTime_Year, "2000").choose(R.id.MeterStorageMode, 0).choose(R.id.WirelessOperatingMode, 0)
                .tap(R.id.Para1_Read);
        assertEquals("2024", page.text(R.id.CurrentTime_Year));
        assertEquals("05", page.text(R.id.CurrentTime_Day));
        assertEquals("01", page.text(R.id.CurrentTime_Second));
        assertEquals(1, page.chosen(R.id.MeterStorageMode));
        assertEquals(2, page.chosen(R.id.WirelessOperatingMode));

        page.tick(R.id.User_SysTime, true).type(R.id.CurrentTime_Year, "2001").tap(R.id.Para1_Set);
        String today = GetTime.GetData().replace("-", "");
        assertEquals(today, TypeConversion.bytes2HexString(tag.hostRead(4, 1)));

        tag.hostWrite(7, new byte[]{1, 3, 0x0D, 0});
        page.tap(R.id.Version_Text_Read);
        assertEquals("01031300", page.text(R.id.Version_Text));
    }

    @Test
    public void emptyOrNonNumericInputIsRefused() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 21);
        Page page = open("manufacturer", "wasser", tag);
        page.type(R.id.P_Flow_Text, "").tap(R.id.P_Flow_Text_Set);
        assertEquals(page.view(R.id.P_Flow_Text).getContext().getString(R.string.Action_Info1), ShadowToast.getTextOfLatestToast());
        page.type(R.id.MeterID_Text, "12AB").tap(R.id.MeterID_Set);
        assertEquals(page.view(R.id.P_Flow_Text).getContext().getString(R.string.Current_Info15), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tag.hostRead(2, 1)[0]);
    }

    @Test
    public void guestAndInstallerLoseTheSetButtons() {
        Page guest = open("consumer", "000000", AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 22));
        assertEquals(View.GONE, guest.visibility(R.id.MeterID_Set));
        assertEquals(View.GONE, guest.visibility(R.id.Para1_Set));
        assertEquals(View.GONE, guest.visibility(R.id.MeterID_AutoIncrement));

        Page installer = open("installer", "electr", AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 23));
        assertEquals(View.GONE, installer.visibility(R.id.P_Flow_Text_Set));
        assertEquals(View.VISIBLE, installer.visibility(R.id.Para1_Set));
        assertFalse(installer.view(R.id.MeterStorageMode).isEnabled());
        assertEquals(View.VISIBLE, installer.visibility(R.id.Para2_Set));
    }
}
