/*
 * Keeps the app's navigation state in step with a remote peer over a request/response link, and
 * fans incoming updates out to registered listeners. Incoming messages arrive through
 * handleRequest, which routes each function id to a parser. Each parser reads a typed argument
 * stream, builds SavedAddress, TripDetails, TripSettings or LocationInfo objects, and then either
 * notifies listeners or appends to one of four cached lists. Later function ids hand those cached
 * lists to listeners. Outgoing calls all follow one pattern: check the connection, build a request
 * with group 64 and an operation number, write the arguments in order, close it and send it.
 * Disconnecting clears both the caches and every listener registration.
 */
package app.audio;

import android.content.Context;

import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.analytics.NavigationEvents;
import app.listeners.NavigationListener;
import app.listeners.NavigationSectionListener;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.server.DeviceUtils;

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripDetails;
import data.navigation.TripSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays two roles. It consumes remote events through handleRequest, and it implements both
 * listener interfaces itself, so each of its listener methods relays the call to every registered
 * listener of that kind. State-style events go to updaters, and list or section data goes to
 * dataUpdaters.
 */
public final class NavigationManager implements NavigationSectionListener, NavigationListener, RemoteEventListener {


    /**
     * Filled by function 43 replies, which are appended through handleAddressList with code 2.
     * Emptied by requestSearchAddresses and requestWaypointDetails. Handed to data listeners by
     * function 54.
     */
    private final transient List<SavedAddress> searchResults = new ArrayList<SavedAddress>();
    /**
     * Replaced wholesale by each function 47 reply through handleAddressListWithParameter with
     * code 25. Emptied by clearRecentAddresses. Handed to data listeners by function 51.
     */
    private final transient List<SavedAddress> recentAddresses = new ArrayList<SavedAddress>();
    /**
     * Grows with each function 46 reply through handleAddressListWithParameter with code 24, and
     * is never replaced. Emptied only by requestNearbyAddressesClear or a disconnect. Handed to
     * data listeners by function 53.
     */
    private final transient List<SavedAddress> nearbyAddresses = new ArrayList<SavedAddress>();
    /**
     * Filled by function 41 replies through handleAddressList with code 1. Emptied by
     * requestRouteMap just before it sends a new query, so the replies to that query accumulate
     * from empty. Handed to data listeners by function 52.
     */
    private final transient List<SavedAddress> waypoints = new ArrayList<SavedAddress>();

    private final Context mContext;
    /**
     * Receives single-value and single-object events such as active state, route added or removed,
     * and trip details. Being a HashSet, it notifies listeners in no defined order.
     */
    private Set<NavigationListener> updaters;
    /**
     * Receives list and section events: cached address lists, categories, direction groups and the
     * selected direction index.
     */
    private Set<NavigationSectionListener> dataUpdaters;
    /**
     * Must be set through setConnection before start or any request method runs, because each of
     * those dereferences it to test getConnection().
     */
    private RemoteControlManager connection;

    /**
     * Null until the first function 58 message arrives. Afterwards it holds the last string
     * received and is served by getCurrentRouteMap. It is not reset on disconnect.
     */
    private String currentRoute;

    private static final String TAG = "NavigationManager";

    /**
     * Written from three places: handleNavigationStatus (true only when index is 1),
     * handleIsNaviInProgress (the received boolean) and handleUpdateCurrentRoute (always true).
     * Nothing shown resets it on disconnect.
     */
    public transient boolean naviInProgress;

    public NavigationManager(Context context) {
        mContext = context;
        updaters = new HashSet<NavigationListener>();
        dataUpdaters = new HashSet<NavigationSectionListener>();
    }

    /**
     * Expects an unsigned index followed by a boolean mode. The index alone decides the
     * in-progress flag; the mode is only passed through to listeners.
     */
    private void handleNavigationStatus(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            // Checks the type tag before reading. A payload with any other leading type is logged
            // and skipped without notifying anyone.
            if (reader.peekType() == 5) {
                int index = reader.getUInt();
                reader.next();
                boolean mode = reader.getBool();
                // Example: index 1 with mode false sets naviInProgress to true, sends a
                // route-update request (operation 28), and then tells listeners (1, false). Index
                // 0 or 2 only clears the flag before notifying.
                if (index == 1) {
                    naviInProgress = true;
                    requestRouteUpdate();
                } else {
                    naviInProgress = false;
                }
                onIndexToggled(index, mode);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            // end() sits inside the try block, so when a read throws InvalidDataException the
            // reader is left unclosed and no listener is told anything.
            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleNavigationStatus : InvalidDataException");
        }
    }

