/*
 * Reports navigation searches, sent destinations and navigation starts, plus navigation errors,
 * through AdobeTracker. Search state is held in static fields filled by the setters, so term,
 * category and POI must be set before the track calls that read them. trackDestinationSend
 * remembers the destination so trackNavigationStart can report it and then clear it. Error methods
 * read their messages from string resources through the static context.
 */
package app.analytics;

import android.content.Context;

import com.quaterio.resources.R.Strings;

import java.util.HashMap;
import java.util.Map;

public class NavigationEvents {
    private static Context context;
    private static String searchTerm = "";
    /**
     * Compared with equals in every track method, so it must never be set to null.
     */
    private static String searchCategory = "";
    /**
     * Starts null, unlike the other fields, and is reported only for category and nearby searches.
     */
    private static String searchPoi;
    private static String sentDestination = "";

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setSearchTerm(String searchTerm) {
        NavigationEvents.searchTerm = searchTerm;
    }

    public static void setSearchCategory(String searchCategory) {
        NavigationEvents.searchCategory = searchCategory;
    }

    public static void setSearchPoi(String searchPoi) {
        NavigationEvents.searchPoi = searchPoi;
    }

    public static void trackDestinationSend(String destination) {
        // Stored so a later trackNavigationStart can report the destination that was sent.
        sentDestination = destination;
        Map<String, Object> data = new HashMap<>();
        // The term is sent only for "navi_search_box" searches; for other categories the key is
        // still put, with a null value.
        data.put("ahm.search_term", searchCategory.equals("navi_search_box") ? searchTerm : null);
        // The POI key is left out entirely unless the category is "navi_categories" or
        // "navi_nearby".
        if (searchCategory.equals("navi_categories") || searchCategory.equals("navi_nearby")) {
            data.put("ahm.search_poi", searchPoi);
        }
        data.put("ahm.search_destination", destination);
        data.put("ahm.search_category", searchCategory);
        data.put("ahm.send_count", 1);
        AdobeTracker.trackAction("Destination_Send", data);
    }

    public static void trackDestinationSearch(String destination) {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.search_term", searchCategory.equals("navi_search_box") ? searchTerm : null);
        if (searchCategory.equals("navi_categories") || searchCategory.equals("navi_nearby")) {
            data.put("ahm.search_poi", searchPoi);
        }
        data.put("ahm.search_destination", destination);
        data.put("ahm.search_category", searchCategory);
        data.put("ahm.search_count", 1);
        AdobeTracker.trackAction("Destination_Search", data);
    }

    public static void trackNavigationStart() {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.search_term", searchCategory.equals("navi_search_box") ? searchTerm : null);
        if (searchCategory.equals("navi_categories") || searchCategory.equals("navi_nearby")) {
            data.put("ahm.search_poi", searchPoi);
        }
        // Uses the destination stored by the last send rather than a parameter; with no send since
        // the last start it is the empty string.
        data.put("ahm.search_destination", sentDestination);
        data.put("ahm.search_category", searchCategory);
        data.put("ahm.navigation_start_count", 1);
        AdobeTracker.trackAction("Navigation_Start", data);
        // Cleared after reporting so one send is counted toward at most one navigation start.
        sentDestination = "";
    }

    /* Error tracking */
    public static void trackProviderUnavailable() {
        AdobeTracker.trackError("error_navi_provider_not_available", context.getString(Strings.no_provider_available));
    }

    public static void trackDestinationNotAccepted() {
        AdobeTracker.trackError("error_navi_destination_not_accepted", context.getString(Strings.approval_denied_message));
    }

    public static void trackDestinationNotFound() {
        AdobeTracker.trackError("error_navi_destination_not_found", context.getString(Strings.destination_not_found));
    }

    public static void trackAddressNotFound() {
        AdobeTracker.trackError("error_navi_address_not_found", context.getString(Strings.no_data_found));
    }

    public static void trackNoSavedPlaces() {
        AdobeTracker.trackError("error_navi_no_saved_places_found", context.getString(Strings.address_book_empty));
    }

    public static void trackNoRecentPlaces() {
        AdobeTracker.trackError("error_navi_no_recent_places_found", context.getString(Strings.recent_list_empty));
    }

    public static void trackGooglePlayError() {
        AdobeTracker.trackError("error_navi_update_google_play_services", context.getString(Strings.google_play_version_error_title));
    }

    public static void trackFavoriteAddFailed() {
        AdobeTracker.trackError("error_navi_favorite_failed_to_Add", context.getString(Strings.failed_to_add_favorite_title));
    }

    public static void trackFavoriteLocationDenied() {
        AdobeTracker.trackError("error_navi_favorite_location_denied", context.getString(Strings.access_to_location_denied_title));
    }

}
