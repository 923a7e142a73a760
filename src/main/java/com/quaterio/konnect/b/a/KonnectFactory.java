/*
 * Connects a KConnectManager protocol to a byte transport and a listener. Incoming bytes passed to
 * dispatchBytes are posted to a Handler and fed to the protocol. The protocol reports back through
 * the IBearer callback: onReceive turns each event into a packet for the listener, and send hands
 * outgoing bytes to the listener's onDataSent. registerChannel registers a channel type on the
 * protocol and returns this same factory; the state value is only stored and returned.
 */
package com.quaterio.konnect.b.a;

import android.content.Context;
import android.os.Handler;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.DeviceUtils;
import com.quaterio.konnect.types.BearerType;
import com.quaterio.konnect.types.ChannelType;
import com.quaterio.konnect.kxprotocol.IBearer;
import com.quaterio.konnect.kxprotocol.IKXPacket;
import com.quaterio.konnect.kxprotocol.impl.KConnectManager;

/***
 * KConnectFactory
 */
public class KonnectFactory {
    private static String TAG = "KonnectFactory";
    private transient final Context context;
    private transient KConnectManager protocol;
    private transient int state;
    private KonnectListener listener;
    private transient BearerType bearerState = BearerType.KX_BEARER_NET_CONNECTED;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread. The factory must
     * therefore be built on a thread that has one, and dispatchBytes work runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * bearerCallback
     */
    private final transient IBearer bearerCallback = new IBearer() {

        @Override
        public void send(int bearerType, byte[] data) {
            // Bytes the protocol wants sent go to the listener; with no listener they are dropped
            // after a log line.
            Logger.logInfo(TAG, "send");
            if (KonnectFactory.this.listener != null) {
                KonnectFactory.this.listener.onDataSent(data);
            } else {
                Logger.logDebugAt(DeviceUtils.LOG_TAG, TAG, "send mKonnectListener is null");
            }

        }

        @Override
        public void onReceive(long event, int bearerType) {
            if (protocol == null) {
                Logger.logDebugAt(DeviceUtils.LOG_TAG, TAG, "Konnect not initialized");
                return;
            }
            // Builds a packet from the event and bearer type; a null packet or a missing listener
            // is logged and the event is dropped.
            final IKXPacket results = protocol.createPacket(event, bearerType);
            if (results != null && null != KonnectFactory.this.listener) {
                KonnectFactory.this.listener.onPacketReceived(results, bearerType);
            } else {
                Logger.logWarnAt(DeviceUtils.LOG_TAG, TAG, "Received null packet or listener is null");
            }

        }

    };

    /**
     * KConnectFactory
     *
     * @param context  context
     * @param listener listener
     * @param type     type
     */
    public KonnectFactory(Context context, KonnectListener listener, BearerType type) {
        this.context = context;
        this.listener = listener;
        this.bearerState = type;
        // bearerCallback is a field initializer, so it already exists when it is handed to the
        // protocol here.
        this.protocol = new KConnectManager(bearerCallback, this.bearerState.ordinal());
    }

    /**
     * registerChannel
     *
     * @param channelTag channelTag
     * @return KConnectFactory
     */
    public KonnectFactory registerChannel(String channelTag) {
        // Names are compared ignoring case. Any tag other than remote control or renderer,
        // including the management name, registers the management channel; for example
        // "kconnect_channel_renderer" registers the renderer.
        if (channelTag.equalsIgnoreCase(ChannelType.KCONNECT_CHANNEL_REMOTE_CONTROL.name())) {
            protocol.registerForFactory(ChannelType.KCONNECT_CHANNEL_REMOTE_CONTROL.ordinal(), bearerState.ordinal());
        } else if (channelTag.equalsIgnoreCase(ChannelType.KCONNECT_CHANNEL_RENDERER.name())) {
            protocol.registerForFactory(ChannelType.KCONNECT_CHANNEL_RENDERER.ordinal(), bearerState.ordinal());
        } else {
            protocol.registerForFactory(ChannelType.KCONNECT_CHANNEL_MANAGEMENT.ordinal(), bearerState.ordinal());

        }
        // Returns this same instance, so callers may store the result in place of the factory.
        return this;
    }

    /**
     * getProtocol
     *
     * @return KConnectManager
     */
    public KConnectManager getProtocol() {
        return protocol;
    }

    /**
     * setState
     *
     * @param state state
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Posts the byte array to KConnect on the handler's thread.
     *
     * @param bytes bytes
     */
    public void dispatchBytes(byte[] bytes) {
        final byte[] newBytes = new byte[bytes.length];
        // The runnable uses the caller's array itself, so that array must not change before the
        // post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (protocol == null) {
                    Logger.logWarnAt(DeviceUtils.LOG_TAG, TAG, "Konnect is not initialized");
                } else {
                    protocol.receive(bytes);
                }
            }
        });
    }

    /**
     * getState
     *
     * @return int
     */
    public int getState() {
        return this.state;
    }

    /**
     * KonnectListener:Notifies when someone gets connected, messages recevied
     * or error is in communication
     */
    public interface KonnectListener {
        /**
         * onPacketReceived
         *
         * @param data             data
         * @param bearerStateIndex bearerStateIndex
         */
        void onPacketReceived(IKXPacket data, int bearerStateIndex);

        /**
         * onDataSent
         *
         * @param msg msg
         */
        void onDataSent(byte[] msg);
    }
}
