/*
 * Manages the phone's Wi-Fi link to a vehicle as a bound Android service, over either an
 * access-point connection or a P2P (Wi-Fi Direct) link, and then starts konnectService against the
 * vehicle address it found. Clients send integer-coded Messages to ClientNotifier on the main
 * looper, and the service answers by broadcasting coded Messages to every registered Messenger.
 * Callbacks from the monitors and the konnect client land in the overrides here, which share
 * connectionState, interfaceType, vehicleIp and wrongNetwork and use the state as a guard against
 * duplicate or late events. A P2P attempt moves through a search, a name chosen by code 7,
 * onConnected, connectToRemote, onPaired and onCapabilitiesReceived, and ConnectivityTimers end
 * any stalled step from their own threads. The service also runs a FileServer on port 8082 and can
 * move itself into the foreground.
 */
package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import app.analytics.AdobeTracker;
import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.types.BearerType;
import com.quaterio.konnect.connection.ClientCallback;
import com.quaterio.konnect.connection.ConnectionState;
import com.quaterio.konnect.connection.ParcelableHashSet;
import com.quaterio.konnect.connection.service.KonnectClient;
import com.quaterio.konnect.a.ServiceListener;
import com.quaterio.konnect.logging.Logger;

import data.NetworkPrefs;
import device.ui.TabHolderActivity;
import app.remote.AppServiceLocator;
import utils.ServerUtils;
import manager.AppSettings;
import app.audio.ConnectionMonitor;
import server.FileServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements four callback interfaces, and this object is handed to the monitors created in
 * onCreate, to the konnect client and to the vehicle-status monitor, so their events arrive at the
 * overrides below and all of them act on the same fields.
 */
public class HondaRemoteService extends Service implements ClientCallback, ConnectionMonitor.MonitorCallback, P2PCallback, P2pEventListener {

    private static final String TAG = "HondaRemoteService";

    /**
     * Reply Messengers of bound clients, added by code 1 and removed by code 2 or when a send
     * throws RemoteException. Each broadcast loop iterates a copy-on-write snapshot, so it can
     * remove a dead client mid-loop; both the main looper and timer threads reach this list.
     */
    final List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
    /**
     * P2P device names seen in the current search, sorted and without duplicates; filled by
     * onPeerFound, cleared when a search starts and after each sendDiscoveredDevices broadcast.
     */
    SortedSet<String> discoveredDevices = new TreeSet<String>();
    WifiManager wifiManager;
    /**
     * Set when the link reached the wrong peer (code 19, or a failed connection on a non-AP
     * interface). While set, initiateReconnection drops the P2P link instead of reusing it, and
     * onConnectionLost consumes it once instead of stopping konnectService.
     */
    boolean wrongNetwork;
    private NetworkPrefs networkStore;
    private ConnectivityTimers timers;
    private WifiMonitor wifiHotspotHelper;
    private P2PMonitor p2pHelper;
    private ClientNotifier clientHandler;
    private Messenger clientMessenger;
    /**
     * Chosen before connectToRemote runs, so the analytics mode and the fallback in
     * onConnectionFailed follow the current link.
     */
    private InterfaceType interfaceType = InterfaceType.NONE;
    /**
     * Assigned only inside setConnectionState, so every change is broadcast to clients.
     */
    private ConnectionState connectionState = ConnectionState.STATE_CONNECTIVITY_STOPPED;
    private KonnectClient konnectService;
    private boolean p2pScanning;
    private boolean hotspotEnabled;
    /**
     * Becomes true when the 20-second cache-discovery timer fires and is reset only in onDestroy;
     * once true, notifyVehicleNetworkFound sends the full device list even when a saved P2P name
     * exists.
     */
    private boolean cachedDiscovery;
    /**
     * Vehicle address: the DHCP server on the AP path or the group owner on the P2P path. It is
     * null after Wi-Fi is disabled or a P2P drop and the empty string after onDestroy;
     * connectToRemote and the P2P branches need it non-null.
     */
    private String vehicleIp;
    /**
     * Latch so that only the first socket close after a start arms the disconnect timer; cleared
     * when connectivity or reconnection is started again and in onDestroy.
     */
    private boolean disconnecting;
    private ServiceListener remoteSession;
    private FileServer localServer;
    private boolean inForeground;
    /**
     * Built once in onCreate and reused by every setForegroundState call.
     */
    private Notification foregroundNotification;

    /**
     * Channels exist only from API 26; the id here must match the channel id given to the
     * notification builder in onCreate.
     */
    private void createForegroundChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Starts the konnect session toward vehicleIp. The remote-connection timer is started before
     * the duplicate check, so unless pairing, capabilities or a failure stops it within 120
     * seconds, onRemoteConnTimeout resets the state. A call while already connecting or connected
     * to remote changes only timers and analytics. With a null vehicleIp or konnectService the
     * state still becomes STATE_CONNECTING_REMOTE but no session starts.
     */
    private void connectToRemote() {
        timers.stopCacheDiscoveryTimer();
        timers.startRemoteConnTimer();
        Logger.logDebugAt("HCC_Connectivity", TAG, "connectToOrbisRemote");
        if ((connectionState == ConnectionState.STATE_CONNECTING_REMOTE) || (connectionState == ConnectionState.STATE_CONNECTED_TO_REMOTE)) {
            Logger.logDebugAt("HCC_Connectivity", TAG, "Connection Sequence: Ignote Orbis Remote Connection request ," + "Conn State:" + connectionState);
        } else {
            setConnectionState(ConnectionState.STATE_CONNECTING_REMOTE);
            waitForNetworkSettle();
            if (vehicleIp != null && konnectService != null) {
                ServerUtils.setHost(vehicleIp);
                konnectService.startKonnect();
            }
            // A target is already chosen, so the search and cache-discovery timers are cancelled;
            // left running they would fire onSearchTimeout or a late device-list report during the
            // connection.
            timers.stopSearchTimer();
            timers.stopCacheDiscoveryTimer();
        }
        // The analytics state is set on both branches, including an ignored duplicate call; the
        // mode stays unchanged for NONE and WLAN.
        AdobeTracker.setConnectionState("Connected");
        if (interfaceType == InterfaceType.AP) {
            AdobeTracker.setConnectionMode("Wi-Fi AP");
        } else if (interfaceType == InterfaceType.P2P) {
            AdobeTracker.setConnectionMode("Wi-Fi P2P");
        }
    }

