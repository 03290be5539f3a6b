package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state. The static isConnected flag is kept current by the receiver that MainActivity
 * registers; it keeps its last value after MainActivity is gone, for the background parts that
 * read it. isConnected(ConnectivityManager) checks on demand.
 */
public class ConnectionHandler {

    public static boolean isConnected = false;

    private static BroadcastReceiver connectivityReceiver;

    /**
     * True when there is an active network and it is connected. A null manager gives false.
     */
    public static boolean isConnected(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sets the flag now, then on every connectivity change, until unregisterReceiver.
     */
    public static void registerReceiver(Context context, final ConnectivityManager connectivityManager) {
        isConnected = isConnected(connectivityManager);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isConnected = isConnected(connectivityManager);
            }
        };
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Throws IllegalArgumentException when the receiver is not registered with this context.
     */
    public static void unregisterReceiver(Context context) {
        context.unregisterReceiver(connectivityReceiver);
    }
}
