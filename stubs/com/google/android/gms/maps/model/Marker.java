// Stand-in for Google Maps' Marker: a marker a GoogleMap holds, with the position and title it was added with.
package com.google.android.gms.maps.model;

/**
 * No getPosition(), unlike Google Maps' Marker.
 */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }
}
