/*
 * Mirrors the remote climate state and relays it to SettingsListeners. Incoming packets reach
 * handleRequest, which routes each function id to a handler. The handler checks the first
 * argument's peeked type, reads the value and calls the matching SettingsListener method on this
 * object. That method stores the value in a field for the getters and forwards it to every
 * registered listener. Outgoing changes go through the send methods, each building a request
 * created with 16 and a function id and carrying at most one argument. setConnection must be
 * called before any method that sends.
 */
package app.audio;

import android.content.Context;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import app.listeners.SettingsListener;
import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;

import java.util.HashSet;
import java.util.Set;

public class HvacManager implements SettingsListener, RemoteEventListener {

	/**
	 * These hold the last values reported by the remote end. Only the on* methods below write them
	 * and the getters read them; send methods never update them.
	 */
	private short fanSpeed;
	private boolean fullAutocontrol;
	private boolean fanAutocontrol;

	private double temperature;
	private int airflowMode;
	private boolean systemStatus;
	private boolean rearLock;
	private int recirculation;
	/**
	 * Being a set, a listener added twice is notified once; onDisconnected empties it.
	 */
	private transient Set<SettingsListener> listeners = new HashSet<SettingsListener>();
	private boolean systemOn;
	private RemoteControlManager connection;
	private Context context;
	/**
	 * Becomes true after the first requestSync that actually sends; nothing in this class sets it
	 * back, not even onDisconnected.
	 */
	private boolean syncRequested = false;
	/**
	 * Consulted by sendTemperature, sendFanAutocontrol and sendRearLock before they send.
	 */
	private BullymodeManager bullymodeManager;

	public HvacManager(Context applicationContext, BullymodeManager bullymodeManager) {
		super();
		this.context = applicationContext;
		this.bullymodeManager = bullymodeManager;
	}

