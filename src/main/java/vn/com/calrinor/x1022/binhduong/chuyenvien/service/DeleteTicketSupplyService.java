/*
 * Polls the local database for the supplies of one ticket that are marked both should_sync and
 * is_delete, and sends a server delete for each. onStartCommand records the access token and
 * ticket id from the intent, then prepareDatabase arms a main-thread Handler that runs
 * loadSavedData after 500 ms. Each pass launches one AsyncTask per matching row, highest id first,
 * and every finished task re-posts the pass. Local rows are not changed here, and a failed request
 * stops the service.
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
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class DeleteTicketSupplyService extends Service {

    private static final String TAG = "DeleteTicketService";
    /**
     * Static, so it can be read without an instance; true after any start until onDestroy.
     */
    public static boolean isSyncing;

    private DeleteTicketSupplyTask mDeleteTicketSuppliesTask;

    private String accessToken;
    /**
     * Taken from the ID_FEEDBACK_DELETE extra and used by every query; each start replaces it, so
     * later passes work on the newest ticket only.
     */
    private String id_ticket;
    private Runnable runnable;
    private Handler handler;
    private DatabaseHelper databaseHelper;
    private Dao<TicketSupply, Integer> ticketSupplyDao;
    /**
     * Main-thread guard that blocks a new pass while tasks from the previous one are pending.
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
        stopSyncing();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isSyncing = true;
        if (intent != null) {
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            id_ticket = intent.getStringExtra(AppConstant.ID_FEEDBACK_DELETE);
            prepareDatabase();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareDatabase() {
        if (databaseHelper == null) {
            // The helper is fetched once and reused on later starts.
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }

        try {
            if (databaseHelper != null) {
                ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadSavedData();
                    }
                };

                // The first pass runs 500 ms after the start, on the thread that created the
                // Handler.
                handler.postDelayed(runnable, 500);
            } else {
                Log.d(TAG, "Có lỗi trong khi lấy thông tin từ db ...");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadSavedData() {

        // Skips the pass while isRunning is set. A finished or cancelled task clears it.
        if (isRunning) return;

        try {
            // The id-descending order decides launch order: matching ids 3, 7 and 5 are launched
            // as 7, 5, 3.
            List<TicketSupply> result = ticketSupplyDao.queryBuilder()
                    .orderBy("id", false)
                    .where()
                    .eq("id_ticket", id_ticket)
                    .and()
                    .eq("should_sync", true)
                    .and()
                    .eq("is_delete", true)
                    .query();
            if (result.size() > 0) {
                // Set once for the whole batch; the first task of the batch to finish or be
                // cancelled clears it.
                isRunning = true;
                for (TicketSupply ticketSupply : result) {
                    // The field keeps only the last task launched; the earlier ones still run.
                    mDeleteTicketSuppliesTask = new DeleteTicketSupplyTask(accessToken, ticketSupply);
                    mDeleteTicketSuppliesTask.execute((Void) null);
                }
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
     * Sends one supply delete to the server off the main thread; a non-null JSON reply counts as
     * success.
     */
    public class DeleteTicketSupplyTask extends AsyncTask<Void, Void, Boolean> {

        private final String accessToken;
        private final TicketSupply ticketSupply;
        private JSONObject jsonObject;

        public DeleteTicketSupplyTask(String accessToken, TicketSupply ticketSupply) {
            this.accessToken = accessToken;
            this.ticketSupply = ticketSupply;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            jsonObject = WSRequest.requestDeleteTicketSupply(ticketSupply, accessToken);
            // A null reply from the request means failure; the reply body is not inspected.
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared by whichever task of the batch finishes first.
            isRunning = false;
            if (success) {
                try {
                    // On success the same three-condition query runs again and a line is logged
                    // when matching rows remain; nothing in the database is modified here.
                    List<TicketSupply> result = ticketSupplyDao.queryBuilder()
                            .orderBy("id", false)
                            .where()
                            .eq("id_ticket", id_ticket)
                            .and()
                            .eq("should_sync", true)
                            .and()
                            .eq("is_delete", true)
                            .query();
                    if (result.size() > 0) {
                        Log.d(TAG, "Deleted ticketSupply db successfully");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed request asks the service to stop; onDestroy then removes any runnable
                // still posted.
                stopSelf();
            }
            // Posted after every outcome, so each completed task schedules another full pass while
            // the service is alive.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            // Cancellation clears the task reference and the guard, then stops the service.
            mDeleteTicketSuppliesTask = null;
            isRunning = false;
            stopSelf();
        }
    }
}
