/*
 * Checks that the location service, started through ServiceHandler, runs in the foreground with
 * its saving-location notification and writes each GPS fix it receives to the stored last known
 * location. Before each test, setUp grants both location permissions, turns the GPS provider on
 * and clears the static LocationService.isSyncing. The test then builds the service from the
 * intent that ServiceHandler queued, feeds one fix through the shadow LocationManager and reads
 * the stored point back through AppUtil.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The phone: location allowed for the app, GPS on; the process starts with the service stopped (the flag outlives a test).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService.isSyncing = false;
    }

    @Test
    public void startedServiceStoresEachFixAsTheLastKnownLocation() {
        ServiceHandler.startLocationService(app);
        // getNextStartedService returns the intent that startLocationService sent, so the service
        // is built with exactly what the app passes; create then startCommand runs onCreate and
        // then onStartCommand, with flags 0 and start id 1.
        LocationService service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // The last foreground notification must carry the saving_location title, which shows the
        // service went to the foreground during those two calls.
        assertEquals(app.getString(R.string.saving_location), foreground.extras.getString(Notification.EXTRA_TITLE));

        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.simulateLocation(fix(10.9804, 106.6519));
        // Idling the main looper runs the work the simulated fix queued there, so the store is
        // read only after the service has handled the fix.
        ShadowLooper.idleMainLooper();
        LatLng stored = AppUtil.getLastKnownLocation(app);
        // The 1e-9 tolerance means storage that rounds the coordinates to fewer decimal places, or
        // keeps them as float, would fail.
        assertEquals(10.9804, stored.latitude, 1e-9);
        assertEquals(106.6519, stored.longitude, 1e-9);
    }

    /**
     * Builds a GPS-provider fix with 5 m accuracy and the current time, so code that checks a
     * fix's accuracy or age sees a fresh, precise reading.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
