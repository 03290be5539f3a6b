/*
 * Writes a list of notifications passed in the start intent into the local database and then stops
 * itself. onStartCommand reads the parcelable list and the access token, prepareDatabase takes the
 * shared database helper and its notification DAO, and saveData inserts or updates each item. All
 * of it runs synchronously inside onStartCommand.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class SaveNotificationService extends Service {

    /**
     * Static flag set on every start command and cleared only in onDestroy.
     */
    public static boolean isSyncing = false;
    private static final String TAG = "SaveNotificationService";
    private List<Notification> data;
    private Dao<Notification, Integer> notificationDao;
    private DatabaseHelper databaseHelper;
    private String accessToken;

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
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service got STARTED");
        isSyncing = true;
        if (intent != null) {
            // When the extra is missing this is null, which saveData treats like an empty list.
            data = intent.getParcelableArrayListExtra(AppConstant.NOTIFICATION_LIST_BUNDLE);
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            prepareDatabase();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                notificationDao = databaseHelper.getNotificationDao();
                saveData(data);
                // stopSelf runs right after saveData, whether or not the save succeeded.
                stopSelf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Returns true when every item was written or there was none; the first SQLException ends the
     * loop, so earlier items stay saved and later ones are skipped.
     */
    private boolean saveData(List<Notification> data) {
        try {
            if (data != null && data.size() > 0) {
                for (Notification notification : data) {
                    // createOrUpdate inserts the item when no row has its id, and otherwise
                    // overwrites that row.
                    notificationDao.createOrUpdate(notification);
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
            return false;
        }
    }
}
