// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served):
// the map's user interface settings. The map draws no buttons, so only gestures matter.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
