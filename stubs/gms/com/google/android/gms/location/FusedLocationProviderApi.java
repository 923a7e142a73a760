/*
 * Stand-in for the Google Play services client library (the Play services app is on no machine
 * here). Only the members the app calls; location hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Fuses Android's GPS and network providers: each listener gets a LocationManager listener on both
 * that forwards every fix. Like the real fused provider, a cached fix (the newer of the two last
 * known ones) is delivered first, on the calling thread's looper.
 */
public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

    private static class Forwarder implements android.location.LocationListener, Runnable {
        private final LocationListener listener;
        private final LocationManager manager;
        private final Handler handler = new Handler(Looper.myLooper());
        private Location cached;

        Forwarder(LocationListener listener, LocationManager manager) {
            this.listener = listener;
            this.manager = manager;
        }

        @Override
        public void onLocationChanged(Location location) {
            handler.removeCallbacks(this);
            listener.onLocationChanged(location);
        }

        @Override
        public void run() {
            listener.onLocationChanged(cached);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Throws SecurityException without the location permission, as LocationManager does.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Forwarder forwarder = new Forwarder(listener, manager);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder);
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (forwarder.cached == null || last.getTime() > forwarder.cached.getTime())) {
                    forwarder.cached = last;
                }
            }
        }
        forwarders.put(listener, forwarder);
        if (forwarder.cached != null) {
            forwarder.handler.post(forwarder);
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.handler.removeCallbacks(forwarder);
            forwarder.manager.removeUpdates(forwarder);
        }
    }
}
