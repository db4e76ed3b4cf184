// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served):
// a move of the camera, to a new target and, unless it keeps the zoom, a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition from) {
        return new CameraPosition.Builder().target(target).zoom(zoom != null ? zoom : from.zoom).build();
    }
}
