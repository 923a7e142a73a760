/*
 * Runs a TCP client on background threads and relays its events to a ConnectionCallback. connect
 * records the host and port, and a control thread with its own Looper opens the socket. Opening
 * creates a sender thread, which sets up a Looper handler for outgoing writes and then starts a
 * receiver thread that reads the stream. Once both threads report started, onConnected fires. send
 * queues bytes on the sender's handler, the receiver forwards each read as onData, and close stops
 * both threads, closes the socket and reports onDisconnected. Every listener notification runs
 * under one static lock shared with detachListener.
 */
package com.quaterio.konnect.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.quaterio.konnect.b.ConnectionCallback;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.DeviceUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

/**
 * Socket connector
 */
public class TCPSocketConnector implements ConnectionCallback {
    /**
     * Static, so one lock serializes every notification and detachListener call across all
     * instances.
     */
    private static final Object LOCK = new Object();
    private transient ConnectionCallback listener;
    private transient SocketClient client;

    /**
     * TCPSocketConnector
     *
     * @param context  context
     * @param listener listener
     */
    public TCPSocketConnector(Context context, ConnectionCallback listener) {
        // One SocketClient is created here and reused by every later connect.
        this.listener = listener;
        this.client = new SocketClient();
    }

    /**
     * notifyError
     *
     * @param e e
     */
    private void notifyError(Exception e) {
        // Called from the control, sender or receiver thread, so the listener is read under the
        // lock; once the listener is detached, the event only produces a log line.
        synchronized (LOCK) {
            if (listener != null) {
                listener.onError(e);
            } else {
                Logger.logWarnAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", "Socket client is null");
            }
        }
    }

    /**
     * notifyErrorAndClose
     *
     * @param e e
     */
    private void notifyErrorAndClose(Exception e) {
        // Reports the error and a disconnect under the lock, then closes outside it. close shuts
        // down both threads, and each reports onDisconnected again, so a listener can see several
        // disconnects for one failure.
        synchronized (LOCK) {
            if (listener != null) {
                listener.onError(e);
                listener.onDisconnected();
            } else {
                Logger.logWarnAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", "Socket client is null");
            }
        }
        client.close();
    }

    /**
     * notifyData
     *
     * @param bytes b
     */
    private void notifyData(byte[] bytes) {
        synchronized (LOCK) {
            if (listener != null) {
                listener.onData(bytes);
            } else {
                Logger.logWarnAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", "Socket client is null");
            }
        }
    }

    /**
     * notifyConnected
     */
    private void notifyConnected() {
        synchronized (LOCK) {
            if (listener != null) {
                listener.onConnected();
            } else {
                Logger.logWarnAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", "Socket client is null");
            }
        }
    }

