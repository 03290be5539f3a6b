/*
 * Two login-screen cases against the ApiServer from AppHost.start. A form with an empty password
 * is judged by the error on the password field and a progress view that stays GONE. A screen built
 * while a user is stored is judged by whether it is finishing and by the MainActivity start that
 * Robolectric recorded.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's form check (job 1) and its automatic login with the stored user (job 2). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class LoginActivityStartTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }


    @Test
    public void emptyPasswordShowsTheRequiredFieldErrorAndDoesNotLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("kythuat1");
        // The click happens with the password field left empty, so only the username is filled.
        login.findViewById(R.id.sign_in_button).performClick();

        EditText password = login.findViewById(R.id.password);
        // getError returns a CharSequence, so it is turned into a String before it is compared
        // with the resource text.
        assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
        // No login is attempted: the progress spinner stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void storedUserGoesStraightToTheMainScreen() throws Exception {
        // The user must be stored before the screen is built, because the assertion right after
        // setup shows that the check for a stored user happens during setup.
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(login.isFinishing());
        // getNextStartedActivity returns the recorded intent without launching anything.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
