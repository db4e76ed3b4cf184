// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): a point in
// degrees, as the search API takes and gives it.
package com.tencent.lbssearch.object;

public class Location {

    public float lat;
    public float lng;

    public Location lat(float lat) {
        this.lat = lat;
        return this;
    }

    public Location lng(float lng) {
        this.lng = lng;
        return this;
    }
}
