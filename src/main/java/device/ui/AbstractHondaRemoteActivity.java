/*
 * Binds to a background service over a pair of Messengers, sends it request messages and turns its
 * replies into screen updates that subclasses implement through the abstract hooks. bindToService
 * asks the subclass to prepare and then binds; onServiceConnected stores the service Messenger,
 * registers clientMessenger with message code 1 and then calls onServiceBound. Each reply reaches
 * ServiceMessageHandler, which looks up a callback by msg.what and calls hooks such as
 * showFeatures, onWifiDisabled or showRetryScreen, often after clearing dialogs through the shared
 * DialogManager. The bound flag and serviceMessenger are the shared state: every send method does
 * nothing while serviceMessenger is null, except sendDriverApprovalRequest, which binds instead.
 * unbindFromService sends code 2 before clearing both.
 */
package device.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import app.analytics.AdobeTracker;
import app.analytics.ConnectionEvents;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.connection.ConnectionState;
import com.quaterio.konnect.connection.ParcelableHashSet;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.VersionChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import service.HondaRemoteService;
import utils.DialogManager;

/**
 * Base class for all screens in HondaRemotePackage
 *
 */
public abstract class AbstractHondaRemoteActivity extends FragmentActivity {

    private static final String TAG = "AbstractHondaRemoteActivity";

    private DialogHolder dialog = null;
    /**
     * flag to indicate whether service is bound to Activity
     */
    private transient boolean bound;
    /**
     * {@link Messenger} used to handle service messages
     */
    private final transient Messenger clientMessenger = new Messenger(
            new ServiceMessageHandler());
    /**
     * list of remote devices found on network
     */
    private final transient SortedSet<String> discoveredDevices = new TreeSet<>();
    /**
     * flag to indicate if the process has to be killed on activity onDestroy
     */
    private boolean killProcessOnDestroy;
    /**
     * {@link Messenger} used to send messages to the service
     */
    private transient Messenger serviceMessenger = null;
    /**
     * {@link ServiceConnection} used to obtain the service messenger
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // bound is set before the registration message is sent, so sendServiceMessage, which
        // checks both bound and serviceMessenger, already works inside onServiceBound. Code 1
        // carries clientMessenger as replyTo, which is how the service learns where to send its
        // replies. If send throws, the stack trace is printed and onServiceBound is skipped.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            serviceMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
                onServiceBound();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Only serviceMessenger is cleared and bound stays true, so a later unbindFromService
        // still calls unbindService for this connection.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }

    };
    /**
     * Fetched from the DialogManager singleton in onCreate; every handler that builds a dialog
     * dereferences it, so those messages need onCreate to have run first.
     */
    private transient DialogManager dialogManager;

    /**
     * Created together with the activity instance and built with Handler's no-argument
     * constructor, so it uses the Looper of the thread that constructed the activity. It maps each
     * message code to one callback.
     */
    class ServiceMessageHandler extends Handler {
        /**
         * Keyed by Message.what and filled once in the constructor; a code with no entry is
         * ignored by handleMessage.
         */
        private Map<Integer, MessageHandler> callbacks = new HashMap<Integer, MessageHandler>();

