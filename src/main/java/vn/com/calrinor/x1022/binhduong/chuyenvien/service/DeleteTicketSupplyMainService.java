/*
 * Runs a polling loop that removes ticket supplies flagged should_delete, one row per pass.
 * onStartCommand stores the access token and arms a main-thread Handler that runs loadSavedData
 * after 500 ms; each pass takes the first flagged row and either deletes it locally at once or
 * first asks the server to delete it through an AsyncTask, and every step re-posts the pass. The
 * isRunning flag keeps a pass from starting while a server request is in flight, and the service
 * stops itself when no flagged rows remain.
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

import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class DeleteTicketSupplyMainService extends Service {

    private static final String TAG = "DeleteTicketService";
    /**
     * Static, so it can be read without a service instance; set on each start and cleared in
     * onDestroy.
     */
    public static boolean isSyncing;

    private DeleteTicketSupplyMainTask mDeleteTicketSuppliesMainTask;

    /**
     * Token from the latest start intent; each task copies it at creation, so a later start does
     * not alter a request already running.
     */
    private String accessToken;
    private Runnable runnable;
    private Handler handler;
    private DatabaseHelper databaseHelper;
    private Dao<TicketSupply, Integer> ticketSupplyDao;
    private Dao<TicketSupplyImage, Integer> ticketSupplyImageDao;
    /**
     * True from the moment a server delete is launched until its onPostExecute or onCancelled
     * runs; it is read and written only on the main thread, where the Handler and task callbacks
     * run.
     */
    private boolean isRunning = false;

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
        // Removing pending callbacks keeps the 500 ms loop from firing after the service is
        // destroyed.
        stopSyncing();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service got STARTED DELETED FEEDBACK SUPPLY");
        isSyncing = true;
        // A null intent arms no loop and keeps the previous token.
        if (intent != null) {
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            prepareDatabase();
        }
        // The base implementation's return value decides whether the system restarts the service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareDatabase() {
        // The helper is fetched once and reused on later starts.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        try {
            if (databaseHelper != null) {
                // A SQLException from the DAO getters is caught below, and then no loop is armed.
                ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadSavedData();
                    }
                };

                // The first pass runs on the main thread 500 ms after the start.
                handler.postDelayed(runnable, 500);
            } else {
                Log.d(TAG, "Có lỗi trong khi lấy thông tin từ db ...");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadSavedData() {

        // While a server delete is in flight the pass returns without querying; that task re-posts
        // the runnable when it finishes.
        if (isRunning) return;

        try {
            // The query has no ordering, so which flagged row comes first is up to the database.
            List<TicketSupply> result = ticketSupplyDao.queryBuilder()
                    .where()
                    .eq("should_delete", true)
                    .query();
            Log.d(TAG, "result ======> " + result);
            Log.d(TAG, " SUPPLY DELETE MAIN " + result.size());
            if (result.size() > 0) {
                // Set before choosing a branch; the local-only branch clears it again right away.
                isRunning = true;
                TicketSupply ticketSupply = result.get(0);
                if (ticketSupply != null) {
                    Log.d(TAG, ticketSupply.getName());
                    // A nonzero id_feedback_supply sends the row to the server first; an id of
                    // null or 0 skips the network and deletes locally.
                    if (ticketSupply.getId_feedback_supply() != null && ticketSupply.getId_feedback_supply() != 0) {
                        mDeleteTicketSuppliesMainTask = new DeleteTicketSupplyMainTask(accessToken, ticketSupply);
                        mDeleteTicketSuppliesMainTask.execute((Void) null);
                    } else {
                        // Runs synchronously on the main thread, so the next pass is scheduled
                        // only after it returns.
                        completelyDeleteTicketSupply(ticketSupply);
                        isRunning = false;
                        // Re-posting moves the loop on to the next flagged row.
                        handler.postDelayed(runnable, 500);
                    }
                }
            } else {
                // No flagged rows are left, so the service stops itself and the loop ends.
                stopSelf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query stops the service instead of retrying.
            stopSelf();
        }
    }

    private void stopSyncing() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Deletes the supply's image rows and then the supply row. Each image is saved with
     * should_sync false before its delete, and the supply is saved with should_delete false before
     * its own, so a delete that throws after the update leaves a row the next query no longer
     * picks. Any exception stops the service.
     */
    private void completelyDeleteTicketSupply(TicketSupply ticketSupply) {
        try {
            ticketSupply.setShould_delete(false);
            // The collection is copied into a new list first, so deleting rows inside the loop
            // never iterates the collection the supply holds.
            List<TicketSupplyImage> ticketSupplyImageList = new ArrayList<>(ticketSupply.getTicketSupplyImages());
            if (ticketSupplyImageList.size() > 0) {
                for (TicketSupplyImage ticketSupplyImage : ticketSupplyImageList) {
                    Log.d(TAG, "Update should sync false");
                    ticketSupplyImage.setShould_sync(false);
                    ticketSupplyImageDao.update(ticketSupplyImage);
                    ticketSupplyImageDao.delete(ticketSupplyImage);
                }
            }
            ticketSupplyDao.update(ticketSupply);
            ticketSupplyDao.delete(ticketSupply);
        } catch (Exception ex) {
            stopSelf();
        }
    }

    /**
     * Sends one supply delete to the server off the main thread; a non-null JSON reply counts as
     * success, after which the row is removed locally.
     */
    public class DeleteTicketSupplyMainTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured at creation, so later changes to the service's fields do not affect this
         * request.
         */
        private final String accessToken;
        private final TicketSupply ticketSupply;
        private JSONObject jsonObject;

        public DeleteTicketSupplyMainTask(String accessToken, TicketSupply ticketSupply) {
            this.accessToken = accessToken;
            this.ticketSupply = ticketSupply;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            jsonObject = WSRequest.requestDeleteTicketSupply(ticketSupply, accessToken);
            if (jsonObject != null) {
                Log.d(TAG, jsonObject.toString());
            } else {
                Log.d(TAG, "NULL òi");
            }
            // Only whether a JSON object came back is checked; its contents are not inspected.
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before re-posting so the next pass can run.
            isRunning = false;
            try {
                // On failure the row keeps should_delete true, so a later pass can pick it again
                // and retry the server delete.
                if (success) {
                    completelyDeleteTicketSupply(ticketSupply);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Re-posted whatever the outcome, keeping the loop alive.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mDeleteTicketSuppliesMainTask = null;
            isRunning = false;
            stopSelf();
        }
    }
}
