/*
 * Shows the signed-in user's notifications in a list that is filled first from the local database
 * and then, on pull-to-refresh, from a loader. onCreate builds the list and swipe handler, then
 * prepareDatabase picks the first stored user and shows that user's saved rows. A refresh runs
 * NotificationLoader through NotificationLoaderCallback, and its result replaces both the
 * on-screen list and, through a save service, the stored copy. A receiver registered in onResume
 * puts pushed notifications at the top and marks items read when the detail screen reports them.
 * Tapping an item opens the detail screen for a result, and the return marks that item read
 * locally.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.NotificationAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.NotificationLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;

public class NotificationActivity extends AppCompatActivity {

  /**
   * Both actions are handled by mReceiver; the new action expects a parcelable notification under
   * AppConstant.BROADCAST_NOTIFICATION_DATA, and the read action expects an id under
   * AppConstant.BROADCAST_NOTIFICATION_ID.
   */
  public static final String mBroadcastNewNotification = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.new.notification";
  public static final String mBroadcastReadNotification = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.read.notification";
  /**
   * Matched in onActivityResult to recognise a return from the detail screen.
   */
  private static final int NOTIFICATION_DETAIL_REQUEST_CODE = 797;

  private RecyclerView mRecyclerView;
  private NotificationAdapter mAdapter;

  private Context mContext;

  private IntentFilter mIntentFilter;

  private SwipeRefreshLayout swipeContainer;
  private NotificationLoaderCallback notificationLoaderCallback;
  /**
   * True while a loader runs; refreshNotifications ignores swipes until onLoadFinished or
   * onLoaderReset clears it.
   */
  private boolean isLoading = false;
  private boolean isReceiverRegistered = false;

  /**
   * Last tapped item, kept so onActivityResult can mark that same object read without looking it
   * up again.
   */
  private Notification selectedNotification = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification);

    mContext = this;

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // One filter carries both actions because a single receiver switches on the action string.
    mIntentFilter = new IntentFilter();
    mIntentFilter.addAction(mBroadcastNewNotification);
    mIntentFilter.addAction(mBroadcastReadNotification);

    /* Set up RecyclerView for notification container */
    mRecyclerView = (RecyclerView) findViewById(R.id.notificationRecyclerView);
    if (mRecyclerView != null) {
      mRecyclerView.setHasFixedSize(true);
    }

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

    mRecyclerView.setLayoutManager(linearLayoutManager);

    // Starts empty; prepareDatabase at the end of onCreate fills it with saved rows when a user is
    // stored.
    mAdapter = new NotificationAdapter(mContext, new ArrayList<Notification>());
    mRecyclerView.setAdapter(mAdapter);

    swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshNotifications();
      }
    });
    swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                                           android.R.color.holo_green_light,
                                           android.R.color.holo_orange_light,
                                           android.R.color.holo_red_light);

    mAdapter.setOnItemClickListener(new NotificationAdapter.NotificationAdapterClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        // Positions outside 0 to getItemCount()-1 are ignored, so a click on a position no longer
        // in the list opens nothing.
        if (position > -1 && position < mAdapter.getItemCount()) {
          Notification notification = mAdapter.getItem(position);
          if (notification != null) {
            selectedNotification = notification;
            Intent notificationDetailIntent = new Intent(mContext, NotificationDetailActivity.class);
            Bundle extras = new Bundle();
            // Only the id is passed; the detail screen reloads the row from the database itself.
            extras.putInt(AppConstant.ID_NOTIFICATION_BUNDLE, notification.getNotification_id());
            notificationDetailIntent.putExtras(extras);
            // Started for a result so the return comes back to onActivityResult with
            // NOTIFICATION_DETAIL_REQUEST_CODE.
            startActivityForResult(notificationDetailIntent, NOTIFICATION_DETAIL_REQUEST_CODE);
          }
        }
      }
    });

    prepareDatabase();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result code and data are not inspected: any return from the detail screen marks the
    // tapped item read in the adapter's list.
    if (requestCode == NOTIFICATION_DETAIL_REQUEST_CODE) {
      if (selectedNotification != null) {
        selectedNotification.setIs_read(AppConstant.STATUS_READ);
        mAdapter.notifyDataSetChanged();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Called from the swipe listener; the first call creates the callback and initialises the
   * loader, and later calls restart it so a fresh load replaces the old result.
   */
  private void refreshNotifications() {
    if (!isLoading) {
      if (notificationLoaderCallback == null) {
        notificationLoaderCallback = new NotificationLoaderCallback();
        notificationLoaderCallback.initLoader();
      } else {
        notificationLoaderCallback.restartLoader();
      }
    }
  }


  /**
   * Connects the support LoaderManager to this activity: it sets isLoading, builds a
   * NotificationLoader for the current user and applies the result to the adapter and the
   * database.
   */
  private class NotificationLoaderCallback implements LoaderManager.LoaderCallbacks<List<Notification>> {
    public void initLoader() {
      // Without a context or a stored user no load starts, so isLoading stays false.
      if (mContext != null && user != null) {
        isLoading = true;
        // forceLoad makes the loader fetch at once, even when initLoader hands back a loader that
        // already exists.
        getSupportLoaderManager().initLoader(MainActivity.MAIN_LIST_NOTIFICATION_LOADER_ID, null, this).forceLoad();
      }
    }

    public void restartLoader() {
      if (mContext != null && user != null) {
        isLoading = true;
        // restartLoader drops any earlier loader with this id and creates a new one through
        // onCreateLoader.
        getSupportLoaderManager().restartLoader(MainActivity.MAIN_LIST_NOTIFICATION_LOADER_ID, null, this).forceLoad();
      }
    }

    @Override
    public Loader<List<Notification>> onCreateLoader(int id, Bundle args) {
      return new NotificationLoader(mContext, user);
    }

    @Override
    public void onLoadFinished(Loader<List<Notification>> loader, List<Notification> data) {
      // The spinner is stopped first so it ends whether fresh data or the saved rows end up shown.
      swipeContainer.setRefreshing(false);
      if (data != null && data.size() >= 0) {
        // Any non-null data, even an empty list, replaces everything: the list is cleared, the
        // stored notifications are wiped and the fresh rows go to a background service to be saved
        // with the user's access token.
        mAdapter.clearNotifications();

        databaseHelper.clearSavedNotifications();
        // A new ArrayList copy is passed so the service gets its own list, not the one the adapter
        // keeps.
        ServiceHandler.startSaveNotificationService(mContext, new ArrayList<>(data), user.getAccess_token());

        mAdapter.setNotifications(data);
        mAdapter.notifyDataSetChanged();
      } else {
        // A null result falls back to whatever the database holds.
        loadSavedNotifications();
      }
      isLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<List<Notification>> loader) {
      // Clears the loading state so the next swipe can start a new load.
      swipeContainer.setRefreshing(false);
      isLoading = false;
    }
  }

  /**
   * First row of the user table; while no user is stored it stays null, which blocks refreshes.
   */
  private User user;
  private Dao<User, Integer> userDao;
  private Dao<Notification, Integer> notificationDao;
  private DatabaseHelper databaseHelper;
  /**
   * Gets the ORMLite helper once per activity, takes the first stored user and shows that user's
   * saved notifications; an SQL error is only printed, leaving the list empty.
   */
  private void prepareDatabase() {
    if (databaseHelper == null) {
      databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
    }

    try {
      if (databaseHelper != null) {
        notificationDao = databaseHelper.getNotificationDao();
        userDao = databaseHelper.getUserDao();

        List<User> users = userDao.queryForAll();
        if (users.size() > 0) {
          user = users.get(0);
          loadSavedNotifications();
        }
      }
    } catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the adapter and the click listener drops the references they hold to this
    // activity.
    if (mRecyclerView != null) {
      mRecyclerView.setAdapter(null);
    }

    if (mAdapter != null) {
      mAdapter.setOnItemClickListener(null);
    }

    // The receiver is only registered when the intent filter was set up
    if (mReceiver != null && mIntentFilter != null) {
      mContext.unregisterReceiver(mReceiver);
    }

    // Balances the single getHelper call made in prepareDatabase.
    if (databaseHelper != null) {
      OpenHelperManager.releaseHelper();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered once, as onDestroy unregisters it once.
    if (mReceiver != null && mIntentFilter != null && !isReceiverRegistered) {
      mContext.registerReceiver(mReceiver, mIntentFilter);
      isReceiverRegistered = true;
    }
  }

  /* Load notifications saved in the local database */
  private void loadSavedNotifications() {
    List<Notification> notifications = new ArrayList<>();
    try {
      // Passing false to orderBy sorts by descending id, newest first, which matches the receiver
      // inserting new items at index 0.
      notifications = notificationDao
          .queryBuilder()
          .orderBy("notification_id", false)
          .query();

      // An empty result leaves the current list as it is instead of clearing it.
      if (notifications != null && notifications.size() > 0) {
        mAdapter.clearNotifications();
        mAdapter.setNotifications(notifications);
        mAdapter.notifyDataSetChanged();
      }
    } catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
    }
  }

  /**
   * Created with the activity, so it is already non-null when onResume and onDestroy check it.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction() != null) {
        String action = intent.getAction();
        switch(action) {
          case mBroadcastNewNotification:
            if (intent.hasExtra(AppConstant.BROADCAST_NOTIFICATION_DATA)) {
              Notification notification = intent.getParcelableExtra(AppConstant.BROADCAST_NOTIFICATION_DATA);
              if (notification != null) {
                // Index 0 is the top of a list sorted by descending id.
                mAdapter.addItem(notification, 0);
                mAdapter.notifyDataSetChanged();
              }
            }
            break;
          case mBroadcastReadNotification:
            if (intent.hasExtra(AppConstant.BROADCAST_NOTIFICATION_ID)) {
              int notificationId = intent.getIntExtra(AppConstant.BROADCAST_NOTIFICATION_ID, 0);
              // When no item has this id, getItemById returns null and the broadcast changes
              // nothing.
              Notification notification = mAdapter.getItemById(notificationId);
              if (notification != null) {
                notification.setIs_read(AppConstant.STATUS_READ);
                mAdapter.notifyDataSetChanged();
              }
            }
            break;
          default:
            break;
        }
      }
    }
  };

}
