/*
 * Callback for a boolean change under an int key; BullymodeManager fans these out.
 */
package app.listeners;

public interface FlagListener {

    void onFlagChanged(int key, boolean value);
}
