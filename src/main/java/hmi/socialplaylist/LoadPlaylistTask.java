/*
 * Runs one media query through AudioMetaDataReader off the main thread and hands the filled list
 * to a PlaylistCallback on the main thread. The constructor fixes the mode and creates empty
 * lists. setPlaylistName or setPlaylistId has to be called before execute when mode 4 or 5 needs
 * it. doInBackground fills at most one list, and onPostExecute passes it on through deliverResult,
 * so a null result from the store arrives as an empty list.
 */
package hmi.socialplaylist;

import android.app.Activity;
import android.os.AsyncTask;

import metadata.Artist;
import metadata.AudioMetaDataReader;
import metadata.Playlist;
import metadata.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one media list on a background thread and delivers it in deliverResult. Mode 1 loads all
 * songs, 2 playlists, 3 artists, 4 songs by the name from setPlaylistName, and 5 songs of the id
 * from setPlaylistId.
 */
public class LoadPlaylistTask extends AsyncTask<Void, Void, Void> {
    private PlaylistCallback callback;
    private List<Playlist> categories;
    private List<Artist> albums;
    private String playlistName;
    private List<Song> tracks;
    /**
     * Selects both the query in doInBackground and the callback in deliverResult. Values other
     * than 1 to 5 load nothing and deliver nothing.
     */
    private int mode;
    private Long playlistId;

    private transient AudioMetaDataReader store;

    public LoadPlaylistTask(Activity context, int id, PlaylistCallback listener) {
        this.callback = listener;
        categories = new ArrayList<>();
        albums = new ArrayList<>();
        tracks = new ArrayList<>();
        mode = id;
        // The reader is built on the calling thread from the Activity and is then queried from the
        // background thread.
        store = new AudioMetaDataReader(context);
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<?> list;
        switch (mode) {
            case 1:
                if (tracks.size() > 0) {
                    tracks.clear();
                }
                list = store.getAllSongs();
                // A null list returns early with tracks empty, so the callback still fires, with
                // an empty list; modes 2, 3 and 5 behave the same way.
                if (list == null) {
                    return null;
                } else {
                    tracks.addAll((List<Song>) list);
                    break;
                }
            case 2:
                if (categories.size() > 0) {
                    categories.clear();
                }
                list = store.getPlaylists();
                if (list == null) {
                    return null;
                } else {
                    categories.addAll((List<Playlist>) list);
                    break;
                }
            case 3:
                if (albums.size() > 0) {
                    albums.clear();
                }
                list = store.getArtists();
                if (list == null) {
                    return null;
                } else {
                    albums.addAll((List<Artist>) list);
                    break;
                }
            case 4:
                String bundle = getPlaylistName();
                // Mode 4 replaces tracks with a new list instead of clearing the existing one.
                tracks = new ArrayList<>();
                list = store.getSongsByArtist(bundle);
                if (list == null) {
                    return null;
                } else {
                    tracks.addAll((List<Song>) list);
                    break;
                }
            case 5:
                // Unboxing the Long throws NullPointerException if setPlaylistId was never called
                // or was given null.
                long playlistId = getPlaylistId();
                if (tracks.size() > 0) {
                    tracks.clear();
                }
                list = store.getPlaylistSongs(playlistId);
                if (list == null) {
                    return null;
                } else {
                    tracks.addAll((List<Song>) list);
                    break;
                }
            default:
                return null;
        }

        // The Void result is always null; deliverResult reads the lists, not this value.
        return null;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String name) {
        this.playlistName = name;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask runs onPostExecute on the main thread, so every callback method is invoked
        // there.
        deliverResult(result);
    }

    protected void deliverResult(Void result) {
        // Modes 1, 4 and 5 all report songs through onPlaylistItemsLoaded, mode 3 sends the artist
        // list, and mode 2 sends the playlist list.
        switch (mode) {
            case 4:
                callback.onPlaylistItemsLoaded(tracks);
                break;
            case 1:
                callback.onPlaylistItemsLoaded(tracks);
                break;
            case 3:
                callback.onPlaylistLoaded(albums);
                break;
            case 2:
                callback.onSocialListLoaded(categories);
                break;
            case 5:
                callback.onPlaylistItemsLoaded(tracks);
                break;
        }
    }

    public String getPlaylistName() {
        return playlistName;
    }
}
