/*
 * Receives int score increments; AppRatingManager implements it and persists the running total.
 */
package app.listeners;

public interface ScoreListener {

    void addScore(int score);
}
