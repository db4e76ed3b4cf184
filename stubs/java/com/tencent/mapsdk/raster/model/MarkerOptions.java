// Stand-in for the Tencent map SDK (com.tencent.mapsdk.raster, not served): what a new marker
// shows and where.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

    LatLng position = new LatLng(0, 0);
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
