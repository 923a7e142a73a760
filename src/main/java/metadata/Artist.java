package metadata;

/**
 * This class represents the artist level metadata representation
 */
public class Artist {

    // Name of the artist
    private String name;

    /**
     * Transient, so left out when an Artist is serialized; only name and trackCount are carried.
     */
    private transient int artistId;

    private int trackCount;

    /**
     * get Name of the artist
     *
     * @return name
     */
    public String getName() {
        return name;
    }


    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    /**
     * set Name of the artist
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * set Track Count
     *
     * @param trackCount
     */
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Artist) {
            Artist mArtist = (Artist) obj;
            // Equality is by name alone, ignoring case. A null name on the other Artist throws
            // NullPointerException.
            return mArtist.name.equalsIgnoreCase(name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
