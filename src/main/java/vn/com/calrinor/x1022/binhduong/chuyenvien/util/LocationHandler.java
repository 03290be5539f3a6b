/*
 * Registers and removes a LocationListener on the platform LocationManager, checks whether GPS can
 * be used, and moves a Google map to a fixed starting view. The two register methods request
 * network updates whenever that provider exists, and GPS updates only when GPS is present and
 * enabled, returning true only if the GPS request went through. Both refuse to register without
 * fine or coarse location permission. stopLocationManager removes the listener it is given, so it
 * must be passed the same listener that was registered.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class LocationHandler {
    /**
     * Fragment version: it registers nothing once the fragment is detached, and it asks for
     * updates as often as the providers deliver, with zero time and distance thresholds.
     */
    public static boolean registerLocationManager(Fragment fragment, LocationManager mLocationManager, LocationListener locationListener, Context context){
        boolean result = false;
        if(fragment.isAdded()) {

            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Returns false when neither location permission is granted; either one is enough
                // to continue.
                return result;
            }
            if (mLocationManager != null) {
                if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    // Network updates do not change the result, so a true return means GPS updates
                    // are active.
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
                // GPS is requested only when it is both present and enabled. Before Android 12 it
                // needs fine permission; with coarse alone it throws and is skipped.
                if (mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    try {
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        result = true;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return result;
    }

    /**
     * Same steps as the fragment version without the attached check, using a caller-set interval
     * in milliseconds and minimum distance in meters; both are unboxed, so a null for either
     * throws.
     */
    public static boolean registerLocationManager(LocationManager mLocationManager, LocationListener locationListener, Context context, Integer locTime, Integer distance){
        boolean result = false;

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return result;
        }
        if (mLocationManager != null) {

            if(mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locTime, distance, locationListener);
            }
            if(mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                try {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locTime, distance, locationListener);
                    result = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }
    /**
     * Returns true only when all three arguments are non-null, a location permission is held and
     * removeUpdates finished without an exception.
     */
    public static boolean stopLocationManager(LocationManager mLocationManager, LocationListener locationListener, Context context){
        boolean stopped=false;
        if(mLocationManager != null && locationListener != null && context != null) {
            try {


                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return stopped;
                }
                mLocationManager.removeUpdates(locationListener);
                stopped = true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return stopped;
    }
    /**
     * True only when the manager exists, lists the GPS provider and the user has it enabled.
     */
    public static boolean checkGPS(LocationManager mLocationManager){
        boolean result = false;
        if (mLocationManager != null && mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            result = true;
        }
        return result;
    }
    /**
     * Animates a non-null map to one fixed coordinate at zoom 14; a null map is ignored.
     */
    public static void showDefaultLocation(GoogleMap map){
        if(map != null){
            LatLng targetLocation = new LatLng(10.780338, 106.678379);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(targetLocation).zoom(14).build()));
        }
    }
}
