/*
 * Stand-in for the car's head unit: feature 64, the car's navigation as the app's NavigationManager
 * reads it. It searches the car's table of places (Places) by the text the phone sends, near the
 * car, along the active route or near its destination; browses the category tree; lists the
 * categories with places nearby; gives a place's details; asks the driver to accept a destination
 * the phone sends (accepted unless told otherwise), then runs a trip whose route and directions it
 * works out from the car's position and the destination's (a destination sent during a trip becomes
 * a waypoint); keeps the recent destinations and the saved places; finds the nearest address for a
 * position; and ends the trip when told. The car has no map renderer, so map URLs are empty.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.ArgumentWriterImpl;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import headunit.Places.Category;
import headunit.Places.Place;
import headunit.Places.Step;

public class Navigation implements HeadUnit.Feature {

    /** Places within this many metres count as nearby; "along the route" means this close to it. */
    private static final double NEARBY_M = 10000, ROUTE_M = 1000, ADDRESS_M = 2000;
    /** Average city speed, metres a minute (40 km/h). */
    private static final double M_PER_MIN = 40000 / 60.0;
    private static final int PAGE = 5, MAX_RESULTS = 20, MAX_RECENTS = 10;
    private static final int[] ADDRESS = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 6, 10, 6};

    private final HeadUnit hu;
    private final Places places = new Places();
    private final List<Place> recents = new ArrayList<>();
    private final List<Place> saved = new ArrayList<>();
    private volatile boolean approve = true;
    // The car's position, and the trip: its stops (waypoints, then the destination) and steps.
    private volatile double lat = 37.3300, lon = -121.8900;
    private final List<Place> stops = new ArrayList<>();
    private final List<Step> steps = new ArrayList<>();

    Navigation(HeadUnit hu) {
        this.hu = hu;
        saved.add(places.byId(13));
        saved.add(places.byId(10));
    }

    // ---- options ----

    /** Whether the driver accepts the destinations the phone sends (default true). */
    public Navigation approveDestinations(boolean accept) {
        approve = accept;
        return this;
    }

    /** The car's own position fix (the start sets it with the phone's). */
    public Navigation setPosition(double latitude, double longitude) {
        lat = latitude;
        lon = longitude;
        return this;
    }

    /** Ends the trip: the destination reached (the car is then there) or navigation stopped. */
    public void endTrip(boolean reached) {
        hu.post(() -> {
            if (stops.isEmpty()) {
                return;
            }
            if (reached) {
                Place last = stops.get(stops.size() - 1);
                lat = last.lat;
                lon = last.lon;
            }
            stops.clear();
            steps.clear();
            hu.signal(64, 57, w -> {
                w.appendUInt(4);
                w.appendBoolean(reached);
            });
        });
    }

    // ---- requests ----

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        switch (function) {
            case 1:
                search((String) args.get(0));
                break;
            case 2:
                placesIn(((Number) args.get(0)).intValue());
                break;
            case 3:
                destination(((Number) args.get(3)).intValue());
                break;
            case 21:
                page(((Number) args.get(0)).intValue());
                break;
            case 22:
                nearbyCategories(((Number) args.get(0)).intValue());
                break;
            case 23:
                hu.respond(request, w -> w.appendBoolean(!stops.isEmpty()));
                break;
            case 24:
                list(46, 53, saved);
                break;
            case 25:
                list(47, 51, recents);
                break;
            case 26:
                hu.respond(request, w -> w.appendUInt(0));
                directions();
                break;
            case 28:
                route();
                break;
            case 29:
                hu.respond(request, w -> w.appendBoolean(true));
                break;
            case 34:
                nearestAddress(Double.parseDouble((String) args.get(0)), Double.parseDouble((String) args.get(1)));
                break;
            case 35:
                categories(((Number) args.get(0)).intValue());
                break;
            case -16:
            case 4:
            case 31:
            case 32:
            case 33:
                // start, approval withdrawn, pause, cancel, current step seen: no reply
                break;
            default:
                HeadUnit.LOG.info("ignored navigation request " + function);
        }
    }

    /** "50###<text>|||<type>": type 0 near the car, 1 along the route, 2 near the destination. */
    private void search(String request) {
        String text = unescape(request);
        int bar = text.lastIndexOf("|||");
        String query = text.substring(text.indexOf("###") + 3, bar < 0 ? text.length() : bar);
        int type = bar < 0 ? 0 : Integer.parseInt(text.substring(bar + 3).trim());
        String[] words = query.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}&' ]", " ").trim().split("\\s+");
        String squeezed = " " + String.join(" ", words) + " ";
        // Near the destination the distances count from there; with no trip every type searches near the car.
        Place to = stops.isEmpty() ? null : stops.get(stops.size() - 1);
        double fromLat = type == 2 && to != null ? to.lat : lat, fromLon = type == 2 && to != null ? to.lon : lon;
        List<Place> found = new ArrayList<>();
        for (Place p : places.table) {
            String line = " " + (p.house + " " + p.street).toLowerCase(Locale.ROOT) + " ";
            boolean all = !words[0].isEmpty();
            for (String word : words) {
                all &= matches(p, word);
            }
            // A whole postal address finds the place at that house number and street.
            if ((all || squeezed.contains(line)) && (type != 1 || to == null || nearRoute(p))) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> Places.road(fromLat, fromLon, p.lat, p.lon)));
        send(41, 52, found.subList(0, Math.min(found.size(), MAX_RESULTS)), fromLat, fromLon);
    }

    /** A word matches the start of a word of the place, or of its category's title. */
    private boolean matches(Place p, String word) {
        Category c = places.category(p.category);
        String text = " " + p.words() + " " + (c == null ? "" : c.title.toLowerCase(Locale.ROOT));
        return text.contains(" " + word);
    }

    private boolean nearRoute(Place p) {
        double[] at = {lat, lon};
        for (Place stop : stops) {
            double[] corner = {stop.lat, at[1]}, end = {stop.lat, stop.lon};
            double[] point = {p.lat, p.lon};
            if (Places.toSegment(point, at, corner) <= ROUTE_M || Places.toSegment(point, corner, end) <= ROUTE_M) {
                return true;
            }
            at = end;
        }
        return false;
    }

    private void placesIn(int category) {
        List<Place> found = new ArrayList<>();
        for (Place p : places.table) {
            if (places.inCategory(p, category)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> Places.road(lat, lon, p.lat, p.lon)));
        send(43, 54, found, lat, lon);
    }

    /** The sub-categories of one (ROOT: the top level), each saying whether it has its own. */
    private void categories(int parent) {
        List<Category> level = places.children(parent);
        hu.signal(64, 42, w -> writeCategories(w, level));
    }

    /** The categories without sub-categories that have a place near the car, under the given one. */
    private void nearbyCategories(int parent) {
        List<Category> near = new ArrayList<>();
        for (Category c : places.categories) {
            if (places.children(c.id).isEmpty() && (parent == Places.ROOT || isUnder(c, parent))) {
                for (Place p : places.table) {
                    if (p.category == c.id && Places.road(lat, lon, p.lat, p.lon) <= NEARBY_M) {
                        near.add(c);
                        break;
                    }
                }
            }
        }
        hu.signal(64, 61, w -> writeCategories(w, near));
    }

    private boolean isUnder(Category c, int parent) {
        for (; c != null; c = places.category(c.parent)) {
            if (c.id == parent) {
                return true;
            }
        }
        return false;
    }

    private void writeCategories(ArgumentWriterImpl w, List<Category> list) throws InvalidDataException {
        w.beginArrayOfStruct(new int[] {6, 9, 10}, 3, list.size());
        for (Category c : list) {
            w.appendInt(c.id);
            w.appendBoolean(!places.children(c.id).isEmpty());
            w.appendString(c.title);
        }
        w.endArrayOfStruct();
    }

    /** A place's details page (44): present, its 13 fields, then minutes away. */
    private void page(int id) {
        Place p = places.byId(id);
        hu.signal(64, 44, w -> {
            w.appendBoolean(p != null);
            if (p != null) {
                writeAddress(w, p, p.title(), lat, lon);
                w.appendInt(minutes(Places.road(lat, lon, p.lat, p.lon)));
            }
        });
    }

    /** The driver's answer (45) to a destination; accepted, it starts a trip or adds a waypoint. */
    private void destination(int id) {
        Place p = places.byId(id);
        boolean accepted = approve && p != null;
        hu.signal(64, 45, w -> w.appendBoolean(accepted));
        if (!accepted) {
            return;
        }
        recents.remove(p);
        recents.add(0, p);
        if (recents.size() > MAX_RECENTS) {
            recents.remove(MAX_RECENTS);
        }
        boolean started = stops.isEmpty();
        stops.add(stops.isEmpty() ? 0 : stops.size() - 1, p);
        plan();
        if (started) {
            hu.signal(64, 57, w -> {
                w.appendUInt(1);
                w.appendBoolean(true);
            });
        } else {
            route();
        }
    }

    /** Works out the steps from the car through every stop. */
    private void plan() {
        steps.clear();
        double fromLat = lat, fromLon = lon;
        for (int i = 0; i < stops.size(); i++) {
            Place stop = stops.get(i);
            steps.addAll(Places.leg(fromLat, fromLon, stop, i == stops.size() - 1));
            fromLat = stop.lat;
            fromLon = stop.lon;
        }
    }

    /** The trip (50) and its map (58): destination, unit, distance and minutes left. */
    private void route() {
        if (stops.isEmpty()) {
            return;
        }
        Place to = stops.get(stops.size() - 1);
        double metres = 0;
        for (Step s : steps) {
            metres += s.metres;
        }
        double left = metres;
        hu.signal(64, 50, w -> {
            w.appendString("");
            w.appendString(to.name.isEmpty() ? to.address() : to.name + ", " + to.address());
            w.appendUInt(1);
            w.appendInt(stops.size());
            w.appendString(number(left / 1609.344));
            w.appendInt(minutes(left));
            w.appendInt((int) left);
        });
        hu.signal(64, 58, w -> w.appendString(""));
    }

    /** The direction list (48): a count, then each step's street, distance, time, maneuver and unit. */
    private void directions() {
        List<Step> list = new ArrayList<>(steps);
        hu.signal(64, 48, w -> {
            w.appendInt(list.size());
            w.beginArrayOfStruct(new int[] {10, 10, 10, 10, 6}, 5, list.size());
            for (Step s : list) {
                boolean small = s.metres < 161;
                double value = small ? s.metres * 3.28084 : s.metres / 1609.344;
                w.appendString(s.street);
                w.appendString(small ? String.valueOf(Math.round(value / 10) * 10) : number(value));
                w.appendString(minutes(s.metres) + " min");
                w.appendString(s.maneuver);
                w.appendInt(small ? 3 : 1);
            }
            w.endArrayOfStruct();
        });
    }

    /** The address (60) nearest a position, with no place name (the app keeps its own nickname). */
    private void nearestAddress(double atLat, double atLon) {
        Place best = null;
        for (Place p : places.table) {
            if (best == null || Places.road(atLat, atLon, p.lat, p.lon) < Places.road(atLat, atLon, best.lat, best.lon)) {
                best = p;
            }
        }
        Place p = best != null && Places.road(atLat, atLon, best.lat, best.lon) <= ADDRESS_M ? best : null;
        hu.signal(64, 60, w -> {
            w.appendBoolean(p != null);
            if (p != null) {
                writeAddress(w, p, "null", atLat, atLon);
            }
        });
    }

    /** Saved places or recent trips: present, the list, then the signal that hands it to the screens. */
    private void list(int function, int done, List<Place> list) {
        List<Place> copy = new ArrayList<>(list);
        hu.signal(64, function, w -> {
            w.appendBoolean(true);
            writeArray(w, copy, lat, lon);
        });
        hu.signal(64, done, null);
    }

    /** Search results in pages, then the signal that hands them to the screens. */
    private void send(int function, int done, List<Place> list, double fromLat, double fromLon) {
        for (int i = 0; i < list.size(); i += PAGE) {
            List<Place> part = list.subList(i, Math.min(list.size(), i + PAGE));
            hu.signal(64, function, w -> writeArray(w, part, fromLat, fromLon));
        }
        hu.signal(64, done, null);
    }

    private void writeArray(ArgumentWriterImpl w, List<Place> list, double fromLat, double fromLon) throws InvalidDataException {
        w.beginArrayOfStruct(ADDRESS, ADDRESS.length, list.size());
        for (Place p : list) {
            writeAddress(w, p, p.title(), fromLat, fromLon);
        }
        w.endArrayOfStruct();
    }

    /**
     * The 13 address fields in the app's order: distance, country, state, city, postal code, place
     * name, street, district, county, country code, distance unit, house number, address id.
     */
    private void writeAddress(ArgumentWriterImpl w, Place p, String name, double fromLat, double fromLon) throws InvalidDataException {
        double metres = Places.road(fromLat, fromLon, p.lat, p.lon);
        w.appendString(number(metres / 1609.344));
        w.appendString(p.country);
        w.appendString(p.state);
        w.appendString(p.city);
        w.appendString(p.zip);
        w.appendString(name);
        w.appendString(p.street);
        w.appendString(p.district);
        w.appendString(p.county);
        w.appendString(p.countryCode);
        w.appendInt(1);
        w.appendString(p.house);
        w.appendInt(p.id);
    }

    private static String number(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static int minutes(double metres) {
        return (int) Math.max(1, Math.ceil(metres / M_PER_MIN));
    }

    /** Undoes the phone's Java-style escaping of the search text (\\uXXXX, \\n, \\", \\\\). */
    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u' && i + 4 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n == 'n' || n == 't' || n == 'r' ? ' ' : n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
