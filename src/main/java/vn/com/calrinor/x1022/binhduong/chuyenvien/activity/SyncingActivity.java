/*
 * Shows how far two background jobs have progressed: tickets whose local changes still wait to
 * sync, and ticket contents that are fully saved. On resume, prepareDatabase opens the ORMLite
 * DAOs, counts a fixed total for each job and sets the progress-bar maxima, then calls
 * displayResult. Each display pass counts what is pending or saved now, updates its text and bar,
 * and re-posts itself on its own Handler every five seconds until its job is finished. The static
 * AppUtil.SYNC_ACTIVITY_ALLOW_RUNNING flag and the callback removal in onStop end the polling, and
 * onDestroy releases the database helper.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

public class SyncingActivity extends AppCompatActivity {

    /**
     * Lets the first onResume load the database even though no helper has been acquired yet.
     */
    boolean isFirstRun = true;

    private DatabaseHelper databaseHelper = null;
    /**
     * The DAOs are assigned in prepareDatabase, so both display passes need it to have run first.
     */
    private Dao<TicketContent, Integer> ticketContentDao;
    private Dao<SyncingTicket, Integer> syncingTicketDao;
    private Dao<TicketSupply, Integer> ticketSupplyDao;
    private Dao<DataSync, Integer> dataSyncDao;
    private Dao<TicketSupplyImage, Integer> ticketSupplyImageDao;

    private static final String TAG = "SyncingActivity";
    private EditText mSyncingDetail;
    private EditText mSyncingTicketList;
    private EditText mSyncingStatus;
    private EditText mSyncingSupplyDetail;
    private EditText mSyncingSupplyStatus;
    private ProgressBar mSyncingProgress;
    private ProgressBar mSyncingSupplyProgress;
    private ProgressBar mSavingProgress;
    private EditText mSavingDetail;
    private EditText mSavingStatus;
    private Context mContext;
    /**
     * Each job polls through one Handler and keeps its latest Runnable so onStop can cancel it.
     */
    private Handler syncingHandler;
    private Handler savingHandler;
    private Runnable syncingRunnable;
    private Runnable savingRunnable;
    /**
     * Totals counted in prepareDatabase are the fixed denominators of the "done/total" text until
     * the next resume counts them again.
     */
    private int totalSyncing;
    private int totalSaving;
    private LinearLayout mSyncingSupplyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static and shared, so it is set here and again in onResume to undo a clear
        // made by onStop.
        AppUtil.SYNC_ACTIVITY_ALLOW_RUNNING = true;
        mContext = this;

        setContentView(R.layout.activity_syncing);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh runs a fresh display pass, which replaces any pass already
                // posted, then restarts the app services.
                displayResult();
                MainActivity.startAppServices();
            }
        });

        mSyncingSupplyDetail = (EditText) findViewById(R.id.syncing_supply_detail);
        mSyncingSupplyStatus = (EditText) findViewById(R.id.syncing_supply_status);
        mSyncingTicketList = (EditText) findViewById(R.id.syncing_ticket_list);
        mSyncingSupplyProgress = (ProgressBar) findViewById(R.id.syncing_supply_progress);

        mSyncingDetail = (EditText) findViewById(R.id.syncing_detail);
        mSyncingStatus = (EditText) findViewById(R.id.syncing_status);
        mSyncingProgress = (ProgressBar) findViewById(R.id.syncing_progress);

        mSavingDetail = (EditText) findViewById(R.id.saving_detail);
        mSavingStatus = (EditText) findViewById(R.id.saving_status);
        mSavingProgress = (ProgressBar) findViewById(R.id.saving_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.SYNC_ACTIVITY_ALLOW_RUNNING = true;
        // The first resume loads the DAOs and the totals. Later resumes count the totals again,
        // as tickets may have been queued while the screen was away, and refresh the display.
        if (isFirstRun || databaseHelper != null) {
            prepareDatabase();
            isFirstRun = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag and removing posted callbacks stops both refresh loops while the
        // screen is not visible. Each loop posts through one handler, so none is missed here.
        AppUtil.SYNC_ACTIVITY_ALLOW_RUNNING = false;
        if (savingHandler != null) {
            savingHandler.removeCallbacksAndMessages(null);
            if (savingRunnable != null)
                savingHandler.removeCallbacks(savingRunnable);
        }
        if (syncingHandler != null) {
            syncingHandler.removeCallbacksAndMessages(null);
            if (syncingRunnable != null)
                syncingHandler.removeCallbacks(syncingRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            // Only releases when getHelper was called, so the one acquire in prepareDatabase is
            // matched by exactly one release.
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Opens the DAOs and computes the totals that progress is measured against.
     */
    private void prepareDatabase() {
        // The helper is acquired at most once per activity instance, even though every resume runs
        // this method.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(SyncingActivity.this, DatabaseHelper.class);
            Log.d(TAG, "load datahelper");
        }
        try {
            // Guards the DAO loads in case the helper could not be obtained.
            if (databaseHelper != null) {
                Log.d(TAG, "load DAO");
                ticketContentDao = databaseHelper.getTicketContentDao();
                syncingTicketDao = databaseHelper.getSyncingTicketDao();
                ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                dataSyncDao = databaseHelper.getDataSyncDao();
                ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();

                // calculate total
                List<String> ticketIds = new ArrayList<>();
                QueryBuilder<SyncingTicket, Integer> stBuilder = syncingTicketDao.queryBuilder();
                // Grouping by ticket_id gives one row per ticket, so a ticket with several pending
                // rows adds one id.
                stBuilder.selectColumns("ticket_id").groupBy("ticket_id");
                PreparedQuery<SyncingTicket> stQuery = stBuilder.prepare();
                List<SyncingTicket> stList = syncingTicketDao.query(stQuery);
                for (SyncingTicket t : stList) {
                    ticketIds.add(t.getTicket_id());
                }
                Log.d(TAG, "SYNC:" + stList.size());

                QueryBuilder<TicketSupply, Integer> tsBuilder = ticketSupplyDao.queryBuilder();
                // Supply rows count only when flagged should_sync and not deleted, with one row
                // per ticket.
                tsBuilder.selectColumns("id_ticket", "should_sync").groupBy("id_ticket").where().eq("should_sync", true).and().eq("is_delete", false);
                PreparedQuery<TicketSupply> tsQuery = tsBuilder.prepare();
                List<TicketSupply> tsList = ticketSupplyDao.query(tsQuery);
                for (TicketSupply t : tsList) {
                    ticketIds.add(String.valueOf(t.getId_ticket()));
                }
                Log.d(TAG, "TICKET SUPPLY:" + tsList.size());

                QueryBuilder<DataSync, Integer> dsBuilder = dataSyncDao.queryBuilder();
                // Only DataSync rows whose objectClass is TICKET count, and objectId is taken as
                // the ticket id.
                dsBuilder.selectColumns("objectId").groupBy("objectId").where().eq("objectClass", "TICKET");
                PreparedQuery<DataSync> dsQuery = dsBuilder.prepare();
                List<DataSync> dsList = dataSyncDao.query(dsQuery);
                for (DataSync t : dsList) {
                    ticketIds.add(String.valueOf(t.getObjectId()));
                }
                Log.d(TAG, "DATA SYNC:" + dsList.size());

                QueryBuilder<TicketSupplyImage, Integer> tsiBuilder = ticketSupplyImageDao.queryBuilder();
                tsiBuilder.selectColumns("id_ticket", "should_sync").groupBy("id_ticket").where().eq("should_sync", true);
                PreparedQuery<TicketSupplyImage> tsiQuery = tsiBuilder.prepare();
                List<TicketSupplyImage> tsiList = ticketSupplyImageDao.query(tsiQuery);
                for (TicketSupplyImage t : tsiList) {
                    ticketIds.add(String.valueOf(t.getId_ticket()));
                }
                Log.d(TAG, "TICKET SUPPLY IMAGE:" + tsiList.size());

                // Supply rows flagged should_delete count toward the total whatever their
                // is_delete value.
                QueryBuilder<TicketSupply, Integer> tsBuilder1 = ticketSupplyDao.queryBuilder();
                tsBuilder1.selectColumns("id_ticket", "should_delete").groupBy("id_ticket").where().eq("should_delete", true);
                PreparedQuery<TicketSupply> tsQuery1 = tsBuilder1.prepare();
                List<TicketSupply> tsList1 = ticketSupplyDao.query(tsQuery1);
                for (TicketSupply t : tsList1) {
                    ticketIds.add(String.valueOf(t.getId_ticket()));
                }
                Log.d(TAG, "DELTE TICKET SUPPLY:" + tsList1.size());

                // remove duplicate ticket ids
                HashSet<String> hashSet = new HashSet<String>(ticketIds);
                ticketIds.clear();
                ticketIds.addAll(hashSet);
                // Ids from different tables are compared as strings, so if ticket 12 appears in
                // syncing tickets and in supply images, it is counted once. Three tables naming
                // tickets 12, 12 and 30 give a total of 2.
                totalSyncing = ticketIds.size();

                QueryBuilder<TicketContent, Integer> tcBuilder = ticketContentDao.queryBuilder();
                // There is no groupBy here, so totalSaving counts every TicketContent row, not
                // distinct ticket ids.
                tcBuilder.selectColumns("ticket_id");
                PreparedQuery<TicketContent> query = tcBuilder.prepare();
                List<TicketContent> ticketContentList = ticketContentDao.query(query);
                totalSaving = ticketContentList.size();

                // The maxima are set before displayResult so that its setProgress values fill the
                // bars relative to these totals.
                mSavingProgress.setMax(totalSaving);
                mSyncingProgress.setMax(totalSyncing);

                displayResult();
            }
        } catch (SQLException e) {
            // A failed query leaves the earlier totals in place and skips displayResult.
            e.printStackTrace();
        }
    }

    private void displayResult() {
        displaySyncingTicketResult();
        displaySavingResult();
    }

    private void displaySyncingTicketResult() {
        try {
            // While onStop has cleared the flag, the pass returns before touching views or
            // posting, so no new chain starts after the screen stops.
            if (!AppUtil.SYNC_ACTIVITY_ALLOW_RUNNING) {
                return;
            }
            // The status stays "done" unless a pending ticket is found below.
            String status = mContext.getString(R.string.prompt_done);
            List<String> ticketIds = new ArrayList<>();

            QueryBuilder<SyncingTicket, Integer> stBuilder = syncingTicketDao.queryBuilder();
            // This query matches the first total query but keeps only rows not yet synced, so the
            // result is the set still pending.
            stBuilder.selectColumns("ticket_id").groupBy("ticket_id").where().eq("is_synced", false);
            PreparedQuery<SyncingTicket> stQuery = stBuilder.prepare();
            List<SyncingTicket> stList = syncingTicketDao.query(stQuery);
            for (SyncingTicket t : stList) {
                ticketIds.add(t.getTicket_id());
            }

            QueryBuilder<TicketSupply, Integer> tsBuilder = ticketSupplyDao.queryBuilder();
            // Pending supply rows must be unsynced, flagged should_sync and not deleted.
            tsBuilder.selectColumns("id_ticket", "should_sync").groupBy("id_ticket").where().eq("is_synced", false).and().eq("should_sync", true).and().eq("is_delete", false);
            PreparedQuery<TicketSupply> tsQuery = tsBuilder.prepare();
            List<TicketSupply> tsList = ticketSupplyDao.query(tsQuery);
            for (TicketSupply t : tsList) {
                ticketIds.add(String.valueOf(t.getId_ticket()));
            }

            QueryBuilder<DataSync, Integer> dsBuilder = dataSyncDao.queryBuilder();
            dsBuilder.selectColumns("objectId").groupBy("objectId").where().eq("objectClass", "TICKET").and().eq("isSynced", false);
            PreparedQuery<DataSync> dsQuery = dsBuilder.prepare();
            List<DataSync> dsList = dataSyncDao.query(dsQuery);
            for (DataSync t : dsList) {
                ticketIds.add(String.valueOf(t.getObjectId()));
            }

            QueryBuilder<TicketSupplyImage, Integer> tsiBuilder = ticketSupplyImageDao.queryBuilder();
            tsiBuilder.selectColumns("id_ticket", "should_sync").groupBy("id_ticket").where().eq("is_synced", false).and().eq("should_sync", true);
            PreparedQuery<TicketSupplyImage> tsiQuery = tsiBuilder.prepare();
            List<TicketSupplyImage> tsiList = ticketSupplyImageDao.query(tsiQuery);
            for (TicketSupplyImage t : tsiList) {
                ticketIds.add(String.valueOf(t.getId_ticket()));
            }

            QueryBuilder<TicketSupply, Integer> tsBuilder1 = ticketSupplyDao.queryBuilder();
            // Pending deletions are rows with both should_delete and is_delete set.
            tsBuilder1.selectColumns("id_ticket", "should_delete").groupBy("id_ticket").where().eq("should_delete", true).and().eq("is_delete", true);
            PreparedQuery<TicketSupply> tsQuery1 = tsBuilder1.prepare();
            List<TicketSupply> tsList1 = ticketSupplyDao.query(tsQuery1);
            for (TicketSupply t : tsList1) {
                ticketIds.add(String.valueOf(t.getId_ticket()));
            }

            // remove duplicate ticket ids
            HashSet<String> hashSet = new HashSet<String>(ticketIds);
            ticketIds.clear();
            ticketIds.addAll(hashSet);
            int currentTotal = ticketIds.size();
            // When nothing is pending, nothing is posted and the polling chain ends with the
            // "done" status.
            if (currentTotal > 0) {
                status = mContext.getString(R.string.prompt_syncing);
                if (syncingHandler == null)
                    syncingHandler = new Handler();
                // A refresh tap replaces the pass already posted, so one chain runs at a time.
                syncingHandler.removeCallbacksAndMessages(null);
                syncingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        displaySyncingTicketResult();
                    }
                };
                // The pass runs again in five seconds on the Handler's thread. That is the thread
                // that created it, here the main thread, so the queries also run there.
                syncingHandler.postDelayed(syncingRunnable, 5000);

            }
            // Totals are counted when the screen loads or resumes, so this counts tickets no
            // longer pending, e.g. 10 at load and 3 still pending shows "7/10".
            long synced = totalSyncing - currentTotal;
            String detail = synced + "/" + totalSyncing;
            mSyncingStatus.setText(status);
            mSyncingDetail.setText(detail);
            // Pending ids come from a HashSet, so their order in the comma-separated list is not
            // fixed.
            if (ticketIds.size() > 0) {
                mSyncingTicketList.setText(TextUtils.join(",", ticketIds));
            } else {
                mSyncingTicketList.setText(mContext.getString(R.string.no_ticket));
            }
            // The cast cannot lose data because synced is the difference of two ints.
            mSyncingProgress.setProgress((int) synced);

        } catch (SQLException e) {
            // As with saving, a query failure here skips the repost and stops the syncing chain.
            e.printStackTrace();
        }
    }

    /**
     * Counts fully saved tickets against the total and keeps polling until they match.
     */
    private void displaySavingResult() {
        try {
            String status = mContext.getString(R.string.prompt_done);
            QueryBuilder<TicketContent, Integer> builder = ticketContentDao.queryBuilder();
            // A ticket counts as saved only when is_fully_saved equals
            // AppConstant.TICKET_FULLY_SAVED.
            builder.selectColumns("ticket_id").where().eq("is_fully_saved", AppConstant.TICKET_FULLY_SAVED);
            PreparedQuery<TicketContent> query = builder.prepare();
            List<TicketContent> ticketContentList = ticketContentDao.query(query);
            int savedTicket = ticketContentList.size();
            // With 8 rows in total and 5 fully saved, the text is "5/8" with the saving status and
            // a repost. When the total is 0, 0 is not below 0, so the pass shows "done" and stops.
            if (savedTicket < totalSaving) {
                status = mContext.getString(R.string.prompt_saving);
                if (savingHandler == null)
                    savingHandler = new Handler();
                // Clearing earlier posts first means a refresh tap replaces the pending pass, so
                // only one saving chain runs at a time.
                savingHandler.removeCallbacksAndMessages(null);
                savingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        displaySavingResult();
                    }
                };
                savingHandler.postDelayed(savingRunnable, 5000);
            }
            String detail = savedTicket + "/" + totalSaving;
            mSavingStatus.setText(status);
            mSavingDetail.setText(detail);
            mSavingProgress.setProgress(savedTicket);

        } catch (SQLException e) {
            // The repost is only reached after the query succeeds, so a failed query ends this
            // polling chain until the next refresh or resume.
            e.printStackTrace();
        }

    }
}
