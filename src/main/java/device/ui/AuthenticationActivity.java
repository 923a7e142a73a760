/*
 * Launch screen that checks two runtime permissions and shows the terms of use until they are
 * accepted. It then plays a connection video while the base class searches for the head unit.
 * Accepting the terms, through the button or the TermsFragment callback, saves a flag in the
 * default SharedPreferences and calls startConnection. startConnection sets up the device id on a
 * background thread and binds to the service; onServiceBound then sends the connect request.
 * Base-class callbacks switch between the connection-lost, error and help views. On success,
 * showFeatures opens DashBoardActivity with the feature list and finishes.
 */
package device.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.analytics.AdobeTracker;

import application.AppConstants;
import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.UpnpPrefs;

import java.util.Set;

import utils.CommonUtils;
import utils.DialogManager;
import utils.ScreenUtils;

public class AuthenticationActivity extends AbstractHondaRemoteActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        HelpFragment.HelpCallback, TermsFragment.TermsListener {

    boolean enabled = true;

    /**
     * Set through setListener and cleared through clearListener. showDevices calls it without a
     * null check, so it must be set before any devices are reported.
     */
    ResultListener listener;
    private LinearLayout connectivityLayout, termsLayout, needHelpLayout;
    private TextView connectionMessage, errorMessage;
    private RelativeLayout reloadLayout, connectionLostLayout, connectionErrorLayout, rootView;
    private Button acceptButton, viewTermsButton;
    private VideoView videoView;
    /**
     * Both URIs are built in prepareVideoUris. The transition clip plays first, and onCompletion
     * then swaps in the loop clip.
     */
    private Uri loopUri;
    private Uri transitionUri;
    private RelativeLayout animationLayout;
    /**
     * Becomes true once, when the loop clip starts. onCompletion checks it so the swap happens
     * only once, and onPrepared uses it to turn on looping only for the loop clip.
     */
    private boolean loopStarted;
    private transient int attempts = 0;
    /**
     * Makes prepareService add the device-list fragment on its first call only.
     */
    private boolean fragmentPending = true;
    private transient DialogManager dialogs;
    /**
     * Set by onConnectionEstablished. The next reload tap then sends the driver approval request
     * instead of binding again, and the flag is cleared.
     */
    private boolean reconnectPending;
    /**
     * Same object as this, assigned in onCreate. It is used as the context for preferences and
     * dialogs.
     */
    private AuthenticationActivity activity;
    /**
     * Created only in the branch of onCreate where both permissions are granted. Opening help and
     * leaving by Back clear every callback queued on it.
     */
    private Handler handler;

    /**
     * Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly.
     * onCreate and onResume both call this so the flags are applied again each time the screen
     * returns.
     */
    private void hideSystemUi() {
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The early return stops callbacks that arrive after finish() from restarting the search.
     * Views are changed directly here, so this must run on the UI thread.
     */
    private void startConnection() {
        if (isFinishing()) {
            return;
        }

        Logger.logDebug("AuthenticationActivity", "startConnection");
        // ensureDeviceId runs on its own thread, so the preference read and write stay off the UI
        // thread. Nothing waits for it before bindToService below.
        new Thread() {
            @Override
            public void run() {
                initDevice();
            }
        }.start();
        showStatus(getString(R.string.searching_nws));
        setLoading(true);
        termsLayout.setVisibility(View.GONE);
        animationLayout.setVisibility(View.VISIBLE);
        needHelpLayout.setVisibility(View.VISIBLE);

        super.bindToService();
    }

    /**
     * The fragment is pushed onto the back stack, so Back pops it before closing the activity.
     * Queued handler callbacks are dropped, and any base-class dialog is dismissed.
     */
    private void showHelpFragment() {
        HelpFragment helpFragment = new HelpFragment();
        helpFragment.setCallback(this);
        animationLayout.setVisibility(View.GONE);

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.flSpaceForHelpFragment, helpFragment);
        ft.addToBackStack("HelpFragment");
        ft.commit();
        handler.removeCallbacksAndMessages(null);

        super.dismissDialog();
    }

