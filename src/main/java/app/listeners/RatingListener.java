package app.listeners;

/**
 * Told by AppRatingManager when the usage score has reached its threshold.
 */
public interface RatingListener {

    void onRatingThresholdReached();
}
