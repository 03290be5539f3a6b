/*
 * Lets the user choose one of the stored service centers, see its details and map position, and
 * save a new position for it. onCreate sets up the views and the action-menu buttons, starts
 * loading the map in the background and reads the stored user and centers through ORMLite DAOs.
 * Picking a center in the spinner fills the text fields and places its marker. Once the map is
 * ready and a location permission is held, long presses and marker drags move the marker, and a
 * location listener keeps the latest device position. Either that position or the marker position
 * goes through a confirmation dialog into updateLocation, which saves the center flagged for sync.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.LocationHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

public class ServiceCenterActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "SERVICE_CENTER_ACTIVITY";
    /**
     * Static, so the value outlives this activity instance; loadSavedData only assigns it when at
     * least one user row exists, so with an empty table an earlier value stays in place.
     */
    private static User user;

    private FloatingActionButton buttonUseMyLocation;
    private FloatingActionButton buttonUseSelectedLocation;
    private FloatingActionButton buttonViewMylocation;
    private FloatingActionButton buttonViewServiceCenterLocation;
    private FloatingActionMenu floatingActionMenu;

    private EditText mSCName;
    private EditText mSCAddress;
    private EditText mSCCode;
    private EditText mSCArea;
    private EditText mSCProvinceName;

    private Spinner mSpinnerServiceCenter;
    private ArrayAdapter<ServiceCenter> adapter;
    private Context mContext;

    private DatabaseHelper databaseHelper;
    private Dao<User, Integer> userDao;
    private Dao<ServiceCenter, Integer> serviceCenterDao;

    /**
     * All centers read in loadSavedData; the list only fills the adapter and supplies the first
     * center as the default selection.
     */
    private List<ServiceCenter> serviceCenterList;

    private GoogleMap mMap;
    private LocationManager locationManager;
    private MapView mMapView;

    /**
     * Latest fix from the location listener; both stay 0 until the first update arrives.
     */
    private double lat = 0;
    private double lng = 0;
    private boolean isLocationRegistered = false;
    private boolean firstRun = true;
    /**
     * The single marker for the selected center; null means no position is pinned. Every path that
     * places a marker removes the old one first, so at most one exists.
     */
    private Marker scMarker = null;

    private ServiceCenter selectedServiceCenter;
    /**
     * Null until the first location fix; showUserLocation and useMyLocationAsSCLocation both check
     * for this.
     */
    private LatLng currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_service_center);
        mContext = this;

        mSCName = (EditText) this.findViewById(R.id.sc_name);
        mSCAddress = (EditText) this.findViewById(R.id.sc_address);
        mSCCode = (EditText) this.findViewById(R.id.sc_code);
        mSCArea = (EditText) this.findViewById(R.id.sc_area);
        mSCProvinceName = (EditText) this.findViewById(R.id.sc_province_name);

        mSpinnerServiceCenter = (Spinner) findViewById(R.id.sc_spinner);
        // The adapter starts empty and loadSavedData adds the centers later; the spinner shows
        // each item through its toString.
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, new ArrayList<ServiceCenter>());
        mSpinnerServiceCenter.setAdapter(adapter);
        mSpinnerServiceCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The null check covers an empty adapter. A selection copies the center into the
                // shared field that displayServiceCenter and updateLocation read.
                if (adapterView.getSelectedItem() != null) {
                    selectedServiceCenter = ((ServiceCenter) adapterView.getSelectedItem());
                    displayServiceCenter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);
        // A touch outside the open menu closes it. Each button below runs its action and then
        // closes the menu with an animation.
        floatingActionMenu.setClosedOnTouchOutside(true);

        buttonUseMyLocation = (FloatingActionButton) findViewById(R.id.use_my_location_button);
        buttonUseSelectedLocation = (FloatingActionButton) findViewById(R.id.use_selected_location_button);
        buttonViewMylocation = (FloatingActionButton) findViewById(R.id.view_my_location_button);
        buttonViewServiceCenterLocation = (FloatingActionButton) findViewById(R.id.view_sc_location_button);

        buttonViewMylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserLocation();
                floatingActionMenu.close(true);
            }
        });

        buttonViewServiceCenterLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSCLocation();
                floatingActionMenu.close(true);
            }
        });

        buttonUseMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useMyLocationAsSCLocation();
                floatingActionMenu.close(true);
            }
        });

        buttonUseSelectedLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useSelectedSCLocation();
                floatingActionMenu.close(true);
            }
        });

        // getMapAsync calls onMapReady later, so mMap stays null until then and setSCMarker does
        // nothing before that point.
        try {
            MapsInitializer.initialize(this);
            mMapView = (MapView) this.findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        } catch (InflateException e) {
            Log.e(TAG, "Inflate exception");
        }

        // Runs after the views are bound, because loadSavedData writes to the adapter and to the
        // action menu.
        prepareDatabase();
    }

    /**
     * Gets the ORMLite helper once, then the two DAOs, then loads the data. A SQLException is only
     * printed, which leaves the spinner empty and the menu visible.
     */
    private void prepareDatabase() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(
                    this, DatabaseHelper.class);
            Log.d(TAG, "load datahelper");
        }

        try {
            if (databaseHelper != null) {
                Log.d(TAG, "load DAO");

                userDao = databaseHelper.getUserDao();
                serviceCenterDao = databaseHelper.getServiceCenterDao();

                loadSavedData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first stored user, preselects the first center and fills the spinner; with no
     * centers the fields stay blank, the action menu is hidden and a toast is shown.
     */
    private void loadSavedData() {
        try {
            List<User> users = userDao.queryForAll();
            if (users.size() > 0) {
                user = users.get(0);
            }

            serviceCenterList = serviceCenterDao.queryForAll();

            if (serviceCenterList.size() > 0) {
                selectedServiceCenter = serviceCenterList.get(0);
                adapter.addAll(serviceCenterList);
                adapter.notifyDataSetChanged();

                floatingActionMenu.setVisibility(View.VISIBLE);
            } else {
                floatingActionMenu.setVisibility(View.GONE);

                Toast.makeText(mContext, R.string.no_service_center_assigned, Toast.LENGTH_LONG).show();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the center has no province id, the province field is not cleared, so it keeps the text
     * of the previously shown center. The old marker is always removed, and a new one is placed
     * only when both coordinates are nonzero.
     */
    private void displayServiceCenter() {
        if (selectedServiceCenter != null) {
            mSCName.setText(selectedServiceCenter.getName());
            mSCArea.setText(selectedServiceCenter.getArea());
            mSCAddress.setText(selectedServiceCenter.getAddress());
            mSCCode.setText(selectedServiceCenter.getCode());

            if (selectedServiceCenter.getProvince_id() != null) {
                mSCProvinceName.setText(selectedServiceCenter.getProvince_name());
            }

            if (scMarker != null) {
                scMarker.remove();
                scMarker = null;
            }

            // A coordinate of 0 means the service center has not been located yet
            if (selectedServiceCenter.getLat() != 0
                    && selectedServiceCenter.getLng() != 0) {
                setSCMarker(
                        new LatLng(selectedServiceCenter.getLat(), selectedServiceCenter.getLng()));
            }

            // Runs even when no marker was placed; in that case showSCLocation falls back to the
            // default location and shows a snackbar.
            showSCLocation();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        mMap.setMyLocationEnabled(true);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // A long press only moves the marker; nothing is stored until the user confirms through
        // the "use selected location" button.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                setSCMarker(latLng);
            }
        });

        // Markers are created draggable. At drag end, setSCMarker removes the dragged marker and
        // adds a fresh one at the drop point; this still only changes the map, not the database.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                setSCMarker(marker.getPosition());
            }

            @Override
            public void onMarkerDragStart(Marker marker) {

            }
        });

        // Called last, after the map and its listeners are in place.
        locationManagerChecker();
    }

    /**
     * If registration fails and no center marker exists, the camera tries the user's position.
     * showUserLocation only moves the camera if a fix has already been received.
     */
    private void locationManagerChecker() {
        isLocationRegistered = LocationHandler.registerLocationManager(
                locationManager,
                locationListener,
                mContext,
                0,
                0);

        if(!isLocationRegistered && scMarker == null) {
            showUserLocation();
        }
    }

    /**
     * Each fix is stored through makeUseOfNewLocation. A disabled provider shows a snackbar asking
     * the user to check GPS.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            makeUseOfNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            SnackBarHandler.show(mMapView, getString(R.string.prompt_check_gps), Snackbar.LENGTH_LONG);
        }
    };

    /**
     * Only records the position; the camera moves only when the user asks for it through the menu.
     */
    private void makeUseOfNewLocation(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();

        currentLocation = new LatLng(lat, lng);
    }

    /**
     * Animates to the last fix at zoom 14, and does nothing before the first fix arrives.
     */
    private void showUserLocation() {
        if(currentLocation != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLocation)
                    .zoom(14)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * With a marker, the camera animates to it at zoom 14 and opens its info window. Without one,
     * the map shows the default location and a "not located" snackbar appears.
     */
    private void showSCLocation() {
        if(scMarker != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(scMarker.getPosition())
                    .zoom(14)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            scMarker.showInfoWindow();
        } else {
            LocationHandler.showDefaultLocation(mMap);

            SnackBarHandler.show(mMapView, getString(R.string.service_center_is_not_located), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The MapView must receive the activity's lifecycle calls; onResume, onPause and onDestroy
     * pass them on.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Stops location updates and releases the helper taken in prepareDatabase, so each
        // getHelper is paired with one releaseHelper.
        LocationHandler.stopLocationManager(locationManager, locationListener, mContext);
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Asks for confirmation before saving the latest device fix as the center's position. Without
     * a fix, only a snackbar appears.
     */
    public void useMyLocationAsSCLocation() {
        if(currentLocation != null) {
            showConfirmationDialog(currentLocation, R.string.use_my_location);
        } else {
            SnackBarHandler.show(mMapView, getString(R.string.service_center_is_not_located), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Same flow using the marker's current position, which comes from the stored coordinates, a
     * long press or a drag.
     */
    public void useSelectedSCLocation() {
        if(scMarker != null && scMarker.getPosition() != null) {
            showConfirmationDialog(scMarker.getPosition(), R.string.use_selected_location);
        } else {
            SnackBarHandler.show(mMapView, getString(R.string.service_center_is_not_located), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Writes the coordinates into the selected center, flags it for sync, saves it and, with a
     * stored user, starts the sync service. If the update throws, the in-memory center and the
     * marker already hold the new position while the stored row does not.
     */
    private void updateLocation(final LatLng latLng) {
        if(latLng != null && selectedServiceCenter != null) {
            selectedServiceCenter.setLat(latLng.latitude);
            selectedServiceCenter.setLng(latLng.longitude);

            // The sync flag marks the row as changed locally, so a later sync still sends it even
            // if the service below is not started.
            selectedServiceCenter.setShould_sync(ServiceCenter.SHOULD_SYNC);

            try {
                // The marker moves before the database write, which is why a failed update leaves
                // the map ahead of the stored row.
                setSCMarker(latLng);

                serviceCenterDao.update(selectedServiceCenter);
                // The sync service needs a stored user's access token; without one the center
                // stays flagged for the sync that the main screen starts.
                if (user != null) {
                    ServiceHandler.startSyncServiceCenterService(mContext, user.getAccess_token());
                }

                SnackBarHandler.show(floatingActionMenu, getString(R.string.prompt_saved_success_and_sync_later), Snackbar.LENGTH_LONG);

                // Moves the camera to the new marker and opens its info window.
                showSCLocation();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the dialog passes a null position or no center is selected, for example
            // when the center list is empty.
            SnackBarHandler.showError(mMapView, getString(R.string.service_center_is_not_located), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The title resource differs between the two menu actions. The position is fixed when the
     * dialog is built, so OK saves exactly that LatLng; Cancel does nothing.
     */
    private void showConfirmationDialog(final LatLng latLng, int title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(R.string.are_you_sure_you_want_to_use_this_location);

        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                updateLocation(latLng);
            }
        });

        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing while the map is not ready. Otherwise it replaces any existing marker with a
     * draggable azure one at the given position, which keeps the single-marker rule.
     */
    private void setSCMarker(LatLng latLng) {
        if(mMap != null) {
            if (scMarker != null) {
                scMarker.remove();
                scMarker = null;
            }

            scMarker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getString(R.string.service_center_location))
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .draggable(true));
        }
    }
}
