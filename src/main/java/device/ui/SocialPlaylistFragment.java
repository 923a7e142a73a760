/*
 * Shows the shared playlist as a list and lets the user add or remove tracks, using a playlist
 * controller taken from AppServiceLocator. onAttach takes the host TabHolderActivity. onCreateView
 * binds the views and registers with the host and the controller, and onDestroyView removes those
 * registrations. The controller reports back through the DataListener callbacks: onBatchAdded
 * fills tracks and the adapter or switches to the empty state, and other callbacks refresh, show
 * toasts or open dialogs. Dialogs go through the shared DialogManager, and each one calls
 * dismissAll before it is shown. Adding a track first passes a battery optimization check and a
 * 100-track limit.
 */
package device.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;

import app.analytics.AudioEvents;
import app.remote.AppServiceLocator;
import app.remote.SongPreferences;
import app.audio.BullymodeManager;
import app.listeners.AudioController;
import app.listeners.DataListener;
import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.StatusRecord;
import data.model.VehicleState;
import data.model.SensorData;
import data.model.UserProfile;
import hmi.audio.NaviStateHolder;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.UpnpPrefs;
import utils.DialogManager;
import utils.ScreenUtils;
import hmi.hvac.Refreshable;
import hmi.socialplaylist.ActionListener;
import hmi.socialplaylist.SocialPlaylistAddFragment;
import hmi.socialplaylist.SocialPlaylistSongAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callbacks from the playlist controller, the host activity and the song adapter all arrive
 * through the implemented interfaces and meet in the fields below.
 */
public class SocialPlaylistFragment extends Fragment implements DataListener, Refreshable, StateListener, ActionListener {
    private DialogManager dialogManager;
    private SocialPlaylistSongAdapter adapter;
    /**
     * The list that onSelect indexes into; onBatchAdded replaces its contents, and the adapter is
     * built over this same instance.
     */
    private ArrayList<DeviceInfo> tracks = new ArrayList<>();
    private TabHolderActivity tabActivity;
    private DialogManager.DialogBuilder removeTrackDialog;
    private int removeTrackDialogId;
    private Resources resources;
    private Context context;
    private DialogManager.DialogBuilder ignoreBatteryDialog;
    private int ignoreBatteryDialogId;
    private CoordinatorLayout rootLayout;
    private RelativeLayout emptyView;
    /**
     * Sums every vertical delta the list reports. While the sum stays below scrollThreshold (10),
     * a scroll that is not a drag expands the app bar again.
     */
    private int scrollOffset = 0;
    private final int scrollThreshold = 10;
    private AppBarLayout.LayoutParams appBarParams;
    private CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView recyclerView;
    private Button addButton;
    private String userId;
    private FrameLayout accessDeniedLayout;
    /**
     * Set to true when the view is created and afterwards by onStateChangedByFlag; the
     * access-denied overlay is only shown while it is true.
     */
    private boolean isActive;
    private TextView accessDeniedText;
    private View appBarLightView;
    private TextView titleText;
    private AudioController playlistManager;


    /**
     * This method is used to show battery optimization dialog
     */

