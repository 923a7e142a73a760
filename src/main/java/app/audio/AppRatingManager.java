/*
 * Keeps a score in the APP_RATING shared preferences and tells each registered RatingListener once
 * the running total reaches 500. The constructor first compares the stored version string with
 * "1.3". When they differ it wipes the score and the rated flag, and then it loads the score into
 * memory. addScore then keeps that field and the stored value in step on every call.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;

import app.listeners.RatingListener;
import app.listeners.ScoreListener;

import com.quaterio.konnect.logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class AppRatingManager implements ScoreListener {
    private static final String LOG_TAG = "d.b.b";
    private Set<RatingListener> listeners;
    private int score;
    private Context context;

    public AppRatingManager(Context context) {
        this.listeners = new HashSet<RatingListener>();
        this.context = context;
        SharedPreferences appRatingPrefs = this.context.getSharedPreferences(
                "APP_RATING", Context.MODE_PRIVATE);
        String previousAppVersion = appRatingPrefs.getString(
                "APP_VERSION", null);
        SharedPreferences.Editor editor = appRatingPrefs.edit();

        // On first launch only the version is written; the score read below falls back to its
        // default of 0.
        if (previousAppVersion == null) {

            editor.putString("APP_VERSION", "1.3");
            editor.commit();
        } else if (previousAppVersion.equals("1.3")) {
            Logger.logInfo(LOG_TAG,
                    "This is app relaunch just read the current app rating score");
        } else {

            // Any stored version other than "1.3" clears the rated flag and the score, so points
            // kept under that version do not carry over.
            editor.putString("APP_VERSION", "1.3");
            editor.putBoolean("isAppRatedAlready", false);
            editor.putInt("score", 0);
            editor.commit();
        }

        this.score = appRatingPrefs.getInt("score", 0);

    }

    private void notifyListeners() {
        for (RatingListener listener : listeners) {
            listener.onRatingThresholdReached();
        }
    }

    @Override
    public void addScore(int score) {
        SharedPreferences appRatingPrefs = context.getSharedPreferences(
                "APP_RATING", Context.MODE_PRIVATE);
        boolean isAppAlreadyRated = appRatingPrefs.getBoolean(
                "isAppRatedAlready", false);
        if (!isAppAlreadyRated) {
            this.score += score;
            SharedPreferences.Editor editor = appRatingPrefs.edit();
            editor.putInt("score", this.score);
            editor.commit();
            // This check runs on every call once the total is at 500 or more, so listeners hear it
            // again on each later addScore until the rated flag reads true. For example, 480 plus
            // 30 gives 510 and notifies.
            if (this.score >= 500) {
                notifyListeners();
            }
        } else {
            Logger.logDebug(LOG_TAG, "No need to execute app rating flow");
        }
    }
}