        public ServiceMessageHandler() {
            callbacks.put(28, new MessageHandler() {
                public void handleMessage(Message msg) {
                    showHotspotError();
                }

            });
            callbacks.put(6, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    Parcelable parcelableSet = msg.getData().getParcelable(
                            "MSG_UPDATE_DISCOVERED_DEVICES_KEY");
                    updateDiscoveredDevices((ParcelableHashSet) parcelableSet);
                }
            });
            // The feature list is shown only while WifiManager reports Wi-Fi enabled at the moment
            // the message arrives; otherwise the subclass's onWifiDisabled runs and the list is
            // dropped.
            callbacks.put(14, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    int updatedFeatures[] = msg.getData().getIntArray(
                            "MSG_UPDATE_AVAILABLE_FEATURES");

                    /* show features only if wifi is enabled */
                    if (isWifiEnabled()) {
                        showFeatures(updatedFeatures);
                    } else {
                        AbstractHondaRemoteActivity.this.onWifiDisabled();
                    }
                }

            });
            // An auth result bundle without the key yields 0, which matches no case in
            // handleErrorCode and is ignored.
            callbacks.put(15, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    int errCode = msg.getData().getInt(
                            "MSG_UPDATE_AUTH_RESULT_KEY");
                    handleErrorCode(errCode);
                }
            });

            callbacks.put(16, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    onConnectionEstablished();
                    ConnectionEvents.trackWrongNetwork();
                }
            });

            callbacks.put(20, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    showConnectivityError();
                }
            });

            // Open dialogs are closed before the subclass reacts, and resetDialogs also records a
            // connection-lost event before the Wi-Fi-off event is tracked.
            callbacks.put(21, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    resetDialogs();
                    onWifiDisabled();
                    ConnectionEvents.trackWifiOff();
                }
            });

            callbacks.put(22, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    resetDialogs();
                    showWaitingScreen();
                }
            });

            callbacks.put(23, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    resetDialogs();
                    showRetryScreen();
                }
            });

            // The state is read here and onValueChanged is posted through runOnUiThread; when this
            // handler already runs on the UI thread, runOnUiThread executes it immediately.
            callbacks.put(25, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    final int value = msg.getData().getInt("ConnState");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onValueChanged(value);
                        }
                    });
                }
            });

            callbacks.put(27, new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    onRemoteDisconnected();
                    ConnectionEvents.trackReconnectionTimeout();
                }
            });

            callbacks.put(29, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    handleSearchingNwTimeout();
                }
            });
            callbacks.put(30, new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    onSessionEnded();
                    ConnectionEvents.trackHccConnectionTimeout();
                }
            });
            // The defaults matter: a bundle lacking the status counts as compatible, so no dialog
            // is shown, and missing version strings become empty rather than null.
            callbacks.put(31, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    boolean compatibilityStatus = data.getBoolean("key_compatibility_status", true);
                    String iviVersion = data.getString("key_ivi_version", "");
                    String supportedFeatueres = data.getString(
                            "key_ivi_supported_featueres", "");
                    String supportedPhoneVersions = data.getString(
                            "key_ivi_supported_phone_versions", "");
                    showCompatibilityDialog(compatibilityStatus, iviVersion, supportedFeatueres, supportedPhoneVersions);
                }

            });
            callbacks.put(33, new MessageHandler() {

                @Override
                public void handleMessage(Message msg) {
                    onVehicleFound();

                }
            });
            /* start background connection using the KEY_P2P_NAME */
            callbacks.put(34, new MessageHandler() {

                // The name is forwarded in a connect message (code 7) through sendConnectP2p; a
                // bundle without KEY_P2P_NAME sends null as the name.
                @Override
                public void handleMessage(Message msg) {
                    String p2pName = msg.getData().getString("KEY_P2P_NAME");
                    Logger.logDebug(TAG, "Connecting " + p2pName + " in the background");
                    sendConnectP2p(p2pName);
                }

            });
        }

        /**
         * Maps an auth result to a reaction: 111 resets the screen and stops the service, 113 and
         * 112 each show a one-button dialog after closing all other dialogs. The 113 button
         * finishes this activity, the 112 button ends the whole process. Any other code is
         * ignored.
         */
        private void handleErrorCode(int errCode) {
            switch (errCode) {
                case 111: {
                    dismiss();
                    stopRemoteService();
                    ConnectionEvents.trackAuthDenied();
                    break;

                }
                case 113: {
                    final DialogManager.DialogBuilder builder = dialogManager
                            .createDialog(AbstractHondaRemoteActivity.this);
                    // The dialog is registered before the builder is configured because the click
                    // listener needs the returned id to close exactly this dialog; showDialog
                    // comes last, after the builder is complete.
                    final int dialogId = dialogManager.addDialog(builder);
                    builder.setTitle("");
                    builder.setMessage(getResources().getString(
                            R.string.max_device_msg));
                    builder.setPositiveButton(getResources().getString(
                            R.string.ok_btn), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogManager.dismissDialog(dialogId);
                            AbstractHondaRemoteActivity.this.finish();
                        }
                    });

                    // All open dialogs are dismissed first so the new dialog is the one left on
                    // screen, then the subclass redraws.
                    dialogManager.dismissAll();
                    dialogManager.showDialog(dialogId);
                    refreshScreen();

                    break;

                }
                case 112: {
                    final DialogManager.DialogBuilder builder = dialogManager
                            .createDialog(AbstractHondaRemoteActivity.this);
                    final int dialogId = dialogManager.addDialog(builder);
                    builder.setTitle("");
                    builder.setMessage(getResources()
                            .getString(R.string.connection_timed_out));
                    builder.setPositiveButton(getResources().getString(
                            R.string.ok_btn), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogManager.dismissDialog(dialogId);
                            // Ends the whole app process rather than just finishing this activity.
                            Process.killProcess(Process.myPid());
                        }
                    });

                    dialogManager.dismissAll();
                    dialogManager.showDialog(dialogId);
                    setProgressVisible(false);
                    refreshScreen();
                    ConnectionEvents.trackCabinControlOff();
                    break;

                }
                default:
                    break;
            }
        }

        /**
         * Dispatch by msg.what into the callbacks map; unknown codes fall through silently.
         */
        @Override
        public void handleMessage(Message msg) {
            MessageHandler handler = callbacks.get(msg.what);
            if (handler != null) {
                handler.handleMessage(msg);
            }
        }
    }

    /**
     * Refreshes the screen
     */
    public abstract void refreshScreen();

    /**
     * The stored set is replaced only when the incoming set is non-null and non-empty; otherwise
     * the previous devices stay and are shown again. Example: stored {A, B} with an empty update
     * still shows {A, B}; an update {C, null} shows {C}. Null names are skipped because TreeSet
     * with natural ordering rejects null, and the TreeSet keeps names sorted and without
     * duplicates.
     */
    protected void updateDiscoveredDevices(ParcelableHashSet parcelableSet) {

        SortedSet<String> devices = parcelableSet.getItems();
        if (devices != null && !devices.isEmpty()) {
            /* reset the set of devices */
            discoveredDevices.clear();
            /* update the discovered device set */
            for (String name : devices) {
                if (name != null) {
                    discoveredDevices.add(name);
                }
            }
        }
        showDevices(discoveredDevices);
    }

    /**
     * Displays the status
     *
     * @param message message to display
     */
    public abstract void showStatus(String message);

    /**
     * @param devices - devices
     */
    protected abstract void showDevices(Set<String> devices);

    /**
     * Shows or hides the progress dialog
     *
     * @param show boolean flag
     */
    public abstract void setProgressVisible(boolean show);

    /**
     * Display the updated features
     *
     * @param availableFeatures - available features
     */
    protected abstract void showFeatures(int[] availableFeatures);

    /**
     * Handle Wifi disabled error
     */
    public abstract void onWifiDisabled();

    /**
     * call to connect a p2p device
     */
    protected void sendConnectP2p(String p2pname) {

        // Travels as code 7 through sendServiceMessage, so it is dropped while the activity is not
        // bound.
        Bundle bundle = new Bundle();
        bundle.putString("MSG_CONNECT_EXTRA_DATA", p2pname);
        sendServiceMessage(7,
                bundle);
    }

    /**
     * Sets the flag to indicate if process has to be killed on destroy
     *
     * @param value boolean flag to set
     */
    protected final void setKillProcessOnDestroy(boolean value) {
        // Read only in onDestroy, after super.onDestroy has run.
        killProcessOnDestroy = value;
    }

    /**
     * Shows the waiting screen when another device is connected
     */
    public abstract void showWaitingScreen();

    /**
     * Inform the service if activity is in foreground or background
     */
    protected void sendForegroundState(boolean enable) {
        Bundle data = new Bundle();
        // The service runs in the foreground while the app's screens are away, so the value is
        // the opposite of the activity's state.
        data.putBoolean("Foreground", !enable);
        sendServiceMessage(37, data);
    }

    /**
     * Sends a message with data to the bound service; only the connect (7)
     * and foreground (37) messages are forwarded
     */
    private void sendServiceMessage(int what, Bundle data) {
        // While unbound or without a messenger the message is silently dropped; a RemoteException
        // prints its stack trace and the message is lost.
        if (bound && serviceMessenger != null) {
            switch (what) {
                case 7:
                case 37:
                    try {
                        Message msg = Message.obtain(null, what);
                        msg.setData(data);
                        msg.replyTo = clientMessenger;
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows retry screen
     */
    public abstract void showRetryScreen();

    /**
     * Handle vehicle found
     */
    public abstract void onVehicleFound();

    /**
     * Handle connection established
     */
    public abstract void onConnectionEstablished();

    /**
     * Called once the activity is bound to the service
     */
    public abstract void onServiceBound();

    /**
     * Handle session ended message
     */
    public abstract void onSessionEnded();

    /**
     * handle search timeout and display appropriate message
     */
    public abstract void onSearchTimeout();

    /**
     * Handle remote disconnected message
     */
    public abstract void onRemoteDisconnected();

    /**
     * Reset the screen
     */
    public abstract void onReset2();

    /**
     * Connection state changed callback of HCC
     *
     * @param state connection state
     */
    private void onValueChanged(int state) {

        // States are compared by ConnectionState ordinal, so the sender must encode them with the
        // same enum order. Searching and connecting states set message, which the last step shows;
        // for connecting-remote and awaiting-driver the text is shown directly and an analytics
        // event recorded, leaving message null so the final showStatus is skipped. Any other state
        // shows nothing.
        String message = null;

        if (state == ConnectionState.STATE_CONNECTIVITY_STARTED.ordinal() ||
                state == ConnectionState.STATE_SEARCHING_NW.ordinal()) {
            message = getString(R.string.searching_nws);

        } else if (state == ConnectionState.STATE_CONNECTING_P2P.ordinal()
                || state == ConnectionState.STATE_CONNECTING_AP.ordinal()) {

            message = getString(R.string.conneting_to_vehicle_network);

        } else if (state == ConnectionState.STATE_CONNECTING_REMOTE.ordinal()) {

            showStatus(getString(R.string.conneting_to_honda_remote));
            ConnectionEvents.trackLaunchInitiation();

        } else if (state == ConnectionState.STATE_AWAITING_DRIVER_RESPONSE.ordinal()) {

            showStatus(getString(R.string.awaiting_driver_approval));
            ConnectionEvents.trackLaunchApproval();
        }

        if (message != null) {
            showStatus(message);

        }
    }

    /**
     * Leaving the screen also stops the service, not only the activity.
     */
    @Override
    public void onBackPressed() {
        Logger.logDebug(TAG, "onBackPressed");
        stopRemoteService();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "onCreate");
        // Assigned before super.onCreate, so a subclass's onCreate can use dialogManager as soon
        // as its super call returns.
        dialogManager = DialogManager.getInstance();

        super.onCreate(savedInstanceState);
    }

    /**
     * Bind to the appropriate service object
     */
    protected abstract void prepareService();

    /**
     * The subclass hook runs before binding. BIND_AUTO_CREATE starts the service if needed, and
     * bound only becomes true later, asynchronously, in onServiceConnected.
     */
    protected void bindToService() {
        /* ask subclass to perform the required service binding operations */
        prepareService();
        bindService(new Intent(this, HondaRemoteService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Stop Remote service
     */

    public void stopRemoteService() {
        // The order matters: the stop-search message needs serviceMessenger, which
        // unbindFromService clears, so it must be sent first; stopService then ends the service
        // through the application context.
        Logger.logDebug(TAG, "stopHondaRemoteService");
        sendStopSearch();
        unbindFromService();
        stopService(new Intent(HondaRemoteApplication.getAppContext(), HondaRemoteService.class));
    }

    @Override
    protected void onDestroy() {
        // An unbind failure is logged instead of thrown so super.onDestroy and the optional
        // process kill still run.
        try {
            unbindFromService();
        } catch (Exception e) {
            Logger.logError(TAG, "Failed to unbind from the service" + e.getMessage());
        }
        super.onDestroy();
        if (killProcessOnDestroy) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Compatibility check complete callback
     */
    public abstract void onCompatibilityChecked();

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Display the compatibility dialog
     *
     * @param isCompatible           - compatibility flag
     * @param iviVersion             - ivi version if any
     * @param supportedFeatures      - supported features with updated ivi
     * @param supportedPhoneVersions - supported phone version in the updated ivi
     */
    private void showCompatibilityDialog(boolean isCompatible, String iviVersion,
                                         String supportedFeatures, String supportedPhoneVersions) {
        // The message text comes from VersionChecker's result, not from the bundle: 2 asks to
        // update the phone app, 1 the in-vehicle unit, 3 gives a general update message, and any
        // other result leaves it empty. iviVersion is only passed to the tracker.
        VersionChecker checker = VersionChecker.getInstance(getApplicationContext());
        final int result = checker.getResult();
        AdobeTracker.setFcbVersion(iviVersion);
        String message = "";
        if (result == 2) {
            message = getResources().getString(R.string.update_phone_message);
            ConnectionEvents.trackUpdatePhoneApp();
        } else if (result == 1) {
            message = getResources().getString(R.string.update_ivi_message);
            ConnectionEvents.trackUpdateTouchDisplay();
        } else if (result == 3) {
            message = getResources().getString(R.string.update_message);
        }
        // The dialog and onCompatibilityChecked happen only when incompatible.
        // onCompatibilityChecked is called right after the runnable is posted, so it can run
        // before the dialog is shown.
        if (!isCompatible) {
            final String dialogMessage = message;
            runOnUiThread(new Runnable() {
                public void run() {
                    /* dismiss the service connection */
                    stopRemoteService();
                    final DialogManager.DialogBuilder builder = dialogManager
                            .createDialog(AbstractHondaRemoteActivity.this);
                    final int dialogId = dialogManager.addDialog(builder);
                    builder.setTitle("");
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton(getResources().getString(
                            R.string.ok_btn),
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogManager.dismissDialog(dialogId);
                                    AbstractHondaRemoteActivity.this.finish();
                                }
                            });
                    dialogManager.dismissAll();
                    dialogManager.showDialog(dialogId);
                }

            });

            onCompatibilityChecked();
        }
    }

    /**
     * Unbind from the service
     */
    public void unbindFromService() {
        // Code 2 carries replyTo so the service can drop this client. The bound check keeps
        // unbindService from being called for a connection that was never bound, and clearing both
        // fields makes a second call do nothing.
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) { /* shouldn't happen */ }
            serviceMessenger = null;
        }
        if (bound) {
            unbindService(serviceConnection);
        }
        bound = false;
    }

    /**
     * Code 24 is sent straight to the service, not through sendServiceMessage, so it depends only
     * on serviceMessenger and not on bound.
     */
    public void sendConnectRemote() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 24);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) { /* shouldn't happen */
                e.printStackTrace();
            }
        }
    }

    /**
     * With no messenger it binds instead, and the approval request itself is not sent after the
     * bind completes; the caller must request again, for instance from onServiceBound.
     */
    public void sendDriverApprovalRequest() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null,
                        19);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) { /* shouldn't happen */
                e.printStackTrace();
            }
        } else {
            bindToService();
        }
    }

    public void sendRequestDisconnect() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 26);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) { /* shouldn't happen */
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other senders, a RemoteException here is swallowed without logging.
     */
    public void sendStopSearch() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 32);
                msg.replyTo = clientMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) { /* shouldn't happen */
            }
        }
    }

    /**
     * Handle connectivity error
     */

    public void showConnectivityError() {

        // The OK button only closes this dialog; the activity stays open, unlike the hotspot and
        // auth dialogs.
        final DialogManager.DialogBuilder builder = dialogManager
                .createDialog(AbstractHondaRemoteActivity.this);
        final int dialogId = dialogManager.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.error_string));
        builder.setMessage(getResources().getString(R.string.connectivity_error));
        builder.setPositiveButton(getResources().getString(R.string.ok_btn),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogManager.dismissDialog(dialogId);
                    }
                });
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);
        refreshScreen();

    }

    /**
     * Handle searching NW timeout
     */
    private void handleSearchingNwTimeout() {

        // Dialogs are dismissed before onSearchTimeout so a dialog the subclass shows there is not
        // closed by dismissAll.
        Logger.logDebug(TAG, "handleSearchingNwTimeout");
        stopRemoteService();
        refreshScreen();
        dialogManager.dismissAll();
        onSearchTimeout();
        ConnectionEvents.trackVehicleNotFound();
    }

    /**
     * Handle WiFi hotspot error
     */
    private void showHotspotError() {
        // The service is stopped before the dialog is built; the dialog has a title but no
        // message, and OK finishes the activity.
        stopRemoteService();
        final DialogManager.DialogBuilder builder = dialogManager
                .createDialog(AbstractHondaRemoteActivity.this);
        final int dialogId = dialogManager.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.hotspot_err_header));
        builder.setPositiveButton(getResources().getString(R.string.ok_btn),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogManager.dismissDialog(dialogId);
                        AbstractHondaRemoteActivity.this.finish();
                    }
                });
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);
        setProgressVisible(false);
        refreshScreen();

        ConnectionEvents.trackHotspotActive();
    }

    /**
     * Queries the application context's WifiManager at call time, so the answer reflects the
     * current radio state.
     */
    private boolean isWifiEnabled() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
        }
    };

    /**
     * Dismiss current screen
     */
    private void dismiss() {
        // Lets the subclass reset its state before the screen is redrawn.
        onReset2();
        refreshScreen();
    }

    /**
     * Reset dialogs
     */
    private void resetDialogs() {
        // The null check covers messages that arrive before onCreate has assigned dialogManager.
        // Every call records a connection-lost event, including the Wi-Fi-off, waiting and retry
        // paths.
        dismissDialog();
        if (dialogManager != null) {
            dialogManager.dismissAll();
        }
        ConnectionEvents.trackConnectionLost();
    }

    /**
     * Private helper class to dismiss a held dialog
     *
     */
    private class DialogHolder {

        private AlertDialog alertDialog;

        public void dismiss() {

            alertDialog.dismiss();
        }
    }
}
