/*
 * Sends the stored push-notification token to the server together with the first user saved in the
 * local database. onStartCommand reads the token from private preferences and stops at once if it
 * is missing. prepareDatabase takes the helper and user DAO and schedules loadSavedData 500 ms
 * later on a Handler. loadSavedData starts a UserUpdateTokenTask, which makes the network call off
 * the main thread. The task stops the service whether the call worked or not, and onDestroy drops
 * any pending delayed run and gives back the database helper.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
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
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class SyncPNTokenService extends Service {

    private static final String TAG = "SyncPNTokenService";

    public static boolean isSyncing;

    private UserUpdateTokenTask mTask;

    private DatabaseHelper databaseHelper;

    private Dao<User, Integer> userDao;

    /**
     * Created in prepareDatabase on the thread running onStartCommand, which for a service is the
     * main thread, so the delayed load also runs there.
     */
    private Handler handler;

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
        SharedPreferences sh = getSharedPreferences(AppConstant.PREF_TOKEN, MODE_PRIVATE);
        if (sh != null) {
            // Null when no token was ever stored; with nothing to send, the service stops without
            // touching the database.
            String token = sh.getString(AppConstant.PREF_PUSH_TOKEN, null);
            if (token != null) {
                Log.d(TAG, token);
                prepareDatabase(token);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flag, startId);
    }

    private void prepareDatabase(final String refreshedToken) {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            Log.d(TAG, "load datahelper");
        }

        try {
            if (databaseHelper!=null) {
                Log.d(TAG, "load DAO");
                userDao = databaseHelper.getUserDao();
                handler = new Handler();

                //set a delay for loading data
                Runnable runnable = new Runnable() {
                    public void run() {
                        loadSavedData(refreshedToken);
                    }
                };
                // Because of the 500 ms delay, loadSavedData runs after onStartCommand has
                // returned; stopSyncing removes this pending run if the service is destroyed
                // first.
                handler.postDelayed(runnable, 500);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void loadSavedData(String refreshedToken) {
        try {
            List<User> users = userDao.queryForAll();
            // Only the first stored user is sent; an empty user table stops the service without
            // any request.
            if (users.size() > 0) {
                User savedUser = users.get(0);
                mTask = new UserUpdateTokenTask(savedUser, refreshedToken);
                mTask.execute((Void) null);
            } else {
                stopSelf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void stopSyncing() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    public class UserUpdateTokenTask extends AsyncTask<Void, Void, Boolean> {

        private final User user;
        private final String token;
        private JSONObject jsonObject;

        public UserUpdateTokenTask(User user, String token) {
            this.user = user;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread; a null reply from WSRequest makes the task report
            // false.
            jsonObject = WSRequest.requestSendUserPNToken(user, token);
            return (jsonObject != null);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Success and failure end the same way: the task reference is cleared and the service
            // stops, with no retry from this class.
            mTask = null;
            stopSelf();
        }

        @Override
        protected void onCancelled() {
            mTask = null;
            stopSelf();
        }
    }
}
