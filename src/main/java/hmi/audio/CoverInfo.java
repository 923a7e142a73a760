package hmi.audio;

/**
 * One cover of the player's cover flow. CoverPagerAdapter loads getImageUrl as the image URI.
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

	public void setTrackId(String title) {
		this.title = title;
	}

	public void setArtistId(String artist) {
		this.artist = artist;
	}

	public void setAlbumId(String album) {
		this.album = album;
	}

	public void setImageUrl(String artUrl) {
		this.artUrl = artUrl;
	}

	public String getImageUrl() {
		return artUrl;
	}

	public void setId(String path) {
		this.path = path;
	}
}
