/*
 * Callback delivering a loaded list of FavAddressDetails entries.
 */
package app.listeners;

import data.navigation.FavAddressDetails;

import java.util.List;

public interface FavoritesListener {

    void onFavoritesLoaded(List<FavAddressDetails> favAddressDetailList);
}
