/*
 * Fetches one ticket from the server and copies its status, status label and actions onto the
 * locally saved content row for that ticket, then stops itself. onStartCommand reads the access
 * token and ticket id from the intent and calls prepareDatabase, which takes the shared database
 * helper and its ticket content DAO and posts loadSavedData half a second later on a Handler.
 * loadSavedData runs GetTicketDetailTask once; its listener updates the row, broadcasts a refresh
 * for the ticket id and stops the service. onDestroy clears pending posts and gives the helper
 * back.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask.GetTicketDetailTask;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class GetTicketDetailService extends Service {

    /**
     * Static flag that other code can read; it is set on every start command and cleared only in
     * onDestroy.
     */
    public static boolean isSyncing = false;
    private static final String TAG = "GetTicketDetailService";
    private Dao<TicketContent, Integer> ticketContentDao;
    private DatabaseHelper databaseHelper;
    private Handler handler;
    private Runnable runnable;
    private String accessToken, ticketId;
    private GetTicketDetailTask mGetTicketDetailTask;
    /**
     * Keeps a second posted run of loadSavedData, for example after a second start command, from
     * starting another fetch while one is in flight; both listener callbacks clear it.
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
        // Gives back the helper taken in prepareDatabase, so that the database can close once
        // no one holds it.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service got STARTED");
        isSyncing = true;
        if (intent != null) {
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            ticketId = intent.getStringExtra(AppConstant.INTENT_TICKET_ID);
            prepareDatabase();
        }
        // The superclass result is returned, so restart after the process is killed follows the
        // platform default rather than START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareDatabase() {
        // The helper is taken only while none is held, so several start commands take one
        // reference, which matches the single release in onDestroy.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                ticketContentDao = databaseHelper.getTicketContentDao();
                // The Handler is created on the thread calling prepareDatabase, the main thread
                // for a service, so loadSavedData and the task it starts are set up there; the 500
                // ms delay lets onStartCommand return first.
                handler = new Handler();
                runnable = new Runnable() {
                    public void run() {
                        loadSavedData();
                    }
                };
                handler.postDelayed(runnable, 500);
            }
            else stopSelf();
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void stopSyncing() {
        // A null token matches every callback and message, so a run still waiting in the queue
        // will not start after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    private void loadSavedData() {
        if (!isRunning) {
            // Without both values there is nothing to request, so the service stops without
            // touching the database.
            if (ticketId != null && accessToken != null) {
                isRunning = true;
                mGetTicketDetailTask = new GetTicketDetailTask(accessToken, ticketId, new GetTicketDetailTask.TaskListener() {
                    @Override
                    public void onPostExecute(Ticket newTicket) {
                        if (newTicket != null) {
                            TicketContent newTicketContent = newTicket.getContent();
                            if (newTicketContent != null && ticketContentDao != null) {
                                try {
                                    // The saved row is found by its ticket_id column, not by the
                                    // DAO's integer key; when no row matches, nothing is written
                                    // and no refresh broadcast is sent.
                                    TicketContent savedTicketContent = ticketContentDao.queryBuilder().where().eq("ticket_id", ticketId).queryForFirst();
                                    if (savedTicketContent != null) {
                                        // Only these three fields are copied, so every other
                                        // column of the saved row keeps its stored value.
                                        savedTicketContent.setStatus_label(newTicketContent.getStatus_label());
                                        savedTicketContent.setStatus(newTicketContent.getStatus());
                                        savedTicketContent.setActions(newTicketContent.getActions());
                                        ticketContentDao.update(savedTicketContent);
                                        sendBroadcastRefresh();
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached on every outcome, including a null ticket, a missing row or a
                        // failed query, so one fetch ends the service either way.
                        isRunning = false;
                        stopSelf();
                    }

                    @Override
                    public void onCancelled() {
                        isRunning = false;
                        stopSelf();
                    }
                });
                mGetTicketDetailTask.execute((Void) null);
            } else {
                stopSelf();
            }
        }
    }

    /**
     * Lets receivers of the refresh action know which ticket changed; it is sent only after a
     * successful update.
     */
    private void sendBroadcastRefresh() {
        Intent refresh = new Intent();
        refresh.setAction(AppConstant.INTENT_FILTER_REFRESH_TICKET);
        refresh.putExtra(AppConstant.INTENT_TICKET_ID, ticketId);
        sendBroadcast(refresh);
    }
}
