/*
 * Pushes read-state changes for notifications and tickets, queued as DataSync rows, to the server
 * one row at a time. onStartCommand keeps the access token, and prepareDatabase gets the DataSync
 * DAO and posts a shared runnable on a main-thread Handler after 500 ms. Each pass of
 * loadSavedData takes the first unsynced NOTIFICATION or TICKET_IS_READ row and, when a connection
 * is reported, starts an UpdateNotificationAndTicketIsReadTask. That task picks the request by the
 * row's object class. onPostExecute deletes the row once the reply carries a success key and posts
 * the next pass, so the queue drains until it is empty and the service stops.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class UpdateNotificationAndTicketIsReadService extends Service {

    private static final String TAG = "UpdateNotiService";

    /**
     * Readable by other classes; true from each start until onDestroy.
     */
    public static boolean isSyncing;

    private UpdateNotificationAndTicketIsReadTask mUpdateNotificationAndTicketIsReadTask;

    private DatabaseHelper databaseHelper;

    private Dao<DataSync, Integer> dataSyncDao;

    private String accessToken;

    private Handler handler;
    private Runnable runnable;

    /**
     * Set while a task is in flight; a pass that sees it set returns at once and leaves the next
     * pass to the task's onPostExecute.
     */
    private boolean isRunning = false;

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
        stopSyncing();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.d(TAG, "Service got STARTED");
        isSyncing = true;
        if (intent != null) {
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            prepareDatabase();
        }
        return super.onStartCommand(intent, flag, startId);
    }

    /**
     * Reached only with a non-null intent; a DAO error stops the service before any pass is
     * posted.
     */
    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        try {
            if (databaseHelper!=null) {
                dataSyncDao = databaseHelper.getDataSyncDao();
                handler = new Handler();

                //set a delay for loading data
                runnable = new Runnable() {
                    public void run() {
                        loadSavedData();
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }


    private void stopSyncing() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void loadSavedData() {
        if (!isRunning) {
            // On a database error getReadDataSync returns an empty list, so this branch stops the
            // service as if the queue were empty.
            List<DataSync> dataSyncs = getReadDataSync();
            if (dataSyncs.size() > 0) {
                // Only one row is handled per pass; the rest wait for later passes scheduled from
                // onPostExecute.
                DataSync dataSync = dataSyncs.get(0);
                // Without a connection the service stops, so that the next start can sync.
                if (ConnectionHandler.isConnected) {
                    isRunning = true;
                    mUpdateNotificationAndTicketIsReadTask = new UpdateNotificationAndTicketIsReadTask(accessToken, dataSync);
                    mUpdateNotificationAndTicketIsReadTask.execute((Void) null);
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
    }

    /*
    * Get data for notification is_read update and ticket_is_read update
    * */
    public List<DataSync> getReadDataSync() {
        List<DataSync> data = new ArrayList<>();
        try {
            // Matches rows with isSynced false and an objectClass of exactly NOTIFICATION or
            // TICKET_IS_READ; rows of any other class are never picked by this service.
            data = dataSyncDao.queryBuilder().where().eq("isSynced", false)
                    .and().in("objectClass", "NOTIFICATION", "TICKET_IS_READ").query();
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
        return data;
    }

    public class UpdateNotificationAndTicketIsReadTask extends AsyncTask<Void, Void, Boolean> {

        private String accessToken;
        private DataSync currentDataSync;
        private JSONObject jsonObject;

        public UpdateNotificationAndTicketIsReadTask(String accessToken, DataSync currentDataSync) {
            this.accessToken = accessToken;
            this.currentDataSync = currentDataSync;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // An object class other than the two cases leaves jsonObject null, so the task reports
            // failure and onPostExecute stops the service.
            switch (currentDataSync.getObjectClass()) {
                case "NOTIFICATION":
                    jsonObject = WSRequest.updateIsReadRequest(accessToken, currentDataSync);
                    break;
                case "TICKET_IS_READ":
                    jsonObject = WSRequest.updateTicketIsReadRequest(accessToken, currentDataSync);
                    break;
                default:
                    break;
            }
            return (jsonObject != null);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUpdateNotificationAndTicketIsReadTask = null;
            isRunning = false;
            if(success) {
                try {
                    // A reply without a success key leaves the row in the table unsynced, so the
                    // next pass selects and sends it again.
                    if (jsonObject.has("success")) {
                        boolean result = DataHandler.integerToBooleanHandler(jsonObject.getInt("success"));
                        if (result){
                            dataSyncDao.delete(currentDataSync);
                        } else {
                            //no retry on failure, the entry is deleted as well
                            dataSyncDao.delete(currentDataSync);
                        }
                    }
                } catch (SQLException | JSONException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            } else {
                stopSelf();
            }
            // Posted whether or not the request succeeded; this is what drives the loop on to the
            // next queued row.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mUpdateNotificationAndTicketIsReadTask = null;
            isRunning = false;
            stopSelf();
        }
    }
}