    /**
     * notifyDisconnected
     */
    private void notifyDisconnected() {
        synchronized (LOCK) {
            if (listener != null) {
                listener.onDisconnected();
            } else {
                Logger.logWarnAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", "Socket client is null");
            }
        }
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onData(byte[] bytes) {

    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnected() {

    }

    /**
     * detachListener
     *
     * @param listener l
     */
    public void detachListener(ConnectionCallback listener) {
        // Clears the listener under the lock, so no notification is running when this returns and
        // later events only log.
        synchronized (LOCK) {
            this.listener = null;
        }
    }

    /**
     * connect
     *
     * @param ip   ip
     * @param port port
     */
    public void connect(String ip, int port) throws IOException {
        // Returns at once: the socket opens later on the control thread, and success shows up as
        // onConnected, failure as onError. A null ip throws NullPointerException here.
        client.connect(ip, port);
    }

    /**
     * send
     *
     * @param bytes bytes
     */
    public void send(byte[] bytes) {
        // Errors while queuing are reported through onError rather than thrown. Examples are an
        // interrupt while waiting for the sender's handler, or a send before any connection has
        // been opened.
        try {
            client.send(bytes);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    /**
     * Closes the connection if it is active.
     */
    public void disconnect() {
        // Closes while a socket is open.
        if (client != null && client.socket != null) {
            client.close();
        }
    }

    /**
     * StateListener
     */
    private interface StateListener {
        /**
         * onRoleStarted
         *
         * @param r r
         */
        void onRoleStarted(String r);

        /**
         * onRoleStopped
         *
         * @param r r
         */
        void onRoleStopped(String r);
    }

    /**
     * control thread
     */
    private class ControlThread extends Thread {

        @Override
        public void run() {
            super.run();
            // The Looper must be prepared before ControlHandler is built, because a no-argument
            // Handler binds to the current thread's Looper.
            Looper.prepare();
            controlHandler = new ControlHandler();
            // The first open is posted to this thread's own handler, so it runs here; later
            // connects post the same message through the saved handler.
            controlHandler.sendEmptyMessage(1);
            Looper.loop();
        }

        /**
         * control handler
         */
        private class ControlHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 opens the socket on this thread, which keeps the blocking Socket
                // constructor off the caller's thread.
                if (msg.what == 1) {
                    client.openConnection();
                }
            }
        }

    }

    /**
     * Set by the control thread once it runs; while it is null, connect starts a new control
     * thread.
     */
    private ControlThread.ControlHandler controlHandler;


    /**
     * socket client
     */
    private class SocketClient implements StateListener {
        /**
         * Read buffer size: 62 × 1024 = 63,488 bytes per read.
         */
        private transient final int bufferSize = 62 * 1024;
        private transient String host;
        private transient int port;
        private transient Socket socket = null;
        private transient InputStream inputStream;
        private transient ReceiverThread receiver = null;
        /**
         * The ready flags collect one start report from each role; onRoleStarted clears them again
         * after firing onConnected.
         */
        private transient boolean receiverReady = false;
        private transient SenderThread sender = null;
        private transient boolean senderReady = false;

        /**
         * openConnection
         */
        private void openConnection() {
            try {
                // The Socket constructor blocks until it connects or fails. A failure is only
                // reported through onError, and no threads are started.
                this.socket = new Socket(host, port);
                this.socket.setKeepAlive(true);
                // Both threads are built before the stream is fetched, and only the sender is
                // started here.
                this.receiver = new ReceiverThread(this);
                this.sender = new SenderThread(this);
                inputStream = socket.getInputStream();
                // The sender starts the receiver once its handler exists (see SenderThread.run).
                sender.start();
            } catch (UnknownHostException e) {
                notifyError(e);
                e.printStackTrace();
            } catch (IOException e) {
                notifyError(e);
                e.printStackTrace();
            }
        }

        @Override
        public void onRoleStopped(String r) {
            // Either role stopping counts as a disconnect, so one close reports a disconnect from
            // each role.
            if (r.equals("RECEIVER") || r.equals("SENDER")) {
                notifyDisconnected();
            }
        }

        /**
         * connect
         *
         * @param ip   ip
         * @param port port
         */
        public void connect(String ip, int port) {
            if (ip == null) {
                throw new NullPointerException("IP can not be null");
            }
            this.host = ip;
            this.port = port;
            // An open socket is closed first, which stops its threads and reports a disconnect
            // before the new open is requested.
            if (this.socket != null) {
                close();
            }
            if (controlHandler == null) {
                ControlThread controlThread = new ControlThread();
                controlThread.start();
            } else {
                controlHandler.sendEmptyMessage(1);
            }
        }

        /**
         * send
         *
         * @param message m
         */
        public void send(byte[] message) {
            this.sender.enqueue(message);
        }

        /**
         * close
         */
        public void close() {
            // Stops both threads first: the sender's Looper quits and the receiver's loop flag is
            // cleared, and each reports a disconnect.
            this.receiver.shutdown();
            this.sender.shutdown();
            try {
                // Closes the socket and input stream, rechecking every 50 ms until the socket
                // reports closed. A receiver blocked in read then fails with an IOException and
                // reports onError.
                while (socket != null && !socket.isClosed()) {
                    this.socket.close();
                    inputStream.close();
                    Thread.sleep(50);
                }
                // Clearing socket lets disconnect and a later connect treat the client as closed.
                socket = null;
                notifyDisconnected();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoleStarted(String r) {
            // Example: SENDER reports first from the sender thread, then RECEIVER once the
            // receiver starts. That second report fires onConnected once and resets both flags for
            // the next connection.
            if (r.equals("RECEIVER")) {
                this.receiverReady = true;
            }
            if (r.equals("SENDER")) {
                this.senderReady = true;
            }
            if (receiverReady && senderReady) {
                this.receiverReady = false;
                this.senderReady = false;
                notifyConnected();
            }
        }


        /**
         * SenderThread
         */
        private class SenderThread extends Thread {
            private final transient StateListener stateListener;
            private transient boolean running;
            /**
             * volatile because run assigns it on the sender thread while enqueue reads it on
             * callers' threads; the latch orders that read after the assignment.
             */
            private transient volatile Handler handler;
            private final transient CountDownLatch handlerReady = new CountDownLatch(1);

            /**
             * SenderThread
             *
             * @param stateListener s
             */
            public SenderThread(StateListener stateListener) {
                super("TCPSender");
                this.stateListener = stateListener;
            }

            /**
             * shutdown
             */
            public void shutdown() {
                // Quitting the Looper ends Looper.loop in run, and messages still queued are not
                // written.
                this.running = false;
                SocketClient.this.senderReady = false;
                this.stateListener.onRoleStopped("SENDER");
                if (handler != null) {
                    handler.getLooper().quit();
                }
            }

            /**
             * enqueue
             *
             * @param message m
             */
            public void enqueue(byte[] message) {
                try {
                    // Blocks the caller until run has created the handler; if the thread never
                    // runs, this waits forever. An interrupt restores the flag and surfaces as
                    // IllegalStateException.
                    handlerReady.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
                // handleMessage writes message code 1 carrying an OutgoingMessage, and each such
                // message becomes one write and flush.
                Message msg = handler.obtainMessage(1);
                OutgoingMessage outgoing = new OutgoingMessage();
                outgoing.data = message;
                msg.obj = outgoing;
                handler.sendMessage(msg);
            }

            @Override
            public void run() {
                this.running = true;
                Looper.prepare();
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            // Each write first checks the socket; a missing or unconnected socket
                            // shuts the sender down and the message is dropped.
                            if (socket == null || !socket.isConnected()) {
                                Logger.logWarnAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", "Socket is null or disconneted");
                                shutdown();
                                return;
                            }
                            if (msg.obj instanceof String) {
                                String message = (String) msg.obj;
                                try {
                                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                                    out.write(message.getBytes());
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Logger.logErrorAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", e.getMessage());
                                    notifyErrorAndClose(e);
                                }
                            } else if (msg.obj instanceof OutgoingMessage) {
                                OutgoingMessage message = (OutgoingMessage) msg.obj;
                                byte data[] = message.data;
                                try {
                                    // Writes the whole array and flushes it. An IOException
                                    // reports the error and a disconnect, then closes the client
                                    // from this thread.
                                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                                    out.write(data);
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Logger.logErrorAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", e.getMessage());
                                    notifyErrorAndClose(e);
                                }
                            }

                        }
                    }
                };
                // Counted down before the started report, so an onConnected callback that sends at
                // once does not block on the latch.
                handlerReady.countDown();
                this.stateListener.onRoleStarted("SENDER");
                // Started only now, so what the head unit sends first is answered through this
                // handler, never through a plain Handler that enqueue makes on the caller's looper.
                receiver.start();
                // Blocks here handling writes until shutdown quits this Looper.
                Looper.loop();
            }
        }

        /**
         * indicate a message which has to be send to peer
         */
        private class OutgoingMessage {
            private transient byte data[];
        }

        /**
         * ReceiverThread
         */
        private class ReceiverThread extends Thread {

            private final transient StateListener stateListener;
            /**
             * Cleared by shutdown; the loop checks it only between reads.
             */
            private transient boolean running;

            /**
             * ReceiverThread
             *
             * @param stateListener s
             */
            public ReceiverThread(StateListener stateListener) {
                this.stateListener = stateListener;
            }

            /**
             * shutdown
             */
            public void shutdown() {
                this.running = false;
                SocketClient.this.receiverReady = false;
                this.stateListener.onRoleStopped("RECEIVER");
                // Interrupting does not unblock a read on a java.net socket stream, so the loop
                // ends only when the current read returns or fails.
                this.interrupt();
            }

            @Override
            public void run() {
                this.running = true;
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Reports started before the first read; because the sender has already started,
                // this report fires onConnected.
                this.stateListener.onRoleStarted("RECEIVER");
                while (running) {
                    int read;
                    // Each read gets a fresh buffer, then a copy of exactly the bytes read: a
                    // 10-byte read gives the listener a 10-byte array. A zero-length read reports
                    // nothing and loops.
                    byte[] buffer = new byte[bufferSize];
                    try {
                        read = inputStream.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            byte data[] = new byte[read];
                            System.arraycopy(buffer, 0, data, 0, read);
                            notifyData(data);
                        } else if (read < 0) {
                            // The peer closed the stream: stop, which reports the disconnect.
                            shutdown();
                        }
                    } catch (IOException e) {
                        // A read error is reported and ends the loop without a stopped report, so
                        // this path alone sends no disconnect.
                        Logger.logErrorAt(DeviceUtils.LOG_TAG, "TCPSocketConnector", e.getMessage());
                        notifyError(e);
                        break;

                    }
                }
                Logger.logDebug("TCPSocketConnector", "Receiver Thread Finished");
            }
        }
    }


}
