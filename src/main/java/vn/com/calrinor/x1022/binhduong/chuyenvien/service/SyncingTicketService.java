/*
 * Runs as a started Android service that pushes locally stored ticket work to the server, one
 * request at a time. Each pass of loadSavedData runs on the main thread through a Handler. It
 * queries the ORMLite tables for the first pending item in a fixed order of phases and hands that
 * item to one AsyncTask. The isRunning flag blocks further passes until that task's onPostExecute
 * writes the server's answer back to the database and posts the next pass 500 ms later. The worker
 * thread records the ticket being sent in syncingTicketId, which narrows later queries until
 * checkSyncingTicketCompletion deletes that ticket's finished rows and broadcasts the removal. The
 * service stops itself when a pass finds nothing left, when a request returns no response, or when
 * a query fails.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.RequestSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.TicketDetailFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.JsonHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * Callers start it with an intent carrying the access token; onBind returns null, so it cannot be
 * bound.
 */
public class SyncingTicketService extends Service {
    private static final String TAG = "SyncingTicketService";
    /**
     * Filled in prepareDatabase before the first pass is posted, so every query below runs with
     * these DAOs set.
     */
    private Dao<SyncingTicket, Integer> syncingTicketDao;
    private Dao<DataSync, Integer> dataSyncDao;
    private Dao<TicketSupply, Integer> ticketSupplyDao;
    private Dao<TicketSupplyImage, Integer> ticketSupplyImageDao;
    private Dao<MyResource, Integer> myResourceDao;

    /**
     * Each field holds the task most recently started of its kind and is set back to null in that
     * task's onPostExecute or onCancelled.
     */
    private SaveTicketRequestTask mSaveTicketRequestTask;
    private SaveTicketSupplyTask mSaveTicketSuppliesTask;
    private UpdateTicketTask mUpdateTicketTask;
    private UploadTicketSupplyImageTask mUploadTicketSupplyImageTask;
    private UploadTicketResourceTask mUploadTicketResourceTask;

    private DatabaseHelper databaseHelper;
    /**
     * Taken from the start intent and handed to every task; a later start replaces it for tasks
     * created after that.
     */
    private String accessToken;
    /**
     * Created on the thread that runs onStartCommand, which for a Service is the main thread, so
     * every pass and every onPostExecute run on that one thread; tasks repost this runnable when
     * they finish.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Set true on each start and false in onDestroy; being static, it can be read without a
     * reference to the service instance.
     */
    public static boolean isSyncing;
    /**
     * True from the moment a sync method starts a task until that task's onPostExecute or
     * onCancelled clears it; while it is true, a pass of loadSavedData does nothing and is not
     * rescheduled, so the finishing task is what resumes the loop.
     */
    private boolean isRunning = false;

    /**
     * Once a task touches a ticket it stores that ticket's id here, and every later query is
     * filtered to it. That ticket is therefore drained fully before any other is picked up.
     * checkSyncingTicketCompletion and loadSavedData set it back to null, and only when nothing is
     * left for that ticket.
     */
    private String syncingTicketId = null;

