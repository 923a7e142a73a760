/*
 * Holds the display data for one row of AudioSourceAdapter, set through plain setters with no
 * checks. SourceListFragment fills in the title and image URL and sets hasArtwork to false.
 * BrowseFragment fills in the count, subtitle, browsable and selected flags and sets hasArtwork to
 * true.
 */
package hmi.audio;

public class AudioSource {
	private String imageUrl;
	private String title;
	private String subtitle;
	/**
	 * Decides which of the two row styles AudioSourceAdapter draws; like the other fields it
	 * starts as false, 0 or null until set.
	 */
	private boolean hasArtwork;
	private boolean browsable;
	private int count;
	private boolean selected;

	public void setCount(int count) {
		this.count = count;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {

		return selected;
	}

	public String getSubtitle() {

		return subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBrowsable(boolean browsable) {
		this.browsable = browsable;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setHasArtwork(boolean hasArtwork) {
		this.hasArtwork = hasArtwork;
	}

	public boolean isBrowsable() {
		return browsable;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public boolean hasArtwork() {
		return hasArtwork;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
