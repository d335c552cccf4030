/*
 * Runs MainActivity against a simulated Type5TagDevice to check discovery, password presentation
 * per role, the stream-code strip, block reads and writes, area and password commands and the
 * mailbox. AppDriver logs in with an account and starts the screen with a tag. Most checks call a
 * public MainActivity method with a Recorder, then driver.settle() so the started tag operation
 * finishes before recorder.last() and the tag's host-side state are compared. Recorder results
 * take forms such as "write 40 010203FF", "error 4" or "success 0 0 0".
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.st.st25sdk.TagHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.tools.TypeConversion;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final byte[] ZEROS = new byte[8];
    /**
     * JUnit makes a new test instance per test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    private MainActivity startAsUser(Type5TagDevice tag) {
        // The manufacturer account maps to the User role in LoginActivityTest; this lower-case
        // password still logs in.
        return driver.startMain("manufacturer", "wasser", tag);
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void discoveredTagShowsAndDefaultPasswordIsPresented() throws Exception {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 1);
        MainActivity main = startAsUser(tag);
        assertEquals("ST25DV64K", text(main, R.id.TagName));
        // The UID label is the hex form of the tag's UID bytes.
        assertEquals(TypeConversion.bytes2HexString(tag.uid()), text(main, R.id.TagUID));
        // For a User on an unchanged tag, discovery shows Main_Info17, sets CheckPassword and
        // hides the stream-code strip.
        assertEquals(main.getString(R.string.Main_Info17), ShadowToast.getTextOfLatestToast());
        assertTrue(Info.CheckPassword);
        assertEquals(View.GONE, main.findViewById(R.id.StreamLinear).getVisibility());
    }

    @Test
    public void changedPasswordOneIsRefused() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 2);
        // Both raw requests address password 1 and the second carries eight 9s; afterwards the
        // app's presentation is refused with Main_Info18 and CheckPassword stays false.
        tag.transceive(new byte[]{0x02, (byte) 0xB3, 1, 0, 0, 0, 0, 0, 0, 0, 0});
        tag.transceive(new byte[]{0x02, (byte) 0xB1, 1, 9, 9, 9, 9, 9, 9, 9, 9});
        // The tag is cycled out of and back into the field before the app starts, so the app's
        // discovery is a fresh one.
        Type5TagDevice.takeOutOfField(tag);
        Type5TagDevice.putInField(tag);
        MainActivity main = startAsUser(tag);
        assertEquals(main.getString(R.string.Main_Info18), ShadowToast.getTextOfLatestToast());
        assertFalse(Info.CheckPassword);
    }

    @Test
    public void adminPresentsNoPasswordAndSeesTheStreamCode() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 3);
        MainActivity main = driver.startMain("admin", "yqjz", tag);
        // Admin presents no password, sees Main_Info19 and gets the stream-code strip.
        assertEquals(main.getString(R.string.Main_Info19), ShadowToast.getTextOfLatestToast());
        assertFalse(Info.CheckPassword);
        assertEquals(View.VISIBLE, main.findViewById(R.id.StreamLinear).getVisibility());

        // The tab strip is the first child of Main_Title; admin has seven tabs with program upload
        // at index 5.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.Main_Title)).getChildAt(0);
        assertEquals(7, tabs.getChildCount());
        assertEquals(main.getString(R.string.Title_ProgramUpload), ((TextView) tabs.getChildAt(5)).getText().toString());
        tabs.getChildAt(5).performClick();
        // Idling the main looper lets the page change and the strip update run; the upload page
        // hides the strip and tab 1 shows it again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ViewPager) main.findViewById(R.id.mainView)).getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.StreamLinear).getVisibility());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.StreamLinear).getVisibility());
    }

    @Test
    public void silentTagFailsDiscovery() {
        // Built directly rather than through tagInField; this silent tag makes discovery end with
        // the Main_Info6 tip.
        Type5TagDevice tag = new Type5TagDevice(Type5TagDevice.Model.ST25DV64K, new byte[]{1, 2, 3, 4, 5, 6, 7, 4});
        MainActivity main = startAsUser(tag);
        assertEquals(main.getString(R.string.Main_Info6), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockReadsAndWritesReachTheTagAndShowInTheStreamCode() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 5);
        MainActivity main = driver.startMain("operator", "fxlt", tag);
        Recorder recorder = new Recorder();

        // Block 40 takes four bytes; 0xFF reads back as -1 in Java's signed byte, and the strip
        // shows Main_Info9 followed by the written hex.
        main.WriteByAddress(40, new int[]{1, 2, 3, 0xFF}, recorder);
        driver.settle();
        assertEquals("write 40 010203FF", recorder.last());
        assertArrayEquals(new byte[]{1, 2, 3, -1}, tag.hostRead(40, 1));
        assertEquals(main.getString(R.string.Main_Info9) + "010203FF", text(main, R.id.StreamCode));

        // Eight values fill blocks 41 and 42, read back as two blocks.
        main.MultiWriteByAddress(41, new int[]{1, 2, 3, 4, 5, 6, 7, 8}, recorder);
        driver.settle();
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, tag.hostRead(41, 2));

        // The recorded read has one leading 00 byte before the data, while the strip shows only
        // the four data bytes.
        main.ReadByAddress(40, recorder);
        driver.settle();
        assertEquals("read 40 00010203FF", recorder.last());
        assertEquals(main.getString(R.string.Main_Info10) + "010203FF", text(main, R.id.StreamCode));

        // Two blocks from 40 come back as block 40 then block 41 after that single leading 00.
        main.MultiReadByAddress(40, 2, recorder);
        driver.settle();
        assertEquals("read 40 00010203FF0102030405060708", recorder.last());
    }

    @Test
    public void passwordAndAreaCallsChangeTheTag() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 6);
        MainActivity main = startAsUser(tag);
        Recorder recorder = new Recorder();

        // Before CheckPassword succeeds, SetAreaAndPassword is refused with error 4.
        main.SetAreaAndPassword(1, 2, recorder);
        driver.settle();
        assertEquals("error 4", recorder.last());

        // Once CheckPassword succeeds, the configuration calls that follow are accepted.
        main.CheckPassword(0, new int[8], recorder);
        driver.settle();
        assertEquals("success 0 0 0", recorder.last());
        // The three values are echoed in decimal as 16, 32, 48, and the second lands in tag
        // register 7.
        main.AllocationArea(0x10, 0x20, 0x30, recorder);
        driver.settle();
        assertEquals("allocation 16 32 48", recorder.last());
        assertEquals(0x20, tag.register(7));
        main.SetAreaAndPassword(2, 1, recorder);
        driver.settle();
        assertEquals("success 2 2 1", recorder.last());
        // Locking area 2 for read and write leaves register 6 at 0x08 | 1, that is 9.
        main.LockArea(2, TagHelper.ReadWriteProtection.READ_AND_WRITE_PROTECTED_BY_PWD, null, recorder);
        driver.settle();
        assertEquals("lock 2 READ_AND_WRITE_PROTECTED_BY_PWD", recorder.last());
        assertEquals(0x08 | 1, tag.register(6));
        // Password 0 is overwritten with 1 to 8, so the values presented earlier no longer match.
        main.WritePassword(0, new int[]{1, 2, 3, 4, 5, 6, 7, 8}, recorder);
        driver.settle();
        assertEquals("success 1 0 0", recorder.last());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, tag.password(0));

        // Block 0x10 * 8 + 8 = 136, derived from the first area value, is now refused, and
        // presenting the old password fails too.
        main.ReadByAddress(0x10 * 8 + 8, recorder);
        driver.settle();
        assertEquals("error 4", recorder.last());
        main.CheckPassword(0, new int[8], recorder);
        driver.settle();
        assertEquals("error 4", recorder.last());

        // With the tag out of the field, a read fails with error 3 rather than 4.
        Type5TagDevice.takeOutOfField(tag);
        main.ReadByAddress(0, recorder);
        driver.settle();
        assertEquals("error 3", recorder.last());
    }

    @Test
    public void mailboxCallsWorkOnTheTagsMailbox() {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 7);
        MainActivity main = startAsUser(tag);
        Recorder recorder = new Recorder();

        // Sending before MessageEnable fails with error 4.
        main.MessageSend(new byte[]{1, 2, 3}, recorder);
        driver.settle();
        assertEquals("error 4", recorder.last());

        main.MessageEnable(recorder);
        // After MessageEnable the three bytes reach the tag's mailbox, where the host side reads
        // them back.
        main.MessageSend(new byte[]{1, 2, 3}, recorder);
        driver.settle();
        assertEquals("sent true", recorder.last());
        assertArrayEquals(new byte[]{1, 2, 3}, tag.hostReadMessage());

        // A host-written message reads as 00 followed by FB157E, the same leading byte seen on
        // block reads.
        tag.hostWriteMessage(new byte[]{(byte) 0xFB, 0x15, 0x7E});
        main.MessageStatus(recorder);
        main.MessageRead(recorder);
        driver.settle();
        assertEquals("message 00FB157E", recorder.last());

        // MessageRefresh empties the mailbox, leaving nothing for the host.
        main.MessageRefresh(recorder);
        driver.settle();
        assertEquals(0, tag.hostReadMessage().length);
    }

    @Test
    public void tv64kHasNoMailbox() {
        // This model has no mailbox: sending fails with error 4 while block writes still work.
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25TV64K, 8);
        MainActivity main = startAsUser(tag);
        assertEquals("ST25TV64K", text(main, R.id.TagName));
        Recorder recorder = new Recorder();
        main.MessageSend(new byte[]{1}, recorder);
        driver.settle();
        assertEquals("error 4", recorder.last());
        main.WriteByAddress(3, new int[]{4, 3, 2, 1}, recorder);
        driver.settle();
        assertArrayEquals(new byte[]{4, 3, 2, 1}, tag.hostRead(3, 1));
    }

    @Test
    public void withoutNfcTheDialogShows() {
        driver.storage(true);
        AppDriver.logIn("operator", "fxlt");
        // Built without any tag after the operator login, so the dialog titled Main_Info5 appears
        // and the operator still sees the stream strip.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(main.getString(R.string.Main_Info5), title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.StreamLinear).getVisibility());
    }
}
