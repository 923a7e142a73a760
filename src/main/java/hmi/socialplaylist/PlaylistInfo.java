/*
 * Plain holder for a playlist's title, subtitle, timestamp and url, each with a getter and setter
 * and no checks. The timestamp is a boxed Long, so it is null until setTimestamp is called.
 */
package hmi.socialplaylist;

public class PlaylistInfo {
    private String title;
    private String subtitle;
    private Long timestamp;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String playlistUrl) {
        this.url = playlistUrl;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
