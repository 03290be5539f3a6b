/*
 * Uploads every service center row flagged for sync, one at a time, and marks each one done after
 * the server answers. onStartCommand keeps the access token and calls prepareDatabase, which gets
 * the service center DAO and posts a shared runnable to a main-thread Handler after 500 ms. Each
 * run of loadSavedData takes the first flagged row and starts an UpdateSCTask. Its onPostExecute
 * clears the row's flag and posts the same runnable again, so the service loops until no flagged
 * row is left and then stops itself. The isRunning flag keeps a second task from starting while
 * one is in flight.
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
import java.util.List;

import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class SyncServiceCenterService extends Service{
    private static final String TAG = "SyncSCService";

    public static boolean isSyncing;

    private UpdateSCTask mUpdateSCTask;

    private DatabaseHelper databaseHelper;

    private Dao<ServiceCenter, Integer> serviceCenterDao;

    private String accessToken;

    private Handler handler;
    /**
     * The single runnable reused for every pass, so onPostExecute can schedule the next pass with
     * the same object.
     */
    private Runnable runnable;

    /**
     * True while an UpdateSCTask is in flight; a pass that finds it set does nothing, since the
     * running task will post the next pass itself.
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

    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        try {
            if (databaseHelper!=null) {
                serviceCenterDao = databaseHelper.getServiceCenterDao();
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
        }
    }

    private void loadSavedData() {
        if (!isRunning) {
            try {
                // Rows are picked by the should_sync column, and a synced row is set to
                // SHOULD_NOT_SYNC, so the next query skips it. For example, with three flagged
                // rows, three passes send one each and the fourth finds none and stops the
                // service.
                List<ServiceCenter> serviceCenters = serviceCenterDao.queryForEq("should_sync", ServiceCenter.SHOULD_SYNC);
                if (serviceCenters.size() > 0) {
                    isRunning = true;
                    ServiceCenter serviceCenter = serviceCenters.get(0);
                    mUpdateSCTask = new UpdateSCTask(accessToken, serviceCenter);
                    mUpdateSCTask.execute((Void) null);
                } else {
                    stopSelf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                stopSelf();
            }
        }
    }

    private void stopSyncing() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    public class UpdateSCTask extends AsyncTask<Void, Void, Boolean> {

        private final String accessToken;
        private final ServiceCenter serviceCenter;
        private JSONObject jsonObject;

        public UpdateSCTask(String accessToken, ServiceCenter serviceCenter) {
            this.accessToken = accessToken;
            this.serviceCenter = serviceCenter;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread with the token captured when the task was made; a null
            // reply counts as failure.
            jsonObject = WSRequest.requestUpdateServiceCenter(accessToken, serviceCenter);
            return (jsonObject != null);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUpdateSCTask = null;
            // Cleared before the next pass is posted so that pass is allowed to start a new task.
            isRunning = false;
            if(success) {
                try {
                    // The flag is cleared only after a non-null reply; on failure the row keeps
                    // its flag and the service is stopped.
                    serviceCenter.setShould_sync(ServiceCenter.SHOULD_NOT_SYNC);
                    serviceCenterDao.update(serviceCenter);
                } catch(SQLException e) {
                    e.printStackTrace();
                }
            } else {
                stopSelf();
            }
            // Posting the next pass 500 ms later is what moves the loop on to the next flagged
            // row.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mUpdateSCTask = null;
            isRunning = false;
            stopSelf();
        }
    }
}
