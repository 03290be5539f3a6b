/*
 * Keeps recording the device's location while the app is in the background, as a foreground
 * service with an ongoing notification. A start intent with the start-foreground action posts that
 * notification, promotes the service to the foreground, gets the LocationManager and registers
 * locationListener through LocationHandler. Each fix goes to AppUtil.saveLastKnownLocation. A
 * start intent with the stop-foreground action removes the notification and stops the service, and
 * onDestroy unregisters the listener through LocationHandler.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.LocationHandler;

public class LocationService extends Service {

    /**
     * Static flag set on every start command, including a stop action, and cleared only in
     * onDestroy.
     */
    public static boolean isSyncing = false;
    private static final String TAG = "LocationService";
    /**
     * Stays null until a start-foreground intent arrives; stopSyncing passes it to LocationHandler
     * as is, for example when the first intent carried the stop action.
     */
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service got created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSyncing = false;
        stopSyncing();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service got STARTED");
        isSyncing = true;
        // A null intent, which a sticky service receives when the system recreates it, and any
        // other action fall through without starting location updates.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(AppConstant.LOCATION_SERVICE_STARTFOREGROUND_ACTION)) {
                Log.i(TAG, "Received Start Foreground Intent ");
                showNotification();
                initLocationManager();
            } else if (intent.getAction().equals(AppConstant.LOCATION_SERVICE_STOPFOREGROUND_ACTION)) {
                Log.i(TAG, "Received Stop Foreground Intent");
                // Passing true removes the notification posted by showNotification before the
                // service stops.
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    private void stopSyncing() {
        if (getApplicationContext() != null)
            LocationHandler.stopLocationManager(locationManager, locationListener, getApplicationContext());
    }

    private void locationManagerChecker() {
        // A false result from LocationHandler is only logged; the service keeps running and
        // nothing retries the registration.
        if (getApplicationContext() != null
                && !LocationHandler.registerLocationManager(locationManager, locationListener, getApplicationContext(), 30 * 1000, 0))
            Log.d(TAG, "NO GPS");
    }

    private void initLocationManager() {
        if (getApplicationContext() != null) {
            // Each start-foreground intent runs this again, replacing the stored manager and
            // registering the same listener again.
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            locationManagerChecker();
        }
    }

    /**
     * Only onLocationChanged does any work; provider enable, disable and status callbacks are
     * ignored.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (getApplicationContext() != null) {
                makeUseOfNewLocation(location);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Public, so other callers can pass a fix through the same path; newLocation must not be null,
     * because toString is called on it.
     */
    public void makeUseOfNewLocation(Location newLocation) {
        if (getApplicationContext() != null) {
            AppUtil.saveLastKnownLocation(getApplicationContext(), newLocation);
            Log.d(TAG, newLocation.toString());
        }
    }

    private void showNotification() {
        if (getApplicationContext() != null) {
            // CLEAR_TOP together with SINGLE_TOP makes a tap bring an existing MainActivity to the
            // front with this action instead of stacking a new copy.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(AppConstant.LOCATION_SERVICE_MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tapping the notification opens the main screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // The decoded logo is scaled to 128 by 128 pixels for the large icon, without
            // filtering.
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_logo_only_new);
            // The same id names the builder's channel and the channel created below, which on
            // Android 8.0 and later must exist for the notification to show.
            String CHANNEL_ID = getString(R.string.log_working_service_channel_id);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getApplicationContext().getString(R.string.saving_location))
                    .setContentText(getApplicationContext().getString(R.string.app_is_saving_your_location_in_background))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true).build();
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26; creating a channel whose id already
            // exists does not fail, so repeated start intents can run this again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getApplicationContext().getString(R.string.saving_location);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                // A null sound keeps the ongoing notification silent, and public visibility shows
                // its full content on the lock screen.
                mChannel.setSound(null, null);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (mNotificationManager != null)
                    mNotificationManager.createNotificationChannel(mChannel);
            }
            // AppConstant.LOCATION_SERVICE is the notification id; stopForeground(true) in
            // onStartCommand removes this same notification.
            startForeground(AppConstant.LOCATION_SERVICE, notification);
        }
    }
}
