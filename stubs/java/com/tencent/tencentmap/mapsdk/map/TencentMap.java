// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.map, not served): the map behind
// a MapView, with the members the first commit calls. It holds the markers it was given and the
// camera; its view draws them. Listeners hear of changes on the main looper, as with the real
// map.
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    final List<Marker> markers = new ArrayList<>();
    CameraPosition camera = new CameraPosition.Builder().build();
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMapCameraChangeListener cameraChangeListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clearAllOverlays() {
        markers.clear();
        view.invalidate();
    }

    public void setZoom(int zoom) {
        camera = new CameraPosition.Builder().target(camera.getTarget()).zoom(zoom).build();
        view.invalidate();
    }

    public void animateTo(LatLng target) {
        moveTo(new CameraPosition.Builder().target(target).zoom(camera.getZoom()).build());
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.position);
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Nothing has to load, so the map is loaded at once. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        handler.post(listener::onMapLoaded);
    }

    public void getScreenShot(OnScreenShotListener listener) {
        handler.post(() -> listener.onMapScreenShot(view.render()));
    }

    private void moveTo(CameraPosition position) {
        camera = position;
        view.invalidate();
        cameraChanging();
        cameraChanged();
    }

    void cameraChanging() {
        final CameraPosition position = camera;
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
            }
        });
    }

    void cameraChanged() {
        final CameraPosition position = camera;
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChangeFinish(position);
            }
        });
    }
}
