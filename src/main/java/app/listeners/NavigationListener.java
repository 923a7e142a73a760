/*
 * Callbacks for single SavedAddress route changes, an index toggle, boolean state changes, a name,
 * a name with a count, and an added TripDetails stop.
 */
package app.listeners;

import data.navigation.SavedAddress;
import data.navigation.TripDetails;

public interface NavigationListener {

    void onRouteRemoved(SavedAddress savedAddress);

    void onRouteAdded(SavedAddress savedAddress);

    void onRouteUpdated(SavedAddress savedAddress);

    void onIndexToggled(int id, boolean isSelected);

    void onShownChanged(boolean isShown);

    void onActiveChanged(boolean isActive);

    void onEnabledToggled(boolean enabled);

    void onNameChanged(String name);

    void onStopAdded(TripDetails details);

    void onNameCountChanged(String name, int count);

}
