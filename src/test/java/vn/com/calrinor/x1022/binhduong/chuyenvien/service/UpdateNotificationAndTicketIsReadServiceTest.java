/*
 * Checks that a ticket's read flag, queued while the network is down, is sent once the network
 * comes back. setUp starts the local API server and logs a user in. setNetwork swaps the shadow
 * ConnectivityManager's active network and broadcasts CONNECTIVITY_ACTION, so receivers see the
 * change. The test opens ticket 101 over MainActivity and resumes the list so its services start,
 * drops the network before they run, then restores it and resumes again, reading is_read_monitor
 * from the server after each pass.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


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

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;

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
        AppHost.stop(server);
    }

    /** The phone's network goes down or comes back, and Android says so. */
    private void setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the broadcast's receivers on the main looper before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private int serverReadFlag(String ticketId) throws Exception {
        return AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).getJSONObject("content").getInt("is_read_monitor");
    }

    @Test
    public void readFlagQueuedWhenTheNetworkDropsIsSentOnceItIsBack() throws Exception {
        // setup takes MainActivity to resumed, and the services it starts are run on the next
        // line.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runStartedServices();
        Intent intent = new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "101");
        final TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        // The wait advances the clock until the ticket content is shown, so the ticket has been
        // opened before the list resumes.
        AppHost.waitForWithClock(() -> ticket.findViewById(R.id.ticketContentView) != null);

        // Back on the list the services start while online; the network drops before their first pass.
        main.pause().resume();
        // The current network is kept so the same NetworkInfo can be put back later.
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network means the phone has no connection.
        setNetwork(null);
        AppHost.runStartedServices();
        // A flag of 0 means the read state has not reached the server yet.
        assertEquals(0, serverReadFlag("101"));

        setNetwork(network);
        // A second pause and resume starts the services again, now with the network back.
        main.pause().resume();
        AppHost.runStartedServices();
        assertEquals(1, serverReadFlag("101"));
    }
}