	@Override
	public void start() {
		// Sends request (16, -16) with no arguments when a connection exists; otherwise it only
		// logs.
		if (connection.getConnection() != null) {
			KConnectRequest request = connection.createRequest(16, -16);
			request.end();
			connection.send(request);
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	// remote calls

	public void sendByteSetting(byte location) {
		// Sends request (16, 7) with location appended as an unsigned value; if appending throws,
		// nothing is sent.
		if (connection.getConnection() != null) {
			try {
				KConnectRequest request = connection.createRequest(16,
						7);
				IArgumentWriter writer = request.getWriter();
				writer.appendUInt(location);
				request.end();
				connection.send(request);
			} catch (InvalidDataException e) {
				e.printStackTrace();
			}
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	// remote handlers
	public void handleHvacData(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			// The packet must open with peeked type 9; anything else is logged and the whole
			// packet is skipped.
			if (reader.peekType() != 9) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				// Seven values follow in a fixed order, with next() between them: bool, int,
				// unsigned short, unsigned int, bool, bool, unsigned int. Reading them in any
				// other order breaks the parse.
				boolean all_visible = reader.getBool();
				reader.next();

				int temperature = reader.getInt();
				reader.next();

				short fanSpeed = reader.getUShort();
				reader.next();

				int airflowMode = (int) reader.getUInt();
				reader.next();

				boolean rearHvacStatus = reader.getBool();
				reader.next();

				boolean all_enabled = reader.getBool();
				reader.next();

				int recirc_source = (int) reader.getUInt();
				reader.next();

				// The eighth value is optional. It is read only if the next peeked type is 9 and
				// otherwise defaults to false, so packets of seven values still parse.
				boolean all_fan_auto = false;
				if (reader.peekType() == 9) {
					all_fan_auto = reader.getBool();
				}

				// Listeners are told only after every value is read, so a parse error leaves all
				// fields unchanged. Mapping: recirc_source goes to recirculation and all_visible
				// to systemStatus; temperature is passed still in tenths; all_enabled goes to
				// fullAutocontrol, rearHvacStatus to rearLock and all_fan_auto to fanAutocontrol.
				onLevelChanged(recirc_source);
				onCodeChanged(fanSpeed);
				onVisibleChanged(all_visible);
				onRatioChanged(temperature);
				onCountChanged(airflowMode);
				onToggled(all_enabled);
				onEnabledChanged(rearHvacStatus);
				onModeChanged(all_fan_auto);
			}
			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleHvacData : InvalidDataException");
		}
	}

	@Override
	public void onRatioChanged(double value) {
		// Expects tenths, so 215 becomes 21.5, and that is the value both stored and forwarded.
		// Every caller must pass the raw wire value, or it gets divided twice.
		value = (double) value / 10;
		for (SettingsListener listener : listeners) {
			listener.onRatioChanged(value);
		}
		// Stored after notifying, unlike the other on* methods. A listener that reads
		// getTemperature inside its callback therefore still sees the previous value.
		temperature = value;
	}

	@Override
	public void onCountChanged(int value) {
		airflowMode = value;
		for (SettingsListener listener : listeners) {
			listener.onCountChanged(value);
		}
	}

	@Override
	public void handleRequest(int functionId, IArgumentReader reader) {
		// Ids 21 and 43 to 50, except 47, are handled; any other id is only logged.
		switch (functionId) {
			case 21 :
				handleHvacData(reader);
				break;
			case 44 :
				handleFanSpeed(reader);
				break;
			case 43 :
				handleTemperature(reader);
				break;
			case 50 :
				handleFanAutocontrol(reader);
				break;
			case 45 :
				handleFullAutocontrol(reader);
				break;
			case 46 :
				handleAirflowMode(reader);
				break;
			case 49 :
				handleRearLock(reader);
				break;
			case 48 :
				handleSystemStatus(reader);
				break;
			default :
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid function id");
				break;
		}
	}

	public void addListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public void setConnection(RemoteControlManager connection) {
		this.connection = connection;
	}

	/**
	 * Does nothing: unlike ConnectivityManager, no data is requested on connect, so the owner must
	 * call start or requestSync.
	 */
	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {
		// Only listeners are dropped; stored values and syncRequested remain until new packets
		// overwrite them.
		listeners.clear();
	}

	@Override
	public void onCodeChanged(short value) {
		fanSpeed = value;
		for (SettingsListener listener : listeners) {
			listener.onCodeChanged(value);
		}
	}

	@Override
	public void onToggled(boolean value) {
		fullAutocontrol = value;
		for (SettingsListener listener : listeners) {
			listener.onToggled(value);
		}
	}

	@Override
	public void onLevelChanged(int value) {
		recirculation = value;
		for (SettingsListener listener : listeners) {
			listener.onLevelChanged(value);
		}
	}

	@Override
	public void onModeChanged(boolean value) {
		fanAutocontrol = value;
		for (SettingsListener listener : listeners) {
			listener.onModeChanged(value);
		}
	}

	@Override
	public void onVisibleChanged(boolean value) {
		systemStatus = value;
		for (SettingsListener listener : listeners) {
			listener.onVisibleChanged(value);
		}
	}

	@Override
	public void onEnabledChanged(boolean value) {
		rearLock = value;
		for (SettingsListener listener : listeners) {
			listener.onEnabledChanged(value);
		}
	}

	public void handleFanSpeed(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			// Fan speed must peek as type 3 and is read as an unsigned short, which onCodeChanged
			// stores as fanSpeed.
			if (reader.peekType() != 3) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				short fanspeed = reader.getUShort();
				onCodeChanged(fanspeed);
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleFanspeed : InvalidDataException");
		}
	}

	public void handleTemperature(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			if (reader.peekType() != 6) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				// The raw tenths go to onRatioChanged, which scales them: a read of 198 stores
				// 19.8.
				int temp = reader.getInt();
				onRatioChanged(temp);
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleTemperature : InvalidDataException");
		}
	}

