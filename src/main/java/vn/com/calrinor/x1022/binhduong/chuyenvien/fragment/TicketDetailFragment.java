/*
 * Shows one ticket's details and lets the user act on it through a floating menu whose buttons
 * come from the ticket's actions JSON. newInstance packs the ticket and user into the arguments,
 * onAttach keeps the context, and onCreate unpacks the arguments and registers the broadcast
 * receiver. onCreateView finds the views and builds empty adapters, then prepareDatabase loads the
 * DAOs, fills the screen and clears isFirstRun. Note edits and completions are written as
 * SyncingTicket rows for background services to send later. Attachment uploads, refreshes and
 * deadline confirmations report back through broadcasts handled by mReceiver, or through task
 * callbacks that update the views and local tables.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.AssignActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.ImageActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.NoActionOnTicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.MyResourceAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.ServiceAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask.ConfirmDeadlineTask;
import vn.com.calrinor.x1022.binhduong.chuyenvien.custom_ui.CustomImageView;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyActions;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Service;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * Only the update, finish and no-action menu buttons are wired to this class's onClick; every
 * other button gets its own anonymous listener in onCreateView.
 */
public class TicketDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TicketDetailFragment";

    /**
     * This action is added to the receiver's filter, but the receiver's switch has no case for it,
     * so such broadcasts reach the default branch and change nothing.
     */
    public static final String mBroadcastUpdateTicketId = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.update.ticket.id";
    /**
     * Both request codes go to started activities, but onActivityResult acts only on
     * REQUEST_CODE_READ_FILE, so results for these two codes stop at the call to super.
     */
    private static final int REQUEST_CODE_START_NO_ACTION_ON_TICKET_ACTIVITY = 640;
    private static final int REQUEST_CODE_ASSIGN_TICKET = 502;

    /**
     * The upload task sends this action with one of the three status strings below under the
     * status extra, and mReceiver turns each status into a change to the file picker.
     */
    private static final String INTENT_FILTER_FILE_ATTACHMENT_PROGRESS = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.file.attachment.progress";
    private static final String INTENT_FILE_ATTACHMENT_PROGRESS_STATUS = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.file.attachment.progress.status";
    private static final String FILE_ATTACHMENT_PROGRESS_START = "START";
    private static final String FILE_ATTACHMENT_PROGRESS_SUCCESS = "SUCCESS";
    private static final String FILE_ATTACHMENT_PROGRESS_FAILURE = "FAILURE";

    /**
     * performFileSearch uses this code when it starts the chooser, and onActivityResult checks it
     * to pick up the chosen file.
     */
    private static final int REQUEST_CODE_READ_FILE = 42;

    private OnFragmentInteractionListener mListener;

    private View mainView;
    private Ticket ticket;
    private User user;
    /**
     * Until getGpsLocationFromDB runs, both coordinates stay 0 and are written that way into any
     * image row built by createTicketImage.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Set to true only when AppUtil returns a last known location, and nothing in this class sets
     * it back to false.
     */
    private boolean isGpsFromDB = false;

    private TextView mLocationNameView;
    private TextView mLocationAddressView;

    private DatabaseHelper databaseHelper;
    private Dao<SyncingTicket, Integer> syncingTicketDao;
    private Dao<TicketState, Integer> ticketStateDao;
    private Dao<TicketContent, Integer> ticketContentDao;
    private Dao<MyResource, Integer> myResourceDao;

    /**
     * Holds the raw actions JSON only after it parses. Otherwise it stays null, and String.valueOf
     * then sends the four-letter text "null" to AssignActivity.
     */
    private String myAction_Ticket;


    private FloatingActionButton updateTicketButton;
    private FloatingActionButton finishTicketButton;
    private FloatingActionButton confirmDeadlineButton;
    private FloatingActionButton mNoActionOnTicketButton;
    private FloatingActionButton assignTicketButton;
    private FloatingActionMenu floatingActionMenu;

    private Button mChooseAttachmentsButton;
    private ProgressBar mAttachmentUploadProgressBar;

    private MyResourceAdapter myResourceAdapter;
    private MyResourceAdapter myCustomerResourceAdapter;

    private Context mContext;
    private TicketActivity mActivity;
    /**
     * Stays true until prepareDatabase ends, and attemptUpdate does nothing while it is true, so a
     * save cannot run before the DAOs are loaded.
     */
    private boolean isFirstRun = true;

    Uri imageUri = null;
    /**
     * attemptFinish passes this as the old image path of the completion image row.
     */
    String currentImagePath = null;

    /**
     * Each row from syncTicketImage is added here before the database insert, so a row stays in
     * the list even when the insert throws.
     */
    private ArrayList<SyncingTicket> syncingTicketImages = new ArrayList<SyncingTicket>();

    //display ticket
    private TextView mTicketTypeView;
    private TextView mTicketContentView;
    private TextView mTicketIdView;
    private EditText mTicketNoteView;
    private TextView mTicketDeadlineView;
    private TextView mTicketStatusView;
    private TextView mTicketAssignPersonView;
    private TextView mTicketLevelView;
    private TextView mTicketParentTicketIdView;
    private RecyclerView mAttachmentsView;
    private RecyclerView mCustomerAttachmentsView;
    private RecyclerView mServiceRecyclerView;
    private ServiceAdapter serviceAdapter;
    private TextView naView_attachmentsView;
    private TextView naView_customerAttachmentsView;

    private ConfirmDeadlineTask confirmDeadlineTask;
    private DatePickerDialog mDatePickerDialog;
    private EditText mConfirmDeadlineDateView;
    private EditText mConfirmDeadlineNoteView;
    /**
     * Created on the first initDatePicker call and kept afterwards, so a reopened deadline dialog
     * starts on the date picked last time.
     */
    private Calendar confirmDeadlineDate;
    private AlertDialog confirmDeadlineDialog;
    private Button saveDeadlineButton;
    private Button closeDeadlineButton;

    /**
     * An empty MyActions until setMyActions replaces it, so every permission check reads whatever
     * the parsed JSON gives, or the defaults when parsing fails.
     */
    private MyActions myActions = new MyActions();

    public TicketDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param ticket
     * @param user
     * @return A new instance of fragment TicketDetailFragment.
     */
    public static TicketDetailFragment newInstance(Ticket ticket, User user) {
        // The ticket and user go in as parcelables because the arguments bundle is kept when the
        // system recreates the fragment, and onCreate reads both back under the same keys.
        TicketDetailFragment fragment = new TicketDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.TICKET_CONTENT_BUNDLE, ticket);
        args.putParcelable(AppConstant.ACCESS_TOKEN_BUNDLE, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, ticket and user stay null and the receiver is never registered.
        if (getArguments() != null) {
            ticket = getArguments().getParcelable(AppConstant.TICKET_CONTENT_BUNDLE);
            user = getArguments().getParcelable(AppConstant.ACCESS_TOKEN_BUNDLE);

            //declare intent filter for broadcast
            mIntentFilter = new IntentFilter();
            // These three actions are the ones mReceiver handles. The filter is registered here,
            // once, so an upload or refresh that ends while the screen is paused still reaches it.
            mIntentFilter.addAction(mBroadcastUpdateTicketId);
            mIntentFilter.addAction(INTENT_FILTER_FILE_ATTACHMENT_PROGRESS);
            mIntentFilter.addAction(AppConstant.INTENT_FILTER_REFRESH_TICKET);
            // mContext is already set because onAttach runs before onCreate in the fragment
            // lifecycle.
            mContext.registerReceiver(mReceiver, mIntentFilter);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_ticket_detail, container, false);

        //find view
        mTicketTypeView = (TextView) mainView.findViewById(R.id.ticket_type_view);
        mTicketIdView = (TextView) mainView.findViewById(R.id.ticketIdView);
        mTicketContentView = (TextView) mainView.findViewById(R.id.ticketContentView);
        mTicketNoteView = (EditText) mainView.findViewById(R.id.ticketNoteView);
        mTicketDeadlineView = (TextView) mainView.findViewById(R.id.ticketDeadlineView);
        mLocationNameView = (TextView) mainView.findViewById(R.id.locationNameView);
        mLocationAddressView = (TextView) mainView.findViewById(R.id.locationAddressView);
        mAttachmentUploadProgressBar = (ProgressBar) mainView.findViewById(R.id.attachmentUploadProgressBar);
        naView_attachmentsView = (TextView) mainView.findViewById(R.id.naView_attachmentsView);
        naView_customerAttachmentsView = (TextView) mainView.findViewById(R.id.naView_customerAttachmentsView);

        //display info
        mTicketStatusView = (TextView) mainView.findViewById(R.id.ticket_status_view);
        mTicketAssignPersonView = (TextView) mainView.findViewById(R.id.ticketAssignPersonView);
        mTicketLevelView = (TextView) mainView.findViewById(R.id.ticketLevelView);
        mTicketParentTicketIdView = (TextView) mainView.findViewById(R.id.ticketParentTicketView);

        //floating menu
        floatingActionMenu = (FloatingActionMenu) mainView.findViewById(R.id.floatingActionMenu);
        // Tapping outside the open menu closes it, and the menu icon does not animate.
        floatingActionMenu.setClosedOnTouchOutside(true);
        floatingActionMenu.setIconAnimated(false);

        updateTicketButton = (FloatingActionButton) mainView.findViewById(R.id.update_ticket_button);
        updateTicketButton.setOnClickListener(this);

        finishTicketButton = (FloatingActionButton) mainView.findViewById(R.id.finish_ticket_button);
        finishTicketButton.setOnClickListener(this);

        mNoActionOnTicketButton = (FloatingActionButton) mainView.findViewById(R.id.no_action_on_ticket_button);
        mNoActionOnTicketButton.setOnClickListener(this);

        mChooseAttachmentsButton = (Button) mainView.findViewById(R.id.chooseAttachmentsButton);
        // Opens the system file chooser, and the result comes back through onActivityResult.
        mChooseAttachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFileSearch();
            }
        });

        confirmDeadlineButton = (FloatingActionButton) mainView.findViewById(R.id.confirmDeadlineButton);
        confirmDeadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeadlineDialog();
            }
        });

        assignTicketButton = (FloatingActionButton) mainView.findViewById(R.id.assignTicketButton);
        assignTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu first, then sends the ticket id and the raw actions string to
                // AssignActivity under the assign request code.
                floatingActionMenu.close(true);
                Intent intent = new Intent(mContext, AssignActivity.class);
                intent.putExtra(AppConstant.INTENT_TICKET_ID, ticket.getContent().getTicket_id());
                intent.putExtra(AppConstant.INTENT_MYTICKETACTION, String.valueOf(myAction_Ticket));
                startActivityForResult(intent, REQUEST_CODE_ASSIGN_TICKET);
            }
        });

        //attachments view
        mAttachmentsView = (RecyclerView) mainView.findViewById(R.id.attachmentsView);
        mAttachmentsView.setLayoutManager(new LinearLayoutManager(mContext));
        // Turning off nested scrolling stops the list from taking scroll events itself, so it
        // moves with the surrounding layout.
        mAttachmentsView.setNestedScrollingEnabled(false);
        // Both attachment adapters start empty, and displayTicket later sorts the ticket's
        // resources into them by object type.
        myResourceAdapter = new MyResourceAdapter(new ArrayList<MyResource>(), mContext);
        mAttachmentsView.setAdapter(myResourceAdapter);

        //customer attachments view
        mCustomerAttachmentsView = (RecyclerView) mainView.findViewById(R.id.customerAttachmentsView);
        mCustomerAttachmentsView.setLayoutManager(new LinearLayoutManager(mContext));
        mCustomerAttachmentsView.setNestedScrollingEnabled(false);
        myCustomerResourceAdapter = new MyResourceAdapter(new ArrayList<MyResource>(), mContext);
        mCustomerAttachmentsView.setAdapter(myCustomerResourceAdapter);

        //ticket service view
        mServiceRecyclerView = (RecyclerView) mainView.findViewById(R.id.ticketServiceView);
        mServiceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mServiceRecyclerView.setNestedScrollingEnabled(false);
        // This empty adapter stays in place unless displayTicket finds at least one service and
        // swaps in a new one.
        serviceAdapter = new ServiceAdapter(new ArrayList<>(), mContext);
        mServiceRecyclerView.setAdapter(serviceAdapter);

        // Must come after every findViewById above, because it calls displayTicket and
        // setMyActions, which write to these views and menu buttons.
        prepareDatabase();

        return mainView;
    }

    /**
     * Forwards the uri to the host only while a listener is attached, that is, between onAttach
     * and onDetach.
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
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Only the listener is dropped here. mContext is cleared later, in onDestroy.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Switches on the id of the clicked view. Ids other than the three menu buttons fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.update_ticket_button:

                // Passing true makes savedData show the "saved, will sync later" snackbar.
                attemptUpdate(true);
                break;
            case R.id.finish_ticket_button:
                attemptFinish();
                break;

            case R.id.no_action_on_ticket_button:
                showNoActionOnTicketActivity();
                break;
            default:
                break;
        }
    }


    /**
     * Prefers the last known location from AppUtil and marks it as coming from the database.
     * Otherwise it copies the activity's coordinates when mActivity is set. If neither is
     * available, lat and lng keep their previous values, which start at 0.
     */
    public void getGpsLocationFromDB() {
        LatLng latLng = AppUtil.getLastKnownLocation(mContext);
        if (latLng != null) {
            lat = latLng.latitude;
            lng = latLng.longitude;
            isGpsFromDB = true;
        } else {
            if (mActivity != null) {
                lat = mActivity.getLat();
                lng = mActivity.getLng();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful pick from the file chooser is handled, so a cancelled chooser (a
        // result other than RESULT_OK) changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_READ_FILE) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                if (uri != null) {
                    ContentResolver cR = mContext.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The resolver's MIME type is turned into an extension and then back into a
                    // type, so the type stored on the resource is the one MimeTypeMap gives for
                    // that extension.
                    String extension = mime.getExtensionFromMimeType(cR.getType(uri));
                    String type = mime.getMimeTypeFromExtension(extension);
                    Cursor cursorForName = mContext.getContentResolver().query(uri, null, null, null, null);
                    if (cursorForName != null) {
                        int nameIndex = cursorForName.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursorForName.getColumnIndex(OpenableColumns.SIZE);
                        // Name and size come from the first row, using the OpenableColumns
                        // display-name and size columns that content providers expose.
                        cursorForName.moveToFirst();
                        String resourceTitle = cursorForName.getString(nameIndex);
                        Long resourceSize = cursorForName.getLong(sizeIndex);

                        // The ticket id is parsed as a long here, so a ticket id that is not
                        // numeric makes Long.parseLong throw NumberFormatException.
                        MyResource myResource = new MyResource(
                                Long.parseLong(ticket.getContent().getTicket_id()),
                                MyResource.TYPE_FEEDBACK,
                                resourceTitle,
                                resourceSize,
                                uri.toString(),
                                type,
                                true);

                        // The upload runs on a background thread. The field keeps the task until
                        // onPostExecute or onCancelled sets it back to null.
                        mUploadTicketResourceTask = new UploadTicketResourceTask(user.getAccess_token(), myResource);
                        mUploadTicketResourceTask.execute((Void) null);

                        // The cursor is closed only after the task has been started with the name
                        // and size read from it.
                        cursorForName.close();
                    } else {
                        alertFileError();
                    }
                } else {
                    alertFileError();
                }
            }
        }
    }



    /**
     * Does nothing when the ticket or its content is null. Most fields go through AppUtil's
     * display helper so that missing values still show something.
     */
    private void displayTicket(Ticket ticket) {
        if (ticket != null && ticket.getContent() != null) {
            TicketContent ticketContent = ticket.getContent();
            mTicketTypeView.setText(ticketContent.getTicket_type_name());
            mTicketContentView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getContent()));
            mTicketIdView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getTicket_id()));
            mLocationNameView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getLocation_name()));
            mLocationAddressView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getLocation_full_address()));
            mTicketStatusView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getStatus_label()));
            mTicketAssignPersonView.setText(AppUtil.handleEmployeeName(ticketContent.getTicket_assigned_person()));
            mTicketLevelView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getTicket_level()));
            mTicketParentTicketIdView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getParent_ticket_id()));

            // Runs before the rest so the menu buttons, note field and attachment button match the
            // ticket's permissions as soon as the view appears.
            setMyActions();

            // A null deadline, the literal text "null" and blank text all count as missing and go
            // to the display helper. Anything else is treated as a server date-time and
            // reformatted for reading.
            if (ticketContent.getDeadline() != null && !ticketContent.getDeadline().trim().equals("null") && !ticketContent.getDeadline().trim().equals("") && !ticketContent.getDeadline().trim().isEmpty()) {
                String readableDateFormat = AppUtil.parseServerDateTimeToReadableFormat(ticketContent.getDeadline());
                mTicketDeadlineView.setText(readableDateFormat);
            } else {
                mTicketDeadlineView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticketContent.getDeadline()));
            }

            // The note is set only when it has text. A stored pending note from
            // displaySyncingTicket, which prepareDatabase calls next, can still replace it.
            if (ticketContent.getNote() != null && !ticketContent.getNote().isEmpty()) {
                mTicketNoteView.setText(ticketContent.getNote());
            }

            //update ticket state
            if (ticketStateDao != null) {
                try {
                    TicketState oldTicketState = new TicketState(ticketContent.getTicket_id(), AppConstant.STATUS_READ);
                    ticketStateDao.createOrUpdate(oldTicketState);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            //resources
            List<MyResource> resourceList = new ArrayList<>(ticketContent.getMyResources());
            if (resourceList.size() > 0) {
                for (MyResource resource : resourceList) {
                    if (resource.getObjectType().equals(MyResource.TYPE_FEEDBACK)) {
                        myResourceAdapter.addItem(resource);
                        if (naView_attachmentsView.getVisibility() == View.VISIBLE) {
                            naView_attachmentsView.setVisibility(View.GONE);
                        }
                    } else if(resource.getObjectType().equals(MyResource.TYPE_FEEDBACK_CUSTOMER)) {
                        myCustomerResourceAdapter.addItem(resource);
                        if (naView_customerAttachmentsView.getVisibility() == View.VISIBLE) {
                            naView_customerAttachmentsView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            //services
            List<Service> serviceList = new ArrayList<>(ticketContent.getServices());
            if (serviceList.size() > 0) {
                serviceAdapter = new ServiceAdapter(serviceList, mContext);
                mServiceRecyclerView.setAdapter(serviceAdapter);
            }
        }
    }
    
    /**
     * Resets myActions and then parses the ticket's actions JSON; if the JSON fails to parse,
     * every permission reads as the MyActions defaults. Each menu button is added only when it is
     * allowed and missing, and removed only when it is present and not allowed, so refreshData can
     * call this again without adding a button twice.
     */
    private void setMyActions() {
        myActions = new MyActions();
        if (ticket != null && ticket.getContent() != null && ticket.getContent().getActions() != null) {
            try {
                System.out.println(ticket.getContent().getActions());
                JSONObject json = new JSONObject(ticket.getContent().getActions());
                myActions = MyActions.fromJSON(json);
                myAction_Ticket = ticket.getContent().getActions();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // -1 means no menu button is available
        int deadlineButtonPosition = -1;

        //Assign Ticket Button
        if (myActions.isAssignTicket() || myActions.isReturnTicket()) {
            deadlineButtonPosition += 1;

            if(floatingActionMenu.indexOfChild(assignTicketButton) <= -1) {
                floatingActionMenu.addMenuButton(assignTicketButton);
            }
        } else {
            if(floatingActionMenu.indexOfChild(assignTicketButton) > -1) {
                floatingActionMenu.removeMenuButton(assignTicketButton);
            }
        }

        //Finish Ticket Button
        if(myActions.isCompleteTicket()) {
            deadlineButtonPosition += 1;

            if(floatingActionMenu.indexOfChild(finishTicketButton) <= -1) {
                floatingActionMenu.addMenuButton(finishTicketButton);
            }
        } else {
            if(floatingActionMenu.indexOfChild(finishTicketButton) > -1) {
                floatingActionMenu.removeMenuButton(finishTicketButton);
            }
        }

        //Confirm Deadline Button
        if (myActions.isConfirmTicket()) {
            confirmDeadlineButton.show(false);
        } else {
            confirmDeadlineButton.hide(false);
        }

        //Update Ticket Button
        if (myActions.isUpdateTicket()) {
            deadlineButtonPosition += 1;

            if(floatingActionMenu.indexOfChild(updateTicketButton) <= -1) {
                floatingActionMenu.addMenuButton(updateTicketButton);
            }

            // The note can be edited only while update is allowed, because attemptUpdate is what
            // saves the note.
            mTicketNoteView.setEnabled(true);
        } else {
            if(floatingActionMenu.indexOfChild(updateTicketButton) > -1) {
                floatingActionMenu.removeMenuButton(updateTicketButton);
            }

            mTicketNoteView.setEnabled(false);
        }
        
        //attachment button
        if (myActions.isUploadFile()) {
            mChooseAttachmentsButton.setVisibility(View.VISIBLE);
        } else {
            mChooseAttachmentsButton.setVisibility(View.GONE);
        }
        
        // The whole menu is hidden when none of the three menu buttons were kept.
        if (deadlineButtonPosition == -1) {
            floatingActionMenu.hideMenu(false);
        } else {
            floatingActionMenu.showMenu(false);
        }
    }

    /**
     * Shared error alert for a file that could not be read and for a failed upload reported
     * through the progress broadcast.
     */
    private void alertFileError() {
        AlertDialogHandler.showAlert(mContext, mContext.getString(R.string.error_occurred_while_reading_file_please_try_again_or_try_another_file), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in onCreate before the context reference is
        // dropped.
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.isAdded()) {
            // The host activity is cast to TicketActivity, so a different host would throw
            // ClassCastException. mActivity stays null until this runs.
            this.mActivity = (TicketActivity) this.getActivity();
        }
    }

    //sync ticket image to database
    private SyncingTicket createTicketImage(Bitmap bitmap, int step, String captureDate, String oldImagePath, String createDate) {
        String strImage = ImageHandler.encodeBase64(bitmap);
        boolean completeTicket = false;
        Integer syncStep = AppConstant.STEP_ONE;
        if (step == 3) {
            syncStep = AppConstant.STEP_THREE;
            completeTicket = true;
        }

        // Location comes from the lat and lng fields, which getGpsLocationFromDB fills beforehand.
        SyncingTicket ticketImage = new SyncingTicket(ticket.getContent().getTicket_id(),
                strImage, "", lat, lng, captureDate, step,
                AppConstant.SYNC_TYPE_TICKET_IMAGE, AppConstant.STATUS_NOT_SYNC, oldImagePath, createDate, syncStep, isGpsFromDB, completeTicket);

        return ticketImage;
    }

    //save ticket image
    private void syncTicketImage(SyncingTicket ticketImage) {
        try {
            syncingTicketImages.add(ticketImage);
            syncingTicketDao.create(ticketImage);
            if (ticketImage.getImg_type() == 3) {
                showCompleteDialog();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //open image view
    private void viewCapturedImage(CustomImageView customImageView, int step, String captureDate) {
        // ImageActivity receives the image view's data, the step and the capture date, and its
        // result comes back under AppConstant.IMAGE_ACTIVITY_RESULT_CODE.
        Intent i = new Intent(getActivity(), ImageActivity.class);

        i.putExtra(AppConstant.IMAGE_BUNDLE, customImageView.getData());
        i.putExtra(AppConstant.IMAGE_FROM_BUNDLE, step);
        i.putExtra(AppConstant.IMAGE_CREATE_DATE, captureDate);

        startActivityForResult(i, AppConstant.IMAGE_ACTIVITY_RESULT_CODE);
    }

    /**
     * Closes the menu and, once setup is finished, builds an update row of type 3 carrying the
     * current note text, saves the user's attachments, then hands the row to savedData. Type 3 is
     * the same value displaySyncingTicket looks for when it restores a pending note.
     */
    private void attemptUpdate(boolean isAlertUser) {
        if (floatingActionMenu != null) {
            floatingActionMenu.close(true);
        }
        if (!isFirstRun) {
            if (floatingActionMenu != null) {
                floatingActionMenu.close(true);
            }
            String ticketNote = mTicketNoteView.getText().toString();

            SyncingTicket ticketUpdate = new SyncingTicket(ticket.getContent().getTicket_id(),
                    AppConstant.STATUS_UNREAD, 3,
                    ticket.getContent().getContent(),
                    ticket.getContent().getLocation_full_address(),
                    ticketNote,
                    AppConstant.SYNC_TYPE_TICKET_INFORMATION,
                    AppConstant.STATUS_NOT_SYNC, AppUtil.getFullCurrentDateTime(), AppConstant.STEP_TWO, false);

            //save resources to TicketContent
            if (myResourceAdapter != null && myResourceAdapter.getItemCount() > 0) {
                List<MyResource> myResources = myResourceAdapter.getItems();
                for (MyResource myItem : myResources) {
                    myItem.setTicketContent(ticket.getContent());
                    try {
                        myResourceDao.createOrUpdate(myItem);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            savedData(ticketUpdate, isAlertUser);
        }
    }

    private void attemptFinish() {
        // Asks for confirmation first, and finishing goes ahead only when the device uses
        // automatic time and time zone. Otherwise a settings alert offers to open the date
        // settings screen.
        AlertDialogHandler.showConfirmationDialog(mContext, mContext.getString(R.string.prompt_confirmation), mContext.getString(R.string.are_you_sure_you_want_to_finish_ticket)
                , mContext.getString(R.string.action_ok), mContext.getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //check time automatic
                        if(AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)){
                            // The capture time uses the server date-time format with Locale.US, so
                            // the digits do not depend on the device language.
                            String captureDate = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US).format(Calendar.getInstance().getTime());
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.simple);

                            // The order matters: the note update is queued first without a
                            // snackbar, then the location is refreshed, because createTicketImage
                            // reads lat and lng. The completion image is saved last, since saving
                            // it finishes the activity.
                            attemptUpdate(false);
                            getGpsLocationFromDB();
                            syncTicketImage(createTicketImage(bitmap, 3, captureDate, currentImagePath, AppUtil.getFullCurrentDateTime()));
                        } else {
                            AlertDialogHandler.showSettingAlert(mContext, mContext.getString(R.string.prompt_turn_on_automatic_time),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick
                                                (DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                        }
                                    });
                        }
                    }
                }, null);
    }

    /**
     * Inserts the row and then starts the delete service and the sync service with the user's
     * token. If the insert throws, no snackbar appears and neither service starts.
     */
    private void savedData(SyncingTicket ticketUpdate, boolean isAlertUser) {
        try {
            syncingTicketDao.create(ticketUpdate);
            if (isAlertUser) {
                // The snackbar is anchored on the no-action button, which only needs to be some
                // view inside this screen.
                SnackBarHandler.show(mNoActionOnTicketButton, getString(R.string.prompt_saved_success_and_sync_later), Toast.LENGTH_SHORT);
            }
            ServiceHandler.startDeleteTicketServiceMain(mContext, user.getAccess_token());
            ServiceHandler.startSyncingTicketService(mContext, user.getAccess_token());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    ///////////////////////////////////////
    //START PREPARING DATA
    ///////////////////////////////////////

    //prepare database
    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                syncingTicketDao = databaseHelper.getSyncingTicketDao();
                ticketStateDao = databaseHelper.getTicketStateDao();
                ticketContentDao = databaseHelper.getTicketContentDao();
                myResourceDao = databaseHelper.getMyResourceDao();
                displayTicket(ticket);
                ImageLoader.getInstance();

                // Runs after displayTicket so a note saved locally but not yet synced replaces the
                // note that came with the ticket.
                displaySyncingTicket();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Cleared even when a DAO lookup throws, so attemptUpdate is allowed to run after this.
        isFirstRun = false;
    }

    ///////////////////////////////////////
    //END PREPARING DATA
    ///////////////////////////////////////


    ///////////////////////////////////////////////
    //START BROADCASTING FUNCTION
    ///////////////////////////////////////////////

    private IntentFilter mIntentFilter;

    /**
     * A refresh broadcast carries a ticket id that refreshData checks against this ticket. A
     * progress broadcast switches the file picker according to its status. Any other action does
     * nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    String intentTicketId;
                    switch (action) {
                        case AppConstant.INTENT_FILTER_REFRESH_TICKET:
                            intentTicketId = intent.getStringExtra(AppConstant.INTENT_TICKET_ID);
                            refreshData(intentTicketId);
                            break;

                        case INTENT_FILTER_FILE_ATTACHMENT_PROGRESS:

                            String progressStatus = intent.getStringExtra(INTENT_FILE_ATTACHMENT_PROGRESS_STATUS);
                            switch (progressStatus) {
                                // START disables the picker and shows the progress bar. SUCCESS
                                // shows a toast and re-enables the picker. FAILURE re-enables the
                                // picker and shows the file error alert.
                                case FILE_ATTACHMENT_PROGRESS_START:
                                    toggleFilePicker(false);
                                    break;
                                case FILE_ATTACHMENT_PROGRESS_SUCCESS:
                                    Toast.makeText(mContext, mContext.getString(R.string.successfully_uploaded_file), Toast.LENGTH_SHORT).show();
                                    toggleFilePicker(true);
                                    break;
                                case FILE_ATTACHMENT_PROGRESS_FAILURE:
                                    
                                    toggleFilePicker(true);
                                    alertFileError();
                                    break;

                                default:
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                }

            }
        }
    };

    /**
     * Finds this ticket's pending information rows that have not been synced and copies the note
     * of each row of type 3 into the note field. When there are several, the last one in query
     * order stays on screen.
     */
    private void displaySyncingTicket() {
        try {
            List<SyncingTicket> syncingTicketList = syncingTicketDao.queryBuilder().where().eq("ticket_id", ticket.getContent().getTicket_id()).and()
                    .eq("sync_type", AppConstant.SYNC_TYPE_TICKET_INFORMATION).query();

            if (syncingTicketList.size() > 0) {
                for (SyncingTicket st : syncingTicketList) {
                    if (st.getTicket_update_type() == 3) {
                        mTicketNoteView.setText(st.getTicket_note());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the ticket id so other screens can hide the ticket, shows a long toast, and
     * closes the host activity when one is known.
     */
    private void showCompleteDialog() {
        //fill to ticket
        AppUtil.broadcastHideTicket(mContext, ticket.getContent().getTicket_id());

        Toast.makeText(mContext, R.string.prompt_ticket_complete, Toast.LENGTH_LONG).show();
        if(mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Uses the window token of the focused view. With no focused view, or a null activity, nothing
     * is hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Sends the user and ticket as parcelables. Starting through the activity's
     * startActivityFromFragment sends the result back to this fragment under the no-action request
     * code. mActivity must already be set by onActivityCreated.
     */
    private void showNoActionOnTicketActivity() {
        if (floatingActionMenu != null) {
            floatingActionMenu.close(true);
        }
        Intent intent = new Intent(mActivity, NoActionOnTicketActivity.class);
        intent.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, user);
        intent.putExtra(AppConstant.TICKET_BUNDLE, ticket);
        mActivity.startActivityFromFragment(this, intent, REQUEST_CODE_START_NO_ACTION_ON_TICKET_ACTIVITY);
    }

    /**
     * Lists images, Word, PowerPoint, Excel, plain text and PDF files. CATEGORY_OPENABLE limits
     * the pick to content that can be opened as a stream.
     */
    public void performFileSearch() {
        String[] mimeTypes =
                {"image/*",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                        "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                        "text/plain",
                        "application/pdf"
                };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // With one type the intent is set to it directly. With more, which is the case for this
        // eight-entry list, the type is set to match everything and EXTRA_MIME_TYPES narrows it.
        // An empty list would accept any file.
        if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else if (mimeTypes.length > 1){
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            intent.setType("*/*");
        }

        startActivityForResult(Intent.createChooser(intent, "ChooseFile"), REQUEST_CODE_READ_FILE);
    }

    /**
     * Enabling the picker hides the progress bar and disabling it shows the bar, so at most one of
     * the two is usable at any time.
     */
    private void toggleFilePicker(boolean isEnable) {
        if (isEnable) {
            mChooseAttachmentsButton.setEnabled(true);
            mAttachmentUploadProgressBar.setVisibility(View.GONE);
        } else {
            mChooseAttachmentsButton.setEnabled(false);
            mAttachmentUploadProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sent as a normal broadcast through the context and received by mReceiver, which runs its
     * onReceive on the main thread. This lets doInBackground ask for UI changes without touching
     * views from its own thread.
     */
    private void broadcastFileAttachmentProgress(String status) {
        Intent intent = new Intent();
        intent.setAction(INTENT_FILTER_FILE_ATTACHMENT_PROGRESS);
        intent.putExtra(INTENT_FILE_ATTACHMENT_PROGRESS_STATUS, status);
        mContext.sendBroadcast(intent);
    }

    /**
     * An inner class, so it reads the fragment's context, ticket, DAO, adapter and placeholder
     * view directly, and sends its progress through broadcastFileAttachmentProgress.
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
            // START goes out before the request so the picker is disabled for the whole upload.
            broadcastFileAttachmentProgress(FILE_ATTACHMENT_PROGRESS_START);
            jsonObject = WSRequest.requestUploadResource(myResource, accessToken, mContext);
            // Any non-null response counts as success here. The id check in onPostExecute decides
            // whether the resource is actually stored, and an answer without an id is a failure.
            return jsonObject != null;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mUploadTicketResourceTask = null;
            if (success) {
                try {
                    if(jsonObject != null && jsonObject.has("id")) {
                        Long resourceId = jsonObject.getLong("id");
                        String name = jsonObject.getString("name");
                        String title = jsonObject.getString("title");
                        String type = jsonObject.getString("type");
                        String extension = jsonObject.getString("extension");
                        String download = jsonObject.getString("download");
                        String thumbnail = null;
                        String medium = null;
                        String large = null;
                        if(jsonObject.has("sizes")) {
                            JSONObject jsonSizes = jsonObject.getJSONObject("sizes");
                            if(jsonSizes.has("thumbnail")) {
                                thumbnail = jsonSizes.getString("thumbnail");
                            }
                            
                            if (jsonSizes.has("medium")) {
                                medium = jsonSizes.getString("medium");
                            }
                            
                            if (jsonSizes.has("large")) {
                                large = jsonSizes.getString("large");
                            }
                        }

                        // The server's values replace the local ones, and the resource is marked
                        // as not local and linked to this ticket before it is stored.
                        myResource.setName(name);
                        myResource.setResourceId(resourceId);
                        myResource.setTitle(title);
                        myResource.setType(type);
                        myResource.setExtension(extension);
                        myResource.setURL(download);
                        myResource.setURL(download);
                        myResource.setThumbnail(thumbnail);
                        myResource.setMedium(medium);
                        myResource.setLarge(large);
                        myResource.setLocal(false);
                        myResource.setTicketContent(ticket.getContent());
                        
                        // Stored first, then shown in the user's list, which hides the empty
                        // placeholder if it was still visible.
                        myResourceDao.createOrUpdate(myResource);
                        myResourceAdapter.addItem(myResource);

                        if (naView_attachmentsView.getVisibility() == View.VISIBLE) {
                            naView_attachmentsView.setVisibility(View.GONE);
                        }
                        broadcastFileAttachmentProgress(FILE_ATTACHMENT_PROGRESS_SUCCESS);
                    } else {
                        broadcastFileAttachmentProgress(FILE_ATTACHMENT_PROGRESS_FAILURE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastFileAttachmentProgress(FILE_ATTACHMENT_PROGRESS_FAILURE);
                }
            } else {
                broadcastFileAttachmentProgress(FILE_ATTACHMENT_PROGRESS_FAILURE);
            }
        }

        @Override
        protected void onCancelled() {
            // Only the reference is cleared; this path sends no progress broadcast.
            mUploadTicketResourceTask = null;
        }
    }
    /**
     * Holds the upload task that is running, and is null when no upload is in progress.
     */
    private UploadTicketResourceTask mUploadTicketResourceTask;

    /**
     * Builds a new dialog from the layout each time it opens. It cannot be cancelled, so back
     * presses and outside taps do not close it; only the close button or a confirmed deadline
     * does.
     */
    private void showConfirmDeadlineDialog() {
        ViewGroup viewGroup = (ViewGroup) mainView.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_deadline, viewGroup, false);

        mConfirmDeadlineDateView = (EditText) dialogView.findViewById(R.id.confirmDeadlineDateView);
        // Must run before the click listener below can show mDatePickerDialog, because this call
        // creates it.
        initDatePicker(mConfirmDeadlineDateView);
        mConfirmDeadlineDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialog.show();
            }
        });
        mConfirmDeadlineNoteView = (EditText) dialogView.findViewById(R.id.confirmDeadlineNoteView);
        saveDeadlineButton = (Button) dialogView.findViewById(R.id.saveDeadlineButton);
        saveDeadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeadline();
            }
        });
        closeDeadlineButton = (Button) dialogView.findViewById(R.id.closeDeadlineButton);
        closeDeadlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeadlineDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        confirmDeadlineDialog = builder.create();
        confirmDeadlineDialog.setCancelable(false);
        confirmDeadlineDialog.show();
    }

    /**
     * The picker starts on the date stored in confirmDeadlineDate. Choosing a date writes year,
     * month and day back into it and shows it in the display format. The earliest date allowed is
     * the current time, so past days cannot be chosen.
     */
    private void initDatePicker(final EditText dateTextView) {
        try {
            if (confirmDeadlineDate == null) {
                confirmDeadlineDate = Calendar.getInstance();
            }

            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    confirmDeadlineDate.set(Calendar.YEAR, year);
                    confirmDeadlineDate.set(Calendar.MONTH, monthOfYear);
                    confirmDeadlineDate.set(Calendar.DATE, dayOfMonth);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstant.FORMAT_DISPLAY_DATE, Locale.US);
                    dateTextView.setText(simpleDateFormat.format(confirmDeadlineDate.getTime()));
                }
            };
            mDatePickerDialog = new DatePickerDialog(mContext, dateSetListener,
                    confirmDeadlineDate.get(Calendar.YEAR), confirmDeadlineDate.get(Calendar.MONTH), confirmDeadlineDate.get(Calendar.DATE));
            mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only check is that a date has been chosen. Both dialog buttons are disabled while the
     * request runs, so it cannot be sent twice or the dialog closed midway.
     */
    private void confirmDeadline() {
        String confirmDeadlineNote = mConfirmDeadlineNoteView.getText().toString();
        boolean isValid = true;
        if (mConfirmDeadlineDateView.getText().toString().trim().isEmpty()) {
            Toast.makeText(mContext, mContext.getString(R.string.choose_deadline_date), Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        if (isValid) {
            saveDeadlineButton.setEnabled(false);
            closeDeadlineButton.setEnabled(false);
            // The month field counts from 0, so 1 is added. Values are not zero-padded: month
            // index 2 and day 5 give "-3-5 00:00:00" after the year.
            final String deadline = confirmDeadlineDate.get(Calendar.YEAR) + "-" + (confirmDeadlineDate.get(Calendar.MONTH) + 1) + "-" + confirmDeadlineDate.get(Calendar.DATE) + " 00:00:00";
            confirmDeadlineTask = new ConfirmDeadlineTask(user.getAccess_token(), ticket.getContent().getTicket_id(), confirmDeadlineNote,
                    deadline, new ConfirmDeadlineTask.TaskListener() {
                @Override
                public void onPostExecute(JSONObject jsonObject) {
                    try {
                        if (jsonObject.has("success") && jsonObject.getInt("success") == 1) {
                            ticket.getContent().setDeadline(deadline);
                            // Without the content DAO the deadline is set only in memory and the
                            // dialog stays open.
                            if (ticketContentDao != null) {
                                ticketContentDao.createOrUpdate(ticket.getContent());
                                mTicketDeadlineView.setText(AppUtil.parseServerDateTimeToReadableFormat(deadline));
                                confirmDeadlineDialog.dismiss();
                                SnackBarHandler.showSuccess(floatingActionMenu, mContext.getString(R.string.deadline_confirmed), Snackbar.LENGTH_SHORT);

                                ServiceHandler.startGetTicketDetailService(mContext.getApplicationContext(), ticket.getContent().getTicket_id(), user.getAccess_token());
                            }

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.unable_to_confirm_deadline_please_try_again), Toast.LENGTH_LONG).show();
                            ServiceHandler.startGetTicketDetailService(mContext.getApplicationContext(), ticket.getContent().getTicket_id(), user.getAccess_token());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    saveDeadlineButton.setEnabled(true);
                    closeDeadlineButton.setEnabled(true);
                    confirmDeadlineTask = null;
                }

                @Override
                public void onCancelled() {
                    saveDeadlineButton.setEnabled(true);
                    closeDeadlineButton.setEnabled(true);
                    confirmDeadlineTask = null;
                }
            });

            confirmDeadlineTask.execute((Void) null);
        }
    }

    /**
     * Acts only when the broadcast's id matches this ticket, so a null id or another ticket's id
     * changes nothing. Only status, status label and actions are copied from the stored row, and
     * setMyActions then rebuilds the menu from the new actions.
     */
    private void refreshData(String ticketId) {
        try {
            if (ticket != null && ticketContentDao != null && 
                    ticket.getContent() != null && ticket.getContent().getTicket_id().equals(ticketId)) {
                TicketContent ticketContent = ticketContentDao.queryBuilder().where().eq("ticket_id", ticketId).queryForFirst();
                if (ticketContent != null) {
                    ticket.getContent().setStatus(ticketContent.getStatus());
                    ticket.getContent().setStatus_label(ticketContent.getStatus_label());
                    ticket.getContent().setActions(ticketContent.getActions());
                    mTicketStatusView.setText(AppUtil.handleNullOrEmptyDataForDisplay(ticket.getContent().getStatus_label()));
                    setMyActions();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////
    //END BROADCASTING FUNCTION
    ///////////////////////////////////////////////

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
