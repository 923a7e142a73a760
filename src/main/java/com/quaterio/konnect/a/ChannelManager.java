/*
 * Runs the device side of the connection sequence over the management channel and reports each
 * step to a ChannelListener. connect stores the device id and name and sends a compatibility
 * request. Replies come back through onPacketReceived, and dispatchPacket routes them by function
 * id. A supported compatibility reply stores the channel id list and triggers a pairing request;
 * an approved pairing reply triggers a channel request; the channel reply hands the stored ids to
 * the listener. setFactory must run before connect, because requests need the factory's protocol
 * and connect returns the flag it sets; tearDown unregisters and clears the state.
 */
package com.quaterio.konnect.a;

import android.content.Context;

import com.quaterio.konnect.b.PacketListener;
import com.quaterio.konnect.b.a.KonnectFactory;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.connection.CommMechanism;
import com.quaterio.konnect.connection.service.KonnectClient;
import com.quaterio.konnect.server.DeviceUtils;
import com.quaterio.konnect.server.UpnpPrefs;
import com.quaterio.konnect.server.VersionChecker;
import com.quaterio.konnect.types.BearerType;
import com.quaterio.konnect.types.ChannelType;
import com.quaterio.konnect.types.ServiceType;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.IKXPacket;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.KConnectFunctions;
import com.quaterio.konnect.kxprotocol.impl.KConnectManager;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

/**
 * Channel manager class
 * This class handles the connection sequence send and receive messages and send
 * list of registration requests for different connections
 * Requester must implement @see {@link ChannelListener} to receive different response
 * Use connect to initiate pairing with a device
 */
public final class ChannelManager implements ChannelAuthStates, PacketListener {

    /**
     * Id of the last channel request, taken from the millisecond clock in requestChannel.
     */
    private int requestId;
    /**
     * channelIds holds the comma-separated id list from the first argument of a compatibility
     * reply, which handleChannelIds later splits into ints. deviceName is set by connect or filled
     * from the Bluetooth name.
     */
    private String channelIds, deviceName;
    /**
     * Set by setFactory; every request is built with its protocol, so it must be set before any
     * request is sent.
     */
    private KonnectFactory konnectFactory;
    private String deviceId;
    /**
     * May be null; every callback site checks it, so events that arrive without a listener are
     * dropped.
     */
    private transient ChannelListener listener;
    /**
     * True only between setFactory and tearDown; a supported compatibility reply starts pairing
     * only while it is set.
     */
    private transient boolean initialized = false;
    private KonnectClient connectionService;
    /**
     * Default tag passed to the version check. It is replaced when a compatibility reply carries
     * an extra string argument, and the replacement persists for later replies.
     */
    private String protocolTag = "THRA";
    private transient Context context;