    @Override
    public void onCreate() {
        Log.d(TAG, "SyncingTicketService onCreate...");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "SyncingTicketService onBind...");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "SyncingTicketService onDestroy...");
        super.onDestroy();
        // Clears the shared flag, then stopSyncing drops any scheduled passes.
        isSyncing = false;
        stopSyncing();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "SyncingTicketService onStartCommand...");
        // Set before the null check, so a start that delivers a null intent marks syncing without
        // reading a token, preparing the database or scheduling a pass.
        isSyncing = true;
        if (intent != null) {
            accessToken = intent.getStringExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            // Each start that carries an intent re-reads the token and schedules a new first pass.
            prepareDatabase();
        }
        // The base Service return value decides how the system restarts the service after it has
        // been killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Looks the helper up once, fetches the DAOs and posts the first pass 500 ms later on a fresh
     * Handler; a SQLException from a DAO getter leaves no pass scheduled.
     */
    private void prepareDatabase() {
        Log.d(TAG, "SyncingTicketService prepareDatabase");
        if (databaseHelper == null) {
            // OpenHelperManager hands out one shared helper per process and counts each getHelper
            // call.
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                syncingTicketDao = databaseHelper.getSyncingTicketDao();

                ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                dataSyncDao = databaseHelper.getDataSyncDao();
                ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();
                myResourceDao = databaseHelper.getMyResourceDao();

                // On a repeated start this replaces the handler and runnable fields; later reposts
                // from tasks use whichever pair the fields hold at that moment.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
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

    /**
     * Returns the row with this local id, or null when no row matches or the query throws, so
     * callers must check for null.
     */
    private TicketSupply getTicketSupplyById(Integer ticketSupplyId) {
        TicketSupply ticketSupply = null;
        try {
            ticketSupply = ticketSupplyDao.queryBuilder().where().eq("id", ticketSupplyId).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketSupply;
    }

    /**
     * Compares the last_updated_time of the copy that was uploaded with the row now in the
     * database, and returns true only when the stored time is strictly later. For example, an
     * uploaded copy stamped 10:00 whose row was edited at 10:05 yields true, while equal stamps
     * yield false. A missing row, a parse error or a null stamp (DateFormat.parse throws on null)
     * all end in false.
     */
    private boolean isTicketSupplyChanged(TicketSupply ticketSupply) {
        boolean isChanged = false;
        try {
            TicketSupply dbTicketSupply = getTicketSupplyById(ticketSupply.getId());
            if (dbTicketSupply != null) {
                // Both stamps are parsed with the server date-time format and Locale.US, so the
                // result does not depend on the device locale.
                SimpleDateFormat df = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US);
                Date clientTicketSupply = df.parse(ticketSupply.getLast_updated_time());
                Date currentTicketSupply = df.parse(dbTicketSupply.getLast_updated_time());
                if (currentTicketSupply.after(clientTicketSupply)) {
                    isChanged = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChanged;
    }

    /**
     * Only drops scheduled passes; a task that has already started is not cancelled here.
     */
    private void stopSyncing() {
        if (handler != null) {
            //Remove any scheduled callbacks and messages
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * One pass starts at most one network task. Step one must be empty before step two is tried,
     * step two before the supplies, their images and the feedback resources, those before step
     * three, whose completion needs them sent, and all of these before data sync records. The
     * service stops itself only when every phase finds nothing to send.
     */
    private void loadSavedData() {
        Log.d(TAG, "loadSavedData syncingTicketId ====> " + syncingTicketId);
        // While a task is in flight, the pass returns at once without rescheduling; that task's
        // onPostExecute posts the next pass.
        if (!isRunning) {
            //PRE-CLIENT-SYNC TASK
            boolean hasTickets = syncTickets(AppConstant.STEP_ONE);
            if (!hasTickets) {
                hasTickets = syncTickets(AppConstant.STEP_TWO);
                if (!hasTickets) {
                    // The || chain short-circuits: images are tried only when no supply is
                    // waiting, resources only when no image is waiting, and step three only after
                    // all three are empty. With a ticket pinned, every one of these queries looks
                    // at that ticket alone.
                    hasTickets = syncTicketSupplies() || syncTicketSupplyImages() || syncTicketResources()
                            || syncTickets(AppConstant.STEP_THREE);
                    if (!hasTickets) {
                        //CLIENT-SIDE-SYNC TASK
                        boolean hasSyncingTicketDataSync = syncTicketDataSync();
                        if (!hasSyncingTicketDataSync) {
                            if (syncingTicketId != null) {
                                // The pinned ticket is drained; the other tickets' entries come next.
                                syncingTicketId = null;
                                // Runs once more with unfiltered queries; because the id is now
                                // null, that nested pass either starts a task for another ticket
                                // or stops the service, so the recursion goes at most one level
                                // deep.
                                loadSavedData();
                            } else {
                                // Reached only when every phase found nothing and no ticket is
                                // pinned.
                                stopSelf();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Broadcasts the finished ticket's id under the action string held by MainListFragment.
     */
    private void broadcastActionRemoveTicket(String ticketId) {
        Intent intent = new Intent();
        intent.setAction(MainListFragment.mBroadcastRemoveTicketId);
        intent.putExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID, ticketId);
        sendBroadcast(intent);
    }

    /**
     * Sends the server id of the saved supply under one extra and the local ticket id under the
     * other, on the action string held by TicketDetailFragment.
     */
    private void broadcastActionUpdateTicket(String newTicketId, String ticketId) {
        Intent intent = new Intent();
        intent.setAction(TicketDetailFragment.mBroadcastUpdateTicketId);
        intent.putExtra(AppConstant.BROADCAST_UPDATE_TICKET_ID, newTicketId);
        intent.putExtra(AppConstant.BROADCAST_SEND_TICKET_ID, ticketId);
        sendBroadcast(intent);
    }

    /**
     * Supplies waiting to be saved: flagged should_sync, not yet synced and not deleted, limited
     * to the pinned ticket when one is set. A query error stops the service and returns the empty
     * list, so the caller starts no task.
     */
    public List<TicketSupply> getSyncingTicketSupplies() {
        List<TicketSupply> resultTicketSupplies = new ArrayList<>();
        try {
            if (syncingTicketId != null) {
                resultTicketSupplies = ticketSupplyDao.queryBuilder().where().eq("should_sync", true).and().eq("id_ticket", syncingTicketId).and().eq("is_synced", false).and().eq("is_delete", false).query();
            } else {
                resultTicketSupplies = ticketSupplyDao.queryBuilder().where().eq("should_sync", true).and().eq("is_synced", false).and().eq("is_delete", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
        return resultTicketSupplies;
    }

    /**
     * Supplies already saved on the server (should_sync false, is_synced true) and not deleted.
     * These carry the server id that image uploads need, so a supply's images are looked at only
     * after the supply has left the pending set.
     */
    public List<TicketSupply> getSyncedTicketSupplies() {
        List<TicketSupply> resultTicketSupplies = new ArrayList<>();
        try {
            if (syncingTicketId != null) {
                resultTicketSupplies = ticketSupplyDao.queryBuilder().where().eq("should_sync", false).and().eq("id_ticket", syncingTicketId).and().eq("is_synced", true).and().eq("is_delete", false).query();
            } else {
                resultTicketSupplies = ticketSupplyDao.queryBuilder().where().eq("should_sync", false).and().eq("is_synced", true).and().eq("is_delete", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
        return resultTicketSupplies;
    }

    /**
     * Unsynced data-sync records whose objectClass is TICKET; when a ticket is pinned, objectId
     * must also match it. A query error stops the service and returns the empty list.
     */
    public List<DataSync> getTicketDataSync() {
        List<DataSync> resultTicketDataSyncs = new ArrayList<>();
        try {
            if (syncingTicketId != null) {
                resultTicketDataSyncs = dataSyncDao.queryBuilder().where().eq("objectId", syncingTicketId).and().eq("objectClass", "TICKET").and().eq("isSynced", false).query();
            } else {
                resultTicketDataSyncs = dataSyncDao.queryBuilder().where().eq("isSynced", false).and().eq("objectClass", "TICKET").query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
        return resultTicketDataSyncs;
    }

    /**
     * Feedback resources still marked local, that is, not yet uploaded. UploadTicketResourceTask
     * clears isLocal after a successful upload, which drops the row from this query.
     */
    public List<MyResource> getTicketResources() {
        List<MyResource> results = new ArrayList<>();
        try {
            if (syncingTicketId != null) {
                results = myResourceDao.queryBuilder().where().eq("objectId", syncingTicketId).and().eq("objectType", MyResource.TYPE_FEEDBACK).and().eq("isLocal", true).query();
            } else {
                results = myResourceDao.queryBuilder().where().eq("objectType", MyResource.TYPE_FEEDBACK).and().eq("isLocal", true).query();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return results;
    }

    /**
     * Starts an UpdateTicketTask for the first unsynced entry of the given step, limited to the
     * pinned ticket when one is set, and returns whether it did. Only one entry is sent per pass;
     * the rest are found again on later passes. A query error stops the service and returns false.
     */
    private boolean syncTickets(Integer step) {
        try {
            List<SyncingTicket> syncingTickets = new ArrayList<>();
            if (syncingTicketId != null) {
                syncingTickets = syncingTicketDao.queryBuilder().where().eq("is_synced", false).and().eq("step", step).and().eq("ticket_id", syncingTicketId).query();
            } else {
                syncingTickets = syncingTicketDao.queryBuilder().where().eq("is_synced", false).and().eq("step", step).query();
            }
            if (syncingTickets.size() > 0) {
                Log.d(TAG, "Bước " + step);
                isRunning = true;
                // The query sets no ordering, so which entry comes first is left to the database's
                // row order.
                SyncingTicket currentTicket = syncingTickets.get(0);
                mUpdateTicketTask = new UpdateTicketTask(accessToken, currentTicket);
                mUpdateTicketTask.execute((Void) null);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
        return false;
    }

    /**
     * Sends the first pending supply; its images wait until this save marks the supply synced.
     */
    private boolean syncTicketSupplies() {
        List<TicketSupply> ticketSupplies = getSyncingTicketSupplies();
        if (ticketSupplies.size() > 0) {
            Log.d(TAG, "Bước Supply: " + ticketSupplies.size());
            isRunning = true;
            TicketSupply currentTicketSupply = ticketSupplies.get(0);
            mSaveTicketSuppliesTask = new SaveTicketSupplyTask(accessToken, currentTicketSupply);
            mSaveTicketSuppliesTask.execute((Void) null);
            return true;
        }
        return false;
    }

    /**
     * Walks the saved supplies and their images in order and uploads the first image still flagged
     * should_sync and not yet synced, returning true at once. Supplies with no images, or whose
     * images are all sent, are passed over; false means no image of any saved supply is waiting.
     */
    private boolean syncTicketSupplyImages() {
        List<TicketSupply> ticketSupplies = getSyncedTicketSupplies();
        if (ticketSupplies.size() > 0) {
            for (TicketSupply currentTicketSupply : ticketSupplies) {
                List<TicketSupplyImage> ticketSupplyImages = new ArrayList<>(currentTicketSupply.getTicketSupplyImages());
                Log.d(TAG, "Bước Supply Image: " + ticketSupplyImages.size());
                if (ticketSupplyImages.size() > 0) {
                    for (TicketSupplyImage currentTicketSupplyImage : ticketSupplyImages) {
                        if (currentTicketSupplyImage.getShould_sync() && !currentTicketSupplyImage.getIs_synced()) {
                            isRunning = true;
                            mUploadTicketSupplyImageTask = new UploadTicketSupplyImageTask(accessToken, currentTicketSupplyImage, currentTicketSupply);
                            mUploadTicketSupplyImageTask.execute((Void) null);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the first unsynced TICKET data-sync record. This phase runs only when the ticket
     * steps, supplies, images and resources are all empty under the current filter.
     */
    private boolean syncTicketDataSync() {
        List<DataSync> ticketDataSyncs = getTicketDataSync();
        if (ticketDataSyncs.size() > 0) {
            Log.d(TAG, "Bước DataSync: " + ticketDataSyncs.size());
            isRunning = true;
            DataSync currentDataSync = ticketDataSyncs.get(0);
            mSaveTicketRequestTask = new SaveTicketRequestTask(accessToken, currentDataSync);
            mSaveTicketRequestTask.execute((Void) null);
            return true;
        }
        return false;
    }

    /**
     * Uploads the first local feedback resource; the others are picked up on later passes.
     */
    private boolean syncTicketResources() {
        List<MyResource> ticketResources = getTicketResources();
        if (ticketResources.size() > 0) {
            Log.d(TAG, "Bước MyResource: " + ticketResources.size());
            isRunning = true;
            MyResource currentTicketResource = ticketResources.get(0);
            mUploadTicketResourceTask = new UploadTicketResourceTask(accessToken, currentTicketResource);
            mUploadTicketResourceTask.execute((Void) null);
            return true;
        }
        return false;
    }

    /**
     * Represents an asynchronous task which will upload a local ticket resource
     */
    public class UploadTicketResourceTask extends AsyncTask<Void, Void, Boolean> {
        private String accessToken;
        private MyResource myResource;
        private JSONObject jsonObject;

        public UploadTicketResourceTask(String accessToken, MyResource myResource) {
            this.accessToken = accessToken;
            this.myResource = myResource;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread. The ticket is pinned from the resource's objectId whether
            // or not the upload returned a response.
            jsonObject = WSRequest.requestUploadResource(myResource, accessToken, getApplicationContext());
            syncingTicketId = String.valueOf(myResource.getObjectId());
            // A null response counts as failure.
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing isRunning here lets the pass posted at the end start the next task.
            mUploadTicketResourceTask = null;
            isRunning = false;
            if (success) {
                try {
                    // A response without an id leaves the resource marked local, so the same
                    // resource is uploaded again on the next pass.
                    if (jsonObject != null && jsonObject.has("id")) {
                        Long resourceId = jsonObject.getLong("id");
                        jsonObject.getString("name");
                        String title = jsonObject.getString("title");
                        String type = jsonObject.getString("type");
                        String extension = jsonObject.getString("extension");
                        String url = jsonObject.getString("download");

                        String thumbnail = null;
                        String medium = null;
                        String large = null;
                        // Each size link is optional; any that are missing are stored as null.
                        if (jsonObject.has("sizes")) {
                            JSONObject jsonSizeObject = jsonObject.getJSONObject("sizes");
                            if (jsonSizeObject.has("thumbnail")) {
                                thumbnail = jsonSizeObject.getString("thumbnail");
                            }
                            if (jsonSizeObject.has("medium")) {
                                medium = jsonSizeObject.getString("medium");
                            }
                            if (jsonSizeObject.has("large")) {
                                large = jsonSizeObject.getString("large");
                            }
                        }
                        myResource.setResourceId(resourceId);
                        myResource.setTitle(title);
                        myResource.setType(type);
                        myResource.setExtension(extension);
                        myResource.setURL(url);
                        myResource.setThumbnail(thumbnail);
                        myResource.setMedium(medium);
                        myResource.setLarge(large);
                        // Clearing isLocal takes the resource out of getTicketResources, which is
                        // what lets the loop move on.
                        myResource.setLocal(false);
                        myResourceDao.update(myResource);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no response the service asks to stop, and the resource stays local for the
                // next start.
                stopSelf();
            }
            // The next pass is posted on both branches, 500 ms later.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mUploadTicketResourceTask = null;
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Represents an asynchronous task which will send a pending ticket data sync record
     */
    public class SaveTicketRequestTask extends AsyncTask<Void, Void, Boolean> {
        private String accessToken;
        private DataSync currentDataSync;
        private JSONObject jsonObject;

        public SaveTicketRequestTask(String accessToken, DataSync currentDataSync) {
            this.accessToken = accessToken;
            this.currentDataSync = currentDataSync;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The record's dataClass picks the endpoint, and each known class pins the ticket from
            // the record's objectId. Any other value leaves jsonObject null, which reports failure
            // and stops the service in onPostExecute.
            switch (currentDataSync.getDataClass()) {
                case "TICKET_REQUEST":
                    syncingTicketId = String.valueOf(currentDataSync.getObjectId());
                    jsonObject = WSRequest.requestCreateTicketRequest(accessToken, currentDataSync);
                    break;
                case "TICKET_REQUEST_IMAGE":
                    syncingTicketId = String.valueOf(currentDataSync.getObjectId());
                    jsonObject = WSRequest.requestCreateTicketRequestImage(accessToken, currentDataSync);
                    break;
                case "REQUEST_SUPPLY":
                    syncingTicketId = String.valueOf(currentDataSync.getObjectId());
                    jsonObject = WSRequest.requestCreateTicketRequestSupply(accessToken, currentDataSync);
                    break;
            }
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSaveTicketRequestTask = null;
            isRunning = false;
            try {
                // success is false both for a null response and for a response that lacks the
                // success key, and either case stops the service. A success value that is present
                // but false changes nothing, so the same record is sent again on the next pass.
                if (success && jsonObject.has("success")) {
                    boolean isSuccess = DataHandler.integerToBooleanHandler(jsonObject.getInt("success"));
                    if (isSuccess) {
                        switch (currentDataSync.getDataClass()) {
                            case "TICKET_REQUEST":
                                if (jsonObject.has("content")) {
                                    JSONObject jsonContent = jsonObject.getJSONObject("content");
                                    TicketRequest newTicketRequest = JsonHandler.handleTicketRequest(jsonContent);
                                    if (newTicketRequest != null) {
                                        // The server id is stored on the record and the record is
                                        // marked synced, which takes it out of getTicketDataSync.
                                        currentDataSync.setDataId(newTicketRequest.getId_ticket_request());
                                        currentDataSync.setSynced(true);
                                        dataSyncDao.update(currentDataSync);
                                        // Finds the records that depend on this request: unsynced,
                                        // with the same objectId and objectClass, a dataClass
                                        // other than TICKET_REQUEST, and a parentId equal to this
                                        // record's local id.
                                        List<DataSync> otherDataSyncs = dataSyncDao.queryBuilder().where()
                                                .eq("isSynced", false).and()
                                                .eq("objectId", currentDataSync.getObjectId()).and()
                                                .eq("objectClass", currentDataSync.getObjectClass()).and().not()
                                                .eq("dataClass", "TICKET_REQUEST").and()
                                                .eq("parentId", currentDataSync.getId())
                                                .query();
                                        Log.d(TAG, "-------------- SYNC REQUEST ---------------");
                                        Log.d(TAG, String.valueOf(otherDataSyncs.size()));
                                        Log.d(TAG, "-----------------------------");
                                        if (otherDataSyncs.size() > 0) {
                                            for (DataSync otherDataSync : otherDataSyncs) {
                                                // Rewrites each child's stored JSON body so it
                                                // refers to the request's new server id. For
                                                // example, request id 57 puts "id_feedback_request":
                                                // 57 into a REQUEST_SUPPLY body and "id_object": 57
                                                // into a TICKET_REQUEST_IMAGE body. Children of
                                                // other classes are saved with their body unchanged.
                                                JSONObject jsonBody = new JSONObject(otherDataSync.getData());
                                                switch (otherDataSync.getDataClass()) {
                                                    case "REQUEST_SUPPLY":
                                                        jsonBody.put("id_feedback_request", newTicketRequest.getId_ticket_request());
                                                        break;
                                                    case "TICKET_REQUEST_IMAGE":
                                                        jsonBody.put("id_object", newTicketRequest.getId_ticket_request());
                                                        break;
                                                }
                                                otherDataSync.setData(jsonBody.toString());
                                                // The removal flag is passed down, so that when the
                                                // child is sent later its success also runs the
                                                // completion check.
                                                if (currentDataSync.getShouldRemoveObject()) {
                                                    otherDataSync.setShouldRemoveObject(true);
                                                }
                                                dataSyncDao.update(otherDataSync);
                                            }
                                        }
                                    }
                                }
                                break;
                            case "TICKET_REQUEST_IMAGE":
                                if (jsonObject.has("content")) {
                                    JSONObject jsonContent = jsonObject.getJSONObject("content");
                                    TicketRequestImage newTicketRequestImage = JsonHandler.handleTicketRequestImage(jsonContent);
                                    if (newTicketRequestImage != null) {
                                        // Image records have no dependants here; they are only
                                        // given their server id and marked synced.
                                        currentDataSync.setDataId(newTicketRequestImage.getId_ticket_request_image());
                                        currentDataSync.setSynced(true);
                                        dataSyncDao.update(currentDataSync);
                                    }
                                }
                                break;
                            case "REQUEST_SUPPLY":
                                if (jsonObject.has("content")) {
                                    JSONObject jsonContent = jsonObject.getJSONObject("content");
                                    RequestSupply newRequestSupply = JsonHandler.handleTicketRequestSupply(jsonContent);
                                    if (newRequestSupply != null) {
                                        currentDataSync.setDataId(newRequestSupply.getId_ticket_request_supply());
                                        currentDataSync.setSynced(true);
                                        dataSyncDao.update(currentDataSync);
                                        // Images attached to this supply request are found by
                                        // parentId together with dataClass TICKET_REQUEST_IMAGE.
                                        List<DataSync> otherDataSyncs = dataSyncDao.queryBuilder()
                                                .where().eq("isSynced", false).and()
                                                .eq("objectId", currentDataSync.getObjectId()).and()
                                                .eq("objectClass", currentDataSync.getObjectClass()).and()
                                                .eq("dataClass", "TICKET_REQUEST_IMAGE").and()
                                                .eq("parentId", currentDataSync.getId())
                                                .query();
                                        Log.d(TAG, "-------------- SYNC SUPPLY REQUEST ---------------");
                                        Log.d(TAG, String.valueOf(otherDataSyncs.size()));
                                        Log.d(TAG, "-----------------------------");
                                        if (otherDataSyncs.size() > 0) {
                                            for (DataSync otherDataSync : otherDataSyncs) {
                                                JSONObject jsonBody = new JSONObject(otherDataSync.getData());
                                                // id_object in each image body becomes the supply's
                                                // server id. A request's images get the same key
                                                // from the request id, so the parent's type decides
                                                // which id it holds.
                                                jsonBody.put("id_object", newRequestSupply.getId_ticket_request_supply());
                                                otherDataSync.setData(jsonBody.toString());
                                                if (currentDataSync.getShouldRemoveObject()) {
                                                    otherDataSync.setShouldRemoveObject(true);
                                                }
                                                dataSyncDao.update(otherDataSync);
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // Only records flagged for removal run the completion check, which deletes
                        // the ticket's rows once nothing is left.
                        if (currentDataSync.getShouldRemoveObject()) {
                            checkSyncingTicketCompletion();
                        }
                    }
                } else {
                    stopSelf();
                }
                // Reached on success and after the stop request; an exception skips it, leaving
                // only the stop request.
                handler.postDelayed(runnable, 500);
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }

        @Override
        protected void onCancelled() {
            // On cancellation the flag is cleared and the service stops, with no further pass
            // posted.
            mSaveTicketRequestTask = null;
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Represents an asynchronous task which will upload ticket supply image to External system
     */

    public class UploadTicketSupplyImageTask extends AsyncTask<Void, Void, Boolean> {
        private String accessToken;
        private TicketSupply ticketSupply;
        private TicketSupplyImage ticketSupplyImage;
        private JSONObject jsonObject;

        public UploadTicketSupplyImageTask(String accessToken, TicketSupplyImage ticketSupplyImage, TicketSupply ticketSupply) {
            this.accessToken = accessToken;
            this.ticketSupply = ticketSupply;
            this.ticketSupplyImage = ticketSupplyImage;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The image is sent against the supply's server id, id_feedback_supply, which
            // SaveTicketSupplyTask stored, and the supply's ticket is pinned.
            jsonObject = WSRequest.requestUploadTicketSupplyImage(ticketSupply.getId_feedback_supply(), ticketSupplyImage, accessToken);
            syncingTicketId = String.valueOf(ticketSupply.getId_ticket());
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUploadTicketSupplyImageTask = null;
            isRunning = false;
            if (success) {
                try {
                    // The image is marked done only when result is true and message holds
                    // id_feedback_supply_image. Any other answer leaves it pending, so it is
                    // uploaded again on the next pass.
                    if (jsonObject != null && jsonObject.has("result")) {
                        if (jsonObject.getBoolean("result")) {
                            if (jsonObject.has("message")) {
                                if (jsonObject.get("message") != null) {
                                    JSONObject jsonMessage = jsonObject.getJSONObject("message");
                                    if (jsonMessage.has("id_feedback_supply_image")) {
                                        if (jsonMessage.get("id_feedback_supply_image") != null) {
                                            // JsonHandler.getInt converts the id, which is read
                                            // here as a plain Object.
                                            ticketSupplyImage.setId_ticket_supply_image(JsonHandler.getInt(jsonMessage.get("id_feedback_supply_image")));
                                            ticketSupplyImage.setIs_synced(true);
                                            // should_sync false together with is_synced true keeps
                                            // the image out of syncTicketSupplyImages.
                                            ticketSupplyImage.setShould_sync(false);
                                            ticketSupplyImageDao.update(ticketSupplyImage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no response the service asks to stop, and the image stays pending.
                stopSelf();
            }
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mUploadTicketSupplyImageTask = null;
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Represents an asynchronous task which will save a ticket supply to External System
     */
    public class SaveTicketSupplyTask extends AsyncTask<Void, Void, Boolean> {
        private String accessToken;
        private TicketSupply ticketSupply;
        private JSONObject jsonObject;

        public SaveTicketSupplyTask(String accessToken, TicketSupply ticketSupply) {
            this.accessToken = accessToken;
            this.ticketSupply = ticketSupply;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The supply is saved and its ticket pinned on the worker thread.
            jsonObject = WSRequest.requestSaveTicketSupply(ticketSupply, accessToken);
            syncingTicketId = String.valueOf(ticketSupply.getId_ticket());
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mSaveTicketSuppliesTask = null;
            isRunning = false;
            if (success) {
                boolean markSync = true;
                // If the row changed in the database while the request was in flight, the newer
                // database copy is reloaded and written with is_synced false in place of the
                // uploaded copy.
                if (isTicketSupplyChanged(ticketSupply)) {
                    Log.d(TAG, "SyncingTicketService ticket supply has been changed during upload, marked as not synced.");
                    ticketSupply = getTicketSupplyById(ticketSupply.getId());
                    markSync = false;
                } else {
                    Log.d(TAG, "SyncingTicketService ticket supply not changed during upload, marked as synced.");
                }

                // A reloaded row may be null or flagged as deleted; in either case nothing is
                // written.
                if (ticketSupply != null && !ticketSupply.getIs_delete()) {
                    try {
                        // The server id is read as a string from message.id_feedback_supply and
                        // then parsed. A missing key or a non-numeric value is caught, and the row
                        // is left pending, so it is sent again on the next pass.
                        String id_feedback_supply = jsonObject.getJSONObject("message").getString("id_feedback_supply");
                        ticketSupply.setId_feedback_supply(Integer.parseInt(id_feedback_supply));
                        // With markSync true, the row moves from getSyncingTicketSupplies to
                        // getSyncedTicketSupplies, which lets its images be uploaded.
                        ticketSupply.setIs_synced(markSync);
                        ticketSupply.setShould_sync(false);
                        ticketSupplyDao.update(ticketSupply);
                        // Broadcast only after the row has been written, carrying the new server
                        // id and the local ticket id.
                        broadcastActionUpdateTicket(id_feedback_supply, String.valueOf(ticketSupply.getId_ticket()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no response the service asks to stop, and the supply stays pending.
                stopSelf();
            }
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            mSaveTicketSuppliesTask = null;
            isRunning = false;
            stopSelf();
        }
    }


    /**
     * Represents an asynchronous task which will update feedback or customer info or mark ticket as complete
     */
    public class UpdateTicketTask extends AsyncTask<Void, Void, Boolean> {
        private final String accessToken;
        private final SyncingTicket syncingTicket;
        private JSONObject jsonObject;

        public UpdateTicketTask(String accessToken, SyncingTicket syncingTicket) {
            this.accessToken = accessToken;
            this.syncingTicket = syncingTicket;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // sync_type picks the endpoint: ticket information, customer data, or the completion
            // call for image entries. An unmatched type leaves jsonObject null, so the task
            // reports failure.
            switch (syncingTicket.getSync_type()) {
                case AppConstant.SYNC_TYPE_TICKET_INFORMATION:
                    jsonObject = WSRequest.requestUpdateTicket(syncingTicket, accessToken);
                    break;
                case AppConstant.SYNC_TYPE_TICKET_CUSTOMER:
                    jsonObject = WSRequest.requestUpdateCustomer(syncingTicket, accessToken);
                    break;
                case AppConstant.SYNC_TYPE_TICKET_IMAGE:
                    jsonObject = WSRequest.requestCompleteTicket(syncingTicket, accessToken);
                    break;
            }
            // Set on the worker thread after the request; onPostExecute and later passes read it
            // on the main thread.
            syncingTicketId = syncingTicket.getTicket_id();
            return jsonObject != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUpdateTicketTask = null;
            isRunning = false;
            if (success) {
                try {
                    // A non-null response is all that is needed to mark the entry synced; the body
                    // is not checked for a success flag.
                    syncingTicket.setIs_synced(true);
                    // A feedback_image object carries the uploaded image's URL; if it is
                    // malformed, the error is logged and the entry is still saved.
                    if (jsonObject.has("feedback_image")) {
                        try {
                            syncingTicket.setImg_url(jsonObject.getJSONObject("feedback_image").getString("img_url"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    syncingTicketDao.update(syncingTicket);
                    // An entry flagged for removal passes the flag on to the ticket's other
                    // unsynced entries and then checks whether the ticket is finished.
                    if (syncingTicket.getShouldRemoveObject()) {
                        markShouldRemoveSyncingTickets(syncingTicket);
                        checkSyncingTicketCompletion();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Call get ticket detail
                // The entry's own ticket: completing it has cleared syncingTicketId.
                ServiceHandler.startGetTicketDetailService(getApplicationContext(), syncingTicket.getTicket_id(), accessToken);
            } else {
                stopSelf();
            }
            // The next pass is posted on both branches, 500 ms later.
            handler.postDelayed(runnable, 500);
        }

        @Override
        protected void onCancelled() {
            // On cancellation the flag is cleared and the service stops, with no further pass
            // posted.
            mUpdateTicketTask = null;
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Flags every other unsynced entry of the same ticket, leaving out the one just sent by its
     * row id, so each of them also runs the completion check when it is sent. A query error stops
     * the service.
     */
    private void markShouldRemoveSyncingTickets(SyncingTicket currentTicket) {
        try {
            List<SyncingTicket> syncingTickets = syncingTicketDao.queryBuilder().where()
                    .eq("ticket_id", currentTicket.getTicket_id()).and()
                    .eq("is_synced", false).and()
                    .not().eq("id", currentTicket.getId()).query();
            for (SyncingTicket s : syncingTickets) {
                //Mark should_remove to true for this ticket, it will be deleted after ticket synced
                s.setShouldRemoveObject(true);
                syncingTicketDao.update(s);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Counts what is still unsent for the pinned ticket in each of the five tables through
     * AppUtil, and treats a count of -1 as a failure that stops the service. Only when all five
     * counts are zero are the ticket's completed rows deleted, the list screen told, its
     * unassigned images removed and the pin cleared. Any positive count keeps the pin, so the
     * following passes keep sending that ticket's rows. With no ticket pinned, nothing happens.
     */
    private void checkSyncingTicketCompletion() {
        if (syncingTicketId != null) {
            long remainingUnsyncedSyncingTickets = AppUtil.checkRemainingUnsyncSyncingTickets(databaseHelper, syncingTicketId);
            long remainingUnsyncedTicketSupplies = AppUtil.checkRemainingUnsyncTicketSupplies(databaseHelper, syncingTicketId);
            long remainingUnsyncedTicketSupplyImages = AppUtil.checkRemainingUnsyncTicketSupplyImages(databaseHelper, syncingTicketId);
            long remainingUnsyncedTicketDataSyncs = AppUtil.checkRemainingUnsyncDataSync(databaseHelper, syncingTicketId);
            long remainingUnsyncedTicketResources = AppUtil.checkRemainingUnsyncTicketResources(databaseHelper, syncingTicketId);

            if (remainingUnsyncedSyncingTickets == -1 || remainingUnsyncedTicketSupplies == -1 || remainingUnsyncedTicketDataSyncs == -1
                    || remainingUnsyncedTicketSupplyImages == -1 || remainingUnsyncedTicketResources == -1) {
                stopSelf();
            }
            if (remainingUnsyncedSyncingTickets == 0 && remainingUnsyncedTicketSupplies == 0 && remainingUnsyncedTicketDataSyncs == 0
                    && remainingUnsyncedTicketSupplyImages == 0 && remainingUnsyncedTicketResources == 0) {
                // Deleted completed objects before notifying
                AppUtil.deleteCompletedSyncingTickets(databaseHelper, syncingTicketId);
                AppUtil.deleteCompletedTicketSupplies(databaseHelper, syncingTicketId);
                AppUtil.deleteCompletedTicketSupplyImages(databaseHelper, syncingTicketId);
                AppUtil.deleteCompletedTicketDataSync(databaseHelper, syncingTicketId);
                AppUtil.deleteCompletedTicketResouces(databaseHelper, syncingTicketId);
                // The broadcast and the image cleanup both use the id before it is cleared below.
                broadcastActionRemoveTicket(syncingTicketId);
                List<String> listTicketIds = new ArrayList<>();
                listTicketIds.add(syncingTicketId);
                AppUtil.removeUnassignedTicketImage(listTicketIds, getApplicationContext(), true);
                // Clearing the pin lets the next pass query every ticket again.
                syncingTicketId = null;
            }
        }
    }
}
