/*
 * Stand-in for the Google Play services client library (the Play services app is on no machine
 * here). Only the members the app calls; location hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
