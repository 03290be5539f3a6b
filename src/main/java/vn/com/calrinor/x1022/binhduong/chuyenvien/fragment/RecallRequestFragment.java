/*
 * Collects a recall request for one ticket and queues it for upload. Reasons of request type 3 are
 * read from the local ORMLite database and shown as radio buttons. The chosen reason decides
 * whether a note or photos are required. Photos come from the camera, and only while automatic
 * time and a stored location are available. After validation and a confirmation dialog, the
 * request and each photo are written as DataSync rows, a sync service is started, and the host
 * activity finishes. onAttach must supply mContext before onCreateView, and onResume supplies the
 * connectivity manager used at completion.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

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
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Locale;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.ImageActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.custom_ui.CustomImageView;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.UnitConverter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ValidationHandler;

public class RecallRequestFragment extends Fragment {
    /**
     * Passed to startActivityForResult by the capture button and matched again in onActivityResult
     * to route the camera result.
     */
    private static final int REQUEST_CODE_CAPTURE_RECALL_IMAGE = 901;
    private TextView recallReasonImageLabelView;
    private RadioGroup recallReasonOptionView;
    private EditText recallReasonNoteView;
    private LinearLayout recallReasonImageView;
    private ImageButton recallReasonCaptureImageBtn;
    private LinearLayout recallReasonImageListView;
    /**
     * Static, so every instance of this fragment shares it; it is set in onResume and cleared in
     * onDetach.
     */
    private static ConnectivityManager mConnectivityManager;
    /**
     * Added to a reason id to form its radio button's view id, and subtracted when a radio is
     * checked; for example reason id 4 becomes view id 9260, and 9260 maps back to 4.
     */
    private static final int PREFIX_RECALL_REASON_OPTION_RADIO_ID = 9256;
    private Button saveBtn;
    private OnFragmentInteractionListener mListener;
    private Activity mActivity;
    /**
     * lat and lng keep 0 until a stored location is read; openCamera treats zero as having no
     * location, and createImage stamps these values into each photo record.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Set to true once getGpsLocationFromDB has copied a stored location into lat and lng.
     */
    private boolean isGpsFromDB = false;
    /**
     * Written by openCamera just before the camera starts and read in onActivityResult; it only
     * holds the most recent capture target.
     */
    String currentImagePath;
    private User user;
    private Context mContext;
    private Ticket ticket;
    Uri imageUri = null;
    /**
     * Keeps every thumbnail created, so recycleImageViews can free their bitmaps on detach or on a
     * reason change.
     */
    private ArrayList<CustomImageView> imageViews = new ArrayList<>();
    /**
     * Filled once by prepareDatabase; setSelectedTicketRequestReason searches it by id.
     */
    private List<TicketRequestReason> ticketRequestReasons = new ArrayList<>();
    /**
     * Photos waiting to be submitted; toggleReason replaces this with an empty list whenever a
     * reason is chosen.
     */
    private List<TicketRequestImage> ticketRequestImages = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private Dao<TicketRequestReason, Integer> ticketRequestReasonDao;
    /**
     * Stays null until a radio is checked, and saveTicketRequest refuses to continue while it is
     * null.
     */
    private TicketRequestReason selectedReason;
    private Dao<DataSync, Integer> dataSyncDao;
    String requestTypeLabel;

    /**
     * Packs the user and ticket into the arguments bundle as parcelables, so they survive the
     * fragment being recreated; onCreate reads them back.
     */
    public static RecallRequestFragment newInstance(User user, Ticket ticket) {
        RecallRequestFragment fragment = new RecallRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.ACCESS_TOKEN_BUNDLE, user);
        args.putParcelable(AppConstant.TICKET_BUNDLE, ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, user and ticket stay null; ticket is dereferenced later when
        // capturing and submitting.
        if (getArguments() != null) {
            user = getArguments().getParcelable(AppConstant.ACCESS_TOKEN_BUNDLE);
            ticket = getArguments().getParcelable(AppConstant.TICKET_BUNDLE);
        }
    }

    /**
     * Binds the form views, wires the capture, save and reason listeners, and then fills the
     * reason radios from the database.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recall_request, container, false);

        recallReasonImageLabelView = (TextView) view.findViewById(R.id.recall_reason_image_label_view);
        recallReasonOptionView = (RadioGroup) view.findViewById(R.id.recall_reason_option_view);
        recallReasonNoteView = (EditText) view.findViewById(R.id.recall_reason_note_view);
        recallReasonImageView = (LinearLayout) view.findViewById(R.id.recall_reason_image_view);
        recallReasonCaptureImageBtn = (ImageButton) view.findViewById(R.id.recall_reason_capture_image_btn);
        recallReasonImageListView = (LinearLayout) view.findViewById(R.id.recall_reason_image_list_view);
        saveBtn = (Button) view.findViewById(R.id.save_btn);

        recallReasonCaptureImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(REQUEST_CODE_CAPTURE_RECALL_IMAGE);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTicketRequest();
            }
        });

        // The listener is attached before prepareDatabase adds the radios; new radios are added
        // unchecked, so no reason is selected until the user taps one.
        recallReasonOptionView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the view id back into a reason id using the same offset that
                // displayNoReasonOptionRadio added.
                setSelectedTicketRequestReason(checkedId - PREFIX_RECALL_REASON_OPTION_RADIO_ID);
            }
        });

        // Needs mContext from onAttach and recallReasonOptionView bound above, because it adds a
        // radio button for each reason.
        prepareDatabase();

        requestTypeLabel = mContext.getString(R.string.request_recall);

        return view;
    }

    /**
     * Forwards to the listener only when one is set; onDetach clears it.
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
        this.mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        recycleImageViews(false);
        mConnectivityManager = null;
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the application context, so the static field keeps no reference to the activity.
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs three gates before the camera opens. Automatic time and automatic time zone must both
     * be on, or a dialog offers the date settings. A nonzero location must be stored, or a
     * snackbar asks for GPS. The output file must be created. Any exception on the way is written
     * to a file by AppUtil and printed.
     */
    public void openCamera(Integer requestCode) {
        if (AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)) {
            getGpsLocationFromDB();

            // Both coordinates must be nonzero, and zero is the initial value, so this holds only
            // after getGpsLocationFromDB has found a location at least once.
            if (lat != 0 && lng != 0) {
                Intent cameraIntent = null;

                File f = null;
                try {
                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output file is placed under the request directory and keyed by the
                    // ticket id.
                    f = AppUtil.getOutputCameraFile(AppConstant.DIR_T_REQUEST, ticket.getContent().getTicket_id(), mContext);

                    if (f != null) {
                        //check if returned a null object,build intent only when object is not null.
                        currentImagePath = f.getAbsolutePath();
                        // The content URI from FileProvider is passed as EXTRA_OUTPUT, so the
                        // camera writes the full image to that file; onActivityResult then reads
                        // the file at currentImagePath instead of the returned intent.
                        imageUri = FileProvider.getUriForFile(
                                mContext,
                                AppConstant.PROVIDER,
                                f);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // If no installed app handles image capture, nothing starts and no message
                        // is shown.
                        if (cameraIntent.resolveActivity(mContext.getPackageManager()) != null) {
                            startActivityForResult(cameraIntent, requestCode);
                        }
                    }
                } catch (Exception e) {
                    AppUtil.exceptionToFile(e, mContext);
                    e.printStackTrace();
                }
            } else {
                SnackBarHandler.show(saveBtn, getString(R.string.prompt_open_gps), Snackbar.LENGTH_LONG);
            }
        } else {
            AlertDialogHandler.showSettingAlert(
                    mContext,
                    mContext.getString(R.string.prompt_turn_on_automatic_time),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    });
        }
    }

    /**
     * When AppUtil returns no location, lat, lng and isGpsFromDB keep whatever values they already
     * had.
     */
    public void getGpsLocationFromDB() {
        LatLng gpsLocation = AppUtil.getLastKnownLocation(mContext);
        if (gpsLocation != null) {
            lat = gpsLocation.latitude;
            lng = gpsLocation.longitude;

            isGpsFromDB = true;
        }
    }

    /**
     * Only the capture code is handled here, and only on RESULT_OK; a cancelled capture adds
     * nothing. Automatic time is checked again. The saved file is decoded, a thumbnail is added to
     * the strip, and a TicketRequestImage is queued. Every other request code, including the
     * viewer's, goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_RECALL_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    if (AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)) {
                        // Locale.US keeps the digits and format stable whatever the device
                        // language; this timestamp is shown by the image viewer.
                        final String create_date = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US).format(Calendar.getInstance().getTime());

                        // Both fields are set only by a successful openCamera, so a stray result
                        // with no prepared file is ignored.
                        if (imageUri != null && currentImagePath != null) {
                            Bitmap bitmap = ImageHandler.handleBitmap(currentImagePath);
                            if (bitmap != null) {
                                // Square thumbnails of 150dp with a 5dp start margin; on a screen
                                // with density 2.0 this gives 300 px and 10 px.
                                int size = UnitConverter.dpToPx(150, mContext);
                                int marginStart = UnitConverter.dpToPx(5, mContext);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                                layoutParams.setMarginStart(marginStart);

                                final CustomImageView customImageView = new CustomImageView(mContext);
                                customImageView.setLayoutParams(layoutParams);
                                customImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                customImageView.setData(currentImagePath);
                                customImageView.setCreate_date(create_date);
                                customImageView.setFrom(AppConstant.IMAGE_FROM_CAMERA);

                                customImageView.setImageBitmap(bitmap);

                                // Listed before it is shown, so recycleImageViews can later
                                // release its bitmap.
                                imageViews.add(customImageView);

                                customImageView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        viewCapturedImage(customImageView, AppConstant.IMAGE_FROM_CAMERA, create_date);
                                    }
                                });

                                // Repeats the outer request code; only the recall case puts the
                                // view in the strip and records the image.
                                switch (requestCode) {
                                    case REQUEST_CODE_CAPTURE_RECALL_IMAGE: {
                                        recallReasonImageListView.addView(customImageView);
                                        // The stored record takes its capture time from
                                        // AppUtil.getFullCurrentDateTime, separate from the
                                        // create_date given to the viewer.
                                        ticketRequestImages.add(createImage(bitmap, currentImagePath, AppUtil.getFullCurrentDateTime()));
                                        break;
                                    }

                                }
                            }
                        }
                    } else {
                        AlertDialogHandler.showSettingAlert(
                                mContext,
                                mContext.getString(R.string.prompt_turn_on_automatic_time),
                                new DialogInterface.OnClickListener() {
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

    /**
     * Opens ImageActivity with the image path, its source and its date, and starts it for a
     * result; onActivityResult hands that result to super unless its code equals the capture code.
     */
    private void viewCapturedImage(final CustomImageView customImageView, int from, String create_date) {
        Intent intent = new Intent(mContext, ImageActivity.class);
        intent.putExtra(AppConstant.IMAGE_BUNDLE, customImageView.getData());
        intent.putExtra(AppConstant.IMAGE_FROM_BUNDLE, from);
        intent.putExtra(AppConstant.IMAGE_CREATE_DATE, create_date);
        startActivityForResult(intent, AppConstant.IMAGE_ACTIVITY_RESULT_CODE);
    }

    /**
     * Adds one radio per reason, and a null or empty list adds none. Each view id is the offset
     * plus the reason id, so two reasons with the same id would give two radios with the same view
     * id.
     */
    private void displayNoReasonOptionRadio(List<TicketRequestReason> list) {
        if (list != null && list.size() > 0) {

            for (TicketRequestReason ticketRequestReason : list) {
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(ticketRequestReason.getName());
                radioButton.setId(PREFIX_RECALL_REASON_OPTION_RADIO_ID + ticketRequestReason.getId_ticket_request_reason());

                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                recallReasonOptionView.addView(radioButton, layoutParams);
            }

        }
    }

    /**
     * Filters on id_ticket_request_type 3, the same type code that showConfirmationDialog puts in
     * the TicketRequest. If the query fails, the empty list is returned and no radios appear.
     */
    private List<TicketRequestReason> loadTicketRequestReasons() {
        List<TicketRequestReason> list = new ArrayList<>();
        try {
            list = ticketRequestReasonDao.queryBuilder().where().eq("id_ticket_request_type", 3).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void prepareDatabase() {
        // The helper is obtained only once; later calls reuse it and fetch the DAOs again.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }

        try {
            if (databaseHelper != null) {

                ticketRequestReasonDao = databaseHelper.getTicketRequestReasonDao();
                dataSyncDao = databaseHelper.getDataSyncDao();

                // If either DAO getter throws, this line is skipped and ticketRequestReasons keeps
                // its earlier value.
                ticketRequestReasons = loadTicketRequestReasons();
                displayNoReasonOptionRadio(ticketRequestReasons);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Embeds the bitmap as a Base64 string next to the file path, the current lat and lng, and the
     * capture time; the first argument is null and the type label is fixed.
     */
    private TicketRequestImage createImage(Bitmap bitmap, String filePath, String capturedDate) {
        String strBase64 = ImageHandler.encodeBase64(bitmap);

        TicketRequestImage image = new TicketRequestImage(
                null,
                filePath,
                strBase64,
                "FEEDBACK_REQUEST",
                lat,
                lng,
                capturedDate
        );

        return image;
    }

    /**
     * Validates the form, focuses the view with the problem, and opens the confirmation dialog
     * only when there is no error.
     */
    private void saveTicketRequest() {
        recallReasonNoteView.setError(null); // Reset errors.

        String note = recallReasonNoteView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Without a reason only the selection error is shown, since the note and image rules come
        // from the reason.
        if (selectedReason != null) {

            // Whether the note is required is decided by the reason's own flag, passed to
            // ValidationHandler.
            if (!ValidationHandler.isStringValid(note, selectedReason.getIs_note_required())) {
                recallReasonNoteView.setError(mContext.getString(R.string.input_required));
                focusView = recallReasonNoteView;
                cancel = true;
            }

            // Images are enforced only when the flag is exactly 1. Because this check runs after
            // the note check, a missing image takes focus even when the note is also invalid.
            if (selectedReason.getIs_image_required() == 1 && ticketRequestImages.size() <= 0) {
                cancel = true;
                focusView = recallReasonImageView;
                SnackBarHandler.showError(saveBtn, mContext.getString(R.string.image_required_for_selected_reason), Snackbar.LENGTH_SHORT);
            }
        } else {
            focusView = recallReasonOptionView;
            cancel = true;
            SnackBarHandler.showError(saveBtn, mContext.getString(R.string.please_select_reason), Snackbar.LENGTH_SHORT);
        }

        // focusView is set on every branch that sets cancel, so requestFocus has a target.
        if (cancel) {
            // There was an error; don't attempt to save and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else showConfirmationDialog();
    }

    /**
     * Changes the form to match the chosen reason. An image flag of 0 hides the photo section, 1
     * shows it labelled as required, and any other value shows it without the required label. The
     * note hint is changed only when the note field sits directly inside a TextInputLayout.
     * Choosing a reason drops any photos already captured.
     */
    private void toggleReason() {
        if (selectedReason != null) {

            String image = mContext.getString(R.string.image);
            if (selectedReason.getIs_image_required() == 0) {
                recallReasonImageLabelView.setText(image);
                recallReasonImageView.setVisibility(View.GONE);

            } else {
                if (selectedReason.getIs_image_required() == 1)
                    image += " " + mContext.getString(R.string.required);
                recallReasonImageLabelView.setText(image);
                recallReasonImageView.setVisibility(View.VISIBLE);
            }

            if (recallReasonNoteView.getParent() != null && recallReasonNoteView.getParent() instanceof TextInputLayout) {
                TextInputLayout noteTextInputLayout = (TextInputLayout) recallReasonNoteView.getParent();
                String note = mContext.getString(R.string.note);
                if (selectedReason.getIs_note_required()) {
                    note += " " + mContext.getString(R.string.required);
                }

                noteTextInputLayout.setHint(note);
            }

            // Replaced with a new list instead of cleared, and recycleImageViews(true) then
            // removes and frees the old thumbnails.
            ticketRequestImages = new ArrayList<>();

            recycleImageViews(true);
        }
    }

    /**
     * Linear search by reason id; if nothing matches, selectedReason and the form stay as they
     * were.
     */
    private void setSelectedTicketRequestReason(Integer ticket_request_reason_id) {
        for (int i = 0; i < ticketRequestReasons.size(); i++) {
            Integer id = ticketRequestReasons.get(i).getId_ticket_request_reason();
            if (ticket_request_reason_id.equals(id)) {
                selectedReason = ticketRequestReasons.get(i);
                toggleReason();
                break;
            }
        }
    }

    /**
     * Returns the same object it was given, so any id the DAO assigns on create can be read by the
     * caller. If the DAO is missing or the insert fails, the object comes back unsaved.
     */
    private DataSync saveDataSync(DataSync dataSync) {
        if (dataSyncDao != null) {
            try {
                dataSyncDao.create(dataSync);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return dataSync;
    }

    /**
     * Adds a check-connection hint when offline, using the manager set in onResume. It then
     * broadcasts that the ticket should be hidden and exited, and the dialog's button finishes the
     * host activity.
     */
    private void showCompletionDialog() {
        String requestType = mContext.getString(R.string.request_recall);

        String prompt = "";
        if (!ConnectionHandler.isConnected(mConnectivityManager)) {
            prompt = mContext.getString(R.string.prompt_check_connection);
        }

        AppUtil.broadcastHideTicket(mContext, ticket.getContent().getTicket_id());
        AppUtil.broadcastExitTicket(mContext, ticket.getContent().getTicket_id());

        AlertDialogHandler.showAlert(
                mContext,
                mContext.getString(
                        R.string.you_have_completed_creating_a_ticket_request_this_information_will_be_sent_to_server_please_wait,
                        requestType,
                        prompt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mActivity != null)
                            mActivity.finish();
                    }
                });
    }

    /**
     * Each thumbnail's drawable is read as a BitmapDrawable, which is how onActivityResult set it
     * through setImageBitmap. A bitmap that is already recycled is skipped, and its listener and
     * drawable are left as they are. Views are taken out of the strip only when removeImageViews
     * is true.
     */
    private void recycleImageViews(boolean removeImageViews) {
        if (imageViews.size() > 0) {
            for (CustomImageView imageView : imageViews) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    imageView.setOnClickListener(null);
                    imageView.setImageBitmap(null);
                }

                if (removeImageViews)
                    recallReasonImageListView.removeView(imageView);
            }
        }
    }

    /**
     * On Send, saves the request row first, then one image row for each queued photo, then starts
     * syncing and shows the completion dialog; Cancel passes null and does nothing.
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
                        // The note is read again here, so it reflects the text at the moment Send
                        // is tapped.
                        String note = recallReasonNoteView.getText().toString();

                        // Type 3 matches the filter used in loadTicketRequestReasons.
                        // Integer.valueOf throws NumberFormatException if the ticket id is not
                        // numeric.
                        TicketRequest ticketRequest = new TicketRequest(
                                3,
                                selectedReason.getId_ticket_request_reason(),
                                Integer.valueOf(ticket.getContent().getTicket_id()),
                                note,
                                AppUtil.getFullCurrentDateTime());
                        String json = TicketRequest.toJSON(ticketRequest);
                        DataSync ticketRequestDataSync = new DataSync(
                                Integer.valueOf(ticket.getContent().getTicket_id()),
                                "TICKET",
                                null,
                                json,
                                "TICKET_REQUEST",
                                "SYNC_TICKET_REQUEST",
                                MainListFragment.mBroadcastRemoveTicketId,
                                true,
                                false,
                                null
                        );
                        ticketRequestDataSync = saveDataSync(ticketRequestDataSync);

                        if (ticketRequestImages.size() > 0) {
                            for (TicketRequestImage ticketRequestImage : ticketRequestImages) {

                                json = TicketRequestImage.toJSON(ticketRequestImage);
                                // The last argument is the request row's id, which links each
                                // image row to its parent; if saving the request failed, that id
                                // is whatever the unsaved object holds.
                                DataSync imageDataSync = new DataSync(
                                        Integer.valueOf(ticket.getContent().getTicket_id()),
                                        "TICKET",
                                        null,
                                        json,
                                        "TICKET_REQUEST_IMAGE",
                                        "SYNC_TICKET_REQUEST_IMAGE",
                                        MainListFragment.mBroadcastRemoveTicketId,
                                        true,
                                        false,
                                        ticketRequestDataSync.getId()
                                );
                                saveDataSync(imageDataSync);

                            }
                        }

                        // Without a user no sync is started, and the rows stay saved locally.
                        if (user != null) {
                            ServiceHandler.startSyncingTicketService(mContext, user.getAccess_token());
                        }

                        showCompletionDialog();
                    }
                },
                null);
    }
}
