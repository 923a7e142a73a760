package hmi.audio;

/**
 * Only the title has a getter. CoverPagerAdapter passes it as the image URI.
 */
public class CoverInfo {
	private String title;
	private String artist;
	private String album;
	private String artUrl;
	private String path;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setArtUrl(String artUrl) {
		this.artUrl = artUrl;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
