package device.ui;

/**
 * Implementers receive every state callback, including the four connection events.
 */
public interface StateListener {
    void onStateChangedByIndex(int i, boolean b);
    void onStateChangedByFlag(boolean b, int f);
    void onEventE(); // connection timed out: controls locked
    void onEventF(); // link to the car dropped: reconnecting
    void onEventG(); // Wi-Fi off: service stopped
    void onEventH(); // this phone was deleted on the car
}
