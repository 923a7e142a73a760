/*
 * Handles management traffic on the remote connection and turns a matching reset message into
 * onReset calls on registered config listeners. The owner must call setConnection before start or
 * sendDeviceName, because both use the connection field directly. Incoming requests arrive through
 * handleRequest, which routes function id 4 to handlePacket, where one argument is read and
 * compared with the device id from UpnpPrefs. sendDeviceName sends that same device id out, and
 * onDisconnected clears the listener set, so listeners must be added again after each reconnect.
 */
package app.audio;

import android.content.Context;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.listeners.ConfigListener;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.UpnpPrefs;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles management messages received over the connection
 */
public final class ManagementManager implements RemoteEventListener {

    private final Context context;
    private final String logTag = "Management";
    private RemoteControlManager connection;
    /**
     * Listeners are held in a HashSet, so a listener added twice is notified once, and the order
     * of notification is not defined.
     */
    private final Set<ConfigListener> listeners = new HashSet<>();
    private transient boolean started;

    public ManagementManager(Context context) {
        this.context = context;
    }

    private void handlePacket(IArgumentReader reader) {
        try {
            reader.begin();
            // Handle response from connection
            Logger.logInfo(logTag, "Peek Type : " + reader.peekType());

            // Only a first argument of type code 10 is read, using getString. Any other type is
            // logged and skipped, but reader.end still runs.
            if (reader.peekType() == 10) {

                String value = reader.getString();

                // A reset fires only when the received string equals this device's id, so messages
                // carrying any other id are ignored.
                if (value.equals(UpnpPrefs.getDeviceId(context))) {
                    for (ConfigListener listener : listeners) {
                        listener.onReset();
                    }
                }

            } else {
                Logger.logWarn(logTag, "Invalid packet ignoring");
            }
            reader.end();

        } catch (InvalidDataException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {
        // Builds a request with ids 2 and -16 and no arguments, and sends it at once.
        KConnectRequest request = connection.createRequest(2, -16);
        request.end();
        connection.send(request);
    }

    @Override
    public void handleRequest(int functionId, IArgumentReader reader) {
        switch (functionId) {
            case 4:
                handlePacket(reader);
                break;

            default:
                Logger.logWarn(logTag, "Invalid function id");
                break;
        }
    }

    public void sendDeviceName(Context context) {

        // Without a live connection nothing is sent and only a warning is logged.
        if (connection.getConnection() != null) {

            try {
                KConnectRequest request = connection.createRequest(2, 1);
                IArgumentWriter writer = request.getWriter();
                // The device id is looked up with the context argument, not the context field.
                writer.appendString(UpnpPrefs.getDeviceId(context));
                request.end();
                connection.send(request);
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }

        } else {
            Logger.logWarn(logTag, "Connection does not exist");
        }

    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void setConnection(RemoteControlManager connection) {
        this.connection = connection;
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onConnected() {
        if (!started) {
            started = true;
        }
    }

    @Override
    public void onDisconnected() {
        started = false;
        listeners.clear();
    }
}
