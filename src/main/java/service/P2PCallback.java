/*
 * Events a P2PMonitor reports to its owner; the result of onPeerFound decides whether
 * onPeersChanged follows.
 */
package service;

import android.net.wifi.p2p.WifiP2pDevice;

import java.net.InetAddress;

public interface P2PCallback {
    boolean onPeerFound(WifiP2pDevice device);
    void onPeersChanged();
    void onGroupOwnerAddress(InetAddress host);
    void onConnected();
    void onConnectionLost();
}
