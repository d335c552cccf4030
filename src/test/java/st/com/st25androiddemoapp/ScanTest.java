/*
 * Checks the QR-code scan that fills the meter-ID field on the current-data and
 * factory-configuration pages, under Robolectric. A test taps a scan button and takes the
 * CaptureActivity intent that MainActivity started. It then builds that activity, feeds its camera
 * preview one frame with a QR code drawn in, and hands the scanner's result back to MainActivity
 * as an activity result. The second test first denies camera permission, checks that the tap asks
 * for it, then grants it and expects the scanner to start.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Fragment.CurrentDataFragment;
import st.com.st25androiddemoapp.Fragment.FactoryConfigurationFragment;
import st.com.st25androiddemoapp.lib_zxing.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Logs in as admin with a tag of the given serial in the field.
     */
    private MainActivity open(int serial) {
        return driver.startMain("admin", "yqjz", AppDriver.tagInField(Type5TagDevice.Model.ST25DV64K, serial));
    }

    /** The scanner that MainActivity started, with the camera preview running. */
    private CaptureActivity scanner(Intent started) {
        // Fails unless the intent targets CaptureActivity. setup() takes the activity through
        // create, start and resume, so the preview is running.
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
    }

    /** An NV21 frame of the preview's size with a QR code of text drawn into its luminance plane. */
    private static void showCode(CaptureActivity scanner, String text) throws Exception {
        // Reflection reaches CaptureActivity's field named camera, because the frame has to go
        // through that camera's preview callback.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luminance plane followed by a half-size chroma plane, hence
        // width * height * 3 / 2 bytes; for example, 640 x 480 gives 460800. Filling it with 0xFF
        // makes the luminance white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // The code sits 20 pixels in from the top and left with 20 pixels spare on the far sides,
        // hence the shorter side minus 40. Black modules set only luminance bytes to 0.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(y + 20) * size.width + x + 20] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static void deliver(MainActivity main, Intent started, CaptureActivity scanner) {
        // The scanner must already be finishing; its result intent is then passed to MainActivity
        // with RESULT_OK.
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedCodeFillsTheMeterId() throws Exception {
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(70);
        Page current = new Page(driver, main, CurrentDataFragment.class);
        // Typing "1" first shows that the scan replaces the existing text rather than appending to
        // it.
        current.type(R.id.MeterID_Text, "1");
        current.tap(R.id.MeterID_Scan);
        Intent started = shadowOf(main).getNextStartedActivity();
        CaptureActivity scanner = scanner(started);
        showCode(scanner, "12345678");
        deliver(main, started, scanner);
        assertEquals("12345678", current.text(R.id.MeterID_Text));

        // The same flow from the factory page puts the code into that page's own meter-ID field.
        Page factory = new Page(driver, main, FactoryConfigurationFragment.class);
        factory.tap(R.id.MeterID_Scan_f);
        started = shadowOf(main).getNextStartedActivity();
        scanner = scanner(started);
        showCode(scanner, "87654321");
        deliver(main, started, scanner);
        assertEquals("87654321", factory.text(R.id.MeterID_Text_f));

        factory.tap(R.id.MeterID_Scan_f);
        started = shadowOf(main).getNextStartedActivity();
        scanner = scanner(started);
        // A back press without any code still goes through deliver. MainActivity then shows
        // Main_Info11 and leaves the earlier meter ID in place.
        scanner.onBackPressed();
        deliver(main, started, scanner);
        assertEquals(main.getString(R.string.Main_Info11), ShadowToast.getTextOfLatestToast());
        assertEquals("87654321", factory.text(R.id.MeterID_Text_f));
    }

    @Test
    public void withoutCameraPermissionScanAsksForItFirst() {
        shadowOf(driver.app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(71);
        new Page(driver, main, CurrentDataFragment.class).tap(R.id.MeterID_Scan);
        // Without the permission, the tap starts only the system request for CAMERA, not the
        // scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        // Reporting the grant under REQUEST_CAMERA_PERM makes MainActivity start the scanner,
        // which scanner() then verifies.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA_PERM, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        scanner(shadowOf(main).getNextStartedActivity());
    }
}
