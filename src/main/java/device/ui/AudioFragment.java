/*
 * Drives the audio tab: a horizontal menu of audio sources with a hand-positioned scroll
 * indicator, up to four rows of recent sources, and an overlay that shows one blocking message at
 * a time. Data comes from the notification controller subscribed in registerPresenter:
 * onMapChanged refills the source menu, onListChanged rebuilds the recent rows and onDeviceDeleted
 * empties them. Taps on either list ask the host activity to open music. Host events add or remove
 * integer codes 1 to 5 in priorityQueue, and showTopPriority then shows the message of the lowest
 * code or hides the overlay. Views must be bound in onCreateView and onViewCreated before
 * registerPresenter runs, since its callbacks write to them.
 */
package device.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.remote.AppServiceLocator;
import app.listeners.AudioController;
import app.listeners.DataListener;

import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;

import hmi.audio.AudioAppsAdapter;
import hmi.audio.NaviStateHolder;
import hmi.audio.OnItemClickListener;
import hmi.audio.Refreshable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.ServerUtils;

public class AudioFragment extends Fragment implements DataListener, Refreshable, OnItemClickListener, hmi.hvac.Refreshable, StateListener, VisibilityListener {
    private final String TAG = AudioFragment.class.getName();
    private transient DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Replaced as a whole by onListChanged and cleared by onDeviceDeleted; buildRecentList draws
     * at most its first four entries.
     */
    private List<UserProfile> recentApps = new ArrayList<>();
    private LinearLayout layoutFour, layoutEmpty;
    /**
     * Keyed by menu position: onItemClick reads the entry for the tapped adapter position, so a
     * position without a key does nothing.
     */
    private HashMap<Integer, StatusRecord> itemsMenu;
    private RecyclerView audioMenu;
    private AudioAppsAdapter carAudioMenuAdapter;

    private NaviStateHolder naviStateHolder;
    private TextView textMsg, textupMsg;
    private ProgressBar accessConn;

    private AudioController presenter;

    /**
     * Pending overlay codes, each held at most once because every add is guarded by contains.
     * showTopPriority maps them as 1 request feature, 2 feature restricted, 3 one-user message, 4
     * audio off and 5 audio interrupted; the lowest code wins.
     */
    private ArrayList<Integer> priorityQueue = new ArrayList<>();
    private FrameLayout layoutAccess;

    /**
     * While isEngaged is false, the show methods for codes 1 to 4 still set the message text but
     * neither reveal the overlay nor report the code to the activity.
     */
    private boolean isEngaged, isAudioInterupted;
    private TabHolderActivity activity;

    /**
     * Sizes in dp, turned into pixels in onCreateView; being static, they are shared by every
     * instance.
     */
    private static int tileWidthDp = 60, sideSpaceDp = 83;
    private int tileWidth, maxWidth;
    private View scrollProgress;
    /**
     * Despite its name, this is the width in pixels of the scroll indicator view, applied in
     * onViewCreated.
     */
    private double scrollDuration;

