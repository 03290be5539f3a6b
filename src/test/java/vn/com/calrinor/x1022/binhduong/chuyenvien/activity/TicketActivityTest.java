/*
 * Robolectric tests for the ticket screen. They cover tabs and content, sending the read flag,
 * opening offline after a background save, the map camera and the call button, map-fragment
 * listener lifetimes, the request-screen menu item, and leaving a ticket while its fetch is held.
 * The config adds ShadowGoogleApiAvailability and instruments com.google.android.gms.common so
 * that shadow applies to those classes. setUp starts the server, stores the logged-in user and
 * saves the ticket list; tearDown stops the server through AppHost.stop. Most tests open ticket
 * 101 through AppHost.openTicket, which returns the screen once the given view is present.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.TicketMapFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class TicketActivityTest {
    private ApiServer server;
    /**
     * Its access token is sent by serverContent and by the background save service.
     */
    private User user;
    private Application app;

    /** The user is logged in and the ticket list saved, as the list screen saves it. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
        AppHost.saveTicketList(user);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Returns the ORMLite helper for the application; it is used only to query saved ticket
     * contents.
     */
    private static DatabaseHelper db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    private static String text(TicketActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fetches one ticket from the API server with the user's token and returns its content object.
     */
    private JSONObject serverContent(String ticketId) throws Exception {
        return AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).getJSONObject("content");
    }

    @Test
    public void openingAnUnreadTicketShowsItsTabsAndItsReadFlagReachesTheServer() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the services that the main screen's setup started, so their results are stored
        // before the ticket opens.
        AppHost.runStartedServices();
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The screen builds three tabs for the ticket.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Máy lọc nước không lên nguồn", text(activity, R.id.ticketContentView));
        assertEquals("Võ Thị Hoa", text(activity, R.id.reporterNameView));
        // Opening the ticket alone doesn't send the read flag; the server still shows 0.
        assertEquals(0, serverContent("101").getInt("is_read_monitor"));

        // Pausing and resuming the main screen starts the service that sends the flag; running it
        // makes the server show 1.
        main.pause().resume();
        AppHost.runStartedServices();
        assertEquals(1, serverContent("101").getInt("is_read_monitor"));
    }

    @Test
    public void ticketDetailsSavedInTheBackgroundOpenWithoutTheServer() throws Exception {
        // Starts the detail-save service with the token and runs it; afterwards the content table
        // holds 5 rows marked fully saved.
        ServiceHandler.startSaveTicketDetailService(app, user.getAccess_token());
        AppHost.runStartedServices();
        assertEquals(5, db().getTicketContentDao().queryForEq("is_fully_saved", 1).size());

        // With the server stopped, the screen must build content and the 2 service rows from the
        // local database.
        server.stop();
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        assertEquals("Máy lọc nước không lên nguồn", text(activity, R.id.ticketContentView));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.ticketServiceView)).getAdapter().getItemCount());
    }

    @Test
    public void mapTabShowsTheTicketLocationAndTheCallButtonCallsTheCustomer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        // A single-element array lets the lambda store the map, since it can't assign a local
        // variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // Idling runs the getMapAsync callback, so map[0] is set before its camera is read.
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(10.985, 106.666), map[0].getCameraPosition().target);

        // CALL_PHONE was granted above, so the click starts an ACTION_CALL intent with the
        // reporter's tel URI.
        activity.findViewById(R.id.callReporterButton).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0987123456", call.getDataString());
    }

    @Test
    public void theMapTabListensOnceWhileTheTicketIsOpenAndStopsWhenItCloses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built directly from an intent with the ticket id extra, so the controller can drive the
        // lifecycle by hand.
        ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class,
                new Intent(app, TicketActivity.class).putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "101")).setup();
        final TicketActivity activity = controller.get();
        // Advances the clock until the map tab's view exists, then idles so the fragment finishes
        // registering.
        AppHost.waitForWithClock(() -> activity.findViewById(R.id.map) != null);
        ShadowLooper.idleMainLooper();
        // The user goes to another app and comes back.
        controller.pause().stop().restart().resume();
        // After a full pause, stop, restart and resume cycle, exactly one receiver answers the
        // capture broadcast; a second registration would make this 2.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(TicketMapFragment.mBroadcastCaptureBeforeWarranty)).size());

        controller.pause().stop().destroy();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // After destroy, no location listener remains registered on the shadow LocationManager.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void ticketRequestMenuItemOpensTheRequestScreenWithTheUserAndTheTicket() throws Exception {
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        // The menu click only records an intent; the checks read its target class and the two
        // parcelable extras.
        shadowOf(activity).clickMenuItem(R.id.action_ticket_request);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketRequestActivity.class.getName(), request.getComponent().getClassName());
        User sentUser = request.getParcelableExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.accessToken");
        Ticket sentTicket = request.getParcelableExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket");
        assertEquals("kythuat1", sentUser.getUsername());
        assertEquals("101", sentTicket.getContent().getTicket_id());
    }

    @Test
    public void leavingATicketThatTheServerNoLongerHasWhileItIsFetchedClosesTheScreenQuietly() throws Exception {
        // While the Closeable is open, server replies are held back, so the fetch for the unknown
        // ticket 999 is still pending when the screen is destroyed.
        Closeable slowNetwork = AppHost.holdServer();
        ActivityController<TicketActivity> screen = Robolectric.buildActivity(TicketActivity.class, new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "999")).setup();
        screen.pause().stop().destroy();
        slowNetwork.close();
        // Releases the replies and drains background work; the test passes if none of it throws
        // after the screen is gone.
        AppHost.finishBackgroundTasks();
    }
}
