// Stand-in for Google Maps' GoogleMap: a plain replacement so the app's code runs; it draws nothing, but keeps its
// markers, listeners and camera. Each marker is an empty view in the map view that a tap reaches, named (content
// description) by its title, as the SDK names markers for accessibility.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * No main-thread check, unlike Google Maps, which throws when called off that thread.
 */
public final class GoogleMap {
    private final MapFragment fragment;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, fragment.getView());
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        // Google Maps draws each marker where it is; here a 1 px tap area sits at the top-left,
        // and none is made without a view.
        if (fragment.getView() instanceof ViewGroup) {
            View tapArea = new View(fragment.getView().getContext());
            tapArea.setContentDescription(marker.getTitle());
            tapArea.setOnClickListener(v -> {
                if (markerClickListener != null) {
                    // The reply is ignored; on false, Google Maps moves the camera to the marker
                    // and opens an info window.
                    markerClickListener.onMarkerClick(marker);
                }
            });
            ((ViewGroup) fragment.getView()).addView(tapArea, 1, 1);
        }
        return marker;
    }

    /** As in the SDK, the camera listener hears of the move afterwards, on the main thread. */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        final CameraPosition moved = camera;
        mainThread.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** There are no tiles to wait for: the map counts as loaded on the main thread's next turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainThread.post(callback::onMapLoaded);
        }
    }
}
