package hmi.audio;

public interface PlaybackListener {
	/**
	 * Separate play and release callbacks; neither passes any state. Not onPause, which would be
	 * the implementing fragment's own lifecycle method.
	 */
	void onPlay();

	void onSessionReleased();
}
