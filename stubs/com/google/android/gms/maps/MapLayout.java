/*
 * Part of the Google Maps stand-in (com.google.android.gms.maps): the plain view a
 * SupportMapFragment stand-in shows instead of a rendered map. It lists the camera and one line
 * per marker; a tap on a marker's line is a tap on its info window, and a tap anywhere else is a
 * map click at the point under the finger (the camera's centre is the view's centre, and at zoom z
 * one pixel covers 360 / (256 * 2^z) degrees on both axes).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

final class MapLayout extends LinearLayout {

    static final int TILE_SIZE = 256;

    private final int touchSlop;
    private GoogleMap map;
    private float downX;
    private float downY;

    MapLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void show(GoogleMap map) {
        this.map = map;
        refresh();
    }

    void refresh() {
        removeAllViews();
        CameraPosition camera = map.getCameraPosition();
        TextView cameraLine = new TextView(getContext());
        cameraLine.setText(String.format(Locale.US, "%s (zoom %.1f)", format(camera.target), camera.zoom));
        addView(cameraLine);
        for (final Marker marker : map.getMarkers()) {
            TextView markerLine = new TextView(getContext());
            markerLine.setText(marker.getTitle() != null ? marker.getTitle() : format(marker.getPosition()));
            markerLine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.performInfoWindowClick(marker);
                }
            });
            addView(markerLine);
        }
    }

    LatLng latLngAt(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double degreesPerPixel = 360 / (TILE_SIZE * Math.pow(2, camera.zoom));
        double lat = camera.target.latitude - (y - getHeight() / 2f) * degreesPerPixel;
        double lng = camera.target.longitude + (x - getWidth() / 2f) * degreesPerPixel;
        lat = Math.max(-85, Math.min(85, lat));
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(lat, lng);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A drag only pans a real map; only a tap that stayed in place is a click.
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                    performClick();
                    map.performMapClick(latLngAt(event.getX(), event.getY()));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static String format(LatLng latLng) {
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }
}
