package device.ui;

/**
 * Implementers receive every state callback, including restore and clear.
 */
public interface StateListener {
    void onStateChangedByIndex(int i, boolean b);
    void onStateChangedByFlag(boolean b, int f);
    void onStateStarted();
    void onStateStopped();
    void onStateRestored();
    void onStateCleared();
}
