/*
 * Shows a Google map with the user's own position and a marker for each ticket location, plus four
 * edge buttons that count ticket markers lying off screen to the north, south, east and west.
 * onCreateView creates the map view. Once getMapAsync calls back to onMapReady, location updates
 * are registered and the first ticket load starts through the support LoaderManager. Loaded
 * tickets flow from onLoadFinished into displayDeviceMarkers, which rebuilds deviceMarkers, and
 * every camera move then recounts those markers by bearing in calculateMarkerDirection. The
 * firstRun flag is shared by the location callback, the loader start and the visibility hook,
 * while onDestroy tears down the markers, the location updates and the database helper in turn.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.loader.TicketContentLoader;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.LocationHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainMapFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainMapFragment extends Fragment implements OnMapReadyCallback, LoaderManager.LoaderCallbacks<List<TicketContent>> {

    /**
     * Log tag used when map initialisation in onCreateView throws an InflateException.
     */
    private static String TAG = MainMapFragment.class.getSimpleName();

    /**
     * Set only in onMapReady; the methods that draw markers or read the camera use it without a
     * null check, so they are reached only after the map callback.
     */
    private GoogleMap mMap;
    private LocationManager locationManager;
    /**
     * Set in onAttach, which runs before onCreate, so prepareDatabase can use it; cleared last in
     * onDestroy.
     */
    private Context mContext;

    private Button mNorthNotationButton;
    private Button mSouthNotationButton;
    private Button mEastNotationButton;
    private Button mWestNotationButton;

    /**
     * Off-screen marker tallies per screen direction, zeroed and rebuilt on each camera change and
     * written to the matching notation buttons.
     */
    private int northMarkerCounts = 0;
    private int southMarkerCounts = 0;
    private int eastMarkerCounts = 0;
    private int westMarkerCounts = 0;

    private MapView mMapView;
    private Bundle mBundle;

    /**
     * Compile-time string constants, so they can serve as case labels in the switch over
     * compassDirectionFromBearing's result.
     */
    private static final String mNORTH = "NORTH";
    private static final String mSOUTH = "SOUTH";
    private static final String mEAST  = "EAST";
    private static final String mWEST  = "WEST";

    /**
     * isLocationRegistered records whether LocationHandler accepted the listener; isLoading stays
     * true from fetchTicketAsync until onLoadFinished and suppresses direction counting in
     * between.
     */
    private boolean isLocationRegistered = false;
    private boolean isLoading = false;

    private User user;
    /**
     * Last fix received by the listener; both stay 0 until the first location arrives.
     */
    private double lat = 0;
    private double lng = 0;
    private Marker userMarker = null;
    private Marker centerMarker = null;
    /**
     * True until the first location fix moves the camera; it also chooses initLoader over
     * restartLoader and gates re-registration in setUserVisibleHint.
     */
    private boolean firstRun = true;
    /**
     * Markers added for tickets, kept so they can be removed and counted; replaced with a new list
     * on each reset.
     */
    private ArrayList<Marker> deviceMarkers = new ArrayList<>();

    private FloatingActionButton userLocationButton;
    private FloatingActionButton refreshButton;

    private DatabaseHelper databaseHelper;
    /**
     * Obtained in prepareDatabase and read in onLoadFinished as a fallback when the loader
     * delivers null.
     */
    private Dao<TicketContent, Integer> ticketContentDao;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user current user
     * @return A new instance of fragment MainMapFragment.
     */
    public static MainMapFragment newInstance(User user) {

        // The user travels in the arguments bundle so it survives fragment re-creation; onCreate
        // reads it back under the same key.
        MainMapFragment fragment = new MainMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(AppConstant.USER_BUNDLE, user);
        fragment.setArguments(args);
        return fragment;
    }

    public MainMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Runs after onAttach, so mContext is already set when the helper is requested.
        prepareDatabase();

        /** Google map view */
        if (mMapView != null) {
            Bundle mapViewSaveState = (savedInstanceState != null)
                    ? savedInstanceState.getBundle("mapViewSaveState")
                    : null;

            mMapView.onCreate(mapViewSaveState);
        }

        if (getArguments() != null) {
            // getParcelable returns null when the key is absent, leaving user null for the loader.
            user = getArguments().getParcelable(AppConstant.USER_BUNDLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_map, container, false);

        mNorthNotationButton = (Button) view.findViewById(R.id.north_notation_button);
        mSouthNotationButton = (Button) view.findViewById(R.id.south_notation_button);
        mEastNotationButton = (Button) view.findViewById(R.id.east_notation_button);
        mWestNotationButton = (Button) view.findViewById(R.id.west_notation_button);

        userLocationButton = (FloatingActionButton) view.findViewById(R.id.user_location_button);
        refreshButton = (FloatingActionButton) view.findViewById(R.id.refresh_button);

        // Recenters on the current user marker; this does nothing until a fix has arrived.
        userLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserLocation();
            }
        });

        // Refresh reloads tickets and is ignored while the fragment is not attached.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchTicketAsync();
            }
        });

        /** Google map */
        try {
            // Initialises the Maps library before the view is used. The map view receives the
            // nested state saved under "mapViewSaveState", and getMapAsync later calls onMapReady
            // on this fragment.
            MapsInitializer.initialize(getActivity());
            mMapView = (MapView) view.findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null);
            mMapView.getMapAsync(this);
        } catch (InflateException e) {
            // The failure is only logged; the inflated view is still returned.
            Log.e(TAG, "Inflate exception");
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null between onDetach and the next onAttach, so calls made then are
        // dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMapView != null) {
            // The map view writes its state into a separate bundle, which is nested under the key
            // that onCreateView reads back.
            Bundle mapViewSaveState = new Bundle(outState);
            mMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_map, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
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
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored first because the location registration below may draw the default location on
        // it, and the listener's callbacks add markers to it.
        mMap = map;

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Location Manager
        locationManagerChecker();

        // location service
        ServiceHandler.startLocationService(mContext);

        // Marker notation
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Every camera move recounts the off-screen ticket markers and updates the four
                // buttons.
                calculateMarkerDirection();
            }
        });

        // Starts the first ticket load only once the map exists, since the results are drawn on
        // it.
        fetchTicketAsync();
    }

    /**
     * @param location is the input location by listener
     */
    public void makeUseOfNewLocation(Location location) {
        // Stores the fix, then replaces the previous user marker so only one marker shows the
        // user.
        lat = location.getLatitude();
        lng = location.getLongitude();

        LatLng latLng = new LatLng(lat, lng);

        if (userMarker != null) {
            userMarker.remove();
        }

        userMarker = mMap.addMarker(new MarkerOptions().position(latLng));
        // mContext is cleared in onDestroy, right after the location updates are stopped there.
        if (mContext != null) {
            userMarker.setTitle(mContext.getString(R.string.prompt_my_location));
        }

        // Only the first fix moves the camera, to zoom 15 on the user; later fixes just move the
        // marker, so the user's own panning is not overridden.
        if (firstRun) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            firstRun = false;
        }
    }

    /**
     * Location Manager checker
     */
    private void locationManagerChecker() {
        // Location Manager
        isLocationRegistered = LocationHandler.registerLocationManager(this, locationManager,
                locationListener, mContext);

        /** If location can not register, it will show default location */
        if (!isLocationRegistered) {
            // Falls back to LocationHandler's default view when registration fails.
            LocationHandler.showDefaultLocation(mMap);
        }
    }

    /**
     * Forwards fixes to makeUseOfNewLocation, and hides or shows the location button as the
     * provider is turned off or on.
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
            if (userLocationButton != null) {
                userLocationButton.show();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (userLocationButton != null) {
                userLocationButton.hide();
            }

            if (userMarker != null) {
                userMarker.remove();
            }

            // getString and the snackbar need an attached fragment, so the prompt is skipped when
            // the fragment is detached.
            if (isAdded()) {
                SnackBarHandler.show(mMapView, getString(R.string.prompt_check_gps),
                        Snackbar.LENGTH_LONG);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) {
            // MapView needs its host's lifecycle events forwarded; onResume, onLowMemory and
            // onDestroy do the same.
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Markers are removed and the map cleared before the map view itself is destroyed.
        if (deviceMarkers != null && deviceMarkers.size() > 0) {
            for (Marker marker : deviceMarkers) {
                marker.remove();
            }
        }

        if (mMap != null) {
            mMap.clear();
        }

        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Location updates stop before mContext is cleared.
        LocationHandler.stopLocationManager(locationManager, locationListener, mContext);
        if (databaseHelper != null) {
            // Pairs with getHelper in prepareDatabase; ORMLite counts helper users, so each
            // release must match one get.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        mContext = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Registration is retried only when it is not in place and a fix has already been
            // received; the location service is started each time the page becomes visible.
            if (!isLocationRegistered && !firstRun) {
                locationManagerChecker();
            }

            ServiceHandler.startLocationService(mContext);
        }
    }

    /**
     * Calculate direction of markers outside visible region
     *
     */
    private void calculateMarkerDirection() {

        // Zeroed first so the buttons reflect only this camera position; while a load runs, or
        // when no ticket markers exist, all counts stay 0 and every button is hidden.
        northMarkerCounts = 0;
        southMarkerCounts = 0;
        westMarkerCounts  = 0;
        eastMarkerCounts  = 0;

        if (deviceMarkers != null && deviceMarkers.size() > 0 && !isLoading) {
            for (Marker marker : deviceMarkers) {
                // Only markers outside the visible bounds are counted, and each is classified by
                // its bearing from the camera target relative to the top of the screen.
                if (!isMarkerVisible(marker)) {
                    Double bearing = bearingFromLatLng(mMap.getCameraPosition().target,
                            marker.getPosition());

                    String direction = compassDirectionFromBearing(bearing);
                    switch (direction) {
                        case mNORTH:
                            northMarkerCounts++;
                            break;
                        case mSOUTH:
                            southMarkerCounts++;
                            break;
                        case mWEST:
                            westMarkerCounts++;
                            break;
                        case mEAST:
                            eastMarkerCounts++;
                            break;
                    }
                }
            }
        }

        // A direction with no off-screen markers hides its button; otherwise the button shows the
        // count.
        mNorthNotationButton.setText(String.valueOf(northMarkerCounts));
        if (northMarkerCounts == 0) {
            mNorthNotationButton.setVisibility(View.GONE);
        } else {
            mNorthNotationButton.setVisibility(View.VISIBLE);
        }

        mSouthNotationButton.setText(String.valueOf(southMarkerCounts));
        if (southMarkerCounts == 0) {
            mSouthNotationButton.setVisibility(View.GONE);
        } else {
            mSouthNotationButton.setVisibility(View.VISIBLE);
        }

        mWestNotationButton.setText(String.valueOf(westMarkerCounts));
        if (westMarkerCounts == 0) {
            mWestNotationButton.setVisibility(View.GONE);
        } else {
            mWestNotationButton.setVisibility(View.VISIBLE);
        }

        mEastNotationButton.setText(String.valueOf(eastMarkerCounts));
        if (eastMarkerCounts == 0) {
            mEastNotationButton.setVisibility(View.GONE);
        } else {
            mEastNotationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calculate bearing angle between markers and center camera
     *
     * @param fromPosition LatLng
     * @param toPosition LatLng
     * @return bearing angle
     */
    private double bearingFromLatLng(LatLng fromPosition, LatLng toPosition) {

        // Initial great-circle bearing from fromPosition to toPosition: degrees are converted to
        // radians, then atan2(y, x) gives the angle clockwise from true north in the range -180 to
        // 180.
        Double dLon = ((toPosition.longitude - fromPosition.longitude) * (Math.PI / 180));

        Double fromLat = (fromPosition.latitude * (Math.PI / 180));
        Double toLat = (toPosition.latitude * (Math.PI / 180));

        Double y = Math.sin(dLon) * Math.cos(toLat);
        Double x = (Math.cos(fromLat) * Math.sin(toLat)) - (Math.sin(fromLat)
                * Math.cos(toLat) * Math.cos(dLon));

        double mapBearing = mMap.getCameraPosition().bearing;
        // Adding 360 makes the angle positive, and subtracting the camera bearing turns it
        // relative to the screen top. For a target due east with the map unrotated this gives (90
        // + 360 + 360) % 360 = 90, east; with camera bearing 90 it gives (90 + 360 + 270) % 360 =
        // 0, north.
        double bearing = ((Math.atan2(y, x) * (180 / Math.PI)) + 360 + (360 - mapBearing)) % 360;
        return bearing;
    }

    @Override
    public Loader<List<TicketContent>> onCreateLoader(int id, Bundle args) {
        // Builds the ticket loader for the current user, using the context stored in onAttach.
        return new TicketContentLoader(mContext, 0, 0, user, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<List<TicketContent>> loader, List<TicketContent> data) {

        // When the loader delivers null, the tickets stored in the local database are shown
        // instead; if that query throws, data stays null and no ticket markers are drawn.
        if (data == null) {
            try {
                data = ticketContentDao.queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        displayDeviceMarkers(data);

        // Cleared only after the markers are drawn, so the next camera change counts the new list.
        isLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<List<TicketContent>> loader) {
    }

    /**
     * Loads tickets through loader id 201, and only while attached, since it needs the activity's
     * loader manager.
     */
    public void fetchTicketAsync() {
        if (isAdded()) {
            isLoading = true;

            /** Restart Loader */
            if (firstRun) {
                // initLoader reuses an existing loader with this id, while restartLoader discards
                // it and creates a new one; forceLoad starts loading in both cases.
                getActivity().getSupportLoaderManager().initLoader(201, null, this).forceLoad();
            } else {
                getActivity().getSupportLoaderManager().restartLoader(201, null, this).forceLoad();
            }
        }
    }

    /**
     * Display device's markers on top of the map
     * @param data is list of TicketContent
     */
    private void displayDeviceMarkers(List<TicketContent> data) {

        // Old ticket markers go first, so repeated loads do not stack duplicates.
        resetDeviceMarkers();

        prepareTestMarker();

        if (data != null) {
            for (TicketContent ticketContent : data) {
                // A ticket is skipped when it is null or either coordinate is null or exactly 0;
                // for example, lat 10.98 with lng 0 gets no marker.
                if (ticketContent != null
                        && ticketContent.getLocation_lat() != null
                        && ticketContent.getLocation_lng() != null
                        && ticketContent.getLocation_lat() != 0
                        && ticketContent.getLocation_lng() != 0) {

                    LatLng latLng = new LatLng(ticketContent.getLocation_lat(),
                            ticketContent.getLocation_lng());

                    // Azure markers titled with the ticket's full address set tickets apart from
                    // the default-coloured user marker.
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(ticketContent.getLocation_full_address())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                    deviceMarkers.add(marker);
                }
            }
        }
    }

    /**
     * Remove all device's markers from map
     */
    private void resetDeviceMarkers() {

        if (deviceMarkers != null && deviceMarkers.size() > 0) {
            for (Marker marker : deviceMarkers) {
                marker.remove();
            }

            mMap.clear();

            // A fresh list replaces the old one, whose markers are already off the map.
            deviceMarkers = new ArrayList<>();
        }
    }

    /**
     * Move the camera to the user's location marker, if there is one.
     */
    private void showUserLocation() {
        // Nothing happens before the first fix, since userMarker is still null.
        if (userMarker != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(userMarker.getPosition())
                    .zoom(15)
                    .build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            userMarker.showInfoWindow();
        }
    }

    /**
     * @param marker is marker
     * @return boolean
     */
    private boolean isMarkerVisible(Marker marker) {
        // latLngBounds is the bounding box of the visible region, so on a tilted or rotated map a
        // point just outside the screen can still count as visible.
        return mMap.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition());
    }

    /**
     * Obtain the database helper and the ticket content DAO.
     */
    private void prepareDatabase() {
        // Requested once per instance; a non-null helper is reused on repeated calls.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        }

        try {
            if (databaseHelper != null) {
                // getTicketContentDao can throw SQLException, which is only printed and leaves
                // ticketContentDao unset.
                ticketContentDao = databaseHelper.getTicketContentDao();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a 0 to 360 bearing to four 90-degree sectors centred on the screen directions: 315 up
     * to 45 is north, 45 up to 135 east, 135 up to 225 south and 225 up to 315 west; for example,
     * 44.9 is north and 45 is east.
     */
    private String compassDirectionFromBearing(double bearing) {
        String direction;

        if (bearing >= 315 || bearing < 45) {
            direction = mNORTH;
        }
        else if (bearing >= 45 && bearing < 135) {
            direction = mEAST;
        }
        else if (bearing >= 135 && bearing < 225) {
            direction = mSOUTH;
        }
        else if (bearing >= 225 && bearing < 315) {
            direction = mWEST;
        } else {
            // Reached only for NaN, since every other double falls in one of the ranges above.
            direction = mNORTH;
        }

        return direction;
    }

    /**
     * Hook for test markers; currently adds none.
     */
    private void prepareTestMarker() {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed checks it before use.
     */
    private OnFragmentInteractionListener mListener;
}
