/*
 * Shows a ticket's device location and the user's live location on a Google MapView. onCreateView
 * creates the MapView and requests the map asynchronously. onMapReady hands the map to reloadMap,
 * which starts location updates, adds an azure marker at the ticket's stored coordinates and
 * centres the camera on it. When the ticket has no stored coordinates, reloadMap copies them from
 * the first matching before-warranty photo record. A broadcast sent after a capture calls
 * reloadMap again so the marker can appear. Location updates move a single user marker, and two
 * buttons animate the camera to either marker.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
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

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.LocationHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

public class TicketMapFragment extends Fragment implements OnMapReadyCallback {

    private static String TAG = "TicketMapFragment";
    private OnFragmentInteractionListener mListener;
    private LocationManager locationManager;
    private Context mContext;
    /**
     * Result of the last registration attempt; setUserVisibleHint retries registration only while
     * this is false.
     */
    private boolean isLocationRegistered = false;
    /**
     * Last reported user coordinates; they stay 0.0 until the first location update arrives.
     */
    private double lat = 0.0, lng = 0.0;
    /**
     * At most one user marker exists: each update removes the previous marker before adding a new
     * one.
     */
    private Marker userMarker = null;
    private Marker deviceMarker = null;

    private Ticket ticket;
    private User user;
    private boolean firstRun = true;

    private MapView mMapView;
    private GoogleMap mMap;
    private FloatingActionButton deviceLocationButton;
    private FloatingActionButton userLocationButton;
    private IntentFilter mIntentFilter;

    // Creates a location listener.
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            makeUseOfNewLocation(location);
        }

        // Shows the user button again when the provider returns; the marker itself reappears only
        // with the next location update.
        public void onProviderEnabled(String provider) {
            if(userLocationButton != null){
                userLocationButton.setVisibility(View.VISIBLE);
            }

        }

        // Hides the button and removes the user marker. The Snackbar is shown only while the
        // fragment is added, since getString needs an attached fragment.
        public void onProviderDisabled(String provider) {
            if(userLocationButton != null){
                userLocationButton.setVisibility(View.GONE);
            }
            if (userMarker != null){
                userMarker.remove();
            }
            if(isAdded()){
                SnackBarHandler.show(mMapView, getString(R.string.prompt_check_gps), Snackbar.LENGTH_LONG);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * The User is stored under ACCESS_TOKEN_BUNDLE, the same key onCreate reads it back with;
     * TicketCustomerFragment uses USER_BUNDLE for the same kind of object.
     */
    public static TicketMapFragment newInstance(Ticket ticket, User user) {
        TicketMapFragment fragment = new TicketMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.TICKET_CONTENT_BUNDLE, ticket);
        args.putParcelable(AppConstant.ACCESS_TOKEN_BUNDLE, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (deviceMarker != null) {
            deviceMarker.remove();
        }

        if (userMarker != null) {
            userMarker.remove();
        }

        if (mMap != null) {
            mMap.clear();
        }
        LocationHandler.stopLocationManager(locationManager, locationListener, mContext);
        // Undoes the registerReceiver call made in onCreate.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acts only when a MapView already exists; on a new fragment the view is not inflated yet,
        // and onCreateView creates the MapView from the same saved bundle.
        if (mMapView != null) {
            Bundle mapViewSaveState = savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null;
            mMapView.onCreate(mapViewSaveState);
        }
        if (getArguments() != null) {
            ticket = getArguments().getParcelable(AppConstant.TICKET_CONTENT_BUNDLE);
            user = getArguments().getParcelable(AppConstant.ACCESS_TOKEN_BUNDLE);
            // The filter and the receiver are set up only when arguments are present.
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(mBroadcastCaptureBeforeWarranty);
            // Listens for the capture broadcast, so the map can pick up photo coordinates that
            // were saved after it first loaded, also while the camera is in front.
            mContext.registerReceiver(mReceiver, mIntentFilter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ticket_map, container, false);
        userLocationButton = (FloatingActionButton) view.findViewById(R.id.user_location_button);
        deviceLocationButton = (FloatingActionButton) view.findViewById(R.id.device_location_button);

        userLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserLocation();
            }
        });
        deviceLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeviceLocation();
            }
        });

        // Gets the MapView from the XML layout and creates it
        try {
            // Initialize the Map library
            MapsInitializer.initialize(mContext);
            mMapView = (MapView) view.findViewById(R.id.map);
            // Restores the map state from the nested bundle written by onSaveInstanceState, or
            // starts fresh when there is none.
            mMapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null);
            // Get map ready
            mMapView.getMapAsync(this);
        } catch (InflateException e) {
            Log.e(TAG, "Inflate exception");
        }

        return view;
    }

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

    /**
     * Starts location updates when the page becomes visible and no registration is active, but
     * does nothing while firstRun is true; the first registration comes from reloadMap once the
     * map is ready.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !isLocationRegistered) {
            if (!firstRun) {
                locationManagerChecker();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A null googleMap keeps the map already held, which is how the broadcast path reuses it.
     * Markers are added to mMap, so this expects onMapReady to have run at least once.
     */
    public void reloadMap(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        locationManagerChecker();
        if (ticket != null) {
            if (ticket.getContent() != null) {
                // Both coordinates must be non-zero to count as stored; for example, lat 10.9 with
                // lng 0 takes the fallback branch.
                if (ticket.getContent().getLocation_lat() != 0 &&
                        ticket.getContent().getLocation_lng() != 0) {
                    LatLng deviceLocation = new LatLng(ticket.getContent().getLocation_lat(),
                            ticket.getContent().getLocation_lng());
                    String title = ticket.getContent() != null ? ticket.getContent().getLocation_full_address() : "";
                    deviceMarker = mMap.addMarker(new MarkerOptions()
                            .position(deviceLocation)
                            .title(title)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                } else {
                    // No stored location: fall back to the first "before warranty" photo's coordinates
                    DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
                    try {
                        Dao<SyncingTicket, Integer> syncingTicketDao = databaseHelper.getSyncingTicketDao();
                        // limit(1) with the ticket_id and image-type filters returns at most one
                        // row, the first match the query yields.
                        List<SyncingTicket> tickets = syncingTicketDao.queryBuilder().limit(1L).where()
                                .eq("ticket_id", ticket.getContent().getTicket_id())
                                .and()
                                .eq("img_type", AppConstant.IMAGE_TYPE_BEFORE_WARRANTY).query();
                        if (tickets.size() > 0) {
                            // Only the ticket's coordinates are updated here and no marker is
                            // added in this call. The device marker appears on a later reloadMap,
                            // such as the one the capture broadcast triggers.
                            ticket.getContent().setLocation_lat(tickets.get(0).getImg_lat());
                            ticket.getContent().setLocation_lng(tickets.get(0).getImg_lng());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Centres on the device marker if one was just added; otherwise it shows the default
        // location along with a no-device-location message.
        showDeviceLocation();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        reloadMap(googleMap);
    }

    /**
     * The default location is shown only when registration failed and no device marker exists. On
     * the first reloadMap this runs before the marker is added, so the later showDeviceLocation
     * call decides the final camera position.
     */
    private void locationManagerChecker() {
        isLocationRegistered = LocationHandler.registerLocationManager(this, locationManager, locationListener, mContext);
        if (!isLocationRegistered && deviceMarker == null) {
            LocationHandler.showDefaultLocation(mMap);
        }
    }

    /**
     * Stores the coordinates in lat and lng and replaces the user marker; its title is set only
     * while a Context is held.
     */
    private void makeUseOfNewLocation(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        LatLng userLocation = new LatLng(lat, lng);
        if (userMarker != null) {
            userMarker.remove();
        }
        userMarker = mMap.addMarker(new MarkerOptions().position(userLocation));
        if (mContext != null) {
            userMarker.setTitle(mContext.getString(R.string.prompt_my_location));
        }
    }

    /**
     * Does nothing until a first location update has created the user marker. Zoom 15 is used here
     * and for the device marker, so both views match.
     */
    private void showUserLocation() {
        if (userMarker != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(userMarker.getPosition())
                    .zoom(15.0F)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            userMarker.showInfoWindow();
        }
    }

    /**
     * Called from the device button and at the end of every reloadMap, so a ticket without a
     * marker shows the message on each reload.
     */
    private void showDeviceLocation() {
        if (deviceMarker != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(deviceMarker.getPosition())
                    .zoom(15.0F)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            deviceMarker.showInfoWindow();
        } else {
            LocationHandler.showDefaultLocation(mMap);
            SnackBarHandler.show(mMapView, getString(R.string.prompt_no_device_location), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            // The MapView writes into a copy of outState. That copy is nested under
            // "mapViewSaveState", the key onCreateView reads back.
            Bundle mapViewSaveState = new Bundle(outState);
            mMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The action string must match the sender's exactly, or onReceive never runs reloadMap.
     */
    public static final String mBroadcastCaptureBeforeWarranty = "vn.com.calrinor.x1022.binhduong.chuyenvien.broadcast.capture.before.warranty";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the capture action triggers a reload; any other action that reaches the
            // receiver is ignored.
            if (action.equals(mBroadcastCaptureBeforeWarranty)) {
                reloadMap(null);
            }
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