    /**
     * Releases the remote-control session bound in onCapabilitiesReceived; nulling it makes
     * repeated calls from onClosed and uninitializeService do nothing.
     */
    private void uninitializeManagers() {
        if (remoteSession != null) {
            remoteSession.onServiceUnbound();
            Logger.logDebugAt("HCC_Connectivity", TAG, "uninitializeManagers Uninitialize Remotcontrol manager");
            remoteSession = null;
        }
    }

    /**
     * Blocks the calling thread for one second only when vehicleIp lies in either of the two
     * subnets also tested in isConnectedToHotspot; any other or null address returns at once.
     */
    private void waitForNetworkSettle() {
        if ((vehicleIp != null) && ((vehicleIp != null) && ((vehicleIp.contains("192.168.49") || vehicleIp.contains("192.168.43"))))) {
            try {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    Logger.logError(TAG, "onWiFiConnection : InterruptedException");
                }
            } catch (NumberFormatException ex) {
                Logger.logError(TAG, "onWiFiConnection : NumberFormatException");
            }
        }
    }

    /**
     * Reports whether the phone is associated with a network whose DHCP server is in one of the
     * two vehicle subnets, and on a match records that server as vehicleIp and sets interfaceType
     * to AP. A missing WifiInfo, DhcpInfo or BSSID, or a supplicant state other than COMPLETED,
     * logs the cause and returns false without touching either field.
     */
    private boolean isConnectedToHotspot() {
        String cause = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        boolean result = false;
        if (wifiInfo == null) {
            cause = "WifiInfo is null";
        } else if (dhcpInfo == null) {
            cause = "DhcpInfo is null";
        } else if (wifiInfo.getBSSID() == null) {
            cause = "getBSSID is null";
        } else {
            Logger.logDebugAt("HCC_Connectivity", TAG, "isConnectedToHotspot," + "SupplicantState:" + wifiInfo.getSupplicantState());
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                String ssid = wifiInfo.getSSID();
                int serverAddressValue = dhcpInfo.serverAddress;
                if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                    serverAddressValue = Integer.reverseBytes(serverAddressValue);
                }
                byte[] serverAddressBytes = BigInteger.valueOf(serverAddressValue).toByteArray();
                if (ssid != null) {
                    String ip = ipAddressToString(serverAddressBytes);
                    // A match is the only way to return true; a present SSID with another server
                    // address returns false without logging a cause.
                    if (ip.contains("192.168.43") || ip.contains("192.168.49")) {
                        Logger.logWarn(TAG, "Connected to the hotspot / Vehicle WiFi");
                        vehicleIp = ip;
                        interfaceType = InterfaceType.AP;
                        result = true;
                    }
                }
                return result;
            } else {
                cause = ("supplicant state " + wifiInfo.getSupplicantState());
            }
        }
        Logger.logWarn(TAG, cause);
        return false;
    }

    /**
     * Used while reconnecting: if the stored P2P name is among the peers found, clients get that
     * name after sendP2pName's three-second delay; otherwise nothing is sent and the set is kept.
     */
    private void notifySavedNetworkFound() {
        String savedP2pName = networkStore.getP2PName();
        if ((savedP2pName != null) && (discoveredDevices.contains(savedP2pName))) {
            clientHandler.sendP2pName(savedP2pName);
        }
    }

    /**
     * Called while searching. Before the cache-discovery timeout, a stored P2P name narrows the
     * report to that one name, sent only once seen; with no stored name, or once cachedDiscovery
     * is true, the whole set is broadcast and then cleared. Example: stored name N and peers {A,
     * B} sends nothing; peers {A, N} sends only N.
     */
    private void notifyVehicleNetworkFound() {
        if ((discoveredDevices == null) || (discoveredDevices.size() <= 0)) {
            return;
        }
        Logger.logDebugAt("HCC_Connectivity", TAG, "notifyDiscoveredDevices Vehicle N/W found");
        if (!cachedDiscovery) {
            String savedP2pName = networkStore.getP2PName();
            if (savedP2pName != null) {
                if (discoveredDevices.contains(savedP2pName)) {
                    clientHandler.sendP2pName(savedP2pName);
                }
                return;
            }
        }
        clientHandler.sendDiscoveredDevices();
    }

    /**
     * Sends code 28 with no payload to each client, dropping any whose send fails.
     */
    private void notifyHotspotActive() {
        for (Messenger messenger : clients) {
            try {
                messenger.send(Message.obtain(null, 28));
            } catch (RemoteException e) {
                clients.remove(messenger);
            }
        }
    }

    /**
     * Formats raw address bytes; if getByAddress rejects the array the result is the empty string.
     * The filter keeps only digits and dots, so a four-byte address passes through unchanged.
     */
    private String ipAddressToString(byte[] ipAddressBytes) {
        String ipAddressString = "";
        try {
            ipAddressString = InetAddress.getByAddress(ipAddressBytes).getHostAddress();
        } catch (UnknownHostException ignored) {
        }
        ipAddressString = ipAddressString.replaceAll("[^0-9.]", "");
        return ipAddressString;
    }

    /**
     * Foreground needs both the request and the AppSettings switch. Any other call leaves the
     * foreground and removes the notification if inForeground is set, and otherwise returns
     * without logging. Example: foreground true with the switch off while inForeground is true
     * stops the foreground state. The notification id is 1.
     */
    private void setForegroundState(boolean foreground) {
        String logs = null;
        if (foreground && AppSettings.getInstance(this).isForegroundServiceEnabled()) {
            startForeground(
                    1, foregroundNotification
            );
            inForeground = true;
            logs = "Starting foreground service";
        } else if (inForeground) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            inForeground = false;
            logs = "Stopping foreground service";
        } else {
            return;
        }
        Logger.logDebug(TAG, logs);
    }

    /**
     * Any failure of the reflective lookup or call is printed and reported as false.
     */
    private boolean isHotspotActive() {
        boolean isEnabled = false;
        try {
            // isWifiApEnabled is hidden API, so it is reached through reflection
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            isEnabled = (boolean) method.invoke(wifiManager);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return isEnabled;
    }

    /**
     * Runs on the remote-connection timer thread 120 seconds after connectToRemote if nothing
     * cancelled the timer; ends the attempt and sends code 30 to clients.
     */
    public void onRemoteConnTimeout() {
        timers.stopRemoteConnTimer();
        setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
        clientHandler.sendConnectionEstablished();
    }

    /**
     * Runs five seconds after a socket close; code 33 goes out only if Wi-Fi is still on, because
     * a Wi-Fi shutdown is reported through onWifiDisabled with code 21.
     */
    public void onDisconnectTimeout() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onDisconnectTimeout");
        if (wifiManager != null) {
            int state = wifiManager.getWifiState();
            if ((state != WifiManager.WIFI_STATE_DISABLED) && (state != WifiManager.WIFI_STATE_DISABLING)) {
                clientHandler.notifyConnectionDropped();
            }
        }
    }

    @Override
    public void onConnected2() {
        Logger.logDebug(TAG, "notifyVehicleFound");
        timers.startConnectionTimer();
        stopScanning();
    }

    @Override
    public void onAuthError(int result) {
        for (Messenger messenger : clients) {
            try {
                Bundle data = new Bundle();
                data.putInt("MSG_UPDATE_AUTH_RESULT_KEY", result);
                Message message = Message.obtain(null, 15);
                message.setData(data);
                messenger.send(message);
            } catch (RemoteException e) {
                clients.remove(messenger);
            }
        }
    }

    /**
     * Clients receive the enum's ordinal in code-25 messages, so they must decode it with the same
     * ConnectionState ordering. Called from timer threads as well, in which case the broadcast
     * goes out from that thread.
     */
    public void setConnectionState(ConnectionState state) {
        Logger.logDebugAt("HCC_Connectivity", TAG, "updateConnectionState:" + state);
        connectionState = state;
        clientHandler.sendConnectionState(state);
    }

    /**
     * interfaceType becomes P2P before the duplicate check, so even an ignored request switches
     * it. A null name leaves the state at STATE_CONNECTING_P2P with no connect call, and the
     * connection timer started by the code-7 handler ends it after 120 seconds.
     */
    void connectToP2pNetwork(String savedP2pName) {
        interfaceType = InterfaceType.P2P;
        if (connectionState == ConnectionState.STATE_CONNECTING_P2P) {
            Logger.logWarn(TAG, "Already in the STATE_CONNECTING_P2P state");
        } else {
            Logger.logWarn(TAG, "State:" + connectionState.name());
            setConnectionState(ConnectionState.STATE_CONNECTING_P2P);
            wrongNetwork = false;
            if (savedP2pName != null) {
                p2pHelper.connect(savedP2pName);
            } else {
                Logger.logWarn(TAG, "Invalid input vehicleNetwork");
            }
        }
    }

    @Override
    public void onGroupOwnerAddress(InetAddress owner) {
        Logger.logInfo(TAG, "onGroupOwnerAdrsAvailable");
        if (owner != null) {
            vehicleIp = ipAddressToString(owner.getAddress());
        }
    }

    @Override
    public void onPairingResult(boolean result, String iviVersion, String features, String phoneIds) {
        timers.stopReconnectTimer();
        timers.stopConnectionTimer();
        timers.stopRemoteConnTimer();
        for (Messenger messenger : clients) {
            try {
                Message message = Message.obtain(null, 31);
                // getData creates an empty Bundle on a fresh message, so filling it and setting it
                // back works like a new Bundle.
                Bundle data = message.getData();
                data.putBoolean("key_compatibility_status", result);
                data.putString("key_ivi_version", iviVersion);
                data.putString("key_ivi_supported_featueres", features);
                data.putString("key_ivi_supported_phone_versions", phoneIds);
                message.setData(data);
                messenger.send(message);
            } catch (RemoteException e) {
                clients.remove(messenger);
            }
        }
    }

    @Override
    public void onCapabilitiesReceived(int[] features) {
        if (konnectService != null) {
            setConnectionState(ConnectionState.STATE_CONNECTED_TO_REMOTE);
            timers.stopReconnectTimer();
            timers.stopConnectionTimer();
            timers.stopRemoteConnTimer();
            // The iterator is taken here, so it walks the client list as it stood at this point; a
            // client added during the binding below does not receive the features.
            Iterator<Messenger> it = clients.iterator();
            Logger.logDebugAt("HCC_Connectivity", TAG, "notifyRequestChannelCompleted client count:" + clients.size());
            AppServiceLocator appLocator = AppServiceLocator.getInstance();
            appLocator.initialize();
            remoteSession = appLocator.getRemoteControlManager();
            remoteSession.onServiceBound(konnectService);
            AppServiceLocator.getInstance().getVehicleStatusMonitor().setCallback(this);
            while (it.hasNext()) {
                Messenger messenger = it.next();
                try {
                    Bundle data = new Bundle();
                    data.putIntArray("MSG_UPDATE_AVAILABLE_FEATURES", features);
                    Message message = Message.obtain(null, 14);
                    message.setData(data);
                    messenger.send(message);
                    Logger.logDebugAt("HCC_Connectivity", TAG, "Connection sequence:Device connected Successfully");
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
        }
    }

    @Override
    public boolean onPeerFound(WifiP2pDevice wifiP2pDevice) {
        if ((wifiP2pDevice == null) || (discoveredDevices == null) || (discoveredDevices.contains(wifiP2pDevice.deviceName))) {
            return false;
        }
        return discoveredDevices.add(wifiP2pDevice.deviceName);
    }

    @Override
    public void onConnectionFailed() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "notifyWrongNetworkConnected" + " ,Current Interface:" + interfaceType);
        timers.stopRemoteConnTimer();
        if (interfaceType == InterfaceType.AP) {
            if (p2pHelper.isConnected() && vehicleIp != null) {
                Logger.logDebugAt("HCC_Connectivity", TAG, "In notifyWrongNetworkConnected" + " and P2P connected.");
                // interfaceType changes before connectToRemote so its analytics mode reads P2P.
                interfaceType = InterfaceType.P2P;
                setConnectionState(ConnectionState.STATE_CONNECTING_P2P);
                connectToRemote();
                timers.stopConnectionTimer();
            } else {
                startSearchingNetworks();
            }
        } else {
            wrongNetwork = true;
            for (Messenger client : clients) {
                try {
                    client.send(Message.obtain(null, 16));
                } catch (RemoteException e) {
                    clients.remove(client);
                }
            }
        }
    }

    @Override
    public void onPaired() {
        wrongNetwork = false;
        setConnectionState(ConnectionState.STATE_AWAITING_DRIVER_RESPONSE);
        timers.stopRemoteConnTimer();
        timers.stopConnectionTimer();
        if (interfaceType == InterfaceType.AP) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macId = wifiInfo.getBSSID();
            if (macId != null) {
                macId = macId.substring(3);
                networkStore.setConnectedMacId(macId);
            }
        }
        if (interfaceType == InterfaceType.P2P) {
            p2pHelper.storeP2pDetails();
        }
    }

    @Override
    public void onClosed() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "Connection sequence:Socket connection is dropped");
        uninitializeManagers();
        if ((!disconnecting) && (connectionState != ConnectionState.STATE_CONNECTIVITY_STOPPED)) {
            disconnecting = true;
            int state = wifiManager.getWifiState();
            if ((state != WifiManager.WIFI_STATE_DISABLED) && (state != WifiManager.WIFI_STATE_DISABLING)) {
                timers.startDisconnectTimer();
            }
        }
    }

    @Override
    public String getIpAddress() {
        return vehicleIp;
    }

    @Override
    public void onMaxRetriesReached() {
        if (konnectService != null) {
            Logger.logDebugAt("HCC_Connectivity", TAG, "Connection Sequence: tokenDropped stopping konnect");
            konnectService.stopKonnect();
        }
    }

    /**
     * Code-24 entry point. With the phone's own hotspot on it sends code 28 and stops. Otherwise
     * the check order sets priority: an existing vehicle AP connection, then an existing P2P link
     * with a known vehicleIp, and only then a fresh search. On the AP path a request during an
     * ongoing P2P or remote connection is ignored.
     */
    void initiateConnectivity() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "initiateConnectivity");
        if (!hotspotEnabled) {
            disconnecting = false;
            wrongNetwork = false;
            if (!wifiManager.isWifiEnabled()) {
                // Gives the radio four seconds before isConnectedToHotspot reads its state; this
                // blocks the calling thread for that time.
                wifiManager.setWifiEnabled(true);
                try {
                    Thread.sleep(4000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            if (isConnectedToHotspot()) {
                Logger.logDebugAt("HCC_Connectivity", TAG, "initiateConnectivity connected to hotspot, " + "connectivity state is :" + connectionState);
                if ((connectionState == ConnectionState.STATE_CONNECTING_P2P)
                        || (connectionState == ConnectionState.STATE_CONNECTING_REMOTE)) {
                    return;
                }
                setConnectionState(ConnectionState.STATE_CONNECTING_AP);
                interfaceType = InterfaceType.AP;
                connectToRemote();
            } else if (p2pHelper.isConnected() && vehicleIp != null) {
                Logger.logDebugAt("HCC_Connectivity", TAG, "initiateConnectivity and P2P connected.");
                interfaceType = InterfaceType.P2P;
                setConnectionState(ConnectionState.STATE_CONNECTING_P2P);
                connectToRemote();
                timers.stopConnectionTimer();
            } else {
                startSearchingNetworks();
            }
        } else {
            Logger.logDebugAt("HCC_Connectivity", TAG, "HotSpot is enabled on device.");
            notifyHotspotActive();
            setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
        }
    }

    /**
     * Ignored while already reconnecting. Every path starts the 60-second reconnect timer, which
     * calls stopReconnection unless pairing or capabilities cancel it. A hotspot connection goes
     * straight to connectToRemote; a P2P link is reused unless marked wrong, in which case it is
     * dropped; otherwise discovery runs and onPeersChanged reports the saved name.
     */
    public void initiateReconnection() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "initiateReconnection connectivity state :" + connectionState);
        if (connectionState == ConnectionState.STATE_RECONNECT) {
            return;
        }
        disconnecting = false;
        setConnectionState(ConnectionState.STATE_RECONNECT);
        if (isConnectedToHotspot()) {
            Logger.logDebugAt("HCC_Connectivity", TAG, "initiateReconnection hotspot is active");
            timers.startReconnectTimer();
            connectToRemote();
        } else {
            timers.startReconnectTimer();
            if (p2pHelper.isConnected() && vehicleIp != null) {
                if (!wrongNetwork) {
                    Logger.logDebugAt("HCC_Connectivity", TAG, "initiateReconnection and P2P connected.");
                    interfaceType = InterfaceType.P2P;
                    connectToRemote();
                    timers.stopConnectionTimer();
                    return;
                }
                Logger.logDebugAt("HCC_Connectivity", TAG, "initiateReconnection , Disconnect wrong N/W.");
                p2pHelper.disconnect();
            }
            startP2pDiscovery();
        }
    }

    /**
     * Only logs when the phone's hotspot is on or Wi-Fi is not fully enabled. Otherwise it empties
     * the peer set, enters STATE_SEARCHING_NW so onPeersChanged reports to clients, and starts a
     * 120-second search deadline and the 20-second timer after which the full list is reported.
     */
    public void startSearchingNetworks() {
        if (!hotspotEnabled && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            discoveredDevices.clear();
            wifiHotspotHelper.updateSupplicantState();
            setConnectionState(ConnectionState.STATE_SEARCHING_NW);
            timers.startSearchTimer();
            startP2pDiscovery();
            timers.startCacheDiscoveryTimer();
        } else {
            Logger.logWarn(TAG, "Wifi is not enabled");
        }
    }

    /**
     * p2pScanning clears only on success; a failed stop leaves it unchanged.
     */
    public void stopScanning() {
        if (p2pHelper != null) {
            Logger.logDebug(TAG, "stopScanning");
            p2pHelper.stopPeerDiscovery(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    p2pScanning = false;
                }

                @Override
                public void onFailure(int i) {

                }
            });
        }
    }

    /**
     * Sends code 10 with a false status and the last vehicleIp, which may be null.
     */
    public void notifyWifiDisconnected() {
        for (Messenger messenger : clients) {
            try {
                Bundle data = new Bundle();
                data.putBoolean("MSG_ON_WIFI_CONNECTION_STATUS", false);
                data.putString("MSG_ON_WIFI_CONNECTION_IP", vehicleIp);
                Message message = Message.obtain(null, 10);
                message.setData(data);
                messenger.send(message);
            } catch (RemoteException e) {
                clients.remove(messenger);
            }
        }
    }

    /**
     * Sleeps half a second on the calling thread before starting peer discovery; p2pScanning
     * becomes true only on success, and failures are only logged.
     */
    public void startP2pDiscovery() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            Logger.logError(TAG, "startP2PDiscovery : InterruptedException");
        }
        p2pHelper.startPeerDiscovery(new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int i) {
                Logger.logDebug(TAG, "startP2pPeerDiscovery onFailure " + i);
            }

            @Override
            public void onSuccess() {
                Logger.logDebug(TAG, "startP2pPeerDiscovery onSuccess");
                p2pScanning = true;
            }
        });
    }

    @Override
    public void onConnectionLost() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onP2PConnectionDropped Interface is" + interfaceType);
        if ((interfaceType == InterfaceType.P2P) && (connectionState == ConnectionState.STATE_CONNECTING_P2P
                || connectionState == ConnectionState.STATE_CONNECTED_TO_REMOTE || connectionState == ConnectionState.STATE_AWAITING_DRIVER_RESPONSE)) {
            vehicleIp = null;
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            }
            int state = wifiManager.getWifiState();
            Logger.logDebugAt("HCC_Connectivity", TAG, "In onP2PConnectionDropped WiFi state is" + state);
            if ((state == WifiManager.WIFI_STATE_DISABLED) || (state == WifiManager.WIFI_STATE_DISABLING)) {
                setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
                clientHandler.notifyDisconnected();
            } else {
                Logger.logDebugAt("HCC_Connectivity", TAG, "Connection sequence: P2P connection dropped");
                if (wrongNetwork) {
                    wrongNetwork = false;
                } else if (konnectService != null) {
                    konnectService.stopKonnect();
                }
            }
        }
    }

    @Override
    public void onConnected() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onP2PConnectionEstablished Connectivity state is " + connectionState);
        if ((connectionState == ConnectionState.STATE_CONNECTING_AP)
                || (connectionState == ConnectionState.STATE_CONNECTING_REMOTE)
                || (connectionState == ConnectionState.STATE_CONNECTED_TO_REMOTE)
                || (connectionState == ConnectionState.STATE_CONNECTIVITY_STOPPED)) {
        } else {
            setConnectionState(ConnectionState.STATE_CONNECTING_P2P);
            interfaceType = InterfaceType.P2P;
            connectToRemote();
            timers.stopConnectionTimer();
        }
        timers.stopSearchTimer();
    }

    @Override
    public void onPeersChanged() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "notifyDiscoveredDevices connectivity state :" + connectionState);
        if (connectionState == ConnectionState.STATE_SEARCHING_NW) {
            notifyVehicleNetworkFound();
        } else if (connectionState == ConnectionState.STATE_RECONNECT) {
            notifySavedNetworkFound();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return clientMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onCreate");
        localServer = new FileServer(this.getApplicationContext(), 8082);
        try {
            localServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Context appContext = getApplicationContext();
        Looper looper = appContext.getMainLooper();
        konnectService = new KonnectClient(this, appContext, looper, BearerType.KX_BEARER_NET_CONNECTED);
        // ClientNotifier uses the main looper, so client requests and the runnables posted to it
        // run on the main thread.
        clientHandler = new ClientNotifier(looper);
        clientMessenger = new Messenger(clientHandler);
        networkStore = NetworkPrefs.getInstance(HondaRemoteApplication.getAppContext());
        wifiManager = (WifiManager) appContext.getSystemService(WIFI_SERVICE);
        p2pHelper = new P2PMonitor(this, this);
        p2pHelper.start();
        wifiHotspotHelper = new WifiMonitor(this, this, wifiManager);
        // Hotspot state is sampled once here; later changes come through onHotspotEnabled and
        // onHotspotDisabled.
        hotspotEnabled = isHotspotActive();
        timers = new ConnectivityTimers();
        AdobeTracker.setConnectionState("Disconnected");
        createForegroundChannel();
        Intent notificationIntent = new Intent(this, TabHolderActivity.class);
        // Recent Android versions require a mutability flag on a PendingIntent, hence
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        foregroundNotification = new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_msg))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .build();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onDestroy called");
        localServer.stop();
        p2pHelper.stop();
        p2pHelper = null;
        wifiHotspotHelper.stop();
        if (konnectService != null) {
            konnectService.stopServices();
            konnectService.stopKonnect();
        }
        networkStore = null;
        wifiManager = null;
        wifiHotspotHelper = null;
        hotspotEnabled = false;
        timers.stopDisconnectTimer();
        timers.stopReconnectTimer();
        timers.stopSearchTimer();
        timers.stopConnectionTimer();
        timers.stopCacheDiscoveryTimer();
        timers.stopRemoteConnTimer();
        timers = null;
        vehicleIp = "";
        wrongNetwork = false;
        hotspotEnabled = false;
        p2pScanning = false;
        cachedDiscovery = false;
        disconnecting = false;

        super.onDestroy();
    }

    @Override
    public void onWifiEnabled() {
        hotspotEnabled = false;
        interfaceType = InterfaceType.NONE;
    }

    @Override
    public void onHotspotEnabled() {
        hotspotEnabled = true;
        setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
    }

    @Override
    public void onHotspotDisabled() {
        hotspotEnabled = false;
    }

    @Override
    public void onWifiDisabled() {
        int state = wifiManager.getWifiState();
        Logger.logDebugAt("HCC_Connectivity", TAG, "In onWiFiDisabled WiFi state is" + state);
        if ((state == WifiManager.WIFI_STATE_DISABLED) || (state == WifiManager.WIFI_STATE_DISABLING)) {
            vehicleIp = null;
            setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
            clientHandler.notifyDisconnected();
        }
    }

    @Override
    public void onNetworkConnected() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onConnectedToWiFi conn state:" + connectionState);
        if (connectionState == ConnectionState.STATE_RECONNECT) {
            if (isConnectedToHotspot()) {
                connectToRemote();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onDisconnectedToWifi current interface is:" + interfaceType);
        if (interfaceType == InterfaceType.AP && (connectionState == ConnectionState.STATE_CONNECTED_TO_REMOTE
                || connectionState == ConnectionState.STATE_AWAITING_DRIVER_RESPONSE)) {
            if (wifiManager.isWifiEnabled()) {
                Logger.logDebugAt("HCC_Connectivity", TAG, "Connection sequence: AP connection dropped");
                if (connectionState != ConnectionState.STATE_CONNECTIVITY_STOPPED
                        && konnectService != null) {
                    konnectService.stopKonnect();
                }
            } else {
                notifyWifiDisconnected();
            }
        }
    }

    /**
     * Code-32 teardown that keeps the service alive. konnectService is nulled and is created only
     * in onCreate, so afterwards connectToRemote starts no session and onCapabilitiesReceived
     * ignores events until the service is recreated.
     */
    void uninitializeService() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "uninitializeService");
        if (!(konnectService == null)) {
            konnectService.stopKonnect();
        }
        uninitializeManagers();
        if (!(p2pHelper == null)) {
            p2pHelper.stop();
        }
        if (wifiHotspotHelper != null) {
            wifiHotspotHelper.stop();
        }
        stopScanning();
        setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
        wrongNetwork = false;
        p2pScanning = false;
        konnectService = null;
    }

    /**
     * Runs from the reconnect timer thread after 60 seconds. It returns early once onDestroy has
     * nulled timers. Clients get code 27, and stopKonnect is posted to ClientNotifier so it runs
     * on the main thread instead of the timer thread.
     */
    public void stopReconnection() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "stopReconnection");
        if (timers == null) {
            return;
        }
        timers.stopReconnectTimer();
        timers.stopRemoteConnTimer();
        setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
        for (Messenger messenger : clients) {
            try {
                messenger.send(Message.obtain(null, 27));
            } catch (RemoteException e) {
                clients.remove(messenger);
            }
        }
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                if (konnectService != null) {
                    Logger.logDebugAt("HCC_Connectivity", TAG, "Reconnection timeout occures hence stopping reconnection");
                    konnectService.stopKonnect();
                }
            }
        });
    }

    /**
     * Runs 120 seconds into a search that found no target: the state stops and clients get code
     * 29.
     */
    public void onSearchTimeout() {
        timers.stopSearchTimer();
        setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
        clientHandler.sendSearchStarted();
    }

    /**
     * Ends a connection attempt not completed within 120 seconds: stops discovery and sends code
     * 30, the same code as a remote-connection timeout.
     */
    public void onConnectionTimeout() {
        timers.stopConnectionTimer();
        setConnectionState(ConnectionState.STATE_CONNECTIVITY_STOPPED);
        stopScanning();
        clientHandler.sendConnectionEstablished();
    }

    /**
     * Sets the flag on the timer thread, then posts onPeersChanged to the main looper; a report
     * goes out only if the state is still searching or reconnecting.
     */
    public void onCachedP2PDiscoveryTimeout() {
        Logger.logDebugAt("HCC_Connectivity", TAG, "onCachedP2PDiscoveryTimeout");
        cachedDiscovery = true;
        clientHandler.post(new Runnable() {
            @Override
            public void run() {
                onPeersChanged();
            }
        });
    }

    /**
     * Link kinds stored in interfaceType.
     */
    enum InterfaceType {
        NONE, WLAN, AP, P2P
    }

    /**
     * Six one-shot Timers, each with its own background thread whose task calls back into the
     * service. A start is a no-op while that timer exists, so restarting needs a stop first; a
     * stop cancels, purges and nulls, and does nothing when the timer is absent.
     */
    class ConnectivityTimers {
        private final String timerTag = "ConnectivityTimer";
        private Timer reconnectTimer;
        private Timer searchTimer;
        private Timer connectionTimer;
        private Timer cacheDiscoveryTimer;
        private Timer remoteConnTimer;
        private Timer disconnectTimer;

        ConnectivityTimers() {
        }

        private void startReconnectTimer() {
            if (reconnectTimer == null) {
                reconnectTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.logDebugAt("HCC_Connectivity", timerTag, "Reconnection Timeout occured");
                        stopReconnection();
                    }
                };
                // Cancelled by onPairingResult, onCapabilitiesReceived, stopReconnection and
                // onDestroy.
                reconnectTimer.schedule(timerTask, 60000L);
            }
        }

        private void stopReconnectTimer() {
            if (reconnectTimer != null) {
                Logger.logDebugAt("HCC_Connectivity", timerTag, "Stopping Reconnection timer");
                reconnectTimer.cancel();
                reconnectTimer.purge();
                reconnectTimer = null;
            }
        }

        private void startSearchTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "startSearchingNewTimer");
            if (searchTimer == null) {
                searchTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        onSearchTimeout();
                    }
                };
                // Cancelled by connectToRemote, onConnected, onSearchTimeout and onDestroy.
                searchTimer.schedule(task, 120000L);
            }
        }

        private void stopSearchTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "Stopping Searching nw timer");
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer.purge();
                searchTimer = null;
            }
        }

        private void startConnectionTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "startConnectionTimer");
            if (connectionTimer == null) {
                connectionTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        onConnectionTimeout();
                    }
                };
                // Started by onConnected2 and the code-7 handler; cancelled by pairing,
                // capabilities, the P2P connection paths, its own timeout and onDestroy.
                connectionTimer.schedule(task, 120000L);
            }
        }

        private void stopConnectionTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "stopConnectionTimer");
            if (connectionTimer != null) {
                connectionTimer.cancel();
                connectionTimer.purge();
                connectionTimer = null;
            }
        }

        private void startCacheDiscoveryTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "startCacheP2PDiscoveryTimer");
            if (cacheDiscoveryTimer == null) {
                cacheDiscoveryTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        onCachedP2PDiscoveryTimeout();
                    }
                };
                // Cancelled by connectToRemote, so a chosen connection is not followed by a late
                // list report.
                cacheDiscoveryTimer.schedule(task, 20000L);
            }
        }

        private void stopCacheDiscoveryTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "stopCacheP2PDiscoveryTimer");
            if (cacheDiscoveryTimer != null) {
                cacheDiscoveryTimer.cancel();
                cacheDiscoveryTimer.purge();
                cacheDiscoveryTimer = null;
            }
        }

        private void startRemoteConnTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "startOrbisRemoteConnTimer");
            if (remoteConnTimer == null) {
                remoteConnTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        onRemoteConnTimeout();
                    }
                };
                // Cancelled by pairing, capabilities, onConnectionFailed, stopReconnection, its
                // own timeout and onDestroy.
                remoteConnTimer.schedule(task, 120000L);
            }
        }

        private void stopRemoteConnTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "stopOrbisRemoteConnTimer");
            if (remoteConnTimer != null) {
                remoteConnTimer.cancel();
                remoteConnTimer.purge();
                remoteConnTimer = null;
            }
        }

        private void startDisconnectTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "startDisconnectTimer");
            if (disconnectTimer == null) {
                disconnectTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Logger.logDebugAt("HCC_Connectivity", timerTag, "Disconnect Timeout");
                        onDisconnectTimeout();
                        // The task clears its own timer after running; cancelling a Timer from its
                        // own task is allowed, and the next arm then creates a fresh timer.
                        stopDisconnectTimer();
                    }
                };
                disconnectTimer.schedule(task, 5000L);
            }
        }

        private void stopDisconnectTimer() {
            Logger.logDebugAt("HCC_Connectivity", timerTag, "stopDisconnectTimer");
            if (disconnectTimer != null) {
                disconnectTimer.cancel();
                disconnectTimer.purge();
                disconnectTimer = null;
            }
        }
    }

    /**
     * Receives client requests by code on the main looper and also holds the broadcast helpers;
     * each broadcast sends one message per client and drops any client whose send throws
     * RemoteException.
     */
    public class ClientNotifier extends Handler {
        public ClientNotifier(Looper looper) {
            super(looper);
        }

        /**
         * Sends code 21 and records the disconnected analytics state.
         */
        private void notifyDisconnected() {
            for (Messenger client : clients) {
                try {
                    client.send(Message.obtain(null, 21));
                } catch (RemoteException e) {
                    clients.remove(client);
                }
            }
            AdobeTracker.setConnectionState("Disconnected");
        }

        /**
         * Replies with code 4 carrying whether Wi-Fi is fully enabled and the current vehicleIp.
         */
        private void sendWifiStatus() {
            for (Messenger messenger : clients) {
                try {
                    Bundle data = new Bundle();
                    data.putBoolean("MSG_GET_WIFI_KEY", wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
                    data.putString("MSG_ON_WIFI_CONNECTION_IP", vehicleIp);
                    Message message = Message.obtain(null, 4);
                    message.setData(data);
                    messenger.send(message);
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
        }

        /**
         * Sends the peer names as code 6 wrapped in a ParcelableHashSet.
         */
        public void sendDiscoveredDevices() {
            for (Messenger messenger : clients) {
                try {
                    Bundle data = new Bundle();
                    data.putParcelable("MSG_UPDATE_DISCOVERED_DEVICES_KEY", new ParcelableHashSet(discoveredDevices));
                    Message message = Message.obtain(null, 6);
                    message.setData(data);
                    messenger.send(message);
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
            // Clearing after the broadcast means each report carries only peers found since the
            // previous one.
            synchronized (discoveredDevices) {
                discoveredDevices.clear();
            }
        }

        public void sendConnectionState(ConnectionState state) {
            for (Messenger messenger : clients) {
                try {
                    Bundle data = new Bundle();
                    data.putInt("ConnState", state.ordinal());
                    Message message = Message.obtain(null, 25);
                    message.setData(data);
                    messenger.send(message);
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
        }

        /**
         * Sends code 34 with the name three seconds later on this handler, not at once.
         */
        public void sendP2pName(final String p2pName) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Messenger messenger : clients) {
                        try {
                            Bundle data = new Bundle();
                            data.putString("KEY_P2P_NAME", p2pName);
                            Message message = Message.obtain(null, 34);
                            message.setData(data);
                            messenger.send(message);
                        } catch (RemoteException e) {
                            clients.remove(messenger);
                        }
                    }
                }
            }, 3000L);
        }

        /**
         * Sends code 29 with no payload.
         */
        public void sendSearchStarted() {
            for (Messenger messenger : clients) {
                try {
                    messenger.send(Message.obtain(null, 29));
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
        }

        /**
         * Sends code 30 with no payload; used by both the connection and remote-connection
         * timeouts.
         */
        public void sendConnectionEstablished() {
            for (Messenger messenger : clients) {
                try {
                    messenger.send(Message.obtain(null, 30));
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
        }

        /**
         * Sends code 33 and records the disconnected analytics state.
         */
        public void notifyConnectionDropped() {
            for (Messenger messenger : clients) {
                try {
                    messenger.send(Message.obtain(null, 33));
                } catch (RemoteException e) {
                    clients.remove(messenger);
                }
            }
            AdobeTracker.setConnectionState("Disconnected");
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 registers msg.replyTo; 2 removes it and stops discovery; 7 connects to the
            // P2P name in the bundle; 4 replies with Wi-Fi status; 24 starts connectivity; 19 and
            // 0 search; 32 tears down; 26 reconnects; 37 toggles foreground. Other codes go to the
            // default Handler.
            switch (msg.what) {
                case 1:
                    // The list accepts the same Messenger more than once; remove drops one
                    // occurrence.
                    clients.add(msg.replyTo);
                    break;
                case 2:
                    clients.remove(msg.replyTo);
                    HondaRemoteService.this.stopScanning();
                    break;
                case 7:
                    String p2pName = msg.getData().getString("MSG_CONNECT_EXTRA_DATA");
                    Logger.logDebug("HCC_Connectivity", "handleMessage: User selected P2P network:" + p2pName);
                    connectToP2pNetwork(p2pName);
                    // Started even when connectToP2pNetwork ignored the request as a duplicate;
                    // the start is a no-op if the timer already runs.
                    timers.startConnectionTimer();
                    break;
                case 4:
                    sendWifiStatus();
                    break;
                case 24:
                    initiateConnectivity();
                    break;
                case 19: {
                    // Marking the network wrong before disconnecting makes the resulting
                    // onConnectionLost only clear the mark instead of stopping konnectService.
                    wrongNetwork = true;
                    p2pHelper.disconnect();
                }
                // falls through: a new search follows the disconnect
                case 0:
                    startSearchingNetworks();
                    break;
                case 32:
                    uninitializeService();
                    break;
                case 26:
                    initiateReconnection();
                    break;
                case 37: {
                    boolean fgStatus = msg.getData().getBoolean("Foreground");
                    Logger.logDebug("HCC_Connectivity", "handleMessage: setforeground:" + fgStatus);
                    setForegroundState(fgStatus);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
