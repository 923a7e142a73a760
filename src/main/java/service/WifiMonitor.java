/*
 * Watches Wi-Fi radio, hotspot and Wi-Fi network broadcasts through one receiver registered in the
 * constructor and turns them into P2pEventListener calls. Because registration happens at
 * construction, stop is what unregisters it, and a failed unregister is logged rather than thrown.
 * wifiState holds whichever radio or hotspot state arrived last and previousWifiState the one
 * before it. updateSupplicantState is a separate, on-demand read of the current supplicant state
 * from WifiManager.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quaterio.konnect.logging.Logger;

/**
 * Monitors Wi-Fi, hotspot and network state changes
 */
public class WifiMonitor {
    private static final String TAG = "WiFiMonitor";
    /**
     * Hotspot states as raw values, matched against the state extra of the hotspot broadcast.
     */
    private static final int WIFI_AP_STATE_DISABLING = 10;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    private static final int WIFI_AP_STATE_ENABLING = 12;
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private Context context;
    private WifiStateReceiver receiver;
    private P2pEventListener listener;
    private WifiManager wifiManager;
    /**
     * Radio and hotspot states share these two fields, so after a hotspot broadcast they hold one
     * of the constants above.
     */
    int previousWifiState = 0;
    int wifiState = 0;
    private SupplicantState supplicantState;
    private boolean connected;

    public WifiMonitor(Context ctx, P2pEventListener listener, WifiManager manager) {
        Logger.logDebug(TAG, "Wifi monitor constroctor");
        context = ctx;
        wifiManager=manager;
        this.listener = listener;
        receiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The hotspot broadcast is registered by its literal action string.
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void updateSupplicantState() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null info leaves the last supplicant state in place.
        if (wifiInfo == null){
            Logger.logWarn(TAG, "WiFi info null");
        }
        else {
            supplicantState = wifiInfo.getSupplicantState();
        }
    }

    public void stop() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "stop");
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching and logging it lets stop be called more than once.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
            Logger.logError(TAG, "stop : Exception");
        }

    }

    /**
     * Wifi listener class
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        private void handleWifiState(Intent intent) {
            // prevWifiState keeps the value from before this broadcast, which may be a hotspot
            // state; the broadcast's own previous-state extra is stored separately.
            int prevWifiState = wifiState;
            previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            // Missing extras read as disabled.
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            // onWifiEnabled fires only on a change into enabled, while disabled is reported every
            // time and clears connected: enabled, enabled, disabled gives one onWifiEnabled then
            // one onWifiDisabled.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED && prevWifiState != WifiManager.WIFI_STATE_ENABLED) {
                listener.onWifiEnabled();
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                listener.onWifiDisabled();
                connected = false;
            }
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                handleWifiState(intent);
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equalsIgnoreCase(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                String msg;
                // Transitional states only shift the stored states and log; the final disabled and
                // enabled states call the listener and return before the shared log line.
                switch (state) {
                    case WIFI_AP_STATE_DISABLING:
                        previousWifiState = wifiState;
                        wifiState = WIFI_AP_STATE_DISABLING;
                        msg = "WIFI_AP_STATE_DISABLING, waiting to get it disabled";
                        break;
                    case WIFI_AP_STATE_DISABLED:
                        previousWifiState = wifiState;
                        wifiState = WIFI_AP_STATE_DISABLED;
                        Logger.logDebug(TAG, "WIFI_AP_STATE_DISABLED");
                        //On Hotspot Disabled
                        listener.onHotspotDisabled();
                        return;
                    case WIFI_AP_STATE_ENABLING:
                        previousWifiState = wifiState;
                        wifiState = WIFI_AP_STATE_ENABLING;
                        msg = "WIFI_AP_STATE_ENABLING, waiting to get it enabled";
                        break;
                    case WIFI_AP_STATE_ENABLED:
                        previousWifiState = wifiState;
                        wifiState = WIFI_AP_STATE_ENABLED;
                        Logger.logDebug(TAG, "WIFI_AP_STATE_ENABLED");
                        //On Hotspot Enabled
                        listener.onHotspotEnabled();
                        return;
                    default:
                        msg = "Unknown state: " + state;
                        Logger.logWarn(TAG, msg);
                        // An unknown state is logged and leaves both stored states unchanged.
                        return;
                }
                Logger.logDebug(TAG, msg);
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only Wi-Fi network changes reach the listener; any Wi-Fi update that is not
                // connected, including transitional ones, is reported as disconnected.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.isConnected()) {
                        Logger.logDebug(TAG, "Network connected");
                        listener.onNetworkConnected();
                    } else {
                        Logger.logDebug(TAG, "Network disconnected");
                        listener.onNetworkDisconnected();
                    }
                }
            }
        }
    }
}
