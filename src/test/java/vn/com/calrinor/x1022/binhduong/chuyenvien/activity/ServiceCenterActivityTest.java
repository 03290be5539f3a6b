/*
 * Robolectric tests for the service-centre screen. They check that a manager's location fix
 * reaches the server, that a fix confirmed with no stored user is saved on the device, and that
 * the screen drops its location listeners when it ends. setUp starts the local API server, wraps
 * the save and sync services in AppHost.RunningServices so tests can wait on them, stores a
 * logged-in manager and grants fine location. The first test follows the real route: main screen,
 * managers refresh, drawer item, centre spinner, floating menu, confirm dialog, then polling the
 * server. The helpers idle the main looper and check that a view is shown before it is clicked.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Spinner;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveServiceCenterService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncServiceCenterService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {
    /**
     * The Robolectric application, used for permissions, the location system service and database
     * helpers in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and destroyed in tearDown before the server stops; await polls conditions
     * while these services run.
     */
    private AppHost.RunningServices services;
    private ApiServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        services = new AppHost.RunningServices(SaveServiceCenterService.class, SyncServiceCenterService.class);
        // Kept so that centre4OnServer can send the manager's access token.
        user = AppHost.storeLoggedInUser("quanly", "chau@2024");
        // Every test opens the service-centre screen, which listens for location; the third test
        // checks those listeners are removed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        services.destroy();
        server.stop();
    }

    @Test
    public void managerSetsACentresLocationFromTheirFixAndItReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh fills the local centre table; the await below blocks until both centres are
        // stored, no loader runs and no service is busy.
        AppHost.refreshSettledManagersList(main, services);
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            services.await(() -> db.getServiceCenterDao().countOf() == 2
                    && !main.getSupportLoaderManager().hasRunningLoaders() && services.noneRunning());
        } finally {
            // The helper is released in finally so the getHelper above stays balanced even if the
            // await fails.
            OpenHelperManager.releaseHelper();
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_service_center, 0);
        Activity screen = Robolectric.buildActivity(ServiceCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner centres = screen.findViewById(R.id.sc_spinner);
        // Index 1 picks the second centre; idle runs the selection listener before the id is read.
        centres.setSelection(1);
        idle();
        assertEquals(4, ((ServiceCenter) centres.getSelectedItem()).getService_center_id()); // Dĩ An, not located yet

        // A GPS fix with the current time, handed to the shadow LocationManager's registered
        // listeners on the next line.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.9063);
        fix.setLongitude(106.7691);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the listener callbacks so the screen holds the fix before the button is tapped.
        idle();
        openMenu(screen.findViewById(R.id.floating_action_menu));
        tap(screen.findViewById(R.id.use_my_location_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "OK"

        // Each poll calls centre4OnServer again, so it waits until the save and sync services have
        // sent the coordinates.
        services.await(() -> !centre4OnServer().isNull("lat"));
        // A tolerance of 1e-9 allows for rounding in the JSON round trip while still matching the
        // fix to every digit given.
        assertEquals(10.9063, centre4OnServer().getDouble("lat"), 1e-9);
        assertEquals(106.7691, centre4OnServer().getDouble("lng"), 1e-9);
    }

    @Test
    public void aLocationConfirmedWithNoStoredUserIsSavedOnTheDevice() throws Exception {
        // Stores the managed centres fetched directly from the server, then deletes every user row
        // so the screen finds no user.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        for (ServiceCenter centre : WSRequest.requestManagedServiceCenter(user)) {
            db.getServiceCenterDao().createOrUpdate(centre);
        }
        db.getUserDao().deleteBuilder().delete();
        // As in a new process: no earlier screen has set the screen's user.
        Field screensUser = ServiceCenterActivity.class.getDeclaredField("user");
        screensUser.setAccessible(true);
        screensUser.set(null, null);
        // Built with no intent, so the spinner shows whichever centre comes first; its id is read
        // to query the local row later.
        Activity screen = Robolectric.buildActivity(ServiceCenterActivity.class).setup().get();
        int centre = ((ServiceCenter) ((Spinner) screen.findViewById(R.id.sc_spinner)).getSelectedItem()).getService_center_id();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.9063);
        fix.setLongitude(106.7691);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        openMenu(screen.findViewById(R.id.floating_action_menu));
        tap(screen.findViewById(R.id.use_my_location_button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "OK"
        // Idle lets the confirm handler write the local row before queryForId reads its latitude.
        idle();
        assertEquals(10.9063, db.getServiceCenterDao().queryForId(centre).getLat(), 1e-9);
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void leavingTheScreenStopsItsLocationUpdates() throws Exception {
        ActivityController<ServiceCenterActivity> screen = Robolectric.buildActivity(ServiceCenterActivity.class).setup();
        // Drives the screen through pause, stop and destroy; afterwards the shadow LocationManager
        // must list no update listeners.
        screen.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Fetches the whole list with the manager's token and scans it for id 4; if no entry matches,
     * it throws AssertionError.
     */
    private JSONObject centre4OnServer() throws Exception {
        JSONArray centres = AppHost.server("GET", "api/service-centers", user.getAccess_token(), null).getJSONArray("list");
        for (int i = 0; i < centres.length(); i++) {
            if (centres.getJSONObject(i).getInt("service_center_id") == 4) {
                return centres.getJSONObject(i);
            }
        }
        throw new AssertionError("no centre 4");
    }

    /**
     * Runs only the main-looper tasks already due; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a floating menu's button, which opens it; its buttons come out one after another. */
    private static void openMenu(FloatingActionMenu menu) {
        // The menu must be visible with its button shown, or the test fails as a user could not
        // reach it.
        assertTrue(menu.isShown() && !menu.isMenuButtonHidden());
        menu.toggle(false);
        // Advances the clock one second so each delayed button reveal runs before tap checks
        // isShown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A user can only tap what the screen shows. */
    private static void tap(View view) {
        // Fails the test instead of clicking a hidden view, since performClick would otherwise
        // work on views no user could see.
        assertTrue(view.isShown());
        view.performClick();
    }
}
