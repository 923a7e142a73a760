/*
 * Shows the in-app audio player: it reacts to an audio controller's callbacks and to feature
 * toggles from the host activity, and turns them into layouts, texts, cover pagers and transport
 * commands. A source change (onItemChanged) picks the streaming or player layout, track metadata
 * (onFilterChanged) fills the texts and cover list, playback state (onSettingsChanged) drives the
 * seek bar, buttons and error layout, and the action bitmask (onTimeChanged) enables or dims
 * controls. While certain playback states last, a one-second Timer advances elapsedMs and posts to
 * a main-looper Handler that redraws the seek bar. For the social playlist service, moving the top
 * cover pager is itself turned into skip commands, guarded by the pendingPageSwitch and
 * autoAdvanceAllowed flags. Calls must follow the fragment lifecycle: onAttach stores the
 * activity, onCreateView binds views, onViewCreated builds pagers before registering with the
 * controller, and onDestroyView unregisters and stops the timer.
 */
package hmi.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.analytics.AudioEvents;
import app.remote.AppServiceLocator;
import app.listeners.AudioController;
import app.listeners.DataListener;
import application.HondaRemoteApplication;
import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;
import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;
import device.ui.ResourceSelectionManager;
import device.ui.StateListener;
import device.ui.TabHolderActivity;
import device.ui.ToggleListener;
import utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MusicPlayerFragment extends Fragment implements
        OnTouchListener, OnSeekBarChangeListener,
        DataListener, TextListener, PlaybackListener, StateListener, ToggleListener {

    private final String TAG = MusicPlayerFragment.class.getName();
    private FrameLayout accessDeniedLayout;
    /**
     * Written only in onTimeChanged, and only while a streaming source is selected, from bits 64
     * and 8 of the action mask.
     */
    private transient boolean canSkipForward;
    private transient boolean canSkipBack;
    private RelativeLayout repeatLayout, previousLayout, nextSongLayout, pauseLayout, playPauseLayout,
            shuffleLayout, sourceTextLayout, browseLayout, collapseLayout, errorLayout, sourceLayout;
    private TextView titleText, trackNameText, singerText, totalDurationText, completedDurationText,
            sourceText, messageText, playingText, errorText, upMessageText, channelNameText, artistNameText;
    private ImageView nextImage, previousImage, browseImage, playPauseToggle,
            pauseImage, sourceArrow, sourceTile;
    private RelativeLayout blackView;
    private View rootView;
    private TabHolderActivity activity;
    private FrameLayout sourceFrame;
    /**
     * The host activity, assigned in onCreateView; collapsing the player, reconnecting, link loss
     * and device deletion all call its dismiss().
     */
    private Dismissable host;
    /**
     * True while the source list frame is hidden; toggleSourceList sets it false when it opens the
     * list and hideSourceList sets it back to true.
     */
    private boolean sourceListClosed = true;
    /**
     * Elapsed playback position in milliseconds, set from each playback state and from a finished
     * seek drag, and increased by tickProgress on the Timer thread; the Handler reads it on the
     * main thread.
     */
    private int elapsedMs;
    protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Last playback state from onSettingsChanged; tickProgress reads its ratio, so it stays null
     * and the timer does nothing until the first state arrives.
     */
    private SensorData playbackState;
    protected com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private SeekBar seekBar;
    private LinearLayout playerLayout, streamingSourceLayout, auxLayout, loadingLayout, audioControllerLayout;
    /**
     * Mirrors isActive() of the selected source record; it chooses the streaming or player layout,
     * the metadata path in onFilterChanged, and whether onTimeChanged acts at all.
     */
    private boolean streaming;
    private AudioController controller;
    /**
     * Non-null only while the progress timer runs, so startProgressTimer can tell whether a timer
     * already exists.
     */
    private Timer progressTimer;
    private Handler progressHandler;
    /**
     * Last metadata received, possibly null; setupPagers hands it to both cover adapters.
     */
    private VehicleState trackInfo;
    private ImageView sourceIcon;
    private ProgressBar bufferingProgress;
    private transient TextView hdChannelText;
    private transient ImageView hdChannelIcon;
    /**
     * Set in onCreateView; the message methods show accessDeniedLayout only when it is true but
     * set their texts either way.
     */
    private boolean viewsReady;
    private ProgressBar connectingProgress;
    private ViewPager topPager, backgroundPager;
    private CoverPagerAdapter pagerAdapter, topAdapter;
    /**
     * Cover list shared by both pager adapters; onFilterChanged clears it for each new track and
     * updateTrackDisplay refills it, so the adapters see the new contents after
     * notifyDataSetChanged.
     */
    private List<CoverInfo> playlistItems;
    private CoverInfo nowPlayingItem, albumItem;
    /**
     * Album art URL of the last social-playlist metadata, compared with albumItem's URL by
     * isSameAlbum.
     */
    private String albumKey;
    /**
     * Schedules the long-press tasks for next and previous; each ACTION_UP cancels it and replaces
     * it with a fresh Timer.
     */
    private Timer gestureTimer;
    private long longPressDelay;
    /**
     * Set by a long-press task on the Timer thread and consumed by the next ACTION_UP, which then
     * resumes playback instead of skipping.
     */
    private boolean longPressFired;
    /**
     * Set when a settled page move sends skipToPrevious, and cleared in onSettingsChanged when the
     * pager is moved back to cover 1; isSocialPlaylistSource requires it.
     */
    boolean pageChanged;
    /**
     * Supported repeat modes for social playlist service
     */
    private enum RepeatMode {
        /**
         * Only the ordinals are used: updateRepeatShuffle compares getLevel() with
         * WHOLEPLAYLIST.ordinal(), which is 1, so reordering these constants changes that check.
         */
        NONE,
        WHOLEPLAYLIST,
        ONEMEDIAITEM,
        FOLDER
    }

    /**
     * Check whether the music feature is still allowed while connected.
     */
    private void ensureSourceAllowed() {
        // Acts only on a ready connection; the cast unboxes the Boolean stored under 33, and when
        // it is false the activity is asked to show the music player.
        if (activity.isConnectionReady()) {
            if (!(Boolean) activity.getFeatureStatus().get(33)) {
                activity.showMusicPlayer();
            }
        }
    }

    private void showRequestFeatureMessage() {
        // Message texts are set even before views are ready, but the overlay itself is only shown
        // once onCreateView has run.
        if (viewsReady) {
            accessDeniedLayout.setVisibility(View.VISIBLE);
        }
        // Only this message shows the connecting spinner; onToggled case 1 with state false hides
        // it again.
        connectingProgress.setVisibility(View.VISIBLE);
        upMessageText.setVisibility(View.GONE);
        messageText.setText(getResources().getString(R.string.Request_Feature));
    }

    private void showOneUserMessage() {
        if (viewsReady) {
            accessDeniedLayout.setVisibility(View.VISIBLE);
        }
        messageText.setText(getResources().getString(R.string.one_user_message));
    }

    private void showAudioOffMessage() {
        if (viewsReady) {
            accessDeniedLayout.setVisibility(View.VISIBLE);
        }
        messageText.setText(getResources().getString(R.string.AudioOff));
        upMessageText.setVisibility(View.GONE);
    }

    private void showAudioInterrupted() {
        if (viewsReady) {
            // Unlike the other messages, this one first asks the activity to bring the music
            // player forward, and only once views are ready.
            activity.showMusicPlayer();
            accessDeniedLayout.setVisibility(View.VISIBLE);
        }
        messageText.setText(getResources().getString(R.string.audio_interupted));
        upMessageText.setVisibility(View.GONE);
    }

    private void showFeatureRestricted() {
        if (viewsReady) {
            accessDeniedLayout.setVisibility(View.VISIBLE);
        }
        messageText.setText(getResources().getString(R.string.FeatureRestricted));
        upMessageText.setVisibility(View.GONE);
    }

    private void initPagers() {
        topPager = (ViewPager) rootView.findViewById(R.id.viewpagerTop);
        backgroundPager = (ViewPager) rootView.findViewById(R.id.viewPagerbackground);
        // With clipping off, neighbouring covers can draw outside the page bounds, which the
        // coverflow transformer needs to show side covers.
        topPager.setClipChildren(false);
        topPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        boolean isSevenInch = getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isTenInch = getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);
        CoverflowPager coverflowPager;
        // Screens at least large take a dimension-resource margin; smaller screens fall back to a
        // fixed 200 px passed to CoverflowPager.
        if (isSevenInch) {
            coverflowPager = new CoverflowPager(getActivity(), getResources()
                    .getDimensionPixelOffset(R.dimen.margin7inch));
        } else if (isTenInch) {
            coverflowPager = new CoverflowPager(getActivity(), getResources()
                    .getDimensionPixelOffset(R.dimen.margin10inch));
        } else {
            coverflowPager = new CoverflowPager(getActivity(), 200);
        }

        // Passing false keeps the normal drawing order of pages while the transformer is applied.
        topPager.setPageTransformer(false, coverflowPager);
    }

    private void setupPagers() {
        if (getActivity() != null) {
            // Both adapters wrap the same playlistItems list and trackInfo and differ only in the
            // third argument; when the fragment has no activity, the previous adapters stay in
            // place.
            pagerAdapter = new CoverPagerAdapter(getActivity(),
                    playlistItems, 1, trackInfo);
            topAdapter = new CoverPagerAdapter(getActivity(),
                    playlistItems, 2, trackInfo);
            backgroundPager.setAdapter(topAdapter);
            // The background pager consumes every touch, so it can move only by following the top
            // pager.
            backgroundPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            topPager.setAdapter(pagerAdapter);
            // Keeps three pages on each side of the current cover attached, so side covers stay
            // drawn during the coverflow effect.
            topPager.setOffscreenPageLimit(3);
            // Keeps the background pager in step with the top pager
            topPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                int scrollState;

                @Override
                public void onPageSelected(int position) {
                    // Only position 0 is set directly; for other positions the background follows
                    // through onPageScrolled.
                    if (position == 0) {
                        backgroundPager.setCurrentItem(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float percentScrolled, int scrolloffset) {
                    // Scrolls the background by the same fraction as the top pager; for example
                    // width 1080, position 1 and 0.5 scrolled give scrollTo(1620, 0).
                    int width = backgroundPager.getWidth();
                    backgroundPager.scrollTo((int) (position * width + width
                            * percentScrolled), 0);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // A page move armed by pendingPageSwitch becomes exactly one skip command:
                    // state 0, or state 2 settling back on the first cover, sends skipToPrevious;
                    // state 2 on another cover sends skipToNext. The flag is
                    // cleared first, so repeated state callbacks do not repeat the command.
                    // Nothing is sent while the top pager is hidden.
                    scrollState = state;
                    switch (state) {
                        case 0:
                            if (pendingPageSwitch
                                    && topPager.getVisibility() == View.VISIBLE) {
                                // The loading overlay stays until PlaylistPageRunnable, a
                                // non-social streaming layout or the single-cover path hides it.
                                loadingLayout.setVisibility(View.VISIBLE);
                                pendingPageSwitch = false;
                                // Marks that a skip came from paging, which isSocialPlaylistSource
                                // needs before onSettingsChanged will move the pager back.
                                pageChanged = true;
                                controller.skipToPrevious();
                            }
                            break;
                        case 1:
                            break;

                        case 2:
                            if (topPager.getCurrentItem() == 0) {
                                onPageScrollStateChanged(0);
                            } else if (pendingPageSwitch
                                    && topPager.getVisibility() == View.VISIBLE) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                pendingPageSwitch = false;
                                controller.skipToNext();
                            }
                            break;
                    }
                }
            });
        }
    }

    private void setTrackInfo(String channelName, String channelNo) {
        // The literal text "null" counts as missing; a missing name leaves the previous track name
        // on screen.
        if (channelName != null && !channelName.equals("null")) {
            trackNameText.setText(channelName);
        }
        // A missing second value hides the second line instead of showing an empty row.
        if (channelNo != null && !channelNo.equals("null")) {
            singerText.setVisibility(View.VISIBLE);
            singerText.setText(channelNo);
            singerText.setAlpha(0.6f);
        } else {
            singerText.setVisibility(View.GONE);
        }
    }

    private void showSourceIcon(String url) {
        // sourceIcon loads the URL with the loader's default options, while sourceTile gets a null
        // URI with imageOptions and so shows the placeholder_empty image set by
        // showImageForEmptyUri.
        sourceTile.setVisibility(View.VISIBLE);
        sourceIcon.setVisibility(View.VISIBLE);
        imageLoader.displayImage(url, sourceIcon);
        imageLoader.displayImage(null, sourceTile, imageOptions);
    }

    /**
     * Update channel and artist names
     * @param vehicleState
     */
    private void updateChannelNames(VehicleState vehicleState) {
        // Null names become empty strings so the previous channel or artist is not left visible.
        channelNameText.setText(vehicleState.getTrackName() == null ? "" : vehicleState.getTrackName());
        artistNameText.setText(vehicleState.getArtist() == null ? "" : vehicleState.getArtist());
    }

    private void setScrollingTitle(String title) {
        // The marquee scrolls only while the view is selected and single-line, which is why
        // selection and focus are set together here.
        titleText.setText(title);
        titleText.setSelected(true);
        titleText.setEllipsize(TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        titleText.setClickable(true);
        // Animation.ABSOLUTE makes the values pixels: the text moves from x = 1 to x = -1 over
        // 5000 ms, restarting forever with linear speed.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 1.0f,
                Animation.ABSOLUTE, -1.0f,
                Animation.ABSOLUTE,
                0f,
                Animation.ABSOLUTE,
                0f);
        anim.setDuration(5000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        titleText.startAnimation(anim);
    }

    private void onCollapseClick() {
        // Dismissing also unregisters this fragment from the controller, so no callbacks touch its
        // views afterwards.
        host.dismiss();
        controller.removeListener(this);
    }

    /**
     * Toggles the source list
     */
    private void toggleSourceList() {
        if (sourceListClosed) {
            sourceListClosed = false;
            SourceListFragment slf = new SourceListFragment();
            // The current source label is placed in SourceListFragment's static sourceName field
            // before the fragment is shown.
            SourceListFragment.sourceName = sourceText.getText().toString();
            activity.replaceFragmentIn(R.id.sourceframe,
                    slf, getActivity().getSupportFragmentManager());
            sourceFrame.setVisibility(View.VISIBLE);
            sourceArrow.setBackgroundResource(R.drawable.arrow_dropdown_up);
            // blackView being visible is what showStreamingLayout and showPlayerLayout check, so
            // they do not bring the browse button back while the list is open.
            blackView.setVisibility(View.VISIBLE);
            browseLayout.setVisibility(View.GONE);
        } else {
            hideSourceList();
        }
    }

    /**
     * Hides the source list and restores the browse button
     */
    private void hideSourceList() {
        // Plays the hide animation on the frame and pops the top back stack entry; onItemChanged
        // calls this only when the back stack has entries and tab 1 is selected.
        Animation animation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.view_hide);
        sourceFrame.setAnimation(animation);
        getActivity().getSupportFragmentManager().popBackStack();
        sourceFrame.setVisibility(View.GONE);
        blackView.setVisibility(View.GONE);
        // The browse button comes back only when a source with a name is selected.
        browseLayout.setVisibility(currentSource != null &&
                currentSource.getName() != null ? View.VISIBLE : View.GONE);
        sourceArrow.setBackgroundResource(R.drawable.arrow_dropdown);
        sourceListClosed = true;
    }

    private void scheduleScrollToPlaylist() {
        // Runs only while the fragment is added, so getActivity() is non-null when the runnable is
        // posted.
        if (isAdded()) {
            Runnable pageRunnable = new PlaylistPageRunnable();
            this.getActivity().runOnUiThread(pageRunnable);
        }
    }

    /**
     * Check if i'm currently viewing same album whose cover is available.
     * @return boolean
     */

    private boolean isSameAlbum() {
        // albumKey and albumItem's URL are both written from getAlbumArtUrl() in
        // updateTrackDisplay, so this is true when the last social-playlist update carried a
        // non-null album art URL.
        return albumItem.getImageUrl() != null && albumItem.getImageUrl().equals(albumKey);
    }

    private void updatePlayPauseVisibility(boolean playVisible) {
        // For a source named "AUX input", in any letter case, neither branch runs and the buttons
        // keep their state.
        String sourceName = sourceText.getText().toString();
        if (playVisible && !sourceName.equalsIgnoreCase("AUX input")) {
            // Here playPauseLayout holds the control whose touch sends a pause command, and
            // pauseLayout holds the one that sends play.
            playPauseLayout.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
        } else if (!sourceName.equalsIgnoreCase("AUX input")) {
            playPauseLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateSkipButtons(boolean canSkipForward, boolean canSkipBack) {
        // Previous follows canSkipBack, while next and the seek bar's alpha follow canSkipForward.
        previousLayout.setAlpha(canSkipBack ? fullAlpha : dimAlpha);
        previousLayout.setEnabled(canSkipBack);
        nextSongLayout.setAlpha(canSkipForward ? fullAlpha : dimAlpha);
        seekBar.setAlpha(canSkipForward ? fullAlpha : dimAlpha);
        nextSongLayout.setEnabled(canSkipForward);
    }

    private void updatePlayPauseButtons(boolean canPlay, boolean canPlayPause, boolean canPause) {
        // Any one of the three flags is enough to enable and fully show both play and pause
        // controls.
        if (canPlay || canPlayPause || canPause) {
            pauseLayout.setAlpha(fullAlpha);
            playPauseLayout.setAlpha(fullAlpha);
        } else {
            pauseLayout.setAlpha(dimAlpha);
            playPauseLayout.setAlpha(dimAlpha);
        }

        playPauseToggle.setEnabled(canPlay || canPlayPause || canPause);
        pauseImage.setEnabled(canPlay || canPlayPause || canPause);
    }

    private void updateHdChannel(VehicleState vehicleState) {
        // An active state shows the HD icon with the state's description; otherwise both are
        // hidden.
        if (vehicleState.isActive()) {
            hdChannelIcon.setVisibility(View.VISIBLE);
            hdChannelIcon.setImageResource(R.drawable.ic_hd_channel);
            hdChannelText.setVisibility(View.VISIBLE);
            hdChannelText.setText(vehicleState.getDescription());
        } else {
            hdChannelIcon.setVisibility(View.GONE);
            hdChannelText.setVisibility(View.GONE);
        }
    }

    /**
     * Track duration from the last metadata; zero or less makes updatePlaybackState reset the seek
     * bar and times to zero.
     */
    private int durationMs;

    /**
     * Set to "00:00" in the constructor and shown for the AUX source.
     */
    private String zeroTime;

    /**
     * Updates the seek bar, the elapsed time and the remaining time
     * for the given playback state.
     */
    private void updatePlaybackState(final SensorData playbackState) {
        // All work is posted to the UI thread because it changes views; the final parameter is
        // what the runnable reads first.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                elapsedMs = (int) playbackState.getPosition();
                String completedTime = CommonUtils
                        .formatDuration(playbackState.getPosition());
                // Remaining time is the seek bar maximum minus elapsed: with max 240000 and
                // elapsed 60000 it formats 180000 ms.
                String totalTime = CommonUtils
                        .formatDuration((long) (seekBar.getMax() - elapsedMs));
                bufferingProgress.setVisibility(View.GONE);
                seekBar.setAlpha(1.0f);
                // States 8 and 0 leave the player untouched apart from hiding the buffering
                // spinner and resetting the seek bar alpha.
                if (playbackState.getState() != 8 && playbackState.getState() != 0) {
                    // States 3, 4 and 5 take the else branch (play-side control, timer running,
                    // pager touchable); any other state shows the other control and stops the
                    // timer.
                    if (playbackState.getState() != 3 && playbackState.getState() != 4
                            && playbackState.getState() != 5) {
                        updatePlayPauseVisibility(false);
                        stopProgressTimer();
                        // In state 6 the top pager swallows touches, both play controls are hidden
                        // and the spinner replaces them with the seek bar dimmed to 0.3.
                        if (playbackState.getState() == 6) {
                            topPager.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v,
                                                       MotionEvent event) {
                                    return true;
                                }
                            });
                            playPauseLayout.setVisibility(View.GONE);
                            pauseLayout.setVisibility(View.GONE);
                            bufferingProgress.setVisibility(View.VISIBLE);
                            seekBar.setAlpha(0.3f);
                        }
                        // Times and progress are shown only for a positive duration with elapsed
                        // still inside it; otherwise everything resets to zero with the maximum
                        // set to the duration.
                        if (durationMs > 0 && elapsedMs < durationMs) {
                            completedDurationText.setText(completedTime);
                            totalDurationText.setText(totalTime);
                            // Reads the field rather than the parameter; onSettingsChanged assigns
                            // the field before calling here, so both hold the same state.
                            seekBar.setProgress((int) MusicPlayerFragment.this.playbackState.getPosition());
                        } else {
                            seekBar.setProgress(0);
                            seekBar.setMax(durationMs);
                            totalDurationText.setText(CommonUtils
                                    .formatDuration(0L));
                            completedDurationText.setText(CommonUtils
                                    .formatDuration(0L));
                        }
                    } else {
                        bufferingProgress.setVisibility(View.GONE);
                        updatePlayPauseVisibility(true);
                        startProgressTimer();
                        topPager.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });
                        if (durationMs > 0 && elapsedMs < durationMs) {
                            completedDurationText.setText(completedTime);
                            totalDurationText.setText(totalTime);
                            seekBar.setProgress((int) MusicPlayerFragment.this.playbackState.getPosition());
                        } else {
                            seekBar.setProgress(0);
                            seekBar.setMax(durationMs);
                            completedDurationText.setText(CommonUtils
                                    .formatDuration(0L));
                        }
                    }
                }
            }
        });
    }
    /**
     * Allows one pager-driven skip: it starts true, state 3 sets it, states 6, 9 and 10 clear it,
     * and handlePreviousAction and handleNextAction clear it when they use the pager.
     */
    private boolean autoAdvanceAllowed;

    private void updateSourceHighlight(String sourceName) {
        // The label must match exactly here; "USB Audio" dims repeat and shuffle and then falls
        // through to hide the AUX layout.
        switch (sourceName) {
            case "AUX Input": {
                repeatLayout.setAlpha(fullAlpha);
                shuffleLayout.setAlpha(fullAlpha);
                auxLayout.setVisibility(View.VISIBLE);
                break;
            }
            case "USB Audio": {
                repeatLayout.setAlpha(dimAlpha);
                shuffleLayout.setAlpha(dimAlpha);
            }
            // falls through
            default: {
                auxLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Updates
     * SEEK BAR,
     * ELAPSED DURATION &
     * REMAINING DURATION
     *
     * @param position
     */
    private void updateSeekPosition(int position) {
        seekBar.setProgress(position);
        // Labels change only while the position is below the maximum: max 200000 and position
        // 50000 show 50000 ms elapsed and 150000 ms remaining.
        if (position < seekBar.getMax()) {
            int remainingDuration = seekBar.getMax() - position;
            completedDurationText.setText(CommonUtils
                    .formatDuration((long) position));
            totalDurationText.setText(CommonUtils
                    .formatDuration((long) remainingDuration));
        }
    }

    private void updateTrackDisplay(VehicleState vehicleState) {
        // Custom actions are requested again on every metadata update, before the source-specific
        // display path runs.
        controller.requestCustomActions();
        // Three paths: the AUX label, the social playlist service, and every other streaming
        // source.
        if(sourceText.getText().toString().equalsIgnoreCase("AUX input")) {
            trackNameText.setText(vehicleState.getTrackName());
            singerText.setText(vehicleState.getArtist());
            playPauseLayout.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
            auxLayout.setVisibility(View.VISIBLE);
            completedDurationText.setText(zeroTime);
            // The remaining time is shown with a leading minus sign, giving "-00:00".
            totalDurationText.setText("-" + zeroTime);
        }
        else if(currentSource.getServiceName() != null && currentSource.getServiceName().equalsIgnoreCase("com.honda.socialplaylist.SocialPlayListService"))  {
            auxLayout.setVisibility(View.GONE);
            trackNameText.setText(vehicleState.getTrackName());
            singerText.setText(vehicleState.getArtist());
            nowPlayingItem.setAlbumId(String.valueOf(vehicleState.getAlbumId()));
            nowPlayingItem.setTrackId(String.valueOf(vehicleState.getTrackId()));
            nowPlayingItem.setArtistId(String.valueOf(vehicleState.getArtistId()));
            CoverInfo trackItem = new CoverInfo();
            trackItem.setId(String.valueOf(vehicleState.getTrackId()));
            trackItem.setImageUrl(vehicleState.getTrackArtUrl());
            // A cover is added only when its URL is non-null and non-empty; adding track, album,
            // artist in that order fixes positions, so with all three the album cover is at index
            // 1, the page PlaylistPageRunnable moves to.
            if(vehicleState.getTrackArtUrl()!=null && (!vehicleState.getTrackArtUrl().isEmpty()||!vehicleState.getTrackArtUrl().equals(""))) {
                playlistItems.add(trackItem);
            }
            albumItem = new CoverInfo();
            albumItem.setId(String.valueOf(vehicleState.getAlbumId()));
            albumKey = vehicleState.getAlbumArtUrl();
            albumItem.setImageUrl(vehicleState.getAlbumArtUrl());
            if(vehicleState.getAlbumArtUrl()!=null && (!vehicleState.getAlbumArtUrl().isEmpty()||!vehicleState.getAlbumArtUrl().equals(""))) {
                playlistItems.add(albumItem);
            }
            CoverInfo artistItem = new CoverInfo();
            artistItem.setId(String.valueOf(vehicleState.getArtistId()));
            artistItem.setImageUrl(vehicleState.getArtistArtUrl());
            if(vehicleState.getArtistArtUrl()!=null && (!vehicleState.getArtistArtUrl().isEmpty() || !vehicleState.getArtistArtUrl().equals(""))) {
                playlistItems.add(artistItem);
            }
            // Two or more covers rebuild the pagers and scroll to cover 1; zero or one cover shows
            // a single tile with the album art instead.
            if (playlistItems.size() > 1) {
                sourceTile.setVisibility(View.GONE);
                sourceIcon.setVisibility(View.GONE);
                topPager.setVisibility(View.VISIBLE);
                setupPagers();
                scheduleScrollToPlaylist();
            } else if(playlistItems != null) {
                topPager.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                sourceIcon.setVisibility(View.GONE);
                sourceTile.setVisibility(View.VISIBLE);
                // The listener handles the album art result: on failure the getFuel() URL is
                // loaded into sourceIcon, on success the scale type is chosen by bitmap size.
                imageLoader.displayImage(albumItem.getImageUrl(), sourceTile, imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        sourceIcon.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(vehicleState.getFuel(), sourceIcon);
                    }
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(bitmap!=null) {
                            // Bitmaps at least 125 px on both sides are stretched with FIT_XY; a
                            // 100 x 300 bitmap, for example, is fitted with FIT_CENTER.
                            if(bitmap.getHeight()>=125 && bitmap.getWidth()>=125) {
                                sourceTile.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            else {
                                sourceTile.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                        }
                    }
                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        } else {
            auxLayout.setVisibility(View.GONE);
            // Other streaming sources show name and artist through setTrackInfo, which also
            // handles the literal "null".
            setTrackInfo(vehicleState.getTrackName(), vehicleState.getArtist());
        }
    }

    /**
     * Null until the first onItemChanged, which is why most readers check it for null before use.
     */
    StatusRecord currentSource;

    /**
     * Dims or highlights the repeat and shuffle buttons
     *
     * @param sensorData
     */
    private void updateRepeatShuffle(final SensorData sensorData) {
        if(currentSource != null && currentSource.getServiceName()!=null &&
                currentSource.getServiceName().equalsIgnoreCase("com.honda.socialplaylist.SocialPlayListService")) {
            // Repeat is dimmed to 0.3 when the level equals 1; shuffle is full when the limit is
            // non-zero and dimmed when it is 0.
            if(sensorData.getLevel() == RepeatMode.WHOLEPLAYLIST.ordinal()) {
                repeatLayout.setAlpha(0.3f);
            }
            else {
                repeatLayout.setAlpha(1.0f);
            }
            if(sensorData.getLimit()!=0) {
                shuffleLayout.setAlpha(1.0f);
            }
            else {
                shuffleLayout.setAlpha(0.3f);
            }
        }
        else {
            // Sources other than the social playlist always show both buttons dimmed.
            shuffleLayout.setAlpha(0.3f);
            repeatLayout.setAlpha(0.3f);
        }
    }

    private void updateBrowseVisibility(){
        // Requires currentSource to be non-null; onItemChanged assigns it just before calling
        // here.
        int browseVisible = currentSource.getName() == null ? View.GONE : View.VISIBLE;
        browseLayout.setVisibility(browseVisible);
        audioControllerLayout.setVisibility(browseVisible);
    }

    private boolean isSocialPlaylistSource () {
        // Needs both the "Social Playlist" label and a previous pager-driven skipToPrevious.
        return sourceText.getText().toString().equalsIgnoreCase("Social Playlist") && pageChanged;
    }

    /**
     * Moves the cover pager to the current track's cover
     */

    private class PlaylistPageRunnable implements Runnable {

        @Override
        public void run() {
            // At least two covers are needed; the pager is moved to cover 1 with animation and
            // pendingPageSwitch is armed so a following settle or idle callback sends one skip
            // command.
            if (!playlistItems.isEmpty() && playlistItems.size() > 1) {
                topPager.setCurrentItem(1, true);
                loadingLayout.setVisibility(View.GONE);
                pendingPageSwitch = true;
            }
        }
    }

    /**
     * Armed by PlaylistPageRunnable and onSettingsChanged, cleared by the page change listener
     * when it sends a skip.
     */
    private boolean pendingPageSwitch;

    private void handlePreviousAction() {
        if (currentSource != null && currentSource.getServiceName() != null
                && currentSource.getServiceName().equalsIgnoreCase(
                "com.honda.socialplaylist.SocialPlayListService") && autoAdvanceAllowed) {
            autoAdvanceAllowed = false;
            // toSeconds truncates, so elapsedMs 4999 gives 4 and moves the pager back one cover,
            // while 5000 gives 5 and falls through to skipToPrevious; the flag is cleared in both
            // cases.
            if ( (int) TimeUnit.MILLISECONDS.toSeconds(elapsedMs) <= 4) {
                topPager.setCurrentItem((topPager.getCurrentItem() - 1), true);
                return;
            }
        }
        controller.skipToPrevious();
    }

    private void handleNextAction() {
        if(currentSource!=null && currentSource.getServiceName() != null
                && currentSource.getServiceName().equalsIgnoreCase(
                "com.honda.socialplaylist.SocialPlayListService") && autoAdvanceAllowed) {
            autoAdvanceAllowed = false;
            // On the social playlist the pager moves forward one cover and its settle callback
            // sends the skip; otherwise skipToNext is sent directly.
            topPager.setCurrentItem((topPager.getCurrentItem()+1), true);
        }
        else {
            controller.skipToNext();
        }
    }

    /**
     * The listener is added before load so callbacks that arrive during connection are
     * delivered. Sources are requested before metadata.
     */
    private void initMediaController() {
        // The loader singleton is initialised with a default configuration built from the
        // application context.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(HondaRemoteApplication.getAppContext()));

        // Covers are cached in memory, show placeholder_empty for an empty or failed URI, and are
        // scaled to the exact view size.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.placeholder_empty).showImageOnFail(R.drawable.placeholder_empty)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();
        controller = AppServiceLocator.getInstance().getNotificationController();
        controller.addListener(this);
        controller.load();
        controller.requestSources();
        controller.requestSetup();
    }

    private void initHandler() {
        // The Handler runs on the main looper, so seek bar updates requested from the Timer thread
        // happen on the UI thread; only message 1 is handled.
        progressHandler = new Handler(Looper.getMainLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 1) {
                            updateSeekPosition(elapsedMs);
                        }
                        return false;
                    }
                });
    }

    private void startProgressTimer() {
        // The null check stops repeated playing states from starting several timers; the first
        // tick comes after one second, then every second.
        if (progressTimer == null) {
            progressTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    tickProgress();
                }
            };
            progressTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // builds a new one.
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    private void tickProgress() {
        if (playbackState != null) {
            // Each tick adds ratio times 1000 ms: ratio 1.0 adds 1000 per second, 0 freezes the
            // position, 2.0 adds 2000.
            float updateAmount = playbackState.getRatio();
            int progressIncrementMs = (int) (updateAmount * 1000);
            elapsedMs = elapsedMs + progressIncrementMs;
            progressHandler.sendEmptyMessage(1);
        }
    }

    private void showStreamingLayout() {
        // The social playlist shows both cover pagers; other streaming sources hide them and use
        // the single source tile.
        if(currentSource != null && currentSource.getServiceName()!= null &&
                currentSource.getServiceName().equalsIgnoreCase("com.honda.socialplaylist.SocialPlayListService")) {
            controller.requestCustomActions();
            topPager.setVisibility(View.VISIBLE);
            backgroundPager.setVisibility(View.VISIBLE);
            auxLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            topPager.setVisibility(View.GONE);
            backgroundPager.setVisibility(View.GONE);
            sourceTile.setVisibility(View.VISIBLE);
        }
        playerLayout.setVisibility(View.GONE);
        streamingSourceLayout.setVisibility(View.VISIBLE);
        browseImage.setVisibility(View.VISIBLE);
        // The browse button is restored only while the source list is closed, and only for a
        // source that has a name.
        if(blackView.getVisibility() != View.VISIBLE) {
            browseLayout.setVisibility(currentSource != null &&
                    currentSource.getName() != null ? View.VISIBLE : View.GONE);
        }
        sourceLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showPlayerLayout() {
        sourceTile.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.VISIBLE);
        streamingSourceLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        topPager.setVisibility(View.GONE);
        backgroundPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        browseImage.setVisibility(View.VISIBLE);
        // Here browse is shown whatever the source name, but still not while the source list is
        // open.
        if(blackView.getVisibility() != View.VISIBLE) {
            browseLayout.setVisibility(View.VISIBLE);
        }
        sourceLayout.setVisibility(View.VISIBLE);
    }

    private void showErrorLayout() {
        // The error layout hides every player view, including the browse button and the source
        // header.
        errorLayout.setVisibility(View.VISIBLE);
        topPager.setVisibility(View.GONE);
        backgroundPager.setVisibility(View.GONE);
        sourceTile.setVisibility(View.GONE);
        playerLayout.setVisibility(View.GONE);
        streamingSourceLayout.setVisibility(View.GONE);
        browseImage.setVisibility(View.GONE);
        browseLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        sourceIcon.setVisibility(View.GONE);
        sourceLayout.setVisibility(View.GONE);
    }

    public MusicPlayerFragment() {
        pageChanged = false;
        zeroTime = "00:00";
        autoAdvanceAllowed = true;
        playlistItems = new ArrayList<>();
        nowPlayingItem = new CoverInfo();
        // gestureTimer is created here and replaced after each ACTION_UP; longPressDelay is the
        // delay in milliseconds before a long press fires.
        gestureTimer = new Timer();
        longPressDelay = 1337L;
        longPressFired = false;
    }

    @Override
    public void onSessionReleased() {
        // Unregisters so no further controller callbacks reach this fragment.
        controller.removeListener(this);
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
        // Only index 33 is handled, and only when it turns off while the activity reports it as
        // mapped.
        if (index == 33) {
            if (!state && activity.isFeatureMapped(33)) {
                ensureSourceAllowed();
            }
        }
    }

    /**
     * @param actions bitmask of the transport actions the source supports
     */
    @Override
    public void onTimeChanged(long actions) {
        Log.e(TAG, "updateSupportedActions");
        if (streaming) {
            // The controller is fetched again from the locator before testing the flags.
            controller = AppServiceLocator.getInstance().getNotificationController();
            // Each control tests one bit of actions with isActionSupported: 64 and 8 feed the
            // stored skip flags, 256 the seek bar, 4, 512 and 2 the play and pause controls, and
            // 32 and 16 the skip buttons.
            canSkipForward = controller.isActionSupported(64L, actions);
            canSkipBack = controller.isActionSupported(8L, actions);
            boolean canSeek = controller.isActionSupported(256L, actions);
            if (seekBar != null) {
                seekBar.setEnabled(canSeek);
            }
            updatePlayPauseButtons(controller.isActionSupported(4L, actions),
                    controller.isActionSupported(512L, actions), controller.isActionSupported(2L, actions));
            updateSkipButtons(controller.isActionSupported(32L, actions),
                    controller.isActionSupported(16L, actions));
        }
    }

    @Override
    public void onItemChanged(StatusRecord sourceRecord) {
        // An open source list is closed first, but only when the back stack has entries and tab 1
        // is selected.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            if (activity.getSelectedTab() == 1) {
                hideSourceList();
            }
        }
        currentSource = sourceRecord;
        sourceText.setText(sourceRecord.getName());
        sourceArrow.setVisibility(View.VISIBLE);
        // Records the selected source in the shared NaviStateHolder instance.
        NaviStateHolder.getInstance().setSelected(sourceRecord);
        updateBrowseVisibility();
        // showStreamingLayout reads currentSource, which is already set, so updating streaming
        // after it is harmless.
        if (sourceRecord.isActive()) {
            showStreamingLayout();
            streaming = true;
        } else {
            streaming = false;
            showPlayerLayout();
        }
        // Every source change stops the timer; the next playback state of 3, 4 or 5 starts it
        // again.
        stopProgressTimer();
    }

    @Override
    public void onFilterChanged(VehicleState vehicleState) {
        // Stored even when null; the rest of the update only runs for non-null metadata.
        trackInfo = vehicleState;
        if (vehicleState != null) {
            durationMs = vehicleState.getDuration();
            // Cleared before each rebuild so covers from the previous track do not pile up.
            if (!playlistItems.isEmpty()) {
                playlistItems.clear();
            }
            if (streaming) {
                updateTrackDisplay(vehicleState);
            } else {
                updateChannelNames(vehicleState);
                setScrollingTitle(vehicleState.getBrand());
                updateHdChannel(vehicleState);
            }
            // When no covers were collected, the album art URL or, failing that, getFuel() is
            // shown as the source icon.
            if (playlistItems.isEmpty()) {
                String iconUrl = vehicleState.getAlbumArtUrl() == null ? vehicleState.getFuel() : vehicleState.getAlbumArtUrl();
                showSourceIcon(iconUrl);
            }
            seekBar.setMax(vehicleState.getDuration());
            // Both adapters share playlistItems, so both are notified after it changes.
            pagerAdapter.notifyDataSetChanged();
            topAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSettingsChanged(final SensorData sensorData) {

        // Stored first because updatePlaybackState's runnable and tickProgress read the field.
        this.playbackState = sensorData;
        String playBackError = sensorData.getLabel();
        // The normal branch runs when the label is null or the literal text "null"; any other
        // label goes to the error branch.
        if (playBackError == null || (playBackError.equals("null")
                && !playBackError.equals("Initializing"))) {
            if (streaming) {
                int currentPosition =
                        (int) TimeUnit.MILLISECONDS.toSeconds(elapsedMs);
                // After a pager-driven previous on the same album, and more than 4 s in (elapsedMs
                // 6000 gives 6), the pager jumps back to cover 1 without animation and the switch
                // is re-armed.
                if (isSocialPlaylistSource() && isSameAlbum() && currentPosition > 4) {
                    pageChanged = false;
                    topPager.setCurrentItem(1, false);
                    loadingLayout.setVisibility(View.GONE);
                    pendingPageSwitch = true;
                }
                showStreamingLayout();
            } else {
                showPlayerLayout();
            }
            updateRepeatShuffle(sensorData);
            String source = sourceText.getText().toString();
            updateSourceHighlight(source);
            updatePlaybackState(sensorData);
        } else {
            // The error layout is shown only while attached, and never for the label equal to the
            // skipped-error string resource.
            if (isAdded() && !sensorData.getLabel().equalsIgnoreCase(getResources().getString(R.string.playback_skipped_error_msg))) {
                showErrorLayout();
                errorText.setText(sensorData.getLabel());
                // setTextSize with one argument uses scaled pixels, so the error shows at 20 sp.
                errorText.setTextSize(20);
            }
        }

        // Runs for both normal and error labels, so error states still update autoAdvanceAllowed.
        switch (sensorData.getState()) {
            case 3: {
                autoAdvanceAllowed = true;
                break;
            }
            case 6:
            case 9:
            case 10: {
                autoAdvanceAllowed = false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onValueChanged(String sourceName) {
        // The literal "null" is skipped; choosing a different available source restarts the
        // selection manager's timer, and the list is toggled in every case.
        if (!sourceName.equals("null")) {
            AudioEvents.trackAudioSourceChange(sourceName);
            ResourceSelectionManager selectionManager
                    = ResourceSelectionManager.getInstance();
            if (!sourceName.equals(selectionManager.resourceName)
                    && AppServiceLocator.getInstance().getNotificationController().isSourceAvailable(sourceName)) {
                selectionManager.cancelTimers();
                selectionManager.resourceSelected = false;
                selectionManager.startSelectionTimer(activity);
            }
        }
        toggleSourceList();
    }

    @Override
    public void onStateChangedByFlag(boolean flag, int index) {
        Logger.logDebug(TAG, "onFragmentPriority " + flag);
    }

    @Override
    public void onNamedFlagChanged(String key, boolean systemtime) {
    }

    @Override
    public void onListChanged(List<UserProfile> namePairs) {
    }

    @Override
    public void onMapChanged(Map<Integer, StatusRecord> entities) {
    }

    @Override
    public void onSessionStarted() {
    }

    @Override
    public void onIndexChanged(int index) {
        // Indexes 0 and 2 stop the progress timer; other indexes leave it running.
        if (index == 0 || index == 2) {
            stopProgressTimer();
        }
    }

    @Override
    public void onToggled(int index, boolean state) {
        // A true state shows the matching message and returns; false hides the overlay, with case
        // 1 also hiding the spinner and case 3 the upper message; unknown indexes change nothing.
        switch (index) {
            case 1:
                if (state) {
                    showRequestFeatureMessage();
                    return;
                }
                connectingProgress.setVisibility(View.GONE);
                break;
            case 2:
                if (state) {
                    showFeatureRestricted();
                    return;
                }
                break;
            case 3:
                if (state) {
                    showOneUserMessage();
                    return;
                }
                accessDeniedLayout.setVisibility(View.GONE);
                upMessageText.setVisibility(View.GONE);
                return;
            case 4:
                if (state) {
                    showAudioOffMessage();
                    return;
                }
                break;
            case 5:
                if (state) {
                    showAudioInterrupted();
                    return;
                }
                break;
            default:
                return;

        }
        accessDeniedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBatchChanged(List<DeviceInfo> entries) {
    }

    @Override
    public void onNamedMapChanged(Map<String, NamePair> transportFlags) {
        // A null or empty map leaves both buttons as they are; otherwise a missing key makes the
        // button INVISIBLE, keeping its space in the layout.
        if(transportFlags!=null && !transportFlags.isEmpty()) {
            if (transportFlags.containsKey("com.honda.konnectcommondefines.sp_action_change_repeat_mode")) {
                repeatLayout.setVisibility(View.VISIBLE);
            } else {
                repeatLayout.setVisibility(View.INVISIBLE);
            }
            if (transportFlags.containsKey("com.honda.konnectcommondefines.sp_action_shuffle_playlist")) {
                shuffleLayout.setVisibility(View.VISIBLE);
            } else {
                shuffleLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onSessionStopped() {
    }

    @Override
    public void onBatchAdded(List<DeviceInfo> entries) {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onConnectionTimedOut() {
        // A connection timeout only asks the activity to show the music player.
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting() {
        host.dismiss();
    }

    @Override
    public void onLinkLost() {
        host.dismiss();
    }

    @Override
    public void onDeviceDeleted() {
        host.dismiss();
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a TabHolderActivity, otherwise the cast throws ClassCastException;
        // the fragment then registers itself with the activity three ways.
        activity = (TabHolderActivity) context;
        activity.setNavigationListener(this);
        activity.setFeatureListener(this);
        activity.addObserver(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.music_player, container, false);
        collapseLayout = (RelativeLayout) rootView.findViewById(R.id.lay_collapse);
        sourceTextLayout = (RelativeLayout) rootView.findViewById(R.id.layout_source_text);
        browseLayout = (RelativeLayout) rootView.findViewById(R.id.layout_icon_browse);
        audioControllerLayout = (LinearLayout) rootView.findViewById(R.id.ll_audio_controller);
        // The activity doubles as the Dismissable host used by collapse and link-loss callbacks.
        host = activity;
        sourceText = (TextView) rootView.findViewById(R.id.sourcetext);
        playingText = (TextView) rootView.findViewById(R.id.playing);
        sourceFrame = (FrameLayout) rootView.findViewById(R.id.sourceframe);
        sourceArrow = (ImageView) rootView.findViewById(R.id.sourcearrow);
        errorText = (TextView) rootView.findViewById(R.id.tv_error_msg);
        sourceTile = (ImageView) rootView.findViewById(R.id.source_tile);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        playerLayout = (LinearLayout) rootView.findViewById(R.id.lay_player);
        streamingSourceLayout = (LinearLayout) rootView.findViewById(R.id.lay_streaming_source);
        trackNameText = (TextView) rootView.findViewById(R.id.tv_track_name);
        singerText = (TextView) rootView.findViewById(R.id.tv_singer);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        totalDurationText = (TextView) rootView.findViewById(R.id.tvTotalDuration);
        completedDurationText = (TextView) rootView.findViewById(R.id.tvCompletedDuration);
        previousImage = (ImageView) rootView.findViewById(R.id.img_privious);
        nextImage = (ImageView) rootView.findViewById(R.id.img_next);
        browseImage = (ImageView) rootView.findViewById(R.id.img_browse);
        blackView = (RelativeLayout) rootView.findViewById(R.id.black_view);
        accessDeniedLayout = (FrameLayout) rootView.findViewById(R.id.music_lay_access_denied);
        messageText = (TextView) rootView.findViewById(R.id.tv_msg);
        auxLayout = (LinearLayout) rootView.findViewById(R.id.lay_aux);
        connectingProgress = (ProgressBar) rootView.findViewById(R.id.accessConn);
        upMessageText = (TextView) rootView.findViewById(R.id.tv_up_msg);
        channelNameText = (TextView) rootView.findViewById(R.id.tv_Channel_Name);
        artistNameText = (TextView) rootView.findViewById(R.id.tv_Artist_Name);
        shuffleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_Shuffle);
        previousLayout = (RelativeLayout) rootView.findViewById(R.id.rl_previous);
        playPauseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_play_pause);
        pauseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pause);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_errorMsg);
        playPauseToggle = (ImageView) rootView.findViewById(R.id.tg_play_pause);
        pauseImage = (ImageView) rootView.findViewById(R.id.img_pause);
        nextSongLayout = (RelativeLayout) rootView.findViewById(R.id.rl_next_song);
        repeatLayout = (RelativeLayout) rootView.findViewById(R.id.rlRepeat);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_Loading);
        sourceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_source_layout);
        // Set before the remaining lookups, all of which happen within this method before it
        // returns.
        viewsReady = true;
        messageText = (TextView) rootView.findViewById(R.id.tv_msg);
        hdChannelIcon = (ImageView) rootView.findViewById(R.id.ivHDChannel);
        hdChannelText = (TextView) rootView.findViewById(R.id.tvHDChannelNo);
        bufferingProgress = (ProgressBar) rootView.findViewById(R.id.progress_buff);
        sourceIcon = (ImageView) rootView.findViewById(R.id.ivSourceIcon);
        // Eight views share this fragment's onTouch, which tells them apart by identity.
        shuffleLayout.setOnTouchListener(this);
        previousLayout.setOnTouchListener(this);
        playPauseToggle.setOnTouchListener(this);
        pauseImage.setOnTouchListener(this);
        nextSongLayout.setOnTouchListener(this);
        repeatLayout.setOnTouchListener(this);
        nextImage.setOnTouchListener(this);
        previousImage.setOnTouchListener(this);
        ResourceSelectionManager.resetLastClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.removeObserver(this);
        // onViewCreated adds the listener again, and its playback state starts the timer again.
        controller.removeListener(this);
        stopProgressTimer();
    }

    @Override
    public void onDestroy() {
        // Cancels any long-press task still pending when the fragment is destroyed.
        gestureTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags refresh the labels; programmatic setProgress calls are ignored here.
        if (fromUser) {
            updateSeekPosition(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A seek is sent for every source except "Bluetooth Audio", and elapsedMs is synced so
        // timer ticks continue from the dropped position.
        if (!(sourceText.getText().toString().equalsIgnoreCase("Bluetooth Audio"))) {
            controller.sendNumericSetting(seekBar.getProgress());
            elapsedMs = seekBar.getProgress();
        }
    }

    /**
     * On ACTION_DOWN, next and previous schedule a long-press task after longPressDelay, while
     * play, pause, repeat and shuffle act at once. Repeat and shuffle act only on the social
     * playlist source. Any other view consumes the event and does nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            TimerTask task;
            if (view.equals(nextSongLayout) || view.equals(nextImage)) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread: marks the press as long, sets the primary
                        // toggle, and for "Bluetooth Audio" also calls requestReboot.
                        longPressFired = true;
                        controller.setPrimaryToggle(true);
                        if (sourceText.getText()
                                .toString().equalsIgnoreCase("Bluetooth Audio")) {
                            controller.requestReboot();
                        }
                    }
                };
            } else if (view.equals(previousLayout) || view.equals(previousImage)) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // Same as the next-button task but with the secondary toggle.
                        longPressFired = true;
                        controller.setSecondaryToggle(true);
                        if (sourceText.getText()
                                .toString().equalsIgnoreCase("Bluetooth Audio")) {
                            controller.requestReboot();
                        }
                    }
                };
            }
            else if (view.equals(playPauseToggle)) {
                controller.sendPauseCommand();
                updatePlayPauseVisibility(false);
                return true;
            }
            else if (view.equals(pauseImage)) {
                controller.play();
                updatePlayPauseVisibility(true);
                return true;
            }
            else if(view.equals(repeatLayout) && currentSource != null && currentSource.getServiceName() != null
                    && currentSource.getServiceName().equalsIgnoreCase("com.honda.socialplaylist.SocialPlayListService")) {
                controller.startPlaylist();
                return true;
            }
            else if(view.equals(shuffleLayout) && currentSource != null && currentSource.getServiceName() != null
                    && currentSource.getServiceName().equalsIgnoreCase("com.honda.socialplaylist.SocialPlayListService")) {
                controller.stopPlaylist();
                return true;
            }
            else {
                return true;
            }
            // If the finger lifts before longPressDelay, ACTION_UP cancels the whole timer and the
            // task never runs.
            gestureTimer.schedule(task, longPressDelay);
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            gestureTimer.cancel();
            // A short press becomes a next or previous action; after a long press the flag is
            // reset and play is sent instead.
            if (!longPressFired) {
                if (view.equals(nextSongLayout) || view.equals(nextImage)) {
                    handleNextAction();
                }
                else if (view.equals(previousLayout) || view.equals(previousImage)) {
                    handlePreviousAction();
                }
            }
            else {
                longPressFired = false;
                controller.play();
            }
            // A cancelled timer cannot be reused
            gestureTimer = new Timer();
            return true;
        }
        else {
            // Other actions, such as moves, are not consumed.
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is also registered as the activity's HVAC listener.
        activity.setHvacListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Pagers and adapters are built before initMediaController registers the listener, because
        // metadata callbacks call notifyDataSetChanged on both adapters.
        initPagers();
        setupPagers();
        initMediaController();

        if (getArguments() != null) {
            // A missing argument gives ""; the same source-selection logic as onValueChanged runs,
            // except the source list is not toggled.
            String sourceName = getArguments().getString("SOURCE","");
            ResourceSelectionManager selectionManager
                    = ResourceSelectionManager.getInstance();
            if (!sourceName.equals("null")) {
                AudioEvents.trackAudioSourceChange(sourceName);
                if (!sourceName.equals(selectionManager.resourceName)
                        && AppServiceLocator.getInstance().getNotificationController().isSourceAvailable(sourceName)) {
                    selectionManager.cancelTimers();
                    selectionManager.resourceSelected = false;
                    selectionManager.startSelectionTimer(activity);
                }
            }
        }
        collapseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollapseClick();
            }
        });
        sourceTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSourceList();
            }
        });
        browseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated clicks detected by the selection manager are ignored.
                if (ResourceSelectionManager.getInstance().isDoubleClick()) {
                    return;
                }
                Bundle bundle = new Bundle();
                try {
                    bundle.putString("TITLE", sourceText.getText().toString());
                    // Passes the source title and the browse tree key, "ROOT" by default, to the
                    // BrowseFragment.
                    bundle.putString("TREE_KEY", treeKey);
                } catch (Exception e) {
                    Logger.logError(TAG, e.getMessage());
                }
                activity.showRoutedFragment(true, "audio", R.id.sub_frag_container, new BrowseFragment(), "Browse", bundle);
            }
        });
        playingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSourceList();
            }
        });
        sourceArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSourceList();
            }
        });
        // The progress Handler is created last, after controller registration.
        initHandler();
    }

    /**
     * Dim level for the skip, play-pause and USB repeat/shuffle buttons; updateRepeatShuffle uses
     * 0.3 instead.
     */
    private final float dimAlpha = 0.2f;

    private final float fullAlpha = 1.0f;

    private final int pageWidthPx = 200;

    /**
     * Tree key passed as TREE_KEY when the browse screen opens.
     */
    protected String treeKey = "ROOT";

}
