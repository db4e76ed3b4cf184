// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served).
// Nothing needs setting up here: marker icons are read by the view that draws them.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
