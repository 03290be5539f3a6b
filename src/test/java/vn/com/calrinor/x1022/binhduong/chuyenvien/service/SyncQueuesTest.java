/*
 * Drives the ticket-request and service-centre sync services against a local API server, first
 * with the API URL pointed at a port where nothing listens and then with the URL restored. setUp
 * starts the server, a RunningServices tracker for the two sync services, a logged-in user and the
 * ORMLite helper, and tearDown undoes them in reverse order. The test queues two request rows and
 * an image row in DataSync and flags a centre for upload. It checks that a failed pass leaves all
 * of them queued, and that a second pass uploads each once, in queue order, and clears the local
 * flags.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the queued changes rest on: what the sync services do when the server does not answer. */
@RunWith(RobolectricTestRunner.class)
public class SyncQueuesTest {
    /**
     * The system property whose value the sync calls use as the API base; the test swaps it to cut
     * the server off and later puts the saved value back.
     */
    private static final String API_URL = "vn.com.calrinor.x1022.binhduong.chuyenvien.api.url";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost.RunningServices services;
    private ApiServer server;
    private User user;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Only these two service classes are tracked, so await and noneRunning wait on them alone.
        services = new AppHost.RunningServices(SyncingTicketService.class, SyncServiceCenterService.class);
        user = AppHost.storeLoggedInUser("quanly", "chau@2024");
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    @After
    public void tearDown() {
        // The services are destroyed before the helper is released and the server stopped, so none
        // of them still uses the database or the server while those close.
        services.destroy();
        OpenHelperManager.releaseHelper();
        server.stop();
    }

    @Test
    public void queuedChangesWaitOutAnOutageThenGoOnceInOrder() throws Exception {
        // Queued as the request screens and the service-centre screen queue them: a request with
        // a photo for ticket 109, a request for ticket 110, and centre 4's new location.
        int request109 = queueRequest(109);
        queueImage(109, request109);
        queueRequest(110);
        // The centres are fetched from the running server so centre 4 exists locally, with the
        // server's other fields, before its location is changed.
        for (ServiceCenter centre : WSRequest.requestManagedServiceCenter(user)) {
            db.getServiceCenterDao().createOrUpdate(centre);
        }
        ServiceCenter centre = db.getServiceCenterDao().queryForId(4);
        centre.setLat(10.9063);
        centre.setLng(106.7691);
        // SHOULD_SYNC marks the centre for upload; the test later expects no centre to hold this
        // flag once the upload succeeds.
        centre.setShould_sync(ServiceCenter.SHOULD_SYNC);
        db.getServiceCenterDao().update(centre);

        // The working URL is saved before the swap so the second pass can reach the server again.
        String apiUrl = System.getProperty(API_URL);
        // closedPort has already freed the port, so connections are refused rather than answered.
        System.setProperty(API_URL, "http://127.0.0.1:" + closedPort() + "/");
        startSyncServices();
        services.await(() -> services.noneRunning());
        // All three DataSync rows, two requests and one image, must still be unsynced after the
        // failed pass, so a failure must neither drop nor mark any of them.
        assertEquals(3, db.getDataSyncDao().queryForEq("isSynced", false).size());
        assertEquals(1, db.getServiceCenterDao().queryForEq("should_sync", ServiceCenter.SHOULD_SYNC).size());

        System.setProperty(API_URL, apiUrl);
        // The services start again the way the app restarts them after a change, and the same
        // queued rows must now go out.
        startSyncServices();
        services.await(() -> services.noneRunning());
        JSONArray requests109 = requests(109);
        JSONArray requests110 = requests(110);
        // Exactly one request per ticket shows that a row retried after the outage did not reach
        // the server twice.
        assertEquals(1, requests109.length());
        assertEquals(1, requests110.length());
        JSONArray images = requests109.getJSONObject(0).getJSONArray("images");
        assertEquals(1, images.length());
        // Ticket 109 drained first, its request before the photo that hangs on it.
        assertTrue(requests109.getJSONObject(0).getInt("id_feedback_request") < images.getJSONObject(0).getInt("id_feedback_request_image"));
        assertTrue(images.getJSONObject(0).getInt("id_feedback_request_image") < requests110.getJSONObject(0).getInt("id_feedback_request"));
        // The total row count is zero, so synced rows are deleted and not just marked.
        assertEquals(0, db.getDataSyncDao().countOf());
        // Centre 4 is read back from the server's list to confirm its new latitude arrived.
        assertEquals(10.9063, centre(4).getDouble("lat"), 1e-9);
        assertEquals(0, db.getServiceCenterDao().queryForEq("should_sync", ServiceCenter.SHOULD_SYNC).size());
    }

    /** The app starts them at start-up and after each change. */
    private void startSyncServices() {
        ServiceHandler.startSyncingTicketService(app, user.getAccess_token());
        ServiceHandler.startSyncServiceCenterService(app, user.getAccess_token());
    }

    private int queueRequest(int ticketId) throws Exception {
        String request = TicketRequest.toJSON(new TicketRequest(1, 1, ticketId, "", AppUtil.getFullCurrentDateTime()));
        // The last argument is null for a top-level request; queueImage passes the parent
        // request's row id in the same place, which links the photo to that request.
        DataSync row = new DataSync(ticketId, "TICKET", null, request, "TICKET_REQUEST", "SYNC_TICKET_REQUEST",
                "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.remove.ticket.id", true, false, null);
        db.getDataSyncDao().create(row);
        // The id is filled in by create from the database, so it is read only after the insert.
        return row.getId();
    }

    private void queueImage(int ticketId, int parentRow) throws Exception {
        String image = TicketRequestImage.toJSON(new TicketRequestImage(null, "/photo.jpg", "/9j/4AAQSkZJRg==",
                TicketRequestImage.TYPE_TICKET_REQUEST, 10.98, 106.65, AppUtil.getFullCurrentDateTime()));
        db.getDataSyncDao().create(new DataSync(ticketId, "TICKET", null, image, "TICKET_REQUEST_IMAGE", "SYNC_TICKET_REQUEST_IMAGE",
                "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.remove.ticket.id", true, false, parentRow));
    }

    private JSONArray requests(int ticketId) throws Exception {
        // A ticket with no requests may come back without a "requests" array; an empty array is
        // returned then, so the length checks read zero instead of failing on null.
        JSONArray requests = AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).optJSONArray("requests");
        return requests != null ? requests : new JSONArray();
    }

    private JSONObject centre(int id) throws Exception {
        JSONArray centres = AppHost.server("GET", "api/service-centers", user.getAccess_token(), null).getJSONArray("list");
        for (int i = 0; i < centres.length(); i++) {
            if (centres.getJSONObject(i).getInt("service_center_id") == id) {
                return centres.getJSONObject(i);
            }
        }
        // Getting here means the server list has no centre with that id, which fails the test.
        throw new AssertionError("no centre " + id);
    }

    /** A port of this machine where nothing listens: calls to it get no answer. */
    private static int closedPort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket closes when the try block ends,
        // so the port is left with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
