// Stand-in for Google Play services (com.google.android.gms:play-services-base, not served): the
// result handed to OnConnectionFailedListener. The stand-in client always connects, so none is
// ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
