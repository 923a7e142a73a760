/*
 * Runs Android network service discovery (DNS-SD) for one service type, resolves a matching found
 * service to a host address and port, and relays discovery events to a single DiscoveryCallback.
 * Callers use startDiscovery and stopDiscovery, and NsdManager then calls the inner
 * NsdDiscoveryListener and ServiceResolver. Those callbacks share the state, tornDown and
 * discoveryListener fields with the outer methods. The state field makes sure only one resolve is
 * started at a time. After tearDown every public method and callback returns without doing work,
 * so tearDown is meant to be the last call.
 */
package com.quaterio.konnect.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;

public class NsdDiscoveryManager {

    /**
     * Appended to "KIVI:" to form the log tag of every message written here.
     */
    private static final String CLASS_TAG = "com.quaterio.konnect.d.a";

    private String serviceType;
    /**
     * Checked as a substring of found service names in onServiceFound.
     */
    private String serviceNameFilter;
    private NsdManager nsdManager;
    /**
     * Written both by the listener callbacks and by stopDiscovery. NSD_RESOLVING_SERVICE blocks a
     * second resolve, and NSD_DISCOVERY_STOPPED causes late resolve results to be dropped.
     */
    private volatile DiscoveryState state = DiscoveryState.NSD_DISCOVERY_STOPPED;
    /**
     * Per instance, so tearDown on one instance does not affect the others.
     */
    private volatile boolean tornDown = false;
    private DiscoveryCallback listener;
    /**
     * Set by startDiscovery and cleared by stopDiscovery, by a failed start or by tearDown, so it
     * also serves as the already-running flag.
     */
    private volatile NsdDiscoveryListener discoveryListener;

    public interface DiscoveryCallback {

        void onStartDiscoveryFailed2(String serviceType, int errorCode);

        void onStopDiscoveryFailed2(String serviceType, int errorCode);

        void onServiceFound2(String resourceName);

        void onServiceLost2();

        void onServiceResolved2(String resourceAddress, int resourcePort);

        void onResolveFailed2();

        void onDiscoveryStarted2();

        void onDiscoveryStopped2(String serviceType);
    }

