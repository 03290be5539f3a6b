/*
 * Shows the signed-in user's service tickets in a paged list that can be filtered, and keeps a
 * local ORMLite copy of tickets and reference data in step with the server. Six loader callbacks,
 * plus a seventh that fills the employee picker for managers, fetch data from the server. The
 * ticket callback hands each page to the adapter and, on a storing pass, passes it to the
 * save-ticket service; the other callbacks clear their tables and then store the new rows or queue
 * them for saving. The filter fields are read both by the ticket loader and by
 * getTicketQueryBuilder, so the offline list and the per-type radio counts use the same keyword
 * and type filters as the online list. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, lets other components mark tickets read, hide or remove them, add new ones and store
 * notifications.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.CaptureActivityAnyOrientation;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.NotificationActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.UserGuideActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.EmployeeSpinnerAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.TicketAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.InWarrantyTicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Service;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceDetail;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketCustomer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketError;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProduct;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductData;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductType;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRepairState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.EmployeeByCenterLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.ManagedServiceCenterLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.NotificationLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.SupplyLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.TicketContentLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.TicketRequestReasonLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.TicketStatusLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncingTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ProgressHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class MainListFragment extends Fragment {
    private static final String TAG = "MainListFragment";
    /**
     * Action strings for the broadcasts this fragment listens for; the receiver below switches on
     * them, and other components must send intents with exactly these actions to reach it.
     */
    public static final String mBroadcastSyncingTicketId = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.syncing.ticket.id";
    public static final String mBroadcastChangeIsReadStateTicket = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.change.is.read.state.ticket";
    public static final String mBroadcastFinishSavingTicketDetail = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.finish.saving.ticket.detail";
    public static final String mBroadcastActionCode = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.push.action";
    public static final String mBroadcastRemoveTicketId = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.remove.ticket.id";

    /**
     * The list, its adapter and its layout manager are created in onCreateView and used by every
     * callback that changes the shown tickets.
     */
    private RecyclerView mRecyclerView;
    private Context mContext;
    private TicketAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    /**
     * Shared helper taken from OpenHelperManager in prepareDatabase; every DAO field below is read
     * from it there and stays null if that step throws.
     */
    private DatabaseHelper databaseHelper;
    private IntentFilter mIntentFilter;
    /**
     * Read from the fragment arguments in onCreate; while it is null, onCreateView starts no
     * loaders and onCreate registers no receiver.
     */
    private User user;
    /**
     * One-based page number that the ticket loader reads when it is created; resetListCount sets
     * it to 1, and fetchTicketAsync raises it before asking for the next page.
     */
    private int page = 1;
    /**
     * total_count is the server total copied from the first item of the latest page, and
     * total_loaded_count is the sum of page sizes since the last reset. The scroll listener asks
     * for more only while loaded < total; with 20 loaded of 45, for example, it requests page 2.
     */
    private int total_count = 0, total_loaded_count = 0;
    /**
     * Opened in onCreateView; the ticket callback uses it only to clear the first-run flag.
     */
    private SharedPreferences prefs = null;
    private View mProgressView;
    /**
     * isLoading blocks overlapping ticket loads: restartLoader sets it and onLoadFinished or
     * onLoaderReset clears it. shouldSaved makes the next ticket load ignore the keyword and type
     * filters and store its result, and every finished load clears it. shouldFetchOffline lets a
     * null load result fall back to the stored tickets.
     */
    private boolean isLoading = false, shouldSaved = true, shouldFetchOffline = true;
    private Dao<DataSync, Integer> dataSyncDao;
    private Dao<TicketState, Integer> ticketStateDao;
    private TicketContentLoaderCallback loaderCallback;
    private NotificationLoaderCallback notificationLoaderCallback;
    private Dao<TicketContent, Integer> ticketContentDao;
    private Dao<TicketCustomer, Integer> ticketCustomerDao;
    private Dao<TicketProductData, Integer> ticketProductDataDao;
    private Dao<TicketProductType, Integer> ticketProductTypeDao;
    private Dao<TicketImage, Integer> ticketImageDao;
    private Dao<TicketError, Integer> ticketErrorDao;
    private Dao<TicketProduct, Integer> ticketProductDao;
    private Dao<InWarrantyTicketSupply, Integer> inWarrantyTicketSupplyDao;
    private Dao<Notification, Integer> notificationDao;
    private Dao<TicketRepairState, Integer> ticketRepairStateDao;
    private Dao<MyResource, Integer> myResourceDao;
    private EmployeeLoaderCallback employeeLoaderCallback;
    private TicketRepairStateLoaderCallback ticketRepairStateLoaderCallback;
    private Menu menu;
    private SearchView searchView;
    private TextView mKeywordView;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout mEmployeeView;
    private EmployeeSpinnerAdapter mEmployeeSpinnerAdapter;
    private Spinner mEmployeeSpinner;
    private Dao<TicketRequestReason, Integer> ticketRequestReasonDao;
    private TicketRequestReasonLoaderCallback ticketRequestReasonLoaderCallback;
    private SupplyLoaderCallback supplyLoaderCallback;
    private ServiceCenterLoaderCallback serviceCenterLoaderCallback;
    private RadioGroup mMainTicketTypeRadioGroup;
    /**
     * The ticket last opened from the list; it is marked read on the adapter item before
     * TicketActivity starts.
     */
    private TicketContent selectedTicketContent = null;
    /**
     * Current filters, where null means no filter. A non-null employee id switches the list to
     * that employee's tickets, which are loaded only from the server; the keyword and type ids
     * narrow both the server loader and the local query.
     */
    private String filter_selected_employee_id = null;
    private String filter_keyword = null;
    private String[] filter_ticket_type_id = null;
    private Dao<ServiceDetail, Integer> serviceDetailDao;
    private Dao<Service, Integer> serviceDao;

    private RadioButton mAllTicketRadio;
    private RadioButton mMaintenanceTicketRadio;
    private RadioButton mRepairTicketRadio;
    private ProgressBar mProgressSaving;

    /**
     * Runs one handler per action; each handler reads its own extra and does nothing when that
     * extra is missing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A switch on a null String throws NullPointerException, so an intent without an
            // action is dropped here.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case MainListFragment.mBroadcastChangeIsReadStateTicket:
                        changeIsReadTicket(intent);
                        break;
                    case MainListFragment.mBroadcastRemoveTicketId:
                        removeFinishedTicket(intent);
                        break;
                    case AppConstant.BC_ACTION_HIDE_TICKET:
                        hideTicket(intent);
                        break;
                    case MainListFragment.mBroadcastFinishSavingTicketDetail:
                        // The toast shows only when the extra is present and true; a false value
                        // is ignored.
                        if (intent.hasExtra(AppConstant.BROADCAST_FINISH_SAVING_TICKET_DETAIL) && intent.getBooleanExtra(AppConstant.BROADCAST_FINISH_SAVING_TICKET_DETAIL, false)) {
                            Toast.makeText(mContext, mContext.getString(R.string.prompt_all_ticket_saved), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case NotificationActivity.mBroadcastNewNotification:
                        if (intent.hasExtra(AppConstant.BROADCAST_NOTIFICATION_DATA)) {
                            // createOrUpdate inserts the notification or updates the row with the
                            // same id; a database error is only logged.
                            final Notification notification = intent.getParcelableExtra(AppConstant.BROADCAST_NOTIFICATION_DATA);
                            if (notification != null) {
                                try {
                                    notificationDao.createOrUpdate(notification);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case MainListFragment.mBroadcastActionCode:
                        if (intent.hasExtra(AppConstant.BROADCAST_ACTION_CODE)) {
                            String actionCode = intent.getStringExtra(AppConstant.BROADCAST_ACTION_CODE);

                            // A pushed new ticket is added at the top of the list and stored
                            // locally by handleBroadCastNewTicket.
                            if (actionCode.equals(AppConstant.BROADCAST_ACTION_CODE_NEW_TICKET) && intent.hasExtra(AppConstant.BROADCAST_TICKET_DATA)) {
                                TicketContent newTicket = intent.getParcelableExtra(AppConstant.BROADCAST_TICKET_DATA);
                                handleBroadCastNewTicket(newTicket);
                            }

                            // This action only restarts the ticket-detail save service with the
                            // current user's token.
                            if (actionCode.equals(AppConstant.BROADCAST_ACTION_CODE_SAVE_TICKET_DETAIL)) {
                                startSaveTicketDetailServices(user.getAccess_token());
                            }

                            // The radio counts are recomputed for any action code that arrives,
                            // including codes that match neither branch.
                            countMyTickets();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so the
     * user must be passed in through newInstance and not through a constructor.
     */
    public MainListFragment() {

    }

    /**
     * The user goes into the argument bundle so it is restored when the framework rebuilds the
     * fragment.
     */
    public static MainListFragment newInstance(User aUser) {
        MainListFragment fragment = new MainListFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.USER_BUNDLE, aUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not run, and the search and scan items would
        // not appear.
        setHasOptionsMenu(true);
        // prepareDatabase needs mContext, which onAttach sets; onAttach runs before onCreate.
        prepareDatabase();

        // Without arguments the user stays null, so neither the receiver nor the sync service is
        // started.
        if (getArguments() != null) {
            user = getArguments().getParcelable(AppConstant.USER_BUNDLE);
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(MainListFragment.mBroadcastSyncingTicketId);
            mIntentFilter.addAction(MainListFragment.mBroadcastChangeIsReadStateTicket);
            mIntentFilter.addAction(MainListFragment.mBroadcastFinishSavingTicketDetail);
            mIntentFilter.addAction(MainListFragment.mBroadcastActionCode);
            mIntentFilter.addAction(MainListFragment.mBroadcastRemoveTicketId);
            mIntentFilter.addAction(AppConstant.BC_ACTION_HIDE_TICKET);
            mIntentFilter.addAction(NotificationActivity.mBroadcastNewNotification);
            // Registered once, and kept while the list is in the background: the ticket screens
            // over it send the broadcasts that hide or remove their tickets here.
            mContext.registerReceiver(mReceiver, mIntentFilter);

            // Starts the background ticket-syncing service with the user's access token as soon as
            // the user is known.
            ServiceHandler.startSyncingTicketService(mContext, user.getAccess_token());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_list, container, false);

        mProgressSaving = (ProgressBar) v.findViewById(R.id.progress_saving);
        // Tints the indeterminate saving spinner with the app's accent colour, using SRC_IN so
        // only the drawable's own pixels take the colour.
        mProgressSaving.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent2), PorterDuff.Mode.SRC_IN);

        // These private preferences hold the first-run flag that the ticket callback clears after
        // its first successful load.
        prefs = mContext.getSharedPreferences(AppConstant.PREF_TOKEN, Context.MODE_PRIVATE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        mProgressView = v.findViewById(R.id.progress_loading);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.ticketRecyclerView);

        if (mRecyclerView != null) {
            // setHasFixedSize tells RecyclerView that adapter changes do not resize the view
            // itself, so it can skip re-measuring it.
            mRecyclerView.setHasFixedSize(true);
        }

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new TicketAdapter(mContext, new ArrayList<TicketContent>(), imageLoader);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

        @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(-1) true with canScrollVertically(1) false means the list
                // has moved off its top and reached its bottom. Requiring the first condition
                // stops a list too short to scroll from paging when it is laid out.
                if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    // fetchTicketAsync drops the request if a load is already running, so repeated
                    // scroll events add at most one page.
                    if (total_loaded_count < total_count) {
                        fetchTicketAsync();
                    }
                }
            }
        });

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, a pull asks for confirmation before reloading every server list.
                // When offline it resets the filters and reloads at once with shouldFetchOffline
                // true, so a null result falls back to the stored tickets.
                if (ConnectionHandler.isConnected) {
                    showRefreshConfirmation();
                } else {
                    resetFilter();
                    MainListFragment.this.refreshTicketAsync(true, true);
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        mEmployeeView = (LinearLayout) v.findViewById(R.id.main_employee_view);
        mEmployeeSpinner = (Spinner) v.findViewById(R.id.main_employee_spinner);

        mMainTicketTypeRadioGroup = (RadioGroup) v.findViewById(R.id.ticket_type_radio_group);
        mMainTicketTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio to a ticket-type id array, with null meaning all types;
                // an id outside these three cases leaves the filter as it was.
                switch (checkedId) {
                    case R.id.all_ticket_radio:
                        filter_ticket_type_id = null;

                        break;
                    case R.id.maintenance_ticket_radio:
                        filter_ticket_type_id = AppConstant.TICKET_MAINTENANCE_TYPES;

                        break;
                    case R.id.repair_ticket_radio:
                        filter_ticket_type_id = AppConstant.TICKET_REPAIR_TYPES;

                        break;
                }

                // For the user's own list this reruns the local query; with an employee selected
                // it reloads from the server.
                startFetchTicketAsync();
            }
        });

        mAllTicketRadio = (RadioButton) v.findViewById(R.id.all_ticket_radio);
        mMaintenanceTicketRadio = (RadioButton) v.findViewById(R.id.maintenance_ticket_radio);
        mRepairTicketRadio = (RadioButton) v.findViewById(R.id.repair_ticket_radio);

        if (user != null) {
            // The first load after the view is built is unfiltered and gets stored; onLoadFinished
            // clears the flag again.
            shouldSaved = true;

            loaderCallback = new TicketContentLoaderCallback();
            // Each callback here uses its own loader id in the activity's LoaderManager, so the
            // loads run independently.
            loaderCallback.initLoader();

            notificationLoaderCallback = new NotificationLoaderCallback();
            notificationLoaderCallback.initLoader();

            supplyLoaderCallback = new SupplyLoaderCallback();
            supplyLoaderCallback.initLoader();

            ticketRequestReasonLoaderCallback = new TicketRequestReasonLoaderCallback();
            ticketRequestReasonLoaderCallback.initLoader();

            serviceCenterLoaderCallback = new ServiceCenterLoaderCallback();
            serviceCenterLoaderCallback.initLoader();

            ticketRepairStateLoaderCallback = new TicketRepairStateLoaderCallback();
            ticketRepairStateLoaderCallback.initLoader();

            // Only managers get the employee picker; for other users the spinner is hidden and
            // filter_selected_employee_id stays null, so the list shows only their own tickets.
            if (user.hasRole(AppConstant.SYSTEM_ROLE_MANAGER)) {
                mEmployeeSpinner.setVisibility(View.VISIBLE);

                mEmployeeSpinnerAdapter = new EmployeeSpinnerAdapter(mContext, R.layout.spinner_employee, new ArrayList<User>(), "#ffffff", "#00388D", View.TEXT_ALIGNMENT_TEXT_END);
                mEmployeeSpinner.setAdapter(mEmployeeSpinnerAdapter);
                employeeLoaderCallback = new EmployeeLoaderCallback();
                employeeLoaderCallback.initLoader();
                mEmployeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 holds the null entry added by EmployeeLoaderCallback, so
                        // choosing it returns the list to the user's own tickets.
                        User item = mEmployeeSpinnerAdapter.getItem(position);
                        if (item == null) {
                            filter_selected_employee_id = null;
                        } else {
                            filter_selected_employee_id = String.valueOf(item.getUser_id());
                        }
                        // Any change of employee reloads from the server with the offline fallback
                        // enabled.
                        refreshTicketAsync(true, true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

            } else {
                mEmployeeSpinner.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Forwards a URI to the host activity through the interaction listener, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
        // The host must implement OnFragmentInteractionListener; any other host makes attaching
        // fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment no longer points at its activity.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The teardown steps share one try block: unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, as when the fragment
        // had no arguments, and that error is only logged.
        try {
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(null);
            }
            if (mAdapter != null) {
                mAdapter.setOnItemClickListener(null);
            }

            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After this, callbacks that check mContext != null skip their work.
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The click listener is set again on each resume, replacing the previous one; onDestroy
        // clears it.
        mAdapter.setOnItemClickListener(new TicketAdapter.TicketAdapterClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Positions outside the adapter range, including -1, are ignored, so a stale click
                // on a removed row does nothing.
                if (position > -1 && position < mAdapter.getItemCount()) {
                    TicketContent item = mAdapter.getItem(position);
                    selectedTicketContent = item;
                    // The item is marked read on the adapter's object before the detail screen
                    // opens, so the row shows as read on return.
                    selectedTicketContent.setIs_read(AppConstant.STATUS_READ);

                    Intent intent = new Intent(mContext, TicketActivity.class);
                    Bundle b = new Bundle();

                    b.putString(AppConstant.ID_TICKET_BUNDLE, item.getTicket_id());
                    intent.putExtras(b);

                    // The request code lets onActivityResult tell this result apart;
                    // IntentIntegrator.parseActivityResult returns null for anything that is not a
                    // scan, so this result is passed on to super.
                    startActivityForResult(intent, AppConstant.TICKET_ACTIVITY_RESULT_CODE);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // getActivity is null once the fragment is detached, so the refresh is posted only while
        // it is added.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.main_list, menu);
        this.menu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (getActivity() != null) {

            // Casts mContext to MainActivity, so this code needs MainActivity as its host and
            // otherwise throws ClassCastException.
            ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
            if (actionBar != null && actionBar.getThemedContext() != null) {
                // The SearchView is built on the action bar's themed context so its widgets take
                // the bar's styling.
                searchView = new SearchView(actionBar.getThemedContext());
                // With the collapse flag the search field opens from its icon and can be folded
                // back, which fires the collapse listener below.
                MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(searchItem, searchView);

                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing the search clears the keyword and reloads, so the list does
                        // not stay filtered once the field is gone.
                        filter_keyword = null;
                        startFetchTicketAsync();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });

                // The inner text field is found through appcompat's own id so its hint and text
                // colours can be set.
                mKeywordView = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
                mKeywordView.setHint(mContext.getString(R.string.action_search));
                mKeywordView.setHintTextColor(Color.parseColor("#cccccc"));
                mKeywordView.setTextColor(Color.parseColor("#ffffff"));

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting sets the keyword filter and reloads; returning false lets
                        // SearchView run its default submit handling.
                        filter_keyword = query;
                        startFetchTicketAsync();
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing does not reload the list; only clearing the field to blank, after
                        // trimming, drops the keyword and reloads.
                        if (newText.trim().equals("")) {
                            filter_keyword = null;
                            startFetchTicketAsync();
                        }
                        return false;
                    }
                });

                ImageView closeSearchButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
                // The close button empties the field and the query and reloads the unfiltered
                // list.
                closeSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mKeywordView.setText("");
                        filter_keyword = null;
                        // Passing false avoids firing onQueryTextSubmit with the empty query.
                        searchView.setQuery("", false);
                        startFetchTicketAsync();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void startUserGuideActivity() {
        startActivity(new Intent(mContext, UserGuideActivity.class));
    }

    /**
     * Loads the next page of the ticket list, doing nothing while detached or while a load is
     * running.
     */
    public void fetchTicketAsync() {
        if (isAdded() && !isLoading) {
            if (loaderCallback != null) {
                // page is raised before the restart because onCreateLoader reads it when the new
                // loader is built.
                page++;
                loaderCallback.restartLoader();
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Clears the list and counters and then reloads: from the server when refreshConfirmed is
     * true, otherwise from the local store. The clearing happens before the isLoading check, so a
     * call made during a load empties the list even though no new load starts.
     */
    public void refreshTicketAsync(boolean refreshConfirmed, boolean shouldFetchOffline) {
        mAdapter.clearTicket();
        resetListCount();

        if (isAdded() && !isLoading) {
            // The parameter shadows the field of the same name, so this assignment needs the
            // explicit this.
            this.shouldFetchOffline = shouldFetchOffline;
            if (refreshConfirmed) {
                if (loaderCallback != null) {
                    Log.d(TAG, "load lại ds ticket");
                    mProgressSaving.setVisibility(View.GONE);
                    loaderCallback.restartLoader();
                    // A confirmed refresh restarts every server loader, so the reference tables
                    // are refreshed together with the ticket list.
                    ticketRepairStateLoaderCallback.restartLoader();
                    ticketRequestReasonLoaderCallback.restartLoader();
                    notificationLoaderCallback.restartLoader();
                    supplyLoaderCallback.restartLoader();
                    serviceCenterLoaderCallback.restartLoader();

                    swipeContainer.setRefreshing(false);
                    // The employee list is reloaded only while viewing the user's own tickets.
                    if (employeeLoaderCallback != null && filter_selected_employee_id == null) {
                        employeeLoaderCallback.restartLoader();
                    }
                }
            } else {
                // fetchSavedTickets(true) falls back to the server when the local query returns
                // nothing.
                fetchSavedTickets(true);
            }
        }
    }

    private void prepareDatabase() {
        // The helper is fetched only once; later calls reuse it and only take the DAOs again.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }

        // If any getter throws, the DAOs after it stay null and the error is only logged.
        try {
            if (databaseHelper != null) {
                dataSyncDao = databaseHelper.getDataSyncDao();
                ticketStateDao = databaseHelper.getTicketStateDao();
                ticketContentDao = databaseHelper.getTicketContentDao();
                ticketCustomerDao = databaseHelper.getTicketCustomerDao();
                ticketProductTypeDao = databaseHelper.getTicketProductTypeDao();
                ticketImageDao = databaseHelper.getTicketImageDao();
                ticketErrorDao = databaseHelper.getTicketErrorDao();
                ticketProductDao = databaseHelper.getTicketProductDao();
                ticketProductDataDao = databaseHelper.getTicketProductDataDao();
                ticketRepairStateDao = databaseHelper.getTicketRepairStateDao();
                ticketRequestReasonDao = databaseHelper.getTicketRequestReasonDao();
                notificationDao = databaseHelper.getNotificationDao();
                inWarrantyTicketSupplyDao = databaseHelper.getInWarrantyTicketSupplyDao();
                myResourceDao = databaseHelper.getMyResourceDao();
                serviceDao = databaseHelper.getServiceDao();
                serviceDetailDao = databaseHelper.getServiceDetailDao();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the loaded page to the save-ticket service together with the user's token.
     */
    private void startAppServices(ArrayList<TicketContent> tickets) {
        ServiceHandler.startSaveTicketService(mContext, tickets, user.getAccess_token());
    }

    private void startSaveNotificationsServices(ArrayList<Notification> notifications) {
        ServiceHandler.startSaveNotificationService(mContext, notifications, user.getAccess_token());
    }

    private void startSaveSuppliesServices(ArrayList<Supply> supplies) {
        ServiceHandler.startSaveSupplyService(mContext, supplies, user.getAccess_token());
    }

    private void startSaveManagedServiceCentersService(List<ServiceCenter> serviceCenters) {
        // The service helper takes an ArrayList, so the list is copied into one.
        ServiceHandler.startSaveManagedServiceCentersService(mContext, new ArrayList<ServiceCenter>(serviceCenters), user.getAccess_token());
    }

    private void startSaveTicketDetailServices(String access_token) {
        ServiceHandler.startSaveTicketDetailService(mContext, access_token);
    }

    /**
     * Applies the saved read states to the listed tickets and deletes the states of tickets no longer listed.
     */
    private void changeTicketState(List<TicketContent> ticketList) {
        try {
            List<TicketState> ticketStates = ticketStateDao.queryForAll();
            if (ticketStates.size() > 0) {

                // Each stored read state is matched by ticket id against the adapter's items. A
                // matched state sets that row's read flag; a state for a ticket no longer in the
                // list is deleted from the table. The work grows with states times rows.
                for (TicketState state : ticketStates) {
                    boolean isMatched = false;

                    if (mAdapter != null && mAdapter.getItemCount() > 0) {
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            TicketContent ticket = mAdapter.getItem(i);

                            if (state.getTicket_id().equals(ticket.getTicket_id())) {
                                isMatched = true;
                                ticket.setIs_read(state.getIs_read());
                                break;
                            }
                        }
                    }

                    if (!isMatched) {
                        ticketStateDao.delete(state);
                    }
                }

                // The list is redrawn only when at least one state was stored.
                mAdapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback that the host activity must implement; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scan item starts a QR scan; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_scan) {
            scanQRCode(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void scanQRCode(View v) {
        FragmentIntentIntegrator fragmentIntentIntegrator = new FragmentIntentIntegrator(this);
        // Limits scanning to QR codes and uses a capture screen that can rotate, since orientation
        // is not locked.
        fragmentIntentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        fragmentIntentIntegrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        fragmentIntentIntegrator.setOrientationLocked(false);
        fragmentIntentIntegrator.setPrompt(getString(R.string.prompt_ticket_product_code));
        fragmentIntentIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes other than the scanner's, which
        // covers the ticket screen's result.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                if (searchView != null) {
                    // Passing true submits the scanned text, so onQueryTextSubmit uses it as the
                    // keyword filter; getTicketQueryBuilder also matches it exactly against
                    // ticket_id.
                    searchView.setQuery(result.getContents(), true);
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns paging to its start state: page 1 and no tickets counted or loaded.
     */
    private void resetListCount() {
        page = 1;
        total_count = 0;
        total_loaded_count = 0;
    }

    /**
     * Removes a finished ticket from the list and passes its id to AppUtil to clear its stored
     * data and images, then recounts.
     */
    private void removeFinishedTicket(Intent data) {
        if (data.hasExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID)) {
            String tId = data.getStringExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID);
            if (tId != null) {
                mAdapter.deleteItemById(tId);
                AppUtil.clearTicket(databaseHelper, mContext, tId);
                countMyTickets();

                // The image cleanup needs a context, so it is skipped once onDestroy has cleared
                // mContext.
                if (mContext != null) {
                    List<String> ticketIds = new ArrayList<>();
                    ticketIds.add(tId);

                    AppUtil.removeUnassignedTicketImage(ticketIds, mContext, true);
                }
            }
        }
    }

    /**
     * Marks one ticket read in the list; the check skips the redraw when the ticket is missing or
     * already read.
     */
    private void changeIsReadTicket(Intent data) {
        if (data.hasExtra(AppConstant.BROADCAST_IS_READ_TICKET_ID)) {
            String tId = data.getStringExtra(AppConstant.BROADCAST_IS_READ_TICKET_ID);
            if (tId != null) {
                TicketContent ticketContent = mAdapter.getItemById(tId);
                if (ticketContent != null && ticketContent.getIs_read() != AppConstant.STATUS_READ) {
                    ticketContent.setIs_read(AppConstant.STATUS_READ);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hides a ticket: it leaves the adapter and its stored row gets is_deleted true, which
     * getTicketQueryBuilder excludes from local queries and counts.
     */
    private void hideTicket(Intent data) {
        if (data.hasExtra(AppConstant.INTENT_TICKET_ID)) {
            String tId = data.getStringExtra(AppConstant.INTENT_TICKET_ID);
            if (tId != null) {
                mAdapter.deleteItemById(tId);

                try {
                    // The string id is parsed as the integer primary key; a non-numeric id throws
                    // NumberFormatException, which the outer catch only logs, and the recount
                    // still runs.
                    TicketContent ticketContent = ticketContentDao.queryForId(Integer.valueOf(tId));
                    if (ticketContent != null) {
                        ticketContent.setIs_deleted(true);

                        try {
                            ticketContentDao.update(ticketContent);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                countMyTickets();
            }
        }
    }

    /**
     * Counts stored tickets for the three radios with the same query the list uses, so a keyword
     * filter also narrows these counts. Any SQLException sets all three counts to 0.
     */
    public void countMyTickets() {
        long countAllTickets = 0;
        long countMaintenanceTickets = 0;
        long countRepairTickets = 0;
        try {
            QueryBuilder<TicketContent, Integer> myTicketQueryBuilder = getTicketQueryBuilder(null);
            if (myTicketQueryBuilder != null) {
                countAllTickets = myTicketQueryBuilder.countOf();
            }

            QueryBuilder<TicketContent, Integer> myTicketQueryBuilderForRepair = getTicketQueryBuilder(AppConstant.TICKET_REPAIR_TYPES);
            if (myTicketQueryBuilderForRepair != null) {
                countRepairTickets = myTicketQueryBuilderForRepair.countOf();
            }

            QueryBuilder<TicketContent, Integer> myTicketQueryBuilderForMaintenance = getTicketQueryBuilder(AppConstant.TICKET_MAINTENANCE_TYPES);
            if (myTicketQueryBuilderForMaintenance != null) {
                countMaintenanceTickets = myTicketQueryBuilderForMaintenance.countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            countAllTickets = 0;
            countMaintenanceTickets = 0;
            countRepairTickets = 0;
        }
        // The counts are inserted into the radio labels as strings, for example "12" for twelve
        // tickets.
        mAllTicketRadio.setText(mContext.getString(R.string.prompt_all_w_param, countAllTickets+""));
        mMaintenanceTicketRadio.setText(mContext.getString(R.string.prompt_support_w_param, countMaintenanceTickets+""));
        mRepairTicketRadio.setText(mContext.getString(R.string.prompt_support_w_param, countRepairTickets+""));
    }

    /**
     * For an employee's list the counts come from the loaded items, not the database. With a type
     * filter only the radio whose types overlap the filter gets a number; for example, maintenance
     * types with 12 items show 12 on that radio and plain labels on the others.
     */
    public void countEmployeeTickets(List<TicketContent> items) {
        int count = items != null? items.size() : 0;
        mAllTicketRadio.setText(mContext.getString(R.string.prompt_all));
        mMaintenanceTicketRadio.setText(mContext.getString(R.string.prompt_support));
        mRepairTicketRadio.setText(mContext.getString(R.string.prompt_support));

        if (filter_ticket_type_id != null) {
            // A non-empty result from AppUtil.compareForDuplicatedValuesInArrays marks the radio
            // whose type ids overlap the active filter.
            if (AppUtil.compareForDuplicatedValuesInArrays(filter_ticket_type_id, AppConstant.TICKET_REPAIR_TYPES).length > 0) {
                mRepairTicketRadio.setText(mContext.getString(R.string.prompt_support_w_param, count+""));
            }

            if (AppUtil.compareForDuplicatedValuesInArrays(filter_ticket_type_id, AppConstant.TICKET_MAINTENANCE_TYPES).length > 0) {
                mMaintenanceTicketRadio.setText(mContext.getString(R.string.prompt_support_w_param, count+""));
            }
        } else {
            mAllTicketRadio.setText(mContext.getString(R.string.prompt_all_w_param, count+""));
            int countMaintenance = 0;
            int countRepair = 0;

            if (items != null) {
                for (TicketContent item : items) {
                    if (item != null) {

                        // The type id is compared as a string with the constant arrays. A type
                        // found in the maintenance list is counted only there, because of the
                        // else; a type in neither list counts only toward the total.
                        if (Arrays.asList(AppConstant.TICKET_MAINTENANCE_TYPES).contains(String.valueOf(item.getTicket_type_id()))) {
                            countMaintenance ++;
                        } else {
                            if (Arrays.asList(AppConstant.TICKET_REPAIR_TYPES).contains(String.valueOf(item.getTicket_type_id()))) {
                                countRepair ++;
                            }
                        }
                    }
                }

            }
            
            mMaintenanceTicketRadio.setText(mContext.getString(R.string.prompt_support_w_param, countMaintenance+""));
            mRepairTicketRadio.setText(mContext.getString(R.string.prompt_support_w_param, countRepair+""));
        }
    }

    /**
     * Asks before a full server reload: OK resets the filters and refreshes, while Cancel only
     * stops the pull-to-refresh spinner.
     */
    private void showRefreshConfirmation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(R.string.prompt_refresh_confirmation)
                .setTitle(R.string.prompt_confirmation);
        alertDialogBuilder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetFilter();
                MainListFragment.this.refreshTicketAsync(true, true);
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                swipeContainer.setRefreshing(false);
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        // A tap outside the dialog cannot dismiss it, so one of the two buttons decides what
        // happens to the spinner.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void resetFilter() {
        // Filters are reset only for the user's own list; while an employee is selected the
        // refresh keeps the current filters.
        if (filter_selected_employee_id == null) {
            shouldSaved = true;
        }

        if (filter_selected_employee_id == null) {
            filter_keyword = null;
            filter_ticket_type_id = null;
            // Checking the All radio fires onCheckedChanged when the selection changes, which
            // starts a local reload of its own.
            mAllTicketRadio.setChecked(true);
            mKeywordView.setText(null);
        }
    }

    /**
     * For the user's own list this reads the local store; for a selected employee it reloads from
     * the server without the offline fallback.
     */
    private void startFetchTicketAsync() {
        if (filter_selected_employee_id == null) {
            refreshTicketAsync(false, false);
        } else {
            refreshTicketAsync(true, false);
        }

    }

    /**
     * Replaces the list with stored tickets matching the current filters, and does nothing while
     * an employee is selected. With shouldCount true, an empty result triggers a server load
     * without offline fallback, so the two methods cannot call each other in a loop.
     */
    private void fetchSavedTickets(boolean shouldCount) {
        resetListCount();
        mAdapter.clearTicket();
        if (filter_selected_employee_id == null) {
            List<TicketContent> ticketContents = queryTicketContents(filter_ticket_type_id);
            mAdapter.setTicket(ticketContents);

            if (shouldCount) {

                if (ticketContents != null && ticketContents.size() > 0) {
                    countMyTickets();
                } else {
                    refreshTicketAsync(true, false);
                }
            } else {
                // The loader's offline fallback passes false here, so an empty local result only
                // updates the counts and does not call the server again.
                countMyTickets();
            }
        }
    }

    /**
     * Runs the shared ticket query with the given type ids and returns an empty list on any error.
     * The prepared SQL is printed to standard output.
     */
    private List<TicketContent> queryTicketContents(String[] ticket_type_ids) {
        List<TicketContent> ticketContents = new ArrayList<>();
        try {
            QueryBuilder<TicketContent, Integer> myTicketQueryBuilder = getTicketQueryBuilder(ticket_type_ids);
            if (myTicketQueryBuilder != null) {
                PreparedQuery<TicketContent> preparedQuery = myTicketQueryBuilder.prepare();
                System.out.println(preparedQuery.toString());
                ticketContents = ticketContentDao.query(preparedQuery);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ticketContents = new ArrayList<>();
        }
        return ticketContents;
    }

    /**
     * Replaces the stored repair states with the server's list under loader id 103. initLoader
     * reuses an existing loader with that id, restartLoader discards it, and forceLoad starts the
     * fetch in both cases.
     */
    private class TicketRepairStateLoaderCallback implements LoaderManager.LoaderCallbacks<List<TicketRepairState>> {

        public void initLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().initLoader(103, null, this).forceLoad();
            }
        }

        public void restartLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().restartLoader(103, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<TicketRepairState>> onCreateLoader(int id, Bundle args) {
            return new TicketStatusLoader(mContext, user);
        }

        @Override
        public void onLoadFinished(Loader<List<TicketRepairState>> loader, List<TicketRepairState> data) {
            // The table is cleared only when the server returns at least one state, so an empty or
            // null result keeps the stored states. Each failed row is logged and skipped.
            if (data != null && data.size() > 0) {
                databaseHelper.clearSavedTicketRepairState();
                for (TicketRepairState state : data) {
                    try {
                        ticketRepairStateDao.createOrUpdate(state);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<TicketRepairState>> loader) {

        }
    }

    /**
     * Fills the manager's employee spinner under loader id 102.
     */
    private class EmployeeLoaderCallback implements LoaderManager.LoaderCallbacks<List<User>> {
        public void initLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().initLoader(102, null, this).forceLoad();
            }
        }

        public void restartLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().restartLoader(102, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<User>> onCreateLoader(int id, Bundle args) {
            return new EmployeeByCenterLoader(mContext, user);
        }

        @Override
        public void onLoadFinished(Loader<List<User>> loader, List<User> data) {
            // A null entry at position 0 stands for the user's own tickets; the spinner listener
            // maps it to a null employee filter.
            List<User> users = new ArrayList<>();
            users.add(null);
            if (data != null) {
                users.addAll(data);
            }
            mEmployeeSpinnerAdapter.setEmployees(users);
        }

        @Override
        public void onLoaderReset(Loader<List<User>> loader) {
            // On reset the spinner is emptied, including the null entry.
            mEmployeeSpinnerAdapter.setEmployees(new ArrayList<User>());
        }
    }

    private class TicketContentLoaderCallback implements LoaderManager.LoaderCallbacks<List<TicketContent>> {


        /**
         * Unlike the other callbacks this has no isAdded check; its callers check isAdded first,
         * and getActivity would be null otherwise.
         */
        public void restartLoader() {
            isLoading = true;
            getActivity().getSupportLoaderManager().restartLoader(101, null, this).forceLoad();
        }

        public void initLoader() {
            // The isLoading check keeps a second init from starting a load while one is running.
            if (isAdded() && !isLoading) {
                isLoading = true;
                // A new loader: one kept from before the screen was recreated would hand its old
                // page to the new list before the forced load appends the same page again.
                getActivity().getSupportLoaderManager().restartLoader(101, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<TicketContent>> onCreateLoader(int id, Bundle args) {
            // The progress view shows when the loader is built and is hidden at the start of
            // onLoadFinished.
            ProgressHandler.showProgress(true, mProgressView, mContext);
            // A storing pass drops the keyword and type filters so the whole list for the user or
            // employee is fetched; otherwise both filters are passed to the loader.
            return shouldSaved ? new TicketContentLoader(mContext, page, 0, user, filter_selected_employee_id, null, null)
                    : new TicketContentLoader(mContext, page, 0, user, filter_selected_employee_id, filter_keyword, filter_ticket_type_id);
        }

        @Override
        public void onLoadFinished(Loader<List<TicketContent>> loader, List<TicketContent> data) {

            ProgressHandler.showProgress(false, mProgressView, mContext);
            // WSRequest.responseCode is a static field holding the code the WSRequest class last
            // stored. An invalid-credential code logs the user out when the host is MainActivity,
            // and in that case nothing is shown or stored.
            if (WSRequest.responseCode == WSRequest.HTTP_INVALID_CREDENTIAL) {
                if (getActivity() != null) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).logout(true);
                    }
                }
            } else {
                // The first-run flag is cleared after the first load that is not a credential
                // failure.
                if (prefs.getBoolean(AppConstant.PREF_FIRST_RUN, true)) {
                    prefs.edit().putBoolean(AppConstant.PREF_FIRST_RUN, false).apply();
                }

                if (filter_selected_employee_id != null) {
                    AppUtil.clearOtherTickets(user.getUser_id(), databaseHelper, mContext);
                }

                if (data != null) {

                    // Each page adds its size; with a 20-row page and a total of 45, for example,
                    // paging continues until 45 have loaded.
                    total_loaded_count += data.size();
                    if (data.size() > 0) {
                        if (data.get(0) != null) {
                            total_count = data.get(0).getTotal_count();
                        }
                    } else {
                        // An empty page shows a not-found toast and leaves total_count unchanged.
                        Toast.makeText(mContext, mContext.getString(R.string.prompt_result_not_found), Toast.LENGTH_SHORT).show();
                    }

                    if (shouldSaved) {
                        mAdapter.setTicket(data);
                    } else {
                        mAdapter.setTicket(data);
                    }

                    // Only a storing pass hands the page to the save service, after
                    // AppUtil.clearMyTickets is called for the user's id. Because the flag is
                    // cleared below, later pages are not stored.
                    if (shouldSaved) {
                        AppUtil.clearMyTickets(user.getUser_id(), databaseHelper, mContext);
                        startAppServices(new ArrayList<>(data));
                    }
                } else {
                    // A null result loads the stored tickets instead, but only when the caller
                    // allowed the fallback.
                    if (shouldFetchOffline) {
                        fetchSavedTickets(false);
                    }
                }

                shouldSaved = false;

                mAdapter.notifyDataSetChanged();

                // Stored read states are applied after the list is updated, so the rows show their
                // saved read flags.
                changeTicketState(data);
            }

            // The user's own counts come from the database; an employee's counts come from the
            // page just loaded.
            if (filter_selected_employee_id == null) {
                countMyTickets();
            } else {
                countEmployeeTickets(data);
            }

            // isLoading is cleared last, on every path including logout, so paging can resume.
            isLoading = false;
        }

        @Override
        public void onLoaderReset(Loader<List<TicketContent>> loader) {
            // On reset the list and paging counters are emptied and loading is unblocked.
            resetListCount();
            mAdapter.setTicket(new ArrayList<TicketContent>());
            isLoading = false;
        }
    }


    /**
     * Refreshes the stored notifications under loader id 104.
     */
    private class NotificationLoaderCallback implements LoaderManager.LoaderCallbacks<List<Notification>> {

        public void initLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().initLoader(104, null, this).forceLoad();
            }
        }

        public void restartLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().restartLoader(104, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<Notification>> onCreateLoader(int id, Bundle args) {
            return new NotificationLoader(mContext, user);
        }

        @Override
        public void onLoadFinished(Loader<List<Notification>> loader, List<Notification> data) {
            // Any non-null list, even an empty one, clears the saved notifications and queues the
            // new list for the save service.
            if (data != null && data.size() >= 0) {
                databaseHelper.clearSavedNotifications();
                startSaveNotificationsServices(new ArrayList<>(data));
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Notification>> loader) {

        }
    }

    /**
     * Refreshes the stored supplies under loader id 106.
     */
    private class SupplyLoaderCallback implements LoaderManager.LoaderCallbacks<List<Supply>> {

        public void initLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().initLoader(106, null, this).forceLoad();
            }
        }

        public void restartLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().restartLoader(106, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<Supply>> onCreateLoader(int id, Bundle args) {
            return new SupplyLoader(mContext, user);
        }

        @Override
        public void onLoadFinished(Loader<List<Supply>> loader, List<Supply> data) {
            // Any non-null list, even an empty one, clears the stored supplies and queues the new
            // list for the save service.
            if (data != null && data.size() >= 0) {
                databaseHelper.clearSupplies();
                startSaveSuppliesServices(new ArrayList<>(data));
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Supply>> loader) {

        }
    }

    /**
     * Refreshes the stored request reasons under loader id 107.
     */
    private class TicketRequestReasonLoaderCallback implements LoaderManager.LoaderCallbacks<List<TicketRequestReason>> {

        public void initLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().initLoader(107, null, this).forceLoad();
            }
        }

        public void restartLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().restartLoader(107, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<TicketRequestReason>> onCreateLoader(int id, Bundle args) {
            return new TicketRequestReasonLoader(mContext, user);
        }

        @Override
        public void onLoadFinished(Loader<List<TicketRequestReason>> loader, List<TicketRequestReason> data) {
            // Any non-null list clears the table; the rows are then written directly through the
            // DAO on the callback's thread, and not through a service. Each failed row is logged
            // and skipped.
            if (data != null && data.size() >= 0) {
                databaseHelper.clearTicketRequestReason();
                if (ticketRequestReasonDao != null) {
                    for (TicketRequestReason requestReason : data) {
                        try {
                            ticketRequestReasonDao.createOrUpdate(requestReason);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<TicketRequestReason>> loader) {

        }
    }

    /**
     * Refreshes the managed service centers under loader id 105.
     */
    private class ServiceCenterLoaderCallback implements LoaderManager.LoaderCallbacks<List<ServiceCenter>> {

        public void initLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().initLoader(105, null, this).forceLoad();
            }
        }

        public void restartLoader() {
            if (isAdded() && mContext != null && user != null) {
                getActivity().getSupportLoaderManager().restartLoader(105, null, this).forceLoad();
            }
        }

        @Override
        public Loader<List<ServiceCenter>> onCreateLoader(int id, Bundle args) {
            return new ManagedServiceCenterLoader(mContext, user);
        }

        @Override
        public void onLoadFinished(Loader<List<ServiceCenter>> loader, List<ServiceCenter> data) {
            // Any non-null list, even an empty one, clears the stored service centers and queues
            // the new list for the save service.
            if (data != null) {
                databaseHelper.clearServiceCenter();
                startSaveManagedServiceCentersService(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ServiceCenter>> loader) {

        }
    }

    /**
     * Adds a pushed ticket at the top of the list unless the list already holds that ticket id,
     * stores it, and restarts the detail save service.
     */
    private void handleBroadCastNewTicket(final TicketContent newTicket) {
        if (newTicket != null) {
            if (!checkExistedTicketContentInAdapter(newTicket)) {
                mAdapter.addItem(newTicket, 0);
                mAdapter.notifyDataSetChanged();
            }

            TicketContent existedTicketContentInDB = checkExistedTicketContentInDB(newTicket);

            if (existedTicketContentInDB == null) {
                try {
                    ticketContentDao.createOrUpdate(newTicket);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A ticket already in the database is marked not fully saved before it is
                    // written again; createOrUpdate matches rows by the object's id.
                    newTicket.setIs_fully_saved(AppConstant.TICKET_NOT_FULLY_SAVED);
                    ticketContentDao.createOrUpdate(newTicket);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            startSaveTicketDetailServices(user.getAccess_token());


        }
    }

    /**
     * Returns the first stored ticket whose ticket_id matches, or null when there is none or the
     * query fails.
     */
    private TicketContent checkExistedTicketContentInDB(TicketContent ticketContent) {
        TicketContent existedTicketContent = null;

        if (ticketContent != null) {
            try {
                QueryBuilder<TicketContent, Integer> queryBuilder = ticketContentDao.queryBuilder();
                Where<TicketContent, Integer> where = queryBuilder.where();
                where.eq("ticket_id", ticketContent.getTicket_id());

                existedTicketContent = ticketContentDao.queryForFirst(queryBuilder.prepare());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return existedTicketContent;
    }

    /**
     * Compares by ticket id and returns false for a null ticket.
     */
    private boolean checkExistedTicketContentInAdapter(TicketContent ticketContent) {
        return ticketContent != null && mAdapter.getItemById(ticketContent.getTicket_id()) != null;
    }

    /**
     * Builds the shared ticket query, ordered by ticket type ascending. The result is: is_deleted
     * false, AND a keyword clause if there is a keyword, AND ticket_type_id IN the given ids if
     * any are given. Returns null on error, and every caller checks for null.
     */
    private QueryBuilder<TicketContent, Integer> getTicketQueryBuilder(String[] ticketTypeIds) {
        QueryBuilder<TicketContent, Integer> myTicketQueryBuilder = null;

        try {
            myTicketQueryBuilder = ticketContentDao.queryBuilder();
            myTicketQueryBuilder.orderBy("ticket_type_id", true);

            Where<TicketContent, Integer> myTicketWhere = myTicketQueryBuilder.where();
            myTicketWhere.eq("is_deleted", false);
            // Where.and(1) wraps the single is_deleted clause so the later and(2) can combine it
            // with the keyword clause.
            myTicketWhere.and(1);


            if (filter_keyword != null || ticketTypeIds != null) {
                if (filter_keyword != null) {
                    // Accents are removed from the keyword so it matches the accent-free columns.
                    // The keyword is matched as a substring of four columns, or exactly against
                    // ticket_id.
                    String keyword = DataHandler.removeDiacriticalMarks(filter_keyword);
                    myTicketWhere.or(myTicketWhere.like("location_name_accent_removed", "%" + keyword + "%"),
                            myTicketWhere.like("customer_full_address_accent_removed", "%" + keyword + "%"),
                            myTicketWhere.like("location_full_address_accent_removed", "%" + keyword + "%"),
                            myTicketWhere.like("content_accent_removed", "%" + keyword + "%"),
                            myTicketWhere.eq("ticket_id", keyword));

                    // and(2) combines the two clauses on the stack, the is_deleted test and the OR
                    // group, into one AND.
                    myTicketWhere.and(2);
                }

                if (ticketTypeIds != null) {
                    // The type filter is appended as another AND, so it narrows the keyword result
                    // and does not replace it.
                    myTicketWhere.and().in("ticket_type_id", Arrays.asList(ticketTypeIds));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            myTicketQueryBuilder = null;
        }
        return myTicketQueryBuilder;
    }

}
