/*
 * Watches the hands-free headset link and reports through fcb.onEnabledChanged whether the
 * connected device's address matches fcb.getName(), compared without regard to case. The
 * constructor reports false at once if the headset profile is disconnected. It then asks for a
 * headset profile proxy for a single check of devices already connected, and registers
 * stateReceiver for headset connection and adapter state broadcasts, which carry every later
 * change. hfpAddress holds the address last seen, or an empty string after a disconnect or after
 * Bluetooth turns off. release must be called to unregister the receiver.
 */
package app.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quaterio.konnect.logging.Logger;

import java.util.List;

public class HfpManager {

	private transient Context context;
	private transient BluetoothAdapter adapter;
	private transient BluetoothHeadset headset;
	private transient String hfpAddress;
	private final String logTag = "HfpManager";
	private transient boolean receiverRegistered;

	private BullymodeManager fcb;

	private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				Logger.logInfo(logTag, "mProfileListener : onServiceConnected : " + hfpAddress);
				headset = (BluetoothHeadset) proxy;
				List<BluetoothDevice> devices = headset.getConnectedDevices();
				// Only the first connected device is compared; with none connected, no status is
				// sent from here.
				if (devices.size() != 0) {
					hfpAddress = devices.get(0).getAddress();
					Logger.logInfo(logTag, "Connected HFP address " + hfpAddress + "\n FCB HFP address " + fcb.getName());
					if (hfpAddress.equalsIgnoreCase(fcb.getName())) {
						Logger.logInfo(logTag, "Sending true hfp status");
						fcb.onEnabledChanged(true);
					} else {
						Logger.logInfo(logTag, "Sending false hfp status");
						fcb.onEnabledChanged(false);
					}

				}
			}
			// The proxy is closed after this single check. Connections made after this are tracked
			// only through the broadcasts. headset is cleared first: closing reports a service
			// disconnect (SDK 35 does), which is not a lost link.
			headset = null;
			adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET && headset != null) {
				Logger.logInfo(logTag, "mProfileListener : onServiceDisconnected : " + hfpAddress);
				headset = null;
				hfpAddress = "";
				fcb.onEnabledChanged(false);

			}
		}
	};

	// Broadcast receiver for broadcast intents of bluethooth status
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = null;
			String action = intent.getAction();
			Logger.logInfo(logTag, "ACtion : " + action);
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				// Only STATE_OFF is acted on; turning on and the transitional states leave the
				// address and status as they were.
				if (state == BluetoothAdapter.STATE_OFF) {
					hfpAddress = "";
					fcb.onEnabledChanged(false);
					Logger.logError(logTag, "Device's Bluetooth is turned off");

				}

			} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// Connecting and disconnecting states fall through to default and change
					// nothing; only the settled connected and disconnected states update
					// hfpAddress and the status.
					switch (state) {
					case BluetoothHeadset.STATE_CONNECTED:
						hfpAddress = device.getAddress();
						Logger.logInfo(logTag, "Connected HFP address " + hfpAddress + "\n FCB HFP address "
								+ fcb.getName());
						// Uses the same case-insensitive match as the proxy check, so an address
						// in upper or lower case matches either way.
						if (hfpAddress.equalsIgnoreCase(fcb.getName())) {
							Logger.logInfo(logTag, "Sending true hfp status");
							fcb.onEnabledChanged(true);
						} else {
							Logger.logInfo(logTag, "Sending false hfp status");
							fcb.onEnabledChanged(false);

						}
						break;
					case BluetoothHeadset.STATE_DISCONNECTED:
						hfpAddress = "";
						fcb.onEnabledChanged(false);
						Logger.logWarn(logTag, "Hfp state : STATE_DISCONNECTED");
						break;
					default:
						break;
					}

				} else {
					// A broadcast without a device is logged only, so hfpAddress and the reported
					// status stay as they were.
					Logger.logWarn(logTag, "Connected Bluetooth device is null");
				}

			}
		}
	};

	public HfpManager(Context context, BullymodeManager fcb) {
		Logger.logInfo(logTag, "HfpManager init");
		this.context = context;
		this.fcb = fcb;
		adapter = BluetoothAdapter.getDefaultAdapter();
		hfpAddress = "";
		// For any other profile state nothing is sent now; the proxy callback decides once the
		// service connects.
		if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
			this.fcb.onEnabledChanged(false);
		}
		adapter.getProfileProxy(this.context, profileListener, BluetoothProfile.HEADSET);

		IntentFilter iFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Set before registering so release unregisters exactly once; a second release call does
		// nothing.
		receiverRegistered = true;
		this.context.registerReceiver(stateReceiver, iFilter);
	}

	/**
	 * Only unregisters the broadcast receiver, because the profile proxy is already closed inside
	 * onServiceConnected.
	 */
	public void release() {
		Logger.logInfo(logTag, "uninitialize");
		Logger.logInfo(logTag, "isRegistered : " + receiverRegistered);
		if (receiverRegistered) {
			context.unregisterReceiver(stateReceiver);
			receiverRegistered = false;
		}

	}
}
