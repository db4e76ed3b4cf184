// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): a reverse
// geocoding request.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam {

    public Location location;

    public Geo2AddressParam location(Location location) {
        this.location = location;
        return this;
    }
}