    public NsdDiscoveryManager(Context context, String serviceType, String resourceNameFilter, DiscoveryCallback discoveryListener) {
        this.serviceType = serviceType;
        this.serviceNameFilter = resourceNameFilter;
        this.listener = discoveryListener;
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Registers a fresh listener with NsdManager; results then arrive asynchronously through
     * NsdDiscoveryListener.
     */
    public void startDiscovery() {
        Log.d("KIVI:" + CLASS_TAG, "startDiscovery state is " + state);
        if (tornDown) {
            return;
        }
        // A start is skipped while the listener from an earlier start is still registered.
        if (discoveryListener == null) {
            discoveryListener = new NsdDiscoveryListener();
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            if (listener != null) {
                listener.onDiscoveryStarted2();
            }
        }
    }

    /**
     * Drops the callback so that no further events are forwarded, because every forward checks
     * listener for null.
     */
    public void clearListener(DiscoveryCallback discoveryCallback) {
        listener = null;
    }

    /**
     * Unregisters the current listener and clears it so the next startDiscovery can register a new
     * one. State becomes stopped at once, so a resolve result that arrives after this call is not
     * forwarded.
     */
    public void stopDiscovery() {
        Log.d("KIVI:" + CLASS_TAG, "stopDiscovery Thread name " + Thread.currentThread().getName());
        if (tornDown) {
            return;
        }
        if (discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            discoveryListener = null;
            if (listener != null) {
                listener.onDiscoveryStopped2(serviceType);
            }
            state = DiscoveryState.NSD_DISCOVERY_STOPPED;
        }
    }

    /**
     * Receives NsdManager discovery events for the listener that startDiscovery registered, and
     * forwards them unless the manager is torn down or the callback was cleared.
     */
    private class NsdDiscoveryListener implements NsdManager.DiscoveryListener {

        @Override
        public void onDiscoveryStarted(String serviceType) {
            Log.d("KIVI:" + CLASS_TAG, "onDiscoveryStarted");
            state = DiscoveryState.NSD_DISCOVERY_STARTED;
            if (!tornDown && listener != null) {
                listener.onDiscoveryStarted2();
            }
        }

        /**
         * Starts a resolve when no resolve is running and the reported type contains the
         * configured type as a substring; for example, a reported "_x._tcp." contains "_x._tcp".
         * onServiceFound2 is sent for every found service, whether it matches or not.
         */
        @Override
        public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
            Log.d("KIVI:" + CLASS_TAG, "onServiceFound");
            String nsdServiceType = nsdServiceInfo.getServiceType();
            String nsdServiceName = nsdServiceInfo.getServiceName();
            if (!tornDown) {
                if (nsdServiceType != null && serviceType != null && nsdServiceType.contains(serviceType) && nsdServiceName != null) {
                    if (nsdServiceType.contains(serviceType) || nsdServiceName.contains(serviceNameFilter)) {
                        if (state != DiscoveryState.NSD_RESOLVING_SERVICE) {
                            // Set before resolveService so that another found service is not
                            // resolved while this one is pending.
                            state = DiscoveryState.NSD_RESOLVING_SERVICE;
                            ServiceResolver serviceResolver = new ServiceResolver();
                            nsdManager.resolveService(nsdServiceInfo, serviceResolver);
                        } else {
                            Log.d("KIVI:" + CLASS_TAG, "State is not resolving, state = " + state);
                        }
                    }
                } else {
                    Log.w("KIVI:" + CLASS_TAG, "Unknown Service Type: " + nsdServiceInfo.getServiceType());
                }
                if (listener != null) {
                    listener.onServiceFound2(nsdServiceName);
                }
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
            Log.d("KIVI:" + CLASS_TAG, "onServiceLost:" + nsdServiceInfo);
            if (!tornDown && listener != null) {
                listener.onServiceLost2();
            }
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            Log.d("KIVI:" + CLASS_TAG, "onDiscoveryStopped");
            state = DiscoveryState.NSD_DISCOVERY_STOPPED;
            if (!tornDown && listener != null) {
                listener.onDiscoveryStopped2(serviceType);
            }
        }

        /**
         * Clears discoveryListener only when it is this instance, so a failure from an older
         * registration cannot wipe a newer one, and a later startDiscovery can register again.
         */
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Log.w("KIVI:" + CLASS_TAG, "onStartDiscoveryFailed: " + serviceType + " Error Code: " + errorCode);
            state = DiscoveryState.NSD_DISCOVERY_STOPPED;
            if (discoveryListener == this) {
                discoveryListener = null;
            }

            if (!tornDown && listener != null) {
                listener.onStartDiscoveryFailed2(serviceType, errorCode);
            }
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Log.w("KIVI:" + CLASS_TAG, "onStopDiscoveryFailed: " + serviceType + " Error Code: " + errorCode);
            state = DiscoveryState.NSD_DISCOVERY_STOPPED;
            if (!tornDown && listener != null) {
                listener.onStopDiscoveryFailed2(serviceType, errorCode);
            }
        }
    }

    private class ServiceResolver implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
            Log.d("KIVI:" + CLASS_TAG, "onResolveFailed");
            // Any state other than resolving lets the next found service be resolved.
            state = DiscoveryState.NSD_SERVICE_RESOLVE_FAILED;
            if (!tornDown && listener != null) {
                listener.onResolveFailed2();
            }

        }

        /**
         * Forwards the resolved host as a textual IP address together with its port. Nothing is
         * forwarded if discovery was stopped in the meantime or the manager was torn down.
         */
        @Override
        public void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
            InetAddress resourceAddress = nsdServiceInfo.getHost();
            int port = nsdServiceInfo.getPort();
            if (!tornDown && !state.equals(DiscoveryState.NSD_DISCOVERY_STOPPED) && listener != null) {
                listener.onServiceResolved2(resourceAddress.getHostAddress(), port);
            }
        }
    }

    /**
     * Sets tornDown first so that callbacks still in flight see it and return. After this,
     * startDiscovery and stopDiscovery return early and never touch the nulled nsdManager.
     */
    public void tearDown() {
        Log.d("KIVI:" + CLASS_TAG, "tearDown");
        tornDown = true;
        if (nsdManager != null) {
            discoveryListener = null;
            nsdManager = null;
        }
        serviceType = null;
        serviceNameFilter = null;
    }
}
