/*
 * Stand-in for the phone's Wi-Fi Direct radio (host side, under Robolectric): Robolectric's own
 * WifiP2pManager shadow can't discover peers (the real call needs the system's P2P service). This
 * records what the app asks of the radio; host.Phone answers with the peers and the group.
 */
package host;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class WifiP2pShadow extends ShadowWifiP2pManager {

    /** Discovery runs (between discoverPeers and stopPeerDiscovery). */
    static volatile boolean discovering;
    /** A discovery asked for peers that the host hasn't announced yet. */
    static volatile boolean announce;
    /** The device address the app asked to join, until the host forms the group. */
    static volatile String joining;
    static WifiP2pManager.Channel channel;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        channel = c;
        discovering = true;
        announce = true;
        answer(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        discovering = false;
        answer(listener);
    }

    @Override
    @Implementation
    protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        channel = c;
        joining = config.deviceAddress;
        super.connect(c, config, listener);
    }

    /** The channel's close needs the system's P2P service too. */
    @Implements(WifiP2pManager.Channel.class)
    public static class ChannelShadow {
        @RealObject
        private WifiP2pManager.Channel self;

        @Implementation
        protected void close() {
            // a channel the app let go of (closed when it is collected, maybe in a later test) ends no discovery
            if (self == channel) {
                discovering = false;
            }
        }
    }

    private static void answer(WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }
}
