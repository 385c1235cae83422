/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker placed on a
 * GoogleMap stand-in, with an id unique within its map; remove() takes it off the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final Runnable onRemove;

    /**
     * Made by the map, which passes what takes the marker off it again.
     */
    public Marker(String id, MarkerOptions options, Runnable onRemove) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.onRemove = onRemove;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        onRemove.run();
    }
}
