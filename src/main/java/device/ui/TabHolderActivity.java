/*
 * Hosts the main tabbed screen: a ViewPager of social playlist, audio, climate and, when feature
 * 64 is listed, navigation pages under a TabLayout, plus overlay containers for sub-screens, a
 * persistent mini music player and connection-status overlays. Connection and feature callbacks
 * from the service-locator managers feed a list of status codes (pendingActions);
 * handlePendingActions sorts it, shows the lowest code's message and reports to registered
 * StateListener observers. Selecting the audio or climate tab requests feature 33 or 16 from the
 * connection monitor and marks it pending until onPairChanged answers, while unselecting or
 * pausing sends a remove. Sub-screens are opened by committing a fragment at once and revealing
 * its container after a short delay; goBack, hideViewLayout and showMusicPlayer close them and
 * bring back the pager and mini player. onCreate must call setAvailableFeatures before
 * setupViewPager and setupTabs, because both read featureSet.
 */
package device.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.UpnpPrefs;

import app.analytics.AdobeTracker;
import app.analytics.ConnectionEvents;
import app.remote.AppServiceLocator;
import app.remote.IntentActions;
import app.remote.SongPreferences;
import app.audio.BullymodeManager;
import app.audio.AudioManager;
import app.audio.ManagementManager;
import app.audio.ConnectivityManager;
import app.listeners.BullymodeStateListener;
import app.listeners.BullymodeUpdater;
import app.listeners.ConfigListener;
import app.listeners.FlagListener;

import metadata.Artist;
import metadata.Playlist;
import metadata.Song;

import data.model2.TextPair;
import data.prefs.FirstRunPrefs;

import hmi.hvac.AutoModeListener;
import hmi.hvac.ClimateDashboardFragment;
import hmi.hvac.HvacControlFragment;
import hmi.hvac.Refreshable;
import hmi.socialplaylist.ActionListener;
import hmi.socialplaylist.LoadPlaylistTask;
import hmi.socialplaylist.PlaylistCallback;

import hmi.audio.BrowseFragment;
import hmi.audio.MusicPlayerFragment;
import hmi.audio.PlaybackListener;
import hmi.audio.TextListener;
import hmi.audio.Dismissable;

import hmi.navigation.BackStackListener;
import hmi.navigation.Cancelable;
import hmi.navigation.CurrentRouteNaviFragment;
import hmi.navigation.AddressSearchFragment;
import hmi.navigation.FavoritesFragment;
import hmi.navigation.LoadCallback;
import hmi.navigation.NaviBrowseFragment;
import hmi.navigation.NaviDestinationFragment;
import hmi.navigation.NaviFreeTextResultFragment;
import hmi.navigation.NicknameFragment;

import device.ui.TermsListener;

