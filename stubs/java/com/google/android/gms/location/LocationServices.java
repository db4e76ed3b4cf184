// Stand-in for Google Play services location (com.google.android.gms:play-services-location, not
// served): the entry points the first commit uses.
package com.google.android.gms.location;

public class LocationServices {

    /** Handed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
