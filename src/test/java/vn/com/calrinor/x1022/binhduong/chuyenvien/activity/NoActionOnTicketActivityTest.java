/*
 * Sends a no-action request with a reason and a photo for ticket 101 and checks it on the server.
 * setUp starts the ApiServer and registers SyncingTicketService with AppHost.RunningServices. It
 * also stores a user, copies the request reasons fetched through WSRequest into the local
 * database, and stores a location fix and a camera app. The test opens the ticket, opens the
 * floating menu, picks a reason, takes a photo, saves and confirms. It then waits through services
 * until the server lists one request carrying one image. requests reads the ticket's requests
 * array with the user's token and treats a missing array as empty, so the wait can keep polling.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;


import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncingTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoActionOnTicketActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost.RunningServices services;
    private ApiServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        services = new AppHost.RunningServices(SyncingTicketService.class);
        user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
        // The reference data and the last fix the screen reads, stored as the list screen and the
        // location service store them.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // The reasons come straight from the server with the user's token; createOrUpdate writes
        // each one by id, so an id that is already stored is updated rather than added twice.
        for (TicketRequestReason reason : WSRequest.requestFetchTicketRequestReasons(user)) {
            helper.getTicketRequestReasonDao().createOrUpdate(reason);
        }
        // The helper is released right after use, which pairs it with the getHelper above.
        OpenHelperManager.releaseHelper();
        AppHost.storeLocationFix(10.9851, 106.6662);
        AppHost.installCameraApp();
    }

    @After
    public void tearDown() {
        services.destroy();
        server.stop();
    }

    @Test
    public void noActionRequestWithReasonAndPhotoReachesTheServer() throws Exception {
        TicketActivity ticketActivity = Robolectric.buildActivity(TicketActivity.class, new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "101")).setup().get();
        final ViewPager pager = ticketActivity.findViewById(R.id.container);
        // The floating menu is only opened once the pager has an adapter.
        services.await(() -> pager.getAdapter() != null);
        openMenu(ticketActivity.findViewById(R.id.floatingActionMenu));
        tap(ticketActivity.findViewById(R.id.no_action_on_ticket_button));

        Activity screen = Robolectric.buildActivity(NoActionOnTicketActivity.class,
                shadowOf(ticketActivity).getNextStartedActivity()).setup().get();
        tap(screen.findViewById(9760 + 1)); // "Khách hàng không có nhà": a photo is required
        tap(screen.findViewById(R.id.no_action_reason_capture_image_btn));
        AppHost.takePhoto(screen);
        tap(screen.findViewById(R.id.save_btn));
        // No alert state is reset before this line, so the latest alert has to be the one the save
        // button just showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Send"

        // The wait ends only when there is exactly one request and it carries exactly one image;
        // each call to requests is a fresh GET.
        services.await(() -> requests("101").length() == 1 && requests("101").getJSONObject(0).getJSONArray("images").length() == 1);
        JSONObject request = requests("101").getJSONObject(0);
        assertEquals(1, request.getInt("id_feedback_request_type"));
        assertEquals(1, request.getInt("id_feedback_request_reason"));
        // The image's latitude has to match the fix stored in setUp to within 1e-9.
        assertEquals(10.9851, request.getJSONArray("images").getJSONObject(0).getDouble("lat"), 1e-9);
        assertTrue(request.getJSONArray("images").getJSONObject(0).getString("img_url").startsWith("http://"));
    }

    private JSONArray requests(String ticketId) throws Exception {
        JSONArray requests = AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).optJSONArray("requests");
        // optJSONArray gives null when the key is missing or is not an array, and an empty array
        // stands in for that case so length() stays safe.
        return requests != null ? requests : new JSONArray();
    }

    /** Taps a floating menu's button, which opens it; its buttons come out one after another. */
    private static void openMenu(FloatingActionMenu menu) {
        assertTrue(menu.isShown() && !menu.isMenuButtonHidden());
        // idleFor moves the main looper clock on by one second, which runs the staggered delays
        // that reveal each button, so tap's isShown check can pass.
        menu.toggle(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A user can only tap what the screen shows. */
    private static void tap(View view) {
        // isShown is only true when the view and all its ancestors are visible and it is attached
        // to a window.
        assertTrue(view.isShown());
        view.performClick();
    }
}
