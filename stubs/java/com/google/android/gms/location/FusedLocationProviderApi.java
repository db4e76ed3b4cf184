// Stand-in for Google Play services location (com.google.android.gms:play-services-location, not
// served): the fused location source. There is no device here: it reports the location a test
// sets with setMockLocation, to the listeners of connected clients, on the main looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, GoogleApiClient> listeners = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Location location;

    /** The last location set, or null before one is set or while the client is not connected. */
    public Location getLastLocation(GoogleApiClient client) {
        return client.isConnected() ? location : null;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listeners.put(listener, client);
        if (location != null) {
            deliver(listener, client, location);
        }
    }

    public void setMockLocation(Location location) {
        this.location = location;
        for (Map.Entry<LocationListener, GoogleApiClient> e : listeners.entrySet()) {
            deliver(e.getKey(), e.getValue(), location);
        }
    }

    private void deliver(LocationListener listener, GoogleApiClient client, Location location) {
        handler.post(() -> {
            if (client.isConnected()) {
                listener.onLocationChanged(location);
            }
        });
    }
}
