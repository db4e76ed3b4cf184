// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.map, not served): a move of the
// camera.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
