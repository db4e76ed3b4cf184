// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served): the location
// source. There is no device here: it reports the fix a test sets with setMockLocation to every
// listener still registered, on the main looper.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final List<TencentLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TencentLocation location;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** Fixes are reported in the coordinates they were set in. */
    public void setCoordinateType(int coordinateType) {
    }

    /** Returns 0, the code of a request accepted; the last fix set, if any, follows. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (location != null) {
            deliver(listener, location);
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    public void setMockLocation(TencentLocation location) {
        this.location = location;
        for (TencentLocationListener listener : new ArrayList<>(listeners)) {
            deliver(listener, location);
        }
    }

    private void deliver(TencentLocationListener listener, TencentLocation fix) {
        handler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
            }
        });
    }
}
