// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served): the settings of
// a location request. The stand-in location source reports each fix set on it at once, so it
// reads none of them.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private long interval;
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
