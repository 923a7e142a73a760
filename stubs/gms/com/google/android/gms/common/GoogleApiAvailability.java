/*
 * Stand-in for the Google Play services client library (the Play services app is on no machine
 * here). Only the members the app calls; location hands on to Android's LocationManager.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports Play services as present: the stand-in needs nothing but Android's LocationManager.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing (1), update required (2) and disabled (3) are the errors a user can resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3;
    }
}
