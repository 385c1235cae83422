/*
 * Form screen for creating or editing an installation: the activity collects text fields and a
 * position picked on a map, and hands them to the presenter, which owns the Installation being
 * edited and calls back through CreateInstallationView. onCreate asks the presenter to load; it
 * either fills the fields and starts the map at the saved position, or starts the map empty so the
 * device location is tried. Each map tap, whether from the user or from a device fix, places one
 * marker, caches the current field text in the presenter and starts reverse geocoding, whose
 * result refills the fields. Saving caches the fields again before the presenter sends the
 * installation.
 */
package com.zenravel.argos.ui.installations.create;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Address;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.view.CustomEditText;

public class CreateInstallationActivity extends BaseFormActivity implements View.OnClickListener,
        CreateInstallationView, GoogleMap.OnMapClickListener {

    /**
     * Matched in onRequestPermissionsResult to recognise the location request; results with any
     * other code go to the superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1000;
    private CreateInstallationPresenter presenter;
    private CustomEditText editNameInst;
    private CustomEditText editDescripInst;
    private CustomEditText editAddressInst;
    private CustomEditText editZipCodeInst;
    private CustomEditText editCityInst;
    private CustomEditText editTownInst;
    private CustomEditText editCountryInst;

    private GoogleMap map;
    /**
     * Marker for the last tapped position; onMapClick removes it before adding a new one, so at
     * most one tap marker is on the map.
     */
    private Marker currentMarker;
    private Location myLocation;

    private SupportMapFragment mapFragment;

    /**
     * Set by every onMapClick, including one made from a device fix; the location listener checks
     * it so a late fix does not move a point the user already chose.
     */
    private boolean mapAlreadyClicked;
    /**
     * Built together with the marker options by showInstallationData from the saved coordinates,
     * and used by startMap only when a saved location is reported; both stay null if the
     * coordinates fail to parse.
     */
    private CameraUpdate cameraUpdateGoToInstallation;
    private MarkerOptions markerOptionsInstallation;
    private String installationId;

    private void findViews() {
        editNameInst = (CustomEditText) findViewById(R.id.edit_name_inst);
        editDescripInst = (CustomEditText) findViewById(R.id.edit_descrip_inst);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map_fragment);
        editAddressInst = (CustomEditText) findViewById(R.id.edit_address_inst);
        editZipCodeInst = (CustomEditText) findViewById(R.id.edit_zip_code_inst);
        editCityInst = (CustomEditText) findViewById(R.id.edit_city_inst);
        editTownInst = (CustomEditText) findViewById(R.id.edit_town_inst);
        editCountryInst = (CustomEditText) findViewById(R.id.edit_country_inst);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so getPresenter never returns null, even while the base
        // class is being set up.
        presenter = CreateInstallationPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_installation);
        findViews();
        configureSecondLevelActivity();
        configureEdits();
        configureMapView();
        // A null extra means a new installation; an id switches the title to editing and makes
        // loadInstallation look up the existing record.
        installationId =  getIntent().getStringExtra(InstallationsPresenter.EXTRA_INSTALLATION_ID);
        if (installationId != null) {
            setToolbarTitle(R.string.edit_installation);
        } else {
            setToolbarTitle(R.string.new_installation);
        }
        // loadInstallation calls back into showInstallationData and startMap, so it must run after
        // findViews and configureMapView have set up the fields and the map fragment.
        presenter.loadInstallation(installationId);
    }

    @Override
    protected void onSave() {
        // Copies the current field text into the presenter's installation first, so edits typed
        // after the last map tap are part of what gets saved.
        updateData();
        presenter.saveInstallationRemote();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    private void configureEdits() {
        editNameInst.configure(getString(R.string.name), -1, -1);
        editDescripInst.configure(getString(R.string.description), -1, -1);
        editAddressInst.configure(getString(R.string.address), -1, -1);
        editZipCodeInst.configure(getString(R.string.zip_code), -1, -1);
        editCityInst.configure(getString(R.string.city), -1, -1);
        editTownInst.configure(getString(R.string.town), -1, -1);
        editCountryInst.configure(getString(R.string.country), -1, -1);
    }

    /**
     * The map sits inside a ScrollView; a transparent image over it receives touches and stops the
     * scroll view from taking drags meant for the map.
     */
    private void configureMapView() {
        final ScrollView mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                int action = event.getAction();
                switch (action) {
                    // While the finger is down or moving, the scroll view may not intercept, and
                    // consumed stays false so the image does not keep the gesture.
                    case MotionEvent.ACTION_DOWN: {
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    // On release the scroll view may intercept again; this case has no break and
                    // runs into default, so every action other than down and move is reported as
                    // consumed.
                    case MotionEvent.ACTION_UP: {
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        consumed = true;
                    }
                    default:
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });
    }

    /**
     * On Android 6.0 and later, when both fine and coarse location are denied, it requests both
     * and returns, and the permission result re-enters here. Otherwise it turns on the my-location
     * layer and centres the map through onMapClick on the last known fix, or waits for the first
     * fix. It needs map to be set, so it is only reached from onMapReady or after a permission
     * result.
     */
    private void checkAndPositionMyself() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckFine = ActivityCompat.checkSelfPermission(CreateInstallationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCheckCoarse = ActivityCompat.checkSelfPermission(CreateInstallationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Either permission being granted is enough to continue; the request is made only when
            // both are denied.
            if (permissionCheckFine == PackageManager.PERMISSION_DENIED &&
                    permissionCheckCoarse == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }
        map.setMyLocationEnabled(true);

        /*
        Create the LocationManager for MyLocation
         */
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // An empty Criteria sets no requirement, and passing true limits getBestProvider to
        // providers that are currently enabled.
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);
        // With location services off no provider is enabled, and the map waits for a tap.
        if (provider == null) {
            return;
        }
        myLocation = locationManager.getLastKnownLocation(provider);
        if (myLocation != null) {
            LatLng currentLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // A last known fix is used at once and goes through onMapClick like a tap, so it is
            // marked, cached and reverse geocoded.
            onMapClick(currentLocation);
        } else {

            // Zero minimum time and distance ask for the first fix as soon as possible; the
            // listener removes itself at the first fix.
            locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // If the user tapped before the first fix arrived, the fix is ignored and the
                    // chosen point stays.
                    if (!mapAlreadyClicked) {
                        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        onMapClick(currentLocation);
                    }
                    // removeUpdates needs a location permission, hence the check; unregistering
                    // stops the listener from firing on later fixes.
                    if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.removeUpdates(this);
                    }

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Reruns the positioning only when both fine and coarse were granted; with only
                // one, or with an empty result, the map stays unpositioned until tapped.
                if (grantResults.length > 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    checkAndPositionMyself();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSuccess() {
        finish();
    }

    @Override
    public void onError(int typeError, String errorMessage) {

    }

    @Override
    public void onNameValidationError(String errorMessage) {
        editNameInst.setError(errorMessage);
    }

    @Override
    public void showInstallationData(Installation installation) {
        // Name and description are always overwritten; the address fields and saved coordinates
        // are touched only when Addresses is non-null.
        editNameInst.setText(installation.Name);
        editDescripInst.setText(installation.Description);
        if (installation.Addresses != null) {
            Address address = installation.Addresses;
            editAddressInst.setText(address.Address);
            editZipCodeInst.setText(address.zipCode);
            editCityInst.setText(address.City);
            editTownInst.setText(address.Town);
            editCountryInst.setText(address.Country);
            // Coordinates are stored as strings; for example "40.4" and "-3.7" give a camera
            // update at zoom 16 over that point and a marker with the pin icon.
            try {
                double lat = Double.parseDouble(address.Lat);
                double lng = Double.parseDouble(address.Lng);
                LatLng insLatLng = new LatLng(lat, lng);
                cameraUpdateGoToInstallation = CameraUpdateFactory
                        .newLatLngZoom(insLatLng, 16);
                markerOptionsInstallation = new MarkerOptions()
                        .position(insLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin));
            } catch (Exception e) {
                // Coordinates that can't be parsed leave the map without a saved position
            }

        }
    }

    /**
     * The map loads asynchronously, so map stays null until onMapReady; with a saved location the
     * map is cleared and shows the saved pin, otherwise it tries the device location.
     */
    @Override
    public void startMap(final boolean hasSavedLocation) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.setOnMapClickListener(CreateInstallationActivity.this);
                if (hasSavedLocation) {
                    map.clear();
                    map.addMarker(markerOptionsInstallation);
                    // Relies on showInstallationData having built the camera update and marker
                    // options; hasValidLocation is decided by the Installation model, separately
                    // from the parse there.
                    map.animateCamera(cameraUpdateGoToInstallation);
                } else {
                    checkAndPositionMyself();
                }
            }
        });

    }

    @Override
    public void showDeleteButton(boolean show) {
    }

    /**
     * Shared path for user taps and device fixes: sets the flag, zooms to 15, replaces the marker,
     * caches the form and asks the presenter to reverse geocode the point.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mapAlreadyClicked = true;
        final double lat = latLng.latitude;
        final double lng = latLng.longitude;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15);
        map.animateCamera(cameraUpdate);
        if (currentMarker != null) {
            currentMarker.remove();
        }
        LatLng selectedLatLng = new LatLng(lat, lng);
        currentMarker = map.addMarker(new MarkerOptions().position(selectedLatLng));
        // Caching comes before geocoding because a geocode result makes the presenter call
        // showInstallationData, which rewrites every field from the installation; without this,
        // name and description typed so far would be lost.
        updateData();
        presenter.onMapClick(lat, lng);
    }

    private void updateData() {
        String name = editNameInst.getText().toString().trim();
        String descrip = editDescripInst.getText().toString().trim();
        String address = editAddressInst.getText().toString().trim();
        String postalCode = editZipCodeInst.getText().toString().trim();
        String city = editCityInst.getText().toString().trim();
        String town = editTownInst.getText().toString().trim();
        String country = editCountryInst.getText().toString().trim();
        // Joined location string; for example "Main St 1", "28001", "Madrid", "Madrid", "Spain"
        // give "Main St 1, 28001 Madrid, Madrid, Spain". Empty fields still leave their
        // separators.
        String loc = address + ", " + postalCode + " " + city + ", " + town + ", " + country;
        presenter.cacheInstallationData(name, descrip, address, postalCode, city, town, country, loc);
    }
}
