package metadata;

/**
 * This class represents the song level metadata representation
 */
public class Song {

    // id
    private transient String id;

    //media id
    private transient long mediaId;

    // album id
    private transient String albumId;

    // storage root
    private transient String storageRoot;

    //Device name
    private transient String deviceName;

    // title of the song
    private String title;

    // path of the song
    private transient String path;

    // path where the image is saved
    private String albumArtPath;

    // artist
    private transient String artist;

    // album
    private transient String album;

    // duration
    private long duration;

    /**
     * get Song Id
     *
     * @return id
     */
    public String getId() {
        // Decimal media store id. Playlist readers prefix it with a space, as in " 42", while the
        // other readers do not.
        return id;
    }

    /**
     * set Duration
     *
     * @param duration
     */
    public void setDuration(long duration) {
        // Milliseconds, as read from the media store duration column.
        this.duration = duration;
    }

    /**
     * set song id
     *
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * get Title of the song
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * set media id
     *
     * @param mediaId
     */
    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * set song title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * get path of the song
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set path of the song
     *
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * get album art path
     *
     * @return path
     */
    public String getAlbumArtPath() {
        return albumArtPath;
    }

    /**
     * Set Album Art Path
     * @param albumArtPath
     */
    public void setAlbumArtPath(String albumArtPath) {
        // Readers store an empty string here, not null, when no album art is found.
        this.albumArtPath = albumArtPath;
    }

    /**
     * Get artist name
     * @return artist
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Set artist name
     * @param artist
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Get album name
     * @return albumName
     */
    public String getAlbum() {
        return album;
    }

    /**
     * Set album name
     * @param album
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Get duration of the song
     * @return duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Set album id of the song
     * @param albumId
     */
    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Gets album id
     * @return albumId
     */
    public String getAlbumId() {
        return this.albumId;
    }

    /**
     * set Storage root of the source
     *
     * @param storageRoot
     */
    public void setStorageRoot(String storageRoot) {
        // Readers put UpnpPrefs.getDeviceId here, or an empty string when that returns null;
        // hashCode reads its length.
        this.storageRoot = storageRoot;
    }

    /**
     * get Storage root of the source
     *
     * @return storage root
     */
    public String getStorageRoot() {
        return this.storageRoot;
    }

    /**
     * Set device name
     *
     * @param deviceName name of the device
     */
    public void setDeviceName(String deviceName) {
        // Taken from DeviceUtils.getBluetoothName and compared in equals.
        this.deviceName = deviceName;
    }

    /**
     * Get device name
     *
     * @return deviceName
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Song) {
            Song mSong = (Song) obj;
            // Two songs are equal when title and device name match; ids, path and album are
            // ignored. A null title or device name on the other song throws NullPointerException.
            if (mSong.title.equals(this.title) && mSong.deviceName.equals(this.deviceName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        int hashcode = 311;
        // Sums string lengths. For example, title "Abc", storage root "", album "Xy" and artist
        // "Q" give 311 + 3 + 0 + 2 + 1 = 317. If any of these four is null, this throws
        // NullPointerException.
        hashcode = hashcode + title.length() + storageRoot.length() + album.length() + artist.length();
        return hashcode;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ID = " + id);
        buffer.append("album Id =" + albumId);
        buffer.append(album + " =" + album);
        buffer.append("artist Name =" + artist);
        buffer.append("Title =" + title);
        buffer.append("Path =" + path);
        buffer.append("Album art path  =" + albumArtPath);
        buffer.append("Duration =" + duration);
        return buffer.toString();
    }
}
