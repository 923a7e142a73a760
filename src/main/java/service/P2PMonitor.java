/*
 * Tracks Wi-Fi Direct group owners whose names contain "Car", connects to one chosen by name, and
 * reports group formation and loss through a P2PCallback. The constructor obtains the
 * WifiP2pManager and a channel on the main looper. start registers two receivers and asks whether
 * a group already exists; stop unregisters them and drops the context, callback and manager, so
 * start belongs before stop and not after it. PeerReceiver fills the peers map keyed by device
 * name and connect looks devices up there. ConnectionReceiver sets the connected flag and records
 * the chosen device's name and address, which storeP2pDetails writes to NetworkPrefs.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.quaterio.konnect.logging.Logger;
import data.NetworkPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Monitors Wi-Fi P2P peers and the connection to a group owner
 */
public class P2PMonitor {
    private static final String TAG = "P2PMonitor";
    /**
     * Discovered group owners keyed by device name; a device with an already seen name replaces
     * the earlier entry, and starting or stopping discovery empties the map.
     */
    private final Map<String,WifiP2pDevice> peers;
    /**
     * Last P2P state from a state-changed broadcast; starts as disabled and becomes 0 if the
     * broadcast lacks the extra.
     */
    private int wifiP2pState;
    /**
     * Name of the device picked by connect, refreshed once connection info arrives; while it is
     * null, storeP2pDetails skips it.
     */
    private String deviceName=null;
    /**
     * Address of the connected device minus its first three characters; set only after a
     * connection whose device was picked through connect.
     */
    private String deviceAddress;
    private P2PCallback callback;
    private Context context;
    /**
     * initialized lets start be called repeatedly without registering twice and lets stop
     * unregister only what was registered; connected records whether a group is up and gates
     * onConnectionLost.
     */
    private boolean initialized, connected;
    private BroadcastReceiver peerReceiver, stateReceiver;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private NetworkPrefs storage = null;
    /**
     * Peer picked by the last connect call, or null if that name was not in the map; the
     * connection receiver reads it when a link comes up.
     */
    private WifiP2pDevice device;


    public P2PMonitor(Context context, P2PCallback callback) {
        wifiP2pState = WifiP2pManager.WIFI_P2P_STATE_DISABLED;
        peers = new HashMap<>();

        // The state and map are set first, but a null context or callback still throws, so no
        // monitor exists without both.
        if (context == null || callback == null) {
            throw new NullPointerException();
        }

        this.callback = callback;
        this.context = context;
        peerReceiver = new PeerReceiver();
        stateReceiver = new ConnectionReceiver();
        // getSystemService returns null where Wi-Fi Direct is unavailable; the channel then stays
        // null and the discovery and connection-info methods return early.
        manager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);

        if (manager != null) {
            // Channel callbacks are delivered on the main looper; no listener is passed for
            // channel loss.
            channel = manager.initialize(this.context, this.context.getMainLooper(), null);
        }

