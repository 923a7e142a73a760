/*
 * Runs the dashboard screen once the application reports ready, and otherwise sends the user to
 * the splash activity. It plays an intro transition video, and on its first completion it switches
 * to the outro video and slides in a dashboard fragment built from the feature ids in the
 * launching intent. It registers with the locator's navigation controller, radio controller and
 * connection monitor, and their callbacks switch overlay layouts for Wi-Fi off, reconnection,
 * retry and a kill-switch message. updateConnectionMessage merges connection and HFP state, and
 * onValueChanged hands the feature set and flag map to TabHolderActivity after a 500 ms delay.
 */
package device.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.analytics.AdobeTracker;
import app.analytics.ConnectionEvents;
import app.remote.AppServiceLocator;
import app.audio.BullymodeManager;
import app.audio.ManagementManager;
import app.audio.ConnectivityManager;
import app.listeners.BullymodeStateListener;
import app.listeners.BullymodeUpdater;
import app.listeners.ConfigListener;
import app.listeners.FlagListener;
import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;

import data.model2.TextPair;
import utils.DialogManager;
import utils.DialogManager.DialogBuilder;
import utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Plays the transition video, shows the feature dashboard and registers callbacks for connection related events.
 */

public class DashBoardActivity extends AbstractHondaRemoteActivity implements View.OnClickListener, BullymodeStateListener, BullymodeUpdater,
        ConfigListener, FlagListener, DashboardFragment.DashboardListener {

    private static final String logTag = DashBoardActivity.class.getName();

    private final Handler uiHandler = new Handler();
    /**
     * True while the kill-switch overlay holds the HFP message; updateConnectionMessage does
     * nothing while it is set, so the timeout text cannot overwrite that message.
     */
    private boolean hfpMessageShown;
    /**
     * Only the value 0 is tested, so the starting value 9 keeps the HFP message hidden until
     * onItemRemoved reports a real state.
     */
    private int vehicleState = 9;
    private boolean hfpConnected;
    private TextView connectionMsgText;
    private Context context;
    private FrameLayout dashboardLayout;
    /**
     * Cleared in launchTabHolder's delayed runnable, so onDestroy does not mark the app inactive
     * when this screen is only replaced by the tab holder.
     */
    private boolean releaseAppOnDestroy = true;
    private DialogManager dialogManager2;
    /**
     * Set by onReset; once true, onVehicleFound no longer rebinds the service or changes any
     * layout.
     */
    private boolean deviceDeleted;
    private RelativeLayout connectionMsgLayout, wifiOffLayout, retryLayout, reconnectionLayout;
    private FrameLayout killSwitchLayout;
    private RelativeLayout reconnectionProgressLayout;
    private FrameLayout rootLayout;
    private Uri introUri;
    private boolean outroStarted;
    private Uri outroUri;
    /**
     * Feature id to flag, filled by onFlagChanged and passed to the tab holder as the "MAP" extra.
     */
    private HashMap<Integer, Boolean> featureStatusMap;
    /**
     * Held as a set, so an extra of {3, 5, 3} is stored as {3, 5}.
     */
    private Set<Integer> availableFeatures;
    private FrameLayout helpFragmentSpace;
    private LinearLayout helpButton;
    /**
     * Set when a rebind is started from retry or onVehicleFound; onServiceBound then sends a
     * disconnect request, and showFeatures clears it.
     */
    private boolean menuVisible;
    /**
     * Playback position in milliseconds, saved in onPause and restored by seekTo in onResume.
     */
    private int savedVideoPosition;
    // 0: connection timed out, 1: active
    private int connectionState = 1;
    /**
     * Holds the value returned by registerReceiver; onDestroy unregisters the receiver only when
     * it is non-null.
     */
    private Intent wifiStateIntent;
    /**
     * Enabling Wi-Fi swaps the connection message for the reconnection progress; disabling stops
     * the remote service and shows the message. Transitional states such as enabling or disabling
     * change nothing.
     */
    private final BroadcastReceiver wifiStateReceiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields WIFI_STATE_UNKNOWN, which matches neither branch.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                connectionMsgLayout.setVisibility(View.GONE);
                reconnectionProgressLayout.setVisibility(View.VISIBLE);
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                stopRemoteService();
                connectionMsgLayout.setVisibility(View.VISIBLE);
                reconnectionProgressLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.GONE);
            }
        }
    };
    private VideoView videoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When not ready, the else branch passes null to super.onCreate so no saved state is
        // restored, then starts the splash activity and finishes.
        if (HondaRemoteApplication.isReady()) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            context = this;
            // Adds this activity as a listener to three locator services; onDestroy removes it
            // from the same three.
            registerCallbacks();
            super.bindToService();

            Bundle extras = getIntent().getExtras();
            assert extras != null;

            featureStatusMap = new HashMap<>();
            availableFeatures = new HashSet<>();
            // The launching intent must carry this int array, because the loop dereferences it
            // directly.
            int[] features = extras.getIntArray("MSG_UPDATE_AVAILABLE_FEATURES");
            for (int f : features) {
                availableFeatures.add(f);
            }

            dashboardLayout = (FrameLayout) findViewById(R.id.dashboard_view);
            rootLayout = (FrameLayout) findViewById(R.id.root);


            // Needs rootLayout, so it must come after the root lookup above.
            applyFullscreen();
            videoView = (VideoView) findViewById(R.id.videoView);

            // setAudioFocusRequest exists only from API 26; AUDIOFOCUS_NONE stops the video from
            // requesting audio focus.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }

            connectionMsgText = (TextView) findViewById(R.id.tv_connection_msg);
            helpButton = (LinearLayout) findViewById(R.id.llHelp);
            wifiOffLayout = (RelativeLayout) findViewById(R.id.lay_wifi_off);
            reconnectionLayout = (RelativeLayout) findViewById(R.id.rlReconnection);
            reconnectionProgressLayout = (RelativeLayout) findViewById(R.id.rlReconnectionProgress);
            connectionMsgLayout = (RelativeLayout) findViewById(R.id.rlConnectionMsg);

            helpFragmentSpace = (FrameLayout) findViewById(R.id.flSpaceForHelpFragment);

            retryLayout = (RelativeLayout) findViewById(R.id.rlRetryReconnection);

            // Picks the tablet or phone clip and addresses it as a raw resource by numeric id
            // under this package.
            introUri = Uri.parse("android.resource://" + getPackageName() + "/" +
                    (ScreenUtils.isTablet(this) ? R.raw.tab_trans2 : R.raw.mob_trans2));
            outroUri = Uri.parse("android.resource://" + getPackageName() + "/" +
                    (ScreenUtils.isTablet(this) ? R.raw.tab_outro : R.raw.mob_outro));

            videoView.setVideoURI(introUri);
            // The first completion (the intro) sets outroStarted, starts the outro and shows the
            // dashboard fragment. When the outro itself completes, the flag is already set, so
            // playback just stops.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.stopPlayback();
                    if (!outroStarted) {
                        outroStarted = true;
                        videoView.setVideoURI(introUri);
                        videoView.setVideoURI(outroUri);
                        videoView.start();
                        showFragment(new DashboardFragment(availableFeatures), R.id.dashboard_view);
                    }
                }
            });

            killSwitchLayout = (FrameLayout) findViewById(R.id.lay_killSwitch);

            retryLayout.setOnClickListener(this);
            // Unregistered in onDestroy, and only on the ready path.
            wifiStateIntent = registerReceiver(wifiStateReceiver2, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            dialogManager2 = DialogManager.getInstance();

            helpButton.setOnClickListener(this);
            dashboardLayout.setVisibility(View.VISIBLE);
            // The greeting goes into its own container, separate from the dashboard container
            // filled after the intro.
            showFragment(new GreetingFragment(), R.id.good_afternoon);
        } else {
            super.onCreate(null);
            setContentView(R.layout.activity_main);
            Intent intent = new Intent(DashBoardActivity.this, SplashActivityttya.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the help screen: shows its container, stops the remote service, closes any dialog, and
     * adds HelpFragment on the back stack so onBackPressed pops it.
     */
    private void dismiss() {
        helpFragmentSpace.setVisibility(View.VISIBLE);

        super.stopRemoteService();
        super.dismissDialog();

        HelpFragment helpFragment = new HelpFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.flSpaceForHelpFragment, helpFragment);
        transaction.addToBackStack("HelpFragment");
        transaction.commit();
    }


    @Override
    public void refreshScreen() {

    }

    @Override
    public void showStatus(String msg) {
    }

    @Override
    protected void prepareService() {

    }

    /**
     * A bind started from retry or onVehicleFound (menuVisible set) is followed by a disconnect
     * request.
     */
    @Override
    public void onServiceBound() {
        if (menuVisible) {
            sendRequestDisconnect();
        }

    }

    /**
     * Stops the service and shows the reconnection progress layout in place of the reconnection
     * layout.
     */
    @Override
    public void onRemoteDisconnected() {
        stopRemoteService();
        reconnectionLayout.setVisibility(View.GONE);
        reconnectionProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionEstablished() {
    }


    @Override
    protected void showDevices(Set<String> deviceSet) {
    }

    @Override
    public void onSessionEnded() {
        stopRemoteService();
        reconnectionLayout.setVisibility(View.GONE);
        reconnectionProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProgressVisible(boolean visible) {
    }

    @Override
    public void onSearchTimeout() {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Hides the Wi-Fi off overlay, ends the rebind cycle by clearing menuVisible, and registers
     * the listeners again.
     */
    @Override
    protected void showFeatures(int[] featureArray) {
        wifiOffLayout.setVisibility(View.GONE);
        menuVisible = false;
        registerCallbacks();

    }

    /**
     * Listener removal mirrors registerCallbacks and runs only when ready, since the not-ready
     * path in onCreate registered nothing.
     */
    @Override
    protected void onDestroy() {
        if (HondaRemoteApplication.isReady()) {
            ManagementManager manager = AppServiceLocator.getInstance().getNavigationController();
            BullymodeManager bullymodeManager = AppServiceLocator.getInstance().getConnectionMonitor();
            ConnectivityManager radioController = AppServiceLocator.getInstance().getRadioController();
            bullymodeManager.removeFlagListener(this);
            manager.removeListener(this);
            radioController.removeListener(this);

            if (releaseAppOnDestroy) {
                HondaRemoteApplication.setAppActive(false);
            }
            if (wifiStateIntent != null) {
                unregisterReceiver(wifiStateReceiver2);
            }
        }
        super.onDestroy();
    }

    /**
     * Enter uses slide_up_menu and pop-exit uses slide_down, with no exit or pop-enter animation;
     * replace removes whatever fragment is already in the container.
     */
    private void showFragment(Fragment fragment, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_up_menu, 0, 0, R.anim.slide_down);
        transaction.replace(containerId, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Retry shows the reconnection layout and rebinds; setting menuVisible makes
        // onServiceBound send a disconnect request.
        if (view == retryLayout) {
            reconnectionLayout.setVisibility(View.VISIBLE);
            reconnectionProgressLayout.setVisibility(View.GONE);
            bindToService();
            menuVisible = true;
        } else if (view == helpButton) {
            dismiss();
        }

    }

    /**
     * Shows both the Wi-Fi off overlay and the connection message after stopping the remote
     * service.
     */
    @Override
    public void onWifiDisabled() {
        super.stopRemoteService();
        wifiOffLayout.setVisibility(View.VISIBLE);
        connectionMsgLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onItemAdded(int state) {

    }

    @Override
    public void showWaitingScreen() {
        Log.e("handleP2PConnDrop", "handleVehicleConnDropped");
    }

    /**
     * The HFP message needs both vehicle state 0 and hfpConnected. Example: state 0 with
     * hfpConnected true shows the overlay with HFP text and tracks an error; state 2 clears the
     * flag, hides the overlay, then updateConnectionMessage reshows it with timeout text if
     * connectionState is 0.
     */
    @Override
    public void onItemRemoved(int state) {
        vehicleState = state;
        if (vehicleState == 0 && hfpConnected) {
            hfpMessageShown = true;
            if (killSwitchLayout.getVisibility() != View.VISIBLE) {
                killSwitchLayout.setVisibility(View.VISIBLE);
            }
            connectionMsgText.setText(getResources().getString(R.string.vehicle_connected_over_hfp));
            ConnectionEvents.trackDriverDeviceError();
        } else {
            hfpMessageShown = false;
            killSwitchLayout.setVisibility(View.GONE);
            updateConnectionMessage();
        }
    }

    /**
     * Pauses the video and starts the zoom-out on the root; launchTabHolder waits 500 ms, so the
     * animation runs before the switch.
     */
    @Override
    public void onValueChanged(int newValue) {
        videoView.pause();
        rootLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out_landing_page));

        launchTabHolder(newValue);
    }

    @Override
    public void showRetryScreen() {
        Log.e("Connection", "handleVehicleConnDropped");
    }

    @Override
    public void onCompatibilityChecked() {

    }

    /**
     * A later value for the same feature id overwrites the earlier one.
     */
    @Override
    public void onFlagChanged(int feature, boolean value) {
        Log.e(logTag, "status :" + value);
        featureStatusMap.put(feature, value);
    }

    /**
     * deviceDeleted is set at once on the calling thread, so a later onVehicleFound is ignored.
     * The dialog is built on the UI thread, and dismissAll closes others first so only this one
     * shows; its button finishes the activity.
     */
    @Override
    public void onReset() {
        deviceDeleted = true;

        runOnUiThread(() -> {
            final DialogBuilder dialog = dialogManager2.createDialog(context);
            final int dialogId = dialogManager2.addDialog(dialog);
            dialog.setSingleMessage(context.getResources().getString(R.string.dialog_message_dev_deleted));
            dialog.setPositiveButton(context.getResources().getString(R.string.ok_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogManager2.dismissDialog(dialogId);
                    finish();
                }
            });
            dialogManager2.dismissAll();
            dialogManager2.showDialog(dialogId);
            AdobeTracker.setConnectionState("Disconnected");
            ConnectionEvents.trackDeviceDeleted();
        });


    }

    @Override
    public void onReset2() {

    }

    /**
     * Stores the position so onResume can resume the video from the same point.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savedVideoPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Ignored after the device was deleted; otherwise stops and rebinds the service, marking
     * menuVisible so the bind ends in a disconnect request.
     */
    @Override
    public void onVehicleFound() {
        if (!deviceDeleted) {
            stopRemoteService();
            wifiOffLayout.setVisibility(View.VISIBLE);
            reconnectionLayout.setVisibility(View.VISIBLE);
            bindToService();
            menuVisible = true;
            reconnectionProgressLayout.setVisibility(View.GONE);
            killSwitchLayout.setVisibility(View.GONE);
        }

    }

    /**
     * false maps to 0 (timed out) and true to 1 (active).
     */
    @Override
    public void onActiveChanged(boolean active) {
        connectionState = !active ? 0 : 1;
        updateConnectionMessage();
    }

    /**
     * Same rule as onItemRemoved with the roles swapped: the HFP message needs hfpConnected and
     * vehicleState 0 together.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        hfpConnected = enabled;
        if (hfpConnected && vehicleState == 0) {
            hfpMessageShown = true;
            if (killSwitchLayout.getVisibility() != View.VISIBLE) {
                killSwitchLayout.setVisibility(View.VISIBLE);
            }
            connectionMsgText.setText(getResources().getString(R.string.vehicle_connected_over_hfp));
            ConnectionEvents.trackDriverDeviceError();
        } else {
            hfpMessageShown = false;
            killSwitchLayout.setVisibility(View.GONE);
            updateConnectionMessage();
        }
    }

    /**
     * Does nothing while the HFP message is shown. State 0 shows the overlay with timeout text,
     * state 1 hides it, and any other value changes nothing.
     */
    private void updateConnectionMessage() {

        if (!hfpMessageShown) {
            switch (connectionState) {
                case 0:
                    connectionState = 0;
                    killSwitchLayout.setVisibility(View.VISIBLE);
                    connectionMsgText.setText(getResources().getString(R.string.connection_timed_out));
                    break;

                case 1:
                    connectionState = 1;
                    killSwitchLayout.setVisibility(View.GONE);
                    break;
            }
        }


    }

    /**
     * Reapplies the connection overlay and fullscreen flags, then resumes the video from the
     * position saved in onPause; onPostResume calls start again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateConnectionMessage();
        applyFullscreen();
        videoView.seekTo(savedVideoPosition);
        videoView.start();
    }

    private void applyFullscreen() {
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        videoView.start();
    }

    /**
     * Pops the help fragment first, so back closes help before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Updater and listener are passed as weak references, so the monitor does not by itself keep
     * the activity reachable. requestState runs before startMonitoring.
     */
    private void registerCallbacks() {
        ManagementManager controller = AppServiceLocator.getInstance().getNavigationController();
        controller.addListener((ConfigListener) this);
        AppServiceLocator.getInstance().getRadioController().addListener(this);
        BullymodeManager manager = AppServiceLocator.getInstance().getConnectionMonitor();
        manager.setUpdater(new WeakReference<BullymodeUpdater>(this));
        manager.setListener(new WeakReference<BullymodeStateListener>(this));
        manager.addFlagListener(this);

        manager.requestState();
        manager.startMonitoring();
    }

    @Override
    public void onConfigLoaded(HashMap<String, TextPair> data) {

    }

    /**
     * Copies the set into an int array in the set's iteration order, which need not match the
     * original extra; {3, 5} becomes an array of length 2. After 500 ms it starts
     * TabHolderActivity, finishes, and clears releaseAppOnDestroy.
     */
    private void launchTabHolder(int position) {
        final Intent intent = new Intent(this, TabHolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Position", position);
        bundle.putSerializable("MAP", featureStatusMap);
        Iterator<Integer> itr = availableFeatures.iterator();
        int[] availableFeatureId = new int[availableFeatures.size()];
        int counter = 0;
        while (itr.hasNext()) {
            availableFeatureId[counter] = itr.next();
            counter++;
        }
        bundle.putIntArray("MSG_UPDATE_AVAILABLE_FEATURES", availableFeatureId);
        bundle.putBoolean("isDashboardClick", true);
        intent.putExtras(bundle);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(intent);
                finish();
                releaseAppOnDestroy = false;

            }
        }, 500);
    }
}