    /**
     * Uses the same key that onCreate and dismiss read. commit writes synchronously, so a later
     * read in this process sees true.
     */
    private void saveTermsAccepted() {
        SharedPreferences.Editor sharedPrefsEditor =
                PreferenceManager.getDefaultSharedPreferences(activity).edit();
        sharedPrefsEditor.putBoolean("IsTermsAndConditionAccepted", true);
        sharedPrefsEditor.commit();
    }

    /**
     * replace rather than add means a repeated call would not stack fragments. fragmentPending
     * still limits it to one call.
     */
    private void showDeviceListFragment() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.lay_device_list, new DeviceListFragment());
        transaction.commit();
    }

    /**
     * Reuses the saved id if there is one. Only when none is saved does it derive a new id and
     * persist it, so the id stays the same across launches. In both cases the id is published in
     * AppConstants.label.
     */
    private void ensureDeviceId() {
        String id = UpnpPrefs.getDeviceId(AuthenticationActivity.this);
        if (id == null) {
            id = CommonUtils.getDeviceId(AuthenticationActivity.this);
            UpnpPrefs.saveDeviceId(getApplicationContext(), id);
        }
        AppConstants.label = id;
    }

    private void prepareVideoUris() {
        int resource_loop_id, resource_trans_id;
        if (ScreenUtils.isTablet(this)) {
            resource_loop_id = R.raw.tab_conn_loop;
            resource_trans_id = R.raw.tab_conn_loop;
        } else {
            resource_loop_id = R.raw.mob_conn_loop;
            resource_trans_id = R.raw.mob_trans1;
        }

        loopUri = Uri.parse(
                "android.resource://" + getPackageName() + "/" + resource_loop_id);
        transitionUri = Uri.parse(
                "android.resource://" + getPackageName() + "/" + resource_trans_id);
    }

    private void setLoading(boolean val) {
        if (val) {
            // Only reads the visibility; nothing is changed here
            connectionLostLayout.getVisibility();
        }
    }

    /**
     * Restarts the connection only when the terms were accepted and the activity is not finishing.
     * Before that it hides the lost, status and error views and shows the help link; otherwise the
     * screen stays as it is.
     */
    @Override
    public void dismiss() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean bidlg_shown = pref.getBoolean("IsTermsAndConditionAccepted", false);
        if (!isFinishing()) {
            if (bidlg_shown) {
                connectionLostLayout.setVisibility(View.GONE);
                connectivityLayout.setVisibility(View.GONE);
                needHelpLayout.setVisibility(View.VISIBLE);
                connectionErrorLayout.setVisibility(View.GONE);

                startConnection();
            }
        }
    }

    /**
     * Several base-class callbacks end here. The reload view shown by this method lets the user
     * retry through onClick.
     */
    public void showConnectionLost() {
        refreshScreen();
        connectionLostLayout.setVisibility(View.VISIBLE);
        animationLayout.setVisibility(View.GONE);
        setLoading(false);
    }

    @Override
    public void refreshScreen() {
        connectivityLayout.setVisibility(View.GONE);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Posts to the UI thread, so worker threads and base-class callbacks can call it.
     */
    @Override
    public void showStatus(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectivityLayout.setVisibility(View.VISIBLE);
                connectionMessage.setText(message);
            }
        });
    }

    @Override
    protected void showDevices(Set<String> devices) {
        listener.onResult(devices);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        setLoading(visible);
    }

    /**
     * Stops the video, marks the application active and passes the feature array under the key
     * MSG_UPDATE_AVAILABLE_FEATURES. finish() removes this screen from the task, so Back from the
     * dashboard does not return here.
     */
    @Override
    public void showFeatures(int[] featureUpdate) {

        showStatus(getString(R.string.connected_for_honda_remote));
        videoView.stopPlayback();
        HondaRemoteApplication.setAppActive(true);
        CommonUtils.showToast(this, getString(R.string.connection_successful));
        Intent intent = new Intent(this, DashBoardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putIntArray("MSG_UPDATE_AVAILABLE_FEATURES", featureUpdate);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the remote service before showing the lost view. A reload tap then rebinds from
     * scratch unless reconnectPending is set.
     */
    @Override
    public void onWifiDisabled() {
        super.stopRemoteService();
        showConnectionLost();
    }

    /**
     * The device list is hidden on the UI thread, because this may be called from elsewhere. The
     * MAC address is then handed to the base class.
     */
    @Override
    public void sendConnectP2p(String mac) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.lay_device_list).setVisibility(View.GONE);
            }
        });
        super.sendConnectP2p(mac);
    }

    @Override
    public void showWaitingScreen() {
        super.stopRemoteService();
        showConnectionLost();
    }

    @Override
    public void showRetryScreen() {
        showConnectionLost();
    }

    @Override
    public void onVehicleFound() {
        super.stopRemoteService();
        showConnectionLost();
    }

    /**
     * Unlike the other failure paths, this keeps the service running. It marks reconnectPending so
     * the next reload sends the driver approval request.
     */
    @Override
    public void onConnectionEstablished() {
        reconnectPending = true;
        showConnectionLost();
    }

    /**
     * Reached after bindToService. The connect request is sent only once the service is bound.
     */
    @Override
    public void onServiceBound() {
        super.sendConnectRemote();
    }

    @Override
    public void onSessionEnded() {
        Logger.logDebug("AuthenticationActivity", "onConnectivityTimeout");
        super.stopRemoteService();
        showConnectionLost();
    }

    /**
     * The dialog is registered with DialogManager to get an id. All other dialogs are dismissed
     * before it is shown, and its OK button closes it and finishes the activity.
     */
    @Override
    public void onSearchTimeout() {
        final DialogManager.DialogBuilder builder = dialogs.createDialog(activity);
        final int dialogId = dialogs.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.searching_nw_timeout));
        builder.setPositiveButton(getResources().getString(R.string.ok_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogs.dismissDialog(dialogId);
                        finish();
                    }
                });
        dialogs.dismissAll();
        dialogs.showDialog(dialogId);
        setLoading(false);
    }

    @Override
    public void onRemoteDisconnected() {

    }

    /**
     * Shows the error view with the connection_denied text in place of the lost view and the
     * video.
     */
    @Override
    public void onReset2() {
        refreshScreen();
        connectionLostLayout.setVisibility(View.GONE);
        connectionErrorLayout.setVisibility(View.VISIBLE);
        animationLayout.setVisibility(View.GONE);
        errorMessage.setText(getString(R.string.connection_denied));
        setLoading(false);
    }

    @Override
    public void onCompatibilityChecked() {
        setLoading(false);
    }

    @Override
    protected void prepareService() {
        if (fragmentPending) {
            fragmentPending = false;
            showDeviceListFragment();
        }
    }

    /**
     * Pops one help or terms fragment at a time. Only when the back stack is empty does it drop
     * queued handler callbacks and leave.
     */
    @Override
    public void onBackPressed() {
        Logger.logInfo("AuthenticationActivity", "onBackPressed");
        int childCount = getSupportFragmentManager().getBackStackEntryCount();
        if (childCount > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
    }

    /**
     * reloadLayout is the only view wired to this listener. The tap hides the lost view and shows
     * the video again before retrying.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(reloadLayout)) {
            connectionLostLayout.setVisibility(View.GONE);
            this.setLoading(true);
            animationLayout.setVisibility(View.VISIBLE);
            if (reconnectPending) {
                super.sendDriverApprovalRequest();
                reconnectPending = false;
            } else {
                super.bindToService();
            }
        }
    }

    /**
     * Fires when the transition clip ends, and swaps in the loop clip. With looping on, the loop
     * clip does not complete, and loopStarted guards against a second swap.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!loopStarted) {
            videoView.stopPlayback();
            videoView.setVideoURI(loopUri);
            loopStarted = true;
            videoView.start();
            Logger.logInfo("AuthenticationActivity", "Start new URL");
        }
    }

    /**
     * Views, the handler and dialogs are set up only when both permissions are granted. Otherwise
     * the activity hands over to SplashActivityttya and finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash);

        activity = this;

        int readExternalStoragePermission = activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int readPhoneStatePermission = activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);

        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED || readPhoneStatePermission != PackageManager.PERMISSION_GRANTED){
            startActivity(new Intent(this, SplashActivityttya.class));
            finish();
        }else{
            dialogs = DialogManager.getInstance();
            handler = new Handler(Looper.myLooper());
            connectionLostLayout = (RelativeLayout) findViewById(R.id.llConnLost);
            reloadLayout = (RelativeLayout) findViewById(R.id.rlReload);

            rootView = (RelativeLayout) findViewById(R.id.lay_root_view);
            reloadLayout.setOnClickListener(this);
            connectivityLayout = (LinearLayout) findViewById(R.id.llConncetivity);
            connectionMessage = (TextView) findViewById(R.id.tvConnectivityMsg);

            needHelpLayout = (LinearLayout) findViewById(R.id.llNeedHelp);
            needHelpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpFragment();
                }
            });
            connectionErrorLayout = (RelativeLayout) findViewById(R.id.rlConnError);
            // An empty listener still makes the error view clickable, so taps on it do not reach
            // the views beneath.
            connectionErrorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            errorMessage = (TextView) findViewById(R.id.tvErrorMsg);

            termsLayout = (LinearLayout) findViewById(R.id.llTermsAndCondition);
            animationLayout = (RelativeLayout) findViewById(R.id.video_animation);
            acceptButton = (Button) findViewById(R.id.tvAccept);
            viewTermsButton = (Button) findViewById(R.id.tvView);
            videoView = (VideoView) findViewById(R.id.videoView);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            // setAudioFocusRequest exists from API 26. AUDIOFOCUS_NONE keeps video playback from
            // requesting audio focus, so other audio is not interrupted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }

            prepareVideoUris();
            // Only the URI is set here; playback begins in onPostResume.
            videoView.setVideoURI(transitionUri);


            hideSystemUi();


            viewTermsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animationLayout.setVisibility(View.GONE);
                    TermsFragment terms = new TermsFragment();
                    terms.configure(true, AuthenticationActivity.this);
                    android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.flSpaceForHelpFragment, terms);
                    ft.addToBackStack("TermsAndConditionFragment");
                    ft.commit();
                }
            });

        /*accept the terms and conditions and start connecting */
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    termsLayout.setVisibility(View.GONE);
                    saveTermsAccepted();
                    startConnection();
                }
            });
            ActionBarController.setStatusBarColor(this, R.color.bg_app_theme);
            AdobeTracker.trackPageView("splash_screen", "audio_connection", "launch");
            // Posted so the check runs after onCreate returns. If the terms were accepted earlier,
            // the connection starts at once; otherwise the terms and help views are shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    boolean termsAccepted = PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .getBoolean("IsTermsAndConditionAccepted", false);
                    if (termsAccepted) {
                        startConnection();
                    } else {
                        needHelpLayout.setVisibility(View.VISIBLE);
                        termsLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdobeTracker.stopLifecycle(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, so the video restarts or continues whenever the screen comes back.
        videoView.start();
    }

    /**
     * Only the loop clip is set to loop. The transition clip must end so that onCompletion can
     * swap clips.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null && loopStarted) {
            mp.setLooping(true);
            Logger.logInfo("AuthenticationActivity", "Loop true");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();

        AdobeTracker.startLifecycle(this);

    }

    /**
     * Called on the worker thread started in startConnection.
     */
    protected void initDevice() {
        ensureDeviceId();
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Same effect as the accept button. startConnection hides termsLayout itself.
     */
    @Override
    public void onAccept() {
        saveTermsAccepted();
        startConnection();
    }

    /**
     * Sets the themed status-bar colour again when the terms fragment reports back.
     */
    @Override
    public void onBack() {
        ActionBarController.setStatusBarColor(this, R.color.bg_app_theme);
    }

    /**
     * Receives the set of found devices that showDevices forwards.
     */
    interface ResultListener {

        void onResult(Set<String> devices);
    }

}
