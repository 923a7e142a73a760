/*
 * Connects the app's managers to a KonnectClient and routes traffic both ways. When the client
 * binds, onServiceBound registers this object as its listener, hands each manager this object for
 * sending, and maps the managers by feature id. It then sends the device name, waits one second,
 * and calls start and then onConnected on every mapped manager. Incoming packets of request type 3
 * or 4 go to the manager mapped to the packet's feature id. Outgoing requests go through send,
 * which also adds points to the ScoreListener for chosen feature and function pairs. On unbind
 * every mapped manager gets onDisconnected and the map is emptied.
 */
package app.remote;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quaterio.konnect.connection.service.KonnectClient;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IKXPacket;
import com.quaterio.konnect.kxprotocol.IKxRequest;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.a.ServiceListener;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.b.PacketListener;
import com.quaterio.konnect.types.BearerType;
import com.quaterio.konnect.types.ChannelType;

import app.audio.AudioManager;
import app.audio.BullymodeManager;
import app.audio.ConnectionMonitor;
import app.audio.ConnectivityManager;
import app.audio.HvacManager;
import app.audio.ManagementManager;
import app.audio.NavigationManager;
import app.audio.ResManager;
import app.audio.SessionRecordHandler;
import app.audio.SunshadeManager;
import app.listeners.ScoreListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RemoteControlManager implements ServiceListener, PacketListener {
	/**
	 * Used only to send the device name during configureConnection.
	 */
	private transient Context context;
	/**
	 * Null before onServiceBound and again after onServiceUnbound. send checks for that, but
	 * createRequest does not.
	 */
	private transient KonnectClient connectionService;
	private BullymodeManager connectionMonitor;
	private AudioManager notificationController;
	private NavigationManager phoneController;
	private HvacManager climateController;
	private ResManager settingsController;
	private ConnectionMonitor vehicleStatusMonitor;
	private ManagementManager navigationController;
	private SessionRecordHandler messageController;
	private SunshadeManager contactsController;
	private ConnectivityManager radioController;
	private ScoreListener screenController;

	/**
	 * Maps feature id to manager. The same AudioManager sits under both 33 and 34, so it receives
	 * start, onConnected and onDisconnected twice per connection. The ConnectivityManager gets
	 * setConnection but no entry, so it never receives packets or lifecycle calls from here.
	 * HashMap order is unspecified, so managers are started and notified in no fixed order.
	 */
	@SuppressLint("PMD.UseSparseArrays")
	private final transient Map<Integer, RemoteEventListener> handlers = new HashMap<Integer, RemoteEventListener>();

	public RemoteControlManager(Context context, ScoreListener screenController, BullymodeManager connectionMonitor,
			app.audio.AudioManager notificationController, NavigationManager phoneController, HvacManager climateController,
			ResManager settingsController, ConnectionMonitor vehicleStatusMonitor, ManagementManager navigationController,
			SessionRecordHandler messageController, ConnectivityManager radioController, SunshadeManager contactsController) {
		this.context = context;
		this.screenController = screenController;
		this.connectionMonitor = connectionMonitor;
		this.notificationController = notificationController;
		this.phoneController = phoneController;
		this.climateController = climateController;
		this.settingsController = settingsController;
		this.vehicleStatusMonitor = vehicleStatusMonitor;
		this.navigationController = navigationController;
		this.messageController = messageController;
		this.radioController = radioController;
		this.contactsController = contactsController;
	}

	/**
	 * Blocks the calling thread. An interrupt ends the wait early and is only printed.
	 */
	private void pause(int timePeriodInMsec) {
		try {
			Thread.sleep(timePeriodInMsec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feature 16: function ids 1 to 4 and 6 to 10 add one point each, while 5 and any other id add
	 * nothing.
	 */
	private void handleConnectionEvent(int functionId) {
		switch (functionId) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			screenController.addScore(1);
			break;
		default:
			break;

		}
	}

	// Routes a sent request to the scoring handler of its feature id
	private void dispatchFeature(int featureId, int functionId) {
		// Example: feature 33 with function 4 goes to handleDisplayEvent, which adds 3 points.
		// Features without a case here, such as 1, 2, 96, 112 or 170, add nothing.
		switch (featureId) {
		case 33:
			handleDisplayEvent(functionId);
			break;

		case 34:
			handleMediaEvent(functionId);
			break;

		case 80:
			handlePhoneEvent(functionId);
			break;

		case 64:
			handleVoiceEvent(functionId);
			break;

		case 16:
			handleConnectionEvent(functionId);
			break;
		}
	}

	/**
	 * Reads the entry at key 2, which onServiceBound fills with the ManagementManager just before
	 * calling this. If it ran earlier, get would return null and the cast call would throw.
	 */
	private void configureConnection() {
		Logger.logDebug("RemoteControlManager", "Setting com.quaterio.konnect.connection");
		((app.audio.ManagementManager) handlers.get(2)).sendDeviceName(context);
	}

	/**
	 * Feature 64: only function 3 scores, adding 5 points.
	 */
	private void handleVoiceEvent(int functionId) {
		switch (functionId) {
		case 3:
			screenController.addScore(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Unregisters this listener first, then tells each manager it is disconnected, then drops the
	 * client. After that, send only logs a warning and createRequest must not be called.
	 */
	@Override
	public void onServiceUnbound() {
		connectionService.unregisterClient();
		releaseAll();
		connectionService = null;
	}

	/**
	 * Pauses 10 ms per entry, so nine or ten entries take about 90 to 100 ms. The map is cleared
	 * so the next bind starts empty.
	 */
	private void releaseAll() {
		for (Integer integer : handlers.keySet()) {
			final RemoteEventListener remoteEventListener = handlers.get(integer);
			remoteEventListener.onDisconnected();
			pause(10);
		}
		handlers.clear();

	}

	/**
	 * The client is attached first so managers can create requests once started. Each
	 * setConnection precedes its put, and configureConnection needs key 2 filled. With ten entries
	 * the call blocks for about 1000 + 10×10 + 10×10 = 1200 ms.
	 */
	@Override
	public void onServiceBound(KonnectClient connectionService) {
		attachConnection(connectionService);

		vehicleStatusMonitor.setConnection(this);
		handlers.put(170, vehicleStatusMonitor);

		radioController.setConnection(this);

		connectionMonitor.setConnection(this);
		handlers.put(1, connectionMonitor);

		notificationController.setConnection(this);
		handlers.put(33, notificationController);

		climateController.setConnection(this);
		handlers.put(16, climateController);

		settingsController.setConnection(this);
		handlers.put(80, settingsController);

		phoneController.setConnection(this);
		handlers.put(64, phoneController);

		navigationController.setConnection(this);
		handlers.put(2, navigationController);

		// Reuses the AudioManager, already connected above, for feature 34 as well.
		handlers.put(34, notificationController);

		messageController.setConnection(this);
		handlers.put(96, messageController);

		// When no SunshadeManager was supplied, feature 112 is never mapped, and packets for it
		// are logged as invalid.
		if (contactsController != null) {
			contactsController.setConnection(this);
			handlers.put(112, contactsController);
		}

		configureConnection();
		pause(1000);
		registerBroadcasts();
		initializeAll();
	}

	private void initializeAll() {

		// values() yields the AudioManager once for each of its two keys.
		final Collection<RemoteEventListener> values = handlers.values();
		for (RemoteEventListener remoteEventListener : values) {
			remoteEventListener.onConnected();
			pause(10);

		}
		Logger.logDebugAt("HCC_Connectivity",
				"RemoteControlManager", "Connection sequence:All Manager's initialized");
	}

	private void registerBroadcasts() {
		Logger.logDebug("RemoteControlManager", "Registering for broadcast");
		for (Integer integer : handlers.keySet()) {
			handlers.get(integer).start();
			pause(10);
		}
	}

	/**
	 * 
	 * @param kxSignal
	 *            : a signal to be sent to the IVI
	 */
	public synchronized void send(IKxRequest kxSignal) {
		final KonnectClient service = connectionService;
		if (service != null) {
			service.sendPacket(BearerType.KX_BEARER_NET_CONNECTED.ordinal(), kxSignal);
			dispatchFeature(kxSignal.getFeatureID(), kxSignal.getFunctionID());
		} else {
			Logger.logWarn("RemoteControlManager", "RemotecontrolManager send called but connection to wifi does not exist");
		}
		kxSignal.delete();

	}

	public synchronized KConnectRequest createRequest(int featureId, int functionId) {

		return connectionService.createRequest(featureId, functionId);

	}

	/**
	 * Feature 80: function ids 3 to 13, 15 and 22 add one point each, while 14 and others add
	 * nothing.
	 */
	private void handlePhoneEvent(int functionId) {
		switch (functionId) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 22:
			screenController.addScore(1);
			break;
		default:
			break;
		}
	}

	public KonnectClient getConnection() {
		return connectionService;
	}

	/**
	 * Registers this object for callbacks and opens the remote-control channel on the client's
	 * request factory.
	 */
	private void attachConnection(KonnectClient connection) {
		this.connectionService = connection;
		this.connectionService.registerClient(this);
		connection.getRequestFactory().registerChannel(ChannelType.KCONNECT_CHANNEL_REMOTE_CONTROL.name());
	}

	@Override
	public void onPacketReceived(IKXPacket packet, int requestType) {
		// A null packet is logged and skipped, and nothing is deleted.
		if (packet == null) {
			Logger.logWarn("RemoteControlManager", "Packet is null");
			return;
		}
		// Only request types 3 and 4 are routed, and any other type is ignored. Example: type 3,
		// feature 80, function 5 calls the ResManager's handleRequest(5, reader).
		switch (requestType) {
		case 3:
		case 4:
			int featureId = packet.getFeatureID();
			int functionId = packet.getFunctionID();
			IArgumentReader reader = packet.getReader();
			if (handlers.containsKey(featureId)) {
				handlers.get(featureId).handleRequest(functionId, reader);
			} else {
				Logger.logWarn("RemoteControlManager", "Invalid feature id:"
						+ featureId);
			}
			break;

		}
		// The packet is freed after the handler returns, so handleRequest must finish reading its
		// arguments before returning.
		packet.delete();
	}

	/**
	 * Feature 34: functions 21 and 34 add 3 points.
	 */
	private void handleMediaEvent(int functionId) {
		switch (functionId) {
		case 21:
		case 34:
			screenController.addScore(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Feature 33: seven function ids add one point, while 4, 21 and 33 add three.
	 */
	private void handleDisplayEvent(int functionId) {
		switch (functionId) {
		case 23:
		case 24:
		case 26:
		case 27:
		case 28:
		case 29:
		case 32:
			screenController.addScore(1);
			break;
		case 4:
		case 21:
		case 33:
			screenController.addScore(3);
			break;
		default:
			break;
		}
	}

}
