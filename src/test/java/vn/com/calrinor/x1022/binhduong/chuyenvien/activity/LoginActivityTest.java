/*
 * Logs in through the form against the ApiServer from AppHost.start. logIn builds a fresh
 * LoginActivity, fills both fields and clicks sign in. A successful login is seen as the screen
 * finishing and a recorded MainActivity start, whose intent then builds MainActivity so the test
 * can wait for its ticket list. A wrong password shows up as an error on the password field. The
 * rotation case holds the server, so the login is still in flight when the activity is recreated.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.Closeable;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class LoginActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    @Test
    public void seededUserReachesMainScreenWithTheirTickets() throws Exception {
        final LoginActivity login = logIn("kythuat1", "an@2024");
        // The login completes later, so the test waits for the screen to finish instead of
        // asserting right away.
        AppHost.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView list = main.findViewById(R.id.ticketRecyclerView);
        // Both conditions are needed: the adapter can still be null before the list loads, and
        // checking the count alone would then throw.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The seeded user has exactly three tickets on the server.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void wrongPasswordShowsTheIncorrectCredentialError() throws Exception {
        LoginActivity login = logIn("kythuat1", "wrong-password");
        final EditText password = login.findViewById(R.id.password);
        AppHost.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_credential), password.getError().toString());
    }

    @Test
    public void rotatingWhileTheLoginRunsKeepsTheFormAndTheUserCanSignInAgain() throws Exception {
        // The hold is taken before the click, so the login request cannot complete before
        // recreate.
        Closeable slowNetwork = AppHost.holdServer();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.username)).setText("kythuat1");
        ((EditText) screen.get().findViewById(R.id.password)).setText("an@2024");
        screen.get().findViewById(R.id.sign_in_button).performClick();
        // recreate destroys and rebuilds the activity as a rotation would, and screen.get() then
        // returns the new instance.
        screen.recreate();
        slowNetwork.close();
        AppHost.finishBackgroundTasks();

        // The fields are not typed again: the second sign-in relies on the form text surviving
        // recreation.
        final LoginActivity login = screen.get();
        login.findViewById(R.id.sign_in_button).performClick();
        AppHost.waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
