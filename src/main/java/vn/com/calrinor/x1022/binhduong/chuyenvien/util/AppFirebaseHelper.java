package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Turns push messages on at login and off at logout. A new token then reaches the app through
 * MyFirebaseMessagingService.onNewToken. Without a configured FirebaseApp both calls only log.
 */
public class AppFirebaseHelper {

    private static final String TAG = "AppFirebaseHelper";

    /**
     * Lets Firebase create a token (again). Safe to call on every login, automatic or not.
     */
    public static void enableFCM(Context context) {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Firebase is not initialised", e);
        }
    }

    /**
     * Stops new tokens, drops the current instance id (off the main thread, as it waits on the
     * network) and forgets the saved token, so the next login gets a fresh one.
     */
    public static void disableFCM(Context context) {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (Exception e) {
                        Log.w(TAG, "Could not delete the instance id", e);
                    }
                }
            }).start();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Firebase is not initialised", e);
        }
        AppUtil.deleteFCMToken(context);
    }
}
