/*
 * Runs a ping loop over the remote connection, using requests built with createRequest(170,
 * command). On connect it sends command 1 with the device id. A reply with message id 1 or 3 that
 * carries an unsigned session id cancels any pending ping, resets the retry count and pings at
 * once. Each ping sends command 2 with the session id and device id, counts one retry and
 * reschedules itself 10 seconds later. setConnection and setCallback must be called before the
 * first ping.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.UpnpPrefs;

public class ConnectionMonitor implements RemoteEventListener {

    private RemoteControlManager connection;
    /**
     * -1 means no session id yet; sendPing sends nothing until a reply sets one.
     */
    private int sessionId = -1;
    private Handler handler;
    private int retryCount = 0;
    /**
     * Created in onConnected and posted by sendPing; it is nulled on disconnect after pending
     * posts are removed.
     */
    private PingTask pingTask;
    private Context context;
    private int maxRetries = 8;
    private MonitorCallback callback;

    public interface MonitorCallback {
        void onMaxRetriesReached();
    }

    private class PingTask implements Runnable {

        @Override
        public void run() {
            sendPing();
        }
    }

    public ConnectionMonitor(Context context) {
        this.context = context;
        // The no-argument Handler uses the creating thread's Looper, so pings run on the thread
        // that built this monitor.
        this.handler = new Handler();
    }

    // retryCount is reset whenever a session id reply arrives
    private void sendPing() {

        // Uses an exact match against the count of unanswered pings. After a reply the count is 0;
        // pings one to eight raise it to 8. The next tick, 10 seconds after the eighth ping, calls
        // onMaxRetriesReached and returns without rescheduling, so the loop ends.
        if (retryCount == maxRetries) {
            Logger.logDebug("ConnectionMonitorinig", "Counter reached max ");
            callback.onMaxRetriesReached();
            return;
        }

        // Without a connection or a session id the loop ends here, without rescheduling and
        // without calling the callback.
        if (connection.getConnection() != null && sessionId != -1) {

            KConnectRequest request = connection.createRequest(170, 2);

            try {

                final IArgumentWriter writer = request.getWriter();
                String deviceId = UpnpPrefs.getDeviceId(context);
                writer.appendUInt(sessionId);
                writer.appendString(deviceId);
                request.end();
                connection.send(request);
                // The count rises only when the write succeeds, but a failed write still
                // reschedules below.
                retryCount++;
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }

            handler.postDelayed(pingTask, 10000L);
        } else {
            Logger.logWarn("ConnectionMonitorinig", "Connection does not exist");
        }

    }

    public void setCallback(MonitorCallback callback) {
        this.callback = callback;
    }

    public void setConnection(RemoteControlManager connection) {
        this.connection = connection;
    }

    @Override
    public void onConnected() {
        if (connection.getConnection() != null) {

            KConnectRequest request = connection.createRequest(170, 1);

            try {

                final IArgumentWriter writer = request.getWriter();
                String deviceId = UpnpPrefs.getDeviceId(context);
                writer.appendString(deviceId);
                request.end();
                connection.send(request);
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }

            pingTask = new PingTask();
        } else {
            Logger.logWarn("ConnectionMonitorinig", "Connection does not exist");
        }
    }

    @Override
    public void handleRequest(int messageId, IArgumentReader reader) {

        if (messageId == 1 || messageId == 3) {
            // Runs before the type check, so an invalid 1 or 3 packet still cancels the pending
            // ping and leaves the loop stopped until a valid reply arrives.
            handler.removeCallbacksAndMessages(null);
            try {
                reader.begin();
                Logger.logInfo("ConnectionMonitorinig",
                        "Peek Type : " + reader.peekType());

                if (reader.peekType() != 5) {

                    Logger.logWarn("ConnectionMonitorinig",
                            "Invalid packet ignoring");
                } else {

                    this.sessionId = reader.getUInt();
                    retryCount = 0;
                    sendPing();
                }
                reader.end();
            } catch (InvalidDataException e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public void start() {

        if (connection.getConnection() != null) {
            KConnectRequest request = connection
                    .createRequest(170, -16);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("ConnectionMonitorinig", "Connection does not exist");
        }
    }

    @Override
    public void onDisconnected() {
        // Removes every pending ping, which stops the loop; a new onConnected creates the task
        // again.
        handler.removeCallbacksAndMessages(null);
        pingTask = null;
    }
}
