package hmi.audio;

public interface PlaybackListener {
	/**
	 * Separate play and pause callbacks; neither passes any state.
	 */
	void onPlay();

	void onPause();
}
