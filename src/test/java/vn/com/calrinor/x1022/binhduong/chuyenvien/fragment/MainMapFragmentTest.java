/*
 * Checks the main screen's map page. Toggling the toolbar action switches to the map. A simulated
 * GPS fix centres the map, and buttons on its edges count the markers lying off screen in each
 * direction. The location listener is removed when the activity is destroyed, and after a
 * recreation the toggle leads back to the list page. Each test stores a logged-in user, builds
 * MainActivity, toggles to the map, idles the looper and waits for the loaders before checking.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;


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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main map (job 26): the markers of the user's tickets, counted on the map's edge buttons when off screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class MainMapFragmentTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }


    /**
     * Returns the button's count text when it is visible and "hidden" otherwise, so one string
     * comparison checks both visibility and count.
     */
    private static String shown(Button button) {
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "hidden";
    }

    @Test
    public void ticketMarkersNorthOfTheUserAreCountedOnTheNorthEdge() throws Exception {
        // Fine location is granted before the activity is built, so the map can register for GPS
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle, 0);
        // Runs the page switch the toggle posted, then waits for the ticket loaders to finish.
        ShadowLooper.idleMainLooper();
        AppHost.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());

        // The first GPS fix, a few kilometres south of kythuat1's tickets, centres the map on the user.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.95);
        fix.setLongitude(106.665);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the registered listeners; the idle that follows runs the map's
        // resulting update.
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // Four of the five tickets have a location (108 has none); all lie north, off screen.
        assertEquals("4", shown(main.findViewById(R.id.north_notation_button)));
        assertEquals("hidden", shown(main.findViewById(R.id.south_notation_button)));
        assertEquals("hidden", shown(main.findViewById(R.id.east_notation_button)));
        assertEquals("hidden", shown(main.findViewById(R.id.west_notation_button)));
    }

    @Test
    public void leavingTheMainScreenStopsTheMapsLocationUpdates() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle, 0);
        ShadowLooper.idleMainLooper();
        AppHost.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Opening the map registers exactly one location listener.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // Destroying the activity must unregister that listener, leaving none.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }

    @Test
    public void toolbarToggleReturnsToTheListAfterARotationOnTheMap() throws Exception {
        AppHost.storeLoggedInUser("kythuat1", "an@2024");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle, 0);
        ShadowLooper.idleMainLooper();
        // The first toggle moved to the map; recreate rebuilds the activity as a rotation does
        // before the second toggle.
        main.recreate();
        ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_toggle, 0);
        ShadowLooper.idleMainLooper();
        // Page 0 of the container pager is the list, so the second toggle, made on the rebuilt
        // activity, had to know the map was showing.
        AppHost.waitFor(() -> !main.get().getSupportLoaderManager().hasRunningLoaders());
        assertEquals(0, ((ViewPager) main.get().findViewById(R.id.container)).getCurrentItem());
    }
}
