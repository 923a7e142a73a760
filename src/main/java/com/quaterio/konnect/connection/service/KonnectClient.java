/*
 * Runs a client session from discovery to a live TCP link. startKonnect builds the KonnectFactory
 * and ChannelManager, registers MdnsReceiver for MDNS_RESULT, and starts BroadcastService and
 * MdnsService; a successful result leads to connectToVehicle, which opens a TCPSocketConnector.
 * Factory output reaches the socket through PacketCallback.onDataSent, socket input returns
 * through SocketCallback.onData, and channel events arrive at ClientListener. Every ClientCallback
 * call is posted to the handler on the constructor's looper. connectToVehicle and createRequest
 * need startKonnect first, since it creates the factory and channel manager they use.
 */
package com.quaterio.konnect.connection.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quaterio.konnect.a.ChannelAuthStates;
import com.quaterio.konnect.a.ChannelListener;
import com.quaterio.konnect.a.ChannelManager;
import com.quaterio.konnect.connection.ClientCallback;
import com.quaterio.konnect.kxprotocol.IKXPacket;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.types.BearerType;
import com.quaterio.konnect.types.ChannelType;
import com.quaterio.konnect.b.ConnectionCallback;
import com.quaterio.konnect.b.PacketListener;
import com.quaterio.konnect.b.a.KonnectFactory;
import com.quaterio.konnect.b.a.TCPSocketConnector;
import com.quaterio.konnect.server.DeviceUtils;
import com.quaterio.konnect.server.UpnpPrefs;

import java.io.IOException;
import java.util.Arrays;

public class KonnectClient {
	static {
		System.loadLibrary("konnectjni");
	}

	private TCPSocketConnector socket;
	private MdnsReceiver mdnsReceiver;
	private ClientCallback callback;
	transient private ClientListener connectionListener;
	transient private SocketCallback socketListener;
	transient private PacketCallback packetListener;
	transient private PacketListener registeredClient;
	private Context context;
	private KonnectFactory requestFactory;
	transient private ChannelManager channelManager;
	/**
	 * Bound to the looper passed in, so every ClientCallback call and registered-client delivery
	 * runs on that looper's thread.
	 */
	transient private Handler handler;
	transient private BearerType settings;
	/**
	 * Set by startKonnect and cleared by stopKonnect; MdnsReceiver ignores results while it is
	 * false.
	 */
	private boolean active;

	public KonnectClient(ClientCallback callback, Context context,
			Looper looper,BearerType type) {
		this.context = context;
		this.callback = callback;
		connectionListener = new ClientListener();
		socketListener = new SocketCallback();
		packetListener = new PacketCallback();
		handler = new Handler(looper);
		settings=type;
		mdnsReceiver = new MdnsReceiver();

	}

