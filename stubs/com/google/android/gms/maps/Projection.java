// Stand-in for Google Maps' Projection: works out the visible region from the camera and the map view's size (Web
// Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    /** With no laid-out view the region shrinks to the camera's target. */
    public VisibleRegion getVisibleRegion() {
        // Assumes no tilt or rotation, unlike Google Maps, which reports the region actually
        // drawn.
        float density = view == null ? 1f : view.getResources().getDisplayMetrics().density;
        double widthDp = view == null ? 0 : view.getWidth() / density;
        double heightDp = view == null ? 0 : view.getHeight() / density;
        double worldDp = 256.0 * Math.pow(2.0, camera.zoom);

        double halfLng = Math.min(180.0, 180.0 * widthDp / worldDp);
        double centreY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        double halfY = Math.PI * heightDp / worldDp;
        double south = Math.toDegrees(Math.atan(Math.sinh(centreY - halfY)));
        double north = Math.toDegrees(Math.atan(Math.sinh(centreY + halfY)));

        LatLng southwest = new LatLng(south, camera.target.longitude - halfLng);
        LatLng northeast = new LatLng(north, camera.target.longitude + halfLng);
        if (halfLng >= 180.0) {
            southwest = new LatLng(south, -180.0);
            northeast = new LatLng(north, 179.999999);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
