/*
 * Shows one ticket, whose id comes from the launching intent, across three pager tabs: detail,
 * customer and map. On creation it opens the ORMLite helper, takes the first stored user and loads
 * the ticket from the local database. If that copy is marked fully saved, it is shown at once.
 * Otherwise TicketTask fetches the ticket from the web service, stores it, and reads it back from
 * the database before the tabs are attached. Opening an unread ticket queues a read-state DataSync
 * row and broadcasts the id. A broadcast receiver closes the screen when this ticket is reported
 * exited or removed, and a location listener keeps the latest fix in lat and lng.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketCustomer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketError;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProduct;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductData;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductType;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.TicketCustomerFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.TicketDetailFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.TicketMapFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.LocationHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.PermissionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ProgressHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class TicketActivity extends AppCompatActivity implements TicketDetailFragment.OnFragmentInteractionListener,
    TicketCustomerFragment.OnFragmentInteractionListener,
    TicketMapFragment.OnFragmentInteractionListener {

  /**
   * Passed to mayRequestPermissions and showPermissionRationale, and matched in
   * onRequestPermissionsResult to recognise the location permission reply.
   */
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 170002;
  /**
   * Coarse and fine location are always checked and requested together as one array, so both must
   * be granted before the location manager is set up.
   */
  private static final String[] LOCATION_PERMISSION = {
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION
  };

  private Context mContext;
  /**
   * Kept so that a repeated removal broadcast does not stack a second dialog while the first one
   * is still showing.
   */
  private AlertDialog finishDialog;

  private ActionBar actionBar;
  private SectionsPagerAdapter mSectionsPagerAdapter;
  private ViewPager mViewPager;

  private DatabaseHelper databaseHelper = null;
  private Dao<DataSync, Integer> dataSyncDao;
  private Dao<User, Integer> userDao;
  private Dao<TicketContent, Integer> ticketContentDao;
  private Dao<TicketCustomer, Integer> ticketCustomerDao;
  private Dao<TicketProduct, Integer> ticketProductDao;
  private Dao<TicketProductData, Integer> ticketProductDataDao;
  private Dao<TicketProductType, Integer> ticketProductTypeDao;
  private Dao<TicketImage, Integer> ticketImageDao;
  private Dao<TicketError, Integer> ticketErrorDao;
  private Dao<TicketSupply, Integer> ticketSupplyDao;

  /**
   * First row of the user table. It stays null when no user is stored, and in that case
   * getIntentBundle is never reached and no ticket is loaded.
   */
  private User user;
  private TicketContent selectedTicketContent = null;

  /**
   * Ticket id read from the intent. Broadcast ids are compared against it, and the menu action
   * uses it to reload the ticket.
   */
  private String feedbackId;
  private View mProgressView;

  /**
   * Non-null only while a fetch is pending. onPostExecute and onCancelled clear it, and onDestroy
   * cancels it if still set.
   */
  private TicketTask mTicketTask;

  private LocationManager locationManager;

  /**
   * Overwritten by each location update. Until the first fix arrives both stay 0, which getLat and
   * getLng then return as is.
   */
  private double lat = 0, lng = 0;

  private IntentFilter mIntentFilter;
  /**
   * Stops onResume from registering the same receiver again each time the screen comes back to the
   * foreground.
   */
  private boolean isReceiverRegistered = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ticket);

    mContext = this;
    mProgressView = findViewById(R.id.progress_loading);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    actionBar = getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Create the adapter that will return a fragment for each of the three
    // primary sections of the activity.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

    // Set up the ViewPager; the adapter is attached once the ticket is loaded.
    mViewPager = findViewById(R.id.container);

    // With only three pages, a limit of 3 keeps every tab's fragment alive while swiping.
    mViewPager.setOffscreenPageLimit(3);

    // The database step runs first because it reads the user and ticket and may start the network
    // fetch; location setup follows and does not depend on it.
    prepareDatabase();
    initLocationManager();
  }

  /**
   * Obtains the shared helper once, then every DAO, then the saved data. If any DAO getter throws
   * SQLException, the trace is printed, the remaining DAOs stay null and loadSavedData is skipped,
   * so no ticket is shown.
   */
  private void prepareDatabase() {

    if (databaseHelper == null) {
      databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }

    try {

      if (databaseHelper != null) {

        dataSyncDao = databaseHelper.getDataSyncDao();
        userDao = databaseHelper.getUserDao();
        ticketContentDao = databaseHelper.getTicketContentDao();
        ticketCustomerDao = databaseHelper.getTicketCustomerDao();
        ticketProductDao = databaseHelper.getTicketProductDao();
        ticketProductDataDao = databaseHelper.getTicketProductDataDao();
        ticketProductTypeDao = databaseHelper.getTicketProductTypeDao();
        ticketImageDao = databaseHelper.getTicketImageDao();
        ticketErrorDao = databaseHelper.getTicketErrorDao();
        ticketSupplyDao = databaseHelper.getTicketSupplyDao();

        loadSavedData();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the first user row is used. With an empty table nothing more happens and the pager never
   * receives an adapter.
   */
  private void loadSavedData() {

    try {
      List<User> list = userDao.queryForAll();

      if (list.size() > 0) {
        user = list.get(0);
        getIntentBundle();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_ticket, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Passes the user and a fresh read of the ticket from the database, so the request screen gets
    // the latest stored rows rather than the adapter's copy.
    if (item.getItemId() == R.id.action_ticket_request) {
      Intent intent = new Intent(mContext, TicketRequestActivity.class);
      intent.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, user);
      intent.putExtra(AppConstant.TICKET_BUNDLE, loadSavedTicket(feedbackId));
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Marks the ticket read locally, tells the list screen, then either shows the stored copy or
   * starts a fetch. The progress view shown here is hidden by whichever path finishes.
   */
  private void getIntentBundle() {
    Intent intent = getIntent();
    feedbackId = intent
        .getStringExtra(AppConstant.ID_TICKET_BUNDLE);

    if (feedbackId != null && user != null) {

      // Send a loading state to the UI thread
      ProgressHandler.showProgress(true, mProgressView, mContext);

      // Load the locally saved ticket
      Ticket ticket = loadSavedTicket(feedbackId);

      // Content is null both when no local row matches the id and when loading failed.
      selectedTicketContent = ticket != null ? ticket.getContent() : null;

      // Only an unread ticket gets a sync row, so reopening a ticket already read does not queue
      // another one.
      if (selectedTicketContent != null && selectedTicketContent.getIs_read() == AppConstant.STATUS_UNREAD) {

        String data = TicketContent.toJSON(selectedTicketContent);

        // The string id is turned into an Integer with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException at this point.
        DataSync dataSync = new DataSync(Integer.valueOf(selectedTicketContent.getTicket_id()),
            TicketContent.TICKET_IS_READ,
            null, data, null, null, null, false, false, null);

        // Saving info
        saveDataSync(dataSync);
      }

      if (feedbackId != null) {
        // Sent whenever an id is present, even when no local row was found for it.
        broadcastChangeStateTicket(feedbackId);
      }

      // A local copy whose is_fully_saved flag differs from TICKET_FULLY_SAVED is treated like a
      // missing one and fetched again.
      if (ticket != null && ticket.getContent() != null
          && ticket.getContent().getIs_fully_saved() == AppConstant.TICKET_FULLY_SAVED) {
        mSectionsPagerAdapter.ticket = ticket;

        setTabLayout();

        ProgressHandler.showProgress(false, mProgressView, mContext);

        setActivityTitle(mSectionsPagerAdapter.ticket);
      } else {
        mTicketTask = new TicketTask(feedbackId, user.getAccess_token());
        mTicketTask.execute((Void) null);
      }
    }
  }

  /**
   * Inserts only. A failure is printed and dropped, and nothing happens if the DAO was never
   * obtained.
   */
  private void saveDataSync(DataSync dataSync) {
    if (dataSyncDao != null) {
      try {
        dataSyncDao.create(dataSync);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Deletes the stored user, then replaces this screen with the login screen. showSnackbar only
   * decides whether the SHOW_SNACKBAR_ACTION extra is added to that intent.
   */
  public void logout(boolean showSnackbar) {

    try {
      userDao.delete(user);
    } catch (SQLException e) {
      e.printStackTrace();
    }

    Intent intent = new Intent(this, LoginActivity.class);

    if (showSnackbar) {
      intent.putExtra(AppConstant.SHOW_SNACKBAR_ACTION, true);
    }

    startActivity(intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // One filter covers both the exit action and the list fragment's removal action.
    mIntentFilter = new IntentFilter();
    mIntentFilter.addAction(AppConstant.BC_ACTION_EXIT_TICKET);
    mIntentFilter.addAction(MainListFragment.mBroadcastRemoveTicketId);
    // Registered once, as onDestroy unregisters it once.
    if (!isReceiverRegistered) {
      mContext.registerReceiver(mReceiver, mIntentFilter);
      isReceiverRegistered = true;
    }
  }

  /**
   * Both actions compare the broadcast id with feedbackId by equals, so broadcasts for other
   * tickets are ignored. An exit closes the screen at once, while a removal first shows a dialog
   * and closes only when it is confirmed.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (null != intent.getAction()) {
        String action = intent.getAction();
        switch (action) {
          case AppConstant.BC_ACTION_EXIT_TICKET:
            if (intent.hasExtra(AppConstant.INTENT_TICKET_ID)) {
              String ticketId = intent
                  .getStringExtra(AppConstant.INTENT_TICKET_ID);

              if (feedbackId != null && ticketId != null && ticketId.equals(feedbackId)) {
                finish();
              }
            }
            break;
          case MainListFragment.mBroadcastRemoveTicketId:
            if (intent.hasExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID)) {
              String ticketId = intent.getStringExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID);

              if (feedbackId != null && ticketId != null && ticketId.equals(feedbackId)
                  && mContext != null) {

                try {
                  // A new dialog is built only when none is currently showing; a dismissed dialog
                  // is replaced by a fresh one.
                  if (finishDialog == null || !finishDialog.isShowing()) {
                    finishDialog = AlertDialogHandler
                        .buildAlert(mContext, mContext.getString(R.string.you_have_finished_your_ticket),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                finish();
                              }
                            });
                    finishDialog.show();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
            break;
        }
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // A fetch still running must not reach this screen once it is gone.
    if (mTicketTask != null) {
      mTicketTask.cancel(true);
    }
    // Pairs with the single getHelper call made in prepareDatabase.
    if (databaseHelper != null) {
      OpenHelperManager.releaseHelper();
    }

    mContext.unregisterReceiver(mReceiver);

    LocationHandler.stopLocationManager(locationManager, locationListener, mContext);

    // Cleared last, after every call above that still needs the context.
    mContext = null;
  }

  /**
   * Lets the list screen update the read state of this ticket id.
   */
  private void broadcastChangeStateTicket(String feedbackId) {
    Intent intent = new Intent();
    intent.setAction(MainListFragment.mBroadcastChangeIsReadStateTicket);
    intent.putExtra(AppConstant.BROADCAST_IS_READ_TICKET_ID, feedbackId);
    sendBroadcast(intent);
  }

  /**
   * Asynchronous task that fetches the ticket from the web service
   * and stores it locally.
   */
  public class TicketTask extends AsyncTask<Void, Void, Boolean> {

    private final String ticketId;
    private final String accessToken;
    private Ticket ticket;

    public TicketTask(String ticketId, String accessToken) {
      this.ticketId = ticketId;
      this.accessToken = accessToken;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // A null result means failure. WSRequest.responseCode is read afterwards in onPostExecute to
      // tell a credential failure from other failures.
      ticket = WSRequest.requestTicket(ticketId, accessToken);

      return ticket != null;
    }

    /**
     * Runs on the UI thread. On success it saves the fetched ticket, reads it back and shows it.
     * On an invalid-credential failure it logs out. On any other failure it falls back to whatever
     * copy is stored locally.
     */
    @Override
    protected void onPostExecute(final Boolean success) {
      mTicketTask = null;

      // Send a loading state to the UI thread
      ProgressHandler.showProgress(false, mProgressView, mContext);

      if (success) {

        // Save or update the ticket
        AppUtil.saveTicket(ticket, ticket.getContent(), databaseHelper, String.valueOf(user.getUser_id()));

        // Get the new saved ticket
        mSectionsPagerAdapter.ticket = loadSavedTicket(ticketId);

        if (mSectionsPagerAdapter.ticket != null && mSectionsPagerAdapter.ticket.getContent() != null) {

          setActivityTitle(mSectionsPagerAdapter.ticket);

          setTabLayout();
        } else {
          // Can't find the ticket
          AlertDialogHandler.showAlert(mContext, mContext.getString(R.string.ticket_information_not_found_or_ticket_is_handled),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  finish();
                }
              });
        }
      } else {
        // Check state code
        if (WSRequest.responseCode == WSRequest.HTTP_INVALID_CREDENTIAL) {
          logout(true);
        } else {
          // Fall back to the locally saved ticket
          mSectionsPagerAdapter.ticket = loadSavedTicket(ticketId);

          if (mSectionsPagerAdapter.ticket != null
              && mSectionsPagerAdapter.ticket.getContent() != null) {

            setActivityTitle(mSectionsPagerAdapter.ticket);

            setTabLayout();
          } else {
            // Can't find the ticket
            AlertDialogHandler.showAlert(mContext, mContext.getString(R.string.ticket_information_not_found_or_ticket_is_handled),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    finish();
                  }
                });
          }
        }
      }
    }

    @Override
    protected void onCancelled() {
      mTicketTask = null;

      // Send a loading state to the UI thread
      ProgressHandler.showProgress(false, mProgressView, mContext);
    }
  }

  /**
   * Builds a Ticket from stored rows. It uses the first content row whose ticket_id matches, the
   * first customer, and the first product with that product's first data and first type. Supplies,
   * images and errors are copied whole. It returns null only for a null id or on SQLException.
   * When no content row matches, it still returns a Ticket with null content and null children,
   * which is why callers check getContent().
   */
  private Ticket loadSavedTicket(String feedbackId) {

    Ticket ticket = null;

    if (feedbackId != null) {
      TicketContent ticketContent;
      List<TicketContent> contents;
      TicketProduct ticketProduct = null;
      TicketProductData ticketProductData = null;
      TicketProductType ticketProductType = null;

      TicketCustomer ticketCustomer = null;
      List<TicketSupply> supplies = new ArrayList<>();
      List<TicketImage> images = new ArrayList<>();
      List<TicketError> errors = new ArrayList<>();

      try {
        // Get the TicketContent
        contents = ticketContentDao.queryForEq("ticket_id", feedbackId);

        if (contents.size() > 0) {
          ticketContent = contents.get(0);
        } else ticketContent = null;

        if (ticketContent != null) {
          // Each foreign collection is copied into an ArrayList so that its first element can be
          // taken by index.
          List<TicketCustomer> customers = new ArrayList<>(ticketContent.getTicketCustomer());

          if (customers.size() > 0) ticketCustomer = customers.get(0);

          supplies = new ArrayList<>(ticketContent.getTicketSupplies());
          images = new ArrayList<>(ticketContent.getTicketImages());
          errors = new ArrayList<>(ticketContent.getTicketErrors());

          List<TicketProduct> products = new ArrayList<>(ticketContent.getTicketProduct());

          if (products.size() > 0) {
            ticketProduct = products.get(0);
          }

          if (ticketProduct != null) {
            List<TicketProductData> ticketProductDataList = new ArrayList<>(ticketProduct.getTicketProductData());
            if (ticketProductDataList.size() > 0) {
              ticketProductData = ticketProductDataList.get(0);
            }

            List<TicketProductType> ticketProductTypes = new ArrayList<>(ticketProduct.getTicketProductType());
            if (ticketProductTypes.size() > 0) {
              ticketProductType = ticketProductTypes.get(0);
            }
          }
        }

        // The constructor's remaining list arguments receive new empty lists.
        ticket = new Ticket(ticketContent, ticketProduct, ticketProductData, ticketProductType,
            ticketCustomer, new ArrayList<>(images), new ArrayList<>(errors), "",
            new ArrayList<>(), new ArrayList<>(supplies), new ArrayList<>(),
            new ArrayList<>(), new ArrayList<>());

      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return ticket;
  }

  /**
   * The adapter is attached only after its ticket is set, because getItem hands that ticket to
   * each fragment's newInstance. Attaching earlier would create the fragments with a null ticket.
   */
  private void setTabLayout() {

    if (mViewPager != null) {
      mViewPager.setAdapter(mSectionsPagerAdapter);
      mViewPager.setOffscreenPageLimit(3);
    }

    TabLayout tabLayout = findViewById(R.id.tabs);

    if (tabLayout != null) {
      tabLayout.setupWithViewPager(mViewPager);
    }
  }

  @Override
  public void onFragmentInteraction(Uri uri) {

  }

  /**
   * The public ticket field is assigned by the activity before setTabLayout attaches this adapter.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public Ticket ticket;

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Positions 0 to 2 map to the detail, customer and map fragments, each given the same ticket
     * and user. The null default is never reached, because getCount returns 3.
     */
    @Override
    public Fragment getItem(int position) {
      // getItem is called to instantiate the fragment for the given page.
      switch (position) {
        case 0:
          return TicketDetailFragment.newInstance(ticket, user);
        case 1:
          return TicketCustomerFragment.newInstance(ticket, user);
        case 2:
          return TicketMapFragment.newInstance(ticket, user);
        default:
          return null;
      }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
      // Show 3 total pages.
      return 3;
    }

    /**
     * Titles are fixed literals chosen by position rather than string resources; any other
     * position yields null.
     */
    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return "Th\u00f4ng tin";
        case 1:
          return "CN/TC";
        case 2:
          return "V\u1ecb Tr\u00ed";
      }
      return null;
    }
  }

  /**
   * newInstance stores the section number under ARG_SECTION_NUMBER in the fragment's arguments, a
   * bundle that survives fragment recreation.
   */
  public static class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
      PlaceholderFragment fragment = new PlaceholderFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_SECTION_NUMBER, sectionNumber);
      fragment.setArguments(args);
      return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_detail, container, false);
    }
  }

  // Update all location from GPS
  LocationListener locationListener = new LocationListener() {
    // Every update goes straight to makeUseOfNewLocation; the other callbacks do nothing.
    public void onLocationChanged(Location location) {
      // Called when a new location is found.
      makeUseOfNewLocation(location);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
  };

  /**
   * Overwrites both coordinates with each update, with no filtering by accuracy or age.
   */
  public void makeUseOfNewLocation(Location location) {
    this.lat = location.getLatitude();
    this.lng = location.getLongitude();
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  /**
   * When both permissions are granted, it gets the LocationManager and registers for updates.
   * Otherwise it asks for them, and onRequestPermissionsResult calls this method again once they
   * are granted.
   */
  private void initLocationManager() {

    if (PermissionHandler.checkRequiredPermissions(LOCATION_PERMISSION, this)) {
      // Initialize location manager
      locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

      // Initialize location location manager checker
      locationManagerChecker();
    } else
      PermissionHandler.mayRequestPermissions(LOCATION_PERMISSION, this, LOCATION_PERMISSION_REQUEST_CODE);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * A false return from registerLocationManager shows a long snackbar prompt anchored to the
   * pager.
   */
  private void locationManagerChecker() {

    // Initial location request
    if (!LocationHandler.registerLocationManager(locationManager, locationListener, mContext, 0, 0))
      SnackBarHandler.show(mViewPager, getString(R.string.prompt_check_gps), Snackbar.LENGTH_LONG);
  }

  /**
   * grantResults is not read; the permissions are checked again instead. Below API 23 nothing
   * happens here, because such permissions are granted at install time.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

    switch (requestCode) {
      case LOCATION_PERMISSION_REQUEST_CODE: {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

          if (PermissionHandler.checkRequiredPermissions(LOCATION_PERMISSION, this)) {
            initLocationManager();
          } else {
            PermissionHandler
                .showPermissionRationale(mViewPager, permissions, this, LOCATION_PERMISSION_REQUEST_CODE);
          }
        }
        break;
      }
    }
  }

  /**
   * Uses the ticket id as the title. If any link in the chain is null, the title is left
   * unchanged.
   */
  private void setActivityTitle(Ticket ticket) {
    if (actionBar != null && ticket != null && ticket.getContent() != null
        && ticket.getContent().getTicket_id() != null) {
      actionBar.setTitle(ticket.getContent().getTicket_id());
    }
  }
}