    /**
     * Registers with the activity as observer, HVAC listener, page 33 and music listener; onDetach
     * removes the observer and HVAC listener and clears the music listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a TabHolderActivity; any other host makes this cast throw
        // ClassCastException.
        this.activity = (TabHolderActivity) context;
        this.activity.addObserver((StateListener) this);
        this.activity.addHvacListener((hmi.hvac.Refreshable) this);
        this.activity.addPage(33, this);
        // When tab 1 is already selected at attach time, command 33 with argument 0 goes out at
        // once.
        if (this.activity.getSelectedTab() == 1)
            this.activity.sendFeatureCommand(33, 0);
        this.activity.setMusicListener((Refreshable) this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this fragment sets the music listener of its activity, so clearing it drops no
        // other fragment's registration.
        this.activity.removeObserver((StateListener) this);
        this.activity.removeHvacListener((hmi.hvac.Refreshable) this);
        this.activity.setMusicListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lay_audio_fragment, container, false);

        layoutAccess = (FrameLayout) rootView.findViewById(R.id.lay_access_denied);
        accessConn = (ProgressBar) rootView.findViewById(R.id.accessConn);
        textupMsg = (TextView) rootView.findViewById(R.id.tv_up_msg);
        // Example: at a density of 2.0, 60 dp gives a tileWidth of 120 px and 83 dp a side space
        // of 166 px.
        tileWidth = dpToPx(tileWidthDp, getContext());
        int sideSpace = dpToPx(sideSpaceDp, getContext());
        // On a 1080 px screen with density 2.0, maxWidth is 1080 - 166 = 914 px; the adapter
        // receives it in onViewCreated.
        maxWidth = getScreenWidth() - sideSpace;
        scrollProgress = rootView.findViewById(R.id.scroll_progress);

        // For the example above, the indicator width is 914 / 3.2 = 285.6, truncated to 285 px
        // when applied.
        scrollDuration = maxWidth / 3.2;

        isEngaged = true;

        textMsg = (TextView) rootView.findViewById(R.id.tv_msg);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(HondaRemoteApplication.getAppContext()));
        // Recent-source icons show the empty placeholder while loading, for an empty URI and on
        // failure; they skip the memory cache and are downsampled by powers of two.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_empty).showImageForEmptyUri(R.drawable.placeholder_empty).showImageOnFail(R.drawable.placeholder_empty)
                .cacheInMemory(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        return rootView;
    }


    /**
     * Cancels the selection manager's timers and unsubscribes from the controller obtained in
     * registerPresenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ResourceSelectionManager.getInstance().cancelTimers();
        presenter.removeListener(this);
    }

    //Returns the width in pixels of the user's Screen.
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 83 dp at density
     * 2.625 is 217.875, returned as 217.
     */
    public static int dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Removing before adding lets this run again, as filter 7 in onStateChangedByFlag does,
     * without adding the fragment twice.
     */
    private void registerPresenter() {
        AppServiceLocator locator = AppServiceLocator.getInstance();
        presenter = locator.getNotificationController();
        presenter.removeListener(this);
        presenter.addListener(this);
        presenter.load();
        presenter.requestSources();
        presenter.requestEntries();
        presenter.requestVolume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        audioMenu = (RecyclerView) view.findViewById(R.id.menu_audio);
        itemsMenu = new HashMap<>();

        carAudioMenuAdapter = new AudioAppsAdapter(getActivity(), itemsMenu, maxWidth);
        // These params are the same object the scroll listener edits later, so the width set
        // through getLayoutParams here and the margin set there act on one instance.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollProgress.getLayoutParams();
        scrollProgress.getLayoutParams().width = (int) scrollDuration;
        scrollProgress.requestLayout();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        audioMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The offset is multiplied by 100 first, so offset / range is already a
                // percentage, truncated to an int. Example: an offset of 150 px over a range of
                // 600 px gives 15000 / 600 = 25.
                float offset = recyclerView.computeHorizontalScrollOffset() * 100;
                float range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
                double percent = (int) (offset / range);
                // In right-to-left layouts the percentage is mirrored, so 25 becomes 75 and the
                // indicator moves from the opposite side.
                if (ViewCompat.getLayoutDirection(audioMenu) == View.LAYOUT_DIRECTION_RTL)
                    percent = 100 - percent;
                // The indicator travels across the screen width minus its own width minus one
                // tile. With 1080, 285.6 and 120 px, 25 percent gives 674.4 * 25 / 100 = 168.6,
                // set as a start margin of 168 px.
                int progress = (int) ((getScreenWidth() - scrollDuration - tileWidth) * percent / 100);
                params.setMarginStart(progress);
                scrollProgress.setLayoutParams(params);
            }

        });

        audioMenu.setLayoutManager(linearLayoutManager);
        audioMenu.setAdapter(carAudioMenuAdapter);
        carAudioMenuAdapter.setListener(this);

        naviStateHolder = NaviStateHolder.getInstance();
        layoutFour = (LinearLayout) view.findViewById(R.id.outer_boundary);
        layoutEmpty = (LinearLayout) view.findViewById(R.id.empty_outer_boundary);

        // Subscribing last matters: the controller's callbacks write to itemsMenu, the adapter,
        // naviStateHolder and the two recent layouts, which are all set by this point.
        registerPresenter();
    }

    private void buildRecentList() {

        // j is the number of filled rows, min(size, 4), and k the number of blank rows that pad
        // the list to four; k stays 0 once there are four or more apps. Example: 2 apps give j = 2
        // and k = 2.
        int j, k = 0;
        if (recentApps.size() < 4) {
            j = recentApps.size();
            k = 4 - recentApps.size();
        } else
            j = 4;

        // With no apps the old rows are left in place; onListChanged has already hidden layoutFour
        // through updateEmptyState before calling here.
        if (j == 0) {
            return;
        }

        layoutFour.removeAllViews();

        for (int i = 0; i < j; i++) {
            RelativeLayout parentLayout = new RelativeLayout(getActivity());
            LinearLayout.LayoutParams parenLayoutParms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            parentLayout.setLayoutParams(parenLayoutParms);
            ImageView img = new ImageView(getActivity());
            // The generated id lets the title be placed END_OF the icon and lets the separator
            // rule refer to it.
            int id = View.generateViewId();
            img.setId(id);
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.recent_audio_source_image),
                    getResources().getDimensionPixelSize(R.dimen.recent_audio_source_image));
            imageParam.addRule(RelativeLayout.CENTER_VERTICAL);
            // These margins, and those below, are in pixels, not dp.
            imageParam.setMarginStart(55);

            img.setLayoutParams(imageParam);

            UserProfile userProfile = recentApps.get(i);
            final TextView txtTitle = new TextView(getActivity());
            txtTitle.setTextColor(getResources().getColor(R.color.white_color));
            txtTitle.setText(userProfile.getName());

            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            textParam.addRule(RelativeLayout.CENTER_VERTICAL);
            textParam.setMarginStart(45);
            textParam.addRule(RelativeLayout.END_OF, id);
            txtTitle.setLayoutParams(textParam);
            parentLayout.addView(img);
            parentLayout.addView(txtTitle);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile comes from the tag set on the row further down, not from the
                    // loop variable.
                    UserProfile profile = (UserProfile) view.getTag();
                    openRecentSource(profile);
                }
            });

            // Every filled row except the fourth gets a 1 px separator along its bottom; with
            // fewer than four apps, the last filled row still gets one.
            if (i != 3) {
                View outerBoundary = new View(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                outerBoundary.setBackgroundColor(getResources().getColor(R.color.light_gray_color));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, id);
                params.setMarginStart(64);
                params.setMarginEnd(64);
                outerBoundary.setLayoutParams(params);
                parentLayout.addView(outerBoundary);
            }
            parentLayout.setTag(recentApps.get(i));
            // run() is called directly, so the text update and the image request happen on this
            // thread before the row is added.
            new IconLoader(img, txtTitle, userProfile).run();
            layoutFour.addView(parentLayout);
        }

        if (k != 0) {
            for (int i = 0; i < k; i++) {
                RelativeLayout parentLayout = new RelativeLayout(getActivity());
                LinearLayout.LayoutParams parenLayoutParms = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                parentLayout.setLayoutParams(parenLayoutParms);

                layoutFour.addView(parentLayout);
            }
        }
    }

    /**
     * Switches between the empty-state layout and the recent rows by list size alone; it does not
     * touch the rows themselves.
     */
    private void updateEmptyState() {
        if (recentApps.size() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutFour.setVisibility(View.GONE);
        } else {
            layoutFour.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    private void showAudioOff() {
        if (isEngaged) {
            layoutAccess.setVisibility(View.VISIBLE);
            activity.onFeatureToggled(4, true);
        }
        textMsg.setText(getResources().getString(R.string.AudioOff));
        textupMsg.setVisibility(View.GONE);
    }

    private void showAudioInterrupted() {

        // Unlike the other messages, the overlay for code 5 depends on whether feature 33 is
        // mapped, not on isEngaged.
        if (activity.isFeatureMapped(33)) {
            layoutAccess.setVisibility(View.VISIBLE);
            activity.onFeatureToggled(5, true);
        }
        textMsg.setText(getResources().getString(R.string.audio_interupted));
        textupMsg.setVisibility(View.GONE);
    }

    private void showFeatureRestricted() {
        if (isEngaged) {
            layoutAccess.setVisibility(View.VISIBLE);
            activity.onFeatureToggled(2, true);
        }
        textMsg.setText(getResources().getString(R.string.FeatureRestricted));
        textupMsg.setVisibility(View.GONE);
    }

    private void showRequestFeature() {
        if (isEngaged) {
            layoutAccess.setVisibility(View.VISIBLE);
            activity.onFeatureToggled(1, true);
        }
        // Only this message shows the progress spinner; onVisibleChanged2 hides it again when code
        // 1 is removed.
        accessConn.setVisibility(View.VISIBLE);
        textupMsg.setVisibility(View.GONE);
        textMsg.setText(getResources().getString(R.string.Request_Feature));
    }

    /**
     * Unlike the other message methods, this one leaves textupMsg and the spinner as they are.
     */
    private void showOneUserMessage() {
        if (isEngaged) {
            layoutAccess.setVisibility(View.VISIBLE);
            activity.onFeatureToggled(3, true);
        }
        textMsg.setText(getResources().getString(R.string.one_user_message));
    }

    // Shows the message with the lowest value in the queue; hides the overlay when the queue is empty.
    private void showTopPriority() {
        if (!priorityQueue.isEmpty()) {
            // Sorting puts the lowest code first. Example: a queue of [4, 1] becomes [1, 4], and
            // the request-feature message is shown.
            Collections.sort(priorityQueue);
            switch (priorityQueue.get(0)) {
                case 4:
                    showAudioOff();
                    break;
                case 2:
                    showFeatureRestricted();
                    break;
                case 1:
                    showRequestFeature();

                    break;
                case 3:
                    showOneUserMessage();
                    break;
                case 5:
                    showAudioInterrupted();
                    break;
            }
        } else {
            layoutAccess.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCountChanged(int newCount) {

    }

    /**
     * The arguments are not read; the activity's connection flag and its status entry for 33
     * decide. If the connection is ready and that status is false, code 2 is queued and command 33
     * goes out with 2. Otherwise code 2 is dropped, the overlay is hidden and command 33 with 0 is
     * sent when 33 is mapped. showTopPriority then shows any code still queued.
     */
    @Override
    public void onStateChangedByIndex(int index, boolean value) {
        if (activity.isConnectionReady()) {
            if (activity.getFeatureStatus().get(33)) {
                if (priorityQueue.contains(2)) {
                    // Integer.valueOf makes remove drop the element 2; remove(2) with an int would
                    // remove by position instead.
                    priorityQueue.remove(Integer.valueOf(2));
                    activity.onFeatureToggled(2, false);
                }

                this.layoutAccess.setVisibility(View.GONE);
                if (this.activity.isFeatureMapped(33))
                    activity.sendFeatureCommand(33, 0);
                isAudioInterupted = false;
            } else {
                if (!priorityQueue.contains(2))
                    priorityQueue.add(2);
                isAudioInterupted = true;
                activity.sendFeatureCommand(33, 2);
            }
        }else {
            if (priorityQueue.contains(2)) {
                priorityQueue.remove(Integer.valueOf(2));
                activity.onFeatureToggled(2, false);
            }

            this.layoutAccess.setVisibility(View.GONE);
            if (this.activity.isFeatureMapped(33))
                activity.sendFeatureCommand(33, 0);
            isAudioInterupted = false;
        }
        showTopPriority();
    }

    @Override
    public void onTimeChanged(long newUpdate) {

    }

    @Override
    public void onItemClick(View view, int position) {

        StatusRecord statusRecord = itemsMenu.get(position);
        if (statusRecord != null) {
            this.activity.openMusic(true, statusRecord.getName());
        }

    }

    @Override
    public void onItemChanged(StatusRecord statusRecord) {

        // Marks a resource as chosen and selects it by the record's name; on tab 1 with a
        // sub-fragment on the back stack, that sub-fragment is closed.
        ResourceSelectionManager selectionManager = ResourceSelectionManager.getInstance();
        selectionManager.resourceSelected = true;
        selectionManager.selectResource(statusRecord.getName());
        if (getFragmentManager().getBackStackEntryCount() > 0 && this.activity.getSelectedTab() == 1) {
            this.activity.hideSubFragment();
        }

    }

    @Override
    public void onStateChangedByFlag(boolean value, int filter) {
        Logger.logDebug(TAG, "onFragmentPriority " + filter);
        // Filter 7 re-subscribes to the controller; whatever the filter, value then sets
        // engagement.
        switch (filter) {
            case 7:
                registerPresenter();
                break;
        }
        // Becoming engaged re-evaluates the queue so that a pending message appears; disengaging
        // only hides the overlay and keeps the queue.
        if (value) {
            isEngaged = true;
            showTopPriority();
        } else {
            isEngaged = false;
            layoutAccess.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterChanged(VehicleState item) {

    }

    @Override
    public void onSettingsChanged(SensorData filter) {

    }

    @Override
    public void onNamedFlagChanged(String name, boolean value) {

    }

    /**
     * Opens music by the profile's title, whereas onItemClick passes a menu record's name; a null
     * profile does nothing.
     */
    public void openRecentSource(UserProfile profile) {
        if (profile != null) {
            this.activity.openMusic(true, profile.getTitle());
        }

    }

    @Override
    public void onListChanged(List<UserProfile> list) {
        // Copies into the existing list, so recentApps stays the same instance; the empty state is
        // set before the rows are built.
        recentApps.clear();
        recentApps.addAll(list);
        updateEmptyState();
        buildRecentList();
    }

    @Override
    public void onMapChanged(Map<Integer, StatusRecord> items) {
        // Cleared and refilled in place, so the map given to the adapter and to naviStateHolder
        // stays the same object; the adapter is then told its data changed.
        if (itemsMenu.size() > 0)
            itemsMenu.clear();
        naviStateHolder.setItemsById(itemsMenu);
        itemsMenu.putAll(items);
        carAudioMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBatchChanged(List<DeviceInfo> deviceInfos) {

    }

    @Override
    public void onNamedMapChanged(Map<String, NamePair> items) {

    }

    @Override
    public void onActiveChanged(boolean value) {
        // false queues the one-user message, code 3. true drops it, tells the activity and hides
        // the overlay, which showTopPriority re-shows for any other code.
        if (!value) {
            if (!priorityQueue.contains(3))
                priorityQueue.add(3);

        } else {

            if (priorityQueue.contains(3)) {
                priorityQueue.remove(Integer.valueOf(3));
                activity.onFeatureToggled(3, false);
            }
            layoutAccess.setVisibility(View.GONE);
            textupMsg.setVisibility(View.GONE);

        }
        showTopPriority();

    }

    @Override
    public void onSessionStarted() {

    }

    @Override
    public void onSessionStopped() {

    }

    @Override
    public void onBatchAdded(List<DeviceInfo> deviceInfos) {
        Log.e(TAG, "updateQueue");
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onConnectionTimedOut() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onLinkLost() {

    }

    @Override
    public void onDeviceDeleted() {
        // Clears the rows directly, since buildRecentList returns early on an empty list and would
        // leave them.
        recentApps.clear();
        layoutFour.removeAllViews();
        updateEmptyState();
    }

    @Override
    public void onIndexChanged(int value) {
        // With a sub-fragment on the back stack and feature 33 mapped, the music player is shown
        // before the queue is updated.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            if (this.activity.isFeatureMapped(33))
                this.activity.showMusicPlayer();
        }

        // Value 2 queues code 5 (audio interrupted) and 0 queues code 4 (audio off); any other
        // value clears both, notifying the activity for each code removed.
        switch (value) {
            case 2:
                if (!priorityQueue.contains(5))
                    priorityQueue.add(5);
                break;
            case 0:
                if (!priorityQueue.contains(4))
                    priorityQueue.add(4);
                break;
            default:

                if (priorityQueue.contains(4)) {
                    priorityQueue.remove(Integer.valueOf(4));
                    activity.onFeatureToggled(4, false);
                }

                if (priorityQueue.contains(5)) {
                    priorityQueue.remove(Integer.valueOf(5));
                    activity.onFeatureToggled(5, false);
                }

                layoutAccess.setVisibility(View.GONE);

                break;
        }

        showTopPriority();
    }

    @Override
    public void onVisibleChanged2(boolean isVisibleToUser) {
        // Visible queues code 1 (request feature); hidden removes it and hides the spinner and the
        // overlay.
        if (isVisibleToUser) {
            if (!priorityQueue.contains(1))
                priorityQueue.add(1);
            textupMsg.setVisibility(View.GONE);
        } else {

            if (priorityQueue.contains(1)) {
                priorityQueue.remove(Integer.valueOf(1));
                activity.onFeatureToggled(1, false);
            }

            accessConn.setVisibility(View.GONE);
            layoutAccess.setVisibility(View.GONE);
        }

        showTopPriority();

    }

    @Override
    public void refresh() {

    }

    @Override
    public void refresh2() {
        // The Handler binds to the calling thread's Looper and re-evaluates the queue 400 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTopPriority();
            }
        }, 400);
    }

    /**
     * Fills one recent row by setting its title and asking the image loader for the source icon;
     * it holds the row's views only until run finishes.
     */
    class IconLoader implements Runnable {
        private ImageView iconView;
        private TextView nameView;
        private UserProfile menuPack;

        IconLoader(ImageView iconView, TextView nameView, UserProfile menuPack) {
            this.iconView = iconView;
            this.nameView = nameView;
            this.menuPack = menuPack;
        }

        @Override
        public void run() {
            // The profile's title replaces the name that buildRecentList set on this view.
            nameView.setText(menuPack.getTitle());
            nameView.setTextColor(getResources().getColor(R.color.white_color));
            nameView.setText(menuPack.getTitle());
            // The icon URL is built from the server base URL and the profile's name, not its
            // title.
            String url = ServerUtils.getBaseUrl() + ":8082/mnt/utilsfs/kconnect/audioapps/" + menuPack.getName() + ".PNG";
            imageLoader.displayImage(url, iconView, options);
            // References are dropped after the request, so this object no longer keeps the row's
            // views or profile.
            iconView = null;
            nameView = null;
            menuPack = null;
        }
    }

}
