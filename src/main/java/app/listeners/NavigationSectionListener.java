package app.listeners;

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripSettings;

import java.util.List;

/**
 * Callbacks that carry whole lists: SavedAddress lists when cleared, added, sorted, updated or
 * removed; TripSettings lists when loaded or updated; LocationInfo lists when loaded; plus a
 * selected index.
 */
public interface NavigationSectionListener {
    void onRoutesCleared(List<SavedAddress> savedAddressList);

    void onRoutesAdded(List<SavedAddress> savedAddressList);

    void onRoutesSorted(List<SavedAddress> savedAddressList);

    void onSelected(int index);

    void onRoutesUpdated(List<SavedAddress> savedAddressList);

    void onSectionsLoaded(List<TripSettings> SavedAddressList);

    void onSectionsUpdated(List<TripSettings> sectionList);

    void onGroupsLoaded(List<LocationInfo> locationInfoList);

    void onRoutesRemoved(List<SavedAddress> SavedAddressList);
}
