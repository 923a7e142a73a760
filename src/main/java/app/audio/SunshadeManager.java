/*
 * Exchanges sunshade data over the remote connection and passes incoming index values to
 * registered IndexListener objects. Every outgoing request is created with 112 as its first id:
 * start uses -16 with no arguments, requestRearLock uses 21, and sendParams uses 1 with two ints.
 * Incoming function ids 21 and 41 go to handleRearLock, which reads one int and passes it to
 * onIndexSet, which notifies every listener. setConnection must be called before any send method,
 * and onDisconnected empties the listener set.
 */
package app.audio;

import android.content.Context;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.listeners.IndexListener;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages the sunshade state exchanged over the connection
 */
public class SunshadeManager implements IndexListener, RemoteEventListener {

    /**
     * Every access in this class synchronizes on the set itself.
     */
    private transient Set<IndexListener> listeners = new HashSet<>();
    private RemoteControlManager connection;
    private Context context;

    public SunshadeManager(Context context) {
        this.context = context;
    }

    /**
     * Handle rear lock packet received
     *
     * @param reader the packet reader
     */
    private void handleRearLock(IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo("SunshadeManager", "Peek Type : " + reader.peekType());

            // Only a first argument of type code 6 is read, as an int. Other types are logged and
            // dropped.
            if (reader.peekType() == 6) {
                onIndexSet(reader.getInt());

            } else {
                Logger.logWarn("SunshadeManager", "Invalid packet ignoring");
            }

            reader.end();

        } catch (InvalidDataException e) {
            e.printStackTrace();
            Logger.logError("SunshadeManager", "handleRearLock : InvalidDataException");
        }
    }

    @Override
    public void start() {

        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(112, -16);
            request.end();
            connection.send(request);

        } else {
            Logger.logWarn("SunshadeManager", "Connection does not exist");
        }
    }

    /**
     * The arguments are appended in the order lockState, then openDegrees, so swapping the two
     * append calls changes the message.
     */
    public void sendParams(int lockState, int openDegrees) {

        if (connection.getConnection() != null) {

            try {
                KConnectRequest request = connection.createRequest(112, 1);
                IArgumentWriter writer = request.getWriter();
                writer.appendInt(lockState);
                writer.appendInt(openDegrees);
                request.end();
                connection.send(request);

            } catch (InvalidDataException e) {
                e.printStackTrace();
            }

        } else {
            Logger.logWarn("SunshadeManager", "Connection does not exist");
        }
    }

    @Override
    public void handleRequest(int functionId, IArgumentReader reader) {

        switch (functionId) {

            case 21:
            case 41:
                handleRearLock(reader);
                break;

            default:
                Logger.logWarn("SunshadeManager", "Invalid function id");
                break;
        }
    }

    public void addListener(IndexListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setConnection(RemoteControlManager connection) {
        this.connection = connection;
    }

    /**
     * Uses function 21, which handleRequest also routes to handleRearLock when it arrives.
     */
    public void requestRearLock() {

        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(112, 21);
            request.end();
            connection.send(request);

        } else {
            Logger.logWarn("SunshadeManager", "Connection does not exist");
        }
    }

    public void removeListener(IndexListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onIndexSet(int index) {
        // The set is copied under the lock and the listeners are called outside it. A callback can
        // therefore add or remove listeners without causing a ConcurrentModificationException and
        // without holding the lock.
        IndexListener[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toArray(new IndexListener[0]);
        }
        for (IndexListener listener : snapshot) {
            listener.onIndexSet(index);
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
