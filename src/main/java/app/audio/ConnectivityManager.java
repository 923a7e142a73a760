/*
 * Keeps a map of remote devices, keyed by device id, in step with packets from the remote end, and
 * pushes it to registered ConfigListeners. handleRequest routes each incoming function id to a
 * parser. The parser checks the first argument's peeked type, reads the values, then updates the
 * map or signals a reset. onConnected asks for the full list once through requestDeviceList, and
 * onDisconnected clears the flag, the map and the listener set. setConnection must be called
 * before start, requestDeviceList or onConnected, because each of them dereferences connection.
 */
package app.audio;

import android.content.Context;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.server.UpnpPrefs;
import app.listeners.ConfigListener;
import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import data.model2.TextPair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ConnectivityManager implements RemoteEventListener {

	private final String logTag = "ConnectivityMgr";

	private final Set<ConfigListener> listeners = new HashSet<>();
	/**
	 * Makes sure the device list is requested only once per connection; onDisconnected resets it
	 * so the next onConnected asks again.
	 */
	private transient boolean connectRequested;
	/**
	 * Entries from list, added and removed packets build up here, and this same map object, not a
	 * copy, is what listeners receive.
	 */
	private final HashMap<String, TextPair> devices = new HashMap<>();

	private Context context;

	private RemoteControlManager connection;

	public ConnectivityManager(Context context) {
		this.context = context;
	}

	public void setConnection(RemoteControlManager connection) {
		this.connection = connection;
	}

	@Override
	public void handleRequest(int functionId, IArgumentReader reader) {
		Logger.logDebug(logTag, "In Connectivity manager : functionId is" + functionId);
		// Only ids 3, 4, 41 and 42 are handled; any other id is logged and dropped.
		switch (functionId) {
			case 4 :
				handleDisconnect(reader);
				break;
			case 3 :
				handleDeviceList(reader);
				break;
			case 42 :
				handleDeviceAdded(reader);
				break;
			case 41 :
				handleDeviceRemoved(reader);
				break;
			default :
				Logger.logWarn(logTag, "Invalid function id : " + functionId);
				break;
		}
	}

	@Override
	public void onConnected() {
		if (!connectRequested) {
			requestDeviceList();
			connectRequested = true;
		}
	}

	@Override
	public void onDisconnected() {
		connectRequested = false;
		// Listeners are dropped along with the connection, so each listener must call addListener
		// again after every reconnect.
		listeners.clear();
		devices.clear();
	}

	// -------- Remote calls ---------------

	@Override
	public void start() {
		// Builds request (2, -16) with no arguments; with no live connection it only logs a
		// warning.
		if (connection.getConnection() != null) {
			KConnectRequest clientHello = connection
					.createRequest(2, -16);
			clientHello.end();
			connection.send(clientHello);
		} else {
			Logger.logWarn(logTag, "Connection does not exist");
		}
	}

	public void requestDeviceList() {
		if (connection.getConnection() != null) {
			KConnectRequest handshakeRequest =
					connection.createRequest(2, 3);
			handshakeRequest.end();
			connection.send(handshakeRequest);
		} else {
			Logger.logWarn(logTag, "Connection does not exist");
		}
	}

	public void addListener(ConfigListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConfigListener listener) {
		listeners.remove(listener);
	}

	
	private void handleDisconnect(IArgumentReader reader) {
		try {
			// begin and end bracket each packet's arguments. peekType is called twice, once for
			// the log and once for the check, before getString reads the value, so peeking must
			// not consume it.
			reader.begin();
	
			Logger.logInfo(logTag, "Peek Type : " + reader.peekType());
			if (reader.peekType() != 10) {
				Logger.logWarn(logTag, "Invalid packet ignoring");
			} else if (reader.getString().equals(UpnpPrefs.getDeviceId(context))) {
				for (ConfigListener curr : listeners) {
					curr.onReset();	
				}
				
			}
	
			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
		}
	}
	
	private void handleDeviceList(IArgumentReader reader) {
		try {
			reader.begin();
	
			Logger.logInfo(logTag, "Peek Type : " + reader.peekType());
			if (reader.peekType() != 192) {
				Logger.logWarn(logTag, "Invalid packet ignoring");
			} else {
				// Each struct holds two values read in order, device id then name. A count of zero
				// leaves the map unchanged, but listeners are still notified.
				int numOfElements = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
				String deviceId;
				String deviceName;
				for (int index = 0; index < numOfElements; index++) {			
					TextPair item =new TextPair();;
					deviceId = reader.getString();
					item.setFirst(deviceId);
					reader.next();
					deviceName = reader.getString();
					reader.next();
					item.setSecond(deviceName); 
					Logger.logInfo(logTag, "Device key : " + deviceId);
					Logger.logInfo(logTag, "Device Name :" + deviceName);
					// The map is not cleared first, so a new list merges into earlier entries, and
					// a repeated id replaces its name.
					devices.put(item.getFirst(), item);				
				}
			
				reader.endArrayOfStruct();
				
				for (ConfigListener curr : listeners) {
					curr.onConfigLoaded(devices);
					
				}
			}
	
			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
		}
	}
	
	private void handleDeviceAdded(IArgumentReader reader) {
		try {
			reader.begin();
	
			Logger.logInfo(logTag, "Peek Type : " + reader.peekType());
			if (reader.peekType() != 10) {
				Logger.logWarn(logTag, "Invalid packet ignoring");
			} else {
				TextPair item =new TextPair();;
				String deviceId = reader.getString();
				item.setFirst(deviceId);
				reader.next();
				String deviceName = reader.getString();
				reader.next();
				item.setSecond(deviceName); 
				
				Logger.logDebug(logTag, "Device key : " + deviceId);
				Logger.logDebug(logTag, "Device Name :" + deviceName);
				// Works like a single list entry: an existing id gets its pair replaced, then
				// every listener receives the whole map.
				devices.put(item.getFirst(), item);	
				
				for (ConfigListener curr : listeners) {
					curr.onConfigLoaded(devices);
					
				}
			}
	
			
			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
		}
	}
	
	private void handleDeviceRemoved(IArgumentReader reader) {
		try {
			reader.begin();
	
			Logger.logInfo(logTag, "Peek Type : " + reader.peekType());
			if (reader.peekType() != 10) {
				Logger.logWarn(logTag, "Invalid packet ignoring");
			} else {
				String key = reader.getString();
				reader.next();
				
				if (devices.containsKey(key)) {
					devices.remove(key);
				}			
				
				// Listeners are notified even when the key was absent and nothing changed.
				for (ConfigListener curr : listeners) {
					curr.onConfigLoaded(devices);
					
				}
			}
			reader.end();
		} catch (InvalidDataException e) {
			e.printStackTrace();
		}
	}
	
}
