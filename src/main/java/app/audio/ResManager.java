/*
 * Relays two boolean states received over the remote connection to a single ToggleListener. start
 * sends a request with ids 80 and -16 when a connection exists. Incoming packets come back through
 * handleRequest: function ids 21 and 41 carry the primary state, and 23 and 43 carry the secondary
 * state. The class implements ToggleListener itself, and its onPrimaryChanged and
 * onSecondaryChanged forward to the stored listener when one is set.
 */
package app.audio;

import android.content.Context;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.listeners.ToggleListener;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

/**
 * Forwards RES state updates received over the connection to the listener
 */
public class ResManager implements ToggleListener, RemoteEventListener {

    private final Context context;
    /**
     * Only one listener is held. It is cleared on disconnect, and while it is null every state
     * update is dropped.
     */
    private transient ToggleListener listener;
    private BullymodeManager settings;
    private RemoteControlManager connection;

    public ResManager(Context context, BullymodeManager settings) {
        this.settings = settings;
        this.context = context;
    }

    @Override
    public void start() {

        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(80, -16);
            request.end();
            connection.send(request);

        } else {
            Logger.logWarn("RESManager", "Connection does not exist");
        }

    }

    @Override
    public void handleRequest(int functionId, IArgumentReader reader) {

        switch (functionId) {

            // Ids 21 and 41 are handled the same way: one argument of type code 9 is read as a
            // boolean and passed to onPrimaryChanged.
            case 21:
            case 41:
                try {
                    reader.begin();

                    Logger.logInfo("RESManager", "Peek Type : " + reader.peekType());

                    if (reader.peekType() == 9) {
                        onPrimaryChanged(reader.getBool());

                    } else {
                        Logger.logWarn("RESManager", "Invalid packet ignoring");
                    }
                    reader.end();

                } catch (InvalidDataException e) {
                    e.printStackTrace();
                }
                break;

            // Parsed the same way as the primary case, but the boolean goes to onSecondaryChanged.
            case 23:
            case 43:
                try {
                    reader.begin();

                    Logger.logInfo("RESManager", "Peek Type : " + reader.peekType());

                    if (reader.peekType() == 9) {
                        onSecondaryChanged(reader.getBool());

                    } else {
                        Logger.logWarn("RESManager", "Invalid packet ignoring");
                    }
                    reader.end();

                } catch (InvalidDataException e) {
                    e.printStackTrace();
                }
                break;

            default:
                Logger.logWarn("RESManager", "Invalid Function Id");
                break;
        }
    }

    public void setConnection(RemoteControlManager connection) {
        this.connection = connection;
    }

    @Override
    public void onPrimaryChanged(boolean state) {
        if (listener != null) {
            listener.onPrimaryChanged(state);
        }
    }

    @Override
    public void onSecondaryChanged(boolean state) {
        if (listener != null) {
            listener.onSecondaryChanged(state);
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        listener = null;
    }
}
