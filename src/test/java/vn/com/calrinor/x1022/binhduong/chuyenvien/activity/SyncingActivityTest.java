/*
 * Robolectric test for the syncing screen, which shows queued ticket requests being sent. setUp
 * starts the API server, wraps SyncingTicketService in AppHost.RunningServices and stores a
 * logged-in technician. The test writes two DataSync rows through queueRequest, opens the screen
 * from the drawer, and checks the status, the count and the pending ids. It then waits for the
 * done status and checks the final count, the empty-list text and the progress bar.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncingTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost.RunningServices services;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Only this service is tracked, so services.await polls while it sends the queued rows.
        services = new AppHost.RunningServices(SyncingTicketService.class);
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
    }

    @After
    public void tearDown() {
        services.destroy();
        server.stop();
    }

    @Test
    public void showsTheQueueDrainingUntilDone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two "no action" requests waiting, queued as the request screen queues them.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // Each ticket id is both the DataSync key and the ticket the request belongs to; the
        // pending field later lists these ids.
        queueRequest(db.getDataSyncDao(), 101);
        queueRequest(db.getDataSyncDao(), 102);
        // The helper is released before navigation; the screen and service get their own.
        OpenHelperManager.releaseHelper();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync, 0);
        Activity screen = Robolectric.buildActivity(SyncingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final EditText status = screen.findViewById(R.id.syncing_status);
        EditText detail = screen.findViewById(R.id.syncing_detail);
        EditText pending = screen.findViewById(R.id.syncing_ticket_list);
        assertEquals(screen.getString(R.string.prompt_syncing), status.getText().toString());
        // Before any send the count reads sent over queued, here 0 of the 2 rows.
        assertEquals("0/2", detail.getText().toString());
        // Compared as sets because the test doesn't fix the order of the comma-separated ids.
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), new HashSet<>(Arrays.asList(pending.getText().toString().split(","))));

        // The status field is final so the lambda can read it; await returns once the done prompt
        // is shown.
        services.await(() -> status.getText().toString().equals(screen.getString(R.string.prompt_done)));
        assertEquals("2/2", detail.getText().toString());
        assertEquals(screen.getString(R.string.no_ticket), pending.getText().toString());
        // The bar's progress equals the number of rows sent, 2 here.
        assertEquals(2, ((ProgressBar) screen.findViewById(R.id.syncing_progress)).getProgress());
    }

    private static void queueRequest(Dao<DataSync, Integer> dataSyncDao, int ticketId) throws Exception {
        // The request is serialized by TicketRequest.toJSON and stored as the row's payload, using
        // the current date-time.
        String request = TicketRequest.toJSON(new TicketRequest(1, 1, ticketId, "", AppUtil.getFullCurrentDateTime()));
        // Unsent rows carry the ticket id, the serialized request and the broadcast action string
        // passed as a literal.
        dataSyncDao.create(new DataSync(ticketId, "TICKET", null, request, "TICKET_REQUEST", "SYNC_TICKET_REQUEST",
                "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.remove.ticket.id", true, false, null));
    }
}
