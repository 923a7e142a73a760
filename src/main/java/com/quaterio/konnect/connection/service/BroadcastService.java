/*
 * Advertises this device on the local network over DNS-SD as service "kx" of type
 * "_kconnectremote._udp" on port 9011. Each start command runs onHandleIntent on the main thread.
 * onHandleIntent creates the NsdManager and listener on first use and registers at most once per
 * instance. onDestroy unregisters with the same listener. The listener only logs outcomes, and
 * onBind returns null, so the service can be started but not bound.
 */
package com.quaterio.konnect.connection.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class BroadcastService extends Service {
	private NsdManager nsdManager;
	private NsdManager.RegistrationListener registrationListener;
	
	/**
	 * compareAndSet flips this once and nothing resets it, so repeated startService calls don't
	 * register the service again.
	 */
	private AtomicBoolean registered = new AtomicBoolean();

	class BroadcastRegistrationListener implements NsdManager.RegistrationListener {

		@Override
		public void onRegistrationFailed(NsdServiceInfo arg0, int arg1) {
			Log.d("BroadcastService", "onRegistrationFailed " + arg1);
		}

		@Override
		public void onServiceRegistered(NsdServiceInfo arg0) {
			Log.d("BroadcastService", "onServiceRegistered");

		}

		@Override
		public void onServiceUnregistered(NsdServiceInfo arg0) {
			Log.d("BroadcastService", "onServiceUnregistered");

		}

		@Override
		public void onUnregistrationFailed(NsdServiceInfo arg0, int arg1) {
			Log.d("BroadcastService", "onUnregistrationFailed " + arg1);

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onHandleIntent(intent);
		// The system won't recreate the service on its own if its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (nsdManager != null)
			nsdManager.unregisterService(registrationListener);
		
	}

	protected void onHandleIntent(Intent intent) {

		if (registrationListener == null)
			registrationListener = new BroadcastRegistrationListener();
		if (nsdManager == null)
			nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);

		if (registered.compareAndSet(false, true)) {
			NsdServiceInfo serviceInfo = new NsdServiceInfo();
			serviceInfo.setPort(9011);
			serviceInfo.setServiceName("kx");
			serviceInfo.setServiceType("_kconnectremote._udp");
			nsdManager.registerService(serviceInfo,
					NsdManager.PROTOCOL_DNS_SD, registrationListener);
		}
	}

}
