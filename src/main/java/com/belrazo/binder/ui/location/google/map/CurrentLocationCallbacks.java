/*
 * Answers a one-shot request for the device's current position. Once the Play services client
 * built by LocationServiceProviderImpl.getCurrentLocation connects, it reads the last known fix
 * and builds a static map image URL for it. It then hands both to MapImageTask, which finishes the
 * request through the shared callback. Failures before that point go straight to callback.onError
 * with code 0. The provider's apiClient and context fields must be set before the connection
 * completes, because both are read back through provider.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.util.Log;

class CurrentLocationCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final LocationServiceProviderImpl provider;
    final Interactor.Callback callback;

    CurrentLocationCallbacks(final LocationServiceProviderImpl provider, final Interactor.Callback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(LocationServiceProviderImpl.TAG, "onConnected");
        // Updates are requested with the shared locationRequest, but the listener ignores them;
        // only the single getLastLocation read below feeds the result.
        LocationServices.FusedLocationApi.requestLocationUpdates(provider.apiClient, LocationServiceProviderImpl.locationRequest, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

            }
        });
        if (provider.apiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(provider.apiClient);
            // A null last fix ends the request with error code 0, and no MapImageTask is started.
            if (location == null) {
                Log.e(LocationServiceProviderImpl.TAG, "mGoogleApiClient location is null");
                callback.onError(0, "Can not get current location.");
                return;
            }
            final MXPlace place = new MXPlace();
            place.setLatitude(location.getLatitude());
            place.setLongitude(location.getLongitude());
            // Stays empty if the package lookup below fails, and is still handed to MapImageTask.
            String url = "";
            //create static map
            try {
                final ApplicationInfo app = provider.context.getPackageManager().getApplicationInfo(provider.context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle1 = app.metaData;
                String key = bundle1.getString("com.google.android.geo.API_KEY");
                // The marker separator is passed as an argument because, written into the pattern,
                // it would be parsed as a format specifier; the 600x400 size matches the size
                // MapImageTask downloads.
                url = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=color:red%s%s,%s&zoom=12&size=600x400&key=%s", place.getLatitude(), place.getLongitude(), "%7C", place.getLatitude(), place.getLongitude(), key);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            new MapImageTask(this, place).execute(url);
        } else {
            Log.w(LocationServiceProviderImpl.TAG, "mGoogleApiClient is not connected");
            callback.onError(0, "Can not get current location.");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

}
