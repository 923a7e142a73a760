/*
 * Receives the playlist, artist or song list that LoadPlaylistTask delivers, with one call per
 * load in modes 1 to 5.
 */
package hmi.socialplaylist;

import metadata.Artist;
import metadata.Playlist;
import metadata.Song;

import java.util.List;

public interface PlaylistCallback {
    void onSocialListLoaded(List<Playlist> list);

    void onPlaylistLoaded(List<Artist> list);

    void onPlaylistItemsLoaded(List<Song> list);
}
