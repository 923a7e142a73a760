/*
 * Callbacks for two separate boolean toggles, primary and secondary.
 */
package app.listeners;

public interface ToggleListener {

    void onPrimaryChanged(boolean isEnabled);

    void onSecondaryChanged(boolean isEnabled);
}
