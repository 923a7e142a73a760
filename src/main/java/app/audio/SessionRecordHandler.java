/*
 * Reads vehicle records from the remote connection and passes them to analytics. A 41 message with
 * a type-128 struct of four strings goes to AdobeTracker.setVehicleInfo, followed by
 * ConnectionEvents.trackLaunchSuccess. Outgoing requests use createRequest(96, command): start
 * sends command -16, and sendEnable sends command 1. setConnection must be called before start,
 * sendEnable or onConnected, since each dereferences the connection.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.content.Context;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.analytics.AdobeTracker;
import app.analytics.ConnectionEvents;
import app.listeners.SessionListener;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.logging.Logger;

@SuppressLint("UseSparseArrays")
public final class SessionRecordHandler implements SessionListener,
        RemoteEventListener {

    private static final String LOG_TAG = "d.b.a";
    private transient boolean initialized;
    private transient boolean started;
    private transient SessionListener listener;
    private RemoteControlManager connection;
    private Context context;

    public SessionRecordHandler(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection
                    .createRequest(96, -16);
            request.end();
            connection.send(request);
        } else {
            Logger.logError(LOG_TAG, "Connection does not exist");
        }
    }

    public void setConnection(RemoteControlManager connection) {
        this.connection = connection;
    }

    /**
     * Only command 41 is parsed; every other command is ignored without a log.
     */
    @Override
    public void handleRequest(int commandId, IArgumentReader reader) {

        try {
            if (commandId == 41) {

                reader.begin();
                Logger.logInfo(LOG_TAG, "Peek Type : " + reader.peekType());

                // expects a struct of four strings
                if (reader.peekType() == 128) {
                    reader.beginStruct();
                    // The strings are read in the fixed order key, secret, make, model, with next
                    // between them.
                    String uninKey = reader.getString();
                    reader.next();
                    String uninSecret = reader.getString();
                    reader.next();
                    String carMake = reader.getString();
                    reader.next();
                    String carModel = reader.getString();
                    handleRecord(uninKey, uninSecret, carMake, carModel);
                } else {

                    Logger.logError(LOG_TAG, "Invalid packet ignoring");
                }
                reader.end();

            }
        } catch (InvalidDataException e) {

            e.printStackTrace();
        }

    }

    /**
     * Public, so a caller can push a record to analytics without a packet; both calls run in this
     * order each time.
     */
    public void handleRecord(String uninKey, String uninSecret, String carMake,
                             String carModel) {
        AdobeTracker.setVehicleInfo(uninKey, uninSecret, carMake, carModel);
        ConnectionEvents.trackLaunchSuccess();
    }

    public void sendEnable() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection
                    .createRequest(96, 1);
            request.end();
            connection.send(request);
        } else {
            Logger.logError(LOG_TAG, "Connection does not exist");
        }
    }

    /**
     * started is set before the check. With no listener, initialized stays false and command 1 is
     * sent; otherwise initialized becomes true and nothing is sent.
     */
    @Override
    public void onConnected() {
        started = true;
        if (listener == null) {
            Logger.logError(LOG_TAG, "isInitialized is false.");
            initialized = false;
            sendEnable();
        } else {
            initialized = true;
        }
    }

    @Override
    public void onDisconnected() {
        started = false;
        initialized = false;
        listener = null;
    }
}