	public void handleFanAutocontrol(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			if (reader.peekType() != 9) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				boolean temp = reader.getBool();
				// Stored as fanAutocontrol through onModeChanged.
				onModeChanged(temp);
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleFanAutocontrol : InvalidDataException");
		}
	}

	public void handleFullAutocontrol(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			if (reader.peekType() != 9) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				boolean temp = reader.getBool();
				// Stored as fullAutocontrol through onToggled.
				onToggled(temp);
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleFullAutocontrol : InvalidDataException");
		}
	}

	public void handleAirflowMode(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			if (reader.peekType() != 5) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				// Narrowed to int before onCountChanged stores it as airflowMode.
				int temp = (int) reader.getUInt();
				onCountChanged(temp);
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleAirfloMode : InvalidDataException");
		}
	}

	public void handleRearLock(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			if (reader.peekType() != 9) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				boolean temp = reader.getBool();
				// Stored as rearLock through onEnabledChanged.
				onEnabledChanged(temp);
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleRearLock : InvalidDataException");
		}
	}

	public void handleSystemStatus(IArgumentReader reader) {
		try {
			reader.begin();

			Logger.logInfo(HvacManager.class.getSimpleName(), "Peek Type : " + reader.peekType());
			if (reader.peekType() != 9) {
				Logger.logWarn(HvacManager.class.getSimpleName(), "Invalid packet ignoring");
			} else {
				boolean temp = reader.getBool();
				onVisibleChanged(temp);
				// systemOn is set only here, after listeners have already seen the value through
				// onVisibleChanged as systemStatus.
				systemOn = temp;
			}

			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
			Logger.logError(HvacManager.class.getSimpleName(), "handleSystemStatus : InvalidDataException");
		}
	}

	public void removeListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	public void sendFanSpeed(short code) {
		if (connection.getConnection() != null) {
			KConnectRequest request = connection.createRequest(16, 6);

			IArgumentWriter writer = request.getWriter();
			// If appendShort throws, the exception is printed and the request is still ended and
			// sent. sendTemperature does the same, while sendByteSetting and the boolean sends
			// skip sending instead.
			try {
				writer.appendShort(code);
			} catch (InvalidDataException e) {
				e.printStackTrace();
			}
			request.end();
			connection.send(request);
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	public void sendTemperature(double value) {
		// sent as an integer in tenths
		int scaledValue = (int) (value * 10.0);
		if (connection.getConnection() != null) {
			// Temperature, fan autocontrol and rear lock are sent only when
			// bullymodeManager.isBullyModeEnabled(16) returns true. Otherwise the call is dropped without
			// any log.
			if (bullymodeManager.isBullyModeEnabled(16)) {
				KConnectRequest request = connection.createRequest(16, 10);

				IArgumentWriter writer = request.getWriter();
				try {
					writer.appendInt(scaledValue);
				} catch (InvalidDataException e) {
					e.printStackTrace();
				}
				request.end();
				connection.send(request);
			}
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	public void sendFanAutocontrol(boolean value) {
		if (connection.getConnection() != null) {
			// Same isBullyModeEnabled(16) gate as sendTemperature.
			if (bullymodeManager.isBullyModeEnabled(16)) {
				try {
					// Function id 1 carries the fan autocontrol flag as one boolean.
					KConnectRequest request = connection.createRequest(16,
							1);
					IArgumentWriter writer = request.getWriter();
					writer.appendBoolean(value);

					request.end();
					connection.send(request);
				} catch (InvalidDataException e) {
					e.printStackTrace();
				}
			}
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	public void sendRearLock(boolean value) {
		if (connection.getConnection() != null) {
			// Same isBullyModeEnabled(16) gate as sendTemperature.
			if (bullymodeManager.isBullyModeEnabled(16)) {
				try {
					// Function id 2 carries the rear lock flag as one boolean.
					KConnectRequest request = connection.createRequest(16,
							2);
					IArgumentWriter writer = request.getWriter();
					writer.appendBoolean(value);

					request.end();
					connection.send(request);
				} catch (InvalidDataException e) {
					e.printStackTrace();
				}
			}
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	public void sendFullAutocontrol(boolean value) {
		// Unlike sendFanAutocontrol and sendRearLock, this send is not gated by isBullyModeEnabled.
		if (connection.getConnection() != null) {
			try {
				// Function id 9 carries the full autocontrol flag as one boolean.
				KConnectRequest request = connection.createRequest(16,
						9);
				IArgumentWriter writer = request.getWriter();
				writer.appendBoolean(value);

				request.end();
				connection.send(request);
			} catch (InvalidDataException e) {
				e.printStackTrace();
			}
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	public void sendSystemOn(boolean value) {
		// Like sendFullAutocontrol, this send is not gated by isBullyModeEnabled; it sends request
		// (16, 8) with one boolean.
		if (connection.getConnection() != null) {
			try {
				KConnectRequest request = connection.createRequest(16,
						8);
				IArgumentWriter writer = request.getWriter();
				writer.appendBoolean(value);

				request.end();
				connection.send(request);
			} catch (InvalidDataException e) {
				e.printStackTrace();
			}
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	/**
	 * Each getter returns the last value reported by the remote end, or the Java default of 0,
	 * false or 0.0 before the first packet.
	 */
	public short getFanSpeed() {
		return fanSpeed;
	}

	public boolean getFullAutocontrol() {
		return fullAutocontrol;
	}

	public boolean getFanAutocontrol() {
		return fanAutocontrol;
	}

	public boolean getSystemStatus() {
		return systemStatus;
	}

	public boolean getRearLock() {
		return rearLock;
	}

	/**
	 * Holds the wire value divided by 10, as stored by onRatioChanged.
	 */
	public double getTemperature() {
		return temperature;
	}

	public int getAirflowMode() {
		return airflowMode;
	}

	public int getRecirculation() {
		return recirculation;
	}

	public void requestSync() {
		if (connection.getConnection() != null) {
			// Function id 21 is also the id that handleRequest routes to handleHvacData; the
			// request itself carries no arguments.
			KConnectRequest request = connection.createRequest(16,
					21);
			request.end();
			connection.send(request);
			syncRequested = true;
		} else {
			Logger.logWarn(HvacManager.class.getSimpleName(), "Connection does not exist");
		}
	}

	/**
	 * True once any sync request has been sent, on this connection or an earlier one.
	 */
	public boolean getSyncRequested() {
		return syncRequested;
	}
}
