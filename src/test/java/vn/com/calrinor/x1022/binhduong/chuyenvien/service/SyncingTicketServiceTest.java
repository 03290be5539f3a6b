/*
 * Exercises the ticket sync service against a local API server for a logged-in technician. setUp
 * fetches the ticket list and runs the save-ticket and save-detail services so tickets are stored
 * for offline use; tearDown stops the server through AppHost. One test stores supplies and a
 * finished ticket locally, then checks that the server receives them and that the device drops
 * ticket 101's rows. The other saves notes from TicketActivity while the API URL points at a
 * closed port, then checks that one later sync run sends the last note of each ticket.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;


import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class SyncingTicketServiceTest {
    private static final String API_URL = "vn.com.calrinor.x1022.binhduong.chuyenvien.api.url";
    private ApiServer server;
    private User user;
    private Application app;

    /** The user is logged in and the ticket list and details saved for offline use, as the list screen saves them. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
        // The list is fetched on the test thread before the save service is started with it, so
        // the server must already be running.
        ServiceHandler.startSaveTicketService(app, WSRequest.requestAllTickets(user, 0, 0, null, null, null), user.getAccess_token());
        ServiceHandler.startSaveTicketDetailService(app, user.getAccess_token());
        // Running the queued services here means the offline copies exist before any test opens a
        // ticket.
        AppHost.runStartedServices();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Opens the ticket as the list starts it and saves a note with its update button. */
    private void updateNote(String ticketId, String note) throws Exception {
        Intent intent = new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", ticketId);
        // setup takes the activity through create, start and resume; the note view can appear
        // later, so the wait advances the clock until it exists.
        final TicketActivity activity = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        AppHost.waitForWithClock(() -> activity.findViewById(R.id.ticketNoteView) != null);
        ((EditText) activity.findViewById(R.id.ticketNoteView)).setText(note);
        // The test sends nothing itself; the note reaches the server only through what this click
        // starts or queues.
        activity.findViewById(R.id.update_ticket_button).performClick();
    }

    private String serverNote(String ticketId) throws Exception {
        return AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).getJSONObject("content").getString("note");
    }

    @Test
    public void suppliesAreSentAndAFinishedTicketLeavesTheDeviceAfterThem() throws Exception {
        // Supplies used on tickets 107 and 101, stored for upload, and ticket 101 finished with its photo
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // The helper is released in finally, so its use count goes back down even when a create
        // fails, and it is fetched again later to read the results.
        try {
            db.getTicketSupplyDao().create(new TicketSupply(0, 2, 107, 1, 0, "Lõi lọc nước", "Việt Nam", "bộ", 1, 1,
                    320000.0, 50000.0, "2024-05-03", "2024-05-03", "2024-11-03", true, true, true, 0));
            db.getTicketSupplyDao().create(new TicketSupply(0, 1, 101, 1, 0, "Bo mạch nguồn", "Việt Nam", "cái", 1, 1,
                    450000.0, 100000.0, "2024-05-03", "2024-05-03", "2025-05-03", true, true, true, 0));
            // The 3 among the arguments matches the status the test later expects the server to
            // report for ticket 101.
            db.getSyncingTicketDao().create(new SyncingTicket("101", "/9j/2wBDAAEBAQ==", "", 10.9851, 106.6662, "2024-05-03 10:00:00", 3,
                    103, 0, null, "2024-05-03 10:00:00", AppConstant.STEP_THREE, false, true));
        } finally {
            OpenHelperManager.releaseHelper();
        }

        ServiceHandler.startSyncingTicketService(app, user.getAccess_token());
        // One run of the started service must upload both supplies and the finished ticket.
        AppHost.runStartedServices();
        JSONObject ticket107 = AppHost.server("GET", "api/tickets/107", user.getAccess_token(), null);
        JSONObject ticket101 = AppHost.server("GET", "api/tickets/101", user.getAccess_token(), null);
        // The ids 2 and 1 are the second constructor arguments above, so each supply reached its
        // own ticket.
        assertEquals(2, ticket107.getJSONArray("ticket_supplies").getJSONObject(0).getInt("id_supply"));
        assertEquals(1, ticket101.getJSONArray("ticket_supplies").getJSONObject(0).getInt("id_supply"));
        assertEquals("3", ticket101.getJSONObject("content").getString("status"));
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            // Once ticket 101 is finished and sent, its supplies and its syncing row are gone
            // locally; ticket 107's rows are not checked.
            assertEquals(0, db.getTicketSupplyDao().queryForEq("id_ticket", 101).size());
            assertEquals(0, db.getSyncingTicketDao().queryForEq("ticket_id", "101").size());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void notesSavedWithoutAnAnswerAreRetriedAndAllSentInOneRun() throws Exception {
        String online = System.getProperty(API_URL);
        // The socket closes at the end of the try, so while the notes are saved the URL points at
        // a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(API_URL, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        updateNote("101", "Chờ linh kiện");
        updateNote("107", "Khách hẹn chiều mai");
        // Ticket 101 gets a second note, and only this last one must reach the server.
        updateNote("101", "Đã thay bo nguồn");
        // Runs whatever the three saves started while the server is unreachable, and none of it
        // may arrive.
        AppHost.runStartedServices();
        System.setProperty(API_URL, online);
        // An empty note on 101 shows that the failed attempts left the server's ticket unchanged.
        assertEquals("", serverNote("101"));

        ServiceHandler.startSyncingTicketService(app, user.getAccess_token());
        // A single sync run must send both tickets' pending notes, with ticket 101 carrying its
        // latest text.
        AppHost.runStartedServices();
        assertEquals("Đã thay bo nguồn", serverNote("101"));
        assertEquals("Khách hẹn chiều mai", serverNote("107"));
    }
}