import utils.CommonUtils;
import utils.DialogManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabHolderActivity extends AbstractHondaRemoteActivity implements TabLayout.OnTabSelectedListener, OnClickListener, BullymodeStateListener, BullymodeUpdater, ConfigListener, FlagListener, BullymodeManager.StateCallback, Dismissable, PlaylistCallback, TermsListener
{

    private static final String TAG = TabHolderActivity.class.getName();
    /**
     * Static, so other classes can read it without a reference to the activity; in this class only
     * toggleEditMode changes it.
     */
    public static boolean editMode = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View musicView;
    /**
     * Index of the tab last passed to onTabSelected; isFeatureMapped and hideViewLayout read it to
     * decide feature mapping and which mini-player animation to play.
     */
    private int selectedTab;
    /**
     * Index of the tab last passed to onTabUnselected; trackScreen uses it as the analytics
     * channel of the page being left.
     */
    private int previousTab;
    private RelativeLayout backLayout;
    private FrameLayout messageContainer;
    private TextView connectionMessage;
    /**
     * Set to 0 by updateConnectionState(false) and to 1 by updateConnectionState(true);
     * handleConnectionState switches on it to show or hide the timed-out message.
     */
    private int connectionState;
    private View socialPlaylistSubContainer;
    private View naviSubContainer;
    private TextView editDoneButton;
    private ProgressBar loadingBar;
    /**
     * Set true when binding is restarted (retry tap or showWifiDisconnected) and cleared by
     * showFeatures; onServiceBound only acts while it is true.
     */
    private boolean reconnecting;
    private DialogManager dialogManager3;
    /**
     * Registered in onResume and unregistered in onPause. Enabled swaps the connection message for
     * the reconnection progress layout; disabled stops the remote service and shows the message
     * instead. Any other wifi state (enabling, disabling, unknown) returns early and leaves every
     * layout untouched.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to WIFI_STATE_UNKNOWN, which falls through to the early
            // return below.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                connectionMsgLayout.setVisibility(View.GONE);
                reconnectionProgressLayout.setVisibility(View.VISIBLE);
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                stopRemoteService();
                connectionMsgLayout.setVisibility(View.VISIBLE);
                reconnectionProgressLayout.setVisibility(View.GONE);
            } else {
                // Returning here also skips hiding reconnectionLayout, so only the two handled
                // states change it.
                return;
            }
            // Shared by both handled states: the retry prompt is hidden whether wifi came back or
            // went away.
            reconnectionLayout.setVisibility(View.GONE);
        }
    };
    private View currentRouteView;
    /**
     * Holds the result of registering wifiReceiver; onPause unregisters only when this is non-null
     * and then clears it, so one resume is matched by at most one unregister.
     */
    private Intent wifiState;
    /**
     * Feature id to on/off as reported through onFlagChanged; its size counts how many distinct
     * features have reported so far, which both onFlagChanged and updateFeatureOverlay compare
     * against.
     */
    private HashMap<Integer, Boolean> featureStatus;
    /**
     * Starts as the map passed in the "MAP" intent extra and is overwritten per feature by
     * onFlagChanged; requestFeatureDelayed reads it before requesting audio or climate.
     */
    private HashMap<Integer, Boolean> availableFeatures;
    private LinearLayout helpLayout;
    private View musicPlayer;
    private AudioManager routeController;
    /**
     * Registered with receiverFilter in onResume. A disconnect dismisses every managed dialog; an
     * add-song request reuses one lazily built dialog and only shows it when it is not already on
     * screen, so repeated broadcasts do not stack dialogs.
     */
    private final transient BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(IntentActions.IVI_DISCONNECTED_ACTION))
            {
                dialogManager3.dismissAll();
            }else
            if(intent.getAction().equals(IntentActions.ASK_TO_ADD_SONG_ACTION))
            {
                // Created on the first request only and kept in dialog2 for later broadcasts.
                if(dialog2 == null)
                    dialog2 = dialogManager3.createDialog(TabHolderActivity.this.context);
                if(!dialog2.getDialog().isShowing())
                    showAddSongDialog();
            }

        }
    };
    /**
     * Climate auto-mode widgets; notifyHvacEnabled(false) is sent to all of them whenever a tab is
     * selected or reselected.
     */
    private Set<AutoModeListener> hvacSettingListeners;
    /**
     * Climate pages to refresh whenever an overlay closes through a tab touch, an hvac back pop,
     * showMusicPlayer or showFeatures.
     */
    private final transient Set<Refreshable> hvacListeners = new HashSet<>();
    private hmi.audio.Refreshable musicListener;
    /**
     * Number of features in the "MAP" extra; onFlagChanged waits until featureStatus holds this
     * many ids before it notifies observers.
     */
    private int featureCount;
    private ToggleListener featureListener;
    /**
     * Feature currently requested from the connection monitor: 33 for audio, 16 for climate, 0
     * when another tab is shown. sendFeatureCommand stores only 33 or 16, and onTabSelected resets
     * it to 0 for tabs other than 1 and 2.
     */
    private int currentFeature;
    private PlaybackListener navigationListener;
    private hmi.navigation.Refreshable playlistCallback;
    /**
     * Page listeners that notifyPagesEnabled tells about a feature becoming active or inactive
     * after onPairChanged.
     */
    private final transient Set<VisibilityListener> pageSet;
    private ActionListener socialPlaylistView;
    /**
     * True between onResume and onPause; onVehicleFound and onServiceBound use it to choose
     * between carrying on the reconnect and treating the remote as disconnected.
     */
    private transient boolean resumed;
    private TextListener hvacListener;
    /**
     * Shared by every instance; it matches both actions that connectionReceiver handles.
     */
    private static final IntentFilter receiverFilter;
    static {
        receiverFilter = new IntentFilter(IntentActions.ASK_TO_ADD_SONG_ACTION);
        receiverFilter.addAction(IntentActions.IVI_DISCONNECTED_ACTION);
    }
    /**
     * Built once by connectionReceiver and reused by showAddSongDialog, which needs it to be
     * non-null.
     */
    private transient DialogManager.DialogBuilder dialog2;
    /**
     * StateListener observers told about connection changes: onStateChangedByFlag from
     * handlePendingActions, timed out, reconnecting, link lost, device deleted and per-feature
     * index changes.
     */
    private final transient Set<StateListener> observers = new HashSet<>();
    private Set<Cancelable> routeListeners;
    private final transient Set<BackStackListener> backStackListeners = new HashSet<>();
    /**
     * Current connection condition; isConnectionReady treats STATE_NONE, CONNECTED_OVER_BT and
     * CAR_MOVING as usable.
     */
    private StateEvent state;
    private RelativeLayout reconnectionLayout;
    private RelativeLayout reconnectionProgressLayout;
    private RelativeLayout connectionMsgLayout;
    private RelativeLayout wifiOffLayout;
    private LoadCallback editController;
    private FrameLayout helpContainer;
    private RelativeLayout retryLayout;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, VisibilityListener> pages;
    /**
     * Status codes waiting to be shown (meanings at handlePendingActions). Every method that adds
     * a code first checks contains, so each code appears at most once.
     */
    private final ArrayList<Integer> pendingActions;
    /**
     * Set only when feature 64 adds the navigation tab; otherwise it stays null and is never
     * touched.
     */
    private transient View naviTab;
    /**
     * Set form of the launch feature array, used for quick membership checks such as whether
     * feature 64 adds the navigation tab.
     */
    private Set<Integer> featureSet;
    /**
     * List form of the same launch feature array, keeping its order; isFeatureMapped searches it.
     */
    private ArrayList<Integer> featureList;
    private final String doneLabel = "Done";
    private FirstRunPrefs preferences;
    /**
     * Tab index from the "Position" extra; onTabReselected turns 0 into -1 after its first use so
     * the launch tab is handled once.
     */
    private int position;
    private FrameLayout hvacSubContainer;
    private View subFragContainer;
    /**
     * Set only through onFeatureToggled for feature 5; while true, taps on the mini player are
     * ignored.
     */
    private boolean busy;
    private String vehicleId;
    /**
     * Set once a climate page shows its waiting state and cleared by onPairChanged for feature 16;
     * while set, TabTouchListener swallows every tab touch.
     */
    private boolean climatePending;
    /**
     * Same as climatePending but for audio, feature 33.
     */
    private boolean audioPending;
    /**
     * True between onPause and onResume; showToast builds a toast but does not show it while
     * paused.
     */
    private boolean paused;
    private Toast toast;
    private Context context;
    /**
     * Last value from onEnabledChanged; onItemRemoved only sends feature commands while it is
     * true.
     */
    private boolean connectedOverBt;
    /**
     * Last code from onItemRemoved; onEnabledChanged queues the car-moving code only when it is 0.
     */
    private int statusCode;
    /**
     * Launch flag from the "isDashboardClick" extra; trackScreen uses it once as the channel and
     * then clears it.
     */
    private boolean dashboardClick;
    /**
     * Drawn as the moving tab underline; animateProgress sets its progress and user touches are
     * swallowed in onCreate.
     */
    private SeekBar tabIndicator;

    /**
     * Only non-view state is set up here; views and the intent data are read in onCreate.
     * statusCode starts at 9 rather than 0 so onEnabledChanged cannot queue the car-moving code
     * before onItemRemoved has reported a status.
     */
    public TabHolderActivity()
    {
        pages = new HashMap<>();
        pageSet = new HashSet<>();
        pendingActions = new ArrayList<>();
        routeListeners = new HashSet<>();
        state = StateEvent.STATE_NONE;
        toast = null;
        paused = false;
        busy = false;
        hvacSettingListeners = new HashSet<>();
        statusCode = 9;
        currentFeature = 0;
    }

    @Override
    @SuppressLint(value={"WrongViewCast", "CutPasteId", "UseSparseArrays"})
    protected void onCreate(Bundle savedInstanceState)
    {
        // When the application reports it is not ready, the else branch hands off to the splash
        // screen; everything below, including listener registration, happens only in the ready
        // case.
        if(HondaRemoteApplication.isReady()){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_holder);
            // The first-run flag makes the playlist download run once: it is set to 1 before the
            // task starts, so later launches read 1 and skip it.
            preferences = FirstRunPrefs.getInstance(HondaRemoteApplication.getAppContext());
            int run = preferences.getFirstRunFlag();
            if(run == 0) {
                preferences.setFirstRunFlag(1);
                LoadPlaylistTask downloadTask = new LoadPlaylistTask(this, 1, this);
                downloadTask.execute();
            }
        setImmersiveMode();
            // The mini player fragment is added half a second after layout, outside the back
            // stack; hideViewLayout and showMusicPlayer add a fresh one each time the player is
            // revealed again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
                }
            }, 500);
        backLayout = findViewById(R.id.ivback);
        editDoneButton = findViewById(R.id.edit_done);
        featureStatus = new HashMap<>();
       musicView = findViewById(R.id.music);
       musicPlayer = findViewById(R.id.music_player);
      vehicleId = UpnpPrefs.getDeviceId(this);

        subFragContainer = findViewById(R.id.sub_frag_container);
        socialPlaylistSubContainer = findViewById(R.id.lay_sub_container_sp);
        naviSubContainer = findViewById(R.id.lay_sub_container_navi);
        viewPager = findViewById(R.id.viewpager);
        helpLayout = findViewById(R.id.llHelp);
        currentRouteView = findViewById(R.id.current_route);
        wifiOffLayout = findViewById(R.id.lay_wifi_off);
        reconnectionLayout = findViewById(R.id.rlReconnection);
        reconnectionProgressLayout = findViewById(R.id.rlReconnectionProgress);
        connectionMsgLayout = findViewById(R.id.rlConnectionMsg);
        helpContainer = findViewById(R.id.flSpaceForHelpFragment);
        retryLayout = findViewById(R.id.rlRetryReconnection);
        hvacSubContainer = findViewById(R.id.lay_hvac_sub_frag);
	    // The extras must carry the feature int array; if it is missing, setAvailableFeatures
	    // reads the length of a null array and throws.
	    Bundle thisExtra = getIntent().getExtras();
        assert thisExtra != null;
        // Has to run before setupViewPager and setupTabs, which both read featureSet to decide
        // whether the navigation page and tab exist.
        setAvailableFeatures(thisExtra.getIntArray("MSG_UPDATE_AVAILABLE_FEATURES"));
	    setupViewPager(viewPager);
	    setupTabs(findViewById(R.id.tab_layout));
        tabIndicator = findViewById(R.id.tab_indicator);

      // Returning true consumes every touch, so the user cannot drag the indicator; it only moves
      // through animateProgress.
      tabIndicator.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
	      position = getIntent().getIntExtra("Position", 0);
       // Read once by trackScreen so the first page view after a dashboard launch reports the
       // dashboard as its channel.
       dashboardClick = getIntent().getBooleanExtra("isDashboardClick",false);

        // featureCount is how many feature reports onFlagChanged waits for before
        // notifying observers. A missing MAP extra throws here.
        availableFeatures = (HashMap) getIntent().getSerializableExtra("MAP");
        // Example: a MAP extra with four entries sets featureCount to 4, so observers hear nothing
        // from onFlagChanged until four distinct feature ids have reported.
        featureCount = availableFeatures.size();

       // setupWithViewPager has already selected tab 0 before this activity became a tab listener,
       // so select() here reaches onTabReselected, which runs onTabSelected once because position
       // is still 0.
       if(position == 0)
        {
               //the Social Playlist page is viewed by default on app open
                tabLayout.getTabAt(0).select();
        }else
       {
            //selected the tab based on the position
           viewPager.setCurrentItem(position);
       }

        messageContainer = findViewById(R.id.lay_event_handler);
        context = this;
        connectionMessage = (TextView) findViewById(R.id.tv_connection_msg);
        dialogManager3 = DialogManager.getInstance();
        loadingBar = (ProgressBar) findViewById(R.id.accessConn);
        // Registers this activity with the managers and asks the connection monitor for its
        // current state, so status callbacks can start arriving.
        setupDataListeners();
        super.bindToService();
        // A retry tap restarts binding and sets reconnecting so onServiceBound proceeds.
        retryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnectionLayout.setVisibility(View.VISIBLE);
                reconnectionProgressLayout.setVisibility(View.GONE);
                bindToService();
                reconnecting = true;
            }
        });
        // Code 0 keeps the initialising message up until onRefresh removes it.
        if (!pendingActions.contains(0)) {
            pendingActions.add(0);
        }
        // Source 8 marks the call from onCreate; with code 0 present and lowest, this shows the
        // initialising message and tells observers the connection is not ready.
        handlePendingActions(pendingActions, 8);
	    setupClickListeners();
        // Fragments that registered through addBackStackListener are told of every back stack
        // change.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                for (BackStackListener l : backStackListeners)
                    l.onBackStackChanged();
            }
        });
        }else {
            // Saved state is dropped with null since the activity finishes at once after starting
            // the splash screen; onDestroy still runs and checks readiness again before touching
            // listeners.
            super.onCreate(null);
            startActivity(new Intent(this, SplashActivityttya.class));
            finish();
        }

    }

    // Immersive full-screen mode
    public void setImmersiveMode(){
        ((RelativeLayout)findViewById(R.id.container)).setSystemUiVisibility(4871);
    }

    /**
     * Wires the back arrow to goBack, the edit/done label to toggleEditMode, the help entry to
     * showHelp and the mini player to openMusic.
     */
    private void setupClickListeners() {
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        editDoneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        helpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        musicPlayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A busy report for feature 5 from onFeatureToggled blocks opening the full player
                // until a later report clears it.
                if(busy){
                    return;
                }
                openMusic(false, null);
            }
        });
    }

    /**
     * The help fragment goes on the back stack under "HelpFragment"; the last branch of goBack
     * pops it while helpContainer is visible.
     */
    private void showHelp() {
        helpContainer.setVisibility(View.VISIBLE);
        HelpFragment mFragment = new HelpFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.flSpaceForHelpFragment, mFragment);
        beginTransaction.addToBackStack("HelpFragment");
        beginTransaction.commit();
        super.dismissDialog();

    }

    /**
     * Registers with the navigation and radio controllers and the connection monitor, which holds
     * the updater and state listener only through weak references. It runs in onCreate and again
     * from showFeatures after a reconnect; onDestroy removes the flag listener and the two
     * controller listeners. startMonitoring comes before requestState so the requested state is
     * delivered to the listeners just set.
     */
    private void setupDataListeners()
    {
	    ManagementManager managementManager = AppServiceLocator.getInstance().getNavigationController();
	    managementManager.addListener(this);
        AppServiceLocator.getInstance().getRadioController().addListener(this);
        BullymodeManager connectionManager = AppServiceLocator.getInstance().getConnectionMonitor();
        connectionManager.setUpdater(new WeakReference<BullymodeUpdater>(this));
        connectionManager.setListener(new WeakReference<BullymodeStateListener>(this));
        connectionManager.addCallback(this);
        connectionManager.addFlagListener(this);
        connectionManager.startMonitoring();
        connectionManager.requestState();
        routeController = AppServiceLocator.getInstance().getNotificationController();
    }



    /**
     * Code 0 shows the timed-out message, sets KILL_SWITCH, closes dialogs and tells observers;
     * code 1 hides the message and returns to STATE_NONE. Either way updateFeatureOverlay runs
     * afterwards.
     */
    private void handleConnectionState()
    {
        switch (connectionState)
        {
            case 0:
                // Closes any open overlay first so the timed-out message sits over the main pager.
                showMusicPlayer();
                setState(StateEvent.KILL_SWITCH);
                dialogManager3.dismissAll();
                connectionState = 0;
               messageContainer.setVisibility(View.VISIBLE);
                connectionMessage.setText(getResources().getString(R.string.connection_timed_out));
                for (StateListener o : observers) {
                    o.onConnectionTimedOut();
                }
                break;
            case 1:
                messageContainer.setVisibility(View.GONE);
                setState(StateEvent.STATE_NONE);
                connectionState = 1;
                break;
            default:
                break;
        }
        updateFeatureOverlay();
    }


    /**
     * Acts only when exactly five feature ids have reported through onFlagChanged; each observer
     * then gets index 0 with false.
     */
    private void updateFeatureOverlay() {
        if(featureStatus.size() == 5) {
            for (StateListener o : observers) {

                o.onStateChangedByIndex(0, false);
            }
        }
    }


    /**
     * Shown for code 2: moves state to CAR_MOVING, which isConnectionReady still accepts, shows
     * the message and records the event for analytics.
     */
    private void showCarMoving()
    {
        showMusicPlayer();
        setState(StateEvent.CAR_MOVING);
        if(messageContainer.getVisibility() != View.VISIBLE){
            messageContainer.setVisibility(View.VISIBLE);
        }
	    connectionMessage.setText(getResources().getString(R.string.vehicle_connected_over_hfp));
	    ConnectionEvents.trackDriverDeviceError();
    }

    /**
     * dialog2 must already exist (connectionReceiver creates it). Other dialogs are dismissed
     * before this one is shown so it is the only one on screen; its OK button dismisses it by id
     * and reapplies the immersive flags.
     */
    private void showAddSongDialog()
    {
        final int dialogId = dialogManager3.addDialog(dialog2);
        dialog2.setMessage(context.getResources().getString(R.string.ask_to_add_song));
        dialog2.setDividerColor(context.getResources().getColor(R.color.divider_vehicle_list));
        dialog2.setMessageColor(context.getResources().getColor(R.color.black));
        dialog2.showLoadingIcon();
        dialog2.setPositiveButton(context.getResources().getString(R.string.ok_btn), new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    dialogManager3.dismissDialog(dialogId);
                    setImmersiveMode();
                }
            });
        dialogManager3.dismissAll();
        dialogManager3.showDialog(dialogId);
    }

    /**
     * Binding restarts immediately, and reconnecting lets onServiceBound carry the reconnect
     * on.
     */
    private void showWifiDisconnected()
    {
        // Open dialogs are closed first so the wifi-off layout is not covered.
        if (dialogManager3 != null && dialogManager3.hasDialogs()) {
            dialogManager3.dismissAll();
        }
        // The old service connection is stopped before binding again; onServiceBound then sees
        // reconnecting set.
        stopRemoteService();
        wifiOffLayout.setVisibility(View.VISIBLE);
        reconnectionLayout.setVisibility(View.VISIBLE);
        bindToService();
        reconnecting = true;
        reconnectionProgressLayout.setVisibility(View.GONE);
        // The status message is hidden because the wifi-off and reconnection layouts take its
        // place.
        messageContainer.setVisibility(View.GONE);
        for (StateListener o : observers) {
            o.onReconnecting();
        }
    }

    /**
     * Shown for code 4: stops the service, tells observers the link is lost and shows the wifi-off
     * layout with the connection message, hiding the general status text.
     */
    private void showConnectionLost()
    {
        super.stopRemoteService();
        for (StateListener o : observers) {
            o.onLinkLost();
        }
        wifiOffLayout.setVisibility(View.VISIBLE);
        connectionMsgLayout.setVisibility(View.VISIBLE);
        messageContainer.setVisibility(View.GONE);
    }

    /**
     * The TabLayout is flipped 180 degrees around the X axis and each tab view is flipped back, so
     * the one-pixel indicator line, drawn at the bottom of a TabLayout, appears at the top while
     * icons and labels stay upright.
     */
    private void setupTabs(TabLayout tabLayout)
    {
        this.tabLayout = tabLayout;
	    this.tabLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
        this.tabLayout.setupWithViewPager(viewPager);
        this.tabLayout.setSelectedTabIndicatorHeight(1);
        this.tabLayout.setRotationX(180);


        // Every tab gets the custom layout; onTabSelected and onTabUnselected later recolour its
        // android.R.id.text1 label.
        for(int i = 0; i < this.tabLayout.getTabCount(); i++)
        {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_bar_layout);
        }
        // Tabs 0 to 2 always exist; tab 3 exists only when setupViewPager added the navigation
        // page for feature 64, so every index-3 access is guarded the same way.
        tabLayout.getTabAt(0).setIcon(R.drawable.social_playlist_tab_selector);
        tabLayout.getTabAt(0).setText(R.string.socialplaylist_tab_label);
        tabLayout.getTabAt(1).setIcon(R.drawable.audio_tab_selector);
        tabLayout.getTabAt(1).setText(R.string.audio_tab_label);
        tabLayout.getTabAt(2).setIcon(R.drawable.comfort_tab_selector);
        tabLayout.getTabAt(2).setText(R.string.climate_text);
        if (featureSet.contains(64))
        {
            this.tabLayout.getTabAt(3).setIcon(R.drawable.navi_tab_selector);
            this.tabLayout.getTabAt(3).setText(R.string.navigation_app);
        }
        // The first child of the TabLayout is the strip holding one view per tab, in tab order.
        LinearLayout tabStrip = (LinearLayout) this.tabLayout.getChildAt(0);
        tabStrip.getChildAt(0).setRotationX(180);
        tabStrip.getChildAt(1).setRotationX(180);
        tabStrip.getChildAt(2).setRotationX(180);
        if (featureSet.contains(64))
        {
            tabStrip.getChildAt(3).setRotationX(180);
        }
        View tab1 = tabStrip.getChildAt(0);
        View tab2 = tabStrip.getChildAt(1);
        View tab3 = tabStrip.getChildAt(2);
        if (featureSet.contains(64))
        {
            naviTab = tabStrip.getChildAt(3);
        }
        // One listener instance serves every tab, so the pending checks and overlay closing are
        // the same whichever tab is touched.
        TabTouchListener listener = new TabTouchListener();
        tab1.setOnTouchListener(listener);
        tab2.setOnTouchListener(listener);
        tab3.setOnTouchListener(listener);
        if (featureSet.contains(64))
            naviTab.setOnTouchListener(listener);
        // Added after setupWithViewPager, so the initial selection is not reported and onCreate
        // triggers it explicitly.
        tabLayout.addOnTabSelectedListener(this);
    }
    /**
     * Closes the first visible overlay, in a fixed order, when a tab is touched. It returns false
     * after closing so the touch still reaches the tab and selection proceeds; the pager behind is
     * revealed by hideViewLayout.
     */
    private class TabTouchListener implements OnTouchListener {
        @Override
	@SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event)
        {
          // Every tab touch is swallowed while an audio or climate request waits for its status,
          // which only onPairChanged clears, so the tab cannot switch mid-request.
          if(audioPending || climatePending)
	   return true;
                // The hvac container is checked first; closing it, or the social playlist
                // container, also refreshes the climate pages.
                if(hvacSubContainer.getVisibility() == View.VISIBLE) {
                    hideViewLayout(hvacSubContainer);
	            for (Refreshable o : hvacListeners) {
		           o.refresh();
	           }
                }
                else if(socialPlaylistSubContainer.getVisibility() == View.VISIBLE) {
                    hideViewLayout(socialPlaylistSubContainer);
	            for (Refreshable o : hvacListeners) {
		           o.refresh();
	           }
                }
                else if(naviSubContainer.getVisibility() == View.VISIBLE)
                    hideViewLayout(naviSubContainer);
                else if(musicView.getVisibility() == View.VISIBLE)
                    hideViewLayout(musicView);
                else if(currentRouteView.getVisibility() == View.VISIBLE)
                    hideViewLayout(currentRouteView);
                else if(subFragContainer.getVisibility() == View.VISIBLE)
                    hideViewLayout(subFragContainer);
                else
                    return false;
                return false;
        }

    }


    /**
     * intenttype 400 uses the music slide-up animation and any other value the standard one.
     * Climate control and full music player fragments replace the container content, others are
     * added on top. Every stacked entry is named "CurrentRoute"; failures are logged and
     * swallowed.
     */
    private void showFragmentWithAnimation(final Fragment fragment, int viewId, final Bundle bundle, final boolean backStack, final int intenttype)
    {
        try
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            if(bundle != null)
                fragment.setArguments(bundle);
            if(intenttype == 400)
                trans.setCustomAnimations(R.anim.slide_view_up_music, 0, 0, R.anim.slide_down);
            else
                trans.setCustomAnimations(R.anim.slide_view_up, 0, 0, R.anim.slide_down);

            if(backStack)
                trans.addToBackStack("CurrentRoute");
            if(fragment instanceof HvacControlFragment || fragment instanceof MusicPlayerFragment)
                trans.replace(viewId, fragment).commit();
            else
                trans.add(viewId, fragment).commit();
        }
        catch(Exception ex)
        {
            Logger.logError(TAG, ex.getMessage());
        }
    }


    /**
     * Same add-or-replace rule as showFragmentSlide, but the slide-up animation is optional and
     * faster; state-loss commits let it run after the activity has saved its state.
     */
    private void showFragmentStacked(final Fragment fragment, int viewId, String tag, Bundle bundle, boolean stacked, boolean anim) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            if (stacked)
                trans.addToBackStack(tag);
            if (bundle != null)
                fragment.setArguments(bundle);
            if(anim)
                trans.setCustomAnimations(R.anim.slide_view_up_fast, 0, 0, R.anim.fragment_vanish);
            if (fragment instanceof HvacControlFragment || fragment instanceof FavoritesFragment || fragment instanceof NicknameFragment)
                trans.replace(viewId, fragment).commitAllowingStateLoss();
            else
                trans.add(viewId, fragment).commitAllowingStateLoss();
        } catch (Exception ex) {
            Logger.logError(TAG, ex.getMessage());
        }
    }

    /**
     * Pages are added in tab order: social playlist 0, audio 1, climate 2 and, with feature 64,
     * navigation 3. The offscreen limit equals the page count minus one (3 of 4 or 2 of 3), so
     * every page stays alive while others are shown.
     */
    private void setupViewPager(ViewPager viewPager)
    {

	    viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left));
        viewPager.setOffscreenPageLimit(featureSet.contains(64) ? 3 : 2);
        FragmentListPagerAdapter2 adapter = new FragmentListPagerAdapter2(getSupportFragmentManager());
        adapter.addFragment(new SocialPlaylistFragment());
        adapter.addFragment(new AudioFragment());
        adapter.addFragment(new ClimateDashboardFragment(featureSet));
        if (featureSet.contains(64))
            adapter.addFragment(new NaviTabFragment());
        viewPager.setAdapter(adapter);
        // Applied after the adapter so page changes, including setCurrentItem from onCreate and
        // openMusic, use the fixed one-second scroll.
        replaceScroller(viewPager);
    }

    // The lowest pending code is shown: 0 initialising, 1 device deleted, 2 car moving,
    // 3 wifi disconnected, 4 connection lost, 5 connection timed out.
    private void handlePendingActions(ArrayList<Integer> pendingActionsList, int sourceType)
    {
        // Observers get false plus sourceType while any code is pending, and true once the list is
        // empty. sourceType only tells which caller ran: 8 onCreate, 5 onRefresh, 7
        // showFeatures, 6 device removed, 4 status code, 3 connection state, 2 connection
        // unavailable, 1 reconnect, 0 connection lost.
        if (!pendingActionsList.isEmpty())
        {
            for (StateListener o : observers)
                o.onStateChangedByFlag(false, sourceType);
            // Sorting makes the lowest code win. Example: [3, 0] becomes [0, 3], so the
            // initialising message shows and the wifi-disconnected screen waits until onRefresh
            // removes code 0.
            Collections.sort(pendingActionsList);
            switch (pendingActionsList.get(0)) {
                case 0:
                    showInitialising();
                    break;
                case 1:
                    showDeviceDeleted();
                    break;
                case 2:
                    showCarMoving();
                    break;
                case 3:
                    showWifiDisconnected();
                    break;
                case 4:
                    showConnectionLost();
                    break;
                case 5:
                    // Code 5 goes through updateConnectionState(false), which sets connectionState
                    // to 0 so handleConnectionState shows the timed-out message.
                    updateConnectionState(false);
                    break;
                default:
                    break;
            }
        } else {
            for (StateListener o : observers)
                o.onStateChangedByFlag(true, sourceType);
            // With nothing pending both the status text and the wifi-off layout are cleared.
            messageContainer.setVisibility(View.GONE);
            wifiOffLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the service, sets DELETE and posts a dialog whose OK button closes the activity. It
     * removes code 1 itself and re-runs handlePendingActions, so the next code shows or the
     * overlays clear; the recursion ends because code 1 is gone.
     */
    private void showDeviceDeleted()
    {
        stopRemoteService();
        setState(StateEvent.DELETE);
        messageContainer.setVisibility(View.GONE);
        wifiOffLayout.setVisibility(View.GONE);
        for (StateListener o : observers)
            o.onDeviceDeleted();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread because callbacks can reach this method from elsewhere;
                // dismissAll first leaves this dialog as the only one visible.
                DialogManager.DialogBuilder dialog = dialogManager3.createDialog(context);
                final int dialogId = dialogManager3.addDialog(dialog);
                dialog.setSingleMessage(context.getResources().getString(R.string.dialog_message_dev_deleted));

                dialog.setPositiveButton(context.getResources().getString(R.string.ok_btn), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogManager3.dismissDialog(dialogId);
                        finish();
                    }
                });
                dialogManager3.dismissAll();
                dialogManager3.showDialog(dialogId);
                AdobeTracker.setConnectionState("Disconnected");
                ConnectionEvents.trackDeviceDeleted();
            }
        });
        if(pendingActions.contains(1))
            pendingActions.remove(Integer.valueOf(1));
        handlePendingActions(pendingActions, 6);
    }

    /**
     * The button label is the state: Edit switches to Done, sets editMode and calls
     * onLoadFinished; Done switches back and calls onLoadFailed; the action-done label only calls
     * onLoadStarted and keeps its text. setEditController must have been called before the button
     * is tapped.
     */
    private void toggleEditMode() {
        String buttonTxt = editDoneButton.getText().toString();
        if (buttonTxt.equalsIgnoreCase(getResources().getString(R.string.edit))) {
            editDoneButton.setText(getResources().getString(R.string.done));
            editMode = true;
            editController.onLoadFinished();
        } else if (buttonTxt.equalsIgnoreCase("Done")) {
            editDoneButton.setText(getResources().getString(R.string.edit));
            editMode = false;
            editController.onLoadFailed();
        } else if (buttonTxt.equalsIgnoreCase(getResources().getString(R.string.action_done))) {
            editController.onLoadStarted();
        }
    }

    /**
     * Shown for code 0; the progress bar stays visible until onRefresh hides it.
     */
    private void showInitialising()
    {
        messageContainer.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        connectionMessage.setText(R.string.intialising_message);
    }

    /**
     * Always uses the slide-up animation. Climate control, favourites and nickname fragments
     * replace the container content, others are added on top; state-loss commits let it run from
     * delayed handlers after state is saved.
     */
    private void showFragmentSlide(final Fragment fragment, int viewId, String tag, Bundle bundle, boolean stacked) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            if (stacked)
                trans.addToBackStack(tag);
            if (bundle != null)
                fragment.setArguments(bundle);
            trans.setCustomAnimations(R.anim.slide_view_up, 0, 0, R.anim.fragment_vanish);
            if (fragment instanceof HvacControlFragment || fragment instanceof FavoritesFragment || fragment instanceof NicknameFragment)
                trans.replace(viewId, fragment).commitAllowingStateLoss();
            else
                trans.add(viewId, fragment).commitAllowingStateLoss();
        } catch (Exception ex) {
            Logger.logError(TAG, ex.getMessage());
        }
    }


    /**
     * Both startScroll overloads pass the fixed 1000 ms, ignoring any duration the caller gives,
     * so every page change animates for one second.
     */
    public class FixedDurationScroller extends Scroller {

        private final int duration = 1000;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form would use the default duration; forwarding to the
            // five-argument form pins it.
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    // Swaps the ViewPager's private scroller (field "mScroller") for one with a fixed duration.
    @SuppressWarnings("rawtypes")
    private void replaceScroller(ViewPager viewPager) {
        try {
            Class viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Scroller activity = this.new FixedDurationScroller(viewPager.getContext());
            // If reflection fails the pager keeps its own scroller and the error is only logged.
            scroller.set(viewPager, activity);
        } catch (Exception e) {
            Log.e("Activity", "error of change scroller ", e);
        }
    }

    /**
     * featureList keeps the launch order and any repeats, while featureSet keeps one entry per id
     * for membership checks.
     */
    private void setAvailableFeatures(int intArray[]) {
        this.featureList = new ArrayList<>(intArray.length);
        this.featureSet = new HashSet<>(intArray.length);
        for (int i:intArray)
        {
            featureList.add(i);
            featureSet.add(i);
        }
    }

    /**
     * The screen and parent names come from the newly selected tab; the channel is the previous
     * tab's screen name, or "audio_connection" once after a dashboard launch. Example: moving from
     * tab 1 to tab 2 reports channel audio_main, screen climate_main, parent climate.
     */
    private void trackScreen(int previousTab, int selectedTab) {
        String screenName = "";
        String parentName = "";
        String channel = "";
        switch (selectedTab) {
            case 0:
                screenName = "socialplaylist_main";
                parentName = "socialplaylist";
                break;
            case 1:
                screenName = "audio_main";
                parentName = "audio";
                break;
            case 2:
                screenName = "climate_main";
                parentName = "climate";
                break;
            case 3:
                screenName = "navi_main";
                parentName = "navi";
                break;
            default:
                break;
        }
        // dashboardClick is cleared here, so only the first page view after launch uses the
        // dashboard channel.
        if (dashboardClick) {
            channel = "audio_connection";
            dashboardClick = false;
        } else {
            switch (previousTab) {
                case 0:
                    channel = "socialplaylist_main";
                    break;
                case 1:
                    channel = "audio_main";
                    break;
                case 2:
                    channel = "climate_main";
                    break;
                case 3:
                    channel = "navi_main";
                    break;
                default:
                    break;
            }
        }
        AdobeTracker.trackPageView(channel, screenName, parentName);
    }

    /**
     * Same as showFragmentSlide except for its smoother slide-up animation; showFragmentWithTag
     * uses it.
     */
    private void showFragmentSmooth(final Fragment fragment, int viewId, String tag, Bundle bundle, boolean stacked) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            if (stacked)
                trans.addToBackStack(tag);
            if (bundle != null)
                fragment.setArguments(bundle);
            trans.setCustomAnimations(R.anim.slide_view_up_smooth, 0, 0, R.anim.fragment_vanish);
            if (fragment instanceof HvacControlFragment || fragment instanceof FavoritesFragment || fragment instanceof NicknameFragment)
                trans.replace(viewId, fragment).commitAllowingStateLoss();
            else
                trans.add(viewId, fragment).commitAllowingStateLoss();
        } catch (Exception ex) {
            Logger.logError(TAG, ex.getMessage());
        }
    }

    /**
     * Moves the indicator to a fixed progress value for the tab, with one set of targets for four
     * tabs and another for three. Example: tab 1 goes to 300 with navigation, 420 without. Tab 3
     * without navigation and any other index do nothing; the move takes 300 ms at a linear rate.
     */
    private void animateProgress(int selectedTab) {
        boolean hasNavi = featureSet.contains(64);
        ObjectAnimator seekBarAnimator;

        switch (selectedTab) {
            case 0:
                seekBarAnimator = ObjectAnimator.ofInt(tabIndicator, "progress", hasNavi ? 75 : 120);
                break;
            case 1:
                seekBarAnimator = ObjectAnimator.ofInt(tabIndicator, "progress", hasNavi ? 300 : 420);
                break;
            case 2:
                seekBarAnimator = ObjectAnimator.ofInt(tabIndicator, "progress", hasNavi ? 500 : 680);
                break;
            case 3:
                if (hasNavi) {
                    seekBarAnimator = ObjectAnimator.ofInt(tabIndicator, "progress", 725);
                    break;
                } else
                    return;
            default:
                return;
        }
        seekBarAnimator.setDuration(300);
        seekBarAnimator.setInterpolator(new LinearInterpolator());
        seekBarAnimator.start();
    }

    /**
     * The explanatory message is set only for the phone-state and storage permissions, the two
     * onRequestPermissionsResult passes in. OK opens the app's settings screen and closes this
     * activity, so the user comes back through a fresh launch.
     */
    private void showPermissionDialog(String permission) {
        String message = "";
        if (permission.equals("android.permission.READ_PHONE_STATE") || permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
            message = getString(R.string.enable_phone_permission);
            ConnectionEvents.trackPhoneStoragePermissionNeeded();
        }
        final DialogManager manager = DialogManager.getInstance();
        DialogManager.DialogBuilder dialog = manager.createDialog(context);
        final int dialogId = manager.addDialog(dialog);
        dialog.setTitle(getResources().getString(R.string.phone_storage_permission_title));
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.ok_btn), new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openAppSettings(context);
                manager.dismissDialog(dialogId);
                finish();
            }
        });
        manager.dismissAll();
        manager.showDialog(dialogId);
    }

    @Override
    public void onBackPressed()
    {
	    // Back goes through goBack, which closes overlays before finishing the activity.
	    goBack();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Checks containers in a fixed priority: social playlist, audio sub-screens, full music
     * player, climate, current route, navigation, then help or finish. Each pops one back stack
     * entry while more than its last page is stacked, and otherwise closes the container, which
     * hideViewLayout follows with a full pop. The count is read once before any pop, since pops
     * run later.
     */
    public void goBack()
    {
	    int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
	    if(socialPlaylistSubContainer.getVisibility() == View.VISIBLE){
            if(backStackCount > 1)
                getSupportFragmentManager().popBackStack();
            else
            {
                // Leaving the last social playlist page also tells its view and clears the peer
                // list on the notification controller.
                socialPlaylistView.onToggle(false);
		        routeController.clearPeers();
                popAllFragments();
                hideViewLayout(socialPlaylistSubContainer);
            }trackSocialPlaylistPage(backStackCount);
        }else
            if(subFragContainer.getVisibility() == View.VISIBLE){
	            // Audio sub-screens have their own rule in handleBackStack.
	            handleBackStack(backStackCount);
            }else if(musicView.getVisibility() == View.VISIBLE)
                hideViewLayout(musicView);
        else if(hvacSubContainer.getVisibility() == View.VISIBLE)
            {
		        handleHvacBack(backStackCount);
	            trackClimatePage(backStackCount);
            }else if(currentRouteView.getVisibility() == View.VISIBLE){
                CommonUtils.hasTelephony(this);
                setImmersiveMode();

                // The current-route container keeps its last page until only one entry remains,
                // then closes.
                if (backStackCount >= 2)
                    getSupportFragmentManager().popBackStack();
                else
                    hideViewLayout(currentRouteView);
            }
            else if(naviSubContainer.getVisibility() == View.VISIBLE){
                // Route listeners are cancelled only when exactly one navigation entry is left,
                // right before the container closes below.
                if(backStackCount == 1) {
                    for (Cancelable l : routeListeners)
                        l.cancel();
                }
                if(backStackCount > 1)
                    getSupportFragmentManager().popBackStack();
                else
                {
                    popAllFragments();
                    hideViewLayout(naviSubContainer);
                }
            }
        else
        {
	        // The help fragment is popped while its container is visible; with no overlay open at
	        // all, Back finishes the activity.
	        if (backStackCount > 0 && helpContainer.getVisibility() != View.GONE) {
		        getSupportFragmentManager().popBackStack();
                }else {
                finish();
            }
        }
    }

	/**
	 * With two or more entries one is popped and the climate pages refreshed; with fewer the whole
	 * climate container closes.
	 */
	private void handleHvacBack(int backStackCount)
	{
        if (backStackCount >= 2)
        {
            getSupportFragmentManager().popBackStack();
		for (Refreshable o : hvacListeners) {
			o.refresh();
		}
        }
        else
            hideViewLayout(hvacSubContainer);
	}

	/**
	 * With one entry left Back does not close the audio sub-screens: it tells navigationListener
	 * to play and reopens the full music player. navigationListener must be set in that case; with
	 * no entries the container closes.
	 */
	private void handleBackStack(int backStackCount)
	{
        if (backStackCount > 1)
            getSupportFragmentManager().popBackStack();
        else if (backStackCount == 1) {
            navigationListener.onPlay();
            openMusic(false, "");
        }
        else
        {
            popAllFragments();
            hideViewLayout(subFragContainer);
        }
	}

	/**
	 * popBackStack only queues a pop, so the count stays the same during the loop and one pop is
	 * queued per entry; three entries queue three pops. IllegalStateException, thrown once state
	 * is saved, is logged.
	 */
	public void popAllFragments()
    {
        try
        {
            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); i++)
                manager.popBackStack();
        }
        catch (IllegalStateException e)
        {
            Logger.logError(TAG, e.getMessage());
        }
    }

    public int getSelectedTab()
    {
        // Reads the TabLayout directly rather than the selectedTab field.
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Clears the back stack, hides the pager and mini player and adds the route fragment with
     * animation type 200, the standard slide-up. The container becomes visible 100 ms later, after
     * the transaction is queued.
     */
    public void showCurrentRoute()
    {
        popAllFragments();
        viewPager.setVisibility(View.GONE);
        showFragmentWithAnimation(new CurrentRouteNaviFragment(), R.id.current_route, null, true, 200);
        musicPlayer.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.view_show));
        musicPlayer.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                currentRouteView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * The climate container is revealed and the other views hidden 300 ms after the fragment
     * commit is queued, letting the slide-up animation start before the view swap.
     */
    public void showFragment(Fragment fragment, String title) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.GONE);
                subFragContainer.setVisibility(View.GONE);
                musicPlayer.setVisibility(View.GONE);
                hvacSubContainer.setVisibility(View.VISIBLE);
                musicView.setVisibility(View.GONE);
                currentRouteView.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
            }
        }, 300);
        showFragmentSlide(fragment, R.id.lay_hvac_sub_frag, title, null, true);
    }

    /**
     * Same view swap as showFragment, but with arguments and the smoother animation.
     */
    public void showFragmentWithTag(Fragment fragment, String title, Bundle bundle) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.GONE);
                subFragContainer.setVisibility(View.GONE);
                musicPlayer.setVisibility(View.GONE);
                hvacSubContainer.setVisibility(View.VISIBLE);
                musicView.setVisibility(View.GONE);
                currentRouteView.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
            }
        }, 300);
        fragment.setArguments(bundle);
        showFragmentSmooth(fragment, R.id.lay_hvac_sub_frag, title, bundle, true);
    }

    /**
     * mode picks the container: "audio", "socialplaylist" or "navigation"; any other value changes
     * only the pager, player and back button. The navigation case leaves the current-route view as
     * it is. resume decides whether the transaction goes on the back stack.
     */
    public void showRoutedFragment(boolean resume, final String mode, int id, final Fragment fragment, String tag, final Bundle bundle)
    {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    viewPager.setVisibility(View.GONE);
                    musicPlayer.setVisibility(View.GONE);
                    musicView.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);
                    switch (mode)
                    {
                        case "audio":
                            socialPlaylistSubContainer.setVisibility(View.GONE);
                            naviSubContainer.setVisibility(View.GONE);
                            subFragContainer.setVisibility(View.VISIBLE);
                            currentRouteView.setVisibility(View.GONE);
                            break;
                        case "socialplaylist":
                            socialPlaylistSubContainer.setVisibility(View.VISIBLE);
                            naviSubContainer.setVisibility(View.GONE);
                            subFragContainer.setVisibility(View.GONE);
			    currentRouteView.setVisibility(View.GONE);
                            break;
                        case "navigation":
                            naviSubContainer.setVisibility(View.VISIBLE);
                            socialPlaylistSubContainer.setVisibility(View.GONE);
                            subFragContainer.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }, 300);
            // Browse, address search, destination and free-text result fragments, and the
            // navibrowse and navicontacts tags, slide in from the right; everything else slides
            // up.
            if ((fragment instanceof BrowseFragment) || (fragment instanceof NaviBrowseFragment)||(fragment instanceof AddressSearchFragment)||(fragment instanceof NaviDestinationFragment)||(fragment instanceof NaviFreeTextResultFragment)||(tag == "navibrowse" )||(tag == "navicontacts"))
            {
                showFragmentRightToLeft(fragment, id, tag, bundle, resume);
            } else {
                showFragmentSlide(fragment, id, tag, bundle, resume);
            }

    }


    /**
     * Always reveals the social playlist container; resume stacks the transaction and animate
     * turns on the fast slide-up.
     */
    public void showFragment(boolean resume, String mode, int id, final Fragment fragment, String tag, final Bundle bundle, boolean animate)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                viewPager.setVisibility(View.GONE);
                musicPlayer.setVisibility(View.GONE);
                musicView.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                socialPlaylistSubContainer.setVisibility(View.VISIBLE);
                naviSubContainer.setVisibility(View.GONE);
                subFragContainer.setVisibility(View.GONE);
                currentRouteView.setVisibility(View.GONE);
            }
        }, 300);
        showFragmentStacked(fragment, id, tag, bundle, resume, animate);
    }

    /**
     * Entries for the navibrowse and navicontacts tags are stacked under the shared name "navi". A
     * browse fragment replaces the container content, others are added on top.
     */
    public void showFragmentRightToLeft(Fragment fragment, int viewId, String tag, Bundle bundle, boolean stacked)
    {

        try
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            if(stacked)
                trans.addToBackStack(tag == "navibrowse" || tag == "navicontacts" ? "navi" : tag);
            if(bundle != null)
                fragment.setArguments(bundle);

            trans.setCustomAnimations(R.anim.right_to_left_duration, 0, 0, R.anim.fragment_vanish);

            if(fragment instanceof BrowseFragment ){
                trans.replace(viewId, fragment).commitAllowingStateLoss();
                }
            else
                trans.add(viewId, fragment).commitAllowingStateLoss();
        }
        catch(Exception ex)
        {
            Logger.logError(TAG, ex.getMessage());
        }
    }

    /**
     * Makes the edit/done button visible as well as relabelling it; toggleEditMode later reads
     * this label to decide what to do.
     */
    public void setEditButtonText(String text)
    {
        editDoneButton.setVisibility(View.VISIBLE);
        editDoneButton.setText(text);
    }
    /**
     * Closes the social playlist screens after an add and tells the view with true, unlike
     * closeFragment, which passes false and clears the peer list.
     */
    public void closeAfterAdd()
    {
        hideViewLayout(socialPlaylistSubContainer);
	socialPlaylistView.onToggle(true);
    }

    // Closes the social playlist screens the way Back does from their last page.
    public void closeFragment()
    {
        socialPlaylistView.onToggle(false);
        routeController.clearPeers();
        hideViewLayout(socialPlaylistSubContainer);
    }

    /**
     * Does nothing unless the audio sub-screens are open; otherwise it clears the back stack,
     * hides them and opens the full music player.
     */
    public void hideSubFragment()
    {
        if (subFragContainer.getVisibility() == View.VISIBLE) {
            popAllFragments();
            subFragContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            subFragContainer.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            openMusic(false, null);
        }
    }


    public void hideCurrentRoute()
    {
        hideViewLayout(currentRouteView);
    }

    @Override
    public void onRefresh() {
        // Code 0 comes out first so the initialising message no longer wins the sort in
        // handlePendingActions.
        if (pendingActions.contains(0))
            pendingActions.remove(0);
        messageContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        // Source 5 marks this caller; the next lowest code now shows, or the overlays clear when
        // nothing is left.
        handlePendingActions(pendingActions, 5);
    }

    /**
     * When the view is visible it is hidden with animation and the pager, back button and a fresh
     * mini player are restored; the back stack is cleared in every case, even when the view was
     * already hidden.
     */
    public void hideViewLayout(View theView)
    {
        if(theView.getVisibility() == View.VISIBLE)
        {
            theView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            theView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            musicPlayer.setVisibility(View.VISIBLE);
            showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
            hvacSubContainer.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            // The count is still the one from before popAllFragments below. With stacked entries
            // and any tab other than audio the player slides up; otherwise it slides down.
            if(getSupportFragmentManager().getBackStackEntryCount() > 0 && selectedTab != 1)
                musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
            else
                musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_music));

        }
        popAllFragments();
    }

    @Override
    protected void showDevices(Set<String> devices) {

    }

    /**
     * Closes only the first visible container, in order: audio sub-screens, climate, full player,
     * social playlist, navigation. Each branch restores the pager, back button and a fresh mini
     * player and refreshes the climate pages; the navigation branch also clears the back stack and
     * hides the current route.
     */
    public void showMusicPlayer()
    {
	 if (subFragContainer.getVisibility() == View.VISIBLE){
            subFragContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            subFragContainer.setVisibility(View.GONE);
            hvacSubContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            musicPlayer.setVisibility(View.VISIBLE);
            showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
            backLayout.setVisibility(View.GONE);
            musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
         for (Refreshable o : hvacListeners) {
             o.refresh();
         }

        }
        else if (hvacSubContainer.getVisibility() == View.VISIBLE){
            hvacSubContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            hvacSubContainer.setVisibility(View.GONE);
            subFragContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            musicPlayer.setVisibility(View.VISIBLE);
            showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
            backLayout.setVisibility(View.GONE);
            musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
		 for (Refreshable o : hvacListeners) {
			 o.refresh();

		 }
        }
        else if(musicView.getVisibility() == View.VISIBLE){
            musicView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            musicView.setVisibility(View.GONE);
            subFragContainer.setVisibility(View.GONE);
            hvacSubContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            musicPlayer.setVisibility(View.VISIBLE);
            showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
            backLayout.setVisibility(View.GONE);
            musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
		 for (Refreshable o : hvacListeners) {
			 o.refresh();

		 }
        }
        else if(socialPlaylistSubContainer.getVisibility() == View.VISIBLE){
            socialPlaylistSubContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            socialPlaylistSubContainer.setVisibility(View.GONE);
            subFragContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            musicPlayer.setVisibility(View.VISIBLE);
            showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
            backLayout.setVisibility(View.GONE);
            musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
		 for (Refreshable o : hvacListeners) {
			 o.refresh();

		 }
        }

        else if(naviSubContainer.getVisibility() == View.VISIBLE){
            naviSubContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_hide));
            naviSubContainer.setVisibility(View.GONE);
            subFragContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            musicPlayer.setVisibility(View.VISIBLE);
            showFragmentSlide(new CurrentMusicFragment(), R.id.music_player, "", null, false);
            backLayout.setVisibility(View.GONE);
            musicPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up_load));
		 for (Refreshable o : hvacListeners) {
			 o.refresh();

		 }
		popAllFragments();
		currentRouteView.setVisibility(View.GONE);
        }

    }
    public StateEvent getState()
    {
        return state;
    }

    @Override
    protected void prepareService() {
    }

	/**
	 * Gives every registered page listener the same active flag; onPairChanged calls it when the
	 * feature answers with status 3 or 2.
	 */
	private void notifyPagesEnabled(boolean enabled)
	{
		for (VisibilityListener l : pageSet)
		{
			l.onActiveChanged(enabled);
		}
	}


    /**
     * Runs when features arrive after a (re)connect. It clears the reconnect state, re-requests
     * the current feature (ignored unless it is 33 or 16), drops codes 3 and 4, registers with the
     * managers again, refreshes pages and closes the audio and climate overlays before
     * re-evaluating with source 7.
     */
    @Override
    protected void showFeatures(int[] features) {
        wifiOffLayout.setVisibility(View.GONE);
        reconnecting = false;
        sendFeatureCommand(currentFeature, 0);
        if (pendingActions.contains(3))
            pendingActions.remove(Integer.valueOf(3));
        if (pendingActions.contains(4))
            pendingActions.remove(Integer.valueOf(4));
        setupDataListeners();
        for (Refreshable o : hvacListeners){
            o.refresh();
        }
        if(playlistCallback != null)
	        playlistCallback.refresh();

        hideViewLayout(subFragContainer);
        hideViewLayout(hvacSubContainer);
        handlePendingActions(pendingActions, 7);
    }

    // Only audio (33) and climate (16) are requested from the connection monitor.
    public void sendFeatureCommand(int featureId, int commandType) {
        // Only audio and climate are sent; any other id leaves currentFeature unchanged.
        // commandType 0 sends the target, 1 adds it and 2 removes it; other values are ignored.
        // Both ids fit in a byte without change.
        if (featureId == 33 || featureId == 16) {
            this.currentFeature = featureId;
            BullymodeManager connectionManager = AppServiceLocator.getInstance().getConnectionMonitor();
            switch (commandType)
            {
                case 0:
                    connectionManager.sendTarget(vehicleId, (byte) featureId);
                    break;

                case 1:
                    connectionManager.sendAddTarget(vehicleId, (byte) featureId);
                    break;

                case 2:
                    connectionManager.sendRemoveTarget(vehicleId, (byte) featureId);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The listener hears every report, but only feature 5 drives busy; a report for any other
     * feature resets it to false.
     */
    public void onFeatureToggled(int featureId, boolean busy) {
        if (featureListener != null) {
            featureListener.onToggled(featureId, busy);
        }
        if (featureId == 5) {
            this.busy = busy;
        } else {
            this.busy = false;
        }
    }

    @Override
    public void onItemAdded(int alertType)
    {
    }

    /**
     * Clears the back stack, moves the pager to the audio page and adds the full player; fromNav
     * passes source in a "SOURCE" argument. The music container appears 300 ms later, and the
     * navigation and music listeners are told when set.
     */
    public void openMusic(boolean fromNav, String source)
    {

        popAllFragments();
        viewPager.setCurrentItem(1);
        Bundle bundle = null;
        if(fromNav)
        {
            bundle = new Bundle();
            bundle.putString("SOURCE", source);
        }
        showFragmentWithAnimation(new MusicPlayerFragment(), R.id.music, bundle, false, 400);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                musicView.setVisibility(View.VISIBLE);
            }
        }, 300);
        if(navigationListener != null)
        {
            navigationListener.onSessionReleased();
        }
        if(musicListener != null)
	        musicListener.refresh2();

    }

    @Override
    public void dismiss() {
        // The full music player closes through the shared overlay teardown, which also restores
        // the mini player.
        hideViewLayout(musicView);
    }

    public void setFeatureListener(ToggleListener toggleListener)
    {
        featureListener = toggleListener;
    }

    public void clearSocialPlaylistView()
    {
        socialPlaylistView = null;
    }

    public void setHvacListener(TextListener callback)
    {
        hvacListener = callback;
    }

    public void setEditController(LoadCallback controller)
    {
        editController = controller;
    }

    /**
     * Sends the peer list through the notification controller and records in song preferences that
     * a song was added.
     */
    public void notifySongAdded() {
        routeController.sendPeerList();
	    SongPreferences.getInstance(this).setSongAdded(true);
    }

    @Override
    public void onFlagChanged(int featureId, boolean on)
    {
        // Both maps store the flag; featureStatus grows by one entry per new feature id, while
        // availableFeatures also keeps launch entries that have not reported yet.
        featureStatus.put(featureId, on);
        availableFeatures.put(featureId, on);
        Log.e("fetures", "Status" + featureId + "," + on + "  " + featureStatus.size());
        // Observers hear nothing until featureStatus reaches featureCount entries; from then on
        // each report is forwarded while the size stays equal. With featureCount 4, the first
        // three distinct ids are silent and the fourth is the first forwarded.
        if (featureStatus.size() == featureCount) {
            for (StateListener o : observers) {
                o.onStateChangedByIndex(featureId, on);
            }
        }
    }

    public HashMap<Integer, Boolean> getFeatureStatus() {
        return featureStatus;
    }

    /**
     * false only marks the timed-out state; true also removes code 5 and re-evaluates pending
     * codes with source 1 before handleConnectionState hides the message.
     */
    private void updateConnectionState(boolean status)
    {
        if(!status)
        {
            connectionState = 0;
        }
        else
        {
            connectionState = 1;
            if(pendingActions.contains(5))
                pendingActions.remove(Integer.valueOf(5));
            handlePendingActions(pendingActions, 1);
        }
        handleConnectionState();
    }

    @Override
    public void onConnectionEstablished() {

    }

    @Override
    public void showStatus(String vehicleId) {

    }

    @Override
    public void onNamedStateChanged(String deviceId, int featureId, boolean active) {
        // Ignores updates for other devices and features with no registered page.
        if (vehicleId.equals(deviceId) && pages != null && pages.get(featureId) != null) {
            pages.get(featureId).onActiveChanged(active);
        }
    }

    @Override
    public void onEnabledChanged(boolean isIaPaired)
    {

        // The flag is stored either way, but state changes only when true. Code 2 is queued only
        // when the last status code was 0 and appears the next time handlePendingActions runs.
        connectedOverBt = isIaPaired;
        if(isIaPaired)
        {
           setState(StateEvent.CONNECTED_OVER_BT);
            if(statusCode == 0 && !pendingActions.contains(2))
                pendingActions.add(2);
        }
    }

    /**
     * Other states such as KILL_SWITCH or DELETE count as not ready.
     */
    public boolean isConnectionReady()
    {
        return getState() == StateEvent.STATE_NONE
                || getState() == StateEvent.CONNECTED_OVER_BT
                || getState() == StateEvent.CAR_MOVING;
    }

    public void addRouteListener(Cancelable routeCallback)
    {
        // Route listeners are cancelled by goBack when the last navigation page is left.
        routeListeners.add(routeCallback);
    }

    public void removeRouteListener(Cancelable routeCallback)
    {
        routeListeners.remove(routeCallback);
    }

    public void addBackStackListener(BackStackListener listener)
    {
        backStackListeners.add(listener);
    }

    public void removeBackStackListener(BackStackListener listener)
    {
        backStackListeners.remove(listener);
    }


    public void addObserver(StateListener stateListener)
    {

        observers.add(stateListener);
    }

    public void removeObserver(StateListener stateListener)
    {
        observers.remove(stateListener);
    }

    public void setState(StateEvent state)
    {
        this.state = state;
    }

    @Override
    public void onSearchTimeout() {

    }

    @Override
    public void onVehicleFound()
    {
        // While resumed, the car-moving code is swapped for the wifi-disconnected code and shown
        // at once; otherwise the remote is treated as disconnected.
        if(resumed){
            if(pendingActions.contains(2))
                pendingActions.remove(Integer.valueOf(2));
            if(!pendingActions.contains(3))
                pendingActions.add(3);
            handlePendingActions(pendingActions, 2);
        }
        else
        {
            onRemoteDisconnected();
        }
    }

    @Override
    public void onSessionEnded() {

    }

    @Override
    public void onWifiDisabled()
    {
        // Code 4 shows the connection-lost screen unless a lower code is also pending; source 0
        // marks this caller.
        if(!pendingActions.contains(4))
            pendingActions.add(4);
        handlePendingActions(pendingActions, 0);
    }

    @Override
    public void onServiceBound() {

        // Binding also happens at startup, so only binds started for a reconnect act here: resumed
        // asks to disconnect, otherwise the remote is treated as disconnected.
        if(reconnecting){
            if(resumed){
                sendRequestDisconnect();
            }
            else
            {
                onRemoteDisconnected();
            }
        }

    }

    @Override
    public void showRetryScreen() {

        // Swaps the retry prompt for the reconnection progress layout.
        reconnectionLayout.setVisibility(View.GONE);
        reconnectionProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompatibilityChecked() {

    }

    @Override
    public void onRemoteDisconnected() {
        // Stops the service and shows the reconnection progress layout in place of the retry
        // prompt.
        stopRemoteService();
        reconnectionLayout.setVisibility(View.GONE);
        reconnectionProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTermsUpdated() {


    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void onSocialListLoaded(List<Playlist> playlists) {


    }

    @Override
    public void onPlaylistLoaded(List<Artist> artists) {

    }

    @Override
    public void onPlaylistItemsLoaded(List<Song> songs) {


    }

    @Override
    public void showWaitingScreen() {


    }

    /**
     * Works on the manager passed in, so callers can target a child fragment manager; the entry is
     * stacked without a name.
     */
    public void replaceFragmentIn(int containerId, Fragment fragment, FragmentManager fm)
    {
        FragmentTransaction trans = fm.beginTransaction();
        trans.addToBackStack((String)null);
        trans.setCustomAnimations(R.anim.slide_view_up, 0, 0, R.anim.slide_down_smooth);
        trans.replace(containerId, fragment).commit();
    }


    @Override
    public void onReset() {
        // Code 1 queues the device-deleted flow, which removes the code itself once shown.
        if (!pendingActions.contains(1))
            pendingActions.add(1);
        handlePendingActions(pendingActions, 6);
    }

    public void setMusicListener(hmi.audio.Refreshable listener) {
        musicListener = listener;
    }

    public void setNavigationListener(PlaybackListener listener) {
        navigationListener = listener;
    }

    public void setPlaylistCallback(hmi.navigation.Refreshable listener) {
        playlistCallback = listener;

    }

    public void addPageListener(VisibilityListener listener)
    {
            pageSet.add(listener);
    }

    public void removePageListener(VisibilityListener listener)
    {
        pageSet.remove(listener);
    }

    public void setSocialPlaylistView(ActionListener callback)
    {
        socialPlaylistView = callback;
    }

    /**
     * One listener per feature id; onPairChanged, onNamedStateChanged and requestFeatureDelayed
     * look pages up by the feature id.
     */
    public void addPage(int pageId, VisibilityListener pageListener) {
        pages.put(pageId, pageListener);
    }

    @Override
    public void onPairChanged(int pageId, int status)
    {
        // Only the page for the feature currently requested is updated: its waiting state ends,
        // status 3 marks it and all page listeners active, status 2 marks them inactive, and any
        // other status only ends the waiting state.
        if(currentFeature == pageId)
        {
            if ((pages != null) && (pages.get(currentFeature) != null))
            {
                pages.get(currentFeature).onVisibleChanged2(false);
                if (status == 3) {
                    pages.get(currentFeature).onActiveChanged(true);
                    notifyPagesEnabled(true);
                }
                else if (status == 2) {
                    pages.get(currentFeature).onActiveChanged(false);
                    notifyPagesEnabled(false);
                }
            }
        }
        // The pending flags are cleared for features 16 and 33 even when they are not the current
        // feature, so TabTouchListener stops swallowing tab touches.
        if (pageId == 16)
            climatePending = false;
        else if (pageId == 33)
            audioPending = false;

    }

    public void onRouteUpdated() {


    }

    @Override
    public void onReset2() {


    }

    @Override
    public void onItemRemoved(int code) {
        // Code 0 while connected over Bluetooth removes the current feature request and queues car
        // moving; any other code re-sends the request when connected over Bluetooth and drops car
        // moving. Both paths re-evaluate with source 4.
        statusCode = code;
        if (code == 0 && connectedOverBt) {
            if (currentFeature != -1)
                sendFeatureCommand(currentFeature, 2);
            if (!pendingActions.contains(2))
                pendingActions.add(2);
        } else {
            if (connectedOverBt)
                sendFeatureCommand(currentFeature, 0);
            if (pendingActions.contains(2))
                pendingActions.remove(Integer.valueOf(2));
            messageContainer.setVisibility(View.GONE);
        }
        handlePendingActions(pendingActions, 4);
    }

    @Override
    public void onRemoved(int event) {

    }

    @Override
    public void onActiveChanged(boolean connected) {
        // A lost connection queues code 5 for the timed-out message; a restored one goes through
        // updateConnectionState(true), which removes it.
        if (!connected) {
            if (!pendingActions.contains(5))
                pendingActions.add(5);
            handlePendingActions(pendingActions, 3);
        } else {
            updateConnectionState(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result other than 0 (PERMISSION_GRANTED) for storage or phone state shows the settings
        // dialog; the loop stops at the first such denial so only one dialog appears.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (result != 0 && permission.equals("android.permission.READ_EXTERNAL_STORAGE")
                    || result != 0 && permission.equals("android.permission.READ_PHONE_STATE")) {
                showPermissionDialog(permission);
                break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
        resumed = true;
        // Wifi state changes are sticky broadcasts, so registering delivers the current state at
        // once and wifiReceiver updates the layouts on every resume.
        wifiState = registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // From API 33 the receiver is registered as not exported; earlier versions require senders
        // to hold the app's own broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectionReceiver, receiverFilter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
        // The feature that was active before the pause is requested again; onPause had sent its
        // removal.
        if(currentFeature != 0)
            sendFeatureCommand(currentFeature, 0);

        setImmersiveMode();
	    sendForegroundState(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;
        resumed = false;
	    // Both receivers registered in onResume are removed here, keeping registration tied to the
	    // resumed period.
	    unregisterReceiver(connectionReceiver);
        if(wifiState != null)
        {
            unregisterReceiver(wifiReceiver);
            wifiState = null;
        }

        // The current feature's removal is sent on pause, matching the re-request in onResume.
        if (currentFeature != -1)
            sendFeatureCommand(currentFeature, 2);

        setImmersiveMode();
        sendForegroundState(false);
    }

    @Override
    protected void onDestroy() {
        // Listener removal and shared cleanup run only in the ready case, mirroring onCreate,
        // where listeners were registered only when ready. The service stop and process-kill flag
        // apply in both cases.
        if (HondaRemoteApplication.isReady()) {
            DialogManager.getInstance().clearInstance();
            HondaRemoteApplication.setAppActive(false);
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            setImmersiveMode();
            ManagementManager navigationController = AppServiceLocator.getInstance().getNavigationController();
            BullymodeManager bullymodeManager = AppServiceLocator.getInstance().getConnectionMonitor();
            ConnectivityManager radioController = AppServiceLocator.getInstance().getRadioController();
            bullymodeManager.removeFlagListener(this);
            navigationController.removeListener(this);
            radioController.removeListener(this);
        }
        super.stopRemoteService();
        super.setKillProcessOnDestroy(true);
        super.onDestroy();
    }

    public void showToast(String message)
    {
        // The previous toast is cancelled first so messages replace each other; while paused the
        // new toast is kept but not shown.
        if(toast != null)
            toast.cancel();
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        if(!paused)
            toast.show();
    }

    /**
     * Maps the selected tab to its feature id when the launch list contains it, else 0, and
     * compares. Example: tab 2 with 16 listed returns true only for 16; with 16 missing it returns
     * true only for 0.
     */
    public boolean isFeatureMapped(int feature) {
        int tabFeature;
        switch (selectedTab) {
            case 0:
                tabFeature = featureList.contains(34) ? 34 : 0;
                break;
            case 1:
                tabFeature = featureList.contains(33) ? 33 : 0;
                break;
            case 2:
                tabFeature = featureList.contains(16) ? 16 : 0;
                break;
            case 3:
                tabFeature = featureList.contains(64) ? 64 : 0;
                break;
            default:
                tabFeature = 0;
                break;
        }
        return tabFeature == feature;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabPosition)
    {
        // position 0 is used only once: it is set to -1 so only the first call for the launch tab
        // runs the selection handler onTabSelected().
        if(position == 0)
        {
            position = -1;
            onTabSelected(tabPosition);
        }
	    // Every reselect disables climate auto-mode widgets and hides the edit button, like a
	    // fresh selection.
	    notifyHvacEnabled(false);
        hideEditButton();


    }
    public void hideEditButton()
    {
        editDoneButton.setVisibility(View.GONE);
    }
    public void showEditButton()
    {
        editDoneButton.setVisibility(View.VISIBLE);
    }
	/**
	 * Tells every registered climate auto-mode widget whether it may be used.
	 */
	public void notifyHvacEnabled(boolean enabled)
	{
		for (AutoModeListener l : hvacSettingListeners)
		{
			l.setEnabled(enabled);
		}
	}
    @Override
    public void onTabUnselected(TabLayout.Tab tabPosition)
    {
        // The leaving tab's label is greyed and faded; previousTab is saved for trackScreen, which
        // runs in onTabSelected afterwards.
        TextView txtView = tabPosition.getCustomView().findViewById(android.R.id.text1);
        txtView.setTextColor(getResources().getColor(R.color.tab_text_unselected));
        txtView.setAlpha(0.46f);
	    previousTab = tabPosition.getPosition();
        int feature;
        // Only the audio and climate tabs hold a feature request, so only they send a removal when
        // left.
        if(previousTab == 2)
            feature = 16;
        else if(previousTab == 1)
            feature = 33;
        else
            return;
        sendFeatureCommand(feature, 2);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tabPosition)
    {
        // Stored for isFeatureMapped and hideViewLayout; the label turns white and opaque, and the
        // indicator animates to the tab.
        selectedTab = tabPosition.getPosition();

        TextView txtView = tabPosition.getCustomView().findViewById(android.R.id.text1);
        txtView.setTextColor(getResources().getColor(R.color.white_color));
        txtView.setAlpha(1.0f);

        animateProgress(selectedTab);

	    // Audio and climate request their feature; any other tab clears currentFeature so onResume
	    // and onPause send nothing.
	    if (selectedTab == 1 || selectedTab == 2)
		    requestFeatureDelayed(selectedTab);
	    else
		    currentFeature = 0;

	    // Only the first visible overlay in this order is closed, with the current route checked
	    // separately below, so the chosen tab's page is not left covered.
	    View temp = musicView.getVisibility() == View.VISIBLE ? musicView : (
			    subFragContainer.getVisibility() == View.VISIBLE ? subFragContainer : (
					    hvacSubContainer.getVisibility() == View.VISIBLE ? hvacSubContainer : (
							    socialPlaylistSubContainer.getVisibility() == View.VISIBLE ? socialPlaylistSubContainer : (
									    naviSubContainer.getVisibility() == View.VISIBLE ? naviSubContainer : null))));

	    if(temp != null)
			hideViewLayout(temp);

	    if(currentRouteView.getVisibility() == View.VISIBLE)
		    hideViewLayout(currentRouteView);

        notifyHvacEnabled(false);

        hideEditButton();
        musicPlayer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

	    // previousTab was set by onTabUnselected for the tab just left.
	    trackScreen(previousTab, selectedTab);
    }
	/**
	 * Uses the name of the back stack entry being left: depth 1 is the add screen, depth 2 a
	 * browse list and depth 3 an artist or playlist song list. Unknown names and other depths
	 * report nothing.
	 */
	private void trackSocialPlaylistPage(int backStackCount) {
        FragmentManager.BackStackEntry nextEntries = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1);
		String screenName = "";
		String parentName = "";
		String channelName = "socialplaylist";
		switch (backStackCount)
		{
			case 1:
				screenName = "socialplaylist_add";
				parentName = "socialplaylist_main";
				break;
			case 2:
				if(nextEntries.getName().equals("SocialPlayListBrowse_Artists"))
				screenName = "socialplaylist_artists";
			else if(nextEntries.getName().equals("SocialPlayListBrowse_Playlists"))
					screenName = "socialplaylist_playlists";
			else if(nextEntries.getName().equals("SocialPlayListBrowse_Songs"))
					screenName = "socialplaylist_songs";
				else
					return;
				parentName = "socialplaylist_add";
				break;
			case 3:
				if(nextEntries.getName().equals("SocialPlayListBrowse_Artist_Song"))
				{
					screenName = "socialplaylist_artists_songs";
					parentName = "socialplaylist_artists";
				}
				else if(nextEntries.getName().equals("SocialPlayListBrowse_Playlist_Song"))
				{
					screenName = "socialplaylists_playlists_songs";
					parentName = "socialplaylist_playlists";
				}
				else
					return;
				break;
			default:
				return;
		}
		AdobeTracker.trackPageView(screenName, parentName, channelName);
	}
	/**
	 * Reports only the hvac and sunshade screens, identified by the name of the entry being left.
	 */
	private void trackClimatePage(int backStackCount) {
        FragmentManager.BackStackEntry nextEntries = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1);
		String screenName = "";
		String parentName = "climate_main";
		String channelName = "climate";
		if(nextEntries.getName().equals("hvac_fragmnet"))
			screenName = "climate_hvac";
		else if(nextEntries.getName().equals("sunshade_fragmnet"))
			screenName = "climate_sunshade";
		else
			return;
		AdobeTracker.trackPageView(screenName, parentName, channelName);
	}
    /**
     * Both cases send the target at once, while the page update is posted with delay 0 so it runs
     * after the current message. The pending flag is set only when a page for the feature is
     * registered, because only onPairChanged clears it. Audio needs feature 33 to be marked
     * available; climate only needs a non-null map.
     */
    private void requestFeatureDelayed(final int tab)
    {
        Handler hand = new Handler();
        Runnable runnable;
        switch (tab) {
            case 1: {
                // Audio is requested only when feature 33 is marked true in availableFeatures; a
                // missing, empty or false entry leaves currentFeature unchanged.
                if (availableFeatures == null || availableFeatures.isEmpty() || !Boolean.TRUE.equals(availableFeatures.get(33)))
                    return;
                currentFeature = 33;
                sendFeatureCommand(33, 0);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if ((pages != null) && (pages.get(currentFeature) != null)) {
                            pages.get(currentFeature).onVisibleChanged2(true);
                            audioPending = true;
                        }
                    }
                };
            }
            break;

            case 2: {
                if (availableFeatures == null)
                    return;
                currentFeature = 16;
                sendFeatureCommand(16, 0);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if ((pages != null) && (pages.get(currentFeature) != null)) {
                            pages.get(currentFeature).onVisibleChanged2(true);
                            climatePending = true;
                        }
                    }
                };
            }
            break;

            default:
                return;
        }
        // A zero delay still queues the page update behind the current message, so it runs after
        // tab selection finishes.
        hand.postDelayed(runnable, 0);
    }

	@Override
    public void onConfigLoaded(HashMap<String, TextPair> networks_list) {

    }

	public void sendHvacCommand(String command)
	{
		// hvacListener must be set through setHvacListener before any command is sent.
		hvacListener.onValueChanged(command);
	}

    @Override
	public void setProgressVisible(boolean status) {

    }

    @Override
    public void onValueChanged(int value) {

    }

    public void addHvacSettingListener(AutoModeListener l) {
	    // Listeners added here receive notifyHvacEnabled on each tab selection and reselection.
	    hvacSettingListeners.add(l);
    }
    public void removeHvacSettingListener(AutoModeListener l)
    {
	    hvacSettingListeners.remove(l);
    }
    public void addHvacListener(Refreshable l) {
        // Listeners added here are refreshed whenever an overlay closes or features arrive after a
        // reconnect.
        hvacListeners.add(l);
}

    public void removeHvacListener(Refreshable l) {
        hvacListeners.remove(l);
}

    // An inactive climate feature also clears the climate sub-screens from the back stack.
    public void handleInactive() {
        hideViewLayout(hvacSubContainer);
    }
}
