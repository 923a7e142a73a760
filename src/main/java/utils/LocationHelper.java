/*
 * Fetches a device location through the fused location provider and reports it, or a failure, to a
 * LocationCallback. When Play services are available, checkPlayServices connects a
 * GoogleApiClient. onConnected then requests high-accuracy updates every 10 seconds and arms a
 * 10-second timeout. The first onLocationChanged cancels the timeout, removes the updates and
 * passes the fix to the listener. Exceptions, connection failure and the timeout all call
 * onLocationFailed. setListener must come before checkPlayServices for any result to be delivered,
 * and stopLocationUpdates cancels the timeout, disconnects a connected client and drops the
 * listener.
 */
package utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import com.quaterio.konnect.logging.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper implements LocationListener {
	private transient GoogleApiClient apiClient;
	private transient LocationRequest locationRequest;
	private final transient Context context;
	private transient LocationManager locationManager;
	private transient LocationCallback listener;
	/**
	 * Non-null only while a timeout is armed; cancelTimeout resets it to null so that startTimeout
	 * can arm a new one.
	 */
	private transient Timer timeoutTimer;
	private final transient String TAG = "KLocationManager";

	public LocationHelper(final Context context) {
		this.context = context;
	}

	private void startLocationUpdates() {
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000L);
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			// Cancelling first matters because startTimeout does nothing while a timer exists, so
			// each request gets a fresh 10-second window.
			cancelTimeout();
			startTimeout();
		} catch (SecurityException se) {
			// The listener is read before stopLocationUpdates because that method sets it to null.
			final LocationCallback callback = listener;
			stopLocationUpdates();
			if (callback == null) return;
			callback.onLocationFailed();
		} catch (Exception e) {
			final LocationCallback callback = listener;
			stopLocationUpdates();
			if (callback == null) return;
			callback.onLocationFailed();
		}
	}

	// Reports a failure if no location arrives within the timeout
	private void startTimeout() {
		if (timeoutTimer == null) {
			timeoutTimer = new Timer();
			final TimerTask timeoutTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own background thread, not the main thread.
					final LocationCallback callback = listener;
					if (callback != null) callback.onLocationFailed();
				}
			};
			timeoutTimer.schedule(timeoutTask, 10000L);
		}
	}

	private void cancelTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	public int checkPlayServices() {
		// The result code is returned in every case so callers can act on codes other than
		// success.
		final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			connectClient();
		}
		return resultCode;
	}

	public interface LocationCallback {
		void onLocationReceived(Location location);

		void onLocationFailed();
	}

	public void setListener(final LocationCallback listener) {
		this.listener = listener;
	}

	/**
	 * The listener is always cleared and any pending timeout is cancelled.
	 */
	public void stopLocationUpdates() {
		cancelTimeout();
		if (apiClient != null && apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			disconnectClient();
		}
		listener = null;
	}

	public boolean isGpsEnabled() {
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void connectClient() {
		// Each call builds a new client and replaces the previous reference.
		apiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@Override
					public void onConnected(final Bundle bundle) {
						startLocationUpdates();
					}

					@Override
					public void onConnectionSuspended(final int i) {
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(final ConnectionResult connectionResult) {
						if (listener != null) listener.onLocationFailed();
					}
				})
				.build();
		apiClient.connect();
	}

	public void disconnectClient() {
		if (apiClient != null) {
			apiClient.disconnect();
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		cancelTimeout();
		// Updates are removed after the first fix, but the client stays connected until
		// stopLocationUpdates.
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		Logger.logInfo(TAG, "In onLocationChanged : Latitude : " + location.getLatitude()
				+ " : Longitude : " + location.getLongitude());
		if (listener != null) listener.onLocationReceived(location);
	}
}
