/*
 * Lets the user choose where to add songs from (playlists, artists or all songs) and shows the
 * selected-song count and add buttons. onCreateView binds the views, starts PlaylistCountTask to
 * check for device playlists in the background, and animates the add button. The task's result
 * builds the source list: a vertical RecyclerView on phones, or a two-column grid on tablets.
 * Tapping a source opens SocialPlaylistBrowseFragment with a browse id and the shared listener
 * set; browse screens later call refresh() here when the selection changes. The add button
 * enforces a 100-song limit, notifies the activity and closes after 500 ms, and every link-loss
 * callback closes the fragment.
 */
package hmi.socialplaylist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.analytics.AdobeTracker;
import app.analytics.AudioEvents;
import app.remote.AppServiceLocator;
import app.audio.AudioManager;
import com.quaterio.konnect.logging.Logger;
import device.ui.BaseLoadingFragment;
import device.ui.StateListener;
import metadata.AudioMetaDataReader;
import metadata.Playlist;
import utils.DialogManager;
import hmi.hvac.Refreshable;
import utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialPlaylistAddFragment extends BaseLoadingFragment implements View.OnClickListener, StateListener, ItemClickListener, Refreshable {
  private String selectedSource;
    private AudioManager songManager;
    private RecyclerView sourceList;
    private PlaylistRecyclerAdapter sourceAdapter;
    private Button addButton;
    private Button addedButtoOrange;
    private Button addedButton;
    private Resources resources;
    // 1 when at least one device playlist was found, otherwise 0
    private int playlistCount;
    /**
     * Seeded with this fragment by the constructor and handed to each browse fragment, which
     * copies it and calls refresh() on every member but itself, so selections made deeper in the
     * browse stack update this screen's buttons.
     */
    Set<Refreshable> listeners = new HashSet<>();
    private DialogManager dialogHelper;
    private TextView totalCount;
    private TextView presentCount;
    private List<PlaylistItem> sources;
    private View rootView;

    public SocialPlaylistAddFragment() {
        listeners.add(this);
    }

    /**
     * Only used when the playlist is already full. dismissAll runs before showDialog so this
     * dialog replaces any open one, and OK both dismisses it and navigates back through
     * activity.goBack.
     */
    private void showDialog(String message) {
        final DialogManager.DialogBuilder dialogBuilder = dialogHelper.createDialog(getActivity());
        final int dialog = dialogHelper.addDialog(dialogBuilder);
        dialogBuilder.setTitle(resources.getString(R.string.socialplaylist_diag_title));
        dialogBuilder.setMessage(message);
        // Positive button
        dialogBuilder.setPositiveButton(resources.getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog(dialog);
                activity.goBack();
            }
        });
        dialogHelper.dismissAll();
        dialogHelper.showDialog(dialog);
    }

    /**
     * The three source entries are fixed; the label strings matter because onItemClick matches the
     * tapped label against these same resources. Phones use sourceList with a linear layout
     * manager; tablets bind the same list to the grid in rootView instead.
     */
    private void populateSources(int playlistCount) {

        sources = new ArrayList<>();
        sources.add(new PlaylistItem(R.drawable.icon_playlist,resources.getString(R.string.song_source_playlist),R.drawable.ic_next_icon_white));
         sources.add(new PlaylistItem(R.drawable.icon_artists,resources.getString(R.string.song_source_artist),R.drawable.ic_next_icon_white));
        sources.add(new PlaylistItem(R.drawable.icon_songs,resources.getString(R.string.song_source_song),R.drawable.ic_next_icon_white));
        if(!ScreenUtils.isTablet(this.getContext()))
        {
            sourceAdapter = new PlaylistRecyclerAdapter(sources,this );
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            sourceList.setLayoutManager(layoutManager);
            sourceList.setAdapter(sourceAdapter);
        }
        else
        {
            // the grid shows two columns, so pad an odd list with an empty cell
            if(sources.size()%2!=0)
                sources.add(new PlaylistItem(1,"",1));
            GridView gridView=(GridView)rootView.findViewById(R.id.grid);
            gridView.setAdapter(new BrowseGridAdapter(sources,this.getActivity(),this));


        }


    }

    /**
     * The bundle carries the browse id and the tapped label as the title. The fragment tag
     * includes the label, so each source gets its own tag.
     */
    private void openBrowse(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("ID", id);
        bundle.putString("TITLE", selectedSource);

        SocialPlaylistBrowseFragment fragment = new SocialPlaylistBrowseFragment(listeners);
        activity.showFragment(true, "socialplaylist",R.id.lay_sub_container_sp, fragment, "SocialPlayListBrowse_" + selectedSource, bundle, false);
    }

    @SuppressLint("StringFormatInvalid")
    private void refreshAddButtons() {
        final int selectedSongCount = songManager.getSelectedSongs().size();
        if (selectedSongCount > 0) {
            addButton.setVisibility(View.INVISIBLE);
            addedButtoOrange.setVisibility(View.VISIBLE);
            addedButtoOrange.setText(String.format(getString(R.string.add_song_button), 0, selectedSongCount));
        } else if (isAdded()) {

            addedButtoOrange.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(String.format(getString(R.string.add_song_button), 0, 0));
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            addButton.startAnimation(animation);
            addedButton.startAnimation(animation);
        }
        updateCount();
    }

    /**
     * The counter appears only near the limit. Example: 95 songs shows "95" beside the total,
     * while 90 or fewer hides both labels.
     */
    private void updateCount() {
        int selectedSong = songManager.getCount();
        if (selectedSong > 90) {
            presentCount.setText(String.format("%d", selectedSong));
            presentCount.setVisibility(View.VISIBLE);
            totalCount.setVisibility(View.VISIBLE);
        } else {
            presentCount.setVisibility(View.INVISIBLE);
            totalCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Animates the button's layout width from the add_song drawable's intrinsic width to the
     * add_song_grey width over 500 ms, calling requestLayout on each frame. The background is set
     * to added_song_grey first and switched to add_song_grey when the animation starts.
     */
    private void animateAddButton() {
        addButton.setBackground(getResources().getDrawable(R.drawable.added_song_grey));
        ValueAnimator valueAnimator = ValueAnimator.ofInt(getResources().getDrawable(R.drawable.add_song).getIntrinsicWidth(),
                getResources().getDrawable(R.drawable.add_song_grey).getIntrinsicWidth());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                addButton.getLayoutParams().width = value;
                addButton.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                addButton.setBackground(getResources().getDrawable(R.drawable.add_song_grey));
            }
        });

        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    public void onItemClick(int position) {
        String pageName = "";
        selectedSource = sources.get(position).getLabel();
        if (selectedSource.equals(resources.getString(R.string.song_source_playlist))) {
            // 2 browses playlists, 6 shows that no playlists are available
            openBrowse(playlistCount == 1 ? 2 : 6);
            pageName = "socialplaylist_playlists";
        } else if (selectedSource.equals(resources.getString(R.string.song_source_artist))) {
            openBrowse(3);
            pageName = "socialplaylist_artists";
        } else if (selectedSource.equals(resources.getString(R.string.song_source_song))) {
            openBrowse(1);
            pageName = "socialplaylist_songs";
        } else
            return;

        AdobeTracker.trackPageView("socialplaylist_add", pageName, "socialplaylist");
    }

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
        switch (index) {
            case 34:
                activity.closeFragment();
                break;
        }
    }

    @Override
    public void onStateChangedByFlag(boolean flag, int index) {

    }

    @Override
    public void refresh() {
        refreshAddButtons();
    }

    @Override
    public void onConnectionTimedOut() {
        activity.closeFragment();
    }

    @Override
    public void onReconnecting() {
        activity.closeFragment();
    }

    @Override
    public void onLinkLost() {

        activity.closeFragment();
    }

    @Override
    public void onDeviceDeleted() {
        activity.closeFragment();
    }

    @Override
    public void onClick(View v) {
        if (songManager.getCount() >= 100) {
            showDialog(resources.getString(R.string.add_track_failed));
            AudioEvents.trackPlaylistLimit();
        } else {
            addedButtoOrange.setVisibility(View.INVISIBLE);
            addedButton.setVisibility(View.VISIBLE);
            addedButton.setText(getString(R.string.song_added_to_sp));
            activity.notifySongAdded();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.closeAfterAdd();
                }
            }, 500);
        }
    }

    /**
     * doInBackground delegates to countPlaylists off the main thread, and onPostExecute delegates
     * to showResult on the main thread. As a result, populateSources always runs on the UI thread
     * after the count is known.
     */
    private class PlaylistCountTask extends AsyncTask<Object, Object, Integer> {

        /**
         * Writes the outer playlistCount field directly and also returns it. A playlist counts as
         * present only if getPlaylists is non-empty and reading the first playlist's songs does
         * not throw. A SecurityException from the reader is logged and leaves the count at 0.
         */
        protected Integer countPlaylists(Object... params) {
            playlistCount = 0;
            try {
                AudioMetaDataReader reader = new AudioMetaDataReader(getActivity());
                List<Playlist> playlists = reader.getPlaylists();
                if (playlists != null && !playlists.isEmpty()) {

                    reader.getPlaylistSongs(playlists.get(0).getPlaylistId());
                    playlistCount = 1;
                }
            } catch (SecurityException e) {
                Logger.logError(TAG, e.getMessage());
            }

            return playlistCount;
        }

        protected void showResult(Integer data) {
            super.onPostExecute(data);
            // Normalises the result to 0 or 1 before building the source list.
            populateSources(data.intValue() == 0 ? 0 : 1);
        }

        @Override
        protected Integer doInBackground(Object[] objects) {

            return countPlaylists(objects);
        }

        @Override
        protected void onPostExecute(Integer data) {

            showResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_social_add, container, false);
        addButton = (Button) rootView.findViewById(R.id.addButton);
        addedButtoOrange = (Button) rootView.findViewById(R.id.addButtonOrange);
        // An Arabic default locale selects the right-to-left variant of the "added" button.
        addedButton = (Button) rootView.findViewById("ar".equals(java.util.Locale.getDefault().getLanguage()) ? R.id.addedButtonOrangeRtl : R.id.addedButtonOrange);
        addedButtoOrange.setOnClickListener(this);
        TextView addSongText = (TextView) rootView.findViewById(R.id.tvhead);
        presentCount = (TextView) rootView.findViewById(R.id.tv_present_count);
        totalCount = (TextView) rootView.findViewById(R.id.total_count);
        resources = getResources();
        // Appends the numeric value of the hundred string resource to the total label; parseInt
        // throws if that resource is not a plain integer.
        totalCount.append(String.format("%d", Integer.parseInt(resources.getString(R.string.hundred))));

      sourceList = (RecyclerView) rootView.findViewById(R.id.add_recycler);
        String bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();

        // Started only after resources and sourceList are assigned, because populateSources uses
        // both when the task finishes.
        new PlaylistCountTask().execute(null, null, null);

        // Registers for state and link callbacks; onDestroy removes the registration.
        activity.addHvacListener(this);
        songManager = AppServiceLocator.getInstance().getNotificationController();
        dialogHelper = DialogManager.getInstance();
        addSongText.setText(bluetoothName);
        updateCount();
        animateAddButton();
        // The 500 ms delay matches animateAddButton's duration, so the buttons are refreshed after
        // the width animation finishes.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void run() {
                refreshAddButtons();
            }
        }, 500);
        AdobeTracker.trackPageView("socialplaylist_main", "socialplaylist_add", "socialplaylist");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.removeHvacListener(this);
    }

    /**
     * Tag used when countPlaylists logs a SecurityException.
     */
    private static final String TAG = "hmi.socialplaylist.l";
}
