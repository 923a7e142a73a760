package metadata;

/**
 * This class represents the Playlist level metadata representation
 */
public class Playlist {

    // id of the playlist
    private long playlistId;

    // name of the playlist
    private String playlistName;

    /**
     * get Playlist ID
     *
     * @return playlistId
     */
    public long getPlaylistId() {
        return playlistId;
    }

    /**
     * Sets playlist name
     *
     * @param playlistName Name of the playlist
     */
    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * Sets playlist Id
     *
     * @param playlistId
     */
    public void setPlaylistId(long playlistId) {
        // Ids from the media store and from Google Play Music are both stored here with no source
        // marker, so the same number can name two different playlists.
        this.playlistId = playlistId;
    }

    /**
     * get Playlist Name
     *
     * @return playlistName
     */
    public String getPlaylistName() {
        return playlistName;
    }
}
