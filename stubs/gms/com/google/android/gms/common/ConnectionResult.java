/*
 * Stand-in for the Google Play services client library (the Play services app is on no machine
 * here). Only the members the app calls; location hands on to Android's LocationManager.
 */
package com.google.android.gms.common;

/**
 * Result code of a connection attempt. The stand-in client always connects, so only SUCCESS is
 * ever reported.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
