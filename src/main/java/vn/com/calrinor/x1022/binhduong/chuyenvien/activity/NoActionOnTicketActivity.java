/*
 * Lets the user record why no action was taken on a ticket: pick a reason, add a note and
 * optionally photos, then queue it all for upload. Reasons of the no-action type are read from the
 * local ORMLite database and shown as radio buttons. Picking one reshapes the note and image
 * fields and discards earlier photos. Camera captures become thumbnails plus Base64-encoded,
 * geotagged TicketRequestImage objects held in memory. On save the form is validated, a
 * confirmation dialog writes one DataSync row for the request and one per image linked to it, the
 * sync service starts, and a completion alert closes the screen.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.custom_ui.CustomImageView;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.UnitConverter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ValidationHandler;

public class NoActionOnTicketActivity extends AppCompatActivity {

    /**
     * onActivityResult matches this code to treat a result as a captured reason photo; any other
     * code, including the image viewer's, goes to the superclass.
     */
    private static final int REQUEST_CODE_CAPTURE_NO_ACTION_IMAGE = 980;
    /**
     * Added to each reason id to form its radio button's view id, and subtracted again in the
     * checked-change listener; e.g. reason id 3 becomes view id 9763, which maps back to 3.
     */
    private static final int PREFIX_NO_ACTION_REASON_OPTION_RADIO_ID = 9760;

    private RadioGroup noActionReasonOptionView;
    private EditText noActionReasonNoteView;
    private LinearLayout noActionReasonImageView;
    private ImageButton noActionReasonCaptureImageBtn;
    private LinearLayout noActionReasonImageListView;
    private TextView noActionReasonImageLabelView;
    private Button saveBtn;

    private DatabaseHelper databaseHelper;
    private Dao<DataSync, Integer> dataSyncDao;
    private Dao<TicketRequestReason, Integer> ticketRequestReasonDao;

    /**
     * Static, so shared by every instance; set in onCreate, read in showCompletionDialog to decide
     * whether to add the check-connection prompt, and nulled in onDestroy.
     */
    private static ConnectivityManager mConnectivityManager;

    private Context mContext;

    private User user;
    private Ticket ticket;

    /**
     * Both are set by openCamera before the camera starts and read in onActivityResult, because
     * the photo is written to currentImagePath rather than returned in the result intent.
     */
    Uri imageUri = null;
    /**
     * Zero means no location yet; openCamera refuses to capture while either is zero, and
     * createImage stamps the current values onto each image.
     */
    private double lat = 0, lng = 0;
    private boolean isGpsFromDB = false;
    String currentImagePath;

    /**
     * Null until a radio is checked; saveTicketRequest rejects the form while it is null.
     */
    private TicketRequestReason selectedReason;
    /**
     * Kept so the thumbnails' bitmaps can be recycled when the reason changes and when the
     * activity is destroyed.
     */
    private ArrayList<CustomImageView> imageViews = new ArrayList<>();
    private List<TicketRequestReason> ticketRequestReasons = new ArrayList<>();
    /**
     * Images waiting for submission; each becomes its own DataSync row on confirm, and
     * toggleReason replaces the list with an empty one.
     */
    private List<TicketRequestImage> ticketRequestImages = new ArrayList<>();

    String requestTypeLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_action_on_ticket);

        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            // user is only used for its access token when starting the sync service; ticket
            // supplies the ticket id for file names, broadcasts and stored rows.
            user = getIntent().getParcelableExtra(AppConstant.ACCESS_TOKEN_BUNDLE);
            ticket = getIntent().getParcelableExtra(AppConstant.TICKET_BUNDLE);
        }

        mContext = this;
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        noActionReasonOptionView = findViewById(R.id.no_action_reason_option_view);
        noActionReasonNoteView = findViewById(R.id.no_action_reason_note_view);
        noActionReasonImageView = findViewById(R.id.no_action_reason_image_view);
        noActionReasonCaptureImageBtn = findViewById(R.id.no_action_reason_capture_image_btn);
        noActionReasonImageListView = findViewById(R.id.no_action_reason_image_list_view);
        noActionReasonImageLabelView = findViewById(R.id.no_action_reason_image_label_view);
        saveBtn = findViewById(R.id.save_btn);

        noActionReasonCaptureImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera(REQUEST_CODE_CAPTURE_NO_ACTION_IMAGE);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTicketRequest();
            }
        });

        noActionReasonOptionView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Subtracting the prefix recovers the reason id; when the group is cleared the id
                // is -1, giving -9761, which matches no reason and leaves the selection as it was.
                setSelectedTicketRequestReason(i - PREFIX_NO_ACTION_REASON_OPTION_RADIO_ID);
            }
        });

        // Runs after the views are bound because it adds radio buttons to
        // noActionReasonOptionView.
        prepareDatabase();

        requestTypeLabel = mContext.getString(R.string.no_action_on_ticket);

    }

    /**
     * Starts the system camera only when both automatic time and automatic time zone are on and a
     * non-zero location is known; otherwise it offers the date settings screen or shows a GPS
     * snackbar. The output file is created in the ticket's request directory and shared through
     * the FileProvider, and nothing launches if no app can handle the capture intent.
     */
    public void openCamera(Integer REQUEST_CODE) {

        if (AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)) {

            // A null location leaves lat and lng unchanged, so coordinates from an earlier capture
            // still pass the check below.
            getGpsLocationFromDB();

            if (lat != 0 && lng != 0) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = AppUtil.getOutputCameraFile(AppConstant.DIR_T_REQUEST, ticket.getContent().getTicket_id(), mContext);
                    if (photoFile != null) {
                        currentImagePath = photoFile.getAbsolutePath();
                        imageUri = FileProvider.getUriForFile(mContext, AppConstant.PROVIDER, photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while creating the file or URI is written to the log file and
                    // the capture is skipped without a message to the user.
                    AppUtil.exceptionToFile(e, mContext);
                    e.printStackTrace();
                }
            } else {
                SnackBarHandler.show(saveBtn, getString(R.string.prompt_open_gps), Snackbar.LENGTH_LONG);
            }

        } else {
            AlertDialogHandler.showSettingAlert(mContext, mContext.getString(R.string.prompt_turn_on_automatic_time), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                }
            });
        }
    }

    /**
     * Copies the last known location into lat and lng and sets isGpsFromDB; when none is available
     * the fields keep their previous values.
     */
    public void getGpsLocationFromDB() {

        LatLng latlng = AppUtil.getLastKnownLocation(mContext);
        if (latlng != null) {
            lat = latlng.latitude;
            lng = latlng.longitude;
            isGpsFromDB = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_NO_ACTION_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    if (AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)) {
                        // This server-format timestamp goes on the thumbnail and is passed to the
                        // image viewer; the stored TicketRequestImage gets its own value from
                        // AppUtil.getFullCurrentDateTime.
                        SimpleDateFormat sdf = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US);
                        Date d = Calendar.getInstance().getTime();
                        final String create_date = sdf.format(d);

                        if (imageUri != null) {
                            if (currentImagePath != null) {
                                // If handleBitmap returns null, neither a thumbnail nor a pending
                                // image is added.
                                Bitmap bitmap = ImageHandler.handleBitmap(currentImagePath);

                                if (bitmap != null) {

                                    // Thumbnails are 150 dp squares with a 5 dp start margin,
                                    // converted to pixels for this device.
                                    int viewSize = UnitConverter.dpToPx(150, mContext);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewSize, viewSize);
                                    params.setMarginStart(UnitConverter.dpToPx(5, mContext));

                                    final CustomImageView customImageView = new CustomImageView(this);
                                    customImageView.setLayoutParams(params);
                                    customImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    customImageView.setData(currentImagePath);
                                    customImageView.setCreate_date(create_date);
                                    // IMAGE_FROM_CAMERA is passed again as "from" when the image is
                                    // opened in viewCapturedImage.
                                    customImageView.setFrom(AppConstant.IMAGE_FROM_CAMERA);
                                    customImageView.setImageBitmap(bitmap);
                                    // Tracked as soon as it is built so recycleImageViews can
                                    // later free its bitmap.
                                    imageViews.add(customImageView);

                                    customImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            viewCapturedImage(customImageView, AppConstant.IMAGE_FROM_CAMERA, create_date);
                                        }
                                    });

                                    // The inner switch repeats the outer request code, so this
                                    // branch runs for every accepted capture; the thumbnail and
                                    // its TicketRequestImage are added together, which keeps the
                                    // two lists the same length.
                                    switch (requestCode) {
                                        case REQUEST_CODE_CAPTURE_NO_ACTION_IMAGE:
                                            noActionReasonImageListView.addView(customImageView);
                                            ticketRequestImages.add(createImage(bitmap, currentImagePath, AppUtil.getFullCurrentDateTime()));
                                            break;
                                    }
                                }
                            }
                        }

                    } else {
                        AlertDialogHandler.showSettingAlert(mContext, mContext.getString(R.string.prompt_turn_on_automatic_time), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            }
                        });
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void viewCapturedImage(CustomImageView customImageView, int from, String create_date) {
        // Opens the image by its file path; the request code used here has no case in
        // onActivityResult, so its result goes to the superclass.
        Intent imageActivity = new Intent(this, ImageActivity.class);
        imageActivity.putExtra(AppConstant.IMAGE_BUNDLE, customImageView.getData());
        imageActivity.putExtra(AppConstant.IMAGE_FROM_BUNDLE, from);
        imageActivity.putExtra(AppConstant.IMAGE_CREATE_DATE, create_date);
        startActivityForResult(imageActivity, AppConstant.IMAGE_ACTIVITY_RESULT_CODE);
    }

    private void displayNoReasonOptionRadio(List<TicketRequestReason> ticketRequestReasons) {
        // A null or empty list adds no buttons, so no reason can be selected and saveTicketRequest
        // will always stop at the select-reason error.
        if (ticketRequestReasons != null && ticketRequestReasons.size() > 0) {
            for (TicketRequestReason reason : ticketRequestReasons) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(reason.getName());
                radioButton.setId(reason.getId_ticket_request_reason() + PREFIX_NO_ACTION_REASON_OPTION_RADIO_ID);
                RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                noActionReasonOptionView.addView(radioButton, radioButtonParams);
            }
        }
    }

    /**
     * Returns only reasons whose id_ticket_request_type is the no-action type; on SQLException the
     * empty list created first is returned, so the screen shows no options.
     */
    private List<TicketRequestReason> loadTicketRequestReasons() {
        List<TicketRequestReason> results = new ArrayList<>();
        try {
            results = this.ticketRequestReasonDao.queryBuilder().where().eq("id_ticket_request_type", TicketRequest.TYPE_NO_ACTION_ON_TICKET).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    private void prepareDatabase() {
        // The helper obtained here is released in onDestroy through
        // OpenHelperManager.releaseHelper, which keeps acquire and release paired.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                ticketRequestReasonDao = databaseHelper.getTicketRequestReasonDao();
                dataSyncDao = databaseHelper.getDataSyncDao();

                // The loaded list is kept in the field because setSelectedTicketRequestReason
                // searches it to map a checked radio back to a reason.
                ticketRequestReasons = loadTicketRequestReasons();
                displayNoReasonOptionRadio(ticketRequestReasons);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the bitmap as Base64 and records lat and lng as they were read in openCamera before
     * this capture; no location is fetched here.
     */
    private TicketRequestImage createImage(Bitmap bitmap, String currentImagePath, String create_date) {
        String encodedImage = ImageHandler.encodeBase64(bitmap);
        return new TicketRequestImage(null, currentImagePath, encodedImage, TicketRequestImage.TYPE_TICKET_REQUEST,
                lat, lng, create_date);
    }

    /**
     * Checks run in order and the last failing one chooses the focus: if a reason requires both
     * note and image and neither is given, the note field gets its error but focus goes to the
     * image section with a snackbar. Nothing is stored here; only a fully valid form opens the
     * confirmation dialog.
     */
    private void saveTicketRequest() {

        noActionReasonNoteView.setError(null);

        boolean cancel = false;
        View focusView = null;

        String note = noActionReasonNoteView.getText().toString();

        if (selectedReason != null) {
            // The reason's note-required flag is passed in, so whether an empty note fails depends
            // on the selected reason.
            if (!ValidationHandler.isStringValid(note, selectedReason.getIs_note_required())) {
                cancel = true;
                focusView = noActionReasonNoteView;
                noActionReasonNoteView.setError(mContext.getString(R.string.input_required));
            }

            // Only the value 1 enforces an image; other non-zero values show the image section in
            // toggleReason but leave it optional.
            if (selectedReason.getIs_image_required() == 1 && ticketRequestImages.size() <= 0) {
                cancel = true;
                focusView = noActionReasonImageView;
                SnackBarHandler.showError(saveBtn, mContext.getString(R.string.image_required_for_selected_reason), Snackbar.LENGTH_SHORT);
            }

        } else {
            cancel = true;
            focusView = noActionReasonOptionView;
            SnackBarHandler.showError(saveBtn, mContext.getString(R.string.please_select_reason), Snackbar.LENGTH_SHORT);
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showConfirmationDialog();
        }
    }

    /**
     * Adapts the form to selectedReason: is_image_required 0 hides the image section, 1 shows it
     * labelled required, and any other value shows it with the plain label. The note hint gets the
     * required suffix only when the reason needs a note and the note field's direct parent is a
     * TextInputLayout.
     */
    private void toggleReason() {
        if (selectedReason != null) {
            String imageLabel = mContext.getString(R.string.image);
            if (selectedReason.getIs_image_required() != 0) {
                if (selectedReason.getIs_image_required() == 1) {
                    imageLabel += " " + mContext.getString(R.string.required);
                }
                noActionReasonImageLabelView.setText(imageLabel);
                noActionReasonImageView.setVisibility(View.VISIBLE);
            } else {
                noActionReasonImageLabelView.setText(imageLabel);
                noActionReasonImageView.setVisibility(View.GONE);
            }

            if (noActionReasonNoteView.getParent() != null && noActionReasonNoteView.getParent() instanceof TextInputLayout) {
                TextInputLayout noteViewParent = (TextInputLayout) noActionReasonNoteView.getParent();
                String noteLabel = mContext.getString(R.string.note);

                if (selectedReason.getIs_note_required()) {
                    noteLabel += " " + mContext.getString(R.string.required);
                    noteViewParent.setHint(noteLabel);
                } else {
                    noteViewParent.setHint(noteLabel);
                }
            }

            // clean invalid image array
            ticketRequestImages = new ArrayList<>();
            // true both recycles the thumbnails' bitmaps and removes the views from the image list
            // layout.
            recycleImageViews(true);
        }
    }

    /**
     * Linear search by id: the first matching reason becomes selectedReason and the form is
     * refreshed; an id with no match changes nothing.
     */
    private void setSelectedTicketRequestReason(Integer id_ticket_request_reason) {
        for (int i = 0; i < ticketRequestReasons.size(); i++) {
            if (id_ticket_request_reason.equals(ticketRequestReasons.get(i).getId_ticket_request_reason())) {
                selectedReason = ticketRequestReasons.get(i);
                toggleReason();
                break;
            }
        }
    }

    /**
     * Returns the object it was given whether or not the insert succeeded; with no DAO, or on
     * SQLException, the row is simply not stored.
     */
    private DataSync saveDataSync(DataSync dataSync) {
        if (this.dataSyncDao != null) {
            try {
                this.dataSyncDao.create(dataSync);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return dataSync;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // false frees the bitmaps but leaves the views in place, since the whole layout is being
        // torn down.
        recycleImageViews(false);

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
        // The field is static, so without this it would keep its value after this activity is
        // gone.
        mConnectivityManager = null;
        mContext = null;
    }

    /**
     * Builds the message from the request type name plus, only when offline, a check-connection
     * prompt (otherwise an empty string). It broadcasts the hide and exit events for this ticket
     * before showing the alert, and closes the screen when the alert's button is pressed.
     */
    private void showCompletionDialog() {

        String requestTypeName = mContext.getString(R.string.no_action_on_ticket);
        String pleaseCheckConnection = "";
        if (!ConnectionHandler.isConnected(mConnectivityManager)) {
            pleaseCheckConnection = mContext.getString(R.string.prompt_check_connection);
        }

        AppUtil.broadcastHideTicket(mContext, ticket.getContent().getTicket_id());
        AppUtil.broadcastExitTicket(mContext, ticket.getContent().getTicket_id());

        AlertDialogHandler.showAlert(mContext, mContext.getString(R.string.you_have_completed_creating_a_ticket_request_this_information_will_be_sent_to_server_please_wait, requestTypeName, pleaseCheckConnection), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Frees each thumbnail's bitmap once, also clearing its click listener and image; when
     * doRemove is true the view is taken out of the image list layout.
     */
    private void recycleImageViews(boolean doRemove) {
        if (imageViews.size() > 0) {
            for (CustomImageView imageView : imageViews) {

                // The cast relies on the drawable being a BitmapDrawable, as set by setImageBitmap
                // in onActivityResult.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    imageView.setOnClickListener(null);
                    imageView.setImageBitmap(null);
                }

                if (doRemove) {
                    noActionReasonImageListView.removeView(imageView);
                }
            }
        }
    }

    /**
     * Asks for confirmation using the request type label; only the send button builds and stores
     * anything, and cancel does nothing.
     */
    private void showConfirmationDialog() {
        AlertDialogHandler.showConfirmationDialog(
                mContext,
                mContext.getString(R.string.prompt_confirmation),
                mContext.getString(R.string.are_you_sure_you_want_to_submit_this_request, requestTypeLabel),
                mContext.getString(R.string.send),
                mContext.getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String note = noActionReasonNoteView.getText().toString();

                        // The request row is stored first because its saved object is needed as
                        // the parent link for every image row.
                        TicketRequest ticketRequest = new TicketRequest(TicketRequest.TYPE_NO_ACTION_ON_TICKET, selectedReason.getId_ticket_request_reason(), Integer.valueOf(ticket.getContent().getTicket_id()), note, AppUtil.getFullCurrentDateTime());
                        String requestInJson = TicketRequest.toJSON(ticketRequest);
                        DataSync dataSync = new DataSync(Integer.valueOf(ticket.getContent().getTicket_id()), "TICKET", null, requestInJson, "TICKET_REQUEST", "SYNC_TICKET_REQUEST", MainListFragment.mBroadcastRemoveTicketId, true, false, null);
                        DataSync savedDataSync = saveDataSync(dataSync);

                        if (ticketRequestImages.size() > 0) {
                            for (TicketRequestImage ticketRequestImage : ticketRequestImages) {
                                requestInJson = TicketRequestImage.toJSON(ticketRequestImage);
                                // Each image gets its own row, with the request row's id as the
                                // last argument linking it to that request.
                                dataSync = new DataSync(Integer.valueOf(ticket.getContent().getTicket_id()), "TICKET", null, requestInJson, "TICKET_REQUEST_IMAGE", "SYNC_TICKET_REQUEST_IMAGE", MainListFragment.mBroadcastRemoveTicketId, true, false, savedDataSync.getId());
                                saveDataSync(dataSync);
                            }
                        }

                        // Without a user the rows are still stored, but no sync service is started
                        // from here.
                        if (user != null) {
                            ServiceHandler.startSyncingTicketService(mContext, user.getAccess_token());
                        }
                        // Runs whether or not the inserts above succeeded, since saveDataSync
                        // reports no failure.
                        showCompletionDialog();
                    }
                }, null);
    }
}