    // requestCode 22 reports a removed route, 27 an added one
    private void handleUpdateAddressInfo(final IArgumentReader reader, int requestCode) {
        // Reads a leading boolean. When it is true, 14 fields follow, each preceded by next(). The
        // fields must come in exactly this order, because reading one of them out of place shifts
        // every field after it.
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                boolean isAddress = reader.getBool();
                SavedAddress savedAddress = null;
                // The false branch still notifies listeners, but with a null SavedAddress.
                // Listeners of onRouteAdded and onRouteRemoved must therefore accept null.
                if (isAddress) {
                    savedAddress = new SavedAddress();
                    reader.next();
                    String name = reader.getString();
                    savedAddress.setName(name);

                    reader.next();
                    String country = reader.getString();
                    savedAddress.setCountry(country);

                    reader.next();
                    String state = reader.getString();
                    savedAddress.setState(state);

                    reader.next();
                    String city = reader.getString();
                    savedAddress.setCity(city);

                    reader.next();
                    String zipcode = reader.getString();
                    savedAddress.setZipcode(zipcode);

                    reader.next();
                    String latitude = reader.getString();
                    savedAddress.setLatitude(latitude);

                    reader.next();
                    String longitude = reader.getString();
                    savedAddress.setLongitude(longitude);

                    reader.next();
                    String city1 = reader.getString();
                    savedAddress.setSecondaryCity(city1);

                    reader.next();
                    String state1 = reader.getString();
                    savedAddress.setSecondaryState(state1);

                    reader.next();
                    String zone = reader.getString();
                    savedAddress.setZone(zone);

                    reader.next();
                    int distance = reader.getInt();
                    savedAddress.setDistance(distance);

                    reader.next();
                    String date = reader.getString();
                    savedAddress.setDate(date);

                    reader.next();
                    int phone = reader.getInt();
                    savedAddress.setPhone(phone);

                    reader.next();
                    int poiId = reader.getInt();
                    savedAddress.setPoiId(poiId);

                    // With a real address, an unrecognized request code is dropped silently. Only
                    // the no-address branch below logs the invalid code.
                    if(requestCode == 22)
                        onRouteRemoved(savedAddress);
                    else if(requestCode == 27)
                        onRouteAdded(savedAddress);

                } else {
                    if(requestCode == 27)
                        onRouteAdded(savedAddress);
                    else if(requestCode == 22)
                        onRouteRemoved(savedAddress);
                    else
                        Logger.logError(TAG, "Request code is not valid");
                }
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateAddressInfo : InvalidDataException");
        }
    }

    /**
     * Caches the received string in currentRoute before notifying, so getCurrentRouteMap already
     * returns the new value while listeners run onNameChanged.
     */
    private void handleCurrentRouteMap(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 10) {
                currentRoute = reader.getString();

                onNameChanged(currentRoute);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleCurrentRouteMap : InvalidDataException");
        }
    }

    /**
     * Parses an array of structs into SavedAddress objects and appends them to a cache selected by
     * requestCode. Listeners are not notified here; a later function id (52 or 54) delivers the
     * accumulated list.
     */
    private void handleAddressList(final IArgumentReader reader, int requestCode) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 192) {
                // The element count from the array header bounds the loop. A count of zero parses
                // nothing but still reaches endArrayOfStruct and the addAll below, which then adds
                // nothing.
                int arraySize = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                List<SavedAddress> locationInfoList = new ArrayList<SavedAddress>();

                // Each element holds 13 fields in this order: ten strings, the int distance, the
                // date string, and the int phone. Unlike the single-address parsers, each field is
                // read first and next() is called after it.
                for (int iterator = 0; iterator < arraySize; iterator++) {
                    SavedAddress savedAddress = new SavedAddress();

                    String name = reader.getString();
                    savedAddress.setName(name);
                    reader.next();

                    String country = reader.getString();
                    savedAddress.setCountry(country);
                    reader.next();

                    String state = reader.getString();
                    savedAddress.setState(state);
                    reader.next();

                    String city = reader.getString();
                    savedAddress.setCity(city);
                    reader.next();

                    String zipcode = reader.getString();
                    savedAddress.setZipcode(zipcode);
                    reader.next();

                    String latitude = reader.getString();
                    savedAddress.setLatitude(latitude);
                    reader.next();

                    String longitude = reader.getString();
                    savedAddress.setLongitude(longitude);
                    reader.next();

                    String city1 = reader.getString();
                    savedAddress.setSecondaryCity(city1);
                    reader.next();

                    String state1 = reader.getString();
                    savedAddress.setSecondaryState(state1);
                    reader.next();

                    String zone = reader.getString();
                    savedAddress.setZone(zone);
                    reader.next();

                    int distance = reader.getInt();
                    savedAddress.setDistance(distance);
                    reader.next();

                    String date = reader.getString();
                    savedAddress.setDate(date);
                    reader.next();

                    int phone = reader.getInt();
                    savedAddress.setPhone(phone);
                    reader.next();

                    // Elements collect in a local list first. If a read throws partway through,
                    // the shared cache stays exactly as it was rather than holding half an array.
                    locationInfoList.add(savedAddress);
                }
                reader.endArrayOfStruct();
                // Appends rather than replaces, so several replies in a row build up one list. For
                // example, two replies of 3 and 2 entries leave 5 waypoints until requestRouteMap
                // clears them. Codes other than 1 and 2 parse the data and then discard it.
                if (requestCode == 1) {
                    waypoints.addAll(locationInfoList);
                } else if (requestCode == 2) {
                    searchResults.addAll(locationInfoList);
                }
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleAddressList : InvalidDataException");
        }
    }

    /**
     * Stores the received boolean as the in-progress flag, then reports it through
     * onActiveChanged. The field is updated before listeners run, so isNaviInProgress already
     * reflects the new value during the callback.
     */
    private void handleIsNaviInProgress(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                naviInProgress = reader.getBool();
                onActiveChanged(naviInProgress);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }
            reader.end();

        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleIsNaviInProgress : InvalidDataException");
        }
    }

    /**
     * Starts with an availability boolean. Only when it is true does an array of 13-field
     * SavedAddress structs follow; its layout matches the one read by handleAddressList.
     */
    private void handleAddressListWithParameter(final IArgumentReader reader, int requestCode) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                boolean isAvailable = reader.getBool();
                reader.next();
                if (isAvailable) {
                    int arraySize = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                    List<SavedAddress> locationInfoList = new ArrayList<SavedAddress>();

                    for (int iterator = 0; iterator < arraySize; iterator++) {
                        SavedAddress savedAddress = new SavedAddress();

                        String name = reader.getString();
                        savedAddress.setName(name);
                        reader.next();

                        String country = reader.getString();
                        savedAddress.setCountry(country);
                        reader.next();

                        String state = reader.getString();
                        savedAddress.setState(state);
                        reader.next();

                        String city = reader.getString();
                        savedAddress.setCity(city);
                        reader.next();

                        String zipcode = reader.getString();
                        savedAddress.setZipcode(zipcode);
                        reader.next();

                        String latitude = reader.getString();
                        savedAddress.setLatitude(latitude);
                        reader.next();

                        String longitude = reader.getString();
                        savedAddress.setLongitude(longitude);
                        reader.next();

                        String city1 = reader.getString();
                        savedAddress.setSecondaryCity(city1);
                        reader.next();

                        String state1 = reader.getString();
                        savedAddress.setSecondaryState(state1);
                        reader.next();

                        String zone = reader.getString();
                        savedAddress.setZone(zone);
                        reader.next();

                        int distance = reader.getInt();
                        savedAddress.setDistance(distance);
                        reader.next();

                        String date = reader.getString();
                        savedAddress.setDate(date);
                        reader.next();

                        int phone = reader.getInt();
                        savedAddress.setPhone(phone);
                        reader.next();

                        locationInfoList.add(savedAddress);
                    }
                    // Code 24 appends to nearbyAddresses. Code 25 clears recentAddresses first, so
                    // it always holds only the latest reply. For example, replies of 4 then 2
                    // entries leave 6 nearby but 2 recent addresses.
                    if (requestCode == 24) {
                        nearbyAddresses.addAll(locationInfoList);
                    } else if (requestCode == 25) {
                        recentAddresses.clear();
                        recentAddresses.addAll(locationInfoList);
                    }
                }

                // This call runs whether or not the availability flag was true, so the no-data
                // path also ends an array.
                reader.endArrayOfStruct();
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleAddressListwithParameter : InvalidDataException");
        }
    }

    /**
     * Relays the received boolean to onEnabledToggled. The analytics start event is recorded only
     * on true, and only after every listener has returned.
     */
    private void handleNaviRequestStatus(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                boolean isInProgress = reader.getBool();
                onEnabledToggled(isInProgress);

                if(isInProgress){
                    NavigationEvents.trackNavigationStart();
                }
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleNaviRequestStatus : InvalidDataException");
        }
    }

    /**
     * Reads a single unsigned value and passes it to data listeners as the selected direction
     * index.
     */
    private void handleGetDirectionsList(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 5) {
                int status = reader.getUInt();

                onSelected(status);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleGetDirectionsList : InvalidDataException");
        }
    }

    /**
     * Shared by functions 29 and 59. The value goes through this class's own onShownChanged, which
     * may send a start request before relaying to listeners.
     */
    private void handleNaviProviderAvailable(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                boolean isAvailable = reader.getBool();
                onShownChanged(isAvailable);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleNaviProviderAvailable : InvalidDataException");
        }
    }

    /**
     * Shared by functions 50 and 55. It reads seven fields in fixed order: routeMap, name, an
     * unsigned status, int value, message, int time and int distance. It then passes one
     * TripDetails to listeners through onStopAdded.
     */
    private void handleUpdateCurrentRoute(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 10) {
                // The flag is set before any field is read, so it stays true even if parsing then
                // throws and listeners are never notified.
                naviInProgress = true;

                TripDetails tripDetails = new TripDetails();

                String routeMap = reader.getString();
                tripDetails.setRouteMap(routeMap);
                reader.next();

                String name = reader.getString();
                tripDetails.setName(name);
                reader.next();

                int status = reader.getUInt();
                tripDetails.setStatus(status);
                reader.next();

                int value = reader.getInt();
                tripDetails.setValue(value);
                reader.next();

                String message = reader.getString();
                tripDetails.setMessage(message);
                reader.next();

                int time = reader.getInt();
                tripDetails.setTime(time);
                reader.next();

                int distance = reader.getInt();
                tripDetails.setDistance(distance);
                reader.next();

                onStopAdded(tripDetails);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateCurrentRoute : InvalidDataException");
        }
    }

    /**
     * Builds a shorter 11-field SavedAddress with no date or phone, and delivers it straight to
     * data listeners through onRoutesAdded instead of caching it. A false availability flag only
     * logs a warning.
     */
    private void handleUpdateWaypoint(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                boolean isAvailable = reader.getBool();
                reader.next();
                if (isAvailable) {
                    int arraySize = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                    List<SavedAddress> locationInfoList = new ArrayList<SavedAddress>();

                    for (int iterator = 0; iterator < arraySize; iterator++) {
                        SavedAddress savedAddress = new SavedAddress();

                        String name = reader.getString();
                        savedAddress.setName(name);
                        reader.next();

                        String country = reader.getString();
                        savedAddress.setCountry(country);
                        reader.next();

                        String state = reader.getString();
                        savedAddress.setState(state);
                        reader.next();

                        String city = reader.getString();
                        savedAddress.setCity(city);
                        reader.next();

                        String zipcode = reader.getString();
                        savedAddress.setZipcode(zipcode);
                        reader.next();

                        String latitude = reader.getString();
                        savedAddress.setLatitude(latitude);
                        reader.next();

                        String longitude = reader.getString();
                        savedAddress.setLongitude(longitude);
                        reader.next();

                        String city1 = reader.getString();
                        savedAddress.setSecondaryCity(city1);
                        reader.next();

                        String state1 = reader.getString();
                        savedAddress.setSecondaryState(state1);
                        reader.next();

                        String zone = reader.getString();
                        savedAddress.setZone(zone);
                        reader.next();

                        int distance = reader.getInt();
                        savedAddress.setDistance(distance);
                        reader.next();

                        locationInfoList.add(savedAddress);
                    }
                    reader.endArrayOfStruct();
                    onRoutesAdded(locationInfoList);
                } else {
                    Logger.logWarn(TAG, "No addresses avaialble");
                }
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateWaypoint : InvalidDataException");
        }
    }

    /**
     * Has the same layout as handleUpdateAddressInfo without the trailing poiId: a boolean, then
     * 13 fields each preceded by next(). The result goes to onRouteUpdated.
     */
    private void handleUpdateNearestAddress(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 9) {
                boolean isAddress = reader.getBool();
                if (isAddress) {
                    SavedAddress savedAddress = new SavedAddress();
                    reader.next();
                    String name = reader.getString();
                    savedAddress.setName(name);

                    reader.next();
                    String country = reader.getString();
                    savedAddress.setCountry(country);

                    reader.next();
                    String state = reader.getString();
                    savedAddress.setState(state);

                    reader.next();
                    String city = reader.getString();
                    savedAddress.setCity(city);

                    reader.next();
                    String zipcode = reader.getString();
                    savedAddress.setZipcode(zipcode);

                    reader.next();
                    String latitude = reader.getString();
                    savedAddress.setLatitude(latitude);

                    reader.next();
                    String longitude = reader.getString();
                    savedAddress.setLongitude(longitude);

                    reader.next();
                    String city1 = reader.getString();
                    savedAddress.setSecondaryCity(city1);

                    reader.next();
                    String state1 = reader.getString();
                    savedAddress.setSecondaryState(state1);

                    reader.next();
                    String zone = reader.getString();
                    savedAddress.setZone(zone);

                    reader.next();
                    int distance = reader.getInt();
                    savedAddress.setDistance(distance);

                    reader.next();
                    String date = reader.getString();
                    savedAddress.setDate(date);

                    reader.next();
                    int phone = reader.getInt();
                    savedAddress.setPhone(phone);

                    onRouteUpdated(savedAddress);
                } else {
                    // A false flag is reported as onRouteUpdated(null), so listeners see an
                    // explicit "no nearest address" rather than no call at all.
                    onRouteUpdated(null);
                }
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateNearestAddress : InvalidDataException");
        }
    }

    /**
     * The leading int is read only to move past it; its value is not used. Each array element then
     * gives five LocationInfo fields: location, address, totalTime and images as strings, followed
     * by an int cost.
     */
    private void handleUpdateDirectionList(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 6) {
                reader.getInt();
                reader.next();

                int arraySize = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();

                for (int iterator = 0; iterator < arraySize; iterator++) {
                    LocationInfo locationInfo = new LocationInfo();

                    String location = reader.getString();
                    locationInfo.setLocation(location);
                    reader.next();

                    String address = reader.getString();
                    locationInfo.setAddress(address);
                    reader.next();

                    String totalTime = reader.getString();
                    locationInfo.setTotalTime(totalTime);
                    reader.next();

                    String images = reader.getString();
                    locationInfo.setImages(images);
                    reader.next();

                    int cost = reader.getInt();
                    locationInfo.setCost(cost);
                    reader.next();

                    locationInfoList.add(locationInfo);
                }
                reader.endArrayOfStruct();

                onGroupsLoaded(locationInfoList);
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }
            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateDirectionList : InvalidDataException");
        }
    }

    /**
     * Parses the same three-field layout as handleUpdateCategories (int number, boolean selected,
     * string item). The two differ only in the callback they fire: onSectionsUpdated here,
     * onSectionsLoaded there.
     */
    private void handleUpdateNearbyCategories(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 192) {
                int arraySize = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                List<TripSettings> locationInfoList = new ArrayList<TripSettings>();

                for (int iterator = 0; iterator < arraySize; iterator++) {
                    TripSettings tripSettings = new TripSettings();

                    int number = reader.getInt();
                    tripSettings.setNumber(number);
                    reader.next();

                    boolean selected = reader.getBool();
                    tripSettings.setSelected(selected);
                    reader.next();

                    String item = reader.getString();
                    tripSettings.setItem(item);
                    reader.next();

                    locationInfoList.add(tripSettings);
                }
                // Listeners run before endArrayOfStruct, so the array is still open on the reader
                // while they execute.
                onSectionsUpdated(locationInfoList);
                reader.endArrayOfStruct();
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateNearbyCategories : InvalidDataException");
        }
    }

    /**
     * Reached from function 42. Each element becomes a TripSettings, and the finished list goes to
     * data listeners through onSectionsLoaded.
     */
    private void handleUpdateCategories(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 192) {
                int arraySize = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();

                List<TripSettings> locationInfoList = new ArrayList<TripSettings>();

                for (int iterator = 0; iterator < arraySize; iterator++) {
                    TripSettings tripSettings = new TripSettings();

                    int number = reader.getInt();
                    tripSettings.setNumber(number);
                    reader.next();

                    boolean selected = reader.getBool();
                    tripSettings.setSelected(selected);
                    reader.next();

                    String item = reader.getString();
                    tripSettings.setItem(item);
                    reader.next();

                    locationInfoList.add(tripSettings);
                }
                onSectionsLoaded(locationInfoList);
                reader.endArrayOfStruct();
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleUpdateCategories : InvalidDataException");
        }
    }

    /**
     * Reads an unsigned index and an availability boolean. A name follows only when the flag is
     * true.
     */
    private void handleOverviewRouteMap(final IArgumentReader reader) {
        try {
            reader.begin();
            Logger.logInfo(TAG, "Peek Type : " + reader.peekType());

            if (reader.peekType() == 5) {
                int index = reader.getUInt();
                reader.next();
                boolean available = reader.getBool();

                // When the flag is false, nothing further is read and listeners hear nothing. For
                // example, (3, true, "A") produces onNameCountChanged("A", 3), while (3, false)
                // produces no call.
                if (available) {
                    reader.next();
                    String name = reader.getString();

                    onNameCountChanged(name, index);
                }
            } else {
                Logger.logWarn(TAG, "Invalid packet ignoring");
            }

            reader.end();
        } catch (final InvalidDataException e) {
            e.printStackTrace();
            Logger.logError(TAG, "handleOverviewRouteMap : InvalidDataException");
        }
    }

    /**
     * Entry point for incoming remote events. Several ids share a handler, and the code argument
     * passed to it decides which cache or callback the parsed data reaches. Unknown ids are only
     * logged.
     */
    @Override
    public void handleRequest(int functionId, IArgumentReader reader) {
        switch (functionId) {

            case 23:
                handleIsNaviInProgress(reader);
                break;

            case 26:
                handleGetDirectionsList(reader);
                break;

            // Two ids feed the same availability handler.
            case 29:
            case 59:
                handleNaviProviderAvailable(reader);
                break;

            // Ids 41 and 43 share one parser; codes 1 and 2 make it fill waypoints and
            // searchResults respectively.
            case 41:
                handleAddressList(reader, 1);
                break;

            case 42:
                handleUpdateCategories(reader);
                break;

            case 43:
                handleAddressList(reader, 2);
                break;

            // Ids 44 and 49 share a parser; the codes 22 and 27 pick removal or addition.
            case 44:
                handleUpdateAddressInfo(reader, 22);
                break;

            case 45:
                handleNaviRequestStatus(reader);
                break;

            case 46:
                handleAddressListWithParameter(reader, 24);
                break;

            case 47:
                handleAddressListWithParameter(reader, 25);
                break;

            case 48:
                handleUpdateDirectionList(reader);
                break;

            case 49:
                handleUpdateAddressInfo(reader, 27);
                break;

            case 50:
            case 55:
                handleUpdateCurrentRoute(reader);
                break;

            // Ids 51 to 54 carry no payload that is read. Each hands the current contents of one
            // cache to data listeners. The list object itself is passed, so a later clear or
            // append changes what a listener still holds.
            case 51:
                onRoutesRemoved(recentAddresses);
                break;

            case 52:
                onRoutesUpdated(waypoints);
                break;

            case 53:
                onRoutesCleared(nearbyAddresses);
                break;

            case 54:
                onRoutesSorted(searchResults);
                break;

            case 56:
                handleUpdateWaypoint(reader);
                break;

            case 57:
                handleNavigationStatus(reader);
                break;

            case 58:
                handleCurrentRouteMap(reader);
                break;

            case 60:
                handleUpdateNearestAddress(reader);
                break;

            case 61:
                handleUpdateNearbyCategories(reader);
                break;

            case 62:
                handleOverviewRouteMap(reader);
                break;

            default:
                Logger.logWarn(TAG, "Invalid Function Id");
                break;
        }
    }

    /**
     * Nothing happens on connect; requests start only when start or a request method is called.
     */
    @Override
    public void onConnected() {

    }

    /**
     * Clears listener registrations along with the caches. After a reconnect, every listener must
     * call addUpdater or addDataUpdater again to receive events.
     */
    @Override
    public void onDisconnected() {
        updaters.clear();
        dataUpdaters.clear();
        searchResults.clear();
        recentAddresses.clear();
        nearbyAddresses.clear();
        waypoints.clear();
    }

    /**
     * The contains check only adds a log line for duplicates; a HashSet would ignore a duplicate
     * add anyway. Registering or unregistering from inside a callback modifies the set while it is
     * being iterated, which makes HashSet's iterator throw ConcurrentModificationException.
     */
    public void addDataUpdater(final NavigationSectionListener updater) {
        if (!dataUpdaters.contains(updater)) {
            dataUpdaters.add(updater);
        } else {
            Logger.logInfo(TAG, "Navigation Data Updater already registered : " + updater.toString());
        }
    }

    /**
     * Removes the listener if present; otherwise it only logs.
     */
    public void removeDataUpdater(final NavigationSectionListener updater) {
        if (dataUpdaters.contains(updater)) {
            dataUpdaters.remove(updater);
        } else {
            Logger.logInfo(TAG, "List does not contain Navigation Data Updater : " + updater.toString());
        }
    }

    /**
     * Same duplicate handling as addDataUpdater, but for the state-event set.
     */
    public void addUpdater(final NavigationListener updater) {
        if (!updaters.contains(updater)) {
            updaters.add(updater);
        } else {
            Logger.logInfo(TAG, "Navigation Updater already registered : " + updater.toString());
        }
    }

    /**
     * Same as removeDataUpdater, but for the state-event set.
     */
    public void removeUpdater(final NavigationListener updater) {
        if (updaters.contains(updater)) {
            updaters.remove(updater);
        } else {
            Logger.logInfo(TAG, "List does not contain Navigation Updater : " + updater.toString());
        }
    }

    /**
     * Must be called before start and every request method. Each of them reads
     * connection.getConnection() without a null check on connection itself.
     */
    public void setConnection(final RemoteControlManager connection) {
        this.connection = connection;
    }

    /**
     * Sends operation -16 in group 64 with no arguments. When there is no live connection it only
     * logs.
     */
    @Override
    public void start() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, -16);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * The string sent is the escaped form of routeMap unless it contains a newline. In that case
     * the raw text is sent with each newline replaced by a space.
     */
    public void requestRouteMap(String routeMap) {
        String text = DeviceUtils.escapeJava(routeMap);
        if (routeMap.contains("\n")) {
            text = routeMap.replaceAll("\n", " ");
        }
        if (connection.getConnection() != null) {
            // Waypoints are cleared only when a request is actually sent, so the function 41
            // replies that follow rebuild the list from empty.
            waypoints.clear();
            try {
                KConnectRequest builder = connection.createRequest(64, 1);
                IArgumentWriter writer = builder.getWriter();
                writer.appendString(text);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Clears searchResults, then sends the value as an unsigned argument under operation 2, so the
     * function 43 replies that follow start from an empty list.
     */
    public void requestSearchAddresses(int value) {
        if (connection.getConnection() != null) {
            searchResults.clear();
            try {
                KConnectRequest builder = connection.createRequest(64, 2);
                IArgumentWriter writer = builder.getWriter();
                writer.appendUInt(value);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends the value under operation 33. It also clears searchResults before sending.
     */
    public void requestWaypointDetails(int value) {
        if (connection.getConnection() != null) {
            searchResults.clear();
            try {
                KConnectRequest builder = connection.createRequest(64, 33);
                IArgumentWriter writer = builder.getWriter();
                writer.appendUInt(value);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 28 with no arguments. handleNavigationStatus also calls it automatically
     * whenever index 1 arrives.
     */
    public void requestRouteUpdate() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 28);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Returns the last string from function 58, or null if none has arrived yet.
     */
    public String getCurrentRouteMap() {
        return currentRoute;
    }

    /**
     * Sends one unsigned value under operation 21; no cache is touched.
     */
    public void requestAddressPage(int value) {
        if (connection.getConnection() != null) {
            try {
                KConnectRequest builder = connection.createRequest(64, 21);
                IArgumentWriter writer = builder.getWriter();
                writer.appendUInt(value);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 26 with no arguments.
     */
    public void requestDirectionsList() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 26);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Empties the local recent list, then sends operation 25. The local list is already empty
     * before any reply arrives.
     */
    public void clearRecentAddresses() {
        if (connection.getConnection() != null) {
            recentAddresses.clear();
            KConnectRequest builder = connection.createRequest(64, 25);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Empties the local nearby list, then sends operation 24. That list is otherwise only appended
     * to.
     */
    public void requestNearbyAddressesClear() {
        if (connection.getConnection() != null) {
            nearbyAddresses.clear();
            KConnectRequest builder = connection.createRequest(64, 24);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Coordinates travel as two strings, latitude first and then longitude. The reply is expected
     * as function 60.
     */
    public void requestNearestAddress(double latitude, double longitude) {
        Logger.logInfo(TAG, "in getNearestAddress : lat : " + latitude + " long : " + longitude);
        if (connection.getConnection() != null) {
            try {
                KConnectRequest builder = connection.createRequest(64, 34);
                IArgumentWriter writer = builder.getWriter();
                // The string comes from Java's double-to-string conversion. For example, 48.1
                // becomes "48.1" and 0.0001 becomes "1.0E-4".
                String latitudes = "" + latitude;
                String longitudes = "" + longitude;
                writer.appendString(latitudes);
                writer.appendString(longitudes);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 29 with no arguments.
     */
    public void requestNaviRequest() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 29);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends the index as an unsigned argument under operation 22.
     */
    public void requestDirectionsInfo(int index) {
        if (connection.getConnection() != null) {
            try {
                KConnectRequest builder = connection.createRequest(64, 22);
                builder.getWriter().appendUInt(index);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 32 with no arguments.
     */
    public void requestNaviCancel() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 32);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 31 with no arguments.
     */
    public void requestNaviPause() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 31);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 4 with no arguments.
     */
    public void requestNaviResume() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 4);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Argument order is fixed: latitude, longitude, zip, option as unsigned, and then this
     * device's Bluetooth name. The receiver reads them positionally.
     */
    public void sendAddressInfo(String latitude, String longitude, String zip, int option) {
        if (connection.getConnection() != null) {
            // The name is looked up only after the connection check passes.
            String address = com.quaterio.konnect.server.DeviceUtils.getBluetoothName();
            try {
                KConnectRequest builder = connection.createRequest(64, 3);
                IArgumentWriter writer = builder.getWriter();
                writer.appendString(latitude);
                writer.appendString(longitude);
                writer.appendString(zip);
                writer.appendUInt(option);
                writer.appendString(address);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Sends operation 23 with no arguments. onShownChanged calls it automatically whenever
     * availability is reported as true.
     */
    public void requestNaviStart() {
        if (connection.getConnection() != null) {
            KConnectRequest builder = connection.createRequest(64, 23);
            builder.end();
            connection.send(builder);
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

    /**
     * Getting multiple direction list
     */
    @Override
    public void onGroupsLoaded(List<LocationInfo> locationInfoList) {
        // The received list is passed on as is to every data listener.
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onGroupsLoaded(locationInfoList);
        }
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> settingsList) {
        // Relays the category list parsed by handleUpdateNearbyCategories.
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onSectionsUpdated(settingsList);
        }
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> settingsList) {
        // Relays the category list parsed by handleUpdateCategories.
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onSectionsLoaded(settingsList);
        }
    }

    @Override
    public void onRoutesAdded(List<SavedAddress> savedAddresses) {
        // Relays the list built by handleUpdateWaypoint.
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onRoutesAdded(savedAddresses);
        }
    }

    @Override
    public void onRoutesUpdated(List<SavedAddress> savedAddresses) {
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onRoutesUpdated(savedAddresses);
        }
    }

    @Override
    public void onRoutesCleared(List<SavedAddress> savedAddresses) {
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onRoutesCleared(savedAddresses);
        }
    }

    @Override
    public void onRoutesSorted(List<SavedAddress> savedAddresses) {
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onRoutesSorted(savedAddresses);
        }
    }

    @Override
    public void onRoutesRemoved(List<SavedAddress> savedAddresses) {
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onRoutesRemoved(savedAddresses);
        }
    }

    /**
     * Getting Current Selected Direction
     */
    @Override
    public void onSelected(int item) {
        // Relays the unsigned value parsed by handleGetDirectionsList.
        for (final NavigationSectionListener updater : dataUpdaters) {
            updater.onSelected(item);
        }
    }

    @Override
    public void onActiveChanged(boolean isActive) {
        // Called after naviInProgress has already been updated.
        for (final NavigationListener updater : updaters) {
            updater.onActiveChanged(isActive);
        }
    }

    @Override
    public void onEnabledToggled(boolean enabled) {
        for (final NavigationListener updater : updaters) {
            updater.onEnabledToggled(enabled);
        }
    }

    @Override
    public void onIndexToggled(int item, boolean enabled) {
        // Receives the raw index and mode from handleNavigationStatus. By the time it runs, the
        // flag update and any route-update request have already happened.
        for (final NavigationListener updater : updaters) {
            updater.onIndexToggled(item, enabled);
        }
    }

    @Override
    public void onNameCountChanged(String name, int index) {
        for (final NavigationListener updater : updaters) {
            updater.onNameCountChanged(name, index);
        }
    }

    /**
     * Reports the flag kept by the three handlers that write it. The field is also public, so it
     * can be read directly.
     */
    public boolean isNaviInProgress() {
        return naviInProgress;
    }

    @Override
    public void onShownChanged(boolean isAvilable) {
        // A true value triggers requestNaviStart before any listener is notified, so the start
        // request is sent even when no listener is registered.
        if (isAvilable) {
            requestNaviStart();
        }
        for (final NavigationListener updater : updaters) {
            updater.onShownChanged(isAvilable);
        }
    }

    @Override
    public void onRouteAdded(SavedAddress savedAddress) {
        // Receives a null SavedAddress when the remote reports no address.
        for (final NavigationListener updater : updaters) {
            updater.onRouteAdded(savedAddress);
        }
    }

    @Override
    public void onRouteUpdated(SavedAddress savedAddress) {
        // Receives null when no nearest address is available.
        for (final NavigationListener updater : updaters) {
            updater.onRouteUpdated(savedAddress);
        }
    }

    @Override
    public void onRouteRemoved(SavedAddress savedAddress) {
        // Receives a null SavedAddress when the remote reports no address.
        for (final NavigationListener updater : updaters) {
            updater.onRouteRemoved(savedAddress);
        }
    }

    @Override
    public void onStopAdded(TripDetails tripDetails) {
        // Receives the TripDetails parsed by handleUpdateCurrentRoute.
        for (final NavigationListener updater : updaters) {
            updater.onStopAdded(tripDetails);
        }
    }

    @Override
    public void onNameChanged(String name) {
        // Called after currentRoute already holds the new value.
        for (final NavigationListener updater : updaters) {
            updater.onNameChanged(name);
        }
    }

    /**
     * Sends the route number as an unsigned argument under operation 35.
     */
    public void sendSelectRoute(int route) {
        if (connection.getConnection() != null) {
            try {
                KConnectRequest builder = connection.createRequest(64, 35);
                IArgumentWriter writer = builder.getWriter();
                writer.appendUInt(route);
                builder.end();
                connection.send(builder);
            } catch (final InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn(TAG, "Connection does not exist");
        }
    }

}
