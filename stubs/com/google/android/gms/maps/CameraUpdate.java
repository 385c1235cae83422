/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: an opaque camera move,
 * made by CameraUpdateFactory and carried out by GoogleMap.animateCamera. It is either a centre
 * with a zoom, or a box that must fit in the map view with a padding in pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