        // Shared preferences object that storeP2pDetails writes to.
        storage = NetworkPrefs.getInstance(context);
    }

    /**
     * Provide information about connected peer
     */
    private void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener listener) {
        // Skips the query once stop has cleared the callback or manager, or when no manager was
        // ever obtained.
        if (callback != null && manager != null) {
            manager.requestConnectionInfo(channel, listener);
        }
    }

    /**
     * Register the receivers and check for an existing group
     */
    public void start() {
        Logger.logInfo(TAG, "Init");

        // Registration happens at most once until stop resets the flag, while the connection-info
        // query below runs on every call.
        if (!initialized) {
            Logger.logDebug(TAG, "Initialising");
            // Peer list and discovery broadcasts go to PeerReceiver; P2P state and connection
            // broadcasts go to ConnectionReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
            context.registerReceiver(peerReceiver, filter);
            IntentFilter filterState = new IntentFilter();
            filterState.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filterState.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            context.registerReceiver(stateReceiver, filterState);
            initialized = true;
        }
        requestConnectionInfo(new WifiP2pManager.ConnectionInfoListener() {
            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                // Reports a group that already existed before any broadcast: connected is set and
                // the callback gets the owner address before onConnected, the same order
                // ConnectionReceiver uses.
                if (info!=null && info.groupFormed && callback != null) {
                    Logger.logDebug(TAG, "onConnectionInfoAvailable " + info.toString());
                    connected = true;
                    callback.onGroupOwnerAddress(info.groupOwnerAddress);
                    callback.onConnected();
                }
            }
        });
    }

    public void startPeerDiscovery(WifiP2pManager.ActionListener listener) {
        Logger.logDebug(TAG, "startP2pPeerDiscovery");
        // Without a manager or a listener nothing happens, so the caller learns the discovery
        // result only through its own listener.
        if (manager == null || listener == null) {
            return;
        }
        // Old peers are dropped so the map holds only devices reported since this discovery run
        // began.
        peers.clear();
        manager.discoverPeers(channel, listener);
    }

    /**
     * Sends a connect request only when the named peer is a group owner, using push-button WPS;
     * true means the request was sent, not that a link exists, which ConnectionReceiver reports
     * later.
     */
    public boolean connect(String deviceNameToConnect) {
        Logger.logDebug(TAG, "connect " + deviceNameToConnect);
        boolean status = false;
        // device is overwritten even on a miss, so a failed lookup leaves it null for the
        // connection receiver.
        device = peers.get(deviceNameToConnect);
        final String message;

        if (device != null) {
            Logger.logDebug(TAG, "connect " + deviceNameToConnect + " " + device.toString());
            deviceName = device.deviceName;
            // Repeats the group-owner test PeerReceiver applies before storing a device.
            if (device.isGroupOwner()) {
                WifiP2pConfig conf = new WifiP2pConfig();
                conf.deviceAddress = device.deviceAddress;
                conf.wps.setup = WpsInfo.PBC;
                manager.connect(channel, conf, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        Logger.logDebug(TAG, "Trying to connect, onSuccess");
                    }
                    @Override
                    public void onFailure(int reason) {
                        Logger.logWarn(TAG, "WiFi P2P manager connect failed, reason:" + reason);
                        // A rejected request reaches the owner as a lost connection.
                        callback.onConnectionLost();
                    }
                });
                return true;
            }
            message = "Selected vehicle is not group owner";
        } else {
            message = "mDevice is null";
        }
        // Both failure cases log their reason and return false.
        Logger.logWarn(TAG, message);

        return status;
    }

    public void stopPeerDiscovery(WifiP2pManager.ActionListener listener) {
        Logger.logDebug(TAG, "stopDiscovery");
        // Unlike startPeerDiscovery this accepts a null listener; the peer map is still emptied
        // when a manager exists.
        if (manager == null) {
            return;
        }
        peers.clear();
        manager.stopPeerDiscovery(channel, listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * After this the context, callback and manager are gone, so monitoring again needs a new
     * P2PMonitor.
     */
    public void stop() {
        Logger.logDebug(TAG, "stop");
        connected = false;
        if (initialized) {
            context.unregisterReceiver(stateReceiver);
            context.unregisterReceiver(peerReceiver);
            initialized = false;
        }
        context = null;
        callback = null;
        peerReceiver = stateReceiver = null;
        manager = null;

        // Channel.close exists only from API 27 (O_MR1), so older releases skip it.
        if (channel != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            channel.close();
        }
    }

    public void storeP2pDetails() {
        Logger.logInfo(TAG, "storeP2PDetails P2P Name:" + deviceName + " P2P MAC ID" + deviceAddress);
        // Each value is saved only when non-null, so a previously stored name or address stays if
        // the matching field was never set.
        if(deviceName!=null){
            storage.setP2PName(deviceName);
        }
        if(deviceAddress!=null){
            storage.setConnectedMacId(deviceAddress);
        }
    }

    public void disconnect(){
        // The outcome of removing the group is only logged; connected is cleared later by the
        // disconnect broadcast in ConnectionReceiver.
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onFailure(int reasonCode) {
                Logger.logWarn(TAG, "In disconnect P2p disconnected failed");
            }

            @Override
            public void onSuccess() {
                Logger.logDebug(TAG, "In disconnect P2p disconnected successfully");
            }
        });
    }

    /**
     * Each peers-changed broadcast adds or replaces entries for qualifying devices; devices no
     * longer reported stay in the map until discovery is started or stopped again.
     */
    private class PeerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null){
                return;
            }
            Logger.logDebug(TAG, "action " + action);
            if (action.equalsIgnoreCase(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)) {

                WifiP2pDeviceList deviceList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);

                boolean changed = false;
                for (WifiP2pDevice device : deviceList.getDeviceList()) {
                    // A device qualifies only as a group owner whose non-empty name contains
                    // "Car", case-sensitive: an owner named "Car-12" is kept, "car-12" is not.
                    if (device != null && device.isGroupOwner()
                            && device.deviceName != null
                            && !device.deviceName.equals("")
                            && device.deviceName.contains("Car")){
                        peers.put(device.deviceName, device);
                        // The callback judges each device; the OR keeps an earlier true, and
                        // because the call is on the right it still runs for every qualifying
                        // device.
                        changed |= callback.onPeerFound(device);
                    }
                }
                if (changed) {
                    // Fires at most once per broadcast, and only if some device counted as a
                    // change.
                    callback.onPeersChanged();
                }
            } else if (action.equals(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)) {
                // Discovery state is only logged; a missing extra reads as stopped.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
                Logger.logDebug(TAG, state == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED
                        ? "WIFI_P2P_DISCOVERY_STARTED" : "WIFI_P2P_DISCOVERY_STOPPED");
            }
        }
    }
    /**
     * Records the P2P enable state and turns connection broadcasts into callback events, using
     * connected so a loss is reported only after a reported connection.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Logger.logDebug(TAG, "action " + action);
            if (action.equalsIgnoreCase(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)) {
                wifiP2pState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, 0);
            }
            else if(action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)){
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A connected network starts an asynchronous connection-info query whose result is
                // handled on the channel's main looper.
                if (networkInfo.isConnected()) {
                    Logger.logDebug(TAG, "is Connected " + networkInfo.isConnected());
                    manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            // Only a known owner address counts as connected; the callback gets
                            // the address before onConnected.
                            if (info != null && info.groupOwnerAddress!=null) {
                                connected = true;
                                callback.onGroupOwnerAddress(info.groupOwnerAddress);
                                callback.onConnected();
                            }
                            // When connect picked the device, its name and address are kept for
                            // storeP2pDetails; otherwise group info is requested but only logged,
                            // with deviceName possibly still null.
                            if(device!=null){
                                deviceName=device.deviceName;
                                deviceAddress = device.deviceAddress.substring(3);
                                Logger.logDebug(TAG, "Last Connected Vehicle Name "+deviceName);
                            }
                            else {
                                manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                                    @Override
                                    public void onGroupInfoAvailable(WifiP2pGroup group) {
                                        if (group!= null) {
                                            Logger.logDebug(TAG, "onGroupInfoAvailable Last Connected VehicleName "+deviceName);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else if(networkInfo.getState() != null && networkInfo.getState() == NetworkInfo.State.DISCONNECTED){
                    Logger.logDebug(TAG, "Disconnected " + connected);
                    // The loss fires once per connection: repeated disconnect broadcasts, or one
                    // with no prior connection, report nothing.
                    if(connected) {
                       callback.onConnectionLost();
                       connected = false;
                    }
                }
            }
        }
    }
}
