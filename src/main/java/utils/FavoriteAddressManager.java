/*
 * Keeps the user's favorite addresses in a JSON file in the app's files directory and tells
 * registered listeners when they change. The file holds one object whose Favourites array lists
 * entries in the order they were added. saveFavorite appends and removeFavorite deletes by
 * position; both read the whole file, edit it and write it all back through writeFile.
 * getFavorites reloads the in-memory list from the file, and modifyFavorite edits that list and
 * the file together. The manager then acts as its own FavoritesListener to pass the list on, and
 * one instance, bound to the first context given, serves the process.
 */
package utils;

import android.content.Context;

import app.listeners.FavoritesListener;
import com.quaterio.konnect.logging.Logger;
import data.navigation.FavAddressDetails;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAddressManager implements FavoritesListener {

    private final transient String tag = "FavAddManager";
    /**
     * Replaced wholesale by getFavorites and edited in place by modifyFavorite. This same list
     * object is what listeners receive.
     */
    private transient List<FavAddressDetails> favorites = new ArrayList<>();
    private transient List<FavoritesListener> listeners = new ArrayList<>();

    private static FavoriteAddressManager instance;
    private final transient Context context;
    /**
     * Resolved against getFilesDir in every file method, so all of them read and write the same
     * file.
     */
    private final String fileName = "Favorite.json";
    /**
     * saveFavorite and loadFavorites pair each key with the same FavAddressDetails field: name
     * under keyLatitude, type under keyPostalCode, and so on. A change to the pairing in one
     * method must be made in the other, or stored entries load into the wrong fields.
     */
    private final String keyLatitude = "latitude";
    private final String keyLongitude = "longitude";
    private final String keyNickname = "nickname";
    private final String keyLocality = "locality";
    private final String keySublocality = "sublocality";
    private final String keyFeatureName = "featurename";
    private final String keyPostalCode = "postalcode";
    private final String keyThroughfare = "throughfare";
    private final String keySubthroughfare = "subthroughfare";
    private final String keyAdminArea = "adminarea";
    private final String keySubAdminArea = "subadminarea";
    private final String keyCountryName = "countryname";
    private final String keyCountryCode = "countrycode";
    private final String keyFavourites = "Favourites";

    private FavoriteAddressManager(Context context) {
        this.context = context;
    }

    /**
     * Sizes the buffer from available(), which for a local file is the number of bytes left, then
     * reads it in one call and decodes it as UTF-8. On IOException it logs and returns null.
     */
    private String readFile(File file) {
        String data = null;
        try {
            InputStream in = new FileInputStream(file);

            int size = in.available();

            byte[] buffer = new byte[size];

            in.read(buffer);

            in.close();

            data = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Logger.logError(tag, e.getMessage());
        }

        return data;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static FavoriteAddressManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteAddressManager(context);
        }

        return instance;
    }

    /**
     * Deletes the entry at index from the stored array and rewrites the file. With entries A, B,
     * C, index 1 removes B and C moves to index 1, so positions held by callers shift after each
     * removal.
     */
    private void removeFavorite(int index) {
        JSONObject jResultsObject;
        JSONArray jRoadObject;

        try {

            String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            File file = new File(path);
            String selections = "{}";
            if (file.exists()) {
                selections = readFile(file);
                jResultsObject = new JSONObject(selections);
                jRoadObject = jResultsObject.getJSONArray(keyFavourites);
            } else {
                selections = "{}";
                jResultsObject = new JSONObject();
                jRoadObject = new JSONArray();
            }

            if (selections != null) {
                jRoadObject.remove(index);
            }

            // The edited array replaces the old Favourites value before the whole object is
            // written back.
            jResultsObject.put(keyFavourites, jRoadObject);

            writeFile(jResultsObject.toString());
        } catch (JSONException e) {
            Logger.logError(tag, e.getMessage());

        }
    }

    /**
     * Appends one entry to the end of the stored array and rewrites the file, so file order is the
     * order favorites were added. When no file exists yet, it starts from a new object and an
     * empty array.
     */
    private void saveFavorite(Context context, FavAddressDetails pointLocation) {

        JSONObject jResultsObject;
        JSONArray jRoadObject;
        JSONObject locationObjectTo;

        try {
            String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            File file = new File(path);
            String selections = "{}";
            if (file.exists()) {
                selections = readFile(file);
                jResultsObject = new JSONObject(selections);
                jRoadObject = jResultsObject.getJSONArray(keyFavourites);
            } else {
                selections = "{}";
                jResultsObject = new JSONObject();
                jRoadObject = new JSONArray();
            }
            // If a single put throws, the error is logged and this entry is not appended. The file
            // is still rewritten with the entries it already held.
            locationObjectTo = new JSONObject();
            if (selections != null) {
                try {
                    locationObjectTo.put(keyLatitude, pointLocation.getName());
                    locationObjectTo.put(keyLongitude, pointLocation.getAddress());
                    locationObjectTo.put(keyNickname, pointLocation.getCity());
                    locationObjectTo.put(keyLocality, pointLocation.getState());
                    locationObjectTo.put(keySublocality, pointLocation.getZip());
                    locationObjectTo.put(keyFeatureName, pointLocation.getCountry());
                    locationObjectTo.put(keyPostalCode, pointLocation.getType());
                    locationObjectTo.put(keyThroughfare, pointLocation.getPhone());
                    locationObjectTo.put(keySubthroughfare, pointLocation.getLandmark());
                    locationObjectTo.put(keyAdminArea, pointLocation.getLatitude());
                    locationObjectTo.put(keySubAdminArea, pointLocation.getLongitude());
                    locationObjectTo.put(keyCountryName, pointLocation.getAlias());
                    locationObjectTo.put(keyCountryCode, pointLocation.getNote());

                    jRoadObject.put(locationObjectTo);
                } catch (JSONException e) {
                    Logger.logError(tag, e.getMessage());
                }

            }

            jResultsObject.put(keyFavourites, jRoadObject);

            writeFile(jResultsObject.toString());
        } catch (JSONException e) {
            Logger.logError(tag, e.getMessage());
        }

    }

    /**
     * FileWriter without append mode replaces the whole file with jsonText. close runs in finally
     * so the handle is released even after a write error.
     */
    private void writeFile(String jsonText) {
        FileWriter fileWritter = null;
        try {
            fileWritter = new FileWriter(context.getFilesDir().getAbsolutePath() + "/" + fileName);
            fileWritter.write(jsonText);
            fileWritter.flush();

        } catch (IOException e) {
            Logger.logError("TAG", "Error in Writing: "
                    + e.getLocalizedMessage());
        } finally {
            if (fileWritter != null) {
                try {
                    fileWritter.close();
                } catch (IOException e) {
                    Logger.logError("TAG", "Error in Writing: "
                            + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Builds a fresh list from the file; a missing file gives an empty list. A JSONException part
     * way through stops the loop and returns the entries read before it.
     */
    private List<FavAddressDetails> loadFavorites() {
        List<FavAddressDetails> localList = new ArrayList<>();

        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);

        if (file.exists()) {
            String favourites = null;
            favourites = readFile(file);

            JSONObject jResultsObject;
            try {
                jResultsObject = new JSONObject(favourites);

                JSONArray jRoadObject = jResultsObject
                        .getJSONArray(keyFavourites);


                for (int i = 0; i < jRoadObject.length(); i++) {

                    FavAddressDetails pointLocation = new FavAddressDetails();
                    // A key missing from an entry leaves that field at its FavAddressDetails
                    // default.
                    JSONObject loc = (JSONObject) jRoadObject.get(i);

                    if (loc.has(keyLatitude)) {
                        pointLocation.setName((String) loc.get(keyLatitude));
                    }

                    if (loc.has(keyLongitude)) {
                        pointLocation.setAddress((String) loc.get(keyLongitude));
                    }
                    if (loc.has(keyNickname)) {
                        pointLocation.setCity((String) loc.get(keyNickname));
                    }
                    if (loc.has(keyLocality)) {
                        pointLocation.setState((String) loc.get(keyLocality));
                    }
                    if (loc.has(keySublocality)) {
                        pointLocation.setZip((String) loc.get(keySublocality));
                    }
                    if (loc.has(keyFeatureName)) {
                        pointLocation.setCountry((String) loc.get(keyFeatureName));
                    }
                    // Read back as an Integer because saveFavorite stored getType under this key;
                    // every other value is read as a String.
                    if (loc.has(keyPostalCode)) {
                        pointLocation.setType((Integer) loc.get(keyPostalCode));
                    }
                    if (loc.has(keyThroughfare)) {
                        pointLocation.setPhone((String) loc.get(keyThroughfare));
                    }
                    if (loc.has(keySubthroughfare)) {
                        pointLocation.setLandmark((String) loc.get(keySubthroughfare));
                    }
                    if (loc.has(keyAdminArea)) {
                        pointLocation.setLatitude((String) loc.get(keyAdminArea));
                    }
                    if (loc.has(keySubAdminArea)) {
                        pointLocation.setLongitude((String) loc.get(keySubAdminArea));
                    }
                    if (loc.has(keyCountryName)) {
                        pointLocation.setAlias((String) loc.get(keyCountryName));
                    }
                    if (loc.has(keyCountryCode)) {
                        pointLocation.setNote((String) loc.get(keyCountryCode));
                    }
                    localList.add(pointLocation);
                }

            } catch (JSONException e) {
                Logger.logError(tag, e.getMessage());
            }
        }


        return localList;
    }

    /**
     * Replaces the in-memory list with the file's contents on each call.
     */
    public List<FavAddressDetails> getFavorites() {
        favorites = loadFavorites();

        return favorites;
    }

    /**
     * A listener already registered (by equals) is not added twice, so each one gets one callback
     * per change.
     */
    public void addListener(FavoritesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FavoritesListener listener) {
        listeners.remove(listener);
    }

    /**
     * isAlreadyExists chooses removal: the address leaves the memory list by equals and leaves the
     * file by position, so both must name the same favorite. Otherwise the address is appended to
     * both. Listeners are notified in either case.
     */
    public void modifyFavorite(FavAddressDetails address, boolean isAlreadyExists, int position) {
        if (isAlreadyExists) {
            favorites.remove(address);
            removeFavorite(position);
        } else {
            favorites.add(address);
            saveFavorite(context, address);
        }
        onFavoritesLoaded(favorites);
    }

    @Override
    public void onFavoritesLoaded(List<FavAddressDetails> favorites) {
        // Listeners must not add or remove listeners from inside this callback, because the
        // for-each over the ArrayList would then throw ConcurrentModificationException.
        for (FavoritesListener listener : listeners) {
            listener.onFavoritesLoaded(favorites);
        }
    }
}