    private void showBatteryOptimizationDialog() {
        // Each call builds and registers a new dialog and overwrites the stored id, so onResume
        // only looks at the most recent prompt.
        ignoreBatteryDialog = dialogManager.createDialog(context);
        ignoreBatteryDialogId = dialogManager.addDialog(ignoreBatteryDialog);
        ignoreBatteryDialog.setMessage(resources.getString(R.string.ignore_battery_optimizaion));
        // "Continue anyway" closes the prompt and opens the add screen even though battery
        // optimization is still on, hiding the navigation bar again first.
        ignoreBatteryDialog.setPositiveButton(resources.getString(R.string.continue_any_way), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismissDialog(ignoreBatteryDialogId);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                openAddTrack();
            }
        });
        // The settings button leaves the prompt open. onResume closes it and opens the add screen
        // once the app is exempt. A missing settings screen only gets logged.
        ignoreBatteryDialog.setNegativeButton(resources.getString(R.string.goto_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logError("SocialPlaylistTab", e.getMessage());
                }
            }
        });
        // dismissAll runs before showDialog here and in every other dialog method, so a new prompt
        // does not stack on top of an old one.
        dialogManager.dismissAll();
        dialogManager.showDialog(ignoreBatteryDialogId);
    }


    /**
     * This method is used to show remove track dialog
     */

    private void showRemoveTrackDialog(final String trackId, final int pos) {
        // The dialog and its id are stored in fields so that the connection-loss callbacks can
        // close it later.
        removeTrackDialog = dialogManager.createDialog(context);
        removeTrackDialogId = dialogManager.addDialog(removeTrackDialog);
        removeTrackDialog.setTitle(resources.getString(R.string.dialog_title_remove));
        removeTrackDialog.setMessage(resources.getString(R.string.dialog_msg_remove_track));
        // The confirming "yes" sits on the negative button and cancel on the positive one.
        // Confirming removes trackId for this device's userId. An exception is only logged, and by
        // then the dialog is already closed.
        removeTrackDialog.setNegativeButton(resources.getString(R.string.yes_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialogManager.dismissDialog(removeTrackDialogId);
                    tabActivity.setImmersiveMode();
                    playlistManager.deleteFromPlaylist(trackId, userId);
                } catch (Exception e) {
                    Logger.logError("SocialPlaylistTab", e.getMessage());
                }
            }
        });
        removeTrackDialog.setPositiveButton(resources.getString(R.string.cancel_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismissDialog(removeTrackDialogId);
                tabActivity.setImmersiveMode();
            }
        });
        dialogManager.dismissAll();
        dialogManager.showDialog(removeTrackDialogId);
    }


    /**
     * An OK-only dialog. The title is skipped when null, and closing the dialog restores immersive
     * mode.
     */
    private void showMessageDialog(String msg, String title) {
        final DialogManager.DialogBuilder messageDialog = dialogManager.createDialog(context);
        final int dialogId = dialogManager.addDialog(messageDialog);
        if (title != null)
            messageDialog.setTitle(title);
        messageDialog.setMessage(msg);
        messageDialog.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismissDialog(dialogId);
                tabActivity.setImmersiveMode();
            }
        });
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);
    }


    /**
     * Marks a row as selected in the adapter and redraws every row; nothing scrolls. Negative
     * indexes and a missing adapter are ignored.
     */
    private void scrollToTrack(int index) {
        if (adapter != null && index >= 0) {
            adapter.setSelectedPosition(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Per-app battery optimization exemption exists from Android M (API 23). Older devices count
     * as exempt, so they never see the prompt.
     */
    private boolean isBatteryOptimizationIgnored() {
        boolean ignoreBatteryOptimization = false;
        PowerManager packageManager = (PowerManager) HondaRemoteApplication.getAppContext().getSystemService(Context.POWER_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Checking if package already in exception list.
            ignoreBatteryOptimization = packageManager.isIgnoringBatteryOptimizations(context.getPackageName());
        } else {
            ignoreBatteryOptimization = true;
        }
        return ignoreBatteryOptimization;
    }

    /**
     * Reached from the add button, from the "continue anyway" button and from onResume.
     */
    private void openAddTrack() {
        if (playlistManager != null) {
            playlistManager.clearPeers();
        }

        // Caps the playlist at 100 tracks. At a count of 100 or more the add screen never opens,
        // and the count is read after clearPeers.
        if (playlistManager.getCount() >= 100) {
            // Show limit warning
            showMessageDialog(getResources().getString(R.string.add_track_failed), getResources().getString(R.string.socialplaylist_diag_title));
            // Reporting the limit to analytics happens only on the rejected path.
            AudioEvents.trackPlaylistLimit();
        } else {
            tabActivity.showFragment(true, "socialplaylist", R.id.lay_sub_container_sp, new SocialPlaylistAddFragment(), "Browse", null, false);
        }
    }

    /**
     * Also runs again from onStateChangedByFlag for flag 7; removing first keeps this fragment
     * registered once.
     */
    private void initPlaylistManager() {
        this.playlistManager = AppServiceLocator.getInstance().getNotificationController();
        this.playlistManager.removeListener(this);
        this.playlistManager.addListener(this);
        // Registration happens before load and the refresh calls, so any listener notifications
        // they trigger reach this fragment.
        playlistManager.load();
        playlistManager.refresh();
        playlistManager.refreshConnectedBuddies();
    }

    /**
     * An OK-only dialog with a single message. It is opened when onSettingsChanged reports a
     * skipped track.
     */
    private void showPlaybackError() {
        final AudioEvents events = null;
        final DialogManager.DialogBuilder removeTrackDialog = dialogManager.createDialog(getActivity());
        final int removeTrackDialogId = dialogManager.addDialog(removeTrackDialog);
        removeTrackDialog.setSingleMessage(getResources().getString(R.string.playback_error_msg_to_show));
        removeTrackDialog.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabActivity.setImmersiveMode();
                dialogManager.dismissDialog(removeTrackDialogId);
            }
        });
        dialogManager.dismissAll();
        dialogManager.showDialog(removeTrackDialogId);
        events.trackTrackNotPlayed();
    }

    /**
     * Expects removeTrackDialog to exist; every caller checks that it is non-null and showing
     * first.
     */
    private void dismissRemoveTrackDialog() {
        removeTrackDialog.getDialog().dismiss();
    }

    /**
     * Scroll flags 0 pin the collapsing toolbar and turn its title off, so the empty state cannot
     * be scrolled away. The next list scroll sets the flags back to 3.
     */
    private void resetAppBar() {
        appBarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        appBarParams.setScrollFlags(0);
        collapsingToolbar.setLayoutParams(appBarParams);
        collapsingToolbar.setTitleEnabled(false);
        recyclerView.scrollToPosition(0);
    }


    @Override
    public void onCountChanged(int count) {
        // The reported count is used as the row to select. For example, a count of 5 selects
        // position 5.
        scrollToTrack(count);
    }

    @Override
    public void onStateChangedByIndex(int index, boolean status) {
        // The overlay appears only when the connection is ready, feature 34 is reported off and
        // isActive is true. If feature 34 is off but the fragment is inactive, the overlay stays
        // as it was. Every other case hides it.
        if ((tabActivity.isConnectionReady()) && tabActivity.getFeatureStatus().get(34) == false) {
            if (this.isActive == true) {
                accessDeniedLayout.setVisibility(View.VISIBLE);
                accessDeniedText.setText(getResources().getString(R.string.FeatureRestricted));
            }
        } else {
            accessDeniedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeChanged(long time) {
        // This callback has no significance here
    }

    @Override
    public void onItemChanged(StatusRecord status) {
        // Stores the selected status in the shared NaviStateHolder, then redraws every row.
        NaviStateHolder.getInstance().setSelected(status);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterChanged(VehicleState state) {
        // Any filter change simply asks the controller to refresh.
        playlistManager.refresh();

    }


    @Override
    public void onSettingsChanged(SensorData data) {
        if (playlistManager != null)
            playlistManager.refresh();
        // Refreshes first. The playback error is shown only when the label matches the
        // skipped-playback text (ignoring case) and feature 34 or 33 is both mapped in the host
        // and held by the connection monitor.
        if (data.getLabel() != null) {
            if (data.getLabel().equalsIgnoreCase(getResources().getString(R.string.playback_skipped_error_msg))) {
                final BullymodeManager bully = AppServiceLocator.getInstance().getConnectionMonitor();
                if ((tabActivity.isFeatureMapped(34) && bully.hasState(34)) || (tabActivity.isFeatureMapped(33) && bully.hasState(33)))
                    showPlaybackError();
            }
        }
    }

    @Override
    public void onToggle(Boolean add) {
        // Read once and captured by the animator's end listener below.
        final Resources resources = this.getResources();
        if (add) {
            addButton.setBackground(resources.getDrawable(R.drawable.sp_added_song_orange));
        } else {
            addButton.setBackground(resources.getDrawable(R.drawable.added_song_grey));
        }
        // The width animates from the grey icon's intrinsic width to the add icon's over 500 ms,
        // resizing the button on each frame. At the end, the plain add icon replaces the orange or
        // grey background set above.
        ValueAnimator anim = ValueAnimator.ofInt(resources.getDrawable(R.drawable.add_song_grey).getIntrinsicWidth(), resources.getDrawable(R.drawable.add_song).getIntrinsicWidth());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                addButton.getLayoutParams().width = val;
                addButton.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                addButton.setBackground(resources.getDrawable(R.drawable.add_song));
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void onNamedFlagChanged(String name, boolean status) {
        // The deletion toast appears only on tab 0 and only when status is true.
        if (tabActivity.getSelectedTab() == 0 && (status == true)) {
            Toast.makeText(context, getResources().getString(R.string.delete_song_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onListChanged(List<UserProfile> items) {
        // No operation
    }

    @Override
    public void onMapChanged(Map<Integer, StatusRecord> items) {
        // No operation
    }

    @Override
    public void onStateChangedByFlag(boolean status, int flag) {
        // Flag 7 runs the controller setup again. Every flag, 7 included, then stores status in
        // isActive.
        if ((flag == 7)) {
            initPlaylistManager();
        }
        this.isActive = status;
    }


    @Override
    public void onSessionStarted() {
        // A count of zero or less switches to the same empty state that an empty onBatchAdded
        // shows: toolbar reset, empty view, dashboard background.
        if (playlistManager.getCount() <= 0) {
            resetAppBar();
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // Tablet and phone use different backgrounds
            if (ScreenUtils.isTablet(context)) {
                rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_tablet_dashboard));
            } else {
                rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_phone_dashboard));
            }
        }
        // The reset message appears on tab 0 or 1. The stored song-added flag is cleared on every
        // tab.
        if (tabActivity.getSelectedTab() == 0 || tabActivity.getSelectedTab() == 1) {
            showMessageDialog(getActivity().getResources().getString(R.string.playlist_reset_msg), null);
        }
        SongPreferences.getInstance(getContext()).setSongAdded(false);
    }

    @Override
    public void onIndexChanged(int index) {
        // No action
    }

    @Override
    public void onBatchChanged(List<DeviceInfo> items) {
        // No action
    }

    @Override
    public void onNamedMapChanged(Map<String, NamePair> items) {
        // No action
    }


    @Override
    public void onSessionStopped() {
        // The added-song toast appears only on tab 0.
        if (tabActivity.getSelectedTab() == 0) {
            Toast.makeText(context, getString(R.string.song_added_toast_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelect(int index) {
        // Out-of-range indexes are ignored. The track's getVersion value is the id that
        // deleteFromPlaylist later receives.
        if (index < tracks.size() && index >= 0) {
            showRemoveTrackDialog(tracks.get(index).getVersion(), index);
        }
    }

    @Override
    public void onBatchAdded(List<DeviceInfo> items) {
        // A non-empty batch fully replaces tracks, so onSelect positions match the rows handed to
        // the adapter. An empty batch leaves tracks untouched and only shows the empty state.
        if (items.size() > 0) {
            tracks.clear();
            tracks.addAll(items);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setSongs(items);
            adapter.notifyDataSetChanged();
        } else {
            resetAppBar();
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // Tablet and phone use different backgrounds
            if (ScreenUtils.isTablet(context)) {
                rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_tablet_dashboard));
            } else {
                rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_phone_dashboard));
            }
        }
    }

    @Override
    public void onDone() {
        // No action
    }

    @Override
    public void onConnectionTimedOut() {
        // Only the remove-track dialog is closed here; other open dialogs stay. onReconnecting,
        // onLinkLost and onDeviceDeleted do the same.
        if (removeTrackDialog != null && removeTrackDialog.getDialog().isShowing()) {
            dismissRemoveTrackDialog();
        }
    }

    @Override
    public void onReconnecting() {
        if (removeTrackDialog != null && removeTrackDialog.getDialog().isShowing()) {
            dismissRemoveTrackDialog();
        }

    }

    @Override
    public void onLinkLost() {
        if (removeTrackDialog != null && removeTrackDialog.getDialog().isShowing()) {
            dismissRemoveTrackDialog();
        }

    }

    @Override
    public void onDeviceDeleted() {
        if (removeTrackDialog != null && removeTrackDialog.getDialog().isShowing()) {
            dismissRemoveTrackDialog();
        }
    }

    @Override
    public void refresh() {
        // No operation
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a TabHolderActivity, or the cast throws ClassCastException. The context
        // is kept for dialogs, toasts and the battery check.
        super.onAttach(context);
        this.context = context;
        tabActivity = (TabHolderActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_playlist, container, false);
        titleText = view.findViewById(R.id.tvsoc);
        accessDeniedLayout = view.findViewById(R.id.lay_access_denied);
        accessDeniedText = view.findViewById(R.id.tv_msg_sp);
        addButton = view.findViewById(R.id.addButton);
        rootLayout = view.findViewById(R.id.root_social_playlist);
        collapsingToolbar = view.findViewById(R.id.collapseToolbarView);
        emptyView = view.findViewById(R.id.empty_playlist);
        // This device's id from UpnpPrefs, sent with every delete request.
        userId = UpnpPrefs.getDeviceId(context);
        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        isActive = true;
        appBarLightView = view.findViewById(R.id.appbarlight);

        // dialogManager and resources are set before initPlaylistManager, because its load and
        // refresh calls may call back into methods that use them.
        dialogManager = DialogManager.getInstance();
        resources = context.getResources();
        // Registers with the host here; onDestroyView clears and removes these again.
        tabActivity.setSocialPlaylistView(this);
        tabActivity.addObserver(this);
        initPlaylistManager();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // verticalOffset is 0 when the bar is expanded and negative as it collapses;
                // negating it gives the collapsed distance. The title and light view fade over 80
                // px on phones and 40 px on tablets. For example, 20 px on a phone gives alpha 1 -
                // 0.25 = 0.75, and 80 px or more gives 0.
                verticalOffset = verticalOffset * -1;
                float alpha = Math.min(1f, verticalOffset / (ScreenUtils.isTablet(getContext()) ? 40f : 80f));
                alpha = 1 - alpha;
                titleText.setAlpha(alpha);
                appBarLightView.setAlpha(alpha);
                // Plain color while the app bar is scrolled, dashboard background otherwise
                if (ScreenUtils.isTablet(context)) {
                    if (verticalOffset > 0) {
                        // Any collapse shows the plain scrolled-list colour; a fully expanded bar
                        // brings back the device's dashboard background.
                        rootLayout.setBackgroundColor(getResources().getColor(R.color.scrolled_list));
                    } else {
                        rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_tablet_dashboard));
                    }
                } else {
                    if (verticalOffset > 0) {
                        rootLayout.setBackgroundColor(getResources().getColor(R.color.scrolled_list));
                    } else {
                        rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_phone_dashboard));
                    }
                }
            }
        });
        recyclerView = view.findViewById(R.id.social_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // The adapter reports row taps back through onSelect, because this fragment is passed as
        // its ActionListener.
        adapter = new SocialPlaylistSongAdapter(getContext(), tracks, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                appBarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
                // Flags 3 are SCROLL_FLAG_SCROLL plus SCROLL_FLAG_EXIT_UNTIL_COLLAPSED, undoing
                // resetAppBar as soon as the list scrolls.
                appBarParams.setScrollFlags(3);
                collapsingToolbar.setTitleEnabled(true);
                scrollOffset += dy;
                // Example: deltas of 4 then 3 sum to 7, below 10, so a fling or settle (not a
                // drag) expands the bar. Once the sum reaches 10 this stops until scrolling back
                // brings it under 10 again.
                if (scrollOffset < scrollThreshold) {
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING)
                        return;
                    appBarLayout.setExpanded(true);
                }
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An app that is not exempt gets the battery prompt first; both paths can end in
                // openAddTrack.
                if ((isBatteryOptimizationIgnored())) {
                    openAddTrack();
                } else {
                    showBatteryOptimizationDialog();
                }

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the host registrations and the controller listener added in onCreateView, so
        // callbacks stop reaching the destroyed views.
        tabActivity.clearSocialPlaylistView();
        tabActivity.removeObserver(this);
        playlistManager.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check for battery optimization if ignored dismiss dialog
        if ((isBatteryOptimizationIgnored())) {
            // Covers coming back from the battery settings screen. The add screen opens only if
            // the prompt is still showing; an exempt app with no prompt does nothing here.
            if (ignoreBatteryDialog != null && ignoreBatteryDialog.getDialog().isShowing()) {
                dialogManager.dismissDialog(ignoreBatteryDialogId);
                openAddTrack();
            }

        }
    }
}
