/*
 * Stand-in for the car's head unit (a device, not a rebuild of it). It listens on loopback and
 * speaks to the app through the project's own KConnectManager over the konnectjni stand-in, as a
 * real head unit would run the same protocol library. This class is the core: the listening
 * socket, one phone link at a time, one thread for all head-unit work, and a dispatch of the
 * phone's requests by feature id to Feature objects. Each feature group is its own class and
 * registers itself here.
 */
package headunit;

import com.quaterio.konnect.a.ChannelAuthStates.AuthState;
import com.quaterio.konnect.kxprotocol.ArrayOfStructParams;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IBearer;
import com.quaterio.konnect.kxprotocol.IKXPacket;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.ArgumentReaderImpl;
import com.quaterio.konnect.kxprotocol.impl.ArgumentWriterImpl;
import com.quaterio.konnect.kxprotocol.impl.KConnectManager;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.kxprotocol.impl.KConnectResponse;
import com.quaterio.konnect.kxprotocol.impl.KxSignalImpl;
import com.quaterio.konnect.types.BearerType;
import com.quaterio.konnect.types.ChannelType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeadUnit {

    /** The feature id that the app's management requests carry (ChannelManager: channel 5, client 1, feature 7). */
    public static final int MANAGEMENT = 7;
    static final Logger LOG = Logger.getLogger("headunit");
    private static final int BEARER = BearerType.KX_BEARER_NET_CONNECTED.ordinal();

    /** One feature group of the head unit. Every call runs on the head unit's single thread. */
    public interface Feature {
        /**
         * A request from the phone. The request and its reader are valid only during this call:
         * build any later reply with {@link #response} now and {@link #send} it later.
         */
        void onRequest(KConnectRequest request, int function, IArgumentReader args) throws InvalidDataException;

        /** A phone has connected. */
        default void onLinkUp() {
        }

        /** The phone link is gone (closed by either side); cancel timers here. */
        default void onLinkDown() {
        }
    }

    /** Writes the arguments of a reply or signal. */
    public interface Args {
        void write(ArgumentWriterImpl writer) throws InvalidDataException;
    }

    private final Map<Integer, Feature> features = new ConcurrentHashMap<>();
    private volatile int port;
    // Options; the feature classes read them directly.
    volatile AuthState pairing = AuthState.KCONNECT_AUTH_APPROVE;
    volatile String bluetoothAddress = "02:00:00:4B:58:01";
    volatile int[] offered = {1, 2, 16, 33, 34, 64, 80, 96, 112, 170};
    volatile String platformTag = "THRA";
    volatile String protocolVersion = "1.0";
    volatile String phoneVersions = "ANDROID_1.3";

    private final Management management = new Management(this);
    private final Restrictions restrictions = new Restrictions(this);
    private final Devices devices = new Devices(this);
    private final KeepAlive keepAlive = new KeepAlive(this);

    private ScheduledExecutorService thread;
    private ServerSocket server;
    /** The phone link; set and cleared on the head unit's thread only. */
    private volatile Link link;

    /** @param port the loopback port to listen on; 0 picks a free one (see {@link #getPort}) */
    public HeadUnit(int port) {
        this.port = port;
        register(MANAGEMENT, management);
        register(1, restrictions);
        register(2, devices);
        register(170, keepAlive);
        register(64, new Navigation(this));
        register(34, new Playlist(this));
        register(33, new Audio(this));
        register(16, new Climate(this));
        register(112, new Shade(this));
        register(96, new VehicleInfo(this));
    }

    // ---- options (set before start, or between stop and start) ----

    /** What the driver answers to pairing: APPROVE (default), REJECT, TIMEDOUT, OTHER (too many devices) or PENDING (the driver never decides). */
    public HeadUnit setPairing(AuthState outcome) {
        pairing = outcome;
        return this;
    }

    /** The car's Bluetooth address: the app compares its hands-free headset's address with it. */
    public HeadUnit setBluetoothAddress(String address) {
        bluetoothAddress = address;
        return this;
    }

    /** The feature ids the car offers (the compatibility reply's channel id list). */
    public HeadUnit setFeatures(int... ids) {
        offered = ids.clone();
        return this;
    }

    /** The compatibility reply's platform tag, protocol version and the phone versions the car accepts. */
    public HeadUnit setProtocol(String tag, String version, String acceptedPhoneVersions) {
        platformTag = tag;
        protocolVersion = version;
        phoneVersions = acceptedPhoneVersions;
        return this;
    }

    /** The bound port once started (the given one, or the one the system picked for 0). */
    public int getPort() {
        return port;
    }

    public Management management() {
        return management;
    }

    public Restrictions restrictions() {
        return restrictions;
    }

    public Devices devices() {
        return devices;
    }

    public KeepAlive keepAlive() {
        return keepAlive;
    }

    // ---- features ----

    /** Registers (or replaces) the handler of a feature id. */
    public void register(int featureId, Feature feature) {
        features.put(featureId, feature);
    }

    @SuppressWarnings("unchecked")
    public <T extends Feature> T feature(int featureId) {
        return (T) features.get(featureId);
    }

    // ---- the head unit's thread ----

    /**
     * Runs work on the head unit's thread, after what is already queued. Calls from outside (the
     * start, tests) that change state or send go through here, so replies stay in order.
     */
    public void post(Runnable work) {
        schedule(work, 0);
    }

    public synchronized ScheduledFuture<?> schedule(Runnable work, long delayMs) {
        if (thread == null) {
            LOG.fine("head unit is stopped; dropped a task");
            return null;
        }
        try {
            return thread.schedule(() -> {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "task failed", e);
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }

    // ---- start, stop ----

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        ScheduledThreadPoolExecutor t = new ScheduledThreadPoolExecutor(1, r -> daemon(r, "headunit"));
        // stop() ends the thread without waiting for timers still set (a ping answer)
        t.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        thread = t;
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // A restart keeps the port, so the app can come back to the same address.
        port = s.getLocalPort();
        server = s;
        daemon(() -> accept(s), "headunit-accept").start();
        LOG.info("listening on 127.0.0.1:" + port);
    }

    /** Closes the listening socket and the phone link (the app sees the link drop). */
    public void stop() {
        ScheduledExecutorService t;
        synchronized (this) {
            if (server == null) {
                return;
            }
            close(server);
            server = null;
            t = thread;
        }
        t.execute(() -> drop(link));
        t.shutdown();
        try {
            t.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            if (thread == t) {
                thread = null;
            }
        }
        LOG.info("stopped");
    }

    /** Closes the phone link only; the head unit keeps listening for the app to come back. */
    public void dropLink() {
        post(() -> drop(link));
    }

    /** Switched on: listening (between start and stop). */
    public synchronized boolean isRunning() {
        return server != null;
    }

    /** The phone's address as seen on the link (null when no phone is linked). */
    public String getPhoneAddress() {
        Link l = link;
        return l == null ? null : l.socket.getInetAddress().getHostAddress();
    }

    private void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket socket = s.accept();
                socket.setTcpNoDelay(true);
                Link l = new Link(socket);
                // A new phone replaces the old link: one phone at a time.
                post(() -> {
                    drop(link);
                    link = l;
                    LOG.info("phone linked from " + socket.getRemoteSocketAddress());
                    for (Feature f : features.values()) {
                        f.onLinkUp();
                    }
                    daemon(l::read, "headunit-link").start();
                });
            } catch (IOException e) {
                if (!s.isClosed()) {
                    LOG.log(Level.WARNING, "accept failed", e);
                }
            }
        }
    }

    private void drop(Link l) {
        if (l == null || l != link) {
            return;
        }
        link = null;
        close(l.socket);
        LOG.info("phone link closed");
        for (Feature f : features.values()) {
            f.onLinkDown();
        }
    }

    // ---- sending ----

    /** Answers the request (same feature, function and request id). */
    public void respond(KConnectRequest request, Args args) {
        Link l = link;
        if (l == null) {
            return;
        }
        KConnectResponse r = l.kx.createResponse(request);
        if (write(r.getWriter(), args)) {
            r.end();
            l.kx.sendResponse(BEARER, r);
        }
        r.delete();
    }

    /** Sends a signal (an unasked update) on the remote-control channel. */
    public void signal(int featureId, int function, Args args) {
        Link l = link;
        if (l == null) {
            LOG.fine("no phone linked; signal " + featureId + "/" + function + " dropped");
            return;
        }
        KxSignalImpl s = l.kx.createSignal((short) ChannelType.KCONNECT_CHANNEL_REMOTE_CONTROL.ordinal(),
                (short) featureId, (short) function);
        if (write(s.getWriter(), args)) {
            s.end();
            l.kx.sendSignal(BEARER, s);
        }
        s.delete();
    }

    /** Sends a request to the phone (the management channel's connect request is one). */
    void request(int channel, int client, int featureId, int function, Args args) {
        Link l = link;
        if (l == null) {
            return;
        }
        KConnectRequest q = l.kx.createRequest((short) channel, (short) client, (short) featureId, (short) function);
        if (write(q.getWriter(), args)) {
            q.end();
            l.kx.sendRequest(BEARER, q);
        }
        q.delete();
    }

    private static boolean write(Object writer, Args args) {
        try {
            if (args != null) {
                args.write((ArgumentWriterImpl) writer);
            }
            return true;
        } catch (InvalidDataException e) {
            LOG.log(Level.WARNING, "could not write arguments", e);
            return false;
        }
    }

    // ---- receiving ----

    private void dispatch(Link l, IKXPacket packet, int type) {
        try {
            if (l != link) {
                return;
            }
            int feature = packet.getFeatureID();
            int function = packet.getFunctionID();
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("phone -> " + feature + "/" + function + " " + read(packet.getReader()));
            }
            Feature handler = features.get(feature);
            if (type != 2 || handler == null) {
                LOG.info("ignored " + (type == 2 ? "request " : "packet type " + type + " ") + feature + "/" + function);
                return;
            }
            handler.onRequest((KConnectRequest) packet, function, packet.getReader());
        } catch (InvalidDataException | RuntimeException e) {
            LOG.log(Level.WARNING, "bad request from the phone", e);
        } finally {
            packet.delete();
        }
    }

    /**
     * Reads every argument of a packet: numbers, booleans and strings as themselves, a struct as
     * a list of its fields, an array of struct as a list of such lists.
     */
    public static List<Object> read(IArgumentReader r) throws InvalidDataException {
        r.begin();
        List<Object> out = new ArrayList<>();
        readInto(r, out, Integer.MAX_VALUE);
        r.begin();
        return out;
    }

    private static void readInto(IArgumentReader r, List<Object> out, int max) throws InvalidDataException {
        for (int i = 0, t; i < max && (t = r.peekType()) != 0; i++) {
            switch (t) {
                case 128:
                case 192:
                    List<Object> items = new ArrayList<>();
                    if (t == 128) {
                        readInto(r, items, r.beginStruct().length);
                    } else {
                        ArrayOfStructParams a = r.beginArrayOfStruct((short) 0, (byte) 0);
                        for (int e = 0; e < a.getNumOfElements(); e++) {
                            List<Object> fields = new ArrayList<>();
                            readInto(r, fields, a.getNumOfFields());
                            items.add(fields);
                        }
                    }
                    // Leaves the innermost struct or array, wherever the cursor stands in it.
                    r.endArrayOfStruct();
                    out.add(items);
                    continue;
                case 1: out.add(r.getByte()); break;
                case 2: out.add(r.getChar()); break;
                case 3: out.add(r.getUShort()); break;
                case 4: out.add(((ArgumentReaderImpl) r).getShort()); break;
                case 5: out.add(r.getUInt()); break;
                case 6: out.add(r.getInt()); break;
                case 9: out.add(r.getBool()); break;
                case 10: out.add(r.getString()); break;
                default: out.add("type" + t); break;
            }
            r.next();
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One phone connection: its socket and its own protocol instance. */
    private final class Link implements IBearer {
        final Socket socket;
        final OutputStream out;
        final KConnectManager kx;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.kx = new KConnectManager(this, BEARER);
        }

        /** Called by the protocol library with each whole frame to write. */
        @Override
        public void send(int bearer, byte[] frame) {
            try {
                synchronized (out) {
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                LOG.info("write failed: " + e.getMessage());
                post(() -> drop(this));
            }
        }

        /** Called by the protocol library, inside receive, with each whole packet that arrived. */
        @Override
        public void onReceive(long handle, int payloadType) {
            IKXPacket packet = kx.createPacket(handle, payloadType);
            if (packet != null) {
                post(() -> dispatch(this, packet, payloadType));
            }
        }

        void read() {
            byte[] buf = new byte[65536];
            try (InputStream in = socket.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    kx.receive(Arrays.copyOf(buf, n));
                }
            } catch (IOException e) {
                // closed by either side
            }
            post(() -> drop(this));
        }
    }
}
