/*
 * Saves a list of tickets passed in the start intent into the local database, then tells the main
 * list screen by broadcast. onStartCommand reads the ticket list and access token from the intent
 * extras. prepareDatabase takes the shared database helper and its ticket DAO, then saveData
 * writes each ticket. Only after every write succeeds does broadcastActionSaveTicketDetailService
 * send the broadcast. Each path that reaches the DAO ends in stopSelf, and onDestroy gives the
 * helper back.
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
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class SaveTicketService extends Service{
    private static final String TAG = "SaveTicketService";

    /**
     * Static flag that other classes can read: it is set true on each start and false in
     * onDestroy, so it tells whether this service is alive, not whether a write is in progress.
     */
    public static boolean isSyncing;

    private DatabaseHelper databaseHelper;

    private Dao<TicketContent, Integer> ticketContentDao;

    private List<TicketContent> data;

    private String accessToken;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service got created");
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSyncing = false;
        // Gives back the helper taken in prepareDatabase, so that the database can close once
        // no one holds it.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.d(TAG, "Service got STARTED");
        isSyncing = true;
        // A null intent skips the whole save, so that start produces no database write and no
        // broadcast.
        if (intent != null) {
            data = intent.getParcelableArrayListExtra(AppConstant.TICKET_CONTENT_LIST_BUNDLE);
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            prepareDatabase();
        }
        return super.onStartCommand(intent, flag, startId);
    }

    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        try {
            if (databaseHelper != null) {
                ticketContentDao = databaseHelper.getTicketContentDao();
                // The broadcast goes out only after every ticket was written; a failed write stops
                // the service without telling the list screen.
                if (saveData(data)) {
                    broadcastActionSaveTicketDetailService();
                } else {
                    stopSelf();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private boolean saveData(List<TicketContent> data) {
        try {
            if (data.size() > 0) {
                for (TicketContent content : data) {
                    // createOrUpdate inserts a ticket whose id is not yet in the table and updates
                    // the existing row otherwise, so sending the same ticket twice still leaves
                    // one row.
                    ticketContentDao.createOrUpdate(content);
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
            return false;
        }
    }

    /**
     * Sends an implicit broadcast on the list fragment's action string, with an extra carrying the
     * save-ticket-detail code for the receiver to read, and then stops the service because its
     * work is done.
     */
    private void broadcastActionSaveTicketDetailService() {
        Intent intent = new Intent();
        intent.setAction(MainListFragment.mBroadcastActionCode);
        intent.putExtra(AppConstant.BROADCAST_ACTION_CODE, AppConstant.BROADCAST_ACTION_CODE_SAVE_TICKET_DETAIL);
        sendBroadcast(intent);
        stopSelf();
    }
}
