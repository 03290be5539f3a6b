/*
 * Lets a user build a supply request for one ticket by choosing supplies and taking one
 * location-stamped photo per supply, then queues the request for upload. newInstance packs the
 * user and ticket into arguments, and onCreate reads them back. onCreateView builds the list, the
 * search field and the source radio group, then prepareDatabase loads the organization's supplies
 * and decides whether a source must be picked. onResume wires the row buttons, and the camera
 * result comes back through onActivityResult, which attaches the photo to the row that openCamera
 * remembered. Saving validates the rows, then writes chained DataSync records parent first, starts
 * the sync service and closes the activity.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.NoAccentArrayAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.RequestSupplyAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.RequestSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SupplyFrom;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ImageHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

/**
 * Per-screen state lives in fields. capturedRequestSupply and capturedRequestSupplyPosition carry
 * the tapped row from openCamera across the camera activity to onActivityResult, and lat/lng carry
 * the location fix the same way.
 */
public class SupplyRequestFragment extends Fragment {

    /**
     * Matched in onActivityResult; results with any other request code are ignored there.
     */
    private static final int REQUEST_CODE_CAPTURE_REQUEST_SUPPLY_IMAGE = 872;

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so every instance shares it. It is set in onResume, cleared in onDetach and read by
     * showCompletionDialog to decide whether to add the connection hint.
     */
    private static ConnectivityManager mConnectivityManager;

    private User user;
    private Ticket ticket;
    private Context mContext;
    private Activity mActivity;
    private RecyclerView recyclerView = null;
    private RequestSupplyAdapter mAdapter;
    private EditText supplyRequestReasonNoteView;

    private RadioGroup mSupplyFromRadioGroup;
    private Button saveBtn;

    private Dao<DataSync, Integer> dataSyncDao;
    private Dao<Supply, Integer> supplyDao;

    private DatabaseHelper databaseHelper;
    /**
     * Stays null until a source is known: 1 for the first radio button or for organization "1",
     * otherwise the user's organization id parsed as an integer. Supplies can be added to the list
     * only once it is non-null.
     */
    private Integer supplyFrom = null;

    private AutoCompleteTextView mChooseSupplyView;

    /**
     * 0 means no fix yet; openCamera refuses to start the camera while either lat or lng is 0.
     */
    private double lat = 0;
    private double lng = 0;
    private boolean isGpsFromDB = false;
    /**
     * Filled at the end of onCreateView and inserted into the confirmation and completion
     * messages.
     */
    String requestTypeLabel;

    /**
     * imageUri is the content URI handed to the camera app, and currentImagePath is the absolute
     * path of the same file, read back after the capture.
     */
    Uri imageUri = null;
    String currentImagePath;

    public SupplyRequestFragment() {
        // Required empty public constructor
    }

