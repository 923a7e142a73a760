package device.ui;

/**
 * Implementers receive every state callback, including the four connection events.
 */
public interface StateListener {
    void onStateChangedByIndex(int i, boolean b);
    void onStateChangedByFlag(boolean b, int f);
    void onConnectionTimedOut(); // connection timed out: controls locked
    void onReconnecting(); // link to the car dropped: reconnecting
    void onLinkLost(); // Wi-Fi off: service stopped
    void onDeviceDeleted(); // this phone was deleted on the car
}
