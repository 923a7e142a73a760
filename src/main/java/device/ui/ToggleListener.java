/*
 * Reports a control id together with its new boolean state after a toggle.
 */
package device.ui;

public interface ToggleListener {
    void onToggled(int id, boolean b);
}
