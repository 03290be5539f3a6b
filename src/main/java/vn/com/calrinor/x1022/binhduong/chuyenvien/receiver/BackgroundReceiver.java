/*
 * Handles a broadcast by checking the static connection flag and, when it is set, reading the
 * stored users from the local database through the ORMLite helper. Any exception is caught and
 * printed, so onReceive never throws.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class BackgroundReceiver extends BroadcastReceiver {

    private static final String TAG = "BackgroundReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Log.d(TAG, "================== BackgroundReceiver onReceive ==================");

            // The database is touched only while this static flag is set at the moment the
            // broadcast arrives.
            if (ConnectionHandler.isConnected) {
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

                List<User> userAuthList = databaseHelper.getUserDao().queryForAll();
                // An empty user table skips the lookup; otherwise only the first row is taken.
                if (userAuthList.size() > 0) {
                    User userProfile = userAuthList.get(0);
                }

            }
            Log.d(TAG, "==================================================================");


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
