/*
 * Runs the app's firmware upload page end to end under Robolectric against a simulated type 5 tag.
 * Each test writes TI-TXT files into a folder on external storage, picks one through the app's
 * file picker, and starts an upload with a period and timeout. It then checks the page's tip
 * texts, the image the water meter ends up holding and the flag bytes in tag blocks 21-22. The
 * helpers share the activity and Page that open sets, so open must run before pick, start or
 * tipsContain. The last test drives the path picker alone through fields of the PickerManager
 * singleton.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import devices.Type5TagDevice;
import devices.WaterMeter;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.FilePicker.CallBack.ExeclReadCallBack;
import st.com.st25androiddemoapp.FilePicker.MyFilePickerActivity;
import st.com.st25androiddemoapp.FilePicker.MyPathPickerActivity;
import st.com.st25androiddemoapp.FilePicker.filepicker.PickerManager;
import st.com.st25androiddemoapp.FilePicker.filepicker.model.FileEntity;
import st.com.st25androiddemoapp.Fragment.ProgramUploadFragment;
import st.com.st25androiddemoapp.MessageBean.MessageProtocol;
import st.com.st25androiddemoapp.tools.CRC16;
import st.com.st25androiddemoapp.tools.TypeConversion;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Every file a test writes lands here; write creates the folder on first use.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "firmware");
    private MainActivity main;
    private Page page;

    /** A TI-TXT image: 200 bytes at 0x7000 and 100 bytes at 0x7100, 16 a line. */
    private static String tiTxt(int seed) {
        // An "@" line starts a section at that hex address, bytes follow as space-separated hex
        // pairs, and "q" ends the file.
        StringBuilder sb = new StringBuilder("@7000\r\n");
        for (int i = 0; i < 300; i++) {
            if (i == 200) {
                sb.append("@7100\r\n");
            }
            // A line breaks after every 16th byte and also after bytes 199 and 299, which close
            // each section. The last lines are therefore 8 and 12 bytes long. For seed 1, byte 0
            // is 01, byte 1 is 08 and byte 200 is (1400 + 1) & 0xFF = 0x79.
            sb.append(String.format("%02X", (i * 7 + seed) & 0xFF)).append(i % 16 == 15 || i == 199 || i == 299 ? "\r\n" : " ");
        }
        return sb.append("q\r\n").toString();
    }

    /** The image as the meter must hold it: the gap to 0x7100 and the end filled with FF. */
    private static byte[] image(int seed) {
        // 0x7100 - 0x7000 = 256 bytes plus 100 makes 356, padded to 384. That is 3 × 128, the
        // count and length that bootRun puts in the flag.
        byte[] image = new byte[384];
        Arrays.fill(image, (byte) 0xFF);
        for (int i = 0; i < 300; i++) {
            // Bytes from 200 on move up by 56, so byte 200 lands at index 256, the offset of
            // 0x7100. The byte cast keeps the same low 8 bits that tiTxt masks.
            image[i < 200 ? i : i + 56] = (byte) (i * 7 + seed);
        }
        return image;
    }

    private File write(String name, String content) throws IOException {
        // Passes when the folder already exists or was just made; otherwise the test fails here.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    private void open(Type5TagDevice tag) {
        main = driver.startMain("admin", "yqjz", tag);
        AppDriver.showPage(main, 5);
        page = new Page(driver, main, ProgramUploadFragment.class);
    }

    private MyFilePickerActivity openPicker() {
        page.tap(R.id.Pro_file_select);
        // Robolectric records the started intent without launching it, so the picker is built from
        // that intent by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFilePickerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MyFilePickerActivity.class, started).setup().get();
    }

    private static String[] rows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row is built with no view to reuse, and its view must be a TextView.
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        return rows;
    }

    /** Picks the file in the picker as a user does and waits until it is parsed. */
    private void pick(File file) throws InterruptedException {
        // Stores the file's folder as the last path, which is where the picker opens.
        main.getSharedPreferences("PATH", Context.MODE_PRIVATE).edit().putString("PATH", file.getParent()).commit();
        MyFilePickerActivity picker = openPicker();
        ListView list = findList(picker);
        int row = Arrays.asList(rows(list)).indexOf(file.getName());
        list.getAdapter().getView(row, null, list).performClick();
        picker.findViewById(R.id.tv_Confirm).performClick();
        // The picker finishes only once a file is chosen and confirmed;
        // pickerOpensOnTheLastFolderAndHandsTheFileOn shows that confirming with nothing chosen
        // keeps it open.
        driver.waitUntil(picker::isFinishing, 10);
    }

    private static ListView findList(MyFilePickerActivity picker) {
        // The file list is the first child of the FileView container.
        return (ListView) ((ViewGroup) picker.findViewById(R.id.FileView)).getChildAt(0);
    }

    private void start(String period, String timeout) {
        page.type(R.id.Pro_period, period).type(R.id.Pro_timeout, timeout).tap(R.id.Pro_start);
    }

    private boolean tipsContain(int id) {
        // A substring test, since the tips field holds several messages at once.
        return page.text(R.id.Pro_tips).contains(main.getString(id));
    }

    @Test
    public void pickerOpensOnTheLastFolderAndHandsTheFileOn() throws Exception {
        open(AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 60));
        write("app.txt", tiTxt(1));
        write("notes.bin", "x");
        assertTrue(new File(folder, "old").mkdirs());
        main.getSharedPreferences("PATH", Context.MODE_PRIVATE).edit().putString("PATH", folder.getPath()).commit();

        MyFilePickerActivity picker = openPicker();
        ListView list = findList(picker);
        // ".." comes first, then folders with a trailing slash, then .txt files only; notes.bin is
        // left out.
        assertArrayEquals(new String[]{"..", "old/", "app.txt"}, rows(list));
        picker.findViewById(R.id.tv_Confirm).performClick();
        assertFalse(picker.isFinishing());
        assertEquals("", page.text(R.id.Pro_file));

        // Row 2 is app.txt.
        list.getAdapter().getView(2, null, list).performClick();
        picker.findViewById(R.id.tv_Confirm).performClick();
        driver.waitUntil(picker::isFinishing, 10);
        assertEquals("app.txt", page.text(R.id.Pro_file));
        assertEquals(folder.getPath(), main.getSharedPreferences("PATH", Context.MODE_PRIVATE).getString("PATH", ""));
    }

    @Test
    public void withoutStoragePermissionThePickerDoesNotOpen() {
        open(AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 61));
        driver.allFilesAccess(false);
        page.tap(R.id.Pro_file_select);
        // With all-files access off, the tap opens the settings page for that permission instead
        // of the picker.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void upgradeSendsTheImageToTheMeter() throws Exception {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 62);
        WaterMeter meter = new WaterMeter(tag);
        open(tag);
        pick(write("app.txt", tiTxt(1)));
        start("1", "100");
        driver.waitUntil(() -> tipsContain(R.string.proup_Info23), 20);
        assertTrue(tipsContain(R.string.proup_Info24));
        // Compares the read tips from the 12th character on.
        assertEquals(main.getString(R.string.proup_Info25), page.text(R.id.Pro_read_tips).substring(11));
        assertEquals("100%", page.text(R.id.Pro_process_text));
        assertArrayEquals(image(1), meter.image());
        // Outside boot mode the first flag byte becomes 0xAA after a full run.
        assertEquals(0xAA, tag.hostRead(21, 1)[0] & 0xFF);
    }

    /**
     * Picks the file of fileSeed, leaves the flag of flagSeed's image (count 3, length 128, its
     * check; the flag byte as given) in blocks 21-22, sets the meter to boot mode and starts in boot
     * mode.
     */
    private WaterMeter bootRun(Type5TagDevice tag, int fileSeed, int flagByte, int flagSeed, String timeout)
            throws Exception {
        WaterMeter meter = new WaterMeter(tag);
        open(tag);
        pick(write("app.txt", tiTxt(fileSeed)));
        // The check is CRC16 over the 384-byte image for flagSeed, so it matches the file only
        // when fileSeed equals flagSeed.
        int check = CRC16.getCRC(image(flagSeed));
        // Two 4-byte blocks: the flag byte, count 3, then 0 and 128 for the length, then the check
        // low byte first. A check of 0x1234 is written as 0x34, 0x12. The last 0 fills block 22.
        tag.hostWrite(21, new byte[]{(byte) flagByte, 3, 0, (byte) 128, 0, (byte) check, (byte) (check >> 8), 0});
        meter.enterBootMode();
        page.tick(R.id.Pro_boot, true);
        start("1", timeout);
        return meter;
    }

    @Test
    public void bootModeSkipsTheFlagWrite() throws Exception {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 63);
        // Same seed for file and flag and a flag byte of 0, so the image checks out.
        WaterMeter meter = bootRun(tag, 2, 0x00, 2, "100");
        driver.waitUntil(() -> tipsContain(R.string.proup_Info23), 20);
        assertArrayEquals(image(2), meter.image());
        // The flag byte stays 0, so the boot run left block 21 alone.
        assertEquals(0, tag.hostRead(21, 1)[0]);
    }

    @Test
    public void imageThatDoesNotMatchTheFlagStopsTheRun() throws Exception {
        // The file uses seed 3 but the flag's check comes from seed 4, so they differ.
        bootRun(AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 64), 3, 0xAA, 4, "20");
        driver.waitUntil(() -> tipsContain(R.string.proup_Info15), 20);
        // The sleep and idle let background work and posted UI updates finish, so the two checks
        // below see any late message.
        Thread.sleep(2500);
        driver.idleFor(100);
        assertFalse(tipsContain(R.string.proup_Info23));
        assertFalse(tipsContain(R.string.proup_Info32));
    }

    @Test
    public void withoutAMeterPollingTimesOutAndStopEndsIt() throws Exception {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 65);
        open(tag);
        pick(write("app.txt", tiTxt(5)));
        // An empty or zero period is refused with a toast before anything starts.
        for (String period : new String[]{"", "0"}) {
            start(period, "5");
            assertEquals(main.getString(R.string.Action_Info2), ShadowToast.getTextOfLatestToast());
        }
        start("1", "5");
        // No WaterMeter answers, so polling runs until the 5 timeout ends it.
        driver.idleFor(1000);
        driver.waitUntil(() -> tipsContain(R.string.proup_Info33), 10);
        assertTrue(tipsContain(R.string.proup_Info32));
        assertTrue(page.text(R.id.Pro_read_tips).endsWith(main.getString(R.string.proup_Info34)));

        page.tick(R.id.Pro_boot, true);
        start("1", "5");
        page.tap(R.id.Pro_end);
        Thread.sleep(1500);
        driver.idleFor(100);
        // The stop message carries the number 3.
        assertTrue(page.text(R.id.Pro_tips).endsWith(main.getString(R.string.proup_Info37, 3)));
    }

    /** A meter that asks once more after the last package, then reports each step by itself. */
    @Test
    public void pollingGoesOnAfterTheLastPackageAndWhileTheUpgradeRuns() throws Exception {
        Type5TagDevice tag = AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 66);
        // With no WaterMeter, the test itself plays the meter through the host side of the
        // mailbox.
        tag.hostPowerOn();
        tag.hostEnableMailbox();
        open(tag);
        pick(write("app.txt", tiTxt(7)));
        page.tick(R.id.Pro_boot, true);
        start("1", "100");
        // Used only to build the meter's reply packages.
        MessageProtocol meter = new MessageProtocol(null, 0, 0);
        // Each pair is a report code and its expected tip string. For 0x15 the second number is
        // instead the argument of proup_Info11.
        int[][] reports = {{0x15, 3}, {0x16, R.string.proup_Info14}, {0x17, R.string.proup_Info19},
                {0x18, R.string.proup_Info23}};
        for (int[] report : reports) {
            tag.hostWriteMessage(TypeConversion.hexString2Bytes(meter.DevicePackage(report[0], 0, 3)));
            String tip = report[0] == 0x15 ? main.getString(R.string.proup_Info11, 3) : main.getString(report[1]);
            // Each report must show its tip before the next one is written.
            driver.waitUntil(() -> page.text(R.id.Pro_tips).contains(tip), 10);
        }
    }

    @Test
    public void leavingThePageEndsItsPolling() throws Exception {
        open(AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, 67));
        pick(write("app.txt", tiTxt(8)));
        page.tick(R.id.Pro_boot, true);
        start("1", "100");
        driver.idleFor(300);
        // Tears the screen down during polling; the test passes when nothing throws during or
        // after teardown.
        driver.mainScreen.pause().stop().destroy();
        Thread.sleep(500);
        driver.idleFor(500);
        assertTrue(main.isDestroyed());
    }

    @Test
    public void pathPickerHandsFolderAndNameOn() throws Exception {
        driver.storage(true);
        write("app.txt", tiTxt(6));
        assertTrue(new File(folder, "out").mkdirs());
        final String[] chosen = new String[2];
        // The singleton's fields are set before the activity is built, because its setup reads
        // them for the path, filter and default name.
        PickerManager manager = PickerManager.getInstance();
        manager.FileFilter = new String[]{".txt"};
        manager.SetDefaultPath(folder.getPath());
        manager.OutFileName = "report";
        manager.execlReadCallBack = new ExeclReadCallBack() {
            @Override
            public void onWriteResult(boolean result) {
            }

            @Override
            public void onStartRead(String path) {
            }

            @Override
            public void onSelectPath(String path, String name) {
                chosen[0] = path;
                chosen[1] = name;
            }

            @Override
            public void onFileSelect(ArrayList<FileEntity> selectFiles) {
            }
        };
        MyPathPickerActivity picker = Robolectric.buildActivity(MyPathPickerActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(R.id.FileView)).getChildAt(0);
        // Only folders are listed: app.txt is absent even though it matches the .txt filter.
        assertArrayEquals(new String[]{"..", "out/"}, rows(list));
        assertEquals("report", ((EditText) picker.findViewById(R.id.ExeclName)).getText().toString());

        ((EditText) picker.findViewById(R.id.ExeclName)).setText("");
        picker.findViewById(R.id.tv_Confirm).performClick();
        // With an empty name, confirm does not report a selection.
        assertNull(chosen[1]);

        // Row 1 is out/, which becomes the chosen folder.
        list.getAdapter().getView(1, null, list).performClick();
        ((EditText) picker.findViewById(R.id.ExeclName)).setText("export");
        picker.findViewById(R.id.tv_Confirm).performClick();
        assertEquals(new File(folder, "out").getPath(), chosen[0]);
        assertEquals("export", chosen[1]);
    }
}
