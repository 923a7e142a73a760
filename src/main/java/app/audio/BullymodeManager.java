/*
 * Keeps per-key boolean states and an enabled flag, filled from packets that handleRequest
 * receives by message id. Changes go out to FlagListener, StateCallback, the weakly held
 * BullymodeUpdater and the BullymodeStateListener. setConnection must be called before start,
 * requestState, startMonitoring or any send method, because each of them dereferences the
 * connection. Outgoing requests are built with createRequest(1, command), and each incoming parser
 * checks the first argument's type code before reading. isBullyModeEnabled answers queries from
 * the stored state and reports every denial to the updater, while onDisconnected drops listeners,
 * callbacks and states.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.analytics.AudioEvents;
import app.listeners.BullymodeStateListener;
import app.listeners.BullymodeUpdater;
import app.listeners.FlagListener;

import application.AppConstants;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("UseSparseArrays")
public final class BullymodeManager implements BullymodeStateListener, BullymodeUpdater,
        FlagListener, RemoteEventListener {

    /**
     * Holds the last value per key, written only by updateState from 21 and 41 packets. Keys
     * arrive as bytes and are widened with sign, so a wire byte 0xC8 is stored as -56.
     */
    private transient final Map<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    private transient final Map<Integer, Map<Integer, Boolean>> stateCache;

    /**
     * Stays null until setUpdater and again after onDisconnected. While it is null, onItemAdded,
     * onItemRemoved and onRefresh log a warning instead of forwarding, and onActiveChanged drops
     * the call silently.
     */
    private transient WeakReference<BullymodeUpdater> updater;
    /**
     * Set by setListener and nulled on disconnect; only onEnabledChanged uses it.
     */
    private transient WeakReference<BullymodeStateListener> listener;
    /**
     * Built anew on each 25 packet; onDisconnected releases the one held at that moment.
     */
    private transient HfpManager helper;

    /**
     * add, remove and onFlagChanged all lock on this set, so a registration from another thread
     * waits until a dispatch in progress ends.
     */
    private HashSet<FlagListener> flagListeners;
    private transient boolean enabled;

    /**
     * Notified in insertion order by the notify helpers. addCallback rejects null but keeps
     * duplicates, so a callback added twice is called twice per event.
     */
    private List<StateCallback> callbacks;

    private transient String bullymodeKey;
    /**
     * Set from the string in a 25 packet and returned by getName.
     */
    private transient String name;

    private Context context;
    private RemoteControlManager connection;
    /**
     * Holds the ID from the last sendTarget call. A later 22 packet is reported as the pair
     * (targetId, packet value), so it is paired with whichever ID was sent most recently.
     */
    private int targetId;

    /**
     * Receives the 22, 23, 24 and 43 packets. onPairChanged gets the stored target and the packet
     * value, onRemoved and onValueChanged get the packet value, and onNamedStateChanged gets each
     * entry of a 43 array.
     */
    public interface StateCallback {

        void onValueChanged(int key);

        void onPairChanged(int aKey, int bKey);

        void onNamedStateChanged(String name, int key, boolean value);

        void onRemoved(int key);
    }

    public BullymodeManager(Context context) {

        flagListeners = new HashSet<FlagListener>();
        stateCache = new ConcurrentHashMap<Integer, Map<Integer, Boolean>>();
        // Starts enabled, so isBullyModeEnabled depends only on received states until a 21 or 42
        // packet changes this flag.
        this.enabled = true;
        this.callbacks = new ArrayList<StateCallback>();
        // Status packets (41) are applied only when their key matches this label, ignoring case.
        // requestState also sends this label.
        bullymodeKey = AppConstants.label;
        this.context = context;
    }

    /**
     * The value is stored before dispatch, so a flag listener that calls hasState or
     * isBullyModeEnabled during the callback already sees the new value.
     */
    private void updateState(byte key, boolean value) {
        states.put((int) key, value);
        BullymodeManager.this.onFlagChanged((int) key, value);
    }

    private void notifyValuePair(int aKey, int bKey) {
        for (StateCallback callback : callbacks) {
            if (callback != null) {
                callback.onPairChanged(aKey, bKey);
            }
        }
    }

    private void notifyNamedState(String name, int key, boolean value) {
        for (StateCallback callback : callbacks) {
            if (callback != null) {
                callback.onNamedStateChanged(name, key, value);
            }
        }
    }

    private void notifyValue(int key) {

        for (StateCallback callback : callbacks) {
            if (callback != null) {
                callback.onValueChanged(key);
            }
        }
    }

    private void notifyRemoved(int key) {
        for (StateCallback callback : callbacks) {
            if (callback != null) {
                callback.onRemoved(key);
            }
        }
    }

    /**
     * Reads a 41 packet as a string key followed by a byte key and a boolean. On a mismatching
     * string only the string is consumed before end, and no state or analytics call happens.
     */
    private void onStatusPacket(IArgumentReader reader) {

        try {
            reader.begin();
            // Type code 10 must come first; any other code is logged and the packet is closed
            // without reading.
            if (reader.peekType() != 10) {
                Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
            } else {
                String action = reader.getString();
                reader.next();
                // only packets addressed to this app's key are applied
                if (action.equalsIgnoreCase(bullymodeKey)) {
                    byte actionEvent = reader.getByte();
                    reader.next();
                    boolean actionValue = reader.getBool();
                    reader.next();
                    updateState(actionEvent, actionValue);
                    AudioEvents.trackFeatureRestriction(actionEvent, actionValue);
                }
            }
            reader.end();

        } catch (InvalidDataException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends an empty request with command -16. Without a live connection only a warning is logged.
     */
    @Override
    public void start() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(1, -16);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("BullymodeManager", "Connection does not exist");
        }
    }

    /**
     * Only the listed message ids are parsed; any other id is logged on entry and otherwise
     * ignored. Each case opens the reader with begin, checks the first type code and closes the
     * reader with end.
     */
    @Override
    public void handleRequest(int messageId, IArgumentReader reader) {

        Logger.logInfo("BullymodeManager", "In Bullymode manager Update function ID: " + messageId);
        try {
            switch (messageId) {
                case 47:
                    reader.begin();
                    if (reader.peekType() != 5) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        onItemRemoved(reader.getUInt());
                    }
                    reader.end();
                    break;

                // Layout: a boolean, an optional struct array of (byte key, boolean value) items
                // when that boolean is true, the enabled flag, and an unsigned int passed to
                // onItemRemoved. onRefresh comes last.
                case 21:
                    reader.begin();
                    if (reader.peekType() != 9) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        boolean previousSnapshot = reader.getBool();
                        reader.next();
                        // When the boolean is false no array is read, and existing states are kept
                        // as they are, not cleared.
                        if (previousSnapshot) {
                            int nbrOfItems = reader
                                    .beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                            // Each item updates states and fires onFlagChanged right away, so flag
                            // listeners hear one call per item before the new enabled flag reaches
                            // the updater.
                            for (int i = 0; i < nbrOfItems; i++) {

                                byte actionEvent = reader.getByte();
                                reader.next();
                                boolean actionValue = reader.getBool();
                                reader.next();
                                updateState(actionEvent, actionValue);
                            }
                            reader.endArrayOfStruct();
                        }
                        boolean algorithm = reader.getBool();
                        reader.next();
                        enabled = algorithm;
                        onActiveChanged(enabled);
                        int optionKey = reader.getUInt();
                        BullymodeManager.this.onItemRemoved(optionKey);
                        onRefresh();
                    }
                    reader.end();
                    break;
                // Type code 2 is required here and in cases 23 and 24; each reads one value and
                // passes it to the StateCallbacks only, leaving states untouched.
                case 22:
                    reader.begin();
                    if (reader.peekType() != 2) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        byte actionEvent = reader.getChar();
                        notifyValuePair(targetId, actionEvent);
                    }
                    reader.end();
                    break;

                case 23:
                    reader.begin();
                    if (reader.peekType() != 2) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        byte actionEvent = reader.getChar();
                        notifyRemoved(actionEvent);
                    }
                    reader.end();
                    break;

                case 24:
                    reader.begin();
                    if (reader.peekType() != 2) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        byte actionEvent = reader.getChar();
                        notifyValue(actionEvent);
                    }
                    reader.end();
                    break;

                // Each 25 packet stores the name and builds a new HfpManager bound to this
                // manager; startMonitoring sends the matching 25 request.
                case 25:
                    reader.begin();
                    if (reader.peekType() != 10) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        name = reader.getString();
                        helper = new HfpManager(context, this);
                    }
                    reader.end();
                    break;

                case 41:
                    onStatusPacket(reader);
                    break;

                // Changes only the enabled flag and forwards it through onActiveChanged; states
                // and flag listeners are untouched.
                case 42:
                    reader.begin();
                    if (reader.peekType() != 9) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        boolean algorithm = reader.getBool();
                        reader.next();
                        enabled = algorithm;
                        onActiveChanged(enabled);
                    }
                    reader.end();
                    break;

                // Each entry is a (string, byte, boolean) struct that goes only to
                // onNamedStateChanged on the callbacks, never into states or flag listeners.
                case 43:
                    reader.begin();
                    if (reader.peekType() != 192) {
                        Logger.logWarn("BullymodeManager", "Invalid packet ignoring");
                    } else {
                        int numOfItems = reader
                                .beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                        for (int i = 0; i < numOfItems; i++) {
                            String key = reader.getString();
                            reader.next();
                            byte actionId = reader.getByte();
                            reader.next();
                            boolean actionStatus = reader.getBool();
                            reader.next();
                            notifyNamedState(key, actionId, actionStatus);
                        }
                        reader.endArrayOfStruct();
                    }
                    reader.end();
                    break;
            }
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFlagChanged(int key, boolean value) {
        // Listeners run while the lock is held, and the lock is reentrant. A listener that adds or
        // removes flag listeners from inside this call would change the set while it is being
        // iterated.
        synchronized (flagListeners) {
            for (FlagListener listener : flagListeners) {
                listener.onFlagChanged(key, value);
            }
        }
    }

    public void addFlagListener(FlagListener listener) {
        synchronized (flagListeners) {
            flagListeners.add(listener);
        }
    }

    public void addCallback(StateCallback callback) {

        if (callback == null)
            return;

        callbacks.add(callback);
    }

    public void setConnection(RemoteControlManager connection) {
        this.connection = connection;
    }

    /**
     * targetId is updated before the connection check, so it changes even when nothing is sent.
     * The request carries the event string and then the ID as an unsigned byte.
     */
    public void sendTarget(String event, byte ID) {
        this.targetId = ID;
        if (connection.getConnection() != null) {
            try {

                KConnectRequest request = connection
                        .createRequest(1, 22);
                IArgumentWriter writer = request.getWriter();
                writer.appendString(event);
                writer.appendUByte(ID);
                request.end();
                connection.send(request);
            } catch (InvalidDataException e) {

                e.printStackTrace();
            }
        } else {
            Logger.logWarn("BullymodeManager", "Connection does not exist");
        }

    }

    public void setUpdater(WeakReference<BullymodeUpdater> updater) {
        this.updater = updater;
    }

    /**
     * A key missing from states counts as false rather than as an error.
     */
    public boolean hasState(int id) {
        if (states.containsKey(id))
            return states.get(id);
        return false;
    }

    /**
     * Uses command 21, the same number as the full-state case in handleRequest, and sends
     * bullymodeKey as its only argument.
     */
    public void requestState() {

        if (connection.getConnection() != null) {
            try {
                KConnectRequest request = connection.createRequest(1, 21);
                request.getWriter().appendString(bullymodeKey);
                request.end();
                connection.send(request);
            } catch (InvalidDataException e) {

                e.printStackTrace();
            }
        } else {
            Logger.logWarn("BullymodeManager", "Connection does not exist");
        }
    }

    /**
     * Forwards to the updater's referent; isBullyModeEnabled calls this for every check it denies.
     */
    @Override
    public void onItemAdded(int key) {
        if (updater == null) {
            Logger.logWarn("BullymodeManager", "Updater is null");
        } else {
            updater.get().onItemAdded(key);
        }
    }

    public void removeFlagListener(FlagListener listener) {
        synchronized (flagListeners) {
            flagListeners.remove(listener);
        }
    }

    /**
     * Same layout as sendTarget but with command 23, and targetId is left unchanged.
     */
    public void sendRemoveTarget(String event, byte ID) {

        if (connection.getConnection() != null) {
            try {
                KConnectRequest request = connection
                        .createRequest(1, 23);
                IArgumentWriter writer = request.getWriter();
                writer.appendString(event);
                writer.appendUByte(ID);
                request.end();
                connection.send(request);
            } catch (InvalidDataException e) {

                e.printStackTrace();
            }
        } else {
            Logger.logWarn("BullymodeManager", "Connection does not exist");
        }
    }

    public void setListener(WeakReference<BullymodeStateListener> listener) {
        this.listener = listener;
    }

    /**
     * Sends an empty request with command 25; a 25 packet handled in handleRequest then sets the
     * name and the helper.
     */
    public void startMonitoring() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection
                    .createRequest(1, 25);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("BullymodeManager", "Connection does not exist");
        }
    }

    /**
     * Same layout as sendTarget but with command 24, and targetId is left unchanged.
     */
    public void sendAddTarget(String event, byte ID) {

        if (connection.getConnection() != null) {
            try {
                KConnectRequest request = connection
                        .createRequest(1, 24);
                IArgumentWriter writer = request.getWriter();
                writer.appendString(event);
                writer.appendUByte(ID);
                request.end();
                connection.send(request);
            } catch (InvalidDataException e) {

                e.printStackTrace();
            }
        } else {
            Logger.logWarn("BullymodeManager", "Connection does not exist");
        }

    }

    /**
     * Reached from 47 packets and from the trailing unsigned int of a 21 packet.
     */
    @Override
    public void onItemRemoved(int key) {
        if (updater == null) {
            Logger.logWarn("BullymodeManager", "Updater is null");
        } else {
            updater.get().onItemRemoved(key);
        }
    }

    /**
     * The call is dropped silently when no BullymodeStateListener has been set.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        if (listener != null) {
            listener.get().onEnabledChanged(enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Every denied check is reported through onItemAdded, whether the cause is the disabled flag
     * or a missing or false state. For example, with enabled and states {5: true}, isBullyModeEnabled(5)
     * is true, while isBullyModeEnabled(6) is false and calls onItemAdded(6).
     */
    public boolean isBullyModeEnabled(int event) {
        final boolean result = isEnabled() && hasState(event);
        if (!result)
            onItemAdded(event);
        return result;
    }

    @Override
    public void onConnected() {

    }

    /**
     * Called with the new enabled flag after every 21 or 42 packet.
     */
    @Override
    public void onActiveChanged(boolean active) {
        if (updater != null) {
            updater.get().onActiveChanged(active);
        }
    }

    @Override
    public void onDisconnected() {
        listener = null;
        updater = null;
        flagListeners.clear();
        states.clear();
        stateCache.clear();
        callbacks.clear();
        if (helper != null) {
            helper.release();
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public void onRefresh() {
        if (updater == null) {
            Logger.logWarn("BullymodeManager", "Updater is null");
        } else {
            updater.get().onRefresh();
        }
    }

}
