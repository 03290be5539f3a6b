/*
 * Logs out from the drawer against the ApiServer, using the app's ORMLite DatabaseHelper taken
 * through OpenHelperManager. setUp and tearDown both wipe the database. The test stores a user,
 * builds MainActivity, waits for its loaders, then runs the started save services so that three
 * tickets reach the database. It picks logout from the navigation menu and confirms the dialog,
 * then expects both tables empty, MainActivity finishing and a LoginActivity start whose screen
 * stays open with an empty username.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out from the drawer (job 31). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class MainActivityLogoutTest {
    private ApiServer server;
    private DatabaseHelper database;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // OpenHelperManager reference-counts the helper, so this one getHelper is matched by the
        // single releaseHelper in tearDown.
        database = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // The app's database outlives a test in this JVM, so the test starts and leaves the device empty.
        database.resetAllData();
    }

    @After
    public void tearDown() {
        // Wiping again before release leaves no user or tickets behind for the next test in the
        // same JVM.
        database.resetAllData();
        OpenHelperManager.releaseHelper();
        server.stop();
    }

    @Test
    public void confirmedLogoutClearsTheDeviceAndReturnsToAnEmptyLoginForm() throws Exception {
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until no loader runs, and then running the started save services, is what puts
        // the three tickets in the database counted next.
        AppHost.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        AppHost.runStartedSaveTicketServices();
        assertEquals(3, database.getTicketContentDao().countOf());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Idling lets the menu action show its confirmation dialog before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.prompt_logout_confirmation),
                ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        // android.R.id.button1 is the positive button of a platform AlertDialog.
        confirmation.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(main.isFinishing());
        assertEquals(0, database.getUserDao().countOf());
        assertEquals(0, database.getTicketContentDao().countOf());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The screen stays open because the stored user was removed, so no automatic login sends
        // it on to the main screen.
        assertFalse(login.isFinishing());
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }
}
