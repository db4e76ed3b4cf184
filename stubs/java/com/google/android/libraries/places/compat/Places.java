// Stand-in for Google Places compat (com.google.android.libraries.places:places-compat, not
// served): gives the Places clients.
package com.google.android.libraries.places.compat;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
