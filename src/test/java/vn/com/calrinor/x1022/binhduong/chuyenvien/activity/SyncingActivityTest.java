package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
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
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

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
    private final Set<String> serviceTypes = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new process: the database helper, which the app never releases, starts anew on this
        // test's database.
        OpenHelperManager.setHelper(null);
        server = AppHost.start();
        runServices(SyncingTicketService.class);
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void showsTheQueueDrainingUntilDone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two "no action" requests waiting, queued as the request screen queues them.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        queueRequest(db.getDataSyncDao(), 101);
        queueRequest(db.getDataSyncDao(), 102);
        OpenHelperManager.releaseHelper();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync, 0);
        Activity screen = Robolectric.buildActivity(SyncingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final EditText status = screen.findViewById(R.id.syncing_status);
        EditText detail = screen.findViewById(R.id.syncing_detail);
        EditText pending = screen.findViewById(R.id.syncing_ticket_list);
        assertEquals(screen.getString(R.string.prompt_syncing), status.getText().toString());
        assertEquals("0/2", detail.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), new HashSet<>(Arrays.asList(pending.getText().toString().split(","))));

        await(() -> status.getText().toString().equals(screen.getString(R.string.prompt_done)));
        assertEquals("2/2", detail.getText().toString());
        assertEquals(screen.getString(R.string.no_ticket), pending.getText().toString());
        assertEquals(2, ((ProgressBar) screen.findViewById(R.id.syncing_progress)).getProgress());
    }

    private static void queueRequest(Dao<DataSync, Integer> dataSyncDao, int ticketId) throws Exception {
        String request = TicketRequest.toJSON(new TicketRequest(1, 1, ticketId, "", AppUtil.getFullCurrentDateTime()));
        dataSyncDao.create(new DataSync(ticketId, "TICKET", null, request, "TICKET_REQUEST", "SYNC_TICKET_REQUEST",
                "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.remove.ticket.id", true, false, null));
    }

    /**
     * Plays Android's part for services of these kinds: runs each start the app makes (the
     * intent goes through a Parcel), and destroys a service once it has stopped itself.
     */
    private void runServices(Class<?>... types) {
        for (Class<?> type : types) {
            serviceTypes.add(type.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverStartedServices() throws Exception {
        destroyStoppedServices();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (serviceTypes.contains(name)) {
                ServiceController<? extends Service> service = running.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), delivered(intent)).create();
                    running.put(name, service);
                } else {
                    service.withIntent(delivered(intent));
                }
                service.startCommand(0, 1);
                destroyStoppedServices();
            }
        }
    }

    private void destroyStoppedServices() {
        for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
    }

    private Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Waits while the app's tasks, services and timers (the screen's 5 s refresh) do their work. */
    private void await(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(() -> {
            // Half a second of the phone's time, in steps short enough that a service that
            // stopped itself is gone before its next 500 ms pass, as on Android.
            for (int step = 0; step < 10; step++) {
                deliverStartedServices();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            deliverStartedServices();
            return condition.call();
        });
    }
}