    /**
     * The user must be non-null, because onCreateView calls user.getOrganization_id() without a
     * check.
     */
    public static SupplyRequestFragment newInstance(User user, Ticket ticket) {
        SupplyRequestFragment fragment = new SupplyRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.ACCESS_TOKEN_BUNDLE, user);
        args.putParcelable(AppConstant.TICKET_BUNDLE, ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, user and ticket stay null, and onCreateView then fails when it builds
        // the adapter.
        if (getArguments() != null) {
            user = getArguments().getParcelable(AppConstant.ACCESS_TOKEN_BUNDLE);
            ticket = getArguments().getParcelable(AppConstant.TICKET_BUNDLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_supply_request, container, false);

        supplyRequestReasonNoteView = (EditText) rootView.findViewById(R.id.supply_request_reason_note_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        // mContext is already set here because onAttach runs before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setNestedScrollingEnabled(false);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Starts empty; rows are added only by picking a supply in the search field.
        mAdapter = new RequestSupplyAdapter(mContext, new ArrayList<RequestSupply>(),
                imageLoader, user.getOrganization_id(), user.getOrganization_full_name());

        recyclerView.setAdapter(mAdapter);

        mChooseSupplyView = rootView.findViewById(R.id.auto_complete_supply_view);
        // Placeholder list of strings; prepareDatabase replaces it with an adapter of Supply
        // objects loaded from the database.
        NoAccentArrayAdapter<String> adapter = new NoAccentArrayAdapter<>(mContext, R.layout.custom_simple_spinner_dropdown_item,
                R.id.item, new ArrayList<String>());
        mChooseSupplyView.setAdapter(adapter);
        // Only shows a hint when no source is chosen yet. It returns false so the touch still
        // reaches the field for normal focus and typing.
        mChooseSupplyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (supplyFrom == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.
                                please_select_partner_first), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        mChooseSupplyView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            // The cast holds because prepareDatabase swaps in a Supply adapter.
                            // Any exception in this block, including a bad ticket id in
                            // Integer.valueOf, is caught below and only printed.
                            Supply supply = (Supply) adapterView.getAdapter().getItem(position);
                            // Rejects a supply already in the list with the same supply id and
                            // organization, then clears the text so the user can search again.
                            boolean isExisted = validateIfSupplyExisted(supply);
                            if (isExisted) {
                                Toast.makeText(mContext, mContext.getString(R.string.supply_already_existed),
                                        Toast.LENGTH_SHORT).show();
                                mChooseSupplyView.setText(null);
                            } else {
                                if (supplyFrom != null) {
                                    if (supply != null) {
                                        // A new row starts at quantity 1. It takes the ticket id
                                        // parsed from its string form, the supply's own
                                        // organization, and the currently chosen source.
                                        RequestSupply requestSupply = new RequestSupply(
                                                Integer.valueOf(ticket.getContent().getTicket_id()),
                                                supply.getId_supply(),
                                                supply.getName(),
                                                supply.getUnit(),
                                                1,
                                                supply.getId_organization(),
                                                supplyFrom
                                        );
                                        // Inserting at index getItemCount() appends the row to the
                                        // end of the list.
                                        mAdapter.addItem(requestSupply, mAdapter.getItemCount());
                                        mChooseSupplyView.setText(null);
                                    }
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.
                                            please_select_partner_first), Toast.LENGTH_SHORT).show();
                                }
                            }
                            AppUtil.hideSoftKeyboard(mActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        mSupplyFromRadioGroup = (RadioGroup) rootView.findViewById(R.id.supply_from_radio_group);
        mSupplyFromRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                RadioButton radioBtn = radioGroup.findViewById(checkedId);
                switch (checkedId) {
                    // Chooses source 1, the same value prepareDatabase assigns automatically for
                    // organization "1".
                    case R.id.mem_radio:
                        if (radioBtn.isChecked()) {
                            supplyFrom = 1;
                        }
                        break;
                    case R.id.third_party_radio:
                        // Uses the user's organization id as the source; the null check on user
                        // skips the assignment if no user was passed.
                        if (radioBtn.isChecked() && user != null) {
                            supplyFrom = Integer.valueOf(user.getOrganization_id());
                        }
                        break;
                }
                // The field becomes focusable once any source is chosen. No branch here sets
                // supplyFrom back to null, so after the first choice it stays focusable.
                if (supplyFrom != null) {
                    mChooseSupplyView.setFocusableInTouchMode(true);
                    mChooseSupplyView.setFocusable(true);
                } else {
                    mChooseSupplyView.setFocusableInTouchMode(false);
                    mChooseSupplyView.setFocusable(false);
                }
            }
        });
        saveBtn = (Button) rootView.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTicketRequest();
            }
        });
        // Must run after mChooseSupplyView and mSupplyFromRadioGroup are assigned, because it
        // configures both; requestTypeLabel is set after it.
        prepareDatabase();
        requestTypeLabel = mContext.getString(R.string.request_supply);
        return rootView;
    }

    /**
     * Does nothing while mListener is null; onDetach also clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * Releases the helper taken in prepareDatabase. OpenHelperManager counts getHelper and
     * releaseHelper calls, so each get needs exactly one release, and nulling the field keeps a
     * second detach from releasing again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mConnectivityManager = null;
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        mContext = null;
    }

    /**
     * Gets the helper once, fetches both DAOs, swaps the search adapter for the organization's
     * supplies and sets up the source choice. A SQLException from the DAO getters is printed and
     * leaves the rest unconfigured.
     */
    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this.mContext, DatabaseHelper.class);
        }
        try {
            if (databaseHelper != null) {
                supplyDao = databaseHelper.getSupplyDao();
                dataSyncDao = databaseHelper.getDataSyncDao();

                NoAccentArrayAdapter<Supply> adapter = new NoAccentArrayAdapter<>(mContext, R.layout.custom_simple_spinner_dropdown_item,
                        R.id.item, loadSupplies());
                mChooseSupplyView.setAdapter(adapter);

                // Organization "1" gets source 1 fixed, the radio group hidden and the field
                // usable immediately. Every other organization must pick a source first, so the
                // field starts unfocusable.
                if (user.getOrganization_id().equals("1")) {
                    supplyFrom = 1;
                    mSupplyFromRadioGroup.setVisibility(View.GONE);

                    mChooseSupplyView.setFocusableInTouchMode(true);
                    mChooseSupplyView.setFocusable(true);
                } else {
                    mSupplyFromRadioGroup.setVisibility(View.VISIBLE);
                    mChooseSupplyView.setFocusableInTouchMode(false);
                    mChooseSupplyView.setFocusable(false);

                    RadioButton otherPartnerRadio = (RadioButton) mSupplyFromRadioGroup.findViewById(R.id.third_party_radio);
                    // The third-party option is labelled with the organization's full name only
                    // when the id is present and is not the literal text "null".
                    if (otherPartnerRadio != null &&
                            user != null && user.getOrganization_id() != null &&
                            !user.getOrganization_id().toLowerCase().equals("null")) {
                        otherPartnerRadio.setText(user.getOrganization_full_name());
                        otherPartnerRadio.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns supplies whose id_organization column equals the user's organization id. On a
     * SQLException the empty list is returned, so the search field offers nothing.
     */
    private List<Supply> loadSupplies() {
        List<Supply> supplyList = new ArrayList<>();
        try {
            supplyList = supplyDao.queryBuilder()
                    .where()
                    .eq("id_organization", user.getOrganization_id())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return supplyList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, because onDetach nulls the shared field.
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The camera button passes its row to openCamera. Rows the adapter returns as null for
        // that position are ignored.
        mAdapter.setCapturePhotoButtonClickListener(
                new RequestSupplyAdapter.CapturePhotoButtonClickListener() {
                    @Override
                    public void onButtonClick(int position, View view) {
                        RequestSupply requestSupply = mAdapter.getItem(position);
                        if (requestSupply != null)
                            openCamera(requestSupply,
                                    REQUEST_CODE_CAPTURE_REQUEST_SUPPLY_IMAGE, position);
                    }
                }
        );

        // A quantity choice is written straight into the row object, which is what gets serialized
        // on submit.
        mAdapter.setQuantityOnItemSelectedListener(
                new RequestSupplyAdapter.QuantityOnItemSelectedListener() {
                    @Override
                    public void onItemSelectedListener(int position, int quantity) {
                        RequestSupply requestSupply = mAdapter.getItem(position);
                        Integer selectedQuantity = 0;
                        if (requestSupply != null) {
                            requestSupply.setQuantity(quantity);
                        }
                    }
                }
        );

        // Changing a row's source rewrites its id_organization. That field is also compared by
        // validateIfSupplyExisted and is sent in the row's JSON.
        mAdapter.setSupplyFromOnItemSelectedListener(
                new RequestSupplyAdapter.SupplyFromOnItemSelectedListener() {
                    @Override
                    public void onItemSelectedListener(int position, SupplyFrom supplyFrom) {
                        RequestSupply requestSupply = mAdapter.getItem(position);
                        Integer selectedQuantity = 0;
                        if (requestSupply != null) {
                            requestSupply.setId_organization(supplyFrom.getId());
                        }
                    }
                }
        );

        mAdapter.setRemoveOnButtonClickListener(
                new RequestSupplyAdapter.RemoveOnButtonClickListener() {
                    @Override
                    public void onButtonClick(int position) {
                        showRemoveSupplyConfirmationDialog(position);
                    }
                }
        );

    }

    /**
     * Captures the position and row before showing the dialog. OK deletes that position and
     * refreshes the whole list; Cancel only dismisses.
     */
    private void showRemoveSupplyConfirmationDialog(int position) {
        final int supplyPosition = position;
        final RequestSupply requestSupply = mAdapter.getItem(position);
        if (requestSupply != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.prompt_confirmation)
                    .setMessage(getString(R.string.are_you_sure_you_want_to_remove_this_item,
                            requestSupply.getSupply_name()));
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mAdapter.deleteItem(supplyPosition);
                    mAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Linear scan comparing supply id and organization with equals, so boxed values compare by
     * value. For example, with supply 5 of organization 3 listed, picking 5/3 returns true and 5/4
     * returns false.
     */
    private boolean validateIfSupplyExisted(Supply supply) {
        boolean isValidated = false;
        for (RequestSupply requestSupply : mAdapter.getItems()) {
            if (requestSupply.getId_supply().equals(supply.getId_supply()) &&
                    requestSupply.getId_organization().equals(supply.getId_organization())) {
                isValidated = true;
                break;
            }
        }
        return isValidated;
    }

    /**
     * When AppUtil returns no location, lat, lng and isGpsFromDB keep their previous values, so an
     * earlier fix is reused.
     */
    public void getGpsLocationFromDB() {
        LatLng latLng = AppUtil.getLastKnownLocation(mContext);
        if (latLng != null) {
            lat = latLng.latitude;
            lng = latLng.longitude;
            isGpsFromDB = true;
        }
    }

    private RequestSupply capturedRequestSupply;
    private int capturedRequestSupplyPosition = -1;

    /**
     * Order matters: remember the row, require automatic time and time zone, require a non-zero
     * location, create the output file, then launch. The row position is stored only once a file
     * exists. If no camera app resolves the intent, nothing starts and no message is shown.
     */
    public void openCamera(RequestSupply requestSupply, Integer requestCode, int capturedSupplyPosition) {
        capturedRequestSupply = requestSupply;
        if (AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)) {
            getGpsLocationFromDB();
            if (lat != 0 && lng != 0) {
                try {
                    File imageFile = AppUtil.getOutputCameraFile(AppConstant.DIR_T_REQUEST,
                            ticket.getContent().getTicket_id(), mContext);
                    if (imageFile != null) {
                        currentImagePath = imageFile.getAbsolutePath();
                        // A FileProvider URI lets the camera app write into this app's file.
                        // Because EXTRA_OUTPUT is set, the result intent's data is not used; the
                        // image is read back from currentImagePath.
                        imageUri = FileProvider.getUriForFile(mContext,
                                AppConstant.PROVIDER, imageFile);

                        AppUtil.appendLog("openRequestSupplyCamera imageUri ====> " + imageUri, mContext);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        capturedRequestSupplyPosition = capturedSupplyPosition;

                        // Ensure that there's a camera activity to handle the intent
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            AppUtil.appendLog("============ openRequestSupplyCamera startActivityForResult ============", mContext);
                            startActivityForResult(intent, requestCode);
                        }
                    }
                } catch (Exception e) {
                    AppUtil.exceptionToFile(e, mContext);
                    e.printStackTrace();
                }
            } else {
                // Guards getString, which needs the fragment to be attached to its activity.
                if (isAdded()) {
                    Toast.makeText(mContext, getString(R.string.prompt_open_gps), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // When time is not automatic, a dialog offers to open the system date settings instead
            // of taking a photo.
            AlertDialogHandler.showSettingAlert(mContext, mContext.getString(R.string.prompt_turn_on_automatic_time),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture for this request code is handled; a cancelled capture leaves
        // the row unchanged.
        if (requestCode == REQUEST_CODE_CAPTURE_REQUEST_SUPPLY_IMAGE &&
                (resultCode == Activity.RESULT_OK)) {
            // Time settings are checked again because the user may have changed them while the
            // camera was open.
            if (AppUtil.isTimeAutomatic(mContext) && AppUtil.isTimeAutomaticTimeZone(mContext)) {
                AppUtil.appendLog("3. onActivityResult imageUri ====> " + imageUri, mContext);
                if (imageUri != null) {
                    AppUtil.appendLog("4. onActivityResult imageUri ====> " + currentImagePath, mContext);
                    if (currentImagePath != null) {
                        // The file is decoded and Base64-encoded. Both path and data are stored on
                        // the row, and either one satisfies validateRequestSupply.
                        Bitmap imageBitmap = ImageHandler.handleBitmap(currentImagePath);

                        String fullBase64Image = ImageHandler.encodeBase64(imageBitmap);

                        capturedRequestSupply.setPhoto_path(currentImagePath);
                        capturedRequestSupply.setPhoto_data(fullBase64Image);

                        AppUtil.appendLog("capturedTicketSupply ====> " + capturedRequestSupply, mContext);

                        AppUtil.appendLog("mAdapter.replaceItem...", mContext);
                        mAdapter.replaceItem(capturedRequestSupplyPosition, capturedRequestSupply);
                        AppUtil.appendLog("mAdapter.replaceItem done!", mContext);
                        // The image record gets no id, the path and Base64 data, a fixed type
                        // label, the location taken in openCamera and the current timestamp.
                        // Submit uploads only rows that carry such a record.
                        reloadRequestSupplyImageAfterCapturing(
                                new TicketRequestImage(
                                        null,
                                        currentImagePath,
                                        fullBase64Image,
                                        "FEEDBACK_SUPPLY_REQUEST",
                                        lat,
                                        lng,
                                        AppUtil.getFullCurrentDateTime()
                                )
                        );
                    }
                }
            } else {
                AlertDialogHandler.showSettingAlert(mContext, mContext.getString(R.string.prompt_turn_on_automatic_time),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            }
                        });
            }
        }
    }

    /**
     * Re-reads the row at the remembered position, attaches the image record and asks the adapter
     * to show the photo. findViewHolderForAdapterPosition returns null when the row is not laid
     * out, and that null is passed to setPhoto unchanged.
     */
    public void reloadRequestSupplyImageAfterCapturing(TicketRequestImage requestImage) {
        try {
            AppUtil.appendLog("reloadTicketImageAfterCapturing =========> " +
                    capturedRequestSupplyPosition, mContext);
            if (recyclerView != null && mAdapter != null) {
                int position = capturedRequestSupplyPosition;
                final RequestSupply requestSupply = mAdapter.getItem(position);
                if (requestSupply != null) {
                    requestSupply.setTicketRequestImage(requestImage);
                    RequestSupplyAdapter.ViewHolder viewHolder =
                            (RequestSupplyAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    AppUtil.appendLog("requestSupply ====> " + requestSupply, mContext);
                    AppUtil.appendLog("viewHolderForAdapterPosition ====> " + viewHolder, mContext);
                    AppUtil.appendLog("Call image from reloadRequestSupplyImageAfterCapturing...", mContext);
                    mAdapter.setPhoto(viewHolder, requestSupply);
                }
            }
        } catch (Exception e) {
            AppUtil.exceptionToFile(e, mContext);
            e.printStackTrace();
        }
    }

    /**
     * Both checks run, so both errors can be raised in turn. The confirmation dialog opens only
     * when the list is non-empty and every row has a photo. The reason may be empty; it is not
     * validated.
     */
    private void saveTicketRequest() {
        supplyRequestReasonNoteView.setError(null);
        String reason = supplyRequestReasonNoteView.getText().toString();
        List<RequestSupply> items = mAdapter.getItems();
        boolean isCancel = false;
        if (items == null || items.size() <= 0) {
            SnackBarHandler.showError(saveBtn,
                    mContext.getString(R.string.please_select_supplies_to_request), Snackbar.LENGTH_SHORT);
            isCancel = true;
        }
        if (!validateRequestSupply()) {
            SnackBarHandler.showError(saveBtn,
                    mContext.getString(R.string.please_take_photo_for_all_supplies), Snackbar.LENGTH_SHORT);
            isCancel = true;
        }
        if (!isCancel) {
            showConfirmationDialog();
        }
    }

    /**
     * Returns the same object it was given, so callers read getId() from it after create. If the
     * DAO is null or create throws, the object is returned without being stored.
     */
    private DataSync saveDataSync(final DataSync dataSync) {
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
     * An empty list counts as valid, which is why saveTicketRequest checks emptiness separately. A
     * row fails only when it has neither photo data nor a non-empty photo path; for example, a row
     * with a path but no data passes.
     */
    private boolean validateRequestSupply() {
        boolean isValidated = true;
        if (mAdapter != null) {
            ArrayList<RequestSupply> items = new ArrayList<>(mAdapter.getItems());
            if (items != null && items.size() > 0) {
                for (RequestSupply requestSupply : items) {
                    if (requestSupply.getPhoto_data() == null &&
                            AppUtil.isNullOrEmpty(requestSupply.getPhoto_path())) {
                        isValidated = false;
                        break;
                    }
                }
            }
        }
        return isValidated;
    }

    /**
     * Adds a connection hint only when offline, broadcasts that the ticket should be hidden and
     * exited, and then shows the message. OK finishes the host activity.
     */
    private void showCompletionDialog() {
        String mInternetPromptMsg = "";
        if (!ConnectionHandler.isConnected(mConnectivityManager)) {
            mInternetPromptMsg = mContext.getString(R.string.prompt_check_connection);
        }
        AppUtil.broadcastHideTicket(mContext, ticket.getContent().getTicket_id());
        AppUtil.broadcastExitTicket(mContext, ticket.getContent().getTicket_id());
        AlertDialogHandler.showAlert(mContext, mContext.getString(R.string.
                        you_have_completed_creating_a_ticket_request_this_information_will_be_sent_to_server_please_wait,
                requestTypeLabel, mInternetPromptMsg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Everything is written inside the Send handler, so Cancel leaves the database untouched.
     */
    private void showConfirmationDialog() {
        AlertDialogHandler.showConfirmationDialog(mContext,
                mContext.getString(R.string.prompt_confirmation),
                mContext.getString(R.string.are_you_sure_you_want_to_submit_this_request,
                        requestTypeLabel),
                mContext.getString(R.string.send),
                mContext.getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String reason = supplyRequestReasonNoteView.getText().toString();

                        List<RequestSupply> items = mAdapter.getItems();
                        // The request is built with type 2, no id, the parsed ticket id, the
                        // reason and the current timestamp, then serialized to JSON for the queue.
                        TicketRequest ticketRequest = new TicketRequest(
                                2,
                                null,
                                Integer.valueOf(ticket.getContent().getTicket_id()),
                                reason,
                                AppUtil.getFullCurrentDateTime()
                        );
                        String ticketRequestContent = TicketRequest.toJSON(ticketRequest);
                        // The top record has a null parent; the request-supply records below store
                        // this record's id as their parent, so it must be saved first.
                        final DataSync ticketRequestSync = new DataSync(
                                Integer.valueOf(ticket.getContent().getTicket_id()),
                                "TICKET",
                                null,
                                ticketRequestContent,
                                "TICKET_REQUEST",
                                "SYNC_TICKET_REQUEST",
                                MainListFragment.mBroadcastRemoveTicketId,
                                true,
                                false,
                                null
                        );
                        // Saving before the loop gives the record an id for the children to
                        // reference, provided the DAO assigns one on create.
                        final DataSync savedTicketRequestSync = saveDataSync(ticketRequestSync);

                        // Only rows with an image record are queued, each as two records: the
                        // supply row as a child of the request, and its image as a child of that
                        // supply record. For example, three photographed rows produce 1 + 3 + 3 =
                        // 7 records.
                        if (items.size() > 0) {
                            for (RequestSupply requestSupply : items) {
                                TicketRequestImage ticketRequestImage = requestSupply.getTicketRequestImage();
                                if (ticketRequestImage != null) {
                                    String requestSupplyContent = RequestSupply.toJSON(requestSupply);
                                    final DataSync requestSupplySync = new DataSync(
                                            Integer.valueOf(ticket.getContent().getTicket_id()),
                                            "TICKET",
                                            null,
                                            requestSupplyContent,
                                            "REQUEST_SUPPLY",
                                            "SYNC_TICKET_REQUEST_SUPPLY",
                                            MainListFragment.mBroadcastRemoveTicketId,
                                            true,
                                            false,
                                            savedTicketRequestSync.getId()
                                    );
                                    final DataSync savedRequestSupplySync = saveDataSync(requestSupplySync);
                                    String ticketRequestImageContent = TicketRequestImage.toJSON(ticketRequestImage);
                                    final DataSync ticketRequestImageSync = new DataSync(
                                            Integer.valueOf(ticket.getContent().getTicket_id()),
                                            "TICKET",
                                            null,
                                            ticketRequestImageContent,
                                            "TICKET_REQUEST_IMAGE",
                                            "SYNC_TICKET_REQUEST_IMAGE",
                                            MainListFragment.mBroadcastRemoveTicketId,
                                            true,
                                            false,
                                            savedRequestSupplySync.getId()
                                    );
                                    saveDataSync(ticketRequestImageSync);
                                }
                            }
                        }

                        // The sync service starts only after every record is written, so it finds
                        // the whole chain at once.
                        if (user != null) {
                            ServiceHandler.startSyncingTicketService(mContext, user.getAccess_token());
                        }

                        // Shown even when user is null and no sync was started.
                        showCompletionDialog();
                    }
                }, null
        );
    }

    /**
     * Host activities implement this to receive the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
