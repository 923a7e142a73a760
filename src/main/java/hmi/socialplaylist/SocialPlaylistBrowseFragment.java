/*
 * Shows one browse level of the song picker, chosen by the "ID" argument: all songs, playlists,
 * artists, one artist's songs or one playlist's songs. onViewCreated reads the arguments and
 * starts BrowseLoadTask unless the id is 6. The task shows a progress dialog, and results arrive
 * through the PlaylistCallback methods, which fill items and show either the list or an empty
 * message. Choosing an artist or playlist pushes another instance with id 4 or 5 that shares the
 * listener chain. Checking a song adds it to the playlist manager up to 100 songs, and unchecking
 * removes it. Each change refreshes this screen and every other Refreshable in the chain. The add
 * button confirms, notifies the activity and closes after 500 ms.
 */
package hmi.socialplaylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.analytics.AdobeTracker;
import app.analytics.AudioEvents;
import app.remote.AppServiceLocator;
import app.listeners.AudioController;
import device.ui.BaseLoadingFragment;
import hmi.socialplaylist.fastscroller.FastScrollRecyclerView;
import metadata.Artist;
import metadata.Playlist;
import metadata.Song;
import utils.DialogManager;
import hmi.hvac.Refreshable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocialPlaylistBrowseFragment extends BaseLoadingFragment implements View.OnClickListener, SelectionListener, PlaylistCallback, Refreshable {

    // 1 songs, 2 playlists, 3 artists, 4 artist songs, 5 playlist songs, 6 no playlists available
    private int browseId;

    /**
     * Holds this fragment and its ancestors in the browse chain. Example: the Add screen's set is
     * {add}; opening artists gives {add, artists}, and opening one artist gives {add, artists,
     * artistSongs}. Because a parent's set never contains its children, refresh calls only travel
     * upward and then end.
     */
    private Set<Refreshable> listeners;

    private TextView errorMessage;
    private List<Song> sourceItems;

    private TextView sourceTitle;

    private AudioController playlistManager;
    private ArrayList<PlaylistInfo> items;

    private Resources resources;

    private TextView presentCount;

    private FastScrollRecyclerView recyclerView;
    private DialogManager dialogHelper;
    private ProgressDialog progressDialog;
    private Button addButtonGrey;
    private Button addButtonOrange;
    private Button addedButtonOrange;
    private TextView totalCount;

    /**
     * With no caller set, refreshAddState reaches no other screen.
     */
    public SocialPlaylistBrowseFragment() {
        this(new HashSet<Refreshable>());
    }

    public SocialPlaylistBrowseFragment(Set<Refreshable> listeners) {
        // Copies the set so that adding this fragment, or clearing the set in onDetach, leaves the
        // parent's set unchanged.
        this.listeners = new HashSet<>(listeners);
        this.listeners.add(this);
    }

    /**
     * Only used when the playlist is already full. It replaces any open dialog, and OK navigates
     * back.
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
     * A new adapter is built on every call from items and browseId. sourceItems is attached only
     * when songs were loaded, so selection callbacks can map a row position to its Song.
     */
    private void showList() {
        errorMessage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        final BrowseAdapter browseAdapter = new BrowseAdapter(items, browseId);
        if (sourceItems != null && sourceItems.size() > 0) {
            browseAdapter.setSourceItems(sourceItems);
        }
        browseAdapter.setSelectionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(browseAdapter);
    }

    private void clearItems() {
        if (items.size() > 0) {
            items.clear();
        }
    }


    /**
     * Type 2 shows the playlist message and type 3 the artist message; any other value, including
     * the 1 used for song lists, shows the no-songs message.
     */
    private void showEmptyMessage(int type) {
        errorMessage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        switch (type) {
            case 2:
                errorMessage.setText(resources.getString(R.string.no_playlists_found));
                break;
            case 3:
                errorMessage.setText(resources.getString(R.string.no_artist_found));
                break;
            default:
                errorMessage.setText(resources.getString(R.string.no_songs_found));
        }
    }

    /**
     * Reads the id from the arguments rather than from browseId. Id 6 or any unlisted id returns
     * without tracking.
     */
    private void logBrowseEvent() {
        final int id = getArguments().getInt("ID");
        String pageName = "";
        switch (id) {


            case 1:
                pageName = "socialplaylist_songs";
                break;
            case 2:
                pageName = "socialplaylist_playlists";
                break;
            case 3:
                pageName = "socialplaylist_artists";
                break;
            case 4:
                pageName = "socialplaylist_artists_songs";
                break;
            case 5:
                pageName = "socialplaylists_playlists_songs";
                break;
            default:
                return;
        }
        AdobeTracker.trackPageView(pageName, "socialplaylist_main", "socialplaylist");
    }

    /**
     * After updating its own buttons and counter, calls refresh() on every other member of
     * listeners. For the Add screen this runs refreshAddButtons; for a parent browse screen it
     * runs refreshAddState again, which then continues up that parent's own smaller set.
     */
    private void refreshAddState() {
        final int selectedSongCount = playlistManager.getSelectedSongs().size();
        if (selectedSongCount > 0) {
            addButtonGrey.setVisibility(View.GONE);
            addButtonOrange.setVisibility(View.VISIBLE);
            addButtonOrange.setText(String.format(getString(R.string.add_song_button), 0, selectedSongCount));
        } else {
            addButtonOrange.setVisibility(View.GONE);
            addButtonGrey.setText(String.format(getString(R.string.add_song_button), 0, 0));
            addButtonGrey.setVisibility(View.VISIBLE);
        }
        updateCount();
        for (Refreshable refreshable : listeners) {
            if (refreshable != this) {
                refreshable.refresh();
            }
        }
    }

    /**
     * The counter appears only above 90 songs; for example, 92 shows "92" with the total, and 90
     * hides both labels.
     */
    private void updateCount() {
        int selectedSong = playlistManager.getCount();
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
     * Shown when checking a song would exceed 100. OK navigates back, and the selection-limit
     * event is logged.
     */
    private void showLimitDialog() {
        final DialogManager.DialogBuilder dialogBuilder = dialogHelper.createDialog(getContext());
        final int dialog = dialogHelper.addDialog(dialogBuilder);
        dialogBuilder.setTitle(resources.getString(R.string.socialplaylist_diag_title));
        dialogBuilder.setMessage(resources.getString(R.string.dialog_playlist_limit_reached));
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
        AudioEvents.trackSongSelectionLimit();
    }

    @Override
    public void onItemSelected(int pos) {
        String pageName = "";
        String subPageName = "";
        if (browseId == 3) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", 4);
            bundle.putString("TITLE", items.get(pos).getTitle());

            SocialPlaylistBrowseFragment fragment = new SocialPlaylistBrowseFragment(listeners);
            activity.showFragment(true, "socialplaylist", R.id.lay_sub_container_sp, fragment, "SocialPlayListBrowse_Artist_Song", bundle, false);

            pageName = "socialplaylist_artists";
            subPageName = "socialplaylist_artists_songs";

        } else if (browseId == 2) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", 5);
            bundle.putString("TITLE", items.get(pos).getTitle());
            // The timestamp field holds the playlist id that onSocialListLoaded stored there.
            bundle.putLong("PLAYLISTID", items.get(pos).getTimestamp());

            SocialPlaylistBrowseFragment fragment = new SocialPlaylistBrowseFragment(listeners);
            activity.showFragment(true, "socialplaylist", R.id.lay_sub_container_sp, fragment, "SocialPlayListBrowse_Playlist_Song", bundle, false);

            pageName = "socialplaylist_playlists";
            subPageName = "socialplaylists_playlists_songs";

        } else
            return;

        AdobeTracker.trackPageView(pageName, subPageName, "socialplaylist");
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
        refreshAddState();
    }

    @Override
    public void onSocialListLoaded(List<Playlist> playlists) {

        clearItems();
        PlaylistInfo playlistInfo;
        for (Playlist pl : playlists) {
            playlistInfo = new PlaylistInfo();
            playlistInfo.setTitle(pl.getPlaylistName());
            playlistInfo.setTimestamp(pl.getPlaylistId());
            items.add(playlistInfo);
        }

        if (items.size() <= 0)
            showEmptyMessage(2);
        else
            showList();

    }

    @Override
    public void onPlaylistLoaded(List<Artist> playlists) {

        Log.e("Tarck","Size"+playlists.size());
        clearItems();
        PlaylistInfo playlistInfo;
        for (Artist pl : playlists) {
            playlistInfo = new PlaylistInfo();
            playlistInfo.setTitle(pl.getName());
            items.add(playlistInfo);
        }

        if (items.size() <= 0)
            showEmptyMessage(3);
        else
            showList();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public boolean isItemChecked(int position) {
        if (playlistManager.getCount() < 100) {
            // This preview text is overwritten by updateCount inside refreshAddState, or hidden if
            // the count is 90 or below.
            presentCount.setText(String.format("%d", playlistManager.getCount() + 1));
            Song song = sourceItems.get(position);
            playlistManager.addPeer(song);
            refreshAddState();
            return true;
        } else {
            showLimitDialog();
            return false;
        }
    }

    @Override
    public void onItemToggled(int position) {
        if (playlistManager.getCount() <= 100) {
            presentCount.setText(String.format("%d", playlistManager.getCount() - 1));
            playlistManager.removePeer(sourceItems.get(position).getPath());
        }
        refreshAddState();
    }

    @Override
    public void onPlaylistItemsLoaded(List<Song> playlistItems) {
        sourceItems = new ArrayList<>();
        sourceItems.addAll(playlistItems);
        clearItems();
        PlaylistInfo playlistItem;
        for (Song song : playlistItems) {
            playlistItem = new PlaylistInfo();
            playlistItem.setTitle(song.getTitle());
            playlistItem.setUrl(song.getArtist().length() != 0 ? song.getArtist() : getString(R.string.unknown));
            playlistItem.setSubtitle(song.getAlbum());
            items.add(playlistItem);
        }

        if (items.size() <= 0)
            showEmptyMessage(1);
        else
            showList();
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
        if (playlistManager.getCount() > 100) {
            showDialog(resources.getString(R.string.add_track_failed));
            AudioEvents.trackPlaylistLimit();
        } else {
            addButtonOrange.setVisibility(View.GONE);
            addedButtonOrange.setVisibility(View.VISIBLE);
            addedButtonOrange.setText(getString(R.string.song_added_to_sp));
            activity.notifySongAdded();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null)
                        activity.closeAfterAdd();
                }
            }, 500);
            logBrowseEvent();
        }
    }

    /**
     * An inner class so it can reach progressDialog and resources. onPreExecute shows a
     * non-cancelable progress dialog before loading starts, and onPostExecute routes through
     * deliverResult.
     */
    public class BrowseLoadTask extends LoadPlaylistTask {
        BrowseLoadTask(Activity activity, int browseId, PlaylistCallback playlistCallback) {
            super(activity, browseId, playlistCallback);
        }

        @Override
        protected void deliverResult(Void data) {
            super.deliverResult(data);
            progressDialog.dismiss();
            // Dismisses the progress dialog and then sets the hide-navigation flag on the
            // activity's decor view.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        @Override
        protected void onPostExecute(Void data) {
            deliverResult(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(resources.getString(R.string.please_wait));
            progressDialog.setIndeterminateDrawable(resources.getDrawable(R.drawable.progress_icon));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.lay_browse_item, container, false);
        addButtonGrey = (Button) rootView.findViewById(R.id.addButtonGrey);
        addButtonOrange = (Button) rootView.findViewById(R.id.addButtonOrange);
        addButtonOrange.setOnClickListener(this);
        // An Arabic default locale selects the right-to-left variant of the "added" button.
        addedButtonOrange = (Button) rootView.findViewById("ar".equals(java.util.Locale.getDefault().getLanguage()) ? R.id.addedButtonOrangeRtl : R.id.addedButtonOrange);

        recyclerView = (FastScrollRecyclerView) rootView.findViewById(R.id.re_list);
        sourceTitle = (TextView) rootView.findViewById(R.id.tv_source_title);
        presentCount = (TextView) rootView.findViewById(R.id.tv_present_count);
        resources = getResources();
        totalCount = (TextView) rootView.findViewById(R.id.total_count);
        // Appends the numeric value of the hundred string resource to the total label.
        totalCount.append(String.format("%d", Integer.parseInt(resources.getString(R.string.hundred))));
        errorMessage = (TextView) rootView.findViewById(R.id.tv_sp_error_msg);
        dialogHelper = DialogManager.getInstance();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listeners.clear();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        items = new ArrayList<>();
        // ID and TITLE are read from the arguments without defaults; PLAYLISTID defaults to 0 when
        // absent, as it is for every level except playlist songs.
        browseId = getArguments().getInt("ID");
        final String title = getArguments().getString("TITLE");
        final long playlistId = getArguments().getLong("PLAYLISTID", 0);
        sourceTitle.setText(title);
        playlistManager = AppServiceLocator.getInstance().getNotificationController();
        final int selectedSongCount = playlistManager.getSelectedSongs().size();
        // Sets the initial button state directly, without the refresh cascade that refreshAddState
        // would trigger on other screens.
        if (selectedSongCount > 0) {
            addButtonGrey.setVisibility(View.GONE);
            addButtonOrange.setVisibility(View.VISIBLE);
            addButtonOrange.setText(String.format(getString(R.string.add_song_button), 0, selectedSongCount));
        } else {
            addButtonGrey.setText(String.format(getString(R.string.add_song_button), 0, 0));
        }
        // Id 6 loads nothing and only sets the no-playlists text.
        if (browseId != 6) {
            BrowseLoadTask task = new BrowseLoadTask(getActivity(), browseId, SocialPlaylistBrowseFragment.this);
            task.setPlaylistName(title);
            task.setPlaylistId(playlistId);
            task.execute();
        } else
            errorMessage.setText(resources.getString(R.string.no_playlists_found));
        updateCount();
    }

}
