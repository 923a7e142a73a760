package service;

/**
 * Wi-Fi, hotspot and network changes reported by WifiMonitor.
 */
public interface P2pEventListener {
    void onWifiEnabled();
    void onWifiDisabled();
    void onHotspotEnabled();
    void onHotspotDisabled();
    void onNetworkConnected();
    void onNetworkDisconnected();
}
