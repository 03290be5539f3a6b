/*
 * Starts the back-end through AppHost before each test and stops it after. The real activities run
 * under Robolectric to show how WSRequest's outcome reaches the user. One test restarts the server
 * so the stored token is no longer known. It expects MainActivity to finish, empty the user table
 * and open LoginActivity with the login-again message. The other test points the API address at a
 * port with no listener. It expects a retry prompt rather than a password error, with WSRequest's
 * static connection flags reset.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.LoginActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app makes of a call's outcome: a rejected token, and no answer at all. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class WSRequestStatusTest {
    /**
     * System property key that the second test sets to redirect the API base address.
     */
    private static final String API_URL = "vn.com.calrinor.x1022.binhduong.chuyenvien.api.url";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced when the first test restarts the server, so tearDown always stops the one that is
     * running.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rejectedTokenLogsTheUserOutToTheLoginScreen() throws Exception {
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        // The back-end restarts and no longer knows the stored token.
        server.stop();
        // Reassigning the field keeps tearDown stopping the new instance.
        server = AppHost.start();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rejection arrives after setup returns, so the test waits until the activity is
        // finishing before it checks anything.
        AppHost.waitFor(() -> main.isFinishing());
        // The stored user is gone after logout. releaseHelper balances the getHelper on this line.
        assertEquals(0, OpenHelperManager.getHelper(app, DatabaseHelper.class).getUserDao().countOf());
        OpenHelperManager.releaseHelper();
        // Robolectric records the intent MainActivity started. The login screen is then built from
        // that same intent so that anything it carries reaches LoginActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(shownTexts(login).contains(login.getString(R.string.error_invalid_credential_login_again)));
    }

    @Test
    public void noAnswerIsNotTakenForAWrongPassword() throws Exception {
        // A call the server rejected, then the server no longer answers.
        assertNull(WSRequest.requestLogin("kythuat1", "wrong-password"));
        // The rejected login leaves static state showing a connected call with the
        // invalid-credential code. The later assertions prove the failed connection resets both.
        assertTrue(WSRequest.isConnected && WSRequest.responseCode == WSRequest.HTTP_INVALID_CREDENTIAL);
        // Binding to port 0 takes a free port, and closing the socket at once leaves that port
        // with no listener, so connecting to it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(API_URL, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("kythuat1");
        final EditText password = login.findViewById(R.id.password);
        password.setText("an@2024");
        login.findViewById(R.id.sign_in_button).performClick();
        AppHost.waitFor(() -> shownTexts(login).contains(login.getString(R.string.prompt_try_again)));
        // No error on the password field means the missing answer was not treated as a wrong
        // password.
        assertNull(password.getError());
        assertFalse(WSRequest.isConnected);
        // -1 is the response code that the test expects when no answer came back at all.
        assertEquals(-1, WSRequest.responseCode);
    }

    private static List<String> shownTexts(Activity activity) {
        // Runs the main looper for a second so that posted UI updates are applied before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth-first and collects the text of every shown TextView, which also
     * covers buttons and edit fields because they are TextView subclasses.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
