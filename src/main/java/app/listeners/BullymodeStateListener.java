/*
 * Callback for an enabled flag change; BullymodeManager forwards its onEnabledChanged here.
 */
package app.listeners;

public interface BullymodeStateListener {

    void onEnabledChanged(boolean enabled);
}
