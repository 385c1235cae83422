/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: names the image a
 * marker is drawn with (here, a drawable resource id).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
