/*
 * Drives LoginActivity under Robolectric through AppDriver to check the role each account gets,
 * the remembered credentials and sharing of the log file. setUp prepares storage through AppDriver
 * before every test. The tests then inspect the returned LoginActivity through Info.Permission,
 * the next started activity and isFinishing.
 */
package st.com.st25androiddemoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import st.com.st25androiddemoapp.Activity.LoginActivity;
import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Configuration.Info;
import st.com.st25androiddemoapp.Enum.MyEnum;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every case begins from the same storage state.
        new AppDriver().storage(true);
    }

    @Test
    public void eachAccountLogsInWithItsRoleInAnyCase() {
        // Each row holds a name, a password and the expected UserPermission constant; the names
        // differ in case from their roles, so valueOf must spell the constant exactly.
        String[][] accounts = {{"consumer", "000000", "GUEST"}, {"Installer", "electr", "Installer"},
                {"manufacturer", "Wasser", "User"}, {"operator", "fxlt", "OPERATOR"}, {"ADMIN", "yqjz", "Admin"}};
        for (String[] account : accounts) {
            LoginActivity login = AppDriver.logIn(account[0], account[1]);
            assertEquals(MyEnum.UserPermission.valueOf(account[2]), Info.Permission);
            // A successful login starts MainActivity and finishes the login screen.
            Intent started = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void wrongPasswordStaysAndSavedAccountIsFilledInNextTime() {
        // The successful login's started intent is taken first, so the null check below reflects
        // only the failed attempt.
        shadowOf(AppDriver.logIn("operator", "fxlt")).getNextStartedActivity();
        LoginActivity wrong = AppDriver.logIn("admin", "nope");
        // The wrong password leaves the earlier OPERATOR permission in place, starts nothing and
        // keeps the screen open.
        assertEquals(MyEnum.UserPermission.OPERATOR, Info.Permission);
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        // A fresh launch fills in the last successful account, not the failed one, and shows the
        // version label.
        LoginActivity next = AppDriver.launchLogin();
        assertEquals("operator", ((EditText) next.findViewById(R.id.User_Name)).getText().toString());
        assertEquals("fxlt", ((EditText) next.findViewById(R.id.User_Password)).getText().toString());
        assertEquals("V1.3.13", ((TextView) next.findViewById(R.id.Version)).getText().toString());
    }

    @Test
    public void sharesTheDaysLogFileOrTipsThatThereIsNone() {
        LoginActivity login = AppDriver.launchLogin();
        // Launching is expected to leave exactly one file in the LogFile folder under the app's
        // external files directory.
        File folder = new File(login.getExternalFilesDir(null), "LogFile");
        File[] logs = folder.listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);

        // Sharing opens a chooser whose wrapped intent carries a stream Uri ending in that file's
        // name.
        login.findViewById(R.id.error_share).performClick();
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith(logs[0].getName()));

        // With the file deleted, the same tap shows the no-log tip toast instead of a chooser.
        assertTrue(logs[0].delete());
        login.findViewById(R.id.error_share).performClick();
        assertEquals("没有可以获取的日志文件", ShadowToast.getTextOfLatestToast());
    }
}
