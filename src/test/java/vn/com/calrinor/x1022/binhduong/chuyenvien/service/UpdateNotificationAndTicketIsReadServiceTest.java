package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class UpdateNotificationAndTicketIsReadServiceTest {
    private ApiServer server;
    private User user;
    private Application app;

    /** The user is logged in. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
    }

    @After
    public void tearDown() {
        server.stop();
        // The app never releases its database helper; closing it gives the next test a fresh database.
        OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * Runs the services the app started, one after the other, each until it stops itself. LocationService runs
     * until the main screen stops it, so it is left out.
     */
    private void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                final ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
                service.destroy();
            }
        }
    }

    /** AppHost.waitFor, letting the clock run for the services' delayed passes. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The phone's network goes down or comes back, and Android says so. */
    private void setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private int serverReadFlag(String ticketId) throws Exception {
        return AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).getJSONObject("content").getInt("is_read_monitor");
    }

    @Test
    public void readFlagQueuedWhenTheNetworkDropsIsSentOnceItIsBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        Intent intent = new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "101");
        final TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        waitFor(() -> ticket.findViewById(R.id.ticketContentView) != null);

        // Back on the list the services start while online; the network drops before their first pass.
        main.pause().resume();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        runStartedServices();
        assertEquals(0, serverReadFlag("101"));

        setNetwork(network);
        main.pause().resume();
        runStartedServices();
        assertEquals(1, serverReadFlag("101"));
    }
}
