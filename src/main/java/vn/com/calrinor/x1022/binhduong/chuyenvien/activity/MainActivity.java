/*
 * Runs the main screen: a navigation drawer with counters, a toolbar toggle, and a two-page pager
 * holding a list fragment and a map fragment, both built from the stored user. onCreate wires the
 * views, then prepareDatabase opens the ORMLite DAOs and calls loadSavedData, which reads the user
 * and requests the background services, and finally a repeating alarm is scheduled for
 * BackgroundReceiver. Static fields (user, context, activity, pager, connectivity manager) are
 * shared so the static startAppServices can work without an instance. Logout queries the DAOs for
 * pending sync rows before wiping data. Screen sharing goes through CatVision, whose start and
 * stop broadcasts are caught by mReceiver and change the drawer item's title.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teskalabs.cvio.CatVision;

import java.sql.SQLException;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainMapFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.receiver.BackgroundReceiver;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppFirebaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

/**
 * Serves as the drawer's item listener and as the interaction listener for both pager fragments;
 * the fragment callback takes a Uri and does nothing with it.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MainListFragment.OnFragmentInteractionListener, MainMapFragment.OnFragmentInteractionListener {
    /**
     * True while the pager shows page 1, the map. It picks the toolbar icon in
     * setToggleMapMenuItem and the page the toggle action moves to.
     */
    private boolean isViewingMap = false;
    private static final String TAG = "MAIN_ACTIVITY";
    private boolean firstRun = true;
    /**
     * Static so that startAppServices and the pager adapter can reach it. loadSavedData fills it
     * from the first row of the user table. While that table is empty it stays null, no services
     * start and the fragments get a null user.
     */
    private static User user;

    /**
     * Public IDs, all distinct: the 1xx values are for the list side and 201 below is for the map,
     * so a new ID must not reuse any of them.
     */
    public static final int MAIN_LIST_TICKET_LOADER_ID = 101;
    public static final int MAIN_LIST_EMPLOYEE_LOADER_ID = 102;
    public static final int MAIN_LIST_REPAIR_STATE_LOADER_ID = 103;
    public static final int MAIN_LIST_NOTIFICATION_LOADER_ID = 104;
    public static final int MAIN_SERVICE_CENTER_LOADER_ID = 105;
    public static final int MAIN_LIST_SUPPLY_LOADER_ID = 106;
    public static final int MAIN_LIST_TICKET_REQUEST_REASON_LOADER_ID = 107;

    public static final int MAIN_MAP_TICKET_LOADER_ID = 201;

    /**
     * Static so the static startAppServices can anchor its no-connection snackbar on it; assigned
     * in onCreate.
     */
    private static ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private DatabaseHelper databaseHelper;
    private Dao<User, Integer> userDao;
    private Dao<Notification, Integer> notificationDao;
    private Dao<SyncingTicket, Integer> syncingTicketDao;
    private Dao<TicketContent, Integer> ticketContentDao;
    private Dao<TicketSupply, Integer> ticketSupplyDao;
    private Dao<DataSync, Integer> dataSyncDao;
    private Dao<TicketSupplyImage, Integer> ticketSupplyImageDao;

    DrawerLayout drawer;
    private MenuItem supportMenuItem;
    private Menu menu;

    private TextView mMenuUserNameView;
    private NavigationView navigationView;
    /**
     * Both point at this instance. mContext is set to null at the end of onDestroy, so callbacks
     * arriving after that must check it, as toggleCatVision and toggleCatVisionStatus do.
     */
    private static Context mContext;
    private static Activity mActivity;
    private TextView notificationMenuTextView;
    private TextView totalTicketMenuTextView;
    private TextView totalMaintenanceTicketMenuTextView;
    private TextView totalRepairTicketMenuTextView;
    private MenuItem screenSharingMenuView;
    /**
     * Taken from the application context and handed to ConnectionHandler; set to null after
     * ConnectionHandler is unregistered in onDestroy.
     */
    private static ConnectivityManager mConnectivityManager;

    private CatVision catvision;
    /**
     * Passed to CatVision.requestStart. onActivityResult sends results with this code to CatVision
     * and all other codes to the superclass.
     */
    private static final int CAT_VISION_REQUEST_CODE = 986;

    private PendingIntent pendingIntent;
    /**
     * Makes onResume register mReceiver on the first resume only, matching the single unregister
     * in onDestroy; later resumes skip registration.
     */
    private boolean isReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The image loader singleton is set up with default settings here, before any fragment can
        // ask it for images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // The static references are set first because the connection, database and service calls
        // below read mContext.
        mContext = this;
        mActivity = this;
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts tracking connectivity; ConnectionHandler.isConnected is the flag startAppServices
        // checks later.
        ConnectionHandler.registerReceiver(mContext, mConnectivityManager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Links the drawer to the toolbar's navigation icon. syncState makes the icon match the
        // drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.setDrawerListener(toggle);
        }
        toggle.syncState();

        TextView appVersionView = (TextView) findViewById(R.id.appVersionView);
        if (appVersionView != null) {
            appVersionView.setText(mContext.getString(R.string.app_version_copy_right, AppUtil.getAppVersionName()));
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            //disable drawable tint color in order to remove default color
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);
            // Header view 0 holds the name label that loadSavedData fills with the user's full
            // name.
            View header = navigationView.getHeaderView(0);
            if (header != null) {
                mMenuUserNameView = (TextView) header.findViewById(R.id.menuUserNameView);
            }
            // The screen-sharing item is looked up here and starts disabled through
            // updateMenuItemState.
            supportMenuItem = navigationView.getMenu().findItem(R.id.nav_teamviewer);
            updateMenuItemState(supportMenuItem);

            // Each counter is the action view of its menu item, cast to TextView. The counts run
            // here before prepareDatabase (called later in onCreate) has opened the DAOs, so they
            // show 0 until onResume counts again.
            notificationMenuTextView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_notification));
            totalTicketMenuTextView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_total_ticket));
            totalMaintenanceTicketMenuTextView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_total_maintenance_ticket));
            totalRepairTicketMenuTextView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_total_repair_ticket));
            screenSharingMenuView = navigationView.getMenu().findItem(R.id.nav_teamviewer);

            countUnreadNotification();
            countTotalTicket();
        }

        // Looks up the same drawer a second time to add a listener that recounts each time the
        // drawer finishes opening, so rows written while it was closed appear.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    countUnreadNotification();
                    countTotalTicket();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        if (mViewPager != null) {
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // A limit of 2 keeps both pages alive off screen, so moving to the map and back does
            // not recreate either fragment.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The flag is read from the position, so it stays in step with the page
                    // also when the page is restored or changed before the menu exists.
                    isViewingMap = position == 1;
                    setToggleMapMenuItem();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // Runs after the pager is set up, because loadSavedData may call startAppServices, which
        // shows its snackbar on mViewPager when there is no connection.
        prepareDatabase();

        //prepare for background updating
        Intent alarmIntent = new Intent(this, BackgroundReceiver.class);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // 1000 * 60 * 5 = 300000 ms.
        int interval = 1000 * 60 * 5; // 5 minutes
        //set the time for first run
        long firstTime = System.currentTimeMillis() + 10000; // 10 second
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);

        // The instance shared by toggleCatVision, onActivityResult and onDestroy.
        catvision = CatVision.getInstance(this);
    }

    /**
     * Starts sharing when CatVision is not running, asking the user through an activity result
     * under CAT_VISION_REQUEST_CODE, and stops it when it is running. Any exception becomes an
     * error snackbar instead of a crash. The menu title is not changed here; it changes only when
     * mReceiver gets CatVision's broadcast.
     */
    private void toggleCatVision() {
        try {
            if (catvision != null && mActivity != null) {
                if (!catvision.isStarted()) {
                    catvision.requestStart(mActivity, CAT_VISION_REQUEST_CODE);
                } else {
                    catvision.stop();
                }
            }
        } catch (Exception ex) {
            if (mContext != null && mViewPager != null) {
                SnackBarHandler.showError(mViewPager, mContext.getString(R.string.screen_sharing_error), Snackbar.LENGTH_SHORT);
            }
        }
    }

    private void startUserGuideActivity() {
        Intent intent = new Intent(mContext, UserGuideActivity.class);
        startActivity(intent);
    }

    /**
     * All the teardown sits in one try block, so if one call throws, the calls after it inside the
     * block are skipped. The helper release below still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceHandler.stopLocationService(mContext);
        try {
            ConnectionHandler.unregisterReceiver(mContext);
            mConnectivityManager = null;

            if (catvision != null && catvision.isStarted()) {
                catvision.stop();
            }
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the helper only if one was obtained, pairing with the single getHelper call in
        // prepareDatabase.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
        // Cleared last because every call above it reads mContext.
        mContext = null;
    }

    @Override
    protected void onResume() {
        // On every return to this screen the user is reloaded and the counters are counted again,
        // so changes made in other activities show up. When a user row exists, loadSavedData also
        // requests the services again, so a cold start sends the start requests twice: once from
        // prepareDatabase and once from here.
        super.onResume();
        loadSavedData();
        countUnreadNotification();
        countTotalTicket();
        final IntentFilter filter = new IntentFilter();
        // Intent filter matching requires every category on an incoming intent to appear in the
        // filter, so the CVIO category is added so broadcasts that carry it still match.
        filter.addCategory("com.teskalabs.cvio.intent.category.CVIO");
        filter.addAction("com.teskalabs.cvio.intent.action.ACTION_CVIO_SHARE_STOPPED");
        filter.addAction("com.teskalabs.cvio.intent.action.ACTION_CVIO_SHARE_STARTED");
        // Registered once, as onDestroy unregisters it once.
        if (!isReceiverRegistered) {
            mContext.registerReceiver(mReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Turns CatVision's started and stopped broadcasts into toggleCatVisionStatus(true or false).
     * Any other action, or a null action, is only printed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("CATVISION ------------------------------------------------------------------");
            System.out.println(intent.getAction());
            System.out.println("CATVISION ------------------------------------------------------------------");
            final String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "com.teskalabs.cvio.intent.action.ACTION_CVIO_SHARE_STARTED":
                        toggleCatVisionStatus(true);
                        break;
                    case "com.teskalabs.cvio.intent.action.ACTION_CVIO_SHARE_STOPPED":
                        toggleCatVisionStatus(false);
                        break;
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Back first closes an open drawer. The activity handles back normally only when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so setToggleMapMenuItem can change the icon later. Calling it now applies the
        // current page, which may already be the map if the page changed before the menu existed.
        this.menu = menu;
        setToggleMapMenuItem();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Moves to the other page with animation. isViewingMap is updated by the page listener,
        // not here.
        if (id == R.id.action_toggle) {
            if (isViewingMap) {
                mViewPager.setCurrentItem(0, true);
            } else {
                mViewPager.setCurrentItem(1, true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_sync:
                openSyncingActivity();
                break;
            case R.id.nav_logout:
                // false picks the user-started path, which checks for unsynced data and asks for
                // confirmation.
                logout(false);
                break;
            case R.id.nav_notification:
                openNotificationActivity();
                break;
            case R.id.nav_service_center:
                openServiceCenterActivity();
                break;
            case R.id.nav_guide:
                startUserGuideActivity();
                break;
            case R.id.nav_teamviewer:
                toggleCatVision();
                break;
            case R.id.nav_user_information:
                Intent intent4User = new Intent(this, UserActivity.class);
                startActivity(intent4User);
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * getHelper runs only while databaseHelper is null and is paired with releaseHelper in
     * onDestroy. A SQLException from any DAO getter leaves the DAOs after it null and skips
     * loadSavedData.
     */
    private void prepareDatabase() {
        //Load database and create database if its not available
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            Log.d(TAG, "load datahelper");
        }
        try {
            if (databaseHelper != null) {
                Log.d(TAG, "load DAO");
                userDao = databaseHelper.getUserDao();
                notificationDao = databaseHelper.getNotificationDao();
                syncingTicketDao = databaseHelper.getSyncingTicketDao();
                ticketContentDao = databaseHelper.getTicketContentDao();
                ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                dataSyncDao = databaseHelper.getDataSyncDao();
                ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();
                loadSavedData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when any of five queries finds a pending row: unsynced syncing tickets;
     * unsynced supplies that are marked should_sync and not deleted; unsynced DataSync rows, whose
     * column is named isSynced; unsynced images marked should_sync; and supplies flagged
     * should_delete. For example, a supply with is_synced false, should_sync true and is_delete
     * true fails the second query but still counts through the fifth if should_delete is true. A
     * SQLException returns false, so logout moves on to the confirmation dialog.
     */
    private boolean checkExistedSyncData() {
        try {
            List<SyncingTicket> syncingTickets = syncingTicketDao.queryBuilder().where()
                    .eq("is_synced", false)
                    .query();
            List<TicketSupply> ticketSupplies = ticketSupplyDao.queryBuilder()
                    .where().eq("is_synced", false).and()
                    .eq("should_sync", true).and()
                    .eq("is_delete", false)
                    .query();
            List<DataSync> dataSyncs = dataSyncDao.queryBuilder().where().eq("isSynced", false).query();
            List<TicketSupplyImage> ticketSupplyImages = ticketSupplyImageDao.queryBuilder().where()
                    .eq("is_synced", false).and()
                    .eq("should_sync", true)
                    .query();
            List<TicketSupply> shouldDeleteTicketSupplies = ticketSupplyDao.queryBuilder().where()
                    .eq("should_delete", true)
                    .query();
            return syncingTickets.size() > 0 || ticketSupplies.size() > 0 || dataSyncs.size() > 0 || ticketSupplyImages.size() > 0 || shouldDeleteTicketSupplies.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the first user row as the signed-in user. With an empty table nothing is set and no
     * services are requested. A SQLException is printed and also changes nothing.
     */
    private void loadSavedData() {
        List<User> users = null;
        try {
            users = userDao.queryForAll();
            if (users.size() > 0) {
                user = users.get(0);
                if (user != null && mMenuUserNameView != null) {
                    mMenuUserNameView.setText(user.getFullname());
                }
                startAppServices();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the toolbar icon to offer the other view: the list shows the map icon, the map shows
     * the list icon. Does nothing while the menu or the item is still null.
     */
    private void setToggleMapMenuItem() {
        if (menu != null) {
            MenuItem toggle = menu.findItem(R.id.action_toggle);
            if (toggle != null) {
                if (isViewingMap) {
                    toggle.setIcon(R.drawable.ic_assignment_white);
                } else {
                    toggle.setIcon(R.drawable.ic_map_white);
                }
            }
        }
    }

    /**
     * A lock-screen logout skips both the unsynced-data check and the confirmation and calls
     * proceedLogout(true) directly. Otherwise pending sync rows block logout with an alert, and if
     * there are none a dialog asks before calling proceedLogout(false).
     */
    public void logout(boolean isLockScreenLogout) {
        if (!isLockScreenLogout) {
            if (!checkExistedSyncData()) {
                showLogoutConfirmation();
            } else {
                AlertDialogHandler.showAlert(mContext, mContext.getString(R.string.there_are_unsynced_data_on_your_device_please_wait_for_sync_to_complete), null);
            }
        } else {
            proceedLogout(true);
        }
    }

    /**
     * Resets all local data through the helper and turns off push messaging before opening
     * LoginActivity. The lock-screen flag only adds an extra asking the login screen to show a
     * snackbar. finish removes this activity so Back cannot return to it.
     */
    public void proceedLogout(boolean isLockScreenLogout) {
        databaseHelper.resetAllData();
        AppFirebaseHelper.disableFCM(mContext.getApplicationContext());
        Intent goToStartScreenIntent = new Intent(this, LoginActivity.class);
        if (isLockScreenLogout) {
            goToStartScreenIntent.putExtra(AppConstant.SHOW_SNACKBAR_ACTION, true);
        }
        startActivity(goToStartScreenIntent);
        finish();
    }

    private void showLogoutConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.prompt_logout_confirmation)
                .setTitle(R.string.prompt_confirmation);

        builder.setPositiveButton(R.string.action_logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                proceedLogout(false);
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, so the user must press one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only disables the item; a null item is ignored.
     */
    private void updateMenuItemState(MenuItem item) {
        if (item != null) {
            item.setEnabled(false);
        }
    }

    /**
     * Static, so it depends on the static user, mContext and mViewPager set by this activity. With
     * a connection and a user it requests six services, five of them with the user's access token.
     * With a connection but no user it does nothing. Without a connection it shows a snackbar on
     * the pager.
     */
    public static void startAppServices() {
        if (ConnectionHandler.isConnected) {
            if (user != null) {
                ServiceHandler.startUpdateNotificationAndTicketIsReadService(mContext, user.getAccess_token());
                ServiceHandler.startDeleteTicketServiceMain(mContext, user.getAccess_token());
                ServiceHandler.startSyncingTicketService(mContext, user.getAccess_token());
                ServiceHandler.startSyncPNTokenService(mContext);
                ServiceHandler.startSaveTicketDetailService(mContext, user.getAccess_token());
                ServiceHandler.startSyncServiceCenterService(mContext, user.getAccess_token());
            }
        } else {
            SnackBarHandler.show(mViewPager, mContext.getString(R.string.prompt_check_connection), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * The services are requested before the syncing screen opens. With no connection only the
     * snackbar shows, and the screen opens anyway.
     */
    private void openSyncingActivity() {
        startAppServices();
        Intent intent4Sync = new Intent(mContext, SyncingActivity.class);
        startActivity(intent4Sync);
    }

    private void openServiceCenterActivity() {
        Intent intent = new Intent(mContext, ServiceCenterActivity.class);
        startActivity(intent);
    }

    private void openNotificationActivity() {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        startActivity(intent);
    }

    /**
     * Counts notifications whose is_read equals AppConstant.STATUS_UNREAD and caps what is shown:
     * 42 shows "42" and 150 shows "99+". If the DAO is not open yet, or the query fails, it shows
     * 0.
     */
    private void countUnreadNotification() {
        if (notificationMenuTextView != null) {
            long count = 0;
            notificationMenuTextView.setGravity(Gravity.CENTER_VERTICAL);
            notificationMenuTextView.setTypeface(null, Typeface.BOLD);
            notificationMenuTextView.setTextColor(getResources().getColor(R.color.colorAccent2));
            if (notificationDao != null) {
                try {
                    count = notificationDao.queryBuilder().where().eq("is_read", AppConstant.STATUS_UNREAD).countOf();
                    notificationMenuTextView.setText(String.valueOf(count > 99 ? "99+" : count));
                } catch (SQLException e) {
                    e.printStackTrace();
                    notificationMenuTextView.setText(String.valueOf(count));
                }
            } else {
                notificationMenuTextView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Styles the three counters and sets the total to the number of ticket content rows. If the
     * query fails the total stays 0. In both branches the maintenance and repair counters are
     * written from their starting value of 0.
     */
    private void countTotalTicket() {
        if (totalRepairTicketMenuTextView != null && totalMaintenanceTicketMenuTextView != null) {
            long count = 0, repairTicketCount = 0, maintenanceTicketCount = 0;
            totalTicketMenuTextView.setGravity(Gravity.CENTER_VERTICAL);
            totalTicketMenuTextView.setTypeface(null, Typeface.BOLD);
            totalTicketMenuTextView.setTextColor(getResources().getColor(R.color.colorAccent2));
            totalMaintenanceTicketMenuTextView.setGravity(Gravity.CENTER_VERTICAL);
            totalMaintenanceTicketMenuTextView.setTypeface(null, Typeface.BOLD);
            totalMaintenanceTicketMenuTextView.setTextColor(getResources().getColor(R.color.colorAccent2));
            totalRepairTicketMenuTextView.setGravity(Gravity.CENTER_VERTICAL);
            totalRepairTicketMenuTextView.setTypeface(null, Typeface.BOLD);
            totalRepairTicketMenuTextView.setTextColor(getResources().getColor(R.color.colorAccent2));
            if (ticketContentDao != null) {
                try {
                    count = ticketContentDao.countOf();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                totalTicketMenuTextView.setText(String.valueOf(count));
                totalMaintenanceTicketMenuTextView.setText(String.valueOf(maintenanceTicketCount));
                totalRepairTicketMenuTextView.setText(String.valueOf(repairTicketCount));
            } else {
                totalTicketMenuTextView.setText(String.valueOf(count));
                totalMaintenanceTicketMenuTextView.setText(String.valueOf(maintenanceTicketCount));
                totalRepairTicketMenuTextView.setText(String.valueOf(repairTicketCount));
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results with CatVision's request code go to CatVision, together with this activity;
        // every other result goes to the superclass.
        if (requestCode == CAT_VISION_REQUEST_CODE) {
            catvision.onActivityResult(this, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called from CatVision broadcasts. While sharing, the item's title becomes the stop label;
     * when sharing ends it returns to the support label. Each change is confirmed with a snackbar
     * on the pager. Nothing happens once onDestroy has cleared mContext.
     */
    private void toggleCatVisionStatus(boolean isStart) {
        if (mContext != null) {
            if (screenSharingMenuView != null) {
                if (isStart) {
                    screenSharingMenuView.setTitle(mContext.getString(R.string.stop_share_screen));
                } else {
                    screenSharingMenuView.setTitle(mContext.getString(R.string.menu_support));
                }
            }
            if (mViewPager != null) {
                if (isStart) {
                    SnackBarHandler.showSuccess(mViewPager, mContext.getString(R.string.screen_sharing_session_started_please_wait_for_support), Snackbar.LENGTH_SHORT);
                } else {
                    SnackBarHandler.show(mViewPager, mContext.getString(R.string.screen_sharing_session_stopped), Snackbar.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when the fragment manager has no
                    // fragment for that position yet, so a later change of user does not reach
                    // pages that already exist.
                    return MainListFragment.newInstance(user);
                case 1:
                    return MainMapFragment.newInstance(user);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed literals rather than string resources; position 0 titles the list page and
            // position 1 the map page.
            switch (position) {
                case 0:
                    return "DANH SÁCH";
                case 1:
                    return "BẢN ĐỒ";
            }
            return null;
        }
    }
}