	private String normalizeIp(String hostname) {
		String[] tokens = hostname.split("\\.");
		if (tokens[3].equals("1")) {
			return hostname;
		}
		tokens[3] = "1";
		String ip = Arrays.toString(tokens).replace(", ", ".")
				.replaceAll("[\\[\\]]", "");
		return ip;
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException when the receiver isn't registered;
	 * catching it lets both MdnsReceiver and stopKonnect call this, in either order.
	 */
	private void unregisterMdnsReceiver() {
		try {
			context.unregisterReceiver(mdnsReceiver);
		} catch (IllegalArgumentException exception) {
			Logger.logErrorAt(
					DeviceUtils.LOG_TAG,
					"KonnectClient",
					"unregisterMDNSReceiver:Unable to unregister MDNS receiver");
		}
		Logger.logDebug("KonnectClient", "unregisterMDNSReceiver: Unregistered MDNS receiver");
	}

	/**
	 * Reached through ClientListener.onConnectionRequested. It pairs using the stored device id
	 * and the Bluetooth name, and posts onPaired only when that returns true, so a false result
	 * produces no callback.
	 */
	private void onSocketConnected() {
		Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient", "Connection sequence:Socket Connected");
		boolean pairingStatus = channelManager.connect(
				UpnpPrefs.getDeviceId(context),
				DeviceUtils.getBluetoothName());
		Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient", "Pairing status " + pairingStatus);
		if (pairingStatus) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onPaired();
				}
			});

		}
	}

	private void onPairingFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onConnectionFailed();
			}
		});
	}

	/**
	 * Builds a remote-control channel request stamped with the factory's current state, which
	 * connectToVehicle and onChannelsReceived set. Each field is cast to short, so values above
	 * 32767 wrap.
	 */
	public synchronized KConnectRequest createRequest(int messageId, int serviceId) {
		return requestFactory.getProtocol().createRequest(
				(short) ChannelType.KCONNECT_CHANNEL_REMOTE_CONTROL.ordinal(),
				(short) requestFactory.getState(), (short) messageId,
				(short) serviceId);
	}

	public void unregisterClient() {
		this.registeredClient = null;
	}

	public void sendPacket(int messageId, Object data) {
		if (requestFactory != null)
			requestFactory.getProtocol().sendRequest(messageId, data);
		else {
			Logger.logWarnAt(DeviceUtils.LOG_TAG, "KonnectClient",
					"connection to wifi does not exist. Factory is null");
		}
	}

	public void registerClient(PacketListener client) {
		this.registeredClient = client;
	}

	
	private class MdnsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
					"MDNSReceiver: onReceive");
			// A result arriving after stopKonnect is logged and ignored, but the receiver still
			// unregisters below.
			if (active) {
				// These extras keys match those MdnsService puts in its MDNS_RESULT broadcast; a
				// missing port or key defaults to 0.
				boolean status = intent.getBooleanExtra(
						"KEY_MDNS_STATUS", false);
				if (status) {
					String ip = intent
							.getStringExtra("IP");
					int port = intent
							.getIntExtra("PORT", 0);
					int vehicleId = intent.getIntExtra(
							"MGMT_KEY", 0);
					connectToVehicle(ip, port, vehicleId);
				}

				else {
					onPairingFailed();
				}
			} else
				Logger.logWarnAt(DeviceUtils.LOG_TAG, "KonnectClient",
						"MDNS result is received but Konnect is not active");
			// Unregistering after any result means only the first MDNS_RESULT per startKonnect is
			// handled.
			unregisterMdnsReceiver();
		}
	}

	public void connectToVehicle(String ip, int port, int mgmtKey) {

		Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
				("Connection sequence: Vehicle discovered"));
		// Stores the discovered management key as factory state before the socket opens, so
		// createRequest stamps it on requests.
		requestFactory.setState(mgmtKey);

		channelManager.setListener(connectionListener);
		// Addresses outside the AP and P2P networks are replaced by the callback's address
		if (ip.contains("192.168.43")
				|| ip.contains("192.168.49")) {

		} else {
			ip = callback.getIpAddress();
		}
		// Applied to both kept and replaced addresses, so the connection targets host .1 of the
		// resulting subnet.
		ip = normalizeIp(ip);

		try {
			socket = new TCPSocketConnector(
					context, socketListener);
			socket.connect(ip, port);

			// Posted once connect returns without throwing; an IOException only prints its stack
			// trace and posts no callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onConnected2();
				}
			});

		} catch (IOException exc) {
			exc.printStackTrace();
		}

	}

	public synchronized void startKonnect() {
		Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
				"Starting konnect");
		// The factory is created first because the channel manager is handed it right after; both
		// replace any left from an earlier start.
		requestFactory = new KonnectFactory(context, packetListener,settings);
		channelManager = new ChannelManager(context, this);
		channelManager.setFactory(requestFactory);
		IntentFilter intentFilter = new IntentFilter("MDNS_RESULT");
		// On Android 13+, RECEIVER_NOT_EXPORTED keeps other apps from delivering MDNS_RESULT here;
		// before that, the app's own signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mdnsReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mdnsReceiver, intentFilter,
					context.getPackageName() + ".permission.APP_BROADCAST", null);
		}
		// The receiver is registered and active is set before the services start, so MdnsService's
		// result can't arrive unseen.
		active = true;

		startServices();
	}

	public KonnectFactory getRequestFactory() {
		return requestFactory;
	}

	public synchronized void stopKonnect() {
		Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
				"Stopping konnect");

		// Unregistering before stopServices means the MDNS_RESULT that MdnsService broadcasts from
		// onDestroy when stopped isn't handled as a discovery result.
		unregisterMdnsReceiver();
		if (socket != null) {
			socket.disconnect();
		}

		stopServices();
		active = false;
	}

	public void startServices() {
		Intent intent = new Intent(context, BroadcastService.class);
		context.startService(intent);
		/* start MDNS service */
		Intent mdnsIntent = new Intent(context, MdnsService.class);
		context.startService(mdnsIntent);
	}

	public void stopServices() {
		Intent intent = new Intent(context, BroadcastService.class);
		context.stopService(intent);
		/* stop MDNS service */
		Intent mdnsIntent = new Intent(context, MdnsService.class);
		context.stopService(mdnsIntent);

	}

	private class ClientListener implements ChannelListener {

		@Override
		public void onConnectionRequested() {
			Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
					"onConnectionEstablished");
			onSocketConnected();

		}

		@Override
		public void onChannelsReceived(int vehicleId, int[] channels) {

			// Replaces the management key from discovery with the id the channel reports, so later
			// requests carry it.
			requestFactory.setState(vehicleId);

			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onCapabilitiesReceived(channels);
				}
			});
		}

		@Override
		public void onAuthStateChanged(ChannelAuthStates.AuthState state) {
			// REJECT, TIMEDOUT and OTHER map to 111, 112 and 113; any other state leaves 0 and
			// posts nothing.
			int error = 0;
			switch (state) {
			case KCONNECT_AUTH_REJECT:
				error = 111;
				break;
			case KCONNECT_AUTH_OTHER:
				error = 113;
				break;
			case KCONNECT_AUTH_TIMEDOUT:
				error = 112;
				break;

			default:
				break;
			}

			// A final copy is needed because the anonymous Runnable can't capture error, which the
			// switch reassigns.
			final int errorType = error;
			if (error != 0 && state != ChannelAuthStates.AuthState.KCONNECT_AUTH_PENDING) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onAuthError(errorType);
					}
				});
			}
		}

		@Override
		public void onCompatibilityResult(final boolean success,
				final String operatingSystem, final String categoryName,
				final String displayName) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onPairingResult(success, operatingSystem,
							categoryName, displayName);
				}
			});

		}

	}

	private class PacketCallback implements KonnectFactory.KonnectListener {

		@Override
		public void onPacketReceived(final IKXPacket packet, final int clientId) {
			// Checked again inside the Runnable because unregisterClient may clear the field
			// between posting and running.
			if (registeredClient != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (registeredClient != null)
							registeredClient.onPacketReceived(packet, clientId);
						else
							Logger.logErrorAt(DeviceUtils.LOG_TAG,
									"KonnectClient",
									"No registered client available");
					}
				});
			}
		}

		@Override
		public void onDataSent(byte[] data) {
			// Outgoing protocol bytes go straight to the socket; before connectToVehicle they are
			// dropped with a debug log.
			if (socket != null) {
				socket.send(data);
			} else {
				Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
						"Socket is not available");
			}
		}

	}

	private class SocketCallback implements ConnectionCallback {
		/**
		 * Removes every pending handler post, including undelivered ClientCallback calls, and
		 * tears down the channel manager. Afterwards channelManager is null, so startKonnect must
		 * run again before another connectToVehicle.
		 */
		private void cleanup() {
			if (socket != null) {
				socket.detachListener(this);
			}
			handler.removeCallbacksAndMessages(null);
			if (channelManager != null) {
				channelManager.tearDown();
				channelManager = null;
			}
		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected() {
			Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient", "onClose");
			cleanup();

			// Posted after cleanup empties the handler queue, so onClosed isn't removed with the
			// other pending callbacks.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onClosed();
				}
			});
			Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
					"Socket connection closed");
		}

		@Override
		public void onError(Throwable throw1) {
			Logger.logDebugAt(DeviceUtils.LOG_TAG, "KonnectClient",
					"Socket connection failed " + throw1.getMessage());
		}

		@Override
		public void onData(byte[] abyte) {
			if (requestFactory != null) {
				requestFactory.dispatchBytes(abyte);

			}
		}
	}

}
