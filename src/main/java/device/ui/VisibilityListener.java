/*
 * Receives two separate boolean changes: the active state and the visible state.
 */
package device.ui;

public interface VisibilityListener {
    void onActiveChanged(boolean b);
    void onVisibleChanged2(boolean b);
}
