/*
 * Robolectric tests for the profile screen: showing the user's details, changing the password, and
 * showing the server's message when the current password is wrong. setUp starts the server, stores
 * a logged-in technician, and opens the profile screen from the main screen's drawer, as a user
 * would. changePassword fills the form, opens the action menu, taps the change button and returns
 * the snackbar text. canLogIn then asks the server which password it now accepts.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private ApiServer server;
    /**
     * Opened fresh in setUp for each test.
     */
    private UserActivity profile;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_user_information, 0);
        // Built from the intent the drawer action recorded on the main screen.
        profile = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the three passwords, opens the action menu and taps its change-password button; gives the snackbar's text. */
    private String changePassword(String current, String newPassword) throws Exception {
        ((EditText) profile.findViewById(R.id.current_password_view)).setText(current);
        ((EditText) profile.findViewById(R.id.new_password_view)).setText(newPassword);
        ((EditText) profile.findViewById(R.id.retype_new_password_view)).setText(newPassword);
        ((FloatingActionMenu) profile.findViewById(R.id.floating_action_menu)).open(false);
        // The button is clicked only after the menu is opened without animation, so it is ready at
        // once.
        profile.findViewById(R.id.change_password_floating_action_button).performClick();
        // The snackbar is attached to the decor view; waitFor polls until its text view exists,
        // which happens only once the server has replied.
        AppHost.waitFor(() -> profile.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) profile.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Posts the username and password to the login endpoint; true when the reply holds an access
     * token.
     */
    private static boolean canLogIn(String password) throws Exception {
        return AppHost.server("POST", "api/login", null,
                new JSONObject().put("username", "kythuat1").put("password", password)).has("access_token");
    }

    @Test
    public void showsTheProfileAndChangesThePassword() throws Exception {
        assertEquals("Nguyễn Văn An", ((EditText) profile.findViewById(R.id.user_full_name_view)).getText().toString());
        assertEquals("0903111222", ((EditText) profile.findViewById(R.id.user_mobile_phone_view)).getText().toString());

        // After a successful change the snackbar shows the success prompt.
        assertEquals(profile.getString(R.string.prompt_change_password_success), changePassword("an@2024", "an@2025"));
        // The current-password field is cleared after the change.
        assertEquals("", ((EditText) profile.findViewById(R.id.current_password_view)).getText().toString());
        // The server now accepts the new password.
        assertTrue(canLogIn("an@2025"));
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersMessage() throws Exception {
        // The snackbar shows the server's own error text.
        assertEquals("Mật khẩu hiện tại không đúng", changePassword("sai@2024", "an@2025"));
        // The old password still logs in, so a failed change leaves the server's password as it
        // was.
        assertTrue(canLogIn("an@2024"));
    }
}
