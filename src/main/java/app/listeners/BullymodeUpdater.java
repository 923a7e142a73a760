/*
 * Updater callbacks; BullymodeManager implements them and forwards each to a weakly held updater.
 */
package app.listeners;

public interface BullymodeUpdater {

    void onRefresh();

    void onActiveChanged(boolean active);

    void onItemAdded(int key);

    void onItemRemoved(int key);
}