    /**
     * Registers with the client at once, so packets can reach onPacketReceived even before
     * setFactory or setListener has been called.
     */
    public ChannelManager(Context context, KonnectClient connectionService) {
        Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "Initialising ChannelManager");
        this.context = context;
        this.connectionService = connectionService;
        this.connectionService.registerClient(this);
    }

    /**
     * requestPairing
     */
    private void requestPairing() {
        // Fills a missing id from stored preferences and a missing name from the Bluetooth name;
        // if either is still null, pairing is skipped with a warning.
        if (deviceId == null)
            deviceId = UpnpPrefs.getDeviceId(context);
        if (deviceName == null)
            deviceName = DeviceUtils.getBluetoothName();
        if (deviceId != null && deviceName != null) {
            // Uses the same channel and header values as the compatibility and channel requests
            // and differs only in the pair-and-connect function id.
            KConnectManager protocol = konnectFactory.getProtocol();
            KConnectRequest pairReq = protocol.createRequest((short) ChannelType.KCONNECT_CHANNEL_MANAGEMENT.ordinal(), (short) 1, (short) 7, (short) KConnectFunctions.KCONNECT_FX_PAIR_AND_CONNECT.ordinal());
            IArgumentWriter writer = pairReq.getWriter();

            // Payload is the device id, then the device name. If appending fails, the exception is
            // only printed and the request is still ended and sent.
            try {
                writer.appendString(deviceId);
                writer.appendString(deviceName);

            } catch (InvalidDataException e) {
                e.printStackTrace();
            }

            pairReq.end();
            protocol.sendRequest((int) BearerType.KX_BEARER_NET_CONNECTED.ordinal(), pairReq);
            Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "Connection sequence:Pairing started");
        } else {
            Logger.logWarnAt(DeviceUtils.LOG_TAG, "ChannelManager", "device key and device name are not avaialable");
        }
    }

    /**
     * Handle the connection request from client.
     */
    private void handleConnectionRequest() {
        Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "onConnectionRequested");
        if (null != this.listener) {
            this.listener.onConnectionRequested();
        }
    }

    /**
     * clear data hold in ChannelManager
     */
    public void tearDown() {
        Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "In tearDown");
        // Unregisters before the client reference is dropped. With initialized cleared, a later
        // compatibility reply stops before pairing.
        connectionService.unregisterClient();
        context = null;
        listener = null;
        deviceId = null;
        deviceName = null;
        initialized = false;
        connectionService = null;

    }

    /**
     * set Listener
     *
     * @param listener listener
     */
    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * set factory
     *
     * @param factory factory to register the management channel with
     */
    public void setFactory(KonnectFactory factory) {
        // connect returns this flag. The stored factory is what registerChannel returns, which is
        // the same instance with the management channel registered.
        this.initialized = true;
        this.konnectFactory = factory.registerChannel(ChannelType.KCONNECT_CHANNEL_MANAGEMENT.name());
    }

    /**
     * Handles the response to a channel request.
     *
     * @param packet packet
     */
    public void handleChannelIds(IKXPacket packet) {
        try {
            IArgumentReader reader = packet.getReader();
            reader.begin();
            // The first int is the client id passed to onChannelsReceived; the two strings and
            // three ints after it are read only to step past them.
            int ret = reader.getInt();
            reader.next();
            reader.getString();
            reader.next();
            reader.getString();
            reader.next();
            reader.getInt();
            reader.next();
            reader.getInt();
            reader.next();
            reader.getInt();
            reader.next();
            // The ids come from the stored compatibility reply, not from this packet. For example
            // "3,5" yields [3, 5], and an empty string yields an empty array. A non-numeric entry
            // throws NumberFormatException, which this catch does not handle.
            String offsets[] = channelIds.isEmpty() ? new String[0] : channelIds.split(",");
            int channels[] = new int[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                channels[i] = Integer.parseInt(offsets[i]);
            }
            if (listener != null) {
                listener.onChannelsReceived(ret, channels);
            }
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }

    }

    /**
     * dispatch packet
     *
     * @param packet packet
     * @param status status
     */
    public void dispatchPacket(IKXPacket packet, int status) {
        // Packets whose function id matches none of the four branches are ignored.
        if (packet.getFunctionID() == KConnectFunctions.KONNECT_FX_CHAEK_COMAPTIBILITY.ordinal()) {
            handleCompatibilityResponse(packet);
        } else if (packet.getFunctionID() == KConnectFunctions.KCONNECT_FX_PAIR_AND_CONNECT.ordinal()) {
            handlePairingResponse(packet);
        } else if (packet.getFunctionID() == KConnectFunctions.KCONNECT_FX_REQUEST_CHANNEL.ordinal()) {
            handleChannelIds(packet);
        } else if (packet.getFunctionID() == KConnectFunctions.KCONNECT_FX_REQUEST_CONNECT.ordinal()) {
            handleConnectionRequest();
        }
    }

    /**
     * request compatibility
     *
     * @param deviceID   deviceID
     * @param deviceName deviceName
     */
    public void requestCompatibility(String deviceID, String deviceName) {
        // Checks and sends the fields set by connect, not the parameters. Nothing is sent if
        // either is null or setFactory has not been called.
        if (deviceId != null && this.deviceName != null && konnectFactory != null) {
            KConnectManager protocol = konnectFactory.getProtocol();
            KConnectRequest pairReq = protocol.createRequest((short) ChannelType.KCONNECT_CHANNEL_MANAGEMENT.ordinal(), (short) 1, (short) 7, (short) KConnectFunctions.KONNECT_FX_CHAEK_COMAPTIBILITY.ordinal());
            IArgumentWriter writer = pairReq.getWriter();
            // A failed append is only printed; the request is still ended and sent.
            try {
                writer.appendString(deviceId);
                writer.appendString(this.deviceName);
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
            pairReq.end();
            protocol.sendRequest((int) BearerType.KX_BEARER_NET_CONNECTED.ordinal(), pairReq);
            Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "Connection sequence:Compatibility req send");
        }
    }

    /**
     * request channel
     *
     * @param deviceID      deviceID
     * @param appId         appId
     * @param channelType   channelType
     * @param commMechanism commMechanism
     */
    public void requestChannel(String deviceID, String appId, int channelType, int commMechanism) {

        // Needs setFactory first, because the factory's protocol builds the request.
        KConnectManager protocol = konnectFactory.getProtocol();
        KConnectRequest pairReq = protocol.createRequest((short) ChannelType.KCONNECT_CHANNEL_MANAGEMENT.ordinal(), (short) 1, (short) 7, (short) KConnectFunctions.KCONNECT_FX_REQUEST_CHANNEL.ordinal());
        IArgumentWriter writer = pairReq.getWriter();
        try {
            // Payload order: device id, request id, app id, local IP address, service type byte,
            // bearer type byte, then the int 1.
            writer.appendString(deviceID);
            // The cast keeps the low 32 bits of the millisecond clock, so the id can be negative;
            // the same value is kept in requestId.
            requestId = (int) System.currentTimeMillis();
            writer.appendUInt(requestId);
            writer.appendString(appId);
            writer.appendString(DeviceUtils.getLocalIpAddress());
            writer.appendByte((byte) ServiceType.KX_SERVICE_REMOTE_ACCESS.ordinal());
            writer.appendByte((byte) BearerType.KX_BEARER_NET_CONNECTED.ordinal());
            writer.appendInt(1);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        pairReq.end();
        protocol.sendRequest((int) BearerType.KX_BEARER_NET_CONNECTED.ordinal(), pairReq);
        Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "Connection sequence:mgmt channel requested");


    }


    /**
     * Handles the response to a compatibility request.
     *
     * @param packet packet
     */
    public void handleCompatibilityResponse(IKXPacket packet) {
        IArgumentReader reader = packet.getReader();
        reader.begin();
        try {
            // The first three strings are the channel id list, the protocol name and the protocol
            // number, in that order.
            channelIds = reader.getString();
            reader.next();
            String protocol = reader.getString();
            reader.next();
            String protocolnumber = reader.getString();
            reader.next();
            // A fourth argument is read as the tag only when its type code is 10; otherwise the
            // previous tag, initially THRA, goes into the check.
            if (reader.peekType() == 10) {
                protocolTag = reader.getString();
            }
            reader.end();

            // VersionChecker decides support from the protocol number, the protocol and the tag.
            boolean isSupported = VersionChecker.getInstance(context).isSupported(protocolnumber, protocol, protocolTag);
            if (isSupported) {
                // When the reply is supported but setFactory has not run, or tearDown has, nothing
                // is sent and no callback fires.
                if (!initialized) {
                    return;
                }
                // Pairing is requested before the listener hears of success, and the stored
                // channel id list is passed as the channelVersion argument.
                requestPairing();
                if (listener != null) {
                    listener.onCompatibilityResult(true, protocol, channelIds, protocolnumber);
                }
                Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "Connection sequence:Compatibility success");
            } else {
                // A failed check sends no further request. It is only reported, and only if a
                // listener is set.
                if (listener == null) {
                    return;
                }
                listener.onCompatibilityResult(false, protocol, channelIds, protocolnumber);
                Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "Connection sequence:Compatibility failed");
            }
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPacketReceived(IKXPacket packet, int status) {
        // Entry point for packets from the client this manager registered with in its constructor.
        dispatchPacket(packet, status);
    }

    /**
     * connect
     *
     * @param deviceId   deviceId
     * @param deviceName deviceName
     * @return boolean
     */
    public boolean connect(String deviceId, String deviceName) {
        // The fields are set first because requestCompatibility checks and sends the fields, not
        // its arguments. The return is the initialized flag: it is true after setFactory whether
        // or not a request went out, and nothing is sent while the id or name is null.
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        requestCompatibility(deviceId, deviceName);
        return initialized;
    }

    /**
     * handle pairing response
     *
     * @param packet packet
     */
    public void handlePairingResponse(IKXPacket packet) {
        // With no listener the reply is not read at all, so an approval then sends no channel
        // request either.
        if (listener == null) {
            return;
        }
        IArgumentReader reader = packet.getReader();
        reader.begin();

        try {
            // The leading string is skipped; the int after it is the result code.
            reader.getString();
            reader.next();
            int result = reader.getInt();

            // 2 means the pairing was approved
            if (result == 2) {
                Logger.logDebugAt(DeviceUtils.LOG_TAG, "ChannelManager", "connected successfully");
                // On approval no onAuthStateChanged is sent; a channel request follows instead.
                // The device id comes from the deviceId field used for pairing.
                requestChannel(deviceId, "KCONNECT_MDNS_CLIENT", ChannelType.KCONNECT_CHANNEL_REMOTE_CONTROL.ordinal(), CommMechanism.COMM_MECHANISM_TCP.ordinal());
            } else if (result == AuthState.KCONNECT_AUTH_REJECT.ordinal()) {
                // Result codes match AuthState ordinals: 1 pending, 2 approve, 3 timed out, 4
                // reject, 5 other, so a code of 4 lands here. A code of 0, or any value not
                // listed, matches no branch and reports nothing.
                listener.onAuthStateChanged(AuthState.KCONNECT_AUTH_REJECT);

            } else if (result == AuthState.KCONNECT_AUTH_TIMEDOUT.ordinal()) {
                listener.onAuthStateChanged(AuthState.KCONNECT_AUTH_TIMEDOUT);
                Logger.logWarnAt(DeviceUtils.LOG_TAG, "ChannelManager", "Failed to connect");
            } else if (result == AuthState.KCONNECT_AUTH_OTHER.ordinal()) {
                listener.onAuthStateChanged(AuthState.KCONNECT_AUTH_OTHER);

            } else if (result == AuthState.KCONNECT_AUTH_PENDING.ordinal()) {
                listener.onAuthStateChanged(AuthState.KCONNECT_AUTH_PENDING);
            }
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
    }
}
