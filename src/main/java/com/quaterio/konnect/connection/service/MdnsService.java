/*
 * Searches for a "_kconnectcentral._udp" service named "kx" and reports what it finds by
 * broadcast. onCreate holds a Wi-Fi multicast lock. onHandleIntent starts an NsdDiscoveryManager
 * and a 15-second timer, polls finished on the worker thread until a resolved service or the
 * timeout sets it, then stops discovery. onServiceFound2 supplies mgmtKey, and onServiceResolved2
 * supplies host and port. onDestroy releases the lock and sends MDNS_RESULT to this package only:
 * host, port and key when a port was resolved, a failure status otherwise.
 */
package com.quaterio.konnect.connection.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.quaterio.konnect.discovery.NsdDiscoveryManager;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MdnsService extends IntentService {
	private NsdDiscoveryManager mdnsDiscovery;
	private Timer timeoutTimer;
	private String host;
	/**
	 * Shared by the worker, timer and discovery callback threads, hence atomic. finishDiscovery,
	 * the timeout and onDestroy set it, and each onHandleIntent clears it at the start.
	 */
	private AtomicBoolean finished = new AtomicBoolean(false);
	/**
	 * 0 means nothing was resolved; onDestroy uses it to choose between success and failure.
	 */
	private int port = 0;
	private int mgmtKey = 0;

	private WifiManager wifiManager;
	private WifiManager.MulticastLock multicastLock;
	private MdnsDiscoveryListener discoveryListener;

	public MdnsService() {
		super("MdnsService");
	}
	
	/* Requires CHANGE_WIFI_MULTICAST_STATE*/
	private void acquireMulticastLock() {
		// Failures are only logged; the one acquire here is balanced by the single release in
		// onDestroy.
		try {
			multicastLock = wifiManager.createMulticastLock("multicastLock");
			multicastLock.setReferenceCounted(true);
			multicastLock.acquire();
		} catch (Exception e) {
			Logger.logError("MdnsService", "multi cast lock error: " + e.getMessage());
		}
	}
	
	private void releaseMulticastLock() {
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
	}

	/**
	 * Only one timer exists at a time. Its task runs on the Timer's own thread after 15 × 1000 =
	 * 15000 ms and ends the wait loop unless a result already did.
	 */
	private synchronized void startTimeout() {
		if (timeoutTimer == null) {
			timeoutTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Logger.logErrorAt(DeviceUtils.LOG_TAG, "MdnsService", "MDNS timeout occured");
					if (!finished.get()) {
						finished.set(true); // set finish event
						finishDiscovery();
					}

				}
			};
			timeoutTimer.schedule(task, 15 * 1000);
		}
	}

	/**
	 * Synchronized with startTimeout so a timer can't be created and cancelled at the same time;
	 * setting finished is what releases onHandleIntent's loop.
	 */
	private synchronized void finishDiscovery() {
		finished.set(true);
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		acquireMulticastLock();
		Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(), "Service created");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMulticastLock();
		finished.set(true); // set finish event
		Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(), "onDestroy Process Name:" + Process.myPid());

		Intent intent = new Intent("MDNS_RESULT");
		intent.setPackage(getPackageName());
		if (port != 0) {
			intent.putExtra("KEY_MDNS_STATUS", true);
			intent.putExtra("IP", host);
			intent.putExtra("PORT", port);
			intent.putExtra("MGMT_KEY", mgmtKey);
		} else {
			Logger.logErrorAt(DeviceUtils.LOG_TAG, "MdnsService", "MDNS discovery failed");
			intent.putExtra("KEY_MDNS_STATUS", false);
		}
		sendBroadcast(intent);
		mdnsDiscovery = null;
		/* Ends the process this service runs in */
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
				"onHandleIntent");
		// Cancels any timer left from an earlier intent; because this also sets finished, the
		// reset to false has to follow it.
		finishDiscovery();
		finished.set(false);
		discoveryListener = new MdnsDiscoveryListener();
		mdnsDiscovery = new NsdDiscoveryManager(getApplicationContext(),
				"_kconnectcentral._udp", "kx", discoveryListener);
		mdnsDiscovery.startDiscovery();
		startTimeout();

		Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(), "Connection Sequence:Starting MDNS Discovery");

		// Polls every 3 ms until finished is set; an interrupt is printed and the loop carries on.
		while (!finished.get()) {
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (mdnsDiscovery != null) {
			mdnsDiscovery.stopDiscovery();
		}
	}

	private class MdnsDiscoveryListener implements NsdDiscoveryManager.DiscoveryCallback {

		@Override
		public void onStopDiscoveryFailed2(String serviceType, int errorCode) {
			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onStopDiscoveryFailed " + serviceType + " errorCode:" + errorCode);

		}

		@Override
		public void onServiceLost2() {
			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onServiceLost");
			if (mdnsDiscovery != null) {
				mdnsDiscovery.startDiscovery();
			}
		}

		@Override
		public void onDiscoveryStopped2(String serviceType) {
			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onDiscoveryStopped" + Thread.currentThread().getName());
			// Once discovery has stopped, this detaches the listener and tears down the manager;
			// mdnsDiscovery may already be null after onDestroy.
			if (mdnsDiscovery != null) {
				mdnsDiscovery.clearListener(this);
				mdnsDiscovery.tearDown();
			}
		}

		@Override
		public void onServiceResolved2(String hostA, int portA) {
			// Host and port are written before finishDiscovery, so onDestroy's broadcast sees them
			// once the loop ends.
			MdnsService.this.host = hostA;
			MdnsService.this.port = portA;

			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onServiceResolved" + Thread.currentThread().getName());
			finishDiscovery();

		}

		@Override
		public void onResolveFailed2() {
			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onServiceResolveFailed");
		}

		@Override
		public void onStartDiscoveryFailed2(String serviceType, int errorCode) {

			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onStartDiscoveryFailed");
		}

		@Override
		public void onDiscoveryStarted2() {

			Logger.logDebug( DeviceUtils.LOG_TAG + ":" + MdnsService.class.getSimpleName(),
					"onDiscoveryStarted");
		}

		@Override
		public void onServiceFound2(String vehicleId) {
			if (vehicleId != null) {
				// Removes every "kx" from the name and parses the rest: "kx42" gives key 42, while
				// "kxabc" logs an error and leaves the previous key.
				String serviceMgmtKey = vehicleId.replace("kx", "");
				try {
					mgmtKey = Integer.parseInt(serviceMgmtKey);
				} catch (NumberFormatException exception) {
					Logger.logError("MdnsService", "Wrong service found");
				}
			}
		}
	}
}
