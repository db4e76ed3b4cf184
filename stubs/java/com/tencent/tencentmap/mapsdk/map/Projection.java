// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.map, not served): measures on
// the map.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class Projection {

    /** The distance in metres along the earth's surface. */
    public double distanceBetween(LatLng from, LatLng to) {
        float[] metres = new float[1];
        android.location.Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude(), metres);
        return metres[0];
    }
}
