package st.com.st25androiddemoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import devices.Type5TagDevice;
import st.com.st25androiddemoapp.Activity.LogcatHelper;
import st.com.st25androiddemoapp.Activity.LoginActivity;
import st.com.st25androiddemoapp.Activity.MainActivity;

/**
 * Drives the app under Robolectric as a user and Android would: storage, login, a tag in the
 * field handed to MainActivity in an intent, and the background tasks run in order.
 */
public class AppDriver {
    public final PausedExecutorService background = new PausedExecutorService();
    public final Application app = RuntimeEnvironment.getApplication();
    /** The last main screen started, to leave or turn it as a user does. */
    public ActivityController<MainActivity> mainScreen;

    /** A new process: the app's singletons start over, as they would. */
    public AppDriver() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            Field logcat = LogcatHelper.class.getDeclaredField("INSTANCE");
            logcat.setAccessible(true);
            logcat.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Primary shared storage, with or without all-files access. */
    public AppDriver storage(boolean allFilesAccess) {
        ShadowEnvironment.addExternalDir("sdcard");
        allFilesAccess(allFilesAccess);
        return this;
    }

    /** The all-files access that the system settings grant. */
    public void allFilesAccess(boolean granted) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static LoginActivity launchLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    public static LoginActivity logIn(String name, String password) {
        LoginActivity login = launchLogin();
        ((EditText) login.findViewById(R.id.User_Name)).setText(name);
        ((EditText) login.findViewById(R.id.User_Password)).setText(password);
        login.Login(null);
        return login;
    }

    public static Type5TagDevice tagInField(Type5TagDevice.Model model, int serial) {
        byte[] uid = {(byte) 0xE0, 0x02, 0x26, 0x00, 0x00, 0x00, 0x00, (byte) serial};
        Type5TagDevice tag = new Type5TagDevice(model, uid);
        Type5TagDevice.putInField(tag);
        return tag;
    }

    public static Intent tagIntent(byte[] uid) {
        Bundle nfcV = new Bundle();
        nfcV.putByte("respflags", (byte) 0);
        nfcV.putByte("dsfid", (byte) 0);
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.NFC_V}, new Bundle[]{nfcV}, 0L);
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Logs in, then Android starts MainActivity for the tag; the automatic password check runs. */
    public MainActivity startMain(String name, String password, Type5TagDevice tag) {
        storage(true);
        logIn(name, password);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        mainScreen = Robolectric.buildActivity(MainActivity.class, tagIntent(tag.uid())).setup();
        MainActivity main = mainScreen.get();
        settle();
        idleFor(600);
        return main;
    }

    public static void showPage(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.mainView)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the queued background tasks and the main looper until both are quiet. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** For work driven by real threads: lets time pass until done holds, or fails after seconds. */
    public void waitUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            idleFor(5);
        }
    }
}
