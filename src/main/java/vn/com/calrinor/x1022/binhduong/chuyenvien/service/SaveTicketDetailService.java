/*
 * onStartCommand stores the access token, and prepareDatabase takes the shared database helper and
 * posts loadSavedData on a Handler after 500 ms. Each pass queries the pending rows and starts a
 * TicketTask for the first one. The task fetches the ticket on a worker thread, then copies the
 * new fields onto the row, saves it through AppUtil.saveTicket, sends broadcasts and posts the
 * next pass. Each pass takes the first pending row again, so the loop moves on only if the save
 * takes that row out of the is_fully_saved = 0 set.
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

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * Refreshes ticket content rows with is_fully_saved = 0 one at a time, with one network request
 * per row. It repeats until none remain or a request or its save fails.
 */
public class SaveTicketDetailService extends Service {

    /**
     * Static flag set on every start command and cleared only in onDestroy.
     */
    public static boolean isSyncing = false;
    private static final String TAG = "SaveTicketDetailService";
    private Dao<TicketContent, Integer> ticketContentDao;
    private DatabaseHelper databaseHelper;
    private TicketTask mTicketTask;
    private Handler handler;
    private Runnable runnable;
    private String accessToken;
    /**
     * Reset from the query on each pass and decremented after a save, so it reaches 0 only when
     * the row just saved was the last pending one. With 3 pending rows: the pass sets 3 and the
     * save makes 2; the next pass sets 2, the save makes 1; the last pass sets 1, the save makes
     * 0, and the finish broadcast is sent.
     */
    private int remaining = 0;
    /**
     * Keeps a pass from starting a second task while one is in flight; onPostExecute and
     * onCancelled clear it.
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
        // A task still in flight would otherwise repost the pass when it finishes.
        if (mTicketTask != null) {
            mTicketTask.cancel(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service got STARTED");
        isSyncing = true;
        if (intent != null) {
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
                ticketContentDao = databaseHelper.getTicketContentDao();
                // Each start command replaces the Handler and Runnable; onPostExecute reposts
                // through whichever pair is stored when it finishes.
                handler = new Handler();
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

    private void stopSyncing() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void loadSavedData() {
        if (!isRunning) {
            try {
                // Selects every row whose is_fully_saved column equals 0; only the first is worked
                // on in this pass.
                final List<TicketContent> savedTicketContentList = ticketContentDao.queryForEq("is_fully_saved", 0);
                remaining = savedTicketContentList.size();
                if (remaining > 0) {
                    isRunning = true;
                    TicketContent ticketContent = savedTicketContentList.get(0);
                    mTicketTask = new TicketTask(ticketContent, accessToken);
                    mTicketTask.execute((Void) null);
                } else {
                    // No pending rows is the normal end of the loop.
                    stopSelf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                stopSelf();
            }
        }
    }

    public class TicketTask extends AsyncTask<Void, Void, Boolean> {

        private final TicketContent ticketContent;
        private final String accessToken;
        private Ticket ticket;

        public TicketTask(TicketContent ticketContent, String accessToken) {
            this.ticketContent = ticketContent;
            this.accessToken = accessToken;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; a null ticket counts as failure and leads to stopSelf in
            // onPostExecute.
            ticket = WSRequest.requestTicket(ticketContent.getTicket_id(), accessToken);
            return (ticket != null);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else, so onDestroy does not cancel a finished task and the
            // reposted pass can start the next row.
            mTicketTask = null;
            isRunning = false;
            if (success) {
                // Only actions, status label and status are copied onto the pending row before it
                // is saved; its other fields keep their stored values.
                TicketContent updatedTicketContent = ticket.getContent();
                if (updatedTicketContent != null) {
                    ticketContent.setActions(updatedTicketContent.getActions());
                    ticketContent.setStatus_label(updatedTicketContent.getStatus_label());
                    ticketContent.setStatus(updatedTicketContent.getStatus());
                }
                boolean saveSuccess = AppUtil.saveTicket(ticket, ticketContent, databaseHelper, null);
                if (saveSuccess) {
                    remaining--;
                    if (remaining <= 0) {
                        Intent finishSaveTicketDetail = new Intent();
                        // The finish broadcast uses an action defined on MainListFragment and
                        // carries true under BROADCAST_FINISH_SAVING_TICKET_DETAIL.
                        finishSaveTicketDetail.setAction(MainListFragment.mBroadcastFinishSavingTicketDetail);
                        finishSaveTicketDetail.putExtra(AppConstant.BROADCAST_FINISH_SAVING_TICKET_DETAIL, true);
                        sendBroadcast(finishSaveTicketDetail);
                    }
                    // A per-ticket refresh is sent after every successful save, including the last
                    // one.
                    this.sendBroadcastRefresh(ticketContent.getTicket_id());
                } else {
                    // The row stays pending for the next start rather than being fetched again
                    // every pass.
                    stopSelf();
                }
            } else stopSelf();
            // Posted on every outcome, so after a success the next pass reads the pending rows
            // again and either starts the next row or stops the service.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mTicketTask = null;
            isRunning = false;
            stopSelf();
        }

        /**
         * Uses the enclosing service's sendBroadcast to tell receivers of the refresh action which
         * ticket was saved.
         */
        private void sendBroadcastRefresh(String ticketId) {
            Intent refresh = new Intent();
            refresh.setAction(AppConstant.INTENT_FILTER_REFRESH_TICKET);
            refresh.putExtra(AppConstant.INTENT_TICKET_ID, ticketId);
            sendBroadcast(refresh);
        }
    }
}
