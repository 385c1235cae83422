/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps is not
 * served at a version that fits). A renderer-free map: it keeps its markers and camera, shows them
 * as text in the fragment's view (MapLayout), and hands taps to the code's listeners. A tap on the
 * view's background reaches the OnMapClickListener through performMapClick; a tap on a marker's
 * line stands for a tap on its info window and reaches the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private final MapLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<String, Marker> markers = new LinkedHashMap<String, Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;
    private int markersMade;

    GoogleMap(MapLayout view) {
        this.view = view;
        view.show(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        final String id = "m" + markersMade++;
        Marker marker = new Marker(id, options, new Runnable() {
            @Override
            public void run() {
                markers.remove(id);
                view.refresh();
            }
        });
        markers.put(id, marker);
        view.refresh();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.refresh();
    }

    /**
     * Moves the camera at once (there is nothing to animate). A box is centred and given the
     * largest zoom at which it fits in the view minus the padding.
     */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraPosition = new CameraPosition(update.target, clampZoom(update.zoom));
        } else {
            cameraPosition = new CameraPosition(update.bounds.getCenter(), zoomToFit(update.bounds, update.padding));
        }
        view.refresh();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Stand-in only: the markers now on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers.values());
    }

    /**
     * Stand-in only: a tap on the map at this point, as the view's touch reports it.
     */
    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * Stand-in only: a tap on the info window of this marker.
     */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private float zoomToFit(LatLngBounds bounds, int padding) {
        double width = Math.max(view.getWidth() - 2 * padding, MapLayout.TILE_SIZE);
        double height = Math.max(view.getHeight() - 2 * padding, MapLayout.TILE_SIZE);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        // At zoom z one pixel covers 360 / (TILE_SIZE * 2^z) degrees.
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(360 * width / (MapLayout.TILE_SIZE * lngSpan)));
        }
        if (latSpan > 0) {
            zoom = Math.min(zoom, log2(360 * height / (MapLayout.TILE_SIZE * latSpan)));
        }
        return clampZoom((float) zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
