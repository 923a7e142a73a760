/*
 * Callbacks that each report one new value: a short code, several booleans, a double ratio and int
 * counts or levels.
 */
package app.listeners;

public interface SettingsListener {

    void onCodeChanged(short key);

    void onEnabledChanged(boolean value);

    void onVisibleChanged(boolean value);

    void onRatioChanged(double value);

    void onCountChanged(int value);

    void onToggled(boolean value);

    void onModeChanged(boolean value);

    void onLevelChanged(int value);
}
